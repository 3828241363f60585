/*
 * Shows a triangulated surface either as the inherited flat DrawTriangleNetView or as an OpenGL
 * scene, and the View3D button switches between them. On the 3D path, loadData recomputes the
 * coordinate bounds and the label points and then requests a frame. draw, run through
 * SceneRenderer, places the camera, draws the grid and axes, rebuilds the cached meshes when
 * bounds differ from previousBounds, and projects label vertices to screen positions for infoView.
 * Touch, the view menu, the elevation slider and the settings activity each change the camera,
 * bounds or flags and then call requestRender, because the surface renders only on demand. The
 * bounds object is the lock shared by the slider, the bounds recomputation and drawing.
 */
package com.melvilor.survey.triangle;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomToolMenu;
import com.melvilor.base.widget.ToolMenuClickListener;
import com.melvilor.cad.three_dimensional.Axes3D;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.cad.three_dimensional.Camera3D;
import com.melvilor.cad.three_dimensional.ColoredTriangleMesh3D;
import com.melvilor.cad.three_dimensional.Custom3DInfoView;
import com.melvilor.cad.three_dimensional.DisplayView3DSettingActivity;
import com.melvilor.cad.three_dimensional.Grid3D;
import com.melvilor.cad.three_dimensional.GlDrawable;
import com.melvilor.cad.three_dimensional.PointCloudDrawer;
import com.melvilor.cad.three_dimensional.SceneRenderer;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.trianglelib.tagTriangleItem;

