/*
 * Retrofit GET whose response body is a top-level JSON array, parsed into one ServersModel per
 * element.
 */
package ru.gardaro.mordorlauncher.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.ServersModel;

public interface ServersApiService {

    @GET("/monitoring/servers.json")
    Call<List<ServersModel>> getServers();

}
