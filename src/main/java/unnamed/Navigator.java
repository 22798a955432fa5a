/*
 * Holds a view offset over a bounded world and keeps it following a target Sprite. setBounds fixes
 * the view and world sizes, and attachTo then sets the target and snaps the view to it through
 * resetPosition. After that, update runs each frame: it moves offsetX according to state, centers
 * offsetY on the target, and clampPosition copies the result into posX/posY, which getX/getY
 * return negated. The target's heldDirections and lastFacing decide which way the view leads, and
 * resetPosition clears heldDirections. shift nudges posX/posY directly, and the next update or
 * reset overwrites that nudge.
 */
package unnamed;

/**
 * Scrolling view window (not the Camera class) that follows a Sprite. offsetX/offsetY are the
 * view origin in world units, and posX/posY are its copy clamped to zero or more.
 */
public final class Navigator {
   private Sprite target;
   private short offsetX;
   private short offsetY;
   private short width;
   private short height;
   private short maxX;
   private short maxY;
   /**
    * A state of 0 follows the target. A state of 1 scrolls to scrollGoalX and then sets 2. Any
    * other value leaves offsetX unchanged, apart from the clamping in clampPosition.
    */
   public short state;
   public int scrollGoalX;
   /**
    * Distance per scroll step. attachTo sets it to 10, and update replaces it with the target's
    * walkStepX when the target's actorType is 5.
    */
   private int speed;
   private int posX;
   private int posY;
   /**
    * When a flag is set, the view is pinned: it tracks the target at a fixed column instead of
    * stepping. Moving the other way clears the flag.
    */
   private boolean leftTurn = false;
   private boolean rightTurn = false;
   /**
    * shift(step) adds these values to posX/posY: step 0 gives (0, 4), step 1 gives (0, -4), step 2
    * gives (4, 0) and step 3 gives (-4, 0).
    */
   private byte[] dxTable = new byte[]{0, 0, 4, -4};
   private byte[] dyTable = new byte[]{4, -4, 0, 0};

   /**
    * x and y are ignored and both offsets restart at 0. This must run before attachTo, because
    * resetPosition reads width, height and maxY.
    */
   public final void setBounds(int x, int y, int viewWidth, int viewHeight, int worldWidth, int worldHeight) {
      this.offsetX = 0;
      this.offsetY = 0;
      this.width = (short)viewWidth;
      this.height = (short)viewHeight;
      this.maxX = (short)worldWidth;
      this.maxY = (short)worldHeight;
   }

   public final void setTarget(Sprite target) {
      this.target = target;
   }

   public final void attachTo(Sprite target) {
      this.target = target;
      this.speed = 10;
      this.resetPosition();
   }

   /**
    * A world x plus this value gives the on-screen x. For example, posX 100 places world x 150 at
    * 50.
    */
   public final int getX() {
      return -this.posX;
   }

   public final int getY() {
      return -this.posY;
   }

   /**
    * The comparisons are strict, so points on an edge count as outside. With posX 0 and width 240,
    * only px values from 1 to 239 pass.
    */
   public final boolean contains(int px, int py) {
      if (this.posX < px && this.posX + this.width > px && this.posY < py && this.posY + this.height > py) {
         return true;
      } else {
         return false;
      }
   }

