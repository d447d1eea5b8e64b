/*
 * Tests for the jobs that make HTTP calls to the Backend on port 8086: the version check in Main,
 * the Downloader, the song-order badge and the friends fetch behind the weibo login. The work runs
 * on background threads and reports through the main looper, so await polls a condition while
 * idling that looper. Main.isVerChked is set before each test, and main() clears it so only
 * screens built through main() run the version check. Tests that need another answer stop the
 * backend and put their own server or data directory on the same port.
 */
package cn.obvanex.m.imusicshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obvanex.m.imusicshare.Downloader;
import cn.obvanex.m.imusicshare.Main;
import cn.obvanex.m.imusicshare.R;
import cn.obvanex.m.imusicshare.SongOrder;
import cn.obvanex.m.imusicshare.Weibo;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.DbHelper;
import cn.obvanex.m.imusicshare.util.Friend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.Backend;

/** The jobs that talk to the backend, against the stand-in server on its own data. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
	/**
	 * The same host and port the backend listens on.
	 */
	static final String BASE = "http://127.0.0.1:8086/";

	Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Serves files from the backend data directory for the requests the app makes.
		backend = new Backend(8086, new File("stubs/backend/data"));
		backend.start();
		// Set so activities built directly skip the version check; main() clears it when a test
		// wants the check.
		Main.isVerChked = true;
	}

	@After
	public void stopBackend() {
		// Frees port 8086 so the next test can bind it again.
		backend.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds; idling each round lets results posted to
		// the main thread take effect.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	static WebViewActivity.ActionBarHelper helper(WebViewActivity screen) {
		// The WebView shadow keeps each javascript interface by name; the screens register theirs
		// as actionHelper.
		return (WebViewActivity.ActionBarHelper) shadowOf((WebView) screen.findViewById(R.id.web_view)).getJavascriptInterface("actionHelper");
	}

	/** Waits until the fetch of friends and followers has ended and closed the database. */
	static void awaitFetch(final WebViewActivity.ActionBarHelper helper) throws InterruptedException {
		// Polls with a followers query at cursor -1; while the fetch runs the answer is the string
		// isFetching instead of JSON.
		await(() -> !"isFetching".equals(helper.searchFriend("followers", "", -1)));
		Thread.sleep(200);
	}

	static Main main() {
		// Cleared so this Main runs its version check against whatever answers on the port.
		Main.isVerChked = false;
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void newerVersionOffersTheUpdateDownloadOnceTheServerAnswers() throws Exception {
		// The server holds its answer until Main has started
		backend.stop();
		final CountDownLatch started = new CountDownLatch(1);
		// Bound to the loopback address on the same port, with a backlog of one, since only a
		// single request is expected.
		final ServerSocket server = new ServerSocket(8086, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket client = server.accept()) {
				// The reply waits on the latch, so it arrives only after main() has returned from
				// setup.
				started.await();
				byte[] body = Files.readAllBytes(new File("stubs/backend/data/update/ver.json").toPath());
				// A minimal HTTP/1.1 response: status line, Content-Length and the blank line,
				// then the stored ver.json body.
				client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				client.getOutputStream().write(body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		Main main = main();
		started.countDown();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.close();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the version from ver.json; its positive button opens Downloader on the
		// apk under update/ and finishes Main.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本:1.1.717"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Downloader.class.getName(), download.getComponent().getClassName());
		assertEquals(BASE + "update/imusicshare.apk", download.getStringExtra("url"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void sameVersionOrADownServerOffersNothing() throws Exception {
		backend.stop();
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "update").mkdir();
		// A verCode of 716 is the case the test expects to offer no update.
		Files.write(new File(data, "update/ver.json").toPath(), Collections.singletonList("[{\"verCode\":\"716\",\"verName\":\"1.0\",\"apkname\":\"a.apk\"}]"));
		backend = new Backend(8086, data);
		backend.start();
		main();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With nothing on the port the check fails quietly: no dialog, and Main keeps running.
		backend.stop();
		Main main = main();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(main.isFinishing());
	}

	@Test
	public void downloaderSavesAudioAndInstallsAnApk() throws Exception {
		Intent audio = new Intent().putExtra("url", BASE + "audio/song1.wav").putExtra("mimeType", "audio/wav");
		final Downloader song = Robolectric.buildActivity(Downloader.class, audio).setup().get();
		// The description shows the file name taken from the URL.
		assertEquals("song1.wav", ((TextView) song.findViewById(R.id.description)).getText().toString());
		// Downloading starts only after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> song.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
		File saved = new File(Environment.getExternalStorageDirectory(), "imusic/song1.wav");
		// The saved file matches the served file in length, the bar's progress counts bytes, and
		// the title reads the full percentage.
		assertEquals(new File("stubs/backend/data/audio/song1.wav").length(), saved.length());
		assertEquals(saved.length(), ((ProgressBar) song.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("下载进度:100%", ((TextView) song.findViewById(R.id.title)).getText().toString());

		Intent apk = new Intent().putExtra("url", BASE + "update/imusicshare.apk").putExtra("mimeType", "application/vnd.android.package-archive");
		final Downloader update = Robolectric.buildActivity(Downloader.class, apk).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// An apk ends by finishing the screen and starting an ACTION_VIEW install intent for the
		// saved file under imusic.
		await(update::isFinishing);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/imusic/imusicshare.apk"));

		// An address that names no file gives the download a made-up name
		HttpURLConnection connection = (HttpURLConnection) new URL(BASE).openConnection();
		connection.connect();
		assertTrue(CommUtils.getFileName(connection, BASE).endsWith(".tmp"));
	}

	@Test
	public void downloaderToastsARefusedConnection() throws Exception {
		// With the server down the connection is refused; the screen toasts connection_err and
		// finishes.
		backend.stop();
		Intent audio = new Intent().putExtra("url", BASE + "audio/song1.wav").putExtra("mimeType", "audio/wav");
		final Downloader song = Robolectric.buildActivity(Downloader.class, audio).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> app().getString(R.string.connection_err).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(song.isFinishing());
	}

	@Test
	public void songOrderBadgeShowsTheServersCount() throws Exception {
		final TextView badge = (TextView) main().findViewById(R.id.song_num);
		// No stored token, so the badge stays hidden.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		CommUtils.putPreferences(app(), "sinaWeiboTokenKey", "token1");
		final TextView counted = (TextView) main().findViewById(R.id.song_num);
		await(() -> counted.getVisibility() == View.VISIBLE);
		// With token1 the badge shows the count the server returns, 3.
		assertEquals("3", counted.getText().toString());

		// A token the server does not know leaves the badge hidden after half a second.
		CommUtils.putPreferences(app(), "sinaWeiboTokenKey", "unknown");
		Main main = main();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.song_num).getVisibility());
	}

	@Test
	public void weiboLoginFetchesEveryPageOfFriendsAndSearchPagesThem() throws Exception {
		main();
		Friend old = new Friend();
		old.setUsername("旧好友");
		// A friend stored before login must be gone once the fetch has rewritten the table.
		DbHelper.getInstance(app()).insert("friends", Collections.singletonList(old));
		Weibo weibo = Robolectric.buildActivity(Weibo.class).setup().get();
		WebViewActivity.ActionBarHelper helper = helper(weibo);
		// The login stores the token at once and starts the fetch, so an immediate query answers
		// isFetching.
		helper.doWeiboLogin("token1", 0);
		assertEquals("token1", CommUtils.getPreferences(app(), "sinaWeiboTokenKey"));
		assertEquals("isFetching", helper.searchFriend("friends", "", -1));
		awaitFetch(helper);
		assertFalse(CommUtils.weiboDataOutdate(app()));

		// Cursor -1 asks for the first page: 100 friends, with cursor 100 pointing at the next;
		// the second page holds the remaining 5 and cursor 0 marks the end, 105 in all.
		JSONObject first = new JSONObject(helper.searchFriend("friends", "", -1));
		assertEquals(100, first.getJSONArray("list").length());
		assertEquals("好友001", first.getJSONArray("list").getJSONObject(0).getString("username"));
		assertEquals(100, first.getInt("cursor"));
		JSONObject rest = new JSONObject(helper.searchFriend("friends", "", 100));
		assertEquals(5, rest.getJSONArray("list").length());
		assertEquals(0, rest.getInt("cursor"));
		assertEquals(0, new JSONObject(helper.searchFriend("friends", "旧好友", -1)).getJSONArray("list").length());
		// The keyword narrows the list, here to 25 followers.
		assertEquals(25, new JSONObject(helper.searchFriend("followers", "粉丝", -1)).getJSONArray("list").length());

		// A later version of the database starts with empty tables
		DbHelper upgraded = new DbHelper(app(), "iMusicShare_db", null, 2);
		upgraded.insert("friends", Collections.singletonList(old));
		// One row after one insert shows the rows already there were dropped when version 2 opened
		// the database.
		assertEquals(1, upgraded.select("friends").getCount());
		upgraded.close();
	}

	@Test
	public void songOrderButtonRefetchesFriendsOnANewDay() throws Exception {
		CommUtils.putPreferences(app(), "sinaWeiboTokenKey", "token1");
		Time time = new Time();
		time.setToNow();
		// Stores yesterday's day of the year, or 1 when today is day 0, so the data counts as
		// outdated; on day 40 the stored value is 39.
		CommUtils.putPreferences(app(), "sinaWeiboToken_timestamp2", Long.toString(time.yearDay == 0 ? 1 : time.yearDay - 1));
		Main main = main();
		// The button starts SongOrder; once the fetch awaited through a SongOrder screen's helper
		// ends, the table holds the 105 friends again.
		main.findViewById(R.id.songOrder).performClick();
		assertEquals(SongOrder.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		awaitFetch(helper(Robolectric.buildActivity(SongOrder.class).setup().get()));
		assertEquals(105, DbHelper.getInstance(app()).select("friends").getCount());
		assertFalse(CommUtils.weiboDataOutdate(app()));
	}
}
