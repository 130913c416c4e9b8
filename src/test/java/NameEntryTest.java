/*
 * Forces a score into the table by setting scoreTarget, types a name letter by letter with LEFT,
 * RIGHT and FIRE, and checks the table in memory and in the record store. A second round ends with
 * no letters typed and stores a blank name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameEntryTest
{
	/**
	 * Plays a round, sets the pending score and spends every shot, then waits for name entry to
	 * settle.
	 */
	private static void enterHighscore(int score)
	{
		Game.play();
		Game.set("GameWorld", "scoreTarget", score);
		Game.spendShots();
		Game.waitFor("name entry opens", 20000, () -> Game.window() == 4);
		Game.idle();
	}

	private static String typed()
	{
		// typedName holds more characters than the name, and only the first letterCount of them
		// are typed.
		return Game.get("MenuWindow", "typedName").toString().substring(0, Game.integer("MenuWindow", "letterCount"));
	}

	@Test
	public void lettersDeleteAndEndStoreTheNameAtItsRank() throws Exception
	{
		Game.start();
		enterHighscore(12000);
		// Two RIGHTs move from A to C and FIRE types C. LEFT moves back to B and FIRE types it,
		// which gives "CB".
		Game.menu(Game.RIGHT, Game.RIGHT, Game.FIRE, Game.LEFT, Game.FIRE);
		assertEquals("CB", typed());
		// left from A wraps round to END, then DEL
		Game.menu(Game.LEFT, Game.LEFT, Game.LEFT, Game.FIRE);
		assertEquals("C", typed());
		// RIGHT moves from DEL to END, and FIRE finishes the entry.
		Game.menu(Game.RIGHT, Game.FIRE);
		Game.waitFor("the highscores open", 5000, () -> Game.window() == 3);

		// 12000 falls between 13000 and 11000, so it takes rank 2 and the old lowest entry, 4000,
		// drops out.
		assertArrayEquals(new String[] { "JODIE", "JODIE", "C", "JODIE", "JODIE", "JODIE", "JODIE", "JODIE", "JODIE", "JODIE" },
				(String[]) Game.get("GameScreen", "highscoreNames"));
		assertArrayEquals(new int[] { 15000, 13000, 12000, 11000, 10000, 9000, 8000, 7000, 6000, 5000 },
				(int[]) Game.get("GameScreen", "highscoreScores"));
		assertEquals("C", new String(Game.stored("highscoreName2")));
		// Rank 3 now holds the 11000 that was pushed down, stored big-endian in the first four
		// bytes: 0x2af8 is 11000.
		assertArrayEquals(new byte[] { 0, 0, 0x2a, (byte) 0xf8 }, java.util.Arrays.copyOf(Game.stored("highscoreScore3"), 4));

		// with no letters, the cancel key jumps to END and the name is a blank
		Game.menu(Game.FIRE);
		Game.waitFor("the main menu opens", 5000, () -> Game.window() == 1);
		enterHighscore(20000);
		// With nothing typed, RIGHT_SOFT moves to END and FIRE stores a blank name.
		Game.menu(Game.RIGHT_SOFT, Game.FIRE);
		Game.waitFor("the highscores open", 5000, () -> Game.window() == 3);
		assertEquals(" ", Game.element("GameScreen", "highscoreNames", 0));
		assertEquals(" ", new String(Game.stored("highscoreName0")));
	}
}
