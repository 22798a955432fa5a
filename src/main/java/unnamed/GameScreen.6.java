package unnamed;
import java.util.Vector;

public final class GameScreen {

    private static final int ACTION_ATTACK = (int) 7;
    private static final byte ACTION_STATUS_ATTACK = (byte) 23;
    private static final byte ACTION_FLY_ATTACK = (byte) 24;
    private static final byte ACTION_FLY_DIVE = (byte) 25;
    private static final byte RANGE_ATTACK_FAR = 2;

    private int stageIndex = 0;
    public int score = 0;
    private int phase = 0;
    public int coins = 0;
    private Camera camera2;
    private String[] dialogLines = new String[]{"", "", "", "", "", ""};
    private String[] dialogLines2 = new String[]{"", ""};
    private String[] messages = new String[]{"", ""};
    public boolean paused2;
    public int volumeLevel;
    private ResourceLoader rng;
    public int coinCount;
    public int bombs;
    public int ammo;
    public int cursorX2;
    public int cursorY;
    private boolean dying;
    public Enemy player;
    public int cameraX;
    private int menuState;
    private int effectIndex;
    private boolean inputFlagB;
    public Vector enemies;
    private Vector events;
    private Vector missiles;
    private Monster activeProjectile;
    public Pacman[] enemies2;
    private Boss currentEnemy;
    private Vector effects;
    private Vector effects2;
    private PathMover currentEffect;
    private PathMover cursorEntry;
    public Counter dialog;
    private int[] stats2;
    private Navigator camera;
    private short floorTop;
    private short floorRight;
    private short bottomY;
    public int[] stats;
    public byte[] flagBytes;
    public short[] counters;
    private byte ammoType;
    public int level;
    public int targetIndex;
    public int boxingState;
    public int cameraX2;
    public int cameraY;
    public int fightStep;
    public int agility;
    private byte buyCount;
    private byte direction;
    private byte animFrame;
    private int cooldown;
    private byte[] actionDurations;
    private boolean fled;
    private byte[][] attackFrames;
    private byte attackSide;
    private byte randomOffset;
    private Vector drawList;
    private int attackTimer;
    public boolean fireHeld;
    private byte[] cutsceneData;
    private byte[] attackQueue;
    private byte[] pendingKeysAlt;

