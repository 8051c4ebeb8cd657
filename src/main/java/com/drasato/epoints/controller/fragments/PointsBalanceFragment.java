/*
 * Shows the points balance for each of the cardholder's card types, with one pager page per type
 * taken from DataManager. Selecting a page, either from the tab strip or by a horizontal swipe on
 * the data area, starts a GetCardholderBalanceTask through a new TaskExecutor and records in
 * mBalanceRequests which card type the task is for. When the executor reports a successful result,
 * the balance is stored on that card type. The summary fields and merchant table are rebuilt only
 * if that type is still the selected page. Tapping a merchant row opens the store detail screen
 * for that merchant.
 */
package com.drasato.epoints.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.StoreDetailActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetAvailableCardsTask;
import com.drasato.epoints.controller.tasks.GetCardholderBalanceTask;
import com.drasato.epoints.controller.view_adapters.BalanceTableAdapter;
import com.drasato.epoints.controller.view_adapters.CardsPagerAdapter;
import com.drasato.epoints.model.server_models.CardholderBalance;
import com.drasato.epoints.model.server_models.CardholderType;
import com.drasato.epoints.model.server_models.MerchantsBalance;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import utils.MessageUtils;

/**
 * 
 * Points Balance Fragment
 * 
 * Display points balance of cardholder
 *
 */
public class PointsBalanceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, TaskExecutorCallback {
	
	/* Constants */
	final static int MIN_DISTANCE = 150;
	static final String LOG_TAG = PointsBalanceFragment.class.getSimpleName();
	
	/* Variables */
	
	private View vLayout;
	private ViewPager mViewPager;	
	private SlidingTabLayout mSlidingTabLayout;
	private BalanceTableAdapter mBalanceTableAdapter;		
	private TextView vBalance, vCashEquivalent, vUnderProcess;
	TextView txtNoData;
	private ListView vListView;
	/**
	 * Starts empty, so onPageSelected and the swipe bounds see a size of zero until onViewCreated
	 * replaces it with the DataManager list.
	 */
	private List<CardholderType> mListCardholderType = new ArrayList<CardholderType>();
	
	/* Pager properties */
	private int selectedIndex = 0;	
	/**
	 * The page index that swipes step from; onPageSelected sets it equal to selectedIndex on every
	 * accepted selection.
	 */
	private int selectedTabIndex = selectedIndex;
	
	GetAvailableCardsTask getAvailableCardsTask;
	
	/** The card each balance request was made for, so that its reply lands on that card. */
	private HashMap<GetCardholderBalanceTask, CardholderType> mBalanceRequests = new HashMap<GetCardholderBalanceTask, CardholderType>();
	
	/**
	 * Receives the swipe touches and is visible only when at least one card type exists.
	 */
	View dataWrapper;
	
	/**
	 * x1 and y1 are taken on ACTION_DOWN, and x2 and y2 on ACTION_UP; their differences decide
	 * whether the gesture was a swipe.
	 */
	private float x1;
	private float x2;
	private float y1;
	private float y2;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null leaves the fragment without a view, and the framework then does not call
		// onViewCreated.
		if (container == null) {
			return null;
		}
		
		vLayout = inflater.inflate(R.layout.fragment_points_balance, container, false);
		txtNoData = (TextView) vLayout.findViewById(R.id.manage_cards_no_cards_message);
		dataWrapper = vLayout.findViewById(R.id.data_wrapper);
		
