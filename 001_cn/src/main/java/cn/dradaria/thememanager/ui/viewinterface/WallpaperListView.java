/*
 * Adds no members to ImageListView, so implementers provide exactly its callbacks.
 */
package cn.dradaria.thememanager.ui.viewinterface;

public interface WallpaperListView extends ImageListView {
}
