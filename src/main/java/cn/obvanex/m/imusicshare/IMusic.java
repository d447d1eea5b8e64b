/*
 * Hosts a web page with a three-tab footer (home, baidu, google). Each tab highlights itself and
 * loads its fixed URL. The starting page and tab come from the intent's actionFlag and optional
 * url extra. Music player state is forwarded to the page as calls to window.onPause, window.onStop
 * and window.onBufferCompleted, but only while hasFocus is true. onPause and onResume push the
 * current playing or paused track so the page stays in step with the player.
 */
package cn.obvanex.m.imusicshare;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.ui.WebViewActivity;

public class IMusic extends WebViewActivity {
	
	private LinearLayout layout_footer;
	private LinearLayout layout_imusic;
	private LinearLayout layout_baidu;
	private LinearLayout layout_google;
	
	WebView web_view;
	String s_url;
	IMusicShareApplication musicApp;
	
	public static String SCREEN_KEY="IMusic";
	/**
	 * True between onResume and onPause; gates state forwarding to the page.
	 */
	boolean hasFocus=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		musicApp=(IMusicShareApplication)getApplication();
		initScreen();
	}
	
	private void initScreen(){
		setContentView(R.layout.activity_imusic);
		setRefreshVisibility();
		setSearchVisibility();
		
		TextView tv_title=(TextView)findViewById(R.id.title_text);
		tv_title.setText(R.string.imusic_title);
		
		layout_footer=(LinearLayout)findViewById(R.id.layout_footer_imusic);
		layout_imusic=(LinearLayout)findViewById(R.id.layout_imusic);
		layout_baidu=(LinearLayout)findViewById(R.id.layout_baidu);
		layout_google=(LinearLayout)findViewById(R.id.layout_google);
		
		setScreenKey(SCREEN_KEY);
		
		Intent  intent=getIntent();	
    	int action=intent.getIntExtra("actionFlag", 0);	
    	if(intent.hasExtra("url")){
    		String url=intent.getStringExtra("url");
    		s_url=url;
    	}
		
    	// Flags 0, 1 and 2 keep a non-empty url extra, or else use that tab's default URL, and
    	// they highlight that tab. For example, actionFlag 1 with no url gives the baidu URL with
    	// the baidu tab selected. Any other flag ignores the extra, loads the home URL and
    	// highlights no tab.
    	switch(action){
    	case 0:if(s_url==null||s_url.equals("")){
    			s_url=getResources().getString(R.string.imusic_home_url);
    		}
    		layout_imusic.setBackgroundResource(R.drawable.footer_bg_selected);
    		break;
    	case 1:if(s_url==null||s_url.equals("")){
    			s_url=getResources().getString(R.string.imusic_baidu_url);
    		}
    		layout_baidu.setBackgroundResource(R.drawable.footer_bg_selected);
    		break;
    	case 2:if(s_url==null||s_url.equals("")){
    			s_url=getResources().getString(R.string.imusic_google_url);
    		}
    		layout_google.setBackgroundResource(R.drawable.footer_bg_selected);
    		break;
    	default: s_url=getResources().getString(R.string.imusic_home_url);
    	}
    		  	
    	// s_url is settled before configView receives it, and the footer listeners are attached
    	// before loadUrl runs.
    	web_view=(WebView)findViewById(R.id.web_view);
    	configView(web_view, s_url);
    	
    	LinearLayout body=(LinearLayout)findViewById(R.id.imusic_body);
    	body.getBackground().setAlpha(99);
    	
    	initFootMenu();
    	
    	loadUrl();
	}
	
	protected void goBack() {
		super.goBack();
		// After navigating back, the tab highlight is re-synced to the page now shown.
		selectedMusicItem();
	}

	private void initFootMenu() {
		// Each tab sets its own selected background and clears the other two, so exactly one tab
		// stays highlighted after a click.
		layout_imusic.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				layout_imusic.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_baidu.setBackgroundResource(0);
				layout_google.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.imusic_home_url));
			}
		});
		layout_baidu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				layout_baidu.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_imusic.setBackgroundResource(0);
				layout_google.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.imusic_baidu_url));
			}
		});
		layout_google.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				layout_google.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_imusic.setBackgroundResource(0);
				layout_baidu.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.imusic_google_url));
			}
		});
	}
	
	private void selectedMusicItem() {
		// The inherited myWebView URL must equal a tab URL exactly; if it matches none, the
		// highlight is left as it was.
		String current_url=myWebView.getUrl();
		String imusic_url=myWebView.getResources().getString(R.string.imusic_home_url);
		String baidu_url=myWebView.getResources().getString(R.string.imusic_baidu_url);
		String google_url=myWebView.getResources().getString(R.string.imusic_google_url);
		if (imusic_url.equals(current_url)) {
			layout_imusic.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_baidu.setBackgroundResource(0);
			layout_google.setBackgroundResource(0);
		}
		if(baidu_url.equals(current_url)){
			layout_baidu.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_imusic.setBackgroundResource(0);
			layout_google.setBackgroundResource(0);
		}
		if(google_url.equals(current_url)){
			layout_google.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_imusic.setBackgroundResource(0);
			layout_baidu.setBackgroundResource(0);
		}
		// Forces the footer to redraw with the new backgrounds.
		layout_footer.invalidate();
	}
	
	
	@Override
	public void setScreenKey(String key){
		screenKey=key;	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void receiveMusicServiceState(String id, String state) {
		
	}

	@Override
	public void receiveMusicPlayerState(String id,String state) {
		// music_pause maps to onPause, music_stop to onStop and music_start to onBufferCompleted;
		// other states are ignored. The id is inserted inside single quotes in the script.
		if(hasFocus){
			if(state.equals("music_pause")){
				web_view.loadUrl("javascript:window.onPause('" + id + "')");
			}else if(state.equals("music_stop")){
				web_view.loadUrl("javascript:window.onStop('" + id + "')");
			}else if(state.equals("music_start")){
				web_view.loadUrl("javascript:window.onBufferCompleted('" + id + "')");
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Focus is cleared first so later player callbacks are dropped while hidden. The page is
		// told the playing track stopped, or else the paused one; an empty id means there is no
		// such track.
		hasFocus=false;
		if(!MusicPlayer.getInstance().getPlayingId().equals("")){
			String id=MusicPlayer.getInstance().getPlayingId();
			web_view.loadUrl("javascript:window.onStop('" + id + "')");
		}else if(!MusicPlayer.getInstance().getPausedId().equals("")){
			String id=MusicPlayer.getInstance().getPausedId();
			web_view.loadUrl("javascript:window.onStop('" + id + "')");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A playing track is reported as onBufferCompleted and a paused one as onPause. This
		// mirrors receiveMusicPlayerState so the page catches up on changes missed while it was
		// hidden.
		hasFocus=true;
		if(!MusicPlayer.getInstance().getPlayingId().equals("")){
			String id=MusicPlayer.getInstance().getPlayingId();
			web_view.loadUrl("javascript:window.onBufferCompleted('" + id + "')");
		}else if(!MusicPlayer.getInstance().getPausedId().equals("")){
			String id=MusicPlayer.getInstance().getPausedId();
			web_view.loadUrl("javascript:window.onPause('" + id + "')");
		}
	}
	
}
