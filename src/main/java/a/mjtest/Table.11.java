package a.mjtest;

final class Table extends Thread {
    private boolean haipai; //配牌流局
    private boolean stopRunning;

    boolean[] yaotyuhai;

    private int bakaze;

    final class Player {
        private boolean naki;// 鳴いたかどうか
        private int kaze; // 自風
        private int nakiKaisu;
        private boolean tenpai; //聴牌フラグ
        private int[] copy = new int[14];
        private int[] tehai = new int[14];
        private int[][] nakiMentu;

        private final class Agari {
            private boolean kokusiAgari; //国士無双和了
            private boolean kokusiNerai;
            private boolean titoiAgari; // 七対和了
            private boolean titoiNerai;
            private boolean tehai12346789; // 12346789手牌判別
            private boolean tenpai; //聴牌フラグ
            private boolean kyusyukyuhai;
            /**
             * [　0　]：面子に入る牌　<br>
             * [　1　]：0-順子　2-暗刻　3-明刻　4-暗槓　5-明槓
             */
            private int[][] mentu;
            private int mentuNumber;
            private int MaxMentuNumber;
            private int[] kiruhai;

            private boolean ron; // 他家からロンってたら
            private int atama; // 頭の牌
            private int atari; // 和了牌
            /**
             * [　0　]：両面待ち　<br>
             * [　1　]：双ポン待ち<br>
             * [　2　]：嵌張待ち<br>
             * [　3　]：辺張待ち<br>
             * [　4　]：単騎待ち
             */
            private boolean[] matistyle;
            private int final_kihonten;
            private int final_hu;
            private int final_fan;

            private int[] copy_2; // 12346789手牌判別用

            private boolean yakuAri; // 和了役ありか
            private boolean[] final_yaku = new boolean[26];
            private int dorasu;
            private int yakuhaisu;
            private int yakumansu;

            private boolean[] yakuman = new boolean[16];

            private boolean[] yaku = new boolean[26];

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
                // The last live tile is read as the winning tile. Each call removes three tiles
                // from the hand, so with one call it is tehai[10] and with none tehai[13].
                atari = tehai[tehai.length - 1 - nakiKaisu * 3];
                this.ron = ron;
                dorasu = yakuhaisu = yakumansu = 0;
                kokusiAgari = titoiAgari = tenpai = kokusiNerai = titoiNerai = kyusyukyuhai = false;

                MaxMentuNumber = 0;
                // 100 means none. It is above any index or tile, so the first real candidate
                // always replaces it.
                kiruhai[0] = kiruhai[1] = 100;
                yakuAri = false;
                tehai12346789 = false;
                copyAndRipai();
                // Called melds fill slots 0 to nakiKaisu-1. Every pass appends from nakiKaisu, so
                // these slots are reloaded first.
                for (int i = 0; i < mentu.length; i++) {
                    mentu[i][0] = nakiMentu[i][0];
                    mentu[i][1] = nakiMentu[i][1];
                }
                mentuNumber = nakiKaisu;

