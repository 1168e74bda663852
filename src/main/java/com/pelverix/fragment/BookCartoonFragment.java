/*
 * Shows a comic home page in a WebView and passes lifecycle signals and host-app results back to
 * the page's script. configureWebView installs two clients. CartoonWebViewClient keeps http and
 * https navigation inside the view and hands every other scheme to an ACTION_VIEW Intent.
 * BridgeWebChromeClient exposes HostSdkScope to script and drives the progress bar. The static
 * HostSdkScope.mType holds which request the page has pending (login, recharge or vip). onResume
 * and executeEvent answer that request through HostSdkScope.onJsCallback, then set mType back to
 * none. userId is captured in onViewCreated and onPause so that checkLoginState can tell whether
 * the signed-in user changed.
 */
package com.pelverix.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SuperFragment;
import com.pelverix.common.HostSdkScope;
import com.pelverix.common.HostSdkScope.PUSH_TYPE;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.UserUtil;

import java.util.Map;

import roboguice.inject.InjectView;

public class BookCartoonFragment extends SuperFragment{

	@InjectView(R.id.fg_cartoon_wv)
	WebView webView;
	
	@InjectView(R.id.fg_cartoon_layout)
	ViewGroup layout;
	
	@InjectView(R.id.fg_cartoon_pro)
	ProgressBar progressBar;


	/**
	 * Address of the last main-frame page that failed to load, replayed by reloadPendingUrl; it
	 * stays null until the first such error and is never cleared afterwards.
	 */
	private String errorUrl=null;

	/**
	 * Last user ID seen, or empty when no user was signed in; checkLoginState compares it against
	 * the current user.
	 */
	private String userId="";

	@Override
	protected int getContentView() {
		return R.layout.fg_cartoon;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Filled only while empty, so a recreated view keeps the ID saved by an earlier onPause.
		if(StringUtil.isEmpty(userId)){
			User user=  UserUtil.getUser();
			if(user!=null){
				userId=user.getUserID();
			}
		}
		// Settings and clients must be in place before loadUrl so the first page already runs with
		// JavaScript and the bridge.
		configureWebView(webView);
		String url="https://comics.example/WebResource/page/spa/comicHome.html?hideBack=true";
		webView.loadUrl(url);
	}


