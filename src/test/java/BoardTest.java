/*
 * Drives chess board screens opened from a four-game PGN file that is written once before all
 * tests. The tests check move text, board positions, board turning, moving between games, the
 * details card, copying a game and the demo-only alert. Every board comes from the shared list:
 * openGame moves the list's static selection with UP and DOWN, then FIRE shows a new board, so the
 * selection carries over from one test to the next. position() reads the FEN text through the
 * Options menu and must land back on the same board object, because the tests keep stepping that
 * board afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest
{
	/**
	 * Only piece placement and side to move; the Position text compared in these tests carries no
	 * castling, en passant or move-counter fields.
	 */
	private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w";

	private static GameListScreen list;

	@BeforeClass
	public static void start() throws Exception
	{
		// Game 1: en passant, captures, both castlings, pieces found by file and by reach;
		// game 2 starts from a FEN and promotes; game 3 starts with Black to move and a pawn
		// capture; in game 4 the rook is named by its rank
		Phone.freshFile("c/board.pgn", "[Event \"Board\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"*\"]\n\n"
			+ "1. e4 d5 2. e5 f5 3. exf6 Nxf6 4. d4 e6 5. Nf3 Be7 6. Nbd2 O-O 7. Bd3 Nc6 8. Qe2 Bd7\n"
			+ "9. b3 Qe8 10. Bb2 Rd8 11. O-O-O Nb4 12. Nb1 Nxd3+ 13. Rxd3 Bb5 14. c4 dxc4 15. bxc4 Bxc4 *\n\n"
			+ "[Event \"Ending\"]\n[White \"C\"]\n[Black \"D\"]\n[Result \"*\"]\n[FEN \"4k3/P7/8/8/8/8/8/4K3 w - - 0 50\"]\n\n"
			+ "50. a8=Q+ Kd7 51. Qb7+ Ke6 *\n\n"
			+ "[Event \"Turned\"]\n[Result \"*\"]\n[FEN \"4k3/8/8/3p4/4P3/8/8/4K3 b - - 0 1\"]\n\n1... dxe4 *\n\n"
			+ "[Event \"Ranks\"]\n[Result \"*\"]\n[FEN \"4k3/8/8/R7/8/8/8/R3K3 w - - 0 1\"]\n\n1. R1a3 *\n");
		// browse waits for the list's first load, so the tests can open games from it at once.
		list = Phone.browse(Phone.start(), "c/", "board.pgn");
	}

	/** Copy Position's text; its command returns to the board. */
	private static String position(ChessBoardScreen board) throws Exception
	{
		// Options item 1, submenu item 1 is relied on to be the Position copy; a change in menu
		// order breaks every position check.
		Phone.menu(board, 1, 1);
		String fen = ((TextBox) Phone.waitFor(TextBox.class)).getString();
		Phone.command(Utils.CANCEL_COMMAND);
		// Identity, not just class: Cancel must return to this very board, or later key presses
		// would go to a screen no longer shown.
		assertTrue(Phone.waitFor(ChessBoardScreen.class) == board);
		return fen;
	}

	private static ChessBoardScreen openFirstGame() throws Exception
	{
		return openGame(0);
	}

	private static ChessBoardScreen openGame(int index) throws Exception
	{
		// One key press per step toward the target row, e.g. from row 3 to row 0 takes three UP
		// presses.
		while (GameListScreen.getSelectedIndex() != index)
		{
			// getSelectedIndex is static, so the loop reads the list's current row even when the
			// list is not on show.
			Phone.action(list, GameListScreen.getSelectedIndex() < index ? Canvas.DOWN : Canvas.UP, 1);
		}
		return Phone.openGame(list);
	}

	@Test
	public void blackMoveIsNumberedWithWhitesMove() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// The first RIGHT plays White's 1. e4; the second plays Black's reply, which keeps move
		// number 1 with an ellipsis.
		Phone.action(board, Canvas.RIGHT, 1);
		assertTrue(Phone.text(board).indexOf("1.e4") >= 0);
		Phone.action(board, Canvas.RIGHT, 1);
		assertTrue(Phone.text(board).indexOf("1...d5") >= 0);
	}

	@Test
	public void playsAndTakesBackEveryKindOfMove() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		assertEquals(START, position(board));
		// Fifteen full moves make 30 half-moves, so 30 RIGHT presses reach the final position with
		// White to move; one press more shows End.
		Phone.action(board, Canvas.RIGHT, 30);
		assertEquals("3rqrk1/ppp1b1pp/4pn2/8/2bP4/3R1N2/PB2QPPP/1NK4R w", position(board));
		Phone.action(board, Canvas.RIGHT, 1);
		assertTrue(Phone.text(board).indexOf("End") >= 0);
		// 30 LEFT presses undo every move, including the en passant, both castlings and the
		// captures, back to the start.
		Phone.action(board, Canvas.LEFT, 30);
		assertEquals(START, position(board));
	}

	@Test
	public void turnedBoardPlaysOn() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// KEY_NUM5 turns the board; RIGHT still plays forward, and five half-moves end on 3. exf6
		// with Black to move.
		Phone.press(board, Canvas.KEY_NUM5);
		Phone.action(board, Canvas.RIGHT, 5);
		assertEquals("rnbqkbnr/ppp1p1pp/5P2/3p4/8/8/PPPP1PPP/RNBQKBNR b", position(board));
		// Turning the board back changes the view only, so the FEN stays the same.
		Phone.press(board, Canvas.KEY_NUM5);
		assertEquals("rnbqkbnr/ppp1p1pp/5P2/3p4/8/8/PPPP1PPP/RNBQKBNR b", position(board));

		// A rook named by its rank, on a turned board
		board = openGame(3);
		Phone.press(board, Canvas.KEY_NUM5);
		// 1. R1a3 must move the rook on the first rank, a1, and leave the one on a5.
		Phone.action(board, Canvas.RIGHT, 1);
		assertEquals("4k3/8/8/R7/8/R7/8/4K3 b", position(board));

		// Black to move turns the board; turned back, Black's pawns move down
		board = openGame(2);
		// This game's FEN starts with Black to move, so its board is opened turned.
		assertEquals("4k3/8/8/3p4/4P3/8/8/4K3 b", position(board));
		Phone.press(board, Canvas.KEY_NUM5);
		Phone.action(board, Canvas.RIGHT, 1);
		// After turning back, 1... dxe4 must move Black's d5 pawn down onto e4.
		assertEquals("4k3/8/8/8/4p3/8/8/4K3 w", position(board));
	}

	@Test
	public void enPassantOfTheLastBoardIsNotKept() throws Exception
	{
		// 2... f5 beside the pawn on e5 leaves en passant open when the next boards are opened
		ChessBoardScreen board = openFirstGame();
		// Four half-moves stop after 2... f5, leaving en passant open on the board that is then
		// left.
		Phone.action(board, Canvas.RIGHT, 4);
		// Each KEY_NUM3 opens the next game on a new board, found by waitForNew because the old
		// board's class matches too.
		Phone.press(board, Canvas.KEY_NUM3);
		board = (ChessBoardScreen) Phone.waitForNew(ChessBoardScreen.class, board);
		Phone.press(board, Canvas.KEY_NUM3);
		board = (ChessBoardScreen) Phone.waitForNew(ChessBoardScreen.class, board);
		// The capture in the third game must still play, proving the en passant square of the
		// first board did not carry over.
		Phone.action(board, Canvas.RIGHT, 1);
		assertEquals("4k3/8/8/8/4p3/8/8/4K3 w", position(board));
	}

	@Test
	public void nextAndPreviousGameAndFenStart() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// The next game starts from its FEN tag rather than the standard start.
		Phone.press(board, Canvas.KEY_NUM3);
		ChessBoardScreen ending = (ChessBoardScreen) Phone.waitForNew(ChessBoardScreen.class, board);
		assertEquals("4k3/P7/8/8/8/8/8/4K3 w", position(ending));
		// Four half-moves play 50. a8=Q+ through 51... Ke6.
		Phone.action(ending, Canvas.RIGHT, 4);
		assertTrue(Phone.text(ending).indexOf("51...Ke6") >= 0);
		assertEquals("8/1Q6/4k3/8/8/8/8/4K3 w", position(ending));
		// KEY_NUM1 goes back to the previous game, on a new board.
		Phone.press(ending, Canvas.KEY_NUM1);
		assertEquals(START, position((ChessBoardScreen) Phone.waitForNew(ChessBoardScreen.class, ending)));
	}

	@Test
	public void detailsCard() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// KEY_NUM0 draws a details card over the board with White - Black and a Close label;
		// RIGHT_SOFT removes it.
		Phone.press(board, Canvas.KEY_NUM0);
		String card = Phone.text(board);
		assertTrue(card.indexOf("A - B") >= 0 && card.indexOf("Close") >= 0);
		Phone.press(board, Phone.RIGHT_SOFT);
		assertTrue(Phone.text(board).indexOf("A - B") < 0);
	}

	@Test
	public void copyGame() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// Submenu item 0 copies the game: only this game's tags and moves up to its result, with
		// no text of the next game.
		Phone.menu(board, 1, 0);
		String game = ((TextBox) Phone.waitFor(TextBox.class)).getString();
		assertTrue(game.startsWith("[Event \"Board\"]\n[White \"A\"]"));
		assertTrue(game.indexOf("15. bxc4 Bxc4 *") > 0 && game.indexOf("Ending") < 0);
		Phone.command(Utils.CANCEL_COMMAND);
		assertTrue(Phone.waitFor(ChessBoardScreen.class) == board);
	}

	@Test
	public void markFavoriteIsNotInTheDemo() throws Exception
	{
		ChessBoardScreen board = openFirstGame();
		// A subItem of -1 chooses the item itself with no submenu step.
		Phone.menu(board, 0, -1);
		assertEquals("Feature not in demo version", ((Alert) Phone.waitFor(Alert.class)).getString());
		Phone.command(Alert.DISMISS_COMMAND);
		Phone.waitFor(ChessBoardScreen.class);
		// KEY_STAR reaches the same demo alert without the menu.
		Phone.press(board, Canvas.KEY_STAR);
		assertEquals("Feature not in demo version", ((Alert) Phone.waitFor(Alert.class)).getString());
	}
}
