/*
 * Shows a device's recorded clips and lets the user play, share or delete them. Each clip is found
 * as a .png thumbnail in the device's record folder, with an .mp4 clip of the same base name
 * beside it. onPictureChange lists that folder on a worker thread, builds and sorts AlbumRecord
 * entries, and posts them to the handler as FILE_GET, which binds one adapter to both lists. Two
 * list views share listHash: a swipe list for normal mode, with share and delete actions on each
 * row, and a plain list for edit mode, where taps set each record's flag. Title-bar actions toggle
 * edit mode and select-all, and bulk deletion goes through a confirm dialog and then HIDE_EDIT,
 * which removes both files of each flagged record on the main thread.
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
import android.support.v4.content.ContextCompat;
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
import com.selnevik.db20.activity.DB20AlbumRecordPlayActivity;
import com.selnevik.contract.IPictureChangeListener;
import com.selnevik.db20.adapter.MyAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as the click listener for the bottom share and delete buttons, and as the
 * picture-change listener handed to the play activity.
 */
public class DB20AlbumRecordFragment extends DB20BaseFragment implements IPictureChangeListener {
    private static final Log LOG = Log.getLog();
    /**
     * Handler message codes. SHOW_EDIT and HIDE_EDIT are posted with zero delay instead of running
     * inline, so their view work runs on a later pass of the main loop. FILE_GET carries the
     * scanned list from the worker thread.
     */
    protected static final int SHOW_EDIT = 0;
    protected static final int HIDE_EDIT = 1;
    protected static final int DEL = 2;
    protected static final int FILE_GET = 3;
    /**
     * MIME type passed to the media scanner together with SCAN_PATH.
     */
    private static final String FILE_TYPE = "image/*";
    /**
     * Edit-mode list with checkboxes. It is visible only while mSwipeMenuListView is hidden, and
     * the other way round.
     */
    private ListView mListView;
    /**
     * Normal-mode list with swipe actions. Its row positions include date header rows, so they go
     * through getPosition before indexing listHash.
     */
    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Records in display order, replaced as a whole on each FILE_GET. Both lists and every adapter
     * index into it, so removing entries is always followed by building a new adapter.
     */
    private ArrayList<AlbumRecord> listHash;
    private MyAdapter mAdapter;
    private boolean isEdit = false;//是否在编辑状态
    private boolean isSelect = false;//全选状态
    private RelativeLayout shareanddel;
    /**
     * Goes up and down with each flag change in the edit-list tap handler, select-all and the
     * clearing loop in ActionRightImage. HIDE_EDIT sets it back to zero.
     */
    private int checkNum;//选中状态计数
    private Dialog build;
    /**
     * Scanner connection from startScan. It is disconnected before a new one is made, and again in
     * onDestroy.
     */
    private MediaScannerConnection conn;
    /**
     * Written on the worker thread in onPictureChange and read in FILE_GET. It stays null until a
     * non-empty folder has been listed, and while null the scan is skipped.
     */
    private String SCAN_PATH;
    /**
     * Record folder for gid, set in onCreateView before the first onPictureChange. onPictureChange
     * does nothing while it is null.
     */
    private File folder;
    /**
     * Raw folder listing, assigned on the calling thread before the worker starts; the worker then
     * reads it.
     */
    private String[] allFiles;
    private FragmentManager ftm;

