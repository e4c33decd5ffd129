/*
 * Root object parsed from the version_2_00 check_file.json, holding a list of FileGameTwo entries.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FileModelTwo {

    @SerializedName("files")
    @Expose
    public List<FileGameTwo> files = null;

    public List<FileGameTwo> getFiles() {
        return files;
    }

}
