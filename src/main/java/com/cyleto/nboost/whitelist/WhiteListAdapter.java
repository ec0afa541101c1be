package com.cyleto.nboost.whitelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.boost.widget.PinnedHeaderExpandableListView;
import com.stranger.twoboost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the two-group ignore list. Group 0 reads ignoredApps and group 1 reads
 * installedApps.
 */
public class WhiteListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
    private ChangeListener changeListener;
    private final Context context;
    private ArrayList<WhiteListActivity.GroupInfo> groups;
    private List<WhiteListApp> ignoredApps;
    private List<WhiteListApp> installedApps;
    private PinnedHeaderExpandableListView listView;
    private SparseIntArray checkStates = new SparseIntArray();

    public WhiteListAdapter(Context context, ArrayList<WhiteListActivity.GroupInfo> groups, PinnedHeaderExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
    }

    /**
     * Returns null for an empty list or for a group other than 0 and 1. Only emptiness is checked,
     * not whether j is in range.
     */
    private WhiteListApp getAppAt(int i, int j) {
        WhiteListApp app = null;
        if (i == 0) {
            if (this.ignoredApps.size() != 0) {
                app = this.ignoredApps.get(j);
            }
        } else if ((i == 1) && (this.installedApps.size() != 0)) {
            app = this.installedApps.get(j);
        }
        return app;
    }

    /**
     * Binds the pinned header the same way as a group row. The count is the list's current size,
     * for example "3" for three ignored apps.
     */
    public void configurePinnedHeader(View view, int paramInt) {
        TextView titleView = (TextView) view.findViewById(R.id.apkfile_tv_title);
        ImageView iconView = (ImageView) view.findViewById(R.id.apkfile_iv_image);
        TextView countView = (TextView) view.findViewById(R.id.count);
        WhiteListActivity.GroupInfo groupInfo = this.groups.get(paramInt);
        titleView.setText(groupInfo.title);
        countView.setText("" + getChildrenCount(paramInt));
        iconView.setImageResource(groupInfo.iconRes);
    }

    public Object getChild(int i, int j) {
        if ((i == 0) && (this.ignoredApps.size() != 0)) {
            return this.ignoredApps.get(j);
        }
        if ((i == 1) && (this.installedApps.size() != 0)) {
            return this.installedApps.get(j);
        }
        return null;
    }

    /**
     * Ids are positions, so they change whenever items move. hasStableIds returns false to match.
     */
    public long getChildId(int i, int j) {
        return j;
    }

    public View getChildView(int i, int j, boolean paramBoolean, View convertView, ViewGroup paramViewGroup) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ignore_child_list_item, paramViewGroup, false);
            holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            holder.sizeView = ((TextView) convertView.findViewById(R.id.size));
            holder.button = ((Button) convertView.findViewById(R.id.checkview));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        WhiteListApp app = getAppAt(i, j);
        holder.nameView.setText(app.name);
        holder.iconView.setImageDrawable(this.changeListener.getAppIcon(app));
        if (app.system) {
            holder.sizeView.setText(R.string.process_system);
        } else {
            holder.sizeView.setText(R.string.process_user);
        }
        if (i == 0) {
            holder.button.setText(R.string.ignore_list_remove);
            holder.button.setBackgroundResource(R.drawable.ignore_list_remove_selector);
        } else {
            holder.button.setText(R.string.ignore_list_add);
            holder.button.setBackgroundResource(R.drawable.ignore_list_add_selector);
        }
        return convertView;
    }

    /**
     * A list that has not been set yet counts as 0 children.
     */
    public int getChildrenCount(int paramInt) {
        int i = 0;
        if (paramInt == 0) {
            if (this.ignoredApps != null) {
                i = this.ignoredApps.size();
            }
        } else if ((paramInt == 1) && (this.installedApps != null)) {
            i = this.installedApps.size();
        }
        return i;
    }

    public Object getGroup(int paramInt) {
        Object localObject = null;
        if (paramInt > -1) {
            if (paramInt < this.groups.size()) {
                localObject = this.groups.get(paramInt);
            }
        }
        return localObject;
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int paramInt) {
        return paramInt;
    }

    public View getGroupView(int paramInt, boolean paramBoolean, View convertView, ViewGroup paramViewGroup) {
        GroupViewHolder holder;
        WhiteListActivity.GroupInfo localGroupInfo = this.groups.get(paramInt);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ignore_whitelist_group, paramViewGroup, false);
            holder = new GroupViewHolder();
            holder.titleView = ((TextView) convertView.findViewById(R.id.apkfile_tv_title));
            holder.iconView = ((ImageView) convertView.findViewById(R.id.apkfile_iv_image));
            holder.countView = ((TextView) convertView.findViewById(R.id.count));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleView.setText(localGroupInfo.title);
        holder.countView.setText("" + getChildrenCount(paramInt));
        holder.iconView.setImageResource(localGroupInfo.iconRes);
        return convertView;
    }

    public int getHeaderState(int paramInt) {
        return this.checkStates.get(paramInt, 0);
    }

    /**
     * The last index comes from the group's list size. Example: 5 ignored apps gives 4, so child 4
     * returns 2, children 0 to 3 return 1, and header position -1 returns 0 when the group is
     * collapsed. For an empty list the index is -1, which returns 2 before the collapsed check.
     */
    public int getPinnedHeaderState(int paramInt1, int paramInt2) {
        int i = (paramInt1 == 0 ? this.ignoredApps.size() : this.installedApps.size()) - 1;
        // The last child of a group pushes the pinned header up
        if (paramInt2 == i) {
            return 2;
        }
        if ((paramInt2 == -1) && (!this.listView.isGroupExpanded(paramInt1))) {
            return 0;
        }
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children must be selectable for the list to deliver child clicks.
     */
    public boolean isChildSelectable(int paramInt1, int paramInt2) {
        return true;
    }

    /**
     * The listener moves the app between the lists, and the notify call then redraws both groups
     * and their counts.
     */
    public void onChildClick(int paramInt1, int paramInt2) {
        if (this.changeListener != null) {
            this.changeListener.onItemAction(paramInt1, paramInt2);
        }
        notifyDataSetChanged();
    }

    public void onGroupClick(int paramInt1, int paramInt2) {
    }

    public void onGroupCollapsed(int paramInt) {
    }

    public void onHeaderClick(View paramView, int paramInt) {
    }

    /**
     * Stores the given list references, so the adapter always reads the caller's lists as they are
     * now.
     */
    public void setAppLists(List<WhiteListApp> ignoreList, List<WhiteListApp> installedList) {
        this.ignoredApps = ignoreList;
        this.installedApps = installedList;
    }

    public void setChangeListener(ChangeListener paramChangeListener) {
        this.changeListener = paramChangeListener;
    }

    public void setGroupState(int paramInt1, int paramInt2) {
        (this.groups.get(paramInt1)).expanded = false;
        if (paramInt2 == 1) {
            (this.groups.get(paramInt1)).expanded = true;
        }
        this.checkStates.put(paramInt1, paramInt2);
    }

    static class GroupViewHolder {
        TextView countView;
        ImageView iconView;
        TextView titleView;
    }

    private class ChildViewHolder {
        Button button;
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
    }

    public static interface ChangeListener {
        public abstract Drawable getAppIcon(WhiteListApp app);

        public abstract void onItemAction(int groupPosition, int childPosition);
    }
}
