package a.mjtest;

final class Table extends Thread {
	private boolean cpunaki = false;
	private boolean mannaki = true;

	private Player[] player;

	private boolean[] tempMatiArray;

	private String[] strButton;

	private String message;

	private int tumoBan;

	private boolean enter;
	private boolean navi;
	private boolean canClickEnter;
	private boolean tumogiri;
	private boolean rinsyan;
	private boolean haiteihotei;
	private boolean canriti;

	private int tumohai;
	private int sutehai;
	private int tumoTimes;
	private int haitei;

	private int kanPattern;
	private int kankaisu;

	private boolean server;
	private boolean client;

	final class Player {
		private boolean you;
		private boolean naki;
		private boolean tenpai;
		private boolean riti;
		private boolean huriten;
		private boolean doubleriti;
		private boolean ippatu;

		private int tensu = 25000;
		private int[] copy = new int[14];
		private int[] tehai = new int[14];
		private boolean[] matiArray;

		private int subscript;
		private int otherSelect;
		private int dahaiSelect;

		private int nakiKaisu;
		private long answerTime;
		private boolean kyouda;

		private Agari agari;

		private final class TumoThinkThread extends Thread {
			@Override
			public final void run() {
				boolean can_Tumo = false;
				boolean can_Riti = false;
				boolean can_Tumo_Kan = false;
				boolean can_Kyusyu = false;

				// Resets kanPattern and sets otherSelect to 4 before this draw's checks.
				kanPattern = 0;
				otherSelect = 4;
				agari.reuse(false);

				// A winning draw counts only with a yaku, except for the human player with navi
				// off.
				if (matiArray[tumohai] && (agari.yakuAri || !navi && you && !agari.yakuAri)) {
					can_Tumo = true;
				}
				kanPattern = kanArray();
				if (kanPattern > 0 && !haiteihotei && kankaisu != 4) {
					boolean ritiAnkan = true;
					if (riti) {
						// 立直中の暗槓は待ち牌が変わらない場合のみ許可する
						for (int i = 0; i < copy.length; i++) {
							copy[i] = tehai[i];
						}
						ripai(copy);
						for (int i = 0; i < copy.length; i++) {
							if (copy[i] == tumohai) {
								copy[i] = 34;
							}
						}

						matihaiCheck(tempMatiArray, tehai);

						for (int i = 0; i < tempMatiArray.length; i++) {
							if (tempMatiArray[i] != matiArray[i]) {
								ritiAnkan = false;
								break;
							}
						}
					}
					if (ritiAnkan) {
						can_Tumo_Kan = true;
					}
				}
				if (agari.kyusyukyuhai) can_Kyusyu = true;

				// Riichi also needs at least 1000 points and tumoTimes below haitei - 3, so at
				// least four draws must remain.
				if (agari.tenpai && !naki && !riti && tumoTimes < haitei - 3 && tensu >= 1000) {
					can_Riti = true;
				}

				// Riichi furiten is kept across draws, while other furiten lasts only until the
				// player's next draw.
				if (!riti) {
					huriten = false;
				}
				if (!agari.tenpai) {
					tenpai = false;
				}

				if (you) {
					for (int k = 0; k < strButton.length; k++) {
						strButton[k] = "";
					}

					if (can_Tumo) {
						strButton[0] = "ツモ";
					}
					if (can_Tumo_Kan) {
						strButton[2] = "カン";
					}
					if (can_Kyusyu) {
						strButton[3] = "九種¥n九牌";
					}
					if (can_Riti && navi) {
						strButton[1] = "リーチ";
					}

					showChoiceButton();

					if (!riti) {
						tumogiri = false;
						kyouda = false;

						firstFocusDahai();

						canriti = true;
						enter = false;

						dahaiSelect = selectDahai();

						hideAllChoiceButton();
						canriti = false;

						// Riichi was chosen during the first selection, so the discard is picked
						// again after processRiti.
						if (otherSelect == 1) {
							processRiti();
							// The riichi declaration is sent to the other side only in network
							// play.
							if (server || client) {
								message = "16_";
								message = message + tumoBan + "_";
								write(message.getBytes());
							}
							// Resetting to 4 keeps the second selection from declaring riichi
							// again.
							otherSelect = 4;
							enter = false;
							dahaiSelect = selectDahai();
						}

						clearTextView1112();
						hideAllChoiceButton();
					} else if (riti && (can_Tumo || can_Tumo_Kan)) {
						canClickEnter = false;
						enter = false;

						dahaiSelect = selectDahai();

						canClickEnter = true;
						clearTextView1112();
						hideAllChoiceButton();

						// In riichi the discard is always the last slot in use, so the choice made
						// by selectDahai above is overridden.
						dahaiSelect = tehai.length - nakiKaisu * 3 - 1;
					} else {
						dahaiSelect = tehai.length - nakiKaisu * 3 - 1;
					}
				} else {
					if (can_Tumo) {
						otherSelect = 0;
					} else if (can_Tumo_Kan) {
						otherSelect = 2;
					} else if (can_Riti && !agari.kokusiNerai) {
						otherSelect = 1;
					}

					// A value of 100 in kiruhai[0] makes the CPU discard slot 0 instead of the
					// suggested tile.
					if (agari.kiruhai[0] == 100) {
						dahaiSelect = 0;
					} else if (!riti) {
						if (otherSelect == 1) {
							processRiti();
							if (server || client) {
								message = "16_";
								message = message + tumoBan + "_";
								write(message.getBytes());
							}
							otherSelect = 4;
						}

						dahaiSelect = agari.kiruhai[0];

					} else if (riti) {
						dahaiSelect = tehai.length - nakiKaisu*3 - 1;
					}
				}
				sutehai = tehai[dahaiSelect];
			}
		}

