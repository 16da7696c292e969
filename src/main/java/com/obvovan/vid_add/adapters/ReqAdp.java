/*
 * Shows pending likes in a list and lets the signed-in user accept or reject each one. Each bound
 * row subscribes to the liker's user record in Firebase Realtime Database and fills the name,
 * about text and first image from it. The accept and reject buttons are wired inside that
 * callback, so they always use the most recent record. Accepting marks the like accepted, writes
 * one conversation under both users' nodes and notifies the liker; rejecting marks it rejected and
 * notifies. The ldata JSON supplies the signed-in user's "user_id" and "name" to both buttons.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.ConvDto;
import com.obvovan.vid_add.dto.LikeDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.other.ImageCaching;

import java.util.List;

import org.json.JSONObject;

public class ReqAdp extends RecyclerView.Adapter<ReqAdp.MyViewHolder>{


    /**
     * Rows shown by the adapter. setL1 swaps the list without any change notification, so the
     * caller must notify the adapter before the list redraws.
     */
    private List<LikeDto> likes;
    private Activity activity;
    /**
     * Both click handlers read "user_id" and "name" from this object. If a key is missing,
     * getString throws before any write, and the handler's catch swallows the exception, so
     * nothing is changed.
     */
    private JSONObject ldata=null;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt1,txt2,accept,reject;
        public ImageView imv;
        public RelativeLayout rl1;
        /**
         * Kept on the holder so the subscription can be found and removed when the holder is
         * rebound or recycled.
         */
        public DatabaseReference userRef;
        public ValueEventListener userListener;

        public MyViewHolder(View view) {
            super(view);
            imv=(ImageView)view.findViewById(R.id.imv);
            txt1=(TextView)view.findViewById(R.id.txt1);
            txt2=(TextView)view.findViewById(R.id.txt2);
            accept=(TextView)view.findViewById(R.id.accept);
            reject=(TextView)view.findViewById(R.id.reject);

            rl1=(RelativeLayout)view.findViewById(R.id.rl1);


        }
    }

    /**
     * Both constructors only store their arguments; no data is loaded until rows are bound.
     */
    public ReqAdp(Activity activity, Fragment fragment, List<LikeDto> likes,JSONObject ldata) {
        this.likes = likes;
        this.activity=activity;
        this.ldata=ldata;

    }


    public ReqAdp(Activity activity, List<LikeDto> likes, JSONObject ldata) {

        this.likes = likes;
        this.activity=activity;
        this.ldata=ldata;
    }

    public List<LikeDto> getL1() {
        return likes;
    }

    public void setL1(List<LikeDto> likes) {
        this.likes = likes;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.req_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int i) {

       try{

           // The position is read from the holder. If it is out of range, get throws and the outer
           // catch leaves the row as it was.
           final LikeDto likeDto=likes.get(holder.getAdapterPosition());


           // This listener stays registered while the holder shows this row. It fires once with
           // the current data and again on every later change to that user record, and each time
           // it rewrites the text and click listeners. A rebind or onViewRecycled removes it.
           if(holder.userListener!=null) holder.userRef.removeEventListener(holder.userListener);
           holder.userRef=FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(likeDto.getUser_id1());
           holder.userListener=holder.userRef.addValueEventListener(new ValueEventListener() {
               @Override
               public void onDataChange(DataSnapshot dataSnapshot) {

                   // A missing user record yields a null value, and then none of the row's views
                   // or buttons are updated.
                   if(dataSnapshot.getValue()!=null){

                       final UserDto1 userDto=dataSnapshot.getValue(UserDto1.class);
                       holder.txt1.setText(userDto.getName());
                       holder.txt2.setText(userDto.getAbout());

                       try{

                           // Images are stored as one comma-separated string, and only the first
                           // entry is shown: "a.jpg, b.jpg" becomes "a.jpg". A null string throws
                           // here, which skips only the image; the buttons below are still wired.
                           String img=userDto.getImages();
                           if(img.contains(",")){
                               String imgs[]=img.split(",");
                               img=imgs[0].trim();
                           }


                           ImageCaching.loadImage(holder.imv,activity,img,"");



                       }catch (Exception e){e.printStackTrace();}

                       // Both click listeners are replaced on every data change, so they capture
                       // the userDto from the latest snapshot.
                       holder.accept.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {

                               try{

                                   DatabaseReference likeref= FirebaseDatabase.getInstance().getReference().child(Const.like_tbl);

                                   DatabaseReference convref= FirebaseDatabase.getInstance().getReference().child(Const.conv_tbl);

                                   // Sets the status field of this like, stored under the
                                   // signed-in user's node and keyed by the like id.
                                   likeref.child(ldata.getString("user_id")).child(likeDto.getLike_id()).child(Const.like_status).setValue(Const.accepted);

                                   ConvDto convDto=new ConvDto();

                                   // One push key is shared by both copies of the conversation, so
                                   // each user's entry refers to the same conversation id.
                                   String key=convref.push().getKey();
                                   convDto.setConv_id(key);
                                   convDto.setBg_image("");
                                   convDto.setTitle(ldata.getString("name")+" and "+userDto.getName());
                                   convDto.setBlocked(false);
                                   convDto.setMuted(false);
                                   convDto.setFrom(ldata.getString("user_id"));
                                   convDto.setTo(likeDto.getUser_id1());
                                   convDto.setDatetime(Const.getUtcTime());
                                   // The signed-in user's copy is written first with from = self
                                   // and to = liker. The same object is then changed for the
                                   // liker's copy, so this write has to come before the swap.
                                   convref.child(ldata.getString("user_id")).child(convDto.getConv_id()).setValue(convDto);

                                   convDto.setTo(ldata.getString("user_id"));
                                   convDto.setFrom(likeDto.getUser_id1());
                                   convDto.setBg_image(Const.getLocalTime2(Const.getUtcTime()));

                                   // The liker's copy has from and to reversed and is stored under
                                   // the liker's node.
                                   convref.child(likeDto.getUser_id1()).child(convDto.getConv_id()).setValue(convDto);

                                   Gson gson=new Gson();

                                   // The payload is the Base64 JSON of the liker's copy, with its
                                   // fields already swapped. Type 2 is used for acceptances, and
                                   // the message text is also Base64-encoded.
                                   BgProcess.sendNotification(activity.getApplicationContext(),likeDto.getUser_id1(), Const.getBase64(gson.toJson(convDto)), ldata.getString("name"), Const.getBase64(ldata.getString("name")+" has accepted your like"), 2,"");



                               }catch (Exception e){e.printStackTrace();}


                           }
                       });

                       holder.reject.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {

                               try{

                                   // Rejection writes only the status at the same path as
                                   // acceptance; no conversation is created.
                                   FirebaseDatabase.getInstance().getReference().child(Const.like_tbl).child(ldata.getString("user_id")).child(likeDto.getLike_id()).child(Const.like_status).setValue(Const.rejected);

                                   Gson gson=new Gson();

                                   // Type 3 is used for rejections, and the payload is the like
                                   // record rather than a conversation.
                                   BgProcess.sendNotification(activity.getApplicationContext(),likeDto.getUser_id1(), Const.getBase64(gson.toJson(likeDto)), ldata.getString("name"), Const.getBase64(ldata.getString("name")+" has rejected your like"), 3,"");

                               }catch (Exception e){e.printStackTrace();}
                           }
                       });

                   }


               }

               // A cancelled read leaves the row unchanged.
               @Override
               public void onCancelled(DatabaseError databaseError) {

               }
           });


       }catch(Exception e){e.printStackTrace();}



    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        // Nulling the listener makes the next bind skip removal. userRef is left set, but it is
        // only used when a listener exists.
        if(holder.userListener!=null) holder.userRef.removeEventListener(holder.userListener);
        holder.userListener=null;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }
}
