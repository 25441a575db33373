/*
 * Builds a paged slideshow: the constructor hands a caller-supplied list of page views to a
 * ViewPager through an inner adapter and, when an indicator container is given, fills it with one
 * dot image per page. A page-change listener then repaints the dots so that only the dot of the
 * selected page shows the focused drawable. The page list, the dot array and both resource ids are
 * shared between the outer object and the two inner classes. destroy drops these references once
 * the slideshow is no longer needed.
 */
package x1.Studio.Ali;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class xSlide 
{

	private Context context;
	/**
	 * The adapter reads this list directly. Its size at construction fixes the number of dots,
	 * while getCount follows the list's current size.
	 */
	ArrayList<View> PageViews;  
	ViewGroup IndicatorViewGroup;
	ViewPager Pager; 
	ImageView[] ImageViewsOfIndicator;
    int ResIdOfIndicatorFocused;
    int ResIdOfIndicator;
    
	public xSlide(Context context,ArrayList<View> PageViews ,ViewGroup IndicatorViewGroup,ViewPager Pager,int ResIdOfIndicatorFocused, int ResIdOfIndicator)
    {
		this.context = context;
		this.PageViews = PageViews;
		this.IndicatorViewGroup = IndicatorViewGroup;
		this.Pager = Pager;
		this.ResIdOfIndicatorFocused = ResIdOfIndicatorFocused;
		this.ResIdOfIndicator = ResIdOfIndicator;
		// Without an indicator container the dot array stays null, and the page-change listener
		// then skips its repainting.
		if(IndicatorViewGroup != null)
        {
            ImageViewsOfIndicator = new ImageView[PageViews.size()];  
            for (int i = 0; i < PageViews.size(); i++) 
            {  
                ImageView imageView = new ImageView(this.context);  
                // Each dot is 20 by 20 pixels with 20 pixels of padding on the left and right.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));  
                imageView.setPadding(20, 0, 20, 0);  
                ImageViewsOfIndicator[i] = imageView;  
                // Page 0 is shown first, so its dot starts with the focused drawable.
                if (i == 0) 
                {  
                    ImageViewsOfIndicator[i].setBackgroundResource(ResIdOfIndicatorFocused);  
                }
                else 
                {  
                    ImageViewsOfIndicator[i].setBackgroundResource(ResIdOfIndicator);  
                }         
                IndicatorViewGroup.addView(ImageViewsOfIndicator[i]);  
            }
        }
		Pager.setAdapter(new xSlidePageAdapter());  
		Pager.setOnPageChangeListener(new xSlidePageChangeListener());  
    }
	
	/**
	 * Clears the caller's page list in place and drops all references. Afterwards the adapter has
	 * no page list to read, so the pager should not be asked for pages again.
	 */
	public void destroy()
	{
		context = null;
		if(PageViews != null)
		{
			PageViews.clear();
		}
		PageViews = null; 
		if(Pager != null)
		{
			Pager.destroyDrawingCache();
		}
		Pager = null; 
		ImageViewsOfIndicator = null;   
		IndicatorViewGroup = null;
	}
	
	class xSlidePageAdapter extends PagerAdapter  
    {  
  
        @Override  
        public int getCount() 
        {  
            return PageViews.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) 
        {  
            // instantiateItem returns the page view itself, so a view belongs to a position
            // exactly when it is that same object.
            return arg0 == arg1;  
        }  
  
        @Override  
        public int getItemPosition(Object object) 
        {  
            return super.getItemPosition(object);  
        }  
  
        @Override  
        public void destroyItem(View container, int position, Object object)   
        {  
            ((ViewPager) container).removeView(PageViews.get(position));  
        }  
  
        /**
         * Adds the page view at this position to the pager and returns it as the key that
         * isViewFromObject matches.
         */
        @Override  
        public Object instantiateItem(View container, int position) 
        {  
            ((ViewPager) container).addView(PageViews.get(position));  
            return PageViews.get(position);  
        }  
  

        @Override  
        public void finishUpdate(View container) {}  
  

        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {}  
  
        @Override  
        public Parcelable saveState() 
        {  
            // Returning null keeps no adapter state across saves, so restoreState has nothing to
            // read.
            return null;  
        }  

        @Override  
        public void startUpdate(View container) {}  
    }  
  
    class xSlidePageChangeListener implements ViewPager.OnPageChangeListener 
    { 
        @Override  
        public void onPageScrollStateChanged(int arg0) {}  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {}  
  
        @Override  
        public void onPageSelected(int arg0) 
        {  
            // Example with three pages when page 2 is selected: index 2 gets the focused drawable,
            // and indexes 0 and 1 get the plain one.
            if(ImageViewsOfIndicator != null)
            {
            	for (int i = 0; i < ImageViewsOfIndicator.length; i++) 
                {    
                    ImageViewsOfIndicator[arg0].setBackgroundResource(ResIdOfIndicatorFocused); 
                    if (arg0 != i) 
                    {  
                        ImageViewsOfIndicator[i].setBackgroundResource(ResIdOfIndicator);  
                    }
                } 
            }
        }  
    }  
}