    /**
     * Created while the fragment is built on the main thread, so handleMessage runs on the main
     * thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_EDIT:
                    // With no records there is nothing to check, so edit mode leaves the list
                    // unchanged.
                    if (listHash == null || listHash.size() == 0) {
                        return;
                    }
                    // A fresh adapter on the edit list, switched to checkbox rows before the edit
                    // list is made visible in place of the swipe list.
                    mAdapter = new MyAdapter(listHash, getActivity());
                    mListView.setAdapter(mAdapter);
                    mAdapter.showCheckbox();
                    mSwipeMenuListView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // A touch on a title row turns swiping off on the swipe list; a touch on
                    // content turns it back on. The same pair is attached to every adapter built
                    // in this class.
                    mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {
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
                case HIDE_EDIT:
                    if (listHash == null || listHash.size() == 0) {
                        return;
                    }
                    // Removing through the iterator keeps the walk valid while flagged entries are
                    // dropped. Calling listHash.remove inside a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<AlbumRecord> it = listHash.iterator();
                    while (it.hasNext()) {
                        // 遍历list，发现有选中的，就删除，并把选中计数清零
                        AlbumRecord LocalFile = it.next();
                        if (LocalFile.getFlag()) {
                            String filePath = LocalFile.getFilePath();
                            File f = new File(filePath);
                            deleteFile(f);
                            // Replaces the last three characters with mp4, so a record at x.png
                            // also removes x.mp4 beside it.
                            String mp4Path = filePath.subSequence(0, filePath.length() - 3) + "mp4";
                            File mp4 = new File(mp4Path);
                            deleteFile(mp4);

                            it.remove();
                        }
                    }
                        // The selection went away with the removed entries, so the count restarts
                        // at zero.
                        checkNum = 0;
                        // The title shows the plain label when the list is empty and label(n)
                        // otherwise; for example, three records left give label(3).
                        DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos));
                        if (listHash.size() > 0) {
                            DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos) + "(" + listHash.size() + ")");
                        }
                        // Back to normal mode: a new adapter over the shortened list goes on the
                        // swipe list, checkboxes are turned off, and the edit list is hidden.
                        mAdapter = new MyAdapter(listHash, getActivity());
                        mSwipeMenuListView.setAdapter(mAdapter);
                        mAdapter.hideCheckbox();
                        mSwipeMenuListView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {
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
                case DEL:
                    // Restores the edit icon and the bottom bar, then queues HIDE_EDIT, which
                    // performs the actual removal of flagged records.
                    DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
                    shareanddel.setVisibility(View.GONE);
                    DB20AlbumRecordFragment.this.showMainBottom();
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                    break;
                case FILE_GET:
                    // The only sender in this class, onPictureChange, puts an ArrayList of
                    // AlbumRecord here, which makes the unchecked cast hold.
                    listHash = (ArrayList<AlbumRecord>) msg.obj;
                    // The list is stored even when the view is gone, but binding is skipped then,
                    // so a late result touches no destroyed views.
                    if (mSwipeMenuListView != null && getView() != null) {
                        if (SCAN_PATH != null) {
                            startScan();
                        }
                        // One adapter serves both lists, so whichever list is visible shows the
                        // same rows.
                        mAdapter = new MyAdapter(listHash, getActivity());
                        mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {
                            @Override
                            public void onTitleTouch() {
                                mSwipeMenuListView.setCanSwipe(false);
                            }

                            @Override
                            public void onContentTouch() {
                                mSwipeMenuListView.setCanSwipe(true);
                            }
                        });
                        mListView.setAdapter(mAdapter);
                        mSwipeMenuListView.setAdapter(mAdapter);
                        // Same label rule as in HIDE_EDIT: the plain label when empty, label(n)
                        // otherwise.
                        if (mAdapter.getCount() <= 0) {
                            DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos));
                        } else {
                            DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos) + "(" + listHash.size() + ")");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Root view inflated in onCreateView; initView finds its children through it.
     */
    private View v;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        // With a null root, the layout's own layout_* attributes have no parent to be resolved
        // against.
        v = inflater.inflate(com.selnevik.selnevik.R.layout.db20_frag_albumrecord, null);

        // initView must run first, because the swipe list wired below comes from a field it sets.
        initView();
        showMainBottom();

