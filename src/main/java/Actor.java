/*
 * Models every combatant on the field on top of TileScanner's position, animation and stat fields:
 * the player hero (kinds -1 and -2), allies (0 to 8), enemies (20 to 35), the castle (36) and
 * bosses (37 to 42). Actor(Game) must run first, because it fills the static game that Actor(byte)
 * reads while setting up a kind. That setup runs loadAnimation for the sprite tables, then
 * initStats or initLevel for lane, stats and facing. Each frame, update makes the action queued by
 * setAction current, then steps its animation row with advanceAction (hero) or advanceTargetAction
 * (everyone else); these move the actor and spawn projectiles on chosen steps. draw then clamps
 * resources, counts down status timers and renders, and a fatal takeDamage pays experience and
 * score to the hero through rewardKill.
 */
import engine.core.Renderer;
import engine.core.TileScanner;

public final class Actor extends TileScanner {

    /**
     * The values below match the case labels of loadAnimation, and the range a value falls in
     * decides the setup path: negative for the hero, 0 to 8 for allies, 20 to 35 for enemies, 36
     * for the castle and 37 to 42 for bosses.
     */
    public static final byte KIND_HERO = -1;
    public static final byte KIND_HERO_ALT = -2;
    public static final byte KIND_ALLY_0 = 0;
    public static final byte KIND_ALLY_1 = 1;
    public static final byte KIND_ALLY_2 = 2;
    public static final byte KIND_ALLY_3 = 3;
    public static final byte KIND_ALLY_4 = 4;
    public static final byte KIND_ALLY_5 = 5;
    public static final byte KIND_ALLY_6 = 6;
    public static final byte KIND_ALLY_7 = 7;
    public static final byte KIND_ALLY_8 = 8;
    public static final byte KIND_ENEMY_0 = 20;
    public static final byte KIND_ENEMY_1 = 21;
    public static final byte KIND_ENEMY_2 = 22;
    public static final byte KIND_ENEMY_3 = 23;
    public static final byte KIND_ENEMY_4 = 24;
    public static final byte KIND_ENEMY_5 = 25;
    public static final byte KIND_ENEMY_6 = 26;
    public static final byte KIND_ENEMY_7 = 27;
    public static final byte KIND_ENEMY_8 = 28;
    public static final byte KIND_ENEMY_9 = 29;
    public static final byte KIND_ENEMY_10 = 30;
    public static final byte KIND_ENEMY_11 = 31;
    public static final byte KIND_ENEMY_12 = 32;
    public static final byte KIND_ENEMY_13 = 33;
    public static final byte KIND_ENEMY_14 = 34;
    public static final byte KIND_ENEMY_15 = 35;
    public static final byte KIND_CASTLE = 36;
    public static final byte KIND_BOSS_0 = 37;
    public static final byte KIND_BOSS_1 = 38;
    public static final byte KIND_BOSS_2 = 39;
    public static final byte KIND_BOSS_3 = 40;
    public static final byte KIND_BOSS_4 = 41;
    public static final byte KIND_BOSS_5 = 42;

    /**
     * Added to y to get drawY in respawn; being static, every actor shares one value.
     */
    public static byte baseOffset = 0;

    /**
     * Selects the projectile spawnEffect fires; onKeyPress sets it to LevelData.equipment[2] - 8,
     * so an equipment id of 10 gives mode 2.
     */
    int mode;
    /**
     * While true, onKeyPress and onKeyRelease return at once.
     */
    boolean locked;
    int frameCounter;
    int frameIndex;
    /**
     * Static, so all actors share one Game; each Actor(Game) call replaces it, and the setup and
     * combat code read it without a null check.
     */
    public static Game game;
    /**
     * Index into lanes, 0 to 2. initStats and initLevel draw it with game.randomInt(3), and the
     * middle value 1 (y 200) is the lane given to kind 4, bosses and the hero.
     */
    int laneIndex;
    final int laneYA = 190;
    final int laneYB = 200;
    final int laneYC = 210;
    /**
     * Lane depths indexed by laneIndex: 0 gives y 190, 1 gives 200 and 2 gives 210.
     */
    final int[] lanes = new int[]{laneYA, laneYB, laneYC};
    boolean loaded = false;
    public int knockback = -10;
    int hitDelay;
    int pendingHits;
    byte[] actionBuf = null;
    byte[] targetBuf = null;
    int historyHead;
    int historyCount;
    /**
     * Position trail; recordHistory writes slot 0 of this actor and shifts another actor's slots 0
     * to 5 into 1 to 6.
     */
    int[] historyX = new int[11];
    int[] historyY = new int[11];
    int attackFrame;
    /**
     * Added to drawY when drawing; the idle, walk and knockback steps reset it to 0.
     */
    int moveStep;
    /**
     * takeHit only lands while this is true; the idle step of advanceAction sets it.
     */
    boolean canStrike;
    int hitCount;
    int chargeLevel;
    /**
     * Status timers set by takeDamage sources 5, 6 and 7 and counted down in draw, at most one of
     * them per frame.
     */
    int frozenTimer;
    int stunTimer;
    int dizzyTimer;

    /**
     * Filled by updatePhase with the end of the step band actionStep falls in, one of the four
     * phaseEnd values.
     */
    byte phaseFrame;
    final byte phaseEndA = 5;
    final byte phaseEndB = 11;
    final byte phaseEndC = 17;
    final byte phaseEndD = 34;

    /**
     * While isSelecting is true, the left and right keys move selectIndex through 0 to 8 with
     * wraparound instead of walking.
     */
    boolean isSelecting;
    int selectIndex;

    /**
     * Read by tryStartIdle: when true, leaving a hit or recovery action kills the actor instead of
     * idling.
     */
    boolean wasDefending = false;

    /**
     * Direction codes for direction. The walk step in advanceAction handles only 0 to 3, so 4 to 7
     * leave the hero standing there, and faceToward only picks 0 to 3.
     */
    public static final byte DIR_LEFT = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_UP = 2;
    public static final byte DIR_DOWN = 3;
    public static final byte DIR_UP_LEFT = 4;
    public static final byte DIR_UP_RIGHT = 5;
    public static final byte DIR_DOWN_LEFT = 6;
    public static final byte DIR_DOWN_RIGHT = 7;

    boolean hasTarget;
    int targetId = -1;
    /**
     * Cleared on every enemy walk step, on the knockback steps and when a row ends by queuing the
     * walk action.
     */
    boolean hitDone;
    int reserved;
    /**
     * Starts at 20; initLevel rerolls it with game.randomRange(15, 25).
     */
    int attackRange = 20;

    /**
     * Stores the shared Game; create one of these before any Actor(byte), whose ally and enemy
     * setup reads game.
     */
    public Actor(Game game) {
        Actor.game = game;
    }

