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

class DownloadWatermarkFromURL extends AsyncTask<String, String, String> {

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

	@Override
	protected String doInBackground(String... f_url) {
		int count;
		try {
			URL url = new URL(this.url);
			URLConnection conection = url.openConnection();
			conection.connect();
			// Get file length
			int lenghtOfFile = conection.getContentLength();

			// input stream to read file - with 8k buffer
			InputStream input = new BufferedInputStream(url.openStream(), 8192);

			// Output stream to write file
			File file = new File (MySchoolDay.app.getFilesDir(), filename);
			FileOutputStream output = new FileOutputStream(file);

			byte data[] = new byte[1024];

			long total = 0;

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

			// closing streams
			output.close();
			input.close();

		} catch (Exception e) {
			Log.e("⭕️ Error: ", e.getMessage());
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d("⭕️ downloading...", progress[0]);
	}

	@Override
	protected void onPostExecute(String file_url) {
		if (isCancelled()) {
			return;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {

				try {
					// load the downloaded image from the local folder
					File f = new File(MySchoolDay.app.getFilesDir(), filename);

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
