/*
 * Composite view that pairs a feedback picture with a delete icon. The constructors inflate
 * delete_view into this layout and look up both images. getFeedbackPic exposes the picture for
 * callers to fill, and setDeleteListener passes a click handler straight to the delete icon.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.wear.R;

public class DeleteImageView extends RelativeLayout {
    private ImageView feedbackPic;
    private ImageView deletePic;

    public ImageView getFeedbackPic() {
        return feedbackPic;
    }


    public DeleteImageView(Context context) {
        this(context, null);
    }

    public DeleteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so every construction path inflates the
     * layout and sets both image fields.
     */
    public DeleteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.delete_view, this);
        feedbackPic = (ImageView) rootView.findViewById(R.id.iv_feedback_pic);
        deletePic = (ImageView) rootView.findViewById(R.id.iv_feedback_deletepic);
    }

    public void setDeleteListener(OnClickListener listener) {
        deletePic.setOnClickListener(listener);
    }

}
