// Stand-in for the iCare camera's sound-wave helper (com.icare.echo.EchoCancel, a native library that
// no registry serves). voiceEncode is a plain FSK of the text's bytes as 16 kHz mono 16-bit PCM
// (little-endian): each bit, highest first, is BIT_SAMPLES samples of FREQ_0 (0) or FREQ_1 (1).
package com.icare.echo;

import android.content.Context;
import android.media.AudioManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class EchoCancel {
    public static final int SAMPLE_RATE = 16000;
    public static final int BIT_SAMPLES = 160;
    public static final int FREQ_0 = 2000;
    public static final int FREQ_1 = 4000;

    /** The first length chars of text as PCM tones. */
    public static byte[] voiceEncode(String text, int length) {
        byte[] data = text.substring(0, length).getBytes(StandardCharsets.UTF_8);
        ByteBuffer pcm = ByteBuffer.allocate(data.length * 8 * BIT_SAMPLES * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                int freq = ((b >> bit) & 1) == 0 ? FREQ_0 : FREQ_1;
                for (int i = 0; i < BIT_SAMPLES; i++) {
                    pcm.putShort((short) (16000 * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE)));
                }
            }
        }
        return pcm.array();
    }

    /** Plays through the loudspeaker. */
    public static void setplayertospeaker(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
    }
}
