/*
 * Draws a bitmap centred near the top of the view with a text label below it, and switches both
 * between a default and a selected look. Styled attributes set both looks at inflation, and
 * UpdateUI picks one from two flags: the press state and the toolbar selection. On release the
 * button passes its id to its xButtonBottomToolbar, if one is set, which gives this button the
 * selected look and the others the default look.
 */
package x.Studio.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import x.Studio.Ali.R;

public class xButton extends View{
	
	private static final String tag = "xButton";
	
	private int ImageDefaultBackgroundResource;
	private int ImageSelectedBackgroundResource;
	private int TextDefaultColor;
	private int TextSelectedColor;
	private float TextSize;
	private Bitmap ImageBitmap;
	private int TextColor;
	private String Text;
	/**
	 * IsSelected tracks a finger being down on the view; ItemSelected tracks whether the toolbar
	 * has chosen this button.
	 */
	private boolean IsSelected = false;
	private boolean ItemSelected = false;
	private Paint TextPaint = new Paint();
	private int fontHeight;
	private int fontWidth;
	private static final int SPACE = 10;
	private static final int WIDTH_PADDING = 8;
	private static final int HEIGHT_PADDING = 10;
	
	private xButtonBottomToolbar Container;	
	
	public xButton(Context context) {
        super(context);
    }

    public xButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setClickable(true);
		// Text and TextSize must be read before getFontWidthAndHeight runs, and the typed array is
		// recycled only after the last read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.xButton);
		ImageDefaultBackgroundResource = a.getResourceId(R.styleable.xButton_ImageDefaultBackgroundResource, -1);
		ImageSelectedBackgroundResource = a.getResourceId(R.styleable.xButton_ImageSelectedBackgroundResource, -1);
		TextDefaultColor = a.getColor(R.styleable.xButton_TextDefaultColor,Color.WHITE);
		TextSelectedColor = a.getColor(R.styleable.xButton_TextSelectedColor,Color.WHITE);
		TextSize = a.getDimension(R.styleable.xButton_TextSize, 12);
		Text = a.getString(R.styleable.xButton_Text);
		a.recycle();
		ImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), ImageDefaultBackgroundResource);
		TextColor = TextDefaultColor;
		TextPaint.setColor(TextColor);
		TextPaint.setTextSize(TextSize);
		getFontWidthAndHeight();
    }

	private void getFontWidthAndHeight() {
		Paint pt = new Paint();
		pt.setTextSize(TextSize);
		Rect rect = new Rect();	
		pt.getTextBounds(Text, 0, 1, rect);
		fontHeight = rect.height();
		fontWidth = rect.width();
	}
	
	/**
	 * Estimates width as length times the width of only the first character, which
	 * getFontWidthAndHeight measured, e.g. four characters with a 9 px first glyph give 36 px.
	 */
	private int getTextWidth(String s) {
		return s.length() * fontWidth;
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		if(ImageBitmap != null) {
			canvas.drawBitmap(ImageBitmap, (this.getWidth() - ImageBitmap.getWidth()) / 2, HEIGHT_PADDING/2,null);
			// The bitmap top sits at 5 px and the text baseline at the bitmap height plus 23 (5 +
			// 8 + 10), e.g. 71 for a 48 px bitmap.
			canvas.drawText(Text, (this.getWidth() - getTextWidth(Text)) / 2, ImageBitmap.getHeight() + HEIGHT_PADDING/2 + WIDTH_PADDING + SPACE, TextPaint);
		}
	}
	
	private void UpdateUI(boolean IsSelected){		
		this.IsSelected = IsSelected;
		// While the button is the chosen item, the look is inverted: a press shows the default
		// bitmap and colour, and release shows the selected ones.
		if(ItemSelected){				
			if(!this.IsSelected){
				TextColor = TextSelectedColor;
				ImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), ImageSelectedBackgroundResource);
			}else
			{
				TextColor = TextDefaultColor;
				ImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), ImageDefaultBackgroundResource);
			}
		}else{
			if(this.IsSelected){
				TextColor = TextSelectedColor;
				ImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), ImageSelectedBackgroundResource);
			}
			else
			{
				TextColor = TextDefaultColor;
				ImageBitmap = BitmapFactory.decodeResource(getContext().getResources(), ImageDefaultBackgroundResource);
			}
		}
		TextPaint.setColor(TextColor);
		TextPaint.setTextSize(TextSize);
		this.setBackgroundColor(Color.alpha(0));
	}
	
	/**
	 * Called by the toolbar; it passes false so the look follows the selection alone.
	 */
	public void Selected(boolean value){
		ItemSelected = value;
		UpdateUI(false);
	}
	
	public void SetContainer(xButtonBottomToolbar obj){
		Container = obj;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			UpdateUI(true);
			break;
		case MotionEvent.ACTION_MOVE :
			UpdateUI(true);
			break;
		case MotionEvent.ACTION_UP : 
			// With a container, SetClear then calls Selected(true) on this button, which replaces
			// this toggle; without one, only the flag changes until the next UpdateUI.
			ItemSelected = !ItemSelected;
			if(Container != null){
				Container.SetClear(this.getId());
			}
			break;
		case MotionEvent.ACTION_CANCEL : 
			UpdateUI(false);
			break;
		}
		return super.onTouchEvent(event);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		// Preferred size is twice the bitmap width by bitmap height plus first-glyph height plus
		// 20, e.g. 96 by 48 + 12 + 20 = 80; the bitmap must already be decoded.
		int preferred = ImageBitmap.getWidth() * 2;
		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec) {
		int preferred = ImageBitmap.getHeight() + fontHeight + HEIGHT_PADDING * 2;
		return getMeasurement(measureSpec, preferred);
	}

	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		// EXACTLY takes the parent's size, AT_MOST clamps the preference (96 against 80 gives 80),
		// and any other mode takes the preference.
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}
	
}
