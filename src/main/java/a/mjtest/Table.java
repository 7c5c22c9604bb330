package a.mjtest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.UUID;

/**
 * Holds the game table state and owns the Bluetooth connection threads, reporting each connection
 * state change to the handler passed to the constructor.
 */
final class Table extends Thread{

	/**
	 * Opens the outgoing connection when this device joins another device's table.
	 */
	private final class ConnectThread extends Thread {
		private final BluetoothDevice btDevice;
		private final BluetoothSocket btSocket;
		public ConnectThread(BluetoothDevice device) {
			btDevice = device;
			BluetoothSocket tmp = null;
			// The socket is bound to MY_UUID, so it only reaches a device listening with the same
			// UUID.
			try {tmp = device.createRfcommSocketToServiceRecord(MY_UUID);} catch (IOException e) {}
			btSocket = tmp;
		}
		@Override
		public final void run() {
			try {
				// Blocks until the connection succeeds or fails, or until cancel() closes the
				// socket.
				btSocket.connect();
			} catch (IOException e) {
				// On failure the table goes back to listening and the socket is closed so it is
				// not leaked.
				setState(STATE_LISTEN);
				try {btSocket.close();} catch (IOException e2) {}
				return;
			}
			// This must be cleared under the Table lock before connected() runs, because
			// connected() cancels any non-null connectThread, which would close the socket just
			// opened.
			synchronized (Table.this) {connectThread = null;}
			connected(btSocket, btDevice);
			client = true;
		}
		/**
		 * Closing the socket makes a blocking connect() in run() throw, which ends the thread.
		 */
		public final void cancel() {
			try {btSocket.close();} catch (IOException e) {}
		}
	}

	private static final int NO = 1;

	private static final int ZERO = 0;

	private final boolean TUMO = false;
	private final boolean RON = true;

	private static final String NAME = "MJTestActivity";

	private static final int SAY_RON = 0, SAY_TI = 3, SAY_KYUSYU = 3, SAY_CANCEL = 4;

	int YOU = -1;

	int SS_CLIENT_1 = -1, SS_CLIENT_2 = -1, SS_CLIENT_3 = -1;

	private static final int OP_SERVER = 0, OP_CLIENT_1 = 1, OP_CLIENT_2 = 2, OP_CLIENT_3 = 3, OP_CPU = 4;

	private static final int AGARI = 0, HUTU = 2, PINCH = 3, RYUKYOKU = 3;

	private static final int HURIKOMI = 1, KO_AGARI = 2, CHONBO = 4;
	private static final int RENCHAN_OYA_AGARI = 0, RENCHAN_NOT_OYA_AGARI = 1;
	private static final int RITI = 4;
	private static final int CON_TUMOTURN = 4;

	private static final int SAY_TUMO = 0;

	private static final int VO_KAN = 0;
	private static final int VO_NOTEN = 1;
	private static final int VO_PON = 2;
	private static final int VO_RITI = 3;
	private static final int VO_RON = 4;
	private static final int VO_TENPAI = 5;
	private static final int VO_TI = 6;
	private static final int VO_TUMO = 7;
	private static final int VO_AISATSU = 8;
	private static final int VO_SP = 9;

	/**
	 * Sent to the handler as arg1, so the receiving side must use the same values.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

    /**
     * Message codes for the link; each must be unique and identical on both devices. The values do
     * not follow declaration order (4 and 5 are swapped).
     */
    public static final int BT_ACCEPTED = 0;
    public static final int BT_ALLPLAYER_DATA = 1;
    public static final int BT_READY_CLIENT = 2;
    public static final int BT_CLIENT_1_DATA = 3;
    public static final int BT_CLIENT_1_READY_OK = 5;
    public static final int BT_FIRST_HAIPAI = 4;
    public static final int BT_TUMO = 6;
    public static final int BT_TUMOTURN_CLIENT_ACTION = 7;
    public static final int BT_DAHAI_FROM_SERVER = 8;
    public static final int BT_RESULT = 9;
    public static final int BT_CLIENT_RESULT_OK = 10;
    public static final int BT_RYUKYOKU_NORMAL = 11;
    public static final int BT_RYUKYOKU_EVENT = 12;
    public static final int BT_SAY_TUMOTURN_FROM_SERVER = 13;
    public static final int BT_SAY_RONTURN_FROM_CLIENT_1 = 14;
    public static final int BT_RONTURN_RESULT_FROM_SERVER = 15;
    public static final int BT_SAY_RITI = 16;

