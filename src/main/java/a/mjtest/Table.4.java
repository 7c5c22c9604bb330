package a.mjtest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Table extends Thread {

	private Resources res;
	private Handler handler;
	private boolean back;

	private TextView[] textView0;
	private TextView textView11;
	private TextView textView12;
	private TextView[] textViewA;
	private TextView textViewP_16;
	private TextView[] textViewR;
	private String str1112;
	private Button[] choiceButtonL;
	private Button[] choiceButtonR;

	private FrameLayout agariLayout;
	private FrameLayout progressLayout;
	private FrameLayout playLayout;
	private FrameLayout resultLayout;
	private LinearLayout toimenLayout;
	private LinearLayout magnifyLayout;
	private LinearLayout.LayoutParams hideButtonLayoutParams;
	private LinearLayout.LayoutParams showButtonLayoutParams;

	private ImageView[] imageViewDora;
	private ImageView[] imageViewA2;
	private ImageView[][] imageViewA16;
	private ImageView[] imageViewDoraA;
	private ImageView[] imageViewUraDoraA;
	private Bitmap[] haiBmp;

	private Player[] player;

	private int bakaze;
	private int kyoku;
	private int honba;
	private int ritiBo;
	private int rentyan;
	private int tumoTimes;
	private int kankaisu;
	private int[] orijinalYama;
	private int[] yama;

	private int[][] dora;

	private int sutehai;
	private boolean selectKan;
	private boolean selectTi;
	private int[] nakiArray;

	private boolean haipai;
	private boolean haiteihotei;
	private boolean rinsyan;
	private int haitei;

	private boolean dahai;
	private String message;

	private String[] strButton;

	private boolean naki2taku;
	private boolean naki3taku;
	private boolean mannaki = true;
	private boolean tumogiri;
	private boolean enter;
	int YOU;


	private int MY_TEHAI_HEIGHT;
	private int MY_TEHAI_WIDTH;
	private int MY_TEHAI_FOCUS;
	private int CPU_TEHAI_HEIGHT;
	private int CPU_TEHAI_WIDTH;
	private int MY_NAKI_HEIGHT;
	private int MY_NAKI_WIDTH;
	private int CPU_NAKI_HEIGHT;
	private int CPU_NAKI_WIDTH;
	private int MY_KAWA_HEIGHT;
	private int MY_KAWA_WIDTH;
	private int CPU_KAWA_HEIGHT;
	private int CPU_KAWA_WIDTH;
	private int AGARI_TEHAI_HEIGHT;
	private int AGARI_TEHAI_WIDTH;
	private int AGARI_NAKI_HEIGHT;
	private int AGARI_NAKI_WIDTH;

	private Matrix myTehaiMatrix;
	private Matrix cpuTehaiMatrix;
	private Matrix myNakiMatrix;
	private Matrix cpuNakiMatrix;
	private Matrix cpuNakiYokoMatrix;
	private Matrix myNakiYokoMatrix;
	private Matrix agariTehaiMatrix;
	private Matrix agariNakiMatrix;
	private Matrix agariNakiYokoMatrix;
	private Matrix myKawaMatrix;
	private Matrix myKawaYokoMatrix;
	private Matrix cpuKawaMatrix;
	private Matrix cpuKawaYokoMatrix;
	private LinearLayout.LayoutParams layoutParamsMyTehai;
	private LinearLayout.LayoutParams layoutParamsMyNaki;
	private LinearLayout.LayoutParams layoutParamsMyNakiYoko;
	
	
private boolean canClickEnter;

	// Scales every tile matrix from the source bitmap size; "Yoko" matrices also rotate the tile sideways.
	final void makeMatrix(){
		Bitmap tempHaiBmp = BitmapFactory.decodeResource(res, R.drawable.man2);
		
		myKawaMatrix.postScale((float) MY_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_KAWA_HEIGHT / tempHaiBmp.getHeight());
		myKawaYokoMatrix.postScale((float) MY_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) MY_KAWA_HEIGHT / tempHaiBmp.getHeight());
		// Rotating 90 degrees about the origin moves the scaled tile to x in [-HEIGHT, 0].
		// Shifting x by HEIGHT brings it back, and shifting y by HEIGHT - WIDTH lines its bottom
		// up with upright tiles.
		myKawaYokoMatrix.postRotate(90.0F);
		myKawaYokoMatrix.postTranslate(MY_KAWA_HEIGHT, MY_KAWA_HEIGHT - MY_KAWA_WIDTH);
		
		cpuKawaMatrix.postScale((float) CPU_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_KAWA_HEIGHT / tempHaiBmp.getHeight());
		cpuKawaYokoMatrix.postScale((float) CPU_KAWA_WIDTH / tempHaiBmp.getWidth(),
				(float) CPU_KAWA_HEIGHT / tempHaiBmp.getHeight());
		cpuKawaYokoMatrix.postRotate(90.0F);
		// The CPU sideways matrices shift only x, so those tiles stay aligned to the top.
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
		
		layoutParamsMyTehai.setMargins(0, MY_TEHAI_FOCUS, 0, 0);
		layoutParamsMyNaki.setMargins(0, 30, 0, 0);
		layoutParamsMyNakiYoko.setMargins(0, 30, 0, 0);
		
		// Only the bitmap's size is needed, so it is recycled before returning.
		tempHaiBmp.recycle();
	}
	
	final void setTextView(TextView tv[], TextView kamicha[], TextView toimen[], TextView simocha[],
			TextView you[], TextView tv11, TextView tv12){
		textView0 = tv;
		
		textView11 = tv11;
		textView12 = tv12;
		
		// Seats are relative to YOU: +1 is kamicha, +2 toimen, +3 simocha, taken mod 4.
		player[((YOU + 1) % 4)].setTextView(kamicha);
		
		player[((YOU + 2) % 4)].setTextView(toimen);
		
		player[((YOU + 3) % 4)].setTextView(simocha);
		
		player[YOU].setTextView(you);
	}
	
	final void setTextViewA(TextView tv[]){
		textViewA = tv;
	}
	
	final void setTextViewP(TextView tv[]){
		// tv must hold at least 17 views: four per player starting from seat (YOU+1)%4, then
		// tv[16]. Example: with YOU = 2, player 3 gets tv[0..3] and player 0 gets tv[4..7].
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
	
	final void setPlayerImageView(ImageView[] cHai, ImageView[] cTehai, ImageView[] tHai,
			ImageView[] tTehai, ImageView[] sHai, ImageView[] sTehai, ImageView[] yTehai,
			ImageView[] yHai, ImageView[][] cKaimen, ImageView[][] tKaimen,
			ImageView[][] sKaimen, ImageView[][] yKaimen,
			ImageView kamichaFace, ImageView toimenFace, ImageView simochaFace, ImageView myFace){
		player[((YOU + 1) % 4)].setImageView(cHai, cTehai, cKaimen, simochaFace);
		
		player[((YOU + 2) % 4)].setImageView(tHai, tTehai, tKaimen, toimenFace);
		
		player[((YOU + 3) % 4)].setImageView(sHai, sTehai, sKaimen, kamichaFace);
		
		player[YOU].setImageView(yHai, yTehai, yKaimen, myFace);
		
	}

	final void setImageViewDora(ImageView[] iv1){
		imageViewDora = iv1;
		// View changes go through handler.post rather than being made on this thread. The runnable
		// reads the field when it runs.
		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < imageViewDora.length; i++) {
					imageViewDora[i].setImageMatrix(myKawaMatrix);
					imageViewDora[i].setScaleType(ImageView.ScaleType.MATRIX);
				}
			}
		});
	}
	
	final void setImageViewA(ImageView[] imageView, ImageView[][] imageView2,
			ImageView[] imageView3, ImageView[] imageView4){
		imageViewA2 = imageView;

		imageViewA16 = imageView2;

		imageViewDoraA = imageView3;

		imageViewUraDoraA = imageView4;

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
	 * Only the first active mode of dahai, naki2taku and naki3taku moves the selection.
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
	 * Tapping the already focused tile confirms it. Tapping another tile only moves the focus.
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
				// For a chi, the tapped tile's offset from the discard picks the option: -2
				// selects nakiArray entries of 0, -1 or +1 entries of 1, and +2 entries of 2.
				// Tapping the option already selected confirms it.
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
				for (int i = 0; i < nakiArray.length; i++) {
					// A kan option matches the tapped tile whether its value is stored as is or
					// offset by 34.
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
	
	final void setOtherFocus(int num){
		player[YOU].otherSelect = num;
		setEnter();
	}
	
	final void clickTumogiri(){
		// Ignored while a kan or chi choice is open.
		if(!selectKan && !selectTi){
			tumogiri = true;
			setEnter();
		}
	}
	
	final void clickEnter(){
		// Unlike setEnter, a button press counts only while canClickEnter is set.
		if(canClickEnter){
			enter= true;
		}
	}

	final void setEnter() {
		enter = true;
	}
	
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

	private void showChoiceButton() {
		handler.post(new Runnable() {
			public final void run() {
				for (int i = 0; i < strButton.length; i++) {
					choiceButtonL[i].setText(strButton[i]);
					choiceButtonR[i].setText(strButton[i]);
					// A button with an empty label keeps its current layout and is not shown, so
					// hideAllChoiceButton must run first to hide stale buttons.
					if (!strButton[i].equals("")) {
						choiceButtonL[i].setLayoutParams(showButtonLayoutParams);
						choiceButtonR[i].setLayoutParams(showButtonLayoutParams);
					}
				}
			}
		});
	}

	private final void clearTextView1112() {
		// Cleared before posting, so the runnable shows the empty text.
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
	 * Display state is cleared before initializePlayer, and tableInfo runs last on the reset
	 * values.
	 */
	final void initializeTable() {
		haipai = true;
		haitei = 121;
		kankaisu = 0;

		haiteihotei = false;
		rinsyan = false;
		dahai = true;

		// 52 is the first wall index not used by the deal in processHaiPai.
		tumoTimes = 52;
		// Example: kyoku 0..3 give bakaze 30, kyoku 4..7 give 31.
		bakaze = kyoku / 4 + 30;

		clearStrA();
		clearImageViewA();
		clearImageViewDora();
		
		clearTextView1112();
		initializePlayer();

		tableInfo();
	}
	


	final void processHaiPai(){
		newGame();
		shufful();

		int d1 = (int) (Math.random() * 6 + 1);
		int d2 = (int) (Math.random() * 6 + 1);
		int wareme = (d1 + d2 - 1) % 4;
		// Two dice of 1..6 give a cut offset of 10..126, always below 136, so both branches below
		// stay in bounds. Example: 3 and 4 give wareme (7-1)%4 = 2 and an offset of 2*34 + 7*2 =
		// 82.
		int wareme_number = wareme * 34 + (d1 + d2) * 2;
		int i;
		// Rotates the shuffled wall so yama[0] is the tile at the cut. With offset 82, yama[0..53]
		// come from orijinalYama[82..135] and yama[54..135] from orijinalYama[0..81].
		for(i = 0; i < 136; i++){
			if (i < 136 - wareme_number) {
				yama[i] = orijinalYama[i + wareme_number];
			} else {
				yama[i] = orijinalYama[i + wareme_number - 136];
			}
		}

		// Dora pairs come from the tail of the rotated wall, two per entry: entry 0 uses yama[130]
		// and yama[129], entry 1 uses yama[128] and yama[127].
		for (i = 0; i < dora.length; i++) {
			dora[i][0] = yama[130 - i * 2];
			dora[i][1] = yama[129 - i * 2];
		}
		for(i = 0; i < player.length; i++){
			if (player[i].kaze == 30) {
			}
		}
		
		for (i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].tehai.length - 1; j++) {
				// Deals in rounds of 16, four consecutive tiles per player. Player 1 gets
				// yama[4..7] in round one and yama[20..23] in round two (4 + 12 + 4).
				player[i].tehai[j] = yama[i * 4 + j / 4 * 12 + j];
			}
			// One more single tile per player from yama[48..51], so the deal uses exactly
			// yama[0..51].
			player[i].tehai[12] = yama[i + 48];
			player[i].tehai[13] = 34;

			// Sorting runs after slot 13 is filled, so the value 34 takes part in the sort.
			ripai(player[i].tehai);
		}
	}

	private final void makeHaiPaiMessage(){
		int i;
		// The receiver must parse fields in this order: all hands for players 0..3, each player's
		// kaze and tensu, kyoku, honba, ritiBo, the dora pairs, then rentyan.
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
	
	final void sendBtHaipai(){
		// The message is reset here because makeHaiPaiMessage only appends. Every field is
		// followed by "_", including the last.
		message = "4_";
		makeHaiPaiMessage();
		
		write(message.getBytes());
	}

}
