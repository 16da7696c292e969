/*
 * Binds a list of ChatDto messages to RecyclerView rows for a chat between the user whose id is
 * ldata's user_id and reciverId. Each row has three cards: one for timestamp separators, one for
 * messages from others and one for the user's own. Most widgets come in pairs that get identical
 * content before one card is made visible. Message text is stored Base64 and decoded through
 * Const, and media rows use a downloaded copy when one is on the device, otherwise a remote load.
 * Each bind attaches live Firebase listeners for the message's status and, while msg_file is
 * empty, its file field; the holder keeps them, and they are removed on rebind and recycle.
 */
package com.obvovan.vid_add.adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.jalrinix.video.editor.interfaces.ChatClickListner;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.DnTask;
import com.jalrinix.video.editor.emoji_lib.EmojiconTextView;
import com.jalrinix.video.editor.other.CustomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatAdp  extends RecyclerView.Adapter<ChatAdp.MyViewHolder> {
    private Activity activity;
    private List<ChatDto> chats;
    /**
     * Only its user_id string is read; a missing key makes getString throw inside
     * onBindViewHolder, where the catch ends that bind.
     */
    private JSONObject ldata=null;
     private String reciverId="";
    /**
     * Set by casting the fragment or activity given to the constructor, so that object must
     * implement ChatClickListner or construction fails with ClassCastException.
     */
    private ChatClickListner listner;

    /**
     * Routes row clicks to the fragment instead of the activity; activity is still kept for
     * strings, downloads and image loading.
     */
    public ChatAdp(Activity activity, Fragment frg,List<ChatDto> chats,JSONObject ldata,String reciverId) {
        this.chats = chats;
        this.activity = activity;
        this.ldata = ldata;
        this.reciverId= reciverId;
        this.listner =(ChatClickListner) frg;
    }

    /**
     * Row clicks go to the activity itself, which must implement ChatClickListner.
     */
    public ChatAdp(Activity activity, List<ChatDto> chats,JSONObject ldata,String reciverId) {
        this.chats = chats;
        this.activity = activity;
        this.ldata = ldata;
        this.reciverId= reciverId;
        this.listner =(ChatClickListner) activity;
    }

    public List<ChatDto> getL1() {
        return chats;
    }

    /**
     * Replaces the list reference only; callers must call one of RecyclerView's notify methods for
     * rows to refresh.
     */
    public void setL1(List<ChatDto> chats) {
        this.chats = chats;
    }

    /**
     * Holds every view of one chat_item row so binding avoids repeated lookups; each named pair
     * (message and message1, pb1 and pb2, and so on) is set to the same state by onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public EmojiconTextView message,message1;
        public RelativeLayout card1,card2,card3;
        public ImageView tick;
        public TextView timestamp,timestamp1,timestamp2;
        public CustomImageView  msg_img,msg_img1;
        public RelativeLayout imv_rl,imv_rl1;
       public ImageView down_icon,down_icon1;
        public ImageView audio_icon,audio_icon1;
        public TextView audio_txt,audio_txt1,file_size, file_size1;
        public RelativeLayout video_rl,video_rl1,audio_rl,audio_rl1;
        /**
         * onBindViewHolder toggles pb1 and pb2 for image and video rows, and pb3 and pb4 for audio
         * and document rows.
         */
        public ProgressBar pb1, pb2, pb3, pb4;
        public ImageView play_icon,play_icon1;
        public RelativeLayout rl1;
        // The status and file listeners of the message this holder shows, removed when it is
        // rebound or recycled.
        public DatabaseReference stRef, fileRef;
        public ValueEventListener stListener, fileListener;

        public MyViewHolder(View view) {
            super(view);
            message = (EmojiconTextView) view.findViewById(R.id.message);
            message1 = (EmojiconTextView) view.findViewById(R.id.message1);
            card1 = (RelativeLayout) view.findViewById(R.id.card1);
            card2 = (RelativeLayout) view.findViewById(R.id.card2);
            card3 = (RelativeLayout) view.findViewById(R.id.card3);
            tick = (ImageView) view.findViewById(R.id.tick);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            timestamp1 = (TextView) view.findViewById(R.id.timestamp1);
            timestamp2 = (TextView) view.findViewById(R.id.timestamp2);
            msg_img = (CustomImageView)  view.findViewById(R.id.msg_img);
            msg_img1 = (CustomImageView)  view.findViewById(R.id.msg_img1);
            imv_rl = (RelativeLayout) view.findViewById(R.id.imv_rl);
            imv_rl1 = (RelativeLayout) view.findViewById(R.id.imv_rl1);
            audio_txt = (TextView) view.findViewById(R.id.audio_txt);
            audio_txt1 = (TextView) view.findViewById(R.id.audio_txt1);
            down_icon = (ImageView) view.findViewById(R.id.down_icon);
            down_icon1 = (ImageView) view.findViewById(R.id.down_icon1);
            audio_icon = (ImageView) view.findViewById(R.id.audio_icon);
            audio_icon1 = (ImageView) view.findViewById(R.id.audio_icon1);
            video_rl = (RelativeLayout) view.findViewById(R.id.video_rl);
            video_rl1 = (RelativeLayout) view.findViewById(R.id.video_rl1);
            audio_rl = (RelativeLayout) view.findViewById(R.id.audio_rl);
            audio_rl1 = (RelativeLayout) view.findViewById(R.id.audio_rl1);
            pb1 = (ProgressBar) view.findViewById(R.id.pb1);
            pb2 = (ProgressBar) view.findViewById(R.id.pb2);
            pb3 = (ProgressBar) view.findViewById(R.id.pb3);
            pb4 = (ProgressBar) view.findViewById(R.id.pb4);
            file_size = (TextView) view.findViewById(R.id.file_size);
            file_size1 = (TextView) view.findViewById(R.id.file_size1);
            play_icon = (ImageView) view.findViewById(R.id.play_icon);
            play_icon1 = (ImageView) view.findViewById(R.id.play_icon1);
            rl1 = (RelativeLayout) view.findViewById(R.id.rl1);

        }
    }
    @Override
    public ChatAdp.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_item, parent, false);
        // Every row uses the same chat_item layout whatever the viewType; the kind of message is
        // handled by visibility at bind time.
        return new ChatAdp.MyViewHolder(itemView);
    }

    /**
     * Detaching when the row is recycled stops Firebase callbacks from writing into a holder that
     * will soon show another message.
     */
    @Override
    public void onViewRecycled(MyViewHolder holder) {
        removeListeners(holder);
    }

    /**
     * Each reference is dereferenced only when its listener is set, since bind assigns both
     * together; nulling the listener afterwards makes repeat calls harmless, which matters because
     * recycle and rebind both call this.
     */
    private void removeListeners(MyViewHolder holder) {
        if (holder.stListener != null) {
            holder.stRef.removeEventListener(holder.stListener);
            holder.stListener = null;
        }
        if (holder.fileListener != null) {
            holder.fileRef.removeEventListener(holder.fileListener);
            holder.fileListener = null;
        }
    }

  @Override
