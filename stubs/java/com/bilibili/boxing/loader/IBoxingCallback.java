// Stand-in for Boxing's com.bilibili.boxing.loader.IBoxingCallback: told when
// IBoxingMediaLoader.displayRaw has drawn the image or failed.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
