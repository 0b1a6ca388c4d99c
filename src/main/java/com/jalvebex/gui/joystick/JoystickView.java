package com.jalvebex.gui.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round joystick that reports angle, power as a percent of the radius, and one of eight direction
 * sectors to its listener. Reports go out on touch down, on release, and at a fixed interval while
 * the stick is held.
 */
public class JoystickView extends View implements Runnable {

	public interface OnJoystickMoveListener
	{
		void onJoystickMove(int angle, int power, int direction);
	}

	// Constants
	private final double degreesPerRadian = 57.2957795;

	// Variables
	private int outerRadius;
	private int knobRadius;
	private Paint basePaint;
	private Paint knobPaint;
	private Paint crossPaint;
	private Paint stickPaint;
	private Paint centerPaint;
	private int stickX = 0, stickY = 0;
	private float centerX = 0, centerY = 0;
	private int angle = 0;
	private int currentDirection = 0;
	private OnJoystickMoveListener listener;
	private int padding = 10;
	// The thread that will contain the repeaters
	private Thread repeatThread = new Thread(this);
	private long repeatDelayMs = 100;

	public JoystickView(Context context) 
	{
		super(context);
		initPaints();
	}

	public JoystickView(Context context, AttributeSet attrs) 
	{
		super( context, attrs);
		initPaints();
	}

	public JoystickView(Context context, AttributeSet attrs, int defaultStyle)
	{
		super( context, attrs, defaultStyle);
		initPaints();
	}

	protected void onFinishInflate()
	{
		/*do nothing*/
	}

