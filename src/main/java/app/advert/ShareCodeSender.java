/*
 * Publishes data to the cloud server and obtains a share code for it. startUpload escapes the
 * content, keeps the file path and asks for a code with MAKE_CODE. The reply supplies the code and
 * possibly another server. It then either uploads the file and sends DATA_UPLOAD from onSaved, or
 * sends DATA_UPLOAD with the text alone. The upload reply's result, share type and expiry time are
 * posted as events, and cancelUpload asks the server to drop the code.
 */
package app.advert;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.cloud.FunctionType;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

import app.device.link.ConnectListener;
import app.event.SimpleEventPoster;

import java.io.File;

public class ShareCodeSender extends FileTransfer
{
    private TransferListener  uploadListener = null;

    /**
     * Set when the code reply moves the connection to another server, so cancelUpload first
     * returns to the code server; initServer resets it.
     */
    private boolean cancelPending = false;
    private String shareContent = "";
    private String filePath = "";
    /**
     * Stays -1 until the code reply supplies a code; cancelUpload sends whatever value it holds.
     */
    private int nShareCode = -1;
    
    /**
     * The remote "folder/name" of the uploaded file, included in the upload record.
     */
    private String uploadedPath = "";

    public ShareCodeSender(TransferListener eventListener)
    {
        super();

        uploadListener = eventListener;
        
        setListener(new TransferListener()
        {
            @Override
            public void onFail()
            {
                if (uploadListener != null)
                {
                    uploadListener.onFail();
                }
            }

            @Override
            public void onProgress(String fileInfo, int nProgressPos)
            {
                if (fileInfo.indexOf('.') < 0)
                {
                    fileInfo = "";
                }

                if (uploadListener != null)
                {
                    uploadListener.onProgress(fileInfo, nProgressPos);
                }
            }

            @Override
            public void onAbort()
            {
                if (uploadListener != null)
                {
                    uploadListener.onAbort();
                }

                // An abort is also published as a connection failure, with share type -1 and time
                // 0.
                SimpleEventPoster.postColor(ResultCode.ERROR_CONNECTION_FAILED, -1, 0);
            }

            @Override
            public void onSaved(String fullFileName, String fileName)
            {
                if (uploadListener != null)
                {
                    // A dot-less name leads to deleting the local file at filePath; this and the
                    // outer callback happen only when a listener was given.
                    if (fileName.indexOf('.') < 0)
                    {
                        //删除文件
                        try
                        {
                            File file = new File(filePath);
                            file.delete();
                        }
                        catch (Exception e)
                        {
                        }
                        
                        uploadListener.onSaved("", "");
                    }
                    else
                    {
                        uploadListener.onSaved(fullFileName, fileName);
                    }
                }
                
                // The upload record is sent after every saved upload, even without a listener: the
                // encrypted value joined by '+' to the code, then flag 1 for file mode, the
                // escaped content, the file name, uploadedPath and the effective time.
                String strCloudSoftwareData = TextUtil.format2("%s+%d|%d|%s|%s|%s|%d",
                        SystemConfig.getInstance().getCloudEncrypted(),
                        nShareCode,
                        1,
                        shareContent,
                        fileName,
                        uploadedPath,
                        SystemConfig.getInstance().getEffectiveTime());
                
                sendMessage(MessageCode.CODE_CLOUD_SHARE_DATA_UPLOAD, strCloudSoftwareData);
            }
        });
        
        setStatusListener(new ConnectListener()
        {
            @Override
            public void onResult(boolean bConnected)
            {
                SimpleEventPoster.postDirty(bConnected);

                // A failed connect is also published as an error event.
                if (bConnected == false)
                {
                    //显式错
                    SimpleEventPoster.postColor(ResultCode.ERROR_CONNECTION_FAILED, -1, 0);
                }
            }

            @Override
            public void onConnectionLost()
            {
                if (isBusy() && uploadListener != null)
                {
                    uploadListener.onAbort();
                }
            }
        });
    }

