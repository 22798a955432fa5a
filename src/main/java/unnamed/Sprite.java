package unnamed;

public class Sprite extends PathActor {
   public int hitCount;
   public boolean invincible;
   public byte facing2;
   public int hp;
   public int hpPercent;
   public int maxHp;
   public int attackTimer;
   public int attackDuration;
   public int power;
   public int defense;
   public int statusFlags;
   public byte level;
   public byte weaponType;
   public int exp;
   public boolean moving;
   public short posX;
   public short posY;
   public byte comboIndex;
   private short frameCounter;
   public boolean attacking;
   public int gold;
   public int money;
   public int items;
   public boolean onShop;
   public boolean dead;
   public int skillPoints;
   public int comboStep;
   public boolean comboActive;
   public int moveMode;
   public int kindValue;
   public boolean specialActive;
   public byte formData;
   public int healthPercent;
   public boolean canHit;
   public boolean critical;
   public boolean triggered;
   public int eventId;
   public int elapsed;
   public int labelIndex;
   public int side;

   public Sprite() {
      this.hitCount = 0;
      this.invincible = false;
      this.moving = false;
      this.comboIndex = 0;
      this.attacking = false;
      this.gold = 0;
      this.money = 0;
      this.items = 0;
      this.onShop = false;
      this.dead = false;
      this.skillPoints = 0;
      this.dead = false;
   }

   public final boolean hasStatus(int bit) {
      // Java masks the shift to 5 bits, so bit 32 tests bit 0.
      if((this.statusFlags & (1 << bit)) == (1 << bit)) {
         return true;
      } else {
         return false;
      }
   }

   public final void setAttackTimer(int segment) {
      // Any negative timer is normalized to -1.
      if(this.attackTimer < 0) {
         this.attackTimer = -1;
      }

      super.setSegment(segment);
      this.comboIndex = 0;
   }

   public final void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public final boolean tickAndCheck() {
      // Throws when attackDuration is 0. The byte cast wraps results above 127. Example: 30 of 60
      // gives 50.
      this.hpPercent = (byte)(this.attackTimer * 100 / this.attackDuration);
      --this.frameCounter;
      ++this.hitCount;
      this.moving = false;
      // attacking records whether stepPath reported true this tick.
      return this.attacking = super.stepPath();
   }
}
