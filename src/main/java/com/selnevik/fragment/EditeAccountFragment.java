/*
 * Runs the account screen: it shows the user name and nickname, lets the user change the nickname
 * and avatar, and opens the other account pages. The avatar flow goes: tap the icon, then a
 * consent dialog if the cached head-service flag is empty, then the picker popup. The camera
 * (after a permission check) or the gallery returns to onActivityResult, which sends the picture
 * to ClipHeaderActivity. The CROP_PHOTO result is then stored in uri, shown, and sent through
 * SystemUtility.setHeadIcon. Nickname edits go to the cache on every change, and onStop compares
 * them with the name captured in onCreate to decide whether to call SystemUtility.setUserAlias.
 * The fields uri, isSetHeadIcon and tempFile are shared between the result callbacks and onStop.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.ViewUpdateHeadIconEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.cloud.activity.MyOrderActivity;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The fragment is its own OnClickListener, so one onClick handles the title back arrow, the menu
 * rows, the edit pencil, the avatar and the delete-account row.
 */
public class EditeAccountFragment extends AccountBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    TextView tvChangePwd;
    TextView tvPayMethod;
    TextView tvMyOrder;
    TextView tvProductList;
    TextView tvFeedBack;
    TextView tvContactUs;
    TextView tvDelAccount;
    /**
     * Built anew on each delete-account click and handed the cached username, password and this
     * fragment.
     */
    private EditeAccountPopupWindow menuWindow;
    /**
     * Rebuilt every time showChooseDialog runs; itemsOnClick dismisses it before acting on the
     * chosen button.
     */
    private SelectPicPopupWindow menuWindowSelectPic;
    private View view;
    private ImageView iv_head_icon;
    //头像图片的uri
    private Uri uri;
    //拍照时保存的文件
    private File tempFile;

    //请求码
    private static final int RESULT_CAPTURE = 100; //拍照
    /**
     * These request codes, together with RESULT_CAPTURE, route onActivityResult and must stay
     * distinct; the permission request code goes to onRequestPermissionsResult instead.
     */
    private static final int RESULT_PICK = 101; //从相册中选择
    private static final int CROP_PHOTO = 102; //剪裁照片
    /**
     * Assigned in onCreateView and used by StartFragment, so menu clicks work only after the view
     * is created.
     */
    private FragmentManager ftm;
    private EditText UserName_ed;
    /**
     * Set true only when a crop result with data arrives; setHeadNikename reads it and then resets
     * it to false, so onStop uploads a given cropped picture at most once.
     */
    private boolean isSetHeadIcon = false;
    /**
     * Nickname snapshot used as the baseline for onStop's alias check: if it was "Tom" and the
     * field now holds "Tim", setUserAlias runs; if it is edited back to "Tom", it does not.
     */
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read only here, so the baseline stays the nickname at creation across later stops.
        name = mApp.getCache().getUserNickname();

        // The same file path is used for every capture, so each new photo overwrites the last; the
        // RESULT_CAPTURE branch reads the picture back from this file.
        tempFile = new File(Environment.getExternalStorageDirectory() + "/selnevik home/smanosicon.jpg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);

        ftm = getFragmentManager();
        showActionTitle();
        initActionTitle();
        // initView needs view to be assigned first; initActionTitle instead finds its title views
        // in the hosting activity's layout.
        initView();
        return view;
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);

        RelativeLayout titleRelative = getActivity().findViewById(R.id.smaons_action_title);
        titleRelative.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.selnevik_account);
        // The back arrow goes through onClick's titleBack_iv case, which calls onBack.
        titleBack_iv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
