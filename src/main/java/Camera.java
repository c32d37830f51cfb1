import javax.microedition.lcdui.Graphics;

import engine.core.Collision;

/**
 * The view over the stage, and the stage's bounds.
 */
public final class Camera
{
	static int worldWidth = 850;
	/**
	 * Right edge for the hero and enemies.
	 */
	static int maxX = 850;
	/**
	 * Actors are held to 2 * minY <= y < maxY, the field above the 88-px HUD panel.
	 */
	static int minY = 60;
	static int maxY = 232;
	/**
	 * Counts down from a stage load; the backdrop rises out of black meanwhile.
	 */
	static int fadeTimer;
	int width;
	int height;
	int targetX;

	Camera(int w, int h, Game game)
	{
		width = w;
		height = h;
	}

	void load(int level)
	{
		fadeTimer = 10;
		targetX = 0;
	}

	/**
	 * Aims the view at the hero's centre.
	 */
	void follow(int x, int y, boolean flipped)
	{
		targetX = x - width / 2;
	}

	void update()
	{
		Collision.viewX = Math.max(0, Math.min(targetX, worldWidth - width));
		Collision.viewY = 0;
		if (fadeTimer > 0)
			fadeTimer--;
	}

	/**
	 * The stage art is missing: sky and ground in plain colours, with a post every 100 px of the
	 * world so the scrolling shows.
	 */
	void draw(Graphics g, boolean sky, boolean ground)
	{
		if (sky)
		{
			g.setColor(0x406080);
			g.fillRect(0, 0, width, 140);
		}
		if (ground)
		{
			g.setColor(0x305020);
			g.fillRect(0, 140, width, height - 140);
			g.setColor(0x203010);
			for (int wx = 0; wx <= worldWidth; wx += 100)
				g.fillRect(wx - Collision.viewX, 150, 3, 70);
		}
		if (fadeTimer > 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, width, height * fadeTimer / 10);
		}
	}
}
