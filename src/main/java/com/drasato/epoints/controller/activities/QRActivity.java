/*
 * Shows one card from its intent extras: the zero-padded number, the name as the title, the
 * balance, a QR code of the padded number, and the card image. All the work happens once in
 * onCreate, and the list button closes the screen.
 */
package com.drasato.epoints.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.yelp.android.webimageview.WebImageView;

public class QRActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Extra keys read in onCreate. CARD_NUMBER is required, because its length is read directly.
	 */
	public static final String CARD_NUMBER = "CARD_NUMBER";
	public static final String CARD_NAME = "CARD_NAME";
	public static final String CARD_BALNCE = "CARD_BALANCE";
	public static final String CARD_IMAGE = "CARD_IMAGE";

	private TextView vCardNumber, vCardBalance;
	private WebImageView vCardImage;
	private ImageView vQrImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);

		vCardNumber = (TextView) findViewById(R.id.tab_card_id);
		vQrImage = (ImageView) findViewById(R.id.tab_card_qr_image);
		vCardBalance = (TextView) findViewById(R.id.tab_card_balancs);
		vCardImage = (WebImageView) findViewById(R.id.tab_card_image);

		ImageButton btnList = (ImageButton) findViewById(R.id.btn_list);
		TextView vTitle = (TextView) findViewById(R.id.tv_title);
		
		btnList.setOnClickListener(this);

		Intent intent = getIntent();
		String cardId = intent.getStringExtra(CARD_NUMBER);
		String cardName = intent.getStringExtra(CARD_NAME);
		String cardBalance = intent.getStringExtra(CARD_BALNCE);
		String cardImage = intent.getStringExtra(CARD_IMAGE);
		
		// Fill all (0) blanks from the left to make the CARD_NUMBER only 16 digit
		while(cardId.length() < 16) {
			// For example, "12345" gets eleven zeros and becomes "0000000000012345". A number of
			// 16 or more digits is left as it is.
			cardId = "0" + cardId;
		}

		vTitle.setText(cardName);
		vCardNumber.setText(cardId);
		vCardBalance.setText("Balance " + cardBalance);

		Bitmap bitmap = null;
		try {
			// Encodes the padded number as a 400 by 400 bitmap, so the code matches the text
			// shown. On a WriterException, the image view keeps its layout default.
			bitmap = QRCodeEncoder.encodeAsBitmap(cardId, BarcodeFormat.QR_CODE, 400, 400);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if(bitmap != null)
			vQrImage.setImageBitmap(bitmap);
		
		try {
			// An image loading failure is only printed, so the rest of the card still shows.
			vCardImage.setImageUrl(cardImage, R.drawable.placeholder);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_list) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
