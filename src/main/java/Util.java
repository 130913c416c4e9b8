import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Collection of basic utility functions. All functions are static. */
public final class Util
{
	//--------------------------------------------------------------------------------------
	// constants
	//--------------------------------------------------------------------------------------
	/** Key codes mapped to each logical key. */
	private static final int[][]	keyGroups		= {
			{	Canvas.KEY_NUM4, -3		},
			{	Canvas.KEY_NUM6, -4		},
			{	Canvas.KEY_NUM2, -1		},
			{	Canvas.KEY_NUM8, -2		},
			{	-5, Canvas.KEY_NUM5		},
			{	-6,	},
			{	-7,	}
	};

	//--------------------------------------------------------------------------------------
	// variables
	//--------------------------------------------------------------------------------------

	public static boolean[]			pressedFlags	= new boolean[keyGroups.length];
	/**
	 * Written by the key event callbacks. heldFlags follows the physical key, while pressedFlags
	 * latches a press until the next updateKeys, so a tap shorter than a frame still counts.
	 */
	public static boolean[]			heldFlags		= new boolean[keyGroups.length];
	/** Key is currently being pressed? */
	private static boolean[]		keyDown			= new boolean[keyGroups.length];
	private static boolean[]		prevKeyDown		= new boolean[keyGroups.length];

	//--------------------------------------------------------------------------------------
	// translation
	//--------------------------------------------------------------------------------------
	/** Key is currently being pressed?
	  * @param key index of key
	  * @return true if the given key is pressed
	  */
	public static final boolean isKeyDown(int key)
	{
		// Indexes past the last key group read as not down.
		if(key < keyDown.length)
		{
			return keyDown [key];
		}
		else
		{
			return false;
		}
	}

