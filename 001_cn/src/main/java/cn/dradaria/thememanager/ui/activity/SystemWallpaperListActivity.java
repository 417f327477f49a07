/*
 * Shows the local wallpapers passed in by launch in a grid, and opens the wallpaper detail screen
 * at the tapped item. It keeps the whole list as LOCAL data, so the detail screen gets every
 * wallpaper plus the tapped index.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.ui.adapter.WallpaperListAdapter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.WallpaperDetailManager;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看本地所有壁纸
 *
 */
public class SystemWallpaperListActivity extends BaseFragmentActivity {
    
    public static void launch(Context context, List<LocalWallpaper> systemWallpaperList) {
        Intent intent = new Intent(context, SystemWallpaperListActivity.class);
        // The list must be an ArrayList at runtime so that it can be put in as a Serializable
        // extra.
        intent.putExtra("systemWallpaperList" , (ArrayList) systemWallpaperList);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_wallpaper_list);
        GridView gridview = (GridView) findViewById(R.id.gv_system_wallpaper);
        final List<LocalWallpaper> wallpapers = (ArrayList<LocalWallpaper>) getIntent().getSerializableExtra("systemWallpaperList");
        gridview.setAdapter(new WallpaperListAdapter(this, wallpapers));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list and the tapped position are passed on, so the detail screen opens
                // at that wallpaper. The online id list stays null.
                WallpaperDetailEntity entity = new WallpaperDetailEntity(WallpaperDetailManager.DataType.LOCAL, position, wallpapers, null, 0, 0);
                LocalWallpaper detail = wallpapers.get(position);
                // The resource info is set up first, because the three getters below read from it.
                detail.initResInfoBean();
                entity.setResInfo(detail.getResInfoBean());
                entity.setResSetInfo(detail.getResSetInfoBean());
                entity.setResWhere(detail.getResWhereBean());
                CommonUtil.startWallpaperDetail(SystemWallpaperListActivity.this, entity);
            }
        });
    }
}
