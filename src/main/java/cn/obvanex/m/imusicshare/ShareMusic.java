/*
 * Opens a web page for sharing a song or ordering one, chosen by the actionType extra, and hands
 * it the text extra. Sharing sends the text as a POST body. Ordering appends the text to the URL
 * as a query string and loads it with a plain request.
 */
package cn.obvanex.m.imusicshare;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.ui.WebViewActivity;

public class ShareMusic extends WebViewActivity {
	private static final String TAG = "ShareMusic";
	public static String SCREEN_KEY="ShareMusic";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicshare);
        TextView titleTv=(TextView)findViewById(R.id.title_text);
        
        
        setSearchInvisibility();
        setRefreshVisibility();
        
        // Any actionType other than the two handled below leaves the title unset and loads no
        // page.
        String actionType = getIntent().getExtras().getString("actionType");
        String s_url = "";
        if(actionType.equals("action_share")){
        	titleTv.setText(R.string.share_music_title);
        	s_url = getResources().getString(R.string.share_music);
        	
    		String s_param = getIntent().getExtras().getString("text");
    		
    		WebView  web_view = (WebView)findViewById(R.id.web_view);
    		configView(web_view,s_url);
    		setScreenKey(SCREEN_KEY);
    		// getBytes uses the platform default charset, so the server receives the text in that
    		// encoding.
    		postUrl(s_url, s_param.getBytes());
        	
        }else if(actionType.equals("action_order_song")){
        	titleTv.setText(R.string.order_song_title);
        	s_url = getResources().getString(R.string.order_song_url);
        	
        	String s_param = getIntent().getExtras().getString("text");
        	// The text must already be a query string: "id=5" gives order_song_url + "?id=5".
        	s_url = s_url+"?"+s_param;
        	
    		WebView  web_view = (WebView)findViewById(R.id.web_view);
    		configView(web_view,s_url);
    		setScreenKey(SCREEN_KEY);
    		loadUrl(s_url);
        	
        	
        }
	}
	@Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
	 @Override
	    protected void goBack() {
		super.goBack();
	}
	@Override
	    public void setScreenKey(String key) {
	        screenKey = key;
	    }

}
