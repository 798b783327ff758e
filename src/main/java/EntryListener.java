/*
 * Handles the commands of a text box used to enter one advanced-search field. OK stores the box's
 * text, upper-cased, in the owner's field values at the selected index and moves the selection on.
 * Any command then returns to the search screen and detaches the commands and this listener from
 * the box.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class EntryListener implements CommandListener {

    private final TextBox entryBox;
    private final AdvancedSearchScreen owner;

    EntryListener(final AdvancedSearchScreen owner, final TextBox entryBox) {
        this.owner = owner;
        this.entryBox = entryBox;
    }

    public void commandAction(final Command c, final Displayable d) {
        if (c.getCommandType() == Command.OK) {
            // Stored upper case, e.g. "smith" becomes "SMITH", because GameFilter compares
            // criteria against upper-cased game text.
            owner.getFieldValues()[AdvancedSearchScreen.getSelectedItem(owner)] = entryBox.getString().toUpperCase();
            AdvancedSearchScreen.setSelectedItem(owner, Utils.nextIndex(AdvancedSearchScreen.getFieldLabels().length, AdvancedSearchScreen.getSelectedItem(owner)));
        }

        // Returns to the search screen through whichever display is reachable: the parent's before
        // any game list exists, else the game list's.
        if (AdvancedSearchScreen.getGameList(owner) == null) {
            AdvancedSearchScreen.getParent(owner).getDisplay().setCurrent(owner);
        } else {
            AdvancedSearchScreen.getGameList(owner).getMidlet().getDisplay().setCurrent(owner);
        }

        // With the commands and listener removed, a later command on this box no longer reaches
        // this owner.
        entryBox.removeCommand(AdvancedSearchScreen.getOkCommand());
        entryBox.removeCommand(AdvancedSearchScreen.getCancelCommand());
        entryBox.setCommandListener(null);
    }

}
