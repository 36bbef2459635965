/*
 * Spinner adapter over a list of strings whose row layout follows the dark-mode setting at
 * construction and again on each getView call. The closed row is inflated fresh on every call
 * rather than reusing the passed view. Drop-down rows come from ArrayAdapter using the layout
 * given to the constructor.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MSDSpinnerAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final ArrayList<String> itemname;

	public MSDSpinnerAdapter(ArrayList<String> itemname) {
        super(MySchoolDay.appContext, AppSettings.sharedSettings().isDarkModeOn() ? R.layout.dropdown_dark_spinneritem : R.layout.dropdown_light_spinneritem, itemname);

		// The app object is stored as an Activity because its layout inflater builds each row.
		this.context=MySchoolDay.app;
		this.itemname=itemname;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
    {
		LayoutInflater inflater=context.getLayoutInflater();
		View rowView = inflater.inflate(AppSettings.sharedSettings().isDarkModeOn() ? R.layout.dropdown_dark_spinneritem : R.layout.dropdown_light_spinneritem, null, true);
		rowView.setBackgroundColor(Color.TRANSPARENT);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.dropdown_spinner_entry);
        txtTitle.setText(itemname.get(position));

		return rowView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return super.getDropDownView(position, convertView, parent);
    }


}
