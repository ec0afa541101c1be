/*
 * Feeds a pinned-header expandable list with groups of junk items. Each group carries one of four
 * type codes, 0 to 3, and that code picks which of four item lists supplies its children. Each add
 * method stamps a type on the group, appends it and keeps the list by reference, so group order
 * follows call order while child lookup goes by type. Checkbox changes in group and child rows are
 * not applied here: they are forwarded with their positions to a CheckListener. getSelectedSize
 * sums the selected item sizes from all four lists.
 */
package com.cyleto.nboost.junk;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.nboost.boost.widget.PinnedHeaderExpandableListView;
import com.stranger.twoboost.R;

import java.util.ArrayList;
import java.util.List;

public class JunkListAdapter
  extends BaseExpandableListAdapter
  implements PinnedHeaderExpandableListView.PinnedHeaderAdapter
{
  /**
   * Each of the four child lists stays null until its add method runs; getChild, getChildrenCount
   * and getSelectedSize all treat a null list as empty.
   */
  private List<JunkItem> apkFiles;
  private List<JunkItem> bigFiles;
  private CheckListener checkListener;
  /**
   * One listener instance is shared by every child checkbox, so it cannot hold positions itself
   * and reads them back from the tags that getChildView writes.
   */
  CompoundButton.OnCheckedChangeListener childCheckListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      // Drawable ids serve as unique tag keys for the group and child positions
      int groupPosition = ((Integer)buttonView.getTag(R.drawable.about_help_close_icon)).intValue();
      int childPosition = ((Integer)buttonView.getTag(R.drawable.about_help_open_icon)).intValue();
      if (JunkListAdapter.this.checkListener != null) {
        // Without a listener the change is dropped; nothing here updates the item's selected flag.
        JunkListAdapter.this.checkListener.onChildChecked(groupPosition, childPosition, isChecked);
      }
    }
  };
  /**
   * Header state per group position, written by setGroupState; a position never written reads as
   * 0.
   */
  private SparseIntArray checkStates = new SparseIntArray();
  private Context context;
  private List<JunkItem> cacheFiles;
  private List<JunkGroup> groups;
  /**
   * Shared by all group checkboxes; the position comes from the plain tag that getGroupView sets.
   */
  CompoundButton.OnCheckedChangeListener groupCheckListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      int groupPosition = ((Integer)buttonView.getTag()).intValue();
      if (JunkListAdapter.this.checkListener != null) {
        JunkListAdapter.this.checkListener.onGroupChecked(groupPosition, isChecked);
      }
    }
  };
  private PinnedHeaderExpandableListView listView;
  private List<JunkItem> residueFiles;
  
  /**
   * groups starts empty, so the list shows nothing until an add method is called.
   */
  public JunkListAdapter(Context context, PinnedHeaderExpandableListView listView)
  {
    this.context = context;
    this.listView = listView;
    this.groups = new ArrayList<>();
  }
  
  /**
   * Adds each selected item's size as a long. Example: selected cache items of 100 and 50 and a
   * selected big file of 1000, with an unselected APK of 500, give 1150.
   */
  public long getSelectedSize()
  {
    long total = 0L;
    if (this.cacheFiles != null) {
      for (JunkItem item : this.cacheFiles) {
        if (item.selected) {
          total += item.size;
        }
      }
    }
    if (this.residueFiles != null) {
      for (JunkItem item : this.residueFiles) {
        if (item.selected) {
          total += item.size;
        }
      }
    }
    if (this.apkFiles != null) {
      for (JunkItem item : this.apkFiles) {
        if (item.selected) {
          total += item.size;
        }
      }
    }
    if (this.bigFiles != null) {
      for (JunkItem item : this.bigFiles) {
        if (item.selected) {
          total += item.size;
        }
      }
    }
    return total;
  }
  
  /**
   * A second group of the same type replaces the stored list, and since children are looked up by
   * type, both groups then show the new list.
   */
  public void addApkGroup(JunkGroup group, List<JunkItem> items)
  {
    group.setGroupType(2);
    this.groups.add(group);
    this.apkFiles = items;
    notifyDataSetChanged();
  }
  
  public void addBigFileGroup(JunkGroup group, List<JunkItem> items)
  {
    group.setGroupType(3);
    this.groups.add(group);
    this.bigFiles = items;
    notifyDataSetChanged();
  }
  
  public void addCacheGroup(JunkGroup group, List<JunkItem> items)
  {
    group.setGroupType(0);
    this.groups.add(group);
    this.cacheFiles = items;
    notifyDataSetChanged();
  }
  
  public void addResidueGroup(JunkGroup group, List<JunkItem> items)
  {
    group.setGroupType(1);
    this.groups.add(group);
    this.residueFiles = items;
    notifyDataSetChanged();
  }
  
  public void configurePinnedHeader(View header, int groupPosition) {}
  
  /**
   * Chooses the list by the group's type code, not its position, and returns null when that list
   * is null or childPosition is out of range, e.g. position 3 in a list of 3 items.
   */
  public Object getChild(int groupPosition, int childPosition)
  {
    if ((getGroupType(groupPosition) == 0) && (this.cacheFiles != null) && (childPosition < this.cacheFiles.size()) && (childPosition >= 0)) {
      return this.cacheFiles.get(childPosition);
    }
    if ((getGroupType(groupPosition) == 1) && (this.residueFiles != null) && (childPosition < this.residueFiles.size()) && (childPosition >= 0)) {
      return this.residueFiles.get(childPosition);
    }
    if ((getGroupType(groupPosition) == 2) && (this.apkFiles != null) && (childPosition < this.apkFiles.size()) && (childPosition >= 0)) {
      return this.apkFiles.get(childPosition);
    }
    if ((getGroupType(groupPosition) == 3) && (this.bigFiles != null) && (childPosition < this.bigFiles.size()) && (childPosition >= 0)) {
      return this.bigFiles.get(childPosition);
    }
    return null;
  }
  
  /**
   * Every child shares id 0, which matches hasStableIds returning false.
   */
  public long getChildId(int groupPosition, int childPosition)
  {
    return 0L;
  }
  
  /**
   * A row view is inflated once and keeps its ChildViewHolder in its tag, so a recycled
   * convertView skips the findViewById lookups.
   */
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {
    ChildViewHolder holder;
    if (convertView == null)
    {
      holder = new ChildViewHolder();
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_file, parent, false);
      holder.itemParent = convertView.findViewById(R.id.item_parent);
      holder.sizeView = ((TextView)convertView.findViewById(R.id.tvSizeFile));
      holder.iconView = ((ImageView)convertView.findViewById(R.id.ivImage));
      holder.nameView = ((TextView)convertView.findViewById(R.id.tvNameFile));
      holder.checkBox = ((CheckBox)convertView.findViewById(R.id.cbBoxFile));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ChildViewHolder)convertView.getTag();
    }
    // When getChild returns null, a recycled row keeps whatever it showed before.
    JunkItem item = (JunkItem)getChild(groupPosition, childPosition);
    if (item != null)
    {
      // Slides a visible row of an item that is not expanded 2000 pixels to the right over 200 ms.
      if ((holder.itemParent.getVisibility() == View.VISIBLE) && (!item.getExpanded())) {
        holder.itemParent.animate().translationXBy(2000.0F).setDuration(200L).start();
      }
      holder.sizeView.setText(StorageUtil.formatSize(item.size));
      // Type 2 rows hide the checkbox. Every other type shows it.
      if (item.getGroupType() == 2)
      {
        holder.nameView.setText(PackageUtil.getAppLabel(item.name, this.context));
        holder.iconView.setImageDrawable(PackageUtil.getAppIcon(item.name, this.context));
        holder.checkBox.setVisibility(View.GONE);
      }
      else if (item.getGroupType() == 1)
      {
        holder.nameView.setText(PackageUtil.getApkLabel(this.context, item.path));
        holder.iconView.setImageDrawable(PackageUtil.getApkIcon(this.context, item.path));
        holder.checkBox.setVisibility(View.VISIBLE);
      }
      else if (item.getGroupType() == 3)
      {
        holder.nameView.setText(PackageUtil.getAppLabel(item.name, this.context));
        holder.iconView.setImageDrawable(PackageUtil.getAppIcon(item.name, this.context));
        holder.checkBox.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.nameView.setText(item.name);
        holder.iconView.setImageResource(R.drawable.ic_file);
        holder.checkBox.setVisibility(View.VISIBLE);
      }
      // childCheckListener unboxes these two tags, so they must be written with the same keys
      // before a check change can reach it.
      holder.checkBox.setTag(R.drawable.about_help_close_icon, Integer.valueOf(groupPosition));
      holder.checkBox.setTag(R.drawable.about_help_open_icon, Integer.valueOf(childPosition));
      // The listener is attached after setChecked. A view inflated here has no listener yet, so
      // binding it reports no change.
      holder.checkBox.setChecked(item.selected);
      holder.checkBox.setOnCheckedChangeListener(this.childCheckListener);
    }
    return convertView;
  }
  
  /**
   * Counts by group type like getChild, so a group whose list is still null has 0 children.
   */
  public int getChildrenCount(int groupPosition)
  {
    if ((getGroupType(groupPosition) == 0) && (this.cacheFiles != null)) {
      return this.cacheFiles.size();
    }
    if ((getGroupType(groupPosition) == 1) && (this.residueFiles != null)) {
      return this.residueFiles.size();
    }
    if ((getGroupType(groupPosition) == 2) && (this.apkFiles != null)) {
      return this.apkFiles.size();
    }
    if ((getGroupType(groupPosition) == 3) && (this.bigFiles != null)) {
      return this.bigFiles.size();
    }
    return 0;
  }
  
  /**
   * List.get throws for a position outside groups, whereas getGroup returns null.
   */
  public int getGroupType(int groupPosition)
  {
    return this.groups.get(groupPosition).getGroupType();
  }
  
  /**
   * getGroupType above gives the junk type, which the list also reads as the group's view type, so
   * each of the four types needs its own view type.
   */
  public int getGroupTypeCount()
  {
    return 4;
  }
  
  /**
   * Returns null rather than throwing for a position below 0 or at or past the group count.
   */
  public Object getGroup(int groupPosition)
  {
    Object group = null;
    if (groupPosition > -1)
    {
      if (groupPosition < this.groups.size()) {
        group = this.groups.get(groupPosition);
      }
    }
    return group;
  }
  
  public int getGroupCount()
  {
    return this.groups.size();
  }
  
  public long getGroupId(int groupPosition)
  {
    return 0L;
  }
  
  /**
   * The group's checkbox tag holds groupPosition so that groupCheckListener can report which group
   * changed.
   */
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    GroupViewHolder holder;
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_system_trash, parent, false);
      holder = new GroupViewHolder();
      holder.nameView = ((TextView)convertView.findViewById(R.id.tvName));
      holder.messageView = ((TextView)convertView.findViewById(R.id.tvMessage));
      holder.iconUp = ((ImageView)convertView.findViewById(R.id.ivIconup));
      holder.iconDown = ((ImageView)convertView.findViewById(R.id.ivIcondown));
      holder.checkBox = ((CheckBox)convertView.findViewById(R.id.cbNext));
      convertView.setTag(holder);
    }
    else
    {
      holder = (GroupViewHolder)convertView.getTag();
    }
    // groups.get throws for an out-of-range position, so this check only covers a null entry in
    // the list.
    JunkGroup group = this.groups.get(groupPosition);
    if (group != null)
    {
      convertView.setVisibility(View.VISIBLE);
      holder.nameView.setText(group.getTitle());
      holder.messageView.setText(group.getMessage());
      holder.checkBox.setTag(Integer.valueOf(groupPosition));
      // Uses INVISIBLE rather than GONE, so an empty group keeps the checkbox's space and the
      // row layout does not shift.
      if (group.getCount() > 0) {
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.INVISIBLE);
      }
      holder.checkBox.setOnCheckedChangeListener(this.groupCheckListener);
      // Shows the down icon when the group is expanded and the up icon when it is collapsed.
      if (isExpanded)
      {
        holder.iconDown.setVisibility(View.VISIBLE);
        holder.iconUp.setVisibility(View.GONE);
      }
      else
      {
        holder.iconDown.setVisibility(View.GONE);
        holder.iconUp.setVisibility(View.VISIBLE);
      }
    }
    return convertView;
  }
  
  public int getHeaderState(int groupPosition)
  {
    return this.checkStates.get(groupPosition, 0);
  }
  
  /**
   * lastChild is the group's count minus one. A count of 5 gives 4, so child 4 returns 2. A count
   * of 0 gives -1, so a childPosition of -1 then also returns 2.
   */
  public int getPinnedHeaderState(int groupPosition, int childPosition)
  {
    int lastChild = -1;
    if ((groupPosition >= 0) && (this.groups.get(groupPosition) != null)) {
      lastChild = this.groups.get(groupPosition).getCount() - 1;
    }
    // The last child of a group pushes the pinned header up
    if (childPosition == lastChild) {
      return 2;
    }
    if ((childPosition == -1) && (!this.listView.isGroupExpanded(groupPosition))) {
      return 0;
    }
    return 0;
  }
  
  public boolean hasStableIds()
  {
    return false;
  }
  
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    return false;
  }
  
  public void onChildClick(int groupPosition, int childPosition)
  {
    getChild(groupPosition, childPosition);
  }
  
  public void onGroupClick(int groupPosition, int state) {}
  
  public void onGroupCollapsed(int groupPosition) {}
  
  public void onHeaderClick(View header, int groupPosition) {}
  
  public void setCheckListener(CheckListener checkListener)
  {
    this.checkListener = checkListener;
  }
  
  /**
   * State 1 marks the group expanded and any other value collapsed. The raw value is kept for
   * getHeaderState.
   */
  public void setGroupState(int groupPosition, int state)
  {
    this.groups.get(groupPosition).expanded = false;
    if (state == 1) {
      this.groups.get(groupPosition).expanded = true;
    }
    this.checkStates.put(groupPosition, state);
  }
  
  static class GroupViewHolder
  {
    CheckBox checkBox;
    ImageView iconDown;
    ImageView iconUp;
    TextView messageView;
    TextView nameView;
  }
  
  private class ChildViewHolder
  {
    View itemParent;
    TextView sizeView;
    ImageView iconView;
    TextView nameView;
    CheckBox checkBox;
  }
  
  /**
   * Selection is not changed in this adapter, so getSelectedSize only reflects changes the
   * listener makes to the items' selected flags.
   */
  public static interface CheckListener
  {
    public void onChildChecked(int groupPosition, int childPosition, boolean checked);
    
    public void onGroupChecked(int groupPosition, boolean checked);
  }
}
