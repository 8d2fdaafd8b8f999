/*
 * Builds a pick-one-per-row selector for a product's colour, size and spec values and tracks which
 * combinations exist among the product's SKUs. bind wraps the item's color and size lists and the
 * distinct SKU specs into three OptionGroups, preselects the values of the SKU whose id is passed,
 * and renders one inflated row per enabled, non-empty group into the container. A tap calls
 * selectColor, selectSize or selectSpec, which update the shared group state, recompute which
 * options still match some SKU and then either redraw or, once every enabled group has a value,
 * post the matching SKU id on the default EventBus without redrawing.
 */
package com.taltevik.b2c.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.event.TextHolder;
import com.taltevik.b2c.model.ProductItemDetailUpResult;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.Logger;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 处理商品分类的选择
 */
public class ProductClassifyView {

    private static final String TAG = ProductClassifyView.class.getSimpleName();

    private final Activity activity;
    private LinearLayout container;
    /**
     * SKU rows of the bound item; every id lookup, availability check and spec list scans this
     * list, and each bind replaces it.
     */
    private List<ProductItemDetailUpResult.DetailUpResult.ColorSizesBean> colorSizes;

    /**
     * The three groups share state: selected holds the chosen text or "" for none, and selecting
     * in one group rewrites the availability flags of the others.
     */
    private OptionGroup colorGroup = new OptionGroup(); // sku所有的颜色
    private OptionGroup sizeGroup = new OptionGroup(); // sku所有的尺码
    private OptionGroup specGroup = new OptionGroup(); // sku所有的规格

    public ProductClassifyView(Activity context) {
        this.activity = context;
    }

    /**
     * selectSkuId must be non-null, since findColorSize calls equals on it, and nothing happens
     * when the item has no SKU rows. Preselection runs with initialize true, so no step posts an
     * event or renders. The order colour, size, spec matters because selectColor and selectSize
     * rebuild the spec group through fillGroup, which clears its selection, so the spec is applied
     * last to keep it.
     */
    public void bind(LinearLayout container, String selectSkuId, ProductItemDetailUpResult.DetailUpResult.ItemInfoBean itemVO) {
        this.colorSizes = itemVO.getColorSizes();
        this.container = container;
        if (ListUtils.isNotEmpty(colorSizes)) {
            if (hasNonEmpty(itemVO.getColor())) {
                fillGroup(colorGroup, itemVO.getColor(), itemVO.getColorName());
            } else {
                // An item without any non-empty colour has no colour row, and isSelectionComplete
                // then ignores colour.
                colorGroup.enabled = false;
            }
            if (hasNonEmpty(itemVO.getSize())) {
                fillGroup(sizeGroup, itemVO.getSize(), itemVO.getSizeName());
            } else {
                sizeGroup.enabled = false;
            }
            buildSpecs();

            // When no SKU has this id, the method returns before render is reached.
            ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize = findColorSize(itemVO.getColorSizes(), selectSkuId);
            if(colorSize == null){
                Logger.logWarn(TAG,"no color size, skuId is "+selectSkuId);
                return;
            }
            if(StringUtils.isNotEmpty(colorSize.getColor())){
                selectColor(colorSize.getColor(),true);
            }
            if(StringUtils.isNotEmpty(colorSize.getSize())){
                selectSize(colorSize.getSize(),true);
            }
            if(StringUtils.isNotEmpty(colorSize.getSpec())){
                selectSpec(colorSize.getSpec(),true);
            }
            render();
        }
    }

