/*
 * Stand-in for the Spotlight library (no registry serves it): a small working overlay. show() puts
 * the mask, the heading and the sub-heading over the activity; a tap on it removes it, clicks the
 * target when performClick(true) was set, and tells the listener with the usage id. The animation
 * and line settings are accepted and not drawn.
 */
package com.wooplr.spotlight;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private View target;
    private boolean performClick;
    private SpotlightListener listener;
    private String usageId;

    SpotlightView(Activity activity) {
        super(activity);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (performClick && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final SpotlightView view;
        private final TextView heading;
        private final TextView subHeading;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new SpotlightView(activity);
            heading = new TextView(activity);
            subHeading = new TextView(activity);
        }

        public Builder introAnimationDuration(long millis) { return this; }

        public Builder enableRevalAnimation(boolean enable) { return this; }

        public Builder fadeinTextDuration(long millis) { return this; }

        public Builder lineAnimDuration(long millis) { return this; }

        public Builder lineAndArcColor(int color) { return this; }

        /**
         * Ignored here, where a tap always dismisses; the library applies this setting.
         */
        public Builder dismissOnTouch(boolean dismiss) { return this; }

        public Builder enableDismissAfterShown(boolean dismiss) { return this; }

        public Builder performClick(boolean perform) {
            view.performClick = perform;
            return this;
        }

        public Builder headingTvColor(int color) {
            heading.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sp) {
            heading.setTextSize(sp);
            return this;
        }

        public Builder headingTvText(String text) {
            heading.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeading.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sp) {
            subHeading.setTextSize(sp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeading.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder usageId(String usageId) {
            // The id only reaches the listener here; the library also records it, so a spotlight
            // whose id was used is not shown again.
            view.usageId = usageId;
            return this;
        }

        public SpotlightView show() {
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(heading);
            texts.addView(subHeading);
            view.addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.dismiss();
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
