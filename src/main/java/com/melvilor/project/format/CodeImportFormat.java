/*
 * Loads and saves a code library, a list of named codes held as StyledFeature records, in one of
 * three forms: the library's own file through CodeLibrary, delimited text, or a spreadsheet. One
 * shared instance holds the records list. load replaces its content from a file, getRecords and
 * setRecords let callers read or swap it, and checkValue writes it back out. For text and
 * spreadsheet formats, the field order of the chosen FormatConfig decides which column holds the
 * name and which holds the code.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CodeImportFormat extends DataFormatManager
{
    protected static CodeImportFormat    instance = null;     ///< 数据格式化对象
	
	/**
	 * Creates the shared instance on first use and loads its format definitions right after
	 * construction, so every later caller gets the same object and the same records list.
	 */
	public static CodeImportFormat getInstance()
	{
        if (null == instance)
        {
            instance = new CodeImportFormat();
            instance.loadDefinitions();
        }
        return instance;
	}
	
	
	/**
	 * Shared by load, getRecords, setRecords and checkValue; every load path clears it first, so a
	 * load replaces the list rather than appending to it.
	 */
	private ArrayList<StyledFeature> records = new ArrayList<StyledFeature>();

	/**
	 * @return the code library folder; "@" in a code library's path stands for it
	 */
	@Override
	public String getTempDir()
	{
		return ProjectManager.getInstance().getBasePath() + "/Code";
	}

    /**
     * Writes each record as one line in which every configured field is followed by the separator,
     * the last one included, and the line ends in CRLF. For fields name,code, a separator whose
     * symbol is ',' and a record named Tree with code T01, the line is 'Tree,T01,' plus CRLF; a
     * NULL field adds only a separator. Returns false without writing when the file already
     * exists, when there are no records, or when the file cannot be opened.
     */
    private boolean writeRecords(String fileName, FormatConfig formatConfig)
    {
        TextFileAccess textFile = new TextFileAccess(fileName);
        if (!textFile.fileExists() && records.size() > 0) {
            // The encoding comes from system settings, and no byte-order mark is written.
            String sEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

            if (!textFile.openForWrite()) {
                return false;
            }

            // 字段分隔符
            String sSeparator = formatConfig.separator.getSymbol();

            ArrayList<FormatField> listField = formatConfig.parseFields();

            for (int i = 0; i < records.size(); ++i) {
                StyledFeature item = records.get(i);

                String sRecord = "";
                for (int j = 0; j < listField.size(); ++j) {
                    switch (listField.get(j)) {
                        case FORMAT_FIELD_TITLE_NAME:
                            sRecord += item.name;
                            break;
                        case FORMAT_FIELD_CODE:
                            sRecord += item.code;
                            break;
                        default:
                            break;
                    }
                    sRecord += sSeparator;
                }
                sRecord += "\r\n";
                // 写入数据
                textFile.writeStringWithCharset(sRecord, sEncoding);
            }

            textFile.closeStreams();
            return true;
        }

        return false;
    }
    
	// 文本格式
	private boolean readTextRecords(String fileName, FormatConfig formatConfig)
	{
		// Cleared first so that a failed read leaves the list empty instead of holding an earlier
		// load.
		records.clear();
		ArrayList<FormatField>  listField = formatConfig.parseFields();
		// A format that maps neither a name column nor a code column is refused.
		if (!listField.contains(FormatField.FORMAT_FIELD_TITLE_NAME) && !listField.contains(FormatField.FORMAT_FIELD_CODE))
		{
			return false;
		}
		
		TextFileAccess textFile = new TextFileAccess(fileName);		
		if(!textFile.fileExists() || !textFile.openForRead())
		{
			return false;
		}

		byte[] tempData = new byte[4096];
		ByteQueue byteQueue = new ByteQueue();
		
		// Only the first chunk, up to 4096 bytes, is read here; the loop below tops the queue up
		// later.
		int size = textFile.readChunk(tempData);
		if(size > 0)
		{
			// 把文件数据写入数据队列
			byteQueue.append(tempData, size);
		}

		// Files shorter than 10 bytes are rejected, which also guarantees at least two bytes for
		// the peeks below.
		if(size < 10)
		{
			textFile.closeStreams();
			return false;
		}
        
        String sEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		// A leading FF FE or FE FF byte-order mark selects the 'UNICODE' charset and EF BB selects
		// UTF-8; otherwise the configured encoding is kept.
		if (((0xFF & byteQueue.peek(0)) == 0xFF && (0xFF & byteQueue.peek(1)) == 0xFE) ||
				((0xFF & byteQueue.peek(0)) == 0xFE && (0xFF & byteQueue.peek(1)) == 0xFF))
		{
			sEncoding = "UNICODE";
		}
		else if ((0xFF & byteQueue.peek(0)) == 0xEF && (0xFF & byteQueue.peek(1)) == 0xBB)
		{
			sEncoding = "UTF-8";
		}
        
        StringSplitter stringSpliter = new StringSplitter();
        while (true) {
            // readLine copies the next line into tempData and returns its length: a negative value
            // ends the loop, and zero means an empty line, which adds no record.
            int nCount = byteQueue.readLine(tempData);
            if (nCount < 0) {
                break;
            }
            
            if (nCount > 0) {
                String sBlock = "";
                try {
                    // A line whose charset is not supported is skipped, but the rest of the file
                    // is still read.
                    sBlock = decodeLine(tempData, nCount, sEncoding);
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    continue;
                }
                
                // 字段分隔符
                String sSeparator = formatConfig.separator.getSymbol();
                // The pipe reaches the splitter in escaped form.
                if (sSeparator.equals("|")) {
                    sSeparator = "\\|";
                }

                // With a comma separator, full-width commas count as commas, so 'Tree，T01' splits
                // into name 'Tree' and code 'T01' for fields name,code.
                if (sSeparator.equals(",")) {
                    if (sBlock.contains("，")) {
                        sBlock = sBlock.replace("，", ",");
                    }
                }
                
                // 分折字符串
                int nNum = stringSpliter.split(sBlock, sSeparator);
                
                StyledFeature styledFeature = new StyledFeature();

                // Column i fills the field at position i. Extra columns are ignored, and missing
                // ones leave that field as the new StyledFeature has it.
                for (int i = 0; i < nNum && i < listField.size(); ++i) {
                    switch (listField.get(i)) {
                        case FORMAT_FIELD_TITLE_NAME:
                            styledFeature.name = stringSpliter.getString(i);
                            break;
                        case FORMAT_FIELD_CODE:
                            styledFeature.code = stringSpliter.getString(i);
                            break;
                        default:
                            break;
                    }
                }

                records.add(styledFeature);
            }

            // 检测数据队列长度是否太短
            if (byteQueue.size() < 1024) {
                size = textFile.readChunk(tempData);
                if (size > 0) {
                    // 把文件数据写入数据队列
                    byteQueue.append(tempData, size);
                }
            }
        }

        textFile.closeStreams();

        // True only when at least one line produced a record.
        return records.size() > 0 ? true : false;
	}

    // EXCEL表格格式
	private boolean readSpreadsheetRecords(String fileName, FormatConfig formatConfig)
	{
		// Every row of every sheet, from row 0 with no header skipped, becomes one record, and
		// column j feeds the field at position j.
		records.clear();
		ArrayList<FormatField>  listField = formatConfig.parseFields();
		if (!listField.contains(FormatField.FORMAT_FIELD_TITLE_NAME) && !listField.contains(FormatField.FORMAT_FIELD_CODE))
		{
			return false;
		}
		
        // The POI reader is tried first. If it cannot open the file, it is closed and the JXL
        // reader is tried, and if both fail the method returns false.
        SheetReader sheetExcel = new PoiSheetReader();
        if (!sheetExcel.open(fileName)) {
            sheetExcel.close();

            sheetExcel = new JxlSheetReader();
            if (!sheetExcel.open(fileName)) {
                sheetExcel.close();
                return false;
            }
        }

        int nSheetNum = sheetExcel.getSheetCount();
        
        for (int sheet_counter = 0; sheet_counter < nSheetNum; ++sheet_counter) {
            sheetExcel.selectSheet(sheet_counter);
            
            int nRow = sheetExcel.getRowCount();
            
            for (int i = 0; i < nRow; ++i) {
                StyledFeature styledFeature = new StyledFeature();
                for (int j = 0; j < listField.size(); ++j) {
                    switch (listField.get(j)) {
                        case FORMAT_FIELD_TITLE_NAME:
                            styledFeature.name = sheetExcel.getCellText(i, j);
                            break;
                        case FORMAT_FIELD_CODE:
                            styledFeature.code = sheetExcel.getCellText(i, j);
                            break;
                        default:
                            break;
                    }
                }

                records.add(styledFeature);
            }
        }
        
        sheetExcel.close();

        return records.size() > 0 ? true : false;
	}
	
	/// 返回内存中的记录列表
	public ArrayList<StyledFeature> getRecords()
	{
        // Returns the live list, not a copy, so changes made by the caller show up in later saves.
        return records;
	}

	/// 加载文件数据
	public boolean load(int nTypeCode, String fileName)
	{
		// The code-library type is read by CodeLibrary. Other types are read as a spreadsheet when
		// their FormatConfig's file type is XLS, and as delimited text otherwise. The result is
		// true only when at least one record was loaded.
		FormatType formatType = FormatType.fromCode(nTypeCode);
		
		boolean bLoadResult = false;
		
		switch(formatType)
		{
            case FormatType_CODE_CDB:
                    records.clear();
                
                    CodeLibrary codeLibrary = new CodeLibrary();
                    codeLibrary.load(fileName);
                    records.addAll(codeLibrary.getItems());
				
                    bLoadResult = records.size() > 0 ? true : false;
                break;
            default:
                    if (findItem(nTypeCode).fileType == FileType.TYPE_XLS)
                    {
                        bLoadResult = readSpreadsheetRecords(fileName, findItem(nTypeCode));
                    }
                    else
                    {
                        bLoadResult = readTextRecords(fileName, findItem(nTypeCode));
                    }
                break;
		}
		
		return bLoadResult;
	}
	
	/// 保存文件数据
	@Override
	public boolean checkValue(int nTypeCode, String fileName)
	{
		// Saves the current records to fileName: the code-library type goes through CodeLibrary,
		// and any other type goes through writeRecords with that type's FormatConfig.
		FormatType formatType = FormatType.fromCode(nTypeCode);
		
		boolean bLoadResult = false;
		
		switch(formatType)
		{
            case FormatType_CODE_CDB:
                CodeLibrary codeLibrary = new CodeLibrary();
                codeLibrary.setItems(records);
                bLoadResult = codeLibrary.save(fileName);
                break;
            default:
                bLoadResult = writeRecords(fileName, findItem(nTypeCode));
                break;
        }
        
        return bLoadResult;
	}

    /// 重新设置编码库
    public void setRecords(ArrayList<StyledFeature> list) {
        // Copies the entries into the held list, so later changes to the argument list itself do
        // not affect it.
        records.clear();
        records.addAll(list);
    }

	@Override
	public boolean isFileBased() {
		return false;
	}
	
	
    @Override
    public ArrayList<FormatField> getFields()
    {       
        // Fields a user can assign to a column: NULL, which reading ignores and writing leaves
        // empty, then name and code.
        ArrayList<FormatField> listItem = new ArrayList<FormatField>();
        listItem.add(FormatField.FORMAT_FIELD_NULL);
        listItem.add(FormatField.FORMAT_FIELD_TITLE_NAME);
        listItem.add(FormatField.FORMAT_FIELD_CODE);
        return listItem;
    }

    @Override
    public FormatCategory getFormatType() {
        return FormatCategory.FORMAT_TYPE_CODE_IMPORT;
    }

    @Override
    public void initItems()
    {
        // Rebuilds the two fixed formats: the code-library file with no fields and no separator,
        // and a delimited text file with the columns name then code, separated by TYPE_0.
        fixedItems.clear();

        {// 编码库文件格式
            FormatConfig config = new FormatConfig();
            config.hasHeader = true;

            config.formatId =FormatType.FormatType_CODE_CDB.getCode();
            config.title = AppHelper.getStringById(R.string.label_format_name_code);
            config.fieldIds = "";
            config.separator = FormatSeparator.TYPE_NULL;
            config.fileType = FileType.TYPE_CDB;
            fixedItems.add(config);
        }

        {// 编码库文件格式
            ArrayList<FormatField> fields = new ArrayList<>();
            fields.add(FormatField.FORMAT_FIELD_TITLE_NAME);
            fields.add(FormatField.FORMAT_FIELD_CODE);
            FormatConfig config = new FormatConfig();
            config.hasHeader = true;

            config.formatId = FormatType.FormatType_FIX_CSV1.getCode();
            config.title = AppHelper.getStringById(R.string.label_format_name_code);
            config.fieldIds = FormatConfig.joinFieldIds(fields);
            config.separator = FormatSeparator.TYPE_0;
            config.fileType = FileType.TYPE_DAT_TXT_CSV;
            fixedItems.add(config);
        }
    }
}
