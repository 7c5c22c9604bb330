package a.mjtest;

import static a.mjtest.Start.settle;
import static a.mjtest.Start.step;
import static a.mjtest.Start.texts;
import static a.mjtest.TableRulesTest.call;
import static a.mjtest.TableRulesTest.get;
import static a.mjtest.TableRulesTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** Matches against the three CPU players, played from the menu as a user plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class MatchTest {

	@Test
	public void eastMatchPlaysAWholeHandToTheNextDeal() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "start4");
		settle(1000);
		assertTrue(texts(activity).contains("東1 百0"));
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView12_0)).getDrawable());
		final Table table = (Table) get(activity, "table");
		final Object you = table.getPlayer()[(Integer) get(table, "YOU")];
		waitFor(() -> (Boolean) get(table, "dahai"), 60000);
		// A tile is chosen by touch, moved with the arrows and discarded with enter.
		step(activity, "0");
		step(activity, "up");
		step(activity, "down");
		step(activity, "enter");
		waitFor(() -> (Integer) get(you, "dahaiKaisu") == 1, 5000);
		final long end = System.currentTimeMillis() + 240000;
		while (texts(activity).contains("東1 百0") && System.currentTimeMillis() < end) {
			step(activity, "tumogiri");
			step(activity, "next");
		}
		assertFalse(texts(activity).contains("東1 百0"));
		assertEquals(1, activity.getSharedPreferences("MjTest", Context.MODE_PRIVATE).getInt("TOTAL_KYOKU_TIMES", 0));
	}

	@Test
	public void hanchanMatchDealsForEightHands() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "start8");
		settle(1000);
		final Table table = (Table) get(activity, "table");
		assertEquals(8, get(table, "endMatchLength"));
		assertTrue(texts(activity).contains("東1 百0"));
		assertTrue((Boolean) get(activity, "playing"));
	}

	@Test
	public void inGameMenuSwitchesHandAndSound() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "start4");
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(8).isVisible() && menu.findItem(10).isVisible() && menu.findItem(14).isVisible());
		assertFalse(menu.findItem(0).isVisible());
		activity.onOptionsItemSelected(menu.findItem(8));
		settle(100);
		assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) activity.findViewById(R.id.buttonEnter).getLayoutParams()).gravity);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(0).isVisible() && menu.findItem(4).isVisible() && menu.findItem(6).isVisible());
		activity.onOptionsItemSelected(menu.findItem(4));
		assertFalse((Boolean) get(activity, "soundOn"));
		assertFalse((Boolean) get(get(activity, "table"), "soundOn"));
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(5).isVisible());
		activity.onOptionsItemSelected(menu.findItem(6));
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) activity.findViewById(R.id.buttonEnter).getLayoutParams()).gravity);
	}

	@Test
	public void magnifyShowsATenpaiOpponentAfterADraw() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "start4");
		final Table table = (Table) get(activity, "table");
		final int next = ((Integer) get(table, "YOU") + 1) % 4;
		step(activity, "magnify0");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.magnifyLayout).getVisibility());
		set(table.getPlayer()[next], "tenpai", true);
		call(table, "processRyukyokuNormal");
		step(activity, "magnify0");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.magnifyLayout).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewM0)).getDrawable());
		step(activity, "close");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.magnifyLayout).getVisibility());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition, int ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(50);
		}
	}
}
