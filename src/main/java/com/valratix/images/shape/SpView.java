/*
 * Draws copies of a bitmap spaced along the outlines of one of five shapes and can render the same
 * layout into a PNG file. On each onDraw, resetState clears the per-draw state, one shape builder
 * fills paths with Path objects sized from the view, and drawBitmapsAlongPaths stamps the scaled
 * bitmap at steps along each path while recording the lowest drawn edge in maxDrawnY. saveImage
 * reuses paths and maxDrawnY from the last draw to size an image outputWidth wide and redraw into
 * it, so it depends on a prior onDraw. A bitmap must be set through setBitmapSrc before drawing,
 * and its scaled width also insets the smiley and circle shapes.
 */
package com.valratix.images.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.valratix.images.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SpView extends View {

	// 0 = heart, 1 = star in circle, 2 = star, 3 = smiley, 4 = second smiley
	private int shapeType = 0;
	
	/**
	 * Bitmap stamped at every sample point; set by either setBitmapSrc and read by both drawing
	 * passes.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Holds the path being measured; after a draw it refers to the last entry of paths, so the
	 * next resetState resets that object too.
	 */
	private Path measurePath;
	/**
	 * Main shape outline, rebuilt on every draw; getHeart replaces it with a new object taken from
	 * the region boundary.
	 */
	private Path outlinePath;
	/**
	 * Second path: the circle for shape 1, the left lobe for the heart, where it is not added to
	 * paths.
	 */
	private Path circlePath;
	/**
	 * Unscaled bitmap size in pixels; the shape builders use half the scaled width as an inset.
	 */
	private float bitmapWidth = 0f;
    private float bitmapHeight = 0f;
	/**
	 * Read in resetState only while not positive, so once a real size is stored later size changes
	 * are not picked up.
	 */
	private float viewWidth;
    private float viewHeight;
	/**
	 * Paths the bitmap is stamped along, in drawing order; one shape builder fills them on each
	 * draw.
	 */
	private ArrayList<Path> paths;
    private Paint paint;
    private Matrix matrix;
    private float scaleX = 0.5f;
    private float scaleY = 0.5f;
    /**
     * Path length between samples; see drawBitmapsAlongPaths for the exact step.
     */
    private float spacing = 50;
    /**
     * Bottom edge of the lowest bitmap drawn in the last onDraw, in view coordinates; saveImage
     * derives the output height from it.
     */
    private float maxDrawnY = 0f;
    
    /**
     * Set values higher to better image quality.
     */
    int maxDecodeSize = 128;
    
    /**
     * Width in pixels of the image written by saveImage.
     */
    private float outputWidth = 480;
	
	/**
	 * 
	 * @param options 	the {@link BitmapFactory.Options}
	 * @param reqWidth	the minimum side length, or -1
	 * @param reqHeight	the maximum number of pixels, or -1
	 * @return inSampleSize
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    double w = options.outWidth;
	    double h = options.outHeight;
	    // Smallest factor that keeps w*h/factor² within reqHeight pixels: for 1024x768 with a cap
	    // of 16384, ceil(sqrt(48)) = 7.
	    int lowerBound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
	    
	    // Largest factor that keeps both sides at least reqWidth, or 128 when there is no side
	    // limit.
	    int upperBound = (reqWidth == -1) ? 128 : (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
	    // When meeting the side limit would need more pixels than allowed, the pixel limit wins.
	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }
	 
	    if ((reqHeight == -1) && (reqWidth == -1)) {
	        return 1;
	    } else if (reqWidth == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}
	
	
	/**
	 * 
	 * @param options 			the {@link BitmapFactory.Options}
	 * @param minSideLength		the minimum side length, or -1
	 * @param maxNumOfPixels	the maximum number of pixels, or -1
	 * @return inSampleSize
	 */
	public static int roundSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
	    int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
	 
	    int roundedSize;
	    // Values up to 8 go up to the next power of two (7 becomes 8); larger ones round up to a
	    // multiple of 8 (13 becomes 16).
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }
	 
	    return roundedSize;
	}
	
	
	/**
	 * Only the layout-inflation constructor exists; init allocates the paint, matrix and paths
	 * that every draw reuses.
	 */
	public SpView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
	private float toRadians(int degree) {
		return  (float) (degree * Math.PI / 180);
	}
	
    protected void init(){
    	paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        
        paths = new ArrayList<Path>();
        
        matrix = new Matrix();
        
        measurePath = new Path();
        outlinePath = new Path();
        circlePath = new Path();
    }
    
    
    public int getCurrentShapeType() {
		return shapeType;
	}

    /*****************
     * 
     * @param spacing the distance between two points along the path
     *****************/
    public void setSpacing(float spacing) {
		this.spacing = spacing;
		// postInvalidate works from any thread; the new spacing applies on the next draw.
		postInvalidate();
	}
    
    /*****************
     * 
     * @param scale the scale of bitmap drawn along the path
     *****************/
    public void setScale(float scale){
    	// One factor for both axes; saveImage multiplies it by its output factor.
    	scaleX = scale;
    	scaleY = scale;
    	postInvalidate();
    }
    
    /**
     * Builders append to paths, outlinePath and circlePath, so this must run before each build or
     * shapes would pile up.
     */
    public void resetState() {
    	
    	maxDrawnY = 0f;
    	
    	paths.clear();
    	
    	measurePath.reset();
    	
    	outlinePath.reset();
    	
    	circlePath.reset();
    	
    	// A draw before layout sees 0 and retries next time; the first positive size is kept.
    	if (viewWidth <= 0) {
    		viewWidth = getWidth();
    	}
    	
    	if (viewHeight <= 0) {
    		viewHeight = getHeight();
    	}

	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// Paths are rebuilt from scratch on every draw.
    	resetState();
    	
    	// Any other shapeType leaves paths empty, so nothing is drawn and maxDrawnY stays 0.
    	if (shapeType == 0) {
    		getHeart();
    	} else if (shapeType == 2){
    		// The only builder given the canvas, because it translates it before the bitmaps are
    		// stamped.
    		drawStar(canvas);
    	} else if (shapeType == 1) {
    		drawStarInCircle();
    	}
    	else if (shapeType == 3) {
    		getSmily();
    	} else if (shapeType == 4) {
    		getSmily01();
    	}
    	
    	drawBitmapsAlongPaths(canvas);
    }
 
    
    public void setBitmapSrc(int src) {
    	
    	
        // Decode bitmap with inSampleSize set
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so the sample size is chosen before pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), src, options);
        // The pixel cap is maxDecodeSize² (16384 at 128): a 1024x768 resource gets inSampleSize 8
        // and decodes to 128x96.
        options.inSampleSize = roundSampleSize(options, -1, maxDecodeSize * maxDecodeSize);
        options.inJustDecodeBounds = false;
        sourceBitmap = BitmapFactory.decodeResource(getResources(), src, options);
    	
    	// No redraw is requested; the new size applies on the next draw.
    	bitmapWidth = sourceBitmap.getWidth();
    	bitmapHeight = sourceBitmap.getHeight();
    }
    
    public void setBitmapSrc(Bitmap bitmap) {
    	// Stores the caller's bitmap as given, with no downsampling.
    	sourceBitmap = bitmap;
    	
    	bitmapWidth = bitmap.getWidth();
    	bitmapHeight = sourceBitmap.getHeight();
    }
    
    public void setCurrentShapeType(int shapeType) {
    	// An unchanged type returns without requesting a redraw.
    	if (this.shapeType == shapeType) {
    		return;
    	}
		this.shapeType = shapeType;
		invalidate();
	}

	private void drawBitmapsAlongPaths(Canvas canvas){
    	
        // Height of the scaled bitmap, used to track the lowest drawn point.
    	float scaledHeight = bitmapHeight * scaleY;
    	
    	for (int j = 0; j < paths.size(); j++) {
    	
    		measurePath = paths.get(j);

	        // Draw the bitmap along the measure path.
    		PathMeasure pm = new PathMeasure(measurePath, false);
    		float[] coords = new float[] { 0, 0 };
    		float[] tan = new float[] { 0, 0 };

			// With spacing 50 the samples fall at lengths 1, 52, 103 and so on; the step is
			// floor(spacing) + 1 because i is an int.
			for (int i = 1; i < pm.getLength(); i = (int) (spacing + i) + 1) {
				// Get the position and tangent at distance i along the path
				pm.getPosTan(i, coords, tan);

				matrix.reset();
				matrix.postScale(scaleX, scaleY);
				// The bitmap's top edge is centred on the point, so it hangs below the path, and
				// it is not rotated to follow the path.
				matrix.postTranslate(coords[0] - bitmapWidth * scaleX / 2, coords[1]);
				canvas.drawBitmap(sourceBitmap, matrix, paint);

				// Keeps the largest bottom edge so saveImage can fit every stamped bitmap.
				if ((coords[1] + scaledHeight) > maxDrawnY ){
					maxDrawnY = coords[1] + scaledHeight ;
				}

			}
		}
    }
    
    
