package unnamed;

/**
 * countdown controls the path: above 0 counts the runs left, -1 loops forever, and 0 deactivates
 * on the next update.
 */
public final class Monster extends PathActor {
   private int moveIndex;
   private int remainingTime;
   private int countdown = 0;
   public byte speedLevel = 0;
   public byte attackRange = 0;
   public byte direction = 0;

   public Monster() {
      this.pathId = 30;
      this.active = true;
      this.speed = 3;
   }

   public final void spawn(int segment, int x, int y, byte side) {
      this.countdown = 1;
      this.x = x;
      this.y = y;
      // Flips side, so 0 becomes 1 and 1 becomes 0.
      this.facing = (byte)((side + 1) % 2);
      this.startMove(segment);
   }

   // reads six bytes of configuration per monster type from GameData.missileConfigs
   public final void loadConfig(int type, int x, int y, byte facing, int unused, byte direction) {
      this.speedLevel = GameData.missileConfigs[type * 6 + 1];
      this.attackRange = GameData.missileConfigs[type * 6 + 2];
      // Byte 0 of each record is unread. spawn's countdown and facing are then overwritten, for
      // example type 2 reads bytes 13 to 17.
      this.spawn(GameData.missileConfigs[type * 6 + 4], x, y, facing);
      this.facing = facing;
      this.countdown = GameData.missileConfigs[type * 6 + 3];
      this.remainingTime = GameData.missileConfigs[type * 6 + 5];
      this.direction = direction;
   }

   public final void tick() {
      // A positive value restarts one run at that segment. -2 makes the next update deactivate the
      // monster.
      if (this.remainingTime > 0) {
         this.countdown = 1;
         this.startMove(this.remainingTime);
      } else if (this.remainingTime == -2) {
         this.countdown = 0;
      }

   }

   public final void update(int delay) {
      // Any positive delay skips this frame entirely.
      if (delay > 0) {
         return;
      }

      if (this.countdown == 0) {
         this.active = false;
         return;
      }

      if (super.stepPath()) {
         if (this.countdown > 0) {
            --this.countdown;
            if (this.countdown == 0) {
               this.active = false;
               return;
            }

            this.startMove(this.moveIndex);
         } else if (this.countdown == -1) {
            this.startMove(this.moveIndex);
         }
      }

   }

   private void startMove(int segment) {
      this.moveIndex = segment;
      this.setSegment(segment);
   }
}
