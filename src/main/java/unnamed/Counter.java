package unnamed;

public final class Counter {
   public int questIndex;
   public boolean active = false;
   public byte state;
   public short mode;
   public short targetId;
   public short threshold;
   public short maxValue;
   public short initialValue;
   public short extra;
   public short progressCount;
   public short timeLeft;
   public short countdown;
   private byte tickCounter = 0;

   public Counter() {
      this.active = false;
   }

   public final void load(int index) {
      this.questIndex = index;
      // 21 shorts per record with fields at 6 to 10, so index 2 reads entries 48 to 52. Mode 1
      // starts inactive with timeLeft at maxValue, and mode 3 starts its countdown from initialValue.
      this.mode = GameData.taskRecords[index * 21 + 6];
      this.targetId = GameData.taskRecords[index * 21 + 7];
      this.threshold = GameData.taskRecords[index * 21 + 8];
      this.maxValue = GameData.taskRecords[index * 21 + 9];
      this.initialValue = GameData.taskRecords[index * 21 + 10];
      if (this.mode != 1) {
         this.active = true;
      }

      if (this.mode == 1) {
         this.timeLeft = this.maxValue;
      } else if (this.mode == 3) {
         this.countdown = this.initialValue;
      }
   }

   public final void tick() {
      switch(this.mode) {
      case 0:
         // State 2 means progressCount reached the threshold; this method never changes progressCount.
         if (this.progressCount >= this.threshold) {
            this.state = 2;
            return;
         }
         break;
      case 1:
         // A timeLeft of -1 turns off the empty check; state 1 means the time has run out.
         if (this.timeLeft != -1 && this.timeLeft <= 0) {
            this.state = 1;
            return;
         }

         if (this.progressCount >= this.threshold) {
            this.state = 2;
         }

         if (this.timeLeft > 0) {
            ++this.tickCounter;
            // The count goes up to 17 before it resets, so the timeLeft drops once every 17 ticks.
            if (this.tickCounter > 16) {
               --this.timeLeft;
               this.tickCounter = 0;
               return;
            }
         }
         break;
      case 2:
         return;
      case 3:
         // Mode 3 sets state 1 once the countdown runs out, and state 2 when timeLeft reaches
         // maxValue.
         if (this.countdown != -1 && this.countdown <= 0) {
            this.state = 1;
         } else {
            if (this.timeLeft >= this.maxValue) {
               this.state = 2;
            }

            if (this.countdown > 0) {
               ++this.tickCounter;
               if (this.tickCounter > 16) {
                  --this.countdown;
                  this.tickCounter = 0;
                  return;
               }
            }
         }
      default:
      }
   }
}
