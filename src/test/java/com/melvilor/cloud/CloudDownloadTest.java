package com.melvilor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvilor.base.AppHelper;
import com.melvilor.base.custom.FileItem;
import com.melvilor.base.widget.CustomDownloadCodeInputView;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.GeoidFileStore;
import com.melvilor.setting.coordsystem.CoordinateSystemManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.tools.QrCodeHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudShareServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadCodeFindsTheSharedFileAndTheFileIsFetched() throws Exception
	{
		CloudShareServer server = new CloudShareServer(folder.newFolder("server"));
		server.start(0);
		int httpPort;
		try (ServerSocket free = new ServerSocket(0)) {
			httpPort = free.getLocalPort();
		}
		server.startHttp(httpPort);
		try {
			SystemConfig.getInstance().setCloudServerIndex(-1);
			SystemConfig.getInstance().setCloudServerAddress("127.0.0.1:" + server.getPort());
			File shared = folder.newFile("stakes.csv");
			Files.write(shared.toPath(), "S1,3400020.5,500010.25,12.75\r\n".getBytes(StandardCharsets.UTF_8));
			Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareDataUploadActivity.class)
					.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_FILE.getCode())
					.putExtra("ShareFilePath", shared.getPath());
			ShareDataUploadActivity upload = Robolectric.buildActivity(ShareDataUploadActivity.class, share).setup().get();
			TextView codeView = upload.findViewById(R.id.textView_ShareCode);
			waitFor(() -> codeView.getVisibility() == View.VISIBLE);
			String shown = codeView.getText().toString();
			String code = shown.substring(shown.lastIndexOf(':') + 1).trim();

			// the download-code box asks the cloud's HTTP API (the custom server address) for the file
			SystemConfig.getInstance().setCloudServerAddress("127.0.0.1:" + httpPort);
			InputDownloadCodeActivity input = Robolectric.buildActivity(InputDownloadCodeActivity.class).setup().get();
			((CustomDownloadCodeInputView) input.findViewById(R.id.edit_download_code_input)).appendText(code);
			input.findViewById(R.id.button_OK).performClick();
			waitFor(input::isFinishing);
			assertTrue(shown, input.isFinishing());
			assertEquals(998, shadowOf(input).getResultCode());
			Intent found = shadowOf(input).getResultIntent();
			String name = found.getStringExtra("name");
			assertFalse(name.isEmpty());

			// the main screen hands the answer to the download screen (its file address here the stand-in's)
			Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadShareDataActivity.class)
					.putExtra("filePath", "http://127.0.0.1:" + httpPort + "/api/files")
					.putExtra("fileName", name)
					.putExtra("realName", found.getStringExtra("realname"))
					.putExtra("suffix", found.getStringExtra("suffix"))
					.putExtra("time", found.getStringExtra("time"));
			DownloadShareDataActivity fetch = Robolectric.buildActivity(DownloadShareDataActivity.class, download).setup().get();
			String savedName = ((TextView) fetch.findViewById(R.id.textView_FileName)).getText().toString();
			fetch.findViewById(R.id.button_Download).performClick();
			waitFor(fetch::isFinishing);
			assertTrue(fetch.isFinishing());
			File got = new File(FunctionType.TYPE_FUNCTION_FILE.getFilePath(), savedName);
			assertTrue(got.getPath(), got.exists());
			assertEquals("S1,3400020.5,500010.25,12.75\r\n", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

			// an unknown code gives no result and the box stays open
			InputDownloadCodeActivity unknown = Robolectric.buildActivity(InputDownloadCodeActivity.class).setup().get();
			((CustomDownloadCodeInputView) unknown.findViewById(R.id.edit_download_code_input)).appendText("000001");
			unknown.findViewById(R.id.button_OK).performClick();
			for (int i = 0; i < 100; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			assertFalse(unknown.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void cloudFileBrowserDownloadsACoordinateSystemIntoTheList() throws Exception
	{
		File root = folder.newFolder("server");
		new File(root, "coord_system").mkdirs();
		tagCoordinateSystemParameter parameter = new tagCoordinateSystemParameter();
		parameter.setName("CloudGrid7");
		parameter.getProjectParameter().setCentralMeridian(117);
		CCoordinateSystemManage file = new CCoordinateSystemManage();
		file.setParameter(parameter);
		assertTrue(file.save(root + "/coord_system/CloudGrid7.sys"));
		CloudShareServer server = new CloudShareServer(root);
		server.start(0);
		try {
			SystemConfig.getInstance().setCloudServerIndex(-1);
			SystemConfig.getInstance().setCloudServerAddress("127.0.0.1:" + server.getPort());
			// what the coordinate-system screen's download button starts
			String importPath = ProjectManager.getInstance().getImportPath();
			new File(importPath).mkdirs();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadManageActivity.class)
					.putExtra("FileSavePath", importPath)
					.putExtra("ServerFilePath", "coord_system");
			FileDownloadManageActivity browser = Robolectric.buildActivity(FileDownloadManageActivity.class, intent).setup().get();
			GridView list = browser.findViewById(R.id.gridView_DataList);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("CloudGrid7.sys", ((FileItem) list.getAdapter().getItem(0)).name);
			int before = CoordinateSystemManager.getInstance().getParameterCount();
			browser.openItem(0);
			waitFor(() -> CoordinateSystemManager.getInstance().getParameterCount() > before);
			assertEquals(before + 1, CoordinateSystemManager.getInstance().getParameterCount());
			tagCoordinateSystemParameter added = CoordinateSystemManager.getInstance().getParameter(before);
			assertEquals("CloudGrid7", added.getName());
			assertEquals(117, added.getProjectParameter().getCentralMeridian(), 1e-9);
			// the downloaded file is removed once imported
			assertFalse(new File(importPath, "CloudGrid7.sys").exists());

			// the geoid list's download: a .gtx geoid file joins the geoid list
			new File(root, "geoid").mkdirs();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(root, "geoid/small.gtx")))) {
				out.writeDouble(50.0);
				out.writeDouble(0.0);
				out.writeDouble(1.0);
				out.writeDouble(1.0);
				out.writeInt(2);
				out.writeInt(3);
				for (float v : new float[] { 40f, 42f, 46f, 44f, 46f, 45f }) {
					out.writeFloat(v);
				}
			}
			String geoidPath = ProjectManager.getInstance().getGeoidPath();
			new File(geoidPath).mkdirs();
			Intent geoid = new Intent(RuntimeEnvironment.getApplication(), FileDownloadManageActivity.class)
					.putExtra("FileSavePath", geoidPath)
					.putExtra("ServerFilePath", "geoid");
			FileDownloadManageActivity geoidBrowser = Robolectric.buildActivity(FileDownloadManageActivity.class, geoid).setup().get();
			GridView geoidList = geoidBrowser.findViewById(R.id.gridView_DataList);
			waitFor(() -> geoidList.getAdapter() != null && geoidList.getAdapter().getCount() > 0);
			assertEquals(1, geoidList.getAdapter().getCount());
			String saved = new File(geoidPath, "small.gtx").getPath();
			geoidBrowser.openItem(0);
			waitFor(() -> GeoidFileStore.getInstance().find(saved) != null);
			assertTrue(new File(saved).exists());
			assertEquals("small", GeoidFileStore.getInstance().find(saved).displayName);
		} finally {
			server.stop();
		}
	}

	@Test
	public void stakePointsSharedByQrCodeAreImportedOnTheScanningPad() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "QrReceive", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		CloudShareServer server = new CloudShareServer(folder.newFolder("server"));
		server.start(0);
		try {
			SystemConfig.getInstance().setCloudServerIndex(-1);
			SystemConfig.getInstance().setCloudServerAddress("127.0.0.1:" + server.getPort());
			// the stake list's share of one point: a short text goes straight into the QR image
			String line = "S9,WALL,3400020.5000,500010.2500,12.7500";
			Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareDataUploadActivity.class)
					.putExtra("ShareFunctionType", FunctionType.TYPE_FUNCTION_STAKE_POINT_LIST.getCode())
					.putExtra("ShareContent", line);
			ShareDataUploadActivity upload = Robolectric.buildActivity(ShareDataUploadActivity.class, share).setup().get();
			Bitmap qr = ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.imageView_QR)).getDrawable()).getBitmap();
			int[] pixels = new int[qr.getWidth() * qr.getHeight()];
			qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
			String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

			// the other pad scans it: the import screen shows the text and imports it into the project
			Activity front = Robolectric.buildActivity(Activity.class).setup().get();
			AppHelper.currentActivity = front;
			assertTrue(QrCodeHelper.getInstance().handleScanResult(scanned));
			Intent opened = shadowOf(front).getNextStartedActivity();
			assertEquals(ImportShareDataActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals(line, opened.getStringExtra("DataContent"));
			ImportShareDataActivity importer = Robolectric.buildActivity(ImportShareDataActivity.class, opened).setup().get();
			importer.findViewById(R.id.button_Import).performClick();
			assertTrue(importer.isFinishing());
			ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
			assertEquals(1, points.size());
			assertEquals("S9", points.get(0).name);
			assertEquals("WALL", points.get(0).code);
			assertEquals(1, points.get(0).extraType & 0x0f);
			assertEquals(3400020.5, points.get(0).getNehCoord().getNorth(), 1e-6);
			assertEquals(12.75, points.get(0).getNehCoord().getHeight(), 1e-6);
		} finally {
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
