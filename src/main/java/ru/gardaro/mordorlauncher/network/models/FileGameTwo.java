/*
 * One entry of FileModelTwo's "files" array. It has the same four string keys as FileGame, and
 * each stays null when the key is absent.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileGameTwo {

    @SerializedName("hash")
    @Expose
    public String hash;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("path")
    @Expose
    public String path;
    @SerializedName("url")
    @Expose
    public String url;

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

}
