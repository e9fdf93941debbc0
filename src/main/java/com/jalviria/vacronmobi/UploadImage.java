/*
 * Runs on its own thread to upload one image over TCP and report the outcome to a Handler as
 * message what=100, with obj "Y" or "N". The image comes either from a byte array with a given
 * length or from a file whose size is read at upload time. The upload connects with a 5000 ms
 * timeout and sends a zero-padded header from InitRequest followed by the raw bytes. It then waits
 * about 2000 ms for an 8-byte reply and treats it as success only when the last byte is the
 * character '0'. The connection is closed after the message is sent.
 */
package com.jalviria.vacronmobi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalviria.vacronmobi.util.Util;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class UploadImage extends Thread{
	private static final String Tag = "JPGU";
	private static final String Version = "001";
	private static final int NameLength = 128;
	private static final int JPGLength = 8;
	private String name = "";
	private String fileLength = "0";
	private byte[] fileData;
	private Socket clientSocket = null;
	private InputStream is = null;
	private OutputStream os = null;
	private String dIP = "0.0.0.0";
	private int dPort = 3351;
	private Handler handler = null;
	private int len = 0;
	byte[] tempBytes8 = new byte[8];
	byte[] ctrlItem_Tag = new byte[4];
	byte[] ctrlItem_Version = new byte[3];
	byte[] ctrlItem_Result = new byte[1];
    DataOutputStream dos;
    File file;
	
	/**
	 * length must match fileData, because the header announces it while the whole array is sent.
	 */
	public UploadImage(String name, int length, byte[] fileData, String dstSvrIp, int dstSvrPort ,Handler handler){
		this.name = name;
		this.fileLength = String.valueOf(length);
		this.fileData = fileData;
		this.dIP = dstSvrIp;
		this.dPort = dstSvrPort;
		this.handler = handler;
	}
	
	public UploadImage(String name, File file, String dstSvrIp, int dstSvrPort ,Handler handler) {
		this.name = name;
		this.dIP = dstSvrIp;
		this.dPort = dstSvrPort;
		this.handler = handler;
		this.file = file;
	}
	
	public void run() {
		super.run();
		
		upload();
	}
	
	private boolean upload(){
		String mFlg = "N";
		
		try{
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(dIP, dPort), 5000);
			is = clientSocket.getInputStream();
			os = clientSocket.getOutputStream();
			dos= new DataOutputStream(os);
			// Only the File constructor sets file; the byte-array constructor has set the length.
			if(file != null){
				// Replaces the default "0", since the File constructor sets no length.
				fileLength = String.valueOf(Util.getFileSize(file));
			}
			
			byte[] request = InitRequest();
			os.write(request);
			try (InputStream fis = file != null ? new FileInputStream(file) : new ByteArrayInputStream(fileData)) {
				byte [] buffer=new byte[1024];
				int len1 = -1;
				while ((len1 = fis.read(buffer)) != -1) {
					dos.write(buffer,0,len1);
				}
			}
			os.flush();
			
			// Reply layout: 4 tag bytes, 3 version bytes, then 1 result byte. Only the result byte
			// decides success. A shorter reply or -1 leaves mFlg as "N".
			len = readInputDataWithTimeout(is, tempBytes8, 2000);
			if(len == tempBytes8.length){
				System.arraycopy(tempBytes8, 0, ctrlItem_Tag, 0, ctrlItem_Tag.length);
				System.arraycopy(tempBytes8, 4, ctrlItem_Version, 0, ctrlItem_Version.length);
				System.arraycopy(tempBytes8, 7, ctrlItem_Result, 0, ctrlItem_Result.length);
				
				String mTag = new String(ctrlItem_Tag);
				String mVer = new String(ctrlItem_Version);
				String mResult = new String(ctrlItem_Result);
				
				if(mResult.equals("0")){
					mFlg = "Y";
				}
			}
		}catch(Exception e){
			Log.d("TAG","upload:" + e.getMessage());
		}
		
		Message ms = new Message();
		ms.what=100;
		ms.obj = mFlg;
		// Sent on success and on any caught failure alike, so the handler always gets exactly one
		// result.
		handler.sendMessage(ms);
		
		CloseConn1();
		
		return true;
	}
	
	/***
	 * 数据头包含固定长度143个字节--[4+3+8+128+n（n:为JPGfiledata的长度）]
	 * 
	 * 
	 * ***/
	public byte[] InitRequest() {
		// Header size: 4 + 3 + 128 + 8 = 143 bytes. Name and length fields keep their full widths
		// even when the values are shorter.
		int bLen = Tag.getBytes().length + Version.getBytes().length + NameLength + JPGLength;
		byte[] mByteArray = new byte[bLen];
		int idex = 0;
		
		/***固定值填充*/
		for(int i=0;i<mByteArray.length;i++){
			mByteArray[i] = 0x00;
		}
		/***封包固定头填充*/
		System.arraycopy(Tag.getBytes(), 0, mByteArray, idex, Tag.getBytes().length);
		
		/***版本信息填充*/
		idex = idex + Tag.getBytes().length;
		System.arraycopy(Version.getBytes(), 0, mByteArray, idex, Version.getBytes().length);
		
		/***数据长度填充*/
		idex = idex + Version.getBytes().length;
		// The length is written as ASCII decimal digits, left-aligned, with zero bytes after them.
		// For example, 52341 fills the 8 bytes as '5','2','3','4','1',0,0,0.
		System.arraycopy(fileLength.getBytes(), 0, mByteArray, idex, fileLength.getBytes().length);
		
		/***文件名填充*/
		idex = idex + JPGLength;
		// The name starts at offset 15. A name longer than 128 bytes makes arraycopy throw, and
		// the upload then reports "N".
		System.arraycopy(name.getBytes(), 0, mByteArray, idex, name.getBytes().length);
		
		return mByteArray;
	}
	
	/**
	 * Polls instead of blocking. It reads only what available() reports, and a read of zero bytes
	 * returns 0, so the loop keeps sleeping 100 ms until data arrives, the buffer fills or the
	 * deadline passes. It returns the bytes read, which may be fewer than requested, or -1 when
	 * nothing arrived or an exception occurred.
	 */
	public static int readInputDataWithTimeout(InputStream m_inputstream, byte[] rxBuffer, int overtime) {
		int iTotal = 0;
		long lStartTime = System.currentTimeMillis();
		int l_overtime = overtime;
		int timeincress = 0;
		try {
			while (true) {
				if (System.currentTimeMillis() < (lStartTime + l_overtime) && iTotal < rxBuffer.length) {
					int bytesToRead = Math.min(m_inputstream.available(), rxBuffer.length - iTotal);
					int res = m_inputstream.read(rxBuffer, iTotal, bytesToRead);
					if (res == -1) {
						break;
					}
					iTotal = iTotal + res;
					Thread.sleep(100);
					// Once some data has arrived and the deadline has passed during the pause, the
					// deadline is extended by 1000 ms, at most three times. The base 2000 ms can
					// therefore reach 5000 ms.
					if (iTotal > 0 && System.currentTimeMillis() >= (lStartTime + l_overtime)
							&& timeincress < 3) {// 数据已到但整包不足时,超时延长1000毫秒,最多3次
						l_overtime = l_overtime + 1000;
						timeincress++;
					}
				} else {
					break;
				}
			}
			// nothing received counts as failure
			if (iTotal == 0) {
				iTotal = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG","readInputDataWithTimeout:" + e.getMessage());
			iTotal = -1;
		}
		return iTotal;
	}
	/**
	 * Closes the data stream and raw streams first and the socket last. The first exception skips
	 * every later close.
	 */
	private void CloseConn1(){
		try{
			if(dos!=null){
				dos.close();
				dos=null;
			}
			if(is!=null){
				is.close();
				is = null;
			}
			if(os!=null){
				os.close();
				os = null;
			}
			if(clientSocket!=null){
				clientSocket.close();
				clientSocket = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
