/*
 * Binds product reviews into list rows: reviewer name and avatar, time, color and size, text, star
 * score, reply and a grid of review photos. Summary mode shortens each row by showing at most four
 * photos, hiding the time, cutting the text to two lines and skipping the reply section. Tapping a
 * photo opens the product's full review list when a product id is set, and otherwise a full-screen
 * viewer of that review's photos. Row views are cached in an EvaluateDetailHolder kept as the
 * view's tag.
 */
package com.taltevik.b2c.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;
import com.taltevik.b2c.activity.BigImageShowActivity;
import com.taltevik.b2c.activity.EvaluateListActivity;
import com.taltevik.b2c.model.Evaluate;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.ImageLoaderHelper;
import com.taltevik.b2c.util.ListUtils;
import com.taltevik.b2c.util.StringUtils;
import com.taltevik.b2c.view.ScrollContainerGridView;
import com.taltevik.b2c.view.StarBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of Evaluate Detail/Summary
 */
public class EvaluateDetailAdapter extends BaseListAdapter {

    private Context mContext;
    /**
     * When non-empty, photo taps open the review list for this product instead of the image
     * viewer.
     */
    private String productId;
    /**
     * Read on every bind, so a change applies only to rows bound afterwards.
     */
    private boolean summaryMode = false;

    public EvaluateDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean getSummaryMode() {
        return summaryMode;
    }

    public void setSummaryMode(boolean isSummaryMode) {
        summaryMode = isSummaryMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EvaluateDetailHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_detail, parent,false);
            holder = new EvaluateDetailHolder();
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_evaluate_nickname);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_evaluate_time);
            holder.colorSizeView = (TextView) convertView.findViewById(R.id.tv_evaluate_product_colorsize);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_evaluate_content);
            holder.replyView = (TextView) convertView.findViewById(R.id.tv_comment_reply_message);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_reply_message);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_evaluate_list_head_portrait);
            holder.starBar = (StarBar) convertView.findViewById(R.id.evaluate_starBar);
            holder.picGridView = (ScrollContainerGridView) convertView.findViewById(R.id.gv_show_evaluate_imgs);
            convertView.setTag(holder);
        }else {
            holder = (EvaluateDetailHolder) convertView.getTag();
        }

        final Evaluate evaluate = (Evaluate) getItem(position);
        if(evaluate != null) {
            holder.nicknameView.setText(evaluate.getUserName());
            holder.timeView.setText(evaluate.getCreateTime());
            // The color and size line is hidden for reviews without one, so a recycled row does
            // not keep another review's text there.
            if(StringUtils.isNotEmpty(evaluate.getColorSize())) {
                holder.colorSizeView.setVisibility(View.VISIBLE);
                holder.colorSizeView.setText(evaluate.getColorSize());
            } else {
                holder.colorSizeView.setVisibility(View.GONE);
            }
            holder.contentView.setText(evaluate.getContent());

            ImageLoaderHelper.displayAvatar(mContext, holder.avatarView, evaluate.getAvatar());

            holder.starBar.setIntegerMark(true);
            holder.starBar.setStarMark(evaluate.getScore());

            // A new image adapter is set on every bind, even with no photos, so a recycled row's
            // grid never keeps the previous review's images.
            EvaluateImageAdapter imageAdapter = new EvaluateImageAdapter(mContext);
            List<String> pics = new ArrayList<>();
            if (ListUtils.isNotEmpty(evaluate.getPicUrls())){
                holder.picGridView.setVisibility(View.VISIBLE);
                int count = evaluate.getPicUrls().size();
                for (int i = 0; i < count; i++){
                    // In summary mode only the first four photos are resolved; thumbnails are
                    // requested at a quarter of the screen width in both dimensions.
                    if (getSummaryMode() && i >= 4) {
                        break;
                    }
                    pics.add(ImageLoaderHelper.resolveImageUrl(evaluate.getPicUrls().get(i), DisplayUtil.getScreenWidth() / 4, DisplayUtil.getScreenWidth() / 4, "socc"));
                }
            } else {
                holder.picGridView.setVisibility(View.GONE);
            }
            imageAdapter.addAll(pics);
            holder.picGridView.setAdapter(imageAdapter);

            // Summary mode takes precedence, so the reply branch is skipped entirely there.
            if(getSummaryMode()) {
                holder.timeView.setVisibility(View.GONE);
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                holder.contentView.setMaxLines(2);
            }
            else if(StringUtils.isNotEmpty(evaluate.getCommentReplyMessage())){
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyView.setText(Html.fromHtml(evaluate.getCommentReplyMessage()));
            }else{
                holder.replyLayout.setVisibility(View.GONE);
            }

            // On click listener of pic grid view.
            final List<String> bigPics = new ArrayList<String>();
            holder.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid index is used against the full photo list: in summary mode with six
                    // photos and no product id, tapping the third thumbnail opens the viewer at
                    // index 2 with all six full-width images.
                    if(StringUtils.isNotEmpty(getProductId())) {
                        EvaluateListActivity.start(mContext, getProductId());
                    }else if(ListUtils.isNotEmpty(evaluate.getPicUrls())){
                        bigPics.clear();
                        for(String pic : evaluate.getPicUrls()){
                            bigPics.add(ImageLoaderHelper.resolveImageUrl(pic, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth(), "sw"));
                        }

                        BigImageShowActivity.start(mContext, (ArrayList<String>)bigPics, position);
                    }
                }
            });
        }

        return convertView;
    }

    class EvaluateDetailHolder{
        TextView nicknameView;
        TextView timeView;
        TextView colorSizeView;
        TextView contentView;
        TextView replyView;
        LinearLayout replyLayout;
        StarBar starBar;
        ImageView avatarView;
        ScrollContainerGridView picGridView;
    }
}
