package unnamed;

import game.BattleCanvas;
import java.util.Vector;

public final class GameScreen {

    public boolean paused = false;
    public int score = 0;
    private int loadedState = 0;
    public int coins = 0;

    private MenuState camera2;
    private String[] dialogLines = {"", "", "", "", "", ""};
    private String[] messages = {"", ""};
    private String caption;

    private StageInfo dialog3;
    private int timer;

    public boolean paused2;
    public int volumeLevel;

    private int pendingAction;
    private Randomizer rng;

    public int coinCount;
    public int bombs;
    public int ammo;
    public int inventorySlot;

    public int cursorY;

    public Player2 player;
    public int cameraX;
    private int newEffects;
    private int effectKind;
    private int effectIndex;
    private boolean alive;
    public Vector enemies;
    private Vector events;

    private Vector missiles;
    private Projectile activeProjectile;

    public Enemy[] enemies2;

    public int itemIndex;
    private Monster currentEnemy;
    private Vector effects;
    private EnemyGroup currentEffect;
    public Equipment dialog;

    private int[] stats2;
    private Navigator camera;
    private short floorLeft;
    public int[] stats;
    public short[] counters;
    public short[] eventScripts;
    private byte currentEvent;
    public int level;
    public int targetIndex;
    private BattleCanvas gameCanvas;
    public byte[] counters2;
    public int boxingState;
    public int hitCount;
    private byte idleTicks;
    public int gridCol;
    public int cameraX2;
    public int cameraY;
    private byte buyCount;
    private byte auxState;
    public boolean actionPending;
    private byte[] aiActors;
    private byte[] aiCounts;
    private short[][] actRange;
    public int cooldown2;
    private byte cutsceneStep;
    private byte cutsceneLength;
    private byte[] cutsceneData;
    private boolean cutsceneRunning;

    /**
     * Skipped entirely while stats2[1] is positive. Attacking is cleared every tick and only set
     * again below, so it stays true just while the key is held.
     */
    private void handleKeys() {
        if (stats2[1] > 0) return;
        int dirBits = 0;
        player.attacking = false;
        if (pendingAction == -1) {
            player.animState = 0;
        }
        if (isKeyHeld(4)) {
            if (itemIndex == -1) {
                // The special move uses up the alive flag, so it fires once until that flag is set
                // true again. Type 7 never gets it and falls through to a plain attack.
                if (alive && !player.specialMove && player.type != 7) {
                    alive = false;
                    player.specialMove = true;
                    counters[14]++;
                } else {
                    player.attacking = true;
                }
            } else {
                if (enemies2[itemIndex].kind == 1) {
                    if (counters[2] == 5) {
                        // Guarded so that holding the key does not queue event 53 again on every
                        // tick.
                        if (currentEvent != 53) {
                            queueEvent(53);
                        }
                    } else {
                        enterState(15, 0);
                        hitCount = 0;
                    }
                } else if (enemies2[itemIndex].kind == 0) {
                    // Kinds 1 and 4 are blocked by event 53 while counters[2] is 5. Any other kind
                    // not listed here gets the same special move or attack as having nothing in
                    // reach.
                    setWaypoint(rng.nextInRange(38, 6));
                } else if (enemies2[itemIndex].kind == 4) {
                    if (counters[2] == 5) {
                        if (currentEvent != 53) {
                            queueEvent(53);
                        }
                    } else {
                        enterState(17, 0);
                        hitCount = 0;
                    }
                } else if (enemies2[itemIndex].kind == 5) {
                    // kind 5 has no action of its own
                } else if (enemies2[itemIndex].kind == 6) {
                    enterState(27, 0);
                    hitCount = 0;
                } else if (enemies2[itemIndex].kind == 8) {
                    enterState(31, 0);
                    idleTicks = 0;
                    hitCount = 0;
                } else if (alive && !player.specialMove && player.type != 7) {
                    alive = false;
                    player.specialMove = true;
                    counters[14]++;
                } else {
                    player.attacking = true;
                }
                // Runs after the kind's own action, so a block with pending events always ends in
                // state 26.
                if (enemies2[itemIndex].eventCount > 0) {
                    enterState(26, 0);
                }
            }
        } else if (isKeyHeld(10)) {
            // Runs before the type 7 check, so type 7 still gets it.
            autoUseEffect();
            if (player.type == 7) return;
            if (!player.casting && !player.specialMove) {
                if (!actionPending && counters2[0] != 0) {
                    // The cost is field 7 of the equipment's row of mapCount values. While
                    // cooldown2 is nonzero the mana check still applies but nothing is taken.
                    if (player.mana >= GameData.itemValues[player.equipId * GameData.mapCount + 7]) {
                        if (cooldown2 == 0) {
                            player.mana -= GameData.itemValues[player.equipId * GameData.mapCount + 7];
                        }
                        player.casting = true;
                    } else if (currentEvent != 19) {
                        queueEvent(19);
                    }
                } else {
                    player.casting = true;
                }
            }
        } else if (isKeyHeld(11)) {
            pendingAction = -1;
        }
        // direction bits: 4 left, 2 right, 8 up, 16 down
        if (isKeyHeld(2)) {
            dirBits += 4;
        } else if (isKeyHeld(3)) {
            dirBits += 2;
        }
        if (isKeyHeld(0)) {
            dirBits += 8;
        } else if (isKeyHeld(1)) {
            dirBits += 16;
        }
        if (dirBits != 0) {
            player.move(dirBits, 0);
        }
    }

