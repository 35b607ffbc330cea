/*
 * Plays short numbered audio clips, one for each number from 1 to 30, through a single shared
 * instance that callers reach with getInstance. Each number has its own SoundPoolPlayer field,
 * which stays null until that number is first requested. playNumber then builds that player from
 * the matching raw resource, attaches a completion callback and plays it, reusing the same player
 * on later requests. The callback forwards the number to whichever OnCompleteListener is
 * registered when the clip finishes. The usual sequence is getInstance, optionally
 * setOnCompleteListener, any number of playNumber calls, then release.
 */
package utils;

import android.content.Context;

import com.dranotra.dell.brz002.R;

public class NumberSoundUtils {

    /**
     * Shared instance handed out by getInstance. It is null before the first call and becomes null
     * again after release, which is what lets getInstance build a replacement.
     */
    private static NumberSoundUtils soundUtils = null;

    /**
     * Context taken from the getInstance call that built this instance and passed to every
     * SoundPoolPlayer.create. Later getInstance arguments never replace it while this instance is
     * the shared one.
     */
    private Context context;

    /**
     * One lazily created player per number: numberPlayer001 serves 1 and numberPlayer030 serves
     * 30. A field becomes non-null only after playNumber has been called with its number, so
     * release has to check each one for null. Numbers that are never played load nothing.
     */
    private SoundPoolPlayer numberPlayer001;
    private SoundPoolPlayer numberPlayer002;
    private SoundPoolPlayer numberPlayer003;
    private SoundPoolPlayer numberPlayer004;
    private SoundPoolPlayer numberPlayer005;
    private SoundPoolPlayer numberPlayer006;
    private SoundPoolPlayer numberPlayer007;
    private SoundPoolPlayer numberPlayer008;
    private SoundPoolPlayer numberPlayer009;
    private SoundPoolPlayer numberPlayer010;
    private SoundPoolPlayer numberPlayer011;
    private SoundPoolPlayer numberPlayer012;
    private SoundPoolPlayer numberPlayer013;
    private SoundPoolPlayer numberPlayer014;
    private SoundPoolPlayer numberPlayer015;
    private SoundPoolPlayer numberPlayer016;
    private SoundPoolPlayer numberPlayer017;
    private SoundPoolPlayer numberPlayer018;
    private SoundPoolPlayer numberPlayer019;
    private SoundPoolPlayer numberPlayer020;
    private SoundPoolPlayer numberPlayer021;
    private SoundPoolPlayer numberPlayer022;
    private SoundPoolPlayer numberPlayer023;
    private SoundPoolPlayer numberPlayer024;
    private SoundPoolPlayer numberPlayer025;
    private SoundPoolPlayer numberPlayer026;
    private SoundPoolPlayer numberPlayer027;
    private SoundPoolPlayer numberPlayer028;
    private SoundPoolPlayer numberPlayer029;
    private SoundPoolPlayer numberPlayer030;

    /**
     * Returns the shared instance and creates it on the first call. The context argument matters
     * only when an instance is actually built. For example, getInstance(a) followed by
     * getInstance(b) returns the same object, which still holds a.
     */
    public static NumberSoundUtils getInstance(Context context){
        // The outer check skips the lock whenever the instance already exists, which is the usual
        // case after the first call.
        if(soundUtils == null){
            // The lock serializes threads that all saw null at the outer check. The inner check
            // stops a thread that waited on the lock from building a second instance after the
            // first thread has assigned the field.
            synchronized (NumberSoundUtils.class){
                if(soundUtils == null){
                    soundUtils = new NumberSoundUtils();
                    // init runs inside the lock right after construction, so the context is stored
                    // before any other thread can enter this block.
                    soundUtils.init(context);
                }
            }
        }
        return soundUtils;
    }

    /**
     * Only stores the context. No player is created here, so building the instance loads no audio.
     */
    private void init(Context context){
        this.context = context;
    }

    /**
     * Every player's callback reads this field when its clip completes, not when the player is
     * created. Replacing the listener therefore redirects notifications even for clips created or
     * started earlier. While it is null, completions are dropped without any notification.
     */
    private OnCompleteListener completeListener;
    /**
     * Callback that receives the number whose clip just finished. For example, it receives 7 once
     * the clip started by playNumber(7) ends.
     */
    public interface OnCompleteListener{
        public void onComplete(int num);
    }
    /**
     * Stores the listener and returns the shared instance so calls can be chained, as in
     * getInstance(ctx).setOnCompleteListener(l).playNumber(3). The listener lives on this instance
     * only.
     */
    public NumberSoundUtils setOnCompleteListener(OnCompleteListener completeListener){
        this.completeListener = completeListener;
        return soundUtils;
    }

