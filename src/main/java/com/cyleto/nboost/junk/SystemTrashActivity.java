/*
 * Scans for junk through a bound CleanerService, lists what it finds as grouped, checkable rows,
 * and cleans the selected items. onCreate binds the service. Once connected, the activity
 * registers as listener and starts the cache scan. The service callbacks then add app cache, temp
 * file, obsolete APK and memory groups to the adapter, and post progress updates through the
 * handler. The process-scan result ends the scan phase and enables the clean bar. Tapping the bar
 * deletes on a background thread while a timed animation collapses up to four rows of the first
 * group, counts the selected size down and then shows the result fragment.
 */
package com.cyleto.nboost.junk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.widget.PinnedHeaderExpandableListView;
import com.cyleto.nboost.cpucooler.fragment.ResultFragment;
import com.stranger.twoboost.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the CleanerService listener from connection until onDestroy removes it.
 */
public class SystemTrashActivity extends BaseFragmentActivity implements View.OnClickListener, CleanerService.CleanerListener {
    private TextView totalSizeText;
    private TextView selectedSizeText;
    private TextView loadingText;

    private View loadingView;
    private LinearLayout bottomBar;//ll_bottom_system_trash
    private ProgressBar progressBar;

    private TextView cleanButton;//tv_junk_clean

    private PinnedHeaderExpandableListView listView;
    private JunkListAdapter adapter;
    /**
     * True after onStop or onSaveInstanceState, and false again from onStart or onResume. While it
     * is true, showResult drops the result fragment rather than commit it.
     */
    private boolean stopped;

    private CleanerService cleanerService;
    /**
     * Set only by a completed connection, so onDestroy unbinds only when bindService actually
     * connected.
     */
    private boolean bound;

