/*
 * Spinner adapter over a list of strings. Each closed-spinner row is built from
 * dropdown_dark_spinneritem with a transparent background, while drop-down rows come from
 * ArrayAdapter's own handling of the same layout.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HGSchoolSpinnerAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> itemname;
    /**
     * Taken from MySchoolDay.app when the adapter is created and used only to inflate rows.
     */
    private final Activity context = MySchoolDay.app;

    public HGSchoolSpinnerAdapter(ArrayList<String> itemname) {
        super(MySchoolDay.appContext, R.layout.dropdown_dark_spinneritem , itemname);
        this.itemname=itemname;
    }

    @Override
    public View getView(int position,View view,ViewGroup parent) {
        // A new row is inflated on every call, and the recycled view passed in is not reused.
        View rowView=context.getLayoutInflater().inflate(R.layout.dropdown_dark_spinneritem, null,true);

        rowView.setBackgroundColor(Color.TRANSPARENT);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.dropdown_spinner_entry);
        txtTitle.setText(itemname.get(position));

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }
}
