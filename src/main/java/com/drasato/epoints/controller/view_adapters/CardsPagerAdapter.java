/*
 * Supplies only a page count and tab titles, taken from the cardholder type list it is given. The
 * list is held by reference, so its size and titles change with the caller's list.
 */
package com.drasato.epoints.controller.view_adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drasato.epoints.model.server_models.CardholderType;

import java.util.List;

/**
 * One tab per card, titled with the card type name. No page views are created: the screens draw
 * the selected card outside the pager.
 */
public class CardsPagerAdapter extends PagerAdapter {

    private List<CardholderType> cards;

    public CardsPagerAdapter(List<CardholderType> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Compares identity only, so with null page objects no view ever matches.
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cards.get(position).getCardTypeName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Null marks every page as empty, which is why destroyItem checks before removing a view.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }
}
