/*
 * Draws an audio visualizer, picking one of seven styles (0 to 6) on each onDraw call from the
 * static AlphaPlayActivity.changer. surfaceCreated starts an XAudio capture of 1024 samples and
 * fills data through getData before it starts an XThread, and surfaceDestroyed stops the capture
 * and then joins that thread. onDraw places 120 radial lines, 3 degrees apart, around the view
 * center from the shared data array. The styles draw those lines or rectangles, or they draw
 * mirrored bars, text or a closed curve. Style 1 also reads the song title and station name from
 * the STATION_PREFS preferences.
 */
package com.valdaren.stationsderadiodusenegal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/*This class handles drawing the spectrum analyzer on the screen.
 * XPanel is the drawing surface itself. An XThread started in surfaceCreated
 * runs the draw loop, and the audio data comes from XAudio.
 * Several variables related to modifying the shape are not used by the drawing code.
 */
public class XPanel extends SurfaceView implements SurfaceHolder.Callback  {


	
	
	int displayType = 4 ;
    /**
     * The constructor assigns a new plain Paint to this field, so style 1 turns anti-aliasing back
     * on before it draws text.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Used by styles 2 to 6, each of which sets its own width, path effect and style before
	 * drawing.
	 */
	private Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    	private XAudio grabAudio = null;
    	private boolean visible = false;
    	private boolean dataExists = false;
    	/**
    	 * Holds the latest sample frame, and the radial pass reads up to index 1012, so a frame
    	 * needs at least 1013 entries.
    	 */
    	private int[] data;
    	private int[] tempData; 
    	private Canvas canvas;
    	/**
    	 * Frame size passed to XAudio; style 0 splits the first half of the frame into 16 bands of
    	 * resolution/32 = 32 samples.
    	 */
    	private int resolution = 1024;
    	/**
    	 * Stays -1 until style 0 sets it to half the view width.
    	 */
    	private float mCanvasHeight = -1;
    	private float mCanvasWidth = -1;
    	private SurfaceHolder surfaceHolder;
        private XThread _thread;
        float X,Y;
        Paint shadowPaint;
        Bitmap bitmap;


    	private int[] lagData = new int[50];
    	/**
    	 * Four floats per radial line: start x, start y, end x, end y.
    	 */
    	private float[] points;

    	private float radiusMultiplier;
    	private float strokeWidth;
    	private int[][] locData = new int[50][2];
    	Path mArc = new Path();
    	RectF oval = new RectF(getWidth()/2, getHeight()/2,240,240);
		static String txt;
		static String songtitle = "";
		static String flyingText;


