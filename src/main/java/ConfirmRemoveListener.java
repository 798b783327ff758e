/*
 * Handles the answer to the remove-icon alert. On Ok it deletes the selected file's record and
 * icon, steps the selection back one and moves the first visible icon to the start of the page
 * holding it. Either answer returns the display to the browser and detaches the commands and
 * listener from the alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Confirmation handler for removing the selected file icon; pageSize is the icons on a page (columns
 * times rows) captured when the alert was created.
 */
final class ConfirmRemoveListener implements CommandListener
{
	private final PgnBrowserScreen screen;
	
	private final int pageSize;
	
	private final Alert confirmAlert;
	
	ConfirmRemoveListener(PgnBrowserScreen screen, int pageSize, Alert alert) {
		this.screen = screen;
		this.pageSize = pageSize;
		confirmAlert = alert;
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c.getCommandType() == Command.OK)
		{
			// The name is read at the current selection before the selection is decremented.
			PgnBrowserScreen.deleteFile(this.screen, (String)PgnBrowserScreen.getFiles(this.screen).elementAt(PgnBrowserScreen.getSelectedIndex(this.screen)));			
			
			PgnBrowserScreen.decrementSelected(this.screen);
			PgnBrowserScreen.resetFirstIndex(this.screen, 0);
			
			// Deleting the first icon leaves -1, which is clamped to 0.
			if (PgnBrowserScreen.getSelectedIndex(this.screen) < 0)
				PgnBrowserScreen.resetSelectedIndex(this.screen, 0);
				
			else if ((PgnBrowserScreen.getSelectedIndex(this.screen) >= this.pageSize) && (this.pageSize > 0)) 
			{
				// Example: pageSize 6 and selection 13 give two page steps, so the first visible
				// icon becomes 12.
				int value = (PgnBrowserScreen.getSelectedIndex(this.screen) / this.pageSize);
				
				for (int i = 0; i < value; ++i)
					PgnBrowserScreen.advanceFirstIndex(this.screen, this.pageSize);
			}
		}
		PgnBrowserScreen.getDisplay(this.screen).setCurrent(this.screen);
		
		confirmAlert.removeCommand(Utils.OK_COMMAND);
		confirmAlert.removeCommand(Utils.CANCEL_COMMAND);
		confirmAlert.setCommandListener(null);
	}
}
