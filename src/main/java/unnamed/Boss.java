package unnamed;

public final class Boss extends Sprite {
   public int spawnTime;
   public int variant;
   public int spawnOffset;
   public int spawnIndex;
   public int score = 0;
   public int bonusTimer = 0;
   public boolean isRunning = false;
   public boolean attacking = false;
   /**
    * Priority per action 0 to 18. Action 11 is final, since setState ignores all changes once it
    * is reached.
    */
   private static final byte[] statePriority = new byte[]{1, 0, 70, 70, 99, 80, 80, 50, 80, 70, 85, 100, 10, 10, 10, 10, 20, 10, 10};
   public int extraValue;
   public boolean inAirAttack = false;
   public boolean isStunned = false;
   public boolean isDefending = false;
   private byte[][] attackPatterns = new byte[][]{{12}, {12, 13}, {13, 14}, {13}, {14}, {17}, {15, 16, 14}};
   public byte patternIndex = 0;
   private short animIndex;

   public Boss(int kind, int slot, int startX, int startY) {
      this.pathId = kind;
      this.hp = GameData.enemyForms[this.pathId][0];
      this.x = startX;
      this.y = startY;
      this.kindValue = GameData.enemyCharacterIds[kind];
      // Parsed as (kind - 1) << 1, so kind 3 reads entries 4 and 5; kind 0 would index -2 and
      // throw.
      this.posX = (short) GameData.enemyWalkSteps[kind - 1 << 1];
      this.posY = (short) GameData.enemyWalkSteps[(kind - 1 << 1) + 1];
      this.active = true;
      this.speed = 7;
      this.score = 0;
      this.isRunning = false;
      this.invincible = false;
      this.setState(0);
      this.attackDuration = 10;
      this.attackTimer = 10;
   }

   public final void changeKind(int kind, int formIndex) {
      this.pathId = kind;
      this.hp = GameData.enemyForms[this.pathId][formIndex];
      this.posX = (short) GameData.enemyWalkSteps[kind - 1 << 1];
      this.posY = (short) GameData.enemyWalkSteps[(kind - 1 << 1) + 1];
      this.active = true;
      this.setState(0);
   }

   public final void update(int ticks) {
      if (ticks > 0) {
         return;
      }

      this.tickAndCheck();
      // Kind 25 follows action 10 with 14 or 13, chosen by the parity of x, and skips the rest of
      // the update.
      if (this.pathId == 25 && super.attacking && this.facing2 == 10) {
         if (this.x % 2 == 0) {
            this.level = 14;
         } else {
            this.level = 13;
         }

         this.setState(this.level);
         return;
      }

      // Kinds above 22 start their combo after action 5 finishes, unless attacking.
      if (this.pathId > 22 && super.attacking && this.facing2 == 5 && !this.attacking) {
         this.comboActive = true;
      }

      combo:
      if (this.comboActive) {
         // A step advances when its animation finishes, or as soon as the action matches while
         // hits remain; a finish with no hits left ends the combo.
         if (super.attacking && this.facing2 == this.attackPatterns[this.patternIndex][this.comboStep]) {
            if (this.comboIndex <= 0) {
               this.comboActive = false;
               this.comboStep = 0;
               this.level = 0;
               break combo;
            }

            ++this.comboStep;
         } else if (this.comboStep < this.attackPatterns[this.patternIndex].length && this.facing2 == this.attackPatterns[this.patternIndex][this.comboStep] && this.comboIndex > 0) {
            ++this.comboStep;
         }

         if (this.comboStep >= this.attackPatterns[this.patternIndex].length) {
            this.comboActive = false;
            this.comboStep = 0;
            this.level = 0;
         } else {
            this.level = this.attackPatterns[this.patternIndex][this.comboStep];
         }
      }

      if (super.attacking) {
         this.setState(this.level);
      } else if (this.level >= 2 && this.level <= 6) {
         this.setState(this.level);
      } else if (statePriority[this.level] > statePriority[this.facing2]) {
         this.setState(this.level);
      }

      if (this.facing2 == 1) {
         if (this.hasStatus(2)) {
            if (this.moveMode == 0) {
               this.x -= this.posX;
            } else {
               this.x -= 7;
            }

            // Here lastFacing is 1 for left and 0 for right.
            this.lastFacing = 1;
         } else if (this.hasStatus(1)) {
            if (this.moveMode == 0) {
               this.x += this.posX;
            } else {
               this.x += 7;
            }

            this.lastFacing = 0;
         }

         if (this.hasStatus(3)) {
            if (this.moveMode == 0) {
               this.y -= this.posY;
            } else {
               this.y -= 6;
            }
         } else if (this.hasStatus(4)) {
            if (this.moveMode == 0) {
               this.y += this.posY;
            } else {
               this.y += 6;
            }
         }
      }

   }

   public final void setState(int state) {
      if (this.facing2 == 11) {
         return;
      }

      super.attacking = false;
      // 18 actions per form, for example form 3 and state 12 gives slot 66; a -1 entry falls back
      // to state 0.
      this.animIndex = (short) (this.hp * 18 + state);
      if (GameData.enemyActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.hp * 18);
      }

      // Both flags are cleared first, so only the new state decides them: 12 to 17 are air
      // attacks, 2 to 9 are defending.
      this.inAirAttack = false;
      this.isDefending = false;
      if (state == 1) {
         this.comboStep = 0;
      } else if (state >= 12 && state <= 17) {
         this.inAirAttack = true;
      } else if (state >= 2 && state <= 9) {
         this.isDefending = true;
      }

      this.facing2 = (byte) state;
      this.hitCount = 0;
      super.setAttackTimer(GameData.enemyActionSegments[this.animIndex]);
   }

   public final void setInput(int keys, int mode) {
      this.level = 1;
      this.statusFlags = keys;
      this.moveMode = mode;
   }

   public final void setSpawn(int variant, int spawnOffset) {
      this.variant = variant;
      this.spawnOffset = spawnOffset;
   }
}
