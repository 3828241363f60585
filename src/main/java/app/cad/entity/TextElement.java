/*
 * A text element holding a label, height, width, angle and two integer codes. isSame compares
 * height, width and angle within 0.0001 and the label exactly, but ignores the two codes.
 * getLineKind and getLevel map typeCode/subType pairs to a kind and level. copyFrom copies only
 * the four display fields, leaving both codes unchanged.
 */
package app.cad.entity;

/**
 * Text element with a label, the text height, width and angle, and two integer codes that
 * getLineKind and getLevel read.
 */
public class TextElement extends BaseElement
{
    public String label = "";

    public double height = 1.0;

    public double width = 0.0;

    public double angle = 0.0;

    public int typeCode = 0;
    public int subType = 0;

    @Override
    public boolean isSame(BaseElement baseElement)
    {
        if (this == baseElement)
        {
            return true;
        }

        if (getType() != baseElement.getType())
        {
            return false;
        }

        // The cast is reached only after getType confirms both are text elements.
        TextElement textElement = (TextElement) baseElement;

        if (Math.abs(height - textElement.height) >= 0.0001)
        {
            return false;
        }

        if (Math.abs(width - textElement.width) >= 0.0001)
        {
            return false;
        }

        if (Math.abs(angle - textElement.angle) >= 0.0001)
        {
            return false;
        }

        if (!label.equals(textElement.label))
        {
            return false;
        }

        return true;
    }

    @Override
    public ElementType getType()
    {
        return ElementType.ELEMENT_TYPE_TEXT;
    }

    public int getLineKind() {
        // Type 5 groups subtypes in threes: 2, 5, 8 give kind 1; 3, 6, 9 give kind 2; others give
        // 0. Type 4 is always kind 1, and any other type is returned unchanged. For example, type
        // 5 with subtype 6 gives kind 2.
        if (typeCode == 5) {
            switch (subType) {
                case 2: case 5: case 8:
                    return 1;
                case 3: case 6: case 9:
                    return 2;
                default:
                    return 0;
            }
        } else if (typeCode == 4) return 1;
        return typeCode;
    }

    public int getLevel() {
        // Type 5 maps subtypes 1 to 3 to level 3, 4 to 6 to level 2, and the rest to 1. Type 4 is
        // level 2, and any other type returns subType itself.
        if (typeCode == 5) {
            switch (subType) {
                case 1: case 2: case 3: return 3;
                case 4: case 5: case 6: return 2;
                default: return 1;
            }
        } else if (typeCode == 4) {
            return 2;
        }
        return subType;
    }

    public void copyFrom(TextElement element)
    {
        label = element.label;
        width = element.width;
        height = element.height;
        angle = element.angle;
    }
}
