// Stand-in for the me.angrybyte circular slider library, which no registry serves (its R, with the
// CircularSlider attrs, is src/main/java/me/angrybyte/circularslider/R.java). A ring with a thumb
// that is dragged around it; the listener gets the thumb's position as a fraction of a turn from
// the start angle, counter-clockwise positive: (angle - start_angle) / 2π, with the angle in
// -π..π measured from the right-hand side (so between -1 and 0.5 for the default start at the top).
package me.angrybyte.circularslider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSlider extends View {

    public interface OnSliderMovedListener {
        void onSliderMoved(double position);
    }

    private double startAngle;
    private double angle;
    private int thumbSize;
    private int thumbColor;
    private Drawable thumbImage;
    private int borderThickness;
    private int borderColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX;
    private float thumbY;
    private boolean thumbSelected;
    private OnSliderMovedListener listener;

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Angles are in radians; both start at the top of the ring.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSlider);
        try {
            startAngle = a.getFloat(R.styleable.CircularSlider_start_angle, (float) Math.PI / 2);
            angle = a.getFloat(R.styleable.CircularSlider_angle, (float) Math.PI / 2);
            thumbSize = a.getDimensionPixelSize(R.styleable.CircularSlider_thumb_size, 50);
            thumbColor = a.getColor(R.styleable.CircularSlider_thumb_color, Color.GRAY);
            thumbImage = a.getDrawable(R.styleable.CircularSlider_thumb_image);
            borderThickness = a.getDimensionPixelSize(R.styleable.CircularSlider_border_thickness, 20);
            borderColor = a.getColor(R.styleable.CircularSlider_border_color, Color.RED);
        } finally {
            a.recycle();
        }
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The ring is inset by the thumb size so that the thumb stays inside the view.
        float radius = Math.min(centerX, centerY) - thumbSize;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderThickness);
        paint.setColor(borderColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        thumbX = (float) (centerX + radius * Math.cos(angle));
        thumbY = (float) (centerY - radius * Math.sin(angle));
        if (thumbImage != null) {
            thumbImage.setBounds((int) (thumbX - thumbSize / 2f), (int) (thumbY - thumbSize / 2f),
                    (int) (thumbX + thumbSize / 2f), (int) (thumbY + thumbSize / 2f));
            thumbImage.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(thumbColor);
            canvas.drawCircle(thumbX, thumbY, thumbSize / 2f, paint);
        }
    }

    /**
     * A drag has to start on the thumb; from then on every move turns the thumb to the touch's
     * angle around the centre and reports the new position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.abs(event.getX() - thumbX) < thumbSize && Math.abs(event.getY() - thumbY) < thumbSize) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    thumbSelected = true;
                    moveThumb(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (thumbSelected) moveThumb(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                thumbSelected = false;
                break;
        }
        return thumbSelected || super.onTouchEvent(event);
    }

    private void moveThumb(float x, float y) {
        angle = Math.atan2(getHeight() / 2f - y, x - getWidth() / 2f);
        invalidate();
        if (listener != null) listener.onSliderMoved((angle - startAngle) / (2 * Math.PI));
    }
}
