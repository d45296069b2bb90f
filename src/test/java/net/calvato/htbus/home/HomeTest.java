/*
 * Drives the home tab of MainActivity under Robolectric against the BackendServer that BackendTest
 * exposes as backend. Each test seeds merchants, news or notices, starts the activity, then waits
 * on request counts before it checks views, started screens, the static MyApplication fields and
 * stored rows. The counts given to waitForRequest add up over a whole test, so the numbers only
 * grow as detail and more screens make their own requests. A city chosen in one test would carry
 * over through MyApplication's static fields and the location system property, so @Before and
 * @After reset them.
 */
package net.calvato.htbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.Html5Activity;
import net.calvato.htbus.activity.HtmlActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.MainActivity;
import net.calvato.htbus.activity.MessageActivity;
import net.calvato.htbus.activity.MessageDetailActivity;
import net.calvato.htbus.activity.MoreActivity;
import net.calvato.htbus.activity.NewsDetailActivity;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.MessageInfoModel;
import net.calvato.htbus.util.LocationUtil;
import net.calvato.htbus.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;

/**
 * The home page: the city (located or chosen), news banners and list, notices and the web entries.
 * The backend serves 杭州市 (1800021) and 宁波市 (1800022); the location stand-in reports 杭州市 unless a test says otherwise.
 */
public class HomeTest extends BackendTest {
    /**
     * Set by startHome, or directly where the start must not wait for merchants; home() reads it,
     * so home() is usable only after one of these.
     */
    private MainActivity main;

    @Before
    public void serveCities() {
        // MERCHANT_ID is static and would keep the previous test's choice; the city test shows a
        // choice sets it, to 1800022 there.
        MyApplication.MERCHANT_ID = 0;
        // The middle number is what ends up in MyApplication.CITY_CODE once this city is chosen,
        // as the 571 and 574 assertions show.
        backend.app.addMerchant(1800021, 571, "杭州市");
        backend.app.addMerchant(1800022, 574, "宁波市");
    }

    @After
    public void forgetCity() {
        // The city test sets this property to a city the backend does not serve; clearing it gives
        // later tests the default located city again.
        System.clearProperty("amap.location.city");
    }

    private void startHome() {
        // setup() runs the activity to resumed; waiting for the merchant request makes the city
        // known before any test looks at the home views.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequest("/app/getmerchant", 1);
    }

