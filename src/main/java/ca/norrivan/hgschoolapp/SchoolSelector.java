/*
 * Runs a three-step region, district and school picker over a nested JSON object, then saves the
 * chosen school's value and opens MySchoolDay. If AgendaApplication.appname is already set to
 * anything other than HGWings (compared ignoring case), onCreate forwards straight to MySchoolDay;
 * otherwise it loads a bundled school_list.json as the starting text. selectProvince runs
 * UpdateSchoolList, which stores a downloaded list under the preference key school_list and then
 * calls selectProvince2 to fill the first spinner. The single onItemSelected listener then drives
 * each next level. Each level re-parses json using the region and district names held in fields,
 * and selectSchool leaves the district object in districtSchools for the final lookup.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelector extends Activity implements AdapterView.OnItemSelectedListener {

    /**
     * Names picked so far, reset to empty in onCreate; each one is used as a key into json when
     * the next level is built, so they must be set in region, district, school order.
     */
    String selectedRegion, selectedDistrict, selectedSchool;
    /**
     * Raw text of the nested object region → district → school → value; it holds the bundled file
     * until selectProvince2 swaps in a stored download.
     */
    String json;
    /**
     * District object saved by selectSchool; onItemSelected reads the picked school's value from
     * it, and it stays null until a district has been chosen.
     */
    JSONObject districtSchools;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolselector);
        selectedDistrict = "";
        selectedRegion = "";
        selectedSchool = "";
        // confirmSchool writes the chosen value into this same field before launching, so a
        // non-empty appname other than HGWings is taken as a finished choice. onCreate keeps
        // running after launchApp and still loads the file below.
        if (AgendaApplication.appname != null && AgendaApplication.appname.length() > 0 && !AgendaApplication.appname.equalsIgnoreCase("HGWings")) {
            launchApp();
        }

        // The bundled list is what the spinners use when no downloaded list has been stored in
        // preferences.
        json = HGACoreUtils.loadTextFile(SchoolSelector.this, "school_list.json", false);
        if (json.length() > 0) {
            json.length();

        }
    }

    /**
     * Copies any extras from the incoming intent so MySchoolDay gets the same data, then calls
     * finish so going back from MySchoolDay does not return to this picker.
     */
    public void launchApp() {
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(SchoolSelector.this, MySchoolDay.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
    /**
     * Takes a View so it matches a click handler's signature. The task is started from the UI
     * thread, where AsyncTask expects execute to be called, and its onPostExecute calls
     * selectProvince2.
     */
    public void selectProvince(View view) {
        runOnUiThread ( new Runnable() {
            public void run() {
                new UpdateSchoolList(getApplicationContext()).execute();
            }
        });
    }
    /**
     * A stored download takes priority over the bundled text. The method hides the later controls,
     * then fills the province spinner with a prompt at position 0 followed by the top-level keys
     * sorted ignoring case.
     */
    public void selectProvince2() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(prefs.contains("school_list")) {
            json = prefs.getString("school_list", json);
        }
        ((TextView) findViewById(R.id.select_schoolintro)).setText("\n");
        ((Button) findViewById(R.id.start_selection)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_schoolselector2));
        ((Spinner) findViewById(R.id.district_spinner)).setVisibility(View.GONE);
        ((Spinner) findViewById(R.id.school_spinner)).setVisibility(View.GONE);

        Spinner spinner = ((Spinner) findViewById(R.id.province_spinner));
        spinner.setVisibility(View.VISIBLE);

        // Position 0 is always the prompt. Below, isEnabled(0) returns false so it cannot be
        // picked from the drop-down, and it is drawn gray there.
        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.str_selectregion));
        if (json.length() > 0) {
            try {
                JSONObject jsonObj;
                jsonObj = new JSONObject(json);
                Iterator<?> keys = jsonObj.keys();
                ArrayList<String> stringArray= new ArrayList<>();
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    stringArray.add(key);
                }
                // JSONObject key order is not defined, so sorting gives a fixed order. Keys
                // "ontario" and "Alberta" become prompt, Alberta, ontario.
                Collections.sort(stringArray, String.CASE_INSENSITIVE_ORDER);
                for (String province : stringArray) {
                    spinnerArray.add(province);
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    public View getView(int position, View convertView,ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView) v;
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        return v;
                    }
                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView,parent);
                        TextView tv = (TextView) v;
                        if (position==0) {
                            tv.setTextColor(Color.GRAY);
                        }
                        return v;
                    }
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_dark_spinneritem);
                spinner.setAdapter(spinnerArrayAdapter);
                // Setting the adapter selects position 0 at first, and onItemSelected ignores that
                // position, so no level is advanced until the user picks something.
                spinner.setOnItemSelectedListener(this);
            } catch (JSONException e) {
                // On malformed JSON the spinner is left visible with whatever adapter it had
                // before, which is none on the first call.
                e.printStackTrace();
            }
        }

    }
    /**
     * A single listener serves all three spinners and tells them apart by view identity. The
     * variable named choice holds the chosen item at whichever level fired.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Holds the picked item's text at whichever level fired.
        String choice = parent.getItemAtPosition(position).toString();
        if (choice == null) choice = "";
        // Compares the parent to each spinner by object identity to learn which level fired.
        if (parent == findViewById(R.id.province_spinner)) {
            // ArrayAdapter item ids equal positions, so both checks reject the prompt row.
            if (position ==0) return;
            if (id == 0) return;
            selectedRegion = choice;
            // Rebuilding the district list also hides the school spinner and the confirm button,
            // so an earlier school choice is not left on screen.
            selectDistrict(view);
        } else if (parent == findViewById(R.id.district_spinner)) {

            // Besides the position checks, text equal to the prompt string is also skipped.
            if (choice.length() > 0 && !choice.equals(getString(R.string.str_selectdistrict))) {
                if (position ==0) return;
                if (id == 0) return;
                selectedDistrict = choice;
                selectSchool(view);
            }
        } else if (parent == findViewById(R.id.school_spinner)) {

            // The same prompt and position checks as the district level apply here.
            if (choice.length() > 0 && !choice.equals(getString(R.string.str_selectschool))) {
                Log.d("SCHOOLSPINNER: ", choice);
                if (position ==0) return;
                if (id == 0) return;
                selectedSchool = choice;
                try {
                    // throws if the selected school has no entry
                    districtSchools.getString(choice);
                    // The school's value becomes the key that confirmSchool saves; a school
                    // missing from districtSchools throws, and the catch leaves the screen as it
                    // was.
                    String value = districtSchools.getString(choice);
                    confirmSchool(choice, value);
                } catch (JSONException e) {
                }
            }
        }
    }
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Descends one level into selectedRegion and lists its keys sorted ignoring case after the
     * prompt. If selectedRegion is not a key, the JSONException is printed and no list is built.
     */
    public void selectDistrict(View v) {
        ((Button) findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_schoolselector3));
        ((Spinner) findViewById(R.id.school_spinner)).setVisibility(View.GONE);

        Spinner spinner = ((Spinner) findViewById(R.id.district_spinner));
        spinner.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.str_selectdistrict));
        if (json.length() > 0) {
            try {
                JSONObject jsonObj;
                jsonObj = new JSONObject(json);
                jsonObj = jsonObj.getJSONObject(selectedRegion);
                Iterator<?> keys = jsonObj.keys();
                ArrayList<String> stringArray= new ArrayList<>();
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    stringArray.add(key);
                }
                Collections.sort(stringArray, String.CASE_INSENSITIVE_ORDER);
                for (String district : stringArray) {
                    spinnerArray.add(district);
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    public View getView(int position, View convertView,ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView)v;
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        return v;
                    }
                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView,parent);
                        TextView tv = (TextView)v;
                        if (position==0) {
                            tv.setTextColor(Color.GRAY);
                        }
                        return v;
                    }
                    public boolean isEnabled(int position) {
                        return position != 0;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_dark_spinneritem);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(this);
                // With exactly one district the list is [prompt, that district], so selecting
                // index 1 fires onItemSelected for it and leads on to the school list without a
                // tap.
                if (stringArray.size() == 1) {
                    spinner.setSelection(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Descends through selectedRegion and then selectedDistrict. Unlike the other two levels, its
     * drop-down does not gray the prompt row.
     */
    public void selectSchool(View v) {
        ((Button) findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_schoolselector4));
        Spinner spinner = ((Spinner) findViewById(R.id.school_spinner));
        spinner.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(getString(R.string.str_selectschool));
        if (json.length() > 0) {
            try {
                JSONObject jsonObj;
                jsonObj = new JSONObject(json);
                jsonObj = jsonObj.getJSONObject(selectedRegion);
                jsonObj = jsonObj.getJSONObject(selectedDistrict);
                // Kept so onItemSelected can map the picked school name to its value without
                // re-parsing.
                districtSchools = jsonObj;

                Iterator<?> keys = jsonObj.keys();
                ArrayList<String> stringArray= new ArrayList<>();
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    stringArray.add(key);
                }
                Collections.sort(stringArray, String.CASE_INSENSITIVE_ORDER);
                for (String school : stringArray) {
                    spinnerArray.add(school);
                }
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    public View getView(int position, View convertView,ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView)v;
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        return v;
                    }
                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView,parent);
                        return (TextView)v;
                    }

                    public boolean isEnabled(int position) {
                        return position != 0;
                    }
                };
                spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_dark_spinneritem);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Shows the prompt text, then the school name in a highlight color, then the confirming text.
     * Tapping the button saves appKey and opens MySchoolDay.
     */
    public void confirmSchool(String school, String appKey) {
        Button button = ((Button) findViewById(R.id.confirm_school));
        button.setVisibility(View.VISIBLE);
        TextView schoolNameText = ((TextView) findViewById(R.id.confirm_school_text));
        schoolNameText.setVisibility(View.VISIBLE);
        SpannableString s1 = new SpannableString(getString(R.string.str_youveselected) + ": ");
        SpannableString s2 = new SpannableString(school);
        SpannableString s3 = new SpannableString(getString(R.string.str_ifthisiscorrect));
        int val = Color.parseColor("#fecc33");
        // The span covers the whole school name, from 0 to its length, and sits only in s2, so the
        // surrounding text keeps its default color.
        s2.setSpan(new ForegroundColorSpan(val), 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder concat = new SpannableStringBuilder();
        concat.append(s1);
        concat.append(s2);
        concat.append(s3);
        schoolNameText.setText(concat);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = getApplicationContext();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Both keys get the same value, and commit writes them synchronously, so they are
                // saved before launchApp runs.
                prefs.edit().putString("CURRENTSCHOOL", appKey).commit();
                prefs.edit().putString("SELECTEDSCHOOL", appKey).commit();
                ArrayList<String> activeSchools = new ArrayList<>();
                activeSchools.add(appKey);
                // A one-item list's toString gives the key in brackets, so appKey "k1" is stored
                // as "[k1]".
                prefs.edit().putString("activeSchools", activeSchools.toString()).commit();
                AgendaApplication.appname = appKey;
                launchApp();
            }
        });
    }

    /**
     * Downloads the list off the UI thread. The response is an object whose entries each hold
     * "value" and "updated"; only the value of the school_list entry is written to preferences.
     */
    class UpdateSchoolList extends AsyncTask<String, String, String> {

        JSONParser jParser;
        Context context;
        String extension;

        public UpdateSchoolList(Context ctx) {
            jParser = new JSONParser();
            context = ctx;
            extension = "";
        }
        public UpdateSchoolList(Context ctx, String ext) {
            jParser = new JSONParser();
            context = ctx;
            extension = ext;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            HashMap<String, String> params = new HashMap<String, String>();
            // Sent as the request parameter app=MySchoolDay.
            params.put("app", "MySchoolDay");

            String url_api = "https://api.agenda-service.example/schoolinfo_v10/";
            Log.d("SchoolSelector", "\u2b55\ufe0f\u2b55\ufe0f making school list request...");
            JSONObject json = jParser.makeHttpRequest(url_api, "GET", params);
            // A null response writes nothing, and onPostExecute still fills the spinner from
            // whatever json holds.
            if (json != null){
                try {
                    json.length();
                    JSONArray theArray = json.names();
                    ArrayList<String> stringArray= new ArrayList<>();
                    // names() returns null for an empty object, which holds no entries.
                    for (int i =0; theArray != null && i < theArray.length(); i++) {
                        String s = theArray.getString(i);
                        stringArray.add(s);
                    }
                    for (String key : stringArray) {
                        // An entry that is not an object throws, which stops the loop; school_list
                        // is still saved if it came earlier in the loop.
                        JSONObject value = json.getJSONObject(key);
                        String val = value.optString("value", "");
                        String updated = value.optString("updated", "");
                        Log.d("\u2b55\ufe0f\u2b55>>\ufe0f" + key, val + "::" + updated + "::");
                        if (key.equals("school_list")) {
                            editor.putString("school_list", val);
                            editor.apply();
                        }
                    }
                } catch (JSONException e) {

                }
            }
            return null;
        }
        /**
         * Runs on the UI thread after doInBackground finishes, so selectProvince2 sees any
         * school_list value it saved.
         */
        protected void onPostExecute(String result) {
            selectProvince2();
        }
    }
}
