/*
 * Drives the app with Robolectric as a scripted session. start boots the launcher screen, then
 * reads the press property step by step and turns each step into a click, a key, a bridge call or
 * a phone state. After every step, follow handles what the current screen asked of the system: it
 * keeps the screens stack and the services map in line with a real lifecycle and prints new
 * screens, page loads, notifications, dialogs and toasts. The static fields carry state from one
 * call to the next, so the output shows only what changed since the last step.
 */
package cn.obvanex.m.imusicshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as the launcher would, with Robolectric as its host: builds the launcher
 * activity, lets its delay pass, starts the activity that it asked for, prints the texts that it
 * shows and saves a screenshot under target/. Then it presses what -Dpress names, in order,
 * separated by semicolons: a text or a button's description on the screen ("Home", "Refresh",
 * "Search"), "menu:" and a menu entry, a dialog's button, "back", or "js:" and a call that the
 * page's script would make on a bridge object, such as js:actionHelper.doWeiboLogin(token1,0),
 * or "call:" and a phone state (ringing, outgoing, idle). Each screen that a step opens is started
 * and shown the same way. As the system would, it takes the screens through their lifecycle,
 * runs the services that the app starts and stops, and prints what each screen's page was last
 * asked to load and the notifications that the status bar shows or drops. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * With the press property unset there are no steps, so the run only shows the first screens.
	 */
	@Test
	public void start() throws Exception {
		// The device has its SD card in, and plays each stream for a minute.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 60000 ms duration and a 500 ms preparation delay, so
		// playback can move forward as time passes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
		// setup takes the launcher screen through create, start and resume; its controller is the
		// bottom of the stack.
		screens.push(Robolectric.buildActivity(SplashScreen.class).setup());
		Activity screen = screens.peek().get();
		// Idling 3 s of looper time runs the splash's 2 s delayed task, which asks for the next
		// screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		screen = follow(screen);
		// Splitting an empty string gives one empty entry, which is skipped, so no property means
		// no steps.
		for (String step : System.getProperty("press", "").split(";")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("-> " + step);
			// A visible dialog comes first: a step matching both a dialog and the screen presses
			// the dialog, and a step with no match in the dialog falls through to the cases below.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			View target = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), step) : null;
			if (target != null) {
				target.performClick();
			} else if (step.equals("back")) {
				// Sending both the press and the release reaches screens that handle back in
				// onKeyDown as well as the default handling on release.
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (step.startsWith("call:")) {
				// Ringing and idle go out as a phone state broadcast; outgoing sets off-hook and
				// sends the outgoing call action instead. Any other call: text counts as idle.
				Device.call(step.equals("call:ringing") ? TelephonyManager.CALL_STATE_RINGING : step.equals("call:outgoing") ? TelephonyManager.CALL_STATE_OFFHOOK
						: TelephonyManager.CALL_STATE_IDLE, step.equals("call:outgoing") ? "android.intent.action.NEW_OUTGOING_CALL" : "android.intent.action.PHONE_STATE");
			} else if (step.startsWith("js:")) {
				System.out.println("page gets: " + callBridge(screen, step.substring(3)));
			} else if (step.startsWith("menu:")) {
				// The menu key makes the screen open its popup. The latest popup window is taken
				// as that menu, and its grid holds the entries as maps with an itemText key.
				screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					if (step.substring(5).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
						// Every entry whose text matches is clicked, not only the first.
						grid.performItemClick(null, i, i);
					}
				}
			} else {
				View view = find(screen.getWindow().getDecorView(), step);
				// Climbs from the matched text to the first clickable ancestor or to a list row,
				// so pressing a label inside a button or a row presses its container.
				while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
					view = view.getParent() instanceof View ? (View) view.getParent() : null;
				}
				if (view == null) {
					System.out.println("nothing to press: " + step);
				} else if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					// List rows are pressed through the AdapterView, so its item click listener
					// runs with the row's position; the id passed is 0.
					list.performItemClick(view, list.getPositionForView(view), 0);
				} else {
					view.performClick();
				}
			}
			// Services run first, then 2 s pass, so work the step started can happen before follow
			// reads its results.
			services();
			Device.passTime(2000);
			Activity before = screen;
			screen = follow(screen);
			// follow already shows any screen it reaches, so only a screen that stayed the same
			// and is still running is shown again here.
			if (screen == before && !screen.isFinishing()) {
				show(screen);
			}
		}
	}

	/** Calls bridge.method(args) on the screen's WebView, as the page's script would. */
	private static Object callBridge(Activity screen, String call) throws Exception {
		// Group 1 is the bridge's name as the page knows it, group 2 the method and group 3 the
		// raw argument text; a step that doesn't fit this shape makes group() throw
		// IllegalStateException.
		Matcher m = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(call);
		m.matches();
		if (!(screen.findViewById(R.id.web_view) instanceof WebView)) {
			return "(no page on this screen)";
		}
		// The shadow returns the object that the screen registered under that name with
		// addJavascriptInterface.
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.web_view)).getJavascriptInterface(m.group(1));
		// Arguments are split at commas outside 'quotes'
		String[] args = m.group(3).isEmpty() ? new String[0] : m.group(3).split(",(?=(?:[^']*'[^']*')*[^']*$)", -1);
		for (Method method : bridge.getClass().getMethods()) {
			// Methods are matched only by name and argument count; the first public method that
			// fits is called.
			if (method.getName().equals(m.group(2)) && method.getParameterTypes().length == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					// Quotes are stripped, then int and boolean parameters are parsed and any
					// other type gets the string: "0" becomes Integer 0 for an int parameter.
					String arg = args[i].replace("'", "");
					values[i] = type == int.class ? Integer.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
				}
				// setAccessible lets reflection call public methods of a bridge class that is not
				// itself public.
				method.setAccessible(true);
				return method.invoke(bridge, values);
			}
		}
		throw new IllegalArgumentException("no such call: " + call);
	}

	/** The screens that are open, the latest on top, resumed; those below it are stopped. */
	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/** The running services by class name. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/**
	 * Counts start commands over the whole run, so each onStartCommand gets a new, rising startId,
	 * as the system would give.
	 */
	private static int startId;

	/** The address that each page was last printed with, to print only what changed. */
	private static final Map<WebView, String> pages = new HashMap<WebView, String>();

	/** The status bar's notifications as last printed, by id. */
	private static Map<Integer, String> notifications = new HashMap<Integer, String>();

	/**
	 * The dialog already printed, so a dialog that stays open across steps is printed only once.
	 */
	private static AlertDialog shownDialog;

	/**
	 * Shows what the screen asked for: a new screen, the end of finished screens, a service, a
	 * dialog or a toast, and what the pages and the status bar got.
	 */
	private static Activity follow(Activity screen) throws Exception {
		// Pending service starts and stops run first, so their effects, such as notifications, are
		// printed in this pass.
		services();
		// getNextStartedActivity removes the intent it returns, so each start request is handled
		// once.
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Only explicit intents for this app's own classes become screens; an implicit intent or
		// another package's screen is printed as a request to the system.
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(screen.getPackageName())) {
			// The screen below is paused, the new one starts, then the one below is stopped.
			ActivityController<? extends Activity> below = screens.peek();
			below.pause();
			// The new screen is built with the starting intent so it sees its extras, then taken
			// through create, start and resume.
			screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
			below.stop();
			screen = screens.peek().get();
			// Passing 2 s lets the new screen's delayed work and background loads settle before it
			// is shown.
			Device.passTime(2000);
			show(screen);
			// Recursion follows chains, such as a screen that starts or finishes another at once;
			// it ends when a pass finds nothing new.
			return follow(screen);
		}
		if (next != null) {
			System.out.println("asks the system for " + next);
		}
		List<ActivityController<? extends Activity>> finished = new ArrayList<ActivityController<? extends Activity>>();
		// The whole stack is checked, because a screen can finish screens below it, as an exit
		// that ends every screen does.
		for (ActivityController<? extends Activity> controller : screens) {
			if (controller.get().isFinishing()) {
				finished.add(controller);
			}
		}
		if (!finished.isEmpty()) {
			// A finished screen on top is paused, the one that it uncovers resumes, then the
			// finished ones are stopped and destroyed.
			ActivityController<? extends Activity> top = screens.peek();
			screens.removeAll(finished);
			if (finished.contains(top)) {
				top.pause();
				if (!screens.isEmpty()) {
					// restart runs onRestart and onStart, then resume brings the uncovered screen
					// back, and it becomes the current screen; with an empty stack, the finished
					// top stays current.
					screen = screens.peek().restart().resume().get();
					System.out.println("== back on " + screen.getClass().getSimpleName());
				}
				top.stop();
			}
			for (ActivityController<? extends Activity> controller : finished) {
				// Screens below the top were stopped when they were covered, so they only need
				// destroy.
				controller.destroy();
				System.out.println("== " + controller.get().getClass().getSimpleName() + " finishes and is destroyed");
			}
			Device.passTime(2000);
			// Another pass catches screens that the resumed screen starts or finishes at once.
			return follow(screen);
		}
		for (ActivityController<? extends Activity> controller : screens) {
			View page = controller.get().findViewById(R.id.web_view);
			String url = page instanceof WebView ? shadowOf((WebView) page).getLastLoadedUrl() : null;
			// put returns the previous address, so a page is printed only when its last loaded
			// address changes; a first load compares with null and always prints.
			if (url != null && !url.equals(pages.put((WebView) page, url))) {
				System.out.println("page of " + controller.get().getClass().getSimpleName() + " loads: " + url);
			}
		}
		// A snapshot of the active notifications, compared with the last one so that only new or
		// changed texts, and below them dropped ids, are printed.
		Map<Integer, String> shown = new HashMap<Integer, String>();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification notification : shadowOf(manager).getActiveNotifications()) {
			Bundle extras = notification.getNotification().extras;
			// A missing title or text prints as null.
			String text = extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT);
			shown.put(notification.getId(), text);
			if (!text.equals(notifications.get(notification.getId()))) {
				System.out.println("status bar shows: " + text);
			}
		}
		for (Map.Entry<Integer, String> notification : notifications.entrySet()) {
			if (!shown.containsKey(notification.getKey())) {
				System.out.println("status bar drops: " + notification.getValue());
			}
		}
		// The map is replaced, not merged, so each dropped notification is printed only once.
		notifications = shown;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Comparing by identity with shownDialog keeps a dialog that stays open from printing
		// again in every pass.
		if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
			shownDialog = dialog;
			System.out.println("dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Reset so the same toast is not printed again after the next step.
			ShadowToast.reset();
		}
		return screen;
	}

	/**
	 * Runs the services that the app asked the system to start or stop, found through the package
	 * manager: a new one is created, each start is a start command, a stop destroys it.
	 */
	private static void services() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Drains the queue of start requests; getNextStartedService removes each one it returns.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			// The intent is resolved through the package manager to the class name in the
			// manifest, so this needs the service to be declared there.
			String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			ServiceController<? extends Service> service = services.get(name);
			// A first start creates the service once; later starts reuse it, as the system sends
			// further commands to a running service.
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
				System.out.println("== " + service.get().getClass().getSimpleName() + " is created");
			}
			// Each start is delivered with flags 0 and the next startId.
			service.withIntent(intent).startCommand(0, ++startId);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
			// Removing by name means a stop for a service that isn't running does nothing.
			ServiceController<? extends Service> service = services.remove(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			if (service != null) {
				service.destroy();
				System.out.println("== " + service.get().getClass().getSimpleName() + " is destroyed");
			}
		}
	}

	/**
	 * Prints the screen's visible texts, then draws its window to a PNG in target named after the
	 * class, which replaces the previous shot of that class; target must already exist, or
	 * FileOutputStream throws.
	 */
	private static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
		printTexts(root);
		// The native graphics mode set on this class is what lets draw put real pixels into this
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Depth-first walk that prints the non-empty texts of visible views; an invisible or gone view
	 * hides its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Depth-first search for the first visible view whose text or content description equals the
	 * step exactly; the visibility test applies only to the match, so children of a hidden group
	 * are still searched.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() == View.VISIBLE && (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				|| text.equals(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
