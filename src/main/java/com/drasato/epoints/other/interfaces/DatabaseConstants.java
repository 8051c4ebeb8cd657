/*
 * Names the tables and columns of six local tables: cached server responses, categories, cities,
 * shops, shop locations and shop card types.
 */
package com.drasato.epoints.other.interfaces;

public interface DatabaseConstants {
	/**
	 * Each response row holds an id, a date, an API name and the raw JSON text.
	 */
	String COLUMN_RESPONSE_ID = "response_id";
	String COLUMN_RESPONSE_DATE = "response_date";
	String COLUMN_RESPONSE_API_NAME = "response_api_name";
	String COLUMN_RESPONSE_JSON_VALUE = "response_json_value";
	String TABLE_SERVER_RESPONSE = "ServerResponse";
	
	String COLUMN_CATEGORY_ID = "category_id";
	String COLUMN_CATEGORY_NAME = "category_name";
	String TABLE_CATEGORY = "Category";
	
	String COLUMN_CITY_ID = "city_id";
	String COLUMN_CITY_NAME = "city_name";
	String TABLE_CITY = "City";
	
	String COLUMN_SHOP_ID = "shop_id";
	/**
	 * Uses the same column name as COLUMN_CATEGORY_ID, so a shop row's category_id matches the
	 * Category table's key column by name.
	 */
	String COLUMN_SHOP_CATEGORY_ID = "category_id";
	String COLUMN_SHOP_NAME = "shop_name";
	String COLUMN_SHOP_LOGO = "shop_logo";
	String TABLE_SHOP = "Shop";
	
	String COLUMN_SHOP_LOCATION_ID = "shop_location_id";
	String COLUMN_SHOP_LOCATION_ADDRESS = "shop_location_address";
	String COLUMN_SHOP_LOCATION_LATITUDE = "shop_location_latitude";
	String COLUMN_SHOP_LOCATION_LONGITUDE = "shop_location_longitude";
	String TABLE_SHOP_LOCATION = "ShopLocation";
	
	String COLUMN_SHOP_CARD_TYPE_ID = "shop_card_type_id";
	String COLUMN_SHOP_CARD_TYPE_NAME = "shop_card_type_name";
	String COLUMN_SHOP_CARD_TYPE_POINTS = "shop_card_type_points";
	String TABLE_SHOP_CARD_TYPE = "ShopCardType";
	
}
