/*
 * One element of the online.json array, pairing a tag string with two boxed integers named min and
 * max.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineModel {

    /**
     * Both counts are boxed Integers, so either one is null when its key is missing. Unboxing such
     * a null throws a NullPointerException.
     */
    @SerializedName("max")
    @Expose
    public Integer max;
    @SerializedName("min")
    @Expose
    public Integer min;
    @SerializedName("tag")
    @Expose
    public String tag;

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }

    public String getTag() {
        return tag;
    }

}
