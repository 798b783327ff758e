import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileOpenThread extends Thread
{
	private final String path;
	private final FileBrowser owner;
	
	FileOpenThread(FileBrowser owner, String path)
	{
		this.owner = owner;
		this.path = path;
	}
	
	public final void run()
	{
		FileConnection fc = null;
		try
		{
			fc = FileBrowser.openConnection(path, Connector.READ);
			// The scan bar fills as the bytes read reach the file size.
			FileBrowser.setScanSize(owner, fc.fileSize());
			
			final PgnBrowserScreen pgnBrowser = (PgnBrowserScreen) FileBrowser.getParent(owner);
			// Records the chosen file as its directory path plus its name.
			pgnBrowser.selectFile(fc.getPath() + fc.getName());
			
			GameListScreen gls = new GameListScreen(pgnBrowser, fc);
			
			gls.startLoad();
			
			pgnBrowser.getDisplay().setCurrent(gls);
		}
		catch(IOException ioe)
		{
			GameListScreen.closeFile(fc);
			ioe.printStackTrace();
		}
		catch(SecurityException se)
		{
			GameListScreen.closeFile(fc);
			se.printStackTrace();
		}
		finally
		{
			// The scan ends whether or not the file opened, so the browser takes keys again.
			FileBrowser.getTimer(owner).cancel();
			FileBrowser.clearScanning(owner, false);
		}
	}
}
