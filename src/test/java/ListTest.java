/*
 * Tests the game list: paging through a 40-game club file, filtered paging, quick filters, an
 * empty page, the advanced search form, the details card and copying a game. goHome runs before
 * each test and dismisses any alert, leaves a search screen after emptying its fields, and leaves
 * a list, so each test starts from the home screen. The home icons are the sample at index 0 and
 * the club file at 1, added by the browse in start(). Tests that set SettingsForm.repertoire clear
 * it again, because the field is static and shared across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListTest
{
	/**
	 * Positions in the list's Options menu and its submenus, counted as DOWN presses from the top.
	 */
	private static final int GO_TO = 3, QUICK_FILTER = 4;
	private static final int FIRST = 0, NEXT = 2, LAST = 3, GAME_NO = 4;
	private static final int REPERTOIRE = 0, PLAYER_2700 = 1, WINS_15 = 2, WINS = 3, CLEAR_ALL = 4;
	/**
	 * Icon indexes on the home screen.
	 */
	private static final int SAMPLE = 0, CLUB = 1;

	private static PgnBrowserScreen home;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.freshFile("c/club.pgn", Phone.games(40));
		home = Phone.start();
		Phone.browse(home, "c/", "club.pgn");
		SettingsForm.repertoire = "";
	}

	@Before
	public void goHome() throws Exception
	{
		if (Phone.current() instanceof Alert)
		{
			Phone.command(Alert.DISMISS_COMMAND);
		}
		Canvas screen = (Canvas) Phone.waitFor(Canvas.class);
		if (screen instanceof AdvancedSearchScreen)
		{
			// Held CLEAR is relied on to empty the search fields before leaving, so no search
			// carries into the next test.
			Phone.hold(screen, Phone.CLEAR);
			Phone.press(screen, Phone.RIGHT_SOFT);
			screen = (Canvas) Phone.waitFor(Canvas.class);
		}
		if (screen instanceof GameListScreen)
		{
			Phone.press(screen, Phone.RIGHT_SOFT);
		}
		Phone.waitFor(PgnBrowserScreen.class);
	}

	/** Selects the home icon and opens its list. */
	private static GameListScreen open(int file) throws Exception
	{
		select(file);
		GameListScreen list = Phone.openSample(home);
		Phone.numbers(list);
		return list;
	}

	private static void select(int file) throws Exception
	{
		// Steps RIGHT until the home selection matches, e.g. from SAMPLE to CLUB takes one press.
		while (home.getSelectedIndex() != file)
		{
			Phone.action(home, Canvas.RIGHT, 1);
		}
	}

	@Test
	public void paging() throws Exception
	{
		GameListScreen list = open(CLUB);
		// Pages hold 15 games: 1-15, 16-30, then the last 10.
		Phone.expectGames(Phone.range(1, 15), list);
		Phone.menu(list, GO_TO, NEXT);
		Phone.expectGames(Phone.range(16, 30), list);
		Phone.press(list, Canvas.KEY_NUM3);
		Phone.expectGames(Phone.range(31, 40), list);
		// Next on the last page keeps it as it is.
		Phone.menu(list, GO_TO, NEXT);
		Phone.expectGames(Phone.range(31, 40), list);
		Phone.press(list, Canvas.KEY_NUM1);
		Phone.expectGames(Phone.range(16, 30), list);
		Phone.menu(list, GO_TO, FIRST);
		Phone.expectGames(Phone.range(1, 15), list);
		Phone.menu(list, GO_TO, LAST);
		// Last shows the final 15 games, 26-40, rather than the 31-40 page reached by stepping.
		Phone.expectGames(Phone.range(26, 40), list);
		Phone.menu(list, GO_TO, GAME_NO);
		Phone.type("20", Utils.OK_COMMAND);
		// Going to game 20 starts the page there, giving 20-34.
		Phone.expectGames(Phone.range(20, 34), list);
	}

	@Test
	public void filteredPaging() throws Exception
	{
		GameListScreen list = open(CLUB);
		Phone.menu(list, QUICK_FILTER, WINS);
		// Every third club game is a draw, so the White-wins filter drops multiples of three; 15
		// matches fill the first page, up to 22.
		Phone.expectGames("1,2,4,5,7,8,10,11,13,14,16,17,19,20,22", list);
		Phone.press(list, Canvas.KEY_NUM3);
		Phone.expectGames("23,25,26,28,29,31,32,34,35,37,38,40", list);
		Phone.press(list, Canvas.KEY_NUM1);
		Phone.expectGames("1,2,4,5,7,8,10,11,13,14,16,17,19,20,22", list);
		Phone.menu(list, GO_TO, LAST);
		// Last and Game No. are refused while a filter is on.
		assertEquals("Not possible when games are filtered", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(GameListScreen.class);
		Phone.menu(list, GO_TO, GAME_NO);
		assertEquals("Not possible when games are filtered", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(GameListScreen.class);
		Phone.menu(list, QUICK_FILTER, CLEAR_ALL);
		Phone.expectGames(Phone.range(1, 15), list);
	}

	@Test
	public void quickFilters() throws Exception
	{
		select(SAMPLE);
		// Home menu item 1 opens the quick filters without a list; the repertoire filter needs a
		// repertoire set first.
		Phone.menu(home, 1, REPERTOIRE);
		assertEquals("Please set repertoire from Settings screen", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(PgnBrowserScreen.class);

		Phone.menu(home, 1, PLAYER_2700);
		GameListScreen list = (GameListScreen) Phone.waitFor(GameListScreen.class);
		// Only game 8 of the sample passes the player rating filter.
		Phone.expectGames("8", list);
		Phone.menu(list, QUICK_FILTER, CLEAR_ALL);
		Phone.expectGames(Phone.range(1, 8), list);
		Phone.menu(list, QUICK_FILTER, WINS_15);
		Phone.expectGames("4,6", list);
		Phone.menu(list, QUICK_FILTER, CLEAR_ALL);
		Phone.expectGames(Phone.range(1, 8), list);
		Phone.menu(list, QUICK_FILTER, REPERTOIRE);
		// The list's repertoire alert text differs from the one shown on home.
		assertEquals("Please set repertoire in Settings", Phone.alert());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(GameListScreen.class);
		SettingsForm.repertoire = "C33,D92";
		Phone.menu(list, QUICK_FILTER, REPERTOIRE);
		Phone.expectGames("1,7", list);
		SettingsForm.repertoire = "";
	}

	@Test
	public void emptyPage() throws Exception
	{
		// The club's games have no Elo, so Player >=2700 leaves the page empty
		GameListScreen list = open(CLUB);
		Phone.menu(list, QUICK_FILTER, PLAYER_2700);
		Phone.expectGames("", list);
		// UP and FIRE on an empty page must not fail, and KEY_NUM0 shows "No Games Found" instead
		// of a card.
		Phone.action(list, Canvas.UP, 1);
		Phone.action(list, Canvas.FIRE, 1);
		Phone.press(list, Canvas.KEY_NUM0);
		assertTrue(Phone.text(list).indexOf("No Games Found") >= 0);
		Phone.press(list, Phone.RIGHT_SOFT);
		// Options item 1 with no game must start no load and leave the list on show.
		Phone.menu(list, 1, -1);
		assertTrue(GameListScreen.getLoadingTimerOf(list) == null && Phone.current() == list);
		// Previous Page loads the page again; its soft key reads Cancel until it is done
		Phone.press(list, Canvas.KEY_NUM1);
		// Waits up to 100 × 50 ms for the Cancel label to go; the test does not fail if it stays.
		for (int i = 0; i < 100 && Phone.text(list).indexOf("Cancel") >= 0; i++)
		{
			Thread.sleep(50);
		}
	}

	@Test
	public void searchKeyBeforeTheFirstLoadEnds() throws Exception
	{
		// As LoadFileThread does, the list is shown before its first load has started
		select(SAMPLE);
		// openFile builds the list without waiting for a load, and the search key must still open
		// the search screen.
		GameListScreen list = home.openFile(SAMPLE);
		home.getDisplay().setCurrent(list);
		Phone.press(list, Canvas.KEY_NUM7);
		Phone.press((Canvas) Phone.waitFor(AdvancedSearchScreen.class), Phone.RIGHT_SOFT);
		Phone.waitFor(GameListScreen.class);
	}

	/** Types the text into a field of the search screen. */
	private static void field(AdvancedSearchScreen search, int row, String text) throws Exception
	{
		// Moves only DOWN, so the row must be at or below the current selection; every call here
		// goes to a higher row.
		while (AdvancedSearchScreen.getSelectedItem(search) != row)
		{
			Phone.action(search, Canvas.DOWN, 1);
		}
		Phone.action(search, Canvas.FIRE, 1);
		// A null text means FIRE alone, for rows that toggle instead of opening a text box.
		if (text != null)
		{
			Phone.type(text, AdvancedSearchScreen.getOkCommand());
			Phone.waitFor(AdvancedSearchScreen.class);
		}
	}

	/** Searches, then opens the search screen again from the list. */
	private static AdvancedSearchScreen search(AdvancedSearchScreen search, String expected) throws Exception
	{
		Phone.press(search, Phone.LEFT_SOFT);
		GameListScreen list = (GameListScreen) Phone.waitFor(GameListScreen.class);
		Phone.expectGames(expected, list);
		// The CLEAR is held on the search screen while the list is shown, so each search in
		// advancedSearch is expected from only the fields set after it.
		Phone.hold(search, Phone.CLEAR);
		Phone.press(list, Canvas.KEY_NUM7);
		return (AdvancedSearchScreen) Phone.waitFor(AdvancedSearchScreen.class);
	}

	@Test
	public void advancedSearch() throws Exception
	{
		select(SAMPLE);
		Phone.press(home, Canvas.KEY_NUM7);
		AdvancedSearchScreen search = (AdvancedSearchScreen) Phone.waitFor(AdvancedSearchScreen.class);
		// RIGHT_SOFT leaves the search screen without searching.
		Phone.press(search, Phone.RIGHT_SOFT);
		Phone.waitFor(PgnBrowserScreen.class);

		Phone.press(home, Canvas.KEY_NUM7);
		search = (AdvancedSearchScreen) Phone.waitFor(AdvancedSearchScreen.class);
		field(search, 0, "anderssen");
		field(search, 1, "dufresne");
		search = search(search, "2");
		field(search, 0, "fischer");
		field(search, 2, null);
		search = search(search, "7");
		field(search, 3, "rosenwald");
		search = search(search, "7");
		field(search, 4, "0-1");
		search = search(search, "7");
		field(search, 5, "b00");
		field(search, 6, "c40");
		// The two ECO fields give a code range; four sample games fall in it.
		search = search(search, "1,4,6,8");
		SettingsForm.repertoire = "B15,D92";
		// Row 7 uses the repertoire from settings, so it is set just before the toggle.
		field(search, 7, null);
		search = search(search, "4,7");
		SettingsForm.repertoire = "";
		Phone.press(search, Phone.RIGHT_SOFT);
		// Leaving the search screen keeps the last search's games on the list.
		Phone.expectGames("4,7", (GameListScreen) Phone.waitFor(GameListScreen.class));
	}

	@Test
	public void detailsAndCopyGame() throws Exception
	{
		GameListScreen list = open(SAMPLE);
		Phone.numbers(list);
		Phone.press(list, Canvas.KEY_NUM0);
		String card = Phone.text(list);
		// The card shows both players, the result and the ECO code; RIGHT_SOFT removes it.
		assertTrue(card.indexOf("Adolf Anderssen - Lionel Kieseritzky") >= 0 && card.indexOf("1-0, C33") >= 0);
		Phone.press(list, Phone.RIGHT_SOFT);
		assertTrue(Phone.text(list).indexOf("1-0, C33") < 0);

		// Options item 1 on the list copies the selected second game as full PGN, ending with its
		// last move, the result and a blank line.
		Phone.action(list, Canvas.DOWN, 1);
		Phone.menu(list, 1, -1);
		String game = ((TextBox) Phone.waitFor(TextBox.class)).getString();
		assertTrue(game.startsWith("[Event \"Casual game\"]\n[Site \"Berlin GER\"]"));
		assertTrue(game.endsWith("24. Bxe7# 1-0\n\n"));
		Phone.command(Utils.CANCEL_COMMAND);
		assertTrue(Phone.waitFor(GameListScreen.class) == list);
	}
}
