package com.bratevo.tcandroid.module.intercom.encode;

/**
 * IMA (DVI) ADPCM coder for the intercom's 8 kHz mono 16-bit audio.
 *
 * One frame of n samples is 4 + n / 2 bytes: a 4-byte header holding the predicted value before
 * the first sample (16 bits, high byte first), the step index and a zero byte, then one 4-bit
 * code a sample, the first sample of each pair in the high nibble. This is the layout that
 * AudioRecorder writes after the RTP header and AudioRTPUnPacking passes to the renderer.
 *
 * The encoder keeps its predicted value and step index from one frame to the next; the decoder
 * takes them from each frame's header, so a lost frame does not spoil the next one.
 */
public class Adpcm {

	private static final int[] INDEX_TABLE = {
		-1, -1, -1, -1, 2, 4, 6, 8,
		-1, -1, -1, -1, 2, 4, 6, 8
	};

	private static final int[] STEP_TABLE = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
		19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
		130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
		876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
		5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
	};

	public static final int HEADER_SIZE = 4;

	private int mEncValPrev = 0;
	private int mEncIndex = 0;

	/**
	 * Starts the encoder over from silence and the smallest step.
	 */
	public void clear() {
		mEncValPrev = 0;
		mEncIndex = 0;
	}

	/**
	 * Encodes n samples of in into out from offset: the header, then n / 2 bytes (an odd last
	 * sample fills the high nibble of one more byte).
	 */
	public void encode(short[] in, byte[] out, int offset, int n) {
		out[offset] = (byte) (mEncValPrev >> 8);
		out[offset + 1] = (byte) mEncValPrev;
		out[offset + 2] = (byte) mEncIndex;
		out[offset + 3] = 0;

		int valpred = mEncValPrev;
		int index = mEncIndex;
		int step = STEP_TABLE[index];
		int pos = offset + HEADER_SIZE;
		int outputbuffer = 0;
		boolean bufferstep = true;

		for (int i = 0; i < n; i++) {
			int diff = in[i] - valpred;
			int sign = (diff < 0) ? 8 : 0;
			if (sign != 0) diff = -diff;

			int delta = 0;
			int vpdiff = step >> 3;
			if (diff >= step) {
				delta = 4;
				diff -= step;
				vpdiff += step;
			}
			step >>= 1;
			if (diff >= step) {
				delta |= 2;
				diff -= step;
				vpdiff += step;
			}
			step >>= 1;
			if (diff >= step) {
				delta |= 1;
				vpdiff += step;
			}

			if (sign != 0) valpred -= vpdiff;
			else valpred += vpdiff;
			if (valpred > 32767) valpred = 32767;
			else if (valpred < -32768) valpred = -32768;

			delta |= sign;
			index += INDEX_TABLE[delta];
			if (index < 0) index = 0;
			if (index > 88) index = 88;
			step = STEP_TABLE[index];

			if (bufferstep) {
				outputbuffer = (delta << 4) & 0xf0;
			} else {
				out[pos++] = (byte) ((delta & 0x0f) | outputbuffer);
			}
			bufferstep = !bufferstep;
		}
		if (!bufferstep) {
			out[pos] = (byte) outputbuffer;
		}

		mEncValPrev = valpred;
		mEncIndex = index;
	}

	/**
	 * Decodes n samples into out from the frame that starts at offset of in.
	 */
	public void decode(byte[] in, short[] out, int offset, int n) {
		int valpred = (short) (((in[offset] & 0xff) << 8) | (in[offset + 1] & 0xff));
		int index = in[offset + 2] & 0xff;
		if (index > 88) index = 88;
		int step = STEP_TABLE[index];
		int pos = offset + HEADER_SIZE;
		int inputbuffer = 0;
		boolean bufferstep = false;

		for (int i = 0; i < n; i++) {
			int delta;
			if (bufferstep) {
				delta = inputbuffer & 0x0f;
			} else {
				inputbuffer = (pos < in.length) ? in[pos++] : 0;
				delta = (inputbuffer >> 4) & 0x0f;
			}
			bufferstep = !bufferstep;

			index += INDEX_TABLE[delta];
			if (index < 0) index = 0;
			if (index > 88) index = 88;

			int sign = delta & 8;
			delta = delta & 7;

			int vpdiff = step >> 3;
			if ((delta & 4) != 0) vpdiff += step;
			if ((delta & 2) != 0) vpdiff += step >> 1;
			if ((delta & 1) != 0) vpdiff += step >> 2;

			if (sign != 0) valpred -= vpdiff;
			else valpred += vpdiff;
			if (valpred > 32767) valpred = 32767;
			else if (valpred < -32768) valpred = -32768;

			step = STEP_TABLE[index];
			out[i] = (short) valpred;
		}
	}
}
