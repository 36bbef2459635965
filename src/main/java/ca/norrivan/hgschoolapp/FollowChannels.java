/*
 * Builds the channel-subscription popup for the current school profile: an expandable list grouped
 * by category, a button to add a channel by code, and a button to clear all subscriptions. refresh
 * rebuilds the group headers, the row texts and the adapter from the profile, and each subscribe
 * or unsubscribe either updates the adapter's selected set or calls refresh. Private channels go
 * through a code dialog. selectPrivateChannel and addPrivateChannel start ValidateChannelCode,
 * whose background request writes the shared validation and validatedchannel fields. Its UI-thread
 * step then reads those fields to subscribe, or to reopen the dialog with a failure message.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowChannels
{
    LinearLayout container;
    /**
     * Inflated while the object is created, before the constructor body runs, so the constructor
     * can look up child views at once. The false argument means the view is not attached to a
     * parent here.
     */
    View view = MySchoolDay.app.getLayoutInflater().inflate(R.layout.select_channels, container, false);
    ChannelListAdapter expListAdapter;
    ExpandableListView expListView;
    ArrayList<String> channelList;
    /**
     * Parallel to channelList: entry i is true when channel i was among the profile's subscribed
     * channels at the last refresh.
     */
    boolean[] channelsNow;
    CharSequence[] csChannelList;
    SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
    /**
     * Per-channel JSON details from the profile, keyed by channel key and read during refresh.
     */
    Map<String, JSONObject> channelInfo;
    /**
     * Maps each row text (the key, plus " (private)" for private channels) to the channel's name.
     * It is rebuilt by refresh and read by the child click handler to turn a name back into a key.
     */
    Map<String, String> channelNames;
    private static final int SELECT_SCHOOL_FOR_STUDENT = 12332142;
    /**
     * Shared with ValidateChannelCode: reset to "void" by its constructor, set from the server's
     * "validated" value, and then compared against "yes".
     */
    String validation;
    /**
     * Channel key returned by the server with a successful code. It is read only for "_SEARCH_"
     * requests.
     */
    String validatedchannel;
    
    public FollowChannels()
    {

        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() == true ? MySchoolDay.DARKMODE_BACKGROUND: MySchoolDay.LIGHTMODE_BACKGROUND);

        expListView = (ExpandableListView) view.findViewById(R.id.popupChannelsList);

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Row text as built in refresh, e.g. "band (private)" for a private channel whose
                // key is "band".
                String item = (String) (expListAdapter.getChild(groupPosition, childPosition));
                SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);

                // Without the suffix the text can be compared with subscribed keys, so "band
                // (private)" becomes "band".
                String channel = item.replace(" (private)", "");

                // The row text is a channel key. Only text that is no key is taken as a display
                // name and mapped back to its channel's key (without the private suffix).
                String friendlyName = item.replace(" (private)", "");
                // When several entries carry the same name, the last match in channelNames
                // insertion order sets the channel.
                for (String ch: channelNames.keySet()) {
                    String fn = channelNames.get(ch);
                    if (fn.equals(friendlyName) && !MySchoolDay.app.currentSchoolProfile.channels.containsKey(friendlyName)) {
                        channel = ch.replace(" (private)", "");
                    }
                }

                // Three cases: a public channel that is not subscribed is subscribed at once; a
                // private one asks for a code first; an already subscribed channel is
                // unsubscribed, whether private or not.
                if (!MySchoolDay.app.currentSchoolProfile.subscribedChannels().contains(channel)
                        && item.contains("(private)") == false) {
                    // subscribeToChannel returns the updated subscription list, which the adapter
                    // uses to mark rows as selected.
                    expListAdapter.selectedChannels = MySchoolDay.app.currentSchoolProfile.subscribeToChannel(channel);
                    expListAdapter.notifyDataSetChanged();
                }
                else if (!MySchoolDay.app.currentSchoolProfile.subscribedChannels().contains(channel)) {
                    // No subscription happens here. It follows later, in ValidateChannelCode, once
                    // the server answers "yes".
                    selectPrivateChannel(channel, false);
                }
                else {
                    expListAdapter.selectedChannels = MySchoolDay.app.currentSchoolProfile.unsubscribeFromChannel(channel);
                    expListAdapter.notifyDataSetChanged();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });
        view.findViewById(R.id.popupChannelsAdd).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                addPrivateChannel(false);
            }
        });
        view.findViewById(R.id.popupChannelsClear).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing asks for confirmation first. The neutral button clears, while the
                // positive button, labelled Cancel, only closes the dialog.
                new AlertDialog.Builder(MySchoolDay.app).setTitle("")

                .setMessage(MySchoolDay.app.getResources().getString(R.string.str_clearallsubs_conf))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNeutralButton(MySchoolDay.app.getResources().getString(R.string.str_clearallsubscriptions), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                MySchoolDay.app.clearAllSubscribedChannels(true);
                                // After clearing, the adapter is given the profile's current
                                // subscription list so the row checks disappear.
                                expListAdapter.selectedChannels = MySchoolDay.app.currentSchoolProfile.subscribedChannels();
                                expListAdapter.notifyDataSetChanged();
                            }

                        })
                        .setPositiveButton(MySchoolDay.app.getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();


            }
        });
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            ((LinearLayout) view.findViewById(R.id.doneButtonContainer)).setBackground(MySchoolDay.app.getDrawable(R.drawable.gradient_dark));
        }
        // Builds the list contents only after all listeners above are in place.
        refresh();
    }

    public void refresh() {
        if (view != null) {
            // Takes three snapshots of the available channels: an array, a subscribed flag per
            // index, and a copy of the list.
            csChannelList = MySchoolDay.app.currentSchoolProfile.availableChannels().toArray(
                    new CharSequence[MySchoolDay.app.currentSchoolProfile.availableChannels().size()]);
            channelsNow = new boolean[MySchoolDay.app.currentSchoolProfile.availableChannels().size()];
            // The cast is needed because ArrayList.clone returns Object.
            channelList = (ArrayList<String>) MySchoolDay.app.currentSchoolProfile.availableChannels().clone();
            channelInfo = MySchoolDay.app.currentSchoolProfile.availableChannelsInfo();

            // An exception anywhere in this pass is swallowed, so the remaining flags stay false.
            try {
                for (int ch = 0; ch < channelList.size(); ch++) {
                    String channel = channelList.get(ch);
                    if (MySchoolDay.app.currentSchoolProfile.subscribedChannels().contains(channel)) {
                        channelsNow[ch] = true;
                    }
                    try {
                        JSONObject channelDetails = channelInfo.get(channel);
                        String category = channelDetails.getString("category");
                        int isPrivate = channelDetails.getInt("private");
                    }
                    catch (JSONException err) {
                    }
                }

            }
            catch (Exception err) {
                ;
            }
            // The empty category is always a header. After the case-insensitive sort it stays at
            // index 0, because the empty string orders before any other, so expandGroup(0) below
            // opens that group.
            List<String> listDataHeader = new ArrayList<String>();
            listDataHeader.add("");
            for (String key: MySchoolDay.app.currentSchoolProfile.channels.keySet()) {
                MSDChannel channel = MySchoolDay.app.currentSchoolProfile.channels.get(key);

                // Each category is added once. A channel whose category equals its own key adds no
                // header.
                if (!listDataHeader.contains(channel.category) && !channel.category.equals(key)) {
                    listDataHeader.add(channel.category);
                }
            }
            Collections.sort(listDataHeader, String.CASE_INSENSITIVE_ORDER);

            channelNames = new LinkedHashMap<String, String>();
            Map<String, List<String>> listDataChild = new LinkedHashMap<String, List<String>>();
            // For each header, the children are the row texts of channels in that category, in
            // channelKeysSortedByName order. For example, private "band" in category "Music"
            // becomes row "band (private)" under "Music". channelNames is written for every
            // channel on every pass, so later passes only overwrite entries with the same values.
            for (String cat : listDataHeader) {
                List<String> children = new ArrayList<String>();
                for (String key : MySchoolDay.app.currentSchoolProfile.channelKeysSortedByName()) {
                    MSDChannel channel = MySchoolDay.app.currentSchoolProfile.channels.get(key);
                    String fName = key;
                    if (channel.isPrivate) {
                        fName += " (private)";
                    }
                    if (channel.category.equals(cat)) {
                        children.add(fName);
                    }
                    channelNames.put(fName, channel.name);
                }
                listDataChild.put(cat, children);
            }

            // A new adapter is built on each refresh, replacing the old one and its
            // selectedChannels with the profile's current list.
            expListAdapter = new ChannelListAdapter(MySchoolDay.app, listDataHeader, channelNames, listDataChild, MySchoolDay.app.currentSchoolProfile.subscribedChannels(), MySchoolDay.app.currentSchoolProfile.availableChannelsInfo());
            expListView.setAdapter(expListAdapter);
            expListView.expandGroup(0);

        }
    }

    /**
     * Sends a channel and a code to the server off the UI thread, then acts on the answer. The
     * result travels through the outer validation and validatedchannel fields, not through the
     * return value. Because the constructor resets validation to "void", a missing or unreadable
     * response counts as a rejected code.
     */
    class ValidateChannelCode extends AsyncTask<String, String, String> {
        JSONParser jParser = new JSONParser();
        Context context;
        String channel;
        String code;

        public ValidateChannelCode(Context ctx, String ch, String cd) {
            this.context = ctx;
            this.channel = ch;
            this.code = cd;
            validation = "void";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Asks the server whether the code is valid for the channel
         * */
        protected String doInBackground(String... args) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<String, String>();
            // The school key identifies the app, and userid is sent only when it is non-null and
            // non-empty.
            params.put("app", MySchoolDay.app.currentSchoolProfile.schoolKey);
            params.put("channel", this.channel);
            params.put("code", this.code);
            if (AgendaApplication.userId != null && !AgendaApplication.userId.isEmpty()) {
                params.put("userid", AgendaApplication.userId);
            }

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(PCoreSchoolProfile.apiUrl + "/channel_validate/", "GET", params);

            // A null response, or a failure reading "validated", leaves validation at "void". If
            // only "channel" is missing, validatedchannel keeps its earlier value.
            if (json != null) {
                try {
                    validation = json.getString("validated");
                    validatedchannel = json.getString("channel");
                }
                catch (Exception err) {
                }
            }

            // Always null, since onPostExecute reads the shared fields instead.
            return null;
        }

        protected void onPostExecute(String result) {
            MySchoolDay.app.runOnUiThread(new Runnable() {
                public void run() {
                    // "_SEARCH_" means the channel is looked up by its code alone
                    if (channel.equals("_SEARCH_")) {

                        // Search by code: on "yes" the server's channel key replaces the
                        // "_SEARCH_" placeholder and is subscribed. Otherwise the add dialog
                        // reopens with the incorrect-code message.
                        if (validation.equals("yes")) {
                            channel = validatedchannel;
                            MySchoolDay.app.currentSchoolProfile.subscribeToChannel(channel);

                            refresh();
                        }
                        else {
                            addPrivateChannel(true);
                        }
                    }
                    else {

                        // Named channel: on "yes" it is subscribed and the list rebuilt. Otherwise
                        // it is unsubscribed and its code prompt reopens with the failure text
                        // naming the channel.
                        if (validation.equals("yes")) {
                            MySchoolDay.app.currentSchoolProfile.subscribeToChannel(channel);

                            refresh();
                        }
                        else {
                            MySchoolDay.app.currentSchoolProfile.unsubscribeFromChannel(channel);


                            selectPrivateChannel(channel, true);
                        }
                    }
                }
            });

        }

    }

    /**
     * Prompts for the code of one named private channel, with failed choosing the retry message.
     * Validate closes the dialog and starts ValidateChannelCode, so the outcome arrives later
     * through onPostExecute. Cancel rebuilds the list. Always returns false.
     */
    public boolean selectPrivateChannel(final String privateChannel, boolean failed) {

        final AlertDialog alertDialog = new AlertDialog.Builder(MySchoolDay.app).create();
        alertDialog.setTitle(MySchoolDay.app.getString(R.string.str_privatechannel));
        if (failed) {
            alertDialog.setMessage(MySchoolDay.app.getString(R.string.str_incorrectcodefor) + privateChannel + MySchoolDay.app.getString(R.string.str_pleasetryagain));
        }
        else {
            alertDialog.setMessage(MySchoolDay.app.getString(R.string.str_thechannel) + privateChannel + MySchoolDay.app.getString(R.string.str_isprivate));
        }
        final EditText userInput = new EditText(MySchoolDay.app);
        alertDialog.setView(userInput);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MySchoolDay.app.getString(R.string.str_validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // The text is read when Validate is pressed, and an empty entry is still
                        // sent.
                        new ValidateChannelCode(MySchoolDay.appContext, privateChannel, userInput.getText().toString()).execute();

                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MySchoolDay.app.getString(R.string.str_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refresh();
                    }
                });

        alertDialog.show();

        return false;
    }

    /**
     * Prompts for a code without naming a channel. The request uses "_SEARCH_", so the server
     * finds the channel from the code, and a rejection reopens this dialog with failed set to
     * true. Always returns false.
     */
    public boolean addPrivateChannel(boolean failed) {

        final AlertDialog alertDialog = new AlertDialog.Builder(MySchoolDay.app).create();
        alertDialog.setTitle(MySchoolDay.app.getString(R.string.str_privatechannel));
        if (failed) {
            alertDialog.setMessage(MySchoolDay.app.getString(R.string.str_incorrectcode));
        }
        else {
            alertDialog.setMessage(MySchoolDay.app.getString(R.string.str_pleaseentercode));

        }
        final EditText userInput = new EditText(MySchoolDay.app);
        alertDialog.setView(userInput);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MySchoolDay.app.getString(R.string.str_validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        new ValidateChannelCode(MySchoolDay.appContext, "_SEARCH_", userInput.getText().toString()).execute();


                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MySchoolDay.app.getString(R.string.str_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        alertDialog.dismiss();
                        // Rebuilding the list discards any row state changed while the dialog was
                        // open.
                        refresh();
                    }
                });

        alertDialog.show();

        return false;
    }

}
