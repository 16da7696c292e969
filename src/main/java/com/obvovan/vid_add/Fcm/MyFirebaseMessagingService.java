/*
 * Turns incoming Firebase Cloud Messaging payloads into system notifications and keeps the device
 * token registered with both the Firebase Realtime Database and the app's server.
 * onMessageReceived picks a payload source and hands the parsed JSON either to parseData1 for
 * typed chat and app messages or to parseData for plain title/description pushes. Both end in
 * displayCustomNotification, which builds an inbox-style notification and then plays a sound
 * through Const.playNotificationSound. The list field and userIdMain are shared between calls, so
 * consecutive messages from the same sender build up in one notification. onNewToken forwards each
 * refreshed token to updateToken.
 */
package com.obvovan.vid_add.Fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.activities.ChatScreen;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Created once per service instance on Android O and later and reused afterwards, so the
     * channel's name is the title of the first notification shown.
     */
    private NotificationChannel mChannel;
    /**
     * Sender id of the last message handled by parseData1; it starts empty, so the first message
     * starts a fresh list.
     */
    private String userIdMain = "";
    /**
     * Inbox lines for the current sender. parseData1 appends to it and replaces it with an empty
     * list when the sender id differs from userIdMain: messages a and b from sender 7 and then c
     * from sender 9 give [a, b] and then [c].
     */
    List<String> list = new ArrayList<>();

    /**
     * Payload sources are tried in order: the "my_data" data field, then the whole data map, then
     * the notification body parsed as JSON. Each branch returns after handing off, and both parse
     * methods catch their own exceptions.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("remoteMessage--------1---------------------------------" + remoteMessage.getData().toString());
        try {
            String str_payload = remoteMessage.getData().get("my_data");
            // If "my_data" is present but is not valid JSON, the JSONException is caught below and
            // control falls through to the data-map branch, which then runs because the map is
            // non-empty.
            if (str_payload != null) {
                System.out.println("remoteMessage------------34-----------" + str_payload + "------------------");
                JSONObject jsonObject = new JSONObject(str_payload);
                parseData1(jsonObject);
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The whole map becomes one JSON object, so "title" and "description" must be
            // top-level data keys.
            if (remoteMessage.getData().size() > 0) {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                parseData(jsonObject);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Reached only with an empty data map; the body itself must be JSON text, otherwise
            // nothing is shown.
            if (remoteMessage.getNotification() != null) {
                JSONObject jsonObject = new JSONObject(remoteMessage.getNotification().getBody());
                parseData(jsonObject);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs stored login data: with an empty Const.ldata entry the JSONObject constructor throws,
     * the catch prints it and no notification appears. The sender's userId serves as both
     * notification id and group, so a new message from that sender replaces its earlier
     * notification with the longer line list.
     */
    private void parseData1(JSONObject jsonObject) {
        try {

            MySharedPref ms = new MySharedPref();
            String data = ms.getData(getApplicationContext(), Const.ldata, "");
            JSONObject jsonUsr = new JSONObject(data);
            if (!userIdMain.equals(jsonObject.getString(Const.userId))) {
                list = new ArrayList<>();
            }

            // noti_type 1 and 2 open ChatScreen and 3 opens MainActivity; any other value shows
            // nothing, though userIdMain is still updated below.
            switch (jsonObject.getInt(Const.noti_type)) {

                case 1:
                    Intent intent = new Intent(getApplicationContext(), ChatScreen.class);
                    intent.putExtra(Const.userId, jsonObject.getString(Const.userId));
                    String curr_chat = new MySharedPref().getData(getApplicationContext(), Const.curr_chat, "");
                    // Skips the notification when the sender is the logged-in user or is the chat
                    // recorded in Const.curr_chat; the message is then not added to the list
                    // either.
                    if (!jsonObject.getString(Const.userId).equals(jsonUsr.getString("user_id")) && !jsonObject.getString(Const.userId).equals(curr_chat)) {
                        String msg = Const.getStrFrmBase64(jsonObject.getString(Const.description));
                        list.add(msg);
                        // Integer.parseInt requires a numeric userId; a non-numeric one throws
                        // into the catch, skipping the notification and the userIdMain update.
                        displayCustomNotification(Integer.parseInt(jsonObject.getString(Const.userId)), jsonObject.getString(Const.userId), intent,
                                jsonObject.getString(Const.title),
                                list, null, jsonObject.getString(Const.conv_id), jsonUsr.getString("user_id"));
                    }

                    break;
                case 2:
                    Intent intent1 = new Intent(getApplicationContext(), ChatScreen.class);
                    // The msg field is Base64-decoded and read as a ConvDto; its getTo value, not
                    // the sender id, picks the chat that ChatScreen opens.
                    ConvDto con_dt = new Gson().fromJson(Const.getStrFrmBase64(jsonObject.getString(Const.msg)), ConvDto.class);
                    intent1.putExtra(Const.userId, con_dt.getTo());
                    String msg = Const.getStrFrmBase64(jsonObject.getString(Const.description));
                    list.add(msg);
                    displayCustomNotification(Integer.parseInt(jsonObject.getString(Const.userId)), jsonObject.getString(Const.userId), intent1,
                            jsonObject.getString(Const.title),
                            list, null, jsonObject.getString(Const.conv_id), jsonUsr.getString("user_id"));

                    break;
                case 3:
                    Intent intentn = new Intent(getApplicationContext(), MainActivity.class);
                    msg = Const.getStrFrmBase64(jsonObject.getString(Const.description));
                    list.add(msg);
                    displayCustomNotification(Integer.parseInt(jsonObject.getString(Const.userId)), jsonObject.getString(Const.userId), intentn,
                            jsonObject.getString(Const.title),
                            list, null, jsonObject.getString(Const.conv_id), jsonUsr.getString("user_id"));

                    break;



            }

            userIdMain = jsonObject.getString(Const.userId);


        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        updateToken(token);
    }

    /**
     * Requires stored login data for user_id and type; without it the JSON parsing throws and
     * neither target is updated. The token is written to the Realtime Database under the user's
     * node before it is posted to the server, and both Volley listeners ignore the outcome.
     */
    private void updateToken(final String token) {
        try {

            String strUrl = Const.updateTokenUrl;


            Map<String, String> map = new HashMap<String, String>();

            MySharedPref ms = new MySharedPref();
            String data = ms.getData(getApplicationContext(), Const.ldata, "");
             String user_id = new JSONObject(data).getString("user_id");

            FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(user_id).child(Const.token).setValue(token);

            map.put("user_id", user_id);
            map.put("type", new JSONObject(data).getString("type"));
            map.put("device_token", token);

            ApiCall.makePost(MyFirebaseMessagingService.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String str_data) {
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
     * Builds its own one-line list, so these pushes never merge with the shared chat list.
     */
    private void parseData(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);

            System.out.println("sdg-------------" + jsonObject);
            List<String> list = new ArrayList<String>();
            String msg = jsonObject.getString("description");
            list.add(msg);
            // Const.getRandomNumberString is called separately for the id and for the group, and
            // its result must parse as an int or the catch skips the notification.
            displayCustomNotification(Integer.parseInt(Const.getRandomNumberString()), Const.getRandomNumberString(), intent,
                    jsonObject.getString("title"),
                    list, null, null, null);

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Both branches use n_id as the PendingIntent request code and as the notify id, so a repeated
     * id replaces the earlier notification and its tap target.
     */
    private void displayCustomNotification(int n_id, String group, Intent intent, String title,
                                                    List<String> messages, Bitmap myBitmap, String conv_id, String user_id) {
        try {
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);

            // Each message becomes one inbox line; the same messages joined with newlines form the
            // collapsed text.
            for (String str : messages) {
                inboxStyle.addLine(str);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                System.out.println("show--------3-------");
                if (mChannel == null) {
                    mChannel = new NotificationChannel
                            (getString(R.string.app_name), title, NotificationManager.IMPORTANCE_HIGH);
                    // Configure the notification channel.
                    mChannel.setDescription(getString(R.string.messages));
                    // Channel and builder sound are both null; the audible cue comes from
                    // Const.playNotificationSound at the end.
                    mChannel.setSound(null, null);
                    mChannel.setShowBadge(true);
                    mChannel.enableVibration(false);
                    mNotifyMgr.createNotificationChannel(mChannel);
                }
                NotificationCompat.Builder bld = new NotificationCompat.Builder(MyFirebaseMessagingService.this, getString(R.string.app_name));

                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to
                // the top instead of stacking another, and FLAG_ONE_SHOT lets the PendingIntent
                // fire once.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, n_id, intent, PendingIntent.FLAG_ONE_SHOT);

                bld.setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(title)
                        .setContentText(TextUtils.join("\n", messages))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(inboxStyle)
                        .setSound(null)
                        .setAutoCancel(true)
                        .setGroup(group)
                        .setGroupSummary(true)
                        .setContentIntent(resultPendingIntent);

                mNotifyMgr.notify(n_id, bld.build());

                System.out.println("show--------4-------");
            } else {

                // Below O the inbox style is not used. A tap opens the passed intent, and n_id
                // replaces the sender's previous notification.
                System.out.println("show--------1-------");
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentIntent(PendingIntent.getActivity(this, n_id, intent, 0));
                builder.setSmallIcon(R.drawable.app_icon);
                builder.setContentText(TextUtils.join("\n", messages));
                builder.setContentTitle(title);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                Notification notification = builder.build();
                notificationManager.notify(n_id, notification);
                System.out.println("show--------2-------");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try, so the sound plays even when building or posting the notification
        // threw; conv_id and user_id are null for parseData pushes.
        Const.playNotificationSound(getApplicationContext(), R.raw.notification, conv_id, user_id);


    }
}
