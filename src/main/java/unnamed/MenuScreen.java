/*
 * Shows a four-entry icon menu and routes the user from it to other screens. Selecting an entry
 * opens the category list or one of three SettingsForm modes through the display manager. The
 * back-type command leaves the menu for a screen picked by the menuType given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.braviNix.CarManager;

public final class MenuScreen extends List implements CommandListener {

    private Command openCommand;
    /**
     * Chooses where openCommand goes: 0, 1 and 2 open a RecordListCanvas of that type for the
     * current car, 3 opens CarListScreen, and any other value does nothing.
     */
    private int menuType = 0;

    // Constructor
    public MenuScreen(int type) {
        super(CarManager.getInstance().getManageResource().getString(27), List.IMPLICIT);
        
        try {
            menuType = type;
            
            // The order of these four entries is the index order that openSelected switches on.
            this.append(CarManager.getInstance().getManageResource().getString(74), Image.createImage("/icons/categoria.png"));
            this.append(CarManager.getInstance().getManageResource().getString(98), Image.createImage("/icons/sicurezza.png"));
            this.append(CarManager.getInstance().getManageResource().getString(50), Image.createImage("/icons/email.png"));
            this.append(CarManager.getInstance().getManageResource().getString(102), Image.createImage("/icons/preferenze.png"));

            // Create and set up commands
            openCommand = new Command(CarManager.getInstance().getManageResource().getString(52), Command.BACK, 1);
            this.addCommand(openCommand);

            // Handle command events here, rather than through an
            // enclosing container class.
            this.setCommandListener(this);
            
        } catch (Exception e) {
        }
    }

    // Performs action based on the triggered command event.
    // @param c  - the Command that was triggered
    // @param s  - the Displayable on which this event occurred
    public final void commandAction(Command c, Displayable s) {
        try {
            // SELECT_COMMAND is the command the IMPLICIT list fires when an entry is chosen.
            if (c == SELECT_COMMAND) {

                openSelected();

            } else if (c == openCommand) {
                
                switch (menuType) {
                    case 0:
                        CarManager.getInstance().display(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 0));
                        break;
                    case 1:
                        CarManager.getInstance().display(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 1));
                        break;
                    case 2:
                        CarManager.getInstance().display(new RecordListCanvas(CarManager.getInstance().getMacchinaCorrente(), 2));
                        break;
                    case 3:
                        CarManager.getInstance().display(new CarListScreen());
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void openSelected() {
        try {
            // Entry 0 opens the category list titled with its own label; entries 1, 2 and 3 open
            // SettingsForm with codes 2, 1 and 3.
            switch (getSelectedIndex()) {
                case 0:
                    CarManager.getInstance().getDisplayManager().navigateTo(new RecordListScreen(getSelectedIndex(), getString(getSelectedIndex())));
                    break;
                case 1:
                    CarManager.getInstance().getDisplayManager().navigateTo(new SettingsForm(2));
                    break;
                case 2:
                    CarManager.getInstance().getDisplayManager().navigateTo(new SettingsForm(1));
                    break;
                case 3:
                    CarManager.getInstance().getDisplayManager().navigateTo(new SettingsForm(3));
                    break;
            }

        } catch (Exception e) {
        }
    }
}
