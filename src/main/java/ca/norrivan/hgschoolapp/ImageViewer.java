package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image file named by the "imagepath" extra on the "APPCOLOR" colour (black when not
 * given). A tap closes it.
 */
public class ImageViewer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        ImageView image = findViewById(R.id.viewer_image);
        // Without the extra the background falls back to black.
        image.setBackgroundColor(getIntent().getIntExtra("APPCOLOR", Color.BLACK));

        // Camera photos are decoded at half width and height to save memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes one pixel per 2x2 block, so a 4000x3000 photo becomes
        // 2000x1500 and needs a quarter of the memory.
        options.inSampleSize = 2;
        // decodeFile returns null when the file cannot be decoded, and the view then shows only
        // the background.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagepath"), options));
    }

    public void onTap(View view) {
        finish();
    }

}
