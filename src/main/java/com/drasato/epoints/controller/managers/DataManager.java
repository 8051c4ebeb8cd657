/*
 * Keeps one lazily created instance that the screens read and fill. Login replaces the card and
 * profile, loaders replace whole lists through the setters, and the merchants list is changed in
 * place. The lookups scan the merchant list on every call, so their results follow whatever the
 * list holds at that moment. getLocationBy and getOfferById combine two levels of data: merchants
 * with their locations, and loaded offers with the offers inside merchant profiles.
 */
package com.drasato.epoints.controller.managers;

import com.drasato.epoints.model.server_models.Card;
import com.drasato.epoints.model.server_models.CardType;
import com.drasato.epoints.model.server_models.CardholderType;
import com.drasato.epoints.model.server_models.Category;
import com.drasato.epoints.model.server_models.City;
import com.drasato.epoints.model.server_models.Collect;
import com.drasato.epoints.model.server_models.Deal;
import com.drasato.epoints.model.server_models.Icon;
import com.drasato.epoints.model.server_models.Location;
import com.drasato.epoints.model.server_models.Merchant;
import com.drasato.epoints.model.server_models.Offer;
import com.drasato.epoints.model.server_models.Profile;
import com.drasato.epoints.model.server_models.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton holding the server data the screens share. The card starts as a guest
 * card, every list starts empty, and the setters keep the list they are given.
 */
public class DataManager {

	/**
	 * AppTest.resetStatics sets this back to null, so the next getInstance builds a fresh instance
	 * for each test.
	 */
	private static DataManager sInstance;

	/**
	 * A new Card has every string empty, which is what the guest session posts.
	 */
	private Card card = new Card();
	/**
	 * Null until a login or profile load sets it, so readers must check before using its fields.
	 */
	private Profile profile;
	private String contentHtml;
	private List<CardType> cardTypes = new ArrayList<CardType>();
	private List<CardholderType> cardholderTypes = new ArrayList<CardholderType>();
	private List<Category> categories = new ArrayList<Category>();
	private List<City> cities = new ArrayList<City>();
	private List<Collect> collects = new ArrayList<Collect>();
	private List<Deal> deals = new ArrayList<Deal>();
	private List<Icon> icons = new ArrayList<Icon>();
	private List<Offer> offers = new ArrayList<Offer>();
	/**
	 * Has no setter: the splash screen clears it and adds each category's merchants in place.
	 */
	private List<Merchant> merchants = new ArrayList<Merchant>();
	private List<Transaction> transactions = new ArrayList<Transaction>();

	private DataManager() {
	}

	/**
	 * Created on first use, so the lists and the guest card exist before any loader runs.
	 */
	public static DataManager getInstance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}

		return sInstance;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	public List<CardType> getCardTypes() {
		return cardTypes;
	}

	public void setCardTypes(List<CardType> cardTypes) {
		this.cardTypes = cardTypes;
	}

	public List<CardholderType> getCardholderTypes() {
		return cardholderTypes;
	}

	public void setCardholderTypes(List<CardholderType> cardholderTypes) {
		this.cardholderTypes = cardholderTypes;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * The only way to replace the category list, since there is no setCategories.
	 */
	public void setDBCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public List<Collect> getCollects() {
		return collects;
	}

	public void setCollects(List<Collect> collects) {
		this.collects = collects;
	}

	public List<Deal> getDeals() {
		return deals;
	}

	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}

	public List<Icon> getIcons() {
		return icons;
	}

	public void setIcons(List<Icon> icons) {
		this.icons = icons;
	}

	public List<Offer> getOffers() {
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

	public List<Merchant> getMerchants() {
		return merchants;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	/**
	 * Returns null when no merchant has this id.
	 */
	public Merchant getMerchantByID(int merchantId) {
		// When ids are duplicated, the first merchant in list order is returned.
		for (Merchant merchant : merchants) {
			if (merchant.getMerchantIdAsInteger() == merchantId) {
				return merchant;
			}
		}
		return null;
	}

	public List<Merchant> getMerchantsByCategory(int categoryId) {
		// Always a new list, empty when nothing matches, so adding to it leaves the shared
		// merchants untouched.
		List<Merchant> result = new ArrayList<Merchant>();
		for (Merchant merchant : merchants) {
			if (merchant.getCategoryId() == categoryId) {
				result.add(merchant);
			}
		}
		return result;
	}

	/**
	 * -1 for either argument matches any category or merchant. The locations are copies that carry
	 * their merchant's id, which the server data leaves unset.
	 */
	public List<Location> getLocationBy(int categoryId, int merchantId) {
		// For example, (-1, 7) gives every location of merchant 7 and (3, -1) every location of
		// merchants in category 3. (-1, -1) gives all locations, in merchant order.
		List<Location> result = new ArrayList<Location>();
		for (Merchant merchant : merchants) {
			if ((categoryId == -1 || merchant.getCategoryId() == categoryId)
					&& (merchantId == -1 || merchant.getMerchantIdAsInteger() == merchantId)) {
				for (Location location : merchant.getLocations()) {
					// The merchant id goes onto a new Location built from each entry, so this
					// query does not change the merchant's own location objects.
					Location merchantLocation = new Location(location);
					merchantLocation.setMerchantId(merchant.getMerchantId());
					result.add(merchantLocation);
				}
			}
		}
		return result;
	}

	/**
	 * Looks in the loaded offers first, then in the offers of each loaded merchant profile, since a
	 * merchant's offer can be opened when the offers list was never loaded. Returns null when
	 * neither has it.
	 */
	public Offer getOfferById(String offerId) {
		// offerId is the receiver of equals, so a null argument throws NullPointerException, while
		// an offer whose id is null simply does not match.
		for (Offer offer : offers) {
			if (offerId.equals(offer.getOfferId())) {
				return offer;
			}
		}
		for (Merchant merchant : merchants) {
			// Merchants whose profile has not been loaded are skipped.
			if (merchant.getMerchantProfile() != null) {
				for (Offer offer : merchant.getMerchantProfile().getMerchantOffers()) {
					if (offerId.equals(offer.getOfferId())) {
						return offer;
					}
				}
			}
		}
		return null;
	}
}
