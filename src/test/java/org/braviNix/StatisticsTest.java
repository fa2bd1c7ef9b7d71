/*
 * Checks the statistics reports built from the refuels, expenses and trips of the selected car,
 * Panda. insertRefuelDaysAgo backdates a refuel through its Modify form. The report rows are read
 * back as FuelEntry objects whose comment holds the row label and whose kilometers hold the value,
 * so tests compare numbers rather than drawn text.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.DateRangeForm;
import unnamed.Expense;
import unnamed.ExpenseRecord;
import unnamed.FuelEntry;

public class StatisticsTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Taken once when the class loads, so all backdated refuels of a run count from the same
     * instant.
     */
    private static final long NOW = System.currentTimeMillis();

    @Before
    public void start() throws Exception {
        Phone.start();
        CarsTest.insertCar("Fiat", "Panda", "1200");
        Phone.select("Panda");
    }

    /** Inserts a refuel and moves its date the given number of days back. */
    static void insertRefuelDaysAgo(String paid, String cost, String odometer, int daysAgo) throws Exception {
        EntriesTest.insertRefuel(paid, cost, odometer);
        // the newest refuel is the last row
        Phone.key(Canvas.UP);
        Phone.press("Modify");
        Phone.select("Date: ");
        // The int daysAgo is widened to long when multiplied by DAY, so ten days gives 864,000,000
        // ms without int overflow.
        Phone.date(0).setDate(new Date(NOW - daysAgo * DAY));
        Phone.press("Next");
        Phone.select("[Save]");
    }

    static FuelEntry refuelRow(String label) throws Exception {
        Vector rows = EntriesTest.items();
        for (int i = 0; i < rows.size(); i++) {
            if (((FuelEntry) rows.elementAt(i)).comment.equals(label)) {
                return (FuelEntry) rows.elementAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    static String value(String label) throws Exception {
        FuelEntry row = refuelRow(label);
        // Rows flagged privateUse go through EntriesTest.money, which gives two-decimal values
        // such as "70.00"; the others print the long as is, such as "10".
        return row.privateUse ? EntriesTest.money(row.kilometers) : Long.toString(row.kilometers);
    }

    @Test
    public void refuelReportFromTheCarList() throws Exception {
        // The refuels are 40 paid at 2 a unit ten days ago at odometer 1500, and 30 paid at 2
        // today at 1800. That gives 20 + 15 = 35 units over 300 distance and 10 days. So Paid is
        // 70, Paid/Volume is 70 / 35 = 2.00, Distance/Days is 300 / 10 = 30, Distance/Fillups is
        // 300 / 2 = 150 and Days/Fillups is 10 / 2 = 5. Gallons/100Km is 35 / 300 * 100 = 11.67
        // and Km/Gallons is 300 / 35 = 8.57.
        insertRefuelDaysAgo("40", "2", "1500", 10);
        insertRefuelDaysAgo("30", "2", "1800", 0);
        // Preferences: Gallons and Km
        Phone.press("Settings");
        Phone.select("Preferences");
        Phone.choose("Quantity: ", 1, true);
        Phone.press("Save");
        Phone.press("Back");
        Phone.press("Cars");

        Phone.press("Statistics");
        Phone.choose("Select Period: ", 0, true);

        assertEquals("Fuel", Phone.call(Phone.current(), "getListTitle"));
        assertEquals("10", value("Days"));
        assertEquals("2", value("Fuel"));
        assertEquals("300", value("Length"));
        assertEquals("70.00", value("Paid"));
        assertEquals("35.00", value("Volume"));
        assertEquals("35.00", value("AveragePaid"));
        assertEquals("2.00", value("Paid/Volume"));
        assertEquals("30.00", value("Distance/Days"));
        assertEquals("150.00", value("Distance/Fillups"));
        assertEquals("5.00", value("Days/Fillups"));
        assertEquals("11.67", value("Gallons/100Km"));
        assertEquals("8.57", value("Km/Gallons"));

        // the rows are totals: the select key keeps the report and its way back
        Phone.key(Canvas.FIRE);
        Phone.press("Back");
        assertTrue(Phone.current() instanceof DateRangeForm);
    }

    @Test
    public void expenseAndTripReportsFromTheRecordList() throws Exception {
        Phone.key(Canvas.RIGHT);
        EntriesTest.insertExpense("15", "Tolls", true);
        Phone.key(Canvas.RIGHT);
        EntriesTest.insertTrip("Rome", "1500", "1620");

        Phone.press("Statistics");
        Phone.choose("Select Period: ", 0, true);
        // Opened from the trip list, the report shows Trips: row 3 counts the one trip and row 6
        // is its length, 1620 - 1500 = 120.
        assertEquals("Trips", Phone.call(Phone.current(), "getListTitle"));
        Vector trips = EntriesTest.items();
        assertEquals(1L, ((Expense) trips.elementAt(3)).endKm);
        assertEquals("Length", ((Expense) trips.elementAt(6)).notes);
        assertEquals(120L, ((Expense) trips.elementAt(6)).endKm);

        // LEFT steps to the Expenses report, whose row 3 counts the one expense and row 7 holds
        // its 15 paid. A second LEFT reaches Fuel, which is empty because no refuel exists.
        Phone.key(Canvas.LEFT);
        Vector expenses = EntriesTest.items();
        assertEquals("Expenses", ((ExpenseRecord) expenses.elementAt(3)).extra);
        assertEquals(1L, ((ExpenseRecord) expenses.elementAt(3)).mileage);
        assertEquals("Paid", ((ExpenseRecord) expenses.elementAt(7)).extra);
        assertEquals("15.00", EntriesTest.money(((ExpenseRecord) expenses.elementAt(7)).mileage));

        // no refuel stored: "( no data )"
        Phone.key(Canvas.LEFT);
        assertEquals("Fuel", Phone.call(Phone.current(), "getListTitle"));
        assertEquals(0, EntriesTest.items().size());
    }

    @Test
    public void customRangeLeavesOutOlderEntries() throws Exception {
        insertRefuelDaysAgo("40", "2", "1500", 10);
        insertRefuelDaysAgo("30", "2", "1800", 0);
        Phone.press("Statistics");
        Phone.choose("Select Period: ", 1, true);

        // A range date after today is refused and keeps the range form. Five days back includes
        // only today's refuel, so the one from ten days ago is left out of both the count and the
        // 30.00 paid.
        Phone.date(0).setDate(new Date(System.currentTimeMillis() + DAY));
        Phone.press("Next");
        assertTrue(Phone.current() instanceof DateRangeForm);

        Phone.date(0).setDate(new Date(System.currentTimeMillis() - 5 * DAY));
        Phone.press("Next");
        assertEquals("1", value("Fuel"));
        assertEquals("30.00", value("Paid"));
    }
}