   public final void update() {
      if (this.target.actorType == 5) {
         this.speed = this.target.walkStepX;
      }

      if (this.state == 0) {
         // This branch keeps the target 90 units from the right edge, the column width - 90 from
         // the left. Until the target reaches that column, the view steps by speed. After that it
         // pins to the target: with width 240, offsetX becomes x - 150.
         if (this.target.isDirectionHeld(2) || this.target.lastFacing == 1) {
         	if (this.target.x < this.offsetX + (this.width - 90) && !this.leftTurn) {
               this.moveStep((byte)1, (short)this.speed);
            } else {
               this.leftTurn = true;
               // This assignment skips the clamp in moveStep. A negative result is floored only in
               // posX, and a value past the right edge is pulled back by clampPosition.
               this.offsetX = (short)(this.target.x - (this.width - 90));
            }

            // Clearing the opposite pin makes a later turn start with gradual steps instead of
            // snapping.
            this.rightTurn = false;
         } else if (this.target.isDirectionHeld(1) || this.target.lastFacing == 0) {
         	// This is the mirror case: the target is held 90 units from the left edge, so the
         	// pinned offsetX is x - 90. When neither direction is held or faced, offsetX stays
         	// where it is.
         	if (this.target.x > this.offsetX + 90 && !this.rightTurn) {
               this.moveStep((byte)0, (short)this.speed);
            } else {
               this.rightTurn = true;
               this.offsetX = (short)(this.target.x - 90);
            }

            this.leftTurn = false;
         }
      } else if (this.state == 1) {
         // scroll towards scrollGoalX, then switch to state 2 once reached
         if (this.offsetX > this.scrollGoalX) {
            this.moveStep((byte)1, (short)this.speed);
            // A step can pass scrollGoalX, so it snaps exactly onto it before state 2.
            if (this.offsetX <= this.scrollGoalX) {
               this.offsetX = (short)this.scrollGoalX;
               this.state = 2;
            }
         } else if (this.offsetX < this.scrollGoalX) {
            this.moveStep((byte)0, (short)this.speed);
            if (this.offsetX >= this.scrollGoalX) {
               this.offsetX = (short)this.scrollGoalX;
               this.state = 2;
            }
         }
      }

      // Centers the target vertically and clamps the offset to between 0 and maxY - height + 30.
      // For example, with height 320 and maxY 400, target y 300 gives 140, which is cut to 110.
      this.offsetY = (short)(this.target.y - (this.height >> 1));
      this.offsetY = this.offsetY < 0 ? 0 : this.offsetY;
      this.offsetY = this.offsetY > this.maxY - this.height + 30 ? (short)(this.maxY - this.height + 30) : this.offsetY;
      this.setOffset(this.offsetX, this.offsetY);
      this.clampPosition();
   }

   private void clampPosition() {
      // Pulls a view that extends past maxX back to the right edge. When maxX is smaller than
      // width, offsetX becomes negative (200 - 240 gives -40) while posX is floored to 0.
      if (this.width > this.maxX - this.offsetX) {
         this.offsetX = (short)(this.maxX - this.width);
      }

      this.posX = this.offsetX;
      this.posX = this.posX < 0 ? 0 : this.posX;
      this.posY = this.offsetY;
      this.posY = this.posY < 0 ? 0 : this.posY;
   }

   private void setOffset(short x, short y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   // moves horizontally by step in the given direction, kept inside [0, maxX - width]
   private void moveStep(byte direction, short step) {
      this.offsetX = (short)(this.offsetX + PathActor.DIRECTION_SIGN[direction] * step);
      this.offsetX = this.offsetX < 0 ? 0 : this.offsetX;
      // The floor at 0 is applied before the cap, so the cap wins when maxX - width is negative.
      this.offsetX = (short)(this.offsetX > this.maxX - this.width ? this.maxX - this.width : this.offsetX);
   }

   /**
    * Jumps straight to the pinned position without scrolling. It also clears every target direction
    * flag and sits 80 units higher than update, without the 30 unit slack.
    */
   public final void resetPosition() {
      // A facing other than 0 or 1 leaves offsetX and both pins untouched. Only one pin is set
      // here; the opposite pin keeps its earlier value.
      if (this.target.facing == 1) {
         this.leftTurn = true;
         this.offsetX = (short)(this.target.x - (this.width - 90));
      } else if (this.target.facing == 0) {
         this.rightTurn = true;
         this.offsetX = (short)(this.target.x - 90);
      }

      this.target.heldDirections = 0;
      this.offsetY = (short)(this.target.y - (this.height >> 1) - 80);
      this.offsetY = this.offsetY < 0 ? 0 : this.offsetY;
      this.offsetY = this.offsetY > this.maxY - this.height ? (short)(this.maxY - this.height) : this.offsetY;
      this.setOffset(this.offsetX, this.offsetY);
      this.clampPosition();
   }

   /**
    * A negative step gives a negative remainder in Java and throws ArrayIndexOutOfBoundsException.
    * The change lasts only until the next update or resetPosition.
    */
   public final void shift(int step) {
      this.posX += this.dxTable[step % 4];
      this.posY += this.dyTable[step % 4];
   }
}
