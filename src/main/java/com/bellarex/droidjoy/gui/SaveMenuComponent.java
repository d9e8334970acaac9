/*
 * A RelativeLayout that creates two image buttons, delete and save, and passes their clicks on to
 * every registered MenuActionListener. The drawable ids, visibility and ComponentPosition come
 * from XML attributes or from constructor arguments. Both constructors register a one-shot global
 * layout listener, and after the first layout pass it aligns the component in its parent by
 * position. The position also sets the button layout: stacked top and bottom at full width for
 * LEFT and RIGHT, and side by side for other positions.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy.enumeration.ComponentPosition;
import com.bellarex.droidjoy.listener.MenuActionListener;

import java.util.ArrayList;
import java.util.List;

public class SaveMenuComponent extends RelativeLayout {

    private int deleteButtonResId, saveButtonResId;
    /**
     * Stays null until setDefaultValues runs, which turns null into false before init unboxes it
     * in the visibility check.
     */
    private Boolean visible;
    private ComponentPosition position;
    private RelativeLayout container;
    private ImageButton deleteButton, saveButton;

    /**
     * Callbacks go out in the order listeners were added, and a listener added twice is called
     * twice. Adding or removing a listener from inside a callback changes the list during the
     * for-each loop and throws ConcurrentModificationException.
     */
    private List<MenuActionListener> listeners = new ArrayList<MenuActionListener>();

    // event when finished loading the view (to show everything as we want)
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // The listener removes itself before applyPosition runs. applyPosition calls
        // setLayoutParams, which requests another layout pass that would otherwise fire this
        // listener again. API 16 and later use removeOnGlobalLayoutListener, and older versions
        // use the deprecated removeGlobalOnLayoutListener.
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // remove layout listener
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                SaveMenuComponent.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                SaveMenuComponent.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            applyPosition();
        }
    };
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onDelete();
        }
    };
    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onSave();
        }
    };

    public SaveMenuComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is registered before the view has a parent. It fires after the first
        // layout, and by then the parent has set the layout params that applyPosition edits.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        this.container = this;

        // Any exception from init is caught and dropped, so inflation still returns this view,
        // possibly without its buttons.
        try { init(attrs); } catch(Exception ex) { }
    }

    public SaveMenuComponent(Context context, int deleteButtonResId, int saveButtonResId, int position,
                             Boolean visible) {
        super(context);
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        this.visible = visible;
        this.deleteButtonResId = deleteButtonResId;
        this.saveButtonResId = saveButtonResId;
        // An index outside ComponentPosition.values() throws ArrayIndexOutOfBoundsException here;
        // only the XML path falls back to RIGHT.
        this.position = ComponentPosition.values()[position];
        this.container = this;

        init(null);
    }

    /**
     * setDefaultValues must come first, because both button factories read the drawable ids and
     * position it reads from the attributes.
     */
    private void init(AttributeSet attrs) {
        setDefaultValues(attrs);

        // create the delete and save buttons
        this.deleteButton = createDeleteButton();
        this.saveButton = createSaveButton();

        this.deleteButton.setOnClickListener(deleteClickListener);
        this.saveButton.setOnClickListener(saveClickListener);

        this.container.addView(this.deleteButton);
        this.container.addView(this.saveButton);

        // hide container when we are not visible
        if (!visible)
            this.container.setVisibility(View.INVISIBLE);
    }

    private ImageButton createDeleteButton() {
        ImageButton button = new ImageButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        button.setBackgroundResource(0);
        button.setContentDescription(null);

        button.setImageResource(deleteButtonResId);

        // to top left of the dashboard
        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT)
            layoutParams.addRule(ALIGN_PARENT_TOP);
        else {
            // For TOP and BOTTOM the buttons sit side by side, so the full-width default is
            // narrowed to the image width.
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        }

        button.setLayoutParams(layoutParams);

        return button;
    }

    private ImageButton createSaveButton() {
        ImageButton button = new ImageButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        button.setBackgroundResource(0);
        button.setContentDescription(null);

        button.setImageResource(saveButtonResId);

        // to bottom right of the dashboard
        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT)
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        else {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }

        button.setLayoutParams(layoutParams);

        return button;
    }

    private void applyPosition() {
        // The cast needs the parent to supply RelativeLayout.LayoutParams; other params throw
        // ClassCastException.
        LayoutParams layoutParams = (LayoutParams)this.container.getLayoutParams();

        // Only the four named positions add a rule; any other value leaves the component where the
        // parent put it.
        switch (this.position) {
            case RIGHT:
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                break;

            case LEFT:
                layoutParams.addRule(ALIGN_PARENT_LEFT);
                break;

            case TOP:
                layoutParams.addRule(ALIGN_PARENT_TOP);
                break;

            case BOTTOM:
                layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                break;
        }

        this.container.setLayoutParams(layoutParams);
    }

    private void onSave() {
        for (MenuActionListener listener : this.listeners)
            listener.onSaveClicked();
    }

    private void onDelete() {
        for (MenuActionListener listener : this.listeners)
            listener.onDeleteClicked();
    }

    /**
     * Without attributes, the constructor's values stay, and a null visibility means hidden. From
     * XML, isVisible defaults to true and a missing drawable id becomes 0.
     */
    private void setDefaultValues(AttributeSet attributeSet) {
        if (visible == null)
            visible = false;
        if (position == null)
            position = ComponentPosition.RIGHT;

        if (attributeSet != null) {
            deleteButtonResId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "deleteButtonDrawableResourceId", 0);
            saveButtonResId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "saveButtonDrawableResourceId", 0);
            visible = attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isVisible", true);

            try {
                // Each of these cases throws and lands in the catch, which picks RIGHT: a missing
                // attribute (null), text that is not a number, or an index past the last constant.
                // For example "1" selects values()[1], while "x" gives RIGHT.
                int posId = Integer.parseInt(attributeSet.getAttributeValue("http://schemas.android.com/apk/res-auto", "componentPosition"));
                position = ComponentPosition.values()[posId];
            } catch (Exception ex) {
                position = ComponentPosition.RIGHT;
            }
        }
    }

    public void show() {
        // The component is raised above its siblings so it is not drawn under them once visible.
        // This undoes the INVISIBLE that init sets when visible is false.
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void addListener(MenuActionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(MenuActionListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        this.listeners.remove(listener);
    }
}
