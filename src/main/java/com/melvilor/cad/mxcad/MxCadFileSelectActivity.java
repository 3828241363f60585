/*
 * Lets the user browse storage for a file to import or a target to export, and runs the CAD-backed
 * import and the drawing and shapefile exports from that choice. Intent extras choose export or
 * import mode, the format list and WFS or GIS export, and the chosen path and format index go back
 * through setResult with code 998. Button handlers, worker threads and engine callbacks talk
 * through messageHandler, whose numeric codes show or hide the waiting overlay, report progress,
 * deliver search hits and finish the activity on the UI thread. The drawing engine is driven
 * through MxFunction, and its asynchronous open ends in openComplete. Guarded by openPending and
 * closeRequested, openComplete then goes on with either the import or the exit chain that ends in
 * superFinish.
 */
package com.melvilor.cad.mxcad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxDrawActivity;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.map.shapelib.CDbfWriter;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.base.EncodingHelper;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.custom.FileItem;
import com.melvilor.base.custom.FileItemAdapter;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelTextView;
import com.melvilor.base.widget.CustomTextViewLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectEdit;
import com.melvilor.base.widget.CustomWaittingLayout;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.gis.style.FillStyle;
import com.melvilor.layer.LayerManager;
import com.melvilor.layer.MapLayer;
import com.melvilor.layer.WfsFileLayer;
import com.melvilor.layer.wfs.WfsLayer;
import com.melvilor.layer.wfs.WfsPointItem;
import com.melvilor.layer.wfs.WfsPolygonItem;
import com.melvilor.layer.wfs.WfsPolylineItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.CustomDirectoryActivity;
import com.melvilor.software.setting.CustomDirectoryConfig;
import com.melvilor.software.setting.DirectoryEntry;
import com.melvilor.survey.MainCadStakeoutActivity;

import app.cad.entity.BoundedEntity;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.gis.layer.GisLayerManager;
import app.dict.io.CodeTable;
import app.draw.feature.DrawFeature;
import app.draw.feature.GeometryLayer;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;

/**
 * Implements View.OnClickListener for the OK, Sort and Search buttons registered in initViews;
 * commandEvent, openComplete, mcrxEntryPoint and the other engine callbacks are overrides of the
 * base activity.
 */
public class MxCadFileSelectActivity extends MxCADBaseActivity implements View.OnClickListener
{
	/**
	 * Raised at the very start of onCreate; createInterfaceLayout builds no layout while it is
	 * false.
	 */
	protected	boolean	ready = false;
	
	/**
	 * Set when the engine's close command arrives in commandEvent; openComplete then starts the
	 * exit chain (52 then 63) instead of continuing an import.
	 */
	boolean			closeRequested = false;
	/**
	 * True only between starting an asynchronous open for import and its openComplete callback, so
	 * an open that is not an import, such as the template opened by message 48, does not start
	 * startImport.
	 */
	boolean			openPending = false;
	/**
	 * Set by finish while the waiting overlay is visible; searchFiles polls it to stop a recursive
	 * search early, and messages 1 and 2 clear it.
	 */
	private boolean finishPending = false;
	/**
	 * Set by tapping the waiting overlay during an export; updateProgress then returns false and
	 * the export loop stops. Messages 17, 18 and 24 clear it.
	 */
	private boolean cancelRequested = false;

