package com.solrania.tiktok.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solrania.tiktok.R;
import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntro2Fragment;

/**
 * Tutorial slides. The "canCancel" extra, which defaults to true, decides whether skip and back
 * are allowed and where Done leads.
 */
public class HelpActivity extends AppIntro2{

    boolean canCancel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(AppIntro2Fragment.newInstance(getString(R.string.step_1_title),
                getString(R.string.step_1_desc),
                R.drawable.tutorial_1,
                Color.parseColor("#FF3C5A99")));
        
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.step_2_title),
                getString(R.string.step_2_desc),
                R.drawable.tutorial_2,
                Color.parseColor("#FF02BCD4")));
        
        addSlide(AppIntro2Fragment.newInstance(getString(R.string.step_3_title),
                getString(R.string.step_3_desc),
                R.drawable.tutorial_3,
                Color.parseColor("#FFBB8A31")));

        setFadeAnimation();
        
        // A missing extra means the tutorial can be cancelled. With false, the skip button is
        // disabled.
        canCancel = getIntent().getBooleanExtra("canCancel", true);
        skipButtonEnabled = canCancel;
        setButtonState(skipButton, canCancel);
        
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Cancellable: Done just closes the tutorial. Otherwise Done continues into MainActivity,
        // and the tutorial is finished so back cannot return to it.
        if(canCancel)
            finish();
        else
        {
            startActivity(new Intent(HelpActivity.this,MainActivity.class));
            finish();
        }
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the tutorial cannot be cancelled.
        if(!canCancel)
            return;
        
        super.onBackPressed();
        finish();
    }
}
