/*
 * Draws two-letter module icons onto an Android Canvas in three looks: text over two thin rules,
 * text inside a thin circle, and text inside a filled ring. Each full draw method saves the canvas
 * and maps its fixed design space onto the rectangle that resizingBehaviorApply writes into
 * resizedFrame. That space is 25 units square for the plain icon and 40 for the other two. The
 * method then draws its shapes and centred text and restores the canvas. Each method reuses the
 * Paint, Path, RectF and layout objects in its own nested cache class, resetting them before use.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class MyStyleKit extends HGSchoolStyleKit
{
    /**
     * Draws _2letter centred in a 25-unit design frame above two black rules; the save at the
     * start is paired with the last restore, so the caller's canvas transform is left as it was.
     */
    public static void drawModuleIcon2Letter(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String _2letter)
    {
        //// General Declarations
        //// Resize to Target Frame
        Paint paint = CacheForModuleIcon2Letter.paint;

        canvas.save();
        RectF resizedFrame = CacheForModuleIcon2Letter.resizedFrame;
        resizingBehaviorApply(resizing, CacheForModuleIcon2Letter.originalFrame, targetFrame, resizedFrame);
        // Whatever rectangle resizedFrame holds, design units are mapped onto it: for (10, 10, 60,
        // 60) the scale is 50 / 25 = 2 on both axes and design point (12.5, 12.5) lands at (35,
        // 35); x and y are scaled separately, so an unequal frame stretches the icon.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 25f, resizedFrame.height() / 25f);


        //// Bezier 5 Drawing
        CacheForModuleIcon2Letter.bezier5Rect.set(4.88f, 26.19f, 25.13f, 26.19f);
        Path bezier5Path = CacheForModuleIcon2Letter.bezier5Path;
        bezier5Path.reset();
        bezier5Path.moveTo(4.88f, 26.19f);
        // Every point of this cubic, control points included, has y = 26.19, so it draws as a
        // horizontal line.
        bezier5Path.cubicTo(29.88f, 26.19f, 24.68f, 26.19f, 24.68f, 26.19f);
        // One Paint serves every shape in this method, so it is reset and fully set up again
        // before each use; without the reset, settings from the previous shape would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        canvas.drawPath(bezier5Path, paint);
        canvas.restore();


        //// Bezier 6 Drawing
        CacheForModuleIcon2Letter.bezier6Rect.set(4.95f, 30.51f, 27.21f, 30.59f);
        Path bezier6Path = CacheForModuleIcon2Letter.bezier6Path;
        bezier6Path.reset();
        bezier6Path.moveTo(4.95f, 30.51f);
        bezier6Path.cubicTo(32.44f, 30.51f, 26.72f, 30.59f, 26.72f, 30.59f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        canvas.drawPath(bezier6Path, paint);
        canvas.restore();


        //// Text Drawing
        RectF textRect = CacheForModuleIcon2Letter.textRect;
        // The text box is the design frame shifted by (0.1, -0.06), so its centre sits near (12.6,
        // 12.38).
        textRect.set(0.1f, -0.06f, 0.1f + 25f, -0.06f + 24.87f);
        TextPaint textTextPaint = CacheForModuleIcon2Letter.textTextPaint;
        textTextPaint.reset();
        textTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textTextPaint.setColor(0xff000000);
        textTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Size 16 is in design units and scales with the canvas; at a scale of 2 the glyphs render
        // 32 pixels high.
        textTextPaint.setTextSize(16.0f);

        PaintCodeStaticLayout textStaticLayout = CacheForModuleIcon2Letter.textStaticLayout;
        // The layout wraps _2letter to the box width cast to an int (25), so longer text breaks
        // onto more lines, and the clip below cuts whatever falls outside the box.
        StaticLayout textLayout = textStaticLayout.get((int) textRect.width(), Layout.Alignment.ALIGN_CENTER, _2letter, textTextPaint);
        canvas.save();
        canvas.clipRect(textRect);
        // Centres vertically by shifting down half the spare height: a layout 19 units tall starts
        // at -0.06 + (24.87 - 19) / 2 = 2.875; a layout taller than the box gives a negative
        // shift, and the clip trims both ends.
        canvas.translate(textRect.left, textRect.top + (textRect.height() - textLayout.getHeight()) / 2);
        textLayout.draw(canvas);
        canvas.restore();
        canvas.restore();
    }



    /**
     * These objects live for the whole process and are shared by every call of the plain-icon
     * method, which overwrites their contents each time instead of allocating new ones;
     * originalFrame is the 25-by-25 design space.
     */
    private static class CacheForModuleIcon2Letter
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 25, 25);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
    }




    public static void drawModuleIcon2LetterSelected(Canvas canvas, Context context, String _2letter)
    {
        drawModuleIcon2LetterSelected(canvas, context, new RectF(0, 0, 40, 40), ResizingBehavior.AspectFit, _2letter);
    }
    /**
     * Draws _2letter inside a one-unit black circle of radius 17 around (20, 20); the text is
     * drawn first, so the circle lies on top where they meet.
     */
    public static void drawModuleIcon2LetterSelected(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String _2letter)
    {
        //// General Declarations
        //// Resize to Target Frame
        Paint paint = CacheForModuleIcon2LetterSelected.paint;

        canvas.save();
        RectF resizedFrame = CacheForModuleIcon2LetterSelected.resizedFrame;
        resizingBehaviorApply(resizing, CacheForModuleIcon2LetterSelected.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 40f, resizedFrame.height() / 40f);


        //// Text Drawing
        RectF textRect = CacheForModuleIcon2LetterSelected.textRect;
        // The 25-unit box placed at (7.75, 7.5) has its centre at (20.25, 19.93), close to the
        // circle's centre, and its sides fall inside the circle's 3-to-37 span.
        textRect.set(7.75f, 7.5f, 7.75f + 25f, 7.5f + 24.86f);
        TextPaint textTextPaint = CacheForModuleIcon2LetterSelected.textTextPaint;
        textTextPaint.reset();
        textTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textTextPaint.setColor(0xff000000);
        textTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textTextPaint.setTextSize(16.0f);

        PaintCodeStaticLayout textStaticLayout = CacheForModuleIcon2LetterSelected.textStaticLayout;
        StaticLayout textLayout = textStaticLayout.get((int) textRect.width(), Layout.Alignment.ALIGN_CENTER, _2letter, textTextPaint);
        canvas.save();
        canvas.clipRect(textRect);
        canvas.translate(textRect.left, textRect.top + (textRect.height() - textLayout.getHeight()) / 2);
        textLayout.draw(canvas);
        canvas.restore();


        //// Oval Drawing
        RectF ovalRect = CacheForModuleIcon2LetterSelected.ovalRect;
        // Bounds 3 to 37 give radius 17 around (20, 20); with a stroke width of 1, the outer edge
        // reaches 37.5.
        ovalRect.set(3f, 3f, 3f + 34f, 3f + 34f);
        Path ovalPath = CacheForModuleIcon2LetterSelected.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();
        canvas.restore();
    }

    private static class CacheForModuleIcon2LetterSelected
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 40, 40);
        private static RectF resizedFrame = new RectF();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
    }




    public static void drawModuleIcon2LetterSelectedSolid(Canvas canvas, Context context, String _2letter)
    {
        drawModuleIcon2LetterSelectedSolid(canvas, context, new RectF(0, 0, 40, 40), ResizingBehavior.AspectFit, _2letter);
    }
    /**
     * Same layout idea as the outlined version, but with a 29-unit text box at (5.75, 5.5), and
     * the ring drawn over the text.
     */
    public static void drawModuleIcon2LetterSelectedSolid(Canvas canvas, Context context, RectF targetFrame, ResizingBehavior resizing, String _2letter)
    {
        //// General Declarations
        //// Resize to Target Frame
        Paint paint = CacheForModuleIcon2LetterSelectedSolid.paint;

        canvas.save();
        RectF resizedFrame = CacheForModuleIcon2LetterSelectedSolid.resizedFrame;
        resizingBehaviorApply(resizing, CacheForModuleIcon2LetterSelectedSolid.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 40f, resizedFrame.height() / 40f);


        //// Text Drawing
        RectF textRect = CacheForModuleIcon2LetterSelectedSolid.textRect;
        textRect.set(5.75f, 5.5f, 5.75f + 29f, 5.5f + 28.86f);
        TextPaint textTextPaint = CacheForModuleIcon2LetterSelectedSolid.textTextPaint;
        textTextPaint.reset();
        textTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textTextPaint.setColor(0xff000000);
        textTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        textTextPaint.setTextSize(16.0f);

        PaintCodeStaticLayout textStaticLayout = CacheForModuleIcon2LetterSelectedSolid.textStaticLayout;
        StaticLayout textLayout = textStaticLayout.get((int) textRect.width(), Layout.Alignment.ALIGN_CENTER, _2letter, textTextPaint);
        canvas.save();
        canvas.clipRect(textRect);
        canvas.translate(textRect.left, textRect.top + (textRect.height() - textLayout.getHeight()) / 2);
        textLayout.draw(canvas);
        canvas.restore();


        //// Bezier Drawing
        CacheForModuleIcon2LetterSelectedSolid.bezierRect.set(1f, 1f, 1f + 38f, 1f + 38f);
        Path bezierPath = CacheForModuleIcon2LetterSelectedSolid.bezierPath;
        bezierPath.reset();
        // Two circles around (20, 20): the inner one, radius 15.34, runs top, left, bottom, right,
        // and the outer one, radius 19, runs the other way round. Under Path's default winding
        // fill rule, the inside of the inner circle has winding number zero, so the fill covers
        // only the band between them.
        bezierPath.moveTo(20f, 4.66f);
        bezierPath.cubicTo(17.28f, 4.66f, 14.72f, 5.37f, 12.51f, 6.62f);
        bezierPath.cubicTo(7.83f, 9.24f, 4.66f, 14.25f, 4.66f, 20f);
        bezierPath.cubicTo(4.66f, 28.47f, 11.53f, 35.34f, 20f, 35.34f);
        bezierPath.cubicTo(28.47f, 35.34f, 35.34f, 28.47f, 35.34f, 20f);
        bezierPath.cubicTo(35.34f, 11.53f, 28.47f, 4.66f, 20f, 4.66f);
        bezierPath.close();
        bezierPath.moveTo(39f, 20f);
        bezierPath.cubicTo(39f, 30.49f, 30.49f, 39f, 20f, 39f);
        bezierPath.cubicTo(9.51f, 39f, 1f, 30.49f, 1f, 20f);
        bezierPath.cubicTo(1f, 13.4f, 4.37f, 7.59f, 9.47f, 4.18f);
        bezierPath.cubicTo(12.49f, 2.17f, 16.11f, 1f, 20f, 1f);
        bezierPath.cubicTo(30.49f, 1f, 39f, 9.51f, 39f, 20f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        canvas.drawPath(bezierPath, paint);
        // Stroking the same path one unit wide after the fill widens the band by half a unit on
        // each edge, to radii 14.84 through 19.5.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
        canvas.restore();
    }

    private static class CacheForModuleIcon2LetterSelectedSolid
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 40, 40);
        private static RectF resizedFrame = new RectF();
        private static RectF textRect = new RectF();
        private static TextPaint textTextPaint = new TextPaint();
        private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
    }

}
