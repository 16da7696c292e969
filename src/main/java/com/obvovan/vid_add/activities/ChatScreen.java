/*
 * Runs a one-to-one chat between the logged-in user, read as JSON from shared preferences into
 * ldata, and the receiver whose id arrives in the intent extras. Messages live in the Firebase
 * Realtime Database under the chat table, with one copy under sender/receiver and one under
 * receiver/sender. loadData reads the thread once, then addListner keeps a tail listener while the
 * screen is resumed; both append to mainL1, skip ids already in currentMsgs, and call addAdp,
 * which pages mainL1 into chats for the RecyclerView adapter. Picked images and recorded voice
 * notes are first written as messages by sendMessage, then uploaded to Firebase Storage by
 * uploadImage, which fills in the file name and mime type. Calls go through Mesibo once
 * makeApiCall has obtained a token, and only when both membership records fetched on resume are
 * current.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.mesibo.api.Mesibo;
import com.mesibo.calls.MesiboCall;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.ChatAdp;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.dto.PayDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.jalrinix.video.editor.interfaces.ChatClickListner;
import com.obvovan.vid_add.other.BaseTypes;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.DnTask;
import com.obvovan.vid_add.other.MediaOperations;
import com.obvovan.vid_add.other.Validations;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.emoji_lib.EmojiconEditText;
import com.jalrinix.video.editor.emoji_lib.EmojiconGridView;
import com.jalrinix.video.editor.emoji_lib.EmojiconsPopup;
import com.jalrinix.video.editor.emoji_lib.emoji.Emojicon;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.ImagePickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreen extends AppCompatActivity implements ChatClickListner {
    /**
     * Gets its layout manager and adapter on the first addAdp call, and its adapter is set to null
     * in onDestroy.
     */
    private RecyclerView lv1;
    private SwipeRefreshLayout swipe1;
    /**
     * Loader dialog from Const.getLoader, shown during uploads and sends; uploadImage writes the
     * upload percentage into its txt_msg view.
     */
    private Dialog pd;
    /**
     * The rows handed to the adapter. This is either a trailing slice of mainL1 built page by
     * page, or the very same list object as mainL1 once every page is shown. sendMessage reads its
     * last element to decide on a day separator.
     */
    private List<ChatDto> chats = new ArrayList<>();
    /**
     * Every message this screen knows of, oldest first. It is filled from the history snapshot,
     * from the tail listener and from local sends, so it can grow past what the adapter currently
     * shows.
     */
    private List<ChatDto> mainL1 = new ArrayList<>();
    private ChatAdp chatAdp = null;
    private EmojiconEditText msg_et;
    private boolean isLoading = false;
    private ImageView imv;
    /**
     * Membership records of the logged-in user (membership_dt) and the receiver (membership_dt1).
     * Each stays null until its request succeeds with a true status, and CallNow1 requires both.
     */
    private JSONObject membership_dt = null, membership_dt1 = null;
    /**
     * Page index for addAdp, where 0 is the newest page. Swipe-to-refresh increments it, and every
     * full rebuild resets it to 0.
     */
    private int position = 0;
    private TextView txt1, txt2;
    private ImageView chat_bg;
    private LinearLayoutManager layoutManager = null;
    private RelativeLayout online_rl, bottom1, block_rl;
    /**
     * Last conversation record matched by loadConv, or null until one arrives. The mute, block and
     * background actions write it back as a whole.
     */
    private ConvDto convDto = null;
    private TextView block_txt;
    /**
     * reciverId comes from the Const.userId intent extra and stays "" if the extras are missing.
     * It names the receiver in every database path, API call and call profile.
     */
    private String pickerPath = "", reciverId = "";
    private EmojiconsPopup popup;
    /**
     * Becomes true once loadData has taken in the history. onResume re-adds the tail listener only
     * when it is true, so the tail never starts before the history is loaded.
     */
    private boolean init = false;
    /**
     * True from onResume to onPause. addListner returns early while it is false, and the tail
     * callback also checks it before adding anything.
     */
    private boolean status = false;
    /**
     * loadData's one-shot listener, held in a field so its own callbacks can unregister it.
     */
    private ValueEventListener listener = null;
    /**
     * The tail listener and its location, registered while the screen is in the foreground.
     */
    private DatabaseReference tailRef = null;
    private ValueEventListener tailListener = null;
    /**
     * Ids of known messages, joined as ", id". It starts as "", becomes ", a" after message a and
     * ", a, b" after b. A message counts as known when its id occurs anywhere in this string,
     * which keeps echoes of local sends out of mainL1.
     */
    private String currentMsgs = "";
    /**
     * Countdown ticks of the current recording. recordingDialog resets it to 0 and its thread adds
     * one per second; touch-up reads it to discard short notes.
     */
    private int seconds1 = 0;
    /**
     * Recording dialog. Dismissing it ends the countdown loop, because the loop checks isShowing
     * on every pass.
     */
    private Dialog rdialog = null;
    private Thread thread = null;
    /**
     * Created by MediaRecorderReady on touch-down, then released and set to null on touch-up. The
     * touch-up guard relies on the null to ignore a release with no recording in progress.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Temporary file the recorder writes to. Touch-up copies it under file_name before the upload.
     */
    private String AudioSavePathInDevice = null;
    private String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    /**
     * Receiver's user record from loadUserDt, null until the first reading. makeApiCall, the
     * typing listener and loadConv read it.
     */
    private UserDto1 userDto;
    /**
     * Mesibo call target for the receiver, built by makeApiCall. It stays null until that response
     * succeeds.
     */
    private Mesibo.UserProfile userProfile = null;
    /**
     * ldata is the logged-in user's JSON; its user_id and name fields are read throughout. user
     * holds the user object from the messaging API response.
     */
    private JSONObject ldata, user = null;
    /**
     * Last file picked or recorded, kept here so the video chain in uploadImage can upload it
     * after the thumbnail.
     */
    private File my_image = null, thumb = null;
    /**
     * Target of the next picked image: 0 sends it as a chat message, 1 makes it the chat
     * background. chooseImg sets it before launching the picker, and setMediaFiles1 reads it when
     * the result comes back.
     */
    private int imgRtype = 0;
    /**
     * uploadImage's video chain (rtype 1) reads file_name and mime_type again when the thumbnail
     * upload finishes, so they must still describe that upload.
     */
    private String file_name = "", file_name1 = "";
    /**
     * Last chosen mime types, set by setMediaFiles1 and the voice-note path alongside file_name.
     */
    private String mime_type = "", mime_type1 = "";
    private String token = "";

    /**
     * Fires for every download-manager completion, with no filter on a download id. It rebuilds
     * the adapter from the newest page and scrolls to the bottom, but only once an adapter exists.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (chatAdp != null) {
                chats = new ArrayList<>();
                position = 0;
                addAdp(true);
            }
        }
    };

    /**
     * Fetches the logged-in user's membership by posting user_id to Const.getUserMemUrl. A false
     * status, a parse error or a network error leaves membership_dt at its previous value.
     * onResume calls this on every resume.
     */
    private void getMemDt() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            // If ldata has no user_id, getString throws here, the outer catch absorbs it, and no
            // request is sent.
            params.put(PayDto.pur_user_id, ldata.getString("user_id"));
            String api = Const.getUserMemUrl;
            ApiCall.makePost(this, Const.baseUrl, api, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("stdf---------" + response);
                        JSONObject dt = new JSONObject(response);
                        // records is read only when the status flag is true, so a failed lookup
                        // never clears an earlier record.
                        if (dt.getBoolean(Const.status)) {
                            membership_dt = dt.getJSONObject(Const.records);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getMemDt, but for reciverId, storing the result in membership_dt1. CallNow1
     * uses it to check that the receiver is a member too.
     */
    private void getMemDt1() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(PayDto.pur_user_id, reciverId);
            String api = Const.getUserMemUrl;
            ApiCall.makePost(this, Const.baseUrl, api, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("stdf---------" + response);
                        JSONObject dt = new JSONObject(response);
                        if (dt.getBoolean(Const.status)) {
                            membership_dt1 = dt.getJSONObject(Const.records);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the logged-in user with the messaging service through a GET request, then sets up
     * Mesibo with the token from the reply. The query string is built by concatenation: the
     * configured token, op=useradd, appid set to the package name, and addr set to the user id.
     */
    private void makeApiCall() {
        try {
            String api = Const.mess_url + "?token=" + Const.mess_token + "&op=useradd&appid=" + getApplicationContext().getPackageName() + "&addr=" + ldata.getString("user_id");
            ApiCall.makeGET1(this, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // the response carries the user's access token, so it is not logged
                        System.out.println("call--bk--");
                        JSONObject obj = new JSONObject(response);
                        // Nothing is set up unless the reply's result flag is true, so userProfile
                        // stays null and calls can't target anyone.
                        if (obj.getBoolean(Const.result)) {
                            user = obj.getJSONObject("user");
                            token = user.getString("token");
                            // The order is init, listener, access token, start. The token is set
                            // before start so the connection starts as this user, and the call
                            // module is initialised only after that.
                            Mesibo.getInstance().init(ChatScreen.this);
                            Mesibo.addListener(ChatScreen.this);
                            Mesibo.setAccessToken(token);
                            Mesibo.start();
                            MesiboCall.getInstance().init(ChatScreen.this);
                            userProfile = new Mesibo.UserProfile();
                            // the receiver's record may not have arrived yet
                            userProfile.name = userDto == null ? "" : userDto.getName();
                            // The call target's address is the receiver id, so MesiboCall.call in
                            // CallNow1 rings the receiver.
                            userProfile.address = reciverId;
                            System.out.println("call--bk--done");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("call--bk1--" + error.getMessage());
                    // Dismisses the loader so a failed registration doesn't leave it on screen.
                    pd.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call button handler. If the logged-in user has no current membership, a dialog offers the
     * membership screen. If the user has one but the receiver doesn't, a toast is shown. Only with
     * both records present and Const.checkMem true for both datetimes does the audio/video menu
     * appear.
     */
    public void CallNow1(View v) {
        try {
            if (membership_dt != null && Const.checkMem(membership_dt.getString(PayDto.datetime))) {
                if (membership_dt1 != null && Const.checkMem(membership_dt1.getString(PayDto.datetime))) {
                    PopupMenu popup = new PopupMenu(this, findViewById(R.id.menu_tint));
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.call_opt_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // Permission is checked again when an item is picked, because it
                                // can be revoked while the menu is open. Without it the call is
                                // not placed and the permission is requested instead.
                                if (!com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
                                    com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(ChatScreen.this);
                                    return true;
                                }
                                switch (item.getItemId()) {
                                    case R.id.video:
                                        try {
                                            // Mesibo.random() supplies the call id, and the last
                                            // argument chooses video (true) or audio (false). The
                                            // calling flag is saved as "1", which onResume resets
                                            // to "0", and BgProcess logs the call with both user
                                            // ids and the call type.
                                            MesiboCall.getInstance().call(ChatScreen.this, Mesibo.random(), userProfile, true);
                                            new MySharedPref().saveData(getApplicationContext(), Const.calling, "1");
                                            BgProcess.addCallLog(getApplicationContext(), ldata.getString("user_id"), reciverId, Const.video);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case R.id.audio:
                                        try {
                                            MesiboCall.getInstance().call(ChatScreen.this, Mesibo.random(), userProfile, false);
                                            new MySharedPref().saveData(getApplicationContext(), Const.calling, "1");
                                            BgProcess.addCallLog(getApplicationContext(), ldata.getString("user_id"), reciverId, Const.audio);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    });
                    popup.show();
                } else {
                    Toast.makeText(getApplicationContext(), "You can call only premium member like you.", 6).show();
                }
            } else {
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Take Membership")
                        .setMessage("For making calls you will have to purchase membership")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getApplicationContext(), MembershipActivity.class));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores rtype in imgRtype before the picker opens, because the result arrives later in
     * onActivityResult with nothing but request code 256 to identify it. The picker is limited to
     * one image and offers the camera. Without permission, only the request is made.
     */
    private void chooseImg(int rtype) {
        imgRtype = rtype;
        if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
            Intent intent = new Intent(ChatScreen.this, ImagePickActivity.class);
            intent.putExtra("IsNeedCamera", true);
            intent.putExtra("MaxNumber", 1);
            startActivityForResult(intent, 256);
        } else {
            com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(this);
        }
    }

    /**
     * Shows the recording dialog and starts a one-second countdown thread that updates text1 on
     * the UI thread. A dialog or thread left from an earlier press is dismissed or interrupted
     * first, so two countdowns never write to the screen or to seconds1 together.
     */
    public void recordingDialog() {
        try {
            if (rdialog != null && rdialog.isShowing()) {
                rdialog.dismiss();
                rdialog = null;
            }
            try {
                if (thread != null) {
                    thread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rdialog = new Dialog(ChatScreen.this);
            rdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rdialog.setContentView(R.layout.record_dialog);

            final TextView text = (TextView) rdialog.findViewById(R.id.text);
            final TextView text1 = (TextView) rdialog.findViewById(R.id.text1);
            rdialog.show();

            Const.playNotificationSound1(getApplicationContext(), R.raw.voice_note_start);

            // one minute countdown for the voice note
            final long time[] = {60 * 1000};
            // Single-element arrays give the thread's inner Runnables a mutable counter, since
            // captured locals must be effectively final.
            final int minuts[] = {1};
            seconds1 = 0;
            System.out.println("sx----seconds1----" + seconds1);
            final int seconds[] = {0};
            thread = new Thread() {
                public void run() {
                    try {
                        // The loop ends when 60 ticks have used up time, or when touch-up has
                        // dismissed the dialog.
                        while (time[0] > 0 && rdialog.isShowing()) {
                            sleep(1000);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("sx--------" + minuts[0] + "----" + seconds[0]);
                                    // Pads the seconds with a zero. minuts 0 with seconds 5 shows
                                    // "00:05", and seconds 42 shows "00:42". The minutes are
                                    // always written as "0" plus one digit.
                                    if (seconds[0] < 10) {
                                        text1.setText("0" + minuts[0] + ":0" + seconds[0]);
                                    } else {
                                        text1.setText("0" + minuts[0] + ":" + seconds[0]);
                                    }
                                }
                            });
                            time[0] = time[0] - 1000;
                            seconds1 = seconds1 + 1;
                            // Trace from 1:00. The first tick shows "01:00" and moves to 0 minutes
                            // 59 seconds; each later tick subtracts one. On the 60th tick "00:01"
                            // is shown, the counter reaches 0:00, and the stop branch below runs.
                            if (seconds[0] <= 0) {
                                minuts[0] = minuts[0] - 1;
                                seconds[0] = 59;
                            } else {
                                seconds[0] = seconds[0] - 1;
                            }
                            // Ends the note at the time limit. It dismisses the dialog and stops
                            // the recorder on the UI thread, with any failure caught because
                            // touch-up may already have stopped it.
                            if (minuts[0] <= 0 && seconds[0] <= 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            rdialog.dismiss();
                                            mediaRecorder.stop();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires press-and-hold recording onto the mic icon, but only if permission is already granted
     * when the screen is created. Touch-down starts the dialog and the recorder, and touch-up
     * stops it, copies the file, and sends it if it is long and small enough.
     */
    private void addMiceListner() {
        if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(this)) {
            findViewById(R.id.mice_icon).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                recordingDialog();
                                // createTempFile adds its own random digits between the prefix and
                                // ".3gp", so the temp file's name differs from file_name. The copy
                                // made at touch-up is what takes the name file_name + ".3gp".
                                file_name = Const.getRandomNumberString() + "AudioRecording";
                                try {
                                    File file = File.createTempFile(file_name, ".3gp", DnTask.getMyDir(Const.audioPath));
                                    file_name = file_name + ".3gp";
                                    AudioSavePathInDevice = file.getAbsolutePath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // If createTempFile failed, AudioSavePathInDevice keeps its
                                // previous value (null on first use), and the recorder is given
                                // that path.
                                MediaRecorderReady();

                                try {
                                    mediaRecorder.start();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // A touch-up without a recorder (after release, or after a failed
                                // touch-down) or without a path is ignored.
                                if (rdialog != null && mediaRecorder != null && AudioSavePathInDevice != null) {
                                    rdialog.dismiss();
                                    try {
                                        try {
                                            // MediaRecorder.stop throws a RuntimeException when
                                            // nothing valid was recorded, for example after a very
                                            // quick tap. The inner catch lets the copy and size
                                            // check still run.
                                            mediaRecorder.stop();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Copies the recording into the audio folder under
                                        // file_name. my_image is reused for the audio file.
                                        my_image = Const.CopyFile(ChatScreen.this, AudioSavePathInDevice, DnTask.getMyDir(Const.audioPath), file_name);
                                        // fileSizeMB1 gives the size to compare with Const.limit.
                                        // An oversized note plays the error sound and shows
                                        // audSizeError instead of sending.
                                        if (Const.fileSizeMB1(my_image.length()) <= Const.limit) {
                                            System.out.println("trg-----------" + seconds1);
                                            // notes shorter than two seconds are discarded
                                            if (seconds1 >= 2) {
                                                pd.show();
                                                Const.playNotificationSound1(getApplicationContext(), R.raw.voice_note_stop);
                                                mime_type = "audio/3gp";
                                                // The message record is written first with no file
                                                // name, then uploadImage with rtype 0 adds the file
                                                // name and mime type once the bytes are stored.
                                                ChatDto chatDto = sendMessage("", MsgStDto.audio, "", Const.fileSizeMB(my_image.length()));
                                                uploadImage(chatDto, my_image, mime_type, file_name, 0);
                                            } else {
                                                pd.dismiss();
                                                Const.playNotificationSound1(getApplicationContext(), R.raw.voice_note_error);
                                            }
                                        } else {
                                            pd.dismiss();
                                            Const.playNotificationSound1(getApplicationContext(), R.raw.voice_note_error);
                                            Const.showMsg(ChatScreen.this, getString(R.string.audSizeError));
                                        }
                                    } catch (RuntimeException stopException) {
                                        pd.dismiss();
                                    } finally {
                                        // Releasing and nulling here means the next touch-down
                                        // builds a fresh recorder in MediaRecorderReady.
                                        mediaRecorder.release();
                                        mediaRecorder = null;
                                    }
                                }
                                break;
                        }
                    } else {
                        com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(ChatScreen.this);
                    }
                    return true;
                }
            });
        } else {
            com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(this);
        }
    }

    /**
     * Builds a recorder for AudioSavePathInDevice. MediaRecorder needs the audio source before the
     * output format, the format before the encoder and output file, and prepare last. If prepare
     * fails, start later throws IllegalStateException, which the touch-down path catches.
     */
    public void MediaRecorderReady() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String CreateRandomAudioFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(new Random().nextInt(RandomAudioFileName.length())));
            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Reads convDto from loadConv, if there is a conversation record. Does nothing while the
     * conversation is blocked by either user. Only the image item is handled, sent as a message.
     */
    public void AttNow(View v) {
        if (convDto == null || !convDto.isBlocked()) {
            PopupMenu popup = new PopupMenu(this, findViewById(R.id.attach_icon));
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.attach_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.image:
                                chooseImg(0);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    /**
     * Menu titles are set from the current convDto state, if there is a conversation record, before
     * the menu is shown.
     */
    public void CallNow(View v) {
        // menu_tint is the anchor view, and other_opt_menu supplies the items: background image,
        // mute and block.
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.menu_tint));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.other_opt_menu, popup.getMenu());
        final MenuItem mute = popup.getMenu().findItem(R.id.mute);
        final MenuItem block = popup.getMenu().findItem(R.id.block);
        if (convDto != null && convDto.isMuted()) {
            mute.setTitle(getString(R.string.unmute));
        }
        try {
            // The title reads unblock only for the user who set the block, so the blocked side
            // always sees block.
            if (convDto != null && convDto.isBlocked() && convDto.getBlocked_by().equals(ldata.getString("user_id"))) {
                block.setTitle(getString(R.string.unblock));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // Every item needs the permission; without it the permission is requested and
                    // nothing changes.
                    if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
                        switch (item.getItemId()) {
                            case R.id.bg_image:
                                chooseImg(1);
                                break;
                            case R.id.mute:
                                if (mute.getTitle().equals(getString(R.string.unmute))) {
                                    mute.setTitle(getString(R.string.mute));
                                    // Mute changes only this user's copy of the conversation
                                    // record, written whole under the user's own id.
                                    convDto.setMuted(false);
                                } else {
                                    mute.setTitle(getString(R.string.unmute));
                                    convDto.setMuted(true);
                                }
                                DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.conv_tbl);
                                mDatabaseUser.child(ldata.getString("user_id")).child(convDto.getConv_id()).setValue(convDto);
                                break;
                            case R.id.block:
                                // only the user who blocked may unblock
                                if (block.getTitle().equals(getString(R.string.unblock))) {
                                    // If the other user set the block, the title stays unchanged
                                    // and the record below is written back unchanged.
                                    if (convDto.getBlocked_by().equals(ldata.getString("user_id"))) {
                                        block.setTitle(getString(R.string.block));
                                        convDto.setBlocked(false);
                                        convDto.setBlocked_by("");
                                    }
                                } else {
                                    block.setTitle(getString(R.string.unblock));
                                    convDto.setBlocked(true);
                                    convDto.setBlocked_by(ldata.getString("user_id"));
                                }
                                DatabaseReference mDatabaseUser1 = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.conv_tbl);
                                mDatabaseUser1.child(ldata.getString("user_id")).child(convDto.getConv_id()).setValue(convDto);
                                // The receiver's copy gets only the blocked and blocked_by fields,
                                // so its own mute and background settings are kept.
                                mDatabaseUser1.child(reciverId).child(convDto.getConv_id()).child(com.obvovan.vid_add.other.Const.blocked).setValue(convDto.isBlocked());
                                mDatabaseUser1.child(reciverId).child(convDto.getConv_id()).child(com.obvovan.vid_add.other.Const.blocked_by).setValue(convDto.getBlocked_by());
                                break;
                        }
                    } else {
                        com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(ChatScreen.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Toggles the emoji popup. With the keyboard already open, it shows at the bottom at once.
     * Otherwise the text field takes focus, showAtBottomPending is called and the soft keyboard is
     * requested, so the popup can appear over it. A tap while the popup is showing dismisses it.
     */
    public void EmojiNow(View v) {

        if (popup != null) {
            if (!popup.isShowing()) {

                if (popup.isKeyBoardOpen()) {
                    popup.showAtBottom();
                    changeEmojiKeyboardIcon((ImageView) findViewById(R.id.smile_icon), R.drawable.smile_icon);
                } else {
                    msg_et.setFocusableInTouchMode(true);
                    msg_et.requestFocus();
                    popup.showAtBottomPending();
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(msg_et, InputMethodManager.SHOW_IMPLICIT);
                    changeEmojiKeyboardIcon((ImageView) findViewById(R.id.smile_icon), R.drawable.smile_icon);
                }
            } else {
                popup.dismiss();
            }
        }
    }

    /**
     * rtype 0 is a chat attachment. rtype 1 uploads a video thumbnail and then chains the main
     * file with rtype 0. rtype 2 is the chat background and takes a null chatDto. Files go to
     * "files/" + file_name, so every upload needs a name of its own.
     */
    private void uploadImage(ChatDto chatDto, File filePath, String mime_type, String file_name, int rtype) {
        // The loader stays up until one of the listeners below dismisses it, and the progress
        // listener writes into it meanwhile.
        pd.show();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReferenceFromUrl(getString(R.string.firebase_storage_url));
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType(mime_type)
                .build();
        // The whole file is read into memory by Const.getBytes and sent with putBytes, using the
        // given mime type as content type.
        byte[] data = Const.getBytes(filePath);
        UploadTask uploadTask = storageReference.child("files/" + file_name).putBytes(data, metadata);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                try {
                    pd.dismiss();
                    // Only chat attachments record a failure. The message text becomes the base64
                    // of upload_failed, written to both copies, so both users see it in place of
                    // the file.
                    if (rtype == 0) {
                        Const.showMsg(ChatScreen.this, getString(R.string.upload_failed));
                        chatDto.setMsg(Const.getBase64(getString(R.string.upload_failed)));
                        DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl);
                        mDatabaseUser.child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).setValue(chatDto);
                        mDatabaseUser.child(reciverId).child(ldata.getString("user_id")).child(chatDto.getMsgId()).setValue(chatDto);
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                        // The random value makes the receiver's refresh node change on every
                        // write. The refresh listener registered in onCreate on that node then
                        // rebinds the rows.
                        ref.child(com.obvovan.vid_add.other.Const.refresh_tbl).child(reciverId).setValue(com.obvovan.vid_add.other.Const.getRandomNumberString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                pd.dismiss();
                try {
                    if (rtype == 0) {
                        // The parameters are stored, not the fields, so a new pick or recording
                        // before completion does not change what gets stored here.
                        chatDto.setMsg_file(file_name);
                        chatDto.setMsg_mime(mime_type);
                        DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl);
                        mDatabaseUser.child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).setValue(chatDto);
                        mDatabaseUser.child(reciverId).child(ldata.getString("user_id")).child(chatDto.getMsgId()).setValue(chatDto);
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                        ref.child(com.obvovan.vid_add.other.Const.refresh_tbl).child(reciverId).setValue(com.obvovan.vid_add.other.Const.getRandomNumberString());
                    } else if (rtype == 1) {
                        // Only video messages get a thumbnail. The thumbnail name comes from the
                        // file_name1 field, and the record is written with it before the main file
                        // upload starts.
                        if (chatDto.getMsg_type().equals(MsgStDto.video)) {
                            chatDto.setMsg_file_thumb(file_name1);
                            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl);
                            mDatabaseUser.child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).setValue(chatDto);
                            mDatabaseUser.child(reciverId).child(ldata.getString("user_id")).child(chatDto.getMsgId()).setValue(chatDto);
                            uploadImage(chatDto, my_image, ChatScreen.this.mime_type, ChatScreen.this.file_name, 0);
                        }
                    } else if (rtype == 2) {
                        // The background name goes only into this user's conversation record, and
                        // convDto must already be loaded.
                        DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(Const.conv_tbl);
                        convDto.setBg_image(file_name);
                        mDatabaseUser.child(ldata.getString("user_id")).child(convDto.getConv_id()).setValue(convDto);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // bytes sent × 100 ÷ total. For 512 of 2048 bytes that is 25.0, shown as
                // "uploading 25%"; the int cast drops any fraction.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
                ((TextView) pd.findViewById(R.id.txt_msg)).setText(getString(R.string.uploading) + " " + (int) progress + "%");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMediaFiles1(requestCode, resultCode, data);
    }

    /**
     * file_name is a new key and the text after the last "/", e.g. "/sdcard/DCIM/IMG_1.jpg" gives
     * "<key>_IMG_1.jpg", so images with the same name from different users stay apart. The image is
     * copied into the app's image folder under that name.
     */
    private void setMediaFiles1(int requestCode, int resultCode, Intent data) {
        // Only picker results (request code 256) that the user confirmed are handled; a cancelled
        // pick does nothing.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            try {
                // The picker was opened with MaxNumber 1, but every returned entry is processed in
                // the same way.
                ArrayList<ImageFile> pickImages = data.getParcelableArrayListExtra("ResultPickImage");
                Iterator<ImageFile> it = pickImages.iterator();
                while (it.hasNext()) {
                    ImageFile imageFile = it.next();
                    String filePath = imageFile.getPath();
                    // push().getKey() makes a new unique key on the device without writing
                    // anything; it is used only as a name prefix.
                    file_name = FirebaseDatabase.getInstance().getReference(Const.chat_tbl).push().getKey() + "_" + filePath.trim().substring(filePath.lastIndexOf("/") + 1);
                    System.out.println("ter-----1--------" + filePath);
                    if (filePath != null) {
                        my_image = Const.CopyFile(this, filePath, DnTask.getMyDir(Const.imagePath), file_name);
                        mime_type = Const.getMimeType(this, Uri.fromFile(my_image));
                        // For a background, the image is shown at once from the local copy and
                        // then uploaded with rtype 2 and no message. Otherwise a message is
                        // written first and the upload fills in its file.
                        if (imgRtype == 1) {
                            chat_bg.setImageURI(Uri.fromFile(my_image));
                            uploadImage(null, my_image, mime_type, file_name, 2);
                        } else {
                            ChatDto chatDto = sendMessage("", MsgStDto.image, "", Const.fileSizeMB(my_image.length()));
                            uploadImage(chatDto, my_image, mime_type, file_name, 0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Builds the emoji popup anchored on the smile icon. It closes when the soft keyboard closes,
     * inserts tapped emoji at the cursor, and turns its backspace into a delete key event on
     * msg_et.
     */
    private void initEmoji() {
        popup = new EmojiconsPopup(findViewById(R.id.smile_icon), this);

        popup.setSizeForSoftKeyboard();

        popup.setAnimationStyle(0);

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon((ImageView) findViewById(R.id.smile_icon), R.drawable.smile_icon);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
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

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (msg_et == null || emojicon == null) {
                    return;
                }

                int start = msg_et.getSelectionStart();
                int end = msg_et.getSelectionEnd();
                // A negative selection start means the field has no cursor, so the emoji goes at
                // the end.
                if (start < 0) {
                    msg_et.append(emojicon.getEmoji());
                } else {
                    // min and max handle a selection made backwards. Start 5 and end 2 replace
                    // characters 2 to 5 with the emoji.
                    msg_et.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Action 0 is ACTION_DOWN. Sending one DEL key-down makes the edit text delete as
                // it would for a hardware key press.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                msg_et.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The loader is created before anything can call pd, since the API error listener and the
        // upload paths dismiss or show it.
        pd = Const.getLoader(this, getString(R.string.loading));
        // Registered for every download-manager completion while this activity exists.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        try {
            // If the stored string isn't valid JSON, ldata stays null.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Missing extras throw here, and reciverId stays "".
            reciverId = getIntent().getExtras().getString(Const.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The views must be bound before the listeners below write into them.
        initUI();
        makeApiCall();
        initEmoji();
        chats = new ArrayList<>();
        position = 0;
        // The first addAdp call, with empty lists, creates the adapter and layout manager. Every
        // later call only swaps the list and notifies.
        addAdp(true);
        addMiceListner();
        loadConv();
        loadUserDt();
        loadData();
        addTypeListner();

        DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference().child(com.obvovan.vid_add.other.Const.refresh_tbl);
        try {
            // Any write to this user's refresh node, such as the random value uploadImage stores
            // after an upload, rebinds every row so updated file fields are shown.
            mDatabaseUser.child(ldata.getString("user_id")).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (chatAdp != null) {
                        chatAdp.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (chatAdp != null) {
                        chatAdp.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets this user's own typing flag to "0" when the screen opens. It then watches the
     * receiver's flag: "1" shows the typing string in txt2, and any other value, a missing value
     * or a cancelled read shows the receiver's about text, or "" if no user record has arrived.
     */
    private void addTypeListner() {
        try {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference(Const.typing_tbl);
            try {
                ref.child(ldata.getString("user_id")).child(reciverId).setValue("0");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ref.child(reciverId).child(ldata.getString("user_id")).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        String d = dataSnapshot.getValue(String.class);
                        if (d != null && d.equals("1")) {
                            txt2.setText(getString(R.string.typing));
                        } else {
                            if (userDto != null) {
                                txt2.setText(userDto.getAbout());
                            } else {
                                txt2.setText("");
                            }
                        }
                    } else {
                        if (userDto != null) {
                            txt2.setText(userDto.getAbout());
                        } else {
                            txt2.setText("");
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (userDto != null) {
                        txt2.setText(userDto.getAbout());
                    } else {
                        txt2.setText("");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the header in step with the receiver's user record for as long as the listener is
     * registered. Each reading sets the name, about text and image, and tints online_rl green when
     * status is "1" and grey otherwise.
     */
    private void loadUserDt() {
        DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference().child(com.obvovan.vid_add.other.Const.user_tbl);
        mDatabaseUser.child(reciverId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("loading--------3-----------");
                if (dataSnapshot.getValue() != null) {
                    userDto = dataSnapshot.getValue(UserDto1.class);
                    txt1.setText(userDto.getName());
                    txt2.setText(userDto.getAbout());
                    try {
                        ImageCaching.loadImage(imv, ChatScreen.this, userDto.getImages(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userDto.getStatus().equals("1")) {
                        ViewCompat.setBackgroundTintList(online_rl, ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    } else {
                        ViewCompat.setBackgroundTintList(online_rl, ColorStateList.valueOf(getResources().getColor(R.color.gry)));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Queries this user's conversations whose to field equals reciverId. With several matches,
     * convDto ends up as the last one. Each reading reapplies the background and swaps the input
     * bar for the block notice while the conversation is blocked, with wording that depends on who
     * set the block.
     */
    private void loadConv() {
        try {
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference().child(com.obvovan.vid_add.other.Const.conv_tbl);
            mDatabaseUser.child(ldata.getString("user_id")).orderByChild(com.obvovan.vid_add.other.Const.to).equalTo(reciverId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        System.out.println("loading-------------------");
                        for (DataSnapshot dr : dataSnapshot.getChildren()) {
                            convDto = dr.getValue(ConvDto.class);
                            // An empty bg_image means no background was chosen, so chat_bg is left
                            // as it is.
                            if (convDto.getBg_image().length() > 0) {
                                Const.loadImg(ChatScreen.this, convDto.getBg_image(), chat_bg, 1);
                            }
                            try {
                                if (convDto.isBlocked()) {
                                    bottom1.setVisibility(View.GONE);
                                    block_rl.setVisibility(View.VISIBLE);
                                    if (convDto.getBlocked_by().equals(ldata.getString("user_id"))) {
                                        block_txt.setText(getString(R.string.block_msg));
                                    } else {
                                        block_txt.setText(getString(R.string.block_msg1) + " " + userDto.getName());
                                    }
                                } else {
                                    bottom1.setVisibility(View.VISIBLE);
                                    block_rl.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status false keeps the tail listener from being added while in the background, and the one
     * registered is removed; onResume adds it again. curr_chat holds the receiver id only while the
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        status = false;
        if (tailListener != null) {
            tailRef.removeEventListener(tailListener);
            tailListener = null;
        }
        new MySharedPref().saveData(getApplicationContext(), Const.curr_chat, "");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Recycling the rows removes the listeners their binds added.
        lv1.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Membership and the messaging token are refreshed on every resume. Once the history is loaded,
     * the tail listener is added again, and its first reading adds the messages that came while
     * the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        status = true;
        if (init) {
            addListner();
        }
        // Clears the calling flag that CallNow1 sets to "1" when a call is placed.
        new MySharedPref().saveData(getApplicationContext(), Const.calling, "0");
        getMemDt();
        getMemDt1();
        try {
            new MySharedPref().saveData(getApplicationContext(), Const.curr_chat, "" + reciverId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.user_tbl);
            // Stores the device's current instance token under this user's record on every resume.
            mDatabaseUser.child(ldata.getString("user_id")).child(com.obvovan.vid_add.other.Const.token).setValue(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(this)) {
            System.out.println("tesr-----------------");
        } else {
            System.out.println("tesr-------1----------");
            com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(this);
        }
    }

    /**
     * Reads the whole thread once. The listener removes itself on its first callback, and init
     * blocks a second delivery. After that, or after a cancelled read, addListner takes over with
     * a listener that adds the messages after these.
     */
    private void loadData() {
        try {
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl).child(ldata.getString("user_id")).child(reciverId);
            // Cleared before the listener is added, so a reload takes in the first snapshot that
            // arrives.
            init = false;
            listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mDatabaseUser.removeEventListener(listener);
                    try {
                        System.out.println("loading----------1---------");
                        if (dataSnapshot != null && !init) {
                            init = true;
                            mainL1 = new ArrayList<>();
                            List<ChatDto> readL = new ArrayList<>();
                            for (DataSnapshot dr : dataSnapshot.getChildren()) {
                                ChatDto chatDto = dr.getValue(ChatDto.class);
                                // The id check skips messages already added, including a local
                                // send whose id was recorded before its write came back.
                                if (!currentMsgs.contains(chatDto.getMsgId())) {
                                    currentMsgs = currentMsgs + ", " + chatDto.getMsgId();
                                    mainL1.add(chatDto);
                                    // Incoming messages still pending are marked read in memory
                                    // and sent as one Gson JSON batch to BgProcess.makeRead.
                                    if (!chatDto.getSenderId().equals(ldata.getString("user_id")) && chatDto.getStatus().equals(MsgStDto.pending)) {
                                        chatDto.setStatus(MsgStDto.read);
                                        readL.add(chatDto);
                                    }
                                }
                            }
                            if (readL.size() > 0) {
                                String msgs = new Gson().toJson(readL, BaseTypes.chatDtoBaseType);
                                BgProcess.makeRead(getApplicationContext(), msgs, ldata.getString("user_id"), reciverId);
                            }
                            // Rebuilds the adapter from the newest page and scrolls to the bottom.
                            chats = new ArrayList<>();
                            position = 0;
                            addAdp(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the history is processed, whether or not that succeeded. If the
                    // screen is paused by then, addListner returns, and onResume adds the tail
                    // later because init is already true.
                    addListner();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabaseUser.removeEventListener(listener);
                    addListner();
                }
            };
            mDatabaseUser.addValueEventListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each change delivers the whole thread, and only messages not yet in currentMsgs are added.
     * While the screen is paused (status false) none is added.
     */
    private void addListner() {
        try {
            if (!status) {
                return;
            }
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl).child(ldata.getString("user_id")).child(reciverId);
            // Kept so onPause can remove exactly this registration.
            tailRef = mDatabaseUser;
            // addValueEventListener returns the listener it was given, so tailListener is what
            // onPause removes.
            tailListener = mDatabaseUser.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    mDatabaseUser.removeEventListener(listener);
                    try {
                        System.out.println("loading--------2-----------");
                        // status is checked again when a reading arrives, in case it arrives after
                        // onPause.
                        if (dataSnapshot != null && status) {
                            List<ChatDto> readL = new ArrayList<>();
                            for (DataSnapshot dr : dataSnapshot.getChildren()) {
                                ChatDto chatDto = dr.getValue(ChatDto.class);
                                if (!currentMsgs.contains(chatDto.getMsgId())) {
                                    currentMsgs = currentMsgs + ", " + chatDto.getMsgId();
                                    mainL1.add(chatDto);
                                    // The sound plays once per added message. Local sends are
                                    // already in currentMsgs, so only messages from elsewhere make
                                    // it play.
                                    Const.playNotificationSound1(getApplicationContext(), R.raw.message_received);
                                    if (!chatDto.getSenderId().equals(ldata.getString("user_id")) && chatDto.getStatus().equals(MsgStDto.pending)) {
                                        chatDto.setStatus(MsgStDto.read);
                                        readL.add(chatDto);
                                    }
                                }
                            }
                            if (readL.size() > 0) {
                                String msgs = new Gson().toJson(readL, BaseTypes.chatDtoBaseType);
                                BgProcess.makeRead(getApplicationContext(), msgs, ldata.getString("user_id"), reciverId);
                            }
                            // Every reading that passes the status check rebuilds from the newest
                            // page and scrolls down, even when nothing was added.
                            chats = new ArrayList<>();
                            position = 0;
                            addAdp(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mDatabaseUser.removeEventListener(listener);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed text once Validations.valEdit accepts the field, and only after an adapter
     * exists. Clearing the field fires onTextChanged, which sets the typing flag back to "0".
     */
    public void SendNow(View v) {
        if (Validations.valEdit(this, msg_et, getString(R.string.message)) && chatAdp != null) {
            System.out.println("send----------------");
            sendMessage(msg_et.getText().toString(), MsgStDto.text, "", "");
            msg_et.setText("");
        }
    }

    /**
     * Writes a message to both users' copies and adds it to the local list straight away. It
     * returns the new ChatDto so uploads can finish it, or null if anything throws.
     */
    private ChatDto sendMessage(String msg, String type, String fileName, String fileSize) {
        try {
            System.out.println("sdfg-----------------" + fileSize);
            DatabaseReference mDatabaseUser = FirebaseDatabase.getInstance().getReference(com.obvovan.vid_add.other.Const.chat_tbl);
            DatabaseReference mDatabaseUser1 = FirebaseDatabase.getInstance().getReference().child(com.obvovan.vid_add.other.Const.conv_tbl);
            ChatDto lastDto = new ChatDto();
            if (chats != null) {
                // a date separator is added before the first message of a new day
                String day2 = "1";
                String current_day = "2";
                if (chats.size() > 0) {
                    lastDto = chats.get(chats.size() - 1);
                    day2 = Const.getLocalTime1(lastDto.getTime());
                    current_day = Const.getLocalTime1(Const.getUtcTime());
                }
                if (!day2.equals(current_day)) {
                    ChatDto chatDto = new ChatDto();
                    // The separator is a message of its own, marked read, with the base64 of the
                    // day string as its text. It is written to both copies and recorded in
                    // currentMsgs, so the tail listener doesn't add it twice.
                    chatDto.setMsgId(mDatabaseUser.push().getKey());
                    chatDto.setMsg(Const.getBase64(Const.getLocalTime1(Const.getUtcTime())));
                    chatDto.setStatus(MsgStDto.read);
                    chatDto.setMsg_type(MsgStDto.timestamp);
                    chatDto.setMsg_file("");
                    chatDto.setMsg_file_thumb("");
                    chatDto.setFile_size("");
                    chatDto.setTime(Const.getUtcTime());
                    chatDto.setSenderName("");
                    chatDto.setSenderId(ldata.getString("user_id"));
                    mDatabaseUser.child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).setValue(chatDto);
                    mDatabaseUser.child(reciverId).child(ldata.getString("user_id")).child(chatDto.getMsgId()).setValue(chatDto);
                    currentMsgs = currentMsgs + ", " + chatDto.getMsgId();
                    mainL1.add(chatDto);
                }
            }
            ChatDto chatDto = new ChatDto();
            chatDto.setMsgId(mDatabaseUser.push().getKey());
            // Text is stored base64-encoded. Media messages pass "" and an empty file name, which
            // uploadImage fills in later.
            chatDto.setMsg(Const.getBase64(msg));
            chatDto.setFile_size(fileSize);
            chatDto.setStatus(MsgStDto.pending);
            chatDto.setMsg_type(type);
            chatDto.setMsg_file_thumb("");
            chatDto.setMsg_file(fileName);
            chatDto.setTime(Const.getUtcTime());
            chatDto.setSenderId(ldata.getString("user_id"));
            chatDto.setSenderName(ldata.getString("name"));
            mDatabaseUser.child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).setValue(chatDto);
            mDatabaseUser.child(reciverId).child(ldata.getString("user_id")).child(chatDto.getMsgId()).setValue(chatDto);
            // The datetime of both users' conversation records is updated only when a conversation
            // record has been loaded.
            if (convDto != null) {
                mDatabaseUser1.child(ldata.getString("user_id")).child(convDto.getConv_id()).child(Const.datetime).setValue(Const.getUtcTime());
                mDatabaseUser1.child(reciverId).child(convDto.getConv_id()).child(Const.datetime).setValue(Const.getUtcTime());
            }
            // The id is recorded before the write comes back through the tail listener, so that
            // echo is skipped rather than added twice.
            currentMsgs = currentMsgs + ", " + chatDto.getMsgId();
            mainL1.add(chatDto);
            position = 0;
            chats = new ArrayList<>();
            position = 0;
            addAdp(true);
            Const.playNotificationSound1(getApplicationContext(), R.raw.message_sent);
            // The notification carries convDto's conv id, or an empty one while no conversation
            // record is loaded.
            BgProcess.sendNotification(getApplicationContext(), reciverId, Const.getBase64(new Gson().toJson(chatDto)), ldata.getString("name"), Const.getBase64(msg), 1, convDto == null ? "" : convDto.getConv_id());
            return chatDto;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initUI() {
        lv1 = (RecyclerView) findViewById(R.id.lv1);
        bottom1 = (RelativeLayout) findViewById(R.id.bottom1);
        block_rl = (RelativeLayout) findViewById(R.id.block_rl);
        block_txt = (TextView) findViewById(R.id.block_txt);
        swipe1 = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        msg_et = (EmojiconEditText) findViewById(R.id.msg_et);
        imv = (ImageView) findViewById(R.id.imv);
        online_rl = (RelativeLayout) findViewById(R.id.online_rl);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        chat_bg = findViewById(R.id.chat_bg);
        // Every keystroke writes this user's typing flag, which addTypeListner on the receiver's
        // device reads.
        msg_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // publish the typing state to the other user
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference(Const.typing_tbl);
                try {
                    if (msg_et.getText().toString().length() > 0) {
                        ref.child(ldata.getString("user_id")).child(reciverId).setValue("1");
                    } else {
                        ref.child(ldata.getString("user_id")).child(reciverId).setValue("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // If the check fails, the flag is set to "0" so the receiver isn't left
                        // seeing typing.
                        ref.child(ldata.getString("user_id")).child(reciverId).setValue("0");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        swipe1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Loads an older page only while chats shows fewer rows than mainL1 holds.
                // Otherwise the refresh spinner is simply stopped.
                if (!isLoading && chats.size() < mainL1.size()) {
                    position++;
                    addAdp(false);
                } else {
                    swipe1.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Rebuilds chats for the current page and hands it to the adapter. Passing true scrolls to the
     * newest row; refresh passes false so the view stays where the user was reading.
     */
    private void addAdp(boolean scroll) {
        // show the newest messages page by page, older pages are prepended on refresh
        if (mainL1.size() > Const.limit1 && position * Const.limit1 < mainL1.size() - 1) {
            Collections.reverse(mainL1);
            // chats is reversed too, so new items go after the newest-first rows it already holds,
            // and the reverse back puts older rows first.
            Collections.reverse(chats);
            for (int i = position * Const.limit1; i < (((position * Const.limit1) + Const.limit1)); i++) {
                try {
                    chats.add(mainL1.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.reverse(mainL1);
            Collections.reverse(chats);
        } else {
            // chats becomes the same object as mainL1, so later additions to mainL1 appear in the
            // adapter's list too.
            chats = mainL1;
        }
        if (chatAdp == null) {
            try {
                chatAdp = new ChatAdp(ChatScreen.this, chats, ldata, reciverId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            layoutManager = new LinearLayoutManager(ChatScreen.this, LinearLayoutManager.VERTICAL, false);
            // Stacking from the end keeps a short chat pinned to the bottom, next to the input
            // bar.
            layoutManager.setStackFromEnd(true);
            lv1.setLayoutManager(layoutManager);
            lv1.setItemAnimator(new DefaultItemAnimator());
            lv1.setNestedScrollingEnabled(false);
            lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            lv1.setAdapter(chatAdp);
        } else {
            chatAdp.setL1(chats);
            chatAdp.notifyDataSetChanged();
        }
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(chats.size() - 1);
        }
        // Any refresh spinner is stopped once the list is updated.
        isLoading = false;
        if (swipe1 != null && swipe1.isRefreshing()) {
            swipe1.setRefreshing(false);
        }
    }

    public void BackNow(View v) {
        finish();
    }

    /**
     * Opens the receiver's profile, passing the same user id extra that this screen received.
     */
    public void ProNow(View v) {
        Intent intent = new Intent(getApplicationContext(), UserProfile.class);
        intent.putExtra(Const.userId, reciverId);
        startActivity(intent);
    }

    /**
     * Offers view and download only for image, video, audio and document rows. position is the row
     * index in chats here, not the paging field.
     */
    @Override
    public void onItemClick(final int position, View view) {
        try {
            if (chats.get(position).getMsg_type().equals(MsgStDto.image) || chats.get(position).getMsg_type().equals(MsgStDto.video) ||
                    chats.get(position).getMsg_type().equals(MsgStDto.audio) || chats.get(position).getMsg_type().equals(MsgStDto.document)) {
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.chat_opt_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            switch (item.getItemId()) {
                                case R.id.view:
                                    if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
                                        // A stored file name with a folder part, or "." or "..",
                                        // is refused before it is used to build a local path.
                                        if (!isPlainFileName(chats.get(position).getMsg_file())) {
                                            break;
                                        }
                                        // getSubPath picks the media folder from the message type.
                                        // Videos and audio go to MediaOperations.showVideo with
                                        // modes 0 and 1; other files open through a FileProvider
                                        // URI with read access granted to the chosen app.
                                        String fold = Const.getSubPath(chats.get(position).getMsg_type());
                                        File file = DnTask.getFile(ChatScreen.this, chats.get(position).getMsg_file(), fold);
                                        if (file != null) {
                                            if (chats.get(position).getMsg_type().equals(MsgStDto.video)) {
                                                MediaOperations.showVideo(ChatScreen.this, Uri.fromFile(file), 0);
                                            } else if (chats.get(position).getMsg_type().equals(MsgStDto.audio)) {
                                                MediaOperations.showVideo(ChatScreen.this, Uri.fromFile(file), 1);
                                            } else {
                                                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".com.obvovan.vid_add.provider", file);
                                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                                intent.setDataAndType(fileUri, chats.get(position).getMsg_mime());
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(Intent.createChooser(intent, "Choose Option"));
                                            }
                                        }
                                    } else {
                                        com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(ChatScreen.this);
                                    }
                                    break;
                                case R.id.download:
                                    if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(ChatScreen.this)) {
                                        if (!isPlainFileName(chats.get(position).getMsg_file())) {
                                            break;
                                        }
                                        // When the download completes, the onComplete receiver
                                        // rebuilds the list.
                                        DnTask.downFile(ChatScreen.this, chats.get(position).getMsg_file(), chats.get(position).getMsg_type());
                                    } else {
                                        com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(ChatScreen.this);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a bare file name. "img.jpg" passes. "a/img.jpg" fails because getName returns
     * "img.jpg", and null, "", "." and ".." are rejected outright.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    @Override
    public void onItemClick1(int position, View view) {

    }

    @Override
    public void onItemClick2(int position, View view) {

    }

    /**
     * Back closes the screen the same way as the back button.
     */
    @Override
    public void onBackPressed() {
        BackNow(null);
    }
}
