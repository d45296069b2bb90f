/*
 * Exercises the ride QR screens against backend.ride, which hands out the code text for a phone
 * and plays the bus reader taking a fare. QrcodeActivity asks for a code, draws it, and keeps
 * checking the consume order; once the reader takes a fare a check sees it, and the screen
 * finishes and opens QrcodeResultActivity. The scan helper decodes the drawn bitmap with ZXing so
 * tests compare it to the backend's text. A missing real name, a low balance, a stale session or
 * no backend make the screen close or show an error before any check.
 */
package net.calvato.htbus.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.ChargeActivity;
import net.calvato.htbus.activity.DegradeActivity;
import net.calvato.htbus.activity.DegradeQrcodeActivity;
import net.calvato.htbus.activity.Html5Activity;
import net.calvato.htbus.activity.HtmlActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.LowBalanceActivity;
import net.calvato.htbus.activity.MainActivity;
import net.calvato.htbus.activity.QrcodeActivity;
import net.calvato.htbus.activity.QrcodeResultActivity;
import net.calvato.htbus.activity.RealNameActivity;
import net.calvato.htbus.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

import backend.BackendServer;

/** Riding with the QR code: the code, the bus reader taking the fare, the result, and why a code is refused. */
public class RideTest extends BackendTest {
    /**
     * Every customer here shares this phone, which rider, qrText and busReaderTakesFare all key
     * on.
     */
    private static final String PHONE = "13800000009";
    private static final String QR = "/payment/getcustomerqrcode";
    private static final String CHECK = "/payment/checkconsumeorder";

    /** A logged-in, real-name checked customer. */
    private BackendServer.Customer rider(int balance) {
        // Balances are in fen: 1000 shows as 10.0元.
        BackendServer.Customer c = logIn(PHONE, balance);
        // A name marks the customer as real-name checked; without it the QR screen opens
        // RealNameActivity.
        c.name = "张三";
        return c;
    }

    /** Waits until the image view shows a new QR code and reads it back as a scanner would. */
    private static String scan(ImageView view, Drawable before) throws Exception {
        // A redraw counts only when the drawable object differs from the one given.
        waitFor("QR code", () -> view.getDrawable() != null && view.getDrawable() != before);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixels fills ARGB ints, the form RGBLuminanceSource takes.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, with no search for it.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Shows the QR code, lets the bus reader take the fare and opens the result the app starts. */
    private QrcodeResultActivity ride(int fen) {
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        // The first check means the code is shown and the order checks are running.
        waitForRequest(CHECK, 1);
        backend.ride.busReaderTakesFare(PHONE, fen);
        // The screen finishes once a check sees the fare, and starts the result screen.
        waitFor("result screen", qr::isFinishing);
        return open(QrcodeResultActivity.class);
    }

    @Test
    public void homeCardShowsQrCodeAndReaderTakingFareOpensResult() throws Exception {
        BackendServer.Customer c = rider(1000);
        // The result screen fetches this picture from the backend, as the last assertion waits
        // for.
        backend.ride.picUrl = "http://ad.bus-service.example:8001/adv/7.png";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.ll_home_card).performClick();
        QrcodeActivity qr = open(QrcodeActivity.class);
        waitForRequest(CHECK, 1);
        ImageView image = (ImageView) qr.findViewById(R.id.iv_qrcode_image);
        // The decoded text equals the backend's current code for the phone.
        assertEquals(backend.ride.qrText(PHONE), scan(image, null));
        assertTrue(texts(qr.findViewById(R.id.tv_qrcode_balance)).contains("当前账户余额:10.0元"));

        // a click on the code draws a new one
        String first = backend.ride.qrText(PHONE);
        Drawable shown = image.getDrawable();
        // A click asks for a new code, the second code request.
        image.performClick();
        waitForRequest(QR, 2);
        assertEquals(backend.ride.qrText(PHONE), scan(image, shown));
        assertFalse(first.equals(backend.ride.qrText(PHONE)));

        // A fare of 200 fen: 2.0元 on the result and 1000 − 200 = 800 left.
        Map<String, Object> order = backend.ride.busReaderTakesFare(PHONE, 200);
        waitFor("result screen", qr::isFinishing);
        QrcodeResultActivity result = open(QrcodeResultActivity.class);
        String shownTexts = texts(result.getWindow().getDecorView());
        assertTrue(shownTexts, shownTexts.contains("2.0元\n"));
        assertTrue(shownTexts, shownTexts.contains(order.get("order_number") + "\n"));
        assertEquals(800, c.balance);
        // Exactly one consume recorded, the one the reader made.
        assertEquals(Collections.singletonList(order), c.consumes);
        waitFor("ad picture", () -> backend.requests.contains("/adv/7.png"));
    }

