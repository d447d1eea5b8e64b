/*
 * Checks how phone-call broadcasts, sent through Device.call with a call state and an action,
 * pause and resume both MusicPlayer and MusicService. A call pauses playback, and the return to
 * idle resumes it only when the call did the pausing. A pause by hand, or a stream that reached
 * its end, stays as it is.
 */
package cn.obvanex.m.imusicshare.service;

import static cn.obvanex.m.imusicshare.Device.AUDIO;
import static cn.obvanex.m.imusicshare.Device.call;
import static cn.obvanex.m.imusicshare.Device.passTime;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.obvanex.m.imusicshare.Device;
import cn.obvanex.m.imusicshare.MusicPlayer;
import cn.obvanex.m.imusicshare.util.XMLUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
	@Rule
	public final Device device = new Device();

	@Test
	public void ringingPausesThePlayerAndIdleResumesItUnlessPausedByHand() throws Exception {
		// Seeds one favourite so actionFlag 0 has a song to play.
		XMLUtils.addItem(RuntimeEnvironment.getApplication(), Device.song("101", "晴天的路", "小林", ""), "favorite.xml");
		Robolectric.buildActivity(MusicPlayer.class, new Intent().putExtra("actionFlag", 0)).setup();
		passTime(200);
		MusicPlayer player = MusicPlayer.getInstance();
		call(TelephonyManager.CALL_STATE_RINGING, "android.intent.action.PHONE_STATE");
		assertFalse(player.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE, "android.intent.action.PHONE_STATE");
		assertTrue(player.isPlaying());

		// Pausing by hand first means the later idle state must not restart playback.
		player.pauseMusic();
		call(TelephonyManager.CALL_STATE_RINGING, "android.intent.action.PHONE_STATE");
		call(TelephonyManager.CALL_STATE_IDLE, "android.intent.action.PHONE_STATE");
		assertFalse(player.isPlaying());
	}

	@Test
	public void anOutgoingCallPausesTheStreamAndIdleResumesItUnlessPausedByHand() throws Exception {
		Intent play = new Intent("cn.obvanex.m.imusicshare.service.MUSIC_SERVICE").putExtra("musicUrl", AUDIO).putExtra("selectorId", "103");
		// startCommand passes flags 0 and start id 1; the second start below uses id 2.
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		passTime(200);
		assertTrue(MusicService.isPlaying());
		// An outgoing call is announced with the off-hook state under its own action.
		call(TelephonyManager.CALL_STATE_OFFHOOK, "android.intent.action.NEW_OUTGOING_CALL");
		assertFalse(MusicService.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE, "android.intent.action.PHONE_STATE");
		assertTrue(MusicService.isPlaying());

		MusicService.pauseMusic();
		call(TelephonyManager.CALL_STATE_RINGING, "android.intent.action.PHONE_STATE");
		call(TelephonyManager.CALL_STATE_IDLE, "android.intent.action.PHONE_STATE");
		assertFalse(MusicService.isPlaying());

		// A stream that has played to its end stays stopped when a call ends
		String song = AUDIO + "?short";
		// MediaInfo takes a duration of 300 and a preparation delay of 100, so the 600 passed
		// below is enough for the stream to prepare and play to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(300, 100));
		Robolectric.buildService(MusicService.class, play.putExtra("musicUrl", song).putExtra("selectorId", "104")).create().startCommand(0, 2);
		passTime(600);
		assertFalse(MusicService.isPlaying());
		call(TelephonyManager.CALL_STATE_IDLE, "android.intent.action.PHONE_STATE");
		assertFalse(MusicService.isPlaying());
	}
}
