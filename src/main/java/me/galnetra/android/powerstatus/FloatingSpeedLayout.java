package me.galnetra.android.powerstatus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The floating speed meter: up speed over down speed on a rounded background. The service shows
 * it as an overlay window; the floating editor holds one in its layout as the preview, where
 * show() and hide() leave it alone. It starts with the saved floating style.
 */
public class FloatingSpeedLayout extends LinearLayout implements View.OnSystemUiVisibilityChangeListener {
    private static final float TEXT_SIZE_SP = 10f;
    private static final float PADDING_DP = 3f;

    private final TextView upText;
    private final TextView downText;
    private final GradientDrawable background = new GradientDrawable();
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    private boolean addedToWindow;
    private boolean showIcon;
    private boolean fixed;
    private boolean networkAvailable = true;
    private boolean statusHidden;
    private long upSpeed;
    private long downSpeed;
    private float touchStartX;
    private float touchStartY;

    public FloatingSpeedLayout(Context context) {
        this(context, null);
    }

    public FloatingSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        upText = new TextView(context);
        downText = new TextView(context);
        addView(upText);
        addView(downText);
        setBackground(background);
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.format = PixelFormat.RGBA_8888;
        setOnSystemUiVisibilityChangeListener(this);

        setUpSpeedShow(AppPrefs.getBoolean2(context, R.string.pref_floating_show_up_key, false));
        showIcon = AppPrefs.isFloatingShowIcon(context);
        setTextColor(AppPrefs.getFloatingTextColor(context));
        setBackgroundColor(AppPrefs.getFloatingBgColor(context));
        setBackgroundRadius(AppPrefs.getFloatingBgRadius(context));
        setChildrenAlignment(AppPrefs.getFloatingTextAlignment(context));
        setWindowScale(AppPrefs.getFloatingScale(context));
        setSpeed(0L, 0L);
    }

    public void setUpSpeedShow(boolean show) {
        upText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        setSpeed(upSpeed, downSpeed);
    }

    /**
     * Speeds in bytes per second, shown in the unit AppUtils.bitMode selects.
     */
    public void setSpeed(long up, long down) {
        upSpeed = up;
        downSpeed = down;
        upText.setText((showIcon ? "\u2191 " : "") + ServiceCore.formatSpeed(up));
        downText.setText((showIcon ? "\u2193 " : "") + ServiceCore.formatSpeed(down));
    }

    /**
     * The radius is in dp.
     */
    public void setBackgroundRadius(int radius) {
        background.setCornerRadius(DensityUtils.dpToPx(getContext(), radius));
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setTextColor(int color) {
        upText.setTextColor(color);
        downText.setTextColor(color);
    }

    public void setWindowScale(float scale) {
        upText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * scale);
        downText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * scale);
        int padding = (int) DensityUtils.dpToPx(getContext(), PADDING_DP * scale);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * 0 left, 1 center, 2 (or anything else) right, as the editor offers them.
     */
    public void setChildrenAlignment(int alignment) {
        int gravity = alignment == 0 ? Gravity.LEFT
                : alignment == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        setGravity(gravity);
        upText.setGravity(gravity);
        downText.setGravity(gravity);
    }

    /**
     * Adds the meter to the window manager as an overlay at the position saved for the current
     * orientation. A meter that already has a parent (the editor's preview) stays where it is.
     */
    public void show() {
        if (addedToWindow || getParent() != null) {
            return;
        }
        refresh();
        windowManager.addView(this, windowParams);
        addedToWindow = true;
    }

    public void hide() {
        if (!addedToWindow) {
            return;
        }
        windowManager.removeView(this);
        addedToWindow = false;
    }

    /**
     * A fixed meter lets touches through to the apps below and cannot be dragged.
     */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
        if (fixed) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        updateWindow();
    }

    /**
     * Above the status bar the meter may be placed over it, outside the screen's usual limits.
     */
    public void setAboveStatus(boolean aboveStatus) {
        if (aboveStatus) {
            windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            windowParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        updateWindow();
    }

    /**
     * Moves the meter to the position saved for the current orientation; before show() it only
     * sets where show() will add it.
     */
    public void refresh() {
        int orientation = getResources().getConfiguration().orientation;
        windowParams.x = Math.max(0, AppPrefs.getFloatingWindowX(getContext(), orientation));
        windowParams.y = Math.max(0, AppPrefs.getFloatingWindowY(getContext(), orientation));
        updateWindow();
    }

    /**
     * With "hide on status" set, the meter hides while an app hides the status bar (full screen).
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        statusHidden = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
                && AppPrefs.isHideOnStatus(getContext());
        updateVisibility();
    }

    /**
     * The meter hides while no network is connected.
     */
    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
        updateVisibility();
    }

    public void restart() {
        if (addedToWindow) {
            hide();
            show();
        }
    }

    private void updateVisibility() {
        setVisibility(networkAvailable && !statusHidden ? VISIBLE : INVISIBLE);
    }

    private void updateWindow() {
        if (addedToWindow) {
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Dragging moves the window; the position is saved for the current orientation when the finger
     * lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!addedToWindow || fixed) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                windowParams.x = (int) (event.getRawX() - touchStartX);
                windowParams.y = (int) (event.getRawY() - touchStartY);
                updateWindow();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int orientation = getResources().getConfiguration().orientation;
                    AppPrefs.setFloatingWindowX(getContext(), orientation, windowParams.x);
                    AppPrefs.setFloatingWindowY(getContext(), orientation, windowParams.y);
                }
                break;
        }
        return true;
    }
}
