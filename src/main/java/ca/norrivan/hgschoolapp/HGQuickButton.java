/*
 * Image button that paints one of the style kit's icons into a square bitmap on its first draw and
 * then shows that bitmap as its image. Callers set the image, color and iconColor fields before
 * that draw. The enum value picks the drawing method, and every case except Upcoming paints with
 * iconColor. Once a drawable is present onDraw adds nothing, so later field changes show only if
 * the drawable is cleared.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import static ca.norrivan.hgschoolapp.HGSchoolStyleKit.*;
import static ca.norrivan.hgschoolapp.HGSchoolStyleKit.ResizingBehavior.AspectFit;

class HGQuickButton extends AppCompatImageButton {

    /**
     * Links and Links2 draw the same icon, and None draws the same help icon as Help.
     */
    public enum IconImage {Alerts, Handbook, Settings, Students, Upcoming, Feedback, Links, Links2, Info, Close, News, Notifications, ToDo, Calendar, Channels, Website, Help, Photo, None}
    /**
     * Must be set before the first draw, because a switch on a null enum throws
     * NullPointerException.
     */
    IconImage image;
    /**
     * Both are 0, fully transparent, until set, and color is used only by Upcoming.
     */
    int color, iconColor;

    public HGQuickButton(Context context) {
        super(context);
        init(null, 0);
    }

    public HGQuickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HGQuickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads nothing from the XML attributes or style, so all three fields keep their defaults
     * until code sets them.
     */
    private void init(AttributeSet attrs, int defStyle) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picture is made once; setImageBitmap triggers another draw, which then shows it.
        if (getDrawable() != null) return;
        // Density 2.625 rounds to 3, giving a 120-pixel bitmap, and 1.5 rounds to 2, giving 80.
        float scale = getResources().getDisplayMetrics().density;

        // Render the icon into an offscreen bitmap, then show it as the button image
        int iconSize = 40*Math.round(scale);
        // The icon fills the bitmap, 40 times the rounded display density on each side.
        RectF reframedRectf = new RectF(0, 0, iconSize, iconSize);
        // ARGB_8888 keeps an alpha channel, so pixels the icon leaves unpainted stay transparent
        // over the button.
        Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas iconCanvas = new Canvas(iconBitmap);

        switch (image) {
            case Alerts:
                drawEventIconAlert(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Handbook:
                drawEventIconBook(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Settings:
                drawEventIconCog(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Students:
                drawFAStudents(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Upcoming:
                // Upcoming paints with color, while Calendar draws the same icon with iconColor.
                drawEventIconCalendar(iconCanvas, reframedRectf, AspectFit, color);
                break;
            case Feedback:
                drawEventIconInfo(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Links:
                drawIconLinks(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Links2:
                drawIconLinks(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Info:
                drawFAInfoButton(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Close:
                drawButtonClose(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case News:
                drawFANewsButton(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Notifications:
                drawFANotification(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case ToDo:
                drawEventIconTask(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Calendar:
                drawEventIconCalendar(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Channels:
                drawFAChannelsButton(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Website:
                drawFAWebsite(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Help:
                drawEventIconHelp(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case Photo:
                drawEventIconCamera(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
            case None:
            // Any value without its own case also falls back to the help icon.
            default:
                drawEventIconHelp(iconCanvas, reframedRectf, AspectFit, iconColor);
                break;
        }

        // Installing the bitmap makes getDrawable non-null, which stops the rendering on later
        // draws.
        setImageBitmap(iconBitmap);
    }
}
