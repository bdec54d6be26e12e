// Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder, written for this project:
// a dialog with a grid of `density` colour cells (the initial colour first, then hues spread over
// the colour circle); a tap selects a cell, the positive button hands on the selected colour.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private static final int COLUMNS = 6;

    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density = 10;
    private OnColorSelectedListener listener;
    private Integer[] colors;
    private GradientDrawable[] cells;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /** The colours are laid out as a grid of cells whatever the wheel type. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** The number of colours offered, the initial one included. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClick) {
        builder.setPositiveButton(text, (dialog, which) -> onClick.onClick(dialog, selectedColor, colors));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClick) {
        builder.setNegativeButton(text, onClick);
        return this;
    }

    /** Builds the dialog with the initial colour selected. */
    public AlertDialog build() {
        colors = new Integer[density];
        cells = new GradientDrawable[density];
        colors[0] = initialColor;
        for (int i = 1; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * (i - 1) / (density - 1), 1f, 1f});
        }
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setPadding(dp(16), dp(16), dp(16), dp(16));
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            cells[i] = new GradientDrawable();
            cells[i].setColor(colors[i]);
            View cell = new View(context);
            cell.setBackground(cells[i]);
            final int index = i;
            cell.setOnClickListener(v -> {
                mark(index);
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(cell, params);
        }
        mark(0);
        builder.setView(grid);
        return builder.create();
    }

    /** Selects the cell at the index: a thick dark border on it, a thin light one on the others. */
    private void mark(int index) {
        selectedColor = colors[index];
        for (int i = 0; i < cells.length; i++) {
            cells[i].setStroke(dp(i == index ? 3 : 1), i == index ? Color.DKGRAY : Color.LTGRAY);
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
