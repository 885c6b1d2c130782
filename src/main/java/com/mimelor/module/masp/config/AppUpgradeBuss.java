/*
 * Checks the server for a newer APK and a newer theme package, then drives both updates through
 * dialogs on the given Activity. A check runs its synchronous request on
 * ThreadPool.TIME_COST_THREAD_POOL and posts UI work to ThreadPool.MAIN_HANDLE. The app update is
 * handled first. The theme step runs only when the app step ends without starting an install: no
 * update, an ignored version, a dismissed prompt, a failed download or a failed install.
 * mIsUpgradeChecking blocks overlapping checks, while mIsThemeUpdate carries the server's theme
 * result from the check to the later theme step. Theme download progress and results come back as
 * Messages on mMainHandler, which applies the new theme and calls the UpgradeBusListioner.
 */
package com.mimelor.module.masp.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.masp.MaspCacheUtil;
import com.mimelor.exbase.http.masp.MaspHttpRequest;
import com.mimelor.exbase.http.masp.MaspHttpUtil;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.exbase.utils.SharedPrefUtil;
import com.mimelor.module.masp.bean.config.AppObjectBean;
import com.mimelor.module.masp.bean.config.ExTheme;
import com.mimelor.module.masp.bean.config.UpdateCheckResultBean;
import com.mimelor.module.masp.utils.ApkUtil;
import com.mimelor.module.masp.utils.MaspHelper;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 操作与App有关的 如 版本更新
 */
public class AppUpgradeBuss {
    /**
     * Shared progress bar for both the APK download and the theme download; it is configured once
     * by initDialog in the constructor.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Request from the most recent APK download, kept so its cache entry can be cleared when
     * installing the file fails.
     */
    private MaspHttpRequest mDownloadUpgradeRequest;
    /**
     * Optional receiver told about a newly applied theme; handleMessage checks it for null before
     * calling it.
     */
    private UpgradeBusListioner mUpgradeBusListioner;
    /**
     * Blocks a second check while one is running; volatile because pool threads and the main
     * thread both write it.
     */
    private volatile boolean mIsUpgradeChecking = false;
    // 主题有更新时标记为true
    private volatile boolean mIsThemeUpdate = false;
    /**
     * When true, download progress is reported by toast instead of the progress dialog; it is
     * reset to false before each app update prompt.
     */
    private boolean mIsShowToastInAppDownloading = false;
    // App主动检查更新，是否需要强制更新APP的主题包
    private boolean updateThemeForce = true;
    // 是否已进入升级流程
    private volatile boolean mIsStartUpgrade = false;//true 已进入APP安装包下载的流程

    /**
     * Created on first use by wakeLock_acquire and reused after that.
     */
    private PowerManager.WakeLock wakeLock = null;

    public AppUpgradeBuss(Activity activity, UpgradeBusListioner mUpgradeBusListioner) {
        this.activity = activity;
        this.mUpgradeBusListioner = mUpgradeBusListioner;
        initDialog();
    }

    public interface UpgradeBusListioner {
        void onSuccess(Activity activity, ExTheme exTheme); //检查主题包更新的回调
    }

    /**
     * Clearing the stored ignore_version first means a version the user chose to ignore is offered
     * again.
     */
    public void checkApkAndThemeUpdateForce() {
        SharedPrefUtil.saveString("web_app", activity, "ignore_version", "");
        checkApkAndThemeUpdate();
    }

    public void checkApkAndThemeUpdate() {
        // A repeated request is rejected with a toast rather than queued.
        if (mIsUpgradeChecking) {
            Toast.makeText(activity, "检查更新进行中，无需重复启动", Toast.LENGTH_LONG).show();
            return;
        }
        mIsUpgradeChecking = true;
        // Reset so a theme flag left over from an earlier check cannot trigger a theme download
        // now.
        mIsThemeUpdate = false;
        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // checkUpdate blocks this pool thread, and every UI call in the listener is posted
                // to the main handler.
                checkUpdate(activity, new HttpRequest.DoRequestListener() {
                    @Override
                    public void finished(HttpResponse httpResponse) {
                        UpdateCheckResultBean bean = (UpdateCheckResultBean) MaspHttpUtil.getSuccessResponseObj(httpResponse, UpdateCheckResultBean.class);
                        // A failed request or a response without RESULTS ends the check; the flag
                        // is cleared on the main thread together with the toast.
                        if (bean == null || bean.RESULTS == null) {
                            ThreadPool.MAIN_HANDLE.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "检查更新失败", Toast.LENGTH_LONG).show();
                                    mIsUpgradeChecking = false;
                                }
                            });
                            return;
                        }
                        // 若主题有更新
                        if (bean.RESULTS.theme)
                            mIsThemeUpdate = true;

