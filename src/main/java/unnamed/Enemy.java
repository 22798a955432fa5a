/*
 * Runs a fighter whose stats depend on its weapon. loadStats derives power, defense and
 * critChance. advance steps the animation, and setState picks the form's animation from
 * playerActionSegments. Each advance first moves a finished combo step on. Then the special
 * sequence, the weapon skill or the combo chooses nextAction, in that order. The action changes by
 * finish state or playerActionPriority, and the actor walks while in action 1. setInput,
 * setSlowdown and setForm only store values that later advance calls use.
 */
package unnamed;

public final class Enemy extends Sprite {
   /**
    * One priority per action 0 to 29. An unfinished action yields only to a strictly higher value:
    * walking (0) yields to action 10 (2), while action 9 (9) yields only to 2 and 3.
    */
   private static final byte[] playerActionPriority = new byte[]{1, 0, 10, 10, 0, 4, 4, 4, 4, 9, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 6, 2, 2, 2, 2, 2, 2};
   public int currentStamina;
   public int maxStamina;
   private int hitCount = 0;
   public boolean weaponSkillActive = false;
   public boolean specialMoveActive = false;
   private short animIndex;
   /**
    * The skill sequence plays action 24, then 25.
    */
   private byte[] weaponSkillActions = new byte[]{24, 25};
   private byte weaponSkillStep = 0;
   /**
    * -1 means the special sequence has not started. On the first advance after specialMoveActive
    * is set, action 23 is requested and this becomes 0.
    */
   private byte specialMoveStep = -1;
   private int slowdownX;
   private int slowdownY;

   public Enemy() {
      this.pathId = 0;
      this.currentAction = 0;
      this.maxStamina = 10;
      this.currentStamina = 10;
      this.maxHitPoints = 10;
      this.hitPoints = 10;
      this.setState(0);
      this.active = true;
      this.walkStepX = 10;
      this.walkStepY = 8;
      this.actorType = 5;
   }

   /**
    * baseStats[0] is max life, [1] power, [2] defense, [3] max stamina, [5] critChance (crit).
    * weaponTable holds four shorts per weapon id (heldWeapon); a zero first short selects the defaults, for
    * example heldWeapon 3 reads flag weaponTable[12] and deltas weaponTable[13..15].
    */
   public final void loadStats(int[] baseStats, short[] weaponTable) {
      this.maxHitPoints = baseStats[0];
      if (weaponTable[this.heldWeapon << 2] == 0) {
         this.power = baseStats[1] + GameData.weaponStats[this.heldWeapon * GameData.statsPerWeapon];
         this.defense = baseStats[2] + GameData.weaponStats[this.heldWeapon * GameData.statsPerWeapon + 1];
         // The sum is cast to byte, so a total above 127 wraps to a negative critChance.
         this.critChance = (byte) (baseStats[5] + GameData.weaponStats[this.heldWeapon * GameData.statsPerWeapon + 2]);
      } else {
         this.power = baseStats[1] + weaponTable[(this.heldWeapon << 2) + 1];
         this.defense = baseStats[2] + weaponTable[(this.heldWeapon << 2) + 2];
         this.critChance = (byte) (baseStats[5] + weaponTable[(this.heldWeapon << 2) + 3]);
      }

      this.maxStamina = baseStats[3];
   }

   public final void restart() {
      this.hitPoints = this.maxHitPoints;
      this.currentStamina = this.maxStamina;
      // Cleared before setState(0), because setState ignores every request while action 4 is
      // death-locked.
      this.deathLocked = false;
      this.setState(0);
      this.active = true;
   }