    /**
     * Plays the clip for num and accepts 1 through 30. Any other value, such as 0, -1 or 31,
     * matches no branch: nothing is created, nothing plays and no completion is reported. Every
     * branch follows the same two steps: create the player if its field is still null, then call
     * play on it.
     */
    public void playNumber(int num){

        if(num == 1){
            // Creation happens only while the field is null, so each number's resource is loaded
            // once. Calling playNumber(1) twice reuses the player built on the first call.
            if(numberPlayer001 == null){
                // The player is built from the raw resource whose name carries the same
                // three-digit number as the field. The value stored in the field is whatever the
                // chained setOnCompletionListener call returns.
                numberPlayer001 = SoundPoolPlayer.create(context, R.raw.n001)
                .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(SoundPoolPlayer player) {
                        // The null check runs at completion time. If the listener is cleared or
                        // never set, the clip still plays but nobody is told.
                        if(completeListener != null){
                            // num is the method parameter, which is effectively final, so the
                            // inner class can read it. Its value is fixed when the callback is
                            // created, and it always equals 1 here because this player is only
                            // ever built inside this branch.
                            completeListener.onComplete(num);
                        }
                    }
                });
            }
            // Runs on every call, including the first one right after creation, so the first
            // request for a number both loads and plays its clip.
            numberPlayer001.play();
        }else if(num == 2){
            // Each later branch repeats the first one and differs only in its field, its resource
            // and the number it reports. Supporting another number means adding a field, a branch
            // here and a matching null check in release.
            if(numberPlayer002 == null){
                numberPlayer002 = SoundPoolPlayer.create(context, R.raw.n002)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer002.play();
        }else if(num == 3){
            if(numberPlayer003 == null){
                numberPlayer003 = SoundPoolPlayer.create(context, R.raw.n003)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer003.play();
        }else if(num == 4){
            if(numberPlayer004 == null){
                numberPlayer004 = SoundPoolPlayer.create(context, R.raw.n004)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer004.play();
        }else if(num == 5){
            if(numberPlayer005 == null){
                numberPlayer005 = SoundPoolPlayer.create(context, R.raw.n005)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer005.play();
        }else if(num == 6){
            if(numberPlayer006 == null){
                numberPlayer006 = SoundPoolPlayer.create(context, R.raw.n006)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer006.play();
        }else if(num == 7){
            if(numberPlayer007 == null){
                numberPlayer007 = SoundPoolPlayer.create(context, R.raw.n007)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer007.play();
        }else if(num == 8){
            if(numberPlayer008 == null){
                numberPlayer008 = SoundPoolPlayer.create(context, R.raw.n008)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer008.play();
        }else if(num == 9){
            if(numberPlayer009 == null){
                numberPlayer009 = SoundPoolPlayer.create(context, R.raw.n009)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer009.play();
        }else if(num == 10){
            // Two-digit numbers keep the three-digit zero-padded form, so 10 maps to field
            // numberPlayer010 and resource n010.
            if(numberPlayer010 == null){
                numberPlayer010 = SoundPoolPlayer.create(context, R.raw.n010)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer010.play();
        }else if(num == 11){
            if(numberPlayer011 == null){
                numberPlayer011 = SoundPoolPlayer.create(context, R.raw.n011)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer011.play();
        }else if(num == 12){
            if(numberPlayer012 == null){
                numberPlayer012 = SoundPoolPlayer.create(context, R.raw.n012)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer012.play();
        }else if(num == 13){
            if(numberPlayer013 == null){
                numberPlayer013 = SoundPoolPlayer.create(context, R.raw.n013)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer013.play();
        }else if(num == 14){
            if(numberPlayer014 == null){
                numberPlayer014 = SoundPoolPlayer.create(context, R.raw.n014)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer014.play();
        }else if(num == 15){
            if(numberPlayer015 == null){
                numberPlayer015 = SoundPoolPlayer.create(context, R.raw.n015)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer015.play();
        }else if(num == 16){
            if(numberPlayer016 == null){
                numberPlayer016 = SoundPoolPlayer.create(context, R.raw.n016)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer016.play();
        }else if(num == 17){
            if(numberPlayer017 == null){
                numberPlayer017 = SoundPoolPlayer.create(context, R.raw.n017)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer017.play();
        }else if(num == 18){
            if(numberPlayer018 == null){
                numberPlayer018 = SoundPoolPlayer.create(context, R.raw.n018)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer018.play();
        }else if(num == 19){
            if(numberPlayer019 == null){
                numberPlayer019 = SoundPoolPlayer.create(context, R.raw.n019)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer019.play();
        }else if(num == 20){
            // Trace for playNumber(20): the nineteen earlier comparisons fail, numberPlayer020 is
            // built from n020 on the first such call, play runs, and the listener later receives
            // 20.
            if(numberPlayer020 == null){
                numberPlayer020 = SoundPoolPlayer.create(context, R.raw.n020)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer020.play();
        }else if(num == 21){
            if(numberPlayer021 == null){
                numberPlayer021 = SoundPoolPlayer.create(context, R.raw.n021)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer021.play();
        }else if(num == 22){
            if(numberPlayer022 == null){
                numberPlayer022 = SoundPoolPlayer.create(context, R.raw.n022)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer022.play();
        }else if(num == 23){
            if(numberPlayer023 == null){
                numberPlayer023 = SoundPoolPlayer.create(context, R.raw.n023)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer023.play();
        }else if(num == 24){
            if(numberPlayer024 == null){
                numberPlayer024 = SoundPoolPlayer.create(context, R.raw.n024)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer024.play();
        }else if(num == 25){
            if(numberPlayer025 == null){
                numberPlayer025 = SoundPoolPlayer.create(context, R.raw.n025)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer025.play();
        }else if(num == 26){
            if(numberPlayer026 == null){
                numberPlayer026 = SoundPoolPlayer.create(context, R.raw.n026)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer026.play();
        }else if(num == 27){
            if(numberPlayer027 == null){
                numberPlayer027 = SoundPoolPlayer.create(context, R.raw.n027)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer027.play();
        }else if(num == 28){
            if(numberPlayer028 == null){
                numberPlayer028 = SoundPoolPlayer.create(context, R.raw.n028)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer028.play();
        }else if(num == 29){
            if(numberPlayer029 == null){
                numberPlayer029 = SoundPoolPlayer.create(context, R.raw.n029)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer029.play();
        }else if(num == 30){
            // This is the last value handled. 30 maps to numberPlayer030 and n030, and anything
            // larger falls past this branch without effect.
            if(numberPlayer030 == null){
                numberPlayer030 = SoundPoolPlayer.create(context, R.raw.n030)
                    .setOnCompletionListener(new SoundPoolPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(SoundPoolPlayer player) {
                            if(completeListener != null){
                                completeListener.onComplete(num);
                            }
                        }
                    });
            }
            numberPlayer030.play();
        }
    }

    /**
     * Releases each player that playNumber has created, in order from 1 to 30, and skips numbers
     * that were never requested because their fields are still null. It then drops the shared
     * instance, so the next getInstance builds a new object whose player fields all start as null.
     * The next playNumber on that object therefore loads each clip again.
     */
    public void release(){
        if(numberPlayer001 != null){
            numberPlayer001.release();
        }
        if(numberPlayer002 != null){
            numberPlayer002.release();
        }
        if(numberPlayer003 != null){
            numberPlayer003.release();
        }
        if(numberPlayer004 != null){
            numberPlayer004.release();
        }
        if(numberPlayer005 != null){
            numberPlayer005.release();
        }
        if(numberPlayer006 != null){
            numberPlayer006.release();
        }
        if(numberPlayer007 != null){
            numberPlayer007.release();
        }
        if(numberPlayer008 != null){
            numberPlayer008.release();
        }
        if(numberPlayer009 != null){
            numberPlayer009.release();
        }
        if(numberPlayer010 != null){
            numberPlayer010.release();
        }

        // The gaps between groups of ten have no effect on behavior. Each check stands alone, so a
        // player that was never created does not stop the later ones from being released.
        if(numberPlayer011 != null){
            numberPlayer011.release();
        }
        if(numberPlayer012 != null){
            numberPlayer012.release();
        }
        if(numberPlayer013 != null){
            numberPlayer013.release();
        }
        if(numberPlayer014 != null){
            numberPlayer014.release();
        }
        if(numberPlayer015 != null){
            numberPlayer015.release();
        }
        if(numberPlayer016 != null){
            numberPlayer016.release();
        }
        if(numberPlayer017 != null){
            numberPlayer017.release();
        }
        if(numberPlayer018 != null){
            numberPlayer018.release();
        }
        if(numberPlayer019 != null){
            numberPlayer019.release();
        }
        if(numberPlayer020 != null){
            numberPlayer020.release();
        }

        if(numberPlayer021 != null){
            numberPlayer021.release();
        }
        if(numberPlayer022 != null){
            numberPlayer022.release();
        }
        if(numberPlayer023 != null){
            numberPlayer023.release();
        }
        if(numberPlayer024 != null){
            numberPlayer024.release();
        }
        if(numberPlayer025 != null){
            numberPlayer025.release();
        }
        if(numberPlayer026 != null){
            numberPlayer026.release();
        }
        if(numberPlayer027 != null){
            numberPlayer027.release();
        }
        if(numberPlayer028 != null){
            numberPlayer028.release();
        }
        if(numberPlayer029 != null){
            numberPlayer029.release();
        }
        if(numberPlayer030 != null){
            numberPlayer030.release();
        }
        // Clearing the static field is what makes the next getInstance construct a new instance.
        // That instance starts with a null listener and takes its context from the new call, so
        // any listener has to be registered again.
        soundUtils = null;
    }

}
