/*
 * Plain holder for a banner's title, body, color and icon; it starts empty, with icon "none".
 */
package ca.norrivan.hgschoolapp;

public class MSDMessageBannerInfo {

    public String title;
    public String body;
    public int color;
    public String icon;

    public MSDMessageBannerInfo()
    {
        title = "";
        body = "";
        color = 0;
        icon = "none";
    }

}
