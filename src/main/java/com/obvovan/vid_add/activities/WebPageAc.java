/*
 * Opens the URL passed in the intent extras in a JavaScript-enabled WebView, showing a loading
 * dialog while the page loads and requesting an ad through Const.loadAd with type 4.
 */
package com.obvovan.vid_add.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obvovan.vid_add.R;
import com.obvovan.vid_add.other.Const;
import com.jalrinix.video.editor.other.MySharedPref;

import org.json.JSONObject;

public class WebPageAc extends AppCompatActivity {

    private WebView lv1;
    private String url="";
    private Dialog loader;
    private JSONObject ldata = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        Const.loadAd(WebPageAc.this,4);
        loader= Const.getLoader(WebPageAc.this,getString(R.string.loading));
        // getExtras is dereferenced directly, so the activity must be started with extras
        // containing Const.url.
        url=getIntent().getExtras().getString(Const.url);
        try {
            ldata = new JSONObject(new MySharedPref().getData(getApplicationContext(), Const.ldata, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUI();
    }

    private void initUI()
    {
        lv1=(WebView)findViewById(R.id.lv1);
        try {
            lv1.getSettings().setJavaScriptEnabled(true);

            lv1.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    loader.show();
                    if(newProgress==100){
                        loader.dismiss();
                    }
                }
            });
            lv1.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The request-based error callback forwards to the older four-argument
                    // overload, and that overload does nothing here.
                    try {
                        onReceivedError(view,error.getErrorCode(),error.getDescription().toString(),request.getUrl().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


                }
            });

            lv1.loadUrl(url);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    public void BackNow(View view)
    {
        finish();
    }
}
