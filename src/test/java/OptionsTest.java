/*
 * Toggles sound in Options and checks the option value, the label and the playing music each time.
 * It uses the record store's version to show that leaving with Back after an even number of
 * toggles saves nothing, while leaving with the cancel key after a change saves the record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest
{
	/**
	 * RecordStore's version changes on every change to the store, so an unchanged version means
	 * nothing was written.
	 */
	private static int storeVersion() throws Exception
	{
		return MIDletBridge.getRecordStoreManager().openRecordStore("Kiloo.LimboKing", false).getVersion();
	}

	@Test
	public void toggleSoundFlipsTheOptionAndTheMusicLeavingSavesOnlyAChange() throws Exception
	{
		Game.start();
		// players[0] is the music, and it is the current player while the main menu shows.
		Object music = Game.element("GameScreen", "players", 0);
		assertSame(music, Game.get("GameScreen", "currentPlayer"));
		Game.open(2);
		Game.idle();
		assertEquals("Options", Game.get("MenuWindow", "title"));
		assertArrayEquals(new String[] { "Sounds off", "Language", "Back" }, Game.items());
		int version = storeVersion();

		// FIRE on the first item turns sound off: options[0] becomes 0, the label flips and no
		// player is current.
		Game.menu(Game.FIRE);
		assertEquals(0, Game.element("GameScreen", "options", 0));
		assertEquals("Sounds on", Game.items()[0]);
		assertNull(Game.get("GameScreen", "currentPlayer"));

		// A second FIRE turns sound back on, and the same music player is current and started
		// again.
		Game.menu(Game.FIRE);
		assertEquals(1, Game.element("GameScreen", "options", 0));
		assertEquals("Sounds off", Game.items()[0]);
		assertSame(music, Game.get("GameScreen", "currentPlayer"));
		assertEquals(Player.STARTED, ((Player) music).getState());

		// unchanged: Back saves nothing
		Game.open(2);
		Game.idle();
		assertEquals(1, Game.window());
		assertEquals(version, storeVersion());

		// changed: leaving with the cancel key saves it
		Game.open(2);
		// open(0) toggles sound off, and RIGHT_SOFT then leaves Options with the change pending.
		Game.open(0);
		Game.menu(Game.RIGHT_SOFT);
		Game.idle();
		assertEquals(1, Game.window());
		assertNotEquals(version, storeVersion());
		assertEquals(0, Game.stored("options0")[3]);
		// After the save, optionsBackup holds the saved value, 0.
		assertEquals(0, Game.element("GameScreen", "optionsBackup", 0));
	}
}
