/**
 * Stand-in for the photo picker's PickConfig (not served by any registry): a small working
 * replacement. build() opens com.wq.photo.PhotoPickActivity for result with request code 10607;
 * the chosen paths come back as the String ArrayList extra "data". Camera, crop, column count and
 * colours are accepted and not used: the replacement picker is a plain checked list.
 */
package com.wq.photo.widget;

import android.app.Activity;
import android.content.Intent;

import com.wq.photo.PhotoPickActivity;

public class PickConfig {
    public static final int MODE_MULTIP_PICK = 2;

    public static class Builder {
        private final Activity activity;
        private int maxPickSize = 9;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder isneedcamera(boolean isneedcamera) {
            return this;
        }

        public Builder spanCount(int spanCount) {
            return this;
        }

        public Builder actionBarcolor(int color) {
            return this;
        }

        public Builder statusBarcolor(int color) {
            return this;
        }

        public Builder isneedcrop(boolean isneedcrop) {
            return this;
        }

        public Builder pickMode(int pickMode) {
            return this;
        }

        public PickConfig build() {
            activity.startActivityForResult(new Intent(activity, PhotoPickActivity.class)
                    .putExtra(PhotoPickActivity.EXTRA_MAX, maxPickSize), 10607);
            return new PickConfig();
        }
    }
}
