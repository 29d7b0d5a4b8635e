/*
 * Robolectric tests of the home page inside MainActivity, using the session, stub server,
 * idleUntil and tap inherited from LoggedInSession. The news carousel is built from the server's
 * news, and its page turns and news refresh run on the main looper, so the tests advance that
 * looper by 3 seconds or 25 minutes. Forecasts are fed straight into the fragment's callbacks and
 * checked against both the views and the preferences that the next start reads. Shortcut taps are
 * checked through the intent they start.
 */
package com.galravio.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalDayWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.galravio.LoggedInSession;
import com.galravio.cloud_wkcl.R;
import com.galravio.main.MainActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.main.fragment.HomePageFragment;
import com.galravio.util.CommonUtil;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomePageFragmentTest extends LoggedInSession {

    /**
     * Builds a one-day forecast with fixed temperatures of 18 and 12, which the fragment shows as
     * "18°/12°". The query names whatever city HomePageFragment.cityname holds at call time, so
     * the location must be set first.
     */
    private static LocalWeatherForecastResult forecast(String dayWeather, String nightWeather) {
        LocalDayWeatherForecast day = new LocalDayWeatherForecast();
        day.setDayWeather(dayWeather);
        day.setNightWeather(nightWeather);
        day.setDayTemp("18");
        day.setNightTemp("12");
        LocalWeatherForecast forecast = new LocalWeatherForecast();
        forecast.setWeatherForecast(Collections.singletonList(day));
        return LocalWeatherForecastResult.createPagedResult(
                new WeatherSearchQuery(HomePageFragment.cityname, WeatherSearchQuery.WEATHER_TYPE_FORECAST), forecast);
    }

    @Test
    public void newsFromTheServerBecomesCarouselPagesAndDots() throws Exception {
        // Points the ad page's image at the stub server so that the carousel's first page can
        // load.
        CommonUtil.setPreferences("AdUrl", server.url() + "news/ad.png");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.homepage_news_fragment_vp);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // the ad, then the four distinct titles of the five items with an image
        assertEquals(5, pager.getAdapter().getCount());
        // The cached list keeps all five items, duplicate title included, while the pager shows
        // only four news pages after the ad.
        assertEquals(5, new JSONArray(CommonUtil.getPreference("newsList", String.class)).length());
        LinearLayout dots = activity.findViewById(R.id.homepage_news_fragment_dot_ll);
        // There is one dot per page, and all five must be shown.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, dots.getChildAt(i).getVisibility());
        }
        assertEquals(0, pager.getCurrentItem());
        // The first automatic turn moves to page 1 and moves the enabled dot with it, so the
        // enabled state marks the current page.
        idleUntil(() -> pager.getCurrentItem() == 1 && dots.getChildAt(1).isEnabled() && !dots.getChildAt(0).isEnabled());

        // the refresh 25 minutes on keeps turning one page each 3 seconds
        CommonUtil.setPreferences("newsList", "");
        // Emptying the cache first means a non-empty value afterwards can only come from the
        // 25-minute refresh having run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        idleUntil(() -> !"".equals(CommonUtil.getPreference("newsList", String.class)));
        // One 3-second tick lets the rebuilt carousel settle before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int page = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The next tick advances one page and wraps after the last, so page 4 goes to 0.
        assertEquals((page + 1) % 5, pager.getCurrentItem());
    }

    @Test
    public void leavingTheHomePageStopsItsCarouselAndNewsRefresh() throws Exception {
        CommonUtil.setPreferences("AdUrl", server.url() + "news/ad.png");
        // The controller is kept so the same activity can be driven through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.homepage_news_fragment_vp);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        controller.pause().stop().destroy();
        // no page turn (3 s) or news refresh (25 min) is left to run
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().compareTo(Duration.ofSeconds(3)) < 0);
    }

    @Test
    public void theForecastOfTheLocatedCityShowsAndIsCached() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The home fragment is the one in the main content container, which lets the test call its
        // callbacks directly.
        HomePageFragment home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        AMapLocation location = new AMapLocation("gps");
        location.setCity("深圳市");
        // Setting the location fills the static cityname that forecast() then puts into its query.
        home.onLocationChanged(location);
        assertEquals("深圳市", HomePageFragment.cityname);

        // Light rain by day and overcast by night give "not fit for travel" and the rain icon, in
        // the views and in the preferences alike.
        home.onWeatherForecastSearched(forecast("小雨", "阴"), AMapException.CODE_AMAP_SUCCESS);
        assertEquals("不适宜出行", ((TextView) activity.findViewById(R.id.homepage_is_fit_drive_tv)).getText().toString());
        assertEquals("18°/12°", ((TextView) activity.findViewById(R.id.homepage_temperature_tv)).getText().toString());
        assertEquals("不适宜出行", CommonUtil.getPreference("isFitDrive", String.class));
        assertEquals("icon_rain", CommonUtil.getPreference("weatherIcon", String.class));

        // A thunderstorm by day gives the storm icon even though the night is clear, so in these
        // cases the daytime weather picks the icon.
        home.onWeatherForecastSearched(forecast("雷阵雨", "晴"), AMapException.CODE_AMAP_SUCCESS);
        assertEquals("icon_storm_rain", CommonUtil.getPreference("weatherIcon", String.class));
        home.onWeatherForecastSearched(forecast("晴", "多云"), AMapException.CODE_AMAP_SUCCESS);
        assertEquals("适宜出行", CommonUtil.getPreference("isFitDrive", String.class));
        assertEquals("icon_sunny", CommonUtil.getPreference("weatherIcon", String.class));

        // the next start shows the cached weather at once, not an icon id that another build kept
        CommonUtil.setPreferences("weatherDrawable", 0x7f0fffff);
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals("适宜出行", ((TextView) again.findViewById(R.id.homepage_is_fit_drive_tv)).getText().toString());
        assertEquals(R.drawable.icon_sunny, shadowOf(again.findViewById(R.id.homepage_weather_icon_iv).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aShortcutOpensItsScreenWithItsType() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The parking shortcut starts AroundServiceActivity with its type as an extra.
        tap(activity.findViewById(R.id.homepage_parking_ll));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AroundServiceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("停车场", started.getStringExtra("type"));
        // Starting that screen with the captured intent shows the type as its title.
        AroundServiceActivity around = Robolectric.buildActivity(AroundServiceActivity.class, started).setup().get();
        assertEquals("停车场", ((TextView) around.findViewById(R.id.title_bar_title)).getText().toString());

        // The second row of shortcuts stays hidden until "more" is tapped.
        View secondRow = activity.findViewById(R.id.homepage_fragment_poi_service_second_ll);
        assertEquals(View.GONE, secondRow.getVisibility());
        tap(activity.findViewById(R.id.homepage_more));
        assertEquals(View.VISIBLE, secondRow.getVisibility());
    }
}
