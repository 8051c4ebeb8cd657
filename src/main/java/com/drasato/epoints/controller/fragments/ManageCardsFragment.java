/*
 * Shows the user's cards one at a time in a tabbed pager, with each card's number, balance, QR
 * code and logo, narrowed by an all, loyalty or gift filter. Creating the view starts a
 * GetAvailableCardsTask through a TaskExecutor. When that task succeeds, onExecutorProgress stores
 * the cards in DataManager, then builds the views once through initViews or refreshes them through
 * update_view. update_view rebuilds the filtered list and resets the pager, and onPageSelected
 * keeps both selection indexes in step while filling the detail views. Swipes on the detail area
 * step between cards or open the side menu, and returning from most started activities fetches the
 * cards again after a delay.
 */
package com.drasato.epoints.controller.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.common.view.SlidingTabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.drasato.epoints.controller.activities.AddNewCardActivity;
import com.drasato.epoints.controller.activities.LastVisitsActivity;
import com.drasato.epoints.controller.activities.MainActivity;
import com.drasato.epoints.controller.activities.PointsBalanceActivity;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.managers.TempVariableManager;
import com.drasato.epoints.controller.tasks.GetAvailableCardsTask;
import com.drasato.epoints.controller.tasks.GetCardholderProfileTask;
import com.drasato.epoints.controller.tasks.NewCardholderTask;
import com.drasato.epoints.controller.view_adapters.CardsPagerAdapter;
import com.drasato.epoints.model.server_models.CardholderType;
import com.drasato.epoints.other.enums.UserMode;
import com.drasato.epoints.other.interfaces.Task;
import com.drasato.epoints.other.interfaces.TaskExecutor;
import com.drasato.epoints.other.interfaces.TaskExecutorCallback;
import com.drasato.epoints.other.interfaces.TaskResult;
import com.yelp.android.webimageview.WebImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import utils.MessageUtils;

/**
 * The fragment itself is the listener for every button, for the tab strip's page changes and for
 * the task executor's callbacks, so each of those routes through the methods below.
 */
public class ManageCardsFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, TaskExecutorCallback {

	static final String LOG_TAG = ManageCardsFragment.class
			.getSimpleName();

	private View vLayout = null;
	private ViewPager mViewPager;
	private TextView vCardNumber = null;
	private TextView vCardBalance = null;
	private ImageView vQrImage = null;
	private WebImageView vCardImage = null;
    Button mLastVisitsBtn = null;
	TextView mNoCardsMsg = null;

	/**
	 * Holds the filtered subset of DataManager's cards and is replaced by a new ArrayList on every
	 * update_view; the pager, the swipe bounds and both selection indexes all refer to positions
	 * in this list, not in the full one.
	 */
	private List<CardholderType> mListCardholderType = new ArrayList<CardholderType>();

	private SlidingTabLayout mSlidingTabLayout = null;
    private Button btn_all = null;
    private Button btn_loyalty = null;
    private Button btn_gift = null;
	int filter_type = 1; // 1- all , 2-loyalty , 3-gift

	View dataWrapper;

	// touch coordinates used to detect swipes
	private float x1, x2, y1, y2;
	/**
	 * Compared with raw getX and getY differences, so it is in pixels: a swipe needs more than 150
	 * horizontally and less than 150 vertically.
	 */
	static final int MIN_DISTANCE = 150;

	/**
	 * selectedCardIndex and selectedTabIndex are set to the same value in onPageSelected; swipes
	 * step selectedTabIndex before calling it, and the balance screen receives selectedTabIndex.
	 */
	private int selectedCardIndex = 0;
    private int selectedTabIndex = selectedCardIndex;

