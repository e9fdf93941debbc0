package com.jalviria.vacronmobi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.jalviria.vacronmobi.R;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Util {

    /**
     * Device address shared by every caller; empty until setDeviceIp stores one.
     */
    public static String DEVICE_IP = "";
    /**
     * setDeviceIp keeps these two as a pair: both 80, or both back at these defaults.
     */
    public static int DEVICE_PORT = 3351;
    public static int DEVICE_PORT_LIVE = 3318;
    public static String D_ACC = "admin";
    public static String D_PWD = "admin";
    public static boolean ISREGET_DEVICE_IP = true;

    public static final String PREFS_NAME = "VacronMobi";
    public static final String PREFS_SERVER_URL = "server_url";

    private static final int CMD_TIMEOUT = 5000;
    /**
     * The '+' is a literal separator between date and time, not a zone sign.
     */
    private static final String LOCAL_FORM = "yyyy-MM-dd+HH:mm:ss";
    /**
     * 'T' and 'Z' are quoted literals, so the pattern carries no zone; each formatter using it
     * must be set to UTC explicitly.
     */
    private static final String UTC_FORM = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    // interfaces the phone's hotspot / tethering clients sit on
    private static final String[] HOTSPOT_IF = {"ap", "swlan", "softap", "wlan1", "bt-pan"};

    /*
     * 裝置位址
     */
    public static void setDeviceIp(String ip, int port) {
        DEVICE_IP = ip;
        // Any port other than 80 resets both ports to the defaults, so passing 8080 is not kept.
        if (port == 80) {
            DEVICE_PORT = 80;
            DEVICE_PORT_LIVE = 80;
        } else {
            DEVICE_PORT = 3351;
            DEVICE_PORT_LIVE = 3318;
        }
        if (ip != null && !ip.equals("") && !ip.equals("0.0.0.0")) {
            ISREGET_DEVICE_IP = false;
        }
    }

    public static String getDefaultGateway(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return intToIp(wm.getDhcpInfo().gateway);
        } catch (Exception e) {
            return "0.0.0.0";
        }
    }

    public static String getGatewayIP(Context context) {
        String gateway = getDefaultGateway(context);
        return gateway.equals("0.0.0.0") ? "" : gateway;
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    // 手機熱點已連線的裝置 IP
    public static ArrayList<String> ConnectedToWiFiHotSpotList() {
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            // The first line of /proc/net/arp is a column header and is dropped here.
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                String[] s = line.trim().split("\\s+");
                // Columns are IP, HW type, flags, HW address, mask and device; rows with fewer
                // than six fields, or flags other than 0x2 (a completed entry), are skipped.
                if (s.length < 6 || !s[2].equals("0x2")) {
                    continue;
                }
                // The IP is kept if the device name starts with any listed prefix; the break stops
                // one row from being added twice.
                for (String prefix : HOTSPOT_IF) {
                    if (s[5].startsWith(prefix)) {
                        list.add(s[0]);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On a read error the list collected so far is still returned.
            Log.d("TAG", "arp read err");
        } finally {
            try {
                if (br != null) br.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Finds this app's process by package name and reports true unless it is foreground; a null
     * process list or no matching process gives false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.processName.equals(context.getPackageName())) {
                    return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /*
     * 裝置 HTTP 指令: http://ip:port/vb.htm?cmd
     */
    public static String vacronCamHttpAction(String url, String base64Auth, String cmd) {
        // The command goes in raw as the query string, so callers must URL-encode values
        // themselves, as setLPN does; null from httpGet becomes "" so callers can test startsWith
        // without a null check.
        String res = httpGet(url + "?" + cmd, base64Auth, CMD_TIMEOUT);
        return res == null ? "" : res;
    }

    private static String httpGet(String url, String base64Auth, int timeout) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // Returns without opening a connection when the URL has no usable host.
            if (u.getHost().equals("") || u.getHost().equals("0.0.0.0")) {
                return null;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (base64Auth != null) {
                // base64Auth is sent as-is after "Basic ", so it must already be Base64 text; null
                // sends no Authorization header.
                conn.setRequestProperty("Authorization", "Basic " + base64Auth);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.d("TAG", "http err " + url);
            return null;
        } finally {
            // Runs on every return path, including the early null returns after the connection
            // opened.
            if (conn != null) conn.disconnect();
        }
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        // Copies in 1 KB chunks until read returns 0 or -1, then decodes the whole body as UTF-8.
        while ((len = is.read(buf)) > 0) {
            bos.write(buf, 0, len);
        }
        is.close();
        return new String(bos.toByteArray(), "UTF-8");
    }

    private static String deviceUrl(String ip, int port) {
        return "http://" + ip + ":" + port + "/vb.htm";
    }

    // "OK key=value" 取 value
    private static String getValue(String res, String key) {
        // For res "OK uid=A1\nOK mac=00:11\r\n" and key "mac", the value runs from after "OK mac="
        // to the next newline and is trimmed to "00:11"; a key absent from the reply gives "".
        String head = "OK " + key + "=";
        int i = res.indexOf(head);
        if (i < 0) {
            return "";
        }
        int end = res.indexOf("\n", i);
        return res.substring(i + head.length(), end < 0 ? res.length() : end).trim();
    }

    private static String getDeviceValue(String ip, int port, String key) {
        // The key doubles as the command, so asking for "audio" sends "?audio" and reads "OK
        // audio=..." back, always with the admin auth from Constants.
        return getValue(vacronCamHttpAction(deviceUrl(ip, port), Constants.GetAdminBase64DecodedStr(), key), key);
    }

    private static boolean setDeviceValue(String ip, int port, String cmd) {
        // Success means the reply starts with "OK"; the "" from a failed request counts as false.
        return vacronCamHttpAction(deviceUrl(ip, port), Constants.GetAdminBase64DecodedStr(), cmd).startsWith("OK");
    }

    public static String GetInfo_DeviceType(String ip, int timeout, int port) {
        return GetInfo_DeviceType(ip, timeout, port, Constants.GetAdminBase64DecodedStr());
    }

    public static String GetInfo_DeviceType(String ip, int timeout, int port, String base64Auth) {
        // Returns the raw reply, or null on failure, with no "OK" parsing, using the caller's
        // timeout.
        return httpGet(deviceUrl(ip, port) + "?devicetype", base64Auth, timeout);
    }

    public static String GetInfo_DeviceType_2(String ip, int port) {
        return GetInfo_DeviceType_2(ip, port, Constants.GetAdminBase64DecodedStr());
    }

    public static String GetInfo_DeviceType_2(String ip, int port, String base64Auth) {
        // Fixed 2000 ms timeout; failure and a missing key both give "".
        String res = httpGet(deviceUrl(ip, port) + "?productname", base64Auth, 2000);
        return res == null ? "" : getValue(res, "productname");
    }

    public static String getDeviceInfo(String ip, int port) {
        return getDeviceValue(ip, port, "deviceinfo");
    }

    public static HashMap<String, String> GetInfo_Ary(String ip, int port) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Both values come from one request; the map stays empty unless the reply starts with
        // "OK", and a key absent from an "OK" reply maps to "".
        String res = vacronCamHttpAction(deviceUrl(ip, port), Constants.GetAdminBase64DecodedStr(), "uid&mac");
        if (res.startsWith("OK")) {
            map.put("uid", getValue(res, "uid"));
            map.put("mac", getValue(res, "mac"));
        }
        return map;
    }

    public static HashMap<String, String> getInfo_DeviceInfo(String ip, int port) {
        HashMap<String, String> map = new HashMap<String, String>();
        String id = getDeviceValue(ip, port, "deviceid");
        // The "ID" entry exists only for a non-empty value, so callers can test containsKey.
        if (!id.equals("")) {
            map.put("ID", id);
        }
        return map;
    }

    public static String getAudio(String ip, int port) {
        return getDeviceValue(ip, port, "audio");
    }

    public static boolean setAudio(String ip, int type, int port) {
        return setDeviceValue(ip, port, "audio=" + type);
    }

    public static String getLPN(String ip, int port) {
        return getDeviceValue(ip, port, "lpn");
    }

    public static boolean setLPN(String ip, String lpn, int port) {
        try {
            // URLEncoder encodes as form data, so "AB 12" is sent as lpn=AB+12; a null value
            // throws inside the try and returns false.
            return setDeviceValue(ip, port, "lpn=" + URLEncoder.encode(lpn, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLSEnabled(String ip, int port) {
        return getDeviceValue(ip, port, "lsenable");
    }

    public static boolean setLSEnabled(String ip, int type, int port) {
        return setDeviceValue(ip, port, "lsenable=" + type);
    }

    public static boolean setLSEnabled(String ip, int type, String host, String key, int port) {
        try {
            // All three parameters go in one request, with host and key each encoded.
            return setDeviceValue(ip, port, "lsenable=" + type + "&lshost=" + URLEncoder.encode(host, "UTF-8")
                    + "&lskey=" + URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setOffSet(String ip, int port) {
        return setDeviceValue(ip, port, "setoffset");
    }

    // 設定裝置時間為手機時間
    public static boolean isSetDate(String ip, int port) {
        // Formats the current instant in UTC, so the device receives the same time whatever the
        // phone's own zone is.
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_FORM, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return setDeviceValue(ip, port, "datetime=" + sdf.format(new Date()));
    }

    /*
     * 日期轉換 local "yyyy-MM-dd+HH:mm:ss" <-> device UTC "yyyy-MM-ddTHH:mm:ssZ"
     */
    private static String convertDate(String date, String fromForm, boolean fromUTC, String toForm, boolean toUTC) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromForm, Locale.US);
            if (fromUTC) from.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat to = new SimpleDateFormat(toForm, Locale.US);
            if (toUTC) to.setTimeZone(TimeZone.getTimeZone("UTC"));
            return to.format(from.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    public static String dateToUTCDate(String date) {
        return convertDate(date, LOCAL_FORM, false, UTC_FORM, true);
    }

    public static String UTCdateToDate(String utc) {
        return convertDate(utc, UTC_FORM, true, LOCAL_FORM, false);
    }

    public static String UTCDateToTime(String utc) {
        // Same conversion as UTCdateToDate but with a space between date and time instead of '+'.
        return convertDate(utc, UTC_FORM, true, "yyyy-MM-dd HH:mm:ss", false);
    }

    public static String replaceBlank(String str) {
        // Removes every whitespace character, including tabs and line breaks.
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    // 全形轉半形
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width forms U+FF01 to U+FF5E sit exactly 0xFEE0 above ASCII 0x21 to 0x7E,
                // so U+FF21 becomes 'A' (0x41); U+3000 is handled separately because plain space
                // 0x20 lies outside that run.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /*
     * 版本檢查
     */
    public static void versionCheckToServer(final Context context, final Handler handler) {
        // Runs on a new thread, so the caller returns at once and the result arrives later on the
        // Handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object[] datas = null;
                try {
                    String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    // The preference set under PREFS_SERVER_URL overrides Constants.SERVER_URL.
                    String url = context.getSharedPreferences(PREFS_NAME, 0).getString(PREFS_SERVER_URL, Constants.SERVER_URL);
                    String res = httpGet(url + "?cmd=versionCheck&platform=android&app=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
                            + "&version=" + URLEncoder.encode(version, "UTF-8"), null, Constants.CONNECT_SERVER_TIMEOUT);
                    // A failed request leaves datas null without throwing.
                    if (res != null) {
                        // Expects a JSON array; element 1 is written to the private file that
                        // ReadStringFromFile reads back, and a non-JSON reply or an array shorter
                        // than two elements ends in the catch with datas null.
                        JSONArray ary = new JSONArray(res.trim());
                        datas = new Object[ary.length()];
                        for (int i = 0; i < datas.length; i++) {
                            datas[i] = ary.getString(i);
                        }
                        FileOutputStream fos = context.openFileOutput(Constants.ServerVersionFileName, Context.MODE_PRIVATE);
                        fos.write(((String) datas[1]).getBytes("UTF-8"));
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.d("TAG", "version check err");
                    datas = null;
                }
                // Sent on every path, so each call produces one what=1 message whose obj is a
                // String array, or null on failure.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = datas;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // local 版本較舊回傳 "N"，否則 "Y"
    public static String versionCompare(String local, String server) {
        String[] l = local.split("\\.");
        String[] s = server.split("\\.");
        // Compares part by part, with missing parts read as 0: "1.2.9" against "1.10" gives "N" at
        // 2 < 10, and "1.2" against "1.2.0" gives "Y".
        for (int i = 0; i < Math.max(l.length, s.length); i++) {
            int lv = i < l.length ? leadingNumber(l[i]) : 0;
            int sv = i < s.length ? leadingNumber(s[i]) : 0;
            if (lv != sv) {
                return lv < sv ? "N" : "Y";
            }
        }
        return "Y";
    }

    /**
     * Reads only the leading digits, so "3-beta" counts as 3 and "rc1" as 0.
     */
    private static int leadingNumber(String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }

    public static String ReadStringFromFile(String fileName, Context context) {
        try {
            // Reads an app-private file by name; a missing or unreadable file gives "".
            return readAll(context.openFileInput(fileName)).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /*
     * 手機端設定
     */
    public static boolean saveAccPwd(Context context, String acc, String pwd) {
        try {
            // commit writes synchronously and returns whether the write succeeded.
            return context.getSharedPreferences(PREFS_NAME, 0).edit().putString("acc", acc).putString("pwd", pwd).commit();
        } catch (Exception e) {
            return false;
        }
    }

    public static String[] getAccPwd(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Falls back to "admin" for both when nothing has been saved.
        return new String[]{settings.getString("acc", "admin"), settings.getString("pwd", "admin")};
    }

    public static void saveLSDate(Context context, String host, String key) {
        // The commit result is ignored, so a failed write is not reported.
        context.getSharedPreferences(PREFS_NAME, 0).edit().putString("ls_host", host).putString("ls_key", key).commit();
    }

    // 清除下載未完成的暫存檔 (*.dltmp)
    public static void deleteDownloadTmpFile() {
        try {
            String save_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VacronMobi/videos";
            // Above SDK 29 the folder is under the public Downloads directory; otherwise it is
            // directly under the external storage root.
            if (Build.VERSION.SDK_INT > 29) {
                save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/VacronMobi/videos";
            }
            // listFiles returns null when the folder is missing, in which case nothing is done.
            File[] files = new File(save_path).listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only plain files ending in ".dltmp" are removed; subfolders are not entered,
                    // and a failed delete is ignored.
                    if (f.isFile() && f.getName().endsWith(".dltmp")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("TAG", "delete tmp file err");
        }
    }

    public static long getFileSize(File file) {
        // A missing file reports 0.
        return file.exists() ? file.length() : 0;
    }

    // 圖片 EXIF 旋轉角度
    public static int readPictureDegree(Context context, Uri uri) {
        int degree = 0;
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(is);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            is.close();
            // Only the three pure rotations map to degrees; flipped or transposed orientations and
            // read errors give 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (Exception e) {
            Log.d("TAG", "read exif err");
        }
        return degree;
    }

    // 定位未開啟時提示開啟
    public static boolean getPhoneGPSSwitch(final Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as enabled.
        boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The dialog is non-blocking, so false is returned before the user answers; confirm opens
        // the system location settings.
        if (!enabled) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.TitleOpenGPS)
                    .setMessage(R.string.MsgOpenGPS)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return enabled;
    }

    public static void showAboutDialog(Activity activity) {
        String version = "";
        // A failed lookup leaves the version empty and the dialog still shows.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_title)
                .setMessage(activity.getString(R.string.about_version01) + version + "\n"
                        + activity.getString(R.string.about_version02) + "\n"
                        + activity.getString(R.string.about_version03))
                .setPositiveButton(R.string.about_confirm, null)
                .show();
    }
}
