/*
 * Starts CaptureActivity from the BaseFragmentHelper fragment so its result reaches the doAction
 * callback.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.content.Intent;

import com.zxing.activity.CaptureActivity;

public class BarCodeHelper extends BaseFragmentHelper {
    public BarCodeHelper(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent getIntent() {
        Intent intent;
        Activity activity = mFragment.getActivity();
        try {
            // If building the Intent throws, null is returned to doAction.
            intent = new Intent(activity, CaptureActivity.class);
        } catch (Exception e) {
            intent = null;
            e.getMessage();
        }
        return intent;
    }
}
