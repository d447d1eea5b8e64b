/*
 * Holds app-wide constants (intent actions and extra keys, database and table names, storage
 * paths, proxy settings, player and notification ids) and two helpers that build a loggable IMSI
 * and the HTTP User-Agent sent with downloads. MUSIC_HOME and LRC_HOME are computed once, when the
 * class is first loaded, from the external storage path at that moment.
 */
package cn.obvanex.m.imusicshare;

import android.content.Context;
import android.os.Environment;

import cn.obvanex.m.imusicshare.util.ApnUtil;
import cn.obvanex.m.imusicshare.util.Config;

import java.io.File;

/**
 * 全局常量
 */
public final class Constants {
	
	/** app版本号 */
	public final static int VERSION_CODE=716;
	public final static String ACTION_MUSIC_STATE_CHANGED = "music_state_changed";
	public final static String ACTION_CLOSE_ALL= "closeAllActivity";
	
	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "iMusicShare_db";

	/**
	 * 好友表名称
	 */
	public static final String FRIEND_TABLENAME = "friends";

	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 1;
	

	/**
	 * 新浪微博认证
	 */
	//新浪微博token key
	public static final String WEIBO_TOKEN_KEY = "sinaWeiboTokenKey";
	//新浪微博token保存时间
	public static final String WEIBO_TOKEN_TIMESTAMP = "sinaWeiboToken_timestamp2";

	/**
	 * Evaluated at class load; LRC_HOME below is built from it, so the lyric folder is always the
	 * "lrc" subfolder of this directory.
	 */
	public final static String MUSIC_HOME = Environment.getExternalStorageDirectory()
			.getPath()
			+ File.separator + "imusic";
	
	/**
	 * 代理服务器端口和地址
	 */
	public final static int PROXY_HOST_PORT = 80;
	
	/**
	 * Used together with PROXY_HOST_PORT by Downloader.download, only when the APN type contains
	 * "ctwap".
	 */
	public final static String PROXY_HOST = "10.0.0.200";
	
	public final static String LRC_HOME = MUSIC_HOME + File.separator
			+ "lrc";

	public final static String FAVORITE_XML_FILE = "favorite.xml";

	public final static String ACTION_FLAG = "actionFlag";

	public final static int ACTION_SHARE_TYPE = 1;
	public final static int ACTION_ORDER_SONG_TYPE = 2;
	public final static int ACTION_SONG_ORDER_TYPE = 3;
	
	public final static String ACTION_TYPE = "actionType";

	public final static int ACTION_LOGIN_TYPE = 0;

	public final static int WEIBO_FRIENDS_SEARCH_NUM = 100;
	
	/**
	 * 启动方式标识 
	 */
	public final static String ACTION_LOGIN = "action_login";

	public final static String ACTION_SHARE = "action_share";
	
	public final static String ACTION_ORDER_SONG = "action_order_song";

	/**
	 * 音乐播放相关标识
	 */
     public final static String  MUSIC_PLAYER = "music_cloud"
     	,MUSIC_SERVICE="music_service"
     	,MUSIC_START ="music_start"
     	,MUSIC_STOP="music_stop"
     	,MUSIC_BUFFER="music_buffer"
     	,MUSIC_PAUSE="music_pause";

	/**
	 * 音乐信息键
	 */
    public final static String  MUSIC_BEAN = "musicBean";
    

    public final static String PLAYLISTTYPE ="playlisttype";
    
    public final static String MUSIC_PLAY_STATE="music_play_state";
    public final static int LIST_FAVORITE=0;
    public final static int LIST_ONLINEMUSIC=1;
    public final static int LIST_SEARCH=2;

	/**
	 * 通知标识
	 */

	public final static int NOTIFI_ID_MUSICPLAYER = 1;
	public final static int NOTIFI_ID_MUSICCLOUD = 2;

	/**
	 * Calls ApnUtil.getIMSICode up to three times and returns "unknown" for a null or empty
	 * result, so the value is never empty when it is appended after "IMSI_" in getUserAgent.
	 */
	public static String getImsiForLog(Context context) {
		if (null == ApnUtil.getIMSICode(context)
				|| ApnUtil.getIMSICode(context).length() == 0) {
			return "unknown";
		}
		return ApnUtil.getIMSICode(context);
	}

	/**
	 * Appends the app tag built from Config's version name and code, joined by a dot, to a fixed
	 * browser-style prefix, then adds the IMSI. For example, name 1.2 and code 716 with no IMSI
	 * end the string in "V1.2.716) IMSI_unknown".
	 */
	public static String getUserAgent(Context context) {
		return "Mozilla/5.0 (XT800/TITA_M2_15.08.0;U;Android/2.0.1;480*854;CTC/2.0) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile/5G77 Safari/525.20.1 App(AiMuFenXiang/V"
			+ Config.getVerName( context)
			+  "."
			+ Config.getVerCode( context)
			+ ") IMSI_"
			+ Constants.getImsiForLog(context);
	}

	/**
	 * FOLLOWER and FOLLOWER_TABLENAME share the value "followers", and FRIEND has the same value
	 * as FRIEND_TABLENAME.
	 */
	public static final String FRIEND="friends",FOLLOWER="followers",FOLLOWER_TABLENAME="followers";
	
}
