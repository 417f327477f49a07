/*
 * Maps numeric download status codes to fixed name strings.
 */
package cn.dradaria.thememanager.util;

public class DownloadStatusNames {
    /**
     * Codes 1 to 12 are progress, pause and result states, 200 to 205 are errors, and 400 is
     * import success. Both 2 and 8 give "CONNECTING", so a name does not identify its code
     * uniquely. Any other value, such as 0, 13 or 206, falls to default.
     */
    public static String toStatusName(int status) {
        switch (status) {
            case 1:
                return "INITIALIZED";
            case 400:
                return "IMPORT_SUCCESSFUL";
            case 2:
            case 8:
                return "CONNECTING";
            case 3:
                return "DOWNLOADING";
            case 4:
                return "USER_ACTION_PAUSED";
            case 5:
                return "NETWORK_DISCONNECT_PAUSED";
            case 6:
                return "NETWORK_SWITCH_PAUSED";
            case 7:
                return "DOWNLOAD_SUCCESS";
            case 9:
                return "DELETED";
            case 10:
                return "ADD_DOWNLOAD_SUCCESS";
            case 12:
                return "SYSTEM_ACTION_PAUSED";
            case 11:
                return "DOWNLOAD_EXIST";
            case 200:
                return "ERROR_FILE_DAMAGED";
            case 201:
                return "ERROR_STORAGE_NOT_ENOUGH";
            case 202:
                return "ERROR_STORAGE_DAMAGED";
            case 203:
                return "ERROR_FILE_URL";
            case 204:
                return "ERROR_NETWORK";
            case 205:
                return "ERROR_UNKNOWN";
            default:
                return "INVALID STATUS";
        }
    }
}
