package app.dict.io;

import com.melvilor.base.ByteUtils;
import com.melvilor.gis.style.GisStyle;
import com.melvilor.survey.display.DisplayItemType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.cad.entity.EntityType;

/**
 * One GIS layer definition (a dictionary entry): name, note, geometry type and its style, the two
 * attributes shown as labels, and the attribute list. The style blob starts with the entity type,
 * so setting the style also sets the type. The attribute blob is a count followed by each item's
 * length and byte form.
 */
public class CodeTable {

    private long id = -1;
    private String name = "";
    private String note = "";
    private EntityType entityType = EntityType.ENTITY_TYPE_POINT;
    private GisStyle style = GisStyle.create(EntityType.ENTITY_TYPE_POINT);
    private int label1Index = -1;
    private int label2Index = -1;
    protected final ArrayList<AttrItem> items = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note == null ? "" : note;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    /** A new type brings that type's default style (a type without styles keeps the old one). */
    public void setEntityType(EntityType entityType) {
        if (this.entityType != entityType) {
            this.entityType = entityType;
            GisStyle typeStyle = GisStyle.create(entityType);
            if (typeStyle != null) {
                style = typeStyle;
            }
        }
    }

    public GisStyle getStyle() {
        return style;
    }

    public byte[] getEntityStyle() {
        return style == null ? new byte[0] : style.toBytes();
    }

    public void setEntityStyle(byte[] blob) {
        GisStyle parsed = GisStyle.parse(blob);
        if (parsed != null) {
            style = parsed;
            entityType = parsed.getEntityType();
        }
    }

    public int getLabel1Index() {
        return label1Index;
    }

    public void setLabel1Index(int index) {
        label1Index = index;
    }

    public int getLabel2Index() {
        return label2Index;
    }

    public void setLabel2Index(int index) {
        label2Index = index;
    }

    public int getFieldCount() {
        return items.size();
    }

    public AttrItem getAttr(int index) {
        return items.get(index);
    }

    public void addAttribute(AttrItem item) {
        items.add(item);
    }

    public void setAttribute(int index, AttrItem item) {
        items.set(index, item);
    }

    /** Removes an attribute; label indexes after it move down, a label on it is cleared. */
    public void removeAttribute(int index) {
        items.remove(index);
        label1Index = shiftLabel(label1Index, index);
        label2Index = shiftLabel(label2Index, index);
    }

    private static int shiftLabel(int label, int removed) {
        if (label == removed) {
            return -1;
        }
        return label > removed ? label - 1 : label;
    }

    private int indexOf(DisplayItemType type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDisplayItemType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** The attribute that takes the point name (display item NAME), else the first label. */
    public int getNameIndex() {
        int index = indexOf(DisplayItemType.DISPLAY_ITEM_TYPE_NAME);
        return index >= 0 ? index : label1Index;
    }

    /** The attribute that takes the point code (display item CODE), or -1. */
    public int getCodeIndex() {
        return indexOf(DisplayItemType.DISPLAY_ITEM_TYPE_CODE);
    }

    /** The attribute shown as the remark: the second label. */
    public int getRemarkIndex() {
        return label2Index;
    }

    public int getNorthingIndex() {
        return indexOf(DisplayItemType.DISPLAY_ITEM_TYPE_NORTH);
    }

    public int getEastingIndex() {
        return indexOf(DisplayItemType.DISPLAY_ITEM_TYPE_EAST);
    }

    private String aliasAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index).getAlias() : "";
    }

    public String getPointNameLabel() {
        return aliasAt(getNameIndex());
    }

    public String getRemarkLabel() {
        return aliasAt(getRemarkIndex());
    }

    public byte[] getAttributes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AttrItem.writeInt(out, items.size());
        for (AttrItem item : items) {
            byte[] bytes = item.toBytes();
            AttrItem.writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** Replaces the attribute list from its blob; a cut-short blob keeps the items read so far. */
    public void setAttributes(byte[] blob) {
        items.clear();
        if (blob == null || blob.length < 4) {
            return;
        }
        int count = ByteUtils.readInt(blob, 0);
        int pos = 4;
        for (int i = 0; i < count && pos + 4 <= blob.length; i++) {
            int len = ByteUtils.readInt(blob, pos);
            pos += 4;
            if (len < 4 || pos + len > blob.length) {
                break;
            }
            byte[] itemBytes = Arrays.copyOfRange(blob, pos, pos + len);
            pos += len;
            AttrItem item = AttributeFactory.fromCode(ByteUtils.readInt(itemBytes, 0)).createItem();
            item.fromBytes(itemBytes);
            items.add(item);
        }
    }

    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AttrItem.writeString(out, name);
        AttrItem.writeString(out, note);
        byte[] styleBytes = getEntityStyle();
        AttrItem.writeInt(out, styleBytes.length);
        out.write(styleBytes, 0, styleBytes.length);
        AttrItem.writeInt(out, label1Index);
        AttrItem.writeInt(out, label2Index);
        byte[] attrBytes = getAttributes();
        AttrItem.writeInt(out, attrBytes.length);
        out.write(attrBytes, 0, attrBytes.length);
        return out.toByteArray();
    }

    /** Reads a byte form written by toBytes; false when it is cut short. */
    public boolean parseBytes(byte[] data) {
        if (data == null) {
            return false;
        }
        try {
            AttrItem.Reader reader = new AttrItem.Reader(data, 0);
            String newName = reader.readString();
            String newNote = reader.readString();
            byte[] styleBytes = reader.readBytes();
            int newLabel1 = reader.readInt();
            int newLabel2 = reader.readInt();
            byte[] attrBytes = reader.readBytes();
            setName(newName);
            setNote(newNote);
            setEntityStyle(styleBytes);
            label1Index = newLabel1;
            label2Index = newLabel2;
            setAttributes(attrBytes);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        return true;
    }
}
