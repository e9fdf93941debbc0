/*
 * Runs a one-shot Bluetooth tethering setup off the UI thread and reports each step to a Handler
 * as Messages with numeric codes. It turns Wi-Fi off, turns Bluetooth on, and then switches
 * tethering on through reflective methods invoked on a supplied proxy object. When the shared
 * re-fetch flag in Util is set, it then probes candidate addresses to find the device and stores
 * the result in Util. Every failure path sends code 14 and returns, and any thrown exception ends
 * in the catch block.
 */
package com.jalviria.vacronmobi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalviria.vacronmobi.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SettingBTThred  extends Thread{
	Handler Msg01Handler;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * A new Message is built for every send, because a sent Message belongs to the handler's queue
	 * until it is handled.
	 */
	Message msg;
	Activity act;
	/**
	 * Invoked on proxy: this one takes no arguments and returns a Boolean tethering state, while
	 * setTetheringOn takes a boolean.
	 */
	Method mIsBTTetheringOn;
	Method setTetheringOn;
	Object proxy;

	WifiManager wiFiManager;


	public SettingBTThred(Activity act, Handler nMsg01Handler, BluetoothAdapter nbluetoothAdapter,
			Method nmIsBTTetheringOn,Method nsetTetheringOn,Object nproxy,WifiManager nwiFiManager  ) {
		Msg01Handler=nMsg01Handler;
		bluetoothAdapter=nbluetoothAdapter;
		this.act=act;


		mIsBTTetheringOn=nmIsBTTetheringOn;
		setTetheringOn=nsetTetheringOn;
		proxy=nproxy;

		wiFiManager=nwiFiManager;
		
	}
	@Override
	public void run() {
		super.run();
		try {

			Thread.sleep(250);
			if (bluetoothAdapter != null) {
				boolean checkBTEn=false;
				// Wi-Fi gets up to four attempts to turn off, 500 ms apart; checkBTEn becomes true
				// only once Wi-Fi reads as disabled.
				for (int i = 0; i < 4; i++) {
					if (wiFiManager.isWifiEnabled() == true) {
						msg = new Message();
						msg.what = 6;
						msg.obj = act.getResources().getString(
								R.string.MsgBT11);
						Msg01Handler.sendMessage(msg);
						wiFiManager.setWifiEnabled(false);
						Thread.sleep(500);
					} else {
						checkBTEn=true;
						break;
					}
				}

				if(checkBTEn==false)
				{

					msg = new Message();
					msg.what = 14;
					msg.obj = act.getResources().getString(R.string.MsgBT12);
					Msg01Handler.sendMessage(msg);
					setTetheringOn.invoke(proxy, true);

					return;

				}


				for (int i = 0; i < 4; i++) {
					if (bluetoothAdapter.isEnabled() == true) {
						checkBTEn=true;
						break;
					} else {
						msg = new Message();
						msg.what = 6;
						msg.obj = act.getResources().getString(
								R.string.MsgBTSetting);
						Msg01Handler.sendMessage(msg);
						bluetoothAdapter.enable();
						Thread.sleep(500);
					}
				}

				if(checkBTEn==false)
				{
					msg = new Message();
					msg.what = 14;
					msg.obj = act.getResources().getString(
							R.string.MsgBT06);
					Msg01Handler.sendMessage(msg);
					return;
				}



				// 檢查是否建立藍芽熱點
				Boolean Checkbtnet = false;

				// Reset here because the earlier steps leave the flag true.
				checkBTEn=false;
				for(int i=0;i<3;i++)
				{
					Checkbtnet = (Boolean) mIsBTTetheringOn.invoke(proxy);
					if(Checkbtnet==true)
					{
						checkBTEn=true;
						break;
					}
					else
					{
						msg = new Message();
						msg.what = 6;
						msg.obj = act.getResources().getString(
								R.string.MsgBT04);
						Msg01Handler.sendMessage(msg);
						// If switching tethering on throws, the loop stops and the code-14
						// tethering failure is reported.
						try {
							setTetheringOn.invoke(proxy, true);
						}
						catch (Exception e)
						{
							break;
						}
						Thread.sleep(1000);

					}
				}
				if(checkBTEn==false)
				{
					msg = new Message();
					msg.what = 14;
					msg.obj = act.getResources().getString(R.string.MsgBT07);
					Msg01Handler.sendMessage(msg);
					return;
				}


				// The first probe uses port 3351; once it fails, port 80 is used from then on
				int usePort = 3351;
				if (Util.ISREGET_DEVICE_IP == true) {
					ArrayList<String> ConnedtIp=Util.ConnectedToWiFiHotSpotList();
					String gatewayIP= Util.getGatewayIP(act);

					if((gatewayIP!=null)&&(gatewayIP.equals("")==false)&&(gatewayIP.equals("0.0.0.0")==false))
					{
						// The gateway goes in at index 0, so it is probed before the listed
						// hotspot clients.
						ConnedtIp.add(0,gatewayIP);
					}

					String DeviceIP="";
					for(int i=0;i<ConnedtIp.size();i++)
					{
						String ip=ConnedtIp.get(i);

						String InputMessage = Util.GetInfo_DeviceType(
								ip, 2000,
								usePort);
						if ((InputMessage != null)&&(InputMessage.indexOf("OK") >= 0)){
							DeviceIP=ip;
							break;
						}

						// From here on usePort stays 80, so later addresses are probed on port 80
						// twice; when nothing answers, DeviceIP stays empty and is stored with
						// port 80, or with 3351 if the list was empty.
						usePort = 80;
						InputMessage = Util.GetInfo_DeviceType(
								ip, 2000,
								80);
						if ((InputMessage != null)&&(InputMessage.indexOf("OK") >= 0)){
							DeviceIP=ip;
							break;
						}


						InputMessage = Util.GetInfo_DeviceType_2(
								ip, 80);
						if ((InputMessage != null)&&(InputMessage.equals("") == false)){
							DeviceIP=ip;
							break;
						}


					}

					Util.setDeviceIp(DeviceIP, usePort);


					Log.d("TAG20201028" ,"SettingBTThred get ip");
				}else
				{
					Log.d("TAG20201028" ,"SettingBTThred no get ip");
				}


				// These values are read and sent as code 23 whether or not probing ran.
				String ip = Util.DEVICE_IP;
				int port = Util.DEVICE_PORT;
				msg = new Message();
				msg.what = 23;
				msg.obj = ip;
				Msg01Handler.sendMessage(msg);

				if(Util.isBackground(act)==true)
				{
					// When the app is in the background, the flag is raised so that the next run
					// probes again.
					Util.ISREGET_DEVICE_IP=true;
					Log.d("TAG20201028" ,"SettingBTThred 背景");
				}
				return;

			} else {
				msg = new Message();
				msg.what = 14;
				msg.obj = act.getResources().getString(R.string.MsgBT05);
				Msg01Handler.sendMessage(msg);
				setTetheringOn.invoke(proxy, true);
				Log.i("Err", "該手機沒有藍牙裝置");
			}
		} catch (Exception e) {
			// Reflection failures and interrupted sleeps both end here.
			msg = new Message();
			msg.what = 14;
			msg.obj = act.getResources().getString(R.string.MsgBT08);
			Msg01Handler.sendMessage(msg);
		}
	}
}
