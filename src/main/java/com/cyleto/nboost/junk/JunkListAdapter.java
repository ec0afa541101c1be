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

/**
 * Adapter for the junk scan list. Each group carries a type, and the type picks the child list: 0
 * cache, 1 residue, 2 apk, 3 big files.
 */
public class JunkListAdapter
  extends BaseExpandableListAdapter
  implements PinnedHeaderExpandableListView.PinnedHeaderAdapter
{
  private List<JunkItem> apkFiles;
  private List<JunkItem> bigFiles;
  private CheckListener checkListener;
  CompoundButton.OnCheckedChangeListener childCheckListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
    {
      // Drawable ids serve as unique tag keys for the group and child positions
      int i = ((Integer)paramAnonymousCompoundButton.getTag(R.drawable.about_help_close_icon)).intValue();
      // The child checkbox carries both positions as keyed tags, so one shared listener can serve
      // every row.
      int j = ((Integer)paramAnonymousCompoundButton.getTag(R.drawable.about_help_open_icon)).intValue();
      if (JunkListAdapter.this.checkListener != null) {
        JunkListAdapter.this.checkListener.onChildChecked(i, j, paramAnonymousBoolean);
      }
    }
  };
  private SparseIntArray checkStates = new SparseIntArray();
  private Context context;
  private List<JunkItem> cacheFiles;
  private List<JunkGroup> groups;
  CompoundButton.OnCheckedChangeListener groupCheckListener = new CompoundButton.OnCheckedChangeListener()
  {
    public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
    {
      int i = ((Integer)paramAnonymousCompoundButton.getTag()).intValue();
      if (JunkListAdapter.this.checkListener != null) {
        JunkListAdapter.this.checkListener.onGroupChecked(i, paramAnonymousBoolean);
      }
    }
  };
  private PinnedHeaderExpandableListView listView;
  private List<JunkItem> residueFiles;
  
  public JunkListAdapter(Context paramContext, PinnedHeaderExpandableListView paramPinnedHeaderExpandableListView)
  {
    this.context = paramContext;
    this.listView = paramPinnedHeaderExpandableListView;
    this.groups = new ArrayList();
  }
  
  /**
   * Adds up the sizes of the selected items in all four lists. A list that was never set adds
   * nothing, so the result is 0 before any group is added.
   */
  public long getSelectedSize()
  {
    long l = 0L;
    if (this.cacheFiles != null) {
      for (JunkItem localJunkItem : this.cacheFiles) {
        if (localJunkItem.selected) {
          l += localJunkItem.size;
        }
      }
    }
    if (this.residueFiles != null) {
      for (JunkItem localJunkItem : this.residueFiles) {
        if (localJunkItem.selected) {
          l += localJunkItem.size;
        }
      }
    }
    if (this.apkFiles != null) {
      for (JunkItem localJunkItem : this.apkFiles) {
        if (localJunkItem.selected) {
          l += localJunkItem.size;
        }
      }
    }
    if (this.bigFiles != null) {
      for (JunkItem localJunkItem : this.bigFiles) {
        if (localJunkItem.selected) {
          l += localJunkItem.size;
        }
      }
    }
    return l;
  }
  
  /**
   * Each add*Group call appends one group, so group positions follow the order of the calls. The
   * call replaces the list for that type, and a second call of the same kind adds another group
   * that reads the same list.
   */
  public void addApkGroup(JunkGroup paramJunkGroup, List<JunkItem> paramList)
  {
    paramJunkGroup.setGroupType(2);
    this.groups.add(paramJunkGroup);
    this.apkFiles = paramList;
    notifyDataSetChanged();
  }
  
  public void addBigFileGroup(JunkGroup paramJunkGroup, List<JunkItem> paramList)
  {
    paramJunkGroup.setGroupType(3);
    this.groups.add(paramJunkGroup);
    this.bigFiles = paramList;
    notifyDataSetChanged();
  }
  
  public void addCacheGroup(JunkGroup paramJunkGroup, List<JunkItem> paramList)
  {
    paramJunkGroup.setGroupType(0);
    this.groups.add(paramJunkGroup);
    this.cacheFiles = paramList;
    notifyDataSetChanged();
  }
  
  public void addResidueGroup(JunkGroup paramJunkGroup, List<JunkItem> paramList)
  {
    paramJunkGroup.setGroupType(1);
    this.groups.add(paramJunkGroup);
    this.residueFiles = paramList;
    notifyDataSetChanged();
  }
  
  public void configurePinnedHeader(View paramView, int paramInt) {}
  
  /**
   * Children are looked up by the group's type, not its position. Returns null for an unset list
   * or an out-of-range child position.
   */
  public Object getChild(int paramInt1, int paramInt2)
  {
    if ((getGroupType(paramInt1) == 0) && (this.cacheFiles != null) && (paramInt2 < this.cacheFiles.size()) && (paramInt2 >= 0)) {
      return this.cacheFiles.get(paramInt2);
    }
    if ((getGroupType(paramInt1) == 1) && (this.residueFiles != null) && (paramInt2 < this.residueFiles.size()) && (paramInt2 >= 0)) {
      return this.residueFiles.get(paramInt2);
    }
    if ((getGroupType(paramInt1) == 2) && (this.apkFiles != null) && (paramInt2 < this.apkFiles.size()) && (paramInt2 >= 0)) {
      return this.apkFiles.get(paramInt2);
    }
    if ((getGroupType(paramInt1) == 3) && (this.bigFiles != null) && (paramInt2 < this.bigFiles.size()) && (paramInt2 >= 0)) {
      return this.bigFiles.get(paramInt2);
    }
    return null;
  }
  
  /**
   * Always returns 0. hasStableIds returns false, so these ids are not treated as stable.
   */
  public long getChildId(int paramInt1, int paramInt2)
  {
    return 0L;
  }
  
  /**
   * Holders are kept in the view tag so that recycled rows skip findViewById. When getChild
   * returns null, the row is returned without being rebound.
   */
  public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    ChildViewHolder localChildViewHolder;
    if (paramView == null)
    {
      localChildViewHolder = new ChildViewHolder();
      paramView = LayoutInflater.from(this.context).inflate(R.layout.item_file, paramViewGroup, false);
      localChildViewHolder.itemParent = paramView.findViewById(R.id.item_parent);
      localChildViewHolder.sizeView = ((TextView)paramView.findViewById(R.id.tvSizeFile));
      localChildViewHolder.iconView = ((ImageView)paramView.findViewById(R.id.ivImage));
      localChildViewHolder.nameView = ((TextView)paramView.findViewById(R.id.tvNameFile));
      localChildViewHolder.checkBox = ((CheckBox)paramView.findViewById(R.id.cbBoxFile));
      paramView.setTag(localChildViewHolder);
    }
    else
    {
      localChildViewHolder = (ChildViewHolder)paramView.getTag();
    }
    JunkItem localJunkItem = (JunkItem)getChild(paramInt1, paramInt2);
    if (localJunkItem != null)
    {
      // Only a visible row whose item is not marked expanded slides 2000 px to the right over 200
      // ms.
      if ((localChildViewHolder.itemParent.getVisibility() == 0) && (!localJunkItem.getExpanded())) {
        localChildViewHolder.itemParent.animate().translationXBy(2000.0F).setDuration(200L).start();
      }
      localChildViewHolder.sizeView.setText(StorageUtil.formatSize(localJunkItem.size));
      // Type 2 rows hide the checkbox (8 is GONE). Every other type shows it (0 is VISIBLE).
      if (localJunkItem.getGroupType() == 2)
      {
        localChildViewHolder.nameView.setText(PackageUtil.getAppLabel(localJunkItem.name, this.context));
        localChildViewHolder.iconView.setImageDrawable(PackageUtil.getAppIcon(localJunkItem.name, this.context));
        localChildViewHolder.checkBox.setVisibility(8);
      }
      else if (localJunkItem.getGroupType() == 1)
      {
        localChildViewHolder.nameView.setText(PackageUtil.getApkLabel(this.context, localJunkItem.path));
        localChildViewHolder.iconView.setImageDrawable(PackageUtil.getApkIcon(this.context, localJunkItem.path));
        localChildViewHolder.checkBox.setVisibility(0);
      }
      else if (localJunkItem.getGroupType() == 3)
      {
        localChildViewHolder.nameView.setText(PackageUtil.getAppLabel(localJunkItem.name, this.context));
        localChildViewHolder.iconView.setImageDrawable(PackageUtil.getAppIcon(localJunkItem.name, this.context));
        localChildViewHolder.checkBox.setVisibility(0);
      }
      else
      {
        localChildViewHolder.nameView.setText(localJunkItem.name);
        localChildViewHolder.iconView.setImageResource(R.drawable.ic_file);
        localChildViewHolder.checkBox.setVisibility(0);
      }
      // The tags are set before setChecked. A recycled checkbox may still have the shared listener
      // attached, and if setChecked fires it, it then reports this row's positions.
      localChildViewHolder.checkBox.setTag(R.drawable.about_help_close_icon, Integer.valueOf(paramInt1));
      localChildViewHolder.checkBox.setTag(R.drawable.about_help_open_icon, Integer.valueOf(paramInt2));
      localChildViewHolder.checkBox.setChecked(localJunkItem.selected);
      localChildViewHolder.checkBox.setOnCheckedChangeListener(this.childCheckListener);
    }
    return paramView;
  }
  
  /**
   * Follows the same type-to-list mapping as getChild. It returns 0 when the matching list is
   * unset.
   */
  public int getChildrenCount(int paramInt)
  {
    if ((getGroupType(paramInt) == 0) && (this.cacheFiles != null)) {
      return this.cacheFiles.size();
    }
    if ((getGroupType(paramInt) == 1) && (this.residueFiles != null)) {
      return this.residueFiles.size();
    }
    if ((getGroupType(paramInt) == 2) && (this.apkFiles != null)) {
      return this.apkFiles.size();
    }
    if ((getGroupType(paramInt) == 3) && (this.bigFiles != null)) {
      return this.bigFiles.size();
    }
    return 0;
  }
  
  /**
   * Throws IndexOutOfBoundsException for a position outside groups.
   */
  public int getGroupType(int paramInt)
  {
    return ((JunkGroup)this.groups.get(paramInt)).getGroupType();
  }
  
  /**
   * getGroupType above gives the junk type, which the list also reads as the group's view type, so
   * each of the four types needs its own view type.
   */
  public int getGroupTypeCount()
  {
    return 4;
  }
  
  public Object getGroup(int paramInt)
  {
    Object localObject = null;
    if (paramInt > -1)
    {
      if (paramInt < this.groups.size()) {
        localObject = (JunkGroup)this.groups.get(paramInt);
      }
    }
    return localObject;
  }
  
  public int getGroupCount()
  {
    return this.groups.size();
  }
  
  public long getGroupId(int paramInt)
  {
    return 0L;
  }
  
  /**
   * The group checkbox is tagged with its group position, and groupCheckListener reads that tag
   * back.
   */
  public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
  {
    GroupViewHolder localGroupViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.context).inflate(R.layout.item_system_trash, paramViewGroup, false);
      localGroupViewHolder = new GroupViewHolder();
      localGroupViewHolder.nameView = ((TextView)paramView.findViewById(R.id.tvName));
      localGroupViewHolder.messageView = ((TextView)paramView.findViewById(R.id.tvMessage));
      localGroupViewHolder.iconUp = ((ImageView)paramView.findViewById(R.id.ivIconup));
      localGroupViewHolder.iconDown = ((ImageView)paramView.findViewById(R.id.ivIcondown));
      localGroupViewHolder.checkBox = ((CheckBox)paramView.findViewById(R.id.cbNext));
      paramView.setTag(localGroupViewHolder);
    }
    else
    {
      localGroupViewHolder = (GroupViewHolder)paramView.getTag();
    }
    JunkGroup localObject = (JunkGroup)this.groups.get(paramInt);
    if (localObject != null)
    {
      paramView.setVisibility(0);
      localGroupViewHolder.nameView.setText(localObject.getTitle());
      localGroupViewHolder.messageView.setText(localObject.getMessage());
      localGroupViewHolder.checkBox.setTag(Integer.valueOf(paramInt));
      // Uses INVISIBLE (4) rather than GONE, so an empty group keeps the checkbox's space and the
      // row layout does not shift.
      if (localObject.getCount() > 0) {
        localGroupViewHolder.checkBox.setVisibility(0);
      } else {
        localGroupViewHolder.checkBox.setVisibility(4);
      }
      localGroupViewHolder.checkBox.setOnCheckedChangeListener(this.groupCheckListener);
      // Exactly one of the two arrow icons is shown: the down icon when expanded, the up icon when
      // collapsed.
      if (paramBoolean)
      {
        localGroupViewHolder.iconDown.setVisibility(0);
        localGroupViewHolder.iconUp.setVisibility(8);
      }
      else
      {
        localGroupViewHolder.iconDown.setVisibility(8);
        localGroupViewHolder.iconUp.setVisibility(0);
      }
    }
    return paramView;
  }
  
  public int getHeaderState(int paramInt)
  {
    return this.checkStates.get(paramInt, 0);
  }
  
  /**
   * The last child index comes from the group's getCount(), not from the size of its list. A
   * negative or missing group gives -1. Every other position yields 0, whether or not the group is
   * expanded.
   */
  public int getPinnedHeaderState(int paramInt1, int paramInt2)
  {
    int i = -1;
    if ((paramInt1 >= 0) && (this.groups.get(paramInt1) != null)) {
      i = ((JunkGroup)this.groups.get(paramInt1)).getCount() - 1;
    }
    // The last child of a group pushes the pinned header up
    if (paramInt2 == i) {
      return 2;
    }
    if ((paramInt2 == -1) && (!this.listView.isGroupExpanded(paramInt1))) {
      return 0;
    }
    return 0;
  }
  
  public boolean hasStableIds()
  {
    return false;
  }
  
  public boolean isChildSelectable(int paramInt1, int paramInt2)
  {
    return false;
  }
  
  public void onChildClick(int paramInt1, int paramInt2)
  {
    getChild(paramInt1, paramInt2);
  }
  
  public void onGroupClick(int paramInt1, int paramInt2) {}
  
  public void onGroupCollapsed(int paramInt) {}
  
  public void onHeaderClick(View paramView, int paramInt) {}
  
  public void setCheckListener(CheckListener paramCheckListener)
  {
    this.checkListener = paramCheckListener;
  }
  
  /**
   * Only state 1 marks the group as expanded. Any state is stored per group, and getHeaderState
   * reads it back with a default of 0.
   */
  public void setGroupState(int paramInt1, int paramInt2)
  {
    ((JunkGroup)this.groups.get(paramInt1)).expanded = false;
    if (paramInt2 == 1) {
      ((JunkGroup)this.groups.get(paramInt1)).expanded = true;
    }
    this.checkStates.put(paramInt1, paramInt2);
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
   * Reports checkbox changes as group and child positions, not as items.
   */
  public static abstract interface CheckListener
  {
    public abstract void onChildChecked(int paramInt1, int paramInt2, boolean paramBoolean);
    
    public abstract void onGroupChecked(int paramInt, boolean paramBoolean);
  }
}
