/*
 * Builds one input view for each attribute of a CodeTable, fills the views from a list of strings,
 * and returns the typed values. It also supplies the code, description, labels and a coordinate to
 * file attributes, as their FileAttrCoordSource. setEntity must come before onCreateView, because
 * buildItemViews reads the field count. setValues may come before or after, since both
 * buildItemViews and loadData copy values by attribute index. itemViews and itemIndexes stay
 * parallel: an attribute type with no view is skipped in both. The coordinate is either the fixed
 * point given by setCoordinate or the device's current position.
 */
package com.melvilor.gis.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.widget.CustomInputView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.nmeaparse.FixType;

import app.gis.attr.input.AttrInputView;
import app.gis.attr.input.CheckBoxAttrInput;
import app.gis.attr.input.DateTimeAttrInput;
import app.gis.attr.input.GisDoubleAttrView;
import app.gis.attr.input.GisFileAttrView;
import app.gis.attr.input.GisIntAttrView;
import app.gis.attr.input.GisMenuAttrView;
import app.gis.attr.input.GisMultiCheckAttrView;
import app.gis.attr.input.TextAttrPanel;
import app.dict.io.AttrItem;
import app.dict.io.CodeTable;
import app.cad.entity.Point3D;

import java.util.ArrayList;

public class GisEntityItemInfoFragment extends CommonV4Fragment implements GisFileAttrView.FileAttrCoordSource {
    private CodeTable entity = null;

    /**
     * Holds views only for attributes whose type createItemView supports.
     */
    private ArrayList<AttrInputView> itemViews = new ArrayList<AttrInputView>();

    /**
     * Attribute index of each entry in itemViews, at the same position.
     */
    private ArrayList<Integer> itemIndexes = new ArrayList<Integer>();

    /**
     * Indexed by attribute index, not by view position.
     */
    private ArrayList<String> values = new ArrayList<String>();

    // 当Shp文件只包含一个点且原始坐标数据不为空是，采集坐标显示为 原始坐标
    private Point3D m_pntCoord = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The existing root view is reused when the fragment's view is recreated, so the input
        // views are not rebuilt and keep their typed text.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.layout_gis_entity_item_info, container, false);

        buildItemViews();

        // Passes the inherited input view on to the newly built attribute views.
        setInputView(inputView);

