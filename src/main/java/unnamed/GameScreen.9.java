package unnamed;

import game.BattleCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Holds the player's progress plus the save, sound and reward logic around it. A full save is
 * seven records in the store "Master_1", and loadGame reads them back in the same order.
 */
public final class GameScreen {
	private int loadedState = 0;
	private int maxLength;
	public int coins =0;
	private Camera camera2;
	private String[] dialogLines = {"", "", "", "", "", ""};
	private String[] messages = {"", ""};
	private String caption;
	private SmsSender dialog3;
	private Player player2;
	private int timer;
	private int cancelIndex;
	public boolean paused2;
	public int volumeLevel;
	private VolumeControl volumeControl;
	private ResourceLoader rng;
	private int dataIndex;
	public int coinCount;
	public int bombs;
	public int ammo;
	public int cursorX2;
	public int cursorY;
	public Enemy player;
	public int cameraX;
	public Vector enemies;
	public int itemIndex;
	private Boss currentEnemy;
	private Vector effects;
	private Vector effects2;
	private PathMover currentEffect;
	public Counter dialog;
	private int[] stats2;
	public int[] stats;
	public byte[] flagBytes;
	private int[] seenBits;
	private int battleCounter;
	public short[] counters;
	public short[] eventScripts;
	private boolean dirtyFlag;
	private InputStream inputStream;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	public int level;
	private BattleCanvas gameCanvas;
	public byte hintState;
	public byte[] counters2;
	private int nextState;
	public int boxingState;
	private byte[] thresholds;
	private byte[] expTable;
	public int cameraX2;
	public int cameraY;
	public int fightStep;
	public int agility;
	private byte pendingHp;
	private byte pendingMaxHp;
	private byte pendingPower;
	private byte pendingDefense;
	private byte subMode;
	private byte subCount;
	public int cooldown2;
	private byte[][] eValues;
	private RecordStore recordStore;
	private byte[] attackQueue;
	private byte[] pendingKeysAlt;
	
	/**
	 * Each stat's multiplier rises by one for every 10 points of its eValues entry. For example,
	 * 15 in every column gives maxHp (150+200)*2=700, defense (30+5)*2=70 and power (15+30)*2=90.
	 * The boss always starts at full hp.
	 */
	private void initStats(Boss boss)
	{
		boss.maxHp = (eValues[boss.spawnIndex][2] * 10 + 200) * (1 + eValues[boss.spawnIndex][2] / 10);
		boss.defense = ((eValues[boss.spawnIndex][1] << 1) + 5) * (1 + eValues[boss.spawnIndex][1] / 10);
		boss.power = (eValues[boss.spawnIndex][0] + 30) * (1 + eValues[boss.spawnIndex][0] / 10);
		boss.hp = boss.maxHp;
		checkCollision((PathActor)boss);
	}

