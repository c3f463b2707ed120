/*
 * Chooses an output resolution for a media composition from the sizes of its video clips.
 * selectDefinition gathers one width/height pair per eligible clip, swapping the two for clips
 * rotated 90 or 270. resolveDefinition reduces these pairs to one standard ratio code and one
 * height level, then picks the matching preset from DefinitionStrategy. Ratio codes are 1 = 16:9,
 * 2 = 4:3, 3 = 1:1, 4 = 3:4 and 5 = 9:16.
 */
package com.tencent.moka.mediaplayer.composition.definition;

import com.tencent.moka.mediaplayer.composition.EmptyTrackClip;
import com.tencent.moka.mediaplayer.composition.api.IMediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrack;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;
import com.tencent.moka.mediaplayer.util.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DefaultDefinitionStrategy
        implements DefinitionStrategy
{
    private static String SOURCE_FILE = "DefaultDefinitionStrategy.java";
    private static String LOG_TAG = "mediaComposition";

    @Override
    public Definition selectDefinition(IMediaComposition composition) {
        // These fallbacks return the shared RATIO_16_9_480P constant itself rather than a copy, so
        // callers must not change its public fields.
        if (composition == null) {
            return RATIO_16_9_480P;
        }
        if (composition.getVideoTracks() == null) {
            return RATIO_16_9_480P;
        }

        if (composition.getVideoTracks().size() == 0) {
            return RATIO_16_9_480P;
        }

        List<Definition> definitions = new ArrayList<Definition>();

        for (IMediaTrack videoTrack : composition.getVideoTracks()) {
            List<IMediaTrackClip> clips = videoTrack.getClips();
            for (IMediaTrackClip clip : clips) {
                if (clip == null) {
                    continue;
                }

                // Only clips with asset type 1 contribute. Empty placeholder clips and null
                // entries are skipped, so a composition made only of those falls back to 16:9
                // 480p.
                if (clip instanceof EmptyTrackClip) {
                    continue;
                }

                if (clip.getAssetType() != 1) {
                    continue;
                }

                // Rotation is applied before measuring. For example, a 1920x1080 clip rotated 90
                // is counted as 1080x1920, which is portrait.
                if (clip.getMediaInfo().rotation == 90 || clip.getMediaInfo().rotation == 270)
                {
                    definitions.add(new Definition(clip.getMediaInfo().height, clip.getMediaInfo().width));
                }
                else {
                    definitions.add(new Definition(clip.getMediaInfo().width, clip.getMediaInfo().height));
                }
            }
        }

        if (definitions.size() > 0) {
            Definition[] items = new Definition[definitions.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = definitions.get(i);
            }

            return resolveDefinition(items);
        } else {
            return RATIO_16_9_480P;
        }
    }

    /**
     * 确定输出视频分辨率
     * @param infos 输入视频分辨率数组
     */
    public Definition resolveDefinition(Definition[] infos) {
        if (infos == null || infos.length == 0) {
            return new Definition(RATIO_16_9_480P.width, RATIO_16_9_480P.height);
        }

        // The height level uses the shorter side of each input, not its height field. For
        // 1920x1080 and 1280x720 inputs the minimum short side is 720, which gives the 720 level.
        int commonRatio = commonRatio(infos);
        int min_height = infos[0].height < infos[0].width ? infos[0].height : infos[0].width;

        for (int i=1; i < infos.length; i++) {
            int height = infos[i].height < infos[i].width ? infos[i].height : infos[i].width;
            if (min_height > height) {
                min_height = height;
            }
        }

        int heightLevel = 480;

        // Thresholds sit between the standard levels. A short side of 900 or more maps to 1080,
        // 600 to 899 maps to 720, and anything below maps to 480.
        if (min_height >= 900) {
            heightLevel = 1080;
        } else if (min_height >= 600) {
            heightLevel = 720;
        } else {
            heightLevel = 480;
        }

        for (Definition info : infos) {
            Logger.log(SOURCE_FILE, 0, 40, LOG_TAG, "definition.width : " + info.width + " - definition.height :" + info.height+ " - definition.ratio : " + ratioName(ratioOf(info)));
        }

        Logger.log(SOURCE_FILE, 0, 40, LOG_TAG, "definition common ratio : " + ratioName(commonRatio) + " - min height :" + heightName(heightLevel));

        // 比例编号: 1 = 16:9, 2 = 4:3, 3 = 1:1, 4 = 3:4, 5 = 9:16
        Definition definition = null;
        // The 4:3 and 3:4 families have no 1080 preset, so those pairs reach the final branch. For
        // example, inputs 1920x1080 and 1440x1080 merge to ratio 2 at level 1080, and the result
        // is the first input's own size, 1920x1080.
        if (commonRatio == 1 && heightLevel == 480) {
            definition = new Definition(RATIO_16_9_480P.width, RATIO_16_9_480P.height);
        } else if (commonRatio == 1 && heightLevel == 720) {
            definition = new Definition(RATIO_16_9_720P.width, RATIO_16_9_720P.height);
        } else if (commonRatio == 1 && heightLevel == 1080) {
            definition = new Definition(RATIO_16_9_1080P.width, RATIO_16_9_1080P.height);
        } else if (commonRatio == 2 && heightLevel == 480) {
            definition = new Definition(RATIO_4_3_480P.width, RATIO_4_3_480P.height);
        } else if (commonRatio == 2 && heightLevel == 720) {
            definition = new Definition(RATIO_4_3_720P.width, RATIO_4_3_720P.height);
        } else if (commonRatio == 3 && heightLevel == 480) {
            definition = new Definition(RATIO_1_1_480P.width, RATIO_1_1_480P.height);
        } else if (commonRatio == 3 && heightLevel == 720) {
            definition = new Definition(RATIO_1_1_720P.width, RATIO_1_1_720P.height);
        } else if (commonRatio == 3 && heightLevel == 1080) {
            definition = new Definition(RATIO_1_1_1080P.width, RATIO_1_1_1080P.height);
        } else if (commonRatio == 4 && heightLevel == 480) {
            definition = new Definition(RATIO_3_4_480P.width, RATIO_3_4_480P.height);
        } else if (commonRatio == 4 && heightLevel == 720) {
            definition = new Definition(RATIO_3_4_720P.width, RATIO_3_4_720P.height);
        } else if (commonRatio == 5 && heightLevel == 480) {
            definition = new Definition(RATIO_9_16_480P.width, RATIO_9_16_480P.height);
        } else if (commonRatio == 5 && heightLevel == 720) {
            definition = new Definition(RATIO_9_16_720P.width, RATIO_9_16_720P.height);
        } else if (commonRatio == 5 && heightLevel == 1080) {
            definition = new Definition(RATIO_9_16_1080P.width, RATIO_9_16_1080P.height);
        } else {
            definition = new Definition(infos[0].width, infos[0].height);
        }
        return definition;
    }

    /**
     * 计算多个definition比例
     *
     * @param items definition 数组
     * @return 共同比例编号，数组为空时返回1
     */
    public int commonRatio(Definition[] items) {
        // An empty or null array counts as 16:9. With one item the result is simply that item's
        // ratio. Otherwise each further item is merged into the running code from left to right.
        if (items == null || items.length == 0)
            return 1;

        int commonRatio;
        if (items.length == 1) {
            commonRatio = ratioOf(items[0]);
        } else {
            commonRatio = ratioOf(items[0]);
            for (int i=1; i < items.length; i++) {
                commonRatio = mergeRatios(commonRatio, ratioOf(items[i]));
            }
        }

        return commonRatio;
    }

    /**
     * 获取一种definition的比例
     *
     * @param definition 一种分辨率
     * @return 标准分辨率比例编号 (1 = 16:9, 2 = 4:3, 3 = 1:1, 4 = 3:4, 5 = 9:16)
     */
    public int ratioOf(Definition definition) {
        if (definition == null)
            return 1;

        // The ratio is rounded half-up to two decimals before comparison. For example, 1920/1080 =
        // 1.777… becomes 1.78, which gives code 1, and 1080/1920 = 0.5625 becomes 0.56, which
        // gives code 5. A zero height makes the ratio infinite; BigDecimal then throws, the catch
        // keeps the unrounded value, and the result is code 1.
        double standRatioF = ((double)definition.width / (double)definition.height);

        try {
            standRatioF = new BigDecimal(standRatioF).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each code covers a band of ratios whose lower bounds lie midway between neighbouring
        // standard ratios. For example, 1.16 counts as 4:3, while 1.15 rounds into the 1:1 band.
        if (standRatioF >= 1.75) { // 1.78
            return 1;
        } else if (standRatioF >= 1.54) { // 1.55
            return 1;
        } else if (standRatioF >= 1.33) { // 1.33
            return 2;
        } else if (standRatioF >= 1.165) { // 1.16
            return 2;
        } else if (standRatioF >= 1) { // 1
            return 3;
        } else if (standRatioF >= 0.875) { // 0.88
            return 3;
        } else if (standRatioF >= 0.75) { // 0.75
            return 4;
        } else if (standRatioF >= 0.655) { // 0.66
            return 4;
        } else if (standRatioF >= 0.56) { // 0.56
            return 5;
        } else {
            return 5;
        }
    }

    /**
     * Merging moves toward square. Equal codes are kept. If either code is square, the result is
     * square. Two landscape codes give the one nearer square, so 16:9 with 4:3 gives 4:3. Two
     * portrait codes give 3:4. A landscape code with a portrait code gives 1:1.
     */
    private int mergeRatios(int ratio1, int ratio2) {
        int result = 3;

        if (ratio1 == ratio2) {
            result = ratio1;
        } else {
            if (ratio1 == 3 || ratio2 == 3) {
                result = 3;
            } else if (ratio1 > 3 && ratio2 > 3) {
                result = ratio1 > ratio2 ? ratio2 : ratio1;
            } else if (ratio1 < 3 && ratio2 < 3) {
                result = ratio1 > ratio2 ? ratio1 : ratio2;
            } else if ((ratio1 > 3 && ratio2 < 3)
                    || (ratio1 < 3 && ratio2 > 3)) {
                result = 3;
            }
        }

        return result;
    }

    private String heightName(int height) {
        String theName = "No Standard Define";
        if (height == 1080) {
            theName = "STANDARD_HEIGHT_1080P";
        } else if (height == 720) {
            theName = "STANDARD_HEIGHT_720P";
        } else if (height == 480) {
            theName = "STANDARD_HEIGHT_480P";
        }
        return theName;
    }

    private String ratioName(int ratio) {
        String ratioName = "No Standard Define";
        if (ratio == 1) {
            ratioName = "STANDARD_RATIO_16 : 9";
        } else if (ratio == 2) {
            ratioName = "STANDARD_RATIO_4 : 3";
        } else if (ratio == 3) {
            ratioName = "STANDARD_RATIO_1 : 1";
        } else if (ratio == 4) {
            ratioName = "STANDARD_RATIO_3 : 4";
        } else if (ratio == 5) {
            ratioName = "STANDARD_RATIO_9 : 16";
        }
        return ratioName;
    }
}
