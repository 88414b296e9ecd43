/*
 * Encodes little-endian 16-bit PCM into A-law, halving the byte count; an odd trailing byte is
 * ignored.
 */
package com.elreto.main.codec.audio;

/**
 * G.711 A-law 编码：16 位小端单声道 PCM，每个采样输出一个字节，从 dst[0] 开始写；src 与 dst 可为同一数组。
 */
public class CMG711 {

    public int encode(byte[] src, int offset, int byteCount, byte[] dst) {
        int samples = byteCount / 2;
        for (int i = 0; i < samples; i++) {
            short pcm = (short) ((src[offset + 2 * i] & 0xff) | (src[offset + 2 * i + 1] << 8));
            // Writing dst[i] never overtakes the read position offset+2i, which is why encoding in
            // place works.
            dst[i] = linear2alaw(pcm);
        }
        return samples;
    }

    private static byte linear2alaw(short pcm) {
        int sign = (pcm & 0x8000) >> 8;
        int value = sign != 0 ? -pcm - 1 : pcm;
        int exponent = 7;
        // Example: for pcm 1000 the highest set bit is 512, so exponent ends at 2, mantissa is
        // (1000>>5)&0x0f=15, and alaw is 0x2F before the final XOR.
        for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (value >> (exponent == 0 ? 4 : exponent + 3)) & 0x0f;
        int alaw = sign | (exponent << 4) | mantissa;
        return (byte) ((alaw ^ 0xd5) & 0xff);
    }
}
