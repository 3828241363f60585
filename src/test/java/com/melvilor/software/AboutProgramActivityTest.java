package com.melvilor.software;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alpha.surpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutProgramActivityTest {

    private static String text(AboutProgramActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnregisteredLicenceShowsNotEnabledAndCannotBeTransferredOut() {
        AboutProgramActivity activity = Robolectric.buildActivity(AboutProgramActivity.class).setup().get();
        assertEquals(SoftwareAuthorization.getInstance().getMachineCode(), text(activity, R.id.textViewDeviceId));
        assertEquals(activity.getString(R.string.SYS_FS_NOT_ENABLED), text(activity, R.id.textViewDateTime));

        activity.findViewById(R.id.button_Activation_Trans_out).performClick();
        assertEquals(activity.getString(R.string.string_no_trans_out_register_info), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.button_Activation).performClick();
        ShadowActivity.IntentForResult activate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SoftwareActivateActivity.class.getName(), activate.intent.getComponent().getClassName());
    }
}
