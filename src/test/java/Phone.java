import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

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
}
