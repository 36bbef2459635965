/*
 * Builds the view for a links list: it inflates the links_and_files layout, gathers the current
 * school profile's quick links, document resources and link resources, then appends a section for
 * each subscribed channel, and hands the combined list to a QuickLinksAdapter on the
 * popupQuickLinksList ListView. All of this happens in the constructor, so the list reflects the
 * profile as it stood at construction time, and the finished view is left in the view field.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class LinksAndFiles {
    LinearLayout container;
    View view;

    SharedPreferences defaults;

    public LinksAndFiles(){
        LayoutInflater inflater = MySchoolDay.app.getLayoutInflater();
        view = inflater.inflate(R.layout.links_and_files, container, false);

        defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.app);

        view.setBackgroundColor((AppSettings.sharedSettings().isDarkModeOn())?MySchoolDay.DARKMODE_BACKGROUND:MySchoolDay.LIGHTMODE_BACKGROUND);

        MySchoolDay.app.currentSchoolProfile.loadResources();
        ArrayList<MSDLink> linkList = new ArrayList<>();

        // Titles and URLs are paired by index, so the URL list needs at least as many entries as
        // the title list; each pair becomes an entry of type "link".
        if (MySchoolDay.app.currentSchoolProfile.quickLinksTitleList.size() > 0) {
            for (int i = 0; i < MySchoolDay.app.currentSchoolProfile.quickLinksTitleList.size(); i++) {
                String linkTitle = (String)MySchoolDay.app.currentSchoolProfile.quickLinksTitleList.toArray()[i];
                String url = (String)MySchoolDay.app.currentSchoolProfile.quickLinksUrlList.toArray()[i];
                linkList.add(new MSDLink(linkTitle,url,"link"));
            }
        }

        // The final order is quick links, then school documents, then school links, then the
        // channel sections.
        linkList.addAll(MySchoolDay.app.currentSchoolProfile.documentResources);
        linkList.addAll(MySchoolDay.app.currentSchoolProfile.linkResources);

        // Any exception in the channel section is swallowed, so channels after the failing one are
        // left out while entries already added stay in the list.
        try {
            ArrayList<String> subscribedChannelKeys = MySchoolDay.app.currentSchoolProfile.subscribedChannelsSortedByName();

            for (String key : subscribedChannelKeys){
                MSDChannel channel = MySchoolDay.app.currentSchoolProfile.channels.get(key);

                ArrayList<MSDLink> channelLinkList = new ArrayList<>();
                if (!channel.link.isEmpty()){
                    channelLinkList.add(new MSDLink(MySchoolDay.app.getString(R.string.str_ci_website),((channel.link.contains("http"))?"":"https://") + channel.link,"website"));
                }
                if (!channel.blog.isEmpty()){
                    channelLinkList.add(new MSDLink(MySchoolDay.app.getString(R.string.str_ci_blog),((channel.blog.contains("http"))?"":"https://") + channel.blog,"news"));
                }
                if (!channel.twitter.isEmpty()){
                    // For social handles the title keeps the text as stored, while every "@" is
                    // stripped before the handle is appended to the profile URL.
                    channelLinkList.add(new MSDLink(channel.twitter,"https://twitter.com/" + channel.twitter.replace("@",""),"twitter"));
                }
                if (!channel.instagram.isEmpty()){
                    channelLinkList.add(new MSDLink(channel.instagram,"https://instagram.com/" + channel.instagram.replace("@",""),"instagram"));
                }
                if (!channel.facebook.isEmpty()){
                    channelLinkList.add(new MSDLink(channel.facebook,"https://facebook.com/" + channel.facebook.replace("@",""),"facebook"));
                }
                if (channel.documents.size() > 0){
                    channelLinkList.addAll(channel.documents);
                }
                if (channel.links.size() > 0){
                    channelLinkList.addAll(channel.links);
                }

                // A channel with no website, blog, social handle, document or link adds nothing,
                // not even its heading; otherwise a "HEADING" entry of type "channel" carrying the
                // channel name comes before its entries.
                if (channelLinkList.size() > 0) {
                    linkList.add(new MSDLink(channel.name, "HEADING", "channel"));
                    linkList.addAll(channelLinkList);
                }
            }
        } catch (Exception e){

        }

        ListView linksView = (ListView)view.findViewById(R.id.popupQuickLinksList);
        linksView.setAdapter(new QuickLinksAdapter(MySchoolDay.app, linkList));

        if (AppSettings.sharedSettings().isDarkModeOn()){
            LinearLayout btn = (LinearLayout)view.findViewById(R.id.doneButtonContainer);
            // In dark mode the done button container gets the dark gradient; otherwise the
            // layout's own background stays.
            btn.setBackground(MySchoolDay.app.getDrawable(R.drawable.gradient_dark));
        }
    }
}
