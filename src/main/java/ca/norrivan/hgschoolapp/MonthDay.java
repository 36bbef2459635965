/*
 * A custom view that draws one calendar day cell. When borderWidth is non-zero, onDraw strokes a
 * white outline around the view, then draws a bar in borderColor along the bottom edge unless that
 * color is white, and writes dateNumber at the top-left. The public fields are set by callers
 * before drawing, and onDraw reads only dateNumber, borderWidth and borderColor.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class MonthDay extends View {
    /**
     * The flags are powers of two, so they can be combined with OR: TOP | BOTTOM is 5.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;

    private Paint paint = new Paint();
    private Paint textPaint;
    public int borderColor = 0xff000000;
    public int borderWidth = 0;

    public String dateNumber = "";
    public String dayType = "";

    public String eventInfo = "";

    public MonthDay(Context context) {
        super(context);
        init();
    }
    public MonthDay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }
    public MonthDay(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        paint.setStrokeWidth(4);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xff000000);

        // The text size is 12 density-independent units in pixels: density 2 gives 24 px.
        Resources resources = MySchoolDay.appContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float scale = metrics.density;
        textPaint.setTextSize(12*scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero border width returns early, so the date number is not drawn either.
        if (borderWidth == 0){
            return;
        }

        paint.setColor(0xffffffff);
        // Integer division halves the width: a borderWidth of 3 gives a stroke of 1, and 1 gives
        // 0, which Paint draws as a hairline.
        paint.setStrokeWidth(borderWidth / 2);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
        canvas.drawLine(0, 0, 0, getHeight(), paint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);

        // The colored bar is drawn only when borderColor is not opaque white.
        if (borderColor != 0xffffffff) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * 2);
            // With borderWidth 4 on a 100 × 60 view, the line runs from x 2 to 98 at y 56 with
            // stroke 8, so it covers y 52 to 60.
            canvas.drawLine(borderWidth / 2 + 0, getHeight() - borderWidth, getWidth() - borderWidth / 2, getHeight() - borderWidth, paint);
        }

        // The baseline sits one ascent below the top edge, so the glyphs start at the top of the view.
        canvas.drawText(dateNumber, 0, -textPaint.ascent(), textPaint);
    }
}
