/*
 * Renders a list of MSDLink entries as sidebar rows, each with a title, an icon and colours that
 * follow the dark mode setting. An entry whose url is exactly "HEADING" is drawn as a section
 * header in the app colour and gets no click handler. Every other row stores its position as the
 * view tag, and its click handler reads that tag back and opens the entry's url with an
 * ACTION_VIEW intent.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickLinksAdapter extends ArrayAdapter<MSDLink> {
	
	private final Activity context;
	/**
	 * This is the same list that is passed to super, so adapter positions match indexes here; the
	 * click handler reads urls from it.
	 */
	private final ArrayList<MSDLink> items;
	
	public QuickLinksAdapter(Activity context, ArrayList<MSDLink> values)
	{
		super(context, R.layout.sidebarlistitem, values);

		this.context = context;
		this.items = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = context.getLayoutInflater();
		
		int sidebarForegroundColor;
		// Dark mode is read again on every getView call, so rows take on a changed setting the
		// next time the list redraws.
		if (AppSettings.sharedSettings().isDarkModeOn()) {
			sidebarForegroundColor = MySchoolDay.DARKMODE_FOREGROUND;
		}
		else {
			sidebarForegroundColor = MySchoolDay.LIGHTMODE_FOREGROUND;
		}
		
		int sidebarBackgroundColor;
		if (AppSettings.sharedSettings().isDarkModeOn()) {
			sidebarBackgroundColor = MySchoolDay.DARKMODE_BACKGROUND;
		}
		else {
			sidebarBackgroundColor = MySchoolDay.LIGHTMODE_BACKGROUND;
		}
				
		// A new row is inflated on each call rather than reusing convertView, so no colour or
		// listener from another position carries over.
		View rowView =inflater.inflate(R.layout.sidebarlistitem, null, true);
		
		// The position is boxed into the tag so the click handler can recover which entry the row
		// shows.
		rowView.setTag(Integer.valueOf(position));
		
		TextView textTitle = (TextView) rowView.findViewById(R.id.tv);
		
		// Long titles stay on one line and end in an ellipsis.
		textTitle.setMaxLines(1);
		textTitle.setEllipsize(TextUtils.TruncateAt.END);
		
		MenuIcon imgIcon = (MenuIcon) rowView.findViewById(R.id.lvicon);
		
		TextView countLabel = (TextView) rowView.findViewById(R.id.count);
		
		textTitle.setText(items.get(position).title);

		// The url must not be null, since equals is called on it; the header branch ignores dark
		// mode and always uses white on the app colour.
		if (items.get(position).url.equals("HEADING")) {			
			imgIcon.name("channels");
			imgIcon.iconColor = Color.WHITE;
						
			// Both branches give the title a fixed height of 100 px.
			textTitle.setHeight(100);
			textTitle.setMinHeight(100);
			
			rowView.setBackgroundColor(context.getResources().getColor(R.color.myschoolday_color));
			textTitle.setBackgroundColor(context.getResources().getColor(R.color.myschoolday_color));
			textTitle.setTextColor(Color.WHITE);
		}				
		else {
			imgIcon.name(items.get(position).icon);
			
			textTitle.setHeight(100);
			textTitle.setMinHeight(100);
			
			imgIcon.iconColor = sidebarForegroundColor;
			imgIcon.setBackgroundColor(sidebarBackgroundColor);

			rowView.setBackgroundColor(sidebarBackgroundColor);
			countLabel.setBackgroundColor(sidebarBackgroundColor);
			textTitle.setBackgroundColor(sidebarBackgroundColor);
			textTitle.setTextColor(sidebarForegroundColor);

			// Only non-heading rows get a listener, so tapping a header does nothing.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					
					try {
						// If parsing or startActivity throws, for example when no app can handle
						// the url, the exception is caught and ignored, and the tap has no effect.
						Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).url));	

						context.startActivity(openBrowserIntent);																
					}
					catch (Exception e) {
						
					}
				}						
			});
		}
		
		return rowView;			
	}

}
