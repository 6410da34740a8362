package com.talletia.flashcards.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.talletia.dictionary.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.dialogs.FlashcardDialogs;
import app.dialogs.ProgressStore;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends androidx.appcompat.app.AppCompatActivity {
	
	private AdView bannerAdView;
	private ProgressStore preferences;
	private FlashcardDialogs messenger;
	
	private BillingClient billingClient;
	private List<SkuDetails> skuDetailsList;
	
	
	/**
	 * Our premium package is purchased!
	 */
	private void onPremiumPurchased (BillingResult dResult) {
		//The purchase only counts once the billing service has acknowledged it
		if (dResult == null || dResult.getResponseCode () != 0) {
			messenger.showMessage (getString (R.string.error) + ": Acknowledging the purchase failed"
				+ (dResult == null ? "" : " with code #" + dResult.getResponseCode ()));
			return;
		}
		
		//We save the new user preferences
		preferences.setBooleanSetting("ppppppp", true);
		
		finish ();
		overridePendingTransition (R.anim.activity_stay, R.anim.activity_exit);
	}
	
	
	/**
	 * Handles the result of a purchase made by the user
	 */
	private void onPurchasesUpdated (BillingResult dResult, List<Purchase> purchases) {
		
		if (dResult.getResponseCode () == 0 && purchases != null) {
			
			for (Purchase purchase : purchases)
				handlePurchase (purchase);
			
		} else if (dResult.getResponseCode () == 1) {
			// Handle an error caused by a user cancelling the purchased result following
			// a call to launchBillingFlow.
			messenger.showMessage (getString (R.string.error) + ": User canceled");
			
		} else {
			messenger.showMessage (getString (R.string.error) + ": Purchase failed with code #" + dResult.getResponseCode ());
		}
	}
	
	
	/**
	 * Listens to the state of the connection to the billing service
	 */
	private final BillingClientStateListener billingStateListener = new BillingClientStateListener () {

		/**
		 * Once connected, we query the details of our products
		 */
		@Override
		public void onBillingSetupFinished (BillingResult dResult) {

			if (dResult.getResponseCode () == 0) {

				//Creating a list of our List Id's to purchased_item
				List<String> skuList = new ArrayList<> ();
				skuList.add ("premium");
				skuList.add ("premium_discount");
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder ();
				// Specify that it is an "in-app" purchase we're initiating
				params.setSkusList(skuList).setType("inapp");
				billingClient.querySkuDetailsAsync (params.build (), (dResult2, skuDetailsList2) -> {
					//The skuDetailsList2 variable stores the list all details of our product that we requested above in the skuList
					onSkuDetails (dResult2, skuDetailsList2);
				});

			} else {
				// There is a problem, we show an error message
				messenger.showMessage (getString (R.string.error)
					 + ": Billing Client connection failed with code # = " + dResult.getResponseCode ());
			}
		}
		
		/**
		 * Stores the received product details
		 */
		private void onSkuDetails (BillingResult dResult, List<SkuDetails> skuDetailsList) {
			
			//The skuDetailsList stores the list all details of our product that we requested above in the skuList
			PremiumActivity.this.skuDetailsList = skuDetailsList;
		}

		@Override
		public void onBillingServiceDisconnected () {
			// The connection was lost, so we start it again
			billingClient.startConnection (billingStateListener);
		}

	};

	
	/**
	 * The Purchased Event Listener informs us about the result of all purchases and/or their cancellation
	 */
	private final PurchasesUpdatedListener purchasesUpdatedListener =
		(dResult, purchases) -> onPurchasesUpdated (dResult, purchases);
	
	
	/**
	 * Launch the billing flow with the SkuDetail Object of our Product
	 * Method is ran after clicking on the purchase button
	 */
	private void launchPurchaseFlow () {
		if (billingClient == null) {
			//If billing client is not initialised then show an error message
			messenger.showMessage (getString (R.string.error) + ": Billing Client not available");
			return;
		}
		
		//Without the product details the purchase cannot be launched
		if (skuDetailsList == null) {
			messenger.showMessage (getString (R.string.error) + ": Purchase details not available");
			return;
		}
		
		//The skuDetailsList stores the list all details of our product that we requested above in the skuList
		for (SkuDetails skuDetails : skuDetailsList) {
			if (skuDetails.getSku ().equals ("premium")) {
				BillingFlowParams billingFlowParams =
					BillingFlowParams.newBuilder ().setSkuDetails (skuDetails).build ();
				BillingResult dResult = billingClient.launchBillingFlow (this, billingFlowParams);
				
				if (dResult.getResponseCode () != 0) {
					messenger.showMessage (getString (R.string.error) + ": Making the purchase failed with code #" + dResult.getResponseCode ());
				}
				
				return;
			}
		}
		
		messenger.showMessage (getString (R.string.error) + ": Purchase not found");
		
	}
	
	
	/**
	 * Button is clicked then call purchase flow
	 */
	private void onPurchaseButtonClick (View view) {
		
		launchPurchaseFlow ();
	}
	
	
	/**
	 * Close
	 */
	private void onCloseClick (View view) {

		finish ();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);

	}
	
	
	@Override
	public void onBackPressed () {
		onCloseClick (findViewById (R.id.button_close));
	}


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		preferences = new ProgressStore (this);
		messenger = new FlashcardDialogs (this);

		try {
			setTheme (preferences.getIntSetting ("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme (R.style.GreenLightTheme);
			e.printStackTrace ();
		}

		setContentView (R.layout.activity_premium);

		try {

			bannerAdView = new AdView (this);
			bannerAdView.setAdSize (AdSize.BANNER);
			bannerAdView.setAdUnitId (getResources ().getString (R.string.admob_banner_id));

			((LinearLayout) findViewById (R.id.activity_layout)).addView (bannerAdView);
			bannerAdView.setVisibility (View.GONE);
			bannerAdView.setAdListener (new AdListener () {

					@Override
					public void onAdLoaded () {
						bannerAdView.setVisibility (View.VISIBLE);
					}


				});

			AdRequest adRequest = new AdRequest.Builder ().build ();
			bannerAdView.loadAd (adRequest);

		} catch (Exception e) {
			e.printStackTrace ();
			Toast.makeText (getBaseContext (), R.string.error, Toast.LENGTH_SHORT).show ();
		}

		
		billingClient = BillingClient.newBuilder (this)
			.setListener (purchasesUpdatedListener)
			.enablePendingPurchases ()
			.build ();
		
		//Start the connection
		billingClient.startConnection (billingStateListener);
		
		
		findViewById (R.id.button_premium).setOnClickListener (v -> onPurchaseButtonClick (v));
		findViewById (R.id.button_close).setOnClickListener (v -> onCloseClick (v));

	}
	
	
	void handlePurchase (Purchase purchase) {
		
		if (purchase.getPurchaseState () == Purchase.PurchaseState.PURCHASED) {
			
			//We acknowledge the purchase only if it has not been acknowledged yet
			if (!purchase.isAcknowledged ()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
					.newBuilder ()
					.setPurchaseToken (purchase.getPurchaseToken ())
					.build ();
				billingClient.acknowledgePurchase (acknowledgePurchaseParams, billingResult -> onPremiumPurchased (billingResult));
			}
			
		} else if (purchase.getPurchaseState () == Purchase.PurchaseState.PENDING) {
			messenger.showMessageRes (R.string.dialog_pending_purchase);
			
		} else {
			messenger.showMessage (getString (R.string.error) + ": Premium doesn't seem to be purchased!");
		}
	}
	
}
