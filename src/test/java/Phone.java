import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs PGNMain in MicroEmulator's Headless mode, presses its keys and commands,
 * reads its screens and waits for its threads.
 */
final class Phone
{
	/**
	 * Key codes of the emulator's soft keys and clear key; they have no game action, so tests
	 * press the codes.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = 8;

	/** The phone's file system: its folders are the roots that Browse lists. */
	static final File FILES = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	/** Empties the phone's file system, then writes the file at the path below it. */
	static File freshFile(String path, String content) throws Exception
	{
		// Deleting everything first makes each test class start from the files it writes.
		delete(FILES);
		return writeFile(path, content);
	}

	static File writeFile(String path, String content) throws Exception
	{
		File file = new File(FILES, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		// listFiles is null for a plain file or a missing path; children go first, as File.delete
		// fails on a folder that is not empty.
		for (int i = 0; children != null && i < children.length; i++)
		{
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * A PGN text of numbered games: White is "White n", the event "Club n"; every third game is a
	 * draw, the others three-move wins for White.
	 */
	static String games(int count)
	{
		StringBuffer pgn = new StringBuffer();
		for (int i = 1; i <= count; i++)
		{
			// games(4) gives 1-0, 1-0, 1/2-1/2, 1-0; the wins filter in ListTest relies on this
			// pattern.
			String result = i % 3 == 0 ? "1/2-1/2" : "1-0";
			pgn.append("[Event \"Club ").append(i).append("\"]\n[White \"White ").append(i)
				.append("\"]\n[Black \"Black\"]\n[Result \"").append(result)
				.append("\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Qxf7 ").append(result).append("\n\n");
		}
		return pgn.toString();
	}

	/** Starts the MIDlet and waits for the home screen. */
	static PgnBrowserScreen start() throws Exception
	{
		// "--impl" gives the MIDlet a file system; NoFileApiTest starts without it.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--impl",
			"org.microemu.cldc.file.FileSystem", "PGNMain"});
		// The launcher, shown when the MIDlet exits, lists it for a new start
		org.microemu.app.launcher.Launcher.addMIDletEntry(new org.microemu.MIDletEntry("PGNReader", PGNMain.class));
		return (PgnBrowserScreen) waitFor(PgnBrowserScreen.class);
	}

	/**
	 * Starts the MIDlet again from the emulator's launcher, which shows once it has exited; RMS
	 * keeps its records. The tests share the MIDlet's classes, so the static fields that a new
	 * phone VM would start afresh are set back first.
	 */
	static PgnBrowserScreen restart() throws Exception
	{
		// The launcher's List shows once the MIDlet has exited.
		waitFor(List.class);
		SettingsForm.favoritePath = "";
		SettingsForm.repertoire = "";
		// The static field file is cleared through reflection with setAccessible.
		java.lang.reflect.Field file = GameListScreen.class.getDeclaredField("file");
		file.setAccessible(true);
		file.set(null, null);
		command(List.SELECT_COMMAND);
		return (PgnBrowserScreen) waitFor(PgnBrowserScreen.class);
	}

	static Displayable current()
	{
		MIDlet midlet = (MIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	/** Waits up to ten seconds for a screen of the given class to be shown. */
	static Displayable waitFor(Class type) throws Exception
	{
		// 200 x 50 ms: ten seconds.
		for (int i = 0; i < 200; i++)
		{
			Displayable d = current();
			if (type.isInstance(d))
			{
				return d;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " shown; showing " + current());
	}

	/** Presses a command of the screen on show, as its soft key would. */
	static void command(Command command)
	{
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current());
	}

	/** Presses a key on the canvas, as the phone does. */
	static void press(Canvas canvas, int keyCode) throws Exception
	{
		call(canvas, "keyPressed", int.class, new Integer(keyCode));
	}

	/** Holds a key down on the canvas until the phone repeats it. */
	static void hold(Canvas canvas, int keyCode) throws Exception
	{
		call(canvas, "keyRepeated", int.class, new Integer(keyCode));
	}

	/**
	 * Calls the canvas's key or paint method on the phone's event thread, as the phone does, so
	 * that it never runs beside the phone's own paint, and waits for it to return.
	 */
	private static void call(final Canvas canvas, String name, Class type, final Object argument) throws Exception
	{
		// keyPressed, keyRepeated and paint are protected in Canvas, so they are called through
		// reflection.
		final Method method = Canvas.class.getDeclaredMethod(name, new Class[] {type});
		method.setAccessible(true);
		// Arrays, so the Runnable can set them and this thread can read them afterwards.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		MIDlet midlet = (MIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
		Display.getDisplay(midlet).callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					method.invoke(canvas, new Object[] {argument});
				}
				catch (Throwable t)
				{
					failure[0] = t;
				}
				synchronized (done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			// Up to 100 x 100 ms; done is checked under the lock, so a notify sent before the wait
			// is not lost.
			for (int i = 0; i < 100 && !done[0]; i++)
			{
				done.wait(100);
			}
		}
		if (failure[0] != null)
		{
			// A key or paint method's failure is thrown again here, failing the test instead of
			// the event thread.
			throw new RuntimeException(failure[0]);
		}
		// Fails if the event thread did not run the call within ten seconds.
		Assert.assertTrue(name + " did not return", done[0]);
	}

	/** Answers the text box on show with the text and its OK command. */
	static void type(String text, Command ok) throws Exception
	{
		((javax.microedition.lcdui.TextBox) waitFor(javax.microedition.lcdui.TextBox.class)).setString(text);
		command(ok);
	}

	/** The message of the alert on show. */
	static String alert() throws Exception
	{
		return ((javax.microedition.lcdui.Alert) waitFor(javax.microedition.lcdui.Alert.class)).getString();
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...) the given number of times. */
	static void action(Canvas canvas, int gameAction, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
		{
			// getKeyCode gives this device's key for the game action.
			press(canvas, canvas.getKeyCode(gameAction));
		}
	}

	/** Opens the Options menu, moves down to the item and chooses it, then the same in its submenu. */
	static void menu(Canvas canvas, int item, int subItem) throws Exception
	{
		press(canvas, LEFT_SOFT);
		action(canvas, Canvas.DOWN, item);
		action(canvas, Canvas.FIRE, 1);
		if (subItem >= 0)
		{
			action(canvas, Canvas.DOWN, subItem);
			action(canvas, Canvas.FIRE, 1);
		}
	}

	/**
	 * Paints the canvas and returns the strings it draws, one a line; a string drawn in a bold
	 * font starts with "*".
	 */
	static String text(Canvas canvas) throws Exception
	{
		TextGraphics g = new TextGraphics(new J2SEMutableImage(canvas.getWidth(), canvas.getHeight()));
		// Paints off screen, into an image of the canvas's size, on the event thread.
		call(canvas, "paint", Graphics.class, g);
		return g.texts.toString();
	}

	/** Waits until the canvas draws the text, and fails if it never does. */
	static void waitText(Canvas canvas, String text) throws Exception
	{
		for (int i = 0; i < 200 && text(canvas).indexOf(text) < 0; i++)
		{
			Thread.sleep(50);
		}
		Assert.assertTrue(text + " not in " + text(canvas), text(canvas).indexOf(text) >= 0);
	}

	/** Moves the browser's selection to the named row and chooses it. */
	static void choose(FileBrowser browser, String name) throws Exception
	{
		// The rows may not be listed yet, so the browser is painted again up to 100 times, 50 ms
		// apart.
		for (int tries = 0; tries < 100; tries++)
		{
			// TitledCanvas draws the title and the two soft key labels before the rows.
			String[] lines = text(browser).split("\n");
			for (int i = 3; i < lines.length; i++)
			{
				if (lines[i].equals(name))
				{
					// The row's distance from the first row, so the selection must start on the
					// first row.
					action(browser, Canvas.DOWN, i - 3);
					action(browser, Canvas.FIRE, 1);
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(name + " not listed in " + text(browser));
	}

	/** Browses from home (key 0) to the file in the folder and waits for its game list. */
	static GameListScreen browse(PgnBrowserScreen home, String folder, String file) throws Exception
	{
		press(home, Canvas.KEY_NUM0);
		FileBrowser browser = (FileBrowser) waitFor(FileBrowser.class);
		choose(browser, folder);
		choose(browser, file);
		GameListScreen list = (GameListScreen) waitFor(GameListScreen.class);
		numbers(list);
		return list;
	}

	/** Opens the bundled sample from the home screen. */
	static GameListScreen openSample(PgnBrowserScreen home) throws Exception
	{
		action(home, Canvas.FIRE, 1);
		return (GameListScreen) waitFor(GameListScreen.class);
	}

	/** Opens the selected game of the list on a new board. */
	static ChessBoardScreen openGame(GameListScreen list) throws Exception
	{
		// Taken before FIRE, so waitForNew can tell the new board from the list.
		Displayable before = current();
		action(list, Canvas.FIRE, 1);
		return (ChessBoardScreen) waitForNew(ChessBoardScreen.class, before);
	}

	/** Waits for a screen of the given class other than the one that was on show. */
	static Displayable waitForNew(Class type, Displayable before) throws Exception
	{
		// Up to ten seconds for the screen to change, then up to ten more for the class.
		for (int i = 0; i < 200 && current() == before; i++)
		{
			Thread.sleep(50);
		}
		return waitFor(type);
	}

	/** Waits for the list's first load to end and returns the numbers of its games, "1,2,3". */
	static String numbers(GameListScreen list) throws Exception
	{
		// Loaded once games is set and no loading timer runs; after ten seconds it counts whatever
		// is there.
		for (int i = 0; i < 200 && (list.getGames() == null || GameListScreen.getLoadingTimerOf(list) != null); i++)
		{
			Thread.sleep(50);
		}
		// A load puts a new array in place; its games only ever fill up
		GameFilter[] games = list.getGames();
		StringBuffer numbers = new StringBuffer();
		for (int i = 0; i < Utils.countGames(games); i++)
		{
			numbers.append(i == 0 ? "" : ",").append(games[i].getNumber());
		}
		return numbers.toString();
	}

	/** Waits until the list holds the games with these numbers, and fails if it never does. */
	static void expectGames(String expected, GameListScreen list) throws Exception
	{
		// A filter can replace the games after the first load, so the numbers are read again until
		// they match.
		for (int i = 0; i < 100 && !expected.equals(numbers(list)); i++)
		{
			Thread.sleep(50);
		}
		Assert.assertEquals(expected, numbers(list));
	}

	/** "from,from+1,...,to" */
	static String range(int from, int to)
	{
		StringBuffer numbers = new StringBuffer();
		for (int i = from; i <= to; i++)
		{
			numbers.append(i == from ? "" : ",").append(i);
		}
		return numbers.toString();
	}

	static final class TextGraphics extends J2SEDisplayGraphics
	{
		final StringBuffer texts = new StringBuffer();

		TextGraphics(J2SEMutableImage image)
		{
			super((Graphics2D) image.getImage().getGraphics(), image);
		}

		public void drawString(String str, int x, int y, int anchor)
		{
			Font font = getFont();
			// A "*" in front marks bold text, as in "*1. [C33]".
			texts.append(font != null && font.isBold() ? "*" : "").append(str).append('\n');
			super.drawString(str, x, y, anchor);
		}
	}
}