   public final void advance(int ticks) {
      if (ticks > 0) {
         return;
      }

      // A walk request from idle starts at once, without waiting for the idle animation to finish.
      if (this.nextAction == 1 && this.currentAction == 0) {
         this.setState(this.nextAction);
      } else {
         // When tickAndCheck reports true and the action just played is the current combo step,
         // the combo moves on. At the end of this weapon's weaponCombos row, it stops and requests
         // action 0. The next action of a running combo is chosen further down.
         if (this.tickAndCheck()) {
            if (this.currentAction == GameData.weaponCombos[this.heldWeapon][this.comboStep] && this.formId != 7) {
               ++this.comboStep;
               if (this.comboStep >= GameData.weaponCombos[this.heldWeapon].length) {
                  this.comboActive = false;
                  this.comboStep = 0;
                  this.nextAction = 0;
               }
            }
         }

         // The special sequence takes precedence over skill, and skill over the combo; form 7
         // skips both sequences.
         if (this.specialMoveActive && this.formId != 7) {
            // A weapon with an empty special-move row just drops the request.
            if (GameData.weaponSpecialMoves[this.heldWeapon].length <= 0) {
               this.specialMoveActive = false;
            } else if (this.specialMoveStep < 0) {
               this.nextAction = 23;
               ++this.specialMoveStep;
            } else if (this.actionFinished && this.currentAction == GameData.weaponSpecialMoves[this.heldWeapon][this.specialMoveStep]) {
               // Weapons (heldWeapon) 25 and 5 end the sequence early once hitsLanded reaches 0.
               if (this.hitsLanded <= 0 && (this.heldWeapon == 25 || this.heldWeapon == 5)) {
                  this.specialMoveActive = false;
                  this.specialMoveStep = -1;
                  this.nextAction = 0;
               } else {
                  ++this.specialMoveStep;
                  if (this.specialMoveStep >= GameData.weaponSpecialMoves[this.heldWeapon].length) {
                     this.specialMoveActive = false;
                     this.specialMoveStep = -1;
                     this.nextAction = 0;
                  } else {
                     this.nextAction = GameData.weaponSpecialMoves[this.heldWeapon][this.specialMoveStep];
                  }
               }
            } else {
               // Until the step's action finishes, the same action stays requested.
               this.nextAction = GameData.weaponSpecialMoves[this.heldWeapon][this.specialMoveStep];
            }
         } else if (this.weaponSkillActive && this.formId != 7) {
            if (this.actionFinished && this.currentAction == this.weaponSkillActions[this.weaponSkillStep]) {
               ++this.weaponSkillStep;
               if (this.weaponSkillStep >= this.weaponSkillActions.length) {
                  this.weaponSkillActive = false;
                  this.weaponSkillStep = 0;
                  this.nextAction = 0;
               } else {
                  this.nextAction = this.weaponSkillActions[this.weaponSkillStep];
               }
            } else {
               this.nextAction = this.weaponSkillActions[this.weaponSkillStep];
            }
         } else if (this.comboActive) {
            // A running combo discards any half-done special or skill position. Form 7 keeps
            // requesting action 10 instead of following weaponCombos.
            this.specialMoveStep = -1;
            this.weaponSkillStep = 0;
            if (this.formId == 7) {
               this.comboStep = 0;
               this.nextAction = 10;
            } else if (!this.specialMoveActive && !this.weaponSkillActive) {
               this.nextAction = GameData.weaponCombos[this.heldWeapon][this.comboStep];
            }
         }

         if (this.actionFinished) {
            this.setState(this.nextAction);
         } else if (this.nextAction >= 5 && this.nextAction <= 8) {
            this.setState(this.nextAction);
            this.comboStep = 0;
         } else if (playerActionPriority[this.nextAction] > playerActionPriority[this.currentAction]) {
            this.setState(this.nextAction);
         }

         // In mode 0 each step is reduced by the slowdown, for example walkStepX 10 with slowdownX 3 moves
         // 7; other modes use a fixed 10 by 8.
         if (this.currentAction == 1) {
            if (this.isDirectionHeld(2)) {
               if (this.moveMode == 0) {
                  this.x -= this.walkStepX - this.slowdownX;
               } else {
                  this.x -= 10;
               }
            } else if (this.isDirectionHeld(1)) {
               if (this.moveMode == 0) {
                  this.x += this.walkStepX - this.slowdownX;
               } else {
                  this.x += 10;
               }
            }

            if (this.isDirectionHeld(3)) {
               if (this.moveMode == 0) {
                  this.y -= this.walkStepY - this.slowdownY;
               } else {
                  this.y -= 8;
               }
            } else if (this.isDirectionHeld(4)) {
               if (this.moveMode == 0) {
                  this.y += this.walkStepY - this.slowdownY;
               } else {
                  this.y += 8;
               }
            }
         }

      }
   }

