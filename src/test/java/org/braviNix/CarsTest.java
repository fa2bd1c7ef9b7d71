/*
 * Drives the car list end to end through Phone: each test starts on an empty store and acts as a
 * user would, pressing commands and selecting rows. It then checks the shown screen, the listed
 * rows and what CarStore and the record stores hold. Coverage includes insertion, refused input,
 * modifying, deletion with confirmation, the per-car store caches, the about alert and exit. A
 * restart checks that cars survive into a new MIDlet, and insertCar is shared with EntriesTest.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Car;
import unnamed.CarListScreen;
import unnamed.CarRecordStore;
import unnamed.CarStore;
import unnamed.CarSummaryList;
import unnamed.ExpenseForm;
import unnamed.ExpenseStore;
import unnamed.TripLoader;

public class CarsTest {

    /**
     * Each test begins on a fresh MIDlet with no cars, so counts and rows start from zero.
     */
    @Before
    public void start() throws Exception {
        Phone.start();
    }

    /** Inserts a car through the car list, its form and its summary. */
    static void insertCar(String make, String model, String odometer) throws Exception {
        Phone.press("Insert");
        // Labels must match the form's item labels exactly, trailing colon and space included,
        // because Phone.item compares them with equals.
        Phone.type("Manufacter: ", make);
        Phone.type("Model: ", model);
        Phone.type("Odometer: ", odometer);
        Phone.press("Ok");
        // The car is saved only from the summary's [Save] row, after which the car list is shown
        // again.
        Phone.select("[Save]");
    }

    @Test
    public void insertedCarsAreListedAndStored() throws Exception {
        insertCar("Fiat", "Panda", "1200");
        insertCar("Opel", "Astra", "500");

        assertTrue(Phone.current() instanceof CarListScreen);
        // Rows show only the model and do not follow insertion order; element 1 of listCars is the
        // car inserted first, matching the second row.
        assertEquals(Arrays.asList("Astra", "Panda"), Phone.rows());
        Car panda = (Car) CarStore.getInstance().listCars().elementAt(1);
        assertEquals("Fiat", panda.manufacturer);
        assertEquals(1200L, panda.odometer);
        // A new car's mileage starts at the odometer given on insertion.
        assertEquals(1200L, panda.mileage);

        // The restarted MIDlet reads the same record store, so both cars are still listed.
        Phone.restart();
        assertEquals(Arrays.asList("Astra", "Panda"), Phone.rows());
    }

    @Test
    public void missingNameOrNegativeOdometerKeepsTheForm() throws Exception {
        Phone.press("Insert");
        Phone.type("Manufacter: ", "Fiat");
        // Only the make is filled, so OK is refused and the form stays shown.
        Phone.press("Ok");
        assertTrue(Phone.current() instanceof ExpenseForm);

        Phone.type("Model: ", "Panda");
        // A filled model with an odometer below zero is refused just the same.
        Phone.type("Odometer: ", "-5");
        Phone.press("Ok");
        assertTrue(Phone.current() instanceof ExpenseForm);
        assertEquals(0, CarStore.getInstance().listCars().size());
    }

    @Test
    public void modifyChangesOneFieldAndStoresIt() throws Exception {
        insertCar("Fiat", "Panda", "1200");
        // Modify opens the car's summary list, and the selected row opens that field; OK returns
        // to the summary without storing anything yet.
        Phone.press("Modify");
        Phone.select("Model: ");
        Phone.type("Model: ", "Punto");
        Phone.press("Ok");
        assertTrue(Phone.current() instanceof CarSummaryList);
        assertTrue(Phone.rows().contains("Model: Punto"));

        // Only Save writes the change to CarStore and returns to the car list.
        Phone.press("Save");
        assertEquals(Arrays.asList("Punto"), Phone.rows());
        assertEquals("Punto", ((Car) CarStore.getInstance().listCars().elementAt(0)).model);
    }

    @Test
    public void deleteAsksThenRemovesTheCar() throws Exception {
        insertCar("Fiat", "Panda", "1200");
        Phone.press("Delete");
        // The confirmation is a form whose first item holds the question, ending with a newline.
        assertEquals("Delete car Fiat Panda ?\n", ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.press("No");
        assertEquals(Arrays.asList("Panda"), Phone.rows());

        // An inserted car owns three record stores, and deleting the car must remove all of them.
        java.util.List<String> carStores = Arrays.asList("8_CarManager_Rif1", "8_CarManager_Spesa1", "8_CarManager_Viaggio1");
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).containsAll(carStores));
        Phone.press("Delete");
        Phone.press("Yes");
        assertTrue(Phone.current() instanceof CarListScreen);
        // Each remaining store name is checked on its own, so a failure message names the store
        // left behind.
        for (String name : RecordStore.listRecordStores()) {
            assertTrue(name, !carStores.contains(name));
        }
        // An empty car list still shows its insert row.
        assertEquals(Arrays.asList("[Insert new]"), Phone.rows());
        assertEquals(0, CarStore.getInstance().listCars().size());
    }

    @Test
    public void deletedStoresLeaveTheOtherCarsStoresCached() throws Exception {
        insertCar("Fiat", "Panda", "1200");
        insertCar("Opel", "Astra", "500");
        int panda = ((Car) CarStore.getInstance().listCars().elementAt(1)).id;
        int astra = ((Car) CarStore.getInstance().listCars().elementAt(0)).id;
        CarRecordStore refuels = CarRecordStore.forCar(panda);
        ExpenseStore expenses = ExpenseStore.forCar(panda);
        TripLoader trips = TripLoader.getInstance(panda);
        CarRecordStore otherRefuels = CarRecordStore.forCar(astra);
        ExpenseStore otherExpenses = ExpenseStore.forCar(astra);
        TripLoader otherTrips = TripLoader.getInstance(astra);

        refuels.destroy();
        expenses.deleteStore();
        trips.delete();
        assertSame(otherRefuels, CarRecordStore.forCar(astra));
        assertSame(otherExpenses, ExpenseStore.forCar(astra));
        assertSame(otherTrips, TripLoader.getInstance(astra));
        // After deletion, the accessor builds a new instance for the deleted car.
        assertNotSame(refuels, CarRecordStore.forCar(panda));
        assertNotSame(expenses, ExpenseStore.forCar(panda));
        assertNotSame(trips, TripLoader.getInstance(panda));
    }

    @Test
    public void aboutShowsTheAlert() throws Exception {
        // About shows an info alert with the version text and an image.
        Phone.press("About");
        Alert about = (Alert) Phone.current();
        assertEquals("About", about.getTitle());
        assertTrue(about.getString().startsWith("CarManager Trial v.1.0"));
        assertEquals(AlertType.INFO, about.getType());
        assertTrue(about.getImage() != null);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        insertCar("Fiat", "Panda", "1200");
        Phone.press("Exit");
        // Once the MIDlet has ended, the emulator holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(CarManager.getInstance()));
        // the stores are closed
        assertEquals(0, CarStore.getInstance().listCars().size());
    }
}
