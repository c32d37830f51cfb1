/**
 * Animation rows and frame tables. An action row is {action, follow-up, frame...}; a frame table
 * holds [0] each frame's cell in its sheet (x, y, w, h) and [1] each frame's attack box and body box
 * (x, y, w, h from the anchor). The art is a blank placeholder, so every cell of a table is alike.
 */
public final class SpriteData
{
	static final short[] BODY =
	{ -12, -50, 24, 50 };
	static final short[] CASTLE_BODY =
	{ -40, -100, 80, 160 };
	static final short[] MELEE =
	{ 0, -50, 35, 50 };
	static final short[] SHOT =
	{ -20, -30, 40, 60 };

	/**
	 * count frames of one w × h cell and one body box; frame melee strikes with MELEE, and the frames
	 * from firstShot on are shots that hit with SHOT, drawn 20 × 12 in an actor's table.
	 */
	static short[][] table(int count, int w, int h, short[] body, int melee, int firstShot)
	{
		short[][] t = new short[2][];
		t[0] = new short[count * 4];
		t[1] = new short[count * 8];
		for (int f = 0; f < count; f++)
		{
			boolean small = firstShot > 0 && f >= firstShot;
			t[0][f * 4 + 2] = (short) (small ? 20 : w);
			t[0][f * 4 + 3] = (short) (small ? 12 : h);
			short[] hit = f == melee ? MELEE : f >= firstShot ? SHOT : null;
			for (int i = 0; i < 4; i++)
			{
				if (hit != null)
					t[1][f * 8 + i] = hit[i];
				if (body != null)
					t[1][f * 8 + 4 + i] = body[i];
			}
		}
		return t;
	}

	static final byte[][] heroActions =
	{
			{ 9, 9, 0, 1 },
			{ 21, 21, 2, 3, 4, 3 },
			{ 10, 9, 5, 5, 6, 6, 7, 7 },
			{ 17, 9, 8, 8, 8 },
			{ 18, 9, 9, 9, 9, 9 },
			{ 8, 19, 8, 8, 8, 8 },
			{ 19, 19, 10 } };
	static final short[][] heroFrames = table(11, 36, 56, BODY, -1, 11);

	/**
	 * Walk, attack (frame 6 strikes), a pause that walks on when nothing is in reach, hurt, stun,
	 * knock-back, summoned, dying and gone.
	 */
	static final byte[][] UNIT_ACTIONS =
	{
			{ 21, 21, 0, 1, 2, 3 },
			{ 10, 38, 4, 4, 5, 5, 6, 6, 7, 7, 4, 4 },
			{ 12, 38, 4, 5, 5, 6, 6, 6, 7, 7, 7, 4 },
			{ 38, 21, 0, 0, 0, 0 },
			{ 17, 21, 8, 8 },
			{ 35, 35, 8 },
			{ 43, 21, 8, 8, 8, 8, 8, 8 },
			{ 58, 21, 8, 8, 8 },
			{ 11, 21, 9, 9, 9 },
			{ 8, 19, 10, 10, 10, 10, 10, 10 },
			{ 19, 19, -1 } };
	static final short[][] UNIT_FRAMES = table(11, 36, 50, BODY, 6, 11);

	/**
	 * The unit rows with attacks of 24 steps, for the bosses' shots and summons.
	 */
	static final byte[][] BOSS_ACTIONS =
	{
			UNIT_ACTIONS[0],
			{ 10, 38, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 4, 4, 4, 4, 4, 4, 4, 4 },
			{ 12, 38, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4, 4, 4 },
			UNIT_ACTIONS[3], UNIT_ACTIONS[4], UNIT_ACTIONS[5], UNIT_ACTIONS[6], UNIT_ACTIONS[7],
			UNIT_ACTIONS[8], UNIT_ACTIONS[9], UNIT_ACTIONS[10] };
	static final short[][] BOSS_FRAMES = table(11, 70, 90, BODY, 6, 11);

	static final byte[][] ally0Actions = UNIT_ACTIONS, ally1Actions = UNIT_ACTIONS,
			ally2Actions = UNIT_ACTIONS, ally3Actions = UNIT_ACTIONS, ally4Actions = UNIT_ACTIONS,
			ally5Actions = UNIT_ACTIONS, ally6Actions = UNIT_ACTIONS, ally7Actions = UNIT_ACTIONS,
			ally8Actions = UNIT_ACTIONS;
	static final short[][] ally0Frames = UNIT_FRAMES, ally2Frames = UNIT_FRAMES,
			ally3Frames = UNIT_FRAMES, ally4Frames = UNIT_FRAMES, ally5Frames = UNIT_FRAMES,
			ally6Frames = UNIT_FRAMES, ally7Frames = UNIT_FRAMES, ally8Frames = UNIT_FRAMES;
	/**
	 * Frames 31 and 32 are the unit's shots.
	 */
	static final short[][] ally1Frames = table(33, 36, 50, BODY, 6, 31);