/**
 * Repeats the on-screen placement on a bigger canvas: same sample distances, with size and
 * position multiplied by factor, using the paths from the last onDraw.
 */
private void drawScaledAlongPaths(Canvas canvas, float factor) {
        
        for (int j = 0; j < paths.size(); j++) {
        
            measurePath = paths.get(j);

            // Draw the bitmap along the measure path.
            PathMeasure pm = new PathMeasure(measurePath, false);
            float[] coords = new float[] { 0, 0 };
            float[] tan = new float[] { 0, 0 };
            for (int i = 1; i < pm.getLength(); i = (int) (spacing + i) + 1) {
                // Get the position and tangent at distance i along the path
                pm.getPosTan(i, coords, tan);
                
                float y = coords[1] * factor;
                
                matrix.reset();
                matrix.postScale(scaleX * factor, scaleY * factor);
                // With factor 1.2, a point (100, 50), a bitmap 64 wide and scale 0.5: x = (100 −
                // 16) * 1.2 = 100.8 and y = 60.
                matrix.postTranslate((coords[0] - bitmapWidth * scaleX / 2) * factor, y);
                canvas.drawBitmap(sourceBitmap, matrix, paint);
            }
        }
    }
    
    
/*****************
 * 
 * Drawing heart
 * 
*****************/
    
    private void getHeart(){
    	
    	Matrix matrix = new Matrix();
		Region rgn = new Region();
		// With viewWidth 400 the rect is (100, 0, 300, 400), a tall oval centred at (200, 200);
		// the heart fits in a viewWidth square.
		RectF r = new RectF(viewWidth / 4, 0, viewWidth - viewWidth / 4, viewWidth);
		outlinePath.addOval(r, Path.Direction.CW);
		// Tilted 42° about the centre; only the right half of the square (x 200 to 400) is kept as
		// the right lobe.
		matrix.postRotate(42, viewWidth / 2, viewWidth / 2); 
		outlinePath.transform(matrix, outlinePath);
		
		rgn.setPath(outlinePath, new Region((int) viewWidth / 2, 0, (int) viewWidth,
				(int) viewWidth));
		
		Matrix matrix01 = new Matrix();
		Region rgn01 = new Region();
		circlePath.addOval(r, Path.Direction.CW);
		// Mirror image: tilted −42° and clipped to the left half.
		matrix01.postRotate(-42, viewWidth / 2, viewWidth / 2);
		circlePath.transform(matrix01, circlePath);
		rgn01.setPath(circlePath, new Region(0, 0, (int) viewWidth / 2, (int) viewWidth));
		
		// circlePath now holds the left-lobe boundary and is not drawn; only the combined outline
		// below goes into paths.
		circlePath = rgn01.getBoundaryPath();
		circlePath.close();
		
		// The two regions meet only at x = viewWidth/2, so XOR joins them like a union, on
		// whole-pixel edges.
		rgn.op(rgn01, Region.Op.XOR);
		
		outlinePath = rgn.getBoundaryPath();
		paths.add(outlinePath);
		
    }
    
