import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Converts the input AVI file into a CVC video file and shows the
// source and converted frames while encoding.

class Encode extends Thread 
{
    private Avi2cvc frame;
    private String infile;
    private String outfile;
    private int comp;
    private int dither;
    private int boost;

    Encode(Avi2cvc parent, String in,
           String out, int compress, 
           int dit, int bst) 
    {
        frame = parent; // the main frame, to which commands are issued
        infile = in;    // input file name (AVI*)
        outfile = out;  // output file name (CVC)
        comp = compress;
        dither = dit;
        boost = bst;
    }

    /** 
    * Main encoding function
    */
    public void run() 
    {
        Avi avi = new Avi();
        Cvi cvi = new Cvi();
        int i, n, p, x, y;
        long framebytes = 0;   // bytes written for the frames
        // 12 bytes of cvc_header plus 18 bytes of cvc_video make 30.
        int headsize = cvi.cvc_header.length + cvi.cvc_video.length;

        byte tablesize_bytes[] = new byte[2];    // table size, MSB first
        FileInputStream fi = null;               // both are closed on an error too
        FileOutputStream fo = null;

            try {
            File f = new File(infile);
            fi = new FileInputStream(f);

            File o = new File(outfile);

            fo = new FileOutputStream(o);
            
            // skip RIFF header
            fi.skip(32); 

            // The fixed offsets and lengths assume exactly this AVI header layout.
            fi.read(avi.aheader,0,56);
            fi.skip(16);

            fi.read(avi.vheader,0,52);
            fi.skip(12);
                                      
            fi.read(avi.vformat,0,24);
            fi.skip(20);

            avi.getdetails();

            if (avi.width <= 0 || avi.height <= 0 || avi.frames < 0)
                throw new IOException("Invalid frame format");
            // The work buffers are checked for width and height rounded up to 8, the whole 8x8
            // blocks that dither walks. For example, 150x100 checks 152*104 = 15808 bytes.
            long pixels = ((avi.width + 7L) & ~7L) * ((avi.height + 7L) & ~7L);
            long rgb = 3L * avi.width * avi.height;
            if (pixels > avi.work.length || pixels > cvi.work.length
                || rgb > avi.orig.length || rgb > avi.aviframe.length
                || ((avi.width + 3L) >> 2) * avi.height > cvi.frame.length)
                throw new IOException("Unsupported frame size");

              // Three chunks are skipped by their own size, then the header of the 'movi' list.
              fi.read(avi.chunk,0,8);   // skip the following chunks
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(4);   // block 'movi'

            cvi.width = avi.width;
            cvi.height = avi.height;
            cvi.frames = avi.frames;
            cvi.fps = avi.fps;
            
            cvi.set_cvc_hdr();      // Write header block
            cvi.set_cvc_vdr();      // Video block information

            fo.write(cvi.cvc_header);
            fo.write(cvi.cvc_video);
            
            cvi.clrframe();

            // These are the preview colours for the 2-bit indices 0..3 produced by twobit.
            int ct[] = { 0, 0x555555, 0xdddddd, 0xffffff};

        for(n=0;n<avi.frames;n++)
        {
            System.out.print(n + ". " );
            fi.read(avi.chunk,0,8);
            int cs = avi.chunksize();
            // The size is checked before the read, so a chunk can never be read past the end of
            // aviframe.
            if (cs < 0 || cs > avi.aviframe.length)
                throw new IOException("Invalid chunk size");
            fi.read(avi.aviframe,0,cs); 
            System.out.print("<" + avi.csize + "> ");
                        
            avi.dib();                  // Produce Picture
            p = 0;                                 
                                     
            // save image to display 'image preview'
            for (y=avi.height-1;y>=0;y--) for(x=0;x<avi.width;x++) {
                // The frame rows are stored bottom-up, three bytes per pixel in B, G, R order.
                int pixelint, b, g, r;

                b = Byte.toUnsignedInt(avi.aviframe[p++]);
                g = Byte.toUnsignedInt(avi.aviframe[p++]) << 8;
                r = Byte.toUnsignedInt(avi.aviframe[p++]) << 16;

                pixelint = (r) + g + b; // align the byte to the correct position and
                                        // add to the value. We are already at 24-bit!
                frame.image.setRGB(x,y,pixelint);                
                }
                             
            frame.prev.repaint();
  
            avi.gray(boost);
            
            if (dither==1) avi.dither();
            else if (dither==2) {
                avi.dither();
                avi.secondpass();
            }
                
            
            avi.twobit();       // cuts to 2 bits all indexes
            
            p = 0;  
            for(y=0;y<avi.height;y++) for(x=0;x<avi.width;x++) {
                byte colindex = avi.work[p++];
                frame.image2.setRGB(x,y,ct[colindex]);                
            }
            
            frame.prev2.repaint();

            for(i=0;i<(cvi.width*cvi.height);i++) // write the dithered values to the compress buffer
               cvi.work[i] = avi.work[i];
            cvi.four();

            switch(comp) {
                case 0: cvi.encbest(false); break;
                case 1: cvi.rawframe(); System.out.println(" Raw: [" + cvi.size + "]"); break;
                case 2: cvi.encbest(true); break;
            }

            // For Huffman blocks, the head's size covers the 2-byte table size, the table and the
            // coded bits. For example, 500 coded bytes with a 20-entry table give 522. comp is
            // then written with the restored coded size only.
            if (cvi.type==4) {           // Compressed block, we have table size to write
                i = cvi.size;            // backup
                cvi.size += cvi.tablesize+2; // save length of block total
                cvi.set_cvc_fdr();           // Video block information
                cvi.size = (short)i;         // restore block size
                fo.write(cvi.cvc_frame);     // write Frame head
                tablesize_bytes[1] = (byte)(cvi.tablesize & 0xff);
                tablesize_bytes[0] = (byte)((cvi.tablesize & 0xff00) >> 8);
                fo.write(tablesize_bytes,0,2);
                System.out.println("Writing table " + cvi.tablesize);
                fo.write(cvi.byt,0,cvi.tablesize); 
                // This adds the 6-byte frame head, 2 bytes of table size, the table and the coded
                // block.
                framebytes +=(8 + cvi.tablesize + cvi.size);
            }
            else {
                cvi.set_cvc_fdr();
                fo.write(cvi.cvc_frame);
                framebytes += (6 + cvi.size);
            }
            
            fo.write(cvi.comp,0,cvi.size);
            // prev takes this frame only after it is written, so the next frame's delta coders
            // compare against it.
            cvi.setprevious();
        }
        System.out.println("File Size:" + (framebytes + headsize));
            fo.close();
            fi.close();
            frame.start_button.setEnabled(true);
            frame.preview_button.setEnabled(true);
            frame.info_lbl.setText("Status: Done");
        } catch(IOException err) {
            System.out.println("Encoder file error caught..." );
            frame.info_lbl.setText("Status: Error, " + err.getMessage());
            try { if (fi != null) fi.close(); } catch(IOException e) { }
            try { if (fo != null) fo.close(); } catch(IOException e) { }
            frame.start_button.setEnabled(true);
            frame.preview_button.setEnabled(true);
        } 
        
    }
    
}
