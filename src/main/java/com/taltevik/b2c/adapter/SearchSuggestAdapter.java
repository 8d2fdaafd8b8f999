/*
 * Lists search suggestions in a RecyclerView and keeps one row highlighted. setItems and clear
 * replace the contents and reset the highlight. Tapping a row reports the suggestion to the
 * listener, then moves the highlight to that row and redraws only the old and new rows.
 * bindViewHolder applies the highlight by comparing each position with selectedPosition.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.SearchSuggestResult.SearchSuggest;
import com.taltevik.b2c.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索建议列表的适配器
 */
public class SearchSuggestAdapter extends RecyclerView.Adapter{

    private Context context;

    /**
     * Never reassigned; setItems copies elements into this list, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<SearchSuggest> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GuessViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGuessViewHolder(parent, viewType);
    }


    public interface SuggestClickListener<T> {
        void onItemClick(T data, View view);
    }

    private SuggestClickListener<SearchSuggest> listener;

    public SearchSuggestAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SuggestClickListener<SearchSuggest> listener) {
        this.listener = listener;
    }

    /**
     * Redraws only when there was something to remove, but resets the highlight every time;
     * returns this for chaining.
     */
    public SearchSuggestAdapter clear() {
        if (ListUtils.isNotEmpty(items)) {
            items.clear();
            notifyDataSetChanged();
        }

        selectedPosition = -1;

        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public SearchSuggestAdapter setItems(List<SearchSuggest> items) {
        this.items.clear();
        if (ListUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }

        selectedPosition = -1;

        notifyDataSetChanged();

        return this;
    }

    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * Redraws the new row and then the previous one: moving from 2 to 5 notifies 5, then 2. The
     * same position does nothing, and a -1 on either side is skipped.
     */
    private void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int previous = selectedPosition;
            selectedPosition = position;
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
            if (previous >= 0) {
                notifyItemChanged(previous);
            }

        }
    }

    public GuessViewHolder createGuessViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_guess, parent, false);
        GuessViewHolder viewHolder = new GuessViewHolder(view);
        viewHolder.itemArea = view.findViewById(R.id.areaItem);
        viewHolder.nameView = (TextView) view.findViewById(R.id.txtSearchName);
        viewHolder.numView = (TextView) view.findViewById(R.id.txtSearchNum);

        return viewHolder;
    }


    public void bindViewHolder(final GuessViewHolder holder, int position) {

        final SearchSuggest item = items.get(position);

        // The keyword may contain markup, which Html.fromHtml renders.
        holder.nameView.setText(Html.fromHtml(item.getKeyword()));
        holder.itemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, v);
                }

                // getAdapterPosition gives the row's position at tap time, which can differ from
                // the position captured when the row was bound.
                setSelectedPosition(holder.getAdapterPosition());
            }
        });


        // Both branches set the state, so a recycled row loses a stale highlight.
        if (position == selectedPosition) {
            holder.itemArea.setSelected(true);
        } else {
            holder.itemArea.setSelected(false);
        }
    }


    public class GuessViewHolder extends RecyclerView.ViewHolder {
        View itemArea;
        TextView nameView;
        TextView numView;

        public GuessViewHolder(View itemView) {
            super(itemView);

        }
    }

}
