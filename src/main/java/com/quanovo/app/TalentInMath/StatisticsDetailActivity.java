/*
 * Shows the results screen: it sizes the animated StatisticsView from the display and hands it the
 * launching intent's counts. It then lists the wrong questions, each followed by the answer given,
 * in one expandable group whose title carries their number. The intent must carry the parallel
 * string lists "WrongQuestions" and "WrongResults".
 */
package com.quanovo.app.TalentInMath;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsDetailActivity extends ExpandableListActivity
{
   /* ** Constant values ** */
   private static final String WRONG_QUESTIONS = "WRONG_QUESTIONS";
   private static final String TOTAL_WRONG = "TOTAL_WRONG";
   
   /* ** Public methods ** */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Init an empty expandable list view.
      setContentView(R.layout.statistics_detail_activity);

      // Get the intent passed from parent activity.
      Intent intent = getIntent();
      
      // Get the statistics view. 
      mStatView = (StatisticsView) findViewById(R.id.view_statistics);
      // Get the width and height of the screen.
      DisplayMetrics dm = new DisplayMetrics(); 
      getWindowManager().getDefaultDisplay().getMetrics(dm);    
      // Get the phone's screen parameter and set the values to statistic view.
      mStatView.setScreenSize(dm.widthPixels, dm.heightPixels);
      mStatView.setStatisticsDetail(intent);
     
      // Get the wrong questions.
      mWrongQuestions = intent.getStringArrayListExtra("WrongQuestions");
      // Get the wrong results.
      mWrongResults = intent.getStringArrayListExtra("WrongResults");
      
      String wrongQuestionTitle;
      // With 3 wrong questions the title is the string resource followed by " (3)"; with none, a
      // separate message is used and the group has no children.
      if (mWrongQuestions.size() > 0)
      {
         wrongQuestionTitle = getString(R.string.statistics_show_wrong_question) +
         " (" + Integer.toString(mWrongQuestions.size()) + ")";
      }      
      else
      {
         wrongQuestionTitle = getString(R.string.statistics_no_wrong_question);
      }
      
      List<Map<String, String>> wrongQuestionsGroup = 
         new ArrayList<Map<String, String>>();
      List<List<Map<String, String>>> wrongQuestionsChild = 
         new ArrayList<List<Map<String, String>>>();
      Map<String, String> wrongQuestionsGroupMap =
         new HashMap<String, String>();
      // A single group: the group list and the outer child list each hold exactly one entry, and
      // the adapter pairs them by position.
      wrongQuestionsGroup.add(wrongQuestionsGroupMap);      
      wrongQuestionsGroupMap.put(WRONG_QUESTIONS, wrongQuestionTitle);
      
      List<Map<String, String>> children = new ArrayList<Map<String, String>>();
      int index = 0;
      for (String wrongQuestion : mWrongQuestions)
      {
         // Each child row reads as "2.    " plus the question plus the answer; index pairs each
         // question with its answer, so WrongResults must have at least as many entries as
         // WrongQuestions.
         Map<String, String> curChildMap = new HashMap<String, String>();
         children.add(curChildMap);
         
         // Append the user's result to the numbered wrong question.
         curChildMap.put(
            WRONG_QUESTIONS, 
            (index+1) + ".    " + wrongQuestion + mWrongResults.get(index));
         ++index;
      }
      wrongQuestionsChild.add(children);
      
      // Set up our adapter.     
      mAdapter = new SimpleExpandableListAdapter(
         this,
         wrongQuestionsGroup,
         android.R.layout.simple_expandable_list_item_1,
         new String[] { 
            WRONG_QUESTIONS, 
            TOTAL_WRONG },
         new int[] { android.R.id.text1, android.R.id.text2 },
         wrongQuestionsChild,
         android.R.layout.simple_expandable_list_item_1,
         new String[] { 
            WRONG_QUESTIONS, 
            TOTAL_WRONG },
         new int[] { android.R.id.text1,  android.R.id.text2 });
      // Only the WRONG_QUESTIONS key is put into any map, so TOTAL_WRONG has no data in either
      // group or child rows.
      setListAdapter(mAdapter);
   }   
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Only the first back press finishes the activity; repeats of a held key and every other key
      // return false, reporting the event unhandled.
      if (keyCode == KeyEvent.KEYCODE_BACK 
         && event.getRepeatCount() == 0) 
      {
         finish();  
         return true;
      }
      return false;
   }
   
   /* ** Memebers ** */
   private ExpandableListAdapter mAdapter;
   private ArrayList<String> mWrongQuestions;
   private ArrayList<String> mWrongResults;
   private StatisticsView mStatView;
}
