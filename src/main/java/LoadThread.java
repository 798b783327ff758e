/**
 * Thread that runs the owner's startLoad away from the calling thread.
 */
final class LoadThread extends Thread
{
	private final GameListScreen owner;
	
	LoadThread(GameListScreen owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		super.run();
		
		owner.startLoad();
	}
}
