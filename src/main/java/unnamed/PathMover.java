/*
 * Loops one animation segment as an item on the ground. start places it facing 1 and plays the
 * segment from startIndex. update restarts that segment each time stepPath reports its end.
 */
package unnamed;

public final class PathMover extends PathActor {
   public int autoPickup = 0;
   public int forSale = 0;
   private int startIndex;
   public int[] weaponValues;
   public int pickupId;

   public PathMover() {
      this.active = true;
      this.actorType = 4;
   }

   public final void start(int pathId, int startIndex, int startX, int startY) {
      this.pathId = pathId;
      this.startIndex = startIndex;
      this.x = startX;
      this.y = startY;
      // 1 means touch pickup; setWeaponValues resets it to 0.
      this.autoPickup = 1;
      this.facing = 1;
      this.startSegment(this.startIndex);
   }

   public final void setWeaponValues(int attackValue, int defenseValue, int critValue) {
      this.autoPickup = 0;
      this.weaponValues = new int[3];
      this.weaponValues[0] = attackValue;
      this.weaponValues[1] = defenseValue;
      this.weaponValues[2] = critValue;
   }

   public final void update(int ticks) {
      if (ticks > 0) {
         return;
      }

      // Start the path over once it has run out
      if (super.stepPath()) {
         this.startSegment(this.startIndex);
      }

   }

   private void startSegment(int segment) {
      // pickupId always equals the segment being played, which is startIndex from start.
      this.pickupId = segment;
      this.setSegment(this.pickupId);
   }
}
