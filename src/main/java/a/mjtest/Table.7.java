package a.mjtest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Tile codes run 0 to 33, which is three numbered groups of nine and then seven honors, as in
 * haichar. Code 34 marks an empty or removed slot.
 */
final class Table extends Thread
{
	/**
	 * Server and client must use the same UUID, or the RFCOMM connection is never matched.
	 */
	private final static UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	private BluetoothAdapter btAdapter;
	private boolean server;
	private boolean client;
	private ConnectThread connectThread;
	int YOU;
	private Player[] player;
	private boolean stopRunning;
	private int state;
	private String message;

    private int tumoBan;
    private int tumohai;

    private int haitei;
    private boolean haipai;
    private int tumoTimes;
    private int sutehai;

	private String str1112;

	private int[] copyTable;
	boolean[] yaotyuhai;

    final class Player
    {
    	private ImageView FaceimageView;
    	private Bitmap[] FaceBmp;
    	private long answerTime;
    	private int character;
		private int kaze;
		private TextView[] infoTextViews;
		private String[] infoStrs;
		private int tensu;
		private int subscript;
		private boolean riti;
		private boolean doubleriti;
		private boolean ritiTurn;
		private boolean huriten;
		private boolean tenpai;
		private boolean notenRiti;
		private boolean you;
		private boolean ippatu;
		private int[] copy;
		private int[] tehai;
		private int[] kawa;
		private int dahaiKaisu;
		private int dahaiSelect;
		private int dahaiFocus;
		private boolean nagasi;
		private Thread questionThread;
		private String name;
		private boolean naki;
		private int[][] nakiMentu;
		private int[][] nakiOutput;
		private boolean[] matiArray;
		private int otherSelect;
		private ViewGroup.LayoutParams[][] selectNakiLayoutParams;
		private int[] characterVoiceID;
		private ImageView[] kawaImageView;
		private ImageView[] tehaiImageView;
		private ImageView[][] nakiImageView;
		private int nakiKaisu;
		private int operater;
		private boolean kyouda;
		private int plus;
		private Agari agari;
		private SoundPool voiceSoundPool;
		private TextView[] textViewP;
		private String[] strP;

		Player()
		{
			copy = new int[14];
			infoStrs = new String[3];
	        tensu = 25000;
	        tehai = new int[14];
	        kawa = new int[30];
	        dahaiKaisu = 0;
	        nakiMentu = new int[4][2];
	        nakiOutput = new int[4][13];
	        // One flag per tile code, 0 to 33.
	        matiArray = new boolean[34];
	        selectNakiLayoutParams = new ViewGroup.LayoutParams[3][14];
	        characterVoiceID = new int[10];
	        agari = new Agari();
	        textViewP = new TextView[4];
	    	strP = new String[4];
	    	operater = 4;
		}

		private final void tumoThinking()
		{
			if (server)
			{
				// Fields are joined with "_" in this fixed order, with a trailing separator, and
				// haipai is sent as "true" or "false". The receiver has to split them in the same
				// order.
				message = "6_";
				message += tumoBan + "_";
				message += tumohai + "_";
				message += haitei + "_";
				message += tumoTimes + "_";
				message += haipai + "_";
				write(message.getBytes());
			}
			if (you || operater == 4)
			{
				tumoThinkThread = new TumoThinkThread();
				tumoThinkThread.start();
			}
		}

		private TumoThinkThread tumoThinkThread;

		private final void processDahai()
		{
	        if (operater == 4)
	        {
				ippatuWait();
	        }
            // dahaiKaisu advances only after the tile is stored, so it counts discards and must
            // stay below 30, the size of kawa.
            kawa[dahaiKaisu] = sutehai;
			// nagasi is lost as soon as one discard is not a terminal or honor.
			if (nagasi && !yaotyuhai(kawa[dahaiKaisu]))
			{
				nagasi = false;
			}
			if (tumoBan == YOU)
			{
				str1112 = "";
				showTextView1112();
			}
			infoStrs[1] = makeTensuString(tensu);
			setInfoTextView();

        	dahaiKaisu++;
			showTedasiTehaiImageView();
			showKawaImageView();
		}

