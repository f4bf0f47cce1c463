/*
 * Shows the recorded videos found in one device's record folder as swipeable rows, each row built
 * from a .png thumbnail whose sibling .mp4 is what gets shared or deleted. onCreateView sets up a
 * two-item swipe menu, then lists the folder on a worker thread, turns each matching file name
 * into a date and a time, sorts the records and posts them as FILE_GET to the handler, which
 * stores listHash and sets the adapter. Edit mode, toggled through the static header views of
 * AlbumFragment, shows checkboxes and disables swiping, and the per-record flags then drive bulk
 * share and bulk delete. Bulk delete is confirmed in a dialog and carried out by the HIDE_EDIT
 * message on the handler's thread.
 */
package com.selnevik.pt180.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.adapter.MyAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlbumVideosFragment extends PT180BaseFragment {
	/**
	 * Message codes for handler: SHOW_EDIT only refreshes the list, HIDE_EDIT deletes every
	 * flagged record's files, FILE_GET delivers the scanned list and DEL resets the header before
	 * queueing HIDE_EDIT.
	 */
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	protected static final int FILE_GET = 3;
	/**
	 * MIME type handed to the media scan in startScan.
	 */
	private static final String FILE_TYPE = "image/*";
	/**
	 * True while checkboxes are shown; a row tap then toggles selection instead of opening the
	 * player.
	 */
	private boolean isEdit = false;
	
	private SwipeMenuListView mSwipeMenuListView;
	private RelativeLayout  shareanddel;
	private static final Log LOG = Log.getLog();
	/**
	 * Select-all state for ActionRightText; entering edit mode resets it to false so the first tap
	 * selects all.
	 */
	private boolean isSelect;
	/**
	 * Scanner connection from SystemUtility.scanFile, disconnected before each new scan and in
	 * onDestroy.
	 */
	private MediaScannerConnection conn;
	/**
	 * Null until the scan thread finds a non-empty folder; FILE_GET starts a media scan only when
	 * it is set.
	 */
	private String SCAN_PATH;
	private FragmentManager ftm;
	private View v;
	private MyAdapter mAdapter;
	private String gid;
	/**
	 * Number of flagged records, kept in step with each flag change and reset to 0 after a bulk
	 * delete.
	 */
	private int checkNum;
	/**
	 * Null until FILE_GET arrives, which is why every action and handler case checks for null or
	 * empty first.
	 */
	private ArrayList<AlbumRecord> listHash;
	private String[] listDate;
	private Dialog build;
	/**
	 * Raw folder entries, written here and then read by the scan thread.
	 */
	private String[] allFiles;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Used by row taps to swap the player into R.id.content_frame.
		ftm=getActivity().getSupportFragmentManager();
		v = inflater.inflate(R.layout.pt180_fragment_albumvideos, null);
		gid =  mApp.getCache().getGid();
		// initView must run first, because it looks up mSwipeMenuListView, which the next lines
		// configure.
		initView();

		// Each row gets two items, and their order sets the index seen below: 0 is share, 1 is
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem sharedItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				sharedItem.setBackground(new ColorDrawable(getResources().getColor( R.color.color_4b8dd8)));
				sharedItem.setWidth(dp2px(78));
				sharedItem.setIcon(R.drawable.de20_history_whiteshare);
				menu.addMenuItem(sharedItem);

				SwipeMenuItem delItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				delItem.setBackground(new ColorDrawable(getResources().getColor( R.color.pt180_album_del)));
				delItem.setWidth(dp2px(78));
				delItem.setIcon(R.drawable.de20_history_whitedelete);
				menu.addMenuItem(delItem);
			}
		};
		
		mSwipeMenuListView.setMenuCreator(creator);
		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The stored path ends in png; dropping the last three characters and
					// appending mp4 gives the video, e.g. "a.png" (length 5) keeps "a." and
					// becomes "a.mp4".
					String recordPath = listHash.get(position).getFilePath();
					shareSingleImage(recordPath.subSequence(0, recordPath.length() - 3)+"mp4",SHARE_TYPE_VODE);
					break;
				case 1:
					
					delVideo(position);
					break;
				}
			}
		});
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap flips this record's flag and moves checkNum by one, then the
				// adapter is given the same list and redrawn.
				if (isEdit) {
					if (!listHash.get(position).getFlag()) {
						listHash.get(position).setFlag(true);
						checkNum++;
					} else {
						listHash.get(position).setFlag(false);
						checkNum--;
					}
					mAdapter.setData(listHash);
					mAdapter.notifyDataSetChanged();
				} else {
					FragmentTransaction fragmentTransaction = ftm.beginTransaction();
					// The player gets the whole list, the tapped index and the count;
					// addToBackStack lets Back return to this list.
					AlbumVideoPlayFragment albumVideoPlayFragment = new AlbumVideoPlayFragment(listHash,position,listHash.size());
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.replace(R.id.content_frame, albumVideoPlayFragment, "AlbumVideoPlayFragmentTag").commit();
				}

			}
		});

		// list() returns null when the record folder is missing or unreadable, so the scan thread
		// only starts when the folder can be listed.
		allFiles = new File(SystemUtility.getPT180RecordPath(gid, "")).list();
		if (allFiles != null) {
			// The records are collected in a local list and handed over through the handler, so
			// listHash is assigned only on the handler's thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final ArrayList<AlbumRecord> records = new ArrayList<AlbumRecord>();
					int num = 0;
					int size = allFiles.length;
					// Walks the entries from last to first; the final order comes from the sort
					// below, not from this loop.
					for(int i =size;i>0;i-- ){
						String  fileName = allFiles[i-1];
						// Only names that contain both ".png" and the video prefix become records;
						// all other entries, including the .mp4 files, are skipped.
						if (fileName.contains(".png") && fileName.contains(SystemUtility.PT180H_VIDEO_FILE_NAME)) {
							// remaining name: yyyyMMdd, one separator char, then HHmmss
							String replace = fileName.replace(SystemUtility.PT180H_VIDEO_FILE_NAME, "");
							// After the prefix is removed, characters 0-3 are the year, 4-5 the
							// month and 6-7 the day; the time fields read up to index 14, so a
							// shorter remainder throws StringIndexOutOfBoundsException on this
							// thread.
							String year = replace.substring(0, 4);
							LOG.i("year:" + year);
							String month = replace.substring(4, 6);

							String date = replace.substring(6, 8);
							LOG.i("date:" + date);
							String day;
							// The date order is read from the cache for each file; "0", "1" and
							// "2" map to num 0-2 and any other value, null excluded, maps to -1.
							String deviceTime = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
							switch (deviceTime){
								case "0":
									num = 0;
									break;
								case "1":
									num = 1;
									break;
								case "2":
									num = 2;
									break;
								default:
									num = -1;
									break;
							}

							// With year Y, month M and day D: mode 0 gives Y/M/D, mode 1 gives
							// M/D/Y, and mode 2 as well as any unknown mode give D/M/Y.
							switch(num){
								case 0:
									day = year + "/" + month + "/" + date;
									break;
								case 1:
									day = month + "/" + date + "/" + year;
									break;
								case 2:
									day = date + "/" + month + "/" + year;
									break;
								default:
									day = date + "/" + month + "/" + year;
									break;
							}

							// Hour, minute and second sit at 9-10, 11-12 and 13-14, skipping the
							// separator at index 8; an hour of "00" keeps both digits, e.g.
							// "00:05:09".
							String hour = replace.substring(9, 11);
							String mint = replace.substring(11, 13);
							String second = replace.substring(13, 15);
							String hourTemp = hour.substring(0, 2);
							if (hourTemp.equals("00")) {
								hour = hour + ":" + mint + ":" + second;
							} else {
								String firectHourTemp = hour.substring(0, 1);
								if (firectHourTemp.equals("0")) {
									hour = hour.substring(1, 2);
								}
								// Hours 01-09 lose their leading zero, so "07" gives "7:05:09"
								// while "14" gives "14:05:09"; a non-digit hour throws
								// NumberFormatException.
								int parseInt = Integer.valueOf(hour);
								if (parseInt > 12) {
									hour =  hour + ":" + mint + ":" + second;
								} else {
									hour = hour + ":" + mint + ":" + second;
								}
							}

							String recordPath = SystemUtility.getPT180RecordPath(gid,fileName);
							AlbumRecord albumRecord = new AlbumRecord();
							albumRecord.setDay(day);
							albumRecord.setFilePath(recordPath);
							albumRecord.setTime(hour);
							albumRecord.setFlag(false);
							albumRecord.setFileName(fileName);
							records.add(albumRecord);
						}
					}
					// An empty folder leaves the list empty and SCAN_PATH unchanged. The scan path is
					// the first raw entry, whatever its type.
					if(size>0){
						SCAN_PATH = SystemUtility.getPT180RecordPath(gid, allFiles[0]);
					}
					// A fresh AlbumRecord serves as the Comparator, so the list order is whatever
					// its compare defines, not the folder order.
					Collections.sort(records, new AlbumRecord());
					Message msg = new Message();
					msg.what = FILE_GET;
					msg.obj = records;
					// handler was created with the looper of the thread that constructed the
					// fragment, so FILE_GET is processed there rather than on this worker thread.
					handler.sendMessage(msg);
				}
			}).start();
		}

		return v;
	}

	/**
	 * Registers the fragment as click listener for the bulk delete and bulk share buttons and
	 * hides their bar until edit mode is entered.
	 */
	private void initView() {
		mSwipeMenuListView = (SwipeMenuListView) v.findViewById(R.id.swipeMenuListView);
		ImageButton delBtn1 = (ImageButton) v.findViewById(R.id.del_btn1);
		ImageButton  videoShare = (ImageButton) v.findViewById(R.id.videoshare_btn);
		videoShare.setOnClickListener(this);
		
		shareanddel= (RelativeLayout) v.findViewById(R.id.shareanddel);
		
		listDate = getActivity().getResources().getStringArray(R.array.list_date);
		
		delBtn1.setOnClickListener(this);
		shareanddel.setVisibility(View.GONE);
	}

	/**
	 * Leaves edit mode by restoring the shared header icons and hiding the checkboxes; the
	 * records' flags are left as they are.
	 */
	@Override
	public void hideActionTitle() {
		if(isEdit ){
			mAdapter.hideCheckbox();
			AlbumFragment.actionRightText.setVisibility(View.GONE);
			AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
			AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
			mAdapter.hideCheckbox();
			isEdit =false;
		}
		if(mAdapter !=null){
			mAdapter.notifyDataSetChanged();
		}
		shareanddel.setVisibility(View.GONE);
	}
	/**
	 * del_btn1 asks for a bulk delete through delVideo(-1); videoshare_btn shares the .mp4
	 * siblings of the flagged records.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.del_btn1:
			delVideo(-1);
			break;
		case R.id.videoshare_btn:
				if (listHash == null || listHash.size() == 0) {
					return;
				}
				// Builds the .mp4 path for each flagged record in list order, using the same
				// png-to-mp4 swap as the swipe menu.
				Iterator<AlbumRecord> iterator = listHash.iterator();
				List<String> sharelist = new ArrayList<String>();
				while (iterator.hasNext()) {
					AlbumRecord next = iterator.next();
					if (next.getFlag()) {

						String filePath = next.getFilePath();
						sharelist.add(filePath.subSequence(0, filePath.length() - 3)+"mp4");
					}
				}
				if (sharelist.size() == 0) {
					return;
				}
				
				// The loop returns on its first pass when exactly one path is selected, so one
				// path is shared singly and two or more go to shareMultipleImage.
				for (int i = 0; i < sharelist.size(); i++) {
					if(sharelist.size()==1){
						shareSingleImage(sharelist.get(i),SHARE_TYPE_VODE);
						return;
					}
				}
				shareMultipleImage(sharelist,SHARE_TYPE_VODE);

			break;
		default:
			break;
		}
	}

	/**
	 * Resets the album tab index to 0 and asks the activity to show fragment 2, returning true.
	 */
	@Override
	public boolean onBack() {
		AlbumFragment.index = 0;
		((PT180MainActivity) getActivity()).startFragment(2);

		return true;
	}
	/**
	 * A position of -1 means bulk delete of the flagged records; any other value deletes that
	 * single row after confirmation.
	 */
	private void delVideo(final int position) {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		int count = 0;
		// Counting stops at two, because the dialog only needs to tell one selected record from
		// several; with none flagged no dialog appears.
		if (position == -1 ) {
			boolean flag = false;
			Iterator<AlbumRecord> iterator = listHash.iterator();
			while (iterator.hasNext()) {
				AlbumRecord next = iterator.next();
				if(next.getFlag()){
					count++;
					flag = true;
					
				}
				if(count>=2){
					break;
				}
			}
			if(flag == false){
				return;
			}
		}
		// The dialog is shown first and then stretched to the full screen with a translucent
		// background before its content layout is set.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));
		WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		window.setLayout(layoutParams.width,layoutParams.height);
		window.setContentView(R.layout.db20_dialog_custom);
		TextView dialogText = (TextView) build.findViewById(R.id.remind_text);
		// The plural message is used only for a bulk delete with two or more flagged records; a
		// single row, or a bulk delete with exactly one, gets the singular text.
		if (position == -1 && count!=1) {
			dialogText.setText(com.module.base.R.string.pt180_archive_album_video_delete);
		} else {
			dialogText.setText(com.module.base.R.string.pt180_archive_album_video_delete_one);
		}
		TextView  content_text = (TextView) build.findViewById(R.id.content_text);
		content_text.setText(com.module.base.R.string.db20_delete_describe);
		Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
		Button ok = (Button) build.findViewById(R.id.custom_dialog_ok);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single delete removes the png and its mp4 at once, then resets the shared
				// header even when edit mode was not on.
				if(position !=-1){
					String fileName = listHash.get(position).getFilePath();
					File file = new File(fileName);
					deleteFile(file);
					String mp4Name = fileName.subSequence(0, fileName.length() - 3)+"mp4";
					File  mp4File = new File(mp4Name);
					deleteFile(mp4File);
					
					AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
					AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					AlbumFragment.actionRightText.setVisibility(View.GONE);
					
					// Removing by index shifts later rows up, and a new adapter with hidden
					// checkboxes replaces the old one.
					listHash.remove(position);
					
					 mAdapter = new MyAdapter(listHash, getActivity());
					 mAdapter.hideCheckbox();
					 mSwipeMenuListView.setAdapter(mAdapter);
					 
					 mSwipeMenuListView.setVisibility(View.VISIBLE);
					AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
					shareanddel.setVisibility(View.GONE);
				}else{
					// For a bulk delete the header and checkboxes are reset here, and the files
					// themselves are deleted by the HIDE_EDIT message queued below.
					AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
					AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					AlbumFragment.actionRightText.setVisibility(View.GONE);
					
					AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
					shareanddel.setVisibility(View.GONE);
					mAdapter.hideCheckbox();
					mSwipeMenuListView.setCanSwipe(true);
					// A zero delay still queues the deletion, so it runs after this click callback
					// has returned.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit= false;
				}
				
				build.dismiss();
			}
		});
	}

	/**
	 * Drops any previous connection before requesting a new scan of SCAN_PATH.
	 */
	private void startScan() {
		if (conn != null) {
			conn.disconnect();
		}
		conn = SystemUtility.scanFile(getActivity(), SCAN_PATH, FILE_TYPE);
	}

	/**
	 * Truncates the scaled value, e.g. 78dp at a density of 2.0 gives 156 pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The results of delete are ignored, so callers drop the record from the list even when a file
	 * could not be removed.
	 */
	public void deleteFile(File file) {
	     if (file.exists()) { // 判断文件是否存在
	         if (file.isFile()) { // 判断是否是文件
	             file.delete(); // 删除文件
	         }
	         file.delete();
	      } 
	}
	
 /**
  * Needs mAdapter to be set; its callers return early while listHash is null or empty.
  */
 private void dataChanged(){
	 mAdapter.notifyDataSetChanged();
 }
 
 @Override
