/*
 * Downloads, unpacks and selects theme resource packages, and on startup checks the current
 * theme's directory or fills it from a zip in assets. Each public entry point does its work on
 * ThreadPool.TIME_COST_THREAD_POOL or the caller's thread and reports to the caller's Handler with
 * the MSG_* codes. State lives in the "web_app" SharedPreferences: "current_theme" holds the
 * current theme as JSON, "theme_list" the downloaded themes and "current_theme_list" the last
 * online list. The static currentTheme is reloaded from "current_theme" by getCurrentTheme. All
 * paths come from SourseConfig's static fields, which initDirs replaces with the app's own
 * directories, so earlier calls use the default paths.
 */
package com.mimelor.module.masp.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.masp.MaspHttpResponse;
import com.mimelor.exbase.http.masp.MaspHttpUtil;
import com.mimelor.exbase.logframe.LogFrame;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.exbase.utils.SharedPrefUtil;
import com.mimelor.module.masp.bean.config.ExTheme;
import com.mimelor.module.masp.bean.config.ThemeListResultBean;
import com.mimelor.module.masp.utils.MaspHelper;
import com.mimelor.module.masp.utils.ZipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * function: 资源业务管理类<br/>
 */

public class SourseBuss {

    /**
     * Replaced by every getCurrentTheme call, including those inside checkLocalSource and
     * setCurrentTheme; getSourseConfig reads its config, so one of those must have run first.
     */
    private static ExTheme currentTheme;

    /**
     * 处理失败
     **/
    public static final int MSG_FINISHED_FAULT = 0;
    /**
     * 下载成功
     **/
    public static final int MSG_DOWNLOAD_SUCCESS = 1;
    /**
     * 下载失败
     **/
    public static final int MSG_DOWNLOAD_FAULT = 2;
    /**
     * 报告下载进度
     **/
    public static final int MSG_REPORTPROGRESS = 3;
    /**
     * 校验通过
     **/
    public static final int MSG_GO_LOGIN = 4;

    /**
     * 初始化相关目录
     *
     * @param context context
     */
    public static void initDirs(final Context context) {
        // Resets SourseConfig's static paths from this context and creates the source, temp and
        // thumbnail folders.
        SourseConfig.initDir(context);
    }

    /**
     * 从服务器下载默认的资源包<br/>
     *
     * @param context context
     * @param handler handler
     */
    public static void downLoadDefaultSourceFile(final Context context,
            final Handler handler) {
        // A null identifier makes downLoadFromOnlineList pick resultBean.getDefaultTheme(); the
        // string becomes msg.obj of the fault message.
        downLoadFromOnlineList(context, null, handler, "主题列表获取失败!");
    }

