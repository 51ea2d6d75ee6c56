/*
 * Draws the dial on a canvas turned by -bearing, so everything drawn after that turn stays fixed
 * to geographic north. The setters only store values: the bearing, the screen size (used for
 * measuring and to cap the radius) and the place. calculateQiblaDirection reads the stored
 * latitude and longitude, so it must run after both are set and again whenever they change. None
 * of the setters triggers a redraw, so the caller has to request one.
 */
package com.galnelia.persiancalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial turned by the device's bearing, with its north mark, and, once a place is set and
 * calculateQiblaDirection has run, a mark at the great-circle bearing from there to the Kaaba.
 */
public class QiblaCompassView extends View {
    /**
     * The Kaaba's position in degrees, north and east positive.
     */
    private static final double KAABA_LATITUDE = 21.4225;
    private static final double KAABA_LONGITUDE = 39.8262;

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint northPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint qiblaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float bearing;
    /**
     * These stay 0 until setScreenResolution is called, and then onDraw's radius is 0 too.
     */
    private int screenWidth, screenHeight;
    /**
     * Both are 0 until their setters run.
     */
    private double latitude, longitude;
    /** Degrees clockwise from north, or NaN until calculateQiblaDirection has run. */
    double qiblaDirection = Double.NaN;

    public QiblaCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(4);
        dialPaint.setColor(Color.DKGRAY);
        dialPaint.setTextAlign(Paint.Align.CENTER);
        northPaint.setColor(Color.RED);
        northPaint.setTextAlign(Paint.Align.CENTER);
        qiblaPaint.setColor(Color.rgb(0, 128, 64));
        qiblaPaint.setStrokeWidth(8);
    }

    /** The device's heading in degrees: the dial turns the other way so north keeps pointing north. */
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setScreenResolution(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Initial great-circle bearing: atan2(sin Δλ cos φ2, cos φ1 sin φ2 − sin φ1 cos φ2 cos Δλ),
     * clockwise from north in −180 to 180. From 35.69 N, 51.39 E it gives about −141.6.
     */
    public void calculateQiblaDirection() {
        double from = Math.toRadians(latitude);
        double to = Math.toRadians(KAABA_LATITUDE);
        double east = Math.toRadians(KAABA_LONGITUDE - longitude);
        double direction = Math.toDegrees(Math.atan2(Math.sin(east) * Math.cos(to),
                Math.cos(from) * Math.sin(to) - Math.sin(from) * Math.cos(to) * Math.cos(east)));
        // Moves the result into 0 to 360: −141.6 + 360 = 218.4, and 90 becomes 450 % 360 = 90.
        qiblaDirection = (direction + 360) % 360;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec limit or override the stored screen size.
        setMeasuredDimension(resolveSize(screenWidth, widthMeasureSpec),
                resolveSize(screenHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        // Forty percent of the smaller side of both screen and view: a 1080 by 1920 screen in a
        // 1080 by 1500 view gives 432.
        float radius = Math.min(Math.min(screenWidth, screenHeight), Math.min(getWidth(), getHeight())) * 0.4f;
        dialPaint.setTextSize(radius / 6);
        northPaint.setTextSize(radius / 5);

        canvas.save();
        canvas.rotate(-bearing, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, dialPaint);
        // Twelve 30-degree turns add up to 360, so the canvas ends back at the dial's north before
        // the N and the qibla mark are drawn.
        for (int degree = 0; degree < 360; degree += 30) {
            canvas.drawLine(centerX, centerY - radius, centerX, centerY - radius * 0.9f, dialPaint);
            canvas.rotate(30, centerX, centerY);
        }
        canvas.drawText("N", centerX, centerY - radius * 1.05f, northPaint);
        canvas.drawCircle(centerX, centerY - radius * 0.8f, radius / 16, northPaint);
        if (!Double.isNaN(qiblaDirection)) {
            // This turn is added on top of −bearing, so the mark sits at the qibla bearing
            // measured from the dial's north.
            canvas.rotate((float) qiblaDirection, centerX, centerY);
            canvas.drawLine(centerX, centerY, centerX, centerY - radius * 0.95f, qiblaPaint);
            canvas.drawCircle(centerX, centerY - radius * 0.95f, radius / 10, qiblaPaint);
        }
        // Undoes every rotation made since save, so nothing else drawn on this canvas is turned.
        canvas.restore();
    }
}
