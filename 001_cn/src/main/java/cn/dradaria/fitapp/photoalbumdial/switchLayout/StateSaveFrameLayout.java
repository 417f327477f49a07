/*
 * A FrameLayout that holds up to four child views (guide, preview, multi grid and splice), each
 * inflated from a layout id, and shows at most one at a time by state number: 1 shows none, and 2
 * to 5 each show their own view. Ids come from XML attributes or setLayoutId; any id still -1 is
 * filled from DefaultLayoutIds. onFinishInflate creates all four views once and switches to state
 * 1. The ids and the current state survive a save and restore through SavedViewState. onMeasure
 * can also resize the width to a fifth of the height.
 */
package cn.dradaria.fitapp.photoalbumdial.switchLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.PreferenceUtils;

public class StateSaveFrameLayout extends FrameLayout {

    /**
     * -1 means no id is assigned yet; createStateView replaces -1 with the DefaultLayoutIds value
     * and keeps that value in the field.
     */
    private int multGridLayoutId = -1;
    private int spliceLayoutId = -1;
    private int previewLayoutId = -1;
    private int guideLayoutId = -1;

    /**
     * Each stays null until createStateView inflates it. switchState throws for states 2 to 5
     * while the matching view is null.
     */
    private View multGridView;
    private View spliceView;
    private View previewView;
    private View guideView;

    /**
     * Holds the last value given to switchState, unchecked, so unknown numbers are kept and
     * reported as they are.
     */
    private int currentState;

    /**
     * Makes onFinishInflate build the views only once.
     */
    private boolean initialized = false;

