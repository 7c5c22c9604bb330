package a.mjtest;

import static a.mjtest.MatchTest.play;
import static a.mjtest.MatchTest.waitFor;
import static a.mjtest.Start.settle;
import static a.mjtest.Start.step;
import static a.mjtest.Start.texts;
import static a.mjtest.TableRulesTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The two-device match. Robolectric's Bluetooth shadows stand in for the radio and the peer: both
 * sides run in this one test, and their sockets' streams are joined to each other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class BluetoothTest {

	private static final String HOST_ADDRESS = "00:11:22:33:44:55";

	@Test
	public void hostAsksToEnableBluetoothAndARefusalFinishes() throws Exception {
		final MJTestActivity host = Start.launch().get();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		step(host, "in");
		step(host, "bluetooth");
		final ShadowActivity.IntentForResult enable = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(host).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertTrue(host.isFinishing());
	}

	@Test
	public void hostAndGuestPlayAHandAcrossTheLink() throws Exception {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothDevice hostDevice = ShadowBluetoothDevice.newInstance(HOST_ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));
		// The link's fields are split on '_', and a player's name may hold one.
		RuntimeEnvironment.getApplication().getSharedPreferences("MjTest", 0).edit().putString("editTextName", "Ta_ro").commit();

		// The host opens a table and listens.
		final MJTestActivity host = Start.launch().get();
		step(host, "in");
		step(host, "bluetooth");
		step(host, "btServer");
		assertEquals(2, ((Spinner) host.findViewById(R.id.spinnerBtMatchLength)).getCount());
		step(host, "btAccept");
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(host).getNextStartedActivity().getAction());
		final Table hostTable = (Table) get(host, "table");
		assertEquals(Table.STATE_LISTEN, hostTable.getState_());

		// The guest picks the host from the paired devices.
		final MJTestActivity guest = Start.launch().get();
		step(guest, "in");
		step(guest, "bluetooth");
		step(guest, "btClient");
		assertEquals(1, ((Spinner) guest.findViewById(R.id.spinnerChoiceBtServer)).getCount());
		step(guest, "btConnect");
		final ShadowActivity.IntentForResult chooser = shadowOf(guest).getNextStartedActivityForResult();
		final DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, chooser.intent).setup().get();
		final ListView devices = list.getListView();
		shadowOf(devices).populateItems();
		shadowOf(devices).performItemClick(0);
		assertTrue(list.isFinishing());
		shadowOf(guest).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		final Table guestTable = (Table) get(guest, "table");
		waitFor(() -> guestTable.getState_() == Table.STATE_CONNECTED, 5000);

		// The guest's radio reaches the host's listener, and the two sockets carry each other's bytes.
		final Object acceptThread = get(hostTable, "acceptThread");
		final BluetoothSocket hostSocket = shadowOf((BluetoothServerSocket) get(acceptThread, "btServerSocket")).deviceConnected(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
		final BluetoothSocket guestSocket = (BluetoothSocket) get(get(guestTable, "connectedThread"), "btSocket");
		join(hostSocket, guestSocket);
		join(guestSocket, hostSocket);

		// Info exchange, both tables set up, the host deals and the match runs.
		waitFor(() -> (Boolean) get(guest, "playing") && (Boolean) get(host, "playing"), 20000);
		waitFor(() -> texts(host).contains("東1 百0") && texts(guest).contains("東1 百0"), 10000);
		assertTrue(texts(host).contains("Ta＿ro") && texts(guest).contains("Ta＿ro"));
		play(() -> nextDeal(host) && nextDeal(guest), 300000, guest, host);
		assertEquals(texts(host).contains("東2"), texts(guest).contains("東2"));
	}

	@Test
	public void linkDropsAMessageWithoutTagAndReportsALostConnection() throws Exception {
		final MJTestActivity activity = Start.launch().get();
		final Table table = (Table) get(activity, "table");
		final BluetoothSocket socket = ShadowBluetoothDevice.newInstance(HOST_ADDRESS).createRfcommSocketToServiceRecord(null);
		table.connected(socket, socket.getRemoteDevice());
		assertEquals(Table.STATE_CONNECTED, table.getState_());
		final Thread peer = new Thread(() -> {
			try {
				shadowOf(socket).getInputStreamFeeder().write("abc".getBytes());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		peer.start();
		peer.join();
		settle(300);
		assertEquals(Table.STATE_CONNECTED, table.getState_());
		// The peer is gone: the read fails and the table reports state 1.
		waitFor(() -> table.getState_() == Table.STATE_LISTEN, 10000);
	}

	/** The deal after the first one is on the table: the dealer's seat has moved, or the honba has. */
	private static boolean nextDeal(Activity side) {
		return texts(side).contains("東2") || texts(side).contains("東1 百1");
	}

	/**
	 * Copies what one side writes to what the other side reads, as the radio link would: each
	 * write goes over on its own, once the reader has taken the one before.
	 */
	private static void join(final BluetoothSocket from, final BluetoothSocket to) {
		final Thread pump = new Thread() {
			@Override
			public void run() {
				final byte[] buffer = new byte[1024];
				try {
					final InputStream written = shadowOf(from).getOutputStreamSink();
					final InputStream read = to.getInputStream();
					while (true) {
						if (written.available() == 0 || read.available() > 0) {
							Thread.sleep(2);
							continue;
						}
						final int n = written.read(buffer, 0, Math.min(written.available(), buffer.length));
						shadowOf(to).getInputStreamFeeder().write(buffer, 0, n);
						shadowOf(to).getInputStreamFeeder().flush();
					}
				} catch (IOException | InterruptedException e) {
					// The link is gone.
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}
}
