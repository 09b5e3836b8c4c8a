package com.garbevan.cleaner.security.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Ring gauge for progress from 0 to 100. Queued targets are animated one after another, each
 * starting from the current value.
 */
public class CircleProgress extends View {

	private int progress=0;
	private Paint arcPaint=null;
	private Paint textPaint=null;
	private Paint percentPaint=null;
	private Paint backPaint=null;
	private Rect textBounds=new Rect();
	private Rect percentBounds=new Rect();
	private int strokeWidth=30;
	private boolean animating=false;
	private Queue<Integer>  pendingQueue=new LinkedList<>();

	Shader sweepShader = new SweepGradient(0f,0f,
			new int[]{	Color.parseColor("#00ff00"),Color.parseColor("#FFFF00"),
						Color.parseColor("#FF0000")},
					null);
	Matrix shaderMatrix=new Matrix();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		progress=0;
		textPaint=new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		percentPaint=new Paint(textPaint);

		arcPaint=new Paint();
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setShader(sweepShader);


		backPaint=new Paint(arcPaint);
		backPaint.setAlpha(36);

		progressAnimation.setDuration(1000);
		progressAnimation.setAnimationListener(animationListener);

	}

	private int animStart;
	private int animEnd;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startNextAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};

	private Animation progressAnimation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			if (interpolatedTime<=0f)
				return;
			progress=(int)(animStart +(animEnd-animStart)*interpolatedTime);
			postInvalidate();
		}
	};

	/**
	 * Takes the next target. An empty queue, or a null value, clears animating and stops the
	 * chain. onAnimationEnd calls this again after each run.
	 */
	private boolean startNextAnimation(){
		animating=true;
		progressAnimation.reset();
		Integer value=pendingQueue.poll();
		if (value==null){
			animating =false;
			return false;
		}
        animStart =progress;
		animEnd =value;
		// Ten milliseconds per point, replacing the 1000 ms set in the constructor: 20 to 65 runs
		// 450 ms, and an unchanged value runs 0 ms.
		progressAnimation.setDuration(3600*Math.abs(animStart- animEnd)/360);
		startAnimation(progressAnimation);
		return true;
	}

	/**
	 * Values are queued as given, without the 0..100 clamp that setProgress applies.
	 */
	public void enqueueProgress(Integer... values){
		pendingQueue.addAll(Arrays.asList(values));
		if (!animating)
			startNextAnimation();
	}

	public boolean isAnimating(){
		return animating;
	}

	public int getProgress(){
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w=getWidth();
		int h=getHeight();
		int c_y = h/2;
		int c_x = w/2;
		int r= Math.min(w,h)/2;


		final RectF oval = new RectF();

		oval.left = (strokeWidth);
		oval.top = (strokeWidth);
		oval.right = w -(strokeWidth);
		oval.bottom = h -(strokeWidth);


		// SweepGradient starts at 3 o'clock around (0,0). Rotating by -90 and then moving it to
		// the centre puts its green start at 12 o'clock, where the arc starts.
		shaderMatrix.setRotate(-90,0,0);
		shaderMatrix.postTranslate(c_x,c_y);
		sweepShader.setLocalMatrix(shaderMatrix);

		// Progress 25 gives a 90 degree arc, and the dim backPaint arc fills the remaining 270.
		float arc=progress/100.0f*360.0f;
		canvas.drawArc(oval, -90, arc, false, arcPaint);
		canvas.drawArc(oval, -90+arc, 360f-arc, false, backPaint);


		String str=String.valueOf(progress);

		textPaint.setTextSize(50f);
		textPaint.getTextBounds(str, 0, str.length(), textBounds);
		// Text is measured at 50 px and then scaled so the digits are r*0.25 tall. With r=200 and
		// a 40 px height at 50 px, the size becomes 62.5.
		float textSize=(float)50/textBounds.height()*(r*0.25f);
		textPaint.setTextSize(textSize);

		textPaint.getTextBounds(str, 0, str.length(), textBounds);

		percentPaint.setTextSize(textSize/2);
		percentPaint.getTextBounds("%", 0, 1, percentBounds);
		float tx = (w-textBounds.width()-percentBounds.width()*1.3f)/2;
		float ty= (h+textBounds.height())/2;
		float sx = (w-textBounds.width()-percentBounds.width())/2+textBounds.width()+percentBounds.width()*0.3f;
		float sy = (h+textBounds.height())/2;

		canvas.drawText(str, tx, ty, textPaint);

		canvas.drawText("%", sx, sy, percentPaint);

	}

	public void setProgress(int progress){
		this.progress=progress;
		this.progress=Math.min(100,this.progress);
		this.progress=Math.max(0,this.progress);
	}

}
