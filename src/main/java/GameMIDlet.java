import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the engine full screen and runs the game loop.
 */
public class GameMIDlet extends MIDlet implements Runnable
{
	/**
	 * Sleep between frames, in ms.
	 */
	static int frameDelay = 70;
	GameEngine engine;
	boolean running;

	protected void startApp()
	{
		if (engine == null)
		{
			engine = new GameEngine();
			Display.getDisplay(this).setCurrent(engine);
			running = true;
			new Thread(this).start();
		}
	}

	public void run()
	{
		while (running)
		{
			engine.tick();
			engine.repaint();
			engine.serviceRepaints();
			try
			{
				Thread.sleep(frameDelay);
			} catch (InterruptedException e)
			{
				running = false;
			}
		}
	}

	protected void pauseApp()
	{
		// The loop keeps running; the host shows the canvas again on resume.
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}
}
