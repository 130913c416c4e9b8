/*
 * Uses a file-backed record store across two starts. In Options, Language is first cancelled and
 * then set to Deutsch, and the test checks the German menus and the stored byte. It then exits and
 * checks that the next start comes up in German.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest
{
	@Test
	public void germanChosenInOptionsIsSavedAndComesUpAtTheNextStart() throws Exception
	{
		// Clears the stored records so that the first start writes its defaults into an empty file
		// store.
		Game.clearStoredRecords();
		Game.start("--rms", "file");
		// open(2) goes to Options and open(1) goes to its Language item.
		Game.open(2);
		Game.open(1);
		Game.idle();
		assertEquals(6, Game.window());
		assertEquals("Language", Game.get("MenuWindow", "title"));
		assertArrayEquals(new String[] { "English", "Deutsch" }, Game.items());

		// cancel returns to Options with nothing changed
		Game.menu(Game.DOWN, Game.RIGHT_SOFT);
		Game.idle();
		assertEquals(2, Game.window());
		// options[1] holds the language, and 0 is still English after the cancel.
		assertEquals(0, Game.element("GameScreen", "options", 1));
		assertArrayEquals(new String[] { "Sounds off", "Language", "Back" }, Game.items());

		Game.open(1);
		// The first open(1) reopens Language, and the second picks Deutsch.
		Game.open(1);
		Game.idle();
		assertEquals(2, Game.window());
		assertEquals(1, Game.element("GameScreen", "options", 1));
		assertEquals("Optionen", Game.get("MenuWindow", "title"));
		assertArrayEquals(new String[] { "Ton aus", "Sprache", "Zurück" }, Game.items());

		Game.open(2);
		Game.idle();
		assertArrayEquals(new String[] { "Spielen", "Bestenliste", "Optionen", "Anleitung", "Beenden" }, Game.items());
		// Byte 3 of the record stored under options1 holds the saved choice, here 1.
		assertEquals(1, Game.stored("options1")[3]);
		Game.exit();

		// The second start reads the same file store, so German must come back without any key
		// presses.
		Game.start("--rms", "file");
		assertEquals(1, Game.element("GameScreen", "options", 1));
		assertEquals("Hauptmenü", Game.get("MenuWindow", "title"));
		assertEquals("Spielen", Game.items()[0]);
	}
}
