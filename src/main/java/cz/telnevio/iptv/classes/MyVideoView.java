package cz.telnevio.iptv.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size is set by the player: changeVideoSize(w, h) sets it as given,
 * changeVideoSize(w, h, true) scales the video size to fit the screen with its aspect ratio kept.
 * Until a size is set, the view measures like a plain VideoView.
 */
public class MyVideoView extends VideoView {

    /**
     * Zero means no forced size; onMeasure then defers to VideoView.
     */
    private int mForceWidth = 0;
    private int mForceHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before changeVideoSize(w, h, true), or fitting is skipped and the size is
     * taken as given.
     */
    public void setScreenDimensions(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public void changeVideoSize(int width, int height) {
        mForceWidth = width;
        mForceHeight = height;
        requestLayout();
    }

    /**
     * Example: a 720x576 video on a 1920x1080 screen becomes 1350x1080; a 1280x720 video becomes
     * 1920x1080. A zero size, or unknown screen dimensions, are taken as given.
     */
    public void changeVideoSize(int width, int height, boolean fitScreen) {
        if (fitScreen && width > 0 && height > 0 && mScreenWidth > 0 && mScreenHeight > 0) {
            // Compares aspect ratios by cross-multiplying in ints. A wider video fills the width,
            // a taller one the height.
            if (width * mScreenHeight > mScreenWidth * height) {
                // Example: a 2000x800 video on 1920x1080 gives height 1920*800/2000 = 768. Integer
                // division truncates.
                height = mScreenWidth * height / width;
                width = mScreenWidth;
            } else {
                width = mScreenHeight * width / height;
                height = mScreenHeight;
            }
        }
        changeVideoSize(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must be positive. One zero falls back to VideoView's measuring.
        if (mForceWidth > 0 && mForceHeight > 0) {
            // The measure specs are ignored, so the view may be larger than its parent.
            setMeasuredDimension(mForceWidth, mForceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
