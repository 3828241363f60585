package com.melvilor.cad.three_dimensional;

import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.StakeoutPointManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The CAD drawing and the project points in 3D: the entities of the visible layers and the points
 * are fitted into one box, drawn with a helper grid and axes, turned and zoomed by touch.
 */
public class CadView3DActivity extends CommonBaseActivity implements GlDrawable
{
	private GLSurfaceView		glSurfaceView	= null;
	private Custom3DInfoView	infoView		= null;
	private Camera3D			camera			= null;
	private Grid3D				grid			= null;
	private Axes3D				axes			= null;
	private PointCloudDrawer	pointCloud		= null;
	private final BoundingBox3D	bounds			= new BoundingBox3D();
	private boolean				showGrid		= true;
	private boolean				rebuild			= true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cad_view_3d);

		// Entities seed the box first (false = not merged yet), then the points widen it.
		boolean bMerge = false;
		CadDataManager cadData = CadDataManager.getInstance();
		for (int i = 0; i < cadData.getLayerCount(); ++i)
		{
			bMerge = cadData.getLayer(i).projectEntities(bounds, bMerge);
		}
		StakeoutPointManager.getInstance().hitTest3D(bounds, bMerge);

		pointCloud = new PointCloudDrawer(10.0f, 5.0f, bounds, Color.RED);
		pointCloud.setPoints(StakeoutPointManager.getInstance().getPoints());

		camera = new Camera3D(25.0f, 1.0f, 0.0f, 7.0f);
		camera.setViewType(5);
		grid = new Grid3D(1.0f, 5, 5, 2, Color.LTGRAY);
		axes = new Axes3D(5.0f, Color.RED, Color.GREEN, Color.BLUE, camera.getCenterX(), camera.getCenterY());

		infoView = (Custom3DInfoView) findViewById(R.id.custom_3d_info_view);

		glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
		glSurfaceView.setRenderer(new SceneRenderer(this));
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glSurfaceView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				camera.onTouch(event);
				axes.setOrigin(camera.getCenterX(), camera.getCenterY());
				glSurfaceView.requestRender();
				return true;
			}
		});

		findViewById(R.id.imageButton_Setting).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(CadView3DActivity.this, DisplayView3DSettingActivity.class);
				intent.putExtra("DisplayName", infoView.isShowName());
				intent.putExtra("DisplayGrid", showGrid);
				startActivityForResult(intent, 1131);
			}
		});
	}

	@Override
	public void draw(GL10 gl)
	{
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		GLU.gluLookAt(gl,
				camera.getEyeX() + camera.getCenterX(), camera.getEyeY() + camera.getCenterY(), camera.getEyeZ(),
				camera.getCenterX(), camera.getCenterY(), 0,
				camera.getUpX(), camera.getUpY(), camera.getUpZ());

		if (showGrid)
		{
			grid.draw(gl);
		}
		axes.draw(gl);

		// The meshes are built on the first frame only; the box does not change in this view.
		CadDataManager.getInstance().onDraw(gl, 10.0f, 5.0f, bounds, rebuild);
		rebuild = false;
		pointCloud.draw(gl);

		float[] vertices = pointCloud.getVertices();
		if (vertices == null)
		{
			return;
		}

		float[] projection = new float[16];
		float[] modelview = new float[16];
		int[] viewport = new int[16];
		GLES20.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview, 0);
		GLES20.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

		float[] screen = new float[3];
		infoView.clearLabels();
		for (int i = 0; i < vertices.length; i += 3)
		{
			GLU.gluProject(vertices[i], vertices[i + 1], vertices[i + 2], modelview, 0, projection, 0, viewport, 0, screen, 0);
			infoView.addLabel(new Custom3DInfoView.LabelInfo(screen[0], screen[1], pointCloud.getPointLabel(i / 3)));
		}
		infoView.postInvalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 1131 && resultCode == 998 && null != intent)
		{
			infoView.setShowName(intent.getBooleanExtra("DisplayName", false));
			showGrid = intent.getBooleanExtra("DisplayGrid", false);
			glSurfaceView.requestRender();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		glSurfaceView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		glSurfaceView.onResume();
	}
}
