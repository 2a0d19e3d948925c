/*
 * Draws a progress ring around an interior that can hold a fill color, a center-cropped image and
 * two centered text lines. The ring is a circle, or an oval over the padded view when useCircle is
 * off. XML attributes fill the fields at construction. onSizeChanged then allocates view-sized
 * offscreen layers and calls calculateBounds, which derives the ring bounds, stroke width,
 * inscribed square and text sizes. onDraw composes fill, image and text on one layer, clips it to
 * the inner oval through a SRC_IN mask layer, then strokes the background ring and the progress
 * arc on top.
 */
package de.elvivio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import de.elvivio.app.FontManager;
import de.elvivio.graphics.BitmapUtils;
import de.elvivio.graphics.MetricUtils;

import java.util.ArrayList;
import java.util.List;

public class RingIndicator extends View{

	// General Properties
	private static final int DEFAULT_COLOR = Color.BLACK;
	private static final int DEFAULT_TEXT_SIZE = MetricUtils.dpToPx(20);

	// Progress Ring Properties
	private float mMaxProgress = 100;
	private float mProgress = 0;
	/**
	 * Divisor for the derived stroke: stroke = smallest view side / ratio / 2, so a 300 px side
	 * with ratio 3 gives 50 px.
	 */
	private float mStrokeWidthRatio = 3.0f;
	/**
	 * -1 means no fixed width was given, so calculateBounds derives the stroke from
	 * mStrokeWidthRatio instead.
	 */
	private int mStrokeWidth = -1;
	private int mForegroundColor = DEFAULT_COLOR;
	private int mBackgroundColor = Color.WHITE;
	private int mFillColor = Color.TRANSPARENT;
	/**
	 * While both gradient colors are transparent no sweep shader is built and the progress arc
	 * uses mForegroundColor.
	 */
	private int mGradientStartColor = Color.TRANSPARENT;
	private int mGradientEndColor = Color.TRANSPARENT;
	private Paint mPaint;
	/**
	 * mOuterBounds runs along the middle of the stroke; mInnerBounds is the inner edge of the ring
	 * and bounds the fill, image and mask.
	 */
	private RectF mOuterBounds, mInnerBounds;
	
	// Gradient
	private SweepGradient mGradientShader = null;
	
	// Image Properties
	private Bitmap mBitmap = null;
	private Paint mFillPaint, mBitmapPaint, mImageMaskPaint;
	/**
	 * Both layers are view-sized and created in onSizeChanged: the crop layer collects fill color,
	 * image and text, and the mask layer receives a white inner oval plus the crop layer drawn
	 * with SRC_IN.
	 */
	private Canvas mToBeCroppedCanvas, mImageMaskCanvas;
	private Bitmap mToBeCroppedBitmap, mImageMaskBitmap;
	
	// Text Properties
	private static final int NUMBER_OF_LINES = 2;
	/**
	 * Offscreen bitmap sized to the square inscribed in the inner oval; text is laid out here and
	 * then scaled into mLargestInscribedSquare.
	 */
	private Bitmap mTextBitmap = null;
	private Canvas mTextCanvas;
	private RectF mLargestInscribedSquare;
	private List<TextLine> mLines;
	/**
	 * True keeps the ring a centered square; false stretches it over the whole padded view as an
	 * oval.
	 */
	private boolean useCircle = true;
	
	public RingIndicator(Context context) {
		super(context);
		initialize(context, null);
	}
	
