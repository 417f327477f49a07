/*
 * Keeps the phone's stored records of music synced to the watch and compares incoming sync lists
 * against them. Tasks posted to the handler thread from init run one at a time, in order.
 * loadLocalMusic rebuilds localPaths and localMusic from the repository. deleteMusic drops one
 * path. postSyncedMusic saves new tracks and deletes stale ones. Results reach the UI as a
 * MusicListResult posted to the view model's sync state. init must run before any of these calls.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.wifidirect.pack.FileInfo;
import cn.dradaria.fitapp.wifidirect.pack.MusicInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalMusicManager {
  private static final String TAG = "LocalMusicManager";

  private static LocalMusicManager instance;

  private MusicManagementViewModel viewModel;
  private ArrayList<MusicInfo> localMusic = new ArrayList<>();
  /**
   * Paths of the stored records as of the last load, pruned by deletes; postSyncedMusic compares
   * each sync list against it.
   */
  private ArrayList<String> localPaths = new ArrayList<>();
  private ArrayList<String> pathsToRemove = new ArrayList<>();
  private ArrayList<MusicInfo> syncedMusic = new ArrayList<>();
  private Context context;
  private HashMap<String, MusicInfo> syncedByPath = new HashMap<>();
  private final File storageDir = Environment.getExternalStorageDirectory();
  private Handler handler;
  private HandlerThread handlerThread;
  private Context appContext;
  private StateRepository musicDao;

  private LocalMusicManager(Context context) {
    this.context = context;
  }

  /**
   * Copies the five file fields into a SportRecord through populateShort; toMusicInfo reads them
   * back.
   */
  private SportRecord toDbEntity(FileInfo value) {
    SportRecord result = new SportRecord();
    String name = value.getName();
    String uri = value.getUri();
    String path = value.getPath();
    String md5 = value.getMd5();
    long size = value.getSize();
    result.populateShort(name, uri, path, md5, size, 2);
    return result;
  }

  /**
   * The first context passed is kept; later calls return the same instance whatever they pass.
   */
  public static LocalMusicManager getInstance(Context context) {
    if (instance == null) {
      instance = new LocalMusicManager(context);
    }
    return instance;
  }

  /**
   * path comes back from recordId, uri from label, md5 from remark and size from sortTime; every
   * other constructor argument is a fixed value.
   */
  private MusicInfo toMusicInfo(SportRecord value) {
    String name = value.getName();
    String uri = value.getLabel();
    String path = value.getRecordId();
    String md5 = value.getRemark();
    long size = value.getSortTime();
    return new MusicInfo(
        0,
        Pack.Action.MUSIC_IN_MEMORY_FILE_TRANSFER_BEGIN,
        name,
        path,
        uri,
        -1,
        size,
        md5,
        true,
        null);
  }

  /**
   * Null entities are skipped, so the result may be shorter than the input.
   */
  private ArrayList<SportRecord> toDbEntities(ArrayList<MusicInfo> syncList) {
    ArrayList<SportRecord> entities = new ArrayList<>();
    for (MusicInfo item : syncList) {
      SportRecord entity = toDbEntity(item);
      if (entity != null) {
        entities.add(entity);
      }
    }
    return entities;
  }

  /**
   * Posts localMusic as it stands, tagged with the given source; postValue hands it to the main
   * thread.
   */
  private void postResult(MusicListResult.Source value) {
    viewModel.getSyncState().postValue(new MusicListResult(value, localMusic));
  }

  /**
   * Appends to localPaths without clearing it; loadLocalMusic clears it first so paths aren't
   * counted twice.
   */
  public ArrayList<MusicInfo> scanLocalMusic() {
    ArrayList<SportRecord> media = queryLocalMedia();
    ArrayList<MusicInfo> syncList = new ArrayList<>();
    for (int i = 0; i < media.size(); i++) {
      SportRecord item = media.get(i);
      MusicInfo musicInfo = toMusicInfo(item);
      String path = musicInfo.getPath();
      localPaths.add(path);
      syncList.add(musicInfo);
    }
    return syncList;
  }

  /**
   * Sets handler, viewModel and musicDao, which every later call needs. Each call starts another
   * thread.
   */
  public void init(MusicManagementViewModel viewModel) {
    appContext = context.getApplicationContext();
    this.viewModel = viewModel;
    handlerThread = new HandlerThread("decode_thread");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    musicDao = DetailRepositoryFactory.createRepository(appContext);
  }

  /**
   * On the handler thread, rebuilds localPaths and localMusic from the repository and posts them
   * with the given source.
   */
  public void loadLocalMusic(MusicListResult.Source source) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            Log.d(TAG, "LocalMusicManager initLocalMusic");
            localPaths.clear();
            localMusic = scanLocalMusic();
            postResult(source);
          }
        });
  }

  public void deleteMusic(String path) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            musicDao.deleteMediaRecord(path);
            if (localPaths.contains(path)) {
              localPaths.remove(path);
            }
            postResult(MusicListResult.Source.SOURCE_LOCAL);
          }
        });
  }

  /**
   * Saves the new records before deleting stale paths. Runs on the caller's thread;
   * postSyncedMusic calls it on the handler thread.
   */
  public void replaceMusicData(ArrayList<String> pathsToDelete, ArrayList<SportRecord> records) {
    musicDao.saveRecords(records);
    for (String path : pathsToDelete) {
      Log.d(TAG, "insertAndDeleteData path :" + path);
      musicDao.deleteMediaRecord(path);
      if (localPaths.contains(path)) {
        localPaths.remove(path);
      }
    }
  }

  /**
   * On the handler thread, paths in both lists stay, paths only in localPaths are deleted, and
   * paths only in syncList are saved. Example: stored a, b and synced b, c deletes a and saves c.
   * A repeated path in syncList is saved once, and the last item wins.
   */
  public boolean postSyncedMusic(ArrayList<MusicInfo> syncList) {
    Log.d(TAG, "postSyncedMusic syncList.size =" + syncList.size() + "list" + syncList);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            syncedByPath.clear();
            pathsToRemove.clear();
            for (MusicInfo item : syncList) {
              syncedByPath.put(item.getPath(), item);
            }

            for (String path : localPaths) {
              if (syncedByPath.containsKey(path)) {
                syncedByPath.remove(path);
                Log.d(TAG, "postMusicToDB DB file exist path :" + path);
              } else {
                pathsToRemove.add(path);
              }
            }

            syncedMusic = new ArrayList<>(syncedByPath.values());
            ArrayList<SportRecord> records = toDbEntities(syncedMusic);
            // Written here on the handler thread, so a load posted after this call reads it.
            if (records != null && pathsToRemove != null) {
              replaceMusicData(pathsToRemove, records);
            }
          }
        });
    // Returns true once the work is posted, before it has run.
    return true;
  }

  public ArrayList<SportRecord> queryLocalMedia() {
    ArrayList<SportRecord> localMusic = new ArrayList<>(musicDao.getMusicRecords());
    Log.d(TAG,"queryLocalMediaDatas:"+localMusic.size());
    return localMusic;
  }
}
