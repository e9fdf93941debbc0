/*
 * Turns the device's last known location into text through Android's Geocoder. getCurrentLocality2
 * prefers the GPS fix, falls back to the network fix, and returns the first address line.
 * getCurrentLocality picks a provider by coarse, low-power, no-cost criteria and returns the
 * locality name. Both load the LocationManager into the shared field before use and return an
 * empty string when no fix is available.
 */
package com.jalviria.vacronmobi.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

public class GetLocation {
	private Context cont;
	private LocationManager mLocationManager=null; // 位置管理物件
	public GetLocation(Context c){
		cont=c;
		
	}
	
	public String getCurrentLocality2(){
		mLocationManager = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE); // 取得系統定位服務

        // With both providers disabled no fix can be read, so the method returns "" before any
        // query.
        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); // 是否為GPS位置控制器
        boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); // 是否為網路位置控制器
        
        if (!gpsEnabled && !networkEnabled) { // 無法定位座標
	        return "";
	   }

        Location location=null;
        //優先使用gps定位,次之使用網路定位
        if (gpsEnabled) {
        	location=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } 
        // The network fix is read only when GPS gave nothing.
        if (networkEnabled && location==null) {
        	location=mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        
        if(location !=null){
       	 return getAddressByLocation(location);
        }else{
       	 return "";
        }
	}

	public String getCurrentLocality(){
        mLocationManager = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE); // 取得系統定位服務

        // doWork_GetLocality relies on mLocationManager having just been set here.
        return doWork_GetLocality();
	}
	
	//location to address
	public String getAddressByLocation(Location location) {
        String address="";
        if(location!=null){
            // 取得經度
            double longitude = location.getLongitude();
            //取得緯度
            double latitude = location.getLatitude();
            
            try{
            	Geocoder gc = new Geocoder(cont);
                List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                
                // An empty geocoder result makes get(0) throw, and the catch leaves address as "".
                Address add = locationList.get(0);
                address="";
                if(add!=null){
	                address=add.getAddressLine(0);
	            }
                
            } catch (Exception e) {
                e.printStackTrace();
            } 
            	
        }
        return address;
	}
	
	
	//取得Locality
	private String doWork_GetLocality() {
		String locality="";
        //建立定位條件
        Criteria criteria = new Criteria(); //資訊提供者選取標準
        
        //設定搜尋精確度
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); //低精確度
        criteria.setAltitudeRequired(false);            //是否要求海拔
        criteria.setBearingRequired(false);             //是否要求方位
        criteria.setCostAllowed(false);                 //是否允許付費
        criteria.setPowerRequirement(Criteria.POWER_LOW); //耗電量層級

        // enabledOnly is true, so a null provider means no enabled provider qualified; that case
        // and a missing fix both give "".
        String bestProvider = mLocationManager.getBestProvider(criteria, true); //選擇符合條件的提供者

        Location location = bestProvider == null ? null : mLocationManager.getLastKnownLocation(bestProvider);
        
        // 取得鄉鎮名稱
        if(location == null) return "";
        
        Geocoder gc = new Geocoder(cont);
        try {
            List<Address> lstAddress;
            lstAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if(lstAddress.size()>0){
                // Address.getLocality can be null, in which case null is returned rather than "".
                locality =lstAddress.get(0).getLocality();
            }
        } catch (Exception e) {
            // Geocoder failures are logged and leave locality as "".
            Log.d("TAG", e.getLocalizedMessage()+"   err");
        }  

        return locality;
    }

}
