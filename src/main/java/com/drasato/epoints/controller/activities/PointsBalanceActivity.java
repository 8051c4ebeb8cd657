/*
 * Shows the points balance of each cardholder type, one page per type, in a tab strip. A page can
 * be selected through the tab strip's page listener, by a horizontal swipe on the data area, or
 * once from onCreate. Each route goes through onPageSelected, which starts a
 * GetCardholderBalanceTask and remembers it in mBalanceTask. onExecutorProgress accepts only that
 * latest task's reply, stores the balance on the selected CardholderType, and calls updateSubView
 * to fill the summary fields and the merchant table. selectedIndex ties these steps together, and
 * a tap on a merchant row uses it to open StoreDetailActivity for that merchant.
 */
package com.drasato.epoints.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.MyApp;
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
import java.util.List;

import utils.MessageUtils;

public class PointsBalanceActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, TaskExecutorCallback {

	private ViewPager mViewPager;
	private SlidingTabLayout mSlidingTabLayout;
	private BalanceTableAdapter mBalanceTableAdapter;
	
	private TextView vBalance, vCashEquivalent, vUnderProcess;

	private ListView vListView;
	private ImageButton vCompose;
    GetAvailableCardsTask getAvailableCardsTask;
    /** The balance request of the selected page; replies of earlier requests are dropped. */
    private GetCardholderBalanceTask mBalanceTask;
    public static int CARD_BALANCE_REQUEST = 10101;


	/**
	 * Pages in order, filled in onCreate from the intent or from DataManager. Each entry later
	 * carries its own fetched balance.
	 */
	private List<CardholderType> mListCardholderType = new ArrayList<CardholderType>();

	/**
	 * The page whose balance is requested, stored and shown; onPageSelected keeps selectedTabIndex
	 * equal to it.
	 */
	private int selectedIndex = 0; // default active index
	/**
	 * Swipe cursor, moved by the touch listener before it calls onPageSelected.
	 */
	private int selectedTabIndex = selectedIndex;