	protected void initPaints()
	{
		basePaint = new Paint( Paint.ANTI_ALIAS_FLAG);
		basePaint.setColor(Color.GRAY);
		basePaint.setStyle(Paint.Style.FILL_AND_STROKE );

		crossPaint = new Paint();
		crossPaint.setStrokeWidth(2);
		crossPaint.setColor(Color.BLACK);

		stickPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
		stickPaint.setColor(Color.rgb(0x30, 0x30, 0x40));
		stickPaint.setStrokeWidth(15);
		stickPaint.setStyle(Paint.Style.FILL_AND_STROKE );

		knobPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
		knobPaint.setColor(Color.DKGRAY);
		knobPaint.setStyle(Paint.Style.FILL);

		centerPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.rgb(0x40, 0x40, 0x20));
		centerPaint.setStrokeWidth(1);
		centerPaint.setStyle(Paint.Style.FILL_AND_STROKE );
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Here we make sure that we have a perfect circle
		int measuredWidth = measure(widthMeasureSpec);
		int measuredHeight = measure(heightMeasureSpec);
		// The view is a square of the smaller side. Example: 300 x 400 gives d 300, outerRadius
		// 140 and knobRadius 70.
		int d = Math.min(measuredWidth, measuredHeight);
		setMeasuredDimension(d, d);
		stickX = getMeasuredHeight() / 2;
		stickY = getMeasuredWidth() / 2;
		outerRadius = d / 2 - padding;		// leave 10 pixels at the edge
		knobRadius = (int)(outerRadius * 0.5);
	}

	private int measure(int measureSpec)
	{
		int result = 0;

		// Decode the measurement specifications
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Without bounds the view falls back to 200 px.
		if (specMode == MeasureSpec.UNSPECIFIED)
		{
			// Return a default size of 200 if no bounds are specified
			result = 200;
		}
		else
		{
			// As you want to fill the available space return the full bounds maximum value
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Draw the background
		centerX = getWidth() / 2;
		centerY = getHeight() / 2; 
		canvas.drawCircle(centerX, centerY, outerRadius, basePaint);
		canvas.drawLine(centerX - outerRadius, centerY, centerX + outerRadius, centerY, crossPaint);
		canvas.drawLine(centerX, centerY + outerRadius, centerX, centerY - outerRadius, crossPaint);

		// draw a center circle
		canvas.drawCircle(centerX, centerY, knobRadius >> 1, centerPaint);
		canvas.drawLine(centerX, centerY, stickX, stickY, stickPaint);

		// Draw the knob
		canvas.drawCircle(stickX, stickY, knobRadius, knobPaint);
	}

	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Get new x and y coordinates
		stickX = (int)ev.getX();
		stickY = (int)ev.getY();

		// Get distance between touch point and center
		double center2Touch = Math.sqrt((stickX - centerX) * (stickX - centerX) + (stickY - centerY) * (stickY - centerY) );

		// Past the rim, the point is scaled back along the same line onto the circle, so power
		// stays near 100 at most. Example: with radius 90, a touch 180 px right of centre becomes
		// 90 px.
		if(center2Touch > outerRadius)
		{
			// Set point stick relative to center
			stickX = (int)((stickX - centerX) * outerRadius / center2Touch + centerX);
			stickY = (int)((stickY - centerY) * outerRadius / center2Touch + centerY);
		}
		invalidate();
		// If user lifted his finger, or a parent took the gesture over, a reset to center occurs
		if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// Release re-centres the stick, stops the repeats and sends a final report with power
			// 0.
			stickX = (int)centerX;
			stickY = (int)centerY;
			this.repeatThread.interrupt();			
			listener.onJoystickMove(getAngle(), getPower(), getDirection());
		}
		if(listener != null)
		{
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Each press needs a fresh thread, because a finished Thread cannot be restarted.
				if(repeatThread != null && repeatThread.isAlive())
					repeatThread.interrupt();
				// Repeat the move events while the stick is held
				repeatThread = new Thread(this);
				repeatThread.start();
				listener.onJoystickMove(getAngle(), getPower(), getDirection());
			}
		}
		return true;
	}

	/**
	 * Angle in degrees, with 0 straight up and positive values clockwise on screen: right is 90,
	 * left -90, down ±180. The result is stored in angle, which getDirection reads, so this must
	 * run first.
	 */
	private int getAngle()
	{
		if(stickX > centerX)
		{
			if(stickY < centerY)
			{
				return (angle = (int)(Math.atan((stickY - centerY) / (stickX - centerX)) * degreesPerRadian + 90));
			}
			else if(stickY > centerY)
			{
				return (angle = (int)(Math.atan((stickY - centerY) / (stickX - centerX)) * degreesPerRadian) + 90);
			}
			else
			{
				return (angle = 90);
			}
		}
		else if(stickX < centerX)
		{
			if(stickY < centerY)
			{
				return (angle = (int)(Math.atan((stickY - centerY) / (stickX - centerX)) * degreesPerRadian -90));
			}
			else if(stickY > centerY)
			{
				return (angle = (int)(Math.atan((stickY - centerY) / (stickX- centerX)) * degreesPerRadian) - 90);
			}
			else
			{
				return (angle = -90);
			}
		}
		else
		{
			if(stickY <= centerY)
			{
				return (angle = 0);
			}
			else
			{
				// Straight down keeps the sign of the previous angle.
				if(angle < 0)
				{
					return (angle = -180);
				}
				else
				{
					return (angle = 180);
				}
			}
		}
	}

	private int getPower()
	{
		return (int)(100 * Math.sqrt((stickX - centerX) * (stickX - centerX) + (stickY - centerY) * (stickY - centerY)) / outerRadius);
	}

	private int getDirection()
	{
		// The centred stick yields direction 0; straight up, also angle 0, does not.
		if(currentDirection == 0 && stickX == centerX && stickY == centerY) return 0;
		// Converts to degrees counter-clockwise from the right, then rounds to 45° sectors: 1
		// right, 3 up, 5 left, 7 down. Example: angle 45 gives 45, plus 22 is 67, sector 2; angle
		// 100 gives 350, sector 9, which wraps to 1.
		int degrees = 0;
		if(angle <= 0)
		{
			degrees = (angle * -1) + 90; 	
		}
		else if(angle > 0)
		{
			if(angle <= 90)
			{
				degrees = 90 - angle; 
			}
			else
			{
				degrees = 360 - (angle - 90); 
			}
		}
		degrees += 22;
		int dir = (int)(degrees / 45) + 1;
		return dir <= 8 ? dir : 1;
	}

	public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval)
	{
		this.listener = listener;
		this.repeatDelayMs = repeatInterval;
	}

	@Override
	public void run()
	{
		// While the user keeps pressing the joystick we
		// keep firing move events at the repeat interval
		while(!Thread.interrupted())
		{
			// Reports are posted to the UI thread, so the listener always runs there.
			post(new Runnable()
			{
				public void run() 
				{
					listener.onJoystickMove(getAngle(), getPower(), getDirection());
				}
			});
			try
			{
				Thread.sleep(repeatDelayMs);
			}
			catch (InterruptedException e) 
			{
				break;
			}
		}
	} 
}
