package com.obvovan.vid_add.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.other.ScplPlayerView;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.services.BgProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The app's keys, endpoints and helpers. Server addresses, status/records/data, showMsg, getBase64,
 * getUtcTime and getBytes come from the editor's Const. Firebase keys equal the bean property
 * names the DTOs are stored under (getMsg_file gives msg_file, isBlocked gives blocked).
 */
public class Const extends com.jalrinix.video.editor.other.Const {
    /**
     * Relative endpoint names: ApiCall posts them to baseUrl + name.
     */
    public static final String loginUrl = "login", singupUrl = "singup", proupUrl = "proup",
            changePassUrl = "changePass", submitRefUrl = "submitRef", refNowUrl = "refNow",
            getBalanceUrl = "getBalance", convert_curr_url = "convert_curr", reqWidthUrl = "reqWidth",
            getAdSetttingsUrl = "getAdSetttings", addBalanceUrl = "addBalance", getTranUrl = "getTran",
            getBankDtUrl = "getBankDt", addBankDtUrl = "addBankDt", getVideosUrl = "getVideos",
            uploadVideoUrl = "uploadVideo", delVidUrl = "delVid", addViewUrl = "addView",
            getALertUrl = "getALert", getOneAdUrl = "getOneAd", getPageUrl = "getPage",
            getMemUrl = "getMem", getUserMemUrl = "getUserMem", makePaymentUrl = "makePayment",
            getFollowerUrl = "getFollower", getFollowingUrl = "getFollowing", chkFollowUrl = "chkFollow",
            followUserUrl = "followUser", updateTokenUrl = "updateToken", addCallLogUrl = "addCallLog";
    /**
     * Full addresses: the push sender and the calls service's api.
     */
    public static String fcmUrl = server + "fcm/send", mess_url = server + "calls/api.php";
    public static final String mess_token = "calls-app-token";

    public static final String user_tbl = "user_tbl", chat_tbl = "chat_tbl", conv_tbl = "conv_tbl",
            like_tbl = "like_tbl", typing_tbl = "typing_tbl", refresh_tbl = "refresh_tbl";
    public static final String userId = "userId", token = "token", images = "images",
            datetime = "datetime", to = "to", blocked = "blocked", blocked_by = "blocked_by",
            msg_file = "msg_file", msg_file_thumb = "msg_file_thumb", like_status = "like_status",
            conv_id = "conv_id", title = "title", description = "description", msg = "msg",
            name = "name", noti_type = "noti_type", user1 = "user1", user2 = "user2",
            message = "message", result = "result", status1 = "status1", url = "url",
            user_data = "user_data", rtype = "rtype";
    public static final String pending = "pending", accepted = "accepted", rejected = "rejected",
            male = "male", female = "female", india = "India", video = "video", audio = "audio";
    /**
     * limit: feed page size and largest voice note in MB; limit1: chat page size; card_limit: free
     * friend requests a day; card_limit1: an ad every that many swiped cards.
     */
    public static final int limit = 10, limit1 = 20, card_limit = 10, card_limit1 = 5;
    public static final String ldata = "ldata", first_time = "first_time", first_time1 = "first_time1",
            first_time2 = "first_time2", my_country = "my_country", mob_details = "mob_details",
            curr_chat = "curr_chat", view_his = "view_his", like = "like",
            video_watched = "video_watched", calling = "calling";
    private static final String daily_reward = "daily_reward";
    public static final String updateBalance = "com.obvovan.vid_add.updateBalance",
            updateToolNow = "com.obvovan.vid_add.updateToolNow",
            resendCode = "com.obvovan.vid_add.resendCode";
    public static final String imagePath = "/VidAdd/Images", audioPath = "/VidAdd/Audio";
    private static final String docPath = "/VidAdd/Documents";

