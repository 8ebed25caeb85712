/*
 * Drives HelpActivity in the two modes set by the canCancel extra. With false it is locked: Skip
 * is hidden, back is ignored and Done opens MainActivity. With the extra absent, Skip, back and
 * Done each just close it. Each case builds a new activity through its full lifecycle.
 */
package com.solrania.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.solrania.tiktok.activities.HelpActivity;
import com.solrania.tiktok.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial, locked (from the splash) and cancellable (from the main menu). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Skip and Done are views in the intro library's layout, so their ids come from that library's
     * R class.
     */
    private static final int SKIP = com.github.paolorotolo.appintro.R.id.skip;
    private static final int DONE = com.github.paolorotolo.appintro.R.id.done;

    private HelpActivity open(Boolean canCancel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // null leaves the extra out entirely, which is how the main menu opens the tutorial.
        if (canCancel != null) intent.putExtra("canCancel", canCancel);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
    }

    private void pressDone(HelpActivity help) {
        // Done sits on the last slide, so the pager moves to index 2 of the three slides before
        // the click.
        help.getPager().setCurrentItem(2);
        help.findViewById(DONE).performClick();
    }

    @Test
    public void lockedTutorialHasThreeSlidesIgnoresBackAndDoneOpensMainScreen() {
        HelpActivity help = open(false);
        assertEquals(3, help.getPager().getAdapter().getCount());
        assertTrue(help.findViewById(SKIP).getVisibility() != View.VISIBLE);

        help.onBackPressed();
        assertFalse(help.isFinishing());

        pressDone(help);
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void cancellableTutorialClosesOnSkipBackAndDone() {
        HelpActivity skipped = open(null);
        assertEquals(View.VISIBLE, skipped.findViewById(SKIP).getVisibility());
        skipped.findViewById(SKIP).performClick();
        assertTrue(skipped.isFinishing());

        HelpActivity backed = open(null);
        backed.onBackPressed();
        assertTrue(backed.isFinishing());

        HelpActivity done = open(null);
        pressDone(done);
        assertTrue(done.isFinishing());
        // A cancellable tutorial only closes, and getNextStartedActivity returns null because
        // nothing was started.
        assertEquals(null, shadowOf(done).getNextStartedActivity());
    }
}
