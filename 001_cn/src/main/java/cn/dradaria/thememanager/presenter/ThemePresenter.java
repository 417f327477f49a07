package cn.dradaria.thememanager.presenter;

import android.view.View;
import android.widget.AdapterView;

import java.util.Set;

/**
 * The local theme grid's presenter (MyThemeFragment): loading the downloaded, downloading and
 * imported themes, opening one, importing and deleting themes, and the one-key update of them.
 */
public interface ThemePresenter extends Presenter {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    void importLocalTheme(String importFileUrl);

    void deleteSelectedThemes(Set<Object> selected);

    void refresh();

    void reloadAll();

    void loadLocalUsingTheme();

    void loadWebUsingTheme();

    void loadAuthorizedThemes();

    void updateAll();

    void resumeAll();

    void pauseAll();
}
