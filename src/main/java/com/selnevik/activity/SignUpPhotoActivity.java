/*
 * Lets the user choose a profile photo from the camera or the gallery. The photo is cropped by
 * ClipHeaderActivity, shown in the round view, saved through SystemUtility.setHeadIcon, and
 * announced with ViewUpdateHeadIconEvent. Tapping the icon shows a consent dialog until the
 * cache's head-service value is set, then the SelectPicPopupWindow chooser. The camera path checks
 * permissions and writes the photo to tempFile, while the gallery path uses ACTION_PICK.
 * onActivityResult routes the results by request codes 100, 101 and 102. Next opens
 * SignUpOKActivity whether or not a photo was chosen.
 */
package com.selnevik.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SignUpPhotoActivity extends BaseActivity {

    private ImageView back_iv;
    private TextView Sing_next;
    private RoundedImageView iv_head_icon;
    // 从相机选择
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;// 从相册中选择跳转处理code
    /**
     * Fixed file in the external storage root. The camera writes its picture here, and the
     * RESULT_CAPTURE branch reads it back through Uri.fromFile.
     */
    private File tempFile;
    // 剪切头像
    private static final int CROP_PHOTO = 102;
    private SelectPicPopupWindow menuWindowSelectPic;
    /**
     * Holds the URI of the last cropped image returned by ClipHeaderActivity.
     */
    private Uri uri;

    /**
     * The request code that onRequestPermissionsResult checks for to recognise this screen's
     * permission request.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

    private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();

                    }
                    break;
                case R.id.btn_pick_photo:
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                            null);
                    intentFromGallery.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intentFromGallery, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selnevik_activity_singn_photo);
        // tempFile is set in onCreate, before any camera or result code can use it.
        tempFile = new File(Environment.getExternalStorageDirectory()
                + "/smanosicon.jpg");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
      }

    private void findViews() {
        StatusBarUtils.INSTANCE.setTransparent(this);
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(this,R.color.titleBack);
        StatusBarUtils.INSTANCE.setStatusBar(this,444451);


        back_iv = (ImageView) findViewById(R.id.signUpBack);
        iv_head_icon = (RoundedImageView) this.findViewById(R.id.iv_head_icon);
        Sing_next = (TextView) this.findViewById(R.id.signUpNext);
        back_iv.setOnClickListener(this);
        iv_head_icon.setOnClickListener(this);
        Sing_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                finish();
                break;
            case R.id.iv_head_icon:
                // Once the user agrees, the consent is cached as "1". A null or empty value shows
                // the consent dialog, and Cancel leaves the value unset, so the dialog appears
                // again on the next tap.
                String head_service = mApp.getCache().getHeadService();
                if (head_service == null || head_service.equals("")) {
                    headService();
                } else {
                    showChooseDialog();
                }
                break;
            case R.id.signUpNext:
                Intent intent = new Intent(SignUpPhotoActivity.this,SignUpOKActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void headService() {
        // A full-screen dialog reuses a shared layout; its text is replaced with the consent
        // message and aligned left.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button btn1 = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button btn2 = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView dia_tv = (TextView) dialog.findViewById(R.id.dialog_tv);
        dia_tv.setText(com.module.base.R.string.selnevik_head_service);
        dia_tv.setGravity(Gravity.LEFT);
        btn1.setText(getResources().getString(com.module.base.R.string.selnevik_cancle));
        btn2.setText(getResources().getString(com.module.base.R.string.selnevik_iagree));
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The consent is stored before the chooser opens, so later taps on the icon go
                // straight to the chooser.
                mApp.getCache().setHeadService("1");
                dialog.dismiss();
                showChooseDialog();
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * 底部弹出dialog
     */
    @SuppressWarnings("deprecation")
    private void showChooseDialog() {
        // 实例化PopupWindow
        menuWindowSelectPic = new SelectPicPopupWindow(this, itemsOnClick);
        // 显示窗口
        menuWindowSelectPic.showAtLocation(
                (View) findViewById(com.module.cloud.R.id.RelativeLayout01),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置层级,显示位置
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both camera and gallery results go into cropping, and only the crop result updates the
        // icon.
        switch (requestCode) {
            case RESULT_CAPTURE:// 调用相机拍照
                if (resultCode == RESULT_OK) {
                    // The photo is read from tempFile, the file given to the camera as
                    // EXTRA_OUTPUT, rather than from data.
                    Uri uri = Uri.fromFile(tempFile);
                    starCropPhoto(uri);
                }
                break;
            case RESULT_PICK:// 直接从相册获取
                if (resultCode == RESULT_OK) {
                    // A gallery result with no URI is dropped by the null check in starCropPhoto.
                    starCropPhoto(data.getData());
                }
                break;
            case CROP_PHOTO:// 取得裁剪后的图片
                if (resultCode == RESULT_OK && data != null) {
                    setPicToView(data);
                }
                break;
        }
        // super is called for every request code, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * 剪切图片
     */
    public void starCropPhoto(Uri uri) {
        // A null URI returns without starting the crop, so the icon stays unchanged.
        if (uri == null) {
            return;
        }
        // crop
        Intent intent = new Intent();
        intent.setClass(this, ClipHeaderActivity.class);
        intent.setData(uri);
        // The value 400 is passed to ClipHeaderActivity as the side_length extra.
        intent.putExtra("side_length", 400);
        startActivityForResult(intent, CROP_PHOTO);
    }

    private void setPicToView(Intent picdata) {
        // If the crop result has no URI, nothing is shown or saved and no event is posted.
        uri = picdata.getData();
        if (uri == null) {
            return;
        }
        iv_head_icon.setImageURI(uri);
        try {
            // I/O errors from saving are only printed, so the preview and the event still go ahead
            // when saving fails.
            SystemUtility.setHeadIcon(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Other screens listening on the event bus get a ViewUpdateHeadIconEvent after each
        // successful crop.
        EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
    }

    /**
     * android M 运行期权限自动获取
     */
    private void autoObtainCameraPermission() {
        // On API 23 and above, both CAMERA and READ_EXTERNAL_STORAGE are requested when either one
        // is missing, and the rationale toast depends only on the camera. Below 23, permissions
        // come from install time, so the photo is taken at once.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED||checkWritePermission !=PackageManager.PERMISSION_GRANTED) {
                boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (b) {
                    ToastUtil.showToast(com.module.wdb80.R.string.permission_camera3);
                }
                this.requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
            } else {
                takePicture();
            }
        } else {
            takePicture();
        }
    }

    /**
     * Returns true only when the storage state is exactly MEDIA_MOUNTED.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 回调结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first result, the camera permission, decides whether takePicture runs.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();

            } else {
                ToastUtil.showToast(com.module.wdb80.R.string.permission_camera1);
            }
        }
    }


    private void takePicture() {
        if (hasSdcard()) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri mUri;
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                mUri = FileProvider.getUriForFile(SignUpPhotoActivity.this, "com.selnevik.selnevik.fileprovider", tempFile);
            } else {
                mUri = Uri.fromFile(tempFile);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (hasSdcard()) {
                // 从文件中创建uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        mUri);
            }

            startActivityForResult(intent,
                    RESULT_CAPTURE);
        } else {
            // With no mounted storage there is nowhere to write tempFile, so a toast is shown
            // instead of opening the camera.
            ToastUtil.showToast(com.module.wdb80.R.string.permission_camera2);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
