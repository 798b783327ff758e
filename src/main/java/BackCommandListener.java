/*
 * Returns the display to the owning settings form's menu screen whenever any command reaches this
 * listener, whatever the command or source screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {
	private final SettingsForm owner;

	BackCommandListener(SettingsForm settingsForm) {
		super();
		owner = settingsForm;
	}

	public final void commandAction(Command command, Displayable displayable) {
		owner.getMenu().getDisplay().setCurrent(owner.getMenu());
	}
}
