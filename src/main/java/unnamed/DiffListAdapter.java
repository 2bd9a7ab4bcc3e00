/*
 * A RecyclerView adapter over a list that an AsyncListDiffer keeps: a submitted list is diffed
 * against the shown one off the main thread, and the rows shown are differ.getCurrentList().
 */
package unnamed;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DiffListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AsyncListDiffer differ;

    protected DiffListAdapter(DiffUtil.ItemCallback callback) {
        this.differ = new AsyncListDiffer(this, callback);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }
}
