/*
 * Exercises the Settings screens through the Phone harness: categories, security, the SMTP account
 * and unit preferences. Each test starts from stubs/report.jad. settings() reads the Settings
 * object held by the CarManager singleton, so assertions see what a form saved. A Phone.restart()
 * before an assertion shows that the value was stored and not only held on screen. The SMTP test
 * also opens its own HTTP server on the report port to capture one upload.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.CarListScreen;
import unnamed.ExpenseRecord;
import unnamed.RecordListScreen;
import unnamed.Settings;
import unnamed.SettingsForm;

public class SettingsTest {

    @Before
    public void start() throws Exception {
        Phone.start("--propertiesjad", "stubs/report.jad");
    }

    /**
     * Looked up on every call rather than kept in a field, so after a restart it reads whatever
     * instance CarManager holds then.
     */
    private static Settings settings() {
        return CarManager.getInstance().getImpostazione();
    }

    private static void openSettings(String item) throws Exception {
        Phone.press("Settings");
        Phone.select(item);
    }

    private static String alertText() {
        return ((Alert) Phone.current()).getString();
    }

    @Test
    public void categoriesInsertRenameAndDelete() throws Exception {
        CarsTest.insertCar("Fiat", "Panda", "1200");
        Phone.select("Panda");
        Phone.key(Canvas.RIGHT);
        // Adding this expense with description Tolls is what puts Tolls into the category list
        // beside Various.
        EntriesTest.insertExpense("15", "Tolls", true);
        Phone.press("Settings");
        Phone.select("Categories");
        assertEquals(Arrays.asList("1) Tolls", "2) Various"), Phone.rows());

        Phone.press("Insert");
        // The duplicate check ignores case: "tolls" is refused because Tolls exists, and the
        // message repeats the typed text.
        Phone.type("", "tolls");
        Phone.press("Save");
        assertEquals("Category tolls exist!", alertText());

        Phone.press("OK");
        Phone.type("", "Wash");
        Phone.press("Save");
        assertEquals("Categories", Phone.current().getTitle());
        assertEquals(Arrays.asList("1) Tolls", "2) Various", "3) Wash"), Phone.rows());

        // Selecting a row opens it for renaming; the new name is also written into the stored
        // expense that used it, as the check on the car's only expense below shows.
        Phone.select("1) Tolls");
        Phone.type("", "Fees");
        Phone.press("Save");
        assertEquals(Arrays.asList("1) Fees", "2) Various", "3) Wash"), Phone.rows());
        ExpenseRecord expense = (ExpenseRecord) CarManager.getInstance().getSpese(CarManager.getInstance().getMacchinaCorrente()).elementAt(0);
        assertEquals("Fees", expense.description);

        // Deleting Fees moves its expense to Various, and the remaining rows are numbered again
        // from 1.
        Phone.press("Delete");
        Phone.press("Yes");
        assertEquals(Arrays.asList("1) Various", "2) Wash"), Phone.rows());
        expense = (ExpenseRecord) CarManager.getInstance().getSpese(CarManager.getInstance().getMacchinaCorrente()).elementAt(0);
        assertEquals("Various", expense.description);
    }

    @Test
    public void variousCannotBeModifiedOrDeleted() throws Exception {
        // With no expense stored, Various is the only category, and both Modify and Delete are
        // refused for it with an alert.
        openSettings("Categories");
        assertTrue(Phone.current() instanceof RecordListScreen);
        assertEquals(Arrays.asList("1) Various"), Phone.rows());
        Phone.press("Modify");
        assertEquals("It's not possible to modify Various category!", alertText());
        Phone.press("OK");
        Phone.press("Delete");
        assertEquals("It's not possible to delete Various category!", alertText());
    }

    @Test
    public void securityAsksThePasswordAtStart() throws Exception {
        openSettings("Security");
        // Choice 0 turns security on. Mismatched passwords, and then empty ones, each keep the
        // form open and leave security off; only a matching pair enables it.
        Phone.choose("Enable Security: ", 0, true);
        Phone.type("Password: ", "1234");
        Phone.type("Repeat Password: ", "1243");
        Phone.press("Save");
        assertTrue(Phone.current() instanceof SettingsForm);
        Phone.type("Password: ", "");
        Phone.type("Repeat Password: ", "");
        Phone.press("Save");
        assertTrue(Phone.current() instanceof SettingsForm);
        assertFalse(settings().securityEnabled);

        Phone.type("Password: ", "1234");
        Phone.type("Repeat Password: ", "1234");
        Phone.press("Save");
        assertTrue(settings().securityEnabled);

        // After a restart the password box comes first; a wrong password keeps it and the right
        // one opens the car list. Choosing 1 below turns security off again, so the next restart
        // goes straight to the list.
        Phone.restart();
        assertEquals("Insert your Password", Phone.current().getTitle());
        Phone.type("", "4321");
        Phone.press("Ok");
        assertTrue(Phone.current() instanceof TextBox);
        Phone.type("", "1234");
        Phone.press("Ok");
        assertTrue(Phone.current() instanceof CarListScreen);

        openSettings("Security");
        Phone.choose("Enable Security: ", 1, true);
        Phone.press("Save");
        Phone.restart();
        assertTrue(Phone.current() instanceof CarListScreen);
    }

    @Test
    public void smtpAccountIsCheckedStoredAndReported() throws Exception {
        openSettings("Email");
        // An account with only an e-mail address is refused, and so is one with authentication on
        // but no username or password.
        Phone.choose("Enable SMTP Account : ", 0, true);
        Phone.type("Email: ", "me@example.org");
        Phone.press("Save");
        assertTrue(Phone.current() instanceof SettingsForm);
        assertFalse(settings().smtpEnabled);

        Phone.type("SMTP Address: ", "smtp.example.org");
        Phone.choose("SMTP Authentication: ", 0, true);
        Phone.press("Save");
        assertTrue(Phone.current() instanceof SettingsForm);
        // a refused account leaves the settings as they were
        assertEquals("", settings().smtpAddress);
        assertFalse(settings().smtpAuthentication);

        Phone.type("Username: ", "me");
        Phone.type("Password: ", "secret");
        Phone.press("Save");
        Phone.restart();
        assertTrue(settings().smtpEnabled);
        assertEquals("me@example.org", settings().email);
        assertEquals("smtp.example.org", settings().smtpAddress);
        assertEquals("secret", settings().smtpPassword);

        // the report header carries the account
        final ByteArrayOutputStream posted = new ByteArrayOutputStream();
        // Listens on the same local port as the report receiver, so the wizard's post lands in
        // posted. The handler reads until read returns -1 and answers with the two bytes of "OK".
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] buffer = new byte[4096];
                for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                    posted.write(buffer, 0, n);
                }
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("OK".getBytes());
                exchange.close();
            }
        });
        server.start();
        try {
            CarsTest.insertCar("Fiat", "Panda", "1200");
            Phone.select("Panda");
            EntriesTest.insertRefuel("40", "2", "1500");
            // awaitAlert makes the test wait until the upload has been answered, so posted is
            // complete before the server stops.
            Phone.press("Email");
            Phone.choose("Select Period: ", 0, true);
            Phone.choose("Select Format: ", 0, true);
            Phone.press("Next");
            Phone.type("Email: ", "me@example.org");
            Phone.press("Send");
            ReportTest.awaitAlert();
        } finally {
            // Stopped in finally so the port is freed even when the wizard fails, which would
            // otherwise break later tests that bind it.
            server.stop(0);
        }
        // Splits the first line of the post at '|'. subList(3, 9) takes the six fields 3 to 8,
        // which carry SMTP enabled, address, server, authentication, username and password in that
        // order.
        String[] header = posted.toString("UTF-8").split("\n")[0].split("\\|");
        assertEquals(Arrays.asList("true", "me@example.org", "smtp.example.org", "true", "me", "secret"), Arrays.asList(header).subList(3, 9));

        Phone.restart();
        openSettings("Email");
        // Choice 1 turns the account off, and saving then clears the stored address, server and
        // password to empty strings.
        Phone.choose("Enable SMTP Account : ", 1, true);
        Phone.press("Save");
        assertFalse(settings().smtpEnabled);
        assertEquals("", settings().email);
        assertEquals("", settings().smtpAddress);
        assertEquals("", settings().smtpPassword);
    }

    @Test
    public void preferencesAreStored() throws Exception {
        openSettings("Preferences");
        // The second choice of each list is stored as unit 2, and the values survive the restart.
        Phone.choose("Quantity: ", 1, true);
        Phone.choose("Distance: ", 1, true);
        Phone.press("Save");
        Phone.restart();
        assertEquals(2, settings().volumeUnit);
        assertEquals(2, settings().distanceUnit);
    }
}
