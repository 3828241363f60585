/*
 * Shows a list of points in a DrawCoordinateRangeView and runs the step-by-step input panel for
 * the view's area division tool. setPreviewData and setDisplayArea store settings, and
 * onCreateView inflates the layout once, wires the buttons and calls loadData. loadData pushes
 * those settings into the view on a background thread, bracketed by the listener's batch-mode
 * calls. Each change the view reports through onDataChanged is posted to the handler, which
 * rebuilds the panel and redraws. The panel buttons confirm a typed value, undo the last element,
 * commit the tool, or cancel by re-applying the point list.
 */
package com.melvilor.setting;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.project.data.StakeoutPointManager;

import app.cad.entity.BaseElement;
import app.cad.entity.ElementType;
import app.cad.entity.LengthElement;
import app.cad.entity.PointEntity;
import app.cad.entity.TextElement;
import app.cad.tools.AreaDivisionTool;
import app.map.MapTransform;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CoordinateRangePreviewFragment extends CommonV4Fragment implements DrawCoordinateRangeView.DataChangeListener
{
	/**
	 * Told of batch mode on before the background load and off after it; may be null.
	 */
	protected CoordinateListFragment.ProcessListener	loadingListener			= null;

	/**
	 * Applied to the view again on cancel and after finish, which makes the view build a new
	 * division tool.
	 */
	private ArrayList<PointEntity> dataList = null;

	/**
	 * Passed to the view before its data, so the view computes perimeter and area and creates the
	 * division tool; also controls the 2D/3D radio group.
	 */
	private boolean	displayArea		= false;
	
	/**
	 * Created with the looper of the thread that constructs the fragment, so refreshes requested
	 * from the background load run on that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// onDataChanged is the only sender of what == 1 here.
			if(msg.what == 1)
			{
				refreshFunctionPanel();

				View drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
				if (null != drawCoordinateRangeView)
				{
					drawCoordinateRangeView.invalidate();
				}
			}
		}
	};

	public CoordinateRangePreviewFragment(CoordinateListFragment.ProcessListener listener)
	{
		loadingListener = listener;
	}

	/**
	 * Puts a 40dp square icon left of the prompt text; if loading or sizing the drawable throws,
	 * the icon is cleared.
	 */
	private void setFunctionIcon(int iconId)
	{
		TextView textView = (TextView) rootView.findViewById(R.id.text_function_info);

		try
		{
			Drawable drawable = getResources().getDrawable(iconId);
			final int size = (int)AppHelper.dpToPx(getContext(), 40);
			drawable.setBounds(0, 0, size, size);
			textView.setCompoundDrawables(drawable, null, null, null);
		}
		catch (Exception ex)
		{
			textView.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * Sets up the value field for what the tool expects next: free text, decimal, integer, or
	 * hidden for any other type. Old content is kept only if it parses as the new kind; for
	 * example "12.5" survives a switch to length but is cleared under number.
	 */
	private void setFunctionInputType(ElementType elementType)
	{
		if (null == rootView)
		{
			return;
		}
		
		EditText editText = (EditText) rootView.findViewById(R.id.text_function_value);
		String sVlaue = editText.getText().toString();

		switch (elementType)
		{
		case ELEMENT_TYPE_TEXT:
			editText.setVisibility(View.VISIBLE);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;

		case ELEMENT_TYPE_LENGTH:
		case ELEMENT_TYPE_ANGLE:
			editText.setVisibility(View.VISIBLE);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			try
			{
				// The parse only validates; its result is discarded.
				Double.valueOf(sVlaue);
			}
			catch (NumberFormatException e)
			{
				editText.setText("");
			}
			break;
			
		case ELEMENT_TYPE_NUMBER:
			editText.setVisibility(View.VISIBLE);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			try
			{
				Integer.valueOf(sVlaue);
			}
			catch (NumberFormatException e)
			{
				editText.setText("");
			}
			break;
			
		default:
			editText.setVisibility(View.GONE);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		
		
		// The OK button is shown exactly when the value field is shown.
		setViewVisibility(R.id.button_function_value_ok, editText.getVisibility());
	}

	private void initButtonListeners()
	{
		setClickListener(R.id.button_function_cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel resets the list, and the view replaces its tool, dropping every element
				// added so far.
				applyDataToView();
			}
		});

		setClickListener(R.id.button_function_value_ok, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmFunctionValue();
			}
		});

		setClickListener(R.id.button_function_undo, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				undoLastPoint();
			}
		});

		setClickListener(R.id.button_function_finish, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishDrawing();
			}
		});
	}
	
	private void applyDataToView()
	{
		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);

		drawCoordinateRangeView.setDataList(this.dataList);
	}

	/**
	 * A value still pending in the visible field is confirmed first; if that fails because the
	 * field is empty, nothing is committed.
	 */
	private void finishDrawing()
	{
		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
		
		AreaDivisionTool pointTool = drawCoordinateRangeView.getAreaDivisionPointTool();
		if (null != pointTool)
		{
			if (View.VISIBLE == rootView.findViewById(R.id.button_function_value_ok).getVisibility() )
			{
				if (!confirmFunctionValue())
				{
					return;
				}
			}
			pointTool.commit();

			// Rebuilding the view's data after commit starts a fresh tool and refreshes the panel
			// through onDataChanged.
			applyDataToView();
		}
	}
	
	/**
	 * Returns false only when the tool expects text or a length and the field is empty. For other
	 * element types, or no tool, it returns true without adding anything.
	 */
	private boolean confirmFunctionValue()
	{
		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
		AreaDivisionTool pointTool = drawCoordinateRangeView.getAreaDivisionPointTool();
	
		ElementType elementType = ElementType.ELEMENT_TYPE_NULL;
		if (null != pointTool)
		{
			elementType = pointTool.getElementType();
		}

		BaseElement baseElement = null;
		
		if (elementType == ElementType.ELEMENT_TYPE_TEXT)
		{
			TextElement textElement = new TextElement();
			baseElement = textElement;
			textElement.label = getTextValue(R.id.text_function_value);
			if (textElement.label.isEmpty())
			{
				// 文字值不能为空，请先输入
				resetField(R.string.string_prompt_input_can_not_none);
				return false;
			}

			// Converts 14sp to map units on the Y axis, so the label keeps that screen size at the
			// current zoom.
			textElement.height = MapTransform.getInstance().toMapLengthY( AppHelper.spToPx(this.getContext(), 14) );
		}
		else if (elementType == ElementType.ELEMENT_TYPE_LENGTH)
		{
			String sValue = getTextValue(R.id.text_function_value);
			if (sValue.isEmpty())
			{
				return false;
			}
			LengthElement lengthElement = new LengthElement();
			baseElement = lengthElement;
			lengthElement.length = NumberParser.parseDouble(sValue);
		}
				
		if (null != baseElement && null != pointTool)
		{
			pointTool.addElement(baseElement);
			
			drawCoordinateRangeView.invalidate();
			refreshFunctionPanel();
			
			// Read again because adding an element can move the tool on to a different step.
			elementType = pointTool.getElementType();

			switch (elementType)
			{
			case ELEMENT_TYPE_TEXT:
				// Prefills the next text label with the serial name that follows the last stakeout
				// point's name.
				setTextValue(R.id.text_function_value,	TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf()));
				break;
				
			case ELEMENT_TYPE_LENGTH:
				setTextValue(R.id.text_function_value,	"");
				break;
				
			default:
				break;
			}
			
		}		
		
		return true;
	}

	/**
	 * The last element is fetched before removal so a removed length can be put back into the
	 * field, formatted by formatDoubleAuto, for editing.
	 */
	private void undoLastPoint()
	{
		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
		AreaDivisionTool pointTool = drawCoordinateRangeView.getAreaDivisionPointTool();
		
		if (null != pointTool)
		{
			BaseElement baseElement = pointTool.getLastElement();
			pointTool.removeLastElement();

			drawCoordinateRangeView.invalidate();
			refreshFunctionPanel();
		
			if (baseElement instanceof LengthElement)
			{
				LengthElement lengthElement = (LengthElement)baseElement;
				setTextValue(R.id.text_function_value, TextUtil.formatDoubleAuto(lengthElement.length, true));
			}
		}
	}

	@Override
	public void setInputView(CustomInputView inputView)
	{
		super.setInputView(inputView);

		// Links the custom input view to the value field so typed keys reach it.
		bindInputView(R.id.text_function_value, inputView);
	}
	
	/**
	 * Only stores the list; it reaches the view on the next loadData, cancel or finish.
	 */
	public void setPreviewData(ArrayList<PointEntity> dataList)
	{
		this.dataList = dataList;
	}
	
	/**
	 * Hides the whole panel when there is no tool. Finish shows only when the tool is ready, and
	 * undo is hidden while the tool waits for an extra tap on the map.
	 */
	public void refreshFunctionPanel()
	{
		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
		
		AreaDivisionTool pointTool = drawCoordinateRangeView.getAreaDivisionPointTool();
		if (null != pointTool)
		{
			setFunctionIcon(pointTool.getIconResId());
			setViewVisibility(R.id.linearLayout_Function, View.VISIBLE);

			setFunctionInputType(pointTool.getElementType());

			if (pointTool.isReady())
			{
				setViewVisibility(R.id.button_function_finish, View.VISIBLE);
			}
			else
				setViewVisibility(R.id.button_function_finish, View.GONE);
			
			if (!pointTool.needsExtraInput())
			{
				setViewVisibility(R.id.button_function_undo, View.VISIBLE);
			}
			else
				setViewVisibility(R.id.button_function_undo, View.GONE);
			
			setTextValue(R.id.text_function_info, pointTool.getPromptText( getContext()));
		}
		else
		{
			setViewVisibility(R.id.linearLayout_Function, View.GONE);
		}
	}
	
	/**
	 * Returns early before the layout exists; the 3D radio switches the view between 2D and 3D
	 * measures.
	 */
	@Override
	public void loadData()
	{
		if (null == rootView)
		{
			return;
		}
		
		RadioButton radioButton3D = (RadioButton) rootView.findViewById(R.id.radio_button_3d);
		radioButton3D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
				drawCoordinateRangeView.setDisplay3D(isChecked);
			}
		});	

		DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);

		setViewVisibility(R.id.radioGroup_Display, this.displayArea ? View.VISIBLE : View.GONE);

		// Registered before the data load so the callback from setDataList reaches this fragment.
		drawCoordinateRangeView.setDataChangeListener(this);
		
		// 批量载入数据
		if (null != loadingListener)
		{
			loadingListener.onBatchModeChanged(true);
		}

		// setDisplayArea must run before setDataList, because setDataList reads that flag to
		// decide whether to compute measures and create the tool; bounds are fitted after the data
		// is set.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
				drawCoordinateRangeView.setDisplayArea(displayArea);
				drawCoordinateRangeView.setDataList(dataList);
				drawCoordinateRangeView.updateBounds();

				if (null != loadingListener)
				{
					loadingListener.onBatchModeChanged(false);
				}
			}
		}).start();
	}
	
	@Override
	public void onDataChanged()
	{
		// May run on the loader thread, so the work is posted to the handler.
		handler.sendEmptyMessage(1);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// A view kept from an earlier call is reused, so setup and loading are not repeated.
		if (null != rootView)
		{
			return rootView;
		}

		rootView = inflater.inflate(R.layout.layout_coordinate_range_preview, container, false);  

		setInputView(inputView);

		//初始化按钮监听器
		initButtonListeners();

		loadData();
		return rootView;
	}
	
	@Override
	public String getTitle()
	{
		return AppHelper.getStringById(R.string.stakeout_map_preview);
	}
	
	/**
	 * Renders an off-screen picture fitted to all points and writes it as JPEG at quality 100.
	 * Returns false when no bitmap is produced or any exception occurs, and true after the file is
	 * written.
	 */
	public boolean saveBitmapToFile(String filePath)
	{
		boolean result = false;
		try
		{
			DrawCoordinateRangeView drawCoordinateRangeView = (DrawCoordinateRangeView) rootView.findViewById(R.id.coordinateRangeView);
			Bitmap b = drawCoordinateRangeView.getBitmapContent();
			if (b == null)
			{
				return result;
			}
			
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(filePath));
			
			try
			{
				b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			}
			finally
			{
				// Closing in finally releases the file even when compress or flush throws; that
				// exception then leads to a false result.
				outStream.close();
			}

			AppHelper.logDebug(filePath);
			b.recycle();
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes effect in the view only at the next loadData; the radio group visibility is updated at
	 * once.
	 */
	public void setDisplayArea(boolean displayArea) 
	{ 
		this.displayArea = displayArea; 
		this.setViewVisibility(R.id.radioGroup_Display, this.displayArea ? View.VISIBLE : View.GONE);
	}
	

	@Override
	public boolean isInputValid()
	{
		// No field on this page blocks leaving it, so input is reported valid unconditionally.
		return true;
	}

}
