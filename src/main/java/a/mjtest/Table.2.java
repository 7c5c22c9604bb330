package a.mjtest;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Table extends Thread {
	private boolean can_Magnify = false;
	private TextView textView11;
	private TextView textView12;
	private TextView[] textView0;
	private String message,strP_16;
	private String[] strA,str0;
	int YOU = 0;
	int SS_CLIENT_1 = 0;
	private boolean stopRunning,sleepRunning;
	private boolean haiteihotei = false;
	private int tumoBan,tumohai;
	private int haitei,tumoTimes,rentyan;
	private int ritiBo,honba;
	private int kyoku,kankaisu;
	private int myBTCharacter;
	private int endMatchLength;
	private boolean server,client,client_1_OK,allClientResultOK;
	private Player[] player;
	private boolean rinsyan;
	private boolean dahai;
	private boolean haipai;
	private Bitmap[] haiBmp;
	private int[][] dora;
	private Matrix myTehaiMatrix;
	private Button[] choiceButtonL;
	private Button[] choiceButtonR;
	private LinearLayout.LayoutParams showButtonLayoutParams;
	private LinearLayout.LayoutParams hideButtonLayoutParams;
	private boolean lefty;
	private LinearLayout.LayoutParams layoutParamsMyKawa;
	private Button buttonLeft;
	private ViewGroup.LayoutParams buttonLeftLayoutParams;
	private Button buttonRight;
	private ViewGroup.LayoutParams buttonRightLayoutParams;
	private ViewGroup.LayoutParams buttonLayoutParamsZero;
	private FrameLayout button2Layout;
	private int sutehai;
	private FrameLayout playLayout;
	private SharedPreferences pref;
	private Resources res;
	private Handler handler;
	private ImageView[] imageViewM;
	private ImageView[] imageViewDora;
	private LinearLayout.LayoutParams zeroParams;
	private LinearLayout.LayoutParams zeroWeight1Params;

	
	private final void processMessage(int bytes, byte[] buf){
		String tag_Message;
		String dataString[] = new String[0];
		int tag;
		tag_Message = new String(buf, 0, bytes);
		try {
		// A message is a numeric tag, an underscore, then underscore-separated fields. Without an
		// underscore, substring(0, -1) throws and the catch below drops the message.
		int index = tag_Message.indexOf("_");
		tag = Integer.parseInt(tag_Message.substring(0, index));
		
		// A bare tag such as "10_" leaves dataString empty.
		if (index != tag_Message.length() - 1) {	//データの終わりが_でなければ
			String message = tag_Message.substring(index + 1);	//_以降の文字列
			// split drops trailing empty strings, so the trailing underscore each sender appends
			// adds no field.
			dataString = message.split("_");
		}
		
		switch(tag){
		case 0:// 自分の情報を送り返す
			sendClient1Info();
			break;
		case 1:
			remakeBtAllPlayer(dataString);
			
			// ドラの情報を取得
			for (int i = 0; i < this.dora.length; i++) {
				// The seat block of message 1 is name, character, operater and then the hand,
				// which is 17 fields per seat, so each hand must hold 14 tiles. Four seats fill
				// fields 0 to 67, and the dora pairs start at 68.
				dora[i][0] = Integer.parseInt(dataString[i * 2 + 68]);
				dora[i][1] = Integer.parseInt(dataString[i * 2 + 69]);
			}
			
			// Ten dora fields at 68 to 77 put the match length at 78, as written by
			// sendBtAllPlayer. This holds only while dora has 5 rows.
			endMatchLength = Integer.parseInt(dataString[78]);
			
			handler.obtainMessage(3).sendToTarget();
			break;
		case 3://S_C/Client_1 情報取得
			handler.obtainMessage(1, bytes, -1, buf).sendToTarget();
			break;
		case 4:
			setHaiPai(dataString);
			initializeTable();
			handler.post(new Runnable() {
				public final void run() {
					playLayout.setVisibility(View.VISIBLE);
				}
			});
			// Acknowledges the deal, and the other side treats tag 10 as result OK.
			this.message = "10_";
			write(this.message.getBytes());
			break;
		case 5://全員揃って最初の牌配置
			setClientResultOK();
			handler.obtainMessage(4).sendToTarget();
			break;
		case 6://ツモ
			tumoBan = Integer.parseInt(dataString[0]);
			tumohai = Integer.parseInt(dataString[1]);
			haitei = Integer.parseInt(dataString[2]);
			tumoTimes = Integer.parseInt(dataString[3]);
			haipai = Boolean.parseBoolean(dataString[4]);
			
			player[tumoBan].drawTumoHai(tumohai);
			// When the draw count reaches haitei, this is the last tile of the wall.
			if (tumoTimes == haitei) haiteihotei = true;
			if (rinsyan) {
				kankaisu++;
				handler.post(new Runnable() {
					public final void run() {
						// Each kan reveals one more indicator, so after k kans there are k + 1
						// indicators showing. imageViewDora needs at least that many views.
						for (int i = 0; i < kankaisu + 1; i++) {
							imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
							imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
						}
					}
				});
			}
			if (tumoBan == YOU)   {
				player[YOU].tumoThinking();
			}else{
				player[tumoBan].ippatu = false;
			}
			playSE(1);
			player[tumoBan].showTehaiImageView();
			player[tumoBan].setInfoTextColor();
			
			
			str0[1] = " 残" + (haitei - tumoTimes);	//残りが21未満なら紫色で表示
			handler.post(new Runnable() {
				public final void run() {
					if (haitei - tumoTimes < 21) {
						// Fewer than 21 tiles left shows the count in magenta.
						textView0[1].setTextColor(Color.MAGENTA);
					}else{
						textView0[1].setTextColor(Color.WHITE);
					}
					textView0[1].setText(str0[1]);
				}
			});
			
			if (tumoBan == YOU) {
				if (player[YOU].riti) {
					waiter(100);
				}// 立直の場合少し待つ
				
				try {
					// The action sent below reads otherSelect and sutehai, so the think thread
					// must finish before the message is built.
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
				
				// The local discard is processed only after the action has been sent.
				player[YOU].processDahaiOtherSelect();
				player[YOU].processDahai();
				player[YOU].processAfterDahai();
			}
			break;
		case 7://行動
			int tmpSS = Integer.parseInt(dataString[0]);
			player[tmpSS].otherSelect = Integer.parseInt(dataString[1]);
			sutehai = Integer.parseInt(dataString[2]);
			player[tmpSS].kyouda = Boolean.parseBoolean(dataString[3]);
			client_1_OK = true;
			break;
		case 8:// 捨て牌
			tumoBan = Integer.parseInt(dataString[0]);
			// The own discard was already processed when it was chosen in case 6.
			if (tumoBan != YOU) {	// 自分は描画処理済み
				sutehai = Integer.parseInt(dataString[1]);
				player[tumoBan].kyouda = Boolean.parseBoolean(dataString[2]);
				player[tumoBan].processDahai();
				rinsyan = false;//Client_1

				// Only the seat after the discarder is asked with true. For example, tumoBan 3
				// asks seat 0.
				if ((tumoBan + 1) % 4 == YOU) {//【CLASSB】CLIENT_1
					player[YOU].question(true);	// 質問が必要
				}else{	//【CLASSB】CLIENT_1
					player[YOU].question(false);	// 質問の必要なし
				}
			}
			break;
		case 9://結果
			int id = Integer.parseInt(dataString[78]);//アタリの相手
			int plus = Integer.parseInt(dataString[79]);//アタリの得点
			for (int i = 0; i < strA.length; i++) {
				strA[i] = dataString[i + 80];//役
			}
			for (int i = 0; i < player.length; i++) {
				for (int j = 0; j < player[i].strP.length; j++) {
					// Each seat has four strP fields, at 97 to 112, which leaves 80 to 96 for
					// strA.
					player[i].strP[j] = dataString[97 + i * 4 + j];
				}
			}
			strP_16 = dataString[113];
			int subscript = Integer.parseInt(dataString[114]);
			
			// 得点の代入
			for (int i = 0; i < player.length; i++) {
				// Scores come from fields 57, 59, 61 and 63, the same slots setHaiPai reads as
				// tensu.
				player[i].tensu = Integer
						.parseInt(dataString[57 + 2 * i]);
			}
			
			// 局情報に置き換え
			kyoku = Integer.parseInt(dataString[64]);
			ritiBo = Integer.parseInt(dataString[66]);

			result(subscript, id, plus);
			
			can_Magnify = false;
			dahai = true;
			
			// endMatchLength is 4 or 8 from setMatchLength, or the value received in message 1.
			if (kyoku >= endMatchLength) {	// 半荘終了
				setGameSet();
			}else{								// 次の局へ
				// The result message reuses fields 0 to 77 for the next deal, in the layout
				// setHaiPai reads. The result data starts at 78, so the two layouts must not
				// overlap.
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
		case 10:
			setClientResultOK();
			break;
		case 11://流局（通常）
			for (int i = 0; i < player.length; i++) {
				player[i].tenpai = Boolean.parseBoolean(dataString[i]);
			}
			
			dahai = false;
			player[YOU].otherSelect = -1;
			processRyukyokuNormal();
			break;
		case 12:// 流局（特殊）
			int event = Integer.parseInt(dataString[0]);
			processRyukyokuEvent(event);
			break;
		case 13://ツモ系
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
					player[YOU].question(false);
					break;
				}
			}
			break;
		case 14:
			subscript = Integer.parseInt(dataString[0]);
			player[subscript].otherSelect = Integer.parseInt(dataString[1]);
			player[subscript].answerTime = Integer.parseInt(dataString[2]);
			setClientResultOK();
			break;
		case 15:
			subscript = Integer.parseInt(dataString[0]);
			int whichProt = Integer.parseInt(dataString[1]);
			switch (whichProt) {
			case 0:
				player[subscript].doClientRon();//0:ロン和了
				waiter(1000);//ロンあがりする人の牌を公開
				// The won tile goes into the last concealed slot. With 14 tiles and two calls,
				// that is index 14 − 6 − 1 = 7.
				player[subscript].tehai[player[subscript].tehai.length
						- player[subscript].nakiKaisu * 3 - 1] = sutehai;
				break;
			case 1:
				player[subscript].doClientMinkan();//1:大明槓
				break;
			case 2:
				player[subscript].doClientPon();//2:ポンor前順ポン
				break;
			case 3:
				int sayNum = Integer.parseInt(dataString[2]);
				player[subscript].doClientTi(sayNum);//3:チーor下順チー
				break;
			}
			break;
		case 16:
			tumoBan = Integer.parseInt(dataString[0]);
			if(tumoBan != YOU)	player[tumoBan].processRiti();
			break;
		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	
	}
	
	private final void setHaiPai(String[] dataString){
		// 配牌を取得
		int[] dataInt = new int[78];
		// Precondition: at least 78 fields. Hands take 0 to 55 (4 × 14), wind and score pairs take
		// 56 to 63, kyoku, honba and ritiBo take 64 to 66, five dora pairs take 67 to 76, and
		// rentyan is 77.
		for (int i = 0; i < dataInt.length; i++) {
			dataInt[i] = Integer.parseInt(dataString[i]);
		}
		
		// 配牌を振り分け
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].tehai.length; j++) {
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
	
	final void setMatchLength(boolean matchLength){
		// trueなら4局、falseなら8局で終了
		if(matchLength) endMatchLength = 4;
			else endMatchLength = 8;
	}
	
	private final void setClientResultOK(){
		allClientResultOK = true;
	}
	
	final void accepted(){
		// 接続を確立した Client_1 に接続完了を知らせる
		message = "0_";
		write(message.getBytes());
	}
	
	final void makePlayer(){
		player[0] = new Player();
		player[1] = new Player();
		player[2] = new Player();
		player[3] = new Player();
	}
	
	final void makeYou(){
		player[3].you = true;
		player[3].character = 0;
		player[3].operater = 0;
	}
	
	final void makeCpuPlayer(int p1Chara,int p2Chara,int p3Chara,int p4Chara) {
		int character[] = {5,2,3,4};	// CPUのみの入った配列
		
		// 既存のキャラとかぶったデータを-1にしておく（ダミー化）
		for (int i = 0; i < character.length; i++) {
			if(character[i] == p1Chara ||
					character[i] == p2Chara ||
					character[i] == p3Chara ||
					character[i] == p4Chara) character[i] = -1;
		}
		
		// character[] をシャッフル
		for (int i = 0; i < 10; i++) {
			int r1 = (int)(Math.random() * character.length);
			int r2 = (int)(Math.random() * character.length);
			int tmp = character[r1];
			character[r1] = character[r2];
			character[r2] = tmp;
		}
		
		// シャッフルされたcharacter[]をもとに各プレイヤーをCPUに変える
		for(int i = 0,index = 0; i < player.length; i++) {
			if(player[i].operater == 4) {	// CPUのみを相手
				while(!stopRunning && character[index] == -1)index++;	// -1(ダミー)をとばす
				player[i].character = character[index];
				switch (player[i].character) {
				case 2:
					player[i].name = "徳川家康";
					break;
				case 3:
					player[i].name = "ようじょ";
					break;
				case 4:
					player[i].name = "ゆっくり";
					break;
				case 5:
					player[i].name = "ドロイドくん";
					break;
				}
				
				index++;
			}
		}
	}
	
	final void sendBtAllPlayer(){
		message = "1_";
		for (int i = 0; i < player.length; i++) {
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
		message += endMatchLength + "_";
		write(message.getBytes());
	}
	
	private final void remakeBtAllPlayer(String[] dataString){
		for (int i = 0; i < player.length; i++) {
			// you is cleared on every seat first, so an earlier value never survives.
			player[i].you = false;
			player[i].name = dataString[0 + i * 17];
			player[i].character = Integer.parseInt(dataString[1 + i * 17]);
			player[i].operater = Integer.parseInt(dataString[2 + i * 17]);
			for (int j = 0; j < player[i].tehai.length; j++) {
				player[i].tehai[j] = Integer.parseInt(dataString[3 + i * 17 + j]);
			}
			
			// Only the seat the sender marked with operater 1 becomes YOU. If several seats are
			// marked, the last one wins.
			if (player[i].operater == 1) {
				this.player[i].you = true;
				this.YOU = i;
			}
		}
	}
	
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
	
	final void setFaceImage() {
		
		for (int i = 0; i < player.length; i++) {
			// There are six face slots. Character 4 fills only slot 0, and characters outside 2 to
			// 5 keep all six null.
			player[i].FaceBmp = new Bitmap[6];
			if (player[i].character == 4) {// ゆっくり
				player[i].FaceBmp[0] = BitmapFactory.decodeResource(res, R.drawable.yukkuri_small);
			} else if (player[i].character == 5) {//ドロイドくん
				player[i].FaceBmp[0] = BitmapFactory.decodeResource(res, R.drawable.droid_honey_half);//honey
				player[i].FaceBmp[5] = BitmapFactory.decodeResource(res, R.drawable.droid_ginger_half);//ginger
				player[i].FaceBmp[4] = BitmapFactory.decodeResource(res, R.drawable.droid_cup_fit);//cupcake
				player[i].FaceBmp[3] = BitmapFactory.decodeResource(res, R.drawable.droid_ice_half);//ice
				player[i].FaceBmp[1] = BitmapFactory.decodeResource(res, R.drawable.droid_eclair_half);//eclair
				player[i].FaceBmp[2] = BitmapFactory.decodeResource(res, R.drawable.droid_normal_half);
			} else if (player[i].character == 3) {//ようじょ
				player[i].FaceBmp[0] = BitmapFactory.decodeResource(res, R.drawable.yojo_agari_remake);
				player[i].FaceBmp[5] = BitmapFactory.decodeResource(res, R.drawable.yojo_yoyu);
				player[i].FaceBmp[4] = BitmapFactory.decodeResource(res, R.drawable.yojo_riti_remake);
				player[i].FaceBmp[3] = BitmapFactory.decodeResource(res, R.drawable.yojo_pinch_remake);
				player[i].FaceBmp[1] = BitmapFactory.decodeResource(res, R.drawable.yojo_hurikomi_remake);
				player[i].FaceBmp[2] = BitmapFactory.decodeResource(res, R.drawable.yojo_normal);
			} else if (player[i].character == 2) {//徳川家康
				player[i].FaceBmp[0] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_memuki);
				player[i].FaceBmp[5] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_normal);
				player[i].FaceBmp[4] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_memuki);
				player[i].FaceBmp[3] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_sikami);
				player[i].FaceBmp[1] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_sikami);
				player[i].FaceBmp[2] = BitmapFactory.decodeResource(res, R.drawable.ieyasu_normal);
			}
		}
	}
	
	//[CLASSA]CLIENT_1
	final void shuffulPlayer(){
		//シャッフル
		for (int i = 0; i < 10; i++) {
			int r1 = (int) (Math.random() * 4);
			int r2 = (int) (Math.random() * 4);
			Player tmp = player[r1];
			player[r1] = player[r2];
			player[r2] = tmp;
		}
		for (int i = 0; i < player.length; i++) {
			// Winds follow seat order after the shuffle, with seat 0 getting 30.
			player[i].kaze = 30 + i;
		}
		
		//自分の見つけ出し
		for (int i = 0; i < player.length; i++) {
			// If no seat has you set, YOU keeps its previous value.
			if(player[i].you){	//自分の番号を見つけ出す
				YOU = i;
				break;
			}
		}
	}
	
	//[CLASSA]SERVER・CPU
	final void setServerPlayer(int serverCharacter){
		player[YOU].name = pref.getString("editTextName", "Player");	//SERVER
		player[YOU].character = serverCharacter;
	}
	
