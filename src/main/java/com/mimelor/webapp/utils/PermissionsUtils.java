/*
 * Lazily created shared instance that checks runtime permissions and requests only the ones not
 * yet granted. The result listener is kept from checkPermissions until the host Activity forwards
 * its onRequestPermissionsResult here, which then calls pass or forbid. If the host does not
 * forward that callback, the listener is never told the outcome of a request.
 */
package com.mimelor.webapp.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 缺少的权限向用户申请, 结果交给 IPermissionsResult
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils mInstance;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsUtils();
        }
        return mInstance;
    }

    public void checkPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Stored before any request so the later result reaches this caller. A newer check
        // replaces it.
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already granted, the pass callback runs at once and no dialog
            // appears.
            permissionsResult.passPermissons();
        } else {
            // The request code is not checked when the result comes back, so the host should
            // forward only this request's results here.
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    // 申请被打断时 grantResults 为空, 按未通过处理
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // The result starts as granted only when at least one entry exists, and any single denial
        // clears it. For example, granted then denied gives forbitPermissons, and an empty array
        // also does.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
