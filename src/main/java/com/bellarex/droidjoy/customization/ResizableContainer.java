/*
 * Shows a single content view over a background view that is the same size. Each sits in its own
 * RelativeLayout inside a frame that fills the container; the background layer is added first, so
 * the content draws on top of it. Both are centered and sized to ViewUtil.scaleToInnerSize of the
 * container's width and height. That size is recomputed when content is attached, after the first
 * global layout and on every resize passed through setResizeLayoutParams. The edge getters report
 * the content's rectangle on screen, not the container's, and they require content to be attached.
 */
package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.device.GamepadComponent;
import com.bellarex.droidjoy.helper.ViewUtil;

public class ResizableContainer extends ResizeHandleLayout {

    private View content;
    private View background;
    private FrameLayout frame;
    private int contentWidth = 0;
    private int contentHeight = 0;

    public ResizableContainer(Context context, GamepadComponent component, int width, int height) {
        super(context, component, width, height);
        createLayers();
        // Field initializers run before the constructor body that follows super, so layoutListener
        // is already set when it is registered here.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    // picks up the container size once the first layout pass is done
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregisters itself at once, so it copies the layout params size only once,
                    // after the first layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    contentWidth = layoutParams.width;
                    contentHeight = layoutParams.height;
                    updateContentLayout();
                }
            };

    private void updateContentLayout() {
        // Does nothing until attachContent has run. Before that point contentWidth and
        // contentHeight are only recorded.
        if(content != null) {
            float width = ViewUtil.scaleToInnerSize(contentWidth);
            float height = ViewUtil.scaleToInnerSize(contentHeight);
            // Content and background share this one params object, so they always get the same
            // size. The cast truncates any fraction.
            LayoutParams layoutParams = new LayoutParams((int)width, (int)height);
            layoutParams.addRule(CENTER_IN_PARENT, TRUE);
            content.setLayoutParams(layoutParams);
            background.setLayoutParams(layoutParams);
        }
    }

    /**
     * createFrame creates the frame and createBackground creates the background. The
     * frame must exist before it is added here.
     */
    private void createLayers() {
        createFrame();
        createBackground();
        addView(frame);
    }

    private void createFrame() {
        frame = new FrameLayout(getContext());
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void createBackground() {
        background = new View(getContext());
    }

    @Override
    public void attachContent(View component) {
        // Only the first call takes effect; later calls are ignored. The container must already
        // have layout params, because they are read below.
        if(content == null) {
            content = component;

            RelativeLayout backLayout = new RelativeLayout(getContext());
            backLayout.addView(background);
            frame.addView(backLayout);

            RelativeLayout contentLayout = new RelativeLayout(getContext());
            contentLayout.addView(content);
            frame.addView(contentLayout);

            LayoutParams containerLayout = (LayoutParams) getLayoutParams();
            contentWidth = containerLayout.width;
            contentHeight = containerLayout.height;
            updateContentLayout();
        }
    }

    @Override
    public int getBottomOfView() {
        int[] coordinates = new int[2];
        content.getLocationOnScreen(coordinates);
        return coordinates[1] + content.getHeight();
    }

    public int getContainerInnerDistance() {
        // The right edge reported by the parent class minus the right edge of the content on
        // screen: for example, 500 and 480 give 20.
        return super.getRightOfView() - getRightOfView();
    }

    @Override
    public int getLeftOfView() {
        int[] coordinates = new int[2];
        content.getLocationOnScreen(coordinates);
        return coordinates[0];
    }

    @Override
    public int getRightOfView() {
        int[] coordinates = new int[2];
        content.getLocationOnScreen(coordinates);
        return coordinates[0] + content.getWidth();
    }

    @Override
    public int getTopOfView() {
        int[] coordinates = new int[2];
        content.getLocationOnScreen(coordinates);
        return coordinates[1];
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the background layer instead of the container itself, and does nothing before
        // content is attached.
        if(content != null) {
            background.setBackgroundColor(color);
        }
    }

    @Override
    protected void setResizeLayoutParams(LayoutParams layoutParams) {
        if(content != null) {
            // The inner views are resized first, and then the base class applies the same params
            // to the container.
            contentWidth = layoutParams.width;
            contentHeight = layoutParams.height;
            updateContentLayout();
        }

        super.setResizeLayoutParams(layoutParams);
    }
}