	TaskExecutor taskExecutor;
	/**
	 * Stays false until initViews has looked up the pager and detail views; onExecutorProgress
	 * uses it to choose between building and refreshing, since update_view needs those views.
	 */
	boolean viewsInitialized = false;
	TextView txtNoData;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nothing to attach to, so no layout is inflated and no
        // card fetch is started.
        if (container == null) {
            return null;
        } else {

            // FORCE UPDATE
            taskExecutor = new TaskExecutor(getActivity(), this);
            // The fetch runs on every view creation; its result arrives in onExecutorProgress,
            // which is what first calls initViews.
            Task task = new GetAvailableCardsTask(DataManager.getInstance().getCard());
            taskExecutor.addTask(task);
            taskExecutor.execute();
            vLayout = inflater.inflate(R.layout.fragment_manage_cards, container,false);

            // init follow layout
            txtNoData = (TextView) vLayout.findViewById(R.id.manage_cards_no_cards_message);

            // data_wrapper
            dataWrapper =  vLayout.findViewById(R.id.data_wrapper);
            // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture, so
            // the matching ACTION_UP reaches the swipe check below.
            dataWrapper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        x1 = event.getX();
                        y1 = event.getY();
                        return true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        x2 = event.getX();
                        y2 = event.getY();

                        float deltaX = x2 - x1;
                        float deltaY = y2 - y1;

                        // Example: down at (100, 200) and up at (300, 220) gives deltaX 200 and
                        // deltaY 20, which is a left-to-right swipe; up at (300, 400) has deltaY
                        // 200 and falls to the else branch.
                        if (Math.abs(deltaX) > MIN_DISTANCE
                                && Math.abs(deltaY) < MIN_DISTANCE) {

                            // Left to Right swipe action
                            if (x2 > x1) {
                                // An open side menu is closed first; otherwise the swipe moves to
                                // the previous card, and from the first card it opens the menu
                                // instead.
                                if (MainActivity.getMainActivity().getMenu()
                                        .isMenuShowing()) {
                                    MainActivity.getMainActivity().getMenu()
                                            .showContent();
                                } else {
                                    if (selectedTabIndex - 1 >= 0) {
                                        --selectedTabIndex;
                                        onPageSelected(selectedTabIndex);
                                    } else {
                                        MainActivity.getMainActivity().getMenu()
                                                .showMenu(true);
                                    }
                                }

                            }

                            // Right to left swipe action
                            else {

                                if (MainActivity.getMainActivity().getMenu()
                                        .isMenuShowing()) {
                                    MainActivity.getMainActivity().getMenu()
                                            .showContent();
                                } else {
                                    // Moves to the next card only while one exists, so a swipe on
                                    // the last card does nothing.
                                    if (selectedTabIndex + 1 < mListCardholderType.size()) {
                                        ++selectedTabIndex;
                                        onPageSelected(selectedTabIndex);
                                    }
                                }

                            }

                        } else {
                            // A tap, a short move or a mainly vertical move just closes the side
                            // menu.
                            MainActivity.getMainActivity().getMenu()
                                    .showContent(true);
                        }

                        return true;
                    }
                    return false;
                }

            });

            initTitleBar();

            return vLayout;
        }
    }

	@Override
	public void onViewCreated(final View view,
			final @Nullable Bundle savedInstanceState) {

		// A logged-in user with no stored cards is sent to AddNewCardActivity; its result comes
		// back with request code 0, which onActivityResult answers with a new card fetch.
		if (TempVariableManager.getInstance().mUserMode == UserMode.Login
				&& (DataManager.getInstance().getCardholderTypes() == null || DataManager
				.getInstance().getCardholderTypes().size() <= 0)) {
			Intent intent = new Intent(getActivity(), AddNewCardActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Must run after onCreateView has set vLayout; it wires every listener, marks the views ready
	 * and then fills them through update_view.
	 */
	private void initViews() {

        //set tabs
		mViewPager = (ViewPager) vLayout.findViewById(R.id.viewpager);
        mSlidingTabLayout =  (SlidingTabLayout)vLayout.findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.ColorA));
		mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.ColorL));

		mNoCardsMsg =  (TextView) vLayout.findViewById(R.id.manage_cards_no_cards_message);
        mLastVisitsBtn = (Button) vLayout.findViewById(R.id.lastVisitsBtn);
		vCardNumber = (TextView) vLayout.findViewById(R.id.tab_card_id);
		vCardBalance = (TextView) vLayout.findViewById(R.id.tab_card_balancs);
		vQrImage = (ImageView) vLayout.findViewById(R.id.tab_card_qr_image);
		vCardImage = (WebImageView) vLayout.findViewById(R.id.tab_card_image);
        btn_all = (Button) vLayout.findViewById(R.id.btn_all);
        btn_loyalty= (Button) vLayout.findViewById(R.id.btn_loyalty);
        btn_gift = (Button) vLayout.findViewById(R.id.btn_gift);
        btn_all.setOnClickListener(this);
		btn_loyalty.setOnClickListener(this);
		btn_gift.setOnClickListener(this);
		vCardImage.setOnClickListener(this);
        // Starts the All button bold to match the default filter_type of 1.
        btn_all.setTypeface(null, Typeface.BOLD);
		mLastVisitsBtn.setOnClickListener(this);

		viewsInitialized = true;
		update_view();

	}

	/**
	 * Called from onCreateView, so the title bar's menu button works before any cards have loaded.
	 */
	private void initTitleBar() {
		ImageButton btnList = (ImageButton) vLayout.findViewById(R.id.btn_list);
		ImageButton btnCompose = (ImageButton) vLayout.findViewById(R.id.btn_compose);
		btnList.setOnClickListener(this);
		btnCompose.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {

            case R.id.btn_list:
                // The side menu can only be toggled when the host is MainActivity; under any other
                // host the button does nothing.
                if (getActivity() instanceof MainActivity) {
                    final MainActivity mActivity = (MainActivity) getActivity();
                    if (mActivity.getMenu().isMenuShowing()) {
                        mActivity.getMenu().showContent();
                    } else {
                        mActivity.getMenu().showMenu();
                    }
                }
                break;

            case R.id.btn_compose:
                break;

            case R.id.lastVisitsBtn:

                Intent intent = new Intent(this.getActivity(), LastVisitsActivity.class);
                // selectedCardIndex is an index into the filtered list; LastVisitsActivity has one
                // tab per card of the full list.
                intent.putExtra("selectedCardIndex", DataManager.getInstance().getCardholderTypes().indexOf(mListCardholderType.get(selectedCardIndex)));
                // VISITS_REQUEST is one of the two request codes for which onActivityResult does
                // not fetch the cards again.
                startActivityForResult(intent, LastVisitsActivity.VISITS_REQUEST);
                break;

            case R.id.btn_all:
            case R.id.btn_loyalty:
            case R.id.btn_gift:

                // All three filter buttons are reset to ColorC and normal weight, then only the
                // pressed one is highlighted in ColorB bold and sets filter_type before the list
                // is rebuilt.
                btn_all.setTextColor(getResources().getColor(R.color.ColorC));
                btn_gift.setTextColor(getResources().getColor(R.color.ColorC));
                btn_loyalty.setTextColor(getResources().getColor(R.color.ColorC));
                btn_all.setTypeface(null, Typeface.NORMAL);
                btn_loyalty.setTypeface(null, Typeface.NORMAL);
                btn_gift.setTypeface(null, Typeface.NORMAL);
                if (v.getId() == R.id.btn_all) {

                    filter_type = 1;
                    btn_all.setTextColor(getResources().getColor(R.color.ColorB));
                    btn_all.setTypeface(null, Typeface.BOLD);
                }
                if (v.getId() == R.id.btn_loyalty) {
                    filter_type = 2;
                    btn_loyalty.setTextColor(getResources().getColor(R.color.ColorB));
                    btn_loyalty.setTypeface(null, Typeface.BOLD);
                }
                if (v.getId() == R.id.btn_gift) {
                    filter_type = 3;
                    btn_gift.setTextColor(getResources().getColor(R.color.ColorB));
                    btn_gift.setTypeface(null, Typeface.BOLD);
                }
                update_view();

                break;

            case R.id.tab_card_image:
                Intent balanceIntent = new Intent(getActivity(),PointsBalanceActivity.class);
                // The index is a position in the filtered list, so the filtered list itself is
                // sent along with it and the two stay consistent.
                balanceIntent.putExtra("selectedCardIndex", selectedTabIndex);

                // The cast holds because mListCardholderType is always assigned an ArrayList,
                // which is Serializable.
                Serializable availableCards = (Serializable) mListCardholderType;
                balanceIntent.putExtra("availableCards",  availableCards );
                startActivityForResult(balanceIntent,PointsBalanceActivity.CARD_BALANCE_REQUEST);

                break;
		}
	}

	/**
	 * Example: cards whose getIsGiftCard values are "0", "1" and "0" give all three under filter
	 * 1, the two "0" cards under filter 2 and the single "1" card under filter 3. Under filters 2
	 * and 3, equals is called on each card's value, so those values must be non-null.
	 */
	private void update_view() {

		final List<CardholderType> cards = DataManager.getInstance().getCardholderTypes();
		mListCardholderType = new ArrayList<CardholderType>();

		for (final CardholderType cardholderType : cards) {
			
			if (filter_type == 1) { //all
				mListCardholderType.add(cardholderType);
			} else if (filter_type == 2 && cardholderType.getIsGiftCard().equals("0")) { //loyalty
				mListCardholderType.add(cardholderType);
			} else if (filter_type == 3 && cardholderType.getIsGiftCard().equals("1")) { //gift
				mListCardholderType.add(cardholderType);
			}
			
		}

        //visibility of subview
		if (mListCardholderType.size() > 0) {
			dataWrapper.setVisibility(View.VISIBLE);
            mLastVisitsBtn.setVisibility(View.VISIBLE);
			txtNoData.setVisibility(View.GONE);
		} else {
			dataWrapper.setVisibility(View.GONE);
            mLastVisitsBtn.setVisibility(View.GONE);
			txtNoData.setVisibility(View.VISIBLE);
		}
		
		// When the pager already has pages, selection goes back to the first card; the list has
		// already been replaced here, so the details show the new list's first card.
		if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 0) {
			selectedCardIndex = 0;
			onPageSelected(selectedCardIndex);
		}

		// A fresh adapter is made on each call, so the tab strip is bound to the pager again and
		// this fragment is registered again for page changes.
		mViewPager.setAdapter(new CardsPagerAdapter(mListCardholderType));
		mViewPager.getAdapter().notifyDataSetChanged();
		mSlidingTabLayout.setViewPager(mViewPager);
		mSlidingTabLayout.setOnPageChangeListener(this);
		// With an empty list, onPageSelected only stores the index and leaves the hidden details
		// as they were.
		onPageSelected(selectedCardIndex);
	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {
	}

	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
	}

	/**
	 * Called by the tab strip and directly by swipes and update_view. Both indexes are always
	 * stored, but an index outside the list leaves the details and the pager unchanged.
	 */
	@Override
	public void onPageSelected(final int arg0) {
		selectedCardIndex = arg0;
        selectedTabIndex = selectedCardIndex;
		if (mListCardholderType.size() > 0 && arg0 < mListCardholderType.size()) {
			final CardholderType cardholderType = mListCardholderType.get(arg0);
			updateSubView(cardholderType);

            //set item selected
            mViewPager.setCurrentItem(selectedCardIndex);
		}
	}
	
	/**
	 * The QR code encodes the card id as a 400 by 400 bitmap; if encoding fails the previous QR
	 * image stays on screen.
	 */
	private void updateSubView(final CardholderType cardholderType) {
		
		String cardId   = cardholderType.getCardholderId();
		vCardNumber.setText(cardId);
		vCardBalance.setText("Balance "+cardholderType.getCashEquivalent());

		Bitmap bitmap_qr = null;
		// new qr code
		try {
			bitmap_qr = QRCodeEncoder.encodeAsBitmap("" + cardId,BarcodeFormat.QR_CODE, 400, 400);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bitmap_qr != null) {
			vQrImage.setImageBitmap(bitmap_qr);
		}
		
		try {
			// The logo is loaded from its URL with a placeholder drawable, and any exception is
			// only printed, so a bad logo leaves the rest of the details in place.
			vCardImage.setImageUrl(cardholderType.getCardTypeLogo(), R.drawable.placeholder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onExecutorFinished() {
	}

	@Override
	public void onTaskFinished(final TaskExecutor taskExecutor,final TaskResult result) {

		// A successful profile fetch is chained into a NewCardholderTask on the same executor that
		// ran it, built from the stored card and the fetched profile.
		if (result.getOwner() instanceof GetCardholderProfileTask && result.isResult()) {
			final NewCardholderTask newcardholderTask = new NewCardholderTask(DataManager.getInstance().getCard(),((GetCardholderProfileTask) result.getOwner()).getCardholderProfile());
			taskExecutor.addTask(newcardholderTask);
		}
	}

	@Override
	public void onExecutorProgress(final TaskExecutor taskExecutor,final TaskResult result) {

		if (result.getOwner() instanceof NewCardholderTask && result.isResult() && isAdded()) {
			// On success, the server's description text is shown as the message body, unless the
			// user has left this screen.
			MessageUtils.showMessage(getActivity(), "", result.getErrorDesc());
		}
		if (result.getOwner() instanceof GetAvailableCardsTask && result.isResult()) {
			// The cards are stored before the isAdded check, so DataManager is updated even when
			// this screen is gone.
			DataManager.getInstance().setCardholderTypes(((GetAvailableCardsTask) result.getOwner()).getCardholderTypes());
			// The first successful card fetch builds the views, and any later fetch only refreshes
			// them. Once the user has left this screen there are no views to build.
			if (!isAdded()) {
				return;
			}
			if (!viewsInitialized) {
				initViews();
			} else {
				update_view();
			}
		}
	}

	@Override
	public void onExecutorError(final TaskResult result) {
		// A failure that arrives after the user has left this screen is not shown.
		if (isAdded())
			MessageUtils.showMessage(getActivity(), getResources().getString(R.string.error_app), result.getErrorDesc());
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// Logs every activity result, whatever the request code.
		Log.d("EMP_APP", "onActivityResult - ManageCardsFragment");

		(new Handler()).postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs 500 milliseconds later on the calling thread's looper; the side menu is
				// closed without animation before any new fetch begins.
				MainActivity.menu.showContent(false);
				// Results from the balance and visits screens skip the fetch; every other request
				// code, including 0 from AddNewCardActivity, reloads the cards.
				if (requestCode != PointsBalanceActivity.CARD_BALANCE_REQUEST && requestCode != LastVisitsActivity.VISITS_REQUEST) {

					GetAvailableCardsTask task = new GetAvailableCardsTask(DataManager.getInstance().getCard());
					// A new executor with this fragment as its callback is made for the reload, so
					// its result goes through onExecutorProgress into update_view; the
					// taskExecutor field is left unchanged.
					TaskExecutor taskExecutor = new TaskExecutor(ManageCardsFragment.this.getActivity(), ManageCardsFragment.this);
					taskExecutor.addTask(task);
					taskExecutor.execute();
				}

			}

		}, 500);

	}
}
