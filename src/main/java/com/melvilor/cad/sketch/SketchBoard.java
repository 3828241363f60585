/*
 * Composites one current background bitmap (selectedBitmap) and a list of overlay entities into an
 * off-screen RGB_565 buffer, then draws that buffer onto a view canvas. Selection is held in each
 * entity's visibility flag: getSelectedItem returns a visible background first, otherwise the
 * first visible overlay. Touch positions in view coordinates become board coordinates by
 * subtracting the board bounds' left and top and dividing by scale. Edits are recorded as
 * EditAction entries on an undo stack, and recording a new edit clears redo. undo applies the
 * inverse of the last entry and moves it to redo; redo reapplies it and moves it back.
 */
package com.melvilor.cad.sketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melvilor.base.AppHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SketchBoard extends SketchEntity
{
	/**
	 * This is the composited board image, recreated by drawBoard whenever the base rectangle's
	 * size changes.
	 */
	private Bitmap					buffer			= null;

	private Canvas					bufferCanvas	= null;

	/**
	 * Holds every background bitmap added, in order. Bitmap undo and redo find backgrounds here by
	 * index, so entries stay after a removal.
	 */
	private ArrayList<BitmapItem>	bitmapItems		= new ArrayList<BitmapItem>();

	private BitmapItem				selectedBitmap	= null;

	private ArrayList<SketchEntity>	items			= new ArrayList<SketchEntity>();

	private ArrayList<EditAction>	undoStack		= new ArrayList<EditAction>();
	private ArrayList<EditAction>	redoStack		= new ArrayList<EditAction>();

	public SketchBoard()
	{
	}

	public void addItem(SketchEntity item, boolean bNoHistory)
	{
		if (!bNoHistory)
		{
			// 丢弃所有的重做操作
			redoStack.clear();

			// 添加到栈尾部
			EditAction editAction = new EditAction();
			editAction.actionType = EditAction.ACTION_ADD_ITEM;
			editAction.item = item;

			undoStack.add(editAction);
		}

		if (item instanceof BitmapItem)
		{
			// A new bitmap replaces the current background. Clearing clipBounds makes the next
			// reshaping draw refit.
			selectedBitmap = (BitmapItem) item;
			bitmapItems.add((BitmapItem) item);

			// 图像重新初始化
			clipBounds = null;
		}
		else
		{
			RectF rectF = getBounds();
			// Converts the item from view coordinates to board coordinates using the board offset
			// and scale; this needs getBounds to be non-null.
			item.onTransform(scale, rectF.left, rectF.top);

			for (int i = 0; i < items.size(); ++i)
			{
				// Every existing overlay is hidden, so nothing stays selected after the add.
				items.get(i).setVisible(false);
			}

			// 图像之后插入
			if (item instanceof BitmapItem)
			{
				int insertIndex = 0;
				while (insertIndex < items.size())
				{
					if (items.get(insertIndex) instanceof BitmapItem)
					{
						insertIndex++;
					}
					else
					{
						break;
					}
				}

				items.add(insertIndex, item);
			}
			else
			{
				// Appending keeps the drawing order, so later items are painted on top.
				items.add(item);
			}
		}
	}

	public void releaseBitmaps()
	{
		// Each background except the current one is released through onChanged before the list is
		// cut down to the current one.
		for (int i = 0; i < bitmapItems.size(); ++i)
		{
			if (selectedBitmap != bitmapItems.get(i))
			{
				bitmapItems.get(i).onChanged();
			}
		}
		bitmapItems.clear();

		if (null != selectedBitmap)
		{
			bitmapItems.add(selectedBitmap);
		}

		// 清除历史
		undoStack.clear();
		// Both stacks are emptied because bitmap undo and redo look backgrounds up by index in
		// bitmapItems, which has just been cut down.
		redoStack.clear();
	}

	public void clearHistory()
	{
		// 清除历史
		undoStack.clear();
		redoStack.clear();
	}

	public SketchEntity getSelectedItem()
	{
		if (null != selectedBitmap && selectedBitmap.isVisible())
		{
			return selectedBitmap;
		}

		for (int i = 0; i < items.size(); ++i)
		{
			if (items.get(i).isVisible())
			{
				return items.get(i);
			}
		}

		return null;
	}

	public int getSelectedType()
	{
		// 0 means nothing is selected, 1 an overlay, and 2 the background bitmap.
		SketchEntity item = getSelectedItem();

		if (null == item)
		{
			return 0;
		}

		return (item instanceof BitmapItem) ? 2 : 1;
	}

	public boolean isEmpty()
	{
		return ((null == selectedBitmap) && (items.size() <= 0));
	}
	
	public boolean isModified()
	{
		// This turns false again once every edit has been undone onto the redo stack.
		return (undoStack.size() > 0);
	}

	public boolean hasSelectedBitmap()
	{
		return (null != selectedBitmap);
	}

	public void drawBoard(Canvas canvas, boolean bReshape)
	{
		Paint paint = new Paint();
		// 反走样
		paint.setAntiAlias(true);

		// The buffer size follows the background's pixel size, else clipBounds, else the canvas
		// clip.
		Rect rt = getBaseRect();
		if (null == rt)
		{
			rt = canvas.getClipBounds();
		}

		if (null != buffer)
		{
			if (buffer.getWidth() != rt.width() || buffer.getHeight() != rt.height())
			{
				buffer.recycle();
				buffer = null;
			}
		}

		if (null == buffer)
		{
			// RGB_565 stores no alpha, so the buffer is opaque and the white fill below gives the
			// board its backdrop.
			buffer = Bitmap.createBitmap(rt.width(), rt.height(), Bitmap.Config.RGB_565);
			bufferCanvas = new Canvas(buffer);
		}

		if (bReshape && null == clipBounds)
		{
			// This runs only on a reshaping draw with no remembered clip: the canvas clip is
			// captured once and the content is fitted to it.
			clipBounds = canvas.getClipBounds();

			fitToClipBounds();
		}

		// 设置为纯白色填充
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		Rect clipBound = bufferCanvas.getClipBounds();
		bufferCanvas.drawRect(clipBound, paint);

		if (null != selectedBitmap)
		{
			// 绘图
			selectedBitmap.prepare(bufferCanvas, paint);
		}

		for (int i = 0; i < items.size(); ++i)
		{
			// 绘图
			items.get(i).prepare(bufferCanvas, paint);
		}

		// A reshaping draw places the buffer into the board bounds; otherwise the buffer is
		// stretched over the whole canvas clip.
		canvas.drawBitmap(buffer, getBaseRect(), bReshape ? getBounds() : new RectF(canvas.getClipBounds()), paint);

		SketchEntity item = getSelectedItem();
		if (null != item && bReshape)
		{
			// 绘画轮廓
			RectF boundbox = getBounds();

			// The board scale and offset are passed so the outline can map item coordinates back
			// to view space.
			item.drawSelection(canvas, paint, scale, boundbox.left, boundbox.top);
		}
	}

	public void clearSelection()
	{
		// A null clipBounds makes the next reshaping draw refit to the canvas.
		clipBounds = null;

		SketchEntity selectedItem = getSelectedItem();
		if (null != selectedItem)
		{
			selectedItem.setVisible(false);
		}
	}

	public void removeItem(SketchEntity item)
	{
		// 清除选中的 图像
		if (selectedBitmap == item)
		{
			// The background is only unset and stays in bitmapItems, so undo can restore it by
			// index.
			selectedBitmap = null;
		}
		else
		{
			items.remove(item);
		}

		// 添加到栈尾部
		EditAction editActionRedo = new EditAction();
		editActionRedo.actionType = EditAction.ACTION_DELETE_ITEM;
		editActionRedo.item = item;

		undoStack.add(editActionRedo);

		// 丢弃所有的重做操作
		redoStack.clear();
	}

	public boolean saveToFile(String strBitmapFileName)
	{
		File f = new File(strBitmapFileName);
		// The old file is deleted first, so a false return leaves nothing at this path.
		if (f.exists())
		{
			f.delete();
		}

		// There is nothing to write when neither a background nor a rendered buffer with overlays
		// exists.
		if (null == buffer && null == selectedBitmap)
		{
			return false;
		}

		if (null == selectedBitmap && (null == buffer || items.size() <= 0))
		{
			return false;
		}

		BufferedOutputStream txtFileStream = null;
		try
		{
			txtFileStream = new BufferedOutputStream(new FileOutputStream(f));

			// With overlays the composited buffer is saved; otherwise the background bitmap is
			// saved at its own resolution. Both use JPEG quality 100.
			if (null != buffer && items.size() > 0)
			{
				buffer.compress(Bitmap.CompressFormat.JPEG, 100, txtFileStream);
			}
			else
			{
				selectedBitmap.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, txtFileStream);
			}

			txtFileStream.flush();

			txtFileStream.close();

			AppHelper.logDebug(strBitmapFileName);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != txtFileStream)
			{
				try
				{
					txtFileStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	@Override
	public Rect getBaseRect()
	{
		if (null != selectedBitmap)
		{
			return selectedBitmap.getBaseRect();
		}

		return clipBounds;
	}

	@Override
	// 执行移动
	public boolean translate(float dx, float dy)
	{
		SketchEntity entity = getSelectedItem();

		if (null != entity)
		{
			// While the background is selected, the first move only deselects it and returns false
			// without moving anything.
			if (entity == selectedBitmap && selectedBitmap.isVisible())
			{
				selectedBitmap.setVisible(false);
				return false;
			}

			// 只添加一个操作历史
			EditAction editAction = null;

			// Consecutive moves of the same item merge into one undo entry holding the summed
			// board-space deltas.
			if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).actionType == EditAction.ACTION_MOVE_ITEM && undoStack.get(undoStack.size() - 1).item == entity)
			{
				editAction = undoStack.get(undoStack.size() - 1);
			}
			else
			{
				editAction = new EditAction();
				editAction.actionType = EditAction.ACTION_MOVE_ITEM;
				editAction.item = entity;

				// 丢弃所有的重做操作
				redoStack.clear();

				// 添加到栈尾部
				undoStack.add(editAction);
			}

			// Deltas are stored in board units; for example, a 20-pixel drag at scale 2 adds 10.
			editAction.dx += dx / scale;
			editAction.dy += dy / scale;

			entity.translate(dx / scale, dy / scale);
		}
		else if (null != selectedBitmap)
		{
			// With nothing selected but a background present, the inherited translate pans the
			// whole board.
			return super.translate(dx, dy);
		}

		return true;
	}

	@Override
	public void onChanged()
	{
		// releaseBitmaps also clears undo and redo, before every entity is released and the lists
		// are emptied.
		releaseBitmaps();

		if (null != selectedBitmap)
		{
			selectedBitmap.onChanged();
			selectedBitmap = null;
		}

		for (int i = 0; i < items.size(); ++i)
		{
			items.get(i).onChanged();
		}

		items.clear();
	}

	@Override
	public void rotate(float angle)
	{
		SketchEntity selectedItem = getSelectedItem();
		if (null != selectedItem)
		{
			selectedItem.rotate(angle);

			{
				// 丢弃所有的重做操作
				redoStack.clear();

				// 添加到栈尾部
				EditAction editActionRedo = new EditAction();
				editActionRedo.actionType = EditAction.ACTION_ROTATE_ITEM;
				editActionRedo.item = selectedItem;
				// The angle is stored in factor. Rotations are not merged, so each call adds its
				// own entry.
				editActionRedo.factor = angle;

				undoStack.add(editActionRedo);
			}
		}
		else
		{
			super.rotate(angle);
		}
	}

	@Override
	public boolean zoomAt(float x, float y, float factor)
	{
		SketchEntity entity = getSelectedItem();
		if (null != entity)
		{
			if (entity == selectedBitmap && selectedBitmap.isVisible())
			{
				selectedBitmap.setVisible(false);
				return false;
			}

			EditAction editAction = null;

			RectF rectF = getBounds();
			// The pivot is converted to board coordinates; for example, view x 110 with bounds
			// left 10 at scale 2 gives 50. Merging needs an exact float match with the stored
			// pivot.
			float px = (x - rectF.left) / scale;
			float py = (y - rectF.top) / scale;

			// Consecutive zooms of the same item about the same pivot merge: factors multiply, e.g.
			// 1.1 then 1.2 gives 1.32, undone with 1/1.32. dx/dy hold the pivot in board coordinates.
			if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).actionType == EditAction.ACTION_ZOOM_ITEM && undoStack.get(undoStack.size() - 1).item == entity && undoStack.get(undoStack.size() - 1).dx == px && undoStack.get(undoStack.size() - 1).dy == py)
			{
				editAction = undoStack.get(undoStack.size() - 1);
			}
			else
			{
				editAction = new EditAction();
				editAction.actionType = EditAction.ACTION_ZOOM_ITEM;
				editAction.item = entity;
				editAction.factor = 1;
				editAction.dx = px;
				editAction.dy = py;

				// 丢弃所有的重做操作
				redoStack.clear();

				// 添加到栈尾部
				undoStack.add(editAction);
			}

			editAction.factor *= factor;

			entity.zoomAt(px, py, factor);
		}
		else if (null != selectedBitmap)
		{
			return super.zoomAt(x, y, factor);
		}

		return true;
	}

	@Override
	public void setColor(int color)
	{
		// 无法修改颜色属性
	}

	@Override
	public int getColor()
	{
		return 0;
	}

	public boolean selectAt(float ptX, float ptY)
	{
		boolean bNeedRepaint = false;

		RectF rectF = getBounds();

		boolean bSelectionChanged = false;
		// Items are scanned from last drawn (topmost) to first. The first item containing the
		// point toggles its visibility, and every other visible item is hidden.
		for (int i = items.size() - 1; i >= 0; --i)
		{
			SketchEntity entity = items.get(i);

			if (!bSelectionChanged)
			{
				if (entity.containsPoint((ptX - rectF.left) / scale, (ptY - rectF.top) / scale))
				{
					entity.setVisible(!entity.isVisible());
					bNeedRepaint = true;
					bSelectionChanged = true;
					continue;
				}
			}

			if (entity.isVisible())
			{
				entity.setVisible(false);
				bNeedRepaint = true;
			}
		}

		if (null != selectedBitmap)
		{
			// The background is hit-tested only if the loop toggled or hid no overlay.
			if (!bNeedRepaint && selectedBitmap.containsPoint((ptX - rectF.left) / scale, (ptY - rectF.top) / scale))
			{
				selectedBitmap.setVisible(!selectedBitmap.isVisible());
				return true;
			}

			if (selectedBitmap.isVisible())
			{
				selectedBitmap.setVisible(false);
				return true;
			}
		}

		return bNeedRepaint;
	}

	/**
	 * One history entry. factor holds the angle for rotations and the accumulated scale for zooms;
	 * dx and dy hold the summed movement for moves and the pivot for zooms.
	 */
	class EditAction
	{
		public static final int	ACTION_NONE				= 0;
		public static final int	ACTION_ADD_ITEM			= 1;
		public static final int	ACTION_DELETE_ITEM		= 2;
		public static final int	ACTION_ROTATE_ITEM		= 3;
		public static final int	ACTION_ZOOM_ITEM		= 4;
		public static final int	ACTION_MOVE_ITEM		= 5;

		public int				actionType				= ACTION_NONE;
		public SketchEntity		item					= null;
		public float			factor					= 0;
		public float			dx						= 0;
		public float			dy						= 0;
	}

	public boolean undo()
	{
		// 如果有操作数据可以返回
		EditAction undoAction = null;
		if (undoStack.size() > 0)
		{
			undoAction = undoStack.get(undoStack.size() - 1);
		}

		if (null == undoAction)
		{
			return false;
		}

		switch (undoAction.actionType)
		{
		case EditAction.ACTION_NONE:
		{
		}
			break;
		case EditAction.ACTION_ADD_ITEM:
		{
			if (undoAction.item instanceof BitmapItem)
			{
				int index = bitmapItems.indexOf(undoAction.item);
				// Undoing a bitmap add falls back to the background added before it, or to none if
				// it was the first.
				if (index > 0)
				{
					selectedBitmap = bitmapItems.get(index - 1);
				}
				else
				{
					selectedBitmap = null;
				}
			}
			else
			{
				items.remove(undoAction.item);
			}
		}
			break;
		// Undoing a delete makes a bitmap the current background again through its index. Any
		// other item is appended, so it now draws above items added after it first was.
		case EditAction.ACTION_DELETE_ITEM:
		{
			if (undoAction.item instanceof BitmapItem)
			{
				int index = bitmapItems.indexOf(undoAction.item);
				if (index >= 0)
				{
					selectedBitmap = bitmapItems.get(index);
				}
			}
			else
			{
				// 添加到列表
				items.add(undoAction.item);
			}
		}
			break;
		// Rotations and moves are reversed by negating the stored angle or summed deltas, and
		// zooms by the reciprocal factor about the stored pivot.
		case EditAction.ACTION_ROTATE_ITEM:
		{
			undoAction.item.rotate(-undoAction.factor);
		}
			break;
		case EditAction.ACTION_ZOOM_ITEM:
		{
			undoAction.item.zoomAt(undoAction.dx, undoAction.dy, 1 / undoAction.factor);
		}
			break;
		case EditAction.ACTION_MOVE_ITEM:
		{
			undoAction.item.translate(-undoAction.dx, -undoAction.dy);
		}
			break;
		default:
			break;
		}

		// 添加到重做列表
		undoStack.remove(undoAction);
		redoStack.add(undoAction);

		return true;
	}

	public boolean redo()
	{
		// 如果有操作数据可以返回
		EditAction redoAction = null;
		if (redoStack.size() > 0)
		{
			redoAction = redoStack.get(redoStack.size() - 1);
		}

		if (null == redoAction)
		{
			return false;
		}

		switch (redoAction.actionType)
		{
		case EditAction.ACTION_NONE:
		{
		}
			break;
		case EditAction.ACTION_ADD_ITEM:
		{
			// Redo mirrors undo: a bitmap becomes current again through its index, and an overlay
			// is appended on top.
			if (redoAction.item instanceof BitmapItem)
			{
				int index = bitmapItems.indexOf(redoAction.item);
				if (index >= 0)
				{
					selectedBitmap = bitmapItems.get(index);
				}
			}
			else
			{
				items.add(redoAction.item);
			}
		}
			break;
		case EditAction.ACTION_DELETE_ITEM:
		{
			if (redoAction.item instanceof BitmapItem)
			{
				int index = bitmapItems.indexOf(redoAction.item);
				// Redoing a bitmap delete steps back to the previous background, the same way
				// undoing an add does.
				if (index > 0)
				{
					selectedBitmap = bitmapItems.get(index - 1);
				}
				else
				{
					selectedBitmap = null;
				}
			}
			else
			{
				items.remove(redoAction.item);
			}
		}
			break;
		case EditAction.ACTION_ROTATE_ITEM:
		{
			redoAction.item.rotate(redoAction.factor);
		}
			break;
		case EditAction.ACTION_ZOOM_ITEM:
		{
			redoAction.item.zoomAt(redoAction.dx, redoAction.dy, redoAction.factor);
		}
			break;
		case EditAction.ACTION_MOVE_ITEM:
		{
			redoAction.item.translate(redoAction.dx, redoAction.dy);
		}
			break;
		default:
			break;
		}

		// 添加到撤销列表
		redoStack.remove(redoAction);
		undoStack.add(redoAction);

		return true;
	}
}
