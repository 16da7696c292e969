/*
 * Checks the conversations page against the test Firebase database. The test writes conversation
 * records and chat messages under Ann, who is signed in last, then starts MainActivity and reads
 * the Conversations1 list. It checks row order, last message, unread count, presence tint, block
 * and mute icons, and the click that opens a chat. It then checks rows bound again after a
 * reorder, a single redraw after repeated refresh pulls, and the list after the Chat page is
 * detached, attached and re-created.
 */
package com.obvovan.vid_add.fragments;

import static com.obvovan.vid_add.fragments.FriendsTest.fragment;
import static com.obvovan.vid_add.fragments.FriendsTest.user;
import static com.obvovan.vid_add.fragments.RequestsTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.TestBase;
import com.obvovan.vid_add.activities.ChatScreen;
import com.obvovan.vid_add.activities.MainActivity;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.other.Const;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ConversationsTest extends TestBase {
    /**
     * Root reference shared by both helpers; every write goes through it, so the database must be
     * reachable before the first helper runs.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    /**
     * Stores a conversation under conv_tbl/me with the id me + to, so calling again for the same
     * pair overwrites that record; the test moves Bob's conversation by rewriting only its
     * datetime.
     */
    private void conv(String me, String to, long time, boolean muted, boolean blocked) {
        ConvDto c = new ConvDto();
        c.setConv_id(me + to);
        c.setFrom(me);
        c.setTo(to);
        c.setDatetime(time);
        c.setMuted(muted);
        c.setBlocked(blocked);
        db.child(Const.conv_tbl).child(me).child(c.getConv_id()).setValue(c);
    }

    /**
     * Pushes one chat message under chat_tbl/me/other and stores the push key as its msgId; the
     * text is stored through Const.getBase64 with status pending, and the sender decides whose
     * message it counts as.
     */
    private void message(String me, String other, String sender, String text) {
        ChatDto m = new ChatDto();
        DatabaseReference ref = db.child(Const.chat_tbl).child(me).child(other).push();
        m.setMsgId(ref.getKey());
        m.setMsg(Const.getBase64(text));
        m.setMsg_type(MsgStDto.text);
        m.setStatus(MsgStDto.pending);
        m.setSenderId(sender);
        m.setTime(Const.getUtcTime());
        ref.setValue(m);
    }

    @Test
    public void conversationsNewestFirstWithLastMessageUnreadAndPresence() throws Exception {
        String bob = user("Bob", "+919800000002");
        String cid = user("Cid", "+919800000003");
        // Ann signs in after Bob and Cid, and every conversation below is written under her id.
        String ann = user("Ann", "+919800000001");
        long now = Const.getUtcTime();
        // Bob's conversation is a minute older and muted while Cid's is current and blocked, so
        // Cid's row is expected first.
        conv(ann, bob, now - 60000, true, false);
        conv(ann, cid, now, false, true);
        message(ann, bob, ann, "see you");
        message(ann, cid, cid, "hi");
        message(ann, cid, cid, "are you there?");
        // Status "1" marks Cid online; Bob keeps the "0" that user() left, giving green and gry
        // tints.
        db.child(Const.user_tbl).child(cid).child(Const.status).setValue("1");
        FragmentActivity a = start(MainActivity.class);
        RecyclerView list = fragment(a, Conversations1.class).getView().findViewById(R.id.lv1);

        View first = row(list, 0, "Cid"), second = row(list, 1, "Bob");
        assertEquals("are you there?", text(first, R.id.txt2));
        // The padded count is Cid's two pending messages to Ann; Bob's only message was sent by
        // Ann, so his count view is hidden.
        assertEquals(" 2 ", text(first, R.id.txt3));
        assertEquals("see you", text(second, R.id.txt2));
        assertEquals(View.GONE, second.findViewById(R.id.txt3).getVisibility());
        int green = a.getResources().getColor(R.color.green), gry = a.getResources().getColor(R.color.gry);
        assertEquals(green, ViewCompat.getBackgroundTintList(first.findViewById(R.id.online_tint)).getDefaultColor());
        assertEquals(gry, ViewCompat.getBackgroundTintList(second.findViewById(R.id.online_tint)).getDefaultColor());
        assertEquals(View.VISIBLE, first.findViewById(R.id.block_icon).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.mute_icon).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.mute_icon).getVisibility());

        // The tap opens ChatScreen with Cid's id under Const.userId.
        first.findViewById(R.id.rl1).performClick();
        Intent chat = started();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(cid, chat.getStringExtra(Const.userId));

        // Bob's conversation moves up; the rows, bound again, show only their own conversation
        conv(ann, bob, now + 60000, true, false);
        // Bob's datetime now passes Cid's, so the rows swap; the new message and the rename to Cyd
        // must reach only the row that now holds Cid, while the top row keeps Bob's name and last
        // message.
        View top = row(list, 0, "Bob"), next = row(list, 1, "Cid");
        message(ann, cid, cid, "late");
        db.child(Const.user_tbl).child(cid).child("name").setValue("Cyd");
        waitFor(() -> text(next, R.id.txt2).equals("late") && text(next, R.id.txt1).equals("Cyd"));
        assertEquals("see you", text(top, R.id.txt2));
        assertEquals("Bob", text(top, R.id.txt1));

        // after pulls to refresh, a change redraws the list once
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(fragment(a, Conversations1.class).getView().findViewById(R.id.swipe1), "mListener");
        // The listener is read by reflection and fired twice to copy two pulls.
        pull.onRefresh();
        pull.onRefresh();
        waitFor(() -> true);
        // A one-element array lets the observer's anonymous class count redraws.
        int[] redraws = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        conv(ann, bob, now + 120000, false, false);
        waitFor(() -> redraws[0] > 0);
        // One change gives exactly one onChanged; more would mean the pulls left extra listeners
        // feeding the adapter.
        assertEquals(1, redraws[0]);

        // the Chat page shown again after the pager dropped it lists the conversations again; the
        // list it dropped hears no more
        Chat page = fragment(a, Chat.class);
        // While the Chat page is detached, a change must not reach the old adapter, so the count
        // stays at 1.
        a.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        conv(ann, bob, now + 180000, true, false);
        waitFor(() -> true);
        assertEquals(1, redraws[0]);
        a.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        waitFor(() -> page.getView().findViewById(R.id.lv1) != null);
        // The attached page builds a new list, with Bob first from the now + 180000 datetime.
        row(page.getView().findViewById(R.id.lv1), 0, "Bob");

        // the system makes the pages again through their no-arg constructors
        Chat remadePage = FriendsTest.recreated(a, Chat.class);
        // Both pages come from the fragment factory's no-arg constructors; row 1 shows Cid under
        // the new name Cyd.
        Conversations1 remade = FriendsTest.recreated(a, Conversations1.class);
        waitFor(() -> remadePage.getView().findViewById(R.id.lv1) != null);
        row(remadePage.getView().findViewById(R.id.lv1), 1, "Cyd");
        row(remade.getView().findViewById(R.id.lv1), 1, "Cyd");
    }
}
