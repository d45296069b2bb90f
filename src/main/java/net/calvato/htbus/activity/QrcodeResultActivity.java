/*
 * Shows a payment-code screen for one order. The order number, amount, picture and link all come
 * from the launching intent. The picture is loaded into an image button. About three seconds
 * later, or at once if the picture is tapped, the link opens in Html5Activity and an analytics
 * event is logged. The one `timer` field is shared by the countdown, the tap handler and
 * `onDestroy`, so a tap or closing the screen cancels the pending automatic open.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.umeng.analytics.MobclickAgent;

import net.calvato.htbus.R;

public class QrcodeResultActivity extends LoadActivity implements View.OnClickListener {

    private TextView order_amount;
    private TextView order_number;
    CountDownTimer timer ;
    private ImageButton imageButton;
    private String link_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        // Brightness is forced to full for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        window.setAttributes(lp);
        setContentView(R.layout.activity_qrcode_result);
        initTitle("付款码");
        initProgress();
        initView();
        refreshData();
        String order_number_text = getIntent().getStringExtra("orderNumber");
        String order_amount_text = getIntent().getStringExtra("orderAmount");
        getIntent().getStringExtra("adv_id");
        String pic_url = getIntent().getStringExtra("pic_url");
        link_url=getIntent().getStringExtra("link_url");

        // For example, "1250" becomes 12.5 and the text becomes "12.5元". If the extra is missing
        // or not numeric, parsing throws and the raw text is shown unchanged.
        try {
            // amount arrives in cents
            order_amount_text=(Double.parseDouble(order_amount_text)/100)+"元";
        } catch (Exception e) {

        }
        order_amount.setText(order_amount_text);
        order_number.setText(order_number_text);
        // A signature built from the current time gives each load a new cache key, so Glide never
        // reuses a picture cached on an earlier visit.
        Glide.with(this).load(pic_url).signature(new StringSignature(System.currentTimeMillis()+"")).dontAnimate() .into(imageButton);

         // Runs 3000 ms with 1000 ms ticks. The ticks do nothing, so only `onFinish` has an
         // effect, about three seconds after `start`.
         timer = new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // With no link, nothing opens and the screen simply stays up.
                if(link_url==null||link_url.length()<=0)return;
                 MobclickAgent.onEvent(QrcodeResultActivity.this, "luckDraw");
                Html5Activity.newInstance(QrcodeResultActivity.this,link_url, "示例出行");
            }
        };
        timer. start();

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the countdown from opening the same page a second time
                // after the tap.
                timer.cancel();
                if(link_url==null||link_url.length()<=0)return;
                MobclickAgent.onEvent(QrcodeResultActivity.this, "luckDraw");
                Html5Activity.newInstance(QrcodeResultActivity.this,link_url, "示例出行");
            }
        });

    }

    private void initView() {
        order_amount = (TextView) findViewById(R.id.order_amount_tv);
        order_number = (TextView) findViewById(R.id.order_number_tv);
        imageButton=(ImageButton)findViewById(R.id.images);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending `onFinish` from launching a page after this activity is gone.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshData() {

    }
}
