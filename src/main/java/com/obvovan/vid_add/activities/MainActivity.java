/*
 * The app's main screen: three tab pages, a side drawer menu, and background sync of the account
 * state. onCreate registers two broadcast receivers and runs one-time first-launch actions guarded
 * by shared-preference flags. It then loads the cached login JSON into ldata and builds the views,
 * pager, tabs and drawer menu in that order. Each onResume re-reads ldata, fills the drawer
 * header, marks the user online in Firebase Realtime Database, pushes the messaging token, and
 * calls checkVerification, which fetches balance, referral count and verification state over a
 * Volley POST. onDestroy unregisters the receivers and marks the user offline, and drawer taps
 * arrive through onItemClick1.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.adapters.MenuAdp;
import com.obvovan.vid_add.adapters.ViewPagerAdapter;
import com.obvovan.vid_add.dto.MenuData;
import com.obvovan.vid_add.dto.RefDto;
import com.obvovan.vid_add.fragments.Chat;
import com.obvovan.vid_add.fragments.Friends;
import com.obvovan.vid_add.fragments.Home;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.obvovan.vid_add.other.Const;
import com.obvovan.vid_add.other.MyViewPager;
import com.obvovan.vid_add.services.BgProcess;
import com.jalrinix.video.editor.dto.SCPLFile;
import com.jalrinix.video.editor.other.ApiCall;
import com.jalrinix.video.editor.other.ImageCaching;
import com.jalrinix.video.editor.other.MySharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MenuAdp is built with this activity as its listener, and onItemClick1 treats the position it
 * receives as an index into menus.
 */
public class MainActivity extends AppCompatActivity implements ItemClickListner {
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private MyViewPager vp1;
    private TabLayout tabs;
    private int position = 0;
    /**
     * Rebuilt by setMenu. onItemClick1 picks the action by comparing titles, so order only affects
     * display, but each title string must be distinct.
     */
    private List<MenuData> menus = new ArrayList<>();
    private RecyclerView menu_lv1;
    /**
     * Progress dialog created in onCreate, shown while the referral requests run and dismissed in
     * their response and error callbacks.
     */
    private Dialog loader = null;
    /**
     * Logged-in user data. It is first parsed from shared preferences, re-read on each resume,
     * then replaced by the server's records object in checkVerification. If the stored string
     * cannot be parsed it stays null, and the reads of user_id or name below then throw inside
     * their try blocks.
     */
    private JSONObject ldata = null;
    private BottomSheetDialog rdialog = null;
    private TextView my_balance;
    private ViewPagerAdapter adapter = null;
    /**
     * One icon per tab. Its length drives the loops in setupTabs and setSelection, so it must
     * match the three pages added in setupViewPager.
     */
    private int[] images = {
            R.drawable.app_icon,
            R.drawable.mem_icon,
            R.drawable.chat_icon};

