package a.mjtest;

import android.content.SharedPreferences;

final class Table  extends Thread{
    private int kyoku;
    private int bakaze;
    private int honba;
    private int kankaisu;
    private int rentyan;
    private boolean haipai;
    private int dora[][];
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String[] strA;
    boolean yaotyuhai[];

    final class Player {
        private boolean riti;
        private boolean naki;
        private boolean you;
        private int kaze;
        private int copy[] = new int[14];
        private int nakiMentu[][];
        private int nakiKaisu;
        private boolean matiArray[];

        private final class Agari {
            private boolean ron;
            private int mentu[][];
            private boolean matistyle[];
            private int atama;
            private int dorasu;
            private int yakumansu;
            private boolean yakuman[] = new boolean[16];
            private boolean final_yaku[] = new boolean[26];
            private int final_hu;
            private int final_fan;
            private int final_kihonten;
            private boolean yaku[] = new boolean[26];
            private int yakuhaisu;
            private boolean kokusiAgari;

            /**
             * Returns the base points for a hand of hu and fan. Below the cap it is hu *
             * 2^(fan+2), e.g. 30 hu 3 fan gives 30 * 32 = 960. Fan 5 and up always hits the tiers.
             * Fan 4 with 40+ hu and fan 3 with 70+ hu are capped at 2000: 40 hu 4 fan would be
             * 2560, while 30 hu 4 fan stays at 1920.
             */
            private final int kihontenKeisan(final int hu, final int fan) {
                int kihonten;
                if (fan >= 3 && (fan != 3 || hu >= 70) && (fan != 4 || hu >= 40)) {
                    // Tiers by fan: 5 gives 2000, 6-7 give 3000, 8-10 give 4000, 11-12 give 6000,
                    // and 13 or more give 8000.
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
                    // Doubling fan+2 times gives hu << (fan+2).
                    for (a = 0; a < fan+2; a++) {
                        kihonten *= 2;
                    }
                }
                return kihonten;
            }

