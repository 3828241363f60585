/*
 * Keeps the in-memory list of CAD block symbols in a singleton created on first use. That first
 * use loads the library file from the project config directory, copying a bundled asset there if
 * the file is missing. The file is a 128-byte header followed by records, each a 4-byte length and
 * that many bytes of a serialized block. loadFromFile streams records in 4096-byte chunks and
 * appends them, while saveToFile rewrites the whole list through a temporary file. importText
 * appends hex lines and saves; addSymbol and removeSymbol change only memory.
 */
package com.melvilor.cad.symbol;

import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import app.cad.entity.CadBlockEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SymbolLibrary
{
	private static SymbolLibrary _instance = null;

	private List<CadBlockEntity> symbols = new ArrayList<CadBlockEntity>();
	
	public static SymbolLibrary getInstance()
	{
		if (null == _instance)
		{
			_instance = new SymbolLibrary();
			_instance.loadDefault();
		}
		return _instance;
	}
	
	public void addSymbol(final CadBlockEntity symbol)
	{
		symbols.add(symbol);
	}
	
	public CadBlockEntity getSymbol(int i)
	{
		if (i >= 0 && i < symbols.size())
		{
			return symbols.get(i);
		}
		
		return null;
	}
	
	/**
	 * Linear search that returns the first symbol whose name equals strSymbolName, so with
	 * duplicates the earliest wins; strSymbolName must not be null.
	 */
	public CadBlockEntity findSymbol(final String strSymbolName)
	{
		for (int i = 0; i < symbols.size(); ++i)
		{
			if (strSymbolName.equals(symbols.get(i).getName()))
			{
				return symbols.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Each non-empty CRLF-separated line is read as one hex-encoded block. The whole library,
	 * including these blocks, is then written out, and the method returns true.
	 */
	public boolean importText(final String gdata)
	{
		String[]	datas = gdata.split("\r\n");

		if (null != datas)
		{
			for (int i = 0; i < datas.length; ++i)
			{
				if (!datas[i].isEmpty())
				{
					CadBlockEntity symbol = new CadBlockEntity();
					symbol.loadFromHex(datas[i]);
					symbols.add(symbol);
				}
			}
		}

		saveToFile();
		return true;
	}
	
	public boolean loadDefault()
	{
		String strFilePath = ProjectManager.getInstance().getConfigPath() + "/ConfigCadSymbolLibrary.ini";
		
		//尝试复制默认库文件
		File  file = new File(strFilePath);
		if (!file.exists())
		{
			StorageUtils.copyAssets(AppHelper.currentActivity, "cad_symbol.cfg", strFilePath);
		}
		
		return loadFromFile(strFilePath);
	}

	/**
	 * Appends to the current list without clearing it. A missing or unopenable file counts as
	 * success with nothing loaded. A first chunk shorter than the 128-byte header plus one 4-byte
	 * length returns false.
	 */
	public boolean loadFromFile(final String strFilePath)
	{
		TextFileAccess  file = new TextFileAccess(strFilePath);
		
		if (!file.fileExists())
		{
			return true;
		}
		
		if (!file.openForRead())
		{
			return true;
		}
		
		byte[] buff = new byte[4096];
		ByteQueue	byteQueue = new ByteQueue();

		int	nLength = 0;
		
		nLength = file.readChunk(buff);
		if(nLength > 0)
		{
			byteQueue.append(buff, nLength);
		}
		
		if (byteQueue.size() < 4 + 128)
		{
			file.closeStreams();
			return false;
		}
		
		//头部
		byte[] szBuffer = new byte[128];
		byteQueue.read(szBuffer, 128);
		
		//符号数量
		ByteUtils.readInt(szBuffer, 64);

		while(byteQueue.size() >= 4)
		{
			byteQueue.read(szBuffer, 4);
			
			int		nLengthCadBlock = ByteUtils.readInt(szBuffer, 0);

			// Reads more chunks until the whole record is buffered. If the file ends first, the
			// result is true only when some symbols are already in the list.
			while(byteQueue.size() < nLengthCadBlock)
			{
				nLength = file.readChunk(buff);
				if (nLength <= 0)
				{
					file.closeStreams();
					if (getSize() > 0)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				
				byteQueue.append(buff, nLength);
			}
			
			byte[]	szBufferCadBlock = new byte[nLengthCadBlock];

			if (byteQueue.read(szBufferCadBlock, nLengthCadBlock) < nLengthCadBlock)
			{
				//数据不够
				file.closeStreams();
				return true;
			}
			
			CadBlockEntity entitySymbol = new CadBlockEntity();
			
			entitySymbol.loadFromBytes(szBufferCadBlock);
			
			addSymbol(entitySymbol);
			
			//缓存不足4096时读取更多数据
			if (byteQueue.size() < 4096)
			{
				// Topping up after each record keeps the next length prefix in the queue; the loop
				// ends once the file is exhausted and fewer than 4 bytes remain.
				nLength = file.readChunk(buff);
				if (nLength > 0)
				{
					byteQueue.append(buff, nLength);
				}
			}
		}
		file.closeStreams();
		
		return true;
	}
	
	public void removeSymbol(int i)
	{
		if (i >= 0 && i < symbols.size())
		{
			symbols.remove(i);
		}
	}
	
	public void saveToFile()
	{
		String strFilePath = ProjectManager.getInstance().getConfigPath() + "/ConfigCadSymbolLibrary.ini";

		TextFileAccess  file = new TextFileAccess(strFilePath + ".temp");
		
		// If the temporary file cannot be opened, the save is skipped without any signal.
		if (!file.openForWrite())
		{
			return;
		}

		//头部
		byte[] 		szBuffer = new byte[128];

		{
			// Header layout: the name text at offset 0, the digest text of the name at offset 16,
			// and an int at offset 64, written as 0.
			String strHead = "SymbolLibrary";
			byte[]	buff = strHead.getBytes();
			byte[]	md5 = TextUtil.md5Digest(strHead).getBytes();
			System.arraycopy(buff, 0, szBuffer, 0, buff.length);
			System.arraycopy(md5, 0, szBuffer, 16, md5.length);
		}
		
		ByteUtils.writeInt(0, szBuffer, 64);	//符号数量

		//保存
		file.writeBytes(szBuffer, 128);

		for (int i = 0; i < getSize(); ++i)
		{
			CadBlockEntity	entity = getSymbol(i);
			byte[]	bytes = entity.toBytes();

			// szBuffer is reused here, and its first 4 bytes now hold each record's length prefix.
			ByteUtils.writeInt(bytes.length, szBuffer, 0);	//单个符号数据长度
			file.writeBytes(szBuffer, 4);
			file.writeBytes(bytes, bytes.length);
		}
		
		//用临时文件替换正式文件
		file.moveTo(strFilePath);
	}
	
	public int getSize()
	{
		return symbols.size();
	}
}
