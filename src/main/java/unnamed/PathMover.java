package unnamed;

public final class PathMover extends PathActor {
   public int state = 0;
   public int loopCount = 0;
   private int startIndex;
   public int[] waypoints;
   public int segment;

   public PathMover() {
      this.active = true;
      this.speed = 4;
   }

   public final void start(int pathId, int startIndex, int startX, int startY) {
      this.pathId = pathId;
      this.startIndex = startIndex;
      this.x = startX;
      this.y = startY;
      // State 1 marks running; setWaypoints resets it to 0.
      this.state = 1;
      this.facing = 1;
      this.moveTo(this.startIndex);
   }

   public final void setWaypoints(int first, int second, int third) {
      this.state = 0;
      this.waypoints = new int[3];
      this.waypoints[0] = first;
      this.waypoints[1] = second;
      this.waypoints[2] = third;
   }

   public final void update(int ticks) {
      if (ticks > 0) {
         return;
      }

      // Start the path over once it has run out
      if (super.stepPath()) {
         this.moveTo(this.startIndex);
      }

   }

   private void moveTo(int segment) {
      this.segment = segment;
      // setSegment also applies the first step's movement at once.
      this.setSegment(this.segment);
   }
}
