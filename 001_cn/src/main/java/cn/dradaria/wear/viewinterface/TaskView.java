/*
 * BaseListView over AppListSource plus a count and a task result.
 */
package cn.dradaria.wear.viewinterface;

public interface TaskView extends BaseListView<cn.dradaria.wear.adapter.AppListSource> {
    void showCount(int size);

    void showTaskResult(boolean success, Object data);
}
