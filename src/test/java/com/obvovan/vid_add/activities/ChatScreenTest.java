/*
 * Drives the chat screen under Robolectric as two signed-in users who share one conversation. It
 * checks what each action writes to the Firebase chat, conversation and user tables, and what the
 * stub backend records for pushes, storage, memberships and calls. Setup writes both user rows and
 * a mirrored conversation row under each user. Each test then opens ChatScreen through controller,
 * which stores the acting login before it builds the activity for the other user's id. Helpers
 * such as send, menu, pick and touch act as the user, messages and status read results back, and
 * waitFor polls where results come asynchronously.
 */
package com.obvovan.vid_add.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrinix.video.editor.emoji_lib.emoji.Emojicon;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.ImagePickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;
import com.mesibo.calls.MesiboCall;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.DnTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import stubs.backend.Backend;

/** Chat and calls between two stored logins, a and b, who share one conversation. */
public class ChatScreenTest extends TestBase {
    /**
     * The Robolectric application, used as the context for the stored login, the screen intents
     * and the picker's cache file.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The two stored logins returned by signIn: a is Asha and b is Ravi, and their user_id fields
     * key every table path below.
     */
    JSONObject a, b;
    /**
     * A single key pushed under conv_tbl and reused for both users' conversation rows, so either
     * side's row is read with the same id.
     */
    String convId;

    /** Two users in user_tbl (as BgProcess.pushUpToFrb and the token update write them) and the
     *  conversation that accepting a request creates under both, with one key. */
    @Before
    public void twoUsersWithConversation() throws Exception {
        a = signIn("Asha", "+919800000001");
        b = signIn("Ravi", "+919800000002");
        for (JSONObject u : new JSONObject[]{a, b}) {
            // A status of "1" shows the user as online, which headerShowsTheOtherUserLive later
            // sets to "0". The token is what sendReceiveAndRead expects as the push's only
            // registration id.
            ref(Const.user_tbl, id(u)).setValue(Map.of(Const.userId, id(u), "name", u.getString("name"),
                    "about", "About " + u.getString("name"), Const.images, "", Const.status, "1", Const.token, "token-" + id(u)));
        }
        convId = ref(Const.conv_tbl).push().getKey();
        // Writes the row twice with from and to swapped, so blocked, muted and bg_image belong to
        // each user; the block, mute and background tests check this by reading one side only.
        for (JSONObject[] p : new JSONObject[][]{{a, b}, {b, a}}) {
            ref(Const.conv_tbl, id(p[0]), convId).setValue(Map.of("conv_id", convId, "title", "Asha and Ravi", "bg_image", "",
                    "from", id(p[0]), Const.to, id(p[1]), Const.blocked, false, "muted", false, Const.datetime, 1L));
        }
        grantPermissions();
    }

    /**
     * Reads the id as a string; it keys every table path and every intent extra in these tests.
     */
    static String id(JSONObject u) {
        return u.optString("user_id");
    }

    /**
     * Joins the parts with "/" into one path; for example, ref(chat_tbl, id(a), id(b)) addresses
     * a's copy of the chat with b.
     */
    static DatabaseReference ref(String... path) {
        return FirebaseDatabase.getInstance().getReference(String.join("/", path));
    }

    /**
     * Returns the messages in owner's copy of the chat with other, or an empty list when no such
     * node exists yet, so size checks give 0 rather than a cast on null.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> messages(JSONObject owner, JSONObject other) {
        Object v = fbValue(Const.chat_tbl, id(owner), id(other));
        // Tests read this list by position, with index 0 as the date row, so they depend on the
        // order in which the returned map yields its values.
        return v == null ? new ArrayList<>() : new ArrayList<>(((Map<String, Map<String, Object>>) v).values());
    }

    /** Opens the chat with other as the stored login me, as a conversation row does. */
    static ChatScreen open(JSONObject me, JSONObject other) throws Exception {
        // By the time the screen is returned, setup has run the full create, start and resume
        // sequence and the header has loaded.
        return controller(me, other).get();
    }

    /** The same, for a screen the test then pauses and resumes. */
    static ActivityController<ChatScreen> controller(JSONObject me, JSONObject other) throws Exception {
        // The screen reads the acting user from this stored login, so it must be written before
        // the activity is built. Each open on the same device switches the user this way.
        new MySharedPref().saveData(app(), Const.ldata, me.toString());
        ActivityController<ChatScreen> c = Robolectric.buildActivity(ChatScreen.class, new Intent(app(), ChatScreen.class).putExtra(Const.userId, id(other))).setup();
        // Waits until the header shows the other user's name, which means the screen has loaded
        // that user's row.
        waitFor(() -> ((TextView) c.get().findViewById(R.id.txt1)).getText().length() > 0);
        return c;
    }

