package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.lineroadlib.tagStakeNode;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MountainStakeScreensTest
{
	private static PointEntity pile(double north, double east, double height)
	{
		PointEntity pt = new PointEntity();
		pt.name = "";
		pt.x = north;
		pt.y = east;
		pt.z = height;
		return pt;
	}

	private static ArrayList<tagStakeNode> divide(String count, String ratios, int side, String sideOffset)
	{
		// the main screen opens the setting with no extras once both piles are taken
		MountainStakeSettingActivity setting = Robolectric.buildActivity(MountainStakeSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MountainStakeSettingActivity.class)).setup().get();
		((TextView) setting.findViewById(R.id.editText_SegmentCount)).setText(count);
		((TextView) setting.findViewById(R.id.editText_SegmentRatios)).setText(ratios);
		((CustomTextViewLayoutSelect) setting.findViewById(R.id.viewLayoutSelect_Side)).selectById(side);
		((TextView) setting.findViewById(R.id.editText_SideOffset)).setText(sideOffset);
		setting.findViewById(R.id.button_OK).performClick();
		ArrayList<tagStakeNode> nodes = new ArrayList<tagStakeNode>();
		assertTrue(StakeoutController.getInstance().collectNodes(nodes));
		return nodes;
	}

	private static void assertNode(tagStakeNode node, String name, double north, double east)
	{
		assertEquals(name, node.getName());
		assertEquals(name, north, node.getNorth(), 1e-9);
		assertEquals(name, east, node.getEast(), 1e-9);
	}

	@Test
	public void rowsOfStakePointsAlongTheLine()
	{
		// start pile (0,0,0), end pile 30 m east and 40 m up: as the main screen takes them
		StakeoutController controller = StakeoutController.getInstance();
		controller.reset();
		controller.setMode(0);
		controller.setStartPoint(pile(0, 0, 0));
		controller.setMode(2);
		controller.setEndPoint(pile(0, 30, 40));
		controller.setMode(1);

		// three equal segments
		ArrayList<tagStakeNode> nodes = divide("3", "", 0, "0");
		assertEquals(2, nodes.size());
		assertNode(nodes.get(0), "1", 0, 10);
		assertNode(nodes.get(1), "2", 0, 20);
		assertEquals(80.0 / 3, nodes.get(1).getHeight(), 1e-9);

		// slope distances 10 and 25 (slope length 50) with a side line 5 m to the right (south)
		nodes = divide("3", "10|25", 2, "5");
		assertEquals(6, nodes.size());
		assertNode(nodes.get(0), "1#1", 0, 6);
		assertNode(nodes.get(1), "1#2", 0, 21);
		assertNode(nodes.get(2), "2#A", -5, 0);
		assertNode(nodes.get(3), "2#1", -5, 6);
		assertNode(nodes.get(4), "2#2", -5, 21);
		assertNode(nodes.get(5), "2#B", -5, 30);
		// a side node keeps the station of the pile beside it
		assertEquals(nodes.get(1).getMileage(), nodes.get(4).getMileage(), 1e-9);

		// next row 3 m to the right: the offset line runs from A to B 3 m south
		divide("3", "", 0, "0");
		MountainStakeNextRowActivity next = Robolectric.buildActivity(MountainStakeNextRowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MountainStakeNextRowActivity.class)).setup().get();
		next.findViewById(R.id.radio_button_right).performClick();
		assertTrue(((CompoundButton) next.findViewById(R.id.radio_button_right)).isChecked());
		((TextView) next.findViewById(R.id.editText_Offset)).setText("3");
		next.findViewById(R.id.button_OK).performClick();
		assertEquals(3.0, controller.getOffset(), 1e-9);
		nodes = new ArrayList<tagStakeNode>();
		assertTrue(controller.collectNodes(nodes));
		assertEquals(4, nodes.size());
		assertNode(nodes.get(0), "#A", -3, 0);
		assertNode(nodes.get(1), "#1", -3, 10);
		assertNode(nodes.get(2), "#2", -3, 20);
		assertNode(nodes.get(3), "#B", -3, 30);
		// the row keeps the piles' heights
		assertEquals(0.0, nodes.get(0).getHeight(), 1e-9);
		assertEquals(40.0, nodes.get(3).getHeight(), 1e-9);
		assertEquals(3.0f, RuntimeEnvironment.getApplication().getSharedPreferences("MountainConfig", 0).getFloat("Offset", 0f), 1e-6);
	}
}
