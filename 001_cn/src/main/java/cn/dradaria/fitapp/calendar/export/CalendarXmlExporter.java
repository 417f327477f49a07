/*
 * Writes the device's calendars and a filtered set of events into an XML file. exportToFile
 * queries the calendar provider, has writeHeader open the root element, then writes one item per
 * calendar with writeRow. For each event it writes the row, then fetches attendee, reminder and
 * two custom-provider lists by event id through queryByAccount and nests each through
 * writeRowList. writeOptionalElement leaves out any column whose value is null or empty. The root
 * element opened by writeHeader stays open until exportToFile closes it, so the header must be
 * written first.
 */
package cn.dradaria.fitapp.calendar.export;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;
import android.util.Xml;

import cn.dradaria.fitapp.FitAppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CalendarXmlExporter {
    
    /**
     * Serves both as the first projection column of the attendee and reminder queries and as the
     * WHERE key built by queryByAccount.
     */
    public static String eventIdColumn = "event_id";
    private static final ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();

    private static ContentProviderOperation.Builder pendingInsertBuilder;
    private static ContentProviderOperation.Builder pendingUpdateBuilder;
    private static ContentProviderOperation.Builder pendingDeleteBuilder;
    private static final HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
    private static List<ContentValues> insertValues = new ArrayList<ContentValues>();
    private static List<ContentValues> updateValues = new ArrayList<ContentValues>();

    /**
     * Projection for the calendars query; writeRow also uses each name as the XML element name for
     * that column's value.
     */
    static final String[] calendarColumns = {
        "_id",                      // 0
        "account_name",             // 1
        "account_type",             // 2
        "_sync_id",                 // 3
        "dirty",                    // 4
        "name",                     // 5
        "calendar_displayName",     // 6
        "calendar_color",           // 7
        "calendar_color_index",     // 8
        "calendar_access_level",    // 9
        "visible",                  // 10
        "sync_events",              // 11
        "ownerAccount",             // 12
        "calendar_location",        // 13
        "calendar_timezone",        // 14
        "canOrganizerRespond",      // 15
        "canModifyTimeZone",        // 16
        "canPartiallyUpdate",       // 17
        "maxReminders",             // 18
        "allowedReminders",         // 19
        "allowedAvailability",      // 20
        "allowedAttendeeTypes",     // 21
        "deleted",                  // 22
    };
    
    /**
     * exportToFile passes this array as both the tag names and the column names, so element names
     * equal the provider's column names.
     */
    private static final String[] reminderColumns = {
        eventIdColumn,
        "minutes",                  // 1
        "method",                   // 2
    };
 
    private static final String[] attendeeColumns = {
        eventIdColumn,
        "attendeeName",             // 1
        "attendeeEmail",            // 2
        "attendeeRelationship",     // 3
        "attendeeType",             // 4
        "attendeeStatus",           // 5
    };
    
    /**
     * These names go unchanged to the app's own eventdata provider, both as the projection and as
     * the XML element names.
     */
    private static final String[] customReminderColumns = {
        "miniutes",
        "phone_numbers"
    };
    
    private static final String[] customEventColumns = {
        "event_ring_mode",
        "event_ring_tone",
        "sign_color",
        "background_color",
        "long_press_backcolor", 
        "long_press_bordercolor",
        "image_path"
    };
    
    /**
     * Projection for the events query; every name is also written as an element tag when its value
     * is non-empty.
     */
    private static String[] eventColumns = {
        "_id",                      // 00
        "_sync_id",                 // 01
        "dirty",                    // 02
        "lastSynced",               // 03
        "calendar_id",              // 04
        "title",                    // 05
        "eventLocation",            // 06
        "description",              // 07
        "eventColor",               // 08
        "eventColor_index",         // 09
        "eventStatus",              // 10
        "selfAttendeeStatus",       // 11
        "dtstart",                  // 12
        "dtend",                    // 13
        "eventTimezone",            // 14
        "duration",                 // 15
        "allDay",                   // 16
        "accessLevel",              // 17
        "availability",             // 18
        "hasAlarm",                 // 19
        "hasExtendedProperties",    // 20
        "rrule",                    // 21
        "rdate",                    // 22
        "exrule",                   // 23
        "exdate",                   // 24
        "original_id",              // 25
        "original_sync_id",         // 26
        "originalInstanceTime",     // 27
        "originalAllDay",           // 28
        "lastDate",                 // 29
        "hasAttendeeData",          // 30
        "guestsCanModify",          // 31
        "guestsCanInviteOthers",    // 32
        "guestsCanSeeGuests",       // 33
        "organizer",                // 34
        "deleted",                  // 35
        "eventEndTimezone",         // 36
    };

    
 public static Uri eventsUri = Uri.parse("content://com.android.calendar/events");
    
    /**
     * Returns 0 after the whole document is written, or -1 when the parent directory cannot be
     * made or any exception occurs; the cursors and stream are closed in every case.
     */
    public static int exportToFile(String xmlFilePath){
    	
    	Context context = FitAppApplication.getInstance();
    	Cursor calendarCursor = null;
    	Cursor eventCursor = null;
    	Cursor detailCursor = null;
    	FileOutputStream outputStream = null;
    	
    	 try {
    		 // Calendars are sorted by _id, so they appear in the file in id order.
    		 Uri uri = Uri.parse("content://com.android.calendar/calendars");
         	 calendarCursor = context.getContentResolver().query(
               		uri, calendarColumns, null, null, "_id");
         	 uri = Uri.parse("content://com.android.calendar/events");
        	
        	 // Recurring events, and single events starting after the beginning of today
        	 Time now = new Time();
             // Builds today's 00:00:01 in local time. For example, a one-off event today at 08:00
             // is kept, while a one-off event yesterday at 23:00 is dropped. A recurring event
             // with an rrule or rdate is kept whatever its start date.
             now.setToNow();
             now.hour = 0;
             now.minute = 0;
             now.second = 1;
        	 String selection = "rdate is not null  or rrule is not null  or (rdate is null and rrule is null and dtstart > " +
        			 	        now.toMillis(false) + ")";
             // Sorting by dtstart and then _id gives events with the same start time a fixed order
             // in the output.
             eventCursor = context.getContentResolver().query(
            		 	uri,
                     eventColumns,
                     selection,
                     null,
                     "dtstart ASC, _id ASC");
             int calendarCount = calendarCursor.getCount();
             int calendarTotal = eventCursor.getCount();
             // These counts only go to standard output; nothing else reads them.
             System.out.println("calendarTotal="+calendarTotal);
             System.out.println("calendarCount="+calendarCount);
             File file=new File(xmlFilePath);
         	 // If xmlFilePath has no parent, getParentFile returns null and the resulting
         	 // NullPointerException is caught below, giving -1.
         	 File extFilePath = file.getParentFile();
         	 extFilePath.mkdirs();
              
         	 // The result of mkdirs is ignored; this check passes whether the directory already
         	 // existed or was just created.
         	 if (extFilePath.isDirectory()){
         		 
         		 // Opening the stream this way overwrites any existing file at the path.
         		 outputStream = new FileOutputStream(new File(xmlFilePath));
         		 final XmlSerializer s = Xml.newSerializer();
                 s.setOutput(outputStream, "utf-8");
                 final String type = "calendar";
                 // The request_count is written as "0"; root stays open here and is closed after
                 // the data element.
                 writeHeader(type, "0", s);
                 // The calendars_wrap block is left out entirely when there are no calendar rows.
                 if (calendarCursor.moveToFirst()) {
                	 s.startTag(null, "calendars_wrap");
                	 s.startTag(null, "calendars");
                	 do {
                		 s.startTag(null, "item");
                		 writeRow(s, calendarCursor, calendarColumns);
                		 s.endTag(null, "item");
                	 } while (calendarCursor.moveToNext());
                	 s.endTag(null, "calendars");
                	 s.endTag(null, "calendars_wrap");
                 }
          		 // The data element is always written, even when no event matches.
          		 s.startTag("", "data");
          		 // The fresh cursor sits before the first row, so moveToNext visits every event,
          		 // starting with the first.
          		 while (eventCursor.moveToNext()) {
          			 s.startTag(null, "item");
          			 // The id is read before writeRow because each of the four detail queries
          			 // below filters on it.
          			 String eventId = getColumnString(eventCursor, "_id");
          			 writeRow(s, eventCursor, eventColumns);
          			 
          			 uri = Uri.parse("content://com.android.calendar/attendees");  
          			 // detailCursor is reassigned for each detail list; writeRowList closes each
          			 // one, and the finally block closes whichever was assigned last.
          			 detailCursor = queryByAccount(uri, attendeeColumns, eventId);
          			 writeRowList(s, "attendee", detailCursor, attendeeColumns, attendeeColumns);
          			 
          			 uri = Uri.parse("content://com.android.calendar/reminders");
          			 detailCursor = queryByAccount(uri, reminderColumns, eventId);
          			 writeRowList(s, "reminder", detailCursor, reminderColumns, reminderColumns);
          			 
          			 // The app's own eventdata provider supplies the custom reminder and event
          			 // fields, matched by the same event id.
          			 detailCursor = queryByAccount(Uri.parse("content://cn.dradaria.calendar.provider.eventdata/reminder"), customReminderColumns, eventId);
          			 writeRowList(s, "customreminder", detailCursor, customReminderColumns, customReminderColumns);
          			 
          			 detailCursor = queryByAccount(Uri.parse("content://cn.dradaria.calendar.provider.eventdata/event"), customEventColumns, eventId);
          			 writeRowList(s, "customevent", detailCursor, customEventColumns, customEventColumns);
          			 
          			 
              		 s.endTag(null, "item");
                  }
          		 // With no events, the empty text makes the serializer write a separate closing
          		 // tag for data instead of a self-closing one.
          		 s.text("");
          		 s.endTag("", "data");
          		 // Closes the root element that writeHeader opened, then finishes the document.
          		 s.endTag("", "root");
          		 s.endDocument();
         	}else{
         		  return -1;
         		
         		}
         	 
         	 
         } catch(Exception e) {
        	 
        	  // A null cursor from a query also ends up here, because getCount on it throws.
        	  e.printStackTrace();
        	  return -1;
        	  
          } finally {
        	  // The finally block runs after the -1 returns as well, so the cursors and the file
        	  // stream are released on every path.
        	  closeCursors(detailCursor);
        	  closeCursors(calendarCursor);
        	  closeCursors(eventCursor);
        	  if (outputStream != null) {
        	        try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        	    }
          }
    	 return 0;
    }
    
  
    /**
     * Queries the given provider for the rows that belong to the given event id.
     */
    private static Cursor queryByAccount(Uri uri, String[] projection, String _id) {
        // For an id such as "42", the selection becomes "event_id =?" with argument "42". For a
        // null or empty id, the selection is empty and no rows are filtered out.
        final Context context = FitAppApplication.getInstance();
        final StringBuilder whereString = new StringBuilder();
        ArrayList<String> whereArg = new ArrayList<String>();

        if (_id != null && !"".equals(_id)) {
            whereString.append(eventIdColumn);
            whereString.append(" =?");
            whereArg.add(_id);
        }
        Cursor c = context.getContentResolver().query(uri, 
                    projection,
                    whereString.toString(),
                    whereArg.toArray(new String[] {}),
                    null /* sort order */);
        return c;
    }

    /**
     * This method returns the entry in the given cursor as a string.
     * 
     * @param c the cursor
     * @param columnName the column name of the field to return
     * @return the value of that column as a string
     */
    private static String getColumnString(Cursor c, String columnName) {
        // getString gives null for an SQL NULL value, and writeOptionalElement then skips that
        // column.
        return c.getString(c.getColumnIndex(columnName));
    }

	/**
     * Starts the XML document and writes the root element with its version and
     * type attributes, followed by the device, action and request_count elements.
     *
     * @param fileType the value of the root's type attribute, skipped if null
     * @param requestCount the text of the request_count element
     * @param s the XML serializer
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public static void writeHeader(String fileType, String requestCount,
    		XmlSerializer s)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // The document is declared standalone; writeHeader returns with root still open, and the
        // caller must close it.
        s.startDocument("utf-8", true);

        //Start element root
        String ns = "";
        s.startTag(ns, "root");
        s.attribute(ns, "version", Integer.toString(1));
        if (fileType != null) {
            s.attribute(ns, "type", fileType);
        }

        //Three elements: device, action, request_count
        ns = "";
        s.startTag(ns, "device");
        // Build.DEVICE identifies the hardware the export was made on.
        s.text(Build.DEVICE);
        s.endTag(ns, "device");
        s.startTag(ns, "action");
        s.text("calendar");
        s.endTag(ns, "action");

        s.startTag(ns, "request_count");
        s.text(requestCount);
        s.endTag(ns, "request_count");
    }

    /**
     * Reads columnName from the current row and writes it under tag. For example, an empty title
     * produces no title element at all.
     */
    private static void writeOptionalElement(XmlSerializer s, Cursor c, String tag,
            String columnName) throws IllegalArgumentException, IllegalStateException, IOException {
        String string =  getColumnString(c, columnName);
        if (string == null || "".equals(string)) {
        	return;
        }

        s.startTag(null, tag);
        s.text(string);
        s.endTag(null, tag);
    }

    /**
     * Writes only the row the cursor is currently on and never moves it, so the caller must
     * position the cursor first. An empty cursor is closed here.
     */
    private static void writeRow(XmlSerializer s, Cursor c, String[] keyNames) throws
            IllegalArgumentException, IllegalStateException, IOException {

        if (c == null) {//c maybe null, then return;
            return;
        }

        // Does the cursor point to a proper record?
        if (c.getCount() <= 0) {
            // Cursor seems to be empty
        	closeCursors(c);
    		return;
        }

        // Go through all column names, and write the values at those indices
        for (String key : keyNames) {
            writeOptionalElement(s, c, key, key);
        }
    }

    /**
     * Moves to the first row, writes every row as an item inside tag, and closes the cursor.
     * keyNames[i] is the element name and typeColummns[i] is the column it reads, so the second
     * array needs at least as many entries as the first.
     */
    private static void writeRowList(XmlSerializer s, String tag, Cursor c,
            String[] keyNames, String[] typeColummns) throws
            IllegalArgumentException, IllegalStateException, IOException {

        if (c == null) {//c maybe null, then return;
            return;
        }

        // Does the cursor point to a proper record?
        if (c.getCount() <= 0) {
            // Cursor seems to be empty
        	closeCursors(c);
            return;
        }
        // A freshly queried cursor starts before its first row, so it has to be positioned before
        // reading.
        c.moveToFirst();
        s.startTag(null, tag);

        do{
        	    s.startTag(null, "item");
        	    int keyLength = keyNames.length;
  	            for (int i = 0; i < keyLength; i++) {
  	                String key = keyNames[i];
  	                String typeColumn = typeColummns[i];
  	                writeOptionalElement(s, c, key, typeColumn);
  	            }
  	            s.endTag(null, "item");
        	
        	
        }while(c.moveToNext());

        s.endTag(null, tag);
        // Closing here stops the per-event cursors from staying open while the event loop moves on
        // to the next event.
        closeCursors(c);
    }

    /**
     * Takes any number of cursors, skipping nulls, so callers can pass cursors that were never
     * assigned.
     */
    private static void closeCursors(Cursor... cursors) {
        for (Cursor cursor : cursors) {
            //cursor maybe is null
            if (cursor != null) {
            	cursor.close();
            }
        }
    }
 
    
}
