/*
 * Groups static file and storage helpers: copying, moving, deleting, zipping and unzipping files
 * and folder trees, and copying bundled assets. It also finds the primary, SD card, USB and OTG
 * roots and maps absolute paths to and from display paths that begin with localized root labels.
 * Finally, it asks the media scanner to index a path. The root getters return an empty string when
 * a volume is absent, cannot be listed, or is the same as primary storage, and toDisplayPath skips
 * any root that comes back empty. The shared state is usbOtgPath and the scan listener that is
 * created on first use.
 */
package com.melvilor.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.alpha.surpro.R;

import app.event.SimpleEventPoster;

import com.melvilor.project.ProjectManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class StorageUtils
{
	/**
	 * Read on every getOtgRoot call, so a new value takes effect at once.
	 */
	public static String usbOtgPath = "/storage/usbotg";
	
	/**
	 * Created by the first scanMediaFile call and reused after that; see there for the context it
	 * keeps.
	 */
	private static MediaScannerConnection.OnScanCompletedListener scanListener = null;

	public static boolean isWritableDir(String st, boolean bTestWritable)
	{
		if (null == st || st.length() <= 0)
		{
			return false;
		}

		File testPath = new File(st);
		// listFiles() returns null when the path is missing or is not a listable directory, and
		// that is what rejects it here.
		File[] folders = testPath.listFiles();

		if (null == folders)
		{
			return false;
		}

		if (bTestWritable)
		{
			// A probe folder is created and removed again to test writing; if a folder with that
			// name already exists, no write is tried and true is returned.
			File testWritePath = new File(testPath, "com_testDir");
			if (!testWritePath.exists())
			{
				if (!testWritePath.mkdir())
				{
					return false;
				}
				else
				{
					testWritePath.delete();
				}
			}
		}

		return true;
	}

	/**
	 * Determine if the storage media file or folder according to the Media DB
	 * to determine its file or folder
	 * 
	 * @param context
	 * @param pathName
	 *            file Entry
	 * @return true for folder, false for File
	 */
	private static boolean isFolderMediaEntry(Context context, String pathName)
	{
		if (null == context)
		{
			return false;
		}

		Uri uri = MediaStore.Files.getContentUri("external");
		// The whole external files table is read with no selection and scanned row by row for a
		// _data equal to pathName, so the cost grows with the size of the media database.
		Cursor resultCursor = context.getContentResolver().query(uri, null, null, null, null);
		int formatColIndex = Integer.MIN_VALUE;
		int dataColIndex = Integer.MIN_VALUE;
		String[] colNames = resultCursor.getColumnNames();
		for (int i = 0; i < colNames.length; i++)
		{
			if (colNames[i].equals("format"))
			{
				formatColIndex = i;
			}
			if (colNames[i].equals("_data"))
			{
				dataColIndex = i;
			}
		}
		// If either column is absent the entry counts as a folder, which keeps scanMediaFile's
		// listener from rewriting it.
		if (formatColIndex < 0 || formatColIndex >= colNames.length || dataColIndex < 0
				|| dataColIndex >= colNames.length)
		{
			resultCursor.close();
			return true;
		}
		String str_data = null;
		String str_format = null;
		while (resultCursor.moveToNext())
		{
			str_data = resultCursor.getString(dataColIndex);
			str_format = resultCursor.getString(formatColIndex);
			if (str_data.equals(pathName))
			{
				// FORMAT_ASSOCIATION is the MTP format code used for folders; getString returns
				// the column as text, so it is compared as a decimal string.
				boolean isFolder = str_format.equals("" + MtpConstants.FORMAT_ASSOCIATION);
				resultCursor.close();
				return isFolder;
			}
		}
		resultCursor.close();
		// A path with no row in the table also counts as a folder, so the listener only marks rows
		// that exist with another format.
		return true;
	}

	/**
	 * Copies in 1 KB chunks and never overwrites: an existing dstFile, or a source that is not a
	 * regular file, returns false before anything is opened. On an I/O error both streams are
	 * closed and false is returned.
	 */
	public static boolean copyFile(File srcFile, File dstFile)
	{
		if (!srcFile.exists() || !srcFile.isFile())
		{
			return false;
		}

		if (dstFile.exists())
		{
			return false;
		}

		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			inputStream = new FileInputStream(srcFile);
			fileOutputStream = new FileOutputStream(dstFile);
			byte[] buffer = new byte[1024];
			int nCount = 0;
			while ((nCount = inputStream.read(buffer)) != -1)
			{
				fileOutputStream.write(buffer, 0, nCount);
			}
			inputStream.close();
			fileOutputStream.close();
		}
		catch (Exception e)
		{
			closeQuietly(inputStream);
			closeQuietly(fileOutputStream);
			return false;
		}

		AppHelper.logDebug(dstFile.getPath());

		return true;
	}

	public static boolean copyFilePath(String strSrcFile, String strDstFile)
	{
		return copyFile(new File(strSrcFile), new File(strDstFile));
	}

	/**
	 * Swallows IOException so cleanup inside catch blocks cannot throw; a null argument is
	 * ignored.
	 */
	public static void closeQuietly(Closeable c)
	{
		if (null == c)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}

	// 复制文件：Assets 目录下的文件
	public static boolean copyAssets(Context context, String assetPath, String desPath)
	{
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			// AssetManager.list returns the children of a directory and an empty array for a file,
			// and that is how the two branches are told apart.
			String fileNames[] = context.getAssets().list(assetPath);// 获取assets目录下的所有文件及目录名

			if (fileNames.length > 0)
			{// 如果是目录
				ensureDir(desPath);

				for (String fileName : fileNames)
				{
					copyAssets(context, assetPath + "/" + fileName, desPath + "/" + fileName);
				}
				return true;
			}
			else
			{// 如果是文件
				// An existing destination is deleted and recreated, so asset copies overwrite,
				// unlike copyFile.
				File file = new File(desPath);
				if (file.exists())
				{
					file.delete();
				}

				file.createNewFile();

				is = context.getAssets().open(assetPath);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1)
				{// 循环从输入流读取 buffer字节
					fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				fos.flush();// 刷新缓冲区
				is.close();
				fos.close();
				return true;
			}
		}
		catch (Exception e)
		{
			closeQuietly(is);
			closeQuietly(fos);
			e.printStackTrace();
		}

		return false;
	}

	public static void ensureDir(String strDir)
	{
		File file = new File(strDir);
		if (!file.exists())
		{
			file.mkdirs();

			// The event is posted, with the absolute path, only when the directory was missing
			// beforehand; mkdirs also creates any missing parents.
			SimpleEventPoster.postName(file.getAbsolutePath());
		}
	}

	/**
	 * Deletes depth-first; a path that is neither a file nor a directory, such as a missing one,
	 * is left alone.
	 */
	public static void deleteRecursive(File file)
	{
		if (file.isFile())
		{
			file.delete();
		}
		else if (file.isDirectory())
		{
			File[] childrenFiles = file.listFiles();

			if (null == childrenFiles || childrenFiles.length <= 0)
			{
				file.delete();
				return;
			}

			// Children go first because File.delete cannot remove a directory that still has
			// entries.
			for (int i = 0; i < childrenFiles.length; ++i)
			{
				deleteRecursive(childrenFiles[i]);
			}

			file.delete();
		}
	}

	/**
	 * Extracts without creating .nomedia files.
	 */
	public static boolean unzip(String zipFile, String strDestPath)
	{
		return unzipWithNoMedia(zipFile, strDestPath, false);
	}

	/**
	 * Returns false if the archive is missing or on the first exception; entries already written
	 * stay on disk. Entries whose names would resolve outside strDestPath are skipped without
	 * notice.
	 */
	public static boolean unzipWithNoMedia(String zipFile, String strDestPath, boolean bCreateNoMediaFile)
	{
		if (!(new File(zipFile)).exists())
		{
			return false;
		}

		ZipFile zipFilehandle = null;
		try
		{
			// 先指定压缩档的位置和档名，建立ZipFile对象
			zipFilehandle = new ZipFile(zipFile);
			File destDir = new File(strDestPath + File.separator);
			// 读取压缩档里全部的档名，由枚举类别elements枚举
			Enumeration<? extends ZipEntry> allEntries;

			allEntries = zipFilehandle.entries();
			while (allEntries.hasMoreElements())
			{
				ZipEntry extractName = allEntries.nextElement();

				if (extractName.isDirectory())
				{// 如果是目录
					String strDir = strDestPath + File.separator + extractName.getName();
					if (!isInsideDir(destDir, new File(strDir)))
					{
						continue;
					}
					ensureDir(strDir);

					if (bCreateNoMediaFile)
					{
						// A .nomedia file in each directory entry tells the Android media scanner
						// not to index its contents; directories created only as parents of file
						// entries get none.
						File fileNoMedia = new File(strDir + "/" + ".nomedia");
						if (!fileNoMedia.exists())
						{
							fileNoMedia.createNewFile();
						}
					}
				}
				else
				{
					String strFile = strDestPath + File.separator + extractName.getName();
					File file = new File(strFile);
					if (!isInsideDir(destDir, file))
					{
						continue;
					}
					// Parent folders are created only when the target file is new; an existing
					// file is overwritten by the stream below.
					if (!file.exists())
					{
						ensureDir(file.getParentFile().getAbsolutePath());
					}

					file.createNewFile();

					InputStream is = zipFilehandle.getInputStream(extractName);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024 * 8];
					int byteCount = 0;
					while ((byteCount = is.read(buffer)) != -1)
					{// 循环从输入流读取 buffer字节
						fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
					}

					is.close();
					fos.close();

					AppHelper.logDebug(strFile);
				}
			}

			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
		finally
		{
			closeQuietly(zipFilehandle);
		}
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first. A
	 * separator is appended to the base so that /sdcard/out2 does not pass as inside /sdcard/out,
	 * and the second test admits the base directory itself. Example: base /sdcard/out with entry
	 * ../x gives /sdcard/x, which fails and is skipped.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException
	{
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		String path = target.getCanonicalPath();
		return path.startsWith(base) || (path + File.separator).equals(base);
	}

	/**
	 * Replaces the first matching root prefix with a localized label; null or empty input yields
	 * the 'none' label. The current project path is tried first and the path is shown relative to
	 * it, then USB, SD card, OTG and finally primary storage are tried, and the first prefix match
	 * wins. Example: with primary root /storage/emulated/0 and no other match,
	 * /storage/emulated/0/a/b.txt becomes the root-file label followed by /a/b.txt.
	 */
	public static String toDisplayPath(String oldPath)
	{
		if (oldPath == null || oldPath.isEmpty())
		{
			return AppHelper.getStringById(R.string.string_none);
		}

		String path = oldPath;

		String current = ProjectManager.getInstance().getProjectPath();

		if (path.indexOf(current) == 0)
		{
			return AppHelper.getStringById(R.string.string_cur_project_info) + path.substring(current.length());
		}

		String sdCardRoot = getSdCardRoot();
		String usbRoot = getUsbRoot();

		// Empty roots are skipped because indexOf("") is 0, which would match any path.
		if (!usbRoot.contentEquals("") && path.indexOf(usbRoot) == 0)
		{
			return path.replaceFirst(usbRoot, AppHelper.getStringById(R.string.string_root_usb_file));
		}

		if (!sdCardRoot.contentEquals("") && path.indexOf(sdCardRoot) == 0)
		{
			return path.replaceFirst(sdCardRoot, AppHelper.getStringById(R.string.string_root_sd_file));
		}

		String otgRoot = getOtgRoot();
		if (!otgRoot.contentEquals("") && path.indexOf(otgRoot) == 0)
		{
			// OTG paths get the same label as USB, so fromDisplayPath maps that label back to the
			// USB root, or to the OTG root when no USB volume is found.
			return path.replaceFirst(otgRoot, AppHelper.getStringById(R.string.string_root_usb_file));
		}

		String externalStorageRoot = getPrimaryStorageRoot();

		if (path.indexOf(externalStorageRoot) == 0)
		{
			return path.replaceFirst(externalStorageRoot, AppHelper.getStringById(R.string.string_root_file));
		}

		return path;
	}

	/**
	 * Reverses toDisplayPath by swapping a leading label for the root it stands for; the 'none'
	 * label, compared ignoring case, gives an empty string. The labels are tried in a fixed order,
	 * and a project-label match returns at once. Text that matches no label is returned unchanged.
	 */
	public static String fromDisplayPath(String path)
	{
		String sCorrectPath = path;

		if (path.equalsIgnoreCase(AppHelper.getStringById(R.string.string_none)))
		{ // none
			return "";
		}

		if (path.indexOf(AppHelper.getStringById(R.string.string_root_file)) == 0)
		{
			String rootPath = getPrimaryStorageRoot();
			sCorrectPath = path.replaceFirst(AppHelper.getStringById(R.string.string_root_file), rootPath);
		}

		if (path.indexOf(AppHelper.getStringById(R.string.string_root_sd_file)) == 0)
		{
			String rootPath = getSdCardRoot();
			sCorrectPath = sCorrectPath.replaceFirst(AppHelper.getStringById(R.string.string_root_sd_file), rootPath);
		}

		if (sCorrectPath.indexOf(AppHelper.getStringById(R.string.string_root_otg_file)) == 0)
		{
			String rootPath = getOtgRoot();
			sCorrectPath = sCorrectPath.replaceFirst(AppHelper.getStringById(R.string.string_root_otg_file), rootPath);
		}

		if (sCorrectPath.indexOf(AppHelper.getStringById(R.string.string_root_usb_file)) == 0)
		{
			String rootPath = getUsbRoot();
			if (rootPath.isEmpty())
			{
				rootPath = getOtgRoot();
			}
			sCorrectPath = sCorrectPath.replaceFirst(AppHelper.getStringById(R.string.string_root_usb_file), rootPath);
		}

		if (sCorrectPath.indexOf(AppHelper.getStringById(R.string.string_cur_project_info)) == 0)
		{ // current project path
			String rootPath = ProjectManager.getInstance().getProjectPath();
			return sCorrectPath.replaceFirst(AppHelper.getStringById(R.string.string_cur_project_info), rootPath);
		}

		return sCorrectPath;
	}

	public static String getOtgRoot()
	{
		// Uses the fixed usbOtgPath and returns empty when that path cannot be listed or equals
		// the primary root.
		String strSDCardPath = usbOtgPath;

		if (!isWritableDir(strSDCardPath, false) || strSDCardPath.contentEquals(getPrimaryStorageRoot()))
		{
			strSDCardPath = "";
		}

		return strSDCardPath;
	}
	
	public static String getSdCardRoot()
	{
		String strSDCardPath = "";
		// From Android M the path comes from a reflective volume lookup; earlier versions read the
		// SECONDARY_STORAGE environment variable, which may be null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			strSDCardPath = findSecondaryVolumePath(AppHelper.currentActivity);
		}
		else
		{
			strSDCardPath = System.getenv().get("SECONDARY_STORAGE");
		}

		// A null or empty path fails isWritableDir first, so contentEquals is never reached with
		// null.
		if (!isWritableDir(strSDCardPath, false) || strSDCardPath.contentEquals(getPrimaryStorageRoot()))
		{
			strSDCardPath = "";
		}
		return strSDCardPath;
	}

	public static String getPrimaryStorageRoot()
	{
		// For the APP_ID_LOCATION_SERVER configuration, the current activity's app-specific
		// external files directory is used instead of the shared storage root.
		if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER)
		{
			File dir = AppHelper.currentActivity.getExternalFilesDir(null);
			return dir.getAbsolutePath();
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getUsbRoot()
	{
		String strSDCardPath = findUsbVolumePath(AppHelper.currentActivity);
		
		if (!isWritableDir(strSDCardPath, false) || strSDCardPath.contentEquals(getPrimaryStorageRoot()))
		{
			strSDCardPath = "";
		}
		return strSDCardPath;
	}

	public static String getExternalStorageRoot()
	{
		// Same branches and result as getPrimaryStorageRoot.
		if (AppHelper.getConfig() == AppId.APP_ID_LOCATION_SERVER)
		{
			File dir = AppHelper.currentActivity.getExternalFilesDir(null);
			return dir.getAbsolutePath();
		}

		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Looks up StorageManager.getVolumes and the VolumeInfo accessors by reflection and returns
	 * the path of the first volume whose getType() is 0 and which is mounted readable. Any
	 * reflection or invocation failure is printed and gives an empty string, the same as finding
	 * no volume.
	 */
	private static String findSecondaryVolumePath(Context context)
	{
		StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		try
		{
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.VolumeInfo");

			Method getVolumes = mStorageManager.getClass().getMethod("getVolumes");
			Method getType = storageVolumeClazz.getMethod("getType");
			Method isMountedReadable = storageVolumeClazz.getMethod("isMountedReadable");
			Method getPath = storageVolumeClazz.getMethod("getPath");

			List<?> result = (List<?>) getVolumes.invoke(mStorageManager);
			for (int i = 0; i < result.size(); i++)
			{
				int type = (int) getType.invoke(result.get(i));
				if (type == 0 && (boolean) isMountedReadable.invoke(result.get(i)))
				{
					File path = (File) getPath.invoke(result.get(i));
					if (null != path)
					{
						return path.getAbsolutePath();
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Uses the same reflective lookup and the same type test as findSecondaryVolumePath, plus a
	 * null-context guard; a matching volume with a null path throws inside the try and so also
	 * yields an empty string.
	 */
	private static String findUsbVolumePath(Context context)
	{
		if (context == null)
		{
			return "";
		}
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

		try
		{
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.VolumeInfo");

			Method getVolumes = StorageManager.class.getMethod("getVolumes");
			Method isMountedReadable = storageVolumeClazz.getMethod("isMountedReadable");

			Method type = storageVolumeClazz.getMethod("getType");
			Method getPath = storageVolumeClazz.getMethod("getPath");

			List<?> volumes = (List<?>) getVolumes.invoke(storageManager);
			if (volumes.size() == 0)
			{
				return "";
			}

			for (Object volume : volumes)
			{
				if (volume == null)
				{
					continue;
				}
				if ((boolean) isMountedReadable.invoke(volume))
				{
					if (((int) type.invoke(volume)) == 0)
					{
						return ((File) getPath.invoke(volume)).getPath();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Moves by copy-then-delete. For a directory, the destination is created, each child is moved
	 * under the same name, and the source directory is deleted last, which only succeeds once it
	 * is empty. A file whose copy fails, for example because the destination exists, is kept and
	 * false is returned for it.
	 */
	public static boolean moveRecursive(String strSrcPath, String strDstPath)
	{
		final File srcFile = new File(strSrcPath);

		if (!srcFile.exists())
		{
			return false;
		}

		if (srcFile.isDirectory())
		{
			ensureDir(strDstPath);
			File[] childrenFiles = srcFile.listFiles();
			if (childrenFiles != null)
			{
				for (int i = 0; i < childrenFiles.length; ++i)
				{
					moveRecursive(strSrcPath + "/" + childrenFiles[i].getName(),
							strDstPath + "/" + childrenFiles[i].getName());
				}
			}
		}
		else
		{
			if (!copyFilePath(strSrcPath, strDstPath))
			{
				return false;
			}
		}

		srcFile.delete();

		return true;
	}

	/**
	 * Copies and then deletes; if the copy fails, for instance because strDstFile exists, nothing
	 * is deleted and false is returned.
	 */
	public static boolean moveFile(String strSrcFile, String strDstFile)
	{
		File file = new File(strSrcFile);

		if (!file.exists())
		{
			return false;
		}

		if (!copyFilePath(strSrcFile, strDstFile))
		{
			return false;
		}

		file.delete();

		return true;
	}

	/**
	 * Any existing output file is removed first. For a directory, its children are added at the
	 * archive root, so the folder's own name is not part of the entry names: zipping /a/proj that
	 * holds d/f.txt gives the entry d/f.txt. On failure the partial archive is deleted and false
	 * is returned.
	 */
	public static boolean zipFolder(String srcFileString, String outZipFileString)
	{
		// 创建Zip包
		File outZipFile = new File(outZipFileString);

		if (outZipFile.isFile())
		{
			outZipFile.delete();
		}
		// 创建文件输出流对象
		FileOutputStream outZipStream = null;
		ZipOutputStream zipStream = null;
		try
		{
			outZipStream = new FileOutputStream(outZipFileString);
			zipStream = new ZipOutputStream(outZipStream);

			File file = new File(srcFileString);

			if (file.isDirectory())
			{
				File[] childrenFiles = file.listFiles();

				if (childrenFiles != null)
				{
					for (int i = 0; i < childrenFiles.length; ++i)
					{
						addToZip(zipStream, "", childrenFiles[i]);
					}
				}
			}
			else if (file.isFile())
			{
				addToZip(zipStream, "", file);
			}

			zipStream.finish();
			zipStream.close();
		}
		catch (Exception ex)
		{
			closeQuietly(zipStream);
			closeQuietly(outZipStream);
			File exportFile = new File(outZipFileString);
			if (exportFile.exists())
			{
				exportFile.delete();
			}

			ex.printStackTrace();
			return false;
		}

		AppHelper.logDebug(outZipFileString);

		return true;
	}

	/**
	 * Each entry name is fileRoot plus the file name, and fileRoot grows by the folder name and
	 * '/' at each level. Exceptions for a single file are swallowed and the walk continues; empty
	 * directories add no entry.
	 */
	private static void addToZip(ZipOutputStream zipStream, String fileRoot /* 相对根目录的目录 */, File file)
	{
		if (file.isFile())
		{

			FileInputStream fileInputStream = null;
			try
			{
				zipStream.putNextEntry(new ZipEntry(fileRoot + file.getName()));

				fileInputStream = new FileInputStream(file);
				int count = 0;
				byte buffer[] = new byte[4096];
				while ((count = fileInputStream.read(buffer)) != -1)
				{
					zipStream.write(buffer, 0, count);
				}

				zipStream.closeEntry();
			}
			catch (Exception e)
			{
			}
			finally
			{
				closeQuietly(fileInputStream);
			}

		}
		else if (file.isDirectory())
		{
			File[] childrenFiles = file.listFiles();

			if (childrenFiles == null || childrenFiles.length == 0)
			{
				return;
			}

			for (int i = 0; i < childrenFiles.length; ++i)
			{
				addToZip(zipStream, fileRoot + file.getName() + "/", childrenFiles[i]);
			}
		}
	}

	/**
	 * Asks the media scanner to index path. When the scan completes, the path is marked as a
	 * folder in the media database if it is an existing directory that is not already stored as
	 * one.
	 */
	public static void scanMediaFile(Context context, String path)
	{
		if (null == context)
		{
			return;
		}

		// The listener is built once and captures the context of the first call; later calls reuse
		// it with that context.
		if (null == scanListener)
		{
			scanListener = new MediaScannerConnection.OnScanCompletedListener()
			{
				@Override
				public void onScanCompleted(String path, Uri uri)
				{
					if (null == path || path.isEmpty())
					{
						return;
					}
					// 判断Media数据库Storage 的path 是否是文件目录

					File file = new File(path);
					if (file.exists() && file.isDirectory() && !StorageUtils.isFolderMediaEntry(context, path))
					{
						StorageUtils.markAsFolder(context, path);
					}
				}
			};
		}
		try
		{
			MediaScannerConnection.scanFile(context, new String[]

			{ path }, null, scanListener);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Updates every media row whose _data equals path: it sets the MTP folder format and
	 * media_type "0" and blanks the size, title, bucket and DRM columns. Returns the number of
	 * rows changed, or -1 for a null context.
	 */
	private static int markAsFolder(Context context, String path)
	{
		if (null == context)
		{
			return -1;
		}		
		
		ContentValues contentValue = new ContentValues();
		contentValue.put("_size", "");
		contentValue.put("title", "");
		contentValue.put("bucket_id", "");
		contentValue.put("bucket_display_name", "");
		contentValue.put("media_type", "0");
		contentValue.put("format", "" + MtpConstants.FORMAT_ASSOCIATION);
		contentValue.put("is_drm", "");
		Uri uri = MediaStore.Files.getContentUri("external");

		return context.getContentResolver().update(uri, contentValue, "_data = ?",
				new String[] { path });
	}
}
