/*
 * Unit checks on the encoder's pieces, each run on a hand-filled Cvi, Img or Node instead of a
 * file: 2-bit packing, the run-length and delta coders, Huffman codes and their table file, grey
 * conversion and dither, each compared against worked numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/**
 * The rules the encoder rests on, with the worked examples from the comments, and Extable.
 */
public class RulesTest
{
    // a Cvi of one row, width pixels wide, whose frame holds the given bytes
    private Cvi cvi(int width, int... bytes)
    {
        Cvi c = new Cvi();
        // width is in pixels, four to a packed byte, so the 16-pixel rows below cover the four
        // bytes each test passes.
        c.width = width;
        c.height = 1;
        for (int i = 0; i < bytes.length; i++) c.frame[i] = (byte)bytes[i];
        return c;
    }

    private byte[] block(Cvi c)
    {
        byte b[] = new byte[c.size];
        System.arraycopy(c.comp, 0, b, 0, c.size);
        return b;
    }

    @Test
    public void extableWritesTheNodeCodesMsbFirst() throws Exception
    {
        // Extable writes table.huf in the working directory; the finally removes it even when an
        // assertion fails.
        File t = new File("table.huf");
        try {
            Extable.main(new String[0]);
            byte b[] = Files.readAllBytes(t.toPath());
            assertEquals(1024, b.length);
            Node node = new Node();
            node.gencodes();
            // ByteBuffer reads big-endian by default, so matching node.code[i] shows the codes are
            // written most significant byte first.
            ByteBuffer in = ByteBuffer.wrap(b);
            for (int i = 0; i < 256; i++) assertEquals(node.code[i], in.getInt());
            assertEquals(0x40000000, ByteBuffer.wrap(b).getInt());
        } finally {
            t.delete();
        }
    }

    @Test
    public void fourPacksInvertedPixelsFirstInTopBits()
    {
        Cvi c = cvi(4);
        c.work[0] = 0; c.work[1] = 1; c.work[2] = 2; c.work[3] = 3;
        c.four();
        // Inverting 0,1,2,3 gives 3,2,1,0; with the first pixel in the top bits that makes 11 10
        // 01 00 = 0xE4.
        assertEquals((byte)0xE4, c.frame[0]);
    }

    @Test
    public void runLengthAndDeltaCoders()
    {
        Cvi c = cvi(16, 5, 5, 5, 7);
        c.enc();
        assertEquals(1, c.type);
        assertArrayEquals(new byte[] { 3, 5, 1, 7 }, block(c));

        c = cvi(16, 1, 2, 3, 3);
        c.prev[2] = 3; c.prev[3] = 3;
        c.delta2_cv1();
        assertEquals(3, c.type);
        // Bytes 2 and 3 equal prev, so a count of two changed bytes (2, then 1 and 2) is followed
        // by -2 for the unchanged pair.
        assertArrayEquals(new byte[] { 2, 1, 2, -2 }, block(c));

        // an unchanged run is a negative count, a changed run count and byte
        c = cvi(16, 1, 1, 2, 2);
        c.prev[0] = 1; c.prev[1] = 1;
        c.delta_cv1();
        assertEquals(2, c.type);
        assertArrayEquals(new byte[] { -2, 2, 2 }, block(c));
    }

    @Test
    public void popularByteIsTheDeltaReference()
    {
        Cvi c = cvi(16, 9, 4, 4, 4);
        // 4 is the most frequent byte of 9,4,4,4; once it is the reference, 9 is one changed byte
        // (1, 9) and the three 4s an unchanged run (-3).
        c.getpopular();
        c.setpopular();
        c.delta2_cv1();
        assertArrayEquals(new byte[] { 1, 9, -3 }, block(c));
    }

    @Test
    public void nodeCodesAreSortedByLength()
    {
        Node node = new Node();
        node.gencodes();
        assertEquals(-1, node.codematch(0xA0000000));   // codes is zero
        // 0xA0000000 begins with the bits 101, expected at index 2 with length 3.
        node.codes = 256;
        int i = node.codematch(0xA0000000);
        assertEquals(2, i);
        assertEquals(3, node.len[i]);
        assertEquals(0x40000000, node.code[0]);
        assertEquals(2, node.len[0]);
    }

    @Test
    public void grayAveragesAndClampsThenTwobitKeepsTopBits()
    {
        Img img = new Img();
        img.width = 1;
        img.height = 1;
        img.orig[0] = 10; img.orig[1] = 20; img.orig[2] = 30;
        // (10+20+30)/3 = 20; the boost is added before clamping to 0..255, so 20-100 gives 0 and
        // 20+300 gives 255.
        img.gray(0);
        assertEquals(20, img.work[0]);
        img.gray(-100);
        assertEquals(0, img.work[0]);
        img.gray(300);
        assertEquals((byte)255, img.work[0]);

        img.work[0] = (byte)200;
        img.twobit();
        // 200 is 11001000, whose top two bits are 3.
        assertEquals(3, img.work[0]);
    }

    @Test
    public void ditherStaysInsideARowNotAMultipleOfEight()
    {
        // a 12-pixel row dithers as the first 12 pixels of a 16-pixel row
        Img narrow = new Img(), wide = new Img();
        narrow.width = 12; wide.width = 16;
        narrow.height = wide.height = 8;
        Arrays.fill(narrow.work, (byte)100);
        Arrays.fill(wide.work, (byte)100);
        narrow.dither();
        wide.dither();
        for (int y = 0; y < 8; y++) for (int x = 0; x < 12; x++)
            assertEquals(wide.work[y * 16 + x], narrow.work[y * 12 + x]);
    }
}
