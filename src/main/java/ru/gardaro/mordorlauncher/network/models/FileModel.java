/*
 * Root object of check_file.json, holding the parsed "files" array as a list of FileGame entries.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FileModel {

    @SerializedName("files")
    @Expose
    public List<FileGame> files = null;

    public List<FileGame> getFiles() {
        return files;
    }

}
