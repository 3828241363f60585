package com.melvilor.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.custom.BaseGridAdapter;

import java.util.ArrayList;

/**
 * EDM verification on a baseline field: each baseline has a known length and up to five measured
 * distances (entered in TpsVerificationAddActivity, prism constant corrected). Calculate fits
 * known − measured = K + R·D by least squares and shows K, R, their standard errors, the t-test of
 * each and the composite accuracy a + b·D in TpsVerificationPreViewActivity.
 */
public class TpsMetrologyVerificationActivity extends CommonBaseActivity implements View.OnClickListener, BaseGridAdapter.ItemActionListener
{
	/** One baseline: known length (m), prism constants (mm) and the measured distances (m). */
	public static class BaselineItem
	{
		public double knownDistance = 0.0;
		/** Constant of the prism used. */
		public double prismValue = 0.0;
		/** Prism constant set in the instrument while measuring. */
		public double tpsPrismValue = 0.0;
		public ArrayList<Double> distanceList = new ArrayList<>();

		public double getMeanDistance()
		{
			double sum = 0.0;
			for (double value : distanceList)
			{
				sum += value;
			}
			return distanceList.size() > 0 ? sum / distanceList.size() : 0.0;
		}

		/** The mean distance with the prism constant the instrument used replaced by the prism's own. */
		public double getCorrectedDistance()
		{
			return getMeanDistance() + (prismValue - tpsPrismValue) / 1000.0;
		}
	}

	/** K, m0, mK and a in mm; R, mR and b in mm/km. */
	public static class VerificationResult
	{
		public double k, r, m0, mk, mr, a, b;
		public boolean trueK, trueR;
	}

	/** Two-sided t at 5% for 1 to 30 degrees of freedom; 1.96 beyond. */
	private static final double[] T_VALUES = { 12.706, 4.303, 3.182, 2.776, 2.571, 2.447, 2.365, 2.306, 2.262, 2.228, 2.201, 2.179, 2.160,
			2.145, 2.131, 2.120, 2.110, 2.101, 2.093, 2.086, 2.080, 2.074, 2.069, 2.064, 2.060, 2.056, 2.052, 2.048, 2.045, 2.042 };

	protected final ArrayList<BaselineItem> baselineItems = new ArrayList<>();
	protected VerificationItemAdapter adapter = null;

	static double getTValue(int degree)
	{
		return degree <= T_VALUES.length ? T_VALUES[degree - 1] : 1.96;
	}

	/**
	 * Fits known − measured (mm) = K + R·D (D in km) over the baselines with readings. Null with
	 * fewer than three of them or when all have the same length. a and b fit the absolute
	 * residuals left after K and R: |v| = a + b·D.
	 */
	public static VerificationResult calculate(ArrayList<BaselineItem> items)
	{
		ArrayList<double[]> data = new ArrayList<>();
		for (BaselineItem item : items)
		{
			if (item.distanceList.size() > 0)
			{
				double distance = item.getCorrectedDistance();
				data.add(new double[] { distance / 1000.0, (item.knownDistance - distance) * 1000.0 });
			}
		}

		int n = data.size();
		if (n < 3)
		{
			return null;
		}

		double[] fit = fitLine(data);
		if (null == fit)
		{
			return null;
		}

		VerificationResult result = new VerificationResult();
		result.k = fit[0];
		result.r = fit[1];

		double sumD = 0.0, sumDD = 0.0, sumVV = 0.0;
		ArrayList<double[]> residuals = new ArrayList<>();
		for (double[] item : data)
		{
			double v = result.k + result.r * item[0] - item[1];
			sumD += item[0];
			sumDD += item[0] * item[0];
			sumVV += v * v;
			residuals.add(new double[] { item[0], Math.abs(v) });
		}

		double det = n * sumDD - sumD * sumD;
		result.m0 = Math.sqrt(sumVV / (n - 2));
		result.mk = result.m0 * Math.sqrt(sumDD / det);
		result.mr = result.m0 * Math.sqrt(n / det);

		double t = getTValue(n - 2);
		result.trueK = result.mk > 0 ? Math.abs(result.k) / result.mk > t : Math.abs(result.k) > 0;
		result.trueR = result.mr > 0 ? Math.abs(result.r) / result.mr > t : Math.abs(result.r) > 0;

		fit = fitLine(residuals);
		result.a = fit[0];
		result.b = fit[1];
		return result;
	}