                if (nakiKaisu == 0) { // 国士無双確認
                    // Keep one tile of each kind, so yaotyusu counts distinct terminal and honor
                    // kinds, not tiles.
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

                    // More than eight kinds on the first draw allows the nine-kinds abortive draw.
                    if (yaotyusu > 8 && haipai) kyusyukyuhai = true;

                    if (yaotyusu > 7) kokusiNerai = true;
                    // Twelve kinds plus at most one other tile, or thirteen kinds plus one other
                    // tile, is one step from thirteen orphans. Thirteen kinds with nothing left
                    // means the fourteenth tile was a duplicate, which is a win.
                    if ((yaotyusu == 12 && copy[1] == 34) || (yaotyusu == 13 && copy[0] != 34))
                        tenpai = true;
                    if (yaotyusu == 13 && copy[0] == 34) {
                        kokusiAgari = true;
                        kariKeisan();
                    }
                    copyAndRipai();
                }
                if (nakiKaisu == 0 && titoituCheck()) {
                    // 七対子確認
                    for (int i = 0; i < copy.length - 1; i++) {
                        if (copy[i] == copy[i + 1]) {
                            copy[i] = copy[i + 1] = 34;
                        }
                    }
                    ripai(copy);
                    // Pairs are marked 34. A 34 at copy[4] means at most four singles, so at least
                    // five pairs. At copy[2] it means six pairs, which is tenpai, and at copy[0]
                    // it means seven pairs, which is a win.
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
                // Greedy extraction depends on order. The passes try every pair candidate and then
                // sequences before triplets, triplets before sequences, no pair, and sequences
                // searched from the right. Any decomposition one order misses, another may find.
                for (int i = 0; i < copy.length - 1; i++) {
                    if (jantou(i)) {
                        mentuNumber = nakiKaisu;
                        // Each loop also stops when stopRunning is set, leaving the result
                        // partial.
                        while (!stopRunning && juntu()) { // 順子集まり
                            mentuNumber++;
                        }
                        while (!stopRunning && koutu()) { // 刻子集まり
                            mentuNumber++;
                        }
                        // Every tile was used by the pair and melds, so this is a standard-form
                        // win. titoiAgari is cleared so kariKeisan scores this reading. A
                        // seven-pairs score found earlier survives only if it is higher.
                        if (copy[0] == 34) {
                            titoiAgari = false;
                            kariKeisan();
                        }
                        sutehaiKettei();
                        while (!stopRunning && tatu()) {
                        } // 塔子集め
                        // A pair plus three melds with at most one tile left after taking partial
                        // shapes leaves one partial shape and one discard, which is tenpai.
                        if (mentuNumber == 3 && copy[1] == 34) {
                            titoiNerai = false;
                            tenpai = true;
                        }
                        sutehaiKettei();
                        copyAndRipai();
                    }
                }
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
                mentuNumber = nakiKaisu;
                while (!stopRunning && juntu()) // 順子集まり
                    mentuNumber++;
                while (!stopRunning && koutu()) { // 刻子集まり
                    mentuNumber++;
                }
                // Four melds and no pair leave two tiles: a single-wait tile and the discard.
                if (mentuNumber == 4) {
                    titoiNerai = false;
                    tenpai = true;
                }
                sutehaiKettei();
                while (!stopRunning && tatu()) {
                } // 塔子集め
                sutehaiKettei();
                copyAndRipai();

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
                // A greedy left-to-right reading splits 1234 6789 as 123, 678 and two loose tiles.
                // This search instead pulls 123 and 789 out as two sequences and leaves 4 and 6 as
                // a gap wait on 5. It needs eight tiles from a 1 onward, so i stops 7 short of the
                // end. It gives up if the 5 is present or any other number is missing.
                for (int i = 0; i < copy.length - 7; i++) {
                    if ((copy[i] % 9) == 0 && copy[i] < 27) {
                        ichi = copy[i];
                        copy[i] = 34;
                        for (int j = 1; j < 9; j++) {
                            int k = i + 1;
                            while (k < copy.length && copy[k] != (ichi + j))
                                k++;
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
                        if (!tehai12346789)
                            copyAndRipai();
                        else
                            i = copy.length;
                    }
                }
                // Swap the reduced copy into tehai so every copyAndRipai inside the loop below
                // restarts with the eight 1234-6789 tiles already marked 34. The original hand
                // sits in copy_2, which must hold at least tehai.length tiles, and is put back
                // after the loop.
                if (tehai12346789) {
                    for (int i = 0; i < tehai.length; i++) {
                        copy_2[i] = tehai[i];
                        tehai[i] = copy[i];
                    }
                    ripai(copy);
                    for (int i = 0; i < copy.length - 1; i++) {
                        if (jantou(i)) {
                            mentuNumber = nakiKaisu;
                            // The two fixed sequences start at ichi and ichi+6. For example ichi =
                            // 9 gives sequences starting at 9 and 15, which are 123 and 789 of the
                            // second suit.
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
                    for (int i = 0; i < tehai.length; i++) {
                        tehai[i] = copy_2[i];
                    }
                }
                // For thirteen orphans a duplicated kind is the first discard choice. Any
                // non-terminal, non-honor tile overrides it.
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
                    for (int i = copy.length - 1; i > 0; i--, i--) {
                        if (copy[i] != copy[i - 1]) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                    // For seven pairs a third copy of a kind can never join a pair, so it
                    // overrides the unpaired-tile choice.
                    for (int i = 0; i < copy.length - 2; i++) {
                        if (copy[i] == copy[i + 1] && copy[i] == copy[i + 2]) {
                            kiruhai[1] = copy[i];
                            break;
                        }
                    }
                }
                // Turn the chosen tile into its first index in tehai. If the tile is not there,
                // kiruhai[0] keeps its copy index.
                for (int i = 0; i < tehai.length; i++) {
                    if (tehai[i] == kiruhai[1]) {
                        kiruhai[0] = i;
                        break;
                    }
                }
                if (final_kihonten > 0) {
                    yakuAri = true;
                } else {
                    yakuAri = false;
                }
            }

            private final boolean titoituCheck() { // 枚数チェック
                boolean flag = true;
                copyAndRipai();
                // Seven pairs needs seven distinct kinds. A quad, or two triplets, rules it out,
                // while one triplet only adds a discard.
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
                return flag;
            }
            private final void sutehaiKettei() {
                int i;
                // kiruhai[0] holds a copy index and kiruhai[1] a tile. A strictly better meld
                // count resets the choice. On a tie the lowest index of the last unused tile wins.
                // Running this again after tatu makes the isolated tile win, because removing
                // partial shapes moves the last unused tile to a lower index.
                if (mentuNumber > MaxMentuNumber) {
                    kiruhai[0] = 100;
                }
                if (mentuNumber >= MaxMentuNumber) {
                    MaxMentuNumber = mentuNumber;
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

            private final boolean jantou(int i) {
                if (copy[i] == copy[i + 1] && copy[i] != 34) {
                    // atama keeps the pair from the last successful call, so it tracks the current
                    // pass.
                    atama = copy[i];
                    copy[i] = copy[i + 1] = 34; // 34 は使用済みの印
                    ripai(copy);
                    return true;
                }
                return false;
            }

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
            private final boolean juntu() {
                for (int i = 0; i < copy.length - 2; i++) {
                    if (canStartJuntu(copy[i])) {
                        // Skip duplicates to reach the next distinct number, marking one tile of
                        // each. Stop once the scan reaches the end, since two more tiles cannot
                        // fit.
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

            private final boolean juntuRight() {
                for (int i = copy.length - 1; i >= 2; i--) {
                    if (canEndJuntu(copy[i])) {
                        // This mirrors juntu, building the sequence downward from the highest tile
                        // that can end one.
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

            private final boolean tatu() {
                for (int i = 0; i < copy.length - 1; i++) {
                    // Partial shapes, in order: two consecutive tiles from 2 to 7, a gap of two
                    // ending at 9 or lower, any pair, and the 12 or 89 edge shapes. The modulo and
                    // bound checks keep both tiles in one suit and exclude honors.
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

            private final void kariKeisan() {
                copyAndRipai();
                matihantei(); // 和了牌のときに有利になる待ちを出す
                dorasu = 0;
                doraCount();
                yakumansu = 0;
                yakumanCheck();
                int kihonten, i, hu, fan;

                // Yakuman overwrites the result at 8000 basic points per yakuman without comparing
                // to an earlier result.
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
                    // Dora alone is not a yaku. With no fan the reading scores 0 and never
                    // replaces a better one.
                    if (fan > 0) {
                        kihonten = kihontenKeisan(hu, fan + dorasu);
                    }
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

            private final void matihantei() { // 待ち牌が3つ以上含まれる場合は待ちの判別ができない
                for (int i = 0; i < mentu.length; i++) {
                    if (mentu[i][1] == 2) { // 刻子検索
                        if (mentu[i][0] == atari) {
                            matistyle[1] = true;
                        }
                    } else if (mentu[i][1] == 0) { // 順子検索
                        // A sequence starting at atari with atari%9 == 6 is 789 won on 7, and
                        // starting two below atari with atari%9 == 2 is 123 won on 3. Both count
                        // as edge waits. Several flags can be set when the hand reads more than
                        // one way.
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
                if (atama == atari) {
                    matistyle[4] = true;
                }
            }

            private final int huKeisan() {
                int hu, i;
                hu = 20; // 基本符
                // For example, a closed ron on a gap wait with no scoring pair or melds gives
                // 20+10+2 = 32 before kiriage.
                if (!naki && ron) {
                    hu += 10;
                } // 鳴かずにロンは10符
                if (!ron) {
                    hu += 2;
                } // ツモ符
                if (26 < atama && atama < 30) {
                    hu += 2;
                } // 役牌雀頭
                if (atama == kaze) {
                    hu += 2;
                } // 自風雀頭
                if (atama == bakaze) {
                    hu += 2;
                } // 場風雀頭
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
                // Any two-sided or double-pair reading suppresses the 2 fu, even when a closed,
                // edge or single reading also fits.
                if (!matistyle[0] && !matistyle[1]) {
                    hu += 2; // 両面・双ポン待ち以外2符
                }
                // An open hand that would stay at 20 fu is raised to 30.
                if (naki && hu == 20) {
                    hu = 30; // 鳴喰い平和ツモの処理
                }
                return kiriage(hu, 1);
            }

        }

    }
}
