/*
 * Plays a breathing animation by showing drawable frames gif_breathe_0 to gif_breathe_120 in an
 * ImageView, driven by a CountTimer and a ValueAnimator. Starting the timer shows nothing new
 * until its first tick, which builds an endlessly repeating linear animator whose value picks the
 * frame; one cycle lasts the period given to setMilliseconds. An OnAnimListener hears the timer
 * starting and stopping, each tick's remaining time, and one onInhale at the start of each cycle
 * plus one onExhale when frame 96 is reached. The shouldInhale and shouldExhale flags, shared by
 * the timer and animator callbacks, make each event fire once and let a tick rebuild the animator
 * after a pause or cancel.
 */
package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

import wbr.com.libbase.timer.CountTimer;
import wbr.com.libbase.utils.Logger;

public class FramesSequenceAnimation {

  /**
   * Resource ids for frames 0 to 120, so the array holds 121 entries and index 120 is valid.
   */
  private int[] mFrames;
  private int mIndex;
  /**
   * Held softly so the animation does not keep the view alive; drawing stops once the view is
   * gone.
   */
  private final SoftReference<ImageView> mSoftReferenceImageView;
  /**
   * Mutable bitmap that later frames decode into through inBitmap, so all frames share one pixel
   * buffer.
   */
  private Bitmap mBitmap;
  private BitmapFactory.Options mBitmapOptions;
  private CountTimer countTimer;
  private OnAnimListener mOnAnimListener;
  private int milliseconds;

  private ValueAnimator valueAnimator;
  /**
   * shouldExhale limits onExhale to once per cycle; shouldInhale lets only the first tick after a
   * start, pause or cancel build a new animator.
   */
  private boolean shouldExhale = true;
  private boolean shouldInhale = true;
  /**
   * Times at which the last inhale and exhale began, used only to log how long each phase took.
   */
  private long time1, time2;
  //图片数量
  private static final int frameNumber = 120;
  //呼气的第一帧
  private static final int frameExhale = 96;
  /**
   * Divisor for the exhale share of a cycle: frames 96 to 120 are 24 of 120, one fifth.
   */
  private static final float frameRate = 5.0f;
  private final static int interval = 500;

  public FramesSequenceAnimation(ImageView imageView) {
    mFrames = new int[frameNumber + 1];

    for (int i = 0; i <= frameNumber; i++) {
      mFrames[i] = imageView.getResources()
          .getIdentifier("gif_breathe_" + i, "drawable", imageView.getContext().getPackageName());
    }
    mIndex = -1;
    mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
    // Frame 0 shows at once; mIndex stays -1 until the animator's first update.
    imageView.setImageResource(mFrames[0]);

    // Each tick reports the remaining time and, when shouldInhale allows it, restarts the
    // animator.
    countTimer = new CountTimer(interval) {
      @Override
      protected void onTick(long millisUntilFinished) {
        super.onTick(millisUntilFinished);
        if (mOnAnimListener != null) {
          mOnAnimListener.onTimeChanged(millisUntilFinished);
        }
        if (shouldInhale == false) {
          return;
        }
        shouldInhale = false;

        if (valueAnimator != null) {
          valueAnimator.cancel();
        }

        // The value runs from 0 to 120000 and is divided by 1000 below, so the frame index grows
        // linearly from 0 to 120 over one period; 96000 maps to frame 96.
        valueAnimator = ObjectAnimator.ofFloat(0, frameNumber * 1000);
        // The duration is read only when the animator is built, so setMilliseconds must come
        // before that tick; a later change applies only after the next rebuild.
        valueAnimator.setDuration(milliseconds);
        valueAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatMode(ObjectAnimator.RESTART);

        valueAnimator.addUpdateListener(animation -> {
          float a = (float) animation.getAnimatedValue();
          a = a / 1000;
          int round = Math.round(a);
          mIndex = round;
          // With a 5000 ms period, frame 96 is reached at 4000 ms, so onExhale fires 4 s into each
          // cycle and inhaling fills the first four fifths.
          if (mIndex >= frameExhale && shouldExhale && mOnAnimListener != null) {
            Logger.e(">>>", "吸气" + Math.round(SystemClock.elapsedRealtime() - time2) + "毫秒");
            time1 = SystemClock.elapsedRealtime();
            shouldExhale = false;
            mOnAnimListener.onExhale();
          }
          refreshPicture();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            time1 = SystemClock.elapsedRealtime();
            time2 = SystemClock.elapsedRealtime();
            if (mOnAnimListener != null) {
              mOnAnimListener.onInhale();
            }
          }

          @Override
          public void onAnimationPause(Animator animation) {
            super.onAnimationPause(animation);
            // Pausing or cancelling rearms both flags, so the next timer tick cancels this
            // animator and starts a fresh cycle from frame 0 with an onInhale.
            shouldExhale = true;
            shouldInhale = true;
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            shouldExhale = true;
            shouldInhale = true;
          }

          @Override
          public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // Each restart of the cycle rearms onExhale and reports a new inhale.
            shouldExhale = true;
            Logger.e(">>>", "呼气" + Math.round(SystemClock.elapsedRealtime() - time1) + "毫秒");
            time2 = SystemClock.elapsedRealtime();
            if (mOnAnimListener != null) {
              mOnAnimListener.onInhale();
            }
          }
        });
        valueAnimator.start();
      }

