/*
 * Runs a two-page album screen: a pager whose first page is a recording fragment and whose second
 * is a picture fragment, plus two tab labels and the activity's shared title bar. onCreate reads
 * the starting page from the arguments, and onCreateView builds the pager and tabs and then styles
 * the tab for that page. Tab clicks, swipes and the startup path all set the static index and
 * restyle both tabs. The title bar listeners read index to send each press to the active child
 * fragment.
 */
package com.selnevik.db20.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.LanguageChangeEvent;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DB20AlbumFragment extends DB20BaseFragment {
    private View v;
    /**
     * Static, so every instance of this class shares it: 0 means no tab chosen yet, 1 the video
     * page and 2 the picture page. Any value other than 2 sends title bar presses to the video
     * fragment.
     */
    static int index ;
    private static final Log LOG = Log.getLog();
    private CustomViewPager mViewPager;
    private List<Fragment> fragmentList;
    /**
     * Static tab labels that the pager listener and click handler restyle; they are nulled in
     * onDestroyView.
     */
    public static TextView album_videos, album_pictures;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    /**
     * Pager position to open on, matched against the page constants below; an argument value that
     * is neither 0 nor 1 leaves no tab highlighted.
     */
    private int mCurrentPageIndex = 0;
    public static final String DB20ALBUM_PAGE_INDEX = "";
    private DB20AlbumPictureFragment  albumPictureFragment;
    private DB20AlbumRecordFragment albumVideosFragment;
    /**
     * These are pager positions, so they must match the order in which initView adds the fragments
     * to fragmentList.
     */
    public static final int DB20ALBUM_ID_VIDEO_PAGE = 0;
    public static final int DB20ALBUM_ID_PIC_PAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // Read only once per fragment instance, here; onCreateView later resets the field to
            // 0.
            mCurrentPageIndex = args.getInt(DB20ALBUM_PAGE_INDEX);
        }
    }


    @Override
    public void onClick(View v) {
        // A tab press switches the title bar owner, restyles both labels and moves the pager.
        switch (v.getId()) {
            case R.id.db20_album_videos:
                // Pressing the tab that is already active returns early, so the title bar is not
                // rebuilt.
                if(index == 1){
                    break;
                }
                index = 1;
                // The newly active child sets up the title bar before the other one hides its
                // parts.
                albumVideosFragment.initActionTitle();
                albumPictureFragment.hideActionTitle();
                album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
                album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
                album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
                album_pictures.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
                album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
                // If the page really changes, ViewPager also calls onPageSelected, which repeats
                // the same styling.
                mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
                break;
            case R.id.db20_album_pictures:
                if(index == 2){
                    break;
                }
                index = 2;
                albumPictureFragment.initActionTitle();
                albumVideosFragment.hideActionTitle();
                album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
                album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
                album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
                album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
                mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used for this view's layout params.
        v = inflater.inflate(R.layout.db20_frag_album, null);
        ftm =getActivity().getSupportFragmentManager();
        // The tabs and pager must exist before the page styling below, because it dereferences
        // album_videos, album_pictures and mViewPager.
        showActionTitle();
        initView();
        initActionTitle();
        // Cleared first so that a page index other than 0 or 1 leaves index at 0 and no tab
        // highlighted.
        index = 0 ;
        // Example: arguments with page index 1 skip this branch, set index to 2, highlight the
        // pictures tab and move the pager to position 1.
        if(mCurrentPageIndex == DB20ALBUM_ID_VIDEO_PAGE){
            index = 1;
            album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
            album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
            album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
            album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
            mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
        }else if(mCurrentPageIndex == DB20ALBUM_ID_PIC_PAGE){
            index = 2;
            album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
            album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
            album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
            album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
            mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
        }
        // After the reset, a later view creation on this instance opens the video page, because
        // onCreate does not run again.
        mCurrentPageIndex = 0;
        return v;
    }

    /**
     * Static title bar views that live in the activity layout, not in this fragment's view; they
     * are cleared in onDestroyView.
     */
    static ImageButton actionBack, actionRightRightImage;
    static TextView actionCenterName, actionRightText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the statics stops them from holding views after this fragment's view is gone.
        actionBack = null;
        actionRightRightImage = null;
        actionCenterName = null;
        actionRightText = null;
        album_videos = null;
        album_pictures = null;
    }

    private void initActionTitle() {
        // The base class sets up the bar first; the code below then overrides its icons, title and
        // listeners.
        setActionTitle();

        // The views are looked up in the activity, so this needs getActivity() to be non-null,
        // which holds from onCreateView onward.
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        actionRightRightImage = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        actionRightText = (TextView) getActivity().findViewById(R.id.db20_action_right_right_text);
        actionRightRightImage.setImageResource(R.drawable.db20_album_edit);
        actionBack.setImageResource(R.drawable.ic_new_db20_live_white_back);
        actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        actionCenterName.setText(com.module.base.R.string.db20_album);
        actionCenterName.setVisibility(View.VISIBLE);
        // TextView.setTextSize(float) treats the value as scaled pixels.
        actionCenterName.setTextSize(23);
        actionCenterName.setTextColor(getResources().getColor(R.color.color_ffffff));
        actionCenterName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // the shared action bar buttons are forwarded to whichever page is active
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 2 selects the picture fragment; both 0 and 1 go to the video fragment.
                if(index==2){
                	albumPictureFragment.ActionBack();
                }else{
                	albumVideosFragment.ActionBack();
                }
            }
        });

        actionRightRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(index==2){
                	albumPictureFragment.ActionRightImage();
                }else{
                	albumVideosFragment.ActionRightImage();

                }
            }
        });

        actionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(index==2){
                	albumPictureFragment.ActionRightText();
                }else{
                	albumVideosFragment.ActionRightText();
                }

            }
        });

        actionCenterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(index==2){
                	albumPictureFragment.ActionCenterName();
                }else{
                	albumVideosFragment.ActionCenterName();
                }

            }
        });
        // The album bar shows the edit image and hides the right text link.
        actionRightText.setVisibility(View.GONE);
        actionRightRightImage.setVisibility(View.VISIBLE);


    }

    private void initView() {
        album_videos = (TextView) v.findViewById(R.id.db20_album_videos);
        album_pictures = (TextView) v.findViewById(R.id.db20_album_pictures);
        album_videos.setOnClickListener(this);
        album_pictures.setOnClickListener(this);
        mViewPager = (CustomViewPager) v.findViewById(R.id.db20_viewpager);
        // Index 0 is the video fragment and index 1 the picture fragment, which gives the
        // positions used by the page constants.
        fragmentList = new ArrayList<Fragment>();
        albumVideosFragment = new DB20AlbumRecordFragment();
        albumPictureFragment = new DB20AlbumPictureFragment();
        fragmentList.add(albumVideosFragment);
        fragmentList.add(albumPictureFragment);
        // The adapter gets the same instances held in the fields, so the title bar listeners act
        // on the fragments the pager displays. They are registered with this fragment's child
        // fragment manager.
        mViewPager.setAdapter(new FragAdapter(getChildFragmentManager(),fragmentList));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The pager is already at position 0, so this call normally does not fire onPageSelected.
        mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
    }

    /**
     * Returns the prepared fragment instances instead of creating new ones in getItem; its page
     * count is the list size, here 2.
     */
    public class FragAdapter extends FragmentStatePagerAdapter {
    	private List<Fragment> mFragments;
    	
    	public FragAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
    		super(fragmentManager);
    		mFragments = fragments;
    	}

    	@Override
    	public Fragment getItem(int position) {
    		// Shows page number position.
    		return mFragments.get(position); // 显示第position页
    	}
    	
    	@Override
    	public int getCount() {

    		return mFragments.size(); // 共mFragments.size()页
    	}
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
    	public void onPageSelected(int position) {
    		if (position == DB20ALBUM_ID_VIDEO_PAGE) {
                index = 1 ;
                albumVideosFragment.initActionTitle();
                albumPictureFragment.hideActionTitle();
    			album_videos.setBackgroundResource(R.drawable.ic_new_album_left_press_shape);
    	        album_videos.setTextColor(getResources().getColor(R.color.color_ffffff));
    	        album_pictures.setTextColor(getResources().getColor(R.color.color_1C2229));
    	        album_pictures.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
				album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_nor_shape);
    		}
			// A separate check rather than else-if, so a position that is neither 0 nor 1 changes
			// nothing.
			if (position == DB20ALBUM_ID_PIC_PAGE) {
                index = 2;
                albumPictureFragment.initActionTitle();
                albumVideosFragment.hideActionTitle();
                album_pictures.setTextColor(getResources().getColor(R.color.color_ffffff));
                album_pictures.setBackgroundResource(R.drawable.ic_new_album_right_press_shape);
                album_videos.setTextColor(getResources().getColor(R.color.color_1C2229));
                album_videos.setBackgroundResource(R.drawable.ic_new_album_left_nor_shape);
			}
    	}


    	@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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

    /**
     * The cast assumes mContext is a DB20MainActivity and would throw ClassCastException
     * otherwise; true is returned after asking it to start fragment 0.
     */
    @Override
    public boolean onBack() {
        ((DB20MainActivity) mContext).startFragment(0);
        return true;
    }

    /**
     * The handler for LanguageChangeEvent, which calls DB20Finish when that event is delivered to
     * this fragment.
     */
    public void onEventMainThread(LanguageChangeEvent event) {
        DB20Finish();
    }

}
