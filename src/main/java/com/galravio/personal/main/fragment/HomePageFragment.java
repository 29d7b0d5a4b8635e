/*
 * Runs the home page: a news carousel, a weather panel and shortcut tiles that open other
 * activities. onViewCreated calls init, which sizes the carousel, restores cached weather and news
 * from preferences, schedules the first news request and starts a single location fix. The
 * location callback sets the city and starts a forecast query; onWeatherForecastSearched shows the
 * result and caches it. News responses are handed to the handler, which parses, caches and binds
 * them. The same handler moves the carousel every three seconds and keeps currentItem in step with
 * the page shown, until onDestroy clears all its messages.
 */
package com.galravio.personal.main.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_wkcl.R;
import com.galravio.main.BaseActivity;
import com.galravio.main.BaseFragment;
import com.galravio.main.MainActivity;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.CarRecordActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.IllegalQueryActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.NewsAdapter;
import com.galravio.personal.homepage.NewsFragment;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页fragment
 */
@ContentView(R.layout.fragment_homepage)
public class HomePageFragment extends BaseFragment implements WeatherSearch.OnWeatherSearchListener, AMapLocationListener {

    /**
     * init makes the carousel as wide as the screen and 0.6 times as tall, so a 1080 px wide
     * screen gives 648 px. bindNews gives it a new adapter each time news is bound.
     */
    @ViewInject(R.id.homepage_news_fragment_vp)
    ViewPager mVpNews;

    /**
     * 新闻数据集合
     **/
    List<Map<String, String>> newsList = new ArrayList<>();
    /**
     * init sets this to the same list object as newsList, so later clears and adds on newsList
     * show through here as well.
     */
    List<Map<String, String>> tempNewsList = new ArrayList<>();
    /**
     * viewpager当前位置
     **/
    private int currentItem = 0;
    /**
     * viewpager切换的消息
     **/
    private static final int MSG_PAGE_CHANGED = 2;
    /**
     * viewpager更新图片的消息
     **/
    private static final int MSG_UPDATE_IMAGE = 1;
    /**
     * 接收新闻的消息
     **/
    private static final int MSG_RECEIVE_NEWS = 0;
    /**轮播的间隔时长 3秒**/
    private static final long MSG_DELAY = 3 * 1000;
    /**
     * 新闻请求返回的数据
     **/
    private String newsResult;
    /**
     * 新闻点
     **/
    @ViewInject(R.id.homepage_news_fragment_news_dot_01_iv)
    ImageView mIvDot1;
    /**
     * setDotVisible hides or shows the dots through these fields, while setCurrentDot reaches them
     * through mLlDot's children.
     */
    @ViewInject(R.id.homepage_news_fragment_news_dot_02_iv)
    ImageView mIvDot2;
    @ViewInject(R.id.homepage_news_fragment_news_dot_03_iv)
    ImageView mIvDot3;
    @ViewInject(R.id.homepage_news_fragment_news_dot_04_iv)
    ImageView mIvDot4;
    @ViewInject(R.id.homepage_news_fragment_news_dot_05_iv)
    ImageView mIvDot5;
    /**
     * 圆点的父布局
     **/
    @ViewInject(R.id.homepage_news_fragment_dot_ll)
    LinearLayout mLlDot;
    /**
     * 轮播圆点
     **/
    ImageView[] dots = new ImageView[5];
    /**
     * poi 布局
     **/
    @ViewInject(R.id.homepage_fragment_poi_service_second_ll)
    LinearLayout mLlPoi;
    @ViewInject(R.id.activity_homepage_sos_ll)
    LinearLayout mLlSos;
    @ViewInject(R.id.activity_homepage_linear_accident)
    LinearLayout mLinAccident;
    @ViewInject(R.id.activity_homepage_linear_emergency)
    LinearLayout mLinEmergency;
    @ViewInject(R.id.activity_homepage_linear_fuel)
    LinearLayout mLinFuel;
    @ViewInject(R.id.activity_homepage_linear_guide)
    LinearLayout mLinGuide;

