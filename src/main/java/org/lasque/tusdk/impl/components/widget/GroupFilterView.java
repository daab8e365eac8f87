/*
 * Shows a bottom panel that holds the camera-action GroupFilterBar, slides it up and down, and
 * tells the delegate when it closes. Filter taps go through a two-step confirm: when notifyTitle
 * returns false, the first tap starts a timed activation on the item and a second tap while it is
 * activating is passed on as confirmed. While shown, a touch that reaches the panel itself closes
 * it.
 */
package org.lasque.tusdk.impl.components.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.lasque.tusdk.core.TuSdkContext;
import org.lasque.tusdk.core.utils.anim.AccelerateDecelerateInterpolator;
import org.lasque.tusdk.core.view.TuSdkViewHelper;

/**
 * Group filter panel
 */
public class GroupFilterView extends GroupFilterBaseView {
    /**
     * Milliseconds an item waits in its activating state for a confirming second tap.
     */
    public static final long CaptureActivateWaitMillis = 3000L;

    public GroupFilterView(Context context)
    {
        super(context);
    }

    public GroupFilterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GroupFilterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 过程群组触发事件
     */
    public interface GroupFilterViewDelegate
    {
        /**
         * Filter state
         *
         * @param groupFilterView 触发组件
         * @param state           状态 TRUE -> 呼出 FLASE -> 收回
         */
        void onGroupFilterShowStateChanged(GroupFilterView groupFilterView, boolean state);

        /**
         * Filter option selected
         *
         * @param filterItem      Selected filter option
         * @param isActionConfirm Confirm selected action
         */
        boolean onGroupFilterSelected(GroupFilterView groupFilterView, GroupFilterItem filterItem, boolean isActionConfirm);
    }

    private View closeButton;
    private LinearLayout bottomView;
    /**
     * Package-private, unlike the other fields.
     */
    GroupFilterViewDelegate delegate;
    private GroupFilterBar groupFilterBar;

    public GroupFilterViewDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(GroupFilterViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Layout resource id
     */
    public static int getLayoutId()
    {
        return TuSdkContext.getLayoutResId("tusdk_impl_component_widget_group_filter_view");
    }

    /**
     * Bottom menu view
     */
    public LinearLayout getBottomView()
    {
        if (bottomView == null)
        {
            bottomView = this.getViewById("lsq_group_bottom_view");
        }

        return bottomView;
    }

    /**
     * Close button
     */
    public View getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = getViewById("lsq_close_button");

            if (closeButton != null)
            {
                closeButton.setOnClickListener(mOnClickListener);
            }
        }

        return closeButton;
    }

    protected TuSdkViewHelper.OnSafeClickListener mOnClickListener = new TuSdkViewHelper.OnSafeClickListener()
    {
        @Override
        public void onSafeClick(View v)
        {
            if (GroupFilterView.this.equalViewIds(v, getCloseButton()))
            {
                handleCloseAction();
            }
        }
    };

    @Override
    protected boolean onDispatchGroupFilterSelected(GroupFilterBar filterBar, GroupFilterItemView itemView, GroupFilterItem item)
    {
        // Group taps, and filter taps for which notifyTitle returns true, reach the delegate
        // unconfirmed.
        boolean should = true;
        boolean isActionConfirm = false;

        if (item.type == GroupFilterItem.GroupFilterItemType.TypeFilter)
        {
            if (!notifyTitle(itemView, item))
            {
                // A second tap while the item is still activating confirms the selection
                if (!notifyTitle(itemView, item) && itemView.isActivating())
                {
                    // Ends the activation so that a third tap starts a new wait instead of
                    // confirming again.
                    itemView.stopActivating();
                    isActionConfirm = true;
                }
                else
                {
                    // Set the wait time
                    itemView.waitInActivate(CaptureActivateWaitMillis);
                    // The first tap returns true without consulting the delegate.
                    return should;
                }
            }
        }

        if (delegate != null)
        {
            // The delegate's answer becomes the result, so it can block the selection.
            should = delegate.onGroupFilterSelected(this, item, isActionConfirm);
        }

        return should;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        boolean checked = true;
        // While shown, every event is consumed and a finger lift closes the panel; when hidden,
        // the base handling applies.
        if (!isStateHidden())
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                handleCloseAction();
            }
        }
        else
        {
            checked = super.onTouchEvent(event);
        }


        return checked;
    }

    protected void handleCloseAction()
    {
        // Closing from hidden, or without a bottom view, does nothing.
        if (isStateHidden() || getBottomView() == null) return;


        // Marked hidden before the animation so repeated taps during the 220 ms slide are ignored.
        setStateHidden(true);
        // Slides the bottom view down by its own height. At the end it hides that view and the
        // panel, then reports false to the delegate.
        ViewCompat.animate(getBottomView()).translationY(getBottomView().getHeight()).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new ViewPropertyAnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(View view)
            {
                view.setVisibility(View.INVISIBLE);
                GroupFilterView.this.showViewIn(false);

                // Handling Close Events
                if (delegate != null)
                    delegate.onGroupFilterShowStateChanged(GroupFilterView.this, false);
            }
        });
    }

    /**
     * Callout bottom menu
     */
    public void showGroupView()
    {
        // Only opens from the hidden state; the bottom view slides from its closed offset back to
        // 0.
        if (!isStateHidden() || getBottomView() == null) return;

        setStateHidden(false);
        GroupFilterView.this.showViewIn(true);
        GroupFilterView.this.showViewIn(getBottomView(), true);

        // 执行动画
        ViewCompat.animate(getBottomView()).translationY(0).setDuration(220).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(null);
    }

    /**
     * Set whether to display by default
     */
    @Override
    public void setDefaultShowState(boolean defaultShowState)
    {
        // Without a bottom view the panel is hidden for good.
        if (getBottomView() == null)
        {
            showViewIn(false);
            return;
        }

        setStateHidden(!defaultShowState);
        if (defaultShowState){
            ViewCompat.setTranslationY(getBottomView(), 0);
        }else {
            // Places the view at the same offset handleCloseAction leaves it, so showGroupView's
            // slide starts below.
            ViewCompat.setTranslationY(getBottomView(), getBottomView().getHeight());
        }
        showViewIn(defaultShowState);
        showViewIn(getBottomView(), defaultShowState);
    }

    @Override
    public GroupFilterBar getGroupFilterBar()
    {
        if (groupFilterBar == null)
        {
            // Created once through the base class with the camera action and then cached; that
            // action also names the saved-filter key.
            groupFilterBar = getGroupFilterBar(GroupFilterItemView.GroupFilterAction.ActionCamera);
        }

        return groupFilterBar;
    }

    @Override
    public void loadView()
    {
        super.loadView();

        // Looked up eagerly so the close button gets its listener when the view loads.
        this.getBottomView();
        this.getCloseButton();
    }
}