	/**
	 * Both devices must use this exact UUID, or the connection is never made.
	 */
	private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    private static final int BR_NONE = 0;
	private static final int BR_GAME = 1;
	private static final int BR_START = 2;
	private static final int BR_TUMOTURN = 3;

	private boolean canClickEnter = true;
	private FrameLayout resultLayout;
	private Resources res;
	private int client1Character, myBTCharacter;
	private int resolution;

	private String client1Name;
	private Handler handler;

	private BluetoothAdapter btAdapter;
	private int state;

    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

	private DisplayMetrics metrics;

	private FrameLayout progressLayout;

	private ImageView[] imageViewM, imageViewDoraA, imageViewUraDoraA;
	private ImageView[] imageViewDora;
    private ImageView[] imageViewA2;
    private ImageView[][] imageViewA16;

	private LinearLayout.LayoutParams showButtonLayoutParams;
	private ViewGroup.LayoutParams buttonLeftLayoutParams, buttonRightLayoutParams;
	private boolean sleepRunning, stopRunning;
	private AudioManager audio;
	private int[] soundEffectID;

	private SoundPool soundPool;

	private LinearLayout magnifyLayout;

	private Button[] choiceButtonL, choiceButtonR;
	private boolean canriti, naki2taku, naki3taku, haiteihotei, tumogiri;
	private boolean yesno, selectTi, selectKan;
	private int kanPattern;
	private boolean can_Magnify;
    private LinearLayout.LayoutParams hideButtonLayoutParams;
    private LinearLayout.LayoutParams zeroWeight1Params;
    private FrameLayout agariLayout;
    private LinearLayout.LayoutParams zeroParams;
    private boolean enter;
    private float scale;
    private int sutehai;
    private String message;
    private float msd;
	private boolean rinsyan;
	private boolean haipai;
	private int tumoBan, kankaisu, ritiBo, bakaze, kyoku, honba, rentyan, tumoTimes;
	private int tumohai;
	private boolean client_1_OK;
	private boolean client, server;
	private boolean allClientResultOK;
	private boolean back;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

	private FrameLayout playLayout;
	private LinearLayout toimenLayout;
	private Button buttonLeft, buttonRight;
	private boolean lefty;
	private TextView[] textViewA, textViewR, textView0;
	private int haitei;
	private boolean dahai;

	private TextView textViewP_16, textView11, textView12;
	private String strP_16, str1112;

	private FrameLayout button2Layout;

	private boolean openmode = false;
	private boolean cpunaki = false;
	private boolean mannaki = true;

	private Bitmap[] haiBmp;

    /**
     * Same values as ViewGroup.LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    private static final int WC = -2;
    private static final int FP = -1;
    private static final int YOYU = 5;
    private static final int TONCHA = 30;
	private static final int VOLUME = 50;
	/**
	 * These sizes are read when the LayoutParams fields below are created, so changing them later
	 * does not resize those params.
	 */
	private int MY_TEHAI_HEIGHT = 68, MY_TEHAI_WIDTH = 51, MY_TEHAI_FOCUS = 20, CPU_TEHAI_HEIGHT = 20, CPU_TEHAI_WIDTH = 15;
	private int MY_NAKI_HEIGHT = 48, MY_NAKI_WIDTH = 36, CPU_NAKI_HEIGHT = 36, CPU_NAKI_WIDTH = 27;
	private int MY_KAWA_HEIGHT = 36, MY_KAWA_WIDTH = 27, CPU_KAWA_HEIGHT = 36, CPU_KAWA_WIDTH = 27;
	private int AGARI_TEHAI_HEIGHT = 68, AGARI_TEHAI_WIDTH = 51;
	private int AGARI_NAKI_HEIGHT = 48, AGARI_NAKI_WIDTH = 36;

    private ViewGroup.LayoutParams buttonLayoutParamsZero;

	/**
	 * 136 equals 34 × 4, and 34 is the length of tempMatiArray.
	 */
	private int[][] dora = new int[5][2];
	private Player[] player = new Player[4];
	private int[] orijinalYama = new int[136];
	private int[] yama = new int[136];

	private int[] copyTable = new int[14];
	private boolean[] tempMatiArray = new boolean[34];
	private int[] nakiArray = new int[3];
	boolean[] yaotyuhai = new boolean[13];
	private String[] str0 = new String[3];
	private String[] strButton = new String[4];
	private String[] strA = new String[17];
	private String[] strR = new String[17];

	private boolean clientThinking;

