import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheGameLoopAndDestroysTheMIDlet()
	{
		Game.start();
		Thread loop = (Thread) Game.get(Game.midlet, "thread");
		Game.open(4);
		Game.waitFor("the game loop ends", 10000, () -> !loop.isAlive());
		assertEquals(6, Game.integer("GameScreen", "state"));
		assertNull(Game.get("Main", "instance"));
		assertNotSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
