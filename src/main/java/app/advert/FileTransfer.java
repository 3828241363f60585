package app.advert;

import app.event.SimpleEventPoster;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileTransfer extends PacketClient 
{
	protected String localPath = "";
	private String fileName = "";
	private String saveDir = "";
	private String expectedMd5 = "";
	private static final Object fileLock = new Object();
	private static final Object digestLock = new Object();

	private TransferListener listener2 = null;
	private boolean hideFile = false;
	private long cachedSize = -1;

	@Override
	protected int getBufferSize() { return 4096; }

	protected StringSplitter parser = new StringSplitter();
	
	@Override
	protected boolean handleText(MessageCode code, String s) 
	{
		if (code == MessageCode.CODE_MESS_VERSION_GET_BACK
				|| code == MessageCode.CODE_MESS_VERSION_DOWNLOAD_BACK
				|| code == MessageCode.CODE_MESS_ADVERT_DOWNLOAD_BACK)
			return false;

		if (code == MessageCode.CODE_FILE_LIST_BACK) {
			SimpleEventPoster.postTitle(s);
			return true;
		}

		parser.split(s, "\\|");
		ResultCode status = ResultCode.fromCode(parser.getInt(0));
		if (status != ResultCode.SUCCESS)
			return true;

		switch (code) 
		{
			case CODE_FILE_DOWNLOAD_BACK: 
			{
				if (localPath.length() > 0)
					return true;

				if (listener2 != null)
					listener2.onProgress(fileName, 0);

				if (fileName.isEmpty())
					fileName = parser.getString(1);

				final String targetPath = String.format("%s/%s%s", saveDir, hideFile ? "." : "", fileName);
				if (!isInsideDir(saveDir, targetPath))
					return true;
				final String incomingMd5 = parser.getString(2);
				final File f = new File(targetPath);

				// An identical local copy already exists: report completion right away
				if (f.exists() && incomingMd5.equals(md5(targetPath))) {
					final byte[] loadedPkt = new byte[12];
					ByteUtils.writeInt(1, loadedPkt, 0);
					sendBytes(MessageCode.CODE_FILE_PACKAGE_BACK, loadedPkt);
					if (listener2 != null) {
						listener2.onProgress(fileName, 100);
						listener2.onSaved(targetPath, fileName);
					}
				} else {
					try { 
						f.delete(); 
					} catch (final Exception _e) {
						; 
					}
					localPath = targetPath;
					expectedMd5 = incomingMd5;
				}
				return true;
			}
			case CODE_FILE_LIST_BACK:
			case CODE_MESS_VERSION_UPLOAD:
			{
				return true;
			}
			case CODE_FILE_UPLOAD_BACK: 
			{
				if (listener2 != null)
					listener2.onProgress(fileName, 0);

				final long[] totalSize = new long[1];
				final byte[] chunk = readChunk(localPath, 16352, 0, totalSize);
				if (chunk == null)
					return true;
				
				sendBytes(MessageCode.CODE_FILE_PACKAGE, chunk);
				if (listener2 != null)
					listener2.onProgress(fileName, (int)((chunk.length - 16) * 100 / totalSize[0]));
				return true;
			}
			case CODE_DIR_CREATE_BACK:
				return true;
			default:
				break;
		}

		return false;
	}

	@Override
	protected boolean handleBinary(MessageCode code, byte[] data) 
	{
		switch (code) {
			case CODE_FILE_PACKAGE: 
			{
				if (localPath.length() <= 0)
					return true;

				// 16-byte header: total size, then offset of this chunk
				long expectedSize = ByteUtils.readLong(data, 0);
				long receivedOffset = ByteUtils.readLong(data, 8);
				int dataLen = data.length - 16;
				int statusCode = 0;
				synchronized (fileLock) {
					try {
						final File f = new File(localPath + ".temp");
						FileOutputStream op = null;
						try {
							op = new FileOutputStream(f, true);
						} catch (final FileNotFoundException e1) {
							e1.printStackTrace();
						}
						if (f.length() == receivedOffset) {
							receivedOffset += dataLen;
							op.write(data, 16, dataLen);
						} else {
							receivedOffset = f.length();
						}
						op.close();
					} catch (final Exception _e) {
						; 
					}
				}
				
				byte[] controlPkt = new byte[16];
				if (expectedSize == receivedOffset) {
					synchronized (fileLock) {
						try {
							File f = new File(localPath);
							if (f.exists()) f.delete();
							File fNew = new File(localPath + ".temp");
							fNew.renameTo(f);
						} catch (final Exception _e) {
							;
						}
						if (!md5(localPath).equals(expectedMd5)) {
							try {
								File f = new File(localPath);
								if (f.exists()) f.delete();
							} catch (final Exception _e) {
								;
							}
							receivedOffset = 0;
							statusCode = 2;
						} else {
							if (listener2 != null)
								listener2.onSaved(localPath, fileName);
							localPath = "";
							statusCode = 1;
						}
					}
				}
				if (listener2 != null)
					listener2.onProgress(fileName, (int) (receivedOffset * 100 / expectedSize));
					
				ByteUtils.writeInt(statusCode, controlPkt, 0);
				ByteUtils.writeInt(64, controlPkt, 4);
				ByteUtils.writeLong(receivedOffset, controlPkt, 8);
				sendBytes(MessageCode.CODE_FILE_PACKAGE_BACK, controlPkt);
				return true;
			}

			case CODE_FILE_PACKAGE_BACK: 
			{
				if (localPath.length() <= 0)
					return true;

				// 0: send next chunk, 1: done, 2: checksum failed, restart, 3: failed
				int responseStatus = ByteUtils.readInt(data, 0);
				switch (responseStatus) {
				case 0: 
				{
					final long[] totalSize = new long[1];
					final long offset = ByteUtils.readLong(data, 8);
					final byte[] chunk = readChunk(localPath, 16352, offset, totalSize);
					if (chunk == null)
						return true;
	
					sendBytes(MessageCode.CODE_FILE_PACKAGE, chunk);
					if (listener2 != null)
						listener2.onProgress(fileName, (int) ((offset + chunk.length) * 100 / totalSize[0]));
					break;
				}
				case 1:
					if (listener2 != null) {
						listener2.onProgress(fileName, 100);
						listener2.onSaved(localPath, fileName);
					}
					localPath = "";
					break;
				case 2: 
				{
					if (listener2 != null)
						listener2.onProgress(fileName, 0);
	
					final long[] totalSize = new long[1];
					final byte[] chunk = readChunk(localPath, 16352, 0, totalSize);
					if (chunk == null)
						return true;
	
					sendBytes(MessageCode.CODE_FILE_PACKAGE, chunk);
					break;
				}
				case 3:
					if (listener2 != null)
						listener2.onFail();
					localPath = "";
					break;
				}
				return true;
			}
		}
		
		return false;
	}

	protected static boolean isInsideDir(String dir, String path)
	{
		try {
			final String base = new File(dir.isEmpty() ? "/" : dir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (final IOException e) {
			return false;
		}
	}

	public void startDownload(String source, String targetDir, String targetName, boolean hidden) 
	{
		hideFile = hidden;
		saveDir = targetDir;
		fileName = targetName;
		sendMessage(MessageCode.CODE_FILE_DOWNLOAD, source);
	}

	public void requestFileList(int index, String filter)
	{
		final String content = TextUtil.format2("%d|%s|%s", index, filter, "");
		sendMessage(MessageCode.CODE_FILE_LIST, content);
	}

	protected byte[] readChunk(String path, int len, long start, long[] totalLen) 
	{
		totalLen[0] = 0;
		try {
			final File fin = new File(path);
			final FileInputStream in = new FileInputStream(fin);
			if (cachedSize > 0)
				totalLen[0] = cachedSize;
			else {
				totalLen[0] = fin.length();
				cachedSize = totalLen[0];
			}

			if (totalLen[0] > 0 && totalLen[0] <= start) {
				in.close();
				return null;
			}
			if (totalLen[0] - start < len)
				len = (int) (totalLen[0] - start);
			in.skip(start);
			final byte[] out = new byte[len + 16];
			if (len > 0)
				in.read(out, 16, len);
			ByteUtils.writeLong(totalLen[0], out, 0);
			ByteUtils.writeLong(start, out, 8);
			in.close();
			return out;
		} catch (final Exception _e) {
			return null;
		}
	}

	public String md5(String file) 
	{
		if (file == null || file.isEmpty())
			return "";

		synchronized (digestLock) {
			MessageDigest digest = null;
			final byte[] buf = new byte[1024];

			try {
				digest = MessageDigest.getInstance("MD5");
				final FileInputStream inStream = new FileInputStream(file);
				int nread = 0;
				while ((nread = inStream.read(buf, 0, buf.length)) != -1)
					digest.update(buf, 0, nread);

				inStream.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (digest != null) {
				String md5 = new BigInteger(1, digest.digest()).toString(16);
				while (md5.length() < 32)
					md5 = "0" + md5;
				return md5;
			}
		}
		return "";
	}

	public boolean isBusy() { return connected && localPath.length() > 0; }

	@Override
	public void cancel() 
	{
		localPath = "";
		if (isBusy() && listener2 != null)
			listener2.onAbort();
		super.cancel();
	}

	public void setListener(TransferListener callback) { listener2 = callback; }

	public TransferListener getListener() { return listener2; }

	public void startUpload(String filePath, String targetFileName, String args, boolean deferInstall) 
	{
		if (filePath.length() <= 0)
			return;
			
		localPath = filePath;
		if (targetFileName.isEmpty()) {
			fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
			targetFileName = fileName;
		} else
			fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
		
		final String task = TextUtil.format2("%s|%s|%s|%d", targetFileName, args, md5(filePath), deferInstall ? 1 : 0);
		sendMessage(MessageCode.CODE_FILE_UPLOAD, task);
	}
}
