/*
 * A TextView that, after drawing its text, paints a thin frame in the app background color and,
 * when borderColor differs from that color, a thicker colored line near the bottom edge; a
 * borderWidth of 0, the default, draws no border.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderedTextView extends TextView {

    /**
     * Bit values 1, 2, 4 and 8, so they can be combined with OR.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_RIGHT = 2;
    public static final int BORDER_BOTTOM = 4;
    public static final int BORDER_LEFT = 8;
    private Paint paint = new Paint();
    public int borderColor = Color.BLACK;
    public int borderWidth = 0;

    public BorderedTextView(Context context) {
        super(context);
        init();
    }

    public BorderedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(borderWidth == 0) return;

        //draw the border on each edge in the background color
        paint.setColor(AppSettings.backgroundColor());
        // Integer halving: borderWidth 5 gives a 2 px stroke. Each line is centred on a view edge,
        // so half of its width lies outside the view.
        paint.setStrokeWidth(borderWidth/2);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
        canvas.drawLine(0, 0, 0, getHeight(), paint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);

        //then draw the colored border along the bottom
        if(borderColor != AppSettings.backgroundColor()) {
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * 2);
            // With borderWidth 4 and height 50, the 8 px line centred at y 46 covers 42 to 50 and
            // runs from x 2 to width minus 2.
            canvas.drawLine( borderWidth/2 + 0, getHeight()-borderWidth, getWidth()-borderWidth/2, getHeight()-borderWidth, paint);
        }
    }
}
