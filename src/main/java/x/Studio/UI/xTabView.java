/*
 * Builds a vertical layout with a row of tab titles, a thin cursor strip and a ViewPager of
 * caller-supplied views. All of these are created by InitTabView, which must run before the index
 * getters. Clicking a title moves the pager to that index, and the page-change listener then
 * slides the cursor with a 300 ms translate animation and records the last and current index. When
 * that animation ends, its listener recolours the previous and current titles and forwards both
 * indexes to any registered OnSubViewPageChangeListener, so title colours change only after the
 * cursor stops.
 */
package x.Studio.UI;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import x.Studio.Kernel.Global;

public class xTabView extends LinearLayout{

	/**
	 * Cursor image width and its left inset within one tab, both in px, are set in InitTabView and
	 * used in every animation step.
	 */
	private int TabCursorImageWidth;
	private int TabCursorOffset = 0;
	private ImageView TabCursor;
	private ViewPager TabViewPager;
	private List<TextView> TabTextViewList;
	private List<View> TabViewList;
	private int TitleTextColor;
	private int TitleTextSelectedColor;
	private TabViewOnPageChangeListener TabViewPagerOnPageChangeListener;
	private OnSubViewPageChangeListener SubViewPageChangeListener;
	
	public xTabView(Context context) {
        super(context);
    }

