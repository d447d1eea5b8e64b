/*
 * Robolectric tests for the screens built around a WebView: IMusic, Weibo, Family, SongOrder,
 * MusicCloud and Search. Each test builds a screen with some intent extras and checks the URL its
 * WebView loads, which tab is marked and what the back key does. It also checks how a
 * music_state_changed broadcast becomes a javascript call on the page. Tab marking is read from
 * backgrounds: the selected layout has one and the others have none.
 */
package cn.obvanex.m.imusicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.obvanex.m.imusicshare.util.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web screens: their tabs, back-key rules and the calls that reach their pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Reads through the Robolectric shadow, which records loaded URLs, history and goBack calls.
	 */
	static ShadowWebView page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_view));
	}

	static String url(int id) {
		// The expected URLs come from the app's string resources, so the tests follow any change
		// made there.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Asserts that the one selected layout has a background and that every other listed layout has
	 * none.
	 */
	static void selected(Activity activity, int selected, int... others) {
		assertNotNull(activity.findViewById(selected).getBackground());
		for (int other : others) {
			assertNull(activity.findViewById(other).getBackground());
		}
	}

	/**
	 * Sends a full key press, down then up, and reports only whether the down event was consumed;
	 * true means the screen handled back itself.
	 */
	static boolean back(Activity activity) {
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return handled;
	}

	static void playerState(String actionFlag, String id, String state) {
		// Builds the same broadcast the player sends; idling the main looper delivers it to
		// registered receivers before the caller asserts.
		Intent intent = new Intent("music_state_changed").putExtra("actionFlag", actionFlag).putExtra("selectorId", id).putExtra("music_play_state", state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void imusicTabsBackKeyAndPlayerState() {
		Intent baidu = new Intent().putExtra("actionFlag", 1);
		IMusic imusic = Robolectric.buildActivity(IMusic.class, baidu).setup().get();
		// actionFlag 1 opens the baidu page and marks its tab.
		assertEquals(url(R.string.imusic_baidu_url), page(imusic).getLastLoadedUrl());
		selected(imusic, R.id.layout_baidu, R.id.layout_imusic, R.id.layout_google);

		Intent given = new Intent().putExtra("actionFlag", 2).putExtra("url", "http://127.0.0.1:8086/imusic/list.html");
		IMusic list = Robolectric.buildActivity(IMusic.class, given).setup().get();
		// actionFlag 2 loads the url extra as given and marks the google tab.
		assertEquals("http://127.0.0.1:8086/imusic/list.html", page(list).getLastLoadedUrl());
		selected(list, R.id.layout_google, R.id.layout_imusic, R.id.layout_baidu);

		imusic.findViewById(R.id.layout_google).performClick();
		assertEquals(url(R.string.imusic_google_url), page(imusic).getLastLoadedUrl());
		selected(imusic, R.id.layout_google, R.id.layout_imusic, R.id.layout_baidu);
		// The history ends at the google page, so back returns to home, and the marked tab follows
		// the page reached.
		page(imusic).pushEntryToHistory(url(R.string.imusic_home_url));
		page(imusic).pushEntryToHistory(url(R.string.imusic_google_url));
		assertTrue(back(imusic));
		assertEquals(url(R.string.imusic_home_url), ((WebView) imusic.findViewById(R.id.web_view)).getUrl());
		selected(imusic, R.id.layout_imusic, R.id.layout_baidu, R.id.layout_google);

		// Each pair maps a music_play_state to the javascript function it triggers, always called
		// with the selectorId in quotes.
		String[][] states = { { "music_pause", "onPause" }, { "music_stop", "onStop" }, { "music_start", "onBufferCompleted" } };
		for (String[] state : states) {
			playerState("music_cloud", "7", state[0]);
			assertEquals("javascript:window." + state[1] + "('7')", page(imusic).getLastLoadedUrl());
		}
	}

	@Test
	public void weiboTabsWritePageAndActionType() {
		Weibo weibo = Robolectric.buildActivity(Weibo.class, new Intent().putExtra("actionType", 3)).setup().get();
		// The actionType extra is appended to the weibo URL as a query parameter.
		assertEquals(url(R.string.weibo_url) + "?actionType=3", page(weibo).getLastLoadedUrl());
		selected(weibo, R.id.layout_weibo_home, R.id.layout_weibo_info, R.id.layout_weibo_profile);
		weibo.findViewById(R.id.layout_weibo_profile).performClick();
		assertEquals(url(R.string.weibo_profile_url), page(weibo).getLastLoadedUrl());
		selected(weibo, R.id.layout_weibo_profile, R.id.layout_weibo_home, R.id.layout_weibo_info);
		weibo.findViewById(R.id.weibo_wirte).performClick();
		assertEquals(url(R.string.weibo_write_url), page(weibo).getLastLoadedUrl());
	}

	@Test
	public void familyTabs() {
		Family family = Robolectric.buildActivity(Family.class).setup().get();
		assertEquals(url(R.string.family_album_url), page(family).getLastLoadedUrl());
		selected(family, R.id.layout_family_album, R.id.layout_family_app, R.id.layout_family_game);
		family.findViewById(R.id.layout_family_game).performClick();
		assertEquals(url(R.string.family_recommand_url), page(family).getLastLoadedUrl());
		selected(family, R.id.layout_family_game, R.id.layout_family_album, R.id.layout_family_app);
	}

	@Test
	public void songOrderPageBackKeyServiceStateAndLeaving() {
		CommUtils.putPreferences(RuntimeEnvironment.getApplication(), "sinaWeiboTokenKey", "token1");
		ActivityController<SongOrder> controller = Robolectric.buildActivity(SongOrder.class).setup();
		SongOrder songOrder = controller.get();
		// The stored token is passed to the receive page as a query parameter.
		String receive = url(R.string.song_order_url_receive) + "?sinaWeiboTokenKey=token1";
		assertEquals(receive, page(songOrder).getLastLoadedUrl());

		page(songOrder).pushEntryToHistory(receive);
		// With a detail page on top, back goes back in the WebView, counted as one goBack.
		page(songOrder).pushEntryToHistory("http://127.0.0.1:8086/songorder/detail.html");
		assertTrue(back(songOrder));
		assertEquals(1, page(songOrder).getGoBackInvocations());
		page(songOrder).pushEntryToHistory("http://127.0.0.1:8086/songorder/detail.html");
		page(songOrder).pushEntryToHistory(receive);
		// With the receive page on top, back does not go back (the count stays at 1) but finishes
		// the screen.
		back(songOrder);
		assertEquals(1, page(songOrder).getGoBackInvocations());
		assertTrue(songOrder.isFinishing());

		// A music_service state reaches this page the same way a music_cloud state reaches IMusic.
		playerState("music_service", "9", "music_start");
		assertEquals("javascript:window.onBufferCompleted('9')", page(songOrder).getLastLoadedUrl());
		// Taking the screen down to destroy stops the music service, found by its action.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE", stopped.getAction());
	}

	@Test
	public void musicCloudFooterBackKeyAndBuffering() {
		ActivityController<MusicCloud> controller = Robolectric.buildActivity(MusicCloud.class).setup();
		MusicCloud cloud = controller.get();
		WebView web = (WebView) cloud.findViewById(R.id.web_view);
		assertEquals(url(R.string.musiccloud_login_url), page(cloud).getLastLoadedUrl());
		// The chrome client is driven by hand; at 100 percent on the login page the footer is
		// hidden.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, cloud.findViewById(R.id.musiccloud_footer).getVisibility());

		// On the my-album page the footer shows and that tab is marked.
		cloud.findViewById(R.id.my_album_layout).performClick();
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, cloud.findViewById(R.id.musiccloud_footer).getVisibility());
		selected(cloud, R.id.my_album_layout, R.id.default_album_layout);

		page(cloud).pushEntryToHistory(url(R.string.musiccloud_default_album));
		page(cloud).pushEntryToHistory(url(R.string.musiccloud_my_album));
		// Going back from my album to the default album moves the mark to the default tab; back on
		// the default album finishes the screen.
		back(cloud);
		selected(cloud, R.id.default_album_layout, R.id.my_album_layout);
		page(cloud).pushEntryToHistory(url(R.string.musiccloud_default_album));
		back(cloud);
		assertTrue(cloud.isFinishing());

		// A music_buffer state shows a toast rather than calling the page.
		playerState("music_service", "9", "music_buffer");
		assertEquals("正在缓冲...", ShadowToast.getTextOfLatestToast());
		playerState("music_service", "9", "music_stop");
		assertEquals("javascript:window.onStop('9')", page(cloud).getLastLoadedUrl());
		// Destroy stops a service here too, though only its presence is checked.
		controller.pause().stop().destroy();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void searchPageForTheCallingScreenOrAGivenUrl() {
		Search search = Robolectric.buildActivity(Search.class, new Intent().putExtra("screenKey", "Weibo")).setup().get();
		// screenKey tells the search page which screen opened it; a url extra is loaded as given
		// instead.
		assertEquals(url(R.string.search_url) + "?screenKey=Weibo", page(search).getLastLoadedUrl());
		playerState("music_cloud", "5", "music_start");
		assertEquals("javascript:window.onBufferCompleted('5')", page(search).getLastLoadedUrl());

		Search given = Robolectric.buildActivity(Search.class, new Intent().putExtra("url", "http://127.0.0.1:8086/search/list.html")).setup().get();
		assertEquals("http://127.0.0.1:8086/search/list.html", page(given).getLastLoadedUrl());
	}
}
