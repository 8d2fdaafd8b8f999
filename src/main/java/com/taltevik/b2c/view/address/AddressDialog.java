/*
 * Lets the user pick a region one level at a time from a bottom-anchored dialog, each level's list
 * being the children of the item picked at the level above. The chosen array and the level field
 * are the shared state: showLevel loads a level's list and sets the tabs, onItemPicked records a
 * pick and either moves down or calls deliver. An address passed in preselects as many levels as
 * its codes match.
 */
package com.taltevik.b2c.view.address;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.address.AddressManager;
import com.taltevik.b2c.model.Address;
import com.taltevik.b2c.model.AddressVo;
import com.taltevik.b2c.view.address.listener.AddressDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择对话框: province → city → district → street, from the region table of AddressManager.
 * The tabs show what is picked so far; a tab goes back to its level. Picking an item with no
 * children, or at the last level, hands a new Address with the picked codes, names and full address
 * (names joined by spaces) to the AddressSelectListener. The product page ("Product") picks down to
 * the district only: its delivery area has no street.
 */
public class AddressDialog extends Dialog {

    // the provinces are the children of code 0 in the region table
    private static final int ROOT_CODE = 0;
    private static final int COLOR_NORMAL = 0xff333333;
    private static final int COLOR_SELECTED = 0xffe4393c;

    /**
     * Number of levels offered: 3 for "Product", 4 otherwise; no level at or past it is shown or
     * picked.
     */
    private final int levelCount;
    /**
     * Pick per level, indexed by level; every entry below the last pick is null.
     */
    private final AddressVo[] chosen = new AddressVo[4];
    /**
     * Level whose list is shown and whose pick the list marks.
     */
    private int level;
    /**
     * Backing list of the adapter, replaced by showLevel.
     */
    private List<AddressVo> items = new ArrayList<>();

    private TextView[] tabs;
    private ItemAdapter adapter;

    private AddressSelectListener addressSelectListener;
    private AddressDialogListener dialogListener;

    public AddressDialog(Activity activity, Address address, String from) {
        super(activity);
        levelCount = "Product".equals(from) ? 3 : 4;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Tab index equals level, so a tab click shows that level.
        tabs = new TextView[]{
                (TextView) findViewById(R.id.address_dialog_tab_province),
                (TextView) findViewById(R.id.address_dialog_tab_city),
                (TextView) findViewById(R.id.address_dialog_tab_district),
                (TextView) findViewById(R.id.address_dialog_tab_street)};
        for (int i = 0; i < tabs.length; i++) {
            final int tabLevel = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only visible tabs can be clicked, and showLevel hides every tab that is
                    // neither picked nor current, so the level above is always picked here.
                    showLevel(tabLevel);
                }
            });
        }
        findViewById(R.id.address_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only tells the dialog listener; nothing here dismisses the
                // dialog.
                if (dialogListener != null) {
                    dialogListener.onClose();
                }
            }
        });

        ListView listView = (ListView) findViewById(R.id.address_dialog_list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemPicked(items.get(position));
            }
        });

        // opens on the address passed in, as far as its codes are found
        int start = 0;
        if (address != null) {
            int[] codes = {address.provinceCode, address.cityCode, address.districtCode, address.streetCode};
            // Each level is looked up among the children of the previous match; e.g. province and
            // city found but no district gives picks for levels 0 and 1 and opens on the city list
            // with the city marked.
            for (int i = 0; i < levelCount; i++) {
                AddressVo vo = find(getLevelItems(i), codes[i]);
                if (vo == null) {
                    break;
                }
                chosen[i] = vo;
                start = i;
            }
        }
        showLevel(start);
    }

    public void setAddressSelectListener(AddressSelectListener listener) {
        addressSelectListener = listener;
    }

    public void setDialogListener(AddressDialogListener listener) {
        dialogListener = listener;
    }

    private List<AddressVo> getLevelItems(int level) {
        // Needs chosen[level - 1] for any level above 0.
        int parentCode = level == 0 ? ROOT_CODE : chosen[level - 1].code;
        return AddressManager.getInstance().getChildAddresses(parentCode);
    }

    private static AddressVo find(List<AddressVo> list, int code) {
        for (AddressVo vo : list) {
            if (vo.code == code) {
                return vo;
            }
        }
        return null;
    }

    private void showLevel(int level) {
        this.level = level;
        items = getLevelItems(level);
        for (int i = 0; i < tabs.length; i++) {
            // A tab shows if it lies within levelCount and is either picked or current; the
            // current tab without a pick shows the placeholder text.
            if (i < levelCount && (chosen[i] != null || i == level)) {
                tabs[i].setVisibility(View.VISIBLE);
                tabs[i].setText(chosen[i] != null ? chosen[i].name : "请选择");
                tabs[i].setTextColor(i == level ? COLOR_SELECTED : COLOR_NORMAL);
            } else {
                tabs[i].setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onItemPicked(AddressVo vo) {
        chosen[level] = vo;
        // a new pick drops the picks below it
        for (int i = level + 1; i < chosen.length; i++) {
            chosen[i] = null;
        }
        // Moves down only if another level is allowed and has children; e.g. with levelCount 3 a
        // district pick at level 2 delivers at once.
        if (level + 1 < levelCount && !getLevelItems(level + 1).isEmpty()) {
            showLevel(level + 1);
        } else {
            deliver();
        }
    }

    private void deliver() {
        Address address = new Address();
        StringBuilder full = new StringBuilder();
        // Names from level 0 to the current level, joined by single spaces.
        for (int i = 0; i <= level; i++) {
            if (i > 0) {
                full.append(" ");
            }
            full.append(chosen[i].name);
        }
        address.provinceCode = chosen[0].code;
        address.provinceName = chosen[0].name;
        // Fields for levels below the last pick keep the values a new Address starts with.
        if (level >= 1) {
            address.cityCode = chosen[1].code;
            address.cityName = chosen[1].name;
        }
        if (level >= 2) {
            address.districtCode = chosen[2].code;
            address.districtName = chosen[2].name;
        }
        if (level >= 3) {
            address.streetCode = chosen[3].code;
            address.streetName = chosen[3].name;
        }
        address.fullAddress = full.toString();
        // Redraws the tabs and marks the new pick; the dialog stays on the same level.
        showLevel(level);
        if (addressSelectListener != null) {
            addressSelectListener.onSelected(address);
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and colour are set again on every call.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) getLayoutInflater().inflate(R.layout.item_address_dialog, parent, false);
            }
            AddressVo vo = items.get(position);
            view.setText(vo.name);
            // the item picked at this level is marked
            boolean picked = chosen[level] != null && chosen[level].code == vo.code;
            view.setTextColor(picked ? COLOR_SELECTED : COLOR_NORMAL);
            return view;
        }
    }
}
