/*
 * Runs line, station and transfer searches from the bus screen's tabs against the bus data that
 * AMap's search classes serve for city code 571. A new bus screen is built before each test;
 * typing into a field starts a suggestion search whose results appear in a popup list, and a
 * commit button opens the result screen, which the base class's open builds from the started
 * intent. Rows are read as their visible texts joined by newlines. failNextSearch makes the
 * following search fail, so the failure toasts and the line list's reload can be checked.
 */
package net.calvato.htbus.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.BusActivity;
import net.calvato.htbus.activity.ExchangeActivity;
import net.calvato.htbus.activity.LineActivity;
import net.calvato.htbus.activity.LineDetailActivity;
import net.calvato.htbus.activity.StationActivity;
import net.calvato.htbus.activity.StationDetailActivity;
import net.calvato.htbus.adapter.ExchangeAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.BusLineItemModel;
import net.calvato.htbus.util.ACache;

import com.amap.api.services.busline.LocalBusData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

/**
 * Bus lines, stations and transfers on the AMap stand-in's bus data (杭州市, city code 571), each job
 * from the bus screen's tab where the user starts it.
 */
public class BusTest extends BackendTest {
    /**
     * Rebuilt before every test; all three tabs' fields and buttons live on this one activity.
     */
    private BusActivity bus;

    @Before
    public void openBusScreen() {
        // as the home page's city choice does
        MyApplication.CITY_CODE = 571;
        // Built after the city code is set, so anything the screen reads on creation already sees
        // 571.
        bus = Robolectric.buildActivity(BusActivity.class).setup().get();
        settle();
    }

    /** Types into a field of the bus screen and lets the stand-in's suggestions arrive. */
    private void type(int id, String text) {
        ((EditText) bus.findViewById(id)).setText(text);
        // Setting the text alone starts the suggestion search; settle lets its answer reach the
        // popup.
        settle();
    }

