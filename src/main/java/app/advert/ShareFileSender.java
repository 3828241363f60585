/*
 * Serves files from a chosen shared directory to a peer over a socket supplied by the caller.
 * handleText answers a download request only for an existing path inside sharedDir, replying with
 * the file name and md5 and then sending the first chunk. open starts the streams on a background
 * thread under lock, and checkIdleTimeout cancels the transfer after more than 10 calls with no
 * binary data received.
 */
package app.advert;

import java.io.File;
import java.net.Socket;

public class ShareFileSender extends FileTransfer
{
    /**
     * Incremented by checkIdleTimeout and reset by every received binary packet.
     */
    private int idleCount = 0;
    
    /**
     * True while the background thread opens the streams, so open does not start a second thread.
     */
    boolean isSending = false;

    // 共享目录: 只发送其中的文件
    private String sharedDir = "";
    
    @Override
    protected boolean handleText(MessageCode msgCode, String data)
    {
        if (msgCode == MessageCode.CODE_FILE_DOWNLOAD)
        {
            ResultCode ret = ResultCode.fromCode(parser.getInt(0));

            if (ret != ResultCode.SUCCESS)
            {
                return true;
            }

            // 存在文件
            File fFile = new File(data);
            // A missing file, or a path outside sharedDir, gets ERROR_FILE_NO_EXIST and nothing is
            // sent.
            if (!fFile.exists() || !isInsideDir(sharedDir, data))
            { // 文件不存在或不在共享目录中
                sendMessage(MessageCode.CODE_FILE_DOWNLOAD_BACK, "" + ResultCode.ERROR_FILE_NO_EXIST.getCode());
                return true;
            }
            
            String strSourceFileName = fFile.getName();
            
            //记录文件路径
            localPath = data;

            // 回复文件信息
            String strSendData = String.format("%d|%s|%s", ResultCode.SUCCESS.getCode(), strSourceFileName, md5(data));
            sendMessage(MessageCode.CODE_FILE_DOWNLOAD_BACK, strSendData);

            // 发文件
            long[] offset = new long[1];
            // The first chunk is read from offset 0.
            byte[] bytes = readChunk(data, 224, 0L, offset);

            sendBytes(MessageCode.CODE_FILE_PACKAGE, bytes);

            return true;
        }
        else
        {
            return super.handleText(msgCode, data);
        }
    }
    
    @Override
    protected boolean handleBinary(MessageCode msgCode, final byte[] bytes)
    {
        // Any incoming binary data counts as activity for the idle check.
        idleCount = 0;

        return super.handleBinary(msgCode, bytes);
    }
    
    @Override
    public void open()
    {
        // Without a socket there is nothing to open, so listeners are told the link is down.
        if (socket == null)
        {
            notifyStatus(false);
            return;
        }

        // 未连接时在后台线程建立连接
        if (!isSending && reader == null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (lock)
                    {
                        isSending = true;
                        
                        startStreams();
                        
                        isSending = false;
                    }
                }
            }).start();
        }
        else
        {
            // Streams that are already open, or still being opened, are reported as connected at
            // once.
            notifyStatus(true);
        }
    }

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public void setSharedDir(String dir) {
		sharedDir = dir;
	}

	public void checkIdleTimeout()
    {
        idleCount++;
        // The 11th call in a row with no binary data received cancels the transfer and restarts
        // the count.
        if (idleCount > 10)
        {
            idleCount = 0;

            cancel();
        }
    }
}
