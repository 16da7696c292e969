/*
 * Shows another user's profile, read from that user's Firebase user node, and lets the signed-in
 * user send them a pending request. The request is gated by a membership record from the server or
 * by a per-key counter in shared preferences. Each time the user node changes, the check runs in
 * check-only mode, and the send button is hidden once a like record links the two users.
 * Confirming the button runs the same two-node check in send mode. That mode writes the like and a
 * notification only when neither node links the pair. onResume refreshes the membership data, and
 * onDestroy detaches the user-node listener.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.LikeDto;
import com.obvovan.vid_add.dto.PayDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    private ImageView imv;
    private TextView txt1,txt4;
    /**
     * Key of the profile being shown, taken from the launching intent's extras. onDestroy must
     * detach from the same path, so it must not change after setData runs.
     */
    private String userId="";
    /**
     * Null until the first non-empty snapshot of the user node arrives. Before then a button press
     * reaches checkLikedOrNot, whose userDto.getUserId() throws, and the exception is caught and
     * printed.
     */
    private UserDto1 userDto=null;
    /**
     * ldata is the signed-in user's JSON from shared preferences and stays null if parsing fails.
     * membership_dt keeps the last records returned with a true status and is never reset on a
     * false one.
     */
    private JSONObject ldata=null,membership_dt=null;
    private Dialog pd;
    /**
     * listner1 always points to the most recent like-node listener. Each listener removes itself
     * on its first callback.
     */
    private ValueEventListener listner1, userListener;
    /**
     * Membership is fetched on every resume, so a purchase made in MembershipActivity counts once
     * the user returns here.
     */
    @Override
    protected void onResume() {
       super.onResume();
       makeApiCall1();
    }

    /**
     * Posts the signed-in user id to the membership endpoint and, on a true status, stores the
     * records in membership_dt for checkCount. Network errors are ignored, and a null ldata throws
     * inside the try and is only printed.
     */
    private void makeApiCall1()
    {
        try {
            Map<String,String> query = new HashMap<>();
            query.put(PayDto.pur_user_id,ldata.getString("user_id"));
            ApiCall.makePost(UserProfile.this, Const.baseUrl, Const.getUserMemUrl, query, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        System.out.println("stdf---------"+response);
                        JSONObject jsonObject=new JSONObject(response);
                        boolean status=jsonObject.getBoolean(Const.status);
                        if(status)
                        {
                            membership_dt=jsonObject.getJSONObject(Const.records);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: ldata must be parsed before setData, which reads it in checkLikedOrNot.
     * initUI runs before the extras are read, so the button is wired even if getExtras returns
     * null and the next line throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        pd = Const.getLoader(UserProfile.this, getString(R.string.loading));
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
        Bundle my_data=getIntent().getExtras();
        userId=my_data.getString(Const.userId);
        setData();
    }


    /**
     * rtype 0 reads the profile user's like node and looks for an entry naming the signed-in user
     * as either side. rtype 1 reads the signed-in user's node and looks for the profile user. A
     * match hides bt1. An empty node, a cancelled read or no match with rtype 0 moves on to rtype
     * 1. With rtype 1, likeUserNow runs only when rtype1 is 1. For example, a confirmed press with
     * no link in either node writes one pending like.
     */
    private void checkLikedOrNot(final int rtype, final boolean[] exe, final int rtype1)
    {
        try {
            final DatabaseReference mDatabase1 = FirebaseDatabase.getInstance().getReference().child(Const.like_tbl).child(rtype == 1 ? ldata.getString("user_id") : userDto.getUserId());

            // exe is a one-element array so the callback can flip a shared flag. Only the first
            // callback acts, even if the listener fires again before removal takes effect.
            listner1 =new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener first turns a persistent listener into a one-time read
                    // of the node.
                    mDatabase1.removeEventListener(this);
                    try {

                        if(exe[0])
                        {
                            exe[0]=false;

                            if(dataSnapshot.getValue()!=null) {

                                boolean exists = false;
                                // Every child is scanned, even after a match; exists only ever
                                // turns true, so duplicates do not change the outcome.
                                for (DataSnapshot likeSnapshot : dataSnapshot.getChildren()) {
                                    LikeDto like = likeSnapshot.getValue(LikeDto.class);
                                    if (rtype == 0) {
                                        if (like.getUser_id1().equals(ldata.getString("user_id")) || like.getUser_id2().equals(ldata.getString("user_id"))) {
                                            exists = true;
                                        }
                                    } else {
                                        if (like.getUser_id1().equals(userDto.getUserId()) || like.getUser_id2().equals(userDto.getUserId())) {
                                            exists = true;
                                        }
                                    }
                                }
                                if(exists)
                                {
                                    findViewById(R.id.bt1).setVisibility(View.GONE);
                                }
                                else {
                                    if (rtype == 0) {
                                        boolean[] exe1 = {true};
                                        // Each step gets a fresh guard array, so the second
                                        // lookup's flag is independent of the first.
                                        checkLikedOrNot(1, exe1,rtype1);
                                    } else {
                                        if(rtype1==1)
                                           likeUserNow();
                                    }
                                }
                            }
                            else {
                                if (rtype == 0) {
                                    boolean[] exe1 = {true};
                                    checkLikedOrNot(1, exe1,rtype1);
                                } else {
                                    if(rtype1==1)
                                        likeUserNow();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed read is treated like an empty node: in send mode this still leads
                    // to likeUserNow.
                    mDatabase1.removeEventListener(this);
                    if(exe[0])
                    {
                        exe[0]=false;

                        if (rtype == 0) {
                            boolean[] exe1 = {true};
                            checkLikedOrNot(1, exe1,rtype1);
                        } else {
                            if(rtype1==1)
                               likeUserNow();
                        }

                    }
                }
            };

            mDatabase1.addValueEventListener(listner1);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once when membership_dt holds a datetime that Const.checkMem accepts,
     * without touching the counter. Otherwise it reads a counter stored under Const.like plus
     * Const.getLocalTime1 of the current UTC time, defaulting to Const.card_limit. If the value is
     * above zero it is decremented and saved before returning true. With a limit of 5, the first
     * press stores 4 and the sixth press under the same key shows the membership dialog and
     * returns false. Any exception, such as a non-numeric stored value, returns true.
     */
    private boolean checkCount()
    {
       try {
           if(membership_dt!=null && Const.checkMem(membership_dt.getString(PayDto.datetime)))
           {
              return true;
           }
           else {
               // The counter is spent here, before the confirmation dialog, so pressing No
               // afterwards still uses one.
               int count=Integer.parseInt(new MySharedPref().getData(getApplicationContext(),Const.like+Const.getLocalTime1(Const.getUtcTime()),""+Const.card_limit));
               if(count>0)
               {
                    count=count-1;
                   new MySharedPref().saveData(getApplicationContext(),Const.like+Const.getLocalTime1(Const.getUtcTime()),""+count);
                   return true;
               }
               new AlertDialog.Builder(this,R.style.MyAlertDialogStyle)
                       .setTitle("Take Membership")
                       .setMessage("Your daily free requests has finished")
                       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               startActivity(new Intent(getApplicationContext(),MembershipActivity.class));
                           }
                       })
                       .setNegativeButton(android.R.string.cancel, null)
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .show();
           }
       }catch (Exception e)
       {
           e.printStackTrace();
           // Failures let the request proceed rather than block it.
           return true;
       }

        return false;
    }

    /**
     * Appends the user id to a comma-separated history in shared preferences with no
     * de-duplication: "a" becomes "a,b", and a repeat of b gives "a,b,b". A null dto leaves the
     * history unchanged.
     */
    private void updateStack(UserDto1 dto)
    {
        if(dto!=null)
        {
            try {
                String his = new MySharedPref().getData(getApplicationContext(), Const.view_his, "");
                if(his.length()>0)
                {
                    his=his+","+dto.getUserId();
                }
                else {
                    his=dto.getUserId();
                }
                new MySharedPref().saveData(getApplicationContext(), Const.view_his, his);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and wires bt1, which runs checkCount, then a confirmation dialog, then the
     * history update and the send-mode check.
     */
    private void initUI()
    {
        imv=(ImageView)findViewById(R.id.imv);
        txt1=(TextView)findViewById(R.id.txt1);
        txt4=(TextView)findViewById(R.id.txt4);

        findViewById(R.id.bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkCount()) {
                    new AlertDialog.Builder(UserProfile.this, R.style.MyAlertDialogStyle)
                            .setTitle("Send Request")
                            .setMessage("Are you sure you want to send request?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStack(userDto);
                                    boolean[] exe = {true};
                                    // rtype 0 with rtype1 1 starts the two-node check in send
                                    // mode, so a like is written only if neither node already
                                    // links the pair.
                                    checkLikedOrNot(0, exe,1);
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });

    }

    /**
     * Writes a pending like under like_tbl, then under the profile user's id, then under a new
     * push key that is also stored as the like id. It then calls BgProcess.sendNotification with
     * the like as Base64-encoded Gson JSON and a Base64 message built from the signed-in user's
     * name.
     */
    private void likeUserNow()
    {
        try {
            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child(Const.like_tbl);
            LikeDto dto=new LikeDto();
            dto.setLike_id(mDatabase.push().getKey());
            dto.setDatetime(Const.getUtcTime());
            dto.setUser_id1(ldata.getString("user_id"));
            dto.setUser_id2(userDto.getUserId());
            dto.setLike_status(Const.pending);
            // setValue is not awaited, so the notification is sent whether or not the write
            // succeeds.
            mDatabase.child(userDto.getUserId()).child(dto.getLike_id()).setValue(dto);
            String json = new Gson().toJson(dto);
            BgProcess.sendNotification(getApplicationContext(),dto.getUser_id2(), Const.getBase64(json),ldata.getString("name"),Const.getBase64(ldata.getString("name")+" has sent you chat request"),3,"");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a persistent listener to the profile's user node and keeps it in userListener for
     * onDestroy. Every change replaces userDto, repeats the check-only lookup (rtype1 0) and
     * refreshes the name, about text and image. An empty snapshot leaves the previous display
     * untouched.
     */
    private void setData()
    {
        try {
            FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(userId).addValueEventListener(userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.getValue()!=null)
                    {
                        userDto=dataSnapshot.getValue(UserDto1.class);
                        boolean[] exe1={true};

                        // rtype1 0 only decides whether bt1 is hidden; it never writes a like.
                        checkLikedOrNot(0,exe1,0);
                        txt1.setText(userDto.getName());
                        txt4.setText(userDto.getAbout());

                        ImageCaching.loadImage(imv,UserProfile.this,userDto.getImages(),"");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void BackNow(View view)
    {
        finish();
    }

    /**
     * Detaches using the same user_tbl/userId path that setData listened on; a like-node listener
     * is not tracked here because each one removes itself.
     */
    @Override
    protected void onDestroy()
    {
        if(userListener!=null)
            FirebaseDatabase.getInstance().getReference().child(Const.user_tbl).child(userId).removeEventListener(userListener);
        super.onDestroy();
    }

    /**
     * Back routes through BackNow, which simply finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        BackNow(null);
    }
}
