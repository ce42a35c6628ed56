/*
 * Builds a two-column table of quote statistics inside a TableLayout, sized from the device's
 * display dimensions. addContent walks ten fixed field keys in pairs, one pair per row, and adds a
 * label, a rounded value and a thin divider for each side. Each pair is collected in mCurrentRow,
 * and finishRow commits that row to the table and starts a fresh one. Large right-column values
 * are abbreviated to millions or billions.
 */
package com.cynovan.cnnmoney.utils.MStreamMarketUtil;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MarketTable extends TableLayout {
    private Context context;
    private final static String TAG = MarketTable.class.getSimpleName();
    private TableRow mCurrentRow;
    private String ticker;
    private String url;
    private float Border;
    private int line_width;


    /**
     * Border feeds the column width calculation in addContent. The XML constructor leaves ticker
     * and url null and Border at 0.
     */
    public MarketTable(Context context, String ticker, int Border) {
        super(context);

        this.ticker = ticker;
        this.url = "https://markets.money.cynovan.com/Marketsdata/API/Quote/Quote/json?symbol=" + this.ticker;
        this.Border = Border;

        init();
    }

    public MarketTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

        // mCurrentRow collects the cells of the pair being built; finishRow adds it to the table
        // and replaces it.
        mCurrentRow = new TableRow(getContext());
        mCurrentRow.setOrientation(LinearLayout.VERTICAL);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        int height = p.y;
        int width = p.x;

        // Each row is display-width wide and half the display height tall. The first row's top
        // margin is height/60: on a 1920px-tall display that gives 32px top and 48px bottom, while
        // later rows from finishRow get a top margin of 0.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(width, height / 2);
        params.setMargins(-1, height / 60, -1, height / 40);//left, top, right, bottom

        mCurrentRow.setLayoutParams(params);

    }

    /**
     * Expects keys from vals with numeric strings as values. A value that is null, empty or "null"
     * leaves only the label on the left, and drops the whole right cell on the right.
     */
    public void addContent(HashMap<String, String> data) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        int height = p.y;
        int width = p.x;
        // Gap between the two columns, one twentieth of the display width.
        int mid_space = width / 20;

        Paint mPaint = new Paint();

        // Column width. For width 1080 and Border 40: mid_space is 54, so (1080 - 80 - 54) / 2 =
        // 473px.
        line_width = (int) (width - 2 * Border - mid_space) / 2;

        // Parallel lists: vals holds the data keys and real_names the labels shown for them,
        // matched by index. Even indices go in the left column and odd indices in the right.
        List<String> vals = new ArrayList<>(Arrays.asList("Open", "Volume", "TodaysHigh", "Volume90dAverage", "TodaysLow",
                "MarketCap", "_52WeekHigh", "PERatio", "_52WeekLow", "DividendYield"));
        List<String> real_names = new ArrayList<>(Arrays.asList("OPEN", "VOLUME", "HIGH", "AVG VOLUME", "LOW",
                "MARKET CAP", "52 WK HIGH", "P/E RATIO", "52 WK LOW", "DIV/YIELD"));

        // Steps by two so that each pass handles one left/right pair, vals[i] and vals[i+1].
        for (int i = 0; i < data.size(); i += 2) {
            TableRow.LayoutParams params;

            String key_one = vals.get(i);

            float key_width = mPaint.measureText(key_one);
            params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(width / 20, 0, 0, 0);

            LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
            line_params.setMargins(0, height / 50, 0, 0);

            LinearLayout line_layout = new LinearLayout(getContext());
            line_layout.setLayoutParams(line_params);

            LinearLayout line_layout_right = new LinearLayout(getContext());
            line_layout_right.setLayoutParams(line_params);

            RelativeLayout lay_left = new RelativeLayout(getContext());
            lay_left.setLayoutParams(new RelativeLayout.LayoutParams(line_width, RelativeLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout lay_right = new RelativeLayout(getContext());
            lay_right.setLayoutParams(new RelativeLayout.LayoutParams(line_width + width / 20, RelativeLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout contain_left = new LinearLayout(getContext());
            contain_left.setOrientation(LinearLayout.VERTICAL);
            LinearLayout contain_right = new LinearLayout(getContext());
            contain_right.setOrientation(LinearLayout.VERTICAL);

            lay_left.addView(createCellText(real_names.get(i), false, false, (int) key_width));
            // Rounds to two decimals: "123.456" becomes 12345.6, which rounds to 12346 and divides
            // to 123.46.
            if (data.get(key_one) != null && !data.get(key_one).equals("") && !data.get(key_one).equals("null")) {
                lay_left.addView(createCellText(Double.toString((double)
                        Math.round(Double.parseDouble(data.get(key_one)) * 100) / 100), false, true, (int) key_width));
            }

            View div_line = new View(getContext());
            div_line.setLayoutParams(new TableRow.LayoutParams(line_width, 2));
            div_line.setBackgroundColor(getResources().getColor(R.color.chart_light_gray));


            contain_left.addView(lay_left);
            line_layout.addView(div_line);

            contain_left.addView(line_layout);

            //generates + adds view;
            mCurrentRow.addView(contain_left);

            // True for every even i inside vals, since vals has an even count; this guards the i+1
            // lookup.
            if (vals.size() - 1 >= i + 1) {
                String key_two = vals.get(i + 1);

                float key_width_right = mPaint.measureText(key_two);

                // Like the left side, a missing, empty or "null" value skips the cell.
                if (data.get(key_two) != null && !data.get(key_two).equals("") && !data.get(key_two).equals("null")) {
                    lay_right.addView(createCellText(real_names.get(i + 1), true, false, (int) key_width));

                    // Digit count of the integer part, used to choose the abbreviation. For
                    // example, "45678901.5" gives 8.
                    int length = data.get(key_two).split("\\.")[0].length();

                    String num = data.get(key_two).split("\\.")[0];
                    String str = data.get(key_two);
                    String number = Double.toString((double) Math.round(Double.parseDouble(data.get(key_two)) * 100) / 100);

                    // Eight integer digits, or an E6–E8 exponent, is shown in millions with one
                    // decimal: 45678901 / 1e6 = 45.678901, times 10 rounds to 457, giving "45.7M".
                    if (str.contains("E6") || str.contains("E7") || str.contains("E8") || (7 <= length && length <= 9)) {
                        number = Double.toString((double) Math.round(Double.parseDouble(data.get(key_two)) / 1000000 * 10) / 10) +"M";
                        lay_right.addView(createCellText(number, false, true, (int) key_width_right));
                    } else if ((10 <= length && length <= 12) || str.contains("E9") || str.contains("E10") || str.contains("E11")) {
                        // Ten to twelve integer digits uses the integer part in whole billions:
                        // 123456789012 / 1e9 = 123.46, which rounds to "123B".
                        number = Long.toString(Math.round((long) Double.parseDouble(num) / 1000000000.0)) + "B";
                        lay_right.addView(createCellText(number, false, true, (int) key_width_right));
                    } else {
                        lay_right.addView(createCellText(number, false, true, (int) key_width_right));
                    }

                    View div_line_right = new View(getContext());
                    div_line_right.setLayoutParams(new TableRow.LayoutParams(line_width, 2));
                    div_line_right.setBackgroundColor(getResources().getColor(R.color.chart_light_gray));
                    // This replaces the width-by-2 params with the wrap-content params carrying a
                    // width/20 left margin; the height is set back to 2 after the view is
                    // attached.
                    div_line_right.setLayoutParams(params);

                    contain_right.addView(lay_right);
                    line_layout_right.addView(div_line_right);

                    contain_right.addView(line_layout_right);
                    div_line_right.getLayoutParams().height = 2;
                    mCurrentRow.addView(contain_right);
                }
                // Runs once per pair even when the right value was skipped, so each pair still
                // gets its own row.
                finishRow(i);

            }

        }
    }

    /**
     * Commits the row being built to this table and starts an empty one. Rows after the first get
     * no top margin and a bottom margin of height/40.
     */
    private void finishRow(int newRowIndex) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        int height = p.y;
        int width = p.x;


        LinearLayout mLay = new LinearLayout(getContext());

        addView(mCurrentRow);
        mCurrentRow = new TableRow(getContext());
        mCurrentRow.setOrientation(LinearLayout.VERTICAL);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(width, height / 2);
        params.setMargins(-1, 0, -1, height / 40);//left, top, right, bottom
        mCurrentRow.setLayoutParams(params);

    }

    /**
     * Builds one cell. Labels are light gray; values are bold, dark gray and right-aligned in
     * their RelativeLayout parent. Both are size 18, and second-column or value cells get a left
     * padding of width/16.
     */
    private TextView createCellText(String text, boolean second_column, boolean is_value, int key_width) {
        TextView tv = new TextView(getContext());
        tv.setText(text);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        LinearLayout lay = new LinearLayout(getContext());

        int height = p.y;
        int width = p.x;

        View div_line = new View(getContext());
        div_line.setLayoutParams(new TableRow.LayoutParams(height / 4, 2));


        if (second_column) {
            tv.setPadding(width / 16, 0, 0, 0);
        }

        if (is_value) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv.setLayoutParams(lp);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextColor(getResources().getColor(R.color.chart_dark_gray));
            tv.setTextSize(18);
            tv.setPadding(width / 16, 0, 0, 0);
        } else {
            tv.setTextSize(18);
            tv.setTextColor(getResources().getColor(R.color.chart_light_gray));
            lay.setOrientation(LinearLayout.VERTICAL);

        }


        return tv;
    }

}