    /**
     * Null when no popup has been shown yet, which the empty-answer test allows for.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void lineSearchListsLinesAndShowsStationsInOrder() {
        type(R.id.et_line_linename, "2路");
        ListView suggestions = (ListView) popup().getContentView();
        assertTrue(popup().isShowing());
        // Four suggestions: each line is listed once for each direction.
        assertEquals(4, suggestions.getCount());
        assertEquals("2路(西溪湿地--江东站)\n", row(suggestions, 0));

        bus.findViewById(R.id.tv_line_commit).performClick();
        LineActivity lines = open(LineActivity.class);
        ListView list = (ListView) lines.findViewById(R.id.lv_line_content);
        assertEquals(4, list.getCount());
        // A line row shows the short name, the start and end stops, and first and last times.
        assertEquals("2路\n始 西溪湿地\n终 江东站\n早:06:00 末:22:00\n", row(list, 0));
        // the way back
        assertEquals("2路\n始 江东站\n终 西溪湿地\n早:06:00 末:22:00\n", row(list, 1));
        assertEquals("12路\n始 南山路口\n终 江东站\n早:06:00 末:20:30\n", row(list, 2));

        // Row 1 is the reverse direction, so the detail opens with 江东站 as its first stop.
        clickRow(list, 1);
        LineDetailActivity detail = open(LineDetailActivity.class);
        assertEquals("2路(江东站--西溪湿地)", ((TextView) detail.findViewById(R.id.tv_linedetail_name)).getText().toString());
        assertEquals("首班车时间:06:00 末班车时间:22:00", ((TextView) detail.findViewById(R.id.tv_linedetail_time)).getText().toString());
        ListView stations = (ListView) detail.findViewById(R.id.lv_linedetail_content);
        // Joins every station row so the whole order is compared in one string.
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < stations.getCount(); i++) {
            order.append(row(stations, i));
        }
        assertEquals("江东站\n新城路口\n东河路口\n中河路口\n市政府\n湖滨路\n西湖公园\n古荡路口\n西溪湿地\n", order.toString());

        // 换向 shows the way back
        detail.findViewById(R.id.tv_linedetail_reverse).performClick();
        settle();
        assertEquals("2路(西溪湿地--江东站)", ((TextView) detail.findViewById(R.id.tv_linedetail_name)).getText().toString());
        // The same ListView is reused after the reverse, so its first and last rows now hold the
        // swapped ends.
        assertEquals("西溪湿地\n", row(stations, 0));
        assertEquals("江东站\n", row(stations, stations.getCount() - 1));
    }

    @Test
    public void stationSearchListsLinesThroughStationCollectsAndOpensLine() {
        type(R.id.et_station_stationname, "体育");
        ListView suggestions = (ListView) popup().getContentView();
        assertEquals(1, suggestions.getCount());
        clickRow(suggestions, 0);
        // Choosing a suggestion puts its full name into the field.
        assertEquals("体育馆", ((EditText) bus.findViewById(R.id.et_station_stationname)).getText().toString());

        bus.findViewById(R.id.tv_station_commit).performClick();
        StationActivity stations = open(StationActivity.class);
        ListView list = (ListView) stations.findViewById(R.id.lv_station_content);
        assertEquals(1, list.getCount());
        // A station row lists the lines through it, separated by spaces.
        assertEquals("体育馆\n1路 3路\n", row(list, 0));

        clickRow(list, 0);
        StationDetailActivity detail = open(StationDetailActivity.class);
        assertEquals("体育馆 站点车次", ((TextView) detail.findViewById(R.id.tv_stationdetail_name)).getText().toString());
        ListView lines = (ListView) detail.findViewById(R.id.lv_stationdetail_content);
        assertEquals(4, lines.getCount());
        // The start and end are split over two lines of text, with a dash before the end.
        assertEquals("3路\n植物园\n-科技园\n首0600 末2130 票价:2.0\n收藏\n", row(lines, 2));

        // collecting a line twice keeps it once
        lines.getAdapter().getView(2, null, lines).findViewById(R.id.tv_collect).performClick();
        // The second click on the same row adds nothing new.
        lines.getAdapter().getView(2, null, lines).findViewById(R.id.tv_collect).performClick();
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_collect).performClick();
        // The last click, on row 0, adds a new line, so the latest toast reports success.
        assertEquals("添加收藏成功", latestToast());
        @SuppressWarnings("unchecked")
        List<BusLineItemModel> kept = (List<BusLineItemModel>) ACache.get(detail).getAsObject("CACHE_KEY_COLLECT_STATION_LINE_2");
        // Three clicks leave two entries, because the repeated line is kept once.
        assertEquals(2, kept.size());
        // Entries keep click order; the line number holds the full name with both ends, while
        // start and end hold the stops.
        assertEquals("3路(植物园--科技园) 植物园 科技园", kept.get(0).getLineNumber() + " " + kept.get(0).getStart() + " " + kept.get(0).getEnd());
        assertEquals("1路(火车站--北站)", kept.get(1).getLineNumber());

        clickRow(lines, 2);
        LineDetailActivity line = open(LineDetailActivity.class);
        assertEquals("3路(植物园--科技园)", ((TextView) line.findViewById(R.id.tv_linedetail_name)).getText().toString());
        // Opening the line from a station shows its full stop list, seven stations here.
        assertEquals(7, ((ListView) line.findViewById(R.id.lv_linedetail_content)).getCount());
    }

    @Test
    public void transferListsRoutesAndTheirSteps() {
        type(R.id.et_exchange_startname, "城站");
        ListView startSuggestions = (ListView) popup().getContentView();
        assertEquals(2, startSuggestions.getCount());
        // Row 1 is picked, so the route starts from the second suggestion rather than the first.
        assertEquals("城站东\n", row(startSuggestions, 1));
        clickRow(startSuggestions, 1);
        type(R.id.et_exchange_endname, "科技园");
        // The first end suggestion is taken as it stands.
        clickRow((ListView) popup().getContentView(), 0);

        bus.findViewById(R.id.tv_exchange_commit).performClick();
        ExchangeActivity exchange = open(ExchangeActivity.class);
        ListView routes = (ListView) exchange.findViewById(R.id.lv_exchange_content);
        assertEquals(1, routes.getCount());
        // A route row shows its index, its lines joined by a dash, then time, transfers and fare;
        // two rides make one transfer.
        assertEquals("1\n1路(火车站--北站)-3路(植物园--科技园)\n27分钟,换乘1次,约4.0元\n", row(routes, 0));

        // Clicking a route swaps lists in the same screen instead of starting a new one.
        clickRow(routes, 0);
        ListView steps = (ListView) exchange.findViewById(R.id.lv_exchange_detail);
        assertTrue(steps.isShown());
        assertFalse(routes.isShown());
        assertEquals(2, steps.getCount());
        // A step with a walk before its ride shows both parts in one row, the walk first.
        assertEquals("步行\n步行246.0米\n乘车\n城站路口 上车乘坐 1路(火车站--北站) 至 体育馆\n", row(steps, 0));
        assertEquals("乘车\n体育馆 上车乘坐 3路(植物园--科技园) 至 科技园\n", row(steps, 1));
        exchange.onBackPressed();
        assertTrue(routes.isShown());
        // Back returns from the steps to the routes without closing the screen.
        assertFalse(exchange.isFinishing());
    }

    @Test
    public void nameMatchingNothingGivesEmptyAnswers() {
        type(R.id.et_line_linename, "99路");
        // No match means no popup is shown at all, or a hidden one.
        assertFalse(popup() != null && popup().isShowing());
        bus.findViewById(R.id.tv_line_commit).performClick();
        LineActivity lines = open(LineActivity.class);
        // Each search type has its own empty-result toast.
        assertEquals("无搜索结果", latestToast());
        assertEquals(0, ((ListView) lines.findViewById(R.id.lv_line_content)).getCount());

        type(R.id.et_station_stationname, "不存在");
        bus.findViewById(R.id.tv_station_commit).performClick();
        StationActivity stations = open(StationActivity.class);
        assertEquals("无查询结果", latestToast());
        assertEquals(0, ((ListView) stations.findViewById(R.id.lv_station_content)).getCount());

        type(R.id.et_exchange_startname, "火车站");
        type(R.id.et_exchange_endname, "不存在");
        bus.findViewById(R.id.tv_exchange_commit).performClick();
        ExchangeActivity exchange = open(ExchangeActivity.class);
        // The transfer search names the stop it could not find.
        assertEquals("未找到站点：不存在", latestToast());
        assertEquals(0, ((ListView) exchange.findViewById(R.id.lv_exchange_content)).getCount());
    }

    /** The stand-in's next line or station search fails as AMap does offline. */
    private static void failNextSearch() {
        // The tests set this before each search meant to fail; the reload on the line list later
        // succeeds without it.
        LocalBusData.setNextErrorCode(AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION);
    }