            /**
             * Fills strA for display. strA needs at least 16 entries. Index 0 is the round header,
             * 1 is set only when yaku[6] or yaku[18] holds, 2 is left empty, hands start at 3, and
             * 15 is the summary.
             */
            private final void showAgari() {
                int a;
                // Every entry is blanked first, so slots left over from an earlier win never show.
                for (a = 0; a < strA.length; a++) {
                    strA[a] = "";
                }
                int b = 3;
                String s = Integer.toString(kyoku%4+1) + "局 " + Integer.toString(honba) + "本場 ";
                strA[0] = haichar(bakaze) + s + "ドラ ";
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
                    // In the non-yakuman path, yaku[21] appears once with its count (yakuhaisu)
                    // appended. Every other yaku takes one slot each.
                    for (a = 0; a < final_yaku.length; a++) {
                        if (final_yaku[a]) {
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
                    // Stats are saved only for the player's own non-yakuman wins. TOP_FAN and
                    // TOP_TEYAKU change only on a strictly higher fan.
                    if (you) {
                        a = pref.getInt("TOTAL_AGARI_TIMES", 0);
                        editor = pref.edit();
                        editor.putInt("TOTAL_AGARI_TIMES", a + 1);
                        // b is reused here as the stored best fan. It is no longer needed as a
                        // slot index at this point.
                        b = pref.getInt("TOP_FAN", 0);
                        if (final_fan > b) {
                            editor.putInt("TOP_FAN", final_fan);
                            s = "";
                            // Joins strA[3] up to strA[length-2], which leaves out the summary in
                            // the last slot.
                            for (a = 3; a < strA.length-1; a++) {
                                s += strA[a] + " ";
                            }
                            editor.putString("TOP_TEYAKU", s);
                        }
                        // commit() writes synchronously, so both counters are stored before the
                        // method returns.
                        editor.commit();
                    }
                }
                s = "";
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
                    // Below 2000 the hu is shown. At exactly 2000 the hu is shown together with
                    // the capped label. From 3000 up, only the fan and the tier label are shown.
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
             * Adds to dorasu without resetting it, so dorasu must start at 0 and this must run
             * once per Agari. Each of copy's 14 tiles is checked against indicators 0..kankaisu
             * through dorahenkan. Column 1 counts only when riti is set.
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
                    // Types 4 and 5 hold four equal tiles, so a match adds 4. Type 3 adds 3 and
                    // checks only column 0.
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
                    // Type 1 is a run nakiMentu[a][0]..+2, so at most one of its three tiles can
                    // equal a given converted indicator. For example, a run at 10 with a converted
                    // value of 11 adds 1.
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
             * Sets flags in yakuman[] and then adds them up in yakumansu. As with dorasu,
             * yakumansu is not reset here.
             */
            private final void yakumanCheck() {
                int a;
                int b;
                if (!naki) {
                    int ankousu = 0;
                    for (a = 0; a < mentu.length; a++) {
                        // Types 2 and 4 count toward ankousu. If the win is by ron with
                        // matistyle[1], the set completed by that tile is taken off.
                        if (mentu[a][1] == 2 || mentu[a][1] == 4) {
                            ankousu++;
                        }
                    }
                    if (ron && matistyle[1]) {
                        ankousu--;
                    }
                    // matistyle[4] selects yakuman[13] instead of yakuman[0], so the two never
                    // both hold.
                    if (ankousu == 4) {
                        if (matistyle[4]) {
                            yakuman[13] = true;
                        } else {
                            yakuman[0] = true;
                        }
                    }
                }

                int kantusu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (mentu[a][1] == 4 || mentu[a][1] == 5) {
                        kantusu++;
                    }
                }
                if (kantusu == 4) {
                    yakuman[1] = true;
                }

                if (kokusiAgari) {
                    int matihaisu = 0;
                    for (a = 0; a < matiArray.length; a++) {
                        if (matiArray[a]) {
                            matihaisu++;
                        }
                    }
                    // All 13 entries of matiArray set gives yakuman[14]. Any fewer gives
                    // yakuman[2].
                    if (matihaisu == 13) {
                        yakuman[14] = true;
                    } else {
                        yakuman[2] = true;
                    }
                    // Restores copy from the hand and re-sorts it, so the checks that follow see
                    // the full sorted 14.
                    copyAndRipai();
                }

                int susisu = 0;
                for (a = 0; a < mentu.length; a++) {
                    // Indices 30-33 are the four tiles counted here. Three such sets also need
                    // atama in 30-33 for yakuman[3]. Four such sets give yakuman[4].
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

                // Walks the seven pairs of the sorted 14 tiles. Only reaching the last pair
                // without a break sets yakuman[5].
                for (a = 0; a<copy.length/2 && copy[a*2] == copy[a*2+1]; a++) {
                    if (jihai(copy[a])) {
                        if (a == copy.length/2-1) {
                            yakuman[5] = true;
                        }
                    } else {
                        break;
                    }
                }
                // Second route to yakuman[5]: atama and the head tile of all four sets are jihai.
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

                int sangensu = 0;
                for (a = 0; a < mentu.length; a++) {
                    // Indices 27-29 form the group counted by sangensu. All three present gives
                    // yakuman[6].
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
                        // whatzu holds the suit (index/9) of the tile being dropped. The 13 tiles
                        // left must be of that same suit.
                        int whatzu = copy[a]/9;
                        // 34 is above every tile index tested here, so after the ascending sort it
                        // lands at copy[13] and copy[0..12] hold the other 13.
                        copy[a] = 34;
                        ripai(copy);
                        // %9 == 0 makes the run start at the first tile of a suit. For example, a
                        // start of 9 requires 9,9,9,10..16,17,17,17.
                        if (copy[0]%9 == 0) {
                            if (copy[1] == copy[0] && copy[2] == copy[0] && copy[3] == copy[0]+1 && copy[4] == copy[0]+2 && copy[5] == copy[0]+3 && copy[6] == copy[0]+4 && copy[7] == copy[0]+5 && copy[8] == copy[0]+6 && copy[9] == copy[0]+7 && copy[10] == copy[0]+8 && copy[11] == copy[0]+8 && copy[12] == copy[0]+8) {
                                if (whatzu == copy[0]/9) {
                                    int matihaisu = 0;
                                    for (b = 0; b < matiArray.length; b++) {
                                        if (matiArray[b]) {
                                            matihaisu++;
                                        }
                                    }
                                    // Exactly 9 waits gives yakuman[15]. Any other count gives
                                    // yakuman[7].
                                    if (matihaisu == 9) {
                                        yakuman[15] = true;
                                    } else {
                                        yakuman[7] = true;
                                    }
                                }
                            }
                        }
                        // Undoes the sentinel before the next tile is dropped.
                        copyAndRipai();
                    }
                }

                if (haipai && !ron) {
                    // kaze 30 picks yakuman[8]. Any other seat picks yakuman[9].
                    if (kaze == 30) {
                        yakuman[8] = true;
                    } else {
                        yakuman[9] = true;
                    }
                }

                for (a = 0; a < mentu.length; a++) {
                    // Heads 19 and 28 pass as any type. Heads 20, 21, 23 and 25 pass only as type
                    // > 1. The last set also needs atama in the same six.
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

                for (a = 0; a < mentu.length; a++) {
                    // All four sets must be type >= 2 on itikyuhai tiles, with an itikyuhai atama.
                    if (itikyuhai(mentu[a][0]) && mentu[a][1] >= 2) {
                        if (a == mentu.length-1 && itikyuhai(atama)) {
                            yakuman[11] = true;
                        }
                    } else {
                        break;
                    }
                }

                // Needs rentyan of 8 or more and kaze 30.
                if (rentyan > 7) {
                    if (kaze == 30) {
                        yakuman[12] = true;
                    }
                }

                for (a = 0; a < yakuman.length; a++) {
                    if (yakuman[a]) {
                        // Indices 4, 13, 14 and 15 count double, 1 counts triple, and the rest
                        // count once. For example, yakuman[0] plus yakuman[4] gives yakumansu 3.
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
             * Assumes copy is sorted in pairs, so pair a sits at copy[a*2]. Starts from a base of
             * 2 fan with yaku[7].
             */
            private final int fanTitoitu() {
                int fan = 2;
                yaku[7] = true;
                int a;
                // No yaotyuhai pair at all gives yaku[16] (+1). All pairs yaotyuhai gives yaku[2]
                // (+3).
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
                // Index/9 is 0-2 for the suits and 3 for indices 27-33. Matching copy[0]'s group
                // gives yaku[0] (+6).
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
                    // whatzu takes the first suit below 3. If no pair is suited, it keeps
                    // copy[0]/9.
                    for (a = 0; a < copy.length/2; a++) {
                        if (copy[a*2]/9 < 3) {
                            whatzu = copy[a*2]/9;
                            break;
                        }
                    }
                    for (a = 0; a < copy.length/2; a++) {
                        // Every pair in that suit or jihai gives yaku[4] (+3). This step is
                        // skipped once yaku[0] is set.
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
             * Assumes exactly four sets in mentu. The a == 3 tests below mean the last set was
             * reached with no break.
             */
            private final int fanMentu() {
                int fan = 0;
                int a;
                int b;
                int k;
                // Rebuilds the sorted copy, which earlier checks may have changed.
                copyAndRipai();

                // mentu[][1] below 2 marks a sequence, 2 and above a triplet or quad
                if (!yaotyuhai(atama)) {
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

                if (matistyle[0]) {
                    if (!naki) {
                        // atama must not be 27-29, kaze or bakaze. All four sets must be type 0.
                        if (!(26 < atama && atama < 30) && atama != kaze && atama != bakaze) {
                            for (a = 0; a < mentu.length; a++) {
                                if (mentu[a][1] != 0) {
                                    break;
                                }
                                if (a == 3) {
                                    yaku[15] = true;
                                    fan++;
                                    // On a win that is not ron, the hu is fixed at 20.
                                    if (!ron) {
                                        final_hu = 20;
                                    }
                                }
                            }
                        }
                    }
                }

                if (!naki) {
                    // Only compares sets 0 with 1 and 2 with 3, so it relies on equal sets being
                    // adjacent in mentu.
                    if (mentu[0][0] == mentu[1][0] && mentu[2][0] == mentu[3][0]) {
                        if (mentu[0][1] == 0 && mentu[1][1] == 0 && mentu[2][1] == 0 && mentu[3][1] == 0) {
                            yaku[3] = true;
                            fan += 4;
                        }
                    }
                }

                if (!naki) {
                    // Skipped when yaku[3] holds, so the +4 and the +1 for yaku[17] never stack.
                    if (!yaku[3]) {
                        for (a = 0; a < mentu.length-1; a++) {
                            for (k = a + 1; k < mentu.length; k++) {
                                if (mentu[a][0] == mentu[k][0]) {
                                    if (mentu[a][1] == 0 && mentu[k][1] == 0) {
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
                    if (26 < mentu[a][0] && mentu[a][0] < 30 || mentu[a][0] == kaze || mentu[a][0] == bakaze) {
                        yaku[21] = true;
                        fan++;
                        yakuhaisu++;
                        // When kaze equals bakaze, a set of that tile counts twice. For example,
                        // kaze = bakaze = 30 with a 30 set adds 2 fan and yakuhaisu 2.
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
                // Uses the same ron adjustment as in yakumanCheck. Exactly three gives yaku[13].
                if (ron && matistyle[1]) {
                    ankousu--;
                }
                if (ankousu == 3) {
                    yaku[13] = true;
                    fan += 2;
                }

                for (a = 0; a < mentu.length; a++) {
                    // Heads x, x+9 and x+18 (one in each suit). All three type < 2 gives yaku[10]
                    // (2 fan closed, 1 after naki). All three type > 1 gives yaku[11] (+2).
                    if (mentu[a][0] < 9) {
                        for (b = 0; b < mentu.length; b++) {
                            if (mentu[b][0] == mentu[a][0]+9) {
                                for (k = 0; k < mentu.length; k++) {
                                    if (mentu[k][0] == mentu[a][0]+18) {
                                        if (mentu[a][1] < 2 && mentu[b][1] < 2 && mentu[k][1] < 2) {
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

                for (a = 0; a < mentu.length; a++) {
                    // Three runs in one suit at offsets 0, 3 and 6, e.g. heads 9, 12 and 15.
                    if (mentu[a][0]%9 == 0 && mentu[a][1] < 2) {
                        for (b = 0; b < mentu.length; b++) {
                            if (mentu[b][0] == mentu[a][0]+3 && mentu[b][1] < 2) {
                                for (k = 0; k < mentu.length; k++) {
                                    if (mentu[k][0] == mentu[a][0]+6 && mentu[k][1] < 2) {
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

                int kantusu = 0;
                for (a = 0; a < mentu.length; a++) {
                    // Types 4 and 5 both satisfy > 3.
                    if (mentu[a][1] > 3) {
                        kantusu++;
                    }
                }
                if (kantusu == 3) {
                    yaku[14] = true;
                    fan += 2;
                }

                for (a = 0; a < mentu.length; a++) {
                    // All sets are type >= 2 on yaotyuhai tiles with a yaotyuhai atama. yaku[2]
                    // then blocks yaku[5] and yaku[8].
                    if (yaotyuhai(mentu[a][0]) && mentu[a][1] >= 2) {
                        if (a == mentu.length-1 && yaotyuhai(atama)) {
                            yaku[2] = true;
                            fan += 3;
                        }
                    } else {
                        break;
                    }
                }

                if (!yaku[2]) {
                    for (a = 0; a < mentu.length; a++) {
                        if (itikyuhai(mentu[a][0]) || mentu[a][1] <= 1) {
                            // A run passes only if its head is at suit offset 0 or 6, so it
                            // touches the first or last tile of the suit. A triplet passes if its
                            // head passes the first test.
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

                if (!yaku[5] && !yaku[2]) {
                    for (a = 0; a < mentu.length; a++) {
                        if (yaotyuhai(mentu[a][0]) || mentu[a][1] <= 1) {
                            // Same shape as above but tested with yaotyuhai. Runs only when
                            // neither yaku[5] nor yaku[2] is set.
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

                // Every set in atama's group gives yaku[0] (6 fan closed, 5 after naki).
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

                if (!yaku[0]) {
                    whatzu = atama/9;
                    // With a jihai atama, the suit is taken from the first suited set. If there is
                    // none, whatzu stays 3.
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

                int sangensu = 0;
                for (a = 0; a < mentu.length; a++) {
                    if (26 < mentu[a][0] && mentu[a][0] < 30) {
                        sangensu++;
                    }
                }
                // Needs two sets from 27-29 and atama in that range. Three such sets is yakuman[6]
                // instead.
                if (sangensu == 2 && 26 < atama && atama < 30) {
                    yaku[1] = true;
                    fan += 2;
                }
                return fan;
            }
        }
    }
}
