/*
 * Lets the user pick a school for one student through three chained spinners: region, then
 * district, then school. The choices come from a JSON school list of objects nested by region and
 * district, where each school name maps to its app key as a string. The list is read from the
 * bundled school_list.json unless a "school_list" preference replaces it. onResume starts the
 * chain at the region step, and each pick in onItemSelected fills the next spinner. A school pick
 * calls confirmSchool, whose button hands studentIndex and the app key to changeSchoolForStudent
 * and closes the dialog.
 */
package ca.norrivan.hgschoolapp;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentSchoolSelector extends MSDDialogFragment implements AdapterView.OnItemSelectedListener {

    Button cancelButton;
    Button confirmButton;
    String selectedRegion;
    String selectedDistrict;
    String selectedSchool;
    /**
     * The chosen district's object, mapping school names to app keys; set by selectSchool and read
     * when a school is picked.
     */
    JSONObject districtSchools;
    /**
     * Raw school list text, reloaded by selectProvince and parsed again at each later step.
     */
    String json;
    Spinner provinceSpinner;
    Spinner districtSpinner;
    Spinner schoolSpinner;

    /**
     * Passed unchanged to changeSchoolForStudent when the choice is confirmed, so it must be set
     * before the dialog is used.
     */
    public int studentIndex = 99;
    public boolean mustMakeSelection;

    /**
     * When true, selectSchool adds an "HGWings" entry, which onItemSelected confirms with its own
     * name as the app key.
     */
    boolean showTestSchool = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.school_list, container, false);
        // Selections start empty each time the view is built; the colors below follow the
        // dark-mode setting at creation time.
        this.selectedDistrict = "";
        this.selectedRegion = "";
        this.selectedSchool = "";

        view.setBackgroundColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND);
        ((TextView) view.findViewById(R.id.confirm_school_text)).setTextColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);

        this.provinceSpinner = (Spinner) view.findViewById(R.id.province_spinner);
        provinceSpinner.setBackgroundResource(AppSettings.sharedSettings().isDarkModeOn() ? R.drawable.spinner_darkbg : R.drawable.spinner_lightbg);
        this.districtSpinner = (Spinner) view.findViewById(R.id.district_spinner);
        districtSpinner.setBackgroundResource(AppSettings.sharedSettings().isDarkModeOn() ? R.drawable.spinner_darkbg : R.drawable.spinner_lightbg);
        this.schoolSpinner = (Spinner) view.findViewById(R.id.school_spinner);
        schoolSpinner.setBackgroundResource(AppSettings.sharedSettings().isDarkModeOn() ? R.drawable.spinner_darkbg : R.drawable.spinner_lightbg);

        cancelButton = (Button) view.findViewById(R.id.cancel_school);
        confirmButton = (Button) view.findViewById(R.id.confirm_school);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Read only here, so mustMakeSelection must be set before the view is created to hide the
        // cancel button.
        if (mustMakeSelection)
            cancelButton.setVisibility(View.GONE);

        return view;
    }

    public void onResume() {
        super.onResume();
        // Rebuilds from the region step on every resume, hiding any district and school spinners
        // from an earlier pass.
        selectProvince();
    }

    public void selectProvince() {
        final View view = this.getView();
        json = HGACoreUtils.loadTextFile("school_list.json");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySchoolDay.appContext);
        // A stored list takes precedence; the bundled file's text is only the fallback value.
        if (settings.contains("school_list")) {
            json = settings.getString("school_list", json);
        }

        ((Button) view.findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_studentschoolselector2));

        districtSpinner.setVisibility(View.GONE);
        schoolSpinner.setVisibility(View.GONE);
        provinceSpinner.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.str_selectregion));
        // With empty text nothing is parsed and the region spinner gets no new adapter; otherwise
        // entry 0 is the prompt, followed by the sorted keys.
        if (json.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                ArrayList<String> keylist = new ArrayList<>();
                while (keys.hasNext()) {
                    keylist.add(keys.next());
                }
                // Case-insensitive order, so keys "ontario", "Alberta", "manitoba" are listed as
                // "Alberta", "manitoba", "ontario".
                Collections.sort(keylist, String.CASE_INSENSITIVE_ORDER);
                for (String key : keylist) {
                    spinnerArray.add(key);
                }

                // The item layout is always the dark one here; getView clears its background and
                // sets the text color from the current theme.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MySchoolDay.appContext, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) v).setTextColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        TextView mTextView = (TextView) mView;

                        // highlight the prompt entry
                        if (position == 0) {
                            mTextView.setTextColor(getResources().getColor(R.color.myschoolday_color));
                        }

                        return mView;
                    }
                    @Override
                    public boolean isEnabled(int position) {
                        // Disabling position 0 keeps the prompt from being chosen in the dropdown.
                        if (position == 0) {return false;} else {return true;} }
                    };
                spinnerArrayAdapter.setDropDownViewResource(AppSettings.sharedSettings().isDarkModeOn() ? R.layout.dropdown_dark_spinneritem : R.layout.dropdown_light_spinneritem);
                provinceSpinner.setAdapter(spinnerArrayAdapter);
                // Registered after setAdapter; the spinner then reports position 0, which
                // onItemSelected ignores.
                provinceSpinner.setOnItemSelectedListener(this);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One listener serves all three spinners, told apart by the parent reference. Position 0 is
     * the prompt in each, and with ArrayAdapter the id equals the position, so the pos and id
     * tests reject the same entry.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // On selecting a spinner item
        String item = parent.getItemAtPosition(pos).toString();
        if (item == null)
            item = "";
        if (parent == provinceSpinner) {
            if (pos == 0 || id == 0)
                return;
            selectedRegion = item;
            selectDistrict();
        } else if (parent == districtSpinner) {
            // Besides its position, the prompt is also recognized by its text, as is an empty
            // label.
            if (item.length() <= 0 || item.equals(getString(R.string.str_selectdistrict)))
                return;
            if (pos == 0 || id == 0)
                return;
            // Only the district is stored here; selectSchool also reads selectedRegion, so the
            // region pick must come first.
            this.selectedDistrict = item;
            selectSchool();
        } else if (parent == schoolSpinner) {
            if (item.length() <= 0 || item.equals(getString(R.string.str_selectschool)))
                return;
            Log.d("SCHOOLSPINNER: ", item);
            if (pos == 0 || id == 0)
                return;
            this.selectedSchool = item;
            try {
                // The test entry has no JSON value and is confirmed with its own name as the app
                // key.
                if (selectedSchool.equals("HGWings")) {
                    confirmSchool(item, selectedSchool);
                } else {
                    districtSchools.getString(selectedSchool);
                    // For a listed school the name is shown and its JSON string value is the app
                    // key; a name without a string value throws, and the empty catch leaves the
                    // confirm step hidden.
                    confirmSchool(item, districtSchools.getString(item));
                }
            } catch (JSONException e) { }

        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
    /**
     * Second step: hides the school spinner, since a new region makes its list stale, and fills
     * the district spinner with the sorted districts of selectedRegion.
     */
    public void selectDistrict() {
        final View view = this.getView();


        ((Button) view.findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_studentschoolselector3));

        schoolSpinner.setVisibility(View.GONE);
        districtSpinner.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.str_selectdistrict));
        if (json.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A region missing from the list or not an object throws here; the error is only
                // logged and the district spinner gets no new adapter.
                Iterator<String> keys = jsonObject.getJSONObject(selectedRegion).keys();
                ArrayList<String> keylist = new ArrayList<>();
                while (keys.hasNext()) {
                    keylist.add(keys.next());
                }
                Collections.sort(keylist, String.CASE_INSENSITIVE_ORDER);
                for (String key : keylist) {
                    spinnerArray.add(key);
                }
                // Same themed adapter as the region step, with the prompt highlighted and
                // disabled.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MySchoolDay.appContext, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) v).setTextColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        TextView mTextView = (TextView) mView;

                        // highlight the prompt entry
                        if (position == 0) {
                            mTextView.setTextColor(getResources().getColor(R.color.myschoolday_color));
                        }

                        return mView;
                    }
                    @Override
                    public boolean isEnabled(int position) {
                        if (position == 0) {return false;} else {return true;} }
                };
                spinnerArrayAdapter.setDropDownViewResource(AppSettings.sharedSettings().isDarkModeOn() ? R.layout.dropdown_dark_spinneritem : R.layout.dropdown_light_spinneritem);
                districtSpinner.setAdapter(spinnerArrayAdapter);
                districtSpinner.setOnItemSelectedListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Third step: caches the district's school map in districtSchools, which onItemSelected then
     * uses to look up the app key.
     */
    public void selectSchool() {
        final View view = this.getView();
        ((Button) view.findViewById(R.id.confirm_school)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.confirm_school_text)).setText(getString(R.string.str_studentschoolselector4));

        schoolSpinner.setVisibility(View.VISIBLE);

        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.str_selectschool));
        if (json.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Both keys must name objects; otherwise the exception is logged and
                // districtSchools keeps its previous value.
                districtSchools = jsonObject.getJSONObject(selectedRegion).getJSONObject(selectedDistrict);
                Iterator<String> keys = districtSchools.keys();
                ArrayList<String> keylist = new ArrayList<>();
                while (keys.hasNext()) {
                    keylist.add(keys.next());
                }
                Collections.sort(keylist, String.CASE_INSENSITIVE_ORDER);
                for (String key : keylist) {
                    spinnerArray.add(key);
                }

                // Added after sorting, so the test entry is always last.
                if (showTestSchool) spinnerArray.add("HGWings");

                // Same themed adapter as the earlier steps, with the prompt highlighted and
                // disabled.
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(MySchoolDay.appContext, R.layout.dropdown_dark_spinneritem, spinnerArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setBackgroundColor(Color.TRANSPARENT);
                        ((TextView) v).setTextColor(AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND);
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View mView = super.getDropDownView(position, convertView, parent);
                        TextView mTextView = (TextView) mView;

                        // highlight the prompt entry
                        if (position == 0) {
                            mTextView.setTextColor(getResources().getColor(R.color.myschoolday_color));
                        }

                        return mView;
                    }
                    @Override
                    public boolean isEnabled(int position) {
                        if (position == 0) {return false;} else {return true;} }
                };
                spinnerArrayAdapter.setDropDownViewResource(AppSettings.sharedSettings().isDarkModeOn() ? R.layout.dropdown_dark_spinneritem : R.layout.dropdown_light_spinneritem);
                schoolSpinner.setAdapter(spinnerArrayAdapter);
                schoolSpinner.setOnItemSelectedListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the confirm button and a label built from the selected-school prefix, the school name
     * in bold with a theme color, then the closing instruction.
     */
    public void confirmSchool(String school, final String appKey) {
        confirmButton.setVisibility(View.VISIBLE);
        TextView textView = (((TextView) getView().findViewById(R.id.confirm_school_text)));
        textView.setVisibility(View.VISIBLE);

        SpannableString part1 = new SpannableString(getString(R.string.str_studentyouveselected) + ": ");

        SpannableString part2 = new SpannableString(school);

        SpannableString part3 = new SpannableString(getString(R.string.str_studentifthisiscorrect));

        part2.setSpan(new ForegroundColorSpan(Color.parseColor(AppSettings.sharedSettings().isDarkModeOn() ? "#fecc33" : "#226ea4")), 0, part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        part2.setSpan(new StyleSpan(Typeface.BOLD), 0, part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder labeltext = new SpannableStringBuilder();
        labeltext.append(part1);
        labeltext.append(part2);
        labeltext.append(part3);

        textView.setText(labeltext);

        // Each call installs a new listener that captures this appKey, so the most recent school
        // pick is the one applied; the student's school changes only on this click.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySchoolDay.app.changeSchoolForStudent(studentIndex, appKey);
                dismiss();
            }
        });
    }
}
