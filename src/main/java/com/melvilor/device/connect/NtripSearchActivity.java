/*
 * Connects an NTRIP client as soon as the screen opens, reads the reply as text lines and lists
 * each mount point it finds, returning the one the user taps to the caller. Bytes arrive through
 * the DataListener and are appended to ntripLineReader, and lines are read back out of it. Each
 * line goes to handleSourceTableLine, which posts message 0 (clear the list) or 1 (add a row) to
 * uiHandler, so the views change on the thread that owns them. Pressing OK connects again, and
 * finish() closes the client before the activity ends.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomTextViewListLayout;
import com.melvilor.software.SoftwareAuthorization;

import app.device.link.DataListener;
import app.device.link.NtripClientLink;

public class NtripSearchActivity extends CommonBaseActivity implements View.OnClickListener {
    private NtripClientLink ntripClient = new NtripClientLink();

    /**
     * One buffer for the life of the activity; every onData chunk is appended to it, and lines are
     * read from it until readLine returns null.
     */
    private ByteQueue ntripLineReader = new ByteQueue();

    /**
     * Created while the activity is constructed on its own thread, so handleMessage runs there and
     * may touch views even though lines are parsed in the data callback.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    ((CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable)).clearValues();
                    break;
                case 1:
                    // Message 1 carries the mount point under the key MountPoint; each one
                    // inflates a fresh row with its icon hidden.
                    View viewConnect = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_gridview_bluetooth_item, null);

                    ((TextView) viewConnect.findViewById(R.id.textView_Name)).setText(msg.getData().getString("MountPoint"));

                    ((ImageView) viewConnect.findViewById(R.id.imageView_Icon)).setVisibility(View.GONE);

                    viewConnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's own label is read back on tap, so the value returned is
                            // exactly the text shown.
                            String strSelect = ((TextView) v.findViewById(R.id.textView_Name)).getText().toString();
                            returnMountPoint(strSelect);
                        }
                    });

                    CustomTextViewListLayout viewLayoutAvailable = (CustomTextViewListLayout) findViewById(R.id.viewListLayoutAvailable);

                    View viewLine = viewConnect.findViewById(R.id.viewLine);
                    // The count is read before addRowView, so 0 means this is the first row, and the
                    // first row gets no divider line.
                    if (0 >= viewLayoutAvailable.getCount()) {
                        viewLine.setVisibility(View.GONE);
                    } else {
                        viewLine.setVisibility(View.VISIBLE);
                    }

                    viewLayoutAvailable.addRowView(viewConnect);
                    break;
            }
        }
    };

    /**
     * Hands the chosen mount point back under the extra MountPoint with result code 998; finish()
     * then also closes the client.
     */
    private void returnMountPoint(final String strValue) {
        Intent intent = new Intent();
        intent.putExtra("MountPoint", strValue);
        setResult(998, intent);
        finish();
    }

    private void bindButtons() {
        setClickListenerById(R.id.button_OK, this);
    }

    private void startClient() {
        ntripClient.connectRaw();
    }

    /**
     * Handles one line; blank lines and lines starting with @ or $ are dropped, and a line that
     * matches none of the checks below is ignored.
     */
    private void handleSourceTableLine(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }

        // 忽略以 @ 或 $ 開頭的行
        if (value.startsWith("@") || value.startsWith("$")) {
            return;
        }

        // 回應頭：清空列表
        if (value.indexOf("SOURCETABLE 200 OK") != -1 || value.indexOf("SOURCETABLE ICY 200 OK") != -1) {
            // Sent on each response header, so a repeated search clears the previous rows before
            // new ones arrive.
            uiHandler.sendEmptyMessage(0);
            return;
        }

        // 节点行
        if (value.indexOf("STR;") != -1) {
            // The STR; marker may appear anywhere in the line. With STR;MP1;ident the split gives
            // three fields and MP1 is posted; STR;MP1 gives only two fields and is dropped.
            String[] fields = value.split(";");
            if (fields.length > 2) {
                String name = fields[1];
                Bundle bundle = new Bundle();
                bundle.putString("MountPoint", name);

                Message message = new Message();
                message.what = 1;
                message.setData(bundle);
                if (uiHandler != null) {
                    uiHandler.sendMessage(message);
                }
            }
            return;
        }

        // 节点列表结束
        if (value.indexOf("ENDSOURCETABLE") != -1) {
            return;
        }

    }

    @Override
    public void finish() {
        // Closing in finish() also covers a row tap, which reaches finish() through
        // returnMountPoint.
        ntripClient.close();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_OK) {
            // Runs connectRaw again with the source and listener set in onCreate.
            startClient();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntrip_search);

        // The source is five colon-separated fields: a host, port 4060, an empty field, the serial
        // prefix from SoftwareAuthorization and a fixed string.
        ntripClient.setSource(TextUtil.format2("%s:%d:%s:%s:%s", "debug.caster.example", 4060, "", SoftwareAuthorization.getInstance().getSerialPrefix(), "debug"));

        // Set before the first startClient call, so the consumer is in place when connectRaw runs.
        ntripClient.setDataConsumer(new DataListener() {
            @Override
            public void onData(int size, byte[] data) {
                ntripLineReader.append(data, size);
                String line;
                // Drains each line the queue can return now; every line is handled before the next
                // chunk is appended.
                while ((line = ntripLineReader.readLine(false)) != null) {
                    handleSourceTableLine(line);
                }
            }
        });

        bindButtons();

        startClient();
    }
}
