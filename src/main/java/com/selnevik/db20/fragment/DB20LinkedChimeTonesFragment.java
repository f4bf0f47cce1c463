/*
 * Lets the user pick one of five chime tones for the device identified by `gid`. Each row maps to
 * a position from 0 to 4. A click on a row shows that row's check image, plays the matching raw
 * sound as a preview and passes the position to `sendChimeRingTones`. On view creation and on each
 * resume, the tone cached under `gid + "ext_dr_tone"` marks the current choice. `prompt_index`
 * carries the clicked position from `showImageByPosition` to `playMusic`, so the two must run in
 * that order. One `MediaPlayer` is kept at a time; it is released and rebuilt for every preview
 * and released in `onDestroy`.
 */
package com.selnevik.db20.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.base.R;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DB20LinkedChimeTonesFragment extends DB20SettingBaseFragment{
	
	private static final Log LOG = Log.getLog(); 
	private View view;
	private FragmentManager ftm;
	private LinearLayout db20_chime_ring_tones;
	private RelativeLayout chime_ringtone_rl,chime_ringtone_r2,chime_ringtone_r3,chime_ringtone_r4,chime_ringtone_r5;
	private ImageView chime_ringtone_iv,chime_wave_iv,chime_hello_iv,chime_silk_iv,ringtone5_iv;
	/**
	 * Holds the five check images in row order, so a list index equals a tone position and also an
	 * index into `sound`.
	 */
	private List<ImageView> iv_list = new ArrayList<ImageView>();
	
	private String chime_tone;
	/**
	 * Position parsed from the cached tone string; `setChimeToneValue` switches on it.
	 */
	private int index;
	
	/**
	 * Set to false when the ringer is silent or on vibrate, which stops `initBeepSound` from
	 * building or starting a player.
	 */
	private boolean playBeep;
	private MediaPlayer mediaPlayer;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Position last shown by `showImageByPosition`; `playMusic` reads it to choose the sound.
	 */
	private int prompt_index;
	/**
	 * Order must match `iv_list`: position 2, for example, shows `chime_hello_iv` and plays
	 * `chimetone03`.
	 */
	private static Integer[] sound =
	{
		R.raw.chimetone01,
		R.raw.chimetone02,
		R.raw.chimetone03,
		R.raw.chimetone04,
		R.raw.chimetone05
	};
	/**
	 * Rewinds to the start when playback ends. The player is released later, in playMusic before
	 * the next tone, or in onDestroy.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(com.selnevik.selnevik.R.layout.db20_frag_linked_chime_tone, null);
		// Used only by the back button to pop this fragment.
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		// Reads from `view`, so it must run after the inflate above.
		findView();
		hideMainBottom();
        return view;  
    }  
	
	/** 
	 * 初始化标题栏
	 */
	private void initActionTitle() {
		setActionTitle();
		// The title-bar views belong to the host activity's layout, not to this fragment's `view`.
		ImageButton leftBtn = (ImageButton)getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_menuAndback);
		RelativeLayout titleRl = (RelativeLayout)getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_title_background);
		titleRl.setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_f0f0f0));
		leftBtn.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
		TextView title = (TextView)getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_menuAndback_leftName);
		title.setText(com.selnevik.selnevik.R.string.db20_linked_chime_tones);
		title.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_1C2229));
		title.setVisibility(View.VISIBLE);
		// A back press goes to `onClick`, which pops the back stack.
		leftBtn.setOnClickListener(this);
	}

	public void findView()
	{
		db20_chime_ring_tones = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.db20_chime_ring_tones);
		
		chime_ringtone_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_rl);
		chime_ringtone_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_iv);
		
		chime_ringtone_r2 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_r2);
		chime_wave_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.chime_wave_iv);
		
		chime_ringtone_r3 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_r3);
		chime_hello_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.chime_hello_iv);
		
		chime_ringtone_r4 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_r4);
		chime_silk_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.chime_silk_iv);
		
		chime_ringtone_r5 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.chime_ringtone_r5);
		ringtone5_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.ringtone5_iv);
		
		// The order of these `add` calls fixes positions 0 to 4.
		iv_list.add(chime_ringtone_iv);
		iv_list.add(chime_wave_iv);
		iv_list.add(chime_hello_iv);
		iv_list.add(chime_silk_iv);
		iv_list.add(ringtone5_iv);
		
		db20_chime_ring_tones.setOnClickListener(this);
		chime_ringtone_rl.setOnClickListener(this);
		chime_ringtone_r2.setOnClickListener(this);
		chime_ringtone_r3.setOnClickListener(this);
		chime_ringtone_r4.setOnClickListener(this);
		chime_ringtone_r5.setOnClickListener(this);
		// Runs last, because `setChimeToneValue` needs the image fields that were assigned above.
		setChimeTone();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case com.selnevik.selnevik.R.id.db20_action_menuAndback:
			ftm.popBackStack();
			break;
		// Each row case runs show, then play, then send with the same position; `playMusic`
		// depends on `prompt_index` being set first.
		case com.selnevik.selnevik.R.id.chime_ringtone_rl:
			showImageByPosition(0);
			playMusic();
			sendChimeRingTones(0);
			break;
		case com.selnevik.selnevik.R.id.chime_ringtone_r2:
			showImageByPosition(1);
			playMusic();
			sendChimeRingTones(1);
			break;
		case com.selnevik.selnevik.R.id.chime_ringtone_r3:
			showImageByPosition(2);
			playMusic();
			sendChimeRingTones(2);
			break;
		case com.selnevik.selnevik.R.id.chime_ringtone_r4:
			showImageByPosition(3);
			playMusic();
			sendChimeRingTones(3);
			break;
		case com.selnevik.selnevik.R.id.chime_ringtone_r5:
			showImageByPosition(4);
			playMusic();
			sendChimeRingTones(4);
			break;
		}
	}
	
	/**
	 * Hides all five images, then shows one; a position outside 0 to 4 throws
	 * `IndexOutOfBoundsException`.
	 */
	private int showImageByPosition(int position){
		prompt_index = position;
		for (View v: iv_list) {
			v.setVisibility(View.INVISIBLE);
		}
		iv_list.get(position).setVisibility(View.VISIBLE);
		return position;
	}
	
	
	private void playMusic() {
		// `initBeepSound` only builds a player when `mediaPlayer` is null, so the old one is
		// stopped, released and cleared first.
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		initBeepSound(prompt_index);
	}
	
	private void stopSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	private void initBeepSound(int player_index) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
		// Any ringer mode other than normal skips the preview entirely.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && mediaPlayer == null) {
			// Makes the hardware volume keys adjust the music stream that the preview plays on.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			try {
				// A raw resource sits inside the package file, so the descriptor's offset and
				// length are needed to point at just that sound.
				AssetFileDescriptor file = getResources().openRawResourceFd(sound[player_index]);
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	
	
	private void setChimeTone(){
		// A null or empty cache value falls back to `"0"`, the first tone; a non-numeric value
		// makes `Integer.valueOf` throw `NumberFormatException`.
		chime_tone = mMemoryCache.get(gid + "ext_dr_tone");
		if(TextUtils.isEmpty(chime_tone)){
			chime_tone = "0";
		}
		LOG.e("chime_tone ============= " + chime_tone);
		index = Integer.valueOf(chime_tone);
		setChimeToneValue();
	}
	
	/**
	 * Only makes the matching image visible and hides none; any index outside 0 to 4 shows
	 * nothing.
	 */
	private void setChimeToneValue(){
		switch (index) {
		case 0:
			chime_ringtone_iv.setVisibility(View.VISIBLE);
			break;
		case 1:
			chime_wave_iv.setVisibility(View.VISIBLE);
			break;
		case 2:
			chime_hello_iv.setVisibility(View.VISIBLE);
			break;
		case 3:
			chime_silk_iv.setVisibility(View.VISIBLE);
			break;
		case 4:
			ringtone5_iv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	@Override
    public void onResume()
    {
    	// Rereads the cache each time the fragment comes back to the foreground.
    	setChimeTone();
        super.onResume();
    }

	@Override
	public void onDestroy() {
		// Frees the preview player when the fragment is destroyed.
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
