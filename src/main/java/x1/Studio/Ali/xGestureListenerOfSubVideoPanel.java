/*
 * Turns horizontal flings into a carousel over a list of view groups. One group is visible at a
 * time, and each accepted fling animates the next or previous group in and hides the current one,
 * wrapping at both ends. Index and IsRight are shared by the stepping methods. IsRight records the
 * last direction, and a reversal takes one extra step so that Index switches between its two
 * meanings: one past the shown group when moving forward, and equal to it when moving back. With
 * fewer than two groups, no step does anything.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.List;

import x.quintezz.cam.R;

public class xGestureListenerOfSubVideoPanel implements GestureDetector.OnGestureListener
{

	/**
	 * The fling limits are in pixels and pixels per second: more than 10 px of horizontal travel,
	 * more than 100 px/s of horizontal speed, and at most 100 px of vertical drift.
	 */
	private static final int SWIPE_MIN_DISTANCE = 10;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private List<ViewGroup> ViewGroups;
	private int Index=0;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private boolean IsRight=true;

	Context context;
	
	public xGestureListenerOfSubVideoPanel(Context context,List<ViewGroup> groups)
	{
		this.context=context;
		ViewGroups=groups;
		InitShow();
	}
	
	private void InitShow()
	{
		Index=0;
		for(int i=0;i<ViewGroups.size();i++)
		{
			if(Index==i)
			{
				ViewGroups.get(i).setVisibility(View.VISIBLE);
			}
			else
			{
				ViewGroups.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Moves forward. Going this way the index stays one past the group shown (the extra step of a
	 * reversal puts it there), so the group before the index comes in and the one before that goes
	 * out. After the last index it wraps to 0, bringing the last group in.
	 */
	private void ShowNextRight()
	{
		if(ViewGroups.size()>1)
		{
			Index++;
			if(Index<ViewGroups.size())
			{
				// Example with 3 groups, moving forward: Index goes from 1 to 2, group 1 enters,
				// and group (2+3-2)%3 = 0 leaves.
				RightToLeft(ViewGroups.get(Index-1),ViewGroups.get((Index+ViewGroups.size()-2)%ViewGroups.size()));
			}
			else
			{
				Index=0;
				// After the wrap, Index 0 is again one past the shown last group, counting modulo
				// the size.
				RightToLeft(ViewGroups.get(ViewGroups.size()-1),ViewGroups.get(ViewGroups.size()-2));
			}
		}
	}
	
	/**
	 * Moves back. In this direction Index equals the shown group: the group at the new Index
	 * enters and the one after it leaves. Going back from 0 wraps to the last group and sets Index
	 * to size - 1.
	 */
	private void ShowNextLeft()
	{
		if(ViewGroups.size()>1)
		{
			Index--;
			if(Index<0)
			{
				Index=0;
				LeftToRight(ViewGroups.get(ViewGroups.size()-1),ViewGroups.get(Index));
				Index=ViewGroups.size()-1;
			}
			else
			{
				LeftToRight(ViewGroups.get(Index),ViewGroups.get(Index+1));
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) 
			{
				return false;
			}

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// The first fling after a change of direction takes one extra step to realign
				// Index. From the start state with 3 groups, the extra call moves Index to 1 while
				// group 0 stays shown, and the second call shows group 1 with Index at 2.
				if(IsRight)
				{
					ShowNextRight();
					IsRight=false;
				}
				ShowNextRight();
			} 
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{
				if(!IsRight)
				{
					ShowNextLeft();
					IsRight=true;
				}
				ShowNextLeft();
			}	
		
		// Any fling within the vertical limit is reported as handled, even one too short or too
		// slow to move anything.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{

		return false;
	}
	
	/**
	 * The enter view is made visible and the exit view gone right away; the animations set on them
	 * carry the visible change.
	 */
	public void LeftToRight(ViewGroup enterView, ViewGroup exitView)
	{		
		enterView.setVisibility(View.VISIBLE);//显示把上层UI
		Animation push_left_in=AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		enterView.setAnimation(push_left_in);
		Animation push_right_out=AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		exitView.setAnimation(push_right_out);
		exitView.setVisibility(View.GONE);//隐藏原UI
	}
	
	public void RightToLeft(ViewGroup enterView, ViewGroup exitView)
	{
		Animation push_left_out = AnimationUtils.loadAnimation(context,R.anim.push_left_out);
		exitView.setAnimation(push_left_out);
		
		enterView.setVisibility(View.VISIBLE);
		Animation push_right_in = AnimationUtils.loadAnimation(context,R.anim.push_right_in);
		enterView.setAnimation(push_right_in);
		
		exitView.setVisibility(View.GONE);
	}
}
