package unnamed;

public class PathActor {
   public int x = 0;
   public int y = 0;
   public int pathIndex;
   private int segmentTicks;
   public int pathId;
   private int segmentIndex;
   private int segmentCount;
   private int segmentEndX;
   private int segmentEndY;
   public byte facing;
   public byte lastFacing;
   /**
    * Facing 0 moves by +1 and facing 1 by -1; any other facing value would index past this table.
    */
   public static byte[] DIRECTION_SIGN = new byte[]{1, -1};
   public boolean active;
   public int hitLeft;
   public int hitRight;
   public int hitTop;
   public int hitBottom;
   private int boxX1;
   private int boxX2;
   private int boxY1;
   private int boxY2;
   public boolean hasBox;
   public boolean hasHit;
   public boolean isDirty;
   public boolean initialized;
   public byte speed;

   public PathActor() {
      this.pathIndex = -1;
      this.segmentTicks = -1;
      this.pathId = -1;
      this.segmentIndex = -1;
      this.segmentCount = -1;
      this.segmentEndX = -1;
      this.segmentEndY = -1;
      this.facing = 0;
      this.lastFacing = 0;
      this.active = false;
      this.hitLeft = 0;
      this.hitRight = 0;
      this.hitTop = 0;
      this.hitBottom = 0;
      this.boxX1 = 0;
      this.boxX2 = 0;
      this.boxY1 = 0;
      this.boxY2 = 0;
      this.hasBox = false;
      this.hasHit = false;
      this.isDirty = false;
      this.initialized = false;
      this.initialized = true;
   }

   // Each step holds four values: frame, duration, dx and dy
   public final boolean stepPath() {
      --this.segmentTicks;
      if (this.segmentTicks <= 0) {
         // The second value from actionStepStarts works as an exclusive end index: start 4 with end 7
         // runs steps 4, 5 and 6.
         ++this.segmentIndex;
         if (this.segmentIndex >= this.segmentCount) {
            // Returns before moving, so the tick that ends the path adds no movement.
            return true;
         }

         this.pathIndex = GameData.animationSteps[this.pathId][this.segmentIndex << 2];
         this.segmentTicks = GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 1];
         // Anchors are read at the frame index and the one after it.
         this.segmentEndX = GameData.framePartStarts[this.pathId][this.pathIndex];
         this.segmentEndY = GameData.framePartStarts[this.pathId][this.pathIndex + 1];
      }

      // The step's dx and dy apply on every tick of the step, mirrored by facing.
      this.x += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 2];
      this.y += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 3];
      return false;
   }

   public final void setSegment(int segment) {
      // Each segment reads a start at actionStepStarts[segment] and an end at segment + 1.
      this.segmentIndex = GameData.actionStepStarts[this.pathId][segment];
      this.segmentCount = GameData.actionStepStarts[this.pathId][segment + 1];
      this.pathIndex = GameData.animationSteps[this.pathId][this.segmentIndex << 2];
      this.segmentTicks = GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 1];
      this.segmentEndX = GameData.framePartStarts[this.pathId][this.pathIndex];
      this.segmentEndY = GameData.framePartStarts[this.pathId][this.pathIndex + 1];
      this.x += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 2];
      this.y += DIRECTION_SIGN[this.facing] * GameData.animationSteps[this.pathId][(this.segmentIndex << 2) + 3];
   }

   public final int[] getBoxBounds() {
      return new int[]{this.boxX1, this.boxY1, this.boxX2, this.boxY2};
   }

   public final int[] getHitBounds() {
      return new int[]{this.hitLeft, this.hitTop, this.hitRight, this.hitBottom};
   }

   public final boolean updateBox() {
      if (!this.active) {
         return false;
      } else {
         // Four bytes per frame: x1, y1, x2, y2, relative to the position.
         byte[] bodyBoxes = GameData.attackBoxes[this.pathId];
         byte[] hitBoxes = GameData.hurtBoxes[this.pathId];
         int offset = this.pathIndex << 2;
         if (this.facing == 0) {
            this.boxX1 = this.x + bodyBoxes[offset];
            this.boxX2 = this.x + bodyBoxes[offset + 2];
            this.hitLeft = this.x + hitBoxes[offset];
            this.hitRight = this.x + hitBoxes[offset + 2];
         } else {
            // Mirror the boxes when facing the other way
            this.boxX1 = this.x - bodyBoxes[offset + 2];
            this.boxX2 = this.x - bodyBoxes[offset];
            this.hitLeft = this.x - hitBoxes[offset + 2];
            this.hitRight = this.x - hitBoxes[offset];
         }

         this.hitTop = this.y + hitBoxes[offset + 1];
         this.hitBottom = this.y + hitBoxes[offset + 3];
         this.boxY1 = this.y + bodyBoxes[offset + 1];
         this.boxY2 = this.y + bodyBoxes[offset + 3];
         // A box with zero width or height counts as absent.
         this.hasBox = this.boxY1 != this.boxY2 && this.boxX1 != this.boxX2;
         this.hasHit = this.hitLeft != this.hitRight && this.hitTop != this.hitBottom;
         return true;
      }
   }

   public final int[] getPathInfo(int dx, int dy) {
      return new int[]{this.pathId, this.segmentEndX, this.segmentEndY, this.x + dx, this.y + dy, this.facing};
   }
}
