/*
 * Checks that Lyric parses LRC text into timed lines and that LyricView loads lyrics either from
 * the backend, keeping a copy on disk, or from a local path.
 */
package cn.obvanex.m.imusicshare.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obvanex.m.imusicshare.Constants;
import cn.obvanex.m.imusicshare.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class LyricTest {

	/**
	 * Writes the text as UTF-8 to a new temp file, so each call gets a fresh path.
	 */
	static File lrc(String text) throws Exception {
		File file = File.createTempFile("song", ".lrc");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void linesAreOrderedWithTheSongNameBeforeTheFirst() throws Exception {
		// The [ti:] tag yields no line, a line with two time tags yields two entries, and the song
		// name goes first, giving four entries sorted by time: name, 1.5 s, 5 s and 60.25 s.
		Lyric lyric = new Lyric(lrc("[ti:歌]\n[00:05.00]二\n[00:01.5][01:00.250]一\n"), new PlayListItem("歌名", "", 0, true));
		assertEquals(4, lyric.list.size());
		String[] contents = { "歌名", "一", "二", "一" };
		for (int i = 0; i < contents.length; i++) {
			assertEquals(contents[i], lyric.list.get(i).getContent());
		}
		// Lookup returns the last entry starting at or before the time, so 59999 still falls on
		// the 5 s line.
		assertEquals(0, lyric.getNowSentenceIndex(0));
		assertEquals(1, lyric.getNowSentenceIndex(1500));
		assertEquals(2, lyric.getNowSentenceIndex(59999));
		assertEquals(3, lyric.getNowSentenceIndex(60250));
		// getDuring gives the time left to the next line, 5000 - 1500 = 3500, and turns negative
		// after the last line.
		assertEquals(3500, lyric.list.get(1).getDuring(1500));
		assertTrue(lyric.list.get(3).getDuring(61000) < 0);

		Lyric none = new Lyric(lrc("[ti:歌]\n"), new PlayListItem("歌名", "", 0, true));
		// With no timed lines the lookup finds no entry at all.
		assertEquals(-1, none.getNowSentenceIndex(1000));
	}

	@Test
	public void aLyricIsDownloadedOnceInUtf8AndFollowsTheTime() throws Exception {
		Backend backend = Device.start();
		LyricView view = new LyricView(RuntimeEnvironment.getApplication(), null);
		view.setLrcFile(Device.BASE + "lrc/song102.lrc");
		view.setMusicName("海边的信");
		view.setSinger("阿远");
		view.init();
		// The server is stopped after the first init, so the second init must read the file saved
		// under LRC_HOME by song name and singer.
		backend.stop();
		File saved = new File(Constants.LRC_HOME, "海边的信(阿远).lrc");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("[00:03.00]你在岸边轻轻歌唱"));

		view.init();
		assertEquals(3, view.getListSize());
		// 2000 is the gap from 1000 to the line at 00:03.00.
		assertEquals(2000, view.updateIndex(1000));
		assertEquals(1, view.index);
		assertTrue(view.updateIndex(4000) < 0);

		// A plain file path is read directly, giving its single line.
		view.setLrcFile(lrc("[00:00.00]本地\n").getPath());
		view.init();
		assertEquals(1, view.getListSize());
	}
}
