/*
 * Shows a web page whose URL is a string resource plus the starting intent's actionType. A
 * three-tab footer (home, info, profile) tracks which page is loaded. Clicking a tab highlights
 * its layout, clears the other two and loads that tab's URL. After goBack, selectedMusicItem
 * re-reads the web view's URL and highlights the tab whose URL matches. The tab layouts are fields
 * shared by the click listeners and selectedMusicItem, so initFootMenu, which onCreate calls last,
 * must run before either can act.
 */
package cn.obvanex.m.imusicshare;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.obvanex.m.imusicshare.ui.WebViewActivity;

/**
 * 微博
 */
public class Weibo extends WebViewActivity {
	private static final String TAG = "Weibo";
	/**
	 * 屏幕key 记录上一个屏幕标识
	 */
	public static String SCREEN_KEY = "Weibo";
	
	//底菜单项
	private LinearLayout layout_home;
	private LinearLayout layout_info;
	private LinearLayout layout_profile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);
		// 设置刷新按钮
		setRefreshVisibility();
		// 设置搜索按钮
		setSearchVisibility();
		// 获得用户动作
		int actionType = getIntent().getIntExtra("actionType", Constants.ACTION_LOGIN_TYPE);
		String s_url = this.getResources().getString(R.string.weibo_url); 
		// actionType is ACTION_LOGIN_TYPE when the starting intent carries no such extra.
		s_url = s_url + "?" + "actionType" + "=" + actionType;
		WebView web_view = (WebView) findViewById(R.id.web_view);
		configView(web_view, s_url);
		// 设置屏幕key
		setScreenKey(SCREEN_KEY);
		loadUrl();
		initFootMenu();

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initFootMenu()
	{
		layout_home = (LinearLayout) findViewById(R.id.layout_weibo_home);
		// Home starts highlighted before any click or navigation.
		layout_home.setBackgroundResource(R.drawable.footer_bg_selected);
		layout_home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				layout_home.setBackgroundResource(R.drawable.footer_bg_selected);
				// A resource id of 0 removes the background, which is how the unselected tabs are
				// cleared.
				layout_info.setBackgroundResource(0);
				layout_profile.setBackgroundResource(0);
				loadUrl(v.getResources().getString(R.string.weibo_home_url));
			}
			
		});
		// The home listener refers to layout_info and layout_profile before they are assigned
		// here. It reads them only when clicked, which happens after initFootMenu has returned.
		layout_info = (LinearLayout) findViewById(R.id.layout_weibo_info);
		layout_info.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				layout_info.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_home.setBackgroundResource(0);
				layout_profile.setBackgroundResource(0);
				loadUrl(v.getResources().getString(R.string.weibo_info_url));
			}
			
		});
		layout_profile = (LinearLayout) findViewById(R.id.layout_weibo_profile);
		layout_profile.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				layout_profile.setBackgroundResource(R.drawable.footer_bg_selected);
				layout_info.setBackgroundResource(0);
				layout_home.setBackgroundResource(0);
				loadUrl(v.getResources().getString(R.string.weibo_profile_url));
			}
		});
	}
	/**
	 * 底菜单
	 */
	private LinearLayout layout_footer;
	/**
	 * 按当前页面选中底菜单项
	 */
	private void selectedMusicItem()
	{
		layout_footer = (LinearLayout) findViewById(R.id.layout_footer_weibo);
		String s_url = myWebView.getUrl();
		String b_home_url =myWebView.getResources().getString(R.string.weibo_home_url);
		String b_info_url =myWebView.getResources().getString(R.string.weibo_info_url);
		String b_profile_url =myWebView.getResources().getString(R.string.weibo_profile_url);
		// Matching uses exact string equality. A URL with an added query string matches no tab, so
		// the previous highlight stays.
		if (b_home_url.equals(s_url))
		{
			layout_home.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_info.setBackgroundResource(0);
			layout_profile.setBackgroundResource(0);
		}
		// These checks are independent ifs. If two tab URL resources were identical, the later
		// block would decide the highlight.
		if (b_info_url.equals(s_url))
		{
			layout_info.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_home.setBackgroundResource(0);
			layout_profile.setBackgroundResource(0);
		}
		if (b_profile_url.equals(s_url))
		{
			layout_profile.setBackgroundResource(R.drawable.footer_bg_selected);
			layout_home.setBackgroundResource(0);
			layout_info.setBackgroundResource(0);
		}
		
		// Requests a redraw of the footer so the changed backgrounds show.
		layout_footer.invalidate();

	}
	
	@Override
	public void onRefreshClick(View v) {
		String url = v.getResources().getString(R.string.weibo_refresh_url);
		loadUrl(url);
		isTiming = false;
		
	}
	 
	@Override
	protected void goBack()
	{
		// The footer sync runs after the inherited back step, so it reads the URL the web view
		// reports once that step has been taken.
		super.goBack();
		selectedMusicItem();
	}

	 /**
     * 设置屏幕Key
     * 
     * @param screenKey
     *        第一个参数
     */
	@Override
	public void setScreenKey(String screenKey)
	{
		this.screenKey = screenKey;
	}

	public void onWriteClick(View view) {
		String url = view.getResources().getString(R.string.weibo_write_url);
		loadUrl(url);
		
	}

}
