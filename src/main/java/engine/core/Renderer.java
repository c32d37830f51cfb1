/*
 * Queues sprite regions, digit strings and rectangles during a frame and paints them together in
 * one pass. Every public draw call turns its anchor into a top-left corner through left and top,
 * then hands the result to queue, which keeps the list sorted by depth. flush must run once per
 * frame after all draw calls: it shifts each entry by Collision.viewX/viewY, paints it and empties
 * the list. Images load on first use and stay cached for the program's life.
 */
package engine.core;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draw calls are queued with a depth in world coordinates; flush draws them, lowest depth first
 * and in call order within a depth, shifted by the view. Images are the resources /id.png.
 */
public final class Renderer
{
	/**
	 * Indexed by image id, so ids must be 0 to 127; a larger id throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Image[] images = new Image[128];
	private static final Vector queue = new Vector();

	/**
	 * A queued call: an image region when image is set, otherwise a rectangle in rgb, filled or
	 * outlined as fill says; x and y are already the top-left corner in world coordinates.
	 */
	private static final class Draw
	{
		Image image;
		int x, y, sx, sy, w, h, transform, depth, rgb;
		boolean fill;
	}

	/**
	 * A missing resource throws a RuntimeException rather than being skipped, so a wrong id stops
	 * the frame.
	 */
	static Image image(int id)
	{
		if (images[id] == null)
		{
			try
			{
				images[id] = Image.createImage("/" + id + ".png");
			} catch (IOException e)
			{
				throw new RuntimeException("image " + id + ": " + e);
			}
		}
		return images[id];
	}

