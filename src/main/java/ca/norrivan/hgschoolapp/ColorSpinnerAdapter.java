/*
 * Every row, in the closed spinner and in its dropdown, goes through paint, which gives the row
 * the background colour at the same index in HGACoreUtils.colorArray and chooses black or white
 * text from PCoreFlexCalendar.isLightColor.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Colour chooser: row i is the name of HGACoreUtils.colorArray[i], shown on that colour.
 */
public class ColorSpinnerAdapter extends ArrayAdapter<String> {

    public ColorSpinnerAdapter(Activity context, int resource, List<String> names, Resources res) {
        super(context, resource, names);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return paint(position, super.getView(position, view, parent));
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return paint(position, super.getDropDownView(position, view, parent));
    }

    /**
     * The position indexes colorArray directly, so the list of names must line up with it, one
     * name per colour. The row from the item layout is cast to TextView, so that layout's root
     * must be a TextView. Both colours are set on every call, so a recycled row never keeps the
     * colour of its last position.
     */
    private View paint(int position, View row) {
        int color = HGACoreUtils.colorArray[position];
        row.setBackgroundColor(color);
        ((TextView) row).setTextColor(PCoreFlexCalendar.isLightColor(color) ? Color.BLACK : Color.WHITE);
        return row;
    }
}
