/*
 * Shows the main menu as a list dialog. onCreateView builds an ordered list of entries, each a map
 * with title, action and icon keys, then splits it into three parallel lists for MainMenuAdapter.
 * Fixed entries surround ones drawn from the current school profile's sidebar menu, so the list's
 * length and contents vary by school. The cancel button and close() both end the dialog through
 * dismiss.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainMenu extends MSDDialogFragment
{
    // UI controls
    private ListView listView;
    LinearLayout container;

    // state vars
    SharedPreferences defaults;

    // Task specific vars
    ArrayList<ListView> taskViews;
    int index;
    String className;
    String key;
    String key2;
    int appColor;
    int titleColor;

    /**
     * Rebuilt on every onCreateView; the order entries are added in is the order they are shown.
     */
    ArrayList<HashMap<String, String>> menuItems;

    public MainMenu()
    {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.choose_quickaction, container, false);

        defaults = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView = (ListView) view.findViewById(R.id.actionList);

        // Each entry is an anonymous HashMap subclass filled in its initializer. The ones that
        // call getString rely on this fragment being attached, which holds inside onCreateView.
        menuItems = new ArrayList<HashMap<String, String>>();

        // Select One Student
        menuItems.add(new HashMap<String, String>() {{
            // The first row shows the current student's name and carries the "student" action.
            put("title", MySchoolDay.app.currentStudentProfile.name);
            put("action", "student");
            put("icon", "student");
        }});


        // Search
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_search));
            put("action", "search");
            put("icon", "search");
        }});

        menuItems.add(new HashMap<String, String>() {{
            put("title", "Follow Channels");
            put("action", "channels");
            put("icon", "channels");
        }});

        // upcoming
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_upcomingevents));
            put("action", "upcoming");
            put("icon", "upcoming");
        }});

        // todos
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_Todos));
            put("action", "todos");
            put("icon", "todos");
        }});

        // photos
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_Photos));
            put("action", "photo");
            put("icon", "photo");
        }});

        // Quick Links Link
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_quickklinks));
            put("action", "quicklinks");
            put("icon", "links");
        }});

        // Website Link
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_SchoolWebsite));
            put("action", "website");
            put("icon", "website");
        }});

        // Each sidebar item needs a String "action", since it is cast and compared with no null
        // check. A "handbook" action adds the localized handbook row. Any other action containing
        // "http" anywhere is copied as a row with the item's own title and an icon that defaults
        // to "link". All other actions are skipped, so sidebar actions "handbook", "calendar" and
        // an https address add two rows.
        for (Map menuitem : MySchoolDay.app.currentSchoolProfile.sidebarMenu)
        {
            if ( ((String)menuitem.get("action")).equals("handbook") )
            {
                menuItems.add(new HashMap<String, String>() {{
                        put("title", getString(R.string.str_SchoolHandbook));
                        put("action", "handbook");
                        put("icon", "book");
                }});
            }
            else {
                if (((String)menuitem.get("action")).contains("http"))
                {
                    menuItems.add(new HashMap<String, String>() {{
                            put("title", (String)menuitem.get("title") );
                            put("action", (String)menuitem.get("action") );
                            put("icon", menuitem.containsKey("icon") ? (String)menuitem.get("icon") : "link" );
                    }});
                }
            }
        }


        // Contacts
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_SchoolContacts));
            put("action", "contacts");
            put("icon", "contacts");
        }});

        // This second pass adds one student ID row per sidebar item whose action is "studentid".
        // The row always lands after Contacts, wherever that item sits in the sidebar.
        for (Map<String, String> menuitem : MySchoolDay.app.currentSchoolProfile.sidebarMenu) {
            if (menuitem.get("action").equals("studentid")) {
                menuItems.add(new HashMap<String, String>() {{
                    put("title", getString(R.string.str_StudentID));
                    put("action", "studentid");
                    put("icon", "id");
                }});
            }
        }

        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_Settings));
            put("action", "settings");
            put("icon", "settings");
        }});

        // Help
        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_help));
            put("action", "help");
            put("icon", "help");
        }});

        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_About));
            put("action", "about");
            put("icon", "info");
        }});

        menuItems.add(new HashMap<String, String>() {{
            put("title", getString(R.string.str_school_weather));
            put("action", "weather");
            put("icon", "weather");
        }});

        // Two blank spacer entries at the end of the list
        menuItems.add(new HashMap<String, String>() {{
            put("title", "");
            put("action", "");
            put("icon", "");
        }});
        menuItems.add(new HashMap<String, String>() {{
            put("title", "");
            put("action", "");
            put("icon", "");
        }});

        // Index i in each of the three lists describes the same entry, so the adapter can find a
        // row's title, action and icon by position.
        ArrayList<String> menuTitles = new ArrayList<String>();
        ArrayList<String> menuActions = new ArrayList<String>();
        ArrayList<String> menuIcons = new ArrayList<String>();
        for (HashMap<String, String> item : menuItems)
        {
            menuTitles.add(item.get("title"));
            menuActions.add(item.get("action"));
            menuIcons.add(item.get("icon"));

        }

        ImageView quickButton =  MySchoolDay.calendarModule.currentQuickButton;

        MainMenuAdapter adapter = new MainMenuAdapter(getActivity(), menuTitles, menuActions, menuIcons);
        adapter.dialog = this;
        listView.setAdapter(adapter);

        // The background follows dark mode as set when the view is built; it does not change if
        // the setting flips while the menu is open.
        int bgcolor  = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND;
        view.setBackgroundColor(bgcolor);

        // CANCEL BUTTON
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }

        });

        return view;
    }

    @Override
    public void refresh() {
        View view = this.getView();

    }

    /**
     * Ends the menu the same way as the cancel button.
     */
    public void close()
    {
        dismiss();
    }
    

}