   public final void cancelMoves() {
      // Returns each sequence position to its idle value: -1 for the special sequence, 0 for the
      // skill and the combo.
      this.comboActive = false;
      this.specialMoveActive = false;
      this.specialMoveStep = -1;
      this.weaponSkillStep = 0;
      this.comboStep = 0;
   }

   public final void setState(int state) {
      if (this.currentAction == 4 && this.deathLocked) {
         return;
      }

      // Integer division, so stamina 7 of 10 gives 70; a maxStamina of 0 throws ArithmeticException.
      this.staminaPercent = (byte) (this.currentStamina * 100 / this.maxStamina);
      // Every fourth hit in a row turns into state 9
      if (state == 5) {
         ++this.hitCount;
         // hitCount is reset only here, so the count carries over between calls. The first three
         // state-5 requests stay 5, and the fourth becomes 9.
         if (this.hitCount > 3) {
            state = 9;
            this.hitCount = 0;
         }
      }

      // 29 entries per form, so formId 2 with state 5 reads entry 63. A -1 entry falls back to the
      // form's action 0.
      this.animIndex = (short) (this.formId * 29 + state);
      if (GameData.playerActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.formId * 29);
      }

      if (state == 1) {
         this.comboStep = 0;
      }

      this.currentAction = (byte) state;
      super.actionTicks = 0;
      super.playSegment(GameData.playerActionSegments[this.animIndex]);
      // Only setForm clears this flag.
      if (this.currentAction == 24) {
         this.weaponSkillUsed = true;
      } else if (this.currentAction == 25) {
         this.weaponSkillUsed = true;
      }
   }

   public final void setForm(int form) {
      this.formId = form;
      this.formData = GameData.dataBytes3[this.formId];
      this.comboStep = 0;
      this.weaponSkillUsed = false;
      // Form 7 walks twice as far per step, 20 by 16 instead of 10 by 8. advance also skips the
      // special and skill sequences for this form.
      if (this.formId == 7) {
         this.walkStepX = 20;
         this.walkStepY = 16;
      } else {
         this.walkStepX = 10;
         this.walkStepY = 8;
      }

   }

   public final void setSlowdown(int slowdownX, int slowdownY) {
      // Read only by advance in moveMode 0, where it is subtracted from walkStepX and walkStepY.
      this.slowdownX = slowdownX;
      this.slowdownY = slowdownY;
   }

   public final void setInput(int keys, int mode) {
      // Every input requests walking. Key bit 4 turns to facing 1 and bit 2 to facing 0, but only
      // while in action 0 or 1.
      this.nextAction = 1;
      this.heldDirections = keys;
      this.moveMode = mode;
      if ((keys & 4) == 4 && this.currentAction <= 1) {
         // In form 7, a turn replaces the walk request with action 0, so that input only changes
         // facing.
         if (this.formId == 7 && this.facing != 1) {
            this.nextAction = 0;
         }

         this.facing = 1;
         this.lastFacing = 1;
      } else if ((keys & 2) == 2 && this.currentAction <= 1) {
         if (this.formId == 7 && this.facing != 0) {
            this.nextAction = 0;
         }

         this.facing = 0;
         this.lastFacing = 0;
      }

   }
}
