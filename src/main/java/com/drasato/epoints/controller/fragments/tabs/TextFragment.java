/*
 * Fills a tab with one of three views, chosen from the fragment arguments. If a MerchantProfile is
 * stored under ITEM_MERCHANT_BRACNEHS, the fragment shows a table of branch addresses and
 * telephones. Failing that, a MerchantProfile under ITEM_MERCHANT_REWARDS gives a table of card
 * types and points. If neither is present, the plain string under ITEM_DETAILS is shown in a text
 * view. The list and the text view swap visibility, so exactly one of them shows in each case.
 */
package com.drasato.epoints.controller.fragments.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.view_adapters.TableAdapter;
import com.drasato.epoints.model.server_models.MerchantProfile;

import java.util.ArrayList;
import java.util.List;

public class TextFragment extends Fragment {
	/**
	 * Below is the reference to merchant_id's object.
	 */
	public static final String ITEM_MERCHANT_ID = "ITEM_MERCHANT_ID";
	/**
	 * Read from the arguments on each onCreateView call. It is written into every branch row as
	 * text.
	 */
	private int merchant_id;

	/**
	 * Below is the reference to merchant branches's object.
	 */
	public static final String ITEM_MERCHANT_BRACNEHS = "ITEM_MERCHANT_BRANCHES";

	/**
	 * Below is the reference to merchant rewards's object.
	 */
	public static final String ITEM_MERCHANT_REWARDS = "ITEM_MERCHANT_REWARDS";

	/**
	 * Below is the reference to item details's object.
	 */
	public static final String ITEM_DETAILS = "ITEM_DETAILS";

	private View vLayout;

	private ListView vItemsList;

	private TextView vItemDetails;

	private TableAdapter vTableAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// If container is null return null
		if(container == null) {
			return null;
		}

		vLayout = inflater.inflate(R.layout.fragment_tab_text, container, false);

		vItemDetails = (TextView) vLayout.findViewById(R.id.text_view);

		vItemsList = (ListView) vLayout.findViewById(R.id.lst_items);

		// Merchant id passed in the arguments under ITEM_MERCHANT_ID
		merchant_id = this.getArguments().getInt(ITEM_MERCHANT_ID);

		// Merchant profile with branches passed under ITEM_MERCHANT_BRACNEHS
		MerchantProfile merchantHasBranches = (MerchantProfile) this.getArguments().getSerializable(ITEM_MERCHANT_BRACNEHS);
		// Branches take precedence: the rewards key is only looked at when no branch profile was
		// passed.
		if(merchantHasBranches != null) {
			vItemDetails.setVisibility(View.GONE);
			vItemsList.setVisibility(View.VISIBLE);
			vTableAdapter = new TableAdapter(getActivity(), new ArrayList<List<String>>());
			vItemsList.setAdapter(vTableAdapter);
			vTableAdapter.clear();
			List<String> headerRow = new ArrayList<>();
			headerRow.add(getResources().getString(R.string.address));
			headerRow.add(getResources().getString(R.string.telephone));
			// The first row added is a header of two resource strings, so the data rows start at
			// adapter position 1.
			vTableAdapter.add(headerRow);

			// Each branch row holds four strings: address, telephone, merchant id and branch
			// index. For example, merchant 7 with two branches gives the rows [addr0, tel0, "7",
			// "0"] and [addr1, tel1, "7", "1"].
			for(int i = 0; i < merchantHasBranches.getMerchantBranches().size(); i++) {
				List<String> rowData = new ArrayList<>();
				rowData.add(merchantHasBranches.getMerchantBranches().get(i).getBranchAddress());
				rowData.add(merchantHasBranches.getMerchantBranches().get(i).getBranchTelephone());
				rowData.add("" + merchant_id);
				rowData.add("" + i);
				vTableAdapter.add(rowData);
			}
			// The view is refreshed once, after all rows are added.
			vTableAdapter.notifyDataSetChanged();
		} else {
			// Merchant profile with rewards passed under ITEM_MERCHANT_REWARDS
			MerchantProfile merchantHasRewards = (MerchantProfile) this.getArguments().getSerializable(ITEM_MERCHANT_REWARDS);
			if(merchantHasRewards != null) {
				vItemDetails.setVisibility(View.GONE);
				vItemsList.setVisibility(View.VISIBLE);
				vTableAdapter = new TableAdapter(getActivity(), new ArrayList<List<String>>());
				vItemsList.setAdapter(vTableAdapter);
				vTableAdapter.clear();
				List<String> headerRow = new ArrayList<>();

				headerRow.add(getResources().getString(R.string.card));
				headerRow.add(getResources().getString(R.string.points_usd));
				vTableAdapter.add(headerRow);

				for(int i = 0; i < merchantHasRewards.getCardTypesPoints().size(); i++) {
					List<String> rowData = new ArrayList<>();
					rowData.add(merchantHasRewards.getCardTypesPoints().get(i).getCardType());

					// Each rewards row has only two columns, matching the card and points header.
					rowData.add(merchantHasRewards.getCardTypesPoints().get(i).getNumberOfPoints());
					vTableAdapter.add(rowData);
				}
				vTableAdapter.notifyDataSetChanged();
			} else {
				vItemDetails.setVisibility(View.VISIBLE);
				vItemsList.setVisibility(View.GONE);
				// Plain details text passed under ITEM_DETAILS
				String itemDetails = this.getArguments().getString(ITEM_DETAILS);
				// A missing ITEM_DETAILS key gives null, so the text view is set to empty.
				vItemDetails.setText(itemDetails);
			}
		}
		return vLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
