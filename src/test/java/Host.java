import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless device once, then a fresh engine on stage 0 for each test, the way
 * GameMIDlet does, and runs frames of it onto an off-screen 240×320 image.
 */
class Host
{
	static boolean started;
	GameEngine engine;
	Game game;
	Actor hero;
	Image screen;

	Host()
	{
		if (!started)
		{
			Headless.main(new String[]
			{ "--rms", "memory" });
			started = true;
		}
		Game.level = 0;
		GameEngine.nextState = -1;
		engine = new GameEngine();
		game = Game.instance;
		hero = Game.hero;
		screen = Image.createImage(240, 320);
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			engine.tick();
			paint();
		}
	}

	void paint()
	{
		engine.paint(screen.getGraphics());
	}

	Actor enemy(int kind, int x, int y)
	{
		Actor e = new Actor((byte) kind);
		e.x = x;
		e.y = y;
		game.enemies.addElement(e);
		return e;
	}
}
