import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest
{
	/**
	 * Positions in the home Options menu; menu() presses DOWN that many times from the top.
	 */
	private static final int SETTINGS = 4, HELP = 5, ABOUT = 6, EXIT = 7;

	private static PgnBrowserScreen home;

	@BeforeClass
	public static void start() throws Exception
	{
		// A text file that Browse must hide, and folders d1 to d3 each holding sub/x.pgn, used to
		// check that the browser remembers the row chosen at each level.
		Phone.freshFile("c/club.pgn", Phone.games(3));
		Phone.writeFile("c/notes.txt", "not a game");
		Phone.writeFile("c/games/old.pgn", Phone.games(1));
		for (int i = 1; i <= 3; i++)
		{
			Phone.writeFile("c/games/d" + i + "/sub/x.pgn", Phone.games(1));
		}
		home = Phone.start();
	}

	/**
	 * Opens its own RmsStore and closes it after counting, e.g. "FIL/c/club.pgn" counts 1 while
	 * the icon exists and 0 after removal.
	 */
	private static int records(String key)
	{
		RmsStore store = new RmsStore();
		int count = store.findRecords(key).length;
		store.close();
		return count;
	}

	@Test
	public void browseListsFoldersAndPgnFiles() throws Exception
	{
		Phone.press(home, Canvas.KEY_NUM0);
		FileBrowser browser = (FileBrowser) Phone.waitFor(FileBrowser.class);
		// The root level shows the soft key labels Cancel and Select, then only the c/ root.
		assertTrue(Phone.text(browser).endsWith("Cancel\nSelect\nc/\n"));
		Phone.choose(browser, "c/");
		Phone.waitText(browser, "games/");
		// Only folders and .pgn files are listed, so notes.txt must not appear.
		assertTrue(Phone.text(browser).indexOf("club.pgn") > 0 && Phone.text(browser).indexOf("notes.txt") < 0);
		Phone.choose(browser, "club.pgn");
		GameListScreen list = (GameListScreen) Phone.waitFor(GameListScreen.class);
		Phone.expectGames("1,2,3", list);
		Phone.press(list, Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
		// Opening a file from Browse adds it to the home icons once the list is closed.
		assertTrue(home.getFiles().contains("/c/club.pgn"));
		String icons = Phone.text(home);
		// Icons follow the files in order, and a long name is drawn cut short with "~".
		assertTrue(icons.startsWith("club\n") && icons.indexOf("100Great~") > 0);
	}

	@Test
	public void browserKeepsTheRowOfEachLevel() throws Exception
	{
		Phone.press(home, Canvas.KEY_NUM0);
		FileBrowser browser = (FileBrowser) Phone.waitFor(FileBrowser.class);
		Phone.choose(browser, "c/");
		Phone.waitText(browser, "games/");
		Phone.choose(browser, "games/");
		Phone.waitText(browser, "d1/");
		// The last folder of games/ is on a lower row than sub/ is in that folder
		String[] rows = Phone.text(browser).split("\n");
		// Finds the lowest row ending in "/", the last folder listed in games/.
		int last = rows.length - 1;
		while (!rows[last].endsWith("/"))
		{
			last--;
		}
		Phone.choose(browser, rows[last]);
		Phone.waitText(browser, "sub/");
		Phone.choose(browser, "sub/");
		Phone.waitText(browser, "x.pgn");
		Phone.choose(browser, "..");
		// The title line is the folder's path, so this proves the return from sub/ landed back in
		// that folder.
		Phone.waitText(browser, "c/games/" + rows[last] + "\n");
		// The row of sub/ is selected again on return, so one UP reaches the row above it and FIRE
		// goes up to games/.
		Phone.action(browser, Canvas.UP, 1);
		Phone.action(browser, Canvas.FIRE, 1);
		Phone.waitText(browser, "c/games/\n");
		// Back up two levels, the folder left from is selected again
		Phone.action(browser, Canvas.FIRE, 1);
		// FIRE on the restored row enters the same folder again.
		Phone.waitText(browser, "c/games/" + rows[last] + "\n");
		Phone.press(browser, Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
	}

	@Test
	public void clearKeyRemovesTheIconAfterOk() throws Exception
	{
		// CLEAR asks first; Cancel must keep both the icon and its RMS record, OK must remove
		// both.
		Phone.press(home, Phone.CLEAR);
		assertEquals("Remove /c/club.pgn icon?", Phone.alert());
		Phone.command(Utils.CANCEL_COMMAND);
		Phone.waitFor(PgnBrowserScreen.class);
		assertTrue(home.getFiles().contains("/c/club.pgn"));
		assertEquals(1, records("FIL/c/club.pgn"));

		Phone.press(home, Phone.CLEAR);
		Phone.alert();
		Phone.command(Utils.OK_COMMAND);
		Phone.waitFor(PgnBrowserScreen.class);
		assertTrue(!home.getFiles().contains("/c/club.pgn"));
		assertEquals(0, records("FIL/c/club.pgn"));

		// With no icon left, the clear key has none to remove
		home.getFiles().removeAllElements();
		Phone.press(home, Phone.CLEAR);
		assertTrue(Phone.current() == home);
		// Puts the sample back so the tests that follow have an icon to select.
		home.getFiles().addElement("100Greatest.pgn");
	}

	/** Fails unless the selected icon, named in the title, is among the icons drawn. */
	private static void assertSelectedIsDrawn() throws Exception
	{
		String[] lines = Phone.text(home).split("\n");
		// A title longer than nine characters is drawn as its first eight plus "~", e.g. an
		// 11-character title keeps eight characters and gets a "~".
		String label = lines[0].length() > 9 ? lines[0].substring(0, 8) + "~" : lines[0];
		// Starts at 3 to skip the title and the two soft key labels.
		for (int i = 3; i < lines.length; i++)
		{
			if (lines[i].equals(label))
			{
				return;
			}
		}
		fail(lines[0] + " is not drawn: " + Phone.text(home));
	}

	@Test
	public void iconPagesFollowTheSelection() throws Exception
	{
		Vector files = home.getFiles();
		// Adds 39 files so there are more icons than fit on one page.
		for (int i = 1; i < 40; i++)
		{
			files.addElement("/c/f" + i + ".pgn");
		}
		// Title and soft keys, then the icons of the first page
		int page = Phone.text(home).split("\n").length - 3;
		// Cuts the vector to exactly two full pages.
		files.setSize(2 * page);
		// Left from the first icon wraps to the last, on the second page, and goes back over the
		// first page's end
		for (int i = 0; i < 2 * page; i++)
		{
			// From index 0, LEFT wraps to the last icon; 2 * page presses walk back over every
			// icon to index 0.
			Phone.action(home, Canvas.LEFT, 1);
			assertSelectedIsDrawn();
		}
		assertEquals(0, home.getSelectedIndex());
		// Down and up a row within the second page
		Phone.action(home, Canvas.RIGHT, page);
		Phone.action(home, Canvas.DOWN, 1);
		assertSelectedIsDrawn();
		Phone.action(home, Canvas.UP, 1);
		assertSelectedIsDrawn();
		// Leaves one file and resets the selection and first drawn index so the next test starts
		// at the first icon.
		files.setSize(1);
		PgnBrowserScreen.resetSelectedIndex(home, 0);
		PgnBrowserScreen.resetFirstIndex(home, 0);
	}

	@Test
	public void exitSavesTheViewedGames() throws Exception
	{
		// Opens the second game of the sample and closes its board before exiting through the
		// menu.
		GameListScreen list = Phone.openSample(home);
		Phone.numbers(list);
		Phone.action(list, Canvas.DOWN, 1);
		Phone.press(Phone.openGame(list), Phone.RIGHT_SOFT);
		Phone.waitFor(GameListScreen.class);
		Phone.menu(list, EXIT, -1);
		home = Phone.restart();
		// After restart only the sample icon is loaded back from storage.
		assertEquals("[100Greatest.pgn]", home.getFiles().toString());
		list = Phone.openSample(home);
		Phone.numbers(list);
		String rows = Phone.text(list);
		// Row 1 with ECO C33 is drawn bold, marked "*" by Phone.text, and row 2 with C52 is drawn
		// plain.
		assertTrue(rows.indexOf("\n*1. [C33]") > 0 && rows.indexOf("\n2. [C52]") > 0);
		Phone.press(list, Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
	}

	@Test
	public void helpTopicsAndAbout() throws Exception
	{
		Phone.menu(home, HELP, -1);
		HelpCanvas help = (HelpCanvas) Phone.waitFor(HelpCanvas.class);
		// The topic list is drawn after the title and soft keys; DOWN then FIRE opens the second
		// topic.
		assertTrue(Phone.text(help).indexOf("Browse PGN\nGames List/Details\nQuick Filters") > 0);
		Phone.action(help, Canvas.DOWN, 1);
		Phone.action(help, Canvas.FIRE, 1);
		String first = Phone.text(help);
		assertTrue(first.startsWith("Help - Games List/Details\nBack\n"));
		// DOWN scrolls the topic text, so it must differ; UP must bring back exactly the first
		// view.
		Phone.action(help, Canvas.DOWN, 1);
		String second = Phone.text(help);
		assertTrue(second.startsWith("Help - Games List/Details\n") && !second.equals(first));
		Phone.action(help, Canvas.UP, 1);
		assertEquals(first, Phone.text(help));
		// RIGHT_SOFT goes back to the topic list and LEFT_SOFT leaves help for home.
		Phone.press(help, Phone.RIGHT_SOFT);
		assertTrue(Phone.text(help).indexOf("Browse PGN\nGames List/Details") > 0);
		Phone.press(help, Phone.LEFT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);

		Phone.menu(home, ABOUT, -1);
		help = (HelpCanvas) Phone.waitFor(HelpCanvas.class);
		assertTrue(Phone.text(help).startsWith("About\n") && Phone.text(help).indexOf("PGNReader Demo") > 0);
		Phone.press(help, Phone.LEFT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
	}

	@Test
	public void settingsAreKeptForTheNextStart() throws Exception
	{
		Phone.menu(home, SETTINGS, -1);
		SettingsForm settings = (SettingsForm) Phone.waitFor(SettingsForm.class);
		// The first settings row opens a folder browser; choosing c/ and FIRE on Save sets the
		// favorite file in that folder.
		Phone.action(settings, Canvas.FIRE, 1);
		FileBrowser browser = (FileBrowser) Phone.waitFor(FileBrowser.class);
		Phone.choose(browser, "c/");
		Phone.waitText(browser, "Save");
		Phone.action(browser, Canvas.FIRE, 1);
		Phone.waitFor(SettingsForm.class);
		Phone.action(settings, Canvas.DOWN, 1);
		// The second row takes the repertoire text, entered here in lower case.
		Phone.action(settings, Canvas.FIRE, 1);
		Phone.type("b15,c02", Utils.OK_COMMAND);
		Phone.waitFor(SettingsForm.class);
		Phone.press(settings, Phone.RIGHT_SOFT);
		assertEquals("Settings saved", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(PgnBrowserScreen.class);

		Phone.menu(home, EXIT, -1);
		home = Phone.restart();
		// restart() resets these fields to "" before starting again, so these values can only come
		// from the saved settings; the repertoire comes back upper-cased.
		assertEquals("/c/Favorite.pgn", SettingsForm.favoritePath);
		assertEquals("B15,C02", SettingsForm.repertoire);
		// KEY_POUND opens a List screen.
		Phone.press(home, Canvas.KEY_POUND);
		Phone.waitFor(javax.microedition.lcdui.List.class);
	}
}
