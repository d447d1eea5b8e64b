/*
 * Holds one line's text and its time span. Lyric sets fromTime when it creates the sentence and
 * fills toTime after sorting, both through package access.
 */
package cn.obvanex.m.imusicshare.lyric;

/**
 * One lyric line, shown from fromTime until toTime (milliseconds); toTime is -1 on the last line.
 */
public class Sentence {
	private final String content;
	final long fromTime;
	long toTime = -1;

	Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Milliseconds from time until the next line starts; negative on the last line.
	 */
	public long getDuring(long time) {
		// With toTime 62500 and time 60000 this gives 2500; a time past toTime also gives a
		// negative value.
		return toTime < 0 ? -1 : toTime - time;
	}
}
