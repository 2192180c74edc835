/*
 * Runs as a foreground service that keeps a notification posted while it listens for the device
 * being plugged into power, handing that broadcast to AppReceiver. onCreate caches the
 * notification manager. Each onStartCommand either handles a "Stop" action by cancelling and
 * stopping itself, or builds the notification, promotes the service to the foreground and
 * registers the receiver for ACTION_POWER_CONNECTED. The notification's Close action sends "Stop"
 * back into onStartCommand. onDestroy unregisters the receiver.
 */
package org.belriro.android.digihudpro.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.belriro.android.digihudpro.DigiHUDProActivity;
import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.AppReceiver;
import org.belriro.android.digihudpro.helpers.misc;

public class ForegroundPowerOnService extends Service
{
	/**
	 * Final, so the instance registered in onStartCommand is the same one unregistered in
	 * onDestroy.
	 */
	protected final AppReceiver mPowerConnectedReceiver = new AppReceiver();
    protected NotificationManager mNotificationManager;
	
	@Override
	public void onCreate()
	{
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
    public void onDestroy() 
	{								
		unregisterReceiver(mPowerConnectedReceiver);		
    }

	
	private Notification getPowerConnectServiceNotification(Context context)		
	    {
	        String notificationText;
	      		
	        int iconId = misc.getAppIcon();     
	        Bitmap largeIconBMP = misc.getLargeAppIcon(context);
	        	
	        long tm = System.currentTimeMillis();

	        String notificationTitle = getString(R.string.notifications_PowerOnServiceTitle);
	        notificationText = getString(R.string.notifications_PowerOnServiceText);
	        
	        // The ticker joins title and body, for example "Title: Text".
	        String str = String.format("%s: %s", notificationTitle, notificationText);
	        
	        // Notification channels only exist from Android O, so older versions skip channel
	        // creation and the builder's channel id is ignored there.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        {   
	        	createChannel(context, notificationTitle);
	        }
	        
	        // Tapping the notification body opens the main activity.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, DigiHUDProActivity.class), PendingIntent.FLAG_IMMUTABLE);
		        
	        // The "Close" action sends a "Stop" command back to this service
	        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(this, ForegroundPowerOnService.class).setAction("Stop"), PendingIntent.FLAG_IMMUTABLE);
		        
	        // This channel id must equal the id used in createChannel, or the notification has no
	        // channel on Android O and later.
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "org.belriro.android.digihudpro")
		        .setContentIntent(contentIntent)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setTicker(str)
                .setWhen(tm)
                .setAutoCancel(true)
                .setSmallIcon(iconId)
                .setLargeIcon(largeIconBMP)		                
                .addAction(R.mipmap.ic_launcher, "Close", pendingIntent);
	                	      
	        Notification notification = builder.build();   	                		  

	        return notification;
	    }
	
	@TargetApi(Build.VERSION_CODES.O)
	private void createChannel(Context context, String channelName) 
	{
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "org.belriro.android.digihudpro";
        // Creating a channel whose id already exists only updates its name, so repeating this on
        // every start is harmless.
        NotificationChannel mChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        
        if(mNotificationManager != null)
        	mNotificationManager.createNotificationChannel(mChannel);                
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
	    {
	        // A sticky restart can deliver a null intent; the resulting exception is swallowed,
	        // and control falls through to posting the notification.
	        if ("Stop".equals(intent.getAction()))
	        {
	        	// Id 0 is not the foreground notification's id, which is FOREGROUND_SERVICE_ID.
	        	mNotificationManager.cancel(0);
	            stopSelf();
	            // Not sticky, so the system does not recreate a service that was stopped on
	            // purpose.
	            return START_NOT_STICKY;
	        }
	    }
	    catch( Exception e )
	    {}
	    
		Notification notification = getPowerConnectServiceNotification(this);
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;

	    // Uses the shared FOREGROUND_SERVICE_ID, so the notification stays up for as long as the
	    // service runs in the foreground.
	    this.startForeground(constantValues.FOREGROUND_SERVICE_ID, notification);
	    
	    IntentFilter INTENT_FILTER = new IntentFilter(Intent.ACTION_POWER_CONNECTED);        
        this.registerReceiver(mPowerConnectedReceiver, INTENT_FILTER);        
		
		// Sticky, so if the system kills the service it recreates it and calls onStartCommand
		// again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service only runs when started.
		return null;
	}

}
