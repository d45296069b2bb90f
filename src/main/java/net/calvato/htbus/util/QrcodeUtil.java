/*
 * Renders text as a square, black-on-white QR code bitmap sized to three quarters of the screen's
 * shorter side, encoded as UTF-8 with no quiet-zone margin. It returns null for null text or when
 * encoding throws.
 */
package net.calvato.htbus.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrcodeUtil {
    public static Bitmap text2bitmap(String text, Activity activity) {
        int width = 0;
        int height = 0;
        int margin = 0;

        if (text == null) {
            return null;
        }

        // 二维码宽和高与屏幕保持一致
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenPoint = new Point();
        display.getSize(screenPoint);
        int screenWidth = screenPoint.x;
        int screenHeight = screenPoint.y;

        // 由于二维码必须是正方形，所以首先在屏幕窄边选取宽（高）
        if (screenWidth >= screenHeight) {
            width = screenHeight;
        } else {
            width = screenWidth;
        }

        // On a 1080x1920 screen the shorter side is 1080, giving 810 by 810; integer math
        // truncates any fraction.
        width = width * 3 / 4;  // 二维码大小屏幕的3/4
        height = width;

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, margin);

        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(text,
                    BarcodeFormat.QR_CODE, width, height, hints);
        } catch (Exception e) {
            return null;
        }

        // 以实际生成的矩阵尺寸为准
        width = matrix.getWidth();
        height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout with stride width, matching the stride passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black, unset ones opaque white.
                pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
