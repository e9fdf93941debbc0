/*
 * Plays audio packets taken from a shared queue on a background thread until setRunning(false) is
 * called. Each pass polls at most one map, reads its DATA bytes, SAMPLERATE and AUDIO_TYPE,
 * decodes U-LAW packets with G711UCodec into 16-bit mono PCM and all others with the native AAC
 * decoder, and writes the result to a single AudioTrack. After the loop the track and the AAC
 * decoder are released.
 */
package com.jalviria.vacronmobi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.jalviria.audio.G711UCodec;
import com.jalviria.audio.jni.nativefaadAudio;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class GetPlayBackAudioThread extends Thread {
	
	/**
	 * volatile so that a setRunning call from another thread is seen by the playback loop.
	 */
	private volatile boolean m_running = true;
	private PlayBackVideoActivity m_PBActivity = null;

	private final int FIND_00dcH264_01dcH264 = 0x02;
	boolean isPause = false;
	
	private ArrayBlockingQueue<HashMap<String, Object>> AAC_AudioQueue = null;
	private int Audio_Queue_Size = 0;
	
	public GetPlayBackAudioThread(PlayBackVideoActivity pbActivity, 
			ArrayBlockingQueue<HashMap<String, Object>> audioQueue,
			int audio_q_size){
		
		AAC_AudioQueue = audioQueue;
		this.Audio_Queue_Size = audio_q_size;
	}
	
	public void setRunning(boolean running)
	{
		this.m_running = running;		
	}
	
	@Override
	public void run(){
		runPlayBack();	
	}
	
	private void runPlayBack(){
		
		AudioTrack mAudioTrack2 = null;
		nativefaadAudio faadAudio = null; 
		// Defaults to 8000 and is overwritten by every non-empty SAMPLERATE, but it only takes
		// effect when the track is first created.
		int sample_rate = 8000;
		int audio_track_size = 0;
		
		G711UCodec g711uDec = null;
		
		while(true){
			if(this.m_running==false){
				break;
			}
			if(m_running){
				try{
					
					//+++++++++++++++++ get audio data and play ++++++++++++++++++++//
            		byte[] dataGot_Audio = null;
            		String audio_type_tmp = "";
            		HashMap<String, Object> AO_Array;
					if(AAC_AudioQueue.size() >0){
						AO_Array = AAC_AudioQueue.poll();
						if(AO_Array != null){
							dataGot_Audio = (byte[]) AO_Array.get("DATA");
									
							String sample_rate_tmp = (String) AO_Array.get("SAMPLERATE");
							
							audio_type_tmp = (String) AO_Array.get("AUDIO_TYPE");
							
							if(sample_rate_tmp != null &&sample_rate_tmp.equals("")==false){
								sample_rate = Integer.valueOf(sample_rate_tmp);
							}
						} 
					}
					if(dataGot_Audio != null){
						
						// U-law packets are decoded as G.711, everything else as AAC
						if (audio_type_tmp.equalsIgnoreCase("U-LAW")) {
							if (g711uDec == null) {
								g711uDec = new G711UCodec();
							}
							// The track is built once, from the first packet's type and rate;
							// later packets of the other type are still written to this same
							// track.
							if (mAudioTrack2 == null) {
								audio_track_size = AudioTrack.getMinBufferSize(sample_rate,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
												
								mAudioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
												sample_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
												audio_track_size * 2, AudioTrack.MODE_STREAM);
								
								mAudioTrack2.setStereoVolume(3.0f, 3.0f);
								mAudioTrack2.play();
								
								Log.i("TAG","004 G711 audio_track_size:"+audio_track_size);
								
							}
											
							if (g711uDec != null) {
								// G.711 gives one 16-bit sample per input byte, so a 160-byte
								// packet yields 160 shorts.
								short[] g711_data = new short[dataGot_Audio.length];
								g711uDec.decode(g711_data, dataGot_Audio, dataGot_Audio.length, 0);
								mAudioTrack2.write(g711_data, 0, g711_data.length);
							}
		
						} else {
							if (mAudioTrack2 == null) {
												
								// AAC output is set up as stereo at twice the stored rate, e.g.
								// 16000 Hz for the default 8000.
								audio_track_size = AudioTrack.getMinBufferSize(sample_rate * 2,	AudioFormat.CHANNEL_CONFIGURATION_STEREO,	AudioFormat.ENCODING_PCM_16BIT);
												
								mAudioTrack2 = new AudioTrack(AudioManager.STREAM_MUSIC,
												sample_rate * 2, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
												audio_track_size * 2, AudioTrack.MODE_STREAM);

								mAudioTrack2.setStereoVolume(3.0f, 3.0f);
								mAudioTrack2.play();
								Log.i("AUDIO", "004 audio_track_size:"+ audio_track_size);
							}
							
							if (faadAudio == null) {
								faadAudio = new nativefaadAudio();
								// The decoder is initialised from the first AAC packet; on a
								// negative result it is closed and dropped so the next packet
								// tries again.
								if(faadAudio.nativeAACInit(dataGot_Audio, dataGot_Audio.length) < 0){
									faadAudio.nativeAACClose();
									faadAudio = null;
								}
							}
											
							if (faadAudio != null) {
								byte[] pPCM = faadAudio.nativeAACDecode(dataGot_Audio, dataGot_Audio.length);
												
								if(pPCM != null && pPCM.length > 0){
									Log.i("AUDIO", "005 pcm size:"+pPCM.length);
									if(mAudioTrack2 != null){
										mAudioTrack2.write(pPCM, 0, pPCM.length);
									}
								}
							}
							
						}
					}
					
					// The 10 ms pause paces polling while the queue is empty; after an exception
					// the loop waits 1 s instead before going on.
					Thread.sleep(10);
				}catch(Exception e){
					
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		//close audio
		if(mAudioTrack2 != null)
		{
			// Reached only after setRunning(false); flushes, stops and releases the track so the
			// audio device is freed.
			mAudioTrack2.flush();
			mAudioTrack2.stop();
			mAudioTrack2.release();
			mAudioTrack2 = null;
		}
		
		if(faadAudio != null){
			faadAudio.nativeAACClose();
			faadAudio = null;
		}
				
	}		
}
