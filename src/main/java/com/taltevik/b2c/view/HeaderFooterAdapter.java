/*
 * A base RecyclerView adapter that shows an optional header row, then a list of data rows, then an
 * optional footer row; subclasses create and bind only the data rows. getItemCount,
 * getItemViewType and getDataPosition share one position scheme. The header sits at 0 if present,
 * the footer at the last position if present, and data rows fill the positions between, with view
 * types 1, 2 and 0. The list mutators and setFooterView send ranged or full change notifications
 * so the RecyclerView stays in step. On attach, header and footer are made to span the full width
 * under grid and staggered-grid layout managers.
 */
package com.taltevik.b2c.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View headerView;
    private View footerView;
    /**
     * Data rows in adapter order; a row's index here is its adapter position minus one when a
     * header is present.
     */
    private ArrayList<T> items = new ArrayList<>();
    /**
     * When this is non-null at bind time, each bound data row gets a click handler.
     */
    private ItemClickListener<T> itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Removal is notified at the old last position before the field changes, and insertion at the
     * new last position after it. Swapping one footer for another therefore reports a remove and
     * then an insert at the same slot, and passing null only removes an existing footer.
     */
    public void setFooterView(View footerView) {
        if (this.footerView != null) {
            notifyItemRemoved(getItemCount() - 1);
        }
        this.footerView = footerView;
        if (footerView != null) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public HeaderFooterAdapter addItems(List<T> items) {
        // New rows go after the last item, before the footer.
        int len = footerView != null ? getItemCount() - 1 : getItemCount();
        // ArrayList.addAll copies the element references, so later changes to the caller's list
        // are not seen here.
        this.items.addAll(items);
        // Example: two items and a footer give a count of 3 and len 2; adding three items reports
        // inserts at positions 2 to 4, and the footer shifts to 5.
        notifyItemRangeInserted(len, items.size());
        return this;
    }

    public HeaderFooterAdapter replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        return this;
    }

    public HeaderFooterAdapter clearItems() {
        this.items.clear();
        notifyDataSetChanged();
        return this;
    }

    /**
     * With notifyChange false the list is emptied silently, so the caller must notify the
     * RecyclerView before its next layout pass to keep the counts consistent.
     */
    public HeaderFooterAdapter clearItemsAndNotify(boolean notifyChange) {
        this.items.clear();
        if(notifyChange) {
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Data rows always report type 0 here. Example: three items plus a footer give four rows, and
     * position 3 is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && this.headerView != null) {
            return 1;
        } else if (position == getItemCount() - 1 && this.footerView != null) {
            return 2;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header or footer View itself becomes the holder's itemView, so it is wrapped in a
        // new holder rather than inflated.
        if (this.headerView != null && viewType == 1) {
            return new HeaderFooterViewHolder(this.headerView);
        } else if (this.footerView != null && viewType == 2) {
            return new HeaderFooterViewHolder(this.footerView);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind.
        if (getItemViewType(position) == 1 || getItemViewType(position) == 2) {
            return;
        }

        // dataPosition and item are captured for the click handler, so a click reports the values
        // from the most recent bind of that holder.
        final int dataPosition = getDataPosition(holder);
        final T item = items.get(dataPosition);
        bindItemViewHolder(holder, dataPosition, item);

        // The handler is attached only when a listener exists at bind time; rows bound before
        // setItemClickListener get none until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(dataPosition, item);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read at attach time, so it must be set on the RecyclerView before
        // this adapter; a GridLayoutManager set later keeps its own span lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize = 1;
                    // Header and footer take the full span count and data rows one cell; for
                    // example, with 3 spans the footer fills a whole row.
                    spanSize = getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : spanSize;
                    spanSize = getItemViewType(position) == 2 ? gridLayoutManager.getSpanCount() : spanSize;
                    return spanSize;
                }
            });
        }
    }

    /**
     * Staggered grids have no span lookup, so full width is set on the header's or footer's layout
     * params as each view is attached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (holder.getLayoutPosition() == 0 && this.headerView != null) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
        if ((getItemCount() >= 1 && this.footerView != null) && layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (holder.getLayoutPosition() == getItemCount() - 1) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }

    }

    /**
     * Returns -1 for the header holder itself when a header exists, so the result is meaningful
     * only for data rows.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        position = this.headerView != null ? position - 1 : position;
        return position;
    }

    /**
     * Example: 5 items with both header and footer give 7.
     */
    @Override
    public int getItemCount() {
        int len = items.size();
        len = this.headerView != null ? len + 1 : len;
        len = this.footerView != null ? len + 1 : len;
        return len;
    }

    /**
     * Called for every view type except the header and footer cases handled above.
     */
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * position is the index into the data list, not the adapter position.
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, T data);


    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
