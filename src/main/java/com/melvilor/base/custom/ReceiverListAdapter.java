/*
 * Turns a list of RtkConfig objects into grid rows, one row per configuration, for display and
 * selection. getView inflates a row once, caches its subviews in an ItemViewHolder stored as the
 * view's tag, and on every bind rebuilds the detail lines from the config's role and data-link
 * settings. A configIndex below 256 marks a preset, and presets never get a selection checkbox, a
 * delete button or a share button. Selection mode, the checked state and the selected position
 * come from inherited adapter state. The row's action buttons forward to the shared
 * ItemActionListener, whose callbacks take no position argument.
 */
package com.melvilor.base.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.survey.config.DataLinkType;
import app.survey.config.RtkConfig;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.widget.CustomLabelTextView;

import java.util.ArrayList;

/**
 * Row layout, click wiring and selection state come from BaseGridAdapter. This subclass adds only
 * the RtkConfig data and how each config is rendered.
 */
public class ReceiverListAdapter extends BaseGridAdapter {

    /**
     * The caller's list is held by reference, so later changes to that list show up on the next
     * getCount or getView call. It must not be null, because getCount calls size() on it.
     */
    private ArrayList<RtkConfig> items = null;

    /**
     * Sets the inherited actionListener and context fields. The listener may be null, since every
     * button handler checks it before calling it. The context is used both to inflate rows and to
     * build each CustomLabelTextView.
     */
    public ReceiverListAdapter(Context context, ItemActionListener listener, ArrayList<RtkConfig> items){

        this.actionListener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public boolean isPresetItem(int position)
    {
        // The position must be in range. Out of range, getItem returns null and reading
        // configIndex throws.
        RtkConfig rtkConfig = (RtkConfig)getItem(position);
        // The 256 threshold splits preset configs from user-created ones. For example, configIndex
        // 12 is a preset (true) and configIndex 256 or 300 is not (false). getView applies the
        // same test to decide whether a checkbox, delete and share are offered.
        return (rtkConfig.configIndex < 256);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The bounds check turns a bad index into null instead of an exception. With three items,
        // positions 0 to 2 return elements and position 3 or -1 returns null.
        if (0 <= position && position < this.items.size())
            return this.items.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        ItemViewHolder holder = null;
        // A null convertView means there is no recycled row, so the layout is inflated and every
        // subview is looked up once. A recycled view already carries its holder in its tag.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.layout_gridview_common_item, null);
            holder = new ItemViewHolder();
            {
                // The lookups are cached in the holder so that later binds of a recycled view skip
                // findViewById.
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkButton_Value);
                holder.itemLayout = view.findViewById(R.id.grid_item_layout);
                // The long-press listener is attached only when the view is inflated. A reused
                // view keeps it for whatever position it later shows, so the handler reads nothing
                // tied to a position itself.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long-press only turns on selection mode when it is off and
                        // longPressEnabled allows it. The same view is then passed to
                        // itemClickListener, so the pressed row goes through the normal click handling
                        // using the position in its tag.
                        if(!isSelectionMode() && longPressEnabled)
                        {
                            setSelectionMode(true);
                            itemClickListener.onClick(v);
                            return true;
                        }
                        // Otherwise returning false leaves the long-press unconsumed, so the platform's
                        // normal touch handling still applies after this handler runs.
                        return false;
                    }
                });
                holder.nameView = (TextView) view.findViewById(R.id.textView_Name);
                holder.valueLayout = (LinearLayout) view.findViewById(R.id.linearLayout_Value);
                holder.buttonLayout = view.findViewById(R.id.linearLayout_ItemButton);
                holder.editButton = view.findViewById(R.id.button_Edit);
                holder.shareButton = view.findViewById(R.id.button_Share);
                holder.deleteButton = view.findViewById(R.id.button_Delete);
                holder.applyButton = view.findViewById(R.id.button_Apply);
                // The edit button's caption is replaced with the details string, and the share
                // container is made visible. Neither depends on the item, so both are done once
                // per inflated view. Per-item visibility of the share button itself is decided
                // further down.
                TextView editLabelView = view.findViewById(R.id.textView_Edit);
                editLabelView.setText(R.string.button_details);
                View linearLayoutShare= view.findViewById(R.id.linearLayout_Share);
                linearLayoutShare.setVisibility(View.VISIBLE);
            }
            // The holder is stored as the tag so the else branch can get it back without new
            // lookups.
            view.setTag(holder);

        } else
        {
            view = convertView;
            // This relies on every view passed back in as convertView having been inflated by this
            // method with an ItemViewHolder tag.
            holder = (ItemViewHolder) view.getTag();
        }

        RtkConfig rtkConfig = (RtkConfig) getItem(position);
        // getItem yields null only for a position outside the list, and binding stops here in that
        // case.
        if (rtkConfig == null)
            return null;

        // The checkbox shows only when both conditions hold. In selection mode, configIndex 300
        // shows a checkbox and configIndex 5 hides it. Outside selection mode it is always hidden.
        holder.checkBox.setVisibility((this.isSelectionMode() && (rtkConfig.configIndex >= 256)) ? View.VISIBLE : View.GONE);

        // The checked state is refreshed only in selection mode. Outside it, the checkbox is
        // hidden, so a stale state left on a recycled view is not seen.
        if (this.isSelectionMode())
        {
            holder.checkBox.setChecked(this.isItemChecked(position));
        }

        // The position tag is rewritten on every bind because a recycled view may now stand for a
        // different row. The shared click listener and the long-press handler read it to find the
        // row.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(this.itemClickListener);

        //local name
        holder.nameView.setText(String.format("%s(%s)", rtkConfig.getConfigName(), rtkConfig.role.getLabel()));

        // Detail lines are cleared first. A recycled view still holds the CustomLabelTextViews of
        // the row it showed before, and without this they would pile up.
        holder.valueLayout.removeAllViews();
        CustomLabelTextView customLabelTextView;
        // Only Base and Rover add detail lines. Any other role falls to default and shows just the
        // title.
        switch (rtkConfig.role) {
            case Base:
                customLabelTextView = new CustomLabelTextView(this.context);
                // The first Base line pairs the base name with the protocol that resolveProtocol()
                // gives.
                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_base_id), rtkConfig.baseSettings.name),
                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_difference_mode), rtkConfig.baseSettings.resolveProtocol()));
                holder.valueLayout.addView(customLabelTextView);

                customLabelTextView = new CustomLabelTextView(this.context);
                // The second Base line shows the base mode label, and one of two strings picked by
                // useLocalCoord.
                customLabelTextView.setLabelValue(rtkConfig.baseSettings.mode.getLabel(), rtkConfig.baseSettings.useLocalCoord ? AppHelper.getStringById(R.string.string_setting_ppk_enable) : AppHelper.getStringById(R.string.string_setting_ppk_disable));
                holder.valueLayout.addView(customLabelTextView);

                // Base rows test workMode with three separate checks (network-based, UHF radio,
                // extended serial port) rather than one switch. A mode that passes more than one
                // test adds each matching block, in this order.
                if (rtkConfig.linkSettings.workMode.isNetworkBased()) {
                    customLabelTextView = new CustomLabelTextView(this.context);
                    customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_connect_mode), rtkConfig.linkSettings.baseSettings.connectMode.getDisplayName()));
                    holder.valueLayout.addView(customLabelTextView);

                    // Each connect mode adds its own extra lines after the shared connect-mode
                    // line. A mode with no case here, such as TERSUS_NET, adds only that shared
                    // line. Base rows read baseMountPoint directly, while Rover rows call
                    // getMountPoint().
                    switch (rtkConfig.linkSettings.baseSettings.connectMode) {
                        case NTRIP:
                        case CUSTOM:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            // NTRIP and CUSTOM share this branch. Host and port go on one line,
                            // and the base mount point goes on a second, label-only line.
                            customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                    TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                            holder.valueLayout.addView(customLabelTextView);

                            customLabelTextView = new CustomLabelTextView(this.context);
                            customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_base_ntrip_mount_point), rtkConfig.linkSettings.baseSettings.baseMountPoint));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                        case PPP:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                    TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                        case NTRIP_ALLYNAV:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            // NTRIP_ALLYNAV shows only the base mount point, with no host or port.
                            customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_base_ntrip_mount_point), rtkConfig.linkSettings.baseSettings.baseMountPoint));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                        case CUSTOM2:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                    TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                            holder.valueLayout.addView(customLabelTextView);

                            customLabelTextView = new CustomLabelTextView(this.context);
                            // CUSTOM2 reuses the two mount-point fields as group and sub-group
                            // numbers. baseMountPoint is shown as the group and mountpoint as the
                            // sub-group.
                            customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_group_number), rtkConfig.linkSettings.baseSettings.baseMountPoint),
                                    TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_sub_group_number), rtkConfig.linkSettings.baseSettings.mountpoint));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                        case TCP_SERVER:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            // TCP_SERVER shows only the port, with no host line.
                            customLabelTextView.setLabel(TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                        case CUSTOM3:
                            customLabelTextView = new CustomLabelTextView(this.context);
                            customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                    TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                            holder.valueLayout.addView(customLabelTextView);
                            break;
                    }
                }

                // The radio block shows the protocol from resolveDeviceType() in its first line.
                // Its second line shows power and frequency, where frequency is formatted through
                // formatFixed.
                if (rtkConfig.linkSettings.workMode.usesUhfRadio()) {
                    customLabelTextView = new CustomLabelTextView(this.context);
                    customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_protocol), rtkConfig.linkSettings.networkSettings.resolveDeviceType().getDisplayName()));
                    holder.valueLayout.addView(customLabelTextView);

                    customLabelTextView = new CustomLabelTextView(this.context);
                    customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_power), rtkConfig.linkSettings.networkSettings.power.toString()),
                            TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_frequency), TextUtil.formatFixed(rtkConfig.linkSettings.networkSettings.getFrequency(), 4, true)));
                    holder.valueLayout.addView(customLabelTextView);
                }

                // This is an exact match on ExtendSerialPort, unlike the predicate checks above.
                // It adds one line with the baud rate.
                if (rtkConfig.linkSettings.workMode == DataLinkType.ExtendSerialPort) {
                    customLabelTextView = new CustomLabelTextView(this.context);
                    customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                            TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_baud_rate), rtkConfig.linkSettings.radioSettings.baudRate));
                    holder.valueLayout.addView(customLabelTextView);

                    boolean bThirdWire = rtkConfig.linkSettings.radioSettings.enabled;
                }

                break;
            case Rover:

                customLabelTextView = new CustomLabelTextView(this.context);
                // The first Rover line pairs pollInterval with one of two strings chosen by
                // autoSave.
                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_cut_angle), rtkConfig.roverSettings.pollInterval),
                        rtkConfig.roverSettings.autoSave ? AppHelper.getStringById(R.string.string_setting_ppk_enable) : AppHelper.getStringById(R.string.string_setting_ppk_disable));
                holder.valueLayout.addView(customLabelTextView);

                // Rover rows switch on the exact workMode. A mode without a case here adds nothing
                // beyond the first line.
                switch (rtkConfig.linkSettings.workMode) {
                    case Network:
                        customLabelTextView = new CustomLabelTextView(this.context);
                        customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_connect_mode), rtkConfig.linkSettings.baseSettings.connectMode.getDisplayName()));
                        holder.valueLayout.addView(customLabelTextView);

                        // Compared with Base, the Rover connect modes include TERSUS_NET and leave
                        // out TCP_SERVER. Mount points come from getMountPoint() instead of the
                        // baseMountPoint field.
                        switch (rtkConfig.linkSettings.baseSettings.connectMode) {
                            case NTRIP:
                            case CUSTOM:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                                holder.valueLayout.addView(customLabelTextView);

                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ntrip_mount_point), rtkConfig.linkSettings.baseSettings.getMountPoint()));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                            case PPP:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                            case NTRIP_ALLYNAV:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ntrip_mount_point), rtkConfig.linkSettings.baseSettings.getMountPoint()));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                            case TERSUS_NET:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ntrip_mount_point), rtkConfig.linkSettings.baseSettings.getMountPoint()));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                            // As on Base rows, CUSTOM2 shows baseMountPoint as the group number
                            // and mountpoint as the sub-group number.
                            case CUSTOM2:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                                holder.valueLayout.addView(customLabelTextView);

                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_group_number), rtkConfig.linkSettings.baseSettings.baseMountPoint),
                                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_sub_group_number), rtkConfig.linkSettings.baseSettings.mountpoint));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                            case CUSTOM3:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.baseSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.baseSettings.port));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                        }
                        break;
                    case UHF:
                        customLabelTextView = new CustomLabelTextView(this.context);
                        customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_protocol), rtkConfig.linkSettings.networkSettings.resolveDeviceType().getDisplayName()));
                        holder.valueLayout.addView(customLabelTextView);

                        customLabelTextView = new CustomLabelTextView(this.context);
                        // The channel is formatted with formatInt, and the frequency uses the same
                        // formatFixed call as the Base radio line.
                        customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_channel), TextUtil.formatInt(rtkConfig.linkSettings.networkSettings.channel)),
                                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_radio_frequency), TextUtil.formatFixed(rtkConfig.linkSettings.networkSettings.getFrequency(), 4, true)));
                        holder.valueLayout.addView(customLabelTextView);
                        break;
                    case ExtendSource:
                        // ExtendSource reads everything from ntripSettings rather than
                        // baseSettings. That includes its connect mode, so the switch below has
                        // its own set of CORS mode cases.
                        customLabelTextView = new CustomLabelTextView(this.context);
                        customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                                TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_connect_mode), rtkConfig.linkSettings.ntripSettings.connectMode.getDisplayName()));
                        holder.valueLayout.addView(customLabelTextView);

                        switch (rtkConfig.linkSettings.ntripSettings.connectMode) {
                            // NTRIP shows host and port on one line and the mount point on a
                            // second, label-only line.
                            case CORS_CONNECT_MODE_NTRIP:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.ntripSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.ntripSettings.port));
                                holder.valueLayout.addView(customLabelTextView);

                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ntrip_mount_point), rtkConfig.linkSettings.ntripSettings.mountpoint));
                                holder.valueLayout.addView(customLabelTextView);
                                break;

                            // TCP shows only the host-and-port line.
                            case CORS_CONNECT_MODE_TCP:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.ntripSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.ntripSettings.port));
                                holder.valueLayout.addView(customLabelTextView);
                                break;

                            case CORS_CONNECT_MODE_TERSUS_NET:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabel(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_ntrip_mount_point), rtkConfig.linkSettings.ntripSettings.mountpoint));
                                holder.valueLayout.addView(customLabelTextView);
                                break;

                            case CORS_CONNECT_MODE_HUACE:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.ntripSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.ntripSettings.port));
                                holder.valueLayout.addView(customLabelTextView);

                                customLabelTextView = new CustomLabelTextView(this.context);
                                // HUACE shows the mountpoint field under the base-id label, with
                                // an empty value column.
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_huace_base_id), rtkConfig.linkSettings.ntripSettings.mountpoint), "");
                                holder.valueLayout.addView(customLabelTextView);
                                break;

                            case CORS_CONNECT_MODE_ZHD:
                                customLabelTextView = new CustomLabelTextView(this.context);
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_server_ip), rtkConfig.linkSettings.ntripSettings.host),
                                        TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_remote_port), rtkConfig.linkSettings.ntripSettings.port));
                                holder.valueLayout.addView(customLabelTextView);

                                customLabelTextView = new CustomLabelTextView(this.context);
                                // ZHD shows mountpoint as the group number and username as the
                                // sub-group number.
                                customLabelTextView.setLabelValue(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_group_number), rtkConfig.linkSettings.ntripSettings.mountpoint),
                                        TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.string_sub_group_number), rtkConfig.linkSettings.ntripSettings.username));
                                holder.valueLayout.addView(customLabelTextView);
                                break;
                        }
                        break;
                    case ExtendSerialPort:
                        customLabelTextView = new CustomLabelTextView(this.context);
                        // The serial-port Rover line matches the Base one, showing the mode name
                        // and the baud rate.
                        customLabelTextView.setLabelValue(rtkConfig.linkSettings.workMode.getDisplayName(),
                                TextUtil.format2("%s:%d", AppHelper.getStringById(R.string.string_baud_rate), rtkConfig.linkSettings.radioSettings.baudRate));
                        holder.valueLayout.addView(customLabelTextView);

                        boolean bThirdWire = rtkConfig.linkSettings.radioSettings.enabled;
                        break;
                }

                break;

            default:
                break;
        }

        // Only the row at selectedPosition shows the action-button bar. Every other bind takes the
        // else branch and hides it, so at most one row shows buttons at a time.
        if (this.selectedPosition == position) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            // Delete and share are offered only for non-preset configs (configIndex 256 or more).
            // Presets get both buttons hidden.
            if (rtkConfig.configIndex >= 256) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);
                // New listeners are attached on each bind of the selected row. The callbacks carry
                // no position, so the receiver has to work out which item is meant from its own
                // state.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        if (null != actionListener) {
                            actionListener.onItemDelete();
                        }
                    }
                });

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        if (null != actionListener) {
                            actionListener.onItemShare();
                        }
                    }
                });
            } else
            {
                holder.deleteButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
            }

            // Edit and apply are wired for every selected row, presets included.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onItemEdit();
                    }
                }
            });
            holder.applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != actionListener) {
                        actionListener.onItemApply();
                    }
                }
            });
        } else {
            // Hiding the bar and detaching these listeners keeps a recycled view, once showing a
            // selected row, from firing actions for a row that is no longer selected.
            holder.buttonLayout.setVisibility(View.GONE);
            holder.editButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
            holder.applyButton.setOnClickListener(null);
        }

        return view;
    }

}
