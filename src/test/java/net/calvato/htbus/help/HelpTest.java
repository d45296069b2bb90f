/*
 * Exercises the help screens against the backend's help API. The category list leads to a question
 * list and then to an answer page. Lists load the next page at their end and reload on a pull, and
 * lost property leads to a detail page. The feedback test follows a picture through the Boxing
 * picker and the uCrop screen; MediaStoreImages serves as the device's image store, and each
 * screen's result is passed back by hand. Row counts include each list's header and footer rows,
 * which differ from screen to screen. The last tests check refusals: no login, empty text, an
 * expired session and a backend that does not answer.
 */
package net.calvato.htbus.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import net.calvato.htbus.BackendTest;
import net.calvato.htbus.R;
import net.calvato.htbus.activity.FeedbackActivity;
import net.calvato.htbus.activity.HelpAndFeedActivity;
import net.calvato.htbus.activity.LoadActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.LostActivity;
import net.calvato.htbus.activity.LostDetailActivity;
import net.calvato.htbus.activity.QuestionDetailActivity;
import net.calvato.htbus.activity.QuestionListActivity;
import net.calvato.htbus.activity.SettingActivity;
import net.calvato.htbus.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import backend.HelpApi;

/** Help questions, feedback with a picture, lost property, each from the screen the user starts it on. */
public class HelpTest extends BackendTest {

    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails if the intent names another screen, so it checks the app's navigation as well as
        // opening the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Waits until the list has this many rows, its header and footers counted. */
    private static void waitForRows(ListView list, int rows) {
        // The category list counts one footer row, the question list one header row, and the lost
        // list neither.
        waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view at (x, y) of its window, as a finger does. */
    private static void tap(View root, float x, float y) {
        // A down and an up at the same point 100 ms apart make a tap. Sent to the root, the
        // hierarchy's own hit testing picks the view, and idling a second runs the click posted on
        // release.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Pulls the list down: what the layout calls once the pull's spinner animation has run. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Looks up the support library's private listener field by name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets the spinner running first, as a real pull leaves it before the listener runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void helpListsCategoriesThenQuestionsThenTheAnswer() throws Exception {
        // addCategory returns the new category's id, which ties the question to it.
        int ride = backend.help.addCategory("乘车问题");
        backend.help.addCategory("充值问题");
        backend.help.addQuestion(ride, "如何扫码乘车?", "<p>打开<b>乘车码</b>对准读卡器</p>");
        HelpAndFeedActivity help = Robolectric.buildActivity(HelpAndFeedActivity.class).setup().get();
        ListView categories = (ListView) help.findViewById(R.id.lv_more_content);
        // Two categories and the footer.
        waitForRows(categories, 3);
        assertEquals("乘车问题\n", row(categories, 0));
        assertEquals("充值问题\n", row(categories, 1));

        clickRow(categories, 0);
        QuestionListActivity list = open(QuestionListActivity.class);
        ListView questions = (ListView) list.findViewById(R.id.lv_more_content);
        // The header and the one question.
        waitForRows(questions, 2);
        // row 0 is the category's header
        assertEquals("乘车问题\n", row(questions, 0));
        assertEquals("如何扫码乘车?\n", row(questions, 1));
        assertEquals(2, questions.getAdapter().getCount());

        // a question added meanwhile shows after pulling the list down
        backend.help.addQuestion(ride, "乘车码无法显示?", "<p>请检查网络</p>");
        pull((SwipeRefreshLayout) list.findViewById(R.id.srl_more_refresh));
        // The header and two questions, the new one last.
        waitForRows(questions, 3);
        assertEquals("乘车码无法显示?\n", row(questions, 2));

        clickRow(questions, 1);
        QuestionDetailActivity detail = open(QuestionDetailActivity.class);
        waitFor("answer", () -> detail.status == LoadActivity.LOAD_COMPLETE);
        assertEquals("如何扫码乘车?", text(detail, R.id.tv_newsdetail_title));
        // The answer's tags are dropped in display; trim removes whitespace the rendered paragraph
        // leaves around the text.
        assertEquals("打开乘车码对准读卡器", text(detail, R.id.tv_newsdetail_content).trim());
    }

    @Test
    public void categoriesAndQuestionsLoadTheNextPageAtTheEnd() {
        int first = 0;
        for (int i = 1; i <= 25; i++) {
            int id = backend.help.addCategory("分类" + i);
            // first keeps the id of category 1, so all 25 questions go into it.
            first = i == 1 ? id : first;
            backend.help.addQuestion(first, "问题" + i, "<p>答</p>");
        }
        HelpAndFeedActivity help = Robolectric.buildActivity(HelpAndFeedActivity.class).setup().get();
        ListView categories = (ListView) help.findViewById(R.id.lv_more_content);
        // A first page of 20 categories and the footer.
        waitForRows(categories, 21);
        // Row 19 is the last category of the first page; selecting it asks for the next page.
        categories.setSelection(19);
        // 25 categories and the footer
        waitForRows(categories, 26);
        assertEquals("分类25\n", row(categories, 24));

        clickRow(categories, 0);
        QuestionListActivity list = open(QuestionListActivity.class);
        ListView questions = (ListView) list.findViewById(R.id.lv_more_content);
        // The header and the first 20 questions.
        waitForRows(questions, 21);
        // Row 20 is the last question shown, since the header takes row 0.
        questions.setSelection(20);
        // the header and 25 questions
        waitForRows(questions, 26);
        // Question 25 sits at row 25 because of the header.
        assertEquals("问题25\n", row(questions, 25));
    }

    @Test
    public void tappingTheFooterBesideItsEntriesOpensNothing() {
        backend.help.addCategory("乘车问题");
        HelpAndFeedActivity help = Robolectric.buildActivity(HelpAndFeedActivity.class).setup().get();
        ListView categories = (ListView) help.findViewById(R.id.lv_more_content);
        // The one category and the footer.
        waitForRows(categories, 2);
        // The footer is the last child the list has laid out.
        View footer = categories.getChildAt(categories.getChildCount() - 1);
        int[] at = new int[2];
        footer.getLocationInWindow(at);
        // the footer's grey gap above 联系客服
        tap(categories.getRootView(), at[0] + 50, at[1] + 2);
        // No screen was started and the help screen is still open.
        assertNull(nextStarted());
        assertFalse(help.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackSendsTextAndCroppedPicture() throws Exception {
        logIn("13800000001", 0);
        // A 160 by 120 blue JPEG in the cache directory; its path is what the picker lists and the
        // cropper reads.
        File photo = new File(context().getCacheDir(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream jpeg = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        // Queries to MediaStore's authority go to MediaStoreImages, and the insert records the
        // photo's path there.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreImages());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        HelpAndFeedActivity help = Robolectric.buildActivity(HelpAndFeedActivity.class).setup().get();
        settle();
        help.findViewById(R.id.rl_help_feed).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("二维码有时刷不出来，请尽快修复");
        // 15 characters typed against a limit of 240.
        assertEquals("15/240", text(feedback, R.id.tv_feedback_contentlen));
        GridView grid = (GridView) feedback.findViewById(R.id.gv_feedback_image);
        // While no picture is chosen, child 0 of the image grid is the add tile.
        grid.getChildAt(0).findViewById(R.id.iv_itemfeedback_add).performClick();

        // the picker lists the image from MediaStore after its camera tile; a tap crops it
        Intent pick = nextStarted();
        BoxingActivity picker = open(pick, BoxingActivity.class);
        GridView pickerGrid = findGrid(picker.getWindow().getDecorView());
        // The camera tile and the one inserted image.
        assertEquals(2, pickerGrid.getCount());
        pickerGrid.performItemClick(pickerGrid.getChildAt(1), 1, 1);
        settle();
        Intent crop = nextStarted();
        UCropActivity cropScreen = open(crop, UCropActivity.class);
        // The crop starts from the photo and writes to a file that does not exist yet.
        assertEquals(photo, new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath()));
        File out = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        assertFalse(out.exists());
        // the crop screen's ✓ shows once the picture has loaded; it writes the crop where it is told
        Menu menu = ((Toolbar) cropScreen.findViewById(com.yalantis.ucrop.R.id.toolbar)).getMenu();
        waitFor("picture", () -> menu.findItem(com.yalantis.ucrop.R.id.menu_crop).isVisible());
        menu.performIdentifierAction(com.yalantis.ucrop.R.id.menu_crop, 0);
        waitFor("crop", cropScreen::isFinishing);
        // Robolectric does not pass results between screens, so the crop's result goes to the
        // picker and then the picker's to the feedback screen, in that order.
        shadowOf(picker).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // One picture of four; the grid holds the picture and the add tile.
        assertEquals("1/4", text(feedback, R.id.tv_feedback_imagelen));
        assertEquals(2, grid.getAdapter().getCount());

        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        waitFor("sent", feedback::isFinishing);
        assertEquals("提交成功", latestToast());
        HelpApi.Suggestion kept = backend.help.suggestions.get(0);
        assertEquals("13800000001", kept.phone);
        assertEquals("二维码有时刷不出来，请尽快修复", kept.content);
        assertEquals(1, kept.images.size());
        // The backend keeps exactly the bytes the crop wrote, and they decode as an image.
        assertArrayEquals(Files.readAllBytes(out.toPath()), kept.images.get(0));
        assertNotNull(BitmapFactory.decodeByteArray(kept.images.get(0), 0, kept.images.get(0).length));
    }

    /** The device's image store, as far as the picker reads it: the paths of the images inserted. */
    private static class MediaStoreImages extends ContentProvider {
        /**
         * A cursor with the single DATA column, one row for each inserted path.
         */
        private final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the DATA value and returns the uri it was given.
            images.addRow(new Object[]{values.getAsString(MediaStore.Images.Media.DATA)});
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its projection, selection or order, gets this same cursor with
            // all the paths.
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static GridView findGrid(View v) {
        // Depth-first: returns the first GridView met in the tree, or null when there is none.
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackWithoutTextOrLoginOrSessionGoesNowhere() {
        // not logged in: the help screen's 意见反馈 opens login
        HelpAndFeedActivity help = Robolectric.buildActivity(HelpAndFeedActivity.class).setup().get();
        settle();
        help.findViewById(R.id.rl_help_feed).performClick();
        // With no one logged in, the feedback entry opens login instead of the feedback screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // logged in, from settings; empty text: the code's toast, nothing sent
        backend.BackendServer.Customer c = logIn("13800000002", 0);
        // This time the feedback screen is opened from settings, with a customer logged in.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.tv_setting_feedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        // Refused on the phone before any request, so no wait is needed.
        assertEquals("描述不能为空", latestToast());

        // expired session: login again, stored session cleared
        c.session = "stale";
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("车上空调太冷了，请调高一点");
        feedback.findViewById(R.id.tv_feedback_commit).performClick();
        // Only the backend's session changed, so the app's submission is refused as expired.
        waitFor("answer", () -> feedback.status == LoadActivity.LOAD_COMPLETE);
        assertEquals("登录已过期，请重新登录", latestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SPUtil.get(feedback, "SESSION_KEY", ""));
        // Nothing was stored from either attempt.
        assertTrue(backend.help.suggestions.isEmpty());
    }

    @Test
    public void lostListsTwentyLoadsMoreAndOpensDetail() {
        for (int i = 1; i <= 25; i++) {
            // i % 3 cycles through three dates; items 1 and 25 both have i % 3 = 1 and so share a
            // date.
            backend.help.addLostItem("黑色钱包" + i, "2026-12-" + (10 + i % 3), "<p>在<b>2路</b>车上拾到</p>");
        }
        LostActivity lost = open(new Intent(context(), LostActivity.class), LostActivity.class);
        ListView list = (ListView) lost.findViewById(R.id.lv_lost_content);
        // A first page of 20 rows, with no footer counted on this list.
        waitForRows(list, 20);
        assertEquals("黑色钱包1\n2026-12-11\n", row(list, 0));

        // Row 19 is the last of the first page; selecting it asks for the rest.
        list.setSelection(19);
        waitForRows(list, 25);
        assertEquals("黑色钱包25\n2026-12-11\n", row(list, 24));

        clickRow(list, 24);
        LostDetailActivity detail = open(LostDetailActivity.class);
        waitFor("detail", () -> detail.status == LoadActivity.LOAD_COMPLETE);
        assertEquals("黑色钱包25", text(detail, R.id.tv_lostdetail_title));
        assertEquals("2026-12-11", text(detail, R.id.tv_lostdetail_time));
        // The tags are dropped in display, and trim removes the whitespace around the text.
        assertEquals("在2路车上拾到", text(detail, R.id.tv_lostdetail_content).trim());
    }

    @Test
    public void backendThatDoesNotAnswerGivesTheNetworkToast() {
        // With the backend stopped, each screen's first request fails. Waiting for the toast count
        // to reach 1, 2 and 3 in turn ties each toast to the screen just opened.
        backend.stop();
        Robolectric.buildActivity(HelpAndFeedActivity.class).setup();
        waitFor("toast", () -> ShadowToast.shownToastCount() == 1);
        // The detail screen is given the id extra it uses to ask for one question.
        Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("id", 1)).setup();
        waitFor("toast", () -> ShadowToast.shownToastCount() == 2);
        Robolectric.buildActivity(LostActivity.class).setup();
        waitFor("toast", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("网络异常", latestToast());
    }
}
