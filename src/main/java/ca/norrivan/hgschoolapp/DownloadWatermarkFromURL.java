package ca.norrivan.hgschoolapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one image by file name into the app files folder, then shows it in the view if that
 * view is still alive. The result is the saved file name, or null.
 */
class DownloadWatermarkFromURL extends AsyncTask<String, String, String> {

	/**
	 * This is a weak reference so a slow download does not keep the view alive. If the view is
	 * gone by the end, nothing is shown.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private String url;
	private String filename;
	private Context context;

	public DownloadWatermarkFromURL(ImageView imageView, String filename, Context context) {
		imageViewReference = new WeakReference<>(imageView);
		url = "https://downloads.campusnews.example/schoolinfo/" + filename;
		this.filename = filename;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * f_url is not read; the address comes from the constructor.
	 */
	@Override
	protected String doInBackground(String... f_url) {
		int count;
		try {
			URL url = new URL(this.url);
			URLConnection conection = url.openConnection();
			conection.connect();
			// Get file length
			int lenghtOfFile = conection.getContentLength();

			// Output file: the download goes to a side file that replaces the cached image only
			// once it is whole
			File file = new File (MySchoolDay.app.getFilesDir(), filename);
			File part = new File (MySchoolDay.app.getFilesDir(), filename + ".part");

			// input stream to read file - with 8k buffer; both streams are closed (and with the
			// input the connection) whether or not the download fails
			try (InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
				 FileOutputStream output = new FileOutputStream(part)) {

				byte data[] = new byte[1024];

				long total = 0;

				// total is a long so that total * 100 cannot overflow. For example, 30,000,000
				// bytes * 100 = 3,000,000,000, which is past the int range.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress((int) (total * 100 / lenghtOfFile)+"");

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
			}
			// If the rename fails, this falls through to return null, and the image is not shown.
			if (part.renameTo(file)) {
				return filename;
			}

		} catch (Exception e) {
			// getMessage can be null, which Log.e does not take.
			Log.e("⭕️ Error: ", e.toString());
		}

		// null: the download failed and the cached image, if any, is left as it was
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d("⭕️ downloading...", progress[0]);
	}

	@Override
	protected void onPostExecute(String savedName) {
		if (isCancelled() || savedName == null) {
			return;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {

				try {
					// load the downloaded image from the local folder
					File f = new File(MySchoolDay.app.getFilesDir(), filename);

					// decodeFile returns null for a file it cannot decode, and setting null clears
					// the view.
					Bitmap myBitmap = BitmapFactory.decodeFile(f.getPath());
					imageView.setImageBitmap(myBitmap);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


}