    /**
     * public variable
     **/
    public static String cityname = "北京市";
    /**
     * private variable
     **/
    private WeatherSearchQuery mquery;
    /**
     * Replaced by a new search object on every location fix, in searchforcastsweather.
     */
    private WeatherSearch mweathersearch;
    /**
     * Holds the last successful forecast; only its first day is ever read.
     */
    private LocalWeatherForecast weatherforecast;
    private List<LocalDayWeatherForecast> forecastlist = null;
    /**
     * 天气
     **/
    @ViewInject(R.id.homepage_temperature_tv)
    TextView mTvTemperature;
    @ViewInject(R.id.homepage_is_fit_drive_tv)
    TextView mTvIsFitDrive;
    @ViewInject(R.id.homepage_weather_icon_iv)
    ImageView mIvWeather;
    /**
     * Replaced each time initLoaction runs; onDestroy releases only the client held at that
     * moment.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * 加油站
     **/
    @Event(value = {R.id.homepage_gasstation_ll, R.id.homepage_parking_ll,
            R.id.homepage_drive_ll, R.id.homepage_4sshop_ll,
            R.id.homepage_autoparts_ll, R.id.homepage_repair_ll,
            R.id.homepage_carwash_ll})
    private void touchAroundService(View v) {
        // Each of the seven ids registered above puts one category name into the "type" extra,
        // which AroundServiceActivity receives.
        Intent intent = new Intent(MainActivity.instance, AroundServiceActivity.class);
        switch (v.getId()) {
            case R.id.homepage_gasstation_ll:
                intent.putExtra("type", "加油站");
                break;

            case R.id.homepage_parking_ll:
                intent.putExtra("type", "停车场");
                break;

            case R.id.homepage_drive_ll:
                intent.putExtra("type", "代驾服务");
                break;

            case R.id.homepage_4sshop_ll:
                intent.putExtra("type", "4S店服务");
                break;

            case R.id.homepage_autoparts_ll:
                intent.putExtra("type", "汽配服务");
                break;

            case R.id.homepage_repair_ll:
                intent.putExtra("type", "维修服务");
                break;

            case R.id.homepage_carwash_ll:
                intent.putExtra("type", "洗车服务");
                break;
        }
        // The activity starts first and the forward transition from BaseFragment plays after it.
        startActivity(intent);
        showForwardAnim();
    }

    @Event(value = {R.id.homepage_query_iv, R.id.homepage_meter_iv,
            R.id.homepage_record_iv, R.id.homepage_insure_iv})
    private void touchVehicleLife(View v) {
        // Each of the four registered ids sets a target class, so the intent always names an
        // activity when it starts.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.homepage_query_iv:
                intent.setClass(MainActivity.instance, IllegalQueryActivity.class);
                break;
            case R.id.homepage_meter_iv:
                intent.setClass(MainActivity.instance, ParkingTimeActivity.class);
                break;
            case R.id.homepage_record_iv:
                intent.setClass(MainActivity.instance, CarRecordActivity.class);
                break;
            case R.id.homepage_insure_iv:
                intent.setClass(MainActivity.instance, InsureActvity.class);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    /**
     * The routing here follows the ids, not the field names. The emergency layout opens
     * AccidentActivity, the fuel layout opens EmergencyActivity, and the accident and guide
     * layouts both open CarKnowledgeActivity with different extras.
     */
    @Event(value = {R.id.activity_homepage_linear_emergency,
            R.id.activity_homepage_linear_fuel, R.id.activity_homepage_linear_accident,
            R.id.activity_homepage_linear_guide})
    private void touchEncyclopedias(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_homepage_linear_emergency:
                intent.setClass(getActivity(), AccidentActivity.class);
                break;
            case R.id.activity_homepage_linear_fuel:
                intent.setClass(getActivity(), EmergencyActivity.class);
                break;
            case R.id.activity_homepage_linear_accident:
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                // CarKnowledgeActivity gets a title and a page index: index 1 goes with the
                // fuel-saving title, and index 0 below goes with the maintenance-guide title.
                intent.putExtra("title", "省油宝典");
                intent.putExtra("index", 1);
                break;
            case R.id.activity_homepage_linear_guide:
                intent.setClass(getActivity(), CarKnowledgeActivity.class);
                intent.putExtra("title", "保养指南");
                intent.putExtra("index", 0);
                break;
        }
        startActivity(intent);
        showForwardAnim();
    }