/*****************
 * 
 * Drawing smiley faces
 *
*****************/
    private void getSmily(){
    	
    	// Inset by half the scaled bitmap width so bitmaps centred on the outer eye edges start at
    	// x 0.
    	float leftMargin = bitmapWidth * scaleX / 2;
    	float topMargin = viewWidth / 2;
    	Path path = new Path();
    	// With viewWidth 600 the left eye's rect is (leftMargin, 100, 200, 180).
    	RectF rect01 = new RectF(leftMargin, (viewWidth - topMargin) / 3, viewWidth / 3, topMargin / 3 - 20 + (viewWidth - topMargin) / 3);
		// Start 180° with sweep 180° traces the upper half of the oval, left to right over the
		// top.
		path.arcTo(rect01, 180, 180);
		paths.add(path);
		
		Path path01 = new Path();
    	RectF rect02 = new RectF(viewWidth * 2 / 3, (viewWidth - topMargin) / 3, viewWidth - leftMargin, topMargin / 3 - 20 + (viewWidth - topMargin) / 3);
		path01.arcTo(rect02, 180, 180);
		paths.add(path01);
		
		Path path02 = new Path();
		RectF rect03 = new RectF(viewWidth / 6, topMargin / 3 - 20 + (viewWidth - topMargin) / 3, viewWidth - leftMargin - viewWidth / 6, (viewWidth - topMargin) / 3 + topMargin);
		// Start 0° with sweep 180° traces the lower half, right to left, a smiling mouth; with 600
		// its rect is (100, 180, 500 − leftMargin, 400).
		path02.arcTo(rect03, 0, 180);
		paths.add(path02);
    }
    
    private void getSmily01(){
    	
    	float leftMargin = bitmapWidth * scaleX / 2;
    	float topMargin = viewWidth / 2;
    	// Same eye layout as getSmily; with viewWidth 600 this is 100.
    	float tempWidth = (viewWidth - topMargin) / 3;
    	Path path = new Path();
    	RectF rect01 = new RectF(leftMargin, tempWidth, viewWidth / 3, 
    			tempWidth + topMargin / 3 - 20);
		path.arcTo(rect01, 180, 180);
		paths.add(path);
		
		Path path01 = new Path();
    	RectF rect02 = new RectF(viewWidth * 2 / 3, tempWidth, 
    			viewWidth - leftMargin, tempWidth + topMargin / 3 - 20);
		path01.arcTo(rect02, 180, 180);
		paths.add(path01);
		
		Path path02 = new Path();
		// With 600 the mouth rect runs from y 260 to 480; its upper half is traced, so it curves
		// the other way from getSmily's mouth.
		RectF rect03 = new RectF(viewWidth / 6, tempWidth + topMargin * 2 / 3 - 40,
				viewWidth - leftMargin - viewWidth / 6, tempWidth + topMargin - 20 + topMargin / 3);
		path02.arcTo(rect03, 180, 180);
		paths.add(path02);
    }
    
    private void drawStar(Canvas canvas){
    	// The circumradius R is half the view width, and the star's centre is (R·cos18°, R).
    	float moveToY = viewWidth / 2;
		
		
		// 36 degrees is the tip angle of a five-pointed star; halfWidth is the half width of the
		// star, found from the circumradius moveToY, and innerRadius the radius of its inner corners.
		float angle = toRadians(18 * 2);
		float innerRadius = (float) ((moveToY * Math.sin(angle / 2)) / Math.cos(angle));
		float halfWidth = (float) (moveToY * Math.cos(angle / 2));
		
		// Shifts the canvas so the star, whose width is 2 * halfWidth, is centred in a box of width
		// viewWidth. This translation stays on the canvas for drawBitmapsAlongPaths.
		canvas.translate(moveToY - halfWidth, 0);
		
		// Ten vertices clockwise from the top tip, alternating inner corners and outer tips; the
		// upper inner corners share y = R − R·sin18° with the side tips, since innerRadius·cos36°
		// = R·sin18°. With R = 200 the top tip is (190.2, 0) and the side tips are at x 0 and
		// 380.4.
		outlinePath.moveTo((float) (moveToY * Math.cos(angle / 2)), 0);
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) + innerRadius * Math.sin(angle)), moveToY - (float) (moveToY * Math.sin(angle / 2)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) * 2), moveToY - (float) (moveToY * Math.sin(angle / 2)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2 ) + innerRadius * Math.cos(angle / 2)), moveToY + (float) (innerRadius * Math.sin(angle / 2)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) + moveToY * Math.sin(angle)), (float) (moveToY + moveToY * Math.cos(angle)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2)), (float) (moveToY + innerRadius));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) - moveToY * Math.sin(angle)), (float) (moveToY + moveToY * Math.cos(angle)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) - innerRadius * Math.cos(angle / 2)), (float) (moveToY + innerRadius * Math.sin(angle / 2)));
		outlinePath.lineTo(0, moveToY - (float) (moveToY * Math.sin(angle / 2)));
		outlinePath.lineTo((float) (moveToY * Math.cos(angle / 2) - innerRadius * Math.sin(angle)), moveToY - (float) (moveToY * Math.sin(angle / 2)));
		outlinePath.close();
		
		paths.add(outlinePath);
    }
    
    private void drawStarInCircle(){
    	
    	// Reads the view size directly rather than viewWidth; viewRadius is the shorter side, and
    	// half of it (d) scales the shape.
    	float centerRadius = getWidth() / 2;
    	float viewRadius = Math.min(getWidth(), getHeight());
    	
    	float leftMargin = bitmapWidth * scaleX / 2;
    	
    	// The centre x reduces to centerRadius, and the radius is inset by half the scaled bitmap
    	// width: for 400x600 with leftMargin 16, centre (200, 200), radius 184.
    	circlePath.addCircle(centerRadius - (viewRadius / 2) + (viewRadius / 2), viewRadius / 2, (viewRadius / 2 - leftMargin) * 1, Path.Direction.CW);
    	
    	float offsetX = centerRadius - (viewRadius / 2);
    	float moveToX = offsetX + viewRadius / 2 * 0.5f;
    	float moveToY = viewRadius / 2 * 0.84f;
    	
    	// In units of d, shifted by offsetX: (0.5, 0.84), (1.5, 0.84), (0.68, 1.45), (1.0, 0.5),
    	// (1.32, 1.45); joining every second tip draws the crossing star in one stroke.
    	outlinePath.moveTo(moveToX, moveToY);
    	outlinePath.lineTo(viewRadius / 2 * 1.5f + offsetX, moveToY);
    	outlinePath.lineTo(viewRadius / 2 * 0.68f + offsetX, viewRadius / 2 * 1.45f);
    	outlinePath.lineTo(viewRadius / 2 * 1.0f + offsetX, viewRadius / 2 * 0.5f);
    	outlinePath.lineTo(offsetX + viewRadius / 2 * 1.32f, viewRadius / 2 * 1.45f);
    	outlinePath.lineTo(moveToX, moveToY);
    	outlinePath.close();
    	
    	// The star goes first, so its bitmaps are drawn under the circle's.
    	paths.add(outlinePath);
    	paths.add(circlePath);
    }
    
    /**
     * 
     * @return the path of the saved image
     */
    public String saveImage() {
        
        // With viewWidth 400 and maxDrawnY 500, the ratio is 0.8, the height 600 and the factor
        // 1.2, so the output is 480x600.
        float fullSizeRatio = viewWidth / maxDrawnY;
        float fullHeight = outputWidth / fullSizeRatio;
        float fullWidth = outputWidth;
        // Keeps the output at least square; before any draw maxDrawnY is 0, the ratio is infinite,
        // and the height of 0 becomes outputWidth.
        if (fullHeight < outputWidth) {
            fullHeight = outputWidth;
        }
        float factor = outputWidth / viewWidth;
        
        int picWidth = (int) fullWidth;
        int picHeight = (int) fullHeight;
        Bitmap rawBitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
        Canvas maxCanvas = new Canvas(rawBitmap);
        maxCanvas.drawColor(Color.WHITE);
        // Star 2 is drawn on a canvas shifted right by drawStar; the output gets the same shift.
        if (shapeType == 2) {
            // R − R·cos18° equals drawStar's moveToY − halfWidth, scaled to output pixels by
            // factor.
            maxCanvas.translate((viewWidth / 2 - (float) (viewWidth / 2 * Math.cos(toRadians(18)))) * factor, 0);
        }
        drawScaledAlongPaths(maxCanvas, factor);
        
        String imagePath = CommonUtil.getShapeFilePath();
        File file = new File(imagePath);
        // Any earlier file at this path is removed before writing.
        if (file.exists()) {
        	file.delete();
        }
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value has no effect; on FileNotFoundException the
            // path is still returned, though the file may not exist.
            rawBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally{
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rawBitmap != null) {
                // The bitmap was needed only for writing; callers get just the path.
                rawBitmap.recycle();
            }
        }
        
        return imagePath;
    }
}
