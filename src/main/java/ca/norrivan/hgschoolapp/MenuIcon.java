/*
 * An image view that paints one icon from a fixed set itself, in a chosen color, instead of
 * loading a picture. A caller picks the icon by assigning image directly or by passing a short
 * keyword to name(), and sets iconColor. onDraw then renders that shape through HGSchoolStyleKit
 * into a square bitmap and installs it as the view's own image. Both fields are read only while
 * the view has no drawable, so changes made after the bitmap exists do not show. The static html()
 * maps the same keywords, plus two more, to inline img tags for use in HTML text.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

class MenuIcon extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Each value picks one drawing in onDraw's switch, and some values share a drawing: Links and
     * Links2 both draw the links icon, Feedback and Help both draw the help icon, and Announce and
     * News both draw the news icon. None has no case of its own and falls to the default, which
     * draws the links icon.
     */
    public enum IconImage {
        Alerts, Handbook, Settings, Students, Upcoming, Feedback, Links, Links2, Info, Close, News, Notifications, ToDo, Calendar, Channels, Website, Help, Photo, None, Absence, ID, Announce, Map, Twitter, Instagram, Facebook, Email, Notes
    }

    /**
     * The icon onDraw renders; it has no initial value here, so it must be set before the view
     * first draws.
     */
    IconImage image;
    /**
     * A color int passed unchanged to whichever style-kit draw call runs; it is read only when the
     * bitmap is built.
     */
    int iconColor;

    public void name(String name) {
        if (name.equals("doc"))
            image = IconImage.Handbook;
        else if (name.equals("link"))
            image = IconImage.Links;
        else if (name.equals("help"))
            image = IconImage.Help;
        else if (name.equals("info"))
            image = IconImage.Info;
        else if (name.equals("calendar"))
            image = IconImage.Calendar;
        else if (name.equals("photo"))
            image = IconImage.Photo;
        else if (name.equals("web"))
            image = IconImage.Website;
        else if (name.equals("website"))
            image = IconImage.Website;
        else if (name.equals("absence"))
            image = IconImage.Absence;
        else if (name.equals("student"))
            image = IconImage.Students;
        else if (name.equals("news"))
            image = IconImage.News;
        else if (name.equals("notifications"))
            image = IconImage.Notifications;
        else if (name.equals("settings"))
            image = IconImage.Settings;
        else if (name.equals("alert"))
            image = IconImage.Alerts;
        else if (name.equals("announce"))
            image = IconImage.Announce;
        else if (name.equals("channels"))
            image = IconImage.Channels;
        else if (name.equals("absence"))
            image = IconImage.Absence;
        else if (name.equals("id"))
            image = IconImage.ID;
        else if (name.equals("email"))
            image = IconImage.Email;
        else if (name.equals("twitter"))
            image = IconImage.Twitter;
        else if (name.equals("instagram"))
            image = IconImage.Instagram;
        else if (name.equals("facebook"))
            image = IconImage.Facebook;
        else if (name.equals("file"))
            image = IconImage.Notes;
        else if (name.equals("map"))
            image = IconImage.Map;
        else
            image = IconImage.Links;
    }
    static public String html(String name) {
        if (name.equals("doc"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-doc.svg' />";
        else if (name.equals("link"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-link.svg' />";
        else if (name.equals("help"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-help.svg' />";
        else if (name.equals("info"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-info.svg' />";
        else if (name.equals("calendar"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-calendar.svg' />";
        else if (name.equals("photo"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-photo.svg' />";
        else if (name.equals("web"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-web.svg' />";
        else if (name.equals("website"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-web.svg' />";
        else if (name.equals("absence"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "absence.svg' />";
        else if (name.equals("student"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-people.svg' />";
        else if (name.equals("news"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-news.svg' />";
        else if (name.equals("notifications"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-notifications.svg' />";
        else if (name.equals("settings"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-settings.svg' />";
        else if (name.equals("alert"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-alert.svg' />";
        else if (name.equals("announce"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-announce.svg' />";
        else if (name.equals("channels"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-channels.svg' />";
        else if (name.equals("id"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-id.svg' />";
        else if (name.equals("email"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-email.svg' />";
        else if (name.equals("twitter"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-twitter.svg' />";
        else if (name.equals("instagram"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-instagram.svg' />";
        else if (name.equals("facebook"))
            return "<img style='width: 0.8em;' class='msdicon' src='file:///android_asset/icon-gray-facebook.svg' />";
        else if (name.equals("file"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-file.svg' />";
        else if (name.equals("phone"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-phone.svg' />";
        else if (name.equals("teacher"))
            return "<img style='width: 1.2em;' class='msdicon' src='file:///android_asset/icon-gray-teacher.svg' />";
        else if (name.equals("map"))
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-map.svg' />";
        else
            return "<img style='width: 1em;' class='msdicon' src='file:///android_asset/" + "icon-gray-link.svg' />";
    }

    /**
     * Each constructor matches one way Android creates a view: from code, or from a layout with or
     * without a default style attribute. Each one passes on to init. None sets image or iconColor,
     * which the caller must assign.
     */
    public MenuIcon(Context context) {
        super(context);
        init(null, 0);
    }

    public MenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MenuIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
    }

    /**
     * super.onDraw first paints whatever drawable is set. The rest only builds the bitmap, so the
     * style kit runs once per view rather than on every frame.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picture is made once: setting it below triggers another draw, which shows it.
        if (getDrawable() != null) return;

        // Reads density through the app-wide MySchoolDay.appContext, not the view's own context,
        // so that static must be set before any icon draws.
        DisplayMetrics metrics = MySchoolDay.appContext.getResources().getDisplayMetrics();
        // Density is rounded before the multiply, so the bitmap side is always a multiple of 40
        // pixels. For example, density 2.625 rounds to 3, giving 120 px, not 105, and density 1.5
        // rounds to 2, giving 80 px.
        int width = Math.round(metrics.density) * 40;
        // The target rectangle is the whole bitmap. The style kit fits each icon into it with
        // AspectFit, keeping its proportions, and the view scales the bitmap to its own size.
        RectF drawingRect = new RectF(0, 0, width, width);
        // A fresh ARGB_8888 bitmap is allocated, so pixels outside the drawn shape stay
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap);

        // Exactly one style-kit call runs per build. Each one paints into canvas2 and so into the
        // bitmap, using the same rectangle, AspectFit and iconColor. Only the drawing routine
        // differs from case to case.
        switch (image) {
            case Alerts:
                HGSchoolStyleKit.drawEventIconAlert(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Handbook:
                HGSchoolStyleKit.drawFAHandbook(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Settings:
                HGSchoolStyleKit.drawFAGears(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Students:
                HGSchoolStyleKit.drawFAStudents(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Upcoming:
                HGSchoolStyleKit.drawIndicatorCalendar(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Feedback:
                HGSchoolStyleKit.drawEventIconHelp(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Links:
                HGSchoolStyleKit.drawIconLinks(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Links2:
                HGSchoolStyleKit.drawIconLinks(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Info:
                HGSchoolStyleKit.drawEventIconInfo(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Close:
                HGSchoolStyleKit.drawButtonClose(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case News:
                HGSchoolStyleKit.drawFANews(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Notifications:
                HGSchoolStyleKit.drawFANotification(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case ToDo:
                HGSchoolStyleKit.drawEventIconTask(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Calendar:
                HGSchoolStyleKit.drawFACalendar(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Channels:
                HGSchoolStyleKit.drawFAChannels(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Website:
                HGSchoolStyleKit.drawFAWebsite(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Help:
                HGSchoolStyleKit.drawEventIconHelp(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Photo:
                HGSchoolStyleKit.drawEventIconCamera(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Absence:
                HGSchoolStyleKit.drawFAAbsence(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case ID:
                HGSchoolStyleKit.drawFAID(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Announce:
                HGSchoolStyleKit.drawFANews(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Map:
                HGSchoolStyleKit.drawIndicatorLocation(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Twitter:
                HGSchoolStyleKit.drawIndicatorTwitter(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Instagram:
                HGSchoolStyleKit.drawIndicatorInstagram(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Facebook:
                HGSchoolStyleKit.drawIndicatorFacebook(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Notes:
                HGSchoolStyleKit.drawIndicatorNotes(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            case Email:
                HGSchoolStyleKit.drawIndicatorEmail(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
            default:
                HGSchoolStyleKit.drawIconLinks(canvas2, drawingRect, HGSchoolStyleKit.ResizingBehavior.AspectFit, iconColor);
                break;
        }

        // The new bitmap is what shows on the following draw.
        this.setImageBitmap(bitmap);
    }

}
