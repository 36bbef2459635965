/*
 * Activity that steps through a series of help images, one per tap, and closes after the last.
 */
package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ImageDialog extends Activity {

    private ImageView mDialog;
    /**
     * Starts at 1, so the first tap shows help2.
     */
    int helpState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_dialog);
    }

    public void onTap(View view) {
        ImageView helpImage = findViewById(R.id.help_image);

        // The drawables help2 through help6 are looked up by name with getIdentifier on each tap.
        switch (++helpState) {
            case 2:
                helpImage.setImageResource(getResources().getIdentifier("help2","drawable", getPackageName()));
                break;
            case 3:
                helpImage.setImageResource(getResources().getIdentifier("help3","drawable", getPackageName()));
                break;
            case 4:
                helpImage.setImageResource(getResources().getIdentifier("help4","drawable", getPackageName()));
                break;
            case 5:
                helpImage.setImageResource(getResources().getIdentifier("help5","drawable", getPackageName()));
                break;
            case 6:
                helpImage.setImageResource(getResources().getIdentifier("help6","drawable", getPackageName()));
                break;
            // The tap after help6 raises helpState to 7, which closes the activity.
            default:
                finish();
        }
    }

}
