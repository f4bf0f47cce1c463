/*
 * Displays the page whose address arrives in the "URL" argument inside a WebView, with a shared
 * progress dialog covering the load. onCreateView reads the argument and lets initActionTitle
 * restyle the activity title bar, configure the WebView and start loading. It then shows the
 * dialog with its timeout. The WebViewClient closes the dialog once content is visible, and the
 * back arrow or onBack close it as they pop the back stack. With no URL, the page stays blank and
 * no dialog appears.
 */
package com.selnevik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;

public class WebViewFragment extends SelnevikBaseFragment {

	private View view=null;
    private String URL;
	private ImageView actionbarLeftTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_web, null);

		// getArguments() must hold a bundle; a missing "URL" key yields null, which skips both the
		// WebView setup and the dialog.
		URL =getArguments().getString("URL");
		initActionTitle();
		// Shown before the page starts loading, only when a URL was passed; closed by
		// onPageCommitVisible (onPageFinished before API 23) or onBack. The
		// argument is 35*1000 = 35000.
		if(URL!=null){
			SelnevikDialog.showUploading.show(35*1000);
		}
		return view;
	}
	@Override
	public boolean onBack() {
		// The dialog is closed before the pop so it does not outlive this page.
		SelnevikDialog.showUploading.close();
		getFragmentManager().popBackStack();
		return super.onBack();
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	/**
	 * Depends on URL being read first, which onCreateView does before calling this.
	 */
	private void initActionTitle() {
		RelativeLayout login_selnevik = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
		login_selnevik.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
		ImageView mBack = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
		mBack.setImageResource(R.drawable.superapp_sidebar_white_back);
		TextView title_name = (TextView) getActivity().findViewById(R.id.titleName_tv);
		title_name.setText("");
		mBack.setOnClickListener(this);
		if(URL!=null){
			WebView webView= (WebView)view. findViewById(R.id.webview_frag);
			WebSettings settings = webView.getSettings();
			settings.setSupportZoom(true);//支持缩放
			// A wide viewport with overview mode lays the page out at its own width, then zooms it
			// out to fit the screen; the zoom settings let the user zoom back in.
			settings.setUseWideViewPort(true);
			settings.setUseWideViewPort(true);   
			settings.setLoadWithOverviewMode(true);   
			settings.setAllowFileAccess(true);  
			settings.setJavaScriptEnabled(true);  //设置支持javascript脚本  
			settings.setLoadsImagesAutomatically(true);//显示图片    
			settings.setBlockNetworkImage(false);  
			settings.setBuiltInZoomControls(true);//显示放大缩小  
			webView.loadUrl(URL);
			// onPageCommitVisible exists from API 23; on earlier platforms this callback is not
			// invoked, so onPageFinished closes the dialog there.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageCommitVisible(WebView view, String url) {
					super.onPageCommitVisible(view, url);
					SelnevikDialog.showUploading.close();
					SelnevikDialog.showUploading.closeTimeoutBuild();
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						SelnevikDialog.showUploading.close();
						SelnevikDialog.showUploading.closeTimeoutBuild();
					}
				}
			});

		} 
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			case R.id.titleBack_iv:
				SelnevikDialog.showUploading.close();
				getFragmentManager().popBackStack();
				break;
        default:
            break;
        }
	}

}
