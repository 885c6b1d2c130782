/*
 * Holds two kinds of data: static paths and flags shared by the module, and one theme's config.xml
 * values kept per instance. initDir recomputes all the static paths from the Context and creates
 * their folders, so until it runs they are built from the literal defaults. Instances come from
 * SourseConfigParser and are read by SourseBuss, which also rewrites the login URL through
 * setAbsLoginFileName.
 */
package com.mimelor.module.masp.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.module.masp.bean.config.ConfigItem;

/**
 * function: 资源包配置基类<br/>
 */

public class SourseConfig {
    // xml文件中字段名
    public static final String NODE_VERSION = "version";
    public static final String NODE_ID = "themeIdentifier";
    public static final String NODE_SERVER_URL = "serverAddress";
    public static final String NODE_LOGIN = "LoginUrl";
    public static final String NODE_TITLE_BG_COLOR = "titleBarBgColor";
    // 配置文件名
    public static final String CONFIG_NAME_XML = "config.xml";

    public static final String SOURCE_NAME_ZIP = "source.zip";
    
    public static boolean html5cache = true;

    public static boolean showHttps = false;
    
    @SuppressLint("SdCardPath")
    private static String PROJECT_PATH_IN_SYSTEM = "/data/data/getPackageName"; // 存放在内部存储
    /**
     * Evaluated once at class load; initDir later builds the external path afresh and does not
     * update this field.
     */
    private static String PROJECT_PATH_IN_SDCARD = FileUtil
            .getSdcardRootPath() + "/getPackageName"; // 存放在外部存储
    
    public static int titleBarBgColor = 0;
 
    public static String localAppPath = PROJECT_PATH_IN_SYSTEM;
    // 存放zip文件的目录
    public static String localTempPath = PROJECT_PATH_IN_SDCARD + "/"
            + "temp";
    // 存放所有配置的目录
    public static String localSourcePath = localAppPath + "/" + "source";

    /**
     * Lies inside localSourcePath, so wiping the source directory in SourseBuss also removes
     * thumbnails.
     */
    public static String localThumbnailPath = localAppPath + "/" + "source/thumbnail/";
    
    public static void initDir(Context context){
        // Theme directories go to the app's internal data directory, while downloaded zips are
        // kept on external storage under the package name.
        PROJECT_PATH_IN_SYSTEM = context.getApplicationInfo().dataDir; // 存放在内部存储
        String sdcardPath = FileUtil
                .getSdcardRootPath() + "/" + context.getPackageName(); // 存放在外部存储

        localAppPath = PROJECT_PATH_IN_SYSTEM;
        // 存放zip文件的目录
        localTempPath = sdcardPath + "/"
                + "temp";
        // 存放所有配置的目录
        localSourcePath = localAppPath + "/" + "source";

        localThumbnailPath = localAppPath + "/" + "source/thumbnail/";
        
        // A folder that cannot be created is only printed; later file operations on that path are
        // where it fails.
        try {
            FileUtil.createFolderIfNotExist(localSourcePath);
            FileUtil.createFolderIfNotExist(localTempPath);
            FileUtil.createFolderIfNotExist(localThumbnailPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * 登录页对象
     */
    private ConfigItem loginItem;

    /**
     * 配置的版本号，[config:version]
     */
    private String version;

    /**
     * 主题项的唯一标识，[config:themeIdentifier]
     */
    private String themeIdentifier;

    /**
     * 服务器地址
     */
    private String serverAddress;

    public ConfigItem getLoginItem() {
        return loginItem;
    }

    public void setLoginItem(ConfigItem loginItem) {
        this.loginItem = loginItem;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThemeIdentifier() {
        return themeIdentifier;
    }

    public void setThemeIdentifier(String themeIdentifier) {
        this.themeIdentifier = themeIdentifier;
    }

    /**
     * There is no separate field: the "absolute" name is the login item's url, so loginItem must
     * be non-null.
     */
    public String getAbsLoginFileName() {
        return loginItem.getUrl();
    }

    public void setAbsLoginFileName(String absLoginFileName) {
        this.loginItem.setUrl(absLoginFileName);
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

}
