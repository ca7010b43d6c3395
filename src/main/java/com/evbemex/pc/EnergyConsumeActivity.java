/*
 * Shows the user's sex, height, weight and birthday and derives from them a suggested daily energy
 * target. The target can be overridden through EnergyAimActivity and is saved to shared
 * preferences under "AimEnergerConsume" on submit. Each profile field opens its own edit screen
 * with request codes 4 to 8. Any of those results recomputes the whole view, while code 9 sets the
 * target directly. The target stays 100 until a parseable birthday exists. After that it is a
 * linear formula in weight, chosen by sex and age band and truncated to a multiple of 100.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.SharedPreferencesUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnergyConsumeActivity extends BaseActivity {

	private String aimEnergerConsume = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_consume);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.setSex);
		viewUtil.setViewLister(R.id.setHigh);
		viewUtil.setViewLister(R.id.setWeigh);
		viewUtil.setViewLister(R.id.setBirthday);
		viewUtil.setViewLister(R.id.suggestKcal);
		viewUtil.setViewLister(R.id.submit);
		// This default remains when no birthday is set.
		aimEnergerConsume = "100";
		UpdateView();
	}

	/**
	 * Literal "null" text is blanked for display. Height and weight labels are only updated when
	 * the value is not "0.0". Rerunning this after a profile edit replaces any target picked
	 * through code 9 whenever a birthday is set.
	 */
	private void UpdateView() {
		viewUtil.setTextView(R.id.textSex, getCurrentUser().getSex()
				.replace("null", ""));
		if (!getCurrentUser().getHeight().equals("0.0")) {
			viewUtil.setTextView(R.id.textHigh, getCurrentUser().getHeight()
					.replace("null", "") + "CM");
		}
		if (!getCurrentUser().getWeight().equals("0.0")) {
			viewUtil.setTextView(R.id.textWeigh, getCurrentUser().getWeight()
					.replace("null", "") + "KG");
		}
		viewUtil.setTextView(R.id.textBirthday, getCurrentUser().getBirthday()
				.replace("null", ""));

		String sex = getCurrentUser().getSex();
		// The value 女 selects the first coefficient set. Every other value, including null, uses
		// the second.
		if (sex != null && sex.equals("女")) {
			String birthday = getCurrentUser().getBirthday();
			if (birthday != null && !birthday.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date birthDate;
				try {
					// A birthday that does not match yyyy-MM-dd only prints a stack trace and
					// leaves the current target.
					birthDate = df.parse(birthday);
					String weightS = getCurrentUser().getWeight();
					// Weight falls back to 50 for null, "", "0" or "0.0" (no weight set).
					double weight = 50;
					if (weightS != null && !weightS.equals("0") && !weightS.equals("0.0") && !weightS.equals("")) {
						weight = Double.parseDouble(weightS);
					}
					long age;
					Date now = new Date();

					// Age is a truncated count of 365-day periods. Ages up to 30 use the first band.
					age = (now.getTime() - birthDate.getTime()) / 1000 / 60
							/ 60 / 24 / 365;

					if (age <= 30) {
						// Example: weight 50, age 25 gives 14.6*50+450 = 1180. Dividing by 100
						// gives 11.8, the int cast makes 11, and the target is 1100.
						int temp = (int) ((14.6 * weight + 450) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					}
					else if (age > 30 && age <= 60) {
						int temp = (int) ((8.6 * weight + 830) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					}
					else if (age > 60) {
						int temp = (int) ((10.4 * weight + 600) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		} else {
			String birthday = getCurrentUser().getBirthday();
			if (birthday != null && !birthday.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date birthDate;
				try {
					birthDate = df.parse(birthday);
					long age;
					Date now = new Date();
					String weightS = getCurrentUser().getWeight();
					double weight = 50;
					if (weightS != null && !weightS.equals("0") && !weightS.equals("0.0") && !weightS.equals("")) {
						weight = Double.parseDouble(weightS);
					}

					age = (now.getTime() - birthDate.getTime()) / 1000 / 60
							/ 60 / 24 / 365;

					if (age <= 30) {
						// Example: weight 70, age 40 falls in the next band, where 11.5*70+830 =
						// 1635 gives 16, so the target is 1600. At age 25 this band gives
						// 15.2*70+680 = 1744, so the target is 1700.
						int temp = (int) ((15.2 * weight + 680) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					} else if (age > 30 && age <= 60) {
						int temp = (int) ((11.5 * weight + 830) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					}  else if (age > 60) {
						int temp = (int) ((13.4 * weight + 490) / 100);
						aimEnergerConsume = (temp * 100) + "";
						viewUtil.setTextView(
								R.id.textEnger,
								aimEnergerConsume + "  KCAL");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		// Shows the target even when no branch above ran, e.g. the default "100" with no birthday.
		viewUtil.setTextView(R.id.textEnger,
				aimEnergerConsume + "  KCAL");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs whatever the resultCode, so a cancelled edit screen still triggers a recompute.
		switch (requestCode) {

		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			UpdateView();
			break;
		case 9:
			String temp = data.getStringExtra("data");
			if (temp!=null) {
				aimEnergerConsume = temp;
				viewUtil.setTextView(R.id.textEnger,
						aimEnergerConsume + "  KCAL");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.submit:
			// Saved as the plain number string with no unit, e.g. "1600".
			SharedPreferencesUtil.saveValue(this, "AimEnergerConsume", aimEnergerConsume);
			finish();
			break;
		case R.id.setSex:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, SetSexActivity.class);
			String sex = getCurrentUser().getSex()
					.replace("null", "");
			intent.putExtra("data", sex);
			startActivityForResult(intent, 4);
			break;

		case R.id.setBirthday:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, SetBirthdayActivity.class);
			String birthday = getCurrentUser().getBirthday()
					.replace("null", "");
			intent.putExtra("data", birthday);
			startActivityForResult(intent, 8);
			break;
		case R.id.setHigh:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, SetHeightActivity.class);
			String height = getCurrentUser().getHeight()
					.replace("null", "");
			intent.putExtra("data", height);
			startActivityForResult(intent, 6);
			break;
		case R.id.setWeigh:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, SetWeightActivity.class);
			String weight = getCurrentUser().getWeight();
			intent.putExtra("data", weight);
			startActivityForResult(intent, 7);
			break;
		case R.id.suggestKcal:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, EnergyAimActivity.class);
			// Passes the current target so the picker opens on it. EnergyAimActivity divides it by
			// 100 to find the index.
			intent.putExtra("data", aimEnergerConsume);
			startActivityForResult(intent, 9);
			break;
		case R.id.setName:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setClass(this, SetNameActivity.class);
			String name = getCurrentUser().getName().replace("null", "");
			intent.putExtra("data", name);
			startActivityForResult(intent, 5);
			break;
		default:
			break;
		}
	}
}
