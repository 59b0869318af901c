/*
 * Shows a list of string labels as single-choice rows and checks the row whose position equals
 * selectedIndex. A click on a bound row reports that row's label through onItemSelected. The
 * adapter never changes selectedIndex itself, so a caller has to update it and then call refresh
 * to redraw the checks.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import app.controllers.DispatchFunction
import com.opensource.i2pradio.R
import androidx.recyclerview.widget.RecyclerView

class ChoiceListAdapter(
    var items: List<String>,
    @JvmField
    var selectedIndex: Int,
    @JvmField
    val onItemSelected: DispatchFunction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_single_choice, parent, false)
        return ChoiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stationHolder = holder as ChoiceViewHolder

        // A position at or past items.size leaves that row's views as they were.
        if (position < items.size) {
            val label = items[position]
            stationHolder.title?.text = label
            stationHolder.radio?.isChecked = position == selectedIndex
            stationHolder.itemView.setOnClickListener {
                // Reports the label captured at bind time.
                onItemSelected.invoke(label)
            }
        }
    }
    override fun getItemCount(): Int = items.size

    fun refresh() = notifyDataSetChanged()
}
