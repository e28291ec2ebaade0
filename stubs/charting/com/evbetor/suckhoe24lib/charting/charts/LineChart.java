// Chart stand-in (no registry serves the chart renderer): a View that draws its lines and limit lines with
// plain Canvas calls, scrolls by horizontal drags and selects the point nearest to a tap.
package com.evbetor.suckhoe24lib.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evbetor.suckhoe24lib.charting.components.Description;
import com.evbetor.suckhoe24lib.charting.components.Legend;
import com.evbetor.suckhoe24lib.charting.components.LimitLine;
import com.evbetor.suckhoe24lib.charting.components.XAxis;
import com.evbetor.suckhoe24lib.charting.components.YAxis;
import com.evbetor.suckhoe24lib.charting.data.Entry;
import com.evbetor.suckhoe24lib.charting.data.LineData;
import com.evbetor.suckhoe24lib.charting.data.LineDataSet;
import com.evbetor.suckhoe24lib.charting.highlight.Highlight;
import com.evbetor.suckhoe24lib.charting.listener.ChartTouchListener;
import com.evbetor.suckhoe24lib.charting.listener.OnChartGestureListener;
import com.evbetor.suckhoe24lib.charting.listener.OnChartValueSelectedListener;

/**
 * Keeps only a requested left edge (mLowX) and a visible range; span() and lowX() clamp both
 * against the data's highest x on every call, so drawing, dragging and tap mapping stay in step
 * after the data changes. A touch goes down, moves past the touch slop to become a drag that
 * shifts the window, and on release either selects a point (a tap) or ends the drag. Only the
 * start, translate, single-tap and end callbacks of the gesture listener are ever called.
 */
public class LineChart extends View {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mVisibleXRange = Float.MAX_VALUE;
    private float mLowX = 0f;
    private float mDownX, mLastX, mLastY;
    private boolean mDragging;
    private ChartTouchListener.ChartGesture mLastGesture = ChartTouchListener.ChartGesture.NONE;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    /** null until setData, and after clear(). */
    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void clearValues() {
        if (mData != null) mData.clearValues();
        invalidate();
    }

    /** Bounds are read from the data at each draw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Draws at once: the stand-in does not animate. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * This setter and the four after it drop their value, so this stub never zooms, coasts after a
     * drag, draws a grid background or highlights while dragging.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /** At most this many x units are shown at once; a drag scrolls through the rest. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRange = maxXRange;
        invalidate();
    }

    /** Puts x at the left edge of the view, as far as the data allows. */
    public void moveViewToX(float xValue) {
        mLowX = xValue;
        invalidate();
    }

    public float getLowestVisibleX() {
        return lowX();
    }

    public float getHighestVisibleX() {
        return lowX() + span();
    }

    private float xMax() {
        return mData == null ? 0f : Math.max(0f, mData.getXMax());
    }

    private float span() {
        return Math.max(1f, Math.min(mVisibleXRange, xMax()));
    }

    private float lowX() {
        return Math.max(0f, Math.min(mLowX, xMax() - span()));
    }

    private float left() {
        return 32 * mDensity;
    }

    private float right() {
        return getWidth() - 16 * mDensity;
    }

    private float top() {
        return 16 * mDensity;
    }

    private float bottom() {
        return getHeight() - 40 * mDensity;
    }

    private float px(float x) {
        return left() + (x - lowX()) / span() * (right() - left());
    }

    private float py(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return bottom() - (y - axis.getAxisMinimum()) / (range == 0 ? 1 : range) * (bottom() - top());
    }

    private YAxis axisOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getWidth() == 0) return;
        mPaint.setStyle(Paint.Style.STROKE);
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            for (LimitLine line : axis.getLimitLines()) {
                mPaint.setColor(line.getLineColor());
                mPaint.setStrokeWidth(mDensity);
                canvas.drawLine(left(), py(line.getLimit(), axis), right(), py(line.getLimit(), axis), mPaint);
            }
        }
        canvas.save();
        canvas.clipRect(left() - 8 * mDensity, 0, right() + 8 * mDensity, getHeight());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            YAxis axis = axisOf(set);
            Entry prev = null;
            for (Entry e : set.getValues()) {
                if (prev != null) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(set.getColor());
                    mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
                    canvas.drawLine(px(prev.getX()), py(prev.getY(), axis), px(e.getX()), py(e.getY(), axis), mPaint);
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px(e.getX()), py(e.getY(), axis), set.getCircleRadius() * mDensity, mPaint);
                prev = e;
            }
        }
        if (mXAxis.getValueFormatter() != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFF000000);
            float step = Math.max(1f, mXAxis.getGranularity());
            for (float x = (float) Math.ceil(lowX()); x <= getHighestVisibleX(); x += step) {
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x, mXAxis), px(x), bottom() + 16 * mDensity, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                if (mGestureListener != null) mGestureListener.onChartGestureStart(event, mLastGesture);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                }
                if (mDragging && mDragEnabled && mData != null) {
                    float dX = event.getX() - mLastX;
                    float dY = event.getY() - mLastY;
                    mLowX = lowX() - dX / (right() - left()) * span();
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                    if (mGestureListener != null) mGestureListener.onChartTranslate(event, dX, dY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mLastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (mGestureListener != null) mGestureListener.onChartSingleTapped(event);
                    select(event.getX(), event.getY());
                } else {
                    mLastGesture = ChartTouchListener.ChartGesture.DRAG;
                }
                if (mGestureListener != null) mGestureListener.onChartGestureEnd(event, mLastGesture);
                return true;
            default:
                return true;
        }
    }

    /** Tells the listener of the entry nearest to the tap's x (then nearest to its y), if any. */
    private void select(float touchX, float touchY) {
        if (mSelectionListener == null) return;
        float x = lowX() + (touchX - left()) / (right() - left()) * span();
        Entry best = null;
        float bestDx = 0, bestDy = 0;
        for (int i = 0; mData != null && i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            for (Entry e : set.getValues()) {
                float dx = Math.abs(e.getX() - x);
                float dy = Math.abs(py(e.getY(), axisOf(set)) - touchY);
                if (best == null || dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            mSelectionListener.onNothingSelected();
        } else {
            // The Highlight passed here carries no data in this stub.
            mSelectionListener.onValueSelected(best, new Highlight());
        }
    }
}
