/*
 * Retrofit GET that reads /version_1_08/check_file.json from the host root into a FileModel.
 */
package ru.gardaro.mordorlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.FileModel;

public interface FileApiService {

    @GET("/version_1_08/check_file.json")
    Call<FileModel> getFileList();

}
