/*
 * A touch button built as a vertical LinearLayout holding an image row above a label row.
 * Construction reads resource ids from XML attributes, or uses fixed defaults when there are none.
 * It then sets the background and builds both rows. After a global layout pass, a one-shot
 * listener resizes the view to a square. The square is sized from the parent's width and either
 * this view's own height or a configured height, and orientation changes re-arm the listener.
 * Touches swap the background and inner image between their normal and pressed resources.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.helper.ViewUtil;

public class CircleButton extends LinearLayout {
    /**
     * Attributes are looked up by name in the res-auto namespace rather than through a styleable
     * array, so each name in readAttributes must match the attribute written in layout XML.
     */
    private final String resNamespace = "http://schemas.android.com/apk/res-auto";
    private int backgroundResId;
    /**
     * The pressed ids are applied on ACTION_DOWN, and the normal ids are put back on ACTION_UP or
     * ACTION_CANCEL.
     */
    private int pressedBackgroundResId;
    private int innerButtonResId;
    private int pressedInnerButtonResId;
    /**
     * Holds a color resource id, not a color value; createLabel resolves it with
     * ContextCompat.getColor.
     */
    private int labelColor;
    /**
     * Fallback height in dp, used by getAvailableSize when the parent's height differs from this
     * view's height.
     */
    private int heightDp;
    private String labelText;
    private ImageView innerImage;
    private TextView labelView;

    public CircleButton(Context context) {
        super(context);
        init(null);
        // Each constructor registers the one-shot resize listener after init, so the child rows
        // already exist when the first layout triggers the resize.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Create a RelativeLayout with the given weight
     *
     * @param weight Weight of the layout
     */
    private RelativeLayout createRow(float weight) {
        RelativeLayout rl = new RelativeLayout(getContext());
        // A height of 0 with a weight lets the parent's weightSum of 1.0 split the height, so the
        // image row gets 0.65 of it and the label row 0.35.
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, 0,
                weight);
        rl.setLayoutParams(p);
        return rl;
    }

    private void configureLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(backgroundResId);
        setWeightSum(1.0f);
    }

    private void init(AttributeSet attrs) {
        // Attributes are read first because configureLayout and both create methods use the ids
        // set here. The image row is added before the label row, so it sits on top in the vertical
        // layout.
        readAttributes(attrs);

        configureLayout();
        createImage();
        createLabel();
    }

    private void createImage() {
        // Prepare image
        RelativeLayout imageRow = createRow(0.65f);
        innerImage = new ImageView(getContext());
        innerImage.setBackgroundResource(innerButtonResId);
        innerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Get scaled image dimensions
        Drawable image = ContextCompat.getDrawable(getContext(), innerButtonResId);
        float scale = ViewUtil.getFloatResource(getContext(), R.dimen.circle_button_image_size_factor);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
                (int)(image.getIntrinsicWidth() * scale),
                (int)(image.getIntrinsicHeight() * scale));
        imageLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        innerImage.setLayoutParams(imageLayout);

        imageRow.addView(innerImage);
        addView(imageRow);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            backgroundResId = attrs.getAttributeResourceValue(resNamespace, "backgroundResourceId", 0);
            pressedBackgroundResId = attrs.getAttributeResourceValue(resNamespace, "pressedBackgroundResourceId", 0);
            innerButtonResId = attrs.getAttributeResourceValue(resNamespace, "innerButtonResourceId", 0);
            pressedInnerButtonResId = attrs.getAttributeResourceValue(resNamespace, "pressedInnerButtonResourceId", 0);
            labelColor = attrs.getAttributeResourceValue(resNamespace, "labelColor", 0);
            labelText = getResources().getString(attrs.getAttributeResourceValue(resNamespace, "circleButtonResource", 0));
            heightDp = attrs.getAttributeIntValue(resNamespace, "heightInDp", 150);
        } else {
            backgroundResId = R.drawable.circle_button_background_1;
            pressedBackgroundResId = R.drawable.circle_button_background_1_pressed;
            innerButtonResId = R.drawable.ic_settings_standard;
            pressedInnerButtonResId = R.drawable.ic_settings_pressed;
            labelColor = R.color.colorWhite;
            labelText = "Settings";
            heightDp = 150;
        }
    }

    private void createLabel() {
        RelativeLayout labelRow = createRow(0.35f);

        labelView = new TextView(getContext());
        labelView.setText(labelText);
        labelView.setTextColor(ContextCompat.getColor(getContext(), labelColor));
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_button_text_size));

        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayout.addRule(RelativeLayout.ALIGN_TOP, -1);
        textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        labelView.setLayoutParams(textLayout);

        labelRow.addView(labelView);
        addView(labelRow);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself first so it runs once per registration; the constructors
            // and onConfigurationChanged register it again.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            Size availableSize = getAvailableSize();
            // The smaller side sets the square, so an available size of 1080×400 yields 400×400. A
            // size of 0 means nothing is laid out yet, and in that case the params are left
            // unchanged.
            int size = Math.min(availableSize.getWidth(), availableSize.getHeight());

            if (size > 0) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = size;
                params.height = size;

                setLayoutParams(params);
            }
        }
    };

    private Size getAvailableSize() {
        Size availableSize;
        ViewParent parent = getParent();

        if (parent instanceof View) {
            int width = ((View)parent).getWidth();
            // If the parent is exactly as tall as this view, the view's own height is kept;
            // otherwise heightDp is converted to pixels. So a parent 1920 px tall around a 400 px
            // view uses the converted heightDp, 150 dp by default.
            int height = ((View)parent).getHeight() == getHeight() ? getHeight() : ViewUtil.dpToPx(getContext(), heightDp);
            availableSize = new Size(width, height);
        } else {
           // Without a View parent, this view's own current size is used.
           availableSize = new Size(getWidth(), getHeight());
        }

        return availableSize;
    }

    public void setInnerButtonResources(int normalButtonResId, int pressedInnerButtonResId) {
        this.innerButtonResId = normalButtonResId;
        this.pressedInnerButtonResId = pressedInnerButtonResId;

        // Only the normal image is shown now; the pressed id takes effect on the next ACTION_DOWN.
        // The image's layout size stays the one computed in createImage from the first drawable.
        this.innerImage.setBackgroundResource(this.innerButtonResId);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Re-arming the listener lets the next layout pass re-square the view for the new
            // screen dimensions.
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base call still runs, so standard View click handling sees the event before the
        // backgrounds are swapped.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(pressedBackgroundResId);
                innerImage.setBackgroundResource(pressedInnerButtonResId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(backgroundResId);
                innerImage.setBackgroundResource(innerButtonResId);
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming here. That way the matching ACTION_UP or ACTION_CANCEL restores the normal look.
        return true;
    }
}
