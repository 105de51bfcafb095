/*
 * Shows a list of goods two per row. getCount halves the item count, rounding up, and getView maps
 * row r to items 2r and 2r+1, binding each into the left or right cell of one row layout. For each
 * cell, getView hides it, calls addGoods to fill in the name, the price lines, the detail-page
 * click and the image (loaded by setPicture through the application's image loader), then shows it
 * again with a badge when the item qualifies. Price text follows the item's jifen value, with
 * separate rules for 0 and 1. When a row is first inflated, a one-shot pre-draw listener sets the
 * height of both image backgrounds from the measured width, writing the shared width fields.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EventGoodsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    /**
     * Measured width of the left image background, written by the pre-draw listener in getView.
     * Every inflated row writes this same field, so it holds the width of the last row measured.
     */
    private int width;
    /**
     * Width rounded for use as a height. Because width is already an int, adding 0.5f and
     * truncating gives the same value back, e.g. 300 stays 300.
     */
    private int sum_width;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.

    private LayoutInflater mInflater = null;
    private String from;

    /**
     * Caches the views of both cells so a recycled row skips the lookups. Fields without a suffix
     * belong to the left cell, and fields ending in 2 belong to the right cell.
     */
    public static class ViewHolder {
        public LinearLayout home_goodsitem_lay;
        public RelativeLayout layout;
        public TextView content;
        public TextView price;
        public TextView price2;
        public ImageView integral_image;
        public ImageView icon;
        public RelativeLayout layout_2;
        // 加载图标背景的
        public RelativeLayout lay;
        public RelativeLayout lay_2;
        public TextView content_2;
        public TextView price_2;
        public TextView price2_2;
        public ImageView integral_image2;
        public ImageView icon_2;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so every count and bind reads its
     * current contents. The inflater is fetched once here for getView.
     */
    public EventGoodsAdapter(Context context,
                             ArrayList<LinkedHashTreeMap<String, Object>> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Displays url in icon through the application-wide image loader and its shared options. The
     * listener reapplies scaleType at every stage, so the view is scaled the same way before,
     * during and after loading.
     */
    private void setPicture(String url, final ImageView icon,
                            final ImageView.ScaleType scaleType) {
        // 加载图片，有缓存就从缓存中读取，没缓存就从服务器端获取
        MyApplication.getInstance().imageLoader.displayImage(url,
                icon,
                MyApplication.getInstance().options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        final ImageView imageView = (ImageView) view;
                        if (imageView != null) {
                            imageView.setScaleType(scaleType);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        final ImageView imageView = (ImageView) view;
                        if (imageView != null) {
                            imageView.setScaleType(scaleType);
                        }
                    }

                    // Only a finished load turns on adjustViewBounds, letting the view size itself
                    // to the bitmap's aspect ratio. A cancelled load turns it off again, and the
                    // start and failure callbacks leave it unchanged.
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        final ImageView imageView = (ImageView) view;
                        if (imageView != null) {
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(scaleType);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        final ImageView imageView = (ImageView) view;
                        if (imageView != null) {
                            imageView.setAdjustViewBounds(false);
                            imageView.setScaleType(scaleType);
                        }
                    }
                });
    }

    /**
     * Fills one cell from list item position: name, the two price lines, a click that opens the
     * detail page, and the image. getView calls it for both the left and the right cell, each with
     * that cell's own views.
     */
    public void addGoods(final int position, final RelativeLayout layout, TextView content, TextView price, final TextView price2, ImageView icon) {

        // All three numbers stay 0 unless their key holds non-empty text that parses to a non-zero
        // number. In the branches below, 0 therefore means the value is absent.
        float dprice = 0;
        float priceValue = 0;
        int balance = 0;// 积分兑换数量
        // The second price starts hidden on every bind, so a recycled cell
        // shows it only when a branch below turns it on. It also starts without the strike-through,
        // which only a non-zero dprice sets below, and keeps its other paint flags.
        price2.setVisibility(View.INVISIBLE);
        price2.getPaint().setFlags(price2.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        /**商品名称*/
        if (list != null && list.get(position).get("name") != null
                && !list.get(position).get("name").equals("")) {
            // 过滤字符串里面出现的标点符号
            content.setText(TextViewUtil.StringFilter(list.get(position).get(
                    "name").toString()));
        }

        // If a value is not numeric text, Float.parseFloat throws NumberFormatException, and
        // neither this method nor getView catches it.
        if (list != null && list.get(position).get("dprice") != null
                && !list.get(position).get("dprice").equals("")
                && Float.parseFloat(list.get(position).get("dprice").toString()) != 0) {
            dprice = Float.parseFloat(list.get(position).get("dprice")
                    .toString());
        }
        if (list != null && list.get(position).get("price") != null
                && !list.get(position).get("price").equals("")
                && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
            priceValue = Float.parseFloat(list.get(position).get("price").toString());
        }
        if (list != null && list.get(position).get("balance") != null
                && !list.get(position).get("balance").equals("")
                && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
            // The value is parsed as a float and then truncated, so "3.7" gives 3 and "-0.5" gives
            // 0.
            balance = (int) Float.parseFloat(list.get(position).get("balance")
                    .toString());
        }
        /**商品价格或者积分数量,积分加金额
         * 显示积分规则如下表示：
         * 1、如果有积分价和价格则，显示：rmb ****，原价rmb****（删除线），
         * 2、如果没有积分只有价格，显示rmb**** ，原价为空
         * 3、如果有积分，没有价格，显示 赠送积分***，原价为空
         * 4、无价格，无积分，  原价为空，积分为空
         * 5、++++++++边购边赠款+++++++++
         * 有金额边购边赠款，显示：赠送积分+金额赠送款+金额
         * 否则显示：赠送积分+积分
         * */
        if (list != null && list.get(position).get("jifen") != null
                && !list.get(position).get("jifen").equals("")
                && Float.parseFloat(list.get(position).get("jifen").toString()) == 0) {
            // When jifen is 0 and dprice is non-zero, price shows dprice and price2 shows the
            // price with a strike-through. For example, dprice 9.9 and price 19.9 give 9.90 and a
            // struck 19.90.
            if (dprice != 0) {
                price.setText(context.getResources().getString(
                        R.id.no_text)
                        + decimalFormat.format(dprice));
                price2.setVisibility(View.VISIBLE);
                if (priceValue != 0) {
                    price2.setText(context.getResources().getString(
                            R.id.no_text)
                            + decimalFormat.format(priceValue));
                } else {
                    // With no original price, the second line is hidden and emptied. The strike
                    // flag below is still set, but the reset at the top of the method clears it on
                    // the next bind.
                    price2.setVisibility(View.INVISIBLE);
                    price2.setText("");
                }
                price2.getPaint().setFlags(price2.getPaint().getFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // With no dprice, only price is filled, from priceValue, or left blank when that
                // is also 0.
                price2.setVisibility(View.INVISIBLE);
                if (priceValue != 0) {
                    price.setText(context.getResources().getString(
                            R.id.no_text)
                            + decimalFormat.format(priceValue));
                } else {
                    price.setText("");
                }
            }
        } else if (list != null && list.get(position).get("jifen") != null
                && !list.get(position).get("jifen").equals("")
                && Float.parseFloat(list.get(position).get("jifen").toString()) == 1) {
            // When jifen is 1, price shows the balance after a label and "：". price2 adds the
            // money part, and puts "+ " before it only when a balance comes first: balance 200 and
            // price 5 give "…：200" and "+ …5.00". Any jifen value other than 0 or 1, or none,
            // leaves the price text as it was and price2 hidden.
            if (priceValue != 0) {
                String price_text = "";
                if (balance != 0) {
                    price.setText(context.getResources().getString(
                            R.id.main_pull_refresh_view2)
                            + "："
                            + balance);
                    price_text = "+ ";
                } else {
                    price.setText("");
                }
                price2.setVisibility(View.VISIBLE);
                price2.setText(price_text
                        + context.getResources().getString(
                        R.id.no_text)
                        + decimalFormat.format(priceValue));
                price2.setTextColor(context.getResources().getColor(
                        R.color.little_red_color));
            } else {
                // With a balance only, price2 is hidden and price shows the labelled balance, or
                // is left blank when the balance is also 0.
                price2.setVisibility(View.INVISIBLE);
                if (balance != 0) {
                    price.setText(context.getResources().getString(
                            R.id.main_pull_refresh_view2)
                            + "："
                            + balance);
                } else {
                    price.setText("");
                }
            }

        }

        // A new listener is set on every bind, so a recycled cell always opens the item now bound
        // to it. A tap does nothing when that item lacks a non-empty id. The detail screen is
        // started from Database.currentActivity, with an empty pid.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && !list.equals("")
                        && list.get(position) != null
                        && list.get(position).get("id") != null
                        && !list.get(position).get("id").equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(layout, 0.95f);
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsDetailActivity.class);
                    intent.putExtra("id", list.get(position).get("id")
                            .toString());
                    intent.putExtra("pid", "");
                    Database.currentActivity.startActivity(intent);
                }
            }
        });
        // A missing or empty picture key sends an empty URL to the loader.
        String picture="";
        if(list != null && list.get(position).get("picture") != null&& !list.get(position).get("picture").equals("")){
            picture=list.get(position).get("picture")
                    .toString();
        }
          // Runs on every bind, so a recycled ImageView is pointed at the new item's URL.
          setPicture(picture,icon,
                ImageView.ScaleType.FIT_CENTER);
    }// 加载商品

    @Override
    public int getCount() {
        // Each row holds two items, so the count is the list size halved and rounded up: 5 items
        // give 5/2+1 = 3 rows, and 4 items give 2.
        if (list != null && list.size() != 0) {
            return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat list with the row position, so for row 1 it returns item 1, not items 2
        // and 3, which that row displays.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up and the sizing listener attached only when a row is first inflated.
        // Recycled rows take their holder back from the tag.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.home_goods_item3, null);
            holder.home_goodsitem_lay = (LinearLayout) converView
                    .findViewById(R.string.goods_details);
            holder.layout = (RelativeLayout) converView
                    .findViewById(R.string.goods_details2);
            holder.lay = (RelativeLayout) converView
                    .findViewById(cn.sharesdk.R.string.instagram);// 商品背景加载图标的
            holder.icon = (ImageView) converView
                    .findViewById(R.string.the_guest_service);
            holder.content = (TextView) converView
                    .findViewById(R.string.goods_details3);
            holder.price = (TextView) converView
                    .findViewById(cn.sharesdk.R.string.yixinmoments);
            holder.price2 = (TextView) converView
                    .findViewById(R.string.goods_details4);
            holder.integral_image = (ImageView) converView
                    .findViewById(R.string.the_sale);
            holder.layout_2 = (RelativeLayout) converView
                    .findViewById(R.string.the_library);
            holder.lay_2 = (RelativeLayout) converView
                    .findViewById(R.string.the_warranty_date);// 商品背景加载图标的
            holder.icon_2 = (ImageView) converView
                    .findViewById(R.string.snapped_up);
            holder.content_2 = (TextView) converView
                    .findViewById(R.string.award_points);
            holder.price_2 = (TextView) converView
                    .findViewById(R.string.the_original_price);
            holder.price2_2 = (TextView) converView
                    .findViewById(R.string.the_discount);
            holder.integral_image2 = (ImageView) converView
                    .findViewById(R.string.canot_add_to_cart);
            // Final copies so the anonymous listener can reach both backgrounds.
            final RelativeLayout lay = holder.lay;
            final RelativeLayout lay_2 = holder.lay_2;
            // 按测得的宽度设置两个背景的高度，最少145dp
            lay.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the sizing runs once per
                            // inflated row, on its first draw.
                            lay.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            width = lay.getMeasuredWidth();
                            sum_width = (int) (width + 0.5f);
                            // 145dp converted to pixels for the current screen, e.g. 290px at
                            // density 2.
                            int defaultHeight = Math
                                    .round(TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            145,
                                            context.getResources()
                                                    .getDisplayMetrics()));
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lay
                                    .getLayoutParams();
                            // The height is the larger of the measured width and the 145dp floor,
                            // which keeps the background roughly square. At density 2, a width of
                            // 300 gives 300 and a width of 250 gives 290.
                            if (sum_width < defaultHeight) {
                                lp.height = defaultHeight;
                            } else {
                                lp.height = sum_width;
                            }
                            lay.setLayoutParams(lp);
                            // The right background gets the same height, taken from the left one's
                            // width, so both cells line up.
                            RelativeLayout.LayoutParams lp_2 = (RelativeLayout.LayoutParams) lay_2
                                    .getLayoutParams();
                            if (sum_width < defaultHeight) {
                                lp_2.height = defaultHeight;
                            } else {
                                lp_2.height = sum_width;
                            }
                            lay_2.setLayoutParams(lp_2);
                            // Returning true lets this frame draw. The new layout params take
                            // effect in the layout pass that setLayoutParams requests.
                            return true;
                        }
                    });
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // Pass 0 fills the left cell from item position*2, and pass 1 fills the right cell from
        // position*2+1, so row 2 shows items 4 and 5.
        for (int i = 0; i < 2; i++) {
            int pos = 0;
            if (i == 0) {
                pos = position * 2;
                // Each cell and its badge are hidden first and shown again only when there is an
                // item to bind, so a recycled row drops its old content.
                holder.layout.setVisibility(View.INVISIBLE);
                holder.integral_image.setVisibility(View.INVISIBLE);
            } else {
                pos = position * 2 + 1;
                holder.layout_2.setVisibility(View.INVISIBLE);
                holder.integral_image2.setVisibility(View.INVISIBLE);
            }
            // Only the right cell can run past the end, and only with an odd list size. With 5
            // items, row 2 gives pos 5 > 4, so the right cell stays hidden and the loop stops.
            if (pos > list.size() - 1) {
                holder.layout_2.setVisibility(View.INVISIBLE);
                break;
            } else {
                if (i == 0) {
                    addGoods(pos, holder.layout, holder.content, holder.price,
                            holder.price2, holder.icon);
                    holder.layout.setVisibility(View.VISIBLE);
                    // The badge shows only when jifen is 0 and the balance is non-zero. This
                    // parses the same keys that addGoods already read.
                    if (list != null
                            && list.get(pos).get("jifen") != null
                            && !list.get(pos).get("jifen").equals("")
                            && Float.parseFloat(list.get(pos).get("jifen")
                            .toString()) == 0
                            && list.get(pos).get("balance") != null
                            && !list.get(pos).get("balance").equals("")
                            && Float.parseFloat(list.get(pos).get("balance")
                            .toString()) != 0) {
                        holder.integral_image.setVisibility(View.VISIBLE);
                    }
                } else {
                    addGoods(pos, holder.layout_2, holder.content_2,
                            holder.price_2, holder.price2_2, holder.icon_2);
                    holder.layout_2.setVisibility(View.VISIBLE);
                    if (list != null
                            && list.get(pos).get("jifen") != null
                            && !list.get(pos).get("jifen").equals("")
                            && Float.parseFloat(list.get(pos).get("jifen")
                            .toString()) == 0
                            && list.get(pos).get("balance") != null
                            && !list.get(pos).get("balance").equals("")
                            && Float.parseFloat(list.get(pos).get("balance")
                            .toString()) != 0) {
                        holder.integral_image2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return converView;
    }

}