		private final void processAfterDahai()
		{
			// The wait list is rebuilt only before riti or during the ippatu turn. Otherwise
			// tenpai keeps its earlier value.
			if (agari.tenpai && (!riti || ippatu))
			{
				matihaiCheck(matiArray, tehai);
				tenpai = false;
				for (int i = 0; i < matiArray.length; i++)
				{
				   	if (matiArray[i])
					{
				   		tenpai = true;
						break;
					}
				}
			}
			if (ippatu && !tenpai)
			{
				notenRiti = true;
			}
			if (tenpai && (!riti || ippatu))
			{
				huritenCheck();
			}
		}

	}

	// Marks in matiArray every tile that completes the given hand.
	private final void matihaiCheck(boolean[] matiArray, int[] tehai)
	{
		// Each candidate tile i goes into the last slot of copyTable with the hand. A pair is
		// taken out, then triplets and runs. After sorting, copyTable[0] == 34 means every tile
		// was used.
		search:
		for (int i = 0; i < matiArray.length; i++)
		{
			for (int j = 0; j < copyTable.length; j++)
			{
				copyTable[j] = tehai[j];
			}
			copyTable[copyTable.length - 1] = i;
			ripai(copyTable);
			for (int j = 0; j < copyTable.length - 1; j++)
			{
				if (jantouTable(j))
				{
					while (!stopRunning && koutuTable()){};
					while (!stopRunning && juntuTable()){};

					if (copyTable[0] == 34)
					{
						matiArray[i] = true;
						continue search;
					}
					for (int k = 0; k < tehai.length; k++)
					{
						copyTable[k] = tehai[k];
					}
					copyTable[copyTable.length - 1] = i;
					ripai(copyTable);
				}
			}
			// This pass removes runs before triplets, because greedy removal in one order can
			// strand tiles that the other order would use. One of the two passes always writes
			// matiArray[i], so marks from an earlier call do not carry over.
			for (int j = 0; j < copyTable.length - 1; j++)
			{
				if (jantouTable(j))
				{
					while (!stopRunning && juntuTable()){};
					while (!stopRunning && koutuTable()){};

					if (copyTable[0] == 34)
					{
						matiArray[i] = true;
						break;
					}
					for (int k = 0; k < tehai.length; k++)
					{
						copyTable[k] = tehai[k];
					}
					copyTable[copyTable.length - 1] = i;
					ripai(copyTable);
				}
				if (j == copyTable.length - 2)
				{
					matiArray[i] = false;
					break;
				}
			}
		}

		for (int i = 0; i < copyTable.length; i++)
		{
			copyTable[i] = tehai[i];
		}

		for (int i = 0; i < yaotyuhai.length; i++)
		{
			yaotyuhai[i] = false;
		}
		// Duplicates are found only between neighbours, so tehai must already be sorted ascending.
		// Each equal neighbour before the last becomes 34, which leaves one copy of each kind.
		for (int i = 0; i < copyTable.length - 1; i++)
		{
			if (copyTable[i] == copyTable[i + 1])
			{
				copyTable[i] = 34;
			}
		}
		ripai(copyTable);
		for (int i = 0; i < copyTable.length; i++)
		{
			if (copyTable[i] == 0)
			{
				yaotyuhai[0] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 8)
			{
				yaotyuhai[1] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 9)
			{
				yaotyuhai[2] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 17)
			{
				yaotyuhai[3] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 18)
			{
				yaotyuhai[4] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 26)
			{
				yaotyuhai[5] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 27)
			{
				yaotyuhai[6] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 28)
			{
				yaotyuhai[7] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 29)
			{
				yaotyuhai[8] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 30)
			{
				yaotyuhai[9] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 31)
			{
				yaotyuhai[10] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 32)
			{
				yaotyuhai[11] = true;
				copyTable[i] = 34;
			}
			else if (copyTable[i] == 33)
			{
				yaotyuhai[12] = true;
				copyTable[i] = 34;
			}
		}
		ripai(copyTable);
		int yaotyusu = 0;
		for (int i = 0; i < yaotyuhai.length; i++)
		{
			if (yaotyuhai[i])
			{
				yaotyusu++;
			}
		}
		// Thirteen distinct terminal and honor kinds wait on all thirteen of them.
		if (yaotyusu == 13)
		{
			matiArray[0] = true;
			matiArray[8] = true;
			matiArray[9] = true;
			matiArray[17] = true;
			matiArray[18] = true;
			matiArray[26] = true;
			matiArray[27] = true;
			matiArray[28] = true;
			matiArray[29] = true;
			matiArray[30] = true;
			matiArray[31] = true;
			matiArray[32] = true;
			matiArray[33] = true;
		}
		else if (yaotyusu == 12 && copyTable[0] == 34)
		{
			// Twelve kinds with nothing else left over (copyTable[0] is 34) wait only on the
			// missing kind. The index in yaotyuhai maps back to tile codes 0, 8, 9, 17, 18 and 26
			// to 33.
			loop:
			for (int i = 0; i < yaotyuhai.length; i++)
			{
				if (!yaotyuhai[i])
				{
					if (i == 0)
					{
						matiArray[0] = true;
					}
					else if (i == 1)
					{
						matiArray[8] = true;
					}
					else if (i == 2)
					{
						matiArray[9] = true;
					}
					else if (i == 3)
					{
						matiArray[17] = true;
					}
					else if (i == 4)
					{
						matiArray[18] = true;
					}
					else if (i == 5)
					{
						matiArray[26] = true;
					}
					else if (i == 6)
					{
						matiArray[27] = true;
					}
					else if (i == 7)
					{
						matiArray[28] = true;
					}
					else if (i == 8)
					{
						matiArray[29] = true;
					}
					else if (i == 9)
					{
						matiArray[30] = true;
					}
					else if (i == 10)
					{
						matiArray[31] = true;
					}
					else if (i == 11)
					{
						matiArray[32] = true;
					}
					else if (i == 12)
					{
						matiArray[33] = true;
					}
					break loop;
				}
			}
		}

		// Seven pairs are tried only when no three equal tiles exist. Slot 13 is blanked so only
		// the first 13 tiles count. With six pairs removed, the lone tile sorts to copyTable[0]
		// and is the wait.
		if (!ankoCheck(tehai))
		{
			for (int i = 0; i < copyTable.length; i++)
			{
				copyTable[i] = tehai[i];
			}
			copyTable[13] = 34;
			int toitusu = 0;
			for (int i = 0; i < copyTable.length - 1; i++)
			{
				if (copyTable[i] == copyTable[i + 1] && copyTable[i] != 34)
				{
					copyTable[i + 1] = copyTable[i] = 34;
					toitusu++;
				}
			}
			ripai(copyTable);
			if (toitusu == 6)
			{
				matiArray[copyTable[0]] = true;
			}
		}
	}

