/*
 * Shows a list of album records as swipeable full-screen pages, one zoomable PhotoView per record,
 * with each image loaded from its local file path by the Universal Image Loader. The ViewPager
 * asks instantiateItem for a page, adds the returned view to its container, and later hands that
 * same object back to destroyItem and isViewFromObject, so the view itself is the page key. A tap
 * on a photo reports the page index to the registered ClickCallback, which must be set before the
 * first tap.
 */
package com.selnevik.custom.gridimage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.custom.photoview.PhotoView;
import com.selnevik.custom.photoview.PhotoViewAttacher;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * 图片详情页播放
 */
public class FilePicFilePlayAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Held by reference, so getCount always reads the current size of the caller's list.
     */
    ArrayList<AlbumRecord> mFileList;
    private ClickCallback mCallback;

    public void setClickCallback(ClickCallback clickCallback) {
        mCallback = clickCallback;
    }

    public FilePicFilePlayAdapter(Context context, ArrayList<AlbumRecord> fileList) {

        this.mContext = context;
        this.mFileList = fileList;

    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        String imageUrl = mFileList.get(position).getFilePath();
        PhotoView photoView = new PhotoView(mContext);
        ImageLoader.getInstance().displayImage("file://" + imageUrl, photoView);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mCallback.onClick(position);
            }
        });
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page after
        // notifyDataSetChanged instead of keeping the existing views.
        return POSITION_NONE;
    }

    public interface ClickCallback {
        void onClick(int position);
    }

}
