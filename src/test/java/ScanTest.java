import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The second test reuses home and list from the first, so the tests must run in name order.
 */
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
		list = Phone.browse(home, "c/", "club.pgn");
		assertTrue(Phone.text(list).startsWith("club: 120 Games"));

		// Last Page reaches the games past 100; Next Page stops there
		list.handleMenuItem("Last Page");
		Phone.expectGames(Phone.range(106, 120), list);
		list.handleMenuItem("Next Page");
		Phone.expectGames(Phone.range(106, 120), list);
	}

	@Test
	public void reopeningReadsTheSavedTotal() throws Exception
	{
		// Home saves the total; reopening reads it back and does not count the grown file again
		Phone.press(list, Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);
		// The file now holds 130 games, yet the list must still show the saved 120.
		Phone.writeFile("c/club.pgn", Phone.games(130));
		Phone.action(home, Canvas.FIRE, 1);
		list = (GameListScreen) Phone.waitFor(GameListScreen.class);
		Phone.numbers(list);
		assertTrue(Phone.text(list).startsWith("club: 120 Games"));
	}
}
