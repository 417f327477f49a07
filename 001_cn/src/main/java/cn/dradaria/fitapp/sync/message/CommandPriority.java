/*
 * Maps a command name to a priority group: account, wifimanager and wechatlogin get 1;
 * sports-related commands and deviceinfo get 2; message-like commands get 3; and file and media
 * transfers get 4. A null or unlisted command gets 99, the same value SyncUtils uses for non-JSON
 * packets.
 */
package cn.dradaria.fitapp.sync.message;

public class CommandPriority {
    public static int getPriority(String command) {
        if (command == null) {
            return 99;
        }
        switch (command) {
            case "account":
            case "wifimanager":
            case "wechatlogin":
                return 1;
            case "sportsble":
            case "sports":
            case "deviceinfo":
                return 2;
            case "notification":
            case "mms":
            case "postdata":
            case "esim":
            case "message":
                return 3;
            case "contact":
            case "music":
            case "byte":
            case "picture":
            case "filetransferbinary":
                return 4;
            default:
                return 99;

        }

    }
}
