/*
 * Lets the user pick one video, preview it with filter and theme images laid over the player and
 * an optional text caption, change the playback speed and the system music volume, and hand the
 * chosen settings back to the caller. Every choice is gathered in one SCPLFile held in scplFile.
 * Each change to its video or audio path is followed by playVideo, which reloads the player from
 * it. The bottom tabs call goOprations, which opens a dialog or starts another activity, and those
 * activities report back through onActivityResult into setMediaFiles1. SaveNow, and MyTask after
 * merging an audio file into a new video with doProcess, copy the caption state into scplFile,
 * serialize it with getStringFromObj, and finish with RESULT_OK.
 */
package com.jalrinix.video.editor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.coremedia.iso.boxes.Container;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.adapters.SpinAdp;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.emoji_lib.EmojiconEditText;
import com.jalrinix.video.editor.emoji_lib.EmojiconGridView;
import com.jalrinix.video.editor.emoji_lib.EmojiconTextView;
import com.jalrinix.video.editor.emoji_lib.EmojiconsPopup;
import com.jalrinix.video.editor.emoji_lib.emoji.Emojicon;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.DnTask;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.other.PlayerListner;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.jalrinix.video.editor.picer_lib.activity.VideoPickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.VideoFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The public methods that take a View never read it, so they can also be called directly with
 * null, as onCreate does with ChooseNow and onBackPressed does with DoneNow1.
 */
public class MainEditor extends AppCompatActivity implements ItemClickListner {
    private ScplPlayerView mPlayerView;
    private TabLayout tabs;
    /**
     * Created in onCreate before anything reads it and replaced in SaveNow and MyTask by whatever
     * Const.renameFiles returns; methods test getFilePath().length() > 0 to tell whether a video
     * has been chosen yet.
     */
    private SCPLFile scplFile;
    /**
     * Filter overlay above the player; onResume sets its alpha from the "filter" preference and
     * copies that alpha into scplFile.
     */
    private ImageView gif_imv;
    /**
     * Editable caption field; DoneNow copies its text into et2, and SaveNow encodes its text to
     * Base64 for the result.
     */
    private EmojiconEditText et1;
    /**
     * Caption position; item index 0 to 4 follows the order of spins (center, top left, bottom
     * left, top right, bottom right), which is the order the switch in DoneNow expects.
     */
    private Spinner sp1;
    private EmojiconTextView et2;
    /**
     * txt_bg is the caption background inside the editor, coloured by ColorNow and faded by
     * op_seek; txt_bg1 is the background of the committed caption, which DoneNow copies from
     * txt_bg; text_view_rl holds the committed caption.
     */
    private RelativeLayout txt_bg, txt_bg1, text_view_rl;
    /**
     * Progress i sets txt_bg alpha to i / 10, so a progress of 7 gives alpha 0.7, and op_seek_pro
     * shows the raw number.
     */
    private SeekBar op_seek;
    private TextView op_seek_pro;
    /**
     * Set from the FRAME_EDIT_REQ result and passed to Const.loadVideo on each playVideo call.
     */
    private boolean mute = false;
    /**
     * Filled in onCreate before initUI, because initUI builds the spinner adapter from this list
     * and DoneNow relies on its order.
     */
    private List<String> spins = new ArrayList<>();
    /**
     * The speed and volume bottom sheet, kept in a field so the speed tab listener can dismiss it
     * once a speed is picked.
     */
    private BottomSheetDialog dialog1 = null;
    /**
     * Created in onCreate, handed to Const.loadVideo by playVideo, and shown and dismissed around
     * the work in MyTask.
     */
    private ProgressDialog loader = null;
    private List<Integer> intList1 = new ArrayList<>(), intList2 = new ArrayList<>();
    /**
     * The speed label that setSpeed reads; showVolumeDialog sets it from speedLabels and reset
     * sets it to "normal".
     */
    private String speed = "nomral";
    /**
     * Theme overlay above the player; its alpha comes from the "theme" preference in onResume.
     */
    private ImageView theme_imv;
    /**
     * request codes
     */
    public static final int AUDIO_REQ = 12, THEME_REQ = 13, FILTER_REQ = 14, FRAME_EDIT_REQ = 144, MAIN_AC_REQ = 12233;
    /**
     * tabPos starts at 3, the index of "normal" in speedLabels, and afterwards holds the last
     * speed tab picked; reset puts it back to 3.
     */
    private int tabPos = 3, txt_bg_color = R.color.app_color;
    /**
     * baseSpeed is the playback speed captured on the first setSpeed call, and 0 means not
     * captured yet. spd is the last speed applied.
     */
    private float baseSpeed = 0, spd = 0;
    /**
     * The caption editor panel; while it is visible, onBackPressed closes it rather than offering
     * to leave the screen.
     */
    private RelativeLayout text_rl = null;
    private float speed2 = 0;
    /**
     * Built in initEmoji; EmojiNow does nothing while it is still null.
     */
    private EmojiconsPopup popup = null;
    /**
     * Icons for the five bottom tabs, paired by index with titleIds; index 2 is a blank spacer
     * that setupTabs leaves empty and goOprations ignores.
     */
    private int[] images = {
            R.drawable.edit_vid_icon, R.drawable.volume_icon, R.drawable.volume_icon, R.drawable.filter_icon,
            R.drawable.theme_icon};
    /**
     * Labels for the speed tabs; setSpeed strips the "x" and parses the rest, so ".125x" becomes
     * 0.125 and "4x" becomes 4, while "normal" at index 3 means the base speed.
     */
    String speedLabels[] = {".125x", ".25x", ".5x", "normal", "2x", "3x", "4x", "5x"};

