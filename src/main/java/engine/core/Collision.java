package engine.core;

/**
 * Box tests, and the view's origin in the world.
 */
public final class Collision
{
	public static int viewX;
	public static int viewY;

	/**
	 * A box of zero or negative size touches nothing.
	 */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2
				&& y2 < y1 + h1;
	}

	/**
	 * The attacker's attack box against the defender's body box, each at its drawX/drawY.
	 */
	public static boolean strikes(TileScanner atk, TileScanner hit)
	{
		int[] a = atk.boxA;
		int[] b = hit.boxB;
		return intersects(atk.drawX + a[0], atk.drawY + a[1], a[2], a[3], hit.drawX + b[0],
				hit.drawY + b[1], b[2], b[3]);
	}

	/**
	 * True when the anchored box lies at least partly inside the 240×320 view.
	 */
	public static boolean onScreen(int x, int y, int w, int h, int anchor)
	{
		return intersects(Renderer.left(x, w, anchor), Renderer.top(y, h, anchor), w, h, viewX, viewY,
				240, 320);
	}

	/**
	 * Puts the view back at the world's origin for a new stage.
	 */
	public static void resetView()
	{
		viewX = 0;
		viewY = 0;
	}
}
