/*
 * Shows a three-page swipeable guide with one dot per page that marks the current page. On the
 * first launch the guide is displayed; the "isFirstIn" preference is then cleared, so later
 * launches skip straight to goStart unless the intent extra isMore is true. goStart either just
 * closes the guide when isMore is set, or continues to Start. On API 23 and above it first checks
 * storage, camera and audio permissions and requests any that are missing; Start opens only when
 * all three are granted. Below API 23 Start opens directly.
 */
package x1.Studio.Ali;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import x.quintezz.cam.R;

public class GuideActivity extends Activity { 

	private ViewPager viewPager;
	private ViewGroup group;
	private ArrayList<View> pageViews;
	private ViewGroup main;
	private ImageView imageView;
	private ImageView[] imageViews; 
	private SharedPreferences preferences; 
	private boolean isFirstIn = false; 
	private boolean isMore =false;
	/**
	 * Used to recognise this activity's own request when onRequestPermissionsResult is called.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 

		// When isMore is true the guide always stays on screen, and goStart only closes it.
		isMore = getIntent().getBooleanExtra("isMore", false);
		LayoutInflater inflater = getLayoutInflater(); 	
		preferences = getSharedPreferences("first", Activity.MODE_PRIVATE); 
		// The value defaults to true when the key is absent, which is the first run.
		isFirstIn = preferences.getBoolean("isFirstIn", true);

		pageViews = new ArrayList<View>(); 

		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Language codes ending in "zh" get one layout set and all others get the _en set; both
		// have three pages.
		if (language.endsWith("zh")) {
			pageViews.add(inflater.inflate(R.layout.guide_item01, null)); 
			pageViews.add(inflater.inflate(R.layout.guide_item02, null)); 
			pageViews.add(inflater.inflate(R.layout.guide_item03, null));
		} else {
			pageViews.add(inflater.inflate(R.layout.guide_item01_en, null)); 
			pageViews.add(inflater.inflate(R.layout.guide_item02_en, null)); 
			pageViews.add(inflater.inflate(R.layout.guide_item03_en, null));
		}
				
		// One dot per page, so index i of imageViews matches pager position i.
		imageViews = new ImageView[pageViews.size()]; 
		
		main = (ViewGroup) inflater.inflate(R.layout.guide, null); 
		group = (ViewGroup)main.findViewById(R.id.viewGroup); 
		viewPager = (ViewPager)main.findViewById(R.id.guidePages); 
		
		
		for (int i = 0; i < pageViews.size(); i++) { 
			imageView = new ImageView(GuideActivity.this); 
			// LayoutParams sizes are in raw pixels, so each dot is 30 by 30 px.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30,30)); 
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView; 

			// The first dot starts highlighted because the pager opens at page 0.
			if (i == 0) { 
				imageViews[i].setBackgroundResource(R.drawable.point_on); 
			} else { 
				imageViews[i].setBackgroundResource(R.drawable.point); 
			} 
			group.addView(imageViews[i]); 
		} 

		setContentView(main); 

		viewPager.setAdapter(new GuidePageAdapter()); 
		// Written before the check below, but isFirstIn already holds the old value, so the first
		// launch still shows the guide. commit() writes synchronously.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		
		System.out.println(isMore+"..."+isFirstIn);
		// For example, on a second launch isFirstIn is false and isMore is false, so goStart runs
		// at once and the pages are never used.
		if(!isMore&&!isFirstIn)
			goStart(null);
		
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	} 

	/**
	 * Serves the prebuilt views from pageViews. instantiateItem adds a view and returns that same
	 * view as its key, so isViewFromObject can compare identities.
	 */
	class GuidePageAdapter extends PagerAdapter { 

		@Override 
		public int getCount() { 
			return pageViews.size(); 
		} 

		@Override 
		public boolean isViewFromObject(View arg0, Object arg1) { 
			return arg0 == (arg1); 
		} 

		@Override 
		public int getItemPosition(Object object) { 
			return super.getItemPosition(object); 
		} 

