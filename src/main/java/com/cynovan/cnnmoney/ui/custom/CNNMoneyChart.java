/*
 * Draws a price chart as a custom View: the data points become a blue line with a filled area
 * below it, with optional value labels on the right and time labels along the bottom. Data comes
 * either from setters or from a ChartJSON symbol, whose first series and segment supply the
 * points, the Y range, the dates and the segment start. Construction reads sizes from resources.
 * The JSON constructor also works out per-point horizontal gaps and a start offset. onDraw then
 * recomputes the plot area from the current view size and draws the line, the right labels and the
 * bottom labels in that order, all with one shared Paint whose colour and style each step changes.
 * The frame type chooses the X spacing (gap-based for DAILY, even for the others) and which set of
 * bottom labels is built.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.data.json.markets.ChartJSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CNNMoneyChart extends View {

    public static final String TAG = CNNMoneyChart.class.getSimpleName();

    private Paint paint;
    private Path path;
    /**
     * Inset in pixels from an integer resource, used without density scaling around the plot and
     * labels.
     */
    private float padding;
    private float scaleFactor;
    /**
     * Raw text size from resources; getFontSize multiplies it by the display density before it
     * reaches the paint.
     */
    private float fontSize;
    private FrameTimeType frameTimeType;
    /**
     * Data points in drawing order; the JSON constructor replaces a null array with an empty one.
     */
    private double[] mValues;
    /**
     * Value range mapped to the plot's bottom and top edges; values outside it are drawn outside
     * the plot area.
     */
    private double mMinY;
    private double mMaxY;
    /**
     * Number of value labels on the right, and the number of equal bands the plot height is split
     * into for them.
     */
    private int intervals;
    /**
     * Plot area size in pixels, recomputed at the start of each onDraw before anything reads it.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Scratch holder reused for every dimen read, so each read overwrites the one before.
     */
    private TypedValue outValue;
    /**
     * Per-point X advance in interval slots for DAILY charts, filled from the dates; null means
     * every point advances one slot.
     */
    private List<Integer> mDatesInterval;
    /**
     * Segment start parsed from the JSON, or the current time when that parse fails; the base for
     * the hour labels and the start offset.
     */
    private Calendar utcDateTime;
    /**
     * Slots between the top of the hour and the segment start; shifts a DAILY line to the right by
     * that many slots.
     */
    private int firstPointDaily;
    private boolean displayAxesValues =  true;

    public CNNMoneyChart(Context context) {
        super(context);
        initialise(FrameTimeType.DAILY);
    }

    public CNNMoneyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(FrameTimeType.DAILY);
    }

    public CNNMoneyChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(FrameTimeType.DAILY);
    }

    public CNNMoneyChart(Context context, AttributeSet attrs, int defStyleAttr, FrameTimeType frameTimeType) {
        super(context, attrs, defStyleAttr);
        initialise(frameTimeType);
    }

    public CNNMoneyChart(Context context, FrameTimeType frameTimeType, ChartJSON.ChartSymbolDataJSON chartSymbolDataJSON) {
        super(context);
        // Only the first series and the first segment are read, so both arrays must hold at least
        // one entry.
        ChartJSON.ChartSymbolSeriesData chartSymbolSeriesData = chartSymbolDataJSON.getSeries()[0];
        ChartJSON.ChartSegment chartSegment = chartSymbolDataJSON.getSegments()[0];
        initialise(frameTimeType, chartSymbolSeriesData.getValues(), chartSymbolSeriesData.getMin(), chartSymbolSeriesData.getMax());
        // Runs for every frame type, but getDailyXAxe uses the stored gaps only when the type is
        // DAILY.
        calculateDailyValues(chartSymbolDataJSON.getDates(), chartSegment.getUtcDateTime());
    }

    public CNNMoneyChart(Context context, FrameTimeType frameTimeType, ChartJSON.ChartSymbolDataJSON chartSymbolDataJSON, boolean displayAxesValues) {
        this(context, frameTimeType, chartSymbolDataJSON);
        setDisplayAxesValues(displayAxesValues);
    }

    private void initialise(FrameTimeType frameTimeType, double[] mPoints, double minY, double maxY) {
        // A null value array becomes empty, so drawChart strokes an empty path and skips the fill.
        setmValues(mPoints != null ? mPoints : new double[0]);
        setmMinY(minY);
        setmMaxY(maxY);
        initialise(frameTimeType);
    }

    private void initialise(FrameTimeType frameTimeType) {
        setOutValue(new TypedValue());
        // The stroke width is a float dimen read as a raw value, not converted to pixels; it is
        // copied into the paint below, before getRightPercentage reuses the holder.
        getResources().getValue(R.dimen.chart_stroke_width, getOutValue(), true);
        setScaleFactor(getResources().getDisplayMetrics().density);
        // Padding and text size are plain integers; only the text size is later scaled by density.
        setPadding(getContext().getResources().getInteger(R.integer.chart_padding));
        setFontSize(getContext().getResources().getInteger(R.integer.chart_text_size));
        setIntervals(getContext().getResources().getInteger(R.integer.chart_interval_axe_y));
        setPaint(new Paint());
        setPath(new Path());
        setFrameTimeType(frameTimeType);
        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setAntiAlias(true);
        getPaint().setStrokeWidth(getOutValue().getFloat());
        getPaint().setTextSize(getFontSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Plot width is the padded width times the right-label split, less 2%, which leaves a gap
        // before the value column; e.g. width 1000, padding 10 and split 0.85 give 980 × 0.83 =
        // 813.
        setChartWidth((int) ((getWidth() - (getPadding() * 2)) * (getRightPercentage() - 0.02)));
        // Keeps 90% of the padded height for the plot; the band below it holds the time labels.
        setChartHeight((int) ((getHeight() - (getPadding() * 2)) * 0.9f));
        drawChart(canvas, getFrameTimeType());
        // drawRight runs before drawBottom, so the bottom axis line is drawn in the dark gray that
        // drawRight leaves on the shared paint.
        if(displayAxesValues) {
            drawRight(canvas, getmMinY(), getmMaxY());
            drawBottom(canvas, getTimeFrame(getFrameTimeType()));
        }
    }

    private void drawChart(Canvas canvas, FrameTimeType frameTime) {
        getPath().reset();
        // Horizontal slots across the plot: the larger of the point count and getDivider, and at
        // least 1. For DAILY this is a full day's slots, so a partly filled day covers only part
        // of the width.
        int divider = Math.max(1, getmValues().length > getDivider() ? getmValues().length : getDivider());
        // Pixels per slot, cut to one decimal; e.g. 813 pixels over 288 slots gives 2.8.
        BigDecimal multX = new BigDecimal(getChartWidth()).divide(new BigDecimal((divider)), 1, RoundingMode.DOWN);
        // A flat series (max equal to min) divides by 1 instead of 0, which puts every point on
        // the bottom edge.
        double diffValues = (getmMaxY() - getmMinY()) == 0 ? 1 : (getmMaxY() - getmMinY());
        float height = getChartHeight();
        float left = getPadding();
        if (frameTime.equals(FrameTimeType.DAILY)) {
            // A DAILY line starts firstPointDaily slots in, at the place where the segment start
            // falls within its first hour.
            left = left + (multX.floatValue() * getFirstPointDaily());
        }
        BigDecimal x = new BigDecimal(left);
        for (int i = 0; i < getmValues().length; i++) {
            try {
                // Y is the value's share of the range scaled to the plot height and cut to one
                // decimal; e.g. value 105 in the range 100..110 with height 500 gives 250.
                BigDecimal yTmp = new BigDecimal((getmValues()[i] - getmMinY()) * height);
                BigDecimal y = (yTmp.divide(new BigDecimal(diffValues), 1, RoundingMode.DOWN));
                if (i == 0) {
                    // Canvas Y grows downward, so subtracting from the height puts higher values
                    // nearer the top; the first point only moves the pen.
                    getPath().moveTo(x.floatValue(), height - y.floatValue());
                }
                getPath().lineTo(x.floatValue(), height - y.floatValue());
                // After each point X advances by the slot width times that point's gap entry (the
                // advance after point i uses entry i), and X keeps two decimals.
                BigDecimal xAxe = multX.multiply(new BigDecimal(getDailyXAxe(i)));
                x = x.add(xAxe).setScale(2, RoundingMode.DOWN);
            } catch (ArithmeticException ae) {
                ae.printStackTrace();
            }
        }
        getPaint().setColor(ContextCompat.getColor(getContext(), R.color.moneystream_blue));
        // The line is stroked first; the same path is then extended into a closed fill area.
        getPaint().setStyle(Paint.Style.STROKE);
        canvas.drawPath(getPath(), getPaint());
        if (getmValues().length > 0) {
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setColor(ContextCompat.getColor(getContext(), R.color.chart_fill_color));
            // After the loop X sits one advance past the last point, and this steps back by one
            // slot width. The path then drops to the bottom, runs back to the start and closes.
            getPath().lineTo(x.floatValue() - multX.floatValue(), height);
            getPath().lineTo(left, height);
            getPath().close();
            canvas.drawPath(getPath(), getPaint());
        }
    }

    /**
     * Draw bottom values per frame time type
     */
    private void drawBottom(Canvas canvas, List<String> lstTimeFrame) {
        int mX = (int) (getPadding());
        int mY = getChartHeight();
        // Each label gets an equal share of the plot width, in cells running from the left padding
        // along the band under the plot; an empty list would divide by zero.
        int widthRec = getChartWidth() / lstTimeFrame.size();
        int heightRec = getHeight() - mY;
        canvas.drawLine(mX, mY, getChartWidth(), mY, getPaint());
        for (String time : lstTimeFrame) {
            Rect rect = new Rect(mX, mY, mX + widthRec, mY + heightRec);
            // A transparent cell leaves no mark; only the text drawn after it shows.
            getPaint().setColor(Color.TRANSPARENT);
            canvas.drawRect(rect, getPaint());
            RectF bounds = new RectF(rect);
            // Centres the text in its cell: right and bottom are reused to hold the text's width
            // and height, and the baseline is the centred top minus the negative ascent.
            bounds.right = getPaint().measureText(time, 0, time.length());
            bounds.bottom = getPaint().descent() - getPaint().ascent();
            bounds.left += (rect.width() - bounds.right) / 2.0f;
            bounds.top += (rect.height() - bounds.bottom) / 2.0f;
            getPaint().setColor(ContextCompat.getColor(getContext(), R.color.chart_dark_gray));
            canvas.drawText(time, bounds.left, bounds.top - getPaint().ascent(), getPaint());
            mX += widthRec;
        }

        /* Time Zone beginning */
        String timeZone = "TZ:" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        // A copy of the paint, so shrinking the zone label does not change the text size of the
        // shared paint.
        Paint timePaint = new Paint(getPaint());
        // The zone label takes whatever width is left to the right of the last time cell, up to
        // the view's edge.
        float timeWidth = getWidth() - mX;
        Rect rect = new Rect(mX, mY, getWidth(), mY + heightRec);
        timePaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(rect, timePaint);
        float calWidth = timePaint.measureText(timeZone, 0, timeZone.length());
        // Shrinks the label one unit at a time until it fits in the space left after the time
        // labels, or down to size 1: with no space left (a year's labels on a narrow screen) it
        // would otherwise loop for ever.
        while (calWidth > timeWidth && timePaint.getTextSize() > 1) {
            timePaint.setTextSize(timePaint.getTextSize() - 1);
            calWidth = timePaint.measureText(timeZone, 0, timeZone.length());
        }
        RectF bounds = new RectF(rect);
        bounds.right = timePaint.measureText(timeZone, 0, timeZone.length());
        bounds.bottom = timePaint.descent() - timePaint.ascent();
        bounds.left += (rect.width() - bounds.right) / 2.0f;
        bounds.top += (rect.height() - bounds.bottom) / 2.0f;
        timePaint.setColor(ContextCompat.getColor(getContext(), R.color.chart_dark_gray));
        canvas.drawText(timeZone, bounds.left, bounds.top - timePaint.ascent(), timePaint);
        /* Time Zone end */
    }

    /**
     * Draw right axis values, from max down towards min
     */
    private void drawRight(Canvas canvas, double min, double max) {
        // Two decimals with no forced integer digit, so 0.5 prints as .50.
        DecimalFormat dec = new DecimalFormat("#.00");
        // The value column starts at the right-label split of the padded width, 2% past the plot's
        // edge, and runs to the view's edge.
        int mX = (int) ((getWidth() - (2 * getPadding())) * getRightPercentage());
        int mY = (int) getPadding();
        int widthRec = getWidth() - mX;
        // The plot height is cut into equal bands with one label each, and each label steps down
        // by an equal share of the range. E.g. max 110, min 100 and 5 intervals print 110, 108,
        // 106, 104 and 102, so min itself never appears.
        int heightRec = getChartHeight() / getIntervals();
        double diffValue = (max - min) / getIntervals();
        for (int i = 0; i < getIntervals(); i++) {
            String value = dec.format(max);
            Rect rect = new Rect(mX, mY, mX + widthRec, mY + heightRec);
            getPaint().setColor(Color.TRANSPARENT);
            canvas.drawRect(rect, getPaint());
            RectF bounds = new RectF(rect);
            // Text is centred vertically in its band but left-aligned at the start of the column.
            bounds.bottom = getPaint().descent() - getPaint().ascent();
            bounds.top += (rect.height() - bounds.bottom) / 2.0f;
            getPaint().setColor(ContextCompat.getColor(getContext(), R.color.chart_dark_gray));
            canvas.drawText(value, bounds.left, bounds.top - getPaint().ascent(), getPaint());
            max = max - diffValue;
            mY += heightRec;
        }
    }

    private List<String> getTimeFrame(FrameTimeType frameTime) {
        List<String> lstTimeFrame = new ArrayList<String>();
        // drawBottom spreads the labels evenly, so an empty string holds a cell without showing
        // text.
        switch (frameTime) {
            case DAILY:
                getTimeFrameDaily(lstTimeFrame);
                break;
            case WEEKLY:
                getTimeFrameWeekly(lstTimeFrame);
                break;
            case MONTHLY:
                // Calendar.DAY_OF_WEEK is 7 and Calendar.MONTH is 2, and each is passed both as
                // the field and as the step. MONTHLY starts 28 days back and steps 7 days for 5
                // labels (−28, −21, −14, −7, 0 days). YEARLY starts 11 months back and steps 2
                // months for 6 labels (−11, −9, −7, −5, −3, −1).
                calculateTimeFrame(lstTimeFrame, "MM/dd", Calendar.DAY_OF_WEEK, -28, Calendar.DAY_OF_WEEK, 5);
                break;
            case YEARLY:
                calculateTimeFrame(lstTimeFrame, "MMM", Calendar.MONTH, -11, Calendar.MONTH, 6);
                break;
        }
        return lstTimeFrame;
    }

    private void getTimeFrameDaily(List<String> lstTimeFrame) {
        int totalHours = getContext().getResources().getInteger(R.integer.chart_daily_total_hours_per_day);
        int interval = getContext().getResources().getInteger(R.integer.chart_daily_interval_hours);
        Calendar calNow = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("ha");
        // Starts from the segment start plus the device zone's offset at that instant, cut to the
        // whole hour.
        calNow.setTime(getUtcDateTime().getTime());
        calNow.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(calNow.getTimeInMillis()));
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        int totalPending = 0;
        // When there are more points than a day's slots, the extra points become extra hours,
        // rounded up; e.g. with 12 points an hour, 30 extra points add 3 hours.
        if (getmValues().length > getDivider()) {
            BigDecimal pendingHours = (new BigDecimal((getmValues().length - getDivider())).divide(new BigDecimal(60 / getContext().getResources().getInteger(R.integer.chart_daily_interval)), 0, RoundingMode.UP));
            totalPending = pendingHours.intValue();
        }
        totalHours = totalHours + totalPending;
        // Past 10 hours the label step grows by one hour.
        if (totalHours > 10) {
            interval = interval + 1;
        }
        // Yields totalHours + 1 hourly cells, and only cells where i % interval is 1 get text;
        // e.g. with interval 3 the labels fall on cells 1, 4 and 7, and the rest stay blank.
        for (int i = 0; i <= totalHours; i++) {
            if (i % interval == 1) {
                lstTimeFrame.add(sdf.format(calNow.getTime()));
            } else {
                lstTimeFrame.add("");
            }
            calNow.add(Calendar.HOUR, 1);
        }
    }

    private void getTimeFrameWeekly(List<String> lstTimeFrame) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        Calendar calNow = Calendar.getInstance();
        // Steps back to an earlier day: Monday goes back 3 days to Friday, Sunday (3 days) and
        // Saturday (2 days) both go back to Thursday, and any other day goes back one day.
        switch (calNow.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
            case Calendar.MONDAY:
                calNow.add(Calendar.DAY_OF_MONTH, -3);
                break;
            case Calendar.SATURDAY:
                calNow.add(Calendar.DAY_OF_MONTH, -2);
                break;
            default:
                calNow.add(Calendar.DAY_OF_MONTH, -1);
                break;
        }
        // Adds weekday names, skipping Saturday and Sunday, until the list holds the resource
        // count; e.g. on a Wednesday with a count of 5 it reads Tue, Wed, Thu, Fri, Mon.
        while (lstTimeFrame.size() != getContext().getResources().getInteger(R.integer.chart_total_days_per_week)) {
            switch (calNow.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SATURDAY:
                case Calendar.SUNDAY:
                    break;
                default:
                    lstTimeFrame.add(sdf.format(calNow.getTime()));
            }
            calNow.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Labels start minDate units of typeTimeFrame before now and step addDate units each time,
     * with iteration labels in all.
     */
    private void calculateTimeFrame(List<String> lstTimeFrame, String formatDate, int typeTimeFrame, int minDate, int addDate, int iteration) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
        Calendar calNow = Calendar.getInstance();
        calNow.add(typeTimeFrame, minDate);
        for (int i = 0; i < iteration; i++) {
            lstTimeFrame.add(sdf.format(calNow.getTime()));
            calNow.add(typeTimeFrame, addDate);
        }
    }

    private float getRightPercentage() {
        float percent = 0;
        // Base share of the padded width for the plot, plus an extra share once the view is wider
        // than a resource limit in pixels; both values pass through the shared holder.
        getResources().getValue(R.dimen.chart_base_width, getOutValue(), true);
        percent = getOutValue().getFloat();
        if (getWidth() > getContext().getResources().getInteger(R.integer.chart_limit_width_to_add_extra_width)) {
            getResources().getValue(R.dimen.chart_extra_width, getOutValue(), true);
            percent += getOutValue().getFloat();
        }
        return percent;
    }

    public float getPadding() {
        return padding;
    }

    private int getDivider() {
        // Slot count for the X axis. For DAILY it is the hours per day times the points per hour
        // (60 over the interval in minutes), e.g. 24 × 12 = 288. For any other type it is the
        // point count, so each point gets one slot.
        int divider = 0;
        switch (getFrameTimeType()) {
            case DAILY:
                divider = getContext().getResources().getInteger(R.integer.chart_daily_total_hours_per_day) * (60 / getContext().getResources().getInteger(R.integer.chart_daily_interval));
                break;
            default:
                divider = getmValues().length;
                break;
        }
        return divider;
    }

    private void calculateDailyXAxes(String[] dates, SimpleDateFormat sdf) throws Exception {
        setmDatesInterval(new ArrayList<Integer>());
        Calendar calNowOld = Calendar.getInstance();
        Calendar calNowNew = Calendar.getInstance();
        calNowOld.setTime(getUtcDateTime().getTime());
        for (int i = 0; i < dates.length; i++) {
            // Dates use the same pattern as the segment start; a failed parse throws out to
            // calculateDailyValues.
            calNowNew.setTime(sdf.parse(dates[i]));
            // Each entry is the gap to the previous point, measured in interval slots, rounded
            // up. The first gap is measured from the segment start.
            BigDecimal minutos = (new BigDecimal(calNowNew.getTimeInMillis() - calNowOld.getTimeInMillis()).divide((new BigDecimal(60000 * getContext().getResources().getInteger(R.integer.chart_daily_interval))), 1, RoundingMode.CEILING));
            getmDatesInterval().add(minutos.intValue());
            calNowOld.setTime(calNowNew.getTime());
        }
    }

    /**
     * Uses mDatesInterval for DAILY when calculateDailyValues has filled it. Otherwise each point
     * moves one step.
     */
    private int getDailyXAxe(int positon) {
        // Entries are looked up by point index, so when the list is set there must be at least as
        // many dates as values.
        return FrameTimeType.DAILY == getFrameTimeType() && getmDatesInterval() != null ? getmDatesInterval().get(positon) : 1;
    }

    private void calculateDailyValues(String[] dates, String utcDateTime) {
        // SimpleDateFormat parses in the device's default zone unless it is given another one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(sdf.parse(utcDateTime));
            setUtcDateTime(calNow);
            // The segment start must be stored first, because the gaps and the start offset are
            // both measured from it.
            calculateDailyXAxes(dates, sdf);
            calculateStartHour();
        } catch (Exception e) {
            e.printStackTrace();
            setmDatesInterval(null);
            if (getUtcDateTime() == null) {
                setUtcDateTime(Calendar.getInstance());
            }
        }
    }

    private void calculateStartHour() {
        Calendar calNowFirst = Calendar.getInstance();
        calNowFirst.setTime(getUtcDateTime().getTime());
        calNowFirst.set(Calendar.MINUTE, 0);
        calNowFirst.set(Calendar.SECOND, 0);
        // Measures how far the segment start lies past the top of its hour, in slots, rounded up
        // to one decimal and then cut by intValue; e.g. 9:37 with a 5-minute interval gives 7.4
        // and stores 7.
        BigDecimal pendingStart = (new BigDecimal(getUtcDateTime().getTimeInMillis()
                - calNowFirst.getTimeInMillis()).divide((new BigDecimal(60000 * getContext().getResources().getInteger(R.integer.chart_daily_interval))), 1, RoundingMode.UP));
        setFirstPointDaily(pendingStart.intValue());
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getFontSize() {
        // Density is applied on every read, so the setter takes the unscaled size.
        return fontSize * getScaleFactor();
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public FrameTimeType getFrameTimeType() {
        return frameTimeType;
    }

    public void setFrameTimeType(FrameTimeType frameTimeType) {
        this.frameTimeType = frameTimeType;
    }

    public double[] getmValues() {
        return mValues;
    }

    public void setmValues(double[] mValues) {
        this.mValues = mValues;
    }

    public double getmMinY() {
        return mMinY;
    }

    public void setmMinY(double mMinY) {
        this.mMinY = mMinY;
    }

    public double getmMaxY() {
        return mMaxY;
    }

    public void setmMaxY(double mMaxY) {
        this.mMaxY = mMaxY;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public int getIntervals() {
        return intervals;
    }

    public void setIntervals(int intervals) {
        this.intervals = intervals;
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public void setChartWidth(int chartWidth) {
        this.chartWidth = chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    public TypedValue getOutValue() {
        return outValue;
    }

    public void setOutValue(TypedValue outValue) {
        this.outValue = outValue;
    }

    public List<Integer> getmDatesInterval() {
        return mDatesInterval;
    }

    public void setmDatesInterval(List<Integer> mDatesInterval) {
        this.mDatesInterval = mDatesInterval;
    }

    public Calendar getUtcDateTime() {
        return utcDateTime;
    }

    public void setUtcDateTime(Calendar utcDateTime) {
        this.utcDateTime = utcDateTime;
    }

    public int getFirstPointDaily() {
        return firstPointDaily;
    }

    public void setFirstPointDaily(int firstPointDaily) {
        this.firstPointDaily = firstPointDaily;
    }

    public boolean isDisplayAxesValues() {
        return displayAxesValues;
    }

    public void setDisplayAxesValues(boolean displayAxesValues) {
        this.displayAxesValues = displayAxesValues;
    }

    public enum FrameTimeType {

        /**
         * These strings are what getFrameTimeType compares against.
         */
        DAILY("day"),
        WEEKLY("week"),
        MONTHLY("month"),
        YEARLY("year");

        private String value;

        FrameTimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Looks up the type by its value, falling back to DAILY.
         */
        public static FrameTimeType getFrameTimeType(String value) {
            if (value != null) {
                for (FrameTimeType frameTimeType : values()) {
                    if (frameTimeType.getValue().equals(value)) {
                        return frameTimeType;
                    }
                }
            }
            return FrameTimeType.DAILY;
        }
    }
}
