/*
 * An Android activity that plays one song at a time through a single static MediaPlayer, taking
 * songs either from favorites stored in "favorite.xml" or from a list of ids whose details are
 * fetched as JSON. doPlayMusic reads the launching intent's actionFlag and either keeps the
 * current playback, plays a given bean, or starts a PlayTask that fetches song data off the UI
 * thread before playMusic resets the player and prepares it asynchronously. Prepared, completion
 * and error callbacks then start playback, advance the track or stop. Two CommThread workers,
 * started, paused and resumed through updateHandler message codes, refresh the seek bar and the
 * lyric view. start, pause and stop flip the static isPaused and isStoped flags, send a
 * "music_state_changed" broadcast, and post or cancel the ongoing notification.
 */
package cn.obvanex.m.imusicshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvanex.m.imusicshare.lyric.LyricView;
import cn.obvanex.m.imusicshare.service.MusicService;
import cn.obvanex.m.imusicshare.ui.TitleBarableActivity;
import cn.obvanex.m.imusicshare.ui.WebViewActivity;
import cn.obvanex.m.imusicshare.util.ApnUtil;
import cn.obvanex.m.imusicshare.util.CommThread;
import cn.obvanex.m.imusicshare.util.CommUtils;
import cn.obvanex.m.imusicshare.util.ImageUtil;
import cn.obvanex.m.imusicshare.util.Rotate3d;
import cn.obvanex.m.imusicshare.util.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐播放器
 */
public class MusicPlayer extends TitleBarableActivity {

	/** 当前对象 */
	private static MusicPlayer musicPlayer;
	/** 日志标志 */
	public static String TAG = "musicPlayer";
	/** 该屏幕KEY */
	public static String SCREEN_KEY = "musicPlayer";
	/** 播放器 */
	private static MediaPlayer player = new MediaPlayer();
	/** 主Context */
	private Context context = this;
	/** 当前播放歌曲的缓冲位置 */
	static int buffer;
	/** 当前播放歌曲的位置 */
	static int position;
	/** 当前播放歌曲的长度 */
	static int max;
	/** 当前播放的列表位置 */
	private static int mCurrent = 0;
	/** 当前播放列表的地址 */
	static String currentListUrl;

	/** 开始时间 */
	static TextView tvStartTime;
	/** 结束时间 */
	static TextView tvEndTime;
	/** 进度条 */
	private static SeekBar myProgressBar;
	/** 播放图标 */
	ImageButton musicPlay;
	/** 上一首 */
	ImageButton musicPrev;
	/** 下一首 */
	ImageButton musicNext;
	/** 收藏按钮 */
	ImageButton btnFav;
	/** 点歌按钮 */
	ImageButton btnDel;
	/** 微博分享按钮 */
	ImageButton btnWeibo;
	/** 是否暂停 */
	public static volatile boolean isPaused; // 暂停
	/** 是否停止 */
	public static volatile boolean isStoped; // 是否结束

	/** 正在初始化数据 */
	public static volatile boolean isBuffering = false;
	public static volatile boolean isContinu;
	/** 是否手动暂停 */
	public static boolean isManulPaused = false; 


	/** 播放音乐异步处理 */
	static PlayTask playTask = null;
	/** 专辑图片 */
	static Bitmap albumBit = null;
	/** 播放列表类型：0=收藏列表，1=网络列表，2=搜索列表 */
	private static int playListType = Constants.LIST_FAVORITE;
	/** 当前播放的Id列表 */
	static List<String> idList = new ArrayList<String>();
	/** 当前播放的Bean */
	private MusicBean selectedBean;
	/** 收藏夹列表 */
	private List<MusicBean> favoriteList;
	/** 是否所有歌曲都播放出错 */
	static boolean isAllMusicError = true;
	/**
	 * Set in nextMusic once totalPlayNum reaches the playlist size. Together with isAllMusicError
	 * it decides whether a playback error stops the music or skips to the next track.
	 */
	static boolean hasOneCircle = false;
	/**
	 * Counts the tracks tried since initErrorData, which starts it at 1 for the track being
	 * played.
	 */
	static int totalPlayNum = 0;

	/** 通知管理器 */
	public static NotificationManager mNotificationManager;
	/** 播放界面主体 */
	private ViewGroup mContainer;
	/** 音乐图标 */
	ImageView musicIcon;
	/** 标题 */
	TextView titleTv;
	/**  歌词 */
	static LyricView lyricView;
	/**  音乐名 */
	TextView tvPlayerTitle;
	/**  专辑封面 */
	ImageView albumImage;

	/**
	 * Application object holding the selected MusicBean. Broadcasts, PlayTask and fecthJsonData
	 * read or write the song through it.
	 */
	IMusicShareApplication musicApp;

	static Handler handler = new Handler();
	
