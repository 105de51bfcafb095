/*
 * Binds a list of string maps, one per collected goods item, to list rows, and drives the actions
 * a row offers. getView fills a recycled row from the map at its position and chooses which price
 * and points fields to show from the numeric value of "jifen". It also wires click handlers that
 * slide the row open to reveal a delete control, send delete or add-to-cart requests, and open a
 * detail screen. The fields openPositions, sum, delete_pic1 and content_area1 carry state between
 * getView and later clicks, so the delete image's handler relies on views that an earlier
 * delete-button click stored.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.ShoppingCartActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows are inflated through a ViewHolder, and every click handler closes over the position it was
 * bound with; after a removal, notifyDataSetChanged rebinds rows so their positions are captured
 * again.
 */
public class CollectionAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows, read string resources, show toasts and start activities.
     */
    private  Context context;
    private LayoutInflater mInflater = null;
    /**
     * Holds the caller's list object itself, so a successful delete also removes the item from the
     * caller's list.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> list;
    /**
     * delete_pic2 is reassigned on every getView, so the pre-draw listener measures whichever row
     * image the field holds when it fires; delete_pic1 is set only by a delete-button click.
     */
    private ImageView delete_pic1,delete_pic2;
    /**
     * Positions are kept as strings, so remove() here takes the element overload and never the
     * int-index overload of ArrayList.
     */
    private ArrayList<String> openPositions = new ArrayList<String>();
    /**
     * width is the measured pixel width of a row's delete image; sum is the slide distance, e.g.
     * width 120 gives (int)(120 + 0.5f) = 120.
     */
    private int sum,width;
    private RelativeLayout content_area1;
    /**
     * Kept across clicks: when "jifen" is neither 0 nor 1, the add handler runs neither check and
     * the value left by the previous click decides.
     */
    private boolean canAddToCart = true;

    /**
     * 
     * @param context 上下文
     * @param wareList 列表数据
     */
    public CollectionAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> wareList)
    {
        // The list is stored by reference and is not copied.
        this.context = context;
        this.list = wareList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        // A null list yields zero rows, so the other methods are never asked for a position.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position)
    {
        // The position must be within 0 to size-1, because list.get does no other check.
        return list.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the position itself, so ids shift when an item is removed.
        return position;
    }
    /**
     * Caches one row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder{
        public TextView attribute,name,price,price2,cost_integral,send_integral,send_integral_unit,cost_integral_unit;
        public Button delete_btn,add_btn;
        public ImageView icon,delete_pic,pic_delete;
        public RelativeLayout click_lay,content_area;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means a new row: inflate it, look up every child once and store
            // the holder as its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.my_collection_listview_item, null);
                holder.click_lay = (RelativeLayout)convertView.findViewById(R.string.password_request);
                holder.content_area = (RelativeLayout)convertView.findViewById(R.string.old_password_empty);
                holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable);
                holder.attribute = (TextView) convertView.findViewById(R.string.new_password_empty);
                holder.price = (TextView) convertView.findViewById(cn.sharesdk.R.string.yixinmoments);
                holder.price2 = (TextView) convertView.findViewById(R.string.modify_success);
                holder.cost_integral = (TextView) convertView.findViewById(R.string.modify_failure);
                holder.cost_integral_unit = (TextView) convertView.findViewById(R.string.address_is_empty);
                holder.send_integral_unit = (TextView) convertView.findViewById(R.string.add_new_address);
                holder.send_integral = (TextView) convertView.findViewById(R.string.address);
                holder.add_btn = (Button) convertView.findViewById(R.string.receiving_contacts);
                holder.delete_btn = (Button) convertView.findViewById(R.string.contact_phone_number);
                holder.delete_pic = (ImageView) convertView.findViewById(R.string.fill_old_password);
                holder.pic_delete = (ImageView) convertView.findViewById(R.string.fill_new_password);
                holder.icon = (ImageView) convertView.findViewById(R.string.the_guest_service);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses its holder, so every field set below must be reset here or
                // it keeps the previous row's state.
                holder = (ViewHolder) convertView.getTag();
            }

        holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("name")));    //商品名称
        // Every optional field is hidden first so a recycled row never shows an old value;
        // attribute uses INVISIBLE so it keeps its space, the others GONE so they collapse.
        holder.attribute.setVisibility(View.INVISIBLE);
        holder.price.setVisibility(View.GONE);
        holder.price2.setVisibility(View.GONE);
        holder.cost_integral.setVisibility(View.GONE);
        holder.cost_integral_unit.setVisibility(View.GONE);
        holder.send_integral_unit.setVisibility(View.GONE);
        holder.send_integral.setVisibility(View.GONE);
        // The attribute line appears only when "value" is non-null and non-empty.
        if (list != null && list.size() !=0 && list.get(position).get("value") != null && !list.get(position).get("value").equals("") && list.get(position).get("value").length() != 0){
            holder.attribute.setVisibility(View.VISIBLE);
            holder.attribute.setText(list.get(position).get("value"));
        }

        delete_pic2 = (ImageView) convertView.findViewById(R.string.fill_old_password);
        // Measured width is only known after layout, so it is read just before the next draw.
        delete_pic2.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes each registration fire once instead of on every
                // frame.
                delete_pic2.getViewTreeObserver().removeOnPreDrawListener(this);
                width = delete_pic2.getMeasuredWidth();
                sum = (int)(width+0.5f);
                return true;
            }
        });

        // Rebinding always shows the row closed: the position is forgotten and both views are
        // snapped to translationX 0 by a zero-length move.
        openPositions.remove(String.valueOf(position));
        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playTogether(ObjectAnimator.ofFloat(holder.delete_pic, "translationX", 0, 0),
                ObjectAnimator.ofFloat(holder.content_area, "translationX", 0, 0));
        animSet2.setDuration(300).start();

        // Rows whose "jifen" parses to 0 are shown with a money price and an optional "balance"; an
        // empty value is neither 0 nor 1, as below.
        if(list.get(position).get("jifen") != null && list.get(position).get("jifen").length() !=0 && Float.parseFloat(list.get(position).get("jifen")) == 0.0f){
            // A non-zero "dprice" shows it next to a struck-through "price", e.g. dprice "59" and
            // price "79" show the prefix with 59, then the prefix with 79 crossed out.
            if (list.get(position).get("dprice") != null && list.get(position).get("dprice").length() != 0 && Float.parseFloat(list.get(position).get("dprice")) != 0.0f){  //价格
                holder.price.setText(context.getResources().getString(R.id.no_text) + list.get(position).get("dprice"));
                holder.price2.setText(context.getResources().getString(R.id.no_text) + list.get(position).get("price"));
                // The strike flag is OR'd into the existing paint flags, keeping the others.
                holder.price2.getPaint().setFlags(holder.price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                holder.price.setVisibility(View.VISIBLE);
                holder.price2.setVisibility(View.VISIBLE);
            }else{
                holder.price2.setVisibility(View.GONE);
                // Without a non-zero "dprice", "price" alone is shown; if it is also zero or
                // missing, no money price appears.
                if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.0f){  //价格
                    holder.price.setText(context.getResources().getString(R.id.no_text) + list.get(position).get("price"));
                    holder.price.setVisibility(View.VISIBLE);
                }else{
                    holder.price.setText("");
                    holder.price.setVisibility(View.GONE);
                }
            }

            // In this branch a non-zero "balance" is shown in the send_integral field with its
            // unit.
            if (list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0 && Float.parseFloat(list.get(position).get("balance")) != 0.0f) {
                holder.send_integral.setText(list.get(position).get("balance") + "");
                holder.send_integral_unit.setVisibility(View.VISIBLE);
                holder.send_integral.setVisibility(View.VISIBLE);
            }else{
                holder.send_integral_unit.setVisibility(View.GONE);
                holder.send_integral.setVisibility(View.GONE);
            }
        }

        // Rows whose "jifen" is 1 show "balance" as cost_integral and still show a non-zero
        // "price".
        if(list.get(position).get("jifen") != null && list.get(position).get("jifen").length() !=0 && Float.parseFloat(list.get(position).get("jifen")) == 1.0f){
            if (list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0 && Float.parseFloat(list.get(position).get("balance")) != 0.0f) {
                holder.cost_integral.setText(list.get(position).get("balance") + "");
                holder.cost_integral.setVisibility(View.VISIBLE);
                holder.cost_integral_unit.setVisibility(View.VISIBLE);
            }else{
                holder.cost_integral.setText("");
                holder.cost_integral.setVisibility(View.GONE);
                holder.cost_integral_unit.setVisibility(View.GONE);
            }
            if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.0f){  //价格
                holder.price.setText(context.getResources().getString(R.id.no_text) + list.get(position).get("price"));
                holder.price.setVisibility(View.VISIBLE);
            }else{
                holder.price.setText("");
                holder.price.setVisibility(View.GONE);
            }
        }

        // Anonymous listeners can only capture final locals, hence these copies of the button and
        // the row view.
        final Button deletebtn = holder.delete_btn;
        final View views = convertView;
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(deletebtn, 0.9f);
                // The views are looked up in the captured row at click time and stored in fields
                // that the delete image's handler reuses.
                delete_pic1 = (ImageView) views.findViewById(R.string.fill_old_password);
                content_area1 = (RelativeLayout) views.findViewById(R.string.old_password_empty);
                // Toggles the slide, e.g. with sum 120 the first click moves both views from 0 to
                // 120 and records the position; the next click moves them back to 0 and forgets
                // it.
                if (!openPositions.contains(String.valueOf(position))){
                    openPositions.add(String.valueOf(position));
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.playTogether(ObjectAnimator.ofFloat(delete_pic1, "translationX", 0, sum),
                            ObjectAnimator.ofFloat(content_area1, "translationX", 0, sum));
                    animSet.setDuration(300).start();
                }else{
                    openPositions.remove(String.valueOf(position));
                    AnimatorSet animSet1 = new AnimatorSet();
                    animSet1.playTogether(ObjectAnimator.ofFloat(delete_pic1, "translationX", sum, 0),
                            ObjectAnimator.ofFloat(content_area1, "translationX", sum, 0));
                    animSet1.setDuration(300).start();
                }
            }
        });

        // Animates the views last stored by a delete-button click, e.g. with sum 120 from 120 to
        // -120, and marks this position closed.
        holder.delete_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(ObjectAnimator.ofFloat(delete_pic1, "translationX", sum, -(sum)), ObjectAnimator.ofFloat(content_area1, "translationX",sum, -(sum)));
                animSet.setDuration(300).start();
                openPositions.remove(String.valueOf(position));
            }
        });

        holder.pic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a "UFD" request with the user id, token and item id. On success this row's
                // item is removed and the list is redrawn; on failure a toast is shown.
                openPositions.remove(String.valueOf(position));
                // The map is captured now so the async callback removes this exact item, whatever
                // its position is by then.
                final LinkedHashTreeMap<String, String> item = list.get(position);
                Map<String, String> mapp = new HashMap<>();
                mapp.put("uid", Constant.UID);
                mapp.put("token",Database.USER_MAP.get("token"));
                // The request carries only the item's own "id", not "gid".
                mapp.put("id", list.get(position).get("id"));
                Map<String, Object> map = new HashMap<>();
                map.put("request", "UFD");
                map.put("param", mapp);
                String body = JsonHelper.toJson(map);

               // The body is built before the task so the task receives finished JSON text; the
               // ViewGroup comes from the activity held in Database.currentActivity.
               DeleteCollectionTask task = new DeleteCollectionTask("",
                        context, (ViewGroup)Database.currentActivity.findViewById(R.string.user_already_exists), body);
                task.execute(new TaskCallback() {

                    @Override
                    public void onSucceed() {
                        // The item is removed itself, not the row at its old position, since
                        // another delete that finished first may have shifted the list.
                        list.remove(item);
                        // Redraws all rows, so positions captured by listeners are renewed.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onFailed() {
                        // The list is left unchanged on failure.
                        Toast.makeText(context,context.getResources().getString(R.id.quick_lay),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        final Button addbtn = holder.add_btn;
        holder.add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(addbtn, 0.9f);
                 // A "jifen" 0 item needs a non-zero "price" and a "jifen" 1 item needs a non-zero
                 // "balance"; otherwise a toast is shown and nothing is sent.
                 if (list.get(position).get("jifen") != null && list.get(position).get("jifen").length() !=0 &&Float.parseFloat(list.get(position).get("jifen")) == 0.0f){
                     if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.0f){  //价格
                         canAddToCart = true;
                     }else{
                         Toast.makeText(context,context.getResources().getString(R.id.integral_image2), Toast.LENGTH_SHORT).show();
                         canAddToCart = false;
                     }
                 }

                if(list.get(position).get("jifen") != null && list.get(position).get("jifen").length() !=0 &&Float.parseFloat(list.get(position).get("jifen")) == 1.0f){
                    if (list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0 && Float.parseFloat(list.get(position).get("balance")) != 0.0f) {
                        canAddToCart = true;
                    }else{
                        Toast.makeText(context,context.getResources().getString(R.id.integral_image2), Toast.LENGTH_SHORT).show();
                        canAddToCart = false;
                    }


                }

                // Builds a "UCA" request with uid, gid, pid and token.
                if(canAddToCart){
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", Constant.UID);
                    map.put("gid", list.get(position).get("gid"));
                    // A missing or empty "pid" is sent as an empty string, never omitted.
                    if(list != null && list.size() != 0 &&  list.get(position).get("pid") != null && !list.get(position).get("pid").equals("") && list.get(position).get("pid").length() != 0){
                        map.put("pid", list.get(position).get("pid"));
                    }else{
                        map.put("pid","");
                    }
                    map.put("token",Database.USER_MAP.get("token"));

                    Map<String ,Object> map1 = new HashMap<String, Object>();
                    map1.put("request", "UCA");
                    map1.put("param", map);

                    String body = JsonHelper.toJson(map1);

                    AddGoodsTask task = new AddGoodsTask("", context,(ViewGroup) Database.currentActivity.findViewById(R.string.user_already_exists),body);
                    task.execute(new TaskCallback() {
                        @Override
                        public void onSucceed() {
                           // Counts successful adds per account in preferences, keyed by the
                           // stored "phone_account" value, e.g. 2 becomes 3; a missing key reads
                           // as 0 and is written as 1.
                           final String name = PreferenceHelper.getMyPreference().getSetting().getString("phone_account","");
                            int num = PreferenceHelper.getMyPreference().getSetting().getInt(name,0);
                            if(num!=0){
                                PreferenceHelper.getMyPreference().getEditor().putInt(name, ++num).commit();
                            }else{
                                PreferenceHelper.getMyPreference().getEditor().putInt(name, 1).commit();
                            }

                            // The positive button only closes the dialog; the negative button
                            // leaves for the shopping cart.
                            CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(context);
                            builder.setMessage(context.getResources().getString(R.id.integral_title));
                            builder.setPositiveButton(
                                    context.getResources().getString(R.id.Immediately_change),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            builder.setNegativeButton(
                                    context.getResources().getString(R.id.integral_unit),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            // The current activity is finished before the cart
                                            // activity starts, so going back does not return to
                                            // it.
                                            Database.currentActivity.finish();
                                            Intent intent = new Intent(context, ShoppingCartActivity.class);
                                            context.startActivity(intent);
                                        }
                                    });
                            builder.create().show();
                        }

                        @Override
                        public void onFailed() {
                            // Only a toast; the preference counter is not touched on failure.
                            Toast.makeText(context,context.getResources().getString(R.id.home_headlan_lay), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        final RelativeLayout click_lay2 = holder.click_lay;
        // Opens the detail screen with "gid" passed as the "id" extra and "pid" passed as an empty
        // string when missing.
        holder.click_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(click_lay2, 0.98f);
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("id", list.get(position).get("gid"));
                if(list != null && list.size() != 0 &&  list.get(position).get("pid") != null && !list.get(position).get("pid").equals("") && list.get(position).get("pid").length() != 0){
                    intent.putExtra("pid", list.get(position).get("pid"));
                }else{
                    intent.putExtra("pid", "");
                }
                context.startActivity(intent);
            }
        });

        // Loads the "picture" URL into the icon with the application's shared loader and options;
        // every listener callback is empty, so loading results change nothing here.
        MyApplication.getInstance().imageLoader.displayImage(list.get(position).get("picture"), holder.icon, MyApplication.getInstance().options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
       // The same row view is returned whether it was inflated or recycled.
       return convertView;
    }
}
