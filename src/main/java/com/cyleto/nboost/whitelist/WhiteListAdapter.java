/*
 * Binds the two whitelist groups: group 0 lists ignored apps and group 1 installed apps. Both
 * lists arrive through setAppLists and are kept by reference, so edits the presenter makes appear
 * on the next notifyDataSetChanged. Group rows and the pinned header draw the same title, icon and
 * child count from the activity's GroupInfo list. A child tap goes to onChildClick, which hands
 * the positions to the ChangeListener and then refreshes. Child icons also come from the
 * ChangeListener, so it must be set before any child row is drawn.
 */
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
     * not whether childPosition is in range.
     */
    private WhiteListApp getAppAt(int groupPosition, int childPosition) {
        WhiteListApp app = null;
        if (groupPosition == 0) {
            if (this.ignoredApps.size() != 0) {
                app = this.ignoredApps.get(childPosition);
            }
        } else if ((groupPosition == 1) && (this.installedApps.size() != 0)) {
            app = this.installedApps.get(childPosition);
        }
        return app;
    }

    /**
     * The header is looked up with the same view ids as a group row, so it must come from the same
     * layout, as the activity's header does.
     */
    public void configurePinnedHeader(View header, int groupPosition) {
        TextView titleView = (TextView) header.findViewById(R.id.apkfile_tv_title);
        ImageView iconView = (ImageView) header.findViewById(R.id.apkfile_iv_image);
        TextView countView = (TextView) header.findViewById(R.id.count);
        WhiteListActivity.GroupInfo groupInfo = this.groups.get(groupPosition);
        titleView.setText(groupInfo.title);
        // Shows the group's current child count, e.g. "3" for three apps.
        countView.setText("" + getChildrenCount(groupPosition));
        iconView.setImageResource(groupInfo.iconRes);
    }

    /**
     * Same lookup as getAppAt: null for an empty list or a group other than 0 and 1.
     */
    public Object getChild(int groupPosition, int childPosition) {
        if ((groupPosition == 0) && (this.ignoredApps.size() != 0)) {
            return this.ignoredApps.get(childPosition);
        }
        if ((groupPosition == 1) && (this.installedApps.size() != 0)) {
            return this.installedApps.get(childPosition);
        }
        return null;
    }

    /**
     * Ids are plain positions, so they shift when apps move between lists; hasStableIds returns
     * false accordingly.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ignore_child_list_item, parent, false);
            holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
            holder.nameView = ((TextView) convertView.findViewById(R.id.name));
            holder.sizeView = ((TextView) convertView.findViewById(R.id.size));
            holder.button = ((Button) convertView.findViewById(R.id.checkview));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // app is used without a null check, so this must only be reached for positions inside a
        // non-empty list.
        WhiteListApp app = getAppAt(groupPosition, childPosition);
        holder.nameView.setText(app.name);
        holder.iconView.setImageDrawable(this.changeListener.getAppIcon(app));
        // The size line shows whether the app is a system app or a user app rather than a size.
        if (app.system) {
            holder.sizeView.setText(R.string.process_system);
        } else {
            holder.sizeView.setText(R.string.process_user);
        }
        // Group 0 rows get a remove button and all other rows an add button, matching the move
        // that onItemAction makes for each group.
        if (groupPosition == 0) {
            holder.button.setText(R.string.ignore_list_remove);
            holder.button.setBackgroundResource(R.drawable.ignore_list_remove_selector);
        } else {
            holder.button.setText(R.string.ignore_list_add);
            holder.button.setBackgroundResource(R.drawable.ignore_list_add_selector);
        }
        return convertView;
    }

    /**
     * Returns 0 while a list is still null, which is the case before setAppLists is called.
     */
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (groupPosition == 0) {
            if (this.ignoredApps != null) {
                count = this.ignoredApps.size();
            }
        } else if ((groupPosition == 1) && (this.installedApps != null)) {
            count = this.installedApps.size();
        }
        return count;
    }

    public Object getGroup(int groupPosition) {
        Object group = null;
        if (groupPosition > -1) {
            if (groupPosition < this.groups.size()) {
                group = this.groups.get(groupPosition);
            }
        }
        return group;
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        WhiteListActivity.GroupInfo groupInfo = this.groups.get(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.ignore_whitelist_group, parent, false);
            holder = new GroupViewHolder();
            holder.titleView = ((TextView) convertView.findViewById(R.id.apkfile_tv_title));
            holder.iconView = ((ImageView) convertView.findViewById(R.id.apkfile_iv_image));
            holder.countView = ((TextView) convertView.findViewById(R.id.count));
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleView.setText(groupInfo.title);
        holder.countView.setText("" + getChildrenCount(groupPosition));
        holder.iconView.setImageResource(groupInfo.iconRes);
        return convertView;
    }

    public int getHeaderState(int groupPosition) {
        return this.checkStates.get(groupPosition, 0);
    }

    /**
     * Any group other than 0 uses the installed list. Example: with 3 installed apps, lastChild is
     * 2, so child 2 of group 1 returns 2; -1 for a collapsed group returns 0; anything else
     * returns 1.
     */
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        int lastChild = (groupPosition == 0 ? this.ignoredApps.size() : this.installedApps.size()) - 1;
        // The last child of a group pushes the pinned header up
        if (childPosition == lastChild) {
            return 2;
        }
        if ((childPosition == -1) && (!this.listView.isGroupExpanded(groupPosition))) {
            return 0;
        }
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The refresh runs even without a listener, and after the listener's move it redraws both
     * groups from the changed lists.
     */
    public void onChildClick(int groupPosition, int childPosition) {
        if (this.changeListener != null) {
            this.changeListener.onItemAction(groupPosition, childPosition);
        }
        notifyDataSetChanged();
    }

    public void onGroupClick(int groupPosition, int state) {
    }

    public void onGroupCollapsed(int groupPosition) {
    }

    public void onHeaderClick(View header, int groupPosition) {
    }

    /**
     * The lists are kept as given, so the adapter sees later edits to them without another call.
     */
    public void setAppLists(List<WhiteListApp> ignoreList, List<WhiteListApp> installedList) {
        this.ignoredApps = ignoreList;
        this.installedApps = installedList;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * State 1 marks the group expanded and any other value collapsed; the value itself is kept for
     * getHeaderState.
     */
    public void setGroupState(int groupPosition, int state) {
        this.groups.get(groupPosition).expanded = false;
        if (state == 1) {
            this.groups.get(groupPosition).expanded = true;
        }
        this.checkStates.put(groupPosition, state);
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

    /**
     * Supplies child icons and carries out the move for a tapped child.
     */
    public static interface ChangeListener {
        public Drawable getAppIcon(WhiteListApp app);

        public void onItemAction(int groupPosition, int childPosition);
    }
}
