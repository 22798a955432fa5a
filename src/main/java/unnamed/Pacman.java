package unnamed;

public final class Pacman extends Sprite {
   public byte initialDelay;
   /**
    * Indexed by action 0 to 3, so level (the queued action) must stay in that range. A new action
    * interrupts only with a strictly higher value: idle (1) outranks walking (0), and 2 and 3 (70)
    * outrank both.
    */
   private static final byte[] turnPriority = new byte[]{1, 0, 70, 70};
   /**
    * Fixed 50 slots, where -1 marks an unused slot; enqueue has no bound check, so a 51st entry
    * throws ArrayIndexOutOfBoundsException.
    */
   public byte[] inputQueue = new byte[]{
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   public byte queueLength = 0;
   private short animIndex;

   public Pacman() {
      this.active = false;
      this.attackDuration = 100;
      this.attackTimer = 100;
   }

   /**
    * Always uses path 28 and fixed steps of 6 by 4, and starts in action 0.
    */
   public final void placeAt(int form, int startX, int startY, int delay) {
      this.pathId = 28;
      this.hp = form;
      this.speed = 6;
      this.initialDelay = (byte) delay;
      this.posX = 6;
      this.posY = 4;
      this.x = startX;
      this.y = startY;
      this.active = true;
      this.applyDirection(0);
   }

   public final void enqueue(byte direction) {
      this.inputQueue[this.queueLength] = direction;
      ++this.queueLength;
   }

   public final void dequeue(byte index) {
      for (int i = index; i < this.queueLength - 1; ++i) {
         this.inputQueue[i] = this.inputQueue[i + 1];
      }

      --this.queueLength;
   }

   /**
    * A positive ticks value skips the whole update for this call.
    */
   public final void steer(int ticks) {
      if (ticks > 0) {
         return;
      }

      // Going from idle to walking takes effect at once, without waiting for the current frame.
      if (this.level == 1 && this.facing2 == 0) {
         this.applyDirection(this.level);
         return;
      }

      // When tickAndCheck reports true, the queued action replaces the current one outright;
      // otherwise only a higher priority action may interrupt.
      if (this.tickAndCheck()) {
         this.applyDirection(this.level);
      } else {
         if (turnPriority[this.level] > turnPriority[this.facing2]) {
            this.applyDirection(this.level);
         }

         // Axes are checked separately so diagonals move on both; left wins over right and up over
         // down, and lastFacing ends on the vertical direction.
         if (this.facing2 == 1) {
            if (this.hasStatus(2)) {
               this.x -= this.posX;
               this.lastFacing = 2;
            } else if (this.hasStatus(1)) {
               this.x += this.posX;
               this.lastFacing = 1;
            }

            if (this.hasStatus(3)) {
               this.y -= this.posY;
               this.lastFacing = 3;
            } else if (this.hasStatus(4)) {
               this.y += this.posY;
               this.lastFacing = 4;
            }

         }
      }
   }

   public final void applyDirection(int state) {
      // Four actions per form, for example form 2 and state 1 gives slot 9; a -1 entry falls back
      // to state 0 of the same form.
      this.animIndex = (short) ((this.hp << 2) + state);
      if (GameData.npcActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.hp << 2);
      }

      if (state == 1) {
         this.comboStep = 0;
      }

      this.facing2 = (byte) state;
      this.hitCount = 0;
      super.setAttackTimer(GameData.npcActionSegments[this.animIndex]);
   }
}
