/*
 * Shows a remote page in a WebView, chosen by unlock status and by how the activity was launched.
 * show() stores the application context in a static field and starts the activity. onCreate builds
 * the query string from that context, picks the URL and then builds a vertical layout holding the
 * WebView. The inner client keeps navigation inside the WebView, hands URLs containing "market" to
 * an external ACTION_VIEW activity, and swaps in the inline error page when there is no network or
 * a load fails. The back key steps through WebView history before default handling, and the single
 * menu item closes the activity.
 */
package com.android.revnetpkg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 
 * RevnetActivity shows the advertisement, tour or unlock-completed page in a WebView.
 * 
 * To show RevNet screen use RevnetActivity.show(context)
 *
 */

public class RevnetActivity extends Activity {

	 /**
	  * Base addresses; setupUrl appends the same query string to exactly one of these three.
	  */
	 private  static final String REVNET_HOST_ADS = "https://api.mywaves.com/ads";
	 private  static final String REVNET_HOST_TOUR = "https://api.mywaves.com/tour/0";

	private  static final String REVNET_UNLOCK_COMPLETED = "https://api.mywaves.com/api/v1_0/unlock_completed" ;
	
	
	final int id_web_view =0;
	/**
	 * Item id used both when adding the menu entry and in the switch of onOptionsItemSelected, so
	 * the two must stay equal.
	 */
	final int menu_back=1;
	WebView mWebView ;
	
	public static final String ACTION = "com.android.revnetpkg.ADVT_SCREEN" ;

	private String url = null ;
	private static String queryString = null ;
	/**
	 * Set by show() and read in setupUrl, so the activity relies on being launched through show()
	 * before onCreate runs.
	 */
	private static Context mContext = null ;
	
    /**
     * Inline page loaded in place of remote content, both when no network is available and when a
     * page load reports an error.
     */
    private String errHtml= "<html><body style='background-color: #fff; color: #666; text-align: center;font-family: arial, sans-serif;'> <div class='dialog' style='width: 18em; border: 2px solid #FF0000; padding: 5px;'><h1>Network Error!!</h1><p>Get it for Free requires network access. Please try again later.</p>  </div></body></html>";
	/**
	 * Will show the RevNet Ad or Status screen
	 * 
	 * @param context
	 */
	
	
	public static void show(Context context) {
		// The application context is kept rather than the caller's, so the static field does not
		// hold on to the calling activity.
		mContext = context.getApplicationContext() ;
		context.startActivity(new Intent(context, RevnetActivity.class));
	}

	// the action argument is not used; the ad screen action is always set
	public static void show(Context context, String action) {
		mContext = context.getApplicationContext() ;
		context.startActivity(new Intent(context, RevnetActivity.class).setAction(ACTION));
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupUrl must run first because setupViews loads the url field it fills in.
		setupUrl() ;
		setupViews() ;
	}
	
	private void setupUrl(){
		
		queryString = RevNetClient.buildQueryString(mContext) ;
		// The unlock-completed page takes precedence; otherwise the ads page is shown when the
		// intent carries ACTION (as set by show(context, action)), and the tour page for any other
		// launch.
		if (UnlockStatus.checkUnlockStatus(this, true)) {
            url = REVNET_UNLOCK_COMPLETED + queryString ;
		} else {
            if (ACTION.equals(getIntent().getAction())){
                  url = REVNET_HOST_ADS + queryString ;
            } else {
            	url = REVNET_HOST_TOUR + queryString ;
            }
        }
	}

	private void setupViews(){
		  LinearLayout l = new LinearLayout(this);
		  l.setOrientation(LinearLayout.VERTICAL);
		
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true) ;
        // Network availability is checked once here; the result decides between loading the URL
        // and showing the error HTML.
        if (UnlockStatus.chkNetworkAvailability(this)){
        	mWebView.loadUrl(url);
        } else {
        	mWebView.loadDataWithBaseURL(null, errHtml, "text/html", "utf-8", null) ;
        	
        }

        // Later navigations from the page are routed through webViewClient below.
        mWebView.setWebViewClient(new webViewClient());
        l.addView(mWebView);
		setContentView(l);

	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean handled = false ;
    	// Back pops WebView history first; only when there is no history does the key fall through
    	// to the activity's default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()){
    		mWebView.goBack() ;
    		handled = true ;
    	} else {
    		handled =super.onKeyDown(keyCode, event);
    	}
    	return handled ;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	        menu.add(0, menu_back, 0, "Go Back");
            return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

    	boolean consumed = false ;
    	switch (item.getItemId()){
    	case menu_back:
    		this.finish() ;
    		consumed = true ;
    	break ;
    	
    	}
    	return consumed ;
    	
    }    
   	
    /** 
     * Decides whether to load a URL inside the mWebView or hand it to an external activity
     *
     */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {

			// Network is re-checked on every navigation, so a link tapped while offline shows the
			// error page instead.
			if (UnlockStatus.chkNetworkAvailability(RevnetActivity.this)) {
				// urls containing "market" are opened with an ACTION_VIEW intent,
				// other urls are handled by the webview.
				if (url.contains("market")) {

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW)
							.setData(uri);

					try {
						// If no activity can handle the URI, the exception is dropped and the
						// WebView stays on its current page.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {}

				} else {
					mWebView.loadUrl(url);
				}
			} else {
				mWebView.loadDataWithBaseURL(null, errHtml, "text/html", "utf-8", null);
			}

			// Returning true tells the WebView not to load the URL itself, because every branch
			// above has already handled it.
			return true;

		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The failed page is replaced by the error HTML in the same view.
			view.loadDataWithBaseURL(null, errHtml, "text/html", "utf-8", null) ;
		}
	
	}
    
}
