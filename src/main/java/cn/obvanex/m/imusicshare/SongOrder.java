/*
 * Shows the song-order web page and keeps it in step with the music service. initScreen builds the
 * page URL, hands it with the web view to configView, and then calls loadUrl. Service states and
 * pauses that MusicService flagged reach the page as calls to window.onStop or
 * window.onBufferCompleted, with the selector id as the argument. onDestroy stops the service.
 */
package cn.obvanex.m.imusicshare;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.service.MusicService;
import cn.obvanex.m.imusicshare.ui.WebViewActivity;
import cn.obvanex.m.imusicshare.util.CommUtils;

public class SongOrder extends WebViewActivity {
	String s_url;
	WebView web_view;
	public static String SCREEN_KEY = "SongOrder";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initScreen();
		
	}

	private void initScreen() {
		setContentView(R.layout.activity_songorder);
		// 设置刷新按钮
		setRefreshVisibility();
		// 设置搜索按钮
		setSearchVisibility();
		// 设置标题栏
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.songorder_title);
		
		// 设置屏幕key
		setScreenKey(SCREEN_KEY);
		setDirectlyBackAll(true);
		
		String sinaWeiboTokenKey = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
		s_url = this.getResources().getString(R.string.song_order_url_receive);
		// The token becomes a single query parameter, so a base URL B and the token abc give
		// B?sinaWeiboTokenKey=abc.
		s_url = s_url + "?" + "sinaWeiboTokenKey" + "=" + sinaWeiboTokenKey;
				
		web_view = (WebView) findViewById(R.id.web_view);
		configView(web_view, s_url);
		final LinearLayout layout_body = (LinearLayout) findViewById(R.id.family_body);
		// Drawable alpha runs from 0 to 255, so 99 leaves the body background about 39% opaque.
		layout_body.getBackground().setAlpha(99);
		loadUrl();
	}
	
	@Override
	public void setScreenKey(String screenKey) {
		this.screenKey = screenKey;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE");
		// Restricting the intent to this package makes it explicit, and Android rejects implicit
		// service intents from 5.0 on.
		intent.setPackage(getPackageName());
		stopService(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is a static field shared with MusicService. Clearing it before notifying the
		// page means onStop fires once for each flagged pause.
		if(MusicService.bPlayerPaused) {
			MusicService.bPlayerPaused = false;
			web_view.loadUrl("javascript:window.onStop('"+MusicService.selectorId+"')");
		}
	}

	@Override
	public void receiveMusicPlayerState(String selectId, String action) {
	}

	@Override
	public void receiveMusicServiceState(String selectId, String action) {
		if(action.equals("music_stop")){
			web_view.loadUrl("javascript:window.onStop('"+selectId+"')");
		}else if(action.equals("music_start")){
			web_view.loadUrl("javascript:window.onBufferCompleted('"+selectId+"')");
		}else if(action.equals("music_buffer")){
			Toast.makeText(context, "正在缓冲...", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent keyEvent) {
		boolean bRest = false;

		// Back steps through the web view's history when there is history left and the current URL
		// lacks the receive flag string. Otherwise the key goes to the inherited handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			if (myWebView.canGoBack()
					&& !myWebView.getUrl().contains(
							SongOrder.this.getString(R.string.song_order_receive_flag))) {
				goBack();
				bRest = true;
			} else {
				bRest = super.onKeyDown(keyCode, keyEvent);
			}
		} else {
			bRest = super.onKeyDown(keyCode, keyEvent);
		}
		return bRest;
	}

}