	private final boolean ankoCheck(int[] tehai)
	{
		boolean ankoFlag = false;
		for (int i = 0; i < tehai.length - 2; i++)
		{
			if (tehai[i] == tehai[i + 1] && tehai[i] == tehai[i + 2] && tehai[i] != 34)
			{
				ankoFlag = true;
				break;
			}
		}
		return ankoFlag;
	}

	private final boolean jantouTable(int haiNumber)
	{
		boolean jantouFlag = false;
		if (copyTable[haiNumber] == copyTable[haiNumber + 1] && copyTable[haiNumber] != 34)
		{
			// Re-sorting after marking keeps live tiles at the front, and koutuTable and
			// juntuTable rely on that.
			copyTable[haiNumber + 1] = copyTable[haiNumber] = 34;
			ripai(copyTable);
			jantouFlag = true;
		}
		return jantouFlag;
	}

	private final boolean koutuTable()
	{
		boolean koutuFlag = false;
		loop:
		for (int i = 0; i < copyTable.length - 2; i++)
		{
			if (copyTable[i] == copyTable[i + 1] && copyTable[i] == copyTable[i + 2] && copyTable[i] != 34)
			{
				copyTable[i + 2] = copyTable[i + 1] = copyTable[i] = 34;
				ripai(copyTable);
				koutuFlag = true;
				break loop;
			}
		}
		return koutuFlag;
	}

