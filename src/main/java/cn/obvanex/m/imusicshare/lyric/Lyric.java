/*
 * Reads a lyric file line by line and makes one Sentence per time tag. It then sorts the sentences
 * by start time, adds the song's name as a line at 0 when the first tag starts later, and sets
 * each sentence's end to the next one's start. getNowSentenceIndex then finds the line for a play
 * position by a linear scan of the sorted list.
 */
package cn.obvanex.m.imusicshare.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a UTF-8 .lrc file: lines of [mm:ss.xx] time tags, several tags on one line allowed. The
 * song's name shows until the first line starts.
 */
public class Lyric {
	/**
	 * The groups are minutes, seconds and an optional 1 to 3 digit fraction after a dot or a
	 * colon; parseLine pads the fraction to milliseconds.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

	/** The sentences in time order */
	public List<Sentence> list = new ArrayList<Sentence>();

	public Lyric(File file, PlayListItem item) {
		this(file.getPath(), item);
	}

	public Lyric(String path, PlayListItem item) {
		// A missing or unreadable file is only printed, and the list keeps whatever lines were
		// parsed, possibly none.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sorting is needed because a line with several tags appends its times out of order;
		// Collections.sort is stable, so equal times keep their file order.
		Collections.sort(list, new Comparator<Sentence>() {
			@Override
			public int compare(Sentence a, Sentence b) {
				return Long.compare(a.fromTime, b.fromTime);
			}
		});
		// With an empty list no title line is added, and getNowSentenceIndex then returns -1 for
		// every time.
		if (!list.isEmpty() && list.get(0).fromTime > 0) {
			list.add(0, new Sentence(item.getName(), 0));
		}
		// The last sentence keeps toTime -1, which getDuring reports as negative.
		for (int i = 0; i < list.size() - 1; i++) {
			list.get(i).toTime = list.get(i + 1).fromTime;
		}
	}

	private void parseLine(String line) {
		Matcher m = TIME_TAG.matcher(line);
		List<Long> times = new ArrayList<Long>();
		int end = 0;
		// Only tags that follow one another from the start of the line count, so a tag later in
		// the line stays in the text.
		while (m.find() && m.start() == end) {
			// '5' becomes '500' (500 ms), '45' becomes 450 ms and '123' stays 123 ms.
			String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
			// [01:02.50] gives (1*60+2)*1000+500 = 62500 ms.
			times.add((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000 + Long.parseLong(fraction));
			end = m.end();
		}
		// A line without tags adds nothing, because times is empty.
		String content = line.substring(end).trim();
		for (Long time : times) {
			list.add(new Sentence(content, time));
		}
	}

	/**
	 * The index of the sentence that shows at time, -1 when there is none.
	 */
	public int getNowSentenceIndex(long time) {
		int index = -1;
		// The scan stops at the first sentence that starts after time, so on the sorted list the
		// last one already started is the current one; before the first start it returns -1.
		for (int i = 0; i < list.size() && list.get(i).fromTime <= time; i++) {
			index = i;
		}
		return index;
	}
}
