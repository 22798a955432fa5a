package unnamed;

/**
 * runsLeft controls the path: above 0 counts the runs left, -1 loops forever, and 0 deactivates
 * on the next update.
 */
public final class Monster extends PathActor {
   private int currentSegment;
   private int hitSegment;
   private int runsLeft = 0;
   public byte hitReaction = 0;
   public byte sparkRow = 0;
   public byte shooterSide = 0;

   public Monster() {
      this.pathId = 30;
      this.active = true;
      this.actorType = 3;
   }

   public final void spawn(int segment, int x, int y, byte side) {
      this.runsLeft = 1;
      this.x = x;
      this.y = y;
      // Flips side, so 0 becomes 1 and 1 becomes 0.
      this.facing = (byte)((side + 1) % 2);
      this.startRun(segment);
   }

   // reads six bytes of configuration per monster type from GameData.missileConfigs
   public final void loadConfig(int type, int x, int y, byte facing, int unused, byte shooterSide) {
      this.hitReaction = GameData.missileConfigs[type * 6 + 1];
      this.sparkRow = GameData.missileConfigs[type * 6 + 2];
      // Byte 0 of each record is unread. spawn's runsLeft and facing are then overwritten, for
      // example type 2 reads bytes 13 to 17.
      this.spawn(GameData.missileConfigs[type * 6 + 4], x, y, facing);
      this.facing = facing;
      this.runsLeft = GameData.missileConfigs[type * 6 + 3];
      this.hitSegment = GameData.missileConfigs[type * 6 + 5];
      this.shooterSide = shooterSide;
   }

   public final void handleHit() {
      // A positive value restarts one run at that segment. -2 makes the next update deactivate the
      // monster.
      if (this.hitSegment > 0) {
         this.runsLeft = 1;
         this.startRun(this.hitSegment);
      } else if (this.hitSegment == -2) {
         this.runsLeft = 0;
      }

   }

   public final void update(int delay) {
      // Any positive delay skips this frame entirely.
      if (delay > 0) {
         return;
      }

      if (this.runsLeft == 0) {
         this.active = false;
         return;
      }

      if (super.stepPath()) {
         if (this.runsLeft > 0) {
            --this.runsLeft;
            if (this.runsLeft == 0) {
               this.active = false;
               return;
            }

            this.startRun(this.currentSegment);
         } else if (this.runsLeft == -1) {
            this.startRun(this.currentSegment);
         }
      }

   }

   private void startRun(int segment) {
      this.currentSegment = segment;
      this.setSegment(segment);
   }
}
