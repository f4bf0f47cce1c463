/*
 * Lists four product manuals and opens the one tapped as a PDF in an external viewer. A manual
 * already saved under the fixed directory in pdfName opens directly. Otherwise it is downloaded
 * with OkHttpUtils, tagged with this fragment, while a full-screen dialog shows the percentage.
 * The shared file field holds the manual of the latest tap, and display, the cancel button and the
 * download error handler all act on it. Destroying the fragment cancels the tagged requests and
 * closes the dialog.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.selnevik.selnevik.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HelpFragment extends SelnevikBaseFragment {
    private View view;
    private static String pdfUrl = "http://www.manuals.example/uploads/en/UFO-UM-EN-V1.0.pdf";
    private static String pdfUrlk1 = "http://www.manuals.example/uploads/en/K1-UM-EN-V1.0.pdf";
    private static String pdfUrlDB20 = "http://www.manuals.example/uploads/en/DB-20-UM-EN-V1.0.pdf";
    private static String pdfUrlDB30 = "http://www.manuals.example/uploads/en/DB-30-UM-EN-V1.0.pdf";
    /**
     * Progress dialog, created anew by showBuild for each download.
     */
    private Dialog build;
    private ProgressBar buildProgessBer;
    private TextView buildCenter;
    private ProgressBar buildProgessBer_conn;//卡在中间的圈圈
    private Button buildButton;//取消按钮
    private String pdfName;
    private ImageView actionbarLeftTitle;
    private DownloadFileCallBack drawablePDF;
    /**
     * Target of the most recent tap; set before any download starts so that display and the delete
     * calls refer to the same path.
     */
    private File file;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_help, null);
        initActionTitle();
        // Used as the directory holding every downloaded manual.
        pdfName = "/mnt/sdcard/selnevik home";
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Restyles the host's title bar for this screen and makes this fragment the click handler for
     * the back arrow and the four manual rows.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        showActionTitle();
        RelativeLayout actionbar_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        actionbar_title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));

        ImageView smaons_action_back = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        smaons_action_back.setImageResource(R.drawable.superapp_sidebar_white_back);

        TextView textView = (TextView) getActivity().findViewById(R.id.titleName_tv);
        textView.setTextColor(getResources().getColor(R.color.color_ffffff));
        textView.setText(com.module.base.R.string.selnevik_main_help);
        smaons_action_back.setOnClickListener(this);
        RelativeLayout ksRelTop = (RelativeLayout) view
                .findViewById(R.id.help_rl);

        RelativeLayout rl_k1 = (RelativeLayout) view
                .findViewById(R.id.k1_help_rl);
        RelativeLayout rl_db20 = (RelativeLayout) view
                .findViewById(R.id.db20_help_rl);
        RelativeLayout rl_db30 = (RelativeLayout) view
                .findViewById(R.id.db30_help_rl);

        ksRelTop.setOnClickListener(this);
        rl_k1.setOnClickListener(this);
        rl_db20.setOnClickListener(this);
        rl_db30.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each manual row follows the same steps: point file at its local copy, open it if
        // present, or download it to the same directory and name.
        switch (view.getId()) {

            case R.id.db20_help_rl:
                file = new File(pdfName, "Smart Video Doorbell Instruction Manual.pdf");
                if (file.exists()) {
                    display();
                } else {
                    // Creating the callback also opens the progress dialog, because its
                    // constructor calls showBuild.
                    OkHttpUtils.get(pdfUrlDB20).tag(this).execute(new DownloadFileCallBack(pdfName, "Smart Video Doorbell Instruction Manual.pdf"));

                }
                break;
            case R.id.db30_help_rl:
                file = new File(pdfName, "DB-30 Smart WiFi Doorbell Instruction Manual.pdf");
                if (file.exists()) {
                    display();
                } else {
                    OkHttpUtils.get(pdfUrlDB30).tag(this).execute(new DownloadFileCallBack(pdfName, "DB-30 Smart WiFi Doorbell Instruction Manual.pdf"));

                }
                break;
            case R.id.help_rl:
                file = new File(pdfName, "selnevik UFO Instruction Manual.pdf");
                if (file.exists()) {
                    display();
                } else {
                    OkHttpUtils.get(pdfUrl).tag(this).execute(new DownloadFileCallBack(pdfName, "selnevik UFO Instruction Manual.pdf"));

                }
                break;
            case R.id.k1_help_rl:
                file = new File(pdfName, "K1-K2 Smart Home Kit Instruction Manual.pdf");
                if (file.exists()) {
                    display();
                } else {
                    OkHttpUtils.get(pdfUrlk1).tag(this).execute(new DownloadFileCallBack(pdfName, "K1-K2 Smart Home Kit Instruction Manual.pdf"));

                }
                break;
            case R.id.titleBack_iv:
                onBack();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    /**
     * Shows the full-screen dialog with the percentage text and the circular bar. The cancel
     * button cancels every request tagged with this fragment, removes the partial file and closes
     * the dialog.
     */
    private void showBuild() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        dialogWindow.setContentView(R.layout.pt180_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView login_others = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_wifi_others);

        buildCenter = (TextView) build
                .findViewById(com.module.wdb80.R.id.login_center);
        login_others.setText(R.string.selnevik_reminder);
        login_others.setVisibility(View.GONE);
        buildCenter.setVisibility(View.VISIBLE);
        buildProgessBer = (ProgressBar) build
                .findViewById(com.module.base.R.id.step3_progressBar);
        buildProgessBer_conn = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.GONE);
        buildProgessBer_conn.setVisibility(View.VISIBLE);
        buildButton = (Button) build
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkHttpUtils.getInstance().cancelTag(HelpFragment.this);
                file.delete();
                build.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the tagged requests stops download callbacks from updating or dismissing the
        // dialog after the fragment is gone.
        OkHttpUtils.getInstance().cancelTag(this);
        if (build != null && build.isShowing()) {
            build.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the file only if it is on disk, so a download that produced nothing shows nothing.
     */
    private void display() {
        if (file.exists()) {
            OpenPDFFile(file);
        }
    }


    /**
     * From API 24 another app must get a FileProvider content URI with a read grant, because a
     * file URI makes startActivity throw. The later addFlags keeps that grant.
     */
    private void OpenPDFFile(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Saves the response body as destFileName inside destFileDir and drives the dialog opened in
     * its constructor.
     */
    private class DownloadFileCallBack extends FileCallback {

        public DownloadFileCallBack(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
            showBuild();
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize,
                                     float progress, long networkSpeed) {
            // Rounds the fraction to two decimal places of a percentage: a progress of 0.123456
            // gives round(1234.56) = 1235, shown as 12.35%, and the bar receives the truncated 12.
            buildCenter.setText(Math.round(progress * 10000) * 1.0f / 100 + "%");
            buildProgessBer_conn.setProgress((int) (Math.round(progress * 10000) * 1.0f / 100));
        }

        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Removes whatever partial file was written, so the next tap downloads again instead
            // of opening an incomplete PDF.
            file.delete();
            build.dismiss();
        }

        @Override
        public void onSuccess(File file, Call call, Response response) {
            // Opens the manual through the outer file field, not the parameter, then closes the
            // dialog.
            display();
            build.dismiss();
        }
    }


}
