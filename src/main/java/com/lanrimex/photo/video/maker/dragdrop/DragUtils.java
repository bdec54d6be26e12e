/*
 * Drag helpers: moveElement removes then reinserts, so moving 0 to 2 in [a, b, c] gives [b, c, a];
 * the other two return half a view's laid-out width or height.
 */
package com.lanrimex.photo.video.maker.dragdrop;

import android.view.View;

import java.util.List;

public class DragUtils {

    public static void moveElement(List list, int oldPosition, int newPosition) {
        Object o = list.remove(oldPosition);
        list.add(newPosition, o);
    }

    public static float getHalfWidth(View view) {
        return Math.abs((view.getRight() - view.getLeft()) / 2f);
    }

    public static float getHalfHeight(View view) {
        return Math.abs((view.getBottom() - view.getTop()) / 2f);
    }
}
