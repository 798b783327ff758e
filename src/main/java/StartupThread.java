/**
 * Thread that opens the browser's selection and goes back from it if access is refused with a
 * SecurityException.
 */
final class StartupThread extends Thread
{
	private final FileBrowser owner;

	StartupThread(FileBrowser owner){this.owner = owner;}

	public final void run()
	{
		super.run();

		try
		{
			FileBrowser.openSelection(owner);
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
			FileBrowser.goBackFrom(owner);
		}
	}
}
