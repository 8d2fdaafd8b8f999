/*
 * Shows a shopping cart as an expandable list in which each group is a cart product and each child
 * is one of that product's gift SKUs. The check area and the plus and minus buttons do not change
 * the model locally. They send a CheckSkuRequest or ChangeSkuNumRequest, and a successful response
 * goes through handleCartResult. That method replaces the product list with the flattened server
 * data, posts a CartDataHolder on the default EventBus and redraws. The products field is the
 * state shared by the binding methods and these network callbacks. getGroupCount tolerates a null
 * list, but getGroup and getChildrenCount index it directly.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.event.CartDataHolder;
import com.taltevik.b2c.fragment.CartFragment;
import com.taltevik.b2c.model.CartResult;
import com.taltevik.b2c.model.CheckEditParams;
import com.taltevik.b2c.net.ChangeSkuNumRequest;
import com.taltevik.b2c.net.CheckSkuRequest;
import com.taltevik.b2c.net.base.ApiTask;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.BorderImageView;
import com.taltevik.b2c.view.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车适配器
 */
public class CartAdapter extends BaseExpandableListAdapter {

  /**
   * Used for inflation, resources, starting the product detail screen and building requests; when
   * it is null, handleCartResult ignores server responses.
   */
  private Context context;

  /**
   * One entry per group row, in display order; replaced wholesale by handleCartResult after each
   * successful request.
   */
  private List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products;

  public CartAdapter(Context context) {
    this.context = context;
  }

  /**
   * Empties the previously held list object, so any reference obtained earlier from getProducts
   * sees it empty, then adopts the caller's list without copying and redraws.
   */
  public void setProducts(List<CartResult.DataBean.VenderCartListBean.CartProductListBean> products) {
    if (this.products != null) {
      this.products.clear();
    }
    this.products = products;
    notifyDataSetChanged();
  }

  /**
   * Keeps the same list object, so getProducts returns an empty list rather than null afterwards;
   * if no list was ever set, products stays null and getGroupCount reports 0.
   */
  public void clearProducts() {
    if (products != null) {
      products.clear();
    }
    notifyDataSetChanged();
  }

  /**
   * Returns the live list held by the adapter, not a copy.
   */
  public List<CartResult.DataBean.VenderCartListBean.CartProductListBean> getProducts() {
    return products;
  }

  /**
   * Child views read gift data straight from products by position, so no child object is exposed
   * here.
   */
  @Override public Object getChild(int groupPosition, int childPosition) {
    return null;
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  /**
   * Counts the product's gift SKUs, or 0 when the product has no gift object; for example, a gift
   * list of 2 SKUs gives 2 child rows under that product.
   */
  @Override public int getChildrenCount(int groupPosition) {
    return products.get(groupPosition).getCartProductGift() == null ? 0
        : products.get(groupPosition).getCartProductGift().getCartProductGiftSkuList().size();
  }

  @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    ChildHolder childHolder;
    if (convertView == null) {
      childHolder = new ChildHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.child_group_item, parent, false);
      childHolder.titleView = convertView.findViewById(R.id.tvCartProductGiftTitle);
      childHolder.imageView = convertView.findViewById(R.id.ivCartProductGiftImage);
      childHolder.specView = convertView.findViewById(R.id.tvCartProductGiftSpec);
      childHolder.numView = convertView.findViewById(R.id.tvCartProductGiftNums);
      convertView.setTag(childHolder);
    } else {
      childHolder = (ChildHolder) convertView.getTag();
    }

    // Every field bound inside this loop comes from the gift at childPosition.
    for (int i = 0; i < products.get(groupPosition)
        .getCartProductGift()
        .getCartProductGiftSkuList()
        .size(); i++) {
      ImageLoaderHelper.displayImage(childHolder.imageView, products.get(groupPosition)
          .getCartProductGift()
          .getCartProductGiftSkuList()
          .get(childPosition)
          .getImage());
      childHolder.titleView.setText(products.get(groupPosition)
          .getCartProductGift()
          .getCartProductGiftSkuList()
          .get(childPosition)
          .getName());
      childHolder.specView.setText(products.get(groupPosition)
          .getCartProductGift()
          .getCartProductGiftSkuList()
          .get(childPosition)
          .getColorSizeTxt());
      childHolder.numView.setText(context.getString(R.string.cart_product_gift_count, products.get(groupPosition)
          .getCartProductGift()
          .getCartProductGiftSkuList()
          .get(childPosition)
          .getNum()));
    }

