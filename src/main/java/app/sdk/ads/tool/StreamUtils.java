/*
 * Reads the bytes of a stream into a string, and checks whether a string is null or empty.
 */
package app.sdk.ads.tool;

import android.util.Log;

import java.io.InputStream;

public class StreamUtils {
    private static final String TAG = "StreamUtils";
    public static String readString(InputStream stream) {
        if (stream != null) {
            String result = "";
            try {
                // The buffer size comes from available(), and the stream is read in a single call.
                byte[] bs = new byte[stream.available()];
                stream.read(bs, 0, stream.available());
                // Decodes the bytes with the platform's default charset.
                result = new String(bs);
            } catch (Exception e) {
                Log.e(TAG, "readString error", e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "readString close in error", e);
                    }
                }
            }
            // If reading fails, result stays empty and "" is returned.
            return result;
        }
        return "";
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
