/*
 * Expands each mu-law byte into one signed 16-bit sample, writing the low byte before the high
 * byte.
 */
package com.mivodor.libs.streaming;

/**
 * Decodes G.711 mu-law into 16-bit linear PCM, little-endian, two output bytes for each input
 * byte.
 */
public class MuLawDecoder
{
    public static byte[] process(byte[] data)
    {
        byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            // Bits are sent inverted: sign, a 3-bit segment, then a 4-bit step within it
            int u = ~data[i] & 0xFF;
            int segment = (u >> 4) & 0x07;
            // 0x84 is the G.711 bias of 132, added before the shift by segment and removed after
            // it. Example: input 0x00 gives u 0xFF, segment 7 and step 15, so ((120 + 132) << 7) -
            // 132 = 32124, which the sign bit negates to -32124. Input 0xFF gives 0.
            int magnitude = ((((u & 0x0F) << 3) + 0x84) << segment) - 0x84;
            int sample = (u & 0x80) != 0 ? -magnitude : magnitude;
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