	private final boolean juntuTable()
	{
		loop:
		for (int i = 0; i < copyTable.length - 2; i++)
		{
			if (canStartJuntu(copyTable[i]))
			{
				// Skips repeated copies so that i and j land on distinct values. Running out of
				// room means no run is left.
				while (!stopRunning && (copyTable[i] == copyTable[i + 1]))
				{
					i++;
					if (i == copyTable.length - 2)
					{
						return false;
					}
				}
				int j = i + 1;
				if (copyTable[j] == copyTable[i] + 1)
				{
					while (!stopRunning && (copyTable[j] == copyTable[j + 1]))
					{
						j++;
						if (j == copyTable.length - 1)
						{
							return false;
						}
					}
					if (copyTable[j + 1] == copyTable[j] + 1)
					{
						// Only one copy of each of the three values is removed, and the re-sort
						// moves the markers to the back.
						copyTable[j + 1] = copyTable[j] = copyTable[i] = 34;
						ripai(copyTable);
						return true;
					}
					continue loop;
				}
			}
		}
		return false;
	}

	/**
	 * A run may start only where two higher codes lie in the same group. Starting at 7 would give
	 * 7, 8, 9, which crosses into the next group, and 25 or above would reach the honors or the 34
	 * marker.
	 */
	private final boolean canStartJuntu(int hai)
	{
		return hai != 7 && hai != 8 && hai != 16 && hai != 17 && 25 > hai;
	}

	/**
	 * Mirror of canStartJuntu for the top tile of a run.
	 */
	private final boolean canEndJuntu(int hai)
	{
		return hai != 0 && hai != 1 && hai != 9 && hai != 10 && hai != 18 && hai != 19 && 27 > hai;
	}

	private final void ippatukesi()
	{
		haipai = false;
		// Clears haipai and the ippatu flag of every player in one step.
		for (int i = 0; i < player.length; i++)
		{
			player[i].ippatu = false;
		}
	}

	/**
	 * Terminals and honors; itikyuhai below leaves out the honors.
	 */
	private final boolean yaotyuhai(int hai)
	{
		return hai == 0 || hai == 8 || hai == 9 || hai == 17 || hai == 18 || (26 <= hai && hai <= 33);
	}

	private final int true2false1(boolean b)
	{
	    return b ? 2 : 1;
	}

    private final boolean itikyuhai(int hai)
    {
        return hai == 0 || hai == 8 || hai == 9 || hai == 17 || hai == 18 || hai == 26;
    }

    private final boolean jihai(int hai)
    {
        return 27 <= hai && hai <= 33;
    }

	/**
	 * Sorts ascending in place. Because 34 is above every tile code, removed slots always end up
	 * at the back.
	 */
	private final void ripai(int[] tehai)
	{
		int temp;
		for (int i = 0; i < tehai.length; i++)
		{
			for (int j = i + 1; j < tehai.length; j++)
			{
				if (tehai[i] > tehai[j])
				{
					temp = tehai[i];
					tehai[i] = tehai[j];
					tehai[j] = temp;
				}
			}
		}
	}

	private final int kiriage(int n, int kurai)
	{
		// Rounds n up to a multiple of kurai * 10. For example, kiriage(2340, 10) is 2400 and
		// kiriage(7680, 100) is 8000, while exact multiples come back unchanged.
		return n % (kurai * 10) == 0 ? n : (n / (kurai * 10) + 1) * kurai * 10;
	}

	private final String makeTensuString(int tensu)
	{
		// Shows points in thousands, so 25000 gives "25.0" and 7700 gives "7.7". Zero is shown as
		// "0" rather than "0.0".
		return tensu == 0 ? "0" : tensu / 1000.0f + "";
	}

