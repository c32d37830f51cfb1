package engine.core;

/**
 * Base of every actor: position, stats, animation state and the hit boxes of the current frame.
 */
public class TileScanner
{
	public int x, y, spawnX, spawnY, sprite, actionStep, animFrame, speedX, speedY, hp, maxHp, power,
			defense, critChance, mana, maxMana, energy, maxEnergy, manaRate, energyRate, armor, regen, xp,
			xpToLevel, level, invulnTimer, drawX, drawY, yOffset, u, v, width, height, depthOffset, z,
			groundY;
	public short kind;
	public byte action, nextAction, direction;
	/**
	 * True when the actor is mirrored, facing smaller x.
	 */
	public boolean flipped, defeated, hasInput;
	public byte[][] actions;
	public short[][] frames;
	/**
	 * Attack box and body box of the current frame, x, y, w, h from drawX/drawY.
	 */
	public int[] boxA, boxB;

	/**
	 * boxes holds eight values a frame: the attack box, then the body box, each x, y, w, h from the
	 * anchor. A flipped box is mirrored about the anchor. Width 0 means no box.
	 */
	public static int[] frameBox(short[] boxes, int frame, boolean attack, boolean notFlipped, int[] out)
	{
		if (out == null)
			out = new int[4];
		int i = frame * 8 + (attack ? 0 : 4);
		out[0] = boxes[i];
		out[1] = boxes[i + 1];
		out[2] = boxes[i + 2];
		out[3] = boxes[i + 3];
		if (!notFlipped)
			out[0] = -(out[0] + out[2]);
		return out;
	}
}
