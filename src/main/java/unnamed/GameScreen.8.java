package unnamed;
import java.util.Vector;
import javax.microedition.media.Player;
import game.BattleCanvas;

public final class GameScreen {
   public boolean paused = false;
   public int score = 0;
   public int coins = 0;
   private Camera camera2;
   private String[] messages = {"", ""};
   private String[] dialogLines2 = {"", ""};
   private Player player2;
   private int timer;
   public boolean paused2;
   public int agility;
   private int pendingAction;
   private ResourceLoader rng;
   public int volumeLevel;
   public int bombs;
   public int ammo;
   public int cursorX2;
   public int cursorY;
   public Enemy player;
   public int coinCount;
   public Vector enemies;
   public Pacman[] enemies2;
   private Boss currentEnemy;
   private Vector effects;
   private PathMover currentEffect;
   public Counter dialog;
   private int[] stats2;
   private Navigator camera;
   /**
    * Slot entries are 8 wide, so arg2 of 2 reads entries 16, 19 and 20 of room arg1. Types 0 and 1
    * take x from the target slot and y from room entry 6 or 7; types 2 and 3 take x from room
    * entry 4 or 5 and y from the target slot. Any other type leaves stats2[8] and [9] as they
    * were, and the player is placed there.
    */
   private short floorTop;
   private short floorLeft;
   private short floorRight;
   private short bottomY;
   public int[] stats;
   public short[] counters;
   public short[] eventScripts;
   public int boxingState;
   private BattleCanvas gameCanvas;
   public byte[] levelData;
   private int nextState;
   public int cameraX;
   private boolean actionPending2;
   public int hitCount;
   public int cameraY;
   public int level;
   private byte hitTimer;
   private byte animFrame;
   public boolean actionPending;
   private int scriptIndex;
   private boolean boxingInfo;
   public int cooldown2;
   private int chapterIndex;
   public int bonus;
   private byte[][] spawnParams;