    private static void assertFailureShown() {
        assertEquals("查询失败：1804", latestToast());
        // Reset so the next check cannot pass on this same toast.
        ShadowToast.reset();
    }

    @Test
    public void failedSearchesShowTheFailure() {
        failNextSearch();
        // Suggestion searches fail too, and show the same toast while typing.
        type(R.id.et_line_linename, "2路");
        assertFailureShown();
        failNextSearch();
        type(R.id.et_station_stationname, "体育");
        assertFailureShown();
        failNextSearch();
        type(R.id.et_exchange_startname, "城站");
        assertFailureShown();
        failNextSearch();
        type(R.id.et_exchange_endname, "科技园");
        assertFailureShown();

        failNextSearch();
        bus.findViewById(R.id.tv_line_commit).performClick();
        LineActivity lines = open(LineActivity.class);
        assertFailureShown();
        // the line list offers to load again
        assertTrue(lines.mLl_progress_loaderror.isShown());
        // Reloading runs the search again, this time without a set error, and fills the list.
        lines.mTv_progress_refresh.performClick();
        settle();
        ListView list = (ListView) lines.findViewById(R.id.lv_line_content);
        assertEquals(4, list.getCount());

        failNextSearch();
        clickRow(list, 0);
        LineDetailActivity detail = open(LineDetailActivity.class);
        // A failed line search on opening the detail shows the toast.
        assertFailureShown();
        failNextSearch();
        detail.findViewById(R.id.tv_linedetail_reverse).performClick();
        settle();
        assertFailureShown();

        // This station search is not failed, so a list row exists to click.
        bus.findViewById(R.id.tv_station_commit).performClick();
        StationActivity stations = open(StationActivity.class);
        clickRow((ListView) stations.findViewById(R.id.lv_station_content), 0);
        StationDetailActivity station = open(StationDetailActivity.class);
        failNextSearch();
        clickRow((ListView) station.findViewById(R.id.lv_stationdetail_content), 0);
        assertFailureShown();
        // A failed search from the station detail starts no line screen.
        assertNull(nextStarted());
    }

    /**
     * These AMap classes are built here through their declared constructors, which setAccessible
     * lets the test call.
     */
    private static <T> T make(Class<T> type, Class<?>[] params, Object... args) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor(params);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    @Test
    public void walkingOnlyRouteRowShowsTheWalk() throws Exception {
        // AMap answers a walk alone between points a short walk apart; the route stand-in always rides a
        // line, so the route is built here.
        RouteBusWalkItem walk = make(RouteBusWalkItem.class, new Class<?>[]{float.class, long.class}, 246f, 205L);
        // A step with a walk and no ride.
        BusStep step = make(BusStep.class, new Class<?>[]{RouteBusWalkItem.class, RouteBusLineItem.class}, walk, null);
        BusPath path = make(BusPath.class, new Class<?>[]{List.class, float.class, float.class, long.class},
                Collections.singletonList(step), 0f, 246f, 205L);
        ListView routes = new ListView(bus);
        routes.setAdapter(new ExchangeAdapter(Collections.singletonList(path), bus));
        // With only a walk, the row shows 步行 as its name, no transfers and no fare; 205 seconds
        // shows as 3分钟.
        assertEquals("1\n步行\n3分钟,换乘0次,约0.0元\n", row(routes, 0));
    }

    @Test
    public void sameStartAndEndIsRefused() {
        type(R.id.et_exchange_startname, "火车站");
        type(R.id.et_exchange_endname, "火车站");
        bus.findViewById(R.id.tv_exchange_commit).performClick();
        // The same start and end are refused on the bus screen before any result screen is
        // started.
        assertEquals("起点与终点不能相同", latestToast());
        assertNull(nextStarted());
    }
}
