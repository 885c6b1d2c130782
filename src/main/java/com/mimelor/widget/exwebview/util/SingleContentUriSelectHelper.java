/*
 * Lets a web page pick or capture one file and returns its Uri. The constructor attaches a
 * headless myFragment, setParam records accept, capture and a storage directory, and doAction
 * starts the chooser built by getIntent from that fragment. getIntent maps the accept and capture
 * pair either to one direct capture intent or to GET_CONTENT with capture alternatives, and each
 * capture intent reserves an output path. myFragment.onActivityResult resolves the returned data
 * Uri, or else the written output file, and hands it to the static callback.
 */
package com.mimelor.widget.exwebview.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.mimelor.module.masp.utils.CallOtherOpeanFile;
import com.mimelor.widget.fileselector.FileUtils;
import com.mimelor.widget.fileselector.ui.FileSelectIndexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SingleContentUriSelectHelper {
    /**
     * mFragment, mCallback, mCurStoreFilePath and mStoreFilePaths are static: the latest constructor,
     * doAction or create*Intent call overwrites them for every instance.
     */
    protected static Fragment mFragment;
    /**
     * myFragment matches this code; a result with any other code reaches the callback with a null
     * Uri.
     */
    protected static final int REQUEST_CODE = 1;
    protected static final String HELPER_FRAGMENT_TAG = "HELPER_FRAGMENT_TAG";
    protected static Handler.Callback mCallback;
    /**
     * Output path of the most recent capture intent, checked when no data Uri comes back.
     */
    private static String mCurStoreFilePath;
    // the output files of all capture intents offered by the last getIntent
    private static final List<String> mStoreFilePaths = new ArrayList<String>();
    /**
     * The defaults select the any-file branch of getIntent.
     */
    private String mAccept = "*/*";
    private String mCapture = "*";
    private String mMediaStoreDir;

    /**
     * Headless fragment whose onActivityResult turns the chooser result into a Uri for mCallback.
     */
    public static class myFragment extends Fragment {
        public static Fragment newInstance(String msg) {
            Fragment myFragment = new myFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key", msg);
            myFragment.setArguments(bundle);
            return myFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            String log = "";
            Uri uri = null;
            // With EXTRA_OUTPUT the capture app returns no data Uri, so the output file the chosen
            // capture app wrote is the result; the scan broadcast adds it to the media store.
            if (requestCode == SingleContentUriSelectHelper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (data == null || data.getData() == null) {
                    // Scans every reserved path and keeps the last existing one in list order;
                    // e.g. with sound, video and camera reserved and only the camera file written,
                    // the camera path is taken.
                    for (String path : mStoreFilePaths) {
                        if (new File(path).exists())
                            mCurStoreFilePath = path;
                    }
                    // If no reserved file exists, the last-reserved path is checked, fails, and
                    // uri stays null.
                    File file = new File(mCurStoreFilePath);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));    //通知系统更新
                    }
                    log = "获取文件:指定了存储位置，所以intent为空。" + uri;
                } else if (data.getData() != null) {
                    Uri originaluri = data.getData();
                    // A picked item's Uri path becomes the current path.
                    mCurStoreFilePath = originaluri.getPath();
                    String path = FileUtils.getPath(mFragment.getActivity(), originaluri);
                    // a provider that gives no file path: the page gets its content Uri
                    uri = path != null ? Uri.fromFile(new File(path)) : originaluri;
                    log = "获取文件: 可以获取到原文件。" + uri;
                } else {
                    Log.e("ExWebView", "获取文件: ERROR，不应执行到此处：" + mCurStoreFilePath);
                }
            }
            // Called on cancel and on other request codes too, with what always RESULT_OK, so a
            // null obj is the only sign that nothing was chosen.
            if (mCallback != null) {
                Log.i("ExWebView", "将uri回调给页面--->" + log);
                Message msg = Message.obtain();
                msg.what = Activity.RESULT_OK;
                msg.obj = uri;
                mCallback.handleMessage(msg);
            }
        }
    }

    /**
     * Each construction adds another fragment under the same tag and points the static mFragment
     * at the newest one.
     */
    public SingleContentUriSelectHelper(Activity activity) {
        mFragment = myFragment.newInstance(HELPER_FRAGMENT_TAG);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(mFragment, HELPER_FRAGMENT_TAG);
        // The commit runs later on the main thread; doAction needs the fragment attached by then,
        // since getOutputUri reads its activity.
        ft.commitAllowingStateLoss();
    }

    /**
     * The chooser is built here, so setParam must come first; each call also clears the reserved
     * paths.
     */
    public void doAction(Handler.Callback callback) {
        mCallback = callback;
        mFragment.startActivityForResult(getIntent(), REQUEST_CODE);
    }

    /**
     * mediaStoreDir must not be null, because new File(null) throws NullPointerException.
     */
    public void setParam(String accept, String capture, String mediaStoreDir) {
        mAccept = accept;
        mCapture = capture;
        mMediaStoreDir = mediaStoreDir;
        File f = new File(mMediaStoreDir);
        // Creates the directory; if mkdirs fails it switches to DEFAULT_CAPTURE_FILE_DIRECTORY and
        // tries to create that, ignoring the result.
        if (!f.exists()) {
            if (!f.mkdirs()) {
                mMediaStoreDir = FileSelectIndexActivity.DEFAULT_CAPTURE_FILE_DIRECTORY;
                File fn = new File(mMediaStoreDir);
                if (!fn.exists()) {
                    new File(mMediaStoreDir).mkdirs();
                }
            }
        }
    }

    /**
     * Wraps the extra capture intents in a titled chooser; getIntent adds the main EXTRA_INTENT
     * afterwards, and null extras leave the chooser with only that intent.
     */
    private Intent createChooserIntent(Intent[] initialIntents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents);
        chooser.putExtra(Intent.EXTRA_TITLE, "文件选择方式");
        return chooser;
    }

    public Intent createCameraIntent() {
        // Reserves a random-name .jpeg in mMediaStoreDir and asks the camera to write there.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each create*Intent call replaces mCurStoreFilePath and adds it to mStoreFilePaths, so on
        // return the one of them that was written is taken.
        mCurStoreFilePath = mMediaStoreDir + "/" + UUID.randomUUID().toString() + ".jpeg";
        mStoreFilePaths.add(mCurStoreFilePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri());
        return intent;
    }

    public Intent createCamcorderIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The video output is named from System.currentTimeMillis().
        mCurStoreFilePath = mMediaStoreDir + "/" + System.currentTimeMillis() + ".mp4";
        mStoreFilePaths.add(mCurStoreFilePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri());
        return intent;
    }

    public Intent createSoundRecorderIntent() {
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // Reserves a random-name .mp3 for the recorder.
        mCurStoreFilePath = mMediaStoreDir + "/" + UUID.randomUUID().toString() + ".mp3";
        mStoreFilePaths.add(mCurStoreFilePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri());
        return intent;
    }

    // a content Uri of the app's FileProvider: a file Uri may not leave the app
    private Uri getOutputUri() {
        return CallOtherOpeanFile.getUri(mFragment.getActivity(), new File(mCurStoreFilePath));
    }

    protected Intent getIntent() {
        List<Intent> intentList = new ArrayList<Intent>();
        // Starts a fresh set of reserved paths for this pick.
        mStoreFilePaths.clear();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // A specific accept type: set it on GET_CONTENT, then look for a direct-capture form.
        if (!TextUtils.isEmpty(mAccept) && !mAccept.contains("*/*")) {
            intent.setType(mAccept);
            if ("image/*;capture=camera".equals(mAccept) || ("image/*".equals(mAccept) && "camera".equals(mCapture))) {
                intent = createCameraIntent();
            } else if ("audio/*;capture=microphone".equals(mAccept) || ("audio/*".equals(mAccept) && "microphone".equals(mCapture))) {
                intent = createSoundRecorderIntent();
            } else if ("video/*;capture=camcorder".equals(mAccept) || ("video/*".equals(mAccept) && "camcorder".equals(mCapture))) {
                intent = createCamcorderIntent();
            } else {
                // Otherwise a capture app is added for each media family named; e.g. accept
                // image/png,video/mp4 adds camera and camcorder beside the file picker.
                if (mAccept.contains("image/")) {
                    intentList.add(createCameraIntent());
                }
                if (mAccept.contains("audio/")) {
                    intentList.add(createSoundRecorderIntent());
                }
                if (mAccept.contains("video/")) {
                    intentList.add(createCamcorderIntent());
                }
            }
        } else {   //任意文件
            // Any type: all three capture intents in sound, video, camera order, which is the
            // order the result scan walks.
            intent.setType("*/*");
            intentList.add(createSoundRecorderIntent());
            intentList.add(createCamcorderIntent());
            intentList.add(createCameraIntent());
        }
        Log.i("ExWebView", "选取单个文件：type=" + intent.getType());
        Intent chooserIntent;
        // No extras means the chooser holds only the main intent.
        if (intentList.isEmpty()) {
            chooserIntent = createChooserIntent(null);
        } else {
            Intent[] extraIntents = new Intent[intentList.size()];
            intentList.toArray(extraIntents);
            chooserIntent = createChooserIntent(extraIntents);
        }
        // The main intent, GET_CONTENT or the direct capture, is the chooser's primary target.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        return chooserIntent;
    }

}
