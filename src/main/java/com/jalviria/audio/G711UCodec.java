/*
 * Expands count μ-law bytes, read from ulaw at offset, into 16-bit linear samples in
 * out[0..count).
 */
package com.jalviria.audio;

public class G711UCodec {

	public void decode(short[] out, byte[] ulaw, int count, int offset) {
		for (int i = 0; i < count; i++) {
			int u = ~ulaw[offset + i] & 0xFF;
			int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
			out[i] = (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
		}
	}
}
