/*
 * Product view that shows a title, description, an optional subscribe button and a pager of
 * images, turning clicks into EventBus events. bind fills the views from a ProductInfo and from
 * the library held by ServicePlusManager, rebuilding the pager's image list only when a different
 * product object arrives. A click on the view or on a pager image posts an IssuePreviewEvent
 * limited to this product, and the subscribe button posts a SubscriptionPopupEvent.
 * onFinishInflate must run before bind, since bind uses the title and pager views it looks up.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ImagePagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;

import java.util.ArrayList;

import woodland.exploremore.R;

public class FeaturedContentView extends BaseProductItemView {
    private FeaturedContentViewPager viewPager;
    private TextView titleView;
    private TextView descriptionView;
    private Button subscribeButton;

    /**
     * Shared by the whole view and, through the adapter, by every pager image.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preview only this product
            if (product != null) {
                IssuePreviewEvent event = new IssuePreviewEvent();
                event.mProduct = product;
                event.mOnlyThisProduct = true;
                EventBus.getDefault().post(event);
            }
        }
    };

    private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new SubscriptionPopupEvent());
        }
    };

    private ImagePagerAdapter previewAdapter = new ImagePagerAdapter();

    public FeaturedContentView(Context context) {
        this(context, null);
    }

    public FeaturedContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeaturedContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(previewClickListener);
        previewAdapter.clickListener = previewClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Title and pager are used without null checks, so the layout must contain them;
        // description and subscribe button are optional.
        viewPager = (FeaturedContentViewPager) findViewById(R.id.featured_content_previews);
        viewPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.product_title);
        descriptionView = (TextView) findViewById(R.id.product_description);
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        if (subscribeButton != null) {
            subscribeButton.setOnClickListener(subscribeClickListener);
        }
    }

    @Override
    public final void bind(ProductInfo iProduct) {
        // A null product leaves the views as they were.
        if (iProduct == null) {
            return;
        }

        boolean refreshAdapter = false;

        // Compared by reference: binding the same object again keeps the current image list, while
        // an equal but distinct object rebuilds it.
        if (this.product != iProduct) {
            refreshAdapter = true;
        }

        super.bind(iProduct);

        Library library = ServicePlusManager.INSTANCE.library;

        if (product != null && library != null) {
            boolean hasAvailableSubscription = library.getAvailableSubscriptionProducts() != null && !library.getAvailableSubscriptionProducts().isEmpty();

            // Shown only when some subscription is for sale and none is active; e.g. one available
            // and none active shows it, while any active subscription hides it.
            boolean showSubscribeButton = hasAvailableSubscription && library.getActiveSubscriptionProducts().isEmpty();

            if (subscribeButton != null) {
                if (showSubscribeButton) {
                    subscribeButton.setVisibility(VISIBLE);
                } else {
                    subscribeButton.setVisibility(GONE);
                }
            }

            titleView.setText(product.title);
            titleView.setSelected(true);
            if (descriptionView != null) {
                descriptionView.setText(product.description);
            }
            // Index 0 of the list is always the cover image, followed by any preview images in
            // their own order.
            if (refreshAdapter) {
                // Cover first, then the preview images
                if (previewAdapter.imageUrls == null) {
                    previewAdapter.imageUrls = new ArrayList<>();
                } else {
                    previewAdapter.imageUrls.clear();
                }
                previewAdapter.imageUrls.add(product.coverImage);
                if (product.previewImages != null) {
                    previewAdapter.imageUrls.addAll(product.previewImages);
                }
                previewAdapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(previewAdapter);
        }
    }
}
