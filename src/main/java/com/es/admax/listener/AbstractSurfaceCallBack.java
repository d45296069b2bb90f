/*
 * Gives empty SurfaceHolder.Callback methods, so a subclass reacts only to the surface creation,
 * size change or destruction it needs.
 */
package com.es.admax.listener;

import android.view.SurfaceHolder;

public abstract class AbstractSurfaceCallBack implements SurfaceHolder.Callback {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
