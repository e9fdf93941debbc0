/*
 * Shared constants identical to the setting package's Constants except for default_Folder_Name:
 * endpoint URLs, size limits, millisecond timeouts and file names.
 */
package com.jalviria.vacronmobi.util;

import android.util.Base64;

import java.util.regex.Pattern;

public class Constants {
	public static final String SERVER_URL = "http://cloudapi.vendor.example/cloudWeb/pushAction.do"; //推播伺服器位址 for 雲
	public static final String P2P_SERVER_URL = "http://p2p01.vendor.example/cloudWeb/p2pAction.do"; //P2P 伺服器位址 for 雲

	public static final int ENCODE_FRAME_DATA_MAX_LENGTH = 512*1024; //每畫面 H264 encode後最大長度
	public static final int SCREEN_WIDTH_MAX = 480; //螢幕解析度_寬
	public static final int SCREEN_HEIGHT_MAX = 640; //螢幕解析度_高

	public static final int DEFAULT_SOCKET_TIMEOUT = 10000; //連線逾時時間
	public static final int CONNECT_SERVER_TIMEOUT = 20000; //連線伺服器逾時時間

    public static final int DEFAULT_CX001_STREAM_PORT = 80; //CX001 streaming SP 通訊Port

    public static final String ServiceCanRunningFileName = "ServiceCanRunningFlag";
    public static final String ServerVersionFileName = "ServerVersionNum";
    public static final String default_Folder_Name = "sovereignMobi";
    public static final String SSID_NAME = "SSID";  //找廣播SSID的命名

    /**
     * Compiled once; it matches a single '/' character.
     */
    public static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * Base64-encodes "Util.D_ACC:Util.D_PWD" without line wrapping, giving the user:password token
     * form of HTTP Basic authentication.
     */
    public static String GetAdminBase64DecodedStr(){
        String authDesStr = Util.D_ACC + ":" + Util.D_PWD;
        return new String(Base64.encode(authDesStr.getBytes(), Base64.NO_WRAP));
    }

}
