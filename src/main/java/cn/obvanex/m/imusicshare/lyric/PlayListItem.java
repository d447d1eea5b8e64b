/*
 * Stores only the name; the location, duration and file flag passed to the constructor are not
 * kept.
 */
package cn.obvanex.m.imusicshare.lyric;

/**
 * The song a lyric belongs to; Lyric shows its name before the first line.
 */
public class PlayListItem {
	private final String name;

	public PlayListItem(String name, String location, long duration, boolean isFile) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