//[CLASSA]CLIENT_1
	final void setMyBTCharacter(int characterID){
		myBTCharacter = characterID;
	}
	
	private final void sendClient1Info(){
		// 自分の情報を Client_1 へ送る
		message = "3_";	//自分の情報
		message += pref.getString("editTextName", "Player") + "_";
		message += myBTCharacter + "_";
		write(message.getBytes());
	}
	
	final void setClient1Player(String client1Name, int client1Character){
		// Client_1(YOU + 2) % 4 の情報をつける
		SS_CLIENT_1 = (YOU + 2) % 4;
		player[SS_CLIENT_1].name = client1Name;
		player[SS_CLIENT_1].character = client1Character;
		player[SS_CLIENT_1].operater = 1;
	}
	
	final void setSubscript(){
		for (int i = 0; i < player.length; i++) {
			player[i].subscript = i;
			
		}
	}
	
	final void renameYou(){
		// YOUのメンバを実際のデータに合わせる
		player[YOU].name = pref.getString("editTextName", "Player");
		
		//[CLASSB]
		if(server || client){
			
		}else{
			// When neither server nor client is set, the stored radio choice picks character 0 or
			// 1.
			if (pref.getInt("radioGroopSex", 0) == 0) {
				player[YOU].character = 0;
			} else {
				player[YOU].character = 1;
			}
		}
	}
	
	final void setChoiceButton(Button[] choiceButtonL,Button[] choiceButtonR,
			LinearLayout.LayoutParams showButtonLayoutParams ,LinearLayout.LayoutParams hideButtonLayoutParams){
		this.choiceButtonL = choiceButtonL;
		this.choiceButtonR = choiceButtonR;
		this.showButtonLayoutParams = showButtonLayoutParams;
		this.hideButtonLayoutParams = hideButtonLayoutParams;
	}
	
	final void setButton2(FrameLayout button2Layout,Button buttonLeft,Button buttonRight,
			ViewGroup.LayoutParams buttonLeftLayoutParams,ViewGroup.LayoutParams buttonRightLayoutParams,ViewGroup.LayoutParams buttonLayoutParamsZero){
		this.button2Layout = button2Layout;
		this.buttonLeft = buttonLeft;
		this.buttonRight = buttonRight;
		this.buttonLeftLayoutParams = buttonLeftLayoutParams;
		this.buttonRightLayoutParams = buttonRightLayoutParams;
		this.buttonLayoutParamsZero = buttonLayoutParamsZero;
		
	}
	
	final void changeHand(boolean lefty) {
		this.lefty = lefty;
		// Only the right-handed layout is applied here, and a left-handed call leaves the views as
		// they are.
		if (!this.lefty) {//RIGHTYだった時
			// This class runs on its own thread, so view changes go through the handler to the UI
			// thread.
			handler.post(new Runnable() {
				public final void run() {
					textView12.setLayoutParams(zeroWeight1Params);
					textView11.setLayoutParams(zeroParams);
				}
			});
		}
	}
	
	final void setSleepRunning(boolean sleep){
		sleepRunning = sleep;
	}
	
	final void releaseNative(){
		releaseVoiceSoundPool();
		releaseFace();
	}
	
	final void releaseFace(){
		// FaceBmp is null afterwards, so a second call before setFaceImage throws.
		for (int i = 0; i < player.length; i++) {
			for (int j = 0; j < player[i].FaceBmp.length; j++) {
				if(player[i].FaceBmp[j] != null){
					player[i].FaceBmp[j].recycle();
					player[i].FaceBmp[j] = null;
				}
			}
			player[i].FaceBmp = null;
		}
	}
	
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
			player[i].FaceimageView.setImageBitmap(null);
		}
	}
	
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

}
