/*
 * Starts level 1 and fires once before any drone has entered the sky. It then waits for a drone
 * inside the sky bounds, pins the sight on it while the shot plays out, and checks that the score
 * equals 123 plus the timer for every drone hit. A second test raises the level while paused and
 * checks the level-2 shot count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void fireSpendsAShotAndScoresOnlyForTheDronesUnderTheSight()
	{
		Game.start();
		Game.play();
		assertEquals(0, Game.integer("GameWorld", "level"));
		// Level 1 starts with 20 shots.
		assertEquals(20, Game.shots());
		assertEquals("Level 1", Game.get("GameWorld", "message"));

		// no drone has come into the sky yet
		Game.press(Game.FIRE);
		Game.waitFor("the shot is fired", Game.SHOT_MILLIS, () -> Game.shots() == 19);
		assertEquals(0, Game.integer("GameWorld", "scoreTarget"));

		// a drone inside the sky: keep the sight on it while the fire animation runs
		Object[] enemies = (Object[]) Game.get("GameWorld", "enemies");
		List<Object> flying = new ArrayList<>();
		Object[] target = new Object[1];
		Game.waitFor("a drone in the sky", 20000, () -> {
			flying.clear();
			for(Object enemy : enemies)
			{
				// Type 3 marks a flying drone, and every such drone is kept in flying so that hits
				// on other drones are scored too.
				if(Game.integer(enemy, "type") == 3)
				{
					flying.add(enemy);
					// Only a drone with posX strictly between 256 and 3840 is taken as the target.
					if(Game.integer(enemy, "posX") > 256 && Game.integer(enemy, "posX") < 3840)
					{
						target[0] = enemy;
					}
				}
			}
			return target[0] != null;
		});
		Object player = Game.get("GameWorld", "player");
		// FIRE stays pressed while the wait below copies the target's position onto the sight on
		// every poll, so the sight follows the drone until the shot is spent.
		Game.key("keyPressed", Game.FIRE);
		Game.waitFor("the shot is fired", Game.SHOT_MILLIS, () -> {
			Game.set(player, "posX", Game.integer(target[0], "posX"));
			Game.set(player, "posY", Game.integer(target[0], "posY"));
			return Game.shots() == 18;
		});
		Game.key("keyReleased", Game.FIRE);

		// the sight's box holds the sight's centre
		int[] box = new int[4];
		// getBounds fills the array, and the check reads it as left, top, right, bottom.
		Game.call(player, "getBounds", box);
		int x = Game.integer(player, "posX"), y = Game.integer(player, "posY");
		assertTrue(box[0] < x && x < box[2] && box[1] < y && y < box[3]);

		// The target that was hit has type 0 afterwards.
		assertEquals(0, Game.integer(target[0], "type"));
		int score = 0;
		for(Object drone : flying)
		{
			if(Game.integer(drone, "type") == 0)
			{
				// Each hit drone adds 123 plus its timer, so a timer of 40 adds 163.
				score += 123 + Game.integer(drone, "timer");
			}
		}
		assertEquals(score, Game.integer("GameWorld", "scoreTarget"));
	}

	@Test
	public void theNextLevelAddsShotsUpToThirtyTwo()
	{
		Game.start();
		Game.play();
		Game.press(Game.RIGHT_SOFT);
		// The game is paused first so that no game tick changes level or shots while they are set
		// by hand.
		Game.waitFor("the game is paused", 5000, () -> (Boolean) Game.get("GameScreen", "paused"));
		Game.set("GameWorld", "level", 1);
		// nextLevel moves from level 1 to "Level 2", raises the 20 shots to 32 and sets
		// scrollTarget to 1.
		Game.call("GameWorld", "nextLevel");
		assertEquals("Level 2", Game.get("GameWorld", "message"));
		assertEquals(32, Game.shots());
		assertEquals(1, Game.integer("GameWorld", "scrollTarget"));
	}
}
