/*
 * Builds the header of the issue list: a banner pager that turns pages on a timer, a
 * featured-product view and an archive button, on top of the list that the base class creates.
 * onCreate registers with the event bus, the list adapter's observer and the session's product
 * listeners, and onDestroy removes each registration. onCreateView inflates the header and calls
 * loadBanners. If the library is not loaded yet, the adapter observer calls loadBanners again on
 * each data change until bannersShown is set. One Handler drives bannerRotator, which stops while
 * a banner is touched. Search events and the parent menu hide or show the header content.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.AppSession;
import com.alvavex.svenbenny.whitelabelapplication.ProductChangeListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ArchiveEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.navigation.StoreLibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerTouchListener;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import de.greenrobot.event.EventBus;
import woodland.exploremore.R;

@SuppressLint("ValidFragment")
public class IssuesFragment extends BaseIssueListFragment implements BannerTouchListener {

	public IssuesFragment() {
		super();
	}
	
	/**
	 * Sets the name that getTitle returns. The lint suppression on the class covers this
	 * constructor that takes arguments.
	 */
	public IssuesFragment(final String libraryName) {
		this();
		this.libraryName = libraryName;
	}

	
	
	private static final String TAG = IssuesFragment.class.getSimpleName();

	

	@Override
	public void onBannerTouchEnded() {
		// Waits five intervals before turning pages again. For example, with a 3000 ms interval
		// the next page turn comes 15000 ms after the touch ends.
		handler.postDelayed(bannerRotator, bannerIntervalMs * 5);
	}
	
	
	
	@Override
	public void onBannerTouchStarted() {
		// Cancels any pending page turn so the pager does not move under the user's finger.
		handler.removeCallbacks(bannerRotator);
	}

	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each registration made here is undone in onDestroy(), so the two methods must stay paired.
		EventBus.getDefault().register(this);
		// Reads the interval from resources and clamps it to at least 500 ms, so 200 becomes 500.
		// A positive display time from the library later replaces this value in loadBanners.
		bannerIntervalMs = getResources().getInteger(R.integer.banner_change_interval);
		if(bannerIntervalMs < 500) {
			bannerIntervalMs = 500;
		}
		// The observer hides the pending-connection frame once list data arrives and retries
		// loadBanners if banners are not shown yet.
		adapter.registerDataSetObserver(adapterObserver);
		final AppSession session = AppSession.getInstance();
		// The contains check keeps the listener from being registered twice when onCreate runs
		// again on the same session.
		if(!session.listeners.contains(productListener)) {
			session.listeners.add(productListener);
		}
	}
	
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		headerView = inflater.inflate(R.layout.issues_list_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		issueList.addHeaderView(headerView);
		issueList.setAdapter(adapter);
		connectionPendingFrame = headerView.findViewById(R.id.issue_connection_pending_frame);
		bannerFrame = headerView.findViewById(R.id.bannerFrame);
		// A null library means the library is not loaded yet. In that case the pending frame stays
		// visible and loadBanners returns before showing banners.
		library = ServicePlusManager.INSTANCE.library;
		if(library != null && connectionPendingFrame != null) {
			connectionPendingFrame.setVisibility(View.GONE);
		}
	    featuredProduct = AppSession.getInstance().featuredProduct;
    	featuredView = (FeaturedContentView) view.findViewById(R.id.featured_content_view);
    	if (featuredView != null && featuredProduct != null) {
    		featuredView.bind(featuredProduct);
    		// The featured view is visible only when the library has featured content and either
    		// the type is not "subscription" or no subscription is active. For example, type
    		// "subscription" with one active subscription hides the view. If featuredProduct is
    		// null, the view's visibility is left as it is.
    		if (library != null && library.hasFeaturedContent()) {
    			if (!library.getFeaturedContentType().equals("subscription") || library.getActiveSubscriptionProducts().isEmpty()) {
    				featuredView.setVisibility(View.VISIBLE);
    			}
    			else {
					featuredView.setVisibility(View.GONE);
				}
			}
			else {
				featuredView.setVisibility(View.GONE);
			}
		}
    	
    	// Archive Button
    	archiveButtonsLayout = headerView.findViewById(R.id.archiveButtonsLayout);
    	archiveButton = headerView.findViewById(R.id.featured_content_archive_button);
    	archiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	ArchiveEvent event = new ArchiveEvent();
		    	event.mOpenArchive = true;
				EventBus.getDefault().post(event);
			}
		});
    	// The archive button shows only when the issues directory has at least one subdirectory
    	// whose name parses as an int. A folder "12" counts; "temp", or a plain file named "12",
    	// does not. listFiles returns null when the directory cannot be read, hence the null check
    	// below.
    	File issuesDirectory = new File(ServicePlusManager.INSTANCE.issuesDirectory);
        File[] subdirectories = issuesDirectory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				try {
					// The parse only validates the name. A name beyond int range, such as
					// "99999999999", also fails with NumberFormatException.
					Integer.valueOf(file.getName());
					return file.isDirectory();
				}
				catch (final NumberFormatException nfe) {
		    		return false;
				}
				catch (final Exception notpossible) {  	
					return false;
				}
			}
		});
        if (subdirectories != null && subdirectories.length > 0) {
        	archiveButton.setVisibility(View.VISIBLE);
        }
		loadBanners();
		
		// Assumes any parent fragment is a StoreLibraryFragment, since the cast throws otherwise.
		// If the menu is open, the header content starts hidden.
		final StoreLibraryFragment parent = (StoreLibraryFragment) getParentFragment();
		if (parent != null && parent.isMenuOpen()) {
			setContentVisibility(View.GONE);
		}
		
		expireDateView = (TextView) headerView.findViewById(R.id.featured_content_expire_date);
		
		return view;
	}

	

	@Override
	public int getItemType() {
		return 4;
	}
	

	
	@Override
	public void onDestroy() {
		// Unregisters in roughly the reverse order of onCreate. Removing the callbacks stops
		// bannerRotator from touching the pager after the fragment is gone.
		final AppSession session = AppSession.getInstance();
		session.listeners.remove(productListener);
		adapter.unregisterDataSetObserver(adapterObserver);
		handler.removeCallbacks(bannerRotator);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	
	@Override
	public String getTitle() {
		return libraryName;
	}
	
	
	
	/**
	 * Moves the pager one page forward and wraps at the end: with three banners it goes 0, 1, 2,
	 * 0. It reposts itself each time, so one post keeps the loop running until the callbacks are
	 * removed.
	 */
	final Runnable bannerRotator = new Runnable() {
    	@Override
    	public void run() {	
    		int currentIndex  = bannerPager.getCurrentItem();
    		// getCount() returns the banner count.
    		if(currentIndex >= bannerPager.getAdapter().getCount() - 1) {
    			currentIndex = 0;
    		}
    		else {
    			++currentIndex;
    		}
    		bannerPager.setCurrentItem(currentIndex);
    		handler.postDelayed(bannerRotator, bannerIntervalMs);
	    }
	};

    
    /**
     * Returns early when the header, the pager or the library is missing. bannersShown is set only
     * once the library exists, which lets the adapter observer retry. The header becomes visible
     * when there are banners or featured content.
     */
    final void loadBanners() {
    	if(headerView == null) {
    		return;
    	}
    	bannerPager = (BannerViewPager) headerView.findViewById(R.id.bannerView);
    	bannerIndicator = (CirclePageIndicator) headerView.findViewById(R.id.bannerPagerIndicator);
    	if(bannerPager == null) {
    		return;
    	}
    	bannerPager.setListener(this);
    	if(library == null) {
    		return;
    	}
    	bannersShown = true;
    	final int displayTime = library.getBannerDisplayTime();
    	// A positive banner display time from the library replaces the interval taken from
    	// resources.
    	if(displayTime > 0) {
    		bannerIntervalMs = displayTime;
    	}
    	final List<Banner> banners = library.getBanners();
    	if( (banners != null && !banners.isEmpty()) || library.hasFeaturedContent()) {
    		headerView.setVisibility(View.VISIBLE);
    	}
    	if(banners != null && !banners.isEmpty()) {
    		final BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(this, getChildFragmentManager(), banners);
    		bannerPager.setAdapter(pagerAdapter);
    		// Removing callbacks before posting keeps a single rotation chain if this method runs
    		// more than once.
    		handler.removeCallbacks(bannerRotator);
    		handler.postDelayed(bannerRotator, bannerIntervalMs);
    		bannerPager.setVisibility(View.VISIBLE);
    		// The page indicator appears only for two or more banners, and it is attached to the
    		// pager only when visible.
    		if(banners.size() > 1) {
    			bannerIndicator.setVisibility(View.VISIBLE);
    		}
        	if(bannerIndicator != null && bannerIndicator.getVisibility() == View.VISIBLE) {
        		bannerIndicator.setViewPager(bannerPager);
       	 	}
    	}
    	else {
    		bannerPager.setVisibility(View.GONE);
    		bannerIndicator.setVisibility(View.GONE);
    	}
    }
	
	
	
	/**
	 * Applies the same visibility to the banner frame, the featured view and the archive layout.
	 * Any of them that was not found in the layout is skipped.
	 */
	private void setContentVisibility(final int visibility) {
		if (bannerFrame != null) {
			bannerFrame.setVisibility(visibility);
		}
		if (featuredView != null) {
			featuredView.setVisibility(visibility);
		}  
		if (archiveButtonsLayout != null) {
			archiveButtonsLayout.setVisibility(visibility);
		}
	}
    

	
	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name, so changing
	 * views here is allowed.
	 */
	public void onEventMainThread(final DecompressEvent decompressEvent) {
		if (decompressEvent.isDone && decompressEvent.result && (archiveButton != null) && (archiveButton.getVisibility() != View.VISIBLE)) {
			// Show the archive button once a decompression has succeeded
			archiveButton.setVisibility(View.VISIBLE);
		}
	} 
	
	
	
	@Override
	public void onEventMainThread(final SearchEvent searchEvent) {
		super.onEventMainThread(searchEvent);
		// An open search hides the header content, and a closed search shows it.
		setContentVisibility(searchEvent.searchIsOpen ? View.GONE : View.VISIBLE);
	}
	
	
	
	/**
	 * Runs onProductsChanged on the UI thread of the current activity and does nothing once the
	 * fragment is detached. It loads the library on first need. If the featured product is among
	 * the active subscriptions, the view is hidden only for subscriptionType 1; any other type
	 * leaves it as it is. Otherwise the view is shown and rebound.
	 */
	private final ProductChangeListener productListener = new ProductChangeListener() {
		@Override
		public void onProductsChanged() {
			final Activity activity = getActivity();
			if(activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(library == null) {
						library = ServicePlusManager.INSTANCE.library;
						if(library == null) {
							return;
						}
					}
				    featuredProduct = AppSession.getInstance().featuredProduct;
			    	if (featuredProduct != null && featuredView != null) {
			    		if (library.getActiveSubscriptionProducts().contains(featuredProduct.id)) {
			    			if (featuredProduct.subscriptionType == 1)
			    				featuredView.setVisibility(View.GONE);
			    		} else {
			    			featuredView.setVisibility(View.VISIBLE);
			    			featuredView.bind(featuredProduct);
			    		}
			    	}
				}
			});
		}
	};


	
	/**
	 * Calls loadBanners on each data change only while bannersShown is false. Once it is set,
	 * later changes only hide the pending frame.
	 */
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			if(connectionPendingFrame != null) {
				connectionPendingFrame.setVisibility(View.GONE);
			}
			if(!bannersShown) {
				loadBanners();
			}
		}
	};
	
	
	
	
    View connectionPendingFrame;

    
    
    private View headerView;
	
    BannerViewPager bannerPager;

    private CirclePageIndicator bannerIndicator;
    
    /**
     * Milliseconds between banner page turns, taken from resources or from the library.
     */
    int bannerIntervalMs;
    
    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so bannerRotator runs
     * on that thread.
     */
    final Handler handler = new Handler();
    
    private View bannerFrame;
    
    private View archiveButton;
    
    private View archiveButtonsLayout;
    
    /**
     * Posts a PurchaseProductEvent only when a featured product is set.
     */
    private final View.OnClickListener featuredClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (featuredProduct != null) {
				EventBus.getDefault().post(new PurchaseProductEvent(featuredProduct));
			}
		}
	};
    
    private TextView expireDateView;
    
    FeaturedContentView featuredView;
    
    ProductInfo featuredProduct;

    Library library = null;
    
    /**
     * Set in loadBanners once the library is available. While false, it makes the adapter observer
     * retry loadBanners.
     */
    boolean bannersShown = false;

}