    /**
     * A loader whose text views txt_msg (the message) and txt_msg1 (hidden, for progress) exist
     * before it is shown.
     */
    public static Dialog getLoader(Activity activity, String msg) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loader_dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.txt_msg)).setText(msg);
        return dialog;
    }

    /**
     * Tells the user when there is no connection.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected())
            return true;
        showMsg(context, context.getString(R.string.no_internet));
        return false;
    }

    /**
     * Type 0 shows an interstitial and credits transaction type 0 when the user closes it; any
     * other type shows a rewarded video that credits type 1 and sets video_watched once the reward
     * is earned; the request clears it first, so the flag tells only the screen that asked (the
     * wallet acts on it when it resumes). Every call initialises the SDK.
     */
    public static void loadAd(final Activity activity, int type) {
        MobileAds.initialize(activity);
        final Context ctx = activity.getApplicationContext();
        if (type == 0) {
            final InterstitialAd ad = new InterstitialAd(activity);
            ad.setAdUnitId(activity.getString(R.string.interstitial_ad_id));
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ad.show();
                }

                @Override
                public void onAdClosed() {
                    BgProcess.addBalance(ctx, "0");
                }
            });
            ad.loadAd(new AdRequest.Builder().build());
        } else {
            new MySharedPref().saveData(ctx, video_watched, "0");
            final RewardedAd ad = new RewardedAd(activity, activity.getString(R.string.rewarded_ad_id));
            ad.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    if (!activity.isFinishing())
                        ad.show(activity, new RewardedAdCallback() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                new MySharedPref().saveData(ctx, video_watched, "1");
                                BgProcess.addBalance(ctx, "1");
                            }
                        });
                }
            });
        }
    }

    /**
     * The feed's ad slot (transaction type 2, native): a click on it is credited.
     */
    public static void loadAd1(Activity activity, AdView adView) {
        MobileAds.initialize(activity);
        final Context ctx = activity.getApplicationContext();
        if (adView.getAdUnitId() == null) {
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(activity.getString(R.string.banner_ad_id));
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                BgProcess.addBalance(ctx, "2");
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The editor's full-screen player; the backend's own ad (type 1) watched to its end credits
     * transaction type 5, watching a video.
     */
    public static ScplPlayerView loadVideo(final Activity activity, SCPLFile file, int type, boolean mute, String baseUrl) {
        ScplPlayerView view = com.jalrinix.video.editor.other.Const.loadVideo(activity, file, type, mute, baseUrl);
        if (type == 1)
            view.getPlayer().addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED)
                        BgProcess.addBalance(activity.getApplicationContext(), "5");
                }
            });
        return view;
    }

    /**
     * A membership bought at datetime ("yyyy-MM-dd HH:mm:ss" UTC, or epoch milliseconds) is valid
     * for one month from then.
     */
    public static boolean checkMem(String datetime) {
        try {
            Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            end.setTimeInMillis(datetime.matches("\\d+") ? Long.parseLong(datetime) : utcFormat().parse(datetime).getTime());
            end.add(Calendar.MONTH, 1);
            return System.currentTimeMillis() < end.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The daily reward (transaction type 3), credited on the first call of each local day.
     */
    public static void checkDay(Activity activity) {
        Context ctx = activity.getApplicationContext();
        String today = getLocalTime1(System.currentTimeMillis());
        if (!new MySharedPref().getData(ctx, daily_reward, "").equals(today)) {
            new MySharedPref().saveData(ctx, daily_reward, today);
            BgProcess.addBalance(ctx, "3");
        }
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getStrFrmBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Epoch milliseconds in local time: full date and time.
     */
    public static String getLocalTime(long time) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(time));
    }

    /**
     * The day alone, e.g. "05 Mar 2026": chat date rows and per-day keys.
     */
    public static String getLocalTime1(long time) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(time));
    }

    public static String getLocalTime2(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The time of day, e.g. "04:07 PM".
     */
    public static String getLocalTime3(long time) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(time));
    }

    /**
     * Six digits, e.g. "004817".
     */
    public static String getRandomNumberString() {
        return String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    }

    /**
     * "1500" gives "1.5K", "2000000" gives "2M", "75.0" gives "75".
     */
    public static String getShortAmt(String amount) {
        double value = Double.parseDouble(amount);
        DecimalFormat format = new DecimalFormat("0.#");
        if (value >= 1000000)
            return format.format(value / 1000000) + "M";
        if (value >= 1000)
            return format.format(value / 1000) + "K";
        return format.format(value);
    }

    /**
     * The picture as PNG bytes; a file that is no picture is sent as it is.
     */
    public static byte[] getBitmapFrmFile(File file, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return getBytes(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Copies the file at path into dir under name; null when the copy fails.
     */
    public static File CopyFile(Context context, String path, File dir, String name) {
        try {
            File out = new File(dir, name);
            Files.copy(new File(path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static double fileSizeMB1(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    public static String fileSizeMB(long bytes) {
        return String.format(Locale.US, "%.2f MB", fileSizeMB1(bytes));
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return context.getContentResolver().getType(uri);
        String name = uri.getLastPathSegment();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * The local folder of a chat file by its message type.
     */
    public static String getSubPath(String msgType) {
        if (msgType.equals(MsgStDto.image))
            return imagePath;
        if (msgType.equals(MsgStDto.audio))
            return audioPath;
        if (msgType.equals(MsgStDto.video))
            return videoPath;
        return docPath;
    }

    /**
     * Chat files are stored under files/ of the app's storage bucket.
     */
    static StorageReference getFileRef(Context context, String fileName) {
        return FirebaseStorage.getInstance().getReferenceFromUrl(context.getString(R.string.firebase_storage_url)).child("files/" + fileName);
    }

    public static void loadImg(Activity activity, String fileName, ImageView view, int type) {
        loadImg(activity, fileName, Collections.singletonList(view), type);
    }

    /**
     * Shows a chat file's picture in every view; type is 1, the chat files folder, for every
     * caller.
     */
    public static void loadImg(final Activity activity, String fileName, final List<ImageView> views, int type) {
        getFileRef(activity, fileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                for (ImageView view : views) {
                    view.setVisibility(View.VISIBLE);
                    ImageCaching.loadImageNorm(view, activity, uri.toString(), "");
                }
            }
        });
    }

    /**
     * Plays the notification sound unless the user muted that conversation.
     */
    public static void playNotificationSound(final Context context, final int sound, String conv_id, String user_id) {
        if (conv_id == null || user_id == null || conv_id.length() == 0) {
            playNotificationSound1(context, sound);
            return;
        }
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(conv_tbl).child(user_id).child(conv_id);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ref.removeEventListener(this);
                ConvDto convDto = dataSnapshot.getValue(ConvDto.class);
                if (convDto == null || !convDto.isMuted())
                    playNotificationSound1(context, sound);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                ref.removeEventListener(this);
            }
        });
    }

    /**
     * Silent while the calling preference says a call placed from the chat is on.
     */
    public static void playNotificationSound1(Context context, int sound) {
        if (new MySharedPref().getData(context, calling, "0").equals("1"))
            return;
        try {
            MediaPlayer player = MediaPlayer.create(context, sound);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