        // Each swipe row gets two actions in this order, share then delete. onMenuItemClick relies
        // on index 0 and 1 matching that order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background 条目的背景
                openItem.setBackground(new ColorDrawable(getResources()
                        .getColor(com.selnevik.selnevik.R.color.color_4b8dd8)));
                // set item width 设置条目的宽度
                openItem.setWidth(dp2px(78));
                // set a icon 设置条目的图标
                openItem.setIcon(com.selnevik.selnevik.R.drawable.de20_history_whiteshare);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item 删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(com.selnevik.selnevik.R.color.db20_album_del)));
                // Both actions are 78 dp wide; on a screen with density 3 that is 234 px.
                deleteItem.setWidth(dp2px(78));
                deleteItem.setIcon(com.selnevik.selnevik.R.drawable.de20_history_whitedelete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mSwipeMenuListView.setMenuCreator(creator);
        mSwipeMenuListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        switch (index) {
                            case 0:
                                // Converts the list row to a listHash index first, since header
                                // rows are counted in position.
                                position = getPosition(position);
                                String filePath = listHash.get(position).getFilePath();
                                // The record path is the .png thumbnail; the clip is the .mp4 beside it.
                                shareSingleImage(filePath.subSequence(0, filePath.length() - 3) + "mp4", DB20BaseFragment.SHARE_TYPE_VODE);
                                break;
                            case 1:
                                position = getPosition(position);
                                // Single delete through the confirm dialog. The index is fixed now
                                // and used when OK is tapped.
                                delVideo(position);
                                break;
                        }
                    }
                });

        mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onCheckUp(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                           int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mSwipeMenuListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Row 0 is the first date header, not a record.
                        if (position==0){
                            return;
                        }
                        position = getPosition(position);

                        Intent intent = new Intent(mContext, DB20AlbumRecordPlayActivity.class);
                        // Hands the full list, the tapped record's index and the count to the play
                        // activity.
                        intent.putExtra("listHash", listHash);
                        intent.putExtra("position", position);
                        intent.putExtra("size", listHash.size());

                        // Registered statically before the activity starts, making this fragment
                        // the IPictureChangeListener whose onPictureChange rescans the folder.
                        DB20AlbumRecordPlayActivity.setOnPictureChangeListener(DB20AlbumRecordFragment.this);
                        startActivity(intent);

                    }
                });
        // folder must be set before onPictureChange is called, since that method does nothing
        // while folder is null.
        folder = new File(SystemUtility.getPT180RecordPath(gid, ""));
        // Reloads only outside edit mode; in edit mode listHash is left as it is.
        if (!isEdit) {
            onPictureChange();
        }

        return v;
    }


    // 列表位置换算为数据位置，跳过日期标题行
    private int getPosition(int position) {
        // Starts at 1 for the header at row 0 and adds one for each day change among the records
        // before the target, then subtracts the header count from the row. Example: days A, A, B
        // give the rows header, r0, r1, header, r2. For row 4, the loop finds a change at i=2,
        // positions becomes 2, and 4-2=2 is r2. For row 2, the loop does not run and 2-1=1 is r1.
        int positions = 1;
        // The bound position-positions shrinks as headers are found, so the loop stops at the last
        // record before the target row and never reads past len.
        for (int i = 1,len=listHash.size(); i <len && i< position-positions; i++) {
            if (!listHash.get(i).getDay().equalsIgnoreCase(listHash.get(i - 1).getDay())){
                positions++;
            }
        }
        return position-positions;
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    /**
     * Starts in normal mode: the swipe list is visible, and the edit list and the share/delete bar
     * are hidden.
     */
    private void initView() {
        mListView = (ListView) v.findViewById(com.selnevik.selnevik.R.id.db20_albumvideo_listView);
        mSwipeMenuListView = (SwipeMenuListView) v.findViewById(com.selnevik.selnevik.R.id.db20_swipeMenuListView);
        // The bottom-bar delete and share buttons both route to this fragment's onClick.
        ImageButton del1 = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_del_btn1);

        ImageButton share = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_share_btn);

        share.setOnClickListener(DB20AlbumRecordFragment.this);
        shareanddel = (RelativeLayout) v.findViewById(com.module.cloud.R.id.db20_shareanddel);
        del1.setOnClickListener(DB20AlbumRecordFragment.this);
        shareanddel.setVisibility(View.GONE);
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 0) {
                    return;
                }
                // Same header skip as on the swipe list.
                position = getPosition(position);

                // Toggling the checkbox held in the row's ViewHolder changes the view at once
                // without a new adapter, while the flag records the choice in the data.
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                // 改变CheckBox的状态
                holder.videosCheckbox.toggle();
                if (holder.videosCheckbox.isChecked()) {
                    // 如果是选中状态，将它标记为选中
                    listHash.get(position).setFlag(true);
                    checkNum++;
                    holder.videosCheckbox.setAlpha(1);
                } else {
                    // 否则取消选中标记
                    listHash.get(position).setFlag(false);
                    checkNum--;
                    holder.videosCheckbox.setAlpha(0);
                }

            }
        });
    }

    @Override
    public void hideActionTitle() {
        // Leaves edit mode only if it is active; the bottom bar and the share/delete bar are reset
        // in either case.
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // -1 asks delVideo to delete every flagged record.
        if (id == com.module.cloud.R.id.db20_del_btn1) {
            delVideo(-1);
        } else if (id == com.module.cloud.R.id.db20_share_btn) {
            if (listHash == null || listHash.size() == 0) {
                return;
            }
            // Shares the .mp4 clips of the flagged records, not their thumbnails.
            List<String> list = new ArrayList<String>();
            // 拿到当前遍历到的文件类
            Iterator<AlbumRecord> it2 = listHash.iterator();
            // 遍历
            while (it2.hasNext()) {
                AlbumRecord localFile2 = it2.next();
                if (localFile2.getFlag()) {
                    list.add(localFile2.getFilePath().subSequence(0, localFile2.getFilePath().length() - 3) + "mp4");
                }
            }
            // With exactly one path, the single share is used and the loop returns on its first
            // pass; two or more paths go to the multiple share, and none shares nothing.
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.size() == 1) {
                        //分享视频
                        shareSingleImage(list.get(i), DB20BaseFragment.SHARE_TYPE_VODE);
                        return;
                    }
                }
                //一次分享多个视频
                shareMultipleImage(list, DB20BaseFragment.SHARE_TYPE_VODE);
            }
        }

    }

    @Override
    public boolean onBack() {
        ((DB20MainActivity) getActivity()).startFragment(0);
        return true;
    }


    // 删除视频，position 为 -1 时删除所有选中项
    @SuppressLint("ResourceAsColor")
    private void delVideo(final int position) {

        // Nothing to delete on an empty list.
        if (listHash == null || listHash.size() == 0) {

            return;

        }
        int i = 0;
        // For -1, counts flagged records but stops at two, since only none, one or more matters.
        if (position == -1) {       //没有选中任何项时不处理
            boolean isSelected = false;
            for (AlbumRecord local : listHash) {
                if (local.getFlag()) {
                    isSelected = true;
                    i++;
                }
                if (i >= 2) {
                    break;
                }
            }
            // No selection means no dialog.
            if (!isSelected) {
                return;
            }
        }
        // Full-screen dialog with a translucent backdrop; the window is configured only after
        // show().
        build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();

        // 这一行代码一定要放在show()的后面.
        Window window = build.getWindow();

        View decorView = window.getDecorView();

        int addMyColor = ContextCompat.getColor(getContext(), com.selnevik.selnevik.R.color.color_a0000000);
        decorView.setBackgroundColor(addMyColor);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽度为全屏
        window.setContentView(com.selnevik.selnevik.R.layout.db20_dialog_custom);
        RelativeLayout backgroud = (RelativeLayout) build.findViewById(com.module.view.R.id.dialog_background);

        TextView remindText = (TextView) build.findViewById(com.selnevik.selnevik.R.id.remind_text);

        remindText.setText(R.string.pt180_archive_album_video_delete_one);
        TextView contentText = (TextView) build.findViewById(com.selnevik.selnevik.R.id.content_text);
        contentText.setText(R.string.db20_delete_describe);
        // Singular title for a swipe delete or for exactly one flagged record, plural otherwise.
        // For example, -1 with three flagged records stops the count at i=2 and gives the plural
        // text.
        if (position != -1 || i == 1) {
            remindText.setText(R.string.db20_video_delete_this);
        } else {
            remindText.setText(R.string.db20_video_delete_title);
        }
        Button cancel = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_cancel);
        Button ok = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_ok);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swipe delete removes its record right away: both files, the list entry, then a
                // new adapter on the swipe list.
                if (position != -1) {
                    String filePath = listHash.get(position).getFilePath();
                    File f = new File(filePath);
                    deleteFile(f);
                    deleteFile(new File(filePath.subSequence(0, filePath.length() - 3) + "mp4"));
                    DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    // Removing by index shifts later records down, which is why a new adapter is
                    // built straight after.
                    listHash.remove(position);
                    mAdapter = new MyAdapter(listHash, getActivity());
                    mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {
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
                    // The label shows label(n) while records remain and the plain label once the
                    // last one is gone.
                    DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos) + (listHash.size() > 0 ? "(" + listHash.size() + ")" : ""));
                } else {
                    // 先把右上角按钮图片恢复，再把状态编辑变量复位,显示分享和删除按钮为隐藏状态，则显示底部图片分享栏
                    DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
                    DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
                    DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
                    DB20AlbumFragment.actionRightRightImage.setImageResource(com.selnevik.selnevik.R.drawable.db20_album_edit);
                    shareanddel.setVisibility(View.GONE);
                    showMainBottom();
                    // Bulk delete is deferred to HIDE_EDIT, which walks the flags and removes the
                    // files and the entries.
                    handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
                    isEdit = false;
                    // The size here is taken before HIDE_EDIT runs; HIDE_EDIT then rewrites the
                    // label with the size after removal.
                    DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.db20_archive_videos) + "(" + listHash.size() + ")");
                }
                // Dismissed in both branches, once the work is done or queued.
                build.dismiss();
            }
        });

    }


    // 自动扫描
    private void startScan() {
        // Any previous connection is closed before a new one is made, so only one scanner is bound
        // at a time.
        if (conn != null) {
            conn.disconnect();
        }
        // The connection comes from SystemUtility.scanFile; it is kept so it can be disconnected
        // later.
        conn = SystemUtility.scanFile(getActivity(), SCAN_PATH, FILE_TYPE);
    }


    private int dp2px(int dp) {
       // Converts dp to pixels with the screen density and drops the fraction; for example, 78 dp
       // at density 2.75 is 214.5 and returns 214.
       return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 删除文件
     * @param file 要删除的file
     */
    public void deleteFile(File file) {
        // Paths that do not exist are ignored. A regular file is deleted in the first branch, and
        // the directory branch does nothing. Per java.io.File, the final delete removes a
        // directory only when it is empty, and returns false for a file already gone.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {

            }
            file.delete();


        }
    }


    private void dataChanged() {
        // Redraws the rows from listHash after flags change in place, without building a new
        // adapter.
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void onPictureChange() {
        // The listing is taken on the calling thread; parsing and sorting run on a new thread, and
        // the result reaches the views only through FILE_GET.
        if (folder != null) {
            allFiles = folder.list();
            // folder.list() returns null when the folder is missing or unreadable; then nothing is
            // posted and the old list stays.
            if (allFiles != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        final ArrayList<AlbumRecord> records = new ArrayList<AlbumRecord>();
                        int num = allFiles.length;
                        // Walks the listing backwards; the final order of records is set by the
                        // sort below, not by this loop.
                        for (int i = num; i > 0; i--) {
                            String name = allFiles[i-1];
                            // Only names containing both .png and the video file marker become
                            // records.
                            if (name.contains(".png")&& name.contains(SystemUtility.DB20_VIDEO_FILE_NAME)) {
                                 name=name.replace(SystemUtility.DB20_VIDEO_FILE_NAME, "");
                                // With the marker removed, exactly 19 characters are expected:
                                // date digits at 0 to 8, a skipped character at 8, hour, minute
                                // and second at 9 to 15, and four characters after that, the
                                // length of .png.
                                if (name.length() == 19) {

                                    String day;
                                    String month;
                                    String year;
                                    String temp = name.substring(0, 4);
                                    year = temp;
                                    temp = name.substring(4, 6);
                                    month = temp;
                                    temp = name.substring(6, 8);
                                    day = temp;
                                    // Date format setting cached per device under gid plus
                                    // date_format. The strings 0, 1 and 2 pick an order; any other
                                    // value falls through to the default.
                                    String dateType = mMemoryCache.get(gid + "date_format");
                                    int date_type = -1;
                                    switch (dateType){
                                        case    "0":
                                            date_type = 0;
                                            break;
                                        case    "1":
                                            date_type = 1;
                                            break;
                                        case    "2":
                                            date_type = 2;
                                            break;
                                    }
                                    // For year 2018, month 02 and day 28: 0 gives 2018/02/28, 1
                                    // gives 02/28/2018, and 2 or the default gives 28/02/2018.
                                    switch (date_type) {
                                        case 0:// 20180228
                                            day = year + "/" + month + "/" + day;
                                            break;
                                        case 1:// 02282018
                                            day = month + "/" + day + "/" + year;
                                            break;
                                        case 2:// 22022018
                                            day = day + "/" + month + "/" + year;
                                            break;
                                        default:// 22022018
                                            day = day + "/" + month + "/" + year;
                                    }

                                    String hour = name.substring(9, 11);
                                    String minute = name.substring(11, 13);
                                    String second = name.substring(13, 15);

                                    // Drops a leading zero from the hour except for 00: 09 becomes
                                    // 9, while 00 and 13 stay as they are.
                                    if (hour.substring(0, 2).equals("00")) {
                                        hour = hour;
                                    } else if (hour.substring(0, 1).equals("0")) {
                                        hour = hour.substring(1, 2);
                                    }

                                    String time = hour + ":" + minute + ":" + second;
                                    // 封装数据
                                    String filePath = SystemUtility.getPT180RecordPath(gid, allFiles[i-1]);
                                    AlbumRecord picture = new AlbumRecord();
                                    picture.setDay(day);
                                    picture.setFilePath(filePath);
                                    picture.setTime(time);
                                    // Records start unflagged, so a rescan clears any selection.
                                    picture.setFlag(false);
                                    picture.setFileName(allFiles[i-1]);
                                    records.add(picture);
                                }
                            }
                        }// endfor
                        // An empty folder leaves num at zero and the list empty. SCAN_PATH is the
                        // first entry of the unsorted listing, and it is what the scanner picks up
                        // when FILE_GET calls startScan.
                        if (num > 0) {
                            SCAN_PATH = SystemUtility.getPT180RecordPath(gid,allFiles[0]);
                        }

                        // 排序
                        Collections.sort(records, new AlbumRecord());

                                // Handing off by message keeps all list and view changes on the
                                // main thread.
                                Message msg2 = new Message();
                                msg2.what = FILE_GET;
                                msg2.obj = records;
                                handler.sendMessage(msg2);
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
        // Drops queued messages, so a SHOW_EDIT, HIDE_EDIT or FILE_GET not yet handled is
        // discarded when the fragment stops.
        handler.removeCallbacksAndMessages(null);
        // Stopping leaves edit mode, restoring the swipe list and the title bar; record flags are
        // left as they are.
        if (isEdit){
            shareanddel.setVisibility(View.GONE);
            if (mAdapter!=null){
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
        if (conn!=null) {
            // Releases the scanner connection made in startScan.
            conn.disconnect();
        }
        super.onDestroy();
    }

    public void ActionBack() {
        // With no records, back goes straight to onBack. In edit mode it only leaves edit mode;
        // otherwise the fragment finishes.
        if (listHash == null || listHash.size() == 0) {
            this.onBack();
            return;
        }
        if (isEdit) {
            // 先把右上角按钮图片恢复，再把状态编辑变量复位,显示分享和删除按钮为隐藏状态，则显示底部图片分享栏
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
            this.DB20Finish();
        }

    }
    public void ActionCenterName() {

    }
    public void ActionRightImage() {
        // Toggles edit mode from the title-bar edit icon; nothing happens on an empty list.
        if (listHash == null || listHash.size() == 0) {

            return;

        }

        isEdit ^= true;

// 把选中状态都置false，并相应减少选中计数
        if (listHash != null && listHash.size() != 0) {
            // Every flagged record is cleared on both entry and exit, with checkNum lowered once
            // for each.
            for (int i = 0; i < listHash.size(); i++) {
                if (listHash.get(i).getFlag()) {
                    listHash.get(i).setFlag(false);
                    checkNum--;
                }
            }
        }
        // 如果当前是编辑状态,显示选择文字和分享删除按钮，隐藏底部栏

        if (isEdit) {
            // Entering edit mode swaps the edit icon for the select text and the back icon for
            // cancel, shows the share/delete bar, hides the main bottom bar and queues SHOW_EDIT.
            DB20AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
            DB20AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
            DB20AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.db20_live_quality));
            DB20AlbumFragment.actionBack.setImageResource(com.selnevik.selnevik.R.drawable.k1_a_cancel);
            shareanddel.setVisibility(View.VISIBLE);
            hideMainBottom();
            handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
            // Select-all starts off each time edit mode is entered.
            isSelect = false;
        }
    }

    public void initActionTitle() {
        // Puts the normal swipe list back on screen.
        mSwipeMenuListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void ActionRightText() {
        // Select-all toggle: flips isSelect, sets or clears every flag, changes checkNum only for
        // records whose flag actually changes, and relabels the title text.
        if (listHash == null || listHash.size() == 0) {

            return;

        }
        // 改变选中状态
        isSelect ^= true;
        if (!isSelect) {
            // 取消全选，把所有选项状态都置false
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
            // 全选，把所有选项状态都置true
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
        // Flags were changed in place, so redrawing the current adapter is enough.
        dataChanged();

    }

}
