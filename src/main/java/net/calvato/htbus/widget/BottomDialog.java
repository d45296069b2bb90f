/*
 * A dialog with the dialog_style_corner_4dp theme that sits at the bottom edge and spans the full
 * width.
 */
package net.calvato.htbus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import net.calvato.htbus.R;

/**
 * 从屏幕底部弹出、宽度铺满的对话框
 */
public class BottomDialog extends Dialog {
    public BottomDialog(Context context) {
        // The style resource gives the look; gravity and width are set in onCreate, not here.
        super(context, R.style.dialog_style_corner_4dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 浮动窗口在装入内容时会被设为WRAP_CONTENT，所以在第一次show时再设宽度
        Window window = getWindow();
        if (window != null) {
            // Gravity is set on the window, not on the content view, because the window decides
            // where the dialog sits on screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
