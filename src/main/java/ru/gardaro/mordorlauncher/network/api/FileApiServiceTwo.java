/*
 * Retrofit GET that reads /version_2_00/check_file.json from the host root into a FileModelTwo.
 */
package ru.gardaro.mordorlauncher.network.api;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.gardaro.mordorlauncher.network.models.FileModelTwo;

public interface FileApiServiceTwo {

    @GET("/version_2_00/check_file.json")
    Call<FileModelTwo> getFileList();

}
