/*
 * Keeps SchoolDayItem records in a single SQLite table keyed by dateindex. updateDate stores each
 * key as a school key followed by the date. Each findDate first looks up the prefixed key and then
 * the bare date, and it returns the row with dateindex set back to the plain date it was given. If
 * nothing matches, or a query throws, it returns a fresh default item. findAll returns every row
 * keyed by its stored dateindex, prefix included. The constructor opens the database once, and
 * every method shares that handle until close.
 */
package ca.norrivan.hgschoolapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class SchoolDayProvider {

	private String className;
	
	private static final String TABLE_NAME = "schooldays";
	
	private static final String DB_NAME = "schooldays";
	
	private static final int DB_VERSION = 1;
	
	private SQLiteOpenHelper helper;
	
	private SQLiteDatabase storage;
	
	public SchoolDayProvider(Context ctx)
	{
		helper = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
									
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {				
				// Every column is NOT NULL and dateindex is the primary key, so each key has at
				// most one row. Note that the column eventstring holds scheduleJSON and
				// extrastring2 holds eventJSON.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (dateindex text primary key not null, " +				
						"daytype text not null, " +
						"eventstring text not null, " +
						"extrastring1 text not null, " +
						"extrastring2 text not null);");
			}
		};
		
		try
		{
			// On first use this runs onCreate and builds the table. If opening fails, storage
			// stays null, and the read methods then fall into their catch blocks.
			storage = helper.getWritableDatabase();
		}
		catch (Exception e)
		{
			storage = null;
		}
	}
	
	public void close()
	{
		storage.close();
	}
	
	public HashMap<String, SchoolDayItem> findAll()
	{
		// Keys and item dateindex values here both keep the school prefix, unlike the results of
		// findDate.
		HashMap<String, SchoolDayItem> retval = new HashMap<String, SchoolDayItem>();
		
		try
		{
			Cursor cu = storage.query(TABLE_NAME, 
					new String[] {
						"dateindex",
						"daytype",
						"eventstring",						
						"extrastring1",
						"extrastring2"}, 
					null,
					null,
					null, 
					null,
					null);
			
			if (cu != null)
			{
				// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
				// runs.
				cu.moveToFirst();
				
				while (!cu.isAfterLast())
				{
					SchoolDayItem a = new SchoolDayItem(cu.getString(0), cu.getString(1),
							cu.getString(2), cu.getString(3), cu.getString(4)); 
				
					
					retval.put(cu.getString(0), a);
					
					cu.moveToNext();
				}
				
				cu.close();
			}
		}
		catch (Exception e)
		{
			
		}
		
		return retval;
	}
	
	public SchoolDayItem findDate(String thedate)
	{
		// This default is what callers get when neither key matches or the query throws.
		SchoolDayItem retval = new SchoolDayItem(thedate);
		
		try
		{
			// With a current school key K and a date D, this looks up "KD"; if that finds nothing,
			// the fallback looks up "D".
			Cursor cu = storage.query(TABLE_NAME, 
					new String[] {
						"dateindex",
						"daytype",
						"eventstring",						
						"extrastring1",
						"extrastring2"}, 
					"dateindex=?",
					new String[] { MySchoolDay.app.currentSchoolProfile.schoolKey + thedate },
					null, 
					null,
					null);
			
			boolean foundCurrent = false;
			
			if (cu != null)
			{
				cu.moveToFirst();
				
				while (!cu.isAfterLast())
				{
				
					SchoolDayItem a = new SchoolDayItem(cu.getString(0), cu.getString(1),
							cu.getString(2), 
							cu.getString(3), cu.getString(4));	
					
					// The stored key carries the prefix, so it is replaced with the date the
					// caller passed.
					a.dateindex = thedate;

					// Because dateindex is unique, the loop sees at most one row, and the fallback
					// below runs only when it saw none.
					foundCurrent = true;
						
					retval = a;
									
					cu.moveToNext();
				}
				
				cu.close();
			}
			
			// fall back to an entry stored without a school prefix
			if (!foundCurrent) {
				
				// This finds a row saved under the bare date, with no school prefix.
				cu = storage.query(TABLE_NAME, 
						new String[] {
							"dateindex",
							"daytype",
							"eventstring",						
							"extrastring1",
							"extrastring2"}, 
						"dateindex=?",
						new String[] { thedate },
						null, 
						null,
						null);
				
				if (cu != null)
				{
					cu.moveToFirst();
					
					while (!cu.isAfterLast())
					{
					
						SchoolDayItem a = new SchoolDayItem(cu.getString(0), cu.getString(1),
								cu.getString(2), 
								cu.getString(3), cu.getString(4));	
						
						a.dateindex = thedate;
																
						retval = a;
										
						cu.moveToNext();
					}
					
					cu.close();
				}				
				
			}
		}
		catch (Exception e)
		{
			
		}
		
		return retval;
	}
	
	/**
	 * This works like the one-argument findDate, but it takes the school prefix from the caller
	 * instead of the current school profile.
	 */
	public SchoolDayItem findDate(String school, String thedate)
	{
		SchoolDayItem retval = new SchoolDayItem(thedate);
		
		try
		{
			Cursor cu = storage.query(TABLE_NAME, 
					new String[] {
						"dateindex",
						"daytype",
						"eventstring",						
						"extrastring1",
						"extrastring2"}, 
					"dateindex=?",
					new String[] { school + thedate },
					null, 
					null,
					null);

			boolean foundCurrent = false;

			if (cu != null)
			{
				cu.moveToFirst();
				
				while (!cu.isAfterLast())
				{
				
					SchoolDayItem a = new SchoolDayItem(cu.getString(0), cu.getString(1),
							cu.getString(2), cu.getString(3), cu.getString(4));
					
					a.dateindex = thedate;
					
					retval = a;

					foundCurrent = true;
									
					cu.moveToNext();
				}

				cu.close();
			}
			
			// fall back to an entry stored without a school prefix
			if (!foundCurrent) {
				cu = storage.query(TABLE_NAME, 
						new String[] {
							"dateindex",
							"daytype",
							"eventstring",						
							"extrastring1",
							"extrastring2"}, 
						"dateindex=?",
						new String[] { thedate },
						null, 
						null,
						null);
				
				if (cu != null)
				{
					cu.moveToFirst();
					
					while (!cu.isAfterLast())
					{
					
						SchoolDayItem a = new SchoolDayItem(cu.getString(0), cu.getString(1),
								cu.getString(2), cu.getString(3), cu.getString(4));
						
						a.dateindex = thedate;
																							
						retval = a;
										
						cu.moveToNext();
					}
					
					cu.close();
				}								
			}			
		}
		catch (Exception e)
		{
			
		}
		
		return retval;
	}
	
	public void updateDate(String school, SchoolDayItem theday)
	{
		ContentValues cv = new ContentValues();
		
		// theday.dateindex must be the plain date, as findDate returns it; an item from findAll
		// already carries the prefix and would get it a second time.
		cv.put("dateindex", school + theday.dateindex);
		cv.put("daytype", theday.daytype);
		cv.put("eventstring", theday.scheduleJSON);
		cv.put("extrastring1", theday.extraString1);
		cv.put("extrastring2", theday.eventJSON);
		
		// replace deletes any row with the same key and then inserts, so saving a day again
		// overwrites it. If a field is null, the NOT NULL constraint fails, replace returns -1
		// without throwing, and no row is written.
		storage.replace(TABLE_NAME, null, cv);				
	}
	
}
