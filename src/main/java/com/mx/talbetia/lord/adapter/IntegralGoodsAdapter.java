/*
 * Shows one goods item per row, each with an exchange button. getView inflates or reuses a row,
 * then calls addGoods to fill in the name, the balance and price text, the detail-page click and
 * the image. After that it sets the visibility of price2 and the adding label from the price, and
 * wires the button. The button sends users without a login token to the login screen. For
 * logged-in users it opens the order screen when the item has a non-zero balance, and shows a
 * toast otherwise.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class IntegralGoodsAdapter extends BaseAdapter {
    private Context context;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
    private LayoutInflater mInflater = null;
    private ArrayList<LinkedHashTreeMap<String, Object>> list;
    private String from;

    /**
     * Caches the row's views so a recycled row skips the lookups.
     */
    public static class ViewHolder {
        public RelativeLayout layout;
        public TextView content;
        public TextView price;
        public TextView price2;
        public TextView adding;
        public ImageView icon;
        public Button Immediately_change;
    }

    /**
     * from is stored in a field. The list is kept by reference, so binds always read its current
     * contents.
     */
    public IntegralGoodsAdapter(Context context,
                                ArrayList<LinkedHashTreeMap<String, Object>> list, String from) {
        this.context = context;
        this.list = list;
        this.from = from;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Displays url through the application's shared image loader and options. Each callback
     * reapplies scaleType; only a completed load turns on adjustViewBounds, and a cancel turns it
     * off.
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
     * Fills one row from list item position: the detail-page click, the name, the balance and
     * price lines, and the image.
     */
    public void addGoods(final int position, final RelativeLayout layout, TextView content, TextView price, TextView price2, ImageView icon) {
        // Both values stay 0 unless the key's text is non-empty and parses to a non-zero number.
        // The balance is truncated to an int, so "12.9" gives 12. Non-numeric text throws
        // NumberFormatException.
        float priceValue = 0;
        int balance = 0;// 积分兑换数量
        price2.setVisibility(View.INVISIBLE);

        if (list != null && list.get(position).get("price") != null
                && list.get(position).get("price").toString().length() != 0
                && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
            priceValue = Float.parseFloat(list.get(position).get("price").toString());
        }
        if (list != null && list.get(position).get("balance") != null
                && list.get(position).get("balance").toString().length() != 0
                && Float.parseFloat(list.get(position).get("balance").toString()) != 0) {
            balance = (int) Float.parseFloat(list.get(position).get("balance")
                    .toString());
        }

        // The listener is replaced on every bind, so a tap opens the item now in this row, and
        // only if it has a non-empty id. The detail screen starts from Database.currentActivity
        // with an empty pid.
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
        // 商品名称
        if (list != null && list.get(position).get("name") != null
                && !list.get(position).get("name").equals("")
                && list.get(position).get("name").toString().length() != 0) {
            content.setText(TextViewUtil.StringFilter(list.get(position).get(
                    "name").toString()));// 过滤字符串里面出现的标点符号
        }
        // 商品价格或者积分数量
        if (balance != 0) {
            // A non-zero balance shows as a bare number. price2 adds the formatted price only when
            // that is non-zero too: balance 300 and price 5 give "300" and "…5.00". With no
            // balance, price is blank and price2 keeps the hidden state set at the top.
            price.setText("" + balance);
            if (priceValue != 0) {
                price2.setVisibility(View.VISIBLE);
                price2.setText(context.getResources().getString(
                        R.id.no_text)
                        + decimalFormat.format(priceValue));
            } else {
                price2.setVisibility(View.INVISIBLE);
                price2.setText("");
            }
        } else {
            price.setText("");
        }


        // A missing or empty picture key sends an empty URL, so the recycled ImageView is still
        // reset to this item.
        setPicture(list != null
                        && list.get(position).get("picture") != null
                        && !list.get(position).get("picture").equals("") ? list
                        .get(position).get("picture").toString() : "", icon,
                ImageView.ScaleType.FIT_CENTER);
    }// 加载商品

    @Override
    public int getCount() {
        // One row per item, so the count is the list size; a null or empty list gives 0.
        if (list != null && list.size() != 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows take the holder
        // back from the tag.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mInflater.inflate(R.layout.home_goods_item4, null);
            holder.layout = (RelativeLayout) converView
                    .findViewById(R.string.update_shopnum);
            holder.icon = (ImageView) converView
                    .findViewById(R.string.the_guest_service);
            holder.content = (TextView) converView
                    .findViewById(R.string.goods_details3);
            holder.price = (TextView) converView
                    .findViewById(cn.sharesdk.R.string.yixinmoments);
            holder.price2 = (TextView) converView
                    .findViewById(R.string.goods_details4);
            holder.adding = (TextView) converView
                    .findViewById(R.string.continue_tobuy);
            holder.Immediately_change = (Button) converView
                    .findViewById(R.string.stay_in_this);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // addGoods runs first, so the visibility set below overrides what it chose for price2. For
        // example, balance 0 with price 12 leaves price2 invisible in addGoods, and it becomes
        // VISIBLE here.
        addGoods(position, holder.layout, holder.content, holder.price,
                holder.price2, holder.icon);
        if (list != null && list.get(position).get("price") != null
                && list.get(position).get("price").toString().length() != 0
                && Float.parseFloat(list.get(position).get("price").toString()) != 0) {
            holder.adding.setVisibility(View.VISIBLE);
            holder.price2.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so when there is no price the row takes up no space for
            // adding and price2.
            holder.adding.setVisibility(View.GONE);
            holder.price2.setVisibility(View.GONE);
        }
        // Final copy of the button, needed for the animation inside the listener.
        final Button Immediately_change2 = holder.Immediately_change;
        // The listener is replaced on each bind, so the button always acts on this row's position.
        // A tap does nothing when the item lacks a non-empty id.
        holder.Immediately_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null && !list.equals("")
                        && list.get(position) != null
                        && list.get(position).get("id") != null
                        && !list.get(position).get("id").equals("")) {
                    ServiceDialog.ButtonClickZoomInAnimation(
                            Immediately_change2, 0.8f);
                    Intent intent = new Intent();
                    // Without a non-empty token in Database.USER_MAP, a tap only opens the login
                    // screen and returns, so no order screen opens.
                    if (list == null || Database.USER_MAP == null
                            || Database.USER_MAP.get("token") == null
                            || Database.USER_MAP.get("token").length() == 0) {
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                        return;
                    }// 未登陆，则必须登陆
                    // A logged-in user reaches MyCheckOrderActivity only when the balance parses
                    // to a non-zero number. The intent carries from "exchange", the item id, and
                    // the position as a string. Any other balance shows a short toast with a
                    // resource string.
                    if (list != null
                            && !list.equals("")
                            && list.get(position) != null
                            && list.get(position).get("balance") != null
                            && !list.get(position).get("balance").equals("")
                            && Float.parseFloat(list.get(position)
                            .get("balance").toString()) != 0) {
                        intent.setClass(context,
                                MyCheckOrderActivity.class);
                        intent.putExtra("from", "exchange");
                        intent.putExtra("id", list.get(position).get("id")
                                .toString());
                        intent.putExtra("position", position + "");
                        Log.i("aaaa", position + "");
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        R.id.tabhost),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return converView;
    }

}
