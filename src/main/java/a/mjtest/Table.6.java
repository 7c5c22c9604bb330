package a.mjtest;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
 * 対局進行スレッド
 */
final class Table extends Thread {

    private Handler handler;

    private void result(int bc, int id,int shibari) {

        player[bc].showAgariTehaiImageView();

        if (stopRunning == false) {
            // Only the non-client advances hand state. A client gets the outcome from the "9_"
            // message instead.
            if (client == false) {  //Clientは物理演算しない
                // Setting kyoku to 100 makes the kyoku < endMatchLength check below fail, so the
                // between-hands screen is skipped.
                if (terminateGame(bc,id)) {    //終了
                    kyoku = 100;
                } else { //終了後ではない時
                    nextKyoku(id);
                }
                processHaiPai();    //クライアントとメゾットを同じくする
            }
        }

        // Fields go out joined by '_' in this fixed order: header, haipai data, id, shibari, every
        // strA entry, every player's strP, strP_16, bc.
        if (server == true) {   //Server時
            message = "9_";    //結果
            makeHaiPaiMessage();
            message += id + "_";   //結果種類(再アンカー判断用)
            message += shibari+"_";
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

        // Id 4 is not counted as a played hand. It also leaves nextKyoku's state unchanged.
        if(id != 4 ) {
            int r = pref.getInt("TOTAL_KYOKU_TIMES", 0);
            editor = pref.edit();
            editor.putInt("TOTAL_KYOKU_TIMES", r + 1);
            editor.commit();
        }
        if (id == 0 || id == 2 || id == 4) {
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

            // Each non-empty result line waits a second and plays a sound before it is shown.
            // Empty lines are shown at once. strA and textViewA need at least 16 entries.
            if (strA[3].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                if (id != 4) {
                    playSE(6);  //成功音
                }
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[3].setText(strA[3]);
                }
            });
            if (strA[4].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[4].setText(strA[4]);
                }
            });
            if (strA[5].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[5].setText(strA[5]);
                }
            });
            if (strA[6].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[6].setText(strA[6]);
                }
            });
            if (strA[7].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[7].setText(strA[7]);
                }
            });
            if (strA[8].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[8].setText(strA[8]);
                }
            });
            if (strA[9].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[9].setText(strA[9]);
                }
            });
            if (strA[10].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[10].setText(strA[10]);
                }
            });
            if (strA[11].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[11].setText(strA[11]);
                }
            });
            if (strA[12].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[12].setText(strA[12]);
                }
            });
            if (strA[13].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[13].setText(strA[13]);
                }
            });
            if (strA[14].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                playSE(6);  //成功音
            }
            handler.post(new Runnable() {
                public final void run() {
                    textViewA[14].setText(strA[14]);
                }
            });
            if (strA[15].equals("") == false) {
                waiter(1000);   //音鳴らし終わるまで待ち
                // Thresholds are checked from the highest down, so 20000 plays sound 5. A shibari
                // of exactly 0 plays nothing.
                if (shibari >= 32000) {
                    playSE(4);  //32000
                } else if (shibari >= 16000) {
                    playSE(5);  //16000
                } else if (shibari >= 12000) {
                    playSE(11);  //12000
                } else if (shibari >= 8000) {
                    playSE(7);  //8000
                } else  if (shibari > 0) {
                    playSE(6);
                } else if (shibari < 0) {
                    playSE(10);
                }
            }
            handler.post(new Runnable() {   //再アンカー・終了ボタン表示
                public final void run() {
                    textViewA[15].setText(strA[15]);
                    button2Layout.setVisibility(View.VISIBLE);
                    buttonLeft.setVisibility(View.VISIBLE);
                }
            });

            back = false;
            enter = false;
            // Polls every 10 ms until the UI side sets enter or back, or stopRunning ends the
            // wait.
            while (stopRunning == false) { //再アンカー・終了待ち
                if (enter || back) {
                    break;
                } else {
                    waiter(10);
                }
            }
            // Back shows the play board until enter, then returns to the result. The cycle repeats
            // until enter is pressed on the result view.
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

                    if (enter) {
                        break;
                    }
                }
            }

        } else {
            //流局・中断
            enter = false;
            while (stopRunning == false) {
                if (enter) {
                    break;
                } else {
                    waiter(10);
                }
            }
        }
        if (kyoku < endMatchLength) {
            playSE(0);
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
            // Only the non-client resets the table, and not after a stop request.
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
        // Runs on every path, including after a stop, so no result layout stays on screen.
        handler.post(new Runnable() {
            public final void run() {
                progressLayout.setVisibility(View.INVISIBLE);
                agariLayout.setVisibility(View.INVISIBLE);
                button2Layout.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * The interrupt is swallowed and its flag cleared, so wait loops end only through stopRunning
     * or the UI flags.
     */
    private void waiter(int n){
        try {
            Thread.sleep(n);
        } catch (InterruptedException ignored) {
        }
    }

    private final void tableInfo(){
        // Kyoku % 4 + 1 gives 1-4 within the current bakaze.
        str0[0] = " "+haichar(bakaze) + (kyoku % 4 + 1) + " 百" + honba+" 千"+ritiBo;
        str0[1] = " 残" + (haitei - tumoTimes);
        str0[2] = " ドラ";

        handler.post(new Runnable() {
            public final void run() {
                // The remaining count turns magenta once fewer than 21 remain.
                if (haitei - tumoTimes < 21) {
                    textView0[1].setTextColor(Color.MAGENTA);
                } else {
                    textView0[1].setTextColor(Color.WHITE);
                }
                for (int i = 0; i < textView0.length; i++) {
                    textView0[i].setText(str0[i]);
                }

                // One indicator per kan plus the first one, so dora and imageViewDora need
                // kankaisu + 1 entries.
                for (int i = 0; i < kankaisu+1; i++) {
                    //表示
                    imageViewDora[i].setLayoutParams(layoutParamsMyKawa);
                    imageViewDora[i].setImageBitmap(haiBmp[dorahenkan(dora[i][0])]);
                }
            }
        });

    }

    private int dorahenkan(int hai){  //ドラ表示牌からドラへ
        // Values 0-26 wrap inside blocks of nine, 27-29 cycle among themselves, and 30-33 cycle
        // among themselves. For example 8 gives 0, 17 gives 9, 29 gives 27, 33 gives 30, and 5
        // gives 6.
        return hai % 9 == 8 ? hai - 8 : hai == 29 ? 27 : hai == 33 ? 30 : hai + 1;
    }

    private int ron(int agariP,int hojuP, int ten){
        int n;

        // Kaze 30 is paid ten*6 and others ten*4, plus 300 per honba. Only the winner and the
        // discarder get plus set here.
        if (player[agariP].kaze == 30) {
            n = ten * 6;
        } else {
            n = ten * 4;
        }
        // With ten = 2000, a kaze-30 winner gets kiriage(12000,10) plus honba*300.
        n = ((kiriage(n,10)) + (honba * 300));

        for (int i = 0; i < player.length; i++) {
            if (i == agariP) {
                player[i].plus = n;
            } else if (i == hojuP) {
                player[i].plus = -n;
            }
        }

        syusi(true);
        // TOTAL_HOJU_TENS adds the discarder's negative plus, so it grows downward.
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

    private int tumo(int i, int ten) { //ツモ上がり
        int n1,n2;
        if (player[i].kaze == 30) {
            //親上がり
            n1 = kiriage(ten*2,10) + honba * 100;
            // The loop also charges the winner, so the overwrite after it must stay second. With
            // n1 = 2000 and honba 1, each of three players pays 2100 and the winner gets +6300.
            for (int j = 0; j < player.length; j++) {
                player[j].plus = -n1;
            }
            player[i].plus = n1 * 3;
        } else {
            //子上がり
            n1 = kiriage(ten,10) + honba * 100;
            n2 = kiriage(ten * 2,10) + honba * 100;
            for (int j = 0; j < player.length; j++) {
                if (player[j].kaze == 30) {
                    player[j].plus = -n2;
                } else {
                    player[j].plus = -n1;
                }
            }
            // The kaze-30 player pays n2 and the other two pay n1. With n1 = 1000, n2 = 2000 and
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
     * Same overwrite order as tumo. Against kaze 30 the offender pays 12000 and the others get
     * 4000 each. Otherwise the offender pays 8000, the kaze-30 player gets 4000 and the other two
     * get 2000 each. Both cases sum to zero.
     */
    private int chonbo(int j) {  //チョンボ

        int n = 2000;

        if (player[j].kaze == 30) {
            n *= 2;
            for (int i = 0; i < player.length; i++) {
                player[i].plus = n;
            }
            player[j].plus = -n * 3;
        } else {
            for (int i = 0; i < player.length; i++) {
                if (player[i].kaze == 30) {
                    player[i].plus = 4000;
                } else {
                    player[i].plus = n;
                }
            }
            player[j].plus = -n * 4;
        }


        syusi(false);
        return player[j].plus;
    }

    /**
     * Runs before result() calls nextKyoku, so strP_16 names the hand just finished.
     */
    private void syusi(boolean a){	//通常・チョンボ清算処理
        for (int i = 0; i < player.length; i++) {
            player[i].syusi(a);
        }

        //strPs作成
        strP_16 = haichar(bakaze) + ((kyoku % 4) + 1) + "局　" + honba + "本場　" + "終了";
    }

    /**
     * Id 0 keeps the same round and adds honba and rentyan. Id 1 adds honba only. Id 2 resets
     * honba. Id 3 adds honba and moves the round. Other ids change nothing.
     */
    private void nextKyoku(int id){
        if(id == 0){
            honba++;
            rentyan++;
        } else if(id == 1){ //oya pai
            honba++;
            rentyan = 0;
        } else if(id == 2){
            kyoku++;
            honba = 0;
            rentyan = 0;
            kazeChange();
        } else if(id == 3){ //ryukyoku
            kyoku++;
            honba++;
            rentyan = 0;
            kazeChange();
        }
    }
    /**
     * Kaze 30 is the value every payment rule checks. Each call shifts it to the next player: 31
     * becomes 30, and 30 wraps to 33.
     */
    private void kazeChange(){  //nextKyokuのサブ
        for(int i = 0; i < player.length; i++){
            if(player[i].kaze == 30){
                player[i].kaze = 33;
            } else {
                player[i].kaze--;
            }
        }
    }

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
            // No one or everyone tenpai means no payment. Otherwise 3000 is split exactly: 1
            // tenpai gives +3000/-1000, 2 gives +1500/-1500, 3 gives +1000/-3000. The divisions
            // leave no remainder.
            if (peNum == 4 || peNum == 0) {
                pv = 0;
                nv = 0;
            } else {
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

            if (server) {
                message = "11_";
                for (int i = 0; i < player.length; i++) {
                    message += player[i].tenpai + "_";
                }
                write(message.getBytes());
            }

            waiter(500);
            dahai = false;
            player[YOU].otherSelect = -1;

            processRyukyokuNormal();

            syusi(false);

            waiter(2000);

            // With endMatchLength 4, a tenpai kaze-30 player repeats the round (id 1). Any other
            // length always moves on (id 3).
            if (endMatchLength == 4) {
                for (int i = 0; i < player.length; i++) {
                    if (player[i].kaze == 30) {
                        if (player[i].tenpai) {
                            result(0, 1, 0);   //親テンパイ連荘
                        } else {
                            result(0, 3, 0);   //親ノーテン流局
                        }
                        break;
                    }
                }
            } else {
                result(0, 3, 0);
            }
            can_Magnify = false;
            dahai = true;
        } else {
            if (server) {
                message = "12_";
                message += id + "_";   //流局種類
                write(message.getBytes());
            }
            processRyukyokuEvent(id);
            waiter(2000);
            syusi(false);
            // Event draws always use id 1, so the round number stays the same.
            result(0, 1, 0);
        }
    }

    private void processRyukyokuNormal(){
        str1112 = "流局";
        for (int i = 0; i < player.length; i++) {
            if(player[i].tenpai){
                if(i == YOU){
                    player[i].playVO(5);
                    str1112 += " テンパイ";
                    player[i].copyAndRipai();
                } else {
                    can_Magnify = true;
                    player[i].playVO(5);
                    player[i].infoStrs[1] = "テンパイ";
                    player[i].openTehai();
                    player[i].setInfoTextView();
                    player[i].copyAndRipai();
                }
            }
        }
        showTextView1112();
    }


    private void processRyukyokuEvent(int id){
        str1112 = "流局";
        // Ids 4-7 name the player whose hand is opened, as player id - 4.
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

    private boolean terminateGame(int bc,int id){    //半荘終了判定
        boolean agariyame = false;
        if(id == 0 || id == 2){
            agariyame = agariYameCheck(bc);
        }
        return (agariyame || tobiCheck() || coldCheck());
    }


    private boolean agariYameCheck(int bc){
        boolean b = false;
        // Only on the last hand. Bc must be kaze 30 and strictly above all three others, so a tie
        // does not end the game. The % 4 assumes four players.
        if (kyoku == (endMatchLength - 1)) {
            if (player[bc].kaze == 30) {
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
     * A score of exactly 0 does not end the game. Only a negative score does.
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



    private int kankaisu; //槓回数

    private int dora[][];
    private ImageView imageViewDora[];

    private int orijinalYama[];




    /**
     * Each value fills four consecutive slots, for example indices 0-3 hold 0 and 4-7 hold 1.
     */
    private void newGame(){
        for (int i = 0; i < orijinalYama.length; i++) {
            orijinalYama[i] = i / 4;
        }
    }

    /**
     * Swaps keep the multiset of values. A pair with r1 == r2 swaps nothing.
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


    private int bakaze, kyoku, honba, rentyan, ritiBo;

    private String strA[], str0[], str1112, strP_16;

    private int haitei,tumoTimes;
    private boolean stopRunning,enter,back,client,can_Magnify,dahai,server ;
    private LinearLayout.LayoutParams layoutParamsMyKawa;
    private String message;

    private FrameLayout playLayout,progressLayout,agariLayout,button2Layout;
    private LinearLayout magnifyLayout;
    private Button buttonLeft;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private int endMatchLength;

    private Bitmap haiBmp[];

    private TextView textView0[],textViewA[];

    private Player player[];

    int YOU;

}
