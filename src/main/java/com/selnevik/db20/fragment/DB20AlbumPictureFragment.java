/*
 * Shows the snapshot pictures stored for the device `gid` as a dated list, with sharing, deleting
 * and multi-select. onPictureChange reads the snapshot folder on a worker thread and builds
 * AlbumRecord entries, then posts FILE_GET to the handler, which builds the adapter on the UI
 * thread. Two list views share one listHash. The swipe list is used for browsing, with share and
 * delete swipe actions. The plain ListView is used in edit mode, where checkboxes set each
 * record's flag. SHOW_EDIT, HIDE_EDIT and delVideo switch between the two views, delete flagged
 * files and update the static title and action views of DB20AlbumFragment.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.base.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.contract.IPictureChangeListener;
import com.selnevik.db20.adapter.MyPictureAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.db20.view.ImagePagerActivity;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DB20AlbumPictureFragment extends DB20BaseFragment implements IPictureChangeListener {

    private View v;
    private ListView mListView;
    private SwipeMenuListView mSwipeMenuListView;
    private MyPictureAdapter mAdapter;
    private FragmentManager ftm;
    private RelativeLayout shareanddel;
    /**
     * True while the checkbox selection mode is active. ActionRightImage toggles it, and
     * hideActionTitle, ActionBack, onStop and the batch-delete confirmation set it back to false.
     */
    private boolean isEdit = false;
    private Dialog build;
    /**
     * Running count of flagged records. Row clicks, select-all and deselect-all raise or lower it
     * by the number of flags they actually change, and HIDE_EDIT resets it to 0 after removing
     * flagged records.
     */
    private int checkNum;
    /**
     * Whether the right-hand action text currently means "deselect all". Entering edit mode resets
     * it to false, so the first ActionRightText call selects everything.
     */
    private boolean isSelect;
    private final static String FILE_TYPE = "image/*";
    /**
     * Path of the first name returned by folder.list(), set by the worker thread in
     * onPictureChange; FILE_GET uses it to start a media scan.
     */
    private String SCAN_PATH;
    /**
     * Connection returned by SystemUtility.scanFile. It is disconnected before each new scan and
     * in onDestroy, so at most one is held at a time.
     */
    private MediaScannerConnection conn;
    private static final Log LOG = Log.getLog();
    /**
     * Snapshot directory for `gid`, built in onCreateView from the snapshot path with an empty
     * file name.
     */
    private File folder;
    /**
     * Message codes handled by `handler`. SHOW_EDIT and HIDE_EDIT are posted with zero delay, so
     * they run on a later pass of the message loop rather than inside the calling click handler.
     */
    protected static final int SHOW_EDIT = 0;
    protected static final int HIDE_EDIT = 1;
    protected static final int DEL = 2;
    protected static final int FILE_GET = 3;
    /**
     * Names returned by the last folder.list() call; the worker thread copies this reference into
     * a local before parsing.
     */
    private String[] allFiles;


    /**
     * Records behind every adapter in this fragment. Positions given to delVideo and used in the
     * click handlers index into it after getPosition has converted adapter rows. FILE_GET replaces
     * the list as a whole, while deletes remove entries in place.
     */
    private ArrayList<AlbumRecord> listHash;
    /**
     * Handler created with the no-argument constructor, so it delivers messages on the looper of
     * the thread that constructs the fragment. All list and view changes driven by messages happen
     * here, and the worker thread only hands over its result through FILE_GET.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_EDIT:
                    // With no records there is nothing to show checkboxes for, so the view stays
                    // in browse mode.
                    if (listHash == null || listHash.size() == 0) {
                        return;
                    }
                    // A fresh adapter over the same listHash goes into the plain ListView, whose
                    // row clicks toggle checkboxes instead of opening the pager.
                    mAdapter = new MyPictureAdapter(listHash, getActivity());
                    mListView.setAdapter(mAdapter);
                    mAdapter.showCheckbox();
                    mSwipeMenuListView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
                        @Override
                        public void onTitleTouch() {
                            // A touch on a date title row turns swiping off, and a touch on
                            // picture content turns it back on, so only picture rows expose the
                            // share and delete swipe menu.
                            mSwipeMenuListView.setCanSwipe(false);
                        }

                        @Override
                        public void onContentTouch() {
                            mSwipeMenuListView.setCanSwipe(true);
                        }
                    });
                    dataChanged();
                    break;

                case HIDE_EDIT:
                    if (listHash == null || listHash.size() == 0) {
                        return;
                    }
                    // The iterator's remove is used so that flagged records can be dropped while
                    // the list is being walked, which removing through listHash directly would not
                    // allow. The file behind each flagged record is deleted first.
                    for (Iterator<AlbumRecord> iterator = listHash.iterator(); iterator.hasNext(); ) {
                        AlbumRecord photoRecod = iterator.next();
                        if (photoRecod.getFlag()) {
                            String filePath = photoRecod.getFilePath();
                            File file = new File(filePath);
                            deleteFile(file);
                            iterator.remove();
                        }
                    }
                    checkNum = 0;
                    // The title is first reset to the plain string and gets a count suffix only if
                    // records remain. For example, with 5 records and 2 flagged, 2 files are
                    // deleted and the title ends in "(3)".
                    DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores));
                    if (listHash.size() > 0) {
                        DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores) + "(" + listHash.size() + ")");
                    }
                    // The swipe list gets a new adapter without checkboxes and becomes the visible
                    // list again, returning to browse mode.
                    mAdapter = new MyPictureAdapter(listHash, getActivity());
                    mSwipeMenuListView.setAdapter(mAdapter);
                    mAdapter.hideCheckbox();
                    mSwipeMenuListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
                        @Override
                        public void onTitleTouch() {
                            mSwipeMenuListView.setCanSwipe(false);
                        }

                        @Override
                        public void onContentTouch() {
                            mSwipeMenuListView.setCanSwipe(true);
                        }
                    });

                    dataChanged();
                    break;
                // Restores the action bar edit icon and bottom bar, then leaves the actual removal
                // of flagged records to HIDE_EDIT on a later loop pass.
                case DEL:
                    DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                    break;

                case FILE_GET:
                    // The list is taken over even when the view is gone. The adapters and title
                    // are only rebuilt while the swipe list exists and the fragment still has a
                    // view.
                    listHash = (ArrayList<AlbumRecord>) msg.obj;
                    if (mSwipeMenuListView != null && getView() != null) {
                        if (SCAN_PATH != null) {
                            startScan();
                        }
                        mAdapter = new MyPictureAdapter(listHash, getActivity());
                        mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
                            @Override
                            public void onTitleTouch() {
                                mSwipeMenuListView.setCanSwipe(false);
                            }

                            @Override
                            public void onContentTouch() {
                                mSwipeMenuListView.setCanSwipe(true);
                            }
                        });
                        // Both list views get the same adapter instance, so whichever one is
                        // visible shows the new records.
                        mListView.setAdapter(mAdapter);
                        mSwipeMenuListView.setAdapter(mAdapter);

                        // With no parsed pictures, the title shows no count; otherwise it shows
                        // the record count in parentheses.
                        if (mAdapter.getCount() <= 0) {
                            DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores));
                        } else {
                            DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores) + "(" + listHash.size() + ")");
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fragment manager of the hosting activity, kept in `ftm`.
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(com.selnevik.selnevik.R.layout.db20_frag_albumpicture, null);
        initView();
        showMainBottom();
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds the same two actions for every swipeable row: index 0 shares and index 1
            // deletes, each 78 dp wide, which is 156 px at a display density of 2.0.
            @Override
            public void create(SwipeMenu menu) {
                // create "share" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(com.selnevik.selnevik.R.color.color_4b8dd8)));
                // set item width
                openItem.setWidth(dp2px(78));
                // set a icon
                openItem.setIcon(com.selnevik.selnevik.R.drawable.de20_history_whiteshare);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(com.selnevik.selnevik.R.color.db20_album_del)));
                // set item width
                deleteItem.setWidth(dp2px(78));
                // set a icon
                deleteItem.setIcon(com.selnevik.selnevik.R.drawable.de20_history_whitedelete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);

        // step 2. listener item click event
        mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // `position` is an adapter row that includes date title rows, so it goes through
            // getPosition before indexing listHash. A share action sends the single file path, and
            // a delete action opens the confirmation dialog for that one record.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:

                        String filePath = listHash.get(getPosition(position)).getFilePath();

                        shareSingleImage(filePath, SHARE_TYPE_IMG);
                        break;
                    case 1:
                        delVideo(getPosition(position));
                        break;
                }
            }
        });

        // set SwipeListener
        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }

            @Override
            public void onCheckUp(int position) {
                // checkUp
            }
        });

        // Returns false, so long presses are not consumed here.
        mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });
        // Opens the full-screen pager over all records, starting at the tapped picture. Before
        // starting it, this fragment is registered as the pager's static picture-change listener.
        mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                //0 是大标题
                if (index == 0) {
                    return;
                }
                int position = getPosition(index);

                String filePath = listHash.get(position).getFilePath();

                Intent in = new Intent(getActivity(), ImagePagerActivity.class);
                in.putExtra("image_urls", listHash);
                in.putExtra("image_index", position);
                ImagePagerActivity.setOnPictureChangeListener(DB20AlbumPictureFragment.this);
                startActivityForResult(in, 1001);
            }
        });
        // The list is loaded on creation unless edit mode is still active.
        folder = new File(SystemUtility.getPT180SnapshotPath(gid, ""));
        if (folder != null && !isEdit) {
            onPictureChange();
        }
        return v;
    }


    /**
     * Converts an adapter row index into a listHash index by subtracting the title rows above it.
     * It counts one title for the first record, plus one more each time a record's day differs
     * from the previous record's day, and only checks records before the target. For days
     * [A,A,B,B], row 4 gives: i=1 same day, i=2 new day so the count becomes 2, i=3 stops, and the
     * result is 4-2=2. Row 2 returns 1.
     */
    private int getPosition(int position) {
        int postion = 1;
        for (int i = 1; i < listHash.size(); i++) {
            if (i < position - postion) {

                if (listHash.get(i).getDay().equalsIgnoreCase(listHash.get((i - 1)).getDay())) {
                    continue;
                } else {
                    postion++;
                }
            } else {
                break;
            }
        }
        return position - postion;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initView() {
        mListView = (ListView) v.findViewById(com.selnevik.selnevik.R.id.db20_albumvideo_listView);
        mSwipeMenuListView = (SwipeMenuListView) v.findViewById(com.selnevik.selnevik.R.id.db20_swipeMenuListView);
        // The share and delete buttons in the bottom bar both route to this fragment's onClick.
        ImageButton del = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_del_btn1);
        ImageButton share = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_share_btn);
        share.setOnClickListener(this);
        shareanddel = (RelativeLayout) v.findViewById(com.module.cloud.R.id.db20_shareanddel);
        del.setOnClickListener(this);
        // 每次进入都需要隐藏
        shareanddel.setVisibility(View.GONE);

        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // Edit-mode row clicks: the title row is ignored, and any other row toggles its checkbox
        // and mirrors the state into the record's flag and checkNum. The alpha of 1 or 0 shows or
        // hides the checkbox image.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                //0 是大标题
                if (index == 0) {
                    return;
                }

                int position = getPosition(index);

                MyPictureAdapter.ViewHolder holder = (MyPictureAdapter.ViewHolder) view.getTag();
                holder.videosCheckbox.toggle();
                if (holder.videosCheckbox.isChecked()) {
                    listHash.get(position).setFlag(true);
                    checkNum++;
                    holder.videosCheckbox.setAlpha(1.0f);
                } else {
                    listHash.get(position).setFlag(false);
                    checkNum--;
                    holder.videosCheckbox.setAlpha(0f);
                }

            }
        });
    }

    /**
     * Leaves edit mode if it is active, restoring the action bar back and edit icons and hiding
     * the checkboxes. The main bottom bar is always shown again and the share/delete bar hidden,
     * whether or not edit mode was on.
     */
    @Override
    public void hideActionTitle() {
        if (isEdit) {
            mAdapter.hideCheckbox();
            DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
            DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
            mAdapter.hideCheckbox();
            isEdit = false;
        }
        showMainBottom();
        shareanddel.setVisibility(View.GONE);
    }


    /**
     * The delete button starts a batch delete of flagged records through delVideo(-1). The share
     * button collects the file paths of flagged records and returns without sharing if there are
     * none.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.module.cloud.R.id.db20_del_btn1) {
            delVideo(-1);
        } else if (id == com.module.cloud.R.id.db20_share_btn) {
            if (listHash == null || listHash.size() == 0) {
                return;
            }
            List<AlbumRecord> list1 = listHash;
            Iterator<AlbumRecord> iterator = list1.iterator();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                AlbumRecord photoRecod = iterator.next();
                if (photoRecod.getFlag()) {
                    String filePath = photoRecod.getFilePath();
                    list.add(filePath);
                }
            }
            if (list.size() == 0) {
                return;
            }
            // Exactly one path is shared with shareSingleImage, and two or more go to
            // shareMultipleImage; for example, three flagged pictures produce a single
            // multiple-image share.
            for (int i = 0; i < list.size(); i++) {
                if (list.size() == 1) {
                    shareSingleImage(list.get(i), SHARE_TYPE_IMG);
                    return;
                }
            }
            shareMultipleImage(list, SHARE_TYPE_IMG);
        }
    }

    /**
     * Asks the main activity to start fragment 0 and reports the back event as handled.
     */
    @Override
    public boolean onBack() {
        ((DB20MainActivity) getActivity()).startFragment(0);
        return true;
    }

    /**
     * A numPosition of -1 means "all flagged records"; any other value is a listHash index already
     * converted by getPosition. In batch mode, with nothing flagged, no dialog appears.
     */
    @SuppressLint("ResourceAsColor")
    private void delVideo(final int numPosition) {
        if (listHash == null || listHash.size() == 0) {
            return;
        }
        boolean hasSelect = false;
        int checkCount = 0;
        if (numPosition == -1) {
            for (AlbumRecord record : listHash) {
                if (record.getFlag()) {
                    hasSelect = true;
                    checkCount++;
                }
                // Counting stops at two because the dialog title only tells apart exactly one
                // selection from several.
                if (checkCount >= 2) {
                    break;
                }
            }
            if (!hasSelect) {
                return;
            }
        }


        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        //使自定义布局生效
        build.show();
        Window window = build.getWindow();
        //设置窗体尺寸
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        //导入自定义的布局
        window.setContentView(com.selnevik.selnevik.R.layout.db20_dialog_custom);

        RelativeLayout bg = (RelativeLayout) build.findViewById(com.module.view.R.id.dialog_background);


        TextView title = (TextView) build.findViewById(com.selnevik.selnevik.R.id.remind_text);
        // A batch with two or more flagged records uses db20_picture_delete_title. A single swiped
        // record, or a batch with exactly one flag, uses db20_picture_delete_this.
        if (numPosition == -1 && checkCount != 1) {
            title.setText(R.string.db20_picture_delete_title);
        } else {
            title.setText(R.string.db20_picture_delete_this);
        }

        TextView cont = (TextView) build.findViewById(com.selnevik.selnevik.R.id.content_text);
        cont.setText(R.string.db20_delete_describe);
        Button dismiss = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_cancel);
        Button determine = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_ok);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single delete removes the file and the record right away and rebuilds the
                // swipe list adapter. The title count is then set from the new size, and is
                // dropped when the list becomes empty.
                if (numPosition != -1) {
                    String filePath = listHash.get(numPosition).getFilePath();

                    File file = new File(filePath);
                    deleteFile(file);
                    DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    listHash.remove(numPosition);
                    mAdapter = new MyPictureAdapter(listHash, getActivity());
                    mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
                        @Override
                        public void onTitleTouch() {
                            mSwipeMenuListView.setCanSwipe(false);
                        }

                        @Override
                        public void onContentTouch() {
                            mSwipeMenuListView.setCanSwipe(true);
                        }
                    });
                    mAdapter.hideCheckbox();
                    mSwipeMenuListView.setAdapter(mAdapter);
                    mSwipeMenuListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores) + (listHash.size() > 0 ? "(" + listHash.size() + ")" : ""));
                } else {
                    DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    // A batch delete hands the removal to HIDE_EDIT. The count written just below
                    // reflects the list before removal, and HIDE_EDIT replaces it with the final
                    // count when it runs.
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                    isEdit = false;
                    DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.db20_archive_pictores) + "(" + listHash.size() + ")");
                }
                build.dismiss();
            }
        });
    }

    /**
     * Disconnects any previous scanner connection before asking SystemUtility to scan SCAN_PATH as
     * an image.
     */
    private void startScan() {
        if (conn != null) {
            conn.disconnect();
        }
        conn = SystemUtility.scanFile(getActivity(), SCAN_PATH, FILE_TYPE);
    }

    /**
     * Converts density-independent pixels to pixels for the current display; the float result is
     * truncated by the int cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 删除文件
    public void deleteFile(File dir) {
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
            }
            dir.delete();
        }
    }

    /**
     * Refreshes the current mAdapter, so callers must run after an adapter has been created.
     */
    private void dataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the folder on the calling thread, then parses the names on a new worker thread that
     * sends the sorted result as FILE_GET.
     */
    @Override
    public void onPictureChange() {
        if (folder != null) {
            allFiles = folder.list();
            // When the folder cannot be listed, no thread runs and listHash keeps its
            // previous contents.
            if (allFiles != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Works on a local list, so the field listHash is replaced only when
                        // FILE_GET is handled.
                        final String[] allFiles = DB20AlbumPictureFragment.this.allFiles;
                        final ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();
                        if (allFiles != null && allFiles.length > 0) {
                            // Names are visited from last to first; the final order comes from the
                            // sort below.
                            for (int i = allFiles.length; i > 0; i--) {
                                String s = allFiles[i - 1];
                                // Keeps names containing both ".png" and the DB20 picture marker.
                                // After the marker is removed, exactly 19 characters must remain.
                                // Within them, characters 0-3, 4-5 and 6-7 give year, month and
                                // day, character 8 is skipped, and 9-10, 11-12 and 13-14 give
                                // hour, minute and second.
                                if (s.contains(".png") && s.contains(SystemUtility.DB20_PIC_FILE_NAME)) {
                                    String timeStamp = s.replace(SystemUtility.DB20_PIC_FILE_NAME, "");
                                    if (timeStamp.length() == 19) {
                                        String year = timeStamp.substring(0, 4);
                                        String month = timeStamp.substring(4, 6);
                                        String day = timeStamp.substring(6, 8);
                                        // The cached per-device setting picks the date layout: "0"
                                        // gives year/month/day, "1" gives month/day/year, and "2"
                                        // or any other value falls to day/month/year.
                                        String dateFormat = mMemoryCache.get(gid + "date_format");
                                        //0：year/month/day,1:month/day/year  ,2:day/month/year;
                                        int flag = -1;
                                        switch (dateFormat) {
                                            case "0":
                                                flag = 0;
                                                break;
                                            case "1":
                                                flag = 1;

                                                break;
                                            case "2":
                                                flag = 2;
                                                break;
                                        }

                                        switch (flag) {
                                            case 0:
                                                dateFormat = year + "/" + month + "/" + day;
                                                break;
                                            case 1:
                                                dateFormat = month + "/" + day + "/" + year;
                                                break;
                                            case 2:
                                                dateFormat = day + "/" + month + "/" + year;
                                                break;
                                            default:
                                                dateFormat = day + "/" + month + "/" + year;
                                                break;
                                        }
                                        String hour = timeStamp.substring(9, 11);
                                        String min = timeStamp.substring(11, 13);
                                        String sec = timeStamp.substring(13, 15);
                                        String time;

                                        // One leading zero is removed from the hour unless the
                                        // hour is "00". For example, "09","30","05" becomes
                                        // "9:30:05", while "00" stays "00:30:05".
                                        if (hour.substring(0, 2).equals("00")) {
                                            time = hour + ":" + min + ":" + sec;
                                        } else {
                                            if (hour.substring(0, 1).equals("0")) {
                                                hour = hour.substring(1, 2);
                                            }
                                            time = hour + ":" + min + ":" + sec;
                                        }
                                        String snapshotPath = SystemUtility.getPT180SnapshotPath(gid, s);
                                        AlbumRecord photoRecod = new AlbumRecord();
                                        photoRecod.setDay(dateFormat);
                                        photoRecod.setFilePath(snapshotPath);
                                        photoRecod.setTime(time);
                                        photoRecod.setFlag(false);
                                        LOG.e(s);
                                        photoRecod.setFileName(s);

                                        listHash.add(photoRecod);
                                    }
                                }
                            }

                            // SCAN_PATH is set from the first listed name, whether or not that
                            // name passed the filter above.
                            SCAN_PATH = SystemUtility.getPT180SnapshotPath(gid, allFiles[0]);
                        }
                        // AlbumRecord serves as the comparator, so the order of the list comes
                        // from its compare method.
                        Collections.sort(listHash, new AlbumRecord());
                        Message message = new Message();
                        message.what = FILE_GET;
                        message.obj = listHash;
                        handler.sendMessage(message);
                    }
                }).start();


            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any queued SHOW_EDIT, HIDE_EDIT or FILE_GET, so none of them runs after the
        // fragment stops.
        handler.removeCallbacksAndMessages(null);
        // Leaving while in edit mode restores browse mode and the action bar, so the fragment
        // comes back without checkboxes.
        if (isEdit) {
            shareanddel.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
            DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
            isEdit = false;
        }
        shareanddel.setVisibility(View.GONE);
        showMainBottom();
    }

    @Override
    public void onDestroy() {
        // Releases the scanner connection opened by the last startScan.
        if (conn != null) {
            conn.disconnect();
        }

        super.onDestroy();
    }

    public void ActionCenterName() {
    }

    /**
     * With no records, back goes straight to fragment 0. In edit mode, back only leaves edit mode
     * and restores browse mode. Flags set during selection stay as they are until ActionRightImage
     * clears them. Otherwise DB20Finish runs.
     */
    public void ActionBack() {
        if (listHash == null || listHash.size() == 0) {
            onBack();
            return;
        }

        if (isEdit) {
            DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
            shareanddel.setVisibility(View.GONE);
            showMainBottom();
            if (mAdapter != null) {
                mAdapter.hideCheckbox();
            }
            isEdit = false;
            mSwipeMenuListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            DB20Finish();
        }


    }

    /**
     * Toggles edit mode and clears every flag, lowering checkNum once per cleared flag. Entering
     * edit mode shows the select text, the cancel icon and the share/delete bar, then posts
     * SHOW_EDIT to switch lists. When toggling off, this method only clears the flags.
     */
    public void ActionRightImage() {
        if (listHash == null || listHash.size() == 0) {
            return;
        }
        isEdit = !isEdit;
        if (listHash != null && listHash.size() != 0) {
            for (int i = 0; i < listHash.size(); i++) {
                if (listHash.get(i).getFlag()) {
                    listHash.get(i).setFlag(false);
                    checkNum--;
                }
            }
        }
        if (isEdit) {
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
            DB20AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.db20_live_quality));
            DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.k1_a_cancel);
            shareanddel.setVisibility(View.VISIBLE);
            hideMainBottom();
            handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
            isSelect = false;

        }
    }

    /**
     * Alternates between select-all and deselect-all. checkNum changes only for records whose flag
     * actually flips; for example, with 5 records and 2 already flagged, select-all flags 3 more
     * and adds 3.
     */
    public void ActionRightText() {
        if (listHash == null || listHash.size() == 0) {
            return;
        }
        isSelect = !isSelect;
        if (!isSelect) {
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(false);
                        checkNum--;
                    }
                }
            }
        } else {
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
            if (listHash != null && listHash.size() != 0) {
                for (int i = 0; i < listHash.size(); i++) {
                    if (!listHash.get(i).getFlag()) {
                        listHash.get(i).setFlag(true);
                        checkNum++;
                    }
                }
            }
        }
        dataChanged();
    }

    /**
     * Sends a fixed plain-text message through the system chooser with an empty chooser title.
     */
    public void shareText() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, ""));
    }


    /**
     * Shows the swipe list and hides the plain list without touching the adapter or the flags.
     */
    public void initActionTitle() {
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }
}
