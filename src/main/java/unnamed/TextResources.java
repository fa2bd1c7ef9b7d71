/*
 * Holds the display strings in a Hashtable filled once by the constructor. The keys run from 1 to
 * 154, are stored as decimal strings, and every value is a String. getText turns its int argument
 * into the matching key and returns that text. For any key outside the range it returns the fixed
 * "NO RESOURCE" text, so callers never receive null.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Localized strings, looked up by a numeric key starting from 1.
 */
public final class TextResources {

    /**
     * Keys are String objects, not Integer, so every lookup must convert the number with
     * Integer.toString; getText(26) looks up "26" and gets "Cars".
     */
    private Hashtable texts;

    /**
     * Initialize the table of text strings
     */
    public TextResources() {
        texts = new Hashtable();
        // Keys 1 to 12 are month abbreviations in calendar order, so key 1 is January. A
        // Calendar.MONTH value needs 1 added to reach its key.
        texts.put("1", "Jan");
        texts.put("2", "Feb");
        texts.put("3", "Mar");
        texts.put("4", "Apr");
        texts.put("5", "May");
        texts.put("6", "Jun");
        texts.put("7", "Jul");
        texts.put("8", "Aug");
        texts.put("9", "Sep");
        texts.put("10", "Oct");
        texts.put("11", "Nov");
        texts.put("12", "Dec");
        texts.put("13", "CarManager");
        texts.put("14", "v. 1.0");
        // Key 15 holds the text "false", not a boolean, so a reader has to compare or parse it.
        texts.put("15", "false");
        // Key 16 is assembled once at construction, with the microedition.platform system property
        // appended last. If that property is missing, StringBuffer.append adds the text "null".
        texts.put("16", new StringBuffer().append("CarManager Trial v.1.0 \n")
                .append("(c)2004-2006 vendor.example \n")
                .append("Web: http://www.vendor.example \n")
                .append("Email: support@vendor.example \n")
                .append("Phone: ")
                .append(System.getProperty("microedition.platform"))
                .toString());
        // Keys 17 to 19 hold Italian text, while most other keys are English.
        texts.put("17", "Contanti");
        texts.put("18", "Carta di credito");
        texts.put("19", "(nessun movimento)");
        texts.put("20", "Various");
        texts.put("21", "Car Wash");
        texts.put("22", "Parking");
        texts.put("23", "Date Format: ");
        // Keys 24 and 25 name the two orders DateFormatter.formatDate produces: day first when its
        // flag is set, month first otherwise.
        texts.put("24", "DD/MM/YY");
        texts.put("25", "MM/DD/YY");
        texts.put("26", "Cars");
        texts.put("27", "Settings");
        texts.put("28", "Insert");
        texts.put("29", "Modify");
        texts.put("30", "Delete");
        texts.put("31", "About");
        texts.put("32", "Select");
        texts.put("33", "Statistics");
        texts.put("34", "Exit");
        texts.put("35", "Car");
        texts.put("36", "Manufacter: ");
        texts.put("37", "Model: ");
        texts.put("38", "Purchase date: ");
        texts.put("39", "Odometer: ");
        texts.put("40", "[Save]");
        texts.put("41", "Save");
        texts.put("42", "Cancel");
        texts.put("43", "Ok");
        texts.put("44", "Yes");
        texts.put("45", "No");
        texts.put("46", "[Insert new]");
        texts.put("47", "Delete car ");
        texts.put("48", "Clear List");
        texts.put("49", "Sorting");
        texts.put("50", "Email");
        texts.put("51", "Next");
        texts.put("52", "Back");
        texts.put("53", "Fuel");
        texts.put("54", "Expense");
        texts.put("55", "Trip");
        // Texts ending in ": " carry their own trailing space, so a value can be appended directly
        // after them.
        texts.put("56", "Paid: ");
        texts.put("57", "Cost: ");
        texts.put("58", "Volume: ");
        texts.put("59", "Amount: ");
        texts.put("60", "Full fillup");
        texts.put("61", "Half fillup");
        // Some texts are repeated under different keys, such as "Private" at 62 and 144 and
        // "Password: " at 104 and 118. Each key is separate, so changing one leaves the other as
        // it is.
        texts.put("62", "Private");
        texts.put("63", "Business");
        texts.put("64", "Fuel: ");
        texts.put("65", "Use: ");
        texts.put("66", "Date: ");
        texts.put("67", "[Details...]");
        texts.put("68", "( no data )");
        texts.put("69", "Fuel Cost: ");
        texts.put("70", "Fuel");
        texts.put("71", "Delete fillup ");
        texts.put("72", "Expenses");
        texts.put("73", "Trips");
        texts.put("74", "Categories");
        texts.put("75", "Notes: ");
        texts.put("76", "Category: ");
        texts.put("77", "Category ");
        // Key 78 begins with a space so it can follow a name directly, as in key 77, then a
        // category name, then key 78.
        texts.put("78", " exist!");
        texts.put("79", "Attention");
        texts.put("80", "Use decimals: ");
        texts.put("81", "Name: ");
        texts.put("82", "Start Trip: ");
        texts.put("83", "End Trip: ");
        texts.put("84", "Delete Expense ");
        texts.put("85", "Delete Trip ");
        texts.put("86", "Length: ");
        texts.put("87", "Date");
        texts.put("88", "Volume");
        texts.put("89", "Paid");
        texts.put("90", "Category");
        texts.put("91", "Amount");
        texts.put("92", "Name");
        texts.put("93", "Length");
        texts.put("94", "Sort by: ");
        texts.put("95", "Sort Type: ");
        texts.put("96", "Ascending");
        texts.put("97", "Descending");
        texts.put("98", "Security");
        texts.put("99", "Delete Category ");
        texts.put("100","It's not possible to modify Various category!");
        texts.put("101","It's not possible to delete Various category!");
        texts.put("102","Preferences");
        texts.put("103","Enable Security: ");
        texts.put("104","Password: ");
        texts.put("105","Repeat Password: ");
        texts.put("106","Enable SMTP Account : ");
        texts.put("107","Email: ");
        texts.put("108","SMTP Address: ");
        texts.put("109","SMTP Authentication: ");
        texts.put("110","Username: ");
        texts.put("111","Quantity: ");
        texts.put("112","Litres");
        texts.put("113","Gallons");
        texts.put("114","Distance: ");
        texts.put("115","Km");
        texts.put("116","Miles");
        texts.put("117","Insert your Password");
        texts.put("118","Password: ");
        texts.put("119","Send");
        texts.put("120","Select Period: ");
        texts.put("121","Custom");
        texts.put("122","Start Date: ");
        texts.put("123","End Date: ");
        texts.put("124","Select Format: ");
        texts.put("125","Select CSV separator: ");
        texts.put("126","(,)");
        texts.put("127","(;)");
        texts.put("128","Subject: ");
        texts.put("129","Period: ");
        texts.put("130","Format: ");
        texts.put("131","Separator: ");
        texts.put("132","State");
        texts.put("133","Sending Report...");
        texts.put("134","Report has been sent");
        texts.put("135","Report has not been sent!");
        texts.put("136","All");
        texts.put("137","Delete all Fillups ?");
        texts.put("138","Delete all Expenses ?");
        texts.put("139","Delete all Trips ?");
        texts.put("140","Main");
        texts.put("141","Days");
        texts.put("142","Half");
        texts.put("143","Full");
        texts.put("144","Private");
        texts.put("145","Fillups");
        texts.put("146","Privates");
        texts.put("147","AveragePaid");
        texts.put("148","AverageCost");
        texts.put("149","Paid/Volume");
        texts.put("150","Distance/Days");
        texts.put("151","Distance/Fillups");
        texts.put("152","Days/Fillups");
        texts.put("153","/100");
        // Key 154 is the last entry, so any higher number, zero or a negative value falls back to
        // "NO RESOURCE" in getText.
        texts.put("154","Sorry, in trial version you can insert only 2 transactions.\nBuy full version at http://www.vendor.example/carManager.aspx?LANG=EN");
    }

    /**
     * Look up a text by its numeric key; "NO RESOURCE" when it is missing.
     */
    public final String getText(int index) {
        String text = "NO RESOURCE";

        try {
            // Every stored value is a String, so the cast cannot fail for any key put above. A
            // missing key gives null and leaves the default in place.
            String tmp = (String) texts.get(Integer.toString(index));

            if (tmp != null) {
                text = tmp;
            }
        } catch (Exception e) {
            // Any exception is printed, and the default text is still returned.
            e.printStackTrace();
        }

        return text;
    }
}
