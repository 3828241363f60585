package com.melvilor.survey.railway;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.melvilor.project.data.ProjectDatabase;

import app.draw.feature.DrawFeature;
import app.draw.feature.PolylineEntity;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * The railway transects of the open project: one feature per row of [RailwayTransectTable]
 * (mileage label, angle label, bounds, transect points), listed by the transect screen and drawn
 * on the road stakeout map.
 */
public class RailwayManager
{
	private static RailwayManager	instance	= null;

	private final ArrayList<DrawFeature>	features	= new ArrayList<DrawFeature>();

	public static synchronized RailwayManager getInstance()
	{
		if (instance == null)
		{
			instance = new RailwayManager();
		}
		return instance;
	}

	public synchronized void load()
	{
		features.clear();

		ProjectDatabase projectDatabase = ProjectDatabase.getInstance();
		if (!projectDatabase.isDatabaseOpen() || !projectDatabase.hasTable("RailwayTransectTable"))
		{
			return;
		}

		SQLiteDatabase database = projectDatabase.getDatabase();
		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery("select FirstLabel, SecondLabel, Bounds, Coordinates from [RailwayTransectTable] order by ID", null);
			while (cursor.moveToNext())
			{
				PolylineEntity feature = new PolylineEntity();
				feature.setFirstLabel(cursor.getString(0));
				feature.setSecondLabel(cursor.getString(1));
				feature.loadBounds(cursor.getBlob(2));
				feature.decodeElements(cursor.getBlob(3));
				features.add(feature);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	public void reload()
	{
		load();
	}

	public synchronized int getCount()
	{
		return features.size();
	}

	public synchronized DrawFeature getFeature(int index)
	{
		return features.get(index);
	}

	public synchronized void draw(Canvas canvas, MapTransform mapTransform, float scale)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(scale);
		paint.setTextSize(12 * scale);
		for (DrawFeature feature : features)
		{
			feature.drawElement(canvas, mapTransform, paint, true);
		}
	}
}