    @Event(value = {R.id.homepage_more})
    private void touchMore(View v) {
        // Switches only between VISIBLE and GONE, and an INVISIBLE layout is left as it is. init
        // hides the layout first, so the first tap shows it.
        if (mLlPoi.getVisibility() == View.VISIBLE) {
            mLlPoi.setVisibility(View.GONE);
        } else if (mLlPoi.getVisibility() == View.GONE) {
            mLlPoi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides being a tile, this view's current layout params serve in calcuteImage as the margin
     * source for all four tiles.
     */
    @ViewInject(R.id.homepage_query_iv)
    ImageView mIvQuery;
    @ViewInject(R.id.homepage_meter_iv)
    ImageView mIvMeter;
    @ViewInject(R.id.homepage_record_iv)
    ImageView mIvRecord;
    @ViewInject(R.id.homepage_insure_iv)
    ImageView mIvInsure;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init reads the injected views, so it must run here, once the fragment's view exists.
        init();
    }

    /**
     * 初始化
     **/
    private void init() {
        //首先初始化加油站布局是关闭的
        mLlPoi.setVisibility(View.GONE);
        //设置新闻栏的布局
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mVpNews
                .getLayoutParams(); // 取ViewPager当前的布局参数

        // Both dimensions come from the screen width rather than the parent's size, so the
        // carousel keeps a fixed 5:3 ratio.
        linearParams.width = CommonUtil.getScreenWidth(getActivity());// 宽度设为屏幕宽
        linearParams.height = (int) (CommonUtil
                .getScreenWidth(getActivity()) * 0.6); // 高度设为屏幕宽的0.6
        mVpNews.setLayoutParams(linearParams);

        //取出缓存中的天气
        if (!TextUtils.isEmpty(CommonUtil.getPreference("temperature", String.class))) {
            // A non-empty cached temperature is the only gate. When it is set, the drive advice
            // and the icon name saved by onWeatherForecastSearched are shown with it until a new
            // forecast arrives.
            mTvTemperature.setText(CommonUtil.getPreference("temperature", String.class));
            mTvIsFitDrive.setText(CommonUtil.getPreference("isFitDrive", String.class));
            // The icon is kept by name: a resource id may differ in another build of the app.
            mIvWeather.setBackgroundResource(getResources().getIdentifier(CommonUtil.getPreference("weatherIcon", String.class),
                    "drawable", getActivity().getPackageName()));
        }
        // Each call decodes the drawable bounds again and returns a separate params object, so the
        // four tiles don't share one instance.
        mIvQuery.setLayoutParams(calcuteImage());
        mIvMeter.setLayoutParams(calcuteImage());
        mIvRecord.setLayoutParams(calcuteImage());
        mIvInsure.setLayoutParams(calcuteImage());

        //发送请求新闻的消息
        handler.postDelayed(requestNewsRunnable, 100);
        //设置轮播的dot
        setCurrentDot(0);

        // 取出缓存中的新闻
        try {
            // The cache is a JSON array of objects with title, link and imageUrl, written by the
            // MSG_RECEIVE_NEWS branch. Text that isn't a valid array throws JSONException, which
            // is caught below and skips binding.
            String newsStr = CommonUtil.getPreference("newsList", String.class);
            JSONArray array = new JSONArray(newsStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("title", object.getString("title"));
                map.put("link", object.getString("link"));
                map.put("imageUrl", object.getString("imageUrl"));
                // Restored items go into newsList, the same list that bindNews reads later.
                newsList.add(map);
            }
            // After this assignment both fields point to one list.
            tempNewsList = newsList;
            // Cached news is bound at once and rotation starts three seconds later, so the
            // carousel isn't empty while the first request is pending.
            if (tempNewsList != null & tempNewsList.size() > 0 & MainActivity.instance != null) {
                bindNews();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Location starts last. Its callback starts the weather query, so weather shown before
        // then comes from the cache.
        initLoaction();
    }

    /**
     * 请求新闻的run
     */
    Runnable requestNewsRunnable = new Runnable() {
        @Override
        public void run() {
            // Search parameters for the news service: page 1, up to 20 results, without content or
            // HTML. The runnable reposts itself 25 minutes later whether the request succeeds or
            // fails, so it repeats until onDestroy removes it.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("title", "汽车");
            maps.put("channelId", "");
            maps.put("channelName", "");
            maps.put("maxResult", "20");
            maps.put("needAllList", "0");
            maps.put("needContent", "0");
            maps.put("needHtml", "0");
            maps.put("page", "1");
            maps.put("showapi_appid", "YOUR_SHOWAPI_APPID");
            maps.put("showapi_timestamp", "");
            maps.put("showapi_sign", "YOUR_SHOWAPI_SIGN");
            // 请求服务器
            TrackingRequest.sendRecordRequest(getActivity(), TrackingApiConfig.NEWS_URL, "",
                    maps, new TrackingRequest.SuccessResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            // The raw text is only stored here. Parsing and view updates happen
                            // when the handler processes MSG_RECEIVE_NEWS on its own thread.
                            newsResult = response;
                            //发送成功的新闻
                            handler.sendEmptyMessage(MSG_RECEIVE_NEWS);
                        }
                    }, new TrackingRequest.ErrorResponseListener() {
                        @Override
                        public void onErrorResponse(String response) {
                            // A failure only shows a toast; the cached or already bound news stays
                            // on screen.
                            ToastUtil.showShort("加载新闻数据失败");
                        }
                    });
            // 25分钟请求一次新闻
            handler.postDelayed(requestNewsRunnable, 25 * 60 * 1000);
        }
    };

    /**
     * 轮播的handler
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // MSG_UPDATE_IMAGE advances the carousel, MSG_PAGE_CHANGED records the page shown, and
            // MSG_RECEIVE_NEWS turns a news response into pages.
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Example with three dots: currentItem 2 becomes 3, temp wraps to 0 and the
                    // pager jumps back to the first page. Its onPageSelected then queues
                    // MSG_PAGE_CHANGED, which resets currentItem to 0.
                    currentItem++;
                    int temp = currentItem;
                    if (currentItem >= dots.length) {
                        temp = temp % dots.length;
                    }
                    // Going back to page 0 is done without animation, so the pager doesn't scroll
                    // back across every page.
                    if (temp == 0) {
                        mVpNews.setCurrentItem(temp, false);
                    } else {
                        mVpNews.setCurrentItem(temp);
                    }
                    // Dots are set here as well as in onPageSelected, so the indicator follows the
                    // timer even before the page change is reported.
                    setCurrentDot(temp);
                    //接着滚动时要继续发送消息
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;

                case MSG_PAGE_CHANGED:
                    //得到切换后停留时的字段
                    currentItem = msg.arg1;
                    break;

                case MSG_RECEIVE_NEWS:
                    // A response that fails to parse leaves the cached news and the pages as they
                    // were.
                    newsList.clear();
                    JSONArray jsonNewsList = new JSONArray();
                    if (!TextUtils.isEmpty(newsResult)) {
                        try {
                            // The items sit under showapi_res_body, then pagebean, then
                            // contentlist. Any missing key throws JSONException.
                            JSONArray array = new JSONObject(newsResult).getJSONObject("showapi_res_body").getJSONObject("pagebean").getJSONArray("contentlist");
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject object = (JSONObject) array.get(i);
                                JSONArray objectArray = (JSONArray) object.get("imageurls");
                                // Items without images are skipped, and only the first image URL
                                // of each item is kept.
                                if (objectArray.length() > 0) {
                                    map.put("title", object.getString("title"));
                                    map.put("link", object.getString("link"));
                                    JSONObject opt = (JSONObject) objectArray.get(0);
                                    map.put("imageUrl", opt.getString("url"));
                                    newsList.add(map);
                                    // The same three fields go into the cache array, in the shape
                                    // that init reads back.
                                    JSONObject jsonNews = new JSONObject();
                                    jsonNews.put("title", object.getString("title"));
                                    jsonNews.put("link", object.getString("link"));
                                    jsonNews.put("imageUrl", opt.getString("url"));
                                    jsonNewsList.put(jsonNews);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                        // Caching and binding happen only while MainActivity.instance is set.
                        // Otherwise the parsed items stay in newsList without being shown.
                        if (MainActivity.instance != null) {
                            CommonUtil.setPreferences("newsList", jsonNewsList.toString());
                            bindNews();
                            // Starts rotation only if no update message is queued, so only one
                            // chain of update messages runs.
                            if (!handler.hasMessages(MSG_UPDATE_IMAGE)) {
                                handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                            }
                        }
                    }
                    break;
            }
            // Returning true marks every message as handled.
            return true;
        }
    });


    /**
     * 设置当前的页面代表的圆点
     *
     * @param position
     */
    private void setCurrentDot(int position) {
        // The dots array is refilled from mLlDot's children on each call, and its length is set by
        // bindNews. With three dots, position may be 0 to 2.
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) mLlDot.getChildAt(i);
            dots[i].setEnabled(false);
        }
        // Exactly one dot ends up enabled: the one for the current page.
        dots[position].setEnabled(true);
    }

    /**
     * 计算图片的宽度（有padding的宽度）
     *
     * @return
     */
    private LinearLayout.LayoutParams calcuteImage() {

        // Example: a 1080 px screen gives (1080 - 40) / 2 = 520. A 260 px wide drawable then
        // scales by 2.0, and its height doubles as well.
        int parentWidth = CommonUtil.getScreenWidth(MainActivity.instance);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 只解析图片边沿，获取宽高
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and loads no
        // pixels. Because the query drawable is measured for every call, all four tiles get the
        // same size.
        BitmapFactory.decodeResource(getResources(), R.drawable.homepage_query, opt);
        opt.inSampleSize = 1;
        opt.inJustDecodeBounds = false;
        // 图片实际宽高
        int realImageWidth = opt.outWidth;
        int realImageHeight = opt.outHeight;

        // The subtraction and halving use integer division before the cast, so an odd result
        // rounds down: 1081 px gives 520.
        float scale = (float) ((parentWidth - 40) / 2) / realImageWidth; // 按屏幕一半宽度缩放
        // The margins are copied from the query tile's current params, so resizing keeps the
        // tiles' spacing.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mIvQuery.getLayoutParams());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(margin);
        layoutParams.width = (int) (realImageWidth * scale);
        layoutParams.height = (int) (realImageHeight * scale);
        return layoutParams;
    }

    /**
     * 动态设置圆点的显示与隐藏
     *
     * @param tempList
     */
    private void setDotVisible(List<Map<String, String>> tempList) {
        // With one news item the ad page plus the item make two pages, so dots 1 and 2 stay and 3
        // to 5 are hidden; n items show n+1 dots, capped at 5. All are shown first, so dots that
        // an earlier, shorter list hid come back.
        for (int i = 0; i < mLlDot.getChildCount(); i++) {
            mLlDot.getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (tempList.size() == 0) {
            mIvDot1.setVisibility(View.INVISIBLE);
            mIvDot2.setVisibility(View.INVISIBLE);
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (tempList.size() == 1) {
            mIvDot3.setVisibility(View.INVISIBLE);
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (tempList.size() == 2) {
            mIvDot4.setVisibility(View.INVISIBLE);
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (tempList.size() == 3) {
            mIvDot5.setVisibility(View.INVISIBLE);
        } else if (tempList.size() >= 4) {
            mIvDot1.setVisibility(View.VISIBLE);
            mIvDot2.setVisibility(View.VISIBLE);
            mIvDot3.setVisibility(View.VISIBLE);
            mIvDot4.setVisibility(View.VISIBLE);
            mIvDot5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定新闻
     */
    private void bindNews() {
        // Iterating keeps the list order, so the first item with a given title wins.
        List<Map<String, String>> tempList = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        Iterator<Map<String, String>> iterator = newsList.iterator();
        while (iterator.hasNext()) {
            Map<String, String> temp = iterator.next();
            // An item whose title an earlier item already has is dropped.
            if (titles.add(temp.get("title"))) {
                tempList.add(temp);
            }
        }
        // There is one dot for the ad page and one per news item, capped at five: two items give
        // three dots and seven items give five.
        if (tempList.size() > 4) {
            dots = new ImageView[5];
        } else {
            dots = new ImageView[tempList.size() + 1];
        }
        List<BaseFragment> fragmentList = new ArrayList<>();
        String adUrl = CommonUtil
                .getPreference("AdUrl", String.class);
        // Without a cached ad URL no pages are added and dot visibility is left unchanged, so the
        // adapter gets an empty list.
        if (!TextUtils.isEmpty(adUrl)) {
            // The ad page always sits at position 0, ahead of the news pages.
            fragmentList.add(new NewsFragment(adUrl));
            for (int i = 0; i < tempList.size(); i++) {
                // Only the first four unique items become pages, which matches the five-dot cap.
                if (i < 4) {
                    fragmentList.add(new NewsFragment(tempList.get(i)));
                }
            }
            setDotVisible(tempList);
        }
        // A new adapter on the child fragment manager replaces the old one each time news is
        // bound.
        NewsAdapter adapter = new NewsAdapter(getChildFragmentManager(),
                fragmentList);
        mVpNews.setAdapter(adapter);
        mVpNews.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // currentItem isn't set directly here; the queued MSG_PAGE_CHANGED updates it when the
            // handler runs it.
            @Override
            public void onPageSelected(int position) {
                //发送切换消息
                handler.sendMessage(
                        Message.obtain(handler, MSG_PAGE_CHANGED, position, 0));
                //设置当前的点
                setCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 天气查询回调函数
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode) {

        // Any other result code is ignored without a message. A success with no forecast days
        // shows a toast instead.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getForecastResult() != null
                    && result.getForecastResult().getWeatherForecast() != null
                    && result.getForecastResult().getWeatherForecast().size() > 0) {
                weatherforecast = result.getForecastResult();
                forecastlist = weatherforecast.getWeatherForecast();
                LocalDayWeatherForecast localdayweatherforecast = forecastlist.get(0);
                // Example: day 5 and night 18 give "5° " padded on the right and "18°" padded on
                // the left, so the text reads "5° /18°".
                String temperature = String.format("%-3s/%3s",
                        localdayweatherforecast.getDayTemp() + "°",
                        localdayweatherforecast.getNightTemp() + "°");
                // Rain or snow in either the day or the night weather makes the advice say travel
                // is not suitable.
                String weathercom = localdayweatherforecast.getDayWeather() + localdayweatherforecast.getNightWeather();
                String isFitDrive;
                if (weathercom.contains("雨") || weathercom.contains("雪")) {
                    isFitDrive = "不适宜出行";
                } else {
                    isFitDrive = "适宜出行";
                }
                // The icon depends only on the day weather. Its drawable name is cached so that
                // init can look it up again by name.
                String weatherIcon = localdayweatherforecast.getDayWeather();
                if (weatherIcon.equals("晴")) {
                    mIvWeather.setBackgroundResource(R.drawable.icon_sunny);
                    CommonUtil.setPreferences("weatherIcon", "icon_sunny");
                } else if (weatherIcon.equals("雷阵雨")) {
                    // Tested before contains("雨"), which 雷阵雨 also matches.
                    mIvWeather.setBackgroundResource(R.drawable.icon_storm_rain);
                    CommonUtil.setPreferences("weatherIcon", "icon_storm_rain");
                } else if (weatherIcon.contains("雨")) {
                    mIvWeather.setBackgroundResource(R.drawable.icon_rain);
                    CommonUtil.setPreferences("weatherIcon", "icon_rain");
                } else {
                    mIvWeather.setBackgroundResource(R.drawable.icon_cloudy);
                    CommonUtil.setPreferences("weatherIcon", "icon_cloudy");
                }
                // When the day temperature is empty, only the night value, such as "18°", is shown
                // and cached.
                if (!TextUtils.isEmpty(localdayweatherforecast.getDayTemp())) {
                    CommonUtil.setPreferences("temperature", temperature);
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);
                    mTvTemperature.setText(temperature);
                    mTvIsFitDrive.setText(isFitDrive);
                } else {
                    CommonUtil.setPreferences("temperature", localdayweatherforecast.getNightTemp() + "°");
                    CommonUtil.setPreferences("isFitDrive", isFitDrive);
                    mTvTemperature.setText(localdayweatherforecast.getNightTemp() + "°");
                    mTvIsFitDrive.setText(isFitDrive);
                }
            } else {
                ToastUtil.showShort("未查询到天气数据");
            }
        }
    }

    /**
     * 实时天气查询回调函数
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode) {
    }

    /**
     * Queries the city in cityname, which stays at its default until a location fix replaces it.
     */
    private void searchforcastsweather() {
        // The forecast query type makes the results arrive in
        // onWeatherForecastSearched, not in the live-weather callback.
        mquery = new WeatherSearchQuery(cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
        // A new search object is made for each query, with this fragment as the listener.
        mweathersearch = new WeatherSearch(MainActivity.instance);
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        //搜索天气预报
        mweathersearch.searchWeatherAsyn();
    }

    /**
     * 定位监听
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix sets the shared static city and starts the forecast. A null result starts a new
        // location request.
        if (location != null) {
            cityname = location.getCity();
            searchforcastsweather();
        } else {
            initLoaction();
        }
    }

    /**
     * 高德开始定位
     */
    private void initLoaction() {
        //初始化client
        locationClient = new AMapLocationClient(MainActivity.instance.getApplicationContext());
        // High-accuracy mode with a single fix, so one result reaches onLocationChanged and then
        // the client stops.
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        //只定位一次。
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        // The result arrives asynchronously in onLocationChanged.
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        // Hides the shared progress bar before the handler and the location client are torn down.
        BaseActivity.disMissProgressBar();
        // The carousel, the news refresh and the location stop with the page.
        handler.removeCallbacksAndMessages(null);
        // locationClient is still null when init never ran.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }
}