      @Override
      protected void onCancel(long millisUntilFinished) {
        super.onCancel(millisUntilFinished);
        shouldExhale = true;
        shouldInhale = true;
        if (mOnAnimListener != null) {
          mOnAnimListener.onStopped();
        }
      }

      @Override
      protected void onStart(long startTime) {
        super.onStart(startTime);
        shouldExhale = true;
        shouldInhale = true;
        if (mOnAnimListener != null) {
          mOnAnimListener.onStarted();
        }
      }

      @Override
      protected void onPause(long startTime) {
        super.onPause(startTime);
        mIndex = 0;
        if (valueAnimator != null) {
          valueAnimator.pause();
        }
      }

      @Override
      protected void onResume(long startTime) {
        super.onResume(startTime);
        if (valueAnimator != null) {
          valueAnimator.resume();
        }
      }
    };
  }

  public void setMilliseconds(int milliseconds) {
    this.milliseconds = milliseconds;
    // One fifth of the period, so 5000 ms logs 1000 and 4000; the value is only logged.
    int inhaleTime = Math.round(milliseconds / frameRate);
    Log.e(">>>",
        "呼吸训练,每次" + milliseconds + "毫秒," + "呼气:" + inhaleTime + "," + "吸气:" + (milliseconds - inhaleTime));
  }

  public void setOnAnimationStoppedListener(OnAnimListener listener) {
    mOnAnimListener = listener;
  }

  private int getNext() {

    // Rounding yields at most 120, which is in range; an index at or past the array length wraps
    // to 0.
    if (mIndex >= mFrames.length) {
      mIndex = 0;
    }

    return mFrames[mIndex];
  }

  public synchronized void start() {
    if (isRunning()) {
      return;
    }
    countTimer.start();
  }

  private void refreshPicture() {
    ImageView imageView = mSoftReferenceImageView.get();
    // Frames are drawn only while the timer runs and is not paused and the view still exists and
    // is shown.
    if (!isRunning() || imageView == null) {
      return;
    }
    if (isPaused()) {
      return;
    }
    if (imageView.isShown() == false) {
      return;
    }

    int imageRes = getNext();
    Bitmap bitmap = null;
    // Later frames decode into the existing bitmap; a null result or an exception falls through to
    // the else branch.
    if (mBitmap != null && !mBitmap.isRecycled() && mBitmapOptions != null) {
      try {
        bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
      } catch (Exception e) {
      }
    }

    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
    } else {
      // Fresh options and a fresh bitmap are built when none can be reused or reuse failed; equal
      // densities of 160 keep frames from being scaled during decoding.
      mBitmapOptions = new BitmapFactory.Options();
      mBitmapOptions.inMutable = true;
      mBitmapOptions.inDensity = 160;
      mBitmapOptions.inTargetDensity = 160;
      // 没有可复用的位图时重新解码，并作为inBitmap供后续帧复用
      mBitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
      mBitmapOptions.inBitmap = mBitmap;
      mBitmapOptions.inSampleSize = 1;
    }
  }


  public boolean isRunning() {
    return countTimer != null && countTimer.getState() == CountTimer.STATE_RUNNING;
  }

  public boolean isPaused() {
    return countTimer != null && countTimer.getState() == CountTimer.STATE_PAUSED;
  }

  public synchronized void stop() {
    // Cancelling the animator runs onAnimationCancel, which rearms the flags, before the timer is
    // cancelled and its onCancel reports onStopped.
    if (valueAnimator != null) {
      valueAnimator.cancel();
    }
    countTimer.cancel();
  }

  public synchronized void pause() {
    // The timer is paused first, so refreshPicture sees the paused state and stops drawing before
    // the animator halts.
    countTimer.pause();

    if (valueAnimator != null) {
      valueAnimator.pause();
    }
  }

  public synchronized void resume() {
    countTimer.resume();
    // Only a paused animator is resumed; if none has been built yet, a timer tick builds it.
    if (valueAnimator != null && valueAnimator.isPaused()) {
      valueAnimator.resume();
    }
  }

  public synchronized void release() {
    // Stopping first leaves the timer not running, so refreshPicture stops drawing before the
    // shared bitmap is recycled.
    stop();
    if (mBitmap != null) {
      mBitmap.recycle();
    }
  }
}
