/*
 * A lazily created singleton holding seven bitmap slots. releaseBitmaps, or any message handled by
 * its handler, recycles each non-null slot, clears it and then requests a garbage collection.
 */
package com.cyleto.nboost.boost.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cyleto.nboost.boost.main.MainApplication;

public class BitmapRecycler {
    private static BitmapRecycler instance = null;
    private Context context = null;
    private Bitmap bitmapOne, bitmapTwo, bitmapThree, bitmapFour, bitmapFive, bitmapSix, bitmapSeven;
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, and any
     * message it handles recycles everything on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            recycleAll();
        }
    };

    /**
     * Requires MainApplication's instance to exist before the first getInstance call.
     */
    private BitmapRecycler() {
        context = MainApplication.getInstance().getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public synchronized static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    private void recycleAll() {
        if (bitmapOne != null) {
            // Each slot is set to null after recycling, so repeated calls skip it instead of
            // recycling it twice.
            bitmapOne.recycle();
            bitmapOne = null;
        }
        if (bitmapTwo != null) {
            bitmapTwo.recycle();
            bitmapTwo = null;
        }
        if (bitmapThree != null) {
            bitmapThree.recycle();
            bitmapThree = null;
        }
        if (bitmapFour != null) {
            bitmapFour.recycle();
            bitmapFour = null;
        }
        if (bitmapFive != null) {
            bitmapFive.recycle();
            bitmapFive = null;
        }
        if (bitmapSix != null) {
            bitmapSix.recycle();
            bitmapSix = null;
        }
        if (bitmapSeven != null) {
            bitmapSeven.recycle();
            bitmapSeven = null;
        }
        // Only a request to the runtime, and collection is not guaranteed.
        System.gc();
    }

    public void releaseBitmaps() {
        recycleAll();
    }
}
