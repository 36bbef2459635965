/*
 * SchoolEvent holds one calendar item as ten public string fields, builds lists of them from JSON,
 * writes one back to JSON and renders it as an HTML fragment. eventsFromJSON reads an "events"
 * array, can override each item's category, swaps in title and detail translations for the device
 * language, and keeps only items with a non-empty title. htmlForEvent reads the dark-mode flag
 * from AppSettings and the presentation type to pick colours, icons and layout. It returns a
 * styled div that is a single inline line for normal, or a title over a table of rows for
 * expanded.
 */
package ca.norrivan.hgschoolapp;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and are read directly by htmlForEvent and asJSON; callers may assign null,
 * which is why htmlForEvent checks each one for null before its length.
 */
public class SchoolEvent {
    public String title;
    public String detail;
    /**
     * Any string Color.parseColor accepts; empty or unparsable values render as uncoloured.
     */
    public String color;
    /**
     * The value "PHONE" is special to htmlForEvent: it shows a phone icon and hides the category
     * text.
     */
    public String category;
    /**
     * A 24-hour string passed to HGACoreUtils.timeString24to12; "0:00" and "00:00" are rendered as
     * no time.
     */
    public String time;
    public String endtime;
    public String location;
    public String length;
    public String attachment;
    public String icon;

    /**
     * Fields not taken as arguments start as empty strings rather than null, so the empty checks
     * in htmlForEvent treat them as absent.
     */
    public SchoolEvent(String itemtitle, String itemdetail, String itemcolor, String itemcategory) {
        title = itemtitle;
        detail = itemdetail;
        color = itemcolor;
        category = itemcategory;
        time = "";
        endtime = "";
        location = "";
        length = "";
        attachment = "";
        icon = "";
    }

    public SchoolEvent(String itemtitle, String itemdetail, String itemcolor, String itemcategory, String itemtime) {
        title = itemtitle;
        detail = itemdetail;
        color = itemcolor;
        category = itemcategory;
        time = itemtime;
        endtime = "";
        location = "";
        length = "";
        attachment = "";
        icon = "";
    }

    public SchoolEvent(String itemtitle, String itemdetail, String itemcolor, String itemcategory, String itemtime, String itemendtime, String itemlocation) {
        title = itemtitle;
        detail = itemdetail;
        color = itemcolor;
        category = itemcategory;
        time = itemtime;
        endtime = itemendtime;
        location = itemlocation;
        length = "";
        attachment = "";
        icon = "";
    }

    /**
     * Uses the same keys eventsFromJSON reads, plus "length", which eventsFromJSON does not read
     * back. A JSONException is swallowed, so the object may be partly filled.
     */
    public JSONObject asJSON()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", "");
            obj.put("detail", "");
            obj.put("color", "");
            obj.put("category", "");
            obj.put("time", "");
            obj.put("endtime", "");
            obj.put("location", "");
            obj.put("length", "");
            obj.put("attachment", "");
            obj.put("icon", "");
            
