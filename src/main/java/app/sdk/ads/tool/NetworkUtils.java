/*
 * Makes blocking GET requests through a single shared OkHttpClient and reports the result to a
 * callback.
 */
package app.sdk.ads.tool;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    OkHttpClient client = new OkHttpClient();

    public void request(String url, ResAction action) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // execute() blocks the calling thread until the reply arrives. The try-with-resources
        // block closes the response afterwards.
        try (Response response = client.newCall(request).execute()) {
            // On success the callback gets the body text; otherwise it gets the HTTP status
            // message.
            action.Invoke(response.isSuccessful(),response.isSuccessful()? response.body().string():response.message());
        }catch (Exception e){
            e.printStackTrace();
            // Network errors and parse errors both reach the callback as false with an empty
            // string.
            action.Invoke(false,"");
        }
    }

    public interface ResAction{
        void Invoke(boolean success,String data);
    }
}
