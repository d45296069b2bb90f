/*
 * Gives empty default bodies for all six MediaPlayer listener interfaces, so one subclass object
 * can be registered for every player event and override only the callbacks it needs.
 */
package com.es.admax.listener;

import android.media.MediaPlayer;

public abstract class AbstractMediaListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        // False tells MediaPlayer this info event was not handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // False marks the error as unhandled, so MediaPlayer goes on to call onCompletion.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
