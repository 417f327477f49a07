/*
 * Shows one row per category with a title, an icon and a grid of its subcategories, padded with
 * blank entries to a multiple of three. The row's left block and the grid both carry the row
 * position as their tag, and the adapter listens to both. A tap becomes
 * openCategoryPage(categoryIndex, subPosition, context) on the AppCategoryPresenter given to
 * setListener. A tap on the left block sends -1 as the sub position, while a grid tap sends the
 * tapped cell's index.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.presenter.AppCategoryPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.view.MyGridView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class CategoryViewHolder {
        public LinearLayout leftLayout;
        public TextView title;
        public MyGridView gridView;
        public ImageView icon;
    }

    private final Context context;

    private final ArrayList<CategoryBean> categories;

    private LayoutInflater inflater;

    /**
     * May stay null, in which case dispatchClick drops clicks.
     */
    private AppCategoryPresenter clickListener;

    public CategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categories = new ArrayList<>();
    }

    private void dispatchClick(int clickIndex, int position) {
        if (clickListener != null) {
            clickListener.openCategoryPage(clickIndex, position, context);
        }
    }

    /**
     * 保证列表按三列对齐，不足3的倍数就补假数据
     */
    private ArrayList<CategoryBean> padToColumns(
            ArrayList<CategoryBean> appCategoryBeanList) {
        // Builds a new list, so the caller's list is not changed. Example: 7 subcategories leave 7
        // % 3 = 1, so 2 empty CategoryBean objects are added for 9 cells; 6 need none.
        ArrayList<CategoryBean> apps = new ArrayList<>();
        if (CommonUtils.isListEmpty(appCategoryBeanList)) {
            return apps;
        }
        apps.addAll(appCategoryBeanList);
        int modOf3 = appCategoryBeanList.size() % 3;
        if (modOf3 != 0) {
            for (int i = 0; i < 3 - modOf3; i++) {
                CategoryBean appCategoryBean = new CategoryBean();
                apps.add(appCategoryBean);
            }
        }
        return apps;
    }

    public CategoryBean getCategory(int position) {
        return categories.get(position);
    }

    public void setListener(AppCategoryPresenter listener) {
        this.clickListener = listener;
    }

    /**
     * Replaces the contents of the final list rather than the reference, then notifies the list
     * view.
     */
    public void setCategories(ArrayList<CategoryBean> categorys) {
        categories.clear();
        categories.addAll(categorys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.app_or_game_listview_item, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.leftLayout = (LinearLayout) view
                    .findViewById(R.id.list_item_left_ll);
            viewHolder.title = (TextView) view.findViewById(R.id.list_item_tv);
            viewHolder.gridView = (MyGridView) view
                    .findViewById(R.id.list_item_gv);
            viewHolder.icon = (ImageView) view.findViewById(R.id.list_item_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }
        CategoryBean category = categories.get(position);
        viewHolder.leftLayout.setTag(position);
        viewHolder.leftLayout.setOnClickListener(this);
        viewHolder.title.setText(category.getName());
        // A fresh subcategory adapter is made on every bind, so a recycled grid never keeps
        // another category's cells.
        CategoryListAdapter subCategoryAdapter = new CategoryListAdapter(
                context);
        subCategoryAdapter.setCategories(padToColumns(category.getSubCategories()));
        // onItemClick reads this row position back to know which category the tapped cell belongs
        // to.
        viewHolder.gridView.setTag(position);
        viewHolder.gridView.setAdapter(subCategoryAdapter);
        viewHolder.gridView.setOnItemClickListener(this);

        ImageLoaderManager.getInstance().displayImage(
                category.getIconUrl(),
                viewHolder.icon,
                CommonUtils
                        .createImageOptions(R.drawable.ns_default_icon_216px));

        return view;
    }

    @Override
    public void onClick(View argView) {
        Object tag = argView.getTag();
        if (tag == null) {
            return;
        }
        // A tap on the left block opens the category itself, marked by -1 as the sub position.
        dispatchClick((Integer) tag, -1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        Object categoryIndex = adapterView.getTag();
        if (categoryIndex == null) {
            return;
        }
        // position also counts padded blank cells, so it can point past the real subcategories.
        dispatchClick((Integer) categoryIndex, position);
    }

}
