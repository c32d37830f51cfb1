/*
 * Each test gets a fresh Host from start, whose new GameEngine runs the stage-setup states into
 * play (state 7) on level 0 with the intro showing. Tests act only through keyPressed/keyReleased,
 * tick, paint and direct field writes, the same entry points GameMIDlet's loop uses. Static state
 * such as Game.ticks, Game.cooldowns, LevelData.score and LevelData.medals lives on between tests,
 * so a test that depends on it sets it first or compares with a value read before acting. Most
 * tests call endIntro first.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job, played through the engine as the game starts it.
 */
public class PlayTest
{
	/**
	 * Refreshed by start before every test.
	 */
	Host h;
	Game game;
	Actor hero;

	@Before
	public void start()
	{
		h = new Host();
		game = h.game;
		hero = h.hero;
	}

	void endIntro()
	{
		// Clears the flag directly instead of pressing through the five pages.
		game.introActive = false;
	}

	@Test
	public void stageLoadsWithCastleHeroAndIntro()
	{
		assertEquals(7, GameEngine.state);
		Actor castle = (Actor) game.enemies.elementAt(0);
		assertEquals(36, castle.kind);
		assertEquals(780, castle.x);
		assertEquals(10, hero.x);
		assertEquals(hero.maxHp, hero.hp);
		assertTrue(game.introActive);
		Actor second = new Actor((byte) -2);
		assertEquals("the hero kinds take no unit row", 200, second.hp);
		assertEquals(500, second.x);
	}

	@Test
	public void introTurnsFivePagesOnFireThenEnds()
	{
		// A press right after loading is refused; after that each page needs 11 frames before the
		// next press turns it.
		h.engine.keyPressed(53);
		assertEquals("a page needs more than 10 ticks", 0, game.introPage);
		for (int page = 1; page <= 5; page++)
		{
			h.frames(11);
			h.engine.keyPressed(53);
			h.engine.keyReleased(53);
			assertEquals(page, game.introPage);
		}
		assertFalse(game.introActive);
		assertEquals(1, game.enemies.size());
	}

	@Test
	public void heroWalksWhileHeldAndStopsOnRelease()
	{
		endIntro();
		// Key -4 walks right and 52 walks left and flips the hero.
		h.engine.keyPressed(-4);
		h.frames(5);
		int x = hero.x;
		assertTrue(x > 10);
		h.engine.keyReleased(-4);
		h.frames(5);
		assertEquals(x, hero.x);
		h.engine.keyPressed(52);
		h.frames(2);
		assertTrue(hero.x < x);
		assertTrue(hero.flipped);
		// Right is pressed before left is let go, so the release must fall back to the key still
		// held.
		h.engine.keyPressed(-4);
		h.engine.keyReleased(52);
		x = hero.x;
		h.frames(3);
		assertTrue("idle with right still held walks right", hero.x > x);
	}

	@Test
	public void summonPaysManaAndIsRefusedOnCooldownOrShortMana()
	{
		endIntro();
		// Key 49 summons the unit on hotkey 0, which costs 10 mana here: 15 leaves 5, and 9 is one
		// short.
		hero.mana = 15;
		h.engine.keyPressed(49);
		assertEquals(1, game.allies.size());
		assertEquals(5, hero.mana);
		assertEquals(h.engine.balance.cooldownOf(0), Game.cooldowns[0]);
		hero.mana = 50;
		h.engine.keyPressed(49);
		assertEquals("cooling down", 1, game.allies.size());
		Game.cooldowns[0] = 0;
		hero.mana = 9;
		h.engine.keyPressed(49);
		assertEquals("mana short", 1, game.allies.size());
		hero.mana = 50;
		// Key 50 summons kind 1; at unit level 1, unitHp gives 300 for kind 0 and 200 for kind 1,
		// so the two maxHp differ.
		h.engine.keyPressed(50);
		Actor a0 = (Actor) game.allies.elementAt(0);
		Actor a1 = (Actor) game.allies.elementAt(1);
		assertEquals(1, a1.kind);
		assertNotEquals(a0.maxHp, a1.maxHp);
		h.frames(3);
		assertTrue("the HUD counts the cooldown down", Game.cooldowns[1] < h.engine.balance.cooldownOf(1));
	}

