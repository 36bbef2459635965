/*
 * Downloads the URL passed as the first argument on a background thread and saves it in the root
 * of external storage, named after the URL's last path segment, logging the progress percentage
 * after each chunk.
 */
package ca.norrivan.hgschoolapp;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFileFromURL extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            URL url = new URL(f_url[0]);
            String[] fileparts = f_url[0].split("/");
            // The last path segment becomes the file name, so ".../docs/plan.pdf" is saved as
            // "plan.pdf"; a query string stays part of the name.
            String filename = fileparts[fileparts.length-1];

            URLConnection connection = url.openConnection();
            connection.connect();

            // Gives -1 when the server sends no length.
            int lengthOfFile = connection.getContentLength();

            // Reading the connection's own stream lets closing it release the connection; both
            // streams are closed whether or not the download fails.
            try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                         + "/" + filename)) {

                byte data[] = new byte[1024];

                long total = 0;

                // read returns up to 1024 bytes per call and -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent of bytes received so far; for example, 512 of 2048 gives 25. total
                    // is a long, so total * 100 does not overflow for large files.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    output.write(data, 0, count);
                }

                output.flush();
            }
        } catch (Exception e) {
            // getMessage can be null, which Log.e does not take.
            Log.e("⭕️ Error: ", e.toString());
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the main thread with each published value.
        Log.d("⭕️ downloading...", progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
    }

}
