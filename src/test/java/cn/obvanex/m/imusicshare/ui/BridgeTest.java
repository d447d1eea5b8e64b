/*
 * Calls the two JavaScript interfaces that the WebView screens register on web_view,
 * "actionHelper" and "musicCtrl", the way a page script would, taking them from Robolectric's
 * WebView shadow. Each test then reads the results through the interfaces' getters, the
 * javascript: URLs loaded back into the page, started activities and services, toasts and
 * notifications. Robolectric does not run started screens or services by itself. So follow and the
 * service test build them by hand from the intents the app started. The Device rule wraps every
 * test.
 */
package cn.obvanex.m.imusicshare.ui;

import static cn.obvanex.m.imusicshare.Device.AUDIO;
import static cn.obvanex.m.imusicshare.Device.BASE;
import static cn.obvanex.m.imusicshare.Device.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.Device;
import cn.obvanex.m.imusicshare.IMusic;
import cn.obvanex.m.imusicshare.Main;
import cn.obvanex.m.imusicshare.MusicCloud;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.R;
import cn.obvanex.m.imusicshare.Search;
import cn.obvanex.m.imusicshare.ShareMusic;
import cn.obvanex.m.imusicshare.SongOrder;
import cn.obvanex.m.imusicshare.SplashScreen;
import cn.obvanex.m.imusicshare.Weibo;
import cn.obvanex.m.imusicshare.service.MusicService;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.XMLUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The page's bridge: actionHelper and musicCtrl, called as a page's script would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * JUnit applies a rule field around every test only when it is public and non-static.
	 */
	@Rule
	public final Device device = new Device();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WebView web(Activity screen) {
		return (WebView) screen.findViewById(R.id.web_view);
	}

	/**
	 * The name must match the one the screen registers the interface under, and the cast ties the
	 * test to the ActionBarHelper type.
	 */
	static WebViewActivity.ActionBarHelper helper(Activity screen) {
		return (WebViewActivity.ActionBarHelper) shadowOf(web(screen)).getJavascriptInterface("actionHelper");
	}

	static WebViewActivity.MusicServiceCtrl ctrl(Activity screen) {
		return (WebViewActivity.MusicServiceCtrl) shadowOf(web(screen)).getJavascriptInterface("musicCtrl");
	}

	/** The host starts the screen that the app asked for. */
	static Activity follow(Activity screen) throws InterruptedException {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call consumes
		// one start and the next call sees the one after.
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Always builds MusicPlayer from the intent, whatever component it names; setup runs
		// create, start and resume.
		Activity started = Robolectric.buildActivity(MusicPlayer.class, next).setup().get();
		passTime(200);
		return started;
	}

	/**
	 * Stores song 101 in favorite.xml and opens the player with actionFlag 0. The first test
	 * relies on this leaving 101 as the playing song, and the service test relies on it taking
	 * over playback.
	 */
	static void playFavourite() throws InterruptedException {
		XMLUtils.addItem(app(), Device.song("101", "晴天的路", "小林", ""), "favorite.xml");
		Robolectric.buildActivity(MusicPlayer.class, new Intent().putExtra("actionFlag", 0)).setup();
		passTime(200);
	}

	@Test
	public void onMusicClickPausesResumesOrOpensThePlayer() throws Exception {
		// Runs before IMusic is built, so the new screen's helper already reports 101 as playing.
		playFavourite();
		ActivityController<IMusic> controller = Robolectric.buildActivity(IMusic.class).setup();
		IMusic imusic = controller.get();
		WebViewActivity.ActionBarHelper helper = helper(imusic);
		assertEquals("101", helper.getPlayingId());
		// A click on the id that is playing pauses it: it moves to the paused id, and the playing
		// id becomes empty rather than null.
		helper.onMusicClick("101,102", "101", BASE + "imusic/list.html");
		assertEquals("101", helper.getPausedId());
		assertEquals("", helper.getPlayingId());
		// Leaving the screen tells the page onStop for the paused song, and coming back tells it
		// onPause, so the page can redraw 101 as paused.
		controller.pause();
		assertEquals("javascript:window.onStop('101')", shadowOf(web(imusic)).getLastLoadedUrl());
		controller.resume();
		assertEquals("javascript:window.onPause('101')", shadowOf(web(imusic)).getLastLoadedUrl());
		// A second click on the paused id resumes it.
		helper.onMusicClick("101,102", "101", BASE + "imusic/list.html");
		assertEquals("101", helper.getPlayingId());

		// A click on a different id opens MusicPlayer with actionFlag 2 and the whole comma-joined
		// id list. From the IMusic screen with an imusic page, playlisttype is 1.
		helper.onMusicClick("101,102", "102", BASE + "imusic/list.html");
		Intent open = shadowOf(imusic).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("actionFlag", 0));
		assertEquals("101,102", open.getStringExtra("idList"));
		assertEquals(1, open.getIntExtra("playlisttype", 0));
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		// The same click from the Search screen with a search page gives playlisttype 2.
		helper(search).onMusicClick("102", "102", BASE + "search/list.html");
		assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("playlisttype", 0));
		// An empty id list starts nothing the test waits on and only toasts the error text.
		helper.onMusicClick("", "102", BASE + "imusic/list.html");
		assertEquals("获取歌曲信息有误，请您稍后重试或换一首歌曲！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playMusicAndJsonPlayMusicPlayTheSongTheyGive() throws Exception {
		ActivityController<IMusic> controller = Robolectric.buildActivity(IMusic.class).setup();
		IMusic imusic = controller.get();
		// The title shown by the player is the song name and singer joined by " - ".
		helper(imusic).playMusic("晴天的路", BASE + "img/album1.png", AUDIO, "", "小林", "", "imusic");
		Activity player = follow(imusic);
		assertTrue(((MusicPlayer) player).isPlaying());
		assertEquals("晴天的路 - 小林", ((TextView) player.findViewById(R.id.title_text)).getText().toString());
		controller.pause().resume();

		// The song's json comes from the backend's /song endpoint and is passed through unchanged.
		String json = CommUtils.httpGetRequest(app(), BASE + "song?id=102");
		helper(imusic).jsonPlayMusic(json);
		player = follow(imusic);
		assertTrue(((MusicPlayer) player).isPlaying());
		// Played through jsonPlayMusic, the title has a suffix after the singer that the plain
		// playMusic path does not add.
		assertEquals("海边的信 - 阿远(来自互联网)", ((TextView) player.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void weiboLoginSharesOrdersOrOpensSongOrder() throws Exception {
		Weibo weibo = Robolectric.buildActivity(Weibo.class).setup().get();
		// Gives the helper a current song for the share text, and the next line discards the
		// player intent so that the following read gets the share intent.
		helper(weibo).playMusic("晴天的路", "", AUDIO, "", "小林", "", "imusic");
		shadowOf(weibo).getNextStartedActivity();
		// Login with code 1 opens ShareMusic to share. The text joins the token with the song name
		// and link that were passed to playMusic, ends with an empty payUrl, and the Weibo screen
		// finishes.
		helper(weibo).doWeiboLogin("token1", 1);
		Intent share = shadowOf(weibo).getNextStartedActivity();
		assertEquals(ShareMusic.class.getName(), share.getComponent().getClassName());
		assertEquals("action_share", share.getStringExtra("actionType"));
		assertEquals("sinaWeiboTokenKey=token1&songName=晴天的路&songLink=" + AUDIO + "&payUrl=", share.getStringExtra("text"));
		assertTrue(weibo.isFinishing());

		Weibo order = Robolectric.buildActivity(Weibo.class).setup().get();
		// Code 2 starts an intent with the order-song action.
		helper(order).doWeiboLogin("token1", 2);
		assertEquals("action_order_song", shadowOf(order).getNextStartedActivity().getStringExtra("actionType"));
		Weibo songOrder = Robolectric.buildActivity(Weibo.class).setup().get();
		// Code 3 opens SongOrder instead.
		helper(songOrder).doWeiboLogin("token1", 3);
		assertEquals(SongOrder.class.getName(), shadowOf(songOrder).getNextStartedActivity().getComponent().getClassName());
		passTime(1000);
	}

	@Test
	public void messagesAndOtherApps() {
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		WebViewActivity.ActionBarHelper helper = helper(imusic);
		helper.showMessage("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// SplashScreen is reported installed but Main, from the same package, is not, so the check
		// depends on the class and not only the package.
		assertTrue(helper.isinstalled(app().getPackageName(), SplashScreen.class.getName()));
		assertFalse(helper.isinstalled(app().getPackageName(), Main.class.getName()));
		assertFalse(helper.isinstalled("com.example.none", "com.example.none.Start"));
		// Robolectric records the start although no such app exists, because it does not check
		// activities unless told to.
		helper.start("com.example.other", "com.example.other.Start");
		assertEquals("com.example.other.Start", shadowOf(imusic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void musicCtrlStreamsInTheServiceAndThePlayersPauseEachOther() throws Exception {
		ActivityController<MusicCloud> controller = Robolectric.buildActivity(MusicCloud.class).setup();
		MusicCloud cloud = controller.get();
		WebViewActivity.MusicServiceCtrl ctrl = ctrl(cloud);
		// Playing from the page does not stream in the screen: it starts MusicService with an
		// intent bound to this app's package.
		ctrl.playMusic("夜行列车", AUDIO, "103");
		Intent play = shadowOf(app()).getNextStartedService();
		assertEquals(app().getPackageName(), play.getPackage());
		// The service is built by hand from that intent. Every later delivery passes a start id
		// one higher than the last.
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		// The toast shows that buffering begins as soon as the start command arrives.
		assertEquals("正在缓冲...", ShadowToast.getTextOfLatestToast());
		passTime(200);
		assertTrue(ctrl.isPlaying());
		assertEquals("103", ctrl.getPlayingId());
		// The remaining time must be above zero and no more than 10000.
		assertTrue(ctrl.getTimeRemaining() > 0 && ctrl.getTimeRemaining() <= 10000);
		// Once buffering ends, the page is told which id is ready.
		assertEquals("javascript:window.onBufferCompleted('103')", shadowOf(web(cloud)).getLastLoadedUrl());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 2 exists while the service plays and is removed on pause.
		assertNotNull(shadowOf(nm).getNotification(2));

		ctrl.pauseMusic();
		assertFalse(ctrl.isPlaying());
		assertNull(shadowOf(nm).getNotification(2));
		// Continuing sends one more service intent, which takes effect only once it is delivered.
		ctrl.continueMusic();
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
		assertTrue(ctrl.isPlaying());

		// With MusicCloud in the background, starting the player stops the service's song. On
		// return, the page is told onStop for 103.
		controller.pause();
		playFavourite();
		assertFalse(ctrl.isPlaying());
		controller.resume();
		assertEquals("javascript:window.onStop('103')", shadowOf(web(cloud)).getLastLoadedUrl());
		ctrl.continueMusic();
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
		// Continuing the service in turn leaves MusicPlayer not playing, so each player pauses the
		// other.
		assertTrue(ctrl.isPlaying());
		assertFalse(MusicPlayer.getInstance().isPlaying());

		// After a pause by hand, a new song is loaded, and playing it again while it buffers
		// loads it once more, with no error
		service.destroy();
		// A fresh service from the first intent starts 103 again at start id 4.
		service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 4);
		passTime(200);
		ctrl.pauseMusic();
		// Start ids 5 and 6 go on from 4.
		for (int i = 5; i <= 6; i++) {
			ctrl.playMusic("海边的信", AUDIO, "102");
			service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, i);
		}
		passTime(200);
		assertFalse(ShadowToast.showedToast("播放出现错误"));
		assertTrue(ctrl.isPlaying());
		assertEquals("102", ctrl.getPlayingId());
	}
}
