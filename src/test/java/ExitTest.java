/*
 * Starts the game and keeps its loop thread, then chooses Exit and checks that the thread stops,
 * that the screen state reads 6 and that Main's static instance is null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitEndsTheGameLoopAndDestroysTheMIDlet()
	{
		Game.start();
		Thread loop = (Thread) Game.get(Game.midlet, "thread");
		Game.exit();
		Game.waitFor("the game loop ends", 5000, () -> !loop.isAlive());
		assertEquals(6, Game.integer("GameScreen", "state"));
		assertNull(Game.get("Main", "instance"));
	}
}
