/*
 * Tests of the home screen Main: the screen each button opens, the weibo token needed for song
 * ordering, the SIM and network checks at start, and the exit that ends every screen and clears
 * caches. Each test builds its own Main and reads the screens it asks for through next.
 */
package cn.obvanex.m.imusicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.obvanex.m.imusicshare.util.CommUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call removes the next recorded start, so repeated calls walk the starts in order, and a
	 * call returns null once none is left.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// buttons and screens are parallel arrays: the button at index i must open the screen at
		// the same index.
		int[] buttons = { R.id.action_music, R.id.action_weibo, R.id.action_Family, R.id.action_Favorite, R.id.action_player };
		Class<?>[] screens = { IMusic.class, Weibo.class, Family.class, Favorite.class, MusicPlayer.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
		// The music cloud screen is reached by calling its handler directly with a null view.
		main.onActionMusicCloud(null);
		assertEquals(MusicCloud.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void songOrderButtonNeedsAWeiboToken() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.songOrder).performClick();
		assertEquals("请先登陆微博！", ShadowToast.getTextOfLatestToast());
		Intent weibo = next(main);
		assertEquals(Weibo.class.getName(), weibo.getComponent().getClassName());
		// Without a token the button shows a toast and asks Weibo to log in with actionType 3.
		assertEquals(3, weibo.getIntExtra("actionType", 0));

		// Once a token is stored and stamped, the same button opens SongOrder.
		CommUtils.putPreferences(app(), "sinaWeiboTokenKey", "token1");
		CommUtils.weiboDataStamp(app());
		main.findViewById(R.id.songOrder).performClick();
		assertEquals(SongOrder.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void missingSimToastsAndMissingNetworkOffersTheSettings() {
		// No SIM and no active network together make both start checks fail in the same run.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Main.isSimChked is static, so it is cleared here before Main is built.
		Main.isSimChked = false;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(ShadowToast.showedToast("您未插入SIM卡!"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请检查网络设置,然后重启应用。", shadowOf(dialog).getMessage());
		// The positive button asks for the wireless settings screen and finishes Main.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = next(main);
		assertEquals("com.android.settings.WirelessSettings", settings.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitFinishesEveryScreenThenMainClearsItsCaches() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		IMusic imusic = Robolectric.buildActivity(IMusic.class).setup().get();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// A posted notification and two cache files give the exit something to clear.
		nm.notify(1, new Notification());
		File cached = new File(main.getCacheDir(), "page.tmp");
		cached.createNewFile();
		cached.setLastModified(System.currentTimeMillis() - 60000);
		File webCache = main.getDatabasePath("webview.db");
		webCache.getParentFile().mkdirs();
		webCache.createNewFile();

		// Back on Main asks for confirmation with the exit message; the positive answer finishes
		// both screens, stops playback and cancels notification 1.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.exit_msg), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertTrue(imusic.isFinishing());
		assertFalse(MusicPlayer.getInstance().isPlaying());
		assertNull(shadowOf(nm).getNotification(1));

		// The files are checked only after Main is paused, stopped and destroyed; the test does
		// not expect the confirm click alone to remove them.
		controller.pause().stop().destroy();
		assertFalse(cached.exists());
		assertFalse(webCache.exists());
	}
}
