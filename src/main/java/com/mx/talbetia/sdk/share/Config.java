package com.mx.talbetia.sdk.share;

/**
 * Settings handed to the voice input dialog of SearchActivity: theme, input mode, language and
 * which tones it plays.
 */
public class Config {
	/** Theme of the voice input dialog (the dialog's default look). */
	public static int DIALOG_THEME = 0;
	/** Recognition mode: plain input. */
	public static int CURRENT_PROP = 0;
	/**
	 * The fields are static and writable, so a change applies to every dialog opened after it.
	 */
	public static boolean PLAY_START_SOUND = true;
	public static boolean PLAY_END_SOUND = true;
	public static boolean DIALOG_TIPS_SOUND = true;

	/** Spoken language: Mandarin, simplified script (the dialog is hidden for "TW"). */
	public static String getCurrentLanguage() {
		return "cmn-Hans-CN";
	}
}
