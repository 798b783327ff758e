import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NoFileApiTest
{
	@Test
	public void browseSaysTheFilesCannotBeRead() throws Exception
	{
		// Without MicroEmulator's file system, as on a phone that lacks the file connection API
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "PGNMain"});
		PgnBrowserScreen home = (PgnBrowserScreen) Phone.waitFor(PgnBrowserScreen.class);
		// Started without the emulator's file system, so Browse must alert and go back home.
		Phone.press(home, Canvas.KEY_NUM0);
		assertEquals("Sorry, mobile not supported", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(PgnBrowserScreen.class);
	}
}
