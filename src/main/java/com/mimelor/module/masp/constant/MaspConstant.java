/*
 * Holds the fixed Chinese text shown to users and the key names used for stored system settings.
 * The text covers dialog titles, button labels, and messages for app upgrades, theme package
 * updates and downloads, exit and logout. Every member is a public static final String.
 */
package com.mimelor.module.masp.constant;

/**
 * MASP 常量类
 *
 */
public class MaspConstant {
	/**
	 * Dialog titles come first, then button labels, then message bodies.
	 */
	public final static String TITLE_ALERT = "提示";
	public final static String TITLE_EXIT = "退出";
	public final static String TITLE_LOGOUT = "注销";
	public final static String TITLE_UPGRADE = "升级";
	public final static String LABEL_CONFIRM = "确定";
	public final static String LABEL_CANCEL = "取消";
	public final static String LABEL_BACK = "返回";
	/**
	 * This message has no version number; the variant below places the version number where {}
	 * appears.
	 */
	public final static String MESSAGE_ALERT_UPGRADE = "检测到软件有更新版本，点击“确定”进行更新。";
	/**
	 * The {} marks where the version number goes in the message.
	 */
	public final static String MESSAGE_ALERT_UPGRADE_2 = "检测到软件有更新的版本，版本号为{}，是否进行更新？";
	/**
	 * The theme messages cover the whole flow: updating, init failure, no theme found,
	 * confirmation, update success, and download success or failure.
	 */
	public final static String MESSAGE_UPDATING_THEME = "正在更新主题包";
	public final static String MESSAGE_ALERT_UPGRADE_TITLE = "升级提示";
	public final static String MESSAGE_ALERT_UPGRADE_LATER = "以后提醒";
	public final static String MESSAGE_INIT_THEME_FAIL = "主题包初始化失败";
	public final static String MESSAGE_NO_AVAILABLE_THEME = "未检测到可用主题";
	public final static String MESSAGE_NO_NEW_VERSION = "当前已是最新版本";
	public final static String MESSAGE_UPDATE_THEME_CONFIRM = "检测到新版本的主题包，请按“确定”更新主题包。";
	public final static String MESSAGE_UNDATE_THEME_FINISHED = "主题包更新成功";
	public final static String MESSAGE_DOWNLOAD_THEME_FINISH = "主题包下载成功";
	public final static String MESSAGE_DOWNLOAD_THEME_FAILED = "主题包下载失败";
	/**
	 * These three messages cover the installer package download: in progress, success and failure.
	 */
	public final static String MESSAGE_DOWNLOADING_NEW_VERSION = "正在下载安装包";
	public final static String MESSAGE_DOWNLOAD_FINISH = "安装包下载成功";
	public final static String MESSAGE_DOWNLOAD_FAILURE = "安装包下载失败";
	public final static String MESSAGE_IGNORE_CURRENT_VERSION = "忽略此版本";
	public final static String MESSAGE_UPGRADE = "现在更新";
	public final static String MESSAGE_EXIT = "正在退出...";
	public final static String MESSAGE_LOGOUT = "正在注销...";

	/**
	 * 系统配置文件
	 */
	public final static String SYS_CONFIG_FILE = "web_app";

	// 系统设置项
	/**
	 * 服务器地址
	 */
	public final static String SP_SERVER_URL = "server_url";
	/**
	 * 客户端版本
	 */
	public final static String SP_APP_VERSION = "app_version";
	/**
	 * 忽略版本
	 */
	public final static String SP_IGNORE_APP_VERSION = "ignore_version";
	/**
	 * 系统环境变量
	 */
	public final static String SP_SYS_ENV = "system_env";
	/**
	 * 主题列表
	 */
	public final static String SP_THEME_LIST_OBJECT = "theme_list";
	/**
	 * 当前主题
	 */
	public final static String SP_CURRENT_THEME_OBJECT = "current_theme";
	/**
	 * 本地可用主题列表
	 */
	public final static String SP_CURRENT_THEME_LIST_OBJECT = "current_theme_list";
}
