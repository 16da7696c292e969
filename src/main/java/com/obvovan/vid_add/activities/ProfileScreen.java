/*
 * Shows and edits the signed-in user's profile, whose values come from the login JSON stored in
 * shared preferences. setData fills the form from ldata and attaches a Firebase listener on the
 * user's node that keeps the photo in sync; onDestroy detaches it. Picking a new photo copies it
 * into app storage, uploads it to Firebase Storage, then writes its download URL to the user's
 * node, to ldata and to the stored JSON. Saving validates the form, posts it to the profile
 * endpoint, stores the returned user data and returns to MainActivity.
 */
package com.obvovan.vid_add.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.UserDto1;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.RoundImage;
import com.obvovan.vid_add.other.Validations;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.ImagePickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.ImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileScreen extends AppCompatActivity {
    private EditText et1,et2,et21,et3,et4;
    private ImageView imv;
    private RadioButton et211,et212;
    /**
     * pd is the upload dialog whose text shows the upload percentage. loader covers the profile
     * save request.
     */
    private Dialog pd = null,loader=null;
    private JSONObject ldata=null;
    /**
     * my_image is the app's copy of the picked photo, and file_name is the last segment of the
     * picked path. Both are set just before uploadImage runs, and uploadImage reads them.
     */
    private File my_image = null;
    private String file_name="";
    private DatabaseReference myRef = null;
    private ValueEventListener userListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        Const.loadAd(this,4);
        pd = Const.getLoader(this, getString(R.string.loading));
        try{
            String s=new MySharedPref().getData(getApplicationContext(),Const.ldata,"");
            ldata=new JSONObject(s);
        }catch (Exception e){
            e.printStackTrace();
        }
        loader=Const.getLoader(this,getString(R.string.loading));
        initUI();
        setData();
    }

    /**
     * Opens the image picker for one image, with the camera allowed, under request code 256, which
     * setMediaFiles1 matches. Without the permission it only requests it, so the user must tap
     * again once it is granted.
     */
    public void EditNow(View view) {
        if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(this)) {
            Intent intent = new Intent(this, ImagePickActivity.class);
            intent.putExtra("IsNeedCamera", true);
            intent.putExtra("MaxNumber", 1);
            startActivityForResult(intent, 256);
        } else {
            com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMediaFiles1(requestCode, resultCode, data);

    }
    /**
     * Handles only a successful pick under code 256. file_name is the text after the last slash,
     * so /storage/emulated/0/DCIM/pic.jpg gives pic.jpg. The preview is decoded from the picked
     * path, not the copy, and cropped to a circle before the upload starts, so it stays shown even
     * if the upload fails.
     */
    private void setMediaFiles1(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<ImageFile> imageFiles = data.getParcelableArrayListExtra("ResultPickImage");
                for (ImageFile imageFile : imageFiles) {
                    String path = imageFile.getPath();
                    file_name = path.trim().substring(path.lastIndexOf("/") + 1);
                    if (path != null) {
                        // the app's own copy is uploaded, and deleted after; the user's file stays
                        my_image = Const.CopyFile(this, path, getFilesDir(), file_name);
                        Bitmap myBitmap = BitmapFactory.decodeFile(path);
                        Bitmap roundBitmap = RoundImage.getCircularBitmap(myBitmap);
                        imv.setImageBitmap(roundBitmap);
                        uploadImage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads the copied photo's bytes, labelled image/png, under files/ plus the copy's last path
     * segment. The success, failure and progress callbacks all act on pd. The success path fetches
     * the download URL separately before the stored profile is updated.
     */
    private void uploadImage() {
        pd.show();
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReferenceFromUrl(getString(R.string.firebase_storage_url));
        Uri imageUri = Uri.fromFile(my_image);
        StorageMetadata metadata = new StorageMetadata.Builder().setContentType("image/png").build();
        StorageReference childRef = mStorageRef.child("files/"+imageUri.getLastPathSegment());
        UploadTask uploadTask = childRef.putBytes(Const.getBitmapFrmFile(my_image,my_image.getAbsolutePath()),metadata);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                try {
                    Const.showMsg(ProfileScreen.this, getString(R.string.upload_failed));
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                System.out.println("sdfg-------------------succ");
                // The download URL is looked up by file_name. Its callback runs later, after the
                // local copy has been deleted and pd dismissed below; the copy is no longer needed
                // by then because the bytes are already stored. Writing the URL under the user's
                // node also fires the listener set in setData, which reloads the photo.
                mStorageRef.child("/files/" + file_name).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        try {
                            DatabaseReference ref=FirebaseDatabase.getInstance().getReference();
                            ref.child(Const.user_tbl).child(ldata.getString("user_id")).child(Const.images).setValue(uri.toString());
                            // ldata is updated in memory and saved back under the same key, so
                            // later readers of the stored login JSON see the new photo. BgProcess
                            // is then handed the update.
                            ldata.put("image",uri.toString());
                            MySharedPref mySharedPref=new MySharedPref();
                            mySharedPref.saveData(getApplicationContext(),Const.ldata,""+ldata);
                            BgProcess.pushUserUpdate(ProfileScreen.this);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                try {
                    my_image.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percent of bytes sent, cut to a whole number for the label: 30000 of 120000
                // bytes gives 25.0, shown as 25%. The label is the txt_msg view inside the pd
                // dialog.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                ((TextView) pd.findViewById(R.id.txt_msg)).setText(getString(R.string.uploading)+" "+(int) progress + "%");
            }
        });
    }
    /**
     * Fills the form from ldata. Each getString throws on a missing key, and the catch then skips
     * every later step, including attaching the photo listener. For example, a missing address key
     * leaves age blank, gender at its default, and the photo never loads from Firebase.
     */
    private void setData() {
        try {
            et1.setText(ldata.getString("mobile"));
            et2.setText(ldata.getString("name"));
            et3.setText(ldata.getString("email"));
            et4.setText(ldata.getString("address"));
            et21.setText(ldata.getString("age"));
            // A gender matching neither constant falls back to the first radio button, the same
            // one initUI already checked.
            if(ldata.getString("gender").equals(Const.male)){
                et211.setChecked(true);
            }else if(ldata.getString("gender").equals(Const.female)){
                et212.setChecked(true);
            }else{
                et211.setChecked(true);
            }
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            myRef = database.getReference().child(Const.user_tbl).child(ldata.getString("user_id"));
            // addValueEventListener keeps firing on every later change to this user node, not just
            // once, so the photo follows remote updates, until onDestroy removes it.
            myRef.addValueEventListener(userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A node with no value, such as a user never written to Firebase, is ignored
                    // and the current image stays.
                    if(dataSnapshot.getValue()!=null) {
                        UserDto1 user = dataSnapshot.getValue(UserDto1.class);
                        ImageCaching.loadImage(imv, ProfileScreen.this, user.getImages(),"");
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initUI() {
        et1=findViewById(R.id.et1);
        imv=findViewById(R.id.imv);
        et2=findViewById(R.id.et2);
        et21=findViewById(R.id.et21);
        et211=findViewById(R.id.et211);
        et212=findViewById(R.id.et212);
        et3=findViewById(R.id.et3);
        et4=findViewById(R.id.et4);
        et211.setChecked(true);
    }
    /**
     * Checks run left to right and stop at the first failure, so later fields are not checked once
     * one fails. The online check runs only after every field passes.
     */
    public void NextNow(View view) {
        if(Validations.valEdit(this,et1,getString(R.string.mobile_number))
                && Validations.valEdit(this,et2,getString(R.string.full_name))
                && Validations.valEdit(this,et21,getString(R.string.age))
                && Validations.valEditEmail(this,et3,getString(R.string.email))
                && Validations.valEdit(this,et4,getString(R.string.about))
                && Const.isOnline(this)){
            makeApiCall();
        }
    }

    /**
     * Sends name, email, address, age, gender and user_id. The mobile field is shown and validated
     * but is not part of the request, and gender is left out when neither radio button is checked.
     */
    private void makeApiCall() {
        try {
            loader.show();
            Map<String, String> stringStringMap=new HashMap<>();
            stringStringMap.put("name",et2.getText().toString());
            stringStringMap.put("email",et3.getText().toString());
            stringStringMap.put("address",et4.getText().toString());
            stringStringMap.put("age",et21.getText().toString());
            if(et211.isChecked()){
                stringStringMap.put("gender",Const.male);
            }else if(et212.isChecked()){
                stringStringMap.put("gender",Const.female);
            }
            stringStringMap.put("user_id",ldata.getString("user_id"));
            String proupUrl=Const.proupUrl;
            ApiCall.makePost(this,Const.baseUrl, proupUrl, stringStringMap, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    loader.dismiss();
                    try {
                        System.out.println("res--------ert--------"+res);
                        JSONObject jsonObject=new JSONObject(res);
                        // The server message is shown whatever the status. Only a true status
                        // saves the data and leaves the screen.
                        Const.showMsg(ProfileScreen.this,jsonObject.getString(Const.message));
                        if(jsonObject.getBoolean(Const.status)){
                            // The server's user_data replaces the stored login JSON; the photo URL
                            // lives only in ldata and Firebase, so it is carried over.
                            JSONObject obj=jsonObject.getJSONObject(Const.user_data);
                            obj.put("image",ldata.optString("image"));
                            MySharedPref pref=new MySharedPref();
                            pref.saveData(getApplicationContext(),Const.ldata,""+obj);
                            BgProcess.pushUserUpdate(ProfileScreen.this);
                            // The new MainActivity starts and this screen finishes, so back does
                            // not return to the edited form.
                            Intent i=new Intent(getApplicationContext(),MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("res--------error--------"+volleyError.getMessage());
                    loader.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void BackNow(View view) {
        finish();
    }
    @Override
    protected void onDestroy() {
        // userListener is assigned only after myRef, so myRef is set whenever this removal runs.
        // If setData failed before that point, there is nothing to remove.
        if (userListener != null) myRef.removeEventListener(userListener);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back goes through BackNow, so both exits just finish the screen.
        BackNow(null);
    }
}
