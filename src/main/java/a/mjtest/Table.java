/*
 * Runs a four-seat mahjong table. It builds and shuffles the wall, deals the hands, drives the
 * draw-and-discard loop on its own thread, settles wins, chombo and draws, and updates the result
 * screens and the stored statistics. Each seat is an inner Player. A TumoThinkThread decides after
 * a draw, a QuestionThread answers another seat's discard, and an Agari object breaks the hand
 * into melds to find waits, yaku and base points. Over Bluetooth the accepting device hosts the
 * game and sends '_'-separated text whose leading number is a BT_ tag; the receiving side replays
 * each one in processMessage. Fields such as tumoBan, sutehai, message, enter and nakiArray are
 * shared by the game thread, the think threads and the UI input calls, so correctness depends on
 * the order in which threads are started and joined.
 */
package a.mjtest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Holds the game table state and owns the Bluetooth connection threads, reporting each connection
 * state change to the handler passed to the constructor.
 * <p>
 * Tile codes run 0 to 33, which is three numbered groups of nine and then seven honors, as in
 * haichar. Code 34 marks an empty or removed slot.
 * <p>
 * View changes are made only inside handler.post runnables, so they run on the handler's
 * thread and not on this one.
 */
final class Table extends Thread{

	/**
	 * Opens an outgoing RFCOMM connection on its own thread. On success it hands the socket to
	 * connected() and marks this device as the joining side. If the socket cannot be created,
	 * btSocket stays null, and run() treats that the same as a failed connect.
	 */
	private final class ConnectThread extends Thread {
		private final BluetoothDevice btDevice;
		private final BluetoothSocket btSocket;
		public ConnectThread(BluetoothDevice device) {
			btDevice = device;
			BluetoothSocket tmp = null;
			// The IOException is dropped on purpose; a null btSocket is the failure signal that
			// run() checks.
			try {tmp = device.createRfcommSocketToServiceRecord(MY_UUID);} catch (IOException e) {}
			btSocket = tmp;
		}
		@Override
		public final void run() {
			try {
				// Blocks until the connection succeeds or fails, or until cancel() closes the
				// socket. A socket that could not be made fails at once.
				if (btSocket == null) throw new IOException();
				btSocket.connect();
			} catch (IOException e) {
				// On failure the table goes back to listening, unless stop_() or a newer connect()
				// has replaced this attempt, and the socket is closed so it is not leaked.
				synchronized (Table.this) {if (connectThread == this) setState(STATE_LISTEN);}
				try {if (btSocket != null) btSocket.close();} catch (IOException e2) {}
				return;
			}
			// connectThread is cleared under the lock before connected() runs, because connected()
			// cancels any connectThread it finds. Cancelling would close the very socket that just
			// connected.
			synchronized (Table.this) {connectThread = null;}
			connected(btSocket, btDevice);
			// client marks the joining device. result() skips scoring and the next deal when it is
			// set, and an added kan does not ask for a robbing ron locally, because the host does
			// both.
			client = true;
		}
		/**
		 * Closing the socket makes a blocked connect() throw, so run() takes the failure path and
		 * returns.
		 */
		public final void cancel() {
			try {if (btSocket != null) btSocket.close();} catch (IOException e) {}
		}
	}

	private static final int NO = 1;

	private static final int ZERO = 0;

	/**
	 * These are the values passed to Agari.reuse and clientAgariReuse: false for a self-drawn win,
	 * true for a win on another seat's discard.
	 */
	private final boolean TUMO = false;
	private final boolean RON = true;

	private static final String NAME = "MJTestActivity";

	/**
	 * Player.otherSelect holds these codes. The after-draw set (SAY_TUMO 0, SAY_RITI 1,
	 * SAY_TUMO_KAN 2, SAY_KYUSYU 3) and the after-discard set (SAY_RON 0, SAY_MINKAN 1, SAY_PON 2,
	 * SAY_TI 3) reuse the same numbers. A value's meaning therefore depends on which prompt
	 * produced it, and SAY_CANCEL (4) means nothing was chosen.
	 */
	private static final int SAY_RON = 0, SAY_TI = 3, SAY_KYUSYU = 3, SAY_CANCEL = 4;

	/*
 * 対局を進行するスレッド。
 * 局数を管理する。
*/

	int YOU = -1;

	/**
	 * setClient1Player sets SS_CLIENT_1 to the seat opposite YOU; the other two stay -1.
	 */
	int SS_CLIENT_1 = -1, SS_CLIENT_2 = -1, SS_CLIENT_3 = -1;

	/**
	 * Player.operater takes one of these values and decides who acts for the seat. New players
	 * start as OP_CPU, makeYou marks the host's seat OP_SERVER, and setClient1Player marks the
	 * remote player's seat OP_CLIENT_1.
	 */
	private static final int OP_SERVER = 0, OP_CLIENT_1 = 1, OP_CLIENT_2 = 2, OP_CLIENT_3 = 3, OP_CPU = 4;

	/**
	 * AGARI, HUTU and PINCH, together with HURIKOMI, RITI and YOYU, are also slot indexes into
	 * Player.faceBmp. RYUKYOKU has the same value as PINCH but is used only as an id for
	 * nextKyoku.
	 */
	private static final int AGARI = 0, HUTU = 2, PINCH = 3, RYUKYOKU = 3;

	/**
	 * HURIKOMI is used only as a face index. KO_AGARI, CHONBO and the two RENCHAN_ ids are the ids
	 * that result() and nextKyoku() act on.
	 */
	private static final int HURIKOMI = 1, KO_AGARI = 2, CHONBO = 4;
	private static final int RENCHAN_OYA_AGARI = 0, RENCHAN_NOT_OYA_AGARI = 1;
	private static final int RITI = 4;
	/**
	 * CON_TUMOTURN, returned by the turn helpers, tells run() to repeat the turn loop for the
	 * current tumoBan without drawing a new tile. It has the same value as RITI.
	 */
	private static final int CON_TUMOTURN = 4;

	private static final int SAY_TUMO = 0;

	/**
	 * Indexes into each Player's characterVoiceID array, played through Player.playVO.
	 */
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
	 * Connection states, changed only through setState. write() sends nothing unless the state is
	 * STATE_CONNECTED.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

    /**
     * Each message begins with one of these tags followed by '_'. The senders build the same
     * numbers as literal strings ("6_", "7_", "8_", and so on), so a tag must be changed in both
     * places together.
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
	 * The listening and the connecting side must use the same UUID, because the listener registers
	 * its service record under it.
	 */
	private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    /**
     * Return codes of the turn helpers. BR_GAME leaves the match loop, BR_START goes to the next
     * hand, BR_TUMOTURN goes to the next draw, and BR_NONE marks an ordinary discard that the
     * caller then carries out.
     */
    private static final int BR_NONE = 0;
	private static final int BR_GAME = 1;
	private static final int BR_START = 2;
	private static final int BR_TUMOTURN = 3;

	/**
	 * While a riichi hand is offered a win or a kan, and while a call prompt is open, this is
	 * false. clickEnter is then ignored, so only the paths that call setEnter can answer.
	 */
	private boolean canClickEnter = true;
	private FrameLayout resultLayout;
	private Resources res;
	private int client1Character, myBTCharacter;


	//解像度摩天楼
	private int resolution;

	private String client1Name;
	private Handler handler; //◇　スレッド処理

	private BluetoothAdapter btAdapter;
	/**
	 * The Bluetooth connection state, one of the STATE_ values. It is written through setState so
	 * that each change is also posted to the handler.
	 */
	private int state;

    /**
     * At most one thread of each kind is kept. start_, connect, connected and stop_ cancel the old
     * thread before they replace it.
     */
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

	private DisplayMetrics metrics;

	private FrameLayout progressLayout;

	/**
	 * imageViewM is the row setMagnify fills with another seat's sorted tenpai hand.
	 */
	private ImageView[] imageViewM, imageViewDoraA, imageViewUraDoraA;
	private ImageView[] imageViewDora;
	private ImageView[] imageViewA2; //◇　上段和了手牌
	private ImageView[][] imageViewA16; //◇　上段鳴き用

	private LinearLayout.LayoutParams showButtonLayoutParams;
	private ViewGroup.LayoutParams buttonLeftLayoutParams, buttonRightLayoutParams;
	/**
	 * While set, the game loop pauses after each draw, and playSE and playVO stay silent.
	 */
	private boolean sleepRunning;
	/**
	 * Every wait loop and every greedy hand-search loop checks this flag, so setting it lets all
	 * the game's threads run to an end.
	 */
	private volatile boolean stopRunning = false; //◇　スレッド止める
	private AudioManager audio;
	private int[] soundEffectID;

	private SoundPool soundPool;

	private LinearLayout magnifyLayout;

	private Button[] choiceButtonL, choiceButtonR;
	/**
	 * canriti is true only while YOU is choosing a discard before riichi, so setRiti has an effect
	 * only then. naki2taku and naki3taku mark an open choice between two or three call patterns,
	 * and setUpSelect and setDownSelect then step through those patterns.
	 */
	private boolean canriti, naki2taku, naki3taku;
	/**
	 * clickTumogiri sets this. selectDahai turns it into "discard the drawn tile", and
	 * selectWhatSayRonEtc turns it into SAY_CANCEL; both then clear it.
	 */
	private boolean tumogiri = false; //◇　ツモ切り判断
	/**
	 * Becomes true when the draw reaches wall index haitei. That turn is then the last one of the
	 * hand, and kan, pon, chi and riichi are no longer offered.
	 */
	private boolean haiteihotei = false;
	/**
	 * selectTi and selectKan tell setDahaiFocus whether a tile tap answers a chi choice or a kan
	 * choice.
	 */
	private boolean yesno, selectTi, selectKan;
	/**
	 * The number of kan options kanArray found for the current draw; the computer seats pick an
	 * index below it.
	 */
	private int kanPattern;
	/**
	 * Set by processRyukyokuNormal when another seat is tenpai at a draw; setMagnify shows nothing
	 * unless it is set.
	 */
	private boolean can_Magnify = false;
    private LinearLayout.LayoutParams hideButtonLayoutParams;
    private LinearLayout.LayoutParams zeroWeight1Params;
    private FrameLayout agariLayout;
    private LinearLayout.LayoutParams zeroParams;
	/**
	 * A one-shot "decision made" flag. Every wait loop polls it, the waiting code clears it first,
	 * and the UI calls set it.
	 */
	private volatile boolean enter;  //◇　決定入力
    private float scale;
	/**
	 * The tile being discarded, or during a call the tile being claimed. Many Player methods read
	 * it implicitly, so it must be set before processDahai, tiArray, doPonKan and QuestionThread
	 * run.
	 */
	private int sutehai; //◇　捨牌
    /**
     * The build buffer reused for every outgoing Bluetooth message. Each sender starts it with its
     * tag and then appends fields, each ending in '_'.
     */
    private String message;
    private float msd;
	/**
	 * doPonKan sets this when a kan draws a replacement tile. At the next draw one more dora
	 * indicator is revealed, and fanKyotu uses it for the kan-related yaku.
	 */
	private boolean rinsyan;
    /**
     * True during the first go-round while nobody has called. run() clears it once the draw
     * reaches wall index 56, and ippatukesi clears it on any call. It enables the nine-terminals
     * draw, double riichi, the first-draw yakuman and the four-winds draw check.
     */
    private boolean haipai; //配牌流局
	/**
	 * tumoBan is the seat whose turn it is, rentyan counts repeated dealer hands, and tumoTimes is
	 * the wall index of the next draw.
	 */
	private int tumoBan, rentyan, tumoTimes;
	private int ritiBo;//◇　リーチ棒
	private int honba; //◇　本場
	private int kyoku; //◇　局

	private int bakaze; //◇　場風



    /**
     * Kans made this hand. kankaisu+1 dora indicators are shown, and the replacement draw for a
     * kan reads yama[131 + kankaisu].
     */
    private int kankaisu; //槓回数
	private int tumohai;
	/**
	 * Set when the remote seat's after-draw decision arrives; the run() loop that waited for it
	 * clears it again.
	 */
	private boolean client_1_OK;
	private boolean client, server;
	/**
	 * The handshake flag that run() and processChankanQuestion wait on. It is set by the ready
	 * reply "10_", by BT_CLIENT_1_READY_OK and by the remote seat's answer to a discard.
	 */
	private boolean allClientResultOK;
	/**
	 * Set by setBack; on the win screen it switches the view back to the table until enter is
	 * pressed.
	 */
	private volatile boolean back;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

	private FrameLayout playLayout;
	private LinearLayout toimenLayout;
	private Button buttonLeft, buttonRight;
	private boolean lefty;
	private TextView[] textViewA, textViewR, textView0;
	/**
	 * Wall index of the last draw. It starts at 121 and each kan lowers it by one, because the
	 * replacement draws come from the tail of the wall.
	 */
	private int haitei;
	private boolean dahai; //打牌選択中

	private TextView textViewP_16, textView11, textView12;
	private String strP_16, str1112;

	private FrameLayout button2Layout;

	/**
	 * openmode shows the other seats' concealed tiles face up, cpunaki lets the computer seats
	 * call, and mannaki lets YOU be offered pon, kan and chi.
	 */
	private boolean openmode = false;
	private boolean cpunaki = false;
	private boolean mannaki = true;

	/**
	 * Indexed by tile code; index 35 is the image for a face-down tile.
	 */
	private Bitmap[] haiBmp; //◇　ビットマップ：手牌

    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    /**
     * YOYU also serves as a face slot index. TONCHA is the seat-wind code that the scoring treats
     * as dealer; seat winds run from 30 to 33.
     */
    private static final int YOYU = 5;
    private static final int TONCHA = 30;
	private static final int VOLUME = 50;
	/**
	 * These start as fixed pixel sizes, and makeLayoutParams recomputes them. The LayoutParams
	 * fields below are built from the starting values and rebuilt there.
	 */
	private int MY_TEHAI_HEIGHT = 68, MY_TEHAI_WIDTH = 51, MY_TEHAI_FOCUS = 20, CPU_TEHAI_HEIGHT = 20, CPU_TEHAI_WIDTH = 15;
	private int MY_NAKI_HEIGHT = 48, MY_NAKI_WIDTH = 36, CPU_NAKI_HEIGHT = 36, CPU_NAKI_WIDTH = 27;
	private int MY_KAWA_HEIGHT = 36, MY_KAWA_WIDTH = 27, CPU_KAWA_HEIGHT = 36, CPU_KAWA_WIDTH = 27;
	private int AGARI_TEHAI_HEIGHT = 68, AGARI_TEHAI_WIDTH = 51;
	private int AGARI_NAKI_HEIGHT = 48, AGARI_NAKI_WIDTH = 36;

    private ViewGroup.LayoutParams buttonLayoutParamsZero;

	/**
	 * dora[i][0] is the i-th indicator and dora[i][1] is its ura partner; dorahenkan turns an
	 * indicator into the dora tile.
	 */
	private int[][] dora = new int[5][2];
	private Player[] player = new Player[4];
	/**
	 * orijinalYama holds four of each code 0..33 after shuffling. yama is the same wall rotated to
	 * the dice break, and all draws and indicators read from it.
	 */
	private int[] orijinalYama = new int[136];
	private int[] yama = new int[136];

	/**
	 * Scratch space for matihaiCheck; its last slot holds the candidate winning tile being tested.
	 */
	private int[] copyTable = new int[14];
	/**
	 * Waits recomputed without the drawn tile, used to decide whether a closed kan is allowed
	 * during riichi.
	 */
	private boolean[] tempMatiArray = new boolean[34];
	/**
	 * Up to three call options. tiArray writes chi patterns 0 to 2, and kanArray writes kan tiles,
	 * where 34 and above means an added kan on tile value minus 34. Empty slots hold 100.
	 */
	private int[] nakiArray = new int[3];  //◇　選択された鳴きの情報をため込む
	/**
	 * Flags for which of the 13 terminal and honor kinds appear; matihaiCheck fills them for the
	 * thirteen-orphans wait.
	 */
	boolean[] yaotyuhai = new boolean[13];
	/**
	 * str0 feeds the table information line. strButton labels the four choice buttons, and an
	 * empty label keeps a button hidden.
	 */
	private String[] str0 = new String[3];
	private String[] strButton = new String[4];
	private String[] strA = new String[17];  //◇　流局
	/**
	 * strR holds the final ranking screen: the title, four place labels, four names and four
	 * scores.
	 */
	private String[] strR = new String[17];

	private boolean clientThinking;

	/**
	 * makeMatrix fills these scaling matrices once, so it must run after makeLayoutParams for the
	 * computed sizes to be used.
	 */
	private Matrix myTehaiMatrix = new Matrix(), cpuTehaiMatrix = new Matrix();
	private Matrix myNakiMatrix = new Matrix(), cpuNakiMatrix = new Matrix(), cpuNakiYokoMatrix = new Matrix(), myNakiYokoMatrix = new Matrix();
	private Matrix agariTehaiMatrix = new Matrix(), agariNakiMatrix = new Matrix(), agariNakiYokoMatrix = new Matrix();
	private Matrix myKawaMatrix = new Matrix(), myKawaYokoMatrix = new Matrix(), cpuKawaMatrix = new Matrix(), cpuKawaYokoMatrix = new Matrix();
	private LinearLayout.LayoutParams layoutParamsMyTehai = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH, MY_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyTehaiFocus = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH, MY_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsMyNaki = new LinearLayout.LayoutParams(MY_NAKI_WIDTH, MY_NAKI_HEIGHT);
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
	private LinearLayout.LayoutParams layoutParamsAgariTehaiZero = new LinearLayout.LayoutParams(0, AGARI_TEHAI_HEIGHT);
	private LinearLayout.LayoutParams layoutParamsAgariNakiZero = new LinearLayout.LayoutParams(0, AGARI_NAKI_HEIGHT);
	private boolean soundOn = true, navi;

    /**
     * The three seats after tumoBan. processChankanQuestion fills them in turn order, and
     * processNakiQuestion reorders them by answer speed.
     */
    private int[] speedRanking = new int[3];

    /**
     * Number of kyoku values the match lasts, 4 or 8. The match ends when kyoku reaches it.
     */
    private int endMatchLength = 4;

    private static final int YES = 0;

    /**
     * Values of otherSelect; see the SAY_ group above for how the two sets share numbers.
     */
    private static final int SAY_RITI = 1;
    private static final int SAY_MINKAN = 1;
    private static final int SAY_PON = 2;
    private static final int SAY_TUMO_KAN = 2;

	/**
	 * Only the adapter and the handler are stored here. Players, views, preferences, resources and
	 * layout sizes are supplied later through the setters, and must all be in place before run()
	 * or processMessage uses them.
	 */
	Table(Context context, Handler handler) {
	    // getDefaultAdapter returns null on a device without Bluetooth.
	    btAdapter = BluetoothAdapter.getDefaultAdapter();

        state = STATE_NONE;
        this.handler = handler;
	}

    /**
     * Synchronized so that the stored state and the message posted to the handler change together;
     * arg1 carries the new state.
     */
    private synchronized void setState(int state){
        this.state = state;
		// UIActivityに状態を更新したことを通知する
        handler.obtainMessage(Constant.MSG_STATE_CHANGE, state, -1).sendToTarget();
    }
    /**
     * The trailing underscore keeps this apart from Thread.getState, which Table inherits.
     */
    public synchronized int getState_(){
        return state;
    }

    /**
     * Drops any outgoing attempt and any live link, then makes sure an AcceptThread is listening.
     * An existing listener is kept, not restarted.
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
     * A pending attempt is cancelled only while the state is STATE_CONNECTING, but a live link is
     * always dropped. The listener keeps running until connected() stops it.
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
     * Once a link exists, every other thread is stopped, including the listener, so only one peer
     * is ever served.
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
     * Cancels all three threads and reports STATE_NONE. stopRunning is separate and is set only by
     * setStopRunning.
     */
    public synchronized void stop_() {
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
        setState(STATE_NONE);
    }

