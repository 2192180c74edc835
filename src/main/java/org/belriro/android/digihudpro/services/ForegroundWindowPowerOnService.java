/*
 * Runs as a foreground service for the floating-window mode. It keeps a notification posted and
 * registers WindowAppReceiver for power-connected broadcasts. It mirrors the main power-on
 * service, with three differences: a fixed English title, a tap target of
 * FloatingWindowLauncherActivity, and a different receiver. A "Stop" action from the
 * notification's Close button cancels and stops it. Any other start posts the notification, calls
 * startForeground and registers the receiver. onDestroy unregisters the receiver.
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

import org.belriro.android.digihudpro.FloatingWindowLauncherActivity;
import org.belriro.android.digihudpro.R;
import org.belriro.android.digihudpro.constants.constantValues;
import org.belriro.android.digihudpro.helpers.WindowAppReceiver;
import org.belriro.android.digihudpro.helpers.misc;

public class ForegroundWindowPowerOnService extends Service
{
	/**
	 * Final, so the same receiver instance is registered on start and unregistered on destroy.
	 */
	protected final WindowAppReceiver mPowerConnectedReceiver = new WindowAppReceiver();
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

	        notificationText = getString(R.string.notifications_PowerOnServiceText);
	        
	        // The ticker reads as the fixed title, a colon, then the localized body text.
	        String str = String.format("%s: %s", "DigiHUD Pro Window Power-On Service running", notificationText);
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        {   
	        	// The channel id matches the main power-on service's channel, so both share one
	        	// channel, and whichever created it last sets its displayed name.
	        	createChannel(context, "DigiHUD Pro Window Power-On Service running");
	        }
	        
	        // Tapping the notification opens the floating-window launcher rather than the main
	        // activity.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, FloatingWindowLauncherActivity.class), PendingIntent.FLAG_IMMUTABLE);
		        
	        // The "Close" action sends a "Stop" command back to this service
	        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(this, ForegroundWindowPowerOnService.class).setAction("Stop"), PendingIntent.FLAG_IMMUTABLE);
		        
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "org.belriro.android.digihudpro")
		        .setContentIntent(contentIntent)
	        	.setContentTitle("DigiHUD Pro Window Power-On Service running")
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
        // Re-creating an existing channel only updates its name, so this can safely run on each
        // start.
        NotificationChannel mChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        
        if(mNotificationManager != null)
        	mNotificationManager.createNotificationChannel(mChannel);                
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
	    {
	        // Comparing from the literal avoids a failure on a null action. A null intent still
	        // throws here and is caught, then treated as a normal start.
	        if ("Stop".equals(intent.getAction()))
	        {
	        	mNotificationManager.cancel(0);
	            stopSelf();
	            // Not sticky, so the system does not revive the service after a deliberate stop.
	            return START_NOT_STICKY;
	        }
	    }
	    catch( Exception e )
	    {}
	    
		Notification notification = getPowerConnectServiceNotification(this);
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;

	    // Shares FOREGROUND_SERVICE_ID with the main power-on service.
	    this.startForeground(constantValues.FOREGROUND_SERVICE_ID, notification);
	    
	    IntentFilter INTENT_FILTER = new IntentFilter(Intent.ACTION_POWER_CONNECTED);        
        this.registerReceiver(mPowerConnectedReceiver, INTENT_FILTER);        
		
		// Sticky, so the system recreates the service after killing it and calls onStartCommand
		// again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
