/*
 * Runs one image-list query against a device over TCP on its own thread. It connects and sends a
 * fixed-layout request that names all images or a ';'-joined list. It then reads a 12-byte header
 * whose last 5 ASCII bytes give an image count, and for each image a 128-byte name, an 8-byte
 * ASCII length and that many bytes of image data, which are decoded to a Bitmap. Progress goes to
 * the Handler as what=102 with {done, total} strings, and the end result as what=101 with the
 * list, or null when the header was not read. Call getALL or getName before start.
 */
package com.jalviria.vacronmobi.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryImageList extends Thread
{
	private static final String Tag        = "JPGQ";		//表示Query Image List指令标识，长度为4个字节
	private static final String Version    = "001";		//表示版本号，目前版本为001, 长度为3个字节
		
	/**
	 * Fixed widths of the per-image name field and ASCII length field in the reply.
	 */
	private static final int QNameLength   = 128;
	private static final int QImageLength  = 8;
	
	/**
	 * Width of the names field in the request; longer name strings are cut to this many bytes.
	 */
	private static final int NameLength   = 256;

	private Socket      clientSocket  = null;
	private InputStream is            = null;	
	private OutputStream os           = null;
		
	private String dIP      = "0.0.0.0";   	//目标IP
	private int    dPort    = 3351;

	/**
	 * Receives the progress (what 102) and final result (what 101) messages, all sent from this
	 * worker thread.
	 */
	private Handler handler = null;
	
	private int len = 0;
 	/**
 	 * Buffer for the 12-byte reply header, which is split into the three arrays below as 4 tag, 3
 	 * version and 5 count bytes.
 	 */
 	byte[] tempBytes12   = new byte[12];		
 	byte[] ctrlItem_Tag  = new byte[4];			//标识(4bytes)
	byte[] ctrlItem_Version = new byte[3];		//版本号(3bytes)
 	byte[] ctrlItem_Count   = new byte[5];		//计数(5bytes)
		
	int    queryType = 0;   //0 表示查询全部，1表示查询指定名称
	/**
	 * Names sent in the request; getName replaces this with the ';'-joined list.
	 */
	String nameAry   = "ALL";
	
	/**
	 * Reused across queries: it is cleared before entries are read, and the list object itself is
	 * handed to the handler as the message obj.
	 */
	List<Map<String, Object>> queryList;
	
	/**
	 * volatile so a stop request from another thread is seen by the loops in query; it is only
	 * polled between reads, so a read in progress finishes first.
	 */
	volatile boolean isStop  = false;
	
	public QueryImageList(String dIP, int dPort, Handler handler)
	{
		this.dIP  = dIP;
		this.dPort = dPort;
		this.handler  = handler;

		queryList = new ArrayList<Map<String,Object>>();
	}
	
	public void getALL()
	{
		queryType     = 0;
		nameAry       = "ALL";
	}
	
	public void stopThread()
	{
		isStop = true;
	}
			
	/**
	 * Joins names with ';' and no trailing separator, e.g. {"a.jpg","b.jpg"} gives "a.jpg;b.jpg";
	 * an empty array leaves the names field empty.
	 */
	public void getName(String[] nameArray)
	{
		nameAry = "";
		
		queryType = 1;
		for (int i = 0; i < nameArray.length; i++)
		{
			if (i == nameArray.length-1)
			{
				nameAry = nameAry + nameArray[i];					
			}
			else
			{
				nameAry = nameAry + nameArray[i] + ";";
			}			
		}
	}		
	@Override
	public void run()
	{
		super.run();
		
			query();
	}

	/**
	 * Performs the whole exchange and always closes the connection at the end; failures are
	 * logged, not thrown, and show up as a null result message.
	 */
	private boolean query()
	{
			boolean isSuccess = false;
			
        	//发送请求，并接收数据 
    	    try
    	    {
    	    	clientSocket = new Socket();
    	    	// The connection attempt gives up after 5000 ms.
    	    	clientSocket.connect(new InetSocketAddress(dIP, dPort), 5000);
    	    	 			      
          		is = clientSocket.getInputStream();      		
          		os = clientSocket.getOutputStream();
          		
          		// 1 发送请求报文
          		byte[] sendPacket = InitRequest();
          		
          		os.write(sendPacket);
          		os.flush();                        		          		
          		          		
          		//读取返回数据    	    	    	
    	    	len = QueryImageList.readInputDataWithTimeout(is, tempBytes12, 2000);    		    		    	    		
    	    	// A short or empty header read leaves isSuccess false, so the handler gets null.
    	    	if (len == tempBytes12.length)
    	    	{
    	    		// 读取成功
    	    		System.arraycopy(tempBytes12, 0, ctrlItem_Tag, 0, ctrlItem_Tag.length);       		 
    	    		System.arraycopy(tempBytes12, ctrlItem_Tag.length, ctrlItem_Version, 0,ctrlItem_Version.length);
    	    		System.arraycopy(tempBytes12, ctrlItem_Tag.length+ctrlItem_Version.length, ctrlItem_Count, 0,ctrlItem_Count.length);
    	    		
    	    		String sTag  = new String(ctrlItem_Tag).trim();
    	    		String sVer  = new String(ctrlItem_Version).trim();
    	    		
    	    		String sCount = new String(ctrlItem_Count).trim();   
    	    		
    	    		Log.d("TAG", "Tag = "+sTag + "   Version = "+sVer +"   sCount = "+sCount);
    	    		
    	    		// A non-numeric count throws NumberFormatException, which is caught below and
    	    		// also yields a null result; a count of 0 still counts as success with an
    	    		// empty list.
    	    		if (sCount!=null && !sCount.equals("") && Integer.parseInt(sCount)>0)
    	    		{
    	    			if (!isStop)
    	    			{
        	    			if (Integer.parseInt(sCount)>0)
        	    			{
        	    				int iCount = Integer.parseInt(sCount);

								Message msg = new Message();
								msg.what    = 102;
								// First progress report: 0 of iCount received.
								msg.obj = new String[] {"0", String.valueOf(iCount)};
								
								handler.sendMessage(msg);    			        	
    					        			        	 
        	    				byte[] tempByte128 = new byte[QNameLength];
    	    					byte[] tempByte8   = new byte[QImageLength];

    	    					if (queryList!=null)
    	    						queryList.clear();
    	    					
    	    					for (int i = 0; i < iCount; i++)
    	    					{	    						    						
    	    						// Fill byte 1 is below space, so trim() strips any of it left
    	    						// at the ends of the buffer along with padding.
    	    						Arrays.fill(tempByte128, (byte)1);    		
    	    						Arrays.fill(tempByte8, (byte)1);    		    		    
    	    						
    	    			    		//name 128Bytes data
    	    			    	     len = readInputDataWithTimeout(is, tempByte128, 2000);
    	    			    		 
    	    			    	     // A short read of any fixed field ends the loop; entries read
    	    			    	     // so far are still reported as a success.
    	    			    	     if (len == tempByte128.length)
    	    			    	     {
    	    			    	    	 //char cName[128]  Image Name
        	    		    	    	 String sName = new String(tempByte128).trim();
        	    		    	    	 
        	    		    	    	 //length 8Bytes data
        	    			    	     len = readInputDataWithTimeout(is, tempByte8, 2000);
        	    			    	     if (len == tempByte8.length)
        	    			    	     {
        	    			    	    	 //char cLength[8]  Image Length
        	    			    	    	 String sLength = new String(tempByte8).trim();
        	    			    	    	 
        	    			    	    	 //IMAGE_DATA
            	    			    	     int imageLength = Integer.parseInt(sLength);
            	    			    	     // A negative length throws, and the outer catch turns
            	    			    	     // that into a null result.
            	    			    	     if (imageLength < 0)
            	    			    	     {
            	    			    	    	 throw new IOException("Invalid image length: " + sLength);
            	    			    	     }
            	    			    	     ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
            	    			    	     byte[] readBuffer  = new byte[8192];
            	    			    	     int curSize        = imageLength;  
            	    			    	     
            	    			    	     // Reads the image body with blocking reads of at most
            	    			    	     // 8192 bytes and never past imageLength, so the next
            	    			    	     // entry's name is not consumed; on the first pass len
            	    			    	     // still holds 8 from the length field.
            	    			    	     while (curSize>0 && len>= 0 && !isStop)
            	    			    	     {
            	    			    	    	 len= is.read(readBuffer, 0, Math.min(readBuffer.length, curSize)); 
            	    			    	    	 if (len > 0)
            	    			    	    	 {
            	    			    	    		 imageStream.write(readBuffer, 0, len);
            	    			    	    		 curSize-=len; 
            	    			    	    	 }
            	    			    	     }
            	    			    	     byte[] tempImgaeByte = imageStream.toByteArray();
            	    			    	     
            	    			    	     // EOF or a stop in the middle of an image drops that
            	    			    	     // partial entry and ends the loop.
            	    			    	     if (len < 0 || isStop)
            	    			    	     {
            	    			    	    	 break;
            	    			    	     }	    			    	     
            	    			    	     
        	    			    	     	 Map<String, Object>   imgItem = new HashMap<>();	    					                
                       		    	         imgItem.put("NAME",        sName);             //Image Name
                       		    	         imgItem.put("LENGTH",      sLength);           //Image Length
                       		    	         // decodeByteArray returns null for bytes it cannot
                       		    	         // decode, so IMAGE_DATA may be null.
                       		    	         imgItem.put("IMAGE_DATA",  BitmapFactory.decodeByteArray(tempImgaeByte,0, tempImgaeByte.length)); 

                       		    	         queryList.add(imgItem);  

                       		    	         if (!isStop)
                       		    	         {
													Message msg1 = new Message();
												    msg1.what    = 102;
        											// Reports i+1 images done out of iCount, e.g.
        											// {"3","10"} after the third entry.
        											msg1.obj = new String[] {String.valueOf(i+1), String.valueOf(iCount)};        			            	    			        	 
        											
	        								    handler.sendMessage(msg1);    
                       		    	         }
        	    			    	     }      
        	    			    	     else
        	    			    	     {
        	    			    	    	 break;
        	    			    	     }

    	    			    	     }
    	    			    	     else
    	    			    	     {
    	    			    	    	 break;
    	    			    	     }
    	    					}
        	    			}    	    				
    	    			}
    	    		}    	    		
    	    		isSuccess = true;
    	    	}       	    			                
    	    }
    	    catch(Exception e)
    	    {    	    	
    	    	Log.d("TAG", "query:" + e.getMessage());
    	    }
    	    
		    // No final message is sent after a stop, so a stopped query reports nothing further.
		    if (!isStop)
			{
				Message msgRes = new Message();
				msgRes.what    = 101;
				
				if (isSuccess)
	           		msgRes.obj = queryList;   	
				else
					msgRes.obj = null;
				handler.sendMessage(msgRes);
			}
							
    	    	CloseConn1();   	
    	    	
    	    return true;
	}
	
	/**
	 * Builds the 263-byte request: a 4-byte tag, a 3-byte version, then up to 256 name bytes, with
	 * every remaining byte zero.
	 */
	public  byte[] InitRequest()
	{
		//GIVE ME IMAGE LIST
		// 请求格式：(注意：单位为bytes)
		// 固定部份
		// char cTag[4]  标识 = JPGQ
		// char cVersion[3] 版本号 = 001	
		// char cQNames[256] Names, 如果是查询全部图片请填入 “ALL”，如果是查询指定图片，那么名称用”;”分隔
		// 拼接成单条指令
		
		byte[] bSendByteArray = new byte[4+3+256];
		
		for (int i = 0; i < bSendByteArray.length; i++)
		{
			bSendByteArray[i] = 0;
		}
		
		//1. cTag[4]
		int currSite = 0;
		byte[] tagBytes = Tag.getBytes();
		System.arraycopy(tagBytes, 0,  bSendByteArray, currSite, tagBytes.length);
		currSite += tagBytes.length;
		
		//2. cVersion[3]
		byte[] versionBytes = Version.getBytes();
		System.arraycopy(versionBytes, 0,  bSendByteArray, currSite, versionBytes.length);
		currSite += versionBytes.length;
		
		//3. cQNames[256]
		byte[] nameBytes = nameAry.getBytes();
		// Names longer than 256 bytes are truncated; shorter ones are zero-padded by the cleared
		// array.
		System.arraycopy(nameBytes, 0,  bSendByteArray, currSite, Math.min(nameBytes.length, NameLength));
		
		return bSendByteArray;		
	}

	/**
	 * Fills inputBuffer without blocking. Each pass reads only what available() reports, sleeps
	 * 100 ms, and repeats until the buffer is full or the deadline passes. If some bytes have
	 * arrived by the deadline, it is pushed back 1000 ms, at most three times, so a 2000 ms
	 * timeout can stretch to about 5000 ms. Returns the bytes read, possibly fewer than the buffer
	 * length, or -1 when nothing was read or an exception occurred.
	 */
	public static int readInputDataWithTimeout(InputStream is, byte[] inputBuffer, int timeout) 
	{
	    long endReadTime = System.currentTimeMillis() + timeout; 	//过期时间
	    
	    int canReadTime = 0;										//可延时次数
	    
	    int totalBytesRead = 0;
	    
	    //循环读取数据，目的是为了保证 读取到所有数据才返回
	    try
	    {
			while (System.currentTimeMillis() < endReadTime  && totalBytesRead < inputBuffer.length) 
			{
			    //必须判断 is.available()，因为如果is.available()为0，read方法会阻塞当前线程
			    //否则会导致timeout时间结束
			    int ret = is.read(inputBuffer, totalBytesRead, 
									Math.min(is.available(), inputBuffer.length - totalBytesRead));
			    	    
			    if (ret != -1) {
			        totalBytesRead += ret;
			        Thread.sleep(100);
			        if (totalBytesRead > 0 && System.currentTimeMillis() >= endReadTime ) 
			        {
			        	if (canReadTime < 3)
			        	{
				        	endReadTime += 1000;
				        	canReadTime ++;
			        	}
			        }
			    } else {
			        break;
			    }
			}		   
			
			return (totalBytesRead == 0) ? -1 : totalBytesRead;
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Log.e("TAG", "readInputDataWithTimeout:" + e.getMessage());
	    	return -1;
	    }    
	} 
	
	/**
	 * Closes the streams and then the socket and clears the references; errors are printed and
	 * ignored.
	 */
	private void CloseConn1()
	{
		try
    	 {
    		 if (is  != null){is.close(); is       = null;}
    	     if (os  != null){os.close(); os       = null;}
    		 if (clientSocket != null){clientSocket.close(); clientSocket = null;}
         }
    	 catch (Exception e) 
    	 {
    		 e.printStackTrace();
    	 }    	
	}	
}