	@Test
	public void castNeedsEnergyAndFiresItemEightsSpell()
	{
		endIntro();
		// With no energy the cast is refused and only the action changes; with 30 it costs 20,
		// leaving 10.
		hero.energy = 0;
		h.engine.keyPressed(53);
		assertEquals(9, hero.nextAction);
		// Placed 110 px ahead so the spell of item 8, equipment slot 2, can reach it.
		Actor e = h.enemy(20, hero.x + 110, hero.y);
		hero.energy = 30;
		h.engine.keyPressed(53);
		assertEquals(10, hero.energy);
		boolean fired = false;
		for (int i = 0; i < 10; i++)
		{
			h.frames(1);
			fired |= Game.heroShots.size() > 0 && ((int[]) Game.heroShots.elementAt(0))[2] == 28;
		}
		assertTrue(fired);
		assertEquals(h.engine.balance.statValue(8), hero.power);
		assertTrue(e.hp < e.maxHp);
		// Damage comes in whole hits of the hero's power, which the cast sets to stat 8.
		assertEquals(0, (e.maxHp - e.hp) % hero.power);
	}

	@Test
	public void wavesComeFromTheLayoutAfterFourSeconds()
	{
		endIntro();
		// Ticks are set directly to reach wave times without running the frames between.
		Game.ticks = 0;
		h.engine.tick();
		assertEquals(1, game.enemies.size());
		Game.ticks = 60;
		h.engine.tick();
		assertEquals(2, game.enemies.size());
		int kind = ((Actor) game.enemies.elementAt(1)).kind;
		assertTrue(kind == 20 || kind == 21);
		Game.ticks = 2400;
		h.engine.tick();
		assertEquals("three a wave after 4:00", 5, game.enemies.size());
	}

	@Test
	public void unitsStrikeEnemiesAndShotsHit()
	{
		endIntro();
		hero.mana = 50;
		h.engine.keyPressed(50);
		Actor ally = (Actor) game.allies.elementAt(0);
		// The ally is placed 15 px from the enemy, close enough for its strikes as well as its
		// shots.
		ally.x = 400;
		ally.y = 200;
		Actor e = h.enemy(20, 415, 200);
		boolean fired = false;
		// An enemy in its heavy attack (action 12) ignores a hit, so wait for one that lands.
		for (int i = 0; i < 60 && !(fired && e.hp < e.maxHp); i++)
		{
			h.engine.tick();
			fired |= Game.heroShots.size() > 0;
			h.paint();
		}
		assertTrue("the kind-1 unit shoots", fired);
		assertTrue(e.hp < e.maxHp);
		assertEquals(0, (e.maxHp - e.hp) % ally.power);
		Game.heroShots.removeAllElements();

		Actor target = h.enemy(21, 600, 190);
		h.engine.tick();
		// No tick follows, so hits are resolved during paint; the shot deals unitPower(1, 1) = 240
		// * 10 / 10 = 240 and is removed.
		Game.addProjectile(600, 172, 2, false, 20, 0, 0, 0, 0, Game.heroShots, 191);
		h.paint();
		assertEquals(h.engine.balance.unitPower(1, 1), target.maxHp - target.hp);
		assertEquals(0, Game.heroShots.size());

		int hp = hero.hp;
		Game.addProjectile(hero.x, hero.y - 2, 20, true, -10, 0, 0, 0, 0, Game.enemyShots, 201);
		h.paint();
		assertTrue(hero.hp < hp);
		assertEquals(0, Game.enemyShots.size());

		// With no unit out and the earlier hit's invulnerability cleared, only the hero can take
		// the boss shot.
		game.allies.removeAllElements();
		hero.invulnTimer = 0;
		hp = hero.hp;
		Game.addProjectile(hero.x, hero.y - 2, 27, true, -15, 0, 0, 0, 0, Game.enemyShots, 201);
		h.paint();
		assertTrue("a boss shot hits the hero with no unit out", hero.hp < hp);
		assertEquals(0, Game.enemyShots.size());
	}

	@Test
	public void killsGiveExperienceAndLevelUpFreezes()
	{
		endIntro();
		int level = hero.level;
		int score = LevelData.score;
		// One xp short, so one kill levels up; xp restarts at 0 and a 7-frame freeze begins.
		hero.xp = hero.xpToLevel - 1;
		Actor e = h.enemy(20, 500, 200);
		e.takeDamage(e.hp, 0, false);
		assertEquals(level + 1, hero.level);
		assertEquals(0, hero.xp);
		assertEquals(18, hero.nextAction);
		assertEquals(7, game.pauseTimer);
		assertTrue(LevelData.score > score);
		Actor walker = h.enemy(20, 600, 200);
		h.frames(3);
		assertEquals("frozen while pauseTimer runs", 600, walker.x);
	}

