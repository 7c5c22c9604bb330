package a.mjtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs MJTestActivity in Robolectric, its host, and does the host's part and no more.
 * It is not a test (it asserts nothing) and is left out of the test run; run it with
 * mvn -q test -Dtest=Start -Dstart="in start4 wait:3000".
 * Steps: a view tag to tap (as that view takes it: click, touch or long press with long:TAG),
 * key:back, menu:N for an options-menu item, wait:MS. After each step the texts on screen are
 * printed and a PNG of the screen is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws IOException {
		final Activity activity = launch().get();
		int n = 0;
		screen(activity, n++);
		for (String step : System.getProperty("start", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			System.out.println("> " + step);
			step(activity, step);
			screen(activity, n++);
		}
	}

	/** Sets the host up as a device would: media info for the raw sounds, an adapter that is on. */
	static ActivityController<MJTestActivity> launch() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final ActivityController<MJTestActivity> controller = Robolectric.buildActivity(MJTestActivity.class).setup();
		settle(500);
		return controller;
	}

	static void step(Activity activity, String step) {
		if (step.startsWith("wait:")) {
			settle(Integer.parseInt(step.substring(5)));
			return;
		}
		if (step.equals("key:back")) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("menu:")) {
			activity.onOptionsItemSelected(new RoboMenuItem(Integer.parseInt(step.substring(5))));
		} else if (step.startsWith("long:")) {
			find(activity, step.substring(5)).performLongClick();
		} else {
			final View view = find(activity.getWindow().getDecorView(), step);
			if (view == null) System.out.println("(no view on screen tagged " + step + ")");
			else tap(view);
		}
		settle(300);
	}

	/** A view with a click handler gets a click, any other (the app's onTouch views) a touch. */
	static void tap(View view) {
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			final long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/** The first shown view with that tag; a shown dialog's window is searched first. */
	static View find(Activity activity, String tag) {
		final View view = find(activity.getWindow().getDecorView(), tag);
		if (view == null) throw new IllegalArgumentException("no view on screen tagged " + tag);
		return view;
	}

	private static View find(View view, String tag) {
		if (!view.isShown()) return null;
		if (tag.equals(view.getTag())) return view;
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View found = find(group.getChildAt(i), tag);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Idles the main looper while the app's own threads run, for about ms milliseconds. */
	static void settle(int ms) {
		final long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts on screen, one line each, in the order the views are drawn. */
	static String texts(Activity activity) {
		final StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
		}
	}

	private static void screen(Activity activity, int n) throws IOException {
		System.out.print(texts(activity));
		final View root = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		final File file = new File("target/start-" + n + ".png");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("[" + file + "]");
	}
}
