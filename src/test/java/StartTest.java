import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsHomeAndOpensTheSample() throws Exception
	{
		PgnBrowserScreen home = Phone.start();
		assertTrue(home.getFiles().contains("100Greatest.pgn"));

		home.keyPressed(home.getKeyCode(Canvas.FIRE));
		GameListScreen list = Phone.loaded((GameListScreen) Phone.waitFor(GameListScreen.class));
		GameFilter first = list.getGames()[0];
		assertEquals(1, first.getNumber());
		assertEquals("Adolf Anderssen", first.getWhite());
		assertEquals("Lionel Kieseritzky", first.getBlack());
	}
}
