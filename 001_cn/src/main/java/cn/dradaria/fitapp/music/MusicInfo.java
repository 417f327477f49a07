package cn.dradaria.fitapp.music;

/**
 * A local song as SystemUtils.getLocalMusicList reads it from the media store.
 */
public class MusicInfo {
    private final String title;
    private final String author;
    private final String album;
    private final String size;
    private final String path;

    public MusicInfo(String title, String author, String album, String size, String path) {
        this.title = title;
        this.author = author;
        this.album = album;
        this.size = size;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAlbum() {
        return album;
    }

    public String getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }
}