            obj.put("title", this.title);
            obj.put("detail", this.detail);
            obj.put("color", this.color);
            obj.put("category", this.category);
            obj.put("time", this.time);
            obj.put("endtime", this.endtime);
            obj.put("location", this.location);
            obj.put("length", this.length);
            obj.put("attachment", this.attachment);
            obj.put("icon", this.icon);
            
        } catch (JSONException ignored) {}
        
        return obj;
    }
    
    public String htmlForEvent(MySchoolDay.MSDpresentationType presentationType) {
        // Accent colour for the ⋯ marker and icon divs: gray by default, replaced by the event
        // colour when that colour parses.
        String color = "#888888";
        if(AppSettings.sharedSettings().isDarkModeOn()) {
            color = "#444444";
        }
        String timeColor = " color: #0A5890;";
        if(AppSettings.sharedSettings().isDarkModeOn())
            timeColor = " color: #FFBF00;";
        String image_ext = "-light.svg";
        if(AppSettings.sharedSettings().isDarkModeOn())
            image_ext = "-dark.svg";
        
        // 24px in normal layout and 32px in expanded; normal has no case because it keeps the
        // default.
        int iconSize = 24;
        switch(presentationType)
        {
            case expanded:
                iconSize = 32;
                break;
        }

        // Neutral box style, used only when the event has no valid colour.
        String boxCss = "color: #080808; border: 2px solid #ccc; background-color: rgba(0,0,0,0.1); ";
        if(AppSettings.sharedSettings().isDarkModeOn())
            boxCss = "color: #eeeeee; border: 2px solid #333; background-color: rgba(100,100,100,0.1); ";
        String timeString = "";
        String categoryString = "";
        String linkIconTrailerPart = "";
        String detailIconPart = "";
        // A colour that Color.parseColor does not recognise is treated as no colour
        boolean hasColor = (this.color != null) && (this.color.length() > 0);
        try {
            if (hasColor) Color.parseColor(this.color);
        } catch (IllegalArgumentException e) {
            hasColor = false;
        }
        
        if((this.category != null) && (this.category.length() > 0)) {
            switch(presentationType) {
                case normal:
                    categoryString = "<span style=\" font-size: smaller; "+timeColor+"\"><em> ["+this.category+"]</em></span>";
                    break;
                case expanded:
                    // In expanded layout, the text "PHONE" inside the category is replaced by a
                    // readable phrase.
                    categoryString = "<tr><td class='highlight'><em>"+this.category.replace("PHONE","from phone calendar")+"</em></td><td class='detailicon'><img src='file:///android_asset/layer-group-solid"+image_ext+"' style='width: 1em;' /></td></tr>";
                    break;
            }
            
        }

        // With a valid colour, the border uses it and the background uses the same RGB at alpha
        // 0.5 (light) or 0.1 (dark). For example, "#FF0000" in light mode gives rgba(255,0,0,0.5).
        if(hasColor) {
            boxCss = "color: #000000; ";
            String backgroundAlpha = "0.5";
            if(AppSettings.sharedSettings().isDarkModeOn()) {
                boxCss = "color: #ffffff; ";
                backgroundAlpha = "0.1";
            }
            boxCss = boxCss + "border: 2px solid " + this.color + "; background-color: rgba(" + Color.red(Color.parseColor(this.color)) +"," + Color.green(Color.parseColor(this.color)) +"," + Color.blue(Color.parseColor(this.color)) + "," + backgroundAlpha + ");";
            color = this.color;
        }
        String detailString = "";
        if((this.detail != null) && (this.detail.length() > 0)) {
            detailString = this.detail;
        }
        // Location gets its own row, and its parenthesised copy is cut from the detail. For
        // example, detail "Meet (Gym)" with location "Gym" becomes "Meet " and then, after
        // trimming, "Meet".
        if((this.location != null) && (this.location.length() > 0)) {
            linkIconTrailerPart = "<tr><td class='highlight'><em>"+ HGACoreUtils.linkify(this.location) +"</em></td><td class='detailicon' style='padding-right: 3px;'><img src='file:///android_asset/location-marker-detail"+image_ext+"' style='width: 0.85em;' /></td></tr>";
            detailString = detailString.replace("("+this.location+")", "");
        }
        // An attachment replaces the location row
        if((this.attachment != null) && (this.attachment.length() > 0)) {
            linkIconTrailerPart = "<tr><td class='highlight'><em>"+ HGACoreUtils.linkify(this.attachment) +"</em></td><td class='detailicon' style='padding-right: 3px;'><img src='file:///android_asset/paperclip-solid"+image_ext+"' style='width: 1em;' /></td></tr>";
            detailString = detailString.replace("("+this.attachment+")", "");
        }
        // Trimming first means a break left at the front after the cuts is removed; only one
        // leading "<br />" is dropped.
        detailString = detailString.trim();
        if(detailString.startsWith("<br />"))
            detailString = detailString.replaceFirst("<br />", "");
        if(detailString.length() > 0) 
            detailIconPart = "<tr><td><em>"+HGACoreUtils.linkify(detailString)+"</em></td><td class='detailicon'><img src='file:///android_asset/info-circle-solid"+image_ext+"' style='width: 1.1em;' /></tr>";
        else
            detailIconPart = "";
        // Midnight strings count as no time, so all-day items show no clock row or "@" suffix.
        if((this.time != null) && (this.time.length() > 0) && !(this.time.equals("0:00") || this.time.equals("00:00"))) {
            switch(presentationType) {
                case normal:
                    timeString = "<span style=\" font-size: smaller; "+timeColor+"\"><em> @ "+HGACoreUtils.timeString24to12(this.time)+"</em></span>";
                    break;
                case expanded:
                    String endTimeString = "";
                    // The end time is appended after an em dash only when it is set and not
                    // midnight.
                    if((this.endtime != null) && (this.endtime.length() > 0) && !(this.endtime.equals("0:00") || this.endtime.equals("00:00"))) {
                        endTimeString = "&nbsp;\u2014&nbsp;" + HGACoreUtils.timeString24to12(this.endtime);
                    }
                    timeString = "<tr><td class='highlight'><em>"+ HGACoreUtils.timeString24to12(this.time)+endTimeString +"</em></td><td class='detailicon'><img src='file:///android_asset/indicatorclockdetail"+image_ext+"' style='width: 1.1em;' /></td></tr>";
                    break;
            }

        }
        String detailBoxString = "";
        // Right offset in px for the next absolutely placed marker. Each marker added in normal
        // layout moves the next one 16px left. In normal layout it also becomes the title's right
        // margin, so text stays clear of the markers.
        int detailBoxOffset = 8;
        if(presentationType == MySchoolDay.MSDpresentationType.expanded)
            detailBoxOffset = 4;
        // Tests the raw detail before stripping, so a detail that held only the location still
        // shows ⋯. Only the normal layout includes this marker. Trace in normal: ⋯ at 8, offset
        // 24; a phone icon at 24, offset 40; title margin-right 40.
        if(((this.detail != null) && (this.detail.length() > 0)) || ((this.location != null) && (this.location.length() > 0)) || ((this.attachment != null) && (this.attachment.length() > 0))) {
            detailBoxString = "<div style='position: absolute; top: 0px; right: "+detailBoxOffset+"px; color: "+color+"; font-size:20px;font-weight:900;'>⋯</div>";
            if(!(presentationType == MySchoolDay.MSDpresentationType.expanded))
                detailBoxOffset += 16;
        }
        String categoryBoxString = "";
        // Tint the icon to match the event color
        String filterString = "-webkit-filter: opacity(85%);";
        if(hasColor) {
            // Derives the tint from the event colour's HSL hue minus 35 degrees, applied after
            // sepia. For example, "#0000FF" has hue 240, giving hue-rotate(205.0deg). The local
            // color equals this.color here because hasColor was true.
            float hue = 0f;
            float[] hueWrapper = {hue,0f,0f};
            ColorUtils.colorToHSL(Color.parseColor(color), hueWrapper);
            hue = hueWrapper[0] - 35f;
            filterString = "-webkit-filter: sepia(100%) saturate(300%) brightness(50%) hue-rotate("+hue+"deg) opacity(85%);";
        } else if(AppSettings.sharedSettings().isDarkModeOn())
            filterString = "-webkit-filter: brightness(50%) opacity(85%);";
        // PHONE takes priority over a custom icon, and its category text is cleared so it is not
        // also printed.
        if((this.category != null) && (this.category.equals("PHONE"))) {
            categoryBoxString = "<div style='position: absolute; top: 0px; right: "+detailBoxOffset+"px; color: "+color+";'><img src='file:///android_res/drawable/indicatorsmartphone_p.png' width="+iconSize+" style='"+filterString+"' /></div>";
            detailBoxOffset += 16;
            categoryString = "";
        } else if((this.icon != null) && (this.icon.length() > 0)) {
            // In normal layout the 24px size is raised to 28; expanded keeps 32.
            int innerIconSize = iconSize;
            if(innerIconSize < 32)
                innerIconSize = 28;
            // The icon value is spliced into the drawable file name, eventicon followed by the
            // icon value and ".png".
            categoryBoxString = "<div style='position: absolute; top: 0px; right: "+detailBoxOffset+"px; color: "+color+";'><img src='file:///android_res/drawable/eventicon"+this.icon+".png' width="+innerIconSize+" style='"+filterString+"' /></div>";
            detailBoxOffset += 16;
        }
        String finalString = "";
        // Normal puts title, time and category inline. Expanded lists time, location or
        // attachment, detail and category as table rows under the title.
        switch(presentationType) {
            case normal:
                finalString = "<div style=\"padding: 4px; margin: 0px; margin-bottom: 4px; "+boxCss+" border-radius: 18px; font-size: 16px; position: relative; \">"+categoryBoxString+detailBoxString+"<div style='margin-left:0px;padding-left:4px;display:inline-block;margin-right: "+detailBoxOffset+"px;'>"+this.title+timeString+categoryString+"</div></div>";
                break;
            case expanded:
                finalString = "<div style=\"padding: 5px; padding-left: 10px; padding-right: 10px; margin-bottom: 8px; "+boxCss+" clear: both; border-radius: 16px;-webkit-box-shadow: 0px 1px 10px -3px rgba(0,0,0,0.4); position: relative;\">"+this.title+categoryBoxString+"<table style='width: 100%; clear: both;margin-top: 0.5em;'>"+timeString+linkIconTrailerPart+detailIconPart+categoryString+"</table></div>";
                break;
        }
        return(finalString);
    }
    
    /**
     * An empty label makes each item keep its own category.
     */
    public static ArrayList<SchoolEvent> eventsFromJSON(String dataobj) {
        return SchoolEvent.eventsFromJSON("", dataobj);
    }

    /**
     * A non-empty category_label overrides every item's category.
     */
    public static ArrayList<SchoolEvent> eventsFromJSON(String category_label, String dataobj) {
        // Language code of the device, such as "fr", used as the key into each translation map. On
        // API 24 and later it takes the first entry of the locale list.
        String locale = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            locale = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        ArrayList<SchoolEvent> eventsList = new ArrayList<SchoolEvent>();
        try {
            JSONObject jsonObject = new JSONObject(dataobj);
            // A missing or empty "events" array gives an empty list. Malformed JSON is logged, and
            // the list is returned with whatever items were added before the failure.
            JSONArray eventsArray = jsonObject.optJSONArray("events");
            if((eventsArray != null) && (eventsArray.length() > 0)) {

                for (int i = 0; i < eventsArray.length(); i++) {
                    // A non-object element throws and ends the loop; items already added are kept.
                    JSONObject eventObject = eventsArray.getJSONObject(i);
                    SchoolEvent newEvent = new SchoolEvent("", "", "", "");
                    newEvent.title = eventObject.optString("title","");
                    newEvent.detail = eventObject.optString("detail", "");
                    newEvent.color = eventObject.optString("color", "");
                    if(category_label.isEmpty()) {
                        // The label is empty in this branch, so an item with no category gets "".
                        newEvent.category = eventObject.optString("category", category_label);
                    } else
                        newEvent.category = category_label;
                    newEvent.time = eventObject.optString("time", "");
                    newEvent.endtime = eventObject.optString("endtime", "");
                    newEvent.location = eventObject.optString("location", "");
                    newEvent.attachment = eventObject.optString("attachment", "");
                    newEvent.icon = eventObject.optString("icon", "");

                    if(!AppSettings.sharedSettings().dontUseTranslations) {
                        //apply translations
                        if (eventObject.optString("translations", "").length() > 0) {
                            try {
                                JSONObject translationsObject = eventObject.getJSONObject("translations");
                                newEvent.title = translationsObject.getJSONObject("title").optString(locale, newEvent.title);
                                newEvent.detail = translationsObject.getJSONObject("detail").optString(locale, newEvent.detail);
                            } catch (JSONException e) {
                            }
                        }
                    }

                    // The check runs after translation, so an empty translated title also drops
                    // the item.
                    if(newEvent.title.length() > 0)
                        eventsList.add(newEvent);
                }
            }
        } catch (JSONException e) {
            Log.d("JSON ERROR", e.toString());
        }
        return eventsList;
    }
}
