/*
 * Finds a menu particle of type 10 with at least 12 ticks left, checks that it rises as its timer
 * counts down, and waits until it is freed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SparklesTest
{
	@Test
	public void sparklesLiveRiseAndAreFreedWhenTheirTimerRunsOut()
	{
		Game.start();
		Object[] particles = (Object[]) Game.get("MenuWindow", "particles");
		Object[] sparkle = new Object[1];
		Game.waitFor("a sparkle is born", 2000, () -> {
			for(Object particle : particles)
			{
				// A timer of at least 12 leaves enough ticks to see the sparkle move before it is
				// freed.
				if(Game.integer(particle, "type") == 10 && Game.integer(particle, "timer") >= 12)
				{
					sparkle[0] = particle;
				}
			}
			return sparkle[0] != null;
		});
		int y = Game.integer(sparkle[0], "posY");
		int timer = Game.integer(sparkle[0], "timer");
		Game.waitFor("a tick passes", 1000, () -> Game.integer(sparkle[0], "timer") < timer);
		assertEquals(10, Game.integer(sparkle[0], "type"));
		// posY is smaller after the tick, which means the sparkle moved up.
		assertTrue(Game.integer(sparkle[0], "posY") < y);

		Game.waitFor("the sparkle is freed", 2000, () -> Game.integer(sparkle[0], "type") == 0);
		// A freed particle has type 0 and a timer of -1.
		assertEquals(-1, Game.integer(sparkle[0], "timer"));
	}
}