    private void updateCombat() {
        // A positive stats2[1] blocks all collision work for the frame.
        if (this.stats2[1] > 0) {
            return;
        }
        // stats2[11] is counted down in tickTimers, and collisions are skipped while it is above
        // 0.
        if (this.stats2[11] == 0) {
            GameScreen _this = this;
            if (_this.player.action != 2) {
                _this.fled = false;
                // chance per enemy kind that a hit turns into reaction 18
                short[] reactionChance = new short[]{(short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 15, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 5, (short) 5, (short) 5, (short) 20, (short) 5, (short) 5, (short) 0, (short) 0};
                int defenseBonusChance = 0;
                int lastDefenseBonusIndex = -1;
                for (int i = 0; i < _this.enemies.size(); i++) {
                    _this.currentEnemy = (Boss) _this.enemies.elementAt(i);
                    if (_this.currentEnemy.alive && !_this.currentEnemy.dead) {
                        if (_this.spritesOverlap((Sprite) _this.player, (Sprite) _this.currentEnemy)) {
                            _this.fled = true;
                            lastDefenseBonusIndex = i;
                            _this.player.hits++;
                            if (_this.currentEnemy.isRunning) {
                                _this.targetIndex = i;
                            }
                            // reactionChance has 30 entries, so enemy kind must stay in 0..29.
                            if (reactionChance[_this.currentEnemy.kind] > _this.rng.randomInRange(0, 100)
                                    && _this.currentEnemy.action != ACTION_ATTACK && _this.currentEnemy.isStunned) {
                                _this.currentEnemy.extraValue = 18;
                                // This break ends the whole enemy scan for the frame. Later
                                // enemies are not checked, and the level and attackTimer
                                // bookkeeping below is skipped for this hit.
                                break;
                            }
                            if (_this.player.kind == 7) {
                                if (_this.currentEnemy.kind <= 22 || _this.currentEnemy.action < 12
                                        || _this.currentEnemy.action > 17) {
                                    _this.currentEnemy.extraValue = 13;
                                    _this.currentEnemy.canHit = false;
                                }
                                _this.heroAttack(_this.player, _this.currentEnemy);
                                _this.spawnEffect(_this.attackFrames[_this.attackSide][RANGE_ATTACK_FAR], _this.currentEnemy.x, _this.currentEnemy.y, _this.currentEnemy.facing);
                                // This continue also skips the bookkeeping after the hit branch. A
                                // kind 7 player never sets level or attackTimer here, and
                                // attackSide keeps its previous value.
                                continue;
                            }
                            // (facing + 1) % 2 swaps 0 and 1, so the enemy faces the opposite way
                            // to the player.
                            _this.currentEnemy.facing = (byte) ((_this.player.facing + 1) % 2);
                            _this.attackSide = (byte) _this.player.side;
                            if (_this.player.followingPath) {
                                // dataBytes4 holds 16 entries per area, indexed by action minus
                                // 10, so action must be 10..25. For example, area 2 with action 12
                                // reads index 34.
                                _this.currentEnemy.extraValue = GameData.dataBytes4[(_this.player.area << 4) + _this.player.action - 10];
                                _this.currentEnemy.canHit = false;
                            } else if (_this.player.dying) {
                                _this.currentEnemy.extraValue = GameData.dataBytes4[(_this.player.area << 4) + _this.player.action - 10];
                                _this.currentEnemy.canHit = false;
                                System.out.println("?????????????");
                                _this.player.health++;
                                if (_this.player.health > _this.player.maxHealth) {
                                    _this.player.health = _this.player.maxHealth;
                                }
                            } else if (_this.stats[10] > _this.rng.randomInRange(0, 100)) {
                                _this.currentEnemy.extraValue = 15;
                            } else {
                                Boss target = _this.currentEnemy;
                                switch (_this.player.kind) {
                                    case 1:
                                        // Kinds 1, 2 and 4 have a fixed chance of about 10 in 100,
                                        // and only when the matching stat is positive. Kinds 3, 5
                                        // and 6 use the stat itself as the chance.
                                        if (_this.stats[17] > 0 && 10 > _this.rng.randomInRange(0, 100)) {
                                            target.score = _this.stats[17];
                                            target.bonusTimer = 30;
                                        }
                                        break;
                                    case 2:
                                        if (_this.stats[14] > 0 && 10 > _this.rng.randomInRange(0, 100)) {
                                            target.score = _this.stats[14];
                                            target.bonusTimer = 30;
                                        }
                                        break;
                                    case 3:
                                        if (_this.stats[25] > _this.rng.randomInRange(0, 100)) {
                                            target.extraValue = 17;
                                            target.attacking = true;
                                            target.spawnTime = 45;
                                        }
                                        break;
                                    case 4:
                                        if (_this.stats[15] > 0 && 10 > _this.rng.randomInRange(0, 100)) {
                                            target.score = _this.stats[15];
                                            target.bonusTimer = 30;
                                        }
                                        break;
                                    case 5:
                                        if (_this.stats[16] > _this.rng.randomInRange(0, 100)) {
                                            target.extraValue = 17;
                                            target.attacking = true;
                                            target.spawnTime = 50;
                                        }
                                        break;
                                    case 6:
                                        if (_this.stats[18] > _this.rng.randomInRange(0, 100)) {
                                            target.extraValue = 17;
                                            target.attacking = true;
                                            target.spawnTime = 40;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                byte skillType = GameData.skillTypes[_this.player.area][_this.player.stage];
                                // The enemy keeps its current extraValue only when its kind is
                                // above 22, it is in an air attack, the skill type is 10, 11 or
                                // 14, and extraValue is not 17. In every other case the skill type
                                // replaces it, including a 17 just set by the switch above. The
                                // attacking and spawnTime values set above stay either way.
                                if (_this.currentEnemy.kind <= 22 || skillType != 10 && skillType != 11 && skillType != 14
                                        || !_this.currentEnemy.inAirAttack || _this.currentEnemy.extraValue == 17) {
                                    _this.currentEnemy.extraValue = skillType;
                                    _this.currentEnemy.canHit = false;
                                }
                            }
                            _this.heroAttack(_this.player, _this.currentEnemy);
                            // Grounded hits pick a random frame column. While flying, or during
                            // the fly attack or dive actions, the far column is used.
                            if (!_this.player.flying && _this.player.action != ACTION_FLY_ATTACK && _this.player.action != ACTION_FLY_DIVE) {
                                _this.spawnEffect(_this.attackFrames[_this.attackSide][_this.rng.randomInRange(0, 2)], _this.currentEnemy.x, _this.currentEnemy.y, _this.currentEnemy.facing);
                            } else {
                                _this.spawnEffect(_this.attackFrames[_this.attackSide][RANGE_ATTACK_FAR], _this.currentEnemy.x, _this.currentEnemy.y, _this.currentEnemy.facing);
                            }
                        } else if (_this.spritesOverlap((Sprite) _this.currentEnemy, (Sprite) _this.player) && _this.player.action != 2
                                && (_this.stats[7] != 1 || !_this.player.followingPath)) {
                            _this.currentEnemy.hits++;
                            _this.player.stopTrack();
                            _this.inputFlagB = false;
                            _this.player.facing = (byte) ((_this.currentEnemy.facing + 1) % 2);
                            if (_this.player.kind == 7) {
                                _this.player.setLevel(_this.counters[13]);
                                _this.animFrame = (byte) 0;
                                _this.player.animState = 9;
                            } else {
                                // Six entries per enemy type, for actions 12..17. For example,
                                // typeIndex 3 with action 14 reads index 20.
                                _this.player.animState = _this.actionDurations[_this.currentEnemy.typeIndex * 6 + _this.currentEnemy.action - 12];
                                Boss attacker = _this.currentEnemy;
                                switch (attacker.kind) {
                                    case 22:
                                    case 23:
                                        _this.setMode(4);
                                        break;
                                    default:
                                        break;
                                }
                                _this.spawnEffect(8, _this.player.x, _this.player.y, _this.player.facing);
                                _this.enemyAttack(_this.currentEnemy, _this.player);
                            }
                            // pushed back in front of the attacker
                            if (_this.player.animState == 8) {
                                _this.player.x = _this.currentEnemy.x - Sprite.DIRECTION_SIGN[_this.currentEnemy.facing] * 10;
                                _this.player.y = _this.currentEnemy.y;
                            }
                        }
                        // Once any enemy was hit, fled stays true for the rest of the scan, so
                        // this runs for every later enemy too. level ends as the index of the last
                        // enemy the player hit. Setting attackTimer to 1 makes tickTimers run
                        // setSubState on the next tick.
                        if (_this.fled) {
                            _this.level = lastDefenseBonusIndex;
                            _this.attackTimer = 1;
                        }
                        // The zone is 60 wide ahead of the player and 10 above and below. Facing 0
                        // covers x to x+60; any other facing covers x-60 to x.
                        if (inRect(_this.currentEnemy.x, _this.currentEnemy.y, _this.player.x + (_this.player.facing == 0 ? 0 : -60), _this.player.y - 10,
                                _this.player.x + (_this.player.facing == 0 ? 60 : 0), _this.player.y + 10)) {
                            if (_this.currentEnemy.extraValue == 16) {
                                _this.inputFlagB = true;
                                // Latches for the rest of this scan, so a later enemy outside the
                                // zone does not clear inputFlagB again in the else branch.
                                defenseBonusChance = 1;
                                if (_this.player.canHit) {
                                    _this.player.dying = true;
                                    _this.inputFlagB = false;
                                    _this.counters[14]++;
                                }
                            }
                        } else if (defenseBonusChance == 0) {
                            _this.inputFlagB = false;
                        }
                    }
                }
            }
            GameScreen _this5 = this;
            if (_this5.player.action != 2) {
                for (int i2 = 0; i2 < _this5.missiles.size(); i2++) {
                    _this5.activeProjectile = (Monster) _this5.missiles.elementAt(i2);
                    if (_this5.activeProjectile.alive) {
                        if (_this5.activeProjectile.direction == 0) {
                            // There is no break, so one player missile can hit several enemies in
                            // the same frame, with tick() run once per hit.
                            for (int bulletEffect = 0; bulletEffect < _this5.enemies.size(); bulletEffect++) {
                                _this5.currentEnemy = (Boss) _this5.enemies.elementAt(bulletEffect);
                                if (_this5.currentEnemy.alive && _this5.spritesOverlap(_this5.activeProjectile, _this5.currentEnemy)) {
                                    if (_this5.player.flying) {
                                        _this5.spawnEffect(_this5.attackFrames[_this5.activeProjectile.attackRange][RANGE_ATTACK_FAR], _this5.currentEnemy.x, _this5.currentEnemy.y, _this5.currentEnemy.facing);
                                    } else {
                                        _this5.spawnEffect(_this5.attackFrames[_this5.activeProjectile.attackRange][_this5.rng.randomInRange(0, 2)], _this5.currentEnemy.x, _this5.currentEnemy.y, _this5.currentEnemy.facing);
                                    }
                                    _this5.spawnEffect(8, _this5.currentEnemy.x, _this5.currentEnemy.y, _this5.currentEnemy.facing);
                                    // speedLevel doubles as the enemy's reaction. A value of 7
                                    // also starts an attack with spawnTime 30.
                                    _this5.currentEnemy.extraValue = _this5.activeProjectile.speedLevel;
                                    if (_this5.activeProjectile.speedLevel == 7) {
                                        _this5.currentEnemy.attacking = true;
                                        _this5.currentEnemy.spawnTime = 30;
                                    }
                                    _this5.activeProjectile.tick();
                                    _this5.heroAttack(_this5.player, _this5.currentEnemy);
                                }
                            }
                        } else if (_this5.spritesOverlap(_this5.activeProjectile, _this5.player) && _this5.player.action != 2
                                && (_this5.stats[7] != 1 || !_this5.player.followingPath)) {
                            if (_this5.player.kind == 7) {
                                _this5.player.setLevel(_this5.counters[13]);
                                _this5.animFrame = (byte) 0;
                                _this5.player.animState = 9;
                            } else {
                                _this5.player.followingPath = false;
                                _this5.player.canHit = false;
                                _this5.spawnEffect(8, _this5.player.x, _this5.player.y, _this5.player.facing);
                                _this5.player.animState = _this5.activeProjectile.speedLevel;
                                // Only this branch deactivates the missile. Against a kind 7
                                // player the missile stays active.
                                _this5.activeProjectile.active = false;
                            }
                            _this5.enemyAttack(_this5.currentEnemy, _this5.player);
                        }
                    }
                }
            }
            GameScreen _this6 = this;
            // Cleared every frame, so cameraX and menuState hold a state-0 item's segment and
            // loopCount only while the player still touches it. When several such items overlap,
            // the last one in the list wins.
            cameraX = 0;
            _this6.menuState = 0;
            for (int bulletEffect = 0; bulletEffect < _this6.effects.size(); bulletEffect++) {
                _this6.currentEffect = (PathMover) _this6.effects.elementAt(bulletEffect);
                if (_this6.currentEffect.alive && _this6.player.hasHit
                        && rectsOverlap(_this6.player.getHitBounds(), _this6.currentEffect.getHitBounds())) {
                    // Items with a nonzero state are taken at once. The return allows at most one
                    // per frame and ends updateCombat.
                    if (_this6.currentEffect.state != 0) {
                        _this6.addCooldown(_this6.currentEffect.segment, 0);
                        if (_this6.currentEffect.segment == 14) {
                            _this6.stats[13] += 10;
                        } else {
                            _this6.addEffect(1, _this6.currentEffect.segment);
                            // Timer ids are 2000 plus the segment, so segment 5 gives 2005.
                            _this6.allocTimer(2000 + _this6.currentEffect.segment, 0);
                        }
                        _this6.currentEffect.active = false;
                        return;
                    }
                    _this6.cameraX = _this6.currentEffect.segment;
                    _this6.menuState = _this6.currentEffect.loopCount;
                    _this6.effectIndex = bulletEffect;
                    _this6.cursorEntry = _this6.currentEffect;
                }
            }
        }
    }

    private void spawnEffect(int effectId, int x, int y, byte facing) {
        Monster obj = new Monster();
        // random offset in the range -13..13
        this.randomOffset = (byte) (this.rng.random.nextInt() % 14);
        // The same offset is applied to x and y, so effects scatter along a diagonal.
        obj.spawn(effectId, x + this.randomOffset, y + this.randomOffset, facing);
        this.events.addElement(obj);
    }

    private void buildRenderList() {
        this.drawList.removeAllElements();
        if (this.player.visible) {
            addDrawItem((Sprite) this.player);
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            this.currentEnemy = (Boss) this.enemies.elementAt(i);
            if (this.currentEnemy.alive) {
                addDrawItem((Sprite) this.currentEnemy);
            }
        }
        for (int i2 = 0; i2 < this.effects.size(); i2++) {
            this.currentEffect = (PathMover) this.effects.elementAt(i2);
            if (this.currentEffect.alive) {
                addDrawItem(this.currentEffect);
            }
        }
        for (int i3 = 0; i3 < this.missiles.size(); i3++) {
            this.activeProjectile = (Monster) this.missiles.elementAt(i3);
            if (this.activeProjectile.alive) {
                addDrawItem(this.activeProjectile);
            }
        }
        for (int i4 = 0; i4 < this.enemies2.length; i4++) {
            if (this.enemies2[i4].active) {
                addDrawItem((Sprite) this.enemies2[i4]);
            }
        }
        // Events are added without an alive check, unlike the other lists, and they are added
        // last.
        for (int i5 = 0; i5 < this.events.size(); i5++) {
            this.activeProjectile = (Monster) this.events.elementAt(i5);
            addDrawItem(this.activeProjectile);
        }
    }

    private void tickTimers() {
        if (this.stats2[11] > 0) {
            this.stats2[11]--;
        }
        if (this.stats2[10] >= 0) {
            // The shift uses the current value before the decrement. A start of 3 gives shifts of
            // 3, 2, 1 and 0 over four ticks, and the counter then rests at -1.
            this.camera.shift(this.stats2[10]);
            this.stats2[10]--;
        }
        if (this.stats2[12] > 0) {
            this.stats2[12]--;
        }
        if (this.stats2[13] > 0) {
            this.stats2[13]--;
        }
        if (this.stats2[31] > 0) {
            this.stats2[31]--;
        }
        if (this.attackTimer > 0) {
            this.attackTimer--;
            if (this.attackTimer == 0) {
                // Set to -1 rather than left at 0, so the action change runs once for each time
                // attackTimer is set to 1.
                this.attackTimer = -1;
                if (this.player.action == ACTION_FLY_ATTACK) {
                    setSubState(0);
                } else if (this.player.action == ACTION_FLY_DIVE) {
                    setSubState(0);
                } else if (this.player.action != ACTION_STATUS_ATTACK && (this.player.kind != 4 || (this.player.action != 17 && this.player.action != 18))) {
                    setSubState(GameData.dataBytes2[this.player.kind]);
                }
            }
        }
        // These slots are rebuilt every tick, with -1 marking an empty slot. When several cells
        // share a row, the last index wins. Indexes are stored as bytes, so list positions above
        // 127 wrap.
        this.attackQueue[0] = -1;
        this.attackQueue[1] = -1;
        this.attackQueue[2] = -1;
        this.pendingKeysAlt[0] = -1;
        this.pendingKeysAlt[1] = -1;
        for (int i11 = 0; i11 < this.effects2.size(); i11++) {
            Cell c = (Cell) this.effects2.elementAt(i11);
            switch (c.row) {
                case 0:
                case 1:
                case 2:
                    this.attackQueue[c.row] = (byte) i11;
                    break;
                case 3:
                case 4:
                    this.pendingKeysAlt[c.row - 3] = (byte) i11;
                    break;
                default:
                    break;
            }
        }
        if (this.stats2[27] > 0) {
            // Once started, this counts up and returns to 0 after passing 52. Starting from 1,
            // that takes 52 ticks.
            this.stats2[27]++;
            if (this.stats2[27] > 52) {
                this.stats2[27] = 0;
            }
        }
        // Runs on ticks where stats2[16] is a multiple of 16 and counters[11] is nonzero;
        // stats2[16] itself is not changed here. The result is floored at 0.
        if (this.stats2[16] % 16 == 0 && this.counters[11] != 0) {
            this.stats2[26]--;
            if (this.stats2[26] < 0) {
                this.stats2[26] = 0;
            }
        }
        this.cooldown--;
        if (this.cooldown < 0) {
            this.cooldown = 0;
        }
        // Returning here skips dialog handling and the fireHeld update, so fireHeld keeps its
        // previous value while stats2[0] is nonzero.
        if (this.stats2[0] != 0) {
            return;
        }
        if (this.dialog != null && this.dialog.active) {
            this.dialog.tick();
            if (this.dialog.mode == 0) {
                // Copies the column of the first cell whose row matches startValue.
                for (int i13 = 0; i13 < this.effects2.size(); i13++) {
                    Cell c2 = (Cell) this.effects2.elementAt(i13);
                    if (c2.row == this.dialog.startValue) {
                        this.dialog.elapsed = (short) c2.column;
                        break;
                    }
                }
            } else if (this.dialog.state == 0 && this.dialog.mode == 3 && this.stats2[2] == this.dialog.startValue
                    && this.stats2[3] == this.dialog.threshold) {
                this.dialog.state = 2;
            }
            // State 2 queues event 52 and keeps the dialog object but marks it inactive. State 1
            // queues event 51 and drops the reference.
            if (this.dialog.state == 2) {
                queueEvent(52);
                this.dialog.active = false;
            } else if (this.dialog.state == 1) {
                queueEvent(51);
                this.dialog = null;
            }
        }
        this.fireHeld = false;
        // counters[1] must be at least 1 here, because expThresholds is indexed by counters[1]
        // minus one.
        if (this.counters[2] > 0 && this.stats[4] > GameData.expThresholds[this.counters[1] - 1] && this.flagBytes[60] == 0) {
            this.fireHeld = true;
        }
    }
}
