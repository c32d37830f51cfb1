import engine.core.Renderer;

/**
 * The player's data (static) and the balance rules (an instance, GameEngine.balance).
 */
public final class LevelData
{
	/**
	 * Drawn for each stage by entry; bonus turns it into a percent: 0 unit power, 1 unit hp, 2 the
	 * hero's regeneration, 3 score, 4 experience. Types 5 and up have no bonus.
	 */
	static int stageType;
	static int score;
	/**
	 * The unit kind on each of the keys 1–3, -1 for none.
	 */
	static byte[] hotkeys =
	{ 0, 1, 2 };
	static byte[] unitLevels =
	{ 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	/**
	 * Slot 2 holds the spell item, 8–13.
	 */
	static byte[] equipment =
	{ -1, -1, 8 };
	/**
	 * [1 + chapter][stage]: best grade + 1, 0 when never won.
	 */
	static byte[][] medals = new byte[6][24];

	static final int[] UNIT_POWER =
	{ 300, 240, 420, 540, 120, 660, 780, 900, 1350 };
	static final int[] UNIT_HP =
	{ 300, 200, 400, 500, 1200, 450, 500, 550, 800 };
	static final int[] STAGE_BONUS =
	{ 25, 25, 50, 30, 30, 0, 0, 0, 0, 0, 0 };

	/**
	 * The hero's stat table, read through statValue: 0 mana, 3 energy and 6 hp added every 20
	 * frames; 1 max mana, 5 max hp %, 7 max energy; 2 score %, 4 exp %; 8, 9, 10 and 12 the spell
	 * power of items 8, 9, 10 and 12; 11 the heal of item 11; 13 the mana of item 13.
	 */
	int[] stats = new int[14];
	/**
	 * Stats 0, 3 and 6 before the stage bonus.
	 */
	int[] regenBase = new int[3];

	static void addScore(int n)
	{
		score += n;
	}

	/**
	 * A stage type from 0 to n - 1.
	 */
	static int entry(int n)
	{
		return Game.instance.randomInt(n);
	}

	/**
	 * The unit icon: sheet 65, column kind, row grey, framed when selected.
	 */
	static void drawSkill(int x, int y, int kind, int grey, boolean selected, boolean hud)
	{
		Renderer.drawRegion(65, x, y, kind * 31, grey * 30, 30, 29, 3, (byte) 0, 200);
		if (selected)
			Renderer.drawRect((byte) 0, x, y, 32, 31, false, 3, 0xffff00, 201);
	}

	int unitPower(int kind, int lv)
	{
		return UNIT_POWER[kind] * (9 + lv) / 10;
	}

	int unitHp(int kind, int lv)
	{
		return UNIT_HP[kind] * (9 + lv) / 10;
	}

	int bonus(int type)
	{
		return STAGE_BONUS[type];
	}

	void apply(int type)
	{
		stageType = type;
	}

	/**
	 * Summon cooldown in ticks: the dearer the unit, the longer.
	 */
	int cooldownOf(int id)
	{
		return 30 + Game.skillCosts[id];
	}

	int statValue(int n)
	{
		return stats[n];
	}

	/**
	 * The spell part of the table, for the hero's level.
	 */
	void calcDamage()
	{
		int lv = Game.hero.level;
		stats[8] = 80 + 20 * lv;
		stats[9] = 70 + 15 * lv;
		stats[10] = 120 + 20 * lv;
		stats[11] = 30 + 5 * lv;
		stats[12] = 100 + 20 * lv;
		stats[13] = 5 + lv;
	}

	/**
	 * The rest of the table, for the hero's level.
	 */
	void resetStats()
	{
		int lv = Game.hero.level;
		regenBase[0] = 2 + lv / 4;
		regenBase[1] = 2 + lv / 4;
		regenBase[2] = 4 + lv;
		stats[1] = 2 * lv;
		stats[2] = 5 * lv;
		stats[4] = 5 * lv;
		stats[5] = 3 * lv;
		stats[7] = 2 * lv;
		updateStats(0, 0, stageType);
	}

	/**
	 * Stage type 2 raises the regeneration extras by its bonus, always from their base.
	 */
	void updateStats(int x, int y, int type)
	{
		for (int i = 0; i < 3; i++)
			stats[i * 3] = regenBase[i] + (type == 2 ? regenBase[i] * bonus(2) / 100 : 0);
	}
}