	static final byte[][] enemy0Actions = UNIT_ACTIONS, enemy1Actions = UNIT_ACTIONS,
			enemy2Actions = UNIT_ACTIONS, enemy3Actions = UNIT_ACTIONS, enemy4Actions = UNIT_ACTIONS,
			enemy5Actions = UNIT_ACTIONS, enemy6Actions = UNIT_ACTIONS, enemy7Actions = UNIT_ACTIONS,
			enemy8Actions = UNIT_ACTIONS, enemy9Actions = UNIT_ACTIONS, enemy10Actions = UNIT_ACTIONS,
			enemy11Actions = UNIT_ACTIONS, enemy12Actions = UNIT_ACTIONS,
			enemy13Actions = UNIT_ACTIONS, enemy14Actions = UNIT_ACTIONS,
			enemy15Actions = UNIT_ACTIONS;
	static final short[][] enemy0Frames = UNIT_FRAMES, enemy1Frames = UNIT_FRAMES,
			enemy3Frames = UNIT_FRAMES, enemy4Frames = UNIT_FRAMES, enemy5Frames = UNIT_FRAMES,
			enemy6Frames = UNIT_FRAMES, enemy7Frames = UNIT_FRAMES, enemy8Frames = UNIT_FRAMES,
			enemy9Frames = UNIT_FRAMES, enemy10Frames = UNIT_FRAMES, enemy11Frames = UNIT_FRAMES,
			enemy12Frames = UNIT_FRAMES, enemy14Frames = UNIT_FRAMES, enemy15Frames = UNIT_FRAMES;
	/**
	 * Frames 19 to 23 are the shots of enemy kind 22 and of kind 24.
	 */
	static final short[][] enemy2Frames = table(24, 36, 50, BODY, 6, 19);
	/**
	 * Frames 14 and 15 are kind 33's shot, 16 to 20 its burst.
	 */
	static final short[][] enemy13Frames = table(21, 36, 50, BODY, 6, 14);

	/**
	 * 0–3 standing, 4–11 the damage overlays, 12–23 falling, 24–25 hit, 26–27 the back layer.
	 * Gone (19) is not drawn and holds frame 0, which the boss that the castle may turn into has too.
	 */
	static final byte[][] castleActions =
	{
			{ 9, 9, 0, 1, 2, 3 },
			{ 17, 9, 24, 25 },
			{ 8, 19, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 },
			{ 19, 19, 0 } };
	static final short[][] castleFrames = table(28, 100, 100, CASTLE_BODY, -1, 28);

	static final byte[][] boss0Actions = BOSS_ACTIONS, boss1Actions = BOSS_ACTIONS,
			boss2Actions = BOSS_ACTIONS, boss3Actions = BOSS_ACTIONS, boss4Actions = BOSS_ACTIONS,
			boss5Actions = BOSS_ACTIONS;
	static final short[][] boss0Frames = BOSS_FRAMES, boss1Frames = BOSS_FRAMES,
			boss3Frames = BOSS_FRAMES, boss4Frames = BOSS_FRAMES, boss5Frames = BOSS_FRAMES;
	/**
	 * Frame 17 is the icon, 27 and 28 the shot.
	 */
	static final short[][] boss2Frames = table(29, 70, 90, BODY, 6, 27);

	// Shots, which hit on every frame, and effects, which never do.
	static final short[][] frames31 = table(9, 40, 40, null, -1, 9);
	static final short[][] frames34 = table(19, 50, 50, null, -1, 19);
	static final short[][] frames37 = table(6, 30, 30, null, -1, 0);
	static final short[][] frames38 = table(18, 40, 60, null, -1, 0);
	static final short[][] frames39 = table(12, 60, 40, null, -1, 0);
	static final short[][] frames86 = table(5, 80, 60, null, -1, 0);
	static final short[][] frames87 = table(5, 40, 90, null, -1, 0);
	static final short[][] frames88 = table(4, 60, 60, null, -1, 0);
	static final short[][] frames89 = table(11, 80, 60, null, -1, 0);
	static final short[][] frames90 = table(11, 40, 40, null, -1, 11);
	static final short[][] frames91 = table(5, 60, 60, null, -1, 5);
	static final short[][] frames92 = table(7, 50, 50, null, -1, 7);
}
