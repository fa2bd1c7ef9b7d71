/*
 * Shows the cars returned by CarManager.getMacchine as an implicit List, one row per car labelled
 * with its model, and turns the user's commands into navigation. The constructor fills the list
 * first and only then adds commands, because addCommands picks the command set from the size of
 * the cars vector that buildList stores. commandAction hands each command to a private helper, and
 * each helper clears the display manager with removeAllElements before calling navigateTo with the
 * next screen. Row positions double as indexes into cars, which is how the selected car is found.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.braviNix.CarManager;

/**
 * This is the main application screen, carrying a list
 * of the user's cars available for adjusting
 * stored records or creating new ones.
 */
public final class CarListScreen extends List implements CommandListener {

    /**
     * Commands
     */
    private Command insertCommand;
    /**
     * Each command is created once in the constructor; commandAction compares by reference against
     * these fields, so they must be the same instances that addCommands registered.
     */
    private Command modifyCommand;
    private Command deleteCommand;
    private Command selectCommand;
    private Command settingsCommand;
    private Command statisticsCommand;
    private Command exitCommand;
    private Command aboutCommand;

    /**
     * Vehicle collection
     */
    private Vector cars;

    public CarListScreen() {
        // The title comes from resource key 26, and IMPLICIT mode makes a row press fire
        // List.SELECT_COMMAND, which commandAction handles.
        super(CarManager.getInstance().getManageResource().getString(26),
                List.IMPLICIT);

        try {
            // buildList must run before addCommands below, since addCommands reads cars.size().
            buildList();

            // The last Command argument is the MIDP priority, where a lower number ranks higher:
            // selectCommand gets 1, insert through about get 2 to 7, and the EXIT-type command
            // gets 8.
            insertCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(28),
                    Command.SCREEN, 2);
            modifyCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(29),
                    Command.SCREEN, 3);
            deleteCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(30),
                    Command.SCREEN, 4);
            selectCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(32),
                    Command.SCREEN, 1);
            settingsCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(27),
                    Command.SCREEN, 5);
            statisticsCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(33),
                    Command.SCREEN, 6);
            aboutCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(31),
                    Command.SCREEN, 7);
            exitCommand = new Command(CarManager.getInstance()
                    .getManageResource().getString(34),
                    Command.EXIT, 8);

            this.addCommands();

            // The listener is registered last, so no command reaches commandAction before every
            // field above is set.
            this.setCommandListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Construct the vehicle list.
     */
    public final void buildList() {
        try {
            // cars keeps the vector returned by CarManager, so list rows and vector elements share
            // order: row i shows the model of element i.
            this.cars = CarManager.getInstance().getMacchine();

            for (int index = 0; index < cars.size(); index++) {
                // Each row loads the same icon with Image.createImage; an exception there ends the
                // loop and is logged below, and rows appended before it stay in the list.
                this.append(((Car) cars.elementAt(index)).model, Image.createImage("/icons/macchina.png"));
            }

            // With no cars, a single placeholder row from key 46 is added. It has no matching
            // element in cars, which is why commandAction checks cars.size() before treating a
            // selection as a car.
            if (cars.size() == 0) {
                this.append(CarManager.getInstance().getManageResource().getString(46), null);
            }
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("ListMacchine.buildList(): ")
                    .append(e.getMessage())
                    .toString());
        }
    }

    public final void commandAction(Command commandInstance, Displayable d) {
        try {
            // A row press opens that car's records when cars exist; on the placeholder row of an
            // empty list it opens the new-car form instead.
            if (commandInstance == List.SELECT_COMMAND) {
                if (this.cars.size() > 0) {
                    this.openDetails();
                } else {
                    this.insertCar();
                }
            } else if (commandInstance == this.insertCommand) {
                this.insertCar();
            } else if (commandInstance == this.modifyCommand) {
                this.openEditor();
            } else if (commandInstance == this.deleteCommand) {
                this.openDeleteConfirm();
            } else if (commandInstance == this.selectCommand) {
                this.openDetails();
            } else if (commandInstance == this.statisticsCommand) {
                this.openStatistics();
            } else if (commandInstance == this.settingsCommand) {
                // Settings clears the display manager and opens MenuScreen with argument 3.
                CarManager.getInstance().getDisplayManager().removeAllElements();
                CarManager.getInstance().getDisplayManager().navigateTo(new MenuScreen(3));
            } else if (commandInstance == this.aboutCommand) {
                // Key 16 holds the text shown in the about alert.
                CarManager.getInstance().showAlert(
                        CarManager.getInstance().getManageResource().getString(31),
                        CarManager.getInstance().getManageResource().getString(16),
                        AlertType.INFO,
                        Alert.FOREVER,
                        null,
                        Image.createImage("/icons/icon.png"));
            } else if (commandInstance == this.exitCommand) {
                // Exit calls CarManager.closeApplication directly, with no confirmation step.
                CarManager.getInstance().closeApplication();
            }
        } catch (Exception e) {
        }
    }

    private void openDetails() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();

            // getSelectedIndex is used directly as the index into cars, relying on the row order
            // set up in buildList.
            Car machine = (Car) this.cars.elementAt(this.getSelectedIndex());

            CarManager.getInstance().getDisplayManager().navigateTo(
                    new RecordListCanvas(machine, 0));
        } catch (Exception e) {
        }
    }

    /**
     * Open the statistics screen to view data about the selected vehicle.
     */
    private void openStatistics() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();

            Car machine = (Car) this.cars.elementAt(this.getSelectedIndex());

            // The chosen car is stored on CarManager before the period form is created, so it is
            // already set when that screen is shown.
            CarManager.getInstance().setMacchinaCorrente(machine);
            CarManager.getInstance().getDisplayManager().navigateTo(
                    new DateRangeForm(1, null, 0));
        } catch (Exception e) {
        }
    }

    /**
     * Open the form with a new, empty vehicle record.
     */
    private void insertCar() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();
            // new Car() starts with id -1, an empty model and manufacturer, and createdAt set to
            // the current time.
            CarManager.getInstance().getDisplayManager().navigateTo(
                    new ExpenseForm(new Car(), 0));
        } catch (Exception e) {
        }
    }

    /**
     * Open the editor to adjust the selected vehicle's entity information.
     */
    private void openEditor() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();

            Car machine = (Car) this.cars.elementAt(this.getSelectedIndex());

            CarManager.getInstance().getDisplayManager().navigateTo(new CarSummaryList(machine));
        } catch (Exception e) {
        }
    }

    /**
     * Open a confirmation dialog for removing the selected vehicle.
     */
    private void openDeleteConfirm() {
        try {
            CarManager.getInstance().getDisplayManager().removeAllElements();

            Car machine = (Car) this.cars.elementAt(this.getSelectedIndex());

            CarManager.getInstance().getDisplayManager().navigateTo(new DeleteForm(machine));
        } catch (Exception e) {
        }
    }

    /**
     * Append the application commands.
     */
    public final void addCommands() {
        try {
            // An empty list gets only insert plus the three common commands, so the commands that
            // index into cars cannot be chosen.
            if (this.cars.size() > 0) {
                this.addCommand(this.selectCommand);
                this.addCommand(this.insertCommand);
                this.addCommand(this.modifyCommand);
                this.addCommand(this.deleteCommand);
                this.addCommand(this.statisticsCommand);
            } else {
                this.addCommand(this.insertCommand);
            }

            // Settings, about and exit are added whatever the list holds.
            this.addCommand(this.settingsCommand);
            this.addCommand(this.aboutCommand);
            this.addCommand(this.exitCommand);
        } catch (Exception e) {
        }
    }
}
