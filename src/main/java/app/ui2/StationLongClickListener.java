/*
 * Handles long presses for two adapters chosen by variant. With 0, a genre row toggles its genre
 * when selection mode is already on. Otherwise it turns selection mode on with only that genre
 * selected, redraws the list and fires onSelectionChanged, and the press is always consumed. Any
 * other variant passes a station row's station to onStationDelete, but only when neither selection
 * mode nor drag is enabled.
 */
package app.ui2;

import android.view.View;

import com.opensource.i2pradio.data.RadioStation;

import java.util.Set;

import androidx.recyclerview.widget.RecyclerView;

public final class StationLongClickListener implements View.OnLongClickListener {
   public final int variant;
   public final RecyclerView.Adapter adapter;
   public final Object item;

   public StationLongClickListener(RecyclerView.Adapter adapter, Object item, int variant) {
      this.variant = variant;
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public final boolean onLongClick(View view) {
      boolean handled;
      switch(this.variant) {
      case 0:
         GenreListAdapter genreAdapter = (GenreListAdapter)this.adapter;
         String genre = (String)this.item;
         if(genreAdapter.selectionMode) {
            GenreListAdapter.toggleGenre(genreAdapter, genre);
         } else {
            genreAdapter.selectionMode = true;
            Set selectedGenres = genreAdapter.selectedGenres;
            selectedGenres.clear();
            selectedGenres.add(genre);
            genreAdapter.notifyDataSetChanged();
            genreAdapter.onSelectionChanged.invoke();
         }

         handled = true;
         break;
      default:
         StationListAdapter stationAdapter = (StationListAdapter)this.adapter;
         if(!stationAdapter.selectionMode && !stationAdapter.dragEnabled) {
            RadioStation station = (RadioStation)this.item;
            stationAdapter.onStationDelete.invoke(station);
            handled = true;
         } else {
            // Returning false here leaves the long press unconsumed while selecting or dragging.
            handled = false;
         }
      }

      return handled;
   }
}
