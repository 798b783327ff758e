import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanTest
{
	private static PgnBrowserScreen home;
	private static GameListScreen list;

	@Test
	public void countsTheBrowsedFile() throws Exception
	{
		Phone.freshFile("c/club.pgn", Phone.games(120));
		home = Phone.start();
		home.keyPressed(Canvas.KEY_NUM0);
		FileBrowser browser = (FileBrowser) Phone.waitFor(FileBrowser.class);
		Phone.choose(browser, "c/");
		Thread.sleep(300);
		Phone.choose(browser, "club.pgn");
		list = Phone.loaded((GameListScreen) Phone.waitFor(GameListScreen.class));
		assertTrue(Phone.text(list).startsWith("club: 120 Games"));

		// Last Page reaches the games past 100; Next Page stops there
		list.handleMenuItem("Last Page");
		Phone.loaded(list);
		int last = Utils.countGames(list.getGames()) - 1;
		assertEquals(120, list.getGames()[last].getNumber());
		int first = list.getGames()[0].getNumber();
		list.handleMenuItem("Next Page");
		Phone.loaded(list);
		assertEquals(first, list.getGames()[0].getNumber());
	}

	@Test
	public void reopeningReadsTheSavedTotal() throws Exception
	{
		// Home saves the total; reopening reads it back and does not count the grown file again
		list.keyPressed(Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
		Phone.writeFile("c/club.pgn", Phone.games(130));
		home.keyPressed(home.getKeyCode(Canvas.FIRE));
		list = Phone.loaded((GameListScreen) Phone.waitFor(GameListScreen.class));
		assertTrue(Phone.text(list).startsWith("club: 120 Games"));
	}
}
