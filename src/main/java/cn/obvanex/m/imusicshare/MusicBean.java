/*
 * Serializable data holder for one track: names, singer, URLs for audio, lyrics, album art and
 * payment, plus level, price, catalog and two identifiers, an int contentId and a String id. It
 * only stores values through plain getters and setters, without validation, so unset strings stay
 * null and unset numbers stay 0.
 */
package cn.obvanex.m.imusicshare;

import java.io.Serializable;

public class MusicBean implements Serializable{
	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -2929853108195957612L;
	private String musicName;
	private String albumName;
	private String musicUrl;
	private String musicWordsUrl;
	private String singer;
	private int level;
	private float price;
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getMusicWordsUrl() {
		return musicWordsUrl;
	}
	public void setMusicWordsUrl(String musicWordsUrl) {
		this.musicWordsUrl = musicWordsUrl;
	}
	public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getMusicUrl() {
		return musicUrl;
	}
	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setBgImageUrl(String url) {
		this.bgImageUrl = url;
	}
	public String getBgImageUrl() {
		return bgImageUrl;
	}
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
	public int getContentId() {
		return contentId;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public String getCatalog() {
		return catalog;
	}
	/**
	 * Declared after the accessors, but these fields are part of the serialized state just like
	 * the fields above.
	 */
	private String bgImageUrl; //专辑图
	private int contentId; //内容Id
	private String payUrl; //付费地址
	private String catalog; //专辑目录
	private String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