		dataWrapper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Consuming ACTION_DOWN is what makes this listener receive the ACTION_UP of
					// the same gesture.
					ret = true;
					x1 = event.getX();
					y1 = event.getY();				
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					ret = true;
					x2 = event.getX();
					y2 = event.getY();
					float deltaX = x2 - x1;
					float deltaY = y2 - y1;		                
		            // A swipe needs more than 150 px horizontally and less than 150 px vertically.
		            // For example, down at (400,300) and up at (200,340) gives deltaX -200 and
		            // deltaY 40, a leftward swipe.
		            if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {		            			            
		                // A rightward swipe first closes an open menu; otherwise it moves to the
		                // previous page, or opens the menu when already on the first page.
		                if (x2 > x1) {		                			                 
		                	if(MainActivity.getMainActivity().getMenu().isMenuShowing()) {
		                		MainActivity.getMainActivity().getMenu().showContent();	
		                	} else {
		                		if(selectedTabIndex - 1 >= 0) {
			                		selectedTabIndex--;
			                		onPageSelected(selectedTabIndex);			                		
			                	} else {
			                		MainActivity.getMainActivity().getMenu().showMenu(true);	
			                	}
		                	}                	
		                } else {		                		
		                	// A leftward swipe closes an open menu or advances one page; on the
		                	// last page it does nothing.
		                	if(MainActivity.getMainActivity().getMenu().isMenuShowing()) {
		                		MainActivity.getMainActivity().getMenu().showContent();
		                	} else {
			                	if(selectedTabIndex + 1 < mListCardholderType.size()) {
			                		selectedTabIndex++;
			                		onPageSelected(selectedTabIndex);	
			                	}
		                	}		                	
		                }
		            } else {          
		            	// Not a swipe: the touch is consumed only when it closes an open menu,
		            	// otherwise the view's own touch handling runs.
		            	ret = false;
		                if(MainActivity.getMainActivity().getMenu().isMenuShowing()) {
		                	ret = true;
	                		MainActivity.getMainActivity().getMenu().showContent();
	                	} 
		            }
				}
				
				return ret;
			}
		});
		
		initTitleBar();
		return vLayout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setSelectedIndicatorColors(getActivity().getResources().getColor(R.color.ColorA));
		mSlidingTabLayout.setDividerColors(getActivity().getResources().getColor(R.color.ColorA));
		
		vBalance = (TextView) vLayout.findViewById(R.id.balance_balance);
		vCashEquivalent = (TextView) vLayout.findViewById(R.id.balance_cash_equivalent);
		vUnderProcess = (TextView) vLayout.findViewById(R.id.balance_under_process);
		
		vListView = (ListView) vLayout.findViewById(R.id.lst_items);			
		vListView.setOnItemClickListener(this);
		
		/* Construct pager with list of cards */		
		mListCardholderType = DataManager.getInstance().getCardholderTypes();
		// The same list instance also sets the swipe bounds and is indexed by onPageSelected and
		// onItemClick.
		mViewPager.setAdapter(new CardsPagerAdapter(mListCardholderType));	
		
		
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(PointsBalanceFragment.this);
		// Requests the first card's balance right away; with an empty list this returns without
		// doing anything.
		onPageSelected(0);
		
		if(mListCardholderType.size() > 0) {
			dataWrapper.setVisibility(View.VISIBLE);
			txtNoData.setVisibility(View.GONE);			
		} else {
			dataWrapper.setVisibility(View.GONE);
			txtNoData.setVisibility(View.VISIBLE);
		}
		
		
		super.onViewCreated(view, savedInstanceState);
	}



	/**
	 * Init header title bar
	 */
	private void initTitleBar() {
		ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);	
		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
		// The list button toggles the side menu only when the host is MainActivity.
		if((v.getId() == R.id.btn_list) &&(getActivity() instanceof MainActivity)) {	
			MainActivity mActivity = (MainActivity) getActivity();		
			if (mActivity.getMenu().isMenuShowing()) {
				mActivity.getMenu().showContent();
			} else {
				mActivity.getMenu().showMenu();
			}
		}
		
		if(v.getId() == R.id.btn_compose) {
			
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}	

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	
	@Override
	public void onPageSelected(int pageNumber) {
		// Ignores pages past the end of the list; for example, with 3 card types a request for
		// page 3 returns early.
		if(mListCardholderType.size() <= 0 || pageNumber >= mListCardholderType.size())
			return;
		
		selectedIndex = pageNumber;
		
		selectedTabIndex = selectedIndex;
		
		// Needed when the selection came from a swipe, because the touch listener does not move
		// the pager itself.
		mViewPager.setCurrentItem(selectedIndex);
		
		CardholderType cardholderType = mListCardholderType.get(pageNumber);
		// Every selection sends a new request, even for a page already loaded. The map entry lets
		// the reply reach the right card type if the user has moved on.
		GetCardholderBalanceTask getCardholderBalanceTask = new GetCardholderBalanceTask(DataManager.getInstance().getCard(), cardholderType.getCardholderId());
		mBalanceRequests.put(getCardholderBalanceTask, cardholderType);
		TaskExecutor taskExecutor = new TaskExecutor(getActivity(), this);
		taskExecutor.addTask(getCardholderBalanceTask);
		taskExecutor.execute();
	}
	
	
    /**
     * Fills the three summary fields from the type's balance, then rebuilds the table as a header
     * row followed by one row per merchant.
     */
    private void updateSubView(CardholderType cardholderType) {
    	/* Construct data */
    	if(cardholderType != null) {
    		vBalance.setText(cardholderType.getCardholderBalance().getBalance());
    		vCashEquivalent.setText(cardholderType.getCardholderBalance().getCashEquivalent());
    		vUnderProcess.setText(cardholderType.getCardholderBalance().getPurchasesUnderProcess());
    	} else {
    		// Placeholder shown when no card type is given.
    		vBalance.setText("/");
    		vCashEquivalent.setText("/");
    		vUnderProcess.setText("/");
    	}
    	
    	// A fresh adapter on each call replaces the previous table completely.
    	mBalanceTableAdapter = new BalanceTableAdapter(getActivity(), new ArrayList<List<String>>());
    	vListView.setAdapter(mBalanceTableAdapter);
    	mBalanceTableAdapter.clear();   
    	
    	CardholderBalance cardholderBalance = cardholderType.getCardholderBalance();
    	
    	// With no merchants the table stays empty, without even a header row.
    	if(cardholderBalance.getMerchantsBalances().size() > 0) {    		
    		List<String> rowData = new ArrayList<String>();
        	// This header occupies list position 0, which is why onItemClick subtracts one from
        	// the tapped position.
        	rowData.add(getResources().getString(R.string.balance_merchant));
        	rowData.add(getResources().getString(R.string.balance_balance));
        	rowData.add(getResources().getString(R.string.balance_cash_equivalent));
        	rowData.add(getResources().getString(R.string.balance_under_process));
        	mBalanceTableAdapter.add(rowData);
        	
        	for(int i = 0; i < cardholderBalance.getMerchantsBalances().size(); i++) {
        		List<String> dataList = new ArrayList<String>();
        		dataList.add(cardholderBalance.getMerchantsBalances().get(i).getMerchantName());        		
        		// Balance and under-process values go through fmt, while the cash equivalent is
        		// shown as received.
        		dataList.add(fmt(cardholderBalance.getMerchantsBalances().get(i).getBalance()));
        		dataList.add(cardholderBalance.getMerchantsBalances().get(i).getCashEquivalent());
        		dataList.add(fmt(cardholderBalance.getMerchantsBalances().get(i).getPurchasesUnderProcess()));
        		
        		mBalanceTableAdapter.add(dataList);
        	}    		
    	}
    	
    	mBalanceTableAdapter.notifyDataSetChanged();
    }
    
    
    /**
     * Drops a trailing ".0" from whole numbers: 12.0 becomes "12", while 12.5 is printed by %s as
     * "12.5".
     */
    public static String fmt(double d)
    {
        if(d == (int) d)
            return String.format("%d",(int)d);
        else
            return String.format("%s",d);
    }

	@Override
	public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {		
		// Only successful results from balance tasks are handled; results from any other task
		// owner are ignored.
		if((result.getOwner() instanceof GetCardholderBalanceTask) && (result.isResult())) {
			GetCardholderBalanceTask task = (GetCardholderBalanceTask) result.getOwner();
			// The balance is stored on the card it was requested for, and shown only while that
			// card is still the selected one on this screen.
			CardholderType cardholderType = mBalanceRequests.remove(task);
			cardholderType.setCardholderBalance(task.getCardholderBalance());
			// isAdded keeps view updates from running after the fragment has left its activity.
			// The reference comparison skips replies for pages the user has left: if page 0 and
			// then page 1 are selected quickly, page 0's balance is stored but not displayed.
			if (isAdded() && cardholderType == mListCardholderType.get(selectedIndex))
				updateSubView(cardholderType);
		}
	}
	
	@Override
	public void onExecutorError(TaskResult result) {
		// A failure that arrives after the user has left this screen is not shown.
		if (isAdded())
			MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), result.getErrorDesc());
	}

	@Override
	public void onExecutorFinished() {		
	}

	@Override
	public void onTaskFinished(TaskExecutor taskExecutor, TaskResult result) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// First row of the table is the header
		position -= 1;
		
		
		// The tapped position has already been shifted down by one to skip the header row.
		if((parent == null) || (mListCardholderType == null)) {
			return;
		}
		
		// Uses selectedIndex, the page whose table is currently shown.
		CardholderType cardholderType = mListCardholderType.get(selectedIndex);
		
		// Rejects the header row (position -1) and any position past the merchant list; tapping
		// the third row gives position 2 minus 1, which is merchant index 1.
		if((cardholderType == null) || (cardholderType.getCardholderBalance() == null) || 
				(cardholderType.getCardholderBalance().getMerchantsBalances() == null) ||
				(cardholderType.getCardholderBalance().getMerchantsBalances().size() <= 0) ||
				(position < 0) ||
				(position >= cardholderType.getCardholderBalance().getMerchantsBalances().size())) {
			return;
		}
		
		// The merchant id is narrowed to int before being passed as the MERCHANT_ID extra.
		int merchantID = (int)cardholderType.getCardholderBalance().getMerchantsBalances().get(position).getMerchantId();				
		
				
		Intent intent = new Intent(getActivity(), StoreDetailActivity.class);					
		intent.putExtra("MERCHANT_ID", merchantID);			
		// Opened for a result, using MainActivity.request_Code_stores as the request code.
		startActivityForResult(intent, MainActivity.request_Code_stores);
	}
}
