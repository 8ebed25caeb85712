/*
 * Inflates a layout with a single button whose click starts DownloadsProgressActivity from the
 * hosting activity.
 */
package com.solrania.tiktok.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.DownloadsProgressActivity;

/**
 * Downloads tab: one button that opens the downloads in progress.
 */
public class DownloadManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_manager, container, false);
        view.findViewById(R.id.open_downloads_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new activity goes on top of the host, so back returns to this tab.
                startActivity(new Intent(getActivity(), DownloadsProgressActivity.class));
            }
        });
        return view;
    }
}
