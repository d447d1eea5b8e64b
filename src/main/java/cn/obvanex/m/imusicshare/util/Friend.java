/*
 * A bean holding one user's id, display name and avatar address as free strings, which the getters
 * and setters pass through unchanged; FriendsJsonData carries lists of them.
 */
package cn.obvanex.m.imusicshare.util;

/**
 * A weibo friend or follower, as the friends data and searchFriend carry it.
 */
public class Friend {
	private String userid;
	private String username;
	private String useravatar;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUseravatar() {
		return useravatar;
	}
	public void setUseravatar(String useravatar) {
		this.useravatar = useravatar;
	}
}
