/*
 * Builds a help screen of four lists of tappable video links, grouped as project, device, survey
 * and tools. onCreate fills one reusable list of HTML anchor strings, each passed through
 * TextUtil.format2. For each group it looks up a CustomTextViewListLayout, calls clearValues on
 * it, and appends one TextView per string. Each TextView renders the HTML with Html.fromHtml and
 * uses LinkMovementMethod so the link can be tapped. The same list is cleared and refilled between
 * groups, so each layout gets only the entries added since the previous clear. Nothing is kept in
 * fields, so the screen's content is fixed once onCreate returns.
 */
package com.melvilor.software;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;

import java.util.ArrayList;

/**
 * Has no fields or state of its own; everything it shows is built in onCreate.
 */
public class SoftwareVideoActivity extends CommonBaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, which would otherwise return null and fail
		// on clearValues.
		setContentView(R.layout.activity_software_video);

		// One buffer is shared by all four groups; each group's loop must finish reading it before
		// the next clear.
		ArrayList<String> arrayList_Text = new ArrayList<String>();
		// The number prefix sits outside the anchor, so only the title text becomes the clickable
		// link. The numbering is typed into each string, not derived from the index, so inserting
		// an entry means renumbering the ones after it by hand.
		arrayList_Text.add(TextUtil.format2("1、<a href = \"https://www.bilibili.com/video/BV16C4y1L7gR/\">新建，打开项目以及删除</a>"));
		arrayList_Text.add(TextUtil.format2("2、<a href = \"https://www.bilibili.com/video/BV1g8411y7bP/\">计算转换参数</a>"));
		arrayList_Text.add(TextUtil.format2("3、<a href = \"https://www.bilibili.com/video/BV1cH4y1f7Cj/\">基站平移校准</a>"));
		arrayList_Text.add(TextUtil.format2("4、<a href = \"https://www.bilibili.com/video/BV13C4y1Z7Lf/\">坐标系统</a>"));
		arrayList_Text.add(TextUtil.format2("5、<a href = \"https://www.bilibili.com/video/BV1cw411Y7VL/\">坐标点库</a>"));
		arrayList_Text.add(TextUtil.format2("6、<a href = \"https://www.bilibili.com/video/BV1hw411y7R6/\">数据导出和数据导入</a>"));
		arrayList_Text.add(TextUtil.format2("7、<a href = \"https://www.bilibili.com/video/BV1qw411a7gq/\">软件设置</a>"));
		arrayList_Text.add(TextUtil.format2("8、<a href = \"https://www.bilibili.com/video/BV1Dh4y167Dm/\">快速续费</a>"));
		arrayList_Text.add(TextUtil.format2("9、<a href = \"https://www.bilibili.com/video/BV1U94y1h7bs/\">测区设置</a>"));
		arrayList_Text.add(TextUtil.format2("10、<a href = \"https://www.bilibili.com/video/BV1BC4y1R7dQ/\">网格到地面</a>"));
		arrayList_Text.add(TextUtil.format2("11、<a href = \"https://www.bilibili.com/video/BV13j411t76m/\">偏点校正</a>"));

		// This id has to exist in activity_software_video; a missing id makes findViewById return
		// null and the next line throw.
		CustomTextViewListLayout viewListLayout = findViewById(R.id.viewListLayout_Project);
		viewListLayout.clearValues();
		for (int i = 0; i < arrayList_Text.size(); ++i)
		{
			// A fresh TextView per entry is needed because a view can have only one parent, so one
			// view cannot be reused across rows.
			TextView textView = new TextView(this);
			// Padding is in raw pixels, with 16 on the left and 8 on the other sides, so its
			// on-screen size changes with screen density.
			textView.setPadding(16, 8, 8, 8);

			// Html.fromHtml turns the anchor into a link span over the title, keeping the plain
			// number prefix as ordinary text.
			textView.setText(Html.fromHtml(arrayList_Text.get(i)));
			// The single-argument setTextSize takes scaled pixels, so this size follows the user's
			// font-size setting.
			textView.setTextSize(20);
			// Without this movement method the link span is drawn but taps do nothing; with it, a
			// tap on the title opens the anchor's href.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			// Rows are appended in list order, so row 0 is the entry numbered 1.
			viewListLayout.addRowView(textView);
		}

		// Clearing first keeps the device list from also showing the seven project entries from
		// the loop above.
		arrayList_Text.clear();
		arrayList_Text.add(TextUtil.format2("1、<a href = \"https://www.bilibili.com/video/BV1D8411r7ok/\">通讯设置</a>"));
		arrayList_Text.add(TextUtil.format2("2、<a href = \"https://www.bilibili.com/video/BV178411y7Zd/\">移动站设置</a>"));
		arrayList_Text.add(TextUtil.format2("3、<a href = \"https://www.bilibili.com/video/BV1K34y137Hy/\">基准站设置</a>"));
		arrayList_Text.add(TextUtil.format2("4、<a href = \"https://www.bilibili.com/video/BV1CC4y1L7Jr/\">静态设置</a>"));
		arrayList_Text.add(TextUtil.format2("5、<a href = \"https://www.bilibili.com/video/BV1n34y137La/\">仪器信息</a>"));
		arrayList_Text.add(TextUtil.format2("6、<a href = \"https://www.bilibili.com/video/BV1au4y1x7EQ/\">仪器设置</a>"));
		arrayList_Text.add(TextUtil.format2("7、<a href = \"https://www.bilibili.com/video/BV11F41127cn/\">仪器注册</a>"));

		// The same variable is reused for the next layout; the previous layout has already
		// received all its rows.
		viewListLayout = findViewById(R.id.viewListLayout_Device);
		viewListLayout.clearValues();
		for (int i = 0; i < arrayList_Text.size(); ++i)
		{
			TextView textView = new TextView(this);
			textView.setPadding(16, 8, 8, 8);

			textView.setText(Html.fromHtml(arrayList_Text.get(i)));
			textView.setTextSize(20);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			viewListLayout.addRowView(textView);
		}

		arrayList_Text.clear();
		arrayList_Text.add(TextUtil.format2("1、<a href = \"https://www.bilibili.com/video/BV1Q8411r78x/\">点测量</a>"));
		arrayList_Text.add(TextUtil.format2("2、<a href = \"https://www.bilibili.com/video/BV1dN4y1o76p/\">碎部测量</a>"));
		arrayList_Text.add(TextUtil.format2("3、<a href = \"https://www.bilibili.com/video/BV1yu411T7fF/\">控制点测量</a>"));
		arrayList_Text.add(TextUtil.format2("4、<a href = \"https://www.bilibili.com/video/BV1d94y1b7SR/\">点放样</a>"));
		arrayList_Text.add(TextUtil.format2("5、<a href = \"https://www.bilibili.com/video/BV14w411y77M/\">CAD放样</a>"));
		arrayList_Text.add(TextUtil.format2("6、<a href = \"https://www.bilibili.com/video/BV1Sw411y7FW/\">直线放样</a>"));
		arrayList_Text.add(TextUtil.format2("7、<a href = \"https://www.bilibili.com/video/BV1hu4y1W7jm/\">场地高程控制</a>"));
		arrayList_Text.add(TextUtil.format2("8、<a href = \"https://www.bilibili.com/video/BV1N84y1U72P/\">道路设计放样</a>"));
		// Sub-entries 8.1 to 8.3 are separate rows of their own, so the survey group has 15 rows,
		// not 12.
		arrayList_Text.add(TextUtil.format2("8.1、<a href = \"https://www.bilibili.com/video/BV1gC4y1d7G3/\">平曲线</a>"));
		arrayList_Text.add(TextUtil.format2("8.2、<a href = \"https://www.bilibili.com/video/BV1nC4y1d7ZX/\">竖曲线</a>"));
		arrayList_Text.add(TextUtil.format2("8.3、<a href = \"https://www.bilibili.com/video/BV1Vp4y1F7VL/\">标准横断面</a>"));
		arrayList_Text.add(TextUtil.format2("9、<a href = \"https://www.bilibili.com/video/BV1dN411t77s/\">电力线勘测</a>"));
		arrayList_Text.add(TextUtil.format2("10、<a href = \"https://www.bilibili.com/video/BV14C4y1d7vY/\">塔基放样</a>"));
		arrayList_Text.add(TextUtil.format2("11、<a href = \"https://www.bilibili.com/video/BV1xu411M756/\">线测量</a>"));
		arrayList_Text.add(TextUtil.format2("12、<a href = \"https://www.bilibili.com/video/BV19u4y1x7bJ/\">面测量</a>"));

		viewListLayout = findViewById(R.id.viewListLayout_Survey);
		viewListLayout.clearValues();
		// Same row-building steps as the other groups; a change to row styling has to be made in
		// all four loops.
		for (int i = 0; i < arrayList_Text.size(); ++i)
		{
			TextView textView = new TextView(this);
			textView.setPadding(16, 8, 8, 8);

			textView.setText(Html.fromHtml(arrayList_Text.get(i)));
			textView.setTextSize(20);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			viewListLayout.addRowView(textView);
		}

		// The tools group is the longest, with 18 entries.
		arrayList_Text.clear();
		arrayList_Text.add(TextUtil.format2("1、<a href = \"https://www.bilibili.com/video/BV1dw411w7YN/\">坐标转换</a>"));
		arrayList_Text.add(TextUtil.format2("2、<a href = \"https://www.bilibili.com/video/BV1bN4y1Z7UN/\">角度变换</a>"));
		arrayList_Text.add(TextUtil.format2("3、<a href = \"https://www.bilibili.com/video/BV1LB4y1Z7fP/\">周长面积计算</a>"));
		arrayList_Text.add(TextUtil.format2("4、<a href = \"https://www.bilibili.com/video/BV1234y1378X/\">土方计算</a>"));
		arrayList_Text.add(TextUtil.format2("5、<a href = \"https://www.bilibili.com/video/BV1134y1378W/\">文件分享</a>"));
		arrayList_Text.add(TextUtil.format2("6、<a href = \"https://www.bilibili.com/video/BV1UC4y1V7hc/\">坐标正算</a>"));
		arrayList_Text.add(TextUtil.format2("7、<a href = \"https://www.bilibili.com/video/BV15N411b7em/\">圆心点计算</a>"));
		arrayList_Text.add(TextUtil.format2("8、<a href = \"https://www.bilibili.com/video/BV1Ku4y147H4/\">平均值计算</a>"));
		arrayList_Text.add(TextUtil.format2("9、<a href = \"https://www.bilibili.com/video/BV1Rh4y1B7P6/\">坐标反算</a>"));
		arrayList_Text.add(TextUtil.format2("10、<a href = \"https://www.bilibili.com/video/BV1fH4y1d7Hm/\">点线计算</a>"));
		arrayList_Text.add(TextUtil.format2("11、<a href = \"https://www.bilibili.com/video/BV1CG411m7kD/\">空间距离</a>"));
		arrayList_Text.add(TextUtil.format2("12、<a href = \"https://www.bilibili.com/video/BV1ou4y1x7Yo/\">夹角计算</a>"));
		arrayList_Text.add(TextUtil.format2("13、<a href = \"https://www.bilibili.com/video/BV1fw411w7Hi/\">交会计算</a>"));
		arrayList_Text.add(TextUtil.format2("14、<a href = \"https://www.bilibili.com/video/BV18z4y1F7Zq/\">后方交会</a>"));
		arrayList_Text.add(TextUtil.format2("15、<a href = \"https://www.bilibili.com/video/BV15w411A7Br/\">前方交会</a>"));
		arrayList_Text.add(TextUtil.format2("16、<a href = \"https://www.bilibili.com/video/BV1hw411y7Gf/\">偏点计算</a>"));
		arrayList_Text.add(TextUtil.format2("17、<a href = \"https://www.bilibili.com/video/BV1nN411b76x/\">延长点计算</a>"));
		arrayList_Text.add(TextUtil.format2("18、<a href = \"https://www.bilibili.com/video/BV1dC4y1V7Xu/\">等分点计算</a>"));

		viewListLayout = findViewById(R.id.viewListLayout_Tools);
		viewListLayout.clearValues();
		for (int i = 0; i < arrayList_Text.size(); ++i)
		{
			TextView textView = new TextView(this);
			textView.setPadding(16, 8, 8, 8);

			textView.setText(Html.fromHtml(arrayList_Text.get(i)));
			textView.setTextSize(20);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			viewListLayout.addRowView(textView);
		}
	}

	/**
	 * Only delegates to the base class; nothing here needs releasing.
	 */
	@Override
	public void finish()
	{

		super.finish();
	}
}
