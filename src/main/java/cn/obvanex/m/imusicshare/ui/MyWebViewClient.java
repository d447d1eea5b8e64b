/*
 * Routes navigation inside WebViewActivity's web view. rtsp links, and play.mp3 links without
 * either excluded substring, open in an external viewer. Every other URL loads in place after
 * message 0 is sent to the activity's handler. Each started page's URL is recorded on the
 * activity, and load errors swap in a bundled info page and send message 1.
 */
package cn.obvanex.m.imusicshare.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	private WebViewActivity webViewActivity;

	public MyWebViewClient(WebViewActivity webViewActivity) {
		this.webViewActivity = webViewActivity;
	}

	/**
	 * 打开外链时触发
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Example: a URL that contains play.mp3 but neither excluded substring goes to
		// ACTION_VIEW; a URL containing send2 stays in the view.
		if (url.startsWith("rtsp://")
				|| (url.contains("play.mp3") && !url.contains("ca.ctmus.cn") && !url.contains("send2"))) {
			Intent vIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			try {
				view.getContext().startActivity(vIntent);
			} catch (ActivityNotFoundException ex) {
				// With no app to handle the link, it is only logged, and the navigation is still
				// consumed.
				Log.w("TAG", "Couldn't find activity to view: " + url);
			}
		} else {
			WebViewActivity.handler.sendEmptyMessage(0);
			view.loadUrl(url);
			Log.i("TAG", "打开连接：" + url);
		}
		// Returning true stops WebView's own loading, so in-place pages load only through the
		// loadUrl call above.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		webViewActivity.pageUrl = url;
		super.onPageStarted(view, url, favicon);
	}

	// view load出错跳转页面
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		String url = "file:///android_asset/info/info.html";
		view.loadUrl(url);
		WebViewActivity.handler.sendEmptyMessage(1);
	}
}
