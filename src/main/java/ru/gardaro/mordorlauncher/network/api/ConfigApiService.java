/*
 * Retrofit GET for /version_1_08/info_config.json; the leading slash resolves it against the base
 * URL's host root.
 */
package ru.gardaro.mordorlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.ConfigModel;

public interface ConfigApiService {

    @GET("/version_1_08/info_config.json")
    Call<ConfigModel> getConfig();

}
