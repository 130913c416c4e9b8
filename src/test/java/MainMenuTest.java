/*
 * Walks the main menu with UP and DOWN, checking that the selection stops at item 0 and at item 4.
 * The right soft key then moves the selection to Exit without leaving the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void downAndUpMoveTheSelectionAndStopAtTheEndsTheRightSoftKeyJumpsToExit()
	{
		Game.start();
		Game.menu(Game.UP);
		assertEquals(0, Game.selection());
		Game.menu(Game.DOWN, Game.DOWN);
		assertEquals(2, Game.selection());
		Game.menu(Game.UP);
		assertEquals(1, Game.selection());
		Game.menu(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
		assertEquals(4, Game.selection());

		// RIGHT_SOFT sets the selection to 4 but does not choose Exit, so window() stays 1.
		Game.menu(Game.UP, Game.UP, Game.RIGHT_SOFT);
		assertEquals(4, Game.selection());
		assertEquals(1, Game.window());
	}
}
