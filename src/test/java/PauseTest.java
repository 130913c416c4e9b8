/*
 * Pauses a running game with the right soft key and checks that the sight ignores RIGHT. Resume
 * then lets it move and fire, and pausing again and choosing Quit returns to the main menu
 * unpaused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
	private static boolean paused()
	{
		return (Boolean) Game.get("GameScreen", "paused");
	}

	@Test
	public void theRightSoftKeyPausesResumeContinuesQuitReturnsToTheMainMenu()
	{
		Game.start();
		Game.play();
		Game.press(Game.RIGHT_SOFT);
		// The test reads currentWindow directly because window() reports only -state outside state
		// 1, and 7 is the pause window.
		Game.waitFor("the pause window opens", 5000, () -> Game.integer("MenuWindow", "currentWindow") == 7);
		Game.idle();
		assertTrue(paused());
		assertEquals("Paused", Game.get("MenuWindow", "title"));
		assertArrayEquals(new String[] { "Resume", "Quit" }, Game.items());

		// while paused the sight stands still
		int shots = Game.shots();
		Object player = Game.get("GameWorld", "player");
		int x = Game.integer(player, "posX");
		// Holding RIGHT for half a second while paused must leave posX unchanged.
		Game.hold(Game.RIGHT, 500);
		assertEquals(x, Game.integer(player, "posX"));

		Game.open(0);
		// The game is treated as running again once transitionProgress is back at 0.
		Game.waitFor("the game goes on", 5000, () -> Game.integer("MenuWindow", "transitionProgress") == 0);
		assertFalse(paused());
		Game.hold(Game.RIGHT, 500);
		assertTrue(Game.integer(player, "posX") > x);
		Game.press(Game.FIRE);
		// One FIRE after resuming must spend exactly one shot.
		Game.waitFor("the shot is fired", Game.SHOT_MILLIS, () -> Game.shots() == shots - 1);

		Game.press(Game.RIGHT_SOFT);
		Game.waitFor("the pause window opens", 5000, () -> Game.integer("MenuWindow", "currentWindow") == 7);
		// Item 1 of the pause window is Quit.
		Game.open(1);
		Game.waitFor("the main menu opens", 10000, () -> Game.window() == 1);
		Game.idle();
		assertFalse(paused());
		assertEquals("Main Menu", Game.get("MenuWindow", "title"));
	}
}
