/*
 * Shows a feed of videos from a JSONArray, each row with a banner image, a name, a view count, an
 * inline player, an ad slot, and chat and delete icons. The adapter keeps at most one row playing:
 * a card click resets the previous player, loads the tapped video into that row's ScplPlayerView
 * and records the row's player, progress bar, thumbnail and container in fields. reset() undoes
 * this, and play and pause act on those fields. For videos owned by someone else, a Firebase
 * listener on the owner's user record keeps the chat icon in step with whether that record exists;
 * the listener is kept in the holder and replaced on each bind.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.activities.UserProfile;
import com.obvovan.vid_add.dto.UserDto1;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.other.ScplPlayerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainAdp extends RecyclerView.Adapter<MainAdp.MyViewHolder> implements ItemClickListner {
    /**
     * Feed entries; each object is read for the keys name, views, vid_user_id, video_banner,
     * video_file and video_id.
     */
    private JSONArray l1;
    /**
     * listner receives card clicks; listner1 is set to this adapter, whose onItemClick1 and
     * onItemClick2 flip the paused flag.
     */
    private ItemClickListner listner,listner1;
    private Activity activity;
    /**
     * Logged-in user data read from shared preferences; it stays null if the stored text fails to
     * parse as JSON.
     */
    private JSONObject ldata=null;
    /**
     * These fields (with vv_rl_main) describe the single row currently playing; they are set
     * together in the card click handler and cleared by reset().
     */
    private ScplPlayerView andExoPlayerViewMain=null;
    private ProgressBar pb1_main=null;
    private ImageView img_main=null;
    /**
     * True unless play() or onItemClick2 last ran; reset, pause, onItemClick1 and a new card click
     * all set it back to true.
     */
    private boolean paused=true;
    private RelativeLayout vv_rl_main;
    public JSONArray getL1() {
        return l1;
    }

    /**
     * Only the reference is replaced; the caller must notify the adapter afterwards.
     */
    public void setL1(JSONArray l1) {
        this.l1 = l1;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txt1,txt2;
        public ImageView imv,vid_icon,del_icon,chat_icon;
        public ScplPlayerView andExoPlayerView;
        public RelativeLayout vv_rl,rl1;
        public ProgressBar pb1;
        public CardView card1;
        public AdView adView;
        /** The user record listener of the item this row shows, removed when the row is bound again. */
        public DatabaseReference userRef;
        public ValueEventListener userListener;
        public MyViewHolder(View view)
        {
            super(view);
            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(TextView)view.findViewById(R.id.txt2);
            imv=(ImageView)view.findViewById(R.id.imv);
            andExoPlayerView=(ScplPlayerView)view.findViewById(R.id.andExoPlayerView);
            vid_icon=(ImageView)view.findViewById(R.id.vid_icon);
            del_icon=(ImageView)view.findViewById(R.id.del_icon);
            chat_icon=(ImageView)view.findViewById(R.id.chat_icon);
            vv_rl=(RelativeLayout)view.findViewById(R.id.vv_rl);
            rl1=(RelativeLayout)view.findViewById(R.id.rl1);
            pb1=(ProgressBar)view.findViewById(R.id.pb1);
            card1=(CardView) view.findViewById(R.id.card1);
            adView=(AdView) view.findViewById(R.id.adView);
        }
    }
    /**
     * The fragment must implement ItemClickListner for this cast to succeed; ldata is parsed here
     * from Const.ldata in shared preferences, and a parse failure is only logged.
     */
    public MainAdp(Activity activity,Fragment fragment, JSONArray l1)
    {
        this.l1=l1;
        this.activity=activity;
        this.listner=(ItemClickListner) fragment;
        this.listner1=this;
        try {
            this.ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks by which outside code marks the playback state without touching the player itself.
     */
    @Override
    public void onItemClick1(int pos) {
        paused=true;
    }
    @Override
    public void onItemClick2(int pos) {
        paused=false;
    }
    /**
     * Same as the fragment constructor, with the activity itself as the click listener.
     */
    public MainAdp(Activity activity, JSONArray l1)
    {
        this.l1=l1;
        this.activity=activity;
        this.listner=(ItemClickListner) activity;
        this.listner1=this;
        try {
            this.ldata=new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MainAdp.MyViewHolder onCreateViewHolder(ViewGroup view, int p2)
    {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.main_item, view, false);
        return new MainAdp.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MainAdp.MyViewHolder holder, int pos)
    {
        try
        {
            // The item is read at the holder's adapter position; any missing key makes getString
            // throw, and the outer catch logs it and stops binding that row.
            final JSONObject jsonObject= l1.getJSONObject(holder.getAdapterPosition());
            holder.txt1.setText(jsonObject.getString("name"));
            holder.txt2.setText(jsonObject.getString("views"));
            // The previous listener is removed first, so a reused holder cannot have the chat icon
            // reshown by the user record of a different video.
            if(holder.userListener!=null)
            {
                holder.userRef.removeEventListener(holder.userListener);
                holder.userListener=null;
            }
            try
            {
                // The user's own videos never show the chat icon and get no listener; other videos
                // show the icon at once and then follow the owner's record.
                if(ldata.getString("user_id").equals(jsonObject.getString("vid_user_id")))
                {
                    holder.chat_icon.setVisibility(View.GONE);
                }
                else
                {
                    holder.chat_icon.setVisibility(View.VISIBLE);
                    holder.userRef=FirebaseDatabase.getInstance().getReference(Const.user_tbl).child(jsonObject.getString("vid_user_id"));
                    // The icon stays visible only while user_tbl/vid_user_id exists and parses to
                    // a UserDto1; a missing record, a parse exception or a cancelled read hides
                    // it.
                    holder.userListener=holder.userRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                if(snapshot.getValue()!=null)
                                {
                                    UserDto1 userDto=snapshot.getValue(UserDto1.class);
                                    if(userDto!=null)
                                    {
                                        holder.chat_icon.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        holder.chat_icon.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    holder.chat_icon.setVisibility(View.GONE);
                                }
                            }
                            catch (Exception e)
                            {
                                holder.chat_icon.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            holder.chat_icon.setVisibility(View.GONE);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Opens UserProfile with the video owner's id as the Const.userId extra.
            holder.chat_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Intent intent=new Intent(activity.getApplicationContext(),UserProfile.class);
                        intent.putExtra(Const.userId,jsonObject.getString("vid_user_id"));
                        activity.startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // The delete icon appears only on videos whose vid_user_id matches the logged-in
            // user_id.
            if(ldata!=null && jsonObject.getString("vid_user_id").equals(ldata.getString("user_id")))
            {
                holder.del_icon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.del_icon.setVisibility(View.GONE);
            }
            // Ads go on odd adapter positions only: rows 1, 3 and 5 load an ad, and rows 0, 2 and
            // 4 hide the slot.
            if (holder.getAdapterPosition() % 2 != 0)
            {
                holder.adView.setVisibility(View.VISIBLE);
                Const.loadAd1(activity, holder.adView);
            }
            else
            {
                holder.adView.setVisibility(View.GONE);
            }
            System.out.println("dfvv----------------"+holder.getAdapterPosition()+"--------"+Const.imgBaseUrl+jsonObject.getString("video_banner"));
            // The banner path is loaded relative to Const.imgBaseUrl.
            ImageCaching.loadImageNorm(holder.imv,activity,jsonObject.getString("video_banner"), Const.imgBaseUrl);
            // The play icon is shown and wired only for a non-empty banner; tapping it acts
            // exactly like tapping the card.
            if(jsonObject.getString("video_banner").length()>0)
            {
                holder.vid_icon.setVisibility(View.VISIBLE);
                holder.vid_icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        holder.card1.performClick();
                    }
                });
            }
            holder.del_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1)
                {
                    // Deletion waits for the positive button; the negative button has no listener,
                    // so it only dismisses the dialog.
                    new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setTitle("Delete")
                            .setMessage("Are you sure you want to delete?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try
                                    {
                                        // BgProcess.delVid is given the video id, then the entry
                                        // is taken out of l1 at the holder's current position and
                                        // every row is rebound.
                                        BgProcess.delVid(activity.getApplicationContext(),jsonObject.getString("video_id"));
                                        l1.remove(holder.getAdapterPosition());
                                        notifyDataSetChanged();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }}).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
            // When the row loses focus, reset() stops the active video.
            holder.rl1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View p1, boolean hasFocus) {
                    System.out.println("focus---------------"+hasFocus);
                    if(!hasFocus)
                    {
                        reset();
                    }
                }
            });
            // Each bind stops the active video, whichever row it belongs to, before this row's
            // card handler is set.
            reset();
            holder.card1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // The listener is told about every tap, even when this row's player is
                        // already showing.
                        listner.onItemClick(holder.getAdapterPosition());
                        // A visible player means this row is already the active one, so only a
                        // hidden player starts a new load.
                        if(holder.andExoPlayerView.getVisibility()==View.GONE)
                        {
                            reset();
                            // The item is read again at the click-time position to build the
                            // SCPLFile from video_file, the whole entry and the base URL.
                            SCPLFile file= com.jalrinix.video.editor.other.Const.getFileFromJSON(l1.getJSONObject(holder.getAdapterPosition()).getString("video_file"),l1.getJSONObject(holder.getAdapterPosition()), Const.imgBaseUrl);
                            holder.andExoPlayerView.setShowControls(true);
                            andExoPlayerViewMain=com.jalrinix.video.editor.other.Const.loadVideo(activity,file,holder.andExoPlayerView,null,false,false,Const.imgBaseUrl);
                            andExoPlayerViewMain.setShowFullScreen(false);
                            // A view is recorded through BgProcess.AddView each time playback
                            // starts from the hidden state.
                            BgProcess.AddView(activity.getApplicationContext(), l1.getJSONObject(holder.getAdapterPosition()).getString("video_id"));
                            holder.andExoPlayerView.setVisibility(View.VISIBLE);
                            holder.vv_rl.setVisibility(View.VISIBLE);
                            holder.imv.setVisibility(View.GONE);
                            // The thumbnail, progress bar and container are stored so that reset()
                            // can restore this row later.
                            img_main=holder.imv;
                            pb1_main=holder.pb1;
                            vv_rl_main=holder.vv_rl;
                            paused=true;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * With no active row the null player makes startPlayer throw; the catch only logs it, and
     * paused keeps its value.
     */
    public void play()
    {
        try
        {
            andExoPlayerViewMain.startPlayer();
            paused=false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * As with play(), a call with no active player is only logged and paused is left unchanged.
     */
    public void pause()
    {
        try
        {
            andExoPlayerViewMain.pausePlayer();
            paused=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Stops and hides the active player, hides its progress bar and container, shows the thumbnail
     * again and clears the player, progress bar and thumbnail fields; with no active player it
     * does nothing.
     */
    private void reset()
    {
        try
        {
            if(andExoPlayerViewMain!=null)
            {
                paused=true;
                andExoPlayerViewMain.stopPlayer();
                andExoPlayerViewMain.setVisibility(View.GONE);
                pb1_main.setVisibility(View.GONE);
                vv_rl_main.setVisibility(View.GONE);
                img_main.setVisibility(View.VISIBLE);
                img_main=null;
                pb1_main=null;
                andExoPlayerViewMain=null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return l1.length();
    }

    /**
     * Row clicks go to listner; this interface method does nothing here.
     */
    @Override
    public void onItemClick(int p) {

    }
}
