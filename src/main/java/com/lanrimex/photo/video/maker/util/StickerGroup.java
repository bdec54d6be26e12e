package com.lanrimex.photo.video.maker.util;

/**
 * A tab of stickers or patterns: its icon and drawables. The name is also the file prefix of the
 * group's stickers under assets/ecoticon/.
 */
public class StickerGroup {
    public final String assetPrefix;
    private final int iconRes;
    private final int[] resourceIds;

    public StickerGroup(String name, int iconRes, int[] resourceIds) {
        this.assetPrefix = name;
        this.iconRes = iconRes;
        this.resourceIds = resourceIds;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int[] getResourceIds() {
        return resourceIds;
    }
}