    public StateSaveFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public StateSaveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Hides every child, not only the four state views, so any child declared directly in XML is
     * hidden as well.
     */
    private void hideAllChildren() {
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View v = getChildAt(i);
            v.setVisibility(GONE);
        }
    }

    /**
     * 读取layout中预设的布局资源id
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Only attributes that carry a value show up in the index loop. Absent ones leave their
        // field at -1, for createStateView to fill later.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.StateSaveFrameLayout);
        if (arr == null) {
            return;
        }

        int count = arr.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = arr.getIndex(i);
            if (attr == R.styleable.StateSaveFrameLayout_guide_layout) {
                guideLayoutId = arr.getResourceId(attr, DefaultLayoutIds.getInstance().getGuideLayoutId());
            } else if (attr == R.styleable.StateSaveFrameLayout_preview_layout) {
                previewLayoutId = arr.getResourceId(attr, DefaultLayoutIds.getInstance().getPreviewLayoutId());
            } else if (attr == R.styleable.StateSaveFrameLayout_multGrid_layout) {
                multGridLayoutId = arr.getResourceId(attr, DefaultLayoutIds.getInstance().getMultGridLayoutId());
            } else if (attr == R.styleable.StateSaveFrameLayout_splice_layout) {
                spliceLayoutId = arr.getResourceId(attr, DefaultLayoutIds.getInstance().getSpliceLayoutId());
            }
        }

        // A TypedArray must be recycled after use; no reads may follow this line.
        arr.recycle();
    }

    private View inflateLayout(int layoutId) {
        // attachToRoot is false, so the inflated view gets this layout's params but is not yet a
        // child; createStateView adds it with addView.
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    /**
     * 切换当前显示的界面状态
     * @param state
     *            1 默认, 2 多宫格, 3 拼接, 4 预览, 5 引导
     */
    public void switchState(int state) {
        // Hiding everything first keeps at most one state view visible. State 1 or any unknown
        // value leaves all children hidden. For example, switchState(3) with spliceView null hides
        // all children, then throws before currentState changes.
        hideAllChildren();
        switch (state) {
            case 4: // preview
                if (previewView == null) {
                    throw new IllegalArgumentException("You can't switch to Preview State with no layout resource id assigned.");
                }
                previewView.setVisibility(VISIBLE);

                break;
            case 5: // guide
                if (guideView == null) {
                    throw new IllegalArgumentException("You can't switch to Guide State with no layout resource id assigned.");
                }
                guideView.setVisibility(VISIBLE);
                break;
            case 2: // multi grid
                if (multGridView == null) {
                    throw new IllegalArgumentException("You can't switch to MultGrid State with no layout resource id assigned.");
                }
                multGridView.setVisibility(VISIBLE);
                break;
            case 3: // splice
                if (spliceView == null) {
                    throw new IllegalArgumentException("You can't switch to Splice State with no layout resource id assigned.");
                }
                spliceView.setVisibility(VISIBLE);
                break;
            case 1: // default
                break;
            default:
                break;
        }

        currentState = state;
    }

    /**
     * 赋值元素的布局资源id
     */
    public void setLayoutId(int state, int layoutId) {
        // An unchanged id returns early, so nothing is reinflated and the state is not switched.
        // Otherwise the view is rebuilt and shown at once, so setting an id also makes that state
        // current. For 1 or an unknown state no id is stored, and the closing switchState only
        // hides all children.
        switch (state) {
            case 4: // preview
            	if(previewLayoutId == layoutId) {
            		return;
            	}
                previewLayoutId = layoutId;
                break;
            case 2: // multi grid
            	if(multGridLayoutId == layoutId) {
            		return;
            	}
                multGridLayoutId = layoutId;
                break;
            case 3: // splice
            	if(spliceLayoutId == layoutId) {
            		return;
            	}
                spliceLayoutId = layoutId;
                break;
            case 5: // guide
            	if(guideLayoutId == layoutId) {
            		return;
            	}
                guideLayoutId = layoutId;
                break;
            default:
                break;
        }

        createStateView(state);
        switchState(state);
    }

    /**
     * 根据当前布局id创建真实在根layout中显示的子元素
     * @param state
     *          1 默认, 2 多宫格, 3 拼接, 4 预览, 5 引导
     */
    public void createStateView(int state) {
        // Removes the old view only if it is attached, then inflates from the id or the
        // DefaultLayoutIds fallback and adds it. A freshly inflated view is visible, so callers
        // must run switchState afterwards to keep a single view showing. If both ids are -1, the
        // view ends up null.
        switch (state) {
            case 1: // default
                break;
            case 5: // guide
            	if(guideView != null && guideView.getParent() != null) {
            		removeView(guideView);
            		guideView = null;
            	}
                if (guideLayoutId == -1) {
                    guideLayoutId = DefaultLayoutIds.getInstance().getGuideLayoutId();
                }
                if (guideLayoutId != -1) {
                    guideView = inflateLayout(guideLayoutId);
                    addView(guideView);
                }
                break;
            case 2: // multi grid
            	if(multGridView != null && multGridView.getParent() != null) {
            		removeView(multGridView);
            		multGridView = null;
            	}
                if (multGridLayoutId == -1) {
                    multGridLayoutId = DefaultLayoutIds.getInstance().getMultGridLayoutId();
                }
                if (multGridLayoutId != -1) {
                    multGridView = inflateLayout(multGridLayoutId);
                    addView(multGridView);
                }
                break;
            case 4: // preview
            	if(previewView != null && previewView.getParent() != null) {
            		removeView(previewView);
            		previewView = null;
            	}
                if (previewLayoutId == -1) {
                    previewLayoutId = DefaultLayoutIds.getInstance().getPreviewLayoutId();
                }
                if (previewLayoutId != -1) {
                    previewView = inflateLayout(previewLayoutId);
                    addView(previewView);
                }
                break;
            case 3: // splice
            	if(spliceView != null && spliceView.getParent() != null) {
            		removeView(spliceView);
            		spliceView = null;
            	}
                if (spliceLayoutId == -1) {
                    spliceLayoutId = DefaultLayoutIds.getInstance().getSpliceLayoutId();
                }
                if (spliceLayoutId != -1) {
                    spliceView = inflateLayout(spliceLayoutId);
                    addView(spliceView);
                }
                break;
            default:
                break;
        }

    }

    /**
     * @return 当前界面状态
     */
    public int getCurrentState() {
        return currentState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!initialized) {
            // Order sets child order: guide first, splice last. Each newly added view is visible,
            // so switchState(1) then hides them all.
            createStateView(5);
            createStateView(4);
            createStateView(2);
            createStateView(3);
            switchState(1);

            initialized = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The cast requires the parent to supply LinearLayout.LayoutParams; any other type throws
    	// ClassCastException here.
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
    	// Runs only after a first layout, when height is non-zero, and only once is_first_run is
    	// stored as false (its default is true). For example, height 1000 gives width 200.
    	// setLayoutParams then requests another layout.
    	if(getHeight() != 0 && !PreferenceUtils.getBoolean("is_first_run", true)) {
    		Log.d("StateSaveFrameLayout", "onMeasure " + getHeight());
    		layoutParams.width = getHeight() / 5;
    		setLayoutParams(layoutParams);
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State saved by some other class goes straight to the superclass.
        if (!(state instanceof SavedViewState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedViewState savedViewState = (SavedViewState) state;
        super.onRestoreInstanceState(savedViewState);

        // Only the ids are restored; views inflated earlier stay as they are until createStateView
        // runs again.
        multGridLayoutId = savedViewState.multGridLayoutId;
        spliceLayoutId = savedViewState.spliceLayoutId;
        previewLayoutId = savedViewState.previewLayoutId;
        guideLayoutId = savedViewState.guideLayoutId;

        // Throws if the saved state is 2 to 5 and its view was never created.
        switchState(savedViewState.currentState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Stores ids and state beside the superclass state; views are not saved.
        SavedViewState savedState = new SavedViewState(super.onSaveInstanceState());

        savedState.multGridLayoutId = multGridLayoutId;
        savedState.spliceLayoutId = spliceLayoutId;
        savedState.previewLayoutId = previewLayoutId;
        savedState.guideLayoutId = guideLayoutId;
        savedState.currentState = currentState;

        return savedState;
    }

    /**
     * The constructor must read fields in the same order that writeToParcel writes them: multGrid,
     * splice, preview, guide, then state.
     */
    static class SavedViewState extends BaseSavedState {
        int multGridLayoutId;
        int spliceLayoutId;
        int previewLayoutId;
        int guideLayoutId;
        int currentState;

        SavedViewState(Parcelable superState) {
            super(superState);
        }

        private SavedViewState(Parcel in) {
            super(in);
            multGridLayoutId = in.readInt();
            spliceLayoutId = in.readInt();
            previewLayoutId = in.readInt();
            guideLayoutId = in.readInt();
            currentState = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(multGridLayoutId);
            out.writeInt(spliceLayoutId);
            out.writeInt(previewLayoutId);
            out.writeInt(guideLayoutId);
            out.writeInt(currentState);
        }

        /**
         * Parcelable requires this static CREATOR so the framework can rebuild the state from a
         * Parcel.
         */
        public static final Parcelable.Creator<SavedViewState> CREATOR = new Parcelable.Creator<SavedViewState>() {

            @Override
            public SavedViewState createFromParcel(Parcel source) {
                return new SavedViewState(source);
            }

            @Override
            public SavedViewState[] newArray(int size) {
                return new SavedViewState[size];
            }

        };
    }

}
