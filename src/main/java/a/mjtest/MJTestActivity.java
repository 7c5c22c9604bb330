/*
 * An Android activity that runs a mahjong game's title screen, menu, option, score, rule, history
 * and credit screens, and the Bluetooth two-player setup; the game itself runs in Table. onCreate
 * measures the display, shows the title, builds a Table and starts TitleBackThread, which loads
 * preferences, tile bitmaps and sound effects and then configures the Table. Leaving the title
 * calls readyMenu, which inflates the menu layout and starts BGMThread. setMenu then starts
 * MenuBackThread, which waits for TitleBackThread, binds the menu layout's views into the Table
 * and only then makes the start entries clickable. The flags playing, client, server, lefty,
 * soundOn and bgmOn are shared by the click handlers, the Handler and the threads. onDestroy sets
 * btStop, which makes each background thread skip the steps it has not yet reached, and then joins
 * them before releasing audio and bitmaps.
 */
package a.mjtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.NumberFormat;
import java.util.Set;

public class MJTestActivity extends Activity implements View.OnLongClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Base text sizes, always multiplied by textscale before use. SAY_TEXT_SIZE goes only to the
	 * middle entry of textView1, textView4 and textView7 in setTypeFaceTable, and NORMAL_TEXT_SIZE
	 * to every other table label and to the Bluetooth panel labels.
	 */
	private static final int NORMAL_TEXT_SIZE = 18, SAY_TEXT_SIZE = 27;
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT, FP = ViewGroup.LayoutParams.FILL_PARENT;

	/**
	 * Options-menu ids are built as MENU_ITEMn plus an offset of 0, 4, 8, 10 or 14, which gives
	 * 0–15 with no gaps or repeats. onPrepareOptionsMenu relies on this by calling findItem(i) for
	 * every i from 0 to 15.
	 */
	public static final int MENU_ITEM0 = 0, MENU_ITEM1 = 1, MENU_ITEM2 = 2, MENU_ITEM3 = 3;

	/**
	 * Values of msg.what sent by Table to handler. handleMessage acts on MSG_STATE_CHANGE,
	 * MSG_CLIENT_1_INFO, MSG_RESET_VIEW, MSG_CLIENT_1_READY_OK and MSG_GAMESET; any other value
	 * goes to the default branch.
	 */
	public static final int MSG_STATE_CHANGE = 0, MSG_CLIENT_1_INFO = 1, MSG_CLIENT1_READY = 2, MSG_RESET_VIEW = 3, MSG_CLIENT_1_READY_OK = 4, MSG_GAMESET = 5;
	
	/**
	 * Character ids stored on players. characterNameToId returns 2–5 for the spinner labels and -1
	 * for anything else, and setVoices chooses the voice files from these values.
	 */
	public static final int CHARA_MAN = 0, CHARA_WOMAN = 1, CHARA_IEYASU = 2, CHARA_YOJO = 3, CHARA_YUKKURI = 4, CHARA_DROID = 5;
	
	/**
	 * Indices into soundEffectID. loadSEs fills all twelve slots, so every id passed to playSE
	 * must lie between 0 and 11.
	 */
	public static final int SE_SIPAI = 0, SE_TUMO = 1, SE_DAHAI = 2, SE_KYOUDA = 3, SE_YAKUMAN = 4, SE_BAIMAN  = 5, SE_YAKU = 6, SE_MANGAN = 7, 
							SE_NAKI = 8, SE_OPENMENU = 9, SE_CHONBO = 10, SE_HANEMAN = 11;
	
	/**
	 * Passed to SoundPool.play as both the left and the right volume in playSE.
	 */
	private static final float VOLUME =50;
	
	/**
	 * Tile images in a fixed order: indices 0–8, 9–17 and 18–26 are the man, pin and so drawables
	 * 1 to 9, 27–33 are ji0 to ji6, 34 is space and 35 is ura. decodeResources fills it, Table
	 * receives it through sethaiBmp, and onDestroy recycles it and sets it to null.
	 */
	private Bitmap haiBmp[] = new Bitmap[36];
	
	/**
	 * soundOn is the master switch for every sound, and bgmOn applies only to music; music plays
	 * only while both are true. seOff mutes the click effect while setOption checks radio buttons
	 * from code.
	 */
	private boolean soundOn, bgmOn, seOff;
	/**
	 * A shuffled list of music resource ids. bgmNumber is the index createMP plays next and
	 * returns to 0 after the last entry.
	 */
	private int[] bgmID;
	private int bgmNumber;
	
	private Typeface typeface;
	
	private ImageView[] imageViewDora;
	/**
	 * The view fields from here down to imageViewM are filled by findViewByIds and given to Table
	 * by MenuBackThread or resetViews. Table draws into these views, and this class changes only
	 * the fonts, sizes and margins.
	 */
	private TextView[] textView0, textView1, textView4, textView7, textView10;
	private TextView textView11, textView12;
	private LinearLayout textViewLayout;
	private TextView[] textViewP, textViewR, textViewA;
	private ImageView[] imageViewA2, imageViewDoraA, imageViewUraDoraA;
	private ImageView[] imageView2, imageView3, imageView5, imageView6, imageView8, imageView9, imageView11, imageView12;
	private ImageView[][] imageView14, imageView15, imageView16, imageView17, imageViewA16;
	private ImageView imageViewKamichaFace, imageViewSimochaFace, imageViewToimenFace, imageViewMyFace;
	private ImageView[] imageViewM;
	
	private LinearLayout tableLayout, magnifyLayout;
	
	/**
	 * The layout-param objects created in makeLayoutParams stay shared with their views.
	 * changeHand and clickNextTableDead edit their gravity and margins in place, then call
	 * setLayoutParams again, because editing the object alone does not move the view.
	 */
	private FrameLayout.LayoutParams choiceLayoutParams;
	private LinearLayout.LayoutParams showButtonLayoutParams, hideButtonLayoutParams;
	private FrameLayout.LayoutParams nakiToggleButtonLayoutParams;
	private FrameLayout.LayoutParams button2LayoutParams = new FrameLayout.LayoutParams(FP, FP);
	/**
	 * A zero-by-zero size. setMenu gives it to buttonLeft so that only buttonRight shows, and
	 * clickStart passes it to Table through setButton2.
	 */
	private FrameLayout.LayoutParams buttonLayoutParamsZero = new FrameLayout.LayoutParams(0, 0);
	private LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(WC, WC);
	/**
	 * Width 0 with weight 1, so toimenLayout takes its share of the row from the weight.
	 * setPaddingToimen adds side margins to it for some resolution codes.
	 */
	private LinearLayout.LayoutParams toimenLayoutParams = new LinearLayout.LayoutParams(0, FP, 1);
	private FrameLayout.LayoutParams buttonLeftLayoutParams, buttonRightLayoutParams;
	private FrameLayout.LayoutParams buttonUpLayoutParams, buttonDownLayoutParams, buttonEnterLayoutParams, buttonCancelLayoutParams;
	
	/**
	 * checkResolution fills it. dp2px reads its density, and TitleBackThread passes it to
	 * table.makeLayoutParams.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	
	/**
	 * Both stay 1 unless checkResolution matches a size that sets a factor. scale multiplies pixel
	 * sizes that dp2px has already converted, and textscale multiplies text sizes.
	 */
	private float scale = 1, textscale = 1;
	
	/**
	 * Status label for Bluetooth progress. readyMenu points it at the server label, and
	 * setBtServer or setBtClient re-point it to their own panel's label. Until readyMenu runs it
	 * is null, and addText then does nothing.
	 */
	private TextView lblReceive;
	
	/**
	 * client and server record the Bluetooth role chosen in onClick. clickStart skips dealing on
	 * the client, and MSG_GAMESET clears both. first lets TitleBackThread load preferences and
	 * resources only on its first run. btStop is set once, in onDestroy, to stop the background
	 * threads early.
	 */
	private boolean client, server, first = true, btStop;
	/**
	 * True from the end of clickStart until MSG_GAMESET. It decides what the next and back buttons
	 * do, whether the options menu has items, and whether onDestroy waits for table.
	 */
	boolean playing;
		
	private FrameLayout playLayout;
	private FrameLayout kamichaFrameLayout, toimenFrameLayout, simochaFrameLayout;
	private FrameLayout agariLayout, progressLayout, resultLayout;
	private ScrollView menuScrollView;
	private FrameLayout gameLayout, ruleLayout, historyLayout, optionLayout, scoreLayout, copyRightLayout, bluetoothLayout;
	private FrameLayout button2Layout, btServerLayout, btClientLayout;
	private LinearLayout toimenLayout;
	private LinearLayout choiceLayout, btChoiceLayout;
	private ToggleButton nakiToggleButton;
	private Button buttonLeft, buttonRight, buttonUp, buttonDown, buttonEnter, buttonCancel, choiceButtonL[], choiceButtonR[];
	private RadioGroup radioGroopSex, radioGroopHand, radioGroopNaki, radioGroopBGM, radioGroopSound, radioGroopNavi ;
	private TextView textViewStart4, textViewStart8, textViewOption, textViewHistory, textViewCopyRight, textViewRule, textViewScore;
	private TextView textViewBluetooth, textViewBtServer, textViewBtClient;
	private Spinner spinnerBtMatchLength, spinnerBtServerCharacter, spinnerBtClientCharacter, spinnerChoiceBtServer;
	
	/**
	 * Null when the device has no Bluetooth. readyMenu then makes the Bluetooth entry unclickable,
	 * so setBluetooth, which calls isEnabled on it, cannot be reached from the menu.
	 */
	private BluetoothAdapter btAdapter;
	
	private EditText editTextName;
	
	/**
	 * One of the Constant.RESOLUTION_* codes, set once by checkResolution. Padding, margins and
	 * menu text sizes branch on it.
	 */
	private int resolution;
	
	/**
	 * True when the controls are placed for left-handed play. Only changeHand sets it, and
	 * clickStart sets it to the opposite value first so that changeHand's flip lands on the stored
	 * choice.
	 */
	private boolean lefty;
	
	private SoundPool soundPool;
	private int[] soundEffectID;
	private MediaPlayer mediaPlayer;
	
	private BGMThread bgmThread;
	private TitleBackThread titleBackThread;
	private MenuBackThread menuBackThread;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private Resources res;
	
	/**
	 * Replaced by a new Table in clickNextTableDead, and set to null in onDestroy. Several methods
	 * check it for null before use.
	 */
	private Table table;
	
	/**
	 * The second player's name and character, filled by MSG_CLIENT_1_INFO before remakeBtPlayer
	 * reads them.
	 */
	private int client1Character;
	private String client1Name;
	
	/**
	 * Built while the activity object is constructed, on the main thread, so handleMessage and
	 * every Runnable posted through it run there. Background threads and Table use it to reach the
	 * views.
	 */
	private final Handler handler = new Handler(){
		@Override
		public final void handleMessage(final Message msg){
			switch(msg.what){
			case MSG_STATE_CHANGE:
				// arg1 is a connection state. STATE_NONE clears the status label, and
				// STATE_CONNECTING and STATE_CONNECTED show progress. Any other value leaves the
				// label as it is.
				switch(msg.arg1){
				case Table.STATE_NONE:
					addText(null);
					return;
				case Table.STATE_CONNECTING:
					addText("接続手続き中");
					return;
				case Table.STATE_CONNECTED:
					addText("接続完了");
					return;
				default:
					return;
				}
			// Runs on the server when the client has sent its details. The fields must be set
			// before remakeBtPlayer reads them, and the players must be rebuilt before clickStart,
			// because clickStart's setVoices picks voices from each player's character.
			case MSG_CLIENT_1_INFO:{
				//"タグ_名前_キャラクター"の形式で受信
				final byte[] readBuf = (byte[])msg.obj;
				// arg1 holds the number of valid bytes, so only that prefix of the buffer is
				// decoded, with the platform default charset.
				final String tagMessage = new String(readBuf, 0, msg.arg1);
				// Everything up to and including the first '_' is the tag and is dropped. With no
				// '_', indexOf gives -1 and substring(0) keeps the whole text.
				final int index = tagMessage.indexOf("_");
				final String message = tagMessage.substring(index + 1);
				// Field 0 is the name and field 1 the character number. "Taro_4" gives the name
				// "Taro" and character 4 (CHARA_YUKKURI). The sender writes a '_' in the name as
				// '＿', so the name never shifts the fields.
				final String[] dataString = message.split("_");
				client1Name = dataString[0];
				// parseInt throws NumberFormatException for non-digits, and a message with no
				// second field throws ArrayIndexOutOfBoundsException; either one leaves
				// handleMessage with an exception.
				client1Character = Integer.parseInt(dataString[1]);
				remakeBtPlayer();
				readyServerStart();
				clickStart();
				// Sent after clickStart has dealt the server's table.
				table.sendBtAllPlayer();
				break;
			}
			// Runs on the client. The views are bound to table again first, then the client table
			// is prepared and started without dealing, because client is true. client1ReadyOk then
			// answers the server, whose handler gets MSG_CLIENT_1_READY_OK and calls table.start.
			case MSG_RESET_VIEW:
				resetViews();
				readyClientStart();
				clickStart();
				table.client1ReadyOk();
				break;
			case MSG_CLIENT_1_READY_OK:
				table.start();
				break;
			// After this, "next" and "back" take the menu path again, and a later Bluetooth choice
			// starts with no role set.
			case MSG_GAMESET:
				playing = false;
				client = false;
				server = false;
				break;
			default:
				break;
			}
		}
	};
	
	   @Override
	    public final void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        	        
	        // requestWindowFeature must run before any content is set, so it comes before
	        // setTitle's setContentView. The keep-screen-on flag is cleared again in onDestroy.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        // checkResolution must come first, because setTitle uses textscale for the title
	        // sizes.
	        checkResolution();
	        setTitle();
	        
	        // The Table exists before TitleBackThread starts, because that thread configures it
	        // step by step.
	        table = new Table(this, handler);
	        
	        //設定・リソース読み込みスレッドの作成
	        titleBackThread = new TitleBackThread();
	        titleBackThread.start();
	    }
	    
	    @Override
	    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	       	// Only the back key is consumed: it opens dialog 0, which asks whether to quit. Every
	       	// other key returns false without calling the superclass.
	       	boolean bconsole = false;
	    	switch (keyCode) {

	    	case KeyEvent.KEYCODE_BACK:
	    		showDialog(0);
	    		bconsole = true;
	    		break;

	    	default:
	    		break;
	    	}
	    	return bconsole;
	    }

		@Override
		public Dialog onCreateDialog(int id) {
			Dialog dialog;
			switch (id) {

			// The positive button carries the "いいえ" label and only closes the dialog. The negative
			// button carries "はい" and calls finish, which leads to onDestroy. Any id other than 0
			// gets null.
			case 0:
				dialog = new AlertDialog.Builder(this)
						.setMessage("ゲームを終了しますか?")
						.setCancelable(true)
						.setPositiveButton("いいえ",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.setNegativeButton("はい",  new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
						.create();
				break;

			default:
				dialog = null;
				break;
			}
			return dialog;
		}
	
	   private final void createMP(){
		   
		   // Plays bgmID[bgmNumber] and then advances the index. With six tracks and bgmNumber 5,
		   // track 5 is created, bgmNumber becomes 6 and the next line sets it back to 0, so the
		   // list repeats forever through onCompletion.
		   mediaPlayer = MediaPlayer.create(this, bgmID[bgmNumber++]);   
		   mediaPlayer.setOnCompletionListener(this);
		   if(bgmNumber == bgmID.length)bgmNumber = 0;
		   // The player is always created and given its listener, even when music is off, so
		   // switchMusic can start it later.
		   if(bgmOn && soundOn)mediaPlayer.start();
	   }
	   
	   private final void switchMusic(){
		   // Pauses when either flag is off and starts or resumes when both are on. onResume
		   // checks mediaPlayer for null before calling this.
		   if(!(soundOn && bgmOn)){
			   if(mediaPlayer.isPlaying())mediaPlayer.pause();
		   } else {
			   if(mediaPlayer != null)mediaPlayer.start();
		   }
	   }
	   
	   @Override
	   public final void onCompletion(final MediaPlayer mediaPlayer){
		   // The finished player is released and createMP stores the next track's new player in
		   // the field, so only one MediaPlayer is alive at a time.
		   mediaPlayer.release();
		   createMP();
	   }
	    
	   /**
	    * Maps the display size to the resolution code that the layout switches use. Order matters:
	    * exact sizes are tested first. 1280x720 gets RESOLUTION_HD_INT, while 1280x800 falls to
	    * the either-dimension test and gets RESOLUTION_HD_SHORT_INT. A size that matches nothing
	    * keeps RESOLUTION_IS03_INT and scale 1, the same as 960x640.
	    */
	   private final void checkResolution(){
	        // getMetrics also fills density, which dp2px uses for every later pixel size.
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        final int width = metrics.widthPixels, height = metrics.heightPixels;
	        
	        if(width == 960 && height == 640){
	        	resolution = Constant.RESOLUTION_IS03_INT;
	        }else if(width == 854 && height == 480){
	        	resolution = Constant.RESOLUTION_FWVGA_INT;
	        }else if(width == 960 && height == 540){
	        	resolution = Constant.RESOLUTION_QHD_INT;
	        	// scale multiplies layout sizes after dp conversion, and textscale multiplies text
	        	// sizes. The codes that share this factor are grouped together in readyMenu and
	        	// setPaddingToimen.
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 1280 && height == 720){
	        	resolution = Constant.RESOLUTION_HD_INT;
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 1920 && height == 1080){
	        	resolution = Constant.RESOLUTION_FULLHD_INT;
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 1280 || height == 720){
	        	resolution = Constant.RESOLUTION_HD_SHORT_INT;
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 1920 || height == 1080){
	        	resolution = Constant.RESOLUTION_FULLHD_SHORT_INT;
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 800 && height == 480){
	        	resolution = Constant.RESOLUTION_SVGA_INT;
	        }else if(height == 540){
	        	resolution = Constant.RESOLUTION_ISW13HT_INT;
	        	scale = 1.1241218f;
	        	textscale = 1.1241218f;
	        }else if(width == 1280){
	        	resolution = Constant.RESOLUTION_HD_TAB_INT;
	        	scale = 1.498829f;
	        	textscale = 1.498829f;
	        }
	   }
	   
	   private final void setTitle(){
		   // The title layout shows until readyMenu replaces it with the menu layout.
		   setContentView(R.layout.title);
		      
	       // SDK levels up to 7 use the default face, and later ones load the bundled font. The
	       // field is reused by every screen built afterwards, so setTitle must run before
	       // findViewByIds and setTypeFaceTable.
	       if(Build.VERSION.SDK_INT <= 7)typeface = Typeface.DEFAULT;
	        else typeface = Typeface.createFromAsset(getAssets(), "fonts/mikachan.ttf");
		        
	       final TextView textViewTitle0 = (TextView)findViewById(R.id.textViewTitle0);
	       final TextView textViewTitle1 = (TextView)findViewById(R.id.textViewTitle1);
	       final TextView textViewTitle2 = (TextView)findViewById(R.id.textViewTitle2);
	        
	       // With textscale 1 the three lines get 50, 100 and 25; with a scale factor they grow by
	       // the same ratio.
	       textViewTitle0.setTextSize(50 * textscale);
	       textViewTitle1.setTextSize(100 * textscale);
	       textViewTitle2.setTextSize(25 * textscale);
	        
	       textViewTitle0.setTypeface(typeface);
	       textViewTitle1.setTypeface(typeface);
	       textViewTitle2.setTypeface(typeface);
	   }
	   
       private final void loadSEs(){
          // Twelve slots, one per SE_ constant. The pool is also sized for twelve streams, so all
          // effects can sound at once.
          soundEffectID = new int[12];
          
          // STREAM_MUSIC ties effect volume to media volume. SoundPool.load works asynchronously,
          // so a sample played right after loading may not sound yet.
          soundPool = new SoundPool(soundEffectID.length, AudioManager.STREAM_MUSIC, 0);
          
          soundEffectID[SE_SIPAI]   = soundPool.load(this, R.raw.se_sipai,  1);
          soundEffectID[SE_TUMO]    = soundPool.load(this, R.raw.se_tumo,   1);
          soundEffectID[SE_DAHAI]   = soundPool.load(this, R.raw.se_dahai,  1);
          soundEffectID[SE_KYOUDA]  = soundPool.load(this, R.raw.se_kyouda, 1);
          soundEffectID[SE_YAKUMAN] = soundPool.load(this, R.raw.se_yakuman,1);
          soundEffectID[SE_BAIMAN]  = soundPool.load(this, R.raw.se_baiman, 1);
          soundEffectID[SE_YAKU]    = soundPool.load(this, R.raw.se_yaku,   1);
          soundEffectID[SE_MANGAN]	= soundPool.load(this, R.raw.se_mangan, 1);
          soundEffectID[SE_NAKI]    = soundPool.load(this, R.raw.se_naki,   1);
          soundEffectID[SE_OPENMENU]= soundPool.load(this, R.raw.se_hikidasi,1);
          soundEffectID[SE_CHONBO]  = soundPool.load(this, R.raw.se_chonbo, 1);
          soundEffectID[SE_HANEMAN]	= soundPool.load(this, R.raw.se_haneman,1);
          
       }

	   @Override
		public final void onStart(){
		    super.onStart();
	    }

	    @Override
	    public final void onRestart(){
	    	super.onRestart();
	    }

	    @Override
	    public final void onResume(){
	    	super.onResume();
	    	// Music comes back only if both flags allow it, because switchMusic checks them. The
	    	// checks cover a resume before BGMThread or the Table exists.
	    	if(mediaPlayer != null)switchMusic();
	    	if(table != null)table.setSleepRunning(false);
	    }

	    @Override
	    public final void onPause(){
	    	super.onPause();
	    	
	    	// Pauses without changing soundOn or bgmOn, so onResume can restore the state the
	    	// player chose.
	    	if(mediaPlayer != null)mediaPlayer.pause();
	    	if(table != null)table.setSleepRunning(true);
	    }

	    @Override
	    public final void onStop(){
	    	super.onStop();
	    	
	    }
	    
	    @Override
	    public final void onDestroy(){
	        super.onDestroy();
	        
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        if(table != null){
	        	// Table is stopped before btStop is set and before the joins, so the threads that
	        	// follow do not wait on a running game.
	        	table.stop_();
	        }
	        
	        // From here on every `if(!btStop)` step in TitleBackThread and MenuBackThread is
	        // skipped, so each join below returns once the step in progress ends.
	        btStop = true;
	        
	        // The joins block the main thread. Waiting here keeps the threads from touching
	        // soundPool, haiBmp or table after they are released below.
	        if(titleBackThread != null)
				try {
					titleBackThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        
	        if(bgmThread != null)
				try {
					bgmThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        
	        if(menuBackThread != null)
				try {
					menuBackThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        
	        // Table is joined only while a game is running, since a Table that was never started
	        // has no work to finish.
	        if(playing){
	        	table.setStopRunning();
	        	try {
					table.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        
	        if(soundPool != null){
	            soundPool.release();
	            soundPool = null;
	        }
	        if(mediaPlayer != null){
	        	mediaPlayer.release();
	        	mediaPlayer = null;
	        }
	        if(haiBmp != null){
	        	// Each bitmap is recycled and its slot cleared, then the array itself is set to
	        	// null. Table still holds the same array through sethaiBmp, and it is released
	        	// right after.
	        	for(int i = 0;i < haiBmp.length;i++){
	        		if(haiBmp[i] != null)haiBmp[i].recycle();
	        		haiBmp[i] = null;
	        	}
	        	haiBmp = null;
	        }
	        if(table != null){
	        	table.releaseNative();
	        	table = null;
	        }
	        
	        System.gc();
	    }
	    
	    @Override
	    public final boolean onCreateOptionsMenu(final Menu menu){
	    
	    	// Sixteen items in five groups, all hidden at first. The left-handed set (ids 0, 4/5,
	    	// 6) lists リーチ, sound, then hand change. The right-handed set (ids 8, 10/11, 14) lists
	    	// the same actions in reverse order. Menu.NONE keeps insertion order, so the two sets
	    	// mirror each other.
	    	final MenuItem[] items = new MenuItem[16];
	    	
	    	items[0] = menu.add(0, MENU_ITEM0, Menu.NONE, "リーチ");
	    	items[0].setIcon(android.R.drawable.ic_menu_revert);
	    	items[1] = menu.add(0, MENU_ITEM1, Menu.NONE, "空き");
	    	items[2] = menu.add(0, MENU_ITEM2, Menu.NONE, "空き");
	    	items[3] = menu.add(0, MENU_ITEM3, Menu.NONE, "空き");
	    	
	    	items[4] = menu.add(0, MENU_ITEM0 + 4, Menu.NONE, "音をOFF");
	    	items[4].setIcon(android.R.drawable.ic_lock_silent_mode);
	    	items[5] = menu.add(0, MENU_ITEM1 + 4, Menu.NONE, "音をON");
	    	items[5].setIcon(android.R.drawable.ic_lock_silent_mode_off);
	    	items[6] = menu.add(0, MENU_ITEM2 + 4, Menu.NONE, "右手持ちに変更");
	    	items[6].setIcon(android.R.drawable.ic_menu_sort_by_size);
	    	items[7] = menu.add(0, MENU_ITEM3 + 4, Menu.NONE, "空き");
	    	
	    	items[8] = menu.add(0, MENU_ITEM0 + 8, Menu.NONE, "左手持ちに変更");
	    	items[8].setIcon(android.R.drawable.ic_menu_sort_by_size);
	    	items[9] = menu.add(0, MENU_ITEM1 + 8, Menu.NONE, "空き"); 
	    	
	    	items[10] = menu.add(0, MENU_ITEM0 + 10, Menu.NONE, "音をOFF");
	    	items[10].setIcon(android.R.drawable.ic_lock_silent_mode);
	    	items[11] = menu.add(0, MENU_ITEM1 + 10, Menu.NONE, "音をON");
	    	items[11].setIcon(android.R.drawable.ic_lock_silent_mode_off);
	    	items[12] = menu.add(0, MENU_ITEM2 + 10, Menu.NONE, "空き");
	    	items[13] = menu.add(0, MENU_ITEM3 + 10, Menu.NONE, "空き");
	    	
	    	items[14] = menu.add(0, MENU_ITEM0 + 14, Menu.NONE, "リーチ");
	    	items[14].setIcon(android.R.drawable.ic_menu_revert);
	    	items[15] = menu.add(0, MENU_ITEM1 + 14, Menu.NONE, "空き");

	    	for(int i = 0;i < 16;i++){
	    		items[i].setVisible(false);
	    	}
	    	
	    	// Called directly so that visibility is right before the menu first opens. While
	    	// playing, this also plays SE_OPENMENU.
	    	onPrepareOptionsMenu(menu);
	        
	        return super.onCreateOptionsMenu(menu);
	    }
	    
	    @Override
	    public final boolean onPrepareOptionsMenu(final Menu menu){
	  	      
	    	// Every item is hidden first. This call runs each time the menu opens, so the earlier
	    	// state never carries over.
	    	for(int i = 0;i < 16;i++){
	    		menu.findItem(i).setVisible(false);
	    	}//メニューで選べない項目はすべてインビジブルに
	    	    	    	
	    	// Outside a game no item becomes visible. In a game, three items show: リーチ, one of the
	    	// two sound items chosen by soundOn, and hand change, in the order that suits lefty.
	    	if(playing){
	    		
	    		playSE(SE_OPENMENU);
	    		
	    		if(lefty){
	    			menu.findItem(MENU_ITEM0).setVisible(true);
	    			if(soundOn)menu.findItem(MENU_ITEM0 + 4).setVisible(true);
    				else menu.findItem(MENU_ITEM1 + 4).setVisible(true);
	    			menu.findItem(MENU_ITEM2 + 4).setVisible(true);
	    		} else {
	    			menu.findItem(MENU_ITEM0 + 8).setVisible(true);
	    			if(soundOn)menu.findItem(MENU_ITEM0 + 10).setVisible(true);
	    			else menu.findItem(MENU_ITEM1 + 10).setVisible(true);
	    			menu.findItem(MENU_ITEM0 + 14).setVisible(true);
	    		}
	    	}
	    	
	    	return super.onPrepareOptionsMenu(menu);
	    }
	    
	    @Override
	    public final boolean onOptionsItemSelected(final MenuItem item) {
	    	
	        // Each action has two ids, one from each handed set, and both ids reach the same
	        // branch. Every id returns true, including those with no case.
	        switch (item.getItemId()) {
	        case MENU_ITEM0:
	        case MENU_ITEM0 + 14:
	        	if(table != null)table.setRiti();
	        	break;
	        case MENU_ITEM0 + 4:
	        case MENU_ITEM1 + 4:
	        case MENU_ITEM0 + 10:
	        case MENU_ITEM1 + 10:
	        	// Only the in-memory flag changes; pref is not written here. switchMusic applies
	        	// the flag to music, and table receives it for its own sounds.
	        	soundOn = !soundOn;
	        	switchMusic();
				if(table != null)table.setSoundOnOff(soundOn);
	        	break;
	        case MENU_ITEM2 + 4:
	        case MENU_ITEM0 + 8:
	        	changeHand();
	        	break;
	        }
	 
	        return true;
	    }
	    	    
	    /**
	     * Toggles lefty and mirrors the controls. In left mode the button column sits at the left
	     * edge, buttonRight moves 50dp right of buttonLeft, the choice bar starts 55dp from the
	     * left, and the table is padded 52dp on the left so tiles clear the column. Right mode is
	     * the mirror image. Example with density 1.5 and scale 1: dp2px(50) is 75, so buttonRight
	     * gets a 75px left margin.
	     */
	    private final void changeHand(){
	    	if(!lefty){
	    		lefty = true;
		    	
		    	nakiToggleButtonLayoutParams.gravity = Gravity.LEFT;
				buttonUpLayoutParams.gravity = Gravity.LEFT;
				buttonDownLayoutParams.gravity = Gravity.LEFT;
				buttonEnterLayoutParams.gravity = Gravity.LEFT;
				buttonCancelLayoutParams.gravity = Gravity.LEFT;
				
				nakiToggleButton.setLayoutParams(nakiToggleButtonLayoutParams);
				buttonUp.setLayoutParams(buttonUpLayoutParams);
				buttonDown.setLayoutParams(buttonDownLayoutParams);
				buttonEnter.setLayoutParams(buttonEnterLayoutParams);
				buttonCancel.setLayoutParams(buttonCancelLayoutParams);
				
				buttonLeftLayoutParams.setMargins(0, 0, 0, 0);
				buttonLeftLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				buttonLeft.setLayoutParams(buttonLeftLayoutParams);
				buttonRightLayoutParams.setMargins((int)(dp2px(50) * scale), 0, 0, 0);
				buttonRightLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				buttonRight.setLayoutParams(buttonRightLayoutParams);
						    	
		    	choiceLayoutParams.setMargins((int)(dp2px(55) * scale), (int)(dp2px(186) * scale), 0, 0);
		    	choiceLayout.setLayoutParams(choiceLayoutParams);
		    	
		    	// RESOLUTION_IS03_INT uses a fixed 100px padding, and every other code uses 52dp
		    	// times scale.
		    	if(resolution == Constant.RESOLUTION_IS03_INT)tableLayout.setPadding(100, 0, 0, 0);
		    	else tableLayout.setPadding((int)(dp2px(52) * scale), 0, 0, 0);//設定によって画像の場所が動かないように
		    	
		    	// textViewA[15] gets the same 52dp offset as the table, on the same side.
		    	layoutParamsText.setMargins((int)(dp2px(52) * scale), 6, 0, 0);
		    	textViewA[15].setLayoutParams(layoutParamsText);
	    	} else {
	    		lefty = false;
	    		
	    		nakiToggleButtonLayoutParams.gravity = Gravity.RIGHT;
				buttonUpLayoutParams.gravity = Gravity.RIGHT;
				buttonDownLayoutParams.gravity = Gravity.RIGHT;
				buttonEnterLayoutParams.gravity = Gravity.RIGHT;
				buttonCancelLayoutParams.gravity = Gravity.RIGHT;
				
				nakiToggleButton.setLayoutParams(nakiToggleButtonLayoutParams);
				buttonUp.setLayoutParams(buttonUpLayoutParams);
				buttonDown.setLayoutParams(buttonDownLayoutParams);
				buttonEnter.setLayoutParams(buttonEnterLayoutParams);
				buttonCancel.setLayoutParams(buttonCancelLayoutParams);
				
				buttonLeftLayoutParams.setMargins(0, 0, (int)(dp2px(50) * scale), 0);
				buttonLeftLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				buttonLeft.setLayoutParams(buttonLeftLayoutParams);
				buttonRightLayoutParams.setMargins(0, 0, 0, 0);
				buttonRightLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				buttonRight.setLayoutParams(buttonRightLayoutParams);
						    	
		    	choiceLayoutParams.setMargins(0, (int)(dp2px(186) * scale), (int)(dp2px(55) * scale), 0);
		    	choiceLayout.setLayoutParams(choiceLayoutParams);
		    	
		    	if(resolution == Constant.RESOLUTION_IS03_INT)tableLayout.setPadding(0, 0, 100, 0);
		    	else tableLayout.setPadding(0, 0, (int)(dp2px(52) * scale), 0);//設定によって画像の場所が動かないように
		    	
		    	layoutParamsText.setMargins(0, 6, (int)(dp2px(52) * scale), 0);
		    	textViewA[15].setLayoutParams(layoutParamsText);
	    	}
	    }
	    
	    private final void setPaddingToimen(){
	    	 
	    	 // Posted to handler because MenuBackThread calls this, and the views must change on
	    	 // the main thread.
	    	 handler.post(new Runnable(){
	    		 @Override
	    		 public final void run() {
	    			 
	    			 // Each opponent frame is four times this height. With density 2 and scale 1
	    			 // that is 48px, so each frame is 192px tall.
	    			 final int CPU_NAKI_HEIGHT = (int)(dp2px(24) * scale);
	    			 
	    			 // One params object is shared by all three frames, so they always have the
	    			 // same size.
	    			 final LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(FP, CPU_NAKI_HEIGHT * 4, 1);
	    			
	    			 kamichaFrameLayout.setLayoutParams(fparams);
	    		 	 toimenFrameLayout.setLayoutParams(fparams);
	    		 	 simochaFrameLayout.setLayoutParams(fparams);
	    		 	 
	    		 	 // Only the listed codes change padding or margins. Other codes, such as
	    		 	 // RESOLUTION_SVGA_INT, keep the layout's defaults.
	    		 	 switch(resolution){
	    		 	 case Constant.RESOLUTION_IS03_INT:
	    		 		buttonCancel.setPadding(0, 0, 0, 0);
	    		 		final LinearLayout kamichaLayout = (LinearLayout)findViewById(R.id.kamichaLayout);
	    		 		final LinearLayout simochaLayout = (LinearLayout)findViewById(R.id.simochaLayout);
	    		 		kamichaLayout.setPadding(0, 0, 0, 0);
	    		 		simochaLayout.setPadding(0, 0, 0, 0);
	    		 		toimenLayout.setPadding(0, 0, 0, 0);
	    		 		break;
	    		 	 case Constant.RESOLUTION_QHD_INT:
	    		 	 case Constant.RESOLUTION_HD_INT:
	    		 	 case Constant.RESOLUTION_ISW13HT_INT:
	    		 	 case Constant.RESOLUTION_FULLHD_INT:
	    		 	 case Constant.RESOLUTION_FULLHD_SHORT_INT:
	    		 	 case Constant.RESOLUTION_HD_SHORT_INT:
	    		 		buttonCancel.setPadding(6, 0, 6, 0);
	    		 		toimenLayoutParams.setMargins(20, 0, 20, 0);
		    			toimenLayout.setLayoutParams(toimenLayoutParams);
	    		 		break;
	    		 	 case Constant.RESOLUTION_FWVGA_INT:
		    			buttonCancel.setPadding(0, 0, 0, 0);
		    			toimenLayoutParams.setMargins(12, 0, 12, 0);
		    			toimenLayout.setLayoutParams(toimenLayoutParams);
	    		 		break;
	    		 	 }
	    		 }
	    	 });
	     }

	    private final int dp2px(final int dp){
	    	// The cast truncates: with density 1.5, dp2px(55) is 82.5, which gives 82.
	    	return (int)(dp * metrics.density);
	    }
	    
		public final void onClick(final View v) {
			// Dispatches on the view's String tag, so every view routed here needs a non-null tag;
			// a null tag throws at equals. A tag with no branch does nothing.
			final String tag = (String)v.getTag();
			
			if(tag.equals("other0")){
				table.setOtherFocus(0);
			} else if(tag.equals("other1")){
				table.setOtherFocus(1);
			} else if(tag.equals("other2")){
				table.setOtherFocus(2);
			} else if(tag.equals("other3")){
				table.setOtherFocus(3);
			} else if(tag.equals("other4")){
				table.setOtherFocus(4);
			} else if(tag.equals("enter")){
				table.clickEnter();
			} else if(tag.equals("next")){
	        	// buttonRight carries this tag during play. After the game it leads to
	        	// clickNextTableDead, which rebuilds the Table before returning to the menu.
	        	if(playing){
	        		table.setEnter();
	        	} else {
	        		clickNextTableDead();
	        	}    			
			} else if(tag.equals("back")){
				// The same button means "go back in the game" while playing, and "return to the
				// menu" otherwise.
				if(playing){
					table.setBack();
				} else {
		    		setMenu();
				}
			} else if(tag.equals("naki")){
	    		// isChecked already reflects the new state when the click arrives, so the table
	    		// receives the value the player has just chosen.
	    		if(((CompoundButton)v).isChecked()){
	    			table.changeManNaki(true);
	    		} else {
	    			table.changeManNaki(false);
	    		}
	    		table.playSE(SE_TUMO);
			} else if(tag.equals("tumogiri")){
				table.clickTumogiri();
			} else if(tag.equals("in")){
		        // Leaves the title: readyMenu inflates the menu and setMenu starts the thread that
		        // binds views to the Table.
		        readyMenu();
	    		setMenu();
			} else if(tag.equals("start4")){
				// true selects the match length labelled 東風, the same meaning getMatchLength gives
				// it. clickStart must prepare the table before start runs it.
				table.setMatchLength(true);
				clickStart();
				table.start();
			} else if(tag.equals("start8")){
				table.setMatchLength(false);
				clickStart();
				table.start();
			} else if(tag.equals("option")){
				setOption();
			} else if(tag.equals("copyright")){
				setCopyRight();
			} else if(tag.equals("apply")){
				// The values are saved and applied first, then the menu is shown. "no_apply" shows
				// the menu without saving.
				writeOption();
				setMenu();
			} else if(tag.equals("no_apply")){
				setMenu();
			} else if(tag.equals("magnify2")){
				table.setMagnify(2);
			} else if(tag.equals("magnify1")){
				table.setMagnify(1);
			} else if(tag.equals("magnify0")){
				table.setMagnify(0);
			} else if(tag.equals("close")){
				magnifyLayout.setVisibility(View.INVISIBLE);
			} else if(tag.equals("history")){
	        	setHistory();
			} else if(tag.equals("rule")){
	        	setRule();
			} else if(tag.equals("score")){
	        	setScore();
			} else if(tag.equals("bluetooth")){
				// Entering or re-entering the Bluetooth panel clears any earlier role, so the
				// later connect or accept sets exactly one.
				client = false;
				server = false;
				setBluetooth();
			} else if(tag.equals("btServer")){
				setBtServer();
			} else if(tag.equals("btClient")){
				setBtClient();
			} else if(tag.equals("btConnect")){
				client = true;
				// The client spinner is filled by setBtClient, so this button works only from that
				// panel.
				table.setMyBTCharacter(characterNameToId(spinnerBtClientCharacter.getSelectedItem().toString()));
				setBtConnect();
			} else if(tag.equals("btAccept")){
				server = true;
				setBtAccept();
			} else if(tag.equals("Mailsend")){
		         // Opens a mail composer through ACTION_SENDTO with a mailto address.
		         Uri uri = Uri.parse("mailto:support@mail.example");
		         Intent intent = new Intent( Intent.ACTION_SENDTO, uri );
		         startActivity(intent);
			}
		}

		@Override
		public final boolean onLongClick(final View v) {
			
			final String tag = (String)v.getTag();
			
			// Every long press marks the next action as a kyouda before running it; the rule
			// screen describes this as a long press on the decision button.
			table.setKyouda();
			
			if(tag.equals("enter")){
				table.setEnter();
			} else if(tag.equals("tumogiri")){
				table.clickTumogiri();
			}
			// Returning false leaves the press unconsumed, so the view's normal click handling can
			// still run when the finger lifts.
			return false;
		}
		
		@Override
		public final boolean onTouch(final View v, final MotionEvent event) {
			// Acts on the first contact only, so a tile is chosen at once without waiting for the
			// finger to lift. Tags "0" to "13" select the hand slot with that number.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				final String tag = (String)v.getTag();
			
		
				if(tag.equals("up")){
					table.setUpSelect();
				} else if(tag.equals("down")){
					table.setDownSelect();
				} else if(tag.equals("13")){
					table.setDahaiFocus(13);
				} else if(tag.equals("12")){
					table.setDahaiFocus(12);
				} else if(tag.equals("11")){
					table.setDahaiFocus(11);
				} else if(tag.equals("10")){
					table.setDahaiFocus(10);
				} else if(tag.equals("9")){
					table.setDahaiFocus(9);
				} else if(tag.equals("8")){
					table.setDahaiFocus(8);
				} else if(tag.equals("7")){
					table.setDahaiFocus(7);
				} else if(tag.equals("6")){
					table.setDahaiFocus(6);
				} else if(tag.equals("5")){
					table.setDahaiFocus(5);
				} else if(tag.equals("4")){
					table.setDahaiFocus(4);
				} else if(tag.equals("3")){
					table.setDahaiFocus(3);
				} else if(tag.equals("2")){
					table.setDahaiFocus(2);
				} else if(tag.equals("1")){
					table.setDahaiFocus(1);
				} else if(tag.equals("0")){
					table.setDahaiFocus(0);
				}
			}
			// Returning false leaves the event to the view's own handling, so click and long-click
			// still work on the same views.
			return false;
		}
	    
	    private final void setOnTouchListeners(){
	    	
	    	// Every one of imageView12's 14 slots gets the listener, which matches tags "0" to
	    	// "13" in onTouch.
	    	for(int i = 0;i < imageView12.length;i++){
	    		imageView12[i].setOnTouchListener(this);
	    	}
	    	findViewById(R.id.buttonUp).setOnTouchListener(this);
	    	findViewById(R.id.buttonDown).setOnTouchListener(this);
	    }
	    
	    private final void checkNakiToggleBotton(){
			
			// Looks the toggle up again instead of using the field; it is the same view id. The
			// toggle is set from table's stored choice so the screen matches the game state.
			final ToggleButton nakiToggleButton = (ToggleButton)findViewById(R.id.nakiToggleButton);
			
			if(table.getManNaki()){
				nakiToggleButton.setChecked(true);
			} else {
				nakiToggleButton.setChecked(false);
			}
		}
	    
	    private final void setOnLongClickListeners(){
	    	
	    	// buttonCancel and buttonEnter are the two buttons whose long press onLongClick
	    	// handles.
	    	final Button buttonTumogiri = (Button)findViewById(R.id.buttonCancel);
	    	
	    	buttonTumogiri.setOnLongClickListener(this);
	    	
	    	final Button buttonEnter = (Button)findViewById(R.id.buttonEnter);

	    	buttonEnter.setOnLongClickListener(this);
	    }
	    
	    private final void remakeBtPlayer(){
			// The server's character comes from its own spinner, which setBtServer fills. The
			// match length comes from the spinner through getMatchLength.
			final int serverCharacter = characterNameToId(spinnerBtServerCharacter.getSelectedItem().toString());
			table.setServerPlayer(serverCharacter);
			table.setMatchLength(getMatchLength());
			table.setClient1Player(client1Name, client1Character);
			// The two human characters fill the first two slots. -1 fills the other two, the same
			// value TitleBackThread passes for all four on startup.
			table.makeCpuPlayer(serverCharacter, client1Character, -1, -1);
	    }
	    
		private final void resetViews(){
			// The client binds its text and image views to table again before its own start, since
			// this path skips the menu thread's binding.
			table.setTextView(textView0, textView1, textView4, textView7, textView10, textView11, textView12);
			table.setTextViewP(textViewP);
			table.setPlayerImageView(imageView2, imageView3, imageView5, imageView6, imageView8, imageView9, imageView11, imageView12, imageView14, imageView15, imageView16, imageView17,
									 imageViewKamichaFace, imageViewToimenFace, imageViewSimochaFace, imageViewMyFace);
		}
		
	    private final void readyServerStart(){
	    	// Hides the button pair before play. readyClientStart has the same body for the client
	    	// side.
	    	button2Layout.setVisibility(View.INVISIBLE);
			table.releaseNative();
			table.setFaceImage();
	    }
	    
	    private final void readyClientStart(){
	    	button2Layout.setVisibility(View.INVISIBLE);
			table.releaseNative();
			table.setFaceImage();
	    }
	    
		/**
		 * Prepares the table for a game, in an order the calls depend on. Players must already
		 * exist for setVoices. buttonRight becomes the "next" button before table takes it through
		 * setButton2. Handedness is applied from pref. Play is flagged only at the end.
		 */
		private final void clickStart(){
			
			table.renameYou();
			setVoices();
			table.setSubscript();
			buttonRight.setTag("next");
			buttonRight.setText("進む");
			table.setButton2(button2Layout, buttonLeft, buttonRight, buttonLeftLayoutParams, buttonRightLayoutParams, buttonLayoutParamsZero);
			table.readPref();
			table.setSoundOnOff(soundOn);
			checkNakiToggleBotton();
			table.hideAllChoiceButton();
	    	// writeOption stores 1 when the right-hand radio is not checked, so 1 means
	    	// left-handed. lefty is set to the opposite value first, because changeHand flips it
	    	// and then lays the controls out.
	    	if(pref.getInt("radioGroopHand", 0) == 1){
	    		lefty = false;
	    		changeHand();
	    	} else {
	    		lefty = true;
	    		changeHand();
	    	}
	    	
	    	// The game screen replaces the menu and the Bluetooth panel.
	    	bluetoothLayout.setVisibility(View.INVISIBLE);
			menuScrollView.setVisibility(View.INVISIBLE);
	    	gameLayout.setVisibility(View.VISIBLE);
	    	
	    	if(!client)table.processHaiPai();//client端では配牌処理を行わない
	    	
	    	table.initializeTable();			
			// Set last, so "next", "back" and the options menu act as in-game only after the table
			// is fully prepared.
			playing = true;
		}
		
		private final int characterNameToId(final String characterName){
			
			// Maps the four spinner labels to ids; CHARA_MAN and CHARA_WOMAN are never returned.
			// Any other text returns -1.
			if(characterName.equals("ゆっくり"))return CHARA_YUKKURI;
			if(characterName.equals("ドロイドくん"))return CHARA_DROID;
			if(characterName.equals("徳川家康"))return CHARA_IEYASU;
			if(characterName.equals("ようじょ"))return CHARA_YOJO;
			return -1;
		}

		private final boolean getMatchLength(){
			// Index 0, "東風戦", is the default selection in setBtServer, so the default result is
			// true.
			return spinnerBtMatchLength.getSelectedItem().toString().equals("東風戦");
		}
		
	    private final void clickNextTableDead(){
	    	
			// Tears down the finished Table, builds a fresh one and returns to the menu.
			resultLayout.setVisibility(View.INVISIBLE);
			table.stop_();
			table.resetFace();
			table.releaseNative();
			table = null;
			System.gc();
			
			// The start entries stay grey and unclickable until the MenuBackThread started by
			// setMenu re-enables them after the new Table is set up.
			textViewStart4.setTextColor(res.getColor(R.color.gray));
	    	textViewStart4.setText("満卓");
	    	textViewStart4.setClickable(false);
	    	textViewStart8.setTextColor(res.getColor(R.color.gray));
	    	textViewStart8.setText("満卓");
	    	textViewStart8.setClickable(false);
	    	
	    	// Puts the button pair back at the menu positions from makeLayoutParams, undoing
	    	// changeHand's in-game placement.
	    	buttonLeftLayoutParams.setMargins(0, 0, (int)(dp2px(70) * scale), (int)(dp2px(20) * scale));
			buttonRightLayoutParams.setMargins(0, 0, (int)(dp2px(20) * scale), (int)(dp2px(20) * scale));
			buttonLeftLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			buttonRightLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			
			// first is now false, so the new TitleBackThread skips loading preferences, bitmaps
			// and sounds and only configures the new Table. It is assigned before setMenu so the
			// menu thread joins this thread and not the finished one.
			table = new Table(this, handler);
			
	 		//設定・リソース読み込みスレッドの作成
	    	titleBackThread = new TitleBackThread();
	    	titleBackThread.start();
	    	
	    	setMenu();
	    }
	 
	    private final void readyMenu(){
	        
	       // Music starts on its own thread while the menu is built.
	       bgmThread = new BGMThread();
	       bgmThread.start();
			
	       // Replaces the title layout. findViewByIds can find these views only after this call.
	       setContentView(R.layout.menu);
	       
	       // makeLayoutParams must run before MenuBackThread hands showButtonLayoutParams and
	       // hideButtonLayoutParams to table, and before changeHand edits the button params.
	       makeLayoutParams();
	    	
	    	findViewByIds();
	    	invisibles();
	    	setOnLongClickListeners();
	    	setOnTouchListeners();
	    	setOnCheckedChangeListeners();
	    	
	        //bluetooth初期化
	    	
	        btAdapter = BluetoothAdapter.getDefaultAdapter();
	        // If the adapter is null, then Bluetooth is not supported
	        if (btAdapter == null) {
	            textViewBluetooth.setClickable(false);
	            textViewBluetooth.setTextColor(res.getColor(R.color.gray));
	            textViewBluetooth.setText("Bluetooth非対応");
	        }
	    	
	    	// Each listed code gets size 63 for the menu entries, with no textscale factor
	    	// applied. Other codes keep the layout's sizes.
	    	switch(resolution){//HD用の文字サイズ
	    	case Constant.RESOLUTION_QHD_INT:
	    	case Constant.RESOLUTION_HD_INT:
	    	case Constant.RESOLUTION_ISW13HT_INT:
	    	case Constant.RESOLUTION_FULLHD_INT:
	    	case Constant.RESOLUTION_FULLHD_SHORT_INT:
	    	case Constant.RESOLUTION_HD_SHORT_INT:
	    		textViewStart4.setTextSize(63);
	    		textViewStart8.setTextSize(63);
	    		textViewOption.setTextSize(63);
	    		textViewCopyRight.setTextSize(63);
	    		textViewHistory.setTextSize(63);
	    		textViewRule.setTextSize(63);
	    		textViewScore.setTextSize(63);
	    		textViewBluetooth.setTextSize(63);
	    		textViewBtServer.setTextSize(63);
	    		textViewBtClient.setTextSize(63);
	    		break;
	    	}

	        // The server panel's label is the default target for addText until a Bluetooth panel
	        // is opened.
	        lblReceive = (TextView) findViewById(R.id.lblReceiveServer);
			
	    }

	    private final void setOnCheckedChangeListeners(){
	    	
	    	// All six groups share onCheckedChanged, which only plays a click.
	    	radioGroopSex.setOnCheckedChangeListener(this);
	    	radioGroopHand.setOnCheckedChangeListener(this);
	    	radioGroopNaki.setOnCheckedChangeListener(this);
	    	radioGroopSound.setOnCheckedChangeListener(this);
	    	radioGroopNavi.setOnCheckedChangeListener(this);
	    	radioGroopBGM.setOnCheckedChangeListener(this);
	    }
	    
        private final void setMenu(){
	    	
	    	// Shows the menu and hides every sub-screen.
	    	menuScrollView.setVisibility(View.VISIBLE);
	    	
	    	ruleLayout.setVisibility(View.INVISIBLE);
	    	gameLayout.setVisibility(View.INVISIBLE);
	    	scoreLayout.setVisibility(View.INVISIBLE);
	    	optionLayout.setVisibility(View.INVISIBLE);
	    	historyLayout.setVisibility(View.INVISIBLE);
	    	copyRightLayout.setVisibility(View.INVISIBLE);
	    	bluetoothLayout.setVisibility(View.INVISIBLE);
	    	button2Layout.setVisibility(View.INVISIBLE);
	    			    	
		    // buttonLeft is shrunk to zero so only buttonRight shows, and it is labelled 戻る.
		    // setOption gives buttonLeft its full size again.
		    buttonLeft.setLayoutParams(buttonLayoutParamsZero);
	    	buttonLeft.setVisibility(View.VISIBLE);
	    	buttonRight.setLayoutParams(buttonRightLayoutParams);
	    	buttonRight.setTag("back");
	    	buttonRight.setText("戻る");
	    	
	    	// Each call starts a new thread, which joins titleBackThread and binds the views to
	    	// table again. The start entries are therefore re-enabled every time the menu opens.
	    	menuBackThread = new MenuBackThread();
	        menuBackThread.start();
	    }
	    
	    private final void waiter(final int time){
	    	try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
			}
	    }
	    
	    private final void setBluetooth(){
	    	
	    	// Shows the server-or-client choice and hides both detail panels. buttonRight returns
	    	// to the menu from here.
	    	bluetoothLayout.setVisibility(View.VISIBLE);
	    	btChoiceLayout.setVisibility(View.VISIBLE);
	    	
	    	final TextView bt_textView1 = (TextView)findViewById(R.id.bt_textView_info1);
	    	final TextView bt_textView2 = (TextView)findViewById(R.id.bt_textView_info2);
	    	bt_textView1.setTypeface(typeface);
	    	bt_textView2.setTypeface(typeface);
	    	
	    	btServerLayout.setVisibility(View.INVISIBLE);
	        btClientLayout.setVisibility(View.INVISIBLE);
	        
	        buttonRight.setTag("back");
	        button2Layout.setVisibility(View.VISIBLE);
	        
	    	menuScrollView.setVisibility(View.INVISIBLE);

	    	// If Bluetooth is not on, request that it be enabled.
	        if (!btAdapter.isEnabled()) {
	            final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	        }
	        
	        // The Table is stopped before any Bluetooth role is chosen.
	        table.stop_();
	    }
	    
	    private final void setBtServer(){
	    	
	    	btChoiceLayout.setVisibility(View.INVISIBLE);
	    	btServerLayout.setVisibility(View.VISIBLE);
	    	// With this tag, buttonRight leads back to the choice panel, clearing the role on the
	    	// way.
	    	buttonRight.setTag("bluetooth");
	    	
	    	final TextView textViewBtLength = (TextView)findViewById(R.id.textViewBtLength);
	    	final TextView textViewBtServerCharacter = (TextView)findViewById(R.id.textViewBtServerCharacter);
	    	textViewBtLength.setTextSize(NORMAL_TEXT_SIZE * textscale);
	    	textViewBtServerCharacter.setTextSize(NORMAL_TEXT_SIZE * textscale);
	    	textViewBtLength.setTypeface(typeface);
	    	textViewBtServerCharacter.setTypeface(typeface);
	    	
	    	spinnerBtMatchLength = (Spinner) findViewById(R.id.spinnerBtMatchLength);
	    	ArrayAdapter<String> adapterBtMatchLength = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    	adapterBtMatchLength.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	// Index 0 is selected below, so 東風戦 is the default and getMatchLength returns true
	    	// unless the player changes it.
	    	final String[] strsBtMatchLength = {"東風戦", "半荘"};
	    	for (int i = 0; i < strsBtMatchLength.length; i++) {
			    adapterBtMatchLength.add(strsBtMatchLength[i]);
			}
	    	spinnerBtMatchLength.setAdapter(adapterBtMatchLength);
	    	spinnerBtMatchLength.setSelection(0);
	    	
	    	spinnerBtServerCharacter = (Spinner) findViewById(R.id.spinnerBtServerCharacter);

	    	ArrayAdapter<String> adapterBtServerCharacter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    	adapterBtServerCharacter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	// The adapters are rebuilt each time the panel opens, so selections reset to the first
	    	// entries.
	    	final String[] strsBtServerCharacter = {"ゆっくり", "ドロイドくん", "徳川家康", "ようじょ"};
	    	for (int i = 0; i < strsBtServerCharacter.length; i++) {
	    		adapterBtServerCharacter.add(strsBtServerCharacter[i]);
	    	}
	    	spinnerBtServerCharacter.setAdapter(adapterBtServerCharacter);
	    	spinnerBtServerCharacter.setSelection(0);
	    	
	    	lblReceive = (TextView)findViewById(R.id.lblReceiveServer);
	    	// The label is cleared so connection messages from an earlier attempt do not remain.
	    	lblReceive.setText("");
	    }
	    
	    private final void setBtClient(){
	    	
	    	btChoiceLayout.setVisibility(View.INVISIBLE);
	    	btClientLayout.setVisibility(View.VISIBLE);
	    	buttonRight.setTag("bluetooth");
	    	
	    	final TextView textViewBtChoiceServer = (TextView)findViewById(R.id.textViewChoiceBtServer);
	    	final TextView textViewBtClientCharacter = (TextView)findViewById(R.id.textViewBtClientCharacter);
	    	textViewBtChoiceServer.setTextSize(NORMAL_TEXT_SIZE * textscale);
	    	textViewBtClientCharacter.setTextSize(NORMAL_TEXT_SIZE * textscale);
	    	textViewBtChoiceServer.setTypeface(typeface);
	    	textViewBtClientCharacter.setTypeface(typeface);
	    	
	    	spinnerChoiceBtServer = (Spinner) findViewById(R.id.spinnerChoiceBtServer);

	    	ArrayAdapter<String> adapterChoiceBtServer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    	adapterChoiceBtServer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	// Only paired devices are listed, each shown as its name and address on two lines. An
	    	// empty set gives an empty spinner.
	    	final Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
	    	
	    	for (BluetoothDevice device : pairedDevices) {
	    		adapterChoiceBtServer.add(device.getName() + "\n" + device.getAddress());
	    	}
	    	spinnerChoiceBtServer.setAdapter(adapterChoiceBtServer);
	    	spinnerChoiceBtServer.setSelection(0);
	    	
	    	spinnerBtClientCharacter = (Spinner) findViewById(R.id.spinnerBtClientCharacter);

	    	ArrayAdapter<String> adapterBtClientCharacter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    	adapterBtClientCharacter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	// Listed in a different order from the server's list, so the two devices start with
	    	// different default characters.
	    	final String[] strsBtClientCharacter = {"ドロイドくん", "ゆっくり", "徳川家康", "ようじょ"};
	    	for (int i = 0; i < strsBtClientCharacter.length; i++) {
	    		adapterBtClientCharacter.add(strsBtClientCharacter[i]);
	    	}
	    	spinnerBtClientCharacter.setAdapter(adapterBtClientCharacter);
	    	spinnerBtClientCharacter.setSelection(0);
			
			// addText now writes to the client panel's label.
			lblReceive = (TextView)findViewById(R.id.lblReceiveClient);
	    	lblReceive.setText("");
	    }
	    
	    private final void setBtConnect(){
	    
	    	// Launch the DeviceListActivity to choose a device
	        final Intent serverIntent = new Intent(this, DeviceListActivity.class);
	        // The chosen device comes back in onActivityResult under REQUEST_CONNECT_DEVICE.
	        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	    }
	    
	    /**
	     * start_ is called only while getState_ returns STATE_NONE, so pressing again does not
	     * call it a second time. Discoverability is requested for 300 seconds unless the device is
	     * already discoverable.
	     */
	    private final void setBtAccept(){
	    	    	
	    	if(table != null && table.getState_() == Table.STATE_NONE){
	    		table.start_();
	    	}
	    	
	        // 他のデバイスから可視化する
	    	if(btAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
	            final Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
	            startActivity(discoverableIntent);
	        }
	    }
	    
	    private static final int REQUEST_CONNECT_DEVICE = 0;
	    private static final int REQUEST_ENABLE_BT = 1;
	    
	    @Override
	    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	        switch (requestCode) {
	        case REQUEST_CONNECT_DEVICE:
	            // 接続するデバイスのMACアドレス情報を取得
	            if (resultCode == Activity.RESULT_OK) {
	                // The device list returns the address in its extras, and table.connect starts
	                // the connection. Progress comes back as MSG_STATE_CHANGE messages. A
	                // cancelled choice does nothing.
	                final String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	                // デバイスオブジェクトを取得
	                final BluetoothDevice device = btAdapter.getRemoteDevice(address);
					table.connect(device);
	            }
	            break;

	        case REQUEST_ENABLE_BT:
	            // Refusing to turn Bluetooth on shows a toast and closes the activity.
	            if (resultCode != Activity.RESULT_OK) {
	                Toast.makeText(this, "Bluetoothが有効ではありません", Toast.LENGTH_SHORT).show();
	                finish();
	            }
	        }
	    }

	    private final void addText(final String text){
	    	
	    	// Safe to call from any thread, because the label changes in a posted Runnable. The
	    	// field is read when the Runnable runs, so text goes to whichever label is current at
	    	// that moment. Null text clears the label.
	    	if(lblReceive != null){
	    	
		    	handler.post(new Runnable(){
		    		@Override
					public void run() {
		                lblReceive.setText(text);
		    		}
		    	});
	    	}
	    }
		
	    private final void setOption(){
	    	
	    	optionLayout.setVisibility(View.VISIBLE);
	    	button2Layout.setVisibility(View.VISIBLE);
			// Gives buttonLeft its full size again so both buttons show; buttonRight becomes 決定,
			// which saves.
			buttonLeft.setLayoutParams(buttonLeftLayoutParams);
	    	buttonRight.setTag("apply");
	    	buttonRight.setText("決定");
	    	
	    	menuScrollView.setVisibility(View.INVISIBLE);
	    	
	    	// Checking radio buttons from code fires onCheckedChanged, so seOff keeps those
	    	// changes silent until all six groups are set.
	    	seOff = true;
	    	
	    	// The stored name, or "Player" if none is stored, the same default that writeOption
	    	// and setScore use.
	    	editTextName.setText(pref.getString("editTextName", "Player"));

	    	// For each group, 0 or no stored value selects the first button and any other number
	    	// selects the second.
	    	if(pref.getInt("radioGroopSex", 0) == 0){
	    		radioGroopSex.check(R.id.radioMale);
	    	} else {
	    		radioGroopSex.check(R.id.radioFemale);
	    	}
	    	if(pref.getInt("radioGroopHand", 0) == 0){
	    		radioGroopHand.check(R.id.radioRight);
	    	} else {
	    		radioGroopHand.check(R.id.radioLeft);
	    	}
	    	if(pref.getInt("radioGroopNaki", 0) == 0){
	    		radioGroopNaki.check(R.id.radioNakiOn);
	    	} else {
	    		radioGroopNaki.check(R.id.radioNakiOff);
	    	}
	    	if(pref.getInt("radioGroopNavi", 0) == 0){
	    		radioGroopNavi.check(R.id.radioNaviOn);
	    	} else {
	    		radioGroopNavi.check(R.id.radioNaviOff);
	    	}
	    	if(pref.getInt("radioGroopBGM", 0) == 0){
	    		radioGroopBGM.check(R.id.radioBGMOn);
	    	} else {
	    		radioGroopBGM.check(R.id.radioBGMOff);
	    	}
	    	if(pref.getInt("radioGroopSound", 0) == 0){
	    		radioGroopSound.check(R.id.radioSoundOn);
	    	} else {
	    		radioGroopSound.check(R.id.radioSoundOff);
	    	}

	    	seOff = false;
	    }
	    
	    private final void writeOption(){
	    	  
	    	editor = pref.edit();
	    	// An empty name is stored as "Player", so the name is never blank.
	    	if(editTextName.getText().toString().equals("")){
	    			editor.putString("editTextName", "Player");
	    	} else {
	    		editor.putString("editTextName", editTextName.getText().toString());
	    	}
	
	    	if(radioGroopSex.getCheckedRadioButtonId() == R.id.radioMale){
	    		editor.putInt("radioGroopSex", 0);
	    	} else {
	    		editor.putInt("radioGroopSex", 1);
	    	}
	    	
	    	if(radioGroopHand.getCheckedRadioButtonId() == R.id.radioRight){
	    		editor.putInt("radioGroopHand", 0);
	    	} else {
	    		editor.putInt("radioGroopHand", 1);
	    	}
	    	
	    	if(radioGroopNaki.getCheckedRadioButtonId() == R.id.radioNakiOn){
	    		editor.putInt("radioGroopNaki", 0);
	    	} else {
	    		editor.putInt("radioGroopNaki", 1);
	    	}
	    	
	    	if(radioGroopBGM.getCheckedRadioButtonId() == R.id.radioBGMOn){
	    		editor.putInt("radioGroopBGM", 0);
	    	} else {
	    		editor.putInt("radioGroopBGM", 1);
	    	}
	    	
	    	if(radioGroopSound.getCheckedRadioButtonId() == R.id.radioSoundOn){
	    		editor.putInt("radioGroopSound", 0);
	    	} else {
	    		editor.putInt("radioGroopSound", 1);
	    	}
	    	
	    	if(radioGroopNavi.getCheckedRadioButtonId() == R.id.radioNaviOn){
	    		editor.putInt("radioGroopNavi", 0);
	    	} else {
	    		editor.putInt("radioGroopNavi", 1);
	    	}
	    	
	    	// commit writes synchronously, so the reads just below already see the new values.
	    	editor.commit();
	    	
	    	// Applies the saved sound and music choices immediately. switchMusic runs only when a
	    	// flag actually changes. For example, with sound stored as 1 and soundOn true, soundOn
	    	// becomes false and music pauses.
	    	if(pref.getInt("radioGroopSound", 0) == 0){
	    		if(!soundOn){
	    			soundOn = !soundOn;
		    		switchMusic();
	    		}
	    	} else {
	    		if(soundOn){
	    			soundOn = !soundOn;
		    		switchMusic();
	    		}
	    	}
	    	
	    	if(pref.getInt("radioGroopBGM", 0) == 0){
	    		if(!bgmOn){
	    			bgmOn = !bgmOn;
		    		switchMusic();
	    		}
	    	} else {
	    		if(bgmOn){
	    			bgmOn = !bgmOn;
	    			switchMusic();
	    		}
	    	}

	    }
	    
	    private final void setScore(){
	    	scoreLayout.setVisibility(View.VISIBLE);
	    	button2Layout.setVisibility(View.VISIBLE);

	    	menuScrollView.setVisibility(View.INVISIBLE);
	    	
	    	final TextView textViewScoreName = (TextView)findViewById(R.id.textViewScoreName);
	    	final TextView textViewHiScore = (TextView)findViewById(R.id.textViewScore0);
	    	final TextView textViewTop = (TextView)findViewById(R.id.textViewScore1);
	    	final TextView textViewTeyaku = (TextView)findViewById(R.id.textViewScore3);
	    	final TextView textViewAveAgariTimes = (TextView)findViewById(R.id.textViewScore4);
	    	final TextView textViewAveAgariTens = (TextView)findViewById(R.id.textViewScore5);
	    	final TextView textViewAveHojuTimes = (TextView)findViewById(R.id.textViewScore6);
	    	final TextView textViewAveHojuTens = (TextView)findViewById(R.id.textViewScore7);
	    	
	    	final String name = pref.getString("editTextName", "Player");
	    	
	    	textViewScoreName.setText(name + "様のハイスコア");
	    	// Missing keys fall back to defaults; a player with no saved score sees 25000.
	    	final int score = pref.getInt("HI_SCORE", 25000);
	    	textViewHiScore.setText("※最高点 : " + score + "点");
	    	final int top = pref.getInt("TOP", 0);
	    	textViewTop.setText("※トップ回数 : " + top + "回");
	    	
	    	final String topTeyaku = pref.getString("TOP_TEYAKU", "なし");
	    	final int topFan = pref.getInt("TOP_FAN", 0);
	    	textViewTeyaku.setText("役満以外の最高手役 : " + topFan + "飜 " + topTeyaku);
	    	
	    	final int totalKyokuTimes = pref.getInt("TOTAL_KYOKU_TIMES", 0);
	    	final int totalAgariTimes = pref.getInt("TOTAL_AGARI_TIMES", 0);
	    	final int totalHojuTimes = pref.getInt("TOTAL_HOJU_TIMES", 0);
	    	
	    	// The rates are shown only for a non-zero count, which avoids a division by zero. At
	    	// most three decimals are kept: 12 wins in 40 rounds show 0.3. When the count is zero
	    	// the views keep the layout's text.
	    	if(totalKyokuTimes != 0){
	    		final NumberFormat format = NumberFormat.getInstance();
	    		format.setMaximumFractionDigits(3);
	    		
	    		textViewAveAgariTimes.setText("一局あたりの和了率 : " + format.format((double)totalAgariTimes/totalKyokuTimes));
	    		textViewAveHojuTimes.setText("一局あたりの放銃率 : " + format.format((double)totalHojuTimes/totalKyokuTimes));
	    	}
	    	
	    	if(totalAgariTimes != 0){
	    		final int totalAgariTens = pref.getInt("TOTAL_AGARI_TENS", 0);
	    		// Integer division drops the fraction: 100000 points over 12 wins shows 8333.
	    		textViewAveAgariTens.setText("平均和了点 : " + (totalAgariTens/totalAgariTimes) + "点");
	    	}
	    	if(totalHojuTimes != 0){
	    		final int totalHojuTens = pref.getInt("TOTAL_HOJU_TENS", 0);
	    		textViewAveHojuTens.setText("平均放銃点 : " + (totalHojuTens/totalHojuTimes) + "点");
	    	}
	    }
	    
	    private final void setRule(){
	    	
	    	ruleLayout.setVisibility(View.VISIBLE);
	    	button2Layout.setVisibility(View.VISIBLE);

	    	menuScrollView.setVisibility(View.INVISIBLE);
	    	
	    	final TextView textViewRule1 = (TextView)findViewById(R.id.textViewRule1);
	    	// Fixed rule text shown on the rule screen.
	    	textViewRule1.setText(""
	    			+ "いらっしゃいませ。\n当店のルールをご説明いたします。\n"
	    			+ "\nアリアリ"
	    			+ "\n食い替えあり"
	    			+ "\n流し満貫あり"
	    			+ "\nチョンボあり"
	    			+ "\nポン、チーは発声が早かった方を優先"
	    			+ "\n強打あり（決定ボタンを長押し）"
	    			+ "\nアタマハネ"
	    			+ "\n東風卓はテンパイ連荘、半荘卓はアガリ連荘"
	    			+ "\n九種九牌、四風子連打、四開槓は親連荘"
	    			+ "\n四人リーチは続行"
	    			+ "\nぶっとびあり"
	    			+ "\n持ち点６万点以上で終了"
	    			+ "\nあがりヤメあり"
	    			+ "\n赤なし"
	    			+ "\n人和なし"
	    			+ "\n大車輪などローカル役なし"
	    			+ "\n混老頭は３飜"
	    			+ "\n二盃口は４飜"
	    			+ "\n四暗刻単騎、国士無双１３面チャン、"
	    			+ "\n純正九蓮宝燈、大四喜はダブル役満"
	    			+ "\n四槓子はトリプル役満"
	    			+ "\n\nもちろんイカサマはありませんので、"
	    			+ "\n真剣勝負の麻雀をお楽しみください。"
	    			+ "\n\n麻雀荘 發");
	    }
	    
	    private final void setHistory(){
	    	
	    	historyLayout.setVisibility(View.VISIBLE);
	    	button2Layout.setVisibility(View.VISIBLE);
	    	
	    	menuScrollView.setVisibility(View.INVISIBLE);
	    	
	    	final TextView textViewHistory1 = (TextView)findViewById(R.id.textViewHistory1);
	    	// Fixed history text shown on the history screen.
	    	textViewHistory1.setText(""
	    			+ "2.0.9 フルHDに対応" +
	    			"\nタイトル画面、著作権情報を更新" +
	    			"\n操作ボタンを↑↓から→←に変更" +
	    			"\n" +
	    			"\n2.0.8 終了ダイアログのはいといいえのボタンを左右逆に変更" +
	    			"\n" +
	    			"\n2.0.7 対戦相手の手出しの動きを修正" +
	    			"\n" +
	    			"\n2.0.6 バックキーを押すとゲームを終了するか確認するダイアログを表示" +
	    			"\n起動中は常にスリープを無効に設定" +
	    			"\nアガリ役や途中経過を表示中に終了すると強制終了するバグを修正" +
	    			"\n" +
	    			"\n2.0.5 Bug Fix" +
	    			"\n" +
	    			"\n2.0.4 1Pプレイに半荘卓を追加" +
	    			"\n東風卓はテンパイ連荘、半荘卓はアガリ連荘に変更" +
	    			"\nHTC J ISW13HTに仮対応" +
	    			"\n" +
	    			"\n2.0.3 いろいろと微調整" +
	    			"\n" +
	    			"\n2.0.2 新キャラを2名追加" +
	    			"\n設定に性別を復活、フルボイス化" +
	    			"\n1Pプレイを東風戦に変更" +
	    			"\n" +
	    			"\n2.0.1 Bt対戦時フリテンロンを自動で回避するように変更" +
	    			"\nその他いろいろ修正" +
	    			"\n" +
	    			"\n2.0.0 AndroidOSのサポートを2.2以降に変更" +
	    			"\n（2.1以下は外部フォントを読み込めなかったため）" +
	    			"\n手牌計算のルーチンを改良" +
	    			"\nその他いろいろ調整" +
	    			"\n" +
	    			"\n1.2.9 AndroidOS 2.1で文字が表示されない問題を修正" +
	    			"\nBluetooth対戦を実装" +
	    			"\n・現在対戦者は２人までです。" +
	    			"\n・対戦者の端末は互いにペアリングがされている必要があります。" +
	    			"\n・ポン、チーは発声が早かった方を優先します。" +
	    			"\n" +
	    			"\n1.2.8 ツモ、ロンなどのボタンを右側に固定" +
	    			"\nその他微調整" +
	    			"\n" +
	    			"\n1.2.7 ツモ、ロンなどの選択をボタンに変更" +
	    			"\n起動速度を大幅に高速化" +
	    			"\nバグフィックス" +
	    			"\n" +
	    			"\n1.2.6 タイトル画面で強制終了することがある問題を修正" +
	    			"\nqHD解像度に完全対応" +
	    			"\nその他バグフィックス" +
	    			"\n" +
	    			"\n1.2.5 操作系を一部変更" +
	    			"\n" +
	    			"\n1.2.4 ホームボタンを押すと音楽を止めるように修正" +
	    			"\n役なしのチョンボを追加（初心者ナビは自動で回避）" +
	    			"\n" +
	    			"\n1.2.3 終了時に強制終了することがある問題を修正" +
	    			"\nツモ切りボタンをキャンセルボタンに名称変更" +
	    			"\nツモ、カン、九種九牌、リーチを一度で選べるように改良" +
	    			"\n" +
	    			"\n1.2.2 チョンボ（フリテンロン）を追加" +
	    			"\n設定に初心者ナビを追加（リーチナビ ＋ フリテンロン回避）" +
	    			"\n" +
	    			"\n1.2.1 メモリ管理をさらに調整" +
	    			"\nBGMを追加" +
	    			"\n" +
	    			"\n1.2.0 メモリ管理を調整" +
	    			"\n音量をメディアの音量に連動" +
	    			"\n" +
	    			"\n1.1.9 メニュー画面を調整" +
	    			"\n" +
	    			"\n1.1.8 プレイ中のみスリープをOFFに設定" +
	    			"\nハイスコアの項目を追加" +
	    			"\n" +
	    			"\n1.1.7 バグフィックス" +
	    			"\n" +
	    			"\n1.1.6 メニューにハイスコア、ルール説明、更新履歴を追加" +
	    			"\n動作中は端末のスリープをOFFに設定" +
	    			"\nタイトル画面を少し変更" +
	    			"\n" +
	    			"\n1.1.5 IS03に対応" +
	    			"\nその他微調整" +
	    			"\n" +
	    			"\n1.1.4 チー、ポン、カン、ロンを一度で選べるように改良" +
	    			"\nタッチ操作でチー、カンの牌選択に対応" +
	    			"\n" +
	    			"\n1.1.3 流局後テンパイしている相手に触ると牌を拡大表示するように実装" +
	    			"\nドロイドくんを調整" +
	    			"\n" +
	    			"\n1.1.2 対戦相手に\"ドロイド君\"を追加" +
	    			"\n対戦相手をフルボイス化" +
	    			"\nリーチのバグを解消" +
	    			"\n" +
	    			"\n1.1.1 プレイヤー設定が消えないように対応" +
	    			"\nツモ切りボタンでキャンセルができるように変更" +
	    			"\nヘッドホン使用時に処理が重かったのを改良" +
	    			"\nラベルを変更" +
	    			"\n" +
	    			"\n1.1.0 オプションメニューからリーチができるように変更" +
	    			"\nデフォルト設定にリーチナビのON/OFFを追加" +
	    			"\nSDカード保存に対応（Android 2.2以上）" +
	    			"\n" +
	    			"\n1.0.9 対戦相手に\"まんじゅう\"を追加" +
	    			"\n" +
	    			"\n1.0.8 レイアウトを少し変更" +
	    			"\nqHD解像度に仮対応" +
	    			"\n" +
	    			"\n1.0.7 効果音を変更、着信音量に連動" +
	    			"\n著作権表記を追加" +
	    			"\n名前の文字数を６文字までに変更" +
	    			"\n" +
	    			"\n1.0.6 牌のタッチ操作に対応" +
	    			"\nデフォルト設定に鳴きのON/OFFを追加" +
	    			"\n" +
	    			"\n1.0.5 オプションメニューから音のON/OFFに対応" +
	    			"\nプレイヤー情報のセーブに対応（名前は４文字まで）" +
	    			"\n" +
	    			"\n1.0.4 オプションメニューから左手持ちに対応");
	    }
	    
	    private final void setCopyRight(){
	    	
	    	copyRightLayout.setVisibility(View.VISIBLE);
	    	button2Layout.setVisibility(View.VISIBLE);
	    	
	    	menuScrollView.setVisibility(View.INVISIBLE);
	    	
	    	final TextView textViewFont = (TextView)findViewById(R.id.CRtextViewFont);
	    	final TextView textViewImage = (TextView)findViewById(R.id.CRtextViewImage);
	    	final TextView textViewSound = (TextView)findViewById(R.id.CRtextViewSE);
	    	final TextView textViewDroid = (TextView)findViewById(R.id.CRtextViewDroid);
    		final TextView textViewAosoft = (TextView)findViewById(R.id.CRtextViewAosoft);
    		final TextView textViewMail = (TextView)findViewById(R.id.CRtextViewMail);
    	    
    	    // Only the credit lines get the custom face; the mail line is shown in cyan instead.
    	    textViewFont.setTypeface(typeface);
    	    textViewImage.setTypeface(typeface);
    	    textViewSound.setTypeface(typeface);
    	    textViewDroid.setTypeface(typeface);
    	    textViewAosoft.setTypeface(typeface);
    	    textViewMail.setTextColor(Color.CYAN);
	    }
	    
	    private final void invisibles(){
	    
	    	// The game overlays start hidden, and play screens make them visible as needed.
	    	agariLayout.setVisibility(View.INVISIBLE);
	    	progressLayout.setVisibility(View.INVISIBLE);
	    	resultLayout.setVisibility(View.INVISIBLE);
	    	magnifyLayout.setVisibility(View.INVISIBLE);
	    	playLayout.setVisibility(View.INVISIBLE);
	    }
	 
	    private final void setVoices(){
	    	// Each yukkuri player gets its own pool with ten clips, the same first eight calls as
	    	// the other characters plus two more at indices 8 and 9.
	    	for(int i = 0;i < table.getPlayer().length;i++){
	    		if(table.getPlayer()[i].getCharacter() == CHARA_YUKKURI){
	    		
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = {
					voicePool.load(this, R.raw.yukkuri_kan,  1),
		    		voicePool.load(this, R.raw.yukkuri_noten,  1),
		    		voicePool.load(this, R.raw.yukkuri_pon,  1),
		    		voicePool.load(this, R.raw.yukkuri_riti,  1),
		    		voicePool.load(this, R.raw.yukkuri_ron,  1),
		    		voicePool.load(this, R.raw.yukkuri_tenpai,  1),
		    		voicePool.load(this, R.raw.yukkuri_ti,  1),
		    		voicePool.load(this, R.raw.yukkuri_tumo,  1),
					voicePool.load(this, R.raw.yukkuri_aisatsu, 1),
					voicePool.load(this, R.raw.yukkuri_sp, 1)
	    			};
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		}
	    	}
	    	
	    	// Each player gets its own pool sized for ten streams. Indices 0–7 are kan, noten,
	    	// pon, riti, ron, tenpai, ti and tumo, the same order as the yukkuri list, so one
	    	// index means the same call for every character. Indices 8 and 9 stay 0. A character
	    	// matching no branch, such as id -1, gets no voice.
	    	for(int i = 0;i < table.getPlayer().length;i++){
	    		if(table.getPlayer()[i].getCharacter() == CHARA_MAN){
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = new int[10];
    				voiceIds[0] = voicePool.load(this, R.raw.bro_kan,  1);
    				voiceIds[1] = voicePool.load(this, R.raw.bro_noten,  1);
    				voiceIds[2] = voicePool.load(this, R.raw.bro_pon,  1);
    				voiceIds[3] = voicePool.load(this, R.raw.bro_riti,  1);
    				voiceIds[4] = voicePool.load(this, R.raw.bro_ron,  1);
    				voiceIds[5] = voicePool.load(this, R.raw.bro_tenpai,  1);
    				voiceIds[6] = voicePool.load(this, R.raw.bro_ti,  1);
    				voiceIds[7] = voicePool.load(this, R.raw.bro_tumo,  1);
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		} else if(table.getPlayer()[i].getCharacter() == CHARA_WOMAN){
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = new int[10];
    				voiceIds[0] = voicePool.load(this, R.raw.sis_kan,  1);
    				voiceIds[1] = voicePool.load(this, R.raw.sis_noten,  1);
    				voiceIds[2] = voicePool.load(this, R.raw.sis_pon,  1);
    				voiceIds[3] = voicePool.load(this, R.raw.sis_riti,  1);
    				voiceIds[4] = voicePool.load(this, R.raw.sis_ron,  1);
    				voiceIds[5] = voicePool.load(this, R.raw.sis_tenpai,  1);
    				voiceIds[6] = voicePool.load(this, R.raw.sis_ti,  1);
    				voiceIds[7] = voicePool.load(this, R.raw.sis_tumo,  1);
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		} else if(table.getPlayer()[i].getCharacter() == CHARA_DROID){
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = new int[10];
    				voiceIds[0] = voicePool.load(this, R.raw.robo_kan,  1);
    				voiceIds[1] = voicePool.load(this, R.raw.robo_noten,  1);
    				voiceIds[2] = voicePool.load(this, R.raw.robo_pon,  1);
    				voiceIds[3] = voicePool.load(this, R.raw.robo_riti,  1);
    				voiceIds[4] = voicePool.load(this, R.raw.robo_ron,  1);
    				voiceIds[5] = voicePool.load(this, R.raw.robo_tenpai,  1);
    				voiceIds[6] = voicePool.load(this, R.raw.robo_ti,  1);
    				voiceIds[7] = voicePool.load(this, R.raw.robo_tumo,  1);
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		} else if(table.getPlayer()[i].getCharacter() == CHARA_YOJO){
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = new int[10];
    				voiceIds[0] = voicePool.load(this, R.raw.yojo_kan,  1);
    				// This character reuses the sis noten clip.
    				voiceIds[1] = voicePool.load(this, R.raw.sis_noten,  1);
    				voiceIds[2] = voicePool.load(this, R.raw.yojo_pon,  1);
    				voiceIds[3] = voicePool.load(this, R.raw.yojo_riti,  1);
    				voiceIds[4] = voicePool.load(this, R.raw.yojo_ron,  1);
    				voiceIds[5] = voicePool.load(this, R.raw.yojo_tenpai,  1);
    				voiceIds[6] = voicePool.load(this, R.raw.yojo_ti,  1);
    				voiceIds[7] = voicePool.load(this, R.raw.yojo_tumo,  1);
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		} else if(table.getPlayer()[i].getCharacter() == CHARA_IEYASU){
	    			SoundPool voicePool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
					int[] voiceIds = new int[10];
    				voiceIds[0] = voicePool.load(this, R.raw.ieyasu_kan,  1);
    				// This character reuses the bro noten clip.
    				voiceIds[1] = voicePool.load(this, R.raw.bro_noten,  1);
    				voiceIds[2] = voicePool.load(this, R.raw.ieyasu_pon,  1);
    				voiceIds[3] = voicePool.load(this, R.raw.ieyasu_riti,  1);
    				voiceIds[4] = voicePool.load(this, R.raw.ieyasu_ron,  1);
    				voiceIds[5] = voicePool.load(this, R.raw.ieyasu_tenpai,  1);
    				voiceIds[6] = voicePool.load(this, R.raw.ieyasu_ti,  1);
    				voiceIds[7] = voicePool.load(this, R.raw.ieyasu_tumo,  1);
					table.getPlayer()[i].setVoice(voicePool, voiceIds);
	    		}
	    	} 
    
	    }

		@Override
		public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
			// Any radio change plays the tumo click, unless setOption is loading stored values.
			if(!seOff)playSE(SE_TUMO);
		}
	    
	    private final void playSE(final int id){
	    	// soundEffectID must already be filled by loadSEs. Loop count 0 plays once, and rate 1
	    	// is normal speed.
	    	if(soundOn)soundPool.play(soundEffectID[id], VOLUME, VOLUME, 1, 0, 1);
	    }
	    
	    private final void decodeResources(){
		    // res must already be set; TitleBackThread assigns it before calling this. The array
		    // order follows the layout described at haiBmp.
		    haiBmp[0] = BitmapFactory.decodeResource(res, R.drawable.man1);
	    	haiBmp[1] = BitmapFactory.decodeResource(res, R.drawable.man2);
	    	haiBmp[2] = BitmapFactory.decodeResource(res, R.drawable.man3);
	    	haiBmp[3] = BitmapFactory.decodeResource(res, R.drawable.man4);
	    	haiBmp[4] = BitmapFactory.decodeResource(res, R.drawable.man5);
	    	haiBmp[5] = BitmapFactory.decodeResource(res, R.drawable.man6);
	    	haiBmp[6] = BitmapFactory.decodeResource(res, R.drawable.man7);
	    	haiBmp[7] = BitmapFactory.decodeResource(res, R.drawable.man8);
	    	haiBmp[8] = BitmapFactory.decodeResource(res, R.drawable.man9);
	    	haiBmp[9] = BitmapFactory.decodeResource(res, R.drawable.pin1);
	    	haiBmp[10] = BitmapFactory.decodeResource(res, R.drawable.pin2);
	    	haiBmp[11] = BitmapFactory.decodeResource(res, R.drawable.pin3);
	    	haiBmp[12] = BitmapFactory.decodeResource(res, R.drawable.pin4);
	    	haiBmp[13] = BitmapFactory.decodeResource(res, R.drawable.pin5);
	    	haiBmp[14] = BitmapFactory.decodeResource(res, R.drawable.pin6);
	    	haiBmp[15] = BitmapFactory.decodeResource(res, R.drawable.pin7);
	    	haiBmp[16] = BitmapFactory.decodeResource(res, R.drawable.pin8);
	    	haiBmp[17] = BitmapFactory.decodeResource(res, R.drawable.pin9);
	    	haiBmp[18] = BitmapFactory.decodeResource(res, R.drawable.so1);
	    	haiBmp[19] = BitmapFactory.decodeResource(res, R.drawable.so2);
	    	haiBmp[20] = BitmapFactory.decodeResource(res, R.drawable.so3);
	    	haiBmp[21] = BitmapFactory.decodeResource(res, R.drawable.so4);
	    	haiBmp[22] = BitmapFactory.decodeResource(res, R.drawable.so5);
	    	haiBmp[23] = BitmapFactory.decodeResource(res, R.drawable.so6);
	    	haiBmp[24] = BitmapFactory.decodeResource(res, R.drawable.so7);
	    	haiBmp[25] = BitmapFactory.decodeResource(res, R.drawable.so8);
	    	haiBmp[26] = BitmapFactory.decodeResource(res, R.drawable.so9);
	    	haiBmp[27] = BitmapFactory.decodeResource(res, R.drawable.ji0);
	    	haiBmp[28] = BitmapFactory.decodeResource(res, R.drawable.ji1);
	    	haiBmp[29] = BitmapFactory.decodeResource(res, R.drawable.ji2);
	    	haiBmp[30] = BitmapFactory.decodeResource(res, R.drawable.ji3);
	    	haiBmp[31] = BitmapFactory.decodeResource(res, R.drawable.ji4);
	    	haiBmp[32] = BitmapFactory.decodeResource(res, R.drawable.ji5);
	    	haiBmp[33] = BitmapFactory.decodeResource(res, R.drawable.ji6);
	    	haiBmp[34] = BitmapFactory.decodeResource(res, R.drawable.space);
	    	haiBmp[35] = BitmapFactory.decodeResource(res, R.drawable.ura);
	    }

	    private final void findViewByIds(){
	    	// Must run after setContentView(R.layout.menu), since every id is looked up in that
	    	// layout. typeface must already be set by setTitle.
	    	choiceLayout = (LinearLayout)findViewById(R.id.choiceLayout);
	    	
		    choiceButtonL = new Button[4];
		    choiceButtonR = new Button[4];
		    choiceButtonL[0] = (Button)findViewById(R.id.buttonLOther0);
		    choiceButtonL[1] = (Button)findViewById(R.id.buttonLOther1);
		    choiceButtonL[2] = (Button)findViewById(R.id.buttonLOther2);
		    choiceButtonL[3] = (Button)findViewById(R.id.buttonLOther3);
		    choiceButtonR[0] = (Button)findViewById(R.id.buttonROther0);
		    choiceButtonR[1] = (Button)findViewById(R.id.buttonROther1);
		    choiceButtonR[2] = (Button)findViewById(R.id.buttonROther2);
		    choiceButtonR[3] = (Button)findViewById(R.id.buttonROther3);
		      
		    toimenLayout = (LinearLayout)findViewById(R.id.toimenLayout);
		      
		    kamichaFrameLayout = (FrameLayout)findViewById(R.id.kamichaFrameLayout);
		    toimenFrameLayout = (FrameLayout)findViewById(R.id.toimenFrameLayout);
		    simochaFrameLayout = (FrameLayout)findViewById(R.id.simochaFrameLayout);
		      
			nakiToggleButton = (ToggleButton)findViewById(R.id.nakiToggleButton);//鳴きボタン
			buttonUp = (Button)findViewById(R.id.buttonUp);//上ボタン
			buttonDown = (Button)findViewById(R.id.buttonDown);
			buttonEnter = (Button)findViewById(R.id.buttonEnter);//OKボタン
			buttonCancel = (Button)findViewById(R.id.buttonCancel);//ツモ切りボタン
			
			playLayout = (FrameLayout)findViewById(R.id.playLayout);//play画面全体のレイアウト
			tableLayout = (LinearLayout)findViewById(R.id.tableLayout);//TableView全体のレイアウト
			textViewLayout = (LinearLayout)findViewById(R.id.textViewLayout);//テキストレイアウト

			agariLayout = (FrameLayout)findViewById(R.id.agariLayout);//アガリ表示
			progressLayout = (FrameLayout)findViewById(R.id.progressLayout);//途中経過表示
			resultLayout = (FrameLayout)findViewById(R.id.resultLayout);//最終経過表示

			magnifyLayout = (LinearLayout)findViewById(R.id.magnifyLayout);
			    	
	    	editTextName = (EditText)findViewById(R.id.editText1);
	    	radioGroopSex = (RadioGroup)findViewById(R.id.radioGroup1);
	    	radioGroopHand = (RadioGroup)findViewById(R.id.radioGroup2);
	    	radioGroopNaki = (RadioGroup)findViewById(R.id.radioGroupNaki);
	    	radioGroopSound = (RadioGroup)findViewById(R.id.radioGroup3);
	    	radioGroopNavi = (RadioGroup)findViewById(R.id.radioGroup4);
	    	radioGroopBGM = (RadioGroup)findViewById(R.id.radioGroup5);
	    	
	    	textViewStart4 = (TextView)findViewById(R.id.textViewStart4);
	    	textViewStart8 = (TextView)findViewById(R.id.textViewStart8);
	    	textViewOption = (TextView)findViewById(R.id.textViewLoad);
	    	textViewCopyRight = (TextView)findViewById(R.id.textViewCopyRight);
	    	textViewHistory = (TextView)findViewById(R.id.textViewHistory);
	    	textViewRule = (TextView)findViewById(R.id.textViewRule);
	    	textViewScore = (TextView)findViewById(R.id.textViewScore);
	    	textViewBluetooth = (TextView)findViewById(R.id.textViewBluetooth);
	    	textViewBtServer = (TextView)findViewById(R.id.textViewBtServer);
	    	textViewBtClient = (TextView)findViewById(R.id.textViewBtClient);
	    	
	    	textViewStart4.setTypeface(typeface);
	    	textViewStart8.setTypeface(typeface);
	    	textViewOption.setTypeface(typeface);
	    	textViewCopyRight.setTypeface(typeface);
	    	textViewHistory.setTypeface(typeface);
	    	textViewRule.setTypeface(typeface);
	    	textViewScore.setTypeface(typeface);
	    	textViewBluetooth.setTypeface(typeface);
	    	textViewBtServer.setTypeface(typeface);
	    	textViewBtClient.setTypeface(typeface);
	    	
	    	menuScrollView = (ScrollView)findViewById(R.id.menuScrollView);
	    	ruleLayout = (FrameLayout)findViewById(R.id.ruleLayout);
	    	gameLayout = (FrameLayout)findViewById(R.id.gameLayout);
	    	scoreLayout = (FrameLayout)findViewById(R.id.scoreLayout);
	    	optionLayout = (FrameLayout)findViewById(R.id.optionLayout);
	    	historyLayout = (FrameLayout)findViewById(R.id.historyLayout);
	    	copyRightLayout = (FrameLayout)findViewById(R.id.copyRightLayout);
	    	bluetoothLayout = (FrameLayout)findViewById(R.id.bluetoothLayout);
	    	btChoiceLayout = (LinearLayout)findViewById(R.id.btChoiceLayout);
	    	btServerLayout = (FrameLayout)findViewById(R.id.btServerLayout);
	    	btClientLayout = (FrameLayout)findViewById(R.id.btClientLayout);
	    	button2Layout = (FrameLayout)findViewById(R.id.button2Layout);
	    	buttonLeft = (Button)findViewById(R.id.button2Left);
	    	buttonRight = (Button)findViewById(R.id.button2Right);
	    	
			// setTypeFaceTable sizes these arrays by index, so their lengths and the order of the
			// ids matter: textViewR and textViewP have 17 entries and textViewA has 16.
			textViewR = new TextView[17];
			textViewR[0] = (TextView)findViewById(R.id.textViewR0);
			textViewR[1] = (TextView)findViewById(R.id.textViewR1);
			textViewR[2] = (TextView)findViewById(R.id.textViewR2);
			textViewR[3] = (TextView)findViewById(R.id.textViewR3);
			textViewR[4] = (TextView)findViewById(R.id.textViewR4);
			textViewR[5] = (TextView)findViewById(R.id.textViewR5);
			textViewR[6] = (TextView)findViewById(R.id.textViewR6);
			textViewR[7] = (TextView)findViewById(R.id.textViewR7);
			textViewR[8] = (TextView)findViewById(R.id.textViewR8);
			textViewR[9] = (TextView)findViewById(R.id.textViewR9);
			textViewR[10] = (TextView)findViewById(R.id.textViewR10);
			textViewR[11] = (TextView)findViewById(R.id.textViewR11);
			textViewR[12] = (TextView)findViewById(R.id.textViewR12);
			textViewR[13] = (TextView)findViewById(R.id.textViewR13);
			textViewR[14] = (TextView)findViewById(R.id.textViewR14);
			textViewR[15] = (TextView)findViewById(R.id.textViewR15);
			textViewR[16] = (TextView)findViewById(R.id.textViewR16);

			textViewP = new TextView[17];
			textViewP[0] = (TextView)findViewById(R.id.textViewP0);
			textViewP[1] = (TextView)findViewById(R.id.textViewP1);
			textViewP[2] = (TextView)findViewById(R.id.textViewP2);
			textViewP[3] = (TextView)findViewById(R.id.textViewP3);
			textViewP[4] = (TextView)findViewById(R.id.textViewP4);
			textViewP[5] = (TextView)findViewById(R.id.textViewP5);
			textViewP[6] = (TextView)findViewById(R.id.textViewP6);
			textViewP[7] = (TextView)findViewById(R.id.textViewP7);
			textViewP[8] = (TextView)findViewById(R.id.textViewP8);
			textViewP[9] = (TextView)findViewById(R.id.textViewP9);
			textViewP[10] = (TextView)findViewById(R.id.textViewP10);
			textViewP[11] = (TextView)findViewById(R.id.textViewP11);
			textViewP[12] = (TextView)findViewById(R.id.textViewP12);
			textViewP[13] = (TextView)findViewById(R.id.textViewP13);
			textViewP[14] = (TextView)findViewById(R.id.textViewP14);
			textViewP[15] = (TextView)findViewById(R.id.textViewP15);
			textViewP[16] = (TextView)findViewById(R.id.textViewP16);
			
			textViewA = new TextView[16];
			textViewA[0] = (TextView)findViewById(R.id.textViewA0);
			textViewA[1] = (TextView)findViewById(R.id.textViewA1);
			textViewA[2] = (TextView)findViewById(R.id.textViewA2);
			textViewA[3] = (TextView)findViewById(R.id.textViewA3);
			textViewA[4] = (TextView)findViewById(R.id.textViewA4);
			textViewA[5] = (TextView)findViewById(R.id.textViewA5);
			textViewA[6] = (TextView)findViewById(R.id.textViewA6);
			textViewA[7] = (TextView)findViewById(R.id.textViewA7);
			textViewA[8] = (TextView)findViewById(R.id.textViewA8);
			textViewA[9] = (TextView)findViewById(R.id.textViewA9);
			textViewA[10] = (TextView)findViewById(R.id.textViewA10);
			textViewA[11] = (TextView)findViewById(R.id.textViewA11);
			textViewA[12] = (TextView)findViewById(R.id.textViewA12);
			textViewA[13] = (TextView)findViewById(R.id.textViewA13);
			textViewA[14] = (TextView)findViewById(R.id.textViewA14);
			textViewA[15] = (TextView)findViewById(R.id.textViewA15);

			textView0 = new TextView[3];
			textView0[0] = (TextView)findViewById(R.id.textView0_0);
			textView0[1] = (TextView)findViewById(R.id.textView0_1);
			textView0[2] = (TextView)findViewById(R.id.textView0_2);
			textView1 = new TextView[3];
			textView1[0] = (TextView)findViewById(R.id.textView1_0);
			textView1[1] = (TextView)findViewById(R.id.textView1_1);
			textView1[2] = (TextView)findViewById(R.id.textView1_2);
			textView4 = new TextView[3];
			textView4[0] = (TextView)findViewById(R.id.textView4_0);
			textView4[1] = (TextView)findViewById(R.id.textView4_1);
			textView4[2] = (TextView)findViewById(R.id.textView4_2);
			textView7 = new TextView[3];
			textView7[0] = (TextView)findViewById(R.id.textView7_0);
			textView7[1] = (TextView)findViewById(R.id.textView7_1);
			textView7[2] = (TextView)findViewById(R.id.textView7_2);
			textView10 = new TextView[2];
			textView10[0] = (TextView)findViewById(R.id.textView10_0);
			textView10[1] = (TextView)findViewById(R.id.textView10_1);
			textView11 = (TextView)findViewById(R.id.textView11);
			textView12 = (TextView)findViewById(R.id.textView12);
		    
			// These array lengths set how many slots Table receives. imageView12 must keep 14
			// entries, because onTouch handles only tags "0" to "13".
			imageView2 = new ImageView[14];
		    imageView2[0] = (ImageView)findViewById(R.id.imageView2_0);
		    imageView2[1] = (ImageView)findViewById(R.id.imageView2_1);
		    imageView2[2] = (ImageView)findViewById(R.id.imageView2_2);
		    imageView2[3] = (ImageView)findViewById(R.id.imageView2_3);
		    imageView2[4] = (ImageView)findViewById(R.id.imageView2_4);
		    imageView2[5] = (ImageView)findViewById(R.id.imageView2_5);
		    imageView2[6] = (ImageView)findViewById(R.id.imageView2_6);
		    imageView2[7] = (ImageView)findViewById(R.id.imageView2_7);
		    imageView2[8] = (ImageView)findViewById(R.id.imageView2_8);
		    imageView2[9] = (ImageView)findViewById(R.id.imageView2_9);
		    imageView2[10] = (ImageView)findViewById(R.id.imageView2_10);
		    imageView2[11] = (ImageView)findViewById(R.id.imageView2_11);
		    imageView2[12] = (ImageView)findViewById(R.id.imageView2_12);
		    imageView2[13] = (ImageView)findViewById(R.id.imageView2_13);
		    imageView3 = new ImageView[30];
		    imageView3[0] = (ImageView)findViewById(R.id.imageView3_0);
		    imageView3[1] = (ImageView)findViewById(R.id.imageView3_1);
		    imageView3[2] = (ImageView)findViewById(R.id.imageView3_2);
		    imageView3[3] = (ImageView)findViewById(R.id.imageView3_3);
		    imageView3[4] = (ImageView)findViewById(R.id.imageView3_4);
		    imageView3[5] = (ImageView)findViewById(R.id.imageView3_5);
		    imageView3[6] = (ImageView)findViewById(R.id.imageView3_6);
		    imageView3[7] = (ImageView)findViewById(R.id.imageView3_7);
		    imageView3[8] = (ImageView)findViewById(R.id.imageView3_8);
		    imageView3[9] = (ImageView)findViewById(R.id.imageView3_9);
		    imageView3[10] = (ImageView)findViewById(R.id.imageView3_10);
		    imageView3[11] = (ImageView)findViewById(R.id.imageView3_11);
		    imageView3[12] = (ImageView)findViewById(R.id.imageView3_12);
		    imageView3[13] = (ImageView)findViewById(R.id.imageView3_13);
		    imageView3[14] = (ImageView)findViewById(R.id.imageView3_14);
		    imageView3[15] = (ImageView)findViewById(R.id.imageView3_15);
		    imageView3[16] = (ImageView)findViewById(R.id.imageView3_16);
		    imageView3[17] = (ImageView)findViewById(R.id.imageView3_17);
		    imageView3[18] = (ImageView)findViewById(R.id.imageView3_18);
		    imageView3[19] = (ImageView)findViewById(R.id.imageView3_19);
		    imageView3[20] = (ImageView)findViewById(R.id.imageView3_20);
		    imageView3[21] = (ImageView)findViewById(R.id.imageView3_21);
		    imageView3[22] = (ImageView)findViewById(R.id.imageView3_22);
		    imageView3[23] = (ImageView)findViewById(R.id.imageView3_23);
		    imageView3[24] = (ImageView)findViewById(R.id.imageView3_24);
		    imageView3[25] = (ImageView)findViewById(R.id.imageView3_25);
		    imageView3[26] = (ImageView)findViewById(R.id.imageView3_26);
		    imageView3[27] = (ImageView)findViewById(R.id.imageView3_27);
		    imageView3[28] = (ImageView)findViewById(R.id.imageView3_28);
		    imageView3[29] = (ImageView)findViewById(R.id.imageView3_29);
		    imageView5 = new ImageView[14];
		    imageView5[0] = (ImageView)findViewById(R.id.imageView5_0);
		    imageView5[1] = (ImageView)findViewById(R.id.imageView5_1);
		    imageView5[2] = (ImageView)findViewById(R.id.imageView5_2);
		    imageView5[3] = (ImageView)findViewById(R.id.imageView5_3);
		    imageView5[4] = (ImageView)findViewById(R.id.imageView5_4);
		    imageView5[5] = (ImageView)findViewById(R.id.imageView5_5);
		    imageView5[6] = (ImageView)findViewById(R.id.imageView5_6);
		    imageView5[7] = (ImageView)findViewById(R.id.imageView5_7);
		    imageView5[8] = (ImageView)findViewById(R.id.imageView5_8);
		    imageView5[9] = (ImageView)findViewById(R.id.imageView5_9);
		    imageView5[10] = (ImageView)findViewById(R.id.imageView5_10);
		    imageView5[11] = (ImageView)findViewById(R.id.imageView5_11);
		    imageView5[12] = (ImageView)findViewById(R.id.imageView5_12);
		    imageView5[13] = (ImageView)findViewById(R.id.imageView5_13);
		    imageView6 = new ImageView[30];
		    imageView6[0] = (ImageView)findViewById(R.id.imageView6_0);
		    imageView6[1] = (ImageView)findViewById(R.id.imageView6_1);
		    imageView6[2] = (ImageView)findViewById(R.id.imageView6_2);
		    imageView6[3] = (ImageView)findViewById(R.id.imageView6_3);
		    imageView6[4] = (ImageView)findViewById(R.id.imageView6_4);
		    imageView6[5] = (ImageView)findViewById(R.id.imageView6_5);
		    imageView6[6] = (ImageView)findViewById(R.id.imageView6_6);
		    imageView6[7] = (ImageView)findViewById(R.id.imageView6_7);
		    imageView6[8] = (ImageView)findViewById(R.id.imageView6_8);
		    imageView6[9] = (ImageView)findViewById(R.id.imageView6_9);
		    imageView6[10] = (ImageView)findViewById(R.id.imageView6_10);
		    imageView6[11] = (ImageView)findViewById(R.id.imageView6_11);
		    imageView6[12] = (ImageView)findViewById(R.id.imageView6_12);
		    imageView6[13] = (ImageView)findViewById(R.id.imageView6_13);
		    imageView6[14] = (ImageView)findViewById(R.id.imageView6_14);
		    imageView6[15] = (ImageView)findViewById(R.id.imageView6_15);
		    imageView6[16] = (ImageView)findViewById(R.id.imageView6_16);
		    imageView6[17] = (ImageView)findViewById(R.id.imageView6_17);
		    imageView6[18] = (ImageView)findViewById(R.id.imageView6_18);
		    imageView6[19] = (ImageView)findViewById(R.id.imageView6_19);
		    imageView6[20] = (ImageView)findViewById(R.id.imageView6_20);
		    imageView6[21] = (ImageView)findViewById(R.id.imageView6_21);
		    imageView6[22] = (ImageView)findViewById(R.id.imageView6_22);
		    imageView6[23] = (ImageView)findViewById(R.id.imageView6_23);
		    imageView6[24] = (ImageView)findViewById(R.id.imageView6_24);
		    imageView6[25] = (ImageView)findViewById(R.id.imageView6_25);
		    imageView6[26] = (ImageView)findViewById(R.id.imageView6_26);
		    imageView6[27] = (ImageView)findViewById(R.id.imageView6_27);
		    imageView6[28] = (ImageView)findViewById(R.id.imageView6_28);
		    imageView6[29] = (ImageView)findViewById(R.id.imageView6_29);
		    imageView8 = new ImageView[14];
		    imageView8[0] = (ImageView)findViewById(R.id.imageView8_0);
		    imageView8[1] = (ImageView)findViewById(R.id.imageView8_1);
		    imageView8[2] = (ImageView)findViewById(R.id.imageView8_2);
		    imageView8[3] = (ImageView)findViewById(R.id.imageView8_3);
		    imageView8[4] = (ImageView)findViewById(R.id.imageView8_4);
		    imageView8[5] = (ImageView)findViewById(R.id.imageView8_5);
		    imageView8[6] = (ImageView)findViewById(R.id.imageView8_6);
		    imageView8[7] = (ImageView)findViewById(R.id.imageView8_7);
		    imageView8[8] = (ImageView)findViewById(R.id.imageView8_8);
		    imageView8[9] = (ImageView)findViewById(R.id.imageView8_9);
		    imageView8[10] = (ImageView)findViewById(R.id.imageView8_10);
		    imageView8[11] = (ImageView)findViewById(R.id.imageView8_11);
		    imageView8[12] = (ImageView)findViewById(R.id.imageView8_12);
		    imageView8[13] = (ImageView)findViewById(R.id.imageView8_13);
		    imageView9 = new ImageView[30];
		    imageView9[0] = (ImageView)findViewById(R.id.imageView9_0);
		    imageView9[1] = (ImageView)findViewById(R.id.imageView9_1);
		    imageView9[2] = (ImageView)findViewById(R.id.imageView9_2);
		    imageView9[3] = (ImageView)findViewById(R.id.imageView9_3);
		    imageView9[4] = (ImageView)findViewById(R.id.imageView9_4);
		    imageView9[5] = (ImageView)findViewById(R.id.imageView9_5);
		    imageView9[6] = (ImageView)findViewById(R.id.imageView9_6);
		    imageView9[7] = (ImageView)findViewById(R.id.imageView9_7);
		    imageView9[8] = (ImageView)findViewById(R.id.imageView9_8);
		    imageView9[9] = (ImageView)findViewById(R.id.imageView9_9);
		    imageView9[10] = (ImageView)findViewById(R.id.imageView9_10);
		    imageView9[11] = (ImageView)findViewById(R.id.imageView9_11);
		    imageView9[12] = (ImageView)findViewById(R.id.imageView9_12);
		    imageView9[13] = (ImageView)findViewById(R.id.imageView9_13);
		    imageView9[14] = (ImageView)findViewById(R.id.imageView9_14);
		    imageView9[15] = (ImageView)findViewById(R.id.imageView9_15);
		    imageView9[16] = (ImageView)findViewById(R.id.imageView9_16);
		    imageView9[17] = (ImageView)findViewById(R.id.imageView9_17);
		    imageView9[18] = (ImageView)findViewById(R.id.imageView9_18);
		    imageView9[19] = (ImageView)findViewById(R.id.imageView9_19);
		    imageView9[20] = (ImageView)findViewById(R.id.imageView9_20);
		    imageView9[21] = (ImageView)findViewById(R.id.imageView9_21);
		    imageView9[22] = (ImageView)findViewById(R.id.imageView9_22);
		    imageView9[23] = (ImageView)findViewById(R.id.imageView9_23);
		    imageView9[24] = (ImageView)findViewById(R.id.imageView9_24);
		    imageView9[25] = (ImageView)findViewById(R.id.imageView9_25);
		    imageView9[26] = (ImageView)findViewById(R.id.imageView9_26);
		    imageView9[27] = (ImageView)findViewById(R.id.imageView9_27);
		    imageView9[28] = (ImageView)findViewById(R.id.imageView9_28);
		    imageView9[29] = (ImageView)findViewById(R.id.imageView9_29);
		    imageView11 = new ImageView[30];
		    imageView11[0] = (ImageView)findViewById(R.id.imageView11_0);
		    imageView11[1] = (ImageView)findViewById(R.id.imageView11_1);
		    imageView11[2] = (ImageView)findViewById(R.id.imageView11_2);
		    imageView11[3] = (ImageView)findViewById(R.id.imageView11_3);
		    imageView11[4] = (ImageView)findViewById(R.id.imageView11_4);
		    imageView11[5] = (ImageView)findViewById(R.id.imageView11_5);
		    imageView11[6] = (ImageView)findViewById(R.id.imageView11_6);
		    imageView11[7] = (ImageView)findViewById(R.id.imageView11_7);
		    imageView11[8] = (ImageView)findViewById(R.id.imageView11_8);
		    imageView11[9] = (ImageView)findViewById(R.id.imageView11_9);
		    imageView11[10] = (ImageView)findViewById(R.id.imageView11_10);
		    imageView11[11] = (ImageView)findViewById(R.id.imageView11_11);
		    imageView11[12] = (ImageView)findViewById(R.id.imageView11_12);
		    imageView11[13] = (ImageView)findViewById(R.id.imageView11_13);
		    imageView11[14] = (ImageView)findViewById(R.id.imageView11_14);
		    imageView11[15] = (ImageView)findViewById(R.id.imageView11_15);
		    imageView11[16] = (ImageView)findViewById(R.id.imageView11_16);
		    imageView11[17] = (ImageView)findViewById(R.id.imageView11_17);
		    imageView11[18] = (ImageView)findViewById(R.id.imageView11_18);
		    imageView11[19] = (ImageView)findViewById(R.id.imageView11_19);
		    imageView11[20] = (ImageView)findViewById(R.id.imageView11_20);
		    imageView11[21] = (ImageView)findViewById(R.id.imageView11_21);
		    imageView11[22] = (ImageView)findViewById(R.id.imageView11_22);
		    imageView11[23] = (ImageView)findViewById(R.id.imageView11_23);
		    imageView11[24] = (ImageView)findViewById(R.id.imageView11_24);
		    imageView11[25] = (ImageView)findViewById(R.id.imageView11_25);
		    imageView11[26] = (ImageView)findViewById(R.id.imageView11_26);
		    imageView11[27] = (ImageView)findViewById(R.id.imageView11_27);
		    imageView11[28] = (ImageView)findViewById(R.id.imageView11_28);
		    imageView11[29] = (ImageView)findViewById(R.id.imageView11_29);
		    imageView12 = new ImageView[14];
		    imageView12[0] = (ImageView)findViewById(R.id.imageView12_0);
		    imageView12[1] = (ImageView)findViewById(R.id.imageView12_1);
		    imageView12[2] = (ImageView)findViewById(R.id.imageView12_2);
		    imageView12[3] = (ImageView)findViewById(R.id.imageView12_3);
		    imageView12[4] = (ImageView)findViewById(R.id.imageView12_4);
		    imageView12[5] = (ImageView)findViewById(R.id.imageView12_5);
		    imageView12[6] = (ImageView)findViewById(R.id.imageView12_6);
		    imageView12[7] = (ImageView)findViewById(R.id.imageView12_7);
		    imageView12[8] = (ImageView)findViewById(R.id.imageView12_8);
		    imageView12[9] = (ImageView)findViewById(R.id.imageView12_9);
		    imageView12[10] = (ImageView)findViewById(R.id.imageView12_10);
		    imageView12[11] = (ImageView)findViewById(R.id.imageView12_11);
		    imageView12[12] = (ImageView)findViewById(R.id.imageView12_12);
		    imageView12[13] = (ImageView)findViewById(R.id.imageView12_13);
		    // Four-by-four grids, filled row by row from the ids' two indices.
		    imageView14 = new ImageView[4][4];
		    imageView14[0][0] = (ImageView)findViewById(R.id.imageView14_0_0);
		    imageView14[0][1] = (ImageView)findViewById(R.id.imageView14_0_1);
		    imageView14[0][2] = (ImageView)findViewById(R.id.imageView14_0_2);
		    imageView14[0][3] = (ImageView)findViewById(R.id.imageView14_0_3);
		    imageView14[1][0] = (ImageView)findViewById(R.id.imageView14_1_0);
		    imageView14[1][1] = (ImageView)findViewById(R.id.imageView14_1_1);
		    imageView14[1][2] = (ImageView)findViewById(R.id.imageView14_1_2);
		    imageView14[1][3] = (ImageView)findViewById(R.id.imageView14_1_3);
		    imageView14[2][0] = (ImageView)findViewById(R.id.imageView14_2_0);
		    imageView14[2][1] = (ImageView)findViewById(R.id.imageView14_2_1);
		    imageView14[2][2] = (ImageView)findViewById(R.id.imageView14_2_2);
		    imageView14[2][3] = (ImageView)findViewById(R.id.imageView14_2_3);
		    imageView14[3][0] = (ImageView)findViewById(R.id.imageView14_3_0);
		    imageView14[3][1] = (ImageView)findViewById(R.id.imageView14_3_1);
		    imageView14[3][2] = (ImageView)findViewById(R.id.imageView14_3_2);
		    imageView14[3][3] = (ImageView)findViewById(R.id.imageView14_3_3);
		    imageView15 = new ImageView[4][4];
		    imageView15[0][0] = (ImageView)findViewById(R.id.imageView15_0_0);
		    imageView15[0][1] = (ImageView)findViewById(R.id.imageView15_0_1);
		    imageView15[0][2] = (ImageView)findViewById(R.id.imageView15_0_2);
		    imageView15[0][3] = (ImageView)findViewById(R.id.imageView15_0_3);
		    imageView15[1][0] = (ImageView)findViewById(R.id.imageView15_1_0);
		    imageView15[1][1] = (ImageView)findViewById(R.id.imageView15_1_1);
		    imageView15[1][2] = (ImageView)findViewById(R.id.imageView15_1_2);
		    imageView15[1][3] = (ImageView)findViewById(R.id.imageView15_1_3);
		    imageView15[2][0] = (ImageView)findViewById(R.id.imageView15_2_0);
		    imageView15[2][1] = (ImageView)findViewById(R.id.imageView15_2_1);
		    imageView15[2][2] = (ImageView)findViewById(R.id.imageView15_2_2);
		    imageView15[2][3] = (ImageView)findViewById(R.id.imageView15_2_3);
		    imageView15[3][0] = (ImageView)findViewById(R.id.imageView15_3_0);
		    imageView15[3][1] = (ImageView)findViewById(R.id.imageView15_3_1);
		    imageView15[3][2] = (ImageView)findViewById(R.id.imageView15_3_2);
		    imageView15[3][3] = (ImageView)findViewById(R.id.imageView15_3_3);
		    imageView16 = new ImageView[4][4];
		    imageView16[0][0] = (ImageView)findViewById(R.id.imageView16_0_0);
		    imageView16[0][1] = (ImageView)findViewById(R.id.imageView16_0_1);
		    imageView16[0][2] = (ImageView)findViewById(R.id.imageView16_0_2);
		    imageView16[0][3] = (ImageView)findViewById(R.id.imageView16_0_3);
		    imageView16[1][0] = (ImageView)findViewById(R.id.imageView16_1_0);
		    imageView16[1][1] = (ImageView)findViewById(R.id.imageView16_1_1);
		    imageView16[1][2] = (ImageView)findViewById(R.id.imageView16_1_2);
		    imageView16[1][3] = (ImageView)findViewById(R.id.imageView16_1_3);
		    imageView16[2][0] = (ImageView)findViewById(R.id.imageView16_2_0);
		    imageView16[2][1] = (ImageView)findViewById(R.id.imageView16_2_1);
		    imageView16[2][2] = (ImageView)findViewById(R.id.imageView16_2_2);
		    imageView16[2][3] = (ImageView)findViewById(R.id.imageView16_2_3);
		    imageView16[3][0] = (ImageView)findViewById(R.id.imageView16_3_0);
		    imageView16[3][1] = (ImageView)findViewById(R.id.imageView16_3_1);
		    imageView16[3][2] = (ImageView)findViewById(R.id.imageView16_3_2);
		    imageView16[3][3] = (ImageView)findViewById(R.id.imageView16_3_3);
		    imageView17 = new ImageView[4][4];
		    imageView17[0][0] = (ImageView)findViewById(R.id.imageView17_0_0);
		    imageView17[0][1] = (ImageView)findViewById(R.id.imageView17_0_1);
		    imageView17[0][2] = (ImageView)findViewById(R.id.imageView17_0_2);
		    imageView17[0][3] = (ImageView)findViewById(R.id.imageView17_0_3);
		    imageView17[1][0] = (ImageView)findViewById(R.id.imageView17_1_0);
		    imageView17[1][1] = (ImageView)findViewById(R.id.imageView17_1_1);
		    imageView17[1][2] = (ImageView)findViewById(R.id.imageView17_1_2);
		    imageView17[1][3] = (ImageView)findViewById(R.id.imageView17_1_3);
		    imageView17[2][0] = (ImageView)findViewById(R.id.imageView17_2_0);
		    imageView17[2][1] = (ImageView)findViewById(R.id.imageView17_2_1);
		    imageView17[2][2] = (ImageView)findViewById(R.id.imageView17_2_2);
		    imageView17[2][3] = (ImageView)findViewById(R.id.imageView17_2_3);
		    imageView17[3][0] = (ImageView)findViewById(R.id.imageView17_3_0);
		    imageView17[3][1] = (ImageView)findViewById(R.id.imageView17_3_1);
		    imageView17[3][2] = (ImageView)findViewById(R.id.imageView17_3_2);
		    imageView17[3][3] = (ImageView)findViewById(R.id.imageView17_3_3);
		    
		    imageViewKamichaFace = (ImageView)findViewById(R.id.imageViewKamichaFace);
		    imageViewToimenFace = (ImageView)findViewById(R.id.imageViewToimenFace);
		    imageViewSimochaFace = (ImageView)findViewById(R.id.imageViewSimochaFace);
		    imageViewMyFace = (ImageView)findViewById(R.id.imageViewMyFace);
		    imageViewDora = new ImageView[5];
		    imageViewDora[0] = (ImageView)findViewById(R.id.imageViewDora_0);
		    imageViewDora[1] = (ImageView)findViewById(R.id.imageViewDora_1);
		    imageViewDora[2] = (ImageView)findViewById(R.id.imageViewDora_2);
		    imageViewDora[3] = (ImageView)findViewById(R.id.imageViewDora_3);
		    imageViewDora[4] = (ImageView)findViewById(R.id.imageViewDora_4);
		    imageViewM = new ImageView[14];
		    imageViewM[0] = (ImageView)findViewById(R.id.imageViewM0);
		    imageViewM[1] = (ImageView)findViewById(R.id.imageViewM1);
		    imageViewM[2] = (ImageView)findViewById(R.id.imageViewM2);
		    imageViewM[3] = (ImageView)findViewById(R.id.imageViewM3);
		    imageViewM[4] = (ImageView)findViewById(R.id.imageViewM4);
		    imageViewM[5] = (ImageView)findViewById(R.id.imageViewM5);
		    imageViewM[6] = (ImageView)findViewById(R.id.imageViewM6);
		    imageViewM[7] = (ImageView)findViewById(R.id.imageViewM7);
		    imageViewM[8] = (ImageView)findViewById(R.id.imageViewM8);
		    imageViewM[9] = (ImageView)findViewById(R.id.imageViewM9);
		    imageViewM[10] = (ImageView)findViewById(R.id.imageViewM10);
		    imageViewM[11] = (ImageView)findViewById(R.id.imageViewM11);
		    imageViewM[12] = (ImageView)findViewById(R.id.imageViewM12);
		    imageViewM[13] = (ImageView)findViewById(R.id.imageViewM13);  
		    imageViewA2 = new ImageView[14];
		    imageViewA2[0] = (ImageView)findViewById(R.id.imageViewA2_0);
		    imageViewA2[1] = (ImageView)findViewById(R.id.imageViewA2_1);
		    imageViewA2[2] = (ImageView)findViewById(R.id.imageViewA2_2);
		    imageViewA2[3] = (ImageView)findViewById(R.id.imageViewA2_3);
		    imageViewA2[4] = (ImageView)findViewById(R.id.imageViewA2_4);
		    imageViewA2[5] = (ImageView)findViewById(R.id.imageViewA2_5);
		    imageViewA2[6] = (ImageView)findViewById(R.id.imageViewA2_6);
		    imageViewA2[7] = (ImageView)findViewById(R.id.imageViewA2_7);
		    imageViewA2[8] = (ImageView)findViewById(R.id.imageViewA2_8);
		    imageViewA2[9] = (ImageView)findViewById(R.id.imageViewA2_9);
		    imageViewA2[10] = (ImageView)findViewById(R.id.imageViewA2_10);
		    imageViewA2[11] = (ImageView)findViewById(R.id.imageViewA2_11);
		    imageViewA2[12] = (ImageView)findViewById(R.id.imageViewA2_12);
		    imageViewA2[13] = (ImageView)findViewById(R.id.imageViewA2_13);
		    imageViewA16 = new ImageView[4][4];
		    imageViewA16[0][0] = (ImageView)findViewById(R.id.imageViewA16_0_0);
		    imageViewA16[0][1] = (ImageView)findViewById(R.id.imageViewA16_0_1);
		    imageViewA16[0][2] = (ImageView)findViewById(R.id.imageViewA16_0_2);
		    imageViewA16[0][3] = (ImageView)findViewById(R.id.imageViewA16_0_3);
		    imageViewA16[1][0] = (ImageView)findViewById(R.id.imageViewA16_1_0);
		    imageViewA16[1][1] = (ImageView)findViewById(R.id.imageViewA16_1_1);
		    imageViewA16[1][2] = (ImageView)findViewById(R.id.imageViewA16_1_2);
		    imageViewA16[1][3] = (ImageView)findViewById(R.id.imageViewA16_1_3);
		    imageViewA16[2][0] = (ImageView)findViewById(R.id.imageViewA16_2_0);
		    imageViewA16[2][1] = (ImageView)findViewById(R.id.imageViewA16_2_1);
		    imageViewA16[2][2] = (ImageView)findViewById(R.id.imageViewA16_2_2);
		    imageViewA16[2][3] = (ImageView)findViewById(R.id.imageViewA16_2_3);
		    imageViewA16[3][0] = (ImageView)findViewById(R.id.imageViewA16_3_0);
		    imageViewA16[3][1] = (ImageView)findViewById(R.id.imageViewA16_3_1);
		    imageViewA16[3][2] = (ImageView)findViewById(R.id.imageViewA16_3_2);
		    imageViewA16[3][3] = (ImageView)findViewById(R.id.imageViewA16_3_3);
		    imageViewDoraA = new ImageView[5];
		    imageViewDoraA[0] = (ImageView)findViewById(R.id.imageViewDoraA_0);
		    imageViewDoraA[1] = (ImageView)findViewById(R.id.imageViewDoraA_1);
		    imageViewDoraA[2] = (ImageView)findViewById(R.id.imageViewDoraA_2);
		    imageViewDoraA[3] = (ImageView)findViewById(R.id.imageViewDoraA_3);
		    imageViewDoraA[4] = (ImageView)findViewById(R.id.imageViewDoraA_4);
		    imageViewUraDoraA = new ImageView[5];
		    imageViewUraDoraA[0] = (ImageView)findViewById(R.id.imageViewUraDoraA_0);
		    imageViewUraDoraA[1] = (ImageView)findViewById(R.id.imageViewUraDoraA_1);
		    imageViewUraDoraA[2] = (ImageView)findViewById(R.id.imageViewUraDoraA_2);
		    imageViewUraDoraA[3] = (ImageView)findViewById(R.id.imageViewUraDoraA_3);
		    imageViewUraDoraA[4] = (ImageView)findViewById(R.id.imageViewUraDoraA_4);
	    }
	    
	    private final void setTypeFaceTable(){
	    	
	    	// MenuBackThread calls this, so each block is posted to the main thread. Handler runs
	    	// posts in order, so the blocks apply in the order written.
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textView0.length;i++){
				    	textView0[i].setTypeface(typeface);
				    	textView0[i].setTextColor(Color.WHITE);
				    	textView0[i].setText("");
				    	textView0[i].setTextSize(NORMAL_TEXT_SIZE * textscale);
				    }
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textView1.length;i++){
				    	textView1[i].setTypeface(typeface);
				    	textView1[i].setTextColor(Color.WHITE);
				    	textView1[i].setText("");
				    	textView1[i].setTextSize(NORMAL_TEXT_SIZE * textscale);
				    }
				    // The middle label of this group, and of textView4 and textView7, gets the
				    // larger SAY_TEXT_SIZE.
				    textView1[1].setTextSize(SAY_TEXT_SIZE * textscale);
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textView4.length;i++){
				    	textView4[i].setTypeface(typeface);
				    	textView4[i].setTextColor(Color.WHITE);
				    	textView4[i].setText("");
				    	textView4[i].setTextSize(NORMAL_TEXT_SIZE * textscale);
				    }
				    textView4[1].setTextSize(SAY_TEXT_SIZE * textscale);
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textView7.length;i++){
				    	textView7[i].setTypeface(typeface);
				    	textView7[i].setTextColor(Color.WHITE);
				    	textView7[i].setText("");
				    	textView7[i].setTextSize(NORMAL_TEXT_SIZE * textscale);
				    }
				    textView7[1].setTextSize(SAY_TEXT_SIZE * textscale);
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textView10.length;i++){
				    	textView10[i].setTypeface(typeface);
				    	textView10[i].setTextColor(Color.WHITE);
				    	textView10[i].setText("");
				    	textView10[i].setTextSize(NORMAL_TEXT_SIZE * textscale);
				    }
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					textView11.setTypeface(typeface);
					textView11.setTextColor(Color.CYAN);
					textView11.setText("");
					textView11.setTextSize(NORMAL_TEXT_SIZE * textscale);
				}
	    	});

	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					textView12.setTypeface(typeface);
					textView12.setTextColor(Color.CYAN);
					textView12.setText("");
					textView12.setTextSize(NORMAL_TEXT_SIZE * textscale);
				}
	    	});
	    	
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textViewA.length;i++){
				    	textViewA[i].setTypeface(typeface);
				    	textViewA[i].setTextColor(Color.WHITE);
				    	// Sizes by position: with textscale 1, indices 0–2 get 25, 3–14 get 32 and
				    	// 15 gets 34.
				    	if(i < 3)textViewA[i].setTextSize(25 * textscale);
				    	else if(i < 15)textViewA[i].setTextSize(32 * textscale);
				    	else if(i == 15)textViewA[i].setTextSize(34 * textscale);
				    	textViewA[i].setText("");
				    }
				}
	    	});

	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textViewP.length;i++){
				    	textViewP[i].setTypeface(typeface);
				    	textViewP[i].setTextColor(Color.WHITE);
				    	// Indices 1, 5, 9, 13 and 16 get 36; the rest get 24. Unlike the other
				    	// groups, these labels keep their text.
				    	if(i == 16 || i == 1 || i == 5 || i == 9 || i == 13)textViewP[i].setTextSize(36 * textscale); 
				    	else textViewP[i].setTextSize(24 * textscale);
				    }
				}
	    	});
	    	handler.post(new Runnable(){
				@Override
				public final void run(){
					for(int i = 0;i < textViewR.length;i++){
				    	textViewR[i].setTypeface(typeface);
				    	textViewR[i].setTextColor(Color.WHITE);
				    	textViewR[i].setTextSize(36 * textscale);
				    	textViewR[i].setText("");
				    }
				}
	    	});
	    }
	    
	    private final void makeLayoutParams(){
	    	// Every size is dp converted with density and then multiplied by scale, so controls
	    	// grow with the factor checkResolution picked.
	    	choiceLayoutParams = new FrameLayout.LayoutParams(FP, (int)(dp2px(50) * scale));
			choiceLayoutParams.gravity = Gravity.TOP;
			   	
		    showButtonLayoutParams = new LinearLayout.LayoutParams((int)(dp2px(44) * scale), (int)(dp2px(44) * scale));
		   	showButtonLayoutParams.setMargins(10, 0, 10, 0);
		   	
		   	hideButtonLayoutParams = new LinearLayout.LayoutParams(0, 0);
		   	  	
		   	nakiToggleButtonLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
		   	buttonUpLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
		   	buttonDownLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
		   	buttonEnterLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
			buttonCancelLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
			
			nakiToggleButtonLayoutParams.setMargins(1, 1, 1, 0);
			// The column steps down in 62dp increments: 62, 124, 186 and 248. With 50dp buttons,
			// that leaves 12dp between them.
			buttonUpLayoutParams.setMargins(0, (int)(dp2px(62) * scale), 0, 0);
			buttonDownLayoutParams.setMargins(0, (int)(dp2px(124) * scale), 0, 0);
			buttonEnterLayoutParams.setMargins(0, (int)(dp2px(186) * scale), 0, 0);
			buttonCancelLayoutParams.setMargins(0, (int)(dp2px(248) * scale), 0, 0);
			
			buttonLeftLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
			buttonRightLayoutParams = new FrameLayout.LayoutParams((int)(dp2px(50) * scale), (int)(dp2px(50) * scale));
			
			// Both buttons are 20dp above the bottom. buttonLeft is 70dp from the right edge,
			// which is buttonRight's 20dp margin plus its 50dp width, so the two sit side by side.
			buttonLeftLayoutParams.setMargins(0, 0, (int)(dp2px(70) * scale), (int)(dp2px(20) * scale));
			buttonRightLayoutParams.setMargins(0, 0, (int)(dp2px(20) * scale), (int)(dp2px(20) * scale));
			
			buttonLeftLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			buttonRightLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
	    }

	    private final class BGMThread extends Thread {
	    	
	    	@Override
	    	public final void run() {
	  
	            // The playlist is built on this thread, and createMP reads it here, so it is ready
	            // before the first track plays.
	            bgmID = new int[6];

	            bgmID[0] = R.raw.bgm_jazz_baby;
	            bgmID[1] = R.raw.bgm_neon;
	            bgmID[2] = R.raw.bgm_11th_finger;
	            bgmID[3] = R.raw.bgm_strigiformes;
	            bgmID[4] = R.raw.bgm_aayurveda;
	            bgmID[5] = R.raw.bgm_tomosibi;
	            
	            //曲順をシャッフル
	            for(int i = 0;i < bgmID.length * 2;i++){
	            	// Makes twelve random swaps, twice the list length. When k equals j a swap
	            	// changes nothing.
	            	final int k = (int)(Math.random() * bgmID.length);
	            	final int j = (int)(Math.random() * bgmID.length);
	            	final int tmp = bgmID[k];
	            	bgmID[k] = bgmID[j];
	            	bgmID[j] = tmp;
	            }
	            
	            // Starts from the first shuffled track. createMP plays it only if both sound flags
	            // are on.
	            bgmNumber = 0;
	            createMP();  
	    	}
	    }
	    
	    private final class TitleBackThread extends Thread {
	    	
	    	@Override
	    	public final void run() {

	        // Loading runs only on the first run. A thread started from clickNextTableDead finds
	        // first false and only configures its new Table.
	        if(first){
	            if(!btStop){
	            	pref = getSharedPreferences("MjTest", MODE_PRIVATE);
	            	// Stored value 0, or none, turns a flag on. This code never turns a flag off,
	            	// since both start false.
	            	if(pref.getInt("radioGroopSound", 0) == 0)soundOn = true;
	            	if(pref.getInt("radioGroopBGM", 0) == 0)bgmOn = true;
	            }
	            // Lets the hardware volume keys adjust the media stream while the activity is in
	            // front.
	            if(!btStop)setVolumeControlStream(AudioManager.STREAM_MUSIC);
	            if(!btStop)res = getResources();
	            if(!btStop)decodeResources();
				if(!btStop)loadSEs();
	        }
			// Cleared even when btStop cut the loading short.
			first = false;
			// Table setup steps, in the order Table needs them. Each step checks btStop, so
			// onDestroy's join waits at most for the step already running.
			if(!btStop)table.setPref(pref);
		    if(!btStop)table.makeLayoutParams(resolution, metrics);
		    if(!btStop)table.setRes(res);
		    if(!btStop)table.makeMatrix();
		    if(!btStop)table.makePlayer();
		    if(!btStop)table.makeCpuPlayer(-1, -1, -1, -1);
		    if(!btStop)table.makeYou();
		    if(!btStop)table.setFaceImage();
		    if(!btStop)table.shuffulPlayer();	
		    // The same pool and effect ids are shared with Table, which plays through them.
		    if(!btStop)table.setSoundPool(soundPool, soundEffectID, (AudioManager)getSystemService(AUDIO_SERVICE));
		    if(!btStop)table.sethaiBmp(haiBmp);
	    	}
	    }
	    
	    private final class MenuBackThread extends Thread {

			@Override
			public final void run() {
	    	
	    		// Views must not be bound before the Table built by TitleBackThread is ready, so
	    		// this waits for it. The field is read here, so the thread waited on is the latest
	    		// one assigned.
	    		try {
					titleBackThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    
				// These only hand view references to table. The steps that change views
				// themselves, setTypeFaceTable and setPaddingToimen, post to the main thread.
				if(!btStop)table.setTextView(textView0, textView1, textView4, textView7, textView10, textView11, textView12);
				
				if(!btStop)table.setTextViewA(textViewA);
				
				if(!btStop)table.setTextViewP(textViewP);
				
				if(!btStop)table.setTextViewR(textViewR);
				
				if(!btStop)setTypeFaceTable();
				
				if(!btStop)setPaddingToimen();

				if(!btStop)table.setImageViewA(imageViewA2, imageViewA16, imageViewDoraA, imageViewUraDoraA);

				if(!btStop)table.setPlayerImageView(imageView2, imageView3, imageView5, imageView6, imageView8, imageView9, imageView11, imageView12, imageView14, imageView15, imageView16, imageView17,
						 imageViewKamichaFace, imageViewToimenFace, imageViewSimochaFace, imageViewMyFace);
				
				if(!btStop)table.setImageViewDora(imageViewDora);
				
				if(!btStop)table.setImageViewM(imageViewM);
				
				if(!btStop)table.setLayout(agariLayout, progressLayout, playLayout, resultLayout, toimenLayout, magnifyLayout);
				
				if(!btStop)table.setChoiceButton(choiceButtonL, choiceButtonR, showButtonLayoutParams, hideButtonLayoutParams);
				
				//準備完了後に卓への入場を可能にする
				if(!btStop)handler.post(new Runnable(){
					@Override
					public final void run() {
				    	// Runs last, after every binding step. The start entries become clickable
				    	// only once the Table is fully set up, and clickNextTableDead greys them
				    	// out until this runs again.
				    	textViewStart4.setText("東風卓に入る");
				    	textViewStart4.setTextColor(Color.WHITE);
				    	textViewStart4.setClickable(true);
				    	textViewStart8.setText("半荘卓に入る");
				    	textViewStart8.setTextColor(Color.WHITE);
				    	textViewStart8.setClickable(true);
					}});
			}
	    }
}
