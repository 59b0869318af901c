/*
 * Selects one row of a ChoiceListAdapter on click. It stores the row position as selectedIndex and
 * refreshes the adapter, and only then passes the item string to onItemSelected, so the listener
 * sees the new selection.
 */
package app.ui2;

import android.view.View;

public final class SelectItemClickListener implements View.OnClickListener {
   public final ChoiceListAdapter adapter;
   public final int position;
   public final String item;

   public SelectItemClickListener(ChoiceListAdapter adapter, int position, String item) {
      this.adapter = adapter;
      this.position = position;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      ChoiceListAdapter adapter = this.adapter;
      int position = this.position;
      String item = this.item;
      adapter.selectedIndex = position;
      adapter.refresh();
      adapter.onItemSelected.invoke(item);
   }
}
