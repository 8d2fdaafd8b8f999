/*
 * Shows a countdown of hours, minutes and seconds as six one-digit TextViews from an inflated
 * layout. setTime splits the start value into digits and writes them to the views. From then on
 * the views hold the running state: tick, isFinished and the decrement helpers read and rewrite
 * the views' text, not the int fields. Each message delivered to the handler runs one tick. A tick
 * either reports state 1 to the listener and cancels the timer, or takes one second off by
 * borrowing leftward through the digits.
 */
package com.taltevik.b2c.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevik.b2c.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时控件
 */
public class RushBuyCountDownTimerView extends LinearLayout {
	// 当前时间
	private int hourDecade, hourUnit, minDecade, minUnit, secDecade, secUnit;

	// time ui
	private TextView hourDecadeView, hourUnitView, minDecadeView, minUnitView,
			secDecadeView, secUnitView;

	// 计时器定义
	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Runs tick on the thread that constructed this view, through that thread's Looper, so the
	 * TextViews change there and not on a Timer thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			tick();
		};
	};

    //控件状态改变监听
    private CountDownStateListener stateListener;

    
    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this LinearLayout, so the six
        // digit ids are looked up among its children.
        View layout = inflater.inflate(R.layout.view_countdown_timer, this);

        hourDecadeView = (TextView) layout.findViewById(R.id.tv_hour_decade);
        hourUnitView = (TextView) layout.findViewById(R.id.tv_hour_unit);
        minDecadeView = (TextView) layout.findViewById(R.id.tv_min_decade);
        minUnitView = (TextView) layout.findViewById(R.id.tv_min_unit);
        secDecadeView = (TextView) layout.findViewById(R.id.tv_sec_decade);
        secUnitView = (TextView) layout.findViewById(R.id.tv_sec_unit);

    }

    /**
     * 停止倒计时
     */
    public void stopCountDown(){
    	// Both references are set to null after cancelling, so a repeated call does nothing and a
    	// cancelled Timer, which cannot be scheduled again, is not reused.
    	if(timer!=null){
    		timer.cancel();
    		timer = null;
    	}
    	if(timerTask!=null){
    		timerTask.cancel();
    		timerTask = null;
    	}
    	
    }
    /**
     * 设置时间
     * @param hours
     * @param minutes
     * @param seconds
     */
    public void setTime(int hours,int minutes,int seconds){
		// 只支持00:00:00-59:59:59之间的时间
		if (hours >= 60 || minutes >= 60 || seconds >= 60 || hours < 0
				|| minutes < 0 || seconds < 0) {
			// Out-of-range input is ignored without notice and the previous digits stay shown;
			// hours are capped at 59, the same as minutes and seconds.
			return;
		}

		// Each value is split into tens and units, e.g. 45 gives 4 and 45 - 40 = 5.
		this.hourDecade = hours / 10;
		this.hourUnit = hours - hourDecade * 10;
		this.minDecade = minutes / 10;
		this.minUnit = minutes - minDecade * 10;
		this.secDecade = seconds / 10;
		this.secUnit = seconds - secDecade * 10;

		hourDecadeView.setText(hourDecade + "");
		hourUnitView.setText(hourUnit + "");

		minDecadeView.setText(minDecade + "");
		minUnitView.setText(minUnit + "");

		secDecadeView.setText(secDecade + "");
		secUnitView.setText(secUnit + "");

	}
    /**
     * 设置状态监听器
     * @param stateListener
     */
    public void setOnCountDownStateChangeListener(CountDownStateListener stateListener){
    	this.stateListener = stateListener;
    }
    /**
     * 执行一次倒计时任务
     */
	private void tick() {
		
				// Checked before decrementing, so a tick at 00:00:00 stops the timer and reports
				// state 1 instead of wrapping.
				if(isFinished()){
					stopCountDown();
					stateListener.onStateChanged(1);
					return;
				}
				
				// The && chain short-circuits: a helper returns true only when its digit wrapped,
				// so the next digit to the left changes only on a borrow. E.g. 01:00:00 becomes
				// 00:59:59, with digits wrapping to 9 or 5 until the hour units go from 1 to 0
				// without a borrow. The hour tens could wrap only if every digit were zero, and
				// isFinished catches that case first.
				if (decrementUnits(secUnitView) && decrementTens(secDecadeView)
						&& decrementUnits(minUnitView)
						&& decrementTens(minDecadeView)
						&& decrementUnits(hourUnitView)
						&& decrementTens(hourDecadeView)) {

				}
			
		

	}
	/**
	 * 
	 * @param textView
	 * @return true表示需要向前一位借位
	 */
	private boolean decrementTens(TextView textView) {
		// Tens of minutes and seconds run from 0 to 5, so going below zero wraps to 5 and signals
		// a borrow.
		int tens = Integer.valueOf(textView.getText().toString());
		tens--;
		if (tens < 0) {
			textView.setText(5 + "");
			return true;
		} else {
			textView.setText(tens + "");
			return false;
		}

	}

	/**
	 * 
	 * @param textView
	 * @return true表示需要向前一位借位
	 */
	private boolean decrementUnits(TextView textView) {
		int units = Integer.valueOf(textView.getText().toString());
		units--;
		if (units < 0) {
			textView.setText(9 + "");
			return true;
		} else {
			textView.setText(units + "");
			return false;
		}

	}

	/**
	 * 倒计时结束判断
	 */
	private boolean isFinished() {
		// Reads the digits shown on screen, not the int fields, which only setTime updates.
		int secUnitInt = Integer.valueOf(secUnitView.getText().toString());
		int secDecadeInt = Integer
				.valueOf(secDecadeView.getText().toString());
		int minUnitInt = Integer.valueOf(minUnitView.getText().toString());
		int minDecadeInt = Integer
				.valueOf(minDecadeView.getText().toString());
		int hourUnitInt = Integer.valueOf(hourUnitView.getText().toString());
		int hourDecadeInt = Integer.valueOf(hourDecadeView.getText().toString());

		if ((secUnitInt == 0) && (secDecadeInt == 0) && (minUnitInt == 0)
				&& (minDecadeInt == 0) && (hourUnitInt == 0)
				&& (hourDecadeInt == 0)) {
			return true;
		}
		return false;
	}
    
    /**
     * 状态监听器
     *
     */
	public interface CountDownStateListener{
		/**
		 * 
		 * @param state 1:表示倒计时结束
		 */
		public void onStateChanged(int state);
	}
}
