/*
 * Describes the output video: its size, frame rate, a render mode reported through getRotation, an
 * optional compositor class and an ordered list of composition instructions. The size comes from
 * DefinitionManager's choice for the given media composition, falling back to DEFAULT_WIDTH and
 * DEFAULT_HEIGHT when none is given. Instruction access is synchronized on the instance.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.MediaComposition;
import com.tencent.moka.mediaplayer.composition.api.IVideoComposition;
import com.tencent.moka.mediaplayer.composition.api.IVideoCompositionInstruction;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionManager;
import com.tencent.moka.mediaplayer.composition.definition.DefinitionStrategy;

import java.util.ArrayList;
import java.util.List;

public class VideoComposition implements IVideoComposition{

    /**
     * 输出视频宽度
     */
    private int width;

    /**
     * 输出视频高度
     */
    private int height;

    /**
     * 帧率
     */
    private int frameRate;

    /**
     * 渲染模式
     */
    private int renderMode;

    /**
     * 自定义效果类实例对象
     */
    private Class effectClass = null;

    /**
     * 输出指令队列
     */
    private List<IVideoCompositionInstruction> instructions = null;

    /**
     * 分辨率信息
     */
    private DefinitionStrategy.Definition definition;


    public VideoComposition(MediaComposition mediaComposition) {
        if (mediaComposition != null) {
            // Width and height are copied out of the chosen definition, so a later setSize changes
            // only this composition and leaves the shared definition object untouched.
            definition = DefinitionManager.getInstance().selectDefinition(mediaComposition);
            width = definition.width;
            height = definition.height;
        } else {
            // 默认
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }

        // Frame rate and render mode start at 25 and 1 whatever composition is passed. No setter
        // for either is shown.
        frameRate = 25;
        renderMode = 1;
    }

    public void setSize(int wid, int hei) {
        width = wid;
        height = hei;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFrameRate() {
        return frameRate;
    }

    @Override
    public int getRotation() {
        return renderMode;
    }

    public void setEffectClass(Class effectClass) {
        this.effectClass = effectClass;
    }

    @Override
    public Class<com.tencent.moka.mediaplayer.composition.api.CompositionCallback> getCompositorClass() {
        return effectClass;
    }

    /**
     * The list is created lazily. Null is ignored, and an instruction already present by equals is
     * not added again, so the list keeps first-insertion order without duplicates.
     */
    public synchronized void addInstruction(IVideoCompositionInstruction instruction) {

        if (instruction == null)
            return;

        if (instructions == null) {
            instructions = new ArrayList<IVideoCompositionInstruction>();
        }

        if (instructions.contains(instruction) == false) {
            instructions.add(instruction);
        }
    }

    /**
     * Returns null until the first instruction is added. Otherwise it returns the live list, not a
     * copy.
     */
    @Override
    public synchronized List<IVideoCompositionInstruction> getInstructions() {
        return instructions;
    }
}
