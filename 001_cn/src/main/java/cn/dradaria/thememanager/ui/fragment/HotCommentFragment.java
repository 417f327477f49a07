/*
 * Shows a short list of comments for one commentable resource, with links to write a comment or
 * open the full list. newInstance stores the resource as a serialized argument. onCreate reads it
 * back and creates and registers the presenter, and onDestroy unregisters it. The view is built
 * lazily by LazyViewLoader with this fragment as provider: createContent binds the views and
 * starts presenter.loadComments. The presenter then drives the screen through the HotCommentView
 * callbacks, each switching which of the list, the more link, the error view and the no-comment
 * text is shown.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.presenter.HotCommentPresenter;
import cn.dradaria.thememanager.ui.adapter.CommentAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.view.ListViewLinearLayout;
import cn.dradaria.thememanager.ui.viewinterface.HotCommentView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

public class HotCommentFragment extends BaseFragment<HotCommentPresenter> implements
        View.OnClickListener, LazyViewLoader.ViewProvider,
        EmptyErrorView.RefreshListener, HotCommentView  {
    
    public TextView titleView;
    private TextView goToCommentView;
    private ListViewLinearLayout commentList;
    private TextView moreCommentView;
    private TextView noCommentView;
    private EmptyErrorView errorView;

    /**
     * Null until onCreate reads the arguments, and stays null if there were none. setCanComment
     * does nothing in that case.
     */
    private CommentableResource commentParams;
    
    private CommentAdapter commentAdapter;
    
    public HotCommentFragment() {
    }
    
    /**
     * params must not be null, because its toString is called for the log before it is stored.
     */
    public static HotCommentFragment newInstance(CommentableResource params) {
        HotCommentFragment fragment = new HotCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("commentParams", params);
        ThemeLog.debug("HotCommentFragment", "CommentIntentData: " + params.toString());
        fragment.setArguments(args);
        return fragment;
    }
    
    public void setCanComment(int canComment) {
        if (commentParams != null) {
            commentParams.setCanComment(canComment);
        }
    }

    /**
     * Runs after onCreate in the fragment lifecycle, so presenter already exists when loadComments
     * is called at the end.
     */
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hot_comment,
                container, false);
        titleView = (TextView) v.findViewById(R.id.tv_comment);
        goToCommentView = (TextView) v.findViewById(R.id.tv_go_to_comment);
        commentList = (ListViewLinearLayout) v.findViewById(R.id.lv_comment);
        moreCommentView = (TextView) v.findViewById(R.id.tv_more_comment);
        noCommentView = (TextView) v.findViewById(R.id.tv_nocomment);
        errorView = (EmptyErrorView) v.findViewById(R.id.error_view);
        goToCommentView.setOnClickListener(this);
        moreCommentView.setOnClickListener(this);
        // The error view's retry uses its own listener, which reloads the same way as this
        // fragment's onRefresh.
        errorView.setRefreshListener(new EmptyErrorView.RefreshListener() {
            
            @Override
            public void onRefresh() {
                presenter.loadComments();
            }
        });
        
        presenter.loadComments();
        return v;
    }

    @Override
    public void showNoData() {
        commentList.setVisibility(View.GONE);
        moreCommentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        noCommentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        commentList.setVisibility(View.GONE);
        moreCommentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setState(2);
        errorView.setNoErrorImg(true);
    }

    @Override
    public void showLoading() {
        commentList.setVisibility(View.GONE);
        moreCommentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
        // Shows the list and the more link together, whether or not the list has items.
        commentList.setVisibility(View.VISIBLE);
        moreCommentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.tv_go_to_comment:
            // Both links pass the current resource parameters to CommonUtil, including a null
            // value when no arguments were given.
            CommonUtil.checkAndAddComment(getActivity(), commentParams);
            break;
        case R.id.tv_more_comment:
            CommonUtil.startCommentList(getActivity(), commentParams);
            break;
        default:
            break;
        }
    }

    @Override
    public void setItems(List<Comment> commentsList) {
        if (commentsList.get(0).isWonderful()) {
            titleView.setText(R.string.top_reviews);
        } else {
            titleView.setText(R.string.user_reviews);
        }
        commentAdapter = new CommentAdapter(getActivity(), commentsList, commentParams.getResItemId());
        commentList.setAdapter(commentAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            commentParams = (CommentableResource) args.getSerializable("commentParams");
        }
        // Built with whatever commentParams holds at this point, so it must come after the
        // arguments are read.
        presenter = new HotCommentPresenter(this, commentParams);
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Passes this fragment as the ViewProvider, whose createContent supplies the real layout.
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        presenter.unregister();
    }

    @Override
    public void onRefresh() {
        presenter.loadComments();
    }

}
