/*
 * Watches sensor readings with three axis values and detects a strong shake held for 2 to 2.5
 * seconds. When that happens in debug mode, with the screen on and the app in the foreground, it
 * opens DebugActivity. The activity is handed the last placement records queued by addEvent, at
 * most three of them. The single instance keeps the Context from its first getInstance call, and
 * both the popup and each queued record use it.
 */
package com.zalnelia.bluestack.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.gyrodebug.DebugActivity;
import com.zalnelia.bluestack.gyrodebug.PlacementQueue;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This class implements a shake detection framework based on Android's {@link SensorEvent} class.
 */
public class ShakeDetector implements SensorEventListener {
	
	/**
	 *	Application context.
	 */
	private Context context;
	
	/**
	 *	Logging tag.
	 */
	protected String logTag = ShakeDetector.class.getSimpleName();

    /**
     * Time in milliseconds of the first reading above the threshold in the current shake; null
     * when no shake is being timed.
     */
    private Long shakeStartTime;

	private static ShakeDetector instance;

	/**
	 * Once this many records are held, addEvent evicts the oldest before adding a new one.
	 */
	private static final Integer MAX_QUEUE_SIZE = 3;

	private Queue events;

	private ShakeDetector(final Context context) {
		this.context = context;
		events = new LinkedList();
	}

	/**
	 * Not synchronized. After the first call, the context argument is ignored.
	 */
	public static ShakeDetector getInstance(final Context context) {
		if (instance == null) {
			instance = new ShakeDetector(context);
		}
		return instance;
	}

	/**
	 * Shows the popup when it is needed.
	 */
	private void showPopupIfNeeded() {

		if (context == null) {
			return;
		}

		if (!Constants.DEBUG_MODE) {
			return;
		}

		final boolean isAppInBackground = isAppInBackground();

		if (!SDKUtils.isScreenOn(this.context)) {
			DebugLog.e(logTag, "is Screen off don't show popup");
			return;
		}

		if(isAppInBackground){
			DebugLog.e(logTag, "is background don't show popup");
			return;
		}
		showDebugActivity();
	}

	private void showDebugActivity(){
		try{
			// With no queued records, nothing is opened even after a valid shake.
			if(events != null && !events.isEmpty()){
				PlacementQueue.INSTANCE.setPlacementQueue(events);
				final Intent i = new Intent(context,
						DebugActivity.class);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				if(!(context instanceof Activity)){
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
			}
		}catch (ActivityNotFoundException ex){
			DebugLog.e("ShakeDetector", "DebugActivity not found: "+ex.getMessage());
		}
	}


    /**
     * Returns false when no foreground process lists this package, or when the ActivityManager is
     * unavailable, so in that case the popup may still show.
     */
    private boolean isAppInBackground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();     
            for (ActivityManager.RunningAppProcessInfo appProcess: appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess: appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
            return true;
        }
        return false;        
    }
    
    @Override 
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // Do nothing
    }
    
    @Override
    public void onSensorChanged(final SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        final float gX = x / SensorManager.GRAVITY_EARTH;
        final float gY = y / SensorManager.GRAVITY_EARTH;
        final float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        final double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // A device at rest reading (0, 0, 9.81) gives 1.0, while a reading of 35 on one axis gives
        // about 3.57 and passes.
        if (gForce > 3.5) {
            final Long currentTime = System.currentTimeMillis();
            if (shakeStartTime == null) {
                shakeStartTime = currentTime;
            }
            // Only strong readings are timed, and weaker ones never reset the start. With a start
            // at 0 ms, a strong reading at 2200 ms opens the popup. A strong reading at 2600 ms
            // instead clears the start without a popup, and the next strong reading begins a new
            // timing.
            if (currentTime - shakeStartTime >= 2000 && currentTime - shakeStartTime <= 2500) {
                shakeStartTime = null;
                showPopupIfNeeded();
            } else if (currentTime - shakeStartTime >= 2500) {
                shakeStartTime = null;
            }
        }
    }

	/**
	 * Synchronized so concurrent callers cannot interleave the size check, removal and add. remove
	 * takes the head of the linked list, so the queue keeps the three newest records in arrival
	 * order.
	 */
	public synchronized void addEvent(final String placement, final Preference preference , final String ad, final Frame frame) {
		if(this.events.size() >= MAX_QUEUE_SIZE){
			this.events.remove();
		}
		this.events.add(new PlacementInfo(placement, preference ,ad ,frame, context));
	}
}
