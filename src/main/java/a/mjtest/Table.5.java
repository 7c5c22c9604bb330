package a.mjtest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

final class Table extends Thread {
/*
 * 対局を進行するスレッド。
 * 局数を管理する。
*/

	int YOU = 0;
	private Handler handler;
	
	private Bitmap[] haiBmp;

	private int MY_KAWA_HEIGHT;
	
	private Player[] player;

	private int tumoBan;
	private int kyoku;
	private int endMatchLength;
	private int honba;
	private int bakaze;

	private Button buttonLeft;

	private int tumoTimes;

	private boolean stopRunning;
	private boolean sleepRunning;

	private int[] speedRanking;

	private boolean haipai;
	
	private String message;
	private boolean client_1_OK;
	private boolean client;
	private boolean server;
	private boolean dahai;
	private boolean selectTi;
	private boolean naki2taku;
	private boolean naki3taku;
	private int[] yama;
	private int ritiBo;
	private int[][] dora;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	
	private boolean enter;
	private int tumohai;
	private int sutehai;
	private int[] nakiArray;

	private LinearLayout.LayoutParams layoutParamsMyKawa;
	private FrameLayout playLayout;
	private TextView[] textView0;
	private FrameLayout resultLayout;

	private FrameLayout button2Layout;
	private int haitei;
	private boolean haiteihotei;
	private String[] str0;
	private String[] strR;
	private TextView[] textViewR;
	private boolean allClientResultOK;
	private String[] strA;
	private ImageView[] imageViewA2;
	private ImageView[][] imageViewA16;
	private LinearLayout.LayoutParams layoutParamsAgariTehai;
	private Matrix agariNakiMatrix;
	private LinearLayout.LayoutParams layoutParamsAgariNakiZero;
	private ImageView[] imageViewDoraA;
	private ImageView[] imageViewDora;
	private ImageView[] imageViewUraDoraA;
	private int kankaisu;

	private boolean rinsyan;

