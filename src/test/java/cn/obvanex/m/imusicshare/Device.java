/*
 * A JUnit rule and static helpers shared by the player's tests. start empties the SD card's music
 * folder, registers the song's audio with the media player shadow, starts the local backend and
 * builds Main; stop stops both players and the backend. passTime advances real time and looper
 * time together, so background threads and the main thread both make progress. call sets a phone
 * state and broadcasts it.
 */
package cn.obvanex.m.imusicshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.obvanex.m.imusicshare.service.MusicService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The device's and the network's part in the player's tests: the backend, an SD card, audio that
 * plays. As a rule, it starts them before each test and stops both players and the backend after.
 */
public class Device extends ExternalResource {
	/**
	 * The backend is started on port 8086 below, so the two must match; every address used in
	 * tests is built from this.
	 */
	public static final String BASE = "http://127.0.0.1:8086/";
	public static final String AUDIO = BASE + "audio/song1.wav";

	private Backend backend;

	@Override
	protected void before() throws IOException {
		backend = start();
	}

	@Override
	protected void after() {
		stop(backend);
	}

	/**
	 * Starts the backend on its data, puts in an empty SD card, lets the song's audio play for 10 s
	 * and starts the app's Main. As on a device, a media player called in a state that doesn't
	 * allow the call goes into its error state.
	 */
	public static Backend start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the app's music folder gives each test an empty SD card.
		delete(new File(Constants.MUSIC_HOME));
		// This address plays for 10000 ms after a 100 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(10000, 100));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Main.isVerChked = true;
		Backend backend = new Backend(8086, new File("stubs/backend/data"));
		backend.start();
		// Main is built last, after the backend is serving.
		Robolectric.buildActivity(Main.class).setup();
		return backend;
	}

	/** Stops both players and the backend. */
	public static void stop(Backend backend) {
		// Both players are stopped, since a test may play through either, and the backend is
		// stopped last.
		MusicPlayer.getInstance().stopMusic();
		MusicService.StopMusic();
		backend.stop();
	}

	/** A song as the pages and the backend give it. */
	public static MusicBean song(String id, String name, String singer, String lyric) {
		MusicBean song = new MusicBean();
		song.setId(id);
		song.setMusicName(name);
		song.setSinger(singer);
		// Every song points at the same audio and album image on the backend, whatever its id.
		song.setCatalog("imusic");
		song.setMusicUrl(AUDIO);
		song.setBgImageUrl(BASE + "img/album1.png");
		song.setMusicWordsUrl(lyric);
		return song;
	}

	/** Lets ms of time pass, for the player's clock and for the threads in the background. */
	public static void passTime(long ms) throws InterruptedException {
		// Steps are 100 ms each, so ms 250 runs three steps, 300 ms in all, because the loop
		// rounds up.
		for (long t = 0; t < ms; t += 100) {
			// The real sleep gives other threads, such as loads from the backend, time to run
			// while the looper clock moves forward.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The phone sets its call state, then tells the apps by the broadcast action. */
	public static void call(int state, String action) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		// The broadcast comes after the state is set, so receivers that read the TelephonyManager
		// see the new state; idling the looper runs them.
		app.sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	static void delete(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; the
		// result of delete is ignored, so a missing folder does no harm.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
