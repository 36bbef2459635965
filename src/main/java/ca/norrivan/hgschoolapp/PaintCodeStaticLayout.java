package ca.norrivan.hgschoolapp;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Lays out a text block for MyStyleKit. Each drawing keeps one instance and asks for its layout on
 * every draw, so the last layout is reused while width, alignment, text and paint stay the same.
 */
class PaintCodeStaticLayout
{
    private StaticLayout layout;
    private int width;
    private Layout.Alignment alignment;
    private String text;
    private TextPaint paint;

    StaticLayout get(int width, Layout.Alignment alignment, String text, TextPaint paint)
    {
        // Text is compared with equals, paint by identity, so a paint changed in place keeps the
        // old layout.
        if (layout == null || width != this.width || alignment != this.alignment || !text.equals(this.text) || paint != this.paint) {
            this.width = width;
            this.alignment = alignment;
            this.text = text;
            this.paint = paint;
            // Spacing multiplier 1.0 and extra 0.0 add no line spacing; includepad is false.
            layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
        }
        return layout;
    }
}