    /**
     * Each list backs one adapter group, keyed in the check listener by group type: 0 app cache, 1
     * temp files, 2 APKs, 3 memory boost. Items stay for the activity's lifetime, and the cleaning
     * thread and the collapse animation read the same objects.
     */
    private List<JunkItem> appCacheItems = new ArrayList<>();//app clear cache
    private List<JunkItem> memoryBoostItems = new ArrayList<>();//memory boost
    private List<JunkItem> tempFileItems = new ArrayList<>();//temp file
    private List<JunkItem> obsoleteApkItems = new ArrayList<>();//Obsolete APK Installation Files

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            cleanerService = ((CleanerService.LocalBinder)service).getService();
            cleanerService.setListener(SystemTrashActivity.this);
            // The scan is started only when the service is idle, so binding to a service that is
            // already scanning reuses that scan and just receives its remaining callbacks here.
            if (!cleanerService.isScanning()){
                cleanerService.startAppCacheScan();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            cleanerService.setListener((CleanerService.CleanerListener)null);
            cleanerService =null;
        }
    };

    /**
     * progress is a percent from 0 to 100, matching the bar maximum set in initViews. text is the
     * path or name being scanned.
     */
    private void updateProgress(int progress, String text) {
        progressBar.setProgress(progress);
        loadingText.setText(text);
    }

    private void initViews() {
        findViewById(R.id.titlebar).setBackgroundColor(getResources().getColor(R.color.theme_blue));
        findViewById(R.id.title_back).setOnClickListener(this);
        totalSizeText =(TextView) findViewById(R.id.tvTotalSize);
        selectedSizeText =(TextView)findViewById(R.id.tvSelectedSize);
        cleanButton = (TextView) findViewById(R.id.tv_junk_clean);

        loadingText = (TextView) findViewById(R.id.tvLoading);
        loadingView = findViewById(R.id.ll_loading);

        bottomBar =(LinearLayout) findViewById(R.id.ll_bottom_system_trash);
        bottomBar.setOnClickListener(this);
        // The clean bar stays disabled until onScanFinished sees at least one group.
        bottomBar.setEnabled(false);

        progressBar =(ProgressBar) findViewById(R.id.progressbar1);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.background));

        listView =(PinnedHeaderExpandableListView) findViewById(R.id.lvSystemTrash);
        // Inflated against the list for its layout parameters but not attached, since the list
        // shows it as its pinned header.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_system_trash, listView, false);
        listView.setSelectionHeaderView(itemView);
        adapter = new JunkListAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setGroupClickEnable(false);
        adapter.setCheckListener(new JunkListAdapter.CheckListener() {
            @Override
            public void onChildChecked(int groupPosition, int childPosition, boolean isChecked) {
                // The group type picks the list that backs the row, and childPosition indexes
                // straight into it. Example: a tap on the third row of a type 1 group flips
                // tempFileItems.get(2). selectedTotal is then recomputed from the adapter, so a
                // later count-down starts from the checked size.
                switch (adapter.getGroupType(groupPosition)){
                    case 0: appCacheItems.get(childPosition).selected=isChecked; break;
                    case 1 : tempFileItems.get(childPosition).selected = isChecked; break;
                    case 2 : obsoleteApkItems.get(childPosition).selected = isChecked; break;
                    case 3 : memoryBoostItems.get(childPosition).selected = isChecked; break;
                }
                adapter.notifyDataSetChanged();
                selectedTotal = adapter.getSelectedSize();
                updateSelectedSize(adapter.getSelectedSize());
            }

            @Override
            public void onGroupChecked(int groupPosition, boolean isChecked) {
                // Checking a group gives every item of its list the same state, then refreshes the
                // selected total in the same way as a single row.
                switch (adapter.getGroupType(groupPosition)){
                    case 0 : {
                        for (JunkItem item: appCacheItems ){
                            item.selected=isChecked;
                        }
                        break;
                    }
                    case 1:{
                        for (JunkItem item : tempFileItems){
                            item.selected = isChecked;
                        }
                        break;
                    }
                    case 2:{
                        for (JunkItem item : obsoleteApkItems){
                            item.selected =isChecked;
                        }
                        break;
                    }
                    case 3 :{
                        for (JunkItem item:memoryBoostItems){
                            item.selected = isChecked;
                        }
                        break;
                    }

                }
                adapter.notifyDataSetChanged();
                selectedTotal =adapter.getSelectedSize();
                updateSelectedSize(adapter.getSelectedSize());
            }
        });


    }

    private void showResult(String text) {
        // Committing a fragment transaction after the state is saved throws IllegalStateException,
        // so while stopped the result is skipped, not queued.
        if (!stopped) {
            ResultFragment resultFragment = (ResultFragment) ResultFragment.newInstance(getResources().getString(R.string.text_clean), text);
            getFragmentManager().beginTransaction().replace(R.id.fl_boosting_rootview, resultFragment).commit();
        }

    }

    private void setStatusBarColor() {
        // Status bar tinting applies only from API level 19; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarTint statusBarTintUtils = new StatusBarTint(this);
            statusBarTintUtils.setTintEnabled(true);
            statusBarTintUtils.setTintColor(getResources().getColor(R.color.theme_blue));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Back leaves through the same path as a finished clean.
                onCleanFinished();
                break;
            case  R.id.ll_bottom_system_trash:
                // Deletion runs in the background. The result screen is timed by the animation
                // alone, not by the end of deletion.
                startCleaning();
                animateClean();
                break;

        }
    }


    private void deleteCache() {
        // App caches are freed by the service rather than here, because their rows carry only a
        // name and size, no path.
        cleanerService.startFreeStorage();
    }

    private void deleteTempFiles() {
        // A failed delete just returns false and is ignored. An exception ends the loop, leaving
        // later selected files in place.
        try{
            for (JunkItem item : tempFileItems){
                if (item.selected){
                    //delete temp file
                    File file = new File(item.path);
                    file.delete();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteObsoleteApks() {
        // Same rules as for temp files: false from delete is ignored, and an exception stops the
        // remaining deletions.
        try{
            for (JunkItem item : obsoleteApkItems){
                if (item.selected){
                    File file = new File(item.path);
                    file.delete();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void uninstallApps() {
        // Ends the process of each selected memory row by its name, then records the boost time
        // even when nothing was selected.
        for (JunkItem item : memoryBoostItems){
            if (item.selected){
                ProcessUtil.killProcess(this, item.name);
            }
        }
        AppSettings.setLastMemoryJunkBoostTime(System.currentTimeMillis());
    }

    private void startCleaning() {
        try{
            // Runs off the UI thread in this order: service cache free, temp files, APKs,
            // processes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteCache();
                    deleteTempFiles();
                    deleteObsoleteApks();
                    uninstallApps();
                }
            }).start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * State shared by the two handler messages of the size count-down.
     */
    private int animStep;
    private int animSteps;
    private long animStepSize;
    private long remainingSize;
    private long selectedTotal;
    private int maxProgress;

    private void onScanFinished() {
        if (adapter != null && adapter.getGroupCount() > 0 ){
            bottomBar.setEnabled(true);
            // Both labels start from the service's total rather than from the adapter's selection;
            // every listed row starts checked.
            updateTotalSize(getSelectedSize());
            loadingText.setText("");
            loadingView.setVisibility(View.GONE);
            listView.setGroupClickEnable(true);
            // Only the first group opens, since the clean animation collapses rows of group 0.
            listView.expandGroup(0);

            selectedSizeText.setVisibility(View.VISIBLE);
            selectedTotal = getSelectedSize();
            updateSelectedSize(getSelectedSize());
        } else {
            showCleanedResult();
        }
    }

    /**
     * Index of the next group 0 row for animateClean to collapse.
     */
    int cleanIndex = 0;
    private final int MSG_START_ANIM =1002;
    private final int MSG_STEP_ANIM =1001;
    // Counts the shown selected size down in 50 ms steps while the items are cleaned
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_STEP_ANIM:
                    // The duration matches the collapse animation: up to four rows at 250 ms each.
                    // Example: 3 rows give 750 ms and 15 steps, and a selectedTotal of 1000 bytes
                    // gives a step of 66, ending at 10.
                    maxProgress = Math.min(adapter.getChildrenCount(0), 4)*250;
                    // With no rows in group 0, animSteps keeps its last value. That value is 0
                    // before the first run, so no step is taken.
                    if(maxProgress > 0){
                        animSteps = maxProgress / 50;
                        remainingSize = selectedTotal;
                        animStepSize = remainingSize /(long) animSteps;
                    }
                    animStep = 0;
                    handler.sendEmptyMessage(MSG_START_ANIM);
                    break;
                case MSG_START_ANIM:
                    // animSteps steps take the shown size from selectedTotal down to the remainder
                    // of its division, never below zero.
                    if (animStep >= animSteps){
                        return;
                    }
                    animStep++;

                    remainingSize = remainingSize -animStepSize;
                    updateSelectedSize(remainingSize);
                    handler.sendEmptyMessageDelayed(MSG_START_ANIM, 50L);
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private void animateClean() {
        // Restarts at the first row for each clean.
        cleanIndex=0;
        // The type decides whose items collapse, with the same mapping as the check listener.
        int groupType = adapter.getGroupType(0);
        final int maxItems = Math.min(adapter.getChildrenCount(0), 4);
        handler.sendEmptyMessage(MSG_STEP_ANIM);
        // Collapses one row every 250 ms, then shows the result one tick after the last. With 3
        // rows, the rows close at 250, 500 and 750 ms and the result comes at 1000 ms. With no
        // rows, the result shows after the first 250 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cleanIndex<maxItems){
                    switch (groupType){
                        case 0: appCacheItems.get(cleanIndex).setExpanded(false);break;
                        case 1 : tempFileItems.get(cleanIndex).setExpanded(false);break;
                        case 2 :  obsoleteApkItems.get(cleanIndex).setExpanded(false);break;
                        case 3 : memoryBoostItems.get(cleanIndex).setExpanded(false);break;
                    }
                    cleanIndex++;
                    // Invalidating makes the list rebuild its rows with their new expanded state.
                    adapter.notifyDataSetInvalidated();
                    handler.postDelayed(this, 250L);
                } else {
                    showCleanedResult();
                }
            }
        }, 250L);
    }

    String cleanedText;
    private void showCleanedResult(){
        // Uses selectedTotal as last set by onScanFinished or a check change. It stays 0 when the
        // scan found nothing, because neither of those ran.
        cleanedText = StorageUtil.formatSize(selectedTotal)+" Cleaned";
        showResult(cleanedText);
    }

    @Override
    public void onCleanFinished() {
        // Finishing runs onDestroy, which unbinds from the service.
        finish();
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void onCacheScanStart(Context context) {

    }

    @Override
    public void onCacheScanProgress(Context context, int index, final int max, final String path) {

        // max must be positive: index 3 of 12 gives 25 percent. The percent is computed on the
        // calling thread, and only the view updates go through the handler.
        final int percent = index*100/max;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(percent, path);
                updateTotalSize(cleanerService.getTotalSize());
            }
        });
    }

    @Override
    public void onFreeStorageStart(Context context) {

    }

    /**
     * Nothing happens when freeing ends; animateClean decides when the result appears.
     */
    @Override
    public void onFreeStorageDone(Context context, long freedSize) {

    }

    @Override
    public void onCacheScanDone(Context context, List<SizedEntry> cacheItems) {
        // Sums all entries. The group and its rows are added only when at least one entry came
        // back.
        int cnt = cacheItems.size();
        long size =0L;

        for (SizedEntry entry: cacheItems){
            size += entry.getSize();
        }
        if (cnt > 0){
            String cacheGroupName = StorageUtil.formatSize(size);
            JunkGroup group = new JunkGroup("App Cache", cnt , size, cacheGroupName, 0);
            updateTotalSize(cleanerService.getTotalSize());
            for (SizedEntry cacheItem : cacheItems){
                JunkItem junkItem = new JunkItem();
                junkItem.name = cacheItem.getName();
                junkItem.size = cacheItem.getSize();
                // Every row starts selected and expanded. The check listener and the clean
                // animation later change these flags.
                junkItem.selected = true;
                junkItem.setExpanded(true);
                junkItem.setGroupType(2);
                appCacheItems.add(junkItem);
            }
            // The adapter receives the whole list, including any rows added by earlier calls.
            adapter.addCacheGroup(group, appCacheItems);
        }

    }

    @Override
    public void onScanPath(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Path reports carry no count, so the bar stays full while the text follows the
                // current path.
                updateProgress(100, path);
                updateTotalSize(cleanerService.getTotalSize());
            }
        });

    }

    @Override
    public void onJunkFilesFound(List<File> files) {
        long size = 0L;
        int cnt = 0;
        for (File file: files){
            // the group counts only the files listed below
            if (file.length() >= 4096){
                size += file.length();
                cnt++;
            }
        }

        if (cnt > 0){
            String tempFileGroupName = StorageUtil.formatSize(size);
            JunkGroup group = new JunkGroup("Temp Files", cnt, size, tempFileGroupName,0);
            updateTotalSize(cleanerService.getTotalSize());

            for (File file : files){
                JunkItem junkItem = new JunkItem();
                junkItem.name = file.getName();
                // Kept because deleteTempFiles deletes by this path.
                junkItem.path = file.getPath();
                junkItem.size = file.length();
                // only files of at least 4 KB are listed
                if (junkItem.size >= 4096){
                    junkItem.selected =true;
                    junkItem.setExpanded(true);
                    junkItem.setGroupType(0);
                    tempFileItems.add(junkItem);
                }

            }
            adapter.addResidueGroup(group,tempFileItems);
        }
    }
    public void updateTotalSize(long totalCount){
        if (totalSizeText != null){
            totalSizeText.setText(StorageUtil.formatSize(totalCount));
        }
    }

    /**
     * Reads the service's total, so it needs a connected service: with cleanerService null it
     * throws NullPointerException.
     */
    public long getSelectedSize(){
        return cleanerService.getTotalSize();
    }

    /**
     * Called both by check changes and by each count-down step.
     */
    public void updateSelectedSize(long selectedCount){
        if (selectedSizeText != null){
            selectedSizeText.setText("Selected:"+StorageUtil.formatSize(selectedCount));
        }
    }

    @Override
    public void onProcessScanProgress(Context context,final int index,final int max, final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the cache scan, this computes the percent inside the posted task. max
                // must still be above zero.
                int percent = index*100 / max;
                updateProgress(percent, name);
                updateTotalSize(cleanerService.getTotalSize());
            }
        });

    }

    @Override
    public void onProcessScanDone(Context context, List<SizedEntry> result) {
        long size = 0L;
        for(SizedEntry entry: result){
            size += entry.getSize();
        }

        if (result.size() > 0) {
            String bigFileGroupName = StorageUtil.formatSize(size);
            JunkGroup group = new JunkGroup("Memory Boost", result.size(), size, bigFileGroupName, 0);
            updateTotalSize(cleanerService.getTotalSize());

            for (SizedEntry cacheItem : result){
                JunkItem junkItem = new JunkItem();
                junkItem.name = cacheItem.getName();
                junkItem.size = cacheItem.getSize();
                junkItem.selected = true;
                junkItem.setExpanded(true);
                junkItem.setGroupType(3);
                memoryBoostItems.add(junkItem);
            }
            adapter.addBigFileGroup (group, memoryBoostItems);
        }

        // The only caller of onScanFinished. The process scan therefore ends the scan phase 300 ms
        // later, whether or not it found anything.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onScanFinished();
            }
        }, 300L);

    }

    @Override
    public void onApkFound(final String name) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // As with path reports, the bar shows full while the APK name is displayed.
                updateProgress(100, name);
                updateTotalSize(cleanerService.getTotalSize());
            }
        });

    }

    @Override
    public void onApkFilesFound(List<File> result) {
        long size = 0L;

        for (File file : result){
            size += file.length();
        }

        if (result.size() > 0) {
            String apkFileGroupName = StorageUtil.formatSize(size);
            JunkGroup group = new JunkGroup("Obsolete Apks", result.size(), size, apkFileGroupName,0);
            updateTotalSize(cleanerService.getTotalSize());

            for (File file : result){
                JunkItem junkItem = new JunkItem();
                junkItem.name = file.getName();
                // The absolute path is what deleteObsoleteApks deletes by.
                junkItem.path = file.getAbsolutePath();
                junkItem.size = file.length();
                junkItem.selected = true;
                junkItem.setExpanded(true);
                junkItem.setGroupType(1);
                obsoleteApkItems.add(junkItem);
            }
            adapter.addApkGroup (group, obsoleteApkItems);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are ready before binding, so service callbacks find them in place.
        setContentView(R.layout.system_trash_activity);
        setStatusBarColor();
        initViews();

        stopped=false;
        Intent intent = new Intent(this, CleanerService.class);
        // BIND_AUTO_CREATE starts the service if needed. The scan itself begins in
        // onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        BoostInitializer.getInstance(this).init((Context)this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped= false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marked stopped as soon as state is saved, before onStop, because fragment commits are no
        // longer allowed from this point.
        stopped=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only after a successful connection, and clears the flag first so a second call
        // does nothing. A scan that still runs stops calling back into this activity.
        if(bound && serviceConnection!=null){
            bound = false;
            cleanerService.removeListener(this);
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }
}
