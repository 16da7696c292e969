/*
 * Lets the user pick a media file, either from a server list or from the device, and returns its
 * absolute path to the caller under the "result" extra. onCreate reads the "file_type" extra,
 * which decides the list layout, whether the seek bar row is shown and which picker the camera
 * button opens, then posts that type to the file endpoint. The response fills allFiles,
 * searchFiles holds the filtered view of it, and the adapter displays searchFiles, so tapped
 * positions are read back from searchFiles. A tapped entry is returned at once if it is already
 * stored locally; otherwise it is returned after a download the user confirms.
 */
package com.jalrinix.video.editor.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.adapters.FileAdp;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;
import com.jalrinix.video.editor.other.DownloadTask;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.AudioPickActivity;
import com.jalrinix.video.editor.picer_lib.activity.ImagePickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.AudioFile;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileList extends AppCompatActivity implements ItemClickListner {

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ProgressDialog progressDialog;
    /**
     * Full record list from the server; it stays empty until a response with a true status
     * arrives, and search filtering always starts from it.
     */
    private JSONArray allFiles = new JSONArray();
    /**
     * Records the adapter currently shows; onItemClick reads positions from this array, so it has
     * to be replaced together with fileAdp.setL1 to keep taps and rows matched.
     */
    private JSONArray searchFiles = new JSONArray();
    /**
     * Value of the "file_type" extra; the code branches on "audio", "filter" and "theme", and any
     * other value gets the grid layout, no seek bar row and a camera button that opens nothing.
     */
    private String file_type = "";
    /**
     * Stays null until the first successful response builds it; the search watcher checks this so
     * that typing before the data arrives changes nothing.
     */
    private FileAdp fileAdp = null;

    /**
     * Setting empty text triggers the search watcher, which restores the full list into the
     * adapter once it exists; the next line then sets searchFiles from allFiles again.
     */
    public void ClearNow(View view) {
        searchEdit.setText("");
        searchFiles = Const.addAll(allFiles);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_screen_lib);
        progressDialog = Const.getLoader(FileList.this, getString(R.string.loading));
        // getExtras() is dereferenced directly, so the starting intent has to carry "file_type";
        // initUI and makeApiCall both read file_type, so it is set before either runs.
        file_type = getIntent().getExtras().getString("file_type");
        initUI();
        makeApiCall();
    }

    /**
     * Posts file_type as the only parameter to Const.baseUrl with Const.getFileUrl; the loader
     * shown here is dismissed in both the success and the error listener, so it never stays up
     * after a reply.
     */
    private void makeApiCall() {
        try {
            progressDialog.show();
            Map<String, String> jsonParam = new HashMap<>();
            jsonParam.put("file_type", file_type);
            ApiCall.makePost(FileList.this, Const.baseUrl, Const.getFileUrl, jsonParam, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a response whose Const.status flag is true replaces the lists and
                    // builds the adapter; a false flag or malformed JSON is logged and leaves the
                    // list empty.
                    try {
                        System.out.println("ints----1-----------" + response);
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean(Const.status)) {
                            allFiles = json.getJSONArray(Const.records);
                            searchFiles = Const.addAll(allFiles);
                            addAdp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter around searchFiles on every call; audio gets a vertical single-column
     * list, and every other type gets a three-column grid.
     */
    private void addAdp() {
        try {
            fileAdp = new FileAdp(FileList.this, searchFiles);
            if (file_type.equals("audio")) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(FileList.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(fileAdp);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(FileList.this, 3));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(fileAdp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SeekBar seekBar;

    private void initUI() {
        recyclerView = findViewById(R.id.lv1);
        searchEdit = findViewById(R.id.et1);
        seekBar = findViewById(R.id.sk1);

        // The seek bar row is shown only for filters and themes; each kind has its own stored
        // value, read as a float string with "4" as the default and truncated to an int for the
        // bar, so a stored "7.9" shows as 7.
        if (file_type.equals("filter") || file_type.equals("theme")) {
            findViewById(R.id.rtty).setVisibility(View.VISIBLE);
            float filter_val = Float.parseFloat(new MySharedPref().getData(getApplicationContext(), "filter", "4"));
            float theme_val = Float.parseFloat(new MySharedPref().getData(getApplicationContext(), "theme", "4"));
            if (file_type.equals("filter")) {
                seekBar.setProgress((int) filter_val);
            } else if (file_type.equals("theme")) {
                seekBar.setProgress((int) theme_val);
            }
            // The listener is attached after the initial setProgress, so restoring the saved value
            // neither rewrites it nor updates the txt1 label; only later changes do both.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ((TextView) (findViewById(R.id.txt1))).setText("" + progress);
                    // Each change is saved as a string under the key for the current type, so the
                    // next time this screen opens for that type the bar starts at the same
                    // position.
                    if (file_type.equals("filter")) {
                        new MySharedPref().saveData(getApplicationContext(), "filter", "" + progress);
                    } else if (file_type.equals("theme")) {
                        new MySharedPref().saveData(getApplicationContext(), "theme", "" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            findViewById(R.id.rtty).setVisibility(View.GONE);
        }

        // Filters on every keystroke: non-empty text runs Const.searchAll over allFiles, and empty
        // text restores all records; the adapter receives the new array before being notified, so
        // rows and onItemClick positions stay in step.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (fileAdp != null) {
                        if (searchEdit.getText().toString().length() > 0) {
                            searchFiles = Const.searchAll(allFiles, searchEdit.getText().toString());
                        } else {
                            searchFiles = Const.addAll(allFiles);
                        }
                        fileAdp.setL1(searchFiles);
                        fileAdp.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.fab2).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.fab2)).setImageResource(R.drawable.cam_icon1);

        // Without permission the tap only requests it, and the user has to tap again afterwards;
        // with permission, filter and theme open the image picker for one item with the camera
        // allowed, and audio opens the audio picker for up to nine items with recorder and folder
        // list.
        findViewById(R.id.fab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Const.checkIfAlreadyhavePermission(FileList.this)) {
                    if (file_type.equals("filter")) {
                        Intent intent = new Intent(FileList.this, ImagePickActivity.class);
                        intent.putExtra("IsNeedCamera", true);
                        intent.putExtra("MaxNumber", 1);
                        startActivityForResult(intent, 256);
                    } else if (file_type.equals("theme")) {
                        Intent intent = new Intent(FileList.this, ImagePickActivity.class);
                        intent.putExtra("IsNeedCamera", true);
                        intent.putExtra("MaxNumber", 1);
                        startActivityForResult(intent, 256);
                    } else if (file_type.equals("audio")) {
                        Intent intent = new Intent(FileList.this, AudioPickActivity.class);
                        intent.putExtra("IsNeedRecorder", true);
                        intent.putExtra("MaxNumber", 9);
                        intent.putExtra("isNeedFolderList", true);
                        startActivityForResult(intent, 768);
                    }
                } else {
                    Const.requestReadPhoneStatePermission(FileList.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMediaFiles1(requestCode, resultCode, data);
    }

    /**
     * Turns a picker result into this screen's result: request 256 reads images from
     * "ResultPickImage", request 768 reads audio from "ResultPickAudio", and each picked path is
     * sent back as "result" with RESULT_OK before finish is called.
     */
    private void setMediaFiles1(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 256:
                try {
                    // A cancelled pick sets no result and leaves this screen open, so the user can
                    // still choose from the list.
                    if (resultCode == RESULT_OK) {
                        ArrayList<ImageFile> images = data.getParcelableArrayListExtra("ResultPickImage");
                        for (ImageFile imageFile : images) {
                            String str = imageFile.getPath();
                            String v = str.trim().substring(str.lastIndexOf("/") + 1);
                            final File file = new File(str);
                            if (file != null) {
                                Intent intent = new Intent();
                                intent.putExtra("result", file.getAbsolutePath());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 768:
                try {
                    if (resultCode == RESULT_OK) {
                        ArrayList<AudioFile> audios = data.getParcelableArrayListExtra("ResultPickAudio");
                        // setResult runs once for each picked file, so when several audio files
                        // are chosen the last path in the list is the one the caller receives.
                        for (AudioFile audioFile : audios) {
                            String str = audioFile.getPath();
                            String v = str.trim().substring(str.lastIndexOf("/") + 1);
                            final File file = new File(str);
                            if (file != null) {
                                Intent intent = new Intent();
                                intent.putExtra("result", file.getAbsolutePath());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onItemClick1(int position) {

    }

    /**
     * Takes the record at position in searchFiles and derives the local file name from the last
     * path segment of its download URL, for example "media/a/song.mp3" gives "song.mp3", then asks
     * DnTask for that name under Const.videoPath.
     */
    @Override
    public void onItemClick(int position) {
        try {
            final String str = searchFiles.getJSONObject(position).getString("file_download_url");
            final String file_name = str.trim().substring(str.lastIndexOf("/") + 1);
            final File file = DnTask.getFile1(file_name, Const.videoPath);
            // A non-null file is treated as already downloaded, so its path is returned
            // immediately; a null file leads to a dialog, and declining it leaves the screen open.
            if (file != null) {
                Intent intent = new Intent();
                intent.putExtra("result", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                new AlertDialog.Builder(FileList.this, R.style.MyAlertDialogStyle)
                        .setTitle("Download")
                        .setMessage("Please download file for using it.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                File myDir = DnTask.getMyDir(Const.videoPath);
                                File file = new File(myDir, file_name);
                                // The download URL is Const.imgBaseUrl prefixed to the record's
                                // value, and the target is the Const.videoPath directory with the
                                // same file name that getFile1 looks up, so the later lookup can
                                // find the saved file.
                                DownloadTask downloadTask = new DownloadTask(FileList.this, Const.imgBaseUrl + str, file, new ItemClickListner() {
                                    @Override
                                    public void onItemClick1(int position) {
                                        final File file = DnTask.getFile1(str.trim().substring(str.lastIndexOf("/") + 1), Const.videoPath);
                                        if (file != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", file.getAbsolutePath());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onItemClick(int position) {

                                    }

                                    @Override
                                    public void onItemClick2(int position) {

                                    }
                                });
                                downloadTask.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();

            }
        } catch (Exception e) {
            // Any failure, such as a missing "file_download_url" field or a position outside
            // searchFiles, still finishes with RESULT_OK but with an empty "result" path, so the
            // caller receives an empty string rather than a cancellation.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra("result", "");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick2(int position) {

    }

    /**
     * Returns RESULT_CANCELED with an empty intent, which a caller can tell apart from the
     * empty-path RESULT_OK sent when an item fails.
     */
    public void BackNow(View view) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
