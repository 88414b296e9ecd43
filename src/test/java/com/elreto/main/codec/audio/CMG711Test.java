package com.elreto.main.codec.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CMG711Test {
    private static byte[] pcm(int... samples) {
        byte[] b = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            b[2 * i] = (byte) samples[i];
            b[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return b;
    }

    @Test
    public void encodesLittleEndianPcmToALawInPlace() {
        byte[] buf = pcm(0, -1, 1000, -1000, 32767, -32768, 15, 256);
        int n = new CMG711().encode(buf, 0, buf.length, buf);
        assertEquals(8, n);
        byte[] expected = {(byte) 0xd5, 0x55, (byte) 0xfa, 0x7a, (byte) 0xaa, 0x2a, (byte) 0xd5, (byte) 0xc5};
        byte[] head = new byte[8];
        System.arraycopy(buf, 0, head, 0, 8);
        assertArrayEquals(expected, head);
    }

    @Test
    public void readsFromOffsetAndIgnoresErrorCounts() {
        byte[] src = pcm(7, 32767);
        byte[] dst = {1, 2};
        assertEquals(1, new CMG711().encode(src, 2, 2, dst));
        assertEquals((byte) 0xaa, dst[0]);
        assertEquals(2, dst[1]);
        assertEquals(0, new CMG711().encode(src, 0, -3, dst));
    }
}
