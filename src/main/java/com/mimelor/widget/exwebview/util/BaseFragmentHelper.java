/*
 * Base for helpers that launch an activity for a result: the constructor attaches a BaseFragment
 * to the activity, and doAction sets the callback and starts getIntent's Intent from that
 * fragment.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Handler;

public abstract class BaseFragmentHelper {
    final static int REQUEST_CODE = 1;
    private static final String HELPER_FRAGMENT_TAG = "HELPER_FRAGMENT_TAG";

    BaseFragment mFragment = BaseFragment.newInstance();

    BaseFragmentHelper(Activity activity) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(mFragment, HELPER_FRAGMENT_TAG);
        // The commit runs later on the main thread, so the fragment must be attached before
        // doAction starts anything.
        ft.commitAllowingStateLoss();
    }

    public void doAction(Handler.Callback callback) {
        mFragment.setCallback(callback);
        mFragment.startActivityForResult(getIntent(), REQUEST_CODE);
    }

    protected abstract Intent getIntent();
}
