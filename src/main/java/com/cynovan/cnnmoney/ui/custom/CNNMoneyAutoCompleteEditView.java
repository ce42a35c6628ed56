/*
 * A search box with a drop-down of suggestions that mixes stream results and stock symbol results.
 * Each typed change runs a ticker search through CNNMoneyStreamImmediateService and gets back a
 * cursor. getSymbolPosition marks where the stream group and the symbol group start in that
 * cursor. The view binder then adds "Stream Matches" and "Symbol Matches" header rows by stepping
 * the cursor back one row for the rows that follow a header. streamPosition, symbolPosition and
 * cursorPosition are shared between the filter query and the binder. Callers must run init() after
 * construction and call setScrollManager before any results are bound.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.AnalyticsHelper;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.activities.StockDetailActivity;
import com.cynovan.cnnmoney.ui.activities.ViewStreamActivity;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.GlideUtils;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * This is the main widget that will show the search functionality
 * For searching streams we have a adapter that will handle the matching stream and symbol data.
 *
 */
public class CNNMoneyAutoCompleteEditView extends AppCompatAutoCompleteTextView {

    private final static String TAG = CNNMoneyAutoCompleteEditView.class.getSimpleName();

    /**
     * Created in init() with no cursor. The filter query supplies each result cursor, and a tapped
     * result empties it again with swapCursor(null).
     */
    private SearchWidgetAdapter mSearchAdapter;
    private MyStreamsHelper.DataChangeListener mMyHelperDataChangeListener;
    /**
     * Time of the last search analytics event. runQuery uses it to send at most one event per 3000
     * ms.
     */
    private Date mTime;
    /**
     * Called on every cell bind with the result count, so it must be set before results appear or
     * binding will fail.
     */
    private ScrollManager scrollManager;

    /**
     * Set to true when the clear icon is tapped.
     */
    boolean justCleared = false;

    /**
     * Called when the user taps the clear icon at the right edge of the field.
     */
    public interface OnClearListener {
        void onClear();
    }

    /**
     * Parallel to searchTo: column i is bound into view i, so both arrays must keep the same
     * length and order.
     */
    private static final String[] searchFrom = new String[] {
            "stream_name",
            "symbol",
            "thumbnail",
            "isAdded"
    };

    private static final int[] searchTo = new int[] {
            R.id.auto_suggest_text,
            R.id.auto_suggest_symbol,
            R.id.searchResult_icon,
            R.id.type
    };

    /**
     * -1 means the group is absent. 0 means the stream group starts at the top. symbolPosition
     * holds the index of the first symbol row, or -1 if there is none.
     */
    private int streamPosition = -1;
    private int symbolPosition = -1;
    /**
     * Position of the row whose text column was bound last. The other columns of the same row are
     * bound from this position, because the helpers move the cursor.
     */
    private int cursorPosition = 0;

    /**
     * Header labels written into the text view of the group header rows.
     */
    private static final String SYMBOL_MATCHES = "Symbol Matches";
    private static final String STREAM_MATCHES = "Stream Matches";

    private static final String MARKETS = "Markets";
    /**
     * The cursor stores data_only and isAdded as strings, so rows are classified by comparing
     * against these exact values.
     */
    private static final String FALSE = "false";
    private static final String TRUE = "true";

    /**
     * None of the constructors set up the adapter or listeners; init() must be called before the
     * view is used.
     */
    public CNNMoneyAutoCompleteEditView(Context context) {
        super(context);
    }

    public CNNMoneyAutoCompleteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CNNMoneyAutoCompleteEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollManager(ScrollManager _scrollManager) {
        scrollManager = _scrollManager;
    }

    /**
     * Lets the host resize its layout to match the number of rows the adapter is binding.
     */
    public interface ScrollManager {
        void manageLayoutHeight(int adapterSize);
    }

