/*
 * Lays out a twelve-key number pad as a grid of three columns by four rows, with each key sized
 * from the display rather than from the measure specs. onFinishInflate captures the first twelve
 * children and fixes the key width from the screen width. onLayout then reads a stored top offset
 * from shared preferences, derives the key height from the screen height left below it, and places
 * the keys row by row. onMeasure reports the grid size from the latest layout, so before the first
 * layout it passes zero to resolveSize.
 */
package com.quanovo.app.TalentInMath;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class TestAnswerPadNumberGridLayout extends ViewGroup {
    private static final String TAG = "PlayingButtonGridLayout";

    /**
     * The layout needs at least this many children, because each index from 0 to 11 is fetched and
     * dereferenced.
     */
    public static final int NUM_CHILDREN = 12;

    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    private int mPaddingLeft, mPaddingRight;
    private int mPaddingTop, mPaddingBottom;
    private int mButtonWidth, mButtonHeight;
    private int mHeight, mWidth;
    /**
     * Distance between the origins of neighbouring cells: a key's size plus both gaps on that
     * axis.
     */
    private int mWidthInc, mHeightInc;

    private View[] mButtons = new View[NUM_CHILDREN];

    /**
     * Pixels reserved above the pad. It is reread on every layout and falls back to 0 when no
     * value is stored.
     */
    private int mTop;

    private Context mContext;

    /**
     * These are captured only in init, which runs from each constructor.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public TestAnswerPadNumberGridLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TestAnswerPadNumberGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TestAnswerPadNumberGridLayout(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Fixed 3-pixel gaps surround each key instead of the view's padding attributes.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPaddingLeft = 3;
        mPaddingRight = 3;
        mPaddingTop = 3;
        mPaddingBottom = 3;

        View[] buttons = mButtons;
        for (int i = 0; i < NUM_CHILDREN; ++i) {
            buttons[i] = getChildAt(i);
            // Passing 0 gives each child an UNSPECIFIED spec, so it sizes itself to its content.
            buttons[i].measure(0, 0);
        }
        // Each column gives up left and right padding: with a screen width of 720, (720 - 3*6) / 3 = 234.
        mButtonWidth = (mScreenWidth - (mPaddingLeft + mPaddingRight) * COLUMNS) / COLUMNS;
    }

    /**
     * This requires onFinishInflate to have filled mButtons first. It also styles the twelfth key,
     * which is never laid out.
     */
    public void setChildrenBackgroundResource(int id) {
        View[] buttons = mButtons;
        for (int i = 0; i < NUM_CHILDREN; ++i) {
            buttons[i].setBackgroundResource(id);
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        SharedPreferences pref = mContext.getSharedPreferences("keypad_top_postion", Context.MODE_PRIVATE);
        if(pref == null) {
            Log.d(TAG, "SHIT! HOW COME THIS ONE CAN BE NULL!!!");
        } else {
            mTop = pref.getInt("value", 0);
        }

        // With a screen height of 1280 and mTop 400: (1280 - 400 - 6*4) / 4 = 214.
        mButtonHeight = (mScreenHeight - mTop - (mPaddingTop + mPaddingBottom) * ROWS) / ROWS;

        mWidthInc = mButtonWidth + mPaddingLeft + mPaddingRight;
        mHeightInc = mButtonHeight + mPaddingTop + mPaddingBottom;
        // With a key width of 234, mWidthInc is 240, so mWidth is 720, the full screen width.
        mWidth = COLUMNS * mWidthInc;
        mHeight = ROWS * mHeightInc;

        View[] buttons = mButtons;
        int buttonWidth = mButtonWidth;
        int buttonHeight = mButtonHeight;
        int paddingLeft = mPaddingLeft;
        int paddingTop = mPaddingTop;
        int widthInc = mWidthInc;
        int heightInc = mHeightInc;
        int rows = TestAnswerPadNumberGridLayout.ROWS;
        int cols = TestAnswerPadNumberGridLayout.COLUMNS;
        int i = 0;
        int pos_x, pos_y;
        // The grid starts at the top of this view; mTop only shrinks the row height.
        pos_y = paddingTop;
        for (int row = 0; row < rows; row++) {
            // add padding to the box
            pos_x = paddingLeft;
            // keep looping across the columns for each row
            for (int col = 0; col < cols; col++) {
                // The "0" button spans two columns
                if(i == 10) {
                    // set .layout(l, t, r, b) - l = start left x, t = start top y, r = end right x, b = end bottom y
                    View v = buttons[i];
                    // The right edge is at pos_x + 474 when the key width is 234, which is exactly
                    // where the next column's key would end.
                    v.layout(pos_x, pos_y, pos_x + 2*buttonWidth + 2 * mPaddingRight, pos_y + buttonHeight);
                }
                // The wildcard button doesn't need to display
                else if(i == 11) {
                    // ignore
                }
                else {
                    View v = buttons[i];
                    v.layout(pos_x, pos_y, pos_x + buttonWidth, pos_y + buttonHeight);
                }
                // update pos_x
                pos_x += widthInc;
                // Children are taken in row-major order, index = row*3 + col, so index 10 is row
                // 3, column 1.
                i++;
            }

            // add height here
            pos_y += heightInc;
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // mWidth and mHeight come from onLayout, so the measured size follows the previous layout
        // pass.
        int w = resolveSize(mWidth, widthMeasureSpec);
        int h = resolveSize(mHeight, heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    private void init() {
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
    }
}
