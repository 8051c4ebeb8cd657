/*
 * Builds a screen where the user picks a source and a target card type from two spinners filled
 * from DataManager's cardholder types, then runs a TransferBalanceTask with the two matching
 * cardholder ids. onCreateView inflates the layout, wires the title bar buttons, fills the
 * spinners, attaches their listeners and puts a touch handler on the scroll view, in that order.
 * The spinner listeners store positions in sourceSelectedIndex and targetSelectedIndex, which the
 * transfer button reads. Task results come back through the TaskExecutorCallback methods, and a
 * rightward horizontal swipe opens MainActivity's side menu.
 */
package com.drasato.epoints.controller.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.TransferBalanceTask;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;

import utils.MessageUtils;

public class TransferFragment extends Fragment implements TaskExecutorCallback,View.OnClickListener  {
    private View vLayout;
    ScrollView content; // to capture the scroll bar of the id of the layout which has scrollable content
    private Spinner vSourceCardTypes;
    /**
     * Holds -1 while nothing usable is chosen; the transfer button treats any negative value as a
     * missing choice.
     */
    private int sourceSelectedIndex;
    private Spinner vTargetCardTypes;
    private int targetSelectedIndex;
    private Button vTransfer;
	private TransferBalanceTask transferBalanceTask;
	/**
	 * Touch coordinates recorded on ACTION_DOWN and ACTION_UP by handleTouch; they are compared
	 * only within one down/up pair.
	 */
	private float x1, x2;
	private float y1, y2;
	/**
	 * Swipe threshold in pixels, as returned by MotionEvent.getX/getY, used for both the
	 * horizontal minimum and the vertical maximum.
	 */
	static final int MIN_DISTANCE = 150;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, and none of the fields below get set.
        if (container == null) {
            return null;
        }
        vLayout = inflater.inflate(R.layout.fragment_transfer,container, false);
		// Reset on every view creation so a recreated view does not reuse positions picked on an
		// earlier one.
		sourceSelectedIndex = -1;
		targetSelectedIndex = -1;
        // init views
        initTitleBar();
        // Must run before setViewsEvents, which dereferences the spinner and button fields
        // assigned here.
        initializeViews();
        setViewsEvents();

        // bind the content layout id
        content = (ScrollView) vLayout.findViewById(R.id.transferContent);
        
