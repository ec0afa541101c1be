/*
 * An in-memory LRU cache of Drawables keyed by string. getInstance keeps one cache alive across
 * activity recreation by storing it in a headless fragment tagged "ImageCache" that retains its
 * instance. The config's maxSize sets the LruCache capacity, and every entry counts as 12 units.
 * When an entry leaves the cache, a RecyclableDrawable is told setRecycled(false).
 */
package com.cyleto.nboost.boost.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.cyleto.nboost.boost.widget.RecyclableDrawable;

public class IconCache {
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private LruCache<String, Drawable> memCache;

    private CacheConfig config;


    private IconCache(CacheConfig config) {
        initCache(config);
    }

    private static RetainFragment getRetainFragment(FragmentManager fm) {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag("ImageCache");

        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss lets the fragment be added even after the activity state has
            // been saved.
            fm.beginTransaction().add(fragment, "ImageCache").commitAllowingStateLoss();
        }

        return fragment;
    }

    public static IconCache getInstance(FragmentManager fragmentManager, CacheConfig config) {

        // Proceeds only when called on the main looper. A call from any other thread gets
        // IllegalStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final RetainFragment mRetainFragment = getRetainFragment(fragmentManager);

            IconCache cache = (IconCache) mRetainFragment.getRetained();

            // The config is used only when a new cache is made. If the fragment already holds one,
            // the passed config is ignored.
            if (cache == null) {
                cache = new IconCache(config);
                mRetainFragment.setRetained(cache);
            }

            return cache;
        } else {
            throw new IllegalStateException("This method cannot be called from the UI thread.");
        }
    }

    private void initCache(CacheConfig config) {

        this.config = config;

        if (this.config.enabled) {
        }

        memCache = new LruCache<String, Drawable>(this.config.maxSize) {

            @Override
            protected int sizeOf(String key, Drawable image) {
                // Every drawable costs 12 units whatever its size. With the default maxSize of
                // 5120, the cache holds 426 entries (426 × 12 = 5112), and adding a 427th evicts
                // the least recently used one.
                return 12;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                if (RecyclableDrawable.class.isInstance(oldValue)) {
                    ((RecyclableDrawable) oldValue).setRecycled(false);
                }
            }
        };
    }

    public Drawable get(String key) {

        if (memCache != null) {

            // Returns null for a key that was never stored or has been evicted, and marks a hit as
            // most recently used.
            return memCache.get(key);
        }

        return null;
    }

    public void clear() {
        if (memCache != null) {
            memCache.evictAll();
        }
    }


    public void put(String key, Drawable drawable) {
        // Null keys or drawables are ignored silently, since LruCache would throw on them.
        if (key == null || drawable == null) {
            return;
        }

        // Add to memory cache
        if (memCache != null) {
            memCache.put(key, drawable);
        }


    }

    public static class RetainFragment extends Fragment {
        private Object retained;

        public Object getRetained() {
            return retained;
        }

        public void setRetained(Object object) {
            retained = object;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment, and so the retained cache, alive when the activity is
            // recreated.
            setRetainInstance(true);
        }
    }

    public static class CacheConfig {

        public int maxSize = 1024 * 5;
        public boolean enabled = true;

        /**
         * Sets maxSize to a fraction of the heap limit in KB, accepting 0.01 to 0.8 inclusive. For
         * example, with a 268435456-byte heap and 0.1, maxSize is round(26214.4) = 26214.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            this.maxSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
