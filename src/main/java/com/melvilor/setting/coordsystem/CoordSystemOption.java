/*
 * Holds one selectable option with index starting at -1; an empty rawName is displayed as the
 * localized none string.
 */
package com.melvilor.setting.coordsystem;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.format.GeoidFileFormat;

public class CoordSystemOption
{
    public int index = -1;
    public String displayName = "";
    public String rawName = "";

    public String getResolvedName()
    {
        String resolved = rawName;
        // '@geoid.grd' resolves to the GeoidFileFormat temporary directory plus 'geoid.grd'; names
        // of four characters or fewer are returned unchanged.
        if (resolved.length() > 4 && resolved.charAt(0) == '@')
        {
            return GeoidFileFormat.getInstance().getTempDir() + resolved.substring(1);
        }
        return resolved;
    }

    public String getDisplayName()
    {
        return rawName.isEmpty() ? AppHelper.getStringById(R.string.string_none) : displayName;
    }
}
