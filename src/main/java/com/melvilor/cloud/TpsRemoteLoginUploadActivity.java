/*
 * Shows a QR code of the TpsClient singleton's address and lets the user log that client in or
 * out, together with the share code it reports. initViews registers a status listener on the
 * client. Each result or lost connection posts message 0 to loginHandler, which shows the login or
 * logout button, the share code and the QR image according to the client's logged-in state. The
 * share code comes from the client's recent info or, when that is empty, from a ColorEvent, which
 * also hands it back through setInfo. The QR bitmap is kept across configuration changes and
 * recycled in finish.
 */
package com.melvilor.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.alpha.surpro.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;

import app.advert.ResultCode;
import app.advert.TpsClient;
import app.device.link.ConnectListener;
import app.event.ColorEvent;
import app.event.DirtyEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class TpsRemoteLoginUploadActivity extends CommonEventBaseActivity implements View.OnClickListener
{
    /**
     * Kept across layout rebuilds; makeQrCode reuses it instead of encoding again.
     */
    private Bitmap qrBitmap = null;

    // 生成二维码
    private void makeQrCode(FunctionType type, String content)
    {
        // An existing bitmap is not made again, only set on the image view, which a rebuilt
        // layout has new.
        if (qrBitmap != null)
        {
            ((ImageView) findViewById(R.id.imageView_QR)).setImageBitmap(qrBitmap);
            return;
        }

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        try
        {
            // The text is "<code text>:<content>", with the UTF-8 bytes re-read as ISO-8859-1 so
            // the encoder writes those same bytes.
            String contents = TextUtil.format2("%s:%s", type.getCodeText(), content);

            contents = new String(contents.getBytes("UTF-8"), "ISO-8859-1");

            {
                BitMatrix bitMatrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, 512, 512);

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                qrBitmap = barcodeEncoder.createBitmap(bitMatrix);
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
        }

        // A failed encoding leaves the image view empty.
        if (qrBitmap != null)
        {
            ((ImageView) findViewById(R.id.imageView_QR)).setImageBitmap(qrBitmap);
        }
    }

    private Handler loginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                // Every view follows isLoggedIn: logged in shows Logout, the share code, the QR
                // image and the share-code prompt; logged out shows Login and the unopened prompt.
                setVisibilityById(R.id.button_Login, TpsClient.getInstance().isLoggedIn()? View.GONE: View.VISIBLE);
                setVisibilityById(R.id.button_Logout, TpsClient.getInstance().isLoggedIn()? View.VISIBLE: View.GONE);
                setVisibilityById(R.id.textView_ShareCode, TpsClient.getInstance().isLoggedIn()? View.VISIBLE: View.GONE);
                setVisibilityById(R.id.imageView_QR, TpsClient.getInstance().isLoggedIn()? View.VISIBLE: View.GONE);

                setTextById(R.id.textView_Prompt, getString(TpsClient.getInstance().isLoggedIn()? R.string.string_prompt_stake_input_share_code_or_scan_code : R.string.string_prompt_unopened));
            }
        }
    };

    private void initViews()
    {
        setClickListenerById(R.id.button_OK, this);
        setClickListenerById(R.id.button_Login, this);
        setClickListenerById(R.id.button_Logout, this);

        // Both callbacks only post message 0, so the views are refreshed on the main thread
        // whatever the outcome.
        TpsClient.getInstance().setStatusListener(new ConnectListener()
        {
            @Override
            public void onResult(boolean success)
            {
                loginHandler.sendEmptyMessage(0);
            }

            @Override
            public void onConnectionLost()
            {
                loginHandler.sendEmptyMessage(0);
            }
        });

        // A non-empty recent info is shown as the share code; an empty one starts a login instead.
        String hexColor = TpsClient.getInstance().getRecentInfo();
        if (hexColor.length() > 0)
        {
            setTextById(R.id.textView_ShareCode, TextUtil.format2("%s:%s", getString(R.string.string_share_code), hexColor));
        }
        else
        {
            TpsClient.getInstance().login();
        }

        // The QR content is the client's address.
        makeQrCode(FunctionType.TYPE_FUNCTION_TPS_LOGIN_INFO, TpsClient.getInstance().getAddress());
        // Sets the views once for the current state, before any callback arrives.
        loginHandler.sendEmptyMessage(0);

        ImageView imageView = (ImageView) this.findViewById(R.id.imageView_QR);
        imageView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // Returns false even after sharing, so the long press is never marked as consumed.
                if (qrBitmap == null)
                    return false;
                // 保存图片在本地后分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(TpsRemoteLoginUploadActivity.this, new File(saveQrToTempFile())));

                startActivity(Intent.createChooser(intent, getTitle()));
                return false;
            }
        });
    }

    private String saveQrToTempFile()
    {
        if (qrBitmap == null)
            return "";

        // One fixed hidden cache file, overwritten on each share; the path is returned even if the
        // write failed.
        String filePath = String.format("%s/.share_data_temp", ProjectManager.getInstance().getCachePath());
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }

        try
        {
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//转换完成
            outputStream.flush();
            outputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return filePath;
    }

    public static Uri getShareUri(Context context, File file)
    {
        // From Android N on, a FileProvider URI with the package name as authority replaces the
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // 由file得到uri
            return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName, file);
        }
        else
        {
            return Uri.fromFile(file);
        }
    }

    @Override
    public void finish()
    {
        // Detached before recycling, so the view never draws a recycled bitmap.
        if (qrBitmap != null)
        {
            ((ImageView) findViewById(R.id.imageView_QR)).setImageDrawable(null);
            qrBitmap.recycle();
        }

        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.button_Login)
        {
            // Login calls onConnect; the listener set in initViews refreshes the views when it
            // reports.
            TpsClient.getInstance().onConnect();
        }
        else if (v.getId() == R.id.button_Logout)
        {
            TpsClient.getInstance().logout();
        }
        else if (v.getId() == R.id.button_OK)
        {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The locale is applied again before the layout is inflated; initViews then reuses the
        // kept QR bitmap.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setContentView(R.layout.activity_remote_login_upload);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 初始化视图
        setContentView(R.layout.activity_remote_login_upload);
        initViews();
    }

    public void onEventMainThread(DirtyEvent event)
    {

    }

    // ColorEvent事件
    public void onEventMainThread(ColorEvent event)
    {
        // On success the code is shown and stored in the client through setInfo. The visibility of
        // the code stays under loginHandler's control.
        if (event.getSource() == ResultCode.SUCCESS)
        {
            setTextById(R.id.textView_ShareCode, TextUtil.format2("%s:%s", getString(R.string.string_share_code), event.getHexColor()));

            TpsClient.getInstance().setInfo(event.getHexColor());
        }
        else
        {
            // A failure only shows a prompt and leaves the views as they were.
            showPromptById(R.string.string_prompt_network_share_failed);
        }
    }

}
