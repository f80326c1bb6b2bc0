import java.util.Arrays;

/**
 * Cvi packs the 2-bit working frame at four pixels per byte and encodes it into comp. The block
 * types are 0 raw, 1 RLE, 2 delta 1, 3 delta 2 and 4 Huffman. type and size always describe the
 * coder that ran last.
 */
public class Cvi extends Img
{
    private int cnt[] = new int[256];        // for HuffMan Coder histogram
    byte byt[] = new byte[256];              // frame byte values, sorted by frequency
    private byte pop;
    
    /**
     * tablesize is the number of distinct bytes in a Huffman coded frame.
     */
    short size, type, tablesize = 0;
    /**
     * A frame needs (width>>2)*height bytes, so 4000 bytes hold up to 16000 pixels.
     */
    byte frame[] = new byte[4*1000];         // two bits per pixel frame, 4 pixels per byte
    /**
     * RLE alone can emit two bytes per frame byte, so comp is larger than frame.
     */
    byte comp[] = new byte[4*4*1000];        // compression block for the frame
    /**
     * Both delta coders compare frame against prev byte by byte. prev must therefore hold the last
     * encoded frame (setprevious) or the popular-byte fill (setpopular).
     */
    byte prev[] = new byte[4*1000];          // previous frame for the delta coders

    /**
     * cvi:image header. Bytes 4..7 hold width and height, 8..11 the codec
     * name "cvd1", 12..13 the compression type, 14 the most popular byte,
     * 16..17 the table size and 18..19 the compressed block size.
     */
    private byte header[] = { 99, 118, 105, 109,  // "cvim"
                              48,  48,  48,  48,  // width, height
                              99, 118, 100,  49,  // "cvd1"
                              48,  48,  48,  48,  // type, popular byte
                              48,  48,  48,  48 };// table size, block size

    byte cvc_header[] = {99, 121, 118,  100,      // "cyvd"
                           48,  48,  48,   48,    // cleared
                           49,  49,  48,   48 };  // version

    byte cvc_video[] = { 118, 105, 100, 111,  // class "vido"
                          48,  48,  48,  48,  // width, height
                          49,  49,  49,  49,  // frames
                          48,  48,            // fps
                          99, 121, 118,  49 };// fourcc "cyv1"

    byte cvc_frame[] = new byte[6];  // zero(2) + size(2) + type(2)

    
    /**
     * The version is stored MSB first, so version 1 gives bytes 10..11 = 00 01.
     */
    public void set_cvc_hdr() {
        int version = 1;
        
        // clear bytes 4..9
        cvc_header[4] = 0;
        cvc_header[5] = 0;
        cvc_header[6] = 0;
        cvc_header[7] = 0;
        cvc_header[8] = 0;
        cvc_header[9] = 0;
        
        // set version, is MSB -> LSB
        cvc_header[11] = (byte)(version & 0xff);
        cvc_header[10] = (byte)((version & 0xff00) >> 8);
    }
    
    /**
     * All fields are MSB first. Width and height are cut to 16 bits, frames takes 32 bits and fps
     * 16. For example, width 160 gives bytes 4..5 = 0x00 0xA0.
     */
    public void set_cvc_vdr() {
        short w, h;

        w = (short)width;
        h = (short)height;
        
        // set frame width and height
        cvc_video[ 5] = (byte) (w & 0xff);
        cvc_video[ 4] = (byte) ((w & 0xff00) >> 8);
        
        cvc_video[ 7] = (byte) (h & 0xff);
        cvc_video[ 6] = (byte) ((h & 0xff00) >> 8);
        
        cvc_video[11] = (byte) (frames & 0xff);
        cvc_video[10] = (byte) ((frames & 0xff00) >> 8);
        cvc_video[ 9] = (byte) ((frames & 0xff0000) >> 16);
        // When bit 31 is set the shift fills with sign bits, but the byte cast keeps only the low
        // 8 bits, so this is still the top byte.
        cvc_video[ 8] = (byte) ((frames & 0xff000000) >> 24);
        
        cvc_video[12] = (byte) ((fps & 0xff00) >> 8);
        cvc_video[13] = (byte) (fps & 0xff);   
    }

    /**
     * The frame head is two zero bytes, then size and type, each MSB first. For Huffman blocks
     * Encode enlarges size before this call and restores it afterwards.
     */
    public void set_cvc_fdr() {
        // set frame block size and compression type
        cvc_frame[0] = (byte)0; cvc_frame[1] = (byte)0; 
        
        cvc_frame[3] = (byte)(size & 0xff); // LSB
        cvc_frame[2] = (byte)((size & 0xff00) >> 8);
        
        cvc_frame[5] = (byte)(type & 0xff); // LSB
        cvc_frame[4] = (byte)((type & 0xff00) >> 8);
    }
                                                  
