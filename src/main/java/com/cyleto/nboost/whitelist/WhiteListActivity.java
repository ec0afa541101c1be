/*
 * Shows two groups in a pinned-header expandable list: ignored apps at position 0 and the other
 * installed apps at position 1. It sets up the group headers, hands the presenter's two lists to a
 * WhiteListAdapter and asks the presenter to load apps in the background. The presenter calls
 * onDataLoaded once the lists are filled and onDataChanged after each move. Tapping an app reaches
 * onItemAction through the adapter, and the presenter moves the app to the other group. The back
 * control finishes the screen with RESULT_OK only if something moved.
 */
package com.cyleto.nboost.whitelist;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.util.ToastUtils;
import com.cyleto.nboost.boost.widget.PinnedHeaderExpandableListView;
import com.stranger.twoboost.R;

import java.util.ArrayList;

public class WhiteListActivity extends BaseFragmentActivity implements WhiteListAdapter.ChangeListener, WhiteListPresenter.PresenterCallback {
    private WhiteListAdapter adapter;
    private ArrayList<WhiteListApp> allApps;
    private int        baseIndex     = 0;
    private View       headerView;
    private ArrayList<GroupInfo> groups;
    private PinnedHeaderExpandableListView listView;
    private WhiteListPresenter presenter;
    private boolean resultChanged = false;
    private TextView titleView;

    /**
     * loadApps comes last, so the callbacks it triggers find the adapter and groups already in
     * place.
     */
    private void initViews() {
        this.presenter = new WhiteListPresenter(this, this, getSupportFragmentManager());
        findViewById(R.id.title_back).setOnClickListener(this);
        this.titleView = ((TextView) findViewById(R.id.title));
        this.titleView.setText(R.string.pop_whitelist);
        this.listView = ((PinnedHeaderExpandableListView) findViewById(R.id.apkfile_lv));
        GroupInfo groupInfo1 = new GroupInfo();
        GroupInfo groupInfo2 = new GroupInfo();
        this.groups = new ArrayList<>();
        // With baseIndex 0, add(index, ...) puts the two groups at positions 0 and 1, the
        // positions onItemAction and the adapter treat as ignored and installed.
        groupInfo1.index = this.baseIndex;
        groupInfo1.iconRes = R.drawable.white_ignore_icon;
        // Titles start with a count of 0; onDataChanged rewrites them with the real list sizes.
        groupInfo1.title = getResources().getString(R.string.list_group1, 0);
        groupInfo1.expanded = true;
        groupInfo1.visible = false;
        this.groups.add(groupInfo1.index, groupInfo1);
        groupInfo2.index = (1 + this.baseIndex);
        groupInfo2.iconRes = R.drawable.white_installed;
        groupInfo2.title = getResources().getString(R.string.list_group2, 0);
        groupInfo2.visible = false;
        groupInfo2.expanded = true;
        this.groups.add(groupInfo2.index, groupInfo2);
        this.headerView = LayoutInflater.from(this).inflate(R.layout.ignore_whitelist_group, this.listView, false);
        this.listView.setSelectionHeaderView(this.headerView);
        this.adapter = new WhiteListAdapter(this, this.groups, this.listView);
        this.adapter.setAppLists(this.presenter.getIgnoredApps(), this.presenter.getInstalledApps());
        this.listView.setAdapter(this.adapter);
        this.adapter.setChangeListener(this);
        // Each group is expanded in the list view and also given state 1 in the adapter, which
        // sets its expanded flag and header state.
        this.listView.expandGroup(this.baseIndex);
        this.listView.expandGroup(1 + this.baseIndex);
        this.adapter.setGroupState(this.baseIndex, 1);
        this.adapter.setGroupState(1 + this.baseIndex, 1);
        this.listView.setGroupClickEnable(true);
        this.presenter.loadApps();
    }

    /**
     * The tint is applied only on API level 19 and above; older versions keep the default status
     * bar.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarTint statusBarTint = new StatusBarTint(this);
            statusBarTint.setTintEnabled(true);
            statusBarTint.setTintColor(getResources().getColor(R.color.theme_blue));
        }
    }

    /**
     * Icons come from the presenter's cache, which loads a missing icon from the package manager.
     */
    @Override
    public Drawable getAppIcon(WhiteListApp app) {
        return this.presenter.loadAppIcon(app.packageName);
    }

    @Override
    public void finishWithResult() {
        // The result is OK once any item has been moved.
        setResult(this.resultChanged ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Titles are rebuilt from the current list sizes, so after a move one group's count drops
        // by one and the other's rises by one.
        this.groups.get(0).title = getString(R.string.list_group1, this.presenter.getIgnoredApps().size());
        this.groups.get(1).title = getString(R.string.list_group2, this.presenter.getInstalledApps().size());
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoaded() {
        this.adapter.setAppLists(this.presenter.getIgnoredApps(), this.presenter.getInstalledApps());
        this.adapter.notifyDataSetChanged();
        onDataChanged();
    }

    /**
     * Group 0 moves the app at childPosition out of the ignore list, and any other group moves it
     * into the ignore list. The app is fetched before the presenter call because that call changes
     * the lists.
     */
    @Override
    public void onItemAction(int groupPosition, int childPosition) {
        this.resultChanged = true;
        if (groupPosition == 0) {
            WhiteListApp app = this.presenter.getIgnoredApps().get(childPosition);
            this.presenter.removeFromIgnoreList(app);
            ToastUtils.show(getApplicationContext(), app.name + "   " + getString(R.string.process_dialog_remove_ignore_table), Toast.LENGTH_LONG);
            return;
        }
        WhiteListApp app = this.presenter.getInstalledApps().get(childPosition);
        this.presenter.addToIgnoreList(app);
        ToastUtils.show(getApplicationContext(), app.name + "  " + getString(R.string.process_dialog_add_ignore_table), Toast.LENGTH_LONG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_list_activity);
        this.allApps = new ArrayList<>();
        setStatusBarColor();
        initViews();
    }

    /**
     * Header data for one group; index is its position in the groups list.
     */
    public static class GroupInfo {
        public int iconRes;
        public int index;
        public String title;
        public boolean visible = true;
        public boolean expanded = true;
    }
}
