/*
 * Plays one streamed track at a time through a single static MediaPlayer, driven by start intents
 * that carry musicUrl, musicName and selectorId extras. onStart either resumes a manually paused
 * player or reloads the URL through PlayMusic. PlayMusic resets the player, prepares it
 * asynchronously and registers listeners that start playback, update timeRemaining, broadcast
 * state changes and manage the ongoing notification. The static pause, start and stop helpers
 * reach the notification through getService(). The manual, player and call pause flags decide what
 * a later onStart or call end does. Each state change goes out as a "music_state_changed"
 * broadcast tagged with the current selectorId.
 */
package cn.obvanex.m.imusicshare.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.R;

import java.util.ArrayList;

public class MusicService extends Service {
	
	/**
	 * Set by a user pause and cleared by a call pause or a new track. It decides whether onStart
	 * resumes and whether call end resumes.
	 */
	public static boolean bManulPaused = false;
	
	/**
	 * Set, together with bManulPaused, only by PlayerPauseMusic.
	 */
	public static boolean bPlayerPaused = false;

	/** Set when a call pauses the stream; only then does the call's end resume it. */
	private static boolean bCallPaused = false;

	/**
	 * Shared by every static helper. It is null until getMediaPlayerInstance creates it, and set
	 * back to null after release in onDestroy, StopMusic or a failed PlayMusic.
	 */
	private static MediaPlayer player = null;

	/**
	 * The most recently constructed instance, which the static helpers use to reach the
	 * notification methods.
	 */
	private static MusicService musicService;

	private NotificationManager mNotificationManager;

	private static String musicUrl = "";

	private static String musicName = "";

	public static String selectorId = "";

	/**
	 * Milliseconds left in the track: -1 after an error or failure, 0 after completion, otherwise
	 * the full duration at prepare time or the value last computed by getTimeRemaining.
	 */
	private static int timeRemaining = -1;

	/**
	 * True when the latest intent carried a selectorId that differs from the stored one, so a
	 * manually paused player reloads instead of resuming.
	 */
	private boolean needRestart = false;

	public static ArrayList<String> musicList;

	boolean isConnected = false;

	private Notification notification;

	Service context = this;

	public MusicService() {
		musicService = this;
	}