	private Matrix myTehaiMatrix = new Matrix(), cpuTehaiMatrix = new Matrix();
	private Matrix myNakiMatrix = new Matrix(), cpuNakiMatrix = new Matrix(), cpuNakiYokoMatrix = new Matrix(), myNakiYokoMatrix = new Matrix();
	private Matrix agariTehaiMatrix = new Matrix(), agariNakiMatrix = new Matrix(), agariNakiYokoMatrix = new Matrix();
	private Matrix myKawaMatrix = new Matrix(), myKawaYokoMatrix = new Matrix(), cpuKawaMatrix = new Matrix(), cpuKawaYokoMatrix = new Matrix();
	private LinearLayout.LayoutParams layoutParamsMyTehai = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH, MY_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyTehaiFocus = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH, MY_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyNaki = new LinearLayout.LayoutParams(MY_NAKI_WIDTH, MY_NAKI_HEIGHT);
	/**
	 * Both dimensions use the height, so a tile turned sideways still fits in the box.
	 */
	private LinearLayout.LayoutParams layoutParamsMyNakiYoko = new LinearLayout.LayoutParams(MY_NAKI_HEIGHT, MY_NAKI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyKawa = new LinearLayout.LayoutParams(MY_KAWA_WIDTH, MY_KAWA_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyKawaYoko = new LinearLayout.LayoutParams(MY_KAWA_HEIGHT, MY_KAWA_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsCpuTehai = new LinearLayout.LayoutParams(CPU_TEHAI_WIDTH, CPU_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsCpuNaki = new LinearLayout.LayoutParams(CPU_NAKI_WIDTH, CPU_NAKI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsCpuNakiYoko = new LinearLayout.LayoutParams(CPU_NAKI_HEIGHT, CPU_NAKI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsCpuKawa = new LinearLayout.LayoutParams(CPU_KAWA_WIDTH, CPU_KAWA_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsCpuKawaYoko = new LinearLayout.LayoutParams(CPU_KAWA_HEIGHT, CPU_KAWA_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsAgariTehai = new LinearLayout.LayoutParams(AGARI_TEHAI_WIDTH, AGARI_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsAgariNaki = new LinearLayout.LayoutParams(AGARI_NAKI_WIDTH, AGARI_NAKI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsAgariNakiYoko = new LinearLayout.LayoutParams(AGARI_NAKI_HEIGHT, AGARI_NAKI_HEIGHT);
	/**
	 * Zero width with a fixed height, so the view takes horizontal space only through a weight.
	 */
	private LinearLayout.LayoutParams layoutParamsAgariTehaiZero = new LinearLayout.LayoutParams(0, AGARI_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsAgariNakiZero = new LinearLayout.LayoutParams(0, AGARI_NAKI_HEIGHT);
	private boolean soundOn = true, navi;

    private int[] speedRanking = new int[3];

    private int endMatchLength = 4;

    private static final int YES = 0;

    private static final int SAY_RITI = 1;
    private static final int SAY_MINKAN = 1;
    private static final int SAY_PON = 2;
    private static final int SAY_TUMO_KAN = 2;

	/**
	 * Starts in STATE_NONE without notifying the handler. getDefaultAdapter() returns null on a
	 * device without Bluetooth.
	 */
	Table(Context context, Handler handler) {
	    btAdapter = BluetoothAdapter.getDefaultAdapter();

        state = STATE_NONE;
        this.handler = handler;
	}

    /**
     * Synchronized so that the stored state and the order of handler messages agree when several
     * threads change state. The message is what 0, arg1 the state and arg2 -1.
     */
    private synchronized void setState(int state){
        this.state = state;
		// UIActivityに状態を更新したことを通知する
        handler.obtainMessage(0, state, -1).sendToTarget();
    }
    /**
     * The trailing underscore avoids a clash with Thread.getState(), which Table inherits and
     * which returns Thread.State.
     */
    public synchronized int getState_(){
        return state;
    }

    /**
     * Drops any pending or live connection but keeps an existing accept thread, so only one
     * listener ever runs.
     */
    public synchronized void start_() {
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * A pending attempt is cancelled only while connecting, and a live session is always replaced
     * by the new attempt.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (state == STATE_CONNECTING) {
            if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Cancels every other thread, including the listener, because only one peer session is kept at
     * a time.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Cancels all three threads and returns to STATE_NONE.
     */
    public synchronized void stop_() {
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        setState(STATE_NONE);
    }

    /**
     * The thread reference is taken under the lock, but the write happens outside it, so a
     * blocking write does not hold the Table monitor. Data is silently dropped when not connected.
     */
    public final void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            r = connectedThread;
        }
        r.write(out);
    }

}
