/*
 * Bottom-anchored dialog whose content view slides in and out by animating translationY. The
 * setters return the dialog for chaining. setView must be called before show or dismiss, because
 * both animate that view. show places the window at the bottom at full width, then slides the view
 * up from one screen height below. dismiss slides it back down and closes the window only when
 * that animation ends.
 */
package com.cyleto.nboost.boost.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyleto.nboost.boost.util.DensityUtil;

/**
 * A dialog along the bottom of the screen that slides its view up when shown and down before it
 * goes away.
 */
public class BottomDialog extends Dialog {
    /**
     * The animated view; it is also the dialog's content view.
     */
    private View view;
    /**
     * Duration in milliseconds; left unset it is 0 and the slide completes at once.
     */
    private long showDuration;
    private long dismissDuration;

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BottomDialog setView(View view) {
        this.view = view;
        setContentView(view);
        return this;
    }

    public BottomDialog setShowDuration(long showDuration) {
        this.showDuration = showDuration;
        return this;
    }

    public BottomDialog setDismissDuration(long dismissDuration) {
        this.dismissDuration = dismissDuration;
        return this;
    }

    public BottomDialog setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
        // Starting at the screen height puts the view below the visible area: on a 1920 px screen
        // it moves from 1920 to 0.
        ObjectAnimator.ofFloat(view, "translationY", DensityUtil.getScreenHeight(getContext()), 0)
                .setDuration(showDuration).start();
    }

    @Override
    public void dismiss() {
        // Starting from the current translationY lets a dismiss that begins during the show slide
        // continue from where the view is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(),
                DensityUtil.getScreenHeight(getContext()));
        animator.setDuration(dismissDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls Dialog's own dismiss, since this override would only start another
                // slide-out animation.
                BottomDialog.super.dismiss();
            }
        });
        animator.start();
    }
}