    /**
     * Sets up the hint, focus behaviour, clear-icon tap handling, the row binder and the search
     * query. It must be called once before the user types.
     */
    public void init() {
        // A threshold of 1 starts filtering after the first character typed.
        setThreshold(1);
        setLines(1);
        clearFocus();

        // The leading space is a placeholder character that the ImageSpan draws over as a search
        // icon, in front of the hint text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");
        builder.setSpan(new ImageSpan(getContext(), R.drawable.ic_search_black_24dp),
                builder.length()-1, builder.length(), 0);
        builder.append(getResources().getText(R.string.search_symbol_matches));
        setHint(builder);

        // While focused, text starts at the left. When focus is lost, the text is centred and
        // cleared, which also hides the clear icon through onTextChanged.
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(this, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    setGravity(Gravity.LEFT | Gravity.TOP);
                } else {
                    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    setText("");
                }
            }
        });

        // Returning false leaves every editor action to the default handling.
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // clear button
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Detects a tap on the clear icon drawn as the right compound drawable.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final CNNMoneyAutoCompleteEditView et = CNNMoneyAutoCompleteEditView.this;

                // Index 2 is the right drawable. It is only present while there is text, so empty
                // fields ignore taps here.
                if (et.getCompoundDrawables()[2] == null)
                    return false;

                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;

                // The tap counts when it lands inside the icon's width from the right padding
                // edge. For example, width 400, right padding 16 and icon width 48 gives a hit
                // when x > 336.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                    onClearListener.onClear();
                    justCleared = true;
                }
                // Always returns false, so the normal touch handling (focus, caret) still runs
                // after a clear.
                return false;
            }

        });

        mSearchAdapter = new SearchWidgetAdapter(getContext(), R.layout.auto_suggest, null, searchFrom, searchTo, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // Binds each cell manually so header rows and the one-row shift can be applied. Returning
        // true stops SimpleCursorAdapter's default binding.
        mSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            boolean isSymbolPresent = false;

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // the list will either have stream match / symbol match only / stream match with symbol match

                final int viewIndex = view.getId();

                // Runs for every column of every row, passing the total cursor row count each
                // time.
                scrollManager.manageLayoutHeight(cursor.getCount());

                // The column 3 branch is paired with the text view. The adapter binds columns in
                // searchFrom order, and stream_name comes first, so this branch records the row
                // position that the later columns restore.
                if(columnIndex==3) {
                    cursorPosition = cursor.getPosition();

                    switch (viewIndex) {
                        case R.id.auto_suggest_text:
                            CondensedRegularTextView cnnNewsText = (CondensedRegularTextView)view.findViewById(R.id.auto_suggest_text);
                            setStreamData(cursor, cnnNewsText, columnIndex);

                            return true;
                    }
                } else if(columnIndex==4) {
                    // The text binding may have moved the cursor back one row. Restoring the
                    // position makes this column start from the same row.
                    cursor.moveToPosition(cursorPosition);
                    switch (viewIndex) {
                        case R.id.auto_suggest_symbol:
                            TextView symbolText = (TextView)view.findViewById(R.id.auto_suggest_symbol);

                            setSymbolData(cursor, symbolText, columnIndex);

                            return true;
                    }
                } else if(columnIndex==6) {
                    cursor.moveToPosition(cursorPosition);
                    switch (viewIndex) {
                        case R.id.searchResult_icon:

                            ImageView centerImage = (ImageView) view.findViewById(R.id.searchResult_icon);
                            setImageData(cursor, centerImage);
                            return true;
                    }
                } else if(columnIndex==8){
                    cursor.moveToPosition(cursorPosition);
                    switch (viewIndex) {
                        case R.id.type:

                            MyStreamsIndicator linearLayout = (MyStreamsIndicator) view.findViewById(R.id.type);
                            setImageCheck(cursor, linearLayout);
                            return true;
                    }
                }

                // Unmatched column and view pairs are also reported as handled, so those views are
                // left as they are.
                return true;
            }
        });

        // Runs for each change in the typed text and returns the cursor the drop-down will show.
        mSearchAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                //constraint is the text entered into the editview.
                Cursor cursor = null;

                // Returning null for empty input leaves the adapter with no rows.
                if(constraint == null || constraint.length() == 0 || constraint == ""){
                    return cursor;
                } else {
                    // Both group markers are reset before each search, so a result without stream
                    // or symbol rows keeps -1.
                    streamPosition = -1;
                    symbolPosition = -1;

                    cursor = CNNMoneyStreamImmediateService.getTickerSearchResults(getContext().getApplicationContext(), constraint.toString());
                    if(getContext() instanceof CNNMoneyBaseTrackingActivity) {
                        CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getContext();
                        int size = 0;
                        if(cursor != null) {
                            size = cursor.getCount();
                        }

                        Date time = Calendar.getInstance().getTime();
                        // Throttles analytics. With searches at 0, 1500 and 3500 ms, events are
                        // sent at 0 and 3500 but not at 1500, since 3500 − 0 > 3000.
                        if(mTime == null || ( mTime != null && time.getTime() - mTime.getTime() > 3000)) {
                            mTime = new Date(time.getTime());
                            Bundle bundle = new Bundle();
                            bundle.putString(AnalyticsHelper.EVENT_TYPE.page_view.getType(), "1");
                            bundle.putString("internalsearchcount", String.valueOf(size));
                            // The term is taken from the field's current text rather than from the
                            // constraint. The count is the number of cursor rows, or 0 for a null
                            // cursor.
                            bundle.putString("internalsearchterm", getText().toString());
                            activity.handleBaseTrackingEvent("search", "no value set", "search results",
                                    "section front", "adbp:none", AnalyticsHelper.EVENT_TYPE.search, bundle);
                        }
                    }

                    // Sets streamPosition and symbolPosition for this cursor before the binder
                    // starts using them.
                    getSymbolPosition(cursor);
                    return cursor;
                }
            }
        });
        setAdapter(mSearchAdapter);
    }

    /**
     * Created as an instance field, so it is ready before init(). onTextChanged shows it and the
     * touch listener measures it.
     */
    public Drawable imgClearButton = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_highlight_off_black_24dp, null);

    /**
     * Default action for a clear tap: empty the field.
     */
    private OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            setText("");
        }
    };

    private OnClearListener onClearListener = defaultClearListener;

    /**
     * Shows the clear icon only while the field has text. The touch listener relies on this,
     * because it ignores taps when the right drawable is null.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,int lengthAfter) {
        if (text.length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Fills the text view of one display row. With the stream group on top, display row 0 becomes
     * the "Stream Matches" header. Later rows show the stream name from the cursor row one step
     * back.
     */
    private void setStreamData(Cursor cursor, CondensedRegularTextView cnnNewsText, int columnIndex) {
        if(streamPosition == 0) {
            if(cursor.getPosition() == 0) {
                setStreamHeader(cnnNewsText, true);
            } else {
                cursor.moveToPrevious();
                setStreamText(cnnNewsText, cursor, columnIndex);
            }
        }

        // This check runs after the first block may already have moved the cursor back, so it
        // compares the already shifted position. The row at symbolPosition becomes the "Symbol
        // Matches" header, and rows past it step back one.
        if(symbolPosition != -1) {
            if(cursor.getPosition() == symbolPosition) {
                setStreamHeader(cnnNewsText, false);
            } else if(cursor.getPosition() > symbolPosition) {
                cursor.moveToPrevious();
                setStreamText(cnnNewsText, cursor, columnIndex);
            }
        }
    }

    /**
     * true gives the stream header and false gives the symbol header. Both are bold so they stand
     * apart from the result rows.
     */
    private void setStreamHeader(CondensedRegularTextView cnnNewsText, boolean isHeader) {
        if(isHeader) {
            cnnNewsText.setText(STREAM_MATCHES);
        } else {
            cnnNewsText.setText(SYMBOL_MATCHES);
        }
        cnnNewsText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Result rows use the app's regular display typeface, which replaces the bold style a recycled
     * header row may still have.
     */
    private void setStreamText(CondensedRegularTextView cnnNewsText, Cursor cursor, int columnIndex) {
        cnnNewsText.setText(cursor.getString(columnIndex));
        cnnNewsText.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);
    }

    /**
     * Mirrors setStreamData's row shifting for the symbol view and also attaches the click
     * handlers for the row.
     */
    private void setSymbolData(Cursor cursor, TextView symbolText, int columnIndex) {
        if(streamPosition == 0) {
            if(cursor.getPosition() == 0) {
                symbolText.setText("");
                // A header row gets an empty ticker, so tapping it does nothing (see
                // handleSearchClick).
                handleSearchClick(symbolText,"",null,null,null,null, null);
            } else if(cursor.getPosition() > 0) {
                cursor.moveToPrevious();
                setSymbolText(symbolText, cursor, columnIndex);

                // Called after the step back, so the click handlers capture the data of the row
                // actually shown.
                handleClick(symbolText, cursor, columnIndex);
            }
        }

        if(symbolPosition != -1) {
            if(cursor.getPosition() == symbolPosition) {
                symbolText.setText("");
                handleSearchClick(symbolText,"",null,null,null,null,null);
            } else if(cursor.getPosition() > symbolPosition) {
                cursor.moveToPrevious();
                setSymbolText(symbolText, cursor, columnIndex);

                handleClick(symbolText, cursor, columnIndex);
            }
        }
    }

    /**
     * Copies the symbol column into the view. An empty value shows an empty label.
     */
    private void setSymbolText(TextView symbolText, Cursor cursor, int columnIndex) {
        if(!(cursor.getString(columnIndex).equals(""))) {
            symbolText.setText(cursor.getString(columnIndex));
        } else {
            symbolText.setText("");
        }
    }

    /**
     * Header rows hide the icon. Stream rows step back one row and load that row's thumbnail with
     * a placeholder.
     */
    private void setImageData(Cursor cursor, ImageView centerImage) {
        if(streamPosition == 0) {
            if(cursor.getPosition() == 0) {
                centerImage.setVisibility(View.GONE);
            } else if(cursor.getPosition() > 0) {
                centerImage.setVisibility(View.VISIBLE);
                cursor.moveToPrevious();

                String imgUrl = cursor.getString(cursor.getColumnIndex("thumbnail"));
                // The thumbnail column is looked up by name, not by the bound column index.
                GlideUtils.loadChickletImage(getContext(), imgUrl, centerImage, R.drawable.chiclet_placeholder_400x400);
            }
        }

        if(symbolPosition != -1) {
            if(cursor.getPosition() == symbolPosition) {
                centerImage.setVisibility(View.GONE);
            } else if(cursor.getPosition() > symbolPosition){
                cursor.moveToPrevious();
                // For rows after the symbol header, any drawing cache is cleared, and the icon is
                // then hidden.
                centerImage.setVisibility(View.VISIBLE);
                // Reset the image to make sure, we wont show the data in every other new card.
                if(centerImage.getDrawingCache() != null ) {
                    centerImage.destroyDrawingCache();
                    centerImage.invalidate();
                }
                centerImage.setVisibility(View.GONE);
            }
        }

        // Runs for every row, whichever branch was taken.
        centerImage.onWindowFocusChanged(true);
    }

    /**
     * Header rows hide the My Streams indicator. Other rows step back one row and show the
     * indicator for that row.
     */
    private void setImageCheck(Cursor cursor, MyStreamsIndicator linearLayout) {
        if(streamPosition == 0) {
            if(cursor.getPosition() == 0) {
                linearLayout.setVisibility(View.GONE);
            } else if(cursor.getPosition() > 0) {
                cursor.moveToPrevious();
                linearLayout.setVisibility(View.VISIBLE);
                fetchCheckImage(cursor, linearLayout);
            }
        }

        if(symbolPosition != -1) {
            if(cursor.getPosition() == symbolPosition) {
                linearLayout.setVisibility(View.GONE);
            } else if(cursor.getPosition() > symbolPosition) {
                cursor.moveToPrevious();
                linearLayout.setVisibility(View.VISIBLE);
                fetchCheckImage(cursor, linearLayout);
            }
        }
    }

    /**
     * Shows the indicator only when isAdded is exactly "true" or "false"; any other value hides
     * it. The on or off state comes from MyStreamsHelper's current list for the row id, not from
     * the isAdded value.
     */
    private void fetchCheckImage(Cursor cursor, MyStreamsIndicator linearLayout) {
        if(cursor.getString(cursor.getColumnIndex("isAdded")).equals(TRUE) ||
                cursor.getString(cursor.getColumnIndex("isAdded")).equals(FALSE)) {

            if(MyStreamsHelper.isMyStreamByUID(cursor.getString(cursor.getColumnIndex("id")))){
                linearLayout.setState(true);
            }else {
                linearLayout.setState(false);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    // Finds where the stream and symbol result groups start so their header rows can be shown.
    private void getSymbolPosition(Cursor cursor) {
        // For example, data_only of false, false, true, true gives streamPosition 0 and
        // symbolPosition 2. All false gives 0 and -1. A first row of true gives -1 and 0. A null
        // or empty cursor leaves both markers as runQuery reset them.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if(cursor.getPosition() == 0) {
                if(cursor.getString(cursor.getColumnIndex("data_only")).equals(FALSE)) {
                    streamPosition = 0;
                    symbolPosition = -1;

                    // Walks forward to the first symbol row. If the cursor ends first, the method
                    // returns with symbolPosition still -1.
                    do {
                        if(!cursor.moveToNext())
                            return;
                    } while(!(cursor.getString(cursor.getColumnIndex("data_only")).equals(TRUE)));

                    symbolPosition = cursor.getPosition();
                    return;
                } else {
                    // Any first-row value other than "false" treats the whole result as symbols
                    // with no stream group.
                    symbolPosition = 0;
                    streamPosition = -1;
                }
            }
        }
    }

    /** Method used to open stock detail page when user clicked on symbol search result **/
    private void handleSearchClick(View v, final String ticker, final String uid, final String url, final String name, final String datOnly, final String symbol) {
        // The bound view's grandparent is taken as the whole row layout, and the cast assumes it
        // is a LinearLayout.
        ViewParent vp = v.getParent().getParent();
        LinearLayout searchRowLayout = ((LinearLayout)vp);
        // Rows are recycled, so the listener is set again on every bind to match the row's current
        // data.
        InstrumentationCallbacks.setOnClickListenerCalled(searchRowLayout, new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Header rows pass the literal "", the same interned string as this one, so the
                // reference check skips them.
                if(ticker != ""){
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getContext(), StockDetailActivity.class);
                    intent.putExtra("ticker", ticker);
                    intent.putExtra("isInMyList", -1);
                    intent.putExtra("breadcrumbSection", MARKETS);
                    intent.putExtra("id", uid);
                    intent.putExtra("url", url);
                    intent.putExtra("stream_name", name);
                    intent.putExtra("data_only", datOnly);
                    intent.putExtra("symbol", symbol);
                    getContext().startActivity(intent);
                    clearFocus();
                    setText("");
                    // After opening the stock page, clearing focus, text and cursor closes the
                    // drop-down.
                    mSearchAdapter.swapCursor(null);
                }
            }
        });
    }

    /** Method used to add and remove streams to my stream list **/
    private void handleAddStreamClick(View v, final Cursor cursor){
        // All values are read at bind time because the cursor moves on to other rows afterwards.
        ViewParent vp = v.getParent().getParent();
        final String _uid = cursor.getString(cursor.getColumnIndex("id"));
        final String _url = cursor.getString(cursor.getColumnIndex("url"));
        final String _name = cursor.getString(cursor.getColumnIndex("stream_name"));
        final String _datOnly = cursor.getString(cursor.getColumnIndex("data_only"));
        final String _symbol = cursor.getString(cursor.getColumnIndex("symbol"));
        final String _thumnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
        LinearLayout searchRowLayout = ((LinearLayout)vp);
        final MyStreamsIndicator imageView = (MyStreamsIndicator)searchRowLayout.findViewById(R.id.type);
        // Handles taps on the indicator only, while the row click is handled separately.
        InstrumentationCallbacks.setOnClickListenerCalled(imageView, new OnClickListener(){
            @Override
            public void onClick(View v){
                GenericCard _card = new GenericCard(_uid, "", "", _name);
                _card.setContentUid(_uid);
                _card.setUrl(_url);
                _card.setDataOnly(_datOnly);
                _card.setTicker(_symbol);
                // A null or blank thumbnail is recorded as 0, and anything else as 1.
                if(_thumnail==null || _thumnail.trim().isEmpty())
                    _card.setHasThumbImage(0);
                else
                    _card.setHasThumbImage(1);
                ((CNNMoneyBaseTrackingActivity)getContext()).handleAddAndRemoveStreams(_card, "search", "no value set", CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"),
                        "search");
                // Membership is checked after the add or remove call, so the toast and the
                // indicator show the new state. Both cases vibrate for 50 ms.
                if(MyStreamsHelper.isMyStreamByUID(_uid)){
                    Toast.makeText(getContext(), _name + " is added to your list", Toast.LENGTH_LONG).show();
                    imageView.setState(true);
                    // The getContext() casts here assume the view lives in a
                    // CNNMoneyBaseTrackingActivity.
                    Vibrator myVib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    myVib.vibrate(50);
                }else{
                    Toast.makeText(getContext(), _name + " is removed from your list", Toast.LENGTH_LONG).show();
                    imageView.setState(false);
                    Vibrator myVib = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    myVib.vibrate(50);
                }
            }
        });
    }

    /** Method used to open stream detail page of search result **/
    private void handleSearchStreamClick(View v, Cursor cursor){
        // Captures the stream row's data at bind time for the row click that opens the stream
        // page.
        ViewParent vp = v.getParent().getParent();
        final String _uid = cursor.getString(cursor.getColumnIndex("id"));
        final String _url = cursor.getString(cursor.getColumnIndex("url"));
        final String _name = cursor.getString(cursor.getColumnIndex("stream_name"));
        final String _dataOnly = cursor.getString(cursor.getColumnIndex("data_only"));
        final String _symbol = cursor.getString(cursor.getColumnIndex("symbol"));
        LinearLayout searchRowLayout = ((LinearLayout)vp);
        InstrumentationCallbacks.setOnClickListenerCalled(searchRowLayout, new OnClickListener(){
            @Override
            public void onClick(View v){
                // The view tracking event is sent only when the host is a
                // CNNMoneyBaseTrackingActivity. The stream page opens in either case.
                if(getContext() instanceof CNNMoneyBaseTrackingActivity) {
                    CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getContext();
                    Bundle bundle = new Bundle();
                    bundle.putString("sponsoredcontent", "no value set");
                    activity.handleBaseTrackingState("view stream", "no value set", _name,
                            "section front", "adbp:none", AnalyticsHelper.EVENT_TYPE.page_view, bundle);
                }
                Bundle b = new Bundle();
                b.putString("uid", _uid);
                b.putString("url", _url);
                b.putString("title_tag", _name);
                b.putString("data_only", _dataOnly);
                b.putString("symbol", _symbol);
                // NEW_TASK is added because the start may come from a non-activity context.
                // Afterwards the search resets as it does for a stock click.
                Intent intent = new Intent(getContext(), ViewStreamActivity.class);
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                clearFocus();
                setText("");
                mSearchAdapter.swapCursor(null);
            }
        });
    }

    /**
     * Chooses the row handlers by data_only. "true" rows open the stock page, "false" rows open
     * the stream page, and both kinds also get the indicator toggle. Rows with any other value get
     * no new listeners.
     */
    private void handleClick(View v, final Cursor cursor, final int columnIndex) {
        if(cursor.getString(cursor.getColumnIndex("data_only")).equals(TRUE)){
            // The ticker comes from the bound column, which is the symbol column when called from
            // setSymbolData.
            final String ticker = cursor.getString(columnIndex);
            final String _uid = cursor.getString(cursor.getColumnIndex("id"));
            final String _url = cursor.getString(cursor.getColumnIndex("url"));
            final String _name = cursor.getString(cursor.getColumnIndex("stream_name"));
            final String _datOnly = cursor.getString(cursor.getColumnIndex("data_only"));
            final String _symbol = cursor.getString(cursor.getColumnIndex("symbol"));

            handleSearchClick(v, ticker, _uid, _url, _name, _datOnly, _symbol);
            handleAddStreamClick(v, cursor);
        } else if(cursor.getString(cursor.getColumnIndex("data_only")).equals(FALSE)) {
            handleSearchStreamClick(v, cursor);
            handleAddStreamClick(v, cursor);
        }
    }

    /** Method used to hide virtual keyboard when the back button is hit while the suggestions are showing **/
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back while suggestions are showing hides the keyboard, clears the field and consumes the
        // key, so the activity does not also react to it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (isPopupShowing()){
                handleKeyboard();
                return true;
            }
        }
        // Any other key is passed on through dispatchKeyEvent and its result returned.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the soft keyboard, then drops focus and empties the field, which also leaves the
     * filter with no text.
     */
    private void handleKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);
        clearFocus();
        setText("");
    }

    public class SearchWidgetAdapter extends SimpleCursorAdapter {

        private SearchWidgetAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            // Attaches a logging observer to every instance at construction.
            registerDataSetObserver(new SearchDataChangeObserver());
        }
    }

    /**
     * Only logs each data change for debugging; it changes no state.
     */
    public class SearchDataChangeObserver extends DataSetObserver {

        protected SearchDataChangeObserver() {

        }

        @Override
        public void onChanged() {
            super.onChanged();
            Log.d(TAG, "DataChangeObserver triggered: ");
        }
    }
}
