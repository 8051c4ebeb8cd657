/*
 * Builds tab titles from the transaction list, one tab per Transaction entry in list order, and
 * nothing else. The pager reads the list held here on every count or title request, so later
 * changes to that list show up the next time the pager asks.
 */
package com.drasato.epoints.controller.view_adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drasato.epoints.model.server_models.Transaction;

import java.util.List;

/**
 * One tab per card type of the last visits, titled with its name. No page views are created: the
 * screen draws the selected transactions outside the pager.
 */
public class TransactionsPagerAdapter extends PagerAdapter {

    private List<Transaction> transactions;

    public TransactionsPagerAdapter(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return transactions.get(position).getCardTypeName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No page object exists, so a position never maps to a view and removal is skipped.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }
}
