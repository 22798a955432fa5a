/*
 * Drives a scripted opponent one tick at a time. update advances the current animation, works
 * through a combo from attackPatterns, and picks the next action from the finish state and
 * statePriority. It then walks the actor while in action 1. setState maps an action to this form's
 * segment in enemyActionSegments and sets the attack and reaction flags. setInput only stores a
 * request, and that request takes effect in the next update.
 */
package unnamed;

public final class Boss extends Sprite {
   public int aiTimer;
   public int goalX;
   public int goalY;
   public int statsRow;
   public int damagePerPulse = 0;
   public int damagePulsesLeft = 0;
   public boolean isBoss = false;
   public boolean dazed = false;
   /**
    * One priority per action 0 to 18. An unfinished action gives way only to a strictly higher
    * value, so action 11 (100) is never replaced this way.
    */
   private static final byte[] statePriority = new byte[]{1, 0, 70, 70, 99, 80, 80, 50, 80, 70, 85, 100, 10, 10, 10, 10, 20, 10, 10};
   public int aiState;
   public boolean inAttackAction = false;
   public boolean isStunned = false;
   public boolean inHitReaction = false;
   /**
    * Combo sequences chosen by patternIndex: pattern 1 plays action 12 then 13, and pattern 6
    * plays 15, 16, then 14.
    */
   private byte[][] attackPatterns = new byte[][]{{12}, {12, 13}, {13, 14}, {13}, {14}, {17}, {15, 16, 14}};
   public byte patternIndex = 0;
   private short animIndex;

   public Boss(int kind, int slot, int startX, int startY) {
      this.pathId = kind;
      this.formId = GameData.enemyForms[this.pathId][0];
      this.x = startX;
      this.y = startY;
      this.characterId = GameData.enemyCharacterIds[kind];
      // Two shorts per kind, counted from kind 1, so kind 3 reads entries 4 and 5.
      this.walkStepX = (short) GameData.enemyWalkSteps[kind - 1 << 1];
      this.walkStepY = (short) GameData.enemyWalkSteps[(kind - 1 << 1) + 1];
      this.active = true;
      this.actorType = 7;
      this.damagePerPulse = 0;
      this.isBoss = false;
      this.deathLocked = false;
      this.setState(0);
      this.maxHitPoints = 10;
      this.hitPoints = 10;
   }

   public final void changeKind(int kind, int formIndex) {
      this.pathId = kind;
      this.formId = GameData.enemyForms[this.pathId][formIndex];
      this.walkStepX = (short) GameData.enemyWalkSteps[kind - 1 << 1];
      this.walkStepY = (short) GameData.enemyWalkSteps[(kind - 1 << 1) + 1];
      this.active = true;
      this.setState(0);
   }

   public final void update(int ticks) {
      // A positive ticks skips the whole update, so only a call with 0 or less advances the actor.
      if (ticks > 0) {
         return;
      }

      this.tickAndCheck();
      // Kind 25 follows a finished action 10 with 14 on an even x and 13 on an odd x; for example,
      // x 120 picks 14. The rest of this tick is skipped.
      if (this.pathId == 25 && super.actionFinished && this.currentAction == 10) {
         if (this.x % 2 == 0) {
            this.nextAction = 14;
         } else {
            this.nextAction = 13;
         }

         this.setState(this.nextAction);
         return;
      }

      // Kinds above 22 start their combo after action 5 finishes, unless dazed.
      if (this.pathId > 22 && super.actionFinished && this.currentAction == 5 && !this.dazed) {
         this.comboActive = true;
      }

      combo:
      if (this.comboActive) {
         // A step advances when its action finishes, or as soon as that action plays with
         // hitsLanded above 0. A finished step with no hits ends the combo. With pattern 1, action
         // 12 hitting moves on to 13; then 13 hitting makes comboStep 2, which ends the combo and
         // requests action 0.
         if (super.actionFinished && this.currentAction == this.attackPatterns[this.patternIndex][this.comboStep]) {
            if (this.hitsLanded <= 0) {
               this.comboActive = false;
               this.comboStep = 0;
               this.nextAction = 0;
               break combo;
            }

            ++this.comboStep;
         } else if (this.comboStep < this.attackPatterns[this.patternIndex].length && this.currentAction == this.attackPatterns[this.patternIndex][this.comboStep] && this.hitsLanded > 0) {
            ++this.comboStep;
         }

         if (this.comboStep >= this.attackPatterns[this.patternIndex].length) {
            this.comboActive = false;
            this.comboStep = 0;
            this.nextAction = 0;
         } else {
            this.nextAction = this.attackPatterns[this.patternIndex][this.comboStep];
         }
      }

      // A finished action always gives way, and reactions 2 to 6 cut in at once. Anything else
      // needs a higher statePriority: attack 12 (10) cannot interrupt reaction 7 (50).
      if (super.actionFinished) {
         this.setState(this.nextAction);
      } else if (this.nextAction >= 2 && this.nextAction <= 6) {
         this.setState(this.nextAction);
      } else if (statePriority[this.nextAction] > statePriority[this.currentAction]) {
         this.setState(this.nextAction);
      }

      // Direction 2 moves left, 1 right, 3 up and 4 down. The step is walkStep in moveMode 0, or a
      // fixed 7 by 6 otherwise.
      if (this.currentAction == 1) {
         if (this.isDirectionHeld(2)) {
            if (this.moveMode == 0) {
               this.x -= this.walkStepX;
            } else {
               this.x -= 7;
            }

            this.lastFacing = 1;
         } else if (this.isDirectionHeld(1)) {
            if (this.moveMode == 0) {
               this.x += this.walkStepX;
            } else {
               this.x += 7;
            }

            this.lastFacing = 0;
         }

         if (this.isDirectionHeld(3)) {
            if (this.moveMode == 0) {
               this.y -= this.walkStepY;
            } else {
               this.y -= 6;
            }
         } else if (this.isDirectionHeld(4)) {
            if (this.moveMode == 0) {
               this.y += this.walkStepY;
            } else {
               this.y += 6;
            }
         }
      }

   }

   public final void setState(int state) {
      // Once in action 11, this method never changes the action again.
      if (this.currentAction == 11) {
         return;
      }

      super.actionFinished = false;
      // 18 entries per form, so formId 2 with state 13 reads entry 49. A -1 entry falls back to
      // the form's action 0.
      this.animIndex = (short) (this.formId * 18 + state);
      if (GameData.enemyActionSegments[this.animIndex] == -1) {
         state = 0;
         this.animIndex = (short) (this.formId * 18);
      }

      // Both flags are cleared first, so only the new state decides them: 12 to 17 are attack
      // actions, 2 to 9 are reactions.
      this.inAttackAction = false;
      this.inHitReaction = false;
      if (state == 1) {
         this.comboStep = 0;
      } else if (state >= 12 && state <= 17) {
         this.inAttackAction = true;
      } else if (state >= 2 && state <= 9) {
         this.inHitReaction = true;
      }

      this.currentAction = (byte) state;
      this.actionTicks = 0;
      super.playSegment(GameData.enemyActionSegments[this.animIndex]);
   }

   public final void setInput(int keys, int mode) {
      // Every input requests walking (action 1).
      this.nextAction = 1;
      this.heldDirections = keys;
      this.moveMode = mode;
   }

   public final void setGoal(int goalX, int goalY) {
      // Only stores the target; no code in this class reads goalX or goalY.
      this.goalX = goalX;
      this.goalY = goalY;
   }
}
