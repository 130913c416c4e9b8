/*
 * Plays two rounds down to the last shot. A low score shows Game Over and then returns to the main
 * menu (window 1), while a score target of 4001 leads to name entry (window 4).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest
{
	@Test
	public void spentShotsShowGameOverThenTheMainMenuOrNameEntryForAHighscore()
	{
		Game.start();
		Game.play();
		// the sight down at the bottom, under every drone's path: the score stays low
		Game.hold(Game.DOWN, 2000);
		Game.spendShots();
		Game.waitFor("Game Over shows", 2000, () -> "Game Over".equals(Game.get("GameWorld", "message")));
		Game.waitFor("the main menu opens", 10000, () -> Game.window() == 1);

		Game.idle();
		Game.play();
		// The lowest default highscore is 4000, so 4001 is just enough to enter the table.
		Game.set("GameWorld", "scoreTarget", 4001);
		Game.spendShots();
		Game.waitFor("Game Over shows", 2000, () -> "Game Over".equals(Game.get("GameWorld", "message")));
		Game.waitFor("name entry opens", 10000, () -> Game.window() == 4);
		Game.idle();
		assertEquals("Enter your name", Game.get("MenuWindow", "title"));
	}
}
