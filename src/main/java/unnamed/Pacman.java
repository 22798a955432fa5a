/*
 * Runs a non-combat actor with four actions per form and a queue of up to 50 quest ids. placeAt
 * sets it up and starts action 0. steer advances the animation and walks the actor while in action
 * 1. enqueue and dequeue keep questQueue packed from index 0 up to queueLength.
 */
package unnamed;

public final class Pacman extends Sprite {
   public byte roleId;
   /**
    * Indexed by action 0 to 3, so nextAction (the queued action) must stay in that range. A new action
    * interrupts only with a strictly higher value: idle (1) outranks walking (0), and 2 and 3 (70)
    * outrank both.
    */
   private static final byte[] npcActionPriority = new byte[]{1, 0, 70, 70};
   /**
    * Fifty slots, with -1 in unused ones. enqueue checks no bounds, so a 51st entry throws
    * ArrayIndexOutOfBoundsException.
    */
   public byte[] questQueue = new byte[]{
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   public byte queueLength = 0;
   private short animIndex;

   public Pacman() {
      this.active = false;
      this.maxHitPoints = 100;
      this.hitPoints = 100;
   }

   public final void placeAt(int form, int startX, int startY, int assignedRole) {
      this.pathId = 28;
      this.formId = form;
      this.actorType = 6;
      this.roleId = (byte) assignedRole;
      this.walkStepX = 6;
      this.walkStepY = 4;
      this.x = startX;
      this.y = startY;
      this.active = true;
      this.setAction(0);
   }

   public final void enqueue(byte offeredQuest) {
      this.questQueue[this.queueLength] = offeredQuest;
      ++this.queueLength;
   }

   /**
    * Shifts later entries left by one. With [5, 7, 9] and index 0, the array becomes [7, 9, 9] and
    * queueLength 2, leaving the old last value in the freed slot.
    */
   public final void dequeue(byte index) {
      for (int i = index; i < this.queueLength - 1; ++i) {
         this.questQueue[i] = this.questQueue[i + 1];
      }

      --this.queueLength;
   }

   public final void steer(int ticks) {
      if (ticks > 0) {
         return;
      }

      if (this.nextAction == 1 && this.currentAction == 0) {
         this.setAction(this.nextAction);
         return;
      }

      // When tickAndCheck reports true, the queued action replaces the current one outright;
      // otherwise only a higher priority action may interrupt.
      if (this.tickAndCheck()) {
         this.setAction(this.nextAction);
      } else {
         if (npcActionPriority[this.nextAction] > npcActionPriority[this.currentAction]) {
            this.setAction(this.nextAction);
         }

         // Here lastFacing records the direction code 1 to 4 of the last step, and a vertical step
         // overrides a horizontal one.
         if (this.currentAction == 1) {
            if (this.isDirectionHeld(2)) {
               this.x -= this.walkStepX;
               this.lastFacing = 2;
            } else if (this.isDirectionHeld(1)) {
               this.x += this.walkStepX;
               this.lastFacing = 1;
            }

            if (this.isDirectionHeld(3)) {
               this.y -= this.walkStepY;
               this.lastFacing = 3;
            } else if (this.isDirectionHeld(4)) {
               this.y += this.walkStepY;
               this.lastFacing = 4;
            }

         }
      }
   }

   public final void setAction(int state) {
      // Four entries per form, so formId 3 with state 2 reads entry 14. A -1 entry falls back to
      // action 0.
      this.animIndex = (short) ((this.formId << 2) + state);
      if (GameData.npcActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.formId << 2);
      }

      if (state == 1) {
         this.comboStep = 0;
      }

      this.currentAction = (byte) state;
      this.actionTicks = 0;
      super.playSegment(GameData.npcActionSegments[this.animIndex]);
   }
}
