/*
 * Declares the host actions a web page bridge can ask for: title bar and back-button control,
 * navigation, notifications, terminal registration and activation, downloading, uploading and
 * opening files, theme and system-config handling, and app updates. Because it extends
 * IExWebViewAction, an implementer must also be able to start new web views. Operations that
 * deliver a result later take a Handler.Callback; getExplorerRootNode is the only method returning
 * a value directly.
 */
package com.mimelor.widget.exwebview.jsmethod;

import android.os.Handler;

import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;
import com.mimelor.widget.fileselector.bean.RootExplorerNode;

public interface IExJsObjectImpl extends IExWebViewAction{


    /**
     * Two codes are written in hexadecimal and the rest run from 1 to 12, so all fourteen codes
     * are distinct.
     */
    int MSG_REGISTER_TERMINAL = 0xAA01;
    int MSG_ACTIVATE_TERMINAL = 0xAA02;
    int MSG_SERVERFILECREATED = 1;
    int MSG_REPORTPROGRESS = 2;
    int MSG_FINISHED = 3;
    int MSG_VPN_STATE = 4;
    int MSG_REOPEN = 5;
    int MSG_OPENFILE = 6;
    int MSG_RESOURCEVERSION = 7;


    int MSG_PUSHOABANDGENUM =8;

    int MSG_GET_SYSTEMCONFIG =9;
    int MSG_GET_THEMELIST = 10;
    int MSG_GET_THEME_DOWNLOAD = 11;
    int MSG_GET_THEME_DELETE = 12;


    void backButtonAction(String status);

    void extendButtonAction(boolean isShow, String imgName);

    void hideTitlebar();

    void showTitlebar();

    void setStatusBarText(String text);

    void mainModule(String module);

    void updateResource(String type);

    void share(ShareBean shareBean);

    void gotoMain(CallbackBean callbackBean);

    void loginFeedBack(String LoginCount, String UserName);

    void setNotification(String notice, String title, String contentText, String url);

    void Exit();

    void onCheckNetworkState(Handler.Callback callback);

    void onRegisterTerminal(String terminalID, String deviceType, Handler.Callback callback);

    void onActivateTerminal(String terminalID, String appId,String appCode, Handler.Callback callback);

    void onResourceVersion(Handler.Callback callback);

    void onListenPushOABandageNum(String[] dataJson,Handler.Callback callback);

    void onDownloadServiceFile(String type,String url,Handler.Callback callback);

    void onLocalUploadFile(String type,String url,Handler.Callback callback);

    void onDownloadHttpFile(String type,String url,String fileName, Handler.Callback callback);

    void closeWeb(String messageId);

    void onOpenFile(String type, Handler.Callback callback);

    void onDownloadApp(String url, Handler.Callback callback);

    /**
     * The only non-void method in this contract; its three arguments go to the implementer
     * unchanged.
     */
    RootExplorerNode getExplorerRootNode(boolean isSingle, String acceptType, String captureType);

    void appCheckUpdate();

    void onUrlRedirect(String type, String url);



    void openOABusiness(String data, Handler.Callback callback);

    void selectTheme(String theme);

    void  saveSystemConfig(String data);

    void getSystemConfig(Handler.Callback callback);

    void getLocalTheme(Handler.Callback callback);

    void downloadTheme(String theme, Handler.Callback callback);

    void deleteTheme(String theme, Handler.Callback callback);



}
