/*
 * Re-encodes an H.264 recording kept as a .h264 stream plus a .size file that holds one decimal
 * byte count per frame, one per line. process reads each count, pulls exactly that many bytes from
 * the stream, and waits for a frame whose first NAL unit is an SPS before it sizes the decoder and
 * its scaler. From then on UpdateFrame decodes each frame, scales every chosen picture to
 * 1920x1080 YUV420P and encodes it at REC_FPS. The output goes to a .tmp file that then takes the
 * input's place. initAV must run before any frame reaches UpdateFrame, and freeAV releases the
 * decoder, scaler and encoder state at the end.
 */
package com.jalviria.vacronmobi;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;

import static org.bytedeco.javacpp.avcodec.*;
import static org.bytedeco.javacpp.avformat.*;
import static org.bytedeco.javacpp.avutil.*;
import static org.bytedeco.javacpp.swscale.*;

public class Trans_1080N_to_1080P {
	private AVCodecContext codecContext = null;
	private AVFrame avframe = null;
	private PointerPointer codecOptions = null;
	private AVCodec codec = null;
	private AVPicture avPicture = null;
	private SwsContext img_convert_ctx = null;
	/**
	 * Static, so it is shared by every instance, and each constructor overwrites it.
	 */
	public static int REC_FPS = 15;
	
	AVCodec enc_codec = null;
	AVCodecContext enc_codecCtx = null;
	AVFrame enc_frame = null;
	PointerPointer enc_point2 = null;
	/**
	 * Incremented once per UpdateFrame call that does not throw, whether or not a picture came
	 * out. It sets the skip pattern.
	 */
	long decode_count = 0;
	AVPacket enc_pkt = null;
	/**
	 * Set after the first encode call that does not fail. Until then every decoded picture is
	 * offered to the encoder.
	 */
	boolean is_Got_output = false;
	
	String Path = "";
	String H264FileName = "";
	String H264FileName_Size = "";
	int FPS = 25;

	public Trans_1080N_to_1080P(String mPath,String H264FileName, int mFPS) {
		this.Path = mPath;
		this.H264FileName = H264FileName + ".h264";
		this.H264FileName_Size = H264FileName + ".size";
		this.FPS = mFPS;
        // FPS/2 is integer division, so the rounding has nothing left to round. For example 25
        // gives 12 and 15 gives 7.
        REC_FPS = Math.round(FPS/2);
	}

