/*
 * Draws one named icon into a new square bitmap so that it can be shown as an image. The pixel
 * size comes from the requested width times the display density, rounded to a whole number. A
 * canvas wraps that bitmap, and the icon name is compared in turn against a fixed set of keys. The
 * first key that matches calls one HGSchoolStyleKit drawing routine, which fills a rectangle
 * covering the whole bitmap in the given colour. The only state read is the application's display
 * metrics, and a name that matches no key returns the bitmap with nothing drawn.
 */
package ca.norrivan.hgschoolapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Holds no fields and only one static method, so callers never create an instance. Each call
 * builds its result from scratch and keeps nothing between calls.
 */
public class MSDEventIcon {
    /**
     * Returns a new bitmap that is width times the rounded density on each side. The icon is drawn
     * in the given colour when the name equals one of the keys below, letter for letter and case
     * included. Any other name, and the key "camera", gives a blank bitmap of the same size. The
     * colour int is passed unchanged to the drawing routine, except for "myschoolday", whose
     * drawer takes no colour. A null icon throws NullPointerException at the first equals call,
     * but only after the bitmap has already been allocated.
     */
    public static Bitmap getIcon(String icon, int width, int color) {
        // The density is rounded to a whole number before it is multiplied, so the scale factor is
        // always an integer. For width 24: density 2.625 rounds to 3 and gives 72 pixels, density
        // 1.5 gives 2 and 48 pixels, and density 0.75 gives 1 and 24 pixels. Math.round on a float
        // returns an int, so the product stays an int. MySchoolDay.app is dereferenced here, so it
        // must be set before the first call, or this line throws NullPointerException.
        int realwidth = width * Math.round(MySchoolDay.app.getResources().getDisplayMetrics().density);
        // Makes a square bitmap of realwidth by realwidth pixels. ARGB_8888 uses four bytes per
        // pixel, so 72 by 72 takes 20,736 bytes, and every call allocates a new bitmap of that
        // size. The pixels start transparent, which is why an unmatched name comes back as an
        // empty image and not as a filled square. Bitmap.createBitmap throws
        // IllegalArgumentException when the size is zero or negative. That happens if width is
        // zero or negative, or if the density rounds to 0.
        Bitmap image = Bitmap.createBitmap(realwidth, realwidth, Bitmap.Config.ARGB_8888);
        // Wraps the bitmap in a Canvas, so each drawing call in the branches below writes its
        // pixels straight into image. Nothing else needs to be copied before the bitmap is
        // returned.
        Canvas canvas = new Canvas(image);

        // Compares the name with one key after another until one matches. Only the first matching
        // branch runs, and the keys are all different, so changing their order does not change the
        // result. A key near the end of the chain is reached only after every earlier comparison
        // fails. Some keys share one drawer: "doc" and "book", the three calendar keys, "news" and
        // "announce", "location" and "map", "lunch" and "food", "telescope" and "astronomy",
        // "language" and "globe", and "activity" and "running". Adding a key means adding another
        // else-if anywhere before the final return.
        if (icon.equals("doc")) {
            // Each branch passes RectF(0, 0, realwidth, realwidth), which runs from left 0 and top
            // 0 to right and bottom realwidth. The icon is therefore laid out over the whole
            // bitmap and never outside it. Each branch also passes AspectFit as the resizing mode.
            // A new RectF is created only inside the branch that runs, so at most one rectangle is
            // allocated per call.
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        }
        else if (icon.equals("book"))
            HGSchoolStyleKit.drawFAHandbook(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("link"))
            HGSchoolStyleKit.drawIconLinks(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("help"))
            HGSchoolStyleKit.drawEventIconHelp(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("info"))
            HGSchoolStyleKit.drawEventIconInfo(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("info_circle"))
            HGSchoolStyleKit.drawFAInfoButton(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("calendar_old"))
            HGSchoolStyleKit.drawFACalendar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("calendar"))
            HGSchoolStyleKit.drawFACalendar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("calendar_msd"))
            HGSchoolStyleKit.drawFACalendar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("camera")) {
            // "camera" leaves the bitmap blank
        }
        else if (icon.equals("photo"))
            HGSchoolStyleKit.drawEventIconCamera(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("web"))
            HGSchoolStyleKit.drawFAWebsite(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("absence"))
            HGSchoolStyleKit.drawFAAbsence(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("student"))
            HGSchoolStyleKit.drawFAStudents(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("news"))
            HGSchoolStyleKit.drawFANews(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("notifications"))
            HGSchoolStyleKit.drawFANotification(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("settings"))
            HGSchoolStyleKit.drawFAGears(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("announce"))
            HGSchoolStyleKit.drawFANews(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("channels"))
            HGSchoolStyleKit.drawFAChannels(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("id"))
            HGSchoolStyleKit.drawFAID(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("email"))
            HGSchoolStyleKit.drawIndicatorEmail(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("twitter"))
            HGSchoolStyleKit.drawIndicatorTwitter(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("instagram"))
            HGSchoolStyleKit.drawIndicatorInstagram(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("facebook"))
            HGSchoolStyleKit.drawIndicatorFacebook(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("file"))
            HGSchoolStyleKit.drawFAFiles(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("location"))
            HGSchoolStyleKit.drawIndicatorLocation(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("map"))
            HGSchoolStyleKit.drawIndicatorLocation(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("teacher"))
            HGSchoolStyleKit.drawEventIconTeacher(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("class"))
            HGSchoolStyleKit.drawEventIconClass(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("morning"))
            HGSchoolStyleKit.drawEventIconMorning(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("utensils"))
            HGSchoolStyleKit.drawEventIconUtensils(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("lunch"))
            HGSchoolStyleKit.drawEventIconFood(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("afternoon"))
            HGSchoolStyleKit.drawEventIconAfternoon(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("more"))
            HGSchoolStyleKit.drawFAMore(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("morebutton"))
            HGSchoolStyleKit.drawFAMoreButton(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("myschoolday"))
            HGSchoolStyleKit.drawMyschoolday(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit);
        else if (icon.equals("language"))
            HGSchoolStyleKit.drawEventIconGlobe(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("theme"))
            HGSchoolStyleKit.drawFATheme(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("task"))
            HGSchoolStyleKit.drawEventIconTask(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("reminder"))
            HGSchoolStyleKit.drawFAReminder(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("notes"))
            HGSchoolStyleKit.drawEventIconNotes(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("import"))
            HGSchoolStyleKit.drawFAImport(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("export"))
            HGSchoolStyleKit.drawFAExport(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("keyboard"))
            HGSchoolStyleKit.drawFAKeyboard(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("trash"))
            HGSchoolStyleKit.drawIconTrash(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("food"))
            HGSchoolStyleKit.drawEventIconFood(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("moon"))
            HGSchoolStyleKit.drawEventIconMoon(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("telescope"))
            HGSchoolStyleKit.drawEventIconTelescope(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("astronomy"))
            HGSchoolStyleKit.drawEventIconTelescope(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("phone"))
            HGSchoolStyleKit.drawEventIconPhone(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("smartphone"))
            HGSchoolStyleKit.drawEventIconSmartphone(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("activity"))
            HGSchoolStyleKit.drawEventIconRunning(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("hiking"))
            HGSchoolStyleKit.drawEventIconHiking(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("alert"))
            HGSchoolStyleKit.drawEventIconAlert(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("award"))
            HGSchoolStyleKit.drawEventIconAward(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("medal"))
            HGSchoolStyleKit.drawEventIconMedal(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("baseball"))
            HGSchoolStyleKit.drawEventIconBaseball(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("basketball"))
            HGSchoolStyleKit.drawEventIconBasketball(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("bells"))
            HGSchoolStyleKit.drawEventIconBells(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("biking"))
            HGSchoolStyleKit.drawEventIconBiking(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("birthdaycake"))
            HGSchoolStyleKit.drawEventIconBirthdayCake(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("wheelchair"))
            HGSchoolStyleKit.drawEventIconWheelchair(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("openbook"))
            HGSchoolStyleKit.drawEventIconOpenBook(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("bus"))
            HGSchoolStyleKit.drawEventIconBus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("camping"))
            HGSchoolStyleKit.drawEventIconCamping(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("mapleleaf"))
            HGSchoolStyleKit.drawEventIconMapleLeaf(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("candycane"))
            HGSchoolStyleKit.drawEventIconCandyCane(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("car"))
            HGSchoolStyleKit.drawEventIconCar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("carrot"))
            HGSchoolStyleKit.drawEventIconCarrot(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("child"))
            HGSchoolStyleKit.drawEventIconChild(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("coffee"))
            HGSchoolStyleKit.drawEventIconCoffee(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("dollar"))
            HGSchoolStyleKit.drawEventIconDollar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("dollarcircle"))
            HGSchoolStyleKit.drawEventIconDollarCircle(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("fees"))
            HGSchoolStyleKit.drawEventIconFees(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("donate"))
            HGSchoolStyleKit.drawEventIconDonate(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("football"))
            HGSchoolStyleKit.drawEventIconFootball(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("soccer"))
            HGSchoolStyleKit.drawEventIconSoccer(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("gift"))
            HGSchoolStyleKit.drawEventIconGift(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("gifts"))
            HGSchoolStyleKit.drawEventIconGifts(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("grad"))
            HGSchoolStyleKit.drawEventIconGrad(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("guitar"))
            HGSchoolStyleKit.drawEventIconGuitar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("handheart"))
            HGSchoolStyleKit.drawEventIconHandHeart(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("helpinghands"))
            HGSchoolStyleKit.drawEventIconHelpingHands(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("santahat"))
            HGSchoolStyleKit.drawEventIconSantaHat(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("tuque"))
            HGSchoolStyleKit.drawEventIconTuque(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("hockey"))
            HGSchoolStyleKit.drawEventIconHockey(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("home"))
            HGSchoolStyleKit.drawEventIconHome(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("jackolantern"))
            HGSchoolStyleKit.drawEventIconJackOLantern(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("lightbulb"))
            HGSchoolStyleKit.drawEventIconLightBulb(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("palette"))
            HGSchoolStyleKit.drawEventIconPalette(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("pencil"))
            HGSchoolStyleKit.drawEventIconPiano(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("piano"))
            HGSchoolStyleKit.drawEventIconPiano(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("pizza"))
            HGSchoolStyleKit.drawEventIconPizza(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("plane"))
            HGSchoolStyleKit.drawEventIconPlane(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("planet"))
            HGSchoolStyleKit.drawEventIconPlanet(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("recycle"))
            HGSchoolStyleKit.drawEventIconRecycle(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("running"))
            HGSchoolStyleKit.drawEventIconRunning(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("saxophone"))
            HGSchoolStyleKit.drawEventIconSaxophone(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("school"))
            HGSchoolStyleKit.drawEventIconSchool(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("seedling"))
            HGSchoolStyleKit.drawEventIconSeedling(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("skiing"))
            HGSchoolStyleKit.drawEventIconSkiing(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("snowflake"))
            HGSchoolStyleKit.drawEventIconSnowflake(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("star"))
            HGSchoolStyleKit.drawEventIconStar(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("sun"))
            HGSchoolStyleKit.drawEventIconSun(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("tennis"))
            HGSchoolStyleKit.drawEventIconTennis(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("trophy"))
            HGSchoolStyleKit.drawEventIconTrophy(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("trumpet"))
            HGSchoolStyleKit.drawEventIconTrumpet(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("turkey"))
            HGSchoolStyleKit.drawEventIconTurkey(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("volleyball"))
            HGSchoolStyleKit.drawEventIconVolleyball(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("atom"))
            HGSchoolStyleKit.drawEventIconAtom(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("molecule"))
            HGSchoolStyleKit.drawEventIconMolecule(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("flask"))
            HGSchoolStyleKit.drawEventIconFlask(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("computer"))
            HGSchoolStyleKit.drawEventIconComputer(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("function"))
            HGSchoolStyleKit.drawEventIconFunction(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("calculator"))
            HGSchoolStyleKit.drawEventIconCalculator(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("math"))
            HGSchoolStyleKit.drawEventIconMath(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("sleep"))
            HGSchoolStyleKit.drawEventIconSleep(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("bunks"))
            HGSchoolStyleKit.drawEventIconBunks(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("alarmclock"))
            HGSchoolStyleKit.drawEventIconAlarmClock(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("wrench"))
            HGSchoolStyleKit.drawEventIconWrench(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("hammer"))
            HGSchoolStyleKit.drawEventIconHammer(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("swimming"))
            HGSchoolStyleKit.drawEventIconSwimming(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("beach"))
            HGSchoolStyleKit.drawEventIconBeach(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("globe"))
            HGSchoolStyleKit.drawEventIconGlobe(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("music"))
            HGSchoolStyleKit.drawEventIconMusic(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("microphone"))
            HGSchoolStyleKit.drawEventIconMicrophone(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("people"))
            HGSchoolStyleKit.drawEventIconPeople(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("shirt"))
            HGSchoolStyleKit.drawEventIconShirt(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("virus"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("cross"))
            HGSchoolStyleKit.drawEventIconCross(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("crosssolid"))
            HGSchoolStyleKit.drawEventIconCrossSolid(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("dharma"))
            HGSchoolStyleKit.drawEventIconDharma(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("dove"))
            HGSchoolStyleKit.drawEventIconDove(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("khanda"))
            HGSchoolStyleKit.drawEventIconKhanda(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("menorah"))
            HGSchoolStyleKit.drawEventIconMenorah(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("om"))
            HGSchoolStyleKit.drawEventIconOm(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("peace"))
            HGSchoolStyleKit.drawEventIconPeace(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("prayer"))
            HGSchoolStyleKit.drawEventIconPrayer(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("starandcrescent"))
            HGSchoolStyleKit.drawEventIconStarAndCrescent(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("starofdavid"))
            HGSchoolStyleKit.drawEventIconStarOfDavid(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("yinyang"))
            HGSchoolStyleKit.drawEventIconYinYang(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("universalaccess"))
            HGSchoolStyleKit.drawEventIconUniversalAccess(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("asl"))
            HGSchoolStyleKit.drawEventIconASL(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("assistivelistening"))
            HGSchoolStyleKit.drawEventIconAssistiveListening(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("blind"))
            HGSchoolStyleKit.drawEventIconBlind(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("braille"))
            HGSchoolStyleKit.drawEventIconBraille(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("deaf"))
            HGSchoolStyleKit.drawEventIconDeaf(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("lowvision"))
            HGSchoolStyleKit.drawEventIconLowVision(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("serviceanimal"))
            HGSchoolStyleKit.drawEventIconServiceAnimal(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("signlanguage"))
            HGSchoolStyleKit.drawEventIconSignLanguage(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("tty"))
            HGSchoolStyleKit.drawEventIconTTY(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("shoppingcart"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("shoppingbags"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("key"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("barcode"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("dollarbadge"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("meteor"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("tag"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("idcard"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("idbadge"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("heartbeat"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("heart"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("fireplace"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("firstaid"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("fire"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("theatre"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("campfire"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("wheat"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("chartpie"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("chartline"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("chartbar"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("envelope"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("messagebubble"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("checkcirclesolid"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("checksquaresolid"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("checksquare"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("checkcircle"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("cloud"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("thunderstorm"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("umbrella"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("showers"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("rain"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("snow"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("cloudsun"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("cold"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);
        else if (icon.equals("hot"))
            HGSchoolStyleKit.drawEventIconVirus(canvas, new RectF(0,0, realwidth, realwidth), HGSchoolStyleKit.ResizingBehavior.AspectFit, color);

        // Returns the bitmap whether or not any branch drew into it. The result is always a new
        // object and is never cached, so each caller gets its own bitmap. A caller that needs the
        // same icon many times gets a new allocation on each call.
        return image;
    }
}
