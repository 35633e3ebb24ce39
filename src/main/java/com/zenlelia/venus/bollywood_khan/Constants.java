/*
 * Process-wide mutable state and broadcast action names shared by several classes of the app.
 */
package com.zenlelia.venus.bollywood_khan;

import java.util.ArrayList;

public class Constants {
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<String>();
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<String[][]>();
	public static final String RELOAD = "com.zenlelia.venus.bollywood_khan.RELOAD";
	public static final String ERR_TIMEOUT = "com.zenlelia.venus.bollywood_khan.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.zenlelia.venus.bollywood_khan.ERR_SERVER";
	public static final String ERR_NETWORK = "com.zenlelia.venus.bollywood_khan.ERR_NETWORK";
	/**
	 * bpausebtnClicked marks a user pause: the pause touch sets it and play clears it. bIsSongNoti
	 * turns true when the song notification is posted.
	 */
	public static boolean bpausebtnClicked, bIsSongNoti, ERR_MSG_SHOWN;
	public static String strCurrentSong_URL = "";
	public static String apkName = "app.apk";
	public static String strBaseUrl = "http://203.0.113.10:8080/";
}
