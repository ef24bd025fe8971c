/*
 * AsyncTask that reads the text at one URL on a background thread and hands the body to the
 * TextCallback on the main thread. setCallback has to be called before execute for the result to
 * be delivered, and any failure produces an empty string instead of an error.
 */
package com.ralbelix.rich.cross.sdk.http;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TextFetchTask extends AsyncTask<String,Void,String>
{
    private TextCallback callback;

    @Override
    protected String doInBackground(String... strings)
    {
        // Only the first argument is used.
        String path = strings[0];
        try
        {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            String result = StreamUtils.readStream(is);
            is.close();
            return result;
        }
        catch (Exception ignored)
        {
        }
        // An empty string signals failure, so a server that returns an empty body looks the same
        // as a failed fetch.
        return "";
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String str)
    {
        if (this.callback != null)
        {
            // Runs on the main thread, so the callback can update views directly.
            this.callback.onResult(str);
        }
    }

    public void setCallback(TextCallback callback)
    {
        this.callback = callback;
    }

    public interface TextCallback
    {
        void onResult(String result);
    }
}
