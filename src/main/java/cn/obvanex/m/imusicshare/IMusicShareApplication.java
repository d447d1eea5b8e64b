package cn.obvanex.m.imusicshare;

import android.app.Application;

/**
 * Process-wide state shared between activities: the song selected on one screen for use by the
 * next, and the weibo token key. Both are held in memory only.
 */
public class IMusicShareApplication extends Application {

	private MusicBean selectedMusic;
	private String weiboTokenKey;

	/**
	 * Store the selected music
	 * 
	 * @param selectedMusic
	 *            the selectedMusic to set
	 */
	public void setSelectedMusic(MusicBean selectedMusic) {
		this.selectedMusic = selectedMusic;
	}

	/**
	 * Get the selected music
	 * 
	 * @return the selectedMusic
	 */
	public MusicBean getSelectedMusic() {
		return selectedMusic;
	}
	
	/**
	 * @param weiboTokenKey the weiboTokenKey to set
	 */
	public void setWeiboTokenKey(String weiboTokenKey) {
		this.weiboTokenKey = weiboTokenKey;
	}

	/**
	 * @return the weiboTokenKey
	 */
	public String getWeiboTokenKey() {
		return weiboTokenKey;
	}
}
