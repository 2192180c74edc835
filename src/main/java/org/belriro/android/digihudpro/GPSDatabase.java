/*
 * Stores logged GPS points in one SQLite table and turns them into per-route summaries and into
 * GPX, CSV or KML files that are shared through a FileProvider. A constructor fixes the display
 * units and loads the active speed warnings. open must run before any other call, because it sets
 * the db handle that every query and insert uses, and close releases that handle. insertRow adds
 * one point per call and lets the database stamp the time; getRoute reads points back in insertion
 * order, and each exporter walks that cursor, writes a file under files/routes and wraps the
 * file's content URI in an Intent for the caller to start. Deletions and summaries are scoped by
 * profile id, and the inner helper creates the table and migrates older schemas.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.action;
import org.belriro.android.digihudpro.helpers.colours;
import org.belriro.android.digihudpro.helpers.misc;
import org.belriro.android.digihudpro.helpers.speedWarningCheck;

/**
 * The SimpleDateFormat lint is suppressed because every date format here is built without a locale
 * and so follows the device default.
 */
@SuppressLint({"SimpleDateFormat"})
public class GPSDatabase 
{
    // Name of the SQLite file handed to the helper; a different name would open a separate, empty
    // database.
    private final String CONST_DATABASE_NAME = "progpsdata.db";
    // Schema version given to SQLiteOpenHelper; raising it calls onUpgrade with the old number,
    // and onUpgrade acts only when that number is below 4.
    private final int CONST_DATABASE_VERSION = 4;
    
    // Follows the device locale, so in a comma-decimal locale 3.5 prints as 3,50; it is used for
    // display text and for quoted CSV fields, where a comma stays inside its field.
    private final DecimalFormat twoDP = new DecimalFormat("##0.00");
    // For numbers that other programs read from the exported files: a decimal point in every
    // locale.
    private final DecimalFormat twoDPPoint = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
    
    private final DbHelper dbHelper;
    // Null until open is called; every query, insert and delete below dereferences it.
    private SQLiteDatabase db;	
    private final Context mContext;
    
    // Holds a string resource id (R.string.kph, R.string.kts or anything else for mph), not a
    // count or a factor.
    private int mSpeedUnit;
    // Stored speed is multiplied by this to give speed in the chosen unit.
    private float mConvFactor;
    // Stored distance is divided by this to give distance in the chosen unit.
    private float mDistanceConvFactor;
    // Unit labels appended to formatted numbers in the exports and the summaries.
    private String mSpeedUnitString;
    private String mDistanceUnit;    
    
    // Every point of every route and profile lives in this one table; a route is the set of rows
    // sharing routeId and profileId.
    private final String TABLE_NAME = "GPSPointLog";
	private final String colPointId = "pointId"; // Auto Increment
	private final String colRouteId = "routeId";		
	private final String colLatitude = "latitude";
	private final String colLongitude = "longitude";
	private final String colSpeed = "speed";
	private final String colDistance = "distance";
	private final String colElevation = "elevation";
	private final String colHeading = "heading";
	private final String colAccuracy = "accuracy";
	private final String colProvider = "provider";
	private final String colTime = "datetime"; // Timestamp value for point 
	private final String colProfileId = "profileId";

	// Loaded once at construction for the profile current at that moment; only the KML export
	// reads it, so changes to warnings or to the profile made later are not seen by this instance.
	private final ArrayList<HashMap<String,String>> mActiveSpeedWarningsList;

    // Sets no unit fields, so mSpeedUnit and both factors stay 0 and the unit strings stay null;
    // the speed warnings are loaded with unit 0.
    GPSDatabase(Context CurrentContext) 
    {
        mContext = CurrentContext;     
		dbHelper = new DbHelper(mContext);

		mActiveSpeedWarningsList = new SpeedWarningDatabase(mContext,mSpeedUnit).getAllActiveSpeedWarnings(Preferences.ProfileId);
    }
    
    // Chooses the unit set from the resource id: kph and kts each set their own speed factor,
    // distance factor and labels, and every other value takes the mph set.
    GPSDatabase(Context CurrentContext,int speedUnits) 
    {
        mContext = CurrentContext;                
        mSpeedUnit = speedUnits;
        
        if (mSpeedUnit == R.string.kph)
        {
        	mSpeedUnitString = mContext.getResources().getString(R.string.kphSpeedUnit);
        	mConvFactor = constantValues.KPH_CONVERSION;
        	mDistanceConvFactor = constantValues.KILOMETER_CONVERSION;
        	mDistanceUnit = "km";
        }
        else if (mSpeedUnit == R.string.kts)
        {
        	mSpeedUnitString = mContext.getResources().getString(R.string.ktsSpeedUnit);
        	mConvFactor = constantValues.KTS_CONVERSION;
        	mDistanceConvFactor = constantValues.NM_CONVERSION;
        	mDistanceUnit = "nmi";
        }
        else
        {
            mSpeedUnitString = mContext.getResources().getString(R.string.mphSpeedUnit);
        	mConvFactor = constantValues.MPH_CONVERSION;
        	mDistanceConvFactor = constantValues.MILE_CONVERSION;
        	mDistanceUnit = "mi";
        }
        
		dbHelper = new DbHelper(mContext);

		// Runs after mSpeedUnit is set, so the warning database receives the chosen unit.
		mActiveSpeedWarningsList = new SpeedWarningDatabase(mContext,mSpeedUnit).getAllActiveSpeedWarnings(Preferences.ProfileId);
    }
    