    /**
     * Takes the thread reference under the lock but writes outside it, so a slow socket write does
     * not hold the Table lock. When the state is not STATE_CONNECTED the bytes are dropped without
     * notice.
     */
    public final void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            r = connectedThread;
        }
        r.write(out);
    }

	
	/**
	 * Decodes one received chunk as the text "tag_field_field_..." and updates the local game to
	 * match the sender. Each read is treated as exactly one message. This runs on ConnectedThread,
	 * so long waits inside it, such as joins and sleeps, hold up the reading of further messages.
	 */
	private final void processMessage(int bytes, byte[] buf){
		String tag_Message;
		String dataString[] = new String[0];
		int tag;
		tag_Message = new String(buf, 0, bytes);
		try {
		// Without any '_' the index is -1, substring throws an IndexOutOfBoundsException, and the
		// catch below drops the message.
		int index = tag_Message.indexOf("_");
		tag = Integer.parseInt(tag_Message.substring(0, index));
		
		// When the tag is followed only by '_', there are no fields and dataString stays empty.
		if (index != tag_Message.length() - 1) {	//データの終わりが_でなければ
			String message = tag_Message.substring(index + 1);	//_以降の文字列
			// Example: "6_2_15_121_60_false_" gives tag 6 and the fields 2, 15, 121, 60 and false;
			// split drops the trailing empty string.
			dataString = message.split("_");
		}
		
		switch(tag){
		case BT_ACCEPTED:// 自分の情報を送り返す
			sendClient1Info();
			break;
		// Fields 0 to 67 are 17 per seat (name, character, operater and 14 tiles), fields 68 to 77
		// are the five dora pairs, and field 78 is endMatchLength, in the order sendBtAllPlayer
		// writes them.
		case BT_ALLPLAYER_DATA:
			remakeBtAllPlayer(dataString);
			
			// ドラの情報を取得
			for (int i = 0; i < this.dora.length; i++) {
				dora[i][0] = Integer.parseInt(dataString[i * 2 + 68]);
				dora[i][1] = Integer.parseInt(dataString[i * 2 + 69]);
			}
			
			endMatchLength = Integer.parseInt(dataString[78]);
			
			// Tells the activity to rebuild its views for the new seat order.
			handler.obtainMessage(Constant.MSG_RESET_VIEW).sendToTarget();
			break;
		// The host does not parse this reply; it passes the raw bytes and their length to the
		// activity.
		case BT_CLIENT_1_DATA://S_C/Client_1 情報取得
			handler.obtainMessage(Constant.MSG_CLIENT_1_INFO, bytes, -1, buf).sendToTarget();
			break;
		// The deal arrives in makeHaiPaiMessage order. After loading it, the reply "10_"
		// (BT_CLIENT_RESULT_OK) tells the host this side is ready, which releases the host's wait
		// at the start of the hand.
		case BT_FIRST_HAIPAI:
			setHaiPai(dataString);
			initializeTable();
			handler.post(new Runnable() {
				public final void run() {
					playLayout.setVisibility(View.VISIBLE);
				}
			});
			this.message = "10_";
			write(this.message.getBytes());
			break;
		case BT_CLIENT_1_READY_OK://全員揃って最初の牌配置
			setClientResultOK();
			handler.obtainMessage(Constant.MSG_CLIENT_1_READY_OK).sendToTarget();
			break;
		// Mirrors Player.tumoThinking on the host. The fields are the seat, the drawn tile,
		// haitei, tumoTimes and haipai.
		case BT_TUMO://ツモ
			tumoBan = Integer.parseInt(dataString[0]);
			tumohai = Integer.parseInt(dataString[1]);
			haitei = Integer.parseInt(dataString[2]);
			tumoTimes = Integer.parseInt(dataString[3]);
			haipai = Boolean.parseBoolean(dataString[4]);
			
			player[tumoBan].drawTumoHai(tumohai);
			// The same check run() makes: a draw at wall index haitei marks the last turn.
			if (tumoTimes == haitei) haiteihotei = true;
			// rinsyan is still set from the kan that caused this replacement draw, so one more
			// dora indicator is counted and shown.
			if (rinsyan) {
				kankaisu++;
				handler.post(new Runnable() {
					public final void run() {
						for (int i = 0; i < kankaisu + 1; i++) {
							imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
							imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
						}
					}
				});
			}
			// Only the local player's seat runs a think thread here. Other seats only lose their
			// ippatsu, because their decisions come from the host.
			if (tumoBan == YOU)   {
				player[YOU].tumoThinking();
			}else{
				player[tumoBan].ippatu = false;
			}
			playSE(Constant.SE_TUMO);
			player[tumoBan].showTehaiImageView();
			player[tumoBan].setInfoTextColor();
			
			
			str0[1] = " 残" + (haitei - tumoTimes);	//残りが21未満なら紫色で表示
			handler.post(new Runnable() {
				public final void run() {
					if (haitei - tumoTimes < 21) {
						textView0[1].setTextColor(Color.MAGENTA);
					}else{
						textView0[1].setTextColor(Color.WHITE);
					}
					textView0[1].setText(str0[1]);
				}
			});
			
			// For YOU the decision is joined and then sent as "7_" (BT_TUMOTURN_CLIENT_ACTION)
			// with the seat, otherSelect, sutehai and kyouda. The discard is applied locally right
			// away, which is why BT_DAHAI_FROM_SERVER later skips this seat.
			if (tumoBan == YOU) {
				if (player[YOU].riti) {
					waiter(100);
				}// 立直の場合少し待つ
				
				try {
					player[YOU].tumoThinkThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.message = "7_";
				this.message += YOU + "_";
				this.message += player[YOU].otherSelect + "_";
				this.message += sutehai + "_";
				this.message += player[YOU].kyouda + "_";
				write(this.message.getBytes());
				
				player[YOU].processDahaiOtherSelect();
				player[YOU].processDahai();
				player[YOU].processAfterDahai();
			}
			break;
		// Records the remote seat's after-draw decision. client_1_OK then releases the wait in
		// run(), which carries the decision out.
		case BT_TUMOTURN_CLIENT_ACTION://行動
			int tmpSS = Integer.parseInt(dataString[0]);
			player[tmpSS].otherSelect = Integer.parseInt(dataString[1]);
			sutehai = Integer.parseInt(dataString[2]);
			player[tmpSS].kyouda = Boolean.parseBoolean(dataString[3]);
			client_1_OK = true;
			break;
		case BT_DAHAI_FROM_SERVER:// 捨て牌
			tumoBan = Integer.parseInt(dataString[0]);
			// The own discard was already processed when it was chosen in BT_TUMO.
			if (tumoBan != YOU) {	// 自分は描画処理済み
				sutehai = Integer.parseInt(dataString[1]);
				player[tumoBan].kyouda = Boolean.parseBoolean(dataString[2]);
				player[tumoBan].processDahai();
				rinsyan = false;//Client_1

				// (tumoBan + 1) % 4 is the seat right after the discarder. Only that seat may chi,
				// and QuestionThread reads the permission from this flag.
				if ((tumoBan + 1) % 4 == YOU) {//【CLASSB】CLIENT_1
					player[YOU].question(true);	// 質問が必要
				}else{	//【CLASSB】CLIENT_1
					player[YOU].question(false);	// 質問の必要なし
				}
			}
			break;
		// Layout: the haipai block comes first in fields 0 to 77 (56 tiles, wind and score pairs
		// at 56 to 63, kyoku 64, honba 65, ritiBo 66, dora pairs 67 to 76, rentyan 77). It is
		// followed by id at 78, plus at 79, strA at 80 to 96, strP at 97 to 112, strP_16 at 113
		// and bc at 114.
		case BT_RESULT://結果
			int id = Integer.parseInt(dataString[78]);//アタリの相手
			int plus = Integer.parseInt(dataString[79]);//アタリの得点
			for (int i = 0; i < strA.length; i++) {
				strA[i] = dataString[i + 80];//役
			}
			for (int i = 0; i < player.length; i++) {
				for (int j = 0; j < player[i].strP.length; j++) {
					player[i].strP[j] = dataString[97 + i * 4 + j];
				}
			}
			strP_16 = dataString[113];
			int subscript = Integer.parseInt(dataString[114]);
			
			// 得点の代入
			for (int i = 0; i < player.length; i++) {
				// Field 57 + 2i is the score half of seat i's wind and score pair; it holds the
				// score before the next hand.
				player[i].tensu = Integer
						.parseInt(dataString[57 + 2 * i]);
			}
			
			// 局情報に置き換え
			kyoku = Integer.parseInt(dataString[64]);
			ritiBo = Integer.parseInt(dataString[66]);

			// With client set, result() skips scoring and the next deal and only shows the
			// screens; bc chooses whose hand is drawn.
			result(subscript, id, plus);
			
			can_Magnify = false;
			dahai = true;
			
			// The host sets kyoku to 100 when the match ends early, so this comparison also
			// catches busting, a score of 60000 or more, and the last dealer stopping on a win.
			if (kyoku >= endMatchLength) {	// 半荘終了
				setGameSet();
			}else{								// 次の局へ
				setHaiPai(dataString);
				initializeTable();
				
				// 描画処理
				handler.post(new Runnable() {
					public final void run() {
						playLayout.setVisibility(View.VISIBLE);
					}
					});
				this.message = "10_";
				write(this.message.getBytes());
			}
			break;
		case BT_CLIENT_RESULT_OK:
			setClientResultOK();
			break;
		// One tenpai flag per seat, in the order ryukyoku(0) sends them.
		case BT_RYUKYOKU_NORMAL://流局（通常）
			for (int i = 0; i < player.length; i++) {
				player[i].tenpai = Boolean.parseBoolean(dataString[i]);
			}
			
			dahai = false;
			player[YOU].otherSelect = -1;
			processRyukyokuNormal();
			break;
		// The event ids match those ryukyoku uses: 2 for four winds, 3 for four kans, and seat + 4
		// for a nine-terminals abort.
		case BT_RYUKYOKU_EVENT:// 流局（特殊）
			int event = Integer.parseInt(dataString[0]);
			processRyukyokuEvent(event);
			break;
		// Case 0 is a tsumo win. Both kinds of kan arrive as case 2 with the kan tile, where 34
		// and above means an added kan.
		case BT_SAY_TUMOTURN_FROM_SERVER://ツモ系
			tumoBan = Integer.parseInt(dataString[0]);
			if (tumoBan != YOU) {//Client_1
				int whichProt = Integer.parseInt(dataString[1]);
				switch (whichProt) {
				case 0:// ツモ和了
					player[tumoBan].doClientTumo();
					break;
				case 1: // 暗槓
					break;
				case 2:// 加槓
					int kakankai = Integer.parseInt(dataString[2]);
					player[tumoBan].doClientTumoKan(kakankai);
					// An added kan can be robbed, so YOU is asked whether to ron on it. Passing
					// false rules out a chi.
					if (kakankai >= 34) player[YOU].question(false);
					break;
				}
			}
			break;
		// The remote seat's answer to a discard, sent by QuestionThread as "14_". answerTime feeds
		// the call-priority sort, and the flag releases processChankanQuestion.
		case BT_SAY_RONTURN_FROM_CLIENT_1:
			subscript = Integer.parseInt(dataString[0]);
			player[subscript].otherSelect = Integer.parseInt(dataString[1]);
			player[subscript].answerTime = Integer.parseInt(dataString[2]);
			setClientResultOK();
			break;
		// The host announces which seat called what; whichProt uses the after-discard SAY_ codes 0
		// to 3.
		case BT_RONTURN_RESULT_FROM_SERVER:
			subscript = Integer.parseInt(dataString[0]);
			int whichProt = Integer.parseInt(dataString[1]);
			switch (whichProt) {
			case SAY_RON:
				player[subscript].doClientRon();//0:ロン和了
				waiter(1000);//ロンあがりする人の牌を公開
				// After the reveal, the ron tile is written into the draw slot so that the winning
				// hand shows complete; doClientRon had emptied that slot to 34.
				player[subscript].tehai[player[subscript].tehai.length
						- player[subscript].nakiKaisu * 3 - 1] = sutehai;
				break;
			case SAY_MINKAN:
				player[subscript].doClientMinkan();//1:大明槓
				break;
			case SAY_PON:
				player[subscript].doClientPon();//2:ポンor前順ポン
				break;
			case SAY_TI:
				int sayNum = Integer.parseInt(dataString[2]);
				player[subscript].doClientTi(sayNum);//3:チーor下順チー
				break;
			}
			break;
		case BT_SAY_RITI:
			tumoBan = Integer.parseInt(dataString[0]);
			// The sender has already run processRiti for its own seat, so only other seats are
			// replayed.
			if(tumoBan != YOU)	player[tumoBan].processRiti();
			break;
		}
		} catch (NumberFormatException e) {
			// A bad number or a short message is logged and ignored. Any state parsed before the
			// error stays changed.
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Reads the first 78 fields written by makeHaiPaiMessage and ignores anything after them. A
	 * non-numeric or missing field throws, and processMessage catches the exception.
	 */
	private final void setHaiPai(String[] dataString){
		// 配牌を取得
		int[] dataInt = new int[78];
		for (int i = 0; i < dataInt.length; i++) {
			dataInt[i] = Integer.parseInt(dataString[i]);
		}
		
		// 配牌を振り分け
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].tehai.length; j++) {
				// Seat i's tiles are fields 14i to 14i+13, including the empty draw slot.
				player[i].tehai[j] = dataInt[((player[i].tehai.length) * i + j)];
			}
		}

		// 風と得点を取得
		for (int i = 0; i < player.length; i++) {
			player[i].kaze = dataInt[56 + i * 2];
			player[i].tensu = dataInt[56 + i * 2 + 1];
		}
		
		// その他の情報を取得
		kyoku = dataInt[64];
		// Fields 64 to 66 are kyoku, honba and deposits; fields 67 to 76 hold the dora pairs.
		honba = dataInt[64 + 1];
		ritiBo = dataInt[64 + 2];
		
		// ドラを取得
		for (int i = 0; i < dora.length; i++) {
			dora[i][0] = dataInt[67 + i * 2];
			dora[i][1] = dataInt[67 + i * 2 + 1];
		}
		
		// 連チャン数
		rentyan = dataInt[77];
	}
	
	/**
	 * Only this device's value changes; the host's value reaches the peer inside
	 * BT_ALLPLAYER_DATA.
	 */
	final void setMatchLength(boolean matchLength){
		// trueなら4局、falseなら8局で終了
		if(matchLength) endMatchLength = 4;
			else endMatchLength = 8;
	}
	
	private final void setClientResultOK(){
		allClientResultOK = true;
	}
	
	/**
	 * Sends "0_" (BT_ACCEPTED); the peer answers with its name and character.
	 */
	final void accepted(){
		// 接続を確立した Client_1 に接続完了を知らせる
		message = "0_";
		write(message.getBytes());
	}
	
	/**
	 * Must run before anything indexes player, because the array starts out holding nulls.
	 */
	final void makePlayer(){
		player[0] = new Player();
		player[1] = new Player();
		player[2] = new Player();
		player[3] = new Player();
	}
	
	/**
	 * The host's own seat is created at index 3; shuffulPlayer moves it later and sets YOU again.
	 */
	final void makeYou(){
		player[3].you = true;
		player[3].character = Constant.CHARA_MAN;
		player[3].operater = OP_SERVER;
	}
	
	/**
	 * Gives each OP_CPU seat a character that none of the four given characters already uses.
	 * Taken entries are blanked to -1, the four entries are mixed with ten random swaps, and the
	 * CPU seats take the remaining entries in array order.
	 */
	final void makeCpuPlayer(int p1Chara,int p2Chara,int p3Chara,int p4Chara) {
		int character[] = {Constant.CHARA_DROID, Constant.CHARA_IEYASU, Constant.CHARA_YOJO, Constant.CHARA_YUKKURI};	// CPUのみの入った配列
		
		// 既存のキャラとかぶったデータを-1にしておく（ダミー化）
		for (int i = 0; i < character.length; i++) {
			if(character[i] == p1Chara ||
					character[i] == p2Chara ||
					character[i] == p3Chara ||
					character[i] == p4Chara) character[i] = -1;
		}
		
		// character[] をシャッフル
		for (int i = 0; i < 10; i++) {
			// A swap may pick the same slot twice, which leaves the array unchanged for that
			// round.
			int r1 = (int)(Math.random() * character.length);
			int r2 = (int)(Math.random() * character.length);
			int tmp = character[r1];
			character[r1] = character[r2];
			character[r2] = tmp;
		}
		
		// シャッフルされたcharacter[]をもとに各プレイヤーをCPUに変える
		for(int i = 0,index = 0; i < player.length; i++) {
			if(player[i].operater == OP_CPU) {	// CPUのみを相手
				while(!stopRunning && character[index] == -1)index++;	// -1(ダミー)をとばす
				// index advances only for CPU seats, so each CPU seat takes the next unblanked
				// entry.
				player[i].character = character[index];
				switch (player[i].character) {
				case Constant.CHARA_IEYASU:
					player[i].name = "徳川家康";
					break;
				case Constant.CHARA_YOJO:
					player[i].name = "ようじょ";
					break;
				case Constant.CHARA_YUKKURI:
					player[i].name = "ゆっくり";
					break;
				case Constant.CHARA_DROID:
					player[i].name = "ドロイドくん";
					break;
				}
				
				index++;
			}
		}
	}
	
	/**
	 * Written in the order remakeBtAllPlayer reads it. endMatchLength goes last, so the peer
	 * finishes the match at the same length.
	 */
	final void sendBtAllPlayer(){
		message = "1_";
		for (int i = 0; i < player.length; i++) {
			// Names are sent as they are; setServerPlayer and renameYou have already replaced '_'
			// with a full-width underscore, so a name cannot split a field.
			message += player[i].name + "_";
			message += player[i].character + "_";
			message += player[i].operater + "_";	// ネットワークの割り当て
			for (int j = 0; j < player[i].tehai.length; j++) {
				message += player[i].tehai[j] + "_";
			}
		}
		// ドラの情報
		for (int i = 0; i < this.dora.length; i++) {
			message += this.dora[i][0] + "_";
			message += this.dora[i][1] + "_";
		}
		// message is sent exactly as built here; nothing is appended after this.
		message += endMatchLength + "_";
		write(message.getBytes());
	}
	
	/**
	 * Rebuilds all four seats on the receiving side. Every seat is first marked not-you, so only
	 * the seat flagged below becomes YOU.
	 */
	private final void remakeBtAllPlayer(String[] dataString){
		for (int i = 0; i < player.length; i++) {
			player[i].you = false;
			player[i].name = dataString[0 + i * 17];
			player[i].character = Integer.parseInt(dataString[1 + i * 17]);
			player[i].operater = Integer.parseInt(dataString[2 + i * 17]);
			for (int j = 0; j < player[i].tehai.length; j++) {
				player[i].tehai[j] = Integer.parseInt(dataString[3 + i * 17 + j]);
			}
			
			// Only the seat the sender marked with OP_CLIENT_1 becomes YOU. If several seats are
			// marked, the last one wins.
			if (player[i].operater == OP_CLIENT_1) {
				this.player[i].you = true;
				this.YOU = i;
			}
		}
	}
	
	/**
	 * Shows the table, then sends "5_" so the other side knows this device is ready.
	 */
	final void client1ReadyOk(){
		handler.post(new Runnable() {
			public final void run() {
				playLayout.setVisibility(View.VISIBLE);
			}
		});
		// Client_1へ準備完了の合図を送る
		String message = "5_";
		write(message.getBytes());
	}
	
	/**
	 * Loads face bitmaps for each character. res must be set through setRes first. Slot numbers
	 * are the face constants: AGARI 0, HURIKOMI 1, HUTU 2, PINCH 3, RITI 4 and YOYU 5.
	 */
	final void setFaceImage() {
		
		for (int i = 0; i < player.length; i++) {
			// There are six face slots. CHARA_YUKKURI fills only slot 0, and CHARA_MAN and
			// CHARA_WOMAN keep all six null.
			player[i].faceBmp = new Bitmap[6];
			if (player[i].character == Constant.CHARA_YUKKURI) {// ゆっくり
				player[i].faceBmp[0] = BitmapFactory.decodeResource(res, R.drawable.yukkuri_small);
			} else if (player[i].character == Constant.CHARA_DROID) {//ドロイドくん
				player[i].faceBmp[AGARI] = BitmapFactory.decodeResource(res, R.drawable.droid_honey_half);//honey
				player[i].faceBmp[YOYU] = BitmapFactory.decodeResource(res, R.drawable.droid_ginger_half);//ginger
				player[i].faceBmp[RITI] = BitmapFactory.decodeResource(res, R.drawable.droid_cup_fit);//cupcake
				player[i].faceBmp[PINCH] = BitmapFactory.decodeResource(res, R.drawable.droid_ice_half);//ice
				player[i].faceBmp[HURIKOMI] = BitmapFactory.decodeResource(res, R.drawable.droid_eclair_half);//eclair
				player[i].faceBmp[HUTU] = BitmapFactory.decodeResource(res, R.drawable.droid_normal_half);
			} else if (player[i].character == Constant.CHARA_YOJO) {//ようじょ
				player[i].faceBmp[AGARI] = BitmapFactory.decodeResource(res, R.drawable.yojo_agari_remake);
				player[i].faceBmp[YOYU] = BitmapFactory.decodeResource(res, R.drawable.yojo_yoyu);
				player[i].faceBmp[RITI] = BitmapFactory.decodeResource(res, R.drawable.yojo_riti_remake);
				player[i].faceBmp[PINCH] = BitmapFactory.decodeResource(res, R.drawable.yojo_pinch_remake);
				player[i].faceBmp[HURIKOMI] = BitmapFactory.decodeResource(res, R.drawable.yojo_hurikomi_remake);
				player[i].faceBmp[HUTU] = BitmapFactory.decodeResource(res, R.drawable.yojo_normal);
			} else if (player[i].character == Constant.CHARA_IEYASU) {//徳川家康
				player[i].faceBmp[AGARI] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_memuki);
				player[i].faceBmp[YOYU] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_normal);
				player[i].faceBmp[RITI] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_memuki);
				player[i].faceBmp[PINCH] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_sikami);
				player[i].faceBmp[HURIKOMI] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_sikami);
				player[i].faceBmp[HUTU] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_normal);
			}
		}
	}
	
	//[CLASSA]CLIENT_1
	final void shuffulPlayer(){
		//シャッフル
		for (int i = 0; i < 10; i++) {
			// Ten random swaps of seat slots.
			int r1 = (int) (Math.random() * 4);
			int r2 = (int) (Math.random() * 4);
			Player tmp = player[r1];
			player[r1] = player[r2];
			player[r2] = tmp;
		}
		// Winds follow the slot: slot 0 becomes 30 (TONCHA) and slot 3 becomes 33.
		for (int i = 0; i < player.length; i++) {
			player[i].kaze = 30 + i;
		}
		
		//自分の見つけ出し
		for (int i = 0; i < player.length; i++) {
			// The host's seat may have moved, so YOU is searched again; setSubscript and the view
			// setters must follow this.
			if(player[i].you){	//自分の番号を見つけ出す
				YOU = i;
				break;
			}
		}
	}
	
	//[CLASSA]SERVER・CPU
	final void setServerPlayer(int serverCharacter){
		// '_' separates message fields, so it is swapped for a full-width underscore before the
		// name is stored or sent.
		player[YOU].name = pref.getString("editTextName", "Player").replace('_', '＿');	//SERVER
		player[YOU].character = serverCharacter;
	}
	
