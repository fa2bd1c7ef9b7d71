/*
 * Plain holder of public fields. The constructor sets empty strings, false flags, and both dates
 * to the time of construction.
 */
package unnamed;

import java.util.Date;

public final class Reminder {
	public String recipient;
	public String subject;
	public boolean useRange;
	public Date startDate;
	public Date endDate;
	public boolean csvFormat;
	public boolean excelFormat;
	public String separator;

	public Reminder(){
		this.recipient		= "";
		this.subject		= "";
		this.useRange		= false;
		this.startDate		= new Date();
		this.endDate		= new Date();
		this.csvFormat		= false;
		this.excelFormat	= false;
		this.separator		= "";
	}
}
