package com.tormerex.cloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Falling flakes over the work-anniversary greeting. Tilting the phone (the accelerometer's x)
 * drifts them sideways; pause stops the fall and resume starts it again.
 */
public class SnowEntView extends View implements SensorEventListener {

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[][] flakes = new float[0][];
    private float drift;
    private boolean running = true;

    public SnowEntView(Context context) {
        this(context, null);
    }

    public SnowEntView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(flakeColor());
    }

    /** The flakes' colour. */
    protected int flakeColor() {
        return Color.parseColor("#FFD54F");
    }

    public void setNumSnows(int count) {
        flakes = new float[Math.max(0, count)][];
        invalidate();
    }

    public void registerSensor(SensorManager sensorManager) {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensor(SensorManager sensorManager) {
        sensorManager.unregisterListener(this);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
        invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        drift = -event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** x, y, radius, speed of a flake starting somewhere above the top edge. */
    private float[] newFlake(boolean anywhere) {
        float density = getResources().getDisplayMetrics().density;
        float radius = (3 + random.nextInt(6)) * density;
        float y = anywhere ? random.nextFloat() * getHeight() : -radius;
        return new float[]{random.nextFloat() * getWidth(), y, radius, (1 + random.nextFloat() * 2) * density};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < flakes.length; i++) {
            float[] f = flakes[i];
            if (f == null) {
                f = flakes[i] = newFlake(true);
            }
            if (running) {
                f[1] += f[3];
                f[0] += drift * f[3] / 4;
                if (f[1] - f[2] > getHeight() || f[0] + f[2] < 0 || f[0] - f[2] > getWidth()) {
                    f = flakes[i] = newFlake(false);
                }
            }
            canvas.drawCircle(f[0], f[1], f[2], paint);
        }
        if (running && flakes.length > 0 && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
