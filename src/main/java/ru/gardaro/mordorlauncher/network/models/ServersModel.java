/*
 * One element of the servers.json array, binding an ip string, an Integer port and a tag.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServersModel {

    @SerializedName("ip")
    @Expose
    public String ip;
    /**
     * The port is null when absent. The class has no getters, so callers read these public fields
     * directly.
     */
    @SerializedName("port")
    @Expose
    public Integer port;
    @SerializedName("tag")
    @Expose
    public String tag;

}
