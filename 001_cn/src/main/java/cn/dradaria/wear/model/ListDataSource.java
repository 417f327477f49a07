/*
 * Contract for a page-numbered list source that refreshes or appends pages and notifies
 * java.util.Observer instances.
 */
package cn.dradaria.wear.model;

import java.util.List;
import java.util.Observer;

public interface ListDataSource<D> {
    void loadRefresh(int pageNumber);
    void loadData(int pageNumber);
    List<D> getList();
    boolean noData();
    boolean noMoreData();

    void addObserver(Observer observer);

    void deleteObserver(Observer observer);
}