	private final String haichar(int hai)
	{
        String s = "";
        switch(hai){
            case 0:
                s = "一";break;
            case 1:
                s = "二";break;
            case 2:
                s = "三";break;
            case 3:
                s = "四";break;
            case 4:
                s = "伍";break;
            case 5:
                s = "六";break;
            case 6:
                s = "七";break;
            case 7:
                s = "八";break;
            case 8:
                s = "九";break;
            case 9:
                s = "①";break;
            case 10:
                s = "②";break;
            case 11:
                s = "③";break;
            case 12:
                s = "④";break;
            case 13:
                s = "⑤";break;
            case 14:
                s = "⑥";break;
            case 15:
                s = "⑦";break;
            case 16:
                s = "⑧";break;
            case 17:
                s = "⑨";break;
            case 18:
                s = "１";break;
            case 19:
                s = "２";break;
            case 20:
                s = "３";break;
            case 21:
                s = "４";break;
            case 22:
                s = "５";break;
            case 23:
                s = "６";break;
            case 24:
                s = "７";break;
            case 25:
                s = "８";break;
            case 26:
                s = "９";break;
            case 27:
                s = "白";break;
            case 28:
                s = "發";break;
            case 29:
                s = "中";break;
            case 30:
                s = "東";break;
            case 31:
                s = "南";break;
            case 32:
                s = "西";break;
            case 33:
                s = "北";break;

            case 34:
                s = "　";break;
            case 35:
                s = "!";break;
            case 36:
                s = "#";break;
            default:
                s = "？";break;
        }
        return s;
	}

	private final class ConnectThread extends Thread
	{
		private final BluetoothSocket btSocket;
		private final BluetoothDevice btDevice;

	    public ConnectThread(BluetoothDevice device)
	    {
	        BluetoothSocket tmp = null;
	        this.btDevice = device;
	        try
	        {
	            tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
	        }
	        catch (IOException e)
	        {
	        }
	        btSocket = tmp;
	    }

		@Override
		public final void run()
		{
			try
			{
				btSocket.connect();
			}
			catch (IOException e)
			{
				setState(1);
				try
				{
					btSocket.close();
				}
				catch (IOException e2)
				{
				}
				return;
			}
			// connectThread is cleared under the same Table lock that AcceptThread holds while it
			// checks state.
			synchronized (Table.this)
			{
				connectThread = null;
			}
			connected(btSocket, btDevice);
			client = true;
		}

		public final void cancel()
		{
			try
			{
				btSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private final class ConnectedThread extends Thread
	{
		private InputStream btInputStream;
		private OutputStream btOutputStream;
		private BluetoothSocket btSocket;

		public ConnectedThread(BluetoothSocket socket)
		{
			this.btSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}
			catch (IOException e)
			{
			}
			btInputStream = tmpIn;
			btOutputStream = tmpOut;
		}

		@Override
		public final void run()
		{
			byte[] buffer = new byte[1024];
			int bytes;
			while (!stopRunning)
			{
				try
				{
					// One read may hold part of a message or several messages. The buffer is
					// reused, so processMessage must be done with it before the next read.
					bytes = btInputStream.read(buffer);
					processMessage(bytes, buffer);
				}
				catch (IOException e)
				{
					// A read error ends the loop and reports state 1.
					setState(1);
					break;
				}
			}
		}

		public final void write(byte[] buffer)
		{
			try
			{
				btOutputStream.write(buffer);
			}
			catch (IOException e)
			{
			}
		}

		public final void cancel()
		{
			try
			{
				btSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private final class AcceptThread extends Thread
	{
		private BluetoothServerSocket btServerSocket;

		public AcceptThread()
		{
			BluetoothServerSocket tmp = null;
			try
			{
				tmp = btAdapter.listenUsingRfcommWithServiceRecord("MJTestActivity", MY_UUID);
			}
			catch (IOException e)
			{
			}
			btServerSocket = tmp;
		}

		@Override
		public final void run()
		{
			BluetoothSocket socket;
			// accept blocks until a connection arrives, and cancel closes the server socket so
			// that accept throws and the loop ends.
			while (!stopRunning && state != 3)
			{
				try
				{
					socket = btServerSocket.accept();
				}
				catch (IOException e)
				{
					break;
				}
				if (socket != null)
				{
					// state is read under the Table lock, so a connection is kept only in states 1
					// and 2 and closed otherwise.
					synchronized (Table.this)
					{
						switch (state)
						{
						case 1:
						case 2:
							connected(socket, socket.getRemoteDevice());
							server = true;
							accepted();
							break;
						case 0:
						case 3:
							try
							{
								socket.close();
							}
							catch (IOException e)
							{
							}
							break;
						}
					}
				}
			}
		}

		public final void cancel()
		{
			try
			{
				btServerSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