    /**
     * Points actions, frames and sprite at the tables for a kind; both hero kinds share one set.
     * An unlisted kind falls to default and keeps whatever tables were there before; update calls
     * this again by kind whenever frames is null.
     */
    void loadAnimation(int type) {
        switch (type) {
            case -2:
            case -1:
                actions = SpriteData.heroActions;
                frames = SpriteData.heroFrames;
                sprite = 76;
                break;
            case 0:
                actions = SpriteData.ally0Actions;
                frames = SpriteData.ally0Frames;
                sprite = 77;
                break;
            case 1:
                actions = SpriteData.ally1Actions;
                frames = SpriteData.ally1Frames;
                sprite = 78;
                break;
            case 2:
                actions = SpriteData.ally2Actions;
                frames = SpriteData.ally2Frames;
                sprite = 79;
                break;
            case 3:
                actions = SpriteData.ally3Actions;
                frames = SpriteData.ally3Frames;
                sprite = 80;
                break;
            case 4:
                actions = SpriteData.ally4Actions;
                frames = SpriteData.ally4Frames;
                sprite = 81;
                break;
            case 5:
                actions = SpriteData.ally5Actions;
                frames = SpriteData.ally5Frames;
                sprite = 82;
                break;
            case 6:
                actions = SpriteData.ally6Actions;
                frames = SpriteData.ally6Frames;
                sprite = 83;
                break;
            case 7:
                actions = SpriteData.ally7Actions;
                frames = SpriteData.ally7Frames;
                sprite = 84;
                break;
            case 8:
                actions = SpriteData.ally8Actions;
                frames = SpriteData.ally8Frames;
                sprite = 85;
                break;
            case 20:
                actions = SpriteData.enemy0Actions;
                frames = SpriteData.enemy0Frames;
                sprite = 12;
                break;
            case 21:
                actions = SpriteData.enemy1Actions;
                frames = SpriteData.enemy1Frames;
                sprite = 13;
                break;
            case 22:
                actions = SpriteData.enemy2Actions;
                frames = SpriteData.enemy2Frames;
                sprite = 20;
                break;
            case 23:
                actions = SpriteData.enemy3Actions;
                frames = SpriteData.enemy3Frames;
                sprite = 21;
                break;
            case 24:
                actions = SpriteData.enemy4Actions;
                frames = SpriteData.enemy4Frames;
                sprite = 22;
                break;
            case 25:
                actions = SpriteData.enemy5Actions;
                frames = SpriteData.enemy5Frames;
                sprite = 23;
                break;
            case 26:
                actions = SpriteData.enemy6Actions;
                frames = SpriteData.enemy6Frames;
                sprite = 24;
                break;
            case 27:
                actions = SpriteData.enemy7Actions;
                frames = SpriteData.enemy7Frames;
                sprite = 25;
                break;
            case 28:
                actions = SpriteData.enemy8Actions;
                frames = SpriteData.enemy8Frames;
                sprite = 26;
                break;
            case 29:
                actions = SpriteData.enemy9Actions;
                frames = SpriteData.enemy9Frames;
                sprite = 27;
                break;
            case 30:
                actions = SpriteData.enemy10Actions;
                frames = SpriteData.enemy10Frames;
                sprite = 14;
                break;
            case 31:
                actions = SpriteData.enemy11Actions;
                frames = SpriteData.enemy11Frames;
                sprite = 15;
                break;
            case 32:
                actions = SpriteData.enemy12Actions;
                frames = SpriteData.enemy12Frames;
                sprite = 16;
                break;
            case 33:
                actions = SpriteData.enemy13Actions;
                frames = SpriteData.enemy13Frames;
                sprite = 17;
                break;
            case 34:
                actions = SpriteData.enemy14Actions;
                frames = SpriteData.enemy14Frames;
                sprite = 18;
                break;
            case 35:
                actions = SpriteData.enemy15Actions;
                frames = SpriteData.enemy15Frames;
                sprite = 19;
                break;
            case 36:
                actions = SpriteData.castleActions;
                frames = SpriteData.castleFrames;
                sprite = 45;
                break;
            case 37:
                actions = SpriteData.boss0Actions;
                frames = SpriteData.boss0Frames;
                sprite = 0;
                break;
            case 38:
                actions = SpriteData.boss1Actions;
                frames = SpriteData.boss1Frames;
                sprite = 1;
                break;
            case 39:
                actions = SpriteData.boss2Actions;
                frames = SpriteData.boss2Frames;
                sprite = 2;
                break;
            case 40:
                actions = SpriteData.boss3Actions;
                frames = SpriteData.boss3Frames;
                sprite = 3;
                break;
            case 41:
                actions = SpriteData.boss4Actions;
                frames = SpriteData.boss4Frames;
                sprite = 4;
                break;
            case 42:
                actions = SpriteData.boss5Actions;
                frames = SpriteData.boss5Frames;
                sprite = 5;
                break;
            default:
                break;
        }
    }


    /**
     * Builds an actor of the given kind; for ally and enemy kinds it needs the static game already
     * set, since the setup draws random lanes and levels from it.
     */
    public Actor(byte type) {
        applyConfig(type);
    }

    /**
     * Sets up an ally: spawn just off the left edge at x -10, on a random lane, facing right. kind
     * indexes two nine-entry tables and LevelData.unitLevels, so it must be 0 to 8 here.
     */
    void initStats() {
        int[] defenses = new int[]{50, 160, 68, 45, 50, 70, 60, 150, 84};
        int[] critChances = new int[]{3, 5, 8, 12, 0, 15, 18, 21, 25};
        this.x = -10;
        this.laneIndex = game.randomInt(3);
        this.y = this.lanes[this.laneIndex];
        if (this.kind == 4) {
            this.y = 200;
            this.laneIndex = 1;
        }
        this.setDirection(DIR_RIGHT);
        this.flipped = false;
        this.defense = defenses[this.kind];
        this.critChance = critChances[this.kind];
        // Power and hp come from the balance object for this kind at its unit level, and hp and
        // maxHp start equal.
        this.power = Game.engine.balance.unitPower(this.kind, LevelData.unitLevels[this.kind]);
        this.hp = this.maxHp = Game.engine.balance.unitHp(this.kind, LevelData.unitLevels[this.kind]);
        // Stage type 0 raises power and type 1 raises hp, each by bonus percent: power 40 with
        // bonus 25 becomes 40 + 1000 / 100 = 50. In type 1 only hp is raised, not maxHp.
        switch (LevelData.stageType) {
            case 0:
                this.power = this.power + this.power * Game.engine.balance.bonus(LevelData.stageType) / 100;
                return;
            case 1:
                this.hp = this.hp + this.hp * Game.engine.balance.bonus(LevelData.stageType) / 100;
                return;
            default:
                return;
        }
    }

    void applyConfig(byte type) {
        this.kind = type;
        loadAnimation(type);
        // Kinds 0 to 19 go through initStats, 20 and up through initLevel, the hero kinds through
        // neither. The setAction below runs after either, so it replaces any action they queued.
        if (type >= 0 && type < 20) {
            initStats();
        } else if (type >= 20) {
            initLevel();
        }
        setAction((byte) 21);
        // Case -2 falls through into -1, so the alternate hero gets 200 hp and then the same hero
        // placement, x 500 with laneIndex 1. Every kind leaves here with speedX 3 and speedY 0.
        switch (type) {
            case -2:
                this.maxHp = 200;
                this.hp = 200;
            case -1:
                this.speedX = 3;
                this.speedY = 0;
                this.x = 500;
                this.laneIndex = 1;
                break;
            default:
                this.speedX = 3;
                this.speedY = 0;
                break;
        }
        // Boxes are refreshed and the final position saved as spawn; moveBy sends an enemy back to
        // spawnX once it passes x -40.
        updateBoxes();
        this.spawnX = this.x;
        this.spawnY = this.y;
    }

    int laneOf(Actor act) {
        return act.laneIndex;
    }

    /**
     * Restores the hero after defeat: kind -1 tables, the idle action set as both action and
     * nextAction so update does not restart it, position (10, 200), speedX 6 and no
     * invulnerability. setLevelStats runs before hp is set, so hp fills the new maxHp. Energy is
     * filled and then set to 0 along with mana, so both resources start empty.
     */
    public void respawn(int index) {
        this.speedX = 6;
        this.speedY = 0;
        this.nextAction = 9;
        this.action = 9;
        this.actionStep = 0;
        this.invulnTimer = 0;
        // setKind reloads tables only when the kind changes; the loadAnimation call below reloads
        // them anyway.
        setKind((byte) -1);
        this.y = 200;
        this.x = 10;
        Game.engine.balance.calcDamage();
        setLevelStats(this.level);
        this.spawnY = this.y;
        this.defeated = false;
        this.drawX = this.x;
        this.drawY = this.y + baseOffset;
        this.hp = this.maxHp;
        this.energy = this.maxEnergy;
        loadAnimation(this.kind);
        this.mana = 0;
        this.energy = 0;
    }

