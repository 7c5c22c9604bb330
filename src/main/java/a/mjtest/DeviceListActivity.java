/*
 * Builds one row per bonded device, its name over its address, and keeps the addresses in a list
 * parallel to the rows. A tapped row's position then picks the address that goes back to the
 * caller with RESULT_OK.
 */
package a.mjtest;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and returns the chosen one's address under EXTRA_DEVICE_ADDRESS.
 * Back returns without a result.
 */
public final class DeviceListActivity extends ListActivity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * One address per list row, in row order. onCreate fills it in the same loop as the adapter,
	 * which keeps an index here equal to a row position.
	 */
	private final List<String> addresses = new ArrayList<String>();

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("接続するデバイスを選択");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			adapter.add(device.getName() + "\n" + device.getAddress());
			addresses.add(device.getAddress());
		}
		setListAdapter(adapter);
	}

	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		final Intent intent = new Intent();
		// Position indexes the parallel list directly, so the address always matches the row that
		// was tapped.
		intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
