/*
 * Scrolls the selected game's text sideways on the game list each time the timer runs it, unless
 * paused; an empty page has nothing to scroll.
 */
import java.util.TimerTask;

final class MarqueeTask extends TimerTask {
	boolean paused;
	private GameListScreen owner;

	MarqueeTask(GameListScreen owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		if (!(paused)) {
			int drawPos = (owner.width - owner.getScrollOffset()) - 5;
			GameFilter[] games = owner.getGames();
			// An empty page has no selected game to scroll.
			if (null != games && null != games[GameListScreen.getSelectedIndex()]) {
				String text = games[GameListScreen.getSelectedIndex()].toString();
				int textWidth = owner.getListFont().stringWidth(text) + 5;
				if (drawPos == textWidth) {
					owner.resetScroll(5);
					try {
						// The sleep holds the timer's single thread, so later runs wait with it.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (textWidth > owner.width) {
					owner.scrollOffset--;
				}
				owner.repaint();
			}
		}
	}
}
