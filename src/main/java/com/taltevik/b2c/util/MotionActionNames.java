/*
 * Turns a MotionEvent action code into its constant name for readable debug output, falling back
 * to the decimal number for codes it does not list.
 */
package com.taltevik.b2c.util;

import android.view.MotionEvent;

public class MotionActionNames {
    public static String getActionName(int action) {
        final String actionName;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;

            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;

            case MotionEvent.ACTION_CANCEL:
                actionName = "ACTION_CANCEL";
                break;

            case MotionEvent.ACTION_OUTSIDE:
                actionName = "ACTION_OUTSIDE";
                break;

            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;

            case MotionEvent.ACTION_HOVER_MOVE:
                actionName = "ACTION_HOVER_MOVE";
                break;

            case MotionEvent.ACTION_SCROLL:
                actionName = "ACTION_SCROLL";
                break;

            case MotionEvent.ACTION_HOVER_ENTER:
                actionName = "ACTION_HOVER_ENTER";
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                actionName = "ACTION_HOVER_EXIT";
                break;


            // Unlisted codes print as numbers: ACTION_POINTER_DOWN gives 5. A value still carrying
            // pointer-index bits, such as 261 from getAction(), gives "261" instead of a name.
            default:
                actionName = String.valueOf(action);
                break;
        }

        return actionName;
    }
}
