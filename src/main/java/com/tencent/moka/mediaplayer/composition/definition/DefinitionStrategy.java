/*
 * Declares the preset output resolutions, grouped by aspect ratio and height, and the contract for
 * choosing one from a media composition. Definition is a plain mutable width/height pair shared by
 * the presets and the strategies.
 */
package com.tencent.moka.mediaplayer.composition.definition;

import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;

public interface DefinitionStrategy {
    // 普通电影版本
    Definition RATIO_16_9_480P = new Definition(848, 480);
    Definition RATIO_16_9_720P = new Definition(1280, 720);
    Definition RATIO_16_9_1080P = new Definition(1920, 1080);

    // TV版本
    Definition RATIO_4_3_480P = new Definition(640, 480);
    Definition RATIO_4_3_720P = new Definition(960, 720);
    // 正方形版本
    Definition RATIO_1_1_480P = new Definition(480, 480);
    Definition RATIO_1_1_720P = new Definition(720, 720);
    Definition RATIO_1_1_1080P = new Definition(1080, 1080);
    // 竖向版本
    Definition RATIO_3_4_480P = new Definition(480, 640);
    Definition RATIO_3_4_720P = new Definition(720, 960);
    // 9:16 竖向版本
    Definition RATIO_9_16_480P = new Definition(480, 848);
    Definition RATIO_9_16_720P = new Definition(720, 1280);
    Definition RATIO_9_16_1080P = new Definition(1080, 1920);

    // 未指定时的默认尺寸
    Definition VideoDefaults = RATIO_16_9_720P;

    public Definition selectDefinition(IMediaComposition composition);

    class Definition {
        /**
         * The constructor is package-private, so only code in this package can create definitions.
         */
        Definition(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }
}