    /**
     * Fires at most once per skill, once hp drops below 50. For example, eventId 3 allocates timer
     * 4003.
     */
    private void triggerEvent(Skill skill) {
        if (skill.triggered || skill.hp >= 50) return;
        skill.triggered = true;
        allocTimer(4000 + skill.eventId, 0);
    }

    /**
     * dataShort6 holds 21 shorts per record. Fields 0 to 2 match stats2[2], stats2[3] and the
     * block index. Fields 3 to 5 do the same for the current dialog. The record number is the
     * event slot, e.g. k = 42 gives slot 2.
     */
    private void refreshBlock(int index) {
        enemies2[index].eventCount = 0;
        if (dialog != null && stats2[2] == GameData.dataShort6[dialog.index * 21 + 3]
                && stats2[3] == GameData.dataShort6[dialog.index * 21 + 4]
                && index == GameData.dataShort6[dialog.index * 21 + 5]) {
            // The current dialog's event is added first and skipped in the loop so it is not added
            // twice.
            enemies2[index].addEvent((byte) dialog.index);
        }
        for (int k = 0; k < GameData.dataShort6.length; k += 21) {
            if (stats2[2] == GameData.dataShort6[k] && stats2[3] == GameData.dataShort6[k + 1]
                    && index == GameData.dataShort6[k + 2]) {
                int slot = k / 21;
                // Records with field 16 set to 1 are shown only until seen.
                if (GameData.dataShort6[k + 16] == 1 && isSeen(slot)) continue;
                if (dialog != null && slot == dialog.index) continue;
                enemies2[index].addEvent((byte) slot);
            }
        }
    }

