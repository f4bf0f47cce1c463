/*
 * Shows the PNG snapshots found in a per-gid snapshot folder as a swipeable list, and lets the
 * user open, share or delete them one at a time or as a checked selection in an edit mode.
 * onPictureChange lists the folder, then builds AlbumRecord entries on a worker thread. It posts
 * the sorted list to the handler as FILE_GET, which swaps listHash and installs a new adapter.
 * listHash, isEdit and checkNum are shared by the click handlers, the delete dialog and the header
 * actions, which also drive static widgets on AlbumFragment. Bulk deletion is deferred: the dialog
 * posts HIDE_EDIT, and that message removes every flagged record and its file.
 */
package com.selnevik.pt180.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.gridimage.Pt180db20AlbumAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.contract.IPictureChangeListener;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.db20.view.ImagePagerActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlbumPictureFragment extends PT180BaseFragment implements IPictureChangeListener {

	/**
	 * Names from the most recent folder.list() call; the worker thread reads this field when it
	 * starts.
	 */
	private String[] allFiles;
	private static final Log LOG = Log.getLog();

	private static final String FILE_TYPE = "image/*";
	/**
	 * Current records, replaced as a whole on each FILE_GET; a record's flag marks it as selected
	 * in edit mode.
	 */
	private ArrayList<AlbumRecord> listHash;
	private Pt180db20AlbumAdapter mAdapter;
	/**
	 * When true, a row tap toggles selection instead of opening the pager, and swiping is turned
	 * off.
	 */
	private boolean isEdit = false;
	/**
	 * Message codes for handler: HIDE_EDIT deletes flagged records, DEL resets the header then
	 * posts HIDE_EDIT, SHOW_EDIT only refreshes, FILE_GET installs a loaded list.
	 */
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	protected static final int SHOW_EDIT = 0;
	protected static final int FILE_GET = 3;
	private File folder;
	private View v;
	private Dialog build;
	private RelativeLayout shareanddel;
	private SwipeMenuListView mSwipeMenuListView;
	private boolean isSelect;
	/**
	 * Number of selected records, raised and lowered with each flag change and reset to 0 after a
	 * bulk delete.
	 */
	private int checkNum;
	private FragmentManager ftm;
	/**
	 * Open media scanner connection, disconnected before a new scan starts and in onDestroy.
	 */
	private MediaScannerConnection conn;
	/**
	 * Set by the worker thread to the path of the folder's first entry; while it is non-null, each
	 * FILE_GET starts a scan.
	 */
	private String SCAN_PATH;
	/**
	 * Read from the app cache; both the snapshot folder path and the date-format cache key are
	 * built from it.
	 */
	private String gid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
	
		// initView looks views up through v, so it must run after this inflate.
		v = inflater.inflate(R.layout.pt180_fragment_albumpicture, null);
		
	
		gid = mApp.getCache().getGid();
		initView();
	
		// The order of addMenuItem calls fixes the index passed to onMenuItemClick: 0 is share, 1
		// is delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "share" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.color_4b8dd8)));
				// set item width
				openItem.setWidth(dp2px(78));
				openItem.setIcon(R.drawable.de20_history_whiteshare);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.db20_album_del)));
				// set item width
				deleteItem.setWidth(dp2px(78));
				// set a icon
				deleteItem.setIcon(R.drawable.de20_history_whitedelete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeMenuListView.setMenuCreator(creator);
		// listener item click event
		mSwipeMenuListView
		.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					final String filePath = listHash.get(position)
					.getFilePath();
					// A swipe share sends this one file even if other rows are checked.
					shareSingleImage(filePath,SHARE_TYPE_IMG);
					break;
				case 1:
					// Passing a real position makes the dialog delete only this record.
					delVideo(position);
					break;
				}
			}
		});

		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEdit) {

					// Each tap flips the record's flag and moves checkNum by one, so two taps on
					// the same row leave the count unchanged.
					if (listHash.get(position).getFlag() == false) {
						listHash.get(position).setFlag(true);
						checkNum++;
					} else if (listHash.get(position).getFlag()) {
						listHash.get(position).setFlag(false);
						checkNum--;
					}
					mAdapter.setData(listHash);
					mAdapter.notifyDataSetChanged();
				} else {

					listHash.get(position).getFilePath();
					Intent intent = new Intent(getActivity(),
							ImagePagerActivity.class);

					// The whole record list and the tapped index go to the pager; registering this
					// fragment as listener lets the pager trigger onPictureChange.
					intent.putExtra("image_urls",
							listHash);
					intent.putExtra("image_index", position);
					ImagePagerActivity.setOnPictureChangeListener(AlbumPictureFragment.this);
					startActivityForResult(intent, 1001);
				}
			}
		});
		// The initial load is asynchronous, so listHash stays as it was until the FILE_GET message
		// arrives.
		folder = new File(SystemUtility.getPT180SnapshotPath(gid, ""));
		if (folder != null&&!isEdit){
			onPictureChange();
		}
		return v;
	}

	private void startScan() {

		// Disconnecting first keeps at most one scanner connection held by this field.
		if (conn != null) {
			conn.disconnect();
		}
		conn = SystemUtility.scanFile(getActivity(), SCAN_PATH, FILE_TYPE);

	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	private void initView() {
		mSwipeMenuListView = (SwipeMenuListView) v.findViewById(R.id.db20_swipeMenuListView);
		ImageButton del_btn = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_del_btn1);
		ImageButton share_btn = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_share_btn);
		// Both bar buttons go to this fragment's onClick; the bar stays hidden until edit mode is
		// entered.
		share_btn.setOnClickListener(this);
		shareanddel = (RelativeLayout) v.findViewById(com.module.cloud.R.id.db20_shareanddel);

		del_btn.setOnClickListener(this);
		shareanddel.setVisibility(View.GONE);
	}

	/**
	 * Messages are handled on the thread that owns this handler's looper, so listHash is only
	 * reassigned there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			switch (msg.what) {
			case SHOW_EDIT:
				if (listHash == null || listHash.size() == 0)
					return;
				dataChanged();
				break;
			case HIDE_EDIT:
				// Nothing to delete in an empty list; otherwise the iterator's remove drops each
				// flagged record while walking, which avoids a ConcurrentModificationException.
				if (listHash == null || listHash.size() == 0)
					return;
				// 删除所有选中的图片
				Iterator<AlbumRecord> iterator = listHash.iterator();
				while (iterator.hasNext()) {
					AlbumRecord record = iterator.next();
					if (record.getFlag()) {
						File file = new File(record.getFilePath());
						deleteFile(file);
						iterator.remove();
					}
				}
				mAdapter.setData(listHash);
				mAdapter.notifyDataSetChanged();
				checkNum = 0;
				// The album tab label shows the plain title, with the count appended only when
				// records remain, e.g. three left gives the title plus "(3)".
				AlbumFragment.album_pictures.setText(getResources()
						.getString(com.module.base.R.string.db20_archive_pictores));
				if (listHash.size() > 0) {
					AlbumFragment.album_pictures.setText(getResources()
							.getString(com.module.base.R.string.db20_archive_pictores) + "("
							+ listHash.size() + ")");
				}
				break;
			case DEL:
				AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
				shareanddel.setVisibility(View.GONE);
				// A zero delay still queues HIDE_EDIT, so the deletion runs after this message
				// returns.
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
				break;
			case FILE_GET:
				// The list is stored before the view check, so the data is kept even when no list
				// view is present to show it.
				listHash = (ArrayList<AlbumRecord>) msg.obj;
				if (mSwipeMenuListView == null) {
					return;
				}
				if (SCAN_PATH != null) {
					startScan();
				}
				// A new adapter is built on each load rather than reusing the old one.
				mAdapter = new Pt180db20AlbumAdapter(listHash,getActivity());
				mAdapter.setData(listHash);
				mSwipeMenuListView.setAdapter(mAdapter);
				break;
			}
		}

	};
	
	
	/**
	 * Subtracts one for the first record plus one per day change seen before the walk reaches pos
	 * - cnt; e.g. days A,A,B,B with pos 4 finds one change at index 2, stops at index 3, and
	 * returns 2.
	 */
	private int getPosition(int pos) {
		int cnt = 1;
		for (int i = 1; i < listHash.size(); i++) {
			if (i >= pos - cnt)
				break;
			if (!listHash.get(i).getDay().equalsIgnoreCase(listHash.get(i - 1).getDay())) {
				cnt++;
			}
		}
		return pos - cnt;
	}

	@Override
	public void hideActionTitle(){
		shareanddel.setVisibility(View.GONE);
		if (isEdit) {
			AlbumFragment.actionRightText.setVisibility(View.GONE);
			AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
		isEdit = false;
			if (mAdapter!=null) {
				mAdapter.hideCheckbox();
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Collects the flagged paths in list order and returns if none are flagged; exactly one is
		// sent as a single share, two or more as a multiple share.
		if (id == com.module.cloud.R.id.db20_share_btn) {
			if(listHash==null||listHash.size()==0)
				return;
			Iterator<AlbumRecord> iterator = listHash.iterator();
			List<String> fileList = new ArrayList<String>();
			while (iterator.hasNext()) {
				AlbumRecord next = iterator.next();
				if (next.getFlag()) {
				String	filePath = next.getFilePath();
				fileList.add(filePath);
				}
			}
			if (fileList.size()==0) {
				return;
			}
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.size()==1) {
					shareSingleImage(fileList.get(i),SHARE_TYPE_IMG);
					return;
				}
			}
			shareMultipleImage(fileList,SHARE_TYPE_IMG);
		} else if (id == com.module.cloud.R.id.db20_del_btn1) {
			// -1 asks delVideo to act on the checked selection instead of one row.
			delVideo(-1);
		}

	}

	@Override
	public boolean onBack() {
		// Resets the album tab index and asks the main activity to show fragment 2; returning true
		// reports the back press as handled.
		AlbumFragment.index = 0 ;
		((PT180MainActivity)mContext).startFragment(2);
		return true;
	}

	/**
	 * 删除确认弹窗，position为-1时删除所有选中的图片
	 */
	@SuppressLint("ResourceAsColor")
	private void delVideo(final int position) {

		if (listHash == null || listHash.size() == 0) {
			return;
		}
		// Counting stops at 2 because the title only needs to tell one record from several; with
		// none flagged no dialog is shown.
		int count = 0;
		if (position==-1) {
				boolean flag = false;
				Iterator<AlbumRecord> iterator = listHash.iterator();
				while (iterator.hasNext()) {
					AlbumRecord next = iterator.next();
					if (next.getFlag()) {
						flag = true;
						count++;
					}
					if (count==2) {
						break;
					}
				}
				if (!flag) {
					return;
				}
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		// 设置对话框背景
		Window window = build.getWindow();
		window.getDecorView().setBackgroundColor(
				ContextCompat.getColor(getContext(),R.color.color_a0000000));
		// 设置dialog宽和高
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);

		RelativeLayout dialogBackground = (RelativeLayout) build
				.findViewById(com.module.view.R.id.dialog_background);
		TextView remind_text = (TextView) build.findViewById(R.id.remind_text);
		// The plural title appears only for a selection of two or more; a swipe delete or a single
		// checked record gets the singular one.
		if (position==-1&&count!=1) {
			remind_text.setText(com.module.base.R.string.db20_picture_delete_title);
		}else {
			remind_text.setText(com.module.base.R.string.db20_picture_delete_this);
		}
		TextView content_text = (TextView) build.findViewById(R.id.content_text);
		content_text.setText(com.module.base.R.string.db20_delete_describe);
		Button custom_dialog_cancel = (Button) build
				.findViewById(R.id.custom_dialog_cancel);
		Button custom_dialog_ok = (Button) build
				.findViewById(R.id.custom_dialog_ok);
		custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				build.dismiss();

			}
		});
		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A single delete removes the file and the record at once and resets the header,
				// but leaves isEdit unchanged.
				if (position != -1) {
					final String filePath = listHash.get(position)
							.getFilePath();
					File file = new File(filePath);
					deleteFile(file);
					AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
					AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					AlbumFragment.actionRightText.setVisibility(View.GONE);
					
					listHash.remove(position);
					mAdapter.setData(listHash);
					mAdapter.notifyDataSetChanged();
					AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
					shareanddel.setVisibility(View.GONE);
				} else {
					AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
					AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					AlbumFragment.actionRightText.setVisibility(View.GONE);
					AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
					shareanddel.setVisibility(View.GONE);
					// The flagged files are actually deleted later by HIDE_EDIT; this branch only
					// leaves edit mode and turns swiping back on.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					
					isEdit = false;
					if (mAdapter!=null) {
						mAdapter.hideCheckbox();
					}
					mSwipeMenuListView.setCanSwipe(true);
				}
				build.dismiss();

			}
		});
	}

	public void initActionTitle() {
		
	}



	//dp转化为px
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Acts only on an existing path; the adapter is refreshed here while the record is still in
	 * listHash, so callers remove the record and refresh again.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
			}
			file.delete();
			mAdapter.setData(listHash);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists the folder on the calling thread and parses the names on a new thread; each call
	 * starts another thread, and each one ends by posting its own FILE_GET.
	 */
	@Override
	public void onPictureChange() {
		
		if (folder==null) {
			return;
		}
		allFiles = folder.list();
		// An unreadable folder returns before any thread starts, so listHash keeps its previous
		// value, which may still be null.
		if (allFiles==null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String[] allFiles = AlbumPictureFragment.this.allFiles;
				final ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();
				if (allFiles != null && allFiles.length > 0) {
	
					// Walks the names from last to first; the final order comes from the sort at
					// the end.
					for (int i = allFiles.length; i > 0; i--) {

						// 稍微遍历一下文件下的文件
						String fileName = allFiles[i - 1];
						String months = null;
						// A name must contain ".png" and the snapshot prefix, and the rest must be
						// 19 characters, or it is skipped.
						if (!fileName.contains(".png")
								|| !fileName
										.contains(SystemUtility.PT180H_PIC_FILE_NAME)) {
							continue;
						} else {
							AlbumRecord record = new AlbumRecord();

							// 图片名
							String fileName1 = allFiles[i - 1];
							String as = fileName1.replace(SystemUtility.PT180H_PIC_FILE_NAME, "");
							if (as.length() == 19) {
								// With the prefix removed, characters 0-3 are year, 4-5 month, 6-7
								// day, 9-10 hour, 11-12 minutes and 13-14 seconds.
								String years = as.substring(0, 4);
								months = as.substring(4, 6);
								String day = as.substring(6, 8);
								String dataFormat = mMemoryCache.get(gid+"date_format");
								// Format "0" gives year/month/day, "1" month/day/year, and "2" or
								// any other value day/month/year.
								switch (dataFormat) {
								case "0":
									record.setDay(years + "/" + months + "/"
											+ day);

									break;
								case "1":
									record.setDay(months + "/" + day + "/"
											+ years);

									break;
								case "2":
									record.setDay(day + "/" + months + "/"
											+ years);

									break;

								default:
									record.setDay(day + "/" + months + "/"
											+ years);
									break;
								}

								String hour = as.substring(9, 11);
								String minutes = as.substring(11, 13);
								String second = as.substring(13, 15);
								String judgeHour = hour.substring(0, 2);
								// One leading zero is dropped from the hour, so "09" shows as "9",
								// while "00" and "13" stay as they are.
								if (judgeHour.equals("00")) {
									record.setTime(hour + ":" + minutes + ":"
											+ second);
								} else if (hour.substring(0, 1).equals("0")) {
									hour = hour.substring(1, 2);
									record.setTime(hour + ":" + minutes + ":"
											+ second);
								} else {
									record.setTime(hour + ":" + minutes + ":"
											+ second);
								}

								// 图片路径
								String filePath = SystemUtility.getPT180SnapshotPath(gid, fileName);

								record.setFilePath(filePath);

								record.setFlag(false);
								LOG.e(fileName);
								record.setFileName(fileName);
								listHash.add(record);
							}
						}

					}
					// Uses the folder's first entry whether or not it passed the filter above.
					SCAN_PATH = SystemUtility.getPT180SnapshotPath(gid,allFiles[0]);
				}
				// Ordered by AlbumRecord's own comparison, with an AlbumRecord instance acting as
				// comparator.
				Collections.sort(listHash, new AlbumRecord());
				// Hands the list to handler so the field is replaced on the handler's thread, not
				// on this worker.
				Message message = handler.obtainMessage();
				message.what = FILE_GET;
				message.obj = listHash;

				handler.sendMessage(message);
			}
		}).start();
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops every message queued so far, including a pending FILE_GET or HIDE_EDIT.
		handler.removeCallbacksAndMessages(null);

			// Leaving the screen in edit mode hides the checkboxes and restores the header icons.
			if (isEdit) {
				shareanddel.setVisibility(View.GONE);
				if (mAdapter!=null) {
					mAdapter.hideCheckbox();
				}
				AlbumFragment.actionRightText.setVisibility(View.GONE);
				AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
				AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
				AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
				isEdit = false;
			}
			shareanddel.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		
		if (conn!=null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * With no records, or when not editing, this navigates back; in edit mode it only leaves edit
	 * mode and turns swiping back on.
	 */
	public void ActionBack() {
		if (listHash == null || listHash.size() == 0) {
			onBack();
			return ;
		}

		if (isEdit) {
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
			AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			AlbumFragment.actionRightText.setVisibility(View.GONE);
			shareanddel.setVisibility(View.GONE);
			if (mAdapter!=null) {
				mAdapter.hideCheckbox();
			}
			isEdit = false;
			mSwipeMenuListView.setCanSwipe(true);
			
		}else {
			onBack();
		}

	}
	

	/**
	 * Toggles edit mode and clears every flag either way, lowering checkNum to match; only
	 * entering edit mode changes the header, bar, swipe and checkboxes.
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
		if (isEdit){
			//当前状态为编辑状态
			AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
			AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_select);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_cancle);
			shareanddel.setVisibility(View.VISIBLE);
			hideMainBottom();
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			isSelect=false;
			mSwipeMenuListView.setCanSwipe(false);
			
			mAdapter.showCheckbox();
			mAdapter.notifyDataSetChanged();
		}
		

	}
	
	/**
	 * Toggles select-all: e.g. with five records and two checked, selecting flags the other three
	 * and adds 3 to checkNum, and the next call clears all five.
	 */
	public void ActionRightText() {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		isSelect = !isSelect;

		if (!isSelect) {
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_select);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
			if ((listHash == null || listHash.size() == 0 )==false) {
				for (int i = 0; i < listHash.size(); i++) {
					if (listHash.get(i).getFlag()) {
						listHash.get(i).setFlag(false);
						checkNum--;
					}
				}
			}
		} else {
			
			
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_deselect);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));

			if ((listHash == null || listHash.size() == 0)==false) {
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
	 * Sends a fixed plain-text message through a system chooser with an empty title.
	 */
	public void shareText(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "This is my Share text."); 
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, ""));
	}


}
