import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game's MIDlet in MicroEmulator's headless host, reads its statics and presses its keys. */
final class Game
{
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

	/** How long a shot may take: it restarts the shot sound, and Java Sound's sequencer can wait 2 s for its play thread to stop. */
	static final long SHOT_MILLIS = 5000;

	static MIDlet midlet;

	/** Starts the MIDlet (extra host arguments such as "--rms", "file" go first) and waits until it runs. */
	static void launch(String... hostArgs)
	{
		List<String> args = new ArrayList<>(Arrays.asList(hostArgs));
		args.addAll(Arrays.asList("--appclasspath", System.getProperty("game.classes"), "Main"));
		MIDlet previous = MIDletBridge.getCurrentMIDlet();
		Headless.main(args.toArray(new String[0]));
		waitFor("the MIDlet starts", 10000, () -> MIDletBridge.getCurrentMIDlet() != previous
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main"));
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet and waits for the main menu. */
	static void start(String... hostArgs)
	{
		launch(hostArgs);
		waitFor("the main menu opens", 20000, () -> window() == 1);
		idle();
	}

	/** Chooses Exit in the main menu and waits until the host has taken the MIDlet down. */
	static void exit()
	{
		open(4);
		waitFor("the MIDlet is destroyed", 10000, () -> {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			return current != null && !current.getClass().getName().equals("Main");
		});
	}

	/** Removes the records that "--rms", "file" keeps under user.home. */
	static void clearStoredRecords() throws IOException
	{
		Path dir = Paths.get(System.getProperty("user.home"), ".microemulator");
		if(Files.exists(dir))
		{
			try(Stream<Path> paths = Files.walk(dir))
			{
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/** The bytes stored under a key in the game's record store, as the host holds them. */
	static byte[] stored(String key) throws Exception
	{
		RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("Kiloo.LimboKing", false);
		try
		{
			for(int id = 1; id < store.getNumRecords(); id += 2)
			{
				if(new String(store.getRecord(id)).equals(key.toLowerCase()))
				{
					return store.getRecord(id + 1);
				}
			}
			return null;
		}
		finally
		{
			store.closeRecordStore();
		}
	}

	/** The state and window the game shows: the window while in the menu state, else the state's negative. */
	static int window()
	{
		int state = integer("GameScreen", "state");
		return state == 1 ? integer("MenuWindow", "currentWindow") : -state;
	}

	static Class<?> type(String name)
	{
		try
		{
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A class name stands for the game class and its statics; anything else for that object. */
	private static Class<?> classOf(Object owner)
	{
		return owner instanceof String ? type((String) owner) : owner.getClass();
	}

	private static Object instance(Object owner)
	{
		return owner instanceof String ? null : owner;
	}

	static Object get(Object owner, String name)
	{
		try
		{
			return field(classOf(owner), name).get(instance(owner));
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static int integer(Object owner, String name)
	{
		return ((Number) get(owner, name)).intValue();
	}

	static Object element(Object owner, String name, int index)
	{
		return Array.get(get(owner, name), index);
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(classOf(owner), name).set(instance(owner), value);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Calls a method of a game class or object; the argument types are taken from the method of that name. */
	static Object call(Object owner, String name, Object... args)
	{
		try
		{
			for(Method m : classOf(owner).getDeclaredMethods())
			{
				if(m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					return m.invoke(instance(owner), args);
				}
			}
			throw new AssertionError("no method " + name);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Sends keyPressed or keyReleased to the game's canvas. */
	static void key(String method, int keyCode)
	{
		call(get("GameScreen", "instance"), method, keyCode);
	}

	/** Presses and releases a key as the host sends it, held long enough for one game tick to see it. */
	static void press(int keyCode)
	{
		hold(keyCode, 70);
		sleep(70);
	}

	static void hold(int keyCode, long millis)
	{
		key("keyPressed", keyCode);
		sleep(millis);
		key("keyReleased", keyCode);
	}

	/** Waits until no menu window opens or closes and the black stripes stand still. */
	static void idle()
	{
		waitFor("the menu is idle", 10000, () -> !(Boolean) get("MenuWindow", "transitioning") && !(Boolean) call("GameScreen", "isScrolling"));
	}

	/** Presses keys in a menu, each once the menu is idle. */
	static void menu(int... keyCodes)
	{
		for(int keyCode : keyCodes)
		{
			idle();
			press(keyCode);
		}
	}

	/** Moves the selection of the open window to an item and selects it. */
	static void open(int item)
	{
		while(selection() != item)
		{
			menu(selection() < item ? DOWN : UP);
		}
		menu(FIRE);
	}

	/** From the main menu, starts a game and waits until the stripes have opened on level 1. */
	static void play()
	{
		open(0);
		waitFor("play starts", 10000, () -> window() == -2 && !(Boolean) call("GameScreen", "isScrolling"));
	}

	static int shots()
	{
		return integer("GameWorld", "shotsLeft");
	}

	/** Fires at whatever the sight is on until no shot is left. */
	static void spendShots()
	{
		while(shots() > 0)
		{
			int before = shots();
			press(FIRE);
			waitFor("the shot is fired", SHOT_MILLIS, () -> shots() < before);
		}
	}

	static int selection()
	{
		return (Integer) element("MenuWindow", "selection", 1);
	}

	static String[] items()
	{
		return (String[]) get("MenuWindow", "items");
	}

	static void waitFor(String what, long millis, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + millis;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting until " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}
}