    static void send(ChatScreen s, String text) {
        // Types into the message box and taps the control labelled Send. A blank text writes
        // nothing, as sendReceiveAndRead checks.
        type(s, R.id.msg_et, text);
        tap(s, "Send");
    }

    /**
     * Counts adapter items rather than laid-out children, so date rows and off-screen messages are
     * included.
     */
    static int rows(ChatScreen s) {
        return ((RecyclerView) s.findViewById(R.id.lv1)).getAdapter().getItemCount();
    }

    /** Opens the button's popup menu and picks the item, as the user does. */
    static void menu(ChatScreen s, String button, int item) {
        tap(s, button);
        choose(item);
    }

    static void choose(int item) {
        // Takes the most recently shown popup, so each call must follow the tap that opened the
        // wanted menu.
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
        // as a tap on an item closes the menu
        m.dismiss();
        // Runs the work posted to the main thread, so whatever the item started is done before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button until the screen's answers (from the backend) make the wanted outcome. */
    static void pressUntil(ChatScreen s, String button, java.util.function.BooleanSupplier outcome) {
        // Each poll taps again and then checks the outcome. A single tap may be handled before the
        // backend's reply has reached the screen.
        waitFor(() -> {
            tap(s, button);
            return outcome.getAsBoolean();
        });
    }

    /** Answers the image picker that the screen opened with a picked file. */
    static File pick(Activity s, String name) throws Exception {
        return pick(s, name, 8);
    }

    /** The same, with a square picture of the given side. */
    static File pick(Activity s, String name, int side) throws Exception {
        // Consumes the pending started-for-result request, so each pick answers the picker opened
        // by the preceding Attach or background choice.
        Intent req = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickActivity.class.getName(), req.getComponent().getClassName());
        File f = new File(app().getCacheDir(), name);
        // Writes a real PNG of side by side pixels, 8x8 by default and 16x16 for the resend, so
        // the uploaded bytes can be compared with the stored copy.
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", f);
        ArrayList<ImageFile> l = new ArrayList<>(List.of(new ImageFile(f.getPath(), name, f.length(), 0)));
        // Delivers RESULT_OK with a one-file list under the picker's result key, as if the user
        // had chosen this file.
        shadowOf(s).receiveResult(req, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickImage", l));
        return f;
    }

    static void touch(View v, int action) {
        // Only the action varies; the times, coordinates and meta state are all zero.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        // Idles the main looper so the dialog and timers the press starts get to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A read message from other in owner's copy of the chat; returns its id. */
    static String received(JSONObject owner, JSONObject other, String type, String msg) {
        // Builds the message as a ChatDto, so the screen reads it as it reads any stored message.
        ChatDto c = new ChatDto();
        // A fresh push key serves as both the message id and its path key, so a test can address
        // one message later by the returned id.
        c.setMsgId(ref(Const.chat_tbl).push().getKey());
        c.setMsg(msg);
        c.setMsg_type(type);
        c.setMsg_file("");
        c.setStatus(MsgStDto.read);
        c.setSenderId(id(other));
        c.setTime(System.currentTimeMillis());
        ref(Const.chat_tbl, id(owner), id(other), c.getMsgId()).setValue(c);
        return c.getMsgId();
    }

    static Object status(JSONObject owner, JSONObject other, int i) {
        // The i-th entry of owner's copy, in the order messages returns; for example, index 1 is
        // the first message after the date row.
        return messages(owner, other).get(i).get(Const.status);
    }

    @Test
    public void sendReceiveAndRead() throws Exception {
        ChatScreen sb = open(b, a);
        // A blank message is refused: the error shows on the box and nothing is written.
        send(sb, " ");
        assertEquals(sb.getString(R.string.plz_enter) + " " + sb.getString(R.string.message),
                ((EditText) sb.findViewById(R.id.msg_et)).getError().toString());
        assertEquals(0, messages(b, a).size());

        send(sb, "Hello Asha");
        runServices();
        // both copies: a date row first on a new day, then the pending text
        for (List<Map<String, Object>> l : List.of(messages(b, a), messages(a, b))) {
            assertEquals(2, l.size());
            assertEquals(MsgStDto.timestamp, l.get(0).get("msg_type"));
            // Message text is stored base64-encoded, so it is decoded before comparing.
            assertEquals("Hello Asha", Const.getStrFrmBase64((String) l.get(1).get("msg")));
            assertEquals(MsgStDto.pending, l.get(1).get(Const.status));
        }
        // Sending moves the datetime of both conversation rows past the 1L written in setup.
        assertTrue((Long) fbValue(Const.conv_tbl, id(a), convId, Const.datetime) > 1L);
        assertTrue((Long) fbValue(Const.conv_tbl, id(b), convId, Const.datetime) > 1L);
        // Exactly one push goes out, to a's token only, with noti_type 1. Its my_data carries the
        // sender's id and name, the encoded text and the conversation id.
        waitFor(() -> Backend.sentPushes.size() == 1);
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) Backend.sentPushes.get(0).get("data")).get("my_data");
        assertEquals(List.of("token-" + id(a)), Backend.sentPushes.get(0).get("registration_ids"));
        assertEquals(1L, ((Number) data.get(Const.noti_type)).longValue());
        assertEquals(List.of(id(b), "Ravi", Const.getBase64("Hello Asha"), convId),
                List.of(data.get(Const.userId), data.get(Const.title), data.get(Const.description), data.get(Const.conv_id)));

        // Opening the chat as a shows both stored rows, and a's reading then marks the text read
        // in both copies.
        ActivityController<ChatScreen> ca = controller(a, b);
        ChatScreen sa = ca.get();
        assertEquals(2, rows(sa));
        runServices();
        waitFor(() -> MsgStDto.read.equals(status(a, b, 1)) && MsgStDto.read.equals(status(b, a, 1)));

        // the next message arrives live, on the same day: no second date row
        send(sb, "Are you there?");
        // Reaching 3 rows means a's open screen got the message through its live listener, without
        // reopening.
        waitFor(() -> rows(sa) == 3);
        runServices();
        waitFor(() -> MsgStDto.read.equals(status(b, a, 2)));

        // one more message redraws the list once, however many came before
        int[] redraws = {0};
        ((RecyclerView) sa.findViewById(R.id.lv1)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // The observer counts whole-list changes. Exactly one for this message means the list is
        // not redrawn once for each earlier message.
        send(sb, "Still there?");
        waitFor(() -> rows(sa) == 4);
        assertEquals(1, redraws[0]);

        // messages that come while the screen is paused show when it resumes
        ca.pause();
        send(sb, "One");
        send(sb, "Two");
        // While paused, the list stays at 4 rows although both new messages are stored.
        assertEquals(4, rows(sa));
        ca.resume();
        // On resume both arrive together: 4 + 2 = 6 rows.
        waitFor(() -> rows(sa) == 6);
    }

    @Test
    public void headerShowsTheOtherUserLive() throws Exception {
        ChatScreen sa = open(a, b);
        TextView about = sa.findViewById(R.id.txt2);
        assertEquals("Ravi", text(sa, R.id.txt1));
        assertEquals("About Ravi", about.getText().toString());
        View dot = sa.findViewById(R.id.online_rl);
        // The dot is tinted green while b's status is the "1" written in setup, and turns gray
        // once it is set to "0".
        assertEquals(sa.getResources().getColor(R.color.green), ViewCompat.getBackgroundTintList(dot).getDefaultColor());
        ref(Const.user_tbl, id(b), Const.status).setValue("0");
        waitFor(() -> ViewCompat.getBackgroundTintList(dot).getDefaultColor() == sa.getResources().getColor(R.color.gry));

        ChatScreen sb = open(b, a);
        EditText box = sb.findViewById(R.id.msg_et);
        // When b types in its box, a's header replaces the about line with the typing text;
        // clearing the box restores it.
        box.setText("Hi");
        waitFor(() -> about.getText().toString().equals(sa.getString(R.string.typing)));
        box.setText("");
        waitFor(() -> about.getText().toString().equals("About Ravi"));

        // Tapping the avatar opens UserProfile with b's id as the extra.
        click(sa, R.id.imv);
        Intent i = started();
        assertEquals(UserProfile.class.getName(), i.getComponent().getClassName());
        assertEquals(id(b), i.getStringExtra(Const.userId));
    }

    @Test
    public void onlyTheBlockerUnblocksAndMuteStaysOwn() throws Exception {
        ChatScreen sa = open(a, b), sb = open(b, a);
        // a blocks from the More menu. Both screens then show the block bar and hide the input
        // area, each with its own wording.
        menu(sa, "More", R.id.block);
        waitFor(() -> sb.findViewById(R.id.block_rl).getVisibility() == View.VISIBLE
                && sa.findViewById(R.id.block_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sa.findViewById(R.id.bottom1).getVisibility());
        assertEquals(View.GONE, sb.findViewById(R.id.bottom1).getVisibility());
        assertEquals(sa.getString(R.string.block_msg), text(sa, R.id.block_txt));
        assertEquals(sb.getString(R.string.block_msg1) + " Asha", text(sb, R.id.block_txt));
        // the blocked side is offered no unblock
        tap(sb, "More");
        // b's menu still offers block rather than unblock, because only the side that blocked can
        // lift it.
        assertEquals(sb.getString(R.string.block), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.block).getTitle());

        // The same menu item on a's side now unblocks, which restores both input areas and clears
        // the blocked flag on b's row.
        menu(sa, "More", R.id.block);
        waitFor(() -> sb.findViewById(R.id.bottom1).getVisibility() == View.VISIBLE
                && sa.findViewById(R.id.bottom1).getVisibility() == View.VISIBLE);
        assertEquals(false, fbValue(Const.conv_tbl, id(b), convId, Const.blocked));

        // Mute is written to a's row only; b's row keeps false.
        menu(sa, "More", R.id.mute);
        assertEquals(true, fbValue(Const.conv_tbl, id(a), convId, "muted"));
        assertEquals(false, fbValue(Const.conv_tbl, id(b), convId, "muted"));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void imageAttachmentUploadsAndTheReceiverViewsAndDownloadsIt() throws Exception {
        ChatScreen sb = open(b, a);
        // Waits for b's copy to hold the date row and the image, and for a's copy to name a stored
        // file ending in the picked name.
        menu(sb, "Attach", R.id.image);
        File f = pick(sb, "pic.png");
        waitFor(() -> messages(b, a).size() == 2 && String.valueOf(messages(a, b).get(1).get("msg_file")).endsWith("pic.png"));
        String name = (String) messages(a, b).get(1).get("msg_file");
        assertEquals(name, messages(b, a).get(1).get("msg_file"));
        assertEquals(MsgStDto.image, messages(a, b).get(1).get("msg_type"));
        byte[] pic = Files.readAllBytes(f.toPath());
        // The bytes stored under files/ plus the file name match the picked file exactly.
        assertArrayEquals(pic, Backend.storage.get("files/" + name));

        // the receiver's device holds no copy until it downloads one
        assertTrue(new File(DnTask.getMyDir(Const.imagePath), name).delete());
        ChatScreen sa = open(a, b);
        RecyclerView list = sa.findViewById(R.id.lv1);
        // Adapter position 1 is the image, after the date row at position 0.
        View row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl1);
        row.performClick();
        choose(R.id.download);
        ShadowDownloadManager dm = shadowOf((DownloadManager) sa.getSystemService(Context.DOWNLOAD_SERVICE));
        // Download enqueues one request, from the storage URL to the image folder under the same
        // name.
        waitFor(() -> dm.getRequestCount() == 1);
        DownloadManager.Request r = dm.getRequest(0);
        assertTrue(shadowOf(r).getUri().toString().endsWith("storage/files/" + name));
        assertTrue(shadowOf(r).getDestination().getPath().endsWith(Const.imagePath + "/" + name));

        // the download manager's work: the file lands where the request said, then view opens it
        Files.copy(f.toPath(), new File(shadowOf(r).getDestination().getPath()).toPath());
        // With the file present, View opens a chooser that wraps an ACTION_VIEW intent for a
        // content URI.
        row.performClick();
        choose(R.id.view);
        Intent chooser = shadowOf(sa).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // another picture of the same name, sent back, leaves the first one as it was
        menu(sa, "Attach", R.id.image);
        // The 16-pixel picture has different bytes, so the first stored file still holding the old
        // bytes shows the resend was stored under its own name.
        pick(sa, "pic.png", 16);
        waitFor(() -> messages(a, b).size() == 3 && String.valueOf(messages(a, b).get(2).get("msg_file")).endsWith("pic.png"));
        assertArrayEquals(pic, Backend.storage.get("files/" + name));
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void menusAndAttachmentsWorkWithoutAConversationRecord() throws Exception {
        // Removes every conversation row, so the screen has no row to read mute or block from.
        ref(Const.conv_tbl).setValue(null);
        ChatScreen sb = open(b, a);
        tap(sb, "More");
        // With no conversation row, the menu offers mute.
        assertEquals(sb.getString(R.string.mute), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.mute).getTitle());
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        menu(sb, "Attach", R.id.image);
        pick(sb, "pic.png");
        waitFor(() -> messages(a, b).size() == 2 && String.valueOf(messages(a, b).get(1).get("msg_file")).endsWith("pic.png"));
        runServices();
        // The push still goes to a's token, so sending does not need the conversation row.
        waitFor(() -> Backend.sentPushes.size() == 1);
        assertEquals(List.of("token-" + id(a)), Backend.sentPushes.get(0).get("registration_ids"));
    }

    /**
     * Returns the drawable resource the tick view was created from: tick_single while a message is
     * pending, double_tick once it is read.
     */
    static int tick(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.tick)).getDrawable()).getCreatedFromResId();
    }

    /** Each new message makes the list rebind its rows; a row then hears only its own message. While
     *  the screen is paused the list is not redrawn, so a row keeps what its listeners wrote. */
    @Test
    public void reboundRowsShowOnlyTheirOwnMessage() throws Exception {
        List<String> voices = new ArrayList<>();
        // Two voice notes from b come first, at adapter positions 0 and 1.
        for (int i = 0; i < 2; i++) {
            voices.add(received(a, b, MsgStDto.audio, ""));
        }
        ActivityController<ChatScreen> ca = controller(a, b);
        RecyclerView list = ca.get().findViewById(R.id.lv1);
        send(ca.get(), "m1");
        send(ca.get(), "m2");
        // the first voice note's upload ends; the second, still uploading, keeps its placeholder
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        ca.pause();
        // Only the first note's file changes, and the row bound to the second note must not pick
        // it up.
        ref(Const.chat_tbl, id(a), id(b), voices.get(0), Const.msg_file).setValue("first.3gp");
        waitFor(() -> true);
        // The second row keeps its placeholder text.
        assertEquals("********", text(second, R.id.audio_txt));
        ca.resume();

        // b reads m1; m2 and m3, still pending, keep their single tick
        send(ca.get(), "m3");
        // Positions 2 to 4 hold m1 to m3, after the two voice notes.
        View m1 = list.findViewHolderForAdapterPosition(2).itemView, m2 = list.findViewHolderForAdapterPosition(3).itemView,
                m3 = list.findViewHolderForAdapterPosition(4).itemView;
        ca.pause();
        // Finds m1's id by decoding the text of each message.
        String id1 = messages(a, b).stream().filter(m -> "m1".equals(Const.getStrFrmBase64((String) m.get("msg")))).findFirst().get().get("msgId").toString();
        ref(Const.chat_tbl, id(a), id(b), id1, Const.status).setValue(MsgStDto.read);
        // Only m1's row switches to the double tick.
        waitFor(() -> tick(m1) == R.drawable.double_tick);
        assertEquals(R.drawable.tick_single, tick(m2));
        assertEquals(R.drawable.tick_single, tick(m3));
    }

    /** Robolectric's image decoder lacks the SDK 31+ file entry that ImageView.setImageURI takes. */
    @Implements(value = ImageDecoder.class, minSdk = 31, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the descriptor in a FileInputStream and passes it to the stream-based decoder with
         * a 4096-byte read buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) throws IOException {
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], animated, src);
        }
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void chatBackgroundUploadsAndShows() throws Exception {
        ChatScreen sa = open(a, b);
        menu(sa, "More", R.id.bg_image);
        pick(sa, "bg.png");
        // The background shows right after the pick, before the upload is confirmed.
        assertNotNull(((ImageView) sa.findViewById(R.id.chat_bg)).getDrawable());
        // a's bg_image ends with the picked name, and that name is a key in the backend's storage.
        waitFor(() -> String.valueOf(fbValue(Const.conv_tbl, id(a), convId, "bg_image")).endsWith("bg.png"));
        assertNotNull(Backend.storage.get("files/" + fbValue(Const.conv_tbl, id(a), convId, "bg_image")));
        // b's row keeps the value written in setup, so the background applies to one user only.
        assertEquals("", fbValue(Const.conv_tbl, id(b), convId, "bg_image"));
    }

    @Test
    public void voiceNoteOfTwoSecondsIsSentShorterOnesDropped() throws Exception {
        ChatScreen sa = open(a, b);
        View mic = sa.findViewById(R.id.mice_icon);
        // A press released at once is too short, and nothing is sent.
        touch(mic, MotionEvent.ACTION_DOWN);
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(0, messages(a, b).size());

        touch(mic, MotionEvent.ACTION_DOWN);
        // The countdown text is in the latest dialog, which the press opened.
        TextView clock = ShadowDialog.getLatestDialog().findViewById(R.id.text1);
        // "00:58" shows on the third tick, after two whole seconds were counted
        waitFor(() -> clock.getText().toString().equals("00:58"));
        touch(mic, MotionEvent.ACTION_UP);
        // Released after two seconds, the note is uploaded as a .3gp file and sent as an audio
        // message.
        waitFor(() -> messages(b, a).size() == 2 && String.valueOf(messages(b, a).get(1).get("msg_file")).endsWith(".3gp"));
        assertEquals(MsgStDto.audio, messages(b, a).get(1).get("msg_type"));
        assertTrue(Backend.storage.containsKey("files/" + messages(b, a).get(1).get("msg_file")));
    }

    @Test
    public void olderPagesLoadOnPull() throws Exception {
        // Stores limit1 + 5 messages. The first page shows limit1 of them, and one pull adds the
        // other 5.
        for (int i = 0; i < Const.limit1 + 5; i++) {
            received(a, b, MsgStDto.text, Const.getBase64("m" + i));
        }
        ChatScreen sa = open(a, b);
        waitFor(() -> rows(sa) == Const.limit1);
        // Invokes the layout's private listener field directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(sa.findViewById(R.id.swipe1), "mListener").onRefresh();
        assertEquals(Const.limit1 + 5, rows(sa));
    }

    @Test
    public void emojiPickedInThePopupGoesIntoTheBox() throws Exception {
        ChatScreen sa = open(a, b);
        EditText box = sa.findViewById(R.id.msg_et);
        box.setText("Hi ");
        // The cursor sits at index 3, the end of "Hi ", where the emoji must be inserted.
        box.setSelection(3);
        click(sa, R.id.smile_icon);
        // Reads the screen's popup field to reach the emoji grid it shows.
        GridView grid = ReflectionHelpers.<PopupWindow>getField(sa, "popup").getContentView().findViewById(R.id.emoji_grid);
        // Grid position 1 inserts Emojicon.PEOPLE[1] at the cursor.
        grid.performItemClick(null, 1, 1);
        assertEquals("Hi " + Emojicon.PEOPLE[1].getEmoji(), box.getText().toString());
    }

    @Test
    public void callsNeedAValidMembershipOnBothSides() throws Exception {
        // placedCalls is static and outlives each test, so it is cleared first.
        MesiboCall.placedCalls.clear();
        // Neither user has a membership, so Call shows a dialog that leads to MembershipActivity.
        tap(open(a, b), "Call");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ok();
        assertEquals(MembershipActivity.class.getName(), nextStarted());

        // the other side's membership ran out
        member(a, 0);
        member(b, 40);
        // a's membership is fresh but b's is 40 days old, so the call is refused with a toast. The
        // tap repeats until the membership answers reach the screen.
        pressUntil(open(a, b), "Call", () -> ShadowToast.showedToast("You can call only premium member like you."));

        member(b, 0);
        ChatScreen sa = open(a, b);
        // Waits until the backend has one recorded call-user lookup, then taps until the call-type
        // menu appears.
        waitFor(() -> Backend.callUsers.size() == 1);
        pressUntil(sa, "Call", () -> ShadowPopupMenu.getLatestPopupMenu() != null);
        choose(R.id.video);
        // The video item places one call to b, and the backend then logs it with both ids and the
        // video type.
        assertEquals(List.of("video " + id(b)), MesiboCall.placedCalls);
        runServices();
        waitFor(() -> Backend.callLogs.size() == 1);
        assertEquals(id(a), Backend.callLogs.get(0).get("call_from"));
        assertEquals(id(b), Backend.callLogs.get(0).get("call_to"));
        assertEquals(Const.video, Backend.callLogs.get(0).get("call_type"));
    }

    /** Test code alone marks a membership paid: a row bought the given days ago. */
    static void member(JSONObject u, int daysAgo) {
        // Formats in UTC with a fixed locale, so the datetime string does not depend on the
        // machine's zone or language.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Locks Backend.class, the same lock FollowScreenTest takes around Backend.users, so this
        // add does not overlap other code holding that lock.
        synchronized (Backend.class) {
            // daysAgo * 86400000L is computed as a long; 40 days gives 3,456,000,000 ms, which
            // would overflow an int for anything past about 24 days.
            Backend.memberships.add(Map.of("pur_user_id", id(u), "pur_mem_id", "1",
                    "datetime", f.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L))));
        }
    }
}