		private final class TedasiThread extends Thread {
			@Override
			public final void run() {
				waiter(400);
				showTehaiImageView();
			}
		}

		private final class QuestionThread extends Thread {
			private boolean kamicha;

			QuestionThread(boolean kamicha) {
				this.kamicha = kamicha;
			}

			@Override
			public final void run() {
				boolean can_Ron = false;
				boolean can_Ti = false;
				boolean can_Minkan = false;
				boolean can_Pon = false;
				tehai[tehai.length - nakiKaisu * 3 - 1] = sutehai;

				agari.reuse(true);

				// Ron despite furiten is offered only to the human player with navi off in a local
				// game. Without yaku, it is offered only to the human player with navi off.
				if (tenpai && matiArray[sutehai]
						&& (!huriten || !navi && you && huriten && !server && !client)
						&& (agari.yakuAri || !navi && you && !agari.yakuAri)) {
					can_Ron = true;
				}

				if (!rinsyan) {
					if (!riti && !haiteihotei && kankaisu != 4 && daiminkanFrag()) {
						can_Minkan = true;
					}
					if (!riti && !haiteihotei && ponFrag()) {
						can_Pon = true;
					}
					/* 上家由来の牌のみチーが可能 */
					if (kamicha && sutehai < 27 && !riti && !haiteihotei) {
						int tiPattern = tiArray();
						if (tiPattern > 0) {
							can_Ti = true;
						}
					}
				}

				// The default answer time is 10000 ms, a CPU answers in 2000 ms, and a human's
				// time is measured.
				answerTime = 10000L;

				otherSelect = 4;
				if (!you) {
					if (can_Ron) {
						otherSelect = 0;
					} else if (cpunaki) {
						if (can_Minkan) {
							otherSelect = 1;
						} else if (can_Pon) {
							otherSelect = 2;
						} else if (can_Ti) {
							otherSelect = 3;
						}
					}
					answerTime = 2000;
				} else {
					if (can_Ron || (can_Minkan || can_Pon || can_Ti) && mannaki) {
						player[tumoBan].setThinkColor();

						for (int k = 0; k < strButton.length; k++) {
							strButton[k] = "";
						}
						if (can_Ron) {
							strButton[0] = "ロン";
						} else if (mannaki) {
							if (can_Minkan) {
								strButton[1] = "カン";
							}
							if (can_Pon) {
								strButton[2] = "ポン";
							}
							if (can_Ti) {
								strButton[3] = "チー";
							}
						}

						showChoiceButton();

						otherSelect = 4;
						canClickEnter = false;

						long start = System.currentTimeMillis();
						enter = false;

						selectWhatSayRonEtc();

						long stop = System.currentTimeMillis();

						canClickEnter = true;
						clearTextView1112();
						hideAllChoiceButton();

						// The think colour is reset only on a pass, because a call keeps the turn
						// highlight.
						if (otherSelect == 4) {
							player[tumoBan].setUndoColor();
						}

						answerTime = stop - start;
					}
				}
				// Passing on a ron that was available sets furiten, which only a new draw clears
				// when not in riichi.
				if (can_Ron && otherSelect != 0) {
					huriten = true;
				}

				tehai[tehai.length - nakiKaisu * 3 - 1] = 34;

				// Only a client sends its answer, as 14_subscript_otherSelect_answerTime_.
				if (client) {
					message = "14_";
					message = message + subscript + "_";
					message = message + otherSelect + "_";
					message = message + answerTime + "_";
					write(message.getBytes());
				}
			}
		}

