package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.CarManager;

/**
 * Shows the stored categories as "n) text" with 1-based numbering. Each list item is appended in
 * the same order as entries, so a list index is also an index into entries.
 */
public final class RecordListScreen extends List implements CommandListener {

    private Vector entries; // Vector of TextRecord
    private Command backCommand; // Returns to the previous screen
    private Command newCommand; // Opens an empty CategoryNameBox
    private Command editCommand; // Opens a CategoryNameBox for the currently selected record

    private Command deleteCommand; // Opens a DeleteForm for the currently selected record

    private int defaultItemIndex; // list index of the default category, -1 if not listed

    // Constructor
    public RecordListScreen(int code, String str) {
        super(str, List.IMPLICIT);

        // Runs before the commands are built because updateCommands() reads entries.size().
        try {
            // Load the list entries
            reload();

            // Create and set up commands
            newCommand = new Command(CarManager.getInstance().getManageResource().getString(28), Command.SCREEN, 1);
            editCommand = new Command(CarManager.getInstance().getManageResource().getString(29), Command.SCREEN, 2);
            deleteCommand = new Command(CarManager.getInstance().getManageResource().getString(30), Command.SCREEN, 3);
            backCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 4);

            // Depends on reload() having filled entries. Edit and Delete are only offered when at
            // least one entry exists.
            updateCommands();

            // Handle command events here, rather than through an
            // enclosing container class.
            this.addCommand(backCommand);
            this.setCommandListener(this);
            
        } catch (Exception e) {
        }
    }

    // Performs action based on the triggered command event.
    // @param c  - the Command that was triggered
    // @param s  - the Displayable on which this event occurred
    public final void commandAction(Command c, Displayable s) {
        try {
            // Selecting in an empty list opens a blank CategoryNameBox instead of editing.
            if (c == SELECT_COMMAND) {

                if (entries.size() > 0) {
                    openEntry();
                } else {
                    showNewEntry();
                }

            } else if (c == newCommand) {
                CarManager.getInstance().getDisplayManager().navigateTo(new CategoryNameBox(null));

            } else if (c == editCommand) {
                openEntry();

            } else if (c == deleteCommand) {
                // Delete goes through openCopyEntry(), which opens a DeleteForm.
                openCopyEntry();

            } else if (c == backCommand) {
                CarManager.getInstance().getDisplayManager().goBack();
            }
        } catch (Exception e) {
        }
    }

    private void showNewEntry() {
        try {
            CarManager.getInstance().getDisplayManager().navigateTo(new CategoryNameBox(null));
            
        } catch (Exception e) {
        }
    }

    /**
     * Opens the selected category for editing. The default category is never opened; a warning
     * alert is shown instead.
     */
    private void openEntry() {
        try {
            // Relies on list positions matching entries positions, which reload() keeps by
            // appending one item per entry in order.
            TextRecord entry = (TextRecord) entries.elementAt(getSelectedIndex());

            if ((defaultItemIndex != -1) && (getSelectedIndex() == defaultItemIndex)) {
                CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(79), CarManager.getInstance().getManageResource().getString(100), AlertType.WARNING, Alert.FOREVER, null, null);
            } else {
                CarManager.getInstance().getDisplayManager().navigateTo(new CategoryNameBox(entry));
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same guard as openEntry(): the default category is never handed to DeleteForm.
     */
    private void openCopyEntry() {
        try {
            TextRecord entry = (TextRecord) entries.elementAt(getSelectedIndex());

            if ((defaultItemIndex != -1) && (getSelectedIndex() == defaultItemIndex)) {
                CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(79), CarManager.getInstance().getManageResource().getString(101), AlertType.WARNING, Alert.FOREVER, null, null);
            } else {
                CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm(entry));
            }

        } catch (Exception e) {
        }
    }

    public final void reload() {
        try {
            // entries is replaced with the store's current list on every call, and so are the rows.
            entries = CategoryStore.getInstance().listCategories();
            this.deleteAll();
            TextRecord entry = null;

            defaultItemIndex = -1;

            for (int i = 0; i < entries.size(); i++) {
                entry = (TextRecord) entries.elementAt(i);
                // The default category is recognised only by its text matching resource string 20.
                if (entry.text.equals(CarManager.getInstance().getManageResource().getString(20))) {
                    // append() returns the new item's index. It is stored so the edit and delete
                    // paths can block that item.
                    defaultItemIndex = this.append((i + 1) + ") " + entry.text, null);
                } else {
                    this.append((i + 1) + ") " + entry.text, null);
                }
            }

            // The default category is missing: store it and load the list again
            if (defaultItemIndex == -1) {
                // Store the default category, then reload. The recursion stops once the store
                // returns an entry with that text.
                entry = new TextRecord();
                entry.text = CarManager.getInstance().getManageResource().getString(20);
                CategoryStore.getInstance().addCategory(entry);
                reload();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only adds commands and never removes any.
     */
    public final void updateCommands() {
        try {
            if (entries.size() > 0) {
                this.addCommand(newCommand);
                this.addCommand(editCommand);
                this.addCommand(deleteCommand);

            } else {
                this.addCommand(newCommand);
            }
            
        } catch (Exception e) {
        }
    }
}
