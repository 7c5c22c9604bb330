package a.mjtest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class Table extends Thread
{
	private boolean client,server;
	private Player[] player;
	private Handler handler;
	private int[][] dora;
	private int[] yama;
	private boolean dahai; //打牌選択中
	private int sutehai;
	private int tumohai;
	private int tumoBan;
	private int haitei;
	private int ritiBo;
	private Bitmap[] haiBmp;
	
	private boolean soundOn;
	private boolean rinsyan;
	private boolean naki3taku, naki2taku;
	private boolean selectKan;
	
	private boolean haipai;
	
	private ImageView[] imageViewDoraA,imageViewUraDoraA;

	private String message;
	
	private boolean sleepRunning,stopRunning;
	
	private Matrix myTehaiMatrix;
	private Matrix cpuTehaiMatrix;
	private Matrix myKawaYokoMatrix;
	private Matrix cpuKawaYokoMatrix;
	private int MY_KAWA_WIDTH;
	private int MY_KAWA_HEIGHT;
	private String str1112;

	
	private boolean enter;
	
	private int[] nakiArray;
	
	
	private String[] strA;
	private int kankaisu;
	private int kanPattern;

	final class Player {
		private int kaze;
		private String name;
		private int tensu=25000;


		private boolean riti;
		private boolean doubleriti;
		private boolean ippatu;
		private int subscript;
		private boolean you;
		
		private ImageView[] tehaiImageView;
		private ImageView[] kawaImageView;
		private ImageView[][] nakiImageView;
		private ImageView FaceimageView;
		private TextView[] infoTextViews;

		private String[] infoStrs=new String[3];

		private boolean nagasi;
		private int nakiKaisu;

		private boolean ritiTurn;
		private Agari agari;
		
		private int character;

		private SoundPool voiceSoundPool;
		private int[] characterVoiceID;
		private Thread questionThread;


		private int operater;

		private int plus;
		
		private int otherSelect;
		private boolean naki;
		private int dahaiKaisu=0;

		private int[] tehai=new int[14];
		private int[] copy=new int[14];
		private int[][] nakiMentu;
		private int[][] nakiOutput;
		private final int processDahaiOtherSelect(){

			int returnValue=2;
			if(otherSelect==0){
				//tumo
				if(server){
					message="13_";
					message+=tumoBan+"_";
					message+="0"+"_";
					write(message.getBytes());
				}

				if(server){
					clientAgariReuse(false);
				}
				doClientTumo();
				waiter(2000);

				if(agari.yakuAri){
					agari.showAgari();
					int ten=agari.final_kihonten;
					int temp=tumo(tumoBan,ten);
					strA[2]=haichar(kaze)+"家 "+name+" ツモ！";
					strA[15]+=temp+"点";
                    if(kaze ==30){
                        result(subscript, 0, plus);
                    }else{
                        result(subscript, 2, plus);
                    }


				}else{
					//役なし流局
					for(int i=0;i<player.length;i++){
						if(player[i].riti){
                            player[i].tensu +=1000;
							ritiBo--;
						}
					}

					int temp = chonbo(tumoBan);
					setChonboStrA("役なし", temp);
					result(subscript, 4, -8000);


				}
			}else{
				// The turn on which riichi was declared keeps ippatu; any later turn clears it.
				if(!ritiTurn)ippatu=false;
				ritiTurn=false;
				rinsyan=false;
				if(otherSelect==2){
					//kan
					if(you){
						// With only one possible kan it is chosen without asking.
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

					// A choice outside 0..kanPattern-1 skips the kan and falls through to the
					// return value below.
					if(otherSelect>=0&&otherSelect<kanPattern){
						if(server){
							message="13_";
							message+=tumoBan+"_";
							message+="2"+"_";
							message+=nakiArray[otherSelect]+"_";
							write(message.getBytes());
						}
						playVO(0);say("カン");
						waiter(1000);
						if(nakiArray[otherSelect]<34){
							doClientAnkan(nakiArray[otherSelect]);
							return 4;
						}
						else{
							sutehai=nakiArray[otherSelect]-34;
							doClientSyoMinkan(nakiArray[otherSelect]-34);
							if(!client)
							return processChankanQuestion();
						}

					}
					
				}
				if(otherSelect==3){
					//tyuryo
                    ryukyoku(tumoBan +4 );

				}else{
					returnValue=0;
				}
			}

			return returnValue;
		}
		private final void doClientTumo(){
			showDoraImageViewA();
			playVO(7);
			say("ツモ！");
			setFace(0);
			openTehai();
			for(int i=0;i<player.length;i++){
				if(i!=tumoBan)player[i].setFace(1);
			}
		}

		private final void doClientAnkan(int kanhai){
			nakiOutput[nakiKaisu][0]=kanhai;
			nakiOutput[nakiKaisu][1]=6;
			doPonKan(4, nakiKaisu, kanhai);
			playSE(8);
			showTehaiImageView();
		}

		private final void doClientSyoMinkan(int kanhai){
			int shominkanMentuNumber = 0;
			// If several melds match, the last one is used; if none does, meld 0 is used.
			for (int i = 0; i < nakiMentu.length; i++) {
				if(nakiMentu[i][0]==kanhai)shominkanMentuNumber =i;
			}
			nakiOutput[shominkanMentuNumber][0] =nakiMentu[shominkanMentuNumber][0];
			// An added kan keeps the pon's seat offset and adds 7, matching the minkan codes.
			nakiOutput[shominkanMentuNumber][1] +=7;
			doPonKan(5,shominkanMentuNumber ,nakiMentu[shominkanMentuNumber][0]);
			playSE(8);
			showTehaiImageView();
		}

		private final void processRiti(){

			playVO(3);
			ippatu=true;
			riti=true;
			ritiTurn=true;
			// haipai makes this a double riichi.
			if(haipai)doubleriti=true;
			// The 1000-point riichi stick moves from this player's score into ritiBo.
			tensu-=1000;
			ritiBo++;
			say("リーチ");
			setRitiMatrix(dahaiKaisu);
			setFace(4);
			tableInfo();
			if(you){
				infoStrs[1]=makeTensuString(tensu);
				setInfoTextView();
			}
			
		}

		private final void doClientTumoKan(int kanHai){
			playVO(0);say("カン");
			waiter(1000);
			if(kanHai<34)doClientAnkan(kanHai);
			else{
				sutehai=kanHai-34;
				doClientSyoMinkan(kanHai-34);

			}
		}

		private final void doClientRon(){
			showDoraImageViewA();
			if(character==4&&ippatu&& player[tumoBan].operater !=4)
				playVO(9);
			else
			playVO(4);
			player[tumoBan].atariColor();
			say("ロン！");
			setFace(0);
			player[tumoBan].setFace(1);
			// The draw slot is emptied before the hand is shown, since a ron winner has no drawn
			// tile.
			tehai[tehai.length-nakiKaisu*3-1]=34;
			openTehai();
		}
		private final void doClientMinkan(){
			playVO(0);
			say("カン");
			player[tumoBan].nakiColor();
			waiter(1000);
			int temp;
			// temp is the seat of the discarder relative to this player, 0, 1 or 2. It is added to
			// the meld type in nakiOutput.
			if ((tumoBan + 1) % 4 == subscript)
				temp = 0;
			else if ((tumoBan + 2) % 4 == subscript)
				temp = 1;
			else
				temp = 2;
			nakiOutput[nakiKaisu][0]=sutehai;
			nakiOutput[nakiKaisu][1]=temp+7;
			doPonKan(5,nakiKaisu ,sutehai);
			player[tumoBan].nagasi=false;
			playSE(8);
			showTehaiImageView();

		}
		private final void doClientPon(){
			playVO(2);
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
			playSE(8);
			showTehaiImageView();
			
		}

		private final void doClientTi(int tiHai){
			playVO(6);
			say("チー");
			waiter(1000);
			player[tumoBan].nakiColor();
			doTi(tiHai);
			naki=true;
			ippatukesi();
			player[tumoBan].nagasi=false;
			// The stored tile is the lowest of the run: discard 5 with type 1 gives a run starting
			// at 4.
			nakiMentu[nakiKaisu][0]=sutehai+tiHai-2;
			nakiMentu[nakiKaisu][1]=1;
			
			nakiOutput[nakiKaisu][0]=sutehai+tiHai-2;
			nakiOutput[nakiKaisu][1]=tiHai;
			
			nakiKaisu++;
			playSE(8);
			showTehaiImageView();


		}
		private final void drawTumoHai(int hai){
			// Each call takes three slots off the concealed hand, so the draw slot moves left:
			// with 14 slots, 0 calls gives index 13 and 2 calls gives index 7.
			tehai[tehai.length-nakiKaisu*3-1]=hai;
		}
		private final void copyAndRipai(){


			// Only the copy is sorted, so the order of tehai is left as it is.
			for(int i=0;i<copy.length;i++){
				copy[i]=tehai[i];
			}
			ripai(copy);
		}


		
		private final void say(String serif){
			if(you)
			{str1112=" "+serif+" ";
			showTextView1112();}
			else{
			infoStrs[1]= serif;
			setInfoTextView();}
		}


		private final void question(boolean kamicha){
			questionThread=new QuestionThread(kamicha);
			questionThread.start();

		}

		// Fills nakiArray with the possible chi patterns for the discarded tile and returns their count
		private final int tiArray(){
			for (int i = 0; i < nakiArray.length; i++) {
				nakiArray[i] = 100;
			}



			int arrayNumber =0;
			// The bound keeps i+1 inside the concealed tiles and leaves out the draw slot: 14
			// slots and no calls gives i up to 11.
			for(int i=0;i<tehai.length-nakiKaisu*3-2;i++){
				// sutehai%9 is the rank within a suit; taking the two tiles below needs a rank of
				// at least 3, and taking the two above needs at most 7.
				if(sutehai %9>1&& tehai[i]== sutehai -2&& tehai[i+1]== sutehai -1){
					nakiArray[arrayNumber]=0;
					arrayNumber++;
				}else if(sutehai %9!=0&& sutehai %9!=8&& tehai[i]== sutehai -1&& tehai[i+1]== sutehai){

					for(int j=0;j<tehai.length-nakiKaisu*3-2;j++){
						if(tehai[j]== sutehai && tehai[j+1]== sutehai +1){
							nakiArray[arrayNumber]=1;
							arrayNumber++;
						}
					}

				}else if(sutehai %9!=0&& sutehai %9!=8&& tehai[i]== sutehai -1&& tehai[i+1]== sutehai +1){
					nakiArray[arrayNumber]=1;
					arrayNumber++;
				}else if(sutehai %9<7&& tehai[i]== sutehai +1&& tehai[i+1]== sutehai +2){
					nakiArray[arrayNumber]=2;
					arrayNumber++;
				}
			}

			return arrayNumber;
		}
		
		private final void doTi(int tiType){
			// The discard goes into the last slot first, so the three removals below include it.
			tehai[tehai.length-1]= sutehai;
			outer:for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai -2+tiType){
					tehai[i]=34;
					break outer;
				}
			}
			outer:for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai -1+tiType){
					tehai[i]=34;
					break outer;
				}
			}
			outer:for(int i=0;i< tehai.length;i++){
				if(tehai[i]== sutehai +tiType){
					tehai[i]=34;
					break outer;
				}
			}
			ripai(tehai);
		}
		private final int kanArray(){

			copyAndRipai();
			// 100 marks an unused entry, since valid codes stay below 68.
			for (int i = 0; i < nakiArray.length; i++) {
				nakiArray[i] = 100;
			}
			
			int arrayNumber = 0;
			if (riti) {

				// While in riichi, only a kan on the tile just drawn is offered.
				for (int i = 0; i < copy.length - 3; i++) {
					if (copy[i] == copy[i + 1]
							&& copy[i] == copy[i + 2]
							&& copy[i] == copy[i + 3]) {
						if(copy[i] ==tumohai){

							nakiArray[arrayNumber]=copy[i];
							return arrayNumber;
						}
					}
				}

			} else {
				for (int i = 0; i < copy.length - 3; i++) {
					if (copy[i] == copy[i + 1]
							&& copy[i] == copy[i + 2]
									&& copy[i] == copy[i + 3]
											&& copy[i]!=34) {
						nakiArray[arrayNumber] = copy[i];
						arrayNumber++;
					}
				}
				for (int i = 0; i < nakiMentu.length; i++) {
					if (nakiMentu[i][1] == 3) {
						for (int j = 0; j < copy.length; j++) {
							if (nakiMentu[i][0] == copy[j]) {

								// Adding 34 marks a pon that can become an added kan;
								// processDahaiOtherSelect decodes values below 34 as a closed kan
								// and the rest as tile plus 34.
								nakiArray[arrayNumber] =copy[j]+34;
								arrayNumber++;
							}
						}
					}
				}

			}


			return arrayNumber;
		}


		private final boolean daiminkanFrag(){
			boolean daiminOpen=false;
			// Equal tiles must sit next to each other for this check; the bound keeps i+2 inside
			// the concealed tiles.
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
		private final void doPonKan(int mentuSyurui, int mentuNumber,int hai){
			ippatukesi();
			// A slot that already holds this tile is a pon being upgraded to a kan, so nakiKaisu
			// only counts a new meld.
			if(nakiMentu[mentuNumber][0]!=hai)nakiKaisu++;
			nakiMentu[mentuNumber][0]= hai;
			nakiMentu[mentuNumber][1]= mentuSyurui;
			// A closed kan (type 4) leaves naki false, so the hand still counts as closed.
			if(mentuSyurui!=4)naki=true;
			
			
			
			
			
			int temp=0;
			outer:for(int i=0;i<tehai.length;i++){
				if(tehai[i]== hai){
					// 34 marks an emptied slot; kanArray skips it when looking for four of a kind.
					tehai[i]=34;
					temp++;
				}
				if(temp==mentuSyurui)break outer;
				
			}
			// The hand is rearranged before the replacement is put into the draw slot, so the new
			// tile stays in the last concealed slot.
			ripai(tehai);
			if(mentuSyurui!=3){
				haitei--;
				rinsyan=true;
				// Each kan draws a replacement from yama past index 131 and shortens the wall by
				// one, so haitei drops by one as well.
				tehai[tehai.length-nakiKaisu*3-1]=yama[kankaisu +131];
			}
			
			
			
		}
		final void setVoice(SoundPool voiceSoundPool,int[] characterVoiceID){
			this.voiceSoundPool=voiceSoundPool;
			this.characterVoiceID=characterVoiceID;
			
		}

		private final void showDoraImageViewA(){
            // Views are only changed through handler.post, because this code runs on the Table
            // thread.
            handler.post(new Runnable(){
				public void run(){
                    // One indicator is shown for each kan plus one; ura indicators only for a
                    // riichi player.
                    for(int i = 0; i< kankaisu +1; i++){
						imageViewDoraA[i].setLayoutParams(new LinearLayout.LayoutParams(MY_KAWA_WIDTH,MY_KAWA_HEIGHT));
                        imageViewDoraA[i].setImageBitmap(haiBmp[(dorahenkan(dora[i][0]))]);
					}
				}
			});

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
		
		private final void playVO(int id){
			if(!stopRunning)
			if(soundOn)
			if(!sleepRunning)
			if(voiceSoundPool !=null)
			voiceSoundPool.play(characterVoiceID[id],50,50,1,0,1);
		}
		
		
		private final void setImageView(ImageView[] tehaiImageView,ImageView[] kawaImageView,ImageView[][] nakiImageView, ImageView faceImageView){
			this.tehaiImageView=tehaiImageView;
			this.kawaImageView=kawaImageView;
			this.nakiImageView=nakiImageView;
			this.FaceimageView=faceImageView;

			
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

		private final void setTextView(TextView[] TextViews){
            this.infoTextViews = TextViews;
		}
		private final void setInfoTextView(){
			handler.post(new Runnable() {
				public void run()
				{for(int i = 0; i< infoTextViews.length; i++){
                    infoTextViews[i].setText(infoStrs[i]);
				}}
			});
		}
		private final void setInfoTextColor(){
			handler.post(new Runnable() {
				public void run()
				{for(int i=0;i<player.length;i++){
                    player[i].infoTextViews[0].setTextColor(Color.WHITE);
				}

                    infoTextViews[0].setTextColor(Color.YELLOW);}
			});
		}
		

		private final void setRitiMatrix(final int index){
			handler.post(new Runnable() {
				public void run()
				{
				if(!you)kawaImageView[index].setImageMatrix(cpuKawaYokoMatrix);	
				else kawaImageView[index].setImageMatrix(myKawaYokoMatrix);	
				}
			});
		}
		private final void nakiColor(){
			handler.post(new Runnable() {
				public void run()
				{
					// dahaiKaisu-1 is the index of the latest discard, which is greyed once it is
					// called.
					kawaImageView[dahaiKaisu -1].setColorFilter(Color.argb(127, 127, 127, 127), PorterDuff.Mode.SRC_ATOP);
				}
			});
		}
	}


}