	@Test
	public void fallenCastleBecomesBossThatFires()
	{
		endIntro();
		hero.mana = 50;
		h.engine.keyPressed(50);
		Actor shooter = (Actor) game.allies.elementAt(0);
		// Near the castle at 780, so the unit's shots can reach the boss it becomes.
		shooter.x = 700;
		Actor castle = (Actor) game.enemies.elementAt(0);
		castle.takeDamage(castle.hp, 0, false);
		for (int i = 0; i < 30 && castle.kind == 36; i++)
			h.frames(1);
		assertSame(castle, game.enemies.elementAt(0));
		assertEquals(41, castle.kind);
		assertEquals(3000, castle.hp);
		assertNotEquals("the boss has a frame of its own", -1, castle.animFrame);
		boolean fired = false, shot = false;
		for (int i = 0; i < 60 && !(fired && shot); i++)
		{
			h.engine.tick();
			shot |= Game.heroShots.size() > 0;
			h.paint();
			for (int j = 0; j < Game.enemyShots.size(); j++)
				fired |= ((int[]) Game.enemyShots.elementAt(j))[2] == 27;
		}
		assertTrue(fired);
		assertTrue("the unit's shot meets the boss", shot && Game.heroShots.isEmpty());
	}

	@Test
	public void winningScoresKeepsTheMedalAndOffersTheNextLevel()
	{
		endIntro();
		// Row 1 is chapter 0 (1 + 0 / 24). With every enemy gone the stage is won: resultState 3,
		// 2000 points, and three medals stored as 4.
		LevelData.medals[1][0] = 0;
		int score = LevelData.score;
		game.enemies.removeAllElements();
		for (int i = 0; i < 300 && GameEngine.state == 7; i++)
			h.frames(1);
		assertEquals(3, game.resultState);
		assertEquals(score + 2000, LevelData.score);
		assertEquals("three medals, stored + 1", 4, LevelData.medals[1][0]);
		// State 15 picks Math.min(0 + 1, 119) = 1 after the win and opens the level select.
		h.frames(1);
		assertEquals(10, GameEngine.state);
		assertEquals(1, GameEngine.selectedLevel);
	}

	@Test
	public void enemyPastTheLeftEdgeKillsTheHeroAndLosesTheStage()
	{
		endIntro();
		// An enemy past the left edge zeroes the hero's hp; the loss (resultState 2) then offers
		// level 0 again.
		h.enemy(20, -15, 200);
		h.frames(1);
		assertTrue("zeroed, bar the regeneration of this frame", hero.hp <= h.engine.balance.statValue(6));
		for (int i = 0; i < 100 && GameEngine.state == 7; i++)
			h.frames(1);
		assertEquals(2, game.resultState);
		assertTrue(hero.defeated);
		assertEquals(70, GameMIDlet.frameDelay);
		h.frames(1);
		assertEquals(10, GameEngine.state);
		assertEquals("the same level again", 0, GameEngine.selectedLevel);
	}

	@Test
	public void levelSelectChoosesAndStartsAStage()
	{
		// Level select starts on 5; right, left, left gives 5 + 1 - 2 = 4, and fire loads it with
		// no intro.
		game.selectLevel(5);
		assertEquals(10, GameEngine.state);
		h.engine.keyPressed(-4);
		h.engine.keyPressed(-3);
		h.engine.keyPressed(-3);
		h.paint();
		h.engine.keyPressed(-5);
		assertEquals(4, Game.level);
		assertEquals(7, GameEngine.state);
		assertFalse("the intro shows on the first stage only", game.introActive);
		assertEquals(36, ((Actor) game.enemies.elementAt(0)).kind);
		assertEquals(10, hero.x);
	}

	@Test
	public void softKeyPausesAndFireResumes()
	{
		endIntro();
		Actor e = h.enemy(20, 500, 200);
		// The pause key waits for the next tick to take effect, while fire resumes at once because
		// keyPressed applies the state itself.
		h.engine.keyPressed(-6);
		h.frames(1);
		assertEquals(3, GameEngine.state);
		int ticks = Game.ticks;
		h.frames(5);
		// In state 3 tick runs no game update, so neither enemies nor Game.ticks move.
		assertEquals(500, e.x);
		assertEquals(ticks, Game.ticks);
		h.engine.keyPressed(-5);
		assertEquals(7, GameEngine.state);
		h.frames(1);
		assertEquals(ticks + 1, Game.ticks);
	}
}
