/*
 * Spaces the items of a MyWallpaperAdapter by view type. Type 2 gets a top offset of nt_5_dp and
 * usually a left offset of nt_5_dp, type 1 gets only the top offset, and any other type gets none.
 * The cast in getItemOffsets means the RecyclerView must use a MyWallpaperAdapter.
 */
package cn.dradaria.thememanager.ui.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.ui.adapter.MyWallpaperAdapter;
import cn.dradaria.wear.R;

public class WallpaperItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        MyWallpaperAdapter adapter = (MyWallpaperAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        int viewType = adapter.getItemViewType(position);
        if (viewType == 2) {
            int topPadding = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
            // Type 2 items must hold a LocalWallpaper as their data, or this cast throws
            // ClassCastException.
            LocalWallpaper localWallpaper = (LocalWallpaper) adapter.getItem(position).getData();
            // Items in the third column get no left offset unless the wallpaper type is 1
            int leftPadding = localWallpaper.getWallpaperType() == 1 ||
                    position % 3 != 2 ? parent.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.nt_5_dp) : 0;
            // For example, position 4 gives 4 % 3 = 1, so left and top are both nt_5_dp. Position
            // 5 gives 2, so left is 0 unless the wallpaper type is 1.
            outRect.set(leftPadding, topPadding, 0, 0);
        } else if (viewType == 1) {
            int topPadding = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
            outRect.set(0, topPadding, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both draw hooks only call the superclass, so this decoration paints nothing.
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
