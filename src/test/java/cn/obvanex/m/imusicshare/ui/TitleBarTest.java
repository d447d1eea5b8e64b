/*
 * Checks the title bar and menu that the WebView screens share: the menu popup, the home, refresh
 * and search buttons, and the progress bar and title fed by the WebChromeClient. It also covers
 * the timeout task, which must stop the page from the main thread. Further tests drive
 * MyWebViewClient and the download listener of web_view, and ShareMusic's result callbacks. After
 * a start, each check pops the next started intent; after posted work, it idles the main looper.
 */
package cn.obvanex.m.imusicshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.obvanex.m.imusicshare.Downloader;
import cn.obvanex.m.imusicshare.Family;
import cn.obvanex.m.imusicshare.Favorite;
import cn.obvanex.m.imusicshare.IMusic;
import cn.obvanex.m.imusicshare.Main;
import cn.obvanex.m.imusicshare.MusicCloud;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.R;
import cn.obvanex.m.imusicshare.Search;
import cn.obvanex.m.imusicshare.ShareMusic;
import cn.obvanex.m.imusicshare.SongOrder;
import cn.obvanex.m.imusicshare.Weibo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	static WebView web(WebViewActivity activity) {
		return (WebView) activity.findViewById(R.id.web_view);
	}

	/**
	 * Pops the next started intent and returns its class name. It throws NullPointerException when
	 * nothing was started.
	 */
	static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Sends a MENU key-down to the screen and takes the newest popup from the application shadow.
	 * Each call opens a fresh popup, so the loop reopens the menu for every item.
	 */
	static GridView openMenu(TitleBarableActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (GridView) popup.getContentView().findViewById(R.id.gridview);
	}

	@Test
	public void menuOpensEveryScreenAboutAndExit() {
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		// Grid positions 0 to 7 open these screens in this order; position 8 is About and 9 is
		// Exit, for 10 items.
		Class<?>[] screens = { Main.class, IMusic.class, MusicPlayer.class, Favorite.class, Weibo.class, SongOrder.class, Family.class, MusicCloud.class };
		for (int i = 0; i < screens.length; i++) {
			GridView grid = openMenu(imusic);
			assertEquals(10, grid.getAdapter().getCount());
			// The click passes a null view, with position and id both i.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), started(imusic));
		}
		openMenu(imusic).performItemClick(null, 8, 8);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("当前版本:1.0.716"));

		// Exit is chosen on a second screen. Once the main looper runs what was posted, the first
		// screen finishes too, so Exit reaches every open screen.
		Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		openMenu(favorite).performItemClick(null, 9, 9);
		ShadowLooper.idleMainLooper();
		assertTrue(imusic.isFinishing());
		assertTrue(favorite.isFinishing());
	}

	@Test
	public void titleBarGoesHomeRefreshesAndSearches() {
		// The first child of the parent layout acts as the home control and opens Main.
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		((ViewGroup) imusic.findViewById(R.id.parent)).getChildAt(0).performClick();
		assertEquals(Main.class.getName(), started(imusic));
		imusic.findViewById(R.id.title_refresh).performClick();
		// Refresh on IMusic reloads the page exactly once.
		assertEquals(1, shadowOf(web(imusic)).getReloadInvocations());
		imusic.findViewById(R.id.title_search).performClick();
		Intent search = shadowOf(imusic).getNextStartedActivity();
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		// Search carries the key of the screen it was opened from.
		assertEquals(IMusic.SCREEN_KEY, search.getStringExtra("screenKey"));

		Weibo weibo = Robolectric.buildActivity(Weibo.class).setup().get();
		weibo.findViewById(R.id.title_refresh).performClick();
		// On Weibo, refresh loads weibo_refresh_url instead of reloading.
		assertEquals(weibo.getString(R.string.weibo_refresh_url), shadowOf(web(weibo)).getLastLoadedUrl());
	}

	@Test
	public void pageProgressTitleAndTimeoutShowInTheBar() throws InterruptedException {
		Family family = Robolectric.buildActivity(Family.class).setup().get();
		WebView web = web(family);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// At 40 the bar shows progress and hides refresh. The looper is idled first so that any
		// posted view change lands before the check.
		chrome.onProgressChanged(web, 40);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, family.findViewById(R.id.title_progress_bar).getVisibility());
		assertEquals(View.GONE, family.findViewById(R.id.title_refresh).getVisibility());
		// At 100 the bar swaps back, and timeOutTimer is cleared to null.
		chrome.onProgressChanged(web, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, family.findViewById(R.id.title_progress_bar).getVisibility());
		assertEquals(View.VISIBLE, family.findViewById(R.id.title_refresh).getVisibility());
		assertNull(family.timeOutTimer);

		chrome.onReceivedTitle(web, "page");
		// The bar shows the WebView's own title, not the string passed to the callback.
		assertEquals(web.getTitle(), ((android.widget.TextView) family.findViewById(R.id.title_text)).getText().toString());

		// The timeout fires on the timer's thread, and the page is stopped on the main thread
		WebViewActivity.isTiming = true;
		Thread timer = new Thread(((WebViewActivity) family).new TimeOutTask());
		timer.start();
		timer.join();
		ShadowLooper.idleMainLooper();
		assertEquals("网络超时,请检查网络后重试!", ShadowToast.getTextOfLatestToast());
		// No WebView log may complain about being called on another thread, which shows that the
		// page was stopped on the main thread.
		assertTrue(ShadowLog.getLogsForTag("WebView").stream().noneMatch(log -> log.msg.contains("called on thread")));
	}

	@Test
	public void webLinksErrorsAndDownloads() {
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		WebView web = web(imusic);
		MyWebViewClient client = (MyWebViewClient) shadowOf(web).getWebViewClient();
		// rtsp links and mp3 links are taken from the WebView and handed to ACTION_VIEW with the
		// same URL.
		String[] outside = { "rtsp://127.0.0.1/a.3gp", "http://127.0.0.1:8086/play.mp3?id=1" };
		for (String url : outside) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			Intent view = shadowOf(imusic).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		// An html page is loaded in the WebView itself.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8086/imusic/list.html");
		assertEquals("http://127.0.0.1:8086/imusic/list.html", shadowOf(web).getLastLoadedUrl());
		// On a load error, the client shows the bundled info page instead.
		client.onReceivedError(web, -2, "down", "http://127.0.0.1:8086/imusic/list.html");
		assertEquals("file:///android_asset/info/info.html", shadowOf(web).getLastLoadedUrl());

		// An audio/mpeg download opens Downloader with its URL, while a text/html one starts
		// nothing.
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:8086/files/song.mp3", "", "", "audio/mpeg", 10);
		Intent download = shadowOf(imusic).getNextStartedActivity();
		assertEquals(Downloader.class.getName(), download.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8086/files/song.mp3", download.getStringExtra("url"));
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:8086/a.html", "", "", "text/html", 10);
		assertNull(shadowOf(imusic).getNextStartedActivity());

		// With no app that plays the link, the page stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, outside[0]));
	}

	@Test
	public void shareMusicPostsTheTextAndClosesOnTheResult() {
		Intent share = new Intent().putExtra("actionType", "action_share").putExtra("text", "sinaWeiboTokenKey=t&songName=a");
		ShareMusic shareMusic = Robolectric.buildActivity(ShareMusic.class, share).setup().get();
		// The share action opens the share_music page.
		assertEquals(shareMusic.getString(R.string.share_music), shareMusic.getStartUrl());
		WebViewActivity.ActionBarHelper helper = (WebViewActivity.ActionBarHelper) shadowOf(web(shareMusic)).getJavascriptInterface("actionHelper");
		// A successful share toasts the result and closes the screen.
		helper.onMusicShare(true);
		assertEquals("音乐已分享到微博！", ShadowToast.getTextOfLatestToast());
		assertTrue(shareMusic.isFinishing());

		Intent order = new Intent().putExtra("actionType", "action_order_song").putExtra("text", "sinaWeiboTokenKey=t&songName=a");
		ShareMusic orderSong = Robolectric.buildActivity(ShareMusic.class, order).setup().get();
		// The order action loads order_song_url with the intent's text appended after "?".
		assertEquals(orderSong.getString(R.string.order_song_url) + "?sinaWeiboTokenKey=t&songName=a", shadowOf(web(orderSong)).getLastLoadedUrl());
		helper = (WebViewActivity.ActionBarHelper) shadowOf(web(orderSong)).getJavascriptInterface("actionHelper");
		// Result 0 toasts the failure and closes the screen.
		helper.onOrderMusicResult(0);
		assertEquals("点歌失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(orderSong.isFinishing());
	}
}
