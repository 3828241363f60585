/*
 * Lets the user edit a demo device setup held in one comma-separated string. Its fields are
 * latitude, longitude, altitude, direction, speed and a fix-type id. initViews reads the string
 * from the DemoDeviceConfig extra into the form. onActivityResult can overwrite the three
 * coordinate fields with a point picked from the point library. onClick on OK writes the fields
 * back in the same order and returns them as result 998, and finish closes a visible input panel
 * before it closes the screen.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.widget.CustomCheckButton;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.base.widget.CustomLabelLayout;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.project.data.PointMode;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

public class DemoActivity extends CommonBaseActivity implements View.OnClickListener
{
    /**
     * Needs the activity_demo layout in place, because every step looks up its views by id;
     * onCreate calls it right after setContentView.
     */
    private void initViews()
    {

        CustomLabelLayout labelLayout = (CustomLabelLayout) findViewById(R.id.labelLayout_StartCoordinate);
        // Without an open project the label's right click stays unwired, so no point can be
        // picked.
        if (ProjectManager.getInstance().isProjectOpened())
        {
            labelLayout.setOnRightClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("PointLibraryMode", PointMode.MODE_SELECT_POINT.getValue());

                    intent.putExtras(bundle);
                    intent.setClass(DemoActivity.this, PointLibraryActivityV2.class);
                    // The label's view id doubles as the request code, and onActivityResult
                    // matches on it to know that the reply carries a picked point.
                    startActivityForResult(intent, R.id.labelLayout_StartCoordinate);
                }
            });
        }
        
        setClickListenerById(R.id.button_OK, this);
        
        CustomInputView inputView = (CustomInputView) findViewById(R.id.inputViewCustom);
        // The custom input panel is bound to the five numeric fields only when the layout has it
        // and the system config is ready; otherwise the fields stay unbound.
        if (inputView != null && SystemConfig.getInstance().isReady())
        {
            bindInputView(R.id.editText_Latitude, inputView);
            bindInputView(R.id.editText_Longitude, inputView);
            bindInputView(R.id.editText_Altitude, inputView);
            bindInputView(R.id.editText_Speed, inputView);
            bindInputView(R.id.editText_Direction, inputView);
        }

        // A missing extra becomes an empty string so the split below still runs. Fields are read
        // by position: 30.5,114.2,20,-1,1.5,4 gives latitude 30.5, longitude 114.2, altitude 20, a
        // random direction, speed 1.5 and fix id 4.
        String strConfig = getIntent().getStringExtra("DemoDeviceConfig");
        if (strConfig == null)
        {
            strConfig = "";
        }
        StringSplitter strSplitter = new StringSplitter();
        int nCount = strSplitter.split(strConfig, ",");

        setAngleValueWithUnit(R.id.editText_Latitude, strSplitter.getDouble(0), AngleFormat.AXIS_NORTH_SOUTH);
        setAngleValueWithUnit(R.id.editText_Longitude, strSplitter.getDouble(1), AngleFormat.AXIS_EAST_WEST);
        setDistanceValue(R.id.editText_Altitude, strSplitter.getDouble(2));
        
        // Direction starts at -1, the random marker, so a config with three fields or fewer
        // (nCount <= 3) opens with Random checked.
        double angle = -1;
        if (nCount > 3)
        {
            angle = strSplitter.getDouble(3);
        }
        CustomCheckButton checkButton = (CustomCheckButton) findViewById(R.id.checkButton_Random);
        checkButton.setOnCheckedChangeListener(new CustomCheckButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(Button buttonView, boolean isChecked)
            {
                setVisibilityById(R.id.editText_Direction, isChecked ? View.GONE : View.VISIBLE);
            }
        });

        // a negative direction means a random direction
        checkButton.setChecked(angle < -0.01);

        // The -0.01 threshold treats any negative direction as random. The field is then set to 0,
        // so unchecking Random later shows a valid angle instead of -1.
        if (angle < -0.01)
        {
            setCheckedById(R.id.checkButton_Random, true);
            setVisibilityById(R.id.editText_Direction, View.GONE);

            angle = 0;
        }
        setAngleValue(R.id.editText_Direction, angle);
        
        setDistanceValue(R.id.editText_Speed, strSplitter.getDouble(4));
        
        // Each solution label uses its FixType value as id, so the id read from field 5 and the id
        // written by onClick are the same numbers; the random entry maps to FIX_TYPE_NO_DATA.
        CustomTextViewLayoutSelect viewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectSolution);
        viewLayoutSelect.addLabelWithId(getString(R.string.string_random), FixType.FIX_TYPE_NO_DATA.getValue());
        viewLayoutSelect.addLabelWithId(getString(R.string.string_solution_single), FixType.FIX_TYPE_GPS.getValue());
        viewLayoutSelect.addLabelWithId(getString(R.string.string_solution_dgnss), FixType.FIX_TYPE_DGPS.getValue());
        viewLayoutSelect.addLabelWithId(getString(R.string.string_solution_float), FixType.FIX_TYPE_FRTK.getValue());
        viewLayoutSelect.addLabelWithId(getString(R.string.string_solution_fixed), FixType.FIX_TYPE_FIXED.getValue());
        viewLayoutSelect.setDefaultIndex(FixType.FIX_TYPE_NO_DATA.getValue());

        int nIdFixType = strSplitter.getInt(5);
        viewLayoutSelect.selectById(nIdFixType);

        // With the QXWZ_SDK extra the title, Random, direction, speed and solution views are
        // hidden, but OK still reads their values into the result string.
        boolean bQxwzSdk = getIntent().getBooleanExtra("QXWZ_SDK", false);
        if (bQxwzSdk)
        {
            setVisibilityById(R.id.labelLayout_Title, View.GONE);
            setVisibilityById(R.id.checkButton_Random, View.GONE);
            setVisibilityById(R.id.editText_Direction, View.GONE);
            setVisibilityById(R.id.editText_Speed, View.GONE);
            setVisibilityById(R.id.layoutSelectSolution, View.GONE);
           
        }
    }

    
    @Override
    public void finish()
    {
        View inputView = findViewById(R.id.inputViewCustom);
        
        // A first finish, from back or close, only hides a visible input panel; a second call
        // closes the activity.
        if (inputView != null && inputView.getVisibility() == View.VISIBLE)
        {
            inputView.setVisibility(View.GONE);
            
            return;
        }
        else
        {
            super.finish();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Replies with any result code other than 998 are ignored, including a cancelled pick.
        if (998 != resultCode)
        {
            return;
        }

        if (R.id.labelLayout_StartCoordinate == requestCode && data != null)
        {
            // A reply without ObjectID looks up key -1; a null point record leaves the fields
            // unchanged.
            long lPointKey = data.getLongExtra("ObjectID", -1);
            PointRecord3 pointRecord = ProjectDatabase.getInstance().getPoint(lPointKey);
            if (pointRecord == null)
            {
                return;
            }
            // Coordinates from the point's survey record are preferred; a point without one falls
            // back to its stored BLH coordinate (latitude, longitude, height).
            if (pointRecord.surveyRecord != null)
            {
                setAngleValueWithUnit(R.id.editText_Latitude, pointRecord.surveyRecord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                setAngleValueWithUnit(R.id.editText_Longitude, pointRecord.surveyRecord.getLongitude(), AngleFormat.AXIS_EAST_WEST);
                setDistanceValue(R.id.editText_Altitude, pointRecord.surveyRecord.getAltitude());
            }
            else
            {
                tagBLHCoord blh = pointRecord.getCoord();
                
                setAngleValueWithUnit(R.id.editText_Latitude, blh.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH);
                setAngleValueWithUnit(R.id.editText_Longitude, blh.getLongitude(), AngleFormat.AXIS_EAST_WEST);
                setDistanceValue(R.id.editText_Altitude, blh.getHeight());
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.button_OK:
        {
            double angle = getAngleValue(R.id.editText_Direction);
            if (getCheckedById(R.id.checkButton_Random))
            {
                angle = -1;
            }
            else
            {
                // Brings a typed direction into [0, 360): -30 becomes 330, and 725 becomes 5.
                while (angle < 0)
                {
                    angle += 360.0;
                }
                while (angle >= 360)
                {
                    angle -= 360.0;
                }
            }

            CustomTextViewLayoutSelect viewLayoutSelect = (CustomTextViewLayoutSelect) findViewById(R.id.layoutSelectSolution);
            // Latitude and longitude keep 10 decimals, altitude and speed 4, and direction 8. The
            // order must match the positions initViews reads, and the last field is the selected
            // label's FixType id.
            String strText = TextUtil.format2("%s,%s,%s,%s,%s,%s", 
                    TextUtil.formatFixed(getAngleValue(R.id.editText_Latitude), 10, true),
                    TextUtil.formatFixed(getAngleValue(R.id.editText_Longitude), 10, true),
                    TextUtil.formatFixed(getConvertedValueById(R.id.editText_Altitude), 4, true),
                    TextUtil.formatFixed(angle, 8, true),
                    TextUtil.formatFixed(getConvertedValueById(R.id.editText_Speed), 4, true),
                    viewLayoutSelect.getSelectedId());

            Intent resultIntent = new Intent();
            resultIntent.putExtra("DemoDeviceConfig", strText);
            setResult(998, resultIntent);
            // The panel is hidden first because finish() would otherwise only hide a visible panel
            // and keep the screen open.
            setVisibilityById(R.id.inputViewCustom, View.GONE);            
            finish();
        }
        break;
        
        default:
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo);

        initViews();
    }
    
    
}
