/*
 * Drives a real Avi2cvc window end to end: each test writes a 16x8 AVI with TinyAvi, fills the
 * window's fields and clicks a button on the event thread, then checks the status line, the two
 * preview images or the CVC file byte for byte. Frames are four-pixel bands whose grey level
 * shifts by one per row and per frame, so every frame and row differs. Swing is touched only
 * through on(), and until() polls because Start and Preview hand their work to a started job.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job through a real Avi2cvc window, pressing its buttons, on a tiny 16x8 AVI.
 */
public class WindowTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * W is a multiple of 4, so each row packs into W/4 whole bytes.
     */
    static final int W = 16, H = 8, N = 3;
    // one colour for each grey level 0..3, and the preview colours of the levels
    static final int COLOUR[] = { 0x000000, 0xff0000, 0x00c0c0, 0xffffff };
    /**
     * The COLOUR entries average to 0, 85, 128 and 255, whose top two bits are the levels 0 to 3.
     */
    static final int GREY[] = { 0, 0x555555, 0xdddddd, 0xffffff };

    Avi2cvc win;
    File out;

    // grey level of pixel x, y in frame k
    static int level(int k, int x, int y)
    {
        // For example frame 1, x 5, row 2 gives (1 + 2 + 1) % 4 = 0.
        return (x / 4 + y + k) % 4;
    }

    static int[][] frames()
    {
        int f[][] = new int[N][W * H];
        for (int k = 0; k < N; k++)
            for (int i = 0; i < W * H; i++) f[k][i] = COLOUR[level(k, i % W, i / W)];
        return f;
    }

    static <T> T on(Callable<T> c) throws Exception
    {
        FutureTask<T> t = new FutureTask<>(c);
        // get rethrows anything c throws, wrapped, so assertion failures inside c fail the test.
        SwingUtilities.invokeAndWait(t);
        return t.get();
    }

    static void until(Callable<Boolean> c) throws Exception
    {
        // Polls every 20 ms and fails after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!on(c)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    boolean buttons()
    {
        // begin disables both, so both enabled again is taken as the job having ended.
        return win.start_button.isEnabled() && win.preview_button.isEnabled();
    }

    @Before
    public void open() throws Exception
    {
        out = new File(tmp.getRoot(), "out.cvc");
        win = on(() -> { Avi2cvc w = new Avi2cvc(); w.setVisible(true); return w; });
    }

    @After
    public void close() throws Exception
    {
        on(() -> { win.dispose(); return null; });
    }

    // fills the file fields and the compression, then presses the button
    void press(JButton b, File in, int comp) throws Exception
    {
        on(() -> {
            win.infile_txt.setText(in == null ? "" : in.getPath());
            win.outfile_txt.setText(out.getPath());
            win.comp_box.setSelectedIndex(comp);
            b.doClick();
            return null;
        });
    }

    void assertShows(int k) throws Exception
    {
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) {
            // The mask drops getRGB's alpha byte.
            assertEquals(COLOUR[level(k, x, y)], win.image.getRGB(x, y) & 0xffffff);
            assertEquals(GREY[level(k, x, y)], win.image2.getRGB(x, y) & 0xffffff);
        }
    }

    static ByteBuffer head(int frames, int blocks)
    {
        // 30 header bytes: 12 for cyvd, 14 for vido with its sizes and frame count, 4 for cyv1.
        ByteBuffer b = ByteBuffer.allocate(30 + blocks);
        b.put("cyvd".getBytes()).putInt(0).putShort((short)0).putShort((short)1);
        b.put("vido".getBytes()).putShort((short)W).putShort((short)H).putInt(frames).putShort((short)10);
        return b.put("cyv1".getBytes());
    }

    @Test
    public void startWritesRawFrames() throws Exception
    {
        press(win.start_button, TinyAvi.write(tmp.getRoot(), W, H, 10, frames()), 1);
        until(() -> win.info_lbl.getText().equals("Status: Done"));
        assertTrue(buttons());

        // Each raw block is a 6-byte head plus W*H/4 = 32 packed bytes.
        ByteBuffer b = head(N, N * (6 + W * H / 4));
        for (int k = 0; k < N; k++) {
            // The third short is 0 here and 4 for the Huffman block below.
            b.putShort((short)0).putShort((short)(W * H / 4)).putShort((short)0);
            for (int y = 0; y < H; y++) for (int x = 0; x < W; x += 4)
                b.put((byte)((3 - level(k, x, y)) * 0x55));
        }
        assertArrayEquals(b.array(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void startWritesHuffmanBlockWithItsTable() throws Exception
    {
        // bytes C0 30 C0 30 ... : two values, no runs
        int f[][] = new int[1][W * H];
        // Black inverts to 3 and white to 0: pixels 0..3 give 11 00 00 00 = 0xC0, pixels 4..7 give
        // 00 11 00 00 = 0x30.
        for (int i = 0; i < W * H; i++) f[0][i] = (i % 8 == 0 || i % 8 == 5) ? 0 : 0xffffff;
        press(win.start_button, TinyAvi.write(tmp.getRoot(), W, H, 10, f), 2);
        until(() -> win.info_lbl.getText().equals("Status: Done"));

        // ranks 0x30 -> "01", 0xC0 -> "001": 16 times "00101", 10 bytes
        ByteBuffer b = head(1, 6 + 14);
        // 14 = 2 for the count, 2 table bytes and 10 code bytes.
        b.putShort((short)0).putShort((short)14).putShort((short)4);
        b.putShort((short)2).put((byte)0x30).put((byte)0xC0);
        // Eight times 00101 is 40 bits, the five bytes 29 4A 52 94 A5; twice covers all 16 pairs.
        for (int i = 0; i < 2; i++) b.put(new byte[] { 0x29, 0x4A, 0x52, (byte)0x94, (byte)0xA5 });
        assertArrayEquals(b.array(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void previewShowsEveryFrameEndingWithTheLast() throws Exception
    {
        press(win.preview_button, TinyAvi.write(tmp.getRoot(), W, H, 10, frames()), 0);
        until(this::buttons);
        assertShows(N - 1);
    }

    @Test
    public void previewWithSecondPassKeepsExactGreys() throws Exception
    {
        // black, grey 85, grey 171 and white pixels keep their level through the dither
        int exact[] = { 0, 0x555555, 0xababab, 0xffffff };
        int f[][] = new int[1][W * H];
        for (int i = 0; i < W * H; i++) f[0][i] = exact[level(0, i % W, i / W)];
        on(() -> { win.dither_box.setSelectedIndex(2); return null; });
        press(win.preview_button, TinyAvi.write(tmp.getRoot(), W, H, 10, f), 0);
        until(this::buttons);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++)
            assertEquals(GREY[level(0, x, y)], win.image2.getRGB(x, y) & 0xffffff);
    }

    @Test
    public void frameButtonShowsThatFrameClampedToTheVideo() throws Exception
    {
        File in = TinyAvi.write(tmp.getRoot(), W, H, 10, frames());
        on(() -> { win.frame_spin.setValue(1); return null; });
        press(win.frame_button, in, 0);
        // No wait is needed: the frame button runs Getframe on the event thread.
        assertShows(1);

        on(() -> { win.frame_spin.setValue(N); win.frame_button.doClick(); return null; });
        assertShows(N - 1);

        // Getframe is called directly with -1, below the spinner's minimum of 0, and the first
        // frame is expected.
        on(() -> { new Getframe(win, in.getPath(), 0, 0, 0, -1).run(); return null; });
        assertShows(0);
    }

    @Test
    public void startWithoutInputShowsTheErrorAndFreesTheButtons() throws Exception
    {
        press(win.start_button, null, 0);
        until(this::buttons);
        assertTrue(win.info_lbl.getText().startsWith("Status: Error, ") && win.info_lbl.getText().contains("No such file"));
    }
}