    /**
     * Every field is 16-bit MSB first, except the popular byte, which takes byte 14 with byte 15
     * zeroed.
     */
    public void setheader() 
    {
        short w;
        
        w = (short)width;
        
        header[ 5] = (byte) (w & 0xff);
        header[ 4] = (byte) ((w & 0xff00) >> 8);
        
        header[ 7] = (byte) (height & 0xff);
        header[ 6] = (byte) ((height & 0xff00) >> 8);
        
        header[13] = (byte) (type & 0xff); 
        header[12] = (byte) ((type & 0xff00) >> 8);
        
        header[14] = (byte) (pop & 0xff); header[15] = 0;
        
        header[17] = (byte) (tablesize & 0xff);
        header[16] = (byte) ((tablesize & 0xff00) >> 8);
        
        header[19] = (byte) (size & 0xff); 
        header[18] = (byte) ((size & 0xff00) >> 8);
    }
    /**
     * Four - takes four 2-bit pixels and converts them into a 
     * byte in the frame array
     */
    public void four()
    {
        int i = 0, f = 0;
        byte a0,a1,a2,a3;
        
        // Each output byte takes four consecutive work values. Rows are packed without gaps only
        // when width is a multiple of 4.
        for(int y=0;y<height;y++) for(int x=0;x<width;) // x is incremented by four
        	{
            a0 = (byte)(3-work[i++]);   // get 4 pixels, each value inverted
            a1 = (byte)(3-work[i++]);
            a2 = (byte)(3-work[i++]);
            a3 = (byte)(3-work[i++]);
            x+=4;
 
        	// The first pixel lands in the top two bits. For example, work values 0,1,2,3 are
        	// inverted to 3,2,1,0 and give 0xE4.
        	frame[f++] = (byte)(((a0 & 0xff)<<6) | ((a1 & 0xff)<<4) | ((a2&0xff)<<2) | (a3 & 0xff) );
        	}
    }
    
    /**
     * Finds the most frequent byte of the frame and keeps it in pop.
     */
    public void getpopular() {
        // Negative bytes are shifted up by 256 to index the counts, so byte -1 counts as 255. Ties
        // go to the lowest byte value because only a strictly larger count replaces max.
        int data[] = new int[256+4], value = 0;
        int i;
        int max, cur = 0;
        
        for (i=0; i<height*(width>>2); i++) {
             value = frame[i];
             if (value < 0) value +=256;
             data[value]++;
         }

        max = data[0]; cur = 0;    
        for (i=1;i<256;i++) if (data[i] > max) {
            max = data[i];
            cur = i;
            
        }
        System.out.println("Most popular:[" + cur + "] x " + max + " max:" +(height * (width >> 2)));
        pop = (byte)(cur & 0xff); 
     }

    /**
     * Fills the previous frame with the most popular byte.
     */
    public void setpopular()
    {   
        // After this fill, every frame byte equal to pop counts as unchanged for the delta coders.
        Arrays.fill(prev, pop);
    }

    /**
     * Previous frame - copies the current frame into prev
     */
    public void setprevious()
    {   
        // This copies the whole buffer, not just the bytes of the current frame size.
        for (int i=0;i<prev.length;i++) prev[i] = frame[i];        
    }
    
    /**
     *  Clear Frame
     */
    public void clrframe() 
    {   
        Arrays.fill(frame, (byte)0);
    }

    /**
     * RAW - compression -  Don't compress, just copy data into compression bytes
     */
    public int rawframe() 
    {
        // The block is the frame bytes unchanged, so size equals the frame byte count.
        int i, s;
        s = (width>>2) * height;
        type = 0;
        for (i=0;i<s;i++) comp[i] = frame[i];
        size = (short)s;
        return i;
    }
    
    /**
     * RLE - runs of up to 126 equal bytes, stored as count and byte
     */
    public int enc() 
    {
        // The output is pairs of (count, byte) with count 1..126. For example, frame bytes 5,5,5,7
        // become 3,5,1,7.
        int i=0, j=1, k, n;
        byte b, a;
        
        type = 1; //  RLE Block Compression     
        n = (width>>2) * height;

        a = frame[0];
        for (k=1;k<n;k++) 
        {
            b = frame[k];
            if ((b == a) && (j < 126)) j++;
            else {
                comp[i++] = (byte)j; j = 1; // store how many bytes since last change
                comp[i++] = a;              // store new byte word
                }
            a = b;                          // switch new byte to old
        }
        // j is never below 1, so the last run is always written.
        if (j!=0) {
            comp[i++] = (byte)j;
            comp[i++] = a;  
            }
        size = (short)i;
        return i;
    }
    