    private View home(int id) {
        return main.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The banner view holds its ViewPager as its first child; the casts fail if that layout
     * changes.
     */
    private static ViewPager pages(View banner) {
        return (ViewPager) ((ViewGroup) banner).getChildAt(0);
    }

    /** Lays the list out scrolled to its end, as the user's scroll does, and lets the next page arrive. */
    private static void scrollToEnd(ListView list) {
        // setSelection alone has no effect until the list has a size, so it is measured and laid
        // out at a fixed 480×800 and settle() then runs the work this queues.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        settle();
    }

    @Test
    public void newsFillsBannersAndListAndOpensDetail() {
        // The first argument picks where the news shows: the two type 0 items fill the main
        // banner, type 3 the small one, type 4 the big one and type 1 the hot list.
        backend.app.addNews(0, 1800021, "头条一", "");
        int main2 = backend.app.addNews(0, 1800021, "头条二", "<p>头条<b>正文</b></p>");
        backend.app.addNews(3, 1800021, "广告", "");
        backend.app.addNews(4, 1800021, "商城", "");
        backend.app.addNews(1, 1800021, "热点一", "");
        int hot2 = backend.app.addNews(1, 1800021, "热点二", "<p>热点正文</p>");
        // Belongs to the other merchant, so the hot list of 杭州市 still holds only two rows.
        backend.app.addNews(1, 1800022, "宁波热点", "");
        startHome();
        // Four news requests are made on start before banners and list are filled; each detail
        // screen below adds one more, hence five and six.
        waitForRequest("/Card/News", 4);

        // the located city is served: chosen without asking
        assertEquals("杭州市", text(main, R.id.tv_home_location));
        assertEquals(571, MyApplication.CITY_CODE);
        // No city dialog, because the located city is one of the served merchants.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, pages(home(R.id.bn_home_banner)).getAdapter().getCount());
        assertEquals(1, pages(home(R.id.bn_home_banner_small)).getAdapter().getCount());
        assertEquals(1, pages(home(R.id.bn_home_banner_big)).getAdapter().getCount());
        ListView hot = (ListView) home(R.id.lv_home_hotnews);
        assertEquals(2, hot.getCount());
        // 热点二 was added after 热点一 yet comes first, so the list runs newest first; a row reads
        // title, summary and date, one per line.
        assertEquals("热点二\n热点二摘要\n2026-12-16\n", row(hot, 0));

        clickRow(hot, 0);
        NewsDetailActivity detail = open(NewsDetailActivity.class);
        waitForRequest("/Card/News", 5);
        // The detail screen gets the id addNews returned through the NEWS_ID_NAME extra.
        assertEquals(hot2, detail.getIntent().getIntExtra("NEWS_ID_NAME", 0));
        assertEquals("热点二", text(detail, R.id.tv_newsdetail_title));
        // The shown body has the HTML tags dropped; trim() ignores surrounding whitespace.
        assertEquals("热点正文", text(detail, R.id.tv_newsdetail_content).trim());

        // the main banner's first page is the newest
        ViewPager banner = pages(home(R.id.bn_home_banner));
        ((View) banner.getAdapter().instantiateItem(banner, 0)).performClick();
        // instantiateItem builds the page view so it can be clicked without a layout pass; page 0
        // opens the later of the two main items.
        detail = open(NewsDetailActivity.class);
        waitForRequest("/Card/News", 6);
        assertEquals("头条二", text(detail, R.id.tv_newsdetail_title));
        assertEquals("头条正文", text(detail, R.id.tv_newsdetail_content).trim());
        assertEquals(main2, detail.getIntent().getIntExtra("NEWS_ID_NAME", 0));
    }

    @Test
    public void moreListsNewsByPagesOf20() {
        // Twenty-five items give one full page of 20 and a short page of 5.
        for (int i = 1; i <= 25; i++) {
            backend.app.addNews(1, 1800021, "新闻" + i, "");
        }
        startHome();
        waitForRequest("/Card/News", 4);
        home(R.id.ll_home_more).performClick();
        MoreActivity more = open(MoreActivity.class);
        waitForRequest("/Card/News", 5);
        ListView list = (ListView) more.findViewById(R.id.lv_more_content);
        // The first page holds 20 rows, newest on top, so 新闻25 leads.
        assertEquals(20, list.getCount());
        assertTrue(row(list, 0).startsWith("新闻25\n"));

        scrollToEnd(list);
        waitForRequest("/Card/News", 6);
        // Footer views are left out of the count, giving exactly 25 items after the second page.
        assertEquals(25, list.getCount() - list.getFooterViewsCount());
        assertTrue(row(list, 24).startsWith("新闻1\n"));
        // no page after the short one
        scrollToEnd(list);
        // Six requests in all: the second scroll to the end after a page shorter than 20 asked for
        // nothing.
        assertEquals(6, backend.requests.stream().filter("/Card/News"::equals).count());

        clickRow(list, 24);
        // The last row is the oldest item, the first added, and carries id 1 here.
        assertEquals(1, open(NewsDetailActivity.class).getIntent().getIntExtra("NEWS_ID_NAME", 0));
    }

    @Test
    public void emptyNewsListShowsNoRow() {
        startHome();
        waitForRequest("/Card/News", 4);
        // With no news seeded the list has no rows and no footer either.
        assertEquals(0, ((ListView) home(R.id.lv_home_hotnews)).getCount());
        home(R.id.ll_home_more).performClick();
        MoreActivity more = open(MoreActivity.class);
        waitForRequest("/Card/News", 5);
        assertEquals(0, ((ListView) more.findViewById(R.id.lv_more_content)).getCount());
    }

    @Test
    public void cityNotServedIsChosenInDialogAndKeptForNextStart() {
        // Not among the two cities seeded in serveCities, so the app must ask.
        System.setProperty("amap.location.city", "温州市");
        backend.app.addNews(1, 1800022, "宁波热点", "");
        startHome();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView cities = find(dialog.getWindow().getDecorView(), ListView.class);
        // The dialog lists both served cities in the order they were added, so row 1 is 宁波市.
        assertEquals(2, cities.getCount());
        assertEquals("宁波市\n", row(cities, 1));

        clickRow(cities, 1);
        // Picking a city starts the news requests for that merchant.
        waitForRequest("/Card/News", 4);
        assertFalse(dialog.isShowing());
        assertEquals("宁波市", text(main, R.id.tv_home_location));
        assertEquals(1800022, MyApplication.MERCHANT_ID);
        assertEquals(574, MyApplication.CITY_CODE);
        // The choice is also saved through LocationUtil, which the next start relies on.
        assertEquals("宁波市", LocationUtil.getLocalLocation().getName());
        assertEquals("宁波热点\n宁波热点摘要\n2026-12-11\n", row((ListView) home(R.id.lv_home_hotnews), 0));

        // the next start shows the saved city without asking
        MyApplication.CITY_CODE = 0;
        startHome();
        settle();
        assertEquals("宁波市", text(main, R.id.tv_home_location));
        assertEquals(574, MyApplication.CITY_CODE);
        // The latest dialog is still the first one, so the second start opened none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noticesAreStoredListedByPagesOf20AndMarkedRead() {
        // Twenty-two notices fill one page of 20 with 2 left for the next.
        BackendServer.Customer c = logIn("13800000001", 500);
        for (int i = 1; i <= 22; i++) {
            backend.app.addNotice(c.phone, "通知" + i, "<p>内容" + i + "</p>");
        }
        startHome();
        waitForRequest("/Card/GetNoticeMessage", 1);
        assertTrue(home(R.id.iv_home_circle).isShown());
        // All 22 are stored locally under the customer's openid with status 0, unread, which also
        // lights the unread marker checked above.
        assertEquals(22, DataSupport.where("openid = ? and status = ?", c.openid, "0").find(MessageInfoModel.class).size());

        home(R.id.iv_home_message).performClick();
        MessageActivity messages = open(MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_message_content);
        assertEquals(20, list.getCount());
        assertEquals("通知22\n2026-12-13 02:00\n", row(list, 0));
        // getView with no view to reuse builds a fresh row, so the marker reflects the current
        // read state.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_itemmessage_circle).getVisibility());
        scrollToEnd(list);
        assertEquals(22, list.getCount() - list.getFooterViewsCount());
        assertEquals("通知1\n2026-12-13 01:00\n", row(list, 21));

        clickRow(list, 1);
        MessageDetailActivity detail = open(MessageDetailActivity.class);
        assertEquals("通知21", text(detail, R.id.tv_messagedetail_title));
        assertEquals("内容21", text(detail, R.id.tv_messagedetail_content).trim());
        // Opening a notice sets its stored status to 1; ordinal_id 21 matches the notice numbered
        // 21.
        assertEquals(1, DataSupport.where("openid = ? and ordinal_id = ?", c.openid, "21").findFirst(MessageInfoModel.class).getStatus());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_itemmessage_circle).getVisibility());

