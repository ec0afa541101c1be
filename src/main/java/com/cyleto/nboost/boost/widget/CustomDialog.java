/*
 * Assembles a dialog from the custom_dialog layout. The Builder collects a title, an icon, an
 * optional content view and up to two buttons. create inflates the layout, fills in these values
 * and wires each set button to its DialogInterface listener, passing the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. A button whose listener was never set is hidden.
 */
package com.cyleto.nboost.boost.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.stranger.twoboost.R;

/**
 * A dialog with an icon, a title, a content view and two buttons, built by its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Drawable icon;
        private View contentView;
        /**
         * String resource ids for the button labels, read only when the matching listener is
         * non-null.
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = textId;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because a window feature cannot be requested after
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((ImageView) layout.findViewById(R.id.dialog_icon)).setImageDrawable(icon);
            // Without a content view, the layout's content container stays empty.
            if (contentView != null) {
                ((ViewGroup) layout.findViewById(R.id.dialog_content)).addView(contentView);
            }
            // A button is shown only if it has a listener; a text id given with a null listener is
            // ignored.
            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * A button that was never set stays hidden.
         */
        private void bindButton(final CustomDialog dialog, Button button, int textId,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog and the which constant. The click does not
                    // dismiss the dialog, so the listener must do that if it is wanted.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
