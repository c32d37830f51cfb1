/*
 * Checks the engine's core rules against hand-worked numbers. Covered are the frame hit boxes,
 * overlap and on-screen tests, the camera clamp, depth-ordered drawing, the key bit mask, stage
 * balance and each kind's animation tables. Several tests write static state such as
 * Collision.viewX and GameEngine.keyFlags, so they set it first or put it back afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import engine.core.Collision;
import engine.core.Renderer;
import engine.core.TileScanner;

/**
 * The rules the jobs rest on: boxes, the view, the draw order, keys, balance and animation data.
 */
public class RulesTest
{
	/**
	 * JUnit 4 builds a new instance for each test, so each test gets a fresh Host.
	 */
	Host h = new Host();

	@Test
	public void frameBoxPicksAttackOrBodyAndMirrorsAboutTheAnchor()
	{
		// Each frame holds eight shorts: the attack box and then the body box. Frame 1 starts at
		// index 8.
		short[] boxes =
		{ 0, 0, 0, 0, 0, 0, 0, 0, 5, -10, 20, 8, -12, -50, 24, 50 };
		assertArrayEquals(new int[]
		{ 5, -10, 20, 8 }, TileScanner.frameBox(boxes, 1, true, true, null));
		// When the last flag is false, x is mirrored: -(5 + 20) = -25. The body box is symmetric,
		// so it mirrors onto itself.
		assertArrayEquals(new int[]
		{ -25, -10, 20, 8 }, TileScanner.frameBox(boxes, 1, true, false, null));
		int[] out = new int[4];
		assertSame(out, TileScanner.frameBox(boxes, 1, false, false, out));
		assertArrayEquals(new int[]
		{ -12, -50, 24, 50 }, out);
	}

	@Test
	public void attackBoxMustMeetTheBodyBox()
	{
		TileScanner atk = new TileScanner();
		TileScanner hit = new TileScanner();
		// Across x, the attack spans 100..135 and the body spans 128..152, so they overlap. At 150
		// the body spans 138..162 and misses.
		atk.boxA = new int[]
		{ 0, -50, 35, 50 };
		hit.boxB = new int[]
		{ -12, -50, 24, 50 };
		atk.drawX = 100;
		hit.drawX = 140;
		atk.drawY = hit.drawY = 200;
		assertTrue(Collision.strikes(atk, hit));
		hit.drawX = 150;
		assertFalse(Collision.strikes(atk, hit));
		hit.drawX = 140;
		// The body moves to y 210..260, below the attack's 150..200.
		hit.drawY = 260;
		assertFalse(Collision.strikes(atk, hit));
		hit.drawY = 200;
		atk.boxA = new int[4];
		assertFalse("no attack box, no hit", Collision.strikes(atk, hit));
	}

	@Test
	public void onScreenTestFollowsTheViewAndAnchor()
	{
		Collision.viewX = 300;
		// The last argument is a Graphics anchor. 40 (BOTTOM|RIGHT) puts the box at 285..295, left
		// of the view at 300. 3 (HCENTER) spans 291..301, which reaches it. At 540 the box starts
		// at the view's right edge.
		assertTrue(Collision.onScreen(300, 100, 10, 10, 36));
		assertFalse(Collision.onScreen(295, 100, 10, 10, 40));
		assertTrue(Collision.onScreen(296, 100, 10, 10, 3));
		assertFalse(Collision.onScreen(540, 100, 10, 10, 20));
		Collision.resetView();
		assertEquals(0, Collision.viewX);
	}

	@Test
	public void cameraCentresOnTheHeroWithinTheWorld()
	{
		Game.camera.follow(400, 200, false);
		Game.camera.update();
		// The view centres on the hero: 400 - 120 = 280. Near the edges it is clamped to 0 and to
		// worldWidth - 240.
		assertEquals(280, Collision.viewX);
		Game.camera.follow(840, 200, false);
		Game.camera.update();
		assertEquals(Camera.worldWidth - 240, Collision.viewX);
		Game.camera.follow(10, 200, true);
		Game.camera.update();
		assertEquals(0, Collision.viewX);
	}

