/*
 * Stand-in for the StandOut floating window library (wei.mark.standout), which no registry serves.
 * A window is a Service that adds its view to the WindowManager as an application overlay.
 */
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public abstract class StandOutWindow extends Service {

    /**
     * The open window of each window class.
     */
    private static final Map<Class<?>, StandOutWindow> openWindows = new HashMap<>();

    private View windowView;

    /**
     * Starts the window service of that class, which shows its window; showing an open window
     * builds its view again.
     */
    public static void show(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls));
    }

    /**
     * The window's content.
     */
    protected abstract View createView(LayoutInflater inflater);

    /**
     * Data sent to this window with sendData.
     */
    protected abstract void onReceiveData(int requestCode, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowView != null) {
            windowManager.removeView(windowView);
        }
        windowView = createView(LayoutInflater.from(this));
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(windowView, params);
        openWindows.put(getClass(), this);
        return START_NOT_STICKY;
    }

    /**
     * Hands the data to the open window of that class, if there is one.
     */
    public final void sendData(Class<? extends StandOutWindow> toCls, int requestCode, Bundle data) {
        final StandOutWindow window = openWindows.get(toCls);
        if (window != null) {
            window.onReceiveData(requestCode, data);
        }
    }

    /**
     * Removes the window and stops its service.
     */
    public void close() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(windowView);
            windowView = null;
        }
        openWindows.remove(getClass());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
