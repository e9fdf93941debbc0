/*
 * Fetches the list of recordings between two times from a camera or recorder over a raw TCP socket
 * and hands it to a UI Handler. run calls socketConnect, which sends a padded HTTP GET with Basic
 * authorization built by InitRequest, reads the status and header lines with SocketRecvLine, then
 * reads the JSON body and turns each recordlist entry into a map. Whatever list has been built,
 * which may be empty or partial after an error, is sent as message what 1 and can also be read
 * through getList.
 */
package com.jalviria.vacronmobi;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.jalviria.vacronmobi.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPBListThread extends Thread {

	String strDate = "";
	String strStartDateTime = "";
	String strEndDateTime = "";
	String strIPAddress = "";
	String strStreamPort = "";
	String strChannel = "";
	String strRecordType = "";
	String strAccount = "";
	String strPassword = "";
	Handler Hand = null;
	String XM_SessionID = "";
	Socket clientSocketQuery = null;
	InputStream is = null;
	OutputStream os = null;

	byte[] cmd = null;
	int len = 0;
	
	byte[] playBacktempData = null;
	String data = "";
	ArrayList<HashMap<String, String>> playbackdoc = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> playbackdoc2 = new ArrayList<HashMap<String, String>>();
	ArrayList<String> sortData = new ArrayList<String>();
	Message msg = new Message();
	
	boolean bIsP2P = false;
	String sUID = "";
	
	boolean isRunning = true;
	int connectTimeOut = 2000;
	/**
	 * Rebuilt at the start of each socketConnect; each entry holds START_UTC, END_UTC, START, END,
	 * ID and CHANNEL.
	 */
	ArrayList<HashMap<String, Object>> aryPlayBackDataList = new ArrayList<HashMap<String, Object>>();

	public GetPBListThread(String strStartDateTime, String strEndDateTime,
			String strIPAddress,  String strStreamPort, 
			String strChannel, String strAccount, String strPassword,
			Handler Hand) {
		this.strStartDateTime = strStartDateTime;
		this.strEndDateTime = strEndDateTime;
		this.strIPAddress = strIPAddress;
		this.strStreamPort = strStreamPort;
		this.strChannel = strChannel;
		this.strAccount = strAccount;
		this.strPassword = strPassword;
		this.Hand = Hand;
	}
	
	/**
	 * Closes and clears the shared stream and socket fields, swallowing close errors so it can be
	 * called more than once, as socketConnect does on failure and again at its end.
	 */
	public void closeConnect() {
	 	try {
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			if (clientSocketQuery != null) {
				clientSocketQuery.close();
				clientSocketQuery = null;
			}
		} catch (Exception e) {
			
		}  
	 }

    @Override
	public void run() {
		super.run();
		socketConnect();
	}
	 
     
    private void socketConnect() {
    	byte[] temp = new byte[1024*8];
    	aryPlayBackDataList = new ArrayList<HashMap<String,Object>>();
    	
    	try {
    		// connect opens a socket held in the fields; only if it succeeds is the socket below
    		// opened, with a 3-second timeout, and used for the query.
    		if(connect(strIPAddress,Integer.valueOf(strStreamPort))){
    			
    		
    		clientSocketQuery = new Socket();
    		clientSocketQuery.connect(
    			new InetSocketAddress(strIPAddress, Integer.valueOf(strStreamPort)), 3000);
    		InputStream is = clientSocketQuery.getInputStream();
    		OutputStream os = clientSocketQuery.getOutputStream();
    		
    		String strCredentials = strAccount+":"+strPassword;
    		
    		// Basic authorization value: "account:password" in Base64 without line breaks.
    		String strAuth = new String(Base64.encode(strCredentials.getBytes(), Base64.NO_WRAP));
    		os.write(InitRequest(strIPAddress,strAuth,Util.dateToUTCDate(strStartDateTime),Util.dateToUTCDate(strEndDateTime),"30"));
    		//回傳header
    		len = this.SocketRecvLine(is, temp, temp.length);
    		
    		// A non-empty status line is required; header lines are then read until the blank
    		// line, which SocketRecvLine reports as 0.
    		if (len > 0) {
    			// the other header lines, up to the blank one
    			int bodyLen = -1;
    			while ((len = this.SocketRecvLine(is, temp, temp.length)) > 0) {
    				String header = new String(temp, 0, len);
    				// Case-insensitive prefix match; for "Content-Length: 120" substring(15) is "
    				// 120", trimmed to 120, while a non-numeric value throws and is caught below.
    				if (header.regionMatches(true, 0, "Content-Length:", 0, 15))
    					bodyLen = Integer.parseInt(header.substring(15).trim());
    			}
    			// len is -1 here if the stream ended before the blank line, and then no body is
    			// read.
    			if (len == 0) {
    				Thread.sleep(500);
    					// the body: Content-Length bytes, else all up to the end of the stream
    					ByteArrayOutputStream body = new ByteArrayOutputStream();
    					// With bodyLen 120 the loop stops once 120 bytes are buffered; without the
    					// header bodyLen stays -1, which size never equals, so reading runs until
    					// read returns -1.
    					while (body.size() != bodyLen && (len = is.read(temp, 0, temp.length)) > 0)
    						body.write(temp, 0, len);
    					byte[] tempData = body.toByteArray();
    					len = tempData.length;
    					if(len>0){
    						String list = new String(tempData);
    						list = Util.replaceBlank(list);
    						JSONObject jsonObject = new JSONObject(list);
    						// A missing recordlist key or a non-string start or end throws,
    						// leaving the entries added so far in the list.
    						JSONArray array = jsonObject.getJSONArray("recordlist");
    						for(int i = 0 ; i < array.length() ; i++){
    							JSONObject object = array.getJSONObject(i);
    							Log.d("Tag",object.toString());
    							HashMap<String, Object> hsm = new HashMap<String,Object>();
     							String startTime = (String) object.get("start");
     							String endTime = (String) object.get("end");	
     							hsm.put("START_UTC",Util.UTCdateToDate(startTime));
     							hsm.put("END_UTC",Util.UTCdateToDate(endTime));
     							hsm.put("START",Util.UTCDateToTime(startTime));
     							hsm.put("END",Util.UTCDateToTime(endTime));
     							hsm.put("ID", object.get("id"));
     							hsm.put("CHANNEL", strChannel);
     							aryPlayBackDataList.add(hsm);
    						}
    						
    					}
    			}
    		}
    		}
    		
    		
    	}catch(Exception ex){
    		Log.d("Tag","GetPBListThread:" + ex.getMessage());
    		closeConnect();
    	}
    	// Runs after both the normal and the error path, so the Handler is always notified and its
    	// receiver must accept an empty list.
    	closeConnect();
    	msg = new Message();
        msg.what = 1;
    	
    	msg.obj = aryPlayBackDataList;
 		Hand.sendMessage(msg);
		 
	 }

     
	 
	
	/**
	 * 讀取一行接收的資料
	 * @param is
	 * @param tempData
	 * @param length
	 * @return length of the line, or -1 on end of stream or error
	 */
	private int SocketRecvLine(InputStream is, byte tempData[], int length) {
		// Clears the buffer, then reads one byte at a time: a CR is overwritten by the next byte
		// and an LF ends the line and becomes 0, so "Host: x\r\n" returns 7. A blank line returns
		// 0, and a line reaching length bytes returns length with the rest of the line still
		// unread.
		int i;
		for (i = 0; i < length; i++) {
			tempData[i] = 0;
		}

		i = 0;
		while (i < length) {
			try {
				// 如果沒有資料時
				if (is.read(tempData, i, 1) <= 0)
					return -1;

				if (tempData[i] == 0x0A) {
					tempData[i] = 0;
					break;
				}

				if (tempData[i] == 0x0D) {
					// 不做事，把換行跳過
				} else
					i++;// 如果不是換行繼續累計的長度
			} catch (Exception e) {
				i = -1;
				e.printStackTrace();
				break;
			}
		}

		if (i < 0) {
			return -1;
		}
		return i;
	}

	/**
	 * 連線函數
	 * @param ip
	 * @param port
	 * @return true if connected
	 */
	private boolean connect(String ip, int port) {
		// Closes any earlier streams and socket first so repeated calls do not leave them open; if
		// the 5-second connect fails, the error is printed and false is returned.
		boolean isConnect = false;
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			if (clientSocketQuery != null) {
				clientSocketQuery.close();
				clientSocketQuery = null;
			}
			clientSocketQuery = new Socket();
			clientSocketQuery.connect(new InetSocketAddress(ip, port), 5000);
			is = clientSocketQuery.getInputStream();
			os = clientSocketQuery.getOutputStream();
			isConnect = true;
		} catch (Exception e) {
			isConnect = false;
			e.printStackTrace();

		}
		return isConnect;
	}

	/**
	 * send出去的資料
	 * @param strHost
	 * @param strAuth Base64 encoded credentials
	 * @param StartDateTime
	 * @param EndDateTime
	 * @param maxCount
	 * @return request padded to 500 bytes
	 */
	private byte[] InitRequest(String strHost, String strAuth,String StartDateTime,String EndDateTime,String maxCount) {

		String request = "GET /recordlist.cgi?starttime=" + StartDateTime + "&endtime=" + EndDateTime
				+ "&maxcount=" + maxCount
				+ " HTTP/1.1\r\n"
				+"Accept: image/jpeg, application/x-ms-application, image/gif, application/xaml+xml, image/pjpeg, */*\r\n"
				+"User-Agent: VacronViewer for Android\r\n"
				+"Authorization: Basic "
				+ strAuth
				+ "\r\n"
				+ "Host: "
				+ strHost
				+ "\r\n"
				+"Connection: Keep-Alive"
				+"\r\n\r\n";

		// The request is copied into a zero-filled 500-byte buffer and all 500 bytes are sent, so
		// zeros follow the blank line; a request longer than 500 bytes makes arraycopy throw,
		// which socketConnect catches.
		byte[] sendBuf = new byte[500];
		for (int i = 0; i < 500; i++)
			sendBuf[i] = 0;

		System.arraycopy(request.getBytes(), 0, sendBuf, 0, request.getBytes().length);
		
		return sendBuf;
	}

	public ArrayList<HashMap<String, Object>> getList() {
		return aryPlayBackDataList;
	}
}
