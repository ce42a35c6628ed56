/*
 * Shows one banner ad inside a stream card and keeps the loaded ad view on the bound card, so a
 * later attach of the same card reuses that view without a new request. When the holder is
 * attached and the card has no stored view, the holder hides itself and requests an ad built from
 * the card's ad data set. The request tries an Amazon bid first when the "amazon_ads_enabled"
 * preference is on, and falls back to a plain DFP request when that preference is off or the bid
 * fails. Load callbacks compare the card captured at request time with the current mCard, so an ad
 * that arrives after a rebind is stored on its own card instead of being shown in this slot.
 * Detach and recycle stop the ad tracker and clear the listener.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.base.primitives.DFPDataSetObj;
import com.cynovan.cnnmoney.dfp.CNNMoneyAdListener;
import com.cynovan.cnnmoney.dfp.DFPHandler;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.DisplayUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixdenor.analytics.mobile.trn.MoatFactory;

public class DFPAdCard extends BaseViewHolder {

	private static final String TAG = DFPAdCard.class.getSimpleName();

	private TextView mTitle;
	private LinearLayout adContainer;

	/**
	 * Taken from the hosting activity once per holder; the cast throws ClassCastException if the
	 * holder's context is not a CNNMoneyBaseTrackingActivity.
	 */
	private DFPHandler dfpHandler = ((CNNMoneyBaseTrackingActivity) getContext()).getmDFPhandler();

	public DFPAdCard(ViewGroup parent) {
		// Inflating with a null root drops the layout root's own params, so the constructor sets a
		// full-width wrap-content size with equal margins below.
		super(ViewGroup.inflate(parent.getContext(), R.layout.card_dfp_ad, null), parent.getContext());

		// Holders are reused for different cards, so this view hierarchy does not save or restore
		// instance state.
		itemView.setSaveEnabled(false);

		adContainer = (LinearLayout) itemView.findViewById(R.id.dfp_ad_container);
		mTitle = ((TextView) itemView.findViewById(R.id.title));

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		linearParams.setMargins((int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin), (int) getContext().getResources().getDimension(R.dimen.article_card_margin));

		itemView.setLayoutParams(linearParams);
	}

	@Override
	public void onBindViewHolder(BaseCard card) {
		super.onBindViewHolder(card);

		// The data set is only touched for a card with no stored view; its result is not used
		// here, and the request itself waits for onViewAttachedToWindow.
		if (mCard.getPublisherAdView() == null) {
			mCard.fetchOrFillDFPDataSet(getContext());
		}

		// Each bind resets the container to wrap-content and centred, which clears any fixed size
		// that sizeToFit set for a previous card.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;

		adContainer.setLayoutParams(param);
	}

	@Override
	public void onViewAttachedToWindow() {
		super.onViewAttachedToWindow();

		if (mCard.getPublisherAdView() == null) {
			// The card stays hidden until an ad loads, because attachAdView is what makes it
			// visible again. A null data set or an empty ad unit id sends no request, so the card
			// stays GONE.
			itemView.setVisibility(View.GONE);

			DFPDataSetObj set = mCard.fetchOrFillDFPDataSet(getContext());
			if (set != null && !TextUtils.isEmpty(set.getAdUnitId())) {
				Bundle bundle = mCard.DFPDataSetObjToBundle();
				loadAd(bundle);
			}

		} else {
			attachAdView(mCard.getPublisherAdView());
		}

	}

	@Override
	public void onViewDetachedFromWindow() {
		super.onViewDetachedFromWindow();

		// The view stays stored on the card, so a later attach shows it again through
		// attachAdView, but with no listener and no new tracker.
		cleanUp(mCard.getPublisherAdView());
	}

	@Override
	public void onViewRecycled() {
		super.onViewRecycled();
		// stop tracking and drop the listener of the recycled ad
		cleanUp(mCard.getPublisherAdView());
	}

	private void attachAdView(PublisherAdView adView) {
		// A view can have only one parent, and a stored view may still sit in another holder's
		// container; without this step addView would throw IllegalStateException. Note that this
		// removes every child of that old parent.
		if (adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeAllViews();
		
		adContainer.removeAllViews();
		sizeToFit(getContext(), adContainer, adView);
		adContainer.addView(adView);
		itemView.setVisibility(View.VISIBLE);
	}

	/**
	 * Storing the view on the current mCard is what lets a later attach of this card skip the
	 * network request.
	 */
	protected void attachAndSaveAdView(PublisherAdView adView) {
		attachAdView(adView);
		mCard.setPublisherAdView(adView);
	}

	/**
	 * A null view means no ad has loaded yet, and only a CNNMoneyAdListener is handled. Clearing
	 * the listener also stops a load still running for this view from calling back into this
	 * holder.
	 */
	protected void cleanUp(PublisherAdView adView) {
		if (adView != null && adView.getAdListener() != null && adView.getAdListener() instanceof CNNMoneyAdListener) {
			CNNMoneyAdListener adListener = (CNNMoneyAdListener) adView.getAdListener();
			if (adListener.getAdTracker() != null) {
				adListener.getAdTracker().stopTracking();
				Log.d(TAG, "stop tracking adp");
			}
			adView.setAdListener(null);
		}
	}

	protected void loadAd(final Bundle adBundle) {
		// The default is false, so only DFP is used unless the preference has been set.
		boolean enableAmazonAdsServerFlag = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("amazon_ads_enabled", false);
		// load ad
		if (enableAmazonAdsServerFlag) {
			loadAmazonAd(adBundle);
		} else {
			loadDfpAd(adBundle);
		}
	}

	protected void loadDfpAd(final Bundle dfpBundle) {
		// Each call builds a fresh view and request from the bundle, so every call is a separate
		// network request.
		final PublisherAdView adView = dfpHandler.initializeDfpAdView(dfpBundle);
		PublisherAdRequest request = dfpHandler.initializeDfpAdRequest(dfpBundle);
		// This is captured so the callbacks can tell whether the holder was rebound to another
		// card while the load was running.
		final BaseCard requestCard = mCard;

		adView.setAdListener(new CNNMoneyAdListener() {

			@Override
			public void onAdLoaded() {
				// The tracker is created once per listener, so a later onAdLoaded on the same view
				// reuses it.
				if (adTracker == null) {
                    adTracker = MoatFactory.create().createWebAdTracker(adView);
                    adTracker.startTracking();
                }

				// The check is by reference. After a rebind, the view goes only onto the original
				// card, and that card shows it the next time it is attached.
				if (requestCard == mCard) {
					attachAndSaveAdView(adView);
				} else {
					requestCard.setPublisherAdView(adView);
				}
			}

			@Override
			public void onAdFailedToLoad(int err) {
				Log.e(TAG, " error loading ad : " + DFPHandler.getErrorCodeMessage(err));
				if (requestCard == mCard) {
					// Only the current card's container is cleared; a card hidden on attach stays
					// hidden.
					adContainer.removeAllViews();
				}
			}
		});

		// Exceptions are logged and swallowed, and the card then stays hidden.
		try {
			adView.loadAd(request);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}

	private void loadAmazonAd(final Bundle bundle) {
		DTBAdRequest loader = new DTBAdRequest();
		final BaseCard requestCard = mCard;
		// Only one size is requested, read from the bundle's "width" and "height" keys, together
		// with the slot id from resources.
		DTBAdSize rectSize = new DTBAdSize(bundle.getInt("width"), bundle.getInt("height"), getContext().getResources().getString(R.string.amazonSlotUUID));
		DTBAdSize[] sizes = new DTBAdSize[1];
		sizes[0] = rectSize;
		loader.setSizes(sizes);
		loader.loadAd(new DTBAdCallback() {
			@Override
			public void onFailure(AdError adError) {
				Log.e("AdError", "Oops banner ad load has failed: " + adError.getMessage());
				// An Amazon failure falls back to a plain DFP request with the same bundle while
				// the holder still shows the card that asked.
				if (requestCard == mCard) {
					loadDfpAd(bundle);
				}
			}

			@Override
			public void onSuccess(DTBAdResponse dtbAdResponse) {
				final PublisherAdView adView = dfpHandler.initializeAmazonAdView(bundle, dtbAdResponse);
				PublisherAdRequest.Builder adRequest = dfpHandler.initializeAmazonAdRequest(dtbAdResponse);

				// A null builder is handled like a failed bid: the code falls back to DFP with the
				// same bundle, but only if the holder still shows the requesting card.
				if (adRequest == null) {
					if (requestCard == mCard) {
						loadDfpAd(bundle);
					}
				} else {
					adView.setAdListener(new CNNMoneyAdListener() {

						@Override
						public void onAdLoaded() {
							if (adTracker == null) {
								adTracker = MoatFactory.create().createWebAdTracker(adView);
								adTracker.startTracking();
							}
							if (requestCard == mCard) {
								attachAndSaveAdView(adView);
							} else {
								requestCard.setPublisherAdView(adView);
							}
						}

						@Override
						public void onAdFailedToLoad(int err) {
							Log.e(TAG, " error loading ad : " + DFPHandler.getErrorCodeMessage(err));
							if (requestCard == mCard) {
								adContainer.removeAllViews();
							}
						}
					});

					try {
						adView.loadAd(adRequest.build());
					} catch (Exception e) {
						Log.d(TAG, e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Example: a parent of 1080 px with 2 spans gives 540; 20 px margins on each side leave width
	 * 500. A 300x250 ad gives ratio 0.833 and a pixel height of 417. If pxToDp returns 333.3, then
	 * dpWidth is 333 and the height is 278; 333 > 300, so the ad is resized to 333x278.
	 */
	protected void sizeToFit(Context context, LinearLayout mBaseAdView, PublisherAdView mCurrentPublisherAdView) {
		// scale the ad to the column width, keeping its aspect ratio

		try {

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			param.gravity = Gravity.CENTER;
			mBaseAdView.setLayoutParams(param);

			// Before attach the parent is null; getColumnWidth then returns 0, width becomes
			// negative, and the guard below skips resizing.
			ViewGroup parent = (ViewGroup) itemView.getParent();

			ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

			int width = getColumnWidth(parent) - (cardParams.leftMargin + cardParams.rightMargin);
			int adViewWidthDp = mCurrentPublisherAdView.getAdSize().getWidth();
			int adViewHeightDp = mCurrentPublisherAdView.getAdSize().getHeight();

			Log.d(TAG, "ad size " + adViewWidthDp + "x" + adViewHeightDp);

			// A zero ad size or a non-positive width skips resizing, which avoids a division by
			// zero in the ratio.
			if (width > 0 && adViewWidthDp > 0 && adViewHeightDp > 0) {

				double ratio = (double) mCurrentPublisherAdView.getAdSize().getHeight() / (double) mCurrentPublisherAdView.getAdSize().getWidth();
				int pxCalculatedHeightOfAd = (int) Math.round((double) width * ratio);

				// The container is given a pixel size, while the ad view below gets the same box
				// in dp.
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, pxCalculatedHeightOfAd);

				lp.gravity = Gravity.CENTER;

				double dDpWidth = DisplayUtils.pxToDp(context, width);

				final int dpWidth = (int) Math.round(dDpWidth);
				final int dpCalculatedHeightOfAd = (int) Math.round(dDpWidth * ratio);

				// only resize when the column is wider than the requested ad
				if (dpWidth > adViewWidthDp && mCard.getDfpDataSet() != null && DFPHandler.isAdResizable(mCurrentPublisherAdView)) {
					// The change is posted to the main looper, so it runs later on the UI thread
					// and not inside the current attach call.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							mBaseAdView.setLayoutParams(lp);
							mCurrentPublisherAdView.setAdSizes(new AdSize(dpWidth, dpCalculatedHeightOfAd));
							mCurrentPublisherAdView.requestLayout();
							mCurrentPublisherAdView.invalidate();
						}

					});

				}

			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

	}

	/**
	 * Any exception, for example a null group, yields 0, which sizeToFit treats as "do not
	 * resize".
	 */
	public static int getColumnWidth(ViewGroup viewGroup) {
		int width = 0;
		try {
			width = viewGroup.getWidth() / getSpanCount(viewGroup);
		} catch (Exception ex) {

		}
		return width;
	}

	/**
	 * Returns the span count for a RecyclerView with a grid or staggered-grid manager. Every other
	 * case returns 1, so the column is the whole width: a linear manager, no manager, or a plain
	 * ViewGroup.
	 */
	public static int getSpanCount(ViewGroup viewGroup) {
		int SpanCount = 1;
		// Let's check if we have a RecycleView or not
		if (viewGroup instanceof RecyclerView) {
			RecyclerView recyclerView = (RecyclerView) viewGroup;
			// Any LayoutManager valid ?
			if (recyclerView.getLayoutManager() != null) {
				// If we have a StaggeredGridLayoutManager
				if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
					SpanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
				}
				// If we have a GridLayoutManager
				else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
					SpanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
				}
			}
		}
		return SpanCount;
	}
}
