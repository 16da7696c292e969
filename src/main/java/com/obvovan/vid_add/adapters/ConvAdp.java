/*
 * Shows a list of conversations as rows, each filled live from Firebase Realtime Database. On
 * every bind the holder drops its old listeners and attaches two new ones: one on chat_tbl/from/to
 * that counts unread messages and shows the last message, and one on user_tbl/to that shows the
 * other user's name, online tint and avatar. The listener references live in the holder, so
 * onBindViewHolder and onViewRecycled share them through removeListeners. A row tap reports the
 * row's current adapter position to the ItemClickListner supplied at construction.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.emoji_lib.EmojiconTextView;
import com.jalrinix.video.editor.other.ImageCaching;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvAdp extends RecyclerView.Adapter<ConvAdp.MyViewHolder> {
    /**
     * Backing list, indexed by adapter position; setL1 only swaps the reference, so callers must
     * notify the adapter themselves after replacing it.
     */
    private List<ConvDto> l1;
    private ItemClickListner listner;
    private Activity activity;
    private int position1=0;
    /**
     * Logged-in user data; its "user_id" is compared with each message's sender to decide which
     * messages count as unread.
     */
    private JSONObject ldata=null;
    public int getPosition1() {
        return position1;
    }

    public void setPosition1(int position1) {
        this.position1 = position1;
    }

    public List<ConvDto> getL1() {
        return l1;
    }

    public void setL1(List<ConvDto> l1) {
        this.l1 = l1;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txt1,txt3;
        public EmojiconTextView txt2;
        public ImageView imv,block_icon,mute_icon;
        public RelativeLayout online_tint,rl1;
        // The chat and user listeners of the conversation this holder shows, removed when it is
        // rebound or recycled.
        public DatabaseReference chatRef,userRef;
        public ValueEventListener chatListener,userListener;
        public MyViewHolder(View view)
        {
            super(view);
            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(EmojiconTextView) view.findViewById(R.id.txt2);
            txt3=(TextView)view.findViewById(R.id.txt3);
            block_icon=(ImageView)view.findViewById(R.id.block_icon);
            mute_icon=(ImageView)view.findViewById(R.id.mute_icon);
            imv=(ImageView) view.findViewById(R.id.imv);
            online_tint=(RelativeLayout) view.findViewById(R.id.online_tint);
            rl1=(RelativeLayout) view.findViewById(R.id.rl1);
        }
    }
    /**
     * The fragment must implement ItemClickListner, or this cast throws ClassCastException during
     * construction.
     */
    public ConvAdp(Activity activity, Fragment fragment, List<ConvDto> l1,JSONObject ldata)
    {
        this.l1=l1;
        this.activity=activity;
        this.ldata=ldata;
        this.listner=(ItemClickListner) fragment;
    }
    /**
     * Same as the fragment constructor, but the activity itself must implement ItemClickListner
     * and receives the row clicks.
     */
    public ConvAdp(Activity activity,List<ConvDto> l1,JSONObject ldata)
    {
        this.l1=l1;
        this.activity=activity;
        this.ldata=ldata;
        this.listner=(ItemClickListner) activity;
    }

    @Override
    public ConvAdp.MyViewHolder onCreateViewHolder(ViewGroup view, int p2)
    {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.conv_item, view, false);
        return new ConvAdp.MyViewHolder(itemView);
    }

    /**
     * A recycled holder is detached, so its listeners are dropped here to stop database callbacks
     * from writing into a row that may later show another conversation.
     */
    @Override
    public void onViewRecycled(@NonNull ConvAdp.MyViewHolder holder)
    {
        removeListeners(holder);
    }

    /**
     * chatRef and userRef are only assigned together with their listeners, so a non-null listener
     * implies a usable reference; nulling the listeners makes a second call a no-op.
     */
    private void removeListeners(ConvAdp.MyViewHolder holder)
    {
        if(holder.chatListener!=null)
        {
            holder.chatRef.removeEventListener(holder.chatListener);
            holder.chatListener=null;
        }
        if(holder.userListener!=null)
        {
            holder.userRef.removeEventListener(holder.userListener);
            holder.userListener=null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ConvAdp.MyViewHolder holder, int pos)
    {
        try
        {
            // Runs before new listeners are attached, so a reused holder stops receiving updates
            // for the conversation it showed before.
            removeListeners(holder);
            // The holder's current adapter position is used to read the item rather than the pos
            // argument.
            final ConvDto convDto = l1.get(holder.getAdapterPosition());
            if(convDto.isBlocked())
            {
                holder.block_icon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.block_icon.setVisibility(View.GONE);
            }
            if(convDto.isMuted())
            {
                holder.mute_icon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mute_icon.setVisibility(View.GONE);
            }
            // Messages of this conversation live under chat_tbl/from/to; the listener fires once
            // with the current data and then again on every change.
            holder.chatRef=FirebaseDatabase.getInstance().getReference(Const.chat_tbl).child(convDto.getFrom()).child(convDto.getTo());
            holder.chatListener=holder.chatRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.getValue()!=null)
                    {
                        int i=0;
                        ChatDto chatDto=null;
                        // Counts messages that another user sent and that are still pending, and
                        // leaves chatDto pointing at the last child, which then supplies the
                        // preview. Example: children A(other, pending), B(me, pending), C(other,
                        // pending) give i=2 and a preview taken from C.
                        for(DataSnapshot snapshot1:snapshot.getChildren())
                        {
                            chatDto=snapshot1.getValue(ChatDto.class);
                            try {
                                // A JSONException from reading user_id is caught for that one
                                // child only, so that message is just not counted.
                                if(!chatDto.getSenderId().equals(ldata.getString("user_id")) && chatDto.getStatus().equals(MsgStDto.pending))
                                {
                                    i++;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Media messages show a fixed string resource in place of their content;
                        // any other type passes its msg field through Const.getStrFrmBase64.
                        if(chatDto.getMsg_type().equals(MsgStDto.image))
                        {
                            holder.txt2.setText(activity.getString(R.string.image));
                        }
                        else if(chatDto.getMsg_type().equals(MsgStDto.audio))
                        {
                            holder.txt2.setText(activity.getString(R.string.audio));
                        }
                        else if(chatDto.getMsg_type().equals(MsgStDto.video))
                        {
                            holder.txt2.setText(activity.getString(R.string.video));
                        }
                        else
                        {
                            holder.txt2.setText(Const.getStrFrmBase64(chatDto.getMsg()));
                        }
                        // With unread messages the badge shows the count padded with spaces (i=2
                        // gives " 2 ") and the preview turns app_color; otherwise the badge is
                        // hidden and the preview is grey.
                        if(i>0)
                        {
                            holder.txt3.setVisibility(View.VISIBLE);
                            holder.txt3.setText(" "+i+" ");
                            holder.txt2.setTextColor(activity.getResources().getColor(R.color.app_color));
                        }
                        else
                        {
                            holder.txt3.setVisibility(View.GONE);
                            holder.txt2.setTextColor(activity.getResources().getColor(R.color.dgry));
                        }
                    }
                }

                // A cancelled read changes nothing, so the row keeps whatever it showed last.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Fills name, online tint and avatar from user_tbl/to; txt2 keeps the last message.
            holder.userRef=FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(convDto.getTo());
            holder.userListener=holder.userRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.getValue()!=null)
                    {
                        UserDto1 userDto=snapshot.getValue(UserDto1.class);
                        holder.txt1.setText(userDto.getName());
                        // Only the exact status string "1" gives the green online tint; any other
                        // value gives grey.
                        if (userDto.getStatus().equals("1")) {
                            ViewCompat.setBackgroundTintList(holder.online_tint, ColorStateList.valueOf(activity.getResources().getColor(R.color.green)));
                        } else {
                            ViewCompat.setBackgroundTintList(holder.online_tint, ColorStateList.valueOf(activity.getResources().getColor(R.color.gry)));
                        }
                        // Avatar loading has its own catch, so a failure there leaves the name and
                        // tint already set.
                        try
                        {
                            ImageCaching.loadImage(holder.imv,activity,userDto.getImages(),"");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // The position is read at click time, so it stays right after the list shifts since
            // the bind.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1)
                {
                    ConvAdp.this.listner.onItemClick(holder.getAdapterPosition());
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount()
    {
        // Counts l1 directly; the adapter keeps no copy of the list.
        return l1.size();
    }
}
