/*
 * Starts a station drag as soon as a finger goes down. On ACTION_DOWN (masked action 0) it passes
 * the row's view holder to onStationDrag. It returns false, so the view's own touch handling still
 * runs.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

public final class StationTouchListener implements View.OnTouchListener {
   public final StationListAdapter adapter;
   public final StationViewHolder holder;

   public StationTouchListener(StationListAdapter adapter, StationViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      StationListAdapter adapter = this.adapter;
      StationViewHolder holder = this.holder;
      if(event.getActionMasked() == 0) {
         adapter.onStationDrag.invoke(holder);
      }

      return false;
   }
}
