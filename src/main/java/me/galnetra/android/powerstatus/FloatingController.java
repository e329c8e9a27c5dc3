/*
 * Front end over two floating views: a FloatingUsageView window set at construction and a
 * FloatingSpeedLayout set later through setSpeedLayout. Show, hide, styling, speed and scale calls
 * delegate to the matching view. Every speed-layout method except release dereferences speedLayout
 * directly, so setSpeedLayout must be called before them.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;

public class FloatingController {

    private FloatingSpeedLayout speedLayout;
    private FloatingUsageView floatingWindow;
    private final Context context;

    public FloatingController(Context context, FloatingUsageView floatingWindow) {
        this.context = context;
        setFloatingWindow(floatingWindow);
    }

    public void showFloatingWindow() {
        floatingWindow.show();
    }

    public void hideFloatingWindow() {
        floatingWindow.hide();
    }

    public void showSpeedLayout() {
        speedLayout.show();
    }

    public void hideSpeedLayout() {
        speedLayout.hide();
    }

    /**
     * Hides the window being replaced before swapping in the new one, then flags the new one as
     * floating.
     */
    public void setFloatingWindow(FloatingUsageView floatingWindow) {
        if (this.floatingWindow != null) {
            hideFloatingWindow();
        }
        this.floatingWindow = floatingWindow;
        this.floatingWindow.setFloating(true);
    }

    /**
     * Likewise hides any previous speed layout before replacing it; passing null leaves the
     * controller with no speed layout.
     */
    public void setSpeedLayout(FloatingSpeedLayout speedLayout) {
        if (this.speedLayout != null) {
            hideSpeedLayout();
        }
        this.speedLayout = speedLayout;
    }

    public void setSpeed(long uploadSpeed, long downloadSpeed) {
        speedLayout.setSpeed(uploadSpeed, downloadSpeed);
    }

    public void setUpSpeedShown(boolean showUpSpeed) {
        speedLayout.setUpSpeedShow(showUpSpeed);
    }

    public void setFixedPosition(boolean fixedPosition) {
        speedLayout.setFixed(fixedPosition);
    }

    public void setAboveStatusBar(boolean aboveStatus) {
        speedLayout.setAboveStatus(aboveStatus);
    }

    public void setBackgroundColor(int backgroundColor) {
        speedLayout.setBackgroundColor(backgroundColor);
    }

    public void setTextColor(int textColor) {
        speedLayout.setTextColor(textColor);
    }

    public void setBackgroundRadius(int backgroundRadius) {
        speedLayout.setBackgroundRadius(backgroundRadius);
    }

    public void setChildrenAlignment(int alignment) {
        speedLayout.setChildrenAlignment(alignment);
    }

    /**
     * Null-checks both views, so it can run at any time, including before setSpeedLayout.
     */
    public void release() {
        if (floatingWindow != null) {
            floatingWindow.hide();
        }

        if (speedLayout != null) {
            speedLayout.hide();
        }
    }

    /**
     * Redraws the layout, then replays its current system UI visibility through its own change
     * handler so visibility-dependent state is applied again.
     */
    public void refresh() {
        speedLayout.refresh();
        speedLayout.onSystemUiVisibilityChange(speedLayout.getSystemUiVisibility());
    }

    public void setNetworkAvailable(boolean available) {
        speedLayout.setNetworkAvailable(available);
    }

    public void setWindowScale(float scale) {
        speedLayout.setWindowScale(scale);
    }

    public void restart() {
        speedLayout.restart();
    }
}
