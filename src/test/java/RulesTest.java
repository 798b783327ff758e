/*
 * Unit tests for game filtering against search criteria, counting main-line moves in PGN text,
 * saving and reading lists of game numbers, and finding stored records by name prefix.
 * Phone.start() runs once before the tests. The game helper fixes the event to "Hoogovens" so that
 * event criteria have a known value. SettingsForm.repertoire is static shared state, so the filter
 * test sets it back to empty when it is done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	/**
	 * Every game built here has the event "Hoogovens", which the "HOOG" and "LINARES" checks rely
	 * on.
	 */
	private static GameFilter game(String white, String black, String result, String eco, String whiteElo,
			String blackElo, int moves)
	{
		GameFilter game = new GameFilter();
		game.setWhite(white);
		game.setBlack(black);
		game.setEvent("Hoogovens");
		game.setResult(result);
		game.setEco(eco);
		game.setWhiteElo(whiteElo);
		game.setBlackElo(blackElo);
		game.setMoveCount(moves);
		return game;
	}

	@Test
	public void gameFilterMatches()
	{
		GameFilter game = game("Garry Kasparov", "Veselin Topalov", "1-0", "B07", "2812", "2600", 44);
		// A null criteria and an empty SearchCriteria both match this game.
		assertTrue(game.matches(null));
		SearchCriteria c = new SearchCriteria();
		assertTrue(game.matches(c));

		// The upper-case fragment "KASP" matches the mixed-case "Garry Kasparov".
		c.setWhite("KASP");
		assertTrue(game.matches(c));
		c.setWhite("TOPA");
		assertFalse(game.matches(c));
		// With colors ignored, "TOPA" is found in the black player's name, and the black field
		// "KASP" is found in White's name; "ANAND" appears in neither name.
		c.setIgnoreColors("true");
		assertTrue(game.matches(c));
		c.setBlack("KASP");
		assertTrue(game.matches(c));
		c.setBlack("ANAND");
		assertFalse(game.matches(c));

		c = new SearchCriteria();
		c.setEvent("HOOG");
		assertTrue(game.matches(c));
		c.setEvent("LINARES");
		assertFalse(game.matches(c));

		c = new SearchCriteria();
		// "1" matches the result "1-0" because it is a prefix of it; "0-1" is not.
		c.setResult("1");
		assertTrue(game.matches(c));
		c.setResult("0-1");
		assertFalse(game.matches(c));
		// Wins only keeps decisive games and then ignores the result prefix
		c.setWinsOnly(true);
		assertTrue(game.matches(c));
		assertFalse(game("A", "B", "1/2-1/2", "B07", "", "", 44).matches(c));

		c = new SearchCriteria();
		// B07 lies in the range B00 to B10. Raising the lower bound to B08 excludes it. With no
		// lower bound, the upper bound B06 excludes it as well.
		c.setEco("B00");
		c.setEco2("B10");
		assertTrue(game.matches(c));
		c.setEco("B08");
		assertFalse(game.matches(c));
		c.setEco("");
		c.setEco2("B06");
		assertFalse(game.matches(c));

		c = new SearchCriteria();
		c.setSearchRepertoire(true);
		// The repertoire is a comma-separated list of ECO codes. A game with an empty ECO matches
		// no entry in it.
		SettingsForm.repertoire = "E98,B07";
		assertTrue(game.matches(c));
		assertFalse(game("A", "B", "1-0", "", "", "", 44).matches(c));
		SettingsForm.repertoire = "E98";
		assertFalse(game.matches(c));
		SettingsForm.repertoire = "";

		// Player >=2700: one player at the bound is enough
		c = new SearchCriteria();
		c.setWhiteElo("2700");
		c.setBlackElo("2700");
		assertTrue(game.matches(c));
		assertTrue(game("A", "B", "1-0", "B07", "2600", "2700", 44).matches(c));
		// 2650 and 2699 are both below 2700, and empty ratings never reach the bound.
		assertFalse(game("A", "B", "1-0", "B07", "2650", "2699", 44).matches(c));
		assertFalse(game("A", "B", "1-0", "B07", "", "", 44).matches(c));

		c = new SearchCriteria();
		// The bound is inclusive: 15 moves match and 44 do not. A game with 0 moves does not match
		// either.
		c.setMaxMoves(15);
		assertFalse(game.matches(c));
		assertTrue(game("A", "B", "1-0", "B07", "", "", 15).matches(c));
		assertFalse(game("A", "B", "1-0", "B07", "", "", 0).matches(c));
	}

	@Test
	public void moveListCountsFullMovesOfTheMainLine()
	{
		// 2. g4 Qh4#: four half-moves are two moves; 4. Qxf7#: seven half-moves are four
		assertEquals(2, ChessBoardScreen.parseMoveList("1. f3 e5 2. g4 Qh4# 0-1", true));
		assertEquals(4, ChessBoardScreen.parseMoveList("1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 4. Qxf7# 1-0", true));
		// Comments, variations (nested too), NAGs, move numbers and the result are not moves
		assertEquals(2, ChessBoardScreen.parseMoveList(
			"1. e4 {best by test} 1... e5 (1... c5 2. Nf3 (2. c3 d5)) 2. Nf3 $1 Nc6 1-0", true));
		// A null move text counts as zero moves.
		assertEquals(0, ChessBoardScreen.parseMoveList(null, true));
	}

	@Test
	public void gameListsOfTheRecords()
	{
		// Parsing an empty string still gives 20 slots. findFirstNonPositive returns the index of
		// the first slot that is zero or negative, here 0.
		int[] none = Utils.parseIntList("");
		assertEquals(20, none.length);
		assertEquals(0, Utils.findFirstNonPositive(none));
		assertEquals("", Utils.joinIntList(null));

		int[] viewed = new int[20];
		viewed[0] = 5;
		viewed[1] = 3;
		// Unused zero slots are written too, so all 20 values round-trip. The first non-positive
		// value is at index 2.
		String joined = Utils.joinIntList(viewed);
		assertTrue(joined.startsWith("5,3,0,") && joined.endsWith(",0"));
		int[] read = Utils.parseIntList(joined);
		assertEquals(2, Utils.findFirstNonPositive(read));
		assertEquals(5, read[0]);
		assertEquals(3, read[1]);

		// The negative entry is dropped when joining. A trailing comma adds no positive entry.
		assertEquals("1,2", Utils.joinIntList(new int[] {1, -1, 2}));
		assertEquals(2, Utils.findFirstNonPositive(Utils.parseIntList("1,2,")));
	}

	@Test
	public void recordsAreFoundByPrefix() throws Exception
	{
		RmsStore store = new RmsStore();
		// -1 means no record name starts with the prefix.
		assertEquals(-1, store.lastRecordId("FILx"));
		store.saveRecord("FILxGMS1TOT5", -1);
		store.saveRecord("FILxyGMS2TOT6", 0);
		// "FILx" also matches the "FILxy" record, which gives two matches. "FILxy" matches only
		// one.
		assertEquals(2, store.findRecords("FILx").length);
		assertEquals(1, store.findRecords("FILxy").length);

		int id = store.lastRecordId("FILxy");
		// Saving with an existing id replaces that record: the count stays at 2 and the id is
		// unchanged.
		store.saveRecord("FILxyGMS3TOT7", id);
		assertEquals("FILxyGMS3TOT7", store.findRecords("FILxy")[0]);
		assertEquals(2, store.findRecords("FILx").length);
		assertEquals(id, store.lastRecordId("FILxy"));
		store.close();
	}
}