    @Test
    public void newCodeEndsTheChecksOfTheOldOne() {
        rider(1000);
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitForRequest(CHECK, 1);
        qr.findViewById(R.id.iv_qrcode_image).performClick();
        waitForRequest(CHECK, 2);
        // each code's order is checked again 2 s after its last check: now only the new code's is
        waitForRequest(CHECK, 3);
        // Watching for 1.5 s, less than the 2 s interval, so any further check could only come
        // from the old code.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            settle();
        }
        assertEquals(3, backend.requests.stream().filter(CHECK::equals).count());
        // Finishing stops the checks.
        qr.finish();
    }

    @Test
    public void resultLuckyDrawLogsEventAndOpensItsPage() {
        rider(1000);
        backend.ride.linkUrl = "http://ad.bus-service.example:8001/draw/7";
        // A fare of 150 fen is shown as 1.5元.
        QrcodeResultActivity result = ride(150);
        assertTrue(texts(result.findViewById(R.id.order_amount_tv)).contains("1.5元"));
        result.findViewById(R.id.images).performClick();
        // The click logs the luckDraw event before opening the link page.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent luckDraw")));
        Intent page = nextStarted();
        assertEquals(Html5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.ride.linkUrl, page.getStringExtra(HtmlActivity.EXTRA_KEY_URL));
    }

    @Test
    public void notRealNameOpensRealNameAndLowBalanceOpensLowBalanceThenCharge() {
        // No name, so not real-name checked; 99 fen is also below the low-balance limit.
        BackendServer.Customer c = logIn(PHONE, 99);
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitForRequest(QR, 1);
        // The screen closes right after the code request, without drawing a code.
        assertTrue(qr.isFinishing());
        assertEquals(RealNameActivity.class.getName(), nextStarted().getComponent().getClassName());

        c.name = "张三";
        qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitForRequest(QR, 2);
        assertTrue(qr.isFinishing());
        LowBalanceActivity low = open(LowBalanceActivity.class);
        // The 99 fen are shown as 0.99元.
        assertTrue(texts(low.getWindow().getDecorView()).contains("账户余额:0.99元"));
        low.findViewById(R.id.tv_lowbalance_commit).performClick();
        assertEquals(ChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No check was ever made, since no code was shown.
        assertFalse(backend.requests.contains(CHECK));
    }

    @Test
    public void expiredSessionSendsToLogin() {
        // The backend's session changes, so the app's session is refused on the code request.
        rider(1000).session = "renewed";
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitForRequest(QR, 1);
        assertTrue(qr.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stored session is cleared along with the move to login.
        assertEquals("", SPUtil.get(context(), "SESSION_KEY", "x"));
        assertEquals("登录已过期，请重新登录", latestToast());
    }

    @Test
    public void pollingStopsWhenScreenCloses() throws Exception {
        rider(1000);
        ActivityController<QrcodeActivity> controller = Robolectric.buildActivity(QrcodeActivity.class).setup();
        // Two checks mean the repeated checking is running.
        waitForRequest(CHECK, 2);
        controller.get().findViewById(R.id.iv_back).performClick();
        // Drives the activity all the way to destroyed after the back click.
        controller.pause().stop().destroy();
        // Three seconds, more than one 2 s interval, in which a new check would have come if
        // checking went on.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(300);
            settle();
        }
        assertEquals(2, backend.requests.stream().filter(CHECK::equals).count());
    }

    @Test
    public void backendNotAnsweringGivesNetworkToast() {
        rider(1000);
        backend.stop();
        QrcodeActivity qr = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        waitFor("toast", () -> "网络异常".equals(latestToast()));
        // The activity's error panel is shown in place of the code.
        assertTrue(qr.mLl_progress_loaderror.isShown());
    }

    @Test
    public void degradedModeShowsQrCode() throws Exception {
        rider(1000);
        // DegradeActivity is started directly in mode 2, without the start-up status check.
        Intent intent = new Intent(context(), DegradeActivity.class).putExtra("DEGRADE_NAME", 2);
        Robolectric.buildActivity(DegradeActivity.class, intent).setup().get().findViewById(R.id.tv_degrade_commit).performClick();
        DegradeQrcodeActivity degrade = open(DegradeQrcodeActivity.class);
        waitForRequest(QR, 1);
        // The degraded screen draws the same code text the backend hands out.
        assertEquals(backend.ride.qrText(PHONE), scan((ImageView) degrade.findViewById(R.id.iv_degradeqrcode_image), null));
    }
}
