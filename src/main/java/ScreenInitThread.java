/**
 * Thread that shows the owner's copy dialog, then clears its loading flag and cancels its loading
 * timer.
 */
final class ScreenInitThread extends Thread
{
	private final GameListScreen owner;
	
	ScreenInitThread(GameListScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		super.run();
		
		owner.showCopyDialog(owner);
		GameListScreen.clearLoadingFlag(owner, false);
		GameListScreen.getLoadingTimerOf(owner).cancel();
	}
}
