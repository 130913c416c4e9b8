/*
 * Runs the front-end menus as static state, with up to eight windows numbered 0 to 7. Window 0 is
 * the closed state, with no frame drawn. windowConfig holds each window's size, its layer and how
 * it selects. setWindow only asks for a change. update animates it: it closes the current window,
 * switches and lays out the new one through setupWindow, then opens it. Once idle, update reads
 * keys and passes actions to activateSelection and cancelSelection. paint draws the frame clipped
 * to clipBounds, whose width follows fadeAlpha. Window 4 is a horizontal letter strip for entering
 * a highscore name. A small particle emitter runs the whole time.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuWindow
{


	/**
	 * Number of letters typed in name entry, kept between 0 and 8; typedName holds them, padded
	 * with '\0' to length 8.
	 */
	private static int letterCount;
	private static char[] typedChars;
	private static StringBuffer typedName;

	public static int lineHeight;
	public static int rowHeight;

	public static int currentWindow;
	public static int targetWindow;
	public static int pendingAction;
	public static boolean transitioning;

	/**
	 * One saved (letter, row) pair per window, stored on leaving a window. It is restored on
	 * entering windows whose selectionMode is 1.
	 */
	private static int[][] savedSelection =
	{
		new int[2],
		new int[2],
		new int[2],
		new int[2],
		new int[2],
		new int[2],
		new int[2],
		new int[2],
	};

	private static String title = null;
	private static String[] items = null;
	private static int[] itemWidths = null;
	/**
	 * Index 0 is the selected letter in name entry; index 1 is the selected row in list windows.
	 */
	private static int[] selection = new int[2];

	/**
	 * Left, top, right and bottom in pixels; the height includes one rowHeight for the title band
	 * above the configured content height.
	 */
	private static int[] windowBounds = new int[4];

	/**
	 * Same layout as windowBounds, but narrowed around the window's horizontal center while a
	 * transition runs.
	 */
	private static int[] clipBounds = new int[4];

	private static int contentHeight;
	/**
	 * Vertical content offset in pixels for list windows; in name entry, the strip position that
	 * lands at the window center.
	 */
	private static int scrollPos = 0;
	private static int scrollTarget = 0;
	private static int maxScroll = 0;
	private static boolean noScroll = true;

	/**
	 * Runs from 0 (closed) to 48 (fully open) in steps of 5 per frame.
	 */
	public static int transitionProgress;

	public static int fadeAlpha;

	private static Sprite menuIcon;
	private static Sprite scrollArrow;
	
	// width, height, offsetX, offsetY, alignment flags, drawOnTop, itemCount, selectionMode (1 = restore, 2 = text only)
	private static int[][] windowConfig =
	{
		{
			0, 0, 0, 0, 0, 0, 0, 0
		},
		{
			100, 65, 0, 20, 0, 0, 5, 1
		}, // mainMenu
		{
			120, 46, 0, 20, 0, 0, 3, 1
		}, // options
		{
			110, 60, 0, 25, 0, 1, 0, 1
		}, // highscore
		{
			120, 36, 0, 25, 0, 1, 0, 0
		}, // enterName
		{
			120, 65, 0, 20, 0, 1, 0, 2
		}, // instructions
		{
			120, 100, 0, 0, 0, 0, 2, 1
		}, // selectLanguage
		{
			90, 50, 0, 0, 0, 1, 2, 0
		}, // paused
	};

	/**
	 * Indexed by window number, like windowConfig.
	 */
	private static String[] captionKeys =
	{
		null, "Cap_MainMenu", "Cap_Options", "Cap_Highscore", "Cap_EnterHighscore", "Cap_Instructions", "Cap_SelectLanguage", "Cap_Paused",
	};

	private static String[] mainMenuKeys =
	{
		"MenuMain_Play", "MenuMain_Highscore", "MenuMain_Options", "MenuMain_Instructions", "MenuMain_Exit",
	};

	private static String[] optionsKeys =
	{
		"MenuOptions_ToggleSounds", "MenuOptions_Language", "MenuOptions_Back",
	};

	private static String[] pauseKeys =
	{
		"MenuPaused_Resume", "MenuPaused_Exit",
	};

	private static String[] languageKeys =
	{
		"MenuLanguage_English", "MenuLanguage_German",
	};

	public static Sprite footerSprite;
	public static Actor[] particles;
	public static int headerX;
	public static int headerY;
	public static int particleTimer;
	public static char[] letterChars;
	
	public static String deleteLabel;
	public static String endLabel;
	public static int[] letterWidths;
	public static int[] letterOffsets;
	public static int letterRowWidth;


	/**
	 * Particle slots start empty and are filled on the first load; letterChars are the strip
	 * entries in display order.
	 */
	static
	{
		particles = new Actor[8];
		// '~' stands for the delete entry, (char) 127 for the end entry
		letterChars = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '~', (char) 127, };
		letterWidths = null;
		letterOffsets = null;
	}

	
	/**
	 * Sprites and header position are fetched on every call. Only the first call measures the
	 * letter strip, creates particles, places the camera and picks the opening window.
	 */
	public static final void loadResources(boolean firstTime)
	{
		menuIcon = (Sprite) GameWorld.pak.getResource("M0");
		
		footerSprite = (Sprite) GameWorld.pak.getResource("M1");
		
		scrollArrow = (Sprite) GameWorld.pak.getResource("M2");
		
		headerX = Util.intToFixed(GameScreen.screenWidth - 34);
		headerY = Util.intToFixed(GameScreen.screenHeight - 20);
		
		if(firstTime)
		{
			deleteLabel = Localizer.get("MenuHighscore_DEL");
			endLabel = Localizer.get("MenuHighscore_END");
			letterWidths = new int[letterChars.length];
			letterOffsets = new int[letterChars.length];
			typedChars = new char[8];
			typedName = new StringBuffer(8);
			typedName.setLength(8);
			int highscoreLettersWidth = 0;
			for(int letterNum = 0; letterNum < letterChars.length; letterNum++)
			{
				Font font = Util.getFont(0);
				char currentChar = letterChars[letterNum];
				if(currentChar < '~')
				{
					letterWidths[letterNum] = font.charWidth(letterChars[letterNum]);
				}
				else if(currentChar == '~')
				{
					letterWidths[letterNum] = font.stringWidth(deleteLabel);
				}
				else
				{
					letterWidths[letterNum] = font.stringWidth(endLabel);
				}
				// Offsets add up each width plus a 4 px gap. If 'A' is 7 px wide, 'B' starts at
				// 11.
				letterOffsets[letterNum] = highscoreLettersWidth;
				highscoreLettersWidth += letterWidths[letterNum] + 4;
			}
			letterRowWidth = highscoreLettersWidth;
			System.out.println("highscoreLettersWidth: " + letterRowWidth);
			for(int actorNum = 0; actorNum < particles.length; actorNum++)
			{
				particles[actorNum] = new Actor();
			}
			
			int maxCamX = 4096 - Actor.screenRatioX;
			int maxCamY = 4096 - Actor.screenRatioY;
			
			// 2048 * x >> 12 halves x, so cameraX sits in the middle of its range; for example,
			// maxCamX 3000 gives 1500.
			Actor.cameraX = 2048 * maxCamX >> 12;
			Actor.cameraY = 4096 * maxCamY / Actor.worldHeight;
			
			currentWindow = 0;
			transitioning = false;
			transitionProgress = 0;
			
			// wasShownBefore marks a return from play. Name entry opens only when the score
			// qualifies, and the flag is cleared so the next load shows the main menu.
			if(!GameScreen.wasShownBefore)
			{
				setWindow(1);
			}
			else
			{
				GameScreen.wasShownBefore = false;
				if(GameScreen.isHighscore(GameWorld.scoreTarget))
				{
					setWindow(4);
				}
				else
				{
					setWindow(1);
				}
			}
			GameScreen.startPlayer(0);
		}
		// Done on every load, since the font height sets all row spacing below.
		lineHeight = Util.getFont( 0 ).getHeight();
		rowHeight = lineHeight + 8;
	}
	
	public static final void releaseResources()
	{
		for(int actorNum = 0; actorNum < particles.length; actorNum++)
		{
			particles[actorNum] = null;
		}
		
		letterWidths = null;
		letterOffsets = null;
		typedChars = null;
		typedName = null;
		GameScreen.stopPlayer();
	}
	
	/**
	 * Accepted only if next differs from the target and no transition runs, or at any time from
	 * the closed window 0; numbers above 7 are ignored.
	 */
	public static final void setWindow( int next )
	{
		if( ( ( next != targetWindow ) && ( transitioning == false ) ) || ( currentWindow == 0 ) )
		{
			if( next <= 7 )
			{
				savedSelection[currentWindow][0] = selection[0];
				savedSelection[currentWindow][1] = selection[1];
				if( currentWindow == 0 )
				{
					transitionProgress = 0;
				}
				
				// Any non-zero target clears pendingAction. Callers that want play or exit must
				// set it and then call setWindow(0).
				if( next != 0 )
				{
					pendingAction = 0;
				}
				
				transitioning = true;
				targetWindow = next;
			}
		}
	}
	
	/**
	 * A change has two phases. While currentWindow differs from targetWindow, progress falls by 5
	 * each frame. At 0 the switch happens, and progress then rises until it reaches 48. From 48,
	 * closing takes 10 frames (48 down to -2), and opening takes another 10 (0 up to 50, clamped
	 * to 48).
	 */
	public static final void update()
	{
		if( transitioning )
		{
			if( currentWindow == targetWindow )
			{
				if( transitionProgress < 48 )
				{
					transitionProgress += 5;
					if( transitionProgress >= 48 )
					{
						transitionProgress = 48;
						transitioning = false;
					}
				}
			}
			else
			{
				transitionProgress -= 5;
				if( transitionProgress <= 0 )
				{
					// The switch waits, with progress at or below 0, until GameScreen has stopped
					// scrolling.
					if( !GameScreen.isScrolling() )
					{
						transitionProgress = 0;
						currentWindow = targetWindow;
						if( windowConfig[currentWindow][7] == 1 )
						{
							selection[0] = savedSelection[currentWindow][0];
							selection[1] = savedSelection[currentWindow][1];
						}
						else
						{
							selection[1] = 0;
							selection[0] = 0;
						}
						
						setupWindow(currentWindow);
						
						// Entering name entry centers the strip on the selected letter at once and
						// clears any earlier name.
						if(currentWindow == 4)
						{
							scrollTarget = letterOffsets[selection[0]] + (letterWidths[selection[0]] >> 1);
							scrollPos = scrollTarget;
							letterCount = 0;
							
							for(int charNum = 0; charNum < 8; charNum++)
							{
								typedChars[charNum] = '.';
								typedName.setCharAt(charNum, '\0');
							}
						}

						// pendingAction can only be non-zero when the target is window 0. In that
						// case no bounds are laid out, and the action is carried out instead.
						if(pendingAction == 0)
						{
							// alignment flags: 0x101 left, 0x102 right, 0x210 top, 0x220 bottom, none centered
							int horizont = windowConfig[currentWindow][4] & 0x10F;
							
							int vertikal = windowConfig[currentWindow][4] & 0x2F0;

							if(horizont != 0)
							{
								if(horizont == 0x101)
								{
									windowBounds[0] = windowConfig[currentWindow][2];
									windowBounds[2] = windowBounds[0] + windowConfig[currentWindow][0];
								}
								else if(horizont == 0x102)
								{
									windowBounds[2] = GameScreen.screenWidth - windowConfig[currentWindow][2];
									windowBounds[0] = windowBounds[2] - windowConfig[currentWindow][0];
								}
							}
							else
							{
								// Centered case: with screenWidth 176 and width 100, left is 38
								// and right is 138.
								windowBounds[0] = ((GameScreen.screenWidth - windowConfig[currentWindow][0]) >> 1) + windowConfig[currentWindow][2];
								windowBounds[2] = windowBounds[0] + windowConfig[currentWindow][0];
							}

							if( vertikal != 0 )
							{
								if(vertikal == 0x210)
								{
									windowBounds[1] = windowConfig[currentWindow][3];
									windowBounds[3] = windowBounds[1] + (windowConfig[currentWindow][1] + rowHeight);
								}
								else if(vertikal == 0x220)
								{
									windowBounds[3] = GameScreen.screenHeight - windowConfig[currentWindow][3];
									windowBounds[1] = windowBounds[3] - (windowConfig[currentWindow][1] + rowHeight);
								}
							}
							else
							{
								// With height 65, rowHeight 22 and screenHeight 208, the height is
								// 87, top is (121 >> 1) + 20 = 80 and bottom is 167.
								windowBounds[1] = ((GameScreen.screenHeight - (windowConfig[currentWindow][1] + rowHeight)) >> 1)
										+ windowConfig[currentWindow][3];
								windowBounds[3] = windowBounds[1] + (windowConfig[currentWindow][1] + rowHeight);
							}
						}
						else
						{
							if(pendingAction == 1)
							{
								GameScreen.setState(GameScreen.STATE_PLAY);
							}
							if(pendingAction == 2)
							{
								GameScreen.setState(GameScreen.STATE_EXIT);
							}
						}
					}
				}
			}
			
			// eased opening width of the window, 0..256
			fadeAlpha = 256 - (48 - transitionProgress) * (48 - transitionProgress) / 9;

			// At fadeAlpha 192 a 100 px box gets a clip 75 px wide, running 37 px to each side of
			// the center.
			int boxWidth = windowBounds[2] - windowBounds[0];
			int halfBoxX = windowBounds[0] + (boxWidth >> 1);
			int clipWidth = (boxWidth * fadeAlpha) >> 8;
			
			clipBounds[1] = windowBounds[1];
			clipBounds[3] = windowBounds[3];
			
			clipBounds[0] = halfBoxX - (clipWidth >> 1);
			clipBounds[2] = halfBoxX + (clipWidth >> 1);
		}
		else if( !GameScreen.isScrolling() )
		{
			// Input is read only when idle and GameScreen is not scrolling. Keys 4 or 5 activate
			// and key 6 cancels.
			if( Util.isKeyPressed( 4 ) || Util.isKeyPressed( 5 ) )
			{
				activateSelection();
			}
			
			if( Util.isKeyPressed( 6 ) )
			{
				cancelSelection();
			}
			
			if(currentWindow != 4)
			{
				// Windows with items step the row and clamp it at both ends. Text-only windows
				// scroll 5 px per frame while a key is held, between -2 and maxScroll.
				if(windowConfig[currentWindow][6] != 0)
				{
					if( Util.isKeyPressed( 2 ) )
					{
						selection[1]--;
						if( selection[1] < 0 )
						{
							selection[1] = 0;
						}
					}
					
					if( Util.isKeyPressed( 3 ) )
					{
						selection[1]++;
						if( selection[1] >= windowConfig[currentWindow][6] )
						{
							selection[1] = windowConfig[currentWindow][6] - 1;
						}
					}
				}
				else
				{
					if( Util.isKeyDown(2))
					{
						scrollPos -= 5;
						if(scrollPos < -2)
						{
							scrollPos = -2;
						}
					}
					
					if( Util.isKeyDown(3))
					{
						scrollPos += 5;
						if(scrollPos > maxScroll)
						{
							scrollPos = maxScroll;
						}
					}
				}
				
				// Keeps the selected row in view: the target puts it 1 px below the top or 2 px
				// above the bottom, and scrollPos eases halfway there each frame. With lineHeight
				// 14, row 4 spans 60 to 75; in a 65 px window at scroll 0 the target is 12, and
				// scrollPos goes 6, 9, 10 and so on.
				if(!noScroll && (windowConfig[currentWindow][6] != 0))
				{
					int itemTop = selection[1] * (lineHeight + 1);
					int itemBottom = (selection[1] + 1) * (lineHeight + 1);
					
					if(itemTop < scrollPos + 1)
					{
						scrollTarget = itemTop - 1;
					}
					else if(itemBottom > (scrollPos + windowConfig[currentWindow][1]) - 2)
					{
						scrollTarget = itemBottom - (windowConfig[currentWindow][1] - 2);
					}
					scrollPos = (scrollTarget + scrollPos) >> 1;
				}
			}
			else
			{
				// Letter selection wraps at both ends. The strip eases halfway each frame toward
				// centering the chosen letter.
				if(Util.isKeyPressed(0))
				{
					selection[0]--;
					if(selection[0] < 0)
					{
						selection[0] = letterChars.length - 1;
					}
				}
				if(Util.isKeyPressed(1))
				{
					selection[0]++;
					if(selection[0] >= letterChars.length)
					{
						selection[0] = 0;
					}
				}
				scrollTarget = letterOffsets[selection[0]] + (letterWidths[selection[0]] >> 1);
				scrollPos = (scrollTarget + scrollPos) >> 1;
			}
		}
		Actor.updateCamera();
		if(particles != null)
		{
			// spawn a new particle every fourth frame
			particleTimer--;
			if(particleTimer < 0)
			{
				particleTimer = 3;
				Actor gotActor;
				if((gotActor = GameWorld.findFree(particles)) != null)
				{
					gotActor.reset();
					gotActor.posX = headerX + Actor.cameraX;
					gotActor.posY = headerY + Actor.cameraY;
					// The low five bits minus 16 give a horizontal speed from -16 to 15.
					gotActor.velX = (Main.random.nextInt() & 0x1f) - 16;
					gotActor.velY = -50;
					gotActor.timer = 14;
					gotActor.phase1 = Main.random.nextInt();
					gotActor.phase2 = Main.random.nextInt();
					gotActor.type = Actor.PLAYER_PARTICLE;
					gotActor.frame = 0;
					gotActor.amp1 = 4;
				}
			}
			for(int actorNum = 0; actorNum < particles.length; actorNum++)
			{
				if(particles[actorNum] != null)
				{
					particles[actorNum].update();
				}
			}
		}
	}
	
	/**
	 * Sets scroll limits and builds the title and items for a window.
	 */
	private static void setupWindow( int windowNum )
	{
		if(windowConfig[windowNum][6] > 0)
		{
			// Example: with lineHeight 14, five items need 74 px, which is more than 65, so
			// scrolling is on and maxScroll is 9.
			contentHeight = (lineHeight + 1) * windowConfig[windowNum][6] - 1;
			if(contentHeight < windowConfig[windowNum][1])
			{
				// A list that fits gets a negative offset that centers it vertically. Three
				// options need 44 of 46 px, so scrollPos is -1.
				scrollPos = -(windowConfig[windowNum][1] - contentHeight) >> 1;
				maxScroll = 0;
				noScroll = true;
			}
			else
			{
				maxScroll = contentHeight - windowConfig[windowNum][1];
				noScroll = false;
				// This check compares against the scrollPos left over from the previous window
				// before jumping straight to the target.
				int itemTop = selection[1] * (lineHeight + 1);
				int itemBottom = (selection[1] + 1) * (lineHeight + 1);
				
				if(itemTop < scrollPos + 1)
				{
					scrollTarget = itemTop - 1;
				}
				else if(itemBottom > (scrollPos + windowConfig[windowNum][1]) - 2)
				{
					scrollTarget = itemBottom - (windowConfig[windowNum][1] - 2);
				}
				scrollPos = scrollTarget;
			}
		}
		
		title = Localizer.get(captionKeys[windowNum]);

		items = null;
		itemWidths = null;
		
		switch(windowNum)
		{
			case 1:
				setItems(mainMenuKeys);
				break;
			case 2:
				setItems(optionsKeys);
				// The sound label follows options[0] by the same rule that activateSelection uses
				// after a toggle.
				if(GameScreen.options[0] == 0)
				{
					items[0] = Localizer.get("MenuOptions_SoundsOn");
				}
				else
				{
					items[0] = Localizer.get("MenuOptions_SoundsOff");
				}
				break;
			case 5:
				int instructionWidth = windowConfig[windowNum][0] - 4;
				Font instructionFont = Util.getFont(0);
				// The text is measured first so that the arrays match the wrapped line count; each
				// line is at most the width minus 4.
				int instructionLineCount = Util.countLines(Localizer.get("Menu_Instructions"), instructionFont, instructionWidth);
				items = new String[instructionLineCount];
				itemWidths = new int[instructionLineCount];
				Util.wrapText(Localizer.get("Menu_Instructions"), items, itemWidths, instructionFont, instructionWidth);
				break;
			case 6:
				setItems(languageKeys);
				break;
			case 7:
				setItems(pauseKeys);
				break;
		}
		// For text-only windows, scrolling starts at -2 for a 2 px top margin. The highscore list
		// is a fixed 10 rows; with lineHeight 14 that is 158 px, so maxScroll is 158 - 60 + 2 =
		// 100.
		if(windowConfig[windowNum][6] == 0)
		{
			switch(windowNum)
			{
				case 5:
					if(items != null)
					{
						contentHeight = (lineHeight + 1) * items.length - 1;
					}
					break;
				case 3:
					contentHeight = 10 * (lineHeight + 2) - 2;
					break;
				default:
					contentHeight = 0;
			}
			scrollPos = -2;
			scrollTarget = -2;
			maxScroll = contentHeight - windowConfig[windowNum][1] + 2;
			if(maxScroll > 0)
			{
				noScroll = false;
			}
			else
			{
				noScroll = true;
			}
		}
	}
	
	/**
	 * Drops the old strings and localizes each key; null keys leave null entries, which
	 * paintWindowText skips.
	 */
	public static final void setItems(String[] itemKeys)
	{
		if(items != null)
		{
			for(int itemNum = 0; itemNum < items.length; itemNum++)
			{
				items[itemNum] = null;
			}
		}
		
		items = new String[itemKeys.length];
		
		for(int itemNum = 0; itemNum < itemKeys.length; itemNum++)
		{
			if(itemKeys[itemNum] != null)
			{
				items[itemNum] = Localizer.get(itemKeys[itemNum]);
			}
		}
	}
	
	/**
	 * Runs the action for the selected entry in the current window.
	 */
	public static final void activateSelection()
	{
		switch(currentWindow)
		{
			case 0:
				setWindow(1);
				return;
			case 1:
				switch(selection[1])
				{
					case 0:
						// Play and exit also set GameScreen's scroll target and close the menu.
						// update carries out the pendingAction once the window is closed and
						// scrolling has ended.
						pendingAction = 1;
						GameScreen.scrollTarget = GameScreen.maxScroll;
						setWindow(0);
						break;
					case 1:
						setWindow(3);
						break;
					case 2:
						setWindow(2);
						break;
					case 3:
						setWindow(5);
						break;
					case 4:
						pendingAction = 2;
						GameScreen.scrollTarget = GameScreen.maxScroll;
						setWindow(0);
						break;
				}
				return;
			case 2:
				switch(selection[1])
				{
					case 0:
						// Toggles sound: the player always stops and restarts only when options[0]
						// becomes non-zero.
						GameScreen.options[0] ^= 1;
						GameScreen.stopPlayer();
						if(GameScreen.options[0] == 0)
						{
							items[0] = Localizer.get("MenuOptions_SoundsOn");
						}
						else
						{
							items[0] = Localizer.get("MenuOptions_SoundsOff");
							GameScreen.startPlayer(0);
						}
						break;
					case 1:
						setWindow(6);
						break;
					case 2:
						setWindow(1);
						// Saves only if some option differs from optionsBackup; the save runs
						// between beginLoad and endLoad after a repaint.
						if(Util.manhattanDistance(GameScreen.options, GameScreen.optionsBackup) != 0)
						{
							GameScreen.repaintScreen();
							ResourceManager.beginLoad(1, true, false);
							GameScreen.saveData();
							ResourceManager.endLoad();
						}
						break;
				}
				return;
			case 3:
				setWindow(1);
				return;
			case 4:
				char selectedChar;
				if((selectedChar = letterChars[selection[0]]) == (char)127)
				{
					// The END entry submits the name. With no letters typed, a single space is
					// stored as the name.
					String typedString = typedName.toString();
					String finalizedName;
					if(letterCount != 0)
					{
						finalizedName = typedString.substring(0, letterCount);
					}
					else
					{
						finalizedName = " ";
					}
					GameScreen.addHighscore(finalizedName, GameWorld.scoreTarget);
					setWindow(3);
					return;
				}
				else if(selectedChar == '~')
				{
					// DEL steps back and blanks that slot; at 0 it stays at 0.
					letterCount--;
					if(letterCount < 0)
					{
						letterCount = 0;
					}
					typedName.setCharAt(letterCount, '\0');
					return;
				}
				// Once 8 letters are typed, further letters overwrite the last slot.
				if(letterCount >= 8)
				{
					letterCount = 8 - 1;
				}
				typedChars[letterCount] = selectedChar;
				typedName.setCharAt(letterCount, selectedChar);
				letterCount++;
				return;
			case 5:
				setWindow(1);
				return;
			case 6:
				GameScreen.options[1] = selection[1];
				// The language is reloaded only when the chosen row differs from the active
				// language.
				if(Localizer.langIndex != selection[1])
				{
					Localizer.clear();
					Localizer.load(GameScreen.options[1]);
				}
				setWindow(2);
				return;
			case 7:
				switch(selection[1])
				{
					case 0:
						GameScreen.setPaused(false);
						return;
					case 1:
						// Leaving from pause ends the game and closes the menu before unpausing.
						GameWorld.gameOver = true;
						GameScreen.wasShownBefore = false;
						GameScreen.scrollTarget = GameScreen.maxScroll;
						setWindow(0);
						GameScreen.setPaused(false);
						return;
				}
		}
	}

	/**
	 * Back action: the main menu moves the highlight to its last entry, and name entry jumps to
	 * the END entry. Window 0 and the pause window do nothing.
	 */
	public final static void cancelSelection()
	{
		switch(currentWindow)
		{
			case 0:
				return;
			case 1:
				selection[1] = windowConfig[currentWindow][6] - 1;
				return;
			case 2:
				setWindow(1);
				if(Util.manhattanDistance(GameScreen.options, GameScreen.optionsBackup) != 0)
				{
					GameScreen.repaintScreen();
					ResourceManager.beginLoad(1, true, false);
					GameScreen.saveData();
					ResourceManager.endLoad();
				}
				return;
			case 3:
				setWindow(1);
				return;
			case 4:
				selection[0] = letterChars.length - 1;
				return;
			case 5:
				setWindow(1);
				return;
			case 6:
				setWindow(2);
				return;
		}
	}
	
	public final static void paint(Graphics graphics)
	{
		if(GameScreen.state == GameScreen.STATE_MENU)
		{
			menuIcon.draw(graphics, (GameScreen.screenWidth - menuIcon.getFrameWidth(1)) >> 1, 8, 1, false);
		}
		// Flag 5 picks the layer: 0 draws the frame under the footer and particles, any other
		// value draws it over them.
		if(windowConfig[currentWindow][5] == 0 && currentWindow != 0)
		{
			paintWindowFrame(graphics);
		}
		if(GameScreen.state == GameScreen.STATE_MENU)
		{
			if(footerSprite != null)
			{
				footerSprite.draw(graphics, 0, GameScreen.screenHeight - footerSprite.getFrameHeight(1), 1, false);
			}
			for(int actorNum = 0; actorNum < particles.length; actorNum++)
			{
				if(particles[actorNum] != null)
				{
					particles[actorNum].draw(graphics);
				}
			}
		}
		if(windowConfig[currentWindow][5] != 0 && currentWindow != 0)
		{
			paintWindowFrame(graphics);
		}
	}
	
	public final static void paintWindowFrame(Graphics graphics)
	{
		// Everything is clipped to the animated clipBounds, so the frame appears to open from its
		// center. The full-screen clip is restored at the end.
		graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1]);
		graphics.setColor(Util.blendColor(0xFFFFFF, 0xF50D94, fadeAlpha));
		graphics.fillRect(windowBounds[0], windowBounds[1], windowBounds[2] - windowBounds[0], rowHeight);
		graphics.setColor(Util.blendColor(0xFFFFFF, 0x4D042E, fadeAlpha));
		graphics.fillRect(windowBounds[0], windowBounds[1] + rowHeight, windowBounds[2] - windowBounds[0], windowBounds[3] - windowBounds[1] - rowHeight);
		graphics.setColor(Util.blendColor(0xFFFFFF, 0x8E0655, fadeAlpha));
		graphics.fillRect(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], 2);
		graphics.setColor(Util.blendColor(0xFFFFFF, 0x8E0655, fadeAlpha));
		graphics.fillRect(clipBounds[0], windowBounds[1] + rowHeight - 2, clipBounds[2] - clipBounds[0], 2);
		graphics.fillRect(clipBounds[0], windowBounds[3] - 2, clipBounds[2] - clipBounds[0], 2);
		paintWindowText(graphics);
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
	
	public final static void paintHighscoreList(Graphics graphics, Font font)
	{
		// Rows are spaced lineHeight + 2 apart and drawn only where they overlap the body. Names
		// are left-aligned and scores right-aligned, 5 px inside the edges.
		int baseY = windowBounds[1] + rowHeight;
		int currentY = -scrollPos;
		for(int entryNum = 0; entryNum < GameScreen.highscoreNames.length; entryNum++)
		{
			if((currentY + lineHeight >= 0) && (currentY < windowConfig[currentWindow][1]))
			{
				String scoreAsString = GameScreen.highscoreScores[entryNum] + "";
				int nameX = windowBounds[0] + 5;
				int scoreX = (windowBounds[2] - 5) - font.stringWidth(scoreAsString);
				graphics.drawString(GameScreen.highscoreNames[entryNum], nameX, baseY + currentY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(scoreAsString, scoreX, baseY + currentY, Graphics.TOP | Graphics.LEFT);
			}
			currentY += lineHeight + 2;
		}
	}
	
	public final static void paintNameEntry(Graphics graphics, Font font, int normalColor, int selectedColor)
	{
		graphics.setColor(normalColor);
		int lettersCenter = windowBounds[0] + (windowConfig[currentWindow][0] >> 1);
		// Centers the two lines, letters and typed name, vertically in the body.
		int lettersY = windowBounds[1] + rowHeight + ((windowConfig[currentWindow][1] - ((lineHeight + 1) << 1)) >> 1);
		
		for(int letterNum = 0; letterNum < letterChars.length; letterNum++)
		{
			// Letters sit relative to the window center minus scrollPos, so the entry at scrollPos
			// is centered.
			int currentLetterX = (lettersCenter + letterOffsets[letterNum]) - scrollPos;
			if((currentLetterX + letterWidths[letterNum] > windowBounds[0]) && (currentLetterX < windowBounds[2]))
			{
				// Relies on left-to-right order: the color switches to selected at the chosen
				// entry and back at the next visible one.
				if(letterNum == selection[0])
				{
					graphics.setColor(selectedColor);
				}
				if(letterNum - 1 == selection[0])
				{
					graphics.setColor(normalColor);
				}
				if(letterChars[letterNum] == (char)127)
				{
					graphics.drawString(endLabel, currentLetterX, lettersY, Graphics.TOP | Graphics.LEFT);
				}
				else if(letterChars[letterNum] == '~')
				{
					graphics.drawString(deleteLabel, currentLetterX, lettersY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					graphics.drawChar(letterChars[letterNum], currentLetterX, lettersY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		
		String nameString = typedName.toString();
		
		// Only the typed letters are shown, in quotes, centered under the strip.
		String trimmedName = nameString.substring(0, letterCount);
		
		String nameDisplay = "\" " + trimmedName + " \"";
		
		int nameWidth = font.stringWidth(nameDisplay);
		
		graphics.setColor(selectedColor);
		
		graphics.drawString(nameDisplay, lettersCenter - (nameWidth >> 1), (lettersY + lineHeight) + 2, Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void paintWindowText(Graphics graphics)
	{
		Font font = Util.getFont(0);
		graphics.setFont(font);
		int selectedColor = 0;
		int hoverColor = 0;
		int normalColor = Util.blendColor(0xFFFFFF, 0xFFFFFF, fadeAlpha);
		// Mode 2 windows draw all text in one color; the others highlight the selected row.
		if(windowConfig[currentWindow][7] != 2)
		{
			selectedColor = Util.blendColor(0xFFFFFF, 0xF50F94, fadeAlpha);
			hoverColor = Util.blendColor(0xFFFFFF, 0xF560E4, fadeAlpha);
		}
		else
		{
			graphics.setColor(normalColor);
		}
		graphics.setClip(clipBounds[0] + 1, clipBounds[1], clipBounds[2] - clipBounds[0] - 2, clipBounds[3] - clipBounds[1]);
		if(title != null)
		{
			int titleWidth = font.stringWidth(title);
			int titleX = windowBounds[0] + ((windowConfig[currentWindow][0] - titleWidth) >> 1);
			int titleY = windowBounds[1] + 5;
			graphics.setColor(0xFFFFFF);
			graphics.drawString(title, titleX, titleY, Graphics.TOP | Graphics.LEFT);
		}
		// The body clip leaves out the title band and a few pixels at the bottom edge.
		graphics.setClip(clipBounds[0] + 1, clipBounds[1] + rowHeight + 1, clipBounds[2] - clipBounds[0] - 2, clipBounds[3] - clipBounds[1] - rowHeight - 4);
		if(items != null)
		{
			int baseY = windowBounds[1] + rowHeight;
			int currentY = -scrollPos;
			for(int lineNum = 0; lineNum < items.length; lineNum++)
			{
				if((currentY + lineHeight >= 0) && (currentY < windowConfig[currentWindow][1]) && (items[lineNum] != null))
				{
					if(windowConfig[currentWindow][7] != 2)
					{
						// While closing, the selected row uses hoverColor; while opening, all rows
						// use normalColor.
						if(transitioning)
						{
							if(currentWindow != targetWindow)
							{
								if(selection[1] == lineNum)
								{
									graphics.setColor(hoverColor);
								}
								else
								{
									graphics.setColor(normalColor);
								}
							}
							else
							{
								graphics.setColor(normalColor);
							}
						}
						else if(selection[1] == lineNum)
						{
							graphics.setColor(selectedColor);
						}
						else
						{
							graphics.setColor(normalColor);
						}
					}
					int currentWidth;
					// Wrapped instruction lines have stored widths; other items are measured on
					// each draw.
					if(itemWidths != null)
					{
						currentWidth = itemWidths[lineNum];
					}
					else
					{
						currentWidth = font.stringWidth(items[lineNum]);
					}
					int stringX = windowBounds[0] + ((windowConfig[currentWindow][0] - currentWidth) >> 1);
					graphics.drawString(items[lineNum], stringX, baseY + currentY, Graphics.TOP | Graphics.LEFT);
				}
				currentY += lineHeight + 1;
			}
		}
		else if(currentWindow == 3)
		{
			graphics.setColor(0xFFFFFF);
			paintHighscoreList(graphics, font);
		}
		else if(currentWindow == 4)
		{
			paintNameEntry(graphics, font, normalColor, selectedColor);
		}
		else
		{
			System.out.println("windowText is NULL!");
		}
		// Up and down arrows show only when there is room left to scroll that way. They bob 1 px
		// in opposite directions, alternating every four frames.
		if(!noScroll && !transitioning)
		{
			boolean showUp = false;
			boolean showDown = false;
			if(scrollPos > 0)
			{
				showUp = true;
			}
			if(scrollPos < maxScroll)
			{
				showDown = true;
			}
			if(scrollArrow != null)
			{
				graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				
				int arrowW = scrollArrow.getFrameWidth(1);
				
				int arrowH = scrollArrow.getFrameHeight(1);
				
				int arrowX = windowBounds[2] - 2 * arrowW - 2;
				
				int arrowY = windowBounds[3] - (arrowH >> 1);
				
				if(showDown)
				{
					scrollArrow.draw(graphics, arrowX, arrowY + (GameScreen.frameCount >> 2 & 1), 1, false);
				}
				
				int upX = arrowX + (arrowW - 1);
				
				if(showUp)
				{
					scrollArrow.draw(graphics, upX, arrowY - (GameScreen.frameCount >> 2 & 1), 2, false);
				}
			}
		}
	}
}
