/*
 * Shows a given message as a short toast placed near an anchor view when that view is long
 * pressed. The constructor registers the instance as the anchor's click and long-click listener,
 * leaving the click action to subclasses.
 */
package net.cyratro.android.recaster.activity.main;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/*
 * Long pressing the anchor view shows its message as a toast "tooltip" near the view.
 */
public abstract class TooltipListener implements View.OnClickListener, View.OnLongClickListener {
    private View anchor;
    private String message;

    public TooltipListener(View anchor, String message) {
        this.anchor = anchor;
        this.message = message;

        anchor.setOnClickListener(this);
        anchor.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View button) {
        int[] location = new int[2];
        Rect displayframe = new Rect();

        anchor.getLocationOnScreen(location);
        anchor.getWindowVisibleDisplayFrame(displayframe);

        Context context = anchor.getContext();
        int buttonHeight = anchor.getHeight();
        int buttonWidth = anchor.getWidth();
        int buttonMidHeight = location[1] + buttonHeight / 2;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        // If the anchor's vertical midpoint is inside the visible frame height, the toast's right
        // edge goes to the anchor's centre: screen width 1080, anchor x 900 and width 100 give an
        // offset of 1080 - 900 - 50 = 130 from the right, i.e. x 950; otherwise the toast is
        // centred at the bottom.
        if (buttonMidHeight < displayframe.height()) {
            toast.setGravity(Gravity.TOP| Gravity.RIGHT,
                    screenWidth - location[0] - buttonWidth / 2, buttonHeight);
        } else {
            toast.setGravity(Gravity.BOTTOM| Gravity.CENTER, 0, buttonHeight);
        }

        toast.show();
        // Returning true consumes the long press, so no click follows.
        return true;
    }
}
