import java.awt.Graphics2D;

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
