/*
 * Shows a settings screen whose action bar holds four tabs, each of which swaps one fragment into
 * R.id.fragment_container. onCreate reads the APPCOLOR and APPNAME intent extras to color the bar
 * and style its title, then builds the tabs. Each tab gets a MyTabListener bound to one of four
 * fragment fields created with the activity, so the same fragment instance is put in on selection
 * and removed on unselection. The Home/Up action finishes the activity.
 */
package ca.norrivan.hgschoolapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabbedConfig extends Activity {
    ActionBar.Tab tabClass, tabAm, tabLunch, tabPm;
    /**
     * These fragment instances last as long as the activity and are reused each time their tab is
     * selected again.
     */
    FragmentConfigClasses fragmentClassTab = new FragmentConfigClasses();
    FragmentConfigAm fragmentAmTab = new FragmentConfigAm();
    FragmentConfigLunch fragmentLunchTab = new FragmentConfigLunch();
    FragmentConfigPm fragmentPmTab = new FragmentConfigPm();
    ActionBar actionBar;
    int titleColor, appColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_config);

        // Falls back to black when the intent carries no APPCOLOR extra.
        appColor = getIntent().getIntExtra("APPCOLOR", Color.BLACK);
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(appColor));

        SpannableString text = new SpannableString(getIntent().getStringExtra("APPNAME"));

        // Light bar colors get a black title and all others a white one, so the title contrasts
        // with the bar.
        if (PCoreFlexCalendar.isLightColor(appColor)) {
            titleColor = Color.BLACK;
        } else {
            titleColor = Color.WHITE;
        }
        // Sets the sans-serif-light family and normal style, with the contrast color for both text
        // and links, across the whole title.
        text.setSpan(new TextAppearanceSpan("sans-serif-light", 0, -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), ColorStateList.valueOf(titleColor), ColorStateList
                .valueOf(titleColor)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The true flag makes the 30 a size in dip units.
        text.setSpan(new AbsoluteSizeSpan(30, true), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);

        centerActionBarTitle();

        // The white close icon is set first; for light bar colors the block below replaces it with
        // the other close icon. Both calls run only on API 14 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            actionBar.setIcon(R.drawable.buttonclose_white);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (PCoreFlexCalendar.isLightColor(appColor)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                actionBar.setIcon(R.drawable.buttonclose);
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        tabClass = actionBar.newTab().setText(R.string.str_Classes);
        tabAm = actionBar.newTab().setText(R.string.str_Mornings);
        tabLunch = actionBar.newTab().setText(R.string.str_Lunch);
        tabPm = actionBar.newTab().setText(R.string.str_Afternoons);

        tabClass.setTabListener(new MyTabListener(fragmentClassTab));
        tabAm.setTabListener(new MyTabListener(fragmentAmTab));
        tabLunch.setTabListener(new MyTabListener(fragmentLunchTab));
        tabPm.setTabListener(new MyTabListener(fragmentPmTab));

        // The order of adding sets the tab indices: Classes 0, Mornings 1, Lunch 2, Afternoons 3.
        actionBar.addTab(tabClass);
        actionBar.addTab(tabAm);
        actionBar.addTab(tabLunch);
        actionBar.addTab(tabPm);

        // Index 0 is the Classes tab, whose listener puts fragmentClassTab into the container.
        actionBar.setSelectedNavigationItem(0);

    }

    /**
     * Stretches the framework's action_bar_title view to the full screen width, with left gravity
     * and no margins. getIdentifier returns 0 when the id does not exist, and the titleId check
     * then skips the layout change. The cast requires the title's layout parameters to be
     * LinearLayout ones.
     */
    private void centerActionBarTitle() {
        int titleId = 0;

        int iconId = 0;

        titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        iconId = getResources().getIdentifier("action_bar_icon", "id", "android");

        TextView abTitle = (TextView) findViewById(titleId);

        if (titleId > 0 && abTitle != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams) abTitle.getLayoutParams();

            textViewLayoutParams.gravity = Gravity.LEFT;
            textViewLayoutParams.width = metrics.widthPixels;
            textViewLayoutParams.setMargins(0, 0, 0, 0);
            abTitle.setLayoutParams(textViewLayoutParams);
            abTitle.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notes, menu);
        return true;
    }

    /**
     * Ties one fragment to a tab and queues work on the transaction that the action bar supplies.
     */
    public class MyTabListener implements ActionBar.TabListener {
        Fragment fragment;

        public MyTabListener(Fragment fragment) {
            super();
            this.fragment = fragment;
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // replace takes out whatever fragment is in the container before adding this one.
            ft.replace(R.id.fragment_container, fragment);
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.remove(fragment);
        }

        /**
         * Reselecting the current tab leaves its fragment in place.
         */
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the Home/Up button closes this screen
        int id = item.getItemId();

        // Only the home id finishes the activity; every item, home included, then goes on to the
        // superclass handler, whose result is returned.
        switch (id) {
            case android.R.id.home: {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