	    Rect rectangle = new Rect();
    	private Paint pd = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Path bluePath;
		Path redPath;
		private Paint blue;
		/**
		 * As a field initializer this runs before the constructor body, so AlphaPlayActivity.ma
		 * must already be set; Xtramedia reads the same STATION_PREFS file.
		 */
		SharedPreferences Newstationamepref=AlphaPlayActivity.ma.getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);

		/**
		 * Dashes of 5 pixels drawn and 5 skipped, with a phase of 10, shared by the text and line
		 * paints.
		 */
		DashPathEffect dashPath=new DashPathEffect(new float[]{5,5}, 10);

    	public XPanel(Context context, AttributeSet attrs, int defStyle) {
    		super(context, attrs, defStyle);
    		this.radiusMultiplier = 1;
        	this.strokeWidth = 0.005f;
    		// Registering the view gives it the surface callbacks, which own the audio capture and
    		// the draw thread.
    		getHolder().addCallback(this);
            surfaceHolder = getHolder();

            // surfaceChanged resets these paths, so they must exist before the surface appears.
            setupPaths();
           circlePaint=new Paint();
            paint=new Paint();
            // -1 marks the ring radius as not yet computed; onDraw fills it in once the view has a
            // size.
            radius=-1;
    		random = new Random();

    	}

    	// constructors
    	public XPanel(Context context, AttributeSet attrs) {
    		this(context, attrs, 0);
        }
		@SuppressLint("WrongConstant")
		public
    	void onDraw(Canvas cvs){
			final int w = getWidth();
			final int n = 16;
			// w / n is integer division before widening, so a 1080-pixel view gives bands 67.0
			// wide.
			final float dW = w / n;

			// Gap in pixels left between neighboring bars in style 0.
			final int coeff = 2;

			cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


			double ellipse = 0.4;
			p.setAntiAlias(true);

			pd.setStrokeWidth(1);
			pd.setStyle(Paint.Style.FILL);

			if (radius == -1) {
				// The ring radius is 0.2 of the shorter side, truncated to int, so 1080 by 1920
				// gives 216.
				radius = (getHeight() < getWidth()) ? getHeight() : getWidth();
				radius *= (ellipse/2);

				double circumference = 2 * Math.PI * radius;
				// Spreads 120 lines over the circumference: 2π*216 ≈ 1357 gives a width near 11.3,
				// and styles 2 to 6 later replace it.
				p.setStrokeWidth((float)(circumference/120));

				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(0.1f);
			}
			circlePaint.setColor(Color.RED);

			double delta = 3;
			double alpha = 0;
			// Reallocated only when data grows, so a steady frame size reuses the array.
			if (points == null || points.length < data.length * 4) {
				points = new float[data.length * 4];
			}
			// 120 steps of 3 degrees cover the full circle; styles 1 and 5 reuse i, which leaves i
			// at 256 and ends this loop after its first pass.
			for (int i=0; i < 120; i++) {

				// Samples every 8.5th slot, rounded up: i = 1 reads data[9] and i = 119 reads
				// data[1012].
				byte amplitude = (byte) (-Math.abs(data[ (int)Math.ceil((8.5*i))]));
				// The byte arithmetic wraps: a sample of 0 becomes -128, and a sample of 10
				// becomes -10 - 128 = -138, stored as 118.
				amplitude-=128;
				// On a 1920-pixel canvas, -128 gives -320 (the line points inward) and 118 gives
				// 295.
				int len=amplitude*(cvs.getHeight()/6)/128;

				points[i * 4] =(float) ((getWidth()/2)+ (radius*Math.cos(Math.toRadians(alpha))));
				points[i * 4 + 1] = (float) ((getHeight()/2) + (radius*Math.sin(Math.toRadians(alpha))));
				points[i * 4 + 2] = (float) ((getWidth()/2)+((radius+len)*Math.cos(Math.toRadians(alpha))));
				points[i * 4 + 3] = (float) ((getHeight()/2)+((radius+len)*Math.sin(Math.toRadians(alpha))));
				// Style 0 paints an opaque black background and draws 16 mirrored bar columns from
				// the first 512 samples.
				if(AlphaPlayActivity.changer==0){
					final int h1 = getHeight();
					cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					mCanvasHeight = getWidth()/2;

					cvs.drawColor(Color.BLACK);
					final int n1 = 16;
					for (int i1 = 0; i1 < n1; i1++) {
						// A silent band keeps max at 1, which gives a magnitude of 4 and 4/24 = 0
						// blocks.
						int max = 1;

						// reuses the outer index, so the outer loop ends after this pass
						for (i = (resolution/32)*i1; i < (i1*resolution/32)+(resolution/32); i++) {
							if (Math.abs(data[i]) > max) max = Math.abs(data[i]);
						}
						// The four lowest bands are scaled down first: a peak of 100 in band 0
						// becomes 100/4 + 1 = 26.
						if(i1==0){
							pd.setColor(Color.parseColor("#ff00ff"));
							max= (max/4)+1;
						}

						if(i1==1){
							max= (max/3)+1;
							pd.setColor(Color.parseColor("#00ffff"));
						}
						if(i1==2){
							max= (max/4)+1;
							pd.setColor(Color.parseColor("#ff00ff"));
						}
						if(i1==3){
							max= (max/4)+1;
							pd.setColor(Color.parseColor("#00e2ff"));
						}
						if(i1==4){
							pd.setColor(Color.parseColor("#ffff1c"));
						}
						if(i1==5){
							pd.setColor(Color.parseColor("#ec008c"));

						}
						if(i1==6){
							pd.setColor(Color.parseColor("#00ffff"));
						}
						if(i1==7){
							pd.setColor(Color.parseColor("#ff00ff"));
						}
						if(i1==8){
							pd.setColor(Color.parseColor("#9C1AB1"));
						}
						if(i1==9){
							pd.setColor(Color.parseColor("#FF5505"));
						}
						if(i1==10){
							pd.setColor(Color.parseColor("#00BBD5"));
						}
						if(i1==11){
							pd.setColor(Color.parseColor("#FF03FF"));
						}
						if(i1==12){
							pd.setColor(Color.parseColor("#03FFBC"));
						}
						if(i1==13){
							pd.setColor(Color.parseColor("#CCDD1E"));
						}
						if(i1==14){
							pd.setColor(Color.parseColor("#7A5547"));
						}
						if(i1==15){
							pd.setColor(Color.parseColor("#FF9800"));
						}


						// Bar height is four times the peak, capped 10 pixels short of the view
						// height.
						int magnitude1 =max*4;
						if (magnitude1 > h1-10) magnitude1 = h1-10;
						pd.setStrokeWidth(6);
						pd.setStyle(Paint.Style.FILL);
						int i2=0;
                    	// Stacks magnitude1/24 blocks 20 pixels apart; from i2 = 260 on, the
                    	// blocks turn red until the next band sets its own color.
                    	for (int j = 0; j < magnitude1/24; j++) {

							i2+=20;
							if(i2>=260){
								pd.setColor(Color.RED);
							}

							// This bar grows right from the center by band index, and the next
							// line mirrors it to the left.
							cvs.drawRect(  w/2+0+(i1*dW), 10+h1+getTop()/2-i2, w/2+(int) (i1*dW+dW-coeff)  , h1-i2, pd);
                    		cvs.drawRect(  w/2-0-(i1*dW), 10+h1+getTop()/2-i2,  ( w/2-(int) (i1*dW+dW-coeff)) , h1-i2, pd);
                    	}

				}
		}



				// Style 1 writes the song title at 256 points around the center, each point pushed
				// out by 4 times the next sample; it falls back to the station name when the title
				// has no dash.
				if(AlphaPlayActivity.changer==1){
					for (i = 0; i < 256; i++) {
						// Both preferences are read again for every point.
						flyingText=Newstationamepref.getString("radionames", "");
						songtitle=Newstationamepref.getString("songtitle", "");

						if(songtitle.contains("-")) {
							txt=songtitle;
						}else{
							txt=flyingText;
						}
						paint.setPathEffect(dashPath);
						paint.setAntiAlias(true);
						paint.setTextSize(20);
						paint.setStyle(Paint.Style.FILL);
						paint.setShadowLayer(5, 10,10 , Color.BLACK);

						int next;
						// Point 255 wraps next back to 0 and keeps the color set for point 254.
						if(i<255){
							// Green drops by 32 per point: point 0 is (255, 255, 0) and point 7 is
							// (255, 31, 0).
							paint.setColor(Color.argb(255, 255 , 255-(i*32)    , 0));
							next = i + 1;
						}else{
							next=0;

						}
						// 1.40625 is 360/256, turned into radians for Math.cos.
						double angle = Math.toRadians(i * 1.40625);
						double cos = Math.cos(angle);
						double sin = Math.sin(angle);

						// A 6-character text is drawn whole, and one of 7 or more is drawn to 7
						// and then to up to 8 characters on top of that.
						if(txt.length()>=6) {

							cvs.drawText(txt, 0,Math.min(7, txt.length()), (int)((getWidth()/2)+ 4*cos*data[next]), (int)((getHeight()/2)+ 4*sin*data[next]), paint);// display text near each line
						}
						if(txt.length()>=7) {

							cvs.drawText(txt, 0,Math.min(8, txt.length()), (int)((getWidth()/2)+ 4*cos*data[next]), (int)(( getHeight()/2)+ 4*sin*data[next]), paint);// display text near each line

						}
						if(txt.length()<=5) {

							cvs.drawText(txt, (int)((getWidth()/2)+ 4*cos*data[next]), (int)(( getHeight()/2)+ 4*sin*data[next]), paint);// display text near each line

						}

					}
				}

				// Styles 2, 3 and 4 draw the current radial line dashed in yellow, dashed in a
				// random color, or solid in green.
				if(AlphaPlayActivity.changer==2){
					p.setStrokeWidth(6);
					p.setPathEffect(dashPath);
					p.setStyle(Paint.Style.STROKE);
					p.setColor(Color.YELLOW);
					cvs.drawLine(points[i * 4], points[i * 4 + 1], points[i * 4 + 2], points[i * 4 + 3],
							p);



				}
				if(AlphaPlayActivity.changer==3){
					p.setStrokeWidth(10);
					p.setPathEffect(dashPath);
					p.setStyle(Paint.Style.FILL);
					 // nextInt(255) yields 0 to 254, and a new color is picked for every line.
					 int R = random.nextInt(255) ;
					  int G = random.nextInt(255) ;
					  int B = random.nextInt(255) ;
						p.setColor(Color.argb(255, R, G,   B));

					cvs.drawLine(points[i * 4], points[i * 4 + 1], points[i * 4 + 2], points[i * 4 + 3],
							p);
				}
				if(AlphaPlayActivity.changer==4){
					p.setStrokeWidth(6);
					p.setPathEffect(null);
					p.setStyle(Paint.Style.FILL);
					p.setColor(Color.GREEN);
					cvs.drawLine(points[i * 4], points[i * 4 + 1], points[i * 4 + 2], points[i * 4 + 3],
							p);
				}
				// Joins each sample to the next around the center, tracing a closed curve whose
				// distance from the center is 4 times the sample, with point 255 joined back to 0.
				if(AlphaPlayActivity.changer==5){
					for (i = 0; i < 256; i++) {
						p.setStrokeWidth(20);
						p.setPathEffect(dashPath);
						p.setStyle(Paint.Style.STROKE);

						int next;
						if(i<255){
							next = i + 1;
							p.setColor(Color.argb(255, 255 , 255-(i*32)    , 0));

						}else{
							next = 0;
						}
						double angle = Math.toRadians(i * 1.40625);
						double cos = Math.cos(angle);
						double sin = Math.sin(angle);


						cvs.drawLine((int) ((getWidth() / 2) + 4  *( cos)*data[i]), (int) ((getHeight() / 2) +4* sin*data[i]), (int) ((getWidth() / 2)+ 4*cos*data[next]), (int) ((getHeight() / 2) +4* sin*data[next]), p);
					}

				}

				if(AlphaPlayActivity.changer==6){
					p.setStrokeWidth(6);
					p.setPathEffect(dashPath);
					p.setStyle(Paint.Style.STROKE);
					   int R = random.nextInt(255);

					   int G = random.nextInt(255);

					   int B = random.nextInt(255);

					p.setColor(Color.argb(255, R, G,   B));



					// Uses the line's start and end points as opposite corners, so the box follows
					// len and the angle.
					cvs.drawRect((float) ((getWidth()/2)+ (radius*Math.cos(Math.toRadians(alpha)))),
							(float) ((getHeight()/2) + (radius*Math.sin(Math.toRadians(alpha)))),
							(float) ((getWidth()/2)+((radius+len)*Math.cos(Math.toRadians(alpha)))),
							(float) ((getHeight()/2)+((radius+len)*Math.sin(Math.toRadians(alpha)))),
							p);

				}

				alpha+=delta;

    		}
            tempData = data;
    	}
    	

    	/**
    	 * Retries until getFormattedData returns without a NullPointerException, then clears
    	 * dataExists so the next call fetches again; with no XAudio, data keeps its old value.
    	 */
    	public void getData(){
    		if(grabAudio != null) {
    			while(!dataExists){

	    			try{data = grabAudio.getFormattedData(1, 1); 
        			tempData = data;
            		dataExists = true;
            	} catch (NullPointerException n) {

            	}
    		}
    		}
    		dataExists = false;
    	}
    	
     @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	 // The cast applies before the division, so the initial -1 gives -1/2 = 0; _thread
        	 // comes from surfaceCreated, which runs first.
        	 _thread.setSurfaceSize((int)mCanvasHeight/2, (int)mCanvasWidth/2);
             float centerX = getWidth() / 2f;
             float centerY = getHeight() / 2f;
             // Rebuilt on every size change so the circles of radius 200 and 30 stay centered.
             bluePath.reset();
             bluePath.addCircle(centerX, centerY, 200, Path.Direction.CW);

             redPath.reset();
             redPath.addCircle(centerX, centerY, 30, Path.Direction.CW);
     }

    public void surfaceCreated(SurfaceHolder holder) {
    	// surfaceDestroyed nulls the capture, so a new surface normally builds a fresh XAudio.
    	if(grabAudio == null) {
    		grabAudio = new XAudio(  0, resolution, 0) ;
    	}
    	grabAudio.start();
    	// Fills data before the draw thread starts, because onDraw reads data.length on its first
    	// frame.
    	getData();
    	
        _thread = new	XThread(getHolder(), this);
        _thread.setRunning(true);
        _thread.start();
        
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
    	if(grabAudio != null) {
    		grabAudio.stop();
    		grabAudio.release();
    		// Nulling the capture lets the next surfaceCreated build a new one.
    		grabAudio = null;
    	}
        try {
            _thread.setRunning(false);
            // Waits for the draw thread to finish so no frame goes to a destroyed surface; an
            // interrupt skips the wait.
            _thread.join();
        } 
        catch (InterruptedException e) {
        }
    }
    private void setupPaths() {
        bluePath = new Path();
        redPath = new Path();
    }
    public void update(){

    }
    public void setStrokeWidth(int strokeWidth) {
        if (strokeWidth > 10) this.strokeWidth = 0.049999997f;
        else if (strokeWidth < 1) this.strokeWidth = 0.005f;
        // Given 4, this stores 4 * 0.005 = 0.02.
        this.strokeWidth = strokeWidth * 0.005f;
    }
	Random random;
	/**
	 * Ring radius in pixels, -1 until the first onDraw sets it.
	 */
	private int radius;
	private Paint circlePaint;
	public void setRadiusMultiplier(float radiusMultiplier) {
        this.radiusMultiplier = radiusMultiplier;
    }

}
