package com.melvilor.software;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonEventBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.setting.NewVersionWarningActivity;
import com.melvilor.splash.MenuType;
import com.melvilor.splash.WebHttpActivity;

import app.advert.ActivationManager;
import app.advert.RegisterTransOut;
import app.advert.ResultCode;
import app.advert.VersionChecker;
import app.device.link.ConnectListener;
import app.event.CancelEvent;
import app.event.SourceEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.FileInputStream;

public class AboutProgramActivity extends CommonEventBaseActivity implements OnClickListener
{
	/**
	 * Owned by this activity and released only in finish; its requestTransOut call is started from
	 * the transfer-out confirmation dialog.
	 */
	private RegisterTransOut presenter = new RegisterTransOut();

	@SuppressWarnings("deprecation")
	private void populateAboutInfo() {
	    // Default version line is app name plus version; the app-id checks below may overwrite it,
	    // and the last assignment before setTextById wins.
	    String versionText = TextUtil.format2("%s V%s", AppHelper.getAppName(), AppHelper.getVersionName());
	    if (AppId.APP_ID_SURVEY_PING_GIS == AppHelper.getConfig())
	    {
	        versionText = TextUtil.format2("V%s", AppHelper.getVersionName());
	    }
	    
        // One listener, this activity's onClick, serves all these ids and dispatches on the view
        // id; textViewDeviceId is included so tapping the machine code opens its barcode dialog.
        this.setClickListenerById(R.id.button_New_Version, this);
        this.setClickListenerById(R.id.button_Activation, this);
        this.setClickListenerById(R.id.button_Activation_Trans_out, this);
        this.setClickListenerById(R.id.button_Feedback, this);
        this.setClickListenerById(R.id.button_Copy, this);
        this.setClickListenerById(R.id.button_Apply, this);   
        this.setClickListenerById(R.id.textViewDeviceId, this);     		

        if (AppId.APP_ID_SURVEY_MERIDIAN_NFIELD == AppHelper.getConfig())
        {
            setVisibilityById(R.id.button_Feedback, View.GONE);
        }

        String companyText = AppHelper.getConfig().getCompanyName();
        // 设置图标
        ImageView imageView = (ImageView) findViewById(R.id.imageView_logo);
        try {
            // The logo is read as a hidden PNG under the project base path, or from the tenant
            // image path for the cloud-map configuration. Any exception while opening or reading
            // it, including a missing file, falls back to the configuration's bundled QR-code
            // resource.
            String appQrcodeName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getBasePath(), ".app_qr_code.png");

            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_CLOUD_MAP) {
                appQrcodeName = TenantAppConfig.getInstance().getAppImagePath();
            }
            FileInputStream inputStream = new FileInputStream(appQrcodeName);
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
            } finally {
                // Closing in finally releases the file even if decoding throws; a failure in close
                // also lands in the fallback catch.
                inputStream.close();
            }
        }
        catch (Exception es) {
            imageView.setImageResource(AppHelper.getConfig().getQrCodeResource());
        }

	    if (AppId.APP_ID_SURVEY_TOKNAV == AppHelper.getConfig())
	    {
            versionText = TextUtil.format2("%s For Android V%s", AppHelper.getAppName(), AppHelper.getVersionName());
            {
                TextView textView = (TextView) this.findViewById(R.id.textView_Version);
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns a
                // density-converted value, so no second scaling is applied.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.control_layout_label_text_size));
            }
	    }
	    else if (AppId.APP_ID_SURVEY_VERTAX_NAV == AppHelper.getConfig())
	    {
	        // For this configuration the button row is hidden and the version moves into the
	        // company line, so companyText is reassigned here before it is written.
	        this.setVisibilityById(R.id.linearLayout_Button, View.GONE);
	        versionText = AppHelper.getAppName();
	        companyText = TextUtil.format2("Version %s", AppHelper.getVersionName());
	    }

	    this.setTextById(R.id.textView_Version, versionText);
        
        this.setTextById(R.id.textView_Company, companyText);
        this.setTextById(R.id.textView_Copyright, AppHelper.getConfig().getCopyright());
        
        TextView textView = (TextView) this.findViewById(R.id.textView_Web);
        // The website line and its click handler are set up only when the configured website is
        // non-empty; the click passes the address to WebHttpActivity as the HttpUrl extra.
        if (!AppHelper.getConfig().getWebsite().isEmpty())
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(AppHelper.getConfig().getWebsite());

            textView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(AboutProgramActivity.this, WebHttpActivity.class);
                    intent.putExtra("HttpUrl", AppHelper.getConfig().getWebsite());
                    startActivity(intent);
                }
            });
        }

        if (VersionChecker.hasNewVersion())
        {
            Button button = (Button)this.findViewById(R.id.button_New_Version);
            // The label is first replaced with the new-version string and then read back to append
            // a dot badge, so these two calls must stay in this order.
            setTextById(R.id.button_New_Version, this.getString(R.string.label_new_version));
            button.setText(TextUtil.appendDotBadge(button.getText().toString()));
        }
        
        // The configuration can hide the whole button row, except for the cloud-map configuration,
        // which always keeps it.
        if (AppHelper.getConfig().isButtonLayoutHidden() && AppId.APP_ID_SURVEY_CLOUD_MAP != AppHelper.getConfig())
        {
            this.setVisibilityById(R.id.linearLayout_Button, View.GONE);
        }
        
        // Runs last, so the company and telephone text it may write from the register remark
        // overrides the values set above.
        refreshActivationInfo();
	}
	
    /**
     * Sends the configured software app URL as plain text through ACTION_SEND; the title bar's
     * share button that calls this is enabled only when that URL is non-empty.
     */
    private void shareProgramInfo() {
        String productUrl = SystemConfig.getInstance().getSoftwareAppUrl();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.button_share));
        intent.putExtra(Intent.EXTRA_TEXT, productUrl);
        startActivity(intent);
    }

	/**
	 * Recomputes everything that depends on the license: the P-version block, machine code,
	 * effective expiry text, hotline line, register-remark overrides and the activation controls.
	 * It only changes the views a branch touches, so a view hidden by an earlier run stays hidden
	 * where a later run sets nothing.
	 */
	private void refreshActivationInfo() {
        //权限信息
        //主版本权限
        int functionsMain = SoftwareAuthorization.getInstance().getAllowedFunctions(MenuType.MENU_TYPE_NULL);
        
        //增加P版本信息显示
        boolean isPVersion = false;
        // The P-version block shows only when the configuration is not region-limited, the main
        // and region expiries differ, the language is Chinese, the fix is recent with a valid
        // solution type, and isInChina reports the position as outside China.
        if (!AppHelper.getConfig().isRegionLimited() && SoftwareAuthorization.getInstance().getMainExpiry() != SoftwareAuthorization.getInstance().getRegionExpiry() && AppHelper.isChineseLanguage() && LiveLocationCache.getInstance().isFixRecent() && FixType.FIX_TYPE_INVALID != LiveLocationCache.getInstance().getSolutionType() && !SoftwareAuthorization.getInstance().isInChina(LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude()))
        {
            isPVersion = true;
        }
        setVisibilityById(R.id.linearLayout_PVersion, isPVersion ? View.VISIBLE : View.GONE);
        // The machine code is written first; the limitDate branch at the end may replace it with
        // the device serial number.
        setTextById(R.id.textViewDeviceId, SoftwareAuthorization.getInstance().getMachineCode());

        if (isPVersion)
        {
            //P授权到期时间
            int nDateTime = SoftwareAuthorization.getInstance().getRegionExpiry();
            // Expiry dates are packed as yyyymmdd integers; a value 12345678 splits into year
            // 1234, month 56 and day 78, which fails the year >= 2000 check and shows the
            // not-enabled text.
            int nYear = nDateTime / 10000;
            int nMonth = (nDateTime % 10000) / 100;
            int nDay = nDateTime % 100;
            if (nYear >= 2000 && 0 != nMonth && 0 != nDay) {
                setTextById(R.id.textViewPDateTime, nYear + "-" + nMonth + "-" + nDay);
            }
            else {
                //暂未启用 （功能未启用）
                setTextById(R.id.textViewPDateTime, getString(R.string.SYS_FS_NOT_ENABLED));
            }

            // Apply is offered only when feature-flag bit value 2 is clear, the region expiry is
            // less than 100 above the activation date in packed form, the main expiry is later
            // than the region expiry, and bit value 1 of the main functions is clear.
            if (((SoftwareAuthorization.getInstance().getFeatureFlags() & 2) <= 0) && (nDateTime - SoftwareAuthorization.getInstance().getActivateDate() < 100) && SoftwareAuthorization.getInstance().getMainExpiry() - nDateTime > 0 && 0 == (functionsMain & 1)) {
                this.setVisibilityById(R.id.button_Apply, View.VISIBLE);
            }
            else {
                this.setVisibilityById(R.id.button_Apply, View.GONE);
            }
        }

		//软件密钥期限
		int nDateTime = SoftwareAuthorization.getInstance().getMainExpiry();
        // The shown expiry starts from the main expiry. Region-limited configurations cap it with
        // the sub expiry or the region expiry, depending on useSecondaryExpiry. Otherwise it is
        // capped by the region expiry when there is no P-version block, a region bit is set and
        // the two expiries differ.
        if (AppHelper.getConfig().isRegionLimited()) {
            if (AppHelper.useSecondaryExpiry()) {
                nDateTime = Math.min(nDateTime, SoftwareAuthorization.getInstance().getSubExpiry());
            }
            else {
                nDateTime = Math.min(nDateTime, SoftwareAuthorization.getInstance().getRegionExpiry());
            }
        }
        else if (!isPVersion && (0 < (functionsMain & 2) || 0 < (SoftwareAuthorization.getInstance().getFeatureFlags() & 2)) && nDateTime != SoftwareAuthorization.getInstance().getRegionExpiry()) {
            // In Chinese the region expiry caps the date only when a recent valid fix lies outside
            // China; in any other language it always caps it.
            if (AppHelper.isChineseLanguage()) {
                if (LiveLocationCache.getInstance().isFixRecent() && FixType.FIX_TYPE_INVALID != LiveLocationCache.getInstance().getSolutionType() && !SoftwareAuthorization.getInstance().isInChina(LiveLocationCache.getInstance().getLatitude(), LiveLocationCache.getInstance().getLongitude()))
                {
                    nDateTime = Math.min(nDateTime, SoftwareAuthorization.getInstance().getRegionExpiry());
                }
            } else {
                nDateTime = Math.min(nDateTime, SoftwareAuthorization.getInstance().getRegionExpiry());
            }
        }

        // The hotline line shows only for two app-id configurations in Chinese; the
        // register-remark branch further down can show it again with its own text.
        if (AppId.APP_ID_SURVEY_TERSUS == AppHelper.getConfig() && AppHelper.isChineseLanguage()) {
            this.setVisibilityById(R.id.textView_Telephone, View.VISIBLE);
            this.setTextById(R.id.textView_Telephone, "服务热线：400-000-0000");
        } else if (AppId.APP_ID_SURVEY_TERSUS_BEIDOU == AppHelper.getConfig() && AppHelper.isChineseLanguage()) {
            this.setVisibilityById(R.id.textView_Telephone, View.VISIBLE);
            this.setTextById(R.id.textView_Telephone, "服务热线：0000-00000000");
        } else {
            this.setVisibilityById(R.id.textView_Telephone, View.GONE);
        }

		int nYear = nDateTime / 10000;
        int nMonth = (nDateTime % 10000) / 100;
        int nDay = nDateTime % 100;
        // A packed value with year 2000, month 0 or 1 and day 1 marks a transfer-out license, so
        // the date line shows the transfer-out label instead of a date.
        if (nYear == 2000 && (0 == nMonth || 1 == nMonth) && 1 == nDay) {
            //境外授权盘
			setTextById(R.id.textViewDateTime, this.getString(R.string.string_trans_out));
			setVisibilityById(R.id.linearLayoutAuthorization, View.GONE);

			//注册码	
			if (0 == SystemConfig.getInstance().getSoftwareRegisterKeyId().indexOf("0000")) {
                this.setClickListenerById(R.id.textViewDateTime, new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(AppHelper.currentActivity, RegisterTransOutResultActivity.class);
						intent.putExtra("ActivationCode", SystemConfig.getInstance().getSoftwareRegisterKeyId());
                        AppHelper.startActivity(intent);
					}
				});
			}
        } else if (nYear >= 2000 && 0 != nMonth && 0 != nDay) {
            // Clears any click listener that an earlier refresh attached in the transfer-out
            // branch.
            setClickListenerById(R.id.textViewDateTime, null);

            String text = nYear + "-" + nMonth + "-" + nDay;
            String securityId = SystemConfig.getInstance().getSoftwareRegisterKeyId();
            // Keys longer than 8 characters are appended masked as their first 2 and last 6
            // characters, e.g. ABCDEFGHIJ becomes AB***EFGHIJ. The suffix is left off for one
            // configuration and whenever ActivationManager.limitDate is positive.
            if (securityId.length() > 8) {
                setVisibilityById(R.id.linearLayoutAuthorization, View.GONE);
                if (AppId.APP_ID_SURVEY_SUNNAV_QX == AppHelper.getConfig() || ActivationManager.limitDate > 0) {

                } else {
                    text = text + TextUtil.format2("(%s***%s)", securityId.substring(0, 2), securityId.substring(securityId.length() - 6));
                }
            } else {
                setVisibilityById(R.id.linearLayoutAuthorization, View.GONE);
            }

            setTextById(R.id.textViewDateTime, text);

            // The remark turns + into a comma; a comma after the first character splits it into
            // company (part 0) and telephone (part 1), e.g. X+Y gives company X and telephone Y.
            String remarkText = SystemConfig.getInstance().getSoftwareRegisterRemark().replace("+", ",");
            if (remarkText.indexOf(",") > 0) {
                StringSplitter stringSplitter = new StringSplitter();
                stringSplitter.split(remarkText, ",");

                setTextById(R.id.textView_Company, stringSplitter.getString(0));
                setTextById(R.id.textView_Telephone, stringSplitter.getString(1));

                this.setVisibilityById(R.id.textView_Telephone, View.VISIBLE);
            }
        } else {
            //暂未启用 （功能未启用）
            setTextById(R.id.textViewDateTime, this.getString(R.string.SYS_FS_NOT_ENABLED));
            setVisibilityById(R.id.linearLayoutAuthorization, View.GONE);
        }

        // In Chinese, a positive limitDate hides the activation controls and shows the device
        // serial number when it is non-empty. Failing that, configurations that need a device
        // replace the date with a not-connected message until the link state is SUCCESS. The
        // factory-calibration configuration blanks the date.
        if (AppHelper.isChineseLanguage()) {
            if (ActivationManager.limitDate > 0) {
                if (!DeviceManager.getInstance().deviceInfo.serialNumber.isEmpty()) {
                    setTextById(R.id.textViewDeviceId, DeviceManager.getInstance().deviceInfo.serialNumber);
                }

                setVisibilityById(R.id.linearLayout_Activation, View.GONE);
                setVisibilityById(R.id.button_Activation_Trans_out, View.GONE);
                setVisibilityById(R.id.button_Activation, View.GONE);
            } else if (AppHelper.getConfig().requiresDeviceConnection()) {
                if (DeviceLinkManager.getInstance().getConnectState() != ConnectListener.ConnectState.SUCCESS) {
                    //未连接设备
                    setTextById(R.id.textViewDateTime, "未连接设备！");
                    setVisibilityById(R.id.linearLayout_Activation, View.GONE);
                    setVisibilityById(R.id.button_Activation_Trans_out, View.GONE);
                    setVisibilityById(R.id.button_Activation, View.GONE);
                }
            } else if (AppId.APP_ID_FACTORY_CALIBRATION == AppHelper.getConfig()) {
                setTextById(R.id.textViewDateTime, "");
                setVisibilityById(R.id.linearLayout_Activation, View.GONE);
            }
        }
	}
	
	@Override
	public void finish() {
		// Releases the transfer-out presenter before finishing; this is the only place it is
		// released.
		presenter.release();
		super.finish();	
	}

    // 处理接收到的事件
    public void onEventMainThread(SourceEvent sourceEvent) {
        // A non-success result shows its name as a message; in either case the waiting indicator
        // turned on before requestTransOut is hidden and the license info is redrawn.
        if (sourceEvent.getSource() != ResultCode.SUCCESS) {
            clearText(sourceEvent.getSource().getName());
        }

        setWaitingVisible(false);

        refreshActivationInfo();
    }

    // 处理接收到的事件
    public void onEventMainThread(CancelEvent sourceEvent) {
        // A cancel only redraws the license info; it does not hide the waiting indicator.
        refreshActivationInfo();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // View ids double as request codes for the activation and apply screens; the info is
        // refreshed regardless of resultCode, so a cancelled activation also redraws.
        switch (requestCode) {
            case R.id.button_Activation:
            case R.id.button_Apply: {
                refreshActivationInfo();
                break;
            }
        }
	}
	
    // 响应每次点击
    @Override
    public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.button_New_Version: {
		    Intent intent = new Intent(AboutProgramActivity.this, NewVersionWarningActivity.class);
            startActivity(intent);
		    break;
		}
        case R.id.button_Activation: {
			// 激活
			Intent intent = new Intent(this, SoftwareActivateActivity.class);
			startActivityForResult(intent, R.id.button_Activation);
			break;
		}
        case R.id.button_Activation_Trans_out: {
            // Transfer-out is offered only when the feature flags are positive; confirming shows
            // the waiting indicator, which the SourceEvent handler hides again.
            if (SoftwareAuthorization.getInstance().getFeatureFlags() > 0)
            {
    			MessageDialog.OnButtonClickListener listener = new MessageDialog.OnButtonClickListener() {		
    				@Override
    				public void onPositiveClick(View v, DialogInterface dialog, int which) {

                        setWaitingVisible(true);
                        presenter.requestTransOut();
    				}
    				
    				@Override
    	    		public void onNegativeClick(View v, DialogInterface dialog, int which) {

    				}
    			};
    			
    			MessageDialog messageDialog = new MessageDialog(this, this.getString(R.string.string_prompt), this.getString(R.string.string_trans_out_register), this.getString(R.string.button_ok), this.getString(R.string.button_cancel));
    			messageDialog.setListener(listener);
    			messageDialog.show();
            }
            else {
                clearText(this.getString(R.string.string_no_trans_out_register_info));
            }
		    break;
		}
        case R.id.button_Feedback: {
            Intent intent = new Intent(AboutProgramActivity.this, UserFeedbackActivity.class);
            startActivity(intent);
            break;		               
        }
        case R.id.button_Copy: {
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            // Copies whatever the device-id view currently shows, which may be the device serial
            // number rather than the machine code.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("id", this.getTextById(R.id.textViewDeviceId)));
            clearText(this.getString(R.string.toast_copy_finish));
            break;
        }
        case R.id.button_Apply: {
            Intent intent = new Intent(this, ApplyForRegisterCodeActivity.class);
            startActivityForResult(intent, R.id.button_Apply);
            break;
        }
        case R.id.textViewDeviceId: {
            try {
                MultiFormatWriter qrCodeWriter = new MultiFormatWriter();

                // Re-decoding the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so ZXing's
                // default ISO-8859-1 encoding writes the original bytes into the 1000x250 CODE_128
                // barcode.
                String encode_content = new String(SoftwareAuthorization.getInstance().getMachineCode().getBytes("UTF-8"), "ISO-8859-1");
                BitMatrix matrix = null;
                matrix = qrCodeWriter.encode(encode_content, BarcodeFormat.CODE_128, 1000, 250);

                Bitmap bitmap = new BarcodeEncoder().createBitmap(matrix);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText(SoftwareAuthorization.getInstance().getMachineCode());
                textView.setTextSize(20);

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);

                linearLayout.addView(imageView);
                linearLayout.addView(textView);

                // The dialog has no negative button text and empty listeners, so OK adds no action
                // of its own.
                MessageDialog messageDialog = new MessageDialog(this, linearLayout, this.getString(R.string.dialog_scan_code_128_title), null, this.getString(R.string.button_ok));
                messageDialog.setListener(new MessageDialog.OnButtonClickListener()
                {
                    @Override
                    public void onPositiveClick(View v, DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onNegativeClick(View v, DialogInterface dialog, int which) {
                    }
                });
                messageDialog.show();
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        default:
            break;
		}

	}
	
    private void setupContentView() {
        // Two configurations, matched by app tag string or by app id, get their own layout; each
        // layout must contain every id this class looks up.
        if (AppHelper.getConfig().getAppTag().equals("Android_Survey_Tersus") || AppId.APP_ID_SURVEY_TERSUS_BEIDOU == AppHelper.getConfig()) {
            setContentView(R.layout.activity_program_about_tersus);
        } else {
            setContentView(R.layout.activity_program_about);
        }

        CustomActivityTitle customActivityTitle = (CustomActivityTitle) this.findViewById(R.id.customActivityTitle);
        // Sharing is enabled only when a software app URL is configured.
        customActivityTitle.setRightButtonEnable(!SystemConfig.getInstance().getSoftwareAppUrl().isEmpty());
        customActivityTitle.setOnRightClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareProgramInfo();
            }
        });
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Reapplies the saved language before re-inflating, so the new layout uses that locale's
        // strings; the screen is filled again because setContentView drops the old views and their
        // listeners.
        SystemConfig.getInstance().getLanguageType().applyLocale(this);

        setupContentView();
        populateAboutInfo();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setupContentView();

		// 初始化控件
		populateAboutInfo();
	}
}
