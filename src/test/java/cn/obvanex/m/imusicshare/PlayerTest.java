/*
 * Robolectric tests that drive the MusicPlayer activity through its launch intent and check what
 * it plays, shows and starts. The actionFlag extra picks the source: 0 plays the entries written
 * to favorite.xml, 1 plays one musicBean, and 2 fetches each id of idList from the backend at
 * BASE. Each test seeds data with favourites or intent extras and builds the screen with open. It
 * then lets time pass through passTime and reads the player's ids, TextViews, notification 1,
 * toasts and the activities it starts. The Device rule wraps every test, and the player field
 * holds the last screen opened.
 */
package cn.obvanex.m.imusicshare;

import static cn.obvanex.m.imusicshare.Device.BASE;
import static cn.obvanex.m.imusicshare.Device.passTime;
import static cn.obvanex.m.imusicshare.Device.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.util.CommThread;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.DbHelper;
import cn.obvanex.m.imusicshare.util.Rotate3d;
import cn.obvanex.m.imusicshare.util.XMLUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * JUnit applies this rule around every test in the class; the Device helpers used here come
	 * from the same class.
	 */
	@Rule
	public final Device device = new Device();
	/**
	 * Set by open and by the tests that build the screen themselves; text reads its views from
	 * whichever screen was assigned last.
	 */
	MusicPlayer player;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes from the last song to the first, and the tests then rely on the first argument
	 * playing first: favourites(sunny(), letter()) starts at 101 and next moves to 102.
	 */
	static void favourites(MusicBean... songs) {
		for (int i = songs.length - 1; i >= 0; i--) {
			XMLUtils.addItem(app(), songs[i], "favorite.xml");
		}
	}

	static MusicBean sunny() {
		// The lyric path points at the backend under BASE, so this song's lyric is fetched rather
		// than read from a local file.
		return song("101", "晴天的路", "小林", BASE + "lrc/song101.lrc");
	}

	static MusicBean letter() {
		return song("102", "海边的信", "阿远", BASE + "lrc/song102.lrc");
	}

	MusicPlayer open(Intent intent) throws InterruptedException {
		// setup runs the activity through its start-up callbacks; the 200 given to passTime
		// afterwards lets playback start, since tests assert a playing id right after open.
		player = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();
		passTime(200);
		return player;
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * Fails with a NullPointerException when the screen started nothing, so a missing start fails
	 * the test.
	 */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void playsFavouritesWithNotificationProgressPauseAndNextThatWraps() throws Exception {
		favourites(sunny(), letter());
		// IMusic is created before the player so its WebView exists to receive the
		// onBufferCompleted call checked below.
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		open(new Intent().putExtra("actionFlag", 0));
		assertEquals("101", player.getPlayingId());
		assertEquals("晴天的路 - 小林", text(R.id.title_text));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));
		assertEquals("javascript:window.onBufferCompleted('101')", shadowOf((WebView) imusic.findViewById(R.id.web_view)).getLastLoadedUrl());
		// After 1200 more the elapsed-time label must have moved off 00:00, while endTime shows
		// the ten-second length of the served audio.
		passTime(1200);
		assertNotEquals("00:00", text(R.id.startTime));
		assertEquals("00:10", text(R.id.endTime));

		// The play button toggles: the first click pauses, records 101 as the paused id, removes
		// notification 1 and sets the icon level to 0; the second click resumes the same song.
		player.findViewById(R.id.btn_imusic_play).performClick();
		assertEquals("101", player.getPausedId());
		assertNull(shadowOf(nm).getNotification(1));
		assertEquals(0, ((ImageButton) player.findViewById(R.id.btn_imusic_play)).getDrawable().getLevel());
		player.findViewById(R.id.btn_imusic_play).performClick();
		assertEquals("101", player.getPlayingId());

		player.findViewById(R.id.btn_imusic_next).performClick();
		passTime(200);
		assertEquals("102", player.getPlayingId());
		// With two favourites, next from 102 wraps back to the first entry, 101.
		player.findViewById(R.id.btn_imusic_next).performClick();
		passTime(200);
		assertEquals("101", player.getPlayingId());
		player.stopMusic();
		assertFalse(player.isPlaying());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void seekStopsAtTheBufferedPartAndAlbumArtTurns() throws Exception {
		favourites(sunny());
		open(new Intent().putExtra("actionFlag", 0));
		passTime(700);
		// buffer is static and read as a percentage of the seek bar's max of 10000, so 50 allows
		// seeking to at most 5000.
		MusicPlayer.buffer = 50;
		SeekBar seek = (SeekBar) player.findViewById(R.id.progressBar);
		assertEquals(10000, seek.getMax());
		seek.setProgress(9000);
		// Calling the listener directly stands for the user lifting a finger; the asked-for 9000
		// lies past the buffered 5000 and is clamped to 5000.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(5000, seek.getProgress());
		// The seek is posted, so the main looper must run before the position is read.
		ShadowLooper.idleMainLooper();
		assertEquals(5000, MusicPlayer.getCurrentPosition());

		passTime(600);
		ImageView album = (ImageView) player.findViewById(R.id.music_image);
		// The album art is expected at the width CommUtils.dip2px gives for 145.
		assertEquals(CommUtils.dip2px(app(), 145), ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth());
		assertTrue(album.getAnimation() instanceof Rotate3d);

		// The thread that fetches the art ends with the screen
		Field field = MusicPlayer.class.getDeclaredField("imageThread");
		// imageThread is private, so reflection is the only way to reach it here; finishing the
		// screen must let it end within the one-second join.
		field.setAccessible(true);
		Thread images = (Thread) field.get(player);
		player.finish();
		images.join(1000);
		assertFalse(images.isAlive());
	}

	@Test
	public void aPausedRefreshThreadEndsWhenStopped() throws Exception {
		// work does nothing, so the test only exercises the pause and stop handling of CommThread.
		CommThread progress = new CommThread("UpdateProgress") {
			@Override
			public void work() {
			}
		};
		Thread thread = new Thread(progress);
		thread.start();
		progress.pauseThread();
		// The sleep gives the thread time to reach its paused state before stopThread, so a paused
		// thread must still wake and exit.
		Thread.sleep(100);
		progress.stopThread();
		thread.join(1000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void aFailingSongSkipsUntilTheWholeListFailed() throws Exception {
		MusicBean broken = song("104", "断线", "无名", "");
		broken.setMusicUrl(BASE + "audio/missing.wav");
		// ShadowMediaPlayer now throws whenever this URL is set as a data source, which is how the
		// song is made to fail.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getMusicUrl()), new IOException("404"));
		favourites(broken, sunny());
		open(new Intent().putExtra("actionFlag", 0));
		// With a playable song after it, the toast invites the next song and playback moves on to
		// 101.
		assertTrue(ShadowToast.showedToast("亲,断线:暂不能播放哦,听听下一首吧."));
		assertEquals("101", player.getPlayingId());
		player.stopMusic();

		MusicBean lost = song("105", "失联", "无名", "");
		// Sharing the failing URL means every entry of the second list fails.
		lost.setMusicUrl(broken.getMusicUrl());
		// Clears the earlier list so the second run holds only the two failing songs.
		XMLUtils.delAll(app(), "favorite.xml");
		favourites(broken, lost);
		open(new Intent().putExtra("actionFlag", 0));
		// Once every song in the list has failed, the toast drops the next-song suffix and nothing
		// plays.
		assertTrue(ShadowToast.showedToast("亲,失联:暂不能播放哦."));
		assertFalse(player.isPlaying());
	}

	@Test
	public void onlineListFetchesEachSongFromTheBackend() throws Exception {
		// selectedId 103 makes playback start at the second id rather than the first; playlisttype
		// 1 decides that the list button leads back to IMusic.
		Intent list = new Intent().putExtra("actionFlag", 2).putExtra("idList", "101,103").putExtra("selectedId", "103")
				.putExtra("listUrl", BASE + "imusic/list.html").putExtra("playlisttype", 1);
		open(list);
		passTime(500);
		assertEquals("103", player.getPlayingId());
		assertEquals("夜行列车 - 南风乐队(来自互联网)", text(R.id.title_text));
		// The lyric area is hidden while 103 plays and shown again once next reaches 101.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.MusicWords).getVisibility());
		player.onListClick(null);
		Intent back = shadowOf(player).getNextStartedActivity();
		assertEquals(IMusic.class.getName(), back.getComponent().getClassName());
		assertEquals(BASE + "imusic/list.html", back.getStringExtra("url"));
		assertEquals(2, back.getIntExtra("actionFlag", 0));

		player.findViewById(R.id.btn_imusic_next).performClick();
		passTime(700);
		assertEquals("101", player.getPlayingId());
		assertEquals(View.VISIBLE, player.findViewById(R.id.MusicWords).getVisibility());
		player.stopMusic();

		// An id the backend does not know makes the screen show the error toast and finish.
		open(new Intent().putExtra("actionFlag", 2).putExtra("idList", "999").putExtra("selectedId", "999"));
		passTime(500);
		assertTrue(ShadowToast.showedToast("获取歌曲信息有误，请您稍后重试或换一首歌曲！"));
		assertTrue(player.isFinishing());

		// A song without an id
		ShadowToast.reset();
		// The leading comma yields an empty first id, and the empty selectedId picks it, giving
		// the same error as an unknown id.
		open(new Intent().putExtra("actionFlag", 2).putExtra("idList", ",101").putExtra("selectedId", ""));
		passTime(500);
		assertTrue(ShadowToast.showedToast("获取歌曲信息有误，请您稍后重试或换一首歌曲！"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void favouriteToggleAddsAndRemovesThenPlaysTheNext() throws Exception {
		MusicBean night = song("103", "夜行列车", "南风乐队", "");
		// With actionFlag 1 the song comes from the musicBean extra, so the favourite toggle adds
		// it to favorite.xml.
		open(new Intent().putExtra("actionFlag", 1).putExtra("pos", "0").putExtra("musicBean", night));
		player.doFavClick(null);
		assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(XMLUtils.getItemByName(app(), "夜行列车", "favorite.xml"));
		player.stopMusic();

		favourites(sunny(), letter());
		open(new Intent().putExtra("actionFlag", 0));
		assertEquals("101", player.getPlayingId());
		// From the favourites list the same toggle removes the playing song, and after passTime
		// the next entry, 102, plays.
		player.doFavClick(null);
		assertEquals("已从收藏夹删除！", ShadowToast.getTextOfLatestToast());
		assertNull(XMLUtils.getItemByName(app(), "晴天的路", "favorite.xml"));
		passTime(200);
		assertEquals("102", player.getPlayingId());
	}

	@Test
	public void shareAndOrderButtonsNeedATokenAndWaitForTheBuffer() throws Exception {
		favourites(sunny());
		// Built without open, so no time has passed and the song is still buffering; the weibo
		// button then only toasts and starts nothing.
		player = Robolectric.buildActivity(MusicPlayer.class, new Intent().putExtra("actionFlag", 0)).setup().get();
		player.findViewById(R.id.btn_player_weibo).performClick();
		assertEquals("正在缓冲,请稍等.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(player).getNextStartedActivity());
		passTime(200);

		// Without a stored token both buttons send the user to Weibo to log in, with actionType 1
		// for sharing and 2 for ordering a song.
		player.findViewById(R.id.btn_player_weibo).performClick();
		Intent login = shadowOf(player).getNextStartedActivity();
		assertEquals(Weibo.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("actionType", 0));
		player.findViewById(R.id.btn_order_song).performClick();
		assertEquals(2, shadowOf(player).getNextStartedActivity().getIntExtra("actionType", 0));

		CommUtils.putPreferences(app(), "sinaWeiboTokenKey", "token1");
		player.findViewById(R.id.btn_player_weibo).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareMusic.class.getName(), share.getComponent().getClassName());
		assertEquals("action_share", share.getStringExtra("actionType"));
		// The share text is a query string carrying the token, the song name and the audio link,
		// with an empty payUrl.
		assertEquals("sinaWeiboTokenKey=token1&songName=晴天的路&songLink=" + Device.AUDIO + "&payUrl=", share.getStringExtra("text"));
		player.findViewById(R.id.btn_order_song).performClick();
		assertEquals("action_order_song", shadowOf(player).getNextStartedActivity().getStringExtra("actionType"));
		// A stored token also starts the friends fetch; this waits up to 100 steps of 100 for the
		// data to stop being outdated, then 500 more for the write, and expects the 105 friends
		// the backend serves.
		for (int i = 0; i < 100 && CommUtils.weiboDataOutdate(app()); i++) {
			passTime(100);
		}
		passTime(500);
		assertEquals(105, DbHelper.getInstance(app()).select("friends").getCount());
	}

	@Test
	public void listButtonGoesBackToTheFavouritesOrTheSearch() throws Exception {
		favourites(sunny());
		open(new Intent().putExtra("actionFlag", 0));
		// Without a playlisttype extra the list button leads back to Favorite; playlisttype 2
		// leads to Search with the list URL.
		player.onListClick(null);
		assertEquals(Favorite.class.getName(), started(player));
		player.stopMusic();

		open(new Intent().putExtra("actionFlag", 2).putExtra("idList", "102").putExtra("selectedId", "102")
				.putExtra("listUrl", BASE + "search/list.html").putExtra("playlisttype", 2));
		player.onListClick(null);
		Intent search = shadowOf(player).getNextStartedActivity();
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals(BASE + "search/list.html", search.getStringExtra("url"));
	}
}
