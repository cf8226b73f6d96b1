package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

/**
 * Slide animations: the collapsible receipt table under its header row, and the agreement button
 * bar at the bottom of the screen.
 */
public final class ScrollHelper {

    private static final long DURATION = 300;

    private ScrollHelper() {
    }

    /**
     * Collapses the table up under its header when it is shown (scrolled false) and expands it
     * again otherwise. The caller swaps the arrow and flips the flag afterwards.
     */
    public static void scrollView(final TableLayout table, LinearLayout header, ImageView arrow, boolean scrolled) {
        table.clearAnimation();
        if (!scrolled) {
            Animation up = new TranslateAnimation(0, 0, 0, -table.getHeight());
            up.setDuration(DURATION);
            up.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    table.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            table.startAnimation(up);
        } else {
            table.setVisibility(View.VISIBLE);
            Animation down = new TranslateAnimation(0, 0, -header.getHeight(), 0);
            down.setDuration(DURATION);
            table.startAnimation(down);
        }
    }

    public static void showFromBottom(Context context, RelativeLayout layout) {
        layout.setVisibility(View.VISIBLE);
        Animation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        show.setDuration(DURATION);
        layout.startAnimation(show);
    }

    /**
     * The caller has already set the bar GONE; the animation slides it out of sight.
     */
    public static void hideFromBottom(Context context, RelativeLayout layout) {
        Animation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hide.setDuration(DURATION);
        layout.startAnimation(hide);
    }
}
