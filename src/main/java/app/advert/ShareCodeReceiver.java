/*
 * Fetches data that someone shared under a hexadecimal share code from a cloud server, then opens
 * the screen that fits the share type. requestShareCode sends the parsed code. The GET_CODE_BACK
 * reply sets shareType, may move host and port to another server, and asks for the data. The
 * DATA_DOWNLOAD_BACK reply either carries the content as text or names a remote file, which
 * startDownload fetches. Results reach the handler's thread as messages 0, 1 or 2, which pick a
 * content screen, a file screen or an invalid-code toast. getInstance lazily creates a shared
 * object whose shareType, shareContent, remoteFileName and tempFilePath persist until
 * executeShareAction uses them.
 */
package app.advert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.cloud.CoordinateSystemShareResultActivity;
import com.melvilor.cloud.DeviceConfigShareResultActivity;
import com.melvilor.cloud.FunctionType;
import com.melvilor.cloud.ImportShareDataActivity;
import com.melvilor.cloud.OpenProjectShareDataActivity;
import com.melvilor.device.tps.setting.TpsRemoteViewActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

import java.io.File;
import java.util.Arrays;

public class ShareCodeReceiver extends FileTransfer
{
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static ShareCodeReceiver  instance = null;
    
    /**
     * Set only by startDownload; while it is null, onSaved posts the share message itself instead
     * of forwarding the event.
     */
    private TransferListener  downloadListener = null;
    /**
     * Set from field 1 of the code reply or by setShareData, and reset to TYPE_FUNCTION_NULL by
     * requestShareCode; it picks the screen messageHandler opens and the action executeShareAction
     * runs.
     */
    private FunctionType shareType = FunctionType.TYPE_FUNCTION_ALL;
    /**
     * Holds the share text, either decoded from the download reply or read from a downloaded file
     * whose name has no dot.
     */
    private String shareContent = "";
	/**
	 * Taken from field 5 of the download reply and passed to the base download.
	 */
	private String remoteFileName = "";
	/**
	 * Path of the last saved file; it is cleared on fail, on abort, and after a dot-less content
	 * file is read and deleted, and is otherwise passed to executeShareAction.
	 */
	private String tempFilePath = "";
    
