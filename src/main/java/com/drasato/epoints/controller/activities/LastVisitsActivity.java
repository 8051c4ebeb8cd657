/*
 * Shows the transaction history of the card held by DataManager, one pager page per Transaction,
 * with that page's reward and redeem details in two lists below. onCreate queues a
 * GetTransactionsTask, and onExecutorProgress stores its result in DataManager, then builds the
 * views the first time or refreshes them later. Selecting a page by tab or by a horizontal swipe
 * on the scroll view goes through onPageSelected. That method refills both lists and scrolls the
 * tab strip. selectedCardIndex and selectedTabIndex are kept equal there and shared with the swipe
 * handler.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.common.view.SlidingTabLayout;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.controller.fragments.ManageCardsFragment;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.tasks.GetTransactionsTask;
import com.drasato.epoints.controller.view_adapters.TransactionAdapter;
import com.drasato.epoints.controller.view_adapters.TransactionsPagerAdapter;
import com.drasato.epoints.model.server_models.Transaction;
import com.drasato.epoints.model.server_models.TransactionDetail;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class LastVisitsActivity extends Activity implements TaskExecutorCallback, View.OnClickListener,ViewPager.OnPageChangeListener{
    public static int VISITS_REQUEST = 520;

    TaskExecutor taskExecutor;
    static final String LOG_TAG = ManageCardsFragment.class.getSimpleName();
    /**
     * Rebuilt as a fresh copy on each refresh; the pager pages and the swipe bounds both read from
     * it.
     */
    private List<Transaction> mListTransactions =new ArrayList<>();

    ListView rewardsList;
    ListView redeemsList;

    TransactionAdapter redeemsAdapter;
    TransactionAdapter rewardsAdapter;
    /**
     * Decides whether an arriving task result builds the views or only refreshes them.
     */
    boolean viewsInitialized = false;
    private int selectedCardIndex = 0;
    /**
     * Evaluated at construction, when selectedCardIndex is still 0; onPageSelected keeps the two
     * equal afterwards.
     */
    private int selectedTabIndex = selectedCardIndex;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    TextView mNoCardsMsg;
    TextView txtNoData;
    View dataWrapper;
    ScrollView scrollView;

    /**
     * Threshold in touch pixels, since it is compared with MotionEvent coordinate differences.
     */
    static final int MIN_DISTANCE = 150;
    private float x1, x2;
    private float y1, y2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_transactions);


        Bundle arguments = getIntent().getExtras();

        // This start page is only applied once update_view calls onPageSelected after the data
        // arrives.
        selectedCardIndex = arguments.getInt("selectedCardIndex");

        taskExecutor = new TaskExecutor(this,this);

        Task transactionTask = new GetTransactionsTask(DataManager.getInstance().getCard());
        taskExecutor.addTask(transactionTask);
        // Results come back through onExecutorProgress, which builds the views.
        taskExecutor.execute();

        initTitleBar();
    }

    private void initTitleBar() {
        ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
        ImageButton btnCompose = (ImageButton) findViewById(R.id.btn_compose);

        btnList.setOnClickListener(this);
        btnCompose.setOnClickListener(this);
    }

    private void initViews() {
        txtNoData = (TextView) findViewById(R.id.manage_cards_no_cards_message);
        rewardsList =(ListView)findViewById(R.id.rewards_list);
        redeemsList =(ListView)findViewById(R.id.redeems_list);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ColorA));
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.ColorL));
        mNoCardsMsg=(TextView)findViewById(R.id.manage_cards_no_cards_message);
        viewsInitialized = true;
        dataWrapper = findViewById(R.id.data_wrapper);
        scrollView=(ScrollView)findViewById(R.id.scrollView2);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;

                // Returning true for the down event keeps it from the scroll view's own handling
                // and records where the gesture started.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    x1 = event.getX();
                    y1 = event.getY();
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    x2 = event.getX();
                    y2 = event.getY();

                    float deltaX = x2 - x1;
                    float deltaY = y2 - y1;
                    // A vertical move over 150 px is treated as scrolling and is handed back to
                    // the scroll view.
                    if(Math.abs(deltaY) > MIN_DISTANCE){
                        result = false;
                    }else {
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            // A rightward swipe goes to the previous page, for example a press at
                            // x=300 and a release at x=500 gives deltaX=200. On the first page it
                            // opens the main activity's menu instead.
                            if (x2 > x1) {
                                if (selectedTabIndex - 1 >= 0) {
                                    selectedTabIndex--;
                                    LastVisitsActivity.this.onPageSelected(selectedTabIndex);
                                }else{
                                    MainActivity.getMainActivity().getMenu().showMenu(true);
                                }
                            } else {
                                // A leftward swipe stops at the last page; nothing happens there.
                                if (selectedTabIndex +1 < mListTransactions.size()) {
                                    selectedTabIndex++;
                                    LastVisitsActivity.this.onPageSelected(selectedTabIndex);
                                }

                            }
                        } else if (MainActivity.getMainActivity().getMenu().isMenuShowing()) {
                            MainActivity.getMainActivity().getMenu().showContent();
                        } else {
                            result = false;

                        }
                    }
                }else {
                    // Move and cancel events are not consumed, so the scroll view still receives
                    // them.
                    result = false;
                }
                return result;
            }
        });
        update_view();
    }

    private void update_view() {

        List<Transaction> localTransactions = DataManager.getInstance().getTransactions();
        mListTransactions=new ArrayList<>();
        for (Transaction transaction : localTransactions) {
            mListTransactions.add(transaction);
        }

        // A new adapter is set on each refresh, and the tab layout is rebound below to match it.
        mViewPager.setAdapter(new TransactionsPagerAdapter(mListTransactions));
        mViewPager.getAdapter().notifyDataSetChanged();

        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(this);

        // Re-applies the remembered page; with an empty list only the delayed tab scroll runs.
        onPageSelected(selectedCardIndex);
        if (mListTransactions.size() > 0){
            dataWrapper.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        }else {
            dataWrapper.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces both detail lists with the chosen transaction's redeem and reward entries, then
     * sizes each list to its content.
     */
    private void updateSubView(Transaction selectedTransaction){
        List<TransactionDetail> redeemTransactions = selectedTransaction.getRedeemTransactions();
        List<TransactionDetail> rewardTransactions = selectedTransaction.getRewardTransactions();


        redeemsAdapter = new TransactionAdapter(this, redeemTransactions );
        rewardsAdapter = new TransactionAdapter(this, rewardTransactions);

        rewardsList.setAdapter(rewardsAdapter);
        redeemsList.setAdapter(redeemsAdapter);
        // Sizing must follow setAdapter, because the helper measures through the list's current
        // adapter.
        setListViewHeightBasedOnItems(rewardsList);
        setListViewHeightBasedOnItems(redeemsList);
    }
    @Override
    public void onExecutorError(TaskResult result) {

    }

    @Override
    public void onExecutorFinished() {

    }



    @Override
    public void onTaskFinished(TaskExecutor taskExecutor, TaskResult taskResult) {

    }

    @Override
    public void onExecutorProgress(TaskExecutor taskExecutor, TaskResult result) {
        // Only a successful transactions result is handled; other owners and failed results are
        // ignored.
        if ( result.getOwner() instanceof GetTransactionsTask) {

            if (result.isResult()) {
                DataManager.getInstance().setTransactions(
                        ((GetTransactionsTask) result.getOwner()).getTransactions());
                if(!viewsInitialized){
                    initViews();
                }else{
                    update_view();
                }
            }
        }
    }

    public void finishMe(){
        // Closes with result code 1 for the caller.
        setResult(1); finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_list:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity with the application before the base onResume; onDestroy clears
        // it again.
        MyApp.getApp().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApp.getApp().clearReferences(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        selectedCardIndex = i;
        selectedTabIndex = selectedCardIndex;
        // An index beyond the list only updates the stored indices; the lists and pager are left
        // unchanged.
        if (mListTransactions.size() > 0 && i < mListTransactions.size()) {
            updateSubView(mListTransactions.get(i));
            mViewPager.setCurrentItem(selectedCardIndex);
        }
        // The tab strip scroll waits 100 ms and reads selectedCardIndex when it runs, so the
        // latest selection wins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LastVisitsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LastVisitsActivity.this.mSlidingTabLayout.scrollToTab(selectedCardIndex, 0);
                    }
                });
            }
        }, 100);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Sets the list height to the sum of its measured rows plus the dividers, so the whole list
     * shows at once. Returns false and changes nothing when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each row is inflated fresh, without a recycled view, only to measure it.
                View item = listAdapter.getView(itemPos, null, listView);
                // A zero spec in both directions means UNSPECIFIED, so each row reports its
                // natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }
            // Short lists get double height.
            if(numberOfItems<2){
                // For example, a single 80 px row is sized as 160 px. With zero rows the total
                // stays 0.
                totalItemsHeight*=2;
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }}
}
