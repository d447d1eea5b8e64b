/*
 * Web-view screen with a three-tab footer (album, app and game) in which each tab loads a URL
 * string resource into the web view inherited from WebViewActivity. The starting tab comes from
 * the int ACTION_FLAG extra. Tapping a tab highlights it and loads its URL. After back navigation,
 * the highlight is recomputed from the page's current URL so the footer matches the page. A
 * selected tab gets the footer_bg_selected drawable, and the other two are cleared with resource
 * 0.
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

public class Family extends WebViewActivity {
	
	private LinearLayout layout_footer;
	private LinearLayout layout_family_album;
	private LinearLayout layout_family_game;
	private LinearLayout layout_family_app;
	WebView web_view;
	String s_url;
	/**
	 * Public, mutable and static; initScreen passes it to setScreenKey.
	 */
	public static String SCREEN_KEY = "Family";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initScreen();
	}

	/**
	 * The order matters: the footer views must be found before the switch highlights one, and
	 * configView receives the chosen URL before the argument-less loadUrl is called.
	 */
	private void initScreen() {
		setContentView(R.layout.activity_family);
		this.setRefreshVisibility();
		this.setSearchVisibility();
		TextView textView_title = (TextView) findViewById(R.id.title_text);
		textView_title.setText(R.string.family_title);
		layout_footer = (LinearLayout) findViewById(R.id.layout_footer_family);
		layout_family_album = (LinearLayout) findViewById(R.id.layout_family_album);
		layout_family_app = (LinearLayout) findViewById(R.id.layout_family_app);
		layout_family_game = (LinearLayout) findViewById(R.id.layout_family_game);
		setScreenKey(SCREEN_KEY);
		Intent intent = getIntent();
		// A missing extra defaults to 0, which selects the album tab.
		int actionFlag = intent.getIntExtra(Constants.ACTION_FLAG, 0);
		// 1 selects app and 2 loads the recommend URL under the game tab. Any other value loads
		// the album URL without highlighting any tab.
		switch (actionFlag) {
		case 0:
			s_url = this.getResources().getString(R.string.family_album_url);
			this.layout_family_album.setBackgroundResource(R.drawable.footer_bg_selected);
			break;

		case 1:
			s_url = this.getResources().getString(R.string.family_app_url);
			this.layout_family_app.setBackgroundResource(R.drawable.footer_bg_selected);
			break;

		case 2:
			s_url = this.getResources().getString(R.string.family_recommand_url);
			this.layout_family_game.setBackgroundResource(R.drawable.footer_bg_selected);
			break;

		default:
			s_url = this.getResources().getString(R.string.family_album_url);
			break;
		}

		web_view = (WebView) findViewById(R.id.web_view);
		configView(web_view, s_url);
		LinearLayout body = (LinearLayout) findViewById(R.id.family_body);
		// setAlpha takes values from 0 to 255, so 99 makes the body background about 39% opaque.
		body.getBackground().setAlpha(99);
		initFootMenu();
		loadUrl();
	}

	@Override
	protected void goBack() {
		super.goBack();
		selectedMusicItem();
	}

	private void initFootMenu() {
		layout_family_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_family_album.setBackgroundResource(R.drawable.footer_bg_selected);
				// Resource id 0 removes the background, which clears the previous selection.
				layout_family_app.setBackgroundResource(0);
				layout_family_game.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.family_album_url));
			}
		});
		layout_family_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_family_app.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_family_album.setBackgroundResource(0);
				layout_family_game.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.family_app_url));
			}
		});
		layout_family_game.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_family_game.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_family_album.setBackgroundResource(0);
				layout_family_app.setBackgroundResource(0);
				loadUrl(web_view.getResources().getString(R.string.family_recommand_url));
			}
		});
	}

	/**
	 * Compares myWebView's current URL with the three resource URLs by exact string equality. For
	 * a page that matches none of them, such as a link followed inside a tab, the highlight is
	 * left unchanged.
	 */
	private void selectedMusicItem() {
		String s_now_url = myWebView.getUrl();
		String album_url = myWebView.getResources().getString(R.string.family_album_url);
		String app_url = myWebView.getResources().getString(R.string.family_app_url);
		String recommend_url = myWebView.getResources().getString(R.string.family_recommand_url);
		if (album_url.equals(s_now_url)) {
			layout_family_album.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_family_app.setBackgroundResource(0);
			layout_family_game.setBackgroundResource(0);
		}
		if (app_url.equals(s_now_url)) {
			layout_family_app.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_family_album.setBackgroundResource(0);
			layout_family_game.setBackgroundResource(0);
		}
		if (recommend_url.equals(s_now_url)) {
			layout_family_game.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_family_album.setBackgroundResource(0);
			layout_family_app.setBackgroundResource(0);
		}
		// Asks the footer to redraw with the new backgrounds.
		layout_footer.invalidate();
	}
    @Override
    public void setScreenKey(String name) {
		// Writes the inherited screenKey field directly.
		screenKey = name;
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Adds no behavior beyond the superclass.
		super.onConfigurationChanged(newConfig);
	}
	
}
