import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

import engine.core.Renderer;

/**
 * The game's canvas: one tick of the current state per frame, then its paint. States: 2 ends the
 * intro, 4, 5, 6, 8, 9 set a stage up, 7 plays, 3 pauses, 15 ends a stage, 10 selects a level.
 */
public class GameEngine extends Canvas
{
	static GameEngine instance;
	static byte state;
	static byte selectedLevel;
	/**
	 * The state setState recorded, or -1 once applyState made it current.
	 */
	static byte nextState = -1;
	static int frame;
	static int keyFlags;
	static int menuIndex;
	static int menuOffset;
	static int menuTimer;
	boolean paused;
	boolean slowMotion;
	LevelData balance;

	public GameEngine()
	{
		setFullScreenMode(true);
		instance = this;
		balance = new LevelData();
		new Game();
		loadStage();
	}

	static void setState(byte s)
	{
		nextState = s;
	}

	void applyState()
	{
		Game.instance.onStateLeave(state);
		state = nextState;
		nextState = -1;
		Game.instance.onStateChange(state);
	}

	/**
	 * Sets Game.level up through states 4, 5, 6, 8, 9 and starts it in 7.
	 */
	void loadStage()
	{
		byte[] steps =
		{ 4, 5, 6, 8, 9, 7 };
		for (int i = 0; i < steps.length; i++)
		{
			setState(steps[i]);
			applyState();
		}
	}

	synchronized void tick()
	{
		if (nextState >= 0)
			applyState();
		switch (state)
		{
		case 7:
			frame++;
			Game.instance.updateGame();
			Game.hero.handleInput();
			if (Game.instance.introActive)
				Game.instance.introTicks++;
			break;
		case 15:
			// The next level after a win, the same after a loss.
			Game.instance.selectLevel(Game.instance.resultState == 3 ? Math.min(Game.level + 1, 119)
					: Game.level);
			break;
		default:
			break;
		}
	}

	protected synchronized void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (state)
		{
		case 7:
			Game.instance.paint(g, true);
			Renderer.flush(g);
			if (Game.instance.introActive)
				drawPanel(g, 0x203060, "Intro " + (Game.instance.introPage + 1) + "/5",
						"5: next page");
			break;
		case 3:
			drawPanel(g, 0x404040, "Paused", "Enter or 5: resume");
			break;
		case 10:
			drawPanel(g, 0x302010, "Level " + (selectedLevel + 1), "4/6: choose  5: play");
			g.setColor(0xffd020);
			// Stored as the grade + 1, 0 when never won.
			int medal = LevelData.medals[1 + selectedLevel / 24][selectedLevel % 24];
			for (int i = 0; i < medal - 1; i++)
				g.fillRect(90 + i * 25, 170, 12, 12);
			break;
		default:
			break;
		}
	}

	private static void drawPanel(Graphics g, int rgb, String title, String hint)
	{
		g.setColor(rgb);
		g.fillRect(20, 100, 200, 100);
		g.setColor(0xffffff);
		g.drawRect(20, 100, 199, 99);
		g.drawString(title, 120, 115, Graphics.TOP | Graphics.HCENTER);
		g.drawString(hint, 120, 145, Graphics.TOP | Graphics.HCENTER);
	}

	protected synchronized void keyPressed(int key)
	{
		switch (state)
		{
		case 7:
			Game.hero.onKeyPress(key);
			break;
		case 3:
			if (key == -5 || key == 53)
			{
				setState((byte) 7);
				applyState();
			}
			break;
		case 10:
			if (key == -3 || key == 52)
				selectedLevel = (byte) Math.max(0, selectedLevel - 1);
			else if (key == -4 || key == 54)
				selectedLevel = (byte) Math.min(119, selectedLevel + 1);
			else if (key == -5 || key == 53)
			{
				Game.level = selectedLevel;
				setState((byte) 2);
				applyState();
				loadStage();
			}
			break;
		default:
			break;
		}
	}

	protected synchronized void keyReleased(int key)
	{
		releaseKey(key);
		if (state == 7)
			Game.hero.onKeyRelease(key);
	}

	/**
	 * One keyFlags bit per key: digits 0–9 take bits 0–9, keys -1 to -7 bits 10–16.
	 */
	private static int bit(int key)
	{
		if (key >= 48 && key <= 57)
			return 1 << (key - 48);
		return key <= -1 && key >= -7 ? 1 << (9 - key) : 0;
	}

	static void pressKey(int key)
	{
		keyFlags |= bit(key);
	}

	static void releaseKey(int key)
	{
		keyFlags &= ~bit(key);
	}

	static boolean isKeyDown(int key)
	{
		return (keyFlags & bit(key)) != 0;
	}

	/**
	 * A short tone, its pitch set by id.
	 */
	static void playSound(int id)
	{
		try
		{
			Manager.playTone(60 + id * 2, 150, 80);
		} catch (Exception e)
		{
			System.out.println("sound " + id + ": " + e);
		}
	}

	/**
	 * Layer 0 darkens what is drawn so far: every second scan line black, as MIDP has no alpha.
	 */
	static void paintLayer(Graphics g, int layer)
	{
		if (layer != 0)
			return;
		g.setColor(0);
		for (int y = 0; y < 320; y += 2)
			g.fillRect(0, y, 240, 1);
	}
}