        // back home: only newer notices are asked for
        backend.app.addNotice(c.phone, "通知23", "");
        // Switching to the My tab and back to Home makes the second notice request.
        main.findViewById(R.id.rb_main_my).performClick();
        main.findViewById(R.id.rb_main_home).performClick();
        waitForRequest("/Card/GetNoticeMessage", 2);
        // Twenty-three stored rows: the 22 kept plus the one new notice, with nothing stored
        // twice.
        assertEquals(23, DataSupport.where("openid = ?", c.openid).find(MessageInfoModel.class).size());
    }

    @Test
    public void expiredSessionSendsToLoginAndClearsKeys() {
        BackendServer.Customer c = logIn("13800000002", 500);
        // The backend now expects another session, so the one the app holds is stale.
        c.session = "another";
        startHome();
        waitForRequest("/Card/GetNoticeMessage", 1);
        assertEquals("登录已过期，请重新登录", latestToast());
        // The expected empty string differs from the "x" default, so both keys must be cleared
        // rather than left unset.
        assertEquals("", SPUtil.get(main, "OPEN_ID_KEY", "x"));
        assertEquals("", SPUtil.get(main, "SESSION_KEY", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recreatedMainShowsOneTab() {
        // The controller is kept so the activity can be recreated.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRequest("/app/getmerchant", 1);
        controller.get().findViewById(R.id.rb_main_my).performClick();
        // recreate() rebuilds the activity as a configuration change would; after the switch back,
        // exactly one child shown in the content frame means the tabs do not overlap.
        controller.recreate();
        controller.get().findViewById(R.id.rb_main_home).performClick();
        settle();
        assertEquals(1, shown(controller.get(), R.id.fl_main_content));
    }

    @Test
    public void backendNotAnsweringGivesNetworkToast() {
        // Stopped before the start, so every request fails.
        backend.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("network toast", () -> "网络异常".equals(latestToast()));
        // Without a merchant answer the location label keeps its placeholder text.
        assertEquals("选择城市", text(main, R.id.tv_home_location));
    }

    @Test
    public void webEntriesOpenTheirPagesAfterLogin() {
        backend.app.addNews(4, 1800021, "商城", "");
        startHome();
        waitForRequest("/Card/News", 4);
        home(R.id.ll_home_mall).performClick();
        // The mall needs a login; without one the click opens LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // insurance needs no login
        home(R.id.ll_home_baoxian).performClick();
        assertPage(Html5Activity.class, "保险", "https://m.health.pingan.com/?re_from=m_63_gys&order_from=m_63_gys&pa_from=m_63_gys&noad=1#/");

        BackendServer.Customer c = logIn("13800000003", 500);
        // The web URLs carry a JSON data parameter: openid and session in the header, the merchant
        // id in the body, here 1800021 for the located city.
        String header = "{\"header\":{\"openid\":\"" + c.openid + "\",\"session\":\"" + c.session + "\"},\"body\":{\"merchant_id\":\"";
        home(R.id.ll_home_mall).performClick();
        assertPage(Html5Activity.class, "可充商城", "https://api.buscard.example:8001/Product/GetEMall?data=" + header + "1800021\"}}");
        home(R.id.ll_home_credit).performClick();
        assertPage(HtmlActivity.class, "理财", "https://api.buscard.example:8001/Product/DJWealth?data=" + header + "1800021\"}}");
        home(R.id.ll_home_daichang).performClick();
        Intent repay = assertPage(Html5Activity.class, "智能还款", "https://api.buscard.example:8001/Product/CreditCardRepayment?data=" + header + "1800021\"}}");
        // A page of the big banner opens the same mall URL as the mall entry.
        ViewPager mall = pages(home(R.id.bn_home_banner_big));
        ((View) mall.getAdapter().instantiateItem(mall, 0)).performClick();
        assertPage(Html5Activity.class, "可充商城", "https://api.buscard.example:8001/Product/GetEMall?data=" + header + "1800021\"}}");

        // Html5Activity is built from the captured intent; the HtmlActivity type shows it is a
        // subclass.
        HtmlActivity page = Robolectric.buildActivity(Html5Activity.class, repay).setup().get();
        assertEquals("智能还款", text(page, R.id.tv_title));
        // The web view loads exactly the URL passed in the extra.
        assertEquals(repay.getStringExtra(HtmlActivity.EXTRA_KEY_URL), shadowOf((WebView) page.findViewById(R.id.wv_html_content)).getLastLoadedUrl());
    }

    /**
     * nextStarted takes the next started intent, so each call must follow its click in the same
     * order.
     */
    private static Intent assertPage(Class<?> screen, String title, String url) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra(HtmlActivity.EXTRA_KEY_TITLE));
        assertEquals(url, intent.getStringExtra(HtmlActivity.EXTRA_KEY_URL));
        return intent;
    }
}
