/*
 * Shows and saves two settings, voice on or off and a male or female voice, in the key-value map
 * the base activity provides. onCreate attaches the toggle listener, which writes "true" or
 * "false" under voice_set, then reads voice_set and voice_sex back to set the toggle and the two
 * check images. Taps on the two rows in onClick store the chosen value under voice_sex and swap
 * the images at once, so the screen matches what was stored.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.evbemex.pc.global.BaseActivity;

/**
 * 语音设置
 * 
 */
public class VoiceSetActivity extends BaseActivity {

	private ToggleButton toggleButton;
	private ImageView imgMale, imgFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_set);
		
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.relMale);
		viewUtil.setViewLister(R.id.relFemale);
		
		imgMale = (ImageView) findViewById(R.id.imgMale);
		imgFemale = (ImageView) findViewById(R.id.imgFemale);
		
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		// The listener is attached before the stored state is applied below. A setChecked call
		// that changes the state therefore runs it, and it writes the same value back to the map.
		toggleButton
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mapPut("voice_set", "true");
						} else {
							mapPut("voice_set", "false");
						}
					}
				});
		Object voiceObj = getMap().get("voice_set");
		// Any stored value other than "false" turns voice on. With no stored value (the map holds
		// "" for it), the toggle keeps its layout default.
		if (voiceObj != null && !voiceObj.toString().equals("")) {
			if (voiceObj.toString().equals("false")) {
				toggleButton.setChecked(false);
			} else {
				toggleButton.setChecked(true);
			}
		}
		
		// Only the exact values "男" and "女" that onClick stores change the images. A null or any
		// other value leaves the layout's default images.
		Object voiceSex = getMap().get("voice_sex");
		if (voiceSex != null) {
			if (voiceSex.toString().equals("男")) {
				imgMale.setImageResource(R.drawable.check2);
				imgFemale.setImageResource(R.drawable.check1);
			} else if(voiceSex.toString().equals("女")) {
				imgMale.setImageResource(R.drawable.check1);
				imgFemale.setImageResource(R.drawable.check2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Choosing a row stores its value first, then gives check2 to that row and check1 to the
		// other. onCreate uses the same pairing when it reads the value back.
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.relMale:
			mapPut("voice_sex", "男");
			imgMale.setImageResource(R.drawable.check2);
			imgFemale.setImageResource(R.drawable.check1);
			break;
		case R.id.relFemale:
			mapPut("voice_sex", "女");
			imgMale.setImageResource(R.drawable.check1);
			imgFemale.setImageResource(R.drawable.check2);
			break;

		default:
			break;
		}
	}

}
