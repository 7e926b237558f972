/*
 * Builder collects an optional title, message, custom content view and positive button, and
 * create() turns them into a CommonDialog. It inflates the common layout, fills or hides each part
 * according to what was set, and installs the layout as the dialog's content. Each setter stores
 * one field and returns the same Builder for chaining, and the int overloads resolve a string
 * resource through the Builder's context first. create() can be called more than once and builds a
 * new dialog and layout each time from the current fields.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbera.R;

/**
 * 带标题、内容和确定按钮的对话框，用 Builder 创建
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        /**
         * A part left null is set to GONE so it takes no space; an empty string is not null and
         * still shows an empty view.
         */
        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context, R.style.customDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            TextView titleView = (TextView) layout.findViewById(R.id.common_dialog_title);
            if (title != null) titleView.setText(title);
            else titleView.setVisibility(View.GONE);
            TextView messageView = (TextView) layout.findViewById(R.id.common_dialog_message);
            if (message != null) messageView.setText(message);
            else messageView.setVisibility(View.GONE);
            if (contentView != null) {
                // A view that already has a parent cannot be added to another, so it is first
                // removed from where it was, for example from a dialog created earlier by the same
                // Builder.
                if (contentView.getParent() != null)
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                ((FrameLayout) layout.findViewById(R.id.common_dialog_content)).addView(contentView);
            }
            Button positive = (Button) layout.findViewById(R.id.common_dialog_positive);
            if (positiveText != null) {
                positive.setText(positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a listener set, closing the dialog is left to it: the click does
                        // not dismiss by itself, so the listener must call dismiss if the dialog
                        // should close.
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        else
                            dialog.dismiss();
                    }
                });
            } else {
                positive.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
