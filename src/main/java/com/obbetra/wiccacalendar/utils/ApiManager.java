/*
 * Builds the remote service's endpoint URLs once, when the class loads, by appending a fixed path
 * to the base, and exposes each through a static getter.
 */
package com.obbetra.wiccacalendar.utils;

/**
 * Questa classe non è più utilizzata.
 */
@Deprecated
public class ApiManager {

    /**
     * Endpoints of the remote service under a base taken from the system property "wicca.api"
     * (default https://calendar-host.example/wicca); each getter returns its constant unchanged.
     */
    static final String BASE = System.getProperty("wicca.api", "https://calendar-host.example/wicca");
    /**
     * Static fields initialise in textual order, so BASE must stay declared above these constants
     * or they would be built from a null base.
     */
    private static final String API_LIBRO = BASE + "/wicca/librov3.php";
    private static final String API_REGISTRAZIONE = BASE + "/user/registrativ2.php";
    private static final String API_RECUPERAPASSWORD = BASE + "/user/recuperapassv2.php";
    private static final String API_BOS_BACKUP = BASE + "/wicca/bos_backup.php";
    private static final String API_BOS_DOWNLOAD = BASE + "/wicca/bos_download.php";
    /**
     * The two sabbat entries point to JSON files directly under the base rather than to scripts in
     * a subfolder.
     */
    private static final String API_SABBAT_URL = BASE + "/sabbat.json";
    private static final String API_SABBAT_CODE_URL = BASE + "/sabbatcode.json";

    /**
     * The URLs are fixed at class load, so later changes to the "wicca.api" property do not alter
     * what the getters return.
     */
    public static String getApiRegistrazione() {
        return API_REGISTRAZIONE;
    }

    public static String getApiRecuperaPassword() {
        return API_RECUPERAPASSWORD;
    }

    public static String getApiLibro() {
        return API_LIBRO;
    }

    public static String getApiSabbatUrl() {
        return API_SABBAT_URL;
    }

    public static String getApiSabbatCodeUrl() {
        return API_SABBAT_CODE_URL;
    }

    public static String getApiBosBackup() {
        return API_BOS_BACKUP;
    }

    public static String getApiBosDownload() {
        return API_BOS_DOWNLOAD;
    }
}
