import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the headers and frames of an uncompressed 24-bit AVI file. All AVI numbers are
 * little-endian.
 */
public class Avi extends Img
{
    byte aheader[] = new byte[56];        // avih main header data
    byte vheader[] = new byte[52];        // strh from its size field on
    byte vformat[] = new byte[24];        // strf from its size field on, BITMAPINFOHEADER start
    byte chunk[] = new byte[8];           // chunk head, tag and size
    byte aviframe[] = new byte[192000];   // one frame chunk's data, as large as orig

    int csize;                            // the last chunk size

    // size of the chunk in chunk[]
    public int chunksize()
    {
        csize = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        return csize;
    }

    // picture details from the header blocks
    public void getdetails()
    {
        ByteBuffer a = ByteBuffer.wrap(aheader).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer v = ByteBuffer.wrap(vheader).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer f = ByteBuffer.wrap(vformat).order(ByteOrder.LITTLE_ENDIAN);

        frames = a.getInt(16);            // total frames
        int usec = a.getInt(0);           // microseconds per frame
        int scale = v.getInt(24), rate = v.getInt(28);
        if (usec > 0) fps = 1000000 / usec;
        else if (scale > 0) fps = rate / scale;

        width = f.getInt(8);              // biWidth
        height = f.getInt(12);            // biHeight
        depth = f.getShort(18);           // biBitCount
        if (f.getInt(20) != 0) compression = new String(vformat, 20, 4);
    }

    // Produce Picture: the frame's bottom-up B, G, R rows into orig
    public void dib()
    {
        System.arraycopy(aviframe, 0, orig, 0, 3 * width * height);
    }
}
