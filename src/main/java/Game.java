/*
 * Runs one level session of a side-scrolling battle: it spawns enemies from per-stage wave tables,
 * updates and draws the hero, enemies, allies, shots, hazards and one-shot animations, resolves
 * combat, and shows the HUD and the win/lose summary. The engine is expected to call updateGame
 * once per tick for movement, spawning and the clock, and paint once per frame; paint also
 * resolves collisions, counts down skill cooldowns and advances the result screen. Shots, hazards
 * and animations are plain int[] records kept in shared static Vectors, so any Actor code can add
 * to them. onStateChange resets the session step by step, and state 4 must run before state 9
 * because 9 adds to the enemies list that 4 creates.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.core.Collision;
import engine.core.Renderer;
import engine.core.TileScanner;

public final class Game
{
	/**
	 * Engine, camera and hero are static, so every part of the program reads the most recently
	 * constructed Game's copies.
	 */
	static GameEngine engine;
	static Camera camera;
	/**
	 * Wave table for the current stage, replaced on every updateSpawns call: row 0 is the common
	 * enemy pool, row 1 the 10% rare pool, and an optional row 2 holds the kind a kind-36 actor
	 * turns into when it falls.
	 */
	short[][] waveLayout;
	/**
	 * Index 0 is the kind-36 actor added by state 9; drawStageOverlay, drawHud and updateEnemies
	 * read the first element specially.
	 */
	Vector enemies;
	Vector allies;
	/**
	 * Each of these three lists is replaced with a new empty Vector by state 4 of onStateChange;
	 * the shot lists hold 11-int records built by addProjectile and hazards hold 10-int records
	 * built by addEffect.
	 */
	static Vector enemyShots;
	static Vector hazards;
	static Vector heroShots;
	/**
	 * Levels are numbered across five chapters of 24 stages each, so level / 24 picks the chapter
	 * table and level % 24 the stage within it.
	 */
	static byte level = 0;
	static byte world;
	static byte mode = 0;
	static Random random = new Random();
	/**
	 * Game clock in ticks; drawClock shows ticks / 10 as seconds, and it stops counting once
	 * resultState becomes positive.
	 */
	static int ticks = 0;
	static Game instance;
	static Actor hero;
	boolean active = false;
	/**
	 * While positive, updateGame skips actor and shot movement and paint draws a different
	 * background layer and hides the HUD; it counts down by one per updateGame call.
	 */
	int pauseTimer;
	static final byte LIMIT = 80;
	/**
	 * 0 = playing, 1 = won, 2 = lost, 3 = summary screen; set and advanced only by
	 * drawStageOverlay.
	 */
	int resultState = 0;
	/**
	 * Frames since resultState left 0, driving the banner's slide-in and the timing of the state
	 * changes.
	 */
	int resultTimer;
	byte subState;
	byte subStep;
	int counter = 0;
	/**
	 * Remaining cooldown per skill index; drawHud lowers it by one per painted frame for skills on
	 * a hotkey, and state 5 clears all nine.
	 */
	static int[] cooldowns =
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Cost shown under each hotkey slot, indexed by skill number 0..8, so hotkey values must stay
	 * below 9.
	 */
	static int[] skillCosts =
	{ 10, 20, 30, 40, 50, 70, 90, 120, 180 };
	/**
	 * Values for item kinds 8..13 at indexes 0..5; spellCost reads indexes 0..4 and the HUD
	 * equipment slot reads index equipment[2] - 8.
	 */
	int[] itemValues =
	{ 20, 32, 25, 27, 40, 10 };

	/**
	 * The values 101 and 102 are the hazard types that updateHazards makes lethal to the hero.
	 */
	public static final byte HAZARD_101 = 101;
	public static final byte HAZARD_102 = 102;
	public static final byte HAZARD_107 = 107;
	public static final byte HAZARD_109 = 109;
	public static final byte HAZARD_108 = 108;
	public static final byte HAZARD_106 = 106;
	public static final byte HAZARD_104 = 104;
	public static final byte HAZARD_105 = 105;

	/**
	 * Several of these values (22, 35, 36, 46, 64..68) are the animation types handled by
	 * drawAnimations.
	 */
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_13 = 13;
	public static final byte TYPE_19 = 19;
	public static final byte TYPE_20 = 20;
	public static final byte TYPE_21 = 21;
	public static final byte TYPE_27 = 27;
	public static final byte TYPE_22 = 22;
	public static final byte TYPE_24 = 24;
	public static final byte TYPE_26 = 26;
	public static final byte TYPE_31 = 31;
	public static final byte TYPE_32 = 32;
	public static final byte TYPE_35 = 35;
	public static final byte TYPE_36 = 36;
	public static final byte TYPE_43 = 43;
	public static final byte TYPE_45 = 45;
	public static final byte TYPE_46 = 46;
	public static final byte TYPE_64 = 64;
	public static final byte TYPE_65 = 65;
	public static final byte TYPE_66 = 66;
	public static final byte TYPE_67 = 67;
	public static final byte TYPE_68 = 68;

	/**
	 * One-shot effects stored as {x, y, frame counter, type, facing, layer, extra}; drawAnimations
	 * removes each once its frame table is exhausted.
	 */
	public static Vector animations = new Vector();

	/**
	 * These values match the type codes in shot records handled by drawProjectiles,
	 * moveProjectiles and the hit tests.
	 */
	public static final byte SHOT_1 = 1;
	public static final byte SHOT_2 = 2;
	public static final byte SHOT_3 = 3;
	public static final byte SHOT_4 = 4;
	public static final byte SHOT_5 = 5;
	public static final byte SHOT_20 = 20;
	public static final byte SHOT_21 = 21;
	public static final byte SHOT_22 = 22;
	public static final byte SHOT_23 = 23;
	public static final byte SHOT_24 = 24;
	public static final byte SHOT_25 = 25;
	public static final byte SHOT_26 = 26;
	public static final byte SHOT_27 = 27;
	public static final byte SHOT_28 = 28;
	public static final byte SHOT_29 = 29;
	public static final byte SHOT_30 = 30;
	public static final byte SHOT_31 = 31;
	public static final byte SHOT_32 = 32;
	public static final byte SHOT_33 = 33;

	int trackIndex;
	int waitCounter;
	/**
	 * One done-flag per tracked step: trackState selects the first zero entry and endWait sets the
	 * selected entry to 1.
	 */
	byte[] tracks =
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	boolean waiting;
	boolean enabled;
	boolean visible;
	boolean ready;

	public static final byte TILE_EMPTY = 0;
	public static final byte TILE_FLOOR = 1;
	public static final byte TILE_WALL = 2;
	public static final byte TILE_DOOR = 3;
	public static final byte TILE_WATER = 4;
	public static final byte TILE_GRASS = 5;
	public static final byte TILE_ROCK = 6;
	public static final byte TILE_SAND = 7;
	public static final byte TILE_LAVA = 8;
	public static final byte TILE_ICE = 9;
	public static final byte TILE_LIMIT = 35;

	/**
	 * Number of spawn slots computeSpawns fills; spawnKind is sized from it at construction and
	 * resized by every computeSpawns call.
	 */
	public static byte spawnCount = 40;
	public static int[][] spawnPos;
	public static int[][] spawnVel;
	public static byte spawnDir = 20;
	int screenHeight = 320;
	int screenWidth = 240;
	int elapsed = 0;
	byte[] spawnKind = new byte[spawnCount];
	int stepCount;
	int stepTimer;
	boolean frozen;
	byte displayPhase = 0;
	boolean introActive = true;
	int introTicks;
	int introPage;
	String[] texts = null;

	/**
	 * Registers itself as the shared instance before creating the camera and hero, both of which
	 * receive this Game.
	 */
	public Game()
	{
		instance = this;
		engine = GameEngine.instance;
		// The viewport is 240 by 320, the same width that drawStageOverlay and healUnits use for
		// screen centering and visibility.
		camera = new Camera(240, 320, this);
		hero = new Actor(this);
	}

	/**
	 * The percent is clamped to 1..99, so a call never always or never succeeds; the non-negative
	 * random value mod 100 is compared with it, so chance(10) succeeds for the 10 remainders 0..9.
	 */
	public final boolean chance(int percent)
	{
		if (percent > 99)
			percent = 99;
		if (percent < 1)
			percent = 1;
		return (random.nextInt() >>> 1)
				% 100 < percent;
	}

	/**
	 * Shifting right unsigned drops the sign bit so the modulo is never negative; bound must be
	 * positive, since zero throws ArithmeticException.
	 */
	public final int randomInt(int bound)
	{
		return (random.nextInt() >>> 1) % bound;
	}

	/**
	 * Returns a value from min inclusive to max exclusive, swapping reversed bounds first;
	 * randomRange(5, 2) becomes the range 2..5 and yields 2, 3 or 4, while equal bounds return
	 * that value without drawing.
	 */
	public final int randomRange(int min, int max)
	{
		if (min == max)
			return min;
		if (min > max)
		{
			int temp = max;
			max = min;
			min = temp;
		}
		return (random.nextInt() >>> 1) % (max - min) + min;
	}

	/**
	 * Partial Fisher-Yates shuffle: each step swaps src[i] with a random src[j], j in i..length-1,
	 * and copies the new src[i] out, so src is reordered in place and count must not exceed
	 * src.length, or randomRange returns src.length and the index is out of bounds.
	 */
	public final int[] randomSubset(int count, int[] src)
	{
		int[] result = new int[count];
		for (int i = 0; i < count; i++)
		{
			int j = randomRange(i, src.length);
			result[i] = src[i];
			src[i] = src[j];
			src[j] = result[i];
			result[i] = src[i];
		}
		return result;
	}

	/**
	 * An empty array makes the modulo divide by zero and throw ArithmeticException.
	 */
	public final int pickRandom(short[] arr)
	{
		return arr[(random.nextInt() >>> 1) % arr.length];
	}

	public final int pickRandom(int[] arr)
	{
		return arr[(random.nextInt() >>> 1) % arr.length];
	}

	/**
	 * Each numbered state resets one part of the session, and the engine is expected to step
	 * through them in order when a level starts.
	 */
	public void onStateChange(int state)
	{
		switch (state)
		{
		case 2:
			pauseTimer = 0;
			elapsed = 0;
			introActive = false;
			break;
		// Replaces every actor and shot list with a new empty one and clears the animations, so
		// objects from the previous level can't carry over.
		case 4:
			active = false;
			animations.removeAllElements();
			Collision.resetView();
			enemyShots = new Vector();
			heroShots = new Vector();
			hazards = new Vector();
			enemies = new Vector();
			allies = new Vector();
			break;
		// Builds a new array rather than zeroing in place; the HUD reads the static field, so it
		// sees the new values.
		case 5:
			cooldowns = new int[]
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 6:
			hero.respawn(level);
			break;
		// Releases the lock that drawStageOverlay sets when a result appears, and reapplies stats
		// for the hero's current level.
		case 7:
			waiting = false;
			hero.locked = false;
			hero.setLevelStats(hero.level);
			break;
		case 8:
			camera.load(level);
			break;
		// Clears input so a direction held during loading isn't acted on, rebalances stats from
		// entry 11 and adds the kind-36 actor as the first enemy; enemies must already exist, so
		// state 4 has to run before this one.
		case 9:
			// 52 and 54 are the Canvas codes for the 4 and 6 number keys.
			GameEngine.keyFlags = 0;
			GameEngine.releaseKey(54);
			GameEngine.releaseKey(-4);
			GameEngine.releaseKey(52);
			GameEngine.releaseKey(-3);
			engine.balance.apply(LevelData.entry(11));
			enemies.addElement(new Actor((byte) 36));
			ticks = 0;
			resultState = 0;
			resultTimer = 0;
			hero.locked = false;
			engine.paused = false;
			// For example level 30 gives world 1.
			world = (byte) (level / 24);
			break;
		default:
			break;
		}
	}

	public void onStateLeave(int state)
	{
		switch (state)
		{
		default:
			break;
		}
	}

	/**
	 * Updates each enemy, then handles the two ways an enemy leaves the field: walking past x =
	 * -10 while still alive sets the hero's hp to 0, and reaching action 19 removes it unless it
	 * is a kind-36 actor whose stage table has a third row.
	 */
	public void updateEnemies()
	{
		if (frozen)
			return;
		if (enemies == null)
			return;
		// The size is re-read each pass and the index steps back after a removal, so no actor is
		// skipped when the list shrinks.
		for (int i = 0; i < enemies.size(); i++)
		{
			Actor actor = (Actor) enemies.elementAt(i);
			actor.update();
			// An enemy that is past the left edge but already in action 19 skips this branch and
			// is handled as a finished actor below.
			if (actor.x < -10 && actor.action != 19)
				hero.hp = 0;
			else if (actor.action == 19 || actor.x < -10)
			{
				// 首领被击倒后若本关还有下一形态则变身
				if (actor.kind == 36 && waveLayout.length == 3)
				{
					// The actor stays in the list with its new kind and config, and each ally
					// takes a zero-damage hit of type 3; continue keeps it from being removed.
					actor.setKind((byte) waveLayout[2][0]);
					actor.applyConfig((byte) actor.kind);
					for (int j = 0; j < allies.size(); j++)
					{
						Actor ally = (Actor) allies.elementAt(j);
						ally.takeDamage(0, 3, true);
					}
					continue;
				}
				enemies.removeElementAt(i--);
			}
		}
	}

	/**
	 * Actors in action 19 are finished and are skipped until updateEnemies removes them.
	 */
	public void drawEnemies()
	{
		if (enemies == null)
			return;
		for (int i = 0; i < enemies.size(); i++)
		{
			Actor actor = (Actor) enemies.elementAt(i);
			if (actor != null && actor.action != 19)
			{
				actor.draw();
			}
		}
	}

	void addAlly(int kind)
	{
		allies.addElement(new Actor((byte) kind));
	}

	/**
	 * Refreshes waveLayout from the chapter table, then adds enemies every 60 ticks: one before
	 * tick 1200, two before 2400, three after; spawning waits for tick 40 and pauses while more
	 * than 10 enemies exist.
	 */
	void updateSpawns()
	{
		if (resultState > 0)
			return;
		if (introActive)
			return;
		// For example level 29 gives chapter 1, stage 5, and getWaveLayoutB(5).
		int chapter = level / 24;
		int stage = level - chapter * 24;
		switch (chapter)
		{
		case 0:
			waveLayout = getWaveLayoutA(stage);
			break;
		case 1:
			waveLayout = getWaveLayoutB(stage);
			break;
		case 2:
			waveLayout = getWaveLayoutC(stage);
			break;
		case 3:
			waveLayout = getWaveLayoutD(stage);
			break;
		case 4:
			waveLayout = getWaveLayoutE(stage);
			break;
		// Levels of 120 and above match no chapter and keep the previous waveLayout.
		default:
			break;
		}
		if (ticks < 40)
			return;
		// The cap is tested before spawning, so a three-enemy wave started at 10 enemies can bring
		// the count to 13.
		if (enemies.size() > 10)
			return;
		// Each spawn takes a kind from row 1 with 10% chance, else from row 0; repeated entries in
		// a row weight the draw, so {20, 20, 20, 22} yields kind 20 three times in four.
		int step = 60;
		if (ticks < 1200)
		{
			if (ticks % step == 0)
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
		} else if (ticks < 2400)
		{
			if (ticks % step == 0)
			{
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
			}
		} else
		{
			if (ticks % step == 0)
			{
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
				enemies.addElement(new Actor(chance(10)
						? (byte) pickRandom(waveLayout[1]) : (byte) pickRandom(waveLayout[0])));
			}
		}
	}

	/**
	 * Allies walk toward larger x; they are dropped when finished (action 19) or once past the
	 * world's right edge, with the same index step-back used for enemies.
	 */
	public void updateAllies()
	{
		if (frozen)
			return;
		if (allies != null)
		{
			for (int i = 0; i < allies.size(); i++)
			{
				Actor a = (Actor) allies.elementAt(i);
				a.update();
				if (a.action == 19 || a.x > Camera.worldWidth)
					allies.removeElementAt(i--);
			}
		}
	}

	public void drawAllies()
	{
		if (allies != null)
		{
			for (int i = 0; i < allies.size(); i++)
			{
				Actor a = (Actor) allies.elementAt(i);
				if (a != null && a.action != 19)
				{
					a.draw();
				}
			}
		}
	}

	/**
	 * Detects the result once per session and then animates it: an empty enemy list means a win
	 * (state 1), hero action 8 a loss (state 2), and the win test runs first so it takes
	 * precedence in the same frame.
	 */
	void drawStageOverlay(int x, int y)
	{
		if (enemies.size() < 1 && resultState == 0)
		{
			resultState = 1;
			hero.locked = true;
			GameEngine.playSound(3);
		}
		// Once the actor at index 0 is no longer of kind 36 or above, every remaining enemy gets
		// hp 0; updateEnemies then clears them and the next frame sees an empty list and declares
		// the win.
		if (enemies.size() > 0 && ((Actor) enemies.elementAt(0)).kind < 36)
		{
			for (int i = 0; i < enemies.size(); i++)
			{
				Actor e = (Actor) enemies.elementAt(i);
				if (e.hp > 0)
				{
					e.hp = 0;
				}
			}
		}
		if (hero.action == 8 && resultState == 0)
		{
			resultState = 2;
			hero.locked = true;
			GameEngine.playSound(4);
		}
		if (resultState <= 0)
			return;
		// The banner slides down 10 pixels per frame and stops at 140, reached after 14 frames.
		int oy = resultTimer * 10;
		if (oy > 140)
			oy = 140;
		// 120 is half the 240-pixel screen width, so images anchored with 3 are centered
		// horizontally.
		int cx = x + 120;
		int by;
		switch (resultState)
		{
		case 1:
			Renderer.drawImage(94, cx, y + oy, 3, (byte) 0, 500);
			break;
		case 2:
			Renderer.drawImage(47, cx, y + oy, 3, (byte) 0, 500);
			break;
		case 3:
			by = 160;
			// 显示背景
			Renderer.drawRegion(51, cx, y + by, 0, 0, 139, 76, 33, (byte) 0, 500);
			// 时钟
			drawClock(cx - 15, y + by - 52, ticks, 1, 500);
			drawClock(cx + 17, y + by - 52, ticks, 0, 500);
			// 积分
			Renderer.drawNumberPadded(73, bonusScore(), cx
					- 3, y + by
					- 31, 7, 1, 36, 500, 9, 9, true, 6);
			// 奖牌
			int grade = 0;
			// Grades by play time: under 3000 ticks (05:00 on the clock) earns 3 medals, under
			// 5400 (09:00) earns 2, otherwise 1.
			if (ticks < 3000)
				grade = 3;
			else if (ticks < 5400)
				grade = 2;
			else
				grade = 1;
			for (int i = 0; i < grade; i++)
			{
				int px = cx - 9;
				int py = y + by - 13;
				Renderer.drawRegion(67, px + i * 25, py, 0, 155, 9, 8, 36, (byte) 0,
						500);
			}
			// About 100 frames after the summary appears the bonus is added and the stored medal
			// value (grade + 1) is raised, never lowered; for example level 30 finished at tick
			// 4000 stores 3 in medals[2][6] and adds 5000 points.
			if (resultTimer > 150)
			{
				LevelData.addScore(bonusScore());
				if (grade + 1 > LevelData.medals[1 + level / 24][level % 24])
				{
					LevelData.medals[1 + level / 24][level % 24] = (byte) (grade
							+ 1);
				}
				GameEngine.setState((byte) 15);
				engine.applyState();
			}
			break;
		default:
			break;
		}
		// resultTimer only advances once a result exists, because the method returns earlier while
		// resultState is 0.
		resultTimer++;
		// After 50 frames a loss goes straight to state 15, while a win moves on to the summary,
		// which keeps counting up to the 150 threshold above.
		if (resultTimer > 50)
		{
			engine.paused = false;
			if (resultState == 2)
			{
				GameEngine.setState((byte) 15);
				engine.applyState();
			} else if (resultState == 1)
			{
				resultState = 3;
			}
		}
	}

	/**
	 * Level 0 gives 2000 and each level adds 100, so level 30 gives 5000.
	 */
	int bonusScore()
	{
		return 2000 + 100 * level;
	}

	/**
	 * Draws back to front: map, hero, enemies, allies, shots, effects and animations, with
	 * collisions resolved between drawing and the HUD; the result overlay is drawn last so it
	 * covers the HUD.
	 */
	public void paint(Graphics g, boolean flag)
	{
		// The wait counter advances here, once per painted frame rather than per update tick.
		tickWait();
		if (pauseTimer < 1)
		{
			camera.draw(g, true, true);
		} else
		{
			if (Camera.fadeTimer > 0)
				camera.draw(g, true, false);
			GameEngine.paintLayer(g, 0);
		}

		if (hero != null)
			hero.draw();
		drawEnemies();
		drawAllies();
		drawProjectiles(enemyShots);
		drawProjectiles(heroShots);
		drawEffects(g);
		// Combat is resolved during paint, so damage lands at the frame rate, after this frame's
		// sprites have been drawn.
		updateCollisions();
		drawAnimations(g);
		// The HUD is hidden while pauseTimer runs, which also holds skill cooldowns, since they
		// only count down inside drawHud.
		if (pauseTimer < 1)
			drawHud(Collision.viewX, Collision.viewY + 320);
		drawStageOverlay(Collision.viewX, Collision.viewY);
		onKey(Collision.viewX, Collision.viewY);
	}

	public void onPauseChanged(boolean paused)
	{
	}

	/**
	 * Spawning runs even while paused, as updateSpawns has its own gates; only actor and shot
	 * movement waits for pauseTimer to reach zero.
	 */
	public void updateGame()
	{
		updateSpawns();
		if (pauseTimer < 1)
		{
			updateEnemies();
			updateAllies();
			moveProjectiles(enemyShots);
			moveProjectiles(heroShots);
		}
		if (pauseTimer > 0)
			pauseTimer--;

		// State 10 is the one selectLevel sets, in which the hero is left alone while the camera
		// still follows.
		if (GameEngine.state != 10)
			hero.update();
		camera.follow(hero.x, hero.y, hero.flipped);
		camera.update();
		onPauseChanged(false);
		// The clock stops once a result is decided, so the summary's grade and time reflect the
		// moment the level ended.
		if (resultState <= 0)
			ticks++;
	}

	/**
	 * Clears held keys and sets the engine state directly to 10 with the chosen level, resetting
	 * the menu's index, offset and timer.
	 */
	public void selectLevel(int lv)
	{
		GameEngine.keyFlags = 0;
		GameEngine.releaseKey(54);
		GameEngine.releaseKey(-4);
		GameEngine.releaseKey(52);
		GameEngine.releaseKey(-3);

		GameEngine.menuIndex = 0;
		GameEngine.state = 10;
		GameEngine.selectedLevel = (byte) lv;
		GameEngine.menuOffset = 0;
		GameEngine.menuTimer = 0;
		waitCounter++;
	}

	/**
	 * Tests only horizontal distance: the first unit closer than attackRange starts an attack,
	 * using action 12 when the critical roll succeeds and 10 otherwise, and resolveHits later
	 * treats action 12 as the heavy hit.
	 */
	public boolean attackNearby(Actor atk, Vector units)
	{
		for (int i = 0; i < units.size(); i++)
		{
			Actor target = (Actor) units.elementAt(i);
			if (Math.abs(atk.x - target.x) < atk.attackRange)
			{
				if (chance(atk.critChance))
				{
					atk.setAction((byte) 12);
				} else
				{
					atk.setAction((byte) 10);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A hero with no hp left is never targeted.
	 */
	public boolean attackHero(Actor target)
	{
		if (hero.hp <= 0)
			return false;
		if (Math.abs(target.x - hero.x) < target.attackRange)
		{
			if (chance(target.critChance))
			{
				target.setAction((byte) 12);
			} else
			{
				target.setAction((byte) 10);
			}
			return true;
		}
		return false;
	}

	/**
	 * Same horizontal range test as attackNearby but without starting an attack, for callers that
	 * only need to know whether to stop.
	 */
	public boolean isBlocked(Actor mover, Vector units)
	{
		for (int i = 0; i < units.size(); i++)
		{
			Actor other = (Actor) units.elementAt(i);
			if (Math.abs(mover.x - other.x) < mover.attackRange)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Each attacker damages at most one defender per call, the first overlapping one found from
	 * the end of the list; kind-36 attackers and those whose hit already landed are skipped.
	 */
	private void resolveHits(Vector attackers, Vector defenders)
	{
		if (attackers == null)
			return;
		if (defenders == null)
			return;
		for (int i = 0; i < attackers.size(); i++)
		{
			Actor atk = (Actor) attackers.elementAt(i);
			if (atk.hitDone || atk.kind == 36)
				continue;
			for (int j = defenders.size() - 1; j >= 0; j--)
			{
				Actor hit = (Actor) defenders.elementAt(j);
				// Defenders in action 43, with no hp, or still invulnerable are skipped before the
				// costlier strike test.
				if (hit.action == 43 || hit.hp <= 0)
					continue;
				if (hit.invulnTimer > 0)
					continue;
				if (!Collision.strikes(atk, hit))
					continue;
				// Kinds below 20 appear in no wave table; they hit directly and are never blocked
				// by an ally, and kind 5 always uses hit type 3.
				if (atk.kind < 20)
				{
					if (atk.kind == 5)
					{
						hit.takeDamage(atk.power, 3, atk.action == 12);
					} else
					{
						hit.takeDamage(atk.power, atk.action == 12 ? 1
								: 0, atk.action == 12);
					}
					atk.hitDone = true;
					break;
				}
				// Attackers of kind 20 and above are first checked against kind-4 allies, which
				// absorb the blow in place of the defender.
				if (allyIntercepts(atk))
					break;
				// Kinds 28 and 40 don't set hitDone, so they can strike again on later calls while
				// their strike frames still overlap.
				if (atk.kind == 28)
				{
					hit.takeDamage(atk.power, atk.action == 12 ? 5 : 0, false);
					break;
				}
				if (atk.kind == 40)
				{
					hit.takeDamage(atk.power, atk.action == 12 ? 1 : 0, true);
					break;
				}
				hit.takeDamage(atk.power, atk.action == 12 ? 1
						: 0, atk.action == 12);
				atk.hitDone = true;
				break;
			}
		}
	}

	/**
	 * Order matters: shots that hit allies in applyEnemyHits are removed before spellHits tests
	 * the same shots against the hero alone.
	 */
	public void updateCollisions()
	{
		applyPlayerHits();
		applyEnemyHits();
		spellHits();
		resolveHits(allies, enemies);
		resolveHits(enemies, allies);
		heroAttacks();
	}

	/**
	 * Melee from enemies to the hero; unlike resolveHits this doesn't check hitDone, and it marks
	 * hitDone, which resolveHits reads on the next frame.
	 */
	void heroAttacks()
	{
		if (enemies == null)
			return;
		for (int i = 0; i < enemies.size(); i++)
		{
			Actor atk = (Actor) enemies.elementAt(i);
			if (atk.action == 43 || atk.hp <= 0)
				continue;
			if (atk.invulnTimer > 0)
				continue;
			if (!Collision.strikes(atk, hero))
				continue;
			if (allyIntercepts(atk))
				continue;
			hero.takeHit(atk.power, atk.action == 12);
			atk.hitDone = true;
		}
	}

	/**
	 * Only the first kind-4 ally whose box is struck takes the damage, with hit type 4 when the
	 * attacker is kind 33; allies must not be null here.
	 */
	boolean allyIntercepts(Actor atk)
	{
		for (int j = 0; j < allies.size(); j++)
		{
			Actor ally = (Actor) allies.elementAt(j);
			if (ally.kind == 4
					&& Collision.strikes(atk, ally))
			{
				ally.takeDamage(atk.power, atk.kind == 33 ? 4 : 0, false);
				atk.hitDone = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the hit box of the given frame in the sprite's frame table (row 1) and the target's
	 * current frame box, offsets them by each position and tests for overlap; a zero-width box for
	 * the shot frame means that frame can't hit.
	 */
	public final boolean checkCollision(int x, int y, short[][] frames, int frame,
			boolean flip, TileScanner target)
	{
		int[] boxA =
		{ 0, 0, 0, 0 };
		int[] boxB =
		{ 0, 0, 0, 0 };
		// Flip is passed negated for both boxes, so a shot flag and the target's flipped flag are
		// interpreted the same way.
		int[] ca1 = TileScanner.frameBox(frames[1], frame, true, !flip, boxA);
		int[] ca2 = TileScanner.frameBox(target.frames[1],
				target.animFrame, false, !target.flipped, boxB);
		if (ca1[2] == 0)
			return false;
		boolean result = Collision.intersects(x + ca1[0], y + ca1[1],
				ca1[2], ca1[3], target.drawX + ca2[0], target.drawY
						+ ca2[1], ca2[2], ca2[3]);
		if (result)
		{
			return true;
		}

		return false;
	}

	public boolean checkRingHit()
	{
		for (int i = hazards.size() - 1; i >= 0; i--)
		{
			int[] ring = (int[]) hazards.elementAt(i);
			boolean hit = Collision.intersects(hero.x,
					hero.y,
					hero.width, hero.height - 2,
					ring[0], ring[1], 20, 20);
			if (hit)
			{
				continue;
			}
		}
		return false;
	}

	int getCooldown(int kind)
	{
		return cooldowns[kind];
	}

	/**
	 * Item kinds 8..12 read itemValues[kind - 8], so kind 10 gives 25; kind 13 comes from balance
	 * stat 13, and any other kind gives 0.
	 */
	int spellCost(int kind)
	{
		int won = 0;

		switch (kind)
		{
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			return itemValues[kind - 8];
		case 13:
			won = engine.balance.statValue(13);
			break;
		default:
			break;
		}

		return won;
	}

	/**
	 * time is in tenths of a second, so 1234 shows seconds 123 % 60 = 3 as "03" (type 0) and
	 * minutes 123 / 60 = 2 as "02" (type 1); values under 10 get a zero drawn 8 pixels to the
	 * left.
	 */
	void drawClock(int x, int y, int time, int type, int anc)
	{
		switch (type)
		{
		case 0:// 显示秒
			int sec = time / 10 % 60;
			if (sec < 10)
			{
				Renderer.drawNumber(73, 0, x, y, 7, 1, 36, anc, 9, 0, true);
				Renderer.drawNumber(73, sec, x + 8, y, 7, 1, 36, anc, 9, 0, true);
			} else
			{
				Renderer.drawNumber(73, sec, x, y, 7, 1, 36, anc, 9, 0, true);
			}
			break;
		case 1:// 显示分钟
			int min = time / 10 / 60;
			if (min < 10)
			{
				Renderer.drawNumber(73, 0, x, y, 7, 1, 36, anc, 9, 0, true);
				Renderer.drawNumber(73, min, x + 8, y, 7, 1, 36, anc, 9, 0, true);
			} else
			{
				Renderer.drawNumber(73, min, x, y, 7, 1, 36, anc, 9, 0, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drawn relative to the view's bottom edge (oy = viewY + 320), so oy - 320 is the top of the
	 * screen.
	 */
	public void drawHud(int ox, int oy)
	{// 在屏幕上任何画面之上绘制游戏界面(HUD)内容。

		// Clamped here because heals such as healUnits add without a cap.
		if (hero.hp >= hero.maxHp)
			hero.hp = hero.maxHp;
		if (hero.energy >= hero.maxEnergy)
			hero.energy = hero.maxEnergy;
		Renderer.drawRegion(58, ox,
				oy - 320, 0, 89, 240, 30, 20, (byte) 0,
				20);
		// A one-digit level is drawn 5 pixels further right so it stays centered in the same box
		// as two digits.
		Renderer.drawNumber(73, hero.level, ox
				+ (hero.level < 10 ? 42 : 37), oy
				- 320 + 24, 7, 1, 36, 20, 9, 0, true);
		Renderer.drawRegion(58, ox
				+ 195, oy
				- 320 + 30, 154, 119, 45, 13, 20, (byte) 0, 20);
		// 绘制时钟 分,秒
		drawClock(ox + 290 - 80, oy - 320 + 18 + 25, ticks, 0, 20);
		drawClock(ox + 260 - 80, oy - 320 + 18 + 25, ticks, 1, 20);
		// The mana bar's width is 74 * mana / maxMana, so 30 of 60 draws 37 pixels; maxMana must
		// not be 0.
		Renderer.drawRegion(58, ox
				+ 43, oy
				- 72, 0, 122, 74 * hero.mana
				/ hero.maxMana, 5, 36, (byte) 0, 200);
		Renderer.drawFraction(73, 73, hero.mana, hero.maxMana, ox
				+ 74, oy - 72, 6, 7, 200, 36, 32);
		// The energy bar takes its source x as 154 minus its width, so it shows the right-hand
		// part of the strip and empties toward the right.
		Renderer.drawRegion(58, ox
				+ 198, oy
				- 72, 154
				- 74 * hero.energy / hero.maxEnergy, 122, 74
				* hero.energy / hero.maxEnergy, 5, 40, (byte) 0, 200);
		Renderer.drawFraction(73, 73, hero.energy, hero.maxEnergy, ox
				+ 163, oy - 72, 6, 7, 200, 36, 32);

		Renderer.drawRegion(58, ox, oy, 0, 0, 240, 88, 36, (byte) 0, 50);

		// Slots are 40 pixels apart starting at ox + 60; a value of -1 draws an empty slot, any
		// other value is a skill index into costs, levels and cooldowns.
		for (int i = 0; i < LevelData.hotkeys.length; i++)
		{
			if (LevelData.hotkeys[i] == -1)
			{
				Renderer.drawRegion(65, ox + 60 + i * 40, oy - 49, 279, 30, 30,
						29, 3, (byte) 0, 2);
			} else
			{
				Renderer.drawNumber(73, i
						+ 1, ox
						+ 60
						+ i
						* 40
						- 4, oy - 60, 7,
						0, 20, 301, 9, 0, true);
				LevelData.drawSkill(ox
						+ 60 + i * 40, oy - 49, LevelData.hotkeys[i],
						LevelData.unitLevels[LevelData.hotkeys[i]] > 0 ? 0 : 1,
						!hero.isSelecting ? false : hero.selectIndex == i, true);
				Renderer.drawDigits(73, skillCosts[LevelData.hotkeys[i]],
						ox + 60 + i * 40, oy - 38, 6, 7, 200, 33,
						LevelData.unitLevels[LevelData.hotkeys[i]] > 0 ? 32
								: 18);
				// Cooldowns count down here, once per painted frame and only for skills on a
				// hotkey, so a skill off the bar keeps its remaining cooldown.
				if (cooldowns[LevelData.hotkeys[i]] > 0)
					cooldowns[LevelData.hotkeys[i]]--;
				// The overlay shrinks with the cooldown: 15 remaining of a 30-frame cooldown gives
				// 27 * 15 / 30 = 13 pixels.
				int barHeight = 27 * cooldowns[LevelData.hotkeys[i]];
				Renderer.drawRegion(60, ox - 15 + 60 + i * 40, oy + 15
						- 50, 0, 0, 27, barHeight
						/ engine.balance.cooldownOf(LevelData.hotkeys[i]), 36, (byte) 0, 200);
			}
		}
		// The hp bar's width is 38 * hp / maxHp, and its source x shifts by the missing part so
		// the bar empties from the left.
		Renderer.drawRegion(63, ox + 134, oy - 320 + 13, 38 - 38 * hero.hp
				/ hero.maxHp, 0, 38 * hero.hp
				/ hero.maxHp, 2, 24, (byte) 0, 20);
		// The index-0 enemy's bar only appears while that actor is of kind 36 or higher.
		if (enemies.size() > 0)
		{
			Actor boss = (Actor) enemies.elementAt(0);
			if (boss.kind == 36 || boss.kind > 36)
			{
				Renderer.drawRegion(63, ox
						+ 169, oy - 320
						+ 13, 0, 3, 38 * boss.hp
						/ boss.maxHp, 2, 20, (byte) 0, 301);
			}
		}
		// Equipment slot 2 holds an item kind; kinds 8 and up draw a 30-pixel icon column kind - 8
		// and its value from itemValues.
		if (LevelData.equipment[2] - 8 >= 0)
		{
			Renderer.drawRegion(52, ox + 68, oy - 17, 30
					* (LevelData.equipment[2] - 8), 0, 30, 30, 3, (byte) 0, 200);
			Renderer.drawDigits(73, itemValues[LevelData.equipment[2]
					- 8], ox + 68 + 4, oy - 5, 6, 7, 200, 33, 32);
		}
		drawMinimap(ox + 93, oy);
	}

	/**
	 * Maps world x onto a 130-pixel track: with worldWidth 1300, x 650 lands 65 pixels right of
	 * cx; lanes 0, 1 and 2 set the row to 21, 15 or 9 pixels above cy.
	 */
	void drawMinimap(int cx, int cy)
	{
		int w = 5;
		int h = 5;
		int dy = 0;
		for (int i = 0; i < enemies.size(); i++)
		{
			Actor enemy = (Actor) enemies.elementAt(i);
			// An unknown lane keeps dy from the previous actor, and it starts at 0.
			switch (enemy.laneIndex)
			{
			case 0:
				dy = -21;
				break;

			case 1:
				dy = -15;
				break;

			case 2:
				dy = -9;
				break;

			default:
				break;
			}
			// Only kind-36 enemies use their lane row; every other enemy and the hero sit on the
			// middle row.
			if (enemy.kind == 36)
			{
				Renderer.drawRect((byte) 1,
						cx + 130 * enemy.x / Camera.worldWidth, cy + dy, w, h, true, 36,
						16730698, 1000);
			} else
			{
				Renderer.drawRect((byte) 1,
						cx + 130 * enemy.x / Camera.worldWidth, cy - 15, w, h, true, 36,
						12545498, 1001);
			}

		}
		Renderer.drawRect((byte) 1,
				cx + 130 * hero.x / Camera.worldWidth, cy - 15, w, h, true, 36,
				16776218, 1000);
		for (int i = 0; i < allies.size(); i++)
		{
			Actor a = (Actor) allies.elementAt(i);
			switch (a.laneIndex)
			{
			case 0:
				dy = -21;
				break;

			case 1:
				dy = -15;
				break;

			case 2:
				dy = -9;
				break;

			default:
				break;
			}
			// Allies past the world's right edge are not drawn, matching the point where
			// updateAllies removes them.
			if (a.x < Camera.worldWidth)
				Renderer.drawRect((byte) 1,
						cx + 130 * a.x / Camera.worldWidth, cy + dy, w, h, true, 36,
						65514, 1001);
		}
	}

	/**
	 * Effects share the hazards list with the records updateHazards tests; type -3 also stores a
	 * start y, a flag and a step of -8.
	 */
	public void addEffect(int x, int y, int type, int duration)
	{
		int[] data = new int[10];
		data[0] = x;
		data[1] = y;
		data[2] = type;
		data[3] = duration;
		if (type == -3)
		{
			data[4] = y;
			data[5] = 1;
			data[6] = -8;
			data[7] = 0;
		}
		hazards.addElement(data);
	}

	public static void drawEffects(Graphics g)
	{
		int w = 0;
		int h = 0;
		for (int i = 0; i < hazards.size(); i++)
		{
			int[] d = (int[]) hazards.elementAt(i);
			switch (d[2])
			{
			case 105:
				w = 15;
				h = 17;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Any hazard touching the hero is removed, whatever its type; types 101 and 102 also set the
	 * hero's hp to 0.
	 */
	public void updateHazards()
	{
		for (int i = 0; i < hazards.size(); i++)
		{
			int[] d = (int[]) hazards.elementAt(i);
			// The hero box is 2 pixels shorter than its height, against a fixed 20 by 20 hazard
			// box.
			boolean hit = Collision.intersects(hero.x,
					hero.y,
					hero.width, hero.height - 2,
					d[0], d[1], 20, 20);
			if (hit)
			{
				switch (d[2])
				{
				case 101:
					hero.hp = 0;
					break;

				case 102:
					hero.hp = 0;
					break;
				default:
					break;
				}
				hazards.removeElementAt(i--);
			}

		}
	}

	/**
	 * Splits the distance into per-step moves, so (0,0) to (100,50) in 10 steps gives (10,5); when
	 * integer division gives zero on both axes, (10,10) is returned; steps must not be 0.
	 */
	public static int[] computeStep(int x1, int y1, int x2, int y2, int steps)
	{
		int[] p = new int[2];
		p[0] = (x2 - x1) / steps;
		p[1] = (y2 - y1) / steps;
		if (p[0] == 0 && p[1] == 0)
		{
			p[0] = 10;
			p[1] = 10;
		}
		return p;
	}

	/**
	 * Walks backwards so removing the current record doesn't shift records not yet visited; each
	 * record's counter p[2] advances once per painted frame and indexes that type's frame table,
	 * and the record is removed when the counter reaches the table length.
	 */
	public void drawAnimations(Graphics g)
	{
		for (int i = animations.size() - 1; i >= 0; i--)
		{
			// {x,y,frame,type,facing,layer,extra}
			int[] p = (int[]) animations.elementAt(i);
			// Facing 0 draws mirrored.
			boolean reverse = p[4] == 0;
			switch (p[3])
			{
			case 22:
			{
				byte[] fa =
				{ 0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6, 6 };
				Renderer.drawFrame(92, fa[p[2]], p[0], p[1],
						SpriteData.frames92, false, false, 200, 0, 0);
				// After the 13th frame (frame 6 is held for the last 7), GameEngine.playSound is called
				// with 4.
				if (++p[2] == fa.length)
				{
					GameEngine.playSound(4);
					animations.removeElementAt(i);
				}
				break;
			}
			case 35:
			{
				short[][] rects =
				{
						{ 0, 0, 53, 88 },
						{ 53, 0, 77, 103 },
						{ 130, 0, 122, 115 },
						{ 0, 105, 142, 137 } };
				byte[] fa =
				{ 0, 1, 2, 3 };
				// The layer is hero.y + 10, so this effect is sorted against the hero by vertical
				// position.
				Renderer.drawClip(30, p[0], p[1], rects[p[2]],
						3, reverse ? (byte) 0
								: (byte) 1, hero.y + 10);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 36:
			{
				// The last frame is shown three times, holding the final image for three frames.
				byte[] fa =
				{ 0, 1, 2, 2, 2 };
				Renderer.drawRegion(41, p[0], p[1], 0, fa[p[2]] * 50, 51, 50, 3,
						(byte) 0, p[5]);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 46:
			{
				short[][] rects =
				{
						{ 0, 0, 36, 33 },
						{ 37, 0, 51, 50 },
						{ 89, 0, 42, 43 },
						{ 131, 0, 40, 43 } };
				byte[] fa =
				{ 0, 1, 2, 3 };
				Renderer.drawClip(30, p[0], p[1], rects[fa[p[2]]], 3, (byte) 0, p[5]);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 64:
			{
				short[][] rects =
				{
						{ 0, 3, 16, 16 },
						{ 18, 1, 31, 25 },
						{ 51, 0, 40, 31 } };
				byte[] fa =
				{ 0, 1, 2 };
				Renderer.drawClip(29, p[0], p[1], rects[fa[p[2]]], 3, (byte) 0, p[5]);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 65:
			{
				byte[] fa =
				{ 4, 5, 6, 7, 8 };
				Renderer.drawFrame(31, fa[p[2]],
						p[0], p[1],
						SpriteData.frames31, reverse, false, 200, 0, 0);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 66:
			{
				byte[] fa =
				{ 16, 17, 18, 19, 20 };
				Renderer.drawFrame(17, fa[p[2]
						% fa.length], p[0], p[1],
						SpriteData.enemy13Frames, reverse, false, 200, 0, 0);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 67:
			{
				byte[] fa =
				{ 0, 1, 2, 3, 4, 5, 6, 7 };
				Renderer.drawFrame(34, fa[p[2]
						% fa.length], p[0], p[1],
						SpriteData.frames34, reverse, false, 200, 0, 0);
				// 第二帧召唤出一个敌人
				if (p[2] == 1 && enemies.size() < 11)
				{
					enemies.addElement(new Actor((byte) pickRandom(waveLayout[1])));
					Actor e = (Actor) enemies.elementAt(enemies.size() - 1);
					e.x = p[0];
					e.y = p[1];
					e.setAction((byte) 11);
				}
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			case 68:
			{
				// 39 entries with frame 17 repeated, so the last image is held for 28 frames
				// before the effect is removed.
				byte[] fa =
				{ 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17,
						17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17 };
				Renderer.drawFrame(34, fa[p[2]
						% fa.length], p[0], p[1] + 5,
						SpriteData.frames34, reverse, false, 200, 0, 0);
				if (++p[2] == fa.length)
				{
					animations.removeElementAt(i);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The frame counter always starts at 0.
	 */
	public static void addAnimation(int x, int y, byte type, int facing,
			int layer, int extra)
	{
		animations.addElement(new int[]
		{ x, y, 0, type, facing, layer, extra });
	}

	/**
	 * Heals only allies whose x lies within the 240-pixel view, plus the hero, by balance stat 11;
	 * drawHud caps the hero's hp afterward.
	 */
	void healUnits()
	{
		if (allies.size() < 1)
			return;
		for (int i = 0; i < allies.size(); i++)
		{
			Actor a = (Actor) allies.elementAt(i);
			if (a.x > Collision.viewX && a.x < Collision.viewX + 240)
			{
				a.hp += engine.balance.statValue(11);
			}
		}
		hero.hp += engine.balance.statValue(11);
	}

	/**
	 * Record layout: x, y, type, direction (-1 when reversed), x and y speed, anchor x and y,
	 * frame counter, layer, and the current sprite frame that the hit tests read.
	 */
	public static void addProjectile(int x, int y, int type, boolean reverse,
			int speedX, int speedY, int anchorX, int anchorY, int frame, Vector list, int layer)
	{
		int[] shot = new int[11];
		shot[0] = x;
		shot[1] = y;
		shot[2] = type;
		shot[3] = reverse ? -1 : 1;
		shot[4] = speedX;
		shot[5] = speedY;
		shot[6] = anchorX;
		shot[7] = anchorY;
		shot[8] = frame;
		shot[9] = layer;
		shot[10] = 0;
		list.addElement(shot);
	}

	/**
	 * Draws from the end of the list; types whose counter advances here end after their frame
	 * table, while the other types loop frames with p[8] modulo the table length and are timed out
	 * by moveProjectiles.
	 */
	public void drawProjectiles(Vector from)
	{
		byte[] fa;
		for (int i = from.size() - 1; i >= 0; i--)
		{
			int[] p = (int[]) from.elementAt(i);
			// Records whose counter reached 30 are removed here before drawing.
			if (p[8] >= 30)
			{
				from.removeElementAt(i);
				break;
			}
			boolean b = p[3] == -1;
			switch (p[2])
			{
			case 2:
			case 3:
				Renderer.drawFrame(78, p[2] == 2 ? 31 : 32, p[0], p[1],
						SpriteData.ally1Frames, b, false, 200, 0, 0);
				break;
			case 4:
			case 5:
				if (p[2] == 4)
				{
					fa = new byte[]
					{ 0, 1, 2 };
				} else
				{
					fa = new byte[]
					{ 3, 4, 5 };
				}
				Renderer.drawFrame(37, fa[p[8] % 3], p[0], p[1],
						SpriteData.frames37, b, false, 200, 0, 0);
				break;
			case 20:
				Renderer.drawFrame(17, (new byte[]
				{ 14, 15 })[p[8] % 2], p[0], p[1],
						SpriteData.enemy13Frames, b, false, 200, 0, 0);
				break;
			case 21:
			case 22:
				if (p[2] == 21)
				{
					fa = new byte[]
					{ 21, 22, 23 };
				} else
				{
					fa = new byte[]
					{ 19, 20, 8 };
				}
				Renderer.drawFrame(20, fa[p[8] % 3], p[0], p[1],
						SpriteData.enemy2Frames, b, false, 200, 0, 0);
				break;
			case 23:
			{
				fa = new byte[]
				{ 14, 15, 16, 17, 14, 15, 16, 17, 14, 15, 16, 17, 6, 7, 8, 9, 6, 7, 8, 9, 6,
						7, 8, 9, 6 };
				// The chosen frame is stored in p[10] so the hit tests use the same frame as the
				// drawing.
				p[10] = fa[p[8]];
				// 到达中途时折返
				if (p[8] == 11)
				{
					p[5] = -p[5];
					p[0] = p[6];
				}
				Renderer.drawFrame(38, p[10],
						p[0],
						p[8] == fa.length - 1 ? p[7] : p[1],
						SpriteData.frames38, b, false, 200, 0, 0);
				Renderer.drawRegion(33, p[6], p[7], p[8] / 2 % 2 * 45,
						0, 45, 23, 3, (byte) 0, 20);
				// When the 25 frames finish it adds a type-24 record at (x, anchor y) to
				// enemyShots, whichever list it came from, with layer y + 1.
				if (++p[8] == fa.length)
				{
					addProjectile(p[0], p[7], 24, b, 0, 0, 0, 0,
							0, enemyShots, p[1] + 1);
					from.removeElementAt(i);
				}
				break;
			}
			case 24:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 5 };
				p[10] = fa[p[8]];
				Renderer.drawFrame(38, p[10], p[0], p[1],
						SpriteData.frames38, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 25:
				p[10] = (new byte[]
				{ 27, 28 })[p[8] % 2];
				Renderer.drawFrame(2, p[10], p[0], p[1],
						SpriteData.boss2Frames, b, false, 200, 0, 0);
				break;
			case 26:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
				p[10] = fa[p[8]];
				Renderer.drawFrame(39, p[10], p[0], p[1],
						SpriteData.frames39, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 27:
			{
				fa = new byte[]
				{ 10, 11, 12, 13 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(38, p[10], p[0], p[1],
						SpriteData.frames38, b, false, 200, 0, 0);
				break;
			}
			case 28:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 4 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(86, p[10], p[0], p[1],
						SpriteData.frames86, b, false, 200, 0, 0);
				// 播放完毕自动移除
				if (++p[8] == fa.length)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 29:
			{
				fa = new byte[]
				{ 0, 1, 3, 2, 4 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(87, p[10], p[0], p[1],
						SpriteData.frames87, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 30:
			{
				fa = new byte[]
				{ 0, 1, 2, 3 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(88, p[10], p[0], p[1],
						SpriteData.frames88, b, false, 200, 0, 0);
				// This type is removed after 8 counts, cycling its 4 frames twice.
				if (++p[8] == 8)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 31:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(89, p[10], p[0], p[1],
						SpriteData.frames89, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					from.removeElementAt(i);
				}
				break;
			}
			case 32:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(90, p[10], p[0], p[1],
						SpriteData.frames90, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					// At the end the hero gains twice balance stat 13 as mana, capped at maxMana,
					// and negative energy is raised to 0.
					int bonus = engine.balance.statValue(13);
					hero.mana += bonus * 2;
					if (hero.energy < 0)
						hero.energy = 0;
					if (hero.mana > hero.maxMana)
						hero.mana = hero.maxMana;
					from.removeElementAt(i);
				}
				break;
			}
			case 33:
			{
				fa = new byte[]
				{ 0, 1, 2, 3, 4 };
				p[10] = fa[p[8] % fa.length];
				Renderer.drawFrame(91, p[10], p[0], p[1],
						SpriteData.frames91, b, false, 200, 0, 0);
				if (++p[8] == fa.length)
				{
					// Heals when the animation finishes, not when it starts.
					healUnits();
					from.removeElementAt(i);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Moves shots each update tick; the default branch also advances p[8] and removes a record at
	 * 30, so such a shot lives 30 ticks and doesn't move on the tick it was created.
	 */
	public void moveProjectiles(Vector from)
	{
		for (int i = from.size() - 1; i >= 0; i--)
		{
			int[] p = (int[]) from.elementAt(i);
			switch (p[2])
			{
			// Types 23 and 30 move here but count their frames in drawProjectiles, so they move
			// once their first frame is drawn.
			case 23:
				if (p[8] > 0)
				{
					p[0] += p[4];
					p[1] += p[5];
				}
				break;
			// These types stay where they were created; drawProjectiles both counts their frames
			// and removes them.
			case 24:
			case 26:
			case 28:
			case 29:
			case 31:
			case 32:
			case 33:
				break;
			case 30:
				if (p[8] > 0)
				{
					p[0] += p[4];
					p[1] += p[5];
				}
				break;
			default:
				if (p[8] > 0)
				{
					p[0] += p[4];
					p[1] += p[5];
				}
				if (++p[8] == 30)
					from.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Index of the first enemy whose 10 by 10 box is on screen, or -1 when none is.
	 */
	int findUnitAt()
	{
		if(enemies.size()<1) return -1;
		for(int i = 0;i<enemies.size();i++)
		{
			Actor actor = (Actor)enemies
			.elementAt(i);
			if(Collision.onScreen(actor.x, 
					actor.y, 10, 10, 36))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first on-screen ally; if no ally is on screen the hero is tested with a 40 by
	 * 40 box, giving -2 when visible and -1 otherwise.
	 */
	int findTargetIndex()
	{
		if(allies.size()<1)
		{
			if(Collision.onScreen(hero.x, 
					hero.y, 40, 40, 36))
			{
				return -2;
			}else
			{
				return -1;
			}
		}
		for(int i = 0;i<allies.size();i++)
		{
			Actor actor = (Actor)allies
			.elementAt(i);
			if(Collision.onScreen(actor.x, 
					actor.y, 10, 10, 36))
			{
				return i;
			}
		}
		if(Collision.onScreen(hero.x, 
				hero.y, 40, 40, 36))
		{
			return -2;
		}
		return -1;
	}

	/**
	 * Hero shots against enemies. Enemies with hp ≤ 0 or in states 35, 17, 19 or 8 are skipped.
	 * Types 2–5 are consumed on a hit. Types 28–31 stay and can strike every overlapping enemy on
	 * each call. Types 2–5 take damage from unitPower for skill 1 or 7 at its current level; types
	 * 28–31 use hero.power.
	 */
	public void applyPlayerHits()
	{
		if(enemies==null)return;
		for(int i=0;i<enemies.size();i++)
		{
			Actor e = (Actor) enemies.elementAt(i);
			if(e.hp>0&&e.action!=35&&e.action!=17&&e.action!=19&&e.action!=8)
			{
				// The index steps back after a removal so the next shot isn't skipped.
				for (int j = 0; j < heroShots.size(); j++)
				{
					int[] p = (int[]) heroShots.elementAt(j);
					boolean b = p[3] == -1;
					switch (p[2])
					{
					case 2:
						if (checkCollision(p[0], p[1],
								SpriteData.ally1Frames, 31, b, e))
						{
							e.takeDamage(engine.balance.unitPower(1, LevelData.unitLevels[1]),
									0,
									false);
							heroShots.removeElementAt(j--);
						}
						break;
					// 重击
					case 3:
						if (checkCollision(p[0], p[1],
								SpriteData.ally1Frames, 32, b, e))
						{
							e.takeDamage(engine.balance.unitPower(1, LevelData.unitLevels[1]),
									3,
									true);
							heroShots.removeElementAt(j--);
						}
						break;
					case 4:
					case 5:
						if (checkCollision(p[0], p[1],
								SpriteData.frames37, 0, b, e))
						{
							e.takeDamage(engine.balance.unitPower(7, LevelData.unitLevels[7]),
									p[2] == 4 ? 0
											: 2,
									false);
							heroShots.removeElementAt(j--);
						}
						break;
					case 28:
						if (checkCollision(p[0], p[1],
								SpriteData.frames86, p[10], b, e))
						{
							// These types are not removed on a hit, so they damage every
							// overlapping enemy and can hit the same one again on the next frame.
							e.takeDamage(hero.power, 1, false);
						}
						break;
					case 29:
						if (checkCollision(p[0], p[1],
								SpriteData.frames87, p[10], b, e))
						{
							e.takeDamage(hero.power, 5, false);
						}
						break;
					case 30:
						if (checkCollision(p[0], p[1],
								SpriteData.frames88, p[10], b, e))
						{
							e.takeDamage(hero.power, 1, false);
						}
						break;
					case 31:
						if (checkCollision(p[0], p[1],
								SpriteData.frames89, p[10], b, e))
						{
							e.takeDamage(hero.power, 2, false);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Enemy shots against the hero, for a fixed 10 damage. Types 20–22 and 25–27 are consumed; type
	 * 24 stays for its whole animation.
	 */
	public void spellHits()
	{
		// Runs after applyEnemyHits in updateCollisions, so shots that already struck an ally or
		// the hero this frame are gone.
		boolean b = false;
		for(int i = 0;i<enemyShots.size();i++)
		{
			int[] p = (int[]) enemyShots.elementAt(i);
			b = p[3] == -1;
			switch(p[2])
			{
			case 20:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.enemy13Frames, 14, b, hero))
					{
						hero.takeHit(10, 
								false);
						enemyShots.removeElementAt(i--);
					}
					break;
				}
			case 21:
			case 22:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.enemy2Frames, 21, b, hero))
					{
						hero.takeHit(10,
								false);
						enemyShots.removeElementAt(i--);
					}
					break;
				}
			case 24:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.frames38, p[10], b, hero))
					{
						hero.takeHit(10, false);
					}
					break;
				}
			case 25:
			case 26:
			case 27:
				{
					if (checkCollision(p[0], p[1], p[2] == 25 ? SpriteData.boss2Frames
							: p[2] == 26 ? SpriteData.frames39 : SpriteData.frames38, p[10], b, hero))
					{
						hero.takeHit(10, false);
						enemyShots.removeElementAt(i--);
					}
					break;
				}
			default:
				break;
			}
		}
	}

	/**
	 * Enemy shots against allies that are alive, not in actions 35, 17, 19 or 8, and neither
	 * frozen nor stunned; each shot that misses the ally is also tested against the hero, so the
	 * hero takes shots here only while such an ally exists.
	 */
	public void applyEnemyHits()
	{
		if(allies==null)return;
		for (int i = 0; i < allies.size(); i++)
		{
			Actor a = (Actor) allies.elementAt(i);
			if(a.hp<=0||a.action==35
					||a.action==17
					||a.action==19
					||a.action==8) continue;
			if(a.frozenTimer>0) continue;
			if(a.stunTimer>0) continue;
			for (int j = 0; j < enemyShots.size(); j++)
			{
				int[] p = (int[]) enemyShots.elementAt(j);
				boolean b = p[3] == -1;
				switch (p[2])
				{
				case 20:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.enemy13Frames, 14, b, a))
					{
						// Ally hits always deal 10; the second argument varies by shot type, 4
						// here.
						a.takeDamage(10, 4, false);
						enemyShots.removeElementAt(j--);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.enemy13Frames, 14, b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				case 21:
				case 22:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.enemy2Frames, 21, b, a))
					{
						a.takeDamage(10, 
								p[2] == 21 ? 4 : 2,
								false);
						enemyShots.removeElementAt(j--);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.enemy2Frames, 21, b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				case 24:
				{
					// Types 24 and 26 stay when they hit an ally but are removed when they hit the
					// hero here.
					if (checkCollision(p[0], p[1],
							SpriteData.frames38, p[10], b, a))
					{
						a.takeDamage(10, 1, true);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.frames38, p[10], b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				case 25:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.boss2Frames, p[10], b, a))
					{
						a.takeDamage(10, 6, false);
						enemyShots.removeElementAt(j--);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.boss2Frames, p[10], b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				case 26:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.frames39, p[10], b, a))
					{
						a.takeDamage(10, 7, false);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.frames39, p[10], b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				case 27:
				{
					if (checkCollision(p[0], p[1],
							SpriteData.frames38, p[10], b, a))
					{
						a.takeDamage(10, 7, false);
						enemyShots.removeElementAt(j--);
					}else
					{
						if (checkCollision(p[0], p[1],
								SpriteData.frames38, p[10], b, hero))
						{
							hero.takeHit(10, 
									false);
							enemyShots.removeElementAt(j--);
						}
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * While not waiting and in state 7, selects the first track not yet done and counts a step;
	 * when every track is done, trackIndex keeps its previous value.
	 */
	public void trackState()
	{
		if(waiting)return;
		if(GameEngine.state!=7) return;
		for(int i=0;i<tracks.length;i++)
		{
			if(tracks[i]==0)
			{
				trackIndex=i;
				break;
			}
		}
		switch(trackIndex)
		{
		default:
			if(GameEngine.state==7)
			waitCounter++;
			break;
		}
	}

	/**
	 * beginWait and endWait bracket a wait: both clear the counter, and endWait also marks the
	 * selected track as done.
	 */
	public void beginWait()
	{
		waiting = true;
		waitCounter = 0;
	}

	public void endWait()
	{
		waiting = false;
		waitCounter = 0;
		tracks[trackIndex] = 1;
	}

	/**
	 * Called from paint, so while waiting the counter rises once per frame in state 7.
	 */
	public void tickWait()
	{
		if(!waiting)return;
		switch(trackIndex)
		{
		default:
			if(GameEngine.state==7)
			waitCounter++;
			break;
		}
	}

	public void onTouch(int x, int y, int t)
	{
	}

	public void onEnter()
	{
	}

	/**
	 * An empty list counts as all dead.
	 */
	public boolean allDead()
	{
		for(int i =0;i<enemies.size();i++)
		{
			if(((Actor)enemies.elementAt(i)).hp>0) return false;
		}
		return true;
	}

	/**
	 * Builds spawnCount positions, velocities and kinds around the view, spreading to the right
	 * when the hero is flipped and to the left otherwise.
	 */
	public void computeSpawns()
	{
		spawnPos = new int[spawnCount][2];
		spawnVel = new int[spawnCount][2];
		spawnKind = new byte[spawnCount];
		// 元素产生区域
		int sw = 240;
		if (hero.flipped)
		{
			spawnDir = 25;
		} else
		{
			spawnDir = -25;
			// With sw = -240, randomRange swaps the bounds and returns -240..0, placing particles
			// left of the view's left edge.
			sw = -240;
		}

		for (int i = 0; i < spawnCount; i++)
		{
			// Even slots start just above the top as a negated y; odd slots are spread over the
			// screen height.
			if (i % 2 == 0)
			{
				spawnPos[i][0] = (short) (Collision.viewX + randomRange(1,
						sw));
				spawnPos[i][1] = -(short) (Collision.viewY + randomRange(1,
						20));
			} else
			{
				spawnPos[i][0] = (short) (Collision.viewX + randomRange(20,
						sw));
				spawnPos[i][1] = (short) (Collision.viewY + randomRange(1,
						screenHeight));
			}
			// Both speeds are 27, except that x is -23 when facing left.
			spawnVel[i][0] = (byte) (2 + spawnDir);
			spawnVel[i][1] = (byte) (2 + Math.abs(spawnDir));
			// 随机类型
			spawnKind[i] = (byte) (Math.abs(random.nextInt()) % 3);
		}
	}

	public void resetLevel()
	{
		// Places the hero at x = -10 with the view at the level's left end and clears the step
		// counters.
		Collision.viewX = 0;
		hero.x = -10;
		hero.y = 263;
		trackIndex = 0;
		stepCount = 0;
		stepTimer = 0;
	}

	public void onExit()
	{
	}

	void onKey(int key, int type)
	{
	}

	/**
	 * The select key (-5) and the 5 key (53) turn the page once more than 10 intro ticks have
	 * passed; the intro ends after page 4, so pages 0..4 are shown.
	 */
	void turnIntroPage(int key)
	{
		if(!introActive)return;
		switch(key)
		{
		case -5:
		case 53:
			if(introTicks>10)
			{
				introTicks=0;introPage++;
			}
			if(introPage>4)
			{
				introActive=false;
			}
			break;
		default:
			break;
		}
	}

	public void onResume()
	{
	}

	/**
	 * Chapter 0 stage tables, indexed 0..23; stages 0, 11 and 23 have a third row, so a kind-36
	 * actor there changes form instead of being removed; any other stage returns null.
	 */
	short[][] getWaveLayoutA(int stage)
	{
		short[][] layout = null;
		switch (stage)
		{
		case 0:
			// Kind 41 is the form taken by the kind-36 actor.
			layout = new short[][]
			{ { 20, 20, 20, 20 }, { 21 }, { 41 } };
			break;
		case 1:
			layout = new short[][]
			{ { 20, 20, 20, 22 }, { 21 } };
			break;
		case 2:
			layout = new short[][]
			{ { 20, 20, 20, 20 }, { 21 } };
			break;
		case 3:
			layout = new short[][]
			{ { 20, 20, 20, 22 }, { 21 } };
			break;
		case 4:
			layout = new short[][]
			{ { 20, 20, 22 }, { 21 } };
			break;
		case 5:
			layout = new short[][]
			{ { 20, 20, 22 }, { 21 } };
			break;
		case 6:
			layout = new short[][]
			{ { 21, 22, 20 }, { 23 } };
			break;
		case 7:
			layout = new short[][]
			{ { 21, 22, 20 }, { 23 } };
			break;
		case 8:
			layout = new short[][]
			{ { 22, 21, 21 }, { 23 } };
			break;
		case 9:
			layout = new short[][]
			{ { 22, 21, 20 }, { 23 } };
			break;
		case 10:
			layout = new short[][]
			{ { 22, 21, 20 }, { 23 } };
			break;
		case 11:
			layout = new short[][]
			{ { 22, 21, 20 }, { 23 }, { 41 } };
			break;
		case 12:
			layout = new short[][]
			{ { 22, 21, 21, 21 }, { 23 } };
			break;
		case 13:
			layout = new short[][]
			{ { 22, 21, 21, 21 }, { 23 } };
			break;
		case 14:
			layout = new short[][]
			{ { 22, 21, 21, 21 }, { 23 } };
			break;
		case 15:
			layout = new short[][]
			{ { 22, 22, 21, 21, 21 }, { 23, 24 } };
			break;
		case 16:
			layout = new short[][]
			{ { 22, 22, 21, 21, 21 }, { 23, 24 } };
			break;
		case 17:
			layout = new short[][]
			{ { 23, 23, 21, 21, 21 }, { 24 } };
			break;
		case 18:
			layout = new short[][]
			{ { 23, 23, 22, 22, 21, 21, 21 }, { 24 } };
			break;
		case 19:
			layout = new short[][]
			{ { 23, 23, 22, 22, 21, 21, 21 }, { 24 } };
			break;
		case 20:
			layout = new short[][]
			{ { 23, 23, 21, 21, 21 }, { 24, 24 } };
			break;
		case 21:
			layout = new short[][]
			{ { 23, 23, 21, 21, 21 }, { 24, 24 } };
			break;
		case 22:
			layout = new short[][]
			{ { 23, 23, 21, 21, 21 }, { 24, 24 } };
			break;
		case 23:
			layout = new short[][]
			{ { 23, 23, 23, 21, 21 }, { 24, 24, 24 }, { 41 } };
			break;
		default:
			break;
		}
		return layout;
	}

	/**
	 * Chapter 1 tables, same shape as chapter 0; stages 0, 11 and 23 give the kind-36 actor forms
	 * 39, 40 and 38.
	 */
	short[][] getWaveLayoutB(int stage)
	{
		short[][] layout = null;
		switch (stage)
		{
		case 0:
			layout = new short[][]
			{ { 23, 23, 23, 23, 23 }, { 25 }, { 39 } };
			break;
		case 1:
			layout = new short[][]
			{ { 23, 23, 23, 23, 23 }, { 25 } };
			break;
		case 2:
			layout = new short[][]
			{ { 23, 23, 23, 23, 23 }, { 25 } };
			break;
		case 3:
			layout = new short[][]
			{ { 20, 20, 20, 20 }, { 25, 25 } };
			break;
		case 4:
			layout = new short[][]
			{ { 23, 23, 23, 24, 24 }, { 25, 25 } };
			break;
		case 5:
			layout = new short[][]
			{ { 23, 23, 23, 24, 24 }, { 25, 25 } };
			break;
		case 6:
			layout = new short[][]
			{ { 23, 23, 25, 24, 24 }, { 26 } };
			break;
		case 7:
			layout = new short[][]
			{ { 23, 23, 25, 24, 24 }, { 26 } };
			break;
		case 8:
			layout = new short[][]
			{ { 23, 23, 25, 24, 24 }, { 26 } };
			break;
		case 9:
			layout = new short[][]
			{ { 23, 23, 25, 25, 24 }, { 26, 26 } };
			break;
		case 10:
			layout = new short[][]
			{ { 23, 23, 25, 25, 24 }, { 26, 26 } };
			break;
		case 11:
			layout = new short[][]
			{ { 23, 23, 25, 25, 24 }, { 26, 26 }, { 40 } };
			break;
		case 12:
			layout = new short[][]
			{ { 23, 23, 25, 25, 24 }, { 26, 26 } };
			break;
		case 13:
			layout = new short[][]
			{ { 23, 23, 25, 25, 24 }, { 26, 26 } };
			break;
		case 14:
			layout = new short[][]
			{ { 25, 25, 25, 24, 24 }, { 26, 26 } };
			break;
		case 15:
			layout = new short[][]
			{ { 25, 25, 25, 24, 24 }, { 26, 26 } };
			break;
		case 16:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27 } };
			break;
		case 17:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27 } };
			break;
		case 18:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27 } };
			break;
		case 19:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27 } };
			break;
		case 20:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27, 27 } };
			break;
		case 21:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27, 27 } };
			break;
		case 22:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27, 27 } };
			break;
		case 23:
			layout = new short[][]
			{ { 26, 26, 25, 25, 24 }, { 27, 27 }, { 38 } };
			break;
		default:
			break;
		}
		return layout;
	}

	/**
	 * Chapter 2 tables; only stages 11 and 23 have the third row, both with form 39.
	 */
	short[][] getWaveLayoutC(int stage)
	{
		short[][] layout = null;
		switch (stage)
		{
		case 0:
			layout = new short[][]
			{ { 26, 26, 26, 26, 26 }, { 27 } };
			break;
		case 1:
			layout = new short[][]
			{ { 26, 26, 26, 26, 26 }, { 27 } };
			break;
		case 2:
			layout = new short[][]
			{ { 26, 26, 26, 26, 26 }, { 27 } };
			break;
		case 3:
			layout = new short[][]
			{ { 26, 26, 26, 26, 25 }, { 27, 28, 28 } };
			break;
		case 4:
			layout = new short[][]
			{ { 26, 26, 26, 26, 25 }, { 27, 28, 28 } };
			break;
		case 5:
			layout = new short[][]
			{ { 26, 26, 26, 26, 25 }, { 27, 28, 28 } };
			break;
		case 6:
			layout = new short[][]
			{ { 26, 26, 26, 26, 25 }, { 27, 28, 28 } };
			break;
		case 7:
			layout = new short[][]
			{ { 26, 26, 29, 29, 25 }, { 27, 28, 28 } };
			break;
		case 8:
			layout = new short[][]
			{ { 26, 26, 29, 29, 25 }, { 27, 28, 28 } };
			break;
		case 9:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 27, 28, 28 } };
			break;
		case 10:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 27, 28, 28 } };
			break;
		case 11:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 27, 28, 28 }, { 39 } };
			break;
		case 12:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 28, 28, 28 } };
			break;
		case 13:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 28, 28, 28 } };
			break;
		case 14:
			layout = new short[][]
			{ { 25, 25, 25, 24, 24 }, { 26, 26 } };
			break;
		case 15:
			layout = new short[][]
			{ { 25, 25, 29, 29, 25 }, { 28, 28, 28 } };
			break;
		case 16:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 17:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 18:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 19:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 20:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 21:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 22:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 } };
			break;
		case 23:
			layout = new short[][]
			{ { 25, 25, 29, 29, 26 }, { 30, 30, 28 }, { 39 } };
			break;
		default:
			break;
		}
		return layout;
	}

	/**
	 * Chapter 3 tables; stages 11 and 23 give form 37, and from stage 12 kind 32 enters the common
	 * pool.
	 */
	short[][] getWaveLayoutD(int stage)
	{
		short[][] layout = null;
		switch (stage)
		{
		case 0:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30 } };
			break;
		case 1:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30 } };
			break;
		case 2:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30 } };
			break;
		case 3:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30, 30 } };
			break;
		case 4:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30, 30 } };
			break;
		case 5:
			layout = new short[][]
			{ { 23, 26, 25, 23, 23 }, { 30, 30 } };
			break;
		case 6:
			layout = new short[][]
			{ { 23, 26, 25, 29, 29 }, { 30, 30, 31 } };
			break;
		case 7:
			layout = new short[][]
			{ { 23, 26, 25, 29, 29 }, { 30, 30, 31 } };
			break;
		case 8:
			layout = new short[][]
			{ { 26, 26, 25, 29, 29 }, { 30, 30, 31 } };
			break;
		case 9:
			layout = new short[][]
			{ { 26, 26, 25, 29, 29 }, { 30, 30, 31 } };
			break;
		case 10:
			layout = new short[][]
			{ { 26, 26, 25, 29, 29 }, { 30, 30, 31 } };
			break;
		case 11:
			layout = new short[][]
			{ { 26, 26, 25, 29, 29 }, { 30, 30, 31 }, { 37 } };
			break;
		case 12:
			layout = new short[][]
			{ { 32, 32, 29, 29, 25 }, { 30, 31, 31 } };
			break;
		case 13:
			layout = new short[][]
			{ { 32, 32, 29, 29, 25 }, { 30, 31, 31 } };
			break;
		case 14:
			layout = new short[][]
			{ { 32, 32, 29, 29, 25 }, { 30, 31, 31 } };
			break;
		case 15:
			layout = new short[][]
			{ { 32, 32, 29, 29, 25 }, { 30, 31, 31 } };
			break;
		case 16:
			layout = new short[][]
			{ { 32, 32, 29, 29, 26 }, { 31, 31, 31 } };
			break;
		case 17:
			layout = new short[][]
			{ { 32, 32, 29, 29, 26 }, { 31, 31, 31 } };
			break;
		case 18:
			layout = new short[][]
			{ { 32, 32, 25, 29, 26 }, { 31, 31, 27 } };
			break;
		case 19:
			layout = new short[][]
			{ { 32, 32, 25, 25, 28 }, { 31, 31, 27 } };
			break;
		case 20:
			layout = new short[][]
			{ { 32, 32, 25, 28, 28 }, { 31, 31, 27 } };
			break;
		case 21:
			layout = new short[][]
			{ { 32, 32, 25, 28, 28 }, { 31, 31, 27 } };
			break;
		case 22:
			layout = new short[][]
			{ { 32, 32, 25, 28, 28 }, { 31, 31, 27 } };
			break;
		case 23:
			layout = new short[][]
			{ { 32, 32, 25, 28, 28 }, { 31, 31, 27 }, { 37 } };
			break;
		default:
			break;
		}
		return layout;
	}

	/**
	 * Chapter 4 tables for levels 96..119; stages 11 and 23 give form 42, the last chapter
	 * updateSpawns selects.
	 */
	short[][] getWaveLayoutE(int stage)
	{
		short[][] layout = null;
		switch (stage)
		{
		case 0:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 1:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 2:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 3:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 4:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 5:
			layout = new short[][]
			{ { 32, 32, 27, 27, 27 }, { 31 } };
			break;
		case 6:
			layout = new short[][]
			{ { 28, 28, 32, 32, 29 }, { 31, 30 } };
			break;
		case 7:
			layout = new short[][]
			{ { 28, 28, 32, 32, 29 }, { 31, 30 } };
			break;
		case 8:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 30 } };
			break;
		case 9:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 30 } };
			break;
		case 10:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 30 } };
			break;
		case 11:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 30 }, { 42 } };
			break;
		case 12:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 30 } };
			break;
		case 13:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 35 } };
			break;
		case 14:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 34, 35 } };
			break;
		case 15:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 35, 35 } };
			break;
		case 16:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 35, 35 } };
			break;
		case 17:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 35, 35 } };
			break;
		case 18:
			layout = new short[][]
			{ { 33, 33, 30, 30, 28 }, { 35, 35 } };
			break;
		case 19:
			layout = new short[][]
			{ { 33, 33, 27, 30, 28 }, { 35, 35 } };
			break;
		case 20:
			layout = new short[][]
			{ { 33, 33, 27, 30, 28 }, { 35, 35 } };
			break;
		case 21:
			layout = new short[][]
			{ { 33, 33, 27, 30, 28 }, { 35, 35 } };
			break;
		case 22:
			layout = new short[][]
			{ { 33, 33, 27, 30, 28 }, { 35, 35 } };
			break;
		case 23:
			layout = new short[][]
			{ { 33, 33, 27, 30, 28 }, { 35, 35 }, { 42 } };
			break;
		default:
			break;
		}
		return layout;
	}
}
