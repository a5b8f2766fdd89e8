/*
 * Shows a dialog holding a hue ring with a round swatch in its middle: dragging on the ring sets
 * the swatch to the color under the finger, and pressing then releasing inside the swatch reports
 * that color and closes the dialog. The constructor stores the screen size in static fields that
 * the inner view reads when it sizes itself, so the dialog must be constructed before onCreate
 * builds that view. onCreate wraps the caller's listener in one that also dismisses, and the view
 * calls it only on a touch release.
 */
package com.ellelix.flashlight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog {
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private OnColorSelectedListener listener;
    private int initialColor;
    /**
     * Static, so all instances share the last values passed in; updateSizes reads screenWidth,
     * which TimerActivity supplies in dp.
     */
    public static float screenWidth;
    public static float screenHeight;
    final String TAG = ColorPickerDialog.class.getSimpleName();

    /**
     * Draws around a center at (size, size): the ring is the stroked oval and the swatch a filled
     * circle of the given radius, and touch coordinates are shifted by the same offset.
     */
    private static class ColorPickerView extends View {

        private Paint centerPaint;
        private Paint huePaint;
        public RectF ovalRect;
        private int strokeWidth;
        private int radius;
        private int size;
        private int sizeY;
        private OnColorSelectedListener listener;
        /**
         * centerPressed is set when a gesture starts inside the swatch; centerActive tracks
         * whether the finger is still inside, which sets the highlight's alpha.
         */
        private boolean centerPressed;
        private boolean centerActive;
        private final int[] colors;

        ColorPickerView(Context c, OnColorSelectedListener listener, int initialColor) {
            super(c);
            this.listener = listener;
            // Seven stops with equal first and last values, so the sweep closes without a seam at
            // angle zero; interpolateColor walks the same array, so a touch picks the color drawn
            // under it.
            colors = new int[]{
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                    0xFFFFFF00, 0xFFFF0000
            };

            // Must run before the stroke width and oval radius are set, since both read the fields
            // it assigns.
            updateSizes();
            // Centered at the origin because onDraw moves the canvas origin to the view center
            // before drawing.
            SweepGradient s = new SweepGradient(0, 0, colors, null);

            huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            huePaint.setShader(s);
            huePaint.setStyle(Paint.Style.STROKE);
            huePaint.setStrokeWidth(strokeWidth);

            // Keeps the whole stroke inside the view with a 10-unit margin; for a width over 400,
            // size 300 and stroke 100 give r = 300 - 10 - 50 = 240, so the ring covers 190 to 290
            // from the center.
            float r = size - 10 - huePaint.getStrokeWidth() * 0.5f;

            ovalRect = new RectF(-r, -r, r, r);

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(initialColor);
            centerPaint.setStrokeWidth(5);
        }

        private int interpolate(int from, int to, float t) {
            return from + Math.round(t * (to - from));
        }

        /**
         * Spreads unit linearly over the stops and blends each channel between the two neighbors;
         * with seven stops, unit 0.25 gives p = 1.5, so i = 1 and the result lies halfway between
         * colors[1] and colors[2]. The clamps keep i + 1 in range at unit 1.
         */
        private int interpolateColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }

            float p = unit * (colors.length - 1);
            int i = (int) p;
            p -= i;

            // now p is just the fractional part [0...1) and i is the index
            int c0 = colors[i];
            int c1 = colors[i + 1];
            int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
            int r = interpolate(Color.red(c0), Color.red(c1), p);
            int g = interpolate(Color.green(c0), Color.green(c1), p);
            int b = interpolate(Color.blue(c0), Color.blue(c1), p);

            return Color.argb(a, r, g, b);
        }

        /**
         * Chooses the view, ring and swatch sizes from screenWidth in three bands: over 400, over
         * 320, and the rest.
         */
        public void updateSizes() {
            if (screenWidth > 400) {
                size = 300;
                sizeY = 300;
                radius = 120;
                strokeWidth = 100;
            } else if (screenWidth > 320) {
                size = 240;
                sizeY = 240;
                radius = 80;
                strokeWidth = 80;
            } else {
                size = 100;
                sizeY = 100;
                radius = 52;
                strokeWidth = 80;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.translate(size, size);
            canvas.drawOval(ovalRect, huePaint);
            canvas.drawCircle(0, 0, radius, centerPaint);

            // While a press that began in the swatch is held, an outline is drawn around it,
            // opaque while the finger stays inside and half-transparent once it slides out; the
            // style and color are then restored because setAlpha changed the paint.
            if (centerPressed) {
                int color = centerPaint.getColor();
                centerPaint.setStyle(Paint.Style.STROKE);

                if (centerActive) {
                    centerPaint.setAlpha(0xFF);
                } else {
                    centerPaint.setAlpha(0x80);
                }
                canvas.drawCircle(0, 0, radius + centerPaint.getStrokeWidth(),
                        centerPaint);

                centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(color);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints and always asks for twice size by twice sizeY.
            setMeasuredDimension(size * 2, sizeY * 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - size;
            float y = event.getY() - sizeY;
            // Only the swatch radius is tested, so any touch outside the swatch, on the ring or
            // not, is taken as a hue pick.
            boolean inCenter = Math.sqrt(x * x + y * y) <= radius;

            switch (event.getAction()) {
                // No break: a press outside the swatch falls through to the move case and picks a
                // hue at once.
                case MotionEvent.ACTION_DOWN:
                    centerPressed = inCenter;

                    if (inCenter) {
                        centerActive = true;
                        invalidate();
                    }
                case MotionEvent.ACTION_MOVE:
                    if (centerPressed) {
                        if (centerActive != inCenter) {
                            centerActive = inCenter;
                            invalidate();
                        }
                    } else {
                        // Straight up gives atan2 = -π/2, so unit = -0.25, which the wrap below
                        // turns into 0.75.
                        float angle = (float) Math.atan2(y, x);
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        float unit = angle / 6.283185f;
                        if (unit < 0) {
                            unit += 1;
                        }

                        centerPaint.setColor(interpolateColor(colors, unit));
                        invalidate();
                    }
                    break;

                // The color is reported only when the gesture both began and ended inside the
                // swatch.
                case MotionEvent.ACTION_UP:
                    if (centerPressed) {
                        if (inCenter) {
                            listener.onColorSelected(centerPaint.getColor());
                        }
                        centerPressed = false;
                        invalidate();
                    }
                    break;

                default:
                    break;
            }
            // Consumes every event so the later moves and the release keep arriving.
            return true;
        }
    }

    public ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor, float screenViewWidth, float screenViewHeight) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
        // Written before show(), since the view reads screenWidth when onCreate creates it.
        screenWidth = screenViewWidth;
        screenHeight = screenViewHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView for the title to be dropped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.colorPickerBk);


        // Forwards the picked color to the caller, then closes the dialog.
        OnColorSelectedListener l = new OnColorSelectedListener() {
            public void onColorSelected(int color) {
                listener.onColorSelected(color);
                dismiss();
            }
        };

        LinearLayout final_layout = new LinearLayout(getContext());

        final_layout.setPadding(25, 25, 25, 25);
        final_layout.setOrientation(LinearLayout.VERTICAL);

        //create txtview
        TextView textView = new TextView(getContext());
        textView.setText(R.string.colorpicker_title);
        textView.setPadding(0, 5, 0, 10);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextColor(getContext().getResources().getColor(R.color.textSettings));

        final_layout.addView(textView);
        //add picker
        final_layout.addView(new ColorPickerView(getContext(), l, initialColor));

        //set our layer
        this.setContentView(final_layout);
    }

}
