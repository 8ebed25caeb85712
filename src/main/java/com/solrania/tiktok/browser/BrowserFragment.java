/*
 * Hosts a web view with JavaScript and DOM storage turned on that starts at the home page and
 * keeps every navigation inside itself. Its client checks each resource a page loads and hands
 * video URLs to the URL tab's download dialog, which it finds by searching the fragment manager.
 * The host activity asks handleBackPressed first, so back steps through page history before the
 * activity handles it.
 */
package com.solrania.tiktok.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrania.tiktok.R;
import com.solrania.tiktok.views.CustomWebView;

/**
 * In-app browser tab. Pages open inside the CustomWebView, and a video resource that a page loads
 * opens the same download / watch / cancel dialog as the URL tab.
 */
public class BrowserFragment extends Fragment {

    private final String homeUrl = "https://www.tiktok.com/";
    CustomWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.browser_webview);
        // Both settings are off by default in a WebView, so scripted pages would not work without
        // them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.loadUrl(homeUrl);
    }

    /**
     * Goes back one page and returns true, or returns false when there is no page to go back to.
     */
    public boolean handleBackPressed() {
        // webView stays null until onViewCreated has run, so an early back press returns false and
        // falls through to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The dialog belongs to the URL tab; it is found among the pager's fragments.
     */
    private void offerDownload(String url) {
        // Only fragments in this fragment's own manager are searched. If no UrlDownloadFragment is
        // there, the URL is dropped without any message.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof UrlDownloadFragment) {
                ((UrlDownloadFragment) fragment).showDownloadDialog(url);
                return;
            }
        }
    }

    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            // The same rule as the URL tab.
            if (UrlDownloadFragment.isVideoResource(url)) {
                offerDownload(url);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every navigation inside this WebView.
            return false;
        }
    }
}
