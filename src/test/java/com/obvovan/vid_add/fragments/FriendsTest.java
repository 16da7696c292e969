package com.obvovan.vid_add.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jalrinix.video.editor.other.MySharedPref;
import com.obvovan.vid_add.Fcm.MyFirebaseMessagingService;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.activities.MembershipActivity;
import com.obvovan.vid_add.dto.LikeDto;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.obvovan.vid_add.swipe_dt.SwipeStack;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.Backend;

public class FriendsTest extends TestBase {
    private static final Map<String, String> logins = new HashMap<>();
    private SwipeStack stack;
    private ActivityController<MainActivity> main;
    private Friends friends;

    /** Signs a user in on this device; the app pushes the user and its token to user_tbl. Returns the user id. */
    public static String user(String name, String mobile) throws Exception {
        JSONObject login = signIn(name, mobile);
        String id = login.getString("user_id");
        logins.put(id, login.toString());
        BgProcess.pushUserUpdate(RuntimeEnvironment.getApplication());
        runServices();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-" + id);
        // the presence MainActivity leaves behind on that device
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(id).child(Const.status).setValue("0");
        return id;
    }

    /** Makes a user who signed in earlier the stored login again. */
    public static void login(String id) {
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.ldata, logins.get(id));
    }

    /** Runs the app's background work until the push sender got push number n; checks its receiver and type. */
    public static void assertPush(int n, String to, int type) {
        runServices();
        waitFor(() -> Backend.sentPushes.size() > n);
        Map<String, Object> push = Backend.sentPushes.get(n);
        assertEquals(Arrays.asList("tok-" + to), push.get("registration_ids"));
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) push.get("data")).get("my_data");
        assertEquals(type, ((Number) data.get(Const.noti_type)).intValue());
    }

    /** The only like stored under the user. */
    public static Map<?, ?> onlyLike(String to) {
        Map<?, ?> likes = (Map<?, ?>) fbValue(Const.like_tbl + "/" + to);
        assertEquals(1, likes.size());
        return (Map<?, ?>) likes.values().iterator().next();
    }

    /** Writes a pending like from one user to another, as the app does; returns its path. */
    public static String like(String from, String to) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(Const.like_tbl).child(to).push();
        ref.setValue(new LikeDto(ref.getKey(), from, null, Const.pending, to, Const.getUtcTime()));
        return Const.like_tbl + "/" + to + "/" + ref.getKey() + "/";
    }

    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        T f = fragment(a.getSupportFragmentManager(), cls);
        if (f == null) throw new AssertionError(cls + " not shown");
        return f;
    }

    /** The fragment of the class in the manager or among its fragments' pages, or null. */
    static <T extends Fragment> T fragment(FragmentManager m, Class<T> cls) {
        for (Fragment f : m.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T child = fragment(f.getChildFragmentManager(), cls);
            if (child != null) return child;
        }
        return null;
    }

    /** The page added to the screen as the system re-creates it, through its no-argument constructor. */
    public static <T extends Fragment> T recreated(FragmentActivity a, Class<T> cls) {
        T f = cls.cast(a.getSupportFragmentManager().getFragmentFactory().instantiate(cls.getClassLoader(), cls.getName()));
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private void openFriends() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        friends = fragment(main.get(), Friends.class);
        stack = friends.getView().findViewById(R.id.swipe_card);
    }

    private String topName() {
        waitFor(() -> true);
        View top = stack.getChildAt(stack.getChildCount() - 1);
        return top == null ? null : text(top, R.id.txt1);
    }

    /** Drags the top card half the stack's width to one side, as a finger does, and lets it fly out. */
    private void swipe(int dir) {
        long t = SystemClock.uptimeMillis();
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 2f;
        float[] xs = {x, x + dir * 20, x + dir * x / 2, x + dir * x};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
            stack.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipesSkipOrRequestAndAnEmptyStackReloads() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        String ann = user("Ann", "+919800000001");
        openFriends();
        assertEquals("Bob", topName());
        // a location and a pull arrive together: the users are read once more, with no card twice
        friends.setMy_location(new Location("gps"));
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(friends.getView().findViewById(R.id.swipe1), "mListener").onRefresh();
        assertEquals("Bob", topName());
        assertEquals(2, stack.getChildCount());
        user("Dan", "+919800000004");
        login(ann);
        // those reads ended: a user signing up later is not added to the stack
        assertEquals("Bob", topName());
        assertEquals(2, stack.getChildCount());

        swipe(-1);
        assertEquals("Cid", topName());
        ShadowToast.reset();
        swipe(1);
        // MainActivity's balance check may toast its verify prompt after the swipe's message
        assertTrue(ShadowToast.showedToast("Like Request Sent"));
        assertPush(0, cid, 3);
        Map<?, ?> like = onlyLike(cid);
        assertEquals(Arrays.asList(ann, cid, Const.pending), Arrays.asList(like.get("user_id1"), like.get("user_id2"), like.get(Const.like_status)));
        assertNull(fbValue(Const.like_tbl + "/" + bob));
        // the empty stack reloads the users not seen yet
        assertEquals("Dan", topName());
    }

    @Test
    public void noRequestWhereALikeExistsEitherWay() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        String ann = user("Ann", "+919800000001");
        like(bob, ann);
        like(ann, cid);
        openFriends();
        // the page as the system re-creates it shows the same cards
        SwipeStack again = recreated(main.get(), Friends.class).getView().findViewById(R.id.swipe_card);
        waitFor(() -> again.getChildCount() == 2);
        assertEquals("Bob", text(again.getChildAt(1), R.id.txt1));
        swipe(1);
        swipe(1);
        runServices();
        assertEquals(bob + "," + cid, new MySharedPref().getData(RuntimeEnvironment.getApplication(), Const.view_his, ""));
        onlyLike(ann);
        onlyLike(cid);
        assertTrue(Backend.sentPushes.isEmpty());
    }

    @Test
    public void theDailyFreeCountEndsInTheMembershipDialog() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        user("Ann", "+919800000001");
        new MySharedPref().saveData(RuntimeEnvironment.getApplication(), Const.like + Const.getLocalTime1(Const.getUtcTime()), "1");
        openFriends();
        swipe(1);
        swipe(1);
        assertNotNull(fbValue(Const.like_tbl + "/" + bob));
        assertNull(fbValue(Const.like_tbl + "/" + cid));
        ok();
        assertEquals(MembershipActivity.class.getName(), nextStarted());
    }
}
