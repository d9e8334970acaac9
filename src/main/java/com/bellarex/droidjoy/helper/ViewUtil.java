package com.bellarex.droidjoy.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.connection.Connection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.customization.DragSurfaceLayout;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.PermissionRequest;

public final class ViewUtil {

    public static double getScaleFactor(int width) {
        // Widths of 600 and up get 2.25, smaller widths 1.65 (the float widens to about
        // 1.6500000953674316).
        return width >= 600 ? 2.25 : 1.65f;
    }

    public static float scaleToInnerSize(float size) {
        // Linear: 45 percent of the size, so 100 gives 45 and 50 gives 22.5.
        return (size / 100.0f) * 45.0f;
    }

    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to nearest: 3 dp at density 1.5 is
        // 4.5 + 0.5, which gives 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes system decoration such as the navigation bar.
        display.getRealSize(size);
        return size;
    }

    public static Rect getViewRect(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    public static Rect getDragViewRect(DragSurfaceLayout.BoundedView v) {
        return new Rect(v.getLeftOfView(), v.getTopOfView(), v.getRightOfView(), v.getBottomOfView());
    }

    public static ConnectionType getConnectionType(Connection connection) {
        // Any other implementation, and also null, is reported as BLUETOOTH.
        return connection instanceof WifiConnection ? ConnectionType.WiFi : ConnectionType.BLUETOOTH;
    }

    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                PermissionRequest.ACCESS_COARSE_LOCATION_REQUEST.ordinal());
    }

    public static void showSnackbar(Activity activity, String msg, int bgColor) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(bgColor);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * Remaps the sensor axes according to the screen rotation.
     *
     * @param rotation Current screen rotation (0 - 3).
     * @param values   Current sensor values.
     * @return The remapped axis values.
     */
    public static float[] remapAxes(int rotation, float[] values) {
        // rotation must be 0 to 3 and values must hold at least three entries, or an index is out
        // of range.
        float[] remap = new float[3];

        // Per rotation: sign of x, sign of y, source index of x, source index of y.
        int[][] axesMatrix = {
                {1, -1, 0, 1},
                {-1, -1, 1, 0},
                {-1, 1, 0, 1},
                {1, 1, 1, 0}};

        // For example, rotation 1 gives x = -values[1] and y = -values[0]. z is always copied
        // unchanged.
        int[] axes = axesMatrix[rotation];
        remap[0] = axes[0] * values[axes[2]];
        remap[1] = axes[1] * values[axes[3]];
        remap[2] = values[2];
        return remap;
    }

    public static float[] lowPassFilter(float[] input, float[] output) {
        if (output == null) {
            // On the first call the input array itself is returned, so the caller's history array
            // becomes the same object as the input.
            return input;
        }

        // This constant allows a balance between smoothing the reading and having a quick response.
        float alpha = 0.1f;

        for (int i = 0; i < input.length; i++) {
            // Each step moves 10% toward the new reading: from 0 toward 10 gives 1, then 1.9.
            // output must be at least as long as input.
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Returns the Float value, associated with the given ID in the
     * XML resources. Returns a default value if the ID cannot be
     * resolved to an existing resource.
     *
     * @param id float value ID in the XML resources.
     * @return associated float value.
     */
    public static float getFloatResource(Context ctx, int id) {
        // 1.0 is returned when the ID is missing or the resource cannot be read as a float.
        float resource = 1.0f;
        try {
            TypedValue typedValue = new TypedValue();
            ctx.getResources().getValue(id, typedValue, true);
            resource = typedValue.getFloat();
        } catch (Exception ignored) {
        }
        return resource;
    }

    public static boolean hasAccelerometer(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }
}