	@Override
	public void onResume() {
		super.onResume();
		try{
			// Each lifecycle hook calls the matching host_sdk function in the page; failures are
			// logged to analytics instead of propagating out of the lifecycle call.
			webView.loadUrl("javascript:window.host_sdk.onResume()");
			// A pending login request is answered on return, because the user may have signed in
			// on another screen meanwhile.
			if(HostSdkScope.mType== PUSH_TYPE.login){
				checkLoginState();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			AnalyticsUtil.onEvent("web_view_act_error","onResume error:\n"+ ExceptionUtil.getStackTrace(e));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try{
			webView.loadUrl("javascript:window.host_sdk.onPause()");
			// remember the current user so a login change can be detected on resume
			User user=  UserUtil.getUser();
			if(user!=null){
				userId=user.getUserID();
			}
		}catch (Exception e){
			e.printStackTrace();
			AnalyticsUtil.onEvent("web_view_act_error","onPause error:\n"+ExceptionUtil.getStackTrace(e));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// The page is told it is stopping before the view is torn down.
			webView.loadUrl("javascript:window.host_sdk.onStop()");
			webView.removeAllViews();
			webView.destroy();
			if(webView!=null){
				webView.removeAllViews();
				webView.destroy();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


	private class CartoonWebViewClient extends WebViewClient {

		@TargetApi(21)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The API 21 overload forwards the request's URL as a string, so both overloads share
			// one code path.
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// Any error or status layout is hidden on every navigation attempt, including ones
			// that leave the WebView.
			hideStatusLayout();
			if(url!=null&&url.trim().length()!=0){
				url=url.trim();
				// A non-web scheme such as "mailto:x" becomes an ACTION_VIEW intent; if no
				// activity can handle it, the exception is printed and the navigation is dropped.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					try {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
			}
			// Returning true for every URL means the WebView never navigates by itself; http and
			// https pages load only through the explicit view.loadUrl above, and blank URLs load
			// nothing.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Only main-frame failures show the error layout and record a URL to retry; failed
			// subresources are ignored.
			if (request.isForMainFrame()) {
				errorUrl = view.getUrl();
				showErrorLayout(layout, new Exception(error.toString()));
			}
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// cancel() refuses the page whenever its certificate has an error.
			handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * Reports a login change to the page. For example, if onPause saved "42" and the user now
	 * signed in is "57", the page gets (1, "57") and userId becomes "57". If the ID is unchanged,
	 * the page gets (-1, ""). The pending request type is cleared either way.
	 */
	private void checkLoginState(){
		String currentId = "";
		User user = UserUtil.getUser();
		if (user != null) {
			currentId = user.getUserID();
		}
		if(currentId.equalsIgnoreCase(userId)){
			HostSdkScope.onJsCallback(webView,-1,"");
		}else{
			userId=currentId;
			HostSdkScope.onJsCallback(webView,1,userId);
		}
		HostSdkScope.mType=PUSH_TYPE.none;
	}

	private class BridgeWebChromeClient extends InjectedChromeClient{
		/**
		 * The bridge name is the global under which page script reaches the static methods of
		 * toInject.
		 */
		public BridgeWebChromeClient(String bridge_name,Class<?> toInject)
		{
			super(bridge_name,toInject);
		}

		@Override
		public void onPermissionRequest(final PermissionRequest request){
			// Every permission request from a page is denied, on the UI thread.
			postRunOnUi(new UITask() {
				@Override
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				public void run() {
					// the app holds no camera or microphone permission to give a page
					request.deny();
				}
			});
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, final String message,
								 JsResult result) {
			// The alert text is shown as a toast, and the superclass still completes the JsResult.
			postRunOnUi(new UITask(view.getContext(),message) {
				@Override
				public void run() {
					ToastUtil.show(getContext(),(String)getData());
				}
			});
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// At 100 the bar is set full and hidden; any lower value shows it with that progress.
			if(newProgress == 100){
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String msg, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, msg, defaultValue, result);
		}
	}
	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);

		// The toast is posted and shown only if the network is still unavailable when the UI task
		// runs.
		if (event instanceof NetWorkEvent){
			if (!((NetWorkEvent) event).isAvailable()){
				postRunOnUi(new UITask() {
					@Override
					public void run() {
						if(!NetworkUtil.isAvailable(BookCartoonFragment.this.getActivity())){
							ToastUtil.show(BookCartoonFragment.this.getActivity(),"网络已断开请设置网络");
						}
					}
				});
			}
		}else{
			// Any non-network event arriving while a recharge or vip request is pending clears the
			// request at the end, even when its what code matches none of the branches below.
			if(HostSdkScope.mType!=PUSH_TYPE.none){
				if(HostSdkScope.mType== PUSH_TYPE.recharge){
					// Recharge: EVENT_184 answers (-1, ""), and EVENT_170 answers (1, the extra's
					// "order_num").
					if(event.getWhat()== SettingService.EVENT_184){
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(webView,-1,"");
							}
						});
					}else if(event.getWhat()== SettingService.EVENT_170){
						Map extra = event.getExtra();
						String code=(String)extra.get("order_num");
						postRunOnUi(new UITask(getActivity(),code) {
							@Override
							public void run() {
								String param=(String)getData();
								HostSdkScope.onJsCallback(webView,1,param);
							}
						});
					}
				}else if(HostSdkScope.mType== PUSH_TYPE.vip){
					// Vip: EVENT_225 answers (1, the extra's "pay_type"), and EVENT_184 answers
					// (0, "").
					if(event.getWhat()== SettingService.EVENT_225){
						Map extra = event.getExtra();
						final String type=(String)extra.get("pay_type");
						postRunOnUi(new UITask(getActivity(),type) {
							@Override
							public void run() {
								String param=(String)getData();
								HostSdkScope.onJsCallback(webView,1,param);
							}
						});
					}else if(event.getWhat()== SettingService.EVENT_184){
						postRunOnUi(new UITask() {
							@Override
							public void run() {
								HostSdkScope.onJsCallback(webView,0,"");
							}
						});
					}
				}
				HostSdkScope.mType=PUSH_TYPE.none;
			}
		}
	}

	private void configureWebView(WebView webView) {
		// setMixedContentMode exists only from API 21, hence the version check; it blocks http
		// resources on https pages.
		if(Build.VERSION.SDK_INT>=21){
			WebSettings webSettings = webView.getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// LOAD_NO_CACHE makes every load go to the network and ignore cached copies.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );

		webView.getSettings().setJavaScriptEnabled(true);
		// 设置编码格式
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置可以加载HTLM5的“离线内存”
		webView.getSettings().setDomStorageEnabled(true);

		// WebView自身的缓存保留路径
		webView.getSettings().setAppCachePath(
				getActivity().getCacheDir().getAbsolutePath());
		// 设置可以访问文件
		webView.getSettings().setAllowFileAccess(true);
		 webView.getSettings().setAppCacheEnabled(true);

		webView.setWebViewClient(new CartoonWebViewClient());
		// Page script reaches HostSdkScope as "android_hostsdk".
		InjectedChromeClient client=new BridgeWebChromeClient("android_hostsdk", HostSdkScope.class);
		webView.setWebChromeClient(client);
	}
	
	@Override
	protected void reloadPendingUrl() {
		super.reloadPendingUrl();
		// Replays the failed main-frame page, if there is one, when a reload is requested.
		if (StringUtil.isNotEmpty(errorUrl)) {
			webView.loadUrl(errorUrl);
		}
	}
}
