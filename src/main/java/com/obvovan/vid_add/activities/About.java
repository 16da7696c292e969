/*
 * Shows one server-provided content page, selected by the title extra of the launching intent.
 * onCreate binds the views, starts the Mobile Ads SDK and an ad, then makeApiCall posts the
 * trimmed title as the page type. A successful response is rendered by setData into the header and
 * the WebView, while the pb1 spinner covers the request.
 */
package com.obvovan.vid_add.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obvovan.vid_add.R;
import com.obvovan.vid_add.dto.PageDto;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.ApiCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class About extends AppCompatActivity {

    private String title = "";
    private TextView title_txt;
    private WebView wv1;

    public void BackNow(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // The launching intent must carry extras containing Const.title; getExtras() returns null
        // otherwise and onCreate fails.
        title = getIntent().getExtras().getString(Const.title);

        initUI();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        Const.loadAd(this, 4);

        makeApiCall();
    }

    private void makeApiCall() {
        try {
            findViewById(R.id.pb1).setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            // The trimmed header text doubles as the page key, so " About " and "About" request
            // the same page.
            map.put(PageDto.page_type, title.trim());

            String strUrl = Const.getPageUrl;
            ApiCall.makePost(About.this, Const.baseUrl, strUrl, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Hidden on success and error alike; a response with status false keeps the
                    // intent's title and leaves the WebView empty.
                    findViewById(R.id.pb1).setVisibility(View.GONE);
                    try {

                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getBoolean(Const.status)) {

                            JSONObject page = jObj.getJSONObject(Const.records);
                            setData(page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    findViewById(R.id.pb1).setVisibility(View.GONE);

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setData(JSONObject page) {

        try {
            title_txt.setText(page.getString(PageDto.title));
            // desc is inserted as raw HTML inside a white, justified body and loaded with no base
            // URL, so relative links in it have nothing to resolve against.
            String data = "<html><body bgcolor=\"#ffffff\" text=\"#4a4949\" style=\"text-align: justify;\">" + page.getString(PageDto.desc) + "</body></html>";
            wv1.loadDataWithBaseURL(null, data,
                    "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void initUI() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        wv1 = (WebView) findViewById(R.id.wv1);

        // Shows the requested title at once; setData later replaces it with the server's title.
        title_txt.setText(title);
    }


}
