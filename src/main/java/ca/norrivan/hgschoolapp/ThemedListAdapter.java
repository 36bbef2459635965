/*
 * Builds themed sidebar rows, pairing each string in itemname with the MenuIcon.IconImage at the
 * same index. Text, icon and background colors come from the dark-mode setting in AppSettings.
 */
package ca.norrivan.hgschoolapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ThemedListAdapter extends ArrayAdapter<String> {// list view adapter

    private final Activity context;
    private final ArrayList<String> itemname;
    /**
     * Parallel to itemname; it needs at least as many entries as there are rows, or getView reads
     * past its end.
     */
    private final MenuIcon.IconImage[] imgid;

    public ThemedListAdapter(Activity context,
                             ArrayList<String> itemname, MenuIcon.IconImage[] imgid) {
        super(context, R.layout.sidebarlistitem, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {// makes a list of the menu items
        LayoutInflater inflater = context.getLayoutInflater();

        int iconColor;
        int backgroundColor;

        // The setting is read on every call, so rows built after a mode change get the new colors.
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            iconColor = MySchoolDay.DARKMODE_FOREGROUND;
        } else {
            iconColor = MySchoolDay.LIGHTMODE_FOREGROUND;
        }
        if (AppSettings.sharedSettings().isDarkModeOn()) {
            backgroundColor = MySchoolDay.DARKMODE_BACKGROUND;
        } else {
            backgroundColor = MySchoolDay.LIGHTMODE_BACKGROUND;
        }

        // A new row is inflated on each call and the passed-in view is not reused, which the
        // annotation marks.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.sidebarlistitem, null, true);// list item layout
        TextView txtTitle = (TextView) rowView.findViewById(R.id.tv);
        MenuIcon imageView = (MenuIcon) rowView.findViewById(R.id.lvicon);

        TextView txtCount = (TextView) rowView.findViewById(R.id.count);

        txtTitle.setText(itemname.get(position));
        imageView.image = imgid[position];
        // Height and minimum height are both 100 pixels, so every row's title has the same height.
        txtTitle.setHeight(100);
        txtTitle.setMinHeight(100);
        // The icon draws in the same foreground color that is used for the title text.
        imageView.iconColor = iconColor;
        imageView.setBackgroundColor(backgroundColor);

        rowView.setBackgroundColor(backgroundColor);
        txtCount.setBackgroundColor(backgroundColor);
        txtTitle.setBackgroundColor(backgroundColor);

        txtTitle.setTextColor(iconColor);

        return rowView;
    }
}
