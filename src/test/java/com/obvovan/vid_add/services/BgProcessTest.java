package com.obvovan.vid_add.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.other.Const;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.Backend;

public class BgProcessTest extends TestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the service intent the app's last BgProcess call started, as the platform would. */
    public static void runStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(BgProcess.class, i).create().handleIntent();
    }

    /** Reads a Firebase location through a value listener. */
    public static Object fbValue(String path) {
        Object[] v = new Object[1];
        boolean[] got = {false};
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener l = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                v[0] = s.getValue();
                got[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        };
        ref.addValueEventListener(l);
        waitFor(() -> got[0]);
        ref.removeEventListener(l);
        return v[0];
    }

    @Test
    public void pushUserUpdateWritesTheUserToUserTable() throws Exception {
        JSONObject me = signIn("Asha", "+919800000001");
        BgProcess.pushUserUpdate(app);
        runStarted();
        Map<?, ?> u = (Map<?, ?>) fbValue(Const.user_tbl + "/" + me.getString("user_id"));
        assertEquals(me.getString("user_id"), u.get(Const.userId));
        assertEquals("Asha", u.get("name"));
        assertEquals("+919800000001", u.get("mobile"));
        assertEquals("25", u.get("age"));
        assertEquals(Const.male, u.get("gender"));
        // No address yet: the default about text.
        assertEquals(app.getString(R.string.hello_chat_msg), u.get("about"));
        assertTrue(u.containsKey(Const.datetime));
    }

    @Test
    public void sendNotificationPostsToTheReceiversToken() throws Exception {
        JSONObject me = signIn("Asha", "+919800000001");
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child("42").child(Const.token).setValue("tok42");
        BgProcess.sendNotification(app, "42", Const.getBase64("{}"), "Asha", Const.getBase64("hi"), 1, "c1");
        runStarted();
        // The stand-in records a push only when the Authorization key matches noti_key.
        waitFor(() -> Backend.sentPushes.size() == 1);
        Map<?, ?> push = Backend.sentPushes.get(0);
        assertEquals(Arrays.asList("tok42"), push.get("registration_ids"));
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) push.get("data")).get("my_data");
        assertEquals(1, ((Number) data.get(Const.noti_type)).intValue());
        assertEquals(me.getString("user_id"), data.get(Const.userId));
        assertEquals("Asha", data.get(Const.title));
        assertEquals(Const.getBase64("hi"), data.get(Const.description));
        assertEquals("c1", data.get(Const.conv_id));
    }

    @Test
    public void makeReadMarksBothCopiesRead() {
        DatabaseReference chats = FirebaseDatabase.getInstance().getReference(Const.chat_tbl);
        chats.child("1").child("2").child("m1").child(Const.status).setValue(MsgStDto.pending);
        chats.child("2").child("1").child("m1").child(Const.status).setValue(MsgStDto.pending);
        BgProcess.makeRead(app, "[{\"msgId\":\"m1\"}]", "1", "2");
        runStarted();
        assertEquals(MsgStDto.read, fbValue(Const.chat_tbl + "/1/2/m1/" + Const.status));
        assertEquals(MsgStDto.read, fbValue(Const.chat_tbl + "/2/1/m1/" + Const.status));
    }

    @Test
    public void backendActionsStoreTheirEffect() throws Exception {
        JSONObject me = signIn("Asha", "+919800000001");
        String id = me.getString("user_id");
        Backend.videos.add(new HashMap<>(Map.of("video_id", "v1", "vid_user_id", id, "views", "0")));
        Backend.videos.add(new HashMap<>(Map.of("video_id", "v2", "vid_user_id", id, "views", "0")));

        BgProcess.addCallLog(app, id, "7", Const.video);
        runStarted();
        waitFor(() -> Backend.callLogs.size() == 1);
        assertEquals(id, Backend.callLogs.get(0).get("call_from"));
        assertEquals("7", Backend.callLogs.get(0).get("call_to"));
        assertEquals(Const.video, Backend.callLogs.get(0).get("call_type"));

        BgProcess.AddView(app, "v2");
        runStarted();
        waitFor(() -> "1".equals(Backend.videos.get(1).get("views")));

        BgProcess.delVid(app, "v1");
        runStarted();
        waitFor(() -> Backend.videos.size() == 1 && "v2".equals(Backend.videos.get(0).get("video_id")));

        // The daily reward (type 3) is credited and the balance badge is told to refresh.
        BgProcess.addBalance(app, "3");
        runStarted();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Const.updateBalance.equals(i.getAction())));
        assertEquals(Backend.adSettings.get("daily_points"), Backend.users.get(id).get("balance"));
        assertEquals(1, Backend.transactions.size());
    }
}
