/*
 * Handles taps on a genre row for one genre of a GenreListAdapter. The variant fixed at
 * construction decides whether the tap toggles the genre's selection or is passed to the adapter's
 * tap or long-tap callback.
 */
package app.ui2;

import android.view.View;

public final class GenreClickListener implements View.OnClickListener {
   public final int variant;
   public final GenreListAdapter adapter;
   public final String genre;

   public GenreClickListener(GenreListAdapter adapter, String genre, int variant) {
      this.variant = variant;
      this.adapter = adapter;
      this.genre = genre;
   }

   /**
    * Variant 0 toggles the genre only in selection mode and otherwise ignores the tap. Variant 1
    * reports a tap, and any other value reports a long tap.
    */
   @Override
   public final void onClick(View view) {
      switch(this.variant) {
      case 0:
         GenreListAdapter adapter = this.adapter;
         if(adapter.selectionMode) {
            // toggleGenre is called on the adapter class with the adapter passed in.
            GenreListAdapter.toggleGenre(adapter, this.genre);
         }
         break;
      case 1:
         this.adapter.onGenreTap.invoke(this.genre);
         break;
      default:
         this.adapter.onGenreLongTap.invoke(this.genre);
      }

   }
}
