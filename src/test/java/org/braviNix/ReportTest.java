/*
 * Drives the e-mail report wizard through the Phone harness and checks what the application posts.
 * Each test starts from stubs/report.jad with one car, Panda, holding one refuel, so every report
 * has exactly one item line. Only the success test launches the receiver process that writes posts
 * into outbox; the failure test relies on nothing listening, and the @After step kills any
 * receiver that was started.
 */
package org.braviNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.ExportForm;

public class ReportTest {

    /**
     * The receiver writes one file per recipient into this folder; startReceiver empties it first
     * so a file left by an earlier run cannot pass the check.
     */
    private final File outbox = new File("target/outbox");

    private Process receiver;

    @Before
    public void start() throws Exception {
        Phone.start("--propertiesjad", "stubs/report.jad");
        CarsTest.insertCar("Fiat", "Panda", "1200");
        Phone.select("Panda");
        EntriesTest.insertRefuel("40", "2", "1500");
    }

    @After
    public void stopReceiver() throws InterruptedException {
        if (receiver != null) {
            receiver.destroy();
            // Waiting for the exit, not only signalling it, makes sure the port is released before
            // the next test's setup runs.
            receiver.waitFor();
        }
    }

    /** Starts the stand-in receiver of stubs/ on the port that stubs/report.jad names. */
    private void startReceiver() throws Exception {
        // listFiles gives null while the folder does not exist yet, as on a first run, so the loop
        // then walks an empty array.
        for (File old : outbox.listFiles() == null ? new File[0] : outbox.listFiles()) {
            old.delete();
        }
        // Launches the receiver's source file with the running JDK's own java command, passing the
        // port and this outbox; error output is merged so the read below also returns on a startup
        // failure instead of blocking.
        receiver = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/ReportReceiver.java", "8765", outbox.getPath())
                .redirectErrorStream(true).start();
        // it prints a line once it listens
        receiver.getInputStream().read();
    }

    /** Runs the wizard up to the e-mail step: all entries, Csv with ';' and Excel. */
    private void toAddressStep() throws Exception {
        Phone.press("Email");
        Phone.choose("Select Period: ", 0, true);
        Phone.choose("Select Format: ", 0, true);
        Phone.choose("Select Format: ", 1, true);
        Phone.choose("Select CSV separator: ", 1, true);
        Phone.press("Next");
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, because the result alert appears only
     * once the upload has finished; if none has appeared by then, the cast or the caller's use of
     * the result fails the test.
     */
    static Alert awaitAlert() throws Exception {
        for (int i = 0; i < 200 && !(Phone.current() instanceof Alert); i++) {
            Thread.sleep(50);
        }
        return (Alert) Phone.current();
    }

    @Test
    public void reportIsSentAndWritten() throws Exception {
        startReceiver();
        toAddressStep();
        Phone.type("Email: ", "me@example.org");
        Phone.type("Subject: ", "Panda fuel");
        Phone.press("Send");

        assertEquals("Report has been sent", awaitAlert().getString());
        String mail = new String(Files.readAllBytes(new File(outbox, "me@example.org.txt").toPath()), "UTF-8");
        String today = unnamed.DateFormatter.formatDate(new java.util.Date(), true);
        // With ';' chosen, the Csv line joins the item fields with ';' and the Excel line joins
        // them with tabs; both end in a separator because the item ends in an empty field. The
        // refuel of 40.00 paid at 2.000 a unit shows 20 as its quantity.
        assertEquals("To: me@example.org\nSubject: Panda fuel\n"
                + "\nCsv\nPanda;" + today + ";1500;2.000;40.00;20;true;true;\n"
                + "\nExcel\nPanda\t" + today + "\t1500\t2.000\t40.00\t20\ttrue\ttrue\t\n", mail);
        assertEquals("me@example.org", CarManager.getInstance().getImpostazione().reportRecipient);
    }

    @Test
    public void noFormatOrNoAddressKeepsTheStep() throws Exception {
        Phone.press("Email");
        Phone.choose("Select Period: ", 0, true);
        Phone.press("Next");
        assertTrue(Phone.item("Select Format: ") != null);

        Phone.choose("Select Format: ", 0, true);
        Phone.press("Next");
        // An address made only of a space is refused like an empty one, keeping the wizard on the
        // address step with its subject field.
        Phone.type("Email: ", " ");
        Phone.press("Send");
        assertTrue(Phone.current() instanceof ExportForm);
        assertTrue(Phone.item("Subject: ") != null);
    }

    @Test
    public void failedUploadShowsTheReason() throws Exception {
        // No receiver is started here, so the post to the port from the jad is refused, and the
        // alert appends the connection error to its fixed prefix.
        toAddressStep();
        Phone.type("Email: ", "me@example.org");
        Phone.press("Send");

        Alert alert = awaitAlert();
        assertTrue(alert.getString(), alert.getString().startsWith("Report has not been sent!"));
        assertTrue(alert.getString(), alert.getString().contains("Connection refused"));
    }
}
