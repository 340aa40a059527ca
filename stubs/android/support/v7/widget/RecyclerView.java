// Stand-in for the support library's RecyclerView: a scrolling column that shows every row, in order.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    private LayoutManager layoutManager;
    final LinearLayout rows;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.view = this;
        adapter.notifyDataSetChanged();
    }

    // Scrolls to a row, when a layout manager is set
    public void smoothScrollToPosition(int position) {
        if (layoutManager == null) {
            return;
        }
        View row = rows.getChildAt(Math.min(position, rows.getChildCount() - 1));
        if (row != null) {
            smoothScrollTo(0, row.getTop());
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        // Redraws every row
        public final void notifyDataSetChanged() {
            if (view == null) {
                return;
            }
            // Removes every row, then creates and binds a new holder for each item, reusing none;
            // the support library binds only rows on screen and recycles holders.
            view.rows.removeAllViews();
            for (int i = 0; i < getItemCount(); i++) {
                VH holder = onCreateViewHolder(view.rows, getItemViewType(i));
                onBindViewHolder(holder, i);
                view.rows.addView(holder.itemView);
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
