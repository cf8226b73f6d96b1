/*
 * Shows a content view in a PopupWindow dropped below an anchor view. setContentView must be
 * called before any show, because configure throws otherwise. Each show reapplies the background,
 * wrap-content size, focus and touch settings. init and prepare are empty hooks for subclasses,
 * called from the constructor and on every configure.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mivitra.rider.driver.R;

public class PopDownMenu {
    private Drawable background = null;
    private final WindowManager windowManager;
    private View contentView;
    private final PopupWindow popupWindow;
    private final View anchor;

    public PopDownMenu(View anchor) {
        this.anchor = anchor;
        this.popupWindow = new PopupWindow(anchor.getContext());

        // Touches outside the window are consumed and close the popup; all other events are left
        // to the window.
        popupWindow.setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                popupWindow.dismiss();
                return true;
            }
            return false;
        });

        windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // init runs inside the constructor, so a subclass override sees its own fields before
        // their initialisers have run.
        init();
    }

    protected void init() {

    }

    private void configure() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        prepare();

        // A background is always set, an empty BitmapDrawable when none was given, so the window
        // gets a background drawable on every show.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }

    protected void prepare() {
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    public void showLikePopDownMenu() {
        showLikePopDownMenu(0, 0);
    }

    /**
     * Offsets are passed straight to showAsDropDown and are relative to the anchor's bottom-left
     * corner.
     */
    public void showLikePopDownMenu(int xOffset, int yOffset) {
        configure();
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu);
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