	/**
	 * Created together with the activity, so the no-argument Handler binds to that thread's looper
	 * and every case below runs on the UI thread, whichever thread sent the message. The message
	 * codes are the protocol between worker threads, engine callbacks and the UI.
	 */
	Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// One search hit posted by searchFiles, rebuilt into a FileItem from the bundle.
				// The null check drops hits that arrive after the result list was dismissed,
				// because finish and the result paths set fileAdapter to null.
				case 0:
				{
	                FileItem fileItem = new FileItem();
	                fileItem.name = msg.getData().getString("fileName");
	                fileItem.path = msg.getData().getString("filePath");
	                fileItem.modified = msg.getData().getLong("lastModified");

	                if (fileAdapter != null)
	                {
	                    fileAdapter.addItem(fileItem);
	                    fileAdapter.notifyDataSetChanged();
	                }
	                break;
				}
				case 1:
				{
                    // Search start: hits arrive unsorted, so sortMode is reset to -1 and they are
                    // appended in discovery order until the user sorts again. The Search button
                    // stays disabled while a search runs.
                    sortMode = -1;
					setViewEnabled(R.id.button_Search, false);
                    // Cleared so that a stop request left over from an earlier search does not end
                    // this one at once.
                    finishPending = false;
					setWaitingVisible(true);
					break;
				}
				case 2:
				{
                    // Search end: hiding the overlay also lets the next finish call take effect
                    // instead of only setting finishPending.
                    setViewEnabled(R.id.button_Search, true);
                    finishPending = false;
                    setWaitingVisible(false);
					break;
				}
				case 3:
				{
					// Shown while an asynchronous CAD open for import runs; message 50 or 51 hides
					// it again.
					setWaitingVisible(true);
					break;
				}
				case 17:
				{
					// Export start: the overlay shows the plain wait label, and a tap on it
					// requests cancellation through cancelRequested.
					cancelRequested = false;
                    CustomWaittingLayout waittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
                    waittingLayout.setLabel(MxCadFileSelectActivity.this.getString(R.string.toast_wait));
					waittingLayout.setVisibility(View.VISIBLE);
					waittingLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							cancelRequested = true;
						}
					});
					
					break;
				}
				case 18:
				{
					setWaitingVisible(false);
					cancelRequested = false;
					break;
				}
				case 19:
				{
                    CustomWaittingLayout waittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
                    // Progress comes from updateProgress; the label becomes the wait text, the
                    // number and a percent sign, e.g. progress 25 gives the wait text followed by
                    // 25%.
                    int progress = msg.getData().getInt("Progress");
                    String info = TextUtil.format2("%s%d", MxCadFileSelectActivity.this.getString(R.string.toast_wait), progress);
                    waittingLayout.setLabel(info + "%");
					break;
				}
				case 20:
				{
                    CustomWaittingLayout waittingLayout = (CustomWaittingLayout)findViewById(R.id.waittingLayout);
                    waittingLayout.setLabel(MxCadFileSelectActivity.this.getString(R.string.toast_wait));
                    // Sent once drawing is done and the file is being written; after the listener
                    // is removed, taps can no longer raise cancelRequested.
                    waittingLayout.setOnClickListener(null);
					break;
				}
                case 23:
                {
                    // Export success. The overlay is hidden before finish, because finish only
                    // records finishPending while the overlay is visible.
                    showInputById(R.string.string_prompt_export_file_succeed);
                    setWaitingVisible(false);

                    String sharePath = msg.getData().getString("FileSharePath");
                    // Only the GIS export sends a share path; in that case the written file goes
                    // back to the caller as RootPath with format index 0.
                    if (sharePath != null && !sharePath.isEmpty())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("RootPath", sharePath);
                        intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
                        intent.putExtra("selectedFormatIndex", 0);
                        setResult(998, intent);
                    }

                    finish();
					break;
                }
                case 24:
                {
                    // Export failure keeps the activity open so the user can change the name or
                    // format, and cancelRequested is reset for the next attempt.
                    showInputById(R.string.string_prompt_export_file_failed);
                    setWaitingVisible(false);
                    cancelRequested = false;
					break;
                }
                case 48:
                {
	        		// Prepares the drawing once the engine has started. In export mode the empty
	        		// template from the assets is copied to the cache with its encoding marker and
	        		// extent and limit headers rewritten, and the copy is then opened. Import mode
	        		// starts a new blank file instead.
	        		if (exportMode)
	        		{
	        			String emptyFileFull = ProjectManager.getInstance().getCachePath() + "/empty.dxf";
	        			String encode = SystemConfig.getInstance().getEffectiveTextEncoding();
	        			try
	        			{
	        				// One-element arrays serve as out parameters: intersectsBox fills them
	        				// from stakeout points, and mergeExtent combines them with the CAD
	        				// data extent, receiving the first call's boolean result.
	        				double[] xMax = new double[1]; double[] xMin = new double[1];
	        				double[] yMax = new double[1]; double[] yMin = new double[1];
	        				boolean result = StakeoutPointManager.getInstance().intersectsBox(xMin, yMin, xMax, yMax, false);
	        				CadDataManager.getInstance().mergeExtent(xMin, xMax, yMin, yMax, result);

	        				// A narrow extent is widened by 1 on each side; e.g. xMin = xMax = 500
	        				// becomes 499 to 501, while a span of 0.1 or more is left as it is.
	        				if(xMax[0] - xMin[0] < 0.1) { xMin[0] -= 1; xMax[0] += 1; }
	        				if(yMax[0] - yMin[0] < 0.1) { yMin[0] -= 1; yMax[0] += 1; }

	        				TextFileAccess file = new TextFileAccess(emptyFileFull);
	        				if (file.openForWrite())
	        				{
	        					AssetManager assetManager = AppHelper.currentActivity.getResources().getAssets();
	        					InputStreamReader emptyInput = new InputStreamReader(assetManager.open("empty.dxf"));
	        					BufferedReader reader = new BufferedReader(emptyInput);
	        					String line;
	        					
	        					while ((line=reader.readLine()) != null)
	        					{		
	        						// The template line ANSI_936 is replaced by whatever
	        						// convertEncoding returns for the configured encoding, and
	        						// every line is written in that encoding with CRLF endings.
	        						if (line.equals("ANSI_936"))
	        						{
	        							line = EncodingHelper.convertEncoding(encode);
	        						}
	        						
	        						file.writeStringWithCharset(line + "\r\n", encode);
	        						// After an $EXTMIN or $LIMMIN header line, the template's next
	        						// four lines (two group-code and value pairs) are read and
	        						// discarded, and the computed minimum is written in their
	        						// place. %03d renders the codes as 010 and 020; group 010
	        						// receives the y value and 020 the x value.
	        						if (line.equals("$EXTMIN") || line.equals("$LIMMIN"))
	        						{
	        							reader.readLine();
	        							reader.readLine();
	        							reader.readLine();
	        							reader.readLine();
	        							
	        							file.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, yMin[0], 20, xMin[0]),encode);
	        						}
	        						else if (line.equals("$EXTMAX") || line.equals("$LIMMAX"))
	        						{
	        							// The same replacement is made for the maximum corner,
	        							// again writing y under 010 and x under 020.
	        							reader.readLine();
	        							reader.readLine();
	        							reader.readLine();
	        							reader.readLine();
	        							
	        							file.writeStringWithCharset(TextUtil.format2("%03d\r\n%s\r\n%03d\r\n%s\r\n", 10, yMax[0], 20, xMax[0]),encode);
	        						}
	        					}
	        					
	        					file.closeStreams();        					
	        				}
	        			}
	        			catch (Exception e)
	        			{
	        			}
	        			
	        			// Runs after the try block whatever happened inside it. openPending is
	        			// false here, so openComplete does not start an import for this open.
	        			MxFunction.asyncOpenFile(emptyFileFull);
	        		}
	        		else
	        		{
	        			MxFunction.newFile();
	        		}
                } 
                break;
                case 49:
                {
                	// The CAD file opened for import has loaded (reported by openComplete);
                	// startImport may ask about block bounds before importing.
                	startImport();
                	break;
                }
                case 50:
                {
                	setWaitingVisible(false);

                    // The selected list position is mapped through formatIndexes when a mapping
                    // exists, e.g. position 1 with formatIndexes [0, 3] gives 3.
                    int formatIndex = ((CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_FileType)).getSelectedId();
                    if (formatIndexes != null && formatIndex >= 0 && formatIndex < formatIndexes.size())
                    {
                        formatIndex = formatIndexes.get(formatIndex);
                    }

                    Intent intent = new Intent();
                    // The caller receives the path from buildOutputPath, which rebuilds it from
                    // the current directory and the name field.
                    intent.putExtra("RootPath", buildOutputPath());
                    intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
                    intent.putExtra("selectedFormatIndex", formatIndex);
                    setResult(998, intent);
                    // Cleared before finish so that finish closes through returnStart instead of
                    // only leaving the search result list.
                    fileAdapter = null;
                    finish();

                    break;
                }
                case 51:
                {
                	// Shared by a failed asynchronous open and a failed import; the activity stays
                	// open.
                	showInputById(R.string.string_prompt_import_file_failed);
                	setWaitingVisible(false);
                	break;
                }
                case 52:
                {
                	// The close request seen by openComplete is relayed as 63, so the final exit
                	// runs as a separate message.
                	if (messageHandler != null)
                	{
                		messageHandler.sendEmptyMessage(63);
                	}
                	break;
                }
                case 58:
                {
                	// Key release from onKeyReleased, handled like a back press: depending on
                	// state it leaves the search results, waits for the overlay, or starts the
                	// engine close.
                	finish();
                	break;
                }
				case 63:
				{
					// Last step of the exit chain. superFinish bypasses the overridden finish,
					// which would otherwise route back into returnStart.
					setWaitingVisible(false);
					superFinish();
					break;
				}
                default:
            		break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Draws the complete features of every GIS code table into the current drawing, one CAD layer
	 * per code name, and writes the drawing to filePath on the calling worker thread. Returns
	 * false when there are no code tables, when the user cancels (after message 48 resets the
	 * drawing), or when writeFile fails.
	 */
	private boolean exportGisFile(String filePath, boolean gisExportWithHeight)
	{
		// The project's length unit is copied into CadConfig first, so code that reads CadConfig
		// converts with that unit.
		CadConfig.getInstance().setLengthUnit(ProjectManager.getInstance().getLengthUnit());

		// maxNum is the number of code tables; it serves both as the emptiness check and as the
		// progress divisor.
		int maxNum = GisLayerManager.getInstance().getEntityCount();
		
		if (maxNum <= 0)
			return false;
		
		ArrayList<String> layerStringList = new ArrayList<String>();
		ArrayList<Integer> layerIntList = new ArrayList<Integer>();
		
		// Layer "0" takes slot 0 with opaque black so the name and colour lists stay
		// index-aligned; the creation loop starts at 1 and does not add it.
		layerStringList.add("0");
		layerIntList.add(0xff000000);
		for (int j = 0; j < GisLayerManager.getInstance().getEntityCount(); ++j)
		{
            CodeTable pCode = GisLayerManager.getInstance().getEntity(j);

            GeometryLayer gisLayer = GisLayerManager.getInstance().findEntry(pCode);
            // Code tables without items get no layer, and names already listed are not added
            // again, so the first table with a given name decides its colour.
            if (gisLayer.getItemCount() <= 0)
                continue;

            String layer = pCode.getName();        
            if (!layerStringList.contains(layer))
            {    
                layerStringList.add(layer);

                // Fill styles contribute their fill colour, all other styles their display colour.
                if (pCode.getStyle() instanceof FillStyle)
                {
                    layerIntList.add(((FillStyle)pCode.getStyle()).getFillColor());
                }
                else
                {
                    layerIntList.add(pCode.getStyle().getDisplayColor());
                }
            }        
        }
		
		for (int i = 1; i < layerStringList.size(); ++i)
		{
			int color = 0xff000000;
			if (i < layerIntList.size())
			{
				color = layerIntList.get(i);
			}
			// The packed ARGB int is split into 0–255 red, green and blue values and alpha is
			// dropped, e.g. 0xff336699 gives {51, 102, 153}. The colour is set right before each
			// addLayer call.
			long[] colorValue = new long[] {(color>>16) &0xff, (color>>8) & 0xff, (color) & 0xff};
			
			MxLibDraw.setDrawColor(colorValue);
			MxLibDraw.addLayer(layerStringList.get(i));
		}
		
		//打开点模式
		MxFunction.setSysVarLong("PDMODE", 3);
		
		// Three named dash patterns are registered in the drawing before any feature is drawn.
		MxLibDraw.addLinetype("DASHED", "20,-8", 0.1f);
		MxLibDraw.addLinetype("DOT", "4,-4", 0.1f);
		MxLibDraw.addLinetype("CENTER", "10,-5,30,-5", 0.1f);
		
		int   nTotalIndex = 0;		
		for (int j = 0; j <  GisLayerManager.getInstance().getEntityCount(); ++j)
		{
			CodeTable pCode = GisLayerManager.getInstance().getEntity(j);
			GeometryLayer gisLayer = GisLayerManager.getInstance().findEntry(pCode);

			if (gisLayer.getItemCount() > 0)
			{
				MxLibDraw.setLayerName(pCode.getName());

                // Style argument for drawEntity: 4 when the GIS layer mode is below 16, otherwise
                // 1.
                int entityStyle               = 1;
                if (GisLayerManager.getInstance().getLayerMode() < 16)
                    entityStyle = 4;

                for (int i = 0; i < gisLayer.getItemCount(); i++)
				{
					// nTotalIndex counts items across all tables, and the percentage is the
					// integer result of nTotalIndex * 100 / maxNum.
					nTotalIndex++;
					boolean ret = updateProgress(nTotalIndex * 100 / maxNum);
					if ((!ret))
					{
						// On cancel, message 48 reopens the empty export template, so what was
						// drawn so far is discarded, and the method reports failure.
						messageHandler.sendEmptyMessage(48);
						return false;    				
					}
					
					DrawFeature pObject = gisLayer.getItem(i);
					// Incomplete features still advance the progress but are not drawn.
					if (pObject.isComplete())
					{
						pObject.drawEntity(gisExportWithHeight, entityStyle);
					}
				}
			}
		}
		
		// From here on the overlay no longer accepts cancel taps.
		messageHandler.sendEmptyMessage(20);

		MxFunction.setSysVarLong("INSUNITS", 6);
		MxFunction.zoomAll();
		// The drawing is zoomed to its full extent first; the result of writeFile is the method's
		// result.
		return MxFunction.writeFile(filePath);	
	}
    
    /**
     * Posts the percentage as message 19 and returns false once the user has tapped the overlay;
     * that return value is how the export loops see cancellation. It does not wait for the message
     * to be handled.
     */
    private boolean updateProgress(int nProgress)
    {
    	if (cancelRequested)
    		return false;
    	
        Bundle bundle = new Bundle();
        bundle.putInt("Progress", nProgress); 
        Message msg = new Message();
        msg.what = 19;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
        
        return true;
    }
    
	/**
	 * Draws every entity of every WFS feature into the drawing and, when withSymbol is set, labels
	 * it with its current attribute value, then writes the drawing to filePath. Layer and colour
	 * setup, progress and cancellation follow exportGisFile, but the layers come from the features
	 * of each WfsFileLayer and the colours from each feature's borderColor.
	 */
	private boolean exportWfsText(String filePath, boolean withSymbol, double textHeight)
	{
 		CadConfig.getInstance().setLengthUnit(ProjectManager.getInstance().getLengthUnit());
 		
		ArrayList<WfsLayer> wfsLayerList = new ArrayList<>();
		
        // Collects every feature of every WfsFileLayer in LayerManager order. maxNum sums their
        // entity counts, so progress reaches 100 on the last entity, e.g. the 3rd of 12 entities
        // reports 25.
        for (int i = 0; i < LayerManager.getInstance().getLayerCount(); ++i)
        {
            MapLayer layer = LayerManager.getInstance().getLayer(i);
            if (layer instanceof WfsFileLayer)
            {
                for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
                {
                	wfsLayerList.add(((WfsFileLayer)layer).getFeature(j));
                }
            }
        }
		
		int maxNum = 0;
		for (int i = 0; i < wfsLayerList.size(); ++i)
		{
			maxNum += wfsLayerList.get(i).getEntityCount();
		}
		
		if (maxNum <= 0)
			return false;
		
		ArrayList<String> layerStringList = new ArrayList<String>();
		ArrayList<Integer> layerIntList = new ArrayList<Integer>();
		
		layerStringList.add("0");
		layerIntList.add(0xff000000);

		for (int j = 0; j < wfsLayerList.size(); ++j)
		{
            if (wfsLayerList.get(j).getEntityCount() <= 0)
                continue;

            String layer = wfsLayerList.get(j).getName();        
            if (!layerStringList.contains(layer))
            {    
                layerStringList.add(layer);
                layerIntList.add(wfsLayerList.get(j).borderColor);
            }        
        }
		
		for (int i = 1; i < layerStringList.size(); ++i)
		{
			int color = 0xff000000;
			if (i < layerIntList.size())
			{
				color = (int)layerIntList.get(i);
			}
			long[] colorValue = new long[] {(color>>16) &0xff, (color>>8) & 0xff, (color) & 0xff};
			
			MxLibDraw.setDrawColor(colorValue);
			MxLibDraw.addLayer(layerStringList.get(i));
		}
		
		//打开点模式
		MxFunction.setSysVarLong("PDMODE", 3);
		
		MxLibDraw.addLinetype("DASHED", "20,-8", 0.1f);
		MxLibDraw.addLinetype("DOT", "4,-4", 0.1f);
		MxLibDraw.addLinetype("CENTER", "10,-5,30,-5", 0.1f);

		int   nTotalIndex = 0;
		
		for (int j = 0; j < wfsLayerList.size(); ++j)
		{
			WfsLayer layer = wfsLayerList.get(j);
			
			if (layer.getEntityCount() > 0)
			{
				MxLibDraw.setLayerName(layer.getName());

				for (int i = 0; i < layer.getEntityCount(); i++)
				{
					nTotalIndex++;
					boolean ret = updateProgress(nTotalIndex * 100 / maxNum);
					if ((!ret))
					{
						messageHandler.sendEmptyMessage(48);
						return false;    				
					}
					
					BoundedEntity pObject = layer.getEntity(i);
					// Only visible entities are drawn and labelled; hidden ones still advance
					// progress.
					if(pObject.isVisible())
					{
						pObject.drawEntity(true,0);
						
						if (withSymbol)
			    		{
			    			// The label anchor depends on the type: points use their anchor point,
			    			// polylines their midpoint and polygons their label point. The last
			    			// two are looked up only when the value is not empty.
			    			String	strContent = "";
							Point3D symbolPoint = null;
							if(pObject instanceof WfsPointItem)
							{
								WfsPointItem symbolItem = (WfsPointItem)pObject;
								
								strContent = symbolItem.getCurrentValue();
								symbolPoint = symbolItem.getAnchorPoint();
							}
							else if (pObject instanceof WfsPolylineItem)
							{
								WfsPolylineItem symbolItem = (WfsPolylineItem)pObject;
								
								strContent = symbolItem.getCurrentValue();
								if (!strContent.isEmpty())
								{
									symbolPoint = symbolItem.getMidpoint();
								}
							}
							else if (pObject instanceof WfsPolygonItem)
							{
								WfsPolygonItem symbolItem = (WfsPolygonItem)pObject;
								
								strContent = symbolItem.getCurrentValue();
								if (!strContent.isEmpty())
								{
									symbolPoint = symbolItem.getLabelPoint();
								}
							}
							
							if (symbolPoint != null && !strContent.isEmpty())
							{
								// Label height is the explicit textHeight when above 0.0001,
								// otherwise a tenth of the first segment, otherwise 1.0; e.g.
								// first points (0,0) and (30,40) give 50 / 10 = 5.
								double dTextHeight = 1.0;
			    				if (textHeight > 0.0001)
			    				{
			    					dTextHeight = textHeight;
			    				}
			    				else if (pObject.getPointCount() >= 2)
			    				{
			    					dTextHeight = ((Point3D)pObject.getElement(0)).distanceTo(pObject.getElement(1)) / 10.0;
			    				}
			    				
		                		int contentColor = layer.textColor;
		    					// Labels are drawn in the feature's text colour, split into RGB in
		    					// the same way as the layer colours.
		    					long[] colorValue = new long[] {(contentColor>>16) &0xff, (contentColor>>8) & 0xff, (contentColor) & 0xff};
		    					MxLibDraw.setDrawColor(colorValue);
		    					
								// Coordinates and height are converted to the project unit and
								// rounded to the configured decimals. The returned id is wrapped
								// in McDbText so that elevation, height, rotation and alignment
								// modes can be set on the new text.
								long libId = MxLibDraw.drawText(roundToPrecision(symbolPoint.easting), roundToPrecision(symbolPoint.northing), roundToPrecision(dTextHeight), strContent);
								McDbText pText = new McDbText(libId);
								McGePoint3d point3d = pText.position();
								point3d.z = roundToPrecision(symbolPoint.elevation);
								pText.setPosition(point3d);
								pText.setHeight(dTextHeight);
								pText.setWidthFactor(1.0);
								pText.setRotation(0.0);
								pText.setHorizontalMode(1);
								pText.setVerticalMode(1);
							}
			    		}
					}
				}
			}
		}
		
		messageHandler.sendEmptyMessage(20);

		MxFunction.setSysVarLong("INSUNITS", 6);
		MxFunction.zoomAll();
		return MxFunction.writeFile(filePath);
	}

	/**
	 * Writes one set of shapefile files (.shp, .shx, .dbf, .prj) for each WFS feature into the
	 * directory filePath, named after the feature. Returns true if at least one feature was
	 * written completely; cancellation returns false at once.
	 */
	private boolean exportWfsShapefile(String filePath)
	{
		ArrayList<WfsLayer> wfsLayerList = new ArrayList<>();
		
        for (int i = 0; i < LayerManager.getInstance().getLayerCount(); ++i)
        {
            MapLayer layer = LayerManager.getInstance().getLayer(i);
            if (layer instanceof WfsFileLayer)
            {
                for (int j = 0; j < ((WfsFileLayer)layer).getFeatureCount(); ++j)
                {
                	wfsLayerList.add(((WfsFileLayer)layer).getFeature(j));
                }
            }
        }
		
		int maxNum = 0;
		for (int i = 0; i < wfsLayerList.size(); ++i)
		{
			maxNum += wfsLayerList.get(i).getEntityCount();
		}
		
		if (maxNum <= 0)
			return false;
		
		boolean bExportSuccess = false;
		int   nTotalIndex = 0;
		
		String	code = SystemConfig.getInstance().getEffectiveTextEncoding();
		
		for (int j = 0; j < wfsLayerList.size(); ++j)
		{
			WfsLayer layer = wfsLayerList.get(j);
			
			if (layer.getEntityCount() <= 0)
				continue;
	
			ShapeFileWriter pShapeFileWriter;
			// Only point, polyline and polygon features get a writer, each with its own shape type
			// code; features of any other entity type are skipped.
			if (layer.getEntityType() == EntityType.ENTITY_TYPE_WFS_POINT)
			{
				pShapeFileWriter = new ShapeFileWriter(11);
			}
			else if (layer.getEntityType() == EntityType.ENTITY_TYPE_WFS_POLYLINE)
			{
				pShapeFileWriter = new ShapeFileWriter(13);
			}
			else if (layer.getEntityType() == EntityType.ENTITY_TYPE_WFS_POLYGON)
			{
				pShapeFileWriter = new ShapeFileWriter(15);
			}
			else
			{
				continue;
			}

			// e.g. filePath /data/out and feature name roads give the base name /data/out/roads,
			// to which each extension is appended.
			String fullFileName = TextUtil.format2("%s/%s", filePath, layer.getName());

			// The directory is ensured for each feature before the .dbf is created inside it.
			StorageUtils.ensureDir(filePath);
			CDbfWriter dbfWrite = new CDbfWriter();

			dbfWrite.create(fullFileName + ".dbf");

			byte[] bytes = null;
	
	        // One dbf field per attribute name, with the name encoded in the configured text
	        // encoding.
	        for (int i = 0; i < layer.getFieldCount(); i++)
	        {
	        	String s = layer.getFieldName(i);
	        	
				try
				{
					bytes = s.getBytes(code);
				}
				catch (UnsupportedEncodingException e)
				{ 
					
				}
                dbfWrite.addField(bytes, bytes.length, 0, 50, 8); 
	        }

			try
			{
				// dbf record index, advanced only for entities whose attributes were written
				int recordIndex = 0;

				for (int i = 0; i < layer.getEntityCount(); i++)
				{
					nTotalIndex++;
					
					boolean ret = updateProgress(nTotalIndex * 100 / maxNum);
					if ((!ret))
					{
						return false;    				
					}
					
					BoundedEntity pObject = layer.getEntity(i);
					// Null entities are skipped and produce neither a shape nor a dbf record.
					if(pObject == null)
						continue;
					
	    			// Each vertex becomes a ShapePoint with easting, northing and elevation as x,
	    			// y and z.
	    			ShapeBuilder pShapeBuilder = new ShapeBuilder(pShapeFileWriter.getShapeType());
	
					for (int k = 0; k < pObject.getPointCount(); ++k)
					{
						Point3D point = (Point3D)pObject.getElement(k);
	
						ShapePoint shapePoint = new ShapePoint(point.easting, point.northing, point.elevation);
	    				
	    				pShapeBuilder.addPoint(shapePoint);
					}
	
					// A shape is added for every non-null entity, but dbf attributes are written
					// only for the three WFS item types, and each of those advances recordIndex.
					pShapeFileWriter.addShape(pShapeBuilder); 
					
					if(pObject instanceof WfsPointItem)
					{
						WfsPointItem symbolItem = (WfsPointItem)pObject;
						ArrayList<String> values = symbolItem.getValues();
						
						//给属性赋值
						for (int k = 0; k < values.size() && k < layer.getFieldCount(); ++k)
						{
							// Values beyond the field count are ignored, and fields with no value
							// are not written; e.g. 5 values and 3 fields write fields 0 to 2.
							String field = values.get(k);
							try
							{
								bytes = field.getBytes(code);
								dbfWrite.writeStringAttribute(recordIndex, k, bytes, bytes.length);
							}
							catch (UnsupportedEncodingException e)
							{ 
								
							}
						}
						recordIndex++;
					}
					else if (pObject instanceof WfsPolylineItem)
					{
						WfsPolylineItem polylineItem = (WfsPolylineItem)pObject;
						ArrayList<String> values = polylineItem.getValues();
						
						//给属性赋值
						for (int k = 0; k < values.size() && k < layer.getFieldCount(); ++k)
						{
							String field = values.get(k);
							try
							{
								bytes = field.getBytes(code);
								dbfWrite.writeStringAttribute(recordIndex, k, bytes, bytes.length);
							}
							catch (UnsupportedEncodingException e)
							{ 
								
							}
						}
						recordIndex++;
					}
					else if (pObject instanceof WfsPolygonItem)
					{
						WfsPolygonItem polygonItem = (WfsPolygonItem)pObject;
						ArrayList<String> values = polygonItem.getValues();
						
						//给属性赋值
						for (int k = 0; k < values.size() && k < layer.getFieldCount(); ++k)
						{
							String field = values.get(k);
							try
							{
								bytes = field.getBytes(code);
								dbfWrite.writeStringAttribute(recordIndex, k, bytes, bytes.length);
							}
							catch (UnsupportedEncodingException e)
							{ 
								
							}
						}
						recordIndex++;
					}
				}
	
				// The dbf is closed before the geometry is written. If the write fails, this
				// feature's .prj and file refresh are skipped and the loop moves on to the next
				// feature.
				dbfWrite.close();
				
				try
				{
					pShapeFileWriter.write(fullFileName);
				}
				catch (IOException e)
				{
					continue;
				}
	
				//保存prj文件
				GisLayerManager.writeCurrentProjection(fullFileName + ".prj");
				
				// Refreshed after the .prj is written, so all four files exist at this point.
				AppHelper.refreshFile(fullFileName + ".shp");
				AppHelper.refreshFile(fullFileName + ".shx");
				AppHelper.refreshFile(fullFileName + ".dbf");
				AppHelper.refreshFile(fullFileName + ".prj");
	
				// An exception anywhere in this feature's block leaves the flag unchanged and the
				// loop continues with the next feature.
				bExportSuccess = true;
			}
			catch(Exception e)
			{
				
			}
		}
    	
		return bExportSuccess;
	}

	/**
	 * Calls the base finish directly, skipping this class's override and its redirection to
	 * returnStart; only message 63 uses it.
	 */
	private void superFinish()
	{
		super.finish();		
	}
	
	/**
	 * Converts a metre value to the CAD length unit and rounds it half away from zero to the
	 * configured 1 to 4 distance decimals; any other setting returns the converted value
	 * unrounded. e.g. −1.23456 with 2 decimals: 123.456 + 0.5 truncates to 123, times 0.01, sign
	 * restored, gives −1.23.
	 */
	protected double roundToPrecision(double dValue)
	{
		UnitType dataUnitType = CadConfig.getInstance().getLengthUnit();
		double dData = dataUnitType.fromMeters(dValue);
		
		double decimals = SystemConfig.getInstance().getDistanceDecimal();
		if(decimals == 1.0)
		{
			// Rounding works on the absolute value so negative numbers round the same way as
			// positive ones; the result is a double and can carry tiny binary fractions.
			dData = ((long)(Math.abs(dData) * 10 + 0.5) * 0.1) * (dData < 0 ? -1 : 1);
		}
		else if(decimals == 2.0)
		{
			dData = ((long)(Math.abs(dData) * 100 + 0.5) * 0.01) * (dData < 0 ? -1 : 1);
		}
		else if(decimals == 3.0)
		{
			dData = ((long)(Math.abs(dData) * 1000 + 0.5) * 0.001) * (dData < 0 ? -1 : 1);
		}
		else if(decimals == 4.0)
		{
			dData = ((long)(Math.abs(dData) * 10000 + 0.5) * 0.0001) * (dData < 0 ? -1 : 1);
		}
		return dData;
	}
	
    /*********************************************************************************************************
              cad  event interface
    **********************************************************************************************************/
	@Override
	public void commandEvent(int commandID)
	{
        // The close command issued by returnStart lands here: the close is flagged and a new file
        // is started, so openComplete takes the exit path when it next fires.
        CadCommandType commandType = CadCommandType.fromCode(commandID);
		switch (commandType)
		{
			case COMMAND_TYPE_CAD_CLOSE:
			{	
				this.closeRequested = true;

				MxFunction.newFile();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean createInterfaceLayout()
	{
		// Returns false until onCreate has raised ready, so no layout is built earlier.
		if (!this.ready)
		{
			return false;
		}

		setContentView(R.layout.activity_mxcad_file_select);

		// Hands the engine's resize root, edit box and GL surface from the layout to the base
		// class.
		ResizeLayout rootViewLayout = (ResizeLayout) findViewById(R.id.mxdrawResizeLayout);
		Cocos2dxEditBox animationTextInput = (Cocos2dxEditBox) findViewById(R.id.mxdrawEditText);
		Cocos2dxGLSurfaceView animationSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.mxdrawSurfaceView);

        initInterfaceLayout(rootViewLayout, animationTextInput, animationSurfaceView);

		return true;
	}
	
	@Override
	public void finish()
	{
        // finish works in stages. While the overlay is visible it only records finishPending,
        // which stops a search. While the engine runs an asynchronous task it does nothing. From
        // search results it returns to the directory list, and only otherwise does it start the
        // engine close chain through returnStart.
        View waittingLayout = findViewById(R.id.waittingLayout);
        if (waittingLayout != null && waittingLayout.getVisibility() == View.VISIBLE)
        {
        	finishPending = true;
        	return;
        }
        
        if(MxFunction.isAsyncRunning())
        {
        	return;
        }
        
        if (fileAdapter != null)
        {
        	fileAdapter = null;

            // Restores the browsing panels hidden by the search and reattaches the directory
            // adapter and its click listener.
            setViewVisibility(R.id.linearLayout_Path, View.VISIBLE);
            setViewVisibility(R.id.linearLayout_Button, View.VISIBLE);

            ListView listViewFilePath = (ListView) findViewById(R.id.listView_FilePath);
	        listViewFilePath.setAdapter(entryAdapter);
	        listViewFilePath.setOnItemClickListener(itemClickListener);
        }
        else
        {
            this.returnStart();
        }
	}
	
	@Override
	public void mcrxEntryPoint(int param)
	{
		super.mcrxEntryPoint(param);
		// On the engine's init message the CAD library is configured for this screen and
		// CadSettings.initialized is set; message 48 is then scheduled 500 ms later to prepare the
		// drawing.
		if(param == MxDrawActivity.kInitAppMsg)
		{
			MainCadStakeoutActivity.initCadLibrary();
            MxFunction.setAnimationInterval(0.05f);
            MxFunction.enableIdleStopRefresh(true);
			MxFunction.setAutoCreateCommentLayer(false);
			MxFunction.setShowUpToolBar(false);
			MxFunction.setShowDownToolBar(false);
			MxFunction.setShowReturnButton(false);
			MxFunction.enableSelect(true);
			MxFunction.enableGridEdit(false);
			MxFunction.setShowTip(false);
			MxFunction.enableBlockInstance(true);
			MxFunction.setMaxDrawTextNum(600000L);
			MxFunction.enablePopToolbar(false);
			MxFunction.disabledCommandToolbar(true);
			MxFunction.setReadFileContent(0x10B50);
			MxFunction.setShowTitle(false);
			MxFunction.setOsnapZValue(true);
			MxFunction.setSaveZValue(true);
			MxFunction.setSaveDwgVersion(0x1B);
			
			// UI languages other than Chinese switch to TrueType text with UTF-8 strings; onCreate
			// applies the same rule when the engine was already initialised.
			if(!AppHelper.isChineseLanguage())
			{
				MxFunction.enableTTF(true);
				MxFunction.useUtf8StringFormat(true);
				MxFunction.useTTFReplaceShx(true);
			}

			MxFunction.is64Bit();
			MxFunction.setAutoRegen(true);
			
			MxFunction.setHighPrecisionSelect(false);
			MxFunction.setTouchReleaseSelect(true);

			CadSettings.initialized = true;

        	if(messageHandler!=null)
        	{
        		messageHandler.sendEmptyMessageDelayed(48, 500);
        	}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
	    super.onActivityResult(requestCode, resultCode, data);       
	    //处理返回的结果    
	    switch ( (requestCode&0xFFFF) )
	    {        
	        // 569 is the request code of the title bar's custom-directory button; the current
	        // directory is reloaded so changed shortcuts appear. The request code is masked to 16
	        // bits before the comparison.
	        case 569:           
	        {
	            loadDirectory(this.currentPath);
	            break;
	        }
	        default:
	            break;
	    }    
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.button_Search:
			{
				// The browsing panels are hidden and an empty FileListAdapter is attached before
				// the worker starts, so the hits posted as message 0 have somewhere to go.
				messageHandler.sendEmptyMessage(1);

		        setViewVisibility(R.id.linearLayout_Path, View.GONE);
		        setViewVisibility(R.id.linearLayout_Button, View.GONE);

		        ListView listViewFilePath = (ListView) findViewById(R.id.listView_FilePath);
		        
		        fileAdapter = new FileListAdapter(this);
		        listViewFilePath.setAdapter(fileAdapter);
		        listViewFilePath.setOnItemClickListener(null);
				
            	new Thread(new Runnable()
            	{
					public void run()
					{
                        CustomTextViewLayoutSelect formatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);
                        String filetype = fileFormats.get(formatSelect.getSelectedId());
                        // The pattern list is the text between the last '(' and ')' of the
                        // selected format label, e.g. "Drawing(*.dxf,*.dwg)" gives "*.dxf,*.dwg".
                        filetype = filetype.substring(filetype.lastIndexOf('(') + 1, filetype.lastIndexOf(')'));

                        // The roots are searched one after another on this thread, and searchFiles
                        // skips empty roots. Message 2 ends the search even when it was stopped
                        // early.
                        searchFiles(rootPath, filetype);
                        searchFiles(usbRootPath, filetype);
                        searchFiles(sdRootPath, filetype);
						searchFiles(otgRootPath, filetype);

                        messageHandler.sendEmptyMessage(2);
					}
				}).start();
				
				break;
			}
			case R.id.button_OK:
			{
				confirmSelection();
				break;
			}
			case R.id.button_Sort:
			{
                // Choice 0 is name order and 1 is newest first; the dialog preselects the current
                // sortMode, where -1 selects neither.
                ArrayList<String> sortModelList = new ArrayList<String>();
                sortModelList.add(AppHelper.getStringById(R.string.label_sort_name_pos));
                sortModelList.add(AppHelper.getStringById(R.string.label_sort_time_neg));

                CustomInputActivity.InputIntentBuilder builder = new CustomInputActivity.InputIntentBuilder(this);
                builder.mode(2);
                builder.valueList(sortModelList);
                builder.selectedIndex(sortMode);
                builder.title(this.getString(R.string.string_sort_type));
                builder.listener(new CustomInputActivity.ResultListener()
                {
                    @Override
                    public void onResult(String strText, int id)
                    {
                        sortMode = id;
                        // Without search results the directory is reloaded in the new order;
                        // otherwise the search hits are sorted in place.
                        if (fileAdapter == null)
                        {
                        	loadDirectory(currentPath);
                        }
                        else
                        {
                        	fileAdapter.sortItems();
                        }
                    }
                });
                builder.show();

				break;
			}
		}
	}

    /**
     * Tap on a search hit; the row's tag holds its list position, set in getView.
     */
    protected View.OnClickListener itemClickHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (fileAdapter == null)
            {
                return;
            }

            int selectedFormatIndex = ((CustomTextViewLayoutSelect)findViewById(R.id.viewLayoutSelect_FileType)).getSelectedId();
            if (formatIndexes != null && selectedFormatIndex >= 0 && selectedFormatIndex < formatIndexes.size())
            {
                selectedFormatIndex = (int)formatIndexes.get(selectedFormatIndex);
            }

            int index = (Integer)v.getTag();
            FileItem fileItem = (FileItem) fileAdapter.getItem(index);
            if (fileItem == null)
                return;

            String name = fileItem.path + "/" + fileItem.name;
            // A file in the engine's own CAD format is opened here for import. The directory and
            // name fields are set first, so that buildOutputPath later rebuilds this file's path.
            // Files in any other format go back to the caller straight away.
            if (selectedFormatIndex == getIntent().getIntExtra("CadFormatIndex", 0))
            {
                loadDirectory(fileItem.path);
                setViewText(R.id.editText_Name, fileItem.name);

                messageHandler.sendEmptyMessage(3);
                openPending = true;
                MxFunction.asyncOpenFile(name);
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("RootPath", name);
                intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
                intent.putExtra("selectedFormatIndex", selectedFormatIndex);
                setResult(998, intent);
                fileAdapter = null;
                finish();
            }
        }
    };
	
	/**
	 * Holds search hits in arrival order; each row shows the file name and its displayed parent
	 * path, and convert views are reused through ViewHolder.
	 */
	public class FileListAdapter extends BaseAdapter
	{
        public class ViewHolder
        {
            View 			        itemLayout;
            TextView 		        nameView;
            LinearLayout            valueLayout;
        }
		
		private List<FileItem> 	items = new ArrayList<FileItem>();
		
		private Context context;
		public FileListAdapter (Context context)
		{	 
			this.context = context;
		}
		
		public void addItem (FileItem item)
		{	 
			this.items.add(item);
		}

		public void sortItems()
		{	 
			// Mode 1 sorts newest first and mode 0 by name; -1 keeps the arrival order.
			if (sortMode == 1)
			{
		        Collections.sort(this.items, new TimeComparator());
			}
			else if (sortMode == 0)
			{
		        Collections.sort(this.items, new NameComparator());
			}

			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount()
		{	 
			return this.items.size();
		}

		@Override
		public Object getItem(int position)
		{	 
			return this.items.get(position);
		}


		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ViewHolder viewHolder = null;

			// Inflated without a parent; the holder is stored in the view's tag so the view can be
			// reused.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_gridview_common_item, null);

                viewHolder = new ViewHolder();
				viewHolder.itemLayout 	= convertView.findViewById(R.id.grid_item_layout);
                viewHolder.nameView	= (TextView) convertView.findViewById(R.id.textView_Name);
                TextView labelView = (TextView) convertView.findViewById(R.id.textView_Label);
                viewHolder.valueLayout 	= (LinearLayout)convertView.findViewById(R.id.linearLayout_Value);
				
                convertView.setTag(viewHolder);
			}
			else
			{
                viewHolder = (ViewHolder) convertView.getTag();
			}
			
            // The tag and listener are set on every bind, because a recycled row shows a different
            // position.
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(itemClickHandler);

			FileItem fileItem = (FileItem) getItem(position);
			if (fileItem == null)
			{	 
				return convertView;
			}

			// The value area is cleared before a fresh path label is added; otherwise a recycled
			// row would collect labels.
			viewHolder.valueLayout.removeAllViews();
			viewHolder.nameView.setText(fileItem.name);

            CustomLabelTextView textView = new CustomLabelTextView(this.context);
            if (!fileItem.path.isEmpty())
            {
                textView.setLabel(StorageUtils.toDisplayPath(fileItem.path));
            }
            else
            {
                textView.setLabel(fileItem.path);
            }

            viewHolder.valueLayout.addView(textView);

			return convertView;
		}
		
	}
	
	private class NameComparator implements Comparator<FileItem>
	{
	    public int compare(FileItem d1, FileItem d2)
	    {
			// Ascending by name, ignoring case.
			return d1.name.compareToIgnoreCase(d2.name);
	    }
	}


	private class TimeComparator implements Comparator<FileItem>
	{
	    public int compare(FileItem d1, FileItem d2)
	    {
			// Descending by modification time, so the newest file comes first.
			return d1.modified < d2.modified ? 1 : (d1.modified == d2.modified ? 0: -1);
	    }
	}
	
	/**
	 * -1 means no chosen order (directory listings then sort by name and search hits keep their
	 * arrival order), 0 means name and 1 means time.
	 */
	private int 						sortMode = -1;
	/**
	 * Storage roots for shortcuts and search, set in onCreate; an empty string means the root is
	 * absent and it is skipped.
	 */
	private String						rootPath = "/";
	private String						sdRootPath = "";
	private String						otgRootPath = "";
	private String						usbRootPath = "";
    /**
     * Program base and open project folders, offered as shortcuts; empty when not available.
     */
    private String              		programPath = "";
    private String                      projectPath = "";
	
	/**
	 * Non-null only while search results are shown; finish, searchFiles and the sort handler use
	 * it to tell which list is active.
	 */
	private FileListAdapter    			fileAdapter = null;
	
	private FileItemAdapter             entryAdapter = null;

	/**
	 * Directory shown in the list; output paths are built inside it, and confirmSelection saves it
	 * as the remembered location.
	 */
	private String						currentPath = "";
	/**
	 * True for export, taken from InputNameEnable: the name is typed and prefixed, and file rows
	 * cannot be selected.
	 */
	private boolean 					exportMode = false;
	
    /**
     * Format labels, each ending in a parenthesised, comma-separated list of *.ext patterns;
     * formatIndexes, when given, maps list positions to the caller's format ids.
     */
    private ArrayList<String>   		fileFormats;
    private ArrayList<Integer>          formatIndexes;

	/**
	 * Directory-list tap: folders, including root, shortcut and parent entries whose path is a
	 * folder, are entered. In import mode a file fills the name field and is highlighted; export
	 * mode ignores taps on files.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            FileItem item = (FileItem) entryAdapter.getItem(position);

            File file = new File(item.path);

            if (MxCadFileSelectActivity.this.exportMode)
            {
                file.isDirectory();
            }

            if (file.isDirectory())
            {
                loadDirectory(item.path);

                // Entering a folder in import mode clears the chosen name, since it belonged to
                // the previous folder.
                if(!MxCadFileSelectActivity.this.exportMode)
                {
                    MxCadFileSelectActivity.this.setViewText(R.id.editText_Name, "");
                }
            }
            else
            {
            	if(MxCadFileSelectActivity.this.exportMode)
            	{
            		return;
            	}
            	
                MxCadFileSelectActivity.this.setViewText(R.id.editText_Name, item.name);
                
                entryAdapter.setSelectedIndex(position);
            }
        }
    };

    /**
     * Rebuilds the browsing list for directory: shortcut entries first, then visible sub-folders,
     * then files that match the selected format, each group sorted. Shortcuts that point at the
     * current directory itself are left out.
     */
    private void loadDirectory(String directory)
    {        	
        this.currentPath = directory;
        this.setViewText(R.id.textView_FilePath, StorageUtils.toDisplayPath(directory));

        CustomTextViewLayoutSelect formatSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);

        List<FileItem> folderList = new ArrayList<FileItem>();

        //Internal storage root
        if (!this.rootPath.contentEquals("") && !directory.equals(this.rootPath))
        {
            // Storage-root shortcuts are added even when directory does not exist or cannot be
            // listed.
            folderList.add(new FileItem("goRoot", FileItem.TYPE_ROOT, this.rootPath));
        }

        //Sd card root
        if (!this.sdRootPath.contentEquals("") && !directory.equals(this.sdRootPath))
        {
            folderList.add(new FileItem("goSDRoot", FileItem.TYPE_SD_ROOT, this.sdRootPath));
        }

		//OTG root
		if (!this.otgRootPath.contentEquals("") && !directory.equals(this.otgRootPath))
		{
			folderList.add(new FileItem("goOTGRoot", FileItem.TYPE_OTG_ROOT, this.otgRootPath));
		}

        //USB root
        if (!this.usbRootPath.contentEquals("") && !directory.equals(this.usbRootPath))
        {
            folderList.add(new FileItem("goUSBRoot", FileItem.TYPE_USB_ROOT, this.usbRootPath));
        }

        File path = new File(directory);
        if (path.exists() && !path.isFile())
        {
            File[] files = path.listFiles();
            if (files != null)
            {
                boolean bIsHot = false;
                // Custom directory entries: when one equals the current directory, it is marked as
                // a hot folder. The others appear only if writable, with item type 4 plus the
                // entry index.
                for (int i = 0; i < CustomDirectoryConfig.getInstance().getEntryCount(); ++i)
                {
                    DirectoryEntry entry = CustomDirectoryConfig.getInstance().getEntry(i);

                    if (directory.equals(entry.path))
                    {
                        bIsHot = true;
                    }
                    else if (StorageUtils.isWritableDir(entry.path, false))
                    {
                        folderList.add(new FileItem(TextUtil.format2("gotoKey%d", entry.rootType), 4 + i, entry.path));
                    }
                }

                if (!this.programPath.contentEquals("") && !directory.equals(this.programPath))
                {
                    folderList.add(new FileItem("goProgram", 100, this.programPath));
                }

                if (!this.projectPath.contentEquals("") && !directory.equals(this.projectPath))
                {
                    folderList.add(new FileItem("goProject", 101, this.projectPath));
                }

	            // No parent entry is shown at the storage root, at the program or project folder,
	            // or in a custom directory.
	            if (!directory.equals(this.rootPath) && !directory.equals(this.programPath) && !directory.equals(this.projectPath) && !bIsHot)
	            {
	                folderList.add(new FileItem("goParent", FileItem.TYPE_PARENT, path.getParent()));
	            }
                    
	            List<FileItem> fileList = new ArrayList<FileItem>();
	            ArrayList<FileItem> folderItems = new ArrayList<FileItem>();
	            ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
	            for (int i = 0; i < files.length; i++)
	            {
	                File filefile = files[i];
	                if (filefile.canRead())
	                {
	                	// Folders whose names start with '.' are skipped; every other readable
	                	// entry that is not such a folder goes through the file-type filter.
	                	if (filefile.isDirectory() && filefile.getName().indexOf('.') != 0)
	                    {
	                		FileItem fileItem = new FileItem();
	                		fileItem.name = filefile.getName();
	        	            fileItem.modified = filefile.lastModified();
	        	            fileItem.path = filefile.getPath();
	        	            folderItems.add(fileItem);
	                    }
	                	else
		                {
		                    String strFormat = fileFormats.get(formatSelect.getSelectedId());
		                    String filetype = strFormat.substring(strFormat.lastIndexOf('(') + 1, strFormat.lastIndexOf(')'));
		                    if (filetype.equals("*.*"))
		                    {
		                		FileItem fileItem = new FileItem();
		                		fileItem.name = filefile.getName();
		        	            fileItem.modified = filefile.lastModified();
		        	            fileItem.path = filefile.getPath();
		        	            fileItems.add(fileItem);
		                    }
		                    else
		                    {
		                    	// Each pattern must be at least three characters long. Dropping
		                    	// the leading '*' gives the suffix, which is compared ignoring
		                    	// case, e.g. "*.dxf" accepts "PLAN.DXF".
		                    	String[] splitStrings = filetype.split(",");
		                    	if(splitStrings != null)
		                    	{
		                    		for (int index = 0; index < splitStrings.length; ++index)
		                    		{
		                    			if(splitStrings[index].length() >= 3)
		                    			{
		                    				String strType = splitStrings[index].substring(1);
		                    				boolean isSelect = false;

		    		                        if (filefile.getName().toUpperCase().endsWith(strType.toUpperCase()))
		    		                        {
		    		                            isSelect = true;
		    		                        }
		    		                        
		    		                        if(isSelect)
		    		                        {
		    		                    		FileItem fileItem = new FileItem();
		    		                    		fileItem.name = filefile.getName();
		    		        	                fileItem.modified = filefile.lastModified();
		    		        	                fileItem.path = filefile.getPath();
		    		        	                fileItems.add(fileItem);
		    		                        }
		                    			}
		                    		}
		                    	}
		                    }
		                }
	                }
	            }
	            
	            // Folders and files are sorted separately so folders come before files; sortMode 1
	            // sorts newest first, every other mode by name.
	            if (this.sortMode == 1)
				{
					Collections.sort(folderItems, new TimeComparator());
					Collections.sort(fileItems, new TimeComparator());
				}
				else
				{
					Collections.sort(folderItems, new NameComparator());
					Collections.sort(fileItems, new NameComparator());
				}
	            
	            for (FileItem fileItem : folderItems)
                {
                    if (fileItem.name.indexOf('.') != 0)
                    {
                        fileList.add(fileItem);
                    }
                }
	            
	            for (FileItem fileItem : fileItems)
                {
                    if (fileItem.name.indexOf('.') != 0)
                    {
                        fileList.add(fileItem);
                    }
                }
	            
	            folderList.addAll(fileList);
            }
        }
        
        // When directory cannot be listed, the list holds only the storage-root shortcuts.
        entryAdapter.setItems(folderList);
    }

	
	/**
	 * Export builds currentPath plus prefix (none, project name, operator, yyyyMMdd date or
	 * yyyyMMddHHmmss timestamp), typed name and the first extension of the selected format; e.g.
	 * prefix P1, name map and format "(*.dxf)" give currentPath/P1map.dxf. Import returns the
	 * chosen name under currentPath, or an empty string when none is chosen, which
	 * confirmSelection treats as nothing to do.
	 */
	private String buildOutputPath()
	{
		String name = "";
		if (exportMode)
		{
			int prefixIndex = ((CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix)).getSelectedId();

			String str = "";
			if (prefixIndex == 1)
			{
				str = ProjectManager.getInstance().getOpenProjectName();
			}
			else if (prefixIndex == 2)
			{
				str = ProjectManager.getInstance().getOperator();
			}

			if (prefixIndex == 3)
			{
				Calendar calendar = Calendar.getInstance();
				str = TextUtil.formatDate("yyyyMMdd", calendar.getTime());
			}

			if (prefixIndex == 4)
			{
				Calendar calendar = Calendar.getInstance();
				str = TextUtil.formatDate("yyyyMMddHHmmss", calendar.getTime());
			}
			name = str + getViewText(R.id.editText_FileName);
            
            CustomTextViewLayoutSelect filetypeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);
            String strOrg = fileFormats.get(filetypeSelect.getSelectedId());
            strOrg = strOrg.substring(strOrg.lastIndexOf('(') + 1, strOrg.lastIndexOf(')'));
            String[] actionType = strOrg.split(",");
	        // The first pattern supplies the extension only when it is longer than two characters,
	        // e.g. "*.dxf" gives ".dxf".
	        if (actionType != null && actionType.length > 0 && actionType[0].length() > 2)
	        {
	            name += actionType[0].substring(1);
	        }
		}
		else
		{
			name = getViewText(R.id.editText_Name);
			if (name.isEmpty())
			{
				return "";
			}
		}

		return this.currentPath + "/" + name;
	}

	/**
	 * Runs once the CAD file has opened. When both ImportLayer and ImportBlock are requested,
	 * CadBlockReader.checkBounds against the visible drawing area decides whether the user is
	 * asked before importing.
	 */
	private void startImport()
	{
		Rect viewRect = new Rect();
		((Cocos2dxGLSurfaceView)findViewById(R.id.mxdrawSurfaceView)).getDrawingRect(viewRect);
		
		if (getIntent().getBooleanExtra("ImportLayer", true) && getIntent().getBooleanExtra("ImportBlock", false))
    	{
			int blockCount = CadBlockReader.getInstance().checkBounds(viewRect);
			
        	// 0 imports without asking; 2 preselects the "all" choice in the prompt; any other
        	// non-zero value keeps the layout's default choice.
        	if (blockCount != 0)
        	{
    			final LayoutInflater inflater = LayoutInflater.from(AppHelper.currentActivity);
    			final View promptView = inflater.inflate(R.layout.layout_cad_file_load_prompt, null, false);
    			
    			if (blockCount == 2)
    			{
                    RadioButton radioAll = (RadioButton) promptView.findViewById(R.id.radio_button_all);
                    radioAll.setChecked(true);
    			}
    			
            	MessageDialog promptDlg = new MessageDialog(AppHelper.currentActivity, promptView, AppHelper.getStringById(R.string.string_prompt), AppHelper.getStringById(R.string.button_ok), null);
            	promptDlg.setCancelable(false);
            	promptDlg.setListener(new MessageDialog.OnButtonClickListener()
                {
                    @Override
                    public void onPositiveClick(View object, DialogInterface dialog, int which)
                    {
                    	RadioButton radioDefault = (RadioButton) promptView.findViewById(R.id.radio_button_default);
                    	Rect bounds = null;
                    	// The default choice passes the visible area as bounds; otherwise null is
                    	// passed, as for imports that need no prompt.
                    	if (radioDefault.isChecked())
                    	{
                    		bounds = viewRect;
                    	}
                    	
                    	runImport(bounds);
                    }

                    @Override
                    public void onNegativeClick(View object, DialogInterface dialog, int which)
                    {

                    }
                });
            	promptDlg.show();
        	}
        	else
        	{
            	runImport(null);
        	}
    	}
    	else
    	{
        	runImport(null);
    	}
	}
	
	/**
	 * Runs the import on a worker thread with the project's length unit and posts 50 on success or
	 * 51 on failure; the UI reacts in the handler.
	 */
	private void runImport(final Rect bounds)
	{
    	new Thread(new Runnable()
    	{
			public void run()
			{
		        CadConfig.getInstance().setLengthUnit(ProjectManager.getInstance().getLengthUnit());

		        boolean result = CadBlockReader.getInstance().importFile(getIntent().getBooleanExtra("ImportLayer", true), getIntent().getBooleanExtra("ImportBlock", false), bounds);
		        if (messageHandler != null)
		        {
		        	messageHandler.sendEmptyMessage(result ? 50 : 51);
		        }
			}
		}).start();
	}
	
	/**
	 * Fills the format selector from fileFormats, adding a single all-files entry when the caller
	 * gave none, and disables the selector when there is only one choice.
	 */
	private void setupFileTypeSelect()
    {
		if (fileFormats == null || fileFormats.size() <= 0)
		{
			fileFormats = new ArrayList<String>();
			fileFormats.add(TextUtil.format2("%s(*.*)", getString(R.string.label_format_all_file)));
		}
		
		final CustomTextViewLayoutSelect filetypeSelect = (CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType);

		for (int i = 0; i < fileFormats.size(); ++i)
		{
			filetypeSelect.addLabelWithId(fileFormats.get(i), i);
		}

		if (fileFormats.size() == 1)
		{
			setViewEnabled(R.id.viewLayoutSelect_FileType, false);
		}

		filetypeSelect.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener()
        {
            @Override
            public void onItemSelected(View view, String strText, int id)
			{
				// Every format change re-filters the current directory.
				loadDirectory(currentPath);

			    if (exportMode)
				{
					if (getIntent().getBooleanExtra("WfsExport", false))
					{
						// Position 0 counts as the drawing export: only for it are the WFS label
						// options or the GIS height checkbox shown.
						setViewVisibility(R.id.linearLayout_WfsDxf, id == 0 ? View.VISIBLE : View.GONE);
					}
					else if (getIntent().getBooleanExtra("GisExport", false))
					{
						setViewVisibility(R.id.checkButton_GisHeight, id == 0 ? View.VISIBLE : View.GONE);
					}
				}
				else
				{
                    String strFormat = fileFormats.get(filetypeSelect.getSelectedId());
                    String filetype = strFormat.substring(strFormat.lastIndexOf('(') + 1, strFormat.lastIndexOf(')'));
                                    
                    // In import mode, search is not offered for the all-files pattern.
                    if (filetype.equals("*.*"))
		            {
						setViewVisibility(R.id.button_Search, View.GONE);
					}
					else
					{
						setViewVisibility(R.id.button_Search, View.VISIBLE);
					}
				}
			}
		});

		filetypeSelect.selectById(0);
    }
    
    /**
     * Wires up the buttons and binds the custom keyboard to the file-name field when the system
     * config is ready. It also fills the five name-prefix options, with project name preselected,
     * and attaches the directory adapter.
     */
    private void initViews()
    {
		final ListView listViewFilePath = (ListView) findViewById(R.id.listView_FilePath);
		
		setViewClickListener(R.id.button_OK, this);
		setViewClickListener(R.id.button_Sort, this);
		setViewClickListener(R.id.button_Search, this);
		
		CustomInputView inputViewCustom = (CustomInputView)findViewById(R.id.inputViewCustom);
		if (inputViewCustom != null && SystemConfig.getInstance().isReady())
		{
            bindInputView(R.id.editText_FileName, inputViewCustom);
		}
		
		CustomTextViewLayoutSelect prefixSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix);
		prefixSelect.addLabelWithId(getString(R.string.string_null), 0);
        prefixSelect.addLabelWithId(getString(R.string.label_project_name), 1);
        prefixSelect.addLabelWithId(getString(R.string.label_operator), 2);
        prefixSelect.addLabelWithId(getString(R.string.string_attribute_style_date), 3);
        prefixSelect.addLabelWithId(getString(R.string.string_attribute_style_datetime), 4);
        prefixSelect.selectById(1);
		
        entryAdapter = new FileItemAdapter(this);
        listViewFilePath.setAdapter(entryAdapter);
        listViewFilePath.setOnItemClickListener(itemClickListener);	
    }

	/**
	 * OK button: validates the target and remembers the directory. It then starts an export
	 * thread, opens a CAD file for import, or returns the path with result code 998.
	 */
	private void confirmSelection()
	{
		String path = buildOutputPath();
		if (path.isEmpty())
		{
			return;
		}

        int formatIndex = ((CustomTextViewLayoutSelect) findViewById(R.id.viewLayoutSelect_FileType)).getSelectedId();
        if (formatIndexes != null && formatIndex >= 0 && formatIndex < formatIndexes.size())
        {
            formatIndex = formatIndexes.get(formatIndex);
        }

		if (exportMode)
		{
			// WFS shapefile export (format 1) and GIS formats 2 and 3 write into a directory named
			// after the file without its last four characters, e.g. /out/roads.shp gives
			// /out/roads. If that directory already exists, the export stops.
			if (getIntent().getBooleanExtra("WfsExport", false) && formatIndex == 1
                    || getIntent().getBooleanExtra("GisExport", false) && (formatIndex == 2 || formatIndex == 3))
			{
				String strPath = path.substring(0, path.length() - 4);
				File file = new File(strPath);
				if(file.exists())
				{
					// 目标文件已存在
					showInputById(R.string.string_prompt_export_directory_exist);
					return;
				}
				else
				{
					StorageUtils.ensureDir(strPath);
				}
			}
			else
			{
				File file = new File(path);
	            if (file.exists())
	            {
	                // An existing file is replaced only after confirmation: the dialog deletes it
	                // and calls confirmSelection again, which now gets past this check.
	                final File tempFile = file;
	                // 目标文件已存在
	                MessageDialog promptDlg = new MessageDialog(this, R.string.string_prompt, R.string.string_prompt_export_file_exist, R.string.button_replace, R.string.button_cancel);
	                promptDlg.setListener(new MessageDialog.OnButtonClickListener()
	                {
	                    @Override
	                    public void onPositiveClick(View object, DialogInterface dialog, int which)
	                    {
	                        tempFile.delete();
	                        confirmSelection();
	                    }

	                    @Override
	                    public void onNegativeClick(View object, DialogInterface dialog, int which)
	                    {

	                    }
	                });
	            	promptDlg.show();
	            	
	                return;
	            }
			}
		}
		else
		{
			// Import requires the chosen file to exist.
			File file = new File(path);
	        if (!file.exists())
	        {
	        	showInputById(R.string.string_prompt_import_file_failed);
	            return;
	        }
		}

        // The directory is remembered per RootPath key in separate import and export preferences,
        // and onCreate starts there next time. It is rewritten only when it differs from the
        // stored one, compared ignoring case.
        String keyPath = getIntent().getStringExtra("RootPath");
        if (keyPath != null && !keyPath.isEmpty())
        {
            SharedPreferences pref = getSharedPreferences(exportMode ? "ExportPathConfig" : "FilePathConfig", MODE_PRIVATE);
            String importPath = pref.getString(keyPath, "");
            if (importPath == null || importPath.isEmpty() || !this.currentPath.equalsIgnoreCase(importPath))
            {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(keyPath, this.currentPath);

                edit.commit();
            }
        }
		
		if (exportMode)
		{
			if (getIntent().getBooleanExtra("WfsExport", false))
			{
				// The WFS drawing export stores the label choice and text height for next time
				// before the worker starts.
				if (formatIndex == 0)
				{
					SharedPreferences.Editor editor = getSharedPreferences("WfsExport_Config", MODE_PRIVATE).edit();
					editor.putBoolean("DxfLabel", getViewChecked(R.id.checkButton_WfsLabel));
					editor.putFloat("DxfTextHeight", (float)((CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_TextHeight)).getUnitDoubleValue());
					editor.commit();

					new Thread(new Runnable()
			    	{
						public void run()
						{
							messageHandler.sendEmptyMessage(17);

							CustomTextViewLayout textHeightEdit = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_TextHeight);

							// Runs off the UI thread; result 23 closes the activity with a success
							// prompt, 24 keeps it open with a failure prompt.
							boolean bReult = exportWfsText(path, getViewChecked(R.id.checkButton_WfsLabel), textHeightEdit.getUnitDoubleValue());

							try
							{
								AppHelper.refreshFile(path);
							}
							catch (Exception e)
							{

							}

							messageHandler.sendEmptyMessage(bReult ? 23 : 24);
						}
					}).start();
				}
				else if (formatIndex == 1)
				{
					new Thread(new Runnable()
			    	{
						public void run()
						{
							messageHandler.sendEmptyMessage(17);

							// The shapefile export gets the path without its extension as its
							// output directory, which the check above has just created.
							boolean bResult = exportWfsShapefile(path.substring(0, path.length() - 4));
							messageHandler.sendEmptyMessage(bResult ? 23 : 24);
						}
					}).start();
				}

				return;
			}
			else if (getIntent().getBooleanExtra("GisExport", false) && formatIndex == 0)
			{
				// GIS drawing export: the written path goes back to the caller through message
				// 23's FileSharePath.
				new Thread(new Runnable()
		    	{
					public void run()
					{
						messageHandler.sendEmptyMessage(17);

                        boolean result = exportGisFile(path, getViewChecked(R.id.checkButton_GisHeight));

						try
						{
							AppHelper.refreshFile(path);
						}
						catch (Exception e)
						{

						}

                        Bundle bundle = new Bundle();
                        bundle.putString("FileSharePath", path);
                        Message msg = new Message();
                        msg.what = result ? 23 : 24;
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
					}
				}).start();

				return;
			}
		}
        else if (formatIndex == getIntent().getIntExtra("CadFormatIndex", 0))
		{
            // Import in the engine's own CAD format: the file is opened asynchronously, and
            // openComplete continues with startImport or a failure message.
            messageHandler.sendEmptyMessage(3);
            openPending = true;
            MxFunction.asyncOpenFile(path);
			return;
		}
		
		// Every other case, including the remaining export formats, returns the path and the
		// mapped format index to the caller.
		Intent intent = new Intent();
        intent.putExtra("RootPath", path);
        intent.putExtra("FormatKeyId", getIntent().getIntExtra("FormatKeyId", -1));
        intent.putExtra("selectedFormatIndex", formatIndex);
        setResult(998, intent);
        finish();
	}
	
	/**
	 * Recursive depth-first search under path on the search thread; each readable matching file is
	 * posted as message 0 with its parent path, name and modification time. It stops when path is
	 * empty, when the result list is gone, or when finish has set finishPending, which is checked
	 * before each entry.
	 */
	private void searchFiles(String path, String type)
	{
		if(path.isEmpty())
			return;
		
		if(this.fileAdapter == null)
			return;
		
		if(this.finishPending)
			return;
		
		File folder = new File(path);
		if (!folder.exists() || folder.isFile())
		{
			return;
		}
		
		File[] files = folder.listFiles();
		if (files == null)
		{
			return;
		}
		
		for (int i = 0; i < files.length; i++)
		{
			if (this.finishPending)
            	return;

			File filefile = files[i];
			if (filefile.canRead())
			{
				if (filefile.isDirectory())
				{
					// Hidden folders are not entered.
					if (filefile.getName().indexOf('.') != 0)
					{
						searchFiles(filefile.getAbsolutePath(), type);
					}
				}
				else
				{
					if (type.equals("*.*"))
					{
					    Bundle bundle = new Bundle();
					    bundle.putString("filePath", filefile.getParent());
			            bundle.putString("fileName", filefile.getName()); 
			            bundle.putLong("lastModified", filefile.lastModified());
			            
			            Message msg = new Message();
			            msg.what = 0;
			            msg.setData(bundle);
			            messageHandler.sendMessage(msg);
					}
					else
					{
						String[] splitStrings = type.split(",");
						if(splitStrings != null)
                    	{
							for (int index = 0; index < splitStrings.length; ++index)
                    		{
								if (splitStrings[index].length() >= 3)
								{
									// A file is posted once, for the first pattern it matches.
									String strType = splitStrings[index].substring(1);
									
									if (filefile.getName().toUpperCase().endsWith(strType.toUpperCase()))
	                                {
										Bundle bundle = new Bundle();
										bundle.putString("filePath", filefile.getParent());
										bundle.putString("fileName", filefile.getName());
										bundle.putLong("lastModified", filefile.lastModified());

										Message msg = new Message();
										msg.what = 0;
										msg.setData(bundle);
										messageHandler.sendMessage(msg);
										
										break;
	                                }
								}
                    		}
                    	}
					}
                }
			}
		}
	}

	@Override
	public boolean returnStart()
	{
		// Issues the engine close command; commandEvent handles that command by flagging the close
		// and creating a new file.
		MxFunction.doCommand(CadCommandType.COMMAND_TYPE_CAD_CLOSE.getCode());
		return true;
	}
	
	@Override
	public void commandEnded(String cmdName)
	{
	}

	@Override
	public void displayScaleChange()
	{
	}

	@Override
	public void regenComplete()
	{
	}


    /**
     * called when config change and activity can not recreate
     * 如果不注册onConfigurationChanged此接口，那么横竖屏切换是activity会执行onDestroy,然后执行onCreate
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Raised before super.onCreate, because createInterfaceLayout builds no layout while ready
		// is false.
		this.ready = true;
		setEnableVirtualButton(true);
		super.onCreate(savedInstanceState);

		// When the engine was already initialised, the language-dependent text settings from
		// mcrxEntryPoint are reapplied here, and message 48 is scheduled at the end of onCreate.
		if(CadSettings.initialized)
		{
			MxFunction.enableTTF(!AppHelper.isChineseLanguage());
			MxFunction.useUtf8StringFormat(!AppHelper.isChineseLanguage());
			MxFunction.useTTFReplaceShx(!AppHelper.isChineseLanguage());
		}
		
		initViews();
		
		((CustomActivityTitle)findViewById(R.id.customActivityTitle)).setOnRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MxCadFileSelectActivity.this, CustomDirectoryActivity.class);
                MxCadFileSelectActivity.this.startActivityForResult(intent, 569);
            }
        });
		
		// Mode, format list and format-id mapping come from Intent extras, and they are read
		// before setupFileTypeSelect, which uses them.
		exportMode = getIntent().getBooleanExtra("InputNameEnable", false);
		fileFormats = getIntent().getStringArrayListExtra("FileFormatList");
		formatIndexes = getIntent().getIntegerArrayListExtra("FileFormatIndexList");

		setTitleText(exportMode ? getString(R.string.string_file_export) : getString(R.string.title_import_file));
		setViewVisibility(R.id.linearLayout_ExportParam, exportMode ? View.VISIBLE : View.GONE);
		setViewVisibility(R.id.linearLayout_ImportParam, exportMode ? View.GONE : View.VISIBLE);

        if (exportMode)
        {
            String defaultNamePath = getIntent().getStringExtra("DefaultFileName");
            if (defaultNamePath != null && !defaultNamePath.isEmpty())
            {
				CustomTextViewLayoutSelect prefixSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectCustom_Prefix);

				prefixSelect.selectById(getIntent().getIntExtra("DefaultPrefix", 1));
                setViewText(R.id.editText_FileName, defaultNamePath);
            }

            setTitleText(getString(R.string.string_file_export));
            setViewText(R.id.button_OK, getString(R.string.button_save));

             // WFS export shows its label options and GIS export its height checkbox; the selector
             // listener hides them when another format is selected.
             if (getIntent().getBooleanExtra("WfsExport", false))
            {
                setViewVisibility(R.id.linearLayout_WfsDxf, View.VISIBLE);
            }
            else if (getIntent().getBooleanExtra("GisExport", false))
            {
                setViewVisibility(R.id.checkButton_GisHeight, View.VISIBLE);
            }

			UnitType unitType = ProjectManager.getInstance().getLengthUnit();
            SharedPreferences pref = getSharedPreferences("WfsExport_Config", MODE_PRIVATE);
            setViewChecked(R.id.checkButton_WfsLabel, pref.getBoolean("DxfLabel", false));

            CustomTextViewLayoutSelectEdit editTextHeight = (CustomTextViewLayoutSelectEdit)findViewById(R.id.editText_TextHeight);
            // Preset heights for the picker; the saved height (default 2) is converted with
            // fromMeters for display.
            String[] list = new String[]{"0.5", "1.0", "2.0", "3.0", "5.0", "10.0", "20.0"};
    		editTextHeight.clearValues();
    		editTextHeight.addValueArray(list);

    		editTextHeight.acceptText(TextUtil.formatDoubleAuto(unitType.fromMeters(pref.getFloat("DxfTextHeight", 2)), true));
        }
		
		setupFileTypeSelect();
	 	
        this.rootPath = StorageUtils.getPrimaryStorageRoot();
		this.usbRootPath = StorageUtils.getUsbRoot();
        this.sdRootPath = StorageUtils.getSdCardRoot();
		this.otgRootPath = StorageUtils.getOtgRoot();

		// Duplicate roots are cleared so each storage gets one shortcut: SD is dropped when it
		// equals USB, and OTG when it equals USB or SD.
		if (this.sdRootPath.equals(this.usbRootPath))
        {
            this.sdRootPath = "";
        }

		if (this.usbRootPath.equals(this.otgRootPath) || this.sdRootPath.equals(this.otgRootPath))
		{
			this.otgRootPath = "";
		}

        this.programPath = ProjectManager.getInstance().getBasePath();
        if (ProjectManager.getInstance().isProjectOpened())
        {
            this.projectPath = ProjectManager.getInstance().getProjectPath();
        }
        
        // The start directory is the remembered directory for the RootPath key, otherwise the key
        // itself; without a key it is the program base path.
        String directoryPath = getIntent().getStringExtra("RootPath");
        if (directoryPath != null && !directoryPath.isEmpty())
        {
            SharedPreferences pref = getSharedPreferences(exportMode ? "ExportPathConfig" : "FilePathConfig", MODE_PRIVATE);
            
            String importPath = pref.getString(directoryPath, "");
            if (importPath != null && !importPath.isEmpty())
            {
                directoryPath = importPath;
            }
        }
        else
        {
        	directoryPath = ProjectManager.getInstance().getBasePath();
        }
        
        loadDirectory(directoryPath);
        
        if (messageHandler != null && CadSettings.initialized)
        {
            messageHandler.sendEmptyMessageDelayed(48, 500);
        }
	}

    @Override
    public void onKeyReleased(int keyCode)
    {
    	// Key code 6 goes through message 58 to finish.
    	if (keyCode == 6)
    	{
            if (messageHandler != null)
            {
            	messageHandler.sendEmptyMessage(58);
            }
    	}
    }

	@Override
	public void openComplete(boolean ret)
	{
		//是否需要退出程序
		if (this.closeRequested)
		{
	        // During a close, every open completion continues the exit chain through 52.
	        if (messageHandler != null)
	        {
	        	messageHandler.sendEmptyMessage(52);
	        }
		}
		else
		{
			// Only an open started for import continues, and the flag is cleared first so that a
			// later completion is not taken for the same import.
			if (openPending)
			{
				openPending = false;
				
				if (ret)
				{
		            if (messageHandler != null)
		            {
		            	messageHandler.sendEmptyMessage(49);
		            }
				}
				else
				{
		            if (messageHandler != null)
		            {
		            	messageHandler.sendEmptyMessage(51);
		            }
				}
			}
		}
	}
}
