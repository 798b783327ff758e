import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts PGNMain in MicroEmulator's Headless mode and waits for screens.
 */
final class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = 8;

	/** The phone's file system: its folders are the roots that Browse lists. */
	static final File FILES = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	/** Empties the phone's file system, then writes the file at the path below it. */
	static File freshFile(String path, String content) throws Exception
	{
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
		for (int i = 0; children != null && i < children.length; i++)
		{
			delete(children[i]);
		}
		file.delete();
	}

	/** A PGN text of numbered games: White is "White n", each a three-move win for White. */
	static String games(int count)
	{
		StringBuffer pgn = new StringBuffer();
		for (int i = 1; i <= count; i++)
		{
			pgn.append("[Event \"Club ").append(i).append("\"]\n[White \"White ").append(i)
				.append("\"]\n[Black \"Black\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Qxf7 1-0\n\n");
		}
		return pgn.toString();
	}

	/** Starts the MIDlet and waits for the home screen. */
	static PgnBrowserScreen start() throws Exception
	{
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--impl",
			"org.microemu.cldc.file.FileSystem", "PGNMain"});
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
	static void command(javax.microedition.lcdui.Command command)
	{
		org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current());
	}

	/** Waits until the list has no load running and holds at least one game or none at all. */
	static GameListScreen loaded(GameListScreen list) throws Exception
	{
		Thread.sleep(200);
		for (int i = 0; i < 200 && GameListScreen.getLoadingTimerOf(list) != null; i++)
		{
			Thread.sleep(50);
		}
		return list;
	}

	/** Moves the browser's selection to the named row and chooses it. */
	static void choose(FileBrowser browser, String name) throws Exception
	{
		// TitledCanvas draws the title and the two soft key labels before the rows.
		String[] lines = text(browser).split("\n");
		int row = -1;
		for (int i = 3; i < lines.length; i++)
		{
			if (lines[i].equals(name))
			{
				row = i - 3;
			}
		}
		if (row < 0)
		{
			throw new AssertionError(name + " not listed in " + text(browser));
		}
		for (int i = 0; i < row; i++)
		{
			browser.keyPressed(browser.getKeyCode(Canvas.DOWN));
		}
		browser.keyPressed(browser.getKeyCode(Canvas.FIRE));
	}

	/** Opens the bundled sample from the home screen and waits for its first page. */
	static GameListScreen openSample(PgnBrowserScreen home) throws Exception
	{
		home.keyPressed(home.getKeyCode(Canvas.FIRE));
		return loaded((GameListScreen) waitFor(GameListScreen.class));
	}

	/** Opens the selected game of the list on the board. */
	static ChessBoardScreen openGame(GameListScreen list) throws Exception
	{
		list.keyPressed(list.getKeyCode(Canvas.FIRE));
		return (ChessBoardScreen) waitFor(ChessBoardScreen.class);
	}

	/** Paints the canvas and returns the strings it draws, one a line. */
	static String text(Canvas canvas)
	{
		J2SEMutableImage image = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
		TextGraphics g = new TextGraphics(image);
		if (canvas instanceof ChessBoardScreen)
		{
			((ChessBoardScreen) canvas).paint(g);
		}
		else if (canvas instanceof GameListScreen)
		{
			((GameListScreen) canvas).paint(g);
		}
		else if (canvas instanceof PgnBrowserScreen)
		{
			((PgnBrowserScreen) canvas).paint(g);
		}
		else if (canvas instanceof FileBrowser)
		{
			((FileBrowser) canvas).paint(g);
		}
		else
		{
			((HelpCanvas) canvas).paint(g);
		}
		return g.texts.toString();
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
			texts.append(str).append('\n');
			super.drawString(str, x, y, anchor);
		}
	}
}
