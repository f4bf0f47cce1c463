/*
 * Lets the user pick one of six alert tones, marks the choice with a check image and plays a
 * preview, then reports a changed tone when leaving. The tone string given through setTone is
 * matched against six localized labels to mark the starting row. Each row tap sets prompt_index
 * and tone together and rebuilds the MediaPlayer for that index. Index 0 plays the system default
 * notification sound, and indexes 1 to 5 play the raw resources in sound. onBack sends tone only
 * when it differs from the stored one, and onStop releases any player.
 */
package com.selnevik.pt180.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.MainApplication;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlertToneFragment extends SettingBaseFragment implements View.OnClickListener {


	/**
	 * Gain for both channels on MediaPlayer.setVolume's 0.0 to 1.0 scale, so previews play at a
	 * tenth of full volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * False when the ringer is silent or vibrate-only. In that case no preview is built or
	 * started, and stopSoundAndVibrate skips stop.
	 */
	private boolean playBeep;
	/**
	 * Holds at most one preview player. playMusic and onStop release it and set it to null, so the
	 * next preview starts from a new instance.
	 */
	private MediaPlayer mediaPlayer;
	private View view;
	private ImageView star_iv;
	private ImageView wave_iv;
	private ImageView hello_iv;
	private ImageView silk_iv;
	private ImageView warning_iv;
	private RelativeLayout star_rl;
	private RelativeLayout wave_rl;
	private RelativeLayout hello_rl;
	private RelativeLayout silk_rl;
	private RelativeLayout warning_rl;
	/**
	 * Check images in row order, so a list position equals its prompt_value position;
	 * showImageByPosition depends on this.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	private List<String> email_list = new ArrayList<String>();
	/**
	 * Index 0 is the default tone label. Indexes 1 to 5 follow the order of sound, shifted by one.
	 */
	private String[] prompt_value;
	/** Index of the currently selected tone. */
	private int prompt_index;
	/**
	 * Label of the chosen tone. It is compared by string equality with prompt_value entries and,
	 * in onBack, with the stored tone.
	 */
	private String tone;
	private RelativeLayout woof_rl;
	private ImageView woof_iv;
	/**
	 * Raw previews for positions 1 to 5: position p reads sound[p - 1], so position 3 plays
	 * sound[2], the flow resource.
	 */
	private static Integer sound[] = {R.raw.classic, R.raw.bleep, R.raw.flow,
			R.raw.warningalarm, R.raw.woof};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pt180_fragment_set_alerttone, null);
		initView();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout title = (RelativeLayout) getActivity().findViewById(
				R.id.action_title_background);
		title.setBackgroundResource(R.color.pt180_gray2);
		ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton ok = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		name.setText(R.string.pt180_set_prompt);
		name.setVisibility(View.VISIBLE);
		ok.setVisibility(View.GONE);
		back.setImageResource(R.drawable.pt180_ic_left_back);
		back.setOnClickListener(this);
	}

	private void initView() {
		star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
		star_iv = (ImageView) view.findViewById(R.id.star_iv);
		wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
		wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
		hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
		hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
		silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
		silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
		warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
		warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
		woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
		woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
		star_rl.setOnClickListener(this);
		wave_rl.setOnClickListener(this);
		hello_rl.setOnClickListener(this);
		silk_rl.setOnClickListener(this);
		warning_rl.setOnClickListener(this);
		woof_rl.setOnClickListener(this);
		iv_list.add(star_iv);
		iv_list.add(wave_iv);
		iv_list.add(hello_iv);
		iv_list.add(silk_iv);
		iv_list.add(warning_iv);
		iv_list.add(woof_iv);
		prompt_value = new String[] {
				getString(R.string.pt180_set_Default),
				getString(R.string.pt180_set_classic),
				getString(R.string.pt180_set_bleep),
				getString(R.string.pt180_set_flow),
				getString(R.string.pt180_set_warning),
				getString(R.string.pt180_set_woof)};

		Log.e("...........", "tone =============== " + tone );
		// A null or empty tone falls back to the default label, so onBack compares and may send
		// that default.
		if (tone != null && tone.length() != 0) {
			if (tone.equals(prompt_value[0])) {
				showImageByPosition(0);
			} else if (tone.equals(prompt_value[1])) {
				showImageByPosition(1);
			} else if (tone.equals(prompt_value[2])) {
				showImageByPosition(2);
			} else if (tone.equals(prompt_value[3])) {
				showImageByPosition(3);
			} else if (tone.equals(prompt_value[4])) {
				showImageByPosition(4);
			} else if (tone.equals(prompt_value[5])) {
				showImageByPosition(5);
			}
		} else {
			tone = prompt_value[0];
			showImageByPosition(0);
		}
	}

	/**
	 * Must be called before onCreateView, because initView reads tone once to place the first
	 * check mark.
	 */
	public void setTone(String tone) {
		this.tone = tone;
	}

	@Override
	public boolean onBack() {
		String mtone = mApp.pBean.getTone();
		String gid = mApp.getCache().getGid();
		String emailen = mApp.pBean.getEmailEn();
		String smsen = mApp.pBean.getSmshEn();
		Log.e("alertFragment", "mtone = " + mtone + ".." + "gid = " + gid
				+ "..emailen" + emailen + "...smsen = " + smsen);
		// A tone equal to the stored one sends nothing. A null stored tone always counts as
		// changed.
		if (mtone != null && mtone.equals(tone)) {
		} else {
			sendPushEmailTone(gid, tone, emailen, smsen);
		}
		// Leaves this screen whether or not a send happened.
		getFragmentManager().popBackStack();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_menuAndback:
				onBack();
				break;
			case R.id.star_rl:
				// Each row shows its own mark, stores its index and label, then restarts the
				// preview. This order matters because playMusic reads prompt_index.
				prompt_index = showImageByPosition(0);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
			case R.id.wave_rl:
				prompt_index = showImageByPosition(1);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
			case R.id.hello_rl:
				prompt_index = showImageByPosition(2);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
			case R.id.silk_rl:
				prompt_index = showImageByPosition(3);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
			case R.id.warning_rl:
				prompt_index = showImageByPosition(4);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
			case R.id.woof_rl:
				prompt_index = showImageByPosition(5);
				tone = prompt_value[prompt_index];
				playMusic();
				break;
		}
	}

	private void playMusic() {
		if (mediaPlayer != null) {
			// The old player is stopped and released first, because initBeepSound builds a new one
			// only while mediaPlayer is null.
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		initBeepSound(prompt_index);
	}

	private int showImageByPosition(int i) {
		prompt_index = i;
		// Hides every mark so only the chosen row stays visible. An index outside 0 to 5 makes
		// iv_list.get throw.
		for (ImageView iv : iv_list) {
			iv.setVisibility(View.INVISIBLE);
		}
		iv_list.get(prompt_index).setVisibility(View.VISIBLE);
		return prompt_index;
	}

	@Override
	public void onStop() {
		// Releasing here keeps a preview from playing on after the screen stops.
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}


	/**
	 * Rewinds the player to the start when a preview ends. Looping is off, so it does not play
	 * again by itself.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};


	private void initBeepSound(int position) {
		playBeep = true;
		AudioManager audioManager = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);

		// Any ringer mode other than normal turns the preview off for this call.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			// The hardware volume keys now adjust the music stream the preview plays on.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = null;
			try {
				// Example: position 0 uses the default notification ringtone URI, while position 2
				// opens sound[1], the bleep resource, through an asset descriptor.
				if (position == 0) {
					mediaPlayer.setDataSource(getActivity(),
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				} else {
					file = getResources().openRawResourceFd(
							sound[position - 1]);
					try {
						mediaPlayer.setDataSource(file.getFileDescriptor(),
								file.getStartOffset(),
								file.getLength());
					} finally {
						// The descriptor is closed as soon as setDataSource returns or throws.
						file.close();
					}
				}

				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				// prepare runs synchronously, so the start below only happens on a prepared
				// player.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a read or prepare error the player is dropped, and the null check below then
				// skips start.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		if (playBeep && mediaPlayer != null)
			mediaPlayer.start();

	}

	private void stopSoundAndVibrate() {
		// Stops only a preview that was allowed and built. Callers still release the player
		// themselves.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
}
