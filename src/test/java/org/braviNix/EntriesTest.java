/*
 * Tests the refuel, expense and trip lists of one car, inserted fresh before each test. The three
 * lists share one canvas, which switches on the left and right keys or on a tap on the header's
 * arrow. The helpers step through each kind of entry's forms, and the tests read the canvas's
 * private rows and total through Phone. Amounts are fixed-point values compared after formatting
 * to two decimals. Coverage includes inserting, editing, saves refused by a closed store and their
 * retry, categories, deletion, sorting that survives a restart, the trial limit of two entries,
 * and the list's other commands.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import unnamed.Car;
import unnamed.CarListScreen;
import unnamed.CarRecordStore;
import unnamed.CarStore;
import unnamed.CategoryStore;
import unnamed.CategoryTextBox;
import unnamed.EditForm;
import unnamed.EntryDetailScreen;
import unnamed.Expense;
import unnamed.ExpenseRecord;
import unnamed.ExpenseStore;
import unnamed.FixedPointMath;
import unnamed.FuelEntry;
import unnamed.MenuScreen;
import unnamed.RecordListCanvas;
import unnamed.TripLoader;

public class EntriesTest {

    /**
     * Every test starts inside the inserted car's refuel list.
     */
    @Before
    public void start() throws Exception {
        Phone.start();
        CarsTest.insertCar("Fiat", "Panda", "1200");
        Phone.select("Panda");
    }

    /** The rows the shown record list draws. */
    static Vector items() throws Exception {
        // The canvas keeps its rows in a private field named items, which is read by reflection.
        return (Vector) Phone.field(Phone.current(), "items");
    }

    static String money(long fixed) {
        // Formats a fixed-point value rounded to two decimals, so a paid 40 reads back as "40.00".
        return FixedPointMath.formatRounded(fixed, 2);
    }

    /** Inserts a refuel from the refuel list: amount paid, fuel cost, odometer. */
    static void insertRefuel(String paid, String cost, String odometer) throws Exception {
        Phone.press("Insert");
        // Amounts are entered as keypad presses on the canvas step, not set in a text field.
        Phone.keys(paid);
        Phone.press("Next");
        // The second step takes the fuel cost; the volume is derived from it, so paying 40 at a
        // cost of 2 gives 20.00.
        Phone.keys(cost);
        Phone.press("Next");
        Phone.type("Odometer: ", odometer);
        Phone.press("Next");
        // The refuel is stored from the summary's [Save] row, after which the refuel list is shown
        // again.
        Phone.select("[Save]");
    }

    /** Inserts an expense from the expense list under a new or an existing category. */
    static void insertExpense(String amount, String category, boolean newCategory) throws Exception {
        Phone.press("Insert");
        Phone.keys(amount);
        Phone.press("Next");
        if (newCategory) {
            // Choice 0 of the category group opens a text box for a new name.
            Phone.choose("Categories", 0, true);
            Phone.type("", category);
            Phone.press("Next");
        } else {
            // An existing category is picked by its index among the group's choices.
            Phone.choose("Categories", Phone.rowsOf("Categories").indexOf(category), true);
        }
        Phone.press("Next");
        Phone.select("[Save]");
    }

    /** Inserts a trip from the trip list. */
    static void insertTrip(String name, String start, String end) throws Exception {
        Phone.press("Insert");
        Phone.type("Name: ", name);
        Phone.type("Start Trip: ", start);
        Phone.type("End Trip: ", end);
        Phone.press("Next");
        Phone.press("Next");
        Phone.select("[Save]");
    }

    @Test
    public void insertRefuel() throws Exception {
        insertRefuel("40", "2", "1500");

        assertTrue(Phone.current() instanceof RecordListCanvas);
        FuelEntry refuel = (FuelEntry) items().elementAt(0);
        assertEquals(1, items().size());
        assertEquals("40.00", money(refuel.amount));
        assertEquals("20.00", money(refuel.volume));
        assertEquals(1500L, refuel.kilometers);
        // The canvas total adds the amounts of the listed rows.
        assertEquals("40.00", money(((Long) Phone.field(Phone.current(), "total")).longValue()));
        // Saving a refuel raises the car's mileage to its odometer, here from 1200 to 1500.
        assertEquals(1500L, ((Car) CarStore.getInstance().listCars().elementAt(0)).mileage);
    }

    @Test
    public void insertExpensesUnderNewAndExistingCategory() throws Exception {
        Phone.key(Canvas.RIGHT);
        insertExpense("15", "Tolls", true);
        insertExpense("7", "Tolls", false);

        Vector items = items();
        assertEquals(2, items.size());
        assertEquals("Tolls", ((ExpenseRecord) items.elementAt(0)).description);
        assertEquals("Tolls", ((ExpenseRecord) items.elementAt(1)).description);
        // The total adds both expenses: 15 + 7 = 22.00.
        assertEquals("22.00", money(((Long) Phone.field(Phone.current(), "total")).longValue()));
    }

    @Test
    public void insertTripStoresItsLength() throws Exception {
        Phone.key(Canvas.RIGHT);
        // a tap on the header's right arrow
        Phone.tap(((Canvas) Phone.current()).getWidth() - 2, 2);
        // getListTitle is private to the canvas, so it is called by reflection.
        assertEquals("Trips", Phone.call(Phone.current(), "getListTitle"));
        insertTrip("Rome", "1500", "1620");

        Expense trip = (Expense) items().elementAt(0);
        assertEquals("Rome", trip.description);
        // A trip's amount is its length, end minus start: 1620 - 1500 = 120.
        assertEquals(120L, trip.amount);
        // The car's mileage follows the trip's end.
        assertEquals(1620L, ((Car) CarStore.getInstance().listCars().elementAt(0)).mileage);
    }

    @Test
    public void tripWithEndBelowStartOrNoNameIsRefused() throws Exception {
        Phone.key(Canvas.RIGHT);
        // Two presses of RIGHT go from refuels through expenses to trips.
        Phone.key(Canvas.RIGHT);
        Phone.press("Insert");
        Phone.type("Name: ", "Rome");
        Phone.type("Start Trip: ", "1500");
        Phone.type("End Trip: ", "1400");
        Phone.press("Next");
        // The form stays shown because the end, 1400, is below the start, 1500.
        assertTrue(Phone.item("End Trip: ") != null);

        Phone.type("End Trip: ", "1600");
        Phone.type("Name: ", "");
        Phone.press("Next");
        // A blank name also keeps the form, even after the end has been made valid.
        assertTrue(Phone.item("Name: ") != null);
    }

    @Test
    public void modifyEditsFieldsAndUpdatesInPlace() throws Exception {
        insertRefuel("40", "2", "1500");
        Phone.press("Modify");
        Phone.select("Paid: ");
        Phone.key(Canvas.LEFT);
        // Pressing LEFT and then the key 5 changes the paid amount from 40.00 to 50.00, as the
        // next assertion checks.
        Phone.keys("5");
        Phone.press("Next");
        assertTrue(Phone.rows().contains("Paid: 50.00"));

        Phone.select("[Details...]");
        // The volume follows the paid amount at the same cost: 50 / 2 = 25.00.
        assertTrue(Phone.rows().contains("Volume: 25.00"));
        Phone.select("Notes: ");
        Phone.type("Notes: ", "motorway");
        Phone.press("Next");
        Phone.press("Save");

        // Save updates the entry in place, so the list still holds one refuel.
        assertEquals(1, items().size());
        FuelEntry refuel = (FuelEntry) items().elementAt(0);
        assertEquals("50.00", money(refuel.amount));
        assertEquals("motorway", refuel.comment);
        assertEquals(1, ((Integer) CarManager.getInstance().getImpostazione().theme).intValue());
    }

    @Test
    public void volumeTakesDigitsWithDecimalsOff() throws Exception {
        // Decimals are turned off on the shared settings before the refuel is entered.
        CarManager.getInstance().getImpostazione().useDecimals = false;
        insertRefuel("40", "2", "1500");
        Phone.press("Modify");
        Phone.select("[Details...]");
        Phone.select("Volume: ");
        Phone.keys("5");
        Phone.press("Next");
        // With decimals off, the single key 5 leaves a volume of 25.00, read from the screen's
        // private fuelEntry.
        assertEquals("25.00", money(((FuelEntry) Phone.field(Phone.current(), "fuelEntry")).volume));
    }

    @Test
    public void expenseOdometerEditStartsFromTheExpense() throws Exception {
        Phone.key(Canvas.RIGHT);
        insertExpense("15", "Tolls", true);
        Phone.key(Canvas.LEFT);
        insertRefuel("40", "2", "1500");
        Phone.key(Canvas.RIGHT);
        Phone.press("Modify");
        Phone.select("[Details...]");
        Phone.select("Odometer: ");
        // The odometer field opens with the expense's own 1200, not the 1500 that the later refuel
        // set on the car.
        assertEquals("1200", ((TextField) Phone.item("Odometer: ")).getString());
        Phone.press("Next");
        // Next keeps that value on the expense being edited.
        assertEquals(1200L, ((ExpenseRecord) Phone.field(Phone.current(), "expenseEntry")).mileage);
    }

    /** The error alert of a save the store refused; OK returns to the entry. */
    private static void assertRefused() throws Exception {
        assertEquals(AlertType.ERROR, ((Alert) Phone.current()).getType());
        Phone.press("OK");
        assertTrue(Phone.current() instanceof EntryDetailScreen);
    }

    @Test
    public void entriesTheStoresRefuseAreReportedAndSavedOnRetry() throws Exception {
        int car = CarManager.getInstance().getMacchinaCorrente().id;
        // Closing the store before inserting makes the save fail, so the error alert can be
        // checked.
        CarRecordStore.forCar(car).close();
        insertRefuel("40", "2", "1500");
        assertRefused();
        // The store is reopened, but Cancel drops the refused refuel, so the list stays empty.
        CarRecordStore.forCar(car).open();
        Phone.press("Cancel");
        assertEquals(0, items().size());

        Phone.key(Canvas.RIGHT);
        ExpenseStore.forCar(car).close();
        insertExpense("15", "Tolls", true);
        assertRefused();
        ExpenseStore.forCar(car).open();
        // After reopening, [Save] on the summary stores the expense that was refused before.
        Phone.select("[Save]");
        assertEquals(1, items().size());

        Phone.key(Canvas.RIGHT);
        TripLoader.getInstance(car).close();
        insertTrip("Rome", "1500", "1620");
        assertRefused();
        TripLoader.getInstance(car).open();
        Phone.select("[Save]");
        assertEquals(1, items().size());
        assertEquals(2, CarManager.getInstance().getImpostazione().theme);
    }

    @Test
    public void newCategoryTheStoreRefusesKeepsItsBox() throws Exception {
        Phone.key(Canvas.RIGHT);
        // With the category store closed, the new category cannot be stored, and its text box
        // stays shown.
        CategoryStore.getInstance().close();
        Phone.press("Insert");
        Phone.keys("15");
        Phone.press("Next");
        Phone.choose("Categories", 0, true);
        Phone.type("", "Tolls");
        Phone.press("Next");
        assertTrue(Phone.current() instanceof CategoryTextBox);
    }

    @Test
    public void deleteOneAndClearTheList() throws Exception {
        insertRefuel("40", "2", "1500");
        insertRefuel("30", "2", "1800");
        long first = ((FuelEntry) items().elementAt(0)).amount;
        // DOWN moves the selection to the second row, so Delete removes that row and the first one
        // survives.
        Phone.key(Canvas.DOWN);
        Phone.press("Delete");
        Phone.press("Yes");
        assertEquals(1, items().size());
        assertEquals(first, ((FuelEntry) items().elementAt(0)).amount);

        // Clear List empties the store as well as the canvas, as the last assertion checks through
        // getRifornimenti.
        Phone.press("Clear List");
        Phone.press("Yes");
        assertEquals(0, items().size());
        assertEquals(0, CarManager.getInstance().getRifornimenti(CarManager.getInstance().getMacchinaCorrente()).size());
    }

    @Test
    public void sortingOrdersTheList() throws Exception {
        insertRefuel("30", "2", "1500");
        insertRefuel("40", "2", "1800");
        Phone.press("Sorting");
        // The chosen field and direction put the 40 entry first and are kept in the settings,
        // which a restart reads back.
        Phone.choose("Sort by: ", 2, true);
        Phone.choose("Sort Type: ", 1, true);
        Phone.press("Save");

        assertEquals("40.00", money(((FuelEntry) items().elementAt(0)).amount));
        assertEquals("30.00", money(((FuelEntry) items().elementAt(1)).amount));
        assertEquals(2, CarManager.getInstance().getImpostazione().refuelSortField);

        Phone.restart();
        Phone.select("Panda");
        assertEquals("40.00", money(((FuelEntry) items().elementAt(0)).amount));
    }

    @Test
    public void thirdNewEntryIsRefusedInTheTrial() throws Exception {
        insertRefuel("40", "2", "1500");
        insertRefuel("30", "2", "1800");
        Phone.press("Insert");
        Phone.keys("20");
        Phone.press("Next");
        Phone.keys("2");
        Phone.press("Next");
        Phone.press("Next");
        // The third refuel is refused at save with an alert, and the store still holds two.
        Phone.select("[Save]");

        Alert refusal = (Alert) Phone.current();
        assertTrue(refusal.getString().startsWith("Sorry, in trial version you can insert only 2"));
        assertEquals(2, CarManager.getInstance().getRifornimenti(CarManager.getInstance().getMacchinaCorrente()).size());
    }

    @Test
    public void carsSettingsAndExitFromTheList() throws Exception {
        Phone.press("Settings");
        assertTrue(Phone.current() instanceof MenuScreen);
        // Back from the settings menu returns to the record list.
        Phone.press("Back");
        assertTrue(Phone.current() instanceof RecordListCanvas);

        Phone.press("Cars");
        assertTrue(Phone.current() instanceof CarListScreen);

        Phone.select("Panda");
        // Exit on the car list ends the MIDlet.
        Phone.press("Exit");
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(CarManager.getInstance()));
    }
}