    // Releases the handle obtained in open; only SQLException is caught.
    public void close()
    {
        try
        {
           	db.close();
        }
    	catch(SQLException ex)
    	{ }
    }
    
    // getWritableDatabase runs onCreate or onUpgrade on first use; if it throws, db keeps its
    // previous value and the failure is silent.
    public void open()
    {
        try
        {
        	db = dbHelper.getWritableDatabase();
        }
    	catch(SQLException ex)
    	{ }
    }
    
    // Both ids are bound as arguments, so only points matching that exact route and profile are
    // removed; the success toast shows even when no row matched.
    public void deleteRoute(String RouteId, String ProfileId)
    {
    	try
    	{
    		String SQL = "DELETE FROM " + TABLE_NAME + " WHERE " + colRouteId + " = ? AND " + colProfileId + " = ?";
    		db.execSQL(SQL, new Object[] { RouteId, ProfileId });
    		misc.makeLongToast(mContext,R.string.LogDataDeleted);    		 		
    	}
    	catch(Exception ex)
    	{
    		misc.makeLongToast(mContext,R.string.ErrorDeleteRouteData);     		
    	}
    }

    // Removes every route of the profile in one statement; a null ProfileId is concatenated as "=
    // null", which SQL never treats as true, so nothing is deleted. ShowMsg controls only the
    // success toast, and the error toast always shows.
    public void deleteAllRoutes(Integer ProfileId, boolean ShowMsg)
    {
    	try
    	{
    		// Delete all routes for the given user profile
    		String SQL = "DELETE FROM " + TABLE_NAME + " WHERE " + colProfileId + " = " + ProfileId;
    		db.execSQL(SQL);
    		if (ShowMsg)
    			misc.makeLongToast(mContext,R.string.DeleteLogDataSuccess);     		
    		 		
    	}
    	catch(Exception ex)
    	{
    		misc.makeLongToast(mContext,R.string.ErrorDeleteLogData);         		
    	}
    }
      