import app.cad.entity.PointEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TriangleNetPreview3DFragment extends TriangleNetPreviewFragment implements GlDrawable, ToolMenuClickListener {
    private GLSurfaceView glSurfaceView;
    private Camera3D      camera = null;
    private Grid3D        grid;
    private Axes3D        axes;

    private Custom3DInfoView infoView;

    private boolean showGrid = true;

    private PointCloudDrawer pointLabels;   /** 点标签 */
    private ArrayList<ColoredTriangleMesh3D> triangleMeshes = new ArrayList<ColoredTriangleMesh3D>(); /** 多边形 */

    /**
     * Holds the min/max extents in element [0] plus the height scale, and also serves as the
     * monitor guarding both boxes and the mesh rebuild.
     */
    private BoundingBox3D   bounds                  = new BoundingBox3D();
    /**
     * Snapshot that draw compares bounds against to decide whether the cached meshes are stale.
     */
    private BoundingBox3D   previousBounds          = new BoundingBox3D();

    private SeekBar elevationSeekBar = null;

    private void initElevationSeekBar()
    {
        elevationSeekBar   = (SeekBar) rootView.findViewById(R.id.seekbar_elevation);
        elevationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                //Z放大倍率
                float zDepth = 1.0f;
                // Progress 50 maps to 1x. Above it the scale grows by 2 per step: 51 gives 2, 75
                // gives 50 and 100 gives 100. Below it the scale falls by 0.02 per step: 25 gives
                // 0.5, and 0 gives 1 - 0.02*50. A result of exactly zero is replaced by 0.01 so
                // the scale stays positive.
                if (progress > 50)
                {
                    zDepth = 2 * (progress - 50);
                }
                else
                {
                    zDepth = (float) (1 - 0.02 * (50 - progress));
                    if (zDepth == 0)
                    {
                        zDepth = 0.01f;
                    }
                }

                setDoubleText(R.id.textView_elevation_times, zDepth);

                // Snapshot, change the scale and compare while holding the bounds lock, so draw
                // never sees a half-updated box. Data is reloaded and a frame requested only when
                // the box actually changed.
                synchronized (bounds)
                {
                    previousBounds.copyFrom(bounds);
                    bounds.heightScale = zDepth;
                    if (!bounds.isSame(previousBounds))
                    {
                        loadData();
                        glSurfaceView.requestRender();
                    }
                }
            }
        });

        // The listener is attached before this call, so the label and scale follow the initial 1x
        // position whenever this call changes the slider value.
        elevationSeekBar.setProgress(50);
    }

    private void initToolMenuAndButtons()
    {
        CustomToolMenu viewMenuView   = (CustomToolMenu) rootView.findViewById(R.id.tool_menu_left);

        viewMenuView.setToolMenuClickListener(this);

        // Menu entries are rebuilt from scratch; onToolMenuClick maps each of them to a numbered
        // camera view type.
        viewMenuView.clearFunctions();
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_TOP);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_FRONT);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_BACK);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_LEFT);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_RIGHT);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_SW);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_SE);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_NE);
        viewMenuView.addFunction(FunctionType.FUNCTION_TYPE_CAD_3D_NW);
        viewMenuView.updateView();

        final ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.imageButton_ShowLeft);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selected state doubles as the on/off flag for the left menu panel.
                leftButton.setSelected(!leftButton.isSelected());
                setViewVisibility(R.id.linearLayout_MenuLeftRight, leftButton.isSelected() ? View.VISIBLE : View.GONE);
            }
        });

        ImageButton settingButton = (ImageButton) rootView.findViewById(R.id.imageButton_Setting);
        settingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The current label and grid flags are passed in; the answer returns to
                // onActivityResult under request code 1131.
                Intent intent = new Intent(getContext(), DisplayView3DSettingActivity.class);
                
                intent.putExtra("DisplayName", infoView.isShowName());
                intent.putExtra("DisplayGrid", showGrid);
                
                getActivity().startActivityForResult(intent, 1131);
            }
        });

        final ImageButton imageButtonHeight = (ImageButton) rootView.findViewById(R.id.imageButton_Height);
        imageButtonHeight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                imageButtonHeight.setSelected(!imageButtonHeight.isSelected());
                imageButtonHeight.setBackgroundResource(imageButtonHeight.isSelected() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);
                
                setViewVisibility(R.id.linearLayout_elevation_setting, imageButtonHeight.isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        
        //二三维视图切换
        final ImageButton imageButtonView3D = (ImageButton) rootView.findViewById(R.id.imageButton_View3D);
        imageButtonView3D.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                imageButtonView3D.setSelected(!imageButtonView3D.isSelected());
                imageButtonView3D.setBackgroundResource(imageButtonView3D.isSelected() ? R.drawable.selector_main_button_select : R.drawable.selector_main_button);

                // Visibility must change before loadData, which picks its 2D or 3D branch from
                // whether triangleNetView is visible.
                setViewVisibility(R.id.triangleNetView, imageButtonView3D.isSelected() ? View.GONE : View.VISIBLE);
                setViewVisibility(R.id.triangleNetView3D, imageButtonView3D.isSelected() ? View.VISIBLE : View.GONE);
                
                loadData();
            }
        });
    }

    /** 生成（需要时）并绘制三角网与边界轮廓 */
    private void updateMeshes(GL10 gl, float depth, float zDepth, BoundingBox3D box, boolean rebuild)
    {
        // Meshes are cached across frames. They are rebuilt only when the caller reports changed
        // bounds or when nothing has been built yet; otherwise the existing list is simply drawn
        // again.
        if (rebuild || triangleMeshes.size() <= 0)
        {
            triangleMeshes.clear();
            
            for (int i = 0; i < triangles.size(); i++)
            {
                tagTriangleItem tri = triangles.get(i);
    
                PolylineElement polyline = new PolylineElement();

                Point3D vertex = new Point3D();
                // Triangle Y goes to easting and X to northing; the boundary points below use the
                // same swap, so both layers line up.
                vertex.easting = tri.getY1();
                vertex.northing = tri.getX1();
                vertex.elevation = tri.getZ1();
                polyline.addElement(vertex);
    
                vertex = new Point3D();
                vertex.easting = tri.getY2();
                vertex.northing = tri.getX2();
                vertex.elevation = tri.getZ2();
                polyline.addElement(vertex);
    
                vertex = new Point3D();
                vertex.easting = tri.getY3();
                vertex.northing = tri.getX3();
                vertex.elevation = tri.getZ3();
                polyline.addElement(vertex);

                // Closing the three-vertex polyline makes each triangle a closed outline, drawn in
                // black.
                polyline.closePolygon();
    
                //生成新渲染数据
                ColoredTriangleMesh3D mesh = new ColoredTriangleMesh3D(depth, zDepth, box, Color.BLACK);
                mesh.setPolyline(polyline);
                triangleMeshes.add(mesh);
            }
    
            //绘制边界轮廓
            if (boundaryPoints.size() >= 3)
            {
                PolylineElement polyline = new PolylineElement();
    
                for (int i = 0; i < boundaryPoints.size(); i++)
                {
                    Point3D vertex = new Point3D();
    
                    PointEntity pt = boundaryPoints.get(i);
                    vertex.easting = pt.y;
                    vertex.northing = pt.x;
                    vertex.elevation = pt.z;
                    
                    polyline.addElement(vertex);
                }
    
                polyline.closePolygon();
    
                //生成新渲染数据
                ColoredTriangleMesh3D mesh = new ColoredTriangleMesh3D(depth, zDepth, box, Color.RED);
                mesh.setPolyline(polyline);
                triangleMeshes.add(mesh);
            }
        }

        for (int i = 0; i < triangleMeshes.size(); i++)
        {
            triangleMeshes.get(i).draw(gl);
        }
    }

    /** 计算三角网的坐标范围 */
    private void updateBounds()
    {
        synchronized (bounds)
        {
            // The old extents are kept before recomputing so that later isSame checks can see
            // whether anything moved.
            previousBounds.copyFrom(bounds);
            
            // Sentinels of +/-1E10 are replaced by the first vertex. With no triangles, min stays
            // at 1E10 above max at -1E10, and none of the equality checks below fire.
            bounds.minY[0] = 1E10;
            bounds.minX[0] = 1E10;
            bounds.minZ[0] = 1E10;
    
            bounds.maxY[0] = -1E10;
            bounds.maxX[0] = -1E10;
            bounds.maxZ[0] = -1E10;
    
            for (int i = 0; i < triangles.size(); i++)
            {
                tagTriangleItem tri = triangles.get(i);
                
                bounds.minY[0]         = Math.min(bounds.minY[0], tri.getY1());
                bounds.minY[0]         = Math.min(bounds.minY[0], tri.getY2());
                bounds.minY[0]         = Math.min(bounds.minY[0], tri.getY3());
    
                bounds.maxY[0]         = Math.max(bounds.maxY[0], tri.getY1());
                bounds.maxY[0]         = Math.max(bounds.maxY[0], tri.getY2());
                bounds.maxY[0]         = Math.max(bounds.maxY[0], tri.getY3());
    
                bounds.minX[0]         = Math.min(bounds.minX[0], tri.getX1());
                bounds.minX[0]         = Math.min(bounds.minX[0], tri.getX2());
                bounds.minX[0]         = Math.min(bounds.minX[0], tri.getX3());
    
                bounds.maxX[0]         = Math.max(bounds.maxX[0], tri.getX1());
                bounds.maxX[0]         = Math.max(bounds.maxX[0], tri.getX2());
                bounds.maxX[0]         = Math.max(bounds.maxX[0], tri.getX3());
    
                bounds.minZ[0]         = Math.min(bounds.minZ[0], tri.getZ1());
                bounds.minZ[0]         = Math.min(bounds.minZ[0], tri.getZ2());
                bounds.minZ[0]         = Math.min(bounds.minZ[0], tri.getZ3());
    
                bounds.maxZ[0]         = Math.max(bounds.maxZ[0], tri.getZ1());
                bounds.maxZ[0]         = Math.max(bounds.maxZ[0], tri.getZ2());
                bounds.maxZ[0]         = Math.max(bounds.maxZ[0], tri.getZ3());
            }
    
            // A zero-width extent is widened by 0.01 on each side; for example, every X equal to
            // 100 gives 99.99 to 100.01.
            if (bounds.minX[0] == bounds.maxX[0])
            {
                bounds.minX[0] -= 0.01;
                bounds.maxX[0] += 0.01;
            }
    
            if (bounds.minY[0] == bounds.maxY[0])
            {
                bounds.minY[0] -= 0.01;
                bounds.maxY[0] += 0.01;
            }
    
            // Z is widened only at the top: a flat surface at elevation 12.3 gives 12.3 to 12.31.
            if (bounds.minZ[0] == bounds.maxZ[0])
            {
                bounds.maxZ[0] += 0.01;
            }
        }
    }

    protected boolean handleTouch(MotionEvent event)
    {
        // The camera consumes the gesture first, then the axes are re-anchored at the new camera
        // centre so they follow pans. Always returns true, so the event counts as handled.
        camera.onTouch(event);
        axes.setOrigin(camera.getCenterX(), camera.getCenterY());   //重新绘制坐标轴
        glSurfaceView.requestRender();
        return true;
    }
    
    /** 更新显示

    @return void
     */
    @Override
    public void loadData()
    {
        // Nothing happens until onCreateView has inflated the layout, since the base-class setters
        // can call this earlier.
        if (rootView == null)
        {
            return;
        }
        
        DrawTriangleNetView triangleNetView = (DrawTriangleNetView) rootView.findViewById(R.id.triangleNetView);
        // The visible view decides the path: the 2D view receives the raw lists directly,
        // otherwise the 3D path recomputes bounds and label points.
        if (triangleNetView.getVisibility() == View.VISIBLE)
        {
            triangleNetView.setData(points, boundaryPoints, triangles);
            triangleNetView.invalidate();
        }
        else
        {
            updateBounds();

            // The label source holds every input point twice: the originals first, then copies at
            // the same coordinates with an empty name. draw looks labels up by vertex index
            // divided by 3, so the order of this combined list is the label order.
            pointLabels = new PointCloudDrawer(10, 5.0f, bounds, Color.RED);
            ArrayList<PointEntity> totalPoints = new ArrayList<PointEntity>();
            totalPoints.addAll(points);
            ArrayList<PointEntity> tempPoints = new ArrayList<PointEntity>();
            for (PointEntity pt : totalPoints)
            {
                PointEntity point = new PointEntity();
                point.y = pt.y;
                point.x = pt.x;
                point.z = pt.z;
                point.name = "";
                tempPoints.add(point);
            }
            totalPoints.addAll(tempPoints);

            pointLabels.setPoints(totalPoints);

            // previousBounds is reset to a new empty box rather than a copy of bounds, so the next
            // draw compares the recomputed extents against this blank box.
            previousBounds = new BoundingBox3D();
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onToolMenuClick(View view, int functionId)
    {
        FunctionType functionType = FunctionType.fromId(functionId);
        // Each case sets a numbered camera view type and requests a frame; any type without a case
        // is ignored.
        switch (functionType)
        {
            case FUNCTION_TYPE_CAD_3D_TOP:
                camera.setViewType(0);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_BOTTOM:
                camera.setViewType(9);                
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_FRONT:
                camera.setViewType(1);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_BACK:
                camera.setViewType(2);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_LEFT:
                camera.setViewType(3);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_RIGHT:
                camera.setViewType(4);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_SW:
                camera.setViewType(5);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_SE:
                camera.setViewType(6);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_NE:
                camera.setViewType(7);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_NW:
                camera.setViewType(8);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_BOTTOM_BACK:
                camera.setViewType(10);
                glSurfaceView.requestRender();
                break;
            case FUNCTION_TYPE_CAD_3D_TOP_FRONT:
                camera.setViewType(11);
                glSurfaceView.requestRender();
                break;
            default:
                break;
        }
    }
    @Override
    public void draw(GL10 gl)    //绘制
    {
        // White background; the depth buffer is cleared too, so depth from the previous frame
        // cannot hide new geometry.
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();    // 单位变换矩阵

        // The eye sits at the camera's eye offset added to the look-at centre in X and Y, while
        // eye Z is absolute and the target's Z is fixed at 0.
        GLU.gluLookAt(  gl, 
                                camera.getEyeX() + camera.getCenterX(), camera.getEyeY() + camera.getCenterY(), camera.getEyeZ(),   //camera position
                                camera.getCenterX(), camera.getCenterY(), 0,  // look at
                                camera.getUpX(), camera.getUpY(), camera.getUpZ());

        //辅助格网
        if (showGrid)
        {
            grid.draw(gl);
        }
        
        axes.draw(gl);

        boolean rebuild_display_data = false;
        
        synchronized (bounds)
        {
            // A differing box, from a new scale or recomputed extents, forces a mesh rebuild.
            // Building happens inside the lock so bounds cannot change partway through.
            if ( !bounds.isSame(previousBounds))
            {
                rebuild_display_data = true;
            }

            updateMeshes(gl, 10.0f, 5.0f, bounds, rebuild_display_data);
        }

        float[] projection = new float[16];
        float[] modelview = new float[16];
        int[] viewport = new int[16];

        // The matrices and viewport are read back after gluLookAt, so the label projection below
        // uses the same camera transform as the scene.
        GLES20.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview, 0);
        GLES20.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

        float[] screen = new float[3];

        float[] vertices = pointLabels.getVertices();
        // Without label vertices the frame ends here, before clearLabels, so the previous labels
        // stay on screen.
        if (vertices == null)
        {
            return;
        }

        infoView.clearLabels();
        
        synchronized (bounds)
        {
            for (int i = 0; i < vertices.length; i += 3)
            {
                // Vertices are flat x,y,z triples. Each triple is projected to window coordinates
                // and paired with the label at i/3; for example, i = 6 uses point 2.
                GLU.gluProject(vertices[i],
                                      vertices[i + 1],
                                      vertices[i + 2], modelview, 0, projection, 0, viewport, 0, screen, 0);

                Custom3DInfoView.LabelInfo labelInfo = new Custom3DInfoView.LabelInfo(screen[0], screen[1], pointLabels.getPointLabel(i/3));

                infoView.addLabel(labelInfo);
            }
        }

        // postInvalidate can be called off the UI thread and schedules the overlay redraw there.
        infoView.postInvalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Only result code 998 is handled. Masking to the low 16 bits makes 1131 match even if
        // higher bits were added to the request code, and missing extras default to false.
        if (resultCode == 998 && null != intent)
        {
            int requestIndex = requestCode & 0xFFFF;
            if (requestIndex == 1131)
            {
                infoView.setShowName(intent.getBooleanExtra("DisplayName", false));
                
                showGrid = intent.getBooleanExtra("DisplayGrid", false);
                
                glSurfaceView.requestRender();
            }
        }
    }
    
    @Override
    @Nullable
    public View onCreateView(   LayoutInflater inflater, 
                                            @Nullable  ViewGroup container, 
                                            Bundle savedInstanceState)
    {
        // An already inflated view is returned as is, so its state and the GL surface survive
        // re-creation of the fragment view.
        if (rootView != null)
        {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_triangle_net_preview_3d, container, false);

        initToolMenuAndButtons();

        glSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.gl_surface_view);
        glSurfaceView.setRenderer(new SceneRenderer(this));
        // Frames render only when requestRender is called, which is why every state change in this
        // class requests one.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        grid = new Grid3D(1.0f, 5, 5, 2, Color.LTGRAY);

        infoView = (Custom3DInfoView) rootView.findViewById(R.id.custom_3d_info_view);
        
        // The camera is built before the axes, which start at its centre. Everything draw uses is
        // created before initElevationSeekBar, because that listener can call loadData and
        // requestRender.
        camera = new Camera3D(25.0f, 1.0f, 0.0f, 7.0f);
        camera.setViewType(0);
        
        axes = new Axes3D(5.0f, Color.RED, Color.GREEN, Color.BLUE, camera.getCenterX(), camera.getCenterY());

        initElevationSeekBar();

        loadData();

        return rootView;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // GLSurfaceView needs the host's pause and resume forwarded so it can stop and restart its
        // rendering thread.
        glSurfaceView.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        glSurfaceView.onResume();
    }
    
}
