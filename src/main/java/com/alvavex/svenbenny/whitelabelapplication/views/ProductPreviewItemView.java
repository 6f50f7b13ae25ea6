/*
 * Fills the product detail layout when it is inflated and again each time bind is called.
 * onFinishInflate finds the subscribe button, share button and pager and attaches their listeners,
 * so bind and updateButtons depend on it having run first. bind builds the pager's image list and
 * sets up the pager, its container and its indicator. It also sets the title, description and
 * button visibility. In landscape, updateButtons re-anchors the subscribe button below a different
 * button depending on the current state.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import woodland.exploremore.R;

/**
 * Product detail view that adds a preview image pager, a subscribe button and a share button to
 * BaseProductItemView.
 */
public class ProductPreviewItemView extends BaseProductItemView {

	private Button subscribeButton;

	private Button sharingButton;

	/**
	 * Left package-visible so ShareClickListener can read the current page number, which also
	 * indexes pagerAdapter.imageUrls.
	 */
	ViewPager pager;
	PreviewPagerAdapter pagerAdapter;

	public ProductPreviewItemView(final Context context) {
		this(context, null);
	}

	public ProductPreviewItemView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductPreviewItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor's preview, the views are left unwired and unconfigured.
		if (!isInEditMode()) {
			subscribeButton = (Button) findViewById(R.id.subscribe_button);
			subscribeButton.setOnClickListener(subscribeClickListener);

			sharingButton = (Button) findViewById(R.id.sharing_button);
			sharingButton.setOnClickListener(shareClickListener);

            // The share button shows only when an app config is loaded and enables sharing; a null
            // config hides it.
            AppConfig appConfig = ServicePlusManager.INSTANCE.appConfig;
            if(appConfig !=null && appConfig.isSharingEnabled()){
				sharingButton.setVisibility(View.VISIBLE);
            }
			 else {sharingButton.setVisibility(View.GONE); }


			pager = (ViewPager) findViewById(R.id.issue_preview_image_pager);
		}
	}
	


	@Override
	public final void bind(ProductInfo info) {
		super.bind(info);

		// Each bind gets a fresh adapter. The list puts the cover image first, if its URL is
		// non-empty, followed by the preview images, e.g. a cover plus 3 previews gives 4 pages,
		// with the cover at index 0.
		pagerAdapter = new PreviewPagerAdapter(this);
		List<String> images = new ArrayList<String>();
		if (!TextUtils.isEmpty(info.coverImageUrl)) {
			images.add(info.coverImageUrl);
		}
		List<String> previewImages = info.previewImages;
		if (previewImages != null) {
			images.addAll(previewImages);
		}

		// The adapter gets its own copy of the list.
		pagerAdapter.imageUrls = new ArrayList<String>(images);
		pagerAdapter.notifyDataSetChanged();

		pager.setAdapter(pagerAdapter);

		IssuePreviewPageContainer container = (IssuePreviewPageContainer) findViewById(R.id.pager_container);
		if (container != null) {
			container.setViewPager(pager);
		}
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);

		final int pageMargin = getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_negative_page_margin);
		pager.setPageMargin(pageMargin);

		IssuePreviewPageIndicator pagerIndicator = (IssuePreviewPageIndicator) findViewById(R.id.pager_indicator);

		if (pagerIndicator != null) {

			// With one image or none, the indicator is INVISIBLE, not GONE, so it keeps its layout
			// space.
			if (images.size() > 1) {
				pagerIndicator.setViewPager(pager);
				pagerIndicator.setVisibility(View.VISIBLE);
			} else {
				pagerIndicator.setVisibility(View.INVISIBLE);
			}
		}

		((TextView) findViewById(R.id.product_title)).setText(product.title);
		TextView description = ((TextView) findViewById(R.id.product_description));
		description.setText(product.description);
		description.setMovementMethod(new ScrollingMovementMethod());

		// An entitled product puts the price on the purchase button. The subscribe button is offered
		// only when it is not entitled and the library lists at least one subscription product.
		if (product.entitled) {
			purchaseButton.setText(product.price);
		}

		if (subscribeButton != null) {
			boolean hasSubscriptionProducts = false;
			final Library library = ServicePlusManager.INSTANCE.library;
			// A null library, or a null or empty id list, counts as having no subscription
			// products.
			if (library != null) {
				final List<Long> ids = library.getAvailableSubscriptionProducts();
				hasSubscriptionProducts = ids != null && ids.size() > 0;
			}
			if (!product.entitled && hasSubscriptionProducts) {
				subscribeButton.setVisibility(View.VISIBLE);
			} else {
				subscribeButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void updateButtons() {
		super.updateButtons();

		// adjust subscription button layout in landscape mode
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) subscribeButton.getLayoutParams();
			// States 0 to 4 each pick an anchor, and states 3 and 4 share the read button. Any
			// other state adds no rule, so whatever BELOW rule was set earlier stays in place.
			switch (state) {
			case 0:
				layoutParams.addRule(RelativeLayout.BELOW, purchaseButton.getId());
				break;
			case 1:
				layoutParams.addRule(RelativeLayout.BELOW, downloadButton.getId());
				break;
			case 2:
				layoutParams.addRule(RelativeLayout.BELOW, downloadCancelButton.getId());
				break;
			case 3:
			case 4:
				layoutParams.addRule(RelativeLayout.BELOW, readButton.getId());
				break;
			}
			 // Setting the params again makes the view request a layout with the changed rule.
			 subscribeButton.setLayoutParams(layoutParams);
		}

	}

	private OnClickListener subscribeClickListener = new SubscribeClickListener(this);

	private OnClickListener shareClickListener = new ShareClickListener(this);
}
