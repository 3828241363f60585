/*
 * Sends a company text to the server and handles the server's replies to company uploads and
 * downloads. sendCompanyUpload packs the serial prefix, the config code and the content into one
 * pipe-separated message. handleText reads the leading result code of a reply; on success it
 * stores everything after the first pipe as the software contact remark and saves the config.
 * Subclasses learn the outcome through onUploadResult, which does nothing here.
 */
package com.melvilor.cloud;

import app.advert.MessageCode;
import app.advert.PacketClient;
import app.advert.ResultCode;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.software.SoftwareAuthorization;
import com.melvilor.software.settings.SystemConfig;

public class CompanyUploadTask extends PacketClient
{

    /**
     * Returns false for every code, including the two it handles.
     */
    @Override
    protected boolean handleText(MessageCode code, String message)
    {
        switch (code)
        {
            case CODE_MESS_COMPANY_UPLOAD_BACK:
            {
                StringSplitter stringSplitter = new StringSplitter();
                stringSplitter.split(message, "\\|");

                // The first pipe-separated field is the result code. For a reply "<code>|abc|def"
                // the stored profile is "abc|def", because only the text up to the first pipe is
                // cut off.
                if (ResultCode.fromCode(stringSplitter.getInt(0)) == ResultCode.SUCCESS)
                {
                    String profile = message.substring(message.indexOf('|') + 1);
                    SystemConfig.getInstance().setSoftwareContactRemark(profile);
                    SystemConfig.getInstance().saveConfig();

                    // 2 is reported on success and 1 on any other result code.
                    onUploadResult(2);
                }
                else
                {
                    onUploadResult(1);
                }
            }
            break;
            case CODE_MESS_COMPANY_DOWNLOAD_BACK:
            {
                StringSplitter stringSplitter = new StringSplitter();
                stringSplitter.split(message, "\\|");

                // Unlike the upload reply, a failed download reply reports nothing through
                // onUploadResult.
                if (ResultCode.fromCode(stringSplitter.getInt(0)) == ResultCode.SUCCESS)
                {
                    String profile = message.substring(message.indexOf('|') + 1);
                    SystemConfig.getInstance().setSoftwareContactRemark(profile);
                    SystemConfig.getInstance().saveConfig();

                    onUploadResult(2);
                }
            }
            break;

            default:
                break;
        }

        return false;
    }

    /**
     * Hook for subclasses; empty here, so results go nowhere unless it is overridden.
     */
    protected void onUploadResult(int result)
    {

    }

    public void sendCompanyUpload(String content)
    {
        // The body is built from the pattern "%s|%d|%s": the serial prefix, the config code as a
        // number, then the content.
        sendMessage(
                MessageCode.CODE_MESS_COMPANY_UPLOAD,
                TextUtil.format2("%s|%d|%s", SoftwareAuthorization.getInstance().getSerialPrefix(), AppHelper.getConfig().getCode(), content));
    }
}