                        if (bean.RESULTS.app) {// 先 app更新
                            mIsShowToastInAppDownloading = false;
                            // True when a dialog was posted; the dialog's dismiss listener or the
                            // APK download listener then decides whether the theme step runs.
                            boolean upgradePrompted = upgradeVersion(bean.RESULTS.appObject);
                            // 如果没有弹出升级提示，则主题流程继续
                            if (!upgradePrompted)
                                checkToDoThemeUpdate(activity);
                        } else {
                            // 如果APP没有新版本，运行时也要检查主题是否更新
                            if (mIsThemeUpdate) {
                                Log.d("LogTag.THEME", "主题包有更新，开始下载");
                                // mIsThemeUpdate and mIsUpgradeChecking stay set until
                                // handleMessage receives the theme download result.
                                downloadNewThemeZip(activity);
                            } else {
                                ThreadPool.MAIN_HANDLE.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsUpgradeChecking = false;
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * 选择是否需要更新主题包
     *
     * @param context
     */
    private void checkToDoThemeUpdate(Context context) {
        // 如果APP没有新版本，运行时也要检查主题是否更新
        if (mIsThemeUpdate) {
            Log.d("LogTag.THEME", "主题包有更新，开始下载");
            downloadNewThemeZip(context);
        } else {
            mIsUpgradeChecking = false;
        }
    }

    /**
     * Returns true only when an upgrade dialog is posted. Versions are compared as strings for
     * equality, so any difference from the installed version counts as new. With client 1.2.0,
     * server 1.3.0 and no ignored version, a dialog is shown and true is returned. With server
     * 1.2.0, false is returned and no prompt appears.
     */
    private boolean  upgradeVersion(final AppObjectBean upgradeVersionBean) {
        // 当前 忽略更新版本号
        final String ignoreVersion = SharedPrefUtil.getString("web_app", activity, "ignore_version", "");
        String apkVersion = upgradeVersionBean.version;
        String clientVersion = ApkUtil.getClientVersion(activity);
        if (!clientVersion.equals(apkVersion)) {
            if (ignoreVersion.equals(apkVersion)) {
                ThreadPool.MAIN_HANDLE.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "已忽略升级版本" + ignoreVersion, Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            } else {
                // Type 1 selects the prompt that cannot be cancelled; any other type gets the
                // optional prompt with a later button and an ignore button.
                if (upgradeVersionBean.type == 1) {
                    showForceUpgradeDialog(upgradeVersionBean.version);
                } else {
                    String message = "检测到软件有更新的版本，版本号为{}，是否进行更新？".replace("{}", upgradeVersionBean.version);
                    showUpgradeDialog(message, upgradeVersionBean.version);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 弹出更新提示框
     * 如果Activity正在结束，则不弹出对话框。
     */
    private void showUpgradeDialog(String mess, final String version) {
        ThreadPool.MAIN_HANDLE.post(new Runnable() {
            @Override
            public void run() {
                // Reset before the dialog exists, so closing it with either of the other buttons
                // lets the dismiss listener run the theme step.
                mIsStartUpgrade = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("升级提示").setMessage(mess);
                builder.setNeutralButton("以后提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wakeLock_acquire();
                        if (mIsShowToastInAppDownloading) {
                            // 若APP在下载，弹出提示框
                            Toast.makeText(activity, "正在下载安装包", Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog.setMessage("正在下载安装包");
                            progressDialog.setProgress(0);
                            progressDialog.show();
                        }
                        // Set before the dialog's dismiss listener runs, so the theme update waits
                        // for the APK download.
                        mIsStartUpgrade = true;
                        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs the blocking download on a pool thread;
                                // mApkDownloadListener then receives the progress and the final
                                // path.
                                mDownloadUpgradeRequest = downloadUpgradeApk(activity, true, mApkDownloadListener);
                            }
                        });
                    }
                }).setNegativeButton("忽略此版本", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remembers this version, so later checks show a toast instead of this
                        // dialog until checkApkAndThemeUpdateForce clears it.
                        SharedPrefUtil.saveString("web_app", activity, "ignore_version", version);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!mIsStartUpgrade) {
                            checkToDoThemeUpdate(activity);
                        }
                    }
                });
                // No dialog is shown for a finishing Activity, so no dismiss happens and the theme
                // step is not started from here.
                if (!activity.isFinishing())
                    dialog.show();
            }
        });
    }

    /**
     * 强制更新提示框
     */

    private void showForceUpgradeDialog(final String version) {
        ThreadPool.MAIN_HANDLE.post(new Runnable() {
            @Override
            public void run() {
                mIsStartUpgrade = false;
                String message = "检测到新版本" + version + ", 需要升级后才能继续使用.";
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                Dialog dialog = builder.setTitle("升级提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Sets the private mShowing field, declared on the dialog's
                            // superclass, to false. The dismiss that the button triggers after
                            // onClick then does nothing, and the forced prompt stays on screen. If
                            // the field cannot be set, the exception is printed and the dialog
                            // closes as usual.
                            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialogInterface, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set before the button's dismiss runs, so the dismiss listener does not
                        // start the theme step while the APK downloads.
                        mIsStartUpgrade = true;
                        wakeLock_acquire();
                        if (mIsShowToastInAppDownloading) {
                            Toast.makeText(activity, "正在下载安装包", Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog.setMessage("正在下载安装包");
                            progressDialog.setProgress(0);
                            progressDialog.show();
                        }

                        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadUpgradeRequest = downloadUpgradeApk(activity, true, mApkDownloadListener);
                            }
                        });
                    }
                }).create();
                dialog.setCanceledOnTouchOutside(false);
                // Neither the back key nor an outside touch can close it, so the forced upgrade
                // cannot be skipped.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!mIsStartUpgrade) {
                            checkToDoThemeUpdate(activity);
                        }
                    }
                });
                if (!activity.isFinishing())
                    dialog.show();
            }
        });
    }

    /**
     * Receives the result of downloadUpgradeApk and moves all UI work to the main handler.
     */
    private HttpRequest.DoRequestListener mApkDownloadListener = new HttpRequest.DoRequestListener() {
        @Override
        public void finished(HttpResponse httpResponse) {
            // The success object is the local APK path; a null or empty path is treated as a
            // failed download.
            final String apkPath = (String) MaspHttpUtil.getSuccessResponseObj(httpResponse, String.class);
            ThreadPool.MAIN_HANDLE.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsShowToastInAppDownloading)
                        progressDialog.hide();
                    if (!TextUtils.isEmpty(apkPath)) {
                        wakeLock_release();
                        Toast.makeText(activity, "安装包下载成功", Toast.LENGTH_LONG).show();
                        File file = null;
                        try {
                            file = new File(apkPath);
                            ApkUtil.installApkFromFile(activity, file);
                            // A started install returns here, so the theme step below runs only
                            // after a failed download or a failed install.
                            return;
                        } catch (Exception e) {
                            Toast.makeText(activity, "打开安装文件" + apkPath + "出错", Toast.LENGTH_LONG).show();
                            // Drops the cached download for this request once the install could
                            // not be started.
                            MaspCacheUtil.clearCache(activity, mDownloadUpgradeRequest);
                        }
                    } else {
                        wakeLock_release();
                        Toast.makeText(activity, "安装包下载失败", Toast.LENGTH_LONG).show();
                    }
                    checkToDoThemeUpdate(activity);
                }
            });
        }

        @Override
        public void reportProgress(final float progress) {
            ThreadPool.MAIN_HANDLE.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsShowToastInAppDownloading) {
                        progressDialog.setMessage("正在下载安装包");
                        progressDialog.setProgress((int) progress);
                    }
                }
            });
        }
    };
    /**
     * Bound to the main looper so theme download messages update the dialog and the theme on the
     * UI thread.
     */
    private Handler mMainHandler = new MyHandler(Looper.getMainLooper());

    private class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // On success, the delivered theme is applied if present and the listener is notified.
            // Both flags are cleared even when msg.obj is null, so a later check can start.
            if (msg.what == SourseBuss.MSG_DOWNLOAD_SUCCESS) {
                Toast.makeText(activity, "下载成功", Toast.LENGTH_LONG).show();
                ExTheme exTheme = (ExTheme) msg.obj;
                if (exTheme != null) {
                    SourseBuss.setCurrentTheme(activity, exTheme);
                    if (mUpgradeBusListioner != null) {
                        mUpgradeBusListioner.onSuccess(activity, exTheme);
                    }
                }
                mIsThemeUpdate = false;
                mIsUpgradeChecking = false;
            } else if (msg.what == SourseBuss.MSG_FINISHED_FAULT) {
                progressDialog.hide();
                Toast.makeText(activity, msg.obj + "", Toast.LENGTH_LONG).show();
                mIsUpgradeChecking = false;
            } else if (msg.what == SourseBuss.MSG_REPORTPROGRESS) {
                // The dialog is reopened here, so progress stays visible even if nothing showed it
                // before the theme download began.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // msg.obj must be a boxed Float for this cast; the value is then truncated to an
                // int like the APK progress.
                float progress = (float) msg.obj;
                progressDialog.setProgress((int) progress);
            }
        }
    }

    private void downloadNewThemeZip(Context context) {
        // Asks for the package of the currently applied theme; the results arrive on mMainHandler.
        SourseBuss.downLoadSourceFileFromMasp(activity, SourseBuss.getCurrentTheme(context), mMainHandler);
    }

    /** 下载方法 **/

    /**
     * 下载APK(同步)
     *
     * @param context 当前Activity引用
     * @return 下载请求
     */
    public static MaspHttpRequest downloadUpgradeApk(Context context, boolean useCacheData,
                                                       HttpRequest.DoRequestListener listener) {
        // Only the client type is sent; the request method picks the program by this type, and the
        // file is saved under SourseConfig.localTempPath.
        String strQuest = "{clientType:21}";
        MaspHttpRequest request = new MaspHttpRequest(context, SettingBus.getInstance().getmSettingBean(context)
                .getServerUrl(),
                MaspHelper.getHttpHeaderParam(context), "AppSupport.ClientProgram.getProgramByClientType",
                strQuest, null, listener);
        request.setUseCacheData(useCacheData);
        request.setDownloadPath(SourseConfig.localTempPath);
        // Blocks until the download ends; the callers here invoke it from a pool thread.
        MaspHttpUtil.downloadFileSync(request);
        return request;
    }

    /**
     * 检查更新 (同步)
     *
     * @param context 当前Activity引用
     */
    private static void checkUpdate(Context context, HttpRequest.DoRequestListener doRequestListener) {
        // Blocking request whose UpdateCheckResultBean result is delivered to doRequestListener;
        // the caller runs it on a pool thread.
        MaspHttpUtil.doHttpRequestSyn(new MaspHttpRequest(context, SettingBus.getInstance()
                .getmSettingBean(context).getServerUrl(), MaspHelper.getHttpHeaderParam(context),
                "AppSupport.update.checkUpdate", getCheckUpgrateParam(context), UpdateCheckResultBean.class,
                doRequestListener));
    }


    /**
     * 获取检查版本更新请求参数
     *
     * @return
     */
    private static String getCheckUpgrateParam(Context context) {
        // The current theme's identifier and lastModifiedDate fill themeId and themeVersion; the
        // other version fields are fixed in the template.
        String lastModifiedDate = SourseBuss.getCurrentTheme(context).lastModifiedDate;
        String json = "{\"clientType\":\"21\",\"themeId\":\"%s\",\"themeVersion\":\"%s\",\"cloudEditorConfigVersion\":\"1333679516000\",\"cloudEditorPasswordVersion\":\"1333679516000\",\"homepagePortletsConfigVersion\":\"1335929090000\"}";
        return String.format(json, SourseBuss.getCurrentTheme(context).themeIdentifier, lastModifiedDate);
    }

    /*********保持唤起屏幕亮处状态*********/
    private void wakeLock_acquire() {
        // Created lazily with FULL_WAKE_LOCK, which keeps the screen and keyboard light on while
        // the APK downloads.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
//			这个方法可以返回一个 PowerManager.WakeLock类。将要申请的唤醒锁类型及自定义标记发送给它。
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        }
//		申请唤醒锁
        wakeLock.acquire();
    }

    /**
     * Releases only when the lock exists and is held, so a call made when no download was started
     * does nothing.
     */
    private void wakeLock_release() {
//		判断唤醒锁是否仍被持有
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Horizontal, determinate style with ProgressDialog's default maximum of 100, so progress
     * values act as percentages. It is cancelable, so the user can close it with the back key.
     */
    private void initDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("下载进度");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setProgress(0);
    }

}
