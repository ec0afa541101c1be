/*
 * Helpers for hardware acceleration and view layer types, each skipped below a minimum API level.
 * The window flag is set directly, while View.setLayerType and View.isHardwareAccelerated are
 * looked up and called by reflection. Failures are either printed or ignored, and none reach the
 * caller.
 */
package com.cyleto.nboost.boost.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
      public static void enableWindowHardwareAccel(Activity activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // Both the value and the mask are the same flag, so only that bit is turned on
                    // and the other window flags keep their values. Any exception is ignored.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                } catch (Exception e) {
                }
            }
        }

        public static void setLayerNone(View view) {
            setLayerType(view, View.LAYER_TYPE_NONE);
        }

        public static void setLayerType(View view, int l_type) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // called via reflection so older platforms without the method still load this class
                    Method method1 = View.class.getMethod("setLayerType", int.class,
                            android.graphics.Paint.class);
                    // A null Paint means the layer is drawn without a paint.
                    method1.invoke(view, l_type, null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void setLayerSoftware(View view) {
            setLayerType(view, View.LAYER_TYPE_SOFTWARE);
        }

        /**
         * if not use hardware acceleration, then switch to hardware layer
         */
        public static void setHardwareLayerIfNoHwAccel(View view) {
            // Strictly greater than HONEYCOMB, so this runs from API 12 up, one level above
            // setLayerType's own check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // isHardwareAccelerated is false for a view not attached to an accelerated
                    // window, so such a view is given a hardware layer. Any failure here is
                    // ignored.
                    Method method1 = View.class.getMethod("isHardwareAccelerated");
                    boolean isHardwareAccelerated = (Boolean) method1.invoke(view);
                    if (!isHardwareAccelerated) {
                        setLayerType(view, View.LAYER_TYPE_HARDWARE);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
