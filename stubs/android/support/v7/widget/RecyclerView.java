// Stand-in for the support library's RecyclerView: a scrolling column that shows every row, in order.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {
    // Layout frozen, layout manager
    public boolean t;
    public LayoutManager m_2;
    final LinearLayout rows;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        m_2 = layoutManager;
    }

    public void setAdapter(Adapter<?> adapter) {
        adapter.a.view = this;
        adapter.a.a();
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        // Redraws every row
        public final Rows a = new Rows(this);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);
    }

    public static final class Rows {
        private final Adapter<ViewHolder> adapter;
        RecyclerView view;

        @SuppressWarnings("unchecked")
        Rows(Adapter<?> adapter) {
            this.adapter = (Adapter<ViewHolder>) adapter;
        }

        public void a() {
            if (view == null) {
                return;
            }
            view.rows.removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ViewHolder holder = adapter.onCreateViewHolder(view.rows, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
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
        // Scrolls to a row
        public void a(RecyclerView view, int position) {
            View row = view.rows.getChildAt(Math.min(position, view.rows.getChildCount() - 1));
            if (row != null) {
                view.smoothScrollTo(0, row.getTop());
            }
        }
    }
}
