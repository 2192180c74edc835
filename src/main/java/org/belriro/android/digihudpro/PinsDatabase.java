package org.belriro.android.digihudpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Geocoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.belriro.android.digihudpro.helpers.misc;

/**
 * Stores pins in pins.db, one row per pin, each tagged with a profile id. deletePin, getPin and
 * insertPin open and close the connection themselves. getAllPins does not, so open() must be
 * called before it.
 */
public class PinsDatabase {
	private final String DATABASE_NAME = "pins.db";
	private final int DBVERSION = 1;

	private final String TABLE_NAME = "PinData";
	private final String colPinId = "pinId";
	private final String colPinLatitude = "pinLatitude";
	private final String colPinLongitude = "pinLongitude";
	private final String colPinCreated = "pinCreated";
	private final String colProfileId = "profileId";
	private final String colPinLatLon = "pinLatLon";
	
	@SuppressWarnings("FieldCanBeLocal")
	private final Context mContext;
	
	private final DbHelper dbHelper;
	private SQLiteDatabase db;
	
    /**
     * Database helper used to create the pins table.
     **/
	private class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context){
			super(context, DATABASE_NAME, null, DBVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// pinCreated defaults to current_timestamp, which SQLite writes as text in the form
			// "yyyy-MM-dd HH:mm:ss".
			String CREATE_PINS_TABLE = "CREATE TABLE " + TABLE_NAME +
									   " (" +
				   						colPinId + " INTEGER primary key AUTOINCREMENT NOT NULL, " +
				   						colPinLatitude + " REAL NOT NULL, " +
				   						colPinLongitude + " REAL NOT NULL, " +
				   						colPinCreated + " TIMESTAMP NOT NULL DEFAULT current_timestamp, " +
				   						colProfileId + " INTEGER" +
				   						");";
			db.execSQL(CREATE_PINS_TABLE);
		}

		/**
		 * No upgrade steps exist, so raising DBVERSION leaves the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {}
	}
	
    PinsDatabase(Context c) {
		mContext = c;
		dbHelper = new DbHelper(c);
	}
    
    // Close the Database
    public void close() {
    	try {
			db.close();
		} catch (SQLException ignored) {}
    }
    
    // Deletes a pin row from the database
    public void deletePin(String pinId) {
		// Each call opens the connection and closes it afterwards, on both success and failure.
		open();
		try {
			// A PIN has been selected to delete.
			String deletepin = "DELETE FROM " + TABLE_NAME + " WHERE " + colPinId + " = ?";
			db.execSQL(deletepin, new Object[]{pinId});
			
			// Confirm the pin has been deleted
			misc.makeLongToast(mContext, R.string.pin_DataDeleted);
		} catch (Exception e) {
			misc.makeLongToast(mContext, R.string.ErrorDeletePinData);
		}
		close();
	}

    // Get a list of pins from the database
    public ArrayList<HashMap<String, String>> getAllPins(Integer profileId) {
		ArrayList<HashMap<String, String>> pinList = new ArrayList<>();
		String pinAddressNotFound = mContext.getResources().getString(R.string.pin_AddressUnavailable);
		Cursor c = null;
		try {
			// profileId is concatenated into the SQL. A null value becomes "= null", which matches
			// no rows and gives an empty list. Rows are ordered oldest first.
			String selectPinData = "SELECT " + colPinId + ", " + colPinLatitude + ", " + colPinLongitude + ", " +
                    colPinCreated + " FROM " + TABLE_NAME + " WHERE " + colProfileId +
					" = " + profileId + " ORDER BY " + this.colPinCreated;

			// Any failure here, including a closed or missing connection, falls to the outer catch
			// and returns the rows collected so far.
			c = db.rawQuery(selectPinData, null);
			String currentLatitude;
			String currentLongitude;
			Geocoder gcd;
			List<Address> addresses;
            // This pattern matches the text written by current_timestamp, which is in UTC.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar calendar = Calendar.getInstance();
			
			// Loop through all rows and add to list
			if (c.moveToFirst()) {
				do {
					// Map to hold our rows data
					HashMap<String, String> hashMap = new HashMap<>();
					
					// Add the row to the map
					try {
						hashMap.put("pinId", c.getString(c.getColumnIndexOrThrow(colPinId)));
						// Shows the stored values as text, e.g. latitude 51.5 and longitude -0.12
						// give "(51.5, -0.12)".
						hashMap.put("pinLatLon", String.format("(%s, %s)",
                                c.getString(c.getColumnIndexOrThrow(colPinLatitude)),
                                c.getString(c.getColumnIndexOrThrow(colPinLongitude))
                        ));
						hashMap.put("pinLongitude", c.getString(c.getColumnIndexOrThrow(colPinLongitude)));
						String dateCreated = c.getString(c.getColumnIndexOrThrow(colPinCreated));
                        Date date = format.parse(dateCreated);
                        Objects.requireNonNull(date);
                        calendar.setTime(date);
                        // Month names follow the device's default locale.
                        hashMap.put("pinCreated", new SimpleDateFormat("d MMM yyyy HH:mm").format(calendar.getTime()));
						
						// Convert lat/lon to an address if
						// we can connect to the web
						if (misc.isNetworkConnected(mContext)) {
							// Indexes 1 and 2 depend on the SELECT listing pinId, latitude and
							// longitude in that order.
							currentLatitude = String.valueOf(c.getDouble(1));
					    	currentLongitude = String.valueOf(c.getDouble(2));
							gcd = new Geocoder(mContext, Locale.getDefault());
					    	// Asks for at most one address and blocks until the lookup finishes.
					    	addresses = gcd.getFromLocation(Double.parseDouble(currentLatitude), Double.parseDouble(currentLongitude), 1);
							
					    	if (addresses != null && !addresses.isEmpty()) {
					    		hashMap.put("pinAddress", addresses.get(0).getAddressLine(0));
					    	} else {
								// The catch below stores the "unavailable" text as the address,
								// as it does for any other failure in this block, such as a date
								// parse error. Keys put before the failure are kept.
								throw new Exception (pinAddressNotFound);
							}
						} else {
							throw new Exception (pinAddressNotFound);
						}
					} catch (Exception e) {
						// Any failure shows the unavailable text in place of the address
						hashMap.put("pinAddress", pinAddressNotFound);
					}
					// Rows are added even when only partly filled.
					pinList.add(hashMap);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception ignored) {}
		return pinList;
	}
    
    // Retrieve an individual pin from the database
    public HashMap<String, String> getPin(String pinId) {
    	Cursor c;
    	
    	// Open/Close our DB connection around our field retrieval
    	open();
    	
    	// Map to hold our row data
    	HashMap<String, String> hashMap = new HashMap<>();
    	try {
	    	// Query to be executed in our DB
	    	String selectPinData = "SELECT " + colPinLatitude + ", " + colPinLongitude + " FROM " + TABLE_NAME + " WHERE " + colPinId + " = ?";
			// Yields an empty map when no pin has this id. Null columns become empty strings.
			c = db.rawQuery(selectPinData, new String[]{pinId});

			// Loop through all rows and add to list
	        if (c.moveToFirst()) {
	            do {
	            	 hashMap.put("pinLatitude",
                             (c.getString(0) != null) ? c.getString(0) : "");

	            	 hashMap.put("pinLongitude",
                             (c.getString(1) != null) ? c.getString(1) : "");

	            } while (c.moveToNext());
	        }
	        c.close();
    	} catch (Exception ignored){}
    	close();
    	return hashMap;
	}
    
    // Insert a pin into the database
    public long insertPin(double currentLatitude, double currentLongitude, Integer profileId) {
		// Stays -1 when the insert throws; db.insert itself also returns -1 on failure.
		long rowId = -1;
		open();
		try {
			ContentValues args = new ContentValues();
			args.put(colPinLatitude, currentLatitude);
	    	args.put(colPinLongitude, currentLongitude);
	    	args.put(colProfileId, profileId);
	    	
	    	rowId = db.insert(TABLE_NAME, null, args);
	    } catch (SQLiteException ignored) {}
		close();
		return rowId;
	}
    
    // Open the Database
    public void open() {
    	try {
			// On failure db keeps its previous value.
			db = dbHelper.getWritableDatabase();
		} catch (SQLException ignored) {}
    }
}
