/*
 * Shows, adds and deletes photo notes for one class in a grid. The pictures are JPEG files in the
 * app's external files directory, found again by a name fragment built from the school key and the
 * class name. The constructor wires the grid and the add button, then calls renderPhotos.
 * renderPhotos scans the directory, fills a fresh ImageAdapter and sizes the grid. The adapter
 * writes each path into arrPath at its grid position, and the click and long-click handlers read
 * that array to open or delete a photo. Capturing goes through the camera intent into a file made
 * by createImageFile, once the camera permission check passes.
 */
package ca.norrivan.hgschoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FragmentClassPhotos {

    int appColor;
    int titleColor;

    /**
     * Replaced by a new adapter on every renderPhotos call, so it only ever holds the latest scan.
     */
    ImageAdapter myImageAdapter;
    GridView gridview;

    String className;
    String appName;

    EditText input;
    String key;
    String key2;
    int index;

    private int count;
    private Bitmap[] thumbnails;
    private boolean[] thumbnailsselection;
    private String[] arrPath;
    ArrayList<String> myStringArray1;

    ShareActionProvider mShareActionProvider;

    /**
     * Request code sent with the camera intent, so the result comes back to MySchoolDay.app's
     * activity tagged 101.
     */
    static final int REQUEST_TAKE_PHOTO = 101;
    static final int REQUEST_PICK_PHOTO = 102;
    /**
     * Set by createImageFile to the newest file's absolute path with a "file:" prefix.
     */
    String mCurrentPhotoPath;

    public FragmentClassPhotos(View parentview, String classTitle) {

        className = classTitle;
        // renderPhotos matches files with this value, captured once here, while createImageFile
        // reads the profile's schoolKey again on each call.
        appName = MySchoolDay.app.currentSchoolProfile.schoolKey;
        appColor = MySchoolDay.app.currentSchoolProfile.appColor;

        // Holds paths by grid position for the click handlers; it starts with room for 100 entries
        // and ImageAdapter.add doubles it when a class has more photos.
        arrPath = new String[100];
        gridview = parentview.findViewById(R.id.gridview);
        // Runs before the listeners are set; the listeners only read arrPath when a click happens,
        // so this order is fine.
        renderPhotos();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent i = new Intent(MySchoolDay.app, ImageViewer.class);
                i.putExtra("APPCOLOR", appColor);
                // Position indexes arrPath as filled by ImageAdapter.add during the latest
                // renderPhotos, so it lines up with the grid cell tapped.
                i.putExtra("imagepath", arrPath[position]);
                MySchoolDay.app.startActivity(i);

            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        MySchoolDay.app).create();

                alertDialog.setTitle("");
                // Shown 1-based, so the cell at position 0 reads "Delete Image 1".
                alertDialog.setMessage("Delete Image " + String.valueOf(position + 1));
                // Not cancelable, so only one of the two buttons can close it.
                alertDialog.setCancelable(false);
                // The positive slot carries the Cancel label and does nothing beyond dismissing;
                // deletion sits on the negative button.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, MySchoolDay.app.getString(R.string.str_Cancel),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, MySchoolDay.app.getString(R.string.str_Delete),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                File imageToDelete = new File(arrPath[position]);
                                // The boolean result of delete is not checked; renderPhotos
                                // re-scans the directory either way, so the grid shows whatever is
                                // left on disk.
                                imageToDelete.delete();
                                renderPhotos();
                            }
                        });

                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // open the viewer.
                return true;
            }
        });


        Button addButton = parentview.findViewById(R.id.addButtonf);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses this page's class name, unlike addPhotoNote, which picks the class from the
                // block running at the current time.
                addPhotoNoteForClass(className);
            }
        });

        TextView classTitleView = parentview.findViewById(R.id.classTitlePhotos);
        classTitleView.setTextColor(AppSettings.foregroundColor());
    }

    public void renderPhotos() {
        if (gridview != null) {
            // A fresh adapter drops the earlier thumbnails, and positions restart at 0 for the new
            // scan.
            myImageAdapter = new ImageAdapter(MySchoolDay.app);
            gridview.setAdapter(myImageAdapter);

            // File.listFiles gives no defined order, so the grid order follows whatever the
            // directory listing returns.
            for (File f : MySchoolDay.app.getExternalFilesDir(null).listFiles()) {
                if (!f.isDirectory()) {
                    String fileName = f.getName();
                    // Substring test on the name that createImageFile builds, e.g. school key S
                    // and class Math match files containing "S_Math_PHOTONOTE_".
                    if (fileName.contains(appName + "_" + className + "_PHOTONOTE_")) {
                        myImageAdapter.add(f.getAbsolutePath());
                    }
                }
            }

            myImageAdapter.notifyDataSetChanged();

            // Height is count × 100 × displayDensity pixels, e.g. 6 photos at density 2 give 1200,
            // while the width is kept.
            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(gridview.getLayoutParams().width, myImageAdapter.itemList.size() * 100 * AppSettings.displayDensity);
            gridview.setLayoutParams(newLayoutParams);
        }

    }

    public void addPhotoNote() {

        // isStoragePermissionGranted returns true unconditionally, so only the camera check can
        // stop the capture here.
        if (!isCameraPermissionGranted() || !isStoragePermissionGranted()) return;

        Calendar date = Calendar.getInstance();
        String blockName = "";
        // Minutes since midnight, e.g. 13:10 gives 13 × 60 + 10 = 790.
        int currentTime = date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE);
        PCoreFlexCalendar cal = PCoreFlexCalendar.sharedCalendar();
        Calendar originalDate = cal.currentDate;
        // Switches the shared calendar to today so blocks and times describe today's schedule; the
        // date held before is passed back after the loop.
        cal.date(Calendar.getInstance());

        for (int b = 0; b < cal.blocks.size(); b++) {
            // Block keys are Z1, Z2, … by 1-based index.
            String currentKey = String.format("Z%d", b+1);
            String startTime = cal.blockStart.get(currentKey), endTime = cal.blockEnd.get(currentKey);
            // The first block runs from 01:00 until the second block starts (until 23:59 when it is
            // the day's only block), and the day's last block runs from the end of the one before
            // it until 23:59. This way the whole day falls into some block.
            if (b == 0) {
                startTime = "01:00";
                endTime = cal.zoneCount == 1 ? "23:59" : cal.blockStart.get("Z2");
            } else if (b == cal.zoneCount-1) {
                startTime = cal.blockEnd.get(String.format("Z%d", b));
                endTime = "23:59";
            }

            // Blocks lacking an "h:mm" time or with an empty name are skipped.
            if (!startTime.contains(":") || !endTime.contains(":") || cal.blocks.get(currentKey).length() == 0)
                continue;

            String[] startXY = startTime.split(":"), endXY = endTime.split(":");
            int sx = Integer.parseInt(startXY[0].trim());
            int sy = Integer.parseInt(startXY[1].trim());
            int ex = Integer.parseInt(endXY[0].trim());
            int ey = Integer.parseInt(endXY[1].trim());

            // afternoon hours may be stored in 12-hour form
            if (sx < 6 && b > 0) sx += 12;
            if (ex < 6 && b > 0) ex += 12;

            // Trace: block Z3 stored as "1:00"–"2:15" is shifted to 13:00–14:15, giving 780..855,
            // which contains 790, so Z3's name is taken.
            int startinterval = sx * 60 + sy;
            int endinterval = ex * 60 + ey;

            // Inclusive at both ends; a later matching block overwrites an earlier one, so the
            // last match in key order wins.
            if (startinterval <= currentTime && currentTime <= endinterval) {
                blockName = cal.blocks.get(currentKey);
            }
        }
        cal.date(originalDate);

        // No block at the current time leaves blockName empty, and nothing is captured, with no
        // message.
        if (blockName.length() > 0) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(MySchoolDay.app.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // The block name stands in for the class name, so the file lands under that
                    // class's photos.
                    photoFile = createImageFile(blockName);
                } catch (IOException e) {
                    Log.e("addPhotoNote", "Error creating file " + e.toString());
                } catch (Exception e) {
                    Log.e("addPhotoNote", "Unknown exception " + e.toString());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // A content URI from FileProvider with read and write grants, as in
                    // addPhotoNoteForClass
                    Uri imgUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", photoFile)
                            : Uri.fromFile(photoFile);
                    // Grant flags are added on every API level here, while addPhotoNoteForClass
                    // adds them only from API 23 on.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    MySchoolDay.app.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    public void addPhotoNoteForClass(String classname) {

        if (!isCameraPermissionGranted() || !isStoragePermissionGranted()) return;

        // An empty class name launches no capture.
        if (classname.length() > 0) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(MySchoolDay.app.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile(classname);
                } catch (IOException e) {
                    Log.e("addPhotoNoteForClass", "Error creating file " + e.toString());
                } catch (Exception e) {
                    Log.e("JSON Parse", "Unknown exception " + e.toString());
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // From API 23 on, a content URI under the authority "<package>.provider";
                    // below that, a plain file URI.
                    Uri imgUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? FileProvider.getUriForFile(MySchoolDay.appContext, MySchoolDay.appContext.getApplicationContext().getPackageName() + ".provider", photoFile)
                            : Uri.fromFile(photoFile);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    MySchoolDay.app.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                }
            }
        }
    }

    /**
     * Builds "<schoolKey>_<class>_PHOTONOTE_<yyyyMMdd_HHmmss>_", then createTempFile appends
     * generated characters and ".jpg" and creates the empty file. Two shots in the same second
     * therefore still get distinct files. An IOException from createTempFile goes to the caller.
     */
    private File createImageFile(String classname) throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = MySchoolDay.app.currentSchoolProfile.schoolKey + "_" + classname + "_PHOTONOTE_" + timeStamp + "_";
        File storageDir = MySchoolDay.app.getExternalFilesDir(null);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * The View parameter fits a layout onClick handler; the class is chosen by time block through
     * addPhotoNote.
     */
    public void addPhoto(View v) {
        addPhotoNote();
    }


    /**
     * Keeps paths and decoded thumbnails in parallel lists whose index equals the grid position,
     * mirrored into the outer arrPath for the click handlers.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        ArrayList<Bitmap> thumbnailList = new ArrayList<Bitmap>();
        ArrayList<String> itemList = new ArrayList<String>();

        public ImageAdapter(Context c) {
            mContext = c;
        }

        void add(String path) {
            // Doubles arrPath when full, e.g. adding the 101st path grows it from 100 to 200, so
            // arrPath[i] always exists for itemList index i.
            if (itemList.size() == arrPath.length) arrPath = Arrays.copyOf(arrPath, arrPath.length * 2);
            arrPath[itemList.size()] = path;
            itemList.add(path);
            // Thumbnails are decoded here, on the thread calling add, so getView only hands out
            // ready bitmaps; a null result leaves that cell without an image.
            thumbnailList.add(decodeSampledBitmapFromUri(path, 200, 200));
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public int getCount() {
            return itemList.size();
        }

        public Object getItem(int position) {
            return itemList.get(position);
        }

        /**
         * Every item reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled cells keep their scale type and just get the new bitmap.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageBitmap(thumbnailList.get(position));
            return imageView;
        }

        /**
         * The first pass reads only the dimensions into options without allocating pixels. The
         * second decodes with a fixed sample size of 8, e.g. a 4000×3000 photo becomes 500×375.
         */
        public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth,
                                                 int reqHeight) {

            Bitmap bm = null;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Fixed sample size
            options.inSampleSize = 8;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            bm = BitmapFactory.decodeFile(path, options);

            return bm;
        }

        /**
         * Divides the shorter side by its requested size and rounds, e.g. 4000×3000 against
         * 200×200 gives round(3000/200) = 15. The result is 1 when both sides already fit.
         * Rounding can also give 1 when the ratio is below 1.5.
         */
        public int calculateInSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                if (width > height) {
                    inSampleSize = Math.round((float) height
                            / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            }
            return inSampleSize;
        }
    }

    /**
     * ACTION_SEND for plain text with the subject "<class> Notes" and no body;
     * FLAG_ACTIVITY_NEW_DOCUMENT opens the chooser target as its own recents entry.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, className + " Notes");
        return shareIntent;
    }

    public boolean isCameraPermissionGranted() {

        // When the permission is missing, the explanation dialog is shown and false returns at
        // once. OK then requests CAMERA with code 46464. This class does not retry the capture, so
        // the user taps add again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (MySchoolDay.app.checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                AlertDialog alertDialogSync = new AlertDialog.Builder(
                        MySchoolDay.app).create();
                alertDialogSync.setMessage(MySchoolDay.app.getString(R.string.str_allowcamera));
                alertDialogSync.setButton(AlertDialog.BUTTON_POSITIVE, MySchoolDay.app.getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                ActivityCompat.requestPermissions(MySchoolDay.app, new String[]{
                                                android.Manifest.permission.CAMERA},
                                        46464);
                            }
                        });
                alertDialogSync.show();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    public boolean isStoragePermissionGranted() {
        return true;
    }

    public void saveTodos(View v) {
    }
}
