/*
 * Builds a feedback screen where the user types a subject, message and contact address, attaches
 * up to three photos, and sends them through an email app chosen from the system chooser. Tapping
 * an image slot records its number in count and opens a popup; that popup either starts the
 * camera, after a runtime permission check on newer devices, or opens the gallery. The result
 * comes back in onActivityResult, which turns it into a URI for the same slot and hands it to
 * setImagView. setImagView shows the picture and stores the URI in imageUris, which the send
 * button attaches.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class FeedBackFragment extends SelnevikBaseFragment {
    private View view;
    /**
     * Points at whichever of the three slot files the current capture uses; takePicture and
     * onActivityResult both reassign it from count.
     */
    private File tempFile;
    private File tempFile1;
    private File tempFile2;
    private File tempFile3;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;
    private EditText titleEt;
    private EditText contentsEt;
    private EditText emailEt;
    private ImageView picImg1;
    private ImageView picImg2;
    private ImageView picImg3;

    private SelectPicPopupWindow menuWindowSelectPic;
    /**
     * URIs attached to the email, kept so that index 0, 1 and 2 hold slots 1, 2 and 3 when slots
     * are filled in order.
     */
    private ArrayList imageUris = new ArrayList();
    /**
     * Slot number (1 to 3) the pending capture or pick belongs to; it is set by the slot click
     * listeners and must keep that value until the camera or gallery result returns.
     */
    private int count = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each slot has its own fixed file in the external storage root, so a new capture for a
        // slot overwrites that slot's earlier photo.
        tempFile = new File(Environment.getExternalStorageDirectory() + "/" + "feedBack.jpg");
        tempFile1 = new File(Environment.getExternalStorageDirectory() + "/" + "feedBack1.jpg");
        tempFile2 = new File(Environment.getExternalStorageDirectory() + "/" + "feedBack2.jpg");
        tempFile3 = new File(Environment.getExternalStorageDirectory() + "/" + "feedBack3.jpg");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initActionTitle and initView run here because they look up views in the layout just
        // inflated and in the host activity.
        view = inflater.inflate(R.layout.feed_back_fragment, null);
        initActionTitle();
        initView();
        return view;
    }

    /**
     * Restyles the host activity's shared title bar for this screen; the back arrow is routed to
     * onBack so it pops this fragment.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        RelativeLayout actionbar_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        actionbar_title.setBackgroundColor(getResources().getColor(R.color.titleBack));

        ImageView smaons_action_back = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        smaons_action_back.setImageResource(R.drawable.superapp_sidebar_white_back);

        TextView textView = (TextView) getActivity().findViewById(R.id.titleName_tv);
        textView.setTextColor(getResources().getColor(R.color.color_ffffff));
        textView.setText(com.module.base.R.string.feedback);

        smaons_action_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }

        });

        textView.setVisibility(View.VISIBLE);

        ImageView right_image = (ImageView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        right_image.setVisibility(View.GONE);

    }

    /**
     * Finds the form fields, gives each image slot a listener that sets count before opening the
     * chooser popup, and wires the send button.
     */
    private void initView() {
        titleEt = (EditText) view.findViewById(R.id.title_et);
        contentsEt = (EditText) view.findViewById(R.id.contents_et);
        emailEt = (EditText) view.findViewById(R.id.email_et);
        Button sendBtn = (Button) view.findViewById(com.module.wdb80.R.id.send_btn);
        picImg1 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img1);
        picImg2 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img2);
        picImg3 = (ImageView) view.findViewById(com.module.wdb80.R.id.pic_img3);
        picImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 1;
                showChooseDialog();
            }
        });
        picImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 2;
                showChooseDialog();

            }
        });
        picImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 3;
                showChooseDialog();

            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is the message text, then a newline, then the contact field; every URI
                // collected so far goes in EXTRA_STREAM as an attachment.
                Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                it.putExtra(Intent.EXTRA_SUBJECT, titleEt.getText().toString());
                it.putExtra(Intent.EXTRA_TEXT, contentsEt.getText().toString() + "\n" + emailEt.getText().toString());
                it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                it.setType("image/*");
                it.setType("application/octet-stream");

                // The chooser lets the user pick any installed app that accepts the send intent.
                getActivity().startActivity(Intent.createChooser(it, "Choose Email Client"));
            }
        });
    }

    /**
     * A new popup is built on each tap; itemsOnClick handles its two buttons, and it is anchored
     * at the bottom centre of the activity's root layout.
     */
    private void showChooseDialog() {
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode) {

            // The camera wrote its image to the file passed as EXTRA_OUTPUT, so the URI is rebuilt
            // from the same slot file and FileProvider authority that takePicture used, and the
            // returned intent is not read.
            case RESULT_CAPTURE: {
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (count == 1) {
                    tempFile = tempFile1;
                } else if (count == 2) {
                    tempFile = tempFile2;
                } else if (count == 3) {
                    tempFile = tempFile3;
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", tempFile);
                } else {
                    uri = Uri.fromFile(tempFile);
                }

                // Returning here skips the super call below.
                if (uri == null) {
                    return;
                }
                setImagView(uri);
                break;
            }

            // The gallery returns a content URI in the result intent's data.
            case RESULT_PICK: {
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                uri = data.getData();
                if (uri == null) {
                    return;
                }
                setImagView(uri);
                break;
            }


        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clearing the URI first forces a reload, because ImageView ignores a URI equal to the one it
     * already shows, and a retaken photo for a slot reuses the same file URI. Filling a slot also
     * reveals the next slot's image view.
     */
    public void setImagView(Uri uri) {
        if (count == 1) {
            picImg1.setImageURI(null);
            picImg1.setImageURI(uri);
            picImg2.setVisibility(View.VISIBLE);
            // Set replaces an existing entry; otherwise add appends. For example, slot 1 then slot
            // 2 gives sizes 1 and 2 with the URIs at index 0 and 1, and picking slot 1 again later
            // replaces index 0.
            if (imageUris.size() > 0) {
                imageUris.set(0, uri);
            } else {
                imageUris.add(uri);
            }
        } else if (count == 2) {
            picImg2.setImageURI(null);
            picImg2.setImageURI(uri);
            picImg3.setVisibility(View.VISIBLE);
            if (imageUris.size() > 1) {
                imageUris.set(1, uri);
            } else {
                imageUris.add(uri);
            }
        } else if (count == 3) {
            picImg3.setImageURI(null);
            picImg3.setImageURI(uri);
            if (imageUris.size() > 2) {
                imageUris.set(2, uri);
            } else {
                imageUris.add(uri);
            }
        }
    }


    /**
     * Runtime permissions exist from API 23, so older versions go straight to the camera.
     * Otherwise, if either camera or storage read access is missing, both are requested and the
     * flow continues in onRequestPermissionsResult.
     */
    private void autoObtainCameraPermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int checkCallPhonePermission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED ||
                    checkCallPhonePermission1 != PackageManager.PERMISSION_GRANTED) {

                // The rationale toast appears only when the system reports that the camera
                // permission was refused before.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    ToastUtil.showToast(com.module.wdb80.R.string.permission_camera3);
                }
                this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        CAMERA_PERMISSIONS_REQUEST_CODE);
                return;
            } else {
                takePicture();
            }
        } else {
            takePicture();
        }
    }

    /**
     * True only when external storage is mounted for reading and writing.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, which is CAMERA because it comes first in the
            // requested array.
            case CAMERA_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0
                        && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    takePicture();
                } else {
                    ToastUtil.showToast(com.module.wdb80.R.string.permission_camera1);
                }
            }

        }
    }

    /**
     * Asks a camera app to write a full-size photo into the current slot's file. From API 24 a
     * FileProvider content URI with a read grant is required, because passing a file URI to
     * another app throws there.
     */
    private void takePicture() {
        if (hasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (count == 1) {
                tempFile = tempFile1;
            } else if (count == 2) {
                tempFile = tempFile2;
            } else if (count == 3) {
                tempFile = tempFile3;
            }
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", tempFile);
            } else {
                imageUri = Uri.fromFile(tempFile);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, RESULT_CAPTURE);
        } else {
            // Without mounted storage no photo file can be written, so only a toast is shown.
            ToastUtil.showToast(com.module.wdb80.R.string.permission_camera2);
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The popup is dismissed before acting, so it is closed whichever button was pressed.
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // When storage is not mounted, tapping take photo does nothing.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();
                    }
                    break;
                case R.id.btn_pick_photo:
                    // Opens the gallery restricted to images; the chosen image returns under
                    // RESULT_PICK.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent1, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public boolean onBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }
}