	/**
	 * HCENTER is tested first and wins if RIGHT is also set; for x 100 and w 30, HCENTER gives 85,
	 * RIGHT 70, any other anchor 100.
	 */
	static int left(int x, int w, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
			return x - w / 2;
		return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	/**
	 * Same rule vertically: VCENTER wins over BOTTOM; for y 200 and h 50, BOTTOM gives 150.
	 */
	static int top(int y, int h, int anchor)
	{
		if ((anchor & Graphics.VCENTER) != 0)
			return y - h / 2;
		return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	/**
	 * A zero- or negative-size call returns a blank Draw that is never queued, so callers can
	 * still set fields on it. The scan walks back over entries with a greater depth only, so equal
	 * depths keep call order: depths 100, 200, 200 plus a new 150 stop at index 1.
	 */
	private static Draw queue(Image image, int x, int y, int sx, int sy, int w, int h, int anchor,
			int transform, int depth)
	{
		Draw d = new Draw();
		if (w <= 0 || h <= 0)
			return d;
		d.image = image;
		d.x = left(x, w, anchor);
		d.y = top(y, h, anchor);
		d.sx = sx;
		d.sy = sy;
		d.w = w;
		d.h = h;
		d.transform = transform;
		d.depth = depth;
		int i = queue.size();
		while (i > 0 && ((Draw) queue.elementAt(i - 1)).depth > depth)
			i--;
		queue.insertElementAt(d, i);
		return d;
	}

	/**
	 * Both flips make a 180° turn; flipY alone is mirror plus 180°, which is a vertical flip.
	 */
	private static int transform(boolean flipX, boolean flipY)
	{
		if (flipX)
			return flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
		return flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
	}

	/**
	 * frames[0] holds each frame's cell, x, y, w, h in the sheet; the cell stands on (x, y), centred.
	 */
	public static void drawFrame(int img, int frame, int x, int y, short[][] frames, boolean flipX,
			boolean flipY, int depth, int dx, int dy)
	{
		short[] c = frames[0];
		int i = frame * 4;
		// dx and dy move the anchor point without changing the cell.
		queue(image(img), x + dx, y + dy, c[i], c[i + 1], c[i + 2], c[i + 3],
				Graphics.BOTTOM | Graphics.HCENTER, transform(flipX, flipY), depth);
	}

	/**
	 * transform 0 draws as stored, any other value mirrored.
	 */
	public static void drawRegion(int img, int x, int y, int sx, int sy, int w, int h, int anchor,
			byte transform, int depth)
	{
		queue(image(img), x, y, sx, sy, w, h, anchor, transform(transform != 0, false), depth);
	}

	public static void drawImage(int img, int x, int y, int anchor, byte transform, int depth)
	{
		Image i = image(img);
		drawRegion(img, x, y, 0, 0, i.getWidth(), i.getHeight(), anchor, transform, depth);
	}

	public static void drawClip(int img, int x, int y, short[] rect, int anchor, byte transform, int depth)
	{
		drawRegion(img, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
	}

	/**
	 * Digits are the cells of row sy, digitW apart; '/' is the cell after 9. The anchor places the
	 * whole text.
	 */
	private static void drawText(int img, int slashImg, String text, int x, int y, int w, int gap,
			int h, int sy, int anchor, int depth)
	{
		int n = text.length();
		// The width covers n cells and n - 1 gaps: "12/3" with w 8 and gap 0 is 32 wide, so
		// HCENTER at x 100 starts at 84.
		int left = left(x, n * w + (n - 1) * gap, anchor);
		int top = top(y, h, anchor);
		for (int i = 0; i < n; i++)
		{
			char c = text.charAt(i);
			// Any other character, such as a minus sign, falls outside 0–10 and is not drawn but
			// still takes its slot.
			int cell = c == '/' ? 10 : c - '0';
			if (cell >= 0 && cell <= 10)
				queue(image(c == '/' ? slashImg : img), left + i * (w + gap), top, cell * w, sy, w, h,
						Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE, depth);
		}
	}

	public static void drawNumber(int img, int value, int x, int y, int digitW, int gap, int anchor,
			int depth, int digitH, int sy, boolean whole)
	{
		drawText(img, img, String.valueOf(value), x, y, digitW, gap, digitH, sy, anchor, depth);
	}

	/**
	 * Zero-padded to digits places.
	 */
	public static void drawNumberPadded(int img, int value, int x, int y, int digitW, int gap,
			int anchor, int depth, int digitH, int sy, boolean whole, int digits)
	{
		String text = String.valueOf(value);
		// Value 7 with digits 3 becomes "007"; a longer value is drawn in full, not cut.
		while (text.length() < digits)
			text = "0" + text;
		drawText(img, img, text, x, y, digitW, gap, digitH, sy, anchor, depth);
	}

	public static void drawDigits(int img, int value, int x, int y, int w, int h, int depth,
			int anchor, int sy)
	{
		drawText(img, img, String.valueOf(value), x, y, w, 0, h, sy, anchor, depth);
	}

	/**
	 * "n/d", the slash from img2.
	 */
	public static void drawFraction(int img, int img2, int n, int d, int x, int y, int w, int h,
			int depth, int anchor, int sy)
	{
		drawText(img, img2, n + "/" + d, x, y, w, 0, h, sy, anchor, depth);
	}

	public static void drawRect(byte type, int x, int y, int w, int h, boolean fill, int anchor,
			int rgb, int depth)
	{
		// The outline is drawn at w - 1 by h - 1 in flush, so filled or not the rectangle covers
		// the same w × h pixels.
		Draw d = queue(null, x, y, 0, 0, w, h, anchor, Sprite.TRANS_NONE, depth);
		d.rgb = rgb;
		d.fill = fill;
	}

	/**
	 * Draws and empties the queue.
	 */
	public static void flush(Graphics g)
	{
		for (int i = 0; i < queue.size(); i++)
		{
			Draw d = (Draw) queue.elementAt(i);
			// Queued positions are world coordinates, so anything meant to stay fixed on screen
			// has to be queued with the view origin added.
			int x = d.x - Collision.viewX;
			int y = d.y - Collision.viewY;
			if (d.image == null)
			{
				g.setColor(d.rgb);
				if (d.fill)
					g.fillRect(x, y, d.w, d.h);
				else
					g.drawRect(x, y, d.w - 1, d.h - 1);
			} else
				g.drawRegion(d.image, d.sx, d.sy, d.w, d.h, d.transform, x, y,
						Graphics.TOP | Graphics.LEFT);
		}
		// Without emptying, the next frame would draw this frame's calls again beneath its own.
		queue.removeAllElements();
	}
}
