/*
 * Checks the requests page, which lists pending likes sent to Ann. Bob's and Cid's likes are
 * written through FriendsTest.like before MainActivity starts. The test reads both the shown
 * Requests1 list and a re-created copy. Rejecting sends a type 3 push to Cid, and accepting sends
 * a type 2 push to Bob. Accepting also writes a conversation under both users; both likes end with
 * their new status and the list ends empty.
 */
package com.obvovan.vid_add.fragments;

import static com.obvovan.vid_add.fragments.FriendsTest.assertPush;
import static com.obvovan.vid_add.fragments.FriendsTest.fragment;
import static com.obvovan.vid_add.fragments.FriendsTest.like;
import static com.obvovan.vid_add.fragments.FriendsTest.recreated;
import static com.obvovan.vid_add.fragments.FriendsTest.user;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class RequestsTest extends TestBase {
    /** Row i of the list, once it shows the name. */
    public static View row(RecyclerView list, int i, String name) {
        View[] v = {null};
        waitFor(() -> list.findViewHolderForAdapterPosition(i) != null
                && name.equals(((TextView) (v[0] = list.findViewHolderForAdapterPosition(i).itemView).findViewById(R.id.txt1)).getText().toString()));
        return v[0];
    }

    @Test
    public void pendingLikesNewestFirstAreAcceptedOrRejected() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        String ann = user("Ann", "+919800000001");
        // Cid's like is written after Bob's, so the newest-first list puts Cid at row 0.
        String bobLike = like(bob, ann), cidLike = like(cid, ann);
        FragmentActivity a = start(MainActivity.class);
        RecyclerView list = fragment(a, Requests1.class).getView().findViewById(R.id.lv1);
        // the page as the system re-creates it lists them too
        RecyclerView again = recreated(a, Requests1.class).getView().findViewById(R.id.lv1);
        row(again, 0, "Cid");
        row(again, 1, "Bob");

        // Rejecting Cid's like sends push 0 to Cid with type 3.
        row(list, 0, "Cid").findViewById(R.id.reject).performClick();
        assertPush(0, cid, 3);
        // Cid's row view now shows Bob's like; Cid coming online leaves it so
        FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(cid).child(Const.status).setValue("1");
        // After the reject, row 0 holds Bob's like; Cid's status change must not rebind it to
        // Cid's data.
        row(list, 0, "Bob").findViewById(R.id.accept).performClick();
        assertPush(1, bob, 2);
        // Accepting writes one conversation under each user with the same key; Bob's copy runs
        // from Bob to Ann.
        Map<?, ?> mine = (Map<?, ?>) fbValue(Const.conv_tbl + "/" + ann), theirs = (Map<?, ?>) fbValue(Const.conv_tbl + "/" + bob);
        assertEquals(mine.keySet(), theirs.keySet());
        Map<?, ?> conv = (Map<?, ?>) theirs.values().iterator().next();
        assertEquals(Arrays.asList(bob, ann), Arrays.asList(conv.get("from"), conv.get("to")));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // like() returns a path ending in "/", so appending Const.like_status addresses the status
        // field.
        assertEquals(Const.accepted, fbValue(bobLike + Const.like_status));
        assertEquals(Const.rejected, fbValue(cidLike + Const.like_status));
    }
}
