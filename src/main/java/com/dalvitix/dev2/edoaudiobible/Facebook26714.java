/*
 * Hosts a WebView screen inside a Sherlock action-bar activity and picks its first page from an
 * intent extra, then from saved state, then from a string resource. onCreate sets up the action
 * bar, the WebView clients, the download listener and the settings. The later lifecycle callbacks
 * pass pause, resume, start, stop, back and destroy events on to ActivityTracker, Analytics and
 * the WebView. The refresh menu item is stored by onCreateOptionsMenu and then used by
 * showProgress and hideProgress to swap a spinner in and out. Both helpers do nothing until the
 * menu exists. DialogFactory builds and prepares dialog id 0.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook26714 extends SherlockActivity {

	private int unusedIndex = -1;
	/**
	 * Starts at -1, which means no mode has been chosen yet. onCreate fills it from
	 * ActionBarHelper and onStart applies it to the action bar again.
	 */
	int navigationMode = -1;
	/**
	 * Stays null until onCreateOptionsMenu runs, which is why both progress helpers check it
	 * first.
	 */
	private MenuItem refreshItem;
    boolean pendingFlag = false;
    /**
     * Read in onCreateOptionsMenu so the spinner appears if the menu is built while a load is
     * under way.
     */
    boolean loading = false;
    WebView webView;
    /**
     * Checked only once in onCreate, so changing it afterwards does not affect the WebView that
     * already exists.
     */
    boolean geolocationEnabled = false;
    /**
     * Controls all four zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Static, so every instance of this activity shares one helper. Here it decides whether the
     * home icon acts as up.
     */
    private static ActionBarHelper2 pageNavigator = new ActionBarHelper2();
    
    
    // Invoke a no-argument method on the WebView by name, using reflection
    private void invokeWebView(String methodName) {
        // Any of the three reflection failures is swallowed, so a missing method does nothing. An
        // exception thrown by the method itself arrives wrapped as InvocationTargetException and
        // is dropped too.
        if (webView != null) {
        	try {
        		// getMethod with no parameter types matches only a public method that takes no
        		// arguments.
        		Method method = WebView.class.getMethod(methodName);
        		method.invoke(webView);
        	}
			catch (NoSuchMethodException e) {
	        	// ignore
			}
			catch (IllegalAccessException e) {
	        	// ignore
			}
			catch (InvocationTargetException e) {
	        	// ignore
			}
        }
    }
    
	protected final void showProgress() {
		if (refreshItem != null) {
            // Puts an indeterminate progress layout in place of the refresh icon. hideProgress
            // brings the icon back by clearing the action view.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
	
	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook26714);
        Analytics.initialize(this);
        
        if (navigationMode == -1) {
    		// Navigation mode not set yet
    		navigationMode = ActionBarHelper.getNavigationMode(this);
    	}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, pageNavigator.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setUpNavigation(this, actionBar, navigationMode);
		}
        
		// CookieSyncManager must exist before onResume and onPause call getInstance, so it is
		// created here.
		CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebPageChromeClient(this, (byte) 0));
		if(geolocationEnabled)
		    webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebPageViewClient(this, (byte) 0));
        
		// File Downloads
		webView.setDownloadListener(new WebPageDownloadListener(this));
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's data directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // setPluginState only exists from API 8 onward, hence the SDK_INT > 7 check.
        if (Build.VERSION.SDK_INT > 7) 
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        // Zoom control
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.NAVIGATION_PAGE");
        }
        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Facebook26714" + url;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
	        // Restore the state of the WebView
	        webView.restoreState(savedInstanceState);
        } else {
        	// Load the configured start page
        	webView.loadUrl(getString(R.string.Facebook26714_webview_content));
        }
        
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityTracker.setUpLayout(this, layout, AdSlot.NONE);
		
		ActivityInitializer.initialize(this);
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only id 0 is built here. Any other id goes to the superclass.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// The item is kept for the progress helpers. If a load is already running, the spinner is
		// applied now, because showProgress could not act before the item existed.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			showProgress();
		}
		return(super.onCreateOptionsMenu(menu));
    }
    
    @Override
    protected void onDestroy() {
    	ActivityTracker.onActivityDestroyed(this);
    	super.onDestroy();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back first steps through the WebView history. The key reaches the activity, and so
    	// onBackPressed, only when there is no page to go back to.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	}
	    return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts true, so refresh is reported as handled even when webView is null.
    	boolean ret = true;
    	switch (item.getItemId()) {
    	case R.id.refresh:
    		if(webView != null)
    			webView.reload();
    		break;
    	default:
    		// Other items go to the shared ActionBarHelper first and reach the superclass only if
    		// it declines them.
    		if (!ActionBarHelper.handleMenuItem(this, item)) {
    			ret = super.onOptionsItemSelected(item);
    		}
    	}
    	return ret;
    }

	@Override
	protected void onPause() {
    	ActivityTracker.onActivityPaused(this);
		super.onPause();
        // WebView.onPause is reached through reflection and cookie syncing stops while the
        // activity is hidden. onResume undoes both steps.
        invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
    	case 0:
			// Dialog id 0 is refreshed by DialogFactory each time it is shown, after the
			// superclass has prepared it.
			DialogFactory.prepareDialog(dialog);
    		break;
    	}
	}

	@Override
    protected void onResume() {
		super.onResume();
        invokeWebView("onResume");
        CookieSyncManager.getInstance().startSync();
    	ActivityTracker.onActivityResumed(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle that onCreate passes to restoreState when no
        // page extra is given.
        webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
    	ActivityTracker.onActivityStarted(this);
		// Applies the mode chosen in onCreate again on every start.
		ActionBarHelper.applyNavigationMode(getSupportActionBar(), navigationMode);
    	// Each visible period is an Analytics session named "Website", which onStop closes.
    	Analytics.startSession(this, "Website");
	}

	@Override
	protected void onStop() {
		super.onStop();
    	ActivityTracker.onActivityStopped(this);
    	Analytics.endSession(this);
	}
}
