package a.mjtest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

	/**
	 * View changes are made only inside handler.post runnables, so they run on the handler's
	 * thread and not on this one.
	 */
	final class Table extends Thread {
		private Bitmap[] haiBmp;
		
		private int sutehai;
		private boolean openmode = false;

		private int MY_TEHAI_HEIGHT;
		private int CPU_TEHAI_HEIGHT;
		private int MY_NAKI_HEIGHT;
		private int CPU_NAKI_HEIGHT;
		private int MY_KAWA_HEIGHT;
		private int CPU_KAWA_HEIGHT;
		
		private Matrix myNakiMatrix;
		private Matrix cpuNakiMatrix;
		private Matrix cpuNakiYokoMatrix;
		private Matrix myNakiYokoMatrix;

		private Matrix myKawaMatrix;
		
		private LinearLayout.LayoutParams layoutParamsMyTehai;
		private LinearLayout.LayoutParams layoutParamsMyNaki;
		private LinearLayout.LayoutParams layoutParamsMyNakiYoko;
		private LinearLayout.LayoutParams layoutParamsMyKawa;
		private LinearLayout.LayoutParams layoutParamsMyKawaYoko;
		private LinearLayout.LayoutParams layoutParamsCpuTehai;
		private LinearLayout.LayoutParams layoutParamsCpuNaki;
		private LinearLayout.LayoutParams layoutParamsCpuNakiYoko;
		private LinearLayout.LayoutParams layoutParamsCpuKawa;
		private LinearLayout.LayoutParams layoutParamsCpuKawaYoko;

		private Handler handler;
		
		//各家
		final class Player {
			/**
			 * Fourteen slots. The last nakiKaisu*3 of them hold called tiles.
			 */
			private int[] tehai = new int[14];
			private int[] kawa = new int[30];
			
			private ImageView[] tehaiImageView;
			private ImageView[][] nakiImageView;
			private ImageView[] kawaImageView;

			//捨て牌演出用クラス
			private final class TedasiThread extends Thread {
				/**
				 * Pauses through waiter(400) on its own thread and then redraws, so the caller is
				 * not held up.
				 */
				public final void run() {
					waiter(400);
					showTehaiImageView();
				}
			}
			
			private boolean you;

			private int dahaiKaisu = 0;
			
			private boolean ippatu;
			private boolean kyouda;
			private boolean riti;
			
			private int nakiKaisu;
			private int[][] nakiOutput;
			
			private final void atariColor() {
				handler.post(new Runnable() {
					public final void run() {
						// Always acts on the newest discard, so dahaiKaisu must be at least 1. The
						// index is read when the runnable runs, so an extra discard before then
						// colors a different view.
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(127, 255, 0, 0), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			private final void setThinkColor() {
				handler.post(new Runnable() {
					public final void run() {
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(127, 0, 0, 255), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			private final void setUndoColor() {
				handler.post(new Runnable() {
					public final void run() {
						// A fully transparent color with SRC_ATOP removes the red or blue tint set
						// above.
						kawaImageView[dahaiKaisu-1].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					}
				});
			}
			
			private final void clearTehaiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<tehaiImageView.length; i++) {
								tehaiImageView[i].setImageBitmap(null);
								tehaiImageView[i].setLayoutParams(layoutParamsMyTehai);
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<tehaiImageView.length; i++) {
								tehaiImageView[i].setImageBitmap(null);
								tehaiImageView[i].setLayoutParams(layoutParamsCpuTehai);
							}
						}
					});
				}
			}
			
			private final void showTehaiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							int i;
							
							for (i=0; i<tehai.length; i++) tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
							// The last nakiKaisu*3 slots of tehai stand for called tiles, which
							// are drawn by showNakiImageView. Their hand views are collapsed to
							// zero width. Example: with 14 slots and nakiKaisu 2, slots 8..13 are
							// collapsed.
							for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_TEHAI_HEIGHT));
						}
					});
				} else {
					if (openmode) {
						handler.post(new Runnable() {
							public final void run() {
								int i;
								
								for (i=0; i<tehai.length; i++) tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
								for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_TEHAI_HEIGHT));
							}
						});
					} else {
						handler.post(new Runnable() {
							public final void run() {
								int i;

								// In closed mode every concealed slot is drawn with haiBmp[35],
								// except the last concealed slot, which is handled separately
								// below. Example: nakiKaisu 0 fills slots 0..12 this way and
								// handles slot 13 apart.
								for (i=0; i<tehai.length-nakiKaisu*3-1; i++) tehaiImageView[i].setImageBitmap(haiBmp[35]);
								// A 34 in the last concealed slot means no tile is there, so that
								// image is cleared. Otherwise its normal layout is restored,
								// because an earlier pass may have collapsed it.
								if (tehai[tehai.length-nakiKaisu*3-1] == 34) {
									tehaiImageView[tehai.length-nakiKaisu*3-1].setImageBitmap(null);
								} else {
									tehaiImageView[tehai.length-nakiKaisu*3-1].setLayoutParams(layoutParamsCpuTehai);
									tehaiImageView[tehai.length-nakiKaisu*3-1].setImageBitmap(haiBmp[35]);
								}
								for (i=tehai.length-nakiKaisu*3; i<tehai.length; i++) {
									tehaiImageView[i].setImageBitmap(haiBmp[tehai[i]]);
									tehaiImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_TEHAI_HEIGHT));
								}
							}
						});
					}
				}

				showNakiImageView();
			}
			
			private final void showTedasiTehaiImageView() {
				boolean tedasi = false;
				int i;
				
				// This scan runs before the matching slot is overwritten below, and stops one
				// short of the last concealed slot. So tedasi is true only when the discard
				// matches a tile other than the last concealed one, and never during riti unless
				// ippatu is set. Example: nakiKaisu 1 scans slots 0..9, leaving slot 10 out.
				for (i=0; i<tehai.length-nakiKaisu*3-2; i++) {
					if (tehai[i] == sutehai && (!riti || ippatu)) {
						tedasi = true;
						break;
					}
				}
				// Only the first slot equal to sutehai is set to 34. The closed view treats 34 as
				// an empty slot, and ripai then reorders the hand.
				for (i=0; i<tehai.length; i++) {
					if (tehai[i] == sutehai) {
						tehai[i] = 34;
						break;
					}
				}
				
				if (openmode) {
					showTehaiImageView();
				} else {
					if (you) {
						showTehaiImageView();
					} else {
						if (tedasi) {
							handler.post(new Runnable() {
								public final void run() {
									// For a hidden opponent, a tedasi discard blanks the middle
									// concealed image instead of redrawing the hand. Example:
									// nakiKaisu 0 gives (14-0-1)/2 = 6.
									tehaiImageView[(tehai.length-nakiKaisu*3-1)/2].setImageBitmap(null);
								}
							});
						} else {
							showTehaiImageView();
						}
					}
				}
				
				//理牌～演出
				ripai(tehai);
				// ripai runs before the thread starts, so the delayed redraw reads the reordered
				// tehai. The runnables read the tehai field when they run, not when they are
				// posted.
				Thread t = new TedasiThread(); t.start();
			}
			
			private final void showNakiImageView() {
				handler.post(new Runnable() {
					public final void run() {
						int i, j;
						
						for (i=0; i<nakiKaisu; i++) {
							//セットアップ
							if (nakiOutput[i][1] < 10) {
								if (you) {
									for (j=0; j<nakiImageView[i].length-1; j++) nakiImageView[i][j].setLayoutParams(layoutParamsMyNaki);
									// Only codes 6 to 9 use a fourth view, so only they get its
									// layout reset here. Codes 10 to 12 get their layouts from
									// setNakiYoko alone.
									if (nakiOutput[i][1] > 5) nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
								} else {
									for (j=0; j<nakiImageView[i].length-1; j++) nakiImageView[i][j].setLayoutParams(layoutParamsCpuNaki);
									if (nakiOutput[i][1] > 5) nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
								}
							}
						
						
							//ナキ時描画
							if (nakiOutput[i][1] == 0) {  //チー系
								// The tile in view 0 is the one setNakiYoko turns sideways. Code 0
								// draws base+2, base, base+1. Code 1 draws base+1, base, base+2.
								// Code 2 draws base, base+1, base+2. Example: base 3 with code 0
								// shows 5, 3, 4.
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
								nakiImageView[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								nakiImageView[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
							} else if (nakiOutput[i][1] == 1) {
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]+1]);
								nakiImageView[i][1].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								nakiImageView[i][2].setImageBitmap(haiBmp[nakiOutput[i][0]+2]);
							} else if (nakiOutput[i][1] == 2) {
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<3; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]+j]);
							} else if (nakiOutput[i][1] < 6) {  //ポン系
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<3; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							} else if (nakiOutput[i][1] == 6) {
								setNakiYoko(nakiOutput[i][1], i);
								nakiImageView[i][0].setImageBitmap(haiBmp[nakiOutput[i][0]]);
								// Code 6 shows the two middle tiles as haiBmp[35], and no view is
								// turned.
								nakiImageView[i][1].setImageBitmap(haiBmp[35]);
								nakiImageView[i][2].setImageBitmap(haiBmp[35]);
								nakiImageView[i][3].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							} else if (nakiOutput[i][1] < 13) {  //カン系
								setNakiYoko(nakiOutput[i][1], i);
								for (j=0; j<4; j++) nakiImageView[i][j].setImageBitmap(haiBmp[nakiOutput[i][0]]);
							}
						}
					}
				});
			}
			
			/**
			 * Picks which naki view gets the sideways layout and matrix for each code. Code 6 and
			 * unknown codes fall to default and change nothing.
			 */
			private final void setNakiYoko(int nakiOutput, int i) {
				switch (nakiOutput) {
				case 0: case 1: case 2:
					if (you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 3:
					if (you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 4:
					if (you) {
						nakiImageView[i][1].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][1].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][1].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][1].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 5:
					if (you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
					}
					break;
				case 7:
					if (!you) {
						nakiImageView[i][0].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][0].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][0].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][0].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				case 8:
					if (!you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				case 9:
					if (!you) {
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][3].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][3].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				// Codes 10 to 12 also set some views back to the upright matrix. This matters
				// because earlier calls may have left them sideways.
				case 10:
					if (!you) {
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][3].setImageMatrix(cpuNakiMatrix);
					} else {
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][3].setImageMatrix(myNakiMatrix);
					}
					break;
				case 11:
					if (!you) {
						nakiImageView[i][1].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][1].setImageMatrix(cpuNakiMatrix);
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][2].setImageMatrix(cpuNakiYokoMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][3].setImageMatrix(cpuNakiMatrix);
					} else {
						nakiImageView[i][1].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][1].setImageMatrix(myNakiMatrix);
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][2].setImageMatrix(myNakiYokoMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][3].setImageMatrix(myNakiMatrix);
					}
					break;
				case 12:
					if (!you) {
						nakiImageView[i][2].setLayoutParams(layoutParamsCpuNaki);
						nakiImageView[i][2].setImageMatrix(cpuNakiMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsCpuNakiYoko);
						nakiImageView[i][3].setImageMatrix(cpuNakiYokoMatrix);
					} else {
						nakiImageView[i][2].setLayoutParams(layoutParamsMyNaki);
						nakiImageView[i][2].setImageMatrix(myNakiMatrix);
						nakiImageView[i][3].setLayoutParams(layoutParamsMyNakiYoko);
						nakiImageView[i][3].setImageMatrix(myNakiYokoMatrix);
					}
					break;
				default:
					break;
				}
			}
			
			private final void clearNakiImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<nakiImageView.length; i++) {
								for (int j=0; j<nakiImageView[i].length; j++) {
									// The matrix is reset here because setNakiYoko leaves sideways
									// matrices on the views. Without this reset, the next hand
									// would reuse them.
									nakiImageView[i][j].setImageMatrix(myNakiMatrix);
									nakiImageView[i][j].setImageBitmap(null);
									nakiImageView[i][j].setLayoutParams(new LinearLayout.LayoutParams(0, MY_NAKI_HEIGHT));
								}
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<nakiImageView.length; i++) {
								for (int j=0; j<nakiImageView[i].length; j++) {
									nakiImageView[i][j].setImageMatrix(cpuNakiMatrix);
									nakiImageView[i][j].setImageBitmap(null);
									nakiImageView[i][j].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_NAKI_HEIGHT));
								}
							}
						}
					});
				}
			}
			
			private final void clearKawaImageView() {
				if (you) {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<kawaImageView.length; i++) {
								kawaImageView[i].setImageMatrix(myKawaMatrix);
								kawaImageView[i].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
								kawaImageView[i].setImageBitmap(null);
								kawaImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, MY_KAWA_HEIGHT));
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						public final void run() {
							for (int i=0; i<kawaImageView.length; i++) {
								kawaImageView[i].setImageMatrix(myKawaMatrix);
								kawaImageView[i].setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
								kawaImageView[i].setImageBitmap(null);
								kawaImageView[i].setLayoutParams(new LinearLayout.LayoutParams(0, CPU_KAWA_HEIGHT));
							}
						}
					});
				}
			}
			
			private final void showKawaImageView() {
				if (you) {
					if (kyouda) {
						playSE(3);
						// Clearing kyouda here means the next discard plays sound 2 unless kyouda
						// is set again.
						kyouda = false; //一応
					} else {
						playSE(2);
					}
					
					handler.post(new Runnable() {
						public final void run() {
							// When ippatu is set, the discard gets the Yoko layout.
							if (!ippatu) kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsMyKawa);
							else kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsMyKawaYoko);
							
							kawaImageView[dahaiKaisu-1].setImageBitmap(haiBmp[kawa[dahaiKaisu-1]]);
						}
					});
				} else {
					if (kyouda) {
						playSE(3);
						kyouda = false; //一応
					} else {
						playSE(2);
					}
					
					handler.post(new Runnable() {
						public final void run() {
							if (!ippatu) kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsCpuKawa);
							else kawaImageView[dahaiKaisu-1].setLayoutParams(layoutParamsCpuKawaYoko);
							
							kawaImageView[dahaiKaisu-1].setImageBitmap(haiBmp[kawa[dahaiKaisu-1]]);
						}
					});
				}
			}

		}
	}
