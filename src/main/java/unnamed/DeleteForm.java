/*
 * Asks the user to confirm deleting a car, a refuel, an expense, a trip or a category, and then
 * carries out the delete. Each constructor stores its target and a kind code, plus an optional
 * Vector of records for a batch delete of refuels, expenses or trips, and then calls buildForm.
 * buildForm adds one prompt item and the confirm and cancel commands, with this form as their
 * listener. On confirm, commandAction picks a delete method by kind; that method removes the
 * records through the matching store, pops the display stack once and shows a fresh list screen.
 * Cancel only goes back. Exceptions end the constructors and buildForm silently, while the delete
 * methods print the message to System.err.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.braviNix.CarManager;

public final class DeleteForm
extends Form implements CommandListener
{

    /**
     * Each constructor sets exactly one of these five targets, and the switches in buildForm and
     * commandAction read only the one that matches kind, so the other four stay null.
     */
    private Car car;
    private FuelEntry refuel;
    private ExpenseRecord expense;
    private Expense trip;
    private TextRecord category;
    // 1 = car, 2 = refuel, 3 = expense, 4 = trip, 5 = category
    private int kind;
    /**
     * Null means a single-record delete. Otherwise it holds a batch of records of the type named
     * by kind, which the delete loops cast to FuelEntry, ExpenseRecord or Expense. The car and
     * category constructors leave it null.
     */
    private Vector items;
    /**
     * Both commands are created in buildForm, and commandAction tells them apart by reference, not
     * by label.
     */
    private Command confirmCommand;
    private Command cancelCommand;

    /**
     * Every constructor sets its target and kind before calling buildForm, because buildForm
     * switches on kind and reads the target. The title is resource string 30 for every kind.
     */
    public DeleteForm(Car car)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(30));

        try
        {
            this.car = car;
            kind = 1;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * A null items asks for a single delete of refuel. A non-null Vector of FuelEntry asks for a
     * batch delete, and then neither buildForm nor deleteRefuel reads refuel.
     */
    public DeleteForm(FuelEntry refuel, Vector items)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(30));

        try
        {
            this.refuel = refuel;
            this.items = items;
            kind = 2;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public DeleteForm(ExpenseRecord expense, Vector items)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(30));

        try
        {
            this.expense = expense;
            kind = 3;
            this.items = items;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public DeleteForm(Expense trip, Vector items)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(30));

        try
        {
            this.trip = trip;
            this.items = items;
            kind = 4;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    public DeleteForm(TextRecord category)
    {
        super(CarManager.getInstance().getManageResource()
              .getString(30));

        try
        {
            this.category = category;
            kind = 5;
            buildForm();
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Runs once from each constructor. The commands are created first, but nothing is added until
     * the message is built. So if building the message throws, for instance on a null target, the
     * catch returns and leaves a form with only its title and no commands.
     */
    public final void buildForm()
    {
        try
        {
            // OK uses priority 1 and CANCEL uses priority 2.
            confirmCommand = new Command(
                CarManager.getInstance()
                .getManageResource().getString(44), Command.OK,
                1);

            cancelCommand = new Command(
                CarManager.getInstance()
                .getManageResource().getString(45), Command.CANCEL,
                2);

            // The message stays empty when kind is outside 1 to 5, which gives a blank prompt.
            String message = "";
            switch (kind)
            {
            case 1:
                // Example: manufacturer X and model Y give resource string 47, then X Y ?, then a
                // newline.
                message = (new StringBuffer())
                          .append(CarManager.getInstance().getManageResource()
                                  .getString(47))
                          .append(car.manufacturer)
                          .append(" ")
                          .append(car.model)
                          .append(" ?\n").toString();
                break;

            case 2:
                // A batch gets a fixed resource text. A single refuel shows its date in the
                // configured format, followed by refuel.amount with two decimals or as a whole
                // number, as the useDecimals setting chooses.
                message = items != null ? CarManager.getInstance().getManageResource()
                          .getString(137) : (new StringBuffer())
                          .append(CarManager.getInstance().getManageResource()
                                  .getString(71))
                          .append(DateFormatter.formatDate(
                                      new Date(refuel.date),
                                      CarManager.getInstance().getImpostazione().italianDateFormat))
                          .append(
                                      " ")
                          .append(
                                          CarManager.getInstance().getImpostazione()
                                          .useDecimals ? FixedPointMath.formatRounded(
                                                  refuel.amount, 2)
                                          : FixedPointMath.formatWhole(
                                                  refuel.amount))
                          .append(
                                          " ?\n").toString();
                break;

            case 3:
                // Follows the same pattern as case 2, with resource 138 for a batch. A single
                // expense adds its description and then, after a dash, its amount formatted by the
                // useDecimals setting.
                message = items != null ? CarManager.getInstance().getManageResource()
                          .getString(138) : (new StringBuffer())
                          .append(CarManager.getInstance().getManageResource()
                                  .getString(84))
                          .append(DateFormatter.formatDate(
                                      new Date(expense.date),
                                      CarManager.getInstance().getImpostazione().italianDateFormat))
                          .append(
                                      " ")
                          .append(expense.description)
                          .append(" - ")
                          .append(CarManager.getInstance().getImpostazione()
                                  .useDecimals ? FixedPointMath.formatRounded(
                                          expense.amount, 2)
                                  : FixedPointMath.formatWhole(expense.amount))
                          .append(" ?\n").toString();
                break;

            case 4:
                // A batch uses resource 139. A single trip shows only its date and description,
                // with no amount.
                message = items != null ? CarManager.getInstance().getManageResource()
                          .getString(139) : (new StringBuffer())
                          .append(CarManager.getInstance().getManageResource()
                                  .getString(85))
                          .append(DateFormatter.formatDate(
                                      new Date(trip.date),
                                      CarManager.getInstance().getImpostazione().italianDateFormat))
                          .append(
                                      " ")
                          .append(trip.description)
                          .append(" ?\n").toString();
                break;

            case 5:
                // Categories have no batch form. The prompt is resource 99, a space and the
                // category text.
                message = (new StringBuffer())
                          .append(CarManager.getInstance().getManageResource()
                                  .getString(99))
                          .append(" ")
                          .append(category.text)
                          .append(" ?\n").toString();
                break;
            }

            // With an empty label, only the message shows.
            append(new StringItem("", message));
            addCommand(confirmCommand);
            addCommand(cancelCommand);
            setCommandListener(this);
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void commandAction(Command cmd, Displayable display)
    {
        try
        {
            // The display argument is not read. The route depends only on which command was
            // pressed and on kind.
            if (cmd == confirmCommand)
            {
                switch (kind)
                {
                case 1:
                    deleteCar();
                    break;

                case 2:
                    deleteRefuel();
                    break;

                case 3:
                    deleteExpense();
                    break;

                case 4:
                    deleteTrip();
                    break;

                case 5:
                    deleteCategory();
                    break;
                }
            }
            else if (cmd == cancelCommand)
            {
                // Cancel changes no record.
                CarManager.getInstance().getDisplayManager().goBack();
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Removes the car's data in a fixed order: its refuel store, its expense store, its trips, and
     * last the car entry in CarStore. If a step throws, the later steps are skipped, the error is
     * printed and the form stays on screen, so anything deleted before the failure stays deleted.
     */
    public final void deleteCar()
    {
        try
        {
            CarRecordStore recordsLoader = CarRecordStore
                                             .forCar(car.id);

            recordsLoader.destroy();
            ExpenseStore expenseLoader = ExpenseStore
                                              .forCar(car.id);

            expenseLoader.deleteStore();
            TripLoader tripsLoader = TripLoader
                                         .getInstance(car.id);

            tripsLoader.delete();
            CarStore carStore = CarStore.getInstance();
            carStore.deleteCar(car);
            // The display stack is popped once and a new CarListScreen is shown, so the list is
            // rebuilt after the removal.
            CarManager.getInstance().getDisplayManager().pop();
            CarManager.getInstance()
            .display(new CarListScreen());
            return;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuffer())
                               .append("FormElimina.eliminaMacchina(): ")
                               .append(e.getMessage()).toString());
        }
    }

    public final void deleteRefuel()
    {
        try
        {
            // A null items deletes refuel alone. Otherwise every FuelEntry in items is deleted and
            // refuel is not used.
            if (items == null)
            {
                CarRecordStore loader = CarRecordStore
                                          .forCar(refuel.carId);

                loader.delete(refuel);
            }
            else
            {
                FuelEntry record = null;

                for (int i = 0; i < items.size(); i++)
                {
                    record = (FuelEntry) items
                             .elementAt(i);

                    // The store is looked up from each record's own carId, so a batch that mixes
                    // cars still deletes each entry from its own car's store. If the loop fails
                    // partway, the earlier entries stay deleted and the later ones are kept.
                    CarRecordStore loader = CarRecordStore
                                             .forCar(record.carId);

                    loader.delete(record);
                }

            }
            CarManager.getInstance().getDisplayManager().pop();
            // The list canvas for getMacchinaCorrente is rebuilt with 0 here, while deleteExpense
            // passes 1 and deleteTrip passes 2.
            CarManager.getInstance()
            .display(new RecordListCanvas(
                         CarManager.getInstance().getMacchinaCorrente(),
                         0));
            return;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuffer())
                               .append("FormElimina.eliminaMacchina(): ")
                               .append(e.getMessage()).toString());
        }
    }

    public final void deleteExpense()
    {
        try
        {
            // Uses the same single-or-batch split as deleteRefuel, through
            // ExpenseStore.deleteExpense.
            if (items == null)
            {
                ExpenseStore loader = ExpenseStore
                                           .forCar(expense.carId);

                loader.deleteExpense(expense);
            }
            else
            {
                ExpenseRecord record = null;

                for (int i = 0; i < items.size(); i++)
                {
                    record = (ExpenseRecord) items
                             .elementAt(i);

                    ExpenseStore loader = ExpenseStore
                                               .forCar(record.carId);

                    loader.deleteExpense(record);
                }

            }
            CarManager.getInstance().getDisplayManager().pop();
            CarManager.getInstance()
            .display(new RecordListCanvas(
                         CarManager.getInstance().getMacchinaCorrente(),
                         1));
            return;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuffer())
                               .append("FormElimina.eliminaMacchina(): ")
                               .append(e.getMessage()).toString());
        }
    }

    public final void deleteTrip()
    {
        try
        {
            // Uses the same split again, through TripLoader.deleteTrip. Batch items are cast to
            // Expense, the type held in trip.
            if (items == null)
            {
                TripLoader loader = TripLoader
                                        .getInstance(trip.carId);

                loader.deleteTrip(trip);
            }
            else
            {
                Expense record = null;

                for (int i = 0; i < items.size(); i++)
                {
                    record = (Expense) items
                             .elementAt(i);

                    TripLoader loader = TripLoader
                                            .getInstance(record.carId);

                    loader.deleteTrip(record);
                }

            }
            CarManager.getInstance().getDisplayManager().pop();
            CarManager.getInstance()
            .display(new RecordListCanvas(
                         CarManager.getInstance().getMacchinaCorrente(),
                         2));
            return;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuffer())
                               .append("FormElimina.eliminaMacchina(): ")
                               .append(e.getMessage()).toString());
        }
    }

    /**
     * Across every car returned by getMacchine, moves the expenses filed under this category to
     * the name in resource string 20. It then deletes the category record and shows the category
     * list. An expense keeps its category in its description field, which matches how EditForm
     * stores a chosen category there.
     */
    public final void deleteCategory()
    {
        try
        {
            Vector vehicles = CarManager.getInstance().getMacchine();
            Vector categoryExpenses = null;
            ExpenseRecord expense = null;
            Car vehicle = null;
            String defaultName = CarManager.getInstance().getManageResource()
                                 .getString(20);

            ExpenseStore loader = null;
            // expenses of the deleted category move to the default category
            if (!category.text.equals(defaultName))
                for (int i = 0; i < vehicles.size(); i++)
                {
                    vehicle = (Car) vehicles
                              .elementAt(i);

                    categoryExpenses = CarManager.getInstance().getSpeseByCategoria(
                                           vehicle, category.text);
                    for (int j = 0; j < categoryExpenses.size(); j++)
                    {
                        expense = (ExpenseRecord) categoryExpenses
                                  .elementAt(j);

                        // Example: deleting category C rewrites each expense that
                        // getSpeseByCategoria returns for C so that its description becomes the
                        // default name, then saves it through that car's ExpenseStore.
                        expense.description = defaultName;
                        loader = ExpenseStore
                                 .forCar(vehicle.id);

                        loader.updateExpense(expense);
                    }

                }

            CategoryStore store = CategoryStore
                                      .getInstance();

            // Reached only if every reassignment succeeded. An exception in the loop skips this
            // delete and leaves the category in place, with some expenses possibly already moved.
            store.deleteCategory(category);
            CarManager.getInstance().getDisplayManager().pop();
            CarManager.getInstance()
            .display(new RecordListScreen(0,
                                          CarManager.getInstance().getManageResource()
                                          .getString(74)));
            return;
        }
        catch (Exception e)
        {
            System.err.println((new StringBuffer())
                               .append("FormElimina.eliminaCategoria(): ")
                               .append(e.getMessage()).toString());
        }
    }
}
