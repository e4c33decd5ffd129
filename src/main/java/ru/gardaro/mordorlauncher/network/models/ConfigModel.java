/*
 * Gson target for the info_config.json object returned by ConfigApiService. Each field is bound to
 * a snake_case JSON key through @SerializedName, so a renamed Java field still parses. Every field
 * also carries @Expose, so the object still fills if Gson is built to skip fields without that
 * annotation. Any key absent from the response leaves its field null, and the getters hand that
 * null straight back.
 */
package ru.gardaro.mordorlauncher.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {

    @SerializedName("donate_url")
    @Expose
    public String donateUrl;
    @SerializedName("url_apk")
    @Expose
    public String urlApk;
    @SerializedName("url_check_file")
    @Expose
    public String urlCheckFile;
    @SerializedName("url_data")
    @Expose
    public String urlData;
    @SerializedName("url_full")
    @Expose
    public String urlFull;
    /**
     * The key's case must match the JSON exactly, so "url_full_s1" would not fill this field.
     */
    @SerializedName("url_full_S1")
    @Expose
    public String urlFullS1;
    @SerializedName("url_full_S2")
    @Expose
    public String urlFullS2;
    @SerializedName("url_launcher")
    @Expose
    public String urlLauncher;
    @SerializedName("url_lite")
    @Expose
    public String urlLite;
    @SerializedName("url_monitoring")
    @Expose
    public String urlMonitoring;
    @SerializedName("url_update")
    @Expose
    public String urlUpdate;
    /**
     * This is a boxed Integer, so a missing key gives null rather than 0. Unboxing it into an int,
     * for example when comparing it to an installed build number, throws a NullPointerException
     * unless null is checked first.
     */
    @SerializedName("version_launcher")
    @Expose
    public Integer versionLauncher;
    @SerializedName("vk_technical_url")
    @Expose
    public String vkTechnicalUrl;
    @SerializedName("vk_url")
    @Expose
    public String vkUrl;

    /**
     * The getters add nothing beyond the public fields. They return whatever Gson stored, or null
     * if the key was absent.
     */
    public String getDonateUrl() {
        return donateUrl;
    }

    public String getUrlApk() {
        return urlApk;
    }

    public String getUrlCheckFile() {
        return urlCheckFile;
    }

    public String getUrlData() {
        return urlData;
    }

    public String getUrlFull() {
        return urlFull;
    }

    public String getUrlFullS1() {
        return urlFullS1;
    }

    public String getUrlFullS2() {
        return urlFullS2;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public String getUrlLite() {
        return urlLite;
    }

    public String getUrlMonitoring() {
        return urlMonitoring;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public Integer getVersionLauncher() {
        return versionLauncher;
    }

    public String getVkTechnicalUrl() {
        return vkTechnicalUrl;
    }

    public String getVkUrl() {
        return vkUrl;
    }

}
