import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest
{
	private static PgnBrowserScreen home;
	private static GameListScreen list;

	@BeforeClass
	public static void start() throws Exception
	{
		home = Phone.start();
		list = Phone.openSample(home);
	}

	@Test
	public void moveCountIsFullMovesRoundedUp()
	{
		// 2. g4 Qh4#: four half-moves are two moves; 4. Qxf7#: seven half-moves are four
		assertEquals(2, ChessBoardScreen.parseMoveList("1. f3 e5 2. g4 Qh4# 0-1", true));
		assertEquals(4, ChessBoardScreen.parseMoveList("1. e4 e5 2. Bc4 Nc6 3. Qh5 Nf6 4. Qxf7# 1-0", true));
	}

	@Test
	public void blackMoveIsNumberedWithWhitesMove() throws Exception
	{
		ChessBoardScreen board = Phone.openGame(list);
		board.keyPressed(board.getKeyCode(Canvas.RIGHT));
		assertTrue(Phone.text(board).indexOf("1.e4") >= 0);
		board.keyPressed(board.getKeyCode(Canvas.RIGHT));
		assertTrue(Phone.text(board).indexOf("1...e5") >= 0);
	}
}
