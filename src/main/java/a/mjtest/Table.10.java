package a.mjtest;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Table extends Thread {

	private int bakaze; //◇　場風
	private int kyoku; //◇　局
	private int honba; //◇　本場
	private Handler handler; //◇　スレッド処理
	private boolean enter;  //◇　決定入力

	private int[] nakiArray;  //◇　選択された鳴きの情報をため込む

	private Bitmap[] haiBmp; //◇　ビットマップ：手牌
	private ImageView[] imageViewA2; //◇　上段和了手牌
	private ImageView[][] imageViewA16; //◇　上段鳴き用
	private int sutehai; //◇　捨牌
	private boolean tumogiri = false; //◇　ツモ切り判断
	private TextView textViewP_16;
	private int ritiBo;//◇　リーチ棒
	private boolean stopRunning = false; //◇　スレッド止める

	private String[] strA; //◇　流局
	private String strP_16;

	private Matrix agariNakiYokoMatrix; //◇　上段の鳴き描画回転
	private int CPU_TEHAI_WIDTH, CPU_TEHAI_HEIGHT;
	private LinearLayout.LayoutParams layoutParamsMyTehai, layoutParamsMyTehaiFocus, layoutParamsAgariNaki, layoutParamsAgariNakiYoko, layoutParamsAgariTehaiZero;

	final class Player{
		private int tensu = 25000; //◇　点数
		private int kaze;  //◇　座席風(0-3)
		private String name;
		private boolean you; //◇　プレイヤーか
		private int[] copy = new int[14], tehai = new int[14], kawa = new int[30]; //◇　手牌コピー, 手牌, 河
		private TextView[] textViewP; //◇　点数TextView
		private String[] strP;  //◇　点数表示用文字列
		private int plus; //◇　得点変動
		private int[][] nakiOutput; //◇　鳴き牌、鳴き種
		private boolean ippatu; //◇　一発フラグ
		private int otherSelect, dahaiFocus; //◇　ロンチーポンカンの選択・打牌フォーカス
		private int nakiKaisu = 0, dahaiKaisu = 0; //◇　鳴き回数：手牌-3*鳴き回数＝14,11,8,5,2
		private boolean huriten; //◇　捨牌とマチがかぶったか
		private int character; //◇　キャラクター
		private boolean[] matiArray; //◇　マチ牌
		private ViewGroup.LayoutParams[][] selectNakiLayoutParams;
		private ImageView[] tehaiImageView; //◇　手牌用
		private ImageView FaceimageView;
		private Bitmap[] FaceBmp;
		private Agari agari;
		private int operater;

		private final class Agari {
			private int MaxMentuNumber;
			private int mentu[][] = new int[4][2], mentuNumber=0, atama, atari; //◇　面子の種類と牌・頭・当牌
			private boolean tenpai, yakuAri, tehai12346789, kyusyukyuhai, kokusiNerai, kokusiAgari, titoiNerai, titoiAgari; //◇　テンパイ・役アリ・九種九牌・国士狙い・国士・七対狙い・七対
			private boolean[] matistyle = new boolean[5]; //◇　待ちの形
			private int yakumansu; private boolean yakuman[] = new boolean[16];
			private int final_kihonten=0, final_hu=0, final_fan=0, dorasu=0, yakuhaisu=0;
			private boolean ron, final_yaku[] = new boolean[26], yaku[] = new boolean[26];
			private int kiruhai[] = new int[2];
			private int copy_2[] = new int[14];
		}

		private final void choiceFace(){//顔を探す
			if(!you){
				// Character 4 always shows face 0. Other characters show face 5 at 40000 points or
				// more, face 3 below 10000, and face 2 otherwise.
				if(getCharacter() != 4){
					if(tensu >= 40000){setFace(5);}
					else if(tensu < 10000){setFace(3);}
					else{setFace(2);}
				}else if(getCharacter() == 4){setFace(0);}
			}
		}
		private final void setFace(final int face){
			if(!you){
				if(getCharacter() == 4){
					handler.post(new Runnable(){
						public void run(){
							FaceimageView.setImageBitmap(FaceBmp[0]);
						}
					});
				}else{
					// Table runs as a worker thread, so views are changed only inside Runnables
					// posted to handler.
					handler.post(new Runnable(){
						public void run(){
							FaceimageView.setImageBitmap(FaceBmp[face]);
						}
					});
				}
			}
		}
		/**
		 * Wraps the focus into 0..max-1. Java's % keeps the sign of the left side, so a negative
		 * focus needs +max: with max 14, -1 becomes 13 and 16 becomes 2. max must not be 0.
		 */
		private final void filterDahaiFocus(int max){//◇　打牌フォーカス位置フィルタ
			if(max<=dahaiFocus){dahaiFocus=dahaiFocus%max;}
			else if(dahaiFocus<0){dahaiFocus=dahaiFocus%max+max;}
		}
		private final void filterOtherSelect(int max){//◇　其他絞り込み
			if(max<=otherSelect){otherSelect=otherSelect%max;}
			else if(otherSelect<0){otherSelect=otherSelect%max+max;}
		}
		//********************
		private final int selectDahai(){//◇　自牌打牌選択
			// Polls every 10 ms until enter is set. If the thread is told to stop, the current
			// focus is returned as it stands.
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{return dahaiFocus;}
			}
			if(tumogiri){
				tumogiri=false;
				// Tsumogiri discards the last tile in the hand. With nakiKaisu 1 that is index 10.
				return tehai.length-(nakiKaisu*3)-1;
			}else{return dahaiFocus;}
		}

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


		private final void makeTiFocusLayoutParams(){//◇　機能：自牌チー用フォーカス
			// All rows are reset to the plain layout first, so no focus is left over from an
			// earlier call.
			for(int i=0;i<selectNakiLayoutParams.length;i++){
				for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
					selectNakiLayoutParams[i][j]=layoutParamsMyTehai;
				}
			}
			// Each chi option in nakiArray fills its own row, temp, of selectNakiLayoutParams.
			// Codes: 0 takes sutehai-2 and -1, 1 takes -1 and +1, 2 takes +1 and +2. Only the
			// first matching tile is highlighted for each side. Other codes use no row.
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
		private final void makeKanFocusLayoutParams(){//◇　機能：自牌カン用フォーカス
			for(int i=0;i<selectNakiLayoutParams.length;i++){
				for(int j=0;j<tehai.length-(nakiKaisu*3);j++){
					selectNakiLayoutParams[i][j]=layoutParamsMyTehai;
				}
			}
			// A value below 34 is a closed kan of that tile, and every copy is highlighted. Any
			// other value except 100 is an added kan of tile value-34 (39 gives tile 5). 100 uses
			// no row.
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
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{break;}
			}
		}
		final int getCharacter(){
			return character;
		}
		private final void selectWhatSayRonEtc(){//其他選択
			while(true){
				if(!stopRunning){
					waiter(10);
					if(enter){
						break;
					}
				}else{return;}
			}
			// A tsumogiri input during this choice becomes choice 4. The flag is cleared so it is
			// used only once.
			if(tumogiri){
				otherSelect=4;
				tumogiri=false;
			}
		}
		//********************
		private final void setChonboStrA(String chonbo, int temp){
			// kyoku%4+1 gives the round number 1-4, so kyoku 5 shows 2. strA[15] is added to, not
			// replaced.
			strA[0] = haichar(bakaze) + (kyoku%4+1) + "局 " + honba + "本場 ";
			strA[1]=strA[2]=haichar(kaze) + "家 " + name;
			strA[3] = chonbo;
			strA[15] += "チョンボ " + temp + "点";
		}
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
			for(int i=0; i<strP.length;i++){strP[i]="";}
			tensu += plus;
			// Only a player who gains points on a win collects the riichi sticks. Two sticks give
			// +2000. ritiBo is zeroed so nobody else collects them.
			if(plus>0 && agari && ritiBo>0){
				tensu += (ritiBo*1000);
				strP[3]="+"+ritiBo*1000;
				ritiBo=0;
			}
			strP[0]=name;
			// strP was just cleared to "", so this is the score as text.
			strP[1]+=tensu;
			if(plus != 0){
				// Only gains get a "+". Losses already carry their own "-".
				if(plus>0){strP[2]="+";}
				strP[2]+=plus;
			}
		}

		private final void ippatuWait(){//一発待ち
			// Waits one second when the ippatu flag is set.
			if(ippatu) {waiter(1000);}
		}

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
		private final void focusNakiSelect(int max){//其他の牌を絞り込む．
			filterOtherSelect(max);
			playSE(1);
			// The Runnable reads otherSelect when it runs, not when it is posted.
			handler.post(new Runnable(){
				public void run(){
					for(int i=0;i<tehai.length-(nakiKaisu*3);i++){
						tehaiImageView[i].setLayoutParams(selectNakiLayoutParams[otherSelect][i]);
					}
				}
			});
		}

		private final void firstFocusDahai(){//自牌＝打牌フォーカス
			// The hand may have shrunk since the last focus. With one meld the last index is
			// 14-3-1=10, so a focus of 13 is pulled back to 10.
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
		private final void focusDahai(){//自牌＝打牌フォーカス
			filterDahaiFocus(tehai.length-(nakiKaisu*3));
			playSE(1);
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<tehai.length-(nakiKaisu*3); i++){
						tehaiImageView[i].setLayoutParams(layoutParamsMyTehai);
					}
					tehaiImageView[dahaiFocus].setLayoutParams(layoutParamsMyTehaiFocus);
				}
			});
		}
		private final void clientAgariReuse(boolean ron){//ロンか否か
			if(!you&&operater!=4){agari.reuse(ron);}
		}

		private final void huritenCheck(){//フリテン判定
			for(int i=0; i<matiArray.length; i++){
				if(matiArray[i]){
					// Checks only the dahaiKaisu discards made so far. huriten is only ever set
					// here, never cleared.
					for(int j=0;j<dahaiKaisu;j++){
						if(kawa[j]==i){
							huriten=true;
							break;
						}
					}
				}
			}
		}

		private final void showAgariTehaiImageView(){//上段和了時自牌表示
			// The UI thread draws from copy, not from tehai, because tehai may change before the
			// posted Runnable runs.
			for(int i=0; i<tehai.length; i++){copy[i]=tehai[i];}//自牌コピー
			handler.post(new Runnable(){
				public void run(){

					for(int i=0; i<tehai.length; i++){
						imageViewA2[i].setImageBitmap(haiBmp[copy[i]]);
					}
					// Melded tiles sit at the end of tehai and get the zero-size layout. The melds
					// are drawn by showAgariNakiImageView instead.
					for(int i=tehai.length-nakiKaisu*3; i<tehai.length; i++){
						imageViewA2[i].setLayoutParams(layoutParamsAgariTehaiZero);
					}

				}
			});
			showAgariNakiImageView();//上段和了時鳴き表示
		}
		private final void showAgariNakiImageView(){//上段和了時鳴き表示
			handler.post(new Runnable(){
				public void run(){
					for(int i=0; i<nakiKaisu; i++){//鳴き回数
						for(int j=0; j<imageViewA16[i].length-1; j++){imageViewA16[i][j].setLayoutParams(layoutParamsAgariNaki);}
						// Codes above 5 are kans, so the fourth view is also shown.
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
		 * Turns one tile sideways. Codes 3, 7 and 10 turn the first view, 4 the second, 5, 8 and
		 * 11 the third, 9 and 12 the fourth. 6, the closed kan, turns none.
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
		//********************
	} //class Player closed

}
