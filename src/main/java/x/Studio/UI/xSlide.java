/*
 * Puts a list of page views into a ViewPager and, when an indicator group is given, adds one small
 * ImageView per page to that group as a position marker. The adapter serves the views straight
 * from the list, and the page-change listener moves the focused drawable onto the selected page's
 * marker. destroy empties the page list and drops the stored references.
 */
package x.Studio.UI;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class xSlide {
	
	private Context context;
	ArrayList<View> PageViews;
	ViewGroup IndicatorViewGroup;
	ViewPager Pager;
	int ResIdOfIndicatorFocused;
	int ResIdOfIndicator;
	ImageView[] ImageViewsOfIndicator;
	
	public xSlide(Context context, ArrayList<View> pageViews, ViewGroup indicatorViewGroup, ViewPager pager, int ResIdOfIndicatorFocused, int ResIdOfIndicator){
		this.context = context;
		PageViews = pageViews;
		IndicatorViewGroup = indicatorViewGroup;
		Pager = pager;
		this.ResIdOfIndicatorFocused = ResIdOfIndicatorFocused;
		this.ResIdOfIndicator = ResIdOfIndicator;
		if(IndicatorViewGroup != null){
			// One marker per page, 20 by 20 px with 20 px side padding; the first starts focused
			// to match the pager's opening page 0.
			ImageViewsOfIndicator = new ImageView[PageViews.size()];
			for (int i = 0; i < PageViews.size(); i++) {
				ImageView imageView = new ImageView(this.context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
				imageView.setPadding(20, 0, 20, 0);
				ImageViewsOfIndicator[i] = imageView;
				if (i == 0) {
					ImageViewsOfIndicator[i].setBackgroundResource(this.ResIdOfIndicatorFocused);
				} else {
					ImageViewsOfIndicator[i].setBackgroundResource(this.ResIdOfIndicator);
				}
				IndicatorViewGroup.addView(ImageViewsOfIndicator[i]);
			}
		}
		Pager.setAdapter(new xSlidePageAdapter());
		Pager.setOnPageChangeListener(new xSlidePageChangeListener());
	}
	
	public void destroy(){
		this.context = null;
		if(PageViews != null)
			PageViews.clear();
		PageViews = null;
		if(Pager != null)
			Pager.destroyDrawingCache();
		Pager = null;
		ImageViewsOfIndicator = null;
		IndicatorViewGroup = null;
	}
	
	public class xSlidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(PageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(PageViews.get(position));
			return PageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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

	class xSlidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			if(ImageViewsOfIndicator != null){
				// Each pass sets the selected marker to focused and every other marker to the
				// plain drawable; selecting page 2 of 4 leaves only marker 2 focused.
				for (int i = 0; i < ImageViewsOfIndicator.length; i++) {
					ImageViewsOfIndicator[index]
							.setBackgroundResource(ResIdOfIndicatorFocused);
					if (index != i) {
						ImageViewsOfIndicator[i]
								.setBackgroundResource(ResIdOfIndicator);
					}
				}
			}
			
		}
		
	}

}
