/*
 * Plays an actor's movement path from GameData tables. setSegment jumps to one segment of steps
 * for pathId. Each stepPath call counts down the current step's duration, moves to the next step
 * when it expires, and applies the step's dx and dy. The step's frame selects the range of frame
 * parts for drawing and the attack and hurt boxes that updateBox turns into bounds. facing 1
 * mirrors the offsets through DIRECTION_SIGN and swaps the box edges.
 */
package unnamed;

public class PathActor {
   public int x = 0;
   public int y = 0;
   public int frameIndex;
   private int stepTicksLeft;
   public int pathId;
   private int currentStep;
   private int endStep;
   private int partsStart;
   private int partsEnd;
   public byte facing;
   public byte lastFacing;
   /**
    * Indexed by facing, so facing must be 0 or 1 here. facing 1 negates both dx and dy of each
    * step.
    */
   public static byte[] DIRECTION_SIGN = new byte[]{1, -1};
   public boolean active;
   public int hurtLeft;
   public int hurtRight;
   public int hurtTop;
   public int hurtBottom;
   private int attackLeft;
   private int attackRight;
   private int attackTop;
   private int attackBottom;
   public boolean hasAttackBox;
   public boolean hasHurtBox;
   public boolean onScreen;
   public boolean initialized;
   public byte actorType;

   public PathActor() {
      this.frameIndex = -1;
      this.stepTicksLeft = -1;
      this.pathId = -1;
      this.currentStep = -1;
      this.endStep = -1;
      this.partsStart = -1;
      this.partsEnd = -1;
      this.facing = 0;
      this.lastFacing = 0;
      this.active = false;
      this.hurtLeft = 0;
      this.hurtRight = 0;
      this.hurtTop = 0;
      this.hurtBottom = 0;
      this.attackLeft = 0;
      this.attackRight = 0;
      this.attackTop = 0;
      this.attackBottom = 0;
      this.hasAttackBox = false;
      this.hasHurtBox = false;
      this.onScreen = false;
      this.initialized = false;
      this.initialized = true;
   }

   // Each step holds four values: frame, duration, dx and dy
   public final boolean stepPath() {
      --this.stepTicksLeft;
      if (this.stepTicksLeft <= 0) {
         // The second value from actionStepStarts works as an exclusive end index: start 4 with end 7
         // runs steps 4, 5 and 6.
         ++this.currentStep;
         // The segment end returns before moving. Later calls keep returning true until setSegment
         // starts a new segment.
         if (this.currentStep >= this.endStep) {
            return true;
         }

         this.frameIndex = GameData.animationSteps[this.pathId][this.currentStep << 2];
         this.stepTicksLeft = GameData.animationSteps[this.pathId][(this.currentStep << 2) + 1];
         // framePartStarts are read at the frame index and the one after it.
         this.partsStart = GameData.framePartStarts[this.pathId][this.frameIndex];
         this.partsEnd = GameData.framePartStarts[this.pathId][this.frameIndex + 1];
      }

      // The offset applies on every tick of the step, so a step lasting 3 ticks with dx 2 moves 6,
      // or -6 when facing 1.
      this.x += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.currentStep << 2) + 2];
      this.y += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.currentStep << 2) + 3];
      return false;
   }

   public final void setSegment(int segment) {
      // Each segment reads a start at actionStepStarts[segment] and an end at segment + 1.
      this.currentStep = GameData.actionStepStarts[this.pathId][segment];
      this.endStep = GameData.actionStepStarts[this.pathId][segment + 1];
      this.frameIndex = GameData.animationSteps[this.pathId][this.currentStep << 2];
      this.stepTicksLeft = GameData.animationSteps[this.pathId][(this.currentStep << 2) + 1];
      this.partsStart = GameData.framePartStarts[this.pathId][this.frameIndex];
      this.partsEnd = GameData.framePartStarts[this.pathId][this.frameIndex + 1];
      // The first step's offset is applied here too, so that step's first tick is used up by
      // setSegment itself.
      this.x += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.currentStep << 2) + 2];
      this.y += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.currentStep << 2) + 3];
   }

   public final int[] getAttackBounds() {
      return new int[]{this.attackLeft, this.attackTop, this.attackRight, this.attackBottom};
   }

   public final int[] getHurtBounds() {
      return new int[]{this.hurtLeft, this.hurtTop, this.hurtRight, this.hurtBottom};
   }

   public final boolean updateBox() {
      if (!this.active) {
         return false;
      } else {
         byte[] attackBoxTable = GameData.attackBoxes[this.pathId];
         byte[] hurtBoxTable = GameData.hurtBoxes[this.pathId];
         // Four box bytes per frame: left, top, right and bottom offsets from x and y.
         int offset = this.frameIndex << 2;
         if (this.facing == 0) {
            this.attackLeft = this.x + attackBoxTable[offset];
            this.attackRight = this.x + attackBoxTable[offset + 2];
            this.hurtLeft = this.x + hurtBoxTable[offset];
            this.hurtRight = this.x + hurtBoxTable[offset + 2];
         } else {
            // Mirror the boxes when facing the other way
            this.attackLeft = this.x - attackBoxTable[offset + 2];
            // With x 100 and offsets left -5 and right 20, facing 1 gives left 80 and right 105.
            this.attackRight = this.x - attackBoxTable[offset];
            this.hurtLeft = this.x - hurtBoxTable[offset + 2];
            this.hurtRight = this.x - hurtBoxTable[offset];
         }

         this.hurtTop = this.y + hurtBoxTable[offset + 1];
         this.hurtBottom = this.y + hurtBoxTable[offset + 3];
         this.attackTop = this.y + attackBoxTable[offset + 1];
         this.attackBottom = this.y + attackBoxTable[offset + 3];
         // A box with equal left and right, or equal top and bottom, counts as absent.
         this.hasAttackBox = this.attackTop != this.attackBottom && this.attackLeft != this.attackRight;
         this.hasHurtBox = this.hurtLeft != this.hurtRight && this.hurtTop != this.hurtBottom;
         return true;
      }
   }

   public final int[] getPathInfo(int dx, int dy) {
      // Six values for drawing: pathId, the frame-part range, the position shifted by dx and dy,
      // and facing.
      return new int[]{this.pathId, this.partsStart, this.partsEnd, this.x + dx, this.y + dy, this.facing};
   }
}
