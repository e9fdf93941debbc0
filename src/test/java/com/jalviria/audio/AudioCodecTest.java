/*
 * Checks the two audio decoders: G711UCodec against fixed samples and across all 256 codes, and
 * the native AAC decoder against ADTS frames cut from ch1.aac in the folder named by the
 * stubs.media property. The AAC tests call init, decode and close on one instance in that order.
 */
package com.jalviria.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalviria.audio.jni.nativefaadAudio;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio the live and playback threads hand to AudioTrack: G.711 µ-law and ADTS AAC to 16-bit PCM. */
public class AudioCodecTest {

	@Test
	public void muLawDecodesKnownValuesFromTheOffset() {
		short[] out = new short[4];
		// Four codes are decoded starting at offset 1, so the 0x55 bytes at both ends lie outside
		// that window.
		new G711UCodec().decode(out, new byte[] {0x55, (byte) 0xFF, 0x00, (byte) 0x80, (byte) 0xF0, 0x55}, 4, 1);
		assertArrayEquals(new short[] {0, -32124, 32124, 120}, out);
	}

	@Test
	public void muLawIsSymmetricAndMonotonic() {
		G711UCodec codec = new G711UCodec();
		short[] all = new short[256];
		byte[] codes = new byte[256];
		for (int i = 0; i < 256; i++) {
			codes[i] = (byte) i;
		}
		codec.decode(all, codes, 256, 0);
		// Each upper-half code must decode to the negation of its counterpart with bit 7 cleared,
		// and values must fall strictly as the code rises up to 0xFF.
		for (int i = 0x80; i < 0xFF; i++) {
			assertEquals(-all[i], all[i & 0x7F]);
			assertTrue("code " + i, all[i] > all[i + 1]);
		}
	}

	/** The stand-in's AAC clip, one ADTS frame per element, as the audio parts carry them. */
	private static List<byte[]> adtsFrames() throws Exception {
		byte[] aac = Files.readAllBytes(new File(System.getProperty("stubs.media", "stubs/media"), "ch1.aac").toPath());
		List<byte[]> frames = new ArrayList<>();
		for (int pos = 0, size; pos + 7 <= aac.length; pos += size) {
			// ADTS frame_length is 13 bits: the low 2 bits of byte 3, all of byte 4 and the top 3
			// bits of byte 5, including the header; byte 4 = 0x2E with the other bits 0 gives 368.
			size = ((aac[pos + 3] & 0x03) << 11) | ((aac[pos + 4] & 0xFF) << 3) | ((aac[pos + 5] & 0xE0) >> 5);
			frames.add(Arrays.copyOfRange(aac, pos, pos + size));
		}
		return frames;
	}

	@Test
	public void aacInitAcceptsOnlyAdts() throws Exception {
		byte[] frame = adtsFrames().get(0);
		assertTrue(new nativefaadAudio().nativeAACInit(frame, frame.length) >= 0);
		// Drops the first 7 bytes, the ADTS header when no CRC follows, leaving raw AAC that init
		// must reject.
		byte[] raw = Arrays.copyOfRange(frame, 7, frame.length);
		assertTrue(new nativefaadAudio().nativeAACInit(raw, raw.length) < 0);
		byte[] ulaw = new byte[160];
		Arrays.fill(ulaw, (byte) 0xFF);
		assertTrue(new nativefaadAudio().nativeAACInit(ulaw, ulaw.length) < 0);
	}

	@Test
	public void aacFramesDecodeToLittleEndianPcmUntilClosed() throws Exception {
		List<byte[]> frames = adtsFrames();
		nativefaadAudio aac = new nativefaadAudio();
		assertTrue(aac.nativeAACInit(frames.get(0), frames.get(0).length) >= 0);
		int peak = 0;
		long steps = 0;
		long level = 0;
		for (byte[] frame : frames) {
			byte[] pcm = aac.nativeAACDecode(frame, frame.length);
			assertTrue(pcm.length > 0 && pcm.length % 4 == 0);
			int prev = 0;
			for (int i = 0; i < pcm.length; i += 4) {
				// Little-endian: the low byte is masked, the high byte keeps its sign, and the
				// cast gives a signed 16-bit sample; only the first channel of each 4-byte frame
				// is read.
				int left = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
				peak = Math.max(peak, Math.abs(left));
				steps += Math.abs(left - prev);
				level += Math.abs(left);
				prev = left;
			}
		}
		assertTrue("silent: peak " + peak, peak > 1000);
		// audio is smooth sample to sample; bytes read in the wrong order are not
		assertTrue("steps " + steps + " vs level " + level, steps < level);
		aac.nativeAACClose();
		// After close, decode must return an empty array rather than throw.
		assertEquals(0, aac.nativeAACDecode(frames.get(1), frames.get(1).length).length);
	}
}