	/**
	 * On success the .size file is deleted and the .h264 file is replaced by the re-encoded
	 * output; when nothing was re-encoded both stay as they were. Without both input files, only
	 * the codec state is freed.
	 */
	public void process() {
		   /*1.构建输入源*/  
	   	File fIn = new File(Path + "/" + H264FileName);
	   	File fTin = new File(Path + "/" + H264FileName +".tmp");
	   	File fSize = new File(Path + "/" + H264FileName_Size);
	   	
	   	
	   	
		Log.i("TAG", "process 000:" + Path + "/" + H264FileName);
		Log.i("TAG", "process 000-1:" + Path + "/" + H264FileName +".tmp");
		Log.i("TAG", "process 000-2:" + Path + "/" + H264FileName_Size);
		Log.i("TAG", "process 001:" + fIn.exists() + "," + fSize.exists() + "," + FPS + "," + REC_FPS);
	   	
		if (fIn.exists() && fSize.exists()) {
		    byte[] frameBytes;
		    int len = 0;
		    int totlen = 0;
		    boolean is_Init = false;
	    	
	    	initAV(false);
	    	
	    	FileInputStream fis_Size = null;
	    	BufferedReader br = null;
	    	InputStream is = null;
	    	OutputStream fos = null;
			try {
				fis_Size = new FileInputStream(fSize);
				br = new BufferedReader(new InputStreamReader(fis_Size));
				is = new BufferedInputStream(new FileInputStream(fIn));
				fos = new BufferedOutputStream(new FileOutputStream(fTin));
	            String line = "";
	            // Integer.valueOf throws on a line that is not a plain decimal number. The outer
	            // catch then ends processing, and the originals are not replaced.
	            while ((line = br.readLine()) != null) {
	                frameBytes = new byte[Integer.valueOf(line)];
	                totlen = frameBytes.length;
	                int count = 0;
	                
	                // read one whole frame; stops early at end of stream
	                while(totlen > 0 && count >= 0) {
	                    // At end of stream read returns -1, which ends the loop. The len check
	                    // below then fails, so a truncated last frame is never decoded.
	                    count = is.read(frameBytes,len,totlen);
	                    totlen = totlen - count;
	    				len += count;
	                }
	                
	                // Only frames read in full go to the decoder or count toward SPS detection.
	                // Frames before the first SPS are read and dropped.
	                if(len == frameBytes.length){
	                	if(!is_Init){
		                    ByteBuffer byteBuffer = H264Utils.nextNALUnit(ByteBuffer.wrap(frameBytes));
		    				if (byteBuffer != null) {
		    					NALUnit nalUnit = NALUnit.read(byteBuffer);
		    					if (nalUnit.type.getValue() == 0x7) {
		    						SeqParameterSet sps = SeqParameterSet.read(byteBuffer);
		    						// Sizes come in 16-pixel units. For example, 120 width units
		    						// give 1920 and 68 height units give 1088.
		    						int m_width = (sps.pic_width_in_mbs_minus1 + 1) << 4;
		    						int m_height = (sps.pic_height_in_map_units_minus1 + 1) << 4;
		    						// The decoder reports the cropped size (1088 coded lines crop to
		    						// 1080), in 4:2:0 two pixels per crop unit, so the scaler is
		    						// built for that.
		    						if (sps.frame_cropping_flag) {
		    							m_width -= (sps.frame_crop_left_offset + sps.frame_crop_right_offset) * 2;
		    							m_height -= (sps.frame_crop_top_offset + sps.frame_crop_bottom_offset) * 2;
		    						}
		    						setAvCodecContextWH(m_width,m_height);
		    						is_Init = true;
		    					}
		    				}
	                	}
	                	
	                	if(is_Init){
		                    byte[] tempB = UpdateFrame(frameBytes,len);
		                    
		                    if(tempB != null && tempB.length > 0 ) {
		                    	fos.write(tempB);
		                    }
	                	}
	                }
	                
	                // len is the write offset into the next frameBytes buffer, so it must start
	                // again at zero for each frame.
	                len = 0;
	                totlen = 0;
	            }
	            
	            // The encoder holds back frames for its B-frames; a null frame drains them.
	            if (enc_codecCtx != null && enc_pkt != null) {
	            	int[] enc_got_frame = {1};
	            	while (avcodec_encode_video2(enc_codecCtx, enc_pkt, null, enc_got_frame) >= 0 && enc_got_frame[0] != 0) {
	            		byte[] tempB = new byte[enc_pkt.size()];
	            		enc_pkt.data().get(tempB);
	            		fos.write(tempB);
	            		av_packet_unref(enc_pkt);
	            	}
	            }
	            // The output is closed here, before its length is checked. This flushes the
	            // buffered bytes, so fTin.length() and the rename see the whole file.
	            br.close();
	            br = null;
	            
	            is.close();
	            is = null;
	            
	            fos.close();
	            fos = null;
	            
	            fis_Size.close();
	            fis_Size = null;
	            
				Log.i("TAG", "process 101:" + fIn.exists() + "," + fTin.exists());
				
				// Nothing re-encoded (no SPS, the encoder did not open, every frame failed): the
				// originals stay. Otherwise deletion happens before the rename. If the rename
				// fails, the only remaining copy is the .tmp file.
				if (fTin.length() > 0) {
					fSize.delete();
					fIn.delete();
					fTin.renameTo(fIn);
				} else {
					fTin.delete();
				}
				
				Log.i("TAG", "process 102:" + fIn.exists() + "," + fTin.exists());
				
				Log.i("TAG", "process end");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    try {
					if(br != null){
					    br.close();
					    br = null;
					}
				}catch (Exception e) {};
				try{
					if(is != null){
					    is.close();
					    is = null;
					}
				}catch (Exception e) {};
				try{
					if(fos != null){
					    fos.close();
					    fos = null;
					}
				}catch (Exception e) {};
				try{
					if(fis_Size != null){
					    fis_Size.close();
					    fis_Size = null;
					}
				}catch (Exception e) {};
			}
		}else{
			// Reached when either the .h264 or the .size file is missing. No temporary file is
			// created.
			Log.i("TAG", "process 999");
		}
    	
    	// Runs on both branches, and also after an exception in the try block.
    	freeAV();   
	}
	
