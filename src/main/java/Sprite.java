/*
 * Builds a multi-frame image from a compact binary stream and draws its frames by 1-based index.
 * The constructor reads a sprite header with its commands, then each frame's offsets and commands.
 * It rebuilds each stored image into a full PNG in memory by adding the signature, an optional
 * shared header block and the IEND chunk, then hands it to Image.createImage. With a grid size,
 * frames share one sheet image and draw cuts cells from it; with the unpack command the sheet is
 * cut into separate images at load time and the grid is dropped. getFrameRect supplies the offset
 * and size draw uses, falling back to the base size.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	// ================================= CONFIG

	public static boolean disabled = false;
	public static final short[] defaultRect = new short[4];	// returned for frame index 0
	
	
	// ================================= PNG

	private static final byte[] pngHeader = {
		(byte)0x89, (byte)'P', (byte)'N', (byte)'G', (byte)0x0d, (byte)0x0a, (byte)0x1a, (byte)0x0a };

	/**
	 * Twelve-byte IEND chunk appended after the image data: a zero length, the chunk type, then
	 * its CRC bytes.
	 */
	private static final byte[] pngTrailer = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)'I', (byte)'E', (byte)'N', (byte)'D', (byte)0xae, (byte)'B',
		(byte)'`', (byte)0x82 };
	
	// =================================

	public Image[]		images		= null;

	/**
	 * Indices 0 and 1 stay zero, so the array can stand in as a frame rect with no offset.
	 */
	public short[]		baseSize		= null;	// width/height from the sprite header in [2] and [3]
	/**
	 * Per frame: {x offset, y offset, width, height}, or null when the frame has neither offsets
	 * nor a size of its own.
	 */
	public short[][]	frameRects	= null;

	public short[][]	frameRegions	= null;	// per-frame regions, if any were defined
	public short[]   defaultFrame = null; // default region read from the sprite header

	/**
	 * extraData[t] holds the payload of tags[t], or null when its length byte was 0.
	 */
	public byte[][]		extraData	= null;
	public byte[]		tags			= null;
	public short[][]	refs			= null;
	/**
	 * Per-frame pairs from frame command 2; stays null unless some frame has that command.
	 */
	public short[][][] animFrames = null;
	public int frameCount = 0;

	/**
	 * Cell width and height of a sheet; null when each frame is its own image, and cleared after
	 * unpacking.
	 */
	public short[]			gridSize = null;


	// =================================

	public int	columns;





	// =================================

	public Sprite (InputStream in) throws IOException  {

		System.out.println("KSprite.KSprite(): Contructing");
		
		// Header layout: a frame count byte, then width and height as big-endian 16-bit values.
		frameCount = (short)in.read();

		baseSize  = new short[4];
		baseSize[2] = (short)( ((in.read() & 0xff) << 8) | (in.read() & 0xff) );
		baseSize[3] = (short)( ((in.read() & 0xff) << 8) | (in.read() & 0xff) );
	
	
		int commandCount;
		int commandLength;
		
		byte[] fileHeader = null;
		boolean unpackFrames = false;
		
		commandCount = (short)in.read();
		for (int i = 0; i < commandCount; i++) {

			// Each command starts with an id byte. A negative id (top bit set) means a two-byte
			// length follows; otherwise a one-byte length follows.
			commandLength = in.read();

			byte command = (byte)commandLength;

			
			if (command < 0) {

				/* 16 bit size is used */

				commandLength = (((in.read() & 0xff) << 8) | (in.read() & 0xff));
			
			} else {

				commandLength = (short)in.read();

			}


			// Commands 1, 3 and 5 read a fixed number of bytes or none, 2 reads length / 2 pairs,
			// and -1 reads its own per-tag lengths; only unknown ids are skipped by the declared
			// length.
			switch (command) {

				case 1 :	// def. frame

							defaultFrame = new short[4];

							defaultFrame[0] = (short)(in.read() & 0xff);
							defaultFrame[1] = (short)(in.read() & 0xff);
							defaultFrame[2] = (short)(in.read() & 0xff);
							defaultFrame[3] = (short)(in.read() & 0xff);
							

							break;

				case 2 :	// chain

							// A length of 6, for example, gives 3 pairs of one-byte values.
							short[][] chain = new short[commandLength / 2][2];
							for (int j = 0; j < chain.length; j++) {

								chain[j][0] = (short)in.read();
								chain[j][1] = (short)in.read();
								
								System.out.println("ref: " + chain[j][0] + ", " + chain[j][1]);
							
							}

							refs = chain;
							
							break;

				case 3 :	// sheet w/h

							gridSize = new short[2];
							gridSize[0] = (short)in.read();
							gridSize[1] = (short)in.read();
							
							break;


				// Matters only with a grid size: after loading, the sheet is cut into one image
				// per frame.
				case 5 : unpackFrames = true; break;

							
				case -1 : 	// tags
							
							int tagCount = (short)in.read();
							short len;

							tags = new byte[tagCount];
							extraData = new  byte[tagCount][];

							for (int t = 0; t < tagCount; t++) {
								tags[t] = (byte)in.read();
								// The tag length is a single byte; a length of 0 stores null
								// instead of an array.
								len = (short)in.read();

								if (len > 0) {
									extraData[t] = new byte[len];
									Util.readFully(in, extraData[t], 0, extraData[t].length);
								} else {
									extraData[t] = null;
								}
							}

							break;

							
				case -2 : 	// file header...
							// Kept so it can be spliced into every rebuilt PNG right after the
							// IHDR chunk.
							fileHeader = new byte[commandLength];
							Util.readFully(in, fileHeader, 0, fileHeader.length);
							break;


				default   : Util.skipFully(in, commandLength);

			}

		}

		// There is one slot per frame without a grid or when unpacking. A plain grid keeps only
		// the sheet, in images[0].
		images = new Image[(gridSize == null || unpackFrames) ? frameCount : 1];

		int frameWidth, frameHeight;

		byte[] imageData = null;
		Image sheetImg = null;

		frameRects  = new short[frameCount][];
		for (int i = 0; i < frameRects.length; i++) {
			frameRects[i] = null;
		}


		for (int i = 0; i < frameCount; i++) {
		
			// Frame offsets are single bytes; a rect is created only when either offset is
			// non-zero, and its size is filled in later.
			short ofsX = (short)in.read();
			short ofsY = (short)in.read();
			if ( (ofsX | ofsY) != 0) {
				
				frameRects[i] = new short[4];
				frameRects[i][0]    = ofsX;
				frameRects[i][1]    = ofsY;

			}


			short[] frameRegion = null;


			// Frame commands use the same id and length format as the header commands.
			commandCount = (short)in.read();
			for (int j = 0; j < commandCount; j++) {

				commandLength = in.read();

				byte command = (byte)commandLength;

				
				if (command < 0) {

					/* 16 bit size is used */

					commandLength = (((in.read() & 0xff) << 8) | (in.read() & 0xff));
				
				} else {

					commandLength = (short)in.read();

				}


				switch (command) {


					case 0x01 :	// region
	
								frameRegion = new short[4];
								
								frameRegion[0] = (short)(in.read() & 0xff);
								frameRegion[1] = (short)(in.read() & 0xff);
								frameRegion[2] = (short)(in.read() & 0xff);
								frameRegion[3] = (short)(in.read() & 0xff);

								break;


					case 0x02 :	// loop
								short[][] loop = new short[commandLength / 2][2];
								for (int t = 0; t < loop.length; t++) {
									loop[t][0] = (short)in.read();
									loop[t][1] = (short)in.read();
								}

								if (animFrames == null) {
									animFrames = new short[frameCount][][];
									for (int s = 0; s < animFrames.length; s++) {
										animFrames[i] = null;
									}									
								}
								animFrames[i] = loop;
								break;

					case 0x04 :	// frame rect
								// For sprites without a grid, these values are overwritten later
								// by the rebuilt image's real size.
								frameWidth = (short) in.read();
								frameHeight = (short) in.read();
								if (frameRects[i] == null) {
									frameRects[i] = new short[4];
									frameRects[i][2] = (short)frameWidth;
									frameRects[i][3] = (short)frameHeight;								
								} else {
									frameRects[i][2] = (short)frameWidth;
									frameRects[i][3] = (short)frameHeight;								
								}
								break;
							

					default   : Util.skipFully(in, commandLength); break;


				}


			}
	
			
			// A frame's own region takes priority over the header default. The array is created
			// only once some frame needs it, so frameRegions stays null when neither exists.
			if (frameRegion != null || defaultFrame != null) {
				
				if (frameRegions == null) {
					frameRegions = new short[frameCount][];
					for (int s = 0; s < frameCount; s++) {
						frameRegions[s] = null;
					}
				}

				frameRegions[i] = (frameRegion != null) ? frameRegion : defaultFrame;

			}

			
			// With a grid, only frame 0 carries image data (the sheet); later frames have only
			// offsets and commands.
			if (gridSize != null && i != 0) {
				
				continue;
			
			} else {

				// Read Sheet
				// --------------------------------------------------------------------------

				// read the image data
				int len = ( ( (in.read() & 0xff) << 24) | ( (in.read() & 0xff) << 16) | 
							( (in.read() & 0xff) << 8) | (in.read() & 0xff));

				// The buffer is len plus 20 bytes plus the shared header. With len 100 and no
				// header, that is 120 bytes: signature 0–7, IHDR 8–32, data 33–107, trailer
				// 108–119.
				imageData = new byte[len + pngHeader.length + pngTrailer.length + ((fileHeader != null) ? fileHeader.length : 0)];
				int pos = 0;


				// PNG Header
				// --------------------------------------------------------------------------


				System.arraycopy(pngHeader, 0, imageData, pos, pngHeader.length);
				pos += pngHeader.length;


				// IHDR chunk (25 bytes)
				// --------------------------------------------------------------------------

				int readLen = 25;

				// These 25 bytes are the IHDR chunk and count toward len, so only len - 25 data
				// bytes remain.
				Util.readFully(in, imageData, pos, readLen);
				pos += readLen;

				

				// File Header
				// --------------------------------------------------------------------------

				if (fileHeader != null) {
					// Inserting the shared header moves pos forward, so the data and trailer
					// written below land after it.
					System.arraycopy(fileHeader, 0, imageData, pos, fileHeader.length);
					pos += fileHeader.length;
				}

				
				// Read Data
				// --------------------------------------------------------------------------

				Util.readFully(in, imageData, pos, len - readLen);
				
				// IEND trailer
				// --------------------------------------------------------------------------

				System.arraycopy(pngTrailer, 0, imageData, pos + len - readLen, pngTrailer.length);

				// Without a grid, each frame's image is decoded here; with a grid, only the sheet
				// is decoded.
				images[i] = Image.createImage(imageData, 0, imageData.length);

				// Without a grid, a frame gets a rect with its image's real size when it has
				// offsets or a size command, or when its image differs from the base size. Other
				// frames fall back to baseSize through getFrameRect.
				if (gridSize == null && (
								(frameRects[i] != null) ||
								
								((images[i].getWidth() != baseSize[2] || images[i].getHeight() != baseSize[3])
								))) {

								if (frameRects[i] == null) {
									frameRects[i] = new short[4];
									frameRects[i][2] = (short)images[i].getWidth();
									frameRects[i][3] = (short)images[i].getHeight();
								} else {
									frameRects[i][2] = (short)images[i].getWidth();
									frameRects[i][3] = (short)images[i].getHeight();
								}

				}


			}


		}

		
		if (gridSize != null) {

			// Cells are numbered row by row: a sheet 64 pixels wide with 16-pixel cells has 4
			// columns.
			columns = (images[0].getWidth() / gridSize[0]);
			System.out.println("KSprite.KSprite() cols=" + columns);

			if (unpackFrames) {
			
				System.out.println("KSprite.KSprite(): ***** unpacking frames");
				
				// unpack frames from sheet
				sheetImg = images[0];
				int sX, sY;
	
				for (int i = 0; i < frameCount; i++) {
	
					// In that sheet, frame 5 is at column 1 and row 1, so sX is 16 and sY is one
					// cell height. Every frame needs a rect with its size here.
					sX	= ((i % columns) * gridSize[0]);
					sY	= ((i / columns) * gridSize[1]);
	
					images[i] = Image.createImage(sheetImg, sX, sY, frameRects[i][2], frameRects[i][3], javax.microedition.lcdui.game.Sprite.TRANS_NONE);
	
				}
	
				// Cleared so draw treats the cut images as separate frames.
				gridSize = null;

			} else {
				System.out.println("KSprite.KSprite(): ##### Not unpacking frames!");
			}

		}


		System.out.println("KSprite.KSprite(): Done");
		System.out.println("KSprite.KSprite(): Done...");


	}


	// =========================================================================


	public final void releaseImages() {
		// The array is kept, so its length still matches the frame slots.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
	}


	// =========================================================================


	public final short[] getFrameRect(int idx) {
		// Index 0 means no frame and yields the all-zero rect. A negative index is the same frame
		// mirrored, so -3 and 3 both read frameRects[2].
		if (idx == 0) {

			return defaultRect;

		} else {

			if (idx < 0) {
				idx = -idx;
			}
	
			idx--;
			// Falls back to baseSize, which has zero offsets plus the header width and height.
			return ((frameRects != null) && (frameRects[idx] != null)) ? frameRects[idx] : baseSize;
		
		}
	}


	// =========================================================================


	public final int getFrameWidth(int idx) {
		return getFrameRect(idx)[2];
	}


	// =========================================================================


	public final int getFrameHeight(int idx) {
		return getFrameRect(idx)[3];
	}


	// =========================================================================


	// Draws frame idx (1-based) at x/y; a negative idx toggles horizontal mirroring.
	public final void draw(Graphics g, int x, int y, int idx, boolean flip) {

		// Nothing is drawn while disabled or for index 0.
		if (disabled) return;

		if (idx != 0) {
			
			short[] rect = getFrameRect(idx);

			// A negative index toggles flip, so a negative index passed with flip true draws
			// unmirrored.
			if (idx < 0) {
				
				flip = !flip;
				idx = -idx - 1;

			} else {

				idx = idx - 1;

			}

			//	no grid spec.; each frame is a separate image

			if (gridSize == null) {

				if (flip) {

					// Mirroring reflects the offset across the base width. With width 32, offset 4
					// and frame width 20, the frame draws at x + 8 instead of x + 4, keeping the
					// same gap on the other side. Anchor 0 is top-left.
					g.drawRegion(images[idx], 0, 0, rect[2], rect[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x + (baseSize[2] - (rect[0] + rect[2])),
								 y + rect[1], 0);

				} else {

					g.drawImage(images[idx], x + rect[0], y + rect[1], 0);

				}

			} else {

				// Finds the cell row by row: with 4 columns and 16-by-16 cells, idx 5 gives row 1
				// and column 1, so the region starts at (16, 16).
				int y2 = idx / columns;
				int x2 = (idx - (columns * y2)) * gridSize[0];
				
				y2 *= gridSize[1];

				int mode = javax.microedition.lcdui.game.Sprite.TRANS_NONE;

				if (flip) {

					x += (baseSize[2] - (rect[0] + rect[2]));
					mode = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;

				} else {

					x += rect[0];

				}

				// Only the frame's own width and height are taken from the cell, drawn at the
				// offset or mirrored position.
				g.drawRegion(images[0], x2, y2, rect[2], rect[3], mode, x, y + rect[1], 0);

			}

		}

	}

	// =========================================================================
	// =========================================================================

}
