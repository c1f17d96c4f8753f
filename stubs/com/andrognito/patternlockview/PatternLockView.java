/*
 * Stand-in for com.andrognito:patternlockview's PatternLockView (that library is not served), with
 * only the members this app calls: a 3x3 grid drawn in onDraw that the user draws a pattern on by
 * touch. A dot joins when the finger enters it (a dot jumped over in a straight line joins
 * too); listeners hear onStarted, onProgress, onComplete on finger up and onCleared on
 * clearPattern. No input while input is disabled, no path drawn in stealth mode, a haptic tick per
 * dot with tactile feedback on. The wrong-state colour is kept for callers, as this app never sets
 * the wrong view mode.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternLockView extends View {
    /** One grid dot; id = row * 3 + column, so 0..8 from top left, row by row. */
    public static final class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Builds a new Dot on each call and checks no range, unlike the library, which hands out
         * shared instances and throws IllegalArgumentException for a row or column outside the
         * grid.
         */
        public static Dot of(int row, int column) {
            return new Dot(row, column);
        }

        public int getId() { return row * 3 + column; }
        public int getRow() { return row; }
        public int getColumn() { return column; }

        @Override public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }
        @Override public int hashCode() { return getId(); }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inputEnabled = true;
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private int normalStateColor = Color.WHITE;
    private int correctStateColor = Color.WHITE;
    private int wrongStateColor = Color.RED;
    private float fingerX = -1f;
    private float fingerY = -1f;
    private boolean inProgress = false;

    public PatternLockView(Context context) { this(context, null); }

    /**
     * Passes attrs only to View: none of the library's own XML attributes, such as the state
     * colours, are read here, so those colours keep the defaults above until a setter is called.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) { listeners.add(listener); }

    /** The dots drawn so far, in order. */
    public List<Dot> getPattern() { return Collections.unmodifiableList(new ArrayList<>(pattern)); }

    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onCleared();
    }

    public boolean isInputEnabled() { return inputEnabled; }
    public void setInputEnabled(boolean enabled) { inputEnabled = enabled; }
    public boolean isInStealthMode() { return inStealthMode; }
    public void setInStealthMode(boolean stealth) { inStealthMode = stealth; invalidate(); }
    public boolean isTactileFeedbackEnabled() { return tactileFeedbackEnabled; }
    public void setTactileFeedbackEnabled(boolean enabled) { tactileFeedbackEnabled = enabled; }

    public int getNormalStateColor() { return normalStateColor; }
    public void setNormalStateColor(int color) { normalStateColor = color; invalidate(); }
    public void setCorrectStateColor(int color) { correctStateColor = color; invalidate(); }
    public void setWrongStateColor(int color) { wrongStateColor = color; invalidate(); }

    /**
     * The grid is fixed at 3x3 in this stub, while the library lets the number of dots per side be
     * set.
     */
    private float cellWidth() { return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f; }
    private float cellHeight() { return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f; }
    private float centerX(int column) { return getPaddingLeft() + cellWidth() * (column + 0.5f); }
    private float centerY(int row) { return getPaddingTop() + cellHeight() * (row + 0.5f); }

    /** The dot whose touch circle (60% of the smaller cell side wide) holds the point, or null. */
    private Dot dotAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c), dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) return Dot.of(r, c);
            }
        }
        return null;
    }

    private void addDot(Dot dot) {
        if (!pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            int dr = dot.row - last.row, dc = dot.column - last.column;
            if (dr % 2 == 0 && dc % 2 == 0) {
                Dot middle = Dot.of(last.row + dr / 2, last.column + dc / 2);
                if (!pattern.contains(middle)) addDot(middle);
            }
        }
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        List<Dot> now = getPattern();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onProgress(now);
    }

    private void track(float x, float y) {
        fingerX = x;
        fingerY = y;
        Dot hit = dotAt(x, y);
        if (hit != null && !pattern.contains(hit)) {
            if (!inProgress) {
                inProgress = true;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onStarted();
            }
            addDot(hit);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                inProgress = false;
                track(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    track(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                track(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                fingerX = -1f;
                if (inProgress) {
                    inProgress = false;
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) l.onComplete(done);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                fingerX = -1f;
                clearPattern();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean used = !inStealthMode && pattern.contains(Dot.of(r, c));
                paint.setColor(used ? correctStateColor : normalStateColor);
                canvas.drawCircle(centerX(c), centerY(r), used ? dotRadius * 1.6f : dotRadius, paint);
            }
        }
        if (inStealthMode || pattern.isEmpty()) return;
        paint.setColor(correctStateColor);
        paint.setStrokeWidth(dotRadius);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        if (inProgress && fingerX >= 0) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
        }
    }
}
