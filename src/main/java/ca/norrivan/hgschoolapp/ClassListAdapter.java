/*
 * Adapts two parallel lists, class names and colours that share the same positions, into rows made
 * of a tinted label and an icon. Each call inflates a new row, sets the label text and a
 * half-alpha background, then chooses the icon and colours by comparing the class colour with
 * three special values.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassListAdapter extends ArrayAdapter<String>{


    private final Activity context;
    private final ArrayList<String> itemname;
    /**
     * Must be at least as long as itemname, since getView reads both lists at the same position.
     */
    private final ArrayList<Integer> classcolor;

    public ClassListAdapter(Activity context, ArrayList<String> itemname, ArrayList<Integer> classcolor) {
        super(context, R.layout.sidebarlistitem, itemname);

        this.context=context;
        this.itemname=itemname;
        this.classcolor = classcolor;

    }

    public View getView(int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.classlistitem, null,true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.tv);

        txtTitle.setText(itemname.get(position));
        txtTitle.setBackgroundColor(HGACoreUtils.adjustAlpha(classcolor.get(position), 0.5f));
        txtTitle.setTag(position);

        // The (int) cast unboxes the Integer, so each test compares colour values; comparing two
        // Integer objects with == would compare references. Black rows get white text on black
        // with the icon hidden.
        if ((int) classcolor.get(position) == Color.BLACK) {
            txtTitle.setBackgroundColor(Color.BLACK);
            txtTitle.setTextColor(Color.WHITE); //white
            ImageView imageView = (ImageView) rowView.findViewById(R.id.lvicon);
            imageView.setVisibility(View.GONE);
        }
        else if ((int) classcolor.get(position) == Color.argb(99, 99, 99, 99)) { //Gray *mark*
            // Both grey markers replace the half-alpha tint with black and white text; they differ
            // only in showing the empty or the selected chooser image.
            txtTitle.setBackgroundColor(Color.BLACK);
            txtTitle.setTextColor(Color.WHITE); //white

            ImageView imageView = (ImageView) rowView.findViewById(R.id.lvicon);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageResource(R.drawable.chooserempty);
        }
        else if ((int) classcolor.get(position) == Color.argb(88, 88, 88, 88)) { //Gray *mark*
            txtTitle.setBackgroundColor(Color.BLACK);
            txtTitle.setTextColor(Color.WHITE); //white

            ImageView imageView = (ImageView) rowView.findViewById(R.id.lvicon);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageResource(R.drawable.chooserselected);
        }
        else {
            // Any other colour keeps the half-alpha label tint and shows the quick-info icon with
            // the same tint.
            ImageView imageView = (ImageView) rowView.findViewById(R.id.lvicon);
            imageView.setImageResource(R.drawable.buttonquickinfo);
            imageView.setBackgroundColor(HGACoreUtils.adjustAlpha(classcolor.get(position), 0.5f));

            imageView.setTag(position);

        }

        return rowView;

    }

}
