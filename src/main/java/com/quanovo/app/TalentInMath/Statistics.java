/*
 * Tallies a quiz session: judgeExpressionInt compares each answer with an Expression's integer
 * result, updates overall and per-operation counters and records every wrong question with the
 * answer given, and the getters turn those counters into totals, rounded percentages and a score.
 * The question total is never counted here; setTotalQuestions must supply it before getTotalWrong
 * or getScore mean anything, and cleanAll resets all other state.
 */
package com.quanovo.app.TalentInMath;

import java.util.ArrayList;

public class Statistics
{
   /* ** Constructor ** */
   public Statistics()
   {
      cleanAll();
   }
   
   /* ** Public methods ** */
   public boolean judgeExpressionInt(Expression e, String userResult)
   {
      // An answer is correct only when it is non-null, non-empty and parses to the expected
      // integer; null or empty counts as wrong, and a non-numeric answer makes Integer.valueOf
      // throw NumberFormatException, which is not caught here.
      boolean result = true;
      // is the final result right?
      if (!(userResult == null) &&
          !userResult.equals("") &&
          (e.getResultInt() == Integer.valueOf(userResult).intValue()))
      {
         mTotalCorrect++;
      }  
      else
      {
         result = false;
        
         // Both lists grow together, so index i of each describes the same wrong answer.
         mWrongQuestions.add(e.getExpressionString());
         mWrongResults.add(userResult);
      }
      
      // increase the counter of the expression's operation type.
      String sign = getSign(e.getExpressionString());
      // When getSign finds no operator it returns an empty string and no operation counter
      // changes.
      if (sign.equals("+")) 
      {
         mTotalAdditions++;
         if (result)
         {
            mCorrectAdditions++;
         }
      }      
      else if (sign.equals("-"))
      {
         mTotalSubtractions++;
         if (result)
         {
            mCorrectSubtractions++;
         }
      }
      else if (sign.equals("x"))
      {
         // Multiplication and division keep totals only; no correct count exists for them.
         mTotalMultiplications++;
      }
      else if (sign.equals("/"))
      {
         mTotalDivisions++;
      }
      return result;
   }
   
   public int getTotalQuestions() {
      return mTotalQuestions;
   }
   
   public void setTotalQuestions(int total) {
      mTotalQuestions = total;
   }
   
   public int getTotalCorrect()
   {
      return mTotalCorrect;      
   }
   
   public int getTotalWrong()
   {
      return mTotalQuestions - mTotalCorrect;
   }
   
   public int getTotalAdditions()
   {
      return mTotalAdditions;
   }
   
   public int getTotalSubtractions()
   {
      return mTotalSubtractions;
   }
   
   public int getTotalMultiplications()
   {
      return mTotalMultiplications;
   }
   
   public int getTotalDivisions()
   {
      return mTotalDivisions;
   }
   
   public int getCorrectAdditions()
   {
      return mCorrectAdditions;
   }
   
   public int getCorrectSubtractions()
   {
      return mCorrectSubtractions;
   }
   
   public String getAdditionAccuracy()
   {
      String outputAccuracy;
      if (getTotalAdditions() > 0)
      {
         // Cast before dividing to avoid integer division: 2 correct of 3 gives 0.6667, which
         // rounds to 67 and is shown as "67%".
         float addAccuracy = (float) getCorrectAdditions() / getTotalAdditions();
         // round the accuracy to integer.
         outputAccuracy = Math.round(addAccuracy * 100) + "%";
      }
      else
      {
         outputAccuracy = "N/A";
      }
      return outputAccuracy;
   }
   
   public String getSubtractionAccuracy()
   {
      String outputAccuracy;
      if (getTotalSubtractions() > 0)
      {
         float subAccuracy = (float) getCorrectSubtractions() / getTotalSubtractions();
         outputAccuracy = Math.round(subAccuracy * 100) + "%";
      }
      else
      {
         outputAccuracy = "N/A";
      }
      return outputAccuracy;
   }
   
   /**
    * Returns a whole percentage as a float: 7 correct of 9 gives 0.7778, rounded to 78; zero
    * questions yields 0 instead of dividing by zero.
    */
   public float getScore()
   {
      if (getTotalQuestions() != 0)
         mScore = (float) getTotalCorrect() / getTotalQuestions();
      else
         mScore = (float) 0.0;
      return Math.round(mScore * 100);
   }

   public ArrayList<String> getWrongQuestions()
   {
      return mWrongQuestions;
   }
   
   public ArrayList<String> getWrongResults()
   {
      return mWrongResults;
   }
   
   public void cleanAll()
   {
      // mTotalQuestions is not reset here and keeps its last set value.
      mTotalCorrect = 0;
      mTotalAdditions = 0;
      mTotalSubtractions = 0;
      mTotalMultiplications = 0;
      mTotalDivisions = 0;
      mCorrectAdditions = 0;
      mCorrectSubtractions = 0;    
      mScore = (float) 0.0;
      mWrongQuestions.clear();
      mWrongResults.clear();    
   }

   /* ** Private methods ** */
   private String getSign(String exp)
   {
      // Returns the first operator found, tested in the fixed order +, -, x, /, anywhere in the
      // string; none found gives an empty string.
      if (exp.indexOf("+") != -1) {
         return "+";
      }
      else if (exp.indexOf("-") != -1) {
         return "-";
      }
      else if (exp.indexOf("x") != -1) {
         return "x";
      }
      else if (exp.indexOf("/") != -1) {
         return "/";
      }
         
      return "";
   }   
   
   /* ** Private members ** */
   private int mTotalQuestions;   
   private int mTotalCorrect;
   private int mTotalAdditions;
   private int mTotalSubtractions;
   private int mTotalMultiplications;
   private int mTotalDivisions;
   private int mCorrectAdditions;
   private int mCorrectSubtractions;
   private float mScore;
   private ArrayList<String> mWrongQuestions = new ArrayList<String>();
   private ArrayList<String> mWrongResults = new ArrayList<String>();  
}
