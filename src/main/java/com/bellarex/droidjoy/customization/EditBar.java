/*
 * Builds the toolbar for layout editing as two full-size layers stacked in one RelativeLayout, and
 * only one layer is visible at a time. The default layer holds delete and save; the edit layer
 * holds cancel, a grid/free toggle and accept. Each press is passed to every registered
 * EditBarListener in the order the listeners were added. As a BoundedView it reports its edges to
 * the drag surface, and when told it is overlapped it jumps to the opposite side of its parent.
 * setAcceptableStatus hides the accept button while the arrangement is not acceptable.
 */
package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.DragMode;

import java.util.ArrayList;
import java.util.List;

public class EditBar extends RelativeLayout implements
                                            DragSurfaceLayout.BoundedView {

    private RelativeLayout defaultLayout;
    private RelativeLayout editLayout;
    private ImageButton deleteButton;
    private ImageButton saveButton;
    private ToggleButton gridToggle;
    private ImageButton acceptButton;
    private ImageButton cancelButton;
    /**
     * No duplicate check here, so a listener added twice is notified twice.
     */
    private List<EditBarListener> listeners = new ArrayList<>();

    public EditBar(Context context) {
        super(context);
        init();
    }

    public EditBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void notifyModeChanged(DragMode mode) {
        // Indexed loop over the listeners in the order they were registered.
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDragModeChanged(mode);
        }
    }

    private ImageButton createCancelButton() {

        ImageButton cancelButton = new ImageButton(getContext());
        cancelButton.setBackgroundResource(R.drawable.cancel_button);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The 25 px top margin and top alignment match the delete button, so cancel takes the same
        // slot in the edit layer that delete has in the default layer.
        layoutParams.setMargins(0, 25, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancelButton.setLayoutParams(layoutParams);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        return cancelButton;
    }

    private ToggleButton createGridToggle() {
        ToggleButton gridToggle = new ToggleButton(getContext());
        // The checked text is the free-mode label, while checked means GRID_MODE, so the label
        // names the mode that a tap switches to.
        gridToggle.setText(getResources().getString(R.string.gridMode));
        gridToggle.setTextOn(getResources().getString(R.string.freeMode));
        gridToggle.setTextOff(getResources().getString(R.string.gridMode));
        gridToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getContext(), R.drawable.drag_mode_button), null, null);
        gridToggle.setBackgroundResource(0); //setting the background to null

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridToggle.setLayoutParams(layoutParams);

        // Attached after construction and never triggered by code here, so the first callback
        // comes from a user tap. The toggle starts unchecked, which matches the FREE_MODE default
        // in BaseComponentView.
        gridToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to GRID_MODE and unchecked maps to FREE_MODE.
                DragMode mode = isChecked ? DragMode.GRID_MODE : DragMode.FREE_MODE;
                notifyModeChanged(mode);
            }
        });

        return gridToggle;
    }

    private ImageButton createAcceptButton() {
        ImageButton acceptButton = new ImageButton(getContext());
        acceptButton.setBackgroundResource(R.drawable.accept_button);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Bottom alignment with a 25 px bottom margin; save uses the same rules, so accept and
        // save occupy the same spot in their layers.
        layoutParams.setMargins(0, 0, 0, 25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        acceptButton.setLayoutParams(layoutParams);

        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept();
            }
        });

        return acceptButton;
    }

    private ImageButton createDeleteButton() {
        ImageButton deleteButton = new ImageButton(getContext());
        deleteButton.setBackgroundResource(R.drawable.delete_button);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Same placement rules as the cancel button in the edit layer.
        layoutParams.setMargins(0, 25, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteButton.setLayoutParams(layoutParams);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
            }
        });

        return deleteButton;
    }

    private ImageButton createSaveButton() {
        ImageButton saveButton = new ImageButton(getContext());
        saveButton.setBackgroundResource(R.drawable.save_button);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Same placement rules as the accept button in the edit layer.
        layoutParams.setMargins(0, 0, 0, 25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        saveButton.setLayoutParams(layoutParams);

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        return saveButton;
    }

    private void onCancel() {
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCancel();
        }
    }

    private void onAccept() {
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAccept();
        }
    }

    private void onDelete() {
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDelete();
        }
    }

    private void onSave() {
        for(int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSave();
        }
    }

    private void init() {
        setupLayouts();
    }

    private void setupLayouts() {
        // Both layers must exist before showDefaultLayout runs, because it changes the visibility
        // of both fields.
        createDefaultLayout();
        createEditLayout();
        addView(defaultLayout);
        // The edit layer is added second, so it is drawn above the default layer. The visibility
        // calls decide which layer is shown.
        addView(editLayout);
        // The bar always starts in the default state, with delete and save.
        showDefaultLayout();
    }

    private void createDefaultLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        defaultLayout = new RelativeLayout(getContext());
        defaultLayout.setLayoutParams(layoutParams);
        addDefaultButtons();
    }

    private void addDefaultButtons() {
        deleteButton = createDeleteButton();
        saveButton = createSaveButton();
        defaultLayout.addView(deleteButton);
        defaultLayout.addView(saveButton);
    }

    private void createEditLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        editLayout = new RelativeLayout(getContext());
        editLayout.setLayoutParams(layoutParams);
        addEditButtons();
    }

    private void addEditButtons() {
        cancelButton = createCancelButton();
        gridToggle = createGridToggle();
        acceptButton = createAcceptButton();
        editLayout.addView(cancelButton);
        editLayout.addView(gridToggle);
        editLayout.addView(acceptButton);
    }

    public void showEditLayout() {
        // GONE instead of INVISIBLE, so the hidden layer takes no space and receives no touches.
        defaultLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    public void addListener(EditBarListener listener) {
        listeners.add(listener);
    }

    public void showDefaultLayout() {
        editLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
    }

    // when overlapped, the bar switches to the opposite side of its parent
    @Override
    public void setOverlapping(boolean isOverlapping) {
        if(isOverlapping) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Requires RelativeLayout params from the parent. If right alignment is set, the bar
            // moves to the left; otherwise, including when neither side is set, it moves to the
            // right.
            if(params.getRules()[ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else {
                params.addRule(ALIGN_PARENT_LEFT, 0);
                params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            setLayoutParams(params);
            // Brings the bar to the front so it draws above the components it was overlapping.
            bringToFront();
        }
    }

    public void moveToRight() {
        // Docks the bar on the right no matter where it is now, clearing any left alignment first.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, 0);
        params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        setLayoutParams(params);
        bringToFront();
    }

    @Override
    public int getBottomOfView() {
        // getBottom and the other edge getters below report positions relative to the parent view,
        // not screen coordinates.
        return getBottom();
    }

    @Override
    public int getLeftOfView() {
        return getLeft();
    }

    @Override
    public int getRightOfView() {
        return getRight();
    }

    @Override
    public int getTopOfView() {
        return getTop();
    }

    public void setAcceptableStatus(boolean nonOverlapping) {
        // INVISIBLE keeps the button's space, so the other buttons stay where they are when accept
        // is hidden.
        int visibility = nonOverlapping ? View.VISIBLE : View.INVISIBLE;
        acceptButton.setVisibility(visibility);
    }

    public interface EditBarListener {
        void onAccept();
        void onCancel();
        void onDelete();
        void onSave();
        void onDragModeChanged(DragMode mode);
    }
}
