package unnamed;

public final class Enemy extends Sprite {
   /**
    * Priority per action 0 to 29; a new action interrupts only with a strictly higher value, so 2
    * and 3 (10) cut into walking (0).
    */
   private static final byte[] moveStates = new byte[]{1, 0, 10, 10, 0, 4, 4, 4, 4, 9, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 6, 2, 2, 2, 2, 2, 2};
   public int health;
   public int maxHealth;
   private int hitCount = 0;
   public boolean dying = false;
   public boolean followingPath = false;
   private short animIndex;
   /**
    * The dying sequence plays action 24, then 25.
    */
   private byte[] deathFrames = new byte[]{24, 25};
   private byte deathFrame = 0;
   /**
    * -1 means the special sequence has not started; the first pass queues action 23 and moves to
    * step 0.
    */
   private byte pathStep = -1;
   private int offsetX;
   private int offsetY;

   public Enemy() {
      this.pathId = 0;
      this.facing2 = 0;
      this.maxHealth = 10;
      this.health = 10;
      this.attackDuration = 10;
      this.attackTimer = 10;
      this.setState(0);
      this.active = true;
      this.posX = 10;
      this.posY = 8;
      this.speed = 5;
   }

   /**
    * values[0] is max life, [1] power, [2] defense, [3] max health, [5] weaponType (crit).
    * offsets holds four shorts per weapon id (money); a zero first short selects the defaults, for
    * example money 3 reads flag offsets[12] and deltas offsets[13..15].
    */
   public final void loadPosition(int[] values, short[] offsets) {
      this.attackDuration = values[0];
      if (offsets[this.money << 2] == 0) {
         this.power = values[1] + GameData.weaponStats[this.money * GameData.statsPerWeapon];
         this.defense = values[2] + GameData.weaponStats[this.money * GameData.statsPerWeapon + 1];
         this.weaponType = (byte) (values[5] + GameData.weaponStats[this.money * GameData.statsPerWeapon + 2]);
      } else {
         this.power = values[1] + offsets[(this.money << 2) + 1];
         this.defense = values[2] + offsets[(this.money << 2) + 2];
         this.weaponType = (byte) (values[5] + offsets[(this.money << 2) + 3]);
      }

      this.maxHealth = values[3];
   }

   public final void restart() {
      this.attackTimer = this.attackDuration;
      this.health = this.maxHealth;
      this.invincible = false;
      this.setState(0);
      this.active = true;
   }

   public final void advance(int ticks) {
      if (ticks > 0) {
         return;
      }

      if (this.level == 1 && this.facing2 == 0) {
         this.setState(this.level);
      } else {
         // A combo step advances only when the frame reports true and the action matches the
         // expected step; form 7 never advances.
         if (this.tickAndCheck()) {
            if (this.facing2 == GameData.weaponCombos[this.money][this.comboStep] && this.hp != 7) {
               ++this.comboStep;
               if (this.comboStep >= GameData.weaponCombos[this.money].length) {
                  this.comboActive = false;
                  this.comboStep = 0;
                  this.level = 0;
               }
            }
         }

         // The special sequence takes precedence over dying, and dying over the combo; form 7
         // skips both sequences.
         if (this.followingPath && this.hp != 7) {
            if (GameData.weaponSpecialMoves[this.money].length <= 0) {
               this.followingPath = false;
            } else if (this.pathStep < 0) {
               this.level = 23;
               ++this.pathStep;
            } else if (this.attacking && this.facing2 == GameData.weaponSpecialMoves[this.money][this.pathStep]) {
               // Weapons (money) 25 and 5 end the sequence early once comboIndex reaches 0.
               if (this.comboIndex <= 0 && (this.money == 25 || this.money == 5)) {
                  this.followingPath = false;
                  this.pathStep = -1;
                  this.level = 0;
               } else {
                  ++this.pathStep;
                  if (this.pathStep >= GameData.weaponSpecialMoves[this.money].length) {
                     this.followingPath = false;
                     this.pathStep = -1;
                     this.level = 0;
                  } else {
                     this.level = GameData.weaponSpecialMoves[this.money][this.pathStep];
                  }
               }
            } else {
               this.level = GameData.weaponSpecialMoves[this.money][this.pathStep];
            }
         } else if (this.dying && this.hp != 7) {
            if (this.attacking && this.facing2 == this.deathFrames[this.deathFrame]) {
               ++this.deathFrame;
               if (this.deathFrame >= this.deathFrames.length) {
                  this.dying = false;
                  this.deathFrame = 0;
                  this.level = 0;
               } else {
                  this.level = this.deathFrames[this.deathFrame];
               }
            } else {
               this.level = this.deathFrames[this.deathFrame];
            }
         } else if (this.comboActive) {
            this.pathStep = -1;
            this.deathFrame = 0;
            if (this.hp == 7) {
               this.comboStep = 0;
               this.level = 10;
            } else if (!this.followingPath && !this.dying) {
               this.level = GameData.weaponCombos[this.money][this.comboStep];
            }
         }

         // A finished animation always takes the next action; actions 5 to 8 interrupt anything
         // and reset the combo.
         if (this.attacking) {
            this.setState(this.level);
         } else if (this.level >= 5 && this.level <= 8) {
            this.setState(this.level);
            this.comboStep = 0;
         } else if (moveStates[this.level] > moveStates[this.facing2]) {
            this.setState(this.level);
         }

         // In mode 0 each step is reduced by the offset, for example posX 10 with offsetX 3 moves
         // 7; other modes use a fixed 10 by 8.
         if (this.facing2 == 1) {
            if (this.hasStatus(2)) {
               if (this.moveMode == 0) {
                  this.x -= this.posX - this.offsetX;
               } else {
                  this.x -= 10;
               }
            } else if (this.hasStatus(1)) {
               if (this.moveMode == 0) {
                  this.x += this.posX - this.offsetX;
               } else {
                  this.x += 10;
               }
            }

            if (this.hasStatus(3)) {
               if (this.moveMode == 0) {
                  this.y -= this.posY - this.offsetY;
               } else {
                  this.y -= 8;
               }
            } else if (this.hasStatus(4)) {
               if (this.moveMode == 0) {
                  this.y += this.posY - this.offsetY;
               } else {
                  this.y += 8;
               }
            }
         }

      }
   }

