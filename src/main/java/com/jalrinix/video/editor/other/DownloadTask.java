package com.jalrinix.video.editor.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.interfaces.ItemClickListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private String fileUrl = "";
    private File outputFile = null;

    private ProgressDialog pd;
    private PowerManager.WakeLock mWakeLock;
    private Activity activity;
    private ItemClickListner listner;

    public DownloadTask(Activity act, String url, File outputFile, ItemClickListner listener) {
        activity = act;
        fileUrl = url;
        this.outputFile = outputFile;
        listner = listener;
        // The resource text holds the placeholder "dwn_txt", replaced by the percent; the dialog
        // starts at 0.
        pd = Const.getLoader(act, activity.getString(R.string.downloading).replaceAll("dwn_txt", "0"));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Listener sequence: onItemClick(0) at start, onItemClick2(percent) per progress,
        // onItemClick1(0) when the file is downloaded.
        listner.onItemClick(0);
        // A dialog that fails to show or dismiss is only logged, so the download still runs.
        try {
            pd.setMessage(activity.getString(R.string.downloading).replaceAll("dwn_txt", "0"));
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A failed download leaves no file behind and tells its error instead of finishing.
        if (s == null) {
            listner.onItemClick1(0);
        } else {
            outputFile.delete();
            Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
        }
        try {
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        listner.onItemClick2(progress[0]);
        pd.setMessage(activity.getString(R.string.downloading).replaceAll("dwn_txt", "" + progress[0]));

    }

    @Override
    protected String doInBackground(String... sUrl) {
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url;
            int fileLength;
                url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }


            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(outputFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
                // The output file is written as bytes arrive, so a cancelled download leaves a
                // partial file; onPostExecute deletes the one a failure leaves.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // On cancel AsyncTask calls onCancelled, not onPostExecute, so
                        // onItemClick1 is not sent.
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // only if total length is known
                        // Computed in long to avoid int overflow: 2048 of 8192 bytes gives 25.
                        // Skipped when the length is -1 or 0.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            // null means success; any other result is an error text (HTTP status or exception),
            // which onPostExecute shows.
            return null;
        } catch (Exception e) {
            return e.toString();
        } finally {
            // Close failures are swallowed; the connection is disconnected either way.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }
}
