/*
 * Collects cell indexes into one list while a finger is down, and hands a copy to the listener
 * when it lifts. onDraw reads the same list to join the cells in order and to mark them. All
 * positions are worked out from the view's current width and height, with each cell a third of
 * each, so the grid stretches with the view. Every touch event ends with invalidate, so the
 * drawing always follows the list.
 */
package com.belvarix.patternlocklibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 by 3 grid of dots. A drag lights each dot it reaches, once, in the order reached; when the
 * finger lifts, the cells drawn (row * 3 + column) go to the listener.
 */
public class LockPatternView extends View {

    public interface OnPatternListener {
        void onPatternDrawn(List<Integer> cells);
    }

    /**
     * Shared by onTouchEvent and onDraw. The contains check before each add keeps out duplicates.
     */
    private final List<Integer> cells = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(38, 50, 56));
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    private float centerX(int cell) {
        // With a width of 300, cell 5 is in column 2, so its center is (2 + 0.5) * 300 / 3 = 250.
        return (cell % 3 + 0.5f) * getWidth() / 3;
    }

    private float centerY(int cell) {
        return (cell / 3 + 0.5f) * getHeight() / 3;
    }

    private float dotRadius() {
        // A 360 by 480 view gives a radius of 360 / 18 = 20.
        return Math.min(getWidth(), getHeight()) / 18f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cells.clear();
                // Falls through: the dot under the finger counts too.
            case MotionEvent.ACTION_MOVE:
                // A dot is reached within a third of the cell's size of its center.
                int cell = (int) (event.getY() * 3 / getHeight()) * 3 + (int) (event.getX() * 3 / getWidth());
                // In a 300 by 300 view, a touch at (260, 140) maps to row 1, column 2, cell 5. The
                // radius is about 16.7, so the limit is about 33.3, and the distance to (250, 150)
                // is about 14.1, so the cell is added. A finger past the right edge gives column
                // 3, which lands on the next row's first cell; that cell's center is far away, so
                // the distance test rejects it.
                if (cell >= 0 && cell < 9 && !cells.contains(cell)
                        && Math.hypot(event.getX() - centerX(cell), event.getY() - centerY(cell)) < dotRadius() * 2) {
                    cells.add(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag that reached no dot is not reported.
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDrawn(new ArrayList<Integer>(cells));
                }
                // Clearing here removes the drawn path from the screen once the finger lifts.
                cells.clear();
                break;
        }
        invalidate();
        // Returning true for ACTION_DOWN keeps the later move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStrokeWidth(dotRadius() / 2);
        paint.setColor(Color.rgb(76, 175, 80));
        // Lines are drawn before the dots, so the dots cover the line ends.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                    centerX(cells.get(i)), centerY(cells.get(i)), paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            paint.setColor(cells.contains(cell) ? Color.rgb(76, 175, 80) : Color.WHITE);
            canvas.drawCircle(centerX(cell), centerY(cell), dotRadius(), paint);
        }
    }
}
