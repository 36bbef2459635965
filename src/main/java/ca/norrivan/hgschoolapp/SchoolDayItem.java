/*
 * Holds one day's stored record, with one field for each column of the schooldays table; the
 * fields are public and are set directly by the provider.
 */
package ca.norrivan.hgschoolapp;

public class SchoolDayItem 
{
	public String dateindex;
	public String daytype;
	public String scheduleJSON;
	public String extraString1;
	public String eventJSON;
	
	public SchoolDayItem(String itemdate)
	{
		dateindex = itemdate;
		// A new day with no stored data gets daytype "OT" and empty strings.
		daytype = "OT";
		scheduleJSON = "";
		this.extraString1 = "";
		this.eventJSON = "";		
	}
	
	/**
	 * The arguments map to columns in order: eventstring goes into scheduleJSON and extrastring2
	 * into eventJSON.
	 */
	public SchoolDayItem(String itemdate, String daytype, String eventstring, String extrastring1, String extrastring2)
	{		
		dateindex = itemdate;		
		this.daytype = daytype;
		scheduleJSON = eventstring;
		this.extraString1 = extrastring1;
		this.eventJSON = extrastring2;		
	}
}
