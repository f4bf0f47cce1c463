/*
 * Displays the album images passed in the launching Intent in a swipeable pager, starting at the
 * requested index and showing a "current of total" indicator. The current page index is kept in a
 * field that the page-change listener updates, and both the share and delete buttons act on the
 * record at that index. Tapping a photo toggles the title bar and the share/delete bar, while
 * orientation changes force the bars hidden and full screen in landscape and visible in portrait.
 * Delete asks for confirmation, removes the file from storage and closes the screen; share sends
 * the file through the system chooser.
 */
package com.selnevik.custom.gridimage;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册图片分享播放页面
 */
public class ImagePagerActivity extends FragmentActivity implements FilePicFilePlayAdapter.ClickCallback {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Start index taken from the Intent, replaced by the saved page when the activity is
     * recreated.
     */
    private int pagerPosition;
    private HackyViewPager mPager;
    private FilePicFilePlayAdapter mAdapter;
    private TextView indicator;
    private int mListSize;
    private RelativeLayout imge_title_rlt;
    private RelativeLayout shareanddel;
    private ImageButton back;
    private static final Log LOG = Log.getLog();
    /**
     * Index of the page currently shown; the share button and the delete confirmation both read it
     * to pick the record.
     */
    private int position = 0;
    private ArrayList<AlbumRecord> dataList = new ArrayList<AlbumRecord>();
    /**
     * True while the bars are hidden, so the next tap shows them; onClick and changeLayout both
     * set it.
     */
    private boolean isCheck = false;

    public static String SHARE_TYPE_IMG = "image/*";
    public static String SHARE_TYPE_VODE = "video/*";

    /**
     * Page index of the last photo tap, written by onClick.
     */
    private int current_position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pt180_item_imagedetail_pager);
        // Falls back to page 0 when the extra is absent.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // The extra is expected to be an ArrayList of AlbumRecord serialized into the Intent; the
        // adapter and both buttons read from this list.
        dataList = (ArrayList<AlbumRecord>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new FilePicFilePlayAdapter(this, dataList);
        mAdapter.setClickCallback(this);
        mPager.setAdapter(mAdapter);
        // Jumps without animation so the pager opens directly on the requested image.
        mPager.setCurrentItem(pagerPosition, false);
        // ViewPager raises an offscreen limit below 1 up to 1, so the neighbouring pages are still
        // kept built.
        mPager.setOffscreenPageLimit(0);
        indicator = (TextView) findViewById(R.id.indicator);
        back = (ImageButton) findViewById(com.module.wdb80.R.id.back);
        imge_title_rlt = (RelativeLayout) findViewById(com.module.wdb80.R.id.imge_title_rlt);
        // The indicator is 1-based: starting at index 2 with 5 records passes 3 and 5 to the
        // format string.
        CharSequence text = getString(com.module.base.R.string.viewpager_indicator, pagerPosition + 1, mAdapter.getCount());
        position = pagerPosition;
        indicator.setText(text);
        // Registered before the restore below, so a restored page change also updates the
        // indicator and the position field.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(com.module.base.R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                position = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        // After recreation the saved page takes priority over the Intent index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        // 分享
        ImageView shareBtn = (ImageView) findViewById(R.id.playshare_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the tracked position field, so it follows the last page reported by
                // onPageSelected.
                String name = dataList.get(position).getFilePath();
                if (name != null && name.length() != 0) {
                    shareSingleImage(name, SHARE_TYPE_IMG);
                }
            }
        });
        shareanddel = (RelativeLayout) findViewById(R.id.shareanddel);
        ImageView del_btn = (ImageView) findViewById(R.id.del_btn);
        del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
        del_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delVideo();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page so that onCreate can return to it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onClick(int position) {
        current_position = position;
        if (isCheck) {
            imge_title_rlt.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.VISIBLE);
        } else {
            imge_title_rlt.setVisibility(View.GONE);
            shareanddel.setVisibility(View.GONE);
        }
        isCheck = !isCheck;
    }


    /**
     * 删除当前的图片
     */
    private void delVideo() {
        // The dialog is shown first, and only then is its window sized to full width and given the
        // confirm layout, so its views are looked up on the dialog after setContentView.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button window_cancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button window_confirm = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView title = (TextView) dialog.findViewById(R.id.prv_warning);
        TextView content = (TextView) dialog.findViewById(R.id.dialog_tv);
        window_confirm.setText(com.module.base.R.string.selnevik_yes);
        window_cancel.setText(com.module.base.R.string.selnevik_no);
        title.setText(getString(R.string.selnevik_reminder));
        content.setText(getString(com.module.base.R.string.pt180_archive_album_delete3_one));
        window_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        window_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String file_path = dataList.get(position).getFilePath();
                // Paths of three characters or fewer skip the deletion, but the dialog still
                // closes and the activity still finishes.
                if (file_path != null && file_path.length() > 3) {
                    File file = new File(file_path);
                    LOG.e("file", "file:" + file);
                    deleteFile(file);
                }
                dialog.dismiss();
                // Closing the screen keeps the pager from showing the record whose file was just
                // removed, because the list itself is not updated.
                finish();
            }
        });
    }

    public void deleteFile(File file) {
        // A path that does not exist is ignored.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            }
            file.delete();
        }
    }

    //图片
    public void shareSingleImage(String filePath, String type) {

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(ImagePagerActivity.this, "com.selnevik.selnevik.fileprovider",
                    new File(filePath));
        } else {
            imageUri = Uri.fromFile(new File(filePath));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType(type);
        // Empty chooser title; the receiving app reads the image through EXTRA_STREAM.
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    private void changeLayout(Configuration newConfig) {
        LOG.e("tag", "changeLayout.......................");
        // Landscape goes full screen with the bars hidden and isCheck set to true, so a tap brings
        // the bars back; portrait shows them and clears the full-screen flag. Any other
        // orientation leaves everything unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            imge_title_rlt.setVisibility(View.GONE);
            shareanddel.setVisibility(View.GONE);
            isCheck = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            imge_title_rlt.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.VISIBLE);
            isCheck = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
