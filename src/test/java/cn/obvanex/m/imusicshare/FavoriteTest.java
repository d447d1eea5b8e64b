/*
 * Tests of the favourites list, with the Device rule providing the backend and the players: each
 * row's play state, taps that pause, resume or hand a song to MusicPlayer, a song without an id,
 * and an empty list. Songs are put in place through PlayerTest.favourites. The screen a tap asks
 * for is built by hand from the recorded intent, because Robolectric only records the start.
 */
package cn.obvanex.m.imusicshare;

import static cn.obvanex.m.imusicshare.Device.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	@Rule
	public final Device device = new Device();

	/**
	 * getView with a null convertView builds a fresh row each time, so reading a row again shows
	 * the adapter's current state.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void rowsShowThePlayStateAndATapPausesResumesOrPlays() throws Exception {
		PlayerTest.favourites(PlayerTest.sunny(), PlayerTest.letter());
		// A player screen is started first, so that row 0 is the song playing when the list opens.
		Robolectric.buildActivity(MusicPlayer.class, new Intent().putExtra("actionFlag", 0)).setup();
		passTime(200);
		Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		ListView list = (ListView) favorite.findViewById(R.id.FavList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("晴天的路", ((TextView) row(list, 0).findViewById(R.id.musicName)).getText().toString());
		ImageView playing = (ImageView) row(list, 0).findViewById(R.id.playState);
		assertEquals(View.VISIBLE, playing.getVisibility());
		// Level 0 shows as playing here, and level 1, checked after the pause, as paused.
		assertEquals(0, playing.getDrawable().getLevel());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.playState).getVisibility());

		// A tap on the playing row pauses song 101, and a second tap on it resumes the same song.
		list.performItemClick(null, 0, 0);
		assertEquals("101", MusicPlayer.getInstance().getPausedId());
		// Idling lets any refresh posted to the main thread run before the row's level is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ImageView) row(list, 0).findViewById(R.id.playState)).getDrawable().getLevel());
		list.performItemClick(null, 0, 0);
		assertEquals("101", MusicPlayer.getInstance().getPlayingId());

		// A tap on a row that isn't playing starts MusicPlayer with actionFlag 1 and the row's
		// position as a string; the test then builds that screen and lets it play.
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(favorite).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("actionFlag", 0));
		assertEquals("1", play.getStringExtra("pos"));
		Robolectric.buildActivity(MusicPlayer.class, play).setup();
		passTime(200);
		assertEquals("102", MusicPlayer.getInstance().getPlayingId());
	}

	@Test
	public void aSongThePageGaveWithoutAnIdPlaysFromTheList() throws Exception {
		// A song with a null id still plays from the list, and its playing id then reads as an
		// empty string.
		MusicBean pageSong = Device.song(null, "夜行列车", "南风乐队", "");
		PlayerTest.favourites(pageSong);
		Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		ListView list = (ListView) favorite.findViewById(R.id.FavList);
		list.performItemClick(null, 0, 0);
		Robolectric.buildActivity(MusicPlayer.class, shadowOf(favorite).getNextStartedActivity()).setup();
		passTime(200);
		assertTrue(MusicPlayer.getInstance().isPlaying());
		assertEquals("", MusicPlayer.getInstance().getPlayingId());
	}

	@Test
	public void noFavouritesToastsAndOpensIMusic() {
		// With no favourites, the screen shows a toast, finishes and starts IMusic with actionFlag
		// 0.
		Favorite favorite = Robolectric.buildActivity(Favorite.class).setup().get();
		assertEquals("播放列表为空，请添加歌曲到音乐收藏。", ShadowToast.getTextOfLatestToast());
		assertTrue(favorite.isFinishing());
		Intent imusic = shadowOf(favorite).getNextStartedActivity();
		assertEquals(IMusic.class.getName(), imusic.getComponent().getClassName());
		assertEquals(0, imusic.getIntExtra("actionFlag", -1));
	}
}
