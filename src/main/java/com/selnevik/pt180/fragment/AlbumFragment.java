/*
 * Shows an album with two tabs, videos and pictures, as pages 0 and 1 of a CustomViewPager. The
 * pages are an AlbumVideosFragment and an AlbumPictureFragment held by a
 * FragmentStatePagerAdapter. The static index holds the active tab, 1 for videos and 2 for
 * pictures. Tab clicks, page swipes and an optional start page argument all update index, the tab
 * styling and the pager together. The activity's action bar back, right image and right text
 * buttons are forwarded to whichever child fragment index selects.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends PT180BaseFragment {
    private static final com.selnevik.utils.Log LOG = Log.getLog();

    //定义ViewPager和Fragment
    private List<Fragment> fragmentList;
    private FragmentManager fragmentManager;
    private AlbumPictureFragment albumPictureFragment;
    private AlbumVideosFragment albumVideosFragment;
    private View rootView;
    /**
     * Static, so its value is shared by every instance and outlives the view. Any value other than
     * 2, including the initial 0, sends action bar clicks to the videos fragment.
     */
    public static int index;
    public static final String ARCHIVE_PAGE_INDEX = "";
    public static final int SENCE_ID = 1;
    /**
     * Argument values for the start page: 5 opens on videos, 6 on pictures, and anything else
     * leaves the pager at item 0.
     */
    public static final int ARCHIVE_ID_VIDEO_PAGE = 5;
    public static final int ARCHIVE_ID_PIC_PAGE = 6;

    /**
     * Static references to the tab views, assigned in initView and cleared in onDestroyView.
     */
    public static TextView album_videos;
    public static TextView album_pictures;
    private TextView actionCenterName;
    /**
     * Start page read from the arguments in onCreate, then reset to 0 after the first
     * onCreateView. A later view recreation, which does not run onCreate again, therefore does not
     * reapply it.
     */
    private int mCurrentPageIndex;//当前页面索引

    public static ImageButton actionBack;
    public static ImageButton actionRightRightImage;
    public static TextView actionRightText;
    private CustomViewPager mViewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the value stays 0, so neither start page branch in onCreateView
        // applies.
        if (bundle != null) {
            mCurrentPageIndex = bundle.getInt(ARCHIVE_PAGE_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pt180_fragment_album, null);
        fragmentManager = getActivity().getSupportFragmentManager();
        showActionTitle();

        // initView must run before the start page branch below, because that branch uses
        // album_videos, album_pictures and mViewPager, which initView assigns.
        initView();
        initActionTitle();
        hideMainBottom();

        // Example: an argument of 6 sets index to 2, styles pictures as pressed and videos as
        // normal, and moves the pager to item 1.
        if (mCurrentPageIndex == ARCHIVE_ID_VIDEO_PAGE) {
            index = 1;
            album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
            album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
            album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
            album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
            mViewPager.setCurrentItem(0);
        } else if (mCurrentPageIndex == ARCHIVE_ID_PIC_PAGE) {
            index = 2;
            album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
            album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
            album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
            album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
            mViewPager.setCurrentItem(1);
        }
        mCurrentPageIndex = 0;
        return rootView;
    }

    private void initActionTitle() {
        setActionTitle();
        // The action bar views belong to the activity's layout, so they are looked up through
        // getActivity() rather than rootView.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        layout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        actionCenterName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        actionCenterName.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionCenterName.setOnClickListener(this);
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionBack.setOnClickListener(this);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterName.setText(com.module.base.R.string.pt180_archive_album);
        actionRightRightImage = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightText = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_text);
        actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
        actionRightRightImage.setVisibility(View.VISIBLE);
        ImageButton rightLeftImage = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left_image2);
        rightLeftImage.setVisibility(View.GONE);
        // A view keeps one click listener, so this replaces the listener set on actionBack above.
        // Back is forwarded to the active child, and the right image is made visible again
        // whatever the child did to it.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 2) {
                    albumPictureFragment.ActionBack();
                } else {
                    albumVideosFragment.ActionBack();
                }
                actionRightRightImage.setVisibility(View.VISIBLE);
            }
        });
        // The right image and right text clicks are routed the same way: pictures when index is 2,
        // videos otherwise.
        actionRightRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 2) {
                    albumPictureFragment.ActionRightImage();
                } else {
                    albumVideosFragment.ActionRightImage();
                }
            }
        });
        actionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 2) {
                    albumPictureFragment.ActionRightText();
                } else {
                    albumVideosFragment.ActionRightText();
                }
            }
        });
    }

    private void initView() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        album_videos = (TextView) rootView.findViewById(R.id.album_videos);
        album_pictures = (TextView) rootView.findViewById(R.id.album_pictures);
        album_videos.setOnClickListener(this);
        album_pictures.setOnClickListener(this);
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        // List order fixes the page positions: videos at 0 and pictures at 1, matching index
        // values 1 and 2.
        fragmentList = new ArrayList<Fragment>();
        albumVideosFragment = new AlbumVideosFragment();
        albumPictureFragment = new AlbumPictureFragment();
        fragmentList.add(albumVideosFragment);
        fragmentList.add(albumPictureFragment);

        // The adapter is built on the activity's support fragment manager obtained in
        // onCreateView, not on a child manager.
        FragAdapter fragAdapter = new FragAdapter(fragmentManager, fragmentList);
        mViewPager.setAdapter(fragAdapter);
        // Keeps index, the child title ownership and the tab styling in step when the user swipes
        // between pages.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    /**
     * Handles only the two tab ids. Clicks on other views routed here, such as the action bar
     * title, fall through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_pictures:
                // A click on the tab that is already active does nothing. Otherwise the tab being
                // shown takes the action bar title (initActionTitle), the other child hides its
                // own, and the pager moves. For example, tapping pictures while index is 1 sets
                // index to 2 and shows page 1.
                if (index == 2) {
                } else {
                    index = 2;
                    albumPictureFragment.initActionTitle();
                    albumVideosFragment.hideActionTitle();
                    album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
                    album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
                    album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
                    album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
                    mViewPager.setCurrentItem(1);
                }
                break;
            case R.id.album_videos:
                if (index == 1) {
                } else {
                    index = 1;
                    albumVideosFragment.initActionTitle();
                    albumPictureFragment.hideActionTitle();
                    album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
                    album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
                    album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
                    album_pictures.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
                    album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
                    mViewPager.setCurrentItem(0);
                }
                break;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Maps page position to index: position 0 gives 1 (videos), position 1 gives 2 (pictures).
         * Other positions cannot occur with the two pages supplied.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                index = 1;
                albumVideosFragment.initActionTitle();
                albumPictureFragment.hideActionTitle();
                album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
                album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
                album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
                album_pictures.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
                album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
            }
            if (position == 1) {
                index = 2;
                albumPictureFragment.initActionTitle();
                album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
                album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
                album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
                album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the pre-built child fragments from the list instead of creating new ones, and its
     * count is the list size, two here.
     */
    public class FragAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> mFragments;

        public FragAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            mFragments = list;
        }

        @Override
        public Fragment getItem(int i) {

            // The pager asks only for positions below getCount, so i stays within the list bounds.
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        album_videos = null;
        album_pictures = null;
    }

    /**
     * Back leaves the album by asking the main activity, through the inherited mContext, to start
     * fragment 2. Returning true marks the press as handled.
     */
    @Override
    public boolean onBack() {
        ((PT180MainActivity) mContext).startFragment(2);
        return true;
    }
}
