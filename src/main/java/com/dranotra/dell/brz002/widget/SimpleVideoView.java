/*
 * Generic subclass of the library VideoView that passes each constructor's arguments straight to
 * the parent and re-declares two state checks as public methods that return the parent's answer
 * unchanged.
 */
package com.dranotra.dell.brz002.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.AbstractPlayer;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * P fixes which AbstractPlayer implementation the parent VideoView works with.
 */
public class SimpleVideoView<P extends AbstractPlayer> extends VideoView<P> {

    public SimpleVideoView(Context context) {
        super(context);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Declared public, so callers can query these states through this class.
     */
    @Override
    public boolean isInPlaybackState() {
        return super.isInPlaybackState();
    }

    @Override
    public boolean isInIdleState() {
        return super.isInIdleState();
    }
}