    View dataWrapper;
	TextView txtNoData;
    /**
     * Touch-down and touch-up coordinates of the current gesture on dataWrapper, in pixels.
     */
    private float x1,x2;
    private float y1, y2;
    /**
     * Minimum travel in pixels for a drag to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_balance);


		// Initial page, 0 when the extra is missing; it is applied by the onPageSelected call
		// further down.
		int currentTabIndex = getIntent().getIntExtra("selectedCardIndex", 0);
        txtNoData=(TextView)findViewById(R.id.manage_cards_no_cards_message);
        dataWrapper=findViewById(R.id.data_wrapper);

        dataWrapper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                // Down and up events are consumed unless a vertical swipe is found. Returning true
                // on ACTION_DOWN is what lets the view receive the matching ACTION_UP.
                boolean consume = true;
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get x and y coordinate
                    case MotionEvent.ACTION_DOWN: {
                        x1 = touchevent.getX();
                        y1 = touchevent.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        x2 = touchevent.getX();
                        y2 = touchevent.getY();
                        float deltaX = x2 - x1;
                        float deltaY = y2 - y1;

                        // Vertical travel is checked first, so a diagonal drag such as dx = -200,
                        // dy = 160 is passed on and changes no page. A drag under 150 both ways,
                        // such as a tap, is consumed and does nothing.
                        if (Math.abs(deltaY) > MIN_DISTANCE) {
                            // Vertical swipe
                            consume = false;
                        } else if (Math.abs(deltaX) > MIN_DISTANCE) {
                            // Horizontal swipe: possibly action up or down
                            if (x2 > x1) {
                                // left to right swipe action
                                if (selectedTabIndex-1 >= 0) {
                                    // A left-to-right swipe goes to the previous page; on the
                                    // first page it closes the activity instead.
                                    selectedTabIndex--;
                                    onPageSelected(selectedTabIndex);
                                } else {
                                    finish();
                                }

                            } else {
                                // right to left swipe action

                                if (selectedTabIndex+1 < mListCardholderType.size()) {
                                    // A right-to-left swipe goes to the next page. With 3 pages
                                    // and index 2, the check 3 < 3 fails and nothing happens.
                                    selectedTabIndex++;
                                    onPageSelected(selectedTabIndex);
                                }
                            }
                        }
                        break;
                    }
                    default:
                        // Other actions, such as moves, are not consumed.
                        consume = false;
                }
                return consume;
            }
        });

		initTitleBar();

		// Get SliderTabLayout View instances
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		// Slider Tab Layout Styling
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ColorA));
		mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.ColorL));

		vBalance = (TextView) findViewById(R.id.balance_balance);
		vCashEquivalent = (TextView) findViewById(R.id.balance_cash_equivalent);
		vUnderProcess = (TextView) findViewById(R.id.balance_under_process);

		vListView = (ListView) findViewById(R.id.lst_items);
        vListView.setOnItemClickListener(this);


		if (getIntent().hasExtra("availableCards")) {
			// The extra must hold a serializable List of CardholderType for this cast to work.
			List<CardholderType> availableCards = (List<CardholderType>) getIntent().getExtras().getSerializable("availableCards");
			mListCardholderType = availableCards;

		} else {
			mListCardholderType = DataManager.getInstance().getCardholderTypes();
		}

		mViewPager.setAdapter(new CardsPagerAdapter(mListCardholderType));

		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(this);
		// Loads the first page. An index at or past the list size is ignored there, leaving the
		// fields as laid out.
		onPageSelected(currentTabIndex);

        // An empty list hides the data area and shows the no-cards message instead.
        if (mListCardholderType.size() > 0) {
            dataWrapper.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        } else {
            dataWrapper.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
	}

    private void getAllDetails() {


    }

	private void initTitleBar() {

		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		vCompose = (ImageButton) findViewById(R.id.btn_compose);

		TextView vTitle = (TextView) findViewById(R.id.tv_title);
		// onClick below acts on the list button only, so a tap on the compose button has no effect
		// there.
		vTitle.setText(R.string.txt_menu_balance);

		btnList.setOnClickListener(this);
		vCompose.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_list)
			finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Ignores an empty list and any page number at or past its size. Each call starts a new
	 * request and replaces mBalanceTask, so a reply for an earlier page that arrives later is
	 * dropped in onExecutorProgress.
	 */
	@Override
	public void onPageSelected(int pageNumber) {

        if (mListCardholderType.size() > 0) {
            if (pageNumber < mListCardholderType.size()) {
                selectedIndex = pageNumber;
                selectedTabIndex = selectedIndex;

                // Moves the pager as well, for calls that come from the swipe handler or from
                // onCreate.
                mViewPager.setCurrentItem(selectedIndex);

                CardholderType cardholderType = mListCardholderType.get(pageNumber);
                // Asks for the balance of the card held by DataManager under the selected type's
                // cardholder id.
                GetCardholderBalanceTask getCardholderBalanceTask = new GetCardholderBalanceTask(DataManager.getInstance().getCard(),
                        cardholderType.getCardholderId());
                mBalanceTask = getCardholderBalanceTask;
                TaskExecutor taskExecutor = new TaskExecutor(this, this);
                taskExecutor.addTask(getCardholderBalanceTask);
                taskExecutor.execute();

            }
        }
	}

	/**
	 * Runs after a balance reply has been stored on cardholderType. The summary fields take its
	 * strings as given, and the table is rebuilt from its merchant balances.
	 */
	private void updateSubView(CardholderType cardholderType) {

        // Set user data
        if (cardholderType != null) {
            vBalance.setText(cardholderType.getCardholderBalance().getBalance());
            vCashEquivalent.setText(cardholderType.getCardholderBalance().getCashEquivalent());
            vUnderProcess.setText(cardholderType.getCardholderBalance().getPurchasesUnderProcess());
        } else {
            vBalance.setText("/");
            vCashEquivalent.setText("/");
            vUnderProcess.setText("/");
        }

        // A fresh adapter on each call, so rows from the previously shown page never remain.
        mBalanceTableAdapter = new BalanceTableAdapter(this, new ArrayList<>());
        vListView.setAdapter(mBalanceTableAdapter);

        mBalanceTableAdapter.clear();


        CardholderBalance cardholderBalance = cardholderType.getCardholderBalance();
        // Set table header row
        if (cardholderBalance.getMerchantsBalances().size() > 0) {
            List<String> rowData = new ArrayList<>();
            rowData.add(getResources().getString(R.string.balance_merchant));
            rowData.add(getResources().getString(R.string.balance_balance));
            rowData.add(getResources().getString(R.string.balance_cash_equivalent));
            rowData.add(getResources().getString(R.string.balance_under_process));
            mBalanceTableAdapter.add(rowData);
        }
        // Set table data rows
        for (int i = 0; i < cardholderBalance.getMerchantsBalances().size(); i++) {
            List<String> rowData = new ArrayList<>();
            rowData.add(cardholderBalance.getMerchantsBalances().get(i).getMerchantName());
            // Balance and under-process values pass through fmt, while the cash equivalent is
            // shown as returned.
            rowData.add(fmt(cardholderBalance.getMerchantsBalances().get(i).getBalance()));
            rowData.add(cardholderBalance.getMerchantsBalances().get(i).getCashEquivalent());
            rowData.add(fmt(cardholderBalance.getMerchantsBalances().get(i).getPurchasesUnderProcess()));

            mBalanceTableAdapter.add(rowData);
        }
        mBalanceTableAdapter.notifyDataSetChanged();
        // Keeps the tab strip scrolled to the page whose data is now shown.
        mSlidingTabLayout.scrollToTab(selectedIndex, 0);
	}


