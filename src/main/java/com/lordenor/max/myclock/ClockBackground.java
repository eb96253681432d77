/*
 * Drawable that paints a clock face: a solid background and 60 tick marks on a circle, stroked in
 * a color chosen by a number from 1 to 11. The constructor maps the number to a paint color,
 * onBoundsChange rebuilds the tick path for the new size, and draw fills the background and
 * strokes that path. The path stays empty until bounds are first set, so draw shows only the
 * background before then.
 */
package com.lordenor.max.myclock;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ClockBackground extends Drawable{
    private Paint ClockPaint= new Paint();
    private Path ClockPath = new Path();
    private int[] numbers= {1,2,3,4,5,6,7,8,9,10,11,12};
    private String RED_BACKGROUND;
    private Rect rect=new Rect();
    private int COLOR;


    public static final String TAG="TestClass";

    public ClockBackground(int colorNumber){

        super();
        // Numbers outside 1–11 keep their value and are used as a raw ARGB color, so 0 would give
        // transparent ticks.
        int color=colorNumber;
        // COLOR keeps the original number; draw gives 11 a white background instead of black.
        COLOR=colorNumber;
        switch (colorNumber){
            case 1: color= Color.RED;
                break;
            case 2: color=Color.BLUE;
                break;
            case 3:color=Color.GREEN;
                break;
            case 4:color=Color.WHITE;
                break;
            case 5:color=Color.GREEN;
                break;
            case 6:color=Color.WHITE;
                break;
            case 7:color=Color.RED;
                break;
            case 8:color=Color.BLUE;
                break;
            case 9:color=Color.RED;
                break;
            case 10:color=Color.BLUE;
                break;
            case 11:color=Color.DKGRAY;
                break;


                        }
        setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (COLOR==11)
            canvas.drawColor(Color.WHITE);
        else
            canvas.drawColor(Color.BLACK);

        ClockPaint.setTextSize(102);


        canvas.drawPath(ClockPath, ClockPaint);

    }

    int height,width;
    double radius;
    int tickLong;

    @Override
    public void setAlpha(int alpha) {

        ClockPaint.setAlpha(alpha);

    }

    public void setColor(int colorNumb){

        ClockPaint.setColor(colorNumb);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        ClockPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        width=bounds.width();
        height=bounds.height();
        ClockPath.reset();
        ClockPaint.setStrokeWidth(10);
        ClockPaint. setStyle(Paint.Style. STROKE);

        // Integer math: bounds of 1080 by 1920 give 540 − 10 = 530 px, keeping the tick ends 10 px
        // inside the shorter edge.
        radius=Math.min(width, height)/2-10;
        double centerX=width/2;
        double centerY=height/2;
        int tickShort =14;
        int tickMed=42;
        int tickLong=70;


        // one tick per minute, longer ticks every 5 and 15 minutes
        for(int i=1;i<=60;i++){

            // Marks 15, 30, 45 and 60 get 70 px, other multiples of 5 get 42 px, the rest 14 px.
            int tick=tickShort;
            if(i%15==0){
                tick=tickLong;
            }
            else if(i % 5 == 0){
                tick=tickMed;
            }

            double angleFrom12 = 2.0 * Math.PI * (i / 60.0);
            // Converts the clockwise angle from 12 o'clock into the usual counterclockwise angle
            // from 3 o'clock; y is subtracted because screen y grows downward. For i = 15 the
            // angle is 0, so the tick runs from (cx + r, cy) to (cx + r − 70, cy) at 3 o'clock.
            double angleFrom3 = Math.PI/2.0 - angleFrom12;
            ClockPath.moveTo((float)(centerX + Math.cos(angleFrom3) * radius), (float)(centerY - Math.sin(angleFrom3) * radius));
            ClockPath.lineTo((float)(centerX + Math.cos(angleFrom3) * (radius - tick)), (float)(centerY - Math.sin(angleFrom3) * (radius - tick)));
            // Closing ends the subpath, so the next moveTo starts a separate tick.
            ClockPath.close();


        }

    }
}
