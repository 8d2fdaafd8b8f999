/*
 * Draws an order's tracking history as a vertical timeline, one row per status entry with its
 * description and time. getItemViewType sorts rows into first, middle and last so getView can pick
 * the drawable for the node dot. getView also sets the connecting line's top margin on the first
 * row and its bottom margin on the last, and colors the first row green. Because rows are
 * recycled, the margins and colors are reset to defaults before the position checks run.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.model.MyOrderHistoryResult;

/**
 *
 * 订单历史列表适配器
 */
public class OrderHistoryAdapter extends BaseListAdapter {

    private Context inflaterContext;

    public OrderHistoryAdapter(Context context) {
        super(context);
        this.inflaterContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;

        HistoryViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            view = LayoutInflater.from(inflaterContext).inflate(R.layout.item_my_order_history, null);
            holder = new HistoryViewHolder();
            holder.statusText = (TextView) view.findViewById(R.id.txt_history_status);
            holder.timeText = (TextView) view.findViewById(R.id.txt_history_time);
            holder.nodeLine = (ImageView) view.findViewById(R.id.my_order_history_node_line);
            holder.nodeTop = (ImageView) view.findViewById(R.id.my_order_history_node_top);

            view.setTag(holder);

            convertView = view;
        } else {

            holder = (HistoryViewHolder) convertView.getTag();

        }

        // acceptAddress is shown as the status description and acceptTime as its time.
        MyOrderHistoryResult.MyOrderHistoryItem item = (MyOrderHistoryResult.MyOrderHistoryItem) getItem(position);

        if (item != null) {

            holder.statusText.setText(item.acceptAddress);
            holder.timeText.setText(item.acceptTime);
            // The node line's params are cast to FrameLayout.LayoutParams, so its parent in the
            // row layout must be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.nodeLine.getLayoutParams();
            // Reset first because a recycled view may still carry the first or last row's margins
            // and colors.
            params.topMargin = 0;
            params.bottomMargin = 0;
            holder.statusText.setTextColor(context.getResources().getColor(R.color.common_text_light));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.common_text_light));

            // Indenting the line's top on the first row and its bottom on the last makes it start
            // and end at the outer nodes; a one-item list gets both margins.
            if(position == 0){
            params.topMargin = (int) (context.getResources().getDimension(R.dimen.order_history_item_view_node_line_margin));
                holder.statusText.setTextColor(context.getResources().getColor(R.color.order_history_list_item_txt_green_color));
                holder.timeText.setTextColor(context.getResources().getColor(R.color.order_history_list_item_txt_green_color));
            }

            if(position == getCount() - 1){
                params.bottomMargin = (int) (context.getResources().getDimension(R.dimen.order_history_item_view_node_line_margin));
            }

            holder.nodeLine.setLayoutParams(params);

            // Type 0 gets the green dot and types 1 and 2 the grey one; for example, four entries
            // at positions 0 to 3 map to types 0, 1, 1, 2.
            switch (type) {
                case 0:
                    holder.nodeTop.setBackgroundResource(R.drawable.shape_order_history_image_round_green_bg);
                    break;
                case 1:
                    holder.nodeTop.setBackgroundResource(R.drawable.shape_order_history_image_round_grey_bg);
                    break;
                case 2:
                    holder.nodeTop.setBackgroundResource(R.drawable.shape_order_history_image_round_grey_bg);
                    break;
                default:
                    break;
            }


        }

        return convertView;
    }

    /**
     * This must cover the three values getItemViewType can return, so the list recycles rows per
     * type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int state = 0;
        // With zero or one entry, state stays 0, so the single row is green.
        if (getCount() == 0 || getCount() == 1) {//只有一条状态则为绿色

        } else if (getCount() == 2) {//只有两条状态则有一条为绿色

            if (position == 0) {
                state = 0;
            } else {
                state = 2;
            }

        } else {//正常状态

            // With three or more entries, the first is 0, the last is 2 and the rest are 1; a
            // count of 3 maps positions 0, 1, 2 to 0, 1, 2.
            if (position == getCount() - 1) {
                state = 2;
            } else if (position == 0) {
                state = 0;
            } else {
                state = 1;
            }

        }

        return state;
    }

    class HistoryViewHolder {
        TextView statusText;//状态描述
        TextView timeText;//状态时间

        ImageView nodeLine;//时间点连接线
        ImageView nodeTop;//时间点
    }
}
