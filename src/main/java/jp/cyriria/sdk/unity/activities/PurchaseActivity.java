package jp.cyriria.sdk.unity.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.PurchaseService_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.unity.services.PurchaseService;

/**
 * The purchase screen that the Unity bridge's PurchaseService.create starts with the "productId"
 * extra. It runs the purchase with itself as the activity (the store's screens are started from
 * it and answer through onActivityResult), reports the outcome to Unity under
 * PurchaseService.HANDLER ("DidCreate", "DidFail" or "DidCancel") and finishes.
 */
public class PurchaseActivity extends Activity {

	protected PurchaseService_ service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = PurchaseService_.getInstance_(this);
		service.create(this, getIntent().getStringExtra("productId"), new IPurchaseService.PurchaseCreateHandler() {

			@Override
			public void onSuccess(CurrencyInfo currencyInfo) {
				PurchaseService.didSuccess(PurchaseService.HANDLER, "DidCreate", currencyInfo);
				finish();
			}

			@Override
			public void onFailure(SYError error) {
				PurchaseService.didFail(PurchaseService.HANDLER, error);
				finish();
			}

			@Override
			public void onCancel() {
				PurchaseService.didCancel(PurchaseService.HANDLER);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!service.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
