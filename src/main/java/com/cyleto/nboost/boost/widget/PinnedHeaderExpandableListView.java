/*
 * Draws a pinned group header over an ExpandableListView and routes clicks to a
 * PinnedHeaderAdapter. After each list draw, dispatchDraw asks the adapter for the header state of
 * the top row, lets it fill the header view, then measures, lays out and draws that view on top.
 * It records whether the header was drawn and for which group, and dispatchTouchEvent uses that
 * record to take touches in the header area. setAdapter casts its argument, so the adapter must
 * implement PinnedHeaderAdapter.
 */
package com.cyleto.nboost.boost.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the first visible group's header pinned at the top and hands
 * group and child clicks to its PinnedHeaderAdapter.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    /**
     * The same object as the list's adapter, held as PinnedHeaderAdapter; null until setAdapter.
     */
    private PinnedHeaderAdapter adapter;
    private View headerView;
    /**
     * Reset and set on each dispatchDraw and read by dispatchTouchEvent, so touch handling follows
     * the last drawn frame.
     */
    private boolean headerVisible;
    private int headerGroup;
    /**
     * When false, group taps are consumed: the adapter is not told and the group neither expands
     * nor collapses.
     */
    private boolean groupClickEnable = true;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGroupClickListener(this);
        setOnChildClickListener(this);
    }

    public void setSelectionHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    public void setGroupClickEnable(boolean enable) {
        groupClickEnable = enable;
    }

    @Override
    public void setAdapter(ExpandableListAdapter listAdapter) {
        super.setAdapter(listAdapter);
        adapter = (PinnedHeaderAdapter) listAdapter;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (!groupClickEnable) {
            return true;
        }
        // Passes 0 when the group is expanded, so the tap will collapse it, and 1 when it is
        // collapsed; returning false lets the list toggle it.
        adapter.onGroupClick(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        adapter.onChildClick(groupPosition, childPosition);
        return true;
    }

    /**
     * State 0 hides the header, 1 pins it at the top and 2 lets the first visible row push it up.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        headerVisible = false;
        if (headerView == null || adapter == null || getChildCount() == 0) {
            return;
        }
        // Packed position of the top visible row; its child part is -1 when the row is a group
        // row.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        headerGroup = getPackedPositionGroup(packed);
        int state = adapter.getPinnedHeaderState(headerGroup, getPackedPositionChild(packed));
        if (state == 0) {
            return;
        }
        adapter.configurePinnedHeader(headerView, headerGroup);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Width is forced to the list width; the height is an explicit positive layout height if
        // one is set, otherwise the header's own natural height.
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        int top = 0;
        int bottom = getChildAt(0).getBottom();
        // In state 2 the header moves up with the row below it: if that row ends at 30 and the
        // header is 50 tall, top becomes -20 and 30 px stay visible.
        if (state == 2 && bottom < height) {
            top = bottom - height;
        }
        headerView.layout(0, top, getWidth(), top + height);
        headerVisible = true;
        drawChild(canvas, headerView, getDrawingTime());
    }

    /**
     * Touches on the pinned header stay off the rows under it; a tap goes to onHeaderClick.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Uses the header's current bottom, which is smaller while the header is being pushed up.
        if (headerVisible && ev.getY() < headerView.getBottom()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                adapter.onHeaderClick(headerView, headerGroup);
            }
            // All events in the header area are consumed, including DOWN and MOVE, so the rows
            // under it neither scroll nor click from there.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * This class calls configurePinnedHeader, getPinnedHeaderState, onGroupClick, onChildClick and
     * onHeaderClick; the other methods are not called here.
     */
    public interface PinnedHeaderAdapter {
        void configurePinnedHeader(View header, int groupPosition);

        int getPinnedHeaderState(int groupPosition, int childPosition);

        int getHeaderState(int groupPosition);

        void setGroupState(int groupPosition, int state);

        void onChildClick(int groupPosition, int childPosition);

        void onGroupClick(int groupPosition, int state);

        void onGroupCollapsed(int groupPosition);

        void onHeaderClick(View header, int groupPosition);
    }
}
