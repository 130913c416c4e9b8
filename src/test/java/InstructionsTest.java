/*
 * Opens Instructions and checks that every wrapped line fits the window, that joining the lines
 * gives back the localized text, and that the content height matches the line count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest
{
	@Test
	public void theTextIsWrappedIntoLinesThatFitTheWindow()
	{
		Game.start();
		Game.open(3);
		Game.idle();
		assertEquals(5, Game.window());
		String[] lines = Game.items();
		int[] widths = (int[]) Game.get("MenuWindow", "itemWidths");
		assertTrue(lines.length > 4);
		for(int width : widths)
		{
			// Each line may be at most 116 wide, which is the 120 width less 4.
			assertTrue(width <= 120 - 4);
		}
		// the line breaks of the text and the wrapping each take the space before them
		String text = (String) Game.call("Localizer", "get", "Menu_Instructions");
		assertTrue(text.contains(" \n"));
		assertEquals(text.replace(" \n", " "), String.join(" ", lines));
		// Lines sit lineHeight plus 1 apart with no gap after the last one, so 6 lines of height
		// 10 give 6 * 11 - 1 = 65.
		assertEquals(lines.length * (Game.integer("MenuWindow", "lineHeight") + 1) - 1, Game.integer("MenuWindow", "contentHeight"));
	}
}
