/*
 * Runs on its own thread to push Wi-Fi and server settings to a camera reached over its access
 * point, reporting back through the caller's Handler. When Util.ISREGET_DEVICE_IP is set, it first
 * probes candidate addresses for the device and stores the hit with Util.setDeviceIp. It then
 * reads Util.DEVICE_IP and Util.DEVICE_PORT, fetches the device ID, and posts three vb.htm
 * requests in order: a viewer ID, the WLAN SSID and key, then the server address and port. Success
 * posts what=52 with a map of IP, ID, setting type and server flag; every failure path posts
 * what=9 with a message string.
 */
package com.jalviria.vacronmobi.setting;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalviria.vacronmobi.R;
import com.jalviria.vacronmobi.util.Util;
import com.jalviria.vacronmobi.wifihotspotutils.WifiApManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SettingDevice_AP extends Thread{

	Message msg = null;
	Context cnt = null;
	WifiManager wiFiManager = null;
	Handler Msg01Handler = null;
	String ssid = "";
	String password ="";
	private WifiApManager wifiApManager=null;

    String sAddress = "", sPort = "", deviceID = "";
	private ArrayList<String[]> dataList = new ArrayList<String[]>();
    /**
     * Server flag sent as IS_MOBI_SERVER; it stays "N" unless the constructor gets mIS_MOBISERVER
     * equal to 0, which sets it to "Y".
     */
    String sISMOBI = "N";
    int settingType;

    public SettingDevice_AP(Context mcontext, Handler mhandler, String ssid, String password, String mAddress, String mPort, int mSettingType, int mIS_MOBISERVER){
		this.cnt = mcontext;
		this.wiFiManager = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
		this.Msg01Handler = mhandler;
		this.ssid = ssid;
		this.password = password;
		this.wifiApManager = new WifiApManager(cnt);

        sAddress = mAddress;
        sPort = mPort;
        settingType = mSettingType;

        if(mIS_MOBISERVER==0){
            sISMOBI = "Y";
        }

        // An empty port falls back to the DevicePort string resource, so the later CmsPort
        // parameter is not sent empty.
        if(sPort.equals("")){
            sPort = cnt.getResources().getString(R.string.DevicePort);
        }
	}


	public void run() {
		super.run();
		try {
            String defaultGateway = Util.getDefaultGateway(cnt);

            if (Util.ISREGET_DEVICE_IP) {
                //依序檢查各 IP 與 Port
                ArrayList<String> CamArrLis = Util.ConnectedToWiFiHotSpotList();
                String gatewayIP2 = Util.getGatewayIP(cnt);

                if(gatewayIP2!=null && !gatewayIP2.equals("") && !gatewayIP2.equals("0.0.0.0")){
                    CamArrLis.add(0, gatewayIP2);
                }

                boolean isFindIP = false;
                String gatewayIP = "";
                // Each candidate is tried on 3351, then on 80 with the same probe, then on 80 with
                // the second probe. A reply containing "OK", or a non-empty second reply, stops
                // the search with gatewayIP and findPort at the hit.
                int findPort = 3351;
                for (int i = 0; i < CamArrLis.size(); i++) {
                    gatewayIP = CamArrLis.get(i);
                    findPort = 3351;
                    String ResData = Util.GetInfo_DeviceType(gatewayIP, 2000, findPort, Constants.GetAdminBase64DecodedStr());
                    if (ResData != null && ResData.indexOf("OK") >= 0) {
                        isFindIP = true;
                        break;
                    }else{

                        findPort = 80;
                        ResData = Util.GetInfo_DeviceType(gatewayIP, 2000, findPort, Constants.GetAdminBase64DecodedStr());
                        if (ResData != null && ResData.indexOf("OK") >= 0) {
                            isFindIP = true;
                            break;
                        }else{
                            String ResData2 = Util.GetInfo_DeviceType_2(gatewayIP, findPort, Constants.GetAdminBase64DecodedStr());
                            if (ResData2==null || ResData2.equals("")) {
                                //沒找到
                            } else {
                                isFindIP = true;
                                break;
                            }
                        }
                    }
                }

                //沒有找到IP，就設定為gateway IP
                if(!isFindIP){
                    // With no hit the default gateway is used, and findPort keeps its last value:
                    // 80 after any probe round, or 3351 if the candidate list was empty.
                    gatewayIP = defaultGateway;
                }

                Util.setDeviceIp(gatewayIP, findPort);
                Log.d("TAG20201028", "SettingDevice_AP get ip");
            }else{
                Log.d("TAG20201028", "SettingDevice_AP no get ip");
            }

            String ResData = "";

            String devIP = Util.DEVICE_IP;
            int devPort = Util.DEVICE_PORT;

            // An unusable stored address reports ConnectionErr but does not return, so the
            // background check at the end still runs.
            if(devIP==null || devIP.equals("") || devIP.equals("0.0.0.0")){
                msg = new Message();
                msg.what = 9;
                msg.obj = cnt.getResources().getString(R.string.ConnectionErr);
                Msg01Handler.sendMessage(msg);
            }else{
                //抓取裝置資訊
                HashMap<String, String> deviceMap = Util.getInfo_DeviceInfo(devIP, devPort);

                // An empty info map returns at once, skipping the background check below; a
                // missing ID is kept as an empty string.
                if(deviceMap.size()<=0) {
                    msg = new Message();
                    msg.what = 9;
                    msg.obj = cnt.getResources().getString(R.string.ConnectionErr);
                    Msg01Handler.sendMessage(msg);
                    return;
                }else{
                    deviceID = deviceMap.get("ID");
                    if(deviceID==null){
                        deviceID ="";
                    }

                    Log.i("TAG", "deviceID:"+deviceID);
                }

                int num = 0;

                boolean isSuccess = false;

                // Up to three rounds. Only a missing "OK" from the viewer ID or WLAN request
                // counts as a retry, while a rejected server request breaks out at once.
                while (num < 3) {

                    // A fresh millisecond timestamp serves as the viewer ID on each round.
                    String sTime = String.valueOf(new Date().getTime());
                    ResData = Util.vacronCamHttpAction("http://" + devIP  + ":" + devPort  + "/vb.htm", Constants.GetAdminBase64DecodedStr(), "viewerid=" + sTime);
                    Log.i("TAG", "ResData:"+ResData);
                    if (ResData.indexOf("OK") >= 0){

                        //取得設備時間設定
                        if(Util.isSetDate(devIP, devPort)) {
                            Log.i("TAG", "isSetDate OK");
                        }else{
                            Log.i("TAG", "isSetDate NG");
                        }


                        // The date check above only logs its result; the sequence then pauses one
                        // second before the WLAN request.
                        Thread.sleep(1000);

                        //設定 WLAN SSID 與密碼
                        ResData = Util.vacronCamHttpAction("http://" + devIP  + ":" + devPort  + "/vb.htm", Constants.GetAdminBase64DecodedStr(), "apply=0&WlanMode=1&WlanSsid="+URLEncoder.encode(this.ssid, "UTF-8")+"&WlanWpaPsk="+URLEncoder.encode(this.password, "UTF-8"));
                        Log.d("TAG", "ResData01:"+ResData+","+this.ssid);


                        // SSID and key are URL-encoded as UTF-8 so characters like & or = stay
                        // inside their fields; for example "my&net" is sent as "my%26net". Only an
                        // "OK" reply moves on to the server step.
                        if (ResData.indexOf("OK") >= 0){

                            //設定MOBI Server資訊
                            ResData = Util.vacronCamHttpAction("http://" + devIP  + ":" + devPort  + "/vb.htm", Constants.GetAdminBase64DecodedStr(), "CmsAddr="+URLEncoder.encode(sAddress, "UTF-8") + "&CmsPort="+URLEncoder.encode(sPort, "UTF-8"));
                            Log.d("TAG", "ResData01:"+ResData+","+sAddress + "," +sPort);

                            // The server address and port are URL-encoded the same way, and an
                            // "OK" here completes the setup.
                            if (ResData.indexOf("OK") >= 0){
                                // Payload for what=52; every value is a string, including the
                                // setting type, and it is posted after a two-second pause.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("IP", devIP);
                                map.put("ID", deviceID);
                                map.put("SETTING_TYPE", String.valueOf(settingType));
                                map.put("IS_MOBI_SERVER", String.valueOf(sISMOBI));

                                //等待 2 秒
                                Thread.sleep(2000);

                                msg = new Message();
                                msg.what = 52;
                                msg.obj =  map;
                                Msg01Handler.sendMessage(msg);
                                isSuccess = true;
                                break;
                            }else{
                                // A rejected server request sends this SSID-specific what=9 and
                                // leaves isSuccess false, so the check after the loop posts a
                                // second what=9 with setting_Err.
                                msg = new Message();
                                msg.what = 9;
                                msg.obj = cnt.getResources().getString(R.string.Msg24)+" "+this.ssid+" "+cnt.getResources().getString(R.string.Msg25);
                                Msg01Handler.sendMessage(msg);
                                isSuccess = false;
                                break;
                            }

                        } else {
                            num++;
                            isSuccess = false;
                            continue;
                        }

                    } else {
                        num++;
                        isSuccess = false;
                        continue;
                    }
                }

                // Reached after three failed rounds or after a rejected server request.
                if(!isSuccess){
                    msg = new Message();
                    msg.what = 9;
                    msg.obj = cnt.getResources().getString(R.string.setting_Err);
                    Msg01Handler.sendMessage(msg);
                }
            }


            // While the app is in the background the IP search is re-armed, so the next run probes
            // again before configuring.
            if(Util.isBackground(cnt)) {
                Util.ISREGET_DEVICE_IP = true;
                Log.d("TAG20201028", "SettingDevice_AP 背景");
            }
            Log.d("TAG", "");


        } catch (Exception e) {
            // Any exception, including an interruption during the sleeps, reports setting_Err with
            // what=9.
            msg = new Message();
            msg.what = 9;
            msg.obj = cnt.getResources().getString(R.string.setting_Err);
            Msg01Handler.sendMessage(msg);
        }

	}
}
