/*
 * Builds one Retrofit client for AppState.serverUrl, backed by an OkHttp client with a
 * ChuckInterceptor and 10-second timeouts, and hands out service proxies made from it. getInstance
 * keeps a single provider in a static field. Each getter creates its proxy from that provider's
 * retrofit on first call and caches it in a static field shared by every caller.
 */
package app.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import com.readystatesoftware.chuck.ChuckInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.gardaro.mordorlauncher.network.api.ConfigApiService;
import ru.gardaro.mordorlauncher.network.api.ConfigApiServiceTwo;
import ru.gardaro.mordorlauncher.network.api.FileApiService;
import ru.gardaro.mordorlauncher.network.api.FileApiServiceTwo;

import app.data.AppState;

public class NetworkApiProvider {
    public volatile static ConfigApiService configApiService;
    public volatile static FileApiService fileApiService;
    public volatile static ConfigApiServiceTwo configApiServiceTwo;
    public volatile static FileApiServiceTwo fileApiServiceTwo;
    public static volatile NetworkApiProvider instance;
    public Retrofit retrofit;

    /**
     * The base URL is read only here, so later changes to AppState.serverUrl do not reach this
     * Retrofit instance.
     */
    public NetworkApiProvider(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(AppState.serverUrl)
                .client(createHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls build only one
     * provider; the context matters only on that first call and is ignored afterwards.
     */
    public static NetworkApiProvider getInstance(Context context) {
        synchronized (NetworkApiProvider.class) {
            if (instance != null) {
                return instance;
            } else {
                synchronized (NetworkApiProvider.class) {
                    instance = new NetworkApiProvider(context);
                    return instance;
                }
            }
        }
    }

    public ConfigApiService getConfigApiService() {
        synchronized (this) {
            // The null check and the creation both happen under this provider's lock, so
            // concurrent callers on the same provider get one shared proxy instead of several.
            if (configApiService == null) {
                synchronized (ConfigApiService.class) {
                    configApiService = retrofit.create(ConfigApiService.class);
                }
            }
        }
        return configApiService;
    }

    public ConfigApiServiceTwo getConfigApiServiceTwo() {
        synchronized (this) {
            if (configApiServiceTwo == null) {
                synchronized (ConfigApiServiceTwo.class) {
                    configApiServiceTwo = retrofit.create(ConfigApiServiceTwo.class);
                }
            }
        }
        return configApiServiceTwo;
    }

    public FileApiService getFileApiService() {
        synchronized (this) {
            if (fileApiService == null) {
                synchronized (FileApiService.class) {
                    fileApiService = retrofit.create(FileApiService.class);
                }
            }
        }
        return fileApiService;
    }

    public synchronized FileApiServiceTwo getFileApiServiceTwo() {
        if (fileApiServiceTwo == null) {
            synchronized (FileApiService.class) {
                fileApiServiceTwo = retrofit.create(FileApiServiceTwo.class);
            }
        }
        return fileApiServiceTwo;
    }

    /**
     * callTimeout caps the whole call, redirects included, at 10 seconds. Redirects are followed,
     * including switches between HTTP and HTTPS.
     */
    public final OkHttpClient createHttpClient(Context context) {
        ChuckInterceptor interceptor = new ChuckInterceptor(context);
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .callTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();

    }
}