    /**
     * Prints a whole-number double without its trailing .0: 120.0 gives "120" and 12.5 gives
     * "12.5". A value outside int range, such as 3.0E9, casts to 2147483647 and fails the equality
     * test. It is then printed in Double's own form, "3.0E9".
     */
    public static String fmt(double d)
    {
        if(d == (int) d)
            return String.format("%d",(int)d);
        else
            return String.format("%s",d);
    }

    /*
     * Task Executor overide function
     *
     */

    @Override
    public void onExecutorFinished() {

    }

    /**
     * Empty: each balance reply is handled as it arrives in onExecutorProgress.
     */
    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult taskResult) {

    }

    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult taskResult) {

        if (taskResult.getOwner() instanceof GetCardholderBalanceTask) {
            // Identity check against mBalanceTask. If the user moves from page 0 to page 1 before
            // page 0's reply arrives, that reply fails here, so page 0's numbers never land on
            // page 1.
            if (taskResult.isResult() && taskResult.getOwner() == mBalanceTask) {
                GetCardholderBalanceTask getCardholderBalanceTask=(GetCardholderBalanceTask) taskResult.getOwner();

                // Only the selected page's own request gets here, so its reply is stored on it.
                mListCardholderType.get(selectedIndex).setCardholderBalance(getCardholderBalanceTask.getCardholderBalance());

                updateSubView(mListCardholderType.get(selectedIndex));
            }

        }
    }

    @Override
    public void onExecutorError(TaskResult taskResult) {
        // Shows the app error title with the task's description. The fields keep whatever they
        // showed before.
        MessageUtils.showMessage(this, getResources().getString(R.string.error_app), taskResult.getErrorDesc());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the first list row is the table header
        int index = i - 1;

        // A tap on row position 0 stops here.
        if (index < 0)
            return;

        // Each of the following checks returns quietly, so a tap before the balance has loaded, or
        // past the last merchant, opens nothing.
        if (adapterView == null)
            return;

        if (mListCardholderType == null)
            return;

        CardholderType cardholderType = mListCardholderType.get(selectedIndex);
        if (cardholderType == null)
            return;

        if (cardholderType.getCardholderBalance() == null) {
            return;
        }
        if (cardholderType.getCardholderBalance().getMerchantsBalances() == null)
            return;

        if (cardholderType.getCardholderBalance().getMerchantsBalances().size() <= 0)
            return;

        // For example, 3 merchants give rows 1 to 3, so index runs from 0 to 2.
        if (index >= cardholderType.getCardholderBalance().getMerchantsBalances().size())
            return;

        // The merchant id is narrowed to int before it is put in the intent.
        int merchantID = (int) cardholderType.getCardholderBalance().getMerchantsBalances().get(index).getMerchantId();

        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("MERCHANT_ID", merchantID);
        // Started for a result, using MainActivity's stores request code.
        startActivityForResult(intent, MainActivity.request_Code_stores);

    }

    @Override
    protected void onResume() {
        // Registers this activity with MyApp as the current one; onDestroy hands it to
        // clearReferences.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

}