    @Override
    protected void initServer()
    {
        // host and port go back to their defaults here, so a pending move to another server no
        // longer applies.
        cancelPending = false;

        if (AppHelper.getConfig().isTersusFamily())
        {
            host = new String(new byte[] { 97, 115, 105, 97, 99, 97, 115, 116, 101, 114, 49, 46, 116, 101, 114, 115, 117,
                    115, 45, 103, 110, 115, 115, 46, 99, 111, 109 }, 0, 27);
            port = 6000;
        }
        else
        {
            host = new String(new byte[] { 99, 108, 111, 117, 100, 46, 120, 115, 117, 114, 118, 101, 121, 103, 110, 115,
                    115, 46, 99, 111, 109 }, 0, 21);
            port = 5060;
        }

        String strServerAddress = SystemConfig.getInstance().getActiveCloudServerAddress();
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

        ResultCode ret = ResultCode.fromCode(parser.getInt(0));

        switch (msgCode)
        {
        case CODE_CLOUD_SHARE_MAKE_CODE_BACK:    // 生成分享码
            if (ret == ResultCode.SUCCESS)
            {
            	nShareCode = parser.getInt(1);

                //调原地址
                String cloudServer = parser.getString(2);
                String strFileName = parser.getString(3);

                // A different "host:port" in field 2 cancels the connection and replaces host and
                // port; cancelPending records this for cancelUpload.
                if (cloudServer.length() > 0 && !cloudServer.equals(TextUtil.format2("%s:%d", host, port)))
                {
                	cancelPending = true;
                	
                    cancel();

                    StringSplitter splitter = new StringSplitter();
                    splitter.split(cloudServer, ":");
                    host = splitter.getString(0);
                    port = splitter.getInt(1);
                }
                
                //需要上传文件
                if (filePath.length() > 0)
                {
                    String strSrcFileName = "";
                    // Takes the name after the last '/', so "/a/b/site.csv" gives "site.csv"; a
                    // path whose only '/' is at index 0, or that has none, yields "".
                    if (filePath.lastIndexOf('/') > 0)
                    {
                        strSrcFileName = filePath.substring(filePath.lastIndexOf('/')+1);
                    }
                    
                	// The remote name is the md5 helper applied to filePath plus the source
                	// extension, for example "<md5>.csv"; a name starting with '.' keeps no
                	// extension.
                	String fileName = md5(filePath);
                	
                	if (strSrcFileName.indexOf('.') > 0)
                	{
                		String strExtend = strSrcFileName.substring(strSrcFileName.lastIndexOf('.')+1);
                		
                		fileName += TextUtil.format2(".%s", strExtend);
                	}
                	
                    startUpload(filePath, fileName, strFileName, false);
                    
                    // Field 3 of the reply is the server folder, joined with the generated name.
                    uploadedPath = TextUtil.format2("%s/%s", strFileName, fileName);
                }
                else
                {
                    // A share without a file sends flag 0 and empty file fields right away.
                    String strCloudSoftwareData = TextUtil.format2("%s+%d|%d|%s|%s|%s|%d",
                    		SystemConfig.getInstance().getCloudEncrypted(),
                    		nShareCode,
                    		0,
                            shareContent,
                            "",
                            "",
                            SystemConfig.getInstance().getEffectiveTime());
                    
                    sendMessage(MessageCode.CODE_CLOUD_SHARE_DATA_UPLOAD, strCloudSoftwareData);
                }
            }
            else
            {
                // A failed code request is posted with its result, share type -1 and time 0.
                SimpleEventPoster.postColor(ret, -1, 0);
            }
            return true;

        case CODE_CLOUD_SHARE_DATA_UPLOAD_BACK:    // 上传结果
            // The expiry is the current Unix time in seconds plus field 2; for example 1000 plus
            // 600 gives 1600, which is cast to int.
            int nShareType = parser.getInt(1);

            int extendTime = parser.getInt(2);
            
            long currentTimeStamp = System.currentTimeMillis()/1000;
            currentTimeStamp = currentTimeStamp + extendTime;

            SimpleEventPoster.postColor(ret, nShareType, (int)currentTimeStamp);

            return true;

        case CODE_CLOUD_SHARE_CANCEL_BACK:
            // The server confirmed the cancellation, so the transfer connection is closed.
            cancel();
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
        if (isBusy())
        {
            if (null != uploadListener)
            {
                uploadListener.onAbort();
            }
        }

        super.cancel();
    }

    public void cancelUpload()
    {
    	// After a move to another server, the connection is dropped and reset by initServer and
    	// useCodeServer before the cancel request is sent.
    	if (cancelPending)
    	{
    		cancel();
    		initServer();
    		useCodeServer();
    		
            String strCloudSoftwareData = TextUtil.format2("%d", nShareCode);
            sendMessage(MessageCode.CODE_CLOUD_SHARE_CANCEL, strCloudSoftwareData);
    	}
    	else
    	{
            String strCloudSoftwareData = TextUtil.format2("%d", nShareCode);
            sendMessage(MessageCode.CODE_CLOUD_SHARE_CANCEL, strCloudSoftwareData);
    	}
    }
    
    public void startUpload(FunctionType functionCode,  String content, String path)
    {
    	// Each '|' becomes \t\t (the replacement string yields single backslashes) and each CRLF
    	// becomes \\r\\n, so the content fits inside one '|' field; a lone newline is left as is,
    	// and ShareCodeReceiver reverses both changes.
    	shareContent = content.replaceAll("\\|", "\\\\t\\\\t");
    	shareContent = shareContent.replace("\r\n", "\\\\r\\\\n");
    	
    	filePath = path;
    	// Clears the code and remote path so values from an earlier upload are not reused.
    	nShareCode = -1;
    	uploadedPath = "";

        String strCloudSerialNo = SoftwareAuthorization.getInstance().getSerialPrefix();
        // The code request is license type, config code, serial prefix and function code, joined
        // by '|'.
        String strCloudSoftwareData = TextUtil.format2("%d|%d|%s|%d",
                SoftwareAuthorization.getInstance().getLicenseType(),
                AppHelper.getConfig().getCode(), strCloudSerialNo, functionCode.getCode());

        sendMessage(MessageCode.CODE_CLOUD_SHARE_MAKE_CODE, strCloudSoftwareData);
    }
}