        return rootView;
    }

    /**
     * Returns null for an attribute type not listed, and buildItemViews then skips that attribute.
     */
    private AttrInputView createItemView(CodeTable entity, int idx) {
        AttrInputView itemView = null;
        AttrItem entityItem = entity.getAttr(idx);

        switch (entityItem.getAttributeType()) {
            case ENTITY_ATTRIBUTE_STYLE_INT32:
                itemView = new GisIntAttrView(entityItem);
                break;

            case ENTITY_ATTRIBUTE_STYLE_DOUBLE:
                itemView = new GisDoubleAttrView(entityItem);
                break;
            case ENTITY_ATTRIBUTE_STYLE_DATETIME:
                itemView = new DateTimeAttrInput(entityItem);
                break;
            case ENTITY_ATTRIBUTE_STYLE_MENU:
                itemView = new GisMenuAttrView(entityItem);
                break;

            case ENTITY_ATTRIBUTE_STYLE_TEXT:
                itemView = new TextAttrPanel(entityItem);
                break;

            case ENTITY_ATTRIBUTE_STYLE_FILE:
                GisFileAttrView fileAttrView = new GisFileAttrView(entityItem);
                // File attributes ask this fragment for the code, labels and coordinate.
                fileAttrView.setCoordSource(this);
                itemView = fileAttrView;
                break;

            case ENTITY_ATTRIBUTE_STYLE_CHECK_BOX:
                itemView = new CheckBoxAttrInput(entityItem);
                break;

            case ENTITY_ATTRIBUTE_STYLE_MUL_CHECK_BOX:
                itemView = new GisMultiCheckAttrView(entityItem);
                break;

            default:
                break;
        }

        return itemView;
    }

    // 创建动态录入项
    private void buildItemViews() {
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_Content);

        // All three are cleared together so that a repeated build neither duplicates views nor
        // shifts the index mapping.
        linearLayout.removeAllViews();
        itemViews.clear();
        itemIndexes.clear();

        int nAttrCount = entity.getFieldCount();
        for (int i = 0; i < nAttrCount; ++i) {
            AttrInputView itemView = createItemView(entity, i);
            if (itemView == null) {
                continue;
            }

            itemViews.add(itemView);
            itemIndexes.add(i);

            linearLayout.addView(itemView.createDisplayView(getContext()));

            // For example, with four fields where field 2 has no view, itemIndexes becomes [0, 1,
            // 3] and the third view takes values.get(3).
            if (i < values.size()) {
                itemView.setValue(values.get(i));
            }
        }
    }

    @Override
    public void setInputView(CustomInputView inputView) {
        super.setInputView(inputView);

        for (AttrInputView itemView : itemViews) {
            itemView.onInputViewSet(inputView);
        }
    }

    /**
     * The value shown for the attribute index. An attribute without a view, such as a negative
     * index or one past the last field, yields "".
     */
    private String getAttrValue(int nAttr) {
        // Maps an attribute index to a view position by linear search.
        int nIndex = itemIndexes.indexOf(nAttr);
        if (nIndex < 0) {
            return "";
        }

        return itemViews.get(nIndex).getValue();
    }

    @Override
    public String getDescription() {
        return getAttrValue(entity.getRemarkIndex());
    }

    @Override
    public String getCode() {
        return getAttrValue(entity.getCodeIndex());
    }

    @Override
    public String getLabelTitle1() {
        return getAttrValue(entity.getLabel1Index());
    }

    @Override
    public String getLabelTitle2() {
        return getAttrValue(entity.getLabel2Index());
    }

    @Override
    public tagNEhCoord getCoordinate() {
        // On a GNSS device without a recent valid fix, this freshly created coordinate is returned
        // unchanged.
        tagNEhCoord coord = new tagNEhCoord();
        if (m_pntCoord != null) {
            coord.setNorth(m_pntCoord.easting);
            coord.setEast(m_pntCoord.northing);
            coord.setHeight(m_pntCoord.elevation);
        } else // 从当前位置获取坐标
        {
            if (AppHelper.isTpsDevice()) // TPS
            {
                coord = SurveyPointLocator.getInstance().getCoord();
            } else {
                // A position counts only if the fix is recent and its solution type is not
                // invalid.
                if (LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                    coord = LiveLocationCache.getInstance().getNeCoord();
                }
            }

            if (coord != null) {
                // 更新平面计算信息
                coord.copyFrom(coord);
            }
        }

        return coord;
    }

    @Override
    public void loadData() {
        // Views whose attribute index is past the end of values are set to "", so a shorter list
        // leaves no old text behind.
        for (int i = 0; i < itemViews.size(); ++i) {
            AttrInputView itemView = itemViews.get(i);
            int nAttr = itemIndexes.get(i);
            // Uses the same index mapping as buildItemViews; before onCreateView itemViews is
            // empty and nothing is set.
            if (nAttr < values.size()) {
                itemView.setValue(values.get(nAttr));
            } else {
                itemView.setValue("");
            }
        }
    }

    @Override
    public String getTitle() {
        return AppHelper.getStringById(R.string.button_property);
    }

    @Override
    public boolean isInputValid() {
        // Always true; per-field checking is done by isAllEmpty.
        return true;
    }

    /**
     * Returns true when every view's error message is empty, which includes the case of no views;
     * the save paths use it as their validation gate.
     */
    public boolean isAllEmpty() {
        boolean bInputValid = true;
        for (AttrInputView itemView : itemViews) {
            if (!itemView.getErrorMessage().isEmpty()) {
                bInputValid = false;
            }
        }

        return bInputValid;
    }

    @Override
    public void onDestroyView() {
        // Clears any pending scan text so that it does not outlive the attribute views.
        TextAttrPanel.setPendingText(null);
        super.onDestroyView();
    }

    /**
     * The loadData call does nothing on a first call, since no views exist yet; the views are
     * built from this entity in onCreateView.
     */
    public void setEntity(CodeTable entity) {
        this.entity = entity;

        loadData();
    }

    /**
     * The entries are copied into this fragment's own list, so later changes to the caller's list
     * have no effect here.
     */
    public void setValues(ArrayList<String> values) {
        this.values.clear();
        this.values.addAll(values);

        loadData();
    }

    /**
     * One value for each built view, in view order; an attribute with no view has no entry, so the
     * list can be shorter than the field count.
     */
    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<String>();

        for (AttrInputView view : itemViews) {
            values.add(view.getValue());
        }

        return values;
    }

    public void setCoordinate(Point3D coord) {
        m_pntCoord = coord;
    }
}
