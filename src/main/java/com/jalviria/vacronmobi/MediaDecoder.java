/*
 * Decodes H.264 or H.265 frames from the server straight onto a Surface with MediaCodec. Construct
 * it with the SurfaceHolder to draw into, call createDecoder or createDecoderH265 with the
 * stream's size, and then pass each frame to doDecode. release ends decoding. The codec is held in
 * mCodec, and doDecode does nothing while mCodec is null.
 */
package com.jalviria.vacronmobi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

// DECODE : 將伺服器回傳的h264 or h265資料解碼後顯示在Surface上
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class MediaDecoder {
	private MediaCodec mCodec = null;
	private MediaFormat mFormat = null;
	private Surface mSurface = null;
	private SurfaceHolder holder = null;

	private ByteBuffer[] mCodecInputBuffers = null;
	private ByteBuffer[] mCodecOutputBuffers = null;
	private MediaCodec.BufferInfo mInfo = null;
	private byte[] outData = null;

	private int sWidth = 0;
	private int sHeight = 0;
	private int vWidth = 0;
	private int vHeight = 0;

	/**
	 * The surface is taken from the holder now, so the holder's surface must already exist. The
	 * given size is kept only for logging.
	 */
	public MediaDecoder(SurfaceHolder surfaceHolder, int int_videoWidth, int int_videoHeight) {
		holder = surfaceHolder; // Get the surface from the surface holder
		mSurface = holder.getSurface();
		surfaceHolder.setSizeFromLayout();
		sWidth = int_videoWidth;
		sHeight = int_videoHeight;
	}

	/**
	 * The activity argument is not stored; this behaves the same as the other constructor.
	 */
	public MediaDecoder(SurfaceHolder surfaceHolder, PlayBackVideoActivity playBackVideoActivity, int int_videoWidth, int int_videoHeight) {
		holder = surfaceHolder; // Get the surface from the surface holder
		mSurface = holder.getSurface();
		surfaceHolder.setSizeFromLayout();
		sWidth = int_videoWidth;
		sHeight = int_videoHeight;
	}

	@SuppressLint("NewApi")
	public void createDecoder(int videoWidth, int videoHeight) {
		vWidth = videoWidth;
		vHeight = videoHeight;
		Log.i("TAG", "createDecoder-- sWidth:" + sWidth + ",sHeight:" + sHeight);
		Log.i("TAG", "createDecoder-- vWidth:" + vWidth + ",vHeight:" + vHeight);
		try {
			// decoder
			mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC); // 解碼 視訊
			mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
			mInfo = new MediaCodec.BufferInfo();

			// The decoder renders to mSurface, and no crypto or flags are used. Scale-to-fit
			// stretches each frame to the surface's size.
			mCodec.configure(mFormat, mSurface, null, 0); // 設定解碼格式與輸出Surface
			mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			mCodec.start(); // 開始解碼

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the codec is released and cleared, so later doDecode calls return false.
			release();
		}
	}
	public void createDecoderH265(int videoWidth, int videoHeight) {
		vWidth = videoWidth;
		vHeight = videoHeight;
		try {
			// decoder
			mCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC); // 解碼 視訊
			mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, videoWidth, videoHeight);
			mInfo = new MediaCodec.BufferInfo();

			mCodec.configure(mFormat, mSurface, null, 0); // 設定解碼格式與輸出Surface
			mCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			mCodec.start(); // 開始解碼

		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}
	

	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	public boolean doDecode(byte[] h264, int h264Size) {
		boolean bOut = false;
		if (mCodec == null) {
			Log.i("TAG", "mCodec is null");
			return bOut;
		}
		try {
			mCodecInputBuffers = mCodec.getInputBuffers();

			int inputIndex = -1;
			int outputIndex = -1;

			inputIndex = mCodec.dequeueInputBuffer(10000);
			if (inputIndex >= 0) {
				ByteBuffer inputbuffer = mCodecInputBuffers[inputIndex];
				inputbuffer.clear();
				inputbuffer.put(h264);
				if (h264Size > 0) {
					mCodec.queueInputBuffer(inputIndex, 0, h264Size, System.currentTimeMillis(), 0);
				}
				outputIndex = mCodec.dequeueOutputBuffer(mInfo, 10000);
			}

			if (outputIndex < 0) {
				outputIndex = mCodec.dequeueOutputBuffer(mInfo, 10000);
			}
			if (outputIndex >= 0) {
				mCodec.releaseOutputBuffer(outputIndex, true);
				bOut = true;
			}
		} catch (Exception e) {
		}
		return bOut;
	}

	public byte[] captureImage() {
		outData =null;
		return outData;
	}

	/**
	 * Clears mCodec after releasing it, so a second call does nothing and doDecode only logs.
	 */
	public void release() {
		if(mCodec != null){
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
	}

}
