/*
 * Draws an animated bar chart of quiz results on a black background. It shows seven labelled rows,
 * for total, correct and wrong answers and the four operations, each with a horizontal bar whose
 * length is proportional to its count. Callers must call setScreenSize first, since it rescales
 * the vertical spacing from the screen height and stores the width that setStatisticsDetail then
 * uses to turn the intent's counts into target bar end points. Each onDraw paints every label and
 * bar at its current length, grows one unfinished bar by one step and invalidates, so the bars
 * extend one after another until all reach their targets.
 */
package com.quanovo.app.TalentInMath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StatisticsView extends View
{
   
   /* ** Constants ** */
   private static final String TAG = "StatisticsView";
   private static final boolean DBG = false;
   private static final int TOTAL_QUESTION_PAINT = 0;
   private static final int TOTAL_CORRECT_PAINT = 1;
   private static final int TOTAL_WRONG_PAINT = 2;
   private static final int TOTAL_ADDITION_PAINT = 3;
   private static final int TOTAL_SUBTRACTION_PAINT = 4;
   private static final int TOTAL_MULTIPLICATION_PAINT = 5;
   private static final int TOTAL_DIVISION_PAINT = 6;
   private static final int TOTAL_PAINT = 7;
   /**
    * These spacing values are static but not final: setScreenSize overwrites all of them except
    * DRAWING_TEXT_START_Y, so every instance shares them and they hold the last screen size set.
    * By default each bar sits 15 pixels below its label's baseline and rows are 60 pixels apart.
    */
   private static int DRAWING_TEXT_START_Y = 40;
   private static int DRAWING_TEXT_START_Y_INCREMNET = 60;
   private static int DRAWING_LINE_START_Y = DRAWING_TEXT_START_Y + 15;
   private static int DRAWING_LINE_START_Y_INCREMNET = 
                                      DRAWING_TEXT_START_Y_INCREMNET;
   private static final int DRAWING_START_X = 10;
   /**
    * Bars stop this many pixels short of the screen's right edge; the full-length target is the
    * screen width minus this margin.
    */
   private static final int DRAWING_END_MARGIN_X = 50;
   private static int DRAWING_LINE_INCREMENT = 15;
      
   /* ** Constructor ** */
   public StatisticsView(Context context, AttributeSet attr) 
   {
      // Both constructors store the context for the string lookups in setStatisticsDetail and
      // build the paints, so a view inflated from layout and one created in code start alike.
      super(context, attr);
      mContext = context;
      init();
   }
   
   public StatisticsView(Context context)
   {
      super(context);
      mContext = context;
      init();
   }
   
   /* ** public methods ** */
   // Set the statistics detail in the drawing. 
   public void setStatisticsDetail(Intent intent)
   {
      // Counts arrive as string extras; a missing one reaches Integer.valueOf as null and throws
      // NumberFormatException, as does a non-numeric value.
      mTotalQuestions = Integer.valueOf(
         intent.getStringExtra("TotalQuestions"));
      mTotalCorrect = Integer.valueOf(
         intent.getStringExtra("TotalCorrect"));
      mTotalWrong = Integer.valueOf(
         intent.getStringExtra("TotalWrong"));
      mTotalAddition = Integer.valueOf(
         intent.getStringExtra("Addition"));
      mTotalSubtraction = Integer.valueOf(
         intent.getStringExtra("Subtraction"));
      mTotalMul = Integer.valueOf(
         intent.getStringExtra("Multiplication"));
      mTotalDiv = Integer.valueOf(
         intent.getStringExtra("Division"));
      // The timeout flag defaults to false when the extra is absent.
      mIsTimeout = intent.getBooleanExtra("IsTimeOut", false);
      
      // Setting every bar's right end back to the left start restarts the animation from empty on
      // each call.
      mQuestionCounter = DRAWING_START_X;
      mCorrectCounter = DRAWING_START_X;
      mWrongCounter = DRAWING_START_X;
      mAdditionCounter = DRAWING_START_X;
      mSubtractionCounter = DRAWING_START_X;
      mMulCounter = DRAWING_START_X;
      mDivCounter = DRAWING_START_X;
      
      // Targets are absolute x end points: on a 480-pixel-wide screen the full bar ends at 430,
      // and 10 questions give 43 pixels per question, so 7 correct ends at 301.
      mQuestionLimited = mScreenWidthInPixel - DRAWING_END_MARGIN_X;
      float fraction = mQuestionLimited / (float)mTotalQuestions;
      
      mCorrectLimited = getLimitation(
         mTotalQuestions, 
         mTotalCorrect, 
         fraction);
      mWrongLimited = getLimitation(
         mTotalQuestions, 
         mTotalWrong, 
         fraction);
      mAdditionLimited = getLimitation(
         mTotalQuestions, 
         mTotalAddition, 
         fraction);
      mSubtractionLimited = getLimitation(
         mTotalQuestions, 
         mTotalSubtraction, 
         fraction);
      mMulLimited = getLimitation(
         mTotalQuestions, 
         mTotalMul, 
         fraction);
      mDivLimited = getLimitation(
         mTotalQuestions, 
         mTotalDiv, 
         fraction);
      
      // Each label is its string resource, a colon and the count, for example the correct-count
      // resource followed by ": 7".
      mTotalQuestionString = mContext.getString(R.string.statistics_view_total_question) + ": " + mTotalQuestions;
      mTotalCorrectString = mContext.getString(R.string.statistics_view_total_correct) + ": " + mTotalCorrect;
      mTotalWrongString = mContext.getString(R.string.statistics_view_total_wrong) + ": " + mTotalWrong;
      mTotalAdditionString = mContext.getString(R.string.statistics_view_total_addition) + ": " + mTotalAddition;
      mTotalSubtractionString = mContext.getString(R.string.statistics_view_total_subtraction) + ": " + mTotalSubtraction;
      mTotalMulString = mContext.getString(R.string.statistics_view_total_multiplication) + ": " + mTotalMul;
      mTotalDivString = mContext.getString(R.string.statistics_view_total_division) + ": " + mTotalDiv;
      
      // If it is time out, append the timeout message to the operation totals. 
      if (mIsTimeout)
      {
         // The timeout note is added only to the four operation rows, not to the total, correct or
         // wrong rows.
         mTotalAdditionString += " ";
         mTotalAdditionString +=
            mContext.getString(R.string.statistics_view_timeout_msg);
         mTotalSubtractionString += " " ;
         mTotalSubtractionString +=
            mContext.getString(R.string.statistics_view_timeout_msg);
         mTotalMulString += " " ;
         mTotalMulString +=
            mContext.getString(R.string.statistics_view_timeout_msg);
         mTotalDivString += " ";
         mTotalDivString +=
            mContext.getString(R.string.statistics_view_timeout_msg);
      }
   }
   
   // set the screen parameters in the drawing. 
   public void setScreenSize(int width, int height)
   {
      mScreenWidthInPixel = width;
      mScreenHeightInPixel = height;
      
      double factor;
      // Picks a vertical scale factor from height bands; above 1600 pixels it keeps rising by 0.1
      // per 100 pixels, so 1920 gives 2.12.
      if (mScreenHeightInPixel < 600)
      {
         // Heights under 600 pixels shrink the spacing below the default: 0.9 puts rows 54 pixels
         // apart.
         factor = 0.9;
      }
      else if ((mScreenHeightInPixel >= 600) && (mScreenHeightInPixel < 1000))
      {
         factor = 1;
      }
      else if ((mScreenHeightInPixel >= 1000) && (mScreenHeightInPixel < 1200))
      {
         factor = 1.3;
      }
      else if ((mScreenHeightInPixel >= 1200) && (mScreenHeightInPixel < 1400))
      {
         factor = 1.4;
      }
      else if ((mScreenHeightInPixel >= 1400) && (mScreenHeightInPixel < 1500))
      {
         factor = 1.7;
      }
      else if ((mScreenHeightInPixel >= 1500) && (mScreenHeightInPixel < 1600))
      {
         factor = 1.8;
      }
      else
      {
         factor = 1.8 + (mScreenHeightInPixel - 1600.0)/1000;
      }
      // With factor 2.12, rows are 127 pixels apart, the first bar sits at y 71, and each
      // animation step is 31 pixels; the first label's y of 40 is never scaled.
      DRAWING_TEXT_START_Y_INCREMNET = (int) (60 * factor);
      DRAWING_LINE_START_Y = (int) (DRAWING_TEXT_START_Y + (factor * 15));
      DRAWING_LINE_START_Y_INCREMNET = DRAWING_TEXT_START_Y_INCREMNET;
      DRAWING_LINE_INCREMENT = (int) (factor * 15);
   }
   
   /* ** protected methods ** */
   @Override
   protected void onDraw(Canvas canvas) 
   {
      // Fill canvas background color.
      canvas.drawColor(0xFF000000);

      // Draw the labels.
      canvas.drawText(
         mTotalQuestionString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y, 
         mPaints[TOTAL_QUESTION_PAINT]);
      // Row k's label baseline is DRAWING_TEXT_START_Y plus k increments, and its bar adds the
      // same increment to DRAWING_LINE_START_Y, so each bar stays a fixed offset below its label
      // as the spacing scales.
      canvas.drawText(
         mTotalCorrectString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET, 
         mPaints[TOTAL_CORRECT_PAINT]);
      canvas.drawText(
         mTotalWrongString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET * 2, 
         mPaints[TOTAL_WRONG_PAINT]);
      canvas.drawText(
         mTotalAdditionString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET * 3, 
         mPaints[TOTAL_ADDITION_PAINT]);
      canvas.drawText(
         mTotalSubtractionString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET * 4, 
         mPaints[TOTAL_SUBTRACTION_PAINT]);
      canvas.drawText(
         mTotalMulString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET * 5, 
         mPaints[TOTAL_MULTIPLICATION_PAINT]);
      canvas.drawText(
         mTotalDivString, 
         DRAWING_START_X, 
         DRAWING_TEXT_START_Y + DRAWING_TEXT_START_Y_INCREMNET * 6, 
         mPaints[TOTAL_DIVISION_PAINT]);
      
      // Draw the lines.
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y, 
         mQuestionCounter, 
         DRAWING_LINE_START_Y, 
         mPaints[TOTAL_QUESTION_PAINT]);
      // Bars run from DRAWING_START_X to each row's current counter; a bar not yet grown starts
      // and ends at the same x.
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET, 
         mCorrectCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET, 
         mPaints[TOTAL_CORRECT_PAINT]);
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 2, 
         mWrongCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 2, 
         mPaints[TOTAL_WRONG_PAINT]);
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 3, 
         mAdditionCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 3, 
         mPaints[TOTAL_ADDITION_PAINT]);
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 4, 
         mSubtractionCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 4, 
         mPaints[TOTAL_SUBTRACTION_PAINT]);
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 5, 
         mMulCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 5, 
         mPaints[TOTAL_MULTIPLICATION_PAINT]);
      drawLine(
         canvas, 
         DRAWING_START_X, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 6, 
         mDivCounter, 
         DRAWING_LINE_START_Y + DRAWING_LINE_START_Y_INCREMNET * 6, 
         mPaints[TOTAL_DIVISION_PAINT]);
      
      // Grow the first unfinished line and redraw until all lines are complete.
      if (incrementLength(TOTAL_QUESTION_PAINT, mQuestionLimited) ||
      incrementLength(TOTAL_CORRECT_PAINT, mCorrectLimited) ||
      incrementLength(TOTAL_WRONG_PAINT, mWrongLimited) ||
      incrementLength(TOTAL_ADDITION_PAINT, mAdditionLimited) ||
      incrementLength(TOTAL_SUBTRACTION_PAINT, mSubtractionLimited) ||
      incrementLength(TOTAL_MULTIPLICATION_PAINT, mMulLimited) ||
      incrementLength(TOTAL_DIVISION_PAINT, mDivLimited) )
      {
         // The || chain short-circuits, so each frame grows only the first bar still below its
         // target; bars therefore fill top to bottom, and once every call returns false no further
         // redraw is requested.
         invalidate();
      }
   }
   
   /* ** Private methods ** */
   private void init() 
   {
      // Paints are indexed by the row constants, with TOTAL_PAINT as the array size; their text
      // size and stroke width are fixed pixels and are not rescaled by setScreenSize.
      mPaints = new Paint[TOTAL_PAINT];
           
      mPaints[TOTAL_QUESTION_PAINT] =  new Paint();
      mPaints[TOTAL_QUESTION_PAINT].setAntiAlias(true);
      mPaints[TOTAL_QUESTION_PAINT].setStyle(Paint.Style.FILL);
      mPaints[TOTAL_QUESTION_PAINT].setStrokeWidth(8);
      mPaints[TOTAL_QUESTION_PAINT].setTextSize(24);
      mPaints[TOTAL_QUESTION_PAINT].setColor(0xFFF9FC03);
      
      // Each other row's paint copies the first paint's settings and differs only in color.
      mPaints[TOTAL_CORRECT_PAINT] = new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_CORRECT_PAINT].setColor(0xFF00FF00);

      mPaints[TOTAL_WRONG_PAINT] = new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_WRONG_PAINT].setColor(0xFFFF0000);

      mPaints[TOTAL_ADDITION_PAINT] = 
         new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_ADDITION_PAINT].setColor(0xFF00D2FF);

      mPaints[TOTAL_SUBTRACTION_PAINT] = 
         new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_SUBTRACTION_PAINT].setColor(0xFF96FF00);

      mPaints[TOTAL_MULTIPLICATION_PAINT] =
         new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_MULTIPLICATION_PAINT].setColor(0xFFFD0FFA);
      
      mPaints[TOTAL_DIVISION_PAINT] =
         new Paint(mPaints[TOTAL_QUESTION_PAINT]);
      mPaints[TOTAL_DIVISION_PAINT].setColor(0xFF88DDAA);
   }
   
   /**
    * Returns the target x end point for a count: for cur below total the remainder leaves cur
    * unchanged, giving cur times fraction, while cur equal to total takes its own branch because
    * cur % total would be 0 and give an empty bar; 10 of 10 at 43 pixels each gives 430.
    */
   private int getLimitation(int total, int cur, float fraction)
   {
      int result;
      if (total == cur)
      {
         result = (int)(total * fraction); 
      }
      else
      {
         result = (int)(((float)cur % ( total )) * fraction);
      }
      return result;
   }
      
   private void drawLine(
      Canvas canvas, 
      float startX, 
      float startY, 
      float stopX, 
      float stopY, 
      Paint paint) 
   {
      canvas.drawLine(startX, startY, stopX, stopY, paint);
   }
   
   /*
    * Increases the length of the line of the specified paint type.  If the
    * line has reached its limit, we return false, otherwise return true;
    * */
   private boolean incrementLength(int paintIndex, int limitation)
   {
      // Returns true when it grew the bar, and false when the bar is already at or past its limit
      // or the index is unknown. The check comes before the step, so a bar can end up to one step
      // beyond its target: with limit 301 and step 15 from 10, the counter goes from 295 to 310
      // and then stops.
      boolean result = true;
      // Increment the line of the specified paint index.
      switch (paintIndex) 
      {
         case TOTAL_QUESTION_PAINT:
         {
            if (mQuestionCounter < limitation) 
            {
                mQuestionCounter += DRAWING_LINE_INCREMENT;
            }
            else
            {
               result = false;
            }
            break;
         }
         case TOTAL_CORRECT_PAINT: 
         {
            if (mCorrectCounter < limitation) 
            {
               mCorrectCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }
            break;
         }
         case TOTAL_WRONG_PAINT: 
         {
            if (mWrongCounter < limitation) 
            {
               mWrongCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }        
            break;
         } 
         case TOTAL_ADDITION_PAINT:
         {
            if (mAdditionCounter < limitation) 
            {
               mAdditionCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }        
            break;        
         }
         case TOTAL_SUBTRACTION_PAINT: 
         {
            if (mSubtractionCounter < limitation) 
            {
                mSubtractionCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }        
            break;        
         }
         case TOTAL_MULTIPLICATION_PAINT: 
         {
            if (mMulCounter < limitation) 
            {
               mMulCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }        
            break;        
         }
         case TOTAL_DIVISION_PAINT: 
         {
            if (mDivCounter < limitation) 
            {
               mDivCounter += DRAWING_LINE_INCREMENT;
            }
            else 
            {
               result = false;
            }        
            break;        
         }
         default:
         {
            result = false;
            break;
         }
      }
      return result;
   }
   
   /* ** Private members ** */
   Context mContext;
   
   /**
    * Label texts are built once in setStatisticsDetail, so onDraw only draws them.
    */
   private String mTotalQuestionString;
   private String mTotalCorrectString;
   private String mTotalWrongString;
   private String mTotalAdditionString;
   private String mTotalSubtractionString;
   private String mTotalMulString;
   private String mTotalDivString;  
           
   private Paint[] mPaints;
      
   /**
    * Raw counts from the intent, used only to build the bar limits and the label texts.
    */
   private int mTotalQuestions;
   private int mTotalCorrect;
   private int mTotalWrong;
   private int mTotalAddition;
   private int mTotalSubtraction;
   private int mTotalMul;
   private int mTotalDiv;
              
   /**
    * Current right end x of each bar, starting at DRAWING_START_X and advanced by incrementLength.
    */
   private int mCorrectCounter;
   private int mQuestionCounter;
   private int mWrongCounter;
   private int mAdditionCounter;
   private int mSubtractionCounter;
   private int mMulCounter;
   private int mDivCounter;
          
   /**
    * Target right end x of each bar, computed in setStatisticsDetail; growth stops once the
    * matching counter reaches it.
    */
   private int mCorrectLimited;
   private int mQuestionLimited;
   private int mWrongLimited;
   private int mAdditionLimited;
   private int mSubtractionLimited;
   private int mMulLimited;
   private int mDivLimited;
   
   /**
    * Width sets the full bar length; height only selects the scale factor in setScreenSize.
    */
   private int mScreenWidthInPixel;
   private int mScreenHeightInPixel;
   private boolean mIsTimeout;
}
