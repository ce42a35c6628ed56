/*
 * Shows news stories as swipeable pages in a ViewFlipper, either one story fetched from a url
 * extra or a feed whose first twelve items each get a page and a pager dot. In feed mode,
 * fetchAllArticles adds an empty container per story, and fetchNextArticle fills the shown page
 * plus its wrap-around neighbours. fetchArticle loads a story's JSON over HTTP, or uses the feed
 * item directly for videos, and addArticle fills the page. A swipe calls goNext or goPrevious,
 * which turn the flipper, refresh the dots, prefetch and log a TallavexHelper event.
 */
package com.cynovan.cnnmoney.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.ads.AdView;
import com.cynovan.cnnmoney.analytics.TallavexHelper;
import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends CNNMoneyActivity {
	private static final String LOG_TAG = "CNNMoney";

	/**
	 * Fling limits for SwipeGestureDetector, in pixels and pixels per second: at least 120 px
	 * horizontal travel, no more than 250 px vertical drift, and over 200 px/s horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Attached only to the two out animations in onCreate, so it acts when the outgoing page
	 * finishes sliding away.
	 */
	private FlipperAnimationListener animationListener = new FlipperAnimationListener();
	private Animation inFromLeft = AnimationUtil.inFromLeftAnimation();
	private Animation inFromRight = AnimationUtil.inFromRightAnimation();
	private Animation outToLeft = AnimationUtil.outToLeftAnimation();
	private Animation outToRight = AnimationUtil.outToRightAnimation();

	/**
	 * Twelve dot views; the array length also caps how many feed items get a page, so items past
	 * the twelfth are never shown.
	 */
	private int[] pagerDots = { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5,
			R.id.dot6, R.id.dot7, R.id.dot8, R.id.dot9, R.id.dot10, R.id.dot11, R.id.dot12 };

	private ViewFlipper flipper;
	/**
	 * Page that was on screen before the last swipe; the animation listener scrolls it back to the
	 * top once it has slid out.
	 */
	private View currentView;
	private JSONArray articles;
	private String url;
	private String section;
	private int startIndex;
	/**
	 * Flipper indexes that fetchArticle has started, with their feed item; fetchNextArticle builds
	 * the shown page and its neighbours only when the shown index is absent, otherwise it just
	 * reloads that page's ads.
	 */
	private Map<Integer, JSONObject> fetchedArticles = new HashMap<Integer, JSONObject>();

	/**
	 * Body text size in sp, read from the string preference text_size with 19 as default.
	 */
	private float textSize;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		outToLeft.setAnimationListener(animationListener);
		outToRight.setAnimationListener(animationListener);

		section = getIntent().getStringExtra("rollup");

		url = getIntent().getStringExtra("url");
		// Single-story mode: one page at index 0, no dots, and no swipe handling, since
		// fetchArticle attaches the gesture listener only when this url field is null.
		if (url != null) {
			startIndex = 0;
			findViewById(R.id.pagination).setVisibility(View.GONE);
			FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.article_item_container, null);
			flipper.addView(view, 0);

			fetchArticle(url, 0, null);

			findViewById(R.id.nav_shadow1).setVisibility(View.GONE);
			findViewById(R.id.nav_shadow2).setVisibility(View.VISIBLE);
		} else {
			// Feed mode: the index extra picks the story shown first, 0 if absent.
			startIndex = getIntent().getIntExtra("index", 0);
			fetchAllArticles(getIntent().getStringExtra("feed"));
			findViewById(R.id.nav_shadow1).setVisibility(View.VISIBLE);
			findViewById(R.id.nav_shadow2).setVisibility(View.GONE);
			
			TallavexHelper.onEvent("Section_Click", section, null, "News", section, null, "article");
		}

		setupNav(Nav.News);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		textSize = new Float(prefs.getString("text_size", "19"));

		// The ad rollup starts from the same extra as section; only economy is remapped, to
		// business_news with the jobs_and_economy section, and for any other value adSection stays
		// null.
		adRollup = getIntent().getStringExtra("rollup");
		adSection = null;
		if ("economy".equals(adRollup)) {
			adRollup = "business_news";
			adSection = "jobs_and_economy";
		}
	}

	/**
	 * The top slot is loaded whenever the layout has it; video pages skip the bottom ad and hide
	 * its two dividers instead.
	 */
	private void setupArticleAds(View view, String section, boolean video) {
		AdView adViewTop = (AdView) view.findViewById(R.id.ad_article_top);
		if (adViewTop != null) {
			adViewTop.loadAd(adRollup, adSection, "mobile_app_top", this);
		}

		if (!video) {
			AdView adViewBottom = (AdView) view.findViewById(R.id.ad_article_bottom);
			if (adViewBottom != null) {
				adViewBottom.loadAd(adRollup, adSection, "mobile_app_bottom", this);
			}
		} else {
			view.findViewById(R.id.ad_article_bottom_div1).setVisibility(View.GONE);
			view.findViewById(R.id.ad_article_bottom_div2).setVisibility(View.GONE);
		}
	}

	private void fetchAllArticles(String feed) {
		// The callbacks run later, and every page for the feed is created in onSuccess before any
		// story is fetched, because fetchArticle looks its page up with getChildAt(index).
		client.get(this, feed, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject response) {
				try {
					articles = response.getJSONArray("items");
					if (articles.length() == 0) {
						showFeedError();
						return;
					}

					for (int i = 0; i < articles.length() && i < pagerDots.length; i++) {
						FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.article_item_container, null);
						flipper.addView(view, i);
					}

					fetchNextArticle(startIndex);
				} catch (Exception e) {
					Log.i(LOG_TAG, "error setting up all articles", e);
					showFeedError();
				}
			}

			public void onFailure(Throwable error) {
				Log.e(LOG_TAG, "error fetching feed", error);
				showFeedError();
			}
		});
	}

	/**
	 * Replaces every page with one page showing the noarticle message and hides the dots and
	 * spinner; any exception here is only logged.
	 */
	private void showFeedError() {
		try {
			flipper.removeAllViews();
			FrameLayout page = (FrameLayout) getLayoutInflater().inflate(R.layout.article_item_container, null);
			flipper.addView(page, 0);
			View view = getLayoutInflater().inflate(R.layout.article_item, null);
			((LinearLayout) page.findViewById(R.id.content)).addView(view);
			view.findViewById(R.id.noarticle).setVisibility(View.VISIBLE);
			findViewById(R.id.pagination).setVisibility(View.GONE);
			flipper.setVisibility(View.VISIBLE);
			findViewById(R.id.progress).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(LOG_TAG, "error showing feed error", e);
		}
	}

	/**
	 * Example with 12 pages: index 0 readies 0, then 11 and 1; index 11 readies 11, then 10 and 0;
	 * index 5 readies 5, then 4 and 6.
	 */
	private void fetchNextArticle(int index) {
		try {
			JSONObject fetchedArticle = fetchedArticles.get(new Integer(index));
			if (fetchedArticle != null) {
				showCurrentArticleAd(fetchedArticle);
			}
			else {
				int maxArticles = Math.min(articles.length(), pagerDots.length);
				JSONObject article = (JSONObject)articles.get(index);
				readyArticle(article, index);
				
				// neighbours wrap around so both ends of the flipper are preloaded
				int previousIndex;
				int nextIndex;
				if (index == 0) {
					previousIndex = maxArticles-1;
					nextIndex = 1;
				} else if (index == maxArticles-1) {
					previousIndex = index-1;
					nextIndex = 0;
				} else {
					previousIndex = index-1;
					nextIndex = index+1;
				}
	
				article = (JSONObject)articles.get(previousIndex);
				readyArticle(article, previousIndex);
				
				article = (JSONObject)articles.get(nextIndex);
				readyArticle(article, nextIndex);
			}

		} catch (Exception e) {
			Log.i(LOG_TAG, "error setting up all articles", e);
		}
	}
	
	/**
	 * Uses the page currently shown; a page without a headline view has not had article_item
	 * inflated yet, so its ads wait until addArticle builds it while it is on screen.
	 */
	private void showCurrentArticleAd(JSONObject article) {
		View view = flipper.getChildAt(flipper.getDisplayedChild());		
		if (view.findViewById(R.id.headline) != null) {
			if ("video".equals(article.optString("contenttype"))) {
				setupArticleAds(view, article.optString("section", "Business"), true);
			} else {
				setupArticleAds(view, article.optString("section", "Business"), false);
			}
		}
	}

	/**
	 * article and blogArticle items are fetched from their link, video items are built from the
	 * feed item itself, and any other content type leaves the page empty and unrecorded.
	 */
	private void readyArticle(JSONObject article, int index) {
		try {
			if ("article".equals(article.getString("contenttype"))
					|| "blogArticle".equals(article.getString("contenttype"))) {
				fetchArticle(article.getString("link"), index, article);
			} else if ("video".equals(article.getString("contenttype"))) {
				fetchArticle(null, index, article);
			}
		} catch (Exception e) {
			Log.i(LOG_TAG, "error setting up all articles", e);
		}
	}

	private void fetchArticle(final String url, final int index, final JSONObject article) {
		// Recorded before the request, so the index counts as started even if the fetch later
		// fails.
		fetchedArticles.put(new Integer(index), article);
		FrameLayout view = (FrameLayout) flipper.getChildAt(index);

		if (index == startIndex) {
			flipper.setDisplayedChild(index);
			// this.url is the activity's single-story url, not the parameter: dots exist only in
			// feed mode.
			if (this.url == null) {
				updateDots();
			}
		}

		final LinearLayout container = (LinearLayout) view.findViewById(R.id.content);

		if (this.url == null) {
			final GestureDetector gestureDetector = new GestureDetector(new SwipeGestureDetector());
			view.findViewById(R.id.scroller).setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		}

		if (url != null) {
			client.get(this, url, new JsonHttpResponseHandler() {

				public void onSuccess(JSONObject response) {
					try {
						// Only the first element of the response's items array is shown.
						JSONObject article = (JSONObject) response.getJSONArray("items").get(0);
						addArticle(article, container, false, index);
						// The progress spinner goes away when the starting page is built: loaded,
						// failed, or a video (below).
						if (startIndex == index) {
							flipper.setVisibility(View.VISIBLE);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "error fetching article", e);
						// A parse or layout failure is routed to onFailure, so the page shows the
						// noarticle message instead of staying blank.
						onFailure(e);
					}
				}

				public void onFailure(Throwable error) {
					try {
						View view = getLayoutInflater().inflate(R.layout.article_item, null);
						container.addView(view);
						view.findViewById(R.id.noarticle).setVisibility(View.VISIBLE);
						if (startIndex == index) {
							flipper.setVisibility(View.VISIBLE);
							findViewById(R.id.progress).setVisibility(View.GONE);
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, "error fetching article", e);
					}
				}
			});
		} else {
			addArticle(article, container, true, index);
			if (startIndex == index) {
				flipper.setVisibility(View.VISIBLE);
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates one article_item into the page container and fills it: videos get the 384-wide
	 * image and play handling, other stories the 336-wide image, author line and body text.
	 */
	private void addArticle(final JSONObject article, LinearLayout container, final boolean video,
			final int index) {
		try {
			View view = getLayoutInflater().inflate(R.layout.article_item, null);
			container.addView(view);

			// Ads load only for the page on screen; other pages get theirs from
			// showCurrentArticleAd when swiped to.
			if (flipper.getDisplayedChild() == index) {
				showCurrentArticleAd(article);
			}

			String photoUrl = null;
			try {
				JSONArray thumbnails = article.getJSONArray("images");
				// If several images have the wanted width, the last one wins; a missing images
				// array leaves photoUrl null and the photo hidden.
				for (int i = 0; i < thumbnails.length(); i++) {
					JSONObject thumb = (JSONObject) thumbnails.get(i);
					if (!video && "336".equals(thumb.getString("width"))) {
						photoUrl = thumb.getString("url");
					} else if (video && "384".equals(thumb.getString("width"))) {
						photoUrl = thumb.getString("url");
					}

				}
			} catch (Exception e) {
			}

			if (photoUrl == null) {
				view.findViewById(R.id.photo).setVisibility(View.GONE);
				view.findViewById(R.id.photo_container).setVisibility(View.GONE);
			}

			AsyncImageView photo = ((AsyncImageView) view.findViewById(R.id.photo));
			photo.setDefaultImage(R.drawable.placeholder1);
			if (photoUrl != null) {
				photo.loadImage(photoUrl);
			}
			((TextView) view.findViewById(R.id.headline)).setText(article.getString("title"));
			if (!video) {
				String timestamp = Utils.doRSSTime(article.getString("pubDate"));
				((TextView) view.findViewById(R.id.author)).setText("By "
						+ article.getString("author") + " " + timestamp);

				// Paragraphs 0 and 1 follow the dateline in content1 and the rest go to content2;
				// for example, five paragraphs put p0 and p1 in content1 and p2 to p4 in content2,
				// each joined by blank lines.
				String content = formatArticleText(article.getJSONArray("content"), 0, 2);
				((TextView) view.findViewById(R.id.content1)).setText(article
						.getString("dateline")
						+ " -- " + content);

				content = formatArticleText(article.getJSONArray("content"), 2, 999);
				((TextView) view.findViewById(R.id.content2)).setText(content);

				((TextView) view.findViewById(R.id.content1)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
						textSize);
				((TextView) view.findViewById(R.id.content2)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
						textSize);
			} else {
				view.findViewById(R.id.author).setVisibility(View.GONE);
				view.findViewById(R.id.content2).setVisibility(View.GONE);

				((TextView) view.findViewById(R.id.content1)).setText(article
						.getString("description"));
				view.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent intent = new Intent(ArticleActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra("url", Utils.createVideoURL(article.getString("id")));
							intent.putExtra("title", article.getString("title"));
							intent.putExtra("section", article.getString("category"));
							startActivity(intent);
						} catch (Exception e) {
							Log.e(LOG_TAG, "error trying to start video player", e);
						}
					}
				});
				view.findViewById(R.id.play).setVisibility(View.VISIBLE);
				view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent intent = new Intent(ArticleActivity.this,
									VideoPlayerActivity.class);
							intent.putExtra("url", Utils.createVideoURL(article.getString("id")));
							intent.putExtra("title", article.getString("title"));
							intent.putExtra("section", article.getString("category"));
							startActivity(intent);
						} catch (Exception e) {
							Log.e(LOG_TAG, "error trying to start video player", e);
						}
					}
				});
			}

			List<JSONObject> relatedArticles = new ArrayList<JSONObject>();
			try {
				// Only entries whose contentType key is article are kept; a parse error ends the
				// scan but keeps the entries collected so far.
				JSONArray related = article.getJSONArray("related");
				for (int i = 0; i < related.length(); i++) {
					JSONObject item = (JSONObject) related.get(i);
					if ("article".equals(item.getString("contentType"))) {
						relatedArticles.add(item);
					}
				}
			} catch (Exception e) {
			}

			if (relatedArticles.size() > 0) {
				LinearLayout relatedContainer = (LinearLayout) view.findViewById(R.id.related_container);
				for (int i = 0; i < relatedArticles.size(); i++) {
					try {
						JSONObject related = relatedArticles.get(i);
						Utils.createRelatedArticle(related.getString("name"),
								related.getString("url"), relatedContainer, this,
								i != relatedArticles.size() - 1);
					} catch (Exception ex) {
						Log.e(LOG_TAG, "error creating related article", ex);
					}
				}

				view.findViewById(R.id.category_related).setVisibility(View.VISIBLE);
				view.findViewById(R.id.related_container).setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doShare(article, video);
				}
			});
			view.findViewById(R.id.share_header).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doShare(article, video);
				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, "error creating article " + startIndex, e);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Shares the title and desktopLink as plain text through a chooser, then logs the share tagged
	 * as video or article; a missing key stops before anything is sent and is only logged.
	 */
	private void doShare(JSONObject article, boolean video) {
		try {
			String title = article.getString("title");
			String desktopLink = article.getString("desktopLink");

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Hey, check this out from CNNMoney:");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					title + "\n" + desktopLink + "\n\nSent from the CNNMoney App for Android");

			startActivity(Intent.createChooser(intent, "Share Story"));
			
			TallavexHelper.onEvent("Share_Click", "Button Click", article.getString("title"), "News", section, null, video?"video":"article");
		} catch (Exception e) {
			Log.e(LOG_TAG, "error sharing article", e);
		}
	}

	private void goPrevious() {
		// Captured before turning so the listener scrolls the outgoing page; ViewFlipper wraps, so
		// going back from page 0 shows the last page.
		currentView = flipper.getCurrentView();
		flipper.setInAnimation(inFromLeft);
		flipper.setOutAnimation(outToRight);
		flipper.showPrevious();
		// Runs after the turn, so the dots, the prefetch and the analytics event all use the new
		// displayed index.
		updateDots();
		fetchNextArticle(flipper.getDisplayedChild());
		
		sendTallavexEventForArticle();
	}

	private void goNext() {
		// Same steps as goPrevious in the other direction; from the last page, showNext wraps to
		// page 0.
		currentView = flipper.getCurrentView();
		flipper.setInAnimation(inFromRight);
		flipper.setOutAnimation(outToLeft);
		flipper.showNext();
		updateDots();
		fetchNextArticle(flipper.getDisplayedChild());
		
		sendTallavexEventForArticle();
	}

	private void sendTallavexEventForArticle() {
		try {
			TallavexHelper.onEvent("Section_Click", "Section_Thru_Stories", ((JSONObject)articles.get(flipper.getDisplayedChild())).getString("title"), "News", section, null, "article");
		} catch (Exception e) {
			Log.e(LOG_TAG, "error sending tallavex event", e);
		}
	}
	
	/**
	 * Highlights the dot matching the displayed child and resets the others, covering the first
	 * min(feed length, 12) dots.
	 */
	private void updateDots() {
		View container = findViewById(R.id.pagination);
		for (int i = 0; i < articles.length() && i < pagerDots.length; i++) {
			ImageView dot = (ImageView) container.findViewById(pagerDots[i]);
			if (i == flipper.getDisplayedChild()) {
				dot.setImageResource(R.drawable.dot_selected);
			} else {
				dot.setImageResource(R.drawable.dot);
			}
		}
	}

	/**
	 * Joins the value strings of paragraphs start to end-1 with a blank line between them and none
	 * after the last; for example, start 0 and end 2 give p0, a separator, then p1, and an empty
	 * range returns an empty string.
	 */
	public String formatArticleText(JSONArray content, int start, int end) throws JSONException {
		StringBuilder text = new StringBuilder();
		for (int i = start; i < content.length() && i < end; i++) {
			text.append(((JSONObject) content.get(i)).getString("value"));

			if (i + 1 != content.length() && i + 1 != end) {
				text.append("\n\n");
			}
		}

		return text.toString();
	}

	private class FlipperAnimationListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			ScrollView scrollView = (ScrollView) currentView.findViewById(R.id.scroller);
			scrollView.scrollTo(0, 0);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A leftward drag over 120 px at more than 200 px/s turns to the next page and a rightward
		 * one to the previous; more than 250 px of vertical drift turns no page. For example, x
		 * from 400 to 250 at 300 px/s calls goNext. Returns false in every case.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					// don't fling if its more verticle than horizontal
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					goNext();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					goPrevious();
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "error flinging article", e);
			}

			return false;
		}
	}
}
