/*
 * Decodes animated-image raw resources into Movie objects and caches them by resource id in a
 * process-wide SparseArray, so repeated requests for the same id reuse one decoded Movie.
 */
package cn.dradaria.wear.view;

import android.content.res.Resources;
import android.graphics.Movie;
import android.util.SparseArray;

public class MovieCache {
    /**
     * Static and unsynchronised; entries are never evicted, so each decoded resource stays in
     * memory for the life of the class.
     */
    private static SparseArray<Movie> movieCache = new SparseArray<Movie>();
    public static Movie decodeMovie(Resources res, int id) {
        Movie movie = movieCache.get(id);
        // A failed decode stores null, and the next call for that id tries decoding again.
        if (movie == null) {
            movie = Movie.decodeStream(res.openRawResource(id));
            movieCache.put(id, movie);
        }
        return movie;
    }
}
