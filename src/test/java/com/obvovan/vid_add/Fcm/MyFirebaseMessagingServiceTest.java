/*
 * Tests MyFirebaseMessagingService with a signed-in user. push() builds the my_data JSON, with the
 * description and message in base64, and delivers it to the service. signInAndStart() creates the
 * service, so every test calls it before push(). Chat, accept and request payloads post under the
 * sender's id, and the tap intents are read from them. The tests also cover a payload with no
 * my_data, chats that must not notify, and token storage in Firebase and on the backend.
 */
package com.obvovan.vid_add.Fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.ChatScreen;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import stubs.backend.Backend;

public class MyFirebaseMessagingServiceTest extends TestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Null until signInAndStart() runs; push() and onNewToken need it.
     */
    private MyFirebaseMessagingService service;

    /** Delivers a payload as BgProcess sends it: the fields in my_data. */
    private void push(int type, String from, String title, String text, String msg) throws Exception {
        // conv_id is always sent empty here.
        JSONObject d = new JSONObject().put(Const.noti_type, type).put(Const.userId, from).put(Const.title, title)
                .put(Const.description, Const.getBase64(text)).put(Const.msg, Const.getBase64(msg)).put(Const.conv_id, "");
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "ssdn").addData("my_data", d.toString()).build());
    }

    /** The screen a tap opens. */
    private Intent target(Notification n) {
        // The intent saved inside the notification's PendingIntent is the screen that a tap would
        // open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private String signInAndStart() throws Exception {
        String me = signIn("Asha", "+919800000001").getString("user_id");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        return me;
    }

    @Test
    public void eachPayloadTypeShowsItsNotification() throws Exception {
        signInAndStart();
        push(1, "7", "Ravi", "hi", "{}");
        push(1, "7", "Ravi", "how are you", "{}");
        // Type 1 posts under the sender's id, 7 here.
        Notification chat = notes.getNotification(7);
        assertEquals("Ravi", chat.extras.getString(Notification.EXTRA_TITLE));
        // Lines from the same sender build up in one notification.
        assertEquals(Arrays.asList("hi", "how are you"), Arrays.asList(chat.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertEquals(ChatScreen.class.getName(), target(chat).getComponent().getClassName());
        assertEquals("7", target(chat).getStringExtra(Const.userId));

        ConvDto conv = new ConvDto();
        conv.setTo("8");
        // For type 2, msg carries a ConvDto as JSON, addressed to user 8.
        push(2, "8", "Mira", "Mira has accepted your like", new Gson().toJson(conv));
        Notification accepted = notes.getNotification(8);
        assertEquals("Mira has accepted your like", accepted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ChatScreen.class.getName(), target(accepted).getComponent().getClassName());
        assertEquals("8", target(accepted).getStringExtra(Const.userId));

        push(3, "9", "Kiran", "Kiran has sent you chat request", "{}");
        Notification request = notes.getNotification(9);
        assertEquals("Kiran has sent you chat request", request.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A type 3 request opens MainActivity, not a chat.
        assertEquals(MainActivity.class.getName(), target(request).getComponent().getClassName());

        // Without my_data, the title and description are read from top-level keys and shown as
        // plain text.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData(Const.title, "News").addData(Const.description, "New videos").build());
        // Its id is a random number, so it is found by its title, not by its place in the list.
        assertEquals(4, notes.size());
        Notification plain = notes.getAllNotifications().stream()
                .filter(n -> "News".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("New videos", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), target(plain).getComponent().getClassName());
    }

    @Test
    public void noChatNotificationFromSelfOrForTheOpenChat() throws Exception {
        // The sender is the signed-in user, so nothing is shown.
        push(1, signInAndStart(), "Asha", "note to self", "{}");
        // Marks the chat with user 7 as the open one, so user 7's message must be silent too.
        new MySharedPref().saveData(app, Const.curr_chat, "7");
        push(1, "7", "Ravi", "hi", "{}");
        assertEquals(0, notes.size());
    }

    @Test
    public void newTokenIsStoredInUserTableAndOnBackend() throws Exception {
        String me = signInAndStart();
        service.onNewToken("tok-1");
        // The token is written under the user's own node in the user table.
        assertEquals("tok-1", fbValue(Const.user_tbl + "/" + me + "/" + Const.token));
        // The backend's copy is updated asynchronously, so the test polls for it.
        waitFor(() -> "tok-1".equals(Backend.users.get(me).get("device_token")));
    }
}
