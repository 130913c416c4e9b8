/*
 * The first test adds a highscore and a sound change, exits, and reads both back from the file
 * store at the next start. The second test changes single bytes of an int record and checks that a
 * failed checksum reads as 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RecordsTest
{
	@Test
	public void optionsAndHighscoresSavedInOneRunAreReadAtTheNextStart() throws Exception
	{
		Game.clearStoredRecords();
		Game.start("--rms", "file");
		// 12345 falls between 13000 and 11000, so it takes rank 2.
		Game.call("GameScreen", "addHighscore", "ANNA", 12345);
		Game.open(2);
		// Going into Options, toggling sound off and leaving with Back saves the changed option.
		Game.open(0);
		Game.open(2);
		Game.exit();

		Game.start("--rms", "file");
		assertEquals("ANNA", Game.element("GameScreen", "highscoreNames", 2));
		assertEquals(12345, Game.element("GameScreen", "highscoreScores", 2));
		// The 11000 that was pushed down now sits at rank 3.
		assertEquals(11000, Game.element("GameScreen", "highscoreScores", 3));
		assertEquals(0, Game.element("GameScreen", "options", 0));
		assertNull(Game.get("GameScreen", "currentPlayer"));
	}

	@Test
	public void anIntRecordWhoseChecksumDoesNotMatchReadsAsZero()
	{
		Game.start();
		Game.call("ResourceManager", "putInt", "test", 300);
		byte[] bytes = (byte[]) Game.call("ResourceManager", "getRecordBytes", "test");
		assertEquals(300, Game.call("ResourceManager", "getRecordInt", "test"));
		// The test changes the array that getRecordBytes returned. Changing byte 4, or restoring
		// it and changing byte 3, makes the checksum fail, so the value reads as 0.
		bytes[4]++;
		assertEquals(0, Game.call("ResourceManager", "getRecordInt", "test"));
		bytes[4]--;
		bytes[3]++;
		assertEquals(0, Game.call("ResourceManager", "getRecordInt", "test"));
	}
}