//[CLASSA]CLIENT_1
	final void setMyBTCharacter(int characterID){
		myBTCharacter = characterID;
	}
	
	/**
	 * Answers BT_ACCEPTED with "3_name_character_". The host forwards it as BT_CLIENT_1_DATA.
	 */
	private final void sendClient1Info(){
		// 自分の情報を Client_1 へ送る
		message = "3_";	//自分の情報
		message += pref.getString("editTextName", "Player").replace('_', '＿') + "_";
		message += myBTCharacter + "_";
		write(message.getBytes());
	}
	
	final void setClient1Player(String client1Name, int client1Character){
		// Client_1(YOU + 2) % 4 の情報をつける
		SS_CLIENT_1 = (YOU + 2) % 4;
		// Example: with YOU at 3, the remote player sits at seat 1.
		player[SS_CLIENT_1].name = client1Name;
		player[SS_CLIENT_1].character = client1Character;
		player[SS_CLIENT_1].operater = OP_CLIENT_1;
	}
	
	/**
	 * Each Player stores its own index. doClientPon and doClientMinkan compare it with tumoBan to
	 * work out the source seat, and result() receives it, so this must run after the seating is
	 * final.
	 */
	final void setSubscript(){
		for (int i = 0; i < player.length; i++) {
			player[i].subscript = i;
			
		}
	}
	
	/**
	 * Resets the local player's name from preferences. The character is changed only in an offline
	 * game, where neither flag is set.
	 */
	final void renameYou(){
		// YOUのメンバを実際のデータに合わせる
		player[YOU].name = pref.getString("editTextName", "Player").replace('_', '＿');
		
		//[CLASSB]
		if(server || client){
			
		}else{
			// When neither server nor client is set, the stored radio choice picks CHARA_MAN or
			// CHARA_WOMAN.
			if (pref.getInt("radioGroopSex", 0) == 0) {
				player[YOU].character = Constant.CHARA_MAN;
			} else {
				player[YOU].character = Constant.CHARA_WOMAN;
			}
		}
	}
	
	/**
	 * Left and right button arrays are kept in step so that either handed layout shows the same
	 * choices.
	 */
	final void setChoiceButton(Button[] choiceButtonL,Button[] choiceButtonR,
			LinearLayout.LayoutParams showButtonLayoutParams ,LinearLayout.LayoutParams hideButtonLayoutParams){
		this.choiceButtonL = choiceButtonL;
		this.choiceButtonR = choiceButtonR;
		this.showButtonLayoutParams = showButtonLayoutParams;
		this.hideButtonLayoutParams = hideButtonLayoutParams;
	}
	
	/**
	 * Stores the result-screen buttons and their layout parameters for later posting.
	 */
	final void setButton2(FrameLayout button2Layout,Button buttonLeft,Button buttonRight,
			ViewGroup.LayoutParams buttonLeftLayoutParams,ViewGroup.LayoutParams buttonRightLayoutParams,ViewGroup.LayoutParams buttonLayoutParamsZero){
		this.button2Layout = button2Layout;
		this.buttonLeft = buttonLeft;
		this.buttonRight = buttonRight;
		this.buttonLeftLayoutParams = buttonLeftLayoutParams;
		this.buttonRightLayoutParams = buttonRightLayoutParams;
		this.buttonLayoutParamsZero = buttonLayoutParamsZero;
		
	}
	
	/**
	 * Only the right-handed case changes the layout: textView12 takes the space and textView11
	 * collapses. makeLayoutParams must already have built zeroWeight1Params and zeroParams.
	 */
	final void changeHand(boolean lefty) {
		this.lefty = lefty;
		if (!this.lefty) {//RIGHTYだった時
			handler.post(new Runnable() {
				public final void run() {
					textView12.setLayoutParams(zeroWeight1Params);
					textView11.setLayoutParams(zeroParams);
				}
			});
		}
	}
	
	/**
	 * Pauses the game loop after the next draw and mutes sound while true.
	 */
	final void setSleepRunning(boolean sleep){
		sleepRunning = sleep;
	}
	
	/**
	 * Releases voice pools and face bitmaps together.
	 */
	final void releaseNative(){
		releaseVoiceSoundPool();
		releaseFace();
	}
	
	final void releaseFace(){
		// faceBmp is null afterwards, so a second call before setFaceImage throws.
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].faceBmp.length; j++) {
				if(player[i].faceBmp[j] != null){
					player[i].faceBmp[j].recycle();
					player[i].faceBmp[j] = null;
				}
			}
			player[i].faceBmp = null;
		}
	}
	
	/**
	 * The pools are set to null, so playVO does nothing afterwards.
	 */
	final void releaseVoiceSoundPool(){
		for (int i = 0; i < player.length; i++) {
			if (player[i].voiceSoundPool != null) {
				player[i].voiceSoundPool.release();
				player[i].voiceSoundPool = null;
			}
		}
	}
	
	final void resetFace(){
		for (int i = 0; i < player.length; i++) {
			player[i].faceImageView.setImageBitmap(null);
		}
	}
	
	/**
	 * Gives every slot of the magnify row the same scaling matrix as the player's own hand.
	 */
	final void setImageViewM(ImageView[] imageViewM_){
		imageViewM = imageViewM_;
		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewM.length; i++) {
					imageViewM[i].setScaleType(ImageView.ScaleType.MATRIX);
					imageViewM[i].setImageMatrix(myTehaiMatrix);
				}
			}
		});
	}
	/**
	 * Accepted only while canriti is set, with no calls made, no riichi declared yet, more than
	 * three draws left and at least 1000 points. It then ends the current discard pick with enter,
	 * and TumoThinkThread finishes the riichi.
	 */
	void setRiti(){
		if(canriti && !player[YOU].naki && !player[YOU].riti && tumoTimes<haitei-3 && player[YOU].tensu>=1000){//立直
			playSE(Constant.SE_NAKI);
			player[YOU].otherSelect = SAY_RITI;
			setEnter();
		}
	}
	/**
	 * playerNumber counts seats after YOU: 0 is YOU+1 and 2 is YOU+3. The row shows that seat's
	 * copy, sorted by copyAndRipai during the draw, and its gravity puts the row on that seat's
	 * side.
	 */
	void setMagnify(final int playerNumber){
		final int p = (YOU+1+playerNumber)%4;
		if(player[p].tenpai && can_Magnify){
			handler.post(new Runnable(){
				public void run() {
					for(int i=0;i!=imageViewM.length;i++){
						imageViewM[i].setLayoutParams(layoutParamsMyTehai);
					}
					for(int i=0;i!=imageViewM.length;i++){
						imageViewM[i].setImageBitmap(haiBmp[player[p].copy[i]]);
					}
					// Slots from the draw slot onward are either empty or belong to calls, so they
					// get zero width.
					for(int i=player[p].tehai.length-player[p].nakiKaisu*3-1;i<player[p].tehai.length;i++){
						imageViewM[i].setLayoutParams(new LinearLayout.LayoutParams(0,MY_TEHAI_HEIGHT));
					}
					if(playerNumber==0)magnifyLayout.setGravity(Gravity.RIGHT);
					else if(playerNumber==1)magnifyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					else magnifyLayout.setGravity(Gravity.LEFT);
					magnifyLayout.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	Player[] getPlayer(){
		return player;
	}
	/**
	 * Radio index 0 turns on manual calls and on navigation, which hides options that would be
	 * illegal.
	 */
	void readPref(){
		if(pref.getInt("radioGroopNaki",0)==0)mannaki = true;
		else mannaki = false;
		if(pref.getInt("radioGroopNavi",0)==0)navi = true;
		else navi = false;
	}
	void setRes(Resources res){
		this.res = res;
	}
	/**
	 * Truncates. At density 1.5, 46 dp becomes 69 px.
	 */
	int dp2px(int dp){
		return (int) (dp * metrics.density);
	}

	/**
	 * Converts the base dp sizes to pixels, then rescales them by resolution class. The IS03
	 * branch ignores the dp values and starts from fixed pixel sizes. Every LayoutParams field is
	 * rebuilt at the end, so views given the old objects keep the old sizes.
	 */
	void makeLayoutParams(int resolution,DisplayMetrics metrics){
		this.resolution = resolution;
		this.metrics = metrics;
		msd = metrics.density;
		scale = 1.0f;
		MY_TEHAI_HEIGHT = dp2px(46);
		MY_TEHAI_WIDTH = dp2px(34);
		MY_TEHAI_FOCUS = dp2px(12);
		CPU_TEHAI_HEIGHT = dp2px(14);
		CPU_TEHAI_WIDTH = dp2px(10);
		MY_NAKI_HEIGHT = dp2px(32);
		MY_NAKI_WIDTH = dp2px(24);
		CPU_NAKI_HEIGHT = dp2px(24);
		CPU_NAKI_WIDTH = dp2px(18);
		// Discard tiles use the same size as the CPU call tiles.
		MY_KAWA_HEIGHT = CPU_NAKI_HEIGHT;
		MY_KAWA_WIDTH = CPU_NAKI_WIDTH;
		CPU_KAWA_HEIGHT = CPU_NAKI_HEIGHT;
		CPU_KAWA_WIDTH = CPU_NAKI_WIDTH;
		AGARI_TEHAI_HEIGHT = MY_TEHAI_HEIGHT;
		AGARI_TEHAI_WIDTH = MY_TEHAI_WIDTH;
		AGARI_NAKI_HEIGHT = MY_NAKI_HEIGHT;
		AGARI_NAKI_WIDTH = MY_NAKI_WIDTH;
		if(resolution==Constant.RESOLUTION_FWVGA_INT){
			// Example: MY_TEHAI_HEIGHT of 69 px times 854/800 becomes 73 after truncation.
			scale = 854f/800;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *scale);
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH *scale);
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *scale);
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * scale);			
		}else if(resolution==Constant.RESOLUTION_QHD_INT||resolution==Constant.RESOLUTION_HD_INT||resolution==Constant.RESOLUTION_FULLHD_INT){
			// Here the hand and the win-screen hand get scale times 854/800, while every other
			// size gets scale only.
			scale = 1.1241218f;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *(scale*854/800));
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* (scale*854/800));
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			CPU_TEHAI_HEIGHT = (int) (CPU_TEHAI_HEIGHT* scale);
			CPU_TEHAI_WIDTH = (int) (CPU_TEHAI_WIDTH* scale);
			MY_NAKI_HEIGHT = (int) (MY_NAKI_HEIGHT* scale);
			MY_NAKI_WIDTH = (int) (MY_NAKI_WIDTH* scale);
			CPU_NAKI_HEIGHT = (int) (CPU_NAKI_HEIGHT* scale);
			CPU_NAKI_WIDTH = (int) (CPU_NAKI_WIDTH* scale);
			
			MY_KAWA_HEIGHT= (int) (MY_KAWA_HEIGHT* scale);
			MY_KAWA_WIDTH= (int) (MY_KAWA_WIDTH* scale);
			CPU_KAWA_HEIGHT= (int) (CPU_KAWA_HEIGHT* scale);
			CPU_KAWA_WIDTH= (int) (CPU_KAWA_WIDTH* scale);
			
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *(scale*854/800));
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * (scale*854/800));
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);
		}else if(resolution==Constant.RESOLUTION_HD_SHORT_INT||resolution==Constant.RESOLUTION_FULLHD_SHORT_INT){
			scale = 1.1241218f;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *scale);
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* scale);
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			CPU_TEHAI_HEIGHT = (int) (CPU_TEHAI_HEIGHT* scale);
			CPU_TEHAI_WIDTH = (int) (CPU_TEHAI_WIDTH* scale);
			MY_NAKI_HEIGHT = (int) (MY_NAKI_HEIGHT* scale);
			MY_NAKI_WIDTH = (int) (MY_NAKI_WIDTH* scale);
			CPU_NAKI_HEIGHT = (int) (CPU_NAKI_HEIGHT* scale);
			CPU_NAKI_WIDTH = (int) (CPU_NAKI_WIDTH* scale);
			
			MY_KAWA_HEIGHT= (int) (MY_KAWA_HEIGHT* scale);
			MY_KAWA_WIDTH= (int) (MY_KAWA_WIDTH* scale);
			CPU_KAWA_HEIGHT= (int) (CPU_KAWA_HEIGHT* scale);
			CPU_KAWA_WIDTH= (int) (CPU_KAWA_WIDTH* scale);
			
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *scale);
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * scale);
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);
		}else if(resolution==Constant.RESOLUTION_ISW13HT_INT){
			scale = 1.11f;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *scale);
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* scale);
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			CPU_TEHAI_HEIGHT = (int) (CPU_TEHAI_HEIGHT* scale);
			CPU_TEHAI_WIDTH = (int) (CPU_TEHAI_WIDTH* scale);
			MY_NAKI_HEIGHT = (int) (MY_NAKI_HEIGHT* scale);
			MY_NAKI_WIDTH = (int) (MY_NAKI_WIDTH* scale);
			CPU_NAKI_HEIGHT = (int) (CPU_NAKI_HEIGHT* scale);
			CPU_NAKI_WIDTH = (int) (CPU_NAKI_WIDTH* scale);
			
			MY_KAWA_HEIGHT= (int) (MY_KAWA_HEIGHT* scale);
			MY_KAWA_WIDTH= (int) (MY_KAWA_WIDTH* scale);
			CPU_KAWA_HEIGHT= (int) (CPU_KAWA_HEIGHT* scale);
			CPU_KAWA_WIDTH= (int) (CPU_KAWA_WIDTH* scale);
			
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *scale);
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * scale);
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);
		}else if(resolution==Constant.RESOLUTION_IS03_INT){
			scale = 1.1241218f;
			MY_TEHAI_HEIGHT = 68;
			MY_TEHAI_WIDTH = 51;
			MY_TEHAI_FOCUS = 20;
			CPU_TEHAI_HEIGHT = 20;
			CPU_TEHAI_WIDTH = 15;
			MY_NAKI_HEIGHT = 48;
			MY_NAKI_WIDTH = 36;
			CPU_NAKI_HEIGHT = 36;
			CPU_NAKI_WIDTH = 27;
			MY_KAWA_HEIGHT = 36;
			MY_KAWA_WIDTH = 27;
			CPU_KAWA_HEIGHT = 36;
			CPU_KAWA_WIDTH = 27;
			AGARI_TEHAI_HEIGHT = 68;
			AGARI_TEHAI_WIDTH = 51;
			AGARI_NAKI_HEIGHT = 48;
			AGARI_NAKI_WIDTH = 36;
			
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *(scale*854/800));
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* (scale*854/800));
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			CPU_TEHAI_HEIGHT = (int) (CPU_TEHAI_HEIGHT* (scale*854/800));
			CPU_TEHAI_WIDTH = (int) (CPU_TEHAI_WIDTH* (scale*854/800));
			MY_NAKI_HEIGHT = (int) (MY_NAKI_HEIGHT* scale);
			MY_NAKI_WIDTH = (int) (MY_NAKI_WIDTH* scale);
			CPU_NAKI_HEIGHT = (int) (CPU_NAKI_HEIGHT* (scale*854/800));
			CPU_NAKI_WIDTH = (int) (CPU_NAKI_WIDTH* (scale*854/800));
			
			MY_KAWA_HEIGHT= (int) (MY_KAWA_HEIGHT* (scale*854/800));
			MY_KAWA_WIDTH= (int) (MY_KAWA_WIDTH* (scale*854/800));
			CPU_KAWA_HEIGHT= (int) (CPU_KAWA_HEIGHT* (scale*854/800));
			CPU_KAWA_WIDTH= (int) (CPU_KAWA_WIDTH* (scale*854/800));
			
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *(scale*854/800));
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * (scale*854/800));
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);

		}else if(resolution==Constant.RESOLUTION_HD_TAB_INT){
			scale = 1.6888214f;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *(scale*854/800));
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* (scale*854/800));
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *(scale*854/800));
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * (scale*854/800));
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);
			// After the hand sizes, scale is raised by 10% for the remaining sizes.
			scale*=1.1;

			CPU_TEHAI_HEIGHT = (int) (CPU_TEHAI_HEIGHT* scale);
			CPU_TEHAI_WIDTH = (int) (CPU_TEHAI_WIDTH* scale);
			MY_NAKI_HEIGHT = (int) (MY_NAKI_HEIGHT* scale);
			MY_NAKI_WIDTH = (int) (MY_NAKI_WIDTH* scale);
			CPU_NAKI_HEIGHT = (int) (CPU_NAKI_HEIGHT* scale);
			CPU_NAKI_WIDTH = (int) (CPU_NAKI_WIDTH* scale);
			
			MY_KAWA_HEIGHT= (int) (MY_KAWA_HEIGHT* scale);
			MY_KAWA_WIDTH= (int) (MY_KAWA_WIDTH* scale);
			
			CPU_KAWA_HEIGHT= (int) (CPU_KAWA_HEIGHT* scale);
			CPU_KAWA_WIDTH= (int) (CPU_KAWA_WIDTH* scale);
		}

		// Focused and normal hand params start equal. makeMatrix then gives the normal one a top
		// margin, so a focused tile appears raised.
		layoutParamsMyTehai = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH,MY_TEHAI_HEIGHT);
		layoutParamsMyTehaiFocus = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH,MY_TEHAI_HEIGHT);

		layoutParamsMyNaki = new LinearLayout.LayoutParams(MY_NAKI_WIDTH,MY_NAKI_HEIGHT);
		layoutParamsMyNakiYoko = new LinearLayout.LayoutParams(MY_NAKI_HEIGHT,MY_NAKI_HEIGHT);

		layoutParamsMyKawa = new LinearLayout.LayoutParams(MY_KAWA_WIDTH,MY_KAWA_HEIGHT);
		layoutParamsMyKawaYoko= new LinearLayout.LayoutParams(MY_KAWA_HEIGHT,MY_KAWA_HEIGHT);

		layoutParamsCpuTehai = new LinearLayout.LayoutParams(CPU_TEHAI_WIDTH,CPU_TEHAI_HEIGHT);
		layoutParamsCpuNaki = new LinearLayout.LayoutParams(CPU_NAKI_WIDTH,CPU_NAKI_HEIGHT);
		layoutParamsCpuNakiYoko= new LinearLayout.LayoutParams(CPU_NAKI_HEIGHT,CPU_NAKI_HEIGHT);
		layoutParamsCpuKawa = new LinearLayout.LayoutParams(CPU_KAWA_WIDTH,CPU_KAWA_HEIGHT);
		layoutParamsCpuKawaYoko= new LinearLayout.LayoutParams(CPU_KAWA_HEIGHT,CPU_KAWA_HEIGHT);

		layoutParamsAgariTehai = new LinearLayout.LayoutParams(AGARI_TEHAI_WIDTH,AGARI_TEHAI_HEIGHT);
		layoutParamsAgariNaki = new LinearLayout.LayoutParams(AGARI_NAKI_WIDTH,AGARI_NAKI_HEIGHT);
		layoutParamsAgariNakiYoko= new LinearLayout.LayoutParams(AGARI_NAKI_HEIGHT,AGARI_NAKI_HEIGHT);
		layoutParamsAgariTehaiZero = new LinearLayout.LayoutParams(0,AGARI_TEHAI_HEIGHT);
		layoutParamsAgariNakiZero = new LinearLayout.LayoutParams(0,AGARI_NAKI_HEIGHT);
		// zeroWeight1Params lets a view take the remaining width, and zeroParams collapses a view;
		// changeHand uses both.
		zeroWeight1Params = new LinearLayout.LayoutParams(0,
			      ViewGroup.LayoutParams.WRAP_CONTENT);
			zeroWeight1Params.weight = 1;
		zeroParams = new LinearLayout.LayoutParams(0,
			      0);
	}
	/**
	 * Does nothing after a stop, with sound off, or while paused.
	 */
	void playSE(int id){
		if(stopRunning || !soundOn || sleepRunning)return;
		soundPool.play(soundEffectID[id], VOLUME, VOLUME, 1, 0, 1.0f);
	}
	void setSoundOnOff(boolean soundOn){
		this.soundOn = soundOn;
	}
	void setSoundPool(SoundPool soundPool, int[] soundEffectID,AudioManager audio){
		this.soundPool = soundPool;
		this.soundEffectID = soundEffectID;
		this.audio = audio;
	}
	/**
	 * Reads the ring stream volume, not the media stream.
	 */
	int getVolume(){
		return audio.getStreamVolume(AudioManager.STREAM_RING);
	}
	/**
	 * There is no reset; once set, every loop and wait winds down.
	 */
	void setStopRunning(){
		stopRunning = true;
	}
	void setPref(SharedPreferences pref){
		this.pref = pref;
	}

	// Scales every tile matrix from the source bitmap size; "Yoko" matrices also rotate the tile sideways.
	final void makeMatrix(){
		// This bitmap is decoded only to read the tile image's size, and it is recycled at the
		// end.
		Bitmap tempHaiBmp = BitmapFactory.decodeResource(res, R.drawable.man2);
		
		// Each matrix scales the source tile to one target size, with the width and height scaled
		// separately.
		myKawaMatrix.postScale((float) MY_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_KAWA_HEIGHT / tempHaiBmp.getHeight());
		myKawaYokoMatrix.postScale((float) MY_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_KAWA_HEIGHT / tempHaiBmp.getHeight());
		// Rotating 90° swings the tile into negative x, and the translate moves it back into the
		// H×H view. The sideways tile ends up resting on the bottom edge: x covers 0..H and y
		// covers H−W..H.
		myKawaYokoMatrix.postRotate(90.0F);
		myKawaYokoMatrix.postTranslate(MY_KAWA_HEIGHT, MY_KAWA_HEIGHT - MY_KAWA_WIDTH);
		
		cpuKawaMatrix.postScale((float) CPU_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_KAWA_HEIGHT / tempHaiBmp.getHeight());
		cpuKawaYokoMatrix.postScale((float) CPU_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_KAWA_HEIGHT / tempHaiBmp.getHeight());
		cpuKawaYokoMatrix.postRotate(90.0F);
		// The CPU variants translate only in x, so their sideways tile sits at the top of the
		// square.
		cpuKawaYokoMatrix.postTranslate(CPU_KAWA_HEIGHT, 0.0F);
		
		myTehaiMatrix.postScale((float) MY_TEHAI_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_TEHAI_HEIGHT / tempHaiBmp.getHeight());
		cpuTehaiMatrix.postScale((float) CPU_TEHAI_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_TEHAI_HEIGHT / tempHaiBmp.getHeight());
		
		myNakiMatrix.postScale((float) MY_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_NAKI_HEIGHT / tempHaiBmp.getHeight());
		myNakiYokoMatrix.postScale((float) MY_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_NAKI_HEIGHT / tempHaiBmp.getHeight());
		myNakiYokoMatrix.postRotate(90.0F);
		myNakiYokoMatrix.postTranslate(MY_NAKI_HEIGHT, MY_NAKI_HEIGHT - MY_NAKI_WIDTH);
		
		cpuNakiMatrix.postScale((float) CPU_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_NAKI_HEIGHT / tempHaiBmp.getHeight());
		cpuNakiYokoMatrix.postScale((float) CPU_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_NAKI_HEIGHT / tempHaiBmp.getHeight());
		cpuNakiYokoMatrix.postRotate(90.0F);
		cpuNakiYokoMatrix.postTranslate(CPU_NAKI_HEIGHT, 0.0F);
		
		agariTehaiMatrix.postScale((float) AGARI_TEHAI_WIDTH / tempHaiBmp.getWidth(),
				(float) AGARI_TEHAI_HEIGHT / tempHaiBmp.getHeight());
		agariNakiMatrix.postScale((float) AGARI_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) AGARI_NAKI_HEIGHT / tempHaiBmp.getHeight());
		agariNakiYokoMatrix.postScale((float) AGARI_NAKI_WIDTH / tempHaiBmp.getWidth(),
				(float) AGARI_NAKI_HEIGHT / tempHaiBmp.getHeight());
		agariNakiYokoMatrix.postRotate(90.0F);
		agariNakiYokoMatrix.postTranslate(AGARI_NAKI_HEIGHT, AGARI_NAKI_HEIGHT - AGARI_NAKI_WIDTH);
		
		// The normal hand tile is pushed down by MY_TEHAI_FOCUS, so the focused tile, which has no
		// margin, stands above the rest.
		layoutParamsMyTehai.setMargins(0, MY_TEHAI_FOCUS, 0, 0);
		layoutParamsMyNaki.setMargins(0, 30, 0, 0);
		layoutParamsMyNakiYoko.setMargins(0, 30, 0, 0);
		
		tempHaiBmp.recycle();
	}
	
	/**
	 * The view arrays are given by table position: kamicha is YOU+1, toimen YOU+2 and simocha
	 * YOU+3. YOU must already be final.
	 */
	final void setTextView(TextView tv[], TextView kamicha[], TextView toimen[], TextView simocha[],
			TextView you[], TextView tv11, TextView tv12){
		textView0 = tv;
		
		textView11 = tv11;
		textView12 = tv12;
		
		player[((YOU + 1) % 4)].setTextView(kamicha);
		
		player[((YOU + 2) % 4)].setTextView(toimen);
		
		player[((YOU + 3) % 4)].setTextView(simocha);
		
		player[YOU].setTextView(you);
	}
	
	final void setTextViewA(TextView tv[]){
		textViewA = tv;
	}
	
	/**
	 * Sixteen score views, four per seat, starting from YOU+1; tv[16] is the shared summary line.
	 */
	final void setTextViewP(TextView tv[]){
		for(int i = 0; i < player.length; i++){
			player[(((YOU + 1) % 4) + i) % 4].textViewP[0] = tv[i * 4 + 0];
			player[(((YOU + 1) % 4) + i) % 4].textViewP[1] = tv[i * 4 + 1];
			player[(((YOU + 1) % 4) + i) % 4].textViewP[2] = tv[i * 4 + 2];
			player[(((YOU + 1) % 4) + i) % 4].textViewP[3] = tv[i * 4 + 3];
		}
		
		textViewP_16 = tv[16];
	}
	
	final void setTextViewR(TextView tv[]){
		textViewR = tv;
	}
	
	/**
	 * Binds views by table position relative to YOU, as setTextView does.
	 */
	final void setPlayerImageView(ImageView[] cTehai, ImageView[] cKawa, ImageView[] tTehai,
			ImageView[] tKawa, ImageView[] sTehai, ImageView[] sKawa, ImageView[] yKawa,
			ImageView[] yTehai, ImageView[][] cNaki, ImageView[][] tNaki,
			ImageView[][] sNaki, ImageView[][] yNaki,
			ImageView kamichaFace, ImageView toimenFace, ImageView simochaFace, ImageView myFace){
		player[((YOU + 1) % 4)].setImageView(cTehai, cKawa, cNaki, kamichaFace);
		
		player[((YOU + 2) % 4)].setImageView(tTehai, tKawa, tNaki, toimenFace);
		
		player[((YOU + 3) % 4)].setImageView(sTehai, sKawa, sNaki, simochaFace);
		
		player[YOU].setImageView(yTehai, yKawa, yNaki, myFace);
		
	}

	/**
	 * All dora views share the discard-size matrix.
	 */
	final void setImageViewDora(ImageView[] iv1){
		imageViewDora = iv1;
		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewDora.length; i++) {
					imageViewDora[i].setImageMatrix(myKawaMatrix);
					imageViewDora[i].setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
		});
	}
	
	/**
	 * Stores the win-screen views and posts their scaling setup.
	 */
	final void setImageViewA(ImageView[] agariTehai, ImageView[][] agariNaki,
			ImageView[] doraA, ImageView[] uraDoraA){
		imageViewA2 = agariTehai;

		imageViewA16 = agariNaki;

		imageViewDoraA = doraA;

		imageViewUraDoraA = uraDoraA;

		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewA2.length; i++) {
					imageViewA2[i].setImageMatrix(agariTehaiMatrix);
					imageViewA2[i].setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
		});

		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewA16.length; i++) {
					for (int j = 0; j < imageViewA16.length; j++) {
						imageViewA16[i][j].setImageMatrix(agariNakiMatrix);
						imageViewA16[i][j].setScaleType(ImageView.ScaleType.MATRIX);
					}
				}
			}
		});

		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewDoraA.length; i++) {
					imageViewDoraA[i].setImageMatrix(myKawaMatrix);
					imageViewDoraA[i].setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
		});

		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewUraDoraA.length; i++) {
					imageViewUraDoraA[i].setImageMatrix(myKawaMatrix);
					imageViewUraDoraA[i].setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
		});
	}
	
	final void sethaiBmp(Bitmap b[]){
		haiBmp = b;
	}
	
	final void setLayout(FrameLayout agari, FrameLayout progress, FrameLayout play,
			FrameLayout result, LinearLayout toimen, LinearLayout magnify){
		agariLayout = agari;
		progressLayout = progress;
		playLayout = play;
		resultLayout = result;
		toimenLayout = toimen;
		magnifyLayout = magnify;
	}
	
	
	
	/**
	 * Moves the focus one step. focusDahai and focusNakiSelect wrap the index back into range.
	 * Discard selection is checked first, so it takes priority over a call choice.
	 */
	final void setUpSelect(){
		if(dahai){
			player[YOU].dahaiFocus++;
			player[YOU].focusDahai();
		}
		else if(naki2taku){
			player[YOU].otherSelect++;
			player[YOU].focusNakiSelect(2);
		}
		else if(naki3taku){
			player[YOU].otherSelect++;
			player[YOU].focusNakiSelect(3);
		}
	}
	
	/**
	 * Same as setUpSelect in the other direction; a negative index wraps to the end.
	 */
	final void setDownSelect(){
		if(dahai){
			player[YOU].dahaiFocus--;
			player[YOU].focusDahai();
		}
		else if(naki2taku){
			player[YOU].otherSelect--;
			player[YOU].focusNakiSelect(2);
		}
		else if(naki3taku){
			player[YOU].otherSelect--;
			player[YOU].focusNakiSelect(3);
		}
	}
	
	/**
	 * The first tap on a tile focuses it, and a second tap on the focused tile confirms. During a
	 * chi choice, the tapped tile's value selects the pattern: sutehai−2 selects 0, sutehai±1
	 * selects 1 and sutehai+2 selects 2. During a kan choice, a tile equal to the kan tile, or to
	 * the value minus 34 for an added kan, selects that option.
	 */
	final void setDahaiFocus(int num){
		if(dahai){
			if(player[YOU].dahaiFocus != num){
				player[YOU].dahaiFocus = num;
				player[YOU].focusDahai();
			}else{
				setEnter();
			}
		}
		
		else if(naki2taku || naki3taku){
			if(selectTi){
				// nakiArray is searched for the pattern number, and otherSelect becomes that
				// option's position.
				if(player[YOU].tehai[num] == sutehai - 2){
					for (int i = 0; i < nakiArray.length; i++) {
						if (nakiArray[i] == 0) {
							if(player[YOU].otherSelect != i){//タッチ
								player[YOU].otherSelect = i;
								player[YOU].focusNakiSelect(3);
							}else{
								setEnter();
							}
						}
					}
				}else if(player[YOU].tehai[num] == sutehai - 1
						|| player[YOU].tehai[num] == sutehai + 1){
					for (int i = 0; i < nakiArray.length; i++) {
						if (nakiArray[i] == 1) {
							if(player[YOU].otherSelect != i){//タッチ
								player[YOU].otherSelect = i;
								player[YOU].focusNakiSelect(3);
							}else{
								setEnter();
							}
						}
					}
				}else if(player[YOU].tehai[num] == sutehai + 2){
					for (int i = 0; i < nakiArray.length; i++) {
						if (nakiArray[i] == 2) {
							if(player[YOU].otherSelect != i){//タッチ
								player[YOU].otherSelect = i;
								player[YOU].focusNakiSelect(3);
							}else{
								setEnter();
							}
						}
					}
				}
			}else if(selectKan){
				// A tile that matches no option is skipped; a match focuses that option, or
				// confirms it if it is already focused.
				for (int i = 0; i < nakiArray.length; i++) {
					if (player[YOU].tehai[num] != nakiArray[i]
							&& player[YOU].tehai[num] != nakiArray[i] - 34) {
						continue;
					}
					if(player[YOU].otherSelect != i){//タッチ
						player[YOU].otherSelect = i;
						player[YOU].focusNakiSelect(3);
					}else{
						setEnter();
					}
				}
			}
			
		}
	}
	
	/**
	 * The strButton slots are laid out so that slot i carries SAY_ code i, so a button index can
	 * be stored directly as otherSelect.
	 */
	final void setOtherFocus(int num){
		player[YOU].otherSelect = num;
		setEnter();
	}
	
	/**
	 * Ignored while a chi or kan choice is open.
	 */
	final void clickTumogiri(){
		if(!selectKan && !selectTi){
			tumogiri = true;
			setEnter();
		}
	}
	
	/**
	 * Respects canClickEnter, unlike setEnter, which always sets the flag.
	 */
	final void clickEnter(){
		if(canClickEnter){
			enter= true;
		}
	}

	final void setEnter() {
		enter = true;
	}
	
	/**
	 * Marks the next discard by YOU as a strong discard; showKawaImageView plays SE_KYOUDA and
	 * clears it.
	 */
	final void setKyouda(){
		player[YOU].kyouda = true;
	}

	final void setBack() {
		back = true;
	}
	
	final void changeManNaki(boolean man){
		mannaki = man;
	}
	
	final boolean getManNaki(){
		return mannaki;
	}
	
	/**
	 * Hides every choice button in both handed sets.
	 */
	final void hideAllChoiceButton(){
		handler.post(new Runnable() {
			public final void run() {
				for (int j = 0; j < choiceButtonL.length; j++) {
					choiceButtonL[j].setLayoutParams(hideButtonLayoutParams);
				}
				for (int j = 0; j < choiceButtonR.length; j++) {
					choiceButtonR[j].setLayoutParams(hideButtonLayoutParams);
				}
			}
		});
	}

	/**
	 * Buttons with empty labels keep their hidden layout; shown buttons are hidden again only by
	 * hideAllChoiceButton.
	 */
	private void showChoiceButton() {
		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < strButton.length; i++) {
					choiceButtonL[i].setText(strButton[i]);
					choiceButtonR[i].setText(strButton[i]);
					// An empty label is the signal to leave a button hidden.
					if (!strButton[i].equals("")) {
						choiceButtonL[i].setLayoutParams(showButtonLayoutParams);
						choiceButtonR[i].setLayoutParams(showButtonLayoutParams);
					}
				}
			}
		});
	}

	/**
	 * Clears the shared caption in both positions.
	 */
	private final void clearTextView1112() {
		str1112 = "";
		handler.post(new Runnable() {
			public final void run() {
				textView11.setText(str1112);
				textView12.setText(str1112);
			}
		});
	}
	
	private final void showTextView1112(){
		handler.post(new Runnable() {
			public final void run() {
				textView12.setText(str1112);
				textView11.setText(str1112);
			}
		});
	}
	

	
	/**
	 * Resets the per-hand state. Draws start at wall index 52, the first tile after the 52 dealt,
	 * and the last normal draw is at 121. bakaze is 30 for kyoku 0 to 3 and 31 for kyoku 4 to 7.
	 */
	final void initializeTable() {
		haipai = true;
		haitei = 121;
		kankaisu = 0;

		haiteihotei = false;
		rinsyan = false;
		dahai = true;

		tumoTimes = 52;
		bakaze = kyoku / 4 + 30;

		// Views are cleared before initializePlayer redraws the new hands.
		clearStrA();
		clearImageViewA();
		clearImageViewDora();
		
		clearTextView1112();
		// Players are reset on the current tehai, so a new deal must already be loaded through
		// processHaiPai or setHaiPai.
		initializePlayer();

		tableInfo();
	}
	


	/**
	 * Builds a fresh wall, shuffles it, rolls two dice and rotates the wall to the break, then
	 * takes the dora pairs and deals 13 tiles to each seat.
	 */
	final void processHaiPai(){
		newGame();
		shufful();

		int d1 = (int) (Math.random() * 6 + 1);
		int d2 = (int) (Math.random() * 6 + 1);
		// Example: dice 3 and 4 give wareme (7−1)%4 = 2 and wareme_number 2·34 + 14 = 82. So
		// yama[0] is orijinalYama[82], and yama[54] wraps round to orijinalYama[0].
		int wareme = (d1 + d2 - 1) % 4;
		int wareme_number = wareme * 34 + (d1 + d2) * 2;
		int i;
		for(i = 0; i < 136; i++){
			if (i < 136 - wareme_number) {
				yama[i] = orijinalYama[i + wareme_number];
			} else {
				yama[i] = orijinalYama[i + wareme_number - 136];
			}
		}

		// The pairs come from yama[130]/[129] and run down to [122]/[121], so the dora tiles lie
		// beyond the last normal draw.
		for (i = 0; i < dora.length; i++) {
			dora[i][0] = yama[130 - i * 2];
			dora[i][1] = yama[129 - i * 2];
		}
		
		for (i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].tehai.length - 1; j++) {
				// j/4*12 + j equals 16·(j/4) + j%4, so seat i takes four-tile blocks at 4i, 16+4i
				// and 32+4i. Seat 0 gets indexes 0–3, 16–19 and 32–35; seat 3 gets 12–15, 28–31
				// and 44–47.
				player[i].tehai[j] = yama[i * 4 + j / 4 * 12 + j];
			}
			// The thirteenth tile is yama[48+i], so indexes 0 to 51 are dealt and tumoTimes starts
			// at 52.
			player[i].tehai[12] = yama[i + 48];
			// Slot 13 is the empty draw slot.
			player[i].tehai[13] = 34;

			// ripai sorts the empty marker 34 to the end.
			ripai(player[i].tehai);
		}
	}

	/**
	 * Appends to message without resetting it, so the caller writes the tag first. It emits 78
	 * fields: 56 tiles, 4 wind and score pairs, kyoku, honba, ritiBo, 5 dora pairs and rentyan.
	 */
	private final void makeHaiPaiMessage(){
		int i;
		for(i = 0; i < player.length; i++){
		    for(int j = 0; j < player[i].tehai.length; j++){
		    	message += player[i].tehai[j] + "_";
		    }
		}
		
		for(i = 0; i < player.length; i++){
	        message += player[i].kaze + "_";
	        message += player[i].tensu + "_";
	     }
	     
	     message += kyoku + "_";
	     message += honba + "_";
	     message += ritiBo + "_";
	     
	     for(i = 0; i < dora.length; i++){
	    	 message += dora[i][0] + "_";
	    	 message += dora[i][1] + "_";
	     }
	     
	     message += rentyan + "_";
	}
	
	/**
	 * Sends the first deal as BT_FIRST_HAIPAI.
	 */
	final void sendBtHaipai(){
		message = "4_";
		makeHaiPaiMessage();
		
		write(message.getBytes());
	}

	private final void initializePlayer() {
		for(int i=0; i<player.length; i++) {
			for(int j=0; j<player[i].kawa.length; j++) {
				// 100 marks an empty discard or call slot.
				player[i].kawa[j] = 100;
			}
			for(int j=0; j<player[i].nakiMentu.length; j++) {
				player[i].nakiMentu[j][0] = 100;
				player[i].nakiMentu[j][1] = 100;
				player[i].nakiOutput[j][0] = 100;
				player[i].nakiOutput[j][1] = 100;
			}
			player[i].dahaiKaisu = 0;
			player[i].riti = false;
			player[i].doubleriti = false;
			player[i].naki = false;
			player[i].nakiKaisu = 0;
			// With nakiKaisu already 0, the focus starts on slot 13, the draw slot.
			player[i].dahaiFocus = player[i].tehai.length-player[i].nakiKaisu*3-1;
			player[i].dahaiSelect = 0;
			player[i].otherSelect = 0;
			player[i].ippatu = false;
			player[i].huriten = false;
			player[i].nagasi = true;
			player[i].notenRiti = false;
			player[i].plus = 0;
			player[i].tenpai = false;
			// 配牌の時点で聴牌しているか調べる
			matihaiCheck(player[i].matiArray, player[i].tehai);
			for(int j=0; j<player[i].matiArray.length; j++) {
				if(player[i].matiArray[j]) {
					player[i].tenpai = true;
					break;
				}
			}
		}
		// YOU's info line leaves out the name.
		for(int i=0; i<player.length; i++) {
			if(!player[i].you) {
				player[i].infoStrs[0] = player[i].name+" "+haichar(player[i].kaze);
			} else if(player[i].you) {
				player[i].infoStrs[0] = haichar(player[i].kaze)+" ";
			}
			player[i].infoStrs[1] = makeTensuString(player[i].tensu);
			player[i].clearKawaImageView();
			player[i].clearTehaiImageView();
			player[i].clearNakiImageView();
			player[i].setInfoTextView();
			player[i].showTehaiImageView();
			player[i].choiceFace();
		}
	}

	/**
	 * Host or offline game loop. Each pass of the outer loop is one hand and each pass of the
	 * middle loop is one draw. The innermost loop repeats a turn without drawing when a kan or a
	 * call hands the turn to a seat (CON_TUMOTURN). A joining device is driven by processMessage
	 * instead.
	 */
	@Override
	public final void run() {
		// A CHARA_YUKKURI seat, if any, plays its greeting once.
		for(int i=0; i<player.length; i++) {
			if(player[i].getCharacter()==Constant.CHARA_YUKKURI) {
				player[i].playVO(VO_AISATSU);
				break;
			}
		}
//		１局ごとに繰り返される
		kyokuLoop:
		while(!stopRunning && kyoku<endMatchLength) {
			// Example: kyoku 5 gives 0, so after the increment seat 1 draws first.
			tumoBan = kyoku%4-1;			// ループの先頭で1足される
			tableInfo();
			handler.post(new Runnable(){
				@Override
				public void run() {
					playLayout.setVisibility(View.VISIBLE);
				}
			});
			
			// Waits until the posted runnable has made the table visible.
			while(!stopRunning && playLayout.getVisibility()==View.INVISIBLE) {
				waiter(10);
			}

			// The host also waits for the peer's "10_" ready reply for this hand.
			if(server) {
				while(!stopRunning && !allClientResultOK) {
					waiter(10);
				}
				// Reset here so that the next wait needs a fresh reply.
				allClientResultOK = false;
			}
			
//			１巡
			while(!stopRunning) {
				// The seat rotates 0→1→2→3→0.
				tumoBan++;
				// Draws at wall indexes 52 to 55 are the first go-round, so haipai ends at index
				// 56.
				if(tumoTimes==56) {haipai = false;}
				if(tumoBan==4) tumoBan=0;
				// Draws into the seat's draw slot at index 13 − 3·nakiKaisu.
				player[tumoBan].drawTumoHai(yama[tumoTimes]);
				while(!stopRunning) {
					// Read from the draw slot because both normal draws and kan replacement draws
					// fill it.
					tumohai = player[tumoBan].tehai[player[tumoBan].tehai.length-player[tumoBan].nakiKaisu*3-1];
					if(tumoTimes==haitei) {
						haiteihotei = true;
					}
					// A kan made last time round: count it and reveal one more indicator.
					if(rinsyan) {
						kankaisu++;
						handler.post(new Runnable(){
							@Override
							public void run() {
								for(int i=0; i<kankaisu+1; i++) {
									imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
									imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
								}
							}
						});
					}
					// Sends BT_TUMO if hosting and starts the think thread for YOU and the CPU
					// seats.
					player[tumoBan].tumoThinking();
					str0[1] = " 残"+(haitei-tumoTimes);
					handler.post(new Runnable(){
						@Override
						public void run() {
							if(haitei-tumoTimes<21) {
								textView0[1].setTextColor(Color.MAGENTA);
							} else {
								textView0[1].setTextColor(Color.WHITE);
							}
							textView0[1].setText(str0[1]);
						}
					});
					playSE(Constant.SE_TUMO);
					player[tumoBan].showTehaiImageView();
					player[tumoBan].setInfoTextColor();
					// Holds the game here while paused.
					while(!stopRunning && sleepRunning) {
						waiter(100);
					}
					// OP_CPU only pauses 100 ms, YOU waits for its think thread, and any other
					// seat waits for a client's result.
					if(player[tumoBan].operater==OP_CPU) {
						// A CPU thread is not joined; the 100 ms pause covers it.
						waiter(100);
					} else if(tumoBan==YOU) {
						if(player[YOU].riti) {
							waiter(100);
						}
						try {
							player[YOU].tumoThinkThread.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
//						クライアントからの結果を待つ
						while(!stopRunning && !client_1_OK) {
							// Waits until the remote seat's "7_" decision has been applied.
							waiter(10);
						}
						client_1_OK = false;
					}

					// BR_GAME ends the match loop, BR_START goes to the next kyoku, and
					// CON_TUMOTURN reruns this turn for the same seat without a new draw. Any other
					// value is an ordinary discard.
					int breakTag = player[tumoBan].processDahaiOtherSelect();
					// The seat's chosen action is carried out first; only BR_NONE, the default
					// case, leads to an actual discard.
					switch(breakTag) {
					case BR_GAME: break kyokuLoop;
					case BR_START: continue kyokuLoop;
					case CON_TUMOTURN: continue;
					default:
						// The host announces the discard as BT_DAHAI_FROM_SERVER, with kyouda as
						// the text "true" or "false".
						if(server) {
							message = "8_";
							message += tumoBan + "_";
							message += sutehai + "_";
							message += player[tumoBan].kyouda;
							write(message.getBytes());
						}
						
						// Stores the discard and redraws, then recomputes the waits and furiten.
						player[tumoBan].processDahai();
						player[tumoBan].processAfterDahai();
						
						// Ron on the discard is settled before calls are offered; calls are asked
						// only when it returns CON_TUMOTURN. From either, BR_TUMOTURN leaves for the
						// next draw, and CON_TUMOTURN reruns the turn for the new tumoBan without
						// drawing.
						breakTag = processChankanQuestion();
						// The ron check ran first; calls are considered only when nobody won.
						if(breakTag==CON_TUMOTURN) {
							breakTag = processNakiQuestion();
						}
						switch(breakTag) {
						case BR_GAME: break kyokuLoop;
						case BR_START: continue kyokuLoop;
						case BR_TUMOTURN: break;
						default: continue;
						}
						// Leaves the turn loop, so the wall-end and four-winds checks run before
						// the next draw.
						break;
					}
					break;
				}
//				アガリなしの流局
				if(haiteihotei) {
					// After the last discard, nagashi mangan comes first for any seat whose
					// discards were all terminals and honors with none called. Next comes chombo
					// for a riichi that was not tenpai. Otherwise it is an ordinary draw.
					for(int i=0; i<player.length; i++) {
						if(player[i].nagasi) {
							waiter(2000);
							// Paid as a 2000-point mangan by tsumo.
							int temp = tumo(i,2000);
							strA[0] = haichar(bakaze)+(kyoku%4+1)+"局 "+honba+"本場 ";
							strA[2] = haichar(player[i].kaze)+"家 "+player[i].name;
							strA[3] = "流し満貫";
							strA[15] += "満貫 "+temp+"点";
							if(player[i].kaze==TONCHA) {
								result(i,RENCHAN_OYA_AGARI,player[i].plus);
							} else {
								result(i,KO_AGARI,player[i].plus);
							}
							continue kyokuLoop;
						}
					}
					// A riichi that turned out not to be tenpai is settled as chombo.
					for(int i=0; i<player.length; i++) {
						if(player[i].notenRiti) {
							waiter(2000);
							// Riichi deposits go back to their owners before the chombo is
							// settled.
							for(int j=0; j<player.length; j++) {
								if(player[j].riti) {
									player[j].tensu+=1000;
									ritiBo--;
								}
							}
							boolean tyonbo = true;
							player[i].setChonboStrA("ノーテンリーチ",chonbo(i));
							if(tyonbo) {
								result(i,CHONBO,-8000);
								continue kyokuLoop;
							}
						}
					}
					// An ordinary draw; ryukyoku shows the result and deals the next hand.
					ryukyoku(0);
					break;
				}
//				四風連打
				if(haipai) {
					// After the fourth draw, wall index 55, with nobody having called. If seat 0's
					// first discard is a wind (code above 29) and all four first discards match,
					// the hand is drawn as event 2.
					if(tumoTimes==55 && 29<player[0].kawa[0]) {
						for(int i=1; i<player.length; i++) {
							if(player[i].kawa[0]!=player[0].kawa[0]) break;
							if(i==player.length-1) {
								ryukyoku(2);
								continue kyokuLoop;
							}
						}
					}
				}
				// Moves to the next wall tile, with a 400 ms pause between turns.
				tumoTimes++;
				waiter(400);
			}
		}
		// Skipped when the game was stopped from outside.
		if(!stopRunning) setGameSet();
	}

	
	/**
	 * Sorts the player array by score, highest first, which reorders player[]. Indexes therefore
	 * no longer match seats from here on. The leftover deposits go to the top player, and then the
	 * ranking screen and the statistics are written.
	 */
	private void setGameSet() {
		// strR slot 0 is the title, slots 1–4 the place labels, 5–8 the names and 9–12 the scores.
		Arrays.fill(strR,"");
        if(endMatchLength==4) strR[0] = "東風戦終了";
        else strR[0] = "半荘終了";
		// 点数の高い順に並べる
		for(int j=0; j<player.length-1; j++) {
			// A pairwise exchange sort; a swap happens only when the later player has strictly
			// more points.
			for(int k=j+1; k<player.length; k++) {
				if(player[j].tensu<player[k].tensu) {
					Player temp = player[j];
					player[j] = player[k];
					player[k] = temp;
				}
			}
		}
		// 残った供託はトップが受け取る
		player[0].tensu += ritiBo*1000;
		// The label of slot j+1 depends only on position: first, second, third, fourth.
		for(int j=0; j<player.length; j++) {
			if(j+1==1) {strR[j+1] = "トップ";}
			else if(j+1==2) {strR[j+1] = "2着";}
			else if(j+1==3) {strR[j+1] = "3着";}
			else if(j+1==4) {strR[j+1] = "ラス";}
			strR[j+5] = player[j].name;
			strR[j+9] = player[j].tensu+"点";
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<textViewR.length; i++) {
    				textViewR[i].setText(strR[i]);
				}
				resultLayout.setVisibility(View.VISIBLE);
				button2Layout.setVisibility(View.VISIBLE);
				buttonLeft.setVisibility(View.INVISIBLE);
				playLayout.setVisibility(View.INVISIBLE);
			}
    	});
		
		// ハイスコアとトップ回数を保存する
		handler.obtainMessage(Constant.MSG_GAMESET).sendToTarget();
		// Both flags are cleared so that nothing more is sent for this match.
		client = false;
		server = false;
		for(int i=0; i<player.length; i++) {
			if(player[i].you) {
				// HI_SCORE defaults to 25000, so only a finish above the starting score is
				// recorded.
				int score = pref.getInt("HI_SCORE", 25000);
				if(player[i].tensu>score) {
					editor = pref.edit();
					editor.putInt("HI_SCORE",player[i].tensu);
					editor.commit();
				}
				// Position 0 after the sort means first place, which adds one to TOP.
				switch(i) {
				case 0:
					int top = pref.getInt("TOP", 0);
					editor = pref.edit();
					editor.putInt("TOP",top+1);
					editor.commit();
					
				}
				break;
			}
		}
	}

	
	/**
	 * Handles the ron on the current discard. It starts a QuestionThread for YOU and for each CPU
	 * seat after the discarder, joins them, and as host waits for the remote seat's answer. The
	 * nearest seat in turn order that chose ron wins. Returns BR_START after a ron or chombo, and
	 * CON_TUMOTURN when nobody won so that calls can be looked at. An added kan also comes here.
	 */
	private final int processChankanQuestion() {
		for(int i=0; i<player.length-1; i++) {
			// The seats after tumoBan are taken in turn order, with i==0 as the next seat. Only
			// YOU and OP_CPU are asked here.
			int temp = (tumoBan + i + 1)%4;
			// speedRanking starts in turn order; processNakiQuestion later re-sorts it.
			speedRanking[i] = temp;
			if(temp==YOU || player[temp].operater==OP_CPU) {
				if(i==0) {
					player[temp].question(true);		// 上家からの捨て牌
				} else {
					player[temp].question(false);
				}
			}
		}
		// The answers are read below, so every local question must have finished first.
		for(int i=0; i<player.length-1; i++) {
			int temp = (tumoBan + i + 1)%4;
			if(temp==YOU || player[temp].operater==OP_CPU) {
				try {
					player[temp].questionThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if(server) {
			// A remote discarder does not answer its own discard, so the flag is set now and the
			// wait below does not block.
			if(tumoBan!=YOU && player[tumoBan].operater!=OP_CPU) {
				setClientResultOK();
			}
			// クライアントの結果を待つ
			while(!stopRunning && !allClientResultOK) {
				waiter(10);
			}
			// Reset for the next handshake.
			allClientResultOK = false;
		}
		
		
		// Seats are taken in turn order from the one after tumoBan.
		for(int i=0; i<player.length-1; i++) {
			int temp = (tumoBan + i + 1)%4;
			// Seats are checked in turn order from the one after tumoBan, so only the nearest
			// player who chose SAY_RON gets the ron.
			if(player[temp].otherSelect==SAY_RON) {
				
				// The host announces the ron as "15_seat_0_".
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "0_";
					write(message.getBytes());
				}
				// Announces the ron and reveals the hand with the draw slot emptied.
				player[temp].doClientRon();
					waiter(2000);
					
					// The winning tile goes into the draw slot so that the win screen and
					// clientAgariReuse see the complete hand.
					player[temp].tehai[player[temp].tehai.length-player[temp].nakiKaisu*3-1] = sutehai;
					// The remote seat's hand was analysed on the other device, so the host
					// analyses it again here.
					if(server) {player[temp].clientAgariReuse(RON);}
					// A ron while furiten or without a yaku becomes chombo. Riichi deposits are
					// returned, chonbo sets the payments, and result() is called with -8000.
					if(player[temp].huriten || !player[temp].agari.yakuAri) {
						for(int i2=0; i2<player.length; i2++) {
							if(player[i2].riti) {
								player[i2].tensu += 1000;
								ritiBo--;
							}
						}
						int temp2 = chonbo(temp);
						if(!player[temp].agari.yakuAri) player[temp].setChonboStrA("役なし",temp2);
						else player[temp].setChonboStrA("フリテンロン",temp2);
						result(temp,CHONBO,-8000);
						return BR_START;
					} else {
						player[temp].agari.showAgari();
						// final_kihonten is the base points of the best split Agari found.
						int temp2 = ron(temp,tumoBan,player[temp].agari.final_kihonten);
						strA[2] = haichar(player[temp].kaze)+"家 "+player[temp].name+" ロン！";
						strA[15] += temp2+"点";
						if(player[temp].kaze==TONCHA) {
							result(temp,RENCHAN_OYA_AGARI,player[temp].plus);
						} else {
							result(temp,KO_AGARI,player[temp].plus);
						}
						return BR_START;
					}
			}
		}
		// Nobody won, so calls are considered next.
		return CON_TUMOTURN;
	}
	

	/**
	 * Handles pon, open kan and chi on the current discard. First comes a four-kans check: if four
	 * kans were made and no single seat holds all four, the hand is drawn as event 3. The seats
	 * are then sorted by answer time, with pon preferred on a tie between the first two. The first
	 * seat holding a kan, pon or chi gets it, becomes tumoBan, and CON_TUMOTURN is returned so
	 * that seat discards without drawing.
	 */
	private final int processNakiQuestion() {
		
		// 四開槓のチェック
		if(kankaisu==4) {
			// sukantu is true only when one seat has four melds that are all kans (kind 4 or 5).
			boolean sukantu = false;
			for(int i=0; i<player.length; i++) {
				if(player[i].nakiKaisu==4) {
					for(int j=0; j<player[i].nakiKaisu; j++) {
						if(player[i].nakiMentu[j][1]<4) break;
						if(j==player[i].nakiKaisu-1) {
							sukantu = true;
							break;
						}
					}
				}
			}
			if(!sukantu) {
				ryukyoku(3);
				return BR_START;
			}
		}
		
		// 回答の速い順に並べる
		for(int i=0; i<speedRanking.length-1; i++) {
			// Ascending by answer time. A CPU seat counts 2000 ms, and a seat that was not
			// prompted counts 10000 ms.
			for(int j=i+1; j<speedRanking.length; j++) {
				if(player[speedRanking[i]].answerTime>player[speedRanking[j]].answerTime) {
					int temp = speedRanking[i];
					speedRanking[i] = speedRanking[j];
					speedRanking[j] = temp;
				}
			}
		}
		// 同時ならポンを優先する
		if(player[speedRanking[0]].answerTime==player[speedRanking[1]].answerTime) {
			// Only the first two places are compared for the tie.
			if(player[speedRanking[1]].otherSelect==SAY_PON) {
				int temp = speedRanking[0];
				speedRanking[0] = speedRanking[1];
				speedRanking[1] = temp;
			}
		}
		
		// The earlier seat in this order wins any conflict.
		for(int i=0; i<speedRanking.length; i++) {
			int temp = speedRanking[i];
			if(player[temp].otherSelect==SAY_MINKAN) {
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "1_";
					write(message.getBytes());
				}
				player[temp].doClientMinkan();
				// The caller's seat takes the turn; its replacement draw was already made inside
				// doPonKan.
				tumoBan = temp;
				return CON_TUMOTURN;
			} else if(player[temp].otherSelect==SAY_PON) {
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "2_";
					write(message.getBytes());
				}
				player[temp].doClientPon();
				tumoBan = temp;
				return CON_TUMOTURN;
			} else if(player[temp].otherSelect==SAY_TI) {
				// The pattern count comes from tiArray, which also fills nakiArray. YOU takes the
				// only pattern at once, or chooses among two or three with enter; a CPU seat picks
				// one at random.
				int tiPattern = player[temp].tiArray();
				// For YOU, the choice is made here through the focus calls and enter; the flags
				// are set only while the choice is open.
				if(temp==YOU) {
					if(tiPattern==1) {
						player[temp].otherSelect=0;
					} else {
						player[temp].makeTiFocusLayoutParams();
						if(tiPattern==2) {naki2taku=true;}
						else if(tiPattern==3) {naki3taku=true;}
						
						dahai = false;
						selectTi = true;
						player[temp].firstFocusNaki();
						enter = false;
						player[temp].selectOther();
						
						naki3taku=false;naki2taku=false;
						selectTi = false;
						dahai = true;
					}
				} else {
					// A random index in 0..tiPattern−1.
					player[temp].otherSelect=(int)(Math.random()*tiPattern);
				}
				
				// An index outside the range means no chi, and the loop moves on to the next seat.
				if(player[temp].otherSelect>=0 && player[temp].otherSelect<tiPattern) {
					if(server) {
						message = "15_";
						message += temp + "_";				// 送り先
						message += "3_";
						message += nakiArray[player[temp].otherSelect] + "_";
						write(message.getBytes());
					}
					// nakiArray holds the chosen pattern number 0 to 2.
					player[temp].doClientTi(nakiArray[player[temp].otherSelect]);
					tumoBan = temp;
					return CON_TUMOTURN;
				}
			}
		}
		// No call, so the blue "thinking" tint on the discard is removed.
		player[tumoBan].setUndoColor();
		return BR_TUMOTURN;
	}
	

	/**
	 * Empties every line of the win screen, so later += appends start clean.
	 */
	private final void clearStrA() {
		for(int i=0; i<strA.length; i++) {
			strA[i] = "";
		}
	}
	
	
	/**
	 * Hides every dora slot by giving it zero width.
	 */
	private final void clearImageViewDora() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewDora.length; i++) {
					imageViewDora[i].setImageBitmap(null);
					imageViewDora[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
				}
			}
		});
	}
	
	/**
	 * Resets every view on the win screen; the call tiles also get their normal matrix back.
	 */
	private final void clearImageViewA() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewA2.length; i++) {
					imageViewA2[i].setImageBitmap(null);
					imageViewA2[i].setLayoutParams(layoutParamsAgariTehai);
				}
			}
		});
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewA16.length; i++) {
					for(int j=0; j<imageViewA16[i].length; j++) {
						imageViewA16[i][j].setImageBitmap(null);
						imageViewA16[i][j].setImageMatrix(agariNakiMatrix);
						imageViewA16[i][j].setLayoutParams(layoutParamsAgariNakiZero);
					}
				}
			}
		});
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewDoraA.length; i++) {
					imageViewDoraA[i].setImageBitmap(null);
					imageViewDoraA[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
				}
			}
		});
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewUraDoraA.length; i++) {
					imageViewUraDoraA[i].setImageBitmap(null);
					imageViewUraDoraA[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
				}
			}
		});
	}

    /**
     * When this device is not the client and not stopped: the match ends if terminateGame says so
     * (kyoku is set to 100); otherwise nextKyoku advances, and in either case the next deal is
     * made at once. The host then sends BT_RESULT. After that come the screens: the win lines
     * appear one per second with sounds, back and enter switch between screens, and a progress
     * screen waits for enter before the next hand.
     */
    private void result(int bc, int id,int plus) {

        // The shown hand is bc's, copied before later changes.
        player[bc].showAgariTehaiImageView();

        if (stopRunning == false) {
            if (client == false) {  //Clientは物理演算しない
                // processHaiPai runs before the BT_RESULT message below is built, so that the
                // message carries the next deal.
                if (terminateGame(bc,id)) {    //終了
                    kyoku = 100;
                } else { //終了後ではない時
                    nextKyoku(id);
                }
                processHaiPai();    //クライアントとメゾットを同じくする
            }
        }

        // Fields go out joined by '_' in this fixed order: header, haipai data, id, plus, every
        // strA entry, every player's strP, strP_16, bc.
        if (server == true) {   //Server時
            // The message starts with the next hand's haipai block so that the peer can deal
            // immediately.
            message = "9_";    //結果
            makeHaiPaiMessage();
            message += id + "_";   //結果種類(再アンカー判断用)
            message += plus+"_";
            for (int i = 0; i < strA.length; i++) {  //Strings(結果・役・点数移動)
                message += (strA[i] + "_");
            }
            for (int i = 0; i < player.length; i++) {
                for (int j = 0; j < player[i].strP.length; j++) {
                    message += (player[i].strP[j] + "_");
                }
            }
            message += (strP_16 +"_");
            message += (bc+"_");  //表示座標
            write(message.getBytes()); //終了情報送信
        }

        // CHONBO is not counted as a played hand. It also leaves nextKyoku's state unchanged.
        if(id != CHONBO ) {
            // Counts hands played, whatever the outcome apart from chombo.
            int r = pref.getInt("TOTAL_KYOKU_TIMES", 0);
            editor = pref.edit();
            editor.putInt("TOTAL_KYOKU_TIMES", r + 1);
            editor.commit();
        }
        // Wins and chombo get the line-by-line win screen; every other id, which means draws, only
        // waits for enter.
        if (id == RENCHAN_OYA_AGARI || id == KO_AGARI || id == CHONBO) {
            handler.post(new Runnable() {   //agariLayout先行表示
                public final void run() {
                    for (int i = 0; i < textViewA.length; i++) {
                        if (i < 3) {
                            textViewA[i].setText(strA[i]);
                        } else {
                            textViewA[i].setText("");
                        }
                    }
                    agariLayout.setVisibility(View.VISIBLE);
                    playLayout.setVisibility(View.INVISIBLE);
                }
            });

            // Each later line waits one second and plays a sound only when it is not empty; empty
            // lines appear at once.
            if (strA[3].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                if (id != CHONBO) {
                    playSE(Constant.SE_YAKU);  //成功音
                }
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[3].setText(strA[3]);
                }
            });
            if (strA[4].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[4].setText(strA[4]);
                }
            });
            if (strA[5].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[5].setText(strA[5]);
                }
            });
            if (strA[6].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[6].setText(strA[6]);
                }
            });
            if (strA[7].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[7].setText(strA[7]);
                }
            });
            if (strA[8].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[8].setText(strA[8]);
                }
            });
            if (strA[9].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[9].setText(strA[9]);
                }
            });
            if (strA[10].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[10].setText(strA[10]);
                }
            });
            if (strA[11].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[11].setText(strA[11]);
                }
            });
            if (strA[12].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[12].setText(strA[12]);
                }
            });
            if (strA[13].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[13].setText(strA[13]);
                }
            });
            if (strA[14].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(Constant.SE_YAKU);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[14].setText(strA[14]);
                }
            });
            if (strA[15].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                // Thresholds are checked from the highest down, so 20000 plays SE_BAIMAN. A plus
                // of exactly 0 plays nothing.
                if (plus >= 32000) {
                    playSE(Constant.SE_YAKUMAN);  //32000
                } else if (plus >= 16000) {
                    playSE(Constant.SE_BAIMAN);  //16000
                } else if (plus >= 12000) {
                    playSE(Constant.SE_HANEMAN);  //12000
                } else if (plus >= 8000) {
                    playSE(Constant.SE_MANGAN);  //8000
                } else  if (plus > 0) {
                    playSE(Constant.SE_YAKU);
                } else if (plus < 0) {
                    playSE(Constant.SE_CHONBO);
                }
            }
            handler.post(new Runnable() {   //再アンカー・終了ボタン表示
                public final void run() {
                    textViewA[15].setText(strA[15]);
                    button2Layout.setVisibility(View.VISIBLE);
                    buttonLeft.setVisibility(View.VISIBLE);
                }
            });

            // Both flags are cleared before waiting so that an earlier press does not count.
            back = false;
            enter = false;
            // enter moves on. back shows the table until enter, then returns to the win screen,
            // and this can repeat until enter is pressed there.
            while (stopRunning == false) { //再アンカー・終了待ち
                if (enter || back) {
                    break;
                } else {
                    waiter(10);
                }
            }
            // Each round: show the table, wait for enter, show the result again, then wait for
            // enter to finish or back to look again.
            if (back) {
                while (stopRunning == false) {   //第一まで戻る
                    handler.post(new Runnable() {
                        public final void run() {
                            playLayout.setVisibility(View.VISIBLE);
                            agariLayout.setVisibility(View.INVISIBLE);
                            button2Layout.setVisibility(View.INVISIBLE);
                        }
                    });
                    enter = false;
                    while (stopRunning == false) {
                        if (enter) {
                            break;
                        } else {
                            waiter(10);
                        }
                    }
                    handler.post(new Runnable() {
                        public final void run() {
                            agariLayout.setVisibility(View.VISIBLE);
                            button2Layout.setVisibility(View.VISIBLE);
                            playLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    back = false;
                    enter = false;
                    while (stopRunning == false) { //CANCEL・終了待ち
                        if (enter || back) {
                            break;
                        } else {
                            waiter(10);
                        }
                    }

                    // enter on the result screen ends the back-and-forth.
                    if (enter) {
                        break;
                    }
                }
            }

        } else {
            //流局・中断
            enter = false;
            // Draws and aborts wait only for a single enter.
            while (stopRunning == false) {
                if (enter) {
                    break;
                } else {
                    waiter(10);
                }
            }
        }
        // Between hands: the score changes are shown, and on the host or offline initializeTable
        // prepares the next hand. The client gets its next deal through BT_RESULT instead.
        if (kyoku < endMatchLength) {
            playSE(Constant.SE_SIPAI);
            for (int i = 0; i < player.length; i++) {
                player[i].showTextViewP();
            }
            handler.post(new Runnable() {
                public final void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                    button2Layout.setVisibility(View.VISIBLE);
                    buttonLeft.setVisibility(View.INVISIBLE);
                    agariLayout.setVisibility(View.INVISIBLE);
                    playLayout.setVisibility(View.INVISIBLE);
                    magnifyLayout.setVisibility(View.INVISIBLE);
                }
            });
            // A client rebuilds its table when it handles BT_RESULT.
            if (client == false && stopRunning == false) {
                initializeTable();
            }
            enter = false;
            while (stopRunning == false) { //再アンカー・終了待ち
                if (enter) {
                    break;
                } else {
                    waiter(10);
                }
            }
        }
        // Hides the result screens before play resumes.
        handler.post(new Runnable() {
            public final void run() {
                progressLayout.setVisibility(View.INVISIBLE);
                agariLayout.setVisibility(View.INVISIBLE);
                button2Layout.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * An interruption only ends the sleep early and is ignored.
     */
    private void waiter(int n){
        try {
            Thread.sleep(n);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Example: bakaze 30, kyoku 1, honba 2 and ritiBo 1 give " 東2 百2 千1". The remaining count
     * turns magenta below 21, and kankaisu+1 indicators are shown.
     */
    private final void tableInfo(){
        str0[0] = " "+haichar(bakaze) + (kyoku % 4 + 1) + " 百" + honba+" 千"+ritiBo;
        str0[1] = " 残" + (haitei - tumoTimes);
        str0[2] = " ドラ";

        handler.post(new Runnable() {
            public final void run() {
                if (haitei - tumoTimes < 21) {
                    textView0[1].setTextColor(Color.MAGENTA);
                } else {
                    textView0[1].setTextColor(Color.WHITE);
                }
                for (int i = 0; i < textView0.length; i++) {
                    textView0[i].setText(str0[i]);
                }

                // kankaisu+1 indicators: one at the start, plus one for each kan.
                for (int i = 0; i < kankaisu+1; i++) {
                    //表示
                    imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
                    imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
                }
            }
        });

    }

    /**
     * Turns a dora indicator into the dora tile. Within a suit 9 wraps to 1 (8→0, 17→9, 26→18).
     * The honors cycle 27→28→29→27 and 30→31→32→33→30.
     */
    private int dorahenkan(int hai){  //ドラ表示牌からドラへ
        return hai % 9 == 8 ? hai - 8 : hai == 29 ? 27 : hai == 33 ? 30 : hai + 1;
    }

    /**
     * Ron payment: only the winner (+n) and the discarder (−n) get plus set here. Statistics are
     * recorded when YOU wins or deals in.
     */
    private int ron(int agariP,int hojuP, int ten){
        int n;

        // TONCHA is paid ten*6 and others ten*4, plus 300 per honba. Only the winner and the
        // discarder get plus set here.
        if (player[agariP].kaze == TONCHA) {
            // For the dealer the multiplier is 6, for others 4; kiriage rounds the result up to
            // hundreds.
            n = ten * 6;
        } else {
            n = ten * 4;
        }
        // With ten = 2000, a TONCHA winner gets kiriage(12000,10) plus honba*300.
        n = ((kiriage(n,10)) + (honba * 300));

        // The other seats keep whatever plus they had; syusi then adds each seat's plus to its
        // score.
        for (int i = 0; i < player.length; i++) {
            if (i == agariP) {
                player[i].plus = n;
            } else if (i == hojuP) {
                player[i].plus = -n;
            }
        }

        // true lets the winner collect the riichi deposits in Player.syusi.
        syusi(true);
        if (agariP == YOU) {
            int r = pref.getInt("TOTAL_AGARI_TENS", 0);
            editor = pref.edit();
            editor.putInt("TOTAL_AGARI_TENS", r + player[agariP].plus);
            editor.commit();
        } else if (hojuP == YOU) {
            int r = pref.getInt("TOTAL_HOJU_TIMES", 0);
            int rr = pref.getInt("TOTAL_HOJU_TENS", 0);
            editor = pref.edit();
            editor.putInt("TOTAL_HOJU_TIMES", r + 1);
            editor.putInt("TOTAL_HOJU_TENS", rr + player[hojuP].plus);
            editor.commit();
        }
        return n;
    }

    /**
     * Tsumo payment. Returns the winner's total gain, and records it to statistics when YOU wins.
     */
    private int tumo(int i, int ten) { //ツモ上がり
        int n1,n2;
        // Dealer win: each other seat pays n1. Example: ten 2000, honba 1 gives n1 = 4000 + 100 =
        // 4100, and the winner gets 12300.
        if (player[i].kaze == TONCHA) {
            //親上がり
            n1 = kiriage(ten*2,10) + honba * 100;
            // Every seat, the winner included, is set to −n1 first; the winner's entry is then
            // overwritten.
            for (int j = 0; j < player.length; j++) {
                player[j].plus = -n1;
            }
            player[i].plus = n1 * 3;
        } else {
            //子上がり
            n1 = kiriage(ten,10) + honba * 100;
            // A non-dealer win: the dealer pays the doubled share n2 and the others pay n1.
            n2 = kiriage(ten * 2,10) + honba * 100;
            for (int j = 0; j < player.length; j++) {
                if (player[j].kaze == TONCHA) {
                    player[j].plus = -n2;
                } else {
                    player[j].plus = -n1;
                }
            }
            // TONCHA pays n2 and the other two pay n1. With n1 = 1000, n2 = 2000 and
            // honba 0, the winner gets 4000.
            player[i].plus = n1 * 2 + n2;
        }

        syusi(true);
        if (i == YOU) {
            int r = pref.getInt("TOTAL_AGARI_TENS", 0);
            editor = pref.edit();
            editor.putInt("TOTAL_AGARI_TENS", r + player[i].plus);
            editor.commit();
        }
        return player[i].plus;
    }

    /**
     * Same overwrite order as tumo. Against TONCHA the offender pays 12000 and the others get
     * 4000 each. Otherwise the offender pays 8000, TONCHA gets 4000 and the other two
     * get 2000 each. Both cases sum to zero.
     */
    private int chonbo(int j) {  //チョンボ

        // Base of 2000; the dealer case doubles it to 4000.
        int n = 2000;

        if (player[j].kaze == TONCHA) {
            n *= 2;
            for (int i = 0; i < player.length; i++) {
                player[i].plus = n;
            }
            player[j].plus = -n * 3;
        } else {
            for (int i = 0; i < player.length; i++) {
                if (player[i].kaze == TONCHA) {
                    player[i].plus = 4000;
                } else {
                    player[i].plus = n;
                }
            }
            player[j].plus = -n * 4;
        }


        // false keeps the deposits where they are.
        syusi(false);
        return player[j].plus;
    }

    /**
     * Applies plus to every seat and builds the round label shown under the score changes.
     */
    private void syusi(boolean agari){	//通常・チョンボ清算処理
        // Seats are settled in index order, so with two positive seats the first one takes the
        // deposits.
        for (int i = 0; i < player.length; i++) {
            player[i].syusi(agari);
        }

        //strPs作成
        strP_16 = haichar(bakaze) + ((kyoku % 4) + 1) + "局　" + honba + "本場　" + "終了";
    }

    /**
     * RENCHAN_OYA_AGARI keeps the same round and adds honba and rentyan. RENCHAN_NOT_OYA_AGARI
     * adds honba only. KO_AGARI resets honba. RYUKYOKU adds honba and moves the round. Other ids
     * change nothing.
     */
    private void nextKyoku(int id){
        // Only a change of kyoku rotates the winds.
        if(id == RENCHAN_OYA_AGARI){
            honba++;
            rentyan++;
        } else if(id == RENCHAN_NOT_OYA_AGARI){ //oya pai
            honba++;
            rentyan = 0;
        } else if(id == KO_AGARI){
            kyoku++;
            honba = 0;
            rentyan = 0;
            kazeChange();
        } else if(id == RYUKYOKU){ //ryukyoku
            kyoku++;
            honba++;
            rentyan = 0;
            kazeChange();
        }
    }
    /**
     * Winds step down one place, so the seat that held 31 becomes TONCHA (30), and the old TONCHA
     * goes to 33.
     */
    private void kazeChange(){  //nextKyokuのサブ
        for(int i = 0; i < player.length; i++){
            if(player[i].kaze == TONCHA){
                player[i].kaze = 33;
            } else {
                player[i].kaze--;
            }
        }
    }

    /**
     * id 0 is an ordinary draw: noten payments, a tenpai display and then result(). Any other id
     * is an abort (2 four winds, 3 four kans, seat+4 nine terminals), announced and then settled
     * with no payment.
     */
    private void ryukyoku(int id) { // id0 => normal
        int peNum = 0;
        int nv;
        int pv;
        if (id == 0) {
            for (int i = 0; i < player.length; i++) {
                if (player[i].tenpai) {
                    peNum++;
                }
            }
            // With everyone or nobody tenpai, nothing changes hands.
            if (peNum == 4 || peNum == 0) {
                pv = 0;
                nv = 0;
            } else {
                // The 3000 is split: one tenpai gives +3000 against −1000 each, two give ±1500,
                // and three give +1000 each against −3000.
                pv = 3000 / peNum;
                nv = -3000 / (4 - peNum);
            }

            for (int i = 0; i < player.length; i++) { //ノーテン罰符
                if (player[i].tenpai) {
                    player[i].plus = pv;
                } else {
                    player[i].plus = nv;
                }
            }

            // Sends the tenpai flags as BT_RYUKYOKU_NORMAL in the order the receiver reads them.
            if (server) {
                message = "11_";
                for (int i = 0; i < player.length; i++) {
                    message += player[i].tenpai + "_";
                }
                write(message.getBytes());
            }

            // The focus is set to -1 so that YOU has no pending selection during the draw display.
            waiter(500);
            dahai = false;
            player[YOU].otherSelect = -1;

            // Tenpai hands are revealed before the scores are settled.
            processRyukyokuNormal();

            // false: nobody collects the deposits at a draw.
            syusi(false);

            waiter(2000);

            // With endMatchLength 4, a tenpai TONCHA repeats the round (RENCHAN_NOT_OYA_AGARI). Any
            // other length always moves on (RYUKYOKU).
            if (endMatchLength == 4) {
                // Only the dealer's tenpai flag decides the outcome.
                for (int i = 0; i < player.length; i++) {
                    if (player[i].kaze == TONCHA) {
                        if (player[i].tenpai) {
                            result(0, RENCHAN_NOT_OYA_AGARI, 0);   //親テンパイ連荘
                        } else {
                            result(0, RYUKYOKU, 0);   //親ノーテン流局
                        }
                        break;
                    }
                }
            } else {
                // With a length of 8 the hand always moves on.
                result(0, RYUKYOKU, 0);
            }
            can_Magnify = false;
            dahai = true;
        } else {
            // The host announces the abort as BT_RYUKYOKU_EVENT before showing it.
            if (server) {
                message = "12_";
                message += id + "_";   //流局種類
                write(message.getBytes());
            }
            // Shows the abort caption; for nine terminals this also opens that seat's hand.
            processRyukyokuEvent(id);
            waiter(2000);
            syusi(false);
            // Event draws always use RENCHAN_NOT_OYA_AGARI, so the round number stays the same.
            result(0, RENCHAN_NOT_OYA_AGARI, 0);
        }
    }

    /**
     * Builds the draw caption. Every tenpai seat plays its voice and gets a sorted copy for
     * setMagnify. Other seats also show their hand and "テンパイ".
     */
    private void processRyukyokuNormal(){
        str1112 = "流局";
        for (int i = 0; i < player.length; i++) {
            if(player[i].tenpai){
                if(i == YOU){
                    player[i].playVO(VO_TENPAI);
                    str1112 += " テンパイ";
                    player[i].copyAndRipai();
                } else {
                    can_Magnify = true;
                    player[i].playVO(VO_TENPAI);
                    player[i].infoStrs[1] = "テンパイ";
                    player[i].openTehai();
                    player[i].setInfoTextView();
                    player[i].copyAndRipai();
                }
            }
        }
        showTextView1112();
    }


    /**
     * id above 3 is seat id−4 declaring nine terminals, so that seat's hand is shown.
     */
    private void processRyukyokuEvent(int id){
        str1112 = "流局";
        if(id > 3){ //九種九牌
            str1112 += " 九種九牌";
            player[id - 4].openTehai();
        } else if(id == 2){
            str1112 += " 四風子連打";
        } else if(id == 3){
            str1112 += " 四開槓";
        }
        showTextView1112();
    }

    /**
     * The match ends on the final dealer's stopping win (checked only for winning ids), on any
     * negative score, or on any score of 60000 or more.
     */
    private boolean terminateGame(int bc,int id){    //半荘終了判定
        boolean agariyame = false;
        if(id == RENCHAN_OYA_AGARI || id == KO_AGARI){
            agariyame = agariYameCheck(bc);
        }
        return (agariyame || tobiCheck() || coldCheck());
    }


    private boolean agariYameCheck(int bc){
        boolean b = false;
        // Only on the last hand. Bc must be TONCHA and strictly above all three others, so a tie
        // does not end the game. The % 4 assumes four players.
        if (kyoku == (endMatchLength - 1)) {
            if (player[bc].kaze == TONCHA) {
                b = true;
                for (int j = 1; j < player.length; j++) {
                    if(player[bc].tensu <= player[(bc + j) % 4].tensu){
                        b = false;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Only a score below zero counts; exactly 0 does not end the match.
     */
    private boolean tobiCheck(){
        boolean b = false;
        for (int i = 0; i < player.length; i++) {
            if (player[i].tensu < 0) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * A score of 60000 or more ends the match.
     */
    private boolean coldCheck(){
        boolean b = false;
        for (int i = 0; i < player.length; i++) {
            if (player[i].tensu >= 60000) {
                b = true;
                break;
            }
        }
        return b;
    }




    /**
     * i/4 gives four copies of each code: indexes 0–3 become 0 and indexes 132–135 become 33.
     */
    private void newGame(){
        for (int i = 0; i < orijinalYama.length; i++) {
            orijinalYama[i] = i / 4;
        }
    }

    /**
     * 1000 swaps of random positions.
     */
    private void shufful(){
        for (int i = 0; i < 1000; i++) {
            int r1 = (int) (Math.random() * orijinalYama.length);
            int r2 = (int) (Math.random() * orijinalYama.length);
            int temp = orijinalYama[r1];
            orijinalYama[r1] = orijinalYama[r2];
            orijinalYama[r2] = temp;
        }
    }

    /**
     * One seat. Its state is read and written both by the Table thread and by its own think
     * threads, so a think thread must be joined before its results are used.
     */
    final class Player
    {
    	private ImageView faceImageView;
    	private Bitmap[] faceBmp;
    	/**
    	 * Milliseconds the seat took to answer a discard; the call-priority sort compares these.
    	 */
    	private long answerTime;
		private int character; //◇　キャラクター
		/**
		 * Holds seat-wind codes 30 to 33, assigned in shuffulPlayer and stepped by kazeChange; 30
		 * is TONCHA.
		 */
		private int kaze;  //◇　座席風(0-3)
		private TextView[] infoTextViews;

		/**
		 * infoStrs[0] is the name and wind, infoStrs[1] the score or a short call text.
		 */
		private String[] infoStrs=new String[3];
		private int tensu = 25000; //◇　点数
		/**
		 * The seat's own index in player[], set by setSubscript.
		 */
		private int subscript;
		private boolean riti;
		private boolean doubleriti;
		/**
		 * True only during the turn riichi is declared, so ippatsu survives until this seat's next
		 * draw.
		 */
		private boolean ritiTurn;
		private boolean huriten; //◇　捨牌とマチがかぶったか
        private boolean tenpai; //聴牌フラグ
		/**
		 * Set when a riichi turns out not to be tenpai; settled as chombo at the end of the wall.
		 */
		private boolean notenRiti;
		private boolean you; //◇　プレイヤーか
		private boolean ippatu; //◇　一発フラグ
		/**
		 * tehai has 14 slots: the concealed tiles sorted first, then the draw slot at 13 −
		 * 3·nakiKaisu, then slots that hold 34 once tiles are used by calls.
		 */
		private int[] copy = new int[14], tehai = new int[14], kawa = new int[30]; //◇　手牌コピー, 手牌, 河
		private int nakiKaisu = 0, dahaiKaisu = 0; //◇　鳴き回数：手牌-3*鳴き回数＝14,11,8,5,2
		private int dahaiSelect;
		private int otherSelect, dahaiFocus; //◇　ロンチーポンカンの選択・打牌フォーカス
		/**
		 * Stays true while every discard is a terminal or honor and none of them was called.
		 */
		private boolean nagasi;
		/**
		 * Started by question(); the caller joins it before reading otherSelect.
		 */
		private Thread questionThread;
		private String name;
        private boolean naki;// 鳴いたかどうか
		/**
		 * Each entry of nakiMentu is {tile, kind}: kind 1 is a chi (tile is the lowest), 3 a pon,
		 * 4 a closed kan and 5 an open or added kan; 100 means empty.
		 */
		private int[][] nakiMentu;
		/**
		 * Each entry of nakiOutput is {tile, display kind}: 0–2 chi patterns, 3–5 pon by source
		 * seat, 6 closed kan, 7–9 open kan and 10–12 added kan.
		 */
		private int[][] nakiOutput; //◇　鳴き牌、鳴き種
		private boolean[] matiArray; //◇　マチ牌
		/**
		 * One row per call option; each row gives the layout for every concealed tile and raises
		 * the tiles that option would use.
		 */
		private ViewGroup.LayoutParams[][] selectNakiLayoutParams;
		private int[] characterVoiceID;
		private ImageView[] kawaImageView;
		private ImageView[] tehaiImageView; //◇　手牌用
		private ImageView[][] nakiImageView;
		/**
		 * Who acts for this seat; see the OP_ codes.
		 */
		private int operater;
		/**
		 * Marks the next discard as a strong discard, shown with a different sound.
		 */
		private boolean kyouda;
		private int plus; //◇　得点変動
		/**
		 * One analyser per seat, reused for every draw and discard.
		 */
		private Agari agari;
		/**
		 * Null until setVoice; playVO does nothing while it is null.
		 */
		private SoundPool voiceSoundPool;
		private TextView[] textViewP; //◇　点数TextView
		private String[] strP;  //◇　点数表示用文字列

		/**
		 * Every seat starts with 25000 points and as OP_CPU.
		 */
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
	        matiArray = new boolean[34];
	        selectNakiLayoutParams = new ViewGroup.LayoutParams[3][14];
	        characterVoiceID = new int[10];
	        agari = new Agari();
	        textViewP = new TextView[4];
	    	strP = new String[4];
	    	operater = OP_CPU;
		}

		/**
		 * The host sends BT_TUMO for every draw, remote seats included. Only YOU and CPU seats
		 * start a local think thread; for the remote seat run() waits for its "7_" reply instead.
		 */
		private final void tumoThinking()
		{
			if (server)
			{
				message = "6_";
				message += tumoBan + "_";
				message += tumohai + "_";
				message += haitei + "_";
				message += tumoTimes + "_";
				message += haipai + "_";
				write(message.getBytes());
			}
			if (you || operater == OP_CPU)
			{
				tumoThinkThread = new TumoThinkThread();
				tumoThinkThread.start();
			}
		}

		/**
		 * Replaced on each draw; run() and processMessage join it before reading sutehai.
		 */
		private TumoThinkThread tumoThinkThread;

		/**
		 * Stores sutehai as the next discard and ends nagashi if the tile is neither terminal nor
		 * honor. It then redraws the hand with the tile removed and draws the new discard. A CPU
		 * seat in ippatsu waits one second first.
		 */
		private final void processDahai()
		{
	        if (operater == OP_CPU)
	        {
				ippatuWait();
	        }
            // kawa is written before dahaiKaisu moves, so the discard goes into the next free
            // slot.
            kawa[dahaiKaisu] = sutehai;
			if (nagasi && !yaotyuhai(kawa[dahaiKaisu]))
			{
				nagasi = false;
			}
			// Clears YOU's caption once the discard is made.
			if (tumoBan == YOU)
			{
				str1112 = "";
				showTextView1112();
			}
			infoStrs[1] = makeTensuString(tensu);
			setInfoTextView();

        	// showTedasiTehaiImageView and showKawaImageView read dahaiKaisu−1 as the newest
        	// discard.
        	dahaiKaisu++;
			showTedasiTehaiImageView();
			showKawaImageView();
		}

		/**
		 * Recomputes the waits unless the seat is in riichi after its declaring turn, when they
		 * stay as declared. A riichi declared without tenpai is flagged, and furiten is checked
		 * for a tenpai hand.
		 */
		private final void processAfterDahai()
		{
			if (!riti || ippatu)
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
			// ippatu is true only on the declaring discard, so a riichi that is not tenpai is
			// caught right there.
			if (ippatu && !tenpai)
			{
				notenRiti = true;
			}
			if (tenpai && (!riti || ippatu))
			{
				huritenCheck();
			}
		}
		/**
		 * Acts on the seat's after-draw choice. It returns BR_START after a tsumo win, a tsumo
		 * chombo or a nine-terminals abort, and CON_TUMOTURN after a closed kan. After an added
		 * kan on the host it returns whatever processChankanQuestion returns, and BR_NONE for an
		 * ordinary discard.
		 */
		private final int processDahaiOtherSelect(){

			// Starts as BR_START, which is the value for every ending path below.
			int returnValue=BR_START;
			if(otherSelect==SAY_TUMO){
				//tumo
				if(server){
					message="13_";
					message+=tumoBan+"_";
					message+="0_";
					write(message.getBytes());
				}

				// The host re-analyses the remote seat's hand, whose Agari ran on the other
				// device.
				if(server){
					clientAgariReuse(TUMO);
				}
				doClientTumo();
				waiter(2000);

				// Without a yaku the tsumo is settled as chombo.
				if(agari.yakuAri){
					agari.showAgari();
					int temp=tumo(tumoBan,agari.final_kihonten);
					strA[2]=haichar(kaze)+"家 "+name+" ツモ！";
					strA[15]+=temp+"点";
                    if(kaze ==TONCHA){
                        result(subscript, RENCHAN_OYA_AGARI, plus);
                    }else{
                        result(subscript, KO_AGARI, plus);
                    }


				}else{
					//役なし流局
					for(int i=0;i<player.length;i++){
						// Riichi deposits are returned before the chombo is settled.
						if(player[i].riti){
                            player[i].tensu +=1000;
							ritiBo--;
						}
					}

					setChonboStrA("役なし", chonbo(tumoBan));
					result(subscript, CHONBO, -8000);


				}
			}else{
				// ippatu survives only the turn riichi was declared in. Any kan or discard clears
				// rinsyan, so the replacement yaku can apply only to the tile just drawn.
				if(!ritiTurn)ippatu=false;
				ritiTurn=false;
				rinsyan=false;
				// For YOU with more than one kan option, the option is picked through focus and
				// enter; a CPU seat picks at random.
				if(otherSelect==SAY_TUMO_KAN){
					//kan
					if(you){
						if(kanPattern==1)otherSelect=0;
						else{
							makeKanFocusLayoutParams();

							if(kanPattern==2)naki2taku=true;
							else if(kanPattern==3){
								naki3taku=true;
							}
							dahai=false;
							selectKan=true;
							firstFocusNaki();
							enter=false;
							selectOther();
							naki3taku=false;
							naki2taku=false;
							selectKan=false;
							dahai=true;
						}
					}else
						otherSelect=(int) (Math.random()*kanPattern);

					// An index outside the range cancels the kan and the turn continues as a
					// discard.
					if(otherSelect>=0&&otherSelect<kanPattern){
						if(server){
							message="13_";
							message+=tumoBan+"_";
							message+="2_";
							message+=nakiArray[otherSelect]+"_";
							write(message.getBytes());
						}
						playVO(VO_KAN);say("カン");
						waiter(1000);
						// Values below 34 are closed kans. Values of 34 and above encode an added
						// kan on value−34, and that tile becomes sutehai so a robbing ron can be
						// checked.
						if(nakiArray[otherSelect]<34){
							doClientAnkan(nakiArray[otherSelect]);
							return CON_TUMOTURN;
						}
						else{
							sutehai=nakiArray[otherSelect]-34;
							doClientSyoMinkan(nakiArray[otherSelect]-34);
							// Only the host or an offline game asks for a robbing ron; a client
							// waits for the host's decision.
							if(!client)
							return processChankanQuestion();
						}

					}
					
				}
				// An abort for nine terminals, encoded as seat+4.
				if(otherSelect==SAY_KYUSYU){
					//tyuryo
                    ryukyoku(tumoBan +4 );

				}else{
					// BR_NONE tells run() to discard normally.
					returnValue=BR_NONE;
				}
			}

			return returnValue;
		}
		/**
		 * Shows the dora, announces the win, opens the hand and turns the other seats' faces to
		 * the dealt-in look.
		 */
		private final void doClientTumo(){
			showDoraImageViewA();
			playVO(VO_TUMO);
			say("ツモ！");
			setFace(AGARI);
			openTehai();
			for(int i=0;i<player.length;i++){
				if(i!=tumoBan)player[i].setFace(HURIKOMI);
			}
		}

		/**
		 * Display kind 6 shows the outer tiles face up and the middle two face down.
		 */
		private final void doClientAnkan(int kanhai){
			nakiOutput[nakiKaisu][0]=kanhai;
			nakiOutput[nakiKaisu][1]=6;
			doPonKan(4, nakiKaisu, kanhai);
			playSE(Constant.SE_NAKI);
			showTehaiImageView();
		}

		/**
		 * Finds the pon holding kanhai and upgrades it. The display kind goes from 3–5 to 10–12,
		 * keeping the source seat. doPonKan on the same meld index does not add a call.
		 */
		private final void doClientSyoMinkan(int kanhai){
			int shominkanMentuNumber = 0;
			// The last matching meld wins; only one pon of a given tile can exist.
			for (int i = 0; i < nakiMentu.length; i++) {
				if(nakiMentu[i][0]==kanhai)shominkanMentuNumber =i;
			}
			nakiOutput[shominkanMentuNumber][0] =nakiMentu[shominkanMentuNumber][0];
			nakiOutput[shominkanMentuNumber][1] +=7;
			doPonKan(5,shominkanMentuNumber ,nakiMentu[shominkanMentuNumber][0]);
			playSE(Constant.SE_NAKI);
			showTehaiImageView();
		}

		/**
		 * Declares riichi: ippatsu and the riichi turn are set, a double riichi is flagged during
		 * the first go-round, and 1000 points go to the deposits. Index dahaiKaisu is the slot the
		 * declaring discard will take, so that slot is turned sideways.
		 */
		private final void processRiti(){

			playVO(VO_RITI);
			ippatu=true;
			riti=true;
			ritiTurn=true;
			// haipai is still true only while no one has called in the first go-round.
			if(haipai)doubleriti=true;
			tensu-=1000;
			ritiBo++;
			say("リーチ");
			setRitiMatrix(dahaiKaisu);
			setFace(RITI);
			tableInfo();
			if(you){
				infoStrs[1]=makeTensuString(tensu);
				setInfoTextView();
			}
			
		}

		/**
		 * Replays a kan the host announced. As with the local path, 34 and above is an added kan
		 * and the tile becomes sutehai.
		 */
		private final void doClientTumoKan(int kanHai){
			playVO(VO_KAN);say("カン");
			waiter(1000);
			if(kanHai<34)doClientAnkan(kanHai);
			else{
				sutehai=kanHai-34;
				doClientSyoMinkan(kanHai-34);

			}
		}

		/**
		 * The special voice plays for a CHARA_YUKKURI ippatsu ron against a discarder that is not
		 * CPU. The draw slot is emptied so that openTehai shows only the concealed hand; the
		 * caller puts the ron tile back after the pause.
		 */
		private final void doClientRon(){
			showDoraImageViewA();
			if(character==Constant.CHARA_YUKKURI&&ippatu&& player[tumoBan].operater !=OP_CPU)
				playVO(VO_SP);
			else
			playVO(VO_RON);
			player[tumoBan].atariColor();
			say("ロン！");
			setFace(AGARI);
			player[tumoBan].setFace(HURIKOMI);
			tehai[tehai.length-nakiKaisu*3-1]=34;
			openTehai();
		}
		/**
		 * temp is 0 when this seat sits right after the discarder, 1 across and 2 before it. The
		 * display kind 7+temp decides which tile lies sideways.
		 */
		private final void doClientMinkan(){
			playVO(VO_KAN);
			say("カン");
			player[tumoBan].nakiColor();
			waiter(1000);
			int temp;
			// Relative seat of the caller as seen from tumoBan.
			if ((tumoBan + 1) % 4 == subscript)
				temp = 0;
			else if ((tumoBan + 2) % 4 == subscript)
				temp = 1;
			else
				temp = 2;
			// The claimed tile is sutehai; doPonKan removes three copies from the hand and draws a
			// replacement tile.
			nakiOutput[nakiKaisu][0]=sutehai;
			nakiOutput[nakiKaisu][1]=temp+7;
			doPonKan(5,nakiKaisu ,sutehai);
			player[tumoBan].nagasi=false;
			playSE(Constant.SE_NAKI);
			showTehaiImageView();

		}
		/**
		 * Same seat arithmetic as doClientMinkan; the display kind is 3+temp.
		 */
		private final void doClientPon(){
			playVO(VO_PON);
			say("ポン");
			player[tumoBan].nakiColor();
			waiter(1000);
			
			int temp;
			if ((tumoBan + 1) % 4 == subscript)
				temp = 0;
			else if ((tumoBan + 2) % 4 == subscript)
				temp = 1;
			else
				temp = 2;
			nakiOutput[nakiKaisu][0]=sutehai;
			nakiOutput[nakiKaisu][1]=temp+3;
			doPonKan(3,nakiKaisu ,sutehai);
			player[tumoBan].nagasi=false;
			playSE(Constant.SE_NAKI);
			showTehaiImageView();
			
		}

		/**
		 * tiHai is the pattern 0 to 2, and the run's lowest tile is sutehai+tiHai−2. Example:
		 * sutehai 4 with pattern 1 gives the run 3–4–5, stored as 3.
		 */
		private final void doClientTi(int tiHai){
			playVO(VO_TI);
			say("チー");
			waiter(1000);
			player[tumoBan].nakiColor();
			doTi(tiHai);
			naki=true;
			ippatukesi();
			player[tumoBan].nagasi=false;
			// Kind 1 is a chi for yaku checks; nakiOutput keeps the pattern for display.
			nakiMentu[nakiKaisu][0]=sutehai+tiHai-2;
			nakiMentu[nakiKaisu][1]=1;
			
			nakiOutput[nakiKaisu][0]=sutehai+tiHai-2;
			nakiOutput[nakiKaisu][1]=tiHai;
			
			nakiKaisu++;
			playSE(Constant.SE_NAKI);
			showTehaiImageView();


		}
		/**
		 * Puts the drawn tile into the draw slot, which moves left by three for every call.
		 */
		private final void drawTumoHai(int hai){
			tehai[tehai.length-nakiKaisu*3-1]=hai;
		}
		/**
		 * Fills copy from tehai and sorts it; Agari and the hand checks work on copy so tehai
		 * keeps its order.
		 */
		private final void copyAndRipai(){


			for(int i=0;i<copy.length;i++){
				copy[i]=tehai[i];
			}
			ripai(copy);
		}


		
		/**
		 * YOU's words go to the centre caption; other seats show them on their info line.
		 */
		private final void say(String serif){
			if(you)
			{str1112=" "+serif+" ";
			showTextView1112();}
			else{
			infoStrs[1]= serif;
			setInfoTextView();}
		}


		/**
		 * Starts the answer thread. The caller must join questionThread before reading
		 * otherSelect.
		 */
		private final void question(boolean kamicha){
			questionThread=new QuestionThread(kamicha);
			questionThread.start();

		}

		// Fills nakiArray with the possible chi patterns for the discarded tile and returns their count
		private final int tiArray(){
			// Option slots not filled stay at 100.
			for (int i = 0; i < nakiArray.length; i++) {
				nakiArray[i] = 100;
			}



			int arrayNumber =0;
			// The loop covers adjacent pairs within the concealed part only.
			for(int i=0;i<tehai.length-nakiKaisu*3-2;i++){
				// Pattern 0 needs sutehai−2 and sutehai−1 next to each other, and sutehai%9 above
				// 1 keeps the run inside one suit.
				if(sutehai %9>1&& tehai[i]== sutehai -2&& tehai[i+1]== sutehai -1){
					nakiArray[arrayNumber]=0;
					arrayNumber++;
				}else if(sutehai %9!=0&& sutehai %9!=8&& tehai[i]== sutehai -1&& tehai[i+1]== sutehai){

					// When the hand shows sutehai−1 next to sutehai, it is searched for a separate
					// sutehai and sutehai+1 pair to count another pattern-1 option.
					for(int j=0;j<tehai.length-nakiKaisu*3-2;j++){
						if(tehai[j]== sutehai && tehai[j+1]== sutehai +1){
							nakiArray[arrayNumber]=1;
							arrayNumber++;
						}
					}

				}else if(sutehai %9!=0&& sutehai %9!=8&& tehai[i]== sutehai -1&& tehai[i+1]== sutehai +1){
					// Pattern 1 is a middle wait: sutehai−1 and sutehai+1 are next to each other,
					// and 1s and 9s are excluded.
					nakiArray[arrayNumber]=1;
					arrayNumber++;
				}else if(sutehai %9<7&& tehai[i]== sutehai +1&& tehai[i+1]== sutehai +2){
					// Pattern 2 needs sutehai+1 and sutehai+2, and sutehai%9 below 7 keeps the run
					// in the suit.
					nakiArray[arrayNumber]=2;
					arrayNumber++;
				}
			}

			return arrayNumber;
		}
		
		/**
		 * The claimed tile goes into the last slot, then the first copy of each of the three run
		 * tiles is blanked. This removes two tiles from the hand plus the claimed tile, and the
		 * sort pushes the blanks to the end.
		 */
		private final void doTi(int tiType){
			tehai[tehai.length-1]= sutehai;
			for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai -2+tiType){
					tehai[i]=34;
					break;
				}
			}
			for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai -1+tiType){
					tehai[i]=34;
					break;
				}
			}
			for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai +tiType){
					tehai[i]=34;
					break;
				}
			}
			ripai(tehai);
		}
		/**
		 * During riichi only a closed kan of the drawn tile counts, and at most one option is
		 * returned. Otherwise every four-of-a-kind is listed, and every pon whose fourth tile is
		 * in hand is listed as tile+34.
		 */
		private final int kanArray(){

			copyAndRipai();
			for (int i = 0; i < nakiArray.length; i++) {
				nakiArray[i] = 100;
			}
			
			int arrayNumber = 0;
			// A riichi hand may only kan the tile just drawn.
			if (riti) {

				for (int i = 0; i < copy.length - 3; i++) {
					if (copy[i] == copy[i + 1]
							&& copy[i] == copy[i + 2]
							&& copy[i] == copy[i + 3]) {
						if(copy[i] ==tumohai){

							nakiArray[arrayNumber]=copy[i];
							return arrayNumber + 1;
						}
					}
				}

			} else {
				// The 34 check keeps four empty slots from counting as a kan.
				for (int i = 0; i < copy.length - 3; i++) {
					if (copy[i] == copy[i + 1]
							&& copy[i] == copy[i + 2]
									&& copy[i] == copy[i + 3]
											&& copy[i]!=34) {
						nakiArray[arrayNumber] = copy[i];
						arrayNumber++;
					}
				}
				// Kind 3 is a pon; a matching tile in hand makes an added kan, encoded as
				// value+34.
				for (int i = 0; i < nakiMentu.length; i++) {
					if (nakiMentu[i][1] == 3) {
						for (int j = 0; j < copy.length; j++) {
							if (nakiMentu[i][0] == copy[j]) {

								nakiArray[arrayNumber] =copy[j]+34;
								arrayNumber++;
							}
						}
					}
				}

			}


			return arrayNumber;
		}


		/**
		 * True when the concealed part holds three copies of the discard, which allows an open
		 * kan.
		 */
		private final boolean daiminkanFrag(){
			boolean daiminOpen=false;
			for(int i=0;i< tehai.length-nakiKaisu*3-3;i++){
				if(tehai[i]== sutehai &&
						tehai[i]==tehai[i+1]&&
				tehai[i]== tehai[i+2]           ){
					daiminOpen=true;
					break;
				}
			}
			return daiminOpen;
		}
		/**
		 * True when the concealed part holds two copies of the discard, which allows a pon.
		 */
		private final boolean ponFrag(){
			boolean ponOK=false;
			for(int i=0;i< tehai.length-nakiKaisu*3-2;i++){
				 if(tehai[i]== sutehai &&
				tehai[i]==tehai[i+1]){
					ponOK=true;
					break;
				}
			}
			return ponOK;
		}
		/**
		 * kind 3 is a pon, 4 a closed kan and 5 an open or added kan. It removes up to kind copies
		 * of hai and stops early only when that many are found. For a pon or an open kan, where
		 * the claimed tile is not in hand, it removes the two or three copies that are there.
		 */
		private final void doPonKan(int mentuSyurui, int mentuNumber,int hai){
			ippatukesi();
			// A new meld slot is used unless this upgrades an existing pon of the same tile, as an
			// added kan does.
			if(nakiMentu[mentuNumber][0]!=hai)nakiKaisu++;
			nakiMentu[mentuNumber][0]= hai;
			nakiMentu[mentuNumber][1]= mentuSyurui;
			// A closed kan keeps the hand closed.
			if(mentuSyurui!=4)naki=true;
			
			
			
			
			
			int temp=0;
			for(int i=0;i<tehai.length;i++){
				if(tehai[i]== hai){
					tehai[i]=34;
					temp++;
				}
				if(temp==mentuSyurui)break;
				
			}
			ripai(tehai);
			// Any kan lowers haitei by one and draws a replacement tile into the new draw slot.
			// kankaisu rises only at the next turn, so successive kans read yama[131], yama[132],
			// and so on.
			if(mentuSyurui!=3){
				haitei--;
				rinsyan=true;
				tehai[tehai.length-nakiKaisu*3-1]=yama[kankaisu +131];
			}
			
			
			
		}
		/**
		 * Called by the activity once the voice pool is loaded.
		 */
		final void setVoice(SoundPool voiceSoundPool,int[] characterVoiceID){
			this.voiceSoundPool=voiceSoundPool;
			this.characterVoiceID=characterVoiceID;
			
		}

		/**
		 * Shows the dora indicators on the win screen; ura indicators are shown only when the
		 * winner is in riichi.
		 */
		private final void showDoraImageViewA(){
            handler.post(new Runnable(){
				public void run(){
                    for(int i = 0; i< kankaisu +1; i++){
						imageViewDoraA[i].setLayoutParams(new LinearLayout.LayoutParams(MY_KAWA_WIDTH,MY_KAWA_HEIGHT));
                        imageViewDoraA[i].setImageBitmap(haiBmp[(dorahenkan(dora[i][0]))]);
					}
				}
			});

            // Ura indicators count only for a riichi hand, as in doraCount.
            if(riti)
            handler.post(new Runnable(){
                public void run() {
                    for (int i = 0; i < kankaisu + 1; i++) {
                        imageViewUraDoraA[i].setLayoutParams(new LinearLayout.LayoutParams(MY_KAWA_WIDTH, MY_KAWA_HEIGHT));
                        imageViewUraDoraA[i].setImageBitmap(haiBmp[(dorahenkan(dora[i][1]))]);
                    }
                }
            });



		}
		
		/**
		 * Plays only when running, with sound on, not paused and with a voice pool loaded.
		 */
		private final void playVO(int id){
			if(!stopRunning)
			if(soundOn)
			if(!sleepRunning)
			if(voiceSoundPool !=null)
			voiceSoundPool.play(characterVoiceID[id],VOLUME,VOLUME,1,0,1);
		}
		
		
		/**
		 * Stores the seat's views and posts their scaling setup. Other seats' hands use the
		 * CPU-size matrix.
		 */
		private final void setImageView(ImageView[] tehaiImageView,ImageView[] kawaImageView,ImageView[][] nakiImageView, ImageView faceImageView){
			this.tehaiImageView=tehaiImageView;
			this.kawaImageView=kawaImageView;
			this.nakiImageView=nakiImageView;
			this.faceImageView=faceImageView;

			
			if(!you)
				handler.post(new Runnable() {
					public void run()
					{for(int i=0;i<Player.this.tehaiImageView.length;i++){
						Player.this.tehaiImageView[i].setScaleType(ImageView.ScaleType.MATRIX);
						Player.this.tehaiImageView[i].setImageMatrix(cpuTehaiMatrix);
					}}
				});
			else handler.post(new Runnable() {
				public void run()
				{
				for(int i=0;i<Player.this.tehaiImageView.length;i++){
                    Player.this.tehaiImageView[i].setScaleType(ImageView.ScaleType.MATRIX);
                    Player.this.tehaiImageView[i].setImageMatrix(myTehaiMatrix);
				}}
			});
            handler.post(new Runnable() {
				public void run()
				{for(int i=0;i<Player.this.kawaImageView.length;i++){
                    Player.this.kawaImageView[i].setScaleType(ImageView.ScaleType.MATRIX);
				}}
			});
            handler.post(new Runnable() {
				public void run()
				{for(int i=0;i<Player.this.nakiImageView.length;i++)
					for(int j=0;j<Player.this.nakiImageView[i].length;j++){
                        Player.this.nakiImageView[i][j].setScaleType(ImageView.ScaleType.MATRIX);
					}}
			});


		}
		final void setTehaiImageView(ImageView[] tehaiImageView){
            this.tehaiImageView =tehaiImageView;
		}

		private final void setTextView(TextView[] textViews){
            this.infoTextViews = textViews;
		}
		/**
		 * Posts the current infoStrs; later changes need another call.
		 */
		private final void setInfoTextView(){
			handler.post(new Runnable() {
				public void run()
				{for(int i = 0; i< infoTextViews.length; i++){
                    infoTextViews[i].setText(infoStrs[i]);
				}}
			});
		}
		/**
		 * Highlights this seat's name in yellow and resets the others to white.
		 */
		private final void setInfoTextColor(){
			handler.post(new Runnable() {
				public void run()
				{for(int i=0;i<player.length;i++){
                    player[i].infoTextViews[0].setTextColor(Color.WHITE);
				}

                    infoTextViews[0].setTextColor(Color.YELLOW);}
			});
		}
		

		/**
		 * Turns the declaring discard's slot sideways.
		 */
		private final void setRitiMatrix(final int index){
			handler.post(new Runnable() {
				public void run()
				{
				if(!you)kawaImageView[index].setImageMatrix(cpuKawaYokoMatrix);	
				else kawaImageView[index].setImageMatrix(myKawaYokoMatrix);	
				}
			});
		}
		/**
		 * Greys the newest discard of this seat; it is used on the discarder when its tile is
		 * claimed.
		 */
		private final void nakiColor(){
			handler.post(new Runnable() {
				public void run()
				{
					kawaImageView[dahaiKaisu -1].setColorFilter(Color.argb(127, 127, 127, 127), PorterDuff.Mode.SRC_ATOP);
				}
			});
		}

			//捨て牌演出用クラス
			private final class TedasiThread extends Thread {
				/**
				 * Redraws the sorted hand 400 ms after a discard, so the gap stays visible
				 * briefly.
				 */
				public final void run() {
					waiter(400);
					showTehaiImageView();
				}
			}
			
			/**
			 * Tints the newest discard red when it is ronned.
			 */
			private final void atariColor() {
				handler.post(new Runnable() {
					public final void run() {
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(127, 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			/**
			 * Tints the newest discard blue while YOU decides whether to call it.
			 */
			private final void setThinkColor() {
				handler.post(new Runnable() {
					public final void run() {
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(127, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			/**
			 * A transparent filter removes any earlier tint.
			 */
			private final void setUndoColor() {
				handler.post(new Runnable() {
					public final void run() {
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			/**
			 * Blanks every hand slot and resets its size for a new hand.
			 */
			private final void clearTehaiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<tehaiImageView.length; i++) {
								tehaiImageView[i].setImageBitmap(null);
								tehaiImageView[i].setLayoutParams(layoutParamsMyTehai);
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<tehaiImageView.length; i++) {
								tehaiImageView[i].setImageBitmap(null);
								tehaiImageView[i].setLayoutParams(layoutParamsCpuTehai);
							}
						}
					});
				}
			}
			
			/**
			 * YOU, and all seats in openmode, show every tile face up. Other seats show backs for
			 * the concealed part; an empty draw slot is hidden and the call slots have zero width.
			 * The call row is redrawn every time.
			 */
			private final void showTehaiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							int i;
							
							for (i=0; i<tehai.length; i++) tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
							for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_TEHAI_HEIGHT));
						}
					});
				} else {
					if (openmode) {
						handler.post(new Runnable() {
							public final void run() {
								int i;
								
								for (i=0; i<tehai.length; i++) tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
								for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_TEHAI_HEIGHT));
							}
						});
					} else {
						handler.post(new Runnable() {
							public final void run() {
								int i;

								// Index 35 is the face-down image.
								for (i=0; i<tehai.length-nakiKaisu*3-1; i++) tehaiImageView[i].setImageBitmap(haiBmp[35]);
								// An empty draw slot keeps no image, so the hand looks one tile
								// shorter between turns.
								if (tehai[tehai.length-nakiKaisu*3-1] == 34) {
									tehaiImageView[tehai.length-nakiKaisu*3-1].setImageBitmap(null);
								} else {
									tehaiImageView[tehai.length-nakiKaisu*3-1].setLayoutParams(layoutParamsCpuTehai);
									tehaiImageView[tehai.length-nakiKaisu*3-1].setImageBitmap(haiBmp[35]);
								}
								// Call slots get zero width; the called tiles are drawn in the
								// call row.
								for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) {
									tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
									tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_TEHAI_HEIGHT));
								}
							}
						});
					}
				}

				showNakiImageView();
			}
			
			/**
			 * tedasi is true when the discarded tile was also among the concealed tiles outside
			 * the draw slot. A riichi seat after its declaring turn always counts as discarding
			 * the drawn tile. The first copy of sutehai is removed, and a hidden hand blanks its
			 * middle tile before TedasiThread redraws it sorted.
			 */
			private final void showTedasiTehaiImageView() {
				boolean tedasi = false;
				int i;
				
				for (i=0; i<tehai.length-nakiKaisu*3-1; i++) {
					if (tehai[i] == sutehai && (!riti || ippatu)) {
						tedasi = true;
						break;
					}
				}
				// Removes exactly one copy; ripai moves the blank to the end afterwards.
				for (i=0; i<tehai.length; i++) {
					if (tehai[i] == sutehai) {
						tehai[i] = 34;
						break;
					}
				}
				
				if (openmode) {
					showTehaiImageView();
				} else {
					if (you) {
						showTehaiImageView();
					} else {
						if (tedasi) {
							handler.post(new Runnable() {
								public final void run() {
									// Blanks the middle slot of a hidden hand.
									tehaiImageView[(tehai.length-nakiKaisu*3-1)/2].setImageBitmap(null);
								}
							});
						} else {
							showTehaiImageView();
						}
					}
				}
				
				//理牌～演出
				ripai(tehai);
				// The sort happens before the delayed redraw, so the redraw shows the sorted hand.
				new TedasiThread().start();
			}
			
			/**
			 * Each call gets three slots, or four for kan kinds above 5, then its images. A chi
			 * shows the claimed tile first and sideways; a closed kan shows backs in the middle.
			 */
			private final void showNakiImageView() {
				handler.post(new Runnable() {
					public final void run() {
						int i, j;
						
						for (i=0; i<nakiKaisu; i++) {
							//セットアップ
							if (nakiOutput[i][1] < 10) {
								// Kinds 10 and above (added kans) keep whatever sizes setNakiYoko
								// gives them.
								if (you) {
									for (j=0; j<nakiImageView[i].length-1; j++) nakiImageView[i][j].setLayoutParams(layoutParamsMyNaki);
									if (nakiOutput[i][1] > 5) nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
								} else {
									for (j=0; j<nakiImageView[i].length-1; j++) nakiImageView[i][j].setLayoutParams(layoutParamsCpuNaki);
									if (nakiOutput[i][1] > 5) nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
								}
							}
						
						
							//ナキ時描画
							if (nakiOutput[i][1] == 0) {  //チー系
								// Pattern 0: the claimed tile is t+2, so it comes first, followed
								// by t and t+1.
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
								nakiImageView[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								nakiImageView[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
							} else if (nakiOutput[i][1] == 1) {
								// Pattern 1: the claimed tile is t+1.
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
								nakiImageView[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								nakiImageView[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
							} else if (nakiOutput[i][1] == 2) {
								// Pattern 2: the claimed tile is t, the run's lowest.
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<3; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]+j]);
							} else if (nakiOutput[i][1] < 6) {  //ポン系
								// Pon kinds 3 to 5: three copies of one tile.
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<3; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							} else if (nakiOutput[i][1] == 6) {
								// Closed kan: the two middle tiles face down.
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								nakiImageView[i][1].setImageBitmap(haiBmp[35]);
								nakiImageView[i][2].setImageBitmap(haiBmp[35]);
								nakiImageView[i][3].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							} else if (nakiOutput[i][1] < 13) {  //カン系
								// Open and added kan kinds: four copies.
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<4; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							}
						}
					}
				});
			}
			
			/**
			 * Chooses which slot of call i lies sideways for its display kind, using the seat-size
			 * matrix that matches this seat.
			 */
			private final void setNakiYoko(int nakiOutput, int i) {
				// A chi's first slot; a pon turns slot 0, 1 or 2; an open kan turns slot 0, 2 or
				// 3; added kans 10 to 12 adjust several slots.
				switch (nakiOutput) {
				case 0: case 1: case 2:
					if (you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 3:
					if (you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 4:
					if (you) {
						nakiImageView[i][1].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][1].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][1].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][1].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 5:
					if (you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 7:
					if (!you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				case 8:
					if (!you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				case 9:
					if (!you) {
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][3].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][3].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				case 10:
					if (!you) {
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][3].setImageMatrix(cpuNakiMatrix);
					} else {
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][3].setImageMatrix(myNakiMatrix);
					}
					break;
				case 11:
					if (!you) {
						nakiImageView[i][1].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][1].setImageMatrix(cpuNakiMatrix);
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][3].setImageMatrix(cpuNakiMatrix);
					} else {
						nakiImageView[i][1].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][1].setImageMatrix(myNakiMatrix);
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][3].setImageMatrix(myNakiMatrix);
					}
					break;
				case 12:
					if (!you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][2].setImageMatrix(cpuNakiMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][3].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][2].setImageMatrix(myNakiMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][3].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				default:
					break;
				}
			}
			
			/**
			 * Blanks all call slots and resets their matrix and size.
			 */
			private final void clearNakiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<nakiImageView.length; i++) {
								for (int j=0; j<nakiImageView[i].length; j++) {
									nakiImageView[i][j].setImageMatrix(myNakiMatrix);
									nakiImageView[i][j].setImageBitmap(null);
									nakiImageView[i][j].setLayoutParams(new LinearLayout.LayoutParams(0, MY_NAKI_HEIGHT));
								}
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<nakiImageView.length; i++) {
								for (int j=0; j<nakiImageView[i].length; j++) {
									nakiImageView[i][j].setImageMatrix(cpuNakiMatrix);
									nakiImageView[i][j].setImageBitmap(null);
									nakiImageView[i][j].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_NAKI_HEIGHT));
								}
							}
						}
					});
				}
			}
			
			/**
			 * Clears every discard slot, including its tint, for a new hand.
			 */
			private final void clearKawaImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<kawaImageView.length; i++) {
								kawaImageView[i].setImageMatrix(myKawaMatrix);
								kawaImageView[i].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
								kawaImageView[i].setImageBitmap(null);
								kawaImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<kawaImageView.length; i++) {
								kawaImageView[i].setImageMatrix(myKawaMatrix);
								kawaImageView[i].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
								kawaImageView[i].setImageBitmap(null);
								kawaImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_KAWA_HEIGHT));
							}
						}
					});
				}
			}
			
			/**
			 * The declaring riichi discard is drawn sideways. ippatu is true only on that discard
			 * of this seat, because processDahaiOtherSelect clears it on the seat's next turn.
			 */
			private final void showKawaImageView() {
				if (you) {
					// A strong discard changes only the sound.
					if (kyouda) {
						playSE(Constant.SE_KYOUDA);
						// Clearing kyouda here means the next discard plays SE_DAHAI unless kyouda
						// is set again.
						kyouda = false; //一応
					} else {
						playSE(Constant.SE_DAHAI);
					}
					
					handler.post(new Runnable() {
						public final void run() {
							if (!ippatu) kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsMyKawa);
							else kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsMyKawaYoko);
							
							kawaImageView[dahaiKaisu-1].setImageBitmap(haiBmp[kawa[dahaiKaisu-1]]);
						}
					});
				} else {
					if (kyouda) {
						playSE(Constant.SE_KYOUDA);
						kyouda = false; //一応
					} else {
						playSE(Constant.SE_DAHAI);
					}
					
					handler.post(new Runnable() {
						public final void run() {
							if (!ippatu) kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsCpuKawa);
							else kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsCpuKawaYoko);
							
							kawaImageView[dahaiKaisu-1].setImageBitmap(haiBmp[kawa[dahaiKaisu-1]]);
						}
					});
				}
			}

		/**
		 * Hand analyser. reuse() breaks the hand into melds with several greedy orders. It records
		 * tenpai, nine terminals, a suggested discard, and through kariKeisan the best yaku, fu
		 * and base points of any complete split.
		 */
		private final class Agari {
			private int maxMentuNumber;
            /**
             * [　0　]：面子に入る牌　<br>
             * [　1　]：0-順子　2-暗刻　3-明刻　4-暗槓　5-明槓
             */
			private int mentu[][] = new int[4][2], mentuNumber=0, atama, atari; //◇　面子の種類と牌・頭・当牌
			/**
			 * Each flag is reset by reuse before a new analysis.
			 */
			private boolean tenpai, yakuAri, tehai12346789, kyusyukyuhai, kokusiNerai, kokusiAgari, titoiNerai, titoiAgari; //◇　テンパイ・役アリ・九種九牌・国士狙い・国士・七対狙い・七対
            /**
             * [　0　]：両面待ち　<br>
             * [　1　]：双ポン待ち<br>
             * [　2　]：嵌張待ち<br>
             * [　3　]：辺張待ち<br>
             * [　4　]：単騎待ち
             */
			private boolean[] matistyle = new boolean[5]; //◇　待ちの形
			/**
			 * yakumansu is the weighted count of yakuman found.
			 */
			private int yakumansu; private boolean yakuman[] = new boolean[16];
			/**
			 * The final_ fields keep the split with the highest base points.
			 */
			private int final_kihonten=0, final_hu=0, final_fan=0, dorasu=0, yakuhaisu=0;
			private boolean final_yaku[] = new boolean[26], yaku[] = new boolean[26];

            private boolean ron; // 他家からロンってたら
			/**
			 * kiruhai[0] is the tehai index of the suggested discard and kiruhai[1] its tile; 100
			 * means none.
			 */
			private int kiruhai[] = new int[2];
			/**
			 * Keeps the real hand while tehai is temporarily swapped during the 1-2-3-4 and
			 * 6-7-8-9 search.
			 */
			private int copy_2[] = new int[14];  // 12346789手牌判別用

            /**
             * Several greedy orders are tried because one order can miss a valid split. The orders
             * are: every pair as head with runs before triplets and the reverse; both with no
             * head; the same again with runs found from the right; and a special 1-2-3-4/6-7-8-9
             * case. Any order that uses up all tiles is scored.
             */
            private final void reuse(boolean ron) {
                for (int i = 0; i < yaku.length; i++) {
                    final_yaku[i] = yaku[i] = false;
                }
                for (int i = 0; i < yakuman.length; i++) {
                    yakuman[i] = false;
                }
                for (int i = 0; i < matistyle.length; i++) {
                    matistyle[i] = false;
                }
                atama = 100;
                final_kihonten = 0;
                final_hu = 0;
                final_fan = 0;
                // atari is the tile in the draw slot: the drawn tile, or the discard placed there
                // by QuestionThread.
                atari = tehai[tehai.length - 1 - nakiKaisu * 3];
                this.ron = ron;
                dorasu = yakuhaisu = yakumansu = 0;
                kokusiAgari = titoiAgari = tenpai = kokusiNerai = titoiNerai = kyusyukyuhai = false;

                maxMentuNumber = 0;
                kiruhai[0] = kiruhai[1] = 100;
                yakuAri = false;
                tehai12346789 = false;
                copyAndRipai();
                for (int i = 0; i < mentu.length; i++) {
                    mentu[i][0] = nakiMentu[i][0];
                    mentu[i][1] = nakiMentu[i][1];
                }
                mentuNumber = nakiKaisu;

                // Kokushi check. Duplicates are blanked, then every terminal or honor is counted
                // and blanked. yaotyusu is the number of distinct terminal and honor kinds, and
                // copy[0] is 34 when nothing else is left.
                if (nakiKaisu == 0) { // 国士無双確認
                    for (int i = 0; i < copy.length - 1; i++) { // 重複する牌を除く
                        if (copy[i] == copy[i + 1])
                            copy[i] = 34;
                    }
                    ripai(copy);
                    int yaotyusu = 0;
                    for (int i = 0; i < copy.length; i++) {
                        if (yaotyuhai(copy[i])) {
                            yaotyusu++;
                            copy[i] = 34;
                        }
                    }
                    ripai(copy);

                    // Nine or more distinct kinds during the first go-round allow the
                    // nine-terminals abort.
                    if (yaotyusu > 8 && haipai) kyusyukyuhai = true;

                    // More than seven kinds means aiming for kokushi, which changes the discard
                    // suggestion.
                    if (yaotyusu > 7) kokusiNerai = true;
                    // 12 kinds with only one other tile, or 13 kinds with one tile left over, is
                    // tenpai.
                    if ((yaotyusu == 12 && copy[1] == 34) || (yaotyusu == 13 && copy[0] != 34))
                        tenpai = true;
                    // All 13 kinds with nothing left over is a complete kokushi.
                    if (yaotyusu == 13 && copy[0] == 34) {
                        kokusiAgari = true;
                        kariKeisan();
                    }
                    copyAndRipai();
                }
                // Seven pairs, only when titoituCheck finds no four-of-a-kind and at most one
                // triplet.
                if (nakiKaisu == 0 && titoituCheck()) {
                    // 七対子確認
                    for (int i = 0; i < copy.length - 1; i++) {
                        // Each pair found is blanked.
                        if (copy[i] == copy[i + 1]) {
                            copy[i] = copy[i + 1] = 34;
                        }
                    }
                    ripai(copy);
                    // Blanks sort to the end. copy[4] being 34 means ten blanks, five pairs, so
                    // seven pairs is worth aiming for. copy[2] being 34 means six pairs, tenpai.
                    // copy[0] being 34 means all seven pairs, a complete hand.
                    if (copy[4] == 34) titoiNerai = true;

                    if (copy[2] == 34) {
                        kokusiNerai = false;
                        tenpai = true;
                    }
                    if (copy[0] == 34) {
                        titoiAgari = true;
                        kariKeisan();
                    }
                    copyAndRipai();
                }
                // First order: each pair as head, then runs, then triplets.
                for (int i = 0; i < copy.length - 1; i++) {
                    if (jantou(i)) {
                        mentuNumber = nakiKaisu;
                        while (!stopRunning && juntu()) { // 順子集まり
                            mentuNumber++;
                        }
                        while (!stopRunning && koutu()) { // 刻子集まり
                            mentuNumber++;
                        }
                        // All tiles used means a complete hand; it is scored as melds, not as
                        // seven pairs.
                        if (copy[0] == 34) {
                            titoiAgari = false;
                            kariKeisan();
                        }
                        // The discard suggestion is taken before the taatsu are removed.
                        sutehaiKettei();
                        while (!stopRunning && tatu()) {
                        } // 塔子集め
                        // Three melds, a head and one taatsu leave a single tile, so the hand is
                        // one tile from complete.
                        if (mentuNumber == 3 && copy[1] == 34) {
                            titoiNerai = false;
                            tenpai = true;
                        }
                        sutehaiKettei();
                        copyAndRipai();
                    }
                }
                // Same as above with triplets before runs.
                for (int i = 0; i < copy.length - 1; i++) {
                    if (jantou(i)) {
                        mentuNumber = nakiKaisu;
                        while (!stopRunning && koutu()) { // 刻子集まり
                            mentuNumber++;
                        }
                        while (!stopRunning && juntu()) { // 順子集まり
                            mentuNumber++;
                        }
                        if (copy[0] == 34) {
                            titoiAgari = false;
                            kariKeisan();
                        }
                        sutehaiKettei();

                        while (!stopRunning && tatu()) {
                        } // 塔子集め
                        if (mentuNumber == 3 && copy[1] == 34) {
                            titoiNerai = false;
                            tenpai = true;
                        }
                        sutehaiKettei();
                        copyAndRipai();
                    }
                }
                // With no head taken, four melds leave two tiles, which is a single-wait tenpai.
                mentuNumber = nakiKaisu;
                while (!stopRunning && juntu()) // 順子集まり
                    mentuNumber++;
                while (!stopRunning && koutu()) { // 刻子集まり
                    mentuNumber++;
                }
                if (mentuNumber == 4) {
                    titoiNerai = false;
                    tenpai = true;
                }
                sutehaiKettei();
                while (!stopRunning && tatu()) {
                } // 塔子集め
                sutehaiKettei();
                copyAndRipai();

                // Headless, triplets first.
                mentuNumber = nakiKaisu;
                while (!stopRunning && koutu()) { // 刻子集まり
                    mentuNumber++;
                }
                while (!stopRunning && juntu()) // 順子集まり
                    mentuNumber++;
                if (mentuNumber == 4) {
                    titoiNerai = false;
                    tenpai = true;
                }
                sutehaiKettei();
                while (!stopRunning && tatu()) {
                } // 塔子集め
                sutehaiKettei();
                copyAndRipai();

                // Repeats the pair-first searches using juntuRight, which builds runs from the
                // highest tile down.
                for (int i = 0; i < copy.length - 1; i++) { // 雀頭探し
                    if (jantou(i)) {
                        mentuNumber = nakiKaisu;
                        while (!stopRunning && juntuRight()) { // 順子集まり
                            mentuNumber++;
                        }
                        while (!stopRunning && koutu()) { // 刻子集まり
                            mentuNumber++;
                        }
                        if (copy[0] == 34) {
                            titoiAgari = false;
                            kariKeisan();
                        }
                        sutehaiKettei();
                        while (!stopRunning && tatu()) { ;
                        } // 塔子集め
                        if (mentuNumber == 3 && copy[1] == 34) {
                            titoiNerai = false;
                            tenpai = true;
                        }
                        sutehaiKettei();
                        copyAndRipai();
                    }
                }
                // Pair first, triplets before right-hand runs.
                for (int i = 0; i < copy.length - 1; i++) {
                    if (jantou(i)) {
                        mentuNumber = nakiKaisu;
                        while (!stopRunning && koutu()) { // 刻子集まり
                            mentuNumber++;
                        }
                        while (!stopRunning && juntuRight()) { // 順子集まり
                            mentuNumber++;
                        }
                        if (copy[0] == 34) {
                            titoiAgari = false;
                            kariKeisan();
                        }
                        sutehaiKettei();

                        while (!stopRunning && tatu()) { ; } // 塔子集め
                        
                        if (mentuNumber == 3 && copy[1] == 34) {
                            titoiNerai = false;
                            tenpai = true;
                        }
                        sutehaiKettei();
                        copyAndRipai();
                    }
                }
                // Headless, right-hand runs first.
                mentuNumber = nakiKaisu;
                while (!stopRunning && juntuRight()) // 順子集まり
                    mentuNumber++;
                while (!stopRunning && koutu()) mentuNumber++; // 刻子集まり

                if (mentuNumber == 4) {
                    titoiNerai = false;
                    tenpai = true;
                }
                sutehaiKettei();
                while (!stopRunning && tatu()) { ; } // 塔子集め
                sutehaiKettei();
                copyAndRipai();

                // Headless, triplets first, then right-hand runs.
                mentuNumber = nakiKaisu;
                while (!stopRunning && koutu()) mentuNumber++; // 刻子集まり
                while (!stopRunning && juntuRight()) mentuNumber++; // 順子集まり

                if (mentuNumber == 4) {
                    titoiNerai = false;
                    tenpai = true;
                }
                sutehaiKettei();
                while (!stopRunning && tatu()) { ; } // 塔子集め
                sutehaiKettei();
                copyAndRipai();
                // 一二三四・六七八九（五を含まない）の形を探す
                int ichi = 0;
                // Looks for 1-2-3-4 and 6-7-8-9 of one suit with no 5. Those eight tiles are set
                // aside, runs starting at 1 and at 7 are recorded, and the remaining tiles are
                // analysed.
                for (int i = 0; i < copy.length - 7; i++) {
                    if ((copy[i] % 9) == 0 && copy[i] < 27) {
                        ichi = copy[i];
                        copy[i] = 34;
                        for (int j = 1; j < 9; j++) {
                            int k = i + 1;
                            while (k < copy.length && copy[k] != (ichi + j))
                                k++;
                            // For the 5 (j = 4) the search stops if the tile is present; for every
                            // other step it stops if the tile is missing.
                            if (j == 4) {
                                if (k < copy.length) // 五があれば打ち切り
                                    break;
                            } else {
                                if (k == copy.length)
                                    break;
                                copy[k] = 34;
                                if (j == 8) {
                                    tehai12346789 = true;
                                    break;
                                }
                            }
                        }
                        // On failure copy is restored; on success i is pushed past the end to
                        // leave the loop.
                        if (!tehai12346789)
                            copyAndRipai();
                        else
                            i = copy.length;
                    }
                }
                // tehai is temporarily replaced by the reduced copy so that copyAndRipai keeps
                // restoring that reduced hand.
                if (tehai12346789) {
                    for (int i = 0; i < tehai.length; i++) {
                        copy_2[i] = tehai[i];
                        tehai[i] = copy[i];
                    }
                    ripai(copy);
                    // Two runs are already fixed, so each pair then completes the split with two
                    // more melds.
                    for (int i = 0; i < copy.length - 1; i++) {
                        if (jantou(i)) {
                            mentuNumber = nakiKaisu;
                            mentu[mentuNumber][0] = ichi;
                            mentu[mentuNumber][1] = 0;
                            mentuNumber++;
                            mentu[mentuNumber][0] = ichi + 6;
                            mentu[mentuNumber][1] = 0;
                            mentuNumber++;
                            while (!stopRunning && juntu()) { // 順子集まり
                                mentuNumber++;
                            }
                            while (!stopRunning && koutu()) { // 刻子集まり
                                mentuNumber++;
                            }
                            while (!stopRunning && tatu()) { ; } // 塔子集め
                            if (mentuNumber == 3 && copy[1] == 34) {
                                titoiNerai = false;
                                tenpai = true;
                            }
                            sutehaiKettei();
                            copyAndRipai();
                        }
                    }
                    // The real hand is restored.
                    for (int i = 0; i < tehai.length; i++) {
                        tehai[i] = copy_2[i];
                    }
                }
                // Kokushi discard: the first duplicate, overridden by the first tile that is
                // neither terminal nor honor.
                if (kokusiNerai) {
                    for (int i = 0; i < copy.length - 1; i++) { // 雀頭探し
                        if (copy[i] == copy[i + 1]) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                    for (int i = 0; i < copy.length; i++) {
                        if (!yaotyuhai(copy[i])) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                } else if (titoiNerai) {
                    // Seven-pairs discard: scanning pairs from the right, the first unpaired tile,
                    // overridden by any third copy.
                    for (int i = copy.length - 1; i > 0; i--, i--) {
                        if (copy[i] != copy[i - 1]) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                    for (int i = 0; i < copy.length - 2; i++) {
                        if (copy[i] == copy[i + 1] && copy[i] == copy[i + 2]) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                }
                // kiruhai[0] becomes the first tehai slot holding that tile.
                for (int i = 0; i < tehai.length; i++) {
                    if (tehai[i] == kiruhai[1]) {
                        kiruhai[0] = i;
                        break;
                    }
                }
                // yakuAri only means that some split scored above zero.
                if (final_kihonten > 0) {
                    yakuAri = true;
                } else {
                    yakuAri = false;
                }
            }

            /**
             * Fails on any four-of-a-kind or on two or more triplets, which cannot be seven
             * distinct pairs.
             */
            private final boolean titoituCheck() { // 枚数チェック
                copyAndRipai();
                for (int i = 0; i < copy.length - 3; i++) {
                    if (copy[i] == copy[i + 1] && copy[i] == copy[i + 2] && copy[i] == copy[i + 3] && copy[i] != 34) {
                        return false;
                    }
                }
                int ankosu = 0;
                for (int i = 0; i < copy.length - 2; i++) {
                    if (copy[i] == copy[i + 1] && copy[i] == copy[i + 2] && copy[i] != 34) {
                        ankosu++;
                    }
                }
                if (ankosu >= 2) {
                    return false;
                }
                return true;
            }
            /**
             * A split with more melds than before resets the choice. Among splits at least as
             * good, the highest remaining tile is taken, preferring the smallest index.
             */
            private final void sutehaiKettei() {
                int i;
                if (mentuNumber > maxMentuNumber) {
                    kiruhai[0] = 100;
                }
                if (mentuNumber >= maxMentuNumber) {
                    maxMentuNumber = mentuNumber;
                    for (i = copy.length - 1; i >= 0; i--) {
                        if (copy[i] != 34) {
                            if (i < kiruhai[0]) { // 切る牌順の決定
                                kiruhai[0] = i;
                                kiruhai[1] = copy[i];
                            }
                            break;
                        }
                    }
                }
            }

            /**
             * Takes a pair at i and i+1 as the head, blanks it and re-sorts.
             */
            private final boolean jantou(int i) {
                if (copy[i] == copy[i + 1] && copy[i] != 34) {
                    atama = copy[i];
                    copy[i] = copy[i + 1] = 34; // 34 は使用済みの印
                    ripai(copy);
                    return true;
                }
                return false;
            }

            /**
             * Takes the first triplet as kind 2 (closed).
             */
            private final boolean koutu() {
                for (int i = 0; i < copy.length - 2; i++) {
                    if (copy[i] == copy[i + 1] && copy[i] == copy[i + 2] && copy[i] != 34) {
                        mentu[mentuNumber][0] = copy[i];
                        mentu[mentuNumber][1] = 2;
                        copy[i] = copy[i + 1] = copy[i + 2] = 34;
                        ripai(copy);
                        return true;
                    }
                }
                return false;
            }
            /**
             * Finds the first run from the left. Repeats of the start and the middle tile are
             * skipped, so 3,3,4,4,5 takes one 3, one 4 and the 5. canStartJuntu excludes 8s, 9s
             * and honors.
             */
            private final boolean juntu() {
                for (int i = 0; i < copy.length - 2; i++) {
                    if (canStartJuntu(copy[i])) {
                        // If skipping repeats reaches the end, no run is possible from here.
                        while (!stopRunning && copy[i] == copy[i + 1]) {
                            if (i + 1 == copy.length - 2) return false;
                            i++;
                        }
                        int j = i + 1;
                        if (copy[j] == (copy[i] + 1)) {
                            while (!stopRunning && copy[j] == copy[j + 1]) {
                                if (j + 1 == copy.length - 1) return false;
                                j++;
                            }
                            // The third tile must follow the middle tile's last copy.
                            if (copy[j + 1] == (copy[j] + 1)) {
                                mentu[mentuNumber][0] = copy[i];
                                mentu[mentuNumber][1] = 0;
                                copy[i] = copy[j] = copy[j + 1] = 34;
                                ripai(copy);
                                return true;
                            } else
                                continue;
                        } else
                            continue;
                    }
                }
                return false;
            }

            /**
             * The mirror of juntu, scanning from the highest tile down; the run is recorded by its
             * lowest tile.
             */
            private final boolean juntuRight() {
                for (int i = copy.length - 1; i >= 2; i--) {
                    if (canEndJuntu(copy[i])) {
                        while (!stopRunning && copy[i - 1] == copy[i]) {
                            if (i - 1 == 1) return false;
                            i--;
                        }
                        int j = i - 1;
                        if (copy[j] == (copy[i] - 1)) {
                            while (!stopRunning && copy[j - 1] == copy[j]) {
                                if (j - 1 == 0) return false;
                                j--;
                            }
                            if (copy[j - 1] == (copy[j] - 1)) {
                                mentu[mentuNumber][0] = copy[j - 1];
                                mentu[mentuNumber][1] = 0;
                                copy[i] = copy[j] = copy[j - 1] = 34;
                                ripai(copy);
                                return true;
                            } else
                                continue;
                        } else
                            continue;
                    }
                }
                return false;
            }

            /**
             * Removes the first partial meld, a taatsu, found in sorted order: a two-sided pair, a
             * gap pair, a pair of equal tiles, or an edge pair of 1-2 or 8-9.
             */
            private final boolean tatu() {
                for (int i = 0; i < copy.length - 1; i++) {
                    if ((copy[i] + 1 == copy[i + 1] && (copy[i] % 9) > 0 && (copy[i] % 9) < 7 && copy[i] < 25)
                            || (copy[i] + 2 == copy[i + 1] && (copy[i] % 9) < 7 && copy[i] < 25)
                            || (copy[i] == copy[i + 1] && copy[i] < 34)
                            || (copy[i] + 1 == copy[i + 1] && ((copy[i] % 9) == 0 || (copy[i] % 9) == 7) && copy[i] < 26)) {
                        copy[i] = copy[i + 1] = 34;
                        ripai(copy);
                        return true;
                    }
                }
                return false;
            }

            /**
             * Scores the current split. Yakuman override everything; otherwise fan comes from the
             * general yaku plus the seven-pairs or meld yaku, fu is 25 for seven pairs or comes
             * from huKeisan, and base points are computed only when at least one yaku fan exists,
             * so dora alone never scores.
             */
            private final void kariKeisan() {
                copyAndRipai();
                matihantei(); // 和了牌のときに有利になる待ちを出す
                dorasu = 0;
                doraCount();
                yakumansu = 0;
                yakumanCheck();
                int kihonten, i, hu, fan;

                // Each yakuman counts 8000 base points; the weights come from yakumanCheck.
                if (yakumansu > 0) {
                    final_kihonten = 8000 * yakumansu;
                } else {
                    for (i = 0; i < yaku.length; i++) {
                        yaku[i] = false;
                    }
                    fan = 0;
                    fan += fanKyotu();
                    if (titoiAgari) {
                        fan += fanTitoitu();
                    } else {
                        fan += fanMentu();
                    }
                    if (titoiAgari) {
                        hu = 25;
                    } else {
                        hu = huKeisan();
                    }
                    kihonten = 0;
                    if (fan > 0) {
                        kihonten = kihontenKeisan(hu, fan + dorasu);
                    }
                    // Only a higher total replaces the kept result, so the first of equal splits
                    // wins.
                    if (kihonten > final_kihonten) {
                        final_kihonten = kihonten;
                        final_hu = hu;
                        final_fan = fan + dorasu;
                        for (i = 0; i < yaku.length; i++) {
                            final_yaku[i] = yaku[i];
                        }
                    }
                }
            }

            /**
             * Works out the wait shape from atari. A triplet means shanpon. The middle of a run
             * means kanchan. A 7 starting 7-8-9, or a 3 ending 1-2-3, means an edge wait. Any
             * other end of a run means two-sided. The head means single. Several flags can be true
             * at once.
             */
            private final void matihantei() { // 待ち牌が3つ以上含まれる場合は待ちの判別ができない
                for (int i = 0; i < mentu.length; i++) {
                    if (mentu[i][1] == 2) { // 刻子検索
                        if (mentu[i][0] == atari) {
                            matistyle[1] = true;
                        }
                    } else if (mentu[i][1] == 0) { // 順子検索
                        if (mentu[i][0] + 1 == atari) {
                            matistyle[2] = true;
                        } else if ((mentu[i][0] == atari && atari % 9 == 6) // 辺張待ちになる場合
                                || (mentu[i][0] + 2 == atari && atari % 9 == 2)) {
                            matistyle[3] = true;
                        } else if (mentu[i][0] == atari || mentu[i][0] + 2 == atari) {
                            matistyle[0] = true;
                        }
                    }
                }
                // A single-tile wait on the head.
                if (atama == atari) {
                    matistyle[4] = true;
                }
            }

            /**
             * Example: closed ron, two-sided wait, one closed triplet of 5s: 20 + 10 + 4 = 34,
             * which rounds up to 40.
             */
            private final int huKeisan() {
                int hu, i;
                hu = 20; // 基本符
                // 10 fu for a closed-hand ron.
                if (!naki && ron) {
                    hu += 10;
                } // 鳴かずにロンは10符
                // 2 fu for tsumo, unless pinfu.
                if (!ron && !yaku[15]) {
                    hu += 2;
                } // ツモ符
                // Codes 27 to 29 as head add 2 fu, and a seat or round wind head adds 2 more each.
                if (26 < atama && atama < 30) {
                    hu += 2;
                } // 役牌雀頭
                if (atama == kaze) {
                    hu += 2;
                } // 自風雀頭
                if (atama == bakaze) {
                    hu += 2;
                } // 場風雀頭
                // Melds: closed triplet 4, open triplet 2, closed kan 16, open kan 8, each doubled
                // for terminals and honors.
                for (i = 0; i < mentu.length; i++) {
                    if (mentu[i][1] == 2) {
                        hu += 4 * true2false1(yaotyuhai(mentu[i][0])); // 暗刻
                    } else if (mentu[i][1] == 3) { // 明刻
                        hu += 2 * true2false1(yaotyuhai(mentu[i][0]));
                    } else if (mentu[i][1] == 4) {
                        hu += 16 * true2false1(yaotyuhai(mentu[i][0])); // 暗槓
                    } else if (mentu[i][1] == 5) { // 明槓
                        hu += 8 * true2false1(yaotyuhai(mentu[i][0]));
                    }
                }
                // A wait that is neither two-sided nor shanpon adds 2 fu.
                if (!matistyle[0] && !matistyle[1]) {
                    hu += 2; // 両面・双ポン待ち以外2符
                }
                // An open hand that has only the base 20 is raised to 30.
                if (naki && hu == 20) {
                    hu = 30; // 鳴喰い平和ツモの処理
                }
                // kiriage(hu, 1) rounds up to tens.
                return kiriage(hu, 1);
            }

            /**
             * Limit hands: 3 fan with 70 fu or more, 4 fan with 40 fu or more, and 5 fan and up
             * are mangan (2000), rising through 3000, 4000 and 6000 to 8000 at 13 fan. Otherwise
             * the base is hu·2^(fan+2). Example: 30 fu with 3 fan is 960, and 30 fu with 4 fan is
             * 1920.
             */
            private final int kihontenKeisan(final int hu, final int fan) {
                int kihonten;
                if (fan >= 3 && (fan != 3 || hu >= 70) && (fan != 4 || hu >= 40)) {
                    if (fan < 6) {
                        kihonten = 2000;
                    } else if (fan < 8) {
                        kihonten = 3000;
                    } else if (fan < 11) {
                        kihonten = 4000;
                    } else if (fan < 13) {
                        kihonten = 6000;
                    } else {
                        kihonten = 8000;
                    }
                } else {
                    kihonten = hu;
                    int a;
                    for (a = 0; a < fan+2; a++) {
                        kihonten *= 2;
                    }
                }
                return kihonten;
            }

            /**
             * Fills strA for the win screen: 0 the round, 1 the ura label, 3 onward the yaku names
             * or yakuman names, 15 the fu/fan line. For YOU it also updates the win count, best
             * fan and best yaku list.
             */
            private final void showAgari() {
                int a;
                for (a = 0; a < strA.length; a++) {
                    strA[a] = "";
                }
                int b = 3;
                String s = Integer.toString(kyoku%4+1) + "局 " + Integer.toString(honba) + "本場 ";
                strA[0] = haichar(bakaze) + s + "ドラ ";
                // Slots 6 and 18 are the riichi yaku, so the ura label appears only for a riichi
                // hand.
                if (yaku[6] || yaku[18]) {
                    strA[1] = " 裏ドラ ";
                }
                if (yakumansu > 0) {
                    for (a = 0; a < yakuman.length; a++) {
                        if (yakuman[a]) {
                            strA[b] = yakumanmei(a);
                            b++;
                        }
                    }
                } else {
                    for (a = 0; a < final_yaku.length; a++) {
                        if (final_yaku[a]) {
                            // Slot 21 shows its count when more than one value tile scored.
                            if (a == 21) {
                                strA[b] = yakumei(a);
                                if (yakuhaisu > 1) {
                                    strA[b] += " " + Integer.toString(yakuhaisu);
                                }
                                b++;
                            } else {
                                strA[b] = yakumei(a);
                                b++;
                            }
                        }
                    }
                    if (dorasu > 0) {
                        strA[b] = "ドラ";
                        if (dorasu > 1) {
                            strA[b] += " " + Integer.toString(dorasu);
                        }
                        b++;
                    }
                    // Only YOU's own wins are recorded.
                    if (you) {
                        a = pref.getInt("TOTAL_AGARI_TIMES", 0);
                        editor = pref.edit();
                        editor.putInt("TOTAL_AGARI_TIMES", a + 1);
                        b = pref.getInt("TOP_FAN", 0);
                        if (final_fan > b) {
                            editor.putInt("TOP_FAN", final_fan);
                            s = "";
                            for (a = 3; a < strA.length-1; a++) {
                                s += strA[a] + " ";
                            }
                            editor.putString("TOP_TEYAKU", s);
                        }
                        editor.commit();
                    }
                }
                s = "";
                // yakumansu 3 is handled before the "above 2" branch, which therefore shows only
                // counts of 4 or more.
                if (yakumansu == 1) {
                    s += "役満 ";
                } else if (yakumansu == 2) {
                    s += "ダブル役満 ";
                } else if (yakumansu == 3) {
                    s += "トリプル役満 ";
                } else if (yakumansu > 2) {
                    s += Integer.toString(yakumansu) + "倍役満 ";
                } else {
                    s += Integer.toString(final_fan) + "飜 ";
                    // Below 2000 base points both fu and fan are shown; mangan shows fu as well.
                    if (final_kihonten < 2000) {
                        s = Integer.toString(final_hu) + "符 " + s + "     ";
                    } else if (final_kihonten == 2000) {
                        s = Integer.toString(final_hu) + "符 " + s + "満貫 ";
                    } else if (final_kihonten == 3000) {
                        s += " 跳満  ";
                    } else if (final_kihonten == 4000) {
                        s += " 倍満  ";
                    } else if (final_kihonten == 6000) {
                        s += " 三倍満  ";
                    } else if (final_kihonten == 8000) {
                        s += " 数え役満  ";
                    }
                }
                strA[15] = s;
            }

            /**
             * Each tile in the hand counts once per matching indicator, and ura counts only for
             * riichi. Called melds are counted separately: a kan is worth 4 per indicator with
             * ura, a pon 3 without ura, and a chi 1 when the dora falls inside its run.
             */
            private final void doraCount() {
                int a;
                int b;
                for (a = 0; a < copy.length; a++) {
                    for (b = 0; b < kankaisu+1; b++) {
                        if (copy[a] == dorahenkan(dora[b][0])) {
                            dorasu++;
                        }
                        if (riti) {
                            if (copy[a] == dorahenkan(dora[b][1])) {
                                dorasu++;
                            }
                        }
                    }
                }
                for (a = 0; a < nakiKaisu; a++) {
                    if (nakiMentu[a][1] == 4 || nakiMentu[a][1] == 5) {
                        for (b = 0; b < kankaisu+1; b++) {
                            if (nakiMentu[a][0] == dorahenkan(dora[b][0])) {
                                dorasu += 4;
                            }
                            if (riti) {
                                if (nakiMentu[a][0] == dorahenkan(dora[b][1])) {
                                    dorasu += 4;
                                }
                            }
                        }
                    }
                    if (nakiMentu[a][1] == 3) {
                        for (b = 0; b < kankaisu+1; b++) {
                            if (nakiMentu[a][0] == dorahenkan(dora[b][0])) {
                                dorasu += 3;
                            }
                        }
                    }
                    if (nakiMentu[a][1] == 1) {
                        for (b = 0; b < kankaisu+1; b++) {
                            if (nakiMentu[a][0] <= dorahenkan(dora[b][0])) {
                                if (dorahenkan(dora[b][0]) <= nakiMentu[a][0]+2) {
                                    dorasu++;
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Checks the yakuman for the current split and weights them into yakumansu.
             */
            private final void yakumanCheck() {
                int a;
                int b;
                // Four closed triplets; a ron completing a shanpon makes one of them open.
                if (!naki) {
                    int ankousu = 0;
                    for (a = 0; a < mentu.length; a++) {
                        if (mentu[a][1] == 2 || mentu[a][1] == 4) {
                            ankousu++;
                        }
                    }
                    if (ron && matistyle[1]) {
                        ankousu--;
                    }
                    if (ankousu == 4) {
                        if (matistyle[4]) {
                            yakuman[13] = true;
                        } else {
                            yakuman[0] = true;
                        }
                    }
                }

                // Four kans.
                int kantusu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][1] == 4 || mentu[a][1] == 5) {
                        kantusu++;
                    }
                }
                if (kantusu == 4) {
                    yakuman[1] = true;
                }

                // 13 waits means the 13-sided version.
                if (kokusiAgari) {
                    int matihaisu = 0;
                    for (a = 0; a < matiArray.length; a++) {
                        if (matiArray[a]) {
                            matihaisu++;
                        }
                    }
                    if (matihaisu == 13) {
                        yakuman[14] = true;
                    } else {
                        yakuman[2] = true;
                    }
                    copyAndRipai();
                }

                // Codes 30 to 33 in melds: three plus a wind head, or all four.
                int susisu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (29 < mentu[a][0] && mentu[a][0] < 34) {
                        susisu++;
                    }
                }
                if (susisu == 3) {
                    if (29 < atama && atama < 34) {
                        yakuman[3] = true;
                    }
                }
                if (susisu == 4) {
                    yakuman[4] = true;
                }

                // All-honor seven pairs: every pair must be an honor.
                for (a = 0; a<copy.length/2 && copy[a*2] == copy[a*2+1]; a++) {
                    if (jihai(copy[a])) {
                        if (a == copy.length/2-1) {
                            yakuman[5] = true;
                        }
                    } else {
                        break;
                    }
                }
                // All-honor melds with an honor head.
                if (jihai(atama)) {
                    for (a = 0; a < mentu.length; a++) {
                        if (jihai(mentu[a][0])) {
                            if (a == mentu.length-1) {
                                yakuman[5] = true;
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Three dragon sets.
                int sangensu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (26 < mentu[a][0] && mentu[a][0] < 30) {
                        sangensu++;
                    }
                }
                if (sangensu == 3) {
                    yakuman[6] = true;
                }

                if (nakiKaisu == 0) {
                    // Drop each tile in turn and test the remaining 13 for the 1112345678999 shape
                    for (a = 0; a < copy.length; a++) {
                        int whatzu = copy[a]/9;
                        copy[a] = 34;
                        ripai(copy);
                        if (copy[0]%9 == 0) {
                            if (copy[1] == copy[0] && copy[2] == copy[0] && copy[3] == copy[0]+1 && copy[4] == copy[0]+2 && copy[5] == copy[0]+3 && copy[6] == copy[0]+4 && copy[7] == copy[0]+5 && copy[8] == copy[0]+6 && copy[9] == copy[0]+7 && copy[10] == copy[0]+8 && copy[11] == copy[0]+8 && copy[12] == copy[0]+8) {
                                // The dropped tile must be of the same suit; nine waits means the
                                // pure version.
                                if (whatzu == copy[0]/9) {
                                    int matihaisu = 0;
                                    for (b = 0; b < matiArray.length; b++) {
                                        if (matiArray[b]) {
                                            matihaisu++;
                                        }
                                    }
                                    if (matihaisu == 9) {
                                        yakuman[15] = true;
                                    } else {
                                        yakuman[7] = true;
                                    }
                                }
                            }
                        }
                        copyAndRipai();
                    }
                }

                // A tsumo win during the first go-round with nobody having called.
                if (haipai && !ron) {
                    // TONCHA picks yakuman[8]. Any other seat picks yakuman[9].
                    if (kaze == TONCHA) {
                        yakuman[8] = true;
                    } else {
                        yakuman[9] = true;
                    }
                }

                for (a = 0; a < mentu.length; a++) {
                    // Only tile codes 19, 20, 21, 23, 25 and 28 count. 19 may start a run
                    // (19-20-21); the others must be triplets or kans, and the head must also be
                    // in the set.
                    if (mentu[a][0] == 19 || (mentu[a][0] == 20 && mentu[a][1] > 1) || (mentu[a][0] == 21 && mentu[a][1] > 1) || (mentu[a][0] == 23 && mentu[a][1] > 1) || (mentu[a][0] == 25 && mentu[a][1] > 1) || mentu[a][0] == 28) {
                        if (a == mentu.length-1) {
                            if (atama == 19 || atama == 20 || atama == 21 || atama == 23 || atama == 25 || atama == 28) {
                                yakuman[10] = true;
                            }
                        }
                    } else {
                        break;
                    }
                }

                // All melds are terminal triplets or kans and the head is a terminal.
                for (a = 0; a < mentu.length; a++) {
                    if (itikyuhai(mentu[a][0]) && mentu[a][1] >= 2) {
                        if (a == mentu.length-1 && itikyuhai(atama)) {
                            yakuman[11] = true;
                        }
                    } else {
                        break;
                    }
                }

                // Needs rentyan of 8 or more and TONCHA.
                if (rentyan > 7) {
                    // Needs rentyan of 8 or more while TONCHA.
                    if (kaze == TONCHA) {
                        yakuman[12] = true;
                    }
                }

                // Slots 4, 13, 14 and 15 count double, slot 1 counts triple and the rest count
                // once.
                for (a = 0; a < yakuman.length; a++) {
                    if (yakuman[a]) {
                        if (a == 4 || a == 13 || a == 14 || a == 15) {
                            yakumansu += 2;
                        } else if (a == 1) {
                            yakumansu += 3;
                        } else {
                            yakumansu++;
                        }
                    }
                }
            }

            /**
             * Seven pairs is 2 fan. It adds 1 for all simples, 3 for all terminals and honors, 6
             * for one suit, or else 3 for one suit plus honors. Pairs are read at even indexes of
             * the sorted copy.
             */
            private final int fanTitoitu() {
                int fan = 2;
                yaku[7] = true;
                int a;
                // The loop stops at the first terminal or honor pair, and reaching the last pair
                // means every pair passed.
                for (a = 0; a<copy.length/2 && !yaotyuhai(copy[a*2]); a++) {
                    if (a == copy.length/2-1) {
                        yaku[16] = true;
                        fan++;
                    }
                }
                for (a = 0; a<copy.length/2 && yaotyuhai(copy[a*2]); a++) {
                    if (a == copy.length/2-1) {
                        yaku[2] = true;
                        fan += 3;
                    }
                }
                // whatzu is the suit of the lowest pair: 0 to 2 for suits, 3 for honors.
                int whatzu = copy[0]/9;
                for (a = 2; a < copy.length/2; a++) {
                    if (copy[a*2]/9 == whatzu) {
                        if (a == copy.length/2-1) {
                            yaku[0] = true;
                            fan += 6;
                        }
                    } else {
                        break;
                    }
                }
                if (!yaku[0]) {
                    // The half-flush suit is the first suited pair's suit.
                    for (a = 0; a < copy.length/2; a++) {
                        if (copy[a*2]/9 < 3) {
                            whatzu = copy[a*2]/9;
                            break;
                        }
                    }
                    for (a = 0; a < copy.length/2; a++) {
                        if (copy[a*2]/9 == whatzu || jihai(copy[a*2])) {
                            if (a == copy.length/2-1) {
                                yaku[4] = true;
                                fan += 3;
                            }
                        } else {
                            break;
                        }
                    }
                }
                return fan;
            }

            /**
             * Meld-based yaku for the current split. Runs have kind below 2, and triplets and kans
             * 2 and above.
             */
            private final int fanMentu() {
                int fan = 0;
                int a;
                int b;
                int k;
                copyAndRipai();

                // mentu[][1] below 2 marks a sequence, 2 and above a triplet or quad
                if (!yaotyuhai(atama)) {
                    // All simples: no terminal or honor in the head, in any run's ends, or in any
                    // set.
                    for (a = 0; a < mentu.length; a++) {
                        if (mentu[a][1] < 2) {
                            if (yaotyuhai(mentu[a][0]) || yaotyuhai(mentu[a][0]+2)) {
                                break;
                            }
                        } else if (yaotyuhai(mentu[a][0])) {
                            break;
                        }
                        if (a == 3) {
                            yaku[16] = true;
                            fan++;
                        }
                    }
                }

                // Pinfu: closed, two-sided wait, head not a value tile, four runs. A pinfu tsumo
                // fixes final_hu at 20.
                if (matistyle[0]) {
                    if (!naki) {
                        if (!(26 < atama && atama < 30) && atama != kaze && atama != bakaze) {
                            for (a = 0; a < mentu.length; a++) {
                                if (mentu[a][1] != 0) {
                                    break;
                                }
                                if (a == 3) {
                                    yaku[15] = true;
                                    fan++;
                                    if (!ron) {
                                        final_hu = 20;
                                    }
                                }
                            }
                        }
                    }
                }

                if (!naki) {
                    // Only melds 0 and 1, and melds 2 and 3, are compared for the double-twin-runs
                    // check.
                    if (mentu[0][0] == mentu[1][0] && mentu[2][0] == mentu[3][0]) {
                        if (mentu[0][1] == 0 && mentu[1][1] == 0 && mentu[2][1] == 0 && mentu[3][1] == 0) {
                            yaku[3] = true;
                            fan += 4;
                        }
                    }
                }

                if (!naki) {
                    if (!yaku[3]) {
                        // Twin runs: any two identical runs in a closed hand, counted once.
                        for (a = 0; a < mentu.length-1; a++) {
                            for (k = a + 1; k < mentu.length; k++) {
                                if (mentu[a][0] == mentu[k][0]) {
                                    if (mentu[a][1] == 0 && mentu[k][1] == 0 && !yaku[17]) {
                                        yaku[17] = true;
                                        fan++;
                                    }
                                }
                            }
                        }
                    }
                }

                yakuhaisu = 0;
                for (a = 0; a < mentu.length; a++) {
                    // Value sets: dragons, the seat wind and the round wind. A set of the seat
                    // wind when it is also the round wind counts twice. Example: seat 30, round
                    // 30, a triplet of 30 is worth 2 fan.
                    if (26 < mentu[a][0] && mentu[a][0] < 30 || mentu[a][0] == kaze || mentu[a][0] == bakaze) {
                        yaku[21] = true;
                        fan++;
                        yakuhaisu++;
                        if (mentu[a][0] == kaze && kaze == bakaze) {
                            fan++;
                            yakuhaisu++;
                        }
                    }
                }

                int ankousu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][1] == 2 || mentu[a][1] == 4) {
                        ankousu++;
                    }
                }
                // A ron completing a shanpon makes that triplet open.
                if (ron && matistyle[1]) {
                    ankousu--;
                }
                if (ankousu == 3) {
                    yaku[13] = true;
                    fan += 2;
                }

                // Same run in all three suits, worth 1 fan open or 2 closed; or the same triplet
                // in all three suits, 2 fan.
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][0] < 9) {
                        for (b = 0; b < mentu.length; b++) {
                            if (mentu[b][0] == mentu[a][0]+9) {
                                for (k = 0; k < mentu.length; k++) {
                                    if (mentu[k][0] == mentu[a][0]+18) {
                                        if (mentu[a][1] < 2 && mentu[b][1] < 2 && mentu[k][1] < 2 && !yaku[10]) {
                                            yaku[10] = true;
                                            if (naki) {
                                                fan++;
                                            } else {
                                                fan += 2;
                                            }
                                        } else if (mentu[a][1] > 1 && mentu[b][1] > 1 && mentu[k][1] > 1) {
                                            yaku[11] = true;
                                            fan += 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Straight: runs starting at 1, 4 and 7 of one suit.
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][0]%9 == 0 && mentu[a][1] < 2) {
                        for (b = 0; b < mentu.length; b++) {
                            if (mentu[b][0] == mentu[a][0]+3 && mentu[b][1] < 2) {
                                for (k = 0; k < mentu.length; k++) {
                                    if (mentu[k][0] == mentu[a][0]+6 && mentu[k][1] < 2 && !yaku[9]) {
                                        yaku[9] = true;
                                        if (naki) {
                                            fan++;
                                        } else {
                                            fan += 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // All melds are triplets or kans.
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][1] >= 2) {
                        if (a == mentu.length-1) {
                            yaku[12] = true;
                            fan += 2;
                        }
                    } else {
                        break;
                    }
                }

                // Three kans of any kind.
                int kantusu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][1] > 3) {
                        kantusu++;
                    }
                }
                if (kantusu == 3) {
                    yaku[14] = true;
                    fan += 2;
                }

                // All terminal and honor triplets with a terminal or honor head.
                for (a = 0; a < mentu.length; a++) {
                    if (yaotyuhai(mentu[a][0]) && mentu[a][1] >= 2) {
                        if (a == mentu.length-1 && yaotyuhai(atama)) {
                            yaku[2] = true;
                            fan += 3;
                        }
                    } else {
                        break;
                    }
                }

                // Every meld contains a terminal and the head is a terminal (no honors).
                if (!yaku[2]) {
                    for (a = 0; a < mentu.length; a++) {
                        if (itikyuhai(mentu[a][0]) || mentu[a][1] <= 1) {
                            if (mentu[a][0]%9 == 0 || mentu[a][0]%9 == 6 || mentu[a][1] >= 2) {
                                if (a == mentu.length-1 && itikyuhai(atama)) {
                                    yaku[5] = true;
                                    if (naki) {
                                        fan += 2;
                                    } else {
                                        fan += 3;
                                    }
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Same as above but honors are allowed.
                if (!yaku[5] && !yaku[2]) {
                    for (a = 0; a < mentu.length; a++) {
                        if (yaotyuhai(mentu[a][0]) || mentu[a][1] <= 1) {
                            if (mentu[a][0]%9 == 0 || mentu[a][0]%9 == 6 || mentu[a][1] >= 2) {
                                if (a == mentu.length-1 && yaotyuhai(atama)) {
                                    yaku[8] = true;
                                    if (naki) {
                                        fan++;
                                    } else {
                                        fan += 2;
                                    }
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Every meld is in the head's suit.
                int whatzu = atama/9;
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][0]/9 == whatzu) {
                        if (a == mentu.length-1) {
                            yaku[0] = true;
                            if (naki) {
                                fan += 5;
                            } else {
                                fan += 6;
                            }
                        }
                    } else {
                        break;
                    }
                }

                // One suit plus honors; an honor head takes its suit from the first suited meld.
                if (!yaku[0]) {
                    whatzu = atama/9;
                    if (jihai(atama)) {
                        for (a = 0; a < mentu.length; a++) {
                            if (mentu[a][0]/9 < 3) {
                                whatzu = mentu[a][0]/9;
                                break;
                            }
                        }
                    }
                    for (a = 0; a < mentu.length; a++) {
                        if (mentu[a][0]/9 == whatzu || jihai(mentu[a][0])) {
                            if (a == mentu.length-1) {
                                yaku[4] = true;
                                if (naki) {
                                    fan += 2;
                                } else {
                                    fan += 3;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Two dragon sets with a dragon head.
                int sangensu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (26 < mentu[a][0] && mentu[a][0] < 30) {
                        sangensu++;
                    }
                }
                if (sangensu == 2 && 26 < atama && atama < 30) {
                    yaku[1] = true;
                    fan += 2;
                }
                return fan;
            }

			/**
			 * Yaku slot number to name; the slots match yaku[] and final_yaku[].
			 */
			private final String yakumei(int n) {
				switch (n) {
				case 0:
					return "清一色";
				case 1:
					return "小三元";
				case 2:
					return "混老頭";
				case 3:
					return "二盃口";
				case 4:
					return "混一色";
				case 5:
					return "純全帯公九";
				case 6:
					return "ダブル立直";
				case 7:
					return "七対子";
				case 8:
					return "混全帯公九";
				case 9:
					return "一気通貫";
				case 10:
					return "三色同順";
				case 11:
					return "三色同刻";
				case 12:
					return "対々和";
				case 13:
					return "三暗刻";
				case 14:
					return "三槓子";
				case 15:
					return "平和";
				case 16:
					return "断公九";
				case 17:
					return "一盃口";
				case 18:
					return "立直";
				case 19:
					return "一発";
				case 20:
					return "門前清自摸和";
				case 21:
					return "役牌";
				case 22:
					return "海底摸月";
				case 23:
					return "河底撈魚";
				case 24:
					return "嶺上開花";
				case 25:
					return "槍槓";
				default:
					return "チョンボ";
				}
			}

			/**
			 * Yakuman slot number to name; the slots match yakuman[].
			 */
			private final String yakumanmei(int n) {
				switch (n) {
				case 0:
					return "四暗刻";
				case 1:
					return "四槓子";
				case 2:
					return "国士無双";
				case 3:
					return "小四喜";
				case 4:
					return "大四喜";
				case 5:
					return "字一色";
				case 6:
					return "大三元";
				case 7:
					return "九蓮宝燈";
				case 8:
					return "天和";
				case 9:
					return "地和";
				case 10:
					return "緑一色";
				case 11:
					return "清老頭";
				case 12:
					return "八連荘";
				case 13:
					return "四暗刻単騎";
				case 14:
					return "国士無双十三面待ち";
				case 15:
					return "純正九蓮宝燈";
				default:
					return "エラー";
				}
			}

			/**
			 * Situational yaku: closed tsumo, ippatsu, the replacement-tile win or its ron
			 * variant, the last-tile win, and double riichi (2) or riichi (1).
			 */
			private final int fanKyotu() {
				int fan = 0;

				// Closed hand won by tsumo.
				if (!naki && !ron) {
					yaku[20] = true;
					fan++;
				}
				if (ippatu) {
					yaku[19] = true;
					fan++;
				}
				// The replacement-draw tsumo or the kan-ron case.
				if (rinsyan && !ron) {
					yaku[24] = true;
					fan++;
				}
				if (rinsyan && ron) {
					yaku[25] = true;
					fan++;
				}
				// The last draw: the ron or the tsumo version.
				if (haiteihotei) {
					if (ron) {
						yaku[23] = true;
					} else {
						yaku[22] = true;
					}
					fan++;
				}
				if (doubleriti) {
					yaku[6] = true;
					fan += 2;
				}
				// Riichi counts only when double riichi did not.
				if (riti && !yaku[6]) {
					yaku[18] = true;
					fan++;
				}

				return fan;
			}
		}

		private final void choiceFace(){//顔を探す
			if(!you){
				// CHARA_YUKKURI always shows face 0. Other characters show YOYU at 40000 points or
				// more, PINCH below 10000, and HUTU otherwise.
				if(getCharacter() != Constant.CHARA_YUKKURI){
					// CHARA_YUKKURI always shows face 0; other characters show YOYU at 40000
					// points or more, PINCH below 10000, and HUTU otherwise.
					if(tensu >= 40000){setFace(YOYU);}
					else if(tensu < 10000){setFace(PINCH);}
					else{setFace(HUTU);}
				}else if(getCharacter() == Constant.CHARA_YUKKURI){setFace(0);}
			}
		}
		/**
		 * YOU's seat never shows a face here.
		 */
		private final void setFace(final int face){
			if(!you){
				if(getCharacter() == Constant.CHARA_YUKKURI){
					handler.post(new Runnable(){
						public void run(){
							faceImageView.setImageBitmap(faceBmp[0]);
						}
					});
				}else{
					handler.post(new Runnable(){
						public void run(){
							faceImageView.setImageBitmap(faceBmp[face]);
						}
					});
				}
			}
		}
		/**
		 * Wraps the focus into range. With max 14, a focus of 14 becomes 0 and −1 becomes 13.
		 */
		private final void filterDahaiFocus(int max){//◇　打牌フォーカス位置フィルタ
			if(max<=dahaiFocus){dahaiFocus=dahaiFocus%max;}
			else if(dahaiFocus<0){dahaiFocus=dahaiFocus%max+max;}
		}
		/**
		 * The same wrap for the call option index.
		 */
		private final void filterOtherSelect(int max){//◇　其他絞り込み
			if(max<=otherSelect){otherSelect=otherSelect%max;}
			else if(otherSelect<0){otherSelect=otherSelect%max+max;}
		}
		//********************
		private final int selectDahai(){//◇　自牌打牌選択
			// Polls every 10 ms until enter; on a stop it returns the current focus at once.
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{return dahaiFocus;}
			}
			// A tsumogiri press discards the draw slot instead of the focused tile.
			if(tumogiri){
				tumogiri=false;
				return tehai.length-(nakiKaisu*3)-1;
			}else{return dahaiFocus;}
		}

		/**
		 * Reveals another seat's concealed tiles and draw slot.
		 */
		private final void openTehai(){//◇　敵手牌公開
			if(!you){
				handler.post(new Runnable(){
					public void run(){
						tehaiImageView[tehai.length-(nakiKaisu*3)-1].setLayoutParams(new LinearLayout.LayoutParams(CPU_TEHAI_WIDTH,CPU_TEHAI_HEIGHT));
						for(int i=0; i<tehai.length-(nakiKaisu*3); i++){
							tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
						}
					}
				});
			}
		}


		/**
		 * For each chi option in nakiArray the two hand tiles it would use are raised; temp counts
		 * options so that row temp matches otherSelect.
		 */
		private final void makeTiFocusLayoutParams(){//◇　機能：自牌チー用フォーカス
			for(int i=0;i<selectNakiLayoutParams.length;i++){
				for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
					selectNakiLayoutParams[i][j]=layoutParamsMyTehai;
				}
			}
			// Only values 0, 1 and 2 are patterns; 100 slots are skipped.
			for(int temp=0,i=0; i<nakiArray.length; i++){
				if(nakiArray[i]==0){//チー
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai-2){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai-1){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					temp++;
					continue;
				}else if(nakiArray[i]==1){//チー
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai-1){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai+1){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					temp++;
					continue;
				}else if(nakiArray[i]==2){//チー
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai+1){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==sutehai+2){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
							break;
						}
					}
					temp++;
					continue;
				}
			}
		}
		/**
		 * For each kan option every copy of its tile in hand is raised; for an added kan the tile
		 * is value−34.
		 */
		private final void makeKanFocusLayoutParams(){//◇　機能：自牌カン用フォーカス
			for(int i=0;i<selectNakiLayoutParams.length;i++){
				for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
					selectNakiLayoutParams[i][j]=layoutParamsMyTehai;
				}
			}
			// temp advances per valid option so that rows follow nakiArray order.
			for(int temp=0,i=0; i<nakiArray.length; i++){
				if(nakiArray[i]<34){//暗槓
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==nakiArray[i]){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
						}
					}
					temp++;
					continue;
				}else if(nakiArray[i]!=100){//加槓
					for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
						if(tehai[j]==nakiArray[i]-34){
							selectNakiLayoutParams[temp][j]=layoutParamsMyTehaiFocus;
						}
					}
					temp++;
					continue;
				}
			}
		}
		//********************
		private final void selectOther(){//其他選択.
			// Polls every 10 ms until enter or stop.
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{break;}
			}
		}
		/**
		 * Used by run() and the face code to read this seat's character.
		 */
		final int getCharacter(){
			return character;
		}
		/**
		 * Waits for YOU's answer to a discard; a stop returns without changing otherSelect.
		 */
		private final void selectWhatSayRonEtc(){//其他選択
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{return;}
			}
			// A tsumogiri input during this choice becomes SAY_CANCEL. The flag is cleared so it is
			// used only once.
			if(tumogiri){
				// The tsumogiri shortcut means no call.
				otherSelect=SAY_CANCEL;
				tumogiri=false;
			}
		}
		//********************
		private final void setChonboStrA(String chonbo, int temp){
			// strA[15] is appended to, so it must start empty, as clearStrA leaves it.
			strA[0] = haichar(bakaze) + (kyoku%4+1) + "局 " + honba + "本場 ";
			strA[1]=strA[2]=haichar(kaze) + "家 " + name;
			strA[3] = chonbo;
			strA[15] += "チョンボ " + temp + "点";
		}
		/**
		 * Shows this seat's four score lines and the shared round line.
		 */
		private final void showTextViewP(){//点数表示
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<textViewP.length; i++){textViewP[i].setText(strP[i]);}
					textViewP_16.setText(strP_16);
				}
			});
		}
		//********************
		private final void syusi(boolean agari){//プレイヤー点数加算と表示文字列決定
			// strP[0] is the name, [1] the new score, [2] the signed change and [3] the deposit
			// bonus.
			for(int i=0; i<strP.length;i++){strP[i]="";}
			tensu += plus;
			// A winner with a positive change takes all deposits: 2 sticks give +2000 and ritiBo
			// becomes 0.
			if(plus>0 && agari && ritiBo>0){
				tensu += (ritiBo*1000);
				strP[3]="+"+ritiBo*1000;
				ritiBo=0;
			}
			strP[0]=name;
			strP[1]+=tensu;
			// A change of zero leaves strP[2] empty.
			if(plus != 0){
				if(plus>0){strP[2]="+";}
				strP[2]+=plus;
			}
		}

		/**
		 * A seat in ippatsu pauses one second before its discard.
		 */
		private final void ippatuWait(){//一発待ち
			if(ippatu) {waiter(1000);}
		}

		/**
		 * Starts the call choice at option 0 and raises that option's tiles.
		 */
		private final void firstFocusNaki(){
			otherSelect=0;
			handler.post(new Runnable(){
				public void run(){
					for(int i=0;i<tehai.length-(nakiKaisu*3);i++){
						tehaiImageView[i].setLayoutParams(selectNakiLayoutParams[otherSelect][i]);
					}
				}
			});
		}
		/**
		 * Wraps otherSelect, plays a click and raises the chosen option's tiles.
		 */
		private final void focusNakiSelect(int max){//其他の牌を絞り込む．
			filterOtherSelect(max);
			playSE(Constant.SE_TUMO);
			handler.post(new Runnable(){
				public void run(){
					for(int i=0;i<tehai.length-(nakiKaisu*3);i++){
						tehaiImageView[i].setLayoutParams(selectNakiLayoutParams[otherSelect][i]);
					}
				}
			});
		}

		/**
		 * Keeps the focus within the concealed part plus the draw slot.
		 */
		private final void firstFocusDahai(){//自牌＝打牌フォーカス
			if(tehai.length-(nakiKaisu*3)-1<=dahaiFocus){dahaiFocus=tehai.length-(nakiKaisu*3)-1;}
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<tehai.length-(nakiKaisu*3); i++){
						tehaiImageView[i].setLayoutParams(layoutParamsMyTehai);
					}
					tehaiImageView[dahaiFocus].setLayoutParams(layoutParamsMyTehaiFocus);
				}
			});
		}
		/**
		 * Wraps the focus, plays a click and raises the focused tile.
		 */
		private final void focusDahai(){//自牌＝打牌フォーカス
			filterDahaiFocus(tehai.length-(nakiKaisu*3));
			playSE(Constant.SE_TUMO);
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<tehai.length-(nakiKaisu*3); i++){
						tehaiImageView[i].setLayoutParams(layoutParamsMyTehai);
					}
					tehaiImageView[dahaiFocus].setLayoutParams(layoutParamsMyTehaiFocus);
				}
			});
		}
		/**
		 * Only the remote seat is re-analysed; local seats have already run reuse in their think
		 * threads.
		 */
		private final void clientAgariReuse(boolean ron){//ロンか否か
			if(!you&&operater!=OP_CPU){agari.reuse(ron);}
		}

		/**
		 * Any waiting tile found among the seat's own discards sets furiten; TumoThinkThread
		 * clears it on each draw unless the seat is in riichi.
		 */
		private final void huritenCheck(){//フリテン判定
			for(int i=0; i<matiArray.length; i++){
				if(matiArray[i]){
					for(int j=0;j<dahaiKaisu;j++){
						if(kawa[j]==i){
							huriten=true;
							break;
						}
					}
				}
			}
		}

		/**
		 * The runnable draws from copy, filled here from tehai.
		 */
		private final void showAgariTehaiImageView(){//上段和了時自牌表示
			for(int i=0; i<tehai.length; i++){copy[i]=tehai[i];}//自牌コピー
			handler.post(new Runnable(){
				public void run(){

					for(int i=0; i<tehai.length; i++){
						imageViewA2[i].setImageBitmap(haiBmp[copy[i]]);
					}
					for(int i=tehai.length-nakiKaisu*3; i<tehai.length; i++){
						imageViewA2[i].setLayoutParams(layoutParamsAgariTehaiZero);
					}

				}
			});
			showAgariNakiImageView();//上段和了時鳴き表示
		}
		/**
		 * The same layout as showNakiImageView, using the win-screen views and sizes.
		 */
		private final void showAgariNakiImageView(){//上段和了時鳴き表示
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<nakiKaisu; i++){//鳴き回数
						// Call slots are sized first; kans get a fourth slot.
						for(int j=0; j<imageViewA16[i].length-1; j++){imageViewA16[i][j].setLayoutParams(layoutParamsAgariNaki);}
						if(nakiOutput[i][1]>5){imageViewA16[i][3].setLayoutParams(layoutParamsAgariNaki);}//カン
						if(nakiOutput[i][1]==0){//チー
							setAgariNakiYoko(nakiOutput[i][1], i);
							imageViewA16[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
							imageViewA16[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							imageViewA16[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
						}else if(nakiOutput[i][1]==1){//チー
							setAgariNakiYoko(nakiOutput[i][1], i);
							imageViewA16[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
							imageViewA16[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							imageViewA16[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
						}else if(nakiOutput[i][1]==2){//チー
							setAgariNakiYoko(nakiOutput[i][1], i);
							for(int j=0; j<3; j++){imageViewA16[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]+j]);}
						}else if(nakiOutput[i][1]<6){//ポン
							setAgariNakiYoko(nakiOutput[i][1], i);
							for(int j=0; j<3; j++){imageViewA16[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);}
						}else if(nakiOutput[i][1]==6){//暗槓
							setAgariNakiYoko(nakiOutput[i][1], i);
							imageViewA16[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							imageViewA16[i][1].setImageBitmap(haiBmp[35]);
							imageViewA16[i][2].setImageBitmap(haiBmp[35]);
							imageViewA16[i][3].setImageBitmap(haiBmp[nakiOutput[i][0]]);
						}else if(nakiOutput[i][1]<13){//槓
							setAgariNakiYoko(nakiOutput[i][1], i);
							for(int j=0; j<4; j++){imageViewA16[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);}
						}
					}
				}
			});
		}
		/**
		 * Which win-screen call slot lies sideways for each display kind.
		 */
		private final void setAgariNakiYoko(int nakiOutput, int i){//鳴いた牌を横向きにする
			switch(nakiOutput){
			case 0: case 1: case 2://チー
				imageViewA16[i][0].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][0].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 3://ポン
				imageViewA16[i][0].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][0].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 4://ポン
				imageViewA16[i][1].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][1].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 5://ポン
				imageViewA16[i][2].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][2].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 7://カン
				imageViewA16[i][0].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][0].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 8://カン
				imageViewA16[i][2].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][2].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 9://カン
				imageViewA16[i][3].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][3].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 10://カン
				imageViewA16[i][0].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][0].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 11://カン
				imageViewA16[i][2].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][2].setImageMatrix(agariNakiYokoMatrix);
				break;
			case 12://カン
				imageViewA16[i][3].setLayoutParams(layoutParamsAgariNakiYoko);
				imageViewA16[i][3].setImageMatrix(agariNakiYokoMatrix);
				break;
			}
		}

		/**
		 * After a draw, decides whether to win, kan, declare riichi or abort, and which tile to
		 * discard. YOU waits for UI input; a CPU seat prefers tsumo, then kan, then riichi, and
		 * discards Agari's suggestion. sutehai is set last, and the game thread joins this thread
		 * before reading it.
		 */
		private final class TumoThinkThread extends Thread {
			@Override
			public final void run() {
				boolean can_Tumo = false;
				boolean can_Riti = false;
				boolean can_Tumo_Kan = false;
				boolean can_Kyusyu = false;

				// Resets kanPattern and sets otherSelect to SAY_CANCEL before this draw's checks.
				kanPattern = 0;
				// The previous turn's choice is cleared so that a plain discard leaves SAY_CANCEL.
				otherSelect = SAY_CANCEL;
				// The analysis includes the drawn tile, which sits in the draw slot.
				agari.reuse(TUMO);

				// matiArray still holds the waits from before the draw. With navi off, YOU may
				// declare tsumo without a yaku, which processDahaiOtherSelect then settles as
				// chombo.
				if (matiArray[tumohai] && (agari.yakuAri || !navi && you && !agari.yakuAri)) {
					can_Tumo = true;
				}
				// kanArray also refreshes copy, which the riichi check below overwrites.
				kanPattern = kanArray();
				// No kan on the last draw or after four kans.
				if (kanPattern > 0 && !haiteihotei && kankaisu != 4) {
					boolean ritiAnkan = true;
					if (riti) {
						// 立直中の暗槓は待ち牌が変わらない場合のみ許可する
						for (int i = 0; i < copy.length; i++) {
							// Waits are recomputed with every copy of the drawn tile taken out, as
							// the kan would do, and compared with the current waits.
							copy[i] = tehai[i];
						}
						for (int i = 0; i < copy.length; i++) {
							if (copy[i] == tumohai) {
								copy[i] = 34;
							}
						}
						ripai(copy);

						matihaiCheck(tempMatiArray, copy);

						for (int i = 0; i < tempMatiArray.length; i++) {
							if (tempMatiArray[i] != matiArray[i]) {
								ritiAnkan = false;
								break;
							}
						}
					}
					if (ritiAnkan) {
						can_Tumo_Kan = true;
					}
				}
				// Nine terminals is offered only during the first go-round.
				if (agari.kyusyukyuhai) can_Kyusyu = true;

				// Riichi needs a closed tenpai hand, more than three draws left and at least 1000
				// points.
				if (agari.tenpai && !naki && !riti && tumoTimes < haitei - 3 && tensu >= 1000) {
					can_Riti = true;
				}

				// Outside riichi, furiten is cleared on each draw and recomputed after the
				// discard.
				if (!riti) {
					huriten = false;
				}
				if (!agari.tenpai) {
					tenpai = false;
				}

				if (you) {
					// Slot i carries the after-draw SAY_ code i, so a button index can go straight
					// into otherSelect.
					for (int k = 0; k < strButton.length; k++) {
						strButton[k] = "";
					}

					if (can_Tumo) {
						strButton[0] = "ツモ";
					}
					if (can_Tumo_Kan) {
						strButton[2] = "カン";
					}
					if (can_Kyusyu) {
						// The "¥n" in the label is passed to the button as literal text.
						strButton[3] = "九種¥n九牌";
					}
					if (can_Riti && navi) {
						strButton[1] = "リーチ";
					}

					showChoiceButton();

					// Before riichi the player picks a discard. Choosing riichi ends that first
					// pick, and a second pick chooses the riichi discard.
					if (!riti) {
						tumogiri = false;
						kyouda = false;

						firstFocusDahai();

						// canriti lets setRiti act only during this pick.
						canriti = true;
						enter = false;

						dahaiSelect = selectDahai();

						hideAllChoiceButton();
						canriti = false;

						// setRiti ended the pick with SAY_RITI, so riichi is declared and a second
						// pick chooses the declaring discard.
						if (otherSelect == SAY_RITI) {
							processRiti();
							if (server || client) {
								message = "16_";
								message = message + tumoBan + "_";
								write(message.getBytes());
							}
							// Resetting to SAY_CANCEL keeps the second selection from declaring riichi
							// again.
							otherSelect = SAY_CANCEL;
							// enter is cleared so that the second pick waits for new input.
							enter = false;
							dahaiSelect = selectDahai();
						}

						clearTextView1112();
						hideAllChoiceButton();
					} else if (riti && (can_Tumo || can_Tumo_Kan)) {
						// In riichi with a win or kan offered, clickEnter is disabled so only the
						// buttons end the wait. The discard is then forced to the drawn tile.
						canClickEnter = false;
						enter = false;

						dahaiSelect = selectDahai();

						canClickEnter = true;
						clearTextView1112();
						hideAllChoiceButton();

						// A riichi hand always discards the drawn tile.
						dahaiSelect = tehai.length - nakiKaisu * 3 - 1;
					} else {
						dahaiSelect = tehai.length - nakiKaisu * 3 - 1;
					}
				} else {
					// CPU priority: tsumo, then kan, then riichi, with no riichi while aiming for
					// kokushi.
					if (can_Tumo) {
						otherSelect = SAY_TUMO;
					} else if (can_Tumo_Kan) {
						otherSelect = SAY_TUMO_KAN;
					} else if (can_Riti && !agari.kokusiNerai) {
						otherSelect = SAY_RITI;
					}

					// No suggestion from Agari, so slot 0 is discarded.
					if (agari.kiruhai[0] == 100) {
						dahaiSelect = 0;
					} else if (!riti) {
						// A CPU riichi is declared and announced at once; otherSelect is then
						// reset so the discard goes through as normal.
						if (otherSelect == SAY_RITI) {
							processRiti();
							if (server || client) {
								message = "16_";
								message = message + tumoBan + "_";
								write(message.getBytes());
							}
							otherSelect = SAY_CANCEL;
						}

						dahaiSelect = agari.kiruhai[0];

					} else if (riti) {
						// A CPU in riichi discards the drawn tile.
						dahaiSelect = tehai.length - nakiKaisu*3 - 1;
					}
				}
				// Published last; run() joins this thread before reading it.
				sutehai = tehai[dahaiSelect];
			}
		}

		private final class QuestionThread extends Thread {
			/**
			 * True only for the seat right after the discarder, the only seat allowed a chi.
			 */
			private boolean kamicha;

			QuestionThread(boolean kamicha) {
				this.kamicha = kamicha;
			}

			@Override
			public final void run() {
				boolean can_Ron = false;
				boolean can_Ti = false;
				boolean can_Minkan = false;
				boolean can_Pon = false;
				// The discard is placed in the draw slot for analysis and removed again at the
				// end.
				tehai[tehai.length - nakiKaisu * 3 - 1] = sutehai;

				// true: the tile came from another seat.
				agari.reuse(RON);

				// Ron needs tenpai, a wait on the tile, no furiten and a yaku. With navi off, an
				// offline YOU may ron regardless and is settled as chombo.
				if (tenpai && matiArray[sutehai]
						&& (!huriten || !navi && you && huriten && !server && !client)
						&& (agari.yakuAri || !navi && you && !agari.yakuAri)) {
					can_Ron = true;
				}

				// No calls are offered while rinsyan is set.
				if (!rinsyan) {
					if (!riti && !haiteihotei && kankaisu != 4 && daiminkanFrag()) {
						can_Minkan = true;
					}
					if (!riti && !haiteihotei && ponFrag()) {
						can_Pon = true;
					}
					/* 上家由来の牌のみチーが可能 */
					if (kamicha && sutehai < 27 && !riti && !haiteihotei) {
						// tiArray also fills nakiArray, which processNakiQuestion reuses.
						if (tiArray() > 0) {
							can_Ti = true;
						}
					}
				}

				// A seat that was not prompted counts 10000 ms, so it ranks last in the call
				// order.
				answerTime = 10000L;

				otherSelect = SAY_CANCEL;
				// CPU seats ron whenever possible; other calls happen only with cpunaki,
				// preferring kan, then pon, then chi.
				if (!you) {
					if (can_Ron) {
						otherSelect = SAY_RON;
					} else if (cpunaki) {
						if (can_Minkan) {
							otherSelect = SAY_MINKAN;
						} else if (can_Pon) {
							otherSelect = SAY_PON;
						} else if (can_Ti) {
							otherSelect = SAY_TI;
						}
					}
					answerTime = 2000;
				} else {
					// YOU is prompted for a ron, or for calls when mannaki is on.
					if (can_Ron || (can_Minkan || can_Pon || can_Ti) && mannaki) {
						player[tumoBan].setThinkColor();

						for (int k = 0; k < strButton.length; k++) {
							strButton[k] = "";
						}
						if (can_Ron) {
							strButton[0] = "ロン";
						} else if (mannaki) {
							if (can_Minkan) {
								strButton[1] = "カン";
							}
							if (can_Pon) {
								strButton[2] = "ポン";
							}
							if (can_Ti) {
								strButton[3] = "チー";
							}
						}

						showChoiceButton();

						otherSelect = SAY_CANCEL;
						canClickEnter = false;

						// The time from prompt to answer is measured for the call priority.
						long start = System.currentTimeMillis();
						enter = false;

						selectWhatSayRonEtc();

						long stop = System.currentTimeMillis();

						canClickEnter = true;
						clearTextView1112();
						hideAllChoiceButton();

						// A cancel removes the blue tint from the discard.
						if (otherSelect == SAY_CANCEL) {
							player[tumoBan].setUndoColor();
						}

						answerTime = stop - start;
					}
				}
				// Passing up an available ron makes the seat furiten.
				if (can_Ron && otherSelect != SAY_RON) {
					huriten = true;
				}

				// The draw slot is emptied again so the hand is unchanged.
				tehai[tehai.length - nakiKaisu * 3 - 1] = 34;

				// A joining device sends its answer as "14_seat_choice_time_".
				if (client) {
					message = "14_";
					message = message + subscript + "_";
					message = message + otherSelect + "_";
					message = message + answerTime + "_";
					write(message.getBytes());
				}
			}
		}
		//********************
	}

	// Marks in matiArray every tile that completes the given hand.
	private final void matihaiCheck(boolean[] matiArray, int[] tehai)
	{
		// For each of the 34 codes, the candidate is put into the last slot and each pair is tried
		// as head, first with triplets then runs, then with runs then triplets. If the tiles are
		// used up, the code is a wait. The last slot of tehai is overwritten, so callers pass a
		// hand whose last slot is spare.
		search:
		for (int i = 0; i < matiArray.length; i++)
		{
			for (int j = 0; j < copyTable.length; j++)
			{
				copyTable[j] = tehai[j];
			}
			// copyTable's last slot always holds the candidate tile i.
			copyTable[copyTable.length - 1] = i;
			ripai(copyTable);
			for (int j = 0; j < copyTable.length - 1; j++)
			{
				if (jantouTable(j))
				{
					while (!stopRunning && koutuTable()){};
					while (!stopRunning && juntuTable()){};

					// All tiles used: i completes the hand.
					if (copyTable[0] == 34)
					{
						matiArray[i] = true;
						continue search;
					}
					// The table is restored before the next pair is tried.
					for (int k = 0; k < tehai.length; k++)
					{
						copyTable[k] = tehai[k];
					}
					copyTable[copyTable.length - 1] = i;
					ripai(copyTable);
				}
			}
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
				// Reaching the last pair position without success marks i as not a wait.
				if (j == copyTable.length - 2)
				{
					matiArray[i] = false;
					break;
				}
			}
		}

		// Kokushi waits: one flag per terminal or honor kind present.
		for (int i = 0; i < copyTable.length; i++)
		{
			copyTable[i] = tehai[i];
		}

		for (int i = 0; i < yaotyuhai.length; i++)
		{
			yaotyuhai[i] = false;
		}
		// Duplicates are blanked so that each kind counts once.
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
		// All 13 kinds present means a 13-sided wait.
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
			// 12 kinds and nothing else means the single missing kind is the wait.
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
					break;
				}
			}
		}

		// Seven-pairs wait, checked only when there is no triplet.
		if (!ankoCheck(tehai))
		{
			for (int i = 0; i < copyTable.length; i++)
			{
				copyTable[i] = tehai[i];
			}
			// The spare last slot is cleared before the pairs are counted.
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
			// Six pairs: the single leftover tile, sorted to copyTable[0], is the wait.
			if (toitusu == 6)
			{
				matiArray[copyTable[0]] = true;
			}
		}
	}

	/**
	 * Needs a sorted hand; the empty marker 34 never counts.
	 */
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

	/**
	 * Like Agari.jantou, working on copyTable.
	 */
	private final boolean jantouTable(int haiNumber)
	{
		boolean jantouFlag = false;
		if (copyTable[haiNumber] == copyTable[haiNumber + 1] && copyTable[haiNumber] != 34)
		{
			copyTable[haiNumber + 1] = copyTable[haiNumber] = 34;
			ripai(copyTable);
			jantouFlag = true;
		}
		return jantouFlag;
	}

	/**
	 * Takes the first triplet in copyTable.
	 */
	private final boolean koutuTable()
	{
		boolean koutuFlag = false;
		for (int i = 0; i < copyTable.length - 2; i++)
		{
			if (copyTable[i] == copyTable[i + 1] && copyTable[i] == copyTable[i + 2] && copyTable[i] != 34)
			{
				copyTable[i + 2] = copyTable[i + 1] = copyTable[i] = 34;
				ripai(copyTable);
				koutuFlag = true;
				break;
			}
		}
		return koutuFlag;
	}

	/**
	 * Like Agari.juntu: repeats are skipped so that one copy of each run tile is used.
	 */
	private final boolean juntuTable()
	{
		for (int i = 0; i < copyTable.length - 2; i++)
		{
			if (canStartJuntu(copyTable[i]))
			{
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
						copyTable[j + 1] = copyTable[j] = copyTable[i] = 34;
						ripai(copyTable);
						return true;
					}
					continue;
				}
			}
		}
		return false;
	}

	/**
	 * Codes 7, 8, 16, 17, and 25 and above cannot start a run.
	 */
	private final boolean canStartJuntu(int hai)
	{
		return hai != 7 && hai != 8 && hai != 16 && hai != 17 && 25 > hai;
	}

	/**
	 * 1s and 2s of each suit, and honors, cannot end a run.
	 */
	private final boolean canEndJuntu(int hai)
	{
		return hai != 0 && hai != 1 && hai != 9 && hai != 10 && hai != 18 && hai != 19 && 27 > hai;
	}

	/**
	 * Any call ends the first go-round and every seat's ippatsu.
	 */
	private final void ippatukesi()
	{
		haipai = false;
		for (int i = 0; i < player.length; i++)
		{
			player[i].ippatu = false;
		}
	}

	/**
	 * Terminals 0, 8, 9, 17, 18 and 26, and honors 27 to 33.
	 */
	private final boolean yaotyuhai(int hai)
	{
		return hai == 0 || hai == 8 || hai == 9 || hai == 17 || hai == 18 || (26 <= hai && hai <= 33);
	}

	/**
	 * Doubles fu for terminal and honor melds.
	 */
	private final int true2false1(boolean b)
	{
	    return b ? 2 : 1;
	}

    /**
     * Terminals only, without honors.
     */
    private final boolean itikyuhai(int hai)
    {
        return hai == 0 || hai == 8 || hai == 9 || hai == 17 || hai == 18 || hai == 26;
    }

    /**
     * Honor codes 27 to 33.
     */
    private final boolean jihai(int hai)
    {
        return 27 <= hai && hai <= 33;
    }

	/**
	 * An in-place ascending exchange sort, so the empty marker 34 and the 100 slots sort to the
	 * end.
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

	/**
	 * Rounds n up to a multiple of kurai·10. Example: kiriage(11600, 10) is 11700 and kiriage(32,
	 * 1) is 40; exact multiples are unchanged.
	 */
	private final int kiriage(int n, int kurai)
	{
		return n % (kurai * 10) == 0 ? n : (n / (kurai * 10) + 1) * kurai * 10;
	}

	/**
	 * Shows thousands: 25000 becomes "25.0", 2500 becomes "2.5", and 0 becomes "0".
	 */
	private final String makeTensuString(int tensu)
	{
		return tensu == 0 ? "0" : tensu / 1000.0f + "";
	}

	/**
	 * One-character label per code. 30 to 33 also name the seat and round winds, and 34 is a
	 * full-width space.
	 */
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

	/**
	 * Reads into a 1024-byte buffer and passes each read to processMessage on this thread, so
	 * received messages change game state off the game thread.
	 */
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
				// If either stream cannot be obtained it stays null.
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
			// A message longer than the buffer arrives over more than one read.
			byte[] buffer = new byte[1024];
			int bytes;
			while (!stopRunning)
			{
				try
				{
					// Blocks until data arrives or the socket is closed.
					bytes = btInputStream.read(buffer);
					processMessage(bytes, buffer);
				}
				catch (IOException e)
				{
					// A read error ends the loop and reports STATE_LISTEN.
					setState(STATE_LISTEN);
					break;
				}
			}
		}

		/**
		 * A write failure is ignored; the read loop notices a dead link.
		 */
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

		/**
		 * Closing the socket makes the blocked read throw and ends run().
		 */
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

	/**
	 * Listens for one incoming connection and hands it to connected(); cancel closes the server
	 * socket to unblock accept.
	 */
	private final class AcceptThread extends Thread
	{
		private BluetoothServerSocket btServerSocket;

		/**
		 * If listening fails, btServerSocket stays null.
		 */
		public AcceptThread()
		{
			BluetoothServerSocket tmp = null;
			try
			{
				tmp = btAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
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
			// Stops once connected or when the game stops.
			while (!stopRunning && state != STATE_CONNECTED)
			{
				try
				{
					// Blocks until a device connects or the server socket is closed.
					socket = btServerSocket.accept();
				}
				catch (IOException e)
				{
					break;
				}
				if (socket != null)
				{
					// state is read under the Table lock, so a connection is kept only in STATE_LISTEN
					// and STATE_CONNECTING and closed otherwise.
					synchronized (Table.this)
					{
						switch (state)
						{
						case STATE_LISTEN:
						case STATE_CONNECTING:
							connected(socket, socket.getRemoteDevice());
							// The accepting side becomes host; accepted() then sends BT_ACCEPTED
							// to start the exchange of player details.
							server = true;
							accepted();
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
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

		/**
		 * Closing the server socket makes the blocked accept throw, which ends the loop.
		 */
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
