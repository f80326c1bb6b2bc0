import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Runs the preview on its own thread, showing each frame in colour and as two-bit grey.
 */
class Showframe extends Thread
{
    private Avi2cvc frame;
    private String infile;
    private String outfile;
    private int comp;
    private int dither;
    private int boost;

    Showframe(Avi2cvc frame, String infile, String outfile, int comp, int dither, int boost)
    {
        this.frame = frame;
        this.infile = infile;
        this.outfile = outfile;
        this.comp = comp;
        this.dither = dither;
        this.boost = boost;
    }
    public void run()
    {
        Avi avi = new Avi();
        FileInputStream fis = null;     // closed on an error too
        try
        {
            File inputfile = new File(infile);
            fis = new FileInputStream(inputfile);

            // The skips and reads rely on fixed header offsets and sizes in the file layout.
            fis.skip(0x20);                                     //read .avi file
            fis.read(avi.aheader, 0, 56);                       //load header
            fis.skip(16);
            fis.read(avi.vheader, 0, 52);                       //bring in video header
            fis.skip(12);
            fis.read(avi.vformat, 0, 24);                       //load video format
            fis.skip(20);                                       //skip to frames
            // Must come after the header reads, because it takes its frame details from them.
            avi.getdetails();                                   //grab frame info
            fis.read(avi.chunk, 0, 8);                          //read next chunk header
            // Each skip uses the size from the chunk header just read, so these steps must stay in
            // this order.
            fis.skip(avi.chunksize());
            fis.read(avi.chunk, 0, 8);                          //read palette chunk header
            fis.skip(avi.chunksize());
            fis.read(avi.chunk, 0, 8);                          //read audio chunk header
            fis.skip(avi.chunksize());
            fis.read(avi.chunk, 0, 8);                          //read video stream header
            fis.skip(4);                                        //skip compression header

            int cmap[] = {0x000000, 0x555555, 0xdddddd, 0xffffff};
            for(int t = 0; t < avi.frames; t++)                 //load frame data
            {
                fis.read(avi.chunk, 0, 8);                      //read aviframe chunk header
                fis.read(avi.aviframe, 0, avi.chunksize());     //store aviframe
                avi.dib();
                int index = 0;                                  //counter for aviframe
                // DIB rows are stored bottom-up, at three bytes per pixel in blue, green, red
                // order.
                for (int h = avi.height - 1; h >= 0; h--)       //top row is last row...
                    for (int w = 0; w < avi.width; w++)
                    {
                        int b = Byte.toUnsignedInt(avi.aviframe[index++]);
                        int g = Byte.toUnsignedInt(avi.aviframe[index++]);
                        int r = Byte.toUnsignedInt(avi.aviframe[index++]);
                        int pixel  = (r<<16) + (g<<8) + b;
                        frame.image.setRGB(w, h, pixel);
                    }
                frame.prev.repaint();                           //show aviframe in GUI one

                avi.gray(frame.boost);                          //make work data grayscale 
                switch (dither)                                 //dither aviframe if necessary
                {
                    case 0:
                        break;                                  //no dither
                    case 2:
                        avi.dither();                           //dither first pass
                        avi.secondpass();
                        break;
                    // Case 1 falls through to the default break, so only the first pass runs.
                    // Values other than 0 to 2 get no dither.
                    case 1:
                        avi.dither();
                    default:
                        break;
                }
                avi.twobit();                                   //convert work data to two bits/pixel
                int counter = 0;                                //set up pixel counter for work data
                for (int h = 0; h < avi.height; h++)            //get work data

                    for (int w = 0; w < avi.width; w++)
                    {
                        byte b = avi.work[counter++];
                        // cmap has four entries, so each work byte must be 0 to 3.
                        frame.image2.setRGB(w, h,cmap[b]);

                    }
                frame.prev2.repaint();                          //show aviframe in GUI two
            }

            fis.close();
            // Runs only after every frame has been shown.
            frame.start_button.setEnabled(true);                //enable buttons
            frame.preview_button.setEnabled(true);
    }
    catch (IOException ioe)
    {
        System.out.println("Showframe file error caught...\n" + ioe);
        try { if (fis != null) fis.close(); } catch(IOException e) { }
        frame.start_button.setEnabled(true);
        frame.preview_button.setEnabled(true);
    }
    }

}
