/*
 * Launches FileSelectIndexActivity from the BaseFragmentHelper fragment and passes it a root node
 * and a capture directory set by setParam.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.content.Intent;

import com.mimelor.widget.fileselector.bean.RootExplorerNode;
import com.mimelor.widget.fileselector.ui.FileSelectIndexActivity;

public class FileSelectHelper extends BaseFragmentHelper {
    private boolean mIsSingleMode = true;
    private RootExplorerNode mRoot;
    private String mMediaStoreDir;
    private String mAccept = "*/*";
    private String mCapture = "*";

    public FileSelectHelper(Activity activity) {
        super(activity);
    }

    /**
     * Call before doAction, because getIntent reads mRoot and mMediaStoreDir only at launch.
     */
    public void setParam(boolean isSingleMode, RootExplorerNode root, String mediaStoreDir) {
        mIsSingleMode = isSingleMode;
        mRoot = root;
        mMediaStoreDir = mediaStoreDir;
    }

    @Override
    protected Intent getIntent() {
        // Built at doAction time, so a later setParam call changes only the next launch.
        Intent intent = new Intent(mFragment.getActivity(), FileSelectIndexActivity.class);
        intent.putExtra(FileSelectIndexActivity.CAPTURE_FILE_DIRECTORY, mMediaStoreDir);
        intent.putExtra(FileSelectIndexActivity.EXTRA_ROOT_DATA, mRoot);
        return intent;
    }

}
