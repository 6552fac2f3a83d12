/*
 * Runs a timed arithmetic quiz screen. Settings from shared preferences fix the operations, the
 * number range, the question count, the time limit and sound. Each Next press creates a random
 * expression or revisits a stored one, and the digits typed for each expression are kept in a map.
 * Prev walks back through the stored list. A one-shot Timer starts a self-rescheduling tick on a
 * background HandlerThread. The test ends either when the last question is submitted or when the
 * ticks reach the time limit and post a runout to the main-thread handler. At that point every
 * stored answer is judged by Statistics and a result dialog offers quit, detail or a fresh start.
 */
package com.quanovo.app.TalentInMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends Activity{
    private static final String TAG = "TestActivity";
    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog, so the cached exit dialog
     * can be dropped when the results appear.
     */
    private static final int DIALOG_EXIT_CONFIRM = 0;
    
    /**
     * TIMER_EVENT_NEXT and TIMER_EVENT_CANCEL are handled by TimerHandler on the background
     * looper; TIMER_EVENT_RUNOUT is handled by mHandler on the main thread.
     */
    private static final int TIMER_EVENT_NEXT      = 0;
    private static final int TIMER_EVENT_RUNOUT    = 1;
    private static final int TIMER_EVENT_CANCEL    = 2;
    
    private static boolean DBG = false;
    
    private ProgressBar mProgBarTimer;
    private ProgressBar mProgBarQuestion;
    private Button mPrevBtn;
    private Button mNextBtn;
    
    private TextView mExpressionTv;
    private TextView mNextExpressionTv;
    private TextView mResultTv;
    
    private ViewFlipper mExpressionVf;

    private TestAnswerPadNumberGridLayout mAnswerNumberPad;
    
    private Animation mResultAnimHide;
    private Animation mResultAnimShow;
    
    /**
     * Besides receiving ticks, this object is the lock that orders the timer thread's check of
     * mTestEnd against showStatistics and the key handling.
     */
    TimerHandler mTimerHandler;
    /**
     * Created in onCreate on the main thread, so the runout it receives can build and show the
     * result dialog.
     */
    Handler mHandler;
    /**
     * Index into mExpressionsList of the expression on screen; -1 means the test has not started
     * and no digit input is accepted.
     */
    private int mExpIndex = -1;
    
    /**
     * Set once per test by showStatistics; it stops the tick from rescheduling and makes any key
     * press close the screen.
     */
    private boolean mTestEnd = false;
    
    /**
     * Digits typed for the current expression, capped at four characters by the number-key
     * listener and replaced whenever the shown expression changes.
     */
    private StringBuilder mUserResult = new StringBuilder();
    private Random mRandomNum = new Random();
    private Random mRandomSign = new Random(); 
    Timer mTimer;
    
    private boolean mSoundOn = true;
    private Context mContext;
    
    private Statistics mStatistics = new Statistics();
    
    /**
     * Expressions in the order first shown; revisiting with Prev/Next reads from here instead of
     * generating new ones.
     */
    private ArrayList<Expression> mExpressionsList = new ArrayList<Expression>();
    /**
     * Typed answer per expression, looked up with the same instances held in mExpressionsList; an
     * entry with an empty string is added when an expression is first shown.
     */
    private HashMap<Expression, String> mExpressionsMap = new HashMap<Expression, String>();
    /**
     * Pools of "ixj" and "product/i" strings drawn without replacement and refilled by
     * resetMultiplicationDivision.
     */
    private ArrayList<String> mMultiplicationList = new ArrayList<String>();
    private ArrayList<String> mDivisionList = new ArrayList<String>();
    
    /**
     * Holds the enabled signs packed from index 0; mOperationSeed counts the filled slots and
     * bounds the random pick in getSign.
     */
    private String[] mOperationArray;
    private int mOperationSeed;
    
    private int mRangeLow;
    /**
     * Stored one above the configured upper bound so that nextInt(high - low) + low covers the
     * configured range inclusively.
     */
    private int mRangeHigh;
    private int mQuestionCount;
    /**
     * Time limit in seconds; also the maximum of the timer progress bar, whose progress counts
     * elapsed seconds.
     */
    private int mTestTime;
    
    SoundPool mSoundPool;
    /**
     * Sample ids returned by SoundPool.load; they are only loaded when sound is on, and playTone
     * never plays them otherwise.
     */
    private int mNumberTone;
    private int mEraserTone;
    private int mPrevNextTone;
    private int mStartTone;
    private int mLastQuestionTone;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        mContext = this;

        mProgBarTimer = (ProgressBar)findViewById(R.id.progressbar_timer);
        mProgBarQuestion = (ProgressBar)findViewById(R.id.progressbar_question);
        
        mPrevBtn = (Button)findViewById(R.id.btn_prev);
        // Prev stays disabled until the second question, since there is nothing to go back to.
        mPrevBtn.setEnabled(false);
        mNextBtn = (Button)findViewById(R.id.btn_next);
        mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_test_next_start));
        
        mExpressionVf = (ViewFlipper)findViewById(R.id.vf_question);
        mExpressionTv = (TextView)findViewById(R.id.tv_question);
        mNextExpressionTv = (TextView)findViewById(R.id.tv_next_question);
        mResultTv = (TextView)findViewById(R.id.tv_result);  

        // Up to 10 simultaneous streams on the music stream; released in onDestroy.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams expLp = (RelativeLayout.LayoutParams)mExpressionVf.getLayoutParams();
        // Widths are scaled from a 320-pixel reference: on a 480-pixel-wide screen the expression
        // area gets 480*220/320 = 330 px and the result view 480*100/320 = 150 px.
        expLp.width = dm.widthPixels*220/320;
        mExpressionVf.setLayoutParams(expLp);
        
        RelativeLayout.LayoutParams tvLp = (RelativeLayout.LayoutParams)mResultTv.getLayoutParams();
        tvLp.width = dm.widthPixels*100/320;
        mResultTv.setLayoutParams(tvLp);
        
        // Stores 35% of the screen height under "value" in the "keypad_top_postion" preferences,
        // with commit writing it synchronously before the answer pad view is fetched.
        SharedPreferences settings = getSharedPreferences("keypad_top_postion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int position = getkeypadTopPosition();
        editor.putInt("value", position);
        editor.commit();
        
        mAnswerNumberPad = (TestAnswerPadNumberGridLayout)findViewById(R.id.test_answer_pad_number);

        // Left-push animations are the default for moving forward; Prev swaps in right-push
        // animations and Next swaps these back.
        mExpressionVf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.expression_push_left_in));
        mExpressionVf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.expression_push_left_out));
        
        mHandler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch(msg.what){
                    // Runout arrives here from TimerHandler once the elapsed seconds reach
                    // mTestTime.
                    case TIMER_EVENT_RUNOUT:
                        // Keep the answer typed on the current question, as Next does.
                        if(mExpIndex >= 0){
                            mExpressionsMap.put(mExpressionsList.get(mExpIndex), mUserResult.toString());
                        }
                        // Passing true selects the timeout title and is carried to the detail
                        // screen as IsTimeOut.
                        showStatistics(mStatistics, true);
                        break;
                    default:
                        break;
                }
            };
        };
        
        // Only fires the first tick, one second after the test starts; later ticks are rescheduled
        // by TimerHandler itself.
        mTimer = new Timer();
        
        // Ticks run on this thread's own looper, off the UI thread; the looper is quit in
        // onDestroy to end the thread.
        HandlerThread timerHandlerThread = new HandlerThread(TAG);
        timerHandlerThread.start();
        mTimerHandler = new TimerHandler(timerHandlerThread.getLooper());
        
        mResultAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.result_hide);
        mResultAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.result_show);
        
        // init must run before resetAll, because resetAll sizes both progress bars from the
        // mTestTime and mQuestionCount values that init parses; with the order reversed both
        // maximums would be 0.
        setAllListener();
        init();
        resetAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending first tick, ends the background looper and frees the loaded sounds.
        mTimer.cancel();
        mTimerHandler.getLooper().quit();
        mSoundPool.release();
    }

    private int getkeypadTopPosition(){
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0){
            getResources().getDimensionPixelSize(resourceId);
        }
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // Truncates toward zero: an 800-pixel-high display gives (int)(800*0.35) = 280.
        int value = (int)(height*0.35);
        
        return value;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(DBG)Log.d(TAG, "Key Down, key code: "+keyCode+" key event: "+event.toString());
        boolean result = false;
        
        // After the results are shown, any key closes the screen and the event is reported as not
        // handled.
        if(mTestEnd){
            finish();
            return result;
        }
        // Until then every key is consumed by returning true; only a fresh Back press, with no
        // auto-repeat, asks for confirmation.
        synchronized(mTimerHandler){
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                showExitConfirmDialog();
            }
            result = true;
        }
        return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id){
            case DIALOG_EXIT_CONFIRM:
                AlertDialog.Builder exitConfirmDialog = new AlertDialog.Builder(mContext);
                exitConfirmDialog.setTitle(R.string.exit_confirm_dialog_title);
                exitConfirmDialog.setMessage(R.string.exit_confirm_dialog_msg);
                // Confirming exit cancels the Timer and posts CANCEL so ticks already queued on
                // the background looper are purged before the activity finishes.
                exitConfirmDialog.setPositiveButton(R.string.dialog_positive_button, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mTimer.cancel();
                        mTimerHandler.obtainMessage(TIMER_EVENT_CANCEL).sendToTarget();
                        finish();
                    }
                });
                // Declining only closes the dialog; the clock keeps running while it was shown.
                exitConfirmDialog.setNegativeButton(R.string.dialog_negative_button, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();    
                    }
                });
                dialog = exitConfirmDialog.create();
                break;
            default:
                break;
        }
        return dialog;
    }
    
    private void init(){
        SharedPreferences settings = getSharedPreferences("test_settings", Context.MODE_PRIVATE);
        mOperationArray = new String[4];
        mOperationSeed = 0;
        // Each setting is a string with a default, so missing preferences give "+-", range 0 to
        // 100, 10 questions and 20 seconds with sound on.
        String operation = settings.getString("test_operation", "+-");
        String rangeLow = settings.getString("test_range_low", "0");
        String rangeHigh = settings.getString("test_range_high", "100");
        String amount = settings.getString("test_amount", "10");
        String time = settings.getString("test_timer", "20 s");
        String isSoundOn = settings.getString("test_sound_enabled", "1");
        
        if(DBG)Log.d(TAG, "operation: "+operation+" range: "+rangeLow+" - "+rangeHigh+
                " amount: "+amount+" time: "+time+" sound enabled: "+isSoundOn);
        
        boolean isOperationOK = false;
        if(operation != null){
            isOperationOK = getOperations(operation);
        }
        // finish only requests closing; getSign needs at least one operation, because nextInt(0)
        // throws.
        if(!isOperationOK){
            Log.e(TAG, "ERROR: No operation");
            finish();
        }
        
        // Integer.valueOf throws NumberFormatException on non-numeric text; only the amount is
        // trimmed before parsing. With the defaults, low is 0 and high becomes 101.
        mRangeLow = Integer.valueOf(rangeLow);
        mRangeHigh = Integer.valueOf(rangeHigh);
        mRangeHigh += 1;
        mQuestionCount = Integer.valueOf(amount.trim());
        mStatistics.setTotalQuestions(mQuestionCount);
        // The number is the text before the localized unit minus one separator character. If the
        // unit text were "s", "20 s" finds it at index 3, and substring(0, 2) gives "20". A minute
        // value is multiplied by 60, so "2" becomes 120 seconds. A unit at index 0 or no unit at
        // all falls back to 20 seconds.
        if(time.indexOf(getString(R.string.settings_timer_unit_second)) > 0){
            mTestTime = Integer.valueOf(time.substring(0, time.indexOf(getString(R.string.settings_timer_unit_second))-1).trim());
        }else if(time.indexOf(getString(R.string.settings_timer_unit_minute)) > 0){
            mTestTime = Integer.valueOf(time.substring(0, time.indexOf(getString(R.string.settings_timer_unit_minute))-1).trim());
            mTestTime *= 60;
        }else{
            mTestTime = 20;
        }
        
        // Only the exact string "1" turns sound on and loads the five samples.
        if(isSoundOn.equals("1")){
            mSoundOn = true;
            mNumberTone = mSoundPool.load(this, R.raw.numbersound, 1);
            mEraserTone = mSoundPool.load(this, R.raw.erasersound, 1);
            mPrevNextTone = mSoundPool.load(this, R.raw.prevnextsound, 1);
            mStartTone = mSoundPool.load(this, R.raw.start, 1);
            mLastQuestionTone = mSoundPool.load(this, R.raw.lastquestion, 1);
        }else{
            mSoundOn = false;
        }
        
        if(DBG)Log.d(TAG, "Low: "+mRangeLow+" High: "+mRangeHigh+" Questions: "+
                mQuestionCount+" time: "+mTestTime);
    }
        
    /**
     * Packs the recognized signs in the fixed order + - x / regardless of their order in the
     * input, and counts them. For example "x+" yields {"+","x",null,null} with mOperationSeed 2.
     * Multiplication is matched by the letter x. The method returns false when no sign matched.
     */
    private boolean getOperations(String input){
        int index = 0;
        boolean result = false;
        
        if(input.contains("+")){
            mOperationArray[index++] = "+";
            mOperationSeed++;
        }
        if(input.contains("-")){
            mOperationArray[index++] = "-";
            mOperationSeed++;
        }
        if(input.contains("x")){
            mOperationArray[index++] = "x";
            mOperationSeed++;
        }
        if(input.contains("/")){
            mOperationArray[index++] = "/";
            mOperationSeed++;
        }
        if(index != 0){
            result = true;
        }
        return result;
    }

    /**
     * Every pad child must carry a tag. The erase keys are tagged back_star or back_pound and only
     * act when they are the last two children. Any other child appends its tag to the answer.
     */
    private void setAllListener(){
        int count = mAnswerNumberPad.getChildCount();
        for(int index = 0; index != count; index++){
            String tag = mAnswerNumberPad.getChildAt(index).getTag().toString();
            if(tag.equals("back_star") || tag.equals("back_pound")){
                mAnswerNumberPad.getChildAt(index).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playTone(mEraserTone);
                        synchronized(mContext){
                            int btnCount = mAnswerNumberPad.getChildCount();
                            // The last child forwards to the second-to-last via performClick, so
                            // both erase keys remove one trailing digit.
                            if(mAnswerNumberPad.getChildAt(btnCount-1) == v){
                                mAnswerNumberPad.getChildAt(btnCount-2).performClick();
                            }else if(mAnswerNumberPad.getChildAt(btnCount-2) == v){
                                if(mUserResult.length() > 0){
                                    mUserResult.deleteCharAt(mUserResult.length()-1);
                                    mResultTv.setText(mUserResult);
                                }
                            }
                        }
                    }
                });
            }else{
                mAnswerNumberPad.getChildAt(index).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        synchronized(mContext){
                            playTone(mNumberTone);
                            // Digits are ignored before the test starts and beyond four
                            // characters, so the longest answer is 9999.
                            if((mUserResult.length() < 4) && (mExpIndex >= 0)){
                                mUserResult.append(v.getTag());
                                mResultTv.setText(mUserResult);
                            }
                        }
                    }
                });
            }
        }
        
        mResultAnimHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            // The result view fades out while the expression flips; only at the end of the hide
            // animation is the new question's answer written and faded back in. At index 0 the 12
            // pt orange start prompt style is replaced by the 17 pt answer style.
            @Override
            public void onAnimationEnd(Animation animation) {
                mResultTv.setText(mUserResult);
                mResultTv.startAnimation(mResultAnimShow);
                if(mExpIndex == 0){
                    mResultTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
                    mResultTv.setTextColor(0xffccffee);
                }
            }
        });
        
        mPrevBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playTone(mPrevNextTone);
                // Saves the answer before the index moves, so it can be restored when this
                // expression is shown again.
                if(mExpIndex >= 0){
                    mExpressionsMap.put(mExpressionsList.get(mExpIndex), mUserResult.toString());
                }
                // Restores the normal Next look, in case it was showing submit on the last
                // question.
                mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_test_next));
                
                Expression exp = getPrevExpression();
                // getPrevExpression returns null on the first question or before the start,
                // leaving the index and the display unchanged.
                if(exp != null){
                    if(mExpIndex == 0){
                        mPrevBtn.setEnabled(false);
                    }
                    mExpressionVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.expression_push_right_in));
                    mExpressionVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.expression_push_right_out));
                    prepareNextExpShow(exp.getExpressionString());
                    mExpressionVf.showNext();
                    // Every listed expression was put into the map when first shown, so this
                    // lookup yields a stored string.
                    mUserResult = new StringBuilder(mExpressionsMap.get(exp));
                    mResultTv.startAnimation(mResultAnimHide);
                    mProgBarQuestion.incrementProgressBy(-1);
                }
            }
        });
        
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DBG)Log.d(TAG, "Next button clicked");
                // Tone choice: from -1 the start tone plays. From index mQuestionCount-2 the
                // last-question tone plays; with 10 questions, leaving index 8 for the final index
                // 9 plays it.
                if(mExpIndex == mQuestionCount-2){
                    playTone(mLastQuestionTone);
                }else if(mExpIndex == -1){
                    playTone(mStartTone);
                }else{
                    playTone(mPrevNextTone);
                }
                
                mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_test_next));
                if(mExpIndex >= 0){
                    mExpressionsMap.put(mExpressionsList.get(mExpIndex), mUserResult.toString());
                }
                // On the final question Next acts as submit and ends the test without a timeout.
                if(mExpIndex+1 == mQuestionCount){
                    showStatistics(mStatistics, false);
                }else{
                    Expression exp = getNextExpression();
                    if(exp != null){
                        // Reaching index 0 through Next only happens from -1, so the clock starts
                        // exactly when the first question appears, including after a restart from
                        // the results dialog.
                        if(mExpIndex == 0){
                            mPrevBtn.setEnabled(false);
                            startTimer();
                        }else{
                            mPrevBtn.setEnabled(true);
                        }
                        mExpressionVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.expression_push_left_in));
                        mExpressionVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.expression_push_left_out));
                        prepareNextExpShow(exp.getExpressionString());
                        
                        mExpressionVf.showNext();
                        // getNextExpression has already advanced the index. It is new only when
                        // the index equals the list size, and the expression must be appended
                        // before the map entry is keyed through mExpressionsList.get(mExpIndex).
                        if(isNewExpression()){
                            mExpressionsList.add(exp);
                            mUserResult = new StringBuilder("");
                            mExpressionsMap.put(mExpressionsList.get(mExpIndex), mUserResult.toString());
                        }else{
                            mUserResult = new StringBuilder(mExpressionsMap.get(exp));
                        }
                        mResultTv.startAnimation(mResultAnimHide);
                        // The question progress bar tracks the index: it rises by one on each Next
                        // and falls by one on each Prev.
                        mProgBarQuestion.incrementProgressBy(1);
                    }
                }
                // Once the last question is showing, Next takes the submit look.
                if(mExpIndex == mQuestionCount-1){
                    mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_test_submit));
                }
            }
        });
    }
    
    /**
     * Returns whether a sound was requested; plays at 0.4 volume on both channels, priority 1, no
     * loop, normal rate.
     */
    private boolean playTone(int tone){
        boolean result = false;
        if(mSoundOn){
            result = true;
            mSoundPool.play(tone, 0.4f, 0.4f, 1, 0, 1.0f);
        }
        return result;
    }

    /**
     * Writes the expression into whichever text view is not currently displayed, so the following
     * showNext flips to the new text with the chosen animation.
     */
    private void prepareNextExpShow(String exp){
        if(mExpressionVf.getCurrentView() == mNextExpressionTv){
            mExpressionTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
            mExpressionTv.setText(exp);
        }else{
            mNextExpressionTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 17);
            mNextExpressionTv.setText(exp);
        }
    }
    
    private void showExitConfirmDialog(){
        showDialog(DIALOG_EXIT_CONFIRM);
    }
    
    private int getLowRange(){
        return mRangeLow;
    }
    
    private int getHighRange(){
        return mRangeHigh;
    }
  
    private Expression getPrevExpression(){
        Expression exp = null;
        if(mExpIndex <= 0){
            exp = null;
        }else{
            mExpIndex--;
            exp = mExpressionsList.get(mExpIndex);
        }
        return exp;
    }
    
    /**
     * Advances the index first, then either returns the stored expression or generates one that is
     * not yet in the list. The settings must allow at least as many distinct expressions as
     * questions, because a duplicate is discarded and drawn again.
     */
    private Expression getNextExpression(){
        mExpIndex++;
        Expression exp;
        if(isNewExpression()){
            do{
                StringBuilder expression = new StringBuilder();
                // The width must be positive, so the configured high must not be below low. With
                // range 0 to 100 the seed is 101 and both draws fall in 0..100.
                int seed = mRangeHigh - mRangeLow;
                int left = mRandomNum.nextInt(seed) + mRangeLow;
                int right = mRandomNum.nextInt(seed) + mRangeLow;
                
                // Orders the pair so that left is the larger value.
                int tmp = left;
                left = Math.max(left,  right);
                right = Math.min(tmp, right);

                String sign = getSign();
                if(DBG)Log.d(TAG, "max: "+left+" min: "+right+" sign: "+sign);
                
                // Addition uses min + (max - min), so the sum equals the larger draw and stays in
                // range. With draws 70 and 30 this gives "30 + 40 = ". Subtraction uses max - (max
                // - min), so with the same draws it gives "70 - 40 = ", and the result is never
                // negative.
                if(sign.equals("+")){
                    tmp = right;
                    right = left - right;
                    left = tmp;
                }else if(sign.equals("-")){
                    right = left - right;
                }else if(sign.equals("x")){
                    if(mMultiplicationList.size() > 0){
                        int index = mRandomNum.nextInt(mMultiplicationList.size());
                        String[] operants = mMultiplicationList.get(index).split("x");
                        left = Integer.valueOf(operants[0]);
                        right = Integer.valueOf(operants[1]);
                        mMultiplicationList.remove(index);    
                    }
                }else if(sign.equals("/")){
                    if(mDivisionList.size() > 0){
                        int index = mRandomNum.nextInt(mDivisionList.size());
                        String[] operants = mDivisionList.get(index).split("/");
                        left = Integer.valueOf(operants[0]);
                        right = Integer.valueOf(operants[1]);
                        mDivisionList.remove(index);
                    }
                }
                // The text ends with " = ", and this full text is what isReproducedExpression
                // compares.
                expression.append(left).append(" ").append(sign).append(" ").append(right).append(" = ");
                int r = ExpressionCalculator.getResult(left, right, sign);
                
                exp = new Expression(expression.toString(), r);
            }while(isReproducedExpression(exp.getExpressionString()));
        }else{
            exp = mExpressionsList.get(mExpIndex);
        }
        return exp;
    }
    
    private int adjustInt(int in){
        int out = in;
        if(in < mRangeLow){
            out += mRangeLow;
        }
        return out;
    }

    private String getSign(){
        // Picks uniformly among the enabled signs; nextInt already returns a value below
        // mOperationSeed.
        int index = mRandomSign.nextInt(mOperationSeed);
        index %= mOperationSeed;
        return mOperationArray[index];
    }
    
    /**
     * True when the index has moved past every stored expression.
     */
    private boolean isNewExpression(){
        return (mExpIndex >= mExpressionsList.size())? true : false;
    }
    
    /**
     * Linear scan comparing expression text, so two expressions with the same text count as the
     * same question.
     */
    private boolean isReproducedExpression(String exp){
        for(Expression e : mExpressionsList){
            if(e.getExpressionString().equals(exp)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns to the state before the first Next: no questions, empty answers, cleared statistics,
     * refilled pools and the start prompts. It runs at creation and from the results dialog's
     * restart button, whose later Next press starts the clock again from zero.
     */
    private void resetAll(){
        mExpIndex = -1;
        mTestEnd = false;
        mUserResult = new StringBuilder();
        mExpressionsList.clear();
        mExpressionsMap.clear();
        mProgBarTimer.setMax(mTestTime);
        mProgBarTimer.setProgress(0);
        mProgBarQuestion.setMax(mQuestionCount);
        mProgBarQuestion.setProgress(0);
        
        mResultTv.setText(R.string.test_textview_result_start);
        mResultTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
        mResultTv.setTextColor(0xffff8800);
        
        mExpressionTv.setText(R.string.test_textview_expression_start);
        mExpressionTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
        mNextExpressionTv.setText(R.string.test_textview_expression_start);
        mNextExpressionTv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12);
        
        mNextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_test_next_start));
        mPrevBtn.setEnabled(false);
        
        mStatistics.cleanAll();
        resetMultiplicationDivision();
    }
    
    /**
     * Builds 100 products, 0x0 through 9x9, and 90 divisions with divisors 1 to 9, skipping
     * divisor 0. For i=7 and j=6 it adds "7x6" and "42/7", so every division is exact.
     */
    private void resetMultiplicationDivision(){
        mMultiplicationList.clear();
        mDivisionList.clear();
        for(int i = 0; i != 10; i++){
            for(int j = 0; j != 10; j++){
                int result = i*j;
                StringBuilder multiplication = new StringBuilder();
                StringBuilder division = new StringBuilder();
                multiplication.append(i).append("x");
                multiplication.append(j);
                
                mMultiplicationList.add(multiplication.toString());
                
                if(i != 0){
                    division.append(result).append("/").append(i);
                    mDivisionList.add(division.toString());
                }
            }
        } 
    }
    
    private class TimerHandler extends Handler{
        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case TIMER_EVENT_CANCEL:
                    // Purges queued ticks so nothing runs after the test ends or the screen is
                    // left.
                    removeMessages(TIMER_EVENT_NEXT);
                    removeMessages(TIMER_EVENT_RUNOUT);
                    break;
                case TIMER_EVENT_NEXT:
                    if(DBG)Log.d(TAG, "TIMER_EVENT left: "+(mTestTime-mProgBarTimer.getProgress()));
                    // Each tick adds one elapsed second. With mTestTime 20, the first tick arrives
                    // one second after the start from the Timer, and the twentieth tick reaches 20
                    // and posts the runout instead of rescheduling.
                    mProgBarTimer.incrementProgressBy(1);
                    // Checked under the same lock that showStatistics holds while setting
                    // mTestEnd, so once the results are shown no further tick is rescheduled.
                    synchronized(mTimerHandler){
                        if(!mTestEnd){
                            if(mProgBarTimer.getProgress() < mTestTime){
                                sendMessageDelayed(Message.obtain(this, TIMER_EVENT_NEXT), 1000);
                            }else{
                                mHandler.obtainMessage(TIMER_EVENT_RUNOUT).sendToTarget();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void showStatistics(Statistics statistics, boolean isTimerOut){
        synchronized(mTimerHandler){
            // Drops the exit dialog if it is open, for instance when time runs out during the
            // confirmation.
            removeDialog(DIALOG_EXIT_CONFIRM);
            // The mTestEnd guard makes this run once per test, so a runout and a submit cannot
            // both produce a results dialog.
            if(mTestEnd == false){
                mTestEnd = true;
                mTimerHandler.obtainMessage(TIMER_EVENT_CANCEL).sendToTarget();
                // Only expressions that were shown are judged; each is paired with its stored
                // answer string.
                for(Expression exp : mExpressionsList){
                    mStatistics.judgeExpressionInt(exp, String.valueOf(mExpressionsMap.get(exp)));
                }
                
                final ArrayList<String> wrongQ = statistics.getWrongQuestions();
                final ArrayList<String> wrongR = statistics.getWrongResults();
                final String score = String.valueOf(statistics.getScore());
                // The timer progress is the number of elapsed seconds, reported as the time used.
                final String testTime = String.valueOf(mProgBarTimer.getProgress());
                final String totalQuestion = String.valueOf(statistics.getTotalQuestions());
                final String totalCorrect = String.valueOf(statistics.getTotalCorrect());
                final String totalWrong = String.valueOf(statistics.getTotalWrong());
                final String addition = String.valueOf(statistics.getTotalAdditions());
                final String subtraction = String.valueOf(statistics.getTotalSubtractions());
                final String multiplication = String.valueOf(statistics.getTotalMultiplications());
                final String division = String.valueOf(statistics.getTotalDivisions());
                final boolean timeout = isTimerOut;
                String dialogTitle;
                
                if(isTimerOut){
                    dialogTitle = getString(R.string.statistics_dialog_title_timeout);
                }else{
                    dialogTitle = getString(R.string.statistics_dialog_title_finished);
                }
                
                AlertDialog.Builder statDialog = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so one of the three buttons must be chosen.
                statDialog.setCancelable(false);
                statDialog.setTitle(dialogTitle);
                statDialog.setMessage(getString(R.string.statistics_dialog_msg_score) + score +
                        "/100" +"\n\n"+getString(R.string.statistics_dialog_msg_used_time) + testTime +
                        getString(R.string.statistics_dialog_msg_used_time_unit) + "\n" +
                        getString(R.string.statistics_dialog_msg_question) + totalQuestion);

                statDialog.setPositiveButton(getString(R.string.statistics_dialog_btn_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                
                statDialog.setNeutralButton(getString(R.string.statistics_dialog_btn_detail), new DialogInterface.OnClickListener() {    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Passes the wrong questions and results, the per-operation counts as
                        // strings and the timeout flag, then closes this screen.
                        Intent intent = new Intent(mContext, StatisticsDetailActivity.class);
                        intent.putStringArrayListExtra("WrongQuestions", wrongQ);
                        intent.putStringArrayListExtra("WrongResults", wrongR);
                        intent.putExtra("TotalQuestions", totalQuestion);
                        intent.putExtra("TotalCorrect", totalCorrect);
                        intent.putExtra("TotalWrong", totalWrong);
                        intent.putExtra("Addition", addition);
                        intent.putExtra("Subtraction", subtraction);
                        intent.putExtra("Multiplication", multiplication);
                        intent.putExtra("Division", division);
                        intent.putExtra("IsTimeOut", timeout);
                        
                        ((Activity)mContext).startActivityForResult(intent, 0);
                        finish();
                    }
                });
                
                statDialog.setNegativeButton(getString(R.string.statistics_dialog_btn_again), new DialogInterface.OnClickListener() {    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears mTestEnd and all test state; the dialog closes and the screen
                        // waits at the start prompt.
                        resetAll();
                        dialog.dismiss();
                    }
                });
                
                statDialog.create().show();
            }
        }
    }
    
    /**
     * Schedules a single task one second ahead that sends the first tick from the Timer thread to
     * TimerHandler; the rest of the countdown is driven by TimerHandler.
     */
    private void startTimer(){
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIMER_EVENT_NEXT;
                mTimerHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(task, 1000);
    }
    
}
