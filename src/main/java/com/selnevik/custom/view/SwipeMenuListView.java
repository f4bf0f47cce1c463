/*
 * Lets each ListView row slide left to uncover a menu of image cells. setAdapter wraps the
 * caller's adapter in SwipeMenuAdapter, whose getView puts every row in a SwipeMenuLayout, builds
 * its menu from the creator and records the position. dispatchTouchEvent tracks one gesture at a
 * time. On ACTION_MOVE it decides whether the touch is a horizontal swipe and shifts the touched
 * row's offset, and on release it snaps the row open or shut. mOpenView is the single open row; a
 * touch elsewhere closes it, and the rest of that gesture is consumed.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows can be swiped left to uncover a menu built by the SwipeMenuCreator. A tap
 * on a menu item reports the row position and the item index (the order of addMenuItem) to the
 * OnMenuItemClickListener and closes the row again.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);

        /** A finger lifted from a row without a swipe. */
        void onCheckUp(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private boolean mCanSwipe = true;

    /**
     * Distance a finger must move sideways before a row swipe starts.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Adapter position under the ACTION_DOWN point, or INVALID_POSITION when the touch hit no row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * Touched row; null when the touch lands outside a row or on a child that is not wrapped.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * The one row whose menu is fully open, or null.
     */
    private SwipeMenuLayout mOpenView;
    /**
     * Row offset at ACTION_DOWN, so a drag continues from a menu that is already open.
     */
    private int mStartOffset;
    private boolean mSwiping;
    /**
     * Set when ACTION_DOWN only closed an open menu; the rest of that gesture is swallowed.
     */
    private boolean mIgnoreGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        // Passes the system list style so the view is styled as a plain ListView.
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are dropped, so no open row is kept.
        mOpenView = null;
        // getAdapter therefore returns the wrapper; the caller's adapter is reached through
        // getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /**
     * While false, rows cannot be swiped (used in the album edit mode).
     */
    public void setCanSwipe(boolean canSwipe) {
        mCanSwipe = canSwipe;
        // Disabling also shuts the open row at once.
        if (!canSwipe && mOpenView != null) {
            mOpenView.setOffset(0);
            mOpenView = null;
        }
    }

    /**
     * Opens the menu of the row at the given adapter position, if that row is on screen.
     */
    public void smoothOpenMenu(int position) {
        // Position minus the first visible position gives the child index. Rows off screen give no
        // SwipeMenuLayout, and nothing happens.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            SwipeMenuLayout layout = (SwipeMenuLayout) child;
            if (mOpenView != null && mOpenView != layout) {
                mOpenView.setOffset(0);
            }
            layout.setOffset(layout.getMenuWidth());
            mOpenView = layout;
        }
    }

    /**
     * Header and footer children are not SwipeMenuLayouts, so they give null.
     */
    private SwipeMenuLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mIgnoreGesture = false;
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mTouchView = rowAt(mTouchPosition);
                if (mOpenView != null) {
                    // The open menu covers the rightmost offset pixels of the row. With width 720
                    // and offset 200, a touch counts as on the menu from x 520 onward.
                    boolean onOpenMenu = mOpenView == mTouchView
                            && mDownX >= mTouchView.getWidth() - mTouchView.getOffset();
                    if (!onOpenMenu) {
                        // A touch anywhere but on the open menu only closes it.
                        mOpenView.setOffset(0);
                        mOpenView = null;
                        // Returning true without calling super keeps the list from seeing the
                        // down, so no row click or scroll follows.
                        mIgnoreGesture = true;
                        return true;
                    }
                }
                mStartOffset = mTouchView != null ? mTouchView.getOffset() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIgnoreGesture) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // A swipe starts once the finger has moved more than the slop and more sideways
                // than vertically. It also needs swiping enabled and a touched row that has a
                // menu.
                if (!mSwiping && mCanSwipe && mTouchView != null && mTouchView.getMenuWidth() > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                    // A copy of the event turned into ACTION_CANCEL makes the list drop its
                    // pressed state and click tracking, since the moves now drive the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Moving left makes dx negative and the offset grow: start 0 and dx -150 give
                    // offset 150, which setOffset clamps to 0 up to the menu width.
                    mTouchView.setOffset((int) (mStartOffset - dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIgnoreGesture) {
                    mIgnoreGesture = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps open past half the menu width: with a 300-pixel menu, an offset of 160
                    // opens and 150 closes.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.setOffset(mTouchView.getMenuWidth());
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.setOffset(0);
                        mOpenView = null;
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                // A plain release that was not a swipe reports onCheckUp, but a cancel does not.
                // The event still reaches the list so item clicks work.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnSwipeListener != null
                        && mTouchPosition != INVALID_POSITION) {
                    mOnSwipeListener.onCheckUp(mTouchPosition);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The position comes from the layout's last getView, so it matches the row on screen. The row
     * closes after the listener runs.
     */
    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        layout.setOffset(0);
        if (mOpenView == layout) {
            mOpenView = null;
        }
    }

    /**
     * A row: the adapter's view with the menu to its right, shifted left by the offset.
     */
    class SwipeMenuLayout extends FrameLayout {

        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private int mOffset;

        SwipeMenuLayout(Context context) {
            super(context);
        }

        View getContent() {
            return mContent;
        }

        void setContent(View content) {
            // The adapter handed back the same view, which is already attached.
            if (mContent == content) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Keeps a fixed height from the row's own params; any other height becomes
            // WRAP_CONTENT.
            int height = lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT;
            // A reused view may still have a parent; the framework refuses to add a view that has
            // one.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            // Index 0 puts the content under the menu in drawing order.
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        void buildMenu(SwipeMenuCreator creator) {
            // A recycled layout keeps the menu from its first build. A null creator leaves the row
            // without a menu, so its menu width is 0 and it cannot be swiped.
            if (mMenu != null || creator == null) {
                return;
            }
            mMenu = new SwipeMenu(getContext());
            creator.create(mMenu);
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = mMenu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView cell = new ImageView(getContext());
                cell.setScaleType(ImageView.ScaleType.CENTER);
                if (item.getBackground() != null) {
                    cell.setBackground(item.getBackground());
                }
                if (item.getIcon() != 0) {
                    cell.setImageResource(item.getIcon());
                }
                // index is the item's order in the menu, which the click listener receives.
                final int index = i;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(SwipeMenuLayout.this, index);
                    }
                });
                mMenuView.addView(cell, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView, new LayoutParams(getMenuWidth(), LayoutParams.MATCH_PARENT, Gravity.TOP));
        }

        SwipeMenu getMenu() {
            return mMenu;
        }

        /**
         * Recomputed on every call from the item widths; 0 when no menu was built.
         */
        int getMenuWidth() {
            if (mMenu == null) {
                return 0;
            }
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        int getOffset() {
            return mOffset;
        }

        void setOffset(int offset) {
            // Clamped to the range 0 to menu width: with a 300 menu, -40 gives 0 and 420 gives
            // 300. Layout only reruns when the value changes.
            int clamped = Math.max(0, Math.min(getMenuWidth(), offset));
            if (clamped != mOffset) {
                mOffset = clamped;
                requestLayout();
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the parent spec. Height follows the content, using its fixed height
            // when it has one, and the menu is measured exactly to that height and the summed item
            // width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (mContent != null) {
                // The content always carries the FrameLayout params given in setContent.
                LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
                int hSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : heightMeasureSpec;
                mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), hSpec);
                height = mContent.getMeasuredHeight();
            }
            if (mMenuView != null) {
                mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (mContent != null) {
                // Both children shift left by mOffset: with width 720 and offset 200, the content
                // spans -200 to 520 and the menu 520 to 720.
                mContent.layout(-mOffset, 0, width - mOffset, height);
            }
            if (mMenuView != null) {
                mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
            }
        }
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout. The row's tag is copied onto
     * the wrapper so callers reading getChildAt(i).getTag() still find their view holder.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            View convertContent = null;
            // A recycled wrapper is closed before reuse, and its inner view goes back to the
            // caller's adapter as convertView.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                convertContent = layout.getContent();
                layout.setOffset(0);
                // The open row is being reused for another position, so it is no longer the open
                // one.
                if (mOpenView == layout) {
                    mOpenView = null;
                }
            } else {
                layout = new SwipeMenuLayout(getContext());
            }
            View content = mAdapter.getView(position, convertContent, parent);
            layout.setContent(content);
            layout.buildMenu(mMenuCreator);
            layout.setPosition(position);
            // The tag is read after the caller's getView, so it is the holder that call just set.
            layout.setTag(content.getTag());
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the caller's adapter, so its notifyDataSetChanged refreshes this
            // list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged. Every row is wrapped, so a recycled wrapper comes
            // from the same type and its inner view matches what the caller's adapter expects.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