    /**
     * Delta 1 - RLE where runs of bytes unchanged from the previous frame
     * are stored only as a negative count, other runs as count and byte.
     */
    public int delta_cv1() 
    {
    	// j and c hold the unsigned byte value 0..255, or -1 when the byte equals prev. A run of
    	// unchanged bytes costs one byte (-count); a changed run costs count plus the byte.
    	int s=1, i=0, k, n;
        
        type = 2; //  Delta RLE Compression     
        n = (width>>2) * height;

        int j = frame[0] & 0xff;
        if (frame[0] == prev[0]) j = -1; 
	    
        for (k=1;k<n;k++) 
        {
            int c = frame[k] & 0xff;

            // A changed byte that happens to equal another changed run's value still differs from
            // -1, so unchanged and changed runs never merge.
            if (frame[k] == prev[k]) c = -1;

            if ((c == j) && (s < 126)) s++;
            else {
                if (j<0) comp[i++] = (byte)-s;
                else {
                	comp[i++] = (byte)s;
                    // frame[k-1] is the last byte of the finished run. Every byte in the run
                    // shares value j, so it stands for the whole run.
                    comp[i++] = frame[k-1]; // store the repeated byte
                    }
                s = 1;
                }
            j = c;
        }
        if (s!=0) 
        {
       	    if (j<0) comp[i++] = (byte)-s;
            else {
                comp[i++] = (byte)s;
                comp[i++] = frame[n-1];   
                }
        } 
        size = (short)i;
        return i;
    }
    
    /**
     * Delta 2 - bytes unchanged from the previous frame are stored as a
     * negative skip count (up to 127), changed bytes as a positive count
     * (up to 126) followed by the bytes themselves.
     */
    public int delta2_cv1()
    {
        // For example, frame 1,2,3,3 against prev 0,0,3,3 encodes as 2,1,2,-2. match stays at or
        // below 127, so -match fits in a byte.
        int i, s, c = 0;
        byte nomatch=0, match=0;

        type = 3; // Delta 2 compression    
        s = (width>>2) * height;

        for (i=0;i<s;i++) 
        {
            if (frame[i] == prev[i]) {     // count those which are not different
                // flush the changed bytes first
                if (nomatch > 0) {
                    comp[c++] = (byte)nomatch;          // simply add it and then add changed bytes
                    for(int j=0;j<nomatch;j++) {
                        comp[c++] = frame[i-nomatch+j];
                    	}
                    nomatch = 0;
                    }
                match++;
                // Once match reaches 127 it is written as -127, and counting restarts from zero.
                if (match > 126) {
                    comp[c++] = (byte)-match;         // add amount of skip positions as addition
                    match = 0;
                    }
            } else {
		        nomatch++;
                if (match > 0) {    // flush the pending skips
                    comp[c++] = (byte)-match;         // add amount of skip positions as addition
                    match = 0;
                    }
                // The current byte frame[i] is already counted in nomatch, which is why the copy
                // index is shifted by one.
                if (nomatch >= 126) {         
                    comp[c++] = (byte)nomatch;         // count of changed bytes
                    for(int j=0;j<nomatch;j++) {
                        comp[c++] = frame[i-nomatch+j+1];
                    	}
                    nomatch = 0;
                    }
            }
         }
         if (match >0) {
             comp[c++] = (byte)-match;                 // the remaining skips
         }
         // After the loop i equals s, so this copies the last nomatch bytes of the frame.
         if (nomatch > 0) {
             comp[c++] = (byte)nomatch;                // add amount of changed bytes
             for(int j=0;j<nomatch;j++) {
                 comp[c++] = frame[i-nomatch+j];
             }
         }
         size = (short)c;
         return c;
    }
    
