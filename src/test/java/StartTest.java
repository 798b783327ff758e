/*
 * Starts the app and checks that the home screen lists the sample file, shown shortened as
 * "100Great~". It then checks that opening the sample lists games 1 to 8 and that the first game
 * has the expected players.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsHomeAndOpensTheSample() throws Exception
	{
		PgnBrowserScreen home = Phone.start();
		assertTrue(home.getFiles().contains("100Greatest.pgn"));
		assertTrue(Phone.text(home).indexOf("100Great~") >= 0);

		GameListScreen list = Phone.openSample(home);
		Phone.expectGames(Phone.range(1, 8), list);
		GameFilter first = list.getGames()[0];
		assertEquals("Adolf Anderssen", first.getWhite());
		assertEquals("Lionel Kieseritzky", first.getBlack());
	}
}