	public RingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public RingIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs){
		mLines = new ArrayList<>();
		// The list holds exactly NUMBER_OF_LINES entries, so readAttributes indexes 0 and 1
		// directly and setTextLine callers must pass an index below NUMBER_OF_LINES.
		for(int i = 0; i < NUMBER_OF_LINES; i++)
			mLines.add(new TextLine());

		// Attributes are read before the paints are built, so mFillPaint picks up an inner
		// background color set in XML.
		readAttributes(context, attrs);
		
		// now we just have to initialize the paint objects
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);

		mFillPaint = new Paint();
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(mFillColor);
		mFillPaint.setAntiAlias(true);
		
		mImageMaskPaint = new Paint();
		mImageMaskPaint.setStyle(Paint.Style.FILL);
		mImageMaskPaint.setColor(Color.WHITE);
		mImageMaskPaint.setAntiAlias(true);

		mBitmapPaint = new Paint();
		// SRC_IN keeps source pixels only where the destination already has alpha, which on the
		// mask layer is the white inner oval.
		mBitmapPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		mBitmapPaint.setAntiAlias(true);
	}

	private void readAttributes(Context context, AttributeSet attrs){
		if(attrs != null){
			try {
				TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingIndicator);
				final int indexCount = a.getIndexCount();
				// Only attributes actually present are visited, so every field not set in XML
				// keeps its initializer value.
				for (int i = 0; i < indexCount; ++i) {
				    int attr = a.getIndex(i);
				    if(attr == R.styleable.RingIndicator_backgroundRingColor)
				    	mBackgroundColor = a.getColor(attr, mBackgroundColor);
				    else if(attr == R.styleable.RingIndicator_foregroundRingColor)
				    	mForegroundColor = a.getColor(attr, mForegroundColor);
				    else if(attr == R.styleable.RingIndicator_gradientStartColor)
				    	mGradientStartColor = a.getColor(attr, mGradientStartColor);
				    else if(attr == R.styleable.RingIndicator_gradientEndColor)
				    	mGradientEndColor = a.getColor(attr, mGradientEndColor);
				    else if(attr == R.styleable.RingIndicator_strokeWidthRatio)
				    	mStrokeWidthRatio = a.getFloat(attr, mStrokeWidthRatio);
				    else if(attr == R.styleable.RingIndicator_strokeWidthDP)
				    	mStrokeWidth = a.getDimensionPixelSize(attr, mStrokeWidth);
				    else if(attr == R.styleable.RingIndicator_innerBackgroundColor)
				    	mFillColor = a.getColor(attr, mFillColor);
				    else if(attr == R.styleable.RingIndicator_innerBackground){
				    	Drawable d = a.getDrawable(attr);
				    	if(d != null){
				    		// The drawable is converted once into a bitmap held in mBitmap.
				    		mBitmap = BitmapUtils.drawableToBitmap(d);
				    		// TODO: may need to recycle image later
				    	}
				    }
				    else if(attr == R.styleable.RingIndicator_textLine1)
				    	mLines.get(0).text = a.getString(attr);
				    else if(attr == R.styleable.RingIndicator_textLine2)
				    	mLines.get(1).text = a.getString(attr);
				    else if(attr == R.styleable.RingIndicator_textColorLine1)
				    	mLines.get(0).paint.setColor(a.getColor(attr, Color.BLACK));
				    else if(attr == R.styleable.RingIndicator_textColorLine2)
				    	mLines.get(1).paint.setColor(a.getColor(attr, Color.BLACK));
				    else if(attr == R.styleable.RingIndicator_textSizeLine1)
				    	mLines.get(0).paint.setTextSize(a.getDimensionPixelSize(attr, DEFAULT_TEXT_SIZE));
				    else if(attr == R.styleable.RingIndicator_textSizeLine2)
				    	mLines.get(1).paint.setTextSize(a.getDimensionPixelSize(attr, DEFAULT_TEXT_SIZE));
				    else if(attr == R.styleable.RingIndicator_fontName){
				    	// Both lines get the same registered typeface, looked up by the single
				    	// font name attribute.
				    	mLines.get(0).paint.setTypeface(FontManager.getInstance().getRegisteredFont(a.getString(attr), context, null));
				    	mLines.get(1).paint.setTypeface(FontManager.getInstance().getRegisteredFont(a.getString(attr), context, null));
				    }
				    else if(attr == R.styleable.RingIndicator_progress)
				    	mProgress = a.getFloat(attr, mProgress);
				    else if(attr == R.styleable.RingIndicator_maxProgress)
				    	mMaxProgress = a.getFloat(attr, mMaxProgress);
				    else if(attr == R.styleable.RingIndicator_widestPossibleTextLine1)
						mLines.get(0).widestText = a.getString(attr);
				    else if(attr == R.styleable.RingIndicator_widestPossibleTextLine2)
				    	mLines.get(1).widestText = a.getString(attr);
				}
			    a.recycle();
			} catch (Exception e) {
				// Attributes read before a failure keep their new values; the rest keep their
				// defaults.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Per-line state: a paint for color, size and typeface, the shown text, a widest sample text
	 * used only for measuring, the built layout, and scratch ratios filled in by calculateBounds.
	 */
	private static class TextLine {
		TextPaint paint;
		String text = "";
		String widestText = "";
		StaticLayout layout;
		float oldRatio;
		float newTextSize;
		float newRatio;
		float newToOldRatio;
		
		public TextLine() {
			super();
			paint = new TextPaint();
			paint.setColor(DEFAULT_COLOR);
			paint.setAntiAlias(true);
		}
	}
	
	/**
	 * Recomputes all geometry from the current view size and returns false, changing nothing,
	 * while width or height is zero. It clears the crop layer at the end, so onSizeChanged creates
	 * mToBeCroppedCanvas before calling it.
	 */
	private boolean calculateBounds(){
		int width = getWidth();
		int height = getHeight();
		if(width > 0 && height > 0){

			int smallestSize = Math.min(width, height);
			if(useCircle){
				
				// our bounds are a square centered in the view
				float width_offset = (width - smallestSize) / 2f;
				// Example: a 300x400 view gives offsets 0 and 50, so before padding the square
				// spans y 50 to 350.
				float height_offset = (height - smallestSize) / 2f;
				mOuterBounds = new RectF(width_offset + getPaddingLeft(), 
										 height_offset + getPaddingTop(),
										 width - width_offset - getPaddingRight(),
										 height - height_offset - getPaddingBottom());
			} else {
				
				// our bounds fill the whole padded view
				mOuterBounds = new RectF(getPaddingLeft(), getPaddingTop(),
										 width - getPaddingRight(), height - getPaddingBottom());
			}
			
			// determine stroke width
			if(mStrokeWidth != -1)
				mPaint.setStrokeWidth(mStrokeWidth);
			else
				mPaint.setStrokeWidth(smallestSize / mStrokeWidthRatio / 2f);

			// since our stroke is in the center of our ring,
			// adjust outer bounds not to cross view's borders
			mOuterBounds.inset(mPaint.getStrokeWidth()/2, mPaint.getStrokeWidth()/2);

			// set our inner bounds which is the inner border of the ring
			mInnerBounds = new RectF(mOuterBounds);
			// A second half-stroke inset reaches the ring's inner edge: a 300 px square with a 50
			// px stroke gives outer bounds 250 px wide and inner bounds 200 px wide.
			mInnerBounds.inset(mPaint.getStrokeWidth()/2, mPaint.getStrokeWidth()/2);

			// use geometry to get max inscribed square in our inner bounds
			float side_length = mInnerBounds.width()/2;
			// side_length is the inner radius r, and r·√2 is the side of the square whose corners
			// touch the circle; a 200 px inner circle gives r = 100 and a square about 141 px
			// wide.
			float hypotenuse = (float) Math.sqrt((side_length * side_length) * 2);
			float half_hypotenuse = hypotenuse / 2f;
			mLargestInscribedSquare = new RectF(mInnerBounds.centerX() - half_hypotenuse,
												mInnerBounds.centerY() - half_hypotenuse,
												mInnerBounds.centerX() + half_hypotenuse,
												mInnerBounds.centerY() + half_hypotenuse);

			// we can now calculate our maximum text extents
			int max_width = (int)mLargestInscribedSquare.width();
			int max_height = (int)mLargestInscribedSquare.height();
			// Bitmap.createBitmap rejects zero sizes, so when the ring leaves no room the previous
			// text bitmap is kept.
			if(max_width > 0 && max_height > 0){
				
				// prepare text bitmap
				if(mTextBitmap != null)
					mTextBitmap.recycle();
				mTextBitmap = Bitmap.createBitmap((int)mLargestInscribedSquare.width(), 
												  (int)mLargestInscribedSquare.height(), 
												  Bitmap.Config.ARGB_4444);
				mTextCanvas = new Canvas(mTextBitmap);
			}
			
			// determine size and layout of text
			float total_old_text_size = 0;
			// The current text sizes, from XML or the previous pass, decide each line's share of
			// the square's height.
			for(int i = 0; i < NUMBER_OF_LINES; i++)
				total_old_text_size += mLines.get(i).paint.getTextSize();
			
			float total_new_text_size = 0;
			for(int i = 0; i < NUMBER_OF_LINES; i++){
				TextLine current_line = mLines.get(i);
				// oldRatio is this line's fraction of the summed sizes and scales the height
				// available to it.
				current_line.oldRatio = current_line.paint.getTextSize() / total_old_text_size;
				// newTextSize is the largest size at which the widest sample fits the square's
				// width, capped by this line's height share.
				current_line.newTextSize = getTextSizeForExtents(current_line.paint, 
																 mLargestInscribedSquare.width(), 
																 mLargestInscribedSquare.height() * current_line.oldRatio,
																 current_line.widestText);
				total_new_text_size += current_line.newTextSize;
			}
			
			float smallest_newToOldRatio = Float.MAX_VALUE;
			for(int i = 0; i < NUMBER_OF_LINES; i++){
				TextLine current_line = mLines.get(i);
				current_line.newRatio = current_line.newTextSize / total_new_text_size;
				current_line.newToOldRatio = current_line.newRatio / current_line.oldRatio;
				smallest_newToOldRatio = Math.min(smallest_newToOldRatio, current_line.newToOldRatio);
			}
			// The final size works out to oldRatio × total_new × smallest ratio: the old
			// proportions are scaled until one line reaches its fitted size, and none exceeds it.
			// Example: sizes 20 and 40 fitted to 30 and 40 give a total of 70, ratios of about
			// 1.29 and 0.86, and final sizes 20 and 40.
			for(int i = 0; i < NUMBER_OF_LINES; i++){
				TextLine current_line = mLines.get(i);
				float textSize = (current_line.newTextSize / current_line.newToOldRatio) * smallest_newToOldRatio;
				current_line.paint.setTextSize(textSize);
				// Lines wrap at the inner oval's width and are centered within it.
				current_line.layout = new StaticLayout(current_line.text, 0, current_line.text.length(), 
													   current_line.paint, (int)mInnerBounds.width(),  
													   Layout.Alignment.ALIGN_CENTER, 1f, 0, true);
			}
			
			// create bitmap
			mToBeCroppedCanvas.drawColor(mFillColor, PorterDuff.Mode.SRC);
			
			return true;
		} else
			return false;
	}

	/**
	 * @param paint to measure with; its text size is changed
	 * @param maxWidth width to match maximally
	 * @param maxHeight height that text may not exceed
	 * @param text is the widest text for the line
	 * @return the text size that has to be set in order to match width and height match
	 */
	private static float getTextSizeForExtents(Paint paint, float maxWidth, float maxHeight, String text){
		
		// set paint's text size to 48 for measurements
		paint.setTextSize(48);
		// The paint is left at size 48; calculateBounds overwrites it with the final size
		// afterwards.
		float multiplier = 48;
		
		// ensure the text width matches the max width...
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// Text width grows in proportion to text size, so one measurement at 48 gives the fitting
		// size: a sample 240 px wide with 120 px available yields 24. An empty sample measures 0
		// wide, the quotient is infinite, and maxHeight is returned.
		float width = multiplier * maxWidth / rect.width();
		return Math.min(width, maxHeight);
	}

	/**
	 * Clears the crop layer to the fill color, so the previous image and text are gone when onDraw
	 * composes it again.
	 */
	public void setInnerBackground(Bitmap bitmap){
		mBitmap = bitmap;
		if(mToBeCroppedCanvas != null)
			mToBeCroppedCanvas.drawColor(mFillColor, PorterDuff.Mode.SRC);
		invalidate();
	}
	
	/**
	 * The paint update affects the oval fill; clearing the crop layer affects the masked interior.
	 */
	public void setInnerBackgroundColor(int color){
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
		if(mToBeCroppedCanvas != null)
			mToBeCroppedCanvas.drawColor(mFillColor, PorterDuff.Mode.SRC);
		invalidate();
	}
	
	/**
	 * Sizes and layouts are recomputed from scratch because the new text may wrap differently.
	 */
	public void setTextLine(int i, String text){
		mLines.get(i).text = text;
		if(calculateBounds()){
			invalidate();
		}
	}
	
	/**
	 * widestText is set first so that the recompute measures the new sample.
	 */
	public void setTextLine(int i, String text, String widestText){
		mLines.get(i).widestText = widestText;
		setTextLine(i, text);
	}

	/**
	 * Only color changes, so no relayout is needed.
	 */
	public void setInnerTextColor(int color){
		for(TextLine line : mLines)
			line.paint.setColor(color);
		invalidate();
	}
	
	public boolean isUseCircle() {
		return useCircle;
	}

	public void setUseCircle(boolean useCircle) {
		this.useCircle = useCircle;
		if(calculateBounds()){
			invalidate();
		}
	}

	/**
	 * This has effect only while mStrokeWidth is -1, since a fixed stroke width from XML takes
	 * precedence.
	 */
	public void setStrokeWidthRatio(float strokeWidthRatio){
		mStrokeWidthRatio = strokeWidthRatio;
		if(calculateBounds()){
			invalidate();
		}
	}

	public void setRingColors(int bgColor, int fColor){
		mForegroundColor = fColor;
		mBackgroundColor = bgColor;
		invalidate();
	}
	
	public float getProgress(){
		return mProgress;
	}
	
	/**
	 * Clamps only from above: with max 100, setProgress(150) stores and returns 100. The shader is
	 * rebuilt because one of its color stops follows progress.
	 */
	public float setProgress(float progress){
		mProgress = Math.min(progress, mMaxProgress);
		updateGradientShader();
		invalidate();
		return mProgress;
	}
	
	public float getMaxProgress(){
		return mMaxProgress;
	}
	
	/**
	 * Lowering the max also pulls progress down: progress 80 with a new max of 50 becomes 50.
	 */
	public float setMaxProgress(float max){
		mMaxProgress = max;
		mProgress = Math.min(mProgress, max);
		updateGradientShader();
		invalidate();
		return mProgress;
	}
	
	public int getGradientStartColor(){
		return mGradientStartColor;
	}
	
	public void setGradientStartColor(int color){
		mGradientStartColor = color;
		updateGradientShader();
		invalidate();
	}
	
	public int getGradientEndColor(){
		return mGradientEndColor;
	}
	
	public void setGradientEndColor(int color){
		mGradientEndColor = color;
		updateGradientShader();
		invalidate();
	}
	
	public int getBackgroundColor(){
		return mBackgroundColor;
	}
	
	/**
	 * Sets the ring's background color rather than the view's own background; super is never
	 * called.
	 */
	@Override
	public void setBackgroundColor(int color){
		mBackgroundColor = color;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A zero dimension skips all allocation. Old layers are recycled before replacement, and
		// the shader is rebuilt because it is centered on the new size.
		if(w != 0 && h != 0)  {
			if(mImageMaskBitmap != null)
				mImageMaskBitmap.recycle();
			mImageMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			mImageMaskCanvas = new Canvas(mImageMaskBitmap);
			
			if(mToBeCroppedBitmap != null)
				mToBeCroppedBitmap.recycle();
			mToBeCroppedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			mToBeCroppedCanvas = new Canvas(mToBeCroppedBitmap);
			
			calculateBounds();
			updateGradientShader();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Center-crops bmp to the aspect ratio of boundaries. A 400x200 image drawn into a 100x100
	 * area loses 100 px on the left and right (source 100..300 by 0..200); a 200x400 image loses
	 * 100 px on the top and bottom.
	 */
	private void drawCroppedBitmap(Canvas canvas, Bitmap bmp, RectF boundaries, Paint paint){
		float aspectRatioBmp = ((float)bmp.getWidth()) / ((float)bmp.getHeight());
		float aspectRatioBnd = ((float)boundaries.width()) / ((float)boundaries.height());
		int actualPortionWidth_px = 0, actualPortionHeight_px = 0;
		if(aspectRatioBmp > aspectRatioBnd){
			// clip left and right
			actualPortionWidth_px = (int) ((bmp.getWidth() - (aspectRatioBnd * bmp.getHeight())) / 2);
		} else {
			// clip up and down
			actualPortionHeight_px = (int) ((bmp.getHeight() - (bmp.getWidth() / aspectRatioBnd)) / 2);
		}
		
		// draw bitmap
		Rect src = new Rect(actualPortionWidth_px, actualPortionHeight_px, mBitmap.getWidth() - actualPortionWidth_px,
				mBitmap.getHeight() - actualPortionHeight_px);
		Rect dst = new Rect();
		boundaries.roundOut(dst);
		canvas.drawBitmap(bmp, src, dst, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save canvas state
		canvas.save();

		// Fill the area inside the ring
		canvas.drawOval(mInnerBounds, mFillPaint);
		
		// draw the image to the respective canvas with cropped ratios
		if(mBitmap != null)
			drawCroppedBitmap(mToBeCroppedCanvas, mBitmap, mInnerBounds, mPaint);
		
		// draw text on text canvas
		if(mTextBitmap != null && mTextCanvas != null) {

			// arrange text vertically
			float initialYPosition = (float) mTextCanvas.getHeight() / 2f;
			// Starting at half the bitmap height minus half of each layout's height centers the
			// text block. Later lines advance by height / 1.2, so they sit closer than their full
			// layout height.
			for(TextLine line : mLines)
				initialYPosition -= line.layout.getHeight() / 2f;

			for(int i = 0; i < NUMBER_OF_LINES; i++){
				TextLine line = mLines.get(i);
				mTextCanvas.save();
				// The layout is as wide as the inner oval, which is wider than the text bitmap, so
				// this offset is negative and places the layout's centered text in the middle of
				// the bitmap.
				mTextCanvas.translate((mTextCanvas.getWidth() - line.layout.getWidth()) / 2, initialYPosition);
				try {
					line.layout.draw(mTextCanvas);
				} catch (Exception e) {
					
				}
				mTextCanvas.restore();
				initialYPosition +=  line.layout.getHeight() / 1.2f;
			}

			// The text bitmap is stretched into mLargestInscribedSquare on the view-sized crop
			// layer.
			mToBeCroppedCanvas.drawBitmap(mTextBitmap, null, mLargestInscribedSquare, mPaint);
		}
		
		// draw the end result on a separate bitmap which has PorterDuff Xfermode applied
		mImageMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		mImageMaskCanvas.drawOval(mInnerBounds, mImageMaskPaint);
		mImageMaskCanvas.drawBitmap(mToBeCroppedBitmap, 0, 0, mBitmapPaint);
		// Only the crop-layer pixels inside the inner oval reach the view.
		canvas.drawBitmap(mImageMaskBitmap, 0, 0, mPaint);

		// We draw our background ring
		mPaint.setColor(mBackgroundColor);
		// A full circle in the background color lies under the progress arc.
		canvas.drawArc(mOuterBounds, 0, 360, false, mPaint);

		// Now we draw our progress ring
		mPaint.setShader(mGradientShader);
		// With a shader set, the stroke takes its colors from the gradient; otherwise it uses
		// mForegroundColor. The arc starts at -90°, the top: progress 25 of 100 sweeps 90°
		// clockwise.
		mPaint.setColor(mForegroundColor);
		// avoid dividing by zero
		if(mMaxProgress != 0)
			canvas.drawArc(mOuterBounds, -90, (360f * mProgress / mMaxProgress), false, mPaint);

		
		// Unset shader & restore canvas
		mPaint.setShader(null);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect desiredDimensions = calcDesiredViewSize();

        // Respect AT_MOST value if that was what is called for by measureSpec
        int width;
        int height;

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int w = desiredDimensions.width();
        int h = desiredDimensions.height();

        // EXACTLY takes the given size, AT_MOST the smaller of the desired and given sizes, and
        // any other mode the desired size.
        if(wMode == MeasureSpec.EXACTLY)
        	width = wSize;
        else if(wMode == MeasureSpec.AT_MOST)
        	width = Math.min(w, wSize);
        else
        	width = w;

        if(hMode == MeasureSpec.EXACTLY)
        	height = hSize;
        else if (hMode == MeasureSpec.AT_MOST)
        	height = Math.min(h, hSize);
        else
        	height = h;

        setMeasuredDimension(width, height);
	}
	
    /**
     * This function calculates and returns the desired view size we would like to have according to drawn size.
     * The proper size-formula is "sqrt( width^2 * 2) + stroke_width". Then we just have to add paddings accordingly.
     * @return desired Rect of our view / layout
     */
	private Rect calcDesiredViewSize(){
		
		// maximum width of text
		float max_width = 0;
		
		// total height of all text lines
		float total_text_height = 0;
		
		// The widest sample and the summed text sizes give the text block's extent; the larger of
		// the two is used as the side of a square.
		for(TextLine line : mLines){
			max_width = Math.max(max_width, line.paint.measureText(line.widestText));
			total_text_height += line.paint.getTextSize();
		}
		
		// the maximum of total text height and max width of a text line
		float max_text_size = Math.max(max_width, total_text_height);
		
		// get desired sizes
		float desired_width = (float) Math.sqrt((max_text_size * max_text_size) * 2) + mPaint.getStrokeWidth();
		float desired_height = desired_width; // square
		
		// add paddings
		desired_width += getPaddingLeft() + getPaddingRight();
		desired_height += getPaddingTop() + getPaddingBottom();
		
		// create desired rect
		return new Rect(0, 0, Math.round(desired_width), Math.round(desired_height));
	}
	
	private void updateGradientShader(){
		// A shader is built only if at least one gradient color is not transparent.
		if(mGradientStartColor != Color.TRANSPARENT || mGradientEndColor != Color.TRANSPARENT){
			int[] colors = new int[3];
			colors[0] = mGradientStartColor;
			colors[1] = mGradientEndColor;
			colors[2] = mGradientEndColor;
			// The start color fades to the end color over 0 to the progress fraction, then the end
			// color holds up to 1. At progress 25 of 100 the fade spans the first quarter; with a
			// max of 0 it spans the whole circle.
			float gradientEnd = 1f;
			if(mMaxProgress != 0){
				gradientEnd = mProgress / mMaxProgress;
			}
			float[] positions = new float[3];
			positions[0] = 0f;
			positions[1] = gradientEnd;
			positions[2] = 1f;

			// we need X and Y center to rotate the gradient shader accordingly
			float cX = (float)getWidth() / 2f;
			float cY = (float)getHeight() / 2f;

			// create gradient shader
			mGradientShader = new SweepGradient(cX, cY, colors, positions);

			// rotate gradient shader so that it starts from the top
			Matrix rotationMatrix = new Matrix();
			mGradientShader.getLocalMatrix(rotationMatrix);
			// SweepGradient starts at three o'clock, so a -90° rotation about the center moves its
			// start to the top, where the arc begins; setRotate replaces the matrix read back from
			// the shader.
			rotationMatrix.setRotate(-90f, cX, cY);
			mGradientShader.setLocalMatrix(rotationMatrix);
		} else
			mGradientShader = null;
	}
	
}
