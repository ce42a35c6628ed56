/*
 * Draws a line chart for one period (day, week, month or year), with the area under the line
 * filled, as a custom View. The full constructor stores the points, the y bounds and the period
 * flags, then sizes the border from screen density and phone type. onDraw maps each point into the
 * area inside the border. It strokes the line, then closes the same path down to the baseline and
 * fills it. Last it draws y-axis price labels on the right and period-specific x-axis labels below
 * the baseline. setData swaps in new points and redraws using the stored y bounds.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyChartUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;

import com.cynovan.cnnmoney.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Chart extends View {
    private static final String TAG = "Chart";

    private float mScaleFactor = 1;
    private final static float SMOOTHNESS = .35f;
    private boolean isWeek;
    private boolean isDay;
    private boolean isMonth;
    private boolean isYear;
    /**
     * Sizes are in dp and become pixels when multiplied by the display density, so at density 2
     * CircleSize is 14 px.
     */
    private static final int CIRCLE_SIZE = 7;
    private static final int STROKE_SIZE = 1;
    private PointF[] mValues;
    private float scale;
    private float CircleSize;
    private float StrokeSize;
    private float Border;
    private Canvas _canvas;
    private Paint paint;
    private Path path;
    Bitmap bitmap;
    private static Typeface regular;
    public double mMaxY;
    public double mMinY;
    float width;
    float height;
    private String curr_price;

    final String MONDAY = "Mon";
    final String TUESDAY = "Tue";
    final String WEDNESDAY = "Wed";
    final String THURSDAY = "Thu";
    final String FRIDAY = "Fri";


    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scale = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
    }

    /**
     * Only this constructor sets up the border and font; a view inflated through the
     * other constructors has neither of these until this runs.
     */
    public Chart(Context context, boolean isDay, boolean isWeek, boolean isMonth, boolean isYear, PointF[] mPoints, double min, double max) {
        super(context);
        // Without this flag cleared, a plain View can skip calling onDraw.
        setWillNotDraw(false);
        this.isWeek = isWeek;
        this.isDay = isDay;
        this.isMonth = isMonth;
        this.isYear = isYear;
        mValues = mPoints;
        mMinY = min;
        mMaxY = max;

        scale = context.getResources().getDisplayMetrics().density;
        CircleSize = CIRCLE_SIZE * scale;
        StrokeSize = STROKE_SIZE * scale;
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        int type = mTelephonyManager.getPhoneType();
        // TelephonyManager.PHONE_TYPE_NONE is 0, so devices without a phone radio get a wider
        // border: at density 2 that is 98 px instead of 70 px.
        if(type == 0) {
            Border = CircleSize * 7;
        }
        else {
            Border = CircleSize * 5;
        }
        regular = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                "fonts/CNNSansDisplayW04-Regular.ttf");

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(StrokeSize);
        path = new Path();

        invalidate();
    }

    /**
     * Only the points change here; mMinY and mMaxY keep their earlier values, so the new points
     * are scaled against the old y bounds.
     */
    public void setData(PointF[] values) {
        mValues = values;
        this.invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        _canvas = canvas;
        super.onDraw(_canvas);
        _canvas.save();
        _canvas.scale(mScaleFactor, mScaleFactor);

        // With no points, nothing is drawn.
        if ((mValues == null) || (mValues.length == 0)) return;

        int size = mValues.length;

        // Two borders are taken off the height and three off the width; the extra border on the
        // right holds the y labels drawn at Border + width.
        height = (float) getMeasuredHeight() - 2 * Border;
        width = (float) getMeasuredWidth() - 3 * Border;

        int no_of_y_values = 5;

        final float minX = mValues[0].x;
        final float maxX = mValues[mValues.length-1].x;

        double xRange = maxX - minX;
        if (xRange <= 0f) xRange = maxX - minX;

        double yRange = mMaxY - mMinY;
        // Equal or inverted y bounds would give a zero or negative divisor, so a range of 2.0 is
        // used instead.
        if (yRange <= 0.0) yRange = 2.0; // default range

        path.reset();

        List<PointF> points = new ArrayList<PointF>(size);

        // populate points: convert to screen coordinates
        if (isWeek) {
            for (PointF point : mValues) {
                // x is spread over width divided by the point count: with 5 points at x 0..4 and
                // width 800, they land at Border + 0, 160, 320, 480, 640.
                float x = (float) (Border+(point.x - minX) * width  / mValues.length);
                // mMinY maps to the baseline at Border + height and mMaxY to Border + height/5,
                // which leaves the top fifth as headroom: with height 500, max is drawn 100 px
                // below the top border.
                double y = Border + height - (((point.y - mMinY) * ((height - height/no_of_y_values) / yRange))) ;
                points.add(new PointF( x, (float)y ));
            }
        }
        else if (isMonth)
        {for (PointF point : mValues) {
            float x = (float) (Border+(point.x - minX) * width  / mValues.length);
            double y = Border + height - (((point.y - mMinY) * ((height - height/no_of_y_values) / yRange))) ;
            points.add(new PointF( x, (float)y ));
        }

        }
        else if (isYear) {
            for (PointF point : mValues) {
                float x = (float) (Border+(point.x - minX) * width  / mValues.length);
                double y = Border + height - (((point.y - mMinY) * ((height - height/no_of_y_values) / yRange))) ;
                points.add(new PointF( x, (float)y ));
            }
        }


        else if (isDay) {
            for (PointF point : mValues) {
                // The day view divides by a fixed 140 rather than the point count, so an x span of
                // 140 fills the width however many points there are.
                float x = (float) (Border+(point.x - minX) * width  / 140);
                double y = Border + height - (((point.y - mMinY) * ((height - height/no_of_y_values) / yRange))) ;
                points.add(new PointF( x, (float)y ));
            }
        }

        // At least one period flag must be true, or points stays empty and get(0) throws; if
        // several are true, the first checked (week, month, year, day) wins.
        path.moveTo(points.get(0).x, points.get(0).y);

        PointF curr;
        for (int i = 1; i < size; i++) {

            curr = points.get(i);
            path.lineTo(curr.x, curr.y);
        }

        paint.setColor(getResources().getColor(R.color.moneystream_blue));
        paint.setStyle(Paint.Style.STROKE);

        _canvas.drawPath(path, paint);

        if(size > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.chart_fill_color));

            // The stroked line path is extended straight down to the baseline, across to the first
            // point's x, and closed, giving the filled area under the curve.
            path.lineTo(points.get(size - 1).x, height+Border);
            path.lineTo(points.get(0).x, height+Border);
            path.close();
            _canvas.drawPath(path, paint);
        }

        Paint paint_text;
        paint_text = new Paint();
        paint_text.setStyle(Paint.Style.FILL);
        paint_text.setColor(ContextCompat.getColor(getContext(), R.color.chart_dark_gray));
        paint_text.setAntiAlias(true);
        paint_text.setStrokeWidth(3.5f);
        paint_text.setTextSize(calculateFontSize());

        double ytop = mMaxY;
        int check = 1;
        // Each y-label step is 0.7 × height / 6, and the value drops by a sixth of the y range per
        // step: with height 500 the step is about 58.3 px, and the loop runs 9 times.
        float _x = (float) (height - (height/5+height/10))/6;
        double diff_point = (double)(mMaxY - mMinY)/6;

        // y-axis labels on every other step
        for (double temp = Border; temp < height + Border + 10; temp += _x) {
            // Rounds the label value to two decimal places.
            double p = (double) Math.round(ytop * 100) / 100;
            // check flips sign every step, so labels are drawn only on steps 0, 2, 4 and so on.
            if (check > 0) {
                _canvas.drawText(Double.toString(p), (float) (Border+width), (float) temp, paint_text);
            }
            check *= -1;
            paint.setStrokeWidth(0.5f);
            ytop = ytop - diff_point;
        }

        // The baseline is drawn with the text paint along the bottom of the plot area.
        _canvas.drawLine(Border, Border + height, Border + width, Border + height, paint_text);

        // x-axis labels sit half a border plus 5 px below the baseline.
        int y_variables = (int) (height + Border) + (int) (Border / 2) + 5;

        if(isWeek) {
            int no_of_days = 7;
            float t = width/no_of_days;
            final Calendar c = Calendar.getInstance();

            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each list below holds
            // the last seven weekdays, ending today or, on Friday and at the weekend, ending
            // Friday.
            int day = c.get(Calendar.DAY_OF_WEEK);
            ArrayList<String> weekArray;

            if(day == 1 || day == 6 || day == 7)
            {
                weekArray = new ArrayList<String>(Arrays.asList(THURSDAY, FRIDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY));

                for(int i=0; i<no_of_days; i++) {
                    _canvas.drawText(weekArray.get(i), Border + i * t, y_variables, paint_text);
                }
            }

            if(day == 2)
            {
                weekArray = new ArrayList<String>(Arrays.asList(FRIDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, MONDAY));

                for(int i=0; i<no_of_days; i++) {
                    _canvas.drawText(weekArray.get(i), Border + i * t, y_variables, paint_text);
                }
            }

            if(day == 3)
            {
                weekArray = new ArrayList<String>(Arrays.asList(MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, MONDAY, TUESDAY));

                for(int i=0; i<no_of_days; i++) {
                    _canvas.drawText(weekArray.get(i), Border + i * t, y_variables, paint_text);
                }
            }

            if(day == 4)
            {
                weekArray = new ArrayList<String>(Arrays.asList(TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, MONDAY, TUESDAY, WEDNESDAY));

                for(int i=0; i<no_of_days; i++) {
                    _canvas.drawText(weekArray.get(i), Border + i * t, y_variables, paint_text);
                }
            }

            if(day == 5)
            {
                weekArray = new ArrayList<String>(Arrays.asList(WEDNESDAY, THURSDAY, FRIDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY));

                for(int i=0; i<no_of_days; i++) {
                    _canvas.drawText(weekArray.get(i), Border + i * t, y_variables, paint_text);
                }
            }
        }

        else if(isMonth){
            // Starts 28 days back and steps 7 days for each of the 5 labels, so the last label is
            // today, with labels spaced width/5 apart.
            int no_of_y_dates_shown = 5;
            float t = width/no_of_y_dates_shown;
            final Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            for(int i =0; i<no_of_y_dates_shown; i++)
            {
                if(i == 0)
                {
                    calendar.add(Calendar.DAY_OF_MONTH, -28);
                    _canvas.drawText(sdf.format(calendar.getTime()), Border + i * t, y_variables, paint_text);
                }

                else{
                    calendar.add(Calendar.DATE, 7);
                    _canvas.drawText(sdf.format(calendar.getTime()), Border + i * t, y_variables, paint_text);
                }
            }
        }

        else if(isYear) {
            int no_of_months = 12;
            float t = width/no_of_months;
            ArrayList<String> months = new ArrayList<String>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun","Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
            final Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM");

            // The calendar starts 11 months back and moves one month per step, but only even steps
            // draw a label, so six labels appear, every other month, the last being last month.
            for(int i =0; i<no_of_months; i++)
            {
                if(i == 0)
                {
                    calendar.add(Calendar.MONTH, -11);
                    // "MM" gives the month as 01 to 12, and subtracting 1 turns it into an index
                    // into months.
                    _canvas.drawText(months.get(Integer.parseInt(sdf.format(calendar.getTime())) - 1), Border + i * t, y_variables, paint_text);
                }

                else if(i%2 == 0){
                    calendar.add(Calendar.MONTH, 1);
                    _canvas.drawText(months.get(Integer.parseInt(sdf.format(calendar.getTime())) -1 ), Border + i * t, y_variables, paint_text);
                }

                else{
                    calendar.add(Calendar.MONTH, 1);
                }
            }
        }

        else if(isDay) {
            int no_of_x_values = 4;
            // Each of the 4 labels is placed at (4i + 1) slots of width/15, so at slots 1, 5, 9
            // and 13.
            float t = width/15;

            ArrayList<String> times = new ArrayList<String>(Arrays.asList("10am", "12pm", "2pm", "4pm"));
            for(int i =0; i<no_of_x_values; i++)
            {

                _canvas.drawText(times.get(i), Border + (no_of_x_values*i+1) * t, y_variables, paint_text);

            }
        }

        _canvas.restore();
    }

    public String getCurr_price()
    {
        return curr_price;
    }

    /**
     * The chart_text_size integer resource is scaled by density, so a value of 12 at density 2
     * gives 24 px.
     */
    private float calculateFontSize() {
        float temp = (float)getContext().getResources().getInteger(R.integer.chart_text_size);

        return temp*scale;
    }
}
