/*
 * Shows modal messages and a waiting indicator, all built on SystemUtility.activity. The message
 * methods share one static AlertDialog. If it is still on screen it is reused with its content
 * replaced; otherwise a new one is created, shown and filled from the selnevik_dialog_warning
 * layout. Every message's OK button and dismiss listener call showUploading.close(), so raising a
 * message also hides the waiting dialog. showUploading keeps its own static dialog and timer, and
 * on timeout it raises the timeout message through showMessageDialog.
 */
package com.selnevik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.selnevik.R;

public class SelnevikDialog {

	public static String TAG = "ChuangoDialog-->";

	/**
	 * Replaced only when absent or no longer showing, so a new message overwrites the text of one
	 * already on screen.
	 */
	private static AlertDialog customDialog;

	private static AlertDialog.Builder builder;

	/**
	 * 显示一个信息提示dialog,Title显示默认题目
	 *
	 * @param message : String
	 */

	public static void showMessageDialog(String message) {
		showDialog(SystemUtility.activity, R.string.selnevik_note, message);
	}



	/**
	 * 只显示一行提示信息,资源id直接输入,Title默认显示题目
	 *
	 * @param message : int
	 */
	public static void showMessageDialog(int message) {
		showDialog(SystemUtility.activity, R.string.selnevik_note, message);
	}

	/**
	 * 显示带标题的提示信息,标题为空时显示默认题目
	 *
	 * @param message : String
	 */
	public static void showDialog(Context context, String tile, String message) {

		// show() comes before setContentView because the AlertDialog sets up its own content when
		// first shown, which would otherwise overwrite the custom layout.
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();

		}
		// This titled variant stays open on outside touches, while the other message variants let
		// an outside touch cancel them.
		customDialog.setCanceledOnTouchOutside(false);
		Window window = customDialog.getWindow();
		window.setContentView(R.layout.selnevik_dialog_warning);
		Button custom_dialog_ok = (Button) window.findViewById(R.id.custom_dialog_ok);
		TextView remind_text = (TextView) window.findViewById(R.id.remind_text);
		TextView remind_Title = (TextView) window.findViewById(R.id.remind_Title);
		remind_text.setText(message);
		remind_Title.setText(tile);
		// Set after the plain setText so that the default note title wins for an empty title.
		if (tile.equals("")) {
			remind_Title.setText(SystemUtility.activity.getString(R.string.selnevik_note));
		}

		RelativeLayout remind_dialog = (RelativeLayout) window.findViewById(R.id.remind_dialog);

		// All variants share this layout: remind_dialog is always hidden, and view_2 is shown only
		// in this titled variant.
		remind_dialog.setVisibility(View.GONE);
		View view = window.findViewById(R.id.view_2);
		view.setVisibility(View.VISIBLE);

		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the waiting dialog first means that a message raised while work is
				// pending also ends the waiting state and cancels its timer.
				showUploading.close();