    private void updateEnemies() {
        if (stats2[1] > 0) return;
        for (int idx = 0; idx < enemies.size(); idx++) {
            currentEnemy = (Monster) enemies.elementAt(idx);
            if (currentEnemy.dead) continue;
            // Facing follows the player only in phases 0 and 1.
            if (currentEnemy.phase <= 1) {
                if (currentEnemy.left > player.posX) {
                    currentEnemy.facing = 1;
                } else if (currentEnemy.right < player.posX) {
                    currentEnemy.facing = 0;
                }
            }
            if (isEncounterTurn() && currentEnemy.poisonDamage > 0 && currentEnemy.poisonTicks > 0) {
                currentEnemy.life -= currentEnemy.poisonDamage;
                currentEnemy.poisonTicks--;
                spawnEffect(8, currentEnemy.posX, currentEnemy.posY, currentEnemy.facing);
            }
            // The result is discarded, but the draw advances the generator; removing it changes
            // every later roll.
            rng.nextInRange(0, 100);
            Monster monster = currentEnemy;
            if (monster.aiState == 0) {
                // Each type has 11 aiActors entries and draws from entries 1 to 10 (when next() is
                // not negative). The drawn state then indexes 5 aiCounts per type, so it must be 0
                // to 4.
                monster.aiState = aiActors[monster.type * 11 + rng.next() % 10 + 1];
                monster.aiTimer = aiCounts[monster.type * 5 + monster.aiState];
                monster.setTarget(player.posX, player.posY);
            }
            int dir;
            switch (monster.aiState) {
                case 1:
                    dir = 0;
                    if (monster.left > player.posX) {
                        dir += 4;
                    } else if (monster.right < player.posX) {
                        dir += 2;
                    }
                    if (monster.top > player.posY) {
                        dir += 8;
                    } else if (monster.bottom < player.posY) {
                        dir += 16;
                    }
                    if (dir != 0) {
                        monster.move(dir, 0);
                    }
                    // Touching the player rerolls the state instead of pushing further in.
                    if (intersects(monster.getBounds(), player.getBounds())) {
                        monster.aiState = aiActors[monster.type * 11 + rng.next() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.type * 5 + monster.aiState];
                    }
                    tryTrigger(currentEnemy, Randomizer.abs(monster.posX - player.posX),
                            Randomizer.abs(monster.posY - player.posY), actRange[currentEnemy.type]);
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    break;
                case 2:
                    currentEnemy.animState = 0;
                    if (currentEnemy.aiTimer <= 0) {
                        currentEnemy.aiState = 0;
                    }
                    break;
                // States 3 and 4 alternate: close to within 8 px horizontally, then to within 3 px
                // vertically, then back.
                case 3:
                    monster.animState = 1;
                    if (monster.posX - monster.targetX > 8) {
                        monster.moveDir = 4;
                    } else if (monster.posX - monster.targetX < -8) {
                        monster.moveDir = 2;
                    } else {
                        monster.aiState = 4;
                    }
                    if (intersects(monster.getBounds(), player.getBounds())) {
                        monster.aiState = aiActors[monster.type * 11 + rng.next() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.type * 5 + monster.aiState];
                    }
                    tryTrigger(currentEnemy, Randomizer.abs(monster.posX - player.posX),
                            Randomizer.abs(monster.posY - player.posY), actRange[currentEnemy.type]);
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    break;
                case 4:
                    monster.animState = 1;
                    if (monster.posY - monster.targetY > 3) {
                        monster.moveDir = 8;
                    } else if (monster.posY - monster.targetY < -3) {
                        monster.moveDir = 16;
                    } else {
                        monster.aiState = 3;
                    }
                    if (intersects(monster.getBounds(), player.getBounds())) {
                        monster.aiState = aiActors[monster.type * 11 + rng.next() % 10 + 1];
                        monster.aiTimer = aiCounts[monster.type * 5 + monster.aiState];
                    }
                    if (monster.aiTimer <= 0) {
                        monster.aiState = 0;
                    }
                    tryTrigger(currentEnemy, Randomizer.abs(monster.posX - player.posX),
                            Randomizer.abs(monster.posY - player.posY), actRange[currentEnemy.type]);
                    break;
                default:
                    break;
            }
            // Counts down in every state; states 1 to 4 and 16 and 17 end when it reaches zero.
            currentEnemy.aiTimer--;
            // Set after the switch, so a special move idles every enemy whatever was chosen this
            // tick.
            if (player.specialMove) {
                currentEnemy.aiState = 2;
            }
        }
    }

