/*
 * Uploads exported records to a remote report address on a background thread and tells the user
 * how it went. startUpload starts a thread whose run calls sendReport. sendReport opens an HTTP
 * POST and writes one pipe-separated header line of settings, report options and device
 * properties. It then writes one line per item, in the layout picked by form.exportType, and
 * passes the connection to readResponse. readResponse sets lastError, which the failure alert
 * reads afterwards. The progress gauge goes up once per written item and once more after the
 * response, and an alert is shown in every case.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.braviNix.CarManager;

/**
 * Background uploader that sends export (report) data to the remote web service
 * on a separate thread, updating the progress gauge as it goes.
 */
public final class ReportUploader implements Runnable {

    /** The form that hosts the progress gauge and the export type. */
    private ExportForm form;
    
    /**
     * Supplies the report options sent in the header: range flag, start and end dates, the CSV and
     * Excel flags, separator, recipient and subject.
     */
    private Reminder report;
    /**
     * Records to export; only read here, by the writer that form.exportType selects.
     */
    private Vector items = null;

    /**
     * Server or HTTP error text for the failure alert. readResponse resets it to an empty string
     * at its start and sets it only for a non-200 reply.
     */
    private String lastError = null;

    /**
     * The element type of items must match form.exportType, because each writer casts every
     * element: 0 expects FuelEntry, 1 ExpenseRecord and 2 Expense.
     */
    public ReportUploader(ExportForm form, Reminder report, Vector items) {
        // Keeps references to the given objects, so changes made to items or the form before the
        // thread reads them will be seen by the upload.
        this.form = form;
        this.report = report;
        this.items = items;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            sendReport();
        } catch (Exception e) {}
    }

    /**
     * Starts the upload on a background thread.
     */
    public final void startUpload() {
        // Returns at once; run swallows every exception, so the caller learns the outcome only
        // from the alert that sendReport shows at its end.
        try {
        	Thread t = new Thread(this);
            t.start();
        } catch (Exception e) {}
    }

    private void sendReport() {
        OutputStream os = null;
        InputStream is = null;
        HttpConnection c = null;
        boolean uploadOk = false;
        // Fixed first field of the header line; it is written before every other field.
        String strOut = "4";

        // Used only when the Report-URL application property is absent.
        String strUrl = "http://www.reports.example/carManagerReport.aspx";
        // The application property Report-URL, when given, names another report address.
        if (CarManager.getInstance().getAppProperty("Report-URL") != null)
            strUrl = CarManager.getInstance().getAppProperty("Report-URL");
        // Collects exception messages, each after a newline, for the failure alert.
        String errMsg = "";

        try {
            // The request method and headers must be set before the output stream is opened,
            // which connects.
            c = (HttpConnection) Connector.open(strUrl);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = c.openOutputStream();

            byte data[] = null;
            // The header fields are joined by '|' and each text field goes through escapeBars, so
            // a '|' inside a value cannot be taken for a separator.
            data = escapeBars(strOut).getBytes();
            os.write(data);

            // Next come the string resource 14 and the user's archive and SMTP settings, in a
            // fixed order that the receiving side must parse by position.
            data = ("|" + escapeBars(CarManager.getInstance().getManageResource().getString(14))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(CarManager.getInstance().getImpostazione().archived).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(CarManager.getInstance().getImpostazione().smtpEnabled).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(CarManager.getInstance().getImpostazione().email)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(CarManager.getInstance().getImpostazione().smtpAddress)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(CarManager.getInstance().getImpostazione().smtpAuthentication).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(CarManager.getInstance().getImpostazione().smtpUsername)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(CarManager.getInstance().getImpostazione().smtpPassword)).getBytes();
            os.write(data);
            
            // Report options follow; both dates are formatted with the same italianDateFormat flag
            // that is also sent near the end of the header.
            data = ("|" + escapeBars(new Boolean(report.useRange).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(DateFormatter.formatDate(report.startDate, CarManager.getInstance().getImpostazione().italianDateFormat))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(DateFormatter.formatDate(report.endDate, CarManager.getInstance().getImpostazione().italianDateFormat))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(report.csvFormat).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(report.excelFormat).toString())).getBytes();
            os.write(data);
            data = ("|" + escapeBars(report.separator)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(report.recipient)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(report.subject)).getBytes();
            os.write(data);

            // Device properties from System.getProperty; a property the platform lacks gives null,
            // which escapeBars returns as it is.
            data = ("|" + escapeBars(System.getProperty("microedition.platform"))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(System.getProperty("microedition.encoding"))).getBytes();
            os.write(data);
            
            data = ("|" + escapeBars(System.getProperty("microedition.configuration"))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(System.getProperty("microedition.profiles"))).getBytes();
            os.write(data);
            data = ("|" + escapeBars(System.getProperty("microedition.locale"))).getBytes();
            os.write(data);

            data = ("|" + escapeBars(CarManager.getInstance().getImpostazione().country)).getBytes();
            os.write(data);
            // The theme and the two unit codes are written without escapeBars.
            data = ("|" + CarManager.getInstance().getImpostazione().theme).getBytes();
            os.write(data);
            data = ("|" + Integer.toString(CarManager.getInstance().getImpostazione().volumeUnit)).getBytes();
            os.write(data);
            data = ("|" + Integer.toString(CarManager.getInstance().getImpostazione().distanceUnit)).getBytes();
            os.write(data);
            data = ("|" + escapeBars(new Boolean(CarManager.getInstance().getImpostazione().italianDateFormat).toString())).getBytes();
            os.write(data);

            // The last header field is the export type, and the newline ends the header; every
            // following line uses the field layout of the writer chosen by this same value.
            data = ("|" + Integer.toString(form.exportType)).getBytes();
            os.write(data);
            data = "\n".getBytes();
            os.write(data);
            
            // Only types 0, 1 and 2 write item lines; any other value sends the header alone.
            switch(form.exportType) {
                case 0 : {
                    writeReceipts(os);
                    break;
                }
                case 1 : {
                    writeRefuels(os);
                    break;
                }
                case 2 : {
                    writeExpenses(os);
                    break;
                }                
            }
                
            // Flushing sends the whole body before the response is read; opening the input stream
            // ends the request.
            os.flush();

            is = c.openInputStream();
            uploadOk = readResponse(c, is);
            // The final gauge step stands for the response, so a full run of 5 items raises the
            // gauge by 6.
            form.progressGauge.setValue(form.progressGauge.getValue() + 1);

            os.close();
            is.close();
            c.close();
            // The references are cleared after closing, but nothing later in this method reads
            // them.
            os = null;
            is = null;
            c = null;
        } catch (Exception e) {
        	// Any failure from opening the connection to reading the reply lands here, and
        	// uploadOk stays false.
        	errMsg += "\n" + e.getMessage();
        } finally {
            // Runs on success and failure alike. The success alert stays until dismissed, while
            // the error alert closes after 3000 ms.
            if (uploadOk) {
                CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(132), CarManager.getInstance().getManageResource().getString(134), AlertType.CONFIRMATION, Alert.FOREVER, CarManager.getInstance().getDisplay().getCurrent(), null);
            } else {
                // Joins string resource 135, lastError from readResponse and the collected
                // exception messages into the error text.
                CarManager.getInstance().showAlert(CarManager.getInstance().getManageResource().getString(132), CarManager.getInstance().getManageResource().getString(135) + "\n" + lastError + errMsg, AlertType.ERROR, 3000, CarManager.getInstance().getDisplay().getCurrent(), null);
            }
        }
    }
    
    /**
     * Writes one line per FuelEntry. With useDecimals, the price is written to 3 decimals and the
     * amount to 2; otherwise both are whole numbers. An exception stops the remaining items
     * without being reported.
     */
    private void writeReceipts(OutputStream os) {
        try {
            
            // The item count is read once, and each item costs one gauge step after its line is
            // written.
            int numExportedItems = items.size();
            byte data[] = null;
            if (numExportedItems > 0) {
                StringBuffer buf = null;
                for (int i=0; i<numExportedItems; i++) {
                    
                    FuelEntry fr = (FuelEntry)items.elementAt(i);
                    buf = new StringBuffer();
                    
                    buf.append(escapeBars(fr.title));
                    buf.append("|" + escapeBars(DateFormatter.formatDate(new Date(fr.date), CarManager.getInstance().getImpostazione().italianDateFormat)));
                    // Kilometres are written as the plain long value, while price and amount
                    // depend on useDecimals.
                    buf.append("|" + escapeBars(new Long(fr.kilometers).toString()));
                    buf.append("|" + escapeBars((CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(fr.price, 3) : FixedPointMath.formatWhole(fr.price)));
                    buf.append("|" + escapeBars((CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(fr.amount, 2) : FixedPointMath.formatWhole(fr.amount)));
                    // Volume is always formatted as a whole number, whatever useDecimals says.
                    buf.append("|" + escapeBars(FixedPointMath.formatWhole(fr.volume)));
                    buf.append("|" + escapeBars(new Boolean(fr.halfFillup).toString()));
                    buf.append("|" + escapeBars(new Boolean(fr.privateUse).toString()));
                    buf.append("|" + escapeBars(fr.comment));
                    buf.append("\n");
                    
                    data = buf.toString().getBytes();
                    os.write(data);
                    
                    form.progressGauge.setValue(form.progressGauge.getValue() + 1);
                }
            }
        } catch (Exception e) {
        }
    }    

    /**
     * Items must be ExpenseRecord here, which is export type 1. Only amount depends on
     * showDecimals.
     */
    private void writeRefuels(OutputStream os) {
        // A ClassCastException from an item of the wrong type ends this loop quietly, so the lines
        // already written stay in the request.
        try {
            
            int numExportedItems = items.size();
            byte data[] = null;
            if (numExportedItems > 0) {
                StringBuffer buf = null;
                for (int i=0; i<numExportedItems; i++) {
                    
                    ExpenseRecord fr = (ExpenseRecord)items.elementAt(i);
                    buf = new StringBuffer();
                    
                    // Field order is note, date, mileage, description, amount, private flag,
                    // extra.
                    buf.append(escapeBars(fr.note));
                    buf.append("|" + escapeBars(DateFormatter.formatDate(new Date(fr.date), CarManager.getInstance().getImpostazione().italianDateFormat)));
                    buf.append("|" + escapeBars(new Long(fr.mileage).toString()));
                    buf.append("|" + escapeBars(fr.description));
                    buf.append("|" + escapeBars((CarManager.getInstance().getImpostazione().useDecimals) ? FixedPointMath.formatRounded(fr.amount, 2) : FixedPointMath.formatWhole(fr.amount)));
                    buf.append("|" + escapeBars(new Boolean(fr.privateUse).toString()));
                    buf.append("|" + escapeBars(fr.extra));
                    buf.append("\n");
                    
                    data = buf.toString().getBytes();
                    os.write(data);
                    
                    form.progressGauge.setValue(form.progressGauge.getValue() + 1);
                }
            }
        } catch (Exception e) {
        }
    }    

    /**
     * Items must be Expense (trips) here, which is export type 2. Amount, startKm and endKm are
     * written as raw long values with no fixed-point formatting.
     */
    private void writeExpenses(OutputStream os) {
        // As in the other writers, an exception stops the remaining items without being reported
        // and sendReport carries on to read the response.
        try {
            
            int numExportedItems = items.size();
            byte data[] = null;
            if (numExportedItems > 0) {
                StringBuffer buf = null;
                for (int i=0; i<numExportedItems; i++) {
                    
                    Expense fr = (Expense)items.elementAt(i);
                    buf = new StringBuffer();
                    
                    buf.append(escapeBars(fr.category));
                    buf.append("|" + escapeBars(DateFormatter.formatDate(new Date(fr.date), CarManager.getInstance().getImpostazione().italianDateFormat)));
                    buf.append("|" + escapeBars(fr.description));
                    // Amount, startKm and endKm are sent as their plain long digits with no
                    // decimal point.
                    buf.append("|" + escapeBars(new Long(fr.amount).toString()));
                    buf.append("|" + escapeBars(new Long(fr.startKm).toString()));
                    buf.append("|" + escapeBars(new Long(fr.endKm).toString()));
                    buf.append("|" + escapeBars(new Boolean(fr.privateUse).toString()));
                    buf.append("|" + escapeBars(fr.notes));
                    buf.append("\n");
                    
                    data = buf.toString().getBytes();
                    os.write(data);
                    
                    form.progressGauge.setValue(form.progressGauge.getValue() + 1);
                }
            }
        } catch (Exception e) {
        }
    }    
    
    /**
     * Reads the reply body and turns it into a success flag. Only a 200 status with a trimmed body
     * of exactly "OK" counts as success.
     */
    private boolean readResponse(HttpConnection c, InputStream is) {

        // Lettura messaggio di risposta
        String msg = "";
        lastError = "";
        boolean uploadOk = false;

        try {
            // A non-200 status skips reading the body and stores the server's response message as
            // the error text.
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {

                // HttpConnection extends ContentConnection, so this cast always succeeds;
                // getLength gives -1 when the length is not known.
                int msgLen = (int)(((ContentConnection)c).getLength());
                if (msgLen != -1) {
                    byte servletResponse[] = new byte[msgLen];
                    // The buffer is sized to the declared content length and filled by one read
                    // call.
                    is.read(servletResponse);
                    msg = new String(servletResponse);
                } else {

                    // With no declared length, bytes are copied one at a time until read returns
                    // -1 at the end of the stream.
                    ByteArrayOutputStream bios = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = is.read()) != -1) {
                        bios.write(ch);
                    }
                    msg = new String(bios.toByteArray());
                    bios.close();
                }

                // Trimming drops surrounding whitespace, so a reply of "OK" followed by a newline
                // still counts as success.
                if (msg.trim().equals("OK")) {
                    uploadOk = true;
                } else if (msg.trim().equals("ERROR")) {
                    // An "ERROR" reply clears the archived setting and saves it through
                    // SettingsStore, so the next upload's header sends archived as false.
                    CarManager.getInstance().getImpostazione().archived = false;
                    SettingsStore.getInstance().updateSetting(CarManager.getInstance().getImpostazione());
                    uploadOk = false;
                } else {
                    // Any other reply fails with no extra text, and the alert shows only the
                    // generic message and any exception text.
                    lastError = "";
                    uploadOk = false;
                }

            } else {
                // The message is passed to the String constructor, so a null message throws; the
                // catch below swallows that and the method returns false.
                lastError = new String(c.getResponseMessage());
                uploadOk = false;
            }
        } catch (Exception e) {
        }
        
        // An exception inside the try returns false and leaves lastError as it was at that point.
        return uploadOk;
    }

    private String escapeBars(String value){
    	String str = value;
    	try {
			
    		// Each '|' becomes '~'; for example "A|B" is sent as "A~B". A null value makes replace
    		// throw, the exception is swallowed and null is returned, so "|" + null sends the text
    		// null.
    		str = str.replace('|', '~');
		} catch (Exception e) {
		}
    	return str;
    }
}
