/*
 * Launches without waiting for the menu and records each change of the screen state, then checks
 * that state 4 came before the menu. It goes on to check the default records, options, assets and
 * sound players, and finally the English main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashThenLoadingThenTheMainMenuInEnglish() throws Exception
	{
		// launch rather than start, so the states before the main menu are recorded too.
		Game.launch();
		List<Integer> states = new ArrayList<>();
		Game.waitFor("the main menu opens", 20000, () -> {
			int state = Game.integer("GameScreen", "state");
			// A state is appended only when it differs from the last one, so the list shows the
			// order of the states.
			if(states.isEmpty() || states.get(states.size() - 1) != state)
			{
				states.add(state);
			}
			return Game.window() == 1;
		});
		// State 4 must appear, and before state 1; indexOf returns -1 when a state is missing.
		assertTrue("splash shown before the menu: " + states, states.indexOf(4) >= 0 && states.indexOf(4) < states.indexOf(1));

		// a new record store holds the defaults
		assertEquals("JODIE", new String(Game.stored("highscoreName0")));
		// These are the defaults written into a new store: ten scores from 15000 down to 4000.
		assertArrayEquals(new int[] { 15000, 13000, 11000, 10000, 9000, 8000, 7000, 6000, 5000, 4000 }, (int[]) Game.get("GameScreen", "highscoreScores"));
		assertArrayEquals(new int[] { 1, 0 }, (int[]) Game.get("GameScreen", "options"));

		// assets and sounds are loaded
		for(int i = 0; i < 4; i++)
		{
			// The pak must return resources "I0" to "I3".
			assertNotNull(Game.call(Game.get("GameWorld", "pak"), "getResource", "I" + i));
		}
		assertEquals(2, ((Object[]) Game.get("GameScreen", "players")).length);

		Game.idle();
		assertEquals("Main Menu", Game.get("MenuWindow", "title"));
		assertArrayEquals(new String[] { "Play", "Highscores", "Options", "Instructions", "Exit" }, Game.items());
		assertEquals(0, Game.selection());
	}
}
