/*
 * Runs once per process before any screen starts. It sets up the LitePal and Realm stores and
 * gives the Boxing picker its image loader and cropper. It also holds the current merchant and
 * city as static fields that other code writes and reads.
 */
package net.calvato.htbus.global;

import android.app.Application;

import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;

import io.realm.Realm;

import org.litepal.LitePal;

import net.calvato.htbus.boxing.BoxingGlideLoader;
import net.calvato.htbus.boxing.BoxingUcrop;

/**
 * 全局Application：保存当前城市，初始化数据库和图片选择库
 */
public class MyApplication extends Application {
    /**
     * 当前商户号，首页选择城市或定位后设置
     */
    public static int MERCHANT_ID;
    /**
     * 当前城市的高德城市编码
     */
    public static int CITY_CODE;
    /**
     * 当前城市名
     */
    public static String CITY_NAME;

    @Override
    public void onCreate() {
        super.onCreate();
        // 消息表
        LitePal.initialize(this);
        // 已选城市
        Realm.init(this);
        // 图片选择与裁剪
        BoxingMediaLoader.getInstance().init(new BoxingGlideLoader());
        // Both Boxing singletons are set here at start-up, so every picker or crop opened later
        // already has its loader and cropper.
        BoxingCrop.getInstance().init(new BoxingUcrop());
    }
}