    /**
     * 获取并保存线上主题列表，再下载其中指定的主题（themeIdentifier为null时为默认主题）
     */
    private static void downLoadFromOnlineList(final Context context, final String themeIdentifier,
            final Handler handler, final String faultText) {

        // SourseBussRequest runs the list request synchronously, so it needs this pool thread; the
        // listener's work, including the package download it may start, follows on from here.
        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // 获取可用资源列表
                SourseBussRequest.getAvailableThemeListAsy(
                        context, new HttpRequest.DoRequestListener() {
                            @Override
                            public void finished(HttpResponse response) {
                                // A null bean skips both the lookup and the list save, so the
                                // previously saved online list stays and the caller gets
                                // MSG_FINISHED_FAULT with faultText.
                                ThemeListResultBean resultBean =
                                        (ThemeListResultBean) MaspHttpUtil
                                                .getSuccessResponseObj(response,
                                                        ThemeListResultBean.class);
                                ExTheme exTheme = null;
                                if (resultBean != null) {
                                    // The online list is saved even when the wanted identifier is
                                    // missing from it, so the next downLoadTheme checks the
                                    // fresher list before asking the server again.
                                    exTheme = themeIdentifier == null ? resultBean.getDefaultTheme()
                                            : findTheme(resultBean.RESULTS, themeIdentifier);
                                    //保存线上的theme列表到sp中
                                    saveOnlineThemeListInSP(
                                            context, resultBean.RESULTS);
                                }
                                if (exTheme != null) {
                                    downLoadSourceFileFromMasp(context, exTheme,
                                            handler);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = MSG_FINISHED_FAULT;
                                    msg.obj = faultText;
                                    // A delay of 0 just queues the message on the handler's
                                    // looper.
                                    handler.sendMessageDelayed(msg, 0);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 下载指定主题
     */
    public static void downLoadTheme(final Context context, final String themeIdentifier,
            final Handler handler) {
        // A theme in the last saved online list is downloaded at once. Otherwise (or with no saved
        // list yet) the list is fetched from the server and saved first; an identifier the server
        // does not hold either ends in MSG_FINISHED_FAULT.
        try {
            // Gson returns null for the empty default string and findTheme accepts a null list. A
            // null themeIdentifier throws in findTheme once a list exists; the catch swallows it
            // and downLoadFromOnlineList then treats null as the default theme.
            ExTheme exTheme = findTheme(getOnlineThemeListInSP(context), themeIdentifier);
            if (exTheme != null) {
                downLoadSourceFileFromMasp(context, exTheme, handler);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downLoadFromOnlineList(context, themeIdentifier, handler, "主题下载失败");
    }

    /**
     * 在主题列表中按标识查找，列表为null或无此主题时返回null
     */
    private static ExTheme findTheme(ArrayList<ExTheme> exThemeList, String themeIdentifier) {
        if (exThemeList != null) {
            for (ExTheme exTheme : exThemeList) {
                // Compared from the identifier's side, so entries with a null identifier never
                // match; with duplicates the first one wins.
                if (themeIdentifier.equals(exTheme.themeIdentifier)) {
                    return exTheme;
                }
            }
        }
        return null;
    }

    /**
     * 从服务器下载主题资源包
     *
     * @param context context
     * @param exTheme exTheme
     * @param handler handler
     */
    public static void downLoadSourceFileFromMasp(final Context context,
            final ExTheme exTheme,
            final Handler handler) {
        // downloadThemePackage downloads synchronously into SourseConfig.localTempPath, so the
        // whole download, unzip and parse runs on this pool thread.
        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
            
            @Override
            public void run() {
                
                try {
                    SourseBussRequest.downloadThemePackage(
                            context, exTheme.themeIdentifier, new HttpRequest.DoRequestListener() {
                        
                        /**
                         * 
                         * 报告下载进度<br/>
                         * 
                         * 
                         * @param percent 下载百分比
                         */
                        @Override
                        public void reportProgress(float percent) {
                            Message msg = Message.obtain();
                            msg.what = SourseBuss.MSG_REPORTPROGRESS;
                            msg.obj = percent;
                            // Each report drops the pending progress message and queues a new one
                            // 100 ms out. Rapid reports therefore collapse to the latest percent
                            // (a boxed Float), and one reaches the handler only after a 100 ms
                            // pause between reports.
                            handler.removeMessages(SourseBuss.MSG_REPORTPROGRESS);
                            handler.sendMessageDelayed(msg, 100);
                        }
                        
                        @Override
                        public void finished(HttpResponse mResponse) {
                            Message msg = Message.obtain();
                            if (mResponse instanceof MaspHttpResponse) {
                                MaspHttpResponse maspHttpResponse = (MaspHttpResponse) mResponse;
                                // State 0 counts as success; the response data is then the path of
                                // the downloaded zip in the temp folder.
                                if (maspHttpResponse.getState() == 0) {
                                    
                                    String sourseFilePath =
                                            (String) mResponse.getResponseData();
                                    // May be null; it is stored as is in exTheme.lastModifiedDate.
                                    String Last_Modified_DateTime = mResponse
                                            .getHeader("Last-Modified-Time");
                                    
                                    // 1.删除原来的目录
                                    String desPath = SourseConfig.localSourcePath
                                            + "/" + exTheme.themeIdentifier;
                                    // The identifier comes from the server. With localSourcePath
                                    // "/d/source", an identifier "../x" resolves to "/d/x" and an
                                    // empty one to "/d/source" itself, and both fail the check.
                                    // Then nothing under the source path is touched: the zip is
                                    // deleted and MSG_FINISHED_FAULT is sent without removing
                                    // queued progress messages.
                                    if (!isInSourcePath(desPath)) {
                                        FileUtil.deleteFile(sourseFilePath);
                                        msg.what = MSG_FINISHED_FAULT;
                                        msg.obj = "下载失败";
                                        handler.sendMessageDelayed(msg, 0);
                                        return;
                                    }
                                    // Removes the previous version's directory first so files it
                                    // had that the new package lacks do not remain.
                                    FileUtil.deleteFile(desPath);
                                    
                                    // 2.解压目录包
                                    ZipUtil.unZip(desPath, sourseFilePath, null);
                                    // The temp zip is removed right after unzipping, so a failed
                                    // parse below leaves no zip behind.
                                    FileUtil.deleteFile(sourseFilePath);
                                    
                                    // 3.解析配置
                                    String configFileName = desPath + "/"
                                            + SourseConfig.CONFIG_NAME_XML;
                                    // Reads the config.xml that the package must carry at its top
                                    // level; SourseBuss relies on exTheme.config later, for
                                    // example setCurrentTheme reads its server address.
                                    SourseConfigParser parser = new SourseConfigParser(
                                            configFileName);
                                    // A freshly downloaded theme is stored as not selected; only
                                    // setCurrentTheme marks a theme "1".
                                    exTheme.currentTheme = "0";
                                    exTheme.config = parser.parse();
                                    exTheme.lastModifiedDate =
                                            Last_Modified_DateTime;
                                    // Cleared so the saved entry has no stale thumbnail; it is set
                                    // again only if the preview download below succeeds.
                                    exTheme.thumbnail = "";
                                    String previewImageFileId = exTheme.iconFileId;
                                    // Replaces any saved entry with the same identifier and
                                    // appends this one at the end of "theme_list".
                                    saveToLocalThemeListInSP(context, exTheme);
                                    
                                    if (!TextUtils.isEmpty(previewImageFileId)) {
                                        // The preview is fetched on a separate pool task, so the
                                        // success message below goes out without waiting for it;
                                        // the receiver may see the theme before its thumbnail
                                        // exists.
                                        ThreadPool.TIME_COST_THREAD_POOL
                                                .execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SourseBussRequest.downloadThemePreviewImage(
                                                                context, exTheme.iconFileId,
                                                                new HttpRequest.DoRequestListener() {
                                                                    
                                                                    @Override
                                                                    public void finished(
                                                                            HttpResponse response) {
                                                                        final String themeImagePath = (String) MaspHttpUtil
                                                                                .getSuccessResponseObj(response,
                                                                                        String.class);
                                                                        // The move, the second list save and the Toast all
                                                                        // run on ThreadPool.MAIN_HANDLE rather than on the
                                                                        // download thread.
                                                                        ThreadPool.MAIN_HANDLE
                                                                                .post(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (!TextUtils
                                                                                                .isEmpty(
                                                                                                        themeImagePath)) {
                                                                                            // For desPath "/d/source/blue" this gives
                                                                                            // "/d/source/blue/img/blue.png".
                                                                                            String thumbnailPath = desPath
                                                                                                    + "/img/"
                                                                                                    + exTheme.themeIdentifier
                                                                                                    + ".png";
                                                                                            FileUtil.moveFile(
                                                                                                    themeImagePath,
                                                                                                    thumbnailPath);
                                                                                            // This is the same object the success message
                                                                                            // carried, so a receiver holding it sees the
                                                                                            // thumbnail appear later; the list is saved again to
                                                                                            // keep the path.
                                                                                            exTheme.thumbnail = thumbnailPath;
                                                                                            // 更新本地SP数据库
                                                                                            saveToLocalThemeListInSP(
                                                                                                    context,
                                                                                                    exTheme);
                                                                                        } else {
                                                                                            Toast.makeText(
                                                                                                    context,
                                                                                                    "fail", Toast.LENGTH_SHORT)
                                                                                                    .show();
                                                                                        }
                                                                                    }
                                                                                });
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                    // The receiver gets the updated ExTheme itself, with config
                                    // parsed and currentTheme "0".
                                    msg.what = MSG_DOWNLOAD_SUCCESS;
                                    msg.obj = exTheme;
                                } else {
                                    // A MASP response with a non-zero state leaves the temp folder
                                    // and the old theme directory untouched.
                                    msg.what = MSG_FINISHED_FAULT;
                                    msg.obj = "下载失败";
                                }
                            } else {
                                // Any response that is not a MaspHttpResponse is treated as a
                                // failure, whatever its content.
                                msg.what = MSG_FINISHED_FAULT;
                                msg.obj = "主题下载失败";
                            }
                            // Sent only after unzip, parsing and the list save above have run on
                            // this thread, so the theme is already on disk and in "theme_list"
                            // when the receiver handles the message. A progress message still
                            // queued would arrive after it, so it is dropped.
                            handler.removeMessages(SourseBuss.MSG_REPORTPROGRESS);
                            handler.sendMessageDelayed(msg, 0);
                        }
                    });
                    
                } catch (Exception e) {
                    // Anything thrown out of the download call ends here as MSG_FINISHED_FAULT
                    // with the text "FAIL"; queued progress messages are not removed on this path.
                    Message msg = Message.obtain();
                    msg.what = MSG_FINISHED_FAULT;
                    msg.obj = "FAIL";
                    handler.sendMessageDelayed(msg, 0);
                }
                
            }
        });
    }

    /**
     * 拷贝assets文件<br/>
     *
     * @param assetFileName assets文件名
     * @param desFilePath   目标文件路径
     */
    private static boolean getRecourseFromAssets(Context context,
            String assetFileName, String desFilePath) {
        // The target's parent folder must exist; for checkLocalSource that is localTempPath,
        // created by SourseConfig.initDir.
        try {
            OutputStream fos = new FileOutputStream(desFilePath);
            InputStream is = context.getAssets().open(assetFileName);
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the asset, which ends the loop.
            int count = is.read(buffer);
            while (count > 0) {
                fos.write(buffer, 0, count);
                count = is.read(buffer);
            }
            fos.flush();
            is.close();
            fos.close();
            // Any exception while opening, reading or writing makes the method return false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 校验本地资源：<br/>
     * 校验本地资源是否存在<br/>
     * 校验本地资源是否完整<br/>
     * 校验本地资源默认项：文件夹名与资源目录相同、配置文件名是否config；<br/>
     * 如果不存在，释放assets目录下的source.zip到temp目录，然后再解压<br/>
     *
     * @param context context
     * @param handler handler
     */
    public static void checkLocalSourceAsyn(final Context context,
            final Handler handler) {
        // The check unzips and parses files, so it runs on a pool thread and reports only through
        // the handler.
        ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                checkLocalSource(context, handler);
            }
        });
    }

    /**
     * checkLocalSource(校验本地资源) <br/>
     *
     * @param context context
     * @param handler handler
     */
    private static void checkLocalSource(Context context, Handler handler) {
        // Loads "current_theme" into the static field. On first start nothing is saved, so
        // themeIdentifier stays null and the path ends in "/null"; that directory normally does
        // not exist, so the assets branch runs.
        getCurrentTheme(context);
        // 资源默认本地存放的目录
        String defaultResFilePath =
                SourseConfig.localSourcePath + "/" + currentTheme.themeIdentifier;
        // 默认配置文件名称
        String desConfigFileName = defaultResFilePath + "/"
                + SourseConfig.CONFIG_NAME_XML;
        // 判断文件夹named的文件是否存在：
        if (FileUtil.exist(defaultResFilePath)) {
            SourseConfigParser parser = new SourseConfigParser(
                    desConfigFileName);
            // The config parsed from disk replaces the one stored in "current_theme", but only in
            // memory.
            currentTheme.config = parser.parse();
            Message msg = Message.obtain();
            if (checkConfigFormat(currentTheme.config)) {
                if ("Local".equals(
                        currentTheme.config.getLoginItem().getType())) {
                    currentTheme.config.setAbsLoginFileName(
                            "file://" + defaultResFilePath
                                    + currentTheme.config.getLoginItem().getUrl());
                }
                msg.what = MSG_GO_LOGIN;
                msg.obj = currentTheme;
            } else {
                msg.what = MSG_FINISHED_FAULT;
                // An invalid config wipes the whole source directory, other downloaded themes
                // included, so the next check takes the assets branch; this fault message carries
                // no text.
                FileUtil.deleteFilesRecursion(SourseConfig.localSourcePath);
            }
            handler.sendMessageDelayed(msg, 0);
        } else {
            // Random names keep these temp files apart from leftovers of earlier runs.
            String tempZipFileName = SourseConfig.localTempPath + "/"
                    + UUID.randomUUID();
            // 解压临时文件存放的目录
            String tempResFilePath = SourseConfig.localTempPath + "/"
                    + UUID.randomUUID();
            // 将zip文件从assets拷贝到temp目录
            boolean success = SourseBuss.getRecourseFromAssets(context,
                    SourseConfig.SOURCE_NAME_ZIP, tempZipFileName);
            if (success) {
                // The package is first unpacked into a temp folder only to read and check its
                // config before anything under localSourcePath is touched.
                ZipUtil.unZip(tempResFilePath, tempZipFileName, null);
                // 默认配置文件名称
                String tempConfigFileName = tempResFilePath + "/"
                        + SourseConfig.CONFIG_NAME_XML;
                
                SourseConfigParser parser = new SourseConfigParser(
                        tempConfigFileName);
                SourseConfig sourseConfig = parser.parse();
                if ("Local".equals(
                        sourseConfig.getLoginItem().getType())) {
                    // Built from the package's own identifier, because that is where the zip will
                    // be unpacked, not from the saved current theme.
                    sourseConfig.setAbsLoginFileName(
                            "file://" + SourseConfig.localSourcePath
                                    + "/" + sourseConfig.getThemeIdentifier()
                                    + sourseConfig.getLoginItem().getUrl());
                }
                // Set before the format check, so currentTheme carries this config even when the
                // check fails.
                currentTheme.config = sourseConfig;
                
                Message msg = Message.obtain();
                if (checkConfigFormat(sourseConfig)) {
                    // 配置文件检测通过：
                    // 1.拷贝zip到目标位置并解压
                    String desResFilePath = SourseConfig.localSourcePath + "/"
                            + sourseConfig.getThemeIdentifier();
                    // 将目标文件名删除
                    FileUtil.deleteFilesRecursion(desResFilePath);
                    // The same zip is unpacked a second time into the final directory; the temp
                    // extraction only served the check.
                    ZipUtil.unZip(desResFilePath, tempZipFileName, null);
                    // 2.保存为当前主题
                    SourseBuss.setCurrentTheme(context, currentTheme);
                    // setCurrentTheme replaced currentTheme with a copy reloaded from prefs whose
                    // empty identifier was filled from the config. It also set the server URL and
                    // cleared cached data, so the receiver gets the reloaded object.
                    msg.obj = currentTheme;
                    msg.what = MSG_GO_LOGIN;
                } else {
                    // 配置文件检测不通过：
                    msg.what = MSG_FINISHED_FAULT;
                    msg.obj = "本地资源包配置有误";
                    FileUtil.deleteFilesRecursion(SourseConfig.localSourcePath);
                }
                // Sent before the temp files are deleted; the cleanup below runs whether or not
                // the config passed.
                handler.sendMessageDelayed(msg, 0);
                // 3.删除临时zip文件和解压目录
                FileUtil.deleteFile(tempZipFileName);
                FileUtil.deleteFilesRecursion(tempResFilePath);
            } else {
                // Copying source.zip from assets failed; this fault message carries no text.
                Message msg = Message.obtain();
                msg.what = MSG_FINISHED_FAULT;
                handler.sendMessageDelayed(msg, 0);
            }
        }
    }

    /**
     * Returns the config of the last loaded current theme without rereading prefs.
     */
    public static SourseConfig getSourseConfig() {
        return currentTheme.config;
    }

    /**
     * 获得当前主题
     *
     * @param context context
     * @return currentTheme
     */
    public static ExTheme getCurrentTheme(Context context) {
        // Each call rebuilds the object from "current_theme", so changes made only to the previous
        // object, such as the config parsed in checkLocalSource's first branch, are lost unless
        // saved through setCurrentTheme.
        currentTheme = getLocalCurrentTheme(context);
        if (currentTheme == null) {
            currentTheme = new ExTheme();
        }
        // Turns a missing date into "" so callers can use the field without a null check.
        if (TextUtils.isEmpty(currentTheme.lastModifiedDate)) {
            currentTheme.lastModifiedDate = "";
        }
        // Themes seeded from assets may have no identifier of their own; the config's identifier
        // then fills it in.
        if (TextUtils.isEmpty(currentTheme.themeIdentifier) && currentTheme.config != null) {
            currentTheme.themeIdentifier = currentTheme.config.getThemeIdentifier();
        }
        return currentTheme;
    }

    /**
     * seletedTheme(选择主题). <br/>
     *
     * @param context         context
     * @param themeIdentifier 主题id
     * @param handler         handler
     */
    public static void seletedTheme(Context context, String themeIdentifier,
            Handler handler) {
        // Does nothing if the theme is already current or is not in the local list (or nothing has
        // been downloaded yet); no message is sent then.
        ArrayList<ExTheme> localThemeListInSP = getLocalThemeListInSP(context);
        if (themeIdentifier == null || localThemeListInSP == null) {
            return;
        }
        for (int i = 0; i < localThemeListInSP.size(); i++) {
            ExTheme exTheme = localThemeListInSP.get(i);
            if (themeIdentifier.equals(exTheme.themeIdentifier)) {
                // "1" marks the current theme in "theme_list", as written by
                // updateLocalThemeListInSP.
                if (exTheme.currentTheme.equals("1")) {
                    return;
                }
                // After this call currentTheme is the copy reloaded from prefs, and that is what
                // the message carries.
                setCurrentTheme(context, exTheme);
                // 主题切换
                Message msg = Message.obtain();
                msg.what = SourseBuss.MSG_GO_LOGIN;
                msg.obj = currentTheme;
                handler.sendMessageDelayed(msg, 0);
                break;
            }
        }
    }

    /**
     * 设置当前主题<br/>
     *
     * @param context context
     * @param desExTheme desExTheme
     */
    public static void setCurrentTheme(Context context, ExTheme desExTheme) {
        // The order matters: the theme is saved before getCurrentTheme reloads it from prefs, and
        // the list flags are synced only after the new current identifier is in place.
        desExTheme.currentTheme = "1";
        saveCurrenThemeToLocal(context, desExTheme);
        currentTheme = getCurrentTheme(context);
        updateLocalThemeListInSP(context);

        // Needs a non-null config; themes from checkLocalSource or a download have it parsed.
        // After the switch, requests go to the theme's serverAddress and cached data from the
        // previous theme is cleared.
        MaspHelper.initServerUrl(context, currentTheme.config.getServerAddress());
        SettingBus.getInstance().clearAllCatchDatas(context);
    }

    /**
     * 保存当前登录主题
     *
     * @param context  context
     * @param exTheme exTheme
     */
    private static void saveCurrenThemeToLocal(Context context,
            ExTheme exTheme) {
        if (exTheme == null) {
            return;
        }
        Gson gson = new Gson();
        // The whole theme, config included, is stored as Gson JSON under "current_theme".
        SharedPrefUtil.saveString("web_app", context,
                "current_theme", gson.toJson(exTheme));
    }

    /**
     * 返回当前默认主题
     *
     * @param context context
     * @return exTheme
     */
    private static ExTheme getLocalCurrentTheme(Context context) {
        String theme = SharedPrefUtil.getString(
                "web_app", context,
                "current_theme", "");
        ExTheme exTheme = null;
        try {
            Gson gson = new Gson();
            // Gson returns null for the empty default string, and malformed JSON is caught, so
            // both cases give null and getCurrentTheme creates an empty ExTheme.
            exTheme = gson.fromJson(theme, ExTheme.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exTheme;
    }

    /**
     * 从服务器获取的线上可使用的主题列表<br/>
     *
     * @param context      上下文
     * @param exThemeLists exThemeLists
     */
    private static void saveOnlineThemeListInSP(Context context,
            ArrayList<ExTheme> exThemeLists) {
        try {
            Gson gson = new Gson();
            SharedPrefUtil.saveString("web_app", context,
                    "current_theme_list",
                    gson.toJson(exThemeLists));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SP中读取从服务器获取的线上可使用的主题列表<br/>
     *
     * @param context context
     * @return exThemeLists
     */
    private static ArrayList<ExTheme> getOnlineThemeListInSP(Context context) {
        String themeLists = SharedPrefUtil.getString(
                "web_app", context,
                "current_theme_list", "");
        Gson gson = new Gson();
        // Unlike the other readers this has no catch: malformed JSON throws to the caller
        // (downLoadTheme catches it), while the empty default yields null.
        ArrayList<ExTheme> exThemeLists = gson.fromJson(themeLists, new TypeToken<ArrayList<ExTheme>>() {
        }.getType());
        return exThemeLists;
    }

    /**
     * deleteTheme(删除指定主题). <br/>
     *
     * @param context         context
     * @param themeIdentifier 要删除的主题id
     * @return 是否删除成功
     */
    public static boolean deleteTheme(Context context, String themeIdentifier) {
        // The current theme is never deleted, also when it is not in the list (the built-in one),
        // and nothing is deleted before any theme was downloaded. An identifier not in the list
        // still rewrites the list and removes its directory if that lies under the source path.
        ArrayList<ExTheme> localThemeListInSP = getLocalThemeListInSP(context);
        if (themeIdentifier == null || localThemeListInSP == null
                || themeIdentifier.equals(getCurrentTheme(context).themeIdentifier)) {
            return false;
        }
        for (int i = 0; i < localThemeListInSP.size(); i++) {
            ExTheme exTheme = localThemeListInSP.get(i);
            if (themeIdentifier.equals(exTheme.themeIdentifier)) {
                // A list entry still flagged "1" is kept even if its identifier differs from the
                // current theme's.
                if (exTheme.currentTheme.equals("1")) {
                    return false;
                }
                localThemeListInSP.remove(i);
                break;
            }
        }
        try {
            Gson gson = new Gson();
            // The list is written back even when no entry matched, and true is returned unless
            // saving throws.
            SharedPrefUtil.saveString("web_app", context,
                    "theme_list", gson.toJson(localThemeListInSP));
            // 删除指定主题目录
            String themePath = SourseConfig.localSourcePath + "/" + themeIdentifier;
            // The same canonical-path check as in the download: an identifier such as "../x"
            // leaves all files alone while the list is still saved and true is returned.
            if (isInSourcePath(themePath)) {
                FileUtil.deleteFilesRecursion(themePath);
            }
            return true;
        } catch (Exception e) {
            LogFrame.e("Theme", "dev", "删除主题失败："
                    + e.getMessage());
            return false;
        }
    }

    /**
     * 更新本地保存的主题列表的选中主题
     *
     * @param context context
     */
    private static void updateLocalThemeListInSP(Context context) {
        // A null list means nothing has been downloaded yet, and nothing is written then.
        ArrayList<ExTheme> localThemeListInSP = getLocalThemeListInSP(context);
        if (localThemeListInSP != null) {
            for (int i = 0; i < localThemeListInSP.size(); i++) {
                // getCurrentTheme rereads prefs on each iteration. Entries matching the current
                // identifier get "1" and all others "0", so none is flagged when the current theme
                // is the built-in one absent from the list.
                if (localThemeListInSP
                        .get(i).themeIdentifier.equals(getCurrentTheme(context).themeIdentifier)) {
                    localThemeListInSP.get(i).currentTheme = "1";
                } else {
                    localThemeListInSP.get(i).currentTheme = "0";
                }
            }
            Gson gson = new Gson();
            SharedPrefUtil.saveString("web_app", context,
                    "theme_list",
                    gson.toJson(localThemeListInSP));
        }
    }

    /**
     * 保存新加的theme到localThemeListInSP中
     *
     * @param context context
     * @param exTheme exTheme
     * @return 是否保存成功
     */
    private static boolean saveToLocalThemeListInSP(Context context,
            ExTheme exTheme) {
        // Only the first entry with the same identifier is removed, and the new one is appended,
        // so a re-downloaded theme moves to the end of the list.
        ArrayList<ExTheme> localThemeListInSP = getLocalThemeListInSP(context);
        if (localThemeListInSP != null) {
            // 移除相同标识的旧主题
            for (int i = 0; i < localThemeListInSP.size(); i++) {
                ExTheme temp = localThemeListInSP.get(i);
                if (exTheme.themeIdentifier.equals(temp.themeIdentifier)) {
                    localThemeListInSP.remove(temp);
                    break;
                }
            }
        } else {
            localThemeListInSP = new ArrayList<ExTheme>();
        }
        localThemeListInSP.add(exTheme);
        try {
            Gson gson = new Gson();
            SharedPrefUtil.saveString("web_app", context,
                    "theme_list",
                    gson.toJson(localThemeListInSP));
            return true;
        } catch (Exception e) {
            LogFrame.e("Theme", "dev", "保存已下载主题列表文件失败："
                    + e.getMessage());
            return false;
        }
    }

    /**
     * 从sp中解析本地已下载的主题<br/>
     *
     * @param context context
     * @return exThemeLists
     */
    public static ArrayList<ExTheme> getLocalThemeListInSP(Context context) {
        // The empty default string makes Gson return null, which callers treat as "nothing
        // downloaded"; unreadable JSON is logged and gives an empty list instead.
        try {
            String themes = SharedPrefUtil.getString(
                    "web_app", context,
                    "theme_list", "");
            Gson gson = new Gson();
            return gson.fromJson(themes, new TypeToken<ArrayList<ExTheme>>() {
            }.getType());
        } catch (Exception e) {
            LogFrame.e("Theme", "dev", "读取已下载的主题失败："
                    + e.getMessage());
        }
        return new ArrayList<ExTheme>();
    }

    /**
     * 简要检查config是否合法:如无themeIdentifier<br/>
     *
     * @param config config
     * @return true:合法;false：非法；
     */
    private static boolean checkConfigFormat(SourseConfig config) {
        // Only a non-empty themeIdentifier is required; nothing else in the config is checked.
        if (config == null || TextUtils.isEmpty(config.getThemeIdentifier())) {
            return false;
        }
        return true;
    }

    /**
     * 判断路径是否位于资源目录之下<br/>
     *
     * @param path path
     * @return true:位于资源目录下;false：不在资源目录下；
     */
    private static boolean isInSourcePath(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test.
            String base = new File(SourseConfig.localSourcePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator rejects the base itself and siblings such as "/d/source2"
            // when the base is "/d/source".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
