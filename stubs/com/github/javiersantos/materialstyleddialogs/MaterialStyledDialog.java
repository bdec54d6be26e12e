// Stand-in for com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog, written for
// this project: its Builder shows the dialog through the real material-dialogs MaterialDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    private MaterialStyledDialog() {
    }

    public static class Builder {
        private final MaterialDialog.Builder dialog;

        public Builder(Context context) {
            dialog = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            dialog.title(titleRes);
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            dialog.content(descriptionRes);
            return this;
        }

        /** There is no header here: the colour tints the title instead. */
        public Builder setHeaderColor(int colorRes) {
            dialog.titleColorRes(colorRes);
            return this;
        }

        // The dialog and icon animations are not rebuilt: both calls are no-ops.
        public Builder withDialogAnimation(boolean animate) {
            return this;
        }

        public Builder withIconAnimation(boolean animate) {
            return this;
        }

        public Builder setIcon(Integer drawableRes) {
            dialog.iconRes(drawableRes);
            return this;
        }

        public Builder setPositiveText(int textRes) {
            dialog.positiveText(textRes);
            return this;
        }

        public Builder setNegativeText(int textRes) {
            dialog.negativeText(textRes);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialog.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            dialog.onNegative(callback);
            return this;
        }

        /** Builds and shows the dialog, and returns it. */
        public MaterialDialog show() {
            return dialog.show();
        }
    }
}