				customDialog.dismiss();
			}
		});

		// Covers other ways of leaving the message, such as the back key, so the waiting dialog
		// closes whichever way this dialog goes away.
		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showUploading.close();

			}
		});
	}

	/**
	 * 只显示一行提示信息,Title默认显示题目
	 *
	 * @param message : String
	 */
	private static void showDialog(Context context, int tile, String message) {
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();

		}
		customDialog.setCanceledOnTouchOutside(true);
		Window window = customDialog.getWindow();
		window.setContentView(R.layout.selnevik_dialog_warning);
		Button custom_dialog_ok = (Button) window.findViewById(R.id.custom_dialog_ok);

		TextView remind_text = (TextView) window.findViewById(R.id.remind_text);
		remind_text.setText(message);
		RelativeLayout remind_dialog = (RelativeLayout) window.findViewById(R.id.remind_dialog);

		remind_dialog.setVisibility(View.GONE);
		View view = window.findViewById(R.id.view_2);
		view.setVisibility(View.GONE);

		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUploading.close();

				customDialog.dismiss();
			}
		});

		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showUploading.close();
			}
		});
	}

	/**
	 * 只显示一行提示信息,资源id直接输入,Title默认显示题目
	 *
	 * @param message : int
	 */
	private static void showDialog(Context context, int tile, int message) {
		// Same as the String overload, except that the text comes from a string resource id.
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();

		}
		customDialog.setCanceledOnTouchOutside(true);
		Window window = customDialog.getWindow();
		window.setContentView(R.layout.selnevik_dialog_warning);
		Button custom_dialog_ok = (Button) window.findViewById(R.id.custom_dialog_ok);

		TextView remind_text = (TextView) window.findViewById(R.id.remind_text);
		// setText with an int resolves a string resource, so message must be a valid resource id.
		remind_text.setText(message);
		RelativeLayout remind_dialog = (RelativeLayout) window.findViewById(R.id.remind_dialog);

		remind_dialog.setVisibility(View.GONE);
		View view = window.findViewById(R.id.view_2);
		view.setVisibility(View.GONE);

		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUploading.close();

				customDialog.dismiss();
			}
		});

		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showUploading.close();
			}
		});
	}


	/*
    * 显示提示信息,确认后跳转到登录页面
    */
	public static void showExitLoginDialog(String tile,final Activity activity) {

		// Shares customDialog with the message methods, so an open message is turned into this
		// logout notice.
		if (customDialog == null || !customDialog.isShowing()) {
			customDialog = new AlertDialog.Builder(SystemUtility.activity).create();
			customDialog.show();

		}

		customDialog.setCanceledOnTouchOutside(true);
		Window window = customDialog.getWindow();
		window.setContentView(R.layout.selnevik_dialog_warning);
		Button custom_dialog_ok = (Button) window.findViewById(R.id.custom_dialog_ok);

		TextView remind_text = (TextView) window.findViewById(R.id.remind_text);
		remind_text.setText(tile);
		RelativeLayout remind_dialog = (RelativeLayout) window.findViewById(R.id.remind_dialog);

		remind_dialog.setVisibility(View.GONE);
		View view = window.findViewById(R.id.view_2);
		view.setVisibility(View.GONE);

		custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showUploading.close();

				customDialog.dismiss();
				// Only the OK button navigates: the activity passed in starts the login screen and
				// then finishes itself. Dismissing by an outside touch runs only the listener
				// below and stays on the current screen.
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});

		customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showUploading.close();

			}
		});
	}

	/**
	 * 等待窗口
	 *
	 * @does 显示正在处理中的窗口,可设置超时
	 */
	public static class showUploading {
		/**
		 * The single waiting dialog. init and initsc dismiss and replace it, so only one exists at
		 * a time.
		 */
		private static Dialog dialog;
		/**
		 * The timer from the last timed show. It is cancelled by init, and by close when the
		 * dialog is showing.
		 */
		public static AsyncTask<Void, Void, Void> thread;
		/**
		 * True while the waiting dialog counts as open. close clears it so that a timer finishing
		 * afterwards raises no timeout message.
		 */
		public static boolean boolTishi;
		/**
		 * The activity to finish on timeout, used by the show overloads that take one. init and
		 * initsc clear it.
		 */
		public static Activity act = null;

		/**
		 * Tears down the previous waiting dialog and timer, then builds a new dialog on
		 * SystemUtility.activity. If that activity is null, it returns with dialog left null.
		 */
		private static void init() {
			act = null;
			if (thread != null)
				thread.cancel(true);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			if (SystemUtility.activity == null) {
				return;
			}
			dialog = new Dialog(SystemUtility.activity, R.style.myDialog);
			LayoutInflater inflater = LayoutInflater.from(SystemUtility.activity);
			View v = inflater.inflate(R.layout.selnevik_dialog_uploading, null);
			dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Consuming every key, including back, together with setCancelable(false), leaves the
			// cancel button, close() and the timer as the only ways out.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return true;
				}
			});

			Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
			cancel_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					close();
				}
			});
			dialog.setCancelable(false);

		}

		/**
		 * Like init, but it uses the cloud layout, wires no cancel button and leaves any running
		 * timer alone.
		 */
		private static void initsc() {
			act = null;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
			if (SystemUtility.activity == null) {
				return;
			}
			dialog = new Dialog(SystemUtility.activity, R.style.myDialog);
			LayoutInflater inflater = LayoutInflater.from(SystemUtility.activity);
			View v = inflater.inflate(R.layout.selnevik_cloud_dialog_uploading, null);
			dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					android.util.Log.d(TAG, "KeyCode=" + keyCode);
					return true;
				}
			});
			dialog.setCancelable(false);

		}

		/**
		 * 显示uploading,带有cancel_btn
		 *
		 * @param time : 显示的时间
		 */
		public static void show(final int time) {
			// init must run first: it cancels the previous timer, so only the newest show can time
			// out.
			init();
			dialog.show();
			boolTishi = true;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						// time is in milliseconds. cancel(true) interrupts this sleep, the
						// exception is only printed, and after cancellation AsyncTask skips
						// onPostExecute.
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread once the delay passes, and acts only if the dialog is
					// still up and close has not been called. For example, show(5000) with no
					// close within 5 seconds closes the dialog and shows the timeout message.
					if (dialog.isShowing() && boolTishi) {
						close();
						SelnevikDialog.showMessageDialog(R.string.chaoshi);
					}

				}
			}.execute();
		}

		public static void show(final int time, Activity act) {
			init();
			dialog.show();
			boolTishi = true;
			showUploading.act = act;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing() && boolTishi) {
						close();
						// Without an activity, this overload closes quietly and shows no message.
						if (showUploading.act != null) {
							showUploading.act.finish();
							SelnevikDialog.showMessageDialog(R.string.chaoshi);
						}

					}

				}
			}.execute();
		}

		public static void show(final int time, Activity act, final SelnevikDialogCallback callback) {
			init();
			dialog.show();
			boolTishi = true;
			showUploading.act = act;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing() && boolTishi) {
						close();
						// timeOut runs only when an activity was given, after that activity has
						// finished and the message has been raised.
						if (showUploading.act != null) {
							showUploading.act.finish();
							SelnevikDialog.showMessageDialog(R.string.chaoshi);
							callback.timeOut();
						}

					}

				}
			}.execute();
		}

		public static void show(final int time, final SelnevikDialogCallback callback) {
			init();
			dialog.show();
			boolTishi = true;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing() && boolTishi) {
						close();
						SelnevikDialog.showMessageDialog(R.string.chaoshi);
						callback.timeOut();
					}

				}
			}.execute();
		}

		/**
		 * No timer is started, so the dialog stays until close() or its cancel button.
		 */
		public static void show() {
			init();
			if (!dialog.isShowing())
				dialog.show();
			boolTishi = true;
		}

		/**
		 * No timer and no cancel button are set up, so only close(), which every message dialog
		 * also calls, removes this dialog.
		 */
		public static void selnevik_cloud_show() {
			initsc();
			if (!dialog.isShowing())
				dialog.show();
			boolTishi = true;
		}

		/**
		 * 显示uploading,带有cancel_btn,超时后直接关闭,不弹提示
		 *
		 * @param time : 显示的时间
		 */
		public static void showNoDialog(final int time) {
			// Same timer as show(int), but on timeout the dialog just closes with no message.
			init();
			dialog.show();
			boolTishi = true;
			thread = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						Thread.sleep(time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (dialog.isShowing() && boolTishi) {
						close();
					}

				}
			}.execute();
		}

		/**
		 * 关闭uploading
		 */
		public static void close() {
			// Clearing boolTishi first stops a pending timeout from acting even when the dialog is
			// not showing. The timer is cancelled only when a showing dialog is dismissed.
			boolTishi = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				if (thread != null)
					thread.cancel(true);
			}
		}

		public static void closeTimeoutBuild() {
			// Dismisses the outer class's shared message dialog, not the waiting dialog, and
			// leaves boolTishi and the timer untouched.
			if (customDialog != null && customDialog.isShowing()) {

				customDialog.dismiss();
			}
		}
	}
}
