/*
 * Opens Highscores from the main menu and checks the laid-out height of the ten entries, then
 * scrolls by holding DOWN and UP, and finally leaves with the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighscoresTest
{
	@Test
	public void theTenEntriesAreShownAndUpDownScrollThem()
	{
		Game.start();
		Game.open(1);
		Game.idle();
		assertEquals(3, Game.window());
		assertEquals("Highscores", Game.get("MenuWindow", "title"));
		int lineHeight = Game.integer("MenuWindow", "lineHeight");
		// The ten lines sit lineHeight plus 2 apart with no gap after the last one, so a
		// lineHeight of 10 gives 10 * 12 - 2 = 118.
		assertEquals(10 * (lineHeight + 2) - 2, Game.integer("MenuWindow", "contentHeight"));
		int maxScroll = Game.integer("MenuWindow", "maxScroll");
		assertTrue(maxScroll > 0);
		// The top of the list rests at -2, not 0.
		assertEquals(-2, Game.integer("MenuWindow", "scrollPos"));

		Game.hold(Game.DOWN, 200);
		int scrolled = Game.integer("MenuWindow", "scrollPos");
		assertTrue(scrolled > -2 && scrolled < maxScroll);
		// Two seconds of holding is long enough to reach the end, where scrolling stops at
		// maxScroll and goes no further.
		Game.hold(Game.DOWN, 2000);
		assertEquals(maxScroll, Game.integer("MenuWindow", "scrollPos"));
		Game.hold(Game.UP, 2000);
		assertEquals(-2, Game.integer("MenuWindow", "scrollPos"));

		Game.menu(Game.RIGHT_SOFT);
		Game.idle();
		assertEquals(1, Game.window());
	}
}
