/*
 * Converts recorded raw H.264 files to MP4 with JavaCV's FFmpeg grabber and recorder.
 * ffmpegFrameGrabberConvertToMp4 decodes the source and re-encodes every frame, appending an AAC
 * track from a separate file when one exists. The two test methods instead copy the video packets
 * unchanged and cut or loop an audio file to the video's length. Grabbers and recorders are
 * started before use and stopped or closed afterwards.
 */
package com.jalviria.vacronmobi.util;

import android.util.Log;

import java.io.File;

import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

/**
 * 录制H264视频转换为MP4
 */
public class ch_res_h264ToMP4 {

	public final static String FILENAME_SP = "__!!@@__";  //文件名称分割符

	/**
	 *
	 * @param H264_FilePath
	 * @param MP4_FilePath
	 * @param fps
	 * @param hasAudio
	 * @param imageWidth
	 * @param imageHeight
	 * @param audio_path
	 * @return 录制的视频帧数，出错时为0
	 */
	public static int ffmpegFrameGrabberConvertToMp4(String H264_FilePath, String MP4_FilePath, int fps, boolean hasAudio, int imageWidth, int imageHeight, String audio_path) {
		Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 start:" + imageWidth + "," + imageHeight + "," + fps + "," + hasAudio);
		try {
			int frameNum = 0;
			org.bytedeco.javacv.FFmpegFrameGrabber frameGrabber = null;
			org.bytedeco.javacv.FFmpegFrameGrabber audio_grabber = null;
			FFmpegFrameRecorder frameRecorder = null;


			File sourceFile = new File(H264_FilePath);

			File target_audio_grabber = null;
			H264_FilePath.split(".h26");
			// Audio is used only when hasAudio is set and audio_path names an existing file;
			// otherwise the MP4 has video only.
			if (hasAudio) {
				target_audio_grabber = new File(audio_path);
			}

			if (!sourceFile.exists()) {
				Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 file not found");
				return frameNum;
			}
			frameGrabber = new FFmpegFrameGrabber(sourceFile);


			try {
				frameGrabber.start();
				if (target_audio_grabber != null && target_audio_grabber.exists()) {
					audio_grabber = new org.bytedeco.javacv.FFmpegFrameGrabber(target_audio_grabber);
					audio_grabber.start();

					Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 have audio");
					// The constructor taking 1 creates an audio-capable recorder; the
					// three-argument form records video only.
					frameRecorder = new org.bytedeco.javacv.FFmpegFrameRecorder(MP4_FilePath, imageWidth, imageHeight, 1);
				} else {
					frameRecorder = new org.bytedeco.javacv.FFmpegFrameRecorder(MP4_FilePath, imageWidth, imageHeight);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Opening failed, so what was started is released and 0 is returned before any
					// recorder is used.
					frameGrabber.stop();
					frameGrabber.close();
				} catch (Exception e1) {
				}
				if (audio_grabber != null) {
					try {
						audio_grabber.stop();
						audio_grabber.close();
					} catch (Exception e1) {
					}
				}
				return frameNum;
			}


			try {
				// Interleaved writing has the muxer order packets by timestamp, since video and
				// audio are written in two separate passes below.
				frameRecorder.setInterleaved(true);
				int picture_codec = avcodec.AV_CODEC_ID_H264;
				frameRecorder.setVideoCodec(picture_codec);
				frameRecorder.setFormat("mp4");
				frameRecorder.setSampleRate(frameGrabber.getSampleRate());
				Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 FPS:" + (double) fps);
				frameRecorder.setFrameRate(fps);


				int audio_codec = avcodec.AV_CODEC_ID_AAC;
				if ((target_audio_grabber != null) && (target_audio_grabber.exists())) {
					// With audio, these settings replace the sample rate taken from the source and
					// the channel count given to the constructor.
					frameRecorder.setSampleRate(8000);
					frameRecorder.setAudioChannels(2);
					frameRecorder.setAudioCodec(audio_codec);
				}

				Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 001");


				// CRF 28 with the ultrafast preset and zerolatency tune favours encoding speed
				// over file size.
				frameRecorder.setVideoQuality(0);
				frameRecorder.setVideoOption("crf", "28");
				frameRecorder.setVideoOption("tune", "zerolatency");
				frameRecorder.setVideoOption("preset", "ultrafast");

				frameRecorder.start();



				Frame frame = null;
				// Each decoded video frame is re-encoded and counted; the first record failure
				// stops the loop but keeps the frames written so far.
				while ((frame = frameGrabber.grabFrame()) != null) {
					try {
						frameRecorder.record(frame);
						frameNum ++;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}

				if (audio_grabber != null) {

					// All audio samples are appended after the video pass, with no trimming to the
					// video length.
					while ((frame = audio_grabber.grabSamples()) != null) {
						try {
							frameRecorder.record(frame);
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}

				}


				// An exception while stopping falls to the catch below, which returns 0.
				frameRecorder.stop();
				frameRecorder.close();
				frameRecorder.release();


			} catch (Exception e) {
				e.printStackTrace();
				try {
					frameRecorder.stop();
					frameRecorder.close();
					frameRecorder.release();
				} catch (Exception e1) {
				}
				// Any failure after the recorder starts discards the count, as does a failure
				// closing either grabber in finally.
				frameNum = 0;
			} finally {
				try {
					frameGrabber.stop();
					frameGrabber.close();
				} catch (Exception e) {
					e.printStackTrace();
					frameNum = 0;
				}
				if (audio_grabber != null) {
					try {
						audio_grabber.stop();
						audio_grabber.close();
					} catch (Exception e) {
						e.printStackTrace();
						frameNum = 0;
					}
				}
			}
			return frameNum;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			Log.i("TAG", "ffmpegFrameGrabberConvertToMp4 end");
		}
	}


	/**
	 * Copies video packets without re-encoding, then appends audio samples until the audio
	 * timestamp reaches the video length (both in microseconds), so longer audio is cut to fit.
	 * Errors are printed, not thrown.
	 */
	public static void testAudioMornThanVideo(String src, String aac, String outpath) {
		try {
			FFmpegFrameGrabber video = new FFmpegFrameGrabber(src);
			video.start();
			FFmpegFrameGrabber audio = new FFmpegFrameGrabber(aac);
			audio.start();
			FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(outpath, video.getImageWidth(), video.getImageHeight(), 1);
			recorder.setInterleaved(true);
			recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
			recorder.setFormat("mp4");

			// Starting with the video's format context lets recordPacket pass its packets through
			// unchanged.
			recorder.start(video.getFormatContext());
			long video_L = video.getLengthInTime();
			// 写视频信息
			while (true) {
				avcodec.AVPacket packet = video.grabPacket();
				if (packet == null) {
					break;
				}
				recorder.recordPacket(packet);
			}
			//写音频信息
			long tmp = 0;
			while (true) {
				Frame frame = audio.grabSamples();
				if (frame == null) {
					break;
				}
				recorder.record(frame);
				tmp = audio.getTimestamp();

				if (tmp >= video_L) {
					break;
				}

			}
			recorder.close();
			audio.close();
			video.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Like testAudioMornThanVideo, but replays the audio from the start whenever it ends before
	 * the video does, and lets grabber and recorder exceptions propagate.
	 */
	public static void testVideoMornThanAudio(String video, String audio, String outpath) throws FrameRecorder.Exception, FrameGrabber.Exception {
		FFmpegFrameGrabber video_Grabber = new FFmpegFrameGrabber(video);
		video_Grabber.start();
		FFmpegFrameGrabber audio_Grabber = new FFmpegFrameGrabber(audio);
		audio_Grabber.start();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(outpath, video_Grabber.getImageWidth(), video_Grabber.getImageHeight(), 1);
		recorder.setInterleaved(true);
		recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
		recorder.setFormat("mp4");
		recorder.start(video_Grabber.getFormatContext());
		long video_L = video_Grabber.getLengthInTime();
		while (true) {
			avcodec.AVPacket packet = video_Grabber.grabPacket();
			if (packet == null) {
				break;
			}
			recorder.recordPacket(packet);
		}
		//写音频信息
		long tmp = 0;
		while (true) {
			Frame frame = audio_Grabber.grabSamples();
			if (frame == null && tmp >= video_L) {
				break;
			}
			if (frame == null && tmp < video_L) {
				//重新读取音频
				audio_Grabber.restart();
				frame = audio_Grabber.grabSamples();
				if (frame == null) {
					break;
				}
				// Timestamps start again at zero after restart, so the target becomes the
				// remaining length: a 10 s video with 4 s audio gives targets of 10 s, then 6 s,
				// then 2 s, for 4+4+2 s of audio.
				video_L = video_L - tmp;
			}
			recorder.record(frame);
			tmp = audio_Grabber.getTimestamp();

			if (tmp >= video_L) {
				break;
			}

		}
		recorder.close();
		audio_Grabber.close();
		video_Grabber.close();
	}
}
