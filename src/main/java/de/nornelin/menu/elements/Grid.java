/*
 * Places children in a columns-by-rows raster given by the "grid" property as "CxR"; getRectFor
 * turns a child index into a percent rectangle, filling each row left to right.
 */
package de.nornelin.menu.elements;

import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.PercentRect;

import org.json.JSONObject;

/**
 * Aordnet Kinder in einem Raster an
 */
public class Grid extends MenuBaseComponent {
    public static final String EDITOR_PROPERTIES =
            "[" +
                    "{'group':'custom','name':'grid','type':'String', 'default':'1x1', 'rule':'[0-9]+x[0-9]+', 'description':'Gr\u00c3\u00b6\u00c3\u0178e des Grids in Spalten x Zeilen.'}" +
                    "]";

    public Grid(JSONObject info) {
        super(info);
    }

    @Override
    public PercentRect getRectFor(int i) {
        PercentRect rect;
        if (!get("grid", "").equals("")) {
            String twi[] = get("grid", "1x1").split("x");
            int tw = Integer.parseInt(twi[0]);
            int th = Integer.parseInt(twi[1]);
            // A "3x2" grid puts child 4 at column 1, row 1: x 33.3, y 50, width 33.3, height 50.
            // Indices past C times R land below the 100% mark.
            rect = new PercentRect(100f / tw * (i % tw), 100f / th * (i / tw), 100f / tw, 100f / th);
        } else
            rect = new PercentRect();
        return rect;
    }


}
