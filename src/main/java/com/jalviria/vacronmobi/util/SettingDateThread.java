/*
 * Finds the device's address when the shared Util flag asks for it, then calls Util.isSetDate for
 * that device and logs the outcome. Candidates are the Wi-Fi hotspot addresses, with the last
 * known IP tried first. Each is probed on port 3351, then on port 80, then with a second probe on
 * port 80. The chosen address and port are stored through Util.setDeviceIp and read back from
 * Util.DEVICE_IP and DEVICE_PORT. All exceptions are swallowed.
 */
package com.jalviria.vacronmobi.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class SettingDateThread  extends Thread {

    String device_IP = "";
    String deviceInfo = "";

    int port = 3351;

    Context context;

    public SettingDateThread(String DeviceIP, Context context) {
        device_IP = DeviceIP;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        try
        {
            if(Util.ISREGET_DEVICE_IP){

                ArrayList<String> localIPTemp = Util.ConnectedToWiFiHotSpotList();
                if(device_IP!=null && !device_IP.equals("") && !device_IP.equals("0.0.0.0"))
                    localIPTemp.add(0,device_IP);

                device_IP = "";
                port = 3351;
                // The first responding address wins. If none responds, an empty IP is stored, with
                // port 80 after any failed candidate, or 3351 when the list is empty. E.g. a reply
                // without OK on 3351 but with OK on port 80 stores that address with port 80.
                for (int i = 0; i < localIPTemp.size(); i++) {
                    deviceInfo = Util.GetInfo_DeviceType(localIPTemp.get(i), 2000, 3351);
                    if (deviceInfo != null && deviceInfo.indexOf("OK") >= 0) {
                        // An OK on 3351 stores port 3318, and this is the only match that clears
                        // the re-probe flag.
                        port =  3318;
                        device_IP = localIPTemp.get(i);

                        Util.ISREGET_DEVICE_IP =  false;
                        break;
                    }
                    else
                    {
                        // fall back to port 80
                        port =  80;
                        deviceInfo = Util.GetInfo_DeviceType(localIPTemp.get(i), 2000, port);
                        if (deviceInfo != null && deviceInfo.indexOf("OK") >= 0) {
                            device_IP = localIPTemp.get(i);
                            break;
                        }
                        else
                        {
                            deviceInfo = Util.GetInfo_DeviceType_2(localIPTemp.get(i),80);

                            if(deviceInfo!=null && !deviceInfo.equals(""))
                            {
                                device_IP = localIPTemp.get(i);
                                break;
                            }
                        }
                    }
                }

                Util.setDeviceIp(device_IP, port);

                Log.d("TAG20201028", "SettingDate get ip");
            }
            else
            {
                Log.d("TAG20201028", "SettingDate no get ip");
            }

            device_IP = Util.DEVICE_IP;
            port = Util.DEVICE_PORT;

            if(Util.isSetDate(device_IP, port))
            {
                Log.d("TAG", "isSetDate OK");
            }
            else
            {
                Log.d("TAG", "isSetDate NG");
            }

            // When the app is in the background the flag is set, so the next run probes again.
            if(Util.isBackground(context))
            {
                Util.ISREGET_DEVICE_IP =  true;
                Log.d("TAG20201028","SettingDate 背景");
            }
        }
        catch (Exception ex)
        {}
    }
}
