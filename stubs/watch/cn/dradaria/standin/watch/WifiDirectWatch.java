package cn.dradaria.standin.watch;

import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.AppOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Message;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the watch (a device, not rebuilt), on the Wi-Fi Direct side: the group owner that
 * listens on the channel's TCP port on this machine and speaks serialized packs. It keeps its own
 * pictures, dials, apps, files and messages and answers each request from them under the request's
 * session id.
 */
public class WifiDirectWatch {
    /** Installed dials, by name, and the one in use. */
    public final List<String> dials = new CopyOnWriteArrayList<>();
    public volatile String currentDial;
    /** Installed apps: package name to label. */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Files on the watch, by path. */
    public final Map<String, Long> files = new ConcurrentHashMap<>();
    /** Pictures on the watch, by path. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** Text messages received. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    private ServerSocket server;

    public WifiDirectWatch() {
        dials.add("classic");
        dials.add("sport");
        currentDial = "classic";
        apps.put("cn.watch.weather", "Weather");
    }

    /** Listens on 127.0.0.1 at the given port; serves one phone at a time until close(). */
    public void start(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (Exception e) {
                    // the phone went away; wait for the next one
                }
            }
        }, "WifiDirectWatch");
        t.setDaemon(true);
        t.start();
    }

    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket s) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        while (true) {
            Object reply = answer((Pack) in.readObject());
            if (reply instanceof Pack[]) {
                for (Pack p : (Pack[]) reply) {
                    out.writeObject(p);
                }
            } else if (reply != null) {
                out.writeObject(reply);
            }
            out.flush();
            out.reset();
        }
    }

    private Object answer(Pack p) {
        long id = p.getSessionId();
        switch (p.getAction()) {
            case GET_FILE_INFO_BEGIN:
                // pictures; a video query gets the same list as video entries
                ArrayList<PictureInfo> found = new ArrayList<>();
                long n = 0;
                for (Map.Entry<String, byte[]> pic : pictures.entrySet()) {
                    String path = pic.getKey();
                    found.add(new PictureInfo(id, Pack.Action.GET_FILE_INFO_END, 1, path.substring(path.lastIndexOf('/') + 1),
                            path, "", ++n, pic.getValue().length, "", true, 0, 0, null));
                }
                End end = new End(id, Pack.Action.GET_FILE_INFO_END);
                if (p instanceof MultiplePictureInfo) {
                    MultiplePictureInfo q = (MultiplePictureInfo) p;
                    end.setResult(new MultiplePictureInfo(id, Pack.Action.GET_FILE_INFO_END, q.getFileSuffix(),
                            q.getMaxNumOfPixels(), found));
                    return new Pack[]{new Confirm(id, p.getAction(), true), end};
                }
                ArrayList<VideoInfo> videos = new ArrayList<>();
                for (PictureInfo pic : found) {
                    videos.add(new VideoInfo(pic, 0, 0));
                }
                end.setResult(new MultipleVideoInfo(id, Pack.Action.GET_FILE_INFO_END, null, -1, videos));
                return end;
            case PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN:
                // each asked-for picture that the watch has, with its bytes, then the End
                List<Pack> sent = new ArrayList<>();
                sent.add(new Confirm(id, p.getAction(), true));
                for (PictureInfo asked : ((MultiplePictureInfo) p).getPictureInfoList()) {
                    byte[] bytes = pictures.get(asked.getPath());
                    if (bytes != null) {
                        asked.setAction(Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFERRING);
                        asked.setData(bytes);
                        sent.add(asked);
                    }
                }
                sent.add(new End(id, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END));
                return sent.toArray(new Pack[0]);
            case GET_DIAL_INFO_BEGIN:
                return dialList(id, Pack.Action.GET_DIAL_INFO_END, dials);
            case GET_CURRENT_DIAL_INFO_BEGIN:
                List<String> current = new ArrayList<>();
                current.add(currentDial);
                return dialList(id, Pack.Action.GET_CURRENT_DIAL_INFO_END, current);
            case APPLY_DIAL_BEGIN:
                String name = ((DialInfo) p).getDialName();
                boolean known = dials.contains(name);
                if (known) {
                    currentDial = name;
                }
                return new DialOperationEnd(id, Pack.Action.APPLY_DIAL_END, known);
            case ADD_DIAL_BEGIN:
            case DELETE_DIAL_BEGIN:
                MultipleDialInfo change = (MultipleDialInfo) p;
                boolean add = p.getAction() == Pack.Action.ADD_DIAL_BEGIN;
                for (DialInfo d : change.getDialInfoList()) {
                    if (add && !dials.contains(d.getDialName())) {
                        dials.add(d.getDialName());
                    } else if (!add) {
                        dials.remove(d.getDialName());
                    }
                }
                change.setAction(add ? Pack.Action.ADD_DIAL_END : Pack.Action.DELETE_DIAL_END);
                return change;
            case GET_APPS_INFO_BEGIN:
                MultipleAppInfo list = (MultipleAppInfo) p;
                ArrayList<AppInfo> infos = list.getAppInfoList() != null ? list.getAppInfoList() : new ArrayList<>();
                for (Map.Entry<String, String> app : apps.entrySet()) {
                    infos.add(new AppInfo(id, Pack.Action.GET_APPS_INFO_END, "", "", "", 0L, "", 0,
                            app.getKey(), app.getValue(), "1.0", 1, "0", true));
                }
                list.setAppInfoList(infos);
                list.setAction(Pack.Action.GET_APPS_INFO_END);
                return list;
            case APP_INSTALL_BEGIN:
            case APP_UNINSTALL_BEGIN:
                AppInfo app = (AppInfo) p;
                boolean install = p.getAction() == Pack.Action.APP_INSTALL_BEGIN;
                boolean done = true;
                if (install) {
                    apps.put(app.getPkgName(), app.getLabelName());
                } else {
                    done = apps.remove(app.getPkgName()) != null;
                }
                return new AppOperationEnd(id, install ? Pack.Action.APP_INSTALL_END : Pack.Action.APP_UNINSTALL_END,
                        app.getAppId(), app.getPkgName(), app.getLabelName(), app.getSize(), app.getCheckSum(),
                        app.getVersionName(), app.getVersionCode(), done);
            case SEND_MESSAGE:
                messages.add(((Message) p).getMessage());
                return new Confirm(id, Pack.Action.SEND_MESSAGE, true);
            case FILE_DELETE_BEGIN:
                boolean deleted = true;
                if (p instanceof MultipleFileInfo) {
                    for (FileInfo f : ((MultipleFileInfo) p).getFileInfoList()) {
                        deleted &= files.remove(f.getPath()) != null;
                    }
                } else {
                    deleted = files.remove(((FileInfo) p).getPath()) != null;
                }
                return new Pack[]{new Confirm(id, p.getAction(), true),
                        new FileOperationEnd(id, Pack.Action.FILE_DELETE_END, deleted)};
            case WIFI_DIRECT_DISCONNECT_BEGIN:
                return new FileOperationEnd(id, Pack.Action.WIFI_DIRECT_DISCONNECT_END, true);
            default:
                return new Confirm(id, p.getAction(), false);
        }
    }

    private static MultipleDialInfo dialList(long id, Pack.Action action, List<String> names) {
        ArrayList<DialInfo> list = new ArrayList<>();
        for (String n : names) {
            list.add(new DialInfo(id, action, n, "", "", 0L, "", n));
        }
        MultipleDialInfo reply = new MultipleDialInfo(id, action);
        reply.setDialInfoList(list);
        return reply;
    }
}