	/** Least-squares y = c0 + c1·x over {x, y} pairs; null when all x are equal. */
	private static double[] fitLine(ArrayList<double[]> data)
	{
		int n = data.size();
		double sumX = 0.0, sumY = 0.0, sumXX = 0.0, sumXY = 0.0;
		for (double[] item : data)
		{
			sumX += item[0];
			sumY += item[1];
			sumXX += item[0] * item[0];
			sumXY += item[0] * item[1];
		}

		double det = n * sumXX - sumX * sumX;
		if (Math.abs(det) < 1e-12)
		{
			return null;
		}
		double c1 = (n * sumXY - sumX * sumY) / det;
		return new double[] { (sumY - c1 * sumX) / n, c1 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metrology_verification);
		setTitleText(getString(R.string.title_tools2_tps_verification));

		setClickListenerById(R.id.button_Add, this);
		setClickListenerById(R.id.button_Clear, this);
		setClickListenerById(R.id.button_Calculate, this);

		adapter = new VerificationItemAdapter(this, this, baselineItems);
		((GridView) findViewById(R.id.gridView_DataList)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_Add:
		{
			Intent intent = new Intent(this, TpsVerificationAddActivity.class);
			intent.putExtra("Position", -1);
			startActivityForResult(intent, R.id.button_Add);
		}
			break;

		case R.id.button_Clear:
			baselineItems.clear();
			adapter.notifyDataSetChanged();
			break;

		case R.id.button_Calculate:
		{
			VerificationResult result = calculate(baselineItems);
			if (null == result)
			{
				showPromptById(R.string.string_prompt_tools2_baseline_count);
				return;
			}

			Intent intent = new Intent(this, TpsVerificationPreViewActivity.class);
			intent.putExtra("trueK", result.trueK);
			intent.putExtra("trueR", result.trueR);
			intent.putExtra("ResultK", result.k);
			intent.putExtra("ResultR", result.r);
			intent.putExtra("ResultM0", result.m0);
			intent.putExtra("ResultMk", result.mk);
			intent.putExtra("ResultMr", result.mr);
			intent.putExtra("ResultA", result.a);
			intent.putExtra("ResultB", result.b);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClicked(int position)
	{
		BaselineItem item = baselineItems.get(position);
		String distanceArray = "";
		for (double value : item.distanceList)
		{
			distanceArray += TextUtil.format2(distanceArray.isEmpty() ? "%.4f" : ",%.4f", value);
		}

		Intent intent = new Intent(this, TpsVerificationAddActivity.class);
		intent.putExtra("Position", position);
		intent.putExtra("KnownDistance", item.knownDistance);
		intent.putExtra("PrismValue", item.prismValue);
		intent.putExtra("TpsPrismValue", item.tpsPrismValue);
		intent.putExtra("DistanceArray", distanceArray);
		startActivityForResult(intent, R.id.button_Add);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (R.id.button_Add != requestCode || 998 != resultCode || null == data)
		{
			return;
		}

		// -1 adds a new baseline; a position replaces that one.
		int position = data.getIntExtra("Position", -1);
		BaselineItem item = new BaselineItem();
		item.knownDistance = data.getDoubleExtra("KnownDistance", 0.0);
		item.prismValue = data.getDoubleExtra("PrismValue", 0.0);
		item.tpsPrismValue = data.getDoubleExtra("TpsPrismValue", 0.0);
		String distanceArray = data.getStringExtra("DistanceArray");
		if (null != distanceArray && !distanceArray.isEmpty())
		{
			StringSplitter splitter = new StringSplitter();
			int nCount = splitter.split(distanceArray, ",");
			for (int i = 0; i < nCount; i++)
			{
				item.distanceList.add(NumberParser.parseDouble(splitter.getString(i)));
			}
		}

		if (position >= 0 && position < baselineItems.size())
		{
			baselineItems.set(position, item);
		}
		else
		{
			baselineItems.add(item);
		}
		adapter.notifyDataSetChanged();
	}
}
