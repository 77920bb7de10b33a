package com.obbetra.wiccacalendar.utils;

/**
 * Questa classe non è più utilizzata.
 */
@Deprecated
public class ApiManager {

    /**
     * Fixed endpoints of the remote service; each getter returns its constant unchanged.
     */
    private static final String API_LIBRO = "https://calendar-host.example/wicca/wicca/librov3.php";
    private static final String API_REGISTRAZIONE = "https://calendar-host.example/wicca/user/registrativ2.php";
    private static final String API_RECUPERAPASSWORD = "https://calendar-host.example/wicca/user/recuperapassv2.php";
    private static final String API_BOS_BACKUP = "https://calendar-host.example/wicca/wicca/bos_backup.php";
    private static final String API_BOS_DOWNLOAD = "https://calendar-host.example/wicca/wicca/bos_download.php";
    /**
     * Both sabbat addresses point to static JSON files rather than scripts.
     */
    private static final String API_SABBAT_URL = "https://calendar-host.example/wicca/sabbat.json";
    private static final String API_SABBAT_CODE_URL = "https://calendar-host.example/wicca/sabbatcode.json";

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
