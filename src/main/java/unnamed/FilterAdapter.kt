/*
 * The header's filter pills, one per ToolMode. All is selected while no other pill is; tapping All
 * clears the others, tapping another pill adds it to or takes it from the selection. Each change
 * hands the new selection (All never in it) to onFilterChange.
 */
package unnamed

import ai.brironex.databinding.ItemFilterPillBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FilterAdapter(
    private val items: List<ToolMode>,
    private val onFilterChange: (Set<ToolMode>) -> Unit,
) : RecyclerView.Adapter<FilterAdapter.PillHolder>() {
    var selected: Set<ToolMode> = emptySet()
        private set

    class PillHolder(val binding: ItemFilterPillBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PillHolder(ItemFilterPillBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: PillHolder, position: Int) {
        val mode = items[position]
        holder.binding.tvTitle.setText(mode.titleRes)
        holder.binding.root.isSelected = if (mode == ToolMode.All) selected.isEmpty() else mode in selected
        holder.binding.root.setOnClickListener {
            selected = when (mode) {
                ToolMode.All -> emptySet()
                in selected -> selected - mode
                else -> selected + mode
            }
            notifyDataSetChanged()
            onFilterChange(selected)
        }
    }
}
