package cors.client.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP GET of the CORS service; the answer comes back on a worker thread.
 */
public class HttpRequester {
    public interface ResponseCallback {
        void onError(String msg);

        void onSuccess(String body);
    }

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param params query text added to the address ("a=1&b=2"); empty for none
     */
    public static void get(String url, String params, final ResponseCallback callback) {
        String address = url;
        if (null != params && !params.isEmpty()) {
            address += (url.contains("?") ? "&" : "?") + params;
        }

        Request request;
        try {
            request = new Request.Builder().url(address).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || null == response.body()) {
                    if (null != response.body()) {
                        response.body().close();
                    }
                    callback.onError(response.code() + " " + response.message());
                    return;
                }
                callback.onSuccess(response.body().string());
            }
        });
    }
}