    public ShareCodeReceiver()
    {
        super();
        
        setListener(new TransferListener()
        {
            @Override
            public void onFail()
            {
                tempFilePath = "";
                
                if (null != downloadListener)
                {
                    downloadListener.onFail();
                }
            }
            
            @Override
            public void onProgress(String fileInfo, int nProgressPos)
            {
                // A name with no dot marks the internal content file, so its name is hidden from
                // the outer listener; for example "a1b2" is reported as "" while "site.csv" passes
                // through.
                if (0 > fileInfo.indexOf('.'))
                {
                    fileInfo = "";
                }
                
                if (null != downloadListener)
                {
                    downloadListener.onProgress(fileInfo, nProgressPos);
                }
            }
            
            @Override
            public void onAbort()
            {
                tempFilePath = "";

                if (null != downloadListener)
                {
                    downloadListener.onAbort();
                }
            }
            
            @Override
            public void onSaved(String fullFileName, String fileName)
            {
            	tempFilePath = fullFileName;
            	
                // A dot-less name means the share content arrived as a file: its bytes are decoded
                // as UTF-8 into shareContent and the file is then deleted.
                if (0 > fileName.indexOf('.'))
                {
                    //读取文件
                    TextFileAccess fileAccess = new TextFileAccess(tempFilePath);
                    if (fileAccess.openForRead())
                    {
                    	ByteQueue byteQueue = fileAccess.readContent(0);
                    	
                    	try
						{
                    		byte[] buffer = new byte[byteQueue.size()];
                    		
                    		// read may return fewer bytes than the queue size, so only the first
                    		// nLen bytes are decoded.
                    		int nLen = byteQueue.read(buffer, byteQueue.size());
                    		shareContent = new String(Arrays.copyOf(buffer, nLen), "UTF-8");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
                    }

                	//删除文件
                	try
					{
                		// Deletion is tried even if the file could not be opened; tempFilePath is
                		// cleared only when no exception is thrown.
                		File file = new File(tempFilePath);
    					file.delete();
    					
    					tempFilePath = "";
					}
					catch (Exception e)
					{
					}
                }

                // With an outer listener the next step is left to it; a dot-less file is reported
                // with empty names because it has already been consumed and deleted.
                if (null != downloadListener)
                {
                    if (0 > fileName.indexOf('.'))
                    {
                        downloadListener.onSaved("", "");
                    }
                    else
                    {
                        downloadListener.onSaved(fullFileName, fileName);
                    }
                }
                else
                {
                	//分享信息
                	Bundle bundle = new Bundle();
                	// Without an outer listener the content goes to the handler as message 0, the
                	// same path the text-mode reply takes.
                	bundle.putString("ShareContent", shareContent);
                	
                	Message msg = new Message();
                	msg.what = 0;
                	msg.setData(bundle);
                    
                	messageHandler.sendMessage(msg);
                }
            }
        });
        
        setStatusListener(new ConnectListener()
        {
            @Override
            public void onResult(boolean bConnected)
            {
                SimpleEventPoster.postDirty(bConnected);
            }
            
            @Override
            public void onConnectionLost()
            {
                // An abort is reported only if a transfer was in progress when the link dropped.
                if (isBusy() && null != downloadListener)
                {
                    downloadListener.onAbort();
                }
            }
        });
    }

    
    public static ShareCodeReceiver getInstance()
    {
        if (null == instance)
        {
            instance = new ShareCodeReceiver();
        }

        return instance;
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread decides where the screens are started; construction on a thread without a looper
     * fails.
     */
    @SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0: // 分享数据
            	
            	// The transfer connection is closed before any screen opens; if it was still busy,
            	// downloadListener gets onAbort first.
            	cancel();
            	
				// Coordinate-system shares, including the RTCM variant, open the result screen;
				// RtcmParam is true only for TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM.
				if (shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM || shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM || shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM)
				{
	            	Intent intent1 = new Intent(AppHelper.currentActivity, CoordinateSystemShareResultActivity.class);
	
	            	intent1.putExtra("RtcmParam", (shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM) );
	            	intent1.putExtra("ShareFunctionType", shareType.getCode());
	            	intent1.putExtra("DataContent", msg.getData().getString("ShareContent"));
	    			
	            	AppHelper.startActivity(intent1);
				}
				else if (shareType == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG || shareType == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG_ITEM)
				{
					Intent intent1 = new Intent(AppHelper.currentActivity, DeviceConfigShareResultActivity.class);

	            	// Only device-config types reach this branch, so RtcmParam is always false
	            	// here.
	            	intent1.putExtra("RtcmParam", (shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM) );
	            	intent1.putExtra("ShareFunctionType", shareType.getCode());
	            	intent1.putExtra("DataContent", msg.getData().getString("ShareContent"));
					
	            	AppHelper.startActivity(intent1);
				}
				else if (shareType == FunctionType.TYPE_FUNCTION_TPS_LOGIN_INFO)
				{
					Intent intent1 = new Intent(AppHelper.currentActivity, TpsRemoteViewActivity.class);

					intent1.putExtra("ShareFunctionType", shareType.getCode());
					intent1.putExtra("DataContent", msg.getData().getString("ShareContent"));
					
					AppHelper.startActivity(intent1);
				}
				else
				{
	            	Intent intentNoField = new Intent(AppHelper.currentActivity, ImportShareDataActivity.class);
	    			
	            	intentNoField.putExtra("ShareFunctionType", shareType.getCode());
	            	intentNoField.putExtra("DataContent", msg.getData().getString("ShareContent"));
	    			
	    	        // Only a menu-config import is started for a result, using the type code as
	    	        // the request code.
	    	        if (shareType == FunctionType.TYPE_FUNCTION_MENU_CONFIG)
	    	        {
	    	            AppHelper.startActivityForResult(intentNoField, shareType.getCode());
                    }
	    	        else
	    	        {
	    	        	AppHelper.startActivity(intentNoField);
	    	        }
				}
                break;
                
            // Sent for file-mode shares that are neither coordinate-system nor device-config;
            // project files open the project screen with name and size, and other types go to the
            // import screen with the content as well.
            case 1: // 工程数据
            	
            	if (shareType == FunctionType.TYPE_FUNCTION_FILE_PROJECT)
            	{
	            	Intent intentNoField = new Intent(AppHelper.currentActivity, OpenProjectShareDataActivity.class);
	    			
	            	intentNoField.putExtra("ShareFunctionType", shareType.getCode());
	            	intentNoField.putExtra("FileName", msg.getData().getString("FileName"));
	            	intentNoField.putExtra("FileSize", msg.getData().getLong("FileSize"));
	    			
            		AppHelper.startActivity(intentNoField);
            	}
            	else
            	{
	            	Intent intentNoField = new Intent(AppHelper.currentActivity, ImportShareDataActivity.class);
	    			
	            	intentNoField.putExtra("ShareFunctionType", shareType.getCode());
	            	intentNoField.putExtra("DataContent", msg.getData().getString("ShareContent"));
	
	            	intentNoField.putExtra("FileName", msg.getData().getString("FileName"));
	            	intentNoField.putExtra("FileSize", msg.getData().getLong("FileSize"));
	
	            	AppHelper.startActivity(intentNoField);
            	}
            	break;
                
            case 2:
                // Sent when the download reply's result code is not SUCCESS.
                AppHelper.showToast(AppHelper.getStringById(R.string.string_share_code_no_vaild));
                break;
                
            default:
                break;
            }
        }
    };
    
    @Override
    protected void initServer()
    {
        // The default server depends on the app configuration's family check; a non-empty active
        // cloud server address from SystemConfig replaces both host and port.
        if (AppHelper.getConfig().isTersusFamily())
        {
            host = new String(new byte[] {97,115,105,97,99,97,115,116,101,114,49,46,116,101,114,115,117,115,45,103,110,115,115,46,99,111,109}, 0, 27);
            port = 6000;
        }
        else
        {
            host = new String(new byte[] {99,108,111,117,100,46,120,115,117,114,118,101,121,103,110,115,115,46,99,111,109}, 0, 21);
            port = 5060;
        }
        
        String strServerAddress = SystemConfig.getInstance().getActiveCloudServerAddress();
        // The address is split at ':' into host and port; for example "srv:7000" gives host "srv"
        // and port 7000.
        if (strServerAddress.length() > 0)
        {
            StringSplitter splitter = new StringSplitter();
            splitter.split(strServerAddress, ":");
            host = splitter.getString(0);
            port = splitter.getInt(1);
        }
    }

    @Override
    protected boolean handleText(MessageCode msgCode, String data)
    {
        parser.split(data, "\\|");

        // Replies are split on '|', and field 0 of every reply is the result code.
        ResultCode ret = ResultCode.fromCode(parser.getInt(0));

        switch (msgCode)
        {
        case CODE_CLOUD_SHARE_GET_CODE_BACK:
            if (ret == ResultCode.SUCCESS)
            {
                shareType = FunctionType.fromCode(parser.getInt(1));
                // An unknown type code maps to TYPE_FUNCTION_NULL, which is reported as
                // unsupported, and no download is requested.
                if (shareType == FunctionType.TYPE_FUNCTION_NULL)
                {
                    SimpleEventPoster.postSelection(ResultCode.ERROR_FUNCTION_NO_SUPPORT);
                    return true;
                }
                
                SimpleEventPoster.postSelection(ResultCode.SUCCESS);
                
                //调原地址
                String cloudServer = parser.getString(2);
                // Field 2 may name a different "host:port"; when it differs from the current pair,
                // the connection is cancelled and host and port are replaced before the download
                // request is sent.
                if (cloudServer.length() > 0 && !cloudServer.equals(TextUtil.format2("%s:%d", host, port)))
                {
                    cancel();

                    StringSplitter splitter = new StringSplitter();
                    splitter.split(cloudServer, ":");
                    host = splitter.getString(0);
                    port = splitter.getInt(1);
                }

                String strCloudSerialNo = SoftwareAuthorization.getInstance().getSerialPrefix();
                // The download request is license type, config code and serial prefix, then the
                // encrypted cloud value joined by '+' to field 3 of the reply, for example
                // "2|5|AB|xyz+77".
                String strCloudSoftwareData = TextUtil.format2("%d|%d|%s|%s+%d",
                        SoftwareAuthorization.getInstance().getLicenseType(),
                        AppHelper.getConfig().getCode(), strCloudSerialNo, SystemConfig.getInstance().getCloudEncrypted(),
                        parser.getInt(3));

                sendMessage(MessageCode.CODE_CLOUD_SHARE_DATA_DOWNLOAD, strCloudSoftwareData);
            }
            else
            {
                // Any result other than SUCCESS is reported as missing data.
                SimpleEventPoster.postSelection(ResultCode.ERROR_DATA_NO_EXIST);
            }
            return true;
            
        case CODE_CLOUD_SHARE_DATA_DOWNLOAD_BACK:
            if (ret == ResultCode.SUCCESS)
            {
            	int nAccessType = parser.getInt(1);	//0-文本方式 其他-文件方式
            	shareContent = parser.getString(2);

            	// Reverses the sender's escaping: the literal text \\r\\n with doubled backslashes
            	// becomes CRLF, and the regex matches \t\t with single backslashes, which is what
            	// the sender wrote for each '|'.
            	shareContent = shareContent.replace("\\\\r\\\\n", "\r\n");
            	shareContent = shareContent.replaceAll("\\\\t\\\\t", "\\|");

            	String strFileName = parser.getString(3);
            	String strCloudServer = parser.getString(4);
            	remoteFileName = parser.getString(5);
            	// The size is read as an int and widened to long.
            	long fileSize = parser.getInt(6);
            	
            	// In text mode the content is complete, so it goes straight to the handler as
            	// message 0.
            	if (nAccessType == 0)
            	{
                	//分享信息
                	Bundle bundle = new Bundle();
                	bundle.putString("ShareContent", shareContent);
                	
                	Message msg = new Message();
                	msg.what = 0;
                	msg.setData(bundle);
                    
                	messageHandler.sendMessage(msg);
            	}
            	else
            	{
                    //调原地址
                    if (strCloudServer.length() > 0 && !strCloudServer.equals(TextUtil.format2("%s:%d", host, port)))
                    {
                        cancel();

                        StringSplitter splitter = new StringSplitter();
                        splitter.split(strCloudServer, ":");
                        host = splitter.getString(0);
                        port = splitter.getInt(1);
                    }
                    
                    // Coordinate-system and device-config files are downloaded into the cache with
                    // no outer listener, so onSaved reads any content file and posts message 0
                    // itself; other types go out as message 1 with name and size.
                    if (shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM || shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_ITEM
                    		|| shareType == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG || shareType == FunctionType.TYPE_FUNCTION_DEVICE_CONFIG_ITEM
                    		|| shareType == FunctionType.TYPE_FUNCTION_COORDINATE_SYSTEM_RTCM)
                    {
                    	startDownload("","", null);
                    }
                    else
                    {
                    	//分享信息
                    	Bundle bundle = new Bundle();
                    	bundle.putString("ShareContent", shareContent);
                    	
                    	bundle.putString("FileName", strFileName);
                    	bundle.putLong("FileSize", fileSize);
                    	
                    	Message msg = new Message();
                    	msg.what = 1;
                    	msg.setData(bundle);
                        
                    	messageHandler.sendMessage(msg);
                    }
            	}
            }
            else
            {
                // A failed download reply shows the invalid-code toast through message 2.
                messageHandler.sendEmptyMessage(2);
            }
            return true;
            
        default:
            if (super.handleText(msgCode, data))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    @Override
    public void cancel()
    {
        // Listeners hear of an abort only when a transfer is active, then the base cancel always
        // runs.
        if (isBusy())
        {
            if (null != downloadListener)
            {
                downloadListener.onAbort();
            }
        }

        super.cancel();
    }

    public void requestShareCode(String strShareCode)
    {
        // Clears the previous share so its type, text or remote file cannot leak into the new
        // request.
        shareType = FunctionType.TYPE_FUNCTION_NULL;
        shareContent = "";
        remoteFileName = "";

        int nCode = 0;
        try
        {
            // The code is read as hexadecimal, so "1F" gives 31; a string that fails to parse
            // leaves nCode at 0, which is still sent.
            nCode = Integer.parseInt(strShareCode, 16);
        }
        catch (Exception e)
        {
        }

        String strCloudSoftwareData = TextUtil.format2("%d|%d|%s+%d",
                SoftwareAuthorization.getInstance().getLicenseType(),
                AppHelper.getConfig().getCode(), SystemConfig.getInstance().getCloudEncrypted(), nCode);

        sendMessage(MessageCode.CODE_CLOUD_SHARE_GET_CODE, strCloudSoftwareData);
    }
    
    public void startDownload(String strPath, String strName, TransferListener eventListener)
    {
        String strPathAdjust = strPath;
    	// An empty path saves into the project cache directory.
    	if (strPathAdjust.isEmpty())
    	{
    		strPathAdjust = ProjectManager.getInstance().getCachePath();
    	}
    	
        // Replaces any earlier listener; passing null makes onSaved post the share message itself.
        downloadListener = eventListener;
		startDownload(remoteFileName, strPathAdjust, strName, false);
    }

    public void executeShareAction(boolean bForceImport)
    {
    	// Applies the share with the current content and the kept file path, which is empty unless
    	// a saved file is still in place.
    	shareType.execute(shareContent, tempFilePath, bForceImport);
    }
    
    public void setShareData(FunctionType functionCode, String strShareData)
    {
    	// Lets callers set the type and content directly, without a server round trip, before
    	// executeShareAction.
    	shareType = functionCode;
    	shareContent = strShareData;
    }
}
