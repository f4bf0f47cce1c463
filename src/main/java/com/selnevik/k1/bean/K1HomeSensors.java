/*
 * Builds and refreshes a swipeable sensor panel: a JazzyViewPager whose page 0 is a pulsing home
 * view and whose later pages each show up to eight entries from a shared K1Sensor list, plus a row
 * of page dots in viewPoints. The constructor and updateHomeSensors both go through
 * ViewLiveSensorEvent. On the first call it creates the pager; after that it reconciles the dots,
 * the page count and the data, then asks the adapter to rebuild every page. Tapping a sensor tile
 * stores that sensor in the adapter's c_sensor and c_Position and its uid in the outer
 * uid_pressed, so the rebuilt page shows that sensor's controls at the top. The control buttons
 * and the seek bar send commands through K1MainFragment (sendOn, sendOff, sendSeek). They also
 * write the new value into c_sensor so the next rebuild draws it.
 */
package com.selnevik.k1.bean;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.K1Sensor;
import com.selnevik.MainApplication;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.k1.fragment.K1MainFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class K1HomeSensors {

    private static final Log LOG = Log.getLog();
    private Activity mActivity;
    private View mView;

    /**
     * Created by the first ViewLiveSensorEvent call, which the constructor makes, so it is
     * non-null once construction has finished.
     */
    public JazzyViewPager mJazzy;
    private List<K1Sensor> mSensorList;
    private K1MainFragment ftm;
    /**
     * Holds the page dots. ViewLiveSensorEvent removes surplus dots by child index, so this
     * group's children must be exactly the dots, in page order.
     */
    private ViewGroup viewPoints;
    private SensorCtrlAdapter pagerAdapter;
    /**
     * One dot per pager page, with the array index equal to the page position; dot 0 uses the home
     * icon.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    private RelativeLayout pageLayout;
    /**
     * Number of dots currently built and attached. It starts at 0, so the first
     * ViewLiveSensorEvent call always builds the dot array.
     */
    private int imgCount = 0;
    private int mCountPage;
    /**
     * Filled in the constructor with the default display size; setupJazziness sizes the pager from
     * it.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    protected Toast toast;
    /**
     * Page last selected, set by the page-change listener. A newly created dot is dimmed unless
     * its index equals this value.
     */
    protected int mPosition=0;
    protected int mPosPressed=-1;
    /**
     * Uid of the sensor tile last tapped; updateViewSensor gives the tile with this uid its
     * pressed drawable. Empty until the first tap.
     */
    protected String uid_pressed="";
    public int currIndex = -1;
    public int alarmViewIndex = -1;
    /**
     * Function-type codes from R.array.h_id_list. The index of the matching code picks the
     * drawable from the four-entry image arrays below, so any code that matches must sit at index
     * 0 to 3.
     */
    private String[] sensor_id;
    private Integer[] mOffImageIds;
    private Integer[] mOffPressImageIds;
    private Integer[] mOnImageIds;
    private Integer[] mOnPressImageIds;
    private Integer[] mUpOnImageIds;
    private Integer[] mUpOffImageIds;
    private MainApplication mApp;

    public K1HomeSensors(MainApplication mApp, Activity mActivity, K1MainFragment ftm, View mView, ViewGroup viewPoints, List<K1Sensor> mSensorList, int mCountPage){
        this.mActivity = mActivity;
        this.mView = mView;
        this.mApp = mApp;
        this.mSensorList = mSensorList;
        this.ftm = ftm;
        this.viewPoints = viewPoints;
        this.mCountPage = mCountPage;
        mPosPressed=-1;
        uid_pressed="";
        alarmViewIndex = -1;
        // Replaces the viewPoints argument assigned above with the group found in mView under
        // R.id.viewPoints.
        this.viewPoints = (ViewGroup)mView.findViewById(R.id.viewPoints);

        // The metrics must be read before ViewLiveSensorEvent runs below, because setupJazziness
        // derives the pager size from dm.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sensor_id = mActivity.getResources().getStringArray(R.array.h_id_list);

        // light ; lock ; socket ; nest
        mOffImageIds = new Integer[] { R.drawable.k1_h_light_off, R.drawable.k1_h_lock_off, R.drawable.k1_h_socket_off,R.drawable.nest_btn_blue_nor1};
        // Pressed variants, chosen by updateViewSensor when the tile's uid equals uid_pressed.
        mOffPressImageIds = new Integer[] {R.drawable.k1_h_light_off_press, R.drawable.k1_h_lock_off_press, R.drawable.k1_h_socket_off_press,R.drawable.nest_btn_blue_nor1 };

        mOnImageIds = new Integer[] { R.drawable.k1_h_light_on, R.drawable.k1_h_lock_on, R.drawable.k1_h_socket_on,R.drawable.nest_btn_blue_nor1 };
        // Entry 3 of this array is also the nest tile background when the chime is neither heat
        // nor off.
        mOnPressImageIds = new Integer[] {R.drawable.k1_h_light_on_press, R.drawable.k1_h_lock_on_press, R.drawable.k1_h_socket_on_press,R.drawable.nest_btn_blue_nor};

        mUpOnImageIds = new Integer[] { R.drawable.k1_h_light_up_on, R.drawable.k1_h_lock_up_on, R.drawable.k1_h_socket_up_on,R.drawable.nest_btn_blue_nor1 };
        mUpOffImageIds = new Integer[] { R.drawable.k1_h_light_up_off, R.drawable.k1_h_lock_up_off, R.drawable.k1_h_socket_up_off,R.drawable.nest_btn_blue_nor1};

        // Runs last because this path reads viewPoints, dm and sensor_id, all assigned above.
        ViewLiveSensorEvent(mSensorList, mCountPage);
    }
    /**
     * Creates the adapter and the pager together. It is reached only from the first
     * ViewLiveSensorEvent call, while pagerAdapter is still null.
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect, int count) {
        pagerAdapter = new SensorCtrlAdapter(count);
        mJazzy = new JazzyViewPager(mActivity);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(pagerAdapter);
        mJazzy.setPageMargin(5);
        // With the limit equal to the page count, every page stays attached, so a data change
        // refreshes all of them and not just those next to the current page.
        mJazzy.setOffscreenPageLimit(count);
        mJazzy.setClipChildren(false);
        // The pager is four fifths of the screen width and full height; on a 1080 by 1920 display
        // that gives 864 by 1920 pixels.
        mJazzy.setLayoutParams(new WindowManager.LayoutParams(dm.widthPixels * 4 / 5,dm.heightPixels));

        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            // Shows the selected page's dot at full opacity and dims the others to 0.3. For
            // example, with four pages and page 2 selected, dots 0, 1 and 3 end at 0.3.
            public void onPageSelected(int position) {
                int postion = mJazzy.getCurrentItem();
                mPosition = postion;
                for (int a = 0; a < imageViews.length; a++) {
                    imageViews[a].setAlpha(1.0f);

                    if (postion != a) {
                        imageViews[a].setAlpha(0.3f);
                    }
                }
            }

            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

        });
    }
    /**
     * Attaches the pager to the k1_h_sensorctrl layout; this must follow setupJazziness, which
     * creates mJazzy.
     */
    private void initSensorCtrlView() {
        pageLayout = (RelativeLayout)mView.findViewById(R.id.k1_h_sensorctrl);
        pageLayout.addView(mJazzy);
    }
    /**
     * count is the total number of pages, including home page 0; page p of the rest shows list
     * entries (p-1)*8 to (p-1)*8+7. This method hides the dot row for one page or fewer, resizes
     * the dot array when the count changes, builds or adjusts the pager, and then hands the list
     * to the adapter.
     */
    public void ViewLiveSensorEvent(List<K1Sensor> sensorList, int count) {
        if(count<=1){
            viewPoints.setVisibility(View.GONE);
        }else {
            viewPoints.setVisibility(View.VISIBLE);
        }
        // The dot array is rebuilt only when the page count differs from the one last applied.
        if(imgCount!=count) {
            ImageView[] oldViews = imageViews;
            imageViews = new ImageView[count];
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < count; i++) {
                // Dots already attached to viewPoints are kept so page selection still reaches them.
                if (oldViews != null && i < oldViews.length) {
                    imageViews[i] = oldViews[i];
                    continue;
                }
                // New dots get wrap-content size and 5 px horizontal padding.
                imageView = new ImageView(mActivity);
                imageView.setLayoutParams(params);
                imageView.setPadding(5, 0, 5, 0);

                imageViews[i] = imageView;

                // Dot 0 marks the home page with its own icon. Any dot that isn't the current page
                // starts at 0.5 alpha, which the page listener later replaces with 0.3 or 1.0.
                if (i == 0) {
                    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.k1_h_focushome));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.5f);
                    }
                } else {
                    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.k1_h_focuscircle));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.5f);
                    }

                }
                imageViews[i].setVisibility(View.VISIBLE);
            }
        }
        if (pagerAdapter == null) {// 第一次显示
            setupJazziness(JazzyViewPager.TransitionEffect.Standard, count);

            initSensorCtrlView();

            // Every dot is attached in page order, which the index-based removal in the else
            // branch relies on.
            for (int i = 0; i < count; i++) {

                viewPoints.addView(imageViews[i]);
            }
        } else {

            // Keeps the offscreen limit equal to the new page count so that all pages stay
            // attached.
            mJazzy.setOffscreenPageLimit(count);

            // Only the difference is applied. Going from 3 to 5 pages attaches imageViews[3] and
            // imageViews[4]; going from 5 to 3 removes child 4 and then child 3, always from the
            // end.
            if (imgCount < count) {
                for (int j = imgCount; j < count; j++) {
                    viewPoints.addView(imageViews[j]);
                }
            } else if (imgCount > count) {
                for (int j = imgCount; j > count; j--) {
                    viewPoints.removeViewAt(j - 1);
                }
            }

        }
        // Set before notifyDataSetChanged, which copies the count into mChildCount for the
        // rebuild.
        pagerAdapter.count = count;

        // A null or empty list is ignored there, so the adapter keeps showing the previous sensors
        // while the page count still changes.
        pagerAdapter.updateSensorData(sensorList);

        // Recorded after the dots are reconciled, so the next call compares against what is now
        // attached.
        imgCount = count;

        // Rebuilds every page, because getItemPosition now answers POSITION_NONE for the next
        // count queries.
        pagerAdapter.notifyDataSetChanged();

    }
    /**
     * Fills one tile: it sets the name label, makes the name and icon visible and picks the icon
     * background. The background depends on the function type, the value and whether this is the
     * tapped sensor; nest entries also get centre text.
     */
    private void updateViewSensor(K1Sensor sc, TextView viewById4,
                                  ImageView viewById5, TextView viewById6) {
        String uid=sc.getUid();
        String funcType=sc.getFuncType();
        String value=sc.getValue();
        String chime=sc.getChime();
        viewById4.setText(sc.getUserName());

        viewById4.setTextColor(mActivity.getResources().getColor(
                R.color.k1_main_zwave_device_color));
        viewById4.setVisibility(View.VISIBLE);
        viewById5.setVisibility(View.VISIBLE);

        // A nest entry is handled on every pass of the loop with the same result. Other entries
        // are handled only on the pass whose code equals funcType. If nothing matches, the icon
        // keeps the background it was inflated with.
        for (int j = 0; j < sensor_id.length; j++) {
            if (funcType.equals("nest")) {
                viewById6.setText(value);
                // A chime containing HEAT or heat shows the value in white on orange. A chime of
                // off, in any case, replaces the text with the off string on grey. Any other chime
                // keeps the value text and uses the nest pressed drawable.
                if (chime.contains("HEAT") || chime.contains("heat")) {
                    viewById6
                            .setTextColor(mActivity.getResources().getColor(com.module.base.R.color.white));
                    viewById5.setBackgroundResource(R.drawable.btn_orange_nor);
                } else if(chime.equalsIgnoreCase("off")){
                    viewById6.setText(com.module.base.R.string.nest_set_off);
                    viewById6
                            .setTextColor(mActivity.getResources().getColor(com.module.base.R.color.white));
                    viewById5.setBackgroundResource(R.drawable.btn_grey_nor);
                } else {
                    viewById5
                            .setBackgroundResource(mOnPressImageIds[3]);
                }
            }else if(funcType.equals(sensor_id[j])){
                // Only the exact string false counts as off; any other string, such as 0 or 255,
                // selects an on drawable.
                if (value.equals("false")) {
                    // The pressed variant is used only for the tile whose uid equals the last
                    // tapped uid.
                    if(uid.equals(uid_pressed)){
                        viewById5
                                .setBackgroundResource(mOffPressImageIds[j]);
                    }else{
                        viewById5
                                .setBackgroundResource(mOffImageIds[j]);
                    }
                } else {
                    if(uid.equals(uid_pressed)){
                        viewById5
                                .setBackgroundResource(mOnPressImageIds[j]);
                    }else{  viewById5
                            .setBackgroundResource(mOnImageIds[j]);
                    }

                }
            }
        }
    }
    /**
     * Public refresh entry point. It follows the same path as construction but reuses the pager
     * and dots already built.
     */
    public void updateHomeSensors(List<K1Sensor> sensorList, int count) {
        ViewLiveSensorEvent(sensorList, count);
    }
    /**
     * Supplies the pages to mJazzy. It also holds the selected sensor and its page, which decide
     * which page shows the top control panel.
     */
    private class SensorCtrlAdapter extends PagerAdapter {

        private RelativeLayout view;
        /**
         * Total page count, including the home page, as last set by ViewLiveSensorEvent.
         */
        private int count = 0;
        /**
         * Number of getItemPosition calls that must still answer POSITION_NONE after a data
         * change.
         */
        private int mChildCount = 0;
        private List<K1Sensor> sensorList = new ArrayList<K1Sensor>();
        /**
         * Placeholder until a tile is tapped. It is read when drawing the page equal to c_Position
         * and by that page's control buttons.
         */
        private K1Sensor c_sensor = new K1Sensor(mActivity);
        /**
         * Starts at 0, the home page, so no sensor page shows the top controls until a tile is
         * tapped.
         */
        protected int c_Position;

        public SensorCtrlAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            // Takes a snapshot of the page count so that each attached page is recreated exactly
            // once.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            return 1.0f;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When a page view is an OutlineContainer, the object returned by instantiateItem is
            // compared with its first child; otherwise the two are compared directly.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds the page from scratch on every call. Page 0 is the home view; every other
            // page is a grid of eight sensor slots plus the top control panel.
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            if (position == 0) {
                this.view = (RelativeLayout) inflater.inflate(R.layout.k1_main_home_item,
                        null);

                final ImageView k1_home_back = (ImageView)view.findViewById(R.id.k1_home_back);
                final ImageView k1_home_back_arm = (ImageView)view.findViewById(R.id.k1_home_back_arm);
                // These two animations restart each other from their end listeners, so
                // k1_home_back pulses between 0.3 and full opacity without end, taking 800 ms each
                // way.
                final AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.3f,1.0f);
                final AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f,0.3f);
                alphaAnimation1.setDuration(800);
                alphaAnimation2.setDuration(800);
                alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        k1_home_back.startAnimation(alphaAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        k1_home_back.startAnimation(alphaAnimation1);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                // The loop begins with the fade from full opacity down to 0.3.
                k1_home_back.startAnimation(alphaAnimation2);

                // The same ping-pong for k1_home_back_arm, at 300 ms per half-cycle.
                final AlphaAnimation alphaAnimation11 = new AlphaAnimation(0.3f,1.0f);
                final AlphaAnimation alphaAnimation22 = new AlphaAnimation(1.0f,0.3f);
                alphaAnimation11.setDuration(300);
                alphaAnimation22.setDuration(300);
                alphaAnimation11.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        k1_home_back_arm.startAnimation(alphaAnimation22);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                alphaAnimation22.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        k1_home_back_arm.startAnimation(alphaAnimation11);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }
                });
                k1_home_back_arm.startAnimation(alphaAnimation22);
                // Passes the freshly inflated home view to the fragment, since the view is new on
                // every rebuild.
                ftm.updateK1HomeView(view);
            }
            else {
                this.view = (RelativeLayout) inflater.inflate(R.layout.k1_h_item_pager,
                    null);
                final TextView upNameText = (TextView)view.findViewById(R.id.k1_h_name_text);
                final Button upOffBtn = (Button)view.findViewById(R.id.k1_h_up_off_btn);
                final Button upOnBtn = (Button)view.findViewById(R.id.k1_h_up_on_btn);
                final SeekBar bar = (SeekBar)view.findViewById(R.id.k1_h_up_seekbar);
                final TextView seekBarValueText = (TextView)view.findViewById(R.id.light_seek_value);
                final RelativeLayout seekLayout = (RelativeLayout)view.findViewById(R.id.seek_rl);
                final LinearLayout itemSensorsLayout = (LinearLayout)view.findViewById(R.id.k1_item_sensors);
                final LinearLayout btnLayout = (LinearLayout)view.findViewById(R.id.k1_h_btn);
                final ImageView upLeftImage = (ImageView)view.findViewById(R.id.k1_h_up_left_image);
                final ImageView upRightImage = (ImageView)view.findViewById(R.id.k1_h_up_right_image);
                ImageView downImage0 = (ImageView)view.findViewById(R.id.k1_h_down_image0);
                ImageView downImage1 = (ImageView)view.findViewById(R.id.k1_h_down_image1);
                ImageView downImage2 = (ImageView)view.findViewById(R.id.k1_h_down_image2);
                ImageView downImage3 = (ImageView)view.findViewById(R.id.k1_h_down_image3);
                ImageView downImage4 = (ImageView)view.findViewById(R.id.k1_h_down_image4);
                ImageView downImage5 = (ImageView)view.findViewById(R.id.k1_h_down_image5);
                ImageView downImage6 = (ImageView)view.findViewById(R.id.k1_h_down_image6);
                ImageView downImage7 = (ImageView)view.findViewById(R.id.k1_h_down_image7);

                final TextView downText0 = (TextView)view.findViewById(R.id.k1_h_down_text0);
                final TextView downText1 = (TextView)view.findViewById(R.id.k1_h_down_text1);
                final TextView downText2 = (TextView)view.findViewById(R.id.k1_h_down_text2);
                final TextView downText3 = (TextView)view.findViewById(R.id.k1_h_down_text3);
                final TextView downText4 = (TextView)view.findViewById(R.id.k1_h_down_text4);
                final TextView downText5 = (TextView)view.findViewById(R.id.k1_h_down_text5);
                final TextView downText6 = (TextView)view.findViewById(R.id.k1_h_down_text6);
                final TextView downText7 = (TextView)view.findViewById(R.id.k1_h_down_text7);

                final TextView downCenterText0 = (TextView)view.findViewById(R.id.k1_h_down_centertext0);
                final TextView downCenterText1 = (TextView)view.findViewById(R.id.k1_h_down_centertext1);
                final TextView downCenterText2 = (TextView)view.findViewById(R.id.k1_h_down_centertext2);
                final TextView downCenterText3 = (TextView)view.findViewById(R.id.k1_h_down_centertext3);
                final TextView downCenterText4 = (TextView)view.findViewById(R.id.k1_h_down_centertext4);
                final TextView downCenterText5 = (TextView)view.findViewById(R.id.k1_h_down_centertext5);
                final TextView downCenterText6 = (TextView)view.findViewById(R.id.k1_h_down_centertext6);
                final TextView downCenterText7 = (TextView)view.findViewById(R.id.k1_h_down_centertext7);
                final TextView zwaveLogo = (TextView) view.findViewById(R.id.k1_h_zwave_logo);
                final LinearLayout zwaveOfflineLayout = (LinearLayout)view.findViewById(R.id.k1_h_zwave_offline);
                final LinearLayout upSensorLayout = (LinearLayout)view.findViewById(R.id.k1_h_up_sensor);


                itemSensorsLayout.setVisibility(View.VISIBLE);

                // Only the page that holds the tapped sensor shows its controls; every other page
                // hides them and shows the zwave logo instead.
                if(c_Position==position) {
                    zwaveLogo.setVisibility(View.GONE);
                    String funcType = c_sensor.getFuncType();
                    String value = c_sensor.getValue();
                    c_sensor.getChime();
                    zwaveOfflineLayout.setVisibility(View.GONE);
                    upSensorLayout.setVisibility(View.VISIBLE);
                    // For nest, the upper panel stays visible without the seek bar.
                    if (funcType.equals("nest")) {
                        upSensorLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                        seekLayout.setVisibility(View.GONE);


                    } else if (funcType.equals("DM")) {
                        upSensorLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.VISIBLE);
                        seekLayout.setVisibility(View.VISIBLE);
                        // Any non-empty dimmer value other than 0 counts as on. The label and bar
                        // follow the value only when it is 1 to 99, so the 255 written by the on
                        // button leaves both as inflated. The value is parsed with
                        // Integer.valueOf, which throws NumberFormatException unless the string is
                        // numeric.
                        if (value != null && value.length() > 0&&!value.equals("0")) {
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_light_up_on);
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                            int seekNum = Integer.valueOf(value);
                            if(seekNum>0&&seekNum<100){
                                seekBarValueText.setText(seekNum+"%");
                                bar.setProgress(seekNum);
                            }
                        } else {
                            // Off state: the label and bar go to 0 and the off button takes the
                            // highlight selector.
                            seekBarValueText.setText("0%");
                            bar.setProgress(0);
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_light_up_off);
                        }


                    } else if (funcType.equals("LC")) {
                        upSensorLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                        seekLayout.setVisibility(View.GONE);
                        // For a lock, true shows the lock_up_off image and highlights the on
                        // button; any other value shows lock_up_on and highlights the off button.
                        if (value.equals("true")) {
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_lock_up_off);
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                        } else {
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_lock_up_on);
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                        }

                    } else if (funcType.equals("PS")) {
                        upSensorLayout.setVisibility(View.VISIBLE);
                        bar.setVisibility(View.GONE);
                        seekLayout.setVisibility(View.GONE);
                        // For a socket, true shows the on image and highlights the on button; any
                        // other value shows the off pair.
                        if (value.equals("true")) {
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_socket_up_on);
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                        } else {
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_socket_up_off);
                            upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                            upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                        }

                    }
                }else{
                    zwaveLogo.setVisibility(View.VISIBLE);
                    upSensorLayout.setVisibility(View.GONE);

                }
                // Page p holds list entries (p-1)*8 to (p-1)*8+7. For p = 2 that is indices 8 to
                // 15; with 11 sensors only slots 0 to 2 are filled, and the rest keep their
                // inflated look.
                int start = (position -1) * 8;
                int scSize = sensorList.size();
                for (int i = 0; i < 8; i++) {
                    int scCount = start + i;
                    if (scCount < scSize) {
                        K1Sensor sc = sensorList.get(scCount);
                        if(i==0){
                            updateViewSensor(sc,downText0,downImage0,downCenterText0);
                        }else if(i==1){
                            updateViewSensor(sc,downText1,downImage1,downCenterText1);
                        }else if(i==2){
                            updateViewSensor(sc,downText2,downImage2,downCenterText2);
                        }else if(i==3){
                            updateViewSensor(sc,downText3,downImage3,downCenterText3);
                        }else if(i==4){
                            updateViewSensor(sc,downText4,downImage4,downCenterText4);
                        }else if(i==5){
                            updateViewSensor(sc,downText5,downImage5,downCenterText5);
                        }else if(i==6){
                            updateViewSensor(sc,downText6,downImage6,downCenterText6);
                        }else if(i==7){
                            updateViewSensor(sc,downText7,downImage7,downCenterText7);
                        }
                    }

                }


                // For a dimmer this sends level 0 and for a socket it calls sendOff, storing the
                // new value in c_sensor. A lock only changes its image, sends nothing and keeps
                // its value. The value is stored before notifyDataSetChanged, so the rebuilt page
                // draws the new state.
                upOffBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(c_sensor.getFuncType().equals("DM")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_light_up_off);
                            ftm.sendSeek(c_sensor,0);
                            c_sensor.setValue("0");
                        }else if(c_sensor.getFuncType().equals("LC")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_lock_up_off);
                        }else if(c_sensor.getFuncType().equals("PS")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_socket_up_off);
                            ftm.sendOff(c_sensor);
                            c_sensor.setValue("false");
                        }
                        upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                        upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                        notifyDataSetChanged();
                    }
                });
                // Mirrors the off button: a dimmer gets level 255 and value 255, a socket gets
                // sendOn and value true, and a lock only changes its image.
                upOnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(c_sensor.getFuncType().equals("DM")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_light_up_on);
                            ftm.sendSeek(c_sensor,255);
                            c_sensor.setValue("255");
                        }else if(c_sensor.getFuncType().equals("LC")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_lock_up_on);
                        }else if(c_sensor.getFuncType().equals("PS")){
                            upLeftImage.setBackgroundResource(R.drawable.k1_h_socket_up_on);
                            ftm.sendOn(c_sensor);
                            c_sensor.setValue("true");
                        }
                        upOffBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_shape_back_selector));
                        upOnBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.k1_h_share_yellow_selector));
                        notifyDataSetChanged();
                    }
                });

                // Tapping a tile selects its sensor, and c_sensor, c_Position and uid_pressed
                // change together. The pager is then rebuilt so this page shows the top controls
                // and the tile its pressed drawable. A nest sensor opens the nest fragment instead
                // of rebuilding.
                downImage0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_sensor = sensorList.get((position-1)*8);
                        String uid_pressed_temp = c_sensor.getUid();
                        c_Position = position;
                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                // Same selection as slot 0, for list index (position-1)*8+1; slots 1 to 7 also
                // store that index in mPosPressed.
                downImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+1;
                        c_sensor = sensorList.get((position-1)*8+1);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                downImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        // For example, slot 2 on page 3 maps to list index (3-1)*8+2 = 18.
                        mPosPressed=(position-1)*8+2;
                        c_sensor = sensorList.get((position-1)*8+2);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                downImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+3;
                        c_sensor = sensorList.get((position-1)*8+3);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                downImage4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+4;
                        c_sensor = sensorList.get((position-1)*8+4);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                downImage5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+5;
                        c_sensor = sensorList.get((position-1)*8+5);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                downImage6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+6;
                        c_sensor = sensorList.get((position-1)*8+6);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });
                // The last slot of the page, at list index (position-1)*8+7.
                downImage7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_Position = position;
                        mPosPressed=(position-1)*8+7;
                        c_sensor = sensorList.get((position-1)*8+7);
                        String uid_pressed_temp = c_sensor.getUid();

                        uid_pressed = uid_pressed_temp;
                        upNameText.setText(c_sensor.getUserName());
                        if (c_sensor.getFuncType().equals("nest")) {
                            ftm.startNestFragment();
                        }else {
                            notifyDataSetChanged();
                        }

                    }
                });

                // The label follows each progress step, but a command is sent only once, when the
                // finger lifts. The listener is attached after the initial setProgress above, so
                // building the page sends no command.
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    private int progress;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        ftm.sendSeek(c_sensor,this.progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Captures the starting progress, so a touch with no movement still sends
                        // the current level.
                        this.progress = seekBar.getProgress();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        seekBarValueText.setText(progress+"%");
                        this.progress = progress;
                    }
                });
            }
            // Pages fill the container, and mJazzy records the view for this position so that
            // transitions and destroyItem can find it.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mJazzy.setObjectForPosition(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position through the pager's own map instead of using the
            // object argument.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // force every page to be recreated after a data change
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            // Once the budget is used up, pages keep their positions, which is the PagerAdapter
            // default.
            return super.getItemPosition(object);
        }

        public void updateSensorData(List<K1Sensor> sensorList) {
            // A null or empty list leaves the previous data in place.
            if (sensorList != null && sensorList.size() > 0) {
                this.sensorList = sensorList;
            }
        }

    }

}
