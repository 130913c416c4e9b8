/*
 * Runs a MIDP game on a full-screen canvas: gameLoop calls update() and then repaint each frame,
 * and both switch on the shared static state, which goes init, splash, loading, then menu or play.
 * Startup loads the splash pack, shows its frames, then synchronously loads stored records, texts
 * and assets before entering the menu. The same class keeps a ten-entry highscore table and two
 * options, persisted through ResourceManager records under keys built from a prefix and an index.
 * It also owns the scrolling black stripes drawn over the world, and MMAPI sound players, of which
 * at most one is started at a time.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas
{
  //--------------------------------------------------------------------------------------
  // constants
  //--------------------------------------------------------------------------------------
  /** Reference to current instance. */
  public static GameScreen instance;

  public static boolean	paused;

  public static boolean wasShownBefore;
  /**
   * isShown() result from the previous frame; gameLoop compares it with the current one to catch
   * the moment the canvas gets hidden.
   */
  public static boolean wasShown;

  /** Overall screen width. */
  public static int		screenWidth;

  /** Overall screen height. */
  public static int		screenHeight;


  /**
   * Number of 16-pixel rows covering the screen, rounded up: a 320-pixel screen gives (320 + 15) /
   * 16 = 20.
   */
  public static int		tileRows;
  /**
   * Starting stripe position; drawStripes clamps each row to 16 pixels, so at maxScroll every row
   * is fully black.
   */
  public static int		maxScroll;
  /**
   * Moves one step per frame toward scrollTarget (see scrollStep); drawStripes derives every row's
   * black height from it.
   */
  public static int		scrollPos;
  public static int		scrollTarget;

  /** Overall frame count (wraps). */
  public static int		frameCount;

  /** Current state. */
  public static int		state;

  /** State -- exit... */
  public static final int STATE_EXIT			= 6;

  /** State -- clear the screen. */
  public static final int STATE_ERASE			= 0;

  /** State -- splash screen. */
  public static final int STATE_SPLASH			= 4;

  /** State -- init. */
  public static final int STATE_INIT			= 5;

  /** State -- main menu. */
  public static final int STATE_MENU			= 1;

  /** State -- play level. */
  public static final int STATE_PLAY			= 2;

  /** State -- loading. */
  public static final int STATE_LOADING			= 3;

  /**
   * Loading-screen flags read by paint: clearScreen is a one-shot white fill, message is drawn
   * once and then nulled, showProgress enables the bar.
   */
  public static boolean	clearScreen;
  public static String	message;
  public static boolean	showProgress;

  private static ResourceManager splashLoader;
  private static Sprite splashSprite;
  private static int splashIndex;
  /**
   * Time in milliseconds, taken from frameStart, when the current splash frame began.
   */
  private static long splashStart;

  public static long frameTime;
  /**
   * Wall-clock time at the start of the current frame; the splash timing compares against it.
   */
  public static long frameStart;


  //--------------------------------------------------------------------------------------
  // variables
  //--------------------------------------------------------------------------------------

  public static String[] highscoreNames = new String[10];
  /**
   * Kept in descending order by addHighscore; highscoreNames is the parallel array and both must
   * keep the same index for one entry.
   */
  public static int[] highscoreScores = new int[10];

  /**
   * resetHighscores and saveDefaults index these by the highscore arrays' length, so they need at
   * least ten entries.
   */
  public static final String[] defaultNames = {
          "JODIE","JODIE","JODIE","JODIE","JODIE",
          "JODIE","JODIE","JODIE","JODIE","JODIE"
  };

  public static final int[] defaultScores = {
          15000,13000,11000,10000,9000,
          8000,7000,6000,5000,4000
  };

  /**
   * Sound flag first (startPlayer plays only when options[0] is non-zero), then the language
   * passed to Localizer.load.
   */
  public static final int[] defaultOptions = { 1, 0 };
  /** Game options: [0] sound on/off, [1] language. */
  public static int[] options		=	new int[2];
  public static int[] optionsBackup	=	new int[2];

  /** Background color per splash frame. */
  private static int[] fadeColors		= {	0xFFFFFF, 0xFFFFFF };

  // MMAPI - sounds
  public static final String[] mimeTypes = { "audio/midi", "audio/x-wav", "audio/amr" };
  /**
   * Filled by preparePlayers; startPlayer takes an index into it.
   */
  private static Player[] players							= null;
  private static Player currentPlayer						= null;

  /** Constructor. */
  public GameScreen()
  {
    // false keeps key events flowing to keyPressed and keyReleased, which feed Util's key flags.
    super(false);

    setFullScreenMode(true);

    // Lets the static repaintScreen reach this canvas.
    instance = this;
  }

  //--------------------------------------------------------------------------------------
  // initialization
  //--------------------------------------------------------------------------------------
  /**
   * Resets the state to STATE_ERASE.
   * @return always true
   */
