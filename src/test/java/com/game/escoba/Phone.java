/*
 * Runs the app as a scripted phone: run() feeds each input line to act(), act() changes the
 * foreground screen and then calls settle(), and print() describes the result. settle() advances
 * the fake main looper and follows started and finished activities through start() and finish().
 * Each Telefono keeps its activity controllers and their request codes in two parallel lists, plus
 * at most one pending screen of another app. The fields t, stack and requestCodes point at the
 * phone in hand and are bound only by usa(), which must run before any other method.
 */
package com.game.escoba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The phone, with Robolectric as its host: starts MainActivity as the launcher does, reads one user
 * action a line from standard input, follows the activities the app starts, hands their results back
 * and prints the foreground screen after each action. The actions are listed in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	/** One phone: its screens, the request each was started for, and its player. */
	private static class Telefono {
		/**
		 * Parallel to requestCodes: entry i there is the request code the activity at index i here
		 * was started with.
		 */
		final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
		final List<Integer> requestCodes = new ArrayList<>();
		/**
		 * Set by start() when an intent names no class in this process; answer() consumes it, and
		 * a newer external start replaces it.
		 */
		Intent external;   // A screen of another app (Google's), waiting for the user's answer
		int externalCode;
		/**
		 * Read when the phone is made, so a new phone takes whatever player the property names at
		 * that moment.
		 */
		String player = System.getProperty(GoogleApiClient.PLAYER_PROPERTY);
	}

	// Several phones can share the process, as two players of an online match; t is the one in hand
	private final List<Telefono> telefonos = new ArrayList<>();
	/**
	 * These three alias the phone in hand, so every method other than usa() works only on that
	 * phone.
	 */
	private Telefono t;
	private List<ActivityController<? extends Activity>> stack;
	private List<Integer> requestCodes;
	/**
	 * How many toasts print() has already reported; it is kept once for all phones, as
	 * ShadowToast's count is.
	 */
	private int toasts;

	/**
	 * The property is set before JUnit starts so that the Robolectric runner sees it; any failure
	 * prints its trace and makes the exit code 1.
	 */
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(Phone.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Phone 1 is created and launched before any input is read, so the first print() has a
		// screen to show.
		usa(1);
		System.out.println("== start");
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are neither echoed nor acted on.
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("== " + line);
			try {
				// A limit of 2 keeps the rest of the line whole, so "type name hello world" passes
				// "name hello world" as its argument.
				act(line.split("\\s+", 2));
			} catch (RuntimeException e) {
				System.out.println("  ! " + e);
			}
			print();
		}
	}

	// Takes phone n in hand, starting the app on it as the launcher does the first time
	private void usa(int n) {
		while (telefonos.size() < n) telefonos.add(new Telefono());
		t = telefonos.get(n - 1);
		stack = t.stack;
		requestCodes = t.requestCodes;
		// GoogleApiClient reads the property at each connect, so restoring it makes clients on
		// this phone sign in as its player.
		if (t.player != null) System.setProperty(GoogleApiClient.PLAYER_PROPERTY, t.player);
		// Empty on first use and after "home"; in both cases the app is launched anew.
		if (stack.isEmpty()) {
			stack.add(Robolectric.buildActivity(MainActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
			// -1 tells finish() that no screen below waits for a result from this one.
			requestCodes.add(-1);
		}
		// Runs the work posted during launch, such as connect callbacks, and follows any screen
		// started by it.
		settle(0);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void act(String[] a) throws Exception {
		String arg = a.length > 1 ? a[1] : "";
		// The dialog is looked up before acting, so "press" and "back" see what was shown before
		// this action.
		AlertDialog dialog = dialogo();
		boolean dialogShown = dialog != null;
		switch (a[0]) {
			case "tap":
				find(arg).performClick();
				break;
			case "type":
				String[] p = arg.split("\\s+", 2);
				((EditText) find(p[0])).setText(p.length > 1 ? p[1] : "");
				break;
			case "press":
				Button pressed = null;
				// Buttons match by text, ignoring case; if several match, the last one in
				// positive, negative, neutral order is pressed.
				for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					Button button = dialogShown ? dialog.getButton(b) : null;
					if (button != null && button.getText().toString().equalsIgnoreCase(arg)) pressed = button;
				}
				if (pressed == null) throw new IllegalArgumentException("no dialog button " + arg);
				pressed.performClick();
				break;
			case "back":
				if (dialogShown) {
					// A dialog that cannot be cancelled swallows "back": neither it nor the screen
					// changes.
					if (shadowOf(dialog).isCancelable()) dialog.cancel();
				}
				else top().onBackPressed();
				break;
			case "menu":
				// The menu item is named by its resource id name, resolved through id().
				shadowOf(top()).clickMenuItem(id(arg));
				break;
			case "swipe":
				ViewPager pager = (ViewPager) all(top().getWindow().getDecorView(), new ArrayList<>()).stream()
						.filter(v -> v instanceof ViewPager).findFirst().orElseThrow(() -> new IllegalArgumentException("no pager"));
				// "right" moves to the previous page and any other argument to the next one,
				// without smooth scrolling.
				pager.setCurrentItem(pager.getCurrentItem() + (arg.equals("right") ? -1 : 1), false);
				break;
			case "wait":
				settle(Long.parseLong(arg));
				// Returns early because settle(ms) has already run; the settle(0) below would only
				// repeat it.
				return;
			case "shot":
				View root = top().getWindow().getDecorView();
				// The bitmap takes the decor view's laid-out size; a view with no size makes
				// createBitmap throw, and run() reports it.
				Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bm));
				try (FileOutputStream out = new FileOutputStream(arg)) {
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  saved " + arg);
				break;
			case "player":
				// Stored on the phone as well, so usa() restores it when this phone is taken in
				// hand again; it takes effect at the next connect.
				t.player = arg;
				System.setProperty(GoogleApiClient.PLAYER_PROPERTY, arg);
				break;
			case "phone":
				usa(Integer.parseInt(arg));
				break;
			case "players":
				// Google's opponent picker answers with the chosen players
				answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(arg.split(",")))));
				break;
			case "inbox":
				// Google's inbox answers with the chosen match
				match(arg, m -> answer(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m)));
				break;
			case "notify":
				// The player taps Play Games' notification of the match: the app's menu starts with it
				match(arg, m -> start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
						.putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, m), -1));
				break;
			case "home":
				// The user leaves the app and the system later ends it: its screens go without finishing
				if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
				while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
				requestCodes.clear();
				// The pending screen of another app goes with the app.
				t.external = null;
				break;
			default:
				throw new IllegalArgumentException("unknown action " + a[0]);
		}
		settle(0);
	}

	// Loads the match as the signed-in player sees it, then hands it on
	private void match(String id, Consumer<TurnBasedMatch> then) {
		// A new client signs in as whoever the property names now, which usa() and "player" have
		// set to this phone's player.
		GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
		client.connect();
		Games.TurnBasedMultiplayer.loadMatch(client, id).setResultCallback(r -> then.accept(r.getMatch()));
	}

	/**
	 * Clears external before delivering, so the screen can open another external screen from
	 * onActivityResult. The result is always RESULT_OK, with the request code saved when that
	 * screen was opened.
	 */
	private void answer(Intent data) {
		if (t.external == null) throw new IllegalStateException("no screen of another app is open");
		Intent request = t.external;
		t.external = null;
		shadowOf(top()).callOnActivityResult(t.externalCode, Activity.RESULT_OK, data);
		System.out.println("  answered " + request.getAction());
	}

	// Runs what is due on the main looper (after ms more of the fake clock), then follows started and finished activities
	private void settle(long ms) {
		// Each pass idles the looper, then follows at most one start or one finish. It repeats
		// until nothing moves or the app has closed. Example: a screen finishes and its parent
		// starts another in onActivityResult: pass 1 finishes, pass 2 starts, pass 3 finds
		// nothing.
		for (boolean moved = true; moved && !stack.isEmpty(); ) {
			// The clock moves 10 ms at a time, so that what a task posts with a delay runs too
			for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).idle();
			// Later passes only run what is already due, without moving the clock.
			ms = 0;
			moved = false;
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				moved = true;
				start(next.intent, next.requestCode);
			} else if (top().isFinishing()) {
				moved = true;
				finish();
			}
		}
	}

	/**
	 * An intent with no component, or whose class cannot be loaded, is treated as another app's
	 * screen and waits for answer().
	 */
	private void start(Intent intent, int requestCode) {
		Class<? extends Activity> cls = null;
		try {
			if (intent.getComponent() != null)
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			cls = null;
		}
		if (cls == null) {
			System.out.println("  opens another app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
			t.external = intent;
			t.externalCode = requestCode;
			return;
		}
		// The old top is stopped but kept, so finish() can bring it back as a back stack does.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	/**
	 * Pops both parallel lists together, so they stay the same length.
	 */
	private void finish() {
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		int requestCode = requestCodes.remove(requestCodes.size() - 1);
		done.pause().stop().destroy();
		// An empty stack means the app has closed, which print() then reports.
		if (stack.isEmpty()) return;
		ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
		// The result is handed over between start and resume, so the screen below gets
		// onActivityResult before onResume.
		back.start();
		if (requestCode >= 0)
			shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
		back.resume();
	}

	// The dialog open on the screen in hand
	private AlertDialog dialogo() {
		// The latest alert dialog is process-wide, so the owner check keeps another screen's or
		// phone's dialog out. A dialog with no owner counts on any screen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top()) ? d : null;
	}

	private int id(String name) {
		// getIdentifier returns 0 when the name is unknown.
		int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
		if (id == 0) throw new IllegalArgumentException("no id " + name);
		return id;
	}

	// A view by its id name, or else the first shown view with that text or description
	private View find(String name) {
		// An id that exists but is not on this screen gives null from findViewById, and the search
		// falls through to text.
		int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
		View v = id != 0 ? top().findViewById(id) : null;
		if (v != null) return v;
		for (View c : all(top().getWindow().getDecorView(), new ArrayList<>()))
			if (c.isShown() && (name.equals(String.valueOf(c.getContentDescription()))
					|| (c instanceof TextView && name.equals(((TextView) c).getText().toString())))) return c;
		throw new IllegalArgumentException("no view " + name);
	}

	/**
	 * Pre-order: a parent comes before its children, all appended to out, which is returned.
	 */
	private static List<View> all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private void print() {
		if (stack.isEmpty()) {
			System.out.println("  the app has closed on this phone");
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (View v : all(top().getWindow().getDecorView(), new ArrayList<>())) {
			// Skips hidden views and views wholly off screen, such as pager pages out of view.
			if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) continue;
			// This local t hides the field t, which is used again below.
			String t = null;
			// EditText and CompoundButton are TextViews, so they must be tested before the plain
			// TextView case.
			if (v instanceof EditText) t = "[" + ((EditText) v).getText() + "]";
			else if (v instanceof CompoundButton) t = (((CompoundButton) v).isChecked() ? "(x) " : "( ) ") + ((TextView) v).getText();
			else if (v instanceof TextView && ((TextView) v).getText().length() > 0) t = ((TextView) v).getText().toString();
			else if (v instanceof ImageView && v.getContentDescription() != null)
				t = "<" + (v.getId() > 0 ? top().getResources().getResourceEntryName(v.getId()) + " " : "") + v.getContentDescription()
						+ (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getAlpha() > 0 ? " *" : "") + ">";
			// Newlines become spaces so that the whole screen prints on one line.
			if (t != null) sb.append(sb.length() > 0 ? " | " : "").append(t.replace('\n', ' '));
		}
		System.out.println("  screen: " + top().getClass().getSimpleName());
		System.out.println("  shows: " + sb);
		AlertDialog dialog = dialogo();
		if (dialog != null) {
			StringBuilder buttons = new StringBuilder();
			// Only visible buttons are listed.
			for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
				if (dialog.getButton(b) != null && dialog.getButton(b).getVisibility() == View.VISIBLE)
					buttons.append(" [").append(dialog.getButton(b).getText()).append("]");
			System.out.println("  dialog: " + shadowOf(dialog).getMessage() + buttons);
		}
		// Reports only toasts shown since the last print, and of those only the latest text.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The phone number is shown only once there are several phones.
		if (telefonos.size() > 1) System.out.println("  (phone " + (telefonos.indexOf(t) + 1) + ")");
		if (t.external != null) System.out.println("  waiting on another app: " + t.external.getAction());
	}
}