		@Override 
		public void destroyItem(View arg0, int arg1, Object arg2) { 
			((ViewPager) arg0).removeView(pageViews.get(arg1)); 
		} 

		@Override 
		public Object instantiateItem(View arg0, int arg1) { 
			((ViewPager) arg0).addView(pageViews.get(arg1)); 
			return pageViews.get(arg1); 
		} 

		@Override 
		public void restoreState(Parcelable arg0, ClassLoader arg1) { 

		} 

		@Override 
		public Parcelable saveState() { 
			// No pager state is saved, and restoreState ignores its input.
			return null; 
		} 

		@Override 
		public void startUpdate(View arg0) { 

		} 

		@Override 
		public void finishUpdate(View arg0) { 

		} 

	} 

	class GuidePageChangeListener implements OnPageChangeListener //页面更改的话，点也会跟着更改 
	{ 

		@Override 
		public void onPageScrollStateChanged(int arg0) { 

		} 

		@Override 
		public void onPageScrolled(int arg0, float arg1, int arg2) { 

		} 

		@Override 
		public void onPageSelected(int arg0) {   
			// Highlights the selected dot and resets the others: with three dots and page 2
			// selected, dot 2 gets point_on and dots 0 and 1 get point.
			System.out.println(">..............");
			for (int i = 0; i < imageViews.length; i++) { 
				imageViews[arg0].setBackgroundResource(R.drawable.point_on);

				if (arg0 != i) { 
					imageViews[i].setBackgroundResource(R.drawable.point); 
				} 
			} 

		} 

	} 
       
	/**
	 * Takes a View so it can act as a click handler.
	 */
	public void goBack(View v){
		finish();
	}
	
	/**
	 * onCreate calls this with null, so v must not be used.
	 */
	public void goStart(View v){
		if(isMore)
			finish();
		else {
			// Runtime permissions exist from API 23 (M); older devices were granted them at
			// install.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					requestPermissions();
				}catch(Exception ex){
					// Any failure is only printed, and the activity stays on the guide.
					ex.printStackTrace();
				}
			}else {
				Intent i= new Intent();
				i.setClass(this, Start.class);
				startActivity(i);
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each permission is preset to its current state (a request that was cancelled returns
		// nothing), and only the returned ones are overwritten.
		if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
			// Init a HashMap container
			Map<String, Integer> permissionResults = new HashMap<>();
				permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
				permissionResults.put(Manifest.permission.CAMERA, checkSelfPermission(Manifest.permission.CAMERA));
				permissionResults.put(Manifest.permission.RECORD_AUDIO, checkSelfPermission(Manifest.permission.RECORD_AUDIO));
				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					permissionResults.put(permissions[i], grantResults[i]);
			// Leaves without opening Start if any of the three is not granted; for example,
			// denying camera puts PERMISSION_DENIED in the map and the activity finishes.
			if (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| permissionResults.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
					|| permissionResults.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				System.out.println("onRequestPermissionsResult=================");
					
					finish();
				} else // All Permissions Granted
				{
					Intent i= new Intent();
					i.setClass(this, Start.class);
					startActivity(i);
					finish();
					
				}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Collects only the permissions not yet granted. When none are missing, Start opens here and
	 * onRequestPermissionsResult is never called.
	 */
	private void requestPermissions() {
		List<String> permissionsNeeded = new ArrayList<>();
		addPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		addPermission(permissionsNeeded, Manifest.permission.CAMERA);
		addPermission(permissionsNeeded, Manifest.permission.RECORD_AUDIO);

		if (permissionsNeeded.size() > 0) {
			// The request is asynchronous; the answer arrives in onRequestPermissionsResult with
			// this request code.
			requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}else{
			// Already Granted
			System.out.println("requestPermissions=================");
			Intent i= new Intent();
			i.setClass(this, Start.class);
			startActivity(i);
			finish();
		}
	}

	private void addPermission(List<String> permissionList, String permission) {
		// checkSelfPermission is an API 23 method, and it is only reached through the M branch of
		// goStart.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			permissionList.add(permission);
	}
}
