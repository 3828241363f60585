package app.dict.io;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

import app.cad.entity.EntityType;

/**
 * The built-in dictionaries of the survey modes that collect lines and areas without a user
 * dictionary: mode 129 (polyline survey) and 130 (polygon survey) each get one layer of that
 * geometry with a name attribute shown as its label.
 */
public class DictLoader {

    public static void load(int mode, DictionaryFile dictionary) {
        CodeTable table = new CodeTable();
        switch (mode) {
        case 129:
            table.setName(AppHelper.getStringById(R.string.cad_entity_type_polyline));
            table.setEntityType(EntityType.ENTITY_TYPE_POLYLINE);
            break;
        case 130:
            table.setName(AppHelper.getStringById(R.string.cad_entity_type_polygon));
            table.setEntityType(EntityType.ENTITY_TYPE_POLYGON);
            break;
        default:
            return;
        }
        ElectricAttributeInfo name = new ElectricAttributeInfo();
        name.setName(AppHelper.getStringById(R.string.string_name));
        table.addAttribute(name);
        table.setLabel1Index(0);
        table.setId(1);
        dictionary.addEntity(table);
    }
}
