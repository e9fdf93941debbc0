/*
 * Wraps the JAAD decoder for ADTS streams. nativeAACInit must run first: it reads the first ADTS
 * header and builds the decoder from it; until then, and after nativeAACClose, nativeAACDecode
 * returns an empty array. nativeAACDecode scans its buffer for ADTS frames, strips each header,
 * decodes the payload and appends the result through writeStereo. The last[] pair carries the
 * previous output frame across calls and across close and re-init.
 */
package com.jalviria.audio.jni;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

import java.io.ByteArrayOutputStream;

/**
 * AAC (ADTS) decoder. Its output keeps the native decoder's form that the AudioTrack callers
 * are set up for: 16-bit little-endian stereo at twice the stream's sample rate.
 */
public class nativefaadAudio {
	/**
	 * Indexed by the 4-bit ADTS sampling-frequency index; isAdtsHeader rejects indices 13 to 15,
	 * so lookups stay in range.
	 */
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

	private Decoder decoder = null;
	private SampleBuffer sampleBuffer = null;
	private int sampleRate = 0;
	/**
	 * Left and right of the previous output frame; interpolation uses it, so it stays continuous
	 * across decode calls.
	 */
	private final int[] last = new int[2];

	private static boolean isAdtsHeader(byte[] data, int pos, int len) {
		// Needs the whole 7-byte fixed header inside len; mask 0xF6 checks the last sync bits and
		// zero layer bits while ignoring the ID and protection_absent bits.
		return pos + 7 <= len && data[pos] == (byte) 0xFF && (data[pos + 1] & 0xF6) == 0xF0
				&& ((data[pos + 2] >> 2) & 0x0F) < SAMPLE_RATES.length;
	}

	public int nativeAACInit(byte[] adtsFrame, int len) {
		len = Math.min(len, adtsFrame.length);
		if (!isAdtsHeader(adtsFrame, 0, len)) {
			return -1;
		}
		// The ADTS profile field is the object type minus one.
		int objectType = ((adtsFrame[2] >> 6) & 0x03) + 1;
		int freqIndex = (adtsFrame[2] >> 2) & 0x0F;
		// The 3-bit channel configuration spans the last bit of byte 2 and the top two bits of
		// byte 3.
		int channelConfig = ((adtsFrame[2] & 0x01) << 2) | ((adtsFrame[3] >> 6) & 0x03);
		// Two-byte AudioSpecificConfig: 5 bits object type, 4 bits frequency index, 4 bits
		// channels. Example: profile 1 (type 2), index 4, 2 channels gives 0x12, 0x10.
		byte[] audioSpecificConfig = {(byte) ((objectType << 3) | (freqIndex >> 1)), (byte) (((freqIndex & 0x01) << 7) | (channelConfig << 3))};
		try {
			decoder = new Decoder(audioSpecificConfig);
		} catch (Exception e) {
			decoder = null;
			return -1;
		}
		sampleBuffer = new SampleBuffer();
		sampleBuffer.setBigEndian(false);
		sampleRate = SAMPLE_RATES[freqIndex];
		return 0;
	}

	public byte[] nativeAACDecode(byte[] frame, int len) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		if (decoder == null) {
			return pcm.toByteArray();
		}
		len = Math.min(len, frame.length);
		int pos = 0;
		while (pos < len) {
			if (!isAdtsHeader(frame, pos, len)) {
				pos++;
				continue;
			}
			// protection_absent set means no CRC and a 7-byte header; otherwise a 2-byte CRC
			// follows.
			int headerSize = (frame[pos + 1] & 0x01) != 0 ? 7 : 9;
			// 13-bit frame length that counts the header, so the payload is frameSize minus
			// headerSize.
			int frameSize = ((frame[pos + 3] & 0x03) << 11) | ((frame[pos + 4] & 0xFF) << 3) | ((frame[pos + 5] & 0xE0) >> 5);
			// A truncated or bogus frame ends the scan; the rest of this buffer is dropped, not
			// kept for the next call.
			if (frameSize <= headerSize || pos + frameSize > len) {
				break;
			}
			byte[] raw = new byte[frameSize - headerSize];
			System.arraycopy(frame, pos + headerSize, raw, 0, raw.length);
			pos += frameSize;
			try {
				decoder.decodeFrame(raw, sampleBuffer);
			} catch (Exception e) {
				// pos has already moved past the frame, so a frame that fails to decode is
				// skipped.
				continue;
			}
			// Interpolation only when the decoder's rate is below twice the stream rate: stream
			// 22050 with output 22050 interpolates, output 44100 does not.
			writeStereo(pcm, sampleBuffer.getData(), sampleBuffer.getChannels(), sampleBuffer.getSampleRate() < sampleRate * 2);
		}
		return pcm.toByteArray();
	}

	private void writeStereo(ByteArrayOutputStream out, byte[] data, int channels, boolean upsample) {
		// Steps one interleaved 16-bit frame at a time; mono reuses the left sample as right, and
		// an upsampled frame first emits the midpoint with the previous frame (last 100, now 200
		// writes 150, then 200). channels > 0 stops an endless loop; a trailing partial frame is
		// ignored.
		for (int i = 0; channels > 0 && i + channels * 2 <= data.length; i += channels * 2) {
			int left = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
			int r = i + (channels > 1 ? 2 : 0);
			int right = (short) ((data[r] & 0xFF) | (data[r + 1] << 8));
			if (upsample) {
				writeSample(out, (last[0] + left) / 2);
				writeSample(out, (last[1] + right) / 2);
			}
			writeSample(out, left);
			writeSample(out, right);
			last[0] = left;
			last[1] = right;
		}
	}

	private static void writeSample(ByteArrayOutputStream out, int sample) {
		// Low byte, then high byte; ByteArrayOutputStream.write keeps only the lowest 8 bits of
		// each int.
		out.write(sample);
		out.write(sample >> 8);
	}

	public void nativeAACClose() {
		decoder = null;
		sampleBuffer = null;
	}
}
