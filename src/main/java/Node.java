/**
 * Keeps a table of 256 variable-length bit codes, each left-aligned in an int with its bit length
 * and a byte kept alongside. gencodes fills and sorts the table, codematch finds an entry's index
 * by exact code value, and viewcodes prints the table.
 */
public class Node
{
    int codes;
    int code[] = new int[256];
    int len[] = new int[256];
    byte byt[] = new byte[256];

    public void gencodes()
    {
        int c = 0;
        for(int a = 0; a < 16 ; a++)
            for(int b = 0; b < 16 ; b++)
            {
                int bits = 0;
                // For a and b from 0 to 15, the code is a ones, then b+1 zeros, then a final one;
                // for example, a=1 and b=0 gives 101 with length 3.
                len[c] = 2 + a + b;
            for(int d = 0; d < a; d++)
                bits |= 0b10000000000000000000000000000000 >> d;
            code[c] = bits |= 0b01000000000000000000000000000000 >> (a + b);
                c++;
            }
        // 256 passes of an adjacent-swap sort leave the table shortest-first; the strict > keeps
        // equal lengths in generation order, and byt moves with its code.
        for(int h = 0; h < 256; h++)
            for(int dx = 0; dx < 255; dx++) //bubble sort by length
                if(len[dx] > len[dx + 1])
                {
                           int codetemp = code[dx];
                            code[dx] = code[dx + 1];
                            code[dx + 1] = codetemp;
                            byte byttemp = byt[dx];
                            byt[dx] = byt[dx + 1];
                            byt[dx + 1] = byttemp;
                            int lentemp = len[dx];
                            len[dx] = len[dx + 1];
                            len[dx + 1] = lentemp;

                }
    }

    public int codematch(int lookup)
    {
        // Scans only the first `codes` entries and returns the first matching index, or -1 if none
        // matches.
        int outbyte = -1;
        for(int p = 0; p < codes; p++)
            if (code[p] == lookup)
                {
                    outbyte = p;
                    break;
                }
        return outbyte;
    }

    // prints each code as a bit string of its length
    public void viewcodes()
    {
        int masks[] = {0x80000000, 0x40000000, 0x20000000, 0x10000000, 0x08000000, 0x04000000, 0x02000000, 0x01000000,
                       0x00800000, 0x00400000, 0x00200000, 0x00100000, 0x00080000, 0x00040000, 0x00020000, 0x00010000,
                       0x00008000, 0x00004000, 0x00002000, 0x00001000, 0x00000800, 0x00000400, 0x00000200, 0x00000100,
                       0x00000080, 0x00000040, 0x00000020, 0x00000010, 0x00000008, 0x00000004, 0x00000002, 0x00000001};
        for(int a = 0; a < 256; a++)
        {
            // Tests the code's bits from the top bit down, printing only its first len[a] bits.
            for(int b = 0; b < len[a]; b++)
                if((code[a] & masks[b]) == masks[b])
                   System.out.print("1");
                else
                   System.out.print("0");

            System.out.println("");
        }
    }
}
