/*
 * Extends PathActor with the per-character state for combat, items, money, experience and control.
 * Each frame, tickAndCheck refreshes hpPercent, advances the counters and steps the path, and it
 * returns whether that path step reported true. playSegment starts a new path segment.
 * isDirectionHeld reads bits of heldDirections, which Navigator consults to steer the view and
 * which Navigator.resetPosition clears.
 */
package unnamed;

public class Sprite extends PathActor {
   public int actionTicks;
   public boolean deathLocked;
   public byte currentAction;
   public int formId;
   public int hpPercent;
   public int maxHp;
   public int hitPoints;
   public int maxHitPoints;
   public int power;
   public int defense;
   /**
    * A bit mask in which bit n is tested by isDirectionHeld(n). Navigator tests bits 1 and 2.
    */
   public int heldDirections;
   public byte nextAction;
   public byte critChance;
   public int exp;
   public boolean moving;
   public short walkStepX;
   public short walkStepY;
   public byte hitsLanded;
   private short frameCounter;
   public boolean actionFinished;
   public int gold;
   public int heldWeapon;
   public int items;
   public boolean onShop;
   public boolean dead;
   public int skillPoints;
   public int comboStep;
   public boolean comboActive;
   public int moveMode;
   public int characterId;
   public boolean weaponSkillUsed;
   public byte formData;
   public int staminaPercent;
   public boolean canHit;
   public boolean critical;
   public boolean triggered;
   public int eventId;
   public int elapsed;
   public int labelIndex;
   public int side;

   public Sprite() {
      this.actionTicks = 0;
      this.deathLocked = false;
      this.moving = false;
      this.hitsLanded = 0;
      this.actionFinished = false;
      this.gold = 0;
      this.heldWeapon = 0;
      this.items = 0;
      this.onShop = false;
      this.dead = false;
      this.skillPoints = 0;
      this.dead = false;
   }

   /**
    * For example, heldDirections 6 sets bits 1 and 2, so isDirectionHeld(2) is true and
    * isDirectionHeld(0) is false.
    */
   public final boolean isDirectionHeld(int bit) {
      if((this.heldDirections & (1 << bit)) == (1 << bit)) {
         return true;
      } else {
         return false;
      }
   }

   public final void playSegment(int segment) {
      // Any negative hitPoints is normalized to -1.
      if(this.hitPoints < 0) {
         this.hitPoints = -1;
      }

      super.setSegment(segment);
      // The hit count restarts after the segment is set, so hits from the previous segment are not
      // counted toward the new one.
      this.hitsLanded = 0;
   }

   /**
    * Offsets are added with no bounds check, so staying inside the world is up to the caller.
    */
   public final void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public final boolean tickAndCheck() {
      // Throws when maxHitPoints is 0. The byte cast wraps results above 127. Example: 30 of 60
      // gives 50.
      this.hpPercent = (byte)(this.hitPoints * 100 / this.maxHitPoints);
      // frameCounter counts down and actionTicks counts up on every call, and neither is bounded
      // here. moving is cleared and stays false until something sets it again.
      --this.frameCounter;
      ++this.actionTicks;
      this.moving = false;
      // actionFinished records whether stepPath reported true this tick.
      return this.actionFinished = super.stepPath();
   }
}
