/*
 * Stand-in for the vendor cloud's image output: the lost-phone captcha (digits drawn with a small
 * built-in 5x7 font) and the alarm snapshots it serves. Plain grey-scale PNG, written without AWT
 * so that it works in a headless test JVM.
 */
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    /** 5x7 glyphs of the digits 0-9, one row per 5-bit value, top row first. */
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    /** The digits of text drawn dark on a light, speckled background. */
    static byte[] captcha(String text, Random random) {
        int scale = 4;
        int w = (text.length() * 7 + 3) * scale;
        int h = 11 * scale;
        byte[] px = new byte[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (byte) (random.nextInt(10) == 0 ? 170 : 235);
        }
        for (int c = 0; c < text.length(); c++) {
            int[] glyph = DIGITS[text.charAt(c) - '0'];
            int ox = (3 + c * 7) * scale;
            int oy = (2 + random.nextInt(2)) * scale;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] & (16 >> col)) == 0) {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            px[(oy + row * scale + dy) * w + ox + col * scale + dx] = (byte) 30;
                        }
                    }
                }
            }
        }
        return encode(w, h, px);
    }

    /** A plain frame with a diagonal band whose place depends on seed (alarm snapshots). */
    static byte[] frame(int w, int h, long seed) {
        byte[] px = new byte[w * h];
        int shift = (int) Math.floorMod(seed, (long) w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = (byte) (Math.abs(x - y - shift) % w < 8 ? 60 : 128 + (y * 100 / h));
            }
        }
        return encode(w, h, px);
    }

    private static byte[] encode(int w, int h, byte[] gray) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8); // bit depth
            d.writeByte(0); // grey-scale
            d.writeByte(0);
            d.writeByte(0);
            d.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    z.write(gray, y * w, w);
                }
            }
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
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
