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
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
		final MJTestActivity activity = enter("start4");
		waitFor(() -> texts(activity).contains("東1 百0"), 10000);
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView12_0)).getDrawable());
		final Table table = (Table) get(activity, "table");
		final int seat = (Integer) get(table, "YOU");
		final Object you = table.getPlayer()[seat];
		// The user's turn: the draw is in and the discard is being chosen.
		yourTurn(activity, table, seat);
		// A tile is chosen by touch, moved with the arrows and discarded with enter.
		step(activity, "0");
		step(activity, "up");
		step(activity, "down");
		step(activity, "enter");
		waitFor(() -> (Integer) get(you, "dahaiKaisu") == 1, 5000);
		play(() -> !texts(activity).contains("東1 百0"), 240000, activity);
		assertEquals(1, activity.getSharedPreferences("MjTest", Context.MODE_PRIVATE).getInt("TOTAL_KYOKU_TIMES", 0));
	}

	@Test
	public void hanchanMatchEndsOnTheResultsScreenAndNextBuildsANewTable() throws Exception {
		final MJTestActivity activity = enter("start8");
		final Table table = (Table) get(activity, "table");
		assertEquals(8, get(table, "endMatchLength"));
		// South 4, the last hand of the longer match, with a short wall.
		set(table, "kyoku", 7);
		set(table, "haitei", 60);
		play(() -> texts(activity).contains("半荘終了"), 600000, activity);
		final String results = texts(activity);
		assertTrue(results.contains("トップ") && results.contains("ラス"));
		final SharedPreferences pref = activity.getSharedPreferences("MjTest", Context.MODE_PRIVATE);
		// The table's thread saves HI_SCORE and TOP after it posts the results and the game's end.
		waitFor(() -> !table.isAlive() && !(Boolean) get(activity, "playing"), 10000);
		// The players are sorted by rank now: the user is the one whose you flag is set.
		int rank = 0;
		while (!(Boolean) get(table.getPlayer()[rank], "you")) rank++;
		final int you = (Integer) get(table.getPlayer()[rank], "tensu");
		assertEquals(Math.max(you, 25000), pref.getInt("HI_SCORE", 25000));
		assertEquals(rank == 0 ? 1 : 0, pref.getInt("TOP", 0));
		assertTrue(pref.getInt("TOTAL_KYOKU_TIMES", 0) >= 1);
		step(activity, "next");
		waitFor(((TextView) activity.findViewById(R.id.textViewStart8))::isClickable, 10000);
		assertNotSame(table, get(activity, "table"));
		assertFalse((Boolean) get(activity, "playing"));
	}

	@Test
	public void callsAreOfferedOnTheChoiceButtonsUnlessNakiIsOff() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		final Table table = (Table) get(activity, "table");
		final int seat = (Integer) get(table, "YOU");
		final Object you = table.getPlayer()[seat];
		final android.widget.Button pon = activity.findViewById(R.id.buttonROther2);
		set(you, "tehai", TableRulesTest.hand("1155m456p789p234s"));
		set(table, "sutehai", 4);
		set(table, "tumoBan", (seat + 2) % 4);
		set(table.getPlayer()[(seat + 2) % 4], "dahaiKaisu", 1);
		call(you, "question", false);
		waitFor(() -> pon.getLayoutParams().width > 0, 5000);
		assertEquals("ポン", pon.getText().toString());
		// The table is not on screen, so its buttons are pressed directly.
		activity.findViewById(R.id.buttonCancel).performClick();
		waitFor(() -> !((Thread) get(you, "questionThread")).isAlive(), 5000);
		assertEquals(4, get(you, "otherSelect"));
		settle(100);
		assertEquals(0, pon.getLayoutParams().width);

		call(activity, "checkNakiToggleBotton");
		activity.findViewById(R.id.nakiToggleButton).performClick();
		assertFalse(table.getManNaki());
		call(you, "question", false);
		waitFor(() -> !((Thread) get(you, "questionThread")).isAlive(), 5000);
		settle(100);
		assertEquals(0, pon.getLayoutParams().width);
	}

	@Test
	public void inGameMenuSwitchesHandSoundAndRiichi() throws Exception {
		final MJTestActivity activity = enter("start4");
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(8).isVisible() && menu.findItem(10).isVisible() && menu.findItem(14).isVisible());
		assertFalse(menu.findItem(0).isVisible());
		activity.onOptionsItemSelected(menu.findItem(8));
		settle(100);
		assertEquals(Gravity.LEFT, ((FrameLayout.LayoutParams) activity.findViewById(R.id.buttonEnter).getLayoutParams()).gravity);
		// The drawn tile stands whole beside the controls, in either hand.
		final View drawn = activity.findViewById(R.id.imageView12_13), tableLayout = activity.findViewById(R.id.tableLayout);
		assertTrue(whole(drawn, tableLayout));
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(0).isVisible() && menu.findItem(4).isVisible() && menu.findItem(6).isVisible());
		activity.onOptionsItemSelected(menu.findItem(4));
		assertFalse((Boolean) get(activity, "soundOn"));
		assertFalse((Boolean) get(get(activity, "table"), "soundOn"));
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(5).isVisible());
		activity.onOptionsItemSelected(menu.findItem(6));
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) activity.findViewById(R.id.buttonEnter).getLayoutParams()).gravity);
		settle(100);
		assertTrue(whole(drawn, tableLayout));

		// Riichi on the user's own turn costs the 1000-point stick.
		final Table table = (Table) get(activity, "table");
		final int seat = (Integer) get(table, "YOU");
		final Object you = table.getPlayer()[seat];
		yourTurn(activity, table, seat);
		activity.onOptionsItemSelected(menu.findItem(14));
		waitFor(() -> (Boolean) get(you, "riti"), 5000);
		assertEquals(24000, get(you, "tensu"));
		assertEquals(1, get(table, "ritiBo"));
	}

	@Test
	public void magnifyShowsATenpaiOpponentAfterADraw() throws Exception {
		final MJTestActivity activity = enter("start4");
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

	/** Launches the app, opens the menu and takes a seat at the table with that tag. */
	static MJTestActivity enter(String table) {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, table);
		return activity;
	}

	/** Waits for the user's own discard, passing on each call that a CPU player's discard offers. */
	private static void yourTurn(MJTestActivity activity, Table table, int seat) throws Exception {
		waitFor(() -> {
			if (!(Boolean) get(table, "canClickEnter")) step(activity, "tumogiri");
			return (Integer) get(table, "tumoBan") == seat && (Boolean) get(table, "canriti");
		}, 60000);
	}

	/** The view lies whole within the table's padding, which keeps the controls' side clear. */
	private static boolean whole(View view, View table) {
		final int[] at = new int[2], in = new int[2];
		view.getLocationOnScreen(at);
		table.getLocationOnScreen(in);
		return view.getWidth() > 0 && at[0] >= in[0] + table.getPaddingLeft()
				&& at[0] + view.getWidth() <= in[0] + table.getWidth() - table.getPaddingRight();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Plays as a user who lets every draw go and moves on after each hand, until the condition holds. */
	static void play(Condition until, int ms, Activity... sides) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		while (!until.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			for (Activity side : sides) {
				step(side, "tumogiri");
				step(side, "next");
			}
		}
	}

	static void waitFor(Condition condition, int ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			settle(50);
		}
	}
}
