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
      this.action = 0;
      this.maxHealth = 10;
      this.health = 10;
      this.maxEnergy = 10;
      this.energy = 10;
      this.setState(0);
      this.active = true;
      this.stepX = 10;
      this.stepY = 8;
      this.speed = 5;
   }

   /**
    * values[0] is max energy, [1] and [2] the base position, [3] max health, [5] the layer.
    * offsets holds four shorts per characterId; a zero first short selects the defaults, for
    * example characterId 3 reads flag offsets[12] and deltas offsets[13..15].
    */
   public final void loadPosition(int[] values, short[] offsets) {
      this.maxEnergy = values[0];
      if (offsets[this.characterId << 2] == 0) {
         this.baseX = values[1] + GameData.defaultOffsets[this.characterId * GameData.offsetStride];
         this.baseY = values[2] + GameData.defaultOffsets[this.characterId * GameData.offsetStride + 1];
         this.baseLayer = (byte) (values[5] + GameData.defaultOffsets[this.characterId * GameData.offsetStride + 2]);
      } else {
         this.baseX = values[1] + offsets[(this.characterId << 2) + 1];
         this.baseY = values[2] + offsets[(this.characterId << 2) + 2];
         this.baseLayer = (byte) (values[5] + offsets[(this.characterId << 2) + 3]);
      }

      this.maxHealth = values[3];
   }

   public final void restart() {
      this.energy = this.maxEnergy;
      this.health = this.maxHealth;
      this.locked = false;
      this.setState(0);
      this.active = true;
   }

   public final void advance(int ticks) {
      if (ticks > 0) {
         return;
      }

      if (this.nextAction == 1 && this.action == 0) {
         this.setState(this.nextAction);
      } else {
         // A combo step advances only when the frame reports true and the action matches the
         // expected step; form 7 never advances.
         if (this.updateFrame()) {
            if (this.action == GameData.comboSequences[this.characterId][this.comboStep] && this.form != 7) {
               ++this.comboStep;
               if (this.comboStep >= GameData.comboSequences[this.characterId].length) {
                  this.comboActive = false;
                  this.comboStep = 0;
                  this.nextAction = 0;
               }
            }
         }

         // The special sequence takes precedence over dying, and dying over the combo; form 7
         // skips both sequences.
         if (this.followingPath && this.form != 7) {
            if (GameData.specialSequences[this.characterId].length <= 0) {
               this.followingPath = false;
            } else if (this.pathStep < 0) {
               this.nextAction = 23;
               ++this.pathStep;
            } else if (this.animDone && this.action == GameData.specialSequences[this.characterId][this.pathStep]) {
               // Characters 25 and 5 end the sequence early once hitsRemaining reaches 0.
               if (this.hitsRemaining <= 0 && (this.characterId == 25 || this.characterId == 5)) {
                  this.followingPath = false;
                  this.pathStep = -1;
                  this.nextAction = 0;
               } else {
                  ++this.pathStep;
                  if (this.pathStep >= GameData.specialSequences[this.characterId].length) {
                     this.followingPath = false;
                     this.pathStep = -1;
                     this.nextAction = 0;
                  } else {
                     this.nextAction = GameData.specialSequences[this.characterId][this.pathStep];
                  }
               }
            } else {
               this.nextAction = GameData.specialSequences[this.characterId][this.pathStep];
            }
         } else if (this.dying && this.form != 7) {
            if (this.animDone && this.action == this.deathFrames[this.deathFrame]) {
               ++this.deathFrame;
               if (this.deathFrame >= this.deathFrames.length) {
                  this.dying = false;
                  this.deathFrame = 0;
                  this.nextAction = 0;
               } else {
                  this.nextAction = this.deathFrames[this.deathFrame];
               }
            } else {
               this.nextAction = this.deathFrames[this.deathFrame];
            }
         } else if (this.comboActive) {
            this.pathStep = -1;
            this.deathFrame = 0;
            if (this.form == 7) {
               this.comboStep = 0;
               this.nextAction = 10;
            } else if (!this.followingPath && !this.dying) {
               this.nextAction = GameData.comboSequences[this.characterId][this.comboStep];
            }
         }

         // A finished animation always takes the next action; actions 5 to 8 interrupt anything
         // and reset the combo.
         if (this.animDone) {
            this.setState(this.nextAction);
         } else if (this.nextAction >= 5 && this.nextAction <= 8) {
            this.setState(this.nextAction);
            this.comboStep = 0;
         } else if (moveStates[this.nextAction] > moveStates[this.action]) {
            this.setState(this.nextAction);
         }

         // In mode 0 each step is reduced by the offset, for example stepX 10 with offsetX 3 moves
         // 7; other modes use a fixed 10 by 8.
         if (this.action == 1) {
            if (this.isDirectionHeld(2)) {
               if (this.moveMode == 0) {
                  this.x -= this.stepX - this.offsetX;
               } else {
                  this.x -= 10;
               }
            } else if (this.isDirectionHeld(1)) {
               if (this.moveMode == 0) {
                  this.x += this.stepX - this.offsetX;
               } else {
                  this.x += 10;
               }
            }

            if (this.isDirectionHeld(3)) {
               if (this.moveMode == 0) {
                  this.y -= this.stepY - this.offsetY;
               } else {
                  this.y -= 8;
               }
            } else if (this.isDirectionHeld(4)) {
               if (this.moveMode == 0) {
                  this.y += this.stepY - this.offsetY;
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
      if (this.action == 4 && this.locked) {
         return;
      }

      // Integer division, so health 7 of 10 gives 70; a maxHealth of 0 throws ArithmeticException.
      this.healthPercent = (byte) (this.health * 100 / this.maxHealth);
      // 29 actions per form, for example form 2 and state 5 gives slot 63; a -1 entry falls back
      // to state 0.
      this.animIndex = (short) (this.form * 29 + state);
      if (GameData.enemyActions[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.form * 29);
      }

      if (state == 1) {
         this.comboStep = 0;
      }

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

      this.action = (byte) state;
      this.frameTick = 0;
      super.playAnimation(GameData.enemyActions[this.animIndex]);
      // Only setLevel clears this flag.
      if (this.action == 24) {
         this.specialActive = true;
      } else if (this.action == 25) {
         this.specialActive = true;
      }
   }

   public final void setLevel(int form) {
      this.form = form;
      this.formData = GameData.formTables[this.form];
      this.comboStep = 0;
      this.specialActive = false;
      if (this.form == 7) {
         // Form 7 moves twice as far per step.
         this.stepX = 20;
         this.stepY = 16;
      } else {
         this.stepX = 10;
         this.stepY = 8;
      }

   }

   public final void setOffset(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   public final void setInput(int keys, int mode) {
      this.nextAction = 1;
      this.keys = keys;
      this.moveMode = mode;
      // Facing changes only from idle or walking; bit 4 wins over bit 2. When form 7 turns around
      // it queues idle instead of walking.
      if ((keys & 4) == 4 && this.action <= 1) {
         if (this.form == 7 && this.facing != 1) {
            this.nextAction = 0;
         }

         this.facing = 1;
         this.lastFacing = 1;
      } else if ((keys & 2) == 2 && this.action <= 1) {
         if (this.form == 7 && this.facing != 0) {
            this.nextAction = 0;
         }

         this.facing = 0;
         this.lastFacing = 0;
      }

   }
}
