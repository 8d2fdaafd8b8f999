/*
 * Binds MiaoshaResult SKU items into list rows, using the inherited item list and a view holder
 * cached in each row's tag. Tapping a row opens the product detail screen. Each row shows an
 * image, a title, an optional subtitle, a special tag, the sale price and a struck-through
 * original price. The button and indicators depend on two flags: whether the product's group is
 * current and, if so, whether it is sold out. Every branch sets the visibility of the sold-out
 * overlay, count text and progress bar, so a recycled row does not keep the previous product's
 * state.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.ProductDetailActivity;
import com.taltevik.b2c.model.MiaoshaResult;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.MiaoshaProgressView;

/**
 * 秒杀商品列表的Adapter
 */
public class MiaoshaProductAdapter extends BaseListAdapter {

    /**
     * Used for inflation; clicks and colours use the inherited context, which is the same object
     * passed to the constructor.
     */
    private Context inflaterContext;

    public MiaoshaProductAdapter(Context context) {
        super(context);
        this.inflaterContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MiaoshaViewHolder viewHolder;
        // A new row looks up every view once and stores the holder in its tag; recycled rows read
        // the holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(inflaterContext).inflate(R.layout.item_miaosha_product, null);
            viewHolder = new MiaoshaViewHolder();
            viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.llt_item);
            viewHolder.progressBar = (MiaoshaProgressView) convertView.findViewById(R.id.mCustomProgerssBar);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.rush_product_img_iv);
            viewHolder.tagImage = (ImageView) convertView.findViewById(R.id.rush_product_tag_img_iv);
            viewHolder.rushUpImage = (ImageView) convertView.findViewById(R.id.rush_product_rush_up_tv);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.rush_product_title_tv);
            viewHolder.specView = (TextView) convertView.findViewById(R.id.rush_product_spec_tv);
            viewHolder.salePriceView = (TextView) convertView.findViewById(R.id.rush_product_sale_price_tv);
            viewHolder.marketPriceView = (TextView) convertView.findViewById(R.id.rush_hall_product_price_market_tv);
            viewHolder.buttonView = (TextView) convertView.findViewById(R.id.rush_hall_button_tv);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.txt_rush_count);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (MiaoshaViewHolder) convertView.getTag();
        }

        final MiaoshaResult.DataBean.SkuListBean product = (MiaoshaResult.DataBean.SkuListBean) getItem(position);
        // Positions with no item bind nothing and return the row as it was.
        if (product != null) {
            //每一个的点击事件

            viewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // String concatenation turns the numeric sku id into the string the detail
                    // screen takes.
                    ProductDetailActivity.start(context, "" + product.getSkuId());
                }
            });

            //图片
            String url = product.getImageUrl();
            ImageLoaderHelper.displayImage(viewHolder.productImage, url);
            //商品标题
            String name = product.getSkuName();
            viewHolder.titleView.setText(name);
            //卖点描述信息
            String subTitle = product.getSubTitle();

            // An empty subtitle hides the line with GONE so that it takes no space.
            if (StringUtils.isNotEmpty(subTitle)) {
                viewHolder.specView.setVisibility(View.VISIBLE);
                viewHolder.specView.setText(subTitle);

            } else {//设为隐藏
                viewHolder.specView.setVisibility(View.GONE);
            }
            //疯抢标志
            if (product.getSpecialKill() == 1) {
                viewHolder.tagImage.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayDrawable(viewHolder.tagImage, R.drawable.miaosha_crazy_kill);
            } else {
                viewHolder.tagImage.setVisibility(View.GONE);
            }

            //秒杀价格
            String miaoshaPrice = product.getMiaoshaPrice();

            viewHolder.salePriceView.setText(miaoshaPrice);
            viewHolder.marketPriceView.setText(product.getPrice());//原价设置为划线价
            // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
            // strike-through.
            viewHolder.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // In the current group the buy button is active unless soldOut is 1, which swaps the
            // progress bar for the tips text and a grey sold-out button.
            if (product.isCurrentGroup()) {
                viewHolder.buttonView.setBackgroundResource(R.drawable.shape_rush_hall_panic_buying_text_bg);
                viewHolder.buttonView.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.buttonView.setText("马上抢");
                //已抢光时显示提示，否则显示进度条
                if (product.getSoldOut() == 1) {
                    viewHolder.rushUpImage.setVisibility(View.VISIBLE);//全被抢完
                    viewHolder.countView.setVisibility(View.VISIBLE);
                    viewHolder.countView.setText(product.getTipsTxt());

                    viewHolder.progressBar.setVisibility(View.GONE);

                    viewHolder.buttonView.setBackgroundResource(R.drawable.shape_rush_hall_complete_text_bg);
                    viewHolder.buttonView.setTextColor(ContextCompat.getColor(context, R.color.grey6));
                    viewHolder.buttonView.setText("抢光了");

                } else {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    // soldRate is measured against a fixed total of 100, and soldNum is passed
                    // alongside it.
                    viewHolder.progressBar.setTotalAndCurrentCount(100, product.getSoldRate(), product.getSoldNum());
                    viewHolder.countView.setVisibility(View.GONE);
                    viewHolder.rushUpImage.setVisibility(View.GONE);

                }

            } else {
                // A group that is not current gets the not-yet-started button style and none of
                // the progress indicators.
                viewHolder.buttonView.setBackgroundResource(R.drawable.shape_rush_hall_to_start_text_bg);
                viewHolder.buttonView.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.buttonView.setText("即将开始");

                viewHolder.countView.setVisibility(View.GONE);
                viewHolder.rushUpImage.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);

            }

        }
        return convertView;
    }


    /**
     * Views of one row; the private fields stay reachable from the adapter because this is an
     * inner class.
     */
    class MiaoshaViewHolder {
        LinearLayout llItem; //整个产品区域
        private MiaoshaProgressView progressBar;

        private ImageView productImage; //商品图片
        private ImageView tagImage;  //疯抢标志
        private ImageView rushUpImage;//抢光标记

        private TextView titleView; // 商品标题
        private TextView specView; //规格

        private TextView salePriceView; //秒杀价格

        private TextView marketPriceView; //原价格

        private TextView buttonView; //抢购按钮

        private TextView countView; //抢光提示

    }

}
