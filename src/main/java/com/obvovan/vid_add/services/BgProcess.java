/*
 * Runs one-off background jobs for a video and chat app: counting a view, deleting a video,
 * following a user, adding balance, logging a call, marking chat messages read, pushing the stored
 * profile to Firebase and sending a push notification. Each static starter builds an Intent with
 * an action string and extras, then starts the service. onHandleIntent reads the same extras back
 * and dispatches to one private worker. Most workers POST a form through ApiCall; the chat,
 * profile and notification workers write to or read from Firebase Realtime Database nodes. The
 * notification path reads the target user's node first and then posts a payload built by
 * sendBulkNoti.
 */
package com.obvovan.vid_add.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.ChatDto;
import com.obvovan.vid_add.dto.MsgStDto;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.other.BaseTypes;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an IntentService it queues incoming intents and handles them one at a time on a single worker
 * thread, so two starts never run their handlers at once.
 */
public class BgProcess extends IntentService {
    /**
     * The action values only need to be distinct; each starter sets one and onHandleIntent matches
     * it exactly, so a starter and its branch must use the same constant.
     */
    private static final String ACTION_ADD_VIEW = "com.obvovan.vid_add.services.action.FOO";
    private static final String ACTION_DEL_VID = "com.obvovan.vid_add.services.action.BAZ";
    private static final String ACTION_FOLLOW = "com.obvovan.vid_add.services.action.BAZ1";
    private static final String ACTION_ADD_BALANCE = "com.obvovan.vid_add.services.action.BAZ2";
    private static final String ACTION_SEND_NOTIFICATION = "com.obvovan.vid_add.services.action.BAZ3";
    private static final String ACTION_MAKE_READ = "com.obvovan.vid_add.services.action.BAZ4";
    private static final String ACTION_PUSH_USER_UPDATE = "com.obvovan.vid_add.services.action.BAZ5";
    private static final String ACTION_ADD_CALL_LOG = "com.obvovan.vid_add.services.action.BAZ6";
    private static final String ACTION_BAZ7 = "com.obvovan.vid_add.services.action.BAZ7";

    /**
     * These two keys carry the single argument of the view, delete, follow and balance actions;
     * the other actions use keys from Const.
     */
    private static final String EXTRA_PARAM1 = "com.obvovan.vid_add.services.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.obvovan.vid_add.services.extra.PARAM2";
    /**
     * Holds the listener most recently built by MyBgTask; each notification request replaces it.
     */
    private ValueEventListener listener = null;

    public BgProcess() {
        // IntentService uses this name for its worker thread.
        super("BgProcess");
    }

