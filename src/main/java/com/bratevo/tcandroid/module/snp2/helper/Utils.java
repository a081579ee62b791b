package com.bratevo.tcandroid.module.snp2.helper;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils
{
    /**
     * Copies in 1 KB chunks until end of stream. Any exception ends the copy and is rethrown,
     * so partial output is not taken for a whole copy. Neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            int readBytes = 1024;
            byte[] bytes = new byte[readBytes];

            while(true)
            {
                readBytes = is.read(bytes, 0, bytes.length);
                if(readBytes == -1)
                    break;

                os.write(bytes, 0, readBytes);
            }
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