    // With OPEN, returns a view intent aimed at a fixed external activity named by package and
    // class; with any other action, returns a share intent. Both grant read access so the receiver
    // can open the FileProvider URI.
    @SuppressLint("Range")
	public Intent exportKML(int RouteId, int ProfileId, action Action)
    {
        // The KML file is written before the action is checked, so both branches share it. A route
        // with no points, or a file that could not be written, yields an empty URI and no intent.
        Uri kmlUri = generateKMLExportUri(RouteId, ProfileId);
        // generateKMLExportUri returns Uri.parse("") to mean that no file was produced, so an
        // empty string form is its signal.
        if (kmlUri.toString().isEmpty())
            return null;
        
        if (Action == action.OPEN)
        {
            // NEW_TASK lets this intent start from a non-activity context, and the read grant
            // covers the content URI passed as data.
            return new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                		| Intent.FLAG_ACTIVITY_CLEAR_TOP 
                		| Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setClassName("com.google.earth", "com.google.earth.EarthActivity")
                .setDataAndType(kmlUri,"application/vnd.google-earth.kml+xml"); 
        }
        
        // The share variant leaves the choice of target to the system; the KML type lets receivers
        // filter on it.
        return new Intent(Intent.ACTION_SEND)
                .setType("application/vnd.google-earth.kml+xml")
                .putExtra(Intent.EXTRA_STREAM, kmlUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    
    // Writes the route as a GPX 1.0 track with one trkpt per row and returns an unlaunched
    // ACTION_SEND intent carrying the file's content URI. It returns null after a toast when there
    // are no rows, and returns null when writing or URI creation throws.
    @SuppressLint({ "Range", "SimpleDateFormat" })
	public Intent exportGPX(int RouteId, int ProfileId)
    {
    	Cursor trk = null;
    	Intent intent = null;
    	
    	File externalFile = null;
    	FileWriter fwriter = null;
    	BufferedWriter out = null;
    	Uri CSVFile = null;   	
    	float Heading;   	   	   	
    	float Speed;
    	float Elevation;
    	int Longitude;
    	int Latitude;
    	String Date;
    	Calendar cal = null;
		// The file name is stamped to the second, so two GPX exports in the same second reuse the
		// same name and the later one overwrites the earlier.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    	
    	// A RouteId of 0 or less makes getRoute return every point of the profile, and all those
    	// points then go into one track segment.
    	trk = getRoute(RouteId, ProfileId);
    	
    	// getRoute gives null when its query throws, and moveToFirst is false when no rows match;
    	// both cases take the else branch.
    	if (trk != null && trk.moveToFirst())
    	{
    		try
    		{
    			cal = Calendar.getInstance();

            	// Export files are written under files/routes and shared through the FileProvider
            	File folder = new File(mContext.getFilesDir(), "routes");      
        		if (!folder.exists())
        		{
            		folder.mkdir();
        		}	             
        		
        		externalFile = new File(folder, "digihudpro_export_" + sdfDate.format(cal.getTime()) + ".gpx");   	    		
        					
				fwriter = new FileWriter(externalFile);
	    		out = new BufferedWriter(fwriter);	    					
              
	    		out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
	    		out.write("<gpx version=\"1.0\" creator=\"DigiHUD Pro App for Android\">");
	    		out.write("<name />");
	    		out.write("<desc />");
	    		out.write("<author>DigiHUD Pro app for Android</author>");
	    		out.write("<email><![CDATA[prosupport@vendor.example]]></email>");
	    		out.write("<trk>\n");    		
	    		out.write("<number>1</number>");
	    		out.write("<trkseg>");	    			
	    		
    			do
    			{
    				// Scaling by 1E6 and casting to int truncates toward zero at six decimals:
    				// 51.50745678 becomes 51507456 and prints back as 51.507456; 180 degrees
    				// scales to 180000000, which fits an int.
    				Latitude = (int)(trk.getDouble(trk.getColumnIndex(colLatitude)) * 1E6);
    				Longitude = (int)(trk.getDouble(trk.getColumnIndex(colLongitude)) * 1E6);
    				Heading = trk.getFloat(trk.getColumnIndex(colHeading));
    				Speed = trk.getFloat(trk.getColumnIndex(colSpeed));
    				// getRoute returns datetime as epoch milliseconds in whole seconds, so .SSS is
    				// always 000. The offset, such as +01:00, is the device time zone.
    				cal.setTimeInMillis(trk.getLong(trk.getColumnIndex(colTime)));
    				Date = longDateFormat.format(cal.getTime());
    				Elevation = trk.getFloat(trk.getColumnIndex(colElevation));
    										
    				// An int divided by the double 1E6 gives a double, and string concatenation of
    				// a double always uses a dot, whatever the locale.
    				out.write("<trkpt lat=\"" + Latitude / 1E6
    									+ "\" lon=\"" + Longitude / 1E6 + "\">");
					out.write("<ele>" + Elevation + "</ele>");
					out.write("<time>" + Date + "</time>");
					out.write("<course>" + Heading + "</course>");
					// GPX speed is in metres per second.
					out.write("<speed>" + twoDPPoint.format(Speed) + "</speed>");
					// The name holds the converted speed truncated to a whole number with the unit
					// label attached without a space, whereas the desc line puts a space between
					// them.
					out.write("<name>" + (int)(Speed * mConvFactor) + mSpeedUnitString + "</name>\n");
					out.write("<desc><![CDATA[Date: " + Date
							+ "<br />Longitude: " + Longitude / 1E6
							+ "<br />Latitude: " + Latitude / 1E6
							+ "<br />Speed: " + ((int)(Speed * mConvFactor) + " " + mSpeedUnitString)
							+ "<br />Heading: " + (int)Heading + " degrees"
							+ "<br />Elevation: " + Elevation + "m"
    						+ "]]></desc>\n"); 					
					out.write("</trkpt>");
    			} while (trk.moveToNext());
    			// The cursor is finished once the loop ends, so it is closed before the closing
    			// tags are written.
    			trk.close();
    			
    			out.write("</trkseg>\n");
    			out.write("</trk>\n"); 	    			    			
    			out.write("</gpx>\n");
    			out.close();
    			fwriter.close();
    			
    			// getUriForFile throws unless the authority matches a provider declared in the
    			// manifest whose paths cover files/routes; that exception lands in the catch below
    			// and the method returns null.
    			CSVFile = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.content_provider), externalFile);
    			// The intent is only created here; its type, stream and flags are set in the next
    			// block.
    			intent = new Intent(Intent.ACTION_SEND);
    		}
    		catch(Exception ex)
    		{
    			// trk cannot be null here, because this branch is entered only after the cursor
    			// moved to its first row.
    			trk.close();
    			// The writer is closed on a failed write as well.
    			try { if (out != null) out.close(); } catch (IOException ignored) { }
    			return null;      			
    		}
    		
    		// intent is non-null here, since every failing path of the block above has already
    		// returned.
    		try
    		{
	    		intent.setType("text/xml");
	    		intent.putExtra(Intent.EXTRA_STREAM, CSVFile);
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	
    		}
    		catch(Exception ex)
    		{
    			// An exception at this point means we can't send a URI to the chooser
    			// so fall back to what we have.            			
    		}
    	}
    	else
    	{
    		// No rows returned  		
    		if (trk != null) trk.close();
    		misc.makeLongToast(mContext,R.string.NoLogData);    		
    		intent = null;
    	}
    	
    	return intent;
    }
    
