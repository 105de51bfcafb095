/*
 * Shows a game center screen with two parts: a strip of advertisement images that advances by
 * itself every two seconds, and a list of five games where each row offers to download, follow,
 * install or open one game. Each row's state lives in isdownloads (0 idle, 1 downloading, 2
 * installing, 3 failed or not installed and ready to retry, 4 done), and getView draws the row
 * from that state. A download tap passes the row's URL and position to UpdateUtilAPK together with
 * mHandler. mHandler's messages then update isdownloads and GameProgress and redraw the list.
 * onCreate must fill name and title before initList reads them, and init must find adViewPager
 * before the pager setup runs on the UI thread.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.update.UpdateUtilAPK;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class GameActivtiy extends BaseActivity {

    private List<Map<String, Object>> lvdatalist;
    private ListView gameList;
    private MyAdapter gameAdapter;
    private TextView the_title;
    private RelativeLayout left_return_btn;

    /**
     * The length of this array sets the number of ad pages and indicator dots, and the wrap-around
     * point in atomicOption.
     */
    private int[] imageIds = new int[] { R.drawable.ad_ddz, R.drawable.ad_game_one, R.drawable.ad_game_two, R.drawable.ad_game_three, R.drawable.ad_game_four };

    /**
     * logImgIds, name, title, fileName, packageNames, startpages and urls are parallel arrays:
     * list row i takes element i from each. initList loops to logImgIds.length, so all seven must
     * keep the same length and order.
     */
    private int[] logImgIds = new int[] { R.drawable.jjddz, R.drawable.kxxxl, R.drawable.leidian, R.drawable.sgrz, R.drawable.fndxn };

    /**
     * name and title stay null until onCreate picks a language-specific set, which has to happen
     * before initList runs.
     */
    private String[] name = null;

    private String[] title = null;

    private String[] fileName = { "JJDDZ", "KXXXL", "reidian", "SGRZ", "FNDXNgo" };

    /**
     * Each package name is used in two places: the installed check in isAvilible, and, together
     * with the matching startpages entry, the class name of the activity launched by the Open
     * button.
     */
    private String[] packageNames = { "cn.jj", "com.happyelements.AndroidAnimal", "com.sg.raiden.qihu", "com.halfbrick.fruitninjamini", "com.rovio.angrybirdsgo" };

    private String[] startpages = { "cn.jj.mobile.lobby.view.Main", "com.happyelements.hellolua.MainActivity", "com.sg.raiden.MainActivity", "com.halfbrick.mortar.MortarGameActivity", "com.rovio.angrybirdsgo.AngryBirdsGoActivity", };

    private String[] urls = { "http://game.qm1888.com/down/JJLord.40102.38815.visible.apk", "http://shouji.360tpcdn.com/150326/f3d258cb791603b8302c7083b2a6b70f/com.happyelements.AndroidAnimal_22.apk", "http://shouji.360tpcdn.com/150415/5e706a500f19fa9278a20bc528bf5b1e/com.sg.raiden.qihu_363.apk", "http://shouji.360tpcdn.com/140917/37831d22519b15d585f60bbe8c24ab96/com.halfbrick.fruitninjamini_100001.apk", "http://shouji.360tpcdn.com/150218/fb67ba0e8ab2ba08db8c0888353911fc/com.rovio.angrybirdsgo_172.apk", };

    private ImageView imageView2;
    private ImageView[] imageViews;
    private AdPageAdapter adapter;
    private List<View> pageViews = null;
    /**
     * Index of the ad page to show next. The timer thread advances it in atomicOption and reads
     * it, and onPageSelected overwrites it when the user swipes.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Set to true on the UI thread once the pager adapter is attached. The timer thread sends no
     * page changes before then.
     */
    private boolean isContinue = false;
    private ViewPager adViewPager;

    /**
     * Last download percentage per row, as reported by mHandler. initList sizes it to the number
     * of rows.
     */
    public int[] GameProgress;
    public boolean[] GamevIsInstalled;
    /**
     * Per-row download state using the codes 0 to 4 described above. It starts at 0 for all five
     * games.
     */
    private int[] isdownloads = { 0, 0, 0, 0, 0 };

    /**
     * Advances the page index with wrap-around. With five images, 4 becomes 5, which is greater
     * than 4, so 5 is subtracted and the index becomes 0. It then sleeps two seconds on the
     * calling timer thread, which sets the interval between page changes. An interruption only
     * cuts that sleep short.
     */
    private void atomicOption() {
        atomicInteger.incrementAndGet();
        if (atomicInteger.get() > imageIds.length - 1) {
            atomicInteger.getAndAdd(-imageIds.length);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    private void init() {
        // Looks up the back button, the title and the ad pager. The back button plays a zoom
        // animation and then closes this screen.
        left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.id.free_shipping));
        adViewPager = (ViewPager) findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
        left_return_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                GameActivtiy.this.finish();
            }
        });
    }

    /**
     * Builds one 10x10 indicator dot per ad page, each with 5 pixels of margin on the left and
     * right, and marks the first dot as checked. It reads pageViews, so initPageAdapter must run
     * first. Clearing the group beforehand keeps a repeated call from doubling the dots.
     */
    private void initCirclePoint() {
        ViewGroup group = (ViewGroup) findViewById(R.string.go_upgrade);
        if (group != null) {
            group.removeAllViews();
        }
        if (imageViews != null) {
            imageViews = null;
        }
        imageViews = new ImageView[pageViews.size()];

        for (int i = 0; i < pageViews.size(); i++) {
            imageView2 = new ImageView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
            layoutParams.setMargins(5, 0, 5, 0);
            imageView2.setLayoutParams(layoutParams);
            imageViews[i] = imageView2;
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * Builds one map per game, keyed by the field names. MyAdapter reads each row's values back
     * through these same keys.
     */
    private void initList() {
        gameList = (ListView) findViewById(R.string.choose_contact_address);
        lvdatalist = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < logImgIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("logImgIds", logImgIds[i]);
            map.put("name", name[i]);
            map.put("title", title[i]);
            map.put("fileName", fileName[i]);
            map.put("packageNames", packageNames[i]);
            map.put("startpages", startpages[i]);
            map.put("urls", urls[i]);
            lvdatalist.add(map);
        }

        gameAdapter = new MyAdapter(this);
        gameList.setAdapter(gameAdapter);
        // Both arrays are sized to the row count. getView and mHandler index them by row position.
        GameProgress = new int[lvdatalist.size()];
        GamevIsInstalled = new boolean[lvdatalist.size()];

    }

    /**
     * Serves one list row per map in lvdatalist. The item id is simply the row position.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public MyAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return lvdatalist.size();
        }

        public Object getItem(int position) {
            return lvdatalist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's ViewHolder when one exists, fills in the logo and texts, then chooses
         * the button text, the background and the progress display from the row's isdownloads
         * state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // 获得容器
                convertView = mInflater.inflate(R.layout.game_item, null);
                holder.game_img = (ImageView) convertView.findViewById(R.string.look_full_text);
                holder.game_name = (TextView) convertView.findViewById(R.string.event_hasbeen_loaded);
                holder.game_text1 = (TextView) convertView.findViewById(R.string.download_the_update);
                holder.download = (TextView) convertView.findViewById(R.string.event_goods);
                holder.my_progress_lay = (LinearLayout) convertView.findViewById(R.string.home_vip_discount_text);
                holder.my_progress = (ProgressBar) convertView.findViewById(R.string.home_around_store_text);
                holder.my_progress_text = (TextView) convertView.findViewById(R.string.home_purchase_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.game_img.setImageResource((Integer) lvdatalist.get(position).get("logImgIds"));
            holder.game_name.setText((String) lvdatalist.get(position).get("name"));
            holder.game_text1.setText((String) lvdatalist.get(position).get("title"));
            // The installed check runs on every bind and forces state 4 for an installed game. So
            // an installed game always shows Open, whatever its download state was.
            GamevIsInstalled[position] = isAvilible(GameActivtiy.this, lvdatalist.get(position).get("packageNames").toString());
            if (GamevIsInstalled[position]) {
                isdownloads[position] = 4;
            }
            if (isdownloads[position] == 4) {
                holder.my_progress_lay.setVisibility(View.GONE);
                if (GamevIsInstalled[position]) {
                    holder.download.setText("打开");
                    holder.download.setBackgroundResource(R.drawable.ellipse_red_background_bg3);
                }
                else {
                    // State 4 without the package installed, for example when the installer was
                    // left without installing, drops to 3 so the button offers Download again.
                    isdownloads[position] = 3;
                    holder.download.setText("下载");
                    holder.download.setBackgroundResource(R.drawable.ellipse_red_background_bg2);
                }
            }
            else if (isdownloads[position] == 2) {
                holder.my_progress_lay.setVisibility(View.GONE);
                holder.download.setText("安装中");
                holder.download.setBackgroundResource(R.drawable.ellipse_darkgrey_background_bg2);

            }
            else if (isdownloads[position] == 1) {

                holder.download.setText("下载中");
                holder.download.setBackgroundResource(R.drawable.ellipse_darkgrey_background_bg2);
                // The progress row stays hidden while the progress is 0. Otherwise, at 40 percent
                // the primary bar is 40, the secondary bar is 40 + 20 = 60, and the text ends in
                // 40%.
                if (GameProgress == null || GameProgress[position] == 0) {
                    holder.my_progress_lay.setVisibility(View.GONE);
                }
                else {
                    holder.my_progress_lay.setVisibility(View.VISIBLE);
                    int pgs = GameProgress[position];
                    holder.my_progress.setProgress(pgs);
                    holder.my_progress.setSecondaryProgress(pgs + pgs / 2);
                    holder.my_progress_text.setText("下载进度：" + pgs + "%");
                }

            }
            else {
                holder.my_progress_lay.setVisibility(View.GONE);
                holder.download.setText("下载");
                holder.download.setBackgroundResource(R.drawable.ellipse_red_background_bg2);
            }

            holder.download.setTag(position);
            // A new listener is attached on every bind, capturing this row's position.
            holder.download.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    String fileName = (String) lvdatalist.get(position).get("fileName");
                    String packageName = (String) lvdatalist.get(position).get("packageNames");
                    String startpage = (String) lvdatalist.get(position).get("startpages");
                    String url = (String) lvdatalist.get(position).get("urls");

                    // Open is offered only when the game is installed and in state 4. It launches
                    // the stored activity class inside the game's package and keeps it out of
                    // recents. If that activity is missing, the error is only logged.
                    if (GamevIsInstalled[position] && isdownloads[position] == 4) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.setClassName(packageName, startpage);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        // A download starts only from state 0 or 3, so taps during states 1 and 2
                        // do nothing. Setting state 1 right away redraws the row as downloading
                        // before any progress arrives, and it keeps a second tap from starting a
                        // second download.
                        if (isdownloads[position] == 0 || isdownloads[position] == 3) {
                            UpdateUtilAPK.downLoadNewVesionApk(GameActivtiy.this, url, mHandler, fileName, position);
                            isdownloads[position] = 1;
                            if (gameAdapter == null) {
                                gameAdapter = new MyAdapter(GameActivtiy.this);
                                gameList.setAdapter(gameAdapter);

                            }
                            else {
                                gameAdapter.notifyDataSetChanged();

                            }
                        }

                    }

                }
            });

            return convertView;
        }

        /**
         * Caches a row's subviews. It is stored as the row view's tag, so getView can reuse them
         * without looking them up again.
         */
        public final class ViewHolder {
            public ImageView game_img;
            public TextView game_name;
            public TextView game_text1;
            public TextView download;
            public LinearLayout my_progress_lay;
            public ProgressBar my_progress;
            public TextView my_progress_text;
        }

    }

    /**
     * Creates one ImageView per ad image, stretched to fill the page, and wraps the list in a new
     * AdPageAdapter.
     */
    private void initPageAdapter() {
        if (pageViews != null) {
            pageViews = null;
        }
        pageViews = new ArrayList<View>();
        int len = imageIds.length;
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imageIds[i]);

            pageViews.add(imageView);
        }
        adapter = new AdPageAdapter(pageViews);
    }

    /**
     * Serves the prebuilt page views. The views are never recreated: instantiateItem adds the same
     * view back to the pager and destroyItem removes it again.
     */
    private final class AdPageAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdPageAdapter(List<View> views) {
            this.views = views;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(this.views.get(position));
        }

        public int getCount() {
            return this.views.size();
        }

        public Object instantiateItem(View container, final int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            views.get(position).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });
            return this.views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Keeps atomicInteger in step with manual swipes, so the timer continues from the page the
     * user picked, and moves the indicator highlight.
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            atomicInteger.getAndSet(position);

            // After the loop, only the dot at position has the focused background and every other
            // dot is unfocused.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.point_focused);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
                }
            }

        }

    }

    /**
     * Starts two threads. The first only posts the pager setup to the UI thread, and that setup
     * sets isContinue when it finishes. The second loops forever: it sends the current index to
     * viewHandler, then advances the index and sleeps in atomicOption. Starting from 0, the pages
     * shown are 0, 1, 2, 3, 4, 0, and so on, two seconds apart.
     */
    private synchronized void initViewPager() {

        new Thread() {

            public void run() {
                // 创建imageView列表

                runOnUiThread(new Runnable() {
                    public void run() {
                        initPageAdapter();
                        initCirclePoint();

                        adViewPager.setAdapter(adapter);
                        adViewPager.setOnPageChangeListener(new AdPageChangeListener());

                        isContinue = true;
                    }
                });

            }
        }.start();

        // 每隔两秒切换到下一张广告图
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    if (isContinue) {
                        viewHandler.sendEmptyMessage(atomicInteger.get());
                        atomicOption();
                    }

                }

            }

        }).start();
    }

    /**
     * Created on the main thread together with the activity, so setCurrentItem runs there.
     * msg.what carries the target page index.
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {

        public void handleMessage(Message msg) {
            adViewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_game_center);
        // "CN" selects the simplified-character texts. Any other value, including null or empty,
        // selects the traditional-character texts.
        if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("") && Database.LANGUAGE.equals("CN")) {
            name = new String[] { "JJ斗地主", "开心消消乐", "雷电2015(雷霆版)", "水果忍者炫酷版", "愤怒的小鸟GO" };
            title = new String[] { "2015最乐的纸牌手游", "下载超过1亿的休闲游戏", "2015年度玩家最期待飞行射击游戏", "玩起来简单刺激的休闲游戏", "免费的跑酷自行车2，超刺激" };
        }
        else {
            name = new String[] { "JJ鬥地主", "開心消消樂", "雷電2015(雷霆版)", "水果忍者炫酷版", "憤怒的小鳥GO" };
            title = new String[] { "2015最樂的紙牌手遊", "下載超過1億的休閒遊戲", "2015年度玩家最期待飛行射擊遊戲", "玩起來簡單刺激的休閒遊戲", "免費的跑酷自行車2，超刺激" };
        }

        // init must come before initViewPager because the posted setup uses adViewPager. name and
        // title are set above, before initList reads them.
        init();
        initViewPager();
        initList();
    }

    /**
     * Redraws the rows so the installed checks run again when the user comes back, for example
     * from the installer or from a launched game.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (gameAdapter == null) {
            gameAdapter = new MyAdapter(this);
            gameList.setAdapter(gameAdapter);

        }
        else {
            gameAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Receives download events for the row given by the "position" entry in the message bundle.
     * what is 0 for progress, 1 for download finished, 2 for failure, and 3 for an APK path ready
     * to install. Each case updates the row's state and then redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message message) {

            Bundle data = message.getData();
            int position = data.getInt("position");
            switch (message.what) {

                case 0:// 返回下载进度
                    isdownloads[position] = 1;
                    GameProgress[position] = data.getInt("progress");
                    gameAdapter.notifyDataSetChanged();

                    break;

                case 1:// 下载完毕，开始安装
                    isdownloads[position] = 2;
                    GameProgress[position] = data.getInt("progress");
                    gameAdapter.notifyDataSetChanged();

                    break;

                case 2:// 返回结果失败
                    isdownloads[position] = 3;
                    gameAdapter.notifyDataSetChanged();

                    break;

                case 3:// 下载完成，安装APK
                    // State 4 is set before installing. If the package is still not installed at
                    // the next bind, getView drops the row back to 3.
                    isdownloads[position] = 4;
                    String APKpath = data.getString("APKpath");
                    if (APKpath != null && !APKpath.equals("")) {
                        installApk(APKpath);
                    }
                    gameAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    private void installApk(String APKpath) {
        File file = new File(APKpath);
        if (!file.exists()) {
            Toast.makeText(this, "要安装的文件不存在，请检查路径", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Scans every installed package and compares names without regard to case. An empty list gives
     * false.
     */
    private boolean isAvilible(Context context, String packageName) {
        boolean found = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息

        // 包名比较不区分大小写
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }

}
