/*
 * These tests drive MJTestActivity under Robolectric through Start's helpers: launch builds the
 * activity, step taps a view by its tag, settle idles the main looper while the app's own threads
 * run, and texts gathers the visible text. Private state is read with TableRulesTest.get. Several
 * tests first wait for one of the app's background threads (title, music) to end, because that
 * work runs off the main looper and the assertions need its results.
 */
package a.mjtest;

import static a.mjtest.Start.settle;
import static a.mjtest.Start.step;
import static a.mjtest.Start.texts;
import static a.mjtest.TableRulesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The title, the menu and the menu's screens, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class MJTestActivityTest {

	@Test
	public void startShowsTheTitleAndPreparesTheTable() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		// The assertions that follow run only after titleBackThread has ended, so they see
		// whatever that thread set up.
		MatchTest.waitFor(() -> !((Thread) get(activity, "titleBackThread")).isAlive(), 10000);
		final TextView title = activity.findViewById(R.id.textViewTitle1);
		assertNotSame(Typeface.DEFAULT, title.getTypeface());
		final Table table = (Table) get(activity, "table");
		// The table is expected to have its four player slots, and the last of them must be
		// filled.
		assertEquals(4, table.getPlayer().length);
		assertTrue(table.getPlayer()[3] != null);
		assertNotNull(((android.graphics.Bitmap[]) get(activity, "haiBmp"))[35]);
		assertEquals(12, ((int[]) get(activity, "soundEffectID")).length);
	}

	@Test
	public void menuOpensTheTablesOnceReady() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		final TextView start4 = activity.findViewById(R.id.textViewStart4);
		// The menu's table buttons become clickable only when it is ready, so the wait comes
		// before the text and colour checks.
		MatchTest.waitFor(start4::isClickable, 10000);
		// mediaPlayer is checked as playing only after bgmThread has finished, since that thread
		// makes and starts the player.
		waitForMusic(activity);
		assertEquals("東風卓に入る", start4.getText().toString());
		assertEquals(Color.WHITE, start4.getCurrentTextColor());
		assertTrue(start4.isClickable());
		assertTrue(((TextView) activity.findViewById(R.id.textViewStart8)).isClickable());
		assertTrue(((MediaPlayer) get(activity, "mediaPlayer")).isPlaying());
	}

	@Test
	public void optionsApplySavesAndBackLeaves() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		waitForMusic(activity);
		step(activity, "option");
		assertEquals("Player", ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
		((EditText) activity.findViewById(R.id.editText1)).setText("");
		((RadioGroup) activity.findViewById(R.id.radioGroup1)).check(R.id.radioFemale);
		((RadioGroup) activity.findViewById(R.id.radioGroup5)).check(R.id.radioBGMOff);
		// Apply after clearing the name still stores "Player", not the empty string. The female
		// radio is stored as radioGroopSex 1, BGM off as radioGroopBGM 1, and the player stops.
		step(activity, "apply");
		final SharedPreferences pref = activity.getSharedPreferences("MjTest", Context.MODE_PRIVATE);
		assertEquals("Player", pref.getString("editTextName", null));
		assertEquals(1, pref.getInt("radioGroopSex", 0));
		assertEquals(1, pref.getInt("radioGroopBGM", 0));
		assertFalse(((MediaPlayer) get(activity, "mediaPlayer")).isPlaying());
		assertTrue(texts(activity).contains("東風卓に入る"));

		// The second visit shows the saved BGM-off choice. The edits made next are left by back
		// rather than apply, so the preferences must keep their earlier values.
		step(activity, "option");
		assertEquals(R.id.radioBGMOff, ((RadioGroup) activity.findViewById(R.id.radioGroup5)).getCheckedRadioButtonId());
		((EditText) activity.findViewById(R.id.editText1)).setText("Taro");
		((RadioGroup) activity.findViewById(R.id.radioGroup5)).check(R.id.radioBGMOn);
		step(activity, "back");
		assertEquals("Player", pref.getString("editTextName", null));
		assertEquals(1, pref.getInt("radioGroopBGM", 0));
		assertTrue(texts(activity).contains("東風卓に入る"));
	}

	@Test
	public void highScoreShowsTheSavedStats() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "score");
		// With no stats saved yet, the high score is shown as 25000.
		assertTrue(texts(activity).contains("※最高点 : 25000点"));
		// The stats are written straight into the preferences. The screen reads them when it
		// opens, hence back and then score again.
		activity.getSharedPreferences("MjTest", Context.MODE_PRIVATE).edit().putInt("HI_SCORE", 41000).putInt("TOP", 2)
				.putInt("TOTAL_KYOKU_TIMES", 30).putInt("TOTAL_AGARI_TIMES", 7).putInt("TOTAL_AGARI_TENS", 23500)
				.putInt("TOP_FAN", 3).putString("TOP_TEYAKU", "立直 一発 門前清自摸和 ").commit();
		step(activity, "back");
		step(activity, "score");
		final String shown = texts(activity);
		assertTrue(shown.contains("※最高点 : 41000点"));
		assertTrue(shown.contains("※トップ回数 : 2回"));
		assertTrue(shown.contains("役満以外の最高手役 : 3飜 立直 一発 門前清自摸和"));
		// Worked numbers: 7 wins over 30 hands gives 0.2333, shown as 0.233, and 23500 points over
		// 7 wins gives 3357.1, shown as 3357.
		assertTrue(shown.contains("一局あたりの和了率 : 0.233"));
		assertTrue(shown.contains("平均和了点 : 3357点"));
	}

	@Test
	public void ruleHistoryAndCopyrightScreens() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "rule");
		assertTrue(texts(activity).contains("当店のルールをご説明いたします。"));
		step(activity, "back");
		step(activity, "history");
		assertTrue(texts(activity).contains("2.0.9 フルHDに対応"));
		step(activity, "back");
		step(activity, "copyright");
		step(activity, "Mailsend");
		final Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		step(activity, "back");
		assertTrue(texts(activity).contains("ハイスコア"));
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		step(activity, "in");
		step(activity, "key:back");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button keeps the app running; quitting is on the negative button, whose
		// label is checked below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's click handler and any posted work run only when the looper is idled.
		settle(100);
		assertFalse(activity.isFinishing());
		step(activity, "key:back");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("はい", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsTheMusicAndTheTable() throws Exception {
		final ActivityController<MJTestActivity> controller = Start.launch();
		final MJTestActivity activity = controller.get();
		step(activity, "in");
		waitForMusic(activity);
		// Pausing must stop the music and set the table's sleepRunning flag, and resuming must
		// undo both.
		controller.pause();
		assertFalse(((MediaPlayer) get(activity, "mediaPlayer")).isPlaying());
		assertTrue((Boolean) get(get(activity, "table"), "sleepRunning"));
		controller.resume();
		assertTrue(((MediaPlayer) get(activity, "mediaPlayer")).isPlaying());
		assertFalse((Boolean) get(get(activity, "table"), "sleepRunning"));
	}

	/** The menu's BGMThread has made the player and started it, if the music is on. */
	private static void waitForMusic(MJTestActivity activity) throws Exception {
		// Fails through MatchTest.waitFor's timeout assertion if the thread is still alive after
		// ten seconds.
		MatchTest.waitFor(() -> !((Thread) get(activity, "bgmThread")).isAlive(), 10000);
	}
}
