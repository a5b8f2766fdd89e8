package com.ellelix.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {

    // the compass bitmap image to draw
    private Bitmap bitmap;

    // handles scaling, moving, rotating bitmap
    private Matrix matrix;

    // graphics rendering
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // direction the the compass points to
    private float bearing;

    // dimensions of this view where the compass will rotate
    private int viewWidth = 0;
    private int viewHeight = 0;

    // dimension of compass bitmap drawn
    int mInstrinsicWidth;
    int mInstrinsicHeight;


    public CompassView(Context context) {
        super(context);
        initBitmap();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    private void initBitmap() {
        int bitmapResId = R.drawable.compass_main;
        matrix = new Matrix();
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        // The (int) cast truncates, so a 601×601 image gives 300×300. If the resource cannot be
        // decoded, bitmap is null and this line throws.
        mInstrinsicWidth = (int) (bitmap.getWidth() * 0.5);
        mInstrinsicHeight = (int) (bitmap.getHeight() * 0.5);
        // scale the compass rose bitmap to half its size
        bitmap = Bitmap.createScaledBitmap(bitmap,
                mInstrinsicWidth,
                mInstrinsicHeight,
                true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // get center of compass bitmap
        int pivotX = bitmap.getWidth() / 2;
        int pivotY = bitmap.getHeight() / 2;

        // get center of view
        int x = viewWidth / 2;
        int y = viewHeight / 2;

        // invert bearing for rotate and truncate to integer
        int bearingRound = (int) (360f - bearing);

        // update transform matrix
        matrix.reset();
        matrix.setRotate(bearingRound, pivotX, pivotY);
        // The bitmap rotates about its own centre, then that centre is moved to the centre of the
        // view.
        matrix.postTranslate(x - pivotX, y - pivotY);

        canvas.drawBitmap(bitmap, matrix, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken whatever the mode, so the view fills all the space it is
        // offered.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Does not invalidate the view; the caller posts the redraw.
     */
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
