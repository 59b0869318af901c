/*
 * Gives a view a press effect. On a down event it animates the scale to 0.97 over 100 ms with a
 * decelerating curve, and on up or cancel it animates back to 1.0 the same way. Other actions,
 * such as move, change nothing. All three variant branches run the same code, so variant does not
 * change the result.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class PressScaleTouchListener implements View.OnTouchListener {
   public final int variant;

   public PressScaleTouchListener(int variant) {
      this.variant = variant;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      int variant = this.variant;
      if(variant != 0) {
         if(variant != 1) {
            switch(event.getAction()) {
            case 0:
               view.animate().scaleX(0.97F).scaleY(0.97F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
               break;
            case 1:
            case 3:
               view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
            }
         } else {
            switch(event.getAction()) {
            case 0:
               view.animate().scaleX(0.97F).scaleY(0.97F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
               break;
            case 1:
            case 3:
               view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
            }
         }
      } else {
         switch(event.getAction()) {
         case 0:
            view.animate().scaleX(0.97F).scaleY(0.97F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
            break;
         case 1:
         case 3:
            view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).setInterpolator(new DecelerateInterpolator()).start();
         }
      }

      // Returning false leaves the event unconsumed, so the view's own click and press handling
      // still runs.
      return false;
   }
}
