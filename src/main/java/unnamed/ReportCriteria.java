/*
 * Holds report options: a car, a record type, and start and end dates that apply when useRange is
 * set.
 */
package unnamed;

import java.util.Calendar;

public final class ReportCriteria
{
    public Car     car       = null;
    public int          recordType = 3;
    public boolean      useRange  = false;
    public Calendar     startDate = Calendar.getInstance();
    public Calendar     endDate   = Calendar.getInstance();
    
    public ReportCriteria()
    {
    }

}
