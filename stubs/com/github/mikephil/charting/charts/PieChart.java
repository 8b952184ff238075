// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served here), written from the app's
// callers: a View that keeps the settings they give and draws the slices in their data set's colours with Canvas
// arcs, from rotationAngle over maxAngle degrees (180 / 180 is the results screens' half donut), with the hole,
// the faint circle, the values, the entry labels and the centre text in plain form (no legend, no animation).
// A tap (ACTION_UP) on a slice calls onValueSelected(entry, highlight) with that slice's PieEntry; a tap beside
// the slices calls onNothingSelected(). getCenterCircleBox() and getRadius() give the geometry, for tests.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float[] mOffsets = new float[4]; // extra offsets left, top, right, bottom in dp
    private PieData mData;
    private OnChartValueSelectedListener mListener;
    private CharSequence mCenterText;
    private int mCenterTextColor = Color.BLACK, mHoleColor = Color.WHITE, mTransparentCircleColor = Color.WHITE;
    private int mEntryLabelColor = Color.WHITE, mTransparentCircleAlpha = 100, mHighlighted = -1;
    private float mCenterTextSize = 12f, mEntryLabelTextSize = 13f, mDragDecelerationFrictionCoef = 0.9f;
    private float mHoleRadius = 50f, mTransparentCircleRadius = 55f; // percent of the radius
    private float mMaxAngle = 360f, mRotationAngle = 270f;
    private boolean mDrawCenterText = true, mDrawHole = true, mDrawEntryLabels = true;
    private boolean mRotationEnabled = true, mHighlightPerTap = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted = -1;
        invalidate();
    }

    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }
    public void setCenterText(CharSequence text) { mCenterText = text; invalidate(); }
    public void setCenterTextSize(float size) { mCenterTextSize = size; }
    public void setCenterTextColor(int color) { mCenterTextColor = color; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setMaxAngle(float angle) { mMaxAngle = Math.max(90f, Math.min(360f, angle)); }
    public void setRotationAngle(float angle) { mRotationAngle = angle; }
    /**
     * The flag is only stored: this stub never turns the pie on a drag, unlike MPAndroidChart,
     * where enabled rotation lets a drag spin the chart; the friction coefficient below is
     * likewise stored and never used.
     */
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = coef; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTap = enabled; }
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }
    public void setEntryLabelColor(int color) { mEntryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { mEntryLabelTextSize = size; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsets[0] = left;
        mOffsets[1] = top;
        mOffsets[2] = right;
        mOffsets[3] = bottom;
    }

    /** Highlights the slice of highs[0] (its x is the slice index); null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        // Only highs[0] is kept, so at most one slice is highlighted, unlike MPAndroidChart, which
        // highlights every Highlight in the array.
        mHighlighted = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    private float dp() {
        return getResources().getDisplayMetrics().density;
    }

    /** The pie's centre in pixels: the middle of the view inside the extra offsets. */
    public PointF getCenterCircleBox() {
        return new PointF((mOffsets[0] * dp() + getWidth() - mOffsets[2] * dp()) / 2f,
                (mOffsets[1] * dp() + getHeight() - mOffsets[3] * dp()) / 2f);
    }

    /** The outer radius in pixels (room left for the selection shift and outside values); the hole is radius * holeRadius / 100. */
    public float getRadius() {
        float r = Math.min(getWidth() - (mOffsets[0] + mOffsets[2]) * dp(), getHeight() - (mOffsets[1] + mOffsets[3]) * dp()) / 2f;
        if (mData != null) {
            r -= mData.getDataSet().getSelectionShift() * dp();
            if (mData.isDrawValuesEnabled() && mData.getDataSet().getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
                r -= mData.getValueTextSize() * dp() * 2f;
            }
        }
        return Math.max(r, 0f);
    }

    /** Each slice's sweep in degrees: its share of the positive values times maxAngle; null without data. */
    private float[] sweeps() {
        int count = mData == null ? 0 : mData.getDataSet().getEntryCount();
        float total = 0f;
        float[] sweeps = new float[count];
        for (int i = 0; i < count; i++) {
            sweeps[i] = Math.max(0f, mData.getDataSet().getEntryForIndex(i).getValue());
            total += sweeps[i];
        }
        for (int i = 0; i < count; i++) {
            sweeps[i] = sweeps[i] / total * mMaxAngle;
        }
        return total > 0f ? sweeps : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] sweeps = sweeps();
        if (sweeps == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        PointF c = getCenterCircleBox();
        float r = getRadius();
        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < sweeps.length; i++) {
            float rr = i == mHighlighted ? r + set.getSelectionShift() * dp() : r;
            mOval.set(c.x - rr, c.y - rr, c.x + rr, c.y + rr);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, angle, sweeps[i], true, mPaint);
            angle += sweeps[i];
        }
        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(c.x, c.y, r * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(c.x, c.y, r * mHoleRadius / 100f, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        float ring = mDrawHole ? r * (1f + mHoleRadius / 100f) / 2f : r * 0.6f;
        angle = mRotationAngle;
        for (int i = 0; i < sweeps.length; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            double mid = Math.toRadians(angle + sweeps[i] / 2f);
            angle += sweeps[i];
            if (mData.isDrawValuesEnabled()) {
                float at = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE
                        ? r + mData.getValueTextSize() * dp() : ring;
                mPaint.setColor(mData.getValueTextColor());
                mPaint.setTextSize(mData.getValueTextSize() * dp());
                canvas.drawText(mData.formatValue(entry.getValue()), c.x + at * (float) Math.cos(mid),
                        c.y + at * (float) Math.sin(mid), mPaint);
            }
            if (mDrawEntryLabels && entry.getLabel() != null) {
                mPaint.setColor(mEntryLabelColor);
                mPaint.setTextSize(mEntryLabelTextSize * dp());
                canvas.drawText(entry.getLabel(), c.x + ring * (float) Math.cos(mid),
                        c.y + ring * (float) Math.sin(mid) + mEntryLabelTextSize * dp(), mPaint);
            }
        }
        if (mDrawCenterText && mCenterText != null) {
            mPaint.setColor(mCenterTextColor);
            mPaint.setTextSize(mCenterTextSize * dp());
            // The centre text is drawn as one line with its baseline on the centre, so it sits
            // above the middle and line breaks are not laid out, unlike MPAndroidChart, which lays
            // it out centred in the hole.
            canvas.drawText(mCenterText.toString(), c.x, c.y, mPaint);
        }
    }

    /** The index of the slice under (x, y), or -1 beside the slices (outside the pie, in the hole, past maxAngle). */
    private int sliceAt(float x, float y) {
        float[] sweeps = sweeps();
        PointF c = getCenterCircleBox();
        double dist = Math.hypot(x - c.x, y - c.y);
        float r = getRadius();
        if (sweeps == null || dist > r || (mDrawHole && dist < r * mHoleRadius / 100f)) {
            return -1;
        }
        double rel = ((Math.toDegrees(Math.atan2(y - c.y, x - c.x)) - mRotationAngle) % 360 + 720) % 360;
        float from = 0f;
        for (int i = 0; i < sweeps.length; i++) {
            if (rel >= from && rel < from + sweeps[i]) {
                return i;
            }
            from += sweeps[i];
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTap || mData == null) {
            return super.onTouchEvent(event);
        }
        // Any ACTION_UP counts as a tap here, even at the end of a drag, and tapping the
        // highlighted slice again selects it anew; MPAndroidChart reacts to single taps only and
        // clears the highlight, calling onNothingSelected(), when the same slice is tapped twice.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            mHighlighted = sliceAt(event.getX(), event.getY());
            if (mListener != null && mHighlighted >= 0) {
                PieEntry entry = mData.getDataSet().getEntryForIndex(mHighlighted);
                mListener.onValueSelected(entry, new Highlight(mHighlighted, entry.getY()));
            } else if (mListener != null) {
                mListener.onNothingSelected();
            }
            invalidate();
        }
        return true;
    }
}