   // Executes one script command; commands 1 and 2 return a condition result, all others return -1.
   private int runCommand(int command, int arg1, int arg2, int arg3, int arg4) {
      int result = -1;
      switch(command) {
      case 1:
         // The nested command shifts the arguments left with 0 last. Only commands 1 and 2 return
         // a positive value, so any other nested command clears boxingInfo.
         result = this.runCommand(arg1, arg2, arg3, arg4, 0);
         if (result > 0) {
            this.boxingInfo = true;
         } else {
            this.boxingInfo = false;
         }
         break;
      case 2:
         result = 0;
         // arg2 selects the comparison of counters[arg1] with arg3: 0 is ==, 1 is >=, 2 is <=, 3
         // is >, 4 is <. Any other value yields 0.
         switch(arg2) {
         case 0:
            if (this.counters[arg1] == arg3) {
               result = 1;
            }
            break;
         case 1:
            if (this.counters[arg1] >= arg3) {
               result = 1;
            }
            break;
         case 2:
            if (this.counters[arg1] <= arg3) {
               result = 1;
            }
            break;
         case 3:
            if (this.counters[arg1] > arg3) {
               result = 1;
            }
            break;
         case 4:
            if (this.counters[arg1] < arg3) {
               result = 1;
            }
         }
         break;
      case 3:
         this.enterTransition(arg1);
         break;
      case 4:
         this.startBattle(arg1);
         break;
      case 5:
         if (arg1 == 0) {
            this.player.mode = 1;
         } else {
            int mask;
            // Java takes the shift count mod 32, so the mask is never zero and setFlags always
            // runs. arg1 of 32 gives mask 1.
            if ((mask = 1 << arg1) != 0) {
               this.player.setFlags(mask, 1);
            }
         }
         break;
      case 6: {
         Boss boss = (Boss)this.enemies.elementAt(arg1);
         int mask;
         if ((mask = 1 << arg2) != 0) {
            boss.setFlags(mask, 1);
            boss.setAction(1);
         }

         boss.lastFacing = (byte)arg3;
         boss.facing = (byte)arg3;
         boss.extraValue = 7;
         break;
      }
      case 7:
         this.player.x = arg1;
         this.player.y = arg2;
         this.player.facing = (byte)arg3;
         this.player.lastFacing = (byte)arg3;
         this.camera.resetPosition();
         break;
      case 8: {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(arg1)).x = arg2;
         boss.y = arg3;
         boss.facing = (byte)arg4;
         break;
      }
      case 9:
         this.enemies2[arg1].x = arg2;
         this.enemies2[arg1].y = arg3;
         this.enemies2[arg1].facing = (byte)arg4;
         break;
      case 10:
         this.camera.state = 1;
         // The goal is relative to cursorX2, not an absolute position.
         this.camera.goalValue = arg1 - this.cursorX2;
         break;
      case 12:
         if (arg1 == 0) {
            this.camera.setTarget(this.player);
         } else if (arg1 == 1) {
            Boss boss = (Boss)this.enemies.elementAt(arg2);
            this.camera.setTarget(boss);
         } else if (arg1 == 2) {
            this.camera.setTarget(this.enemies2[arg2]);
         }
         break;
      case 13:
         this.camera.state = 0;
         break;
      case 15:
         this.addSprite(arg1, arg3, arg4, 1, 0);
         break;
      case 16: {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(arg1)).kindId = arg2;
         boss.spawnIndex = arg3;
         boss.facing = (byte)arg4;
         this.initActor(boss);
         break;
      }
      case 17:
         ((Boss)this.enemies.elementAt(arg1)).setDestination(arg2, arg3);
         break;
      case 18:
         if (arg1 == 0) {
            this.player.mode = 0;
            this.player.setAction(0);
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).mode = 0;
            boss.setAction(0);
         } else if (arg2 == 2) {
            this.enemies2[arg2].mode = 0;
            this.enemies2[arg2].setAction(0);
         }
         break;
      case 19:
         if (arg2 == 5) {
            // The += below narrows back to short, so 32767 plus 1 wraps to -32768.
            this.counters[arg1] = (short)arg3;
         } else if (arg2 == 6) {
            this.counters[arg1] += arg3;
         }
         break;
      case 20:
         this.playEvent(arg1);
         // Events 43 to 48 also reset the hit state and return the player to action 0.
         if (arg1 >= 43 && arg1 <= 48) {
            this.hitCount = 0;
            this.pendingAction = 0;
            this.player.setAction(0);
         }
         break;
      case 21:
         this.currentEffect = new PathMover();
         this.currentEffect.start(32, arg1, arg2, arg3);
         this.effects.addElement(this.currentEffect);
         break;
      case 22:
         if (arg4 == 0) {
            this.spawnObject(arg1, arg2, arg3, (byte)0);
         } else {
            // A nonzero arg4 spawns at the player's position and ignores arg2 and arg3.
            this.spawnObject(arg1, this.player.x, this.player.y, (byte)0);
         }
         break;
      case 23:
         this.upgradeRecord(arg1, arg2);
         break;
      case 24:
         this.changeCharacter(arg1);
         break;
      case 25:
         if (arg2 == 0) {
            this.enemies2[arg1].active = false;
         } else {
            this.enemies2[arg1].active = true;
         }
         break;
      case 26:
         if (arg1 == 0) {
            this.player.mode = (byte)arg3;
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).setAction(arg3);
         } else if (arg2 == 2) {
            this.enemies2[arg2].setAction(arg3);
         }
         break;
      case 27:
         this.chapterIndex = arg1;
         this.bonus = 0;
         this.setState(25, 0);
         break;
      case 28:
         this.startEvent(arg1);
         break;
      case 29:
         if (arg1 == 0) {
            this.player.lastFacing = (byte)arg3;
            this.player.facing = (byte)arg3;
            // This overwrites every flag bit with a single bit for the facing.
            this.player.flags = 1 << arg3;
            this.camera.resetPosition();
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).facing = (byte)arg3;
            boss.lastFacing = (byte)arg3;
            boss.flags = 1 << arg3;
         } else if (arg1 == 2) {
            this.enemies2[arg2].facing = (byte)arg3;
            this.enemies2[arg2].lastFacing = (byte)arg3;
            this.enemies2[arg2].flags = 1 << arg3;
         }
         break;
      case 31:
         this.enemies.removeAllElements();
         break;
      case 32:
         this.enemies2[arg1].placeAt(arg2, arg3, arg4, 0);
         break;
      case 33:
         this.enemies2[arg1].moveMode = (byte)arg2;
         this.enemies2[arg1].facing = (byte)arg3;
         // Move mode 2 snapshots stats2[2], stats2[3] and this actor's position into counters 16
         // to 19, each cast to short.
         if (arg2 == 2) {
            this.counters[16] = (short)this.stats2[2];
            this.counters[17] = (short)this.stats2[3];
            this.counters[18] = (short)this.enemies2[arg1].x;
            this.counters[19] = (short)this.enemies2[arg1].y;
         }
         break;
      case 34:
         ((Boss)this.enemies.elementAt(arg1)).isRunning = true;
         break;
      case 35: {
         this.stats2[3] = arg1;
         int slot = arg2 << 3;
         switch(GameData.dataInt3[arg1][slot]) {
         case 0: {
            int targetRoom = GameData.dataInt3[arg1][slot + 3];
            int targetSlot = GameData.dataInt3[arg1][slot + 4];
            this.stats2[8] = GameData.dataInt3[targetRoom][(targetSlot << 3) + 1];
            this.stats2[9] = GameData.dataInt2[arg1][6];
            break;
         }
         case 1: {
            int targetRoom = GameData.dataInt3[arg1][slot + 3];
            int targetSlot = GameData.dataInt3[arg1][slot + 4];
            this.stats2[8] = GameData.dataInt3[targetRoom][(targetSlot << 3) + 1];
            this.stats2[9] = GameData.dataInt2[arg1][7];
            break;
         }
         case 2: {
            int targetRoom = GameData.dataInt3[arg1][slot + 3];
            int targetSlot = GameData.dataInt3[arg1][slot + 4];
            this.stats2[8] = GameData.dataInt2[arg1][4];
            this.stats2[9] = GameData.dataInt3[targetRoom][(targetSlot << 3) + 1];
            break;
         }
         case 3: {
            int targetRoom = GameData.dataInt3[arg1][slot + 3];
            int targetSlot = GameData.dataInt3[arg1][slot + 4];
            this.stats2[8] = GameData.dataInt2[arg1][5];
            this.stats2[9] = GameData.dataInt3[targetRoom][(targetSlot << 3) + 1];
         }
         }

         this.player.x = this.stats2[8];
         this.player.y = this.stats2[9];
         this.enterRoom();
         break;
      }
      case 36:
         this.stats2[5] = arg1;
         this.stats2[6] = arg2;
         this.stats2[7] = arg3;
         // stats2[25] is cleared before entering state 3.
         this.stats2[25] = 0;
         this.setState(3, 0);
         break;
      case 37:
         if (arg1 == 0) {
            this.player.mode = (byte)arg3;
         } else if (arg1 == 1) {
            Boss boss;
            (boss = (Boss)this.enemies.elementAt(arg2)).mode = (byte)arg3;
         } else if (arg1 == 2) {
            this.enemies2[arg2].mode = (byte)arg3;
         }
         break;
      case 38:
         if (arg1 == 0) {
            this.player.followingPath = true;
         } else {
            this.player.dying = true;
         }
         break;
      case 39:
         for(int i = 0; i < this.enemies2.length; ++i) {
            this.enemies2[i].active = false;
         }
         break;
      case 40:
         this.setPhase(arg1);
         break;
      case 41:
         // A direct battle happens only when levelData[0] is 1 and arg1 is 0. Otherwise state 35
         // is entered with nextState queued.
         if (this.levelData[0] != 1 || arg1 != 0) {
            this.setState(35, 0);
            this.nextState = arg1;
            this.actionPending2 = true;
            break;
         }

         this.startBattle(10);
         break;
      case 42:
         this.currentEffect = new PathMover();
         this.currentEffect.start(31, arg1, arg2, arg3);
         int[] waypoints = new int[]{0, 0, 0};
         waypoints[1] = GameData.records[arg1 * GameData.recordSize + 1];
         waypoints[2] = GameData.records[arg1 * GameData.recordSize + 2];
         waypoints[0] = GameData.records[arg1 * GameData.recordSize + 5];
         this.currentEffect.setWaypoints(waypoints[0], waypoints[1], waypoints[2]);
         this.currentEffect.loopCount = 1;
         // The effect is queued only while the stored value is still below the record's cap (field
         // 5).
         if (this.eventScripts[(arg1 << 2) + 1] < waypoints[0]) {
            this.effects.addElement(this.currentEffect);
         }
      }

      return result;
   }

   private void setPhase(int phase) {
      this.stats2[29] = phase;
      // Phases other than 1 and 2 leave stats2[30] unchanged.
      if (phase == 1) {
         this.stats2[30] = 55;
      } else if (phase == 2) {
         this.stats2[30] = this.cursorY;
      }

   }

   private void changeCharacter(int index) {
      // The frame reset checks the outgoing character's kind, so it must come before
      // loadCharacter.
      if (this.player.kind == 7) {
         this.animFrame = 0;
      }

      this.loadCharacter(index, true);
      this.gameCanvas.setCharacter(this.player.dataIndex);
      this.player.loadPosition(this.stats, this.eventScripts);
   }

   /**
    * Each index owns four eventScripts shorts: a set flag, the value, and two copied record
    * fields. Index 3 uses entries 12 to 15.
    */
   private void upgradeRecord(int index, int forceMax) {
      int[] values = new int[]{0, 0, 0};
      // On first use the record defaults are copied. After that the value grows by a random step
      // from fields 3 and 4 (none when field 4 is 0) and is capped at field 5. forceMax 1 jumps
      // straight to the cap.
      if (this.eventScripts[index << 2] == 0) {
         values[0] = GameData.records[index * GameData.recordSize];
         values[1] = GameData.records[index * GameData.recordSize + 1];
         values[2] = GameData.records[index * GameData.recordSize + 2];
      } else {
         values[1] = GameData.records[index * GameData.recordSize + 1];
         values[2] = GameData.records[index * GameData.recordSize + 2];
         if (GameData.records[index * GameData.recordSize + 4] == 0) {
            values[0] = this.eventScripts[(index << 2) + 1];
         } else {
            values[0] = this.eventScripts[(index << 2) + 1] + this.rng.randomInRange(GameData.records[index * GameData.recordSize + 3], GameData.records[index * GameData.recordSize + 4]);
         }

         if (values[0] > GameData.records[index * GameData.recordSize + 5] || forceMax == 1) {
            values[0] = GameData.records[index * GameData.recordSize + 5];
         }
      }

      this.eventScripts[index << 2] = 1;
      this.eventScripts[(index << 2) + 1] = (short)values[0];
      this.eventScripts[(index << 2) + 2] = (short)values[1];
      this.eventScripts[(index << 2) + 3] = (short)values[2];
   }

   private void startBattle(int value) {
      this.setMode(1);
      this.pendingAction = -1;
      this.hitCount = 0;
      this.player.invincible = false;
      this.player.followingPath = false;
      this.player.dying = false;
      this.player.mode = 0;
      this.player.setAction(0);
      // Kind 7 gets its form restored from counters[13].
      if (this.player.kind == 7) {
         this.player.restoreForm(this.counters[13]);
         this.animFrame = 0;
      }

      this.stats2[14] = value;
      this.scriptIndex = 0;
      this.stats2[15] = 0;
      this.counters[12] = 0;

      // Every enemy is returned to mode 0 and action 0 before phase 1 begins.
      for(int i = 0; i < this.enemies.size(); ++i) {
         Boss boss;
         (boss = (Boss)this.enemies.elementAt(i)).mode = 0;
         boss.setAction(0);
      }

      this.setPhase(1);
   }

   private void enterTransition(int value) {
      this.setMode(3);
      this.stats2[22] = value;
   }

   // Returns a random enemy index (any enemy, or only visible ones), or -1 if none qualifies.
   private byte pickEnemyIndex(boolean anyEnemy) {
      // Indices are bytes, so lists longer than 128 would wrap to negative values. currentEnemy is
      // left pointing at the last enemy scanned.
      byte picked = -1;
      byte visibleCount = 0;
      if (anyEnemy) {
         if (this.enemies.size() > 0) {
            picked = (byte)this.rng.randomInRange(0, this.enemies.size());
         }

         return picked;
      }

      // The first pass counts visible enemies so the second pass can fill an exactly sized
      // candidate array.
      for(int i = 0; i < this.enemies.size(); ++i) {
         this.currentEnemy = (Boss)this.enemies.elementAt(i);
         if (this.currentEnemy.visible) {
            ++visibleCount;
         }
      }

      if (visibleCount > 0) {
         byte[] candidates = new byte[visibleCount];
         byte filled = 0;

         for(int i = 0; i < this.enemies.size(); ++i) {
            this.currentEnemy = (Boss)this.enemies.elementAt(i);
            if (this.currentEnemy.visible) {
               candidates[filled] = (byte)i;
               ++filled;
            }
         }

         picked = candidates[this.rng.randomInRange(0, visibleCount)];
      }

      return picked;
   }

   // True when (x, y) lies inside the rectangle from (left, top) to (right, bottom), edges included.
   private static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
      if (x >= left && x <= right && y >= top && y <= bottom) {
         return true;
      } else {
         return false;
      }
   }

   private void updateVisibility(PathActor actor) {
      // The view is 0 to bombs wide and 0 to ammo high, with a 32-pixel margin. Inactive actors
      // keep their previous visible flag.
      if (actor.isActive()) {
         actor.visible = inRect(actor.x + this.camera.offsetX(), actor.y + this.camera.offsetY(), -32, -32, this.bombs + 32, this.ammo + 32);
      }

   }

   // Boxes are {left, top, right, bottom}; a second box with equal left and right never overlaps.
   private static boolean boxesOverlap(int[] first, int[] second) {
      if (second[0] == second[2]) {
         return false;
      } else if (first[0] < second[2] && first[2] > second[0] && first[1] < second[3] && first[3] > second[1]) {
         return true;
      } else {
         return false;
      }
   }

   private boolean hits(PathActor attacker, PathActor target) {
      if (attacker.hasBox && target.hasHit && boxesOverlap(attacker.getAttackBox(), target.getHitBox())) {
         return true;
      } else {
         return false;
      }
   }

   private void clampToFloor(Sprite sprite) {
      // Clamping happens only while stats2[0] is 0.
      if (this.stats2[0] == 0) {
         if (sprite.x < this.floorLeft) {
            sprite.x = this.floorLeft;
         } else if (sprite.x > this.floorRight) {
            sprite.x = this.floorRight;
         }

         if (sprite.y < this.floorTop) {
            sprite.y = this.floorTop;
         } else if (sprite.y > this.bottomY) {
            sprite.y = this.bottomY;
         }

      }
   }

   private void damagePlayer(Boss attacker, Enemy target) {
      if (this.stats2[0] != 1) {
         int damage;
         // A non-positive result becomes 1 before the levelData check, so level 0 still ends at 0
         // damage.
         if ((damage = (attacker.attack - target.defense) * this.rng.randomInRange(85, 30) / 100) <= 0) {
            damage = 1;
         }

         if (this.levelData[0] == 0) {
            damage = 0;
         }

         // hp is left unchanged while an action is pending or cooldown2 is nonzero, but
         // onPlayerHit still runs.
         if (!this.actionPending && this.cooldown2 == 0) {
            target.hp -= damage;
         }

         this.onPlayerHit();
      }
   }

   private void damageEnemy(Enemy attacker, Boss target) {
      if (this.stats2[0] != 1 && this.stats2[0] != 3) {
         int threshold;
         // Modifiers apply in this order: critical, move kind, pending action, level bonus,
         // minimum of 1, then the low-hp bonus. For example, attack 60, defense 20 and a roll of
         // 100 give 40 damage, and move kind 24 cuts that to 4.
         int damage = (attacker.attack - target.defense) * this.rng.randomInRange(85, 30) / 100;
         // The assignment inside the condition stores the critical flag on the attacker for this
         // hit. Record field 6 is a percentage, so 150 turns 40 damage into 60.
         if (attacker.critical = attacker.critChance > this.rng.randomInRange(0, 100)) {
            damage = damage * GameData.records[attacker.dataIndex * GameData.recordSize + 6] / 100;
         }

         if (attacker.moveKind == 24) {
            damage /= 10;
         } else if (attacker.moveKind == 25) {
            damage = attacker.attack;
         }

         if (this.actionPending) {
            damage = 1000;
         }

         threshold = (attacker.attack - target.defense) * 3;
         // The target starts defending once its hp falls below three times the attack margin. A
         // margin of 10 triggers this below 30 hp.
         if (target.moveKind != 8 && target.moveKind != 9 && target.hp < threshold && !target.isDefending && this.stats[6] > 0 && attacker.kind != 7) {
            target.extraValue = 15;
            target.isDefending = true;
         }

         if (target.level > 22 && attacker.kind == 6) {
            damage += damage * this.stats[19] / 100;
         }

         if (damage <= 0) {
            damage = 1;
         }

         // This bonus is added after the minimum of 1, so it can raise a clamped hit.
         if (attacker.kind == 2 && attacker.hpPercent <= 20) {
            damage += damage * this.stats[24] / 100;
         }

         target.hp -= damage;
         this.player.attackTimer += this.stats[12];
         // attackTimer is capped at maxHealth.
         if (this.player.attackTimer > this.player.maxHealth) {
            this.player.attackTimer = this.player.maxHealth;
         }

      }
   }

   private void spawnRandomEnemies(int x, int y) {
      if (GameData.dataByteGrid2[this.stats2[2]].length != 0) {
         // Six enemies are always spawned, each from this room's kind table. spawnParams is
         // indexed in parallel with that table.
         for(int i = 0; i < 6; ++i) {
            // randomInRange is passed a start and a width here, so positions stay within the floor
            // bounds.
            int spawnX = this.rng.randomInRange(this.floorLeft, this.floorRight - this.floorLeft);
            int spawnY = this.rng.randomInRange(this.floorTop, this.bottomY - this.floorTop);
            int pick = this.rng.randomInRange(0, GameData.dataByteGrid2[this.stats2[2]].length);
            this.addSprite(GameData.dataByteGrid2[this.stats2[2]][pick], spawnX, spawnY, 1, this.spawnParams[this.stats2[2]][pick]);
         }

         // stats2[18] is reset only when the room has spawn kinds.
         this.stats2[18] = 0;
      }
   }

   private void addSprite(int kind, int x, int y, int count, int spawnIndex) {
      Boss boss;
      (boss = new Boss(kind, 0, x, y)).spawnIndex = spawnIndex;
      boss.facing = 1;
      this.initActor(boss);
      this.enemies.addElement(boss);
      // The dialog activates when the new enemy's kindId matches its startValue, and only while
      // stats2[0] is 0.
      if (this.dialog != null && this.dialog.mode == 1 && boss.kindId == this.dialog.startValue && this.stats2[0] == 0) {
         this.dialog.active = true;
      }

   }
}
