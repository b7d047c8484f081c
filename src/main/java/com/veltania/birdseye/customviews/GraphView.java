/*
 * Draws a year-long abundance chart. The width is split into one column per month label, and each
 * column holds four bars read in order from the abundance list. A vertical red line marks today,
 * and a red dot marks a chosen date. Callers supply the data and date through
 * setyearAbundanceAndDateTime or setYearAbundance, which store them and request a redraw; onDraw
 * then rebuilds every rectangle from the current size. Today's day, month and month length are
 * read once, in init, when the view is constructed.
 */
package com.veltania.birdseye.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.veltania.birdseye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GraphView extends View {

    private static final String TAG = "GraphView";

    private Paint outerRectPaint;
    private Paint monthsTxtPaint;
    private Paint barPaint;
    private Paint redLine;
    private Paint redDot;

    private int dateTimeMonth;
    private int dateTimeDay;

    private static final int barsPerRect = 4;
    private static final int maxBarYearAbundanceVal = 10;
    private static final int textTopMargin = 20;
    private int currentDayOfTheMonth = 0;
    private int currentMonthOfTheYear = 0;
    private int numberOfDaysInMonth = 30;
    private int dayToPxConversion = 1;
    private int rectangleX = 0;

    private String[] months;
    private List<Integer> ya;

    public GraphView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // In the layout editor, fixed month labels and 48 sample values (12 months times 4 bars)
        // are used instead of the string array.
        if (!isInEditMode()) {
            months = context.getResources().getStringArray(R.array.months);
        } else {
            months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

            int[] testYa = new int[] {4, 4, 4, 4, 4, 4, 3, 4, 3, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 2, 4, 5, 4, 5, 5, 5};
            ya = new ArrayList<>();
            for (int i = 0; i < testYa.length; i++) {
                ya.add(testYa[i]);
            }
        }

        init();
    }

    private void init() {

        outerRectPaint = new Paint();
        outerRectPaint.setAntiAlias(true);
        outerRectPaint.setStrokeWidth(2.0f);
        outerRectPaint.setStyle(Paint.Style.STROKE);
        outerRectPaint.setColor(Color.LTGRAY);

        monthsTxtPaint = new Paint();
        monthsTxtPaint.setAntiAlias(true);
        monthsTxtPaint.setColor(Color.BLACK);
        monthsTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);

        monthsTxtPaint.setTextSize(25f);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.GREEN);
        barPaint.setStyle(Paint.Style.FILL);

        redLine = new Paint();
        redLine.setAntiAlias(true);
        redLine.setColor(Color.RED);
        redLine.setStrokeWidth(3.0f);
        redLine.setStyle(Paint.Style.STROKE);


        // redDot is the same Paint object as redLine, so the FILL style set here is the style both
        // use when drawing.
        redDot = redLine;
        redDot.setStyle(Paint.Style.FILL);

        // Calendar.MONTH is zero-based, matching the month index i in drawMonthsAndBars. DATE is
        // the 1-based day of the month. numberOfDaysInMonth is the current month's length, and it
        // is also used to place the dot in any other month.
        currentDayOfTheMonth = Calendar.getInstance().get(Calendar.DATE);
        currentMonthOfTheYear = Calendar.getInstance().get(Calendar.MONTH);
        numberOfDaysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DATE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthsAndBars(canvas);
    }

    private void drawMonthsAndBars(Canvas canvas) {

        canvas.drawColor(Color.WHITE);
        Point point = new Point(0,0);
        // Integer division: a 1000 px wide view with 12 months gives 83 px columns and leaves 4 px
        // unused at the right edge.
        int rectWidth = getWidth()/months.length;

        int yaCounter = 0;

        for (int i = 0; i < months.length; i++) {

            Rect rect = new Rect(point.x, point.y, point.x + rectWidth, getHeight());
            canvas.drawRect(rect, outerRectPaint);

            float width = monthsTxtPaint.measureText(months[i]);
            canvas.drawText(months[i], rect.centerX() - (width/2), point.y + textTopMargin, monthsTxtPaint);

            point.x += rectWidth;

            // A value of 10 fills the space under the label. With a 400 px height, each unit is
            // (400 - 20) / 10 = 38 px tall.
            int oneBarHeight = (rect.height() - textTopMargin)/maxBarYearAbundanceVal;
            int barWidth = rect.width()/barsPerRect;
            Point graphPoint = new Point(0,0);

            // yaCounter advances by four per month across all months, so the list needs at least
            // months.length times 4 entries (48 for 12 months).
            if (ya != null && ya.size()>0) {
                for (int j = 0; j < barsPerRect; j++) {
                    int barTotalHeight = ya.get(yaCounter) * oneBarHeight;
                    graphPoint.y = rect.bottom - barTotalHeight;
                    Rect barRect = new Rect(rect.left + (barWidth * j), graphPoint.y, rect.left + ((j + 1) * barWidth), getHeight());
                    canvas.drawRect(barRect, barPaint);
                    yaCounter++;
                }
            }

            if (i == currentMonthOfTheYear) {
                    // With 83 px columns and a 30-day month, each day is 83 / 30 = 2 px, so day 15
                    // sits 30 px into the column. The clamp keeps the mark inside the column.
                    dayToPxConversion = rect.width()/numberOfDaysInMonth;
                    rectangleX = dayToPxConversion * currentDayOfTheMonth;
                    if (rectangleX > rect.width()) {
                        rectangleX = rect.width();
                    }
                    canvas.drawLine(rectangleX + rect.left, textTopMargin, rectangleX + rect.left, getHeight(), redLine);
            }

            if (i == dateTimeMonth) {
                dayToPxConversion = rect.width()/numberOfDaysInMonth;
                rectangleX = dayToPxConversion * dateTimeDay;
                if (rectangleX > rect.width()) {
                    rectangleX = rect.width();
                }
                // The dot has a radius of 5 and its centre sits 5 px above the bottom, so it
                // touches the bottom edge.
                canvas.drawCircle(rectangleX + rect.left, getHeight() - 5, 5, redDot);
            }
        }
    }

    /**
     * Date.getMonth is zero-based and getDate is the day of the month, matching the indices used
     * when drawing. A null date keeps the previous values, which start at 0.
     */
    public void setyearAbundanceAndDateTime(List<Integer> yearAbundance, Date dateTime) {

        if (dateTime != null) {
            dateTimeMonth = dateTime.getMonth();
            dateTimeDay = dateTime.getDate();
        }
        setYearAbundance(yearAbundance);
    }

    public void setYearAbundance(List<Integer> yearAbundance) {
        ya = yearAbundance;
        invalidate();
        requestLayout();
    }
}
