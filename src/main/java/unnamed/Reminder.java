package unnamed;

import java.util.Date;

/**
 * Data holder whose constructor sets empty strings, false flags, and both dates to the creation
 * moment.
 */
public final class Reminder {
	public String name;
	public String notes;
	public boolean active;
	public Date startDate;
	public Date endDate;
	public boolean completed;
	public boolean repeating;
	public String label;

	public Reminder(){
		this.name		= "";
		this.notes		= "";
		this.active 	= false;
		this.startDate	= new Date();
		this.endDate	= new Date();
		this.completed	= false;
		this.repeating	= false;
		this.label		= "";
	}
}
