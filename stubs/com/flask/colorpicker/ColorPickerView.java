// Stand-in for com.flask.colorpicker.ColorPickerView, written for this project: only its wheel
// types are used (by ColorPickerDialogBuilder.wheelType).
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorPickerView() {
    }
}
