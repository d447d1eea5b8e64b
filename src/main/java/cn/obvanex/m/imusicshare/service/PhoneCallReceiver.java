/*
 * Pauses both the MusicPlayer singleton and the MusicService stream when an outgoing call is
 * placed or the phone rings, and resumes them once the call state returns to idle. For every other
 * action it reads the current state from TelephonyManager instead of intent extras.
 */
package cn.obvanex.m.imusicshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.obvanex.m.imusicshare.MusicPlayer;

public class PhoneCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				MusicPlayer.getInstance().callPauseMusic();
				MusicService.callPauseMusic();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// MusicPlayer resumes only if its isPaused flag is set; MusicService applies its
				// own call-paused check.
				if (MusicPlayer.getInstance().isPaused)
					MusicPlayer.getInstance().callStartMusic();
				MusicService.callRestartMusic();
				break;
			// Off-hook needs no action, because ringing or dialing has already paused playback.
			default:
				break;
			}
		} else {
			MusicPlayer.getInstance().callPauseMusic();
			MusicService.callPauseMusic();
		}
	}
}
