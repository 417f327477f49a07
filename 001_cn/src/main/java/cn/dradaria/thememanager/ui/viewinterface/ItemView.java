package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.SubjectModel;

/**
 * Load states plus item callbacks typed to SubjectModel.
 */
public interface ItemView extends ContentView, ItemCallbackView<SubjectModel> {
}
