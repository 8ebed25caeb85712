package com.solrania.tiktok.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solrania.tiktok.R;
import com.solrania.tiktok.browser.BrowserFragment;
import com.solrania.tiktok.browser.DownloadManagerFragment;
import com.solrania.tiktok.browser.SavedVideosFragment;
import com.solrania.tiktok.browser.UrlDownloadFragment;

/**
 * Pager adapter for the main tabs. It keeps the last fragment created at each position so callers
 * can reach it through getFragment.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    
    /**
     * getCount reports this value, so only positions 0 to 2 are shown.
     */
    private final int pageCount = 3;
    Context context;
    Fragment[] fragments;
    
    public TabsPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        fragments = new Fragment[pageCount];
        context = c;
    }

    /**
     * Every call creates a new fragment and overwrites the stored slot for that position.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                fragments[position] = new BrowserFragment();
                return fragments[position];
            case 1:
                fragments[position] = new UrlDownloadFragment();
                return fragments[position];
            case 2:
                fragments[position] = new SavedVideosFragment();
                return fragments[position];
            case 3:
                fragments[position] = new DownloadManagerFragment();
                return fragments[position];
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position)
        {
            case 0:
                return context.getString(R.string.browser_label);
            case 1:
                return context.getString(R.string.facebook_url_downloader);
            case 2:
                return context.getString(R.string.saved_vids);
            case 3:
                return context.getString(R.string.dlmanager_label);
            default:
                return "";
        }
    }
    
    /**
     * Returns null for a position whose getItem has not run yet. Positions of 3 or more throw
     * ArrayIndexOutOfBoundsException.
     */
    public Fragment getFragment(int position)
    {
        return fragments[position];
    }
}