	/**
	 * Falls back to constructing an instance when none has been created yet.
	 */
	public static MusicService getService() {
		if (musicService == null) {
			musicService = new MusicService();
		}
		return musicService;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two players.
	 */
	public static synchronized MediaPlayer getMediaPlayerInstance() {
		if (player == null)
			player = new MediaPlayer();
		return player;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			if (intent.hasExtra("musicUrl")) {
				musicUrl = intent.getExtras().getString("musicUrl");
			}
			if (intent.hasExtra("musicName")) {
				musicName = intent.getExtras().getString("musicName");
			}
			if (intent.hasExtra("selectorId")) {
				// Example: if "a" is stored, an intent with "a" keeps needRestart false and
				// resumes; an intent with "b" stores "b" and sets needRestart true.
				if (selectorId.equals(intent.getExtras().getString("selectorId"))) {
					needRestart = false;
				} else {
					selectorId = intent.getExtras().getString("selectorId");
					needRestart = true;
				}
			}
			if (bManulPaused && player != null){
				// A different selection clears both flags and reloads musicUrl rather than
				// resuming the old stream.
				if (needRestart){
					needRestart = false;
					bManulPaused = false;
					PlayMusic();
				}
				else{
					start();
					bManulPaused = false;
				}
			}
			else {
				// Anything other than a manually paused player reloads musicUrl from the
				// start.
				needRestart = false;
				PlayMusic();				
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops only while playing, but releases the player in every case.
		if (player != null) {
			if (isPlaying())
				stop();
			player.release();
			player = null;
		}
		cancelNotification();
	}

	/**
	 * Requires a non-null player; pauseMusic and the other wrappers check this before calling.
	 */
	public static void pause() {
		player.pause();
		getService().cancelNotification();
	}

	/**
	 * Resumes the stream, calls CloudPauseMusic on the MusicPlayer singleton and posts the ongoing
	 * notification.
	 */
	public static void start() {
		player.start();
		MusicPlayer.getInstance().CloudPauseMusic();
		getService().createNotification();
	}

	public static void stop() {
		player.stop();
		getService().cancelNotification();
	}

	/**
	 * This and the next two senders differ only in music_play_state: music_start, music_stop or
	 * music_buffer.
	 */
	public void sendMusicStartedBroadcast() {
		Intent it = new Intent();
		it.setAction("music_state_changed");
		it.putExtra("actionFlag", "music_service");
		it.putExtra("selectorId", selectorId);
		it.putExtra("music_play_state", "music_start");
		sendBroadcast(it);
	}

	public void sendMusicStoppedBroadcast() {
		Intent it = new Intent();
		it.setAction("music_state_changed");
		it.putExtra("actionFlag", "music_service");
		it.putExtra("selectorId", selectorId);
		it.putExtra("music_play_state", "music_stop");
		sendBroadcast(it);
	}

	public void sendMusicBufferBroadcast() {
		Intent it = new Intent();
		it.setAction("music_state_changed");
		it.putExtra("actionFlag", "music_service");
		it.putExtra("selectorId", selectorId);
		it.putExtra("music_play_state", "music_buffer");
		sendBroadcast(it);
	}

	/**
	 * 音乐播放
	 */
	private void PlayMusic() {
		try {
			// The buffer state goes out first so receivers can show loading while preparation
			// runs.
			sendMusicBufferBroadcast();
			player = MusicService.getMediaPlayerInstance();
			// reset puts the shared player back to idle, which setDataSource requires when a
			// previous track was loaded.
			player.reset();
			player.setDataSource(musicUrl);
			player.prepareAsync();
			// 播放音乐事件
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					MusicService.start();
					// Starts the countdown at the full duration in milliseconds.
					timeRemaining = player.getDuration();
					sendMusicStartedBroadcast();
				}
			});
			// 播放完毕事件
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					timeRemaining = 0;
					MusicService.StopMusic();
					sendMusicStoppedBroadcast();
					cancelNotification();
				}
			});
			// 播放异常事件
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Toast.makeText(context, "播放出现错误", Toast.LENGTH_LONG).show();
					sendMusicStoppedBroadcast();
					cancelNotification();
					timeRemaining = -1;
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
		} catch (Exception ex) {
			sendMusicStoppedBroadcast();
			cancelNotification();
			timeRemaining = -1;
			// The player is released and nulled, so the next getMediaPlayerInstance builds a fresh
			// one.
			player.release();
			player = null;
			Toast.makeText(context, "播放音乐异常", Toast.LENGTH_LONG).show();
		}
	}

	public static void StopMusic() {
		// Acts only while playing; a paused player is kept.
		if (player != null && isPlaying()) {
			stop();
			player.release();
			player = null;
		}
	}

	public static void pauseMusic() {
		if (player != null && isPlaying()) {
			// 手动暂停
			bManulPaused = true;	
			pause();
		}
	}
	
	public static void PlayerPauseMusic(){
		if (player != null && isPlaying()) {
			// 手动暂停
			bManulPaused = true;
			bPlayerPaused = true;	
			pause();
		}
	}

	/**
	 * A call pause clears the manual flag and sets bCallPaused, which makes callRestartMusic
	 * resume later.
	 */
	public static void callPauseMusic() {
		if (player != null && isPlaying()) {
			// 来电暂停，不算手动暂停
			bManulPaused = false;
			bCallPaused = true;
			pause();
		}
	}

	public static void callRestartMusic() {
		// 仅恢复来电暂停且非手动暂停的播放
		if (player != null && bCallPaused && bManulPaused == false) {
			bCallPaused = false;
			start();
		}
	}

	public static int getTimeRemaining() {
		// Refreshes only while playing; otherwise the stored value is returned. Example: duration
		// 200000 and position 50000 give 150000, and negative results clamp to 0.
		if (player != null && isPlaying()) {
			timeRemaining = player.getDuration() - player.getCurrentPosition();
			if (timeRemaining < 0) {
				timeRemaining = 0;
			}
		}
		return timeRemaining;
	}

	public static boolean isPlaying() {
		boolean bPlaying = false;
		if (player != null) {
			try {
				bPlaying = player.isPlaying();
			} catch (IllegalStateException ex) {
				bPlaying = false;
				ex.printStackTrace();
			}
		}
		return bPlaying;
	}

	public static String getPlayingId() {
		String retString = "";
		// Returns an empty string whenever nothing is playing.
		if (isPlaying())
			retString = selectorId;
		return retString;
	}

	private void createNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		// The manager is stored here, so cancelNotification does nothing until the first
		// notification has been posted.
		mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.icon_task;
		CharSequence tickerText = "在线音乐播放";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the notification from being swiped away. The fixed ID makes each
		// call replace the previous notification.
		notification.flags = Notification.FLAG_NO_CLEAR;
		Context context = getApplicationContext();
		CharSequence contentTitle = getResources().getString(R.string.music_cloud);
		CharSequence contentText = "正在播放:" + musicName;
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(Constants.NOTIFI_ID_MUSICCLOUD, notification);
	}

	private void cancelNotification() {
		if (mNotificationManager != null)
			mNotificationManager.cancel(Constants.NOTIFI_ID_MUSICCLOUD);
	}
}
