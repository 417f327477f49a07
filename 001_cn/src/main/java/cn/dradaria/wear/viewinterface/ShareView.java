/*
 * Share callbacks: SearchListModel info, a short and full link, an image result, and loading,
 * empty and error states.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.SearchListModel;

public interface ShareView {

    void showShareInfo(SearchListModel model);

    void showShareLink(String shortUrl, String url);

    void showShareEmpty();

    void showShareError(String message);

    void showShareResult(String imageUrl, boolean success);

    void showShareLoading();

}