// 加载头像图片
        String str = mApp.getCache().getAccountImageURI(mApp.getCache().getUsername());
        if (str != null && !str.isEmpty()) {
            uri = Uri.fromFile(new File(str));
            iv_head_icon.setImageURI(uri);
        }
    }

    /**
     * Handles the two buttons of the picture-source popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 直接调用相机
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        autoObtainCameraPermission();
                    }
                    break;
                case R.id.btn_pick_photo:
                    //激活系统图库，选择一张图片
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    private void initView() {

        tvChangePwd = view.findViewById(R.id.tvChangePwd);
        tvPayMethod = view.findViewById(R.id.tvPayMethod);
        tvMyOrder = view.findViewById(R.id.tvMyOrder);
        tvProductList = view.findViewById(R.id.tvProductList);
        tvFeedBack = view.findViewById(R.id.tvFeedBack);
        tvContactUs = view.findViewById(R.id.tvContactUs);
        tvDelAccount = view.findViewById(R.id.delAccount_tv);
        tvChangePwd.setOnClickListener(this);
        tvPayMethod.setOnClickListener(this);
        tvMyOrder.setOnClickListener(this);
        tvProductList.setOnClickListener(this);
        tvFeedBack.setOnClickListener(this);
        tvDelAccount.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);

        // The pencil icon is tinted white at half opacity; tapping it focuses the nickname field
        // and opens the keyboard.
        ImageView iv_edit = (ImageView) view.findViewById(R.id.imageView1);
        int color = getResources().getColor(com.module.base.R.color.white);
        iv_edit.setColorFilter(color);
        iv_edit.setAlpha(0.5f);
        iv_edit.setOnClickListener(this);
        RelativeLayout rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
        iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon);
        iv_head_icon.setOnClickListener(this);
        rl_icon.setOnClickListener(this);

        //加载账号名称
        TextView userName_tv = view.findViewById(R.id.user_name);
        userName_tv.setText(mApp.getCache().getUsername());
        UserName_ed = view.findViewById(com.module.wdb80.R.id.UserName_ed);
        //限制输入的字节数
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(UserName_ed);
        UserName_ed.addTextChangedListener(byteLimitWatcher);
        // 点击修改昵称
        UserName_ed.setOnClickListener(this);
        //加载账号昵称
        String nickName = mApp.getCache().getUserNickname();
        if (nickName != null) {
            // This runs before the cache-writing watcher below is attached, so loading the stored
            // nickname neither writes it back nor posts an event.
            UserName_ed.setText(nickName);

        }

        UserName_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the field, goes to the cache at once and is
                // announced by ViewUpdateHeadIconEvent; the server alias changes only later, in
                // onStop.
                if (s.length() > 0) {
                    mApp.getCache().setUserNickname(s.toString());
                } else {
                    mApp.getCache().setUserNickname("");
                }
                EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_CAPTURE:
                // The camera wrote to tempFile through EXTRA_OUTPUT, so the file, not the returned
                // intent, is cropped.
                if (resultCode == getActivity().RESULT_OK) {
                    //剪裁照片逻辑
                    starCropPhoto(Uri.fromFile(tempFile));
                }
                break;
            case RESULT_PICK:
                if (resultCode == getActivity().RESULT_OK) {
                    //剪裁图片逻辑
                    starCropPhoto(data.getData());
                }
                break;
            case CROP_PHOTO:
                if (resultCode == getActivity().RESULT_OK) {
                    if (data != null) {
                        // The flag is set before setPicToView; if the crop returns no uri,
                        // setPicToView leaves uri null and onStop's uri check skips the upload.
                        isSetHeadIcon = true;
                        setPicToView(data);
                    }


                }
                break;

        }
        // The base class sees every result code after this fragment has handled its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whenever the fragment stops, including when StartFragment replaces it or the app
        // goes to the background.
        setHeadNikename();
    }

    private void setHeadNikename() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//得到InputMethodManager的实例
        // Hides any keyboard opened for the nickname field before the screen leaves.
        imm.hideSoftInputFromWindow(UserName_ed.getWindowToken(), 0);
        String nickName = mApp.getCache().getUserNickname();
        // Calls setUserAlias only when the cached nickname differs from the snapshot taken in
        // onCreate.
        if (nickName != null && !nickName.equals(name)) {
            SystemUtility.setUserAlias();
        }

        if (uri != null && isSetHeadIcon) {
            try {

                SystemUtility.setHeadIcon(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Cleared whether or not the upload ran, so a later stop does not upload the same picture
        // again.
        isSetHeadIcon = false;
    }

    //展示选择图片的dialog
    private void showChooseDialog() {

        // The popup is anchored to the activity's RelativeLayout01 and placed at the bottom
        // centre.
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        //显示窗口
        menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    //剪切图片的逻辑
    public void starCropPhoto(Uri uri) {
        // A null source stops the flow here, and no crop screen opens.
        if (uri == null) {
            return;
        }
        Intent starCropPhotoIntent = new Intent();
        starCropPhotoIntent.setClass(getActivity(), ClipHeaderActivity.class);
        starCropPhotoIntent.setData(uri);
        // Passes 400 under the side_length extra to ClipHeaderActivity.
        starCropPhotoIntent.putExtra("side_length", 400);
        // The cropped result returns under CROP_PHOTO, where setPicToView takes its uri.
        startActivityForResult(starCropPhotoIntent, CROP_PHOTO);

    }

    /**
     * Stores the cropped uri in the field that onStop reads, shows it, uploads it at once and
     * posts ViewUpdateHeadIconEvent so other views refresh.
     */
    private void setPicToView(Intent data) {
        uri = data.getData();
        if (uri == null) {
            return;
        }
        iv_head_icon.setImageURI(uri);

        try {

            SystemUtility.setHeadIcon(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
    }

    /**
     * Public callback: true opens the delete hint dialog, false does nothing.
     */
    public void onPickCallBack(boolean success) {
        if (success) {
            showDelHint();
        }

    }


    private void showDelHint() {

        // The dialog is shown before its window gets a size and content view.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();

        Window window = dialog.getWindow();
        // Outside touches are ignored; the OK button dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //设置窗口大小
        window.setContentView(R.layout.aw1_dialog_delhint);

        LinearLayout cancel = dialog.findViewById(R.id.dialog_back);
        cancel.setVisibility(View.VISIBLE);
        Button ok = dialog.findViewById(R.id.dialog_only_ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }

    /**
     * Consent dialog for the avatar service; only agreeing leads on to the picture picker.
     */
    private void headService() {

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        dialog.show();

        Window window = dialog.getWindow();

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //设置窗口大小
        window.setContentView(R.layout.pt180_formatsd_dialog);

        Button cancel = dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView messageTv = dialog.findViewById(R.id.dialog_tv);

        messageTv.setText(com.module.base.R.string.selnevik_head_service);
        cancel.setText(getResources().getString(com.module.base.R.string.selnevik_cancle));
        ok.setText(getResources().getString(com.module.base.R.string.selnevik_iagree));
        messageTv.setGravity(Gravity.LEFT);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storing "1" makes later avatar taps go straight to showChooseDialog, because the
                // iv_head_icon case tests for null or empty.
                mApp.getCache().setHeadService("1");
                dialog.dismiss();
                showChooseDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling leaves the flag unset, so the next avatar tap shows this dialog
                // again.
                dialog.dismiss();

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChangePwd:
                StartFragment(new ChangePasswordFragment());
                break;
            case R.id.tvPayMethod:
                StartFragment(new SelnevikCloudPayMethodFragment());
                break;
            case R.id.tvMyOrder:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.tvProductList:
                StartFragment(new ProductListFragment());
                break;
            case R.id.tvContactUs:
                StartFragment(new ContactUsFragment());
                break;
            case R.id.tvFeedBack:
                StartFragment(new FeedBackFragment());
                break;
            case R.id.imageView1:

                //获得焦点
                UserName_ed.setFocusable(true);
                //使其在触摸模式下依然获得焦点
                UserName_ed.setFocusableInTouchMode(true);
                //请求焦点
                UserName_ed.requestFocus();
                UserName_ed.findFocus();
                // Puts the cursor after the last character so typing continues the existing
                // nickname.
                UserName_ed.setSelection(UserName_ed.getText().length());
                InputMethodManager inputManager = (InputMethodManager) UserName_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(UserName_ed, 0);

                break;
            case R.id.titleBack_iv:
                onBack();
                break;
            case R.id.delAccount_tv:
                // A new popup is built on each tap, with the cached username and password and this
                // fragment passed in.
                menuWindow = new EditeAccountPopupWindow(getActivity(), EditeAccountFragment.this, mApp.getCache().getUsername(), mApp.getCache().getPassword());
                menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.iv_head_icon:

                // This local string hides the boolean field of the same name; it holds the cached
                // consent flag, not the avatar state.
                String isSetHeadIcon = mApp.getCache().getHeadService();
                if (isSetHeadIcon == null || isSetHeadIcon.equals("")) {
                    headService();
                } else {
                    showChooseDialog();
                }
                break;
        }


    }

    /**
     * Replaces content_frame and adds the change to the back stack, so pressing back returns here;
     * the replacement stops this fragment and so triggers onStop's sync.
     */
    private void StartFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = ftm.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, targetFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * Value 3, matched in onRequestPermissionsResult; it is kept apart from the activity-result
     * codes 100 to 102.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0X03;

    private void autoObtainCameraPermission() {
        // Below API 23 the camera opens directly. On API 23 and above both CAMERA and
        // READ_EXTERNAL_STORAGE must be granted before the camera opens; otherwise both are
        // requested and the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA);
            int hasWriteStoregePermission =
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasWriteStoregePermission == PackageManager.PERMISSION_GRANTED) {

                takePicture();

            } else {
                //没有权限，申请权限。
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    // The explanation toast appears only when the system reports a rationale is
                    // due; the permission request is sent either way.
                    ToastUtil.showToast(com.module.wdb80.R.string.permission_camera3);
                }
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);

            }
        } else {
            takePicture();
        }
    }

    /**
     * The same mounted check as in itemsOnClick, made static so it uses no fragment state.
     */
    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only grantResults[0], the CAMERA answer given the request order, decides here; the
            // storage answer is not read.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                //未授予权限时提示
                ToastUtil.showToast(com.module.wdb80.R.string.permission_camera1);
            }
        }
    }

    private void takePicture() {

        // 如果有SD卡
        if (hasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri tempUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(),
                    "com.selnevik.selnevik.fileprovider",
                    tempFile) : Uri.fromFile(tempFile);
            // Grants the camera app read access to the content uri it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            // The photo returns under RESULT_CAPTURE and is then read from tempFile for cropping.
            startActivityForResult(intent, RESULT_CAPTURE);
        } else {
            // Without mounted storage there is no place for tempFile, so a toast is shown instead.
            ToastUtil.showToast(com.module.wdb80.R.string.permission_camera2);
        }
    }


}
