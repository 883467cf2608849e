package com.zalterel.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports shakes above a g-force threshold, counting shakes that follow each other within 3
 * seconds.
 */
public final class ShakeDetector implements SensorEventListener {
    private long lastShakeTime;
    public int shakeCount;
	public ShakeListener listener;
    
    @Override
	public final void onSensorChanged(SensorEvent event) {
    	if (listener!= null) {
	        float x = event.values[0];
	        float y = event.values[1];
	        float z = event.values[2];
	        float gX = x / SensorManager.GRAVITY_EARTH;
	        float gY = y / SensorManager.GRAVITY_EARTH;
	        float gZ = z / SensorManager.GRAVITY_EARTH;
	
	        // gForce will be close to 1 when there is no movement.
	        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
	
	        // About 2.4 g, well above the resting 1 g, counts as a shake.
	        if (gForce > 2.4f) {
	            final long now = System.currentTimeMillis();
	            // ignore shakes too close to each other (300ms)
	            if (lastShakeTime + 300 > now) {
	                return;
	            }
	            // reset the count when there was no shake in the last 3 seconds
	            if (lastShakeTime + 3000 < now) {
	                shakeCount = 0;
	            }
	
	            lastShakeTime = now;
	            shakeCount++;
				listener.onShake(shakeCount);
	        }
    	}
	}

    @Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

}