    @SuppressLint("InflateParams")
    private void render() {
        // Each call rebuilds every row from group state, so the old rows and their listeners are
        // removed first.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The order of this list fixes groupIndex, which the click listener uses to route a tap: 0
        // is colour, 1 is size and anything else is spec.
        List<OptionGroup> groups = new ArrayList<>();
        groups.add(colorGroup);
        groups.add(sizeGroup);
        groups.add(specGroup);
        for (int i = 0; i < groups.size(); i++) {
            final int groupIndex = i;
            final OptionGroup group = groups.get(groupIndex);
            if (!group.enabled || group.options.size() <= 0) {
                continue;
            }
            LinearLayout childCatetory = (LinearLayout) inflater.inflate(R.layout.component_product_detail_classify, null);
            LinearLayout tipslayout = (LinearLayout) childCatetory.findViewById(R.id.classify_tips_ll);
            TextView tips = (TextView) childCatetory.findViewById(R.id.classify_tips);
            TextView tvName = (TextView) childCatetory.findViewById(R.id.classify_name);
            tvName.setText(group.name);
            for (final Option option : group.options) {
                FlowLayout flowLayout = (FlowLayout) childCatetory.findViewById(R.id.classify_flowlayout);
                final TextView tag = (TextView) inflater.inflate(R.layout.component_product_detail_tag, null);
                tag.setText(option.text);
                // Style precedence: the selected value wins, then available options, and
                // unavailable ones get the no-stock look while staying clickable.
                if (group.selected.equals(option.text)) {
                    tag.setBackgroundResource(R.drawable.shape_rbtn_product_detail_tag_checked);
                    tag.setTextColor(ContextCompat.getColor(activity, R.color.product_detail_selected_color));
                } else if (option.available) {
                    tag.setBackgroundResource(R.drawable.shape_rbtn_product_detail_tag_normal);
                    tag.setTextColor(ContextCompat.getColor(activity, R.color.product_detail_normal_selected_color));
                } else {
                    tag.setBackgroundResource(R.drawable.shape_rbtn_product_detail_tag_no_store);
                    tag.setTextColor(ContextCompat.getColor(activity, R.color.product_detail_cannot_selected_color));
                }

                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupIndex == 0) {
                            selectColor(tag.getText().toString(), false);
                        } else if (groupIndex == 1) {
                            selectSize(tag.getText().toString(), false);
                        } else {
                            selectSpec(tag.getText().toString(), false);
                        }
                    }
                });
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.rightMargin = activity.getResources().getDimensionPixelOffset(
                        R.dimen.product_detail_color_size_txt_margin_right);
                linearParams.bottomMargin = activity.getResources().getDimensionPixelOffset(
                        R.dimen.product_detail_color_size_txt_margin_top_bottom);
                linearParams.topMargin = activity.getResources().getDimensionPixelOffset(
                        R.dimen.product_detail_color_size_txt_margin_top_bottom);
                flowLayout.addView(tag, linearParams);
            }
            // The prompt row appears only while the group has no selection; each render inflates a
            // fresh row, so it needs no explicit hiding.
            if (StringUtils.isEmpty(group.selected)) {
                tips.setText(activity.getString(R.string.product_detail_classify_select, group.name));
                tipslayout.setVisibility(View.VISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(childCatetory, params);
        }
    }

    /**
     * Collects the distinct non-empty specs of all SKUs in first-seen order; the label is the last
     * non-empty specName seen, so if SKUs carry different names the last one wins.
     */
    private void buildSpecs() {
        String specName = null;
        List<String> specs = new ArrayList<>();
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize : colorSizes) {
            if (StringUtils.isNotEmpty(colorSize.getSpecName())) {
                specName = colorSize.getSpecName();
            }
            String spec = colorSize.getSpec();
            if (StringUtils.isNotEmpty(spec)) {
                if (!specs.contains(spec)) {
                    specs.add(spec);
                }
            }
        }
        fillGroup(specGroup, specs, specName);
    }

    /**
     * Returns the first SKU whose id equals selectSkuId, or null when none does.
     */
    private static ProductItemDetailUpResult.DetailUpResult.ColorSizesBean findColorSize(List<ProductItemDetailUpResult.DetailUpResult.ColorSizesBean> list, String selectSkuId) {
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize : list) {
            if (selectSkuId.equals(colorSize.getSkuId())) {
                return colorSize;
            }
        }
        return null;
    }

    /**
     * Every wrapped option starts available, the selection is reset to "" and enabled follows
     * whether any options were given; empty strings in rawOptions still become options.
     */
    private static void fillGroup(OptionGroup group, List<String> rawOptions, String groupName) {
        // prepare and wrap options
        List<Option> options = new ArrayList<>();
        for (String raw : rawOptions) {
            options.add(new Option(raw));
        }

        // fill new value to the group
        group.name = groupName;
        group.enabled = options.size() > 0;
        group.selected = "";
        group.options = options;
    }

    /**
     * Returns the id of the first SKU that agrees with all current selections, empty selections
     * matching anything, or null when none does.
     */
    private String findSelectedSkuId() {
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize : colorSizes) {
            if (!matches(colorGroup.selected, sizeGroup.selected, specGroup.selected, colorSize)) {
                continue;
            }
            return colorSize.getSkuId();
        }
        return null;
    }

    /**
     * An empty criterion is a wildcard: with color "Red" and size and spec "", any SKU whose
     * colour is "Red" matches.
     */
    private static boolean matches(String color, String size, String spec, ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize) {
        return (StringUtils.isEmpty(color) || color.equals(colorSize.getColor())) &&
                (StringUtils.isEmpty(size) || size.equals(colorSize.getSize())) &&
                (StringUtils.isEmpty(spec) || spec.equals(colorSize.getSpec()));
    }

    /**
     * Re-selecting the current value does nothing, so tapping a selected tag never deselects it.
     * The selection is stored before the lookup, so a value not found among the options stays
     * selected.
     */
    private void selectColor(String selection, boolean initialize) {
        if (colorGroup.selected.equals(selection)) {
            // 防止重复加载
            Logger.logVerbose(TAG, "select color already selected");
            return;
        }
        colorGroup.selected = selection;
        Option colorMatch = findCell(selection, colorGroup);
        if (colorMatch == null) {
            return;
        } else if (!colorMatch.available) {
            // Picking a colour that no SKU pairs with the current size or spec drops those
            // selections and recomputes colour availability against empty ones, so every colour
            // present in some SKU becomes available again.
            sizeGroup.selected = "";
            specGroup.selected = "";
            updateColorCells();
        } else {
            // 选择完整时通知所选的skuId
            if (!initialize && isSelectionComplete()) {
                EventBus.getDefault().post(new TextHolder(findSelectedSkuId()));
                return;
            }
        }
        if (sizeGroup.enabled) {
            updateSizeCells();
        }
        // Rebuilding the spec options clears any spec selection, since fillGroup resets selected.
        updateSpecGroup();
        if (!initialize) {
            render();
        }
    }

    /**
     * Mirrors selectColor with colour and size swapped; an unavailable size clears colour and
     * spec, after which colour availability is recomputed against the new size alone.
     */
    private void selectSize(String selection, boolean initialize) {
        if (sizeGroup.selected.equals(selection)) {
            // 防止重复加载
            Logger.logVerbose(TAG, "select size already selected");
            return;
        }
        sizeGroup.selected = selection;
        Option sizeMatch = findCell(selection, sizeGroup);
        if (sizeMatch == null) {
            return;
        } else if (!sizeMatch.available) {
            colorGroup.selected = "";
            specGroup.selected = "";
        } else {
            // 选择完整时通知所选的skuId
            if (!initialize && isSelectionComplete()) {
                EventBus.getDefault().post(new TextHolder(findSelectedSkuId()));
                return;
            }
        }
        if (colorGroup.enabled) {
            updateColorCells();
        }
        updateSpecGroup();

        if (!initialize) {
            render();
        }
    }

    /**
     * Spec availability is not checked here and the spec list is not rebuilt; only colour and size
     * availability are recomputed against the new spec.
     */
    private void selectSpec(String option, boolean initialize) {
        if (specGroup.selected.equals(option)) {
            // 防止重复加载
            Logger.logVerbose(TAG, "select spec already selected");
            return;
        }
        specGroup.selected = option;
        if (!initialize && isSelectionComplete()) {
            EventBus.getDefault().post(new TextHolder(findSelectedSkuId()));
            return;
        }
        if (colorGroup.enabled) {
            updateColorCells();
        }
        if (sizeGroup.enabled) {
            updateSizeCells();
        }
        if (!initialize) {
            render();
        }
    }

    /**
     * The selected colour is skipped and keeps its previous flag; any other colour is available
     * when some SKU has it together with the current size and spec selections.
     */
    private void updateColorCells() {
        // update color cell for each color option
        for (final Option option : colorGroup.options) {
            if (colorGroup.selected.equals(option.text)) {
                continue;
            }
            if (containsMatch(colorSizes, option.text, sizeGroup.selected, specGroup.selected)) {
                option.available = true;
            } else {
                option.available = false;
            }
        }
    }

    /**
     * Same rule as updateColorCells, applied to sizes against the current colour and spec
     * selections.
     */
    private void updateSizeCells() {
        for (final Option option : sizeGroup.options) {
            if (sizeGroup.selected.equals(option.text)) {
                continue;
            }
            if (containsMatch(colorSizes, colorGroup.selected, option.text, specGroup.selected)) {
                option.available = true;
            } else {
                option.available = false;
            }
            Logger.logVerbose(TAG, "update size cell " + option.text + " can select " + option.available);
        }
    }

    /**
     * Restricts spec options to SKUs agreeing with the chosen colour and size and keeps the
     * existing label; with no spec left the group becomes disabled and drops out of render and
     * isSelectionComplete. SKU colour and size are compared with equals on the SKU side, so they
     * must be non-null whenever a selection is set.
     */
    private void updateSpecGroup() {
        List<String> specs = new ArrayList<>();
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize : colorSizes) {
            if ((StringUtils.isEmpty(colorGroup.selected) || colorSize.getColor().equals(colorGroup.selected))
                    && (StringUtils.isEmpty(sizeGroup.selected) || colorSize.getSize().equals(sizeGroup.selected))) {
                String spec = colorSize.getSpec();
                if (StringUtils.isNotEmpty(spec)) {
                    if (!specs.contains(spec)) {
                        specs.add(spec);
                    }
                }
            }
        }
        fillGroup(specGroup, specs, specGroup.name);
    }

    /**
     * A disabled group counts as satisfied: with colour "Red" chosen, size disabled and spec
     * enabled but "", the result stays false until a spec is picked.
     */
    private boolean isSelectionComplete() {
        return (!colorGroup.enabled || StringUtils.isNotEmpty(colorGroup.selected)) &&
                (!sizeGroup.enabled || StringUtils.isNotEmpty(sizeGroup.selected)) &&
                (!specGroup.enabled || StringUtils.isNotEmpty(specGroup.selected));
    }


    /**
     * True as soon as one SKU matches under the wildcard rule of matches.
     */
    private static boolean containsMatch(List<ProductItemDetailUpResult.DetailUpResult.ColorSizesBean> list, String color, String size, String spec) {
        boolean match = false;
        for (ProductItemDetailUpResult.DetailUpResult.ColorSizesBean colorSize : list) {
            if (matches(color, size, spec, colorSize)) {
                match = true;
                break;
            }
        }
        return match;
    }


    /**
     * @param optionTitle 选择项
     * @param root        所要查找的属性分组
     * @return 根据所选的参数从相应的分组中查找对应的选择项，找不到时返回null
     */
    private static Option findCell(String optionTitle, OptionGroup root) {
        for (Option option : root.options) {
            if (optionTitle.equals(option.text)) {
                return option;
            }
        }
        return null;
    }

    /**
     * True when the list exists and holds at least one non-empty entry; a list of only empty
     * strings counts as empty.
     */
    private static boolean hasNonEmpty(List<String> rawOptions) {
        if (ListUtils.isEmpty(rawOptions)) {
            return false;
        }
        for (String rawOption : rawOptions) {
            if (StringUtils.isNotEmpty(rawOption)) {
                return true;
            }
        }
        return false;
    }

    /**
     * available is recomputed by the update methods and drives the tag style in render.
     */
    private static class Option {
        String text = "";
        boolean available = true;

        Option(String text) {
            this.text = text;
        }
    }

    /**
     * selected uses "" rather than null for no choice, which the equals calls in the select
     * methods rely on.
     */
    private class OptionGroup {
        String name = "";
        boolean enabled = false;
        String selected = "";
        List<Option> options = new ArrayList<>();
    }

}