	 /**
	  * The flag selects HEVC when true and H.264 when false. It picks both the decoder and the
	  * encoder looked up at the end. A false return leaves the later fields unset.
	  */
	 private boolean initAV(boolean usingFFMPEGParser){  
	        av_register_all();  
	        avcodec_register_all();  

	        if (usingFFMPEGParser)  
	            this.codec = avcodec_find_decoder(AV_CODEC_ID_HEVC);  
	        else  
	            this.codec = avcodec_find_decoder(AV_CODEC_ID_H264);  
	 
	        if(codec == null)  
	            return false;  
	 
	        this.codecContext = avcodec_alloc_context3(codec);  
	        if(codecContext == null)  
	            return false;  
	 
	        // Enable Truncated Bitstreams if the codec has such a capability.  
	        if((codec.capabilities() & CODEC_CAP_TRUNCATED) != 0)  
	            codecContext.flags(codecContext.flags() | CODEC_FLAG_TRUNCATED);  
	 
	        // Open the avcontext with the given codec.  
	        if (avcodec_open2(codecContext, codec, codecOptions) < 0)   
	            return false;  

	        // Set after opening the decoder. setupScaler reads this value as its source format, so
	        // the scaler always expects YUV420P input.
	        codecContext.pix_fmt(AV_PIX_FMT_YUV420P);  
	         
	        //Set the default width and height, incase no width height information   
	        //are supplied throughout the stream  
	        codecContext.width(352);  
	        codecContext.height(288); 
	 
	        // Alloc av_frame and av_pic   
	        avframe = av_frame_alloc();  
	        avPicture = new AVPicture();   
	        if(avframe == null)   
	            return false;
	        
			if (usingFFMPEGParser) {
				enc_codec = avcodec_find_encoder(AV_CODEC_ID_HEVC);
			} else {
				// Only the encoder lookup happens here. Its context is created and opened on the
				// first decoded picture in UpdateFrame.
				enc_codec = avcodec_find_encoder(AV_CODEC_ID_H264);
			}
	        
	        return true;  
	    } 
	          
	    private void setAvCodecContextWH(int width, int height){  
	        codecContext.width(width);  
	        codecContext.height(height);  
	        setupScaler();  
	    } 
	          
	    /**
	     * Frees any earlier picture and scaler, so calling it again does not leak. The target is
	     * fixed at 1920x1080 YUV420P, so any source size is stretched to fill it with fast
	     * bilinear filtering.
	     */
	    private void setupScaler(){  
	        if(avPicture != null)  
	            avpicture_free(avPicture);  
	        if(img_convert_ctx != null)  
	            sws_freeContext(img_convert_ctx);  
	         
	        avpicture_alloc(avPicture, AV_PIX_FMT_YUV420P, 1920, 1080);
	         
	        img_convert_ctx = sws_getContext(  
	                codecContext.width(),  
	                codecContext.height(),  
	                codecContext.pix_fmt(),  
	                1920,
	                1080,  
	                AV_PIX_FMT_YUV420P,
	                SWS_FAST_BILINEAR,  
	                (SwsFilter)null,  
	                (SwsFilter)null,  
	                (double[])null);  
	    } 
		