    /**
     * Tab titles, one per entry of images; the entry at index 2 is never shown because that tab
     * stays blank.
     */
    private int[] titleIds = {R.string.edit, R.string.volume, R.string.volume, R.string.filter, R.string.theme};
    /**
     * Intent extra keys for the video picker; ChooseNow sends IS_NEED_CAMERA and
     * IS_NEED_FOLDER_LIST.
     */
    public static final String IS_NEED_FOLDER_LIST = "isNeedFolderList",
            IS_NEED_CAMERA = "IsNeedCamera",
            IS_TAKEN_AUTO_SELECTED = "IsTakenAutoSelected",
            IS_NEED_IMAGE_PAGER = "IsNeedImagePager";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, since Android rejects window
        // feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_editor);
        // On a new activity instance the field is still null here, so this always creates the
        // empty SCPLFile that the rest of the screen fills in.
        if (scplFile == null)
            scplFile = new SCPLFile();
        loader = Const.getLoader(this, getString(R.string.loading));
        // The spinner labels must exist before initUI builds its adapter from this list.
        spins = new ArrayList<>();
        spins.add(getString(R.string.center));
        spins.add(getString(R.string.top_left));
        spins.add(getString(R.string.bottom_left));
        spins.add(getString(R.string.top_right));
        spins.add(getString(R.string.bottom_right));

        initUI();

        // With a video path already present, setup and playback run through a posted task;
        // otherwise the picker opens at once, or storage permission is requested first.
        if (scplFile != null && scplFile.getFilePath().length() > 0) {
            // The thread only posts back to the UI thread, so the posted initEmoji, setupTabs and
            // playVideo run after onCreate returns, following the calls at its end; setupTabs and
            // initEmoji therefore run twice on this path.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                initEmoji();
                                setupTabs();
                                if (scplFile != null && scplFile.getFilePath().length() > 0)
                                    playVideo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();

        } else {
            if (Const.checkIfAlreadyhavePermission(this)) {
                // Opens the picker with request code 512; the chosen video comes back through
                // setMediaFiles1.
                ChooseNow(null);
            } else {
                Const.requestReadPhoneStatePermission(this);
            }
        }

