/*
 * Shows read-only verification results passed in as intent extras. The first line states whether K
 * and R are significant, and each following line shows one computed value to 8 decimals in mm or
 * mm/km. Missing extras show as not significant or as 0.
 */
package com.melvilor.custom;

import android.os.Bundle;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;

public class TpsVerificationPreViewActivity extends CommonBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tps_verification_preview);
		
		CustomTextViewListLayout linearLayout_Result = (CustomTextViewListLayout) findViewById(R.id.linearLayout_Result);
		linearLayout_Result.clearValues();
		// The second argument of each row is empty, so each row carries only its formatted text.
		linearLayout_Result.addTextView(
				TextUtil.format2(
						"K%s，R%s",
						getIntent().getBooleanExtra("trueK", false)?"显著":"不显著",
						getIntent().getBooleanExtra("trueR", false)?"显著":"不显著"),
				"");
		linearLayout_Result.addTextView(TextUtil.format2("K=%.8fmm", getIntent().getDoubleExtra("ResultK", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("R=%.8fmm/km", getIntent().getDoubleExtra("ResultR", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("m0=%.8fmm", getIntent().getDoubleExtra("ResultM0", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("mK=%.8fmm", getIntent().getDoubleExtra("ResultMk", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("mR=%.8fmm/km", getIntent().getDoubleExtra("ResultMr", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("a=%.8fmm", getIntent().getDoubleExtra("ResultA", 0)), "");
		linearLayout_Result.addTextView(TextUtil.format2("b=%.8fmm/km", getIntent().getDoubleExtra("ResultB", 0)), "");
	}
}