    /**
     * Ends a hit or recovery action (15, 7, 29, 17 or 25): the actor idles, unless wasDefending is
     * set, in which case it takes death action 8 with hp 0. Any other action is left alone.
     */
    private void tryStartIdle() {
        if (this.action == 15 || this.action == 7 || this.action == 29 || this.action == 17 || this.action == 25) {
            if (this.wasDefending) {
                setAction((byte) 8);
                this.hp = 0;
            } else {
                setAction((byte) 9);
            }
        }
    }

    // Only the horizontal step is applied; during play the position is kept inside the field.
    public void moveBy(int dx, int dy) {
        this.x += dx;
        // Clamping applies only in engine state 7. The hero stays between x 10 and Camera.maxX -
        // width, and allies have only the left bound. An enemy that walks past x -40 jumps back to
        // spawnX before the right bound applies, so spawnX 810 with x -45 returns to 810.
        if (GameEngine.state == 7) {
            if (this.kind < 0) {
                this.x = Math.max(10, this.x);
                this.x = Math.min(this.x, Camera.maxX - this.width);
            } else if (this.kind < 20) {
                this.x = Math.max(10, this.x);
            } else {
                if (this.x < -40) {
                    this.x = this.spawnX;
                }
                this.x = Math.min(this.x, Camera.maxX - this.width);
            }
            // y is held between Camera.minY * 2 and Camera.maxY - 1 for every kind.
            this.y = Math.max(Camera.minY * 2, this.y);
            this.y = Math.min(this.y, Camera.maxY - 1);
        }
    }

    /**
     * Writes this actor's position to its own slot 0, shifts target's slots 0 to 5 into 1 to 6
     * when target is in action 21, 15, 6 or 7, and copies target's facing. Target's slot 0 is
     * refreshed only when recordHistory is called on target.
     */
    public void recordHistory(Actor target) {
        this.historyX[0] = this.x;
        historyY[0] = this.y;
        if (target.action == 21 || target.action == 15
                || target.action == 6 || target.action == 7) {
            for (int i = 6; i > 0; i--) {
                target.historyX[i] = target.historyX[i - 1];
                target.historyY[i] = target.historyY[i - 1];
            }
        }
        this.flipped = target.flipped;
    }

    /**
     * Per-frame step. A queued action becomes current only here, with actionStep reset, so
     * setAction takes effect on the next call. drawX and drawY are rebuilt from zero as x and y +
     * yOffset after the animation step.
     */
    public void update() {
        if (this.frames == null) {
            loadAnimation(this.kind);
        }
        this.actionBuf = null;
        this.targetBuf = null;
        this.drawX = 0;
        this.drawY = 0;
        if (this.nextAction != this.action) {
            this.actionStep = 0;
            this.action = this.nextAction;
        }
        // Counts down once per update; takeDamage sets 4 and takeHit sets 15, and both refuse
        // damage while it is above zero.
        if (this.invulnTimer > 0) {
            this.invulnTimer--;
        }
        switch (this.kind) {
            // The hero's death queues action 8, marks defeated (which blocks key input), raises
            // the frame delay to 500 and turns slowMotion on; reaching action 19 puts the delay
            // back to 70 and turns it off.
            case -1:
                if (this.hp <= 0 && this.action != 8 && this.action != 19) {
                    setAction((byte) 8);
                    this.defeated = true;
                    GameMIDlet.frameDelay = 500;
                    Game.engine.slowMotion = true;
                }
                if (this.action == 19) {
                    GameMIDlet.frameDelay = 70;
                    Game.engine.slowMotion = false;
                }
                advanceAction(this.actions);
                this.drawY += this.y + this.yOffset;
                this.drawX = this.x;
                break;
            // The castle scans the ally list like an enemy but has no hp check here; takeDamage
            // queues its death action.
            case 36:
                advanceTargetAction(this.actions, true);
                this.drawY += this.y + this.yOffset;
                this.drawX = this.x;
                break;
            // Covers allies, enemies, bosses and the alternate hero kind -2. hp at or below 0
            // queues death unless the actor is already in action 8 or 19; kinds from 20 up scan
            // allies, and the rest scan enemies.
            default:
                if (this.hp <= 0 && this.action != 8 && this.action != 19) {
                    setAction((byte) 8);
                }
                advanceTargetAction(this.actions, this.kind >= 20);
                this.drawY += this.y + this.yOffset;
                this.drawX = this.x;
                break;
        }
        updateBoxes();
    }

