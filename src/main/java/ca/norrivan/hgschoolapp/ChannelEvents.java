/*
 * Keeps a local SQLite table of channel events and fills it from the school API, one request per
 * subscribed channel. The constructor opens a writable database through an inline
 * SQLiteOpenHelper; if opening throws, storage stays null. LoadUpdates starts UpdateChannelEvents
 * in the background, and it writes each event with storeChannelEvent. Stored channel names carry
 * the school key and a dot as a prefix. findAll returns rows as stored, while findDate filters by
 * date and subscription and strips that prefix back off. findDate and the update task both read
 * the current school profile from MySchoolDay.app.
 */
package ca.norrivan.hgschoolapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEvents {
	
		/**
		 * Used for log strings, preferences and the database helper; UpdateChannelEvents keeps its
		 * own context.
		 */
		public Context context;
		private final static String DB_NAME = "agenda_events";
		/**
		 * SQLiteOpenHelper calls onUpgrade when the database on the device has a lower version
		 * than this.
		 */
		private final static int DB_VERSION = 4;
		private final static String TABLE_NAME = "channelevents";
	    
		private SQLiteOpenHelper helper;
		private SQLiteDatabase storage;
		private String className;
		
		/**
		 * The helper is built and the database opened here, so onCreate or onUpgrade has run
		 * before any query or store.
		 */
		public ChannelEvents(Context myContext, String schoolKey)
		{
			context = myContext;
			helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION)
			{

				// Only an upgrade from below version 3 adds the two columns: 2 to 4 takes the
				// second branch, while 3 to 4 adds nothing because those tables already have them.
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
					// if newVersion == 3 then it upgrades from old table structure to new
					if(newVersion == 3 && oldVersion < 3)
					{
						db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD attachment VARCHAR(255)");
						db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD link VARCHAR(255)");
					}
					
					// if newVersion == 4 then it upgrades from before version 3 (version 3 tables
					// already have both columns)
					if(newVersion == 4 && oldVersion < 3)
					{
						db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD attachment VARCHAR(255)");
						db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD link VARCHAR(255)");
					}			
					
					// CREATE TABLE IF NOT EXISTS leaves an existing table alone, so this only
					// creates the table when it is missing.
					onCreate(db);
				}

				@Override
				public void onCreate(SQLiteDatabase db) {
					// Column order is id, channel, date, time, block, title, attachment, link; the
					// reads below fetch columns by these positions and the update task fills them
					// from the same JSON array indexes. id is the primary key, so replace
					// overwrites an event with the same id.
					db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " " +
				               "(id integer primary key, channel VARCHAR(255) not null, " +
				    		   "date VARCHAR(255) not null, time integer, block VARCHAR(255) not null, " +
							   "title text not null, attachment VARCHAR(255), link VARCHAR(255) );");					
					
				}
		    	
		    };
		  
		    // open the database
		    try {
		    	// getWritableDatabase runs onCreate or onUpgrade on first open; if it fails,
		    	// storage is null and the query methods catch the resulting exception and return
		    	// an empty list.
		    	storage = helper.getWritableDatabase();
		    }
		    catch( Exception e) {
		    	storage = null;
		    }

    		
			
		}    	
    	public void close() {
    		storage.close();
    	}
    	
    	private enum cidbIndex {
    		cidbId,
    		cidbName,
    		cidbNumber,
    		cidbTeacher,
    		cidbLocation,
    		cidbSummary,
    		cidbChannel,
    		cidbEmail,
    		cidbPhone,
    		cidbLink,
    		cidbSocial
    	}
		
		
		/**
		 * Logs the first six columns of each stored row for debugging; any exception is swallowed,
		 * and the cursor is closed in every case.
		 */
		void LoadInfo() {
			
			Log.d("ChannelEvents",context.getString(R.string.str_loading));
			ArrayList<ChannelEventItem> tmpInfoCourseList = new ArrayList();
			Cursor entries = null;
    		
			try {
	    		entries = storage.query(TABLE_NAME, null,null,null,null,null,null); 
	    		
	         	if(entries != null) {
	         		Log.d("CEINFOfromstore","got some!");
	         		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
	         		// body never runs.
	         		for(entries.moveToFirst();!entries.isAfterLast();entries.moveToNext()) {

	         			Log.d("CEINFOfromstore",
		         				Integer.valueOf(entries.getInt(0)).toString() + "::" +
		         				entries.getString(1) + "::" +
		         				entries.getString(2) + "::" +
		         				Integer.valueOf(entries.getInt(3)).toString() + "::" +
		         				entries.getString(4) + "::" +  
		         				entries.getString(5) );	         			
	         		}
	         	}		
			} catch( Exception e) {
			} finally {
				if (entries != null) entries.close();
			}			
		}
	     		
		////////////////////////////////////////////////////////////////////////////////////////////////
		
		public ArrayList<ChannelEventItem> findAll() {
			ArrayList<ChannelEventItem> tmpInfoChannelEventsList = new ArrayList();
			Cursor entries = null;
    		
			try {
	    		entries = storage.query(TABLE_NAME, null,null,null,null,null,null); 
	    		
	         	if(entries != null) {

	         		for(entries.moveToFirst();!entries.isAfterLast();entries.moveToNext()) {
 
	         			ChannelEventItem newEvent = new ChannelEventItem(
	         					Integer.valueOf(entries.getInt(0)),
		         				entries.getString(1),
		         				entries.getString(2),
		         				Integer.valueOf(entries.getInt(3)),
		         				entries.getString(4),  
		         				entries.getString(5),
		         				entries.getString(6),
		         				entries.getString(7)
		         				);
	         			
	         			tmpInfoChannelEventsList.add(newEvent);
	         		}
	         	}		
			} catch( Exception e) {
			} finally {
				if (entries != null) entries.close();
			}
	         	
			return tmpInfoChannelEventsList;
			
		}
		

	
		/**
		 * Example: with school key "abc", a row for channel "abc.sports" is kept if the
		 * subscriptions contain "sports" or "abc.sports", and it is returned with channel
		 * "sports". Null columns come back as empty strings.
		 */
		public ArrayList<ChannelEventItem> findDate(String date) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	    	
	    	String school_key = MySchoolDay.app.currentSchoolProfile.schoolKey;
	    	ArrayList<String> subbedChannels = MySchoolDay.app.currentSchoolProfile.subscribedChannels();

			ArrayList<ChannelEventItem> tmpInfoChannelEventsList = new ArrayList();
			Cursor entries = null;
    		
			try {
	    		// The date is bound as a parameter and must match the stored string exactly; rows
	    		// whose title is the ':DELETED:' marker are left out.
	    		entries = storage.query(TABLE_NAME, null,"date=? AND title!=':DELETED:'",new String[]{ date },null,null,null); 
	    		
	         	if(entries != null) {

	         		for(entries.moveToFirst();!entries.isAfterLast();entries.moveToNext()) {
 
	         			ChannelEventItem newEvent = new ChannelEventItem(
	         					Integer.valueOf(entries.getInt(0)),
		         				noNullString(entries.getString(1)),
		         				noNullString(entries.getString(2)),
		         				Integer.valueOf(entries.getInt(3)),
		         				noNullString(entries.getString(4)),  
		         				noNullString(entries.getString(5)),
		         				noNullString(entries.getString(6)),
		         				noNullString(entries.getString(7))
		         				);
	         			
	         			// change the 'null' to a blank string
	         			newEvent.attachment  = (newEvent.attachment.equals("null") ? "" : newEvent.attachment);
	         			// The update task stores JSON nulls as the literal text "null", which
	         			// noNullString does not catch, so that text is blanked here.
	         			newEvent.link = (newEvent.link.equals("null") ? "" : newEvent.link);	         			
	         			
	         			// replace removes every occurrence of the key and dot, not only the
	         			// leading one.
	         			if (subbedChannels.contains(newEvent.channel) || subbedChannels.contains(newEvent.channel.replace(school_key+".", ""))) {
	         				newEvent.channel = newEvent.channel.replace(school_key+".", "");
	         				tmpInfoChannelEventsList.add(newEvent);
	         			}
	         		}
	         	}		
			} catch( Exception e) {
				// Rows added before the failure are still returned.
				Log.d("CHANNELEVTMGR","Error reading db");
			} finally {
				if (entries != null) entries.close();
			}
	         	
			return tmpInfoChannelEventsList;
			
		}		
		////////////////////////////////////////////////////////////////////////////////////////////////		
		
		
		void LoadUpdates() {
			// Each call makes a new task, since an AsyncTask instance can only be executed once;
			// it returns before any fetching is done.
			new UpdateChannelEvents(context).execute();
		}
		
		/**
		 * Inserts, or replaces the row with the same id. If storage is null this throws to the
		 * caller.
		 */
		void storeChannelEvent(ContentValues item) {

			// store the event into the table
			storage.replace(TABLE_NAME, null, item);
			Log.d("CHANNELEVENT-STORE",item.toString());

		}
		
		// no more null objects stored in db
		String noNullString(String string) {
			// Maps null to an empty string and passes any other value through unchanged.
			return (string == null ? "" : string );
		}
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// Fetches the events of each subscribed channel and stores them
		
		
		class UpdateChannelEvents extends AsyncTask<String, String, String> {

			/**
			 * One parser is reused for every channel request in a run.
			 */
			JSONParser jParser = new JSONParser();
			Context context;
			/**
			 * Appended to the school key in the "app" request parameter; LoadUpdates uses the
			 * one-argument constructor, so it is empty there.
			 */
			String extension = "";
			
			public UpdateChannelEvents(Context thisContext) {
				context = thisContext;
				extension = "";
			}

			public UpdateChannelEvents(Context thisContext, String thisExtension) {
				context = thisContext;
				extension = thisExtension;
			}			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... argv) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
				// Returns without fetching when there is no app or school profile; nothing is
				// stored in that case.
				if (MySchoolDay.app == null)  return null; // app is now null (in BG?)
				if (MySchoolDay.app.currentSchoolProfile == null) {
					// school association had just been removed
					return null;
				}
					
		    	ArrayList<String> subbedChannels = MySchoolDay.app.currentSchoolProfile.subscribedChannels();
		    	String school_key = MySchoolDay.app.currentSchoolProfile.schoolKey;
				
				
		    	// Subscription names may carry the "schoolKey." prefix; the request sends the bare
		    	// channel name.
		    	for (String thisChannelName : subbedChannels) {
		    		String thisChannel = thisChannelName.replace(school_key+".", "");
		    			
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("app", school_key+extension);
					params.put("channel", thisChannel);
					
					Log.d("ChannelEvents","makign profile request..."+ thisChannelName);
					
					JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/channelevents/",
																			"GET",
																			params);
					
					// If there is no response the channel is skipped and the loop goes on to the
					// next one.
					if (json != null) {
						try {
							SharedPreferences.Editor editPrefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
							int courseCount = json.length();
							// we should sort by key, not by received order
					    	JSONArray k = json.names();
							ArrayList<Integer> names = new ArrayList<Integer>();
					    	
				    		for (int i = 0; i < k.length(); i++) {
				    			try {
									names.add(k.getInt(i));
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
				    		}
				    		Collections.sort(names);
				    		
					    	for (int i = 0; i < names.size(); i++) {
					    		
					    		try {
								    	int id = names.get(i);	
								    			
										// Each value is an array of eight entries in table column
										// order.
										JSONArray m = json.getJSONArray( Integer.valueOf(id).toString() );

										ContentValues item = new ContentValues();
										// A non-numeric id or time throws NumberFormatException,
										// which the catch below handles, so only that event is
										// skipped.
										item.put("id", Integer.parseInt( m.getString(0)));
										// The prefix is added here and stripped again by findDate.
										item.put("channel", school_key+"."+ noNullString(m.getString(1)) );
										item.put("date", noNullString(m.getString(2)));
										item.put("time", Integer.parseInt( m.getString(3)));
										item.put("block", noNullString(m.getString(4)));
										item.put("title", noNullString(m.getString(5)));
										item.put("attachment", noNullString(m.getString(6)));		
										item.put("link", noNullString(m.getString(7)));											
										
										storeChannelEvent(item);	
										
									} catch (JSONException e) {
										// Catching per event lets one malformed event fail without
										// stopping the others.
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
					    	}			    		
						    
						} catch (Exception e) {
							// there was an error somewhere out there...
						}
						
					}
				}
				
		    	// onPostExecute does nothing, so stored events are only seen by later calls to
		    	// findAll or findDate.
		    	return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
			}
		}	    	
		
		
	    	    	
}
