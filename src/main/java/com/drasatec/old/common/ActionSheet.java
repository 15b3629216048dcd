/*
 * Builds a dialog of full-width buttons anchored to the bottom of the screen: the other titles in
 * order, then the cancel title. Tapping one of the other buttons clears the cancel flag and
 * dismisses the sheet, so onDismiss reports false and onOtherButtonClick gets that button's index.
 * The cancel button, the back key or an allowed outside touch dismiss with the flag still true.
 */
package com.drasatec.old.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drasatec.R;

/** A menu of buttons at the bottom of the screen, with a cancel button last. */
public class ActionSheet extends Dialog {
    /**
     * A null listener is allowed; every call to it is guarded.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Stays true unless a non-cancel button was tapped; it is read once, when the dialog is
     * dismissed.
     */
    private boolean mCancel = true;

    ActionSheet(Context context, final Builder b) {
        super(context, R.style.Custom_Dialog_Dim);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < b.others.length; i++) {
            // index is the position in the others array, not counting the cancel button, e.g.
            // titles {"A", "B"} give 0 and 1.
            final int index = i;
            addButton(root, b.others[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancel = false;
                    dismiss();
                    if (b.listener != null) b.listener.onOtherButtonClick(ActionSheet.this, index);
                }
            });
        }
        addButton(root, b.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // Outside touches close the sheet only if the builder allowed it; the builder's default is
        // false.
        setCanceledOnTouchOutside(b.cancelableOnTouchOutside);
        // Pins the window to the bottom edge of the screen, full width and only as tall as its
        // buttons.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (b.listener != null) b.listener.onDismiss(ActionSheet.this, mCancel);
            }
        });
    }

    private static void addButton(LinearLayout root, String text, View.OnClickListener l) {
        Button button = new Button(root.getContext());
        button.setText(text);
        button.setOnClickListener(l);
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The sheet is a plain dialog, so fragmentManager is not needed. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancel;
        /**
         * Empty by default, so a sheet given no other titles has only the cancel button.
         */
        private String[] others = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancel = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            others = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new sheet.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(context, this);
            sheet.show();
            return sheet;
        }
    }
}
