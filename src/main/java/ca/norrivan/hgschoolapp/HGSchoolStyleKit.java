/*
 * Draws each app icon as one filled, centred polygon or star in a caller's rectangle, using the
 * caller's colour or, for two methods, a fixed one. Every public draw method only forwards its own
 * index, 0 to 161, to one private routine. That routine turns the index into a corner count and an
 * inner depth, builds the outline in a 100 by 100 design frame, and maps the frame onto the target
 * through resizingBehaviorApply. Since index = 9 * depth step + (corners - 3), no two methods draw
 * the same shape. One static Paint, Path and result RectF are reused by every call, so calls must
 * not overlap.
 */
package ca.norrivan.hgschoolapp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The app's icon drawings. The original art is missing, so each icon is a placeholder: one solid
 * star-shaped polygon in the given colour, picked by the method's index so that icons differ.
 */
public class HGSchoolStyleKit
{
    /**
     * Only Stretch lets the canvas scale x and y by different amounts; the other three keep the
     * square design frame square.
     */
    public enum ResizingBehavior
    {
        AspectFit, AspectFill, Stretch, Center
    }

    /**
     * Places rect's size into target: AspectFit fits it keeping its ratio, AspectFill covers
     * target keeping its ratio, Stretch takes target, Center keeps the size. All but Stretch are
     * centred in target. The result is written into result.
     */
    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result)
    {
        // Stretch ignores rect and copies target, so an 80 by 40 target squashes the 100-unit
        // frame by 0.8 across and 0.4 down.
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }
        // Center keeps scale 1. The 100 by 100 frame in a 40 by 40 target becomes (-30, -30, 70,
        // 70) and spills past the target on every side.
        float scale = 1f;
        // For an 80 by 40 target, AspectFit takes min(0.8, 0.4) = 0.4 and AspectFill takes max =
        // 0.8.
        if (behavior == ResizingBehavior.AspectFit)
            scale = Math.min(target.width() / rect.width(), target.height() / rect.height());
        else if (behavior == ResizingBehavior.AspectFill)
            scale = Math.max(target.width() / rect.width(), target.height() / rect.height());
        // Half-sizes are laid about the target's centre (40, 20). AspectFit gives (20, 0, 60, 40),
        // flush top and bottom. AspectFill gives (0, -20, 80, 60), cut off at top and bottom.
        float halfWidth = rect.width() * scale / 2, halfHeight = rect.height() * scale / 2;
        result.set(target.centerX() - halfWidth, target.centerY() - halfHeight, target.centerX() + halfWidth, target.centerY() + halfHeight);
    }

    /**
     * This Paint, the Path and resizedFrame are shared by all icon calls and refilled on each one,
     * so two calls must never run at the same time.
     */
    private static final Paint paint = new Paint();
    private static final Path path = new Path();
    /**
     * Every path coordinate is in this fixed 100 by 100 frame, which is only ever read.
     */
    private static final RectF originalFrame = new RectF(0, 0, 100, 100);
    /**
     * Written by resizingBehaviorApply and read straight after, within the same call.
     */
    private static final RectF resizedFrame = new RectF();

    /**
     * Fills a polygon with 3 + index % 9 corners in a 100x100 design frame; index / 9 pulls the
     * points between the corners inwards, so index 0-8 are plain polygons and later ones stars.
     */
    private static void drawPlaceholder(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color, int index)
    {
        // save() pairs with restore() at the end, so the translate and scale below do not stay on
        // the caller's canvas.
        canvas.save();
        resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
        // Moves the design origin to the resized frame's corner, then scales 100 units to its
        // width and height. For a 120 px AspectFit target the scale is 1.2, so the top point (50,
        // 5) lands at (60, 6).
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 100f, resizedFrame.height() / 100f);
        // index % 9 runs from 0 to 8, so corners run from 3 to 11; index 72 gives 3.
        int corners = 3 + index % 9;
        // cos(pi / corners) is how far an edge midpoint lies from the centre, as a fraction of the
        // corner radius. With a factor of 1, the in-between points sit on the edges and the shape
        // is a plain polygon. index / 9 is integer division, so each block of nine indices shares
        // a factor. Index 72 gives 1 - 8 * 0.045 = 0.64 and an inner ratio of 0.5 * 0.64 = 0.32.
        // The largest index, 161, gives 1 - 17 * 0.045 = 0.235, still above zero.
        double inner = Math.cos(Math.PI / corners) * (1 - index / 9 * 0.045);
        path.reset();
        // The 2 * corners points alternate between a corner (even i) and an in-between point (odd
        // i), each pi / corners radians on from the last.
        for (int i = 0; i < corners * 2; i++) {
            // A corner radius of 45 leaves a 5-unit margin inside the frame. The angle starts at
            // -pi/2, which points straight up because canvas y grows downward, so i = 0 gives (50,
            // 5).
            double radius = 45 * (i % 2 == 0 ? 1 : inner), angle = Math.PI * i / corners - Math.PI / 2;
            float x = (float) (50 + radius * Math.cos(angle)), y = (float) (50 + radius * Math.sin(angle));
            // The first point opens the outline, and every later point is joined to the one before
            // it.
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // Closing joins the last in-between point back to the top corner.
        path.close();
        // Reset clears whatever the previous call left in the shared paint before the flags, fill
        // style and colour are set.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Index 0 has 3 corners at factor 1: a plain triangle with corners (50, 5), (88.97, 72.5) and
     * (11.03, 72.5). Its inner points, 22.5 from the centre, fall on the edge midpoints. The base
     * sits at y 72.5, so the shape lies above the frame's centre.
     */
    public static void drawButtonClose(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 0); }
    /**
     * Index 1 has 4 corners with an inner ratio of 0.7071: a square turned into a diamond, with
     * corners at (50, 5), (95, 50), (50, 95) and (5, 50).
     */
    public static void drawCheckBoxEmpty(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 1); }
    /**
     * This method and drawMyschoolday take no colour and pass a fixed colour constant instead.
     * Index 2 gives a plain five-cornered polygon.
     */
    public static void drawCheckBoxSelectedNew(Canvas canvas, RectF targetFrame, ResizingBehavior resizing) { drawPlaceholder(canvas, targetFrame, resizing, 0xff808080, 2); }
    /**
     * Index 3 has 6 corners at factor 1: a plain hexagon with corners straight up at (50, 5) and
     * straight down at (50, 95).
     */
    public static void drawEventIconASL(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 3); }
    /**
     * Index 4 has 7 corners at factor 1, a plain heptagon.
     */
    public static void drawEventIconAfternoon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 4); }
    /**
     * Index 5 has 8 corners at factor 1: a plain octagon with corners at top, right, bottom and
     * left, since i = 4 gives angle 0.
     */
    public static void drawEventIconAlarmClock(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 5); }
    public static void drawEventIconAlert(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 6); }
    /**
     * Index 7 has 10 corners at factor 1, a plain decagon.
     */
    public static void drawEventIconAssistiveListening(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 7); }
    /**
     * Index 8 is the last of the plain polygons, with 11 corners at factor 1.
     */
    public static void drawEventIconAtom(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 8); }
    /**
     * Index 9 starts the second block. 9 % 9 = 0 gives 3 corners again, and 9 / 9 = 1 gives factor
     * 0.955, so the inner ratio is 0.4775. That puts the inner points 21.49 from the centre, about
     * one unit inside the 22.5 edge midpoint, so the triangle is only just indented.
     */
    public static void drawEventIconAward(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 9); }
    public static void drawEventIconBaseball(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 10); }
    public static void drawEventIconBasketball(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 11); }
    /**
     * Index 12 has 6 corners at factor 0.955, with an inner ratio of 0.827; points are 37.22 from
     * the centre against 38.97 on a plain hexagon.
     */
    public static void drawEventIconBeach(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 12); }
    public static void drawEventIconBells(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 13); }
    public static void drawEventIconBiking(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 14); }
    public static void drawEventIconBirthdayCake(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 15); }
    public static void drawEventIconBlind(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 16); }
    /**
     * Index 17 has 11 corners at factor 0.955, with an inner ratio of 0.9595 * 0.955 = 0.9163;
     * points are 41.23 from the centre against 43.18 for the edge midpoint.
     */
    public static void drawEventIconBook(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 17); }
    /**
     * Index 18 has 3 corners at factor 0.91, with inner points 20.48 from the centre.
     */
    public static void drawEventIconBraille(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 18); }
    public static void drawEventIconBunks(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 19); }
    public static void drawEventIconBus(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 20); }
    /**
     * Index 21 has 6 corners at factor 0.91, with an inner ratio of 0.788 and points 35.46 from
     * the centre.
     */
    public static void drawEventIconCalculator(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 21); }
    public static void drawEventIconCalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 22); }
    public static void drawEventIconCamera(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 23); }
    public static void drawEventIconCamping(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 24); }
    /**
     * Index 25 has 10 corners at factor 0.91, with an inner ratio of 0.8655 and points 38.95 from
     * the centre.
     */
    public static void drawEventIconCandyCane(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 25); }
    public static void drawEventIconCar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 26); }
    public static void drawEventIconCarrot(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 27); }
    public static void drawEventIconChild(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 28); }
    public static void drawEventIconClass(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 29); }
    /**
     * Index 30: 30 % 9 = 3 gives 6 corners, and 30 / 9 = 3 gives factor 0.865. The inner ratio is
     * 0.866 * 0.865 = 0.749, so points are 33.71 from the centre against 38.97 on a plain hexagon.
     */
    public static void drawEventIconCoffee(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 30); }
    public static void drawEventIconCog(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 31); }
    public static void drawEventIconComputer(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 32); }
    public static void drawEventIconCross(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 33); }
    public static void drawEventIconCrossSolid(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 34); }
    /**
     * Index 35 has 11 corners at factor 0.865, with an inner ratio of 0.830 and points 37.35 from
     * the centre.
     */
    public static void drawEventIconDeaf(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 35); }
    public static void drawEventIconDharma(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 36); }
    public static void drawEventIconDollar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 37); }
    public static void drawEventIconDollarCircle(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 38); }
    public static void drawEventIconDonate(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 39); }
    /**
     * Index 40 has 7 corners at factor 0.82, with an inner ratio of 0.739 and points 33.25 from
     * the centre.
     */
    public static void drawEventIconDove(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 40); }
    public static void drawEventIconEnvelope(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 41); }
    public static void drawEventIconFees(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 42); }
    public static void drawEventIconFlask(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 43); }
    public static void drawEventIconFood(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 44); }
    /**
     * Index 45 has 3 corners at factor 1 - 5 * 0.045 = 0.775, with inner points 17.44 from the
     * centre.
     */
    public static void drawEventIconFootball(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 45); }
    public static void drawEventIconFunction(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 46); }
    public static void drawEventIconGift(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 47); }
    public static void drawEventIconGifts(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 48); }
    public static void drawEventIconGlobe(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 49); }
    /**
     * Index 50 has 8 corners at factor 0.775, with an inner ratio of 0.716 and points 32.22 from
     * the centre.
     */
    public static void drawEventIconGrad(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 50); }
    public static void drawEventIconGuitar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 51); }
    public static void drawEventIconHammer(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 52); }
    public static void drawEventIconHandHeart(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 53); }
    public static void drawEventIconHelp(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 54); }
    /**
     * Index 55 has 4 corners at factor 0.73, with an inner ratio of 0.516: a four-pointed star
     * with inner points 23.23 from the centre.
     */
    public static void drawEventIconHelpingHands(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 55); }
    public static void drawEventIconHiking(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 56); }
    public static void drawEventIconHockey(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 57); }
    public static void drawEventIconHome(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 58); }
    public static void drawEventIconInfo(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 59); }
    public static void drawEventIconJackOLantern(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 60); }
    public static void drawEventIconKhanda(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 61); }
    public static void drawEventIconLightBulb(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 62); }
    /**
     * Index 63 has 3 corners at factor 0.685, with inner points 15.41 from the centre.
     */
    public static void drawEventIconLocation(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 63); }
    public static void drawEventIconLowVision(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 64); }
    public static void drawEventIconMapleLeaf(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 65); }
    /**
     * Index 66 has 6 corners at factor 0.685, with an inner ratio of 0.866 * 0.685 = 0.593 and
     * points 26.69 from the centre.
     */
    public static void drawEventIconMath(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 66); }
    public static void drawEventIconMedal(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 67); }
    public static void drawEventIconMenorah(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 68); }
    public static void drawEventIconMicrophone(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 69); }
    /**
     * Index 70 has 10 corners at factor 0.685, with an inner ratio of 0.651 and points 29.32 from
     * the centre.
     */
    public static void drawEventIconMolecule(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 70); }
    public static void drawEventIconMoon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 71); }
    /**
     * Index 72 is the icon FragmentConfigAm draws. 72 % 9 = 0 gives 3 corners and 72 / 9 = 8 gives
     * factor 0.64, so the inner points sit 45 * 0.32 = 14.4 from the centre: a three-pointed star.
     */
    public static void drawEventIconMorning(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 72); }
    public static void drawEventIconMusic(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 73); }
    public static void drawEventIconNotes(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 74); }
    public static void drawEventIconOm(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 75); }
    public static void drawEventIconOpenBook(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 76); }
    /**
     * Index 77 has 8 corners at factor 0.64, with an inner ratio of 0.591 and points 26.61 from
     * the centre.
     */
    public static void drawEventIconPalette(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 77); }
    public static void drawEventIconPeace(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 78); }
    public static void drawEventIconPeople(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 79); }
    public static void drawEventIconPhone(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 80); }
    /**
     * Index 81 has 3 corners at factor 0.595, with inner points 13.39 from the centre.
     */
    public static void drawEventIconPiano(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 81); }
    public static void drawEventIconPizza(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 82); }
    public static void drawEventIconPlane(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 83); }
    public static void drawEventIconPlanet(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 84); }
    /**
     * Index 85 has 7 corners at factor 0.595, with an inner ratio of 0.536 and points 24.12 from
     * the centre.
     */
    public static void drawEventIconPrayer(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 85); }
    public static void drawEventIconRecycle(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 86); }
    public static void drawEventIconRunning(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 87); }
    public static void drawEventIconSantaHat(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 88); }
    public static void drawEventIconSaxophone(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 89); }
    /**
     * Index 90 has 3 corners at factor 0.55, with an inner ratio of 0.275 and points 12.38 from
     * the centre.
     */
    public static void drawEventIconSchool(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 90); }
    public static void drawEventIconSeedling(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 91); }
    public static void drawEventIconServiceAnimal(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 92); }
    public static void drawEventIconShirt(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 93); }
    public static void drawEventIconSignLanguage(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 94); }
    /**
     * Index 95 has 8 corners at factor 0.55, with an inner ratio of 0.508 and points 22.87 from
     * the centre.
     */
    public static void drawEventIconSkiing(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 95); }
    public static void drawEventIconSleep(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 96); }
    public static void drawEventIconSmartphone(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 97); }
    public static void drawEventIconSnowflake(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 98); }
    /**
     * Index 99 has 3 corners at factor 1 - 11 * 0.045 = 0.505, with inner points 11.36 from the
     * centre.
     */
    public static void drawEventIconSoccer(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 99); }
    /**
     * Index 100: 100 % 9 = 1 gives 4 corners at factor 0.505, and the inner ratio is 0.7071 *
     * 0.505 = 0.357. The result is a four-pointed star with inner points 16.07 from the centre.
     */
    public static void drawEventIconStar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 100); }
    public static void drawEventIconStarAndCrescent(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 101); }
    /**
     * Index 102 has 6 corners at factor 0.505, with an inner ratio of 0.437: a six-pointed star
     * with inner points 19.68 from the centre.
     */
    public static void drawEventIconStarOfDavid(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 102); }
    public static void drawEventIconSun(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 103); }
    public static void drawEventIconSwimming(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 104); }
    /**
     * Index 105 has 9 corners at factor 0.505, with an inner ratio of 0.475 and points 21.35 from
     * the centre.
     */
    public static void drawEventIconTTY(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 105); }
    public static void drawEventIconTask(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 106); }
    public static void drawEventIconTeacher(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 107); }
    /**
     * Index 108 has 3 corners at factor 0.46, with inner points 10.35 from the centre.
     */
    public static void drawEventIconTelescope(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 108); }
    public static void drawEventIconTennis(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 109); }
    public static void drawEventIconTrophy(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 110); }
    public static void drawEventIconTrumpet(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 111); }
    public static void drawEventIconTuque(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 112); }
    public static void drawEventIconTurkey(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 113); }
    public static void drawEventIconUniversalAccess(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 114); }
    /**
     * Index 115 has 10 corners at factor 0.46, with an inner ratio of 0.437 and points 19.69 from
     * the centre.
     */
    public static void drawEventIconUtensils(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 115); }
    public static void drawEventIconVirus(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 116); }
    public static void drawEventIconVolleyball(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 117); }
    public static void drawEventIconWheelchair(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 118); }
    public static void drawEventIconWrench(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 119); }
    /**
     * Index 120: 120 % 9 = 3 gives 6 corners, and 120 / 9 = 13 gives factor 0.415. The inner ratio
     * is 0.359, with points 16.17 from the centre.
     */
    public static void drawEventIconYinYang(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 120); }
    /**
     * Index 121 has 7 corners at factor 0.415, with an inner ratio of 0.901 * 0.415 = 0.374 and
     * points 16.83 from the centre.
     */
    public static void drawFAAbsence(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 121); }
    public static void drawFABack(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 122); }
    public static void drawFACalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 123); }
    public static void drawFAChannels(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 124); }
    public static void drawFAChannelsButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 125); }
    /**
     * Index 126 has 3 corners at factor 0.37, with inner points 8.33 from the centre.
     */
    public static void drawFAExport(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 126); }
    public static void drawFAFiles(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 127); }
    public static void drawFAGears(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 128); }
    public static void drawFAHandbook(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 129); }
    /**
     * Index 130 has 7 corners at factor 0.37, with an inner ratio of 0.333 and points 15.00 from
     * the centre.
     */
    public static void drawFAHelp(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 130); }
    public static void drawFAID(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 131); }
    public static void drawFAImport(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 132); }
    public static void drawFAInfoButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 133); }
    public static void drawFAKeyboard(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 134); }
    /**
     * Index 135 has 3 corners at factor 0.325, with inner points 7.31 from the centre.
     */
    public static void drawFAMore(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 135); }
    public static void drawFAMoreButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 136); }
    public static void drawFANews(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 137); }
    public static void drawFANewsButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 138); }
    public static void drawFANotification(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 139); }
    /**
     * Index 140 has 8 corners at factor 0.325, with an inner ratio of 0.300 and points 13.51 from
     * the centre.
     */
    public static void drawFANotificationButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 140); }
    public static void drawFANotifications(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 141); }
    public static void drawFAPhoto(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 142); }
    public static void drawFAReload(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 143); }
    /**
     * Index 144 has 3 corners at factor 0.28, with inner points 6.3 from the centre.
     */
    public static void drawFAReminder(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 144); }
    public static void drawFASearch(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 145); }
    public static void drawFAStudents(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 146); }
    public static void drawFAStudentsButton(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 147); }
    public static void drawFATheme(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 148); }
    public static void drawFATodo(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 149); }
    /**
     * Index 150: 150 % 9 = 6 gives 9 corners at factor 0.28. The inner ratio is 0.9397 * 0.28 =
     * 0.263, with points 11.84 from the centre.
     */
    public static void drawFAWeather(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 150); }
    public static void drawFAWebsite(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 151); }
    public static void drawIconLinks(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 152); }
    /**
     * Index 153 has 3 corners at the last factor, 0.235, so its inner points are 5.29 from the
     * centre. It is the thinnest three-pointed star of the set.
     */
    public static void drawIconTrash(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 153); }
    public static void drawIndicatorCalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 154); }
    /**
     * Index 155 has 5 corners at factor 0.235, with an inner ratio of 0.190 and points 8.56 from
     * the centre.
     */
    public static void drawIndicatorEmail(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 155); }
    public static void drawIndicatorFacebook(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 156); }
    public static void drawIndicatorInstagram(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 157); }
    public static void drawIndicatorLocation(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 158); }
    public static void drawIndicatorNotes(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 159); }
    /**
     * Index 160 has 10 corners at factor 0.235, with an inner ratio of 0.9511 * 0.235 = 0.2235 and
     * points 10.06 from the centre.
     */
    public static void drawIndicatorTwitter(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, int color) { drawPlaceholder(canvas, targetFrame, resizing, color, 160); }
    /**
     * Index 161 is the highest: 11 corners at factor 0.235, with an inner ratio of 0.9595 * 0.235
     * = 0.2255 and points 10.15 from the centre. Like drawCheckBoxSelectedNew, it is drawn in the
     * fixed colour.
     */
    public static void drawMyschoolday(Canvas canvas, RectF targetFrame, ResizingBehavior resizing) { drawPlaceholder(canvas, targetFrame, resizing, 0xff808080, 161); }
}
