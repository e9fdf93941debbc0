/*
 * Sends a name to a device over a raw TCP exchange, one request per thread, and reports whether
 * the device answered with result "0". run connects with a 5-second timeout, writes the 263-byte
 * request built by InitRequest, and reads an 8-byte reply through readInputDataWithTimeout. Either
 * way the handler receives what=103 with {"Y" or "N", name}, and the socket and streams are closed
 * afterwards.
 */
package com.jalviria.vacronmobi.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DeleteImage extends Thread{
    private static final String Tag = "JPGD";
    private static final String Version = "001";
    /**
     * Fixed name field size; the request is 4 tag bytes + 3 version bytes + 256 name bytes = 263
     * bytes.
     */
    private static final int NameLength = 256;
	
	private String name = "";
	private Socket clientSocket = null;
	private InputStream  is = null;
    private OutputStream os = null;
    
    private String dIP = "0.0.0.0";
    private int dPort = 3351;

    private Handler handler = null;
    
    private int len = 0;

	
    DataOutputStream dos;

    File file;

    byte[] tempBytes8 = new byte[8];
    byte[] ctrlItem_Tag = new byte[4];
    byte[] ctrlItem_Version = new byte[3];
    byte[] ctrlItem_Result = new byte[1];

    //傳入名稱、裝置IP、port、畫面Handler
    public DeleteImage(String mName, String mdIP, int mdPort, Handler mhandler)  {
        this.name = mName;
        this.dIP = mdIP;
        this.dPort = mdPort;
        this.handler = mhandler;
     }
    
    public void run() {
    	super.run();
    	nameDelete();
    }

    private boolean nameDelete(){
    	// Stays "N" on a connect failure, an exception, a short reply, or any result other than
    	// "0".
    	String result = "N";
        try {
            clientSocket = new Socket();
            clientSocket.connect(new InetSocketAddress(dIP, dPort), 5000);

            is = clientSocket.getInputStream();
            os = clientSocket.getOutputStream();

            byte[] request = InitRequest();
            os.write(request);
            os.flush();

                len = readInputDataWithTimeout(is, tempBytes8, 2000);
                // Only a full 8-byte reply is parsed: bytes 0–3 are the tag, 4–6 the version and 7
                // the result. A partial reply or -1 leaves the result at "N".
                if(len == tempBytes8.length ){
                    System.arraycopy(tempBytes8, 0, ctrlItem_Tag, 0, ctrlItem_Tag.length);
                    System.arraycopy(tempBytes8, 4, ctrlItem_Version, 0, ctrlItem_Version.length);
                    System.arraycopy(tempBytes8, 7, ctrlItem_Result, 0, ctrlItem_Result.length);

                    String sResult = new String(ctrlItem_Result);

                    //結果為 "0" 表示刪除成功
                    if(sResult.equals("0")){
                        result = "Y";
                    }


                }
        }catch(Exception e){
            Log.d("TAG", "delete:" + e.getMessage());
		}

        //回傳至 Handler
    	Message msg = new Message();
    	// Sent whether or not the exchange worked, before the connection is closed.
    	msg.what = 103;
        String[] o = new String[2];
        o[0] = result;
        o[1] = name;
        msg.obj = o;
    	handler.sendMessage(msg);

		CloseConn1();
    	return true;
	}


    public byte[] InitRequest(){
        // Bytes after the name stay zero, padding it to 256. A name whose default-charset bytes
        // exceed 256 makes arraycopy throw, which nameDelete catches and reports as "N".
        byte[] temp = new byte[NameLength+7];

        for(int i=0;i<temp.length;i++){
            temp[i] = 0;
        }

        //Tag
        System.arraycopy(Tag.getBytes(),0, temp, 0, Tag.getBytes().length);
        int offset = Tag.getBytes().length;
        //Version
        System.arraycopy(Version.getBytes(),0, temp, offset, Version.getBytes().length);
        offset += Version.getBytes().length;
        //name
        System.arraycopy(name.getBytes(),0, temp, offset, name.getBytes().length);

        return temp;
    }
    
    /**
     * Polls available() and reads only what is buffered, sleeping 100 ms between polls, until the
     * buffer fills or time runs out; a zero-byte read just loops again. Once any data has arrived,
     * the deadline may be pushed back 1000 ms up to three times, so 2000 ms grows to at most 5000
     * ms.
     */
    public static int readInputDataWithTimeout(InputStream inputStream, byte[] buffer, int timeoutMillis) {
        long startTime = System.currentTimeMillis(); // 紀錄開始讀取的時間
        int totalBytesRead = 0; // 已讀取的資料總長度
        int extensions = 0; // 已延長的次數
        int maxExtensions = 3; // 最大延長次數
        int extensionTime = 1000; // 每次延長的時間量（毫秒）

        try {
            while (System.currentTimeMillis() < startTime + timeoutMillis && totalBytesRead < buffer.length) {
                int bytesAvailable = inputStream.available(); // 可以讀取的資料長度
                int bytesToRead = Math.min(bytesAvailable, buffer.length - totalBytesRead); // 最多可以讀取的資料長度

                int bytesRead = inputStream.read(buffer, totalBytesRead, bytesToRead); // 讀取資料
                // -1 means end of stream, so reading stops with whatever was collected.
                if (bytesRead == -1) { // 輸入流已被關閉
                    break;
                }
                totalBytesRead += bytesRead; // 更新已讀取的資料總長度
                Thread.sleep(100); // 等待一段時間再繼續讀取資料

                // 如果已經開始讀取資料，且尚未到達最大延長次數，且目前時間超過超時時間，則稍量延長超時時間
                if (totalBytesRead > 0 && System.currentTimeMillis() >= startTime + timeoutMillis && extensions < maxExtensions) {
                    timeoutMillis += extensionTime;
                    extensions++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "readInputDataWithTimeout:" + e.getMessage());
            return -1;
        }

        // 回傳資料長度；未讀到資料或發生例外時回傳 -1
        return totalBytesRead == 0 ? -1 : totalBytesRead;
    }

	
	/**
	 * Closes the streams before the socket and nulls each reference, so a repeat call skips it. An
	 * exception is printed and skips the closes that follow it.
	 */
	private void CloseConn1() {
        try {
			if(dos!=null) {
				dos.close();
				dos=null;
			}
            if(is!=null) {
                is.close();
                is = null;
            }
            if(os!=null) {
                os.close();
                os = null;
            }
            
            if(clientSocket!=null) {
                clientSocket.close();
                clientSocket = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
