import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// Reads one frame of the input AVI file and shows it together with
// its converted preview.

class Getframe   
{
    private Avi2cvc frame;
    private String infile;
    private int comp;
    private int dither;
    private int boost;
    private int myframe;
    
    /**
     * Get one specific frame
     */
    Getframe(Avi2cvc par, String fil, int com, int dit, int bst, int fr) 
    {
        frame = par;            // the main frame showing the previews
        infile = fil;           // Input file name
        comp = com;             // compression setting
        dither = dit;           // dither mode
        boost = bst;            // brightness adjustment
        myframe = fr;           // Frame number to show
    }

    /**
     * Reads the selected frame and draws both previews.
     */
    public void run() 
    {
        // run is called directly here, not on a thread of its own.
        Avi avi = new Avi();
        int p, x, y;
        FileInputStream fi = null;      // closed on an error too

            try {
            File f = new File(infile);
            fi = new FileInputStream(f);
            
            // skip the RIFF header block
            fi.skip(32); 

            fi.read(avi.aheader,0,56);
            fi.skip(16);
            fi.read(avi.vheader,0,52);
            fi.skip(12);
            fi.read(avi.vformat,0,24);
            fi.skip(20);

            avi.getdetails(); // extract the picture details from the block

            if (avi.width <= 0 || avi.height <= 0 || avi.frames < 0)
                throw new IOException("Invalid frame format");
            // The work buffer is checked against sizes rounded up to 8 because dither walks whole
            // 8x8 blocks.
            long pixels = ((avi.width + 7L) & ~7L) * ((avi.height + 7L) & ~7L);
            long rgb = 3L * avi.width * avi.height;
            if (pixels > avi.work.length || rgb > avi.orig.length
                || rgb > avi.aviframe.length)
                throw new IOException("Unsupported frame size");
             
              fi.read(avi.chunk,0,8);   // skip the following chunks
              
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(avi.chunksize());
              fi.read(avi.chunk,0,8);
              fi.skip(4);               // block 'movi'

             // clamp the frame number
             if (myframe < 0) myframe = 0;
             if (myframe > avi.frames - 1) myframe = avi.frames - 1;

             // Every frame chunk is taken as an 8-byte chunk head plus 3*width*height bytes. For
             // example, 160x100 skips 48008 bytes per frame.
             fi.skip(myframe * (3*avi.width*avi.height + 8));

             fi.read(avi.chunk,0,8); // get the selected frame
             int cs = avi.chunksize();
             if (cs < 0 || cs > avi.aviframe.length)
                 throw new IOException("Invalid chunk size");
             fi.read(avi.aviframe,0,cs); 
                        
            avi.dib();                  // Produce Picture
            p = 0;
            int ct[] = { 0, 0x555555, 0xdddddd, 0xffffff};

            // save image to display 'image preview'
            for (y=avi.height-1;y>=0;y--) for(x=0;x<avi.width;x++) {
                int pixelint, b, g, r;

                b = Byte.toUnsignedInt(avi.aviframe[p++]);
                g = Byte.toUnsignedInt(avi.aviframe[p++]) << 8;
                r = Byte.toUnsignedInt(avi.aviframe[p++]) << 16;

                pixelint = (r) + g + b; 
                frame.image.setRGB(x,y,pixelint);    
                }
                             
            frame.prev.repaint();
  
            avi.gray(frame.boost);
            
            // Any other dither value leaves the plain gray values.
            switch(dither) {
               case 1: avi.dither(); break;
               case 2: avi.dither();
                       avi.secondpass(); break;
            }
            
            avi.twobit();       // cuts to 2 bits all indexes
            
            p = 0;  
            for(y=0;y<avi.height;y++) for(x=0;x<avi.width;x++) {
                byte colindex = avi.work[p++];
                frame.image2.setRGB(x,y,ct[colindex]);                
            }
            
            frame.prev2.repaint();

            fi.close();
            
            frame.start_button.setEnabled(true);
            frame.preview_button.setEnabled(true);
            
        } catch(IOException err) {
            System.out.println("Getframe IO exception:\nFile:" + infile + "\nException\n" + err);
            try { if (fi != null) fi.close(); } catch(IOException e) { }
        } 
    }
}
