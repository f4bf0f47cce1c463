/*
 * Shows a terms or privacy page in a WebView and, unless opened in view-only mode, asks the user
 * to accept or decline. The isService extra picks the mode: "1" or "2" shows only a back button,
 * and anything else, absent included, shows Accept and Decline. Accepting sends a request keyed by
 * the cached username and opens MainActivity on a reply containing "200". Declining opens a dialog
 * whose cancel button clears the remember flag and closes every activity through AppManager. The
 * Back key is swallowed, so the buttons are the only way out.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;

import org.apache.http.Header;

public class SeviceTermsActivity extends Activity implements View.OnClickListener{
	/**
	 * Loaded only when isService is "2".
	 */
	private static String SeviceTerms_URL = "http://www.vendor.example/Privacy";
	/**
	 * Loaded when isService is "1", and also as the default for any other value or a missing
	 * extra.
	 */
	private static String Sevice_URL = "http://www.vendor.example/Privacy_Terms_and_Conditions";
    private TextView Decline_tv;
    private TextView Accept_tv;
    private ImageView menuAndback;
	private WebView webView;
	private WebSettings mWebSettings;
	private String isService;
	private View view;
	/**
	 * Set by an SSL error and cleared by the next onPageFinished, so it only affects the load it
	 * occurred in.
	 */
	private boolean isError;
	/**
	 * Set in onPageFinished when no SSL error preceded it, and cleared again by an SSL error.
	 */
	private boolean isSuccess;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// May be null when the extra is absent; every check below tests for null before calling
		// equals.
		isService = this.getIntent().getStringExtra("isService");
		setContentView(R.layout.selnevik_sevice_terms);
		initView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		Decline_tv = (TextView)this.findViewById(R.id.Decline_tv);
		Decline_tv.setOnClickListener(this);
		Accept_tv = (TextView)this.findViewById(R.id.accept_tv);
		Accept_tv.setOnClickListener(this);
		menuAndback = (ImageView)this.findViewById(R.id.menuAndback);
		menuAndback.setOnClickListener(this);
        if(isService!=null&&(isService.equals("1")||isService.equals("2"))){
        	Decline_tv.setVisibility(View.GONE);
        	Accept_tv.setVisibility(View.GONE);
        	menuAndback.setVisibility(View.VISIBLE);
        }else{
        	Decline_tv.setVisibility(View.VISIBLE);
        	Accept_tv.setVisibility(View.VISIBLE);
        	menuAndback.setVisibility(View.GONE);
        }
		webView = (WebView)findViewById(R.id.wv_oauth);
		webView.setWebViewClient(new WebViewClient(){
            @Override  
            public void onReceivedSslError(WebView view, SslErrorHandler handler,  
                    SslError error) {
            	isError = true;
            	isSuccess = false;
            	// Cancelling aborts the load instead of continuing past the certificate error; the
            	// flag set above keeps the next finish from counting as success.
            	handler.cancel();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isError) {
                	isSuccess = true;
				}
                // Reset after each finish so an error on one load does not mark the next load as
                // failed.
                isError = false;
            }
        });
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the final 100 progress callback recolors Accept, as a cue that the page has
				// loaded; it does not enable or disable the button.
				if (100  == progress) {
					Accept_tv.setTextColor(SeviceTermsActivity.this.getResources().getColor(R.color.text_mode_selected));
				}
			}
		});
		mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setBlockNetworkImage(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setAllowFileAccess(true);
        // Mode "2" loads SeviceTerms_URL; mode "1" and every other value, null included, load
        // Sevice_URL.
        if(isService!=null&&isService.equals("1")){
        	webView.loadUrl(Sevice_URL);
        }else if(isService!=null&&isService.equals("2")){
        	webView.loadUrl(SeviceTerms_URL);
        }else {
        	webView.loadUrl(Sevice_URL);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			 // Returning true consumes every Back press, so the screen can only be left through
			 // Accept, Decline's cancel, or the back button shown in view-only modes.
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Decline_tv:
			DeclineShow();
			break;
         case R.id.accept_tv:
        	 setPrivacy();
			 break;
         case R.id.menuAndback:
        	 SeviceTermsActivity.this.finish();
			 break;
		default:
			break;
		}
	}
	
	 public void setPrivacy() {
		// The request URL is built from the cached username, and the reply is checked as plain
		// text rather than parsed.
		String mUrl = SystemUtility.setPrivacy(MainApplication.mApp.getCache().getUsername());
 		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
 		client.get(mUrl,new AsyncHttpResponseHandler() {
 	      	@Override
 	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
 	      		String value =  new String(responseBody);
 	      		// This is a substring test, so any body containing "200" anywhere counts as
 	      		// accepted, for example a JSON status of 200. Any other reply does nothing and the
 	      		// user stays on this screen.
 	      		if(!TextUtils.isEmpty(value)&&value.contains("200")){
 	      			Intent intent = new Intent(SeviceTermsActivity.this, MainActivity.class);
 	      			intent.putExtra("from", "login");
 	      			// CLEAR_TOP removes the activities above an existing MainActivity in the task,
 	      			// and finish then removes this screen too.
 	      			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 	      			startActivity(intent);
 	      			finish();
 	      		}
 	        }
 	     	@Override
 	        public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
 	     		if (responseBody!=null) {
 	     			String result = new String(responseBody);
 	     			
				}
 	        }
 	      });
	}
	
	 private void DeclineShow() {
	        // Builds a full-screen, dimmed dialog from a shared dialog layout: the prv_background
	        // section is hidden, the dialog_back section is shown, and then the title, message and
	        // button labels are set.
	        final Dialog dialog = new Dialog(this, R.style.dialog);
	        dialog.show();
	        Window window = dialog.getWindow();
	        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        window.setContentView(R.layout.pt180_formatsd_dialog);
	        LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
	        prv_background.setVisibility(View.GONE);
	        LinearLayout dialog_back = (LinearLayout) dialog.findViewById(R.id.dialog_back);
	        dialog_back.setVisibility(View.VISIBLE);
	        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
	        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
	        TextView pic_title = (TextView) dialog.findViewById(com.module.base.R.id.dialog_title);
	        TextView tv = (TextView)dialog.findViewById(R.id.dialog_content);
	        pic_title.setText(R.string.selnevik_reminder);
	        tv.setText(com.module.base.R.string.selnevik_reminder_before_use);
	        tv.setTextSize(16f);
	        cancel.setText(this.getResources().getString(com.module.base.R.string.selnevik_cancle));
	        ok.setText(com.module.base.R.string.selnevik_noted);
	        ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Noted only closes the dialog and leaves the page open for acceptance.
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The cache's remember flag is cleared before AppManager finishes every
					// tracked activity, which includes this one because onCreate registered it.
					MainApplication.getInstance().getCache().setRemember(false);
					AppManager.getAppManager().finishAllActivity();
				}
			});
	    }
	@Override
	public void onStop() {
		super.onStop();
	}
}
