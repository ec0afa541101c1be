/*
 * Lists the installed non-system apps that have a boot-completed receiver, and opens a tapped
 * app's details page. onCreate queries the receivers once and fills a package list and a label
 * list in the same order, so a row's position indexes both.
 */
package com.cyleto.nboost.autorun;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.stranger.twoboost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed non-system apps that start at boot (they receive BOOT_COMPLETED). Tapping one
 * opens its system details page, where it can be stopped.
 */
public class AutoRunActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Package names in row order; onItemClick reads the tapped row's package from here by
     * position.
     */
    private final List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_run_activity);
        ((TextView) findViewById(R.id.title)).setText(R.string.auto_run_title);
        // The back arrow reaches onClickEvent through the base class's click handler.
        findViewById(R.id.title_back).setOnClickListener(this);

        PackageManager pm = getPackageManager();
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            // An app with several boot receivers appears once per receiver in the query; the
            // contains check keeps one row per package, so the two lists stay aligned.
            if (!ActivityHelper.isSystemApp(app) && !packages.contains(app.packageName)) {
                packages.add(app.packageName);
                labels.add(app.loadLabel(pm).toString());
            }
        }
        ListView list = (ListView) findViewById(R.id.auto_run_list);
        // Shown in place of the list when no app qualifies.
        list.setEmptyView(findViewById(R.id.auto_run_empty));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.auto_run_item, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityHelper.openAppDetailsSettings(this, packages.get(position), 0);
    }

    @Override
    public void onClickEvent(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }
}