   public final void stopTrack() {
      this.comboActive = false;
      this.followingPath = false;
      this.pathStep = -1;
      this.deathFrame = 0;
      this.comboStep = 0;
   }

   public final void setState(int state) {
      // Action 4 while locked ignores every change until restart clears the lock.
      if (this.facing2 == 4 && this.invincible) {
         return;
      }

      // Integer division, so health 7 of 10 gives 70; a maxHealth of 0 throws ArithmeticException.
      this.healthPercent = (byte) (this.health * 100 / this.maxHealth);
      // Every fourth hit in a row turns into state 9
      if (state == 5) {
         // Only the switch to state 9 resets this count, so other states in between do not clear
         // it.
         ++this.hitCount;
         if (this.hitCount > 3) {
            state = 9;
            this.hitCount = 0;
         }
      }

      // 29 actions per form, for example form 2 and state 5 gives slot 63; a -1 entry falls back
      // to state 0.
      this.animIndex = (short) (this.hp * 29 + state);
      if (GameData.playerActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.hp * 29);
      }

      if (state == 1) {
         this.comboStep = 0;
      }

      this.facing2 = (byte) state;
      super.hitCount = 0;
      super.setAttackTimer(GameData.playerActionSegments[this.animIndex]);
      // Only setLevel clears this flag.
      if (this.facing2 == 24) {
         this.specialActive = true;
      } else if (this.facing2 == 25) {
         this.specialActive = true;
      }
   }

   public final void setLevel(int form) {
      this.hp = form;
      this.formData = GameData.dataBytes3[this.hp];
      this.comboStep = 0;
      this.specialActive = false;
      if (this.hp == 7) {
         // Form 7 moves twice as far per step.
         this.posX = 20;
         this.posY = 16;
      } else {
         this.posX = 10;
         this.posY = 8;
      }

   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final void setInput(int keys, int mode) {
      this.level = 1;
      this.statusFlags = keys;
      this.moveMode = mode;
      // Facing changes only from idle or walking; bit 4 wins over bit 2. When form 7 turns around
      // it queues idle instead of walking.
      if ((keys & 4) == 4 && this.facing2 <= 1) {
         if (this.hp == 7 && this.facing != 1) {
            this.level = 0;
         }

         this.facing = 1;
         this.lastFacing = 1;
      } else if ((keys & 2) == 2 && this.facing2 <= 1) {
         if (this.hp == 7 && this.facing != 0) {
            this.level = 0;
         }

         this.facing = 0;
         this.lastFacing = 0;
      }

   }
}
