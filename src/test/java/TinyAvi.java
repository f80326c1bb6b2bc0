/*
 * Assembles a minimal RIFF AVI in a little-endian buffer and writes it as tiny.avi: header lists
 * with avih, strh and a 24-bit strf, three JUNK chunks, a movi list of 00db frame chunks stored
 * bottom row first as B, G, R bytes, and an idx1 index.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test helper: writes a tiny uncompressed 24-bit AVI in the layout the reader walks. Each frame
 * is width*height RGB ints, top row first.
 */
class TinyAvi
{
    static File write(File dir, int width, int height, int fps, int frames[][]) throws IOException
    {
        int n = frames.length, fsize = 3 * width * height;
        // 300 bytes covers the fixed chunks; each frame adds its data, an 8-byte chunk head and a
        // 16-byte index entry.
        ByteBuffer b = ByteBuffer.allocate(300 + n * (fsize + 24)).order(ByteOrder.LITTLE_ENDIAN);
        tag(b, "RIFF"); b.putInt(0); tag(b, "AVI ");        // size set at the end
        // 192 = 4 for hdrl + 64 for avih with its head + 124 for the strl list.
        tag(b, "LIST"); b.putInt(192); tag(b, "hdrl");
        tag(b, "avih"); b.putInt(56);
        b.putInt(1000000 / fps).putInt(0).putInt(0).putInt(0).putInt(n).putInt(0).putInt(1)
         .putInt(fsize).putInt(width).putInt(height).put(new byte[16]);
        tag(b, "LIST"); b.putInt(116); tag(b, "strl");
        tag(b, "strh"); b.putInt(56); tag(b, "vids");
        // scale 1 and rate fps fall at offsets 24 and 28 counted from the size field, where
        // Avi.getdetails reads them.
        b.putInt(0).putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(n)
         .putInt(fsize).putInt(0).putInt(0).put(new byte[8]);
        tag(b, "strf"); b.putInt(40);
        b.putInt(40).putInt(width).putInt(height).putShort((short)1).putShort((short)24).putInt(0)
         .put(new byte[20]);
        for (int i = 0; i < 3; i++) { tag(b, "JUNK"); b.putInt(4).putInt(0); }
        tag(b, "LIST"); b.putInt(4 + n * (fsize + 8)); tag(b, "movi");
        for (int f[] : frames) {
            tag(b, "00db"); b.putInt(fsize);
            for (int y = height - 1; y >= 0; y--) for (int x = 0; x < width; x++) {
                int c = f[y * width + x];
                b.put((byte)c).put((byte)(c >> 8)).put((byte)(c >> 16));
            }
        }
        tag(b, "idx1"); b.putInt(16 * n);
        // Offsets count from the movi tag, the first chunk starting 4 bytes in and each later one
        // adding fsize + 8.
        for (int i = 0; i < n; i++) { tag(b, "00db"); b.putInt(0x10).putInt(4 + i * (fsize + 8)).putInt(fsize); }
        b.putInt(4, b.position() - 8);

        File avi = new File(dir, "tiny.avi");
        try (FileOutputStream out = new FileOutputStream(avi)) {
            out.write(b.array(), 0, b.position());
        }
        return avi;
    }

    private static void tag(ByteBuffer b, String t)
    {
        b.put(t.getBytes());
    }
}