public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
}
 /**
  * Also leaves edit mode and hides the action bar; the flags stay set.
  */
 @Override
	public void onStop() {
		super.onStop();
		// Dropping pending messages discards a queued FILE_GET or HIDE_EDIT, so a bulk delete
		// queued just before stopping never deletes its files.
		handler.removeCallbacksAndMessages(null);

		if(isEdit ){
			AlbumFragment.actionRightText.setVisibility(View.GONE);
			AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
			AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
			shareanddel.setVisibility(View.GONE);
			if(mAdapter!=null){
				mAdapter.hideCheckbox();
			}
			isEdit =false;
		}
		shareanddel.setVisibility(View.GONE);
}
 /**
  * Releases the media scanner connection before the fragment is torn down.
  */
 @Override
	public void onDestroy() {
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}


	/**
	 * The header back button: with an empty list, or outside edit mode, it navigates away; in edit
	 * mode it only leaves edit mode and re-enables swiping.
	 */
	public void ActionBack() {
		if(listHash == null || listHash.size()==0){
			onBack();
		}else{
			if (isEdit) {
				AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
				AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
				AlbumFragment.actionRightText.setVisibility(View.GONE);
				shareanddel.setVisibility(View.GONE);
				if(mAdapter!=null){
					mAdapter.hideCheckbox();
				}
				isEdit =false;
				mSwipeMenuListView.setCanSwipe(true);
			}else{
				onBack();
			}
		}
	}

	/**
	 * Toggles edit mode and clears every flag in both directions, lowering checkNum once for each
	 * cleared record.
	 */
	public void ActionRightImage() {
		if(listHash == null || listHash.size()==0){
			return;
		}
		isEdit = !isEdit;

		if (listHash.size() != 0 ) {
			for (int i = 0; i < listHash.size(); i++){
				if(listHash.get(i).getFlag() ){
					listHash.get(i).setFlag(false);
					checkNum--;
				}
			}
		}
		// Entering edit mode swaps the edit icon for a select label and a cancel icon, shows the
		// share and delete bar, shows the checkboxes and disables swiping.
		if (isEdit) {
			AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
			AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_select);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
			AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_cancle);
			
			shareanddel.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			isSelect = false;
			mAdapter.showCheckbox();
			mSwipeMenuListView.setCanSwipe(false);
		} 

	}

	/**
	 * Select-all toggle: when isSelect becomes true every unflagged record is flagged, otherwise
	 * every flagged one is cleared, and the label switches between deselect and select.
	 */
	public void ActionRightText() {
		if(listHash == null || listHash.size()==0){
			return;
		}
		isSelect = !isSelect;
		
		if(!isSelect){
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_select);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
			if(listHash != null && listHash.size() != 0){
				// checkNum moves only for records whose flag actually changes, e.g. 5 records with
				// 2 flagged give +3 on select-all.
				for (int i = 0; i < listHash.size(); i++) {
					if(listHash.get(i).getFlag()){
						
						listHash.get(i).setFlag(false);
						checkNum--;
					}
				}
			}
			  
		}else{
			AlbumFragment.actionRightText.setText(com.module.base.R.string.pt180_archive_album_deselect);
			AlbumFragment.actionRightText.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
			if(listHash != null && listHash.size()!=0){
				for(int i=0;i<listHash.size();i++){
					if(!listHash.get(i).getFlag()){
						listHash.get(i).setFlag(true);
						checkNum++;
					}
				}
			}
		}
		this.dataChanged();
	}

	/**
	 * Resets the shared header and leaves edit mode without touching the flags.
	 */
	public void initActionTitle() {
		if(mAdapter!=null&&mAdapter.getCount() > 0){
			mAdapter.hideCheckbox();
		}
		AlbumFragment.actionRightText.setVisibility(View.GONE);
		AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
		AlbumFragment.actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
		if(mAdapter!=null){
			mAdapter.hideCheckbox();
		}
	   
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		isEdit =false;
		shareanddel.setVisibility(View.GONE);
	}
	
	/**
	 * Each case runs on the handler's thread, and all of them except DEL return early while
	 * listHash is empty.
	 */
	private Handler  handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_EDIT:
				if(listHash == null || listHash.size()==0){
					return;
				}
				// Iterator.remove allows flagged records to be dropped during the walk; both the
				// png and its mp4 are deleted for each one.
				Iterator<AlbumRecord> iterator = listHash.iterator();
				while (iterator.hasNext()) {
					AlbumRecord next = iterator.next();
					if (next.getFlag()) {
						String fileName = next.getFilePath();
						File file = new File(fileName);
						deleteFile(file);
						String mp4Name = fileName.subSequence(0, fileName.length() - 3) + "mp4";
						File mp4File = new File(mp4Name);
						deleteFile(mp4File);

						iterator.remove();
					}
				}
				checkNum = 0;
				dataChanged();
				break;
				case SHOW_EDIT:
					if(listHash == null || listHash.size()==0){
					return;
				}
				dataChanged();
				break;
			case FILE_GET:
				// Adopts the scanned list, starts a media scan when a path was found, and rebuilds
				// the adapter only while the list view exists.
				listHash = (ArrayList<AlbumRecord>) msg.obj;
				if (null != mSwipeMenuListView) {
					if (SCAN_PATH != null) {
						startScan();
					}
					 mAdapter = new MyAdapter(listHash, getActivity());
					 mSwipeMenuListView.setAdapter(mAdapter);
				}
				break;
			case DEL:
				// Resets the edit icon and the share and delete bar, then queues HIDE_EDIT to
				// delete the flagged files.
				AlbumFragment.actionRightRightImage.setImageResource(R.drawable.pt180h_history_edit);
				shareanddel.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
				break;
			default:
				break;
			}
			
		};
	};
}
