/*
 * A grid picker shared by the audio, image and video screens, which differ only in their
 * constructor arguments. onCreate reads the limit and the capture flag from the intent, loads
 * MediaStore rows into files and binds them to a grid whose item clicks toggle membership in
 * picked. DoneNow sends picked back. CaptureNow starts the capture app with a FileProvider Uri for
 * captureFile, and onActivityResult turns what that app made into a single pick and finishes
 * through DoneNow.
 */
package com.jalrinix.video.editor.picer_lib.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.picer_lib.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's files of one kind from MediaStore, lets the user tick up to the MaxNumber
 * extra of them, and DoneNow returns the ticked ones under the kind's result key. When the
 * kind's capture extra is true, CaptureNow opens the device's capture app, and the file it makes
 * comes back as the only pick.
 */
public abstract class BasePickActivity<T extends BaseFile> extends AppCompatActivity {
    /**
     * Request code that marks the capture result in onActivityResult.
     */
    private static final int CAPTURE = 1;
    private final Uri contentUri;
    private final String resultKey, captureExtra, captureAction, captureExt;
    /**
     * Builds items of the concrete kind, both from loaded rows and from a captured file.
     */
    private final BaseFile.Maker<T> maker;
    // Images have no duration column before API 29; the audio list has no thumbnails.
    private final boolean timed, audio;
    private final ArrayList<T> files = new ArrayList<>();
    /**
     * Holds the same objects as files; contains and remove match by identity, since BaseFile does
     * not override equals.
     */
    private final ArrayList<T> picked = new ArrayList<>();
    private int maxNumber;
    /**
     * Where the capture app is asked to write; it is kept across recreation through the saved
     * state.
     */
    private File captureFile;
    private BaseAdapter adapter;

    protected BasePickActivity(Uri contentUri, String resultKey, String captureExtra, String captureAction,
                               String captureExt, BaseFile.Maker<T> maker) {
        this.contentUri = contentUri;
        this.resultKey = resultKey;
        this.captureExtra = captureExtra;
        this.captureAction = captureAction;
        this.captureExt = captureExt;
        this.maker = maker;
        // timed is true for every capture action but image capture, and audio only for the sound
        // recorder.
        timed = !MediaStore.ACTION_IMAGE_CAPTURE.equals(captureAction);
        audio = MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(captureAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        maxNumber = getIntent().getIntExtra("MaxNumber", 1);
        // The capture app may run long enough for this activity to be recreated, so the pending
        // capture file is restored from the saved state.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null)
            captureFile = new File(savedInstanceState.getString("captureFile"));

        TextView capture = findViewById(R.id.picker_capture);
        capture.setText(audio ? R.string.picker_record : R.string.picker_camera);
        // The capture button shows only when the caller passes true under the kind's capture
        // extra, such as IsNeedCamera.
        capture.setVisibility(getIntent().getBooleanExtra(captureExtra, false) ? View.VISIBLE : View.GONE);

        loadFiles();
        GridView grid = findViewById(R.id.picker_grid);
        // Audio rows take the full width in one column; other kinds sit three across.
        grid.setNumColumns(audio ? 1 : 3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, so every field, the check box included, is set again on each
                // bind.
                if (view == null)
                    view = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
                T file = files.get(position);
                ImageView thumb = view.findViewById(R.id.picker_thumb);
                if (audio)
                    thumb.setVisibility(View.GONE);
                else
                    Glide.with(BasePickActivity.this).load(new File(file.getPath())).into(thumb);
                String info = Formatter.formatShortFileSize(BasePickActivity.this, file.getSize());
                // Duration is in ms and formatElapsedTime takes seconds: 125000 ms gives 02:05,
                // shown before the size.
                if (timed)
                    info = DateUtils.formatElapsedTime(file.getDuration() / 1000) + "  " + info;
                ((TextView) view.findViewById(R.id.picker_name)).setText(file.getName() + "\n" + info);
                ((CheckBox) view.findViewById(R.id.picker_check)).setChecked(picked.contains(file));
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T file = files.get(position);
                // A tap on a picked row unpicks it even at the limit; a new pick beyond maxNumber
                // is refused with a toast.
                if (picked.contains(file))
                    picked.remove(file);
                else if (picked.size() < maxNumber)
                    picked.add(file);
                else
                    Toast.makeText(BasePickActivity.this, getString(R.string.picker_max, maxNumber), Toast.LENGTH_SHORT).show();
                // Redraws the check boxes and updates the counter.
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        showCount();
    }

    /**
     * Newest first; rows whose file is no longer on the device are left out.
     */
    private void loadFiles() {
        // Column order matters, because the loop reads path, name, size and duration by index 0 to
        // 3; duration is asked for only for timed kinds.
        String[] columns = timed
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, "duration"}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        Cursor cursor = getContentResolver().query(contentUri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows with no path, or whose file is gone, are skipped.
            if (path != null && new File(path).exists())
                files.add(maker.make(path, cursor.getString(1), cursor.getLong(2), timed ? cursor.getLong(3) : 0));
        }
        cursor.close();
    }

    /**
     * Shows the picked count against the limit, as in 2/5.
     */
    private void showCount() {
        ((TextView) findViewById(R.id.picker_count)).setText(picked.size() + "/" + maxNumber);
    }

    public void DoneNow(View v) {
        Intent intent = new Intent();
        // Each item is a Parcelable BaseFile kind, so it parcels back through its own kind's
        // CREATOR.
        intent.putParcelableArrayListExtra(resultKey, picked);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The capture app writes to captureFile where it takes EXTRA_OUTPUT; a sound recorder does
     * not, and answers with the Uri of its own file instead.
     */
    public void CaptureNow(View v) {
        // A new name each time, with the kind's extension, under the app's files directory.
        captureFile = new File(getFilesDir(), "capture_" + System.currentTimeMillis() + captureExt);
        Intent intent = new Intent(captureAction);
        // EXTRA_OUTPUT takes a content Uri from FileProvider under this authority, and the grant
        // flags let the capture app write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".com.obvovan.vid_add.provider", captureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, CAPTURE);
        } catch (Exception e) {
            // When there is no app for the action or the start fails, a toast is shown instead.
            e.printStackTrace();
            Toast.makeText(this, R.string.picker_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null)
            outState.putString("captureFile", captureFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a different request changes nothing.
        if (requestCode != CAPTURE || resultCode != RESULT_OK)
            return;
        String path = null;
        // A non-empty captureFile means the app wrote there; otherwise the path is looked up from
        // the Uri it returned, and with neither nothing is picked.
        if (captureFile != null && captureFile.length() > 0)
            path = captureFile.getAbsolutePath();
        else if (data != null && data.getData() != null)
            path = getPath(data.getData());
        if (path != null) {
            File file = new File(path);
            // The capture replaces any earlier ticks and is given duration 0.
            picked.clear();
            picked.add(maker.make(path, file.getName(), file.length(), 0));
            DoneNow(null);
        }
    }

    private String getPath(Uri uri) {
        // A file Uri already holds the path; other Uris are queried for the DATA column, and null
        // comes back when the query gives no row.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
