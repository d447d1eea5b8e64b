/*
 * Web screen for the music cloud. onCreate loads the login URL into the WebView and wires a
 * two-tab footer that loads either the default-album or the my-album page and highlights the
 * chosen tab. hideProgressBar shows the footer once a page other than the login page finishes, and
 * back navigation re-syncs the highlight with the URL now shown. Music service state reaches the
 * page as JavaScript calls, window.onStop or window.onBufferCompleted, carrying the track id. The
 * music service is stopped when this activity is destroyed.
 */
package cn.obvanex.m.imusicshare;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.service.MusicService;
import cn.obvanex.m.imusicshare.ui.WebViewActivity;

public class MusicCloud extends WebViewActivity{
    public static String SCREEN_KEY = "MusicCloud";
    private LinearLayout layout_footer;
    private LinearLayout layout_defaultAlbum;
    private LinearLayout layout_myAlbum;
	/**
	 * Captured at construction; used for the buffering toast.
	 */
	Context context = this;
    Handler handler = null;

    String s_url; // 当前url
    /**
     * Receives the JavaScript callbacks, while the navigation checks read myWebView from the
     * superclass.
     */
    WebView web_view; // 当前web view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initScreen();
        initFootMenu();
    }

    @Override
	protected void onResume() {
		super.onResume();
		// A pause that MusicService recorded is replayed to the page as a stop for
		// MusicService.selectorId. The flag is cleared so the stop is sent only once.
		if (MusicService.bPlayerPaused) {
			MusicService.bPlayerPaused = false;
			web_view.loadUrl("javascript:window.onStop('" + MusicService.selectorId + "')");
		}
	}

    private void initScreen(){
        this.setContentView(R.layout.activity_musiccloud);
        setScreenKey(SCREEN_KEY);

		s_url = getResources().getString(R.string.musiccloud_login_url);
		web_view = (WebView) findViewById(R.id.web_view);
        configView(web_view, s_url);
		setDirectlyBackAll(true);

        loadUrl(); // 加载网页
    }

    private void initFootMenu(){
        layout_footer = (LinearLayout) findViewById(R.id.musiccloud_footer);
        layout_defaultAlbum = (LinearLayout) findViewById(R.id.default_album_layout);
        layout_myAlbum = (LinearLayout) findViewById(R.id.my_album_layout);

        // 设置默认首页
        layout_defaultAlbum.setBackgroundResource(R.drawable.footer_bg_selected);

        layout_defaultAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_defaultAlbum.setBackgroundResource(R.drawable.footer_bg_selected);
                // Background 0 clears the other tab's highlight, so exactly one tab is highlighted
                // after each click.
                layout_myAlbum.setBackgroundResource(0);
                loadUrl(v.getResources().getString(R.string.musiccloud_default_album));
            }
        });

        layout_myAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_myAlbum.setBackgroundResource(R.drawable.footer_bg_selected);
                layout_defaultAlbum.setBackgroundResource(0);
                loadUrl(v.getResources().getString(R.string.musiccloud_my_album));
            }
        });

    }

    // 返回按钮事件处理
    @Override
    protected void goBack() {
        super.goBack();
        selectedMusicItem(); // 选中菜单项
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean eventProccessed = false;

        // Back pops WebView history only while there is history and the URL lacks the
        // musiccloud_default fragment. On the default-album page, or with no history, the
        // superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myWebView.canGoBack()&&
                    !myWebView.getUrl().contains(getResources().getString(R.string.musiccloud_default))) {
                goBack();
                eventProccessed = true;
            } else {
                eventProccessed = super.onKeyDown(keyCode, event);
            }

        } else {
            eventProccessed = super.onKeyDown(keyCode, event);
        }

        return eventProccessed;
    }

    /**
     * Matching is by substring. If a URL contains both fragments, the my-album check runs second
     * and wins; a URL with neither leaves the highlight as it was.
     */
    private void selectedMusicItem(){
        String currentUrl = myWebView.getUrl(); // 当前显示网页
        String defaultAlbumUrl = myWebView.getResources().getString(R.string.musiccloud_default_album); // 默认专辑地址
        String myAlbumUrl = myWebView.getResources().getString(R.string.musiccloud_my_album); // 我的专辑地址

        if(currentUrl.contains(getResources().getString(R.string.musiccloud_default))){
            layout_defaultAlbum.setBackgroundResource(R.drawable.footer_bg_selected);
            layout_myAlbum.setBackgroundResource(0);
        }

        if(currentUrl.contains(getResources().getString(R.string.musiccloud_my))){
            layout_myAlbum.setBackgroundResource(R.drawable.footer_bg_selected);
            layout_defaultAlbum.setBackgroundResource(0);
        }

        layout_footer.invalidate();
    }

    @Override
    protected void showProgressBar(){

        ProgressBar pd = (ProgressBar) findViewById(R.id.loadingBar);

        if (pd.getVisibility() == View.GONE)
            pd.setVisibility(View.VISIBLE);
    }

    // 当页面显示前调用
    @Override
    protected void hideProgressBar(){
        ProgressBar pd = (ProgressBar) findViewById(R.id.loadingBar);
        if (pd.getVisibility() == View.VISIBLE){
            pd.setVisibility(View.GONE);
        }

        String currentUrl = this.myWebView.getUrl(); // 需要加载的url
        // Only exact equality with the login URL keeps the footer hidden. Any other non-null URL
        // shows it, and nothing in this method hides it again.
        if(currentUrl!=null &&  !currentUrl.equals(this.getResources().getString(R.string.musiccloud_login_url))){
            // 登录页面不需要显示底部导航
            this.showAlbumBtn();
        }

    }
    /**
     * Empty override, so calls to setTitle(String) have no effect on this screen.
     */
    @Override
    protected void setTitle(String msg){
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
		// The service is stopped through its action, with the package set to this app so the
		// intent resolves only within it.
		Intent it = new Intent("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE");
		it.setPackage(getPackageName());
		stopService(it);
    }

    protected void showAlbumBtn(){
        if(layout_footer != null ){
            layout_footer.setVisibility(View.VISIBLE);
        }
    }
    protected void hideAlbumBtn(){
        if(layout_footer != null ){
            layout_footer.setVisibility(View.GONE);
        }
    }

    /**
     * Player state is ignored here; only service state is forwarded to the page.
     */
    @Override
    public void receiveMusicPlayerState(String selectorId,String musicState){

    }
	@Override
	public void receiveMusicServiceState(String mid, String music_action)
	{
		// music_stop and music_start become window.onStop and window.onBufferCompleted calls, with
		// the id quoted as a JavaScript string. music_buffer only shows a toast, and any other
		// action is ignored.
		if (music_action.equals("music_stop"))
		{
			web_view.loadUrl("javascript:window.onStop('" + mid + "')");
		}
		else if (music_action.equals("music_start"))
		{
			web_view.loadUrl("javascript:window.onBufferCompleted('" + mid + "')");
		}
		else if (music_action.equals("music_buffer"))
		{
			Toast.makeText(context, "正在缓冲...", Toast.LENGTH_SHORT).show();
		}
	}
}