	/** Key was just pressed?
	  * @param key index of key
	  * @return true if the key was just pressed
	  */
	public static final boolean isKeyPressed(int key)
	{
		// True only on the first frame a key is down.
		if(key < keyDown.length && keyDown[key] && !prevKeyDown[key])
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** Updates key states so isKeyPressed() works properly. */
	public static final void updateKeys()
	{
		for(int i=0; i < heldFlags.length; ++i)
		{
			// The previous states must be copied before keyDown is recomputed, or isKeyPressed
			// never fires.
			prevKeyDown[i] = keyDown[i];
		}

		for(int i=0; i < heldFlags.length; ++i)
		{
			if( // is held or was pressed since the last update?
				( heldFlags[i] || pressedFlags[i] )
			)
			{
				keyDown[i] = true;
			}
			else
			{
				keyDown[i] = false;
			}

			// The latch is cleared every update, so a press is seen for exactly one frame once the
			// key has been released.
			pressedFlags[i] = false;
		}

	}

	/**
	  * Handle key press actions.
	  * @param k the keycode wanted
	  */
	public static final void onKeyPressed( int k )
	{
		for( int i = 0; i < keyGroups.length; ++i )
		{
			// Every group holding the code is set, since groups are not assumed to be disjoint.
			if( containsKey( k, keyGroups[i] ) )
			{
				heldFlags[i] = true;
				pressedFlags[i] = true;
			}
		}
	}

	/** If containsKey( k, keyGroups[i] ) then
	  * <ol>
	  * <li>Set heldFlags[i] to false.</li>
	  * </ol>
	  * @param k the keycode wanted
	  */
	public static final void onKeyReleased( int k )
	{
		for( int i = 0; i < keyGroups.length; ++i )
		{
			if( containsKey( k, keyGroups[i] ) )
			{
				// Only the held flag is cleared, so a press released before the next update is
				// still reported.
				heldFlags[i] = false;
			}
		}
	}

	/** Checks if key code k is in the group array "group".
	  * @param k key whose group is found
	  * @param group key codes
	  */
	private static boolean containsKey( int k, final int[] group )
	{
		for( int i = 0; i < group.length; ++i )
		{
			if( group[i] == k )
			{
				return true;
			}
		}
		return false;
	}

	//--------------------------------------------------------------------------------------
	// misc
	//--------------------------------------------------------------------------------------
	/** Shortcut to font creation (face is FACE_PROPORTIONAL).
	 * @param indexFont
	 * index of font to use
	 * @return Font */
	public static final Font getFont(int indexFont)
	{
		switch(indexFont)
		{
			case 0:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			case 1:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
			case 2:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			case 3:
				return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		}

		// Indexes outside 0..3 return null.
		return null;
	}

	/** Packs up to 7 decimal digits of a number into a long, one digit per
	  * 4 bits, lowest digit in the lowest bits.
	  * @param number
	  * number to convert
	  * @return packed long number */
	public static final long packDigits(int number)
	{
		int packed = 0;
		for(int x = 0; x < 7; ++x)
		{
			// Each decimal digit goes into its own 4-bit slot. 1234 becomes 0x1234. The loop stops
			// at the last nonzero digit, so 0 packs to 0 and digits beyond the seventh are
			// dropped.
			packed |= (number % 10) << (x << 2);

			number /= 10;
			if(number == 0)
			{
				break;
			}
		}

		return packed;
	}

	/**
	 * Draws a UI-style number using digits. The digits are stacked in y-axis
	 * in a sprite frame.
	 *
	 * @param g
	 *            graphics context to draw to
	 * @param x
	 *            x position of the leftmost digit
	 * @param y
	 *            y position of the digits
	 * @param pad
	 *            number of pixels of padding between the digits
	 * @param maxDigits
	 *            number of digits to draw
	 * @param digits
	 *            sprite holding the digits 0-9 stacked vertically
	 * @param skipLeadingZeros
	 *            true to skip leading zeros (the last digit is always drawn)
	 * @param valuePacked
	 *            value to draw, packed with packDigits()
	 */
	public static final void drawNumber(Graphics g, int x,
			int y, int pad, int maxDigits, Sprite digits,
			boolean skipLeadingZeros, long valuePacked)
	{
		int idx, num;

		int digitWidth = digits.images[0].getWidth();

		// The clip is maxDigits cells wide and one digit high. The sprite sheet stacks ten digits,
		// so each digit is a tenth of the image height.
		g.setClip(x, y, maxDigits * (digitWidth + pad),
				digits.images[0].getHeight() / 10);

		for (idx = maxDigits - 1; idx >= 0; idx--)
		{
			// Read the digit slots from most significant down, matching the layout produced by
			// packDigits.
			num = (int)(valuePacked & (0xF << (idx << 2))) >> (idx << 2);
			
			if(!skipLeadingZeros || num != 0 || idx == 0)
			{
				// After the first digit is drawn, later zeros are drawn too, so 105 does not lose
				// its middle zero.
				skipLeadingZeros = false;
				// Shift the sheet up by num cells so only digit num falls inside the clip; with
				// 12-pixel cells, digit 3 is drawn at y - 36.
				digits.draw(g, x, y - digits.images[0].getHeight() / 10 * num, 1, false);
			}
			// The position advances even for skipped zeros, so numbers stay right-aligned within
			// maxDigits cells.
			x += digitWidth + pad;
		}

		// Reset the clip to the full screen for the next draw.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

	}

	/** Blends two colors. Returns color from if alpha is 0, color to if alpha is
	  * 256 and linearly blended color otherwise. */
	public static final int blendColor(int from, int to, int alpha)
	{
		if(alpha <= 0)
		{
			return from;
		}
		if(alpha >= 256)
		{
			return to;
		}

		int r1 = (from & 0xFF0000) >> 16;
		int g1 = (from & 0x00FF00) >> 8;
		int b1 = (from & 0x0000FF);

		int r2 = (to & 0xFF0000) >> 16;
		int g2 = (to & 0x00FF00) >> 8;
		int b2 = (to & 0x0000FF);

		// alpha runs on a 0..256 scale. Blending black to 0xF50F94 at 128 gives 0x7A074A. Masking
		// keeps each channel within one byte.
		int r = r1 + ((alpha * (r2 - r1)) >> 8);
		int g = g1 + ((alpha * (g2 - g1)) >> 8);
		int b = b1 + ((alpha * (b2 - b1)) >> 8);

		return (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
	}

	/** Calculates Manhattan distance between two vectors of integers.
	  * @param o1 first vector
	  * @param o2 second vector
	  * @return distance between vectors, -1 if the lengths differ
	  */
	public static final int manhattanDistance( int[] o1, int[]o2 )
	{
		if( o1.length == o2.length )
		{
			// Empty vectors of equal length give 0; -1 flags a length mismatch.
			int value = 0;
			for( int i = 0; i < o1.length; ++i )
			{
				value += Math.abs( o1[i] - o2[i] );
			}

			return value;
		}
		else
		{
			return -1;
		}
	}

	//--------------------------------------------------------------------------------------
	// Collision Functions
	//--------------------------------------------------------------------------------------
	public static final boolean rectsOverlap( Actor a1, Actor a2)
	{
		// Two temporary arrays are allocated on every call.
		int[] t1 = new int[4];
		int[] t2 = new int[4];
		a1.getBounds(t1);
		a2.getBounds(t2);
		return boxesIntersect( t1, t2 );
	}

	/**
	  * @param aabb1 for example t1 from Actor.getBounds(int[])
	  * @param aabb2 for example t2 from Actor.getBounds(int[])
	  * @return returns true if both boxes intersect/are colliding
	  */
	public static final boolean boxesIntersect( int[] aabb1, int[] aabb2 )
	{
		// (x, y) = (0, 1) top-left corner
		// (x, y) = (2, 3) bottom-right corner
		int extentX1 = Math.abs( aabb1[2] - aabb1[0] ) >> 1;
		int extentX2 = Math.abs( aabb2[2] - aabb2[0] ) >> 1;

		int centerX1 = aabb1[0] + extentX1;
		int centerX2 = aabb2[0] + extentX2;

		if( Math.abs( centerX2 - centerX1 ) <= extentX1 + extentX2 )
		{
			// we already know x overlaps
			int extentY1 = Math.abs( aabb1[3] - aabb1[1] ) >> 1;
			int extentY2 = Math.abs( aabb2[3] - aabb2[1] ) >> 1;

			int centerY1 = aabb1[1] + extentY1;
			int centerY2 = aabb2[1] + extentY2;

			if( Math.abs( centerY2 - centerY1 ) <= extentY1 + extentY2 )
			{
				return true;
			}

			return false;
		}

		return false;
	}

	//--------------------------------------------------------------------------------------
	// fixed-point functions
	//--------------------------------------------------------------------------------------
	/** Converts an integer to fixed-point: (x << 12) / 256.
	  * @param x integer to convert
	  * @return converted integer
	  */
	public static final int intToFixed( int x )
	{
		// Equal to x * 16, so 3 becomes 48. The shift overflows once x needs more than 19 bits.
		return (x << 12) / 256;
	}

	//--------------------------------------------------------------------------------------
	// text functions
	//--------------------------------------------------------------------------------------
	public static final int countLines(String text, Font font, int maxLineWidth)
	{
		// Follows the same splitting rules as wrapText step for step, but only counts. Null input,
		// empty text or a word that cannot fit gives 0.
		int lines = 0;

		int segmentBegin = 0;
		int lastSpace = 0;
		int idx = 0;

		if (text == null || font == null)
		{
			return lines; // invalid data
		}

		while (idx < text.length())
		{
			if (text.charAt(idx) == '\n')
			{
				if(idx != segmentBegin && idx - 1 != segmentBegin)
				{
					lines++;
				}

				segmentBegin = lastSpace = idx + 1;
			}

			if (text.charAt(idx) == ' ' && idx != segmentBegin)
			{
				int segmentWidth = font.stringWidth(text.substring(
						segmentBegin, idx));

				// The comparison is strict, so a segment exactly as wide as the limit forces a
				// break.
				if (segmentWidth < maxLineWidth)
				{
					lastSpace = idx;
				}
				else
				{
					if (lastSpace == segmentBegin)
					{
						return 0; // word too long
					}

					// insert a new segment
					lines++;

					// the space is skipped
					segmentBegin = lastSpace + 1;

					segmentWidth = font.stringWidth(text.substring(
							segmentBegin, idx));

					if (segmentWidth > maxLineWidth)
					{
						return 0; // word too long
					}

					// Step back so this same space is measured again against the new, shorter
					// segment.
					idx--;
				}
			}

			idx++;
		}

		if (segmentBegin != text.length()) // there is unseen text, add
													// segment to lines
		{
			int segmentWidth = font.stringWidth(text.substring(segmentBegin,
					text.length()));

			if (segmentWidth > maxLineWidth)
			{
				lines++;
			}

			lines++;
		}

		return lines;
	}

	/**
	 * Wrap text over a specified width.
	 *
	 * @param text
	 *            text to wrap
	 * @param lines
	 *            array to store the lines
	 * @param lineWidths
	 *            array to store the line's widths
	 * @param font
	 *            font to use
	 * @param maxLineWidth
	 *            width to wrap to
	 * @return number of lines created
	 */
	public static final int wrapText(String text, String[] lines, int[] lineWidths,
									 Font font, int maxLineWidth)
	{
		// The lines and lineWidths arrays must have room for every line produced; 0 is returned
		// for null input or for a word wider than the line.
		int actualLines = 0;

		int segmentBegin = 0;
		int lastSpace = 0;
		int idx = 0;

		if (text == null || font == null || lines == null
				|| lineWidths == null)
		{
			return actualLines; // invalid data
		}

		while (idx < text.length())
		{
			if (text.charAt(idx) == '\n')
			{
				if(idx != segmentBegin && idx - 1 != segmentBegin)
				{
					lines[actualLines] = text.substring(segmentBegin,
							idx - 1);
					lineWidths[actualLines] = font
							.stringWidth(lines[actualLines]);
					actualLines++;
				}

				segmentBegin = lastSpace = idx + 1;
			}

			if (text.charAt(idx) == ' ' && idx != segmentBegin)
			{
				int segmentWidth = font.stringWidth(text.substring(
						segmentBegin, idx));

				if (segmentWidth < maxLineWidth)
				{
					lastSpace = idx;
				}
				else
				{
					if (lastSpace == segmentBegin)
					{
						return 0; // word too long
					}

					// insert a new segment
					lines[actualLines] = text.substring(segmentBegin,
							lastSpace);
					lineWidths[actualLines] = font
							.stringWidth(lines[actualLines]);
					actualLines++;

					// the space is skipped
					segmentBegin = lastSpace + 1;

					segmentWidth = font.stringWidth(text.substring(
							segmentBegin, idx));

					if (segmentWidth > maxLineWidth)
					{
						return 0; // word too long
					}

					idx--;
				}
			}

			idx++;
		}

		if (segmentBegin != text.length()) // there is unseen text, add
													// segment to lines
		{
			int segmentWidth = font.stringWidth(text.substring(segmentBegin,
					text.length()));

			// A final tail that is too wide is split once at its last space.
			if (segmentWidth > maxLineWidth)
			{
				lines[actualLines] = text.substring(segmentBegin, lastSpace);
				lineWidths[actualLines] = font
						.stringWidth(lines[actualLines]);

				segmentBegin = lastSpace + 1;
				actualLines++;
			}

			lines[actualLines] = text.substring(segmentBegin,
					text.length());
			lineWidths[actualLines] = font
					.stringWidth(lines[actualLines]);
			actualLines++;
		}

		return actualLines;
	}

	//--------------------------------------------------------------------------------------
	// InputStream access
	//--------------------------------------------------------------------------------------
	/**
	 * Reads all requested bytes into a buffer, filling it up over many
	 * reads if necessary.
	 *
	 * @param in
	 *            stream to read from
	 * @param buffer
	 *            buffer to read to
	 * @param offset
	 *            offset within buffer to start buffer
	 * @param length
	 *            number of bytes total to read
	 * @throws IOException
	 * @return total number of bytes read
	 */
	public static final int readFully(InputStream in, byte[] buffer, int offset, int length)
			throws IOException
	{
		int clen = 0, read_count = 0;

		// Attempt to read all requested bytes, at most 1024 per read.
		do
		{
			// Reads at most 1024 bytes per call; 2500 bytes take three reads of 1024, 1024 and
			// 452. Stops early at end of stream, so the returned count can be below length.
			clen = (length - read_count) > 1024 ? 1024 : length - read_count;

			int cread = in.read(buffer, offset, clen);
			if(cread < 1)
			{
				break;
			}

			read_count += cread;
			offset += cread;
		}
		while(read_count < length);

		return read_count;
	}

	public static final void skipFully(InputStream in, int total)
			throws IOException
	{
		int skip_count = 0;

		// Attempt to skip all requested bytes.
		do
		{
			int cskip = (int)in.skip(total - skip_count);
			// Stops once skip makes no progress. The amount actually skipped is not reported.
			if(cskip < 1)
			{
				break;
			}

			skip_count += cskip;
		}
		while(skip_count < total);
	}

	//--------------------------------------------------------------------------------------
	// Sine Table
	//--------------------------------------------------------------------------------------
	/**
	  * sinTable[i] = sin( i * PI / 64 ) * 256, for i = 0 .. 127.
	  */
	public static final short[] sinTable = {
			0,
			12, 25, 37, 50, 62, 74, 86, 98, 109, 121, 132, 142, 153, 163, 172, 181,
			190, 198, 206, 213, 220, 226, 232, 237, 241, 245, 249, 252, 254, 255, 256, 256,
			256, 255, 254, 252, 249, 245, 241, 237, 232, 226, 220, 213, 206, 198, 190, 181,
			172, 163, 153, 142, 132, 121, 109, 98, 86, 74, 62, 50, 37, 25, 12, 0,
			-12, -25, -37, -50, -62, -74, -86, -98, -109, -121, -132, -142, -153, -163, -172, -181,
			-190, -198, -206, -213, -220, -226, -232, -237, -241, -245, -249, -252, -254, -255, -256, -256,
			-256, -255, -254, -252, -249, -245, -241, -237, -232, -226, -220, -213, -206, -198, -190, -181,
			-172, -163, -153, -142, -132, -121, -109, -98, -86, -74, -62, -50, -37, -25, -12
	};
}