		// A true return from handleTouch keeps that event from the ScrollView's own touch
		// handling.
		content.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent evt) {
				return handleTouch(v, evt);
            }
        });

        return vLayout;
    }

    /**
     * Both title bar buttons are routed to this fragment's onClick, which tells them apart by view
     * id.
     */
    private void initTitleBar() {
    	ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
        ImageButton btnCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
        
        btnList.setOnClickListener(this);
        btnCompose.setOnClickListener(this);
	}


	private void initializeViews() {
        this.vSourceCardTypes = (Spinner) vLayout.findViewById(R.id.transfer_from);
        this.vTargetCardTypes = (Spinner) vLayout.findViewById(R.id.transfer_to);
        this.vTransfer = (Button) vLayout.findViewById(R.id.report_in_report_lost_card);
        // Spinner Drop down elements
        ArrayList<String> sourceCardTypeNames = new ArrayList<String>();
        ArrayList<String> targetCardTypeNames = new ArrayList<String>();

        // Both lists take the names in DataManager's order, so a spinner position is also the
        // index into getCardholderTypes() that the transfer click uses.
        for (int i = 0; i < DataManager.getInstance().getCardholderTypes().size(); i++)
        	{
	            sourceCardTypeNames.add(DataManager.getInstance().getCardholderTypes().get(i).getCardTypeName());
	            targetCardTypeNames.add(DataManager.getInstance().getCardholderTypes().get(i).getCardTypeName());
        	}

        // Creating adapter for spinner
        ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this.getActivity()
                .getApplicationContext(), R.layout.spinner_item, sourceCardTypeNames);
        ArrayAdapter<String> targetAdapter = new ArrayAdapter<String>(this.getActivity()
                .getApplicationContext(), R.layout.spinner_item, targetCardTypeNames);

        // Drop down layout style
        sourceAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        targetAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // attaching data adapter to spinner
        this.vSourceCardTypes.setAdapter(sourceAdapter);
        this.vTargetCardTypes.setAdapter(targetAdapter);
    }

    private void setViewsEvents() {
    	this.vSourceCardTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With a non-empty prompt the position is shifted down by one, so picking position
                // 0 gives -1, which the transfer button rejects. If getPrompt() throws, for
                // example on null, the exception is printed and the unshifted position is kept.
                sourceSelectedIndex = position;
                
            	// shift the index when the spinner shows a prompt
                try {
					if(vSourceCardTypes.getPrompt().length() > 0)
						sourceSelectedIndex--;
				} 
                catch (Exception ex) {
					ex.printStackTrace();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	
            }
        });
    	
    	// Same position handling as the source spinner, applied to the target index.
    	this.vTargetCardTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                targetSelectedIndex = position;
                
                // shift the index when the spinner shows a prompt
                try {
					if(vTargetCardTypes.getPrompt().length() > 0)
						targetSelectedIndex--;
				} 
                catch (Exception ex) {
					ex.printStackTrace();
				}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            	
            }
        });
        
    	this.vTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	try {
					// An empty prompt sets the index to 0 at click time, so the range check below
					// passes for that spinner.
					if(vSourceCardTypes.getPrompt().length() == 0)
						sourceSelectedIndex = 0;
					
					if(vTargetCardTypes.getPrompt().length() == 0)
						targetSelectedIndex = 0;
				} 
                catch (Exception ex) {
					ex.printStackTrace();
				}
            	Log.d("EMP_APP","Card 1: " + sourceSelectedIndex);
            	Log.d("EMP_APP","Card 2: " + targetSelectedIndex);
            	// Either index at -1 shows the transfer_fields_empty message instead of starting a
            	// task.
            	if(sourceSelectedIndex >= 0 && targetSelectedIndex >= 0)
            	{
            		String sourceCardId = DataManager.getInstance().getCardholderTypes().get(sourceSelectedIndex).getCardholderId();
            		String targetCardId = DataManager.getInstance().getCardholderTypes().get(targetSelectedIndex).getCardholderId();
            		transferBalanceTask = new TransferBalanceTask(DataManager.getInstance().getCard(),
            			sourceCardId,
                		targetCardId);
            		// The executor reports back through this fragment's onExecutorProgress and
            		// onExecutorError.
            		TaskExecutor taskExecutor = new TaskExecutor(
                    getActivity(), TransferFragment.this);
            		taskExecutor.addTask(transferBalanceTask);
            		taskExecutor.execute();
            	}
            	else
            	{
            		MessageUtils.showMessage(getActivity(), "", getResources().getString(R.string.transfer_fields_empty));
            	}
            }
        });
    }

	@Override
	public void onClick(View v) 
	{
		// Toggles the side menu, closing it if it is showing and opening it otherwise; this
		// happens only when the host is MainActivity.
		if (v.getId() == R.id.btn_list && getActivity() instanceof MainActivity) 
		{
			MainActivity mActivity = (MainActivity) getActivity();
			if (mActivity.getMenu().isMenuShowing()) 
			{
				mActivity.getMenu().showContent();

			} 
			else 
			{
				mActivity.getMenu().showMenu();
			}
		}
		if (v.getId() == R.id.btn_compose) 
		{
		}
	}

	@Override
	public void onExecutorFinished() 
	{
		
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
		
	}

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
		// When the result is successful, a dialog shows the result's description text, and its OK
		// button opens MainActivity's side menu. The key listener returns false, so key handling
		// stays the default.
		if(result.isResult())
		{
    		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
    		//set icon
    		.setIcon(R.drawable.ic_launcher)
    		//set title
    		.setTitle(R.string.app_name)
    		//set message
    		.setMessage(result.getErrorDesc())
    		//set positive button
    		.setPositiveButton(R.string.quit_button_ok,new DialogInterface.OnClickListener() 
    		{
                public void onClick(DialogInterface dialog, int whichButton) {
                	if(getActivity() instanceof MainActivity)
                	{
            			MainActivity mActivity = (MainActivity) getActivity();
        				mActivity.getMenu().showMenu();
                	}
                }
            })
    		.setOnKeyListener(new DialogInterface.OnKeyListener() {

    	        @Override
    	        public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
    	            return false;
    	        }
    	    })
    		.show();
                                	 
		}
				
		if(result.isResult())
		{
		}
	}

	@Override
	public void onExecutorError(TaskResult result) 
	{
		// Shows the error description with an empty title.
		MessageUtils.showMessage(getActivity(), "", result.getErrorDesc());
	}

	/**
	 * Returns true to consume the event. Example: a press at x=100, y=50 with release at x=300,
	 * y=90 gives deltaX 200 > 150 and deltaY 40 < 150; since x2 > x1 the menu opens. A leftward
	 * swipe passes the distance test but does nothing and still returns true. A shorter gesture
	 * closes an open menu, or returns false when the menu is closed. Every other action, such as
	 * ACTION_MOVE, returns false.
	 */
	private boolean handleTouch(View v, MotionEvent evt)
	{
		boolean ret=true;
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
	        x1 = evt.getX();
	        y1 = evt.getY();
		}
		else if (evt.getAction() == MotionEvent.ACTION_UP)
		{
	        x2 = evt.getX();
	        y2 = evt.getY();
	        float deltaX = x2 - x1;
	        float deltaY = y2 - y1;
	        if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE)
	        {
	        if (x2 > x1)
	        {
	        	MainActivity.getMainActivity().getMenu().showMenu(true);
        	}
	        }
	        else
	        {
	            if (MainActivity.getMainActivity().getMenu().isMenuShowing())
                {
                    MainActivity.getMainActivity().getMenu().showContent();
                }
	            else
	            {
	            	ret = false;
	            }
	        }
		}
		else
		{
			ret = false;
		}
		return ret;
	}
}