	public xTabView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	/**
	 * Each call appends a further title row, cursor strip and pager to this layout.
	 */
	public void InitTabView(DisplayMetrics dm, Drawable TitleBg, List<String> TabTextList, int TabTextDefaultColor, int TabTextSelectedColor, Drawable CursorDrawable, List<View> ViewList, Drawable ViewBg){
		setOrientation(VERTICAL);
        LinearLayout TabViewTitle = new LinearLayout(super.getContext());
        TabViewTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Global.DipToPx(super.getContext(), 30)));
        if(TitleBg != null){
        	TabViewTitle.setBackgroundDrawable(TitleBg);
        }
        this.addView(TabViewTitle);
        
        TitleTextColor = TabTextDefaultColor;   
        TitleTextSelectedColor = TabTextSelectedColor;
        TabTextViewList = new ArrayList<TextView>();
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.weight = 1;
        // Null entries are skipped, so a title's index is its position among the non-null entries,
        // which is the page its click selects; the first title starts in the selected colour.
        for(String text : TabTextList){
        	if(text != null){
        		TextView tv = new TextView(super.getContext());
        		tv.setText(text);
        		tv.setLayoutParams(lp);
        		tv.setGravity(Gravity.CENTER);        		
        		tv.setTextColor(TabTextViewList.size() == 0 ? TabTextSelectedColor : TabTextDefaultColor);
        		tv.setOnClickListener(new TabViewTitleOnClickListener(TabTextViewList.size()));
        		TabTextViewList.add(tv);
        		TabViewTitle.addView(tv); 
        	}
        }
        
        TabCursor = new ImageView(super.getContext());
        // The strip spans the full width at 2 dp; the image matrix, not the view's position,
        // places the drawable within it.
        TabCursor.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Global.DipToPx(super.getContext(), 2)));
        TabCursor.setScaleType(ImageView.ScaleType.MATRIX);
        TabCursor.setImageDrawable(CursorDrawable);
        this.addView(TabCursor);
        
        TabCursorImageWidth = CursorDrawable.getIntrinsicWidth();
        // Centres the cursor in the first tab, e.g. a 1080 px screen with 3 tabs and a 60 px image
        // gives (360 - 60) / 2 = 150; the title list needs at least one non-null entry.
        TabCursorOffset = ((dm.widthPixels/TabTextViewList.size()) - TabCursorImageWidth) / 2;
        Matrix cursorMatrix = new Matrix();
        cursorMatrix.postTranslate(TabCursorOffset, 0);
        TabCursor.setImageMatrix(cursorMatrix);
        
        TabViewPager = new ViewPager(super.getContext());
		LayoutParams lm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lm.weight = 1;
		lm.gravity = Gravity.CENTER;
		TabViewPager.setLayoutParams(lm);
		TabViewPager.setBackgroundDrawable(ViewBg);
		TabViewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ANIMATION_CACHE);
		this.addView(TabViewPager);
		
		TabViewList = ViewList;
		TabViewPager.setAdapter(new TabViewPagerAdapter(TabViewList));
		TabViewPagerOnPageChangeListener = new TabViewOnPageChangeListener();
		TabViewPager.setOnPageChangeListener(TabViewPagerOnPageChangeListener);
		TabViewPager.setCurrentItem(0);
	}
	
	/**
	 * Uses the listener's recorded index, which changes as soon as a page is selected, before the
	 * cursor animation ends.
	 */
	public View getCurrentSubView(){
		return TabViewList.get(TabViewPagerOnPageChangeListener.GetCurrentIndex());
	}
	
	public int getCurrentIndex(){
		return TabViewPagerOnPageChangeListener.GetCurrentIndex();
	}
	
	public class TabViewPagerAdapter extends PagerAdapter {
		
		public List<View> mListViews;

		public TabViewPagerAdapter(List<View> mListViews) {  
			this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public int getCount() {  
			return mListViews.size();//返回页卡的数量 
		}

		@Override
		public Object instantiateItem(View container, int position){  //这个方法用来实例化页卡  
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position); 
		}

		@Override
		public void destroyItem(View container, int position, Object object) {//销毁页卡  
			((ViewPager) container).removeView(mListViews.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {//这个方法用来判断显示的是否是同一页卡，这里我们就将其返回结果返回即可
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {  
		}  

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {  
		}  

		@Override
		public Parcelable saveState() {  
			return null;  
		}  

		@Override
		public void startUpdate(View container) {  
		}
	}
	
	public class TabViewTitleOnClickListener implements OnClickListener{
		private int index = -1;
		
		public TabViewTitleOnClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if(index > -1){
				TabViewPager.setCurrentItem(index);
			}
		}
	}
	
	public class TabViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private TabViewAnimationListener MyTabViewAnimationListener;
		/**
		 * Both start at 0 to match the pager's first page; on each selection, TabLastIndex takes
		 * the old current value.
		 */
		private int TabCurrentIndex = 0;
		private int TabLastIndex = 0;
		
		public int GetCurrentIndex(){
			return TabCurrentIndex;
		}
		
		public int GetLastIndex(){
			return TabLastIndex;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			 // Two insets plus the image width make one tab width, e.g. 2 * 150 + 60 = 360, so
			 // page n starts n * 360 px right of the inset.
			 int offset = TabCursorOffset * 2 + TabCursorImageWidth;//两个相邻页面的偏移量   
			 
			 // The start position comes from the previous index before it is overwritten below;
			 // both positions omit the starting offset that the image matrix already applies.
			 Animation animation = new TranslateAnimation(TabCurrentIndex * offset, offset * position, 0, 0);  
			 // One animation listener is created on first use and reused for every later
			 // selection.
			 if(MyTabViewAnimationListener == null){
				 MyTabViewAnimationListener = new TabViewAnimationListener();
			 }
			 animation.setAnimationListener(MyTabViewAnimationListener);
			 TabLastIndex = TabCurrentIndex;
			 TabCurrentIndex = position;
			 animation.setFillAfter(true);//动画终止时停止在最后一帧，不然会回到没有执行前的状态  
			 animation.setDuration(300);//动画持续时间，0.3秒  
			 TabCursor.startAnimation(animation);//是用ImageView来显示动画的
		}
	}
	
	public class TabViewAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The indexes are read when the animation ends, not when it starts, so the colours
			// follow whatever the listener holds at that moment.
			if(TabViewPagerOnPageChangeListener != null && TabTextViewList != null && TabTextViewList.size() > 0){
				TextView TabLastTextView = TabTextViewList.get(TabViewPagerOnPageChangeListener.GetLastIndex());
				if(TabLastTextView != null){
					TabLastTextView.setTextColor(TitleTextColor);
				}
				TextView TabCurrentTextView = TabTextViewList.get(TabViewPagerOnPageChangeListener.GetCurrentIndex());
				if(TabCurrentTextView != null){
					TabCurrentTextView.setTextColor(TitleTextSelectedColor);
				}
			}
			if(SubViewPageChangeListener != null){
				// Callers get the indexes only after the cursor stops moving, about 300 ms after
				// the page change.
				SubViewPageChangeListener.onPageChanged(TabViewPagerOnPageChangeListener.GetCurrentIndex(), TabViewPagerOnPageChangeListener.GetLastIndex());
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}
	
	public void SetOnSubViewPageChangeListener(OnSubViewPageChangeListener onPageChangeListener){
		this.SubViewPageChangeListener = onPageChangeListener;
	}
	
	/**
	 * A callback for code that reacts to a tab change, receiving the new page index and then the
	 * previous one.
	 */
	public interface OnSubViewPageChangeListener {
		public void onPageChanged(int CurrentIndex, int LastIndex);
	}
	
}
