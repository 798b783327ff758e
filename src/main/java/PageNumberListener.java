/*
 * Listener for a game-number text box: OK parses the entry, moves the owner's page start and
 * current game to that number, and loads the page; every command then shows the owner again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class PageNumberListener implements CommandListener
{
	private final TextBox textBox;
	private final GameListScreen owner;

	PageNumberListener(GameListScreen owner, TextBox ownerBox)
	{
		this.owner = owner;
		this.textBox = ownerBox;
	}

	/**
	 * Any command other than OK just returns to the list, as OK does with an empty or non-numeric
	 * entry.
	 */
	public final void commandAction(Command c, Displayable s)
	{
		if(c.getCommandType() == Command.OK)
		{
			try
			{
				// The entry is one-based and stored zero-based, so typing 25 sets the page start
				// to 24.
				GameListScreen.setPageStart(owner, Integer.parseInt(textBox.getString())-1);
				GameListScreen.setCurrentGame(owner, GameListScreen.getPageStartOf(owner));
				GameListScreen.callLoadPage(owner);
				// The OK command is removed only when the number parsed.
				textBox.removeCommand(Utils.OK_COMMAND);
			}
			catch(NumberFormatException nfe)
			{
				nfe.printStackTrace();
			}
		}

		GameListScreen.getAppOf(owner).getDisplay().setCurrent(owner);
	}
}