		/**
		 * Returns null when no encode was tried or the encode failed. It returns an empty array
		 * when the encoder held the frame back, and otherwise the bytes of one encoded packet. The
		 * caller writes only non-empty results.
		 */
		private byte[] UpdateFrame(byte[] frameBytes, int totalLen) {
			byte[] bTmp = null;
			int offset = 0;
			
			try{
				/**************绑定帧数据******************/
				BytePointer ptr = new BytePointer(frameBytes);
				AVPacket pkt = new AVPacket();  
		        av_init_packet(pkt);
		        
		        pkt.data(ptr);
		        pkt.size(totalLen);
		        
		        int[] got_picture = {0};
		        // The decoder may consume a packet in parts. For a 5000-byte frame taken as 4000
		        // then 1000 bytes, the offset goes 0 to 4000 and the size 5000 to 1000 to 0. A
		        // return of zero or less stops the loop, and got_picture reflects only the last
		        // call.
		        while (pkt.size() > 0) {
					int len = avcodec_decode_video2(codecContext, avframe, got_picture, pkt);
					if (len <= 0) {
						break;
					} else {
						offset += len;
						pkt.size(pkt.size() - len);
						pkt.data(ptr.position(offset));
					}
				}
		        
		        // The first output is always attempted until an encode succeeds. After that, only
		        // every (FPS / REC_FPS)-th decoded frame is encoded.
		        // Nothing is encoded until the decoder has produced a picture for this packet.
		        if(got_picture[0] != 0 && (!is_Got_output || (decode_count % (FPS / REC_FPS) == 0))){
                	// Built once, on the first picture. The bit rate is 4*1024*1024 = 4194304
                	// bit/s, the time base is 1/REC_FPS, and the GOP is REC_FPS frames, which
                	// gives one keyframe per REC_FPS output frames.
                	if (enc_codecCtx == null) {
	        			enc_codecCtx = avcodec_alloc_context3(enc_codec);
	        			
	        			enc_codecCtx.bit_rate(4*1024*1024);
	        			enc_codecCtx.width(1920);
	        			enc_codecCtx.height(1080);
	        			enc_codecCtx.time_base().num(1);
	        			enc_codecCtx.time_base().den(REC_FPS);
	        			enc_codecCtx.gop_size(REC_FPS);
	                     
	        			enc_codecCtx.max_b_frames(1);
	        			enc_codecCtx.pix_fmt(AV_PIX_FMT_YUV420P);                        
	                     
	        			avcodec_open2(enc_codecCtx, enc_codec, enc_point2);
	        		}
	        		 
	        		// A new frame buffer is allocated for every encode and freed at the end of
	        		// this block.
	        		enc_frame = av_frame_alloc();
	        		enc_frame.format(enc_codecCtx.pix_fmt());  
	        		enc_frame.width(enc_codecCtx.width());
	        		enc_frame.height(enc_codecCtx.height());
	        		 
	        		av_frame_get_buffer(enc_frame, 0);
	        		av_frame_make_writable(enc_frame);
	        		 
	        		// Uses the decoder's height, so the scaler reads every source row, from 0 to
	        		// h, in one slice.
	        		int h = codecContext.height();
	        		 
	        		sws_scale(img_convert_ctx, 
	                         avframe.data(), avframe.linesize(), 0, h, 
	                		 enc_frame.data(), enc_frame.linesize());
	        		 
	        		if (enc_pkt == null) {
	        			enc_pkt = new AVPacket();
	        		}
	          
	        		av_init_packet(enc_pkt);
	        		enc_pkt.data(null);    // packet data will be allocated by the encoder
	        		enc_pkt.size(0);
	        		// Numbering pts from frame_number makes output timestamps rise by one tick of
	        		// 1/REC_FPS per encoded frame, whatever input frames were skipped.
	        		enc_frame.pts(enc_codecCtx.frame_number());
	        		 
	        		int[] enc_got_frame = {0};
	        		int ret = avcodec_encode_video2 (enc_codecCtx, enc_pkt, enc_frame, enc_got_frame);
	                         
	        		if(ret < 0){
	        			Log.i("TAG", "UpdateFrame avcodec_encode_video2 error:" + ret);
	        		}else{
	        			// With B-frames enabled the encoder may not emit a packet yet. In that
	        			// case nothing is got and an empty array is returned, which the caller does
	        			// not write.
	        			bTmp = new byte[enc_got_frame[0] != 0 ? enc_pkt.size() : 0];
	        			if (bTmp.length > 0) {
	        				enc_pkt.data().get(bTmp);
	        			}
	        			is_Got_output = true;
	        		}
	        		av_packet_unref(enc_pkt);
			        
			        av_frame_free(enc_frame);
			    }
				decode_count++;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				System.gc();
			}catch(Exception e){}
			
			return bTmp;
		}
	    
	    /**
	     * Each field is set to null after it is freed, so a second call releases nothing twice.
	     */
	    private void freeAV(){ 
	        if(codecContext != null){  
	            avcodec_close(codecContext);    //Free the AVCodecContext  
	            av_free(codecContext);  
	            codecContext = null;  
	        }  
		         
	        if(avframe != null){  
	            av_frame_free(avframe);   //Free the AVFrame  
	            avframe = null;  
	        }  
		         
	        if(avPicture != null){  
	            avpicture_free(avPicture);   //Free the AVPicture  
	            avPicture = null;  
	        }
		         
	        if(img_convert_ctx != null){  
	            sws_freeContext(img_convert_ctx);    //Free the SwsContext   
	            img_convert_ctx = null;  
	        } 
	        
	        if(enc_codecCtx != null){
				avcodec_close(enc_codecCtx);
				av_free(enc_codecCtx);
				enc_codecCtx = null;
			}
			if(enc_point2 != null){
				enc_point2 = null;
			}
	    } 
}
