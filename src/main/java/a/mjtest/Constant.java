/*
 * Defines plain int codes in five groups: resolutions, characters, sound effects, messages and
 * menu items. Within each group the values are distinct and start at zero, so any two codes from
 * one group can be compared with == or used as switch cases.
 */
package a.mjtest;

public class Constant {
	// 解像度
	public static final int RESOLUTION_HD_SONY_INT = 6;
	/**
	 * The resolution codes are not declared in numeric order, but together they fill 0 through 10
	 * with no gaps, so a new code that must not clash would take 11.
	 */
	public static final int RESOLUTION_ISW13HT_INT = 5;
	public static final int RESOLUTION_HD_INT = 4;
	public static final int RESOLUTION_FWVGA_INT = 1;
	public static final int RESOLUTION_QHD_INT = 2;
	public static final int RESOLUTION_SVGA_INT = 3;
	public static final int RESOLUTION_IS03_INT = 0;
	public static final int RESOLUTION_HD_TAB_INT = 7;
	public static final int RESOLUTION_FULLHD_INT = 8;
	public static final int RESOLUTION_FULLHD_SHORT_INT = 9;
	public static final int RESOLUTION_HD_SHORT_INT = 10;

	// キャラクタ
	public static final int CHARA_MAN = 0;
	/**
	 * Character codes run 0 through 5, counting CHARA_MAN at 0 above.
	 */
	public static final int CHARA_WOMAN = 1;
	public static final int CHARA_IEYASU = 2;
	public static final int CHARA_YOJO = 3;
	public static final int CHARA_YUKKURI = 4;
	public static final int CHARA_DROID = 5;

	// SE
	public static final int SE_SIPAI = 0;
	/**
	 * Sound effect codes run 0 through 11 in declaration order, starting from SE_SIPAI at 0.
	 */
	public static final int SE_TUMO = 1;
	public static final int SE_DAHAI = 2;
	public static final int SE_KYOUDA = 3;
	public static final int SE_YAKUMAN = 4;
	public static final int SE_BAIMAN = 5;
	public static final int SE_YAKU = 6;
	public static final int SE_MANGAN = 7;
	public static final int SE_NAKI = 8;
	public static final int SE_OPENMENU = 9;
	public static final int SE_CHONBO = 10;
	public static final int SE_HANEMAN = 11;

	// メッセージ
	public static final int MSG_STATE_CHANGE = 0;
	/**
	 * Message codes run 0 through 5 with no gaps.
	 */
	public static final int MSG_CLIENT_1_INFO = 1;
	public static final int MSG_CLIENT1_READY = 2;
	public static final int MSG_RESET_VIEW = 3;
	public static final int MSG_CLIENT_1_READY_OK = 4;
	public static final int MSG_GAMESET = 5;

	// メニュー
	public static final int MENU_ITEM0 = 0;
	/**
	 * Menu item codes run 0 through 3, matching their numeric suffixes.
	 */
	public static final int MENU_ITEM1 = 1;
	public static final int MENU_ITEM2 = 2;
	public static final int MENU_ITEM3 = 3;
}