    /**
     * Huffman coding - counts the frame bytes, sorts them by frequency into
     * byt and writes the Node code of each byte's rank bit by bit into comp.
     */
    public int huffblock()
    {
        // Each frame byte is replaced by the Node code of its frequency rank, not of its value.
        // The decoder therefore also needs byt, which Encode writes. Bits go MSB first, and the
        // last byte is padded with zero bits.
        int i, c = 0, bv = 0;

        type = 4; // Huffman coded block    

        // bit masks for the output byte, MSB first
        byte bits[] = { (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01 };
        
        // bit masks for the 32-bit Huffman code, MSB first
        int bits32[] = {Integer.MIN_VALUE, 0x40000000, 0x20000000, 0x10000000, 0x08000000, 
                        0x04000000, 0x02000000, 0x01000000, 0x00800000, 0x00400000, 
                        0x00200000, 0x00100000, 0x00080000, 0x00040000, 0x00020000, 
                        0x00010000, 0x00008000, 0x00004000, 0x00002000, 0x00001000, 
                        0x00000800, 0x00000400, 0x00000200, 0x00000100, 0x00000080, 
                        0x00000040, 0x00000020, 0x00000010, 0x0000008, 0x00000004, 
                        0x00000002, 0x00000001 }; 

        Node node = new Node();
        node.gencodes();

            for (i=0;i<256;i++) { cnt[i] = 0; byt[i] = (byte) i; }
     
            c = ((width * height) >> 2);                  // bytes in the frame, 4 pixels per byte
            
            for (i=0;i<c;i++) cnt[frame[i] & 0xff]++;

            // table size is the amount of distinct bytes in the frame
            tablesize = 0; for(i=0;i<256;i++) if (cnt[i] > 0) tablesize++; 
            
            // Sort the enteries
            sortpop();

            // sortpop puts counts in descending order with zeros last, so byt[0..tablesize-1] are
            // exactly the bytes present in the frame.
            int s = 0, j=0, q=0;
            
            for (i=0;i<c;i++)
            { 
                // find the rank of the byte in the sorted table
                j = -1; 
                for (int p=0;p<256;p++) { 
                    if (frame[i] == byt[p]) { j = p; break; }
                }

                if (j==-1) System.out.println("Byte -" + frame[i] + "- not found!");
                
                for(int u=0;u<node.len[j];u++) {

                    // bits32[0] is Integer.MIN_VALUE, i.e. 0x80000000, so the first bit tested is
                    // bit 31 of the code.
                    if((node.code[j] & bits32[u]) == bits32[u]) {
            			// bits holds signed bytes, so 0x80 adds -128. The byte cast still gives
            			// the right pattern: all eight bits set sum to -1, which is 0xFF.
            			bv += bits[q];
            		}

                    if (++q == 8) {         // output byte full, write it
                        comp[s] = (byte)bv;
                        s++;
                        q = 0; bv = 0;
                    }
                }
            }

            if (q > 0) {                    // write the last partial byte
                comp[s] = (byte)bv;
                s++;
            }
           
        size = (short)s;
        
        return s;
    }
    
    /**
     * Check the best algorithm
     * 
     * Runs each coder and encodes the frame with the one giving the smallest
     * block; the raw frame size is the starting limit. Huffman is only tried
     * when requested, counting its table as well.
     */
    public void encbest(boolean huffman) {

        // Each coder overwrites comp, size and type, so the winner is run again at the end to
        // leave its block. Ties keep the earlier choice, starting with raw. Huffman must beat bv
        // including its table and the 2-byte table size.
        int be = 0, bv = (width >> 2) * height; 
        
        enc();
        System.out.print(" EN: [" + size + "]");
        if (size < bv) { bv = size; be = 1; }
        
        delta_cv1();
        System.out.print(" D1: [" + size + "]");
        if (size < bv) { bv = size; be = 2; }

        delta2_cv1();
        System.out.print(" D2: [" + size + "]");
        if (size < bv) { bv = size; be = 3; }

        if (huffman) {
            huffblock();
            System.out.print(" HF: [" + size + "] [" + tablesize + "]");
            if (size + tablesize + 2 < bv) { be = 4; }
        }            

        switch (be) 
        {
            case 0: System.out.print(" - Raw Frame"); rawframe(); break;
            case 1: System.out.print(" - RLE"); enc(); break; 
            case 2: System.out.print(" - Delta 1"); delta_cv1(); break;
            case 3: System.out.print(" - Delta 2"); delta2_cv1(); break;
            case 4: System.out.print(" - Huffman"); huffblock(); break;
        }
        System.out.println("");            
        
    }
    
    // Sort the Popular colors 
    public void sortpop() 
    {
    	// This is a bubble sort by descending count that moves byt along with cnt. Afterwards cnt
    	// is indexed by rank, not by byte value. Equal counts are never swapped, so they keep
    	// ascending byte order.
    	int i,j,n;
        byte a;
        
        for (i=0;i<256;i++)
            for (j=0;j<255;j++)
                if (cnt[j] < cnt[j+1]) {
                    n = cnt[j];
                    cnt[j] = cnt[j+1];
                    cnt[j+1] = n;
                    
                    a = byt[j];
                    byt[j] = byt[j+1];
                    byt[j+1] = a;                    
            }
     }
    
   }