    /**
     * Page order here fixes tab indexes: 0 is Home, 1 Friends, 2 Chat, matching the order of
     * images. The titles "0" to "2" are replaced by the custom tab views in setupTabs.
     */
    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new Home(this), "0");
        adapter.addFragment(new Friends(this), "1");
        adapter.addFragment(new Chat(this), "2");
        vp1.setAdapter(adapter);
    }

    /**
     * Must run after tabs.setupWithViewPager, because getTabAt(i) needs the tabs created from the
     * adapter's pages. Each custom tab holds the same drawable twice: imv is the unselected look
     * and imv1 the selected look, toggled by setSelection.
     */
    private void setupTabs() {
        for (int i = 0; i < images.length; i++) {
            RelativeLayout tab = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.custom_tab1, null);
            ImageView imv = (ImageView) tab.findViewById(R.id.imv);
            ImageView imv1 = (ImageView) tab.findViewById(R.id.imv1);
            imv.setImageResource(images[i]);
            imv1.setImageResource(images[i]);
            imv.setVisibility(View.VISIBLE);
            imv1.setVisibility(View.GONE);
            tabs.getTabAt(i).setCustomView(tab);
        }
        // The listener is attached only below, so the first tab's selected look is set directly
        // here.
        setSelection(0);
        // Only onTabSelected matters: setSelection resets every other tab, so the unselected and
        // reselected callbacks need no work.
        tabs.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    setSelection(tab.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Shows imv1 on the tab at pos and imv on all others. For pos 1, tab 1 gets imv1 and tabs 0
     * and 2 get imv. A pos outside 0 to 2 leaves every tab in the unselected look. A tab with no
     * custom view yet throws, and the exception is caught and logged.
     */
    public void setSelection(int pos) {
        try {
            for (int i = 0; i < images.length; i++) {
                RelativeLayout tab = (RelativeLayout) tabs.getTabAt(i).getCustomView();
                ImageView imv = (ImageView) tab.findViewById(R.id.imv);
                ImageView imv1 = (ImageView) tab.findViewById(R.id.imv1);
                if (i == pos) {
                    imv.setVisibility(View.GONE);
                    imv1.setVisibility(View.VISIBLE);
                } else {
                    imv.setVisibility(View.VISIBLE);
                    imv1.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and opens the profile screen.
     */
    public void ProNow(View view) {
        Intent i = new Intent(getApplicationContext(), ProfileScreen.class);
        startActivity(i);
    }

    /**
     * Opens the wallet screen. A failure to start it is logged instead of crashing.
     */
    public void ConvNow(View view) {
        try {
            Intent i = new Intent(getApplicationContext(), WalletScreen.class);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the window is
        // configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main1);

        // An updateBalance broadcast makes broadcastReceiver re-run checkVerification. Both
        // receivers registered here are unregistered in onDestroy.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Const.updateBalance);
        registerReceiver(broadcastReceiver, intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Const.updateToolNow);
        registerReceiver(toolReceiver, intentFilter2);

        // The default "0" means the flag was never written. It is set to "1" before the ad
        // request, so the ad is requested only on the first launch, even if that request fails.
        if (new MySharedPref().getData(getApplicationContext(), Const.first_time2, "0").equals("0")) {
            new MySharedPref().saveData(getApplicationContext(), Const.first_time2, "1");
            loadOurAd();
        }

        loader = Const.getLoader(this, getString(R.string.loading));
        try {
            // With no saved login data, new JSONObject("") throws and ldata stays null. A missing
            // or empty country is defaulted to Const.india and written back to preferences.
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
            if (ldata.optString("country").length() <= 0) {
                ldata.put("country", Const.india);
                new MySharedPref().saveData(getApplicationContext(), Const.ldata, "" + ldata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order is required: initUI finds vp1 and tabs, setupViewPager gives vp1 its pages,
        // setupWithViewPager creates one tab per page, and setupTabs then decorates those tabs.
        initUI();
        setupViewPager();
        tabs.setupWithViewPager(vp1);
        // A limit of 2 on either side of the current page keeps all three pages alive. Swiping is
        // turned off, so only tab taps change the page.
        vp1.setOffscreenPageLimit(2);
        vp1.setPagingEnabled(false);
        setupTabs();
        setMenu();
        checkUserIfFtime();
    }


    /**
     * Shows the referral-code prompt once. The first_time flag is written before the message, so a
     * later launch never shows it again.
     */
    private void checkUserIfFtime() {
        try {
            if (new MySharedPref().getData(getApplicationContext(), Const.first_time, "0").equals("0")) {
                new MySharedPref().saveData(getApplicationContext(), Const.first_time, "1");
                Const.showMsg(MainActivity.this, "Enter Referal code if you have");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the entered code with the user's id. The loader is dismissed on both the response and
     * error paths. Only a true status stores first_time1 as "1" and closes rdialog, and the
     * server's message is shown either way.
     */
    private void makeApiCall2(final EditText ref_code) {
        try {
            loader.show();
            Map<String, String> map = new HashMap<String, String>();
            map.put(RefDto.ref_code, ref_code.getText().toString());
            map.put("user_id", ldata.getString("user_id"));
            ApiCall.makePost(MainActivity.this, Const.baseUrl, Const.submitRefUrl, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            loader.dismiss();
                            try {

                                System.out.println("res--------ert--------" + res);
                                JSONObject jobj = new JSONObject(res);
                                Const.showMsg(MainActivity.this, jobj.getString(Const.message));
                                if (jobj.getBoolean(Const.status)) {
                                    new MySharedPref().saveData(getApplicationContext(), Const.first_time1, "1");
                                    rdialog.dismiss();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("res--------error--------" + error.getMessage());
                            loader.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests one ad with no parameters. Only a true status with ad_type "video" builds a file
     * from the record's video_file and plays it; any other ad type is ignored. Errors are only
     * logged.
     */
    private void loadOurAd() {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            ApiCall.makePost(this, Const.baseUrl, Const.getOneAdUrl, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    try {
                        JSONObject jobj1 = new JSONObject(res);
                        if (jobj1.getBoolean(Const.status)) {
                            JSONObject data = jobj1.getJSONObject(Const.records);
                            // Any other ad_type value is ignored, so nothing is shown for those
                            // ads.
                            if (data.getString("ad_type").equals("video")) {
                                SCPLFile video_data = com.jalrinix.video.editor.other.Const.getFileFromJSON(data.getString("video_file"), data,
                                        Const.imgBaseUrl);

                                Const.loadVideo(MainActivity.this,
                                        video_data, 1, false, Const.imgBaseUrl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("res--------error--------" + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates a random code and registers it on the server with this user as sender. The share
     * sheet opens only when the server returns a true status, so only accepted codes are shared.
     */
    public void RefNow(View v) {
        try {
            loader.show();
            final String ref_code = Const.getRandomNumberString();
            // Built before the request and captured as final, so the shared text holds the same
            // code that was posted.
            final String shareText = "Please Install  " + "https://play.google.com/store/apps/details?id=com.obvovan.vid_add\n\nEnter This code after Login " + ref_code;
            final Map<String, String> map = new HashMap<String, String>();
            map.put(RefDto.sender_id, ldata.getString("user_id"));
            map.put(RefDto.ref_code, ref_code);
            ApiCall.makePost(MainActivity.this, Const.baseUrl, Const.refNowUrl, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            loader.dismiss();
                            try {
                                JSONObject jobj = new JSONObject(res);
                                if (jobj.getBoolean(Const.status)) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Obvovan");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                    sendIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("res--------error--------" + error.getMessage());
                            loader.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures before the request is queued, such as a null ldata, so the loader
            // does not stay on screen.
            loader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the header, online status, token and balance all
        // refresh after visits to other screens.
        BgProcess.pushUserUpdate(getApplicationContext());
        Const.checkDay(this);
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
            // The header views live in the drawer, so they are looked up from the navigation
            // view's root view.
            TextView txt1 = (TextView) navigationView.getRootView().findViewById(R.id.txt1);
            txt1.setText(ldata.getString("name"));
            ImageView user_icon = (ImageView) navigationView.getRootView().findViewById(R.id.user_icon);
            ImageCaching.loadImage(user_icon, this, ldata.getString("image"), "");
            try {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference user_tbl = database.getReference(Const.user_tbl);
                // "1" marks the user online under their id. onDestroy writes "0" to the same node.
                user_tbl.child(ldata.getString("user_id"))
                        .child(Const.status).setValue("1");
                // Before the messaging token exists, the messaging service's onNewToken sends it.
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    user_tbl.child(ldata.getString("user_id")).child(Const.token)
                            .setValue(FirebaseInstanceId.getInstance().getToken());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same token is also sent to the app's own API. Both pushes are skipped while the
            // token is null.
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                updateToken("" + FirebaseInstanceId.getInstance().getToken());
            }
            // Runs after ldata is re-read, so it uses the saved user_id.
            checkVerification();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(toolReceiver);
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference user_tbl = database.getReference(Const.user_tbl);
            // If ldata is null or lacks user_id, the exception is caught and the offline status is
            // not written.
            user_tbl.child(ldata.getString("user_id"))
                    .child(Const.status).setValue("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads user_id and type from the stored preference string rather than ldata, because
     * checkVerification may have replaced ldata with server records. Both callbacks are empty, so
     * a failed upload is neither retried nor reported.
     */
    private void updateToken(String token) {
        try {
            String url = Const.updateTokenUrl;
            Map<String, String> params = new HashMap();
            String data = new MySharedPref().getData(getApplicationContext(), Const.ldata, "");
            params.put("user_id", new JSONObject(data).getString("user_id"));
            params.put("type", new JSONObject(data).getString("type"));
            params.put("device_token", token);
            ApiCall.makePost(MainActivity.this, Const.baseUrl, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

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
     * Re-fetches balance and verification state whenever an updateBalance broadcast arrives while
     * this activity is registered.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkVerification();
        }
    };
    BroadcastReceiver toolReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * A true status replaces ldata with the returned records, and later reads of user_id or name
     * use that object. Any other response leaves the screen unchanged, and network errors are
     * ignored.
     */
    private void checkVerification() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id", ldata.getString("user_id"));
            ApiCall.makePost(MainActivity.this, Const.baseUrl, Const.getBalanceUrl, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                System.out.println("res--------ert--------" + res);
                                JSONObject jobj = new JSONObject(res);
                                if (jobj.getBoolean(Const.status)) {
                                    ldata = jobj.getJSONObject(Const.records);

                                    try {
                                        // The balance label is updated and shown only for a value
                                        // above zero, formatted by getShortAmt. A value such as
                                        // "0" leaves the label as it was. A non-numeric value
                                        // throws NumberFormatException, which is caught here so
                                        // the referral and verification steps still run.
                                        if (Double.parseDouble(
                                                ldata.getString("balance")) > 0) {
                                            my_balance.setText(Const.getShortAmt(
                                                    ldata.getString("balance")));
                                            my_balance.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Stays "0" if the records object has no ref_count.
                                    String ref_count = "0";
                                    try {
                                        ref_count = ldata.getString("ref_count");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    TextView txt211 = (TextView) navigationView.getRootView().findViewById(R.id.txt211);
                                    txt211.setText("Referal Count " + ref_count);
                                    // An unverified profile hides fab2 and shows the verify
                                    // message. A verified profile leaves fab2 as it is.
                                    if (ldata.getString("verified").equals("0")) {
                                        findViewById(R.id.fab2).setVisibility(View.GONE);
                                        Const.showMsg(MainActivity.this, getString(R.string.verify_profile));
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
     * Nine entries. The profile and enter-referral rows share one icon, as do transactions and
     * KYC. The title strings double as action keys in onItemClick1.
     */
    private void setMenu() {

        try {
            menus = new ArrayList<>();

            menus.add(new MenuData(getString(R.string.home), R.drawable.home_icon));
            menus.add(new MenuData(getString(R.string.profile), R.drawable.user_icon));
            menus.add(new MenuData(getString(R.string.ent_referal), R.drawable.user_icon));
            menus.add(new MenuData(getString(R.string.memberships), R.drawable.mem_icon));
            menus.add(new MenuData(getString(R.string.transections), R.drawable.orders_icon));
            menus.add(new MenuData(getString(R.string.settings), R.drawable.settings_icon));
            menus.add(new MenuData(getString(R.string.instructions), R.drawable.about_icon));
            menus.add(new MenuData(getString(R.string.kyc), R.drawable.orders_icon));
            menus.add(new MenuData(getString(R.string.logout), R.drawable.logout_icon));
            MenuAdp adp = new MenuAdp(this, menus);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            menu_lv1.setLayoutManager(mLayoutManager);
            menu_lv1.setItemAnimator(new DefaultItemAnimator());
            menu_lv1.setNestedScrollingEnabled(false);
            menu_lv1.setRecycledViewPool(new RecyclerView.RecycledViewPool());
            menu_lv1.setAdapter(adp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * menu_lv1 sits inside the drawer, so it is found through the navigation view's root view.
     * Must run before setupViewPager and setMenu, which use vp1, tabs and menu_lv1.
     */
    private void initUI() {
        my_balance = (TextView) findViewById(R.id.my_balance);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        vp1 = (MyViewPager) findViewById(R.id.vp1);
        tabs = (TabLayout) findViewById(R.id.tabs);
        menu_lv1 = (RecyclerView) navigationView.getRootView().findViewById(R.id.menu_lv1);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab1);
        fab.setImageResource(R.drawable.nav_icon);

    }

    /**
     * Toggles the drawer on the start side: it closes if open, otherwise it opens.
     */
    public void BackNow(View v) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Invoked when the activity handles an orientation change itself instead of being recreated.
     * Landscape hides the toolbar, warning bar and tabs to leave more room for the page, and
     * portrait shows them again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.tool).setVisibility(View.GONE);
            findViewById(R.id.warn_rl).setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tool).setVisibility(View.VISIBLE);
            findViewById(R.id.warn_rl).setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first back press closes an open drawer. With the drawer closed, back asks for
     * confirmation and finishes only on yes.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Exit")
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }

    }

    @Override
    public void onItemClick(int position) {


    }

    /**
     * Picks the action by comparing the tapped row's title with each string resource, so a changed
     * title string must be changed in setMenu too. Home has no action, only the drawer closing
     * below.
     */
    @Override
    public void onItemClick1(int pos) {
        try {
            MenuData data = menus.get(pos);
            if (data.getTitle().equals(getString(R.string.home))) {


            } else if (data.getTitle().equals(getString(R.string.profile))) {
                Intent i = new Intent(getApplicationContext(), ProfileScreen.class);
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.transections))) {
                Intent i = new Intent(getApplicationContext(), Trans.class);
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.settings))) {
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.ent_referal))) {
                Intent i = new Intent(getApplicationContext(), CodeScreen.class);
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.memberships))) {
                Intent i = new Intent(getApplicationContext(), MembershipActivity.class);
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.instructions))) {
                Intent i = new Intent(getApplicationContext(), About.class);
                i.putExtra(Const.title, getString(R.string.instructions));
                startActivity(i);
            } else if (data.getTitle().equals(getString(R.string.kyc))) {
                // The subject includes the user's name from ldata. If ldata is null or has no
                // name, the exception is caught and no email chooser opens.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "kyc-docs@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "" + ldata.getString("name") + " KYC Documents");
                intent.putExtra(Intent.EXTRA_TEXT, "Hello Admin, \n\n Here all my Documents");
                startActivity(Intent.createChooser(intent, "Send email..."));

            } else if (data.getTitle().equals(getString(R.string.logout))) {
                // Confirming opens the login screen and finishes this activity. Nothing stored in
                // preferences is cleared here.
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Logout")
                        .setMessage("Are you sure you want to logout?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(getApplicationContext(), LoginScreen.class);
                                startActivity(i);
                                finish();

                            }
                        }).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try block, so the drawer closes after any row tap, even when the lookup or
        // the action throws.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onItemClick2(int pos) {

    }
}
