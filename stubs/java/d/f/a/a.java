package d.f.a;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for the HTTP debugging library's OkHttp interceptor (not served): it hands each request
 * on unchanged.
 */
public class a implements Interceptor {

    public a(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
