/**
 * Thread that closes the owner's input, loads it again, then shows and repaints the owner.
 */
final class ReloadThread extends Thread
{
	private final GameListScreen owner;
	
	ReloadThread(GameListScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		super.run();
	
		owner.closeInput();
		owner.startLoad();
		owner.getMidlet().getDisplay().setCurrent(owner);
		owner.repaint();	
	}
}
