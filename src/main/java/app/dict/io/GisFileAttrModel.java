package app.dict.io;

import java.io.ByteArrayOutputStream;

/**
 * File attribute: a path, or photos / sketches taken for the feature (FileAttributeKind value).
 */
public class GisFileAttrModel extends AttrItem {

    private int fileType = FileAttributeKind.PATH.getValue();

    public GisFileAttrModel() {
        super(AttributeFactory.ENTITY_ATTRIBUTE_STYLE_FILE);
        setLength(254);
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    @Override
    protected void writeExtra(ByteArrayOutputStream out) {
        writeInt(out, fileType);
    }

    @Override
    protected void readExtra(Reader reader) {
        fileType = reader.readInt();
    }
}
