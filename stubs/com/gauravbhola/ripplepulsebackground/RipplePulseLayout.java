// Stand-in for the RipplePulseLayout library (not served by the registry): a layout that pulses
// its content while the animation runs.
package com.gauravbhola.ripplepulsebackground;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class RipplePulseLayout extends RelativeLayout {

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRippleAnimation() {
        Animation pulse = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(700);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        startAnimation(pulse);
    }

    public void stopRippleAnimation() {
        clearAnimation();
    }
}