	private void addEnemyGroup(int i, int i2, int i3, int c) {
		this.currentEffect = new PathMover();
		this.currentEffect.start(31, i, i2, i3);
		int[] iArr = {0, 0, 0};
		// eventScripts holds four shorts per group and LV_ENEMY_1 holds AMT_LEVEL entries per
		// group. When the group's first short is zero, the fixed table value is used.
		if (this.eventScripts[i << 2] == 0) {
			iArr[0] = GameData.LV_ENEMY_1[GameData.AMT_LEVEL * i];
			iArr[1] = GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 1];
			iArr[2] = GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 2];
		} else {
			iArr[1] = GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 1];
			iArr[2] = GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 2];
			iArr[0] = this.eventScripts[(i << 2) + 1] + this.rng.randomInRange(GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 3], GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 4]);
			// A zero limit in slot 5 means the randomized value is not capped.
			if (GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 5] != 0 && iArr[0] > GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 5]) {
				iArr[0] = GameData.LV_ENEMY_1[(GameData.AMT_LEVEL * i) + 5];
			}
		}
		this.currentEffect.setWaypoints(iArr[0], iArr[1], iArr[2]);
		this.effects.addElement(this.currentEffect);
	}
	
	/**
	 * The percent is boosted by stats[8] percent before it is added. For example, 20 with
	 * stats[8]=50 adds 30. The result never exceeds GameData.maxValue.
	 */
	private void raiseStat(int stat, int percent)
	{
		int finalAdd = percent + percent * this.stats[8] / 100;
		stats[stat] += finalAdd;
		if(stats[stat] > GameData.maxValue)
		{
			stats[stat] = GameData.maxValue;
		}	
	}
	
	/**
	 * stats[9] adds flat percentage points. For example, maxHp 500, percent 20 and stats[9]=5 heal
	 * 500*25/100=125, capped at maxHp.
	 */
	private void healPlayer(int percent)
	{
		int bonus = percent + this.stats[9];
		this.player.hp += this.player.maxHp * bonus / 100;
		if(this.player.hp > this.player.maxHp)
		{
			this.player.hp = this.player.maxHp;
		}
	}
	
	private void restoreMana(int percent)
	{
		int bonus = percent + this.stats[9];
		this.player.health += this.player.maxHealth * bonus / 100;
		if(this.player.health > this.player.maxHealth)
		{
			this.player.health = this.player.maxHealth;
		}
	}

	 /**
	  * Uses the effects2 cell at index i, and an index past the end does nothing. Each refusal
	  * returns before the count drops, so the item is kept.
	  */
	 private void applyEffect(int i) {
        if (i < this.effects2.size()) {
            Cell cell = (Cell) this.effects2.elementAt(i);
            // Cells with a nonzero region or row 15 only queue event 40 and are never consumed
            // here.
            if (cell.region != 0 || cell.row == 15) {
                queueEvent(40);
                return;
            }
            else
            {
	            if (this.player.hp >= this.player.maxHp && this.player.health >= this.player.maxHealth && cell.row == 5) {
                    queueEvent(66);
                    queueEvent(67);
                    return;
	            }
            
                else if (this.player.hp >= this.player.maxHp && cell.row >= 0 && cell.row <= 2) 
                {
                    queueEvent(66);
                    return;
                }
                
                else if (this.player.health >= this.player.maxHealth && cell.row >= 3 && cell.row <= 4) 
                {
                    queueEvent(67);
                    return;
                }
            	
                switch (cell.row) {
                    case 0:
                        this.healPlayer(20);
                        this.queueEvent(9);
                        break;
                    case 1:
                        this.healPlayer(40);
                        this.queueEvent(10);
                        break;
                    case 2:
                        this.healPlayer(60);
                        this.queueEvent(11);
                        break;
                    case 3:
                        this.restoreMana(30);
                        this.queueEvent(12);
                        break;
                    case 4:
                        this.restoreMana(60);
                        this.queueEvent(13);
                        break;
                    case 5:
                        this.player.hp = this.player.maxHp;
                        this.player.health = this.player.maxHealth;
                        this.queueEvent(14);
                        break;
                    case 6:
                        this.stats[3] += 10;
                        this.queueEvent(15);
                        break;
                    case 7:
                        this.stats[2] += 5;
                        this.queueEvent(16);
                        break;
                    case 8:
                        this.stats[1] += 5;
                        this.queueEvent(17);
                        break;
                    case 9:
                        this.stats[0] += 10;
                        this.queueEvent(18);
                        break;
                    default:
                        break;
                }
                
                // Derived values are recomputed from the changed stats. hp and health are then
                // clamped again so they never exceed the maxima it leaves.
                this.player.loadPosition(this.stats, this.eventScripts);
                if (this.player.hp > this.player.maxHp) {
                    this.player.hp = this.player.maxHp;
                }
                if (this.player.health > this.player.maxHealth) {
                    this.player.health = this.player.maxHealth;
                }
                // column is the stack count, and the cell is removed once it reaches zero.
                cell.column--;
                if (cell.column <= 0) {
                    this.effects2.removeElementAt(i);
                }
            }
        }
	}

	/**
	 * Only the first cell with a matching row is reduced. It is removed when its count drops to
	 * zero or below.
	 */
	private void reduceEffect(int i, int i2) {
		for (int i3 = 0; i3 < this.effects2.size(); i3++) {
			Cell cell = (Cell) this.effects2.elementAt(i3);
			if (cell.row == i2) {
				cell.column -= i;
				if (cell.column <= 0) {
					this.effects2.removeElementAt(i3);
					return;
				}
				return;
			}
		}
	}
	
	/**
	 * An existing cell of the same row absorbs the amount, capped at 99. Otherwise a new cell is
	 * appended.
	 */
	private void addEffect(int i, int row) {
		for (int i3 = 0; i3 < this.effects2.size(); i3++) {
			Cell cell = (Cell) this.effects2.elementAt(i3);
			if (cell.row == row) {
				cell.column += i;
				if (cell.column > 99) {
					cell.column = 99;
				}
				return;
			}
		}
		Cell cell2 = new Cell(i, row);
		this.effects2.addElement(cell2);
	}
	
	/**
	 * Only overwrites record 1. If the store is still empty, nothing is written, so stats persist
	 * this way only after saveGame has created the records.
	 */
	private void saveStats()
	{
		try
		{
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			if (this.recordStore.getNumRecords() > 0) {
				byte[] buf = null;
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(1, buf, 0, buf.length);
				closeWriter();
			}
			this.recordStore.closeRecordStore();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	

	/**
	 * Skipped when there is no player, when maxHp is 0, or when counters[2] is 5.
	 */
	public final void saveGame() 
	{
		if (this.player == null) {
			return;
		}
		if (this.player.maxHp == 0) {
			return;
		}
		if (this.counters[2] == 5) {
			return;
		}
		// dirtyFlag is cleared and written to its own store before the main save runs.
		this.dirtyFlag = false;
		this.dataIndex = 1;
		saveFlags();
		try 
		{
			byte[] buf = null;
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			// On the first save, addRecord in this order assigns IDs 1 to 7. The setRecord branch
			// and loadGame both depend on those IDs, so any change of order must be made in all
			// three places.
			if (this.recordStore.getNumRecords() <= 0) {
				// Each record gets a fresh buffer from openWriter. Without it, toByteArray would
				// also carry the bytes of the earlier records.
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.eventScripts.length; i++) {
					this.dataOut.writeShort(this.eventScripts[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.flagBytes.length; i++) {
					this.dataOut.writeByte(this.flagBytes[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.counters.length; i++) {
					this.dataOut.writeShort(this.counters[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 5 is a presence byte, then six dialog bytes only when it is 1, then each
				// seenBits int, then battleCounter.
				if (this.dialog == null) {
					this.dataOut.writeByte(0);
				} else {
					this.dataOut.writeByte(1);
					this.dataOut.writeByte(this.dialog.typeIndex);
					this.dataOut.writeByte(this.dialog.state);
					this.dataOut.writeByte(this.dialog.extra);
					this.dataOut.writeByte(this.dialog.elapsed);
					this.dataOut.writeByte(this.dialog.value);
					this.dataOut.writeByte(this.dialog.countdown);
				}
				for (int i = 0; i < this.seenBits.length; i++) {
					this.dataOut.writeInt(this.seenBits[i]);
				}
				this.dataOut.writeInt(this.battleCounter);
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 6 is a count byte followed by row, region and column, one byte each per
				// cell.
				this.dataOut.writeByte(this.effects2.size());
				for (int i = 0; i < this.effects2.size(); i++) {
					Cell cell = (Cell) this.effects2.elementAt(i);
					this.dataOut.writeByte(cell.row);
					this.dataOut.writeByte(cell.region);
					this.dataOut.writeByte(cell.column);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
				openWriter();
				// Record 7 holds stats2[2], stats2[3], mapId, stageId, x, y, hp and health, in
				// that order.
				this.dataOut.writeShort(this.stats2[2]);
				this.dataOut.writeShort(this.stats2[3]);
				this.dataOut.writeInt(this.player.mapId);
				this.dataOut.writeShort(this.player.stageId);
				this.dataOut.writeInt(this.player.x);
				this.dataOut.writeInt(this.player.y);
				this.dataOut.writeInt(this.player.hp);
				this.dataOut.writeInt(this.player.health);
				buf = this.byteOut.toByteArray();
				this.recordStore.addRecord(buf, 0, buf.length);
				closeWriter();
			} else 
			{
				openWriter();
				for (int i = 0; i < stats.length; i++) {
					this.dataOut.writeInt(stats[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(1, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.eventScripts.length; i++) {
					this.dataOut.writeShort(this.eventScripts[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(2, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.flagBytes.length; i++) {
					this.dataOut.writeByte(this.flagBytes[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(3, buf, 0, buf.length);
				closeWriter();
				openWriter();
				for (int i = 0; i < this.counters.length; i++) {
					this.dataOut.writeShort(this.counters[i]);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(4, buf, 0, buf.length);
				closeWriter();
				openWriter();
				if (this.dialog == null) {
					this.dataOut.writeByte(0);
				} else {
					this.dataOut.writeByte(1);
					this.dataOut.writeByte(this.dialog.typeIndex);
					this.dataOut.writeByte(this.dialog.state);
					this.dataOut.writeByte(this.dialog.extra);
					this.dataOut.writeByte(this.dialog.elapsed);
					this.dataOut.writeByte(this.dialog.value);
					this.dataOut.writeByte(this.dialog.countdown);
				}
				for (int i = 0; i < this.seenBits.length; i++) {
					this.dataOut.writeInt(this.seenBits[i]);
				}
				this.dataOut.writeInt(this.battleCounter);
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(5, buf, 0, buf.length);
				closeWriter();
				openWriter();
				this.dataOut.writeByte(this.effects2.size());
				for (int i = 0; i < this.effects2.size(); i++) {
					Cell cell = (Cell) this.effects2.elementAt(i);
					this.dataOut.writeByte(cell.row);
					this.dataOut.writeByte(cell.region);
					this.dataOut.writeByte(cell.column);
				}
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(6, buf, 0, buf.length);
				closeWriter();
				openWriter();
				this.dataOut.writeShort(this.stats2[2]);
				this.dataOut.writeShort(this.stats2[3]);
				this.dataOut.writeInt(this.player.mapId);
				this.dataOut.writeShort(this.player.stageId);
				this.dataOut.writeInt(this.player.x);
				this.dataOut.writeInt(this.player.y);
				this.dataOut.writeInt(this.player.hp);
				this.dataOut.writeInt(this.player.health);
				buf = this.byteOut.toByteArray();
				this.recordStore.setRecord(7, buf, 0, buf.length);
				closeWriter();
			}
			this.recordStore.closeRecordStore();
			// Event 20 is queued only after a save that threw nothing, and only when counters[2]
			// or counters[4] is nonzero.
			if (this.counters[2] != 0 || this.counters[4] != 0) {
				queueEvent(20);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * An empty store returns at once and leaves the current state untouched.
	 */
	private void loadGame() {
		try {
			byte b;
			int i;
			this.recordStore = RecordStore.openRecordStore("Master_1", true);
			if (this.recordStore.getNumRecords() <= 0) {
				this.recordStore.closeRecordStore();
				return;
			}
			openReader(this.recordStore.getRecord(1));
			i = 0;
			while (i < this.stats.length) {
				this.stats[i] = this.dataIn.readInt();
				i++;
			}
			closeReader();
			openReader(this.recordStore.getRecord(2));
			for (i = 0; i < this.eventScripts.length; i++) {
				this.eventScripts[i] = this.dataIn.readShort();
			}
			closeReader();
			openReader(this.recordStore.getRecord(3));
			for (i = 0; i < this.flagBytes.length; i++) {
				this.flagBytes[i] = this.dataIn.readByte();
			}
			closeReader();
			openReader(this.recordStore.getRecord(4));
			for (i = 0; i < this.counters.length; i++) {
				this.counters[i] = this.dataIn.readShort();
			}
			closeReader();
			openReader(this.recordStore.getRecord(5));
			// With a presence byte other than 1, dialog keeps whatever value it already had.
			if ((b = this.dataIn.readByte()) == 1) {
				this.dialog = new Counter();
				this.dialog.load(this.dataIn.readByte());
				this.dialog.state = this.dataIn.readByte();
				this.dialog.extra = this.dataIn.readByte();
				this.dialog.elapsed = this.dataIn.readByte();
				this.dialog.value = this.dataIn.readByte();
				this.dialog.countdown = this.dataIn.readByte();
			}
			// The reader expects exactly two ints here.
			this.seenBits = new int[2];
			for (i = 0; i < this.seenBits.length; i++) {
				this.seenBits[i] = this.dataIn.readInt();
			}
			this.battleCounter = this.dataIn.readInt();
			closeReader();
			openReader(this.recordStore.getRecord(6));
			// Cleared first, so the loaded cells replace the current ones instead of adding to
			// them.
			this.effects2.removeAllElements();
			b = this.dataIn.readByte();
			for (i = 0; i < b; i++) {
				Cell cell = new Cell();
				cell.row = this.dataIn.readByte();
				cell.region = this.dataIn.readByte();
				cell.column = this.dataIn.readByte();
				this.effects2.addElement(cell);
			}
			closeReader();
			openReader(this.recordStore.getRecord(7));
			this.stats2[2] = this.dataIn.readShort();
			// stats2[5] starts equal to the loaded stats2[2].
			this.stats2[5] = this.stats2[2];
			this.stats2[3] = this.dataIn.readShort();
			this.player.setLevel(this.dataIn.readInt());
			this.player.stageId = this.dataIn.readShort();
			this.gameCanvas.createFrameImage(this.player.stageId);
			this.player.setState(0);
			this.player.x = this.dataIn.readInt();
			this.player.y = this.dataIn.readInt();
			this.player.hp = this.dataIn.readInt();
			this.player.health = this.dataIn.readInt();
			closeReader();
			// For mapId 7, level 7 and state 0 are applied again after changeStage.
			if (this.player.mapId == 7) {
				changeStage(this.player.stageId, true);
				this.player.setLevel(7);
				this.player.setState(0);
			} else {
				changeStage(this.player.stageId, true);
			}
			this.gameCanvas.createFrameImage(this.player.stageId);
			// Runs last so that derived values come from the freshly loaded stats and
			// eventScripts.
			this.player.loadPosition(this.stats, this.eventScripts);
			this.recordStore.closeRecordStore();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void openReader(byte[] buf)
	{
		try
		{
			this.byteIn = new ByteArrayInputStream(buf);
			this.dataIn = new DataInputStream(this.byteIn);
		}catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	private void openWriter()
	{
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(this.byteOut);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops both stream references and requests a collection. closeWriter keeps its references,
	 * and the next openWriter replaces them.
	 */
	private void closeReader()
	{
		try {
			this.byteIn.close();
			this.dataIn.close();
			this.byteIn = null;
			this.dataIn = null;
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void closeWriter()
	{
		try
		{
			this.byteOut.close();
			this.dataOut.close();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps a single boolean in record 1 of "Master_1_Mod", adding the record the first time.
	 */
	private void saveFlags() 
	{
		try {
			byte[] buf;
			this.recordStore = RecordStore.openRecordStore("Master_1_Mod", true);
			openWriter();
			this.dataOut.writeBoolean(this.dirtyFlag);
			buf = this.byteOut.toByteArray();
			if (this.recordStore.getNumRecords() <= 0) {
				this.recordStore.addRecord(buf, 0, buf.length);
			}
			else
			{
				this.recordStore.setRecord(1, buf, 0, buf.length);
			}
			closeWriter();
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
	
	/**
	 * Below 30 hp percent it uses one entry from attackQueue. Otherwise, below 30 stats, it uses
	 * one entry from pendingKeysAlt. At most one item is used per call.
	 */
	private void autoUseEffect()
	{
		if(this.player.hpPercent < 30)
		{
			for(int i = this.attackQueue.length - 1; i >= 0; i--)
			{
				// Negative entries are empty slots, and scanning from the end picks the last
				// filled one.
				if(this.attackQueue[i] >= 0)
				{
					this.applyEffect(attackQueue[i]);
					break;
				}
			}
		}
		else if(this.player.stats < 30)
		{
			for(int i = this.pendingKeysAlt.length - 1; i >= 0; i--)
			{
				if(this.pendingKeysAlt[i] >= 0)
				{
					this.applyEffect(pendingKeysAlt[i]);
					break;
				}
			}
		}
	}

	/**
	 * Returns 0 when item i is not the current dialog, 2 when its state is 2, and 1 otherwise.
	 */
	public final int getItemState(int i) {
		int state = 0;
		if (this.dialog != null && this.dialog.typeIndex == i) {
			if (this.dialog.state == 2) {
				state = 2;
			} else {
				state = 1;
			}
		}
		return state;
	}

	/**
	 * Tests bit i of battleCounter, so i must be between 0 and 31.
	 */
	public final boolean isUnlocked(int i) {
		if ((this.battleCounter & (1 << i)) == 1 << i) {
			return true;
		}
		return false;
	}

	/**
	 * Flags for index i live in counters[i + 20]. With i2 == -1 the test is whether the value
	 * equals 31, meaning bits 0 to 4 are set and no others.
	 */
	public final boolean isFlagSet(int i, int i2) {
		boolean v = false;
		if (i2 == -1) {
			if (this.counters[i + 20] == 31) {
				v = true;
			}
		} else if ((this.counters[i + 20] & (1 << i2)) == 1 << i2) {
			v = true;
		}
		return v;
	}

	public final boolean isSeen(int i) {
		int i2 = 0;
		int i3 = 0;
		if (i >= 32) {
			i3 = i;
		} else {
			i3 = i - 32;
			i2 = 1;
		}
		if ((this.seenBits[i2] & (1 << i3)) == 1 << i3) {
			return true;
		}
		return false;
	}

	/**
	 * True once in every 16 values of stats2[16], including 0.
	 */
	private boolean isEncounterTurn() {
		if (this.stats2[16] % 16 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Loads "/mid/<i>.mid" and ignores negative i. The old player is closed before the new one is
	 * created. The new player is only realized, and startMusic plays it.
	 */
	private void playMusic(int i) {
		if (i < 0) {
			return;
		}
		try {
			this.inputStream = null;
			this.inputStream = getClass().getResourceAsStream(new StringBuffer().append("/mid/").append(i).append(".mid").toString());
			if (this.player2 != null) {
				this.player2.close();
				this.player2 = null;
				BattleCanvas.collectGarbage();
			}
			this.player2 = Manager.createPlayer(this.inputStream, "audio/midi");
			this.player2.realize();
			this.volumeControl = (VolumeControl) this.player2.getControl("VolumeControl");
			// The MMAPI level runs from 0 to 100, so each volume step is worth 20. For example,
			// volumeLevel 3 gives 60.
			this.volumeControl.setLevel(this.volumeLevel * 20);
			this.cancelIndex = i;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void startMusic() {
		try {
			if (this.paused2 && this.player2 != null) {
				// A loop count of -1 repeats the track until it is stopped.
				this.player2.setLoopCount(-1);
				this.player2.start();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void stopMusic() {
		if (this.player2 != null) {
			this.player2.close();
			this.player2 = null;
			BattleCanvas.collectGarbage();
		}
	}

	/**
	 * Returns the stored record 1. It falls back to buf only when the store cannot be used.
	 */
	private byte[] loadSms(byte[] buf) {
		byte[] newBuf = buf;
		try {
			this.recordStore = RecordStore.openRecordStore("Master_1_Sms", true);
			// A next ID of 1 means no record was ever added, so buf seeds record 1 with the
			// defaults.
			if (this.recordStore.getNextRecordID() == 1) {
				this.recordStore.addRecord(buf, 0, buf.length);
			}
			byte[] record = this.recordStore.getRecord(1);
			this.recordStore.closeRecordStore();
			return record;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newBuf;
	}

	/**
	 * setRecord needs record 1 to exist already, which loadSms creates. Otherwise the exception is
	 * only printed.
	 */
	private void saveSms(byte[] buf) {
		try {
			this.recordStore = RecordStore.openRecordStore("Master_1_Sms", true);
			this.recordStore.setRecord(1, buf, 0, buf.length);
			this.recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When b is true, the tally for boxingState goes up by one. Reaching thresholds[boxingState]
	 * grants that reward, resets the tally and adds expTable[boxingState] to counters2[16]. When b
	 * is false, hintState is set to 2.
	 */
	public final void handleMenuChoice(boolean b) 
	{
		if (b) {
			byte[] bArr = this.counters2;
			int i = 5 + this.boxingState;
			bArr[i] = (byte) (bArr[i] + 1);
			this.hintState = 3;
		}
		if(b && this.counters2[5 + this.boxingState] != this.thresholds[this.boxingState])
		{
				// Below the threshold, only the next state is set.
				this.nextState = 5;
		}
		else if (b && this.counters2[5 + this.boxingState] == this.thresholds[this.boxingState]) 
		{
			// Grant the reward of the chosen item
			switch (this.boxingState) {
				case 0:
					this.counters2[0] = 1;
					break;
				case 1:
					this.counters2[1] = 1;
					this.player.setLevel(7);
					this.player.actionState = 3;
					saveSms(this.counters2);
					this.player.advance(0);
					// This return skips the tally reset, the expTable bonus and the final save.
					// counters2 was saved just above with the tally still at the threshold.
					if (this.itemIndex == -1) {
						return;
					}
					break;
				case 2:
					this.stats[13] += 20000;
					saveStats();
					break;
				case 3:
					this.stats[4] += 10000;
					saveStats();
					break;
				case 4:
					for (int i = 0; i < this.enemies.size(); i++) {
						this.currentEnemy = (Boss) this.enemies.elementAt(i);
						this.currentEnemy.actionState = 6;
						this.currentEnemy.setState(6);
					}
					this.player.resetMotion();
					this.player.moving = false;
					this.player.actionState = 0;
					this.player.setState(0);
					// Every enemy is put into state 6 and the player is halted before the 480
					// cooldown starts.
					this.cooldown2 = 480;
					break;
				default:
					break;
			}
			this.counters2[5 + this.boxingState] = 0;
			this.counters2[16] += this.expTable[this.boxingState];
		} 
		else
			this.hintState = 2;
		saveSms(this.counters2);
	}
}
