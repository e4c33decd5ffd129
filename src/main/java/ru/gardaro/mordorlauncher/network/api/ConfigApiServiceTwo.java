/*
 * Retrofit GET that reads /version_2_00/info_config.json from the host root into a ConfigModelTwo.
 */
package ru.gardaro.mordorlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.ConfigModelTwo;

public interface ConfigApiServiceTwo {

    @GET("/version_2_00/info_config.json")
    Call<ConfigModelTwo> getConfig();

}
