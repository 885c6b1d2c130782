/*
 * Hosts a web page under a title bar, with a pull-to-refresh frame and error and loading overlays
 * stacked over the page, and answers the page's script-bridge calls. Page lifecycle events from
 * the web view reach the `action` callbacks, which toggle the loading overlay, end a running
 * refresh, fill the title and show the error view. Bridge calls reach `impl`. It runs downloads on
 * a thread pool and reports progress and results as Handler.Callback messages posted to the UI
 * thread. It also hands navigation to the extend action's jump action, and drives theme and
 * terminal requests whose results come back through `mMainHandler`, the stored callback fields and
 * the registration-check listener. `init` must run once after construction, because it inflates
 * the subclass layout and creates every view the other methods use. Subclasses supply the layout,
 * the theme update and the index or non-index title handling.
 */
package com.mimelor.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimelor.exbase.http.base.CommonDownloadClient;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.fs.FSDownloadUtil;
import com.mimelor.exbase.http.fs.FSListener;
import com.mimelor.exbase.http.fs.FSUploadUtil;
import com.mimelor.exbase.http.masp.MaspHttpResponse;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.exbase.utils.FileUtil;
import com.mimelor.module.masp.bean.SystemConfigBean;
import com.mimelor.module.masp.bean.config.ExTheme;
import com.mimelor.module.masp.bean.config.SettingBean;
import com.mimelor.module.masp.bean.identify.RegistActivateBean;
import com.mimelor.module.masp.bean.identify.RegistBean;
import com.mimelor.module.masp.bean.identify.UserInfoBean;
import com.mimelor.module.masp.config.AppUpgradeBuss;
import com.mimelor.module.masp.config.SettingBus;
import com.mimelor.module.masp.config.SourseBuss;
import com.mimelor.module.masp.config.SourseConfig;
import com.mimelor.module.masp.identify.DeviceBusiness;
import com.mimelor.module.masp.identify.IdentityBuss;
import com.mimelor.module.masp.utils.ApkUtil;
import com.mimelor.module.masp.utils.CallOtherOpeanFile;
import com.mimelor.module.masp.utils.MaspHelper;
import com.mimelor.widget.exwebview.jsmethod.ExJsObjectImp;
import com.mimelor.widget.exwebview.jsmethod.ICloseExWebViewCallBack;
import com.mimelor.widget.exwebview.jsmethod.IExJsObjectImpl;
import com.mimelor.widget.exwebview.jsmethod.IExWebViewAction;
import com.mimelor.widget.exwebview.jsmethod.NewWebModuleBean;
import com.mimelor.widget.exwebview.jsmethod.ShareBean;
import com.mimelor.widget.exwebview.jsmethod.bean.CallbackBean;
import com.mimelor.widget.fileselector.FileSelectCommonUtil;
import com.mimelor.widget.fileselector.bean.ActionNode;
import com.mimelor.widget.fileselector.bean.ExplorerNode;
import com.mimelor.widget.fileselector.bean.FileExplorerNode;
import com.mimelor.widget.fileselector.bean.FileProvider;
import com.mimelor.widget.fileselector.bean.PictureExplorerNode;
import com.mimelor.widget.fileselector.bean.RootExplorerNode;
import com.mimelor.widget.fileselector.bean.SpaceLineNode;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExWebViewWithTitle extends LinearLayout {
	/**
	 * One shared instance parses user info and system config from the page, and serializes the
	 * system config and the local theme list sent back to it.
	 */
	Gson gson = new Gson();

	/**
	 * Created in initExWebView during init and null before that. Nearly every handler dereferences
	 * it, so none of them may run before init.
	 */
	public IndexExWebView mWebView;
	private LinearLayout mWebLayout;
	protected LinearLayout mTitleBar;
	protected TextView mTitleText;
	protected Button mBtnBack;
	private Button btn_operate;
	private WebLoadingView loadingView;
	private ExPullToRefreshLayout mPullToRefreshLayout;
	protected WebErrView mWebErrView;
	private IExWebViewAction mNewCallBack;
	private ExWebViewExtendAction mExtemdAction;
	protected String mTitle;
	/**
	 * Set by init. It decides whether the title bar is hidden and which of handleIndexWebView or
	 * handleNotIndexWebView runs.
	 */
	private boolean mIsIndex = false;
	private String mId;
	/**
	 * The start page. init loads it directly, or after syncCookie when a cookie string is given,
	 * and it is also handed to the IndexExWebView constructor.
	 */
	private String mDefUrl;
	/**
	 * Name of a page-defined script function, set through backButtonAction. While it is non-empty,
	 * the title back button calls that function and keeps the page open. Setting it back to empty
	 * restores the closing behaviour.
	 */
	String backButtonStr = "";
	/**
	 * One listener serves both title buttons and tells them apart by view id, so any new button
	 * wired to it needs its own id check.
	 */
	protected View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 点击标题上的返回按钮
			if (v.getId() == R.id.btn_web_back) {
				// 页面设置了返回方法时执行该 js 方法，不关闭页面
				if (!TextUtils.isEmpty(backButtonStr)) {
					// For example, backButtonStr "goBack" loads "javascript:goBack()", which runs
					// inside the current page. The return skips the closing steps below.
					mWebView.loadUrl("javascript:" + backButtonStr + "()");
					return;
				}
				// The page is replaced with a blank one and loading is stopped before the host
				// activity is finished. The activity is reached by casting the web view's context
				// to Activity.
				if (mWebView != null) {
					mWebView.loadUrl("about:blank");
					mWebView.stopLoading();
				}
				((Activity) mWebView.getContext()).finish();
			}
			// 点击标题上的右边按钮，执行页面设置的 js 方法
			if (v.getId() == R.id.btn_operate) {
				// mExtendAction is set or cleared by extendButtonAction. When it is null or empty,
				// a tap on the right button does nothing.
				if (!TextUtils.isEmpty(mExtendAction)) {
					mWebView.loadUrl("javascript:" + mExtendAction + "()");
				}
			}
		}
	};
	/**
	 * Page lifecycle callbacks passed to IndexExWebView in initExWebView. Each one runs against
	 * the overlays and title views built in init.
	 */
	private IndexExWebView.IIndexExWebView action = new IndexExWebView.IIndexExWebView() {

		@Override
		public void onPageStarted(String url) {
			// Pairs with destroyProgressDialog in onPageFinished, so the loading overlay covers
			// the page from start to finish of each load.
			showProgressDialog();
		}

		@Override
		public void onProgressChanged(int newProgress) {

		}

		@Override
		public void onPageFinished(String url, String themenName) {
			destroyProgressDialog();
			endRefresh();
			// The page's own title is used only when init got no fixed title, so a title given by
			// the caller always wins over the document title.
			if (TextUtils.isEmpty(mTitle)) {
				if (mWebView != null) {
					mTitleText.setText(mWebView.getTitle());
				}
			}
		}

		// 执行下载文件的操作
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled inside the view: the URL goes to whichever external app
			// the user picks in a chooser. The header, type and length arguments are not used.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(Intent.createChooser(intent, "下载方式"));
		}

		@Override
		public void onReceivedError(int errorCode, String description, String failingUrl) {
			Log.e("ExWebView", "onReceivedError:" + "\n" + "errorCode=" + errorCode + "\n" + "description=" + description + "\n"
					+ "failingUrl=" + failingUrl);
			// Ends any pull-to-refresh first, so a reload that fails still releases the refresh
			// header.
			endRefresh();
			// There are two error cases. An errorCode of -2 whose description mentions
			// ERR_ADDRESS_UNREACHABLE always shows the network message. Any other error shows the
			// service message only while page progress is below 24, so with progress at 80 a
			// failing request leaves the page visible.
			if (errorCode == -2 && description.contains("ERR_ADDRESS_UNREACHABLE")) {
				mWebErrView.setVisibility(View.VISIBLE);
				mWebErrView.setErrorMsg(getContext().getString(R.string.web_err_view_faild_internet));
			} else {
				if (mWebErrView != null && mWebView.getProgress() < 24) {
					mWebErrView.setVisibility(View.VISIBLE);
					mWebErrView.setErrorMsg(getContext().getString(R.string.web_err_view_faild_service));
				}
			}

		}
	};
	/**
	 * Script function run by the right-hand title button. extendButtonAction writes it, and the
	 * shared click listener reads it.
	 */
	protected String mExtendAction;

	/**
	 * Script-bridge implementation given to IndexExWebView. Results go back by calling the page's
	 * Handler.Callback with `what` codes inherited from IExJsObjectImpl, mostly MSG_REPORTPROGRESS
	 * for progress and MSG_FINISHED for a result string.
	 */
	private IExJsObjectImpl impl = new IExJsObjectImpl() {

		// Each field holds the target file of the latest call of its download kind, and that
		// call's finished callback reads it again to record the file in the download manager.
		File apkFile;
		File httpFile;
		File serviceFile;

		@Override
		public void closeWeb(String jsonParameter) {

			// If the JSON fails to parse or lacks "action", the action stays empty and the call
			// takes the go-back branch below.
			String action = "";
			try {
				JSONObject json = new JSONObject(jsonParameter);
				action = json.getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// "close" finishes the activity at once. Any other action first steps back through
			// page history and finishes only when there is no history left.
			if (action.equals("close")) {
				String activityName = ((Activity) mWebView.getContext()).toString();
				// The class name is cut from Activity.toString(), taking the text between the last
				// '.' and the '@'. For example, "a.b.LoginActivity@1f" gives "LoginActivity", and
				// that screen is never finished by this method.
				String className = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
				if (!className.equals("LoginActivity")) {
					((Activity) mWebView.getContext()).finish();
				}

			} else {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					String activityName = ((Activity) mWebView.getContext()).toString();
					String className = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
					if (!className.equals("LoginActivity")) {
						((Activity) mWebView.getContext()).finish();
					}
				}
			}

		}

		@Override
		public void hideTitlebar() {
			mTitleBar.setVisibility(GONE);
		}

		@Override
		public void showTitlebar() {
			mTitleBar.setVisibility(VISIBLE);
		}

		@Override
		public void onStartNewWebView(NewWebModuleBean newWebModuleBean, ICloseExWebViewCallBack callback) {
			// Opening a new web view is delegated. Without an extend action or jump action the
			// request is dropped and the callback is never used.
			if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
				mExtemdAction.mJumpAction.newWebView(getContext(), newWebModuleBean, callback);
			}
		}

		/**
		 * 回调消息：what 为 2 时返回下载进度，为 3 时返回下载结果（SUCCESS_文件路径 或 FAIL）
		 */
		@Override
		public void onDownloadApp(final String downloadUrl, final Handler.Callback callback) {

			// The name comes from the current time in milliseconds, so every APK download writes
			// to a new file.
			final String mDownloadPath = WebModuleConfig.mDownloadApkPath + "/" + System.currentTimeMillis() + ".apk"; // 下载路径

			apkFile = new File(mDownloadPath);
			// The empty target file is created before downloading. If that fails, FAIL is reported
			// at once on the calling thread and no download starts.
			if (!apkFile.exists()) {
				try {
					apkFile.createNewFile();
				} catch (IOException e1) {
					Message message = Message.obtain();
					message.what = MSG_FINISHED;
					message.obj = "FAIL";
					callback.handleMessage(message);
					return;
				}
			}

			// The transfer runs on TIME_COST_THREAD_POOL. Progress and the result are posted
			// through this view so the page callback runs on the UI thread.
			ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {

				@Override
				public void run() {
					try {
						CommonDownloadClient downloadClient = new CommonDownloadClient();
						downloadClient.downloadFile(downloadUrl, mDownloadPath, new HttpRequest.DoRequestListener() {

							@Override
							public void reportProgress(float progress) {
								final Message msg = Message.obtain();
								msg.what = MSG_REPORTPROGRESS;
								msg.obj = progress;
								post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});

							}

							@Override
							public void finished(HttpResponse response) {
								final Message msg = Message.obtain();
								msg.what = MSG_FINISHED;
								// Only response code 200 counts as success. The result string then
								// carries the file path, for example "SUCCESS_" followed by the
								// APK path.
								if (response.getResponseCode() == 200) {
									msg.obj = "SUCCESS_" + mDownloadPath;

									if (apkFile.exists()) {
										// Recording the file in the download manager is what lets
										// getLocalFileNode later list it in the file selector
										// under its derived type.
										WebModuleConfig.getDownLoadFileManager(getContext()).save(DownloadFileBean.createDownloadFileBean(
												apkFile.getName(), apkFile.lastModified(), apkFile.length(),
												DownloadFileBean.getFileType(mDownloadPath), apkFile.getAbsolutePath()));
									}
									// 交给系统安装程序
									post(new Runnable() {

										@Override
										public void run() {
											try {
												// The installer runnable is posted before the result
												// message, so on the UI queue it runs first.
												// Exceptions from installing are only printed.
												ApkUtil.installApkFromFile((Activity) getContext(), new File(mDownloadPath));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								} else {
									msg.obj = "FAIL";
								}
								post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});
							}
						});
					} catch (Exception e) {
						// A failure thrown in the worker thread is reported directly from that
						// thread, not posted to the UI thread like the other replies.
						Message message = Message.obtain();
						message.what = MSG_FINISHED;
						message.obj = "FAIL";
						callback.handleMessage(message);
					}

				}
			});

		}

		/**
		 * 回调消息：what 为 1 时返回服务端文件 id，为 2 时返回上传进度，为 3 时返回上传结果（SUCCESS 或 FAIL）
		 */
		@Override
		public void onLocalUploadFile(String filePath, final String fileId, final Handler.Callback callback) {
			// The file server is initialized before every upload. The listener can send three
			// kinds of message: the created server file id, progress and the final result.
			MaspHelper.initFileServer(getContext());
			FSUploadUtil.uploadFile(filePath, fileId, new FSListener() {

				@Override
				public void serverFileCreated(String serverFileId) {
					final Message msg = Message.obtain();
					msg.what = MSG_SERVERFILECREATED;
					msg.obj = serverFileId;
					post(new Runnable() {

						@Override
						public void run() {
							callback.handleMessage(msg);

						}
					});
				}

				@Override
				public void reportProgress(float progress) {
					final Message msg = Message.obtain();
					msg.what = MSG_REPORTPROGRESS;
					msg.obj = progress;
					post(new Runnable() {

						@Override
						public void run() {
							callback.handleMessage(msg);

						}
					});

				}

				@Override
				public void finished(HttpResponse response) {
					final Message msg = Message.obtain();
					msg.what = MSG_FINISHED;
					// Upload success carries no path, unlike the download results, which append
					// the local file path.
					if (response.getResponseCode() == 200) {
						msg.obj = "SUCCESS";
					} else {
						msg.obj = "FAIL";
					}
					post(new Runnable() {

						@Override
						public void run() {
							callback.handleMessage(msg);

						}
					});
				}

			});

		}

		@Override
		public void onDownloadServiceFile(final String fileId, final String fileName, final Handler.Callback callback) {
			// The page-supplied fileName becomes a file in the shared download folder, which is
			// created first if needed.
			String mDownLoadFilePath = WebModuleConfig.mDownLoadFilePath;
			FileUtil.makeFolder(mDownLoadFilePath);
			final String filePath = mDownLoadFilePath + "/" + fileName;

			Log.e("ServicefilePath", filePath);
			// The name is checked before anything touches the disk. A name such as "../x" resolves
			// outside the folder, so FAIL is reported and no file is created.
			if (!isInsideFolder(mDownLoadFilePath, new File(filePath))) {
				Message message = Message.obtain();
				message.what = MSG_FINISHED;
				message.obj = "FAIL";
				callback.handleMessage(message);
				return;
			}
			serviceFile = new File(filePath);
			// Unlike onDownloadHttpFile, an existing file is not taken as already downloaded; the
			// download still runs.
			if (!serviceFile.exists()) {
				try {
					serviceFile.createNewFile();
				} catch (IOException e1) {
					Message message = Message.obtain();
					message.what = MSG_FINISHED;
					message.obj = "FAIL";
					callback.handleMessage(message);
					return;
				}
			}

			ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {

				@Override
				public void run() {
					try {
						MaspHelper.initFileServer(getContext());
						FSDownloadUtil.downloadFile(fileId, filePath, new FSListener() {

							@Override
							public void reportProgress(float progress) {
								final Message msg = Message.obtain();
								msg.what = MSG_REPORTPROGRESS;
								msg.obj = progress;
								// Replies here are posted through the web view rather than this
								// layout, and both paths land on the UI thread.
								mWebView.post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});

							}

							@Override
							public void finished(HttpResponse response) {
								final Message msg = Message.obtain();
								msg.what = MSG_FINISHED;
								if (response.getResponseCode() == 200) {
									msg.obj = "SUCCESS_" + filePath;
									if (serviceFile.exists()) {
										// 同一文件再次下载时只留一条记录
										WebModuleConfig.getDownLoadFileManager(getContext()).deleteByFileName(serviceFile.getName());
										// The record is saved after the old record with the same
										// name is removed, and its type is derived from the file
										// name.
										WebModuleConfig.getDownLoadFileManager(getContext()).save(DownloadFileBean.createDownloadFileBean(
												serviceFile.getName(), serviceFile.lastModified(),
												serviceFile.length(), DownloadFileBean.getFileType(serviceFile.getName()),
												serviceFile.getAbsolutePath()));
									}
								} else {
									msg.obj = "FAIL";
								}
								mWebView.post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});
							}
						});
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = MSG_FINISHED;
						message.obj = "FAIL";
						callback.handleMessage(message);
					}

				}
			});
		}

		/**
		 * 回调消息：what 为 2 时返回下载进度，为 3 时返回下载结果（SUCCESS_文件路径 或 FAIL）<br>
		 * 文件已存在时直接返回成功
		 */
		@Override
		public void onDownloadHttpFile(final String fileId, final String url, final String fileName, final Handler.Callback callback) {
			// Unlike onDownloadServiceFile, the local name is prefixed with the file id, so fileId
			// "12" with fileName "a.pdf" becomes "12_a.pdf". The same name under different ids
			// does not collide.
			String mDownLoadFilePath = WebModuleConfig.mDownLoadFilePath;
			FileUtil.makeFolder(mDownLoadFilePath);
			final String filePath = mDownLoadFilePath + "/" + fileId + "_" + fileName;

			Log.e("filePath", filePath);
			if (!isInsideFolder(mDownLoadFilePath, new File(filePath))) {
				Message message = Message.obtain();
				message.what = MSG_FINISHED;
				message.obj = "FAIL";
				callback.handleMessage(message);
				return;
			}
			httpFile = new File(filePath);
			if (!httpFile.exists()) {
				try {
					httpFile.createNewFile();
				} catch (IOException e1) {
					Message message = Message.obtain();
					message.what = MSG_FINISHED;
					message.obj = "FAIL";
					callback.handleMessage(message);
					return;
				}
			} else {
				// An existing file is reported as SUCCESS with its path at once, without any
				// network request. This is why a failed download deletes its file below.
				Message message = Message.obtain();
				message.what = MSG_FINISHED;
				message.obj = "SUCCESS_" + filePath;
				callback.handleMessage(message);
				return;
			}

			// Only a newly created file reaches the pool, so each path downloads at most once
			// while it exists on disk.
			ThreadPool.TIME_COST_THREAD_POOL.execute(new Runnable() {

				@Override
				public void run() {
					try {
						CommonDownloadClient downloadClient = new CommonDownloadClient();
						downloadClient.downloadFile(url, filePath, new HttpRequest.DoRequestListener() {

							@Override
							public void reportProgress(float progress) {
								final Message msg = Message.obtain();
								msg.what = MSG_REPORTPROGRESS;
								msg.obj = progress;
								mWebView.post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});

							}

							@Override
							public void finished(HttpResponse response) {
								final Message msg = Message.obtain();
								msg.what = MSG_FINISHED;
								if (response.getResponseCode() == 200) {
									msg.obj = "SUCCESS_" + filePath;

									// A successful file is recorded with its type derived from its
									// name, which makes it visible in the selector's in-app lists.
									if (httpFile.exists()) {
										WebModuleConfig.getDownLoadFileManager(getContext()).save(DownloadFileBean.createDownloadFileBean(
												httpFile.getName(), httpFile.lastModified(),
												httpFile.length(), DownloadFileBean.getFileType(httpFile.getName()),
												httpFile.getAbsolutePath()));
									}
								} else {
									msg.obj = "FAIL";
									// 已存在的文件会被当作下载完成，失败时不留下空文件
									new File(filePath).delete();
								}
								mWebView.post(new Runnable() {

									@Override
									public void run() {
										callback.handleMessage(msg);

									}
								});
							}
						});
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = MSG_FINISHED;
						message.obj = "FAIL";
						callback.handleMessage(message);
					}

				}
			});
		}

		@Override
		public void onCheckNetworkState(Handler.Callback callback) {
			// The reply is fixed: it always reports ExJsObjectImp.VPNState.VPN_OFF without
			// checking any network.
			Message message = Message.obtain();
			message.what = MSG_VPN_STATE;
			message.obj = ExJsObjectImp.VPNState.VPN_OFF;
			callback.handleMessage(message);
		}

		@Override
		public RootExplorerNode getExplorerRootNode(boolean isSingle, String acceptType, String captureType) {
			// The selector tree is built fresh on every call, so media and download lists reflect
			// the storage state at that moment.
			return getFileSelectRoot(isSingle, acceptType, captureType);
		}

		@Override
		public void onOpenFile(String filePath, Handler.Callback callback) {
			// One Message serves both outcomes. SUCCESS only means openFile returned without
			// throwing.
			Message message = Message.obtain();
			try {
				File file = new File(filePath);
				new CallOtherOpeanFile().openFile(mWebView.getContext(), file);
				message.what = MSG_OPENFILE;
				message.obj = "SUCCESS";
				callback.handleMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_OPENFILE;
				message.obj = "FAIL";
				callback.handleMessage(message);
			}

		}

		@Override
		public void onResourceVersion(Handler.Callback callback) {
			// If reading the resource config throws, the error is only printed and the page gets
			// no reply.
			Message message = Message.obtain();
			try {
				message.what = MSG_RESOURCEVERSION;
				message.obj = SourseBuss.getSourseConfig().getVersion();
				callback.handleMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void loginFeedBack(String loginOrCancelResulit, String userInfo) {

			// Any result other than "SUCCESS" is ignored, and the stored user info stays as it
			// was.
			if ("SUCCESS".equals(loginOrCancelResulit)) {
				UserInfoBean userInfoBean = gson.fromJson(userInfo, UserInfoBean.class);
				IdentityBuss.getInstance().setUserInfo(userInfoBean);
			}
		}

		// 主页跳转
		@Override
		public void mainModule(String json) {
			// If the JSON is invalid or has no "url", the url stays empty and gotoIndex receives
			// null instead of a URL.
			String url = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				url = jsonObject.getString("url");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(url)) {
				if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
					mExtemdAction.mJumpAction.gotoIndex(getContext(), null);
				}

			} else {
				if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
					mExtemdAction.mJumpAction.gotoIndex(getContext(), url);
				}
			}
		}

		/**
		 * 跳转指定活动
		 */
		@Override
		public void gotoMain(CallbackBean mCallbackBean) {
			// Without a jump action the call is dropped, and the same holds for Exit below.
			if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
				mExtemdAction.mJumpAction.gotoMain(getContext(), mCallbackBean);
			}

		}

		@Override
		public void Exit() {
			if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
				mExtemdAction.mJumpAction.logout(getContext());
			}

		}

		@Override
		public void updateResource(String themeIdentifier) {
			// 与downloadTheme一样重新下载该主题，页面无回调
			downloadThemeCallback = null;
			// The handler result has no page callback here, so MyHandler only shows its toast or
			// triggers logout.
			SourseBuss.downLoadTheme(getContext(), themeIdentifier, mMainHandler);
		}

		@Override
		public void saveSystemConfig(String json) {
			// Only the server URL, environment id and token are copied into the saved settings.
			// The other fields of the incoming JSON are ignored.
			SystemConfigBean systemConfigBean = gson.fromJson(json, SystemConfigBean.class);
			if (systemConfigBean != null) {
				SettingBean settingBean = new SettingBean();
				settingBean.setServerUrl(systemConfigBean.getServer_url());
				settingBean.setSystemEnv(systemConfigBean.getEnv_id());
				settingBean.setToken(systemConfigBean.getToken());
				SettingBus.getInstance().saveSettingBean(getContext(), settingBean);
			}

		}

		@Override
		public void getSystemConfig(Handler.Callback callback) {
			// The reply is assembled from the saved settings, serialized with Gson and sent
			// synchronously as one JSON string.
			SystemConfigBean systemConfigBean = new SystemConfigBean();
			SettingBean settingBean = SettingBus.getInstance().getmSettingBean(getContext());
			systemConfigBean.setApp_version(settingBean.getClientVersion());
			systemConfigBean.setDevice_id(settingBean.getDeviceUniqueId());
			systemConfigBean.setDevice_name(settingBean.getDeviceName());
			systemConfigBean.setDevice_type(settingBean.getDeviceType());
			systemConfigBean.setSystem_version(settingBean.getSdkVersion());
			systemConfigBean.setServer_url(settingBean.getServerUrl());
			systemConfigBean.setEnv_id(settingBean.getSystemEnv());
			systemConfigBean.setToken(settingBean.getToken());

			String json = gson.toJson(systemConfigBean);

			Message message = Message.obtain();
			message.what = MSG_GET_SYSTEMCONFIG;
			message.obj = json;
			callback.handleMessage(message);
		}

		@Override
		public void appCheckUpdate() {

			// A successful forced upgrade check ends in logout through the jump action, using the
			// activity the check reports.
			AppUpgradeBuss.UpgradeBusListioner upgradeBusListioner = new AppUpgradeBuss.UpgradeBusListioner() {

				@Override
				public void onSuccess(Activity activity, ExTheme exTheme) {
					if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
						mExtemdAction.mJumpAction.logout(activity);
					}
				}
			};
			AppUpgradeBuss appUpgradeBuss = new AppUpgradeBuss((Activity) getContext(), upgradeBusListioner);
			appUpgradeBuss.checkApkAndThemeUpdateForce();

		}

		@Override
		public void getLocalTheme(final Handler.Callback callback) {
			final Message msg = Message.obtain();
			msg.what = MSG_GET_THEMELIST;
			try {
				// The reply is prefixed "SUCCESS_" followed by the theme list as JSON, or "FAIL_"
				// followed by a JSON error array. A thrown exception gives the same failure reply.
				ArrayList localTheme = SourseBuss.getLocalThemeListInSP(getContext());
				if (localTheme != null) {
					msg.obj = "SUCCESS_" + gson.toJson(localTheme);
				} else {
					msg.obj = "FAIL_" + "[{\"error\":\"获取本地主题列表失败\"}]";
					Log.e("getLocalTheme", "获取本地主题列表失败");
				}
				callback.handleMessage(msg);
			} catch (Exception e) {
				msg.obj = "FAIL_" + "[{\"error\":\"获取本地主题列表失败\"}]";
				Log.e("getLocalTheme", "获取本地主题列表失败");
				callback.handleMessage(msg);
			}
		}

		@Override
		public void downloadTheme(String url, Handler.Callback callback) {
			// Only one theme-download callback is kept: a later downloadTheme or updateResource
			// replaces it before MyHandler answers the earlier one.
			downloadThemeCallback = callback;
			SourseBuss.downLoadTheme(getContext(), url, mMainHandler);
		}

		@Override
		public void deleteTheme(String themeIdentifier, Handler.Callback callback) {
			Message msg = Message.obtain();
			msg.what = MSG_GET_THEME_DELETE;
			// After a successful delete the page is answered first and then reloaded, so the page
			// sees the reply before the reload starts.
			if (SourseBuss.deleteTheme(getContext(), themeIdentifier)) {
				msg.obj = "SUCCESS_删除主题成功";
				callback.handleMessage(msg);
				mWebView.reload();
			} else {
				msg.obj = "FAIL_删除主题失败";
				callback.handleMessage(msg);
			}
		}

		@Override
		public void selectTheme(String themeIdentifier) {
			// Selecting a theme sends no direct reply; its results reach MyHandler through
			// mMainHandler.
			SourseBuss.seletedTheme(getContext(), themeIdentifier, mMainHandler);

		}

		@Override
		public void onRegisterTerminal(String deviceNumber, String deviceName, final Handler.Callback callback) {
			// The callback is stored, then the state check runs after the register request
			// finishes, whatever its response. checkTerminalRegisterStateListener and
			// handleCheckTerminalRegisterState give the answer.
			mRegisterTerminalCallback = callback;
			DeviceBusiness.registerTerminal(getContext(), deviceNumber, deviceName, new HttpRequest.DoRequestListener() {

				@Override
				public void finished(HttpResponse response) {
					DeviceBusiness.checkTerminalRegisterState(getContext(), checkTerminalRegisterStateListener);
				}
			});

		}

		@Override
		public void onActivateTerminal(String deviceNumber, String deviceName, String activeCode, final Handler.Callback callback) {
			mActivateTerminalCallback = callback;
			// Activation needs a previous state check that reported the terminal registered.
			// Otherwise a toast is shown and the callback is never answered.
			if (hasRegistered) {
				DeviceBusiness.activateTerminal(getContext(), deviceNumber, deviceName, activeCode, new HttpRequest.DoRequestListener() {

					@Override
					public void finished(HttpResponse response) {
						DeviceBusiness.checkTerminalRegisterState(getContext(), checkTerminalRegisterStateListener);
					}
				});
			} else {
				Toast.makeText(getContext(), "请先注册！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onUrlRedirect(String url, String extend) {
			// The URL passes through checkLocalUrl, so a relative path opens from the current
			// theme's local folder.
			loadUrl(checkLocalUrl(url));
		}

		@Override
		public void onListenPushOABandageNum(String[] businessIdenfiers, final Handler.Callback callback) {
		}

		@Override
		public void share(ShareBean bean) {
			// The share dialog gets the bean as the page sent it.
			new ShareSDKDialog(getContext(), bean).show();
		}

		@Override
		public void setNotification(String notice, String title, String contentText, String url) {
			if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
				mExtemdAction.mJumpAction.setNotification(getContext(), notice, title, contentText, url);
			}
		}

		@Override
		public void openOABusiness(String businessId, Handler.Callback callback) {
		}

		@Override
		public void backButtonAction(String JSMethod) {
			// An empty or null method name makes the title back button close the page again.
			backButtonStr = JSMethod;
		}

		@Override
		public void setStatusBarText(String text) {
			// This overwrites any fixed title from init, and a later onPageFinished does not
			// change it while mTitle is set.
			mTitleText.setText(text);
		}

		@Override
		public void extendButtonAction(boolean switchFlag, String jsMethodDescription) {
			// true makes the button visible only when it is INVISIBLE, so a button laid out as
			// GONE stays GONE, and then stores the method. false hides the button and clears the
			// method.
			if (switchFlag) {
				if (btn_operate.getVisibility() == INVISIBLE) {
					btn_operate.setVisibility(VISIBLE);
				}
				ExWebViewWithTitle.this.mExtendAction = jsMethodDescription;
			} else {
				btn_operate.setVisibility(INVISIBLE);
				ExWebViewWithTitle.this.mExtendAction = null;
			}
		}
	};

	public ExWebViewWithTitle(Context context) {
		super(context);
	}

	/**
	 * One-shot reply: the callback is cleared after use, so a second reOpen sends nothing.
	 */
	public void reOpen() {
		if (mReopenCallback != null) {
			Message msg = Message.obtain();
			msg.what = IExJsObjectImpl.MSG_REOPEN;
			mReopenCallback.handleMessage(msg);
			mReopenCallback = null;
		}
	}

	/**
	 * Call order matters. The layout must be inflated before initView so findViewById can find the
	 * views, and the fields must be set first because initTitleBar reads mTitle and mIsIndex while
	 * initExWebView reads mDefUrl.
	 */
	public void init(String id, boolean isIndex, String defUrl, String title, String cookie, IExWebViewAction myWebCallBack,
			ExWebViewExtendAction mExtemdAction) {
		LayoutInflater.from(getContext()).inflate(getInflaterLayout(), this, true);
		mId = id;
		mIsIndex = isIndex;
		mTitle = title;
		this.mExtemdAction = mExtemdAction;
		mNewCallBack = myWebCallBack;
		mDefUrl = defUrl;
		initView();
		// The cookie string is split on ';'. For example, "a=1; b=2" gives "a=1" and " b=2", and
		// syncCookie trims each part. syncCookie loads the URL itself, so only one of the two
		// branches loads.
		if (!"".equals(cookie) && cookie != null) {
			syncCookie(mDefUrl, cookie.split(";"));
		} else {
			loadUrl(mDefUrl);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The base ends with a
	 * separator so that a folder "/dl" does not match "/dl2/x". Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private String checkLocalUrl(String url) {
		if (!(url.startsWith("http") || url.startsWith("file"))) {
			url = "file://" + SourseConfig.localSourcePath + "/" + SourseBuss.getSourseConfig().getThemeIdentifier() + "/" + url;
		}
		return url;
	}

	/**
	 * 同步cookie
	 */
	private void syncCookie(String url, String[] s) {

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are removed before the new ones are set, so only persistent cookies
		// survive alongside the given ones.
		cookieManager.removeSessionCookie();
		for (String cookie : s) {
			cookieManager.setCookie(url, cookie.trim());
		}
		// Below API 21 cookies are persisted through CookieSyncManager, and from API 21 through
		// CookieManager.flush.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(getContext());
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}

		// The calling thread, which is the UI thread when called from init, is blocked for 300 ms
		// before the page load starts.
		SystemClock.sleep(300);
		loadUrl(url);

	}

	/**
	 * The title bar is set up before the web view is built and added to mWebLayout. updateTheme
	 * runs last, once every view it might style exists.
	 */
	private void initView() {
		mWebLayout = (LinearLayout) findViewById(R.id.main);
		initTitleBar();
		initExWebView();
		updateTheme();
	}

	private void initTitleBar() {
		mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
		mTitleText = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleText.setText(mTitle);
		}
		mBtnBack = (Button) findViewById(R.id.btn_web_back);
		btn_operate = (Button) findViewById(R.id.btn_operate);
		mBtnBack.setOnClickListener(listener);
		btn_operate.setOnClickListener(listener);

		// Index pages run their subclass hook and hide the title bar. Other pages run theirs and
		// show it.
		if (mIsIndex) {
			handleIndexWebView();
			mTitleBar.setVisibility(GONE);
		} else {

			handleNotIndexWebView();
			mTitleBar.setVisibility(VISIBLE);
		}

	}

	private void initExWebView() {
		// The web view is given both `impl` and `action`, which links the script bridge and the
		// page lifecycle callbacks to this layout.
		mWebView = new IndexExWebView((Activity) getContext(), mDefUrl, null, impl, action);
		mWebErrView = new WebErrView(getContext());
		mWebErrView.setVisibility(GONE);
		mWebErrView.setBtnReloadClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload clears the drawn page and hides the error overlay before reloading, so
				// the failed content is not shown again while loading.
				mWebView.clearView();

				mWebErrView.setVisibility(GONE);
				mWebView.reload();
			}
		});

		mWebErrView.setBtnCancleClickListener(new View.OnClickListener() {

			// Cancel steps back in history when possible, and otherwise finishes the host
			// activity.
			@Override
			public void onClick(View v) {
				mWebView.clearView();
				mWebErrView.setVisibility(GONE);
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					((Activity) mWebView.getContext()).finish();
				}
			}
		});
		loadingView = new WebLoadingView(getContext());
		loadingView.setVisibility(GONE);

		FrameLayout layout = new FrameLayout(getContext());

		// 注意添加的先后顺序，最先添加的在最底层。
		layout.addView(mWebView);
		// Stacking order: the error and loading overlays sit above the web view, and the loading
		// overlay is on top.
		layout.addView(mWebErrView);
		layout.addView(loadingView);
		mPullToRefreshLayout = new ExPullToRefreshLayout(getContext());
		mPullToRefreshLayout.setContentView(layout);
		mPullToRefreshLayout.setOnRefreshListener(new ExPullToRefreshLayout.OnRefreshListener() {

			@Override
			public boolean checkCanDoRefresh(View contentView, View targetView) {
				// Pull-to-refresh is only allowed while the error view is on screen, so a normal
				// page scroll never triggers it.
				if (mWebErrView.isShown()) {
					return true;
				}
				return false;
			}

			@Override
			public void onRefreshBegin() {
				// The refresh ends in endRefresh, which onPageFinished and onReceivedError call
				// once the reload completes or fails.
				if (mWebErrView.isShown()) {
					mWebView.clearView();
					mWebErrView.setVisibility(GONE);
				}
				mWebView.reload();

			}
		});

		mWebLayout.addView(mPullToRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	}

	/**
	 * 下拉刷新重新加载的页面完成或失败时，结束刷新
	 */
	private void endRefresh() {
		// The check keeps refreshComplete from being called when no refresh is running or the
		// layout does not exist yet.
		if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.refreshComplete();
		}
	}

	/**
	 * 更新主题
	 */
	public abstract void updateTheme();

	/**
	 * 获取加载的布局，开发者通过实现该接口对布局进行控制
	 */
	protected abstract int getInflaterLayout();

	/**
	 * Every URL passes through the web view's getReplaceUrl before loading, including the start
	 * page and redirects.
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(mWebView.getReplaceUrl(url));
	}

	public void showProgressDialog() {
		if (loadingView != null) {
			loadingView.setVisibility(VISIBLE);
			loadingView.startLoad();
		}
	}

	/**
	 * Returns true only if the overlay was visible and has now been stopped and hidden, and false
	 * otherwise, including before init.
	 */
	public boolean destroyProgressDialog() {
		if (loadingView != null && loadingView.isVisibility()) {
			loadingView.stopLoad();
			loadingView.setVisibility(GONE);
			return true;
		} else {
			return false;
		}
	}

	public void showTitlebar() {
		mTitleBar.setVisibility(VISIBLE);
	}

	public void hideTitlebar() {
		mTitleBar.setVisibility(GONE);

	}

	protected abstract void handleNotIndexWebView();

	protected abstract void handleIndexWebView();

	/**
	 * Runs on the main looper and receives the SourseBuss results of theme download and selection
	 * started through mMainHandler.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 下载主题的回调事件
			switch (msg.what) {
			// 下载主题成功
			case SourseBuss.MSG_DOWNLOAD_SUCCESS:
				// The toast appears on every success, even without a page callback. A reply is
				// sent only when a callback is stored and the message carries a theme.
				Toast.makeText(getContext(), "下载成功", Toast.LENGTH_LONG).show();
				ExTheme exTheme = (ExTheme) msg.obj;
				if (exTheme != null && downloadThemeCallback != null) {
					Message message = Message.obtain();
					message.what = IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD;
					message.obj = "SUCCESS_下载主题成功";
					downloadThemeCallback.handleMessage(message);
				}
				break;
			case SourseBuss.MSG_FINISHED_FAULT:
				if (downloadThemeCallback != null) {
					Message message = Message.obtain();
					message.what = IExJsObjectImpl.MSG_GET_THEME_DOWNLOAD;
					message.obj = "FAIL_下载主题失败";
					downloadThemeCallback.handleMessage(message);
				}
				break;
			// Progress messages from theme downloads are not passed on to the page.
			case SourseBuss.MSG_REPORTPROGRESS:
				break;
			case SourseBuss.MSG_GO_LOGIN:
				// A login request from the theme logic is turned into logout through the jump
				// action.
				if (mExtemdAction != null && mExtemdAction.mJumpAction != null) {
					mExtemdAction.mJumpAction.logout(getContext());
				}
				break;
			default:
				break;
			}

		}

	};

	private Handler.Callback mEditFileByWPSCallback;
	private Handler.Callback mReopenCallback;
	/**
	 * Written by downloadTheme and cleared by updateResource; MyHandler reads it to answer the
	 * page.
	 */
	Handler.Callback downloadThemeCallback;
	private Handler.Callback mRegisterTerminalCallback;
	private Handler.Callback mActivateTerminalCallback;
	/**
	 * Answers every registration or activation state check. State 0 gives the RESULTS bean. Any
	 * other state, or a response that is not a MaspHttpResponse, gives null, which is reported as
	 * not registered.
	 */
	HttpRequest.DoRequestListener checkTerminalRegisterStateListener = new HttpRequest.DoRequestListener() {

		@Override
		public void finished(HttpResponse response) {
			RegistBean registBean = null;
			if (response instanceof MaspHttpResponse) {
				int state = ((MaspHttpResponse) response).getState();
				// 请求成功之后,将返回的结果解析
				if (state == 0) {
					RegistActivateBean dataBean = (RegistActivateBean) response.getResponseData();
					registBean = dataBean.RESULTS;
				}
			}
			// 请求失败也回复页面（未注册），在UI线程回复
			final RegistBean result = registBean;
			// The result is handled on the UI thread through a post, because the listener may be
			// called from another thread.
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					handleCheckTerminalRegisterState(result);
				}
			});
		}
	};

	/**
	 * Set only by handleCheckTerminalRegisterState, and it gates onActivateTerminal.
	 */
	private boolean hasRegistered = false;
	/**
	 * Built on the main looper, so theme results are handled on the UI thread whatever thread
	 * SourseBuss sends them from.
	 */
	private Handler mMainHandler = new MyHandler(Looper.getMainLooper());

	/**
	 * One check can answer both stored callbacks, reusing a single Message. The register reply is
	 * "true_" or "false_" followed by the remark, and it updates hasRegistered. The activate reply
	 * is true only when status is "1". A null bean sends "false_" to both. Callbacks are not
	 * cleared, so later checks answer them again.
	 */
	private void handleCheckTerminalRegisterState(RegistBean registBean) {
		Message message = Message.obtain();
		if (registBean != null) {
			if (mRegisterTerminalCallback != null) {
				if (registBean.registered) {
					message.what = IExJsObjectImpl.MSG_REGISTER_TERMINAL;
					message.obj = "true_" + registBean.remark;
					hasRegistered = true;
				} else {
					message.what = IExJsObjectImpl.MSG_REGISTER_TERMINAL;
					message.obj = "false_" + registBean.remark;
					hasRegistered = false;
				}
				mRegisterTerminalCallback.handleMessage(message);
			}
			if (mActivateTerminalCallback != null) {
				if (registBean.status.equals("1")) {
					message.what = IExJsObjectImpl.MSG_ACTIVATE_TERMINAL;
					message.obj = "true_" + registBean.remark;
				} else {
					message.what = IExJsObjectImpl.MSG_ACTIVATE_TERMINAL;
					message.obj = "false_" + registBean.remark;
				}
				mActivateTerminalCallback.handleMessage(message);
			}
		} else {
			if (mRegisterTerminalCallback != null) {
				message.what = IExJsObjectImpl.MSG_REGISTER_TERMINAL;
				message.obj = "false_";
				mRegisterTerminalCallback.handleMessage(message);
			}
			if (mActivateTerminalCallback != null) {
				message.what = IExJsObjectImpl.MSG_ACTIVATE_TERMINAL;
				message.obj = "false_";
				mActivateTerminalCallback.handleMessage(message);
			}
			hasRegistered = false;
		}

	}

	// 构造文件选择的根节点
	private RootExplorerNode getFileSelectRoot(boolean isSingle, String acceptType, String captureType) {
		RootExplorerNode rootNode = new RootExplorerNode();
		rootNode.mTitle = "文件选择";

		rootNode.mDatas = new ArrayList<>();
		if (isSingle) {
			rootNode.mSelectMode = "SELECT_MODE_SINGLE";
		} else {
			rootNode.mSelectMode = "SELECT_MODE_MULTI";
		}
		rootNode.mDatas.add(new SpaceLineNode());
		// 根据参数创建文件选择器
		if ("image/*".equals(acceptType) && "camera".equals(captureType)) {
			// 拍照
			if (isCameraEnable()) {
				addActionNode(rootNode, "拍照", ActionNode.Action.CAMERA, R.drawable.exb_local_file_image);
			}
			rootNode.mSelectMode = "SELECT_MODE_SINGLE";
		} else if ("audio/*".equals(acceptType) && "microphone".equals(captureType)) {
			// 录音
			addVoiceReCordAction(rootNode);
			rootNode.mSelectMode = "SELECT_MODE_SINGLE";
		} else if ("video/*".equals(acceptType) && "camcorder".equals(captureType)) {
			// 录像
			if (isCameraEnable()) {
				addActionNode(rootNode, "录像", ActionNode.Action.CAMCORDER, R.drawable.exb_local_file_video);
			}
			rootNode.mSelectMode = "SELECT_MODE_SINGLE";
		} else if ("image/*".equals(acceptType)) {
			if (isSingle) {
				if (isCameraEnable()) {
					addActionNode(rootNode, "拍照", ActionNode.Action.CAMERA, R.drawable.exb_local_file_image);
				}
				rootNode.mDatas.add(new SpaceLineNode());
			}
			addImgSelect(rootNode);
		} else if ("audio/*".equals(acceptType)) {
			if (isSingle) {
				addVoiceReCordAction(rootNode);
				rootNode.mDatas.add(new SpaceLineNode());
			}
			addVoiceSelect(rootNode);

		} else if ("video/*".equals(acceptType)) {
			if (isSingle) {
				if (isCameraEnable()) {
					addActionNode(rootNode, "录像", ActionNode.Action.CAMCORDER, R.drawable.exb_local_file_video);
				}
				rootNode.mDatas.add(new SpaceLineNode());
			}
			addVideoSelect(rootNode);

		} else if ("*/*".equals(acceptType)) {
			if (isSingle) {
				// One camera probe decides both the photo and the video action here.
				if (isCameraEnable()) {
					addActionNode(rootNode, "拍照", ActionNode.Action.CAMERA, R.drawable.exb_local_file_image);
					addActionNode(rootNode, "录像", ActionNode.Action.CAMCORDER, R.drawable.exb_local_file_video);
				}
				addVoiceReCordAction(rootNode);
				rootNode.mDatas.add(new SpaceLineNode());
			}
			addImgSelect(rootNode);
			addVoiceSelect(rootNode);
			addVideoSelect(rootNode);

			FileExplorerNode mDocFileExplorerNode = getLocalFileNode("文档", R.drawable.exb_local_file_icon_doc, DownloadFileBean.FILE_TYPE_DOCUMENT);
			rootNode.mDatas.add(mDocFileExplorerNode);

			FileExplorerNode mOtherFileExplorerNode = getLocalFileNode("其他", R.drawable.exb_local_file_icon_unknow, DownloadFileBean.FILE_TYPE_OTHER);
			rootNode.mDatas.add(mOtherFileExplorerNode);

			rootNode.mDatas.add(new SpaceLineNode());

			FileExplorerNode mExternalFileExplorerNode = getFileExplorerNode("本地文件", R.drawable.exb_local_file_micro_sd_memory);

			// Only paths that exist as directories become storage entries.
			for (String path : FileSelectCommonUtil.getExtSDCardPaths()) {
				File sdFile = new File(path);
				if (sdFile.isDirectory()) {
					FileProvider sdFileProvider = new FileProvider();
					sdFileProvider.file = sdFile;
					mExternalFileExplorerNode.mData.add(sdFileProvider);
				}

			}

			rootNode.mDatas.add(mExternalFileExplorerNode);
		}
		return rootNode;
	}

	/**
	 * 摄像头是否可用
	 */
	private boolean isCameraEnable() {
		// The camera is probed by opening and releasing it. A RuntimeException or a null camera
		// counts as unavailable and shows a toast, and each call repeats the probe.
		boolean cameraEnable = false;
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// 摄像头被占用或被禁用
		}
		if (camera == null) {
			Toast.makeText(getContext(), "摄像头不可用", Toast.LENGTH_SHORT).show();
		} else {
			cameraEnable = true;
			camera.release();
		}
		return cameraEnable;
	}

	/**
	 * 添加录音按钮
	 */
	private void addVoiceReCordAction(RootExplorerNode rootNode) {
		try {
			AudioRecord ar = null;
			// The microphone is probed by starting and stopping a 16000 Hz mono 16-bit recording.
			// Any exception shows a toast and adds no record action.
			int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
			ar.startRecording();
			ar.stop();
			ar.release();
			addActionNode(rootNode, "录音", ActionNode.Action.MICROPHONE, R.drawable.exb_local_file_music);
		} catch (Exception e) {
			Toast.makeText(getContext(), "录音功能不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 增加图片选择
	 */
	private void addImgSelect(RootExplorerNode rootNode) {
		ExplorerNode imgExplorerNode = new ExplorerNode();
		imgExplorerNode.mTitle = "图片";
		imgExplorerNode.mImgResId = R.drawable.exb_local_file_image;
		imgExplorerNode.mDatas = new ArrayList<>();

		PictureExplorerNode mAblum = getPictureExplorerNode("手机相册", R.drawable.exb_local_file_image);

		ArrayList<FileProvider> mAblunImg = getMediaFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The album list is reversed from the order the media query returned.
		Collections.reverse(mAblunImg);
		mAblum.mData.addAll(mAblunImg);
		imgExplorerNode.mDatas.add(mAblum);

		PictureExplorerNode mDoloadImg = getLocalPictureNode("应用内图片", R.drawable.exb_local_file_image);

		imgExplorerNode.mDatas.add(mDoloadImg);

		rootNode.mDatas.add(imgExplorerNode);
	}

	private void addVoiceSelect(RootExplorerNode rootNode) {
		ExplorerNode imgExplorerNode = new ExplorerNode();
		imgExplorerNode.mTitle = "音频";
		imgExplorerNode.mImgResId = R.drawable.exb_local_file_music;
		imgExplorerNode.mDatas = new ArrayList<>();

		FileExplorerNode mAblum = getFileExplorerNode("手机音频", R.drawable.exb_local_file_music);
		ArrayList<FileProvider> mAblunImg = getMediaFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		mAblum.mData.addAll(mAblunImg);
		imgExplorerNode.mDatas.add(mAblum);

		FileExplorerNode mDoloadImg = getLocalFileNode("应用内音频", R.drawable.exb_local_file_music, DownloadFileBean.FILE_TYPE_VOICE);

		imgExplorerNode.mDatas.add(mDoloadImg);

		rootNode.mDatas.add(imgExplorerNode);
	}

	private void addVideoSelect(RootExplorerNode rootNode) {
		ExplorerNode imgExplorerNode = new ExplorerNode();
		imgExplorerNode.mTitle = "视频";
		imgExplorerNode.mImgResId = R.drawable.exb_local_file_video;
		imgExplorerNode.mDatas = new ArrayList<>();

		FileExplorerNode mAblum = getFileExplorerNode("手机视频", R.drawable.exb_local_file_video);
		ArrayList<FileProvider> mAblunImg = getMediaFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		mAblum.mData.addAll(mAblunImg);
		imgExplorerNode.mDatas.add(mAblum);

		FileExplorerNode mDoloadImg = getLocalFileNode("应用内视频", R.drawable.exb_local_file_video, DownloadFileBean.FILE_TYPE_VIDEO);

		imgExplorerNode.mDatas.add(mDoloadImg);
		rootNode.mDatas.add(imgExplorerNode);
	}

	/**
	 * 创建图片节点
	 */
	private PictureExplorerNode getPictureExplorerNode(String title, int imgResId) {
		PictureExplorerNode mPictureExplorerNode = new PictureExplorerNode();
		mPictureExplorerNode.mTitle = title;
		mPictureExplorerNode.mImgResId = imgResId;
		mPictureExplorerNode.mData = new ArrayList<FileProvider>();
		return mPictureExplorerNode;
	}

	private PictureExplorerNode getLocalPictureNode(String title, int imgResId) {
		PictureExplorerNode mPictureExplorerNode = getPictureExplorerNode(title, imgResId);

		// In-app pictures come from image-type download records; records whose file no longer
		// exists are skipped.
		ArrayList<DownloadFileBean> mDownLoadBeanlist = WebModuleConfig.getDownLoadFileManager(getContext()).queryByType(DownloadFileBean.FILE_TYPE_IMAGE);
		if (mDownLoadBeanlist != null) {
			for (DownloadFileBean mBean : mDownLoadBeanlist) {
				File file = new File(mBean.localFilePath);
				if (file.exists()) {
					FileProvider mAblunProvider = new FileProvider();
					mAblunProvider.file = file;
					mPictureExplorerNode.mData.add(mAblunProvider);
				}

			}
		}
		return mPictureExplorerNode;
	}

	private FileExplorerNode getLocalFileNode(String title, int imgResId, int fileType) {
		FileExplorerNode mExplorerNode = getFileExplorerNode(title, imgResId);
		// Same filtering as getLocalPictureNode, but for any download type, and it yields a file
		// node instead of a picture node.
		ArrayList<DownloadFileBean> mDownLoadBeanlist = WebModuleConfig.getDownLoadFileManager(getContext()).queryByType(fileType);
		if (mDownLoadBeanlist != null) {
			for (DownloadFileBean mBean : mDownLoadBeanlist) {
				File file = new File(mBean.localFilePath);
				if (file.exists()) {
					FileProvider mAblunProvider = new FileProvider();
					mAblunProvider.file = file;
					mExplorerNode.mData.add(mAblunProvider);
				}
			}
		}
		return mExplorerNode;
	}

	private FileExplorerNode getFileExplorerNode(String title, int imgResId) {
		FileExplorerNode mExplorerNode = new FileExplorerNode();
		mExplorerNode.mTitle = title;
		mExplorerNode.mImgResId = imgResId;
		mExplorerNode.mData = new ArrayList<FileProvider>();
		return mExplorerNode;
	}

	/**
	 * 返回媒体文件列表
	 */
	private ArrayList<FileProvider> getMediaFiles(Uri uri) {

		ArrayList<FileProvider> mAblunImg = new ArrayList<FileProvider>();
		// A null cursor leaves the list empty. Each row's data column gives a path, and only
		// existing files are kept before the cursor is closed.
		Cursor mCursor = getContext().getContentResolver().query(uri, null, null, null, null);
		mAblunImg.clear();
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				String str = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				File file = new File(str);
				if (file.exists()) {
					FileProvider mAblunProvider = new FileProvider();
					mAblunProvider.file = file;
					mAblunImg.add(mAblunProvider);
				}

			}
			mCursor.close();
		}
		return mAblunImg;
	}

	/**
	 * 增加功能按钮
	 */
	private void addActionNode(RootExplorerNode rootNode, String title, ActionNode.Action action, int imgResId) {
		// The node is appended to the root's list, so the order of calls sets the order the
		// actions are listed in.
		ActionNode actionNode = new ActionNode();
		actionNode.mTitle = title;
		actionNode.mAction = action;
		actionNode.mImgResId = imgResId;
		rootNode.mDatas.add(actionNode);
	}

}
