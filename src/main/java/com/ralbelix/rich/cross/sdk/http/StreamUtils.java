/*
 * Reads a whole input stream as text, line by line, and closes it. The text read so far is
 * returned even if reading fails partway.
 */
package com.ralbelix.rich.cross.sdk.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils
{
    public static String readStream(InputStream is)
    {
        // Without an explicit charset, the bytes are decoded with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            // readLine strips line endings and a "\n" is appended after each line. Any non-empty
            // result therefore ends with a newline, and "\r\n" input becomes "\n".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
