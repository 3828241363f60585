/*
 * Edits one baseline entry for a total-station verification: its known distance, a prism constant
 * picked from a configured list, a separate total-station prism value and up to five measured
 * distances. The prism list comes from "[PrismParameter]" in tps_verification_config.txt, with a
 * built-in fallback. Starting values come from the intent extras. saveResult turns shorthand
 * distance entries into full distances and returns everything, with the caller's "Position", under
 * result code 998.
 */
package com.melvilor.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.IniFile;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.project.ProjectManager;

import java.util.ArrayList;

public class TpsVerificationAddActivity extends CommonBaseActivity implements View.OnClickListener
{
	/**
	 * Holds the prism constants in the same order as the labels added to the prism selector.
	 * saveResult reads this list at the selected id, so the two must be filled together.
	 */
	ArrayList<Double> prismValues = new ArrayList<>();

	private void initView()
	{
		setClickListenerById(R.id.button_OK, this);

		IniFile configFile = new IniFile();
		configFile.load(ProjectManager.getInstance().getConfigPath() + "/tps_verification_config.txt");

		String prismParameter = configFile.getString("[PrismParameter]");
		// When the config has no prism entry, a fixed list of number/constant pairs is used
		// instead.
		if (prismParameter.isEmpty())
		{
			prismParameter = TextUtil.format2("1,-35.8,3,-35.7,5,-36.4,6,-35.4,8,-35.2,9,-32.4");
		}

		// The known distance is shown with 5 decimals and defaults to 0 when the extra is missing.
		setFormattedValue(R.id.editText_KnownDistance, getIntent().getDoubleExtra("KnownDistance", 0), 5);

		StringSplitter splitter = new StringSplitter();

		prismValues.clear();

		CustomTextViewLayoutSelect linearLayout_Prism = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_Prism);
		linearLayout_Prism.clearItems();
		int nCount = splitter.split(prismParameter, ",");
		// Entries are read in pairs: an integer label and a constant. The bound nCount - 1 drops
		// an odd trailing entry. For example, "1,-35.8,3,-35.7" gives two labels and two
		// constants, -35.8 and -35.7.
		for (int i = 0; i < nCount - 1; i += 2)
		{
			linearLayout_Prism.addLabel(TextUtil.format2("%d(%s)", splitter.getInt(i), TextUtil.formatDoubleAuto(splitter.getDouble(i + 1), true)));
			prismValues.add(splitter.getDouble(i + 1));
		}

		double dPrismValue = getIntent().getDoubleExtra("TpsPrismValue", 0);
		// A total-station prism value within 0.0001 of zero counts as unset, and the field is left
		// as laid out.
		if (Math.abs(dPrismValue) > 0.0001)
		{
			setDistanceById(R.id.editText_PrismValue, dPrismValue);
		}

		double dValue = getIntent().getDoubleExtra("PrismValue", 0);
		// The incoming prism value is matched against the list within 0.0001. If none matches,
		// nothing is selected and saveResult will refuse to finish.
		for (int i = 0; i < prismValues.size(); ++i)
		{
			if (Math.abs(prismValues.get(i) - dValue) < 0.0001)
			{
				linearLayout_Prism.selectById(i);
				break;
			}
		}

		String distanceArray = getIntent().getStringExtra("DistanceArray");
		if (distanceArray != null && distanceArray.isEmpty() == false)
		{
			// Up to five stored distances are copied back into the five input fields in order.
			splitter.split(distanceArray, ",");
			setTextById(R.id.editText_Value1, splitter.getString(0));
			setTextById(R.id.editText_Value2, splitter.getString(1));
			setTextById(R.id.editText_Value3, splitter.getString(2));
			setTextById(R.id.editText_Value4, splitter.getString(3));
			setTextById(R.id.editText_Value5, splitter.getString(4));
		}
	}

	private void saveResult()
	{
		Intent intent = new Intent();

		double dKnownDistance = getDoubleValueById(R.id.editText_KnownDistance);
		
		CustomTextViewLayoutSelect linearLayout_Prism = (CustomTextViewLayoutSelect) findViewById(R.id.linearLayout_Prism);
		// With no prism selected the method returns without setting a result, so the activity
		// stays open.
		if (linearLayout_Prism.getSelectedId() < 0)
		{
			return;
		}
		
		String strDistanceArray = "";
		String strValue = getTextById(R.id.editText_Value1);
		// Each entry may be shorthand. Digits with no decimal point are read as a fraction, and a
		// value below 1 gets the integer part of the known distance added. For example, with a
		// known distance of 50.1234, "1234" becomes 0.1234 and then 50.1234, while "49.998" is
		// kept as typed.
		if (strValue.length() > 0)
		{
			if (strValue.indexOf(".") < 0)
			{
				strValue = "." + strValue;
			}

			double dValue = NumberParser.parseDouble(strValue);
			if (dValue < 1.0)
			{
				dValue = dValue + (int) (dKnownDistance);
			}
			strDistanceArray = TextUtil.formatDouble(dValue, 4);

			strValue = getTextById(R.id.editText_Value2);
			// Each later field is read only if the previous one was. The chain stops at the first
			// field that is empty or exactly "0". The first field is only required to be
			// non-empty.
			if (strValue.isEmpty() == false && strValue.equals("0") == false)
			{
				if (strValue.indexOf(".") < 0)
				{
					strValue = "." + strValue;
				}

				dValue = NumberParser.parseDouble(strValue);
				if (dValue < 1.0)
				{
					dValue = dValue + (int) (dKnownDistance);
				}
				strDistanceArray += TextUtil.format2("," + "%.4f", dValue);

				strValue = getTextById(R.id.editText_Value3);
				if (strValue.isEmpty() == false && strValue.equals("0") == false)
				{
					if (strValue.indexOf(".") < 0)
					{
						strValue = "." + strValue;
					}

					dValue = NumberParser.parseDouble(strValue);
					if (dValue < 1.0)
					{
						dValue = dValue + (int) (dKnownDistance);
					}
					strDistanceArray += TextUtil.format2("," + "%.4f", dValue);

					strValue = getTextById(R.id.editText_Value4);
					if (strValue.isEmpty() == false && strValue.equals("0") == false)
					{
						if (strValue.indexOf(".") < 0)
						{
							strValue = "." + strValue;
						}

						dValue = NumberParser.parseDouble(strValue);
						if (dValue < 1.0)
						{
							dValue = dValue + (int) (dKnownDistance);
						}
						strDistanceArray += TextUtil.format2("," + "%.4f", dValue);

						strValue = getTextById(R.id.editText_Value5);
						if (strValue.isEmpty() == false && strValue.equals("0") == false)
						{
							if (strValue.indexOf(".") < 0)
							{
								strValue = "." + strValue;
							}

							dValue = NumberParser.parseDouble(strValue);
							if (dValue < 1.0)
							{
								dValue = dValue + (int) (dKnownDistance);
							}
							strDistanceArray += TextUtil.format2("," + "%.4f", dValue);
						}
					}

				}
			}

		}

		// "Position" is passed back unchanged, defaulting to -1, so the caller knows which entry
		// was edited.
		intent.putExtra("Position", getIntent().getIntExtra("Position", -1));
		intent.putExtra("KnownDistance", dKnownDistance);
		intent.putExtra("PrismValue", prismValues.get(linearLayout_Prism.getSelectedId()));
		intent.putExtra("TpsPrismValue", getDoubleValueById(R.id.editText_PrismValue));
		intent.putExtra("DistanceArray", strDistanceArray);

		setResult(998, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_verification_add);

		initView();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_OK:
			saveResult();
			break;

		default:
			break;
		}
	}

}
