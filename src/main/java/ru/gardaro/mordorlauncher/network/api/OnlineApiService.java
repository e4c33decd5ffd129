/*
 * Retrofit GET whose response body is a top-level JSON array, parsed into one OnlineModel per
 * element.
 */
package ru.gardaro.mordorlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.OnlineModel;

public interface OnlineApiService {

    @GET("/monitoring/online.json")
    Call<List<OnlineModel>> getOnline();

}
