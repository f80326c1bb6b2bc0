/*
 * Writes each of the 256 entries of node.code, after gencodes runs, to table.huf as four bytes
 * with the most significant byte first, giving a 1024-byte file.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Extable
{

    public static void main(String[] args) throws IOException
    {
        String tf = "table.huf";
        Node node = new Node();
        byte b[] = new byte[4];
        
        node.gencodes();
        
        File t = new File(tf);
        FileOutputStream fout = new FileOutputStream(t);
        
        // For example, a code of 0x00000105 is written as the bytes 00 00 01 05.
        for(int i=0;i<256;i++) {
            b[3] = (byte)(node.code[i] & 0xff);
            b[2] = (byte)((node.code[i] & 0xff00) >> 8);
            b[1] = (byte)((node.code[i] & 0xff0000) >> 16);
            b[0] = (byte)((node.code[i] & 0xff000000) >> 24);
            fout.write(b);
        }
        fout.close();
    }
    
}
