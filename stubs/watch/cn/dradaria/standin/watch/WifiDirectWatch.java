package cn.dradaria.standin.watch;

import cn.dradaria.fitapp.wifidirect.connection.ChecksumUtils;
import cn.dradaria.fitapp.wifidirect.pack.AppInfo;
import cn.dradaria.fitapp.wifidirect.pack.AppOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.DialOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.FileDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.FileOperationEnd;
import cn.dradaria.fitapp.wifidirect.pack.Message;
import cn.dradaria.fitapp.wifidirect.pack.MultipleAppInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleFileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleMusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.VideoDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the watch (a device, not rebuilt), on the Wi-Fi Direct side: the group owner that
 * listens on the channel's TCP port on this machine and speaks serialized packs. It keeps its own
 * pictures, video clips, dials, apps, files and messages and answers each request from them under the
 * request's session id.
 */
public class WifiDirectWatch {
    /** Installed dials, by name, and the one in use. */
    public final List<String> dials = new CopyOnWriteArrayList<>();
    public volatile String currentDial;
    /** Installed apps: package name to label. */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Their version names and codes, by package name, as their install gave them. */
    public final Map<String, String> versionNames = new ConcurrentHashMap<>();
    public final Map<String, Integer> versionCodes = new ConcurrentHashMap<>();
    /** Files on the watch, by path. */
    public final Map<String, Long> files = new ConcurrentHashMap<>();
    /** Pictures on the watch, by path. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** Video clips on the watch, by path. */
    public final Map<String, byte[]> clips = new ConcurrentHashMap<>();
    /** When set, the watch goes out of range at the phone's next request: the link breaks unanswered. */
    public volatile boolean outOfRange;
    /** Text messages received. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** The file the phone is sending, and its bytes so far (null when its type has no folder). */
    private FileInfo incoming;
    private ByteArrayOutputStream incomingData;

    private ServerSocket server;
    private int port;
    private FileChannel portLock;

    public WifiDirectWatch() {
        dials.add("classic");
        dials.add("sport");
        currentDial = "classic";
        apps.put("cn.watch.weather", "Weather");
    }

    /**
     * Listens on 127.0.0.1 at the given port; serves one phone at a time until close(). One watch
     * holds the port on this machine: another test process's watch is waited for (a file lock).
     */
    public void start(int port) throws IOException {
        hold(port);
        open();
    }

    /** Holds the port as start does, with the channel not yet open (the watch's group is up before its channel). */
    public void hold(int port) throws IOException {
        this.port = port;
        portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "watch-" + port + ".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        portLock.lock();
    }

    /** Opens the channel on the held port. */
    public void open() throws IOException {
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
        if (server != null) {
            server.close();
            // a close during accept() ends only when the accepting thread wakes: the port is free after that
            while (!portFree()) {
                Thread.onSpinWait();
            }
        }
        portLock.close();
    }

