/*
 * Command listener that, on any command, shows the stored canvas again and then detaches itself
 * and the cancel command from the text box.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class BackListener implements CommandListener
{
	private final TitledCanvas returnTo;
	private final TextBox textBox;
	private final GameListScreen owner;

	BackListener(GameListScreen owner, TitledCanvas backTo, TextBox ownerBox)
	{
		this.owner = owner;
		this.returnTo = backTo;
		this.textBox = ownerBox;
	}

	public final void commandAction(Command c, Displayable s)
	{
		owner.getMidlet().getDisplay().setCurrent(returnTo);
		// Removing the command and the listener stops later commands on this box from reaching
		// this object.
		textBox.removeCommand(Utils.CANCEL_COMMAND);
		textBox.setCommandListener(null);
	}
}
