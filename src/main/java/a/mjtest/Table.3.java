package a.mjtest;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class Table extends Thread{
	int YOU;
	private int haitei;
	private int tumoTimes;
	private boolean canriti;
	/**
	 * Riichi needs no called melds, no riichi already, at least 1000 points, and enough wall left.
	 * With haitei=70, tumoTimes must be 66 or less.
	 */
	void setRiti(){
		if(canriti && !player[YOU].naki && !player[YOU].riti && tumoTimes<haitei-3 && player[YOU].tensu>=1000){//立直
			playSE(8);
			// The selection is set before setEnter so that the enter step acts on it.
			player[YOU].otherSelect = 1;
			setEnter();
		}
	}
	private boolean navi;
	
	private LinearLayout magnifyLayout;
	private ImageView[] imageViewM;
	private boolean can_Magnify;
	/**
	 * Shows the tenpai hand of another seat enlarged, and only when that seat is tenpai and
	 * magnifying is enabled. View changes are posted through handler rather than made on this
	 * thread.
	 */
	void setMagnify(final int playerNumber){
		// playerNumber counts seats after YOU, so 0 is the next seat. For example, YOU=3 and
		// playerNumber=1 gives (3+1+1)%4 = 1.
		final int p = (YOU+1+playerNumber)%4;
		if(player[p].tenpai && can_Magnify){
			handler.post(new Runnable(){
				public void run() {
					// Every view is reset to full width first, because an earlier call may have
					// collapsed some of them to zero width.
					for(int i=0;i!=imageViewM.length;i++){
						imageViewM[i].setLayoutParams(layoutParamsMyTehai);
					}
					for(int i=0;i!=imageViewM.length;i++){
						imageViewM[i].setImageBitmap(haiBmp[player[p].copy[i]]);
					}
					// Collapses the tail of the row that the called melds no longer fill. With a
					// 14-tile tehai and nakiKaisu=1, indexes 10..13 get zero width. imageViewM
					// needs at least tehai.length entries.
					for(int i=player[p].tehai.length-player[p].nakiKaisu*3-1;i<player[p].tehai.length;i++){
						imageViewM[i].setLayoutParams(new LinearLayout.LayoutParams(0,MY_TEHAI_HEIGHT));
					}
					// 0 aligns right, 1 centres, and any other value aligns left.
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
	
	private boolean mannaki = true;
	/**
	 * A stored 0, or a missing key, turns the option on. Any other value turns it off.
	 */
	void readPref(){
		if(pref.getInt("radioGroopNaki",0)==0)mannaki = true;
		else mannaki = false;
		if(pref.getInt("radioGroopNavi",0)==0)navi = true;
		else navi = false;
	}


	//解像度摩天楼
	private int resolution;
	private float msd;
	private float scale;
	private DisplayMetrics metrics;
	void setRes(Resources res){
		this.res = res;
	}
	/**
	 * Truncates toward zero. At density 1.5, dp2px(46) gives 69. It reads metrics, so
	 * makeLayoutParams must set metrics before the first call.
	 */
	int dp2px(int dp){
		float msd = metrics.density;
		int px;
		if(resolution==7)px =(int) (dp * msd);
		else px = (int) (dp * msd);
		return px;
	}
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

	private LinearLayout.LayoutParams layoutParamsMyTehai;
	private LinearLayout.LayoutParams layoutParamsMyTehaiFocus;
	private LinearLayout.LayoutParams layoutParamsMyNaki;
	private LinearLayout.LayoutParams layoutParamsMyNakiYoko;
	private LinearLayout.LayoutParams layoutParamsMyKawa;
	private LinearLayout.LayoutParams layoutParamsMyKawaYoko;
	private LinearLayout.LayoutParams layoutParamsCpuTehai;
	private LinearLayout.LayoutParams layoutParamsCpuNaki;
	private LinearLayout.LayoutParams layoutParamsCpuNakiYoko;
	private LinearLayout.LayoutParams layoutParamsCpuKawa;
	private LinearLayout.LayoutParams layoutParamsCpuKawaYoko;
	private LinearLayout.LayoutParams layoutParamsAgariTehai;
	private LinearLayout.LayoutParams layoutParamsAgariNaki;
	private LinearLayout.LayoutParams layoutParamsAgariNakiYoko;
	private LinearLayout.LayoutParams layoutParamsAgariTehaiZero;
	private LinearLayout.LayoutParams layoutParamsAgariNakiZero;

	/**
	 * Sizes are computed in dp first and then rescaled per resolution code. Codes with no branch
	 * keep the plain dp sizes.
	 */
	void makeLayoutParams(int resolution,DisplayMetrics metrics){
		this.resolution = resolution;
		// metrics must be stored before the dp2px calls below, which read it.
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
		// River tiles share the CPU meld size unless a branch below changes them.
		MY_KAWA_HEIGHT = CPU_NAKI_HEIGHT;
		MY_KAWA_WIDTH = CPU_NAKI_WIDTH;
		CPU_KAWA_HEIGHT = CPU_NAKI_HEIGHT;
		CPU_KAWA_WIDTH = CPU_NAKI_WIDTH;
		AGARI_TEHAI_HEIGHT = MY_TEHAI_HEIGHT;
		AGARI_TEHAI_WIDTH = MY_TEHAI_WIDTH;
		AGARI_NAKI_HEIGHT = MY_NAKI_HEIGHT;
		AGARI_NAKI_WIDTH = MY_NAKI_WIDTH;
		if(resolution==1){
			// Stretches only the own and winning hands by 854/800. At density 1, a height of 46
			// becomes 49.
			scale = 854f/800;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *scale);
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH *scale);
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *scale);
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * scale);			
		}else if(resolution==2||resolution==4||resolution==8){
			scale = 1.1241218f;
			// Hand tiles get scale*854/800, about 1.2, while the other sizes get scale alone.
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
		}else if(resolution==10||resolution==9){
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
		}else if(resolution==5){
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
		}else if(resolution==0){
			scale = 1.1241218f;
			// This code ignores density and starts from fixed pixel sizes. For example, 68*1.2 =
			// 81.6, which truncates to 81.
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

		}else if(resolution==7){
			scale = 1.6888214f;
			MY_TEHAI_HEIGHT = (int) (MY_TEHAI_HEIGHT *(scale*854/800));
			MY_TEHAI_WIDTH = (int) (MY_TEHAI_WIDTH* (scale*854/800));
			MY_TEHAI_FOCUS = (int) (MY_TEHAI_FOCUS* scale);
			AGARI_TEHAI_HEIGHT = (int) (AGARI_TEHAI_HEIGHT *(scale*854/800));
			AGARI_TEHAI_WIDTH = (int) (AGARI_TEHAI_WIDTH * (scale*854/800));
			AGARI_NAKI_HEIGHT = (int) (AGARI_NAKI_HEIGHT* scale);
			AGARI_NAKI_WIDTH = (int) (AGARI_NAKI_WIDTH* scale);
			// From here the CPU, meld and river sizes get an extra 10%. That is about 1.858 in
			// all, against about 1.803 for the hand tiles above.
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

		layoutParamsMyTehai = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH,MY_TEHAI_HEIGHT);
		layoutParamsMyTehaiFocus = new LinearLayout.LayoutParams(MY_TEHAI_WIDTH,MY_TEHAI_HEIGHT);

		layoutParamsMyNaki = new LinearLayout.LayoutParams(MY_NAKI_WIDTH,MY_NAKI_HEIGHT);
		// Sideways (yoko) tiles use the height for both sides, so they take a square slot.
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
		// Zero width keeps a view in the row but hides it horizontally.
		layoutParamsAgariTehaiZero = new LinearLayout.LayoutParams(0,AGARI_TEHAI_HEIGHT);
		layoutParamsAgariNakiZero = new LinearLayout.LayoutParams(0,AGARI_NAKI_HEIGHT);
		// With zero width and weight 1, views using these params split the free space equally.
		zeroWeight1Params = new LinearLayout.LayoutParams(0,
			      ViewGroup.LayoutParams.WRAP_CONTENT);
			zeroWeight1Params.weight = 1;
		zeroParams = new LinearLayout.LayoutParams(0,
			      0);
	}
	
	
	private int[] soundEffectID;
	private AudioManager audio;
	private SoundPool soundPool;
	private boolean soundOn;
	private boolean sleepRunning;
	/**
	 * Stays silent while stopping, while sound is off, or while sleepRunning is set. id indexes
	 * soundEffectID, so setSoundPool must come first.
	 */
	void playSE(int id){
		if(stopRunning || !soundOn || sleepRunning)return;
		soundPool.play(soundEffectID[id], 50, 50, 1, 0, 1.0f);
	}
	void setSoundOnOff(boolean soundOn){
		this.soundOn = soundOn;
	}
	void setSoundPool(SoundPool soundPool, int[] soundEffectID,AudioManager audio){
		this.soundPool = soundPool;
		this.soundEffectID = soundEffectID;
		this.audio = audio;
	}
	int getVolume(){
		// Reports the ring stream's volume, not the music stream's.
		return audio.getStreamVolume(AudioManager.STREAM_RING);
	}
	/**
	 * Once set, this also mutes playSE.
	 */
	void setStopRunning(){
		stopRunning = true;
	}
	private SharedPreferences pref;
	void setPref(SharedPreferences pref){
		this.pref = pref;
	}
	private Resources res;
	private boolean stopRunning;
	
	private Handler handler;	
	private Player[] player;
	private Bitmap[] haiBmp;
	private LinearLayout.LayoutParams zeroWeight1Params;
	private LinearLayout.LayoutParams zeroParams;	
}
