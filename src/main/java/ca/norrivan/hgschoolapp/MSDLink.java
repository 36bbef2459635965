/*
 * Holds a titled URL with an icon name and renders it as an HTML anchor. Empty titles and icons
 * fall back to "Link" and "link", and both title and URL are HTML-encoded.
 */
package ca.norrivan.hgschoolapp;

import android.text.TextUtils;

public class MSDLink {

    public String title;
    public String url;
    public String icon;

    public MSDLink(String ltitle, String lurl, String licon)
    {
        this.title = ltitle.isEmpty() ? "Link" : ltitle;
        this.url = lurl.isEmpty() ? "" : lurl;
        this.icon = licon.isEmpty() ? "link" : licon;
    }

    public String getHtml()
    {
        return "<a href='" + TextUtils.htmlEncode(this.url) + "'><div class='msdlink'>" + MenuIcon.html(this.icon) + "&nbsp;" + TextUtils.htmlEncode(this.title) + "</div></a>";
    }
}