public final boolean reset()
{
	state = STATE_ERASE;

	return true;
}

	/** Main game loop. */
	public final boolean gameLoop()
	{

		// wait 500 ms before starting
		try
		{
			Thread.sleep(500);
		}
		catch(Exception e){}

		// Sizes are read after the delay and after full-screen mode was set, so they cover the
		// whole display.
		screenWidth = getWidth();
		screenHeight = getHeight();
		tileRows = (GameScreen.screenHeight + 15) / 16;
		maxScroll = tileRows + 16;
		// Starting at maxScroll with target 0 makes the first menu open from a fully black screen.
		scrollPos = maxScroll;
		scrollTarget = 0;

		state = STATE_INIT;

		// Defaults stay in place only until the splash step loads the stored records.
		resetHighscores();

		// main loop
		do
		{
			frameStart = System.currentTimeMillis();

			// setPaused(true) if the Canvas is not currently displayed
			boolean shown = isShown();
			// Pauses only on the shown-to-hidden transition and only during play; other states
			// ignore the loss of focus.
			if(!shown && wasShown)
			{
				if(state == STATE_PLAY) setPaused( true );
			}
			else if(shown && !wasShown)
			{
				wasShown = true;
			}
			wasShown = shown;

			// Must run once per frame before update(): it latches keys pressed since the last
			// frame and keeps the previous frame's state, which isKeyPressed needs to see edges.
			Util.updateKeys();

			update();
			repaintScreen(); // flushes graphics to the screen

			// Paces frames to about 40 ms: a 12 ms frame sleeps 28 ms, while one taking 35 ms or
			// more still sleeps 5 ms to give other threads time.
			frameTime = System.currentTimeMillis() - frameStart;
			if(frameTime < 35)
			{
				try
				{
					Thread.sleep(40 - frameTime);
				}
				catch(Exception e){}
			}
			else
			{
				try
				{
					Thread.sleep(5);
				}
				catch(Exception e){}
			}
		} while(state != STATE_EXIT);

		MenuWindow.releaseResources();
		GameWorld.clearActors();
		return true;
	}

	public static final void setState(int newState)
	{
		// Does nothing when the state does not change, so resources are only swapped on a real
		// transition.
		if(state != newState)
		{
			if(newState == STATE_PLAY)
			{
				// Menu resources are released before the world starts and then reloaded in their
				// in-game form (false); the menu branch clears actors first and loads the menu
				// form (true).
				MenuWindow.releaseResources();
				GameWorld.start(false);
				MenuWindow.loadResources(false);
				scrollTarget = 0;
			}
			else if(newState == STATE_MENU)
			{
				GameWorld.clearActors();
				GameWorld.start(true);
				MenuWindow.loadResources(true);
				scrollTarget = 0;
			}
			state = newState;
		}
	}

  /** Updates game logic. */
  public static final void update()
  {
    frameCount++;

    switch(state)
    {
		    // Loading does its work synchronously inside the splash branch, so these states have
		    // no per-frame logic.
		    case STATE_ERASE:
		    case STATE_LOADING:
		      break;

		    // Each splash frame stays up 2500 ms; advancing splashIndex alone makes paint draw the
		    // next frame.
		    case STATE_SPLASH:
		    {
		    	// switch after delay
		    	if(frameStart - splashStart >= 2500)
		    	{
		    		splashStart = frameStart;
		    		splashIndex += 1;
		    		if(splashSprite != null && splashIndex < splashSprite.frameCount)
				    	{
				    		// show the next splash frame
				    	}
		    		else
		    		{
		    			// The splash pack is released before the main loading starts.
		    			splashLoader.release();
		    			splashLoader = null;

			    		state = STATE_LOADING;
					    showProgress = true;
					    clearScreen = true;
					    message = null;

					    // Order matters: initStorage loads options, so Localizer.load can use the
					    // stored language; storage counts as one finished fragment for the
					    // progress bar.
					    ResourceManager.beginLoad(2, true, true);
					    	initStorage();
					    	ResourceManager.fragmentDone();

						// load texts
					    	Localizer.load(options[1]);

					    message = Localizer.get("PleaseWait");

					    // load assets
					    GameWorld.loadAssets();

						// finish resource loading
					    ResourceManager.endLoad();

					    // state is LOADING here, so setState runs the full menu setup.
					    setState(STATE_MENU);
		    		}
		    	}
		      break;
		    } // STATE_SPLASH

		    case STATE_INIT:
				// Requests a frame of the init state's white fill before the splash pack is read.
				repaintScreen(); // flushes graphics to the screen

				state = STATE_LOADING;
				showProgress = false;
				clearScreen = true;
				message = null;

				DataInputStream di = ResourceManager.openResource( "splash.pak" );
				splashLoader = new ResourceManager( di, false );
				ResourceManager.closeResource( di );
				// Frames of this sprite are drawn from index 1, selected by splashIndex + 1 in
				// paint.
				splashSprite = (Sprite) splashLoader.getResource( "splash.s2" );

		    	state = STATE_SPLASH;
		    	splashIndex = 0;
		    	splashStart = frameStart;
		    	break;

		    case STATE_MENU:
		    {
		    	scrollStep();
		    	MenuWindow.update();
		    	GameWorld.updateAll();
		    	break;
		    }



		    case STATE_PLAY:
		    {
		    	scrollStep();

		    	// While paused or during a menu transition, the world gets tick(false) and the
		    	// menu is updated; otherwise the world gets true only once the stripes have
		    	// stopped moving.
		    	if(paused || MenuWindow.transitionProgress != 0)
		    	{
			    	GameWorld.tick(false);
			    	MenuWindow.update();
			    	break;
		    	}

		    	GameWorld.tick(!isScrolling());
		      break;
		    }

		    default:
		      break;

    } // switch(state)
  }

  public static final void repaintScreen()
  {
    // Skips the request when no canvas has been constructed yet.
    if( instance != null )
    {
      instance.repaint();
    }
  }

  @Override
  public final void paint(Graphics g)
  {

    switch(state)
    {
	    case STATE_ERASE:
	      g.fillRect(0, 0, screenWidth, screenHeight);
	      break;

	    case STATE_SPLASH:
	    	// splashIndex selects both the background color and sprite frame splashIndex + 1,
	    	// centered: a 100-pixel-wide frame on a 240-pixel screen lands at x = 70.
	    	if(splashSprite != null && splashIndex < splashSprite.frameCount)
	    	{
	    		g.setColor(fadeColors[splashIndex]);
	    		g.fillRect(0, 0, screenWidth, screenHeight);

	    		splashSprite.draw(g,
	    				(screenWidth - splashSprite.getFrameWidth(splashIndex + 1)) >> 1,
	    				(screenHeight - splashSprite.getFrameHeight(splashIndex + 1)) >> 1,
	    				splashIndex + 1,
	    				false );
	    	}

	      break;

	    case STATE_INIT:
	      g.setColor(0xFFFFFF);
	      g.fillRect(0, 0, screenWidth, screenHeight);
	      break;

	    case STATE_LOADING:
	    {
		    // Cleared after one use, so the white fill is not redrawn over the bar on later
		    // frames.
		    if(clearScreen)
		    {
		      clearScreen = false;
		      g.setColor(0xFFFFFF);
		      g.fillRect(0, 0, screenWidth, screenHeight);
		    }

		    // Drawn centered once, then nulled so the next frame does not draw it again until a
		    // new message is set.
		    if(message != null)
		    {
		      Font f = Util.getFont(0);

		      int textWidth = f.stringWidth(message);
		      int textHeight = f.getHeight();

		      g.setFont(f);
		      g.setColor(0x000000);
		      g.drawString(message, (screenWidth - textWidth) >> 1,
		        (screenHeight - textHeight) >> 1, Graphics.TOP | Graphics.LEFT);

		      // hide the message until we need it again
		      message = null;
		    }

		    // Each fragment gets 256 / progressMax of the bar. With progressMax 2, fragmentsDone 1
		    // and progress 128: 128 per fragment, preProgress 128, fragmentProgress 64, total 192.
		    if(ResourceManager.progressMax > 0 && showProgress)
		    {
		      int height = 7;
		      int width = 100;
		      int barX = (screenWidth - width) >> 1;
		      int barY = screenHeight - 29;
		      int progress = 256;
		      int drawProgress = progress / ResourceManager.progressMax;
		      int preProgress = drawProgress
		          * ResourceManager.fragmentsDone;
		      int fragmentProgress = (drawProgress * ResourceManager.progress) >> 8;

		      {
		        // Draws a dark 100 x 7 frame, then shrinks the rectangle by one pixel on each side
		        // to the 98 x 5 fill area.
		        g.setColor(0x202020);
		        g.fillRect(barX, barY, width, height);
		        barX += 1;
		        barY += 1;
		        width -= 2;
		        height -= 2;
		      }

		      // The variable is reused as the fill color, blended from black toward pink by the
		      // total; blendColor returns the target color for 256 or more.
		      progress = Util.blendColor(0x000000,
		        0xF50F94, preProgress + fragmentProgress);
		      fragmentProgress = preProgress + fragmentProgress;
		      if(fragmentProgress > 256)
		      {
		        fragmentProgress = 256;
		      }

		      g.setColor(progress);
		      // Multiplication binds before the shift: 98 * 192 >> 8 = 73 pixels in the example
		      // above.
		      g.fillRect(barX, barY, width * fragmentProgress >> 8,
		        height);
		    }

		    break;
	    }

	    case STATE_MENU:
	    {
	    	// Stripes are drawn last so they cover both the world and the menu.
	    	GameWorld.render(g);
	    	MenuWindow.paint(g);
	    	drawStripes(g);
	    	break;
	    }

	    case STATE_PLAY:
	    {
	    	GameWorld.render(g);
	    	if(paused || MenuWindow.transitionProgress != 0)
	    	{
	    		MenuWindow.paint(g);
	    	}
	    	drawStripes(g);
	    	break;
	    }

	    default:
	    {

	    }

    } // switch(state)
  }

  //--------------------------------------------------------------------------------------
  // game user input
  //--------------------------------------------------------------------------------------
  /** Game is paused (transition to/from suspend mode)? */
  public static final void setPaused(boolean value)
  {
	  // Acts only on a change; pausing opens menu window 7, resuming sets window 0.
	  if(value != paused)
	  {
	    	paused = value;

	    	// show/hide menu
	    	if(value)
	    	{
	    		MenuWindow.setWindow( 7 );
	    	}
	    	else
	    	{
	    		MenuWindow.setWindow( 0 );
	    	}
	  }
  }

  /** Canvas key press event -- handles key codes. */
  @Override
  public final void keyPressed( int keyCode )
  {
    // Util sets both held and pressed flags for every logical key group containing this code, so a
    // tap released before the next frame still registers.
    Util.onKeyPressed( keyCode );
  }

  public final void keyReleased( int keyCode )
  {
    Util.onKeyReleased(keyCode);
  }

  //--------------------------------------------------------------------------------------
  // storage
  //--------------------------------------------------------------------------------------
  /** Fills the highscore list with the default entries. */
  private static void resetHighscores()
  {
    // fill the values (use defaults)
	  for(int i = 0; i < highscoreNames.length; i++)
	  {
		  // Copies references into the two parallel arrays slot by slot.
		  highscoreNames[i] = defaultNames[i];
		  highscoreScores[i] = defaultScores[i];
	  }
  }

  public static final boolean isHighscore( int score )
  {
    // Ties do not qualify; a score must be strictly greater than some entry.
    for(int i = 0; i < highscoreScores.length; i++)
    {
      if(score > highscoreScores[i])
      {
        return true;
      }
    }

    return false;
  }

  public static final int getHighscoreIndex( int score )
  {
    // Returns the 1-based slot of the first entry the score strictly beats, or 0. With the
    // defaults, 10500 first beats 10000 at i = 3 and returns 4.
    System.out.println("check score: " + score);
    for(int i = 0; i < highscoreScores.length; i++)
    {
      System.out.println("i: " + i + " val=" + highscoreScores[i]);
      if(score > highscoreScores[i])
      {
        // returned index is the list position + 1, 0 means no highscore
        int newHighscoreIndex = i + 1;
        System.out.println("Returning new highscore index: newHighscoreIndex");
        return newHighscoreIndex;
      }
    }

    return 0;
  }

  /** Adds a score to the list and shifts the others. */
  public static final void addHighscore(String nickname, int score)
  {
    int atScore = getHighscoreIndex(score);
    // Shifts from the second-to-last slot down to the insertion slot, so the last entry drops out.
    // For 10500: slots 3 to 8 move down one, 4000 is lost, and 10500 takes slot 3.
    if(atScore > 0)
    {
      // shift the bottom scores down
      final int idx = atScore - 1;
      for(int i = highscoreScores.length - 2; i >= idx; i--)
      {
        highscoreScores[i + 1] = highscoreScores[i];
        highscoreNames[i + 1] = highscoreNames[i];
      }

      // place, must correspond with the others
      highscoreScores[idx] = score;
      highscoreNames[idx] = nickname;

      // The save runs between beginLoad and endLoad, as the startup load does.
      ResourceManager.beginLoad(1, true, false);

      // settings changed!
      saveData();

      ResourceManager.endLoad();
    }

  }

  /**
   * Loads the stored records, creating default records if there are none.
   */
  private static void initStorage()
  {
    // When no records exist, defaults are written and saved first, so loadData always reads the
    // arrays back from records.
    if(!ResourceManager.loadRecords())
    {
      // create default records
      saveDefaults();

      ResourceManager.saveRecords();
    }

    loadData();
  }

  /**
   * Call only when there's no data (init).
   */
  private static void saveDefaults()
  {
    for(int i = 0; i < highscoreNames.length; i++)
    {
      // Key names must match those in saveData and loadData.
      ResourceManager.putString("highscoreName" + i, defaultNames[i]);
    }

    for(int i = 0; i < highscoreScores.length; i++)
    {
      ResourceManager.putInt("highscoreScore" + i, defaultScores[i]);
    }

    for( int i = 0; i < options.length; i++ )
    {
      ResourceManager.putInt( "options" + i, defaultOptions[i] );
    }
  }

  public static final void saveData()
  {
    // Any paint during the write takes the loading branch; the previous state is restored
    // afterwards.
    int prevState = state;
    state = STATE_LOADING;

    for(int i = 0; i < options.length; i++)
    {
      // Stored options become the backup copy before being written.
      optionsBackup[i] = options[i];
    }

    for(int i = 0; i < highscoreNames.length; i++)
    {
      ResourceManager.putString("highscoreName" + i, highscoreNames[i]);
    }

    for(int i = 0; i < highscoreScores.length; i++)
    {
      ResourceManager.putInt("highscoreScore" + i, highscoreScores[i]);
    }

    for( int i = 0; i < options.length; i++ )
    {
      ResourceManager.putInt( "options" + i, options[i] );
    }


    ResourceManager.saveRecords();

    state = prevState;
  }



  private static void loadData()
  {
    System.out.println("get values!");
    for( int i = 0; i < highscoreNames.length; i++ )
    {
      highscoreNames[i] = ResourceManager.getRecordString( "highscoreName" + i );
    }

    for( int i = 0; i < highscoreScores.length; i++ )
    {
      highscoreScores[i] = ResourceManager.getRecordInt( "highscoreScore" + i );
    }

    for( int i = 0; i < options.length; i++ )
    {
      options[i] = ResourceManager.getRecordInt( "options" + i );
      // Keeps the backup equal to what was just loaded.
      optionsBackup[i] = options[i];
      System.out.println( "option[" + i + "]: " + options[i] );
    }
  }

  public static final boolean isScrolling()
  {
    if(scrollPos != scrollTarget)
    {
      return true;
    }
    return false;
  }

  public static final void scrollStep()
  {
    if(isScrolling())
    {
      // Moves one unit per frame: from maxScroll 36 to 0 takes 36 frames, about 1.4 s at 40 ms
      // each.
      if(scrollPos > scrollTarget)
      {
        scrollPos--;
      }
      else
      {
        scrollPos++;
      }
    }
  }

  /** Draws the black stripes that cover the screen while scrolling. */
  public static final void drawStripes(Graphics g)
  {
    int cury = scrollPos;
    int lasty = 0;

    g.setColor(0x000000);

    for (int i = 0; i < tileRows; i++)
    {
      // Row i gets min(16, scrollPos - i) black pixels at its top, so lower rows open first. At
      // scrollPos 20, rows 0 to 4 are full, row 5 has 15 and row 19 has 1; a height of zero or
      // less draws nothing in MIDP.
      int miny = cury - i;
      if (miny > 16)
      {
        miny = 16;
      }
      g.fillRect(0, lasty, screenWidth, miny);

      lasty += 16;
    }
  }

  //--------------------------------------------------------------------------------------
  // sounds
  //--------------------------------------------------------------------------------------

	/** MMAPI - prepare sound for it to be played. */
	public static final void preparePlayers( ResourceManager rm )
	{
		// find number of players
		int numPlayers = 0;
		// Counts resources S0, S1, ... and stops at the first missing name, so a gap ends the
		// list; with none found, players keeps its old value.
		while( rm.getResource( "S" + numPlayers ) != null )
		{
			numPlayers++;
		}

		System.out.println( "KManager.preparePlayers(): numPlayers=" + numPlayers );

		if( numPlayers > 0 )
		{
			players = new Player[numPlayers];
			for( int i=0; i < numPlayers; ++i )
			{
				players[i] = (Player)rm.getResource( "S" + i );
			}
		}
	}

	/** MMAPI - creates a player from an input stream and audio type. */
	public static final Player createPlayer( DataInputStream is, int type )
		throws Exception
	{
		// type indexes mimeTypes: 0 MIDI, 1 WAV, 2 AMR.
		return Manager.createPlayer( is, mimeTypes[type] );
	}

	/** MMAPI - plays sound. */
	public static final void startPlayer( int index )
	{
		// Plays only when sound is enabled, players were prepared and the index is below their
		// count; exceptions are only logged.
		try
		{
			System.out.println("KManager.startPlayer() ************");

			// is sound enabled?
			if(options[0] != 0 && players != null && index < players.length)
			{
				// previous player must stop before
				if( currentPlayer != null )
				{
					// The old player is stopped, polled with yields until it leaves STARTED, then
					// deallocated before another one starts.
					currentPlayer.stop();

					// wait until the player has stopped
					while( currentPlayer.getState() == Player.STARTED  )
					{
						Thread.yield();
					}

					currentPlayer.deallocate();
				}

				currentPlayer = players[index];
				currentPlayer.prefetch();
				currentPlayer.realize();

				// A loop count of 1 plays the sound once.
				currentPlayer.setLoopCount(1);
				currentPlayer.start();

				System.out.println("KManager.startPlayer(): index=" + index);
			}
		}
		catch(Exception e)
		{
			System.out.println("KManager.startPlayer() - exception " + e);
		}
	}

	/** MMAPI - stops the current sound. */
	public static final void stopPlayer()
	{
		try
		{
			if( currentPlayer != null )
			{
				currentPlayer.stop();

				// wait until the player has stopped
				while( currentPlayer.getState() == Player.STARTED  )
				{
					Thread.yield();
				}

				currentPlayer.deallocate();

				// Nulled so a later startPlayer does not stop it again; exceptions here are
				// ignored.
				currentPlayer = null;
			}
		}
		catch(Exception e)
		{
		}
	}

} // class GameScreen extends GameCanvas
