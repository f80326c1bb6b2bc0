/**
 * 192000 bytes of orig at three bytes per pixel cover the same 64000 pixels as work.
 */
public class Img 
{
    byte orig[] = new byte[192000];       // original 24-bit frame of picture
    byte work[] = new byte[64000];        // one byte per pixel working frame
     
    int width, height=0, depth=0;
    int frames, fps;
    String compression = "None";

    // color intensity into the gray table
    public void gray(int addition)
    {
        int x, y, p=0;
        for(y=0;y<height;y++) for(x=0;x<width;x++)
        {
            // orig is stored bottom-up, so row height-y-1 is read to fill work top-down.
            int a = Byte.toUnsignedInt(orig[(height-y-1)*width*3+(x*3)]);
            int b = Byte.toUnsignedInt(orig[(height-y-1)*width*3+(x*3)+1]);
            int c = Byte.toUnsignedInt(orig[(height-y-1)*width*3+(x*3)+2]); 
            
            // The result is the channel average plus addition, clamped to 0..255. For example,
            // 10,20,30 with addition 0 gives 20.
            int s = ((a+b+c) / 3) + addition;
            if (s < 0) s = 0; if (s > 255) s = 255;
            work[p++] = (byte)s;
        }
    }
    
    // Source pixels that are exactly black, gray 85, gray 171 or white
    // get their fixed level, which twobit turns into index 0, 1, 2 or 3
    public void secondpass()
    {
        int a, b, c, p=0;
        for(int y=0;y<height;y++) for (int x=0;x<width;x++) {
            p = ((height-y-1)*width+x)*3;   // orig is stored bottom-up
            b = orig[p++];
            c = orig[p++]; 
            a = orig[p++];
            if (a < 0) a += 256;
            if (b < 0) b += 256;
            if (c < 0) c += 256;

            if ((a+b+c)==0) work[x+y*width] = (byte)0;
            
            if ((a==85) && (b==85) && (c==85)) work[x+y*width] = (byte)85;

            if ((a==171) && (b==171) && (c==171)) work[x+y*width] = (byte)171;

            if ((a+b+c==765)) work[x+y*width] = (byte)255;
            
        }
    }
        
    // keep the top two bits of each gray value
    public void twobit()
    {
        int i=0;
        for(int y=0;y<height;y++) for(int x=0;x<width;x++) { 
          // Gray 0..63 becomes 0, 64..127 becomes 1, 128..191 becomes 2 and 192..255 becomes 3.
          // For example, 200 becomes 3.
          work[i] = (byte)((work[i] & 0xff) >> 6);
          i++;
        }
    }
     
     // 8x8 ordered dither threshold matrix
     private final int pattern[][] = { { 0, 32, 8, 40, 2, 34, 10, 42 },
                                       { 48, 16, 56, 24, 50, 18, 58, 26 },
                                       { 12, 44, 4, 36, 14, 46, 6, 38 },
                                       { 60, 28, 52, 20, 62, 30, 54, 22 },
                                       { 3, 35, 11, 43, 1, 33, 9, 41 },
                                       { 51, 19, 59, 27, 49, 17, 57, 25 },
                                       { 15, 47, 7, 39, 13, 45, 5, 37 },
                                       { 63, 31, 55, 23, 61, 29, 53, 21 } };

     // ordered dither with the fixed pattern
     public void dither() {
         int l, a, b, x, y;


         // The loops cover whole 8x8 blocks, reaching up to width and height rounded up to 8;
         // the pixels past the right or bottom edge are skipped.
         for(y=0;y<height;y+=8) {
             for(x=0;x<width;x+=8) {
                 for(b=0;b<8;b++) for(a=0;a<8;a++) {
                     if (a + x >= width || b + y >= height) continue;
                     // keep the pixel if its value is under the pattern
                     // threshold, otherwise set it to 255
                     l = (a + x) + (b + y) * width;
                     int k = work[l];
                     // The gray value is scaled to 0..63 to match the thresholds. pattern holds
                     // each of 0..63 exactly once and is indexed by column a and row b.
                     if ((k & 0xff)>>2 < pattern[a][b])
                        work[l] = (byte)k;  // keep the existing pixel
                     else
                       work[l] = (byte)-1; // set to 255
                 }
          }
       }
    } 

}
