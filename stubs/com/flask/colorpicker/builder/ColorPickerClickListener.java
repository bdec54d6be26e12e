// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener, written for this project:
// the positive button of the picker dialog, handed the selected colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds every colour the dialog offered. */
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