        // Runs on both paths; setupTabs first removes all tabs, so a second call does not
        // duplicate them, and initEmoji replaces the popup field with a new popup.
        initEmoji();
        setupTabs();
    }

    /**
     * Runs each time the activity returns to the foreground, including after the picker screens,
     * so the overlays pick up the latest stored alpha values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Preferences are stored as strings, default "4"; a value that does not parse throws
            // and is caught, leaving both overlays as they were.
            float filter = Float.parseFloat(new MySharedPref().getData(getApplicationContext(), "filter", "4"));
            float theme = Float.parseFloat(new MySharedPref().getData(getApplicationContext(), "theme", "4"));
            // Values above zero become tenths, so "4" gives alpha 0.4 and "10" gives 1.0; zero
            // stays zero, which makes the overlay invisible.
            if (filter > 0)
                filter = filter / 10;
            if (theme > 0)
                theme = theme / 10;
            System.out.println("dfcvv----------" + filter + "---------" + theme);

            gif_imv.setAlpha(filter);
            theme_imv.setAlpha(theme);

            // The alpha read back from each view is what scplFile keeps, and it is sent back to
            // the caller by SaveNow.
            scplFile.setFileterAlpha(gif_imv.getAlpha());

            scplFile.setThemeAlpha(theme_imv.getAlpha());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views, hides the player's own controls, installs a player listener whose callbacks
     * do nothing, wires the caption opacity seek bar, and hands touches on the overlay layers to
     * the player.
     */
    private void initUI() {
        mPlayerView = findViewById(R.id.mPlayerView);
        tabs = findViewById(R.id.tabs);
        gif_imv = findViewById(R.id.gif_imv);
        et1 = findViewById(R.id.et1);
        sp1 = findViewById(R.id.sp1);
        et2 = findViewById(R.id.et2);
        txt_bg = findViewById(R.id.txt_bg);
        txt_bg1 = findViewById(R.id.txt_bg1);
        text_rl = findViewById(R.id.text_rl);
        text_view_rl = findViewById(R.id.text_view_rl);
        op_seek = findViewById(R.id.op_seek);
        op_seek_pro = findViewById(R.id.op_seek_pro);
        mPlayerView.setShowControls(false);
        mPlayerView.setPlayerListner(new PlayerListner() {
            @Override
            public void stateUpdate(int state, boolean isPlayerPlaying) {

            }

            @Override
            public void seekUpdate() {

            }
        });

        // The spinner items come from spins, so their order fixes what each selected index means
        // in DoneNow.
        SpinAdp spinAdp = new SpinAdp(this, spins);
        sp1.setAdapter(spinAdp);
        op_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    op_seek_pro.setText("" + i);
                    // Progress 0 leaves alpha at 0, and any other progress is divided by 10, so 5
                    // gives 0.5.
                    float progress = 0;
                    if (i > 0)
                        progress = (float) i / 10;
                    System.out.println("progress--------" + i + "----" + progress);
                    txt_bg.setAlpha(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        theme_imv = findViewById(R.id.theme_imv);
        // Touches on the caption layer, theme image and filter image are passed to
        // mPlayerView.onTouchEvent, and its return value decides whether the touch counts as
        // handled.
        text_view_rl.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mPlayerView.onTouchEvent(event);
            }
        });

        theme_imv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mPlayerView.onTouchEvent(event);
            }
        });

        gif_imv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mPlayerView.onTouchEvent(event);
            }
        });
        findViewById(R.id.fab2).setVisibility(View.VISIBLE);


    }


    /**
     * Builds the five bottom tabs from images and titleIds with the custom_tab_lib1 layout. Tab
     * index 2 gets an empty view. Both selecting and reselecting a tab call goOprations, so
     * tapping the same tab again repeats its action.
     */
    private void setupTabs() {
        // Clearing first is what allows onCreate to call this twice without stacking tabs.
        tabs.removeAllTabs();
        for (int i = 0; i < images.length; i++) {
            tabs.addTab(tabs.newTab());
            View tabView = LayoutInflater.from(MainEditor.this).inflate(R.layout.custom_tab_lib1, null);
            ImageView img = tabView.findViewById(R.id.imv);
            ImageView img1 = tabView.findViewById(R.id.imv1);
            TextView txt = tabView.findViewById(R.id.txt1);
            if (i == 2) {
                img.setImageBitmap(null);
                img1.setImageBitmap(null);
                txt.setText("");
            } else {
                img.setImageResource(images[i]);
                img1.setImageResource(images[i]);
                img.setVisibility(View.VISIBLE);
                // Only img is shown; img1 receives the same icon but stays hidden.
                img1.setVisibility(View.GONE);
                txt.setText(titleIds[i]);

            }
            tabs.getTabAt(i).setCustomView(tabView);
        }
        // setOnTabSelectedListener replaces the listener set by an earlier call, so the second
        // setupTabs call does not add a second listener.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    goOprations(tab.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    goOprations(tab.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps a bottom tab position to its action: 0 opens the frame editor, 1 the speed and volume
     * sheet, 3 the filter list, 4 the theme list, and 2 falls through the switch and does nothing.
     */
    private void goOprations(int pos) {
        if (scplFile == null) {
            return;
        }
        switch (pos) {
            case 0:
                // The frame editor needs a chosen video and storage permission; without permission
                // only the request is made, and the tab must be tapped again afterwards.
                if (scplFile != null && scplFile.getFilePath().length() > 0) {
                    if (Const.checkIfAlreadyhavePermission(this)) {
                        Intent intent = new Intent(getApplicationContext(), VideoFrameEditor.class);
                        intent.putExtra(Const.path, scplFile.getFilePath());
                        startActivityForResult(intent, FRAME_EDIT_REQ);
                    } else {
                        Const.requestReadPhoneStatePermission(this);
                    }
                }
                break;
            case 1:
                showVolumeDialog();
                break;
            case 3:
                showFilterDialog();
                break;
            case 4:
                showThemeDialog();
                break;
        }

    }

    /**
     * The three ItemClickListner callbacks do nothing in this activity.
     */
    @Override
    public void onItemClick(int pos) {

    }

    @Override
    public void onItemClick1(int pos) {

    }

    @Override
    public void onItemClick2(int pos) {

    }

    /**
     * Shows a bottom sheet holding the speed tabs and a seek bar for the system music stream
     * volume.
     */
    private void showVolumeDialog() {
        try {

            dialog1 = Const.getDialog(this, R.layout.volume_dialog_lib);
            SeekBar seekBar = dialog1.findViewById(R.id.sk1);
            final TabLayout tabs1 = dialog1.findViewById(R.id.tabs1);
            setupTabs1(tabs1);

            // The saved tab is selected before the listener is attached, so restoring it does not
            // call setSpeed or close the sheet.
            tabs1.getTabAt(tabPos).select();
            setSelection(tabs1, tabPos);
            tabs1.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // tabPos is stored so the next opening restores this tab, speed is set before
                    // setSpeed reads it, and the sheet closes at once, so changing the volume and
                    // the speed takes two openings.
                    setSelection(tabs1, tab.getPosition());
                    tabPos = tab.getPosition();
                    speed = speedLabels[tabPos];
                    setSpeed();
                    dialog1.dismiss();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            final TextView min = dialog1.findViewById(R.id.min);
            final TextView max = dialog1.findViewById(R.id.max);

            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The seek bar range is the music stream's volume range, so its progress is a volume
            // index that can go straight to setStreamVolume.
            seekBar.setMin(audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC));
            seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            min.setText("" + audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC));
            max.setText("" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // The volume is kept in scplFile as text, and flags 0 changes it without
                    // showing the system volume panel.
                    scplFile.setVolume("" + i);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the chosen speed label to the player. The first call records the player's current
     * speed in baseSpeed, and every later label multiplies that stored base, not the last applied
     * speed. For example, with a base of 1.0, ".5x" gives 0.5 and "3x" then gives 3.0, not 1.5.
     */
    private void setSpeed() {
        try {
            if (mPlayerView == null)
                return;
            float factor = 0;
            try {
                // "normal" becomes factor 0, which the code below treats as the base speed;
                // ".125x" becomes ".125" and parses to 0.125. A label that does not parse throws
                // here, is caught, and leaves the player speed unchanged.
                factor = (speed.equals("normal")) ? 0 : Float.parseFloat(speed.replaceAll("x", ""));
                PlaybackParameters parm = mPlayerView.getPlayParams();
                // baseSpeed == 0 means no base has been captured yet. Once it is set it never
                // changes, so resetting to "normal" returns to the speed the player had on the
                // first call.
                if (baseSpeed == 0)
                    baseSpeed = parm.speed;
                spd = baseSpeed;
                if (factor != 0) {
                    spd = baseSpeed * factor;
                }
                // The speed is stored as decimal text, for example "0.5" for ".5x" with a base of
                // 1.0.
                scplFile.setSpeed("" + spd);
                PlaybackParameters parameters = new PlaybackParameters(spd);
                mPlayerView.setPlayParams(parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one tab per speedLabels entry; both text views in each tab carry the same label, and
     * setSelection shows txt11 for the chosen tab and txt1 for the rest, which is how the
     * highlight is drawn.
     */
    private void setupTabs1(TabLayout tabs1) {
        try {
            tabs1.removeAllTabs();
            for (int i = 0; i < speedLabels.length; i++) {
                tabs1.addTab(tabs1.newTab());
                View tabView = LayoutInflater.from(MainEditor.this).inflate(R.layout.custom_tab_lib2, null);
                TextView txt = tabView.findViewById(R.id.txt1);
                TextView txt1 = tabView.findViewById(R.id.txt11);
                txt.setText(speedLabels[i]);
                txt1.setText(speedLabels[i]);
                tabs1.getTabAt(i).setCustomView(tabView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens FileList with file_type "theme"; the chosen path returns as the "result" extra under
     * THEME_REQ.
     */
    private void showThemeDialog() {
        try {
            if (Const.checkIfAlreadyhavePermission(this)) {
                Intent intent = new Intent(getApplicationContext(), FileList.class);
                intent.putExtra("file_type", "theme");
                startActivityForResult(intent, THEME_REQ);
            } else {
                Const.requestReadPhoneStatePermission(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showThemeDialog but with file_type "filter" and FILTER_REQ, so the result lands in
     * the filter case.
     */
    private void showFilterDialog() {
        try {
            if (Const.checkIfAlreadyhavePermission(this)) {
                Intent intent = new Intent(getApplicationContext(), FileList.class);
                intent.putExtra("file_type", "filter");
                startActivityForResult(intent, FILTER_REQ);
            } else {
                Const.requestReadPhoneStatePermission(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning screen, including the video picker under code 512, is handled in
        // setMediaFiles1.
        setMediaFiles1(requestCode, resultCode, data);
    }

    /**
     * Applies the results returned by the picker and editor screens.
     */
    private void setMediaFiles1(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Results for MAIN_AC_REQ are accepted and ignored.
                case MAIN_AC_REQ:

                    break;
                case FILTER_REQ:
                    // An empty "result" clears the filter image but leaves the filter path stored
                    // in scplFile; a path that no longer exists on disk changes nothing; a missing
                    // extra gives null, and the exception is caught.
                    if (resultCode == RESULT_OK) {
                        try {
                            String path = data.getStringExtra("result");
                            if (path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    scplFile.setFilterPath(path);
                                    Glide.with(this).load(path).into(gif_imv);
                                }
                            } else {
                                gif_imv.setImageBitmap(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case THEME_REQ:
                    // Works like the filter case, but the theme image is set from a file URI
                    // instead of through Glide.
                    if (resultCode == RESULT_OK) {
                        try {
                            String path = data.getStringExtra("result");
                            if (path.length() > 0) {
                                File file = new File(path);
                                if (file.exists()) {
                                    scplFile.setThemePath(path);
                                    theme_imv.setImageURI(Uri.fromFile(file));
                                }
                            } else {
                                theme_imv.setImageBitmap(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case AUDIO_REQ:
                    // Existence is checked on the "result" path, while the audio path stored comes
                    // from the "audio" extra; playback reloads only after the check passes.
                    if (resultCode == RESULT_OK) {
                        try {
                            String path = data.getStringExtra("result");
                            File file = new File(path);
                            if (file.exists()) {
                                scplFile.setAudioPath(data.getStringExtra("audio"));
                                playVideo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FRAME_EDIT_REQ:
                    // The frame editor returns "video", "audio" and the mute flag. fileName is the
                    // text after the last slash, so "/sdcard/a/clip.mp4" gives "clip.mp4".
                    if (resultCode == RESULT_OK) {
                        try {
                            String path1 = data.getStringExtra("audio");
                            String path = data.getStringExtra("video");
                            File file = new File(path);
                            String fileName = path.trim().substring(path.lastIndexOf("/") + 1);


                            // Bundle.getBoolean gives false when the key is absent, and scplFile
                            // keeps it as the text "true" or "false".
                            mute = data.getExtras().getBoolean(Const.mute);
                            scplFile.setMute(""+mute);
                            // With an audio path, the video path is stored in every case but
                            // playback reloads only if the audio file exists; without one, the
                            // video path is stored and played only if that file exists.
                            if (path1 != null && path1.length() > 0) {
                                scplFile.setFilePath(path);
                                scplFile.setFile_name(fileName);
                                File audio = new File(path1);
                                if (audio.exists()) {
                                    scplFile.setAudioPath(data.getStringExtra("audio"));
                                    playVideo();
                                }
                            } else {
                                if (file.exists()) {
                                    scplFile.setFilePath(path);
                                    scplFile.setFile_name(fileName);
                                    playVideo();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 512 is the request code used by ChooseNow; the picker returns its choices as
                // VideoFile entries under "ResultPickVideo".
                case 512:
                    if (resultCode == RESULT_OK) {
                        try {
                            ArrayList<VideoFile> selectList = data.getParcelableArrayListExtra("ResultPickVideo");
                            StringBuilder sb = new StringBuilder();
                            for (VideoFile mediaFile : selectList) {
                                String path = mediaFile.getPath();
                                String fileName = path.trim().substring(path.lastIndexOf("/") + 1);
                                if (path != null && path.length() > 0) {
                                    try {
                                        File file = new File(path);
                                        // Only an existing file replaces the stored path, so with
                                        // several entries the last existing one wins.
                                        if (file.exists()) {
                                            scplFile.setFilePath(path);
                                            scplFile.setFile_name(fileName);
                                        }
                                        // Each entry posts playVideo to the UI thread; because
                                        // this method itself runs there, the posted calls run
                                        // after it returns and all play the final stored path.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (scplFile != null && scplFile.getFilePath().length() > 0)
                                                                playVideo();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }.start();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands scplFile, the player view, the loader and the mute flag to Const.loadVideo, and does
     * nothing until a video path is set; callers invoke it after every change to the video or
     * audio path.
     */
    private void playVideo() {
        try {
            if (scplFile != null && scplFile.getFilePath().length() > 0)
                Const.loadVideo(this, scplFile, mPlayerView, loader, mute,false,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the caption editor without copying its text, and brings the controls and center touch
     * area back.
     */
    public void DoneNow1(View v) {
        text_rl.setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        findViewById(R.id.center_touch).setVisibility(View.VISIBLE);

    }

    /**
     * Opens the caption editor and hides the committed caption, the controls and the center touch
     * area so the editor has the screen.
     */
    public void TextNow(View v) {
        text_rl.setVisibility(View.VISIBLE);
        text_view_rl.setVisibility(View.GONE);
        et1.requestFocus();
        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.center_touch).setVisibility(View.GONE);
    }

    /**
     * Removes every edit; see reset.
     */
    public void ClearNow(View v) {
        reset();
    }

    /**
     * Toggles the controls with 500 ms slides. setFillAfter(true) keeps each view at its final
     * offset after the animation, so showing runs a zero-offset animation on the toolbar to bring
     * it back from where the hide slide left it.
     */
    public void VisibleNow(View v) {
        View controls = findViewById(R.id.controls);
        View bottom_l = findViewById(R.id.bottom_l);

        View side_menu = findViewById(R.id.side_menu);
        View toolbar = findViewById(R.id.toolbar);

        if (controls.getVisibility() == View.GONE) {
            controls.setVisibility(View.VISIBLE);

            // Slides bottom_l up from one full height below to its normal place.
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, bottom_l.getHeight(), 0.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            bottom_l.startAnimation(anim);

            TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
            anim1.setDuration(500);
            anim1.setFillAfter(true);
            toolbar.startAnimation(anim1);
        } else {
            // Slides bottom_l down by its height and the toolbar up by its height, while controls
            // turns GONE at once without waiting for the slides.
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0, +bottom_l.getHeight());
            anim.setDuration(500);
            anim.setFillAfter(true);
            bottom_l.startAnimation(anim);

            TranslateAnimation anim1 = new TranslateAnimation(0.0f, 0.0f, 0, -toolbar.getHeight());
            anim1.setDuration(500);
            anim1.setFillAfter(true);
            toolbar.startAnimation(anim1);
            controls.setVisibility(View.GONE);
        }
    }

    /**
     * Clears only the audio path in scplFile and reloads playback from the remaining settings.
     */
    public void ClearAud(View v) {
        try {
            scplFile.setAudioPath("");
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Creates the emoji popup anchored at smile_icon and sized to the soft keyboard. Closing the
     * keyboard also closes the popup, and picking an emoji writes into et1.
     */
    private void initEmoji() {
        View rootView = findViewById(R.id.smile_icon);
        popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();
        popup.setAnimationStyle(0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(findViewById(R.id.smile_icon), R.drawable.smile_icon);
            }
        });
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (et1 == null || emojicon == null) {
                    return;
                }

                // A negative selection start means et1 has no cursor, so the emoji is appended;
                // otherwise it replaces the selected range, and min/max order a backwards
                // selection, so a selection from 5 back to 2 is replaced as 2 to 5.
                int start = et1.getSelectionStart();
                int end = et1.getSelectionEnd();
                if (start < 0) {
                    et1.append(emojicon.getEmoji());
                } else {
                    et1.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // This single key-down event with KEYCODE_DEL deletes as the soft keyboard's
                // backspace would.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                et1.dispatchKeyEvent(event);
            }
        });
    }

    /**
     * Commits the caption: copies the editor text into et2, gives txt_bg1 the editor background
     * colour and alpha, shows the controls again, then places et_rl as chosen in sp1.
     */
    public void DoneNow(View v) {
        try {
            text_rl.setVisibility(View.GONE);
            text_view_rl.setVisibility(View.VISIBLE);
            et2.setText(et1.getText().toString());
            // txt_bg_color holds a colour resource id, not a colour value, so it is turned into a
            // colour here; SaveNow passes the id itself into scplFile.
            txt_bg1.setBackgroundColor(getResources().getColor(txt_bg_color));
            txt_bg1.setAlpha(txt_bg.getAlpha());
            findViewById(R.id.controls).setVisibility(View.VISIBLE);
            findViewById(R.id.center_touch).setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.et_rl).getLayoutParams();

            // The same LayoutParams object is reused between calls, so each case switches off the
            // rules of the other positions; without that, a top alignment left from an earlier
            // top-left choice would still hold after choosing bottom left.
            switch (sp1.getSelectedItemPosition()) {
                case 0://center
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                    break;
                case 1://tl
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 2://bl
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3://tr
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    break;
                case 4://br
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    break;
            }
            // Setting the params back makes the layout apply the changed rules.
            findViewById(R.id.et_rl).setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the filter, audio and theme paths, reloads playback, returns the speed to base,
     * removes both overlay images, and hides and empties the caption. Volume, mute, overlay alphas
     * and caption colour are left as they are.
     */
    private void reset() {
        try {
            scplFile.setFilterPath("");
            scplFile.setAudioPath("");
            scplFile.setThemePath("");

            playVideo();
            // speed and tabPos must change before setSpeed, which reads speed; "normal" then
            // restores the base speed captured on the first setSpeed call.
            speed = "normal";
            tabPos = 3;
            setSpeed();
            gif_imv.setImageDrawable(null);
            theme_imv.setImageDrawable(null);
            text_view_rl.setVisibility(View.GONE);
            text_rl.setVisibility(View.GONE);
            et1.setText("");
            et2.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles the emoji popup. With the soft keyboard already open, the popup shows at once;
     * otherwise et1 takes focus, showAtBottomPending is called and the input method is asked to
     * show the keyboard.
     */
    public void EmojiNow(View v) {
        if (popup != null) {
            if (!popup.isShowing()) {

                //If keyboard is visible, simply show the emoji popup
                if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon(findViewById(R.id.smile_icon), R.drawable.smile_icon);
                } else {
                    et1.setFocusableInTouchMode(true);
                    et1.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
                    changeEmojiKeyboardIcon(findViewById(R.id.smile_icon), R.drawable.smile_icon);
                }
            } else {
                popup.dismiss();
            }
        }
    }

    /**
     * Toggles playback and swaps the play and pause icons to match the new state.
     */
    public void PlayNow(View v) {
        try {
            if (mPlayerView != null) {
                if (mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.pausePlayer();
                    ((ImageView) findViewById(R.id.play_icon)).setImageResource(R.drawable.play_icon);
                } else {
                    mPlayerView.startPlayer();
                    ((ImageView) findViewById(R.id.play_icon)).setImageResource(R.drawable.pause_icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the result from the current state and finishes; unlike MyTask it does not merge the
     * audio into the video, so the caller receives the separate audio path.
     */
    public void SaveNow(View v) {
        try {
            // Const.renameFiles returns the SCPLFile to use from here on, so the field is replaced
            // with it.
            scplFile = Const.renameFiles(this, scplFile);
            scplFile.setFileSize("");
            scplFile.setFileMime("*/*");

            // text_view_rl is visible only after DoneNow, since TextNow and reset hide it and
            // DoneNow1 does not show it again, so et1 then holds the committed caption; otherwise
            // the caption fields are cleared while the position index is still stored.
            if (text_view_rl.getVisibility() == View.VISIBLE) {
                scplFile.setText_bg_color(txt_bg_color);
                scplFile.setText_msg(Const.getBase64(et1.getText().toString()));
                scplFile.setText_position(sp1.getSelectedItemPosition());
                scplFile.setTxtAlpha(txt_bg1.getAlpha());
            } else {
                scplFile.setText_bg_color(0);
                scplFile.setText_msg("");
                scplFile.setText_position(sp1.getSelectedItemPosition());
                scplFile.setTxtAlpha(0);
            }


            Intent intent = new Intent();
            intent.putExtra(Const.data, scplFile.getStringFromObj());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Back first closes an open caption editor; otherwise it asks before leaving, and "no" only
     * dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        if (text_rl.getVisibility() == View.VISIBLE) {
            DoneNow1(null);
        } else {
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setTitle(getString(R.string.close))
                    .setMessage(getString(R.string.exit_msg))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();

                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    /**
     * Expects the tabs built by setupTabs1, one per speedLabels entry; a position outside that
     * range leaves every tab unhighlighted, and any failure is caught.
     */
    public void setSelection(TabLayout tabs1, int postion) {
        try {
            for (int i = 0; i < speedLabels.length; i++) {
                View r1 = tabs1.getTabAt(i).getCustomView();
                TextView t1 = r1.findViewById(R.id.txt1);
                TextView t2 = r1.findViewById(R.id.txt11);
                if (i == postion) {
                    t1.setVisibility(View.GONE);
                    t2.setVisibility(View.VISIBLE);
                } else {
                    t1.setVisibility(View.VISIBLE);
                    t2.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and no data.
     */
    public void BackNow(View v) {
        finish();
    }

    /**
     * Starts the video picker limited to one item, with camera and folder list turned on; its
     * result comes back under code 512.
     */
    public void ChooseNow(View v) {
        if (Const.checkIfAlreadyhavePermission(this)) {

            Intent intent = new Intent(this, VideoPickActivity.class);
            intent.putExtra(IS_NEED_CAMERA, true);
            intent.putExtra("MaxNumber", 1);
            intent.putExtra(IS_NEED_FOLDER_LIST, true);
            startActivityForResult(intent, 512);
        } else {
            Const.requestReadPhoneStatePermission(this);
        }
    }

    /**
     * Shows the loader, builds the output video on a worker thread, then hands the result back.
     * doInBackground returns "1" or "0" as text, and Error is caught as well as Exception, so a
     * failure such as running out of memory while building the MP4 still ends in "0".
     */
    class MyTask extends AsyncTask {
        private File vidOut = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                loader.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                vidOut = doProcess(null);

                if (vidOut != null) {
                    return "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return "0";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                loader.dismiss();
                System.out.println("dfvccc-----------88--------------");
                // "1" covers both a newly merged file and the original video returned when no
                // audio file exists.
                if (o.toString().equals("1")) {
                    System.out.println("dfvccc----------99---------------");
                    // The audio path is cleared because on this path the audio, when there was
                    // one, is now inside vidOut; the steps after it match SaveNow.
                    scplFile.setFilePath(vidOut.getAbsolutePath());
                    scplFile.setAudioPath("");
                    scplFile = Const.renameFiles(MainEditor.this, scplFile);
                    scplFile.setFileSize("");
                    scplFile.setFileMime("*/*");

                    if (text_view_rl.getVisibility() == View.VISIBLE) {
                        scplFile.setText_bg_color(txt_bg_color);
                        scplFile.setText_msg(Const.getBase64(et1.getText().toString()));
                        scplFile.setText_position(sp1.getSelectedItemPosition());
                        scplFile.setTxtAlpha(txt_bg1.getAlpha());
                    } else {
                        scplFile.setText_bg_color(0);
                        scplFile.setText_msg("");
                        scplFile.setText_position(sp1.getSelectedItemPosition());
                        scplFile.setTxtAlpha(0);
                    }

                    Intent intent = new Intent();
                    intent.putExtra(Const.data, scplFile.getStringFromObj());
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the input video unchanged when no audio file exists, and null when the input video
     * itself is missing. When both exist, the video's first track and the audio are written to a
     * new file, which is returned, or null when that fails.
     */
    private File doProcess(File file) {
        File ourput = file;
        try {
            System.out.println("dfvccc-------------------------");
            File in1 = new File(scplFile.getFilePath());
            // When the audio path names no existing file, the video comes back unchanged.
            File audio = new File(scplFile.getAudioPath());

            if (in1.exists()) {
                if (audio.exists()) {
                    System.out.println("dfvccc-----------1--------------");
                    try {
                        String file_name = in1.getAbsolutePath();
                        // For "/x/clip.mp4", n1 is "clip" and n2 is ".mp4", so the output is
                        // "clip", the UTC time and ".mp4" in the video folder; a path without a
                        // dot throws here and yields null.
                        String n1 = file_name.trim().substring(file_name.lastIndexOf("/") + 1, file_name.lastIndexOf("."));
                        String n2 = file_name.trim().substring(file_name.lastIndexOf("."));
                        File video_out = new File(DnTask.getMyDir(Const.videoPath), n1 + Const.getUtcTime() + n2);
                        ourput = video_out;
                        System.out.println("dfvccc-------2------------------");
                        // The audio file is read as a raw AAC stream, so other audio formats fail
                        // here and the exception is caught below, which gives null.
                        AACTrackImpl aacTrack1 = new AACTrackImpl(new FileDataSourceImpl(audio.getAbsolutePath()));
                        Movie m1 = MovieCreator.build(in1.getAbsolutePath());
                        Movie result = new Movie();
                        // Only the first track of the source movie is copied, so any other tracks
                        // in it are dropped, and the AAC track is added beside it.
                        result.addTrack(m1.getTracks().get(0));
                        result.addTrack(aacTrack1);
                        System.out.println("dfvccc---------------3----------");
                        Container out = new DefaultMp4Builder().build(result);
                        FileChannel fc = new FileOutputStream(video_out).getChannel();
                        // The finally block closes the channel even when writing the container
                        // fails.
                        try {
                            out.writeContainer(fc);
                        } finally {
                            fc.close();
                        }
                        System.out.println("dfvccc------------4-------------");

                    } catch (Exception e) {
                        e.printStackTrace();
                        ourput = null;
                    }
                    System.out.println("dfvccc---------5----------------");
                    return ourput;
                } else {
                    System.out.println("dfvccc------------6-------------");
                    return in1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("dfvccc----------7---------------");
        }

        return null;
    }

    /**
     * Picks a random caption background from the colour resources: Const.random values 0 to 10
     * each map to one colour, and any other value keeps the default vw_BgToolBar, the same colour
     * as case 7. The resource id is saved in txt_bg_color for DoneNow and SaveNow.
     */
    public void ColorNow(View v) {
        try {
            int color = Const.random();
            int color1 = R.color.vw_BgToolBar;
            switch (color) {
                case 0:
                    color1 = R.color.lime;
                    break;
                case 1:
                    color1 = R.color.fuchsia;
                    break;
                case 2:
                    color1 = R.color.red;
                    break;
                case 3:
                    color1 = R.color.blue1;
                    break;
                case 4:
                    color1 = R.color.blue2;
                    break;
                case 5:
                    color1 = R.color.blue;
                    break;
                case 6:
                    color1 = R.color.yellow;
                    break;
                case 7:
                    color1 = R.color.vw_BgToolBar;
                    break;
                case 8:
                    color1 = R.color.brown;
                    break;
                case 9:
                    color1 = R.color.aqua;
                    break;
                case 10:
                    color1 = R.color.maroon;
                    break;

            }
            System.out.println("sedf------------------" + color1);
            txt_bg.setBackgroundColor(getResources().getColor(color1));
            txt_bg_color = color1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pauses playback and resets the icon when the screen leaves the foreground; onResume does not
     * restart it, so the user presses play again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mPlayerView != null) {
                if (mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.pausePlayer();
                    ((ImageView) findViewById(R.id.play_icon)).setImageResource(R.drawable.play_icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
