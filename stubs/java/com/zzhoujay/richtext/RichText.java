// Stand-in for zzhoujay RichText (not served here): shows HTML in a TextView through android.text.Html.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * RichText.fromHtml(html).into(textView): the formatted text with clickable links; images are not
 * loaded. A null html shows nothing.
 */
public class RichText {
    private final String mHtml;

    private RichText(String html) {
        mHtml = html;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    @SuppressWarnings("deprecation")
    public void into(TextView textView) {
        textView.setText(mHtml == null ? "" : Html.fromHtml(mHtml));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
