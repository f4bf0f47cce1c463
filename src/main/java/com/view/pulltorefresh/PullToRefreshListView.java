package com.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh around a ListView: pull down at the first row, or up at the last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    /** The pull-down indicator is the list's header row: the first data row is position 1. */
    @Override
    protected void addHeaderLayout(ListView list, TextView header) {
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(header, null, false);
    }

    /** The header row at no height may be laid out above the top; the first data row at the top is the start too. */
    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        return isFirstItemVisible(list)
                || list.getFirstVisiblePosition() == 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }
}
