/*
 * Test host shim, not program code: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in
 * its method signatures, and SDK 35's android-all has none, so WallpaperManager could not even load.
 * Nothing calls it on SDK 35; it only lets the shadow's methods resolve.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