    /**
     * data must be a JSON array of chat messages that Gson can read as BaseTypes.chatDtoBaseType;
     * user1 and user2 are the two sides of the conversation.
     */
    public static void makeRead(Context context,String data,String user1,String user2) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_MAKE_READ);
        intent.putExtra(Const.data, data);
        intent.putExtra(Const.user1, user1);
        intent.putExtra(Const.user2, user2);
        context.startService(intent);
    }

    /**
     * Reuses the data, user1 and user2 keys for callFrom, callTo and callType, and the
     * ACTION_ADD_CALL_LOG branch reads them back in that order, so the two must stay in step.
     */
    public static void addCallLog(Context context,String callFrom,String callTo,String callType) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_ADD_CALL_LOG);
        intent.putExtra(Const.data, callFrom);
        intent.putExtra(Const.user1, callTo);
        intent.putExtra(Const.user2, callType);
        context.startService(intent);
    }


    /**
     * Starts this service to add a view to the video with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void AddView(Context context, String param1) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_ADD_VIEW);
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }

    /**
     * Starts this service to delete the video with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void delVid(Context context, String param1) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_DEL_VID);
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }

    public static void FollowNow(Context context, String param1) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_FOLLOW);
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }
    public static void addBalance(Context context, String param1) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_ADD_BALANCE);
        intent.putExtra(EXTRA_PARAM1, param1);
        context.startService(intent);
    }
    /**
     * notiType travels as an int extra, so the handler reads it with getInt rather than
     * getStringExtra.
     */
    public static void sendNotification(Context context,String userId,String msg,String title,String description,int notiType,String conv_id) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_SEND_NOTIFICATION);
        intent.putExtra(Const.userId, userId);
        intent.putExtra(Const.title, title);
        intent.putExtra(Const.description, description);
        intent.putExtra(Const.noti_type, notiType);
        intent.putExtra(Const.msg, msg);
        intent.putExtra(Const.conv_id, conv_id);
        context.startService(intent);
    }

    /**
     * Carries no extras, because the worker reads the profile from shared preferences when the
     * intent is handled.
     */
    public static void pushUserUpdate(Context context) {
        Intent intent = new Intent(context, BgProcess.class);
        intent.setAction(ACTION_PUSH_USER_UPDATE);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unmatched action falls through every branch and does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_ADD_VIEW.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                addViewNow(param1);
            } else if (ACTION_DEL_VID.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                delVidNow(param1);
            }else if (ACTION_FOLLOW.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                FollowNow1(param1);

            }else if (ACTION_ADD_BALANCE.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                AddBalnce(param1);

            }else if (ACTION_SEND_NOTIFICATION.equals(action)) {
                final String title = intent.getStringExtra(Const.title);
                final String userId = intent.getStringExtra(Const.userId);
                final String description = intent.getStringExtra(Const.description);
                final String msg = intent.getStringExtra(Const.msg);
                final String conv_id = intent.getStringExtra(Const.conv_id);
                // getInt returns 0 when the extra is missing.
                final int noti_type = intent.getExtras().getInt(Const.noti_type);
                MyBgTask(userId,title,description,msg,noti_type,conv_id);

            }else if (ACTION_MAKE_READ.equals(action)) {
                final String data = intent.getStringExtra(Const.data);
                final String user1 = intent.getStringExtra(Const.user1);
                final String user2 = intent.getStringExtra(Const.user2);
                makeReadNow(data,user1,user2);

            }else if (ACTION_ADD_CALL_LOG.equals(action)) {
                final String data = intent.getStringExtra(Const.data);
                final String user1 = intent.getStringExtra(Const.user1);
                final String user2 = intent.getStringExtra(Const.user2);
                addCallLog1(data,user1,user2);

            }else if (ACTION_PUSH_USER_UPDATE.equals(action)) {
                pushUpToFrb();
            }
        }
    }

    /**
     * Posts the three call fields to Const.addCallLogUrl under Const.baseUrl; the response is only
     * printed.
     */
    private void addCallLog1(String callFrom, String callTo, String callType) {
        try {

            String url = Const.addCallLogUrl;
            Map<String,String> mp = new HashMap<>();
            mp.put("call_from",callFrom);
            mp.put("call_to",callTo);
            mp.put("call_type",callType);
            ApiCall.makePost(this, Const.baseUrl, url, mp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("call_log----------------"+response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the locally stored profile JSON into the user_tbl node keyed by its user_id, one
     * child per field, with each setValue issued separately.
     */
    private void pushUpToFrb() {
        try {

           // If nothing is stored under Const.ldata or the text is not a JSON object, this
           // constructor throws and the catch skips every write.
           final JSONObject ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            FirebaseDatabase fb = FirebaseDatabase.getInstance();
            DatabaseReference mDatabaseUser = fb.getReference(Const.user_tbl);
            // getString throws when a key is absent, so a missing field stops the writes after it
            // while the ones already issued still go through.
            mDatabaseUser.child(ldata.getString("user_id")).child(Const.userId).setValue(ldata.getString("user_id"));
            mDatabaseUser.child(ldata.getString("user_id")).child("name").setValue(ldata.getString("name"));
            mDatabaseUser.child(ldata.getString("user_id")).child("email").setValue(ldata.getString("email"));
            mDatabaseUser.child(ldata.getString("user_id")).child("images").setValue(ldata.getString("image"));
            mDatabaseUser.child(ldata.getString("user_id")).child("mobile").setValue(ldata.getString("mobile"));
            mDatabaseUser.child(ldata.getString("user_id")).child("age").setValue(ldata.getString("age"));
            mDatabaseUser.child(ldata.getString("user_id")).child("gender").setValue(ldata.getString("gender"));
            // With Android's org.json, a JSON null read through getString comes back as the text
            // "null", so that case gets the default greeting from R.string.hello_chat_msg instead.
            if(ldata.getString("address")!=null && !ldata.getString("address").equals("null")){
                mDatabaseUser.child(ldata.getString("user_id")).child("about").setValue(ldata.getString("address"));

            }else {
                mDatabaseUser.child(ldata.getString("user_id")).child("about").setValue(getString(R.string.hello_chat_msg));

            }
            // The datetime child is written last, after every profile field.
            mDatabaseUser.child(ldata.getString("user_id")).child(Const.datetime).setValue(Const.getUtcTime());


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the status of every listed message to MsgStDto.read in both mirrored copies of the
     * conversation.
     */
    private void makeReadNow(String data,String user1,String user2) {
        try {
            // If data is null, Gson returns null and the loop throws; the catch then ends the job
            // with nothing written.
            List<ChatDto> list = new Gson().fromJson(data, BaseTypes.chatDtoBaseType);
            FirebaseDatabase fb = FirebaseDatabase.getInstance();
            DatabaseReference mDatabaseChat = fb.getReference(Const.chat_tbl);
            for (ChatDto dot : list) {
                // Each conversation is stored twice, under chat_tbl/user1/user2 and
                // chat_tbl/user2/user1, so three messages produce six writes.
                mDatabaseChat.child(user1).child(user2).child(dot.getMsgId()).child(Const.status).setValue(MsgStDto.read);
                mDatabaseChat.child(user2).child(user1).child(dot.getMsgId()).child(Const.status).setValue(MsgStDto.read);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Looks up the recipient's user node once, reads its token and hands a one-token array to
     * sendBulkNoti together with the local profile, which supplies the sender's id and name.
     */
    private void MyBgTask(final String userId, final String title, final String description, final String msg, final int noti_type, final String conv_id) {
        try {
            final JSONObject ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            FirebaseDatabase fb = FirebaseDatabase.getInstance();
            // The listener is attached to user_tbl/userId, so userId must be the recipient's key
            // in that table.
            final DatabaseReference mDatabaseUser = fb.getReference(Const.user_tbl).child(userId);
            // makes sure the notification is sent only once
            final boolean[] done = {true};
            listener= new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Removing the listener on the first callback turns the value listener into a
                    // single read.
                    mDatabaseUser.removeEventListener(this);
                    System.out.println("testbk----------error--3---");
                    // When the node does not exist the snapshot value is null and no notification
                    // is sent.
                    if(dataSnapshot.getValue()!=null && done[0]){
                        done[0] =false;
                        UserDto1 userDto= dataSnapshot.getValue(UserDto1.class);
                        JSONArray ar = new JSONArray();
                        // The token goes into a one-element array because sendBulkNoti takes an
                        // array of registration ids.
                        ar.put(userDto.getToken());
                        sendBulkNoti(ar,title,description,msg,ldata,noti_type,conv_id);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read the listener is removed and nothing is sent.
                    mDatabaseUser.removeEventListener(this);
                }
            };
            mDatabaseUser.addValueEventListener(listener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the push body from the token array and the message fields, then posts it as JSON to
     * Const.fcmUrl.
     */
    private void sendBulkNoti(JSONArray reg, String title, String description, String msg, JSONObject ldata, int noti_type, String conv_id) {

        try{
            String url = Const.fcmUrl;

            // jData carries the notification type, text, conversation id and the local user's id
            // and name, so the receiver can tell who sent it and where it belongs.
            JSONObject jData = new JSONObject();
            jData.put(Const.noti_type,noti_type);
            jData.put(Const.title,title);
            jData.put(Const.description,description);
            jData.put(Const.userId,ldata.getString("user_id"));
            jData.put(Const.name,ldata.getString("name"));
            jData.put(Const.msg,msg);
            jData.put(Const.conv_id,conv_id);
            jData.put(Const.datetime,Const.getLocalTime(Const.getUtcTime()));
            // The body is spliced from the toString output of reg and jData; with one token the
            // start reads "registration_ids" : ["token"], and jData sits under data.my_data.
            String send = "{\n" +
                    "  \"registration_ids\" : "+reg+",\n" +
                    "  \"data\" : {\n" +
                    "  \"message\" : \"ssdn\",\n" +
                    "\"my_data\" :"+jData+""+
                    "  }\n" +
                    "}";

            // Parsing the spliced text back into a JSONObject is required because makePostData
            // takes a JSONObject; a parse failure is caught and nothing is posted.
            JSONObject jobject = new JSONObject(send);
            ApiCall.makePostData(this, url, jobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    System.out.println("tcheck------2--------"+response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the local user_id and the given ad_type to Const.addBalanceUrl and announces success
     * by broadcast.
     */
    private void AddBalnce(String ad_type) {
        try {
            final JSONObject ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            String url = Const.addBalanceUrl;
            Map<String,String> mp = new HashMap<>();
            mp.put("user_id",ldata.getString("user_id"));
            mp.put("ad_type",ad_type);
            ApiCall.makePost(getApplicationContext(), Const.baseUrl, url, mp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a true status sends the Const.updateBalance broadcast; a false
                        // status, a response that isn't JSON or a missing status key sends
                        // nothing.
                        if(jsonObject.getBoolean(Const.status)){
                            sendBroadcast(new Intent(Const.updateBalance));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Posts a follow with the local user as from and toUserId as to; the reply is not read.
     */
    private void FollowNow1(String toUserId) {
        try {
            final JSONObject ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(),Const.ldata,""));
            String url = Const.followUserUrl;
            Map<String,String> mp = new HashMap<>();
            mp.put("from",ldata.getString("user_id"));
            mp.put("to",toUserId);
            ApiCall.makePost(getApplicationContext(), Const.baseUrl, url, mp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the video id to Const.addViewUrl; neither the reply nor an error changes anything
     * here.
     */
    private void addViewNow(String videoId){
        try {
            String url = Const.addViewUrl;
            Map<String,String> mp = new HashMap<>();
            mp.put("video_id",videoId);
            ApiCall.makePost(getApplicationContext(), Const.baseUrl, url, mp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the video id to Const.delVidUrl and, as with the view count, does not read the reply.
     */
    private void delVidNow(String videoId){
        try {
            String url = Const.delVidUrl;
            Map<String,String> mp = new HashMap<>();
            mp.put("video_id",videoId);
            ApiCall.makePost(getApplicationContext(), Const.baseUrl, url, mp, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