    // Writes a header row, then one fully quoted CSV row per point, with speed and distance
    // converted to the chosen unit and elevation left in metres. It returns an ACTION_SEND intent
    // with the file's content URI, or null when there are no rows or when writing throws.
    @SuppressLint({ "Range", "SimpleDateFormat" })
	public Intent exportCSV(int RouteId, int ProfileId)
    {
    	Cursor trk = null;
    	Intent intent = null;
    	File externalFile = null;
    	FileWriter fwriter = null;
    	BufferedWriter out = null;
    	Uri CSVFile = null;   	
    	float Heading;
    	float Speed;
    	float Distance;
    	float Elevation;
    	int Longitude;
    	int Latitude;
    	int Accuracy;
    	String Date;
    	Calendar cal = null;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		// Z writes the offset as +0100, unlike the XXX form +01:00 used by the GPX and KML
		// exports.
		SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    	
    	trk = getRoute(RouteId, ProfileId);
    	
    	if (trk != null && trk.moveToFirst())
    	{
    		try
    		{
            	// Export files are written under files/routes and shared through the FileProvider
            	File folder = new File(mContext.getFilesDir(), "routes");      
        		if (!folder.exists())
        		{
            		folder.mkdir();
        		}	       
            	
        		cal = Calendar.getInstance();         		
        		// As with GPX, the name is stamped to the second, so two CSV exports in the same
        		// second share one file name.
        		externalFile = new File(folder, "digihudpro_export_" + sdfDate.format(cal.getTime()) + ".csv");   	    		
        					
           	    fwriter = new FileWriter(externalFile);
	    		out = new BufferedWriter(fwriter);	    					
              
	    		// The header's column order has to match the order of the writes in the loop
	    		// below.
	    		out.write("\"RouteId\",\"Latitude\",\"Longitude\",\"DateTime\",\"Heading\",\"Speed\",\"Distance\",\"Elevation\",\"Accuracy\"\n");    		 
    			
    			do
    			{
    				Latitude = (int)(trk.getDouble(trk.getColumnIndex(colLatitude)) * 1E6);
    				Longitude = (int)(trk.getDouble(trk.getColumnIndex(colLongitude)) * 1E6);
    				Heading = trk.getFloat(trk.getColumnIndex(colHeading));
    				Speed = trk.getFloat(trk.getColumnIndex(colSpeed));
    				cal.setTimeInMillis(trk.getLong(trk.getColumnIndex(colTime)));
    				Date = longDateFormat.format(cal.getTime());
    				Elevation = trk.getFloat(trk.getColumnIndex(colElevation));   	
    				// The cast truncates, so an accuracy of 7.9 is written as 7.
    				Accuracy = (int)(trk.getDouble(trk.getColumnIndex(colAccuracy)));
    				Distance = trk.getFloat(trk.getColumnIndex(colDistance));
    										    										
					// The first column repeats the RouteId argument on every row instead of
					// reading the row's routeId column.
					out.write("\"" + RouteId + "\",");
					out.write("\"" + Latitude / 1E6 + "\",");
					out.write("\"" + Longitude / 1E6 + "\",");					
					out.write("\"" + Date + "\",");					
					out.write("\"" + Heading + "\",");
					// Values formatted with the locale-dependent twoDP are quoted, so a decimal
					// comma cannot split the field.
					out.write("\"" + twoDP.format(Speed * mConvFactor) + "\",");
					out.write("\"" + twoDP.format(Distance / mDistanceConvFactor) + "\",");
					// Elevation in Metres
					out.write("\"" + Elevation + "\",");
					out.write("\"" + Accuracy + "\"\n");
    			} while (trk.moveToNext());
    			trk.close();
    			
    			out.close();
    			fwriter.close();   
    			
    			CSVFile = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.content_provider), externalFile);
    			intent = new Intent(Intent.ACTION_SEND);
    		}
    		catch(Exception ex)
    		{
    			trk.close();
    			// The writer is closed on a failed write as well.
    			try { if (out != null) out.close(); } catch (IOException ignored) { }
    			return null;      			
    		}
    		
