/*
 * Builds a Table and its four players outside any activity, then drives the rule methods by
 * reflection with call, set and get, and reads results from private fields. Every test starts from
 * setUp's fixed winds, round wind and dora. hand turns tile notation into the int codes the table
 * uses. win places a hand with its winning tile, finds its waits and has the player's agari object
 * score it.
 */
package a.mjtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the matches rest on, through Table's own methods: waits, win shapes, yaku, fu and han,
 * points, payments and the end of the match. Tiles are written as in "123m456p789s1234567z",
 * where z runs over the codes 27 to 33.
 */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

	private Table table;
	private Object[] players;

	@Before
	public void setUp() throws Exception {
		// makePlayer must run before getPlayer returns the seats.
		table = new Table(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		table.makePlayer();
		players = table.getPlayer();
		// Seat i gets wind code 30 + i, so seat 0 holds 30, the same code as bakaze. The payment
		// and rotation tests treat seat 0 as the dealer.
		for (int i = 0; i < 4; i++) set(players[i], "kaze", 30 + i);
		set(table, "bakaze", 30);
		set(table, "dora", new int[][] {{33, 33}, {33, 33}, {33, 33}, {33, 33}, {33, 33}});
	}

	@Test
	public void waits() throws Exception {
		final boolean[] nineGates = new boolean[34];
		// matihaiCheck sets one flag per tile code 0 to 33. This manzu hand waits on every manzu
		// tile, codes 0 to 8.
		call(table, "matihaiCheck", nineGates, hand("1112345678999m"));
		for (int i = 0; i < 34; i++) assertEquals("tile " + i, i < 9, nineGates[i]);

		final boolean[] twoSided = new boolean[34];
		call(table, "matihaiCheck", twoSided, hand("123m456m789m23p55s"));
		// Here the open wait is on 1p and 4p: the p base is 9, so the codes are 9 and 12.
		for (int i = 0; i < 34; i++) assertEquals("tile " + i, i == 9 || i == 12, twoSided[i]);
	}

	@Test
	public void winShapes() throws Exception {
		Object agari = win(players[1], "123m456m789m234p5s", "5s", false);
		assertTrue((Boolean) get(agari, "yakuAri"));
		assertFalse((Boolean) get(agari, "titoiAgari"));

		// The 13 tiles hold six pairs and a lone 2z; the drawn 2z makes the seventh, and the hand
		// scores 25 fu.
		agari = win(players[1], "1133m5577p99s112z", "2z", true);
		assertTrue((Boolean) get(agari, "titoiAgari"));
		assertEquals(25, get(agari, "final_hu"));

		// One of each terminal and honour plus a second 6z; the 7z completes it and scores the
		// 8000 basic-point cap.
		agari = win(players[1], "19m19p19s1234566z", "7z", false);
		assertTrue((Boolean) get(agari, "kokusiAgari"));
		assertEquals(8000, get(agari, "final_kihonten"));

		// 6s completes nothing, so the hand scores 0 basic points.
		agari = win(players[1], "123m456m789m234p5s", "6s", false);
		assertEquals(0, get(agari, "final_kihonten"));
	}

	@Test
	public void yakuFuAndHan() throws Exception {
		// Pinfu by tsumo is 20 fu: with menzen tsumo that is 20 * 2^4 = 320 basic points.
		Object agari = win(players[1], "23m45699p234678s", "1m", false);
		final boolean[] yaku = (boolean[]) get(agari, "final_yaku");
		assertTrue(yaku[15] && yaku[20]);
		assertEquals(20, get(agari, "final_hu"));
		assertEquals(2, get(agari, "final_fan"));
		assertEquals(320, get(agari, "final_kihonten"));

		// A closed triplet of the seat wind and a closed wait by ron: 20 + 10 + 8 + 2 = 40 fu, one han.
		agari = win(players[1], "555z123m456p79s11s", "8s", true);
		assertEquals(40, get(agari, "final_hu"));
		assertEquals(1, get(agari, "final_fan"));

		// Big three dragons is a yakuman.
		agari = win(players[1], "111222333z123m1p", "1p", true);
		// yakumansu counts the yakuman; one of them gives the same 8000 cap as the
		// thirteen-orphans hand.
		assertEquals(1, get(agari, "yakumansu"));
		assertEquals(8000, get(agari, "final_kihonten"));

		// A repeated run counts its yaku once: three equal runs score below the triplets, and a
		// doubled run adds nothing to the three-colour run or the straight.
		assertEquals(3, get(win(players[1], "111222333m456p5s", "5s", false), "final_fan"));
		assertEquals(5, get(win(players[1], "234234m234p234s5p", "5p", false), "final_fan"));
		assertEquals(4, get(win(players[1], "123123456789m5p", "5p", false), "final_fan"));
	}

	@Test
	public void aDiscardThatBreaksTenpaiClearsIt() throws Exception {
		set(players[1], "tenpai", true);
		set(players[1], "tehai", hand("1357m1357p1357s9m"));
		// This hand has no waits, so processAfterDahai must drop the tenpai flag that was set
		// beforehand.
		call(players[1], "processAfterDahai");
		assertFalse((Boolean) get(players[1], "tenpai"));
	}

	@Test
	public void kanInRiichiOnlyOnTheDrawnTile() throws Exception {
		set(players[1], "tehai", hand("1112m456p789p234s1m"));
		set(players[1], "riti", true);
		set(table, "tumohai", 0);
		// In riichi the kan is offered only when the drawn tile makes the quad. With 1m drawn
		// (code 0) the 111m triplet gives one kan. With 2m drawn (code 1), the same triplet gives
		// none.
		assertEquals(1, call(players[1], "kanArray"));
		set(table, "tumohai", 1);
		set(players[1], "tehai", hand("1112m456p789p234s2m"));
		assertEquals(0, call(players[1], "kanArray"));
	}

	@Test
	public void points() throws Exception {
		final Object agari = get(players[0], "agari");
		// kihontenKeisan takes fu then han: 30 × 2^(2+3) = 960. 40 fu 4 han is 2560 and 70 fu 3
		// han is 2240, both capped at 2000. Higher han give 3000, 4000, 6000 and 8000.
		assertEquals(960, call(agari, "kihontenKeisan", 30, 3));
		assertEquals(1920, call(agari, "kihontenKeisan", 30, 4));
		assertEquals(2000, call(agari, "kihontenKeisan", 40, 4));
		assertEquals(2000, call(agari, "kihontenKeisan", 70, 3));
		assertEquals(3000, call(agari, "kihontenKeisan", 30, 6));
		assertEquals(4000, call(agari, "kihontenKeisan", 30, 8));
		assertEquals(6000, call(agari, "kihontenKeisan", 30, 11));
		assertEquals(8000, call(agari, "kihontenKeisan", 30, 13));
		// kiriage rounds up: 2340 with 10 gives 2400, 7680 with 100 gives 8000, and 2000 stays
		// 2000.
		assertEquals(2400, call(table, "kiriage", 2340, 10));
		assertEquals(8000, call(table, "kiriage", 7680, 100));
		assertEquals(2000, call(table, "kiriage", 2000, 10));
	}

	@Test
	public void payments() throws Exception {
		// Dealer ron with one honba and a riichi stick on the table.
		set(table, "honba", 1);
		set(table, "ritiBo", 1);
		// 2000 × 6 = 12000, plus 300 for one honba, gives 12300 paid by seat 2. The winner also
		// takes the 1000 stick: 25000 + 12300 + 1000 = 38300.
		assertEquals(12300, call(table, "ron", 0, 2, 2000));
		assertArrayEquals(new int[] {38300, 25000, 12700, 25000}, scores());

		// Non-dealer tsumo of 960 basic points: 1000 from each child, 2000 from the dealer.
		reset();
		set(table, "honba", 0);
		// Each child pays 960 rounded up to 1000, and the dealer pays 1920 rounded up to 2000, for
		// 4000 in all.
		assertEquals(4000, call(table, "tumo", 1, 960));
		assertArrayEquals(new int[] {23000, 29000, 24000, 24000}, scores());

		// A child's chonbo pays 8000: 4000 to the dealer and 2000 to each other child.
		reset();
		assertEquals(-8000, call(table, "chonbo", 3));
		assertArrayEquals(new int[] {29000, 27000, 27000, 17000}, scores());
	}

	@Test
	public void dealerRotationAndHonba() throws Exception {
		// Winner 0 keeps the deal and adds a honba. With 2, the deal passes to seat 1 and honba
		// resets. With 3, it passes to seat 2 and honba goes back to 1.
		call(table, "nextKyoku", 0);
		assertEquals(1, get(table, "honba"));
		assertEquals(30, get(players[0], "kaze"));
		call(table, "nextKyoku", 2);
		assertEquals(0, get(table, "honba"));
		assertEquals(1, get(table, "kyoku"));
		assertEquals(33, get(players[0], "kaze"));
		assertEquals(30, get(players[1], "kaze"));
		call(table, "nextKyoku", 3);
		assertEquals(1, get(table, "honba"));
		assertEquals(30, get(players[2], "kaze"));
	}

	@Test
	public void endOfMatch() throws Exception {
		set(table, "endMatchLength", 4);
		set(table, "kyoku", 3);
		// The winds shift so that seat 3 holds 30 in the last east hand.
		for (int i = 0; i < 4; i++) set(players[i], "kaze", (i + 1) % 4 + 30);
		set(players[3], "tensu", 30000);
		// Seat 3 alone on 30000 ends the match with a second argument of 0 but not with 1. Once
		// seat 0 ties it, it no longer ends.
		assertTrue((Boolean) call(table, "terminateGame", 3, 0));
		assertFalse((Boolean) call(table, "terminateGame", 3, 1));
		set(players[0], "tensu", 30000);
		assertFalse((Boolean) call(table, "terminateGame", 3, 0));

		set(table, "kyoku", 1);
		set(players[1], "tensu", 0);
		// In an earlier hand, a score of exactly 0 goes on, -100 ends the match, and so does a
		// 60000 lead.
		assertFalse((Boolean) call(table, "terminateGame", 3, 1));
		set(players[1], "tensu", -100);
		assertTrue((Boolean) call(table, "terminateGame", 3, 1));
		set(players[1], "tensu", 25000);
		set(players[2], "tensu", 60000);
		assertTrue((Boolean) call(table, "terminateGame", 3, 1));
	}

	/** Sets up a closed hand of 13 tiles with the winning tile in the draw slot and scores it. */
	private Object win(Object player, String thirteen, String winning, boolean ron) throws Exception {
		final int[] tehai = hand(thirteen);
		// The winning tile goes in slot 13, the draw slot, after the 13 sorted tiles.
		tehai[13] = hand(winning)[0];
		set(player, "tehai", tehai);
		// matiArray must be filled from the 13 tiles before reuse scores, with ron choosing a ron
		// or a tsumo win.
		call(table, "matihaiCheck", get(player, "matiArray"), hand(thirteen));
		final Object agari = get(player, "agari");
		call(agari, "reuse", ron);
		return agari;
	}

	/**
	 * Restores every seat to 25000 with plus cleared. honba and ritiBo are left as they are, so
	 * each case sets them itself.
	 */
	private void reset() throws Exception {
		for (Object player : players) {
			set(player, "tensu", 25000);
			set(player, "plus", 0);
		}
	}

	private int[] scores() throws Exception {
		final int[] scores = new int[4];
		for (int i = 0; i < 4; i++) scores[i] = (Integer) get(players[i], "tensu");
		return scores;
	}

	/** Tile codes, sorted as written, with 34 in the slots left over. */
	static int[] hand(String tiles) {
		// Fourteen slots, at most fourteen tiles; unused slots keep 34.
		final int[] hand = new int[14];
		java.util.Arrays.fill(hand, 34);
		int n = 0;
		final StringBuilder digits = new StringBuilder();
		for (char c : tiles.toCharArray()) {
			if (Character.isDigit(c)) {
				digits.append(c);
				continue;
			}
			// Digits wait until their suit letter: m, p, s and z give bases 0, 9, 18 and 27, so
			// "23p" becomes 10 and 11.
			final int base = "mpsz".indexOf(c) * 9;
			for (char d : digits.toString().toCharArray()) hand[n++] = base + d - '1';
			digits.setLength(0);
		}
		return hand;
	}

	static Object get(Object target, String name) throws Exception {
		// Only the target's own class is searched, so an inherited field throws
		// NoSuchFieldException.
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		final Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getDeclaredMethods()) {
			// The first declared method with that name and argument count is taken, without
			// checking parameter types. Primitive arguments are boxed and unboxed by invoke, and
			// an exception thrown inside comes wrapped in InvocationTargetException.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
