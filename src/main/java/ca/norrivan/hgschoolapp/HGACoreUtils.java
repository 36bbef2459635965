/*
 * Static helpers used across the app: color conversion to CSS strings and shade or alpha changes,
 * HTML and Markdown conversion, link checks and URL extraction, 24-hour to 12-hour time text, a
 * CSS busy animation, text shortening and reading text assets. The methods keep no state between
 * calls. colorArray is the one shared table, and its 0 entries are the value that colorToHex and
 * colorToRGBA turn into an empty string. withUserId and the two-argument loadTextFile read
 * app-wide static values from AgendaApplication and MySchoolDay.
 */
package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class HGACoreUtils {
    /**
     * Palette of color ints. The trailing numbers mark the index of each line's last entry, so the
     * array runs from 0 to 34. Indices 25 to 34 are 0, which colorToHex and colorToRGBA turn into
     * an empty string. The array is public and can be changed by any caller.
     */
    public static Integer[] colorArray = new Integer[]{
            Color.WHITE, Color.BLUE, Color.rgb(0,127,255), Color.rgb(102,204,255), Color.CYAN, //4
            Color.rgb(0,127,127), Color.rgb(0,127,63), Color.rgb(0,255,127), Color.GREEN, //8
            Color.rgb(127,255,0), Color.YELLOW, Color.rgb(204,255,102), Color.RED, //12
            Color.rgb(255,0,127), Color.MAGENTA, Color.rgb(255,102,204),  //15
            Color.rgb(255,0,255), Color.rgb(204,102,255), Color.rgb(63,0,127), //18
            Color.rgb(127,0,63), Color.parseColor("#FFA500"), Color.parseColor("#A52A3A"),  //21
            Color.rgb(204,204,204), Color.rgb(127,127,127), Color.rgb(90,90,90), //24
            0,0,0,0,0,0,0,0,0,0}; //34

    /**
     * Drops the alpha byte and prints the remaining 24 bits as six lowercase hex digits, so
     * Color.rgb(0,127,255) gives "#007fff". Only the int 0 gives "", so opaque black (0xFF000000)
     * still prints "#000000".
     */
    public static String colorToHex(int color) {
        if (color == 0)
            return "";
        else
            return String.format("#%06x", (0xFFFFFF & color));
    }

    /**
     * Builds a CSS rgba() string from the color's red, green and blue plus the given alpha, and
     * ignores the color's own alpha. Color.rgb(0,127,255) with 0.5 gives "rgba(0,127,255,0.5)",
     * and 0 gives "" as in colorToHex.
     */
    public static String colorToRGBA(int color, float alpha) {
        if (color == 0)
            return "";
        else
            return "rgba("+ Color.red(color) +","+Color.green(color)+","+Color.blue(color)+","+String.valueOf(alpha)+")";
    }

    public static int lightenColor(int oldColor, float percentage) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(oldColor, hsvColor);

        // Pulls brightness toward full by scaling the gap to 1 by percentage, so a smaller
        // percentage lightens more. With value 0.4 and percentage 0.5, the result is 1 - 0.5 * 0.6
        // = 0.7. Percentage 1 keeps the value and 0 makes it full, while hue and saturation stay.
        hsvColor[2] = 1f - percentage * (1f - hsvColor[2]);

        // HSVToColor without an alpha argument returns an opaque color, so any alpha in oldColor
        // is lost.
        return Color.HSVToColor(hsvColor);
    }

    public static int adjustAlpha(int color, float factor) {
        // Scales only the alpha channel and rounds it, so alpha 255 with factor 0.3 is 76.5, which
        // Math.round makes 77.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static String linkify(String url) {
        // The input is parsed as markup first, so tags are applied and entities decoded before
        // links are searched.
        SpannableString string = new SpannableString(Html.fromHtml(url));
        // Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses in the
        // plain text as link spans.
        Linkify.addLinks(string, Linkify.ALL);
        // Only the first opening <p dir="ltr"> tag written by Html.toHtml is removed, and the rest
        // is returned as written.
        return Html.toHtml(string).replaceFirst("<p dir=\"ltr\">","");
    }

    /**
     * True for an https link to exactly this host, scheme and host compared ignoring case; a host
     * that only begins with the name does not count.
     */
    public static boolean isHttpsLinkTo(String url, String host) {
        Uri uri = Uri.parse(url);
        // A null scheme or host from Uri.parse only makes equalsIgnoreCase return false, because
        // the literal and host are the receivers.
        return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * The link with the user id in its query: "id=<user id>" starts the query, or is added to it
     * with "&".
     */
    public static String withUserId(String url) {
        return url + (url.contains("?") ? "&" : "?") + "id=" + AgendaApplication.userId;
    }

    public static String timeString24to12(String time24) {
        Date date = new Date();
        // Null or fewer than four characters gives "" without parsing.
        if (time24 == null || time24.length() < 4)
            return "";
        if (time24.equals("12:00"))
            return "12:00 PM";
        try {
            // Parses hours 0 to 23. On a parse failure the exception is only printed and date
            // keeps its initial value, the current time, which is then formatted instead.
            date = new SimpleDateFormat("H:mm").parse(time24);
            System.out.println(date);
            System.out.println(new SimpleDateFormat("h:mm a").format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // K gives hours 0 to 11, so the midnight and noon hours come out as 0: "00:30" formats as
        // "0:30 AM" and "12:30" as "0:30 PM".
        String string = new SimpleDateFormat("K:mm a").format(date);
        // The length test tells a lone 0 hour from 10. "0:30" is four characters and becomes
        // "12:30 AM", while "10:15 AM" also contains "0:" but its first part is five characters,
        // so it is kept.
        if ((string.contains("0:")) && (string.split(" ")[0].length() == 4))
            return string.replace("0:","12:");
        else
            return string;
    }

    /**
     * Returns a style block and markup for a spinner: a 200-pixel square centered in a
     * 250-pixel-high flex body, holding two stacked round divs. The second div has a 20-pixel
     * border in the same blue as #226ae4, three sides at 0.3 alpha and the left opaque, and it
     * turns 720 degrees every 6 seconds. The pulse keyframes are empty, so the square does not
     * scale.
     */
    public static String busyHTML() {
        Integer color = Color.parseColor("#226ae4");
        Integer color1 = Color.argb(178,Color.red(color), Color.green(color), Color.blue(color));
        Integer color2 = Color.argb(76,Color.red(color), Color.green(color), Color.blue(color));

        return "<style>body {display: flex;align-items: center; height: 250px; justify-content: center;}.watch-face {height: 200px;width: 200px;animation: pulse 4s cubic-bezier(0.5, 0, 0.5, 1) alternate infinite;}.circle {height: 200px;width: 200px; border-radius: 50%;position: absolute; mix-blend-mode: screen; transform: translate(0, 0); animation: center 4s infinite;}.circle:nth-child(1) { animation: circle-1 4s ease alternate infinite;}.circle:nth-child(2) { border-top: 20px solid rgba(34,106,228,0.3); border-right: 20px solid rgba(34,106,228,0.3); border-bottom: 20px solid rgba(34,106,228,0.3);border-left: 20px solid rgba(34,106,228,1.0);animation: circle-2 6s linear infinite;}@keyframes pulse {    0% {    }    100% {    }}@keyframes circle-1 {    0% {    xbackground: rgba(0,0,200,0.7);    }    100% {    xxbackground: rgba(0,0,200,0.3);    }}@keyframes circle-2 {    0% {    transform: translate(-20px, -20px) rotate(0deg);     }    100% {    transform: translate(-20px, -20px) rotate(720deg);    }}</style><div class=\"watch-face\">  <div class=\"circle\"></div>  <div class=\"circle\"></div></div>";
    }

    /**
     * Same spinner, but the body fills the viewport height, the circles are 250 pixels, and pulse
     * scales the square between 0.35 and 1, one way every 4 seconds.
     */
    public static String busyHTMLOld() {
        Integer color = Color.parseColor("#226ae4");
        Integer color1 = Color.argb(178,Color.red(color), Color.green(color), Color.blue(color));
        Integer color2 = Color.argb(76,Color.red(color), Color.green(color), Color.blue(color));

        return "<style>body {display: flex;align-items: center; height: 100vh; justify-content: center;}.watch-face {height: 250px;width: 250px;animation: pulse 4s cubic-bezier(0.5, 0, 0.5, 1) alternate infinite;}.circle {height: 250px;width: 250px; border-radius: 50%;position: absolute; mix-blend-mode: screen; transform: translate(0, 0); animation: center 4s infinite;}.circle:nth-child(1) { animation: circle-1 4s ease alternate infinite;}.circle:nth-child(2) { border-top: 20px solid rgba(34,106,228,0.3); border-right: 20px solid rgba(34,106,228,0.3); border-bottom: 20px solid rgba(34,106,228,0.3);border-left: 20px solid rgba(34,106,228,1.0);animation: circle-2 6s linear infinite;}@keyframes pulse {    0% {    transform: scale(.35);    }    100% {    transform: scale(1);    }}@keyframes circle-1 {    0% {    xbackground: rgba(0,0,200,0.7);    }    100% {    xxbackground: rgba(0,0,200,0.3);    }}@keyframes circle-2 {    0% {    transform: translate(-20px, -20px) rotate(0deg);     }    100% {    transform: translate(-20px, -20px) rotate(720deg);    }}</style><div class=\"watch-face\">  <div class=\"circle\"></div>  <div class=\"circle\"></div></div>";
    }

    public static String ellipsize(String text, int max) {
        if (text == null)
            return null;
        // Text shorter than max, or any max below 3, comes back unchanged, but text exactly max
        // long is still cut.
        if (text.length() < max || max < 3)
            return text;
        // Keeps max - 3 characters plus one ellipsis character, so the result is max - 2 long: 10
        // characters with max 8 give 5 characters plus the ellipsis, 6 in all.
        return text.substring(0, max-3) + "\u2026";
    }

    /**
     * Uses the CommonMark library's default parser and HTML renderer, building new ones on every
     * call.
     */
    public static String markdownToHtml(String content) {
        Parser parser = Parser.builder().build();
        Node document = parser.parse(content);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        return renderer.render(document);
    }

    /**
     * Same Markdown to HTML step, after which Html.fromHtml turns the HTML into styled text spans.
     */
    public static SpannableString markdownToSpannable(String content) {
        Parser parser = Parser.builder().build();
        Node document = parser.parse(content);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        return SpannableString.valueOf(Html.fromHtml(renderer.render(document)));
    }

    public static List<String> extractUrls(String input)
    {
        List<String> result = new ArrayList<>();

        // Matches one of six schemes, ignoring case, then a colon, then one or more "//" or single
        // backslash groups, then a run of characters from the class. The match ends at the first
        // character outside the class, such as a space or a quote.
        String patternString = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            int matchStart = matcher.start(0);
            int matchEnd = matcher.end(0);
            result.add(input.substring(matchStart, matchEnd));
        }

        return result;
    }

    public static String loadTextFile(String filename) {
        // Uses the app-wide context and joins lines without line breaks.
        return loadTextFile(filename, false);
    }

    /**
     * With keepNewlines false, line breaks are dropped and lines run together. Any failure, including a
     * missing asset, gives "". Uses the app-wide context.
     */
    public static String loadTextFile(String filename, boolean keepNewlines) {
        try {
            InputStream is = MySchoolDay.appContext.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String contents = "";
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                // readLine strips each line ending. With keepNewlines a single \n is added after
                // every line, so the result ends with \n even when the file did not.
                contents = contents + mLine + (keepNewlines ? "\n" : "");
            }
            reader.close();
            return contents;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every caught failure ends here after its stack trace is printed, including a null app
        // context, so a failed read gives "" just like an empty file.
        return "";
    }

    /**
     * Same reading as the two-argument form, but assets come from the given context, so it does
     * not depend on MySchoolDay.appContext.
     */
    public static String loadTextFile(Context context, String filename, boolean keepNewlines) {
        try {
            InputStream is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            String contents = "";
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                contents = contents + mLine + (keepNewlines ? "\n" : "");
            }
            reader.close();
            return contents;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