    /**
     * Reacts to an attacker that is walking (action 21) and whose x exceeds target's by less than
     * lungeX. This actor, not the attacker, queues action 12 on a 30 percent chance and action 10
     * otherwise. With lungeX 40, attacker x 130 and target x 100 the gap of 30 triggers it; an
     * attacker left of the target also does, since the gap is negative.
     */
    void checkLunge(TileScanner attacker, TileScanner target, int lungeX) {
        switch (attacker.action) {
            case 21:
                if (attacker.x - target.x < lungeX) {
                    if (game.chance(30)) {
                        setAction((byte) 12);
                        return;
                    } else {
                        setAction((byte) 10);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Resets the fixed collision sizes, then rebuilds boxA and boxB from frames[1] for the current
     * animFrame, with facing taken from flipped. The two calls differ only in their third
     * argument.
     */
    public void updateBoxes() {
        this.u = 18;
        this.v = 18;
        this.width = 30;
        this.height = 8;
        this.yOffset = 0;
        this.depthOffset = 0;
        this.z = 40;

        try {
            this.boxA = frameBox(this.frames[1], this.animFrame, true, !this.flipped, this.boxA);
            this.boxB = frameBox(this.frames[1], this.animFrame, false, !this.flipped, this.boxB);
        } catch (Exception e) {
            System.out.println("type:" + this.kind + "   " + this.animFrame);
        }
    }

    /**
     * Score for a kill, drawn with game.randomRange between 5 + level and level + level / 10 + 10
     * at the current Game.level; at level 20 the bounds are 25 and 32.
     */
    int rollReward() {
        byte level = Game.level;
        return game.randomRange(5 + level, (level + (level / 10)) + 10);
    }

    /**
     * Pays target, the hero, for a kill: experience, score and possibly a level. A target at 0 hp
     * or below gets nothing, score included. takeDamage passes Game.hero and the dying actor's xp.
     */
    public void rewardKill(Actor target, int xpGain) {
        if (target.hp <= 0) {
            return;
        }

        // This evaluates left to right as (xpGain * stat) % 100, so the extra stays below 100 when
        // both are non-negative. A gain of 50 with stat 30 gives 1500 % 100 = 0, so exp is 50; stat 31
        // gives 1550 % 100 = 50, so exp is 100.
        int exp = xpGain + xpGain * Game.engine.balance.statValue(4) % 100;
        int bonusExp;
        // Stage type 4 adds bonus percent of the base gain: xpGain 20 with bonus 50 adds 20 * 50 /
        // 100 = 10. Stage type 3 does the same for score below.
        if (LevelData.stageType == 4) {
            bonusExp = xpGain * Game.engine.balance.bonus(LevelData.stageType) / 100;
        } else {
            bonusExp = 0;
        }
        target.xp += exp + bonusExp;

        int reward = rollReward();
        // Score uses the same left-to-right % as exp: reward 30 with stat 10 gives 300 % 100 = 0
        // extra, and stat 11 gives 330 % 100 = 30 extra, so 60.
        int score = reward + reward * Game.engine.balance.statValue(2) % 100;
        int bonusScore;
        if (LevelData.stageType == 3) {
            bonusScore = reward * Game.engine.balance.bonus(LevelData.stageType) / 100;
        } else {
            bonusScore = 0;
        }
        LevelData.addScore(score + bonusScore);

        // A level-up sets the pause timer, raises level by one, drops all xp including any excess,
        // recomputes damage, refills hp and energy to their current maxima and queues action 18,
        // whose first step plays animation 22. One kill raises at most one level.
        if (target.xp >= target.xpToLevel) {
            pauseForLevelUp();
            target.level++;
            target.xp = 0;
            Game.engine.balance.calcDamage();
            target.hp = target.maxHp;
            target.energy = target.maxEnergy;
            target.setAction((byte) 18);
        }
    }

    public void cleanup() {
    }

    /**
     * Finds the row for actionId by its first byte; rows are laid out as action id, follow-up
     * action, then one frame per step. The first matching row wins. A null table prints the kind
     * and returns -1, which the advance methods treat as nothing to do.
     */
    public int indexOfAction(int actionId, byte[][] table) {
        if (table == null) {
            System.out.println("type:" + this.kind);
            return -1;
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == actionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search, matching both the action id and the follow-up byte; it has no null check, so
     * table must be non-null.
     */
    public int indexOfActionPair(int first, int second, byte[][] table) {
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == first && table[i][1] == second) {
                return i;
            }
        }
        return -1;
    }

    public void pauseForLevelUp() {
        game.pauseTimer = 7;
    }

    /**
     * Runs at step 5 of action 10. mode is set from LevelData.equipment[2] - 8 when the spell key is handled,
     * and modes outside 0 to 5 spawn nothing. Modes 0, 1, 2 and 4 reroll power from statValue;
     * modes 3 and 5 keep it.
     */
    void spawnEffect() {
        // Every projectile here passes y + 1 as its last argument, the same value spawnHitEffects
        // passes.
        int projY = this.y + 1;
        switch (mode) {
            case 0:
                Game.addProjectile(this.x + 85, this.y - 40, 28,
                        this.flipped, 20,
                        0, 0, 0, 0, Game.heroShots, projY);
                power = Game.engine.balance.statValue(8);
                return;
            case 1:
                Game.addProjectile(this.x + 120, this.y,
                        31, this.flipped,
                        20, 0, 0, 0, 0, Game.heroShots, projY);
                power = Game.engine.balance.statValue(9);
                return;
            case 2:
                power = Game.engine.balance.statValue(10);
                // findUnitAt gives -1 when there is nothing to hit; otherwise its result indexes
                // game.enemies, and the strike lands at that enemy's x. With no target it lands at
                // x + 120. Both cases use y 185.
                int targetIdx = game.findUnitAt();
                if (targetIdx == -1) {
                    Game.addProjectile(this.x + 120, 185,
                            29, this.flipped,
                            30, 0, 0, 0, 0, Game.heroShots, projY);
                    return;
                } else {
                    Actor eActor = (Actor) game.enemies.elementAt(targetIdx);
                    Game.addProjectile(eActor.x, 185,
                            29, this.flipped,
                            30, 0, 0, 0, 0, Game.heroShots, projY);
                    return;
                }
            case 3:
                Game.addProjectile(this.x + 5, this.y - 10,
                        33, this.flipped,
                        30, 0, 0, 0, 0, Game.heroShots, projY);
                return;
            case 4:
                power = Game.engine.balance.statValue(12);
                Game.addProjectile(this.x + 85, this.y - 40,
                        30, this.flipped,
                        30, 0, 0, 0, 0, Game.heroShots, projY);
                return;
            case 5:
                Game.addProjectile(this.x + 15, this.y - 50,
                        32, this.flipped,
                        30, 0, 0, 0, 0, Game.heroShots, projY);
                return;
            default:
                return;
        }
    }


    /**
     * Steps the hero's current action one frame: the row byte at actionStep + 2 becomes animFrame.
     * Once every frame has played (actionStep reaches row length - 2), the row repeats if its
     * follow-up equals its own id and otherwise queues the follow-up. A row {9, 9, a, b, c} loops
     * a, b, c, while {10, 9, ...} returns to idle after its frames. An action with no row returns
     * early and does not advance.
     */
    public void advanceAction(byte[][] anims) {
        int index = indexOfAction(this.action, anims);
        if (index == -1) {
            return;
        }
        this.animFrame = anims[index][actionStep + 2];
        switch (this.action) {
            case 9:
                // Idle: moveBy(0, 0) only reapplies the field clamps, and strikes may land again.
                this.moveStep = 0;
                moveBy(0, 0);
                this.canStrike = true;
                break;
            case 10:
                // The spell queued by onKeyPress fires on step 5 of its row.
                if (this.actionStep == 5) {
                    spawnEffect();
                    break;
                }
                break;
            case 17:
                // Hurt recoil: 4 px toward positive x when flipped, toward negative x otherwise.
                moveBy(this.flipped ? 4 : -4, 0);
                break;
            case 18:
                if (this.actionStep == 0) {
                    Game.addAnimation(this.x, this.y, (byte) 22, 0, 0, this.y);
                    break;
                }
                break;
            case 21:
                // Walking moves by speedX along x; the up and down cases pass dx 0, so they only
                // reclamp.
                switch (this.direction) {
                    case DIR_LEFT:
                        this.moveBy(-this.speedX, 0);
                        break;
                    case DIR_RIGHT:
                        this.moveBy(this.speedX, 0);
                        break;
                    case DIR_UP:
                        this.moveBy(0, -this.speedY);
                        break;
                    case DIR_DOWN:
                        this.moveBy(0, this.speedY);
                        break;
                }
                this.moveStep = 0;
                break;
        }
        this.actionStep++;
        if (this.actionStep == anims[index].length - 2) {
            if (anims[index][0] == anims[index][1]) {
                this.actionStep = 0;
            } else {
                this.setAction(anims[index][1]);
            }
        }
    }

    /**
     * Uses the same row layout and end-of-row rule as advanceAction. The flag picks the list to
     * scan: true scans allies, false scans enemies. update passes kind >= 20, and the castle
     * passes true.
     */
    public void advanceTargetAction(byte[][] anims, boolean isEnemy) {
        int index = indexOfAction(this.action, anims);
        if (index == -1) {
            return;
        }
        // While walking, the actor first tries to attack something in the opposing list. If
        // attackNearby, or for enemies allyIntercepts, returns true, the rest of this frame's step
        // is skipped, including the step count.
        if (this.action == 21) {
            if (game.attackNearby(this, isEnemy ? game.allies : game.enemies)) {
                return;
            }
            if (isEnemy && game.allyIntercepts(this)) {
                return;
            }
        }
        this.animFrame = anims[index][this.actionStep + 2];
        switch (this.action) {
            case 8:
            // Death (8) and 43 push the actor 10 px on each of the first five steps, up to 50 px:
            // toward negative x when facing DIR_RIGHT, toward positive x otherwise. The castle
            // stays put.
            case 43:
                this.hitDone = false;
                if (this.actionStep < 5 && this.kind != 36) {
                    this.moveBy(this.direction == DIR_RIGHT ? -10 : 10, 0);
                }
                this.moveStep = 0;
                break;
            case 10:
            // Attack actions: action 12 also plays animation 36 above the actor on step 5, and
            // spawnHitEffects fires on the steps each kind defines.
            case 12:
                if (this.action == 12 && this.actionStep == 5) {
                    Game.addAnimation(this.x, this.y - 60, (byte) 36, 0, this.y - 5, 0);
                }
                spawnHitEffects();
                break;
            case 21:
                this.hitDone = false;
                // Walk: speedX toward positive x when facing DIR_RIGHT, toward negative x for any
                // other direction.
                this.moveBy(this.direction == DIR_RIGHT ? this.speedX : -this.speedX, 0);
                this.moveStep = 0;
                break;
            case 38:
                // Action 38 waits while isBlocked reports true; once it is false, the actor queues
                // walk and returns without advancing the step.
                if (!game.isBlocked(this, isEnemy ? game.allies : game.enemies)) {
                    setAction((byte) 21);
                    return;
                }
                break;
        }
        this.actionStep++;
        if (this.actionStep == anims[index].length - 2) {
            if (anims[index][0] == anims[index][1]) {
                this.actionStep = 0;
                return;
            }
            setAction(anims[index][1]);
            // Reaching the walk action through the end of a row also clears hitDone, as case 21
            // does on every step.
            if (anims[index][1] == 21) {
                this.hitDone = false;
            }
        }
    }

    /**
     * Called on every step of actions 10 and 12, and the step checks make each shot fire once per
     * pass. Kinds 1 and 7 fire into Game.heroShots; the enemy and boss kinds fire into
     * Game.enemyShots. Action 10 versus 12 selects the projectile type. flipped is set together
     * with direction 0 (moving toward smaller x) and moves the muzzle to that side.
     */
    void spawnHitEffects() {
        int projX, projY, projDir;
        switch (this.kind) {
            case 1:
                if (this.actionStep == 5) {
                    projX = this.x;
                    projY = this.y - 18;
                    if (this.action == 10) {
                        projDir = 2;
                    } else {
                        projDir = 3;
                    }
                    Game.addProjectile(projX, projY,
                            projDir, this.flipped,
                            20, 0, 0, 0, 0, Game.heroShots, this.y + 1);
                }
                return;
            case 7:
                if (this.actionStep == 5) {
                    projX = this.x + 63;
                    projY = this.y - 30;
                    if (this.action == 10) {
                        projDir = 4;
                    } else {
                        projDir = 5;
                    }
                    Game.addProjectile(projX, projY,
                            projDir, this.flipped,
                            10, 0, 0, 0, 0, Game.heroShots, this.y + 1);
                }
                return;
            // The enemy muzzle sits 50 px left of x when flipped and 20 px right otherwise: x 400
            // gives 350 or 420.
            case 22:
                if (this.actionStep == 4) {
                    projX = this.x + (this.flipped ? -50 : 20);
                    projY = this.y - 20;
                    if (this.action == 10) {
                        projDir = 21;
                    } else {
                        projDir = 22;
                    }
                    Game.addProjectile(projX, projY,
                            projDir, this.flipped,
                            -15, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                }
                return;
            case 24:
                // Kind 24 fires twice per pass, on steps 6 and 9.
                if (this.actionStep == 6 || this.actionStep == 9) {
                    projX = this.x + (this.flipped ? -50 : 20);
                    projY = this.y - 20;
                    if (this.action == 10) {
                        projDir = 21;
                    } else {
                        projDir = 22;
                    }
                    Game.addProjectile(projX, projY,
                            projDir, this.flipped,
                            -15, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                    return;
                }
                return;
            case 33:
                // Kind 33 fires projectile type 20 whatever the action.
                if (this.actionStep == 4) {
                    projX = this.x + (this.flipped ? -50 : 20);
                    projY = this.y - 2;
                    Game.addProjectile(projX, projY,
                            20, this.flipped,
                            -10, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                    return;
                }
                return;
            case 37:
                // Fires on step 12 of either action, and on steps 18 and 23 of action 12. A
                // findTargetIndex result of -1 means nothing to aim at, -2 means the player hero, and
                // anything else is an index into allies. The landing x is jittered 5 px either
                // side.
                if (this.actionStep == 12 || (this.action == 12 && this.actionStep == 18) || (this.action == 12 && this.actionStep == 23)) {
                    int targetIdx = game.findTargetIndex();
                    if (targetIdx == -1) {
                        return;
                    }
                    if (targetIdx == -2) {
                        Game.addProjectile(this.x + (this.flipped ? -20 : 20), this.y - 50,
                                23, this.flipped,
                                0, -25, game.randomRange(Game.hero.x - 5, Game.hero.x + 5), Game.hero.y, 0, Game.enemyShots, this.y + 1);
                        return;
                    }
                    Actor eActor = (Actor) game.allies.elementAt(targetIdx);
                    Game.addProjectile(this.x + (this.flipped ? -20 : 20), this.y - 50,
                            23, this.flipped,
                            0, -25, game.randomRange(eActor.x - 5, eActor.x + 5),
                            eActor.y, 0, Game.enemyShots, this.y + 1);
                    return;
                }
                return;
            case 38:
                // Kind 38 places animation 67 at the fixed depths 190 and 210, the outer lanes.
                // Action 10 places both at x - 40 on step 6. Action 12 places one each on steps 6,
                // 10, 15 and 20, alternating between x - 40 and x + 30 and switching lanes.
                if (this.actionStep == 6 && this.action == 10) {
                    Game.addAnimation(this.x - 40, 210, (byte) 67, 0, this.y, 0);
                    Game.addAnimation(this.x - 40, 190, (byte) 67, 0, this.y, 0);
                }
                if (this.action == 12) {
                    if (this.actionStep == 6) {
                        Game.addAnimation(this.x - 40, 210, (byte) 67, 0, this.y, 0);
                    }
                    if (this.actionStep == 10) {
                        Game.addAnimation(this.x + 30, 190, (byte) 67, 0, this.y, 0);
                    }
                    if (this.action == 12 && this.actionStep == 15) {
                        Game.addAnimation(this.x - 40, 190, (byte) 67, 0, this.y, 0);
                    }
                    if (this.action == 12 && this.actionStep == 20) {
                        Game.addAnimation(this.x + 30, 210, (byte) 67, 0, this.y, 0);
                        return;
                    }
                    return;
                }
                return;
            case 39:
                // Kind 39 fires type 25 on steps 13 and 18 of either action.
                if (this.actionStep == 13) {
                    Game.addProjectile(this.x + (this.flipped ? -50 : 20), this.y - 20,
                            25, this.flipped,
                            -10, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                }
                if (this.actionStep == 18) {
                    Game.addProjectile(this.x + (this.flipped ? -50 : 20), this.y - 20,
                            25, this.flipped,
                            -10, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                    return;
                }
                return;
            case 40:
                // Kind 40 fires only in action 10 on step 6, from 5 px below y and 180 px left of
                // x when flipped; its last argument is y + 6.
                if (this.actionStep == 6 && this.action == 10) {
                    Game.addProjectile(this.x + (this.flipped ? -180 : 20), this.y + 5,
                            26, this.flipped,
                            0, 0, 0, 0, 0, Game.enemyShots, (this.y + 5) + 1);
                    return;
                }
                return;
            case 41:
                // Kind 41 fires on step 2 of either action and again on steps 5 and 8 of action
                // 12.
                if (this.actionStep == 2 || ((this.action == 12 && this.actionStep == 5) || (this.action == 12 && this.actionStep == 8))) {
                    Game.addProjectile(this.x + (this.flipped ? -50 : 20), this.y - 30,
                            27, this.flipped,
                            -15, 0, 0, 0, 0, Game.enemyShots, this.y + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void drawShadow(int x, int y) {
    }

    /**
     * Draws a frame and a fill from image 63; the fill is hp * 35 / maxHp wide, so 50 of 200 hp
     * gives 8 px. maxHp must be non-zero. draw shows it for non-hero actors only while invulnTimer
     * runs, that is, just after a hit.
     */
    public void drawLifeBar(int x, int y) {
        if (this.kind == 36) {
            return;
        }
        Renderer.drawRegion(63, x, y, 0, 6, 39, 9, 20, (byte) 0, y);
        Renderer.drawRegion(63, x + 2, y + 2, 2, 16, (this.hp * 35) / this.maxHp, 5, 20, (byte) 0, y);
        switch (this.kind) {
            default:
                return;
        }
    }

    public void afterDraw() {
    }

    /**
     * Renders one frame. Resources are clamped first, so values that regenerate pushed over their
     * maxima settle here.
     */
    public void draw() {
        updateBoxes();
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
        if (this.mana > this.maxMana) {
            this.mana = this.maxMana;
        }
        // An animFrame of -1 draws nothing and also skips the hero's regeneration and afterDraw.
        if (this.animFrame == -1) {
            return;
        }
        if (this.kind != -1 && this.invulnTimer > 0) {
            drawLifeBar(this.drawX - 20, this.drawY - 60);
        }
        // Action 19 skips the sprite, the status timers and the hero's regeneration.
        if (this.action == 19) {
            return;
        }
        // Only one of dizzyTimer, stunTimer and frozenTimer counts down per drawn frame, in that
        // priority. While one runs, its overlay, if any, takes the place of the actor's own frame.
        // They tick here rather than in update, so they stop whenever draw returns early. Reaching
        // zero queues the walk action 21.
        if (this.dizzyTimer > 0) {
            this.dizzyTimer--;
            drawDizzy((this.drawX - 10), this.drawY, this.y);
            if (this.dizzyTimer == 0) {
                setAction((byte) 21);
            }
        } else if (this.stunTimer > 0) {
            this.stunTimer--;
            if (this.stunTimer == 0) {
                setAction((byte) 21);
            }
        } else if (this.frozenTimer > 0) {
            this.frozenTimer--;
            drawFrozen(this.drawX, this.drawY - 30, this.y);
            if (this.frozenTimer == 0) {
                setAction((byte) 21);
            }
        } else if (this.kind == 36) {
            // The castle draws a base layer first (frame 26 for animFrame below 4, frame 27 for 24
            // and 25), then its own frame at depth y * 2, then a damage overlay at depth 300 that
            // cycles with GameEngine.frame % 4. Frames 8 to 11 show below a third of maxHp and
            // frames 4 to 7 below half: with maxHp 6000, hp 1999 shows 8 to 11 and hp 2500 shows 4
            // to 7.
            if (this.animFrame < 4) {
                Renderer.drawFrame(this.sprite, 26, this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, this.y / 2, 0, 0);
            } else if (this.animFrame == 24 || this.animFrame == 25) {
                Renderer.drawFrame(this.sprite, 27, this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, this.y / 2, 0, 0);
            }
            Renderer.drawFrame(this.sprite, this.animFrame, this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, this.y * 2, 0, 0);
            if (this.hp > 0) {
                if (this.hp < this.maxHp / 3) {
                    Renderer.drawFrame(this.sprite, 8 + (GameEngine.frame % 4), this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, 300, 0, 0);
                } else if (this.hp < this.maxHp / 2) {
                    Renderer.drawFrame(this.sprite, 4 + (GameEngine.frame % 4), this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, 300, 0, 0);
                }
            }
        } else {
            // Kind 4 is drawn at depth y - 1 instead of y.
            Renderer.drawFrame(this.sprite, this.animFrame, this.drawX, this.drawY + this.moveStep, this.frames, this.flipped, false, this.kind == 4 ? this.y - 1 : this.y, 0, 0);
        }
        // Only kind -1 updates the balance stats and regenerates, and only after its frame has
        // been drawn.
        if (this.kind == -1) {
            Game.engine.balance.updateStats(this.x, this.y, LevelData.stageType);
            regenerate();
        }
        afterDraw();
    }

    /**
     * Runs only in engine state 7. With manaRate 6, mana rises by one every sixth frame, capped.
     * Every 20th frame the statValue extras are added to mana, energy and hp with no cap here;
     * draw clamps them next time. manaRate and energyRate must be non-zero, and setLevelStats sets
     * both to 6.
     */
    void regenerate() {
        if (GameEngine.state == 7) {
            if (GameEngine.frame % this.manaRate == 0) {
                this.mana++;
                if (this.mana > this.maxMana) {
                    this.mana = this.maxMana;
                }
            }
            if (GameEngine.frame % 20 == 0) {
                this.mana += Game.engine.balance.statValue(0);
                this.energy += Game.engine.balance.statValue(3);
                this.hp += Game.engine.balance.statValue(6);
            }
            if (GameEngine.frame % this.energyRate == 0) {
                this.energy++;
                if (this.energy > this.maxEnergy) {
                    this.energy = this.maxEnergy;
                }
            }
        }
    }

    /**
     * Alternates between two 52 px cells on the parity of frozenTimer.
     */
    void drawFrozen(int x, int y, int depth) {
        Renderer.drawRegion(32, x, y, (this.frozenTimer % 2) * 52, 0, 52, 67, 3, (byte) 0, depth);
    }

    void drawIcon(int x, int y, int depth) {
        // Draws frame 17 of boss2Frames from sprite 2, facing taken from flipped.
        Renderer.drawFrame(2, 17, x, y, SpriteData.boss2Frames, this.flipped, false, depth, 0, 0);
    }

    void drawDizzy(int x, int y, int depth) {
        // Cycles three 46 px wide cells of image 35 with GameEngine.frame % 3.
        Renderer.drawRegion(35, x, y, (GameEngine.frame % 3) * 46, 0, 46, 50, 36, (byte) 0, 20);
    }

    /**
     * Key handler for the player. Keys are ignored once the actor is defeated or the round or game
     * is over. GameEngine sees the key before introActive takes it.
     */
    public void onKeyPress(int key) {
        if (this.defeated) {
            return;
        }
        if (this.locked) {
            return;
        }
        if (game.frozen) {
            return;
        }
        GameEngine.pressKey(key);
        if (GameEngine.state == 7 && game.introActive) {
            game.turnIntroPage(key);
            return;
        }
        switch (key) {
            // -7 plays sound 10, and -6 switches the engine to state 3.
            case -7:
                GameEngine.playSound(10);
                break;
            case -6:
                GameEngine.setState((byte) 3);
                break;
            case -5:
            case 53:
                // The spell key works only from idle. The energy cost is paid when the action is
                // queued: cost 30 with energy 45 leaves 15, and energy 29 refuses.
                if (this.action == 9) {
                    this.mode = LevelData.equipment[2] - 8;
                    if (LevelData.equipment[2] != -1) {
                        int cost = game.spellCost(LevelData.equipment[2]);
                        if (this.energy >= cost) {
                            setAction((byte) 10);
                            this.energy -= cost;
                        }
                    }
                }
                break;
            case -4:
            case 54:
                // Right key: while selecting, selectIndex steps up to 8 and wraps from 8 to 0;
                // otherwise it starts a walk to the right, from idle only.
                if (this.isSelecting) {
                    if (this.selectIndex < 8) {
                        this.selectIndex++;
                        return;
                    }
                    this.selectIndex = 0;
                    return;
                } else if (this.action == 9) {
                    setAction((byte) 21);
                    setDirection(DIR_RIGHT);
                    this.flipped = false;
                    return;
                } else {
                    return;
                }
            case -3:
            case 52:
                // The left key mirrors the right key: 0 wraps to 8, and from idle it walks left
                // with flipped set.
                if (this.isSelecting) {
                    if (this.selectIndex > 0) {
                        this.selectIndex--;
                        return;
                    }
                    this.selectIndex = 8;
                    return;
                } else if (this.action == 9) {
                    setAction((byte) 21);
                    setDirection(DIR_LEFT);
                    this.flipped = true;
                    return;
                } else {
                    return;
                }
            // A slot is refused when it is empty (-1), while getCooldown for its unit is above
            // zero, when the unit level is 0 or less, or when mana is short. On success, mana is
            // paid and Game.cooldowns for that unit is set from cooldownOf before the unit is placed.
            case 49:
                // Keys 49 to 51 are the number keys 1 to 3 and read hotkeys slots 0 to 2. The
                // conditions are tested left to right, so an empty slot is rejected before it is
                // used as an index.
                if (LevelData.hotkeys[0] == -1 || game.getCooldown(LevelData.hotkeys[0]) > 0 || LevelData.unitLevels[LevelData.hotkeys[0]] <= 0 || this.mana < Game.skillCosts[LevelData.hotkeys[0]]) {
                    return;
                }
                this.mana -= Game.skillCosts[LevelData.hotkeys[0]];
                Game.cooldowns[LevelData.hotkeys[0]] = Game.engine.balance.cooldownOf(LevelData.hotkeys[0]);
                game.addAlly(LevelData.hotkeys[0]);
                return;
            case 50:
                if (LevelData.hotkeys[1] == -1 || game.getCooldown(LevelData.hotkeys[1]) > 0 || LevelData.unitLevels[LevelData.hotkeys[1]] <= 0 || this.mana < Game.skillCosts[LevelData.hotkeys[1]]) {
                    return;
                }
                this.mana -= Game.skillCosts[LevelData.hotkeys[1]];
                Game.cooldowns[LevelData.hotkeys[1]] = Game.engine.balance.cooldownOf(LevelData.hotkeys[1]);
                game.addAlly(LevelData.hotkeys[1]);
                return;
            case 51:
                if (LevelData.hotkeys[2] == -1 || game.getCooldown(LevelData.hotkeys[2]) > 0 || LevelData.unitLevels[LevelData.hotkeys[2]] <= 0 || this.mana < Game.skillCosts[LevelData.hotkeys[2]]) {
                    return;
                }
                this.mana -= Game.skillCosts[LevelData.hotkeys[2]];
                Game.cooldowns[LevelData.hotkeys[2]] = Game.engine.balance.cooldownOf(LevelData.hotkeys[2]);
                game.addAlly(LevelData.hotkeys[2]);
                return;
            default:
        }
    }

    /**
     * Releasing a key while walking, or in action 23 or 31, returns the actor to idle and clears
     * flipped.
     */
    public void onKeyRelease(int key) {
        if (!this.defeated) {
            if (!this.locked) {
                if ((this.action == 10 || this.nextAction == 10) && !(GameEngine.isKeyDown(-5) || GameEngine.isKeyDown(53))) {
                }
                if (this.action == 21 || this.nextAction == 21 || this.action == 23 || this.action == 31 || this.nextAction == 31) {
                    setAction((byte) 9);
                    this.flipped = false;
                }
            }
        }
    }

    /**
     * Maps actionStep to the end of its band: 0 to 5 gives 5, 6 to 11 gives 11, 12 to 17 gives 17,
     * and anything higher gives 34. Step 8 yields 11.
     */
    public void updatePhase() {
        if (this.actionStep <= this.phaseEndA) {
            this.phaseFrame = this.phaseEndA;
        } else if (this.actionStep <= this.phaseEndB) {
            this.phaseFrame = this.phaseEndB;
        } else if (this.actionStep <= this.phaseEndC) {
            this.phaseFrame = this.phaseEndC;
        } else {
            this.phaseFrame = this.phaseEndD;
        }
    }

    /**
     * Only queues the action; update makes it current on its next call. The step is set to 0 now,
     * so queuing the running action again restarts its row, and a later call in the same frame
     * overwrites an earlier one.
     */
    public void setAction(byte newAction) {
        this.nextAction = newAction;
        this.actionStep = 0;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * Loads the new kind's tables and restarts the step only when the kind changes.
     */
    public void setKind(byte newKind) {
        if (this.kind != newKind) {
            this.actionStep = 0;
            loadAnimation(newKind);
        }
        this.kind = newKind;
    }

    /**
     * Applies a hit whose source code picks its effect. Nothing lands during invulnerability, in
     * actions 19, 8, 45, 12 or 13, or at 0 hp. hp drops by baseDmg, and a landing hit grants 4
     * frames of invulnerability: hp 100, baseDmg 30 and source 1 leave 70 and play animation 46.
     */
    public void takeDamage(int baseDmg, int source, boolean shouldStun) {
        if (this.invulnTimer > 0) {
            return;
        }
        if (this.action != 19 && this.action != 8 && this.action != 45 && this.action != 12 && this.action != 13 && this.hp > 0) {
            // Kind 41 ignores the stun flag.
            if (this.kind == 41) {
                shouldStun = false;
            }
            int actualDmg = game.randomRange(baseDmg, baseDmg + (baseDmg / 5)) - this.armor;
            int damage = baseDmg;
            if (this.invulnTimer <= 0) {
                this.hp -= damage;
                this.invulnTimer = 4;
                // A fatal hit queues death, plays animation 46 and rewards the hero with this
                // actor's xp; the source effects below are skipped.
                if (this.hp <= 0) {
                    setAction((byte) 8);
                    Game.addAnimation(this.x, this.y - 20, (byte) 46, 0, this.y, 0);
                    rewardKill(Game.hero, xp);
                } else {
                    // The castle's hurt action 17 is queued first, so a later setAction from the
                    // source switch replaces it.
                    if (this.kind == 36) {
                        setAction((byte) 17);
                    }
                    // source picks the hit animation: 0 shows 64, 1 and 2 show 46, 3 shows 65 and
                    // 4 shows 66. Source 2 also queues action 58 for kinds below 36; from kind 36
                    // up it returns after the animation, which skips the stun check.
                    switch (source) {
                        case 0:
                            Game.addAnimation(this.x, this.y - 20, (byte) 64, 0, this.y, 0);
                            break;
                        case 1:
                            Game.addAnimation(this.x, this.y - 20, (byte) 46, 0, this.y, 0);
                            break;
                        case 2:
                            if (this.kind >= 36) {
                                Game.addAnimation(this.x, this.y - 20, (byte) 46, 0, this.y, 0);
                                return;
                            }
                            Game.addAnimation(this.x, this.y - 20, (byte) 46, 0, this.y, 0);
                            setAction((byte) 58);
                            break;
                        case 3:
                            Game.addAnimation(this.x, this.y - 20, (byte) 65, 0, this.y, 0);
                            break;
                        case 4:
                            Game.addAnimation(this.x, this.y, (byte) 66, 0, this.y + 1, 0);
                            break;
                        // Sources 5, 6 and 7 set frozenTimer 10, stunTimer 40 and dizzyTimer 20. draw
                        // counts these down and then queues action 21. For kinds 36 and up, source
                        // 5 returns with no effect.
                        case 5:
                            if (this.kind >= 36) {
                                return;
                            }
                            setAction((byte) 35);
                            this.frozenTimer = 10;
                            break;
                        case 6:
                            setAction((byte) 35);
                            Game.addAnimation(this.x, this.y, (byte) 68, 0, this.y, 0);
                            this.stunTimer = 40;
                            break;
                        case 7:
                            setAction((byte) 35);
                            Game.addAnimation(this.x, this.y - 20, (byte) 65, 0, this.y, 0);
                            this.dizzyTimer = 20;
                            break;
                        default:
                            break;
                    }
                    // The castle never takes the stun action. For other kinds, shouldStun queues
                    // 43, which overwrites a 35 or 58 queued above, since only the last setAction
                    // counts.
                    if (this.kind == 36) {
                        return;
                    }
                    if (shouldStun) {
                        setAction((byte) 43);
                    }
                }
            }
        }
    }

    /**
     * Applies a hit that lands only while canStrike is set, outside actions 19, 8, 12, 13, 20 and
     * 14, and with invulnTimer at 0. At least 1 hp is lost even for a zero or negative baseDmg,
     * and 15 frames of invulnerability follow.
     */
    public void takeHit(int baseDmg, boolean critical) {
        if (this.action != 19 && this.action != 8 && this.action != 12 && this.action != 13 && this.action != 20 && this.action != 14 && this.canStrike) {
            int damage = baseDmg;
            if (damage < 1) {
                damage = 1;
            }
            if (this.invulnTimer == 0) {
                this.hp -= damage;
                this.invulnTimer = 15;
                // A surviving target plays animation 46 for a critical hit or 64 otherwise and
                // queues hurt action 17. A fatal hit queues nothing here; update queues death when
                // it sees hp at or below 0.
                if (this.hp > 0) {
                    Game.addAnimation(this.x, this.y - 20, critical ? (byte) 46 : (byte) 64, 0, this.y, 0);
                    setAction((byte) 17);
                }
            }
        }
    }

    /**
     * Sets the base values for level lv, before the random extras below. At lv 5 this gives
     * maxMana 48, maxEnergy 108, maxHp 250, power 100, armor 8, critChance 15, regen 10 and
     * xpToLevel 135.
     */
    public void setLevelStats(int lv) {
        this.maxMana = (40 + (lv * 2)) - 2;
        this.maxEnergy = (100 + (lv * 2)) - 2;
        this.manaRate = 6;
        this.energyRate = 6;
        this.maxHp = (100 + (lv * 30));
        this.power = 50 + (lv * 10);
        this.armor = 3 + lv;
        this.critChance = 10 + lv;
        this.regen = 5 + lv;
        this.xpToLevel = 10 + 5 * lv * lv;
        Game.engine.balance.resetStats();
        this.maxMana += Game.engine.balance.statValue(1);
        // Uses the same left-to-right % as rewardKill: maxHp 250 with stat 7 adds 1750 % 100 = 50.
        this.maxHp = this.maxHp + this.maxHp * Game.engine.balance.statValue(5) % 100;
        this.maxEnergy += Game.engine.balance.statValue(7);
    }


    /**
     * Sets up an enemy, castle or boss: x 800 plus randomRange(1, 20), a random lane, facing left,
     * and level Game.level plus randomRange(1, 4). The per-kind tables are indexed by kind - 20,
     * and each has an entry for every kind from 20 to 42.
     */
    public void initLevel() {
        this.x = 800 + game.randomRange(1, 20);
        this.laneIndex = game.randomInt(3);
        this.y = this.lanes[this.laneIndex];
        if (this.kind > 36) {
            this.y = 200;
            this.laneIndex = 1;
        }
        setDirection(DIR_LEFT);
        this.flipped = true;
        this.level = Game.level + game.randomRange(1, 4);

        int[] defenses = new int[]{50, 50, 150, 55, 150, 70, 70, 60, 120, 150, 85, 100, 50, 130, 70, 90, 0, 200, 200, 200, 200, 200, 200};
        this.critChance = (new int[]{3, 5, 7, 7, 10, 15, 15, 18, 18, 24, 27, 27, 30, 30, 35, 30, 0, 40, 45, 35, 100, 40, 0})[this.kind - 20];
        this.defense = defenses[this.kind - 20];
        int[] baseHps = new int[]{1500, 1700, 1100, 2000, 1500, 3500, 3200, 3200, 4600, 3500, 5000, 5500, 6500, 8000, 12000, 18000, 18000, 18000, 18000, 18000, 18000, 18000, 18000, 18000};
        int[] powers = new int[]{15, 20, 25, 20, 30, 40, 40, 45, 45, 55, 50, 60, 80, 100, 200, 300, 300, 300, 300, 300, 300, 300, 300, 300, 300};
        int baseHp = baseHps[this.kind - 20];
        int basePower = powers[this.kind - 20];
        // maxHp grows by level percent of the table value: base 1500 at level 5 gives 1500 + 7500
        // / 100 = 1575. At level 5, power is 10 + 5 * 2 = 20, maxEnergy is 85, and the xp paid to
        // the hero on a kill is 5 * 4 = 20.
        this.maxHp = baseHp + ((this.level * baseHp) / 100);
        this.power = 10 + (this.level * 2);
        this.maxEnergy = 60 + (this.level * 5);
        this.attackRange = game.randomRange(15, 25);
        this.drawY = this.y;
        this.groundY = 200;
        this.spawnX = this.x;
        this.spawnY = this.y;
        this.xp = this.level * 4;
        this.hp = this.maxHp;
        // Bosses (kinds above 36) are pinned to the middle lane at x 770, with power scaled by
        // Game.world. The switch below replaces the 10000 hp with 3000 + 1000 * Game.level, which
        // is 5000 at level 2.
        if (this.kind > 36) {
            this.y = 200;
            this.laneIndex = 1;
            this.maxHp = 10000;
            this.hp = 10000;
            this.x = 770;
            this.power = 50 + (Game.world * 10);
        }
        switch (this.kind) {
            // The castle is fixed in place: no speed, x 780, y 139 (off the lane depths), flipped
            // false, and hp 3000 + 1000 * Game.level.
            case 36:
                this.hp = this.maxHp = 3000 + 1000 * Game.level;
                this.speedX = 0;
                this.speedY = 0;
                this.x = 780;
                this.y = 139;
                this.laneIndex = 1;
                this.flipped = false;
                setAction((byte) 9);
                return;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
                this.hp = this.maxHp = 3000 + 1000 * Game.level;
                return;
            default:
                return;
        }
    }

    /**
     * Moves on both axes with no clamping, unlike moveBy, and leaves laneIndex unchanged.
     */
    public void shift(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }


    /**
     * Polls held keys each frame. Any left or right key sets hasInput, which nothing here clears.
     * A walk starts only from settled idle, with action and nextAction both 9, and left wins when
     * both sides are held.
     */
    public void handleInput() {
        if (GameEngine.isKeyDown(52) || GameEngine.isKeyDown(-3) || GameEngine.isKeyDown(54) || GameEngine.isKeyDown(-4)) {
            this.hasInput = true;
        }
        if (this.action == 9 && this.nextAction == 9) {
            if (GameEngine.isKeyDown(52) || GameEngine.isKeyDown(-3)) {
                this.flipped = true;
                setAction((byte) 21);
                setDirection(DIR_LEFT);
            } else if (GameEngine.isKeyDown(54) || GameEngine.isKeyDown(-4)) {
                this.flipped = false;
                setAction((byte) 21);
                setDirection(DIR_RIGHT);
            }
        }
    }

    /**
     * flipped is set when the first point lies right of the second. game.chance(50) then picks
     * between a horizontal direction (0 or 1) and a vertical one (2 or 3).
     */
    public void faceToward(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            this.flipped = true;
            if (y1 < y2) {
                if (game.chance(50)) {
                    setDirection(DIR_LEFT);
                    return;
                } else {
                    setDirection(DIR_DOWN);
                    return;
                }
            } else if (game.chance(50)) {
                setDirection(DIR_LEFT);
                return;
            } else {
                setDirection(DIR_UP);
                return;
            }
        }
        // Equal x values land here, so a tie faces right; an equal y takes the DIR_UP branch on
        // either side.
        this.flipped = false;
        if (y1 < y2) {
            if (game.chance(50)) {
                setDirection(DIR_RIGHT);
                return;
            } else {
                setDirection(DIR_DOWN);
                return;
            }
        } else if (game.chance(50)) {
            setDirection(DIR_RIGHT);
            return;
        } else {
            setDirection(DIR_UP);
            return;
        }
    }

    void onEvent(int value) {
    }
}
