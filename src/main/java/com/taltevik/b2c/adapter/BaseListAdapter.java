/*
 * Base class for ListView adapters that hold an untyped item list. Subclasses add rows through
 * addAll or addFirst, read them through getItem, and supply getView. Each mutator can call
 * notifyDataSetChanged; passing refresh as false lets several changes be batched and then shown
 * with one final refresh.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表Adapter基类
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected List<Object> items = null;
    protected Context context = null;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public BaseListAdapter clear() {
        return clear(true);
    }

    /**
     * Returns this so calls can be chained.
     */
    public BaseListAdapter clear(boolean refresh) {
        if (null != items) {
            items.clear();
            if (refresh) {
                notifyDataSetChanged();
            }
        }
        return this;
    }

    public void addAll(List<?> list) {
        addAll(list, true);
    }

    /**
     * Null or empty lists are ignored and trigger no refresh.
     */
    public void addAll(List<?> list, boolean refresh) {
        if (list != null && list.size() > 0) {
            items.addAll(list);
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    public void addAll(Object[] items) {
        addAll(items, true);
    }

    /**
     * Appends the array's elements; an empty array adds nothing and skips the refresh.
     */
    public void addAll(Object[] items, boolean refresh) {
        if (items != null) {
            Collections.addAll(this.items, items);
            if (items.length > 0) {
                if (refresh) {
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Inserts at the head; a null item is not added, but the list is still redrawn whenever it is
     * non-empty.
     */
    public void addFirst(Object item) {
        if (item != null) {
            this.items.add(0, item);
        }

        if (this.items.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it need a manual
     * notifyDataSetChanged.
     */
    public List<Object> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        return position < getCount() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }


}
