package com.solrania.tiktok.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// Redirects the Facebook "save device" page to the mobile home page once.
public class CustomWebView extends WebView {

    /**
     * Never reset, so only the first save-device load in this view's lifetime is redirected.
     */
    boolean redirected = false;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        HitTestResult r = getHitTestResult();

        // ignore javascript: loads while an editable field is the hit target
        if (!url.startsWith("javascript:") || r == null || r.getType() != HitTestResult.EDIT_TEXT_TYPE) {
            if(url.contains("facebook.com/login/save-device") && !redirected){
                redirected = true;
                super.loadUrl("https://m.facebook.com");
            }else{
                super.loadUrl(url);
            }
        }
    }
}
