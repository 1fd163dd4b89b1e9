package app.work.internal;

import android.service.quicksettings.Tile;

/**
 * The off state of the screen-protector tile for a paid user: inactive, so a click still
 * reaches the tile service and can switch the protector on.
 */
public final class TileStatus {
    public static void setTileInactive(Tile tile) {
        tile.setState(Tile.STATE_INACTIVE);
    }
}
