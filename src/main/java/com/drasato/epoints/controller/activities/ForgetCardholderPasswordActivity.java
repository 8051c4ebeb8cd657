/*
 * Lets a cardholder ask for a password reset: a non-empty username from the text field, plus the
 * card held by DataManager, go into a ForgetCardholderPasswordTask run through a TaskExecutor that
 * reports back to this activity's callback methods. An empty field shows a prompt instead of
 * running anything. A successful task and an executor error both show the result's error
 * description as a message. The back button or a left-to-right swipe over the scroll view closes
 * the screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.ForgetCardholderPasswordTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import utils.MessageUtils;

public class ForgetCardholderPasswordActivity extends Activity implements
		TaskExecutorCallback
{
	private EditText vUserName;
	private Button vSend;
	private ImageButton btnBack;
	ScrollView content;
	/**
	 * Replaced by a new task on each send tap.
	 */
	private ForgetCardholderPasswordTask forgetCardholderPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_cardholder_password);
		initializeViews();
		setViewsEvents();

		this.content = ((ScrollView) findViewById(R.id.forgetPasswordContent));
		this.content.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return handleTouch(v, event);
			}
		});

	}

	private void initializeViews()
	{
		vUserName = (EditText) findViewById(R.id.forget_username);
		vSend = (Button) findViewById(R.id.forget_send);
		btnBack = (ImageButton) findViewById(R.id.btn_list);
	}

	private void setViewsEvents()
	{
		vSend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String username = vUserName.getEditableText().toString();
				// Only the length is checked, so a username of spaces still goes to the task.
				if (username.length() != 0)
				{
					forgetCardholderPasswordTask = new ForgetCardholderPasswordTask(
							DataManager.getInstance().getCard(), username);

					// A new executor per tap, with this activity as both its context and its
					// callback.
					TaskExecutor taskExecutor = new TaskExecutor(ForgetCardholderPasswordActivity.this,
							ForgetCardholderPasswordActivity.this);
					taskExecutor.addTask(forgetCardholderPasswordTask);
					taskExecutor.execute();
				} else
				{
					MessageUtils.showMessage(
							ForgetCardholderPasswordActivity.this,
							"",
									getResources().getString(R.string.enter_email_address));
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onExecutorFinished()
	{
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor,
			TaskResult result)
	{
		// Only successful results show a message here; a task that finishes without success shows
		// nothing from this method.
		if (result.isResult())
		{
			MessageUtils.showMessage(this, "", result.getErrorDesc(), true);
		}
	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor,
			TaskResult result)
	{
	}

	@Override
	public void onExecutorError(TaskResult result)
	{
		MessageUtils.showMessage(this, "", result.getErrorDesc());
	}

	@Override
	protected void onResume()
	{
		MyApp.getApp().setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		MyApp.getApp().clearReferences(this);
		super.onDestroy();
	}

	/**
	 * Touch-down coordinates go in x1/y1 and touch-up coordinates in x2/y2; the swipe is judged
	 * from their difference.
	 */
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	/**
	 * Swipe threshold, in the same pixel units as MotionEvent coordinates.
	 */
	static final int MIN_DISTANCE = 150;

	// A horizontal left-to-right swipe closes the screen.
	private boolean handleTouch(View v, MotionEvent event)
	{
		boolean result = true;
		// Returning true on ACTION_DOWN keeps the gesture's later events coming here. Actions
		// other than down and up return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			x1 = event.getX();
			y1 = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			x2 = event.getX();
			y2 = event.getY();
			float deltaX = x2 - x1;
			float deltaY = y2 - y1;
			// Example: down at (100,200), up at (300,250) gives deltaY 50 and deltaX 200, so the
			// screen closes; up at (300,400) gives deltaY 200, a vertical drag, and returns false;
			// down at (300,200), up at (100,210) is right-to-left and does nothing.
			if (Math.abs(deltaY) > MIN_DISTANCE)
			{
				result = false;
			} else if (Math.abs(deltaX) > MIN_DISTANCE
					&& x2 > x1)
			{
				finish();
			}
		} else
		{
			result = false;
		}
		return result;
	}
}