	int pixel(Image img, int x, int y)
	{
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void drawsGoLowestDepthFirstShiftedByTheView()
	{
		Image img = Image.createImage(240, 320);
		Collision.viewX = 100;
		// Red at depth 5 is drawn after blue at depth 1, so it covers it. Its x of 110 minus the
		// view of 100 puts it at screen x 10..20.
		Renderer.drawRect((byte) 1, 110, 10, 10, 10, true, 20, 0xff0000, 5);
		Renderer.drawRect((byte) 1, 110, 10, 10, 10, true, 20, 0x0000ff, 1);
		Renderer.drawRegion(63, 130, 10, 0, 0, 0, 10, 20, (byte) 0, 9);
		Renderer.flush(img.getGraphics());
		assertEquals(0xff0000, pixel(img, 15, 15));
		assertEquals("a region of no width draws nothing", 0xffffff, pixel(img, 31, 15));
		// Flushes again and resets the view, because later tests read the same statics.
		Renderer.flush(img.getGraphics());
		Collision.viewX = 0;
	}

	@Test
	public void eachKeyHasItsOwnBit()
	{
		// The key mask is static, so it is cleared before this test.
		GameEngine.keyFlags = 0;
		GameEngine.pressKey(-4);
		GameEngine.pressKey(52);
		assertTrue(GameEngine.isKeyDown(-4));
		assertFalse(GameEngine.isKeyDown(54));
		assertFalse(GameEngine.isKeyDown(-3));
		GameEngine.releaseKey(-4);
		assertFalse(GameEngine.isKeyDown(-4));
		assertTrue(GameEngine.isKeyDown(52));
		assertFalse("unknown keys have no bit", GameEngine.isKeyDown(-20));
	}

	@Test
	public void stageTwoRaisesRegenerationFromItsBaseOnly()
	{
		LevelData b = h.engine.balance;
		b.updateStats(0, 0, 0);
		int base = b.statValue(6);
		// Applying stage 2 twice gives the same value as applying it once. With a base of 40 and a
		// bonus of 25, the result is 50, not 62.
		b.updateStats(0, 0, 2);
		b.updateStats(0, 0, 2);
		assertEquals(base + base * b.bonus(2) / 100, b.statValue(6));
		assertTrue(b.statValue(6) > base);
		assertTrue(b.cooldownOf(0) > 0);
	}

	@Test
	public void everyKindsRowsUseFramesItsTableHas()
	{
		Actor a = new Actor(h.game);
		int[] kinds =
		{ -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34,
				35, 36, 37, 38, 39, 40, 41, 42 };
		// kind, the last attack step that spawnHitEffects fires on
		int[] lastShotStep =
		{ 1, 5, 7, 5, 22, 4, 24, 9, 33, 4, 37, 23, 38, 20, 39, 18, 40, 6, 41, 8 };
		for (int k = 0; k < kinds.length; k++)
		{
			a.loadAnimation(kinds[k]);
			int count = a.frames[0].length / 4;
			// Each frame has four shorts in the first table and eight box shorts in the second.
			assertEquals(count * 8, a.frames[1].length);
			for (int r = 0; r < a.actions.length; r++)
			{
				byte[] row = a.actions[r];
				assertTrue("follow-up row " + row[1], a.indexOfAction(row[1], a.actions) >= 0);
				for (int i = 2; i < row.length; i++)
					assertTrue("kind " + kinds[k] + " frame " + row[i], row[i] >= -1 && row[i] < count);
			}
			assertEquals("only the castle has no walk row", kinds[k] == 36, a.indexOfAction(21, a.actions) < 0);
			// Attack actions 10 and 12 need more steps than the last step that fires a shot.
			for (int s = 0; s < lastShotStep.length; s += 2)
				if (lastShotStep[s] == kinds[k])
					for (int act = 10; act <= 12; act += 2)
						assertTrue("kind " + kinds[k] + " action " + act + " reaches step " + lastShotStep[s + 1],
								a.actions[a.indexOfAction(act, a.actions)].length - 2 > lastShotStep[s + 1]);
		}
	}
}
