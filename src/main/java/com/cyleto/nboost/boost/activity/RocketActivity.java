package com.cyleto.nboost.boost.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.util.MemoryMonitor;
import com.cyleto.nboost.boost.util.ToastUtils;
import com.cyleto.nboost.junk.StorageUtil;
import com.stranger.twoboost.R;

/**
 * Opened by the RAM alert and the one-key boost shortcut: cleans at once, tells how much memory
 * that freed and closes.
 */
public class RocketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryMonitor memoryMonitor = MemoryMonitor.create(getApplicationContext());
        long availableMemory = memoryMonitor.getAvailMem();
        CleanManager.getInstance().clean();
        long freedMemory = Math.max(0, memoryMonitor.getAvailMem() - availableMemory);
        ToastUtils.show(this, getString(R.string.rocket_freed, StorageUtil.formatSize(freedMemory)),
                Toast.LENGTH_SHORT);
        finish();
    }
}
