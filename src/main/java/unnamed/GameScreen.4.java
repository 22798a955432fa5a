package unnamed;
import game.BattleCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class GameScreen {
   private int frameCount = 0;
   public int score = 0;
   private int loadedItemsCount = 0;
   public int bombs = 0;
   private String[] textLines = {"", "", "", "", "", ""};
   private String[] titleLines = {"", ""};
   private String[] captionLines = {"", ""};
   public boolean paused;
   public int ammo;
   private int pendingCommand;
   private ResourceLoader rng;
   private int volumeLevel;
   private int storyStep;
   public int coinCount;
   private int[] actionTable;
   public int originX;
   public int originY;
   public int cursorX2;
   public int cursorY;
   public Enemy player;
   public int slotIndex;
   private int previousItem;
   private int tradeIndex;
   public Vector enemies;
   public Pacman[] enemies2;
   public int itemIndex;
   private Boss currentEnemy;
   private Vector tradeItems;
   private Vector gridItems;
   private PathMover droppedItem;
   private PathMover cursorEntry;
   public InfoPanel infoPanel;
   private int[] stats2;
   private Navigator camera;
   public int[] stats;
   public byte[] flagBytes;
   private int achievementMask;
   public short[] counters;
   public short[] eventScripts;
   private byte eventTimeout;
   private byte[] eventIds;
   private byte[] eventTimers;
   private short[] eventData;
   private byte currentEvent;
   private byte eventHold;
   private byte eventFrame;
   private byte eventDuration;
   private byte[] eventQueue;
   private ByteArrayOutputStream byteStream;
   private DataOutputStream dataStream;
   public int gemCount;
   private BattleCanvas gameCanvas;
   public byte[] counters2;
   private int nextState;
   public int money;
   private boolean actionPending2;
   private String[] poInfo;
   private byte timer;
   private byte pageIndex;
   private byte[] pageData;
   public int dialogPhase;
   public int cameraY;
   private int shopTier;
   private int taskIndex;
   private int taskScroll;
   private byte menuCursor;
   private byte achievementPage;
   private byte achievementCursor;
   private byte progressPage;
   private byte gridColumn;
   private byte gridRow;
   private byte gridTop;
   private byte gridRows;
   private byte buyIndex;
   private byte buyCount;
   private byte buyTotal;
   private byte buyQuantity;
   private byte buyMode;
   private byte[] buyStack;
   private byte tierIndex;
   private byte tierProgress;
   private byte tierPage;
   private byte skillTree;
   private byte skillTarget;
   private byte skillSlots;
   private short[] skillData;
   private byte skillConfirm;
   public byte mode;
   public boolean finished;
   public int skillShortcut;
   private byte pendingAction;
   private int eventGate;
   private int eventDeferred;
   private byte[] dialogIds;
   public int worldIndex;
   private Vector actors;
   public boolean bossFlag;
   public int buyCost;
   private byte cutsceneStep;
   private byte cutsceneLength;
   private short[] currentSheet;
   private byte sheetIndex;
   private PathActor dialog2;
   private int chapterIndex;
   public int storyPage;
   private RecordStore recordStore;
   private byte[] primaryTriggers;
   private byte[] secondaryTriggers;

   /**
    * Draws the screen for the current state held in coinCount. States 28 to 30 draw nothing in the
    * switch but still get the event panel below.
    */
   public final void runStateAction() {
      switch(this.coinCount) {
      case 0:
         this.gameCanvas.drawSplash();
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 32:
         this.gameCanvas.drawStatusPanel(this.sheetIndex, this.cutsceneStep, this.cutsceneLength);
         break;
      case 5:
         this.gameCanvas.drawBattle(this.actors, this.camera, this.cursorEntry);
         this.gameCanvas.drawItemIcons(this.camera, this.eventIds, this.eventTimers, this.eventData);
         break;
      case 6:
         this.gameCanvas.drawSoundPrompt();
         break;
      case 7:
         this.gameCanvas.drawScene(this.timer);
         break;
      case 8:
         this.gameCanvas.drawPushPage(this.volumeLevel);
         break;
      case 9:
         this.gameCanvas.drawVolumeSettings();
         break;
      case 10:
         this.gameCanvas.drawHelpPage(this.frameCount);
         break;
      case 11:
         this.gameCanvas.drawAboutScreen();
         break;
      case 12:
         this.gameCanvas.drawRoleSelect(this.storyStep, this.player);
         break;
      case 13:
         this.gameCanvas.drawTunnelMap(this.skillTree, this.counters[1]);
         break;
      case 14:
         this.gameCanvas.drawTalentTree(this.skillTarget, this.skillTree, this.flagBytes, this.skillData, this.skillConfirm);
         break;
      case 15:
         this.gameCanvas.drawTierDetail(this.tierIndex, this.tierProgress, this.tierPage);
         break;
      case 16:
         this.gameCanvas.drawMapNodes();
         break;
      case 17:
         this.gameCanvas.drawPurchaseDialog(this.buyIndex, this.buyCount, this.getItemPrice(this.buyIndex), this.buyQuantity, this.buyMode, this.buyStack);
         break;
      case 18:
         this.gameCanvas.drawItemGrid(this.gridColumn, this.gridRow, this.gridTop, this.gridRows, this.gridItems);
         break;
      case 19:
         this.gameCanvas.drawProgressList(this.progressPage);
         break;
      case 20:
         this.gameCanvas.drawAchievement(this.achievementPage, this.achievementCursor);
         break;
      case 21:
         this.gameCanvas.drawTaskDetail(this.enemies2[this.itemIndex].tasks[this.taskIndex]);
         break;
      case 22:
         this.gameCanvas.drawInfoPanel(this.infoPanel);
         break;
      case 23:
         this.gameCanvas.drawMenu(this.menuCursor);
         break;
      case 24:
         this.gameCanvas.drawWarning();
         break;
      case 25:
         // Clearing currentEvent keeps any running event from being drawn over the weapon story.
         this.currentEvent = -1;
         this.gameCanvas.drawWeaponStory(this.dialog2, this.chapterIndex);
         break;
      case 26:
         this.gameCanvas.drawTaskList(this.enemies2[this.itemIndex], this.taskIndex, this.taskScroll);
         break;
      case 27:
         this.gameCanvas.drawReputationShop(this.shopTier);
         break;
      case 31:
         this.gameCanvas.drawScreen(this.pageIndex, this.pageData[this.pageIndex]);
         break;
      case 33:
         this.gameCanvas.clearScreen();
         this.gameCanvas.drawWorld(false, 0, true, 0);
         break;
      case 34:
         this.gameCanvas.drawActors(this.actors, this.camera);
         break;
      case 35:
         this.gameCanvas.drawMessageBox(this.nextState);
         break;
      case 36:
         this.gameCanvas.drawBattleCompact(this.actors, this.camera, this.cursorEntry);
         break;
      case 37:
         this.gameCanvas.drawReturnHint();
         break;
      case 38:
         this.gameCanvas.drawLoadingScreen(this.loadedItemsCount);
         break;
      case 39:
         this.gameCanvas.drawDownloadScreen(this.loadedItemsCount);
         break;
      default:
         break;
      }

      // States 2, 23, 25 and 37 skip both the event panel and the pending image load.
      if (this.coinCount != 25 && this.coinCount != 37 && this.coinCount != 2 && this.coinCount != 23) {
         this.gameCanvas.drawEventPanel(this.currentEvent, this.eventFrame);
         this.gameCanvas.loadImages(this.pendingAction);
      } else {
         // these states draw no event panel, so a running event is finished at once
         if (this.eventHold > 0) {
            this.eventHold = 0;
            this.eventFrame = this.eventDuration;
         } else if (this.pendingAction >= 0) {
            this.pendingAction = -1;
         }

      }
   }

  /**
   * A negative phase keeps the stored return state. The back keys use -1, so leaving a state does
   * not overwrite where that state returns to.
   */
  public final void enterState(int targetState, int phase) {
      // remember the state to return to
      if (phase >= 0 && this.actionTable[targetState] != this.coinCount) {
         this.actionTable[targetState] = this.coinCount;
      }

      switch(targetState) {
      case 1:
         this.gameCanvas.loadImageData(70, 0, 0);
         this.gameCanvas.loadImageData(72, 0, 0);
         GameData.dataStrings4 = this.rng.loadTextLines("/data/clew.utf");
         // dataStrings4 is loaded only here. States 2, 3, 4 and 32 pick from it too, so it must
         // already hold at least one line when they are entered.
         this.sheetIndex = (byte)(this.rng.nextRandom() % GameData.dataStrings4.length);
         this.cutsceneStep = 0;
         break;
      case 2:
         this.sheetIndex = (byte)(this.rng.nextRandom() % GameData.dataStrings4.length);
         this.player.loadPosition(this.stats, this.eventScripts);
         // counters[2] == 5 and the two cases with stats2[5] or stats2[2] at zero use fixed sheets
         // 15 to 17. Otherwise stats2[2] must be a valid objectLayer index.
         if (this.counters[2] == 5) {
            this.currentSheet = GameData.objectLayer[15];
         } else if (this.counters[2] == 2 && (this.stats2[5] == 0 || this.stats2[2] == 0)) {
            this.currentSheet = GameData.objectLayer[16];
         } else if (this.counters[2] == 0 && (this.stats2[5] == 0 || this.stats2[2] == 0)) {
            this.currentSheet = GameData.objectLayer[17];
         } else {
            this.currentSheet = GameData.objectLayer[this.stats2[2]];
         }

         // The cast to byte means a sheet longer than 127 entries would wrap.
         this.cutsceneLength = (byte)this.currentSheet.length;
         this.cutsceneStep = 0;
         break;
      case 3:
      case 4:
      case 32:
         this.cutsceneStep = 0;
         this.sheetIndex = (byte)(this.rng.nextRandom() % GameData.dataStrings4.length);
         break;
      case 7:
         this.timer = 0;
         break;
      case 13:
         // skills that must be learned in each tree to reach the next rank
         byte[] required = new byte[]{0, 5, 5, 6, 6, 8, 9, 0};

         // Trees run from 1 to 6 and load skill0 to skill5, so entries 0 and 7 of required are
         // never read. A later tree that qualifies overrides an earlier one. With 5 learned in
         // tree 1 and 3 in tree 2, counters[1] ends at 2. If no tree qualifies, counters[1] keeps
         // its old value.
         for(int tree = 1; tree < 7; ++tree) {
            this.skillData = this.rng.loadShortArray("/data/skill" + (tree - 1) + ".data");
            byte learned = 0;

            // Each skill record is skillSlots shorts long, and its first short is the index into
            // flagBytes. skillSlots must be positive for this loop to end.
            for(int pos = 0; pos < this.skillData.length; pos += this.skillSlots) {
               if (this.flagBytes[this.skillData[pos]] == 1) {
                  ++learned;
               }
            }

            if (learned >= required[tree]) {
               this.counters[1] = (short)(tree + 1);
            }
         }

         break;
      case 14:
         this.skillTarget = 0;
         this.skillData = this.rng.loadShortArray("/data/skill" + this.skillTree + ".data");
         break;
      case 15:
         int value;
         // An equipped id of 0 leaves tierIndex and tierProgress unchanged.
         if ((value = this.player.equippedId) != 0) {
            // stepTable[1] holds ascending thresholds. The tier is the one before the first
            // threshold above the id. With thresholds {0, 10, 25} and id 12, tierIndex is 1 and
            // tierProgress is 2. An id at or past the last threshold lands in the last tier.
            for(int tier = 0; tier < GameData.stepTable[1].length; ++tier) {
               if (value < GameData.stepTable[1][tier]) {
                  this.tierIndex = (byte)(tier - 1);
                  this.tierProgress = (byte)(value - GameData.stepTable[1][this.tierIndex]);
                  break;
               }

               if (tier == GameData.stepTable[1].length - 1) {
                  this.tierIndex = (byte)tier;
                  this.tierProgress = (byte)(value - GameData.stepTable[1][tier]);
               }
            }
         }

         break;
      case 17:
         GameData.dataShort5 = this.rng.loadShortArray("/data/BuyInfo" + this.stats2[2] + ".data");
         int total = 0;
         int index = 0;

         // Records are levelCount shorts long, and a short tail still counts as a record. With 30
         // shorts and levelCount 6 there are 5 items. buyStack keeps the first short of each
         // record.
         for(int pos = 0; pos < GameData.dataShort5.length; pos += GameData.levelCount) {
            ++total;
         }

         this.buyStack = new byte[total];

         for(int pos = 0; pos < GameData.dataShort5.length; pos += GameData.levelCount) {
            this.buyStack[index++] = (byte)GameData.dataShort5[pos];
         }

         for(int pos = 0; pos < this.buyStack.length; ++pos) {
            System.out.println("buyStack[i] = " + this.buyStack[pos]);
         }

         this.buyTotal = (byte)total;
         this.buyIndex = 0;
         this.buyCount = 0;
         break;
      case 18:
         // With fewer than 9 items there are always 4 rows. Otherwise rows are size / 3 + size % 3
         // - 1: 12 items give 3 rows, and 10 items also give 3.
         if (this.gridItems.size() < 9) {
            this.gridRows = 4;
         } else {
            this.gridRows = (byte)(this.gridItems.size() / 3 + this.gridItems.size() % 3 - 1);
         }
         break;
      case 23:
         if (this.counters2[0] == 1) {
            this.menuCursor = 0;
         } else {
            this.menuCursor = 1;
         }
         break;
      case 25:
         this.pendingCommand = -1;
         this.storyPage = 0;
         this.stats2[16] = 0;
         if (this.chapterIndex == 0) {
            this.dialog2 = new Pacman();
            ((Pacman)this.dialog2).placeAt(13, 0, 0, 0);
         }
         break;
      case 27:
         // Only stats2[2] values 3, 6, 9 and 11 pick a tier. Any other value keeps the previous
         // shopTier.
         if (this.stats2[2] == 3) {
            this.shopTier = 0;
         } else if (this.stats2[2] == 6) {
            this.shopTier = 1;
         } else if (this.stats2[2] == 9) {
            this.shopTier = 2;
         } else if (this.stats2[2] == 11) {
            this.shopTier = 3;
         }
         break;
      default:
         break;
      }

      // coinCount is set last, so the setup above and the return-state update still see the state
      // being left.
      this.coinCount = targetState;
   }

   /**
    * A price record starts at itemType * levelCount: offset 0 is the kind, 4 the base price, 5 the
    * factor. With base 100, factor 2, stats[kind + 27] = 3 and stats[11] = 10: 100 * 7 / 10 = 70,
    * then 70 - 7 = 63. Integer division truncates at each step.
    */
   private int getItemPrice(int itemType) {
      int price = GameData.dataShort5[itemType * GameData.levelCount + 4];
      short kind = GameData.dataShort5[itemType * GameData.levelCount];

      short factor;
      if ((factor = GameData.dataShort5[itemType * GameData.levelCount + 5]) > 0) {
         price = price * (1 + factor * this.stats[kind + 27]) / 10;
      }

      // discount in percent
      return price - price * this.stats[11] / 100;
   }

   /**
    * Only mode 0 takes keys here. Keys 0 to 3 follow the neighbour links at offsets 11 to 14 of
    * the skill record, where -1 means no neighbour. Moving is blocked while a confirmation is
    * open.
    */
   private void handleInput(int keyCode) {
      if (this.mode == 0) {
         switch(keyCode) {
         case 0:
         case 1:
         case 2:
         case 3:
            if (this.skillConfirm == 0 && this.skillData[this.skillTarget * this.skillSlots + 11 + keyCode] != -1) {
               this.skillTarget = (byte)this.skillData[this.skillTarget * this.skillSlots + 11 + keyCode];
            }
            break;
         case 4:
         case 5:
            if (this.skillConfirm == 0) {
               if (this.flagBytes[this.skillData[this.skillTarget * this.skillSlots]] != 0) {
                  this.queueEvent(5);
                  return;
               }

               // both prerequisite skills must already be learned
               int canLearn = 1;

               // Offsets 9 and 10 hold prerequisite skill indices, and a negative value means
               // none. A prerequisite's flag is found through the first short of its own record.
               for(int pos = 9; pos <= 10; ++pos) {
                  if (this.skillData[this.skillTarget * this.skillSlots + pos] >= 0 && this.flagBytes[this.skillData[this.skillData[this.skillTarget * this.skillSlots + pos] * this.skillSlots]] == 0) {
                     canLearn = 0;
                  }
               }

               if (canLearn != 0) {
                  this.skillConfirm = 1;
               } else {
                  this.queueEvent(4);
               }
            } else if (this.skillConfirm == 1) {
               // Offset 8 is the cost, compared against stats[4].
               if (this.skillData[this.skillTarget * this.skillSlots + 8] <= this.stats[4]) {
                  this.mode = 6;
               } else if (this.counters2[0] != 0) {
                  this.enterState(35, 0);
                  // State 35 sets nothing up in enterState, so assigning nextState after the call
                  // is enough before the next draw.
                  this.nextState = 3;
                  this.actionPending2 = true;
               } else {
                  this.queueEvent(3);
               }

               // The confirmation closes on every branch, whether or not the skill was affordable.
               this.skillConfirm = 0;
               // counters[10] moves from 4 to 5 only.
               if (this.counters[10] == 4) {
                  this.counters[10] = 5;
               }
            }
            break;
         case 6:
         case 7:
            if (this.skillConfirm == 0) {
               // Phase -1 returns to the stored state without overwriting that state's own return
               // target.
               this.enterState(this.actionTable[this.coinCount], -1);
            } else {
               this.skillConfirm = 0;
            }
            break;
         default:
            break;
         }

      }
   }

   /**
    * While finished is set, only commands 5, 6 and 7 are handled, and each clears it. While
    * bossFlag is set, the same commands confirm or cancel a trade.
    */
   private void updateTurn() {
      if (this.finished) {
         if (this.pendingCommand == 5) {
            this.enterState(35, 0);
            this.nextState = 7;
            this.actionPending2 = true;
            this.player.level = 0;
         } else if (this.pendingCommand != 6 && this.pendingCommand != 7) {
            return;
         }

         this.finished = false;
         return;
      }

      if (this.bossFlag) {
         if (this.pendingCommand == 5) {
            this.bossFlag = false;
            // The comparison is strict, so having exactly buyCost is not enough.
            if (this.stats[13] > this.buyCost) {
               this.stats[13] -= this.buyCost;
               // The replaced item's id is saved before its slot is rewritten, so it can be put
               // back into the list below.
               this.previousItem = this.player.equippedId;
               this.changeStage(this.slotIndex, true);
               PathMover item = (PathMover)this.tradeItems.elementAt(this.tradeIndex);
               // Each slot in eventScripts is 4 shorts: an in-use flag of 1 followed by three
               // values.
               this.eventScripts[this.slotIndex << 2] = 1;
               this.eventScripts[(this.slotIndex << 2) + 1] = (short)item.values[0];
               this.eventScripts[(this.slotIndex << 2) + 2] = (short)item.values[1];
               this.eventScripts[(this.slotIndex << 2) + 3] = (short)item.values[2];
               this.player.loadPosition(this.stats, this.eventScripts);

               // store the item slots in record 2
               try {
                  this.recordStore = RecordStore.openRecordStore("Master_1", true);
                  // setRecord needs record 2 to exist, so a store with no records is left
                  // unwritten. Any failure is printed and the trade still completes.
                  if (this.recordStore.getNumRecords() > 0) {
                     this.openOutputStreams();

                     for(int pos = 0; pos < this.eventScripts.length; ++pos) {
                        this.dataStream.writeShort(this.eventScripts[pos]);
                     }

                     byte[] data = this.byteStream.toByteArray();
                     this.recordStore.setRecord(2, data, 0, data.length);
                     this.closeOutputStreams();
                  }

                  this.recordStore.closeRecordStore();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // The bought item is removed before the old one is appended. The dropped item
               // therefore ends up last, and tradeIndex now points at the following entry.
               this.tradeItems.removeElementAt(this.tradeIndex);
               // the replaced item is put back into the list
               if (this.previousItem > 0) {
                  this.droppedItem = new PathMover();
                  this.droppedItem.start(31, this.previousItem, this.player.x, this.player.y);
                  this.droppedItem.setWaypoints(this.eventScripts[(this.previousItem << 2) + 1], this.eventScripts[(this.previousItem << 2) + 2], this.eventScripts[(this.previousItem << 2) + 3]);
                  this.tradeItems.addElement(this.droppedItem);
               }

               this.saveGame();
               return;
            }

            this.queueEvent(7);
            this.enterState(35, 0);
            this.nextState = 2;
            this.actionPending2 = true;
            return;
         }

         if (this.pendingCommand == 6 || this.pendingCommand == 7) {
            this.bossFlag = false;
         }

         return;
      }

      switch(this.pendingCommand) {
      case 5:
         this.enterState(23, 1);
         return;
      case 6:
         if (this.skillShortcut == 1) {
            this.skillShortcut = 0;
            this.gameCanvas.skillOrigin = 2;
            this.enterState(13, 0);
            return;
         }

         this.enterState(12, 1);
         if (this.counters[10] == 1) {
            this.counters[10] = 2;
         }
         break;
      case 9:
         if (this.player.facing2 != 0) {
            return;
         }

         if (this.coinCount == 34) {
            return;
         }

         // Under these counters, command 9 only sets finished and changes nothing else.
         if (this.counters2[0] != 0 && this.counters[2] > 0 && this.counters2[1] == 0) {
            this.finished = true;
            return;
         }

         // counters[13] keeps the hp from before the switch to 7, and the branch below restores
         // it.
         if (this.player.hp != 7) {
            this.counters[13] = (short)this.player.hp;
            this.player.setLevel(7);
            this.player.level = 3;
            this.player.advance(0);
            if (this.itemIndex == -1) {
               return;
            }

            break;
         }

         this.player.setState(0);
         this.player.setLevel(this.counters[13]);
         return;
      case 11:
         if (this.coinCount == 5) {
            if (this.player.hp == 7) {
               return;
            }

            if (this.player.facing2 == 2) {
               return;
            }

            this.player.level = 2;
            if (this.itemIndex != -1) {
               this.counters[13] = (short)this.player.hp;
               return;
            }
         }
         break;
      case 12:
         if (this.coinCount == 5) {
            // Entries in dataShort11 are 5 shorts long, and stats2[3] selects the entry.
            this.stats2[19] = -GameData.dataShort11[this.stats2[3] * 5] + this.cursorX2 - 32;
            this.stats2[20] = -GameData.dataShort11[this.stats2[3] * 5 + 1] + this.cursorY - 15;
            this.enterState(36, 0);
            // Clearing the command keeps it from being handled again on the next turn.
            this.pendingCommand = -1;
            this.stats2[21] = 0;
            this.player.level = 0;

            for(int pos = 0; pos < this.enemies.size(); ++pos) {
               this.currentEnemy = (Boss)this.enemies.elementAt(pos);
               this.currentEnemy.level = 0;
            }

            return;
         }
         break;
      case 13:
         // Negative entries are empty. Only the first set trigger is handled per command.
         for(int pos = 0; pos < this.primaryTriggers.length; ++pos) {
            if (this.primaryTriggers[pos] >= 0) {
               this.handleTrigger(this.primaryTriggers[pos]);
               return;
            }
         }

         return;
      case 14:
         for(int pos = 0; pos < this.secondaryTriggers.length; ++pos) {
            if (this.secondaryTriggers[pos] >= 0) {
               this.handleTrigger(this.secondaryTriggers[pos]);
               return;
            }
         }

         return;
      default:
         break;
      }
   }

   /**
    * A slot whose id is -1 is free. A used slot lasts eventTimeout + 1 ticks and is zeroed when it
    * is freed.
    */
   private void tickCooldowns() {
      for(int pos = 0; pos < this.eventIds.length; ++pos) {
         if (this.eventIds[pos] >= 0 && ++this.eventTimers[pos] > this.eventTimeout) {
            this.eventTimers[pos] = 0;
            this.eventData[pos] = 0;
            this.eventIds[pos] = -1;
         }
      }

   }

   /**
    * Takes the first free slot, relying on its timer having been zeroed when it was freed. When
    * every slot is taken, the cooldown is dropped.
    */
   private void addCooldown(int id, int data) {
      for(int pos = 0; pos < this.eventIds.length; ++pos) {
         if (this.eventIds[pos] < 0) {
            this.eventIds[pos] = (byte)id;
            this.eventData[pos] = (short)data;
            return;
         }
      }

   }

 /**
  * Awards at most one entry per call, returning at the first one reached. Its index goes to
  * pendingAction for drawing. With counters[2] == 5 nothing is checked and pendingAction is left
  * as it is.
  */
 private void checkUnlocks() {
      if (this.counters[2] == 5) {
         return;
      }

      this.pendingAction = -1;
      int reached = 0;
      if (GameData.dataShort7 == null) {
         return;
      }

      // each entry has 5 values: condition type, two parameters, money reward, item reward
      for(int pos = 0; pos < GameData.dataShort7.length; pos += 5) {
         int index = pos / 5;
         if (!this.isUnlocked(index)) {
            switch(GameData.dataShort7[pos]) {
            case 0:
               if (this.counters[14] >= GameData.dataShort7[pos + 1]) {
                  reached = 1;
               }
               break;
            case 1:
               if (this.counters[15] >= GameData.dataShort7[pos + 1]) {
                  reached = 1;
               }
               break;
            case 2:
               int allSeen = 1;

               for(int id = GameData.dataShort7[pos + 1]; id <= GameData.dataShort7[pos + 2]; ++id) {
                  if (!this.isSeen(id)) {
                     allSeen = 0;
                  }
               }

               if (allSeen != 0) {
                  reached = 1;
               }
               break;
            case 3:
               if (this.stats[13] >= GameData.dataShort7[pos + 1] * GameData.dataShort7[pos + 2]) {
                  reached = 1;
               }
               break;
            case 4:
               int slots = 0;

               for(int slot = 0; slot < this.eventScripts.length; slot += 4) {
                  if (this.eventScripts[slot] == 1) {
                     ++slots;
                  }
               }

               if (slots >= GameData.dataShort7[pos + 1]) {
                  reached = 1;
               }
               break;
            case 5:
               int learned = 0;

               for(int skill = 0; skill < this.flagBytes.length; ++skill) {
                  if (this.flagBytes[skill] == 1) {
                     ++learned;
                  }
               }

               if (learned >= GameData.dataShort7[pos + 1]) {
                  reached = 1;
               }
               break;
            case 6:
               int matching = 0;

               // Value -2 needs any of stats 29 to 32 at or above the threshold. Value -1 needs
               // all four.
               for(int stat = 29; stat <= 32; ++stat) {
                  if (this.stats[stat] >= GameData.dataShort7[pos + 2]) {
                     ++matching;
                  }
               }

               if (GameData.dataShort7[pos + 1] == -2) {
                  if (matching > 0) {
                     reached = 1;
                  }
               } else if (GameData.dataShort7[pos + 1] == -1 && matching >= 4) {
                  reached = 1;
               }
               break;
            default:
               break;
            }

            if (reached != 0) {
               // An int mask holds bits for at most 32 entries.
               this.achievementMask |= 1 << index;
               if (GameData.dataShort7[pos + 3] > -1) {
                  this.stats[13] += GameData.dataShort7[pos + 3];
               }

               if (GameData.dataShort7[pos + 4] > -1) {
                  // Item rewards of 100 and above go through initSlot: 103 fills slot 3.
                  if (GameData.dataShort7[pos + 4] >= 100) {
                     this.initSlot(GameData.dataShort7[pos + 4] - 100, 0);
                  } else {
                     this.addEffect(1, GameData.dataShort7[pos + 4]);
                  }
               }

               this.pendingAction = (byte)index;
               return;
            }
         }
      }

   }

   /**
    * While eventHold is set and stats2[1] is nonzero, the current event is frozen. An event
    * otherwise lasts eventDuration + 1 frames before the next one in the queue starts.
    */
   private void advanceEvent() {
      if (this.eventHold > 0 && this.stats2[1] != 0) {
         return;
      }

      if (this.currentEvent >= 0) {
         if (++this.eventFrame > this.eventDuration) {
            this.eventFrame = 0;
            this.currentEvent = -1;
         }
      } else if (this.eventQueue[0] >= 0) {
         this.currentEvent = this.eventQueue[0];
         this.eventFrame = 0;

         // The queue is kept packed from the front, so a free first slot means it is empty.
         for(int pos = 0; pos < this.eventQueue.length - 1; ++pos) {
            this.eventQueue[pos] = this.eventQueue[pos + 1];
         }

         this.eventQueue[this.eventQueue.length - 1] = -1;
      }

      // These events set a hold that only runStateAction releases, in the states that draw no
      // event panel.
      if (this.currentEvent == 23 || this.currentEvent >= 41 && this.currentEvent <= 48 || this.currentEvent >= 55 && this.currentEvent <= 62 || this.currentEvent == 64) {
         this.eventHold = 1;
      }

   }

   /**
    * Event 61 is queued only while eventGate is set. Otherwise it only marks eventDeferred. Any
    * other queued event clears both flags. When the queue is full, the event is dropped.
    */
   private void queueEvent(int eventId) {
      for(int pos = 0; pos < this.eventQueue.length; ++pos) {
         if (this.eventGate != 0 || eventId != 61) {
            this.eventGate = 0;
            this.eventDeferred = 0;
            if (this.eventQueue[pos] < 0) {
               if (pos == 0) {
                  this.eventQueue[pos] = (byte)eventId;
                  return;
               }

               // the same event is not queued twice in a row
               if (pos > 0 && this.eventQueue[pos - 1] != eventId) {
                  this.eventQueue[pos] = (byte)eventId;
               }
               break;
            }
         } else {
            this.eventDeferred = 1;
            break;
         }
      }

   }
}