    private void updateEnemyStates() {
        for (int idx = 0; idx < enemies.size(); idx++) {
            currentEnemy = (Monster) enemies.elementAt(idx);
            if (currentEnemy.dead) continue;
            switch (currentEnemy.aiState) {
                case 0:
                    currentEnemy.animState = 0;
                    break;
                case 7:
                    if (stats2[0] == 0) {
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 10:
                    currentEnemy.animState = 2;
                    // In phase 9, states 10, 11 and 14 go on to state 16 with animation 4 instead
                    // of back to 0.
                    if (currentEnemy.phase == 9) {
                        currentEnemy.animState = 4;
                        currentEnemy.aiState = 16;
                    } else {
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 11:
                    currentEnemy.animState = 3;
                    if (currentEnemy.animFrame > 22 && stats2[16] % 2 == 0) {
                        currentEnemy.aiState = 0;
                    } else if (currentEnemy.phase == 9) {
                        currentEnemy.animState = 4;
                        currentEnemy.aiState = 16;
                    } else {
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 12:
                    currentEnemy.animState = 4;
                    currentEnemy.aiState = 0;
                    break;
                case 14:
                    currentEnemy.animState = 5;
                    if (currentEnemy.phase == 9) {
                        currentEnemy.animState = 4;
                        currentEnemy.aiState = 16;
                    } else {
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 13:
                    currentEnemy.animState = 6;
                    setMode(4);
                    currentEnemy.aiState = 0;
                    break;
                case 17:
                    currentEnemy.animState = 7;
                    if (currentEnemy.aiTimer <= 0) {
                        currentEnemy.hurt = false;
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 15:
                    currentEnemy.animState = 8;
                    currentEnemy.aiState = 16;
                    // Gives state 16 a 60-tick hold, counted down in updateEnemies.
                    currentEnemy.aiTimer = 60;
                    break;
                case 16:
                    currentEnemy.animState = 9;
                    if (currentEnemy.aiTimer <= 0) {
                        currentEnemy.aiState = 0;
                    }
                    break;
                case 18:
                    currentEnemy.animState = 10;
                    currentEnemy.aiState = 0;
                    break;
                case 29:
                    currentEnemy.animState = 11;
                    break;
                default:
                    break;
            }
            // Checked after the switch, so a hurt enemy is held in state 17 until its timer runs
            // out and case 17 clears the flag.
            if (currentEnemy.hurt) {
                currentEnemy.aiState = 17;
            }
        }
    }

    // ranges holds groups of four: max distance x, max distance y, chance in percent, attack type
    private Monster tryTrigger(Monster target, int x, int y, short[] ranges) {
        if (target.peaceful) return target;
        for (int slot = 0; slot < ranges.length; slot += 4) {
            if (x < ranges[slot] && y < ranges[slot + 1] && !target.attacking && stats2[16] % 3 == 0) {
                if (rng.nextInRange(0, 100) < ranges[slot + 2]) {
                    // Equal x leaves facing as it was.
                    if (target.posX < player.posX) {
                        target.facing = 0;
                    } else if (target.posX > player.posX) {
                        target.facing = 1;
                    }
                    target.attackType = (byte) ranges[slot + 3];
                    target.attackFrame = 0;
                    target.attacking = true;
                }
                break;
            }
        }
        return target;
    }

    private void updateAll() {
        // Speed is reset each tick, so the type 5 freeze lasts only while stats[21] stays
        // positive.
        player.setSpeed(GameData.dirTable[player.type], GameData.dirTable[player.type]);
        if (player.type == 5 && stats[21] > 0) {
            player.setSpeed(0, 0);
        }
        player.tick(stats2[11]);
        triggerEvent(player);
        checkCollision(player);
        onEvent(player);

        for (int idx = 0; idx < enemies.size(); idx++) {
            currentEnemy = (Monster) enemies.elementAt(idx);
            currentEnemy.tick(stats2[11]);
            checkCollision(currentEnemy);
            clampPosition(currentEnemy);
            triggerEvent((Skill) currentEnemy);
            onEvent(currentEnemy);
            // Only the first locked-on enemy is taken, and only while no target is set.
            if (currentEnemy.lockedOn && targetIndex == -1) {
                targetIndex = idx;
            }
        }

        for (int idx = 0; idx < missiles.size(); idx++) {
            activeProjectile = (Projectile) missiles.elementAt(idx);
            activeProjectile.update(stats2[11]);
            if (!activeProjectile.active) {
                missiles.removeElementAt(idx);
            } else {
                onEvent(activeProjectile);
            }
        }

        for (int idx = 0; idx < events.size(); idx++) {
            activeProjectile = (Projectile) events.elementAt(idx);
            // Event projectiles advance with 0 rather than stats2[11].
            activeProjectile.update(0);
            if (!activeProjectile.active) {
                events.removeElementAt(idx);
            }
        }

        // Reset each tick and left at the last block whose trigger area overlaps the player;
        // handleKeys reads it next.
        itemIndex = -1;
        for (int idx = 0; idx < enemies2.length; idx++) {
            if (!enemies2[idx].active) continue;
            refreshBlock(idx);
            if (enemies2[idx].kind != 1 && enemies2[idx].kind != 2 && stats2[0] == 0) {
                if (enemies2[idx].posX > player.posX) {
                    enemies2[idx].facing = 1;
                } else {
                    enemies2[idx].facing = 0;
                }
            }
            enemies2[idx].animate(stats2[11]);
            checkCollision(enemies2[idx]);
            if (intersects(enemies2[idx].getTriggerArea(), player.getBounds())) {
                itemIndex = idx;
            }
        }

        for (int idx = 0; idx < effects.size(); idx++) {
            currentEffect = (EnemyGroup) effects.elementAt(idx);
            currentEffect.advance(stats2[11]);
            onEvent(currentEffect);
            if (!currentEffect.active) {
                effects.removeElementAt(idx);
            }
        }

        // Steps 1 to 3 each fire one cue or track on their own tick; step 0 fires nothing. The
        // finishing branch runs on the first tick after the last step.
        if (cutsceneRunning && cutsceneStep < cutsceneLength) {
            if (cutsceneStep == 1) {
                if (cutsceneData[1] > 0) {
                    gameCanvas.triggerCue(cutsceneData[2], cutsceneData[1]);
                }
            } else if (cutsceneStep == 2) {
                if (cutsceneData[3] > 0) {
                    gameCanvas.triggerTrack(cutsceneData[3], cutsceneData[4]);
                }
            } else if (cutsceneStep == 3) {
                if (cutsceneData[5] > 0) {
                    gameCanvas.triggerCue(cutsceneData[5], cutsceneData[5]);
                }
            }
            cutsceneStep++;
        } else if (cutsceneRunning) {
            if (effectKind > 0) {
                currentEffect = new EnemyGroup();
                currentEffect.init(31, effectKind, player.posX, player.posY);
                currentEffect.setBest(eventScripts[(effectKind << 2) + 1], eventScripts[(effectKind << 2) + 2], eventScripts[(effectKind << 2) + 3]);
                effects.addElement(currentEffect);
            }
            if (newEffects > 0) {
                currentEffect = (EnemyGroup) effects.elementAt(effectIndex);
                // eventScripts holds 4 shorts per slot: a seen flag and three values, e.g. slot 3
                // uses indices 12 to 15. A first record queues event 21; a higher first value
                // later queues event 22.
                if (eventScripts[currentEffect.slot << 2] == 0) {
                    eventScripts[currentEffect.slot << 2] = 1;
                    eventScripts[(currentEffect.slot << 2) + 1] = (short) currentEffect.values[0];
                    eventScripts[(currentEffect.slot << 2) + 2] = (short) currentEffect.values[1];
                    eventScripts[(currentEffect.slot << 2) + 3] = (short) currentEffect.values[2];
                    queueEvent(21);
                } else if (currentEffect.values[0] > eventScripts[(currentEffect.slot << 2) + 1]) {
                    eventScripts[(currentEffect.slot << 2) + 1] = (short) currentEffect.values[0];
                    queueEvent(22);
                }
                effects.removeElementAt(effectIndex);
            }
            cutsceneRunning = false;
            player.setScene(cutsceneData[0]);
            player.loadStats(stats, eventScripts);
            gameCanvas.loadEquipment(player.equipId);
            allocTimer(1000 + player.equipId, 0);
        }
        // Done after the cutscene switch so the player is clamped in the new scene before the
        // camera follows.
        clampPosition(player);
        camera.update();
    }

}