    private boolean portFree() throws IOException {
        try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            return true;
        } catch (BindException e) {
            return false;
        }
    }

    private void serve(Socket s) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        while (true) {
            Pack request = (Pack) in.readObject();
            if (outOfRange) {
                return;
            }
            Object reply = answer(request);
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
                for (Map.Entry<String, byte[]> clip : clips.entrySet()) {
                    String path = clip.getKey();
                    videos.add(new VideoInfo(id, Pack.Action.GET_FILE_INFO_END, 3, path.substring(path.lastIndexOf('/') + 1),
                            path, "", ++n, clip.getValue().length, "", true, 0, 0, null));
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
            case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN:
                return sendVideos(id, (MultipleVideoInfo) p);
            case MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN:
                return musicList(id);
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
                            app.getKey(), app.getValue(), versionNames.get(app.getKey()),
                            versionCodes.getOrDefault(app.getKey(), 0), "0", true));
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
                    // a package sent without its label shows under its package name
                    apps.put(app.getPkgName(), app.getLabelName() != null ? app.getLabelName() : app.getPkgName());
                    if (app.getVersionName() != null) {
                        versionNames.put(app.getPkgName(), app.getVersionName());
                    }
                    versionCodes.put(app.getPkgName(), app.getVersionCode());
                } else {
                    done = apps.remove(app.getPkgName()) != null;
                    versionNames.remove(app.getPkgName());
                    versionCodes.remove(app.getPkgName());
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
            case FILE_TRANSFER_BEGIN:
            case FILE_TRANSFER_CHUNK:
            case FILE_TRANSFER_END:
                return receiveFile(p);
            case WIFI_DIRECT_DISCONNECT_BEGIN:
                return new FileOperationEnd(id, Pack.Action.WIFI_DIRECT_DISCONNECT_END, true);
            default:
                return new Confirm(id, p.getAction(), false);
        }
    }

    /** Each asked-for item that the watch has: a picture whole, a clip in 20 KiB chunks between a BEGIN and an END chunk; then the End. */
    private Pack[] sendVideos(long id, MultipleVideoInfo asked) {
        List<Pack> sent = new ArrayList<>();
        sent.add(new Confirm(id, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN, true));
        for (VideoInfo v : asked.getVideoInfoList()) {
            boolean clip = v.getMediaType() == 3;
            byte[] bytes = (clip ? clips : pictures).get(v.getPath());
            if (bytes == null) {
                continue;
            }
            if (!clip) {
                v.setAction(Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFERRING);
                v.setData(bytes);
                sent.add(v);
                continue;
            }
            VideoDataChunk begin = new VideoDataChunk(id, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN);
            begin.setFilename(v.getName());
            begin.setId(v.getId());
            begin.setSize(bytes.length);
            sent.add(begin);
            for (int at = 0; at < bytes.length; at += 20 * 1024) {
                byte[] part = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 20 * 1024));
                sent.add(new VideoDataChunk(id, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFERRING, v.getId(), v.getName(),
                        part.length, part, "", 0, 0));
            }
            VideoDataChunk end = new VideoDataChunk(id, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END);
            end.setFilename(v.getName());
            end.setSize(bytes.length);
            sent.add(end);
        }
        sent.add(new End(id, Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END));
        return sent.toArray(new Pack[0]);
    }

    /** The songs on the watch (its files under the music folder) in one End. */
    private End musicList(long id) {
        ArrayList<MusicInfo> songs = new ArrayList<>();
        for (Map.Entry<String, Long> f : files.entrySet()) {
            String path = f.getKey();
            if (path.contains("/phone_music/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                songs.add(new MusicInfo(id, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END, dot != -1 ? name.substring(0, dot) : name,
                        path, "", songs.size() + 1, f.getValue(), "", false, null));
            }
        }
        MultipleMusicInfo list = new MultipleMusicInfo(id, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END);
        list.setMusicInfoList(songs);
        End end = new End(id, Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_END);
        end.setResult(list);
        return end;
    }

    /**
     * A file from the phone: taken when its type has a folder on the watch, kept in files under that
     * folder when its size and MD5 match what the phone announced; BEGIN and END are confirmed.
     */
    private Confirm receiveFile(Pack p) {
        long id = p.getSessionId();
        if (p.getAction() == Pack.Action.FILE_TRANSFER_BEGIN) {
            incoming = (FileInfo) p;
            incomingData = folder(incoming.getName()) != null ? new ByteArrayOutputStream() : null;
            return new Confirm(id, p.getAction(), incomingData != null);
        }
        if (p.getAction() == Pack.Action.FILE_TRANSFER_CHUNK) {
            FileDataChunk chunk = (FileDataChunk) p;
            if (incomingData != null) {
                incomingData.write(chunk.getData(), 0, chunk.getSize());
            }
            return null;
        }
        boolean whole = incomingData != null
                && (incoming.getSize() == 0 || incoming.getSize() == incomingData.size())
                && (incoming.getMd5() == null || incoming.getMd5().isEmpty()
                || incoming.getMd5().equalsIgnoreCase(ChecksumUtils.getMd5(incomingData.toByteArray(), incomingData.size())));
        if (whole) {
            files.put(folder(incoming.getName()) + incoming.getName(), (long) incomingData.size());
        }
        incomingData = null;
        return new Confirm(id, Pack.Action.FILE_TRANSFER_END, whole);
    }

    /** The watch's folder for a file type: themes and dials (zip), music, pictures, videos, apps. */
    private static String folder(String name) {
        switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "zip":
                return "/sdcard/alpha_theme/";
            case "mp3":
            case "wav":
            case "aac":
            case "flac":
                return "/sdcard/phone_music/";
            case "jpg":
            case "jpeg":
            case "png":
                return "/sdcard/DCIM/Camera/";
            case "mp4":
            case "3gp":
                return "/sdcard/DCIM/Camera/Video/";
            case "apk":
                return "/sdcard/phone_apk/";
            default:
                return null;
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
