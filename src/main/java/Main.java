/*
 * Starts the game when the platform first calls startApp by creating the shared Random and
 * GameScreen and running the game on its own thread. That thread shows the screen, resets it and
 * blocks in gameLoop. When gameLoop returns, the thread destroys the MIDlet. showError can be
 * called from anywhere to print an error and show an alert for five seconds.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable
{

	public static Main instance;

	private Thread thread;

	public static GameScreen gameScreen;

	public static Random random;

	public final void startApp() throws MIDletStateChangeException
	{
		// startApp can run again after a pause, so this guard keeps setup and the thread start to
		// the first call only.
		if( instance == null )
		{
			instance = this;
			random = new Random();
			gameScreen = new GameScreen();
			thread = new Thread( this );
			thread.start();
			thread.setPriority( Thread.NORM_PRIORITY );
		}
	}
	
	public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException
	{
		instance = null;
		Display.getDisplay( this ).setCurrent( null );
		notifyDestroyed();
	}
	
	public final void pauseApp()
	{
	}

	public final void run()
	{
		if( gameScreen != null )
		{
			// A fixed seed makes every run produce the same random sequence.
			random.setSeed( 1234L );
			Display.getDisplay( this ).setCurrent( gameScreen );
			gameScreen.reset();
			gameScreen.gameLoop();
		}
		try
		{
			destroyApp( true );
		}
		catch( MIDletStateChangeException e )
		{
		}
	}
	
	public static final void showError( String s, Exception e )
	{
		e.printStackTrace();
		Alert alert = new Alert( "Error", s, null, AlertType.ERROR );
		Display display = Display.getDisplay( instance );
		display.setCurrent( alert );
		try
		{
			// Sleeps on the caller's thread, so the caller is held for about five seconds while
			// the alert shows.
			Thread.sleep( 5000 );
		}
		catch( Exception ie )
		{
		}
	}
	
}
