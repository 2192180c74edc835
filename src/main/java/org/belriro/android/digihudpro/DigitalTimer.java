/*
 * Tracks GPS fixes for whichever of three screens built it, and ticks the main HUD's clock once a
 * second. The constructor gets the LocationManager and builds a location listener, a GNSS status
 * callback and an NMEA listener, then registers them when location permission is granted. Each fix
 * updates shared Preferences fields: speed, distances, trip meters, odometer, average and top
 * speeds. It may also write a database row on a background thread, and it always notifies the
 * owning screen. GGA sentences take over the altitude reading while moving. run() drives the clock
 * until interrupted, then unregisters the listeners and drops the owner references.
 */
package org.belriro.android.digihudpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.Permission;
import org.belriro.android.digihudpro.helpers.Preferences;
import org.belriro.android.digihudpro.helpers.misc;

public class DigitalTimer implements Runnable {

    private DigiHUDProActivity mDigiHUDProActivity = null;
    private StatsActivity mStatsActivity = null;
    private FloatingWindow mFloatingWindow = null;

    /**
     * Position of the altitude value in a GGA sentence split on commas, with the leading $..GGA
     * tag at position 0.
     */
    private static final int altitude_alt_id = 9;
    /**
     * Metres summed over every moving fix since construction and not reset anywhere in this class,
     * so each logged row carries the running total; while it is still 0 the next moving fix is
     * logged regardless of interval.
     */
    float mDistanceThisLoggingSession = 0;
    private float mThisDistance = 0;
    private LocationManager mLocationManager = null;
    private LocationListener mLocationListener = null;

    private GpsStatus.NmeaListener mNmeaLs = null;

    private OnNmeaMessageListener mNewNmeaLs = null;

    private Method addNmeaListenerMethod = null;
    private Method removeNmeaListenerMethod = null;

    private GPSDatabase gpsSDatabase = null;

    /**
     * GPS time of the previous fix in ms. It starts at the construction wall-clock time, so the
     * first interval and the last-known-fix distance check are measured from when this object was
     * made.
     */
    long mLatestTime = System.currentTimeMillis();
    long mWorkingTime = System.currentTimeMillis();
    /**
     * Static, so once any instance reads a GGA altitude, location-based altitude is ignored by
     * every instance; nothing in this class sets it back to false.
     */
    private static boolean hasNMEAAltitude = false;
    private GnssStatus.Callback mGnssStatusCallback;

    /**
     * Each constructor stores exactly one owner and starts GPS at once; every dispatch below
     * checks the owners in the order HUD, stats, floating window.
     */
    DigitalTimer(DigiHUDProActivity digiHUDProActivity) {
        mDigiHUDProActivity = digiHUDProActivity;
        if (mStatsActivity != null)
            mStatsActivity = null;
        if (mFloatingWindow != null)
            mFloatingWindow = null;
        initGPSUpdates(mDigiHUDProActivity);
    }

    DigitalTimer(StatsActivity statsActivity) {
        mStatsActivity = statsActivity;
        if (mDigiHUDProActivity != null)
            mDigiHUDProActivity = null;
        if (mFloatingWindow != null)
            mFloatingWindow = null;
        initGPSUpdates(mStatsActivity);
    }

    DigitalTimer(FloatingWindow floatingWindow) {
        mFloatingWindow = floatingWindow;
        if (mDigiHUDProActivity != null)
            mDigiHUDProActivity = null;
        if (mStatsActivity != null)
            mStatsActivity = null;
        initGPSUpdates(mFloatingWindow);
    }

