package cn.obvanex.m.imusicshare;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import server.Backend;

/** The device's and the network's part in the player's tests: the backend, an SD card, audio that plays. */
public class Device {
	public static final String BASE = "http://127.0.0.1:8086/";
	public static final String AUDIO = BASE + "audio/song1.wav";

	/** Starts the backend on its data, puts in an empty SD card and lets the song's audio play for 10 s. */
	public static Backend start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(new File(Constants.MUSIC_HOME));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(10000, 100));
		Main.isVerChked = true;
		Backend backend = new Backend(8086, new File("stubs/backend/data"));
		backend.start();
		return backend;
	}

	/** A song as the pages and the backend give it. */
	public static MusicBean song(String id, String name, String singer, String lyric) {
		MusicBean song = new MusicBean();
		song.setId(id);
		song.setMusicName(name);
		song.setSinger(singer);
		song.setCatalog("imusic");
		song.setMusicUrl(AUDIO);
		song.setBgImageUrl(BASE + "img/album1.png");
		song.setMusicWordsUrl(lyric);
		return song;
	}

	/** Lets ms of time pass, for the player's clock and for the threads in the background. */
	public static void passTime(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
