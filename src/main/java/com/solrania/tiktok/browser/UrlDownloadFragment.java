/*
 * Lets the user paste or type a page link and loads it in a hidden WebView that runs JavaScript,
 * checking every resource the page requests. When a requested resource passes isVideoResource, the
 * loading dialog closes and a dialog offers to download, stream or cancel. A download goes to the
 * system DownloadManager, or to VideoDownloadTask if setting up or queuing the request throws. The
 * progress dialog is created in onViewCreated and shared by loadVideoPage and the WebView client,
 * the WebView is created once and reused, and lastPasteTime throttles automatic loading on paste.
 */
package com.solrania.tiktok.browser;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrania.ActivityHelper;
import com.solrania.AppHelper;
import com.solrania.AppHelperProvider;
import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.VideoPlayerActivity;
import com.solrania.tiktok.download.VideoDownloadTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlDownloadFragment extends Fragment {

    Button pasteButton;
    /**
     * Elapsed-realtime milliseconds of the last paste that changed the URL box; starting at 0
     * means the first paste is not throttled by the one-second check in the paste handler.
     */
    long lastPasteTime = 0;
    /**
     * showAd is called on this after a download starts or the dialog is cancelled, so it must be
     * set here in onViewCreated before either dialog button can run.
     */
    AppHelper adHelper;
    private final String downloadStartedAction = "com.lambda.fb_video.DOWNLOAD_STARTED";
    //create the webview object
    WebView webView = null;
    /**
     * Shown at the start of each load and closed only by the WebView client when a video resource
     * appears, or by the user, since it is cancelable.
     */
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_fb_link_downloader, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdView admobBanner = view.findViewById(R.id.url_downloader_admobBanner);
        // A failed ad load is ignored so that the rest of the view is still set up.
        try {
            admobBanner.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){}

        ActivityHelper.onUserAction(getActivity());

        adHelper = AppHelperProvider.getInstance(getActivity().getApplicationContext());

        pasteButton = view.findViewById(R.id.btnpaste);
        Button showButton = view.findViewById(R.id.btnshow);

        final EditText urlBox = view.findViewById(R.id.editbox_url);

        //initialize the progressdialog


        progressDialog = new ProgressDialog(getActivity());
        // Must exist before either button handler can call loadVideoPage, which shows it.
        progressDialog.setMessage("Loading..");
        progressDialog.setCancelable(true);

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clp = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                // An empty clipboard, or one holding no text, gives null, and the box is left
                // unchanged.
                if (clp.getText() == null ) {
                    return;
                }

                String firstDetectedLink = clp.getText().toString();

                if(matchGroup(firstDetectedLink, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)").equals(urlBox.getText().toString()) ){
                    return;
                }

                // With no link in the clipboard, matchGroup returns "", so the box is emptied.
                urlBox.setText(matchGroup(firstDetectedLink, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)"));

                // A paste within 1000 ms of the previous one only fills the box: with pastes at
                // 5000 ms and 5600 ms, the second loads nothing. Otherwise a load starts only if
                // the raw clipboard text contains "tiktok.com/", compared case-insensitively;
                // other links wait for the show button.
                if(SystemClock.elapsedRealtime() - lastPasteTime < 1000) {

                }else if(firstDetectedLink.toLowerCase().contains("tiktok.com/")){
                    loadVideoPage(urlBox);
                }

                lastPasteTime = SystemClock.elapsedRealtime();

            }
        });

        // Loads whatever text is in the box, with no link extraction and no host check.
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideoPage(urlBox);
            }
        });
    }

    /**
     * Results arrive only through DownloadWebViewClient, which closes the progress dialog and
     * opens the download dialog when the page requests a video resource.
     */
    private void loadVideoPage(EditText urlBox){
        progressDialog.show();

        if (webView == null) {
            // Create the webview inside the application
            webView = new WebView(getActivity());
            // Set some option
            webView.getSettings().setJavaScriptEnabled(true);
            // Without JavaScript the page's scripts do not run, so any video they would request
            // never reaches onLoadResource.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36");
            webView.setWebViewClient(new DownloadWebViewClient());
        }

        // Cache and history are cleared and about:blank is loaded before each load, so the reused
        // view starts from an empty page rather than the previous one.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl("about:blank");

        // Start loading the URL
        webView.loadUrl(urlBox.getText().toString());
    }

    /**
     * Returns capture group 1 of the first match of regex in text, or "" when nothing matches; the
     * regex must contain at least one group, and it is compiled on every call.
     */
    public static String matchGroup(String text, String regex) {
        //Create a pattern from the regex
        Pattern p = Pattern.compile(regex);

        //Create a matcher from the target text
        Matcher m = p.matcher(text);

        if(m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * A resource on the video hosts (akamaized.net or muscdn.com) whose URL contains "/video/" is
     * the video. The browser tab applies the same rule.
     */
    static boolean isVideoResource(String url) {
        // Null gives false, so onLoadResource can pass any URL straight in.
        return url != null && (url.contains("akamaized.net") || url.contains("muscdn.com")) && url.contains("/video/");
    }

    /**
     * The two hosts are matched anywhere in the string, so a URL with "google.com/" only in its
     * query is refused too; null gives false.
     */
    private boolean isCopyrightedUrl(String url){
        if(url != null && (url.contains("google.com/") || url.contains("youtube.com/")))
            return true;

        return false;
    }

    /**
     * Called from onLoadResource with a video resource URL. A blocked URL only gets a toast.
     * Otherwise a dialog opens whose positive button downloads, negative button streams in
     * VideoPlayerActivity and neutral button cancels. An exception while building or showing the
     * dialog, including one from trimming a null url, is logged to Crashlytics and goes no
     * further.
     */
    public void showDownloadDialog(final String url) {

        try {
            final String videoUrl = url.trim();

            if (isCopyrightedUrl(videoUrl)){
                Toast.makeText(getActivity().getApplicationContext(), "NOT allowed to download copyrighted material", Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.what_you_would_like_to_do));

            builder.setPositiveButton(getString(R.string.confirm_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActivityHelper.onUserAction(getActivity());
                    // The name is a millisecond timestamp such as 1234567890123.mp4, and the
                    // fallback task gets the same name.
                    String filename = System.currentTimeMillis() + ".mp4";

                    try {
                        // If getting the service, building the request or enqueue throws, the
                        // catch below hands the same URL and file name to VideoDownloadTask.
                        DownloadManager dm = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);

                        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(videoUrl));
                        req.setMimeType("video/mp4");
                        // The destination is <external storage>/<package name>/<filename>, the
                        // same folder that VideoDownloadTask creates.
                        req.setDestinationUri(Uri.parse(
                                "file://" + Environment.getExternalStorageDirectory() + File.separator
                                        + getActivity().getPackageName() + File.separator + filename
                        ));
                        req.allowScanningByMediaScanner();
                        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        dm.enqueue(req);

                    } catch (Exception e) {
                        // Fall back to downloading the file ourselves
                        new VideoDownloadTask(getActivity().getApplicationContext(), videoUrl, filename).execute();
                    }

                    // Runs whether DownloadManager or the fallback task took the download.
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.download_started), Toast.LENGTH_SHORT).show();
                    adHelper.showAd(getActivity());
                    ActivityHelper.onUserAction(getActivity());
                }
            });

            builder.setNegativeButton(getString(R.string.watch), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    // VideoPlayerActivity receives the URL under "videoUrl" and "streamed" set to
                    // true.
                    intent.putExtra("videoUrl", videoUrl);
                    intent.putExtra("streamed", true);
                    startActivity(intent);
                }
            });

            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // As after a started download, an ad is shown; the watch button shows none.
                    adHelper.showAd(getActivity());
                }
            });

            ActivityHelper.onUserAction(getActivity());
            builder.setCancelable(true);
            builder.show();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow; it finishes the host activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment does not receive onOptionsItemSelected for the home item.
        setHasOptionsMenu(true);
    }

    /**
     * Checks every resource the page requests and keeps all navigation inside the hidden WebView.
     */
    private class DownloadWebViewClient extends WebViewClient {
        // When each resource is being loaded
        public void onLoadResource(WebView view, String url) {

            try {
                URL ourl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // A video resource was requested by the page
            if (isVideoResource(url)) {
                // This runs for each matching resource, so a page that requests several matching
                // URLs opens one dialog per URL.
                progressDialog.dismiss();

                showDownloadDialog(url);
            }

            super.onLoadResource(view, url);
        }

        /**
         * Loading the request URL in the same view and returning true keeps redirects and link
         * clicks inside this WebView, so their resources also pass through onLoadResource.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        /**
         * Overload used before API 24. Like the one above, it loads the URL here and returns true.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
