/*
 * Shows a store web page in a WebView while SelnevikDialog's shared loading indicator is on
 * screen. The indicator closes when the page finishes loading, or when the user leaves through the
 * back key or the title-bar back icon, both of which pop the back stack. The title bar is
 * recoloured dark with white back arrow and an empty title.
 */
package com.selnevik.fragment;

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

public class AlexaURLFragment extends SelnevikBaseFragment {
    private View view;
    private ImageView actionbarLeftTitle;

    /**
     * Loaded once in initActionTitle; it is never changed, so the null check there always passes.
     */
    private String URL = "https://play.google.com/store/apps/details?id=com.amazon.dee.app";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater
                .inflate(R.layout.selnevik_frag_web, null);

        // Starts the page load before the indicator is shown; the load is asynchronous, so
        // onPageFinished arrives later and closes the indicator.
        initActionTitle();
        SelnevikDialog.showUploading.show(10000);
        return this.view;
    }

    @Override
    public boolean onBack() {
        // Closes the indicator even if the page never finished loading, so it does not outlive
        // this screen.
        SelnevikDialog.showUploading.close();
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initActionTitle() {
        RelativeLayout selnevikActionTitle = (RelativeLayout) getActivity().findViewById(
                R.id.smaons_action_title);

        // Sets the activity's shared title bar, so these colours remain until another screen
        // resets them.
        selnevikActionTitle.setBackgroundColor(getResources().getColor(R.color.color_1C2229));

        ImageView titlebackImageView = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titlebackImageView
                .setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView actionbarTitle = (TextView) getActivity().findViewById(R.id.titleName_tv);
        actionbarTitle.setTextColor(getResources().getColor(R.color.color_ffffff));
        actionbarTitle
                .setText("");
        titlebackImageView.setOnClickListener(this);
        if (URL != null) {

            WebView web = (WebView) view.findViewById(R.id.webview_frag);
            WebSettings set = web.getSettings();
            set.setSupportZoom(true);
            set.setUseWideViewPort(true);
            set.setUseWideViewPort(true);
            set.setLoadWithOverviewMode(true);
            set.setAllowFileAccess(true);//是否可访问Assets文件
            set.setJavaScriptEnabled(true);//是否支持Javascript
            set.setLoadsImagesAutomatically(true);
            set.setBlockNetworkImage(false);
            set.setBuiltInZoomControls(true);   //支持双击缩放和捏合缩放
            web.loadUrl(URL);
            // The client's only job is closing the shared loading indicator when a page finishes
            // loading.
            web.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    SelnevikDialog.showUploading.close();
                }
            });
        }


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titleBack_iv:
                // Same exit path as onBack: close the indicator, then pop this fragment.
                SelnevikDialog.showUploading.close();
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }
}