	/**
	 * Resets per-kyoku state for every player and redraws their views. tenpai is set when the
	 * starting hand already waits on any tile.
	 */
	private final void initializePlayer() {
		for(int i=0; i<player.length; i++) {
			for(int j=0; j<player[i].kawa.length; j++) {
				// 100 marks an empty kawa or call slot.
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
			// With no calls this is the last tehai slot.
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

	@Override
	public final void run() {
		for(int i=0; i<player.length; i++) {
			if(player[i].getCharacter()==4) {
				player[i].playVO(8);
				break;
			}
		}
//		１局ごとに繰り返される
		kyokuLoop:
		while(!stopRunning && kyoku<endMatchLength) {
			// Starts one seat before the one that draws first, because the round loop adds 1
			// before the first draw: kyoku 5 gives 0 here and seat 1 draws, kyoku 4 gives -1 and
			// seat 0 draws.
			tumoBan = kyoku%4-1;			// ループの先頭で1足される
			tableInfo();
			handler.post(new Runnable(){
				@Override
				public void run() {
					playLayout.setVisibility(View.VISIBLE);
				}
			});
			
			// handler.post runs later on the UI thread, so this waits until the layout is actually
			// visible.
			while(!stopRunning && playLayout.getVisibility()==View.INVISIBLE) {
				waiter(10);
			}

			// The server starts no draw until every client has reported. The flag is cleared so
			// the next wait needs a fresh report.
			if(server) {
				while(!stopRunning && !allClientResultOK) {
					waiter(10);
				}
				allClientResultOK = false;
			}
			
//			１巡
			while(!stopRunning) {
				tumoBan++;
				if(tumoTimes==56) {haipai = false;}
				if(tumoBan==4) tumoBan=0;
				player[tumoBan].drawTumoHai(yama[tumoTimes]);
				while(!stopRunning) {
					// The newest tile sits in the last concealed slot, and each call moves three
					// tiles out of it; a 14-slot tehai with 2 calls gives index 14-6-1 = 7.
					tumohai = player[tumoBan].tehai[player[tumoBan].tehai.length-player[tumoBan].nakiKaisu*3-1];
					if(tumoTimes==haitei) {
						haiteihotei = true;
					}
					if(rinsyan) {
						kankaisu++;
						handler.post(new Runnable(){
							@Override
							public void run() {
								// One more dora indicator is shown per kan, kankaisu+1 in all.
								for(int i=0; i<kankaisu+1; i++) {
									imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
									imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
								}
							}
						});
					}
					player[tumoBan].tumoThinking();
					// Shows the tiles left before haitei; below 21 the counter turns magenta.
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
					playSE(1);
					player[tumoBan].showTehaiImageView();
					player[tumoBan].setInfoTextColor();
					while(!stopRunning && sleepRunning) {
						waiter(100);
					}
					// operater 4 only pauses 100 ms, YOU waits for its think thread, and any other
					// seat waits for a client's result.
					if(player[tumoBan].operater==4) {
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
							waiter(10);
						}
						// Cleared so the next remote turn waits for a new result.
						client_1_OK = false;
					}

					// 1 ends the match loop, 2 goes to the next kyoku, and 4 reruns this turn for
					// the same seat without a new draw. Any other value is an ordinary discard.
					int breakTag = player[tumoBan].processDahaiOtherSelect();
					switch(breakTag) {
					case 1: break kyokuLoop;
					case 2: continue kyokuLoop;
					case 4: continue;
					default:
						if(server) {
							message = "8_";
							message += tumoBan + "_";
							message += sutehai + "_";
							message += player[tumoBan].kyouda;
							write(message.getBytes());
						}
						
						player[tumoBan].processDahai();
						player[tumoBan].processAfterDahai();
						
						// Ron on the discard is settled before calls are offered; calls are asked
						// only when it returns 4. From either, 3 leaves for the next draw, and 4
						// reruns the turn for the new tumoBan without drawing.
						breakTag = processChankanQuestion();
						if(breakTag==4) {
							breakTag = processNakiQuestion();
						}
						switch(breakTag) {
						case 1: break kyokuLoop;
						case 2: continue kyokuLoop;
						case 3: break;
						default: continue;
						}
						break;
					}
					break;
				}
//				アガリなしの流局
				if(haiteihotei) {
					for(int i=0; i<player.length; i++) {
						// Only the first player still marked nagasi is paid, and the kyoku then
						// ends.
						if(player[i].nagasi) {
							waiter(2000);
							int temp = tumo(i,2000);
							strA[0] = haichar(bakaze)+(kyoku%4+1)+"局 "+honba+"本場 ";
							strA[2] = haichar(player[i].kaze)+"家 "+player[i].name;
							strA[3] = "流し満貫";
							strA[15] += "満貫 "+temp+"点";
							if(player[i].kaze==30) {
								result(i,0,player[i].plus);
							} else {
								result(i,2,player[i].plus);
							}
							continue kyokuLoop;
						}
					}
					for(int i=0; i<player.length; i++) {
						if(player[i].notenRiti) {
							waiter(2000);
							for(int j=0; j<player.length; j++) {
								// Each riti stake goes back to its owner before the chonbo is
								// charged.
								if(player[j].riti) {
									player[j].tensu+=1000;
									ritiBo--;
								}
							}
							boolean tyonbo = true;
							int temp = chonbo(i);
							player[i].setChonboStrA("ノーテンリーチ",temp);
							if(tyonbo) {
								result(i,4,-8000);
								continue kyokuLoop;
							}
						}
					}
					// Nobody was paid, so this is an ordinary exhaustive draw. The round loop ends
					// and the next kyoku is checked.
					ryukyoku(0);
					break;
				}
//				四風連打
				if(haipai) {
					// Aborts when player 0's first discard is above 29 and every other first
					// discard equals it. This runs only at draw 55, before haipai is cleared.
					if(tumoTimes==55 && 29<player[0].kawa[0]) {
						int i=1; for(; i<player.length; i++) {
							if(player[i].kawa[0]!=player[0].kawa[0]) break;
							if(i==player.length-1) {
								ryukyoku(2);
								continue kyokuLoop;
							}
						}
					}
				}
				tumoTimes++;
				waiter(400);
			}
		}
		// Results are shown only when the loop ended by itself, not when it was stopped.
		if(!stopRunning) setGameSet();
	}

	
	private void setGameSet() {
		Arrays.fill(strR,"");
        if(endMatchLength==4) strR[0] = "東風戦終了";
        else strR[0] = "半荘終了";
		// 点数の高い順に並べる
		for(int j=0; j<player.length-1; j++) {
			for(int k=j+1; k<player.length; k++) {
				if(player[j].tensu<player[k].tensu) {
					// After this sort, player is in rank order, so indices no longer match seats
					// or YOU.
					Player temp = player[j];
					player[j] = player[k];
					player[k] = temp;
				}
			}
		}
		// 残った供託はトップが受け取る
		player[0].tensu += ritiBo*1000;
		for(int j=0; j<player.length; j++) {
			if(j+1==1) {strR[j+1] = "トップ";}
			else if(j+1==2) {strR[j+1] = "2着";}
			else if(j+1==3) {strR[j+1] = "3着";}
			else if(j+1==4) {strR[j+1] = "ラス";}
			// strR holds the title at 0, ranks at 1-4, names at 5-8 and points at 9-12.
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
		handler.obtainMessage(5).sendToTarget();
		client = false;
		server = false;
		for(int i=0; i<player.length; i++) {
			if(player[i].you) {
				// A score is saved only if it is above the stored one. The stored value is taken
				// as 25000 when none exists.
				int score = pref.getInt("HI_SCORE", 25000);
				if(player[i].tensu>score) {
					editor = pref.edit();
					editor.putInt("HI_SCORE",player[i].tensu);
					editor.commit();
				}
				switch(i) {
				// A top is counted when YOU ends first after the sort.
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

	
	private final int processChankanQuestion() {
		for(int i=0; i<player.length-1; i++) {
			// The seats after tumoBan are taken in turn order, with i==0 as the next seat. Only
			// YOU and operater 4 are asked here.
			int temp = (tumoBan + i + 1)%4;
			speedRanking[i] = temp;
			if(temp==YOU || player[temp].operater==4) {
				if(i==0) {
					player[temp].question(true);		// 上家からの捨て牌
				} else {
					player[temp].question(false);
				}
			}
		}
		for(int i=0; i<player.length-1; i++) {
			int temp = (tumoBan + i + 1)%4;
			if(temp==YOU || player[temp].operater==4) {
				try {
					player[temp].questionThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if(server) {
			if(tumoBan!=YOU && player[tumoBan].operater!=4) {
				setClientResultOK();
			}
			// クライアントの結果を待つ
			while(!stopRunning && !allClientResultOK) {
				waiter(10);
			}
			allClientResultOK = false;
		}
		
		
		for(int i=0; i<player.length-1; i++) {
			int temp = (tumoBan + i + 1)%4;
			// Seats are checked in turn order from the one after tumoBan, so only the nearest
			// player who chose 0 gets the ron.
			if(player[temp].otherSelect==0) {
				
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "0_";
					write(message.getBytes());
				}
				player[temp].doClientRon();
					waiter(2000);
					
					// The discard is put in the winner's draw slot so the hand is judged with it.
					player[temp].tehai[player[temp].tehai.length-player[temp].nakiKaisu*3-1] = sutehai;
					if(server) {player[temp].clientAgariReuse(true);}
					// Furiten or no yaku turns the ron into chonbo: riti stakes are paid back, the
					// player is charged -8000 and the kyoku ends.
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
						result(temp,4,-8000);
						return 2;
					} else {
						player[temp].agari.showAgari();
						int temp2 = ron(temp,tumoBan,player[temp].agari.final_kihonten);
						strA[2] = haichar(player[temp].kaze)+"家 "+player[temp].name+" ロン！";
						strA[15] += temp2+"点";
						if(player[temp].kaze==30) {
							result(temp,0,player[temp].plus);
						} else {
							result(temp,2,player[temp].plus);
						}
						return 2;
					}
			}
		}
		return 4;
	}
	

	private final int processNakiQuestion() {
		
		// 四開槓のチェック
		if(kankaisu==4) {
			boolean sukantu = false;
			for(int i=0; i<player.length; i++) {
				if(player[i].nakiKaisu==4) {
					int j=0; for(; j<player[i].nakiKaisu;) {
						if(player[i].nakiMentu[j][1]<4) break;
						if(j==player[i].nakiKaisu-1) {
							sukantu = true;
							break;
						}
						j++;
					}
				}
			}
			if(!sukantu) {
				ryukyoku(3);
				return 2;
			}
		}
		
		// 回答の速い順に並べる
		for(int i=0; i<speedRanking.length-1; i++) {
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
			if(player[speedRanking[1]].otherSelect==2) {
				int temp = speedRanking[0];
				speedRanking[0] = speedRanking[1];
				speedRanking[1] = temp;
			}
		}
		
		for(int i=0; i<speedRanking.length; i++) {
			int temp = speedRanking[i];
			if(player[temp].otherSelect==1) {
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "1_";
					write(message.getBytes());
				}
				player[temp].doClientMinkan();
				// The caller becomes tumoBan, so the rerun turn has that player discard next.
				tumoBan = temp;
				return 4;
			} else if(player[temp].otherSelect==2) {
				if(server) {
					message = "15_";
					message += temp + "_";				// 送り先
					message += "2_";
					write(message.getBytes());
				}
				player[temp].doClientPon();
				tumoBan = temp;
				return 4;
			} else if(player[temp].otherSelect==3) {
				int tiPattern = player[temp].tiArray();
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
						
						// Clears the chi-selection flags set above once the choice has been made.
						naki3taku=false;naki2taku=false;
						selectTi = false;
						dahai = true;
					}
				} else {
					player[temp].otherSelect=(int)(Math.random()*tiPattern);
				}
				
				// A value outside 0..tiPattern-1 makes no chi, and the loop moves on to the next
				// seat.
				if(player[temp].otherSelect>=0 && player[temp].otherSelect<tiPattern) {
					if(server) {
						message = "15_";
						message += temp + "_";				// 送り先
						message += "3_";
						message += nakiArray[player[temp].otherSelect] + "_";
						write(message.getBytes());
					}
					player[temp].doClientTi(nakiArray[player[temp].otherSelect]);
					tumoBan = temp;
					return 4;
				}
			}
		}
		player[tumoBan].setUndoColor();
		return 3;
	}
	

	private final void clearStrA() {
		for(int i=0; i<strA.length; i++) {
			strA[i] = "";
		}
	}
	
	
	private final void clearImageViewDora() {
		handler.post(new Runnable(){
			@Override
			public void run() {
				for(int i=0; i<imageViewDora.length; i++) {
					imageViewDora[i].setImageBitmap(null);
					// Width 0 hides the view but keeps MY_KAWA_HEIGHT as its height.
					imageViewDora[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
				}
			}
		});
	}
	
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
}