	/**
	 * A null reference means that worker has not been started. stopUpdateThread nulls both, so the
	 * next resume message starts them again through codes 0 and 1.
	 */
	static UpdateLrcThread updateLrc = null;
	static UpdateProgress updateProgress = null;
	
	
	/**
	 * Message codes: 0 starts the lyric worker, 1 starts the progress worker, 2 pauses both, 3
	 * stops both, 4 resumes both. Code 4 queues 0 or 1 for any worker that is missing. Callers
	 * always go through these messages instead of touching the threads directly.
	 */
	static Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0: 
					// getInstance returns a single shared instance. Each code 0 message therefore
					// calls startThread and then runs that same Runnable object in a new Thread.
					updateLrc = UpdateLrcThread.getInstance();
					updateLrc.startThread();
					new Thread(updateLrc).start();
					break;
				case 1:
					// UpdateProgress keeps one eagerly created instance. It is started the same
					// way as the lyric worker.
					updateProgress = UpdateProgress.getInstance();
					updateProgress.startThread();
					new Thread(updateProgress).start();
					break;
				case 2:
					pauseUpdateThread();
					break;
				case 3:
					stopUpdateThread();
					break;
				case 4:
					resumeUpdateThread();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The lyric worker posts this after updateIndex. Because the redraw must happen on the UI
	 * thread, it hops to the current activity with runOnUiThread before invalidating the view.
	 */
	static Runnable mUpdateResults = new Runnable() {
		public void run() {
			MusicPlayer.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lyricView.invalidate(); // 更新歌词
				}
			});
		}
	};

	/**
	 * Registers the newest instance in the static field, so getInstance and the static workers
	 * reach the activity that was created last.
	 */
	public MusicPlayer() {
		// 设置对象
		musicPlayer = this;
	}

	/**
	 * Called by UpdateProgress.work about every 300 ms. It does nothing while stopped or paused.
	 * The position is read inside the UI runnable, and max is the duration recorded in onPrepared.
	 * For example, position 65000 shows as the formatted start time and the seek bar at 65000 of
	 * max.
	 */
	private static synchronized void updateProgress() {
		if (player != null && !isStoped && !isPaused) {
			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 设置时间
					position = getCurrentPosition();
					myProgressBar.setMax(max);
					myProgressBar.setProgress(position);
					tvStartTime.setText(CommUtils.format(position));
					tvEndTime.setText(CommUtils.format(max));
				}
			});
		}
	}

	/**
	 * Reports false when the player is null. It also reports false when the player throws
	 * IllegalStateException for its current state.
	 */
	public boolean isPlaying() {
		boolean ret = false;
		try {
			ret = player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Falls back to 0 when the player is null, rejects the call with IllegalStateException, or
	 * reports a negative position.
	 */
	public static int getCurrentPosition() {
		int ret = 0;
		if (player != null)
			try {
				ret = player.getCurrentPosition();
			} catch (IllegalStateException e) {
			}
		if (ret < 0) {
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Stops both workers, then drops the references so a later code 4 message creates and starts
	 * them afresh.
	 */
	public static void stopUpdateThread(){
		if(updateLrc != null){
			updateLrc.stopThread();
		}
		if(updateProgress != null){
			updateProgress.stopThread();
		}
		updateLrc = null;
		updateProgress = null;
	}
	
	/**
	 * Keeps the references, so resumeUpdateThread can wake the same workers later.
	 */
	public static void pauseUpdateThread(){
		if(updateLrc != null){
			updateLrc.pauseThread();
		}
		if(updateProgress != null){
			updateProgress.pauseThread();
		}
	}
	
	/**
	 * Wakes each existing worker. For any worker that is missing, it queues a start message (0 for
	 * lyrics, 1 for progress).
	 */
	public static void resumeUpdateThread(){
		if(updateLrc != null)
			updateLrc.wakeUpThread(); 
		else
			updateHandler.sendEmptyMessage(0);
		
		if(updateProgress != null)
			updateProgress.wakeUpThread();
		else 
			updateHandler.sendEmptyMessage(1);
	}

	
	/**
	 * 播放网络歌曲
	 */
	void playOnlineMusic(int current) {
		// current must be a valid index into idList. getPlayTask cancels any running task before
		// this new one fetches the song data for the id.
		String selectedId = idList.get(current);
		//加歌词进度条
		getPlayTask().execute(selectedId);
	}

	/**
	 * 根据意图播放音乐
	 */
	private void doPlayMusic() {

		// The extra defaults to 0. 0 keeps or restarts playback, 1 plays a given favorite, 2 plays
		// from an id list, and any other value plays favorites from the start.
		actionFlag = getIntent().getIntExtra("actionFlag", 0);

		switch (actionFlag) {
		case 0:
			btnDel.setClickable(true);
			btnFav.setClickable(true);
			btnWeibo.setClickable(true);
			
			// With actionFlag 0, playMusic sees an active player and takes its continue branch, so
			// the song keeps playing and only the views are refreshed.
			if (player != null && player.isPlaying()) {
				playMusic(musicApp.getSelectedMusic());
				musicPlay.setImageLevel(1);
			} else if (player != null && isPaused) {
				playMusic(musicApp.getSelectedMusic());
				musicPlay.setImageLevel(0);
			} else {
				// Nothing is playing or paused. setPlayListType resets mCurrent to 0, so
				// PlayMusicList starts at the first favorite.
				setPlayListType(Constants.LIST_FAVORITE);
				stopMusic();
				initErrorData();
				initFavoriteList();
				// 显示收藏歌曲
				PlayMusicList(favoriteList);
			}
			break;
		case 1:
			// This must come before mCurrent is read from the intent, because setPlayListType
			// resets mCurrent to 0.
			setPlayListType(Constants.LIST_FAVORITE);
			musicNext.setImageLevel(1);
			btnFav.setClickable(true);
			btnDel.setClickable(true);
			btnWeibo.setClickable(true);
			// 停止播放
			stopMusic();
			// 获取参数
			mCurrent = Integer.valueOf(getIntent().getStringExtra("pos"));
			musicBean =  (MusicBean)getIntent().getSerializableExtra("musicBean");
			musicApp.setSelectedMusic(musicBean); 
			initErrorData();
			// 播放指定歌曲
			playMusic(musicBean);
			break;
		case 2:
			currentListUrl = getIntent().getStringExtra("listUrl");
			// Splits the comma list into a fixed-size list. For example, "a,b,c" gives [a, b, c],
			// and selectedId "b" then gives mCurrent 1.
			idList = Arrays.asList(getIntent().getStringExtra("idList").split(
					","));
			String s = "";
			for (int i = 0; i < idList.size(); i++) {
				s = String.format("%s,%s", s, idList.get(i));
			}

			String selectedId = getIntent().getStringExtra("selectedId");

			// Falls back to the online list type when the intent has no "playlisttype" extra.
			int playListType = getIntent().getIntExtra("playlisttype", Constants.LIST_ONLINEMUSIC);
			setPlayListType(playListType);

			// This runs after setPlayListType zeroed mCurrent. An id missing from the list gives
			// -1, which the next nextMusic call turns into 0.
			mCurrent = idList.indexOf(selectedId);

			musicNext.setImageLevel(1);
			// The play button stays disabled until PlayTask's onPostExecute or onPrepared enables
			// it again.
			musicPlay.setClickable(false);
			// 停止有状态的歌曲
			stopMusic();
			initErrorData();
			// The song is played only after the background fetch succeeds. On failure,
			// onPostExecute finishes the activity.
			getPlayTask().execute(selectedId);
			break;
		default:
			// 停止播放
			stopMusic();
			setPlayListType(Constants.LIST_FAVORITE);
			initFavoriteList();
			initErrorData();
			// 默认显示收藏歌曲
			PlayMusicList(favoriteList);
		}
		
		Log.i(TAG, "taskId:" + getTaskId());
	}

	/**
	 * Resets error tracking for a new run: no song has prepared yet, no full circle is done, and
	 * the current track counts as the first.
	 */
	void initErrorData() {
		isAllMusicError = true;
		// 一圈播放
		hasOneCircle = false;
		// 播放歌曲的总数
		totalPlayNum = 1;
	}

	/**
	 * 设置播放类型
	 * 
	 * @param playListType
	 */
	public static void setPlayListType(int playListType) {
		// Every change of list type moves the position back to 0. Callers that need another index
		// set mCurrent afterwards.
		mCurrent = 0;
		MusicPlayer.playListType = playListType;
	}

	/**
	 * 取得播放类型
	 * 
	 * @return
	 */
	public static int getPlayListType() {
		return playListType;
	}

	/**
	 * 是否是播放收藏夹
	 * 
	 * @return
	 */
	public boolean isPlayFavorite() {
		return getPlayListType() == Constants.LIST_FAVORITE;
	}

	/**
	 * 显示收藏按钮
	 */
	void displayFavBtn() {
		// Looks up the current musicBean by name in favorite.xml, so songs that share a name share
		// the faved icon. musicBean must already be set.
		MusicBean temp = XMLUtils.getItemByName(context, musicBean.getMusicName(), "favorite.xml");
		if (temp != null)
			btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_title_faved));
		else
			btnFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_title_fav));
	}

	/**
	 * 取得当前播放歌曲的Id
	 * 
	 * @return
	 */
	public String getPlayingId() {
		// Returns "" unless the player is actually playing and the bean has an id.
		String id = "";
		if (isPlaying() && musicBean.getId() != null)
			id = musicBean.getId();
		return id;
	}

	/**
	 * 取得当前缓冲歌曲的Id
	 * 
	 * @return
	 */
	public String getBufferingId() {
		String id = "";
		// Returns the current bean's id only while a prepare is pending.
		if (isBuffering)
			id = musicBean.getId();
		return id;
	}

	/**
	 * 取得当前暂停的歌曲的Id
	 * 
	 * @return
	 */
	public String getPausedId() {
		String id = "";
		// Returns the id only for a paused, not stopped player that reports it is not playing.
		// Otherwise it returns "".
		if (player != null && !isPlaying() && isPaused && !isStoped && musicBean.getId() != null)
			id = musicBean.getId();
		return id;
	}

	/**
	 * 初始化收藏列表
	 */
	public void initFavoriteList() {
		// Re-reads the favorites file on every call, so the list reflects additions or removals
		// made elsewhere.
		favoriteList = XMLUtils.getList(context, "favorite.xml");

	}

	/**
	 * 初始化播放列表
	 */
	public void initPlayList() {
		if (isPlayFavorite())
			initFavoriteList();
	}

	/**
	 * 取得播放列表长度
	 * 
	 * @return
	 */
	public int getPlaylistSize() {
		// For favorites the size comes from a fresh read of the file. For the other list types it
		// comes from idList.
		return isPlayFavorite() ? getFavoritelistSize() : idList.size();
	}

	/**
	 * 收藏夹长度
	 * 
	 * @return
	 */
	public int getFavoritelistSize() {
		initFavoriteList();
		return favoriteList.size();
	}

	/**
	 * Created lazily in onPrepared, then reused for every later album image. finish stops it.
	 */
	private ImageThread imageThread;

	private String mediaName;
	
	private Notification notification;
	
	LinearLayout player_layout;
	
	/**
	 * Stops the image polling thread when the activity finishes. The static player and the update
	 * workers are left untouched.
	 */
	@Override
	public void finish() {
		super.finish();
		//关闭图片自动获取服务
		if(imageThread != null) imageThread.stopThread();
	}

	/**
	 * 取得播放任务
	 * 
	 * @return
	 */
	public PlayTask getPlayTask() {
		// Cancels any earlier task so that at most one fetch is pending. AsyncTask then skips
		// onPostExecute for the cancelled one. A new task is returned each time because an
		// AsyncTask can execute only once.
		if (playTask != null) {
			playTask.cancel(true);
		}
		playTask = new PlayTask();
		return playTask;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		savedState = savedInstanceState;
		super.onCreate(savedState);
		// Lets playMusic's continue branch copy the duration, lyrics and button state into the
		// newly inflated views once. playMusic clears the flag afterwards.
		isNewCreated = true;
		initScreen();
		setSearchVisibility();
		musicApp = (IMusicShareApplication)getApplication();
		btnFav = (ImageButton) findViewById(R.id.btn_player_fav);
		btnDel = (ImageButton) findViewById(R.id.btn_order_song);
		btnWeibo = (ImageButton) findViewById(R.id.btn_player_weibo);
		musicPlay = (ImageButton) findViewById(R.id.btn_imusic_play);
		musicNext = (ImageButton) findViewById(R.id.btn_imusic_next);
		myProgressBar = (SeekBar) findViewById(R.id.progressBar);
		musicIcon = (ImageView) findViewById(R.id.image_musicIcon);
		tvStartTime = (TextView) findViewById(R.id.startTime);
		tvEndTime = (TextView) findViewById(R.id.endTime);

		// Opens IMusic with musciSrc, the source index that displayMusicSrc chose from the song's
		// catalog.
		musicIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentImusic = new Intent();
				intentImusic.setClass(context, IMusic.class);
				intentImusic.putExtra("actionFlag", musciSrc);
				startActivity(intentImusic);
			}
		});

		// A single button toggles between resuming and pausing, depending on whether the player
		// reports playing.
		musicPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isPlaying())
					resumeMusic();
				else
					pauseMusic();
			}
		});
		
		musicNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextMusic();
			}
		});

		myProgressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						try {
							// A seek cannot go past the buffered part. buffer is a percent from
							// onBufferingUpdate and max is the duration in ms. For example, with
							// max 200000 and buffer 40 the limit is 80000, so a drag to 150000
							// lands at 80000.
							int stopPos = seekBar.getProgress();
							// 若该时间未加载则不给该时间点
							int curPos = stopPos > buffer * max / 100 ? buffer
									* max / 100 : stopPos;
							// 设置位置
							seekBar.setProgress(curPos);
							// If the player is null or in the wrong state, the exception is
							// printed and the seek is dropped.
							player.seekTo(curPos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
		
		player_layout = (LinearLayout)findViewById(R.id.layout_player);
		// Runs after every view is bound, because doPlayMusic and playMusic use the buttons, the
		// title and the seek bar.
		doPlayMusic();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so doPlayMusic reads the extras of the new request instead of
		// the original ones.
		setIntent(intent);
		doPlayMusic();
	}
	
	/**
	 * Holds the bundle from onCreate or the latest onSaveInstanceState. onRestoreInstanceState
	 * passes this bundle to super instead of its own argument.
	 */
	Bundle savedState;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		savedState = outState;
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedState);
	}

	private void initScreen() {
		setContentView(R.layout.activity_player);
		titleTv = (TextView) findViewById(R.id.title_text);
		titleTv.setText(R.string.player_title);
		// Stored in a static field so the static lyric worker and mUpdateResults can reach it.
		lyricView = (LyricView) findViewById(R.id.MusicWords);
		mContainer = (ViewGroup) findViewById(R.id.player_body);
		// 设置屏幕KEY值
		this.setScreenKey(SCREEN_KEY);
	}

	/**
	 * 获取MediaPlayer实例
	 * 
	 * @return
	 */
	public synchronized static MediaPlayer getMediaPlayerInstance() {
		// stopMusic releases and nulls the player, so the next call creates a fresh MediaPlayer
		// here.
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	/**
	 * 取得MusicPlayer实例
	 * 
	 * @return
	 */
	public synchronized static MusicPlayer getInstance() {
		// Returns the last constructed activity. If there is none, it constructs one with new,
		// which the constructor registers as well.
		if (musicPlayer == null) {
			musicPlayer = new MusicPlayer();
		}
		return musicPlayer;
	}

	/**
	 * 播放收藏列表
	 */
	private void PlayMusicList(List<MusicBean> musicList) {
		// An empty or null list shows a toast, finishes this screen and opens IMusic with
		// actionFlag 0. Otherwise the entry at mCurrent is played, so mCurrent must be within the
		// list.
		if (musicList == null || musicList.size() <= 0) {
			Toast.makeText(getBaseContext(), "播放列表为空，请添加歌曲到音乐收藏。",
					Toast.LENGTH_SHORT).show();
			finish();
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, IMusic.class);
			intent.putExtra("actionFlag", 0);
			startActivity(intent);
		} else {
			MusicBean music = musicList.get(mCurrent);
			musicApp.setSelectedMusic(music);
			playMusic(music);
		}
	}

	/**
	 * Read by playMusic: any value other than 0 makes it stop the active song instead of
	 * continuing it.
	 */
	int actionFlag;

	boolean isNewCreated = false;

	private int musciSrc = 0;

	/**
	 * The song shown on this screen. The favorite, share and id lookups all dereference it.
	 */
	MusicBean musicBean = null;
	
	/**
	 * 播放音乐
	 * @param music
	 */
	private void playMusic(MusicBean music) {
		// 是否继续当前的播放
		boolean bContinue = false;
		// Continuing applies only when a player is playing or paused and the request came with
		// actionFlag 0.
		if ((player != null && player.isPlaying())
				|| (player != null && isPaused)) {
			// 如果没有在播放列表中进行播放，则停止当前的播放，播放用户指定的对象
			if (actionFlag != 0) {
				stopMusic();
			} else {// 如果有在播放列表中进行播放，则保留进度条
				bContinue = true;
			}
		}

		// 当前列表播放
		musicApp.setSelectedMusic(music);
		// Updates the selected music first, so the buffering and start broadcasts carry this
		// song's id.
		musicBean = music;
		mediaName = music.getMusicName();
		final String singer = music.getSinger();
		final String mediaUrl = music.getMusicUrl();
		final String bgImageUrl = music.getBgImageUrl();
		final String musicLrcUrl = music.getMusicWordsUrl();

		// 显示收藏按钮状态
		displayFavBtn();

		// 显示音乐源状态
		displayMusicSrc(music);

		// A song without a name or URL cannot be prepared. Playback stops and a toast is shown,
		// which reads "null" when the name is missing.
		if (mediaName == null || mediaUrl == null) {
			// 缓冲状态
			isBuffering = false;
			// 停止音乐
			stopMusic();
			String info = "亲," + mediaName + ":暂不能播放哦,请稍后重试一下吧.";
			Toast.makeText(getBaseContext(), info, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		try {
			// Fresh start: show the progress bar, disable play, reset the reused player to its
			// idle state so setDataSource is allowed, then prepare asynchronously. Playback begins
			// in onPrepared.
			if (!bContinue) {
				// 进度条显示
				progressHandler.sendEmptyMessage(0);
				musicPlay.setClickable(false);
				// After stopMusic the field is null, so this call supplies a new player.
				player = getMediaPlayerInstance();
				player.reset();// 停止当前播放

				player.setDataSource(mediaUrl);// 设置数据源
				player.prepareAsync(); // 准备播放
				// 缓冲状态
				isBuffering = true;

				// 发送音乐缓冲广播
				sendMusicBufferBroadcast();
			} else {
				// Only a newly created activity needs this, to copy the duration and lyrics of the
				// ongoing song into its views and resume the workers.
				if (isNewCreated) {
					// 获得音乐时长
					max = player.getDuration();
					// Lyrics are set up only when the lyric URL is not the empty string.
					if (!"".equals(musicLrcUrl)) {
						lyricView.setAudioFile(mediaUrl);
						lyricView.setLrcFile(musicLrcUrl);
						lyricView.setMusicName(mediaName);
						lyricView.setSinger(singer);
						lyricView.init();
						if (lyricView.getListSize() > 0
								&& lyricView.getVisibility() == View.INVISIBLE) {
							lyricView.setVisibility(View.VISIBLE);
						}
					}
					
					musicPlay.setClickable(true);
					// 歌词刷新线程
					updateHandler.sendEmptyMessage(4);
					
					isStoped = false;
					isPaused = false;
					musicPlay.setImageLevel(1);
					
					//加歌曲信息
					setAlbumImage();
				}
			}
			
			// Cleared so that later playMusic calls in the same instance skip the restore step.
			isNewCreated = false;
			// 缓冲进度变化
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					buffer = percent;
				}
			});
			// 设置播放准备
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// A single successful prepare clears isAllMusicError, so later errors skip to
					// the next track instead of stopping.
					isAllMusicError = false;
					// 获得音乐时长
					max = player.getDuration();
					// 缓冲状态
					isBuffering = false;
					// 是否有歌词
					if (!"".equals(musicLrcUrl)) {
						lyricView.setAudioFile(mediaUrl);
						lyricView.setLrcFile(musicLrcUrl);
						lyricView.setMusicName(mediaName);
						lyricView.setSinger(singer);
						lyricView.init();
						if (lyricView.getListSize() > 0
								&& lyricView.getVisibility() == View.INVISIBLE) {
							lyricView.setVisibility(View.VISIBLE);
						}
					}
					// 去除进度条
					progressHandler.sendEmptyMessage(1);
					musicPlay.setClickable(true);
					// 开始播放
					start();
					// 歌词刷新线程
					updateHandler.sendEmptyMessage(4);
					// 改变播放按钮图标
					musicPlay.setImageLevel(1);

					// 获取专辑图片
					if (imageThread == null) {
						imageThread = new ImageThread();
						imageThread.start();
					}

					// 加线程获取并显示图片
					imageThread.doNewJob(bgImageUrl);
				}
			});
			
			// 播放完毕后回调
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When a song ends, the next track in the current list type plays, wrapping to
					// the first after the last.
					nextMusic();
				}
			});
			
			// 播放错误后回调
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// 去除进度条
					progressHandler.sendEmptyMessage(1);
					// 缓冲状态
					isBuffering = false;
					String info = "网络已断开,请检查网络后重试.";
					// 如果网络未连接
					if (!ApnUtil.isConnect(context)) {
						Toast.makeText(getBaseContext(), info,
								Toast.LENGTH_SHORT).show();
						stopMusic();
					} else {
						info = "亲," + mediaName + ":暂不能播放哦.";
						// 如果全部歌曲都播放
						if (hasOneCircle && isAllMusicError) {
							Toast.makeText(getBaseContext(), info,
									Toast.LENGTH_SHORT).show();
							stopMusic();
						} else {
							info = "亲," + mediaName + ":暂不能播放哦,听听下一首吧.";
							Toast.makeText(getBaseContext(), info,
									Toast.LENGTH_SHORT).show();
							nextMusic();
						}
					}

					return true;
				}
			});
		} catch (Exception e) {
			// Synchronous failures, such as setDataSource throwing, get the same stop-or-skip
			// decision as the error callback.
			progressHandler.sendEmptyMessage(1);
			// 缓冲状态
			isBuffering = false;
			String info = "网络已断开,请检查网络后重试.";
			// 如果网络未连接
			if (!ApnUtil.isConnect(context)) {
				Toast.makeText(getBaseContext(), info,
						Toast.LENGTH_SHORT).show();
				stopMusic();
			} else {
				info = "亲," + mediaName + ":暂不能播放哦.";
				// 如果全部歌曲都播放
				if (hasOneCircle && isAllMusicError) {
					Toast.makeText(getBaseContext(), info,
							Toast.LENGTH_SHORT).show();
					stopMusic();
				} else {
					info = "亲," + mediaName + ":暂不能播放哦,听听下一首吧.";
					Toast.makeText(getBaseContext(), info,
							Toast.LENGTH_SHORT).show();
					nextMusic();
				}
			}
		}
	}

	/**
	 * Maps the catalog "imusic", "baidu" or "google" to source 0, 1 or 2 and its icon. Any other
	 * catalog keeps the previous source and icon. The title reads "name - singer", with a suffix
	 * added for the latter two.
	 */
	private void displayMusicSrc(MusicBean music) {

		mediaName = music.getMusicName();
		String singer = music.getSinger();
		String musicTitleString = mediaName + " - " + singer;

		if ("imusic".equals(music.getCatalog())) {
			musciSrc = 0;
			musicIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_icon_imusic));
		}

		if ("baidu".equals(music.getCatalog())) {
			musciSrc = 1;
			musicIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_icon_baidu));
			musicTitleString += "(来自互联网)";
		}

		if ("google".equals(music.getCatalog())) {
			musciSrc = 2;
			musicIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_icon_google));
			musicTitleString += "(来自互联网)";
		}
		titleTv.setText(musicTitleString);
		titleTv.setFocusable(true);
	}

	/**
	 * Runs on ImageThread. albumBit is cleared first, so a failed or empty download leaves no
	 * bitmap. A decoded image is scaled to a 145 dp square.
	 */
	private void getAlbumImage(String bgImageUrl) {
		albumBit = null;
		if (!"".equals(bgImageUrl)) {
			try {
				InputStream imageStream = new URL(bgImageUrl).openStream();
				Drawable drawableImage = Drawable.createFromStream(imageStream, "src");
				imageStream.close();
				if(drawableImage != null){
					albumBit = ImageUtil.zoomBitmap(ImageUtil.drawableToBitmap(drawableImage), CommUtils.dip2px(context, 145), CommUtils.dip2px(context, 145));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Background image worker. It polls every 200 ms until stopThread is called. hasNewJob is
	 * cleared before the download, so a URL handed over during a download is picked up on the next
	 * loop.
	 */
	class ImageThread extends Thread {

		private volatile boolean needStopNow = false;
		private volatile boolean hasNewJob = false;
		private String imgUrl;

		@Override
		public void run() {
			while (!needStopNow) {
				if (hasNewJob) {
					hasNewJob = false;
					getAlbumImage(imgUrl);
					if(imageHandler != null)
						imageHandler.sendEmptyMessage(0);
				}
				while (!hasNewJob && !needStopNow) {
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void stopThread() {
			needStopNow = true;
		}

		public void doNewJob(String url) {
			imgUrl = url;
			hasNewJob = true;
		}

	}

	/**
	 * Created on the activity's thread, so setAlbumImage and the spin animation run there after
	 * the worker signals code 0.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					setAlbumImage();
					applyRotation(0, 0, 360);
					break;
				}
			}
		}
	};

	/**
	 * Shows the latest downloaded bitmap with corner radius 18. When the download gave nothing,
	 * the current image stays.
	 */
	private void setAlbumImage() {
		albumImage = (ImageView) findViewById(R.id.music_image);
		if (albumBit != null) {
			albumImage.setImageDrawable(new BitmapDrawable(ImageUtil
					.getRoundedCornerBitmap(albumBit, 18)));
		}
	}
	/**
	 * Acts only once setAlbumImage has located the image view.
	 */
	private void initAlbumImage() {
		if (albumImage != null) {
			albumImage.setImageDrawable(getResources().getDrawable(R.drawable.ablum_default));
		}
	}

	/**
	 * Code 0 shows and code 1 hides the title bar progress indicator. This lets background code
	 * toggle it through messages.
	 */
	protected Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					showProgressBarOnly();
					break;
				case 1:
					hideProgressBarOnly();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 清理屏幕
	 */
	private void clearScreen(){
		// 设置初始值
		if (tvStartTime != null)
			tvStartTime.setText("00:00");
		if (tvEndTime != null)
			tvEndTime.setText("00:00");
		// 清空标题
		if (titleTv != null)
			titleTv.setText("");
		// 歌词
		if (lyricView != null)
			lyricView.setVisibility(View.INVISIBLE);
		//专辑
		initAlbumImage();
		// The max goes back to 100 until updateProgress applies the real duration from onPrepared.
		if (myProgressBar != null) {
			myProgressBar.setProgress(0);
			myProgressBar.setMax(100);
			myProgressBar.invalidate();
		}
	}
	
	/**
	 * 上一首歌曲
	 * */
	protected void prevMusic() {
		// Stops the current song, refreshes the list and steps back, wrapping from the first entry
		// to the last. For example, with 4 songs, index 0 becomes 3.
		stopMusic();
		initPlayList();
		int num = getPlaylistSize();

		if (--mCurrent < 0) {
			mCurrent = num - 1;
		}

		if (isPlayFavorite()) {
			MusicBean musicBean = favoriteList.get(mCurrent);
			musicApp.setSelectedMusic(musicBean);
			playMusic(musicBean);
		} else {
			playOnlineMusic(mCurrent);
		}
	}

	/**
	 * 下一首歌曲
	 */
	private void nextMusic() {
		// Stops the current song, re-reads favorites and steps forward, wrapping past the end. For
		// example, with 3 songs, index 2 becomes 0. totalPlayNum reaching the list size marks a
		// full circle.
		stopMusic();
		initPlayList();
		int num = getPlaylistSize();
		if (num == 0) {
			Toast.makeText(context, "您的播放列表为空，还不能播放下一首哦。",
					Toast.LENGTH_SHORT).show();
		} else {
			totalPlayNum++;
			if (totalPlayNum >= getPlaylistSize()) {
				hasOneCircle = true;
			}

			if (++mCurrent > num - 1) {
				mCurrent = 0;
			}

			if (isPlayFavorite()) {
				MusicBean musicBean = favoriteList.get(mCurrent);
				musicApp.setSelectedMusic(musicBean);
				playMusic(musicBean);
			} else {
				playOnlineMusic(mCurrent);
			}
		}
	}

	/**
	 * 停止歌曲的播放
	 */
	public void stopMusic() {

		// The screen is always cleared. When isStoped is already true, the player is left
		// untouched.
		clearScreen();
		
		// Pauses the workers, stops and releases the player, then nulls it so
		// getMediaPlayerInstance builds a new one. The button change goes through runOnUiThread
		// because this also runs from player callbacks.
		if (player != null && !isStoped) {
			// 停止定时器
			updateHandler.sendEmptyMessage(2);
			// 停止歌词刷新
			if (lyricView != null)
				lyricView.pauseRefresh();
			
			// 停止音乐播放
			stop();
			
			// 释放多媒体播放器
			player.release();
			
			player = null;
			
			// 设置暂停按钮
			if (musicPlay != null)
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						musicPlay.setImageLevel(0);
					}
				});
			
		}
	}

	/**
	 * 重新播放音乐
	 */
	public void resumeMusic() {
		// A stopped song is prepared again from its URL. A paused one resumes in place, and the
		// workers wake through code 4.
		if (isStoped) {
			musicApp.setSelectedMusic(musicBean);
			playMusic(musicBean);
		} else if (player != null) {
			// 继续开始播放音乐
			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					musicPlay.setImageLevel(1);
				}
			});
			start(); 
			updateHandler.sendEmptyMessage(4);
			
			// 假如服务正在播放，则暂停服务的播放
			if(MusicService.isPlaying()){
				MusicService.callPauseMusic();
			}
		}
	}

	/**
	 * 重启播放歌曲
	 */
	public void callStartMusic(){
		// Restarts only when the last callPauseMusic found the player already paused, meaning
		// paused by the user, was not the case.
		if(player != null && !isManulPaused) {
			updateHandler.sendEmptyMessage(4);
			start();
		}
	}
	
	/**
	 * 暂停当前播放的音乐
	 */
	public void pauseMusic() {
		// Updates the workers before the player so no refresh reads a paused player as running.
		if (player != null) {
			// 暂停播放音乐
			updateHandler.sendEmptyMessage(2);
			pause();

			// 设置播放按钮样式
			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					musicPlay.setImageLevel(0);
				}
			});
		}
	}
	
	/**
	 * Unlike pauseMusic, this pauses only when the player reports it is playing.
	 */
	public void CloudPauseMusic() {
		if (player != null && player.isPlaying()) {
			// 暂停播放音乐
			updateHandler.sendEmptyMessage(2);
			pause();
			
			// 设置播放按钮样式
			getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					musicPlay.setImageLevel(0);
				}
			});
		}
	}

	/**
	 * 暂停当前播放的音乐，未在播放时记为手动暂停
	 */
	public void callPauseMusic() {
		// If the player was playing, this pauses it and leaves isManulPaused false so
		// callStartMusic may restart it. If it was already not playing, the pause counts as the
		// user's and blocks callStartMusic.
		if (player != null && player.isPlaying()) {
			updateHandler.sendEmptyMessage(2);
			pause();
			isManulPaused = false;
		} else if (player != null && !player.isPlaying()) {
			isManulPaused = true;
		}
	}

	/**
	 * 暂停build-in player
	 * 
	 * @return
	 */
	public void pause() {
		// 暂停播放音乐
		player.pause();

		// The flags are set before the broadcast, so receivers that query this activity see the
		// paused state.
		isPaused = true;
		isStoped = false;

		// 发送音乐暂停广播
		sendMusicPausedBroadcast();

		// 取消通知
		cancelNotification();
	}

	/**
	 * 开始build-in player
	 * 
	 * @return
	 */
	public void start() {
		// The player must be prepared. When MusicService is playing it is paused, so only one
		// source sounds. A started broadcast and the ongoing notification follow.
		player.start();
		isPaused = false;
		isStoped = false;
		// 假如服务正在播放，则暂停服务的播放
		if(MusicService.isPlaying()){
			MusicService.PlayerPauseMusic();
		}
		// 发送音乐开始广播
		sendMusicStartedBroadcast();
		
		// 创建通知
		createNotification();
	}

	/**
	 * 停止build-in player
	 * 
	 * @return
	 */
	public void stop() {
		// Marks the song as stopped, so resumeMusic prepares it again rather than calling start.
		player.stop();
		isPaused = false;
		isStoped = true;

		// 发送音乐停止广播
		sendMusicStoppedBroadcast();

		// 取消通知
		cancelNotification();
	}

	/**
	 * 发送音乐开始播放通知
	 */
	public void sendMusicStartedBroadcast() {

		// Each state broadcast uses the action "music_state_changed" with the extras actionFlag
		// "music_cloud", selectorId (the song id) and music_play_state. This one sends
		// "music_start" and needs a selected music.
		Intent intent = new Intent();
		intent.setAction("music_state_changed");
		intent.putExtra("actionFlag", "music_cloud");
		intent.putExtra("selectorId", musicApp.getSelectedMusic().getId());
		intent.putExtra("music_play_state", "music_start");
		sendBroadcast(intent);
	}

	/**
	 * 发送音乐停止播放通知
	 */
	public void sendMusicStoppedBroadcast() {
		try {
			// Sends nothing when no music is selected or the lookup throws.
			if (musicApp.getSelectedMusic() == null)
				return;
		} catch (Exception e) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("music_state_changed");
		intent.putExtra("actionFlag", "music_cloud");
		intent.putExtra("selectorId", musicApp.getSelectedMusic().getId());
		intent.putExtra("music_play_state", "music_stop");
		sendBroadcast(intent);

	}

	/**
	 * 发送音乐暂停播放通知
	 */
	public void sendMusicPausedBroadcast() {
		// The pause broadcast is sent only when a song is selected.
		if (musicApp.getSelectedMusic() != null) {
			Intent intent = new Intent();
			intent.setAction("music_state_changed");
			intent.putExtra("actionFlag", "music_cloud");
			intent.putExtra("selectorId", musicApp.getSelectedMusic().getId());
			intent.putExtra("music_play_state", "music_pause");
			sendBroadcast(intent);
		}

	}

	/**
	 * 发送音乐开始缓冲广播
	 */
	public void sendMusicBufferBroadcast() {
		// Sent right after prepareAsync, with state "music_buffer".
		Intent intent = new Intent();
		intent.setAction("music_state_changed");
		intent.putExtra("actionFlag", "music_cloud");
		intent.putExtra("selectorId", musicApp.getSelectedMusic().getId());
		intent.putExtra("music_play_state", "music_buffer");
		sendBroadcast(intent);
	}

	/**
	 * 返回
	 */
	public void onBackClick(View v) {
		finish();
	}
	
	/**
	 * 微博炫耀
	 */
	public void onWeiboClick(View v) {
		// Sharing is refused while a prepare is pending. Without a stored token, the weibo login
		// screen opens instead.
		if (isBuffering) {
			Toast.makeText(context, "正在缓冲,请稍等.", Toast.LENGTH_SHORT).show();
		}else{
			// 判断微博是否已经登陆
			String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
			// 如果已经登陆跳转到分享页面
			if (token != null) {
				// 设置分享页面的数据
				selectedBean = musicBean;
				// For example, token T, name N, URL U and no pay URL give
				// "sinaWeiboTokenKey=T&songName=N&songLink=U&payUrl=".
				String postText = String.format("%s=%s&songName=%s&songLink=%s&payUrl=%s",
						"sinaWeiboTokenKey", token,
								selectedBean.getMusicName(),
								selectedBean.getMusicUrl(),
								(selectedBean.getPayUrl() == null ? "" : selectedBean.getPayUrl()));
				// 启动微博分享页面
				Intent intent = new Intent();
				intent.putExtra("actionType", "action_share");
				intent.putExtra("text", postText);
				intent.setClass(context, ShareMusic.class);
				startActivity(intent);
			} else {// 否则跳转到微博登陆界面
				Toast.makeText(context, "请先登陆微博！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context, Weibo.class);
				intent.putExtra("actionType", Constants.ACTION_SHARE_TYPE);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 点歌
	 */
	public void onOrderSongClick(View v) {
		if (isBuffering) {
			Toast.makeText(context, "正在缓冲,请稍等.", Toast.LENGTH_SHORT).show();
		}else{
			// 判断微博是否已经登陆
			String token = CommUtils.getPreferences(context, "sinaWeiboTokenKey");
			// 如果已经登陆跳转到分享页面
			if (token != null) {
				// 设置分享页面的数据
				selectedBean = musicBean;
				String postText = String.format("%s=%s&songName=%s&songLink=%s&payUrl=%s",
						"sinaWeiboTokenKey", token,
								selectedBean.getMusicName(),
								selectedBean.getMusicUrl(),
								(selectedBean.getPayUrl() == null ? "" : selectedBean.getPayUrl()));
				// 启动微博分享页面
				Intent intent = new Intent();
				// Same text as the share action, but it opens ShareMusic in the order-song mode.
				intent.putExtra("actionType", "action_order_song");
				intent.putExtra("text", postText);
				intent.setClass(context, ShareMusic.class);
				startActivity(intent);
				
				// 如果微博好友数据已过期, 重新获取
				if(CommUtils.weiboDataOutdate(context)) {
					// An anonymous subclass with a no-op setScreenKey is built only to call
					// doRequestFriendsData, which refreshes friend data once CommUtils reports it
					// as outdated.
					WebViewActivity webViewActivity = new WebViewActivity(){

						@Override
						public void setScreenKey(String key) {
						}  
					};
					webViewActivity.doRequestFriendsData(token);
				}
			} else {// 否则跳转到微博登陆界面
				Toast.makeText(context, "请先登陆微博！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context, Weibo.class);
				intent.putExtra("actionType", Constants.ACTION_ORDER_SONG_TYPE);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefreshClick(View v) {

	}

	/**
	 * 更换数据
	 */
	public void onListClick(View v) {
		// Returns to the screen that supplied the list: Favorite, IMusic with the source index and
		// list URL, or Search. Other list types do nothing.
		if (isPlayFavorite()) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClass(this, Favorite.class);
			startActivity(intent);
		} else {

			if (getPlayListType() == Constants.LIST_ONLINEMUSIC) {
				Intent intentImusic = new Intent();
				intentImusic.setClass(context, IMusic.class);
				intentImusic.putExtra("actionFlag", musciSrc);
				intentImusic.putExtra("url", currentListUrl);
				startActivity(intentImusic);
			} else if (getPlayListType() == Constants.LIST_SEARCH) {
				Intent intentSearch = new Intent();
				intentSearch.putExtra("screenKey", getScreenKey());
				intentSearch.putExtra("url", currentListUrl);
				intentSearch.setClass(context, Search.class);
				startActivity(intentSearch);
			}
		}
	}

	/**
	 * 收藏/取消收藏歌曲
	 */
	public void doFavClick(View v) {
		
		// Removing the playing favorite steps mCurrent back one so nextMusic lands on the song
		// that moved into its slot. For example, in [A,B,C] with B at 1, removing B gives [A,C]
		// and mCurrent 0, then next plays C. From index 0 the step wraps to the last index.
		if (isBuffering) {
			Toast.makeText(context, "正在缓冲,请稍等.", Toast.LENGTH_SHORT).show();
		}else{
			MusicBean temp = XMLUtils.getItemByName(context,
					musicBean.getMusicName(), "favorite.xml");
			// 重写收藏
			if (temp != null) {
				XMLUtils.delItem(getBaseContext(), musicBean.getMusicName(),
						"favorite.xml");
				Toast.makeText(context, "已从收藏夹删除！", Toast.LENGTH_SHORT).show();
				initFavoriteList();
				// 如果播放收藏列表时，自动播放下一首
				if (isPlayFavorite()) {
					if (mCurrent > 0)
						mCurrent--;
					else
						mCurrent = favoriteList.size() - 1;
					nextMusic();
				}
			} else {
				// A newly added favorite resets the favorites position to 0. initErrorData below
				// restarts error tracking either way.
				XMLUtils.addItem(context, musicBean, "favorite.xml");
				initFavoriteList();
				// 如果播放收藏列表时，自动播放第一首
				if (isPlayFavorite())
					mCurrent = 0;
				Toast.makeText(context, "添加收藏成功！", Toast.LENGTH_SHORT).show();
			}
			initErrorData();
			displayFavBtn();
		}
	}

	@Override
	public void setScreenKey(String screenKey) {
		this.screenKey = screenKey;

	}

	/**
	 * 播放音乐异步处理
	 * 
	 */
	class PlayTask extends AsyncTask<String, Void, Void> {
		/**
		 * True once fecthJsonData has stored the song. onPostExecute uses it to enable the buttons
		 * and to choose between playing and finishing.
		 */
		boolean bOk = false;

		// 执行到后台线程(另一个线程)来完成任务
		@Override
		protected Void doInBackground(String... params) {
			// 收藏按钮不可用
			btnFav.setClickable(false);
			// 在线歌曲其实没有删除按钮，只是用它来做进度条的效果
			btnDel.setClickable(false);
			// 分享可用
			btnWeibo.setClickable(true);

			// 获取json对象
			if (params[0].equals("")) {
				bOk = false;
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// The request URL is the jsonUrl resource with the song id appended.
				String url = getResources().getString(R.string.jsonUrl) + params[0]; 
				try {
					try {
						// Sent through the handler because doInBackground runs off the UI thread.
						progressHandler.sendEmptyMessage(0);
						bOk = fecthJsonData(url, params[0]);
					} catch (IOException e) {
						e.printStackTrace();
						bOk = false;
						Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！",
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						bOk = false;
						Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Throwable e) {
					// 忽略其他异常
				}
				// The progress bar is hidden here only on failure. On success, onPrepared or the
				// error path hides it later.
				if (!bOk)
					progressHandler.sendEmptyMessage(1);
			}
			// 返回给结果
			return null;
		}

		// 显示结果到屏幕
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. On success it plays the bean that fecthJsonData stored in
			// musicApp. On failure it toasts according to network state and finishes the activity.
			super.onPostExecute(result);

			// 设置按钮可用
			musicPlay.setClickable(bOk);
			// 收藏按钮
			btnFav.setClickable(bOk);
			// 在线歌曲其实没有删除按钮，只是用它来做进度条的效果
			btnDel.setClickable(bOk);
			// 分享
			btnWeibo.setClickable(bOk);

			// 开始播放
			if (bOk && !isCancelled()) {
				musicBean = musicApp.getSelectedMusic();
				// 在UI线程中运行
				getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playMusic(musicBean);
					}
				});
			} else {
				if (ApnUtil.isConnect(context)) {
					Toast.makeText(context, "获取歌曲信息有误，请您稍后重试或换一首歌曲！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "您的网络已断开！", Toast.LENGTH_SHORT)
							.show();
				}
				finish();
			}
		}
	}

	/**
	 * Expects {"list":{"item":[...]}}. Each item becomes a bean tagged with the given id, and
	 * every field except catalog is decoded with the one-argument URLDecoder.decode. The last item
	 * ends up selected. A null or "" response returns false, a missing key throws JSONException,
	 * and an empty item array still returns true.
	 */
	private boolean fecthJsonData(String url, String id)
			throws IOException, JSONException {
		boolean bOk = false;

		String musicData = CommUtils.httpGetRequest(context, url);
		if (!"".equals(musicData) && !(musicData == null)) {
			JSONObject list = new JSONObject(musicData).getJSONObject("list");
			JSONArray jsonArray = list.getJSONArray("item");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
				MusicBean musicBean = new MusicBean();
				musicBean.setId(id);
				musicBean.setMusicName(URLDecoder.decode(jsonObj
						.getString("musicName")));
				musicBean.setBgImageUrl(URLDecoder.decode(jsonObj
						.getString("bgImageUrl")));
				musicBean.setMusicUrl(URLDecoder.decode(jsonObj
						.getString("musicUrl")));
				musicBean.setMusicWordsUrl(URLDecoder.decode(jsonObj
						.getString("lrcUrl")));
				musicBean.setSinger(URLDecoder
						.decode(jsonObj.getString("singer")));
				musicBean.setPayUrl(URLDecoder.decode(jsonObj
						.getString("payUrl")));
				musicBean.setCatalog(jsonObj.getString("catalog"));
				musicApp.setSelectedMusic(musicBean);
			}
			bOk = true;
		}
		return bOk;
	}

	/**
	 * @Method: onConfigurationChanged
	 * @Description: 创建系统配置改变事件
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the superclass handling runs. Both orientation branches are empty.
		super.onConfigurationChanged(newConfig);
		// 检测屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当前为横屏
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 当前为竖屏
		}
	}

	/**
	 * 创建通知
	 */
	public void createNotification() {
		// 获取NotificationManager实例
		if (mNotificationManager == null) {
			// The notification's id is the one cancelNotification also uses. FLAG_NO_CLEAR keeps
			// the user from swiping it away while the song plays.
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		
		// 实例化Notification
		int icon = R.drawable.icon_task; //通知图标
		CharSequence tickerText = "哎姆分享";//状态栏显示的通知文本提示
		long when = System.currentTimeMillis();//通知产生的时间，会在通知信息里显示
		// Built with the legacy Notification constructor and setLatestEventInfo. Tapping the
		// notification opens this activity with no extras, so doPlayMusic sees actionFlag 0.
		notification = new Notification(icon, tickerText, when);
		// 设置通知不可清除标志
		notification.flags = Notification.FLAG_NO_CLEAR;
		
		Context context = getApplicationContext();//上下文
		CharSequence contentTitle = getResources().getString(R.string.app_name); //通知栏标题
		// mediaName is the name that playMusic or displayMusicSrc stored for the current song.
		CharSequence contentText = "正在播放:" + mediaName; //通知栏内容
		Intent notificationIntent = new Intent(MusicPlayer.this, MusicPlayer.class); //点击该通知后要跳转的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(MusicPlayer.this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		// 发出Notification
		mNotificationManager.notify(Constants.NOTIFI_ID_MUSICPLAYER, notification);
	}

	/**
	 * 取消通知
	 */
	public void cancelNotification() {
		// Does nothing when no notification was ever created, since the manager is obtained only
		// in createNotification.
		if (mNotificationManager != null) {
			mNotificationManager.cancel(Constants.NOTIFI_ID_MUSICPLAYER);
		}
	}
	
	/**
	 * First half of the flip: rotates from start to end around the image centre at depth 310 over
	 * 500 ms, accelerating. The listener then queues SwapViews for the second half. imageHandler
	 * calls it with 0 to 360.
	 */
	private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = albumImage.getWidth() / 2.0f;
        final float centerY = albumImage.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3d rotation =  new Rotate3d(start, end, centerX, centerY,
                		310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        albumImage.startAnimation(rotation);
    }

    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Posted to the view's queue rather than run inline, so the second rotation starts
            // after this end callback returns.
            albumImage.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
	}
    
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = albumImage.getWidth() / 2.0f;
            final float centerY = albumImage.getHeight() / 2.0f;
            Rotate3d rotation;

            albumImage.setVisibility(View.VISIBLE);
            albumImage.requestFocus();

            // Second half: rotates from 90 back to 0 without the reverse flag, decelerating over
            // 500 ms, so the image settles facing forward.
            rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            albumImage.startAnimation(rotation);
        }
    }
    
    /**
     * Progress worker with one eagerly created instance. Each work pass refreshes the seek bar and
     * times, then asks for a 300 ms sleep.
     */
    static class UpdateProgress extends CommThread {
    	private final static UpdateProgress progressThread = new UpdateProgress("UpdateProgress");

		public UpdateProgress(String threadName) {
			super(threadName);
		}

		public static synchronized UpdateProgress getInstance() {
			return progressThread;
		}
    	
		@Override
		public void work() {
			MusicPlayer.updateProgress();
			this.setSleepTime(300);
		}
    }
    
	/**
	 * Lyric worker with one lazily created instance. It paces itself by the lyric view's timing
	 * instead of a fixed interval.
	 */
	static class UpdateLrcThread extends CommThread{
		private static UpdateLrcThread lrcThread = null;

		public UpdateLrcThread(String threadName) {
			super(threadName);
		}

		public static synchronized UpdateLrcThread getInstance() {
			if (lrcThread == null) {
				lrcThread = new UpdateLrcThread("UpdateLrcThread");
			}
			return lrcThread;
		}

		@Override
		public void work() {
			if (player != null && !isStoped && !isPaused) {
				// A negative sleep from updateIndex pauses the worker until the next resume.
				// Otherwise the sleep is divided by the lines to draw plus one, less 50 when the
				// quotient is over 50. For example, 3000 with 2 lines gives 1000, so 950 ms. 120
				// with 2 lines gives 40 ms.
				long sleeptime = lyricView.updateIndex(getCurrentPosition());
				updateHandler.post(mUpdateResults);
				if (sleeptime < 0) {
					pauseThread();
				} else {
					// 为了更加准确
					int i =lyricView.getCountToDraw() + 1;
					if (sleeptime / i > 50)
						this.setSleepTime(sleeptime / i - 50);
					else
						this.setSleepTime(sleeptime / i);
				}
			}
		}
	}
	
}
