// Stand-in for com.flask.colorpicker.OnColorSelectedListener, written for this project:
// told of each colour tapped in the picker dialog.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
