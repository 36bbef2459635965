/*
 * Image view that paints the style kit's calendar indicator, aspect-fit, onto its own canvas on
 * every draw, using iconColor.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import static ca.norrivan.hgschoolapp.HGSchoolStyleKit.drawIndicatorCalendar;
import static ca.norrivan.hgschoolapp.HGSchoolStyleKit.ResizingBehavior.AspectFit;

class HGSCalendarOptionsIcon extends AppCompatImageView {

    /**
     * White unless changed, and a new value shows on the next draw because nothing is cached.
     */
    int iconColor = Color.WHITE;

    public HGSCalendarOptionsIcon(Context context) {
        super(context);
        init(null, 0);
    }

    public HGSCalendarOptionsIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HGSCalendarOptionsIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip bounds frame the icon, so it fits the area the canvas currently allows and is
        // drawn over whatever super.onDraw painted.
        RectF reframedRectf = new RectF(canvas.getClipBounds());
        float scale = getResources().getDisplayMetrics().density;

        drawIndicatorCalendar(canvas, reframedRectf, AspectFit, iconColor);
    }
}
