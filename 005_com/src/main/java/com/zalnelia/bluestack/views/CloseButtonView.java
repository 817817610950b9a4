/*
 * Draws a round close icon: a translucent grey disc, a darker disc slightly smaller on top of it,
 * and a white cross, inside a fixed square whose side is the 40 value passed through
 * SDKUtils.convertDpToPixel.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zalnelia.bluestack.util.SDKUtils;

public class CloseButtonView extends View {

    /**
     * Overwritten in the constructor with the converted value, which onMeasure then reports.
     */
    private int size = 40;
    private int ringColor =  Color.argb(150, 204, 204, 204);
    private int circleColor = Color.argb(200, 0, 0, 0);
    private int crossColor = Color.rgb(255,255,255);
    private Paint paint;

    public CloseButtonView(Context context) {
        super(context);
        size = (int) SDKUtils.convertDpToPixel(size, context);
        int padding = (int) SDKUtils.convertDpToPixel(2, context);
        setPadding(padding, padding, padding, padding);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // Circles are filled, so stroke width only affects drawLine, and onDraw sets it to 2
        // before drawing the cross.
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        int smallSize = Math.min(width, height);

        int xOffset = this.getPaddingLeft() - this.getPaddingRight();
        int yOffset = this.getPaddingTop() - this.getPaddingBottom();

        //Draw ring
        int radius = smallSize / 2 - this.getPaddingLeft() - this.getPaddingRight();
        int innerRadius = radius;
        int xCenter = smallSize / 2 + xOffset;
        int yCenter = smallSize / 2 + yOffset;
        paint.setColor(ringColor);
        canvas.drawCircle(xCenter, yCenter, radius, paint);
        //Draw inner circle
        paint.setColor(circleColor);
        // Drawn 5 px smaller, leaving a 5 px grey band at the edge; with radius 32 this disc has
        // radius 27.
        canvas.drawCircle(xCenter, yCenter, innerRadius - 5, paint);

        //Draw cross
        paint.setColor(crossColor);

        // With the same numbers each of these is 4 + 5 + 32 - 32·cos 45° ≈ 18.37, so the first
        // diagonal runs from about (22.4, 22.4) to (57.6, 57.6).
        float left = (float) (this.getPaddingLeft() + 5 + radius) - (float) (radius * Math.cos(Math.toRadians(45.0)));
        float top = (float) (this.getPaddingTop() + 5 + radius) - (float) (radius * Math.cos(Math.toRadians(45.0)));
        float right = (float) (this.getPaddingRight() + 5 + radius) - (float) (radius * Math.cos(Math.toRadians(45.0)));
        float bottom = (float) (this.getPaddingBottom() + 5 + radius) - (float) (radius * Math.cos(Math.toRadians(45.0)));

        paint.setStrokeWidth(2);
        canvas.drawLine(left + this.getPaddingLeft(), top + this.getPaddingTop(), smallSize - right - this.getPaddingRight(), smallSize - bottom - this.getPaddingBottom(), paint);
        canvas.drawLine(smallSize - right - this.getPaddingRight(), top + this.getPaddingTop(), left + this.getPaddingLeft(), smallSize - bottom - this.getPaddingBottom(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always size by size pixels.
        setMeasuredDimension(size,size);
    }
}
