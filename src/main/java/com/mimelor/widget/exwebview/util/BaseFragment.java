/*
 * Headless fragment that passes activity results on to a Handler.Callback.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class BaseFragment extends Fragment {
    /**
     * Static, so the latest setCallback from any instance receives every result.
     */
    private static Handler.Callback mCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or any other result delivers a null message.
        if (requestCode == BaseFragmentHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Message msg = Message.obtain();
            msg.what = resultCode;
            // The Message carries the result code in what and the extras Bundle in obj.
            msg.obj = data.getExtras();
            // setCallback must run before a result arrives.
            mCallback.handleMessage(msg);
        } else {
            mCallback.handleMessage(null);
        }
    }

    public void setCallback(Handler.Callback callback) {
        mCallback = callback;
    }

    public static BaseFragment newInstance() {
        return new BaseFragment();
    }
}