    // The last gift row gets the normal bottom padding and the others get the has-more padding;
    // with 3 gifts, child 2 uses normal while children 0 and 1 use has-more.
    if (childPosition == products.get(groupPosition)
        .getCartProductGift()
        .getCartProductGiftSkuList()
        .size() - 1) {
      // getDimension returns pixels as a float, which the cast truncates.
      convertView.setPadding((int) context.getResources()
          .getDimension(R.dimen.cart_item_child_view_normal_left_padding), 0, 0, (int) context.getResources()
          .getDimension(R.dimen.cart_item_child_view_normal_bottom_padding));
    } else {
      convertView.setPadding((int) context.getResources()
          .getDimension(R.dimen.cart_item_child_view_normal_left_padding), 0, 0, (int) context.getResources()
          .getDimension(R.dimen.cart_item_child_view_has_more_bottom_padding));
    }
    return convertView;
  }

  @Override public Object getGroup(int groupPosition) {
    return products.get(groupPosition);
  }

  @Override public int getGroupCount() {
    // A null list counts as empty, so the list asks for no rows before setProducts is called.
    return products != null ? products.size() : 0;
  }

  @Override public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    final GroupHolder groupHolder;
    if (convertView == null) {
      groupHolder = new GroupHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.parent_group_item, parent, false);
      groupHolder.productLayout = convertView.findViewById(R.id.cart__product_rl);
      groupHolder.titleView = convertView.findViewById(R.id.cart_product_title_tv);
      groupHolder.countView = convertView.findViewById(R.id.cart_product_txt_count);
      groupHolder.priceView = convertView.findViewById(R.id.cart_product_price_tv);
      groupHolder.checkBox = convertView.findViewById(R.id.cbx_select);
      groupHolder.imageView = convertView.findViewById(R.id.cart_product_img_iv);
      groupHolder.decreaseImage = convertView.findViewById(R.id.img_decrease);
      groupHolder.increaseImage = convertView.findViewById(R.id.img_increase);
      // Set up only when a row is inflated, so a recycled row keeps the delegate installed the
      // first time.
      expandTouchArea(groupHolder.decreaseImage, 5);
      expandTouchArea(groupHolder.increaseImage, 5);
      groupHolder.dividerView = convertView.findViewById(R.id.divider_view);
      groupHolder.checkLayout = convertView.findViewById(R.id.cbx_select_ll);
      groupHolder.groupItemLayout = convertView.findViewById(R.id.cart_parent_group_item);
      groupHolder.statusImage = convertView.findViewById(R.id.indexStatusImage);
      groupHolder.statusView = convertView.findViewById(R.id.indexStatusTxt);
      groupHolder.specView = convertView.findViewById(R.id.cart_product_spec_tv);
      groupHolder.limitView = convertView.findViewById(R.id.limitTxt);
      convertView.setTag(groupHolder);
    } else {
      groupHolder = (GroupHolder) convertView.getTag();
    }
    // Bound as final so the click listeners below act on this row's product object even after the
    // row scrolls.
    final CartResult.DataBean.VenderCartListBean.CartProductListBean product =
        products.get(groupPosition);
    final String targetId = product.getTargetId();
    final String skuId = product.getSkuId();

    final int type = product.getType();
    final String packId = product.getPackId();

    // The count is display only, so any listener left on a recycled view is removed.
    groupHolder.countView.setOnClickListener(null);

    groupHolder.groupItemLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ProductDetailActivity.start(context, product.getSkuId());
      }
    });

    // Returning false leaves the long press unconsumed.
    groupHolder.groupItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        return false;
      }
    });
    // The first group has no divider above it; every later group shows one.
    if (groupPosition == 0) {
      groupHolder.dividerView.setVisibility(View.GONE);
    } else {
      groupHolder.dividerView.setVisibility(View.VISIBLE);
    }

    // Only a checkType of exactly "1" shows as checked; any other value, including null, shows
    // unchecked.
    boolean isChecked = "1".equals(product.getCheckType());
    groupHolder.checkBox.setChecked(isChecked);

    final GroupHolder holder = groupHolder;
    // Requests the opposite of the box's current state without toggling the box here; the box
    // changes only when the refreshed list is rebound from checkType.
    groupHolder.checkLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (holder.checkBox.isChecked()) {
          updateCheckState(false, product);
        } else {
          updateCheckState(true, product);
        }
      }
    });

    // 设置减号点击事件
    if (product.getNum() <= 1) {
      // At a count of 1 or below, the minus button is drawn unselected and gets no listener, so it
      // cannot send a count under 1.
      groupHolder.decreaseImage.setSelected(false);
      groupHolder.decreaseImage.setOnClickListener(null);
    } else {
      groupHolder.decreaseImage.setSelected(true);
      groupHolder.decreaseImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // With num 3 and maxNum 5, 2 is sent. With num 5 and maxNum 3, the result 4 is at least
          // the maximum, so a toast shows and 3 is sent instead.
          int num = product.getNum();
          num -= 1;
          if (num >= product.getMaxNum()) {
            Toaster.showText(context.getString(R.string.cart_inventory_warning_toast_msg, product.getMaxNum()));
            num = product.getMaxNum();
          }
          // Uses the type, ids and pack id captured when the row was bound.
          updateNum(type, num, skuId, targetId, packId);
        }
      });
    }
    // 设置加号点击事件
    if (product.getNum() >= product.getMaxNum()) {
      // When the count has reached the maximum, for example 5 of 5, the plus button is drawn
      // unselected but stays clickable and only shows a toast.
      groupHolder.increaseImage.setSelected(false);
      groupHolder.increaseImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Toaster.showToastResId(R.string.cart_num_max);
        }
      });
    } else {
      groupHolder.increaseImage.setSelected(true);
      groupHolder.increaseImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          int num = product.getNum();
          num += 1;
          // Sends the count plus one, for example 2 becomes 3; the field values are read from the
          // product when the click happens.
          updateNum(product.getType(), num, product.getSkuId(), product.getTargetId(),
              product.getPackId());
        }
      });
    }

    // The limit note appears only when the product has non-empty limit text; otherwise the view
    // collapses.
    if (StringUtils.isNotEmpty(product.getLimitTxt())) {
      groupHolder.limitView.setVisibility(View.VISIBLE);
      groupHolder.limitView.setText(product.getLimitTxt());
    } else {
      groupHolder.limitView.setVisibility(View.GONE);
    }

    // Reset to visible on every bind so a recycled row always shows both.
    groupHolder.checkBox.setVisibility(View.VISIBLE);
    groupHolder.productLayout.setVisibility(View.VISIBLE);

    // A status of exactly "1" hides the status image; any other value shows it.
    if ("1".equals(product.getStatus())) {
      groupHolder.statusImage.setVisibility(View.GONE);
    } else {
      groupHolder.statusImage.setVisibility(View.VISIBLE);
    }

    ImageLoaderHelper.displayImage(groupHolder.imageView, product.getImage());
    groupHolder.titleView.setText(product.getName());
    groupHolder.specView.setText(product.getColorSizeTxt());
    groupHolder.countView.setText(String.valueOf(product.getNum()));
    groupHolder.priceView.setText(product.getPrice());

    if (StringUtils.isNotEmpty(product.getStatusTxt())) {
      groupHolder.statusView.setVisibility(View.VISIBLE);
      groupHolder.statusView.setText(product.getStatusTxt());
    } else {
      groupHolder.statusView.setVisibility(View.GONE);
    }
    // An expanded group, which has gift rows below it, gets the has-child bottom padding; a
    // collapsed one gets the normal padding.
    if (isExpanded) {
      convertView.setPadding(0, 0, 0, (int) context.getResources()
          .getDimension(R.dimen.cart_item_group_view_has_child_bottom_padding));
    } else {
      convertView.setPadding(0, 0, 0, (int) context.getResources()
          .getDimension(R.dimen.cart_item_group_view_normal_bottom_padding));
    }
    return convertView;
  }

  /**
   * Wraps this one product's sku, target, count, type and pack id in a single-item list and sends
   * it with the requested selection state while showing a dialog. A nonzero result code shows a
   * network error toast, a zero code with null data does nothing, and any other result refreshes
   * the cart.
   */
  private void updateCheckState(boolean isSelect,
      CartResult.DataBean.VenderCartListBean.CartProductListBean product) {
    // 构造请求参数
    CheckEditParams checkEditParams = new CheckEditParams();
    CheckEditParams.CartSkuRequestListBean cartSkuRequestListBean =
        new CheckEditParams.CartSkuRequestListBean();
    List<CheckEditParams.CartSkuRequestListBean> cartSkuRequestListBeanList = new ArrayList<>();
    cartSkuRequestListBean.setSkuId(product.getSkuId());
    cartSkuRequestListBean.setTargetId(product.getTargetId());
    cartSkuRequestListBean.setNum(product.getNum());
    cartSkuRequestListBean.setType(product.getType());
    cartSkuRequestListBean.setPackId(product.getPackId());
    cartSkuRequestListBeanList.add(cartSkuRequestListBean);
    checkEditParams.setCartSkuRequestList(cartSkuRequestListBeanList);
    CheckSkuRequest checkSkuRequest = new CheckSkuRequest(context, checkEditParams, isSelect);
    checkSkuRequest.setShowDialog(true);
    checkSkuRequest.setListener(new ApiTask.ResultListener() {
      @Override public void onResult(ApiTask task, Object data) {
        if (task.resultCode != 0) {
          Toaster.showToastResId(R.string.network_error);
        } else {
          if (data != null) {
            handleCartResult((CartResult) data);
          }
        }
      }
    });
    checkSkuRequest.start();
  }

  /**
   * Sends the new count for one cart line and handles the response the same way as
   * updateCheckState.
   */
  private void updateNum(int type, int num, String skuId, String targetId, String packId) {
    ChangeSkuNumRequest request =
        new ChangeSkuNumRequest(context, true, type, num, skuId, targetId, packId);
    request.setListener(new ApiTask.ResultListener() {
      @Override public void onResult(ApiTask task, Object data) {
        if (task.resultCode != 0) {
          Toaster.showToastResId(R.string.network_error);
        } else {
          if (data != null) {
            handleCartResult((CartResult) data);
          }
        }
      }
    });
    request.start();
  }

  /**
   * The whole cart is replaced from the response, not patched. The new data is posted on the
   * EventBus for subscribers, and the list is redrawn from it after the products field has been
   * reassigned.
   */
  private void handleCartResult(CartResult cartResult) {
    if (context == null || cartResult.getData() == null) {
      return;
    }
    products = CartFragment.flattenProducts(cartResult.getData());
    de.greenrobot.event.EventBus.getDefault()
        .post(new CartDataHolder(cartResult.getData()));
    notifyDataSetChanged();
  }

  @Override public boolean hasStableIds() {
    // Ids are positions, which shift whenever the server returns a reshaped cart.
    return false;
  }

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    // 子节点不可选
    return false;
  }

  /**
   * Enlarges the view's touch area by expandHeight raw pixels on each side; with 5, a hit rect of
   * 0,0,40,40 becomes -5,-5,45,45. The work is posted to the parent so it runs after layout, when
   * getHitRect returns the real bounds. A view holds a single TouchDelegate, so on a shared parent
   * the delegate set last is the one in effect.
   */
  private void expandTouchArea(final View view, final int expandHeight) {
    // Requires the view to be attached to a parent already, which holds here because it is found
    // inside a freshly inflated row.
    final View parent = (View) view.getParent();
    parent.post(new Runnable() {

      @Override public void run() {
        // 获得view的External Bounding Box
        Rect bounds = new Rect();
        // 获得该view的点击区域
        view.getHitRect(bounds);
        bounds.top -= expandHeight;
        bounds.bottom += expandHeight;
        bounds.left -= expandHeight;
        bounds.right += expandHeight;

        // 创建一个 TouchDelegate，传递点击区域和被扩展的点击view
        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

        // 为parent设置touch delegate，当touch事件发生在扩展的区域上时，delegate将尝试传递
        // 被扩展的view自己的区域。
        parent.setTouchDelegate(touchDelegate);
      }
    });
  }

  private class GroupHolder {
    private RelativeLayout productLayout;
    private TextView titleView;
    private TextView countView;
    private TextView priceView;
    private CheckBox checkBox;
    private BorderImageView imageView;
    private ImageView decreaseImage;
    private ImageView increaseImage;
    private View dividerView;
    private LinearLayout checkLayout;
    private LinearLayout groupItemLayout;
    private ImageView statusImage;
    private TextView statusView;
    private TextView specView;
    private TextView limitView;
  }

  private class ChildHolder {
    private TextView titleView;
    private BorderImageView imageView;
    private TextView specView;
    private TextView numView;
  }
}