    		try
    		{
	    		intent.setType("text/csv");
	    		intent.putExtra(Intent.EXTRA_STREAM, CSVFile);
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);		    		
    		}
    		catch(Exception ex)
    		{
       			// An exception at this point means we can't send a URI to the chooser
    			// so fall back to what we have.      			
    		}
    	}
    	else
    	{
    		// No rows returned
    		if (trk != null) trk.close();
			misc.makeLongToast(mContext,R.string.NoLogData);    		 		
    		intent = null;
    	}
    	
    	return intent;
    }
        
    // No datetime or pointId is supplied: the table sets datetime to SQLite's current UTC
    // timestamp and pointId by autoincrement, and getRoute orders by that id. A SQLiteException is
    // swallowed, so a point that fails to insert is dropped without notice.
    public void insertRow(int RouteId, float Latitude, float Longitude, float Speed, 
			float Distance, float Elevation, float Heading, float Accuracy, String Provider, Integer ProfileId)	
	{
		try
		{
			final ContentValues values = new ContentValues();
			values.put(colRouteId, RouteId);
			values.put(colLatitude, Latitude);
			values.put(colLongitude, Longitude);
			values.put(colSpeed, Speed);
			values.put(colDistance, Distance);
			values.put(colElevation, Elevation);
			values.put(colHeading, Heading);
			values.put(colAccuracy, Accuracy);
			values.put(colProvider, Provider);
			values.put(colProfileId, ProfileId);
			
			db.insert(TABLE_NAME, null, values);	
		}
		catch (SQLiteException ex)
		{ 			
		}		
	}
    
    // Builds one map per route of the profile, ordered by routeId, holding start and finish times,
    // the largest stored distance and reverse-geocoded start and finish addresses. An exception
    // outside the geocoding try stops the loop, and the method returns the maps added so far,
    // which may be an empty list.
    @SuppressLint("SimpleDateFormat")
	public ArrayList<HashMap<String, String>> getAllRoutesSummary(Integer ProfileId)	
	{		
		// Show a list of all routes with basic data etc		
		final ArrayList<HashMap<String, String>> locationList = new ArrayList<HashMap<String, String>>();
		
		try
		{
			// Result columns by index: 0 profileId, 1 routeId, 2 and 3 the earliest and latest
			// datetime as epoch ms, 4 the largest distance, and 5 to 8 the latitude and longitude
			// of the earliest and latest point. The reads below use these indices, so the select
			// order must stay as it is.
			String SQL = "SELECT a." + colProfileId + ", a." + colRouteId + ", " 
			+ "(strftime('%s', min(a." + colTime + ")) * 1000), "
			+ "(strftime('%s', max(a." + colTime + ")) * 1000), "
			+ "max(" + colDistance + "), "		
			
			+ "(select " + colLatitude + " from " + TABLE_NAME + " b WHERE b." 
			+ colRouteId + " = a." + colRouteId + " AND b." + colProfileId + " = " + ProfileId 
			+ " ORDER BY " + colTime
			+ " LIMIT 1) 'firstLat', "
			
			+ "(select " + colLongitude + " from " + TABLE_NAME + " c WHERE c." 
			+ colRouteId + " = a." + colRouteId + " AND c." + colProfileId + " = " + ProfileId 
			+ " ORDER BY " + colTime
			+ " LIMIT 1) 'firstLong', "
			
			+ "(select " + colLatitude + " from " + TABLE_NAME + " d WHERE d." 
			+ colRouteId + " = a." + colRouteId + " AND d." + colProfileId + " = " + ProfileId 
			+ " ORDER BY " + colTime + " DESC"
			+ " LIMIT 1) 'lastLat', "
			
			+ "(select " + colLongitude + " from " + TABLE_NAME + " e WHERE e." 
			+ colRouteId + " = a." + colRouteId + " AND e." + colProfileId + " = " + ProfileId 
			+ " ORDER BY " + colTime + " DESC"
			+ " LIMIT 1) 'lastLong' "
			
			+ " FROM " + TABLE_NAME + " a "
			+ " WHERE a." + colProfileId + " = " + ProfileId		
			+ " GROUP BY a." + colRouteId		
			+ " ORDER BY a." + colRouteId;		
			
			// Each correlated subquery sorts the route's points by datetime and takes one row,
			// ascending for the start and descending for the finish; points logged in the same
			// second tie, and any one of the tied rows may be chosen.
			Cursor cursor = db.rawQuery(SQL, null);
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat longDateFormat = new SimpleDateFormat("d MMM yyyy HH:mm");  
			Geocoder gc;
			List<Address> address;  
			double fLat;
			double fLng;
			double eLat;		
			double eLng;
			
			if (cursor.moveToFirst()) 
			{			
				do 
				{
					final HashMap<String, String> map = new HashMap<String, String>();
													
					map.put("profileId", cursor.getString(0));
					map.put("routeId", cursor.getString(1));				
					
					// The stamps are UTC epoch milliseconds; Calendar and SimpleDateFormat show
					// them in the device time zone.
					cal.setTimeInMillis(cursor.getLong(2)); // Using 2 for start datetime
					map.put("startTime", longDateFormat.format(cal.getTime()));				
					
					cal.setTimeInMillis(cursor.getLong(3)); // Using 3 for finish datetime
					map.put("finishTime", longDateFormat.format(cal.getTime()));				
					
					// The largest distance is converted to the chosen unit, and the label is
					// attached without a space, for example 12.35km.
					map.put("distance", twoDP.format(cursor.getFloat(4) / mDistanceConvFactor) + mDistanceUnit);	
					
					try
					{
						// Addresses are looked up only with a network connection; otherwise both
						// addresses get the unavailable text.
						if (misc.isNetworkConnected(mContext))
						{
							// The English locale makes the returned address lines English.
							// getFromLocation is a blocking call, and it runs twice per route, so
							// this method's running time grows with the number of routes.
							gc = new Geocoder(mContext, Locale.ENGLISH);
							
							fLat = cursor.getDouble(5);
							fLng = cursor.getDouble(6);
							address = gc.getFromLocation(fLat, fLng, 1);						
																	
							// A null or empty result falls back to the unavailable text; otherwise
							// the first line of the first address is used.
							if (address == null || address.size() <= 0)
								map.put("startAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
							else
								map.put("startAddress", address.get(0).getAddressLine(0));										
							
							eLat = cursor.getDouble(7);
							eLng = cursor.getDouble(8);										
							address = gc.getFromLocation(eLat, eLng, 1);
							
							if (address == null || address.size() <= 0)
								map.put("finishAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
							else
								map.put("finishAddress", address.get(0).getAddressLine(0));						
						}
						else
						{
							map.put("startAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
							map.put("finishAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
						}
					}
					catch(IOException ex)
					{
						// Only an IOException from a lookup is handled here, and it sets both
						// fallback texts; any other exception reaches the outer catch and ends the
						// whole loop.
						map.put("startAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
						map.put("finishAddress", mContext.getResources().getString(R.string.loggingAddressUnavailable));
					}				
					
				    locationList.add(map);
				   				   							
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch(Exception ex)
		{
		}
		return locationList;
	}
    	    
    // Returns all point columns for the profile, ordered by pointId (that is, by insertion order),
    // with datetime rewritten as epoch milliseconds; the exporters read the columns by name. A
    // RouteId above 0 narrows the result to that route, and 0 or less keeps all routes. It returns
    // null if the query throws, and the caller owns the cursor and must close it.
    private Cursor getRoute(int RouteId, int ProfileId)
    {
    	try
    	{
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(colPointId);
			sql.append(" AS ");
			sql.append(colPointId);						
			sql.append(", ");
			sql.append(colRouteId);
			sql.append(", ");
			sql.append(colLatitude);
			sql.append(", ");
			sql.append(colLongitude);
			// strftime('%s') drops fractional seconds, so every value returned is a multiple of
			// 1000.
			sql.append(", (strftime('%s', ");
			sql.append(colTime);
			// strftime with seconds multiplied by 1000 to make unix timestamp to ms 
			sql.append(") * 1000)");	  
			// Aliasing the expression back to datetime lets callers keep using
			// getColumnIndex(colTime).
			sql.append(" AS ");
			sql.append(colTime);
			sql.append(", ");
			sql.append(colSpeed);
			sql.append(", ");
			sql.append(colDistance);
			sql.append(", ");
			sql.append(colElevation);
			sql.append(", ");
			sql.append(colHeading);
			sql.append(", ");
			sql.append(colAccuracy);
			sql.append(", ");
			sql.append(colProvider);
			sql.append(" FROM ");
			sql.append(TABLE_NAME);
			sql.append(" WHERE ");
			sql.append(colProfileId);
			sql.append(" = ");
			sql.append(ProfileId);			
			
			if (RouteId > 0)
			{
				sql.append(" AND ");
				sql.append(colRouteId);
				sql.append(" = ");
				sql.append(RouteId);	
			}

			sql.append(" ORDER BY ");
			sql.append(colPointId);			
			return db.rawQuery(sql.toString(), null);	 
    	}
    	catch(Exception ex)
    	{
    		return null;
    	}    	
    }
    
    // Writes a KML document with one Placemark per point: the first is marked as the start, the
    // last as the finish with its distance, and the others are tinted by the speed warnings and
    // rotated by heading. It returns the file's FileProvider URI, or an empty Uri when there are
    // no rows or writing throws.
    @SuppressLint("Range")
	private Uri generateKMLExportUri(int RouteId, int ProfileId)
    {   	
    	Cursor trk = null;
    	Uri expFile;
    	Calendar cal = Calendar.getInstance();
    	File externalFile = null;
    	FileWriter fwriter = null;
    	BufferedWriter out = null;
    	float Heading;
    	float Speed;
    	float Distance;
    	float Elevation;
    	int Longitude;
    	int Latitude;
    	String Date;
    	int Accuracy;
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    	
    	// This is returned unchanged when the route has no points or the file cannot be written.
    	expFile = Uri.parse("");    	
    	
    	trk = getRoute(RouteId, ProfileId);
    	
    	if (trk != null && trk.moveToFirst())
    	{
        	// Export files are written under files/routes and shared through the FileProvider
        	File folder = new File(mContext.getFilesDir(), "routes");          		
    		if (!folder.exists())        		
    			folder.mkdir();
    	            		        		        		
    		// The name is stamped to the second, so two KML exports in the same second write the
    		// same file.
    		externalFile = new File(folder, "digihudpro_export_" + sdfDate.format(cal.getTime()) + ".kml");   	
    		
    		try {
				fwriter = new FileWriter(externalFile);					
	    		out = new BufferedWriter(fwriter);				
				
    			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    			// The gx namespace has to be declared for the gx:headingMode element written for
    			// the middle points.
    			out.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">");
    			out.write("<Document>");
    			out.write("<name>DigiHUD Pro for Android log file</name>");
    			
    			// A shared style that every Placemark references through styleUrl; the inline
    			// Style in each Placemark layers the icon, colour or heading on top of it.
    			out.write("<Style id=\"def_arrow\">");
    			out.write("<IconStyle>");
    			out.write("<Icon>http://vendor.example/blog/wp-content/uploads/2020/06/track_arrow.png</Icon>");
    			out.write("</IconStyle>");	    			
    			out.write("</Style>");
    			
    			do
    			{	    				
    				Latitude = (int)(trk.getDouble(trk.getColumnIndex(colLatitude)) * 1E6);
    				Longitude = (int)(trk.getDouble(trk.getColumnIndex(colLongitude)) * 1E6);
    				Heading = trk.getFloat(trk.getColumnIndex(colHeading));
    				Speed = trk.getFloat(trk.getColumnIndex(colSpeed));
    				Accuracy = (int)(trk.getDouble(trk.getColumnIndex(colAccuracy)));
    				Distance = trk.getFloat(trk.getColumnIndex(colDistance));
    				cal.setTimeInMillis(trk.getLong(trk.getColumnIndex(colTime)));
    				Date = longDateFormat.format(cal.getTime());
    				Elevation = trk.getFloat(trk.getColumnIndex(colElevation));
    										
    				out.write("<Placemark>");
    				
    				// On a one-point route the only row counts as first, so it is named Start and
    				// never Finish.
    				if (trk.isFirst())
    					out.write("<name>Start</name>");
    				else if (trk.isLast())
    					out.write("<name>Finish. Distance " + twoDP.format(Distance / mDistanceConvFactor) + mDistanceUnit + "</name>");
    				else
    					out.write("<name>" + (int)(Speed * mConvFactor) + mSpeedUnitString + "</name>");
    				
    				out.write("<styleUrl>#def_arrow</styleUrl>");
    				
    				out.write("<Style>");
    				out.write("<IconStyle>");
    				if (trk.isFirst())
    					out.write("<Icon>http://maps.google.com/mapfiles/kml/paddle/go.png</Icon>");
    				else if (trk.isLast())
    					out.write("<Icon>http://maps.google.com/mapfiles/kml/paddle/stop.png</Icon>");	    					    			
    				else
    				{
    					// Colour to speed and add heading tag	    					
    					// Heading is expressed in degrees clockwise from North
    					// Rotation of the icon in degrees clockwise about the Z axis.
    					final speedWarningCheck speedChk = new speedWarningCheck(mActiveSpeedWarningsList,Speed * mConvFactor);
    					// The check receives the converted speed, so warning thresholds are
    					// compared in the chosen unit; when no warning triggers, a fixed default
    					// colour string is written.
    					out.write("<color>" + (speedChk.warningTriggered() ? colours.colorAsKMLString(speedChk.warningFilterColor()) : "ccffff00") + "</color>");
    					// Adds 180 degrees and keeps the result within 0 to 360: a heading of 90
    					// gives 270, 270 gives 180 - 90 = 90, 180 gives 0, and 0 gives 180.
    					out.write("<heading>" + (Heading < 180 ? (int)(180 + Heading) : ((int)(180 - (360 - Heading)))) + "</heading>"
    						+ "<gx:headingMode>worldNorth</gx:headingMode>");
    				}
    				out.write("</IconStyle>");	    				
    				out.write("</Style>");
    				
    				// CDATA lets the br tags pass through without XML escaping.
    				out.write("<description><![CDATA[Date: " + Date 
    						+ "<br />Longitude: " + Longitude / 1E6
    						+ "<br />Latitude: " + Latitude / 1E6
    						+ "<br />Speed: " + twoDP.format(Speed * mConvFactor) + " " + mSpeedUnitString
    						+ "<br />Distance: " + twoDP.format(Distance / mDistanceConvFactor) + mDistanceUnit 
    						+ "<br />Heading: " + (int)Heading + " degrees"	
    						+ "<br />Elevation: " + twoDP.format(Elevation) + "m"
    						+ "<br />Accuracy: ~" + Accuracy + "m"
    						+ "]]></description>");
    				out.write("<ExtendedData><Data name=\"speed\"><value>" + twoDP.format(Speed * mConvFactor) + " " + mSpeedUnitString + "</value></Data>"
    						+ "<Data name=\"heading\"><value>" + (int)Heading + "</value></Data></ExtendedData>");
    				out.write("<TimeStamp><when>" + Date + "</when></TimeStamp>");

    				out.write("<Point>");
    				// KML coordinates are longitude, latitude, altitude in that order; twoDPPoint
    				// keeps a dot, so a comma-decimal locale cannot add extra commas to the tuple.
    				out.write("<coordinates>" + Longitude / 1E6 + "," + Latitude / 1E6 + "," + twoDPPoint.format(Elevation) + "</coordinates>");
    				out.write("</Point>");

    				out.write("</Placemark>");
    				
    			} while (trk.moveToNext());
    			
    			out.write("</Document>");
    			out.write("</kml>");
			
				out.close();
				fwriter.close();
			} catch (Exception e) {
				// A file that could not be written is not handed on.
				trk.close();
				// Returns the empty Uri, so exportKML returns null; the partly written file is
				// left in the folder.
				try { if (out != null) out.close(); } catch (IOException ignored) { }
				return expFile;
			}							    			    			
			// Reached only when the writer closed without an exception.
			trk.close();

            // Uses the same provider authority as the other exports; this call sits outside the
            // try, so an exception from it propagates to the caller.
            expFile = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.content_provider), externalFile);
    	}
    	else
    	{
    		// No rows returned 
    		if (trk != null) trk.close();
    		// The toast is shown here, so when exportKML returns null for a route without points,
    		// the user has already seen a message.
    		misc.makeLongToast(mContext,R.string.NoLogData);    		
    	}
    	
   		return expFile;
    }
         
    // A non-static inner class, so it reads the outer instance's table and column name fields.
    private class DbHelper extends SQLiteOpenHelper 
    {
 
        DbHelper(Context context) 
        {
            super(context, CONST_DATABASE_NAME, null, CONST_DATABASE_VERSION);
        }
 
        /**
         * Runs only when the database file does not exist yet; a fresh install gets profileId from
         * the start and never passes through onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	// colTime defaults to the current datetime when a point is inserted
        	db.execSQL("CREATE TABLE " + TABLE_NAME + " (" 
        			+ colPointId + " integer primary key autoincrement, "  
        			+ colRouteId + " INTEGER, "
        			+ colLatitude + " REAL not null, "
        			+ colLongitude + " REAL not null, "
        			+ colSpeed + " REAL not null, "
        			+ colDistance + " REAL not null, "
        			+ colElevation + " REAL not null, "
        			+ colHeading + " REAL not null, "
        			+ colAccuracy + " REAL not null, "
        			+ colProvider + " STRING not null, "	
        			+ colTime + " TIMESTAMP NOT NULL DEFAULT current_timestamp, "
        			+ colProfileId + " INTEGER);");           
        }

 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {  
        	// Versions below 4 had no profileId column; after adding it, every existing row is set
        	// to 1, because a null profileId would match no profile-scoped query.
        	if (oldVersion < 4)
        	{        		
        		// Existing points are assigned to the first profile
        		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colProfileId + " INTEGER");
        		final ContentValues values = new ContentValues();
        		values.put(colProfileId, 1);
        		db.update(TABLE_NAME, values, null, null);
        	}        	        	
        } // Method is called during an upgrade of the database, e.g. if you increase the database version
    }
    
}
