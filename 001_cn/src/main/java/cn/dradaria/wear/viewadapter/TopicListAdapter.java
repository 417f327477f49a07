/*
 * Shows topic banners: each row holds an image loaded from the topic's URL and the topic's
 * description. Rows store a TopicViewHolder as their tag, so the three child views are looked up
 * only when a row is first inflated.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.view.RoundAngleImageView;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter{
	/**
	 * The list is final, so setTopics replaces its contents rather than the reference.
	 */
	private final ArrayList<TopicModel> topics; 
    private LayoutInflater inflater;  
    class TopicViewHolder{
    	public RoundAngleImageView image;
    	public TextView description;
    	public View divider;
    }

	public TopicListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		topics = new ArrayList<TopicModel>();
	}

	public void setTopics(ArrayList<TopicModel> data) {
		// The data is copied into the adapter's own list, so later changes to the caller's list do
		// not reach the adapter until setTopics is called again.
		topics.clear();
		topics.addAll(data);
		notifyDataSetChanged();
	}

	public int getCount() {
		return topics.size();
	}

	public Object getItem(int position) {
		return topics.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder vHolder = null;
		if (convertView == null) {
			// A null parent means the root's layout params in this layout are ignored.
			convertView = inflater.inflate(R.layout.topic_listview_item, null);
			vHolder = new TopicViewHolder();
			vHolder.image = (RoundAngleImageView) convertView.findViewById(R.id.big_img);
			vHolder.description = (TextView) convertView.findViewById(R.id.tv_des);
			vHolder.divider = (View) convertView.findViewById(R.id.line_view_id);
			convertView.setTag(vHolder);
		}else  
        {  
            vHolder = (TopicViewHolder) convertView.getTag();  
        }
		// The first row's divider uses GONE, so it takes no space at all.
		if(position==0){
			vHolder.divider.setVisibility(View.GONE);
		}else{
			vHolder.divider.setVisibility(View.VISIBLE);
		}
		// Both flags are set on every bind, so recycled rows always get the same corner setup.
		vHolder.image.setmDrawTopLeft(true);
		vHolder.image.setmDrawTopRight(true);
		TopicBean bean = topics.get(position).getTopic();
		String imageUrl = bean.getImageUrl();
		ImageLoaderManager.getInstance().displayImage(imageUrl, vHolder.image);
        vHolder.description.setText(bean.getDescription());
		return convertView;
	}

}
