/*
 * Turns one channel's JSON description into flat string fields plus alphabetically sorted document
 * and link entries, then renders those fields as an HTML snippet of info rows. The constructor
 * does all parsing and normalization, so htmlInfoForChannel can treat the string fields as
 * non-null and use isEmpty to decide which rows appear. Document and link entries become MSDLink
 * objects, and their own markup is embedded in the output.
 */
package ca.norrivan.hgschoolapp;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class MSDChannel
{
    public String key;
    public String name;
    public String category;
    public String course;
    public String teacher;
    public String location;
    public String email;
    public String phone;
    public String notes;
    public String color;
    public String twitter;
    public String facebook;
    public String instagram;
    public String blog;
    public String link;
    public boolean isHidden = false;
    public boolean isPrivate = false;
    /**
     * Both lists are created before the resources are parsed, so they exist even when parsing
     * fails partway.
     */
    public ArrayList<MSDLink> links;
    public ArrayList<MSDLink> documents;


    public MSDChannel(String channelkey, JSONObject cinfo)
    {
        key = channelkey;
        // A null cinfo fails the instanceof test, so every field falls back to its default and
        // name becomes the channel key.
        if (!(cinfo instanceof JSONObject))
        {
            cinfo = new JSONObject();
        }

        category      = cinfo.optString("category", "");
        // Only the integer 1 marks the channel private or hidden; missing or other values give
        // false.
        isPrivate = (cinfo.optInt("private", 0) == 1);
        isHidden  = (cinfo.optInt("hidden", 0) == 1);
        name          = cinfo.optString("name", channelkey);
        twitter       = cinfo.optString("twitter", "");
        facebook      = cinfo.optString("facebook", "");
        blog          = cinfo.optString("blog", "");
        link          = cinfo.optString("link", "");
        instagram     = cinfo.optString("instagram", "");
        course        = cinfo.optString("course", "");
        teacher       = cinfo.optString("teacher", "");
        location      = cinfo.optString("location", "");
        email         = cinfo.optString("email", "");
        phone         = cinfo.optString("phone", "");
        notes         = cinfo.optString("notes", "");
        color         = cinfo.optString("color", "");

        // A field holding the literal text "null" counts as absent: it becomes an empty string, or
        // the channel key for name, so a name of "null" under key "art" yields "art".
        name = (name.compareTo("null") != 0) ? name : channelkey;
        category = category.equals("null") ? "" : category;
        twitter = twitter.equals("null") ? "" : twitter;
        facebook = facebook.equals("null") ? "" : facebook;
        blog = blog.equals("null") ? "" : blog;
        link = link.equals("null") ? "" : link;
        instagram = instagram.equals("null") ? "" : instagram;
        course = course.equals("null") ? "" : course;
        teacher = teacher.equals("null") ? "" : teacher;
        location = location.equals("null") ? "" : location;
        email = email.equals("null") ? "" : email;
        phone = phone.equals("null") ? "" : phone;
        notes = notes.equals("null") ? "" : notes;
        color = color.equals("null") ? "" : color;


        documents = new ArrayList<MSDLink>();
        links = new ArrayList<MSDLink>();

        try
        {
            // The resources value is read as text and parsed as its own object. When it is absent,
            // the default text yields empty documents and links objects.
            JSONObject resources = new JSONObject( cinfo.optString("resources", "{ \"documents\":{}, \"links\":{} }") );
            JSONObject documents_ = resources.optJSONObject("documents");
            ArrayList<String> docnames = new ArrayList<String>();
            // If "documents" is missing, documents_ is null, the exception is caught below and
            // both lists stay empty. A missing "links" object leaves only links empty.
            for (Iterator<String> iter = documents_.keys(); iter.hasNext();) {
                String key = iter.next();
                docnames.add(key);
            }

            Collections.sort(docnames);
            for (String key : docnames)
            {
                // Only string values become entries, so {"b":"u1","a":"u2","c":5} yields a then b,
                // and c is skipped.
                if (documents_.get(key) instanceof String)
                {
                    String url = documents_.optString(key, "");
                    documents.add( new MSDLink(key, url, "doc") );
                }
            }

            JSONObject links_ = resources.optJSONObject("links");
            ArrayList<String> linknames = new ArrayList<String>();
            for (Iterator<String> iter = links_.keys(); iter.hasNext();) {
                String key = iter.next();
                linknames.add(key);
            }

            Collections.sort(linknames);
            for (String key : linknames)
            {
                if (links_.get(key) instanceof String)
                {
                    String url = links_.optString(key, "");
                    links.add( new MSDLink(key, url, "link") );
                }
            }


        }
        catch (Exception error)
        {
        }

    }

    /**
     * Builds rows in a fixed order: name, course, teacher, location, email, phone, web link, blog,
     * the three social accounts, documents, links, and notes last. Values are HTML-encoded before
     * insertion, and an empty field adds no row.
     */
    public String htmlInfoForChannel()
    {
        // Basic Channel Info
        String html = "";

        if (!name.isEmpty())
        {
            html += "<div class='infoentry'><strong>Channel: </strong>" + TextUtils.htmlEncode(name) + "</div>";
        }
        if (!course.isEmpty())
        {
            html += "<div class='infoentry'><strong>" + MySchoolDay.app.getString(R.string.str_ci_course) + ": </strong>" + TextUtils.htmlEncode(course) + "</div>";
        }
        if (!teacher.isEmpty())
        {
            html += "<div class='infoentry'>" + MenuIcon.html("teacher") + " " + TextUtils.htmlEncode(teacher) + "</div>";
        }
        if (!location.isEmpty())
        {
            html += "<div class='infoentry'>" + MenuIcon.html("map") + " " + TextUtils.htmlEncode(location) + "</div>";
        }
        if (!email.isEmpty())
        {
            String url = email;
            // The prefix test ignores case, so a value already starting with "MAILTO:" is kept as
            // typed, while one without it gets "mailto:" in front.
            if ( !email.toLowerCase().startsWith("mailto:"))
            {
                url = "mailto:" + email;
            }
            html += "<div class='infoentry'>" + MenuIcon.html("email") + " <a href='" + TextUtils.htmlEncode(url) + "'>" + TextUtils.htmlEncode(email) + "</a></div>";
        }
        if (!phone.isEmpty())
        {
            String url = phone;
            if ( !phone.toLowerCase().startsWith("tel:"))
            {
                url = "tel:" + phone;
            }
            html += "<div class='infoentry'>" + MenuIcon.html("phone") + " <a href='" + TextUtils.htmlEncode(url) + "'>" + TextUtils.htmlEncode(phone) + "</a></div>";
        }
        if (!link.isEmpty())
        {
            String url = link;
            if ( !link.toLowerCase().startsWith("http://") && !link.toLowerCase().startsWith("https://"))
            {
                url = "https://" + link;
            }
            html += "<div class='infoentry'>" + MenuIcon.html("web") + " <a href='" + TextUtils.htmlEncode(url) + "'>" + TextUtils.htmlEncode(link) + "</a></div>";
        }
        if (!blog.isEmpty())
        {
            String url = blog;
            if ( !blog.toLowerCase().startsWith("http://") && !blog.toLowerCase().startsWith("https://"))
            {
                url = "https://" + blog;
            }
            html += "<div class='infoentry'>" + MenuIcon.html("news") + " <a href='" + TextUtils.htmlEncode(url) + "'>" + TextUtils.htmlEncode(blog) + "</a></div>";
        }
        if (!twitter.isEmpty())
        {
            // Every "@" is removed before the handle is appended to the profile URL, and the label
            // adds one back, so "@team" and "team" both render as "@team".
            String url = "https://twitter.com/" + twitter.replace("@","");
            html += "<div class='infoentry'>" + MenuIcon.html("twitter") + " <a href='" + TextUtils.htmlEncode(url) + "'>@" + TextUtils.htmlEncode(twitter.replace("@", "")) + "</a></div>";
        }
        if (!instagram.isEmpty())
        {
            String url = "https://instagram.com/" + instagram.replace("@","");
            html += "<div class='infoentry'>" + MenuIcon.html("instagram") + " <a href='" + TextUtils.htmlEncode(url) + "'>@" + TextUtils.htmlEncode(instagram.replace("@", "")) + "</a></div>";
        }
        if (!facebook.isEmpty())
        {
            String url = "https://facebook.com/" + facebook.replace("@","");
            // Unlike the other two accounts, the Facebook label has no leading "@".
            html += "<div class='infoentry'>" + MenuIcon.html("facebook") + " <a href='" + TextUtils.htmlEncode(url) + "'>" + TextUtils.htmlEncode(facebook.replace("@","")) + "</a></div>";
        }

        if (documents.size() > 0 || links.size() > 0)
        {
            for (MSDLink doc : documents)
            {
                html += "<div class='infoentry' >" + doc.getHtml() + "</div>";
            }
            for (MSDLink link : links)
            {
                html += "<div class='infoentry' >" + link.getHtml() + "</div>";
            }
        }

        if (!notes.isEmpty())
        {
            html += "<div class='infoentry'>" + MenuIcon.html("file") + " " + TextUtils.htmlEncode(notes) + "</div>";
        }

        Log.d("⭕️⭕️ course info ", html);
        return html;
    }

}
