/*
 * Loads a font from the app's assets by name with ".ttf" appended, so "Roboto" reads "Roboto.ttf".
 * Each Typeface is kept in a static map, and later calls for the same name return the stored one.
 */
package ca.norrivan.hgschoolapp;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    static private Map<String,Typeface> fontMap = new HashMap<String,Typeface>();

    static public Typeface getFont(String fontname) {
        if (fontMap.containsKey(fontname)) {
            return fontMap.get(fontname);
        }
        else {
            Typeface tf = Typeface.createFromAsset(MySchoolDay.app.getAssets(), fontname + ".ttf");
            fontMap.put(fontname, tf);
            return tf;
        }
    }

}
