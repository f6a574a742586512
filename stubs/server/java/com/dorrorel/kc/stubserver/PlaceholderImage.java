package com.dorrorel.kc.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the local stand-in of the app's web API (test code, never shipped in the app).
 * Makes the small PNG answered for image URLs: one colour taken from the seed text, with a
 * darker frame, so that image loads succeed and different pictures can be told apart.
 */
final class PlaceholderImage {

    private static final int SIZE = 96;
    private static final int FRAME = 3;
    private static final int[] COLORS = {
            0xE57373, 0xF06292, 0xBA68C8, 0x9575CD, 0x7986CB, 0x64B5F6, 0x4DD0E1,
            0x4DB6AC, 0x81C784, 0xAED581, 0xFFD54F, 0xFFB74D, 0xFF8A65, 0xA1887F, 0x90A4AE};

    private PlaceholderImage() {
    }

    static byte[] png(String seed) {
        int hash = seed == null ? 0 : seed.hashCode();
        int color = COLORS[(hash & 0x7fffffff) % COLORS.length];
        int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < SIZE; y++) {
                deflater.write(0);
                for (int x = 0; x < SIZE; x++) {
                    boolean frame = x < FRAME || y < FRAME || x >= SIZE - FRAME || y >= SIZE - FRAME;
                    deflater.write(frame ? r * 2 / 3 : r);
                    deflater.write(frame ? g * 2 / 3 : g);
                    deflater.write(frame ? b * 2 / 3 : b);
                }
            }
            deflater.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(SIZE);
            h.writeInt(SIZE);
            h.writeByte(8);     // bit depth
            h.writeByte(2);     // colour type RGB
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
