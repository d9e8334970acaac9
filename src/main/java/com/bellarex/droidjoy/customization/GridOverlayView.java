/*
 * Draws a white grid of stroked lines over the whole view. The column count comes from a
 * gridColumns attribute, defaulting to 16. The display width is divided into that many columns,
 * and the row count is how many such cells fit in the display height. The cell width and cell
 * height are recomputed from these counts on every draw. The column count must be at least 1 and
 * no greater than the display width, otherwise the integer divisions here throw.
 */
package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bellarex.droidjoy.helper.ViewUtil;

public class GridOverlayView extends LinearLayout {

    private Paint gridPaint;
    private int screenWidth;
    private int screenHeight;

    private int gridRows;
    private int gridColumns;

    private final String namespaceUri = "http://schemas.android.com/apk/res-auto";

    public GridOverlayView(Context context) {
        super(context);
        init(null);
    }

    public GridOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GridOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void loadScreenSize()  {
        // Views based on LinearLayout skip onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);
        Point displaySize = ViewUtil.getDisplaySize(getContext());
        screenWidth = displaySize.x;
        screenHeight = displaySize.y;
    }

    private void init(AttributeSet attrs) {
        loadScreenSize();
        initPaint();
        configureGrid(attrs);
    }

    private void initPaint() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(3);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
    }

    private void configureGrid(AttributeSet attrs) {
        if(attrs != null) {
            gridColumns = attrs.getAttributeIntValue(namespaceUri, "gridColumns", 16);
            // For a 2400x1080 display with 16 columns the cell is 150, and 1080 / 150 truncates to
            // 7 rows.
            int gridCellSize = screenWidth / gridColumns;
            gridRows = screenHeight / gridCellSize;
        } else {
            gridColumns = 16;
            int gridCellSize = screenWidth / gridColumns;
            gridRows = screenHeight / gridCellSize;
        }
    }

    public int getGridCellWidth() {
        return screenWidth / gridColumns;
    }

    public int getGridCellHeight() {
        // The height is split evenly over the rows, so it can differ from the width: in the
        // 2400x1080 case, 1080 / 7 gives 154 while the width is 150.
        return screenHeight / gridRows;
    }

    /**
     * Draws the inner lines of the grid: one vertical line per column border and one horizontal
     * line per row border, at the cell size computed from the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cellWidth = getGridCellWidth();
        int cellHeight = getGridCellHeight();
        // The loops start at 1, so the outer border is not drawn. The vertical lines span the
        // view's own height, while the spacing is taken from the display size.
        for (int column = 1; column < gridColumns; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), gridPaint);
        }
        for (int row = 1; row < gridRows; row++) {
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, gridPaint);
        }
    }
}