public void onBindViewHolder(final MyViewHolder holder, int position) {
  try {
  // Clears the listeners of the message this holder showed before, otherwise its status or file
  // updates would keep changing these views.
  removeListeners(holder);
  // The whole bind sits in one try, so any exception, such as a JSONException from ldata or a null
  // field, stops it midway and is only logged.
  final ChatDto chatDto=chats.get(holder.getAdapterPosition());
      // Separator rows only need their time text; everything else applies to real messages.
      if(chatDto.getMsg_type().equals(MsgStDto.timestamp))
      {
          holder.timestamp2.setText(Const.getLocalTime1(chatDto.getTime()));
      }
      else {
          // Shows the stored status at once, then lets the listener update it; Firebase calls it
          // with the current value on attach and again on each change under
          // chat_tbl/user_id/reciverId/msgId/status.
          checkSt(chatDto.getStatus(), holder.tick);
          holder.stRef = FirebaseDatabase.getInstance().getReference(Const.chat_tbl).child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).child(Const.status);
          holder.stListener = holder.stRef.addValueEventListener(new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot) {
                  if (dataSnapshot.getValue() != null) {
                      checkSt(dataSnapshot.getValue(String.class), holder.tick);
                  }
              }
              @Override
              public void onCancelled(DatabaseError databaseError) {
              }
          });

          // Text is decoded from Base64 on every bind; an empty msg hides both text views rather
          // than leaving blank text.
          if(chatDto.getMsg().length()>0)
          {
              holder.message.setVisibility(View.VISIBLE);
              holder.message1.setVisibility(View.VISIBLE);

              holder.message.setText(Const.getStrFrmBase64(chatDto.getMsg()));
              holder.message1.setText(Const.getStrFrmBase64(chatDto.getMsg()));
          }
          else{
              holder.message.setVisibility(View.GONE);
              holder.message1.setVisibility(View.GONE);

          }

          // Message rows use the getLocalTime3 format, while separators use getLocalTime1.
          holder.timestamp.setText(Const.getLocalTime3(chatDto.getTime()));
          holder.timestamp1.setText(Const.getLocalTime3(chatDto.getTime()));

          // Reset first because a recycled holder may still show the icon from its previous
          // message; rows that are not media keep it hidden.
          holder.down_icon.setVisibility(View.GONE);
          holder.down_icon1.setVisibility(View.GONE);
          // Media rows are image, video, audio or document; the previous images are cleared so a
          // recycled holder shows no stale picture while the new one loads.
          if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video) || chatDto.getMsg_type().equals(MsgStDto.audio) || chatDto.getMsg_type().equals(MsgStDto.document)) {
              holder.msg_img.setImageDrawable(null);
              holder.msg_img1.setImageDrawable(null);
              holder.imv_rl.setVisibility(View.VISIBLE);
              holder.imv_rl1.setVisibility(View.VISIBLE);
              // The local copy is looked up under a sub-path chosen by message type; a null or
              // missing file shows the download icon.
              String sub_path = Const.getSubPath(chats.get(position).getMsg_type());
              File file = DnTask.getFile1(chats.get(position).getMsg_file(), sub_path);
              if (file != null && file.exists()) {
                  holder.down_icon.setVisibility(View.GONE);
                  holder.down_icon1.setVisibility(View.GONE);
              } else {
                  holder.down_icon.setVisibility(View.VISIBLE);
                  holder.down_icon1.setVisibility(View.VISIBLE);
              }
              // The first icon forwards to the second, so the download action lives in one
              // handler.
              holder.down_icon.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      holder.down_icon1.performClick();
                  }
              });
              holder.down_icon1.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // Uses the chatDto captured at bind time; for video the thumbnail is also
                      // requested with the image type, which matches the thumbnail check under
                      // imagePath below.
                      DnTask.downFile(activity, chatDto.getMsg_file(), chatDto.getMsg_type());
                      if (chatDto.getMsg_type().equals(MsgStDto.video)) {
                          DnTask.downFile(activity, chatDto.getMsg_file_thumb(), MsgStDto.image);
                      }
                  }
              });


              // A non-empty msg_file marks a finished upload: spinners are hidden and the media or
              // file label is shown.
              if (chatDto.getMsg_file().length() > 0) {
                  holder.pb1.setVisibility(View.GONE);
                  holder.pb2.setVisibility(View.GONE);
                  if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video)) {
                      holder.video_rl.setVisibility(View.VISIBLE);
                      holder.video_rl1.setVisibility(View.VISIBLE);
                      holder.audio_rl.setVisibility(View.GONE);
                      holder.audio_rl1.setVisibility(View.GONE);
                      // The size is shown as the stored string, with no formatting.
                      holder.file_size.setText(chatDto.getFile_size());
                      holder.file_size1.setText(chatDto.getFile_size());
                      // Const.loadImg gets both image views, so one load fills the pair.
                      List<ImageView> mImages = new ArrayList<>();
                      mImages.add(holder.msg_img);
                      mImages.add(holder.msg_img1);
                      if (chatDto.getMsg_type().equals(MsgStDto.image)) {
                          // A downloaded image is shown straight from disk, avoiding a remote
                          // load.
                          if (file != null && file.exists()) {
                              holder.msg_img.setImageURI(Uri.fromFile(file));
                              holder.msg_img1.setImageURI(Uri.fromFile(file));
                              holder.msg_img.setVisibility(View.VISIBLE);
                              holder.msg_img1.setVisibility(View.VISIBLE);
                          } else {
                              Const.loadImg(activity, chatDto.getMsg_file(), mImages, 1);

                          }
                          holder.play_icon.setVisibility(View.GONE);
                          holder.play_icon1.setVisibility(View.GONE);
                      } else {
                          holder.play_icon.setVisibility(View.VISIBLE);
                          holder.play_icon1.setVisibility(View.VISIBLE);
                          // For videos the download icon stays hidden only when both the video
                          // and its thumbnail under imagePath are on the device.
                          File file1 = DnTask.getFile1(chats.get(position).getMsg_file_thumb(), Const.imagePath);
                          if (file != null && file.exists() && file1 != null && file1.exists()) {
                              holder.down_icon.setVisibility(View.GONE);
                              holder.down_icon1.setVisibility(View.GONE);
                          } else {
                              holder.down_icon.setVisibility(View.VISIBLE);
                              holder.down_icon1.setVisibility(View.VISIBLE);
                          }
                          // The preview is the thumbnail: from disk when downloaded, otherwise
                          // loaded from msg_file_thumb.
                          if (file1 != null && file1.exists()) {
                              holder.msg_img.setImageURI(Uri.fromFile(file1));
                              holder.msg_img1.setImageURI(Uri.fromFile(file1));
                              holder.msg_img.setVisibility(View.VISIBLE);
                              holder.msg_img1.setVisibility(View.VISIBLE);
                          } else {
                              Const.loadImg(activity, chatDto.getMsg_file_thumb(), mImages, 1);
                          }
                      }
                  } else {
                      // Audio and document rows show a type icon and the msg_file value as their
                      // label instead of a preview.
                      holder.video_rl.setVisibility(View.GONE);
                      holder.video_rl1.setVisibility(View.GONE);
                      holder.audio_rl.setVisibility(View.VISIBLE);
                      holder.audio_rl1.setVisibility(View.VISIBLE);
                      holder.audio_icon.setVisibility(View.VISIBLE);
                      holder.audio_icon1.setVisibility(View.VISIBLE);
                      if (chatDto.getMsg_type().equals(MsgStDto.document)) {
                          holder.audio_icon.setImageResource(R.drawable.doc_icon);
                          holder.audio_icon1.setImageResource(R.drawable.doc_icon);
                      } else {
                          holder.audio_icon.setImageResource(R.drawable.wav_icon);
                          holder.audio_icon1.setImageResource(R.drawable.wav_icon);
                      }
                      holder.pb3.setVisibility(View.GONE);
                      holder.pb4.setVisibility(View.GONE);
                      holder.audio_txt.setText(chatDto.getMsg_file());
                      holder.audio_txt1.setText(chatDto.getMsg_file());
                  }
              } else {
                  // An empty msg_file means the upload is pending or has failed; rows start in the
                  // progress state, and audio and document labels show a masked placeholder until
                  // a file value arrives.
                  if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video)) {
                      holder.video_rl.setVisibility(View.VISIBLE);
                      holder.video_rl1.setVisibility(View.VISIBLE);
                      holder.audio_rl.setVisibility(View.GONE);
                      holder.audio_rl1.setVisibility(View.GONE);
                      holder.pb1.setVisibility(View.VISIBLE);
                      holder.pb2.setVisibility(View.VISIBLE);
                  } else {
                      holder.video_rl.setVisibility(View.GONE);
                      holder.video_rl1.setVisibility(View.GONE);
                      holder.audio_rl.setVisibility(View.VISIBLE);
                      holder.audio_rl1.setVisibility(View.VISIBLE);
                      holder.audio_icon.setVisibility(View.GONE);
                      holder.audio_icon1.setVisibility(View.GONE);
                      holder.pb3.setVisibility(View.VISIBLE);
                      holder.pb4.setVisibility(View.VISIBLE);
                      holder.audio_txt.setText("********");
                      holder.audio_txt1.setText("********");
                  }
                  // A failed upload is detected by the decoded text equalling the upload_failed
                  // string; the spinner then gives way to the static media or file icon, and the
                  // length check avoids decoding an empty message.
                  if (chatDto.getMsg().length() > 0 && Const.getStrFrmBase64(chatDto.getMsg()).equals(activity.getString(R.string.upload_failed))) {
                      if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video)) {
                          holder.pb1.setVisibility(View.GONE);
                          holder.pb2.setVisibility(View.GONE);
                          holder.video_rl.setVisibility(View.VISIBLE);
                          holder.video_rl1.setVisibility(View.VISIBLE);
                      } else {
                          holder.pb3.setVisibility(View.GONE);
                          holder.pb4.setVisibility(View.GONE);
                          holder.audio_icon.setVisibility(View.VISIBLE);
                          holder.audio_icon1.setVisibility(View.VISIBLE);
                          if (chatDto.getMsg_type().equals(MsgStDto.document)) {
                              holder.audio_icon.setImageResource(R.drawable.doc_icon);
                              holder.audio_icon1.setImageResource(R.drawable.doc_icon);
                          } else {
                              holder.audio_icon.setImageResource(R.drawable.wav_icon);
                              holder.audio_icon1.setImageResource(R.drawable.wav_icon);
                          }
                      }
                  } else {
                      // Otherwise the upload counts as in progress: spinners show and the play or
                      // file icon stays hidden.
                      if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video)) {
                          holder.pb1.setVisibility(View.VISIBLE);
                          holder.pb2.setVisibility(View.VISIBLE);
                          holder.play_icon.setVisibility(View.GONE);
                          holder.play_icon1.setVisibility(View.GONE);
                      } else {
                          holder.pb3.setVisibility(View.VISIBLE);
                          holder.pb4.setVisibility(View.VISIBLE);
                          holder.audio_icon.setVisibility(View.GONE);
                          holder.audio_icon1.setVisibility(View.GONE);
                      }
                  }

                  // The file listener is attached whether the upload looks pending or failed.
                  if (chatDto.getMsg_file().length() <= 0) {

                      // Video rows watch msg_file_thumb rather than msg_file, so they update as
                      // soon as a thumbnail value appears.
                      String rf = Const.msg_file;
                      if (chatDto.getMsg_type().equals(MsgStDto.video)) {
                          rf = Const.msg_file_thumb;
                      }

                      // Same path as the status listener but ending at the chosen file field; it
                      // stays attached after a value arrives, until the holder is rebound or
                      // recycled.
                      holder.fileRef = FirebaseDatabase.getInstance().getReference(Const.chat_tbl).child(ldata.getString("user_id")).child(reciverId).child(chatDto.getMsgId()).child(rf);
                      holder.fileListener = holder.fileRef.addValueEventListener(new ValueEventListener() {
                          @Override
                          public void onDataChange(DataSnapshot dataSnapshot) {
                              // Null or empty values are ignored, so the row keeps its progress or
                              // failed state until a non-empty string is written.
                              if (dataSnapshot.getValue() != null) {
                                  String msg_file = dataSnapshot.getValue(String.class);
                                  if (msg_file != null && msg_file.length() > 0) {

                                      if (chatDto.getMsg_type().equals(MsgStDto.image) || chatDto.getMsg_type().equals(MsgStDto.video)) {
                                          List<ImageView> mImages = new ArrayList<>();
                                          mImages.add(holder.msg_img);
                                          mImages.add(holder.msg_img1);
                                          Const.loadImg(activity, msg_file, mImages, 1);
                                      } else {
                                          holder.audio_txt.setText(msg_file);
                                          holder.audio_txt1.setText(msg_file);
                                      }

                                      // Writing the value back into chatDto means the next bind of
                                      // this message takes the finished-upload branch and attaches
                                      // no file listener.
                                      chatDto.setMsg_file(msg_file);

                                      // Only the indicators for this row's own type change: video
                                      // shows play, image hides it, and audio and document get
                                      // their icon.
                                      if (chatDto.getMsg_type().equals(MsgStDto.video)) {
                                          holder.play_icon.setVisibility(View.VISIBLE);
                                          holder.play_icon1.setVisibility(View.VISIBLE);

                                          holder.pb1.setVisibility(View.GONE);
                                          holder.pb2.setVisibility(View.GONE);
                                      } else if (chatDto.getMsg_type().equals(MsgStDto.image)) {
                                          holder.play_icon.setVisibility(View.GONE);
                                          holder.play_icon1.setVisibility(View.GONE);

                                          holder.pb1.setVisibility(View.GONE);
                                          holder.pb2.setVisibility(View.GONE);
                                      } else if (chatDto.getMsg_type().equals(MsgStDto.audio) || chatDto.getMsg_type().equals(MsgStDto.document)) {
                                          holder.audio_icon.setVisibility(View.VISIBLE);
                                          holder.audio_icon1.setVisibility(View.VISIBLE);
                                          if (chatDto.getMsg_type().equals(MsgStDto.document)) {
                                              holder.audio_icon.setImageResource(R.drawable.doc_icon);
                                              holder.audio_icon1.setImageResource(R.drawable.doc_icon);
                                          } else {
                                              holder.audio_icon.setImageResource(R.drawable.wav_icon);
                                              holder.audio_icon1.setImageResource(R.drawable.wav_icon);
                                          }
                                          holder.pb3.setVisibility(View.GONE);
                                          holder.pb4.setVisibility(View.GONE);
                                      }

                                  }

                              }
                          }

                          @Override
                          public void onCancelled(DatabaseError databaseError) {
                          }
                      });
                  }
              }
          } else {
              // Rows that are not media hide both image containers, so a recycled media holder
              // shows no leftover picture.
              holder.imv_rl.setVisibility(View.GONE);
              holder.imv_rl1.setVisibility(View.GONE);
          }
      }

                  // Card choice: timestamp rows use card3, messages whose senderId differs from
                  // the user's id use card1, and the user's own use card2; each branch leaves
                  // exactly one card visible.
                  if (chatDto.getMsg_type().equals(MsgStDto.timestamp)) {
                      holder.card3.setVisibility(View.VISIBLE);
                      holder.card1.setVisibility(View.GONE);
                      holder.card2.setVisibility(View.GONE);


                  } else if (!chatDto.getSenderId().equals(ldata.getString("user_id"))) {
                      holder.card1.setVisibility(View.VISIBLE);
                      holder.card2.setVisibility(View.GONE);
                      holder.card3.setVisibility(View.GONE);
                  } else {
                      holder.card1.setVisibility(View.GONE);
                      holder.card2.setVisibility(View.VISIBLE);
                      holder.card3.setVisibility(View.GONE);
                  }
              
                  // The position is read at click time, so the callback gets the row's current
                  // index even if items moved after binding.
                  holder.rl1.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          listner.onItemClick(holder.getAdapterPosition(),holder.rl1);


                      }
                  });




  }catch (Exception e){e.printStackTrace();}

} private void checkSt(String s, ImageView tick1) {
        // Only pending gives tick_single; every other value, unknown ones included, shows
        // double_tick.
        if (s.equals(MsgStDto.pending)) {
            tick1.setImageResource(R.drawable.tick_single);
        } else {
            tick1.setImageResource(R.drawable.double_tick);
        }
    }
    @Override
    public int getItemCount() {
        // Timestamp separators count too, since they are ordinary ChatDto entries in the list.
        return chats.size();
    }
    }
