/*
 * Shows a search page in a web view and keeps the page's song controls in step with the shared
 * MusicPlayer. onCreate builds the URL and loads it. Player events are passed to the page as
 * JavaScript calls while the screen is in front, and onPause and onResume send one call each so
 * the page matches the player.
 */
package cn.obvanex.m.imusicshare;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.ui.WebViewActivity;

public class Search extends WebViewActivity{


	public static String SCREEN_KEY="Search";
	WebView web_view;
	/**
	 * Set false in onPause and true in onResume. While it is false, player events are not passed
	 * to the page.
	 */
	boolean hasFocus = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
		setRefreshVisibility();
		setSearchVisibility();
		TextView titleTv=(TextView)findViewById(R.id.title_text);
		titleTv.setText(R.string.search_title);
		
		// A url extra from the caller wins. Otherwise the query carries the screenKey extra, so a
		// key of "Home" gives search_url + "?screenKey=Home".
		String screenKey = getIntent().getStringExtra("screenKey");
		String s_url = "";
		if(getIntent().hasExtra("url")){
			s_url = getIntent().getStringExtra("url");
		}else {
			s_url =  getResources().getString(R.string.search_url)+"?"+"screenKey="+screenKey;
		}
		
		Log.i("TAG", "url:"+s_url);
		web_view = (WebView)findViewById(R.id.web_view);
		// An alpha of 99 out of 255 leaves the web view background partly see-through.
		web_view.getBackground().setAlpha(99);
		configView(web_view, s_url);
		setScreenKey(SCREEN_KEY);
		
		loadUrl();
	}

	@Override
	public void setScreenKey(String key) {
		screenKey = key;
	}

	@Override
	public void receiveMusicServiceState(String musicId, String state) {
		
	}

	@Override
	public void receiveMusicPlayerState(String musicId, String event) {
		// Each event maps to one page callback: pause goes to onPause, stop to onStop and start to
		// onBufferCompleted. Any other event is dropped.
		if(hasFocus){
			if(event.equals("music_pause")){
					web_view.loadUrl("javascript:window.onPause('" + musicId + "')");//该Activity直接交给js进行暂停
				}else if (event.equals("music_stop")) {
					web_view.loadUrl("javascript:window.onStop('" + musicId + "')");
	
				}else if (event.equals("music_start")) {
					web_view.loadUrl("javascript:window.onBufferCompleted('" + musicId + "')");
				}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		hasFocus = false;
		String musicId;
		// A playing id is used before a paused one, and if both are empty nothing is sent. Either
		// way the page is told to stop as it leaves view.
		if(!MusicPlayer.getInstance().getPlayingId().equals("")){
			musicId = MusicPlayer.getInstance().getPlayingId();
			web_view.loadUrl("javascript:window.onStop('"+musicId+"')");
		}else if (!MusicPlayer.getInstance().getPausedId().equals("")) {
			musicId = MusicPlayer.getInstance().getPausedId();
			web_view.loadUrl("javascript:window.onStop('"+musicId+"')");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		hasFocus = true;
		String musicId;
		// On return, a playing id is reported as buffered so the page shows it playing, and a
		// paused id is reported as paused.
		if(!MusicPlayer.getInstance().getPlayingId().equals("")){
			musicId = MusicPlayer.getInstance().getPlayingId();
			web_view.loadUrl("javascript:window.onBufferCompleted('"+musicId+"')");
		}else if (!MusicPlayer.getInstance().getPausedId().equals("")) {
			musicId = MusicPlayer.getInstance().getPausedId();
			web_view.loadUrl("javascript:window.onPause('"+musicId+"')");
		}
	}

}