		private final class Agari {
			private boolean ron;
			private boolean[] yaku = new boolean[26];

			/**
			 * The case numbers match the indices of yaku, and any other number falls to the
			 * default name.
			 */
			private final String yakumei(int n) {
				switch (n) {
				case 0:
					return "清一色";
				case 1:
					return "小三元";
				case 2:
					return "混老頭";
				case 3:
					return "二盃口";
				case 4:
					return "混一色";
				case 5:
					return "純全帯公九";
				case 6:
					return "ダブル立直";
				case 7:
					return "七対子";
				case 8:
					return "混全帯公九";
				case 9:
					return "一気通貫";
				case 10:
					return "三色同順";
				case 11:
					return "三色同刻";
				case 12:
					return "対々和";
				case 13:
					return "三暗刻";
				case 14:
					return "三槓子";
				case 15:
					return "平和";
				case 16:
					return "断公九";
				case 17:
					return "一盃口";
				case 18:
					return "立直";
				case 19:
					return "一発";
				case 20:
					return "門前清自摸和";
				case 21:
					return "役牌";
				case 22:
					return "海底摸月";
				case 23:
					return "河底撈魚";
				case 24:
					return "嶺上開花";
				case 25:
					return "槍槓";
				default:
					return "チョンボ";
				}
			}

			private final String yakumanmei(int n) {
				switch (n) {
				case 0:
					return "四暗刻";
				case 1:
					return "四槓子";
				case 2:
					return "国士無双";
				case 3:
					return "小四喜";
				case 4:
					return "大四喜";
				case 5:
					return "字一色";
				case 6:
					return "大三元";
				case 7:
					return "九蓮宝燈";
				case 8:
					return "天和";
				case 9:
					return "地和";
				case 10:
					return "緑一色";
				case 11:
					return "清老頭";
				case 12:
					return "八連荘";
				case 13:
					return "四暗刻単騎";
				case 14:
					return "国士無双十三面待ち";
				case 15:
					return "純正九蓮宝燈";
				default:
					return "エラー";
				}
			}

			/**
			 * Adds the situational yaku that do not depend on the shape of the hand, and marks
			 * each one in yaku.
			 */
			private final int fanKyotu() {
				int fan = 0;

				if (!naki && !ron) {
					yaku[20] = true;
					fan++;
				}
				if (ippatu) {
					yaku[19] = true;
					fan++;
				}
				if (rinsyan && !ron) {
					yaku[24] = true;
					fan++;
				}
				// A ron during rinsyan scores yaku 25, and a draw scores yaku 24.
				if (rinsyan && ron) {
					yaku[25] = true;
					fan++;
				}
				if (haiteihotei) {
					if (ron) {
						yaku[23] = true;
					} else {
						yaku[22] = true;
					}
					fan++;
				}
				if (doubleriti) {
					yaku[6] = true;
					fan += 2;
				}
				// Double riichi already scores 2 fan, so plain riichi is not added on top of it.
				if (riti && !yaku[6]) {
					yaku[18] = true;
					fan++;
				}

				return fan;
			}
		}// Agari
	}// Player
}
