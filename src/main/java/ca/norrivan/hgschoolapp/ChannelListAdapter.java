/*
 * Feeds an expandable list in which each group is a category name from channels and each child is
 * a channel name listed under that group in channelCategories. Child rows strip a " (private)"
 * suffix to get the plain name. That plain name is checked against selectedChannels for the
 * checkbox and against channelInfo for teacher and location details, while the visible label comes
 * from channelNames keyed by the unstripped name. Text colours and checkbox artwork follow the
 * dark-mode setting at the moment each row is bound.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelListAdapter extends BaseExpandableListAdapter{

    private Activity context;
    private Map<String, List<String>> channelCategories;
    private Map<String, String> channelNames;
    /**
     * Public and stored as the caller's own list, so changes to it show in the checkboxes on the
     * next redraw; entries are matched against names with the private suffix removed.
     */
    public ArrayList<String> selectedChannels;
    private Map<String, JSONObject> channelInfo;


    private List<String> channels;

    public ChannelListAdapter(Activity context, List<String> channels,
                              Map<String, String> channelNames,
                              Map<String,
                                      List<String>> channelCategories,
                              ArrayList<String> selectedChannels,
                              Map<String, JSONObject> channelInfo) {
        this.context = context;
        this.channelNames = channelNames;
        this.channelCategories = channelCategories;
        this.channels = channels;
        this.selectedChannels = selectedChannels;
        this.channelInfo = channelInfo;
    }

    /**
     * Every group name in channels must have a list in channelCategories, or both this method and
     * getChildrenCount fail.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return channelCategories.get(channels.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        int textColor = AppSettings.sharedSettings().isDarkModeOn() ? Color.parseColor("#ffffff") : Color.parseColor("#222222");

        final String protectedChannelName = (String) getChild(groupPosition, childPosition);
        String channelName = protectedChannelName.replace(" (private)", "");
        LayoutInflater inflater = context.getLayoutInflater();

        // Recycled rows keep their old contents, so the checkbox image, the details text and the
        // details visibility are each set on every path below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item, null);
        }


        TextView item = (TextView) convertView.findViewById(R.id.channelkey);
        TextView detailsView = (TextView) convertView.findViewById(R.id.channeldetails);

        item.setTextColor(textColor);



        ImageView imageView = (ImageView) convertView.findViewById(R.id.subscribed);

        if (selectedChannels.contains(channelName)) {
            imageView.setImageResource(R.drawable.checkboxselectednew);
        } else {
            int boxId = AppSettings.sharedSettings().isDarkModeOn() ? R.drawable.checkboxempty_white : R.drawable.checkboxempty;
            imageView.setImageResource(boxId);
        }

        // Details are built as an optional private marker, then the teacher, then the location,
        // with a comma only when a teacher came first. For example, a private channel with teacher
        // T and location L gives "(private) T, L", and one with only location L gives "L".
        String details = "";
        if (protectedChannelName.contains("(private)")) {
            details += "(private) ";
        }
        if (MySchoolDay.app.currentSchoolProfile.detailsInChannelList && channelInfo.containsKey(channelName)) {
            JSONObject info = channelInfo.get(channelName);

            boolean hasTeacher = false;

            if (info.optString("teacher", "").length()>0) {
                details += info.optString("teacher", "");
                hasTeacher = true;
            }
            if (info.optString("location", "").length()>0) {
                if (hasTeacher) {
                    details += ", ";
                }
                details += info.optString("location", "");
            }

        }
        // Empty details hide the line with GONE, so the row collapses to the name alone.
        if (details.length()>0) {
            detailsView.setText(details);
            detailsView.setVisibility(View.VISIBLE);
        }
        else {
            detailsView.setVisibility(View.GONE);
        }

        // The label lookup uses the unstripped name, so channelNames must be keyed with the suffix
        // wherever a channel has one.
        item.setText(channelNames.get(protectedChannelName));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return channelCategories.get(channels.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return channels.get(groupPosition);
    }

    public int getGroupCount() {
        return channels.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group headers are restyled as bold, transparent and dark-mode coloured on every bind,
        // because the header view may be a recycled one.
        int textColor = AppSettings.sharedSettings().isDarkModeOn() ? Color.parseColor("#ffffff") : Color.parseColor("#222222");

        String channel = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.channel_category, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.channelcategory);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(channel);
        item.setBackgroundColor(Color.TRANSPARENT);
        item.setTextColor(textColor);
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