    /**
     * Altitude is taken only while moving. For a sentence like
     * "$GPGGA,t,lat,N,lon,E,1,08,0.9,545.4,M,...", splitting on commas gives items[9] = "545.4". A
     * short sentence, an empty field or an unparsable number ends in the swallowed exception, and
     * the old altitude is left in place.
     */
    private void HandleNMEAMessage(String nmeaMessage)
    {
        try {
            // Use regex to detect any NMEA 0183 GGA sentences coming in (Global Positioning System Fix Data)
            Pattern pattern;
            Matcher matcher;

            String regex = "^\\$[A-Z][A-Z]GGA*"; // Search sentence for uppercase character, uppercase character, GGA-pattern
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(nmeaMessage);
            if (matcher.find()) {
                String[] items = nmeaMessage.split(",");
                if (!items[altitude_alt_id].equals("")) {
                    if (Preferences.Moving)
                    {
                        hasNMEAAltitude = true;
                        Preferences.AltitudeReading = Float.parseFloat(items[altitude_alt_id]);
                    }
                }

            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Asks the permission helper about the current owner; with no owner set it returns true.
     */
    private boolean hasLocationPermission()
    {
        if (mDigiHUDProActivity != null) {
            return Permission.CheckLocationPermission(mDigiHUDProActivity);
        } else if (mStatsActivity != null) {
            return Permission.CheckLocationPermission(mStatsActivity);
        } else if (mFloatingWindow != null) {
            return Permission.CheckLocationPermission(mFloatingWindow);
        }
        return true;
    }

    /**
     * The context argument only selects which owner supplies the LocationManager, and the logging
     * thread later uses it to open the database. Any exception on the way shows a toast, and
     * listeners may then be built but not registered.
     */
    @SuppressLint("MissingPermission")
    private void initGPSUpdates(Context context)
    {
        try {
            if (context instanceof DigiHUDProActivity) {
                mLocationManager = (LocationManager) mDigiHUDProActivity.getSystemService(Context.LOCATION_SERVICE);
            } else if (context instanceof StatsActivity) {
                mLocationManager = (LocationManager) mStatsActivity.getSystemService(Context.LOCATION_SERVICE);
            } else if (context instanceof FloatingWindow) {
                mLocationManager = (LocationManager) mFloatingWindow.getSystemService(Context.LOCATION_SERVICE);
            }

            // Returning here leaves every listener unbuilt and unregistered, so this instance
            // receives no fixes at all.
            if (mLocationManager == null)
                return;

            mGnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {

                    int satsInUseCount = 0;
                    float summedsnr = 0.0f;
                    float avesnr = 0.0f;

                    // Averages carrier-to-noise density over the satellites used in the fix only.
                    // For example, three used satellites at 30, 35 and 40 dB-Hz give 35. With none
                    // in use both results stay 0.
                    int maxSats = status.getSatelliteCount();
                    for (int i = 0; i < maxSats; i++) {
                        if (status.usedInFix(i)) {
                            satsInUseCount++;
                            summedsnr += status.getCn0DbHz(i);
                        }
                    }
                    if (satsInUseCount > 0)
                        avesnr = summedsnr / (float) satsInUseCount;

                    // The timer thread may drop the owners meanwhile, so each one is read once.
                    DigiHUDProActivity hud = mDigiHUDProActivity;
                    StatsActivity stats = mStatsActivity;
                    FloatingWindow window = mFloatingWindow;
                    if (hud != null) {
                        hud.updateGPSUpdated(avesnr, satsInUseCount);
                    } else if (stats != null) {
                        stats.UpdateSatelliteIconStatus(avesnr, satsInUseCount);
                    } else if (window != null) {
                        window.updateGPSStatus(avesnr, satsInUseCount);
                    }
                }

                // Start, first-fix and stop events go only to the HUD; the other owners hear only
                // satellite counts.
                public void onStarted ()
            {
                DigiHUDProActivity hud = mDigiHUDProActivity;
                if (hud != null)
                    hud.updateGPSStarted();
            }

                @Override
                public void onFirstFix(int ttffMillis) {
                    DigiHUDProActivity hud = mDigiHUDProActivity;
                    if (hud != null)
                        hud.updateGPSFirstFix();
                }


                public void onStopped ()
                {
                    DigiHUDProActivity hud = mDigiHUDProActivity;
                    if (hud != null)
                        hud.updateGPSStopped();
                }
            };

            mLocationListener = new LocationListener(){
                // Milliseconds of moving time added since the last database row; it is compared in
                // whole seconds against the logging interval.
                long mLastLoggedInterval = 0;
                private float mLastRawMps = 0;

                @Override
                public void onLocationChanged(Location location) {

                    // The first fix with no earlier location skips all statistics and is only
                    // shown and stored, because a distance and an interval need two fixes.
                    if (Preferences.LatestLocation != null) {
                        // While paused the statistics are skipped, but the tail of this method
                        // still advances LatestLocation and mLatestTime. After resuming, the first
                        // distance and interval count only from the last fix seen while paused, so
                        // paused movement and time are never added.
                        if (!Preferences.Paused) {
                            Preferences.PreviousLocationLat = (float) Preferences.LatestLocation.getLatitude();
                            Preferences.PreviousLocationLong = (float) Preferences.LatestLocation.getLongitude();
                            Preferences.WorkingLocationLat = (float) location.getLatitude();
                            Preferences.WorkingLocationLong = (float) location.getLongitude();
                            Preferences.Provider = location.getProvider();
                            Preferences.Accuracy = location.getAccuracy();
                            Preferences.IsFromMockProvider = location.isFromMockProvider();

                            Preferences.SetCurrentSpeed(location.getSpeed());

                            // Moving is decided from the raw GPS speed before any offset, after it
                            // is converted by ConversionFactor and compared with the minimum
                            // moving speed.
                            Preferences.Moving = (Preferences.CurrentSpeed * Preferences.ConversionFactor > constantValues.MINIMUM_MOVING_SPEED);
                            if (Preferences.Moving) {
                                // Distance is taken before the speed offset, so the offset changes
                                // speed only. Like the time below, it counts only from a fix taken
                                // since this clock started, not from an older last known fix.
                                mThisDistance = Preferences.LatestLocation.getTime() >= mLatestTime ? Preferences.LatestLocation.distanceTo(location) : 0;
                                Preferences.RunningDistance += mThisDistance;
                                // The offset is a percentage of the current speed. For example, 20
                                // with SpeedOffsetPC 5 passes 20 + 0.2 × 5 = 21 to
                                // SetCurrentSpeed.
                                if (Preferences.SpeedOffsetPC != 0.0f)
                                    Preferences.SetCurrentSpeed(Preferences.CurrentSpeed + ((Preferences.CurrentSpeed / 100.0f) * Preferences.SpeedOffsetPC));
                                if (location.hasBearing()) {
                                    Preferences.Bearing = location.getBearing();
                                }
                                // Location altitude is used only until an NMEA GGA altitude has
                                // been seen.
                                if (location.hasAltitude() && !hasNMEAAltitude)
                                    Preferences.AltitudeReading = (float) location.getAltitude();

                                Preferences.TripDistance += mThisDistance;
                                Preferences.TripDistance2 += mThisDistance;
                                Preferences.TripDistance3 += mThisDistance;
                                Preferences.OdometerReading += mThisDistance;

                                // The maxima are tried with the offset-adjusted speed.
                                Preferences.TrySetVMax(Preferences.CurrentSpeed);
                                Preferences.TrySetAlltimeVMax(Preferences.CurrentSpeed);
                            }

                            // Time accrues while moving or, when the moving-average preference is
                            // off, on every fix. Fixes 1000 ms apart add 1000 to both counters.
                            if (Preferences.Moving || !Preferences.MovingAveragePref) {
                                mWorkingTime = location.getTime();
                                Preferences.RunningMillis += (mWorkingTime - mLatestTime);
                                Preferences.ElapsedTimeMillis += (mWorkingTime - mLatestTime);
                                // Metres per second. For example, RunningDistance 1500 over
                                // RunningMillis 300000 gives 1500 / 300 = 5.
                                Preferences.AverageSpeed = Preferences.RunningDistance / (Preferences.RunningMillis / 1000.0f);
                            }

                            // Caps the average at the session and all-time maxima.
                            if (Preferences.AverageSpeed > Preferences.VMax)
                                Preferences.AverageSpeed = Preferences.VMax;
                            if (Preferences.AverageSpeed > Preferences.AllTimeVMax)
                                Preferences.AverageSpeed = Preferences.AllTimeVMax;

                            if (Preferences.Moving) {
                                // mWorkingTime was refreshed just above, because Moving makes that
                                // branch run.
                                mLastLoggedInterval += (mWorkingTime - mLatestTime);
                                mDistanceThisLoggingSession += mThisDistance;
                                // LoggingIntervalSeconds is parsed on every moving fix. With "5"
                                // and 5200 ms accumulated, 5200/1000 = 5 meets it, a row is
                                // written and the counter resets to 0.
                                if (Preferences.Logging && (mDistanceThisLoggingSession == 0.0f || (mLastLoggedInterval/1000) >= Integer.parseInt(Preferences.LoggingIntervalSeconds))) {

                                    // The row holds the Preferences values as they are when the
                                    // thread runs, not when it was started; the database object is
                                    // created once and reused by later logging threads.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Insert GPS values into local DB
                                            if (gpsSDatabase == null)
                                                gpsSDatabase = new GPSDatabase(context);
                                            gpsSDatabase.open();

                                            gpsSDatabase.insertRow(Preferences.RouteId,
                                                    Preferences.WorkingLocationLat,
                                                    Preferences.WorkingLocationLong,
                                                    Preferences.CurrentSpeed,
                                                    mDistanceThisLoggingSession,
                                                    Preferences.AltitudeReading,
                                                    Preferences.Bearing,
                                                    Preferences.Accuracy,
                                                    Preferences.Provider == null ? "" : Preferences.Provider,
                                                    Preferences.ProfileId);
                                            gpsSDatabase.close();
                                        }
                                    }.start();
                                    mLastLoggedInterval = 0;
                                }
                            }
                        }
                    }
                    // Owner failures are swallowed so that the bookkeeping below still runs and
                    // the next fix has a previous location and time.
                    try {
                        if (mDigiHUDProActivity != null) {
                            // The second argument is true when speed rose since the previous
                            // callback.
                            mDigiHUDProActivity.updateLocationValues(Preferences.Moving, (Preferences.CurrentSpeed > mLastRawMps));
                        } else if (mStatsActivity != null) {
                            mStatsActivity.UpdateLocationValues();
                        } else if (mFloatingWindow != null) {
                            mFloatingWindow.setLocationValues((Preferences.CurrentSpeed > mLastRawMps), Preferences.CurrentSpeed * Preferences.ConversionFactor);
                            mFloatingWindow.sendData(FloatingWindow.class, 1, null);
                        }
                    }
                    catch (Exception ex)
                    {

                    }

                    // Runs whether or not the fix was counted, so the next fix always measures
                    // from this one.
                    Preferences.LatestLocation = location;
                    mLatestTime = location.getTime();
                    Preferences.LastLocationLat =(float) location.getLatitude();
                    Preferences.LastLocationLong = (float) location.getLongitude();

                    // Holds this callback's CurrentSpeed, offset included, for the next callback's
                    // comparison.
                    mLastRawMps = Preferences.CurrentSpeed;

                }

                @Override
                public void onProviderDisabled(String provider) {
                    try {
                        if (mDigiHUDProActivity != null)
                            mDigiHUDProActivity.gpsDisabled(R.string.gpsDisabled);
                        else if (mStatsActivity != null)
                            mStatsActivity.GPSDisabled(R.string.gpsDisabled);
                        else if (mFloatingWindow != null)
                            mFloatingWindow.gpsDisabled();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                    try {
                        if (mDigiHUDProActivity != null)
                            mDigiHUDProActivity.gpsEnabled(R.string.gpsEnabled);
                        else if (mStatsActivity != null)
                            mStatsActivity.GPSEnabled(R.string.gpsEnabled);
                        else if (mFloatingWindow != null)
                            mFloatingWindow.gpsEnabled();
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

            };

            // Alert the user when GPS is disabled
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Preferences.ShowGPSDialogPref)
            {
                if (mDigiHUDProActivity != null) {
                    mDigiHUDProActivity.createGpsDisabledAlert();
                } else if (mStatsActivity != null) {
                    mStatsActivity.CreateGpsDisabledAlert();
                } else if (mFloatingWindow != null) {
                    mFloatingWindow.createGpsDisabledAlert();
                }
            }

            // Listener for NMEA messages
            mNewNmeaLs = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String s, long l) {
                    HandleNMEAMessage(s);
                }
            };

            // Without permission the listeners exist but are never registered, so no fixes arrive.
            if (hasLocationPermission())
            {
                // Asks the GPS provider for fixes as often as every 50 ms, with no minimum
                // distance between them.
                if (mLocationManager != null && mLocationListener !=null) {
                    // Subscribe to GPS location updates
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50L, 0.0f, mLocationListener);
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                    mLocationManager.addNmeaListener(mNewNmeaLs);
                    // Seeds the previous location so the first new fix can already show speed
                    // and count time. This may be null.
                    Preferences.LatestLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception ex) {
                if (mDigiHUDProActivity != null)
                    misc.makeShortToast(mDigiHUDProActivity, R.string.locationUpdatesError);
                else if (mStatsActivity != null)
                    misc.makeShortToast(mStatsActivity, R.string.locationUpdatesError);
                else if (mFloatingWindow != null)
                    misc.makeShortToast(mFloatingWindow, R.string.locationUpdatesError);
        }
    }

    /**
     * Only the HUD owner gets clock updates; for the other owners the loop just sleeps until
     * interrupted.
     */
    public void run() {
        while(!Thread.interrupted()){

            try {
                long startTime = System.nanoTime();
                 if (mDigiHUDProActivity != null)
                {
                    mDigiHUDProActivity.updateDigitalClock();
                }
                // If the update took 30 ms, the sleep is 970 ms. If it took over 1000 ms, the
                // negative argument makes sleep throw IllegalArgumentException; the generic catch
                // below swallows it and the loop runs again at once.
                long elapsedTime = System.nanoTime() - startTime;

                //Going to sleep for a second, minus the time spent doing the activities above
                Thread.sleep(1000-(elapsedTime/1000000)); //we sleep for N ms

            } catch (InterruptedException e) {
                // Release and Dereference resources
                 if (mLocationListener != null && mLocationManager != null) {
                     try {
                         mLocationManager.removeUpdates(mLocationListener);
                     }
                     catch (Exception ignored) { }
                     mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                     mLocationManager.removeNmeaListener(mNewNmeaLs);
                     mNewNmeaLs = null;
                     mLocationListener = null;
                 }

                // With the owners null, a GNSS callback that is already running reads null and
                // dispatches nothing.
                if (mDigiHUDProActivity != null)
                    mDigiHUDProActivity = null;
                if (mStatsActivity != null)
                    mStatsActivity = null;
                if (mFloatingWindow != null)
                    mFloatingWindow = null;
                // Catching the interrupt cleared the interrupted flag, so the loop would go on;
                // the owner is gone and the timer ends here.
                return;
            } catch (Exception e){
                //other exceptions
            }
        }
    }
}
