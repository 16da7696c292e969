/*
 * Shows the server's video list in a paged RecyclerView and uploads a picked video together with a
 * generated thumbnail. onCreateView loads stored login data and binds the views, then makeApiCall1
 * fetches every record into allRecords. addAdp copies Const.limit records per page into
 * shownRecords, which the adapter displays, while the swipe layout and fab3 ask for the next page
 * or a full reload. fab2 opens VideoPickActivity under request code 512; its result reaches
 * setMediaFiles1, which starts one MyTask upload per existing file, and a successful upload
 * reloads the list. Each list load, whether it succeeds or fails, also fetches an alert message
 * for the banner.
 */
package com.obvovan.vid_add.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.MainAdp;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.jalrinix.video.editor.dto.DataPart;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.MySharedPref;
import com.jalrinix.video.editor.picer_lib.activity.VideoPickActivity;
import com.jalrinix.video.editor.picer_lib.filter.entity.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment implements ItemClickListner {
    /**
     * Intent extra keys; PickNow puts IS_NEED_CAMERA and IS_NEED_FOLDER_LIST on the picker intent.
     */
    public static final String IS_NEED_CAMERA = "IsNeedCamera";
    public static final String IS_NEED_FOLDER_LIST = "isNeedFolderList";
    public static final String IS_NEED_IMAGE_PAGER = "IsNeedImagePager";
    public static final String IS_TAKEN_AUTO_SELECTED = "IsTakenAutoSelected";
    public static final int THEME_REQ = 13;
    public static final int AUDIO_REQ = 12;

    private View rootView;
    private Activity activity;
    /**
     * allRecords holds the whole list from the last successful fetch. shownRecords is the part
     * handed to the adapter and grows one page at a time. It becomes the very same array as
     * allRecords once the last page is reached or the list fits in one page.
     */
    private JSONArray shownRecords = new JSONArray(), allRecords = new JSONArray();
    /**
     * pageIndex counts the pages beyond the first. makeApiCall1 resets it to 0, and each request
     * for more increments it before calling addAdp.
     */
    private int position = 0, pageIndex = 0;
    private SwipyRefreshLayout swipeRefresh;
    private RecyclerView listView;
    private MainAdp mainAdp = null;
    /**
     * Set while addAdp runs; the fab3 and bottom-swipe handlers skip paging while it is true.
     */
    private boolean isLoading = false;
    private Dialog loader = null;
    /**
     * Stored login data, whose user_id is sent with uploads. It stays null if the stored text is
     * not valid JSON.
     */
    private JSONObject ldata = null;

    public Home(Activity activity) {
        this.activity = activity;
    }




    public Home() {

    }

    String[] permissions = {
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Asks for the four permissions in permissions with request code 1; the outcome goes to the
     * host activity's permission callback.
     */
    private void requestReadPhoneStatePermission() {
        ActivityCompat.requestPermissions(activity, permissions, 1);

    }
    @Override
    public void onResume() {
        super.onResume();
        // mainAdp is null until the first list arrives, so a resume before then throws and the
        // exception is caught here; onPause behaves the same way.
        try {
            mainAdp.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            mainAdp.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMediaFiles1(requestCode, resultCode, data);
    }


    public static final int MAIN_AC_REQ = 12233;

    /**
     * Acts only on request 512 from PickNow with RESULT_OK. Each picked VideoFile whose path is
     * non-empty and names an existing file gets its own MyTask upload, and other paths are
     * skipped. A null result list throws inside the outer try, so nothing is uploaded.
     */
    private void setMediaFiles1(int requestCode, int resultCode, Intent data) {
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            try {
                ArrayList<VideoFile> paths = data.getParcelableArrayListExtra("ResultPickVideo");
                StringBuilder stringBuilder = new StringBuilder();
                for (VideoFile videoFile : paths) {
                    String filePath = videoFile.getPath();
                    String videoName = filePath.trim().substring(filePath.lastIndexOf("/") + 1);
                    if (filePath != null && filePath.length() > 0) {
                        try {
                            File file = new File(filePath);
                            if (file.exists()) {
                                new MyTask(file).execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // fab2, the picker button, is hidden in landscape and shown otherwise. This relies on
        // rootView, so onCreateView must already have run.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.fab2).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.fab2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A fragment the system recreates (rotation, process restart) comes from the empty
        // constructor, so the host is taken from the fragment itself.
        activity = getActivity();

        // A single loader dialog is shared by list loads and uploads; MyTask swaps its text
        // between the uploading and loading messages.
        loader = Const.getLoader(activity, getString(R.string.loading));
        try {
            ldata = new JSONObject(new MySharedPref().getData(activity.getApplicationContext(), Const.ldata, ""));
            // A stored record with no country gets Const.india and is written back, so later reads
            // find it set.
            if (ldata.optString("country").length() <= 0) {
                ldata.put("country", Const.india);
                new MySharedPref().saveData(activity.getApplicationContext(), Const.ldata, ldata + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initUI must run before makeApiCall1 and the listeners below, because their callbacks use
        // swipeRefresh and addAdp needs listView.
        initUI();
        makeApiCall1();
        rootView.findViewById(R.id.fab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When records remain unshown, the next page is appended. Either way the button
                // hides itself, because view is fab3 and findViewById on a view matches that view
                // itself. The scroll listener shows it again at the end of the list.
                if (!isLoading) {
                    if (shownRecords.length() < allRecords.length()) {
                        swipeRefresh.setRefreshing(true);
                        pageIndex++;
                        addAdp();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                    view.findViewById(R.id.fab3).setVisibility(View.GONE);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                System.out.println("swipe------------" + (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                try {
                    // Pulling down from the top reloads the whole list; pulling up from the bottom
                    // appends the next page.
                    if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                        makeApiCall1();
                    } else {
                        // The else belongs to the inner if: when nothing is left it stops the
                        // spinner, but while isLoading is true nothing happens at all.
                        if (!isLoading) if (shownRecords.length() < allRecords.length()) {
                            pageIndex++;
                            addAdp();
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }


    /**
     * Posts for the video list with an empty vid_user_id. On success with a true status,
     * allRecords is replaced and paging restarts from a new empty shownRecords, so a reload never
     * appends to the old pages. Both outcomes stop the spinner, dismiss the loader and fetch
     * alerts. A false status leaves the shown list as it was.
     */
    private void makeApiCall1() {
        try {
            loader.show();
            Map<String, String> params = new HashMap<>();
            params.put("vid_user_id", "");
            ApiCall.makePost(activity, Const.baseUrl, Const.getVideosUrl, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                    getALerts();
                    loader.dismiss();
                    try {
                        System.out.println("stdf---------" + json);
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean(Const.status)) {
                            allRecords = jsonObject.getJSONArray(Const.records);
                            shownRecords = new JSONArray();
                            pageIndex = 0;
                            addAdp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getALerts();
                    if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                    loader.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the alert banner text. The banner is shown only for a true status with a non-empty
     * message; otherwise, or on error, it keeps whatever visibility and text it already had.
     */
    private void getALerts() {
        try {
            Map<String, String> params = new HashMap<>();
            ApiCall.makePost(activity, Const.baseUrl, Const.getALertUrl, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean(Const.status)) {
                            String msg = jsonObject.getString(Const.message);
                            if (msg.length() > 0) {
                                rootView.findViewById(R.id.alert_msg).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.alert_msg)).setText(jsonObject.getString(Const.message));
                            }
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
     * Appends page pageIndex of allRecords to shownRecords, or uses all of allRecords when the
     * list fits in one page or the page start reaches its last index. For example, with
     * Const.limit at 10 and 25 records, pages 0 and 1 add indices 0–9 and 10–19. Page 2 starts at
     * 20, which is below 24, and tries 20–29; indices 25–29 throw inside the loop and are skipped,
     * so all 25 end up shown. With 21 records, page 2 starts at 20, which is not below 20, so
     * shownRecords simply becomes allRecords.
     */
    private void addAdp() {
        try {

            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
            isLoading = true;
            System.out.println("sdf--------f-------");
            if (allRecords.length() > Const.limit && ((pageIndex * Const.limit) < allRecords.length() - 1)) {
                int offsetEnd = pageIndex * Const.limit + Const.limit;
                for (int i = pageIndex * Const.limit; i < offsetEnd; i++) {
                    try {
                        System.out.println("sdf---------------" + i);
                        shownRecords.put(allRecords.getJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                shownRecords = allRecords;
            }
            // The adapter and scroll listener are created once, on the first load; later loads
            // hand the new shownRecords to the existing adapter.
            if (mainAdp == null) {
                mainAdp = new MainAdp(activity, this, shownRecords);
                LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                listView.setLayoutManager(llm);
                listView.setItemAnimator(new DefaultItemAnimator());
                listView.setNestedScrollingEnabled(false);
                listView.setAdapter(mainAdp);
                listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // topOffset is the top edge of the first attached child, or 0 when there
                        // are no children. Each scroll event broadcasts Const.updateToolNow with
                        // rtype 0 when that edge is at or below the list top, and 1 when it has
                        // scrolled above.
                        View v = recyclerView == null ? null : recyclerView.getChildAt(0);
                        int topOffset = recyclerView == null ? 0 : recyclerView.getChildCount() == 0 ? 0 : (v == null ? 0 : v.getTop());
                        Intent in = new Intent(Const.updateToolNow);
                        if (topOffset >= 0) {
                            in.putExtra(Const.rtype, 0);
                        } else {
                            in.putExtra(Const.rtype, 1);
                        }
                        activity.sendBroadcast(in);
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        // At the first item, the swipe pulls from the top and fab3 hides. In the
                        // middle of the list, the swipe is off and fab3 hides. When the first or
                        // last visible item is the last shown index and records are still unshown,
                        // the swipe pulls from the bottom and fab3 appears. If nothing is left
                        // unshown in that last case, the previous state stays.
                        if (layoutManager.findFirstVisibleItemPosition() == 0) {

                            swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
                            swipeRefresh.setEnabled(true);
                            rootView.findViewById(R.id.fab3).setVisibility(View.GONE);
                        } else if (layoutManager.findFirstVisibleItemPosition() != shownRecords.length() - 1 && layoutManager.findLastVisibleItemPosition() != shownRecords.length() - 1) {
                            swipeRefresh.setEnabled(false);
                            rootView.findViewById(R.id.fab3).setVisibility(View.GONE);
                        } else {
                            if (shownRecords.length() < allRecords.length()) {
                                swipeRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                                swipeRefresh.setEnabled(true);
                                rootView.findViewById(R.id.fab3).setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            } else {
                mainAdp.setL1(shownRecords);
                mainAdp.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after the try, so a caught exception still releases the paging guard.
        isLoading = false;
    }


    private void initUI() {
        swipeRefresh = rootView.findViewById(R.id.swipe1);
        listView = rootView.findViewById(R.id.lv1);
        rootView.findViewById(R.id.fab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickNow(view);
            }
        });
    }



    /**
     * With storage permission, opens VideoPickActivity for one video, with camera and folder list,
     * under request code 512, which setMediaFiles1 checks. Otherwise it only requests permission,
     * and the user must tap again.
     */
    private void PickNow(View view) {
        if (com.jalrinix.video.editor.other.Const.checkIfAlreadyhavePermission(activity)) {
            Intent intent4 = new Intent(activity, VideoPickActivity.class);
            intent4.putExtra(IS_NEED_CAMERA, true);
            intent4.putExtra("MaxNumber", 1);
            intent4.putExtra(IS_NEED_FOLDER_LIST, true);
            startActivityForResult(intent4, 512);
        } else {
            com.jalrinix.video.editor.other.Const.requestReadPhoneStatePermission(activity);
        }
    }

    /**
     * Runs on MyTask's background thread. Sends the user_id from ldata, the video bytes as
     * video_file and a generated thumbnail as video_banner, and returns whatever makePostMulti1
     * returns. Any exception, such as a missing user_id, a null ldata or an unreadable file,
     * yields null.
     */
    private NetworkResponse makeApiCall(File file) {
        try {

            loader.show();

            Map<String, String> params = new HashMap<>();
            Map<String, DataPart> parts = new HashMap<>();
            params.put("vid_user_id", ldata.getString("user_id"));

            parts.put("video_file", new DataPart(com.jalrinix.video.editor.other.Const.getFileName(file.getPath()), Const.getBytes(file)));

            File thumb = com.jalrinix.video.editor.other.Const.getVidThumb(activity, file.getPath(), com.jalrinix.video.editor.other.Const.getFileName(file.getPath()));
            parts.put("video_banner", new DataPart(com.jalrinix.video.editor.other.Const.getFileName(thumb.getPath()), Const.getBytes(thumb)));


            return ApiCall.makePostMulti1(activity, Const.baseUrl, Const.uploadVideoUrl, params, parts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Row callbacks 1 and 2 drop any requested orientation, handing the choice back to the system.
     */
    @Override
    public void onItemClick1(int position) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onItemClick2(int position) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * One task per uploaded file. The loader text switches to the uploading message before the
     * request and back to the loading message when it is dismissed afterwards.
     */
    private class MyTask extends AsyncTask<NetworkResponse, NetworkResponse, NetworkResponse> {
        private File file;

        public MyTask(File file) {
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ((TextView) loader.findViewById(R.id.txt_msg)).setText(getString(R.string.uploading));
            } catch (Exception e) {
                e.printStackTrace();
            }
            loader.show();


        }

        @Override
        protected void onProgressUpdate(NetworkResponse... progres) {
            super.onProgressUpdate(progres);
            try {
                TextView txt = loader.findViewById(R.id.txt_msg1);
                txt.setVisibility(View.VISIBLE);
                txt.setText(progres[0] + "%");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected NetworkResponse doInBackground(NetworkResponse[] objects) {
            try {

                return makeApiCall(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            try {
                loader.findViewById(R.id.txt_msg1).setVisibility(View.GONE);
                ((TextView) loader.findViewById(R.id.txt_msg)).setText(getString(R.string.loading));
            } catch (Exception e) {
                e.printStackTrace();
            }

            loader.dismiss();

            // A null response means the upload failed before a reply arrived; the user is told so.
            if (response == null) {
                Const.showMsg(activity, getString(R.string.upload_failed));
            } else {
                try {
                    // The body is decoded with the charset from the response headers. The server's
                    // message is shown whatever the status, and only a true status reloads the
                    // list so the new video appears.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = new JSONObject(json);
                    Const.showMsg(activity, jsonObject.getString(Const.message));
                    if (jsonObject.getBoolean(Const.status)) {
                        makeApiCall1();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
